package com.pelmeto.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmeto.qr.classes.UrlParser;

import org.junit.Test;

/** How a scanned text becomes a recitation (juz, surah or page, and each language's URL) or another code. */
public class UrlParserTest {

	@Test
	public void juzAndPageLinksGiveEachLanguagesFile() {
		UrlParser juz = new UrlParser("www.kurandinliyoruz.biz/Ayfa/ilhanTok/Cuz/Cuz_05.mp3", 3);
		assertEquals(UrlParser.URLTYPE_JUZ, juz.URLType());
		assertTrue(juz.isArabic);
		assertEquals("http://ingilizce.kurandinliyoruz.biz/Cuz/Cuz_05.mp3", juz.getSelectedLanguageURL());

		// the old page links of the Turkish site lead to the same files
		UrlParser page = new UrlParser("http://turkce.kurandinliyoruz.biz/sayfa.php?sayfa=Sayfa_005", 3);
		assertEquals(UrlParser.URLTYPE_PAGE, page.URLType());
		assertEquals("005", page.page_id);
		assertEquals("http://ingilizce.kurandinliyoruz.biz/Sayfa/005_en.mp3", page.getSelectedLanguageURL());
		page.selectedLanguage = 13;
		assertEquals("http://husari.kurandinliyoruz.biz/Sayfa/Sayfa_005.mp3", page.getSelectedLanguageURL());
	}

	@Test
	public void otherTextsGetTheirFileType() {
		String[][] cases = {{"https://example.com/a", "1"}, {"http://example.com/a.mp3", "9"}, {"mailto:a@example.com", "4"},
				{"SMS:+905551112233", "5"}, {"tel:+905551112233", "6"}, {"geo:41.0,29.0", "3"},
				{"BEGIN:VEVENT\nEND:VEVENT", "7"}, {"MECARD:N:Ali;;", "2"}, {"WIFI:S:home;;", "8"}, {"just words", "0"},
				{"market://details?id=com.example.reader", "1"}};
		for (String[] c : cases) {
			UrlParser parser = new UrlParser(c[0], 0);
			assertEquals(c[0], Integer.parseInt(c[1]), parser.fileType);
			assertEquals(c[0], UrlParser.URLTYPE_UNKNOWN, parser.URLType());
		}
		// a recitation link with no number in it is no recitation
		assertEquals(UrlParser.URLTYPE_UNKNOWN, new UrlParser("www.kurandinliyoruz.biz/Ayfa/ilhanTok/Cuz/Cuz_00.mp3", 2).URLType());
	}
}
