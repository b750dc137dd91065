/*
 * Static helpers over SharedPreferences files chosen by SPEnum values. The methods without an
 * SPEnum argument read or write SPEnum.INIT. putValue picks the typed setter from the runtime type
 * of the value and commits each write at once.
 */
package com.dratavik.parkingwe.location;

import android.content.SharedPreferences;

import com.dratavik.parkingwe.enums.SPEnum;

/**
 * 偏好设置工具类
 * 
 */
public class PrefsUtils {

	/**
	 * 获取Editor(SPEnum.INIT)
	 */
	public static SharedPreferences.Editor getEditor() {
		return getEditorFor(SPEnum.INIT);
	}

	/**
	 * 获取SP的编辑器
	 * 
	 * @param prefs
	 *            SPEnum里的设置类
	 */
	public static SharedPreferences.Editor getEditorFor(SPEnum prefs) {
		// Each call asks the enum for an editor; putValue gets a new one for each write.
		return prefs.getEditor();
	}

	/**
	 * 获取SPEnum.INIT的内容
	 * 
	 * @param key
	 *            key
	 * @param defaultValue
	 *            默认值
	 */
	public static int getInt(String key, int defaultValue) {
		SharedPreferences prefs = getDefaultPrefs();
		return prefs.getInt(key, defaultValue);
	}

	/**
	 * 获取SPEnum.INIT内容
	 */
	public static SharedPreferences getDefaultPrefs() {
		return getPrefsFor(SPEnum.INIT);
	}

	/**
	 * 返回prefs所指的SharedPreferences对象
	 * 
	 * @param prefs
	 *            SPEnum里的设置类
	 */
	public static SharedPreferences getPrefsFor(SPEnum prefs) {
		return prefs.getPrefs();
	}

	/**
	 * 获取SPEnum.INIT内容
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences prefs = getDefaultPrefs();
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * 获取SPEnum.INIT的内容
	 * 
	 * @param key
	 *            key
	 * @param defaultValue
	 *            默认值
	 */
	public static String getString(String key, String defaultValue) {
		SharedPreferences prefs = getDefaultPrefs();
		// Returns defaultValue when the key is absent from SPEnum.INIT.
		return prefs.getString(key, defaultValue);
	}

	/**
	 * 默认的put方法,参考putValue
	 * 
	 * @param key
	 * @param value
	 *            如{@link #putValue(SPEnum, String, Object)}
	 */
	public static <T> void putDefault(String key, T value) {
		putValue(SPEnum.INIT, key, value);
	}

	/**
	 * 设置值
	 * 
	 * @param prefs
	 *            SPEnum里的设置类
	 * @param key
	 * @param value
	 *            值，String、Integer、Float、Double、Long、Boolean 分别存储，其它类型忽略
	 */
	public static <T> void putValue(SPEnum prefs, String key, T value) {

		// A null value, or any type not checked here, matches no branch, and nothing is written.
		if (value instanceof String) {
			getEditorFor(prefs).putString(key, (String) value).commit();
		} else if (value instanceof Integer) {
			getEditorFor(prefs).putInt(key, (Integer) value).commit();
		} else if (value instanceof Float) {
			getEditorFor(prefs).putFloat(key, (Float) value).commit();
		} else if (value instanceof Double) {
			// A Double is stored as the long bit pattern of the value, so reading it back needs
			// getLong and then Double.longBitsToDouble.
			getEditorFor(prefs).putLong(key, Double.doubleToRawLongBits((Double) value)).commit();
		} else if (value instanceof Long) {
			getEditorFor(prefs).putLong(key, (Long) value).commit();
		} else if (value instanceof Boolean) {
			getEditorFor(prefs).putBoolean(key, (Boolean) value).commit();
		}
	}
}
