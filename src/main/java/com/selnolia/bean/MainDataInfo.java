/*
 * Serializable container for received data: a push value and a table from a category key to that
 * category's list of WebSoftInfo.
 */
package com.selnolia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description : 描述:用于接受信息的实体类
 *
 */
public class MainDataInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int push = 0; // 推送消息

	/**具有分类的哈希表 ： key为分类类型，value为该类型具有的软件信息*/
	private HashMap<String,ArrayList<WebSoftInfo>> typeSoftsHash = new HashMap<String,ArrayList<WebSoftInfo>>();

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it alter this object;
	 * setTypeSoftsHash replaces the map outright.
	 */
	public HashMap<String,ArrayList<WebSoftInfo>> getTypeSoftsHash() {
		return typeSoftsHash;
	}

	public void setTypeSoftsHash(HashMap<String,ArrayList<WebSoftInfo>> typeSoftsHash) {
		this.typeSoftsHash= typeSoftsHash;
	}
}
