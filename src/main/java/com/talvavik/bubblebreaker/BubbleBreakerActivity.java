package com.talvavik.bubblebreaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class BubbleBreakerActivity extends Activity implements android.view.View.OnClickListener {

	static int bubble_size;
	static ArrayList<Bitmap> bubbles_bmp = new ArrayList<Bitmap>(); // index = colour
	/**
	 * 11 columns by 12 rows, stored row by row. Colour 5 with state 0 is an empty cell.
	 */
	static ArrayList<bubble> Bubbles = new ArrayList<bubble>();
	static ArrayList<Integer> new_Bubbles = new ArrayList<Integer>(); // preview line for types 1 and 3
	static int[] Bubbles_state = new int[132]; // board before the last removal, for undo
	static int GameType;
	static int GameState; // 0 new game, 1 after a move, 2 end of game
	static Button btn_undo;
	static SharedPreferences mPreferences;
	static SoundPool soundPool;
	static Vibrator vibe;
	static int score, last_score;
	static TextView txt_score;
	static Context mainContext;
	static Random rnd = new Random();

	MainView mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mainContext = this;
		util.c = this;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Loaded in order, so the sounds get ids 1..4; the pool of the activity before a rotation goes
		if (soundPool != null) soundPool.release();
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		int[] sounds = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4};
		for (int id : sounds) soundPool.load(this, id, 1);
		int[] bmps = {R.drawable.bubble0, R.drawable.bubble1, R.drawable.bubble2, R.drawable.bubble3, R.drawable.bubble4};
		if (bubbles_bmp.isEmpty())
			for (int id : bmps) bubbles_bmp.add(BitmapFactory.decodeResource(getResources(), id));

		// 11 columns across; 12 rows, the preview line, the title bar and the score line down
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		bubble_size = Math.min(metrics.widthPixels / 11, metrics.heightPixels / 17);

		txt_score = (TextView) findViewById(R.id.txt_score);
		int undo = btn_undo == null ? View.INVISIBLE : btn_undo.getVisibility();
		btn_undo = (Button) findViewById(R.id.btn_undo);
		btn_undo.setVisibility(undo);
		btn_undo.setOnClickListener(this);
		mainView = new MainView(this);
		((LinearLayout) findViewById(R.id.main_layout)).addView(mainView);

		// Created again after a rotation, it keeps the game in progress
		if (savedInstanceState == null || Bubbles.isEmpty()) {
			NewGame();
			if (!mPreferences.getBoolean("bubblebreaker_never_ask_rate", false))
				startActivity(new Intent(this, RateActivity.class));
		} else
			txt_score.setText(getString(R.string.str_score) + score);
	}

	void NewGame() {
		GameType = Integer.parseInt(mPreferences.getString("type_key", "0"));
		Bubbles.clear();
		for (int i = 0; i < 132; i++) {
			bubble b = new bubble(i % 11, i / 11, rnd.nextInt(5));
			b.setsize();
			Bubbles.add(b);
		}
		new_Bubbles.clear();
		if (GameType == 1 || GameType == 3) AddNewBubble();
		GameState = 0;
		score = 0;
		ShowBoard();
	}

	// Shows the score, hides Undo and drops any selection
	private void ShowBoard() {
		txt_score.setText(getString(R.string.str_score) + score);
		btn_undo.setVisibility(View.INVISIBLE);
		mainView.selectBubbles.clear();
		mainView.invalidate();
	}

	// A new preview line of 1 to 12 random colours: the column that comes in next from the left
	static void AddNewBubble() {
		new_Bubbles.clear();
		int n = 1 + rnd.nextInt(12);
		for (int i = 0; i < n; i++) new_Bubbles.add(rnd.nextInt(5));
	}

	// Asks before a new game: type 1 when a game has ended, 0 from the menu
	static void ShowAskDialog(int type) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mainContext);
		dlg.setMessage(mainContext.getString(type == 1 ? R.string.end_ask : R.string.new_ask));
		dlg.setPositiveButton(mainContext.getString(R.string.yes),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					((BubbleBreakerActivity) mainContext).NewGame();
				}}).
			setNegativeButton(mainContext.getString(R.string.no), null);
		dlg.create().show();
	}

	// Undo: the board and the score before the last removal
	@Override
	public void onClick(View v) {
		for (int i = 0; i < Bubbles.size(); i++) {
			bubble b = Bubbles.get(i);
			b.col = Bubbles_state[i] >> 4;
			b.state = b.col < 5 ? 1 : 0;
			b.connect = 0;
		}
		score = last_score;
		ShowBoard();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.new_game: ShowAskDialog(0); return true;
		case R.id.stats: startActivity(new Intent(this, StatsActivity.class)); return true;
		case R.id.settings: startActivity(new Intent(this, SettingsActivity.class)); return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
