/*
 * Drives the app from a decoded text to playback, against a local HTTP server set as the JVM's
 * HTTP proxy. The server answers the short host with a redirect to a recitation link, and every
 * other host with a body of zeros whose size depends on the host name. Setup also fixes what the
 * media decoder, the media player and storage report, so sizes, durations and free space come out
 * as known numbers. Each test then feeds texts through scanned, taps rows of the dialogs that open
 * and polls with waitFor while background work finishes. Teardown closes the player before it
 * removes the proxy settings and stops the server.
 */
package com.pelmeto.qr;

import static com.pelmeto.qr.AppTestSupport.idle;
import static com.pelmeto.qr.AppTestSupport.rows;
import static com.pelmeto.qr.AppTestSupport.scanned;
import static com.pelmeto.qr.AppTestSupport.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * From a scanned code to playing. The recitation hosts are reached through a small HTTP server on
 * this machine, set as the JVM's HTTP proxy; the code's URLs stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanToPlayTest {

	/**
	 * Only these two files get decoder metadata in setup, so a language whose file is not listed
	 * here, such as the one picked in the Uzbek test, has no duration to read.
	 */
	static final String TURKISH = "http://turkce.kurandinliyoruz.biz/Sure/Sure_002.mp3";
	static final String ENGLISH = "http://ingilizce.kurandinliyoruz.biz/Sure/Sure_002.mp3";
	/**
	 * 200 × 1024 = 204800 bytes, which the app shows as 200KB; it is also what 12.8 s at 128
	 * kbit/s gives (12.8 × 128000 / 8).
	 */
	static final int AUDIO_BYTES = 200 * 1024;
	/** The English file: smaller than the 160 KB the player waits for. */
	static final int SHORT_BYTES = 96000;

	private HttpServer server;
	private MainActivity main;

	@Before
	public void serveRecitationsAndStart() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress when the
		// proxy port is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Through the proxy the Host header carries the host named in the code's URL, so one
			// context can answer as every site.
			if ("short.example".equals(exchange.getRequestHeaders().getFirst("Host"))) {
				// A 302 with no body (length -1) sends the short link on to an Arabic reciter's
				// surah 2 file, which is why the first dialog reads "Okunan: 2. Sure".
				exchange.getResponseHeaders().add("Location", "http://www.kurandinliyoruz.biz/Ayfa/ilhanTok/Sure/Sure_002.mp3");
				exchange.sendResponseHeaders(302, -1);
			} else {
				// The English host gets 96000 bytes and any other host 204800; the body is all
				// zeros because only its length is checked.
				int bytes = exchange.getRequestHeaders().getFirst("Host").startsWith("ingilizce") ? SHORT_BYTES : AUDIO_BYTES;
				exchange.sendResponseHeaders(200, bytes);
				exchange.getResponseBody().write(new byte[bytes]);
			}
			exchange.close();
		});
		server.start();
		// These JVM-wide properties route plain http connections made through java.net to the
		// local server, which is why stop clears them again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));

		// what the device's decoder would report: 12.8 s at 128 kbit/s, about 200 KB
		for (String url : new String[]{TURKISH, ENGLISH}) {
			DataSource source = DataSource.toDataSource(url, new HashMap<>());
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12800");
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000");
		}
		// The player reports 12800 ms for every source, the same duration the decoder gives.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12800, 0));
		// With Robolectric's 4096-byte blocks, 1 << 19 available blocks make 2 GiB, which the
		// dialog shows as "Boş alan: 2.0GB".
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		main = startMain();
	}

	@After
	public void stop() {
		// Closes the footer player that a test may leave open.
		main.findViewById(R.id.closeLayout).performClick();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 250 rounds of 20 ms, about 5 s; each round runs what background threads
		// posted to the main looper, and the final assert fails the test if the condition never
		// held.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The reciters or languages the dialog lists, laid out. */
	private static RecyclerView choices(Dialog dialog) {
		RecyclerView list = dialog.findViewById(R.id.language_selector);
		// The RecyclerView creates its row views only once it is measured and laid out; without
		// this, getChildAt returns null and tapRow cannot click a row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static void tapRow(Dialog dialog, int position) {
		choices(dialog).getChildAt(position).performClick();
		idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Scans the short link, switches to the meanings and picks a language; returns the dialog at its estimate. */
	private Dialog chooseMeaning(int position) throws InterruptedException {
		// scanned feeds the short link in as a decoded code, and the server's redirect is followed
		// before the dialog names the surah.
		Dialog dialog = scanned(main, "http://short.example/abc");
		assertEquals("Okunan: 2. Sure", text(dialog.getWindow().getDecorView(), R.id.msgresult));
		String reciters = AppTestSupport.texts(choices(dialog));
		assertTrue(reciters, reciters.startsWith("Arapça (İlhan Tok) | Arapça (Abdussamed) | Arapça (Husari) | Mealler"));
		// Row 3, "Mealler", opens a second dialog that lists the meanings' languages, fetched with
		// getLatestDialog.
		tapRow(dialog, 3);
		Dialog meanings = ShadowDialog.getLatestDialog();
		tapRow(meanings, position);
		View download = meanings.findViewById(R.id.download);
		// The download button appears only once the file size has been estimated off the main
		// thread, hence the polling.
		waitFor(() -> download.getVisibility() == View.VISIBLE);
		return meanings;
	}

	@Test
	public void downloadStoresTheTrackAndItsPlayThenTheSavedCopyPlaysFromTheList() throws Exception {
		Dialog dialog = chooseMeaning(1);
		View window = dialog.getWindow().getDecorView();
		assertEquals("Seçilen: Türkçe", text(window, R.id.msglanguage));
		// The size line comes from the decoder figures (12.8 s × 128 kbit/s = 200KB), not from the
		// downloaded file.
		assertEquals("Boş alan: 2.0GB\nDosya boyutu: 200KB\n" + main.getString(R.string.recommend_save), text(window, R.id.msgdisc));

		window.findViewById(R.id.download).performClick();
		TextView progress = main.findViewById(R.id.downloadProgreessText);
		// Waits on the progress text because the download, and the playback it starts, run in the
		// background.
		waitFor(() -> progress.getText().toString().startsWith("İndirildi: "));
		assertEquals("İndirildi: 200KB", progress.getText().toString());
		// the cache keeps only the copy that the player reads
		assertArrayEquals(new String[]{"playingMedia1.dat"}, main.getCacheDir().list((dir, name) -> name.startsWith("playingMedia")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.footer).getVisibility());
		assertEquals("2. Sure", text(main.getWindow().getDecorView(), R.id.nowPlayingText));
		List<String> rows = rows(main, R.id.my_recycler_view);
		assertEquals(1, rows.size());
		// "12 sn" is the 12.8 s duration cut to whole seconds, and the play started by the
		// download counts as the first listen.
		assertTrue(rows.get(0), rows.get(0).startsWith("Bakara | Türkçe | 12 sn | 1 kez dinlendi"));
		// The parent of a database path is the databases folder, where the saved mp3 lands; the
		// name "x" only serves to reach it.
		File[] saved = main.getDatabasePath("x").getParentFile().listFiles((dir, name) -> name.endsWith(".mp3"));
		assertEquals(1, saved.length);
		// The stored file keeps the full 204800 bytes the server sent.
		assertEquals(AUDIO_BYTES, saved[0].length());

		// a tap on the playing row pauses it and the next one resumes it
		View screen = main.getWindow().getDecorView();
		main.findViewById(R.id.load_to_play).performClick();
		assertEquals(main.getString(R.string.player_title_continue), text(screen, R.id.playPauseLayoutText));
		main.findViewById(R.id.load_to_play).performClick();
		assertEquals(main.getString(R.string.player_title_pause), text(screen, R.id.playPauseLayoutText));
		// Pausing and resuming the same track does not count another listen.
		assertTrue(rows(main, R.id.my_recycler_view).get(0).contains("1 kez dinlendi"));

		// once the player is closed, the list's row plays the saved copy and logs another play
		main.findViewById(R.id.closeLayout).performClick();
		// With the player closed, the row's button starts a new play from the saved file, and that
		// counts as a second listen.
		main.findViewById(R.id.load_to_play).performClick();
		idle();
		assertEquals(main.getString(R.string.player_title_pause), text(screen, R.id.playPauseLayoutText));
		assertTrue(rows(main, R.id.my_recycler_view).get(0).contains("2 kez dinlendi"));

		// the same code again marks the saved copy, which then plays at once
		dialog = scanned(main, "http://short.example/abc");
		tapRow(dialog, 3);
		Dialog meanings = ShadowDialog.getLatestDialog();
		String listed = AppTestSupport.texts(choices(meanings));
		// The meanings list now puts a "kayıtlı" marker right after Türkçe, so the saved language
		// is recognized.
		assertTrue(listed, listed.startsWith("Arapça okuyuşlar | Türkçe | kayıtlı | İngilizce | Özbekçe"));
		// Tapping the saved language closes the dialog and plays at once, with no size estimate,
		// and counts a third listen.
		tapRow(meanings, 1);
		assertFalse(meanings.isShowing());
		assertTrue(rows(main, R.id.my_recycler_view).get(0).contains("3 kez dinlendi"));
	}

	@Test
	public void aPlayerClosedDuringTheDownloadStaysClosedAndStoresNothing() throws Exception {
		chooseMeaning(1).findViewById(R.id.download).performClick();
		// the main looper does not run meanwhile, so what the download posts stays queued
		File folder = main.getDatabasePath("x").getParentFile();
		// The main looper is not idled here, so the loop only sleeps until a full 204800-byte mp3
		// appears in the databases folder, for up to about 5 s.
		for (int i = 0; i < 250 && folder.listFiles((dir, name) -> name.endsWith(".mp3") && new File(dir, name).length() == AUDIO_BYTES).length == 0; i++)
			Thread.sleep(20);
		// Gives the background work another 200 ms to post its results after the file is written.
		Thread.sleep(200);
		// Closes the player while those posts are still queued; idle then runs them, and the
		// player must stay at its begin title while the list keeps its empty row.
		main.findViewById(R.id.closeLayout).performClick();
		idle();
		assertEquals(main.getString(R.string.player_title_begin), text(main.getWindow().getDecorView(), R.id.playPauseLayoutText));
		assertTrue(rows(main, R.id.my_recycler_view).get(0).startsWith(main.getString(R.string.empty_message)));
	}

	@Test
	public void offlineTapsAlertOnceAMinuteAndAFileBelowTheStartBufferStillPlaysAndIsStored() throws Exception {
		Dialog dialog = chooseMeaning(2);
		NetworkInfo[] networks = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
		// Every network the connectivity manager lists is set to disconnected, so the app sees no
		// connection.
		for (NetworkInfo network : networks) shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		View download = dialog.findViewById(R.id.download);
		download.performClick();
		// The first tap while offline raises the connection alert.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bağlantı Uyarısı", shadowOf(alert).getTitle().toString());
		download.performClick();
		// assertSame shows that the second tap built no new alert.
		assertSame("no second alert within the minute", alert, ShadowAlertDialog.getLatestAlertDialog());
		// Nothing plays while offline, so the footer stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.footer).getVisibility());

		for (NetworkInfo network : networks) shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
		download.performClick();
		TextView progress = main.findViewById(R.id.downloadProgreessText);
		waitFor(() -> progress.getText().toString().startsWith("İndirildi: "));
		// 96000 / 1024 = 93.75, shown cut to 93KB.
		assertEquals("İndirildi: 93KB", progress.getText().toString());
		// The file is below the 160 KB the player waits for, yet playback starts once the download
		// ends.
		assertEquals(main.getString(R.string.player_title_pause), text(main.getWindow().getDecorView(), R.id.playPauseLayoutText));
		List<String> rows = rows(main, R.id.my_recycler_view);
		assertTrue(rows.get(0), rows.get(0).startsWith("Bakara | İngilizce | 12 sn | 1 kez dinlendi"));
		File[] saved = main.getDatabasePath("x").getParentFile().listFiles((dir, name) -> name.endsWith(".mp3"));
		// The short file is stored at its full 96000 bytes.
		assertEquals(SHORT_BYTES, saved[0].length());
	}

	@Test
	public void onlinePlayStreamsWithoutStoringAndTheFooterControlsThePlayer() throws Exception {
		Dialog dialog = chooseMeaning(2);
		assertEquals("Seçilen: İngilizce", text(dialog.getWindow().getDecorView(), R.id.msglanguage));
		// The online button streams the file instead of downloading it.
		dialog.findViewById(R.id.online).performClick();
		idle();
		View window = main.getWindow().getDecorView();
		waitFor(() -> text(window, R.id.playPauseLayoutText).equals(main.getString(R.string.player_title_pause)));
		// Streaming adds no row, so the list still shows its empty message.
		assertTrue(rows(main, R.id.my_recycler_view).get(0).startsWith(main.getString(R.string.empty_message)));

		main.findViewById(R.id.playPauseLayout).performClick();
		assertEquals(main.getString(R.string.player_title_continue), text(window, R.id.playPauseLayoutText));
		((RadioGroup) main.findViewById(R.id.playerRate)).check(R.id.rateSlow);
		assertEquals(R.id.rateSlow, ((RadioGroup) main.findViewById(R.id.playerRate)).getCheckedRadioButtonId());
		assertEquals("a speed change keeps a paused player paused",
				main.getString(R.string.player_title_continue), text(window, R.id.playPauseLayoutText));
		main.findViewById(R.id.playPauseLayout).performClick();
		assertEquals(main.getString(R.string.player_title_pause), text(window, R.id.playPauseLayoutText));

		SeekBar seekBar = main.findViewById(R.id.seekBar);
		// Calls the listener as if the user had moved the bar to 50, half of the 12.8 s track.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
		// the position shows on the next second's update: 6 s, and 1 s played since
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:07\n00:12", text(window, R.id.timeText));
		// The bar then reads 58, close to 7.4 s out of 12.8 s.
		assertEquals(58, seekBar.getProgress());

		main.findViewById(R.id.closeLayout).performClick();
		// Closing hides the footer again.
		assertEquals(View.GONE, main.findViewById(R.id.footer).getVisibility());
	}

	@Test
	public void aFileWhoseLengthCannotBeReadOffersNeitherDownloadNorOnline() throws Exception {
		Dialog dialog = scanned(main, "http://short.example/abc");
		tapRow(dialog, 3);
		Dialog meanings = ShadowDialog.getLatestDialog();
		tapRow(meanings, 3);   // Uzbek: the decoder reports no duration for it
		View window = meanings.getWindow().getDecorView();
		// With no duration no size can be estimated, so the disc line shows the extraction error.
		waitFor(() -> text(window, R.id.msgdisc).equals(main.getString(R.string.error_occurred_extrack_media)));
		assertEquals(View.GONE, window.findViewById(R.id.download).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.online).getVisibility());
	}

	@Test
	public void otherCodesGetTheirActions() throws Exception {
		// The vCard's FN, TEL and EMAIL fields become the name, phone and email extras of a
		// contact insert intent.
		Dialog dialog = scanned(main, "BEGIN:VCARD\nVERSION:3.0\nFN:Ali Veli\nTEL:+905551112233\nEMAIL:ali@example.com\nEND:VCARD");
		assertEquals(main.getString(R.string.add_to_contacts), text(dialog.getWindow().getDecorView(), R.id.action));
		dialog.findViewById(R.id.action).performClick();
		Intent contact = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("Ali Veli", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("+905551112233", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("ali@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

		// A tel: code opens the dialer with the same URI through ACTION_DIAL rather than placing
		// the call.
		scanned(main, "tel:+905551112233").findViewById(R.id.action).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+905551112233", call.getDataString());

		// An sms: code splits into the number before "?" and the body parameter.
		scanned(main, "sms:+905551112233?body=Selam").findViewById(R.id.action).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("+905551112233", sms.getStringExtra("address"));
		assertEquals("Selam", sms.getStringExtra("sms_body"));

		// DTSTART and DTEND become the calendar intent's begin and end times in epoch
		// milliseconds, and DESCRIPTION, not SUMMARY, fills the title.
		scanned(main, "BEGIN:VEVENT\nSUMMARY:Ders\nDESCRIPTION:Tefsir dersi\nDTSTART:20270105T100000Z\nDTEND:20270105T110000Z\nEND:VEVENT")
				.findViewById(R.id.action).performClick();
		Intent event = shadowOf(main).getNextStartedActivity();
		assertEquals(1799143200000L, event.getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(1799146800000L, event.getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Tefsir dersi", event.getStringExtra(android.provider.CalendarContract.Events.TITLE));

		// Plain text has no action, so the action view is hidden and the raw text is shown
		// instead.
		dialog = scanned(main, "just some words");
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.action).getVisibility());
		assertEquals("just some words", text(dialog.getWindow().getDecorView(), R.id.msgresultraw));
		assertFalse(dialog.findViewById(R.id.msgresultraw).getVisibility() != View.VISIBLE);
	}
}
