/*
 * Shows a rate prompt with three buttons and closes after any of them. Rate and never both set
 * bubblebreaker_never_ask_rate to true, so only later leaves it unchanged. Rate also tries to open
 * the app's store page and closes quietly if no activity can handle that intent.
 */
package com.talvavik.bubblebreaker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class RateActivity extends Activity implements android.view.View.OnClickListener {

	Button btn_rate, btn_later, btn_never;
	
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate);
        btn_rate = (Button) findViewById(R.id.btn_rate);
        btn_rate.setOnClickListener(this);
        btn_later = (Button) findViewById(R.id.btn_later);
        btn_later.setOnClickListener(this);
        btn_never = (Button) findViewById(R.id.btn_never);
        btn_never.setOnClickListener(this);
    }

@Override
public void onClick(View v) {
        // Any button except later stores the flag, and it is committed before the store is opened.
        if (v != btn_later) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            Editor editor = prefs.edit();
            editor.putBoolean("bubblebreaker_never_ask_rate", true);
            editor.commit();
        }
        if (v == btn_rate) {
        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.bubblebreaker"));
        	try {
        		startActivity(i);
        	} catch (ActivityNotFoundException e) {
        		// No store app here: just close, as the other buttons do.
        	}
        }
        finish();		
	}
}
