/*
 * Checks the history and files screens against tracks and plays stored in @Before through the
 * app's own SQL. Each test starts MainActivity first, builds the screen under test, and reads its
 * rows through AppTestSupport.rows. Sorts are picked with choose, and deletes go through the first
 * row's delete button.
 */
package com.pelmeto.qr;

import static com.pelmeto.qr.AppTestSupport.choose;
import static com.pelmeto.qr.AppTestSupport.rows;
import static com.pelmeto.qr.AppTestSupport.setPlayTime;
import static com.pelmeto.qr.AppTestSupport.startMain;
import static com.pelmeto.qr.AppTestSupport.storeTrack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The history and the files screens, on plays and tracks stored through the app's own SQL. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndFilesTest {

	private MainApp app;

	@Before
	public void storeTracks() {
		// MainActivity runs first so the database the other screens read is set up.
		app = AppTestSupport.app(startMain());
		// Two tracks: juz30 with one play and surah36 with two, giving three history rows.
		storeTrack(app, "juz30", 0, 30, 0, 2, "play1");
		storeTrack(app, "surah36", 36, 0, 0, 1, "play2", "play3");
		// Distinct play times fix the plays' order: play2 is oldest, play1 next, play3 newest.
		setPlayTime(app, "play1", "2026-01-02 10:00:00");
		setPlayTime(app, "play2", "2026-01-01 10:00:00");
		setPlayTime(app, "play3", "2026-01-03 10:00:00");
	}

	/**
	 * Reduces each row to its title: the text before the first newline or the first " | " that
	 * joins a row's views, each ended by "; ".
	 */
	private static String firstLines(List<String> rows) {
		StringBuilder out = new StringBuilder();
		for (String row : rows)
			out.append(row.split("\n| \\| ")[0]).append("; ");
		return out.toString();
	}

	@Test
	public void historyListsSearchesSortsAndDeletesPlays() {
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals("Yasin; 30. Cüz; Yasin; ", firstLines(rows(history, R.id.my_recycler_view)));

		choose(history, R.id.sortButton, R.id.sort_atoz);
		// In A to Z order "30. Cüz" comes before both Yasin plays.
		assertEquals("30. Cüz; Yasin; Yasin; ", firstLines(rows(history, R.id.my_recycler_view)));
		assertEquals(history.getString(R.string.sort_atoz), ((Button) history.findViewById(R.id.sortButton)).getText().toString());
		choose(history, R.id.sortButton, R.id.sort_ouran);
		assertEquals("Yasin; Yasin; 30. Cüz; ", firstLines(rows(history, R.id.my_recycler_view)));

		SearchView search = history.findViewById(R.id.search);
		search.setQuery("nebe", false);
		List<String> found = rows(history, R.id.my_recycler_view);
		assertEquals(1, found.size());
		// "nebe" is not in any title, yet finds the juz row, whose second line lists its surahs.
		assertTrue(found.get(0), found.get(0).startsWith("30. Cüz\nNebe, Naziat"));
		search.setQuery("30", false);
		assertEquals("30. Cüz; ", firstLines(rows(history, R.id.my_recycler_view)));

		search.setQuery("", false);
		// In last-played order the newest play, play3 of Yasin, comes first, and findViewById
		// returns the first row's delete button.
		choose(history, R.id.sortButton, R.id.sort_last_played);
		rows(history, R.id.my_recycler_view);
		history.findViewById(R.id.delete).performClick();   // the newest play of Yasin
		assertEquals("30. Cüz; Yasin; ", firstLines(rows(history, R.id.my_recycler_view)));
		// rows is called between clicks so the rebuilt list is laid out again and has a delete
		// button to find.
		history.findViewById(R.id.delete).performClick();
		rows(history, R.id.my_recycler_view);
		history.findViewById(R.id.delete).performClick();
		List<String> empty = rows(history, R.id.my_recycler_view);
		// With no plays left the list holds only its placeholder row.
		assertTrue(empty.get(0), empty.get(0).startsWith(history.getString(R.string.empty_message_history)));
	}

	@Test
	public void historyAndFilesShowAPageTrackUnderThePageNumberOfTheMainList() {
		storeTrack(app, "page3", 0, 0, 5, 12, "play4");   // page_id 5: "Sayfa 3" on the main list
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		((SearchView) history.findViewById(R.id.search)).setQuery("3", false);
		// After the search for "3" only the page track's row is left.
		assertEquals("Sayfa 3; ", firstLines(rows(history, R.id.my_recycler_view)));
		// The files rows are joined with newlines; the page track's row shows "Sayfa 3" with a
		// newline before its surah text.
		String files = String.join("\n", rows(Robolectric.buildActivity(FilesActivity.class).setup().get(), R.id.my_recycler_view));
		assertTrue(files, files.contains("Sayfa 3\nBakara"));
	}

	@Test
	public void filesListsSizesSortsAndDeletesTrackWithItsFile() throws Exception {
		// surah36 is stored again with 600 seconds and 2621440 bytes. The Yasin row then shows
		// these values: 2621440 / 1048576 gives 2.5MB, while juz30's 4096000 bytes give about
		// 3.9MB.
		app.getDb().execSQL(app.GetSQLQuery(MainApp.SQL_INSERT_TRACK), new Object[]{"surah36", 36, 0, 0,
				"http://audio.example/surah36.mp3", "ilhanTok", 1, 600, 2621440, 0});
		File saved = app.getDatabasePath("surah36.mp3");
		// An empty file under the guid's name lets the test see deleteTrackFiles remove it.
		new FileOutputStream(saved).close();
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
		String all = String.join("\n", rows(files, R.id.my_recycler_view));
		assertTrue(all, all.contains("Yasin | Arapça (İlhan Tok) | 600 sn | 2.5MB"));
		assertTrue(all, all.contains(" | Türkçe | 300 sn | 3.9MB"));

		choose(files, R.id.sortButton, R.id.sort_size);
		// Size order puts the larger juz30 (3.9MB) ahead of Yasin (2.5MB).
		assertEquals("30. Cüz; Yasin; ", firstLines(rows(files, R.id.my_recycler_view)));
		assertEquals(files.getString(R.string.sort_size), ((Button) files.findViewById(R.id.sortButton)).getText().toString());

		choose(files, R.id.sortButton, R.id.sort_atoz);
		rows(files, R.id.my_recycler_view);
		files.findViewById(R.id.delete).performClick();   // 30. Cüz sorts before Yasin
		// After switching to date order only Yasin remains, so its delete is the one clicked next.
		choose(files, R.id.sortButton, R.id.sort_date);
		assertEquals("Yasin; ", firstLines(rows(files, R.id.my_recycler_view)));
		files.findViewById(R.id.delete).performClick();
		// Deleting the Yasin track removed surah36.mp3 from the database directory.
		assertFalse(saved.exists());
		List<String> rows = rows(files, R.id.my_recycler_view);
		assertTrue(rows.get(0), rows.get(0).startsWith(files.getString(R.string.empty_message_files)));
		// the plays went with the tracks
		assertTrue(rows(Robolectric.buildActivity(HistoryActivity.class).setup().get(), R.id.my_recycler_view)
				.get(0).startsWith(files.getString(R.string.empty_message_history)));
	}
}
