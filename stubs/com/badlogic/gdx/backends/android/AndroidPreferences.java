package com.badlogic.gdx.backends.android;

import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

import java.util.Map;

/** Stand-in for libGDX's Android preferences, over SharedPreferences (puts apply on flush). */
class AndroidPreferences implements Preferences {
	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	AndroidPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	private SharedPreferences.Editor edit() {
		if (editor == null) editor = prefs.edit();
		return editor;
	}

	@Override
	public Preferences putBoolean(String key, boolean val) {
		edit().putBoolean(key, val);
		return this;
	}

	@Override
	public Preferences putInteger(String key, int val) {
		edit().putInt(key, val);
		return this;
	}

	@Override
	public Preferences putLong(String key, long val) {
		edit().putLong(key, val);
		return this;
	}

	@Override
	public Preferences putFloat(String key, float val) {
		edit().putFloat(key, val);
		return this;
	}

	@Override
	public Preferences putString(String key, String val) {
		edit().putString(key, val);
		return this;
	}

	@Override
	public Preferences put(Map<String, ?> vals) {
		for (Map.Entry<String, ?> e : vals.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Boolean) putBoolean(e.getKey(), (Boolean) v);
			else if (v instanceof Integer) putInteger(e.getKey(), (Integer) v);
			else if (v instanceof Long) putLong(e.getKey(), (Long) v);
			else if (v instanceof Float) putFloat(e.getKey(), (Float) v);
			else if (v instanceof String) putString(e.getKey(), (String) v);
		}
		return this;
	}

	@Override
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	@Override
	public long getLong(String key) {
		return getLong(key, 0);
	}

	@Override
	public float getFloat(String key) {
		return getFloat(key, 0);
	}

	@Override
	public String getString(String key) {
		return getString(key, "");
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	@Override
	public int getInteger(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	@Override
	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	@Override
	public float getFloat(String key, float defValue) {
		return prefs.getFloat(key, defValue);
	}

	@Override
	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	@Override
	public Map<String, ?> get() {
		return prefs.getAll();
	}

	@Override
	public boolean contains(String key) {
		return prefs.contains(key);
	}

	@Override
	public void clear() {
		edit().clear();
	}

	@Override
	public void remove(String key) {
		edit().remove(key);
	}

	@Override
	public void flush() {
		if (editor != null) {
			editor.apply();
			editor = null;
		}
	}
}
