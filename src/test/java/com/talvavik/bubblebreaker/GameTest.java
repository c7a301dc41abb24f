/*
 * Robolectric tests that play the game through the activity's static fields, which are shared by
 * static import. Before each test, start() builds and resumes a fresh activity and keeps the rate
 * intent that onCreate opened. A test then overwrites the bottom rows with board(), taps cells
 * through the view's touch dispatch and reads cells back as strings with rows(). The remaining
 * helpers drive the menu and dialogs and check sounds, the score line, preferences and the
 * activities that were started.
 */
package com.talvavik.bubblebreaker;

import static com.talvavik.bubblebreaker.BubbleBreakerActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.app.Activity;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	// Bottom three rows for a removal of the 00 pair: gravity, then closing by the game type
	static final String[] PAIR_UNDER = {"12.........", "00.........", "34....11212"};

	/**
	 * Kept so a test can recreate the activity, as a rotation does.
	 */
	ActivityController<BubbleBreakerActivity> controller;
	BubbleBreakerActivity activity;
	Intent rate; // what the start opened

	@Before
	public void start() {
		// setup() runs create, start and resume, so onCreate has already dealt a board and may
		// have started the rate activity.
		controller = Robolectric.buildActivity(BubbleBreakerActivity.class).setup();
		activity = controller.get();
		// Taken here, before any test reads the started-activity queue, so rate tests can build
		// the prompt from the real intent.
		rate = shadowOf(activity).getNextStartedActivity();
	}

	// Sets the bottom rows of the board, 11 cells each, '.' for empty; the rows above are empty
	static void board(String... rows) {
		for (int i = 0; i < 132; i++) {
			// Maps a board index to a string row so the strings sit at the bottom: with 3 rows,
			// index 99 (row 9) gives 9-12+3 = 0, the first string, and rows above come out
			// negative and are left empty.
			int r = i / 11 - 12 + rows.length;
			char c = r < 0 ? '.' : rows[r].charAt(i % 11);
			bubble b = Bubbles.get(i);
			// A digit is its colour and '.' becomes colour 5 with state 0, the empty-cell form the
			// activity uses.
			b.col = c == '.' ? 5 : c - '0';
			b.state = c == '.' ? 0 : 1;
		}
	}

	// The bottom n rows in the same form, a selected bubble as a letter (a for colour 0)
	static String rows(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 132 - 11 * n; i < 132; i++) {
			bubble b = Bubbles.get(i);
			// A selected cell (state 2) is shifted from '0' to 'a', so colour 1 selected prints
			// 'b'.
			s.append(b.state == 0 ? '.' : (char) ((b.state == 2 ? 'a' : '0') + b.col));
			// A slash after each row's last column, but not after cell 131, the final one.
			if (i % 11 == 10 && i < 131) s.append('/');
		}
		return s.toString();
	}

	void tap(int x, int y) {
		// Adds half a cell so that the up event lands in the middle of column x, row y.
		float half = bubble_size / 2f;
		activity.mainView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				5 + x * bubble_size + half, 5 + y * bubble_size + half, 0));
	}

	// Selects the group at x, y and removes it
	void removeAt(int x, int y) {
		// The first tap selects the group and the second, on the same cell, removes it.
		tap(x, y);
		tap(x, y);
	}

	void menu(int id) {
		RoboMenu menu = new RoboMenu(activity);
		// Both calls must return true, so an id the activity does not handle fails here.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper so that work posted by the click, such as starting a new game,
		// finishes before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean played(int sound) {
		return shadowOf(soundPool).wasResourcePlayed(sound);
	}

	static String score() {
		return txt_score.getText().toString();
	}

	// Removes the only pair of a board with no other move
	void endGame() {
		// The 00 pair at the bottom left is the only pair of equal neighbours; once it is gone no
		// move is left and the game ends.
		board("00123412341");
		removeAt(0, 11);
	}

	// Creates the activity that the last one started, which must be of the given class
	<T extends Activity> T opened(Class<T> type) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	SettingsActivity settings() {
		menu(R.id.settings);
		return opened(SettingsActivity.class);
	}

	static String statsOfType3(StatsActivity stats) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.txt13, R.id.txt23, R.id.txt33, R.id.txt11})
			s.append(((TextView) stats.findViewById(id)).getText()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void startsOnFullRandomBoardAndKeepsItOnRotation() {
		assertEquals(132, Bubbles.size());
		int colours = 0;
		for (bubble b : Bubbles) {
			assertEquals(1, b.state);
			colours |= 1 << b.col;
		}
		// At least two colours were seen, and every colour is below 5 because all bits fit under
		// 32.
		assertTrue(Integer.bitCount(colours) > 1 && colours < 32);
		assertEquals("Score: 0", score());
		assertEquals(View.INVISIBLE, btn_undo.getVisibility());

		board(PAIR_UNDER);
		removeAt(0, 10);
		controller.recreate();
		// The board survives recreation because Bubbles is still filled; 1 and 2 fell onto 3 and
		// 4, and the empty columns 2 to 5 closed, shifting both columns four places right.
		assertEquals("....12...../....3411212", rows(2));
		assertEquals("Score: 2", score());
		assertEquals(View.VISIBLE, btn_undo.getVisibility());
	}

	@Test
	public void tapSelectsWholeGroupAndDropsTheOldOne() {
		board("0..........", "00113.....4");
		tap(1, 11);
		// Three connected 0s are selected and shown as 'a'; the lone 0 above the 11 is not part of
		// the group.
		assertEquals("a........../aa113.....4", rows(2));
		assertEquals(3, activity.mainView.selectBubbles.size());
		// Tapping the pair of 1s drops the old selection of 0s.
		tap(2, 11);
		assertEquals("0........../00bb3.....4", rows(2));
		tap(4, 11); // a lone bubble selects nothing
		assertEquals("0........../00113.....4", rows(2));
		assertTrue(activity.mainView.selectBubbles.isEmpty());
	}

	@Test
	public void secondTapRemovesGroupScoresAndClosesGapsToTheRight() {
		board(PAIR_UNDER);
		removeAt(0, 10);
		assertEquals(".........../....12...../....3411212", rows(3));
		assertEquals("Score: 2", score());
		assertTrue(played(R.raw.sound1));
		// Removal vibrates for 10 ms.
		assertEquals(10, shadowOf(vibe).getMilliseconds());
		assertEquals(View.VISIBLE, btn_undo.getVisibility());
	}

	@Test
	public void ninetyPointsPlayTheSecondSound() {
		board("1..........", "00000000001");
		removeAt(0, 11);
		// Ten bubbles score 10*9 = 90, while the pair elsewhere scores 2*1 = 2.
		assertEquals("Score: 90", score());
		// The 1 over column 0 falls to the bottom, and the empty columns 1 to 9 close, so it lands
		// beside the 1 in column 10.
		assertEquals(".........../.........11", rows(2));
		assertTrue(played(R.raw.sound2));
		assertFalse(played(R.raw.sound1));
	}

	@Test
	public void newColumnFillsTheLeftInTypesOneAndThree() {
		// The type and preview line are set directly, without a new game, so that the incoming
		// column is known.
		for (int type : new int[] {1, 3}) {
			GameType = type;
			new_Bubbles.clear();
			new_Bubbles.add(3);
			new_Bubbles.add(4);
			board(PAIR_UNDER);
			removeAt(0, 10);
			// the preview line came in as the left column, 3 at the bottom, then new lines until
			// the bottom row was full
			assertTrue(rows(2), rows(2).matches(type == 1 ? "[.0-4]{3}412...../[0-4]{3}33411212"
					: "[.0-4]{8}412/[0-4]{3}33411212"));
			// After being used, the preview line has been refilled.
			assertFalse(new_Bubbles.isEmpty());
		}
	}

	@Test
	public void undoPutsBackBoardAndScore() {
		board(PAIR_UNDER);
		String before = rows(3);
		removeAt(0, 10);
		btn_undo.performClick();
		assertEquals(before, rows(3));
		assertEquals("Score: 0", score());
		assertEquals(View.INVISIBLE, btn_undo.getVisibility());
		assertTrue(activity.mainView.selectBubbles.isEmpty());
	}

	@Test
	public void gameOverWritesStatsAndAsksForNewGame() {
		endGame();
		assertEquals("..123412341", rows(1));
		assertTrue(played(R.raw.sound4));
		assertEquals(2, GameState);
		assertEquals(1, mPreferences.getInt("g_cnt1", 0));
		assertEquals(2, mPreferences.getInt("sum1", 0));
		assertEquals(2, mPreferences.getInt("max1", 0));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("..123412341", rows(1));

		endGame();
		answer(AlertDialog.BUTTON_POSITIVE);
		// A new game leaves no empty cell in any of the 12 rows.
		assertEquals(-1, rows(12).indexOf('.'));
		assertEquals("Score: 0", score());
	}

	@Test
	public void newGameFromMenuAfterConfirmation() {
		board(PAIR_UNDER);
		removeAt(0, 10);
		menu(R.id.new_game);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, rows(12).indexOf('.'));
		assertEquals("Score: 0", score());
		assertEquals(View.INVISIBLE, btn_undo.getVisibility());
	}

	@Test
	public void chosenTypeTakesEffectWithTheNextNewGame() {
		((ListPreference) settings().findPreference("type_key")).setValue("2");
		assertEquals(0, GameType);
		menu(R.id.new_game);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, GameType);
		board(PAIR_UNDER);
		removeAt(0, 10);
		// rows close to the right instead of columns
		assertEquals(".........../.........12/....3411212", rows(3));
	}

	@Test
	public void switchesTurnOffSoundVibrationAndTheAsk() {
		SettingsActivity settings = settings();
		for (String key : new String[] {"sound_key", "vibrate_key", "end_key"}) {
			CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
			assertTrue(box.isChecked());
			box.setChecked(false);
		}
		endGame();
		// With all three boxes unchecked, the game still ends but there is no sound, vibration or
		// dialog.
		assertFalse(played(R.raw.sound1) || played(R.raw.sound4));
		assertEquals(0, shadowOf(vibe).getMilliseconds());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The ended game is counted even with the ask turned off.
		assertEquals(1, mPreferences.getInt("g_cnt1", 0));
	}

	@Test
	public void statisticsShowTheEndedGameAndClearAsks() {
		GameType = 2;
		endGame();
		menu(R.id.stats);
		StatsActivity stats = opened(StatsActivity.class);
		// Expects the four fields to read 1, 2, 2 and 0 after one game that scored 2.
		assertEquals("1 2 2 0", statsOfType3(stats));
		stats.btn_clear.performClick();
		// Answering no leaves the statistics as they were.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1 2 2 0", statsOfType3(stats));
		stats.btn_clear.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0 0 0 0", statsOfType3(stats));
		// Clearing writes 0 under every key, rather than removing it, because the default -1 is
		// never returned.
		for (String key : new String[] {StatsActivity.t11, StatsActivity.t12, StatsActivity.t13, StatsActivity.t14,
				StatsActivity.t21, StatsActivity.t22, StatsActivity.t23, StatsActivity.t24,
				StatsActivity.t31, StatsActivity.t32, StatsActivity.t33, StatsActivity.t34})
			assertEquals(0, mPreferences.getInt(key, -1));
	}

	@Test
	public void ratePromptOpensUntilTheFlagIsSet() {
		assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
		mPreferences.edit().putBoolean("bubblebreaker_never_ask_rate", true).commit();
		Robolectric.buildActivity(BubbleBreakerActivity.class).setup();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rateButtons() {
		RateActivity later = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		later.btn_later.performClick();
		assertTrue(later.isFinishing());
		// Later only closes the prompt and leaves the flag unset, so it opens again next time.
		assertFalse(mPreferences.getBoolean("bubblebreaker_never_ask_rate", false));

		RateActivity never = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		never.btn_never.performClick();
		assertTrue(mPreferences.getBoolean("bubblebreaker_never_ask_rate", false));
		assertNull(shadowOf(activity).getNextStartedActivity());

		mPreferences.edit().clear().commit();
		RateActivity rateNow = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		rateNow.btn_rate.performClick();
		assertTrue(mPreferences.getBoolean("bubblebreaker_never_ask_rate", false));
		// Rate sets the flag and opens a view intent with the market scheme.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());

		// From here on Robolectric fails startActivity for intents no activity resolves; the rate
		// button must still finish the prompt.
		shadowOf(activity.getApplication()).checkActivities(true); // no store app on this device
		RateActivity noStore = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		noStore.btn_rate.performClick();
		assertTrue(noStore.isFinishing());
	}
}
