/*
 * Shows statistics for four game types, as saved by MainView at the end of each game: games
 * played, average score and best score. Keys follow the pattern g_cntN, sumN and maxN, where N is
 * the game type plus one, and are held in the twelve constants below. onCreate loads the default
 * shared preferences into the static mPreferences before ShowStats reads them. The clear button
 * asks for confirmation, then zeroes all twelve keys and shows the values again.
 */
package com.talvavik.bubblebreaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StatsActivity extends Activity implements android.view.View.OnClickListener {

	/**
	 * The t1x constants are game counts, t2x score sums and t3x best scores; the second digit is
	 * the game type plus one.
	 */
	public static final String t11 = "g_cnt1";
	public static final String t12 = "g_cnt2";
	public static final String t13 = "g_cnt3";
	public static final String t14 = "g_cnt4";
	public static final String t21 = "sum1";
	public static final String t22 = "sum2";
	public static final String t23 = "sum3";
	public static final String t24 = "sum4";
	public static final String t31 = "max1";
	public static final String t32 = "max2";
	public static final String t33 = "max3";
	public static final String t34 = "max4";

	TextView txt11;
	TextView txt12;
	TextView txt13;
	TextView txt14;
	TextView txt21;
	TextView txt22;
	TextView txt23;
	TextView txt24;
	TextView txt31;
	TextView txt32;
	TextView txt33;
	TextView txt34;

	Context mainContext;
	Button btn_clear;
    
    /**
     * Static and set in onCreate, which must happen before ShowStats runs.
     */
    static SharedPreferences mPreferences;  // to save user preferences
    
    private void ShowStats () {
		// load data from preferences
	    int g_cnt1 = mPreferences.getInt(t11, 0);
	    int g_cnt2 = mPreferences.getInt(t12, 0);
	    int g_cnt3 = mPreferences.getInt(t13, 0);
	    int g_cnt4 = mPreferences.getInt(t14, 0);
	    int sum1 = mPreferences.getInt(t21, 0);
	    int sum2 = mPreferences.getInt(t22, 0);
	    int sum3 = mPreferences.getInt(t23, 0);
	    int sum4 = mPreferences.getInt(t24, 0);
	    int max1 = mPreferences.getInt(t31, 0);
	    int max2 = mPreferences.getInt(t32, 0);
	    int max3 = mPreferences.getInt(t33, 0);
	    int max4 = mPreferences.getInt(t34, 0);

	    ((TextView) findViewById(R.id.txt11)).setText("" + g_cnt1);
	    ((TextView) findViewById(R.id.txt12)).setText("" + g_cnt2);
	    ((TextView) findViewById(R.id.txt13)).setText("" + g_cnt3);
	    ((TextView) findViewById(R.id.txt14)).setText("" + g_cnt4);
	    // Counts are shown first; a zero count is then raised to 1, so the division cannot throw
	    // and a type never played shows an average of 0.
	    if(g_cnt1 == 0) g_cnt1 = 1;
	    if(g_cnt2 == 0) g_cnt2 = 1;
	    if(g_cnt3 == 0) g_cnt3 = 1;
	    if(g_cnt4 == 0) g_cnt4 = 1;
	    ((TextView) findViewById(R.id.txt21)).setText(Integer.toString(sum1 / g_cnt1));
	    ((TextView) findViewById(R.id.txt22)).setText(Integer.toString(sum2 / g_cnt2));
	    ((TextView) findViewById(R.id.txt23)).setText(Integer.toString(sum3 / g_cnt3));
	    ((TextView) findViewById(R.id.txt24)).setText(Integer.toString(sum4 / g_cnt4));
	    ((TextView) findViewById(R.id.txt31)).setText("" + max1);
	    ((TextView) findViewById(R.id.txt32)).setText("" + max2);
	    ((TextView) findViewById(R.id.txt33)).setText("" + max3);
	    ((TextView) findViewById(R.id.txt34)).setText("" + max4);    	
    }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats);
	    // получаем экземпляр элемента Preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.mainRL);
        rl.setBackgroundColor(Color.WHITE);
	    
        mainContext = this;
        
        // Set event listener for buttons
        btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(this);
        
        ShowStats();
    }

@Override
public void onClick(View v) {
        if (v == btn_clear) {
        	
    		AlertDialog.Builder dlg;
        	dlg = new AlertDialog.Builder(mainContext);
        	dlg.setMessage(mainContext.getString(R.string.clear_ask));
    		// Back and outside touches cannot dismiss the dialog; only yes or no closes it.
    		dlg.setCancelable(false).setPositiveButton(mainContext.getString(R.string.yes),
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					// The reset is written through BubbleBreakerActivity.mPreferences, and the
    					// zeros are committed before ShowStats reloads the values.
    					Editor editor = BubbleBreakerActivity.mPreferences.edit();
    					editor.putInt(t11, 0);
    					editor.putInt(t12, 0);
    					editor.putInt(t13, 0);
    					editor.putInt(t14, 0);
    					editor.putInt(t21, 0);
    					editor.putInt(t22, 0);
    					editor.putInt(t23, 0);
    					editor.putInt(t24, 0);
    					editor.putInt(t31, 0);
    					editor.putInt(t32, 0);
    					editor.putInt(t33, 0);
    					editor.putInt(t34, 0);
    					editor.commit();
    	                dialog.cancel();
    	                ShowStats();
    				}}).
    			setNegativeButton(mainContext.getString(R.string.no),
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}});
    		AlertDialog alert = dlg.create();
    		alert.show();
        	
        	
        }
		
	}
}
