package com.pelmeto.qr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: starting the app, storing tracks through its own SQL, reading the lists. */
final class AppTestSupport {

	private AppTestSupport() {
	}

	static MainActivity startMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainApp app(Activity activity) {
		return (MainApp) activity.getApplication();
	}

	/** Stores a track as StreamingMediaPlayer does (query 1), with a play for each history guid (query 3). */
	static void storeTrack(MainApp app, String guid, int surah, int juz, int page, int language, String... plays) {
		app.getDb().execSQL(app.GetSQLQuery(MainApp.SQL_INSERT_TRACK), new Object[]{guid, surah, juz, page,
				"http://audio.example/" + guid + ".mp3", "ilhanTok", language, 300, 4096000, 0});
		for (String play : plays)
			app.getDb().execSQL(app.GetSQLQuery(MainApp.SQL_INSERT_TRACK_PLAY_HISTORY), new Object[]{play, guid});
	}

	/** Gives a stored play its own time, so that plays in one second can be ordered. */
	static void setPlayTime(MainApp app, String play, String time) {
		app.getDb().execSQL("UPDATE track_history SET play_time = ? WHERE guid = ?", new Object[]{time, play});
	}

	/** The texts of each row a list shows, one string a row. */
	static List<String> rows(Activity activity, int listId) {
		idle();
		RecyclerView list = activity.findViewById(listId);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getVisibility() == View.VISIBLE)
				rows.add(texts(list.getChildAt(i)));
		return rows;
	}

	/** The texts a view shows, joined by " | ". */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Taps "read QR code" and returns the reader that MainActivity started, or null. */
	static Intent readQr(MainActivity main) {
		main.findViewById(R.id.readQRButton).performClick();
		idle();
		return shadowOf(main).peekNextStartedActivity();
	}

	/** Hands a reader's answer to MainActivity and waits for the dialog that it leads to. */
	static Dialog answer(MainActivity main, Intent request, int resultCode, Intent result) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(main).receiveResult(request, resultCode, result);
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(20);
			idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	/** The dialog that text read by the ZXing reader leads to. */
	static Dialog scanned(MainActivity main, String text) throws InterruptedException {
		app(main).qrReaderNo = MainApp.QR_READER_MODULE_XZING;
		Intent request = readQr(main);
		shadowOf(main).getNextStartedActivity();
		return answer(main, request, Activity.RESULT_CANCELED, new Intent().putExtra("qrResult", text));
	}

	/** Clicks a view, then the item of the popup menu it opened. */
	static void choose(Activity activity, int buttonId, int itemId) {
		activity.findViewById(buttonId).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
		idle();
	}
}
