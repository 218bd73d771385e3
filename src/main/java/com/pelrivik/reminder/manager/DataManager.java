/*
 * Holds a process-wide Context plus two shared model objects, and gives typed get and set calls
 * over one private SharedPreferences file. setContext must be called before any preference method,
 * since each one reads the context to open the file. Writes use apply, so the in-memory values
 * change at once and are saved to disk in the background.
 */
package com.pelrivik.reminder.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrivik.reminder.R;
import com.pelrivik.reminder.model.Common.CategoryData;
import com.pelrivik.reminder.model.Common.TodoData;

public class DataManager { 

	/**
	 * Public and static, so there is one value of each for the whole process, apart from the
	 * singleton instance.
	 */
	public static CategoryData categoryData;
	public static TodoData todoData;

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Data Manager Instance
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private static DataManager m_instance 			= null;
	/**
	 * Null until setContext. The preference methods dereference it, so calling them earlier throws
	 * NullPointerException.
	 */
	private Context m_context 						= null;

	private DataManager() {
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static DataManager getInstance() {
		if (m_instance == null)
			m_instance = new DataManager();
		return m_instance;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Data Manager Context
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public void setContext(Context context) {
		m_context = context;
	}
	public Context getContext() {
		return m_context;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Shared Preferences
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public void setPrefBoolean (String key, boolean pref) {
		// The file name comes from the app_label string resource. Changing that string points
		// every call at a different file, and earlier values would no longer be found.
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, pref);
		editor.apply();
	}

	public void setPrefInteger (String key, int pref)
	{
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, pref);
		editor.apply();
	}


	public void setPrefLong (String key, long pref)
	{
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, pref);
		editor.apply();
	}

	public void setPrefString (String key, String pref)
	{
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, pref);
		editor.apply();
	}

	/**
	 * The second argument is returned when the key is absent. Reading a key stored under another
	 * type throws ClassCastException.
	 */
	public boolean getPrefBoolean (String key, boolean value) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		return prefs.getBoolean(key, value);
	}

	public int getPrefInteger (String key, int value)
	{
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		return prefs.getInt(key, value);
	}


	public long getPrefLong (String key, long value)
	{
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		return prefs.getLong(key, value);
	}

	public String getPrefString (String key, String value)
	{
		// A stored string comes back as written, otherwise the given default, which may be null.
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		return prefs.getString(key, value);
	}
}
