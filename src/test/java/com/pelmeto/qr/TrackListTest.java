/*
 * Fills the database with four tracks and their plays, gives each play a fixed time, then rebuilds
 * the main list. Each test changes the sort, filter or search controls and reads the rows back as
 * text. The comparisons use the titles before each row's first " | ".
 */
package com.pelmeto.qr;

import static com.pelmeto.qr.AppTestSupport.choose;
import static com.pelmeto.qr.AppTestSupport.rows;
import static com.pelmeto.qr.AppTestSupport.setPlayTime;
import static com.pelmeto.qr.AppTestSupport.startMain;
import static com.pelmeto.qr.AppTestSupport.storeTrack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The main list, read through the native library's SQL and view as MainActivity builds them. */
@RunWith(RobolectricTestRunner.class)
public class TrackListTest {

	private MainActivity main;

	@Before
	public void storeTracks() {
		main = startMain();
		MainApp app = AppTestSupport.app(main);
		storeTrack(app, "juz3", 0, 3, 0, 2, "play1");                 // Turkish, juz 3
		storeTrack(app, "surah3", 3, 0, 0, 1, "play2", "play3");     // Arabic, surah 3
		storeTrack(app, "page3", 0, 0, 5, 12);                       // Arabic (Abdessamet), mushaf page 3
		storeTrack(app, "page106", 0, 0, 108, 3, "play4");           // English, mushaf page 106
		// play3, the newest, belongs to the surah row, then play1 to the juz row and play4 to page
		// 106; page3 has no play.
		setPlayTime(app, "play1", "2026-01-01 10:00:00");
		setPlayTime(app, "play2", "2026-01-02 10:00:00");
		setPlayTime(app, "play3", "2026-01-03 10:00:00");
		setPlayTime(app, "play4", "2025-12-01 10:00:00");
		// The tracks were stored after startMain filled the list, so the list must be rebuilt to
		// show them.
		main.RefreshTable();
	}

	/**
	 * Keeps each row's text up to its first " | " and joins the pieces with "; ", giving strings
	 * like "3. Cüz; Sayfa 3; ".
	 */
	private String titles() {
		StringBuilder out = new StringBuilder();
		for (String row : rows(main, R.id.my_recycler_view))
			out.append(row, 0, row.indexOf(" | ")).append("; ");
		return out.toString();
	}

	@Test
	public void juzAndPageRowsShowTheSurahsTheySpanAndThePageTheirAyahs() {
		List<String> rows = rows(main, R.id.my_recycler_view);
		String all = String.join("\n", rows);
		assertTrue(all, all.contains("3. Cüz | Bakara, Al-i İmran | Türkçe | 300 sn | 1 kez dinlendi"));
		assertTrue(all, all.contains("Al-i İmran | Arapça (İlhan Tok) | 300 sn | 2 kez dinlendi"));
		assertTrue(all, all.contains("Sayfa 3 | Bakara | 6-16. ayetler | Arapça (Abdussamed) | 300 sn | 0 kez dinlendi"));
		assertTrue(all, all.contains("Sayfa 106 | Nisa, Maide | 176-2. ayetler | İngilizce"));
	}

	@Test
	public void sortsByLastPlayedMostPlayedNameAndQuranOrder() {
		Button sort = main.findViewById(R.id.sortButton);
		// Last played first: Al-i İmran (newest play), then 3. Cüz, then Sayfa 106, and last Sayfa
		// 3, which has no play.
		assertEquals("Al-i İmran; 3. Cüz; Sayfa 106; Sayfa 3; ", titles());
		assertEquals(main.getString(R.string.sort_last), sort.getText().toString());

		choose(main, R.id.sortButton, R.id.sort_most_played);
		// The surah row has the most plays, two, and the page with none comes last; the order of
		// the two single-play rows is not checked.
		assertEquals("Al-i İmran; ", titles().substring(0, 12));
		assertTrue(titles().endsWith("Sayfa 3; "));
		assertEquals(main.getString(R.string.sort_most), sort.getText().toString());

		choose(main, R.id.sortButton, R.id.sort_atoz);
		// The order follows the surah names the rows show, not their titles: Al-i İmran, Bakara,
		// Bakara and Al-i İmran, Nisa.
		assertEquals("Al-i İmran; Sayfa 3; 3. Cüz; Sayfa 106; ", titles());

		choose(main, R.id.sortButton, R.id.sort_ouran);
		assertEquals("Sayfa 3; Sayfa 106; Al-i İmran; 3. Cüz; ", titles());
		assertEquals(main.getString(R.string.sort_quran), sort.getText().toString());
	}

	@Test
	public void filtersByLanguageAndType() {
		choose(main, R.id.languageButton, R.id.language_arabic);
		// Arabic takes in the other two reciters' ids
		assertEquals("Al-i İmran; Sayfa 3; ", titles());
		assertEquals(main.getString(R.string.language_arabic), ((Button) main.findViewById(R.id.languageButton)).getText().toString());

		choose(main, R.id.languageButton, R.id.language_german);
		List<String> empty = rows(main, R.id.my_recycler_view);
		assertEquals(1, empty.size());
		// With no German track, the empty row names the active filter.
		assertTrue(empty.get(0), empty.get(0).contains("Dil: Almanca."));

		choose(main, R.id.languageButton, R.id.language_unknown);
		((RadioGroup) main.findViewById(R.id.typeRadio)).check(R.id.option4Page);
		// Only page rows remain, still last played first: page 106 was played and page 3 never
		// was.
		assertEquals("Sayfa 106; Sayfa 3; ", titles());
		((RadioGroup) main.findViewById(R.id.typeRadio)).check(R.id.option2Juz);
		assertEquals("3. Cüz; ", titles());
	}

	@Test
	public void searchFoldsTurkishLettersAndTakesANumberAsJuzOrPage() {
		SearchView search = main.findViewById(R.id.search);
		// The dotless ı in the query still matches Nisa, so the search folds Turkish letters.
		search.setQuery("nısa", false);
		assertEquals("Sayfa 106; ", titles());
		search.setQuery("imran", false);
		// The juz row matches too, because it spans Al-i İmran.
		assertEquals("Al-i İmran; 3. Cüz; ", titles());
		// a number finds the juz and the page that the rows show
		search.setQuery("3", false);
		// A number matches the juz 3 and page 3 rows but not the surah row, though Al-i İmran is
		// the third surah.
		assertEquals("3. Cüz; Sayfa 3; ", titles());
		search.setQuery("yasin", false);
		List<String> empty = rows(main, R.id.my_recycler_view);
		// With no match, the empty row quotes the search text.
		assertTrue(empty.get(0), empty.get(0).contains("Aranan: \"yasin\"."));
	}
}
