/*
 * Keeps the user's type choice per package and each type's package order in one SharedPreferences
 * file, and holds the change listeners for each type. The order is stored as one newline-joined
 * string; for example, ["a", "b"] becomes "a\nb" and splits back into the same list. Writes use
 * apply.
 */
package com.selnolia.custom.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 应用分类: the user's type choice per package and the order of each type, kept in
 * SharedPreferences, plus the listeners told when a type gains or loses an app.
 */
public class SelnoliaClassTypeManager {
	private static final String PREFS = "selnolia_class_type";
	/**
	 * Key prefixes: a package's choice is stored under "type_" plus its name, and a type's order
	 * under "order_" plus the type.
	 */
	private static final String TYPE = "type_";
	private static final String ORDER = "order_";
	private SharedPreferences mPrefs;
	private HashMap<String, ArrayList<AppClassOnChangeListener>> mListeners = new HashMap<String, ArrayList<AppClassOnChangeListener>>();

	public interface AppClassOnChangeListener {
		void addSoft(String type, APPSoftInfo appSoftInfo);

		void deleteSoft(String type, String flag);

		void changeClass(String classtype, APPSoftInfo newClass, String oldtype);

		void changePosition(String classtype, APPSoftInfo appSoftInfo, String flag);
	}

	SelnoliaClassTypeManager(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The stored choice: a type, "" for none, null when the user never chose.
	 */
	String getStoredType(String pkgName) {
		return mPrefs.getString(TYPE + pkgName, null);
	}

	void setStoredType(String pkgName, String type) {
		mPrefs.edit().putString(TYPE + pkgName, type).apply();
	}

	List<String> getOrder(String type) {
		String order = mPrefs.getString(ORDER + type, "");
		// The split branch returns a fixed-size Arrays.asList list, so callers must copy it before
		// adding; the empty branch returns a new ArrayList.
		return order.length() == 0 ? new ArrayList<String>() : Arrays.asList(order.split("\n"));
	}

	void setOrder(String type, List<String> pkgNames) {
		mPrefs.edit().putString(ORDER + type, TextUtils.join("\n", pkgNames)).apply();
	}

	void register(String type, AppClassOnChangeListener listener) {
		if (!mListeners.containsKey(type)) {
			mListeners.put(type, new ArrayList<AppClassOnChangeListener>());
		}
		// The same listener registered twice is kept twice and called twice.
		mListeners.get(type).add(listener);
	}

	ArrayList<AppClassOnChangeListener> listeners(String type) {
		ArrayList<AppClassOnChangeListener> list = mListeners.get(type);
		// An unknown type gets a fresh empty list, so anything added to it is not stored.
		return list == null ? new ArrayList<AppClassOnChangeListener>() : list;
	}

	Iterable<String> listenedTypes() {
		// A copy of the keys, so the caller can iterate over it while types are being registered.
		return new ArrayList<String>(mListeners.keySet());
	}
}
