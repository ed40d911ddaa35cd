/*
 * Checks what starting the app shows under Robolectric. The first launch builds the surah tables,
 * lists only the empty row and opens the intro once, and the intro's text keeps its bold markup
 * while its button closes it. The about screen's two links and the settings choice of QR reader
 * are checked through the intents they start and the values they store.
 */
package com.pelmeto.qr;

import static com.pelmeto.qr.AppTestSupport.rows;
import static com.pelmeto.qr.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartBuildsTheDatabaseShowsTheEmptyRowAndOpensTheIntroOnce() {
		MainActivity main = startMain();

		// the surah tables were built through the native library: query 28 finds a row
		MainApp app = AppTestSupport.app(main);
		// moveToFirst is true only if the query returns a row, so the tables were filled and not
		// just created.
		assertTrue(app.getDb().rawQuery(app.GetSQLQuery(MainApp.SQL_CHECK_JUZ_SURAH_PAGE), new String[0]).moveToFirst());
		List<String> rows = rows(main, R.id.my_recycler_view);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith(main.getString(R.string.empty_message)));
		assertTrue(rows.get(0), rows.get(0).endsWith(main.getString(R.string.show_intro)));

		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intro.getComponent().getClassName());
		// A second startMain in the same test starts no intro, so the record of the first start
		// outlives that activity.
		assertNull("the intro opens on the first start only", shadowOf(startMain()).getNextStartedActivity());
	}

	@Test
	public void showIntroOpensTheStyledIntroWhichItsButtonCloses() {
		MainActivity main = startMain();
		// Consumes the intro started on launch, so the next started activity is the one the button
		// opens.
		shadowOf(main).getNextStartedActivity();
		// rows lays out the list, so the show_intro view inside the empty row exists to be
		// clicked.
		rows(main, R.id.my_recycler_view);
		main.findViewById(R.id.show_intro).performClick();
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intro.getComponent().getClassName());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intro).setup().get();
		CharSequence text = ((TextView) welcome.findViewById(R.id.introText)).getText();
		assertTrue(text.toString().startsWith("Hoş geldiniz\n"));
		// The span list over the first five characters holds one bold span, which comes from the
		// heading's markup.
		StyleSpan[] bold = ((Spanned) text).getSpans(0, 5, StyleSpan.class);
		assertEquals(1, bold.length);
		// plain text after the last tagged part, or with no tag at all, is kept
		MainApp app = AppTestSupport.app(welcome);
		// The two digits after <b> do not reach the text; text after the closing tag is kept, and
		// a string with no tag comes back whole.
		assertEquals("Başlık devam", app.getSpannable("<b>14Başlık</b> devam").toString());
		assertEquals("Kısa", app.getSpannable("Kısa").toString());
		welcome.findViewById(R.id.close).performClick();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void aboutOpensBothSitesOfTheApp() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		MainApp app = (MainApp) about.getApplication();
		about.findViewById(R.id.siteListen).performClick();
		Intent listen = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, listen.getAction());
		assertEquals(app.url_kurandinliyoruz_biz, listen.getDataString());
		about.findViewById(R.id.siteApp).performClick();
		assertEquals(app.url_ayfa_platus, shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void settingsSavesTheChosenReaderInPreferencesAndTheApp() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView zbar = settings.findViewById(R.id.qrZbar);
		zbar.performClick();

		// The click writes the reader number both to the default preferences under qrReaderNo and
		// to the application's field; -1 marks a missing key.
		assertEquals(MainApp.QR_READER_MODULE_ZBAR,
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("qrReaderNo", -1));
		assertEquals(MainApp.QR_READER_MODULE_ZBAR, ((MainApp) settings.getApplication()).qrReaderNo);
	}
}
