package com.talvavik.bubblebreaker;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Game type (read when a new game starts), sound, vibration and the ask at game end
		addPreferencesFromResource(R.xml.settings);
	}
}
