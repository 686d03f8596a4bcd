/*
 * Serializable record describing one piece of software. It holds a package name, display name,
 * focused and unfocused icon strings, id, action, activity, open type, and a source code from the
 * SOURCE_ constants. Extra typed parameters travel as five pairs of parallel arrays, each pair a
 * keys array and a values array, and all of them stay null until set. Entry i of a keys array
 * pairs with entry i of its values array, and the setters do not compare their lengths.
 */
package com.selnolia.bean;

import java.io.Serializable;

/**
 * 
 * Description : 描述:用于接受软件信息的实体类
 *
 */
public class WebSoftInfo implements Serializable {

	/**
	 * The source field starts as SOURCE_MARKET (0), and setSource stores any int without checking
	 * it against these four values.
	 */
	public static final int SOURCE_MARKET = 0;
	public static final int SOURCE_GOOGLEPALY = 1;
	public static final int SOURCE_CLASS = 2;
	public static final int SOURCE_WEB = 3;
	
	/**包名*/
	private String		pName				= "";

	/**显示名称*/
	private String		name				= "";
	
	/**未选中的icon*/
	private String		unfocus_icon		= null;
	
	/**软件id*/
	private int			softID				= 0;
	
	/**选中时图标*/
	private String		focus_icon			= null;
	
	/**打开时调用标识*/
	private String		action				= "";
	
	/**打开的activity*/
	private String		activity			= null;

	/**打开方式*/
	private int openType = 0;
	
	/**资源来源*/
	private int source = SOURCE_MARKET;
	
	/**来源标签*/
	private String source_tag = "";

	/**字符串key-value*/
	private String[]	key_str				= null;
	/**
	 * value_str[i] is the value for key_str[i]; the same index pairing holds for the int, boolean,
	 * double and float pairs below.
	 */
	private String[]	value_str			= null;

	/**整形key-value*/
	private String[]	key_int				= null;
	private int[]		value_int			= null;

	/**布尔key-value*/
	private String[]	key_boolean			= null;
	private boolean[]	value_boolean		= null;

	/**双精度浮点key-value*/
	private String[]	key_double			= null;
	private double[]	value_double		= null;

	/**浮点key-value*/
	private String[]	key_float			= null;
	private float[]		value_float			= null;

	/**
	 * Leaves pName, name, action and source_tag as empty strings, and the icons and activity as
	 * null.
	 */
	public WebSoftInfo() {
		super();
	}

	/**
	 * Sets only these six descriptive fields; activity, openType, source, source_tag and every
	 * key-value array keep their defaults.
	 */
	public WebSoftInfo(String pName, String name, String unfocus_icon,
			int softID, String focus_icon, String action) {
		super();
		this.pName = pName;
		this.name = name;
		this.unfocus_icon = unfocus_icon;
		this.softID = softID;
		this.focus_icon = focus_icon;
		this.action = action;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnfocus_icon() {
		return unfocus_icon;
	}

	public void setUnfocus_icon(String unfocus_icon) {
		this.unfocus_icon = unfocus_icon;
	}

	public int getSoftID() {
		return softID;
	}

	public void setSoftID(int softID) {
		this.softID = softID;
	}

	public String getFocus_icon() {
		return focus_icon;
	}

	public void setFocus_icon(String focus_icon) {
		this.focus_icon = focus_icon;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Prints only the six constructor fields under the label BoWebSoftInfo; activity, open type,
	 * source and the typed arrays are left out.
	 */
	@Override
	public String toString() {
		return "BoWebSoftInfo [pName=" + pName + ", name=" + name + ", unfocus_icon="
				+ unfocus_icon + ", softID=" + softID + ", focus_icon="
				+ focus_icon + ", action=" + action + "]";
	}

	/**
	 * The array getters and setters pass the array reference itself, so a caller that changes a
	 * returned array changes this object too.
	 */
	public String[] getKey_str() {
		return key_str;
	}

	public void setKey_str(String[] key_str) {
		this.key_str = key_str;
	}

	public String[] getValue_str() {
		return value_str;
	}

	public void setValue_str(String[] value_str) {
		this.value_str = value_str;
	}

	public String[] getKey_int() {
		return key_int;
	}

	public void setKey_int(String[] key_int) {
		this.key_int = key_int;
	}

	public int[] getValue_int() {
		return value_int;
	}

	public void setValue_int(int[] value_int) {
		this.value_int = value_int;
	}

	public String[] getKey_boolean() {
		return key_boolean;
	}

	public void setKey_boolean(String[] key_boolean) {
		this.key_boolean = key_boolean;
	}

	public boolean[] getValue_boolean() {
		return value_boolean;
	}

	public void setValue_boolean(boolean[] value_boolean) {
		this.value_boolean = value_boolean;
	}

	public String[] getKey_double() {
		return key_double;
	}

	public void setKey_double(String[] key_double) {
		this.key_double = key_double;
	}

	public double[] getValue_double() {
		return value_double;
	}

	public void setValue_double(double[] value_double) {
		this.value_double = value_double;
	}
	public String[] getKey_float() {
		return key_float;
	}
	public void setKey_float(String[] key_float) {
		this.key_float = key_float;
	}
	public float[] getValue_float() {
		return value_float;
	}
	public void setValue_float(float[] value_float) {
		this.value_float = value_float;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getSource_tag() {
		return source_tag;
	}

	public void setSource_tag(String source_tag) {
		this.source_tag = source_tag;
	}

}
