/*
 * Classifies scanned QR text and, for kurandinliyoruz links, works out which surah, juz or page
 * audio file the link points to and builds the matching file URL for each language and reciter.
 * The constructor sends any input containing that host name to parseAYFA, which fills the id
 * strings and URL fields; any other text only gets a fileType from its prefix. URLType and
 * getSelectedLanguageURL read that state afterwards, so they give real results only after
 * parseAYFA has run; otherwise the ids stay "0" and the URL fields stay null.
 */
package com.pelmeto.qr.classes;

public class UrlParser{
	/**
	 * Holds the raw input for ordinary QR text; for kurandinliyoruz links it holds the path
	 * without its scheme, rewritten and ending in .mp3.
	 */
	public String qrReadOriginalURL;
	public int  selectedLanguage;

	public  int fileType;
	/**
	 * Each id starts as "0" so that URLType treats it as absent; parseAYFA replaces only the ids
	 * whose keyword appears in the file name.
	 */
	public  String juz_id,surah_id,page_id;
	public  String arabichHttpURL,englishHttpURL,turkishHttpURL,
	spanishHttpURL,uzbekHttpURL,germanHttpURL,albanianHttpURL,russianHttpURL,
	frenchHttpURL,bosnianHttpURL,kurdishHttpURL,
	arabichAbdessametHttpURL,arabichHusariHttpURL;
	
	/**
	 * Third path segment of a parsed Ayfa link, such as ilhanTok in
	 * .../Ayfa/ilhanTok/Sure/Sure_012.mp3.
	 */
	public String hafez;
	public boolean isArabic;
	
	

	public final static int URLTYPE_UNKNOWN=-1,URLTYPE_JUZ=1,URLTYPE_SURAH=2,URLTYPE_PAGE=3;

	/**
	 * mealSelecedIndex is stored only on the kurandinliyoruz path. The host match ignores case
	 * because it tests the lowercased text, as every prefix test below does.
	 */
	public UrlParser(String inputURL,int mealSelecedIndex){
		surah_id="0";
		page_id="0";
		juz_id="0";
		fileType=FileType.FILETYPE_UNKNOWN;

		String lowerCaseInputURL=inputURL.toLowerCase();

		if (lowerCaseInputURL.contains("kurandinliyoruz"))
			parseAYFA(inputURL,mealSelecedIndex);
		else{
			fileType=FileType.FILETYPE_UNKNOWN;
			qrReadOriginalURL=inputURL;
			if (lowerCaseInputURL.startsWith("http") ||
					lowerCaseInputURL.startsWith("urlto:")){
				// Plain http links and urlto: text count as URL, unless the text ends in .mp3.
				fileType=FileType.FILETYPE_URL;
				if (lowerCaseInputURL.endsWith(".mp3"))
					fileType=FileType.FILETYPE_MP3;
			}
			// These prefixes cannot overlap, so at most one of them applies. Otherwise fileType
			// keeps FILETYPE_UNKNOWN, or the URL or MP3 type from the http check.
			if (lowerCaseInputURL.startsWith("mailto:")) fileType=FileType.FILETYPE_MAIL;
			if (lowerCaseInputURL.startsWith("sms:")) fileType=FileType.FILETYPE_SMS;
			if (lowerCaseInputURL.startsWith("wifi:")) fileType=FileType.FILETYPE_WIFI;
			// market: links are treated like web URLs.
			if (lowerCaseInputURL.startsWith("market:")) fileType=FileType.FILETYPE_URL;
			if (lowerCaseInputURL.startsWith("tel:")) fileType=FileType.FILETYPE_TEL;
			if (lowerCaseInputURL.startsWith("geo:")) fileType=FileType.FILETYPE_GEO;
			if (lowerCaseInputURL.startsWith("begin:vevent") || lowerCaseInputURL.startsWith("begin:vcalendar")) fileType=FileType.FILETYPE_CAL;
			if (lowerCaseInputURL.startsWith("mecard:") || lowerCaseInputURL.startsWith("bizcard:") || lowerCaseInputURL.startsWith("begin:vcard")) fileType=FileType.FILETYPE_CARD;

		}
	}

	/**
	 * Returns defaultValue for any text Integer.parseInt rejects: null, empty, non-digit text, or
	 * a value beyond int range such as "3000000000".
	 */
	public Integer parseIntOrDefault(String value,int defaultValue){
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		return defaultValue;
	}


	/**
	 * Drops non-digit characters from each id, then checks surah, juz and page in that order, so
	 * the first id above zero decides. For example, surah_id "012" gives 12 and URLTYPE_SURAH even
	 * if juz_id is also set.
	 */
	public int URLType(){
		int result=URLTYPE_UNKNOWN;
		if (parseIntOrDefault(surah_id.replaceAll("[^0-9]+", ""),0)>0)
			result=URLTYPE_SURAH;
		else{
			if (parseIntOrDefault(juz_id.replaceAll("[^0-9]+", ""),0)>0)
				result=URLTYPE_JUZ;
			else
				if (parseIntOrDefault(page_id.replaceAll("[^0-9]+", ""),0)>0)
					result=URLTYPE_PAGE;
		}
		return result;
	}
	

	public void parseAYFA(String inputURL,int mealSelecedIndex){
		this.selectedLanguage=mealSelecedIndex;
		fileType=FileType.FILETYPE_URL;
		String input;
		if (!inputURL.contains("http://"))
			input="http://"+inputURL;
		else
			input=inputURL;
		input=input.replace("http://", "");
		input=input.replace("https://", "");
		input=input.replace("HTTP://", "");
		input=input.replace("HTTPS://", "");
		// map the old php page links onto the direct audio file paths
		input=input.replace("turkce.kurandinliyoruz.biz/sayfa.php?sayfa=Sayfa", "www.kurandinliyoruz.biz/Ayfa/ilhanTok/Sayfa/Sayfa");
		input=input.replace("turkce.kurandinliyoruz.biz/sure.php?sayfa=Sure", "www.kurandinliyoruz.biz/Ayfa/ilhanTok/Sure/Sure");
		input=input.replace("turkce.kurandinliyoruz.biz/cuz.php?sayfa=Cuz", "www.kurandinliyoruz.biz/Ayfa/ilhanTok/Cuz/Cuz");

		if (!input.contains(".mp3"))
			input+=".mp3";

		qrReadOriginalURL=input;
		// The test is case-sensitive, so isArabic is true only when ilhanTok appears with exactly
		// this casing, as it does in every rewritten php link.
		isArabic=qrReadOriginalURL.contains("ilhanTok");

		String[] pathParts=input.split("/");
		if (pathParts.length==5){
			if (pathParts[1].toLowerCase().compareToIgnoreCase("ayfa")==0){
				hafez=pathParts[2];
				String lowStr=pathParts[4].toLowerCase();
				// Removing the keyword and comparing the result shows whether the lowercased file
				// name contains it. Sure_012.mp3 becomes _012.mp3, then 012.mp3, then 012 after
				// the split on dots.
				if (lowStr.compareToIgnoreCase(lowStr.replace("sure", ""))!=0){
					surah_id=pathParts[4];
					surah_id=surah_id.toLowerCase();
					surah_id=surah_id.replace("sure", "");
					surah_id=surah_id.replace("_", "");
					surah_id=surah_id.replace("_", "");
					String[] surahParts=surah_id.split("\\.");
					if (surahParts.length>0)
						surah_id=surahParts[0];
				}

				if (lowStr.compareToIgnoreCase(lowStr.replace("cuz", ""))!=0){
					juz_id=pathParts[4];
					juz_id=juz_id.toLowerCase();
					juz_id=juz_id.replace("cuz", "");
					juz_id=juz_id.replace("_", "");
					juz_id=juz_id.replace("_", "");
					String[] juzParts=juz_id.split("\\.");
					if (juzParts.length>0)
						juz_id=juzParts[0];
				}
				if (lowStr.compareToIgnoreCase(lowStr.replace("sayfa", ""))!=0){
					page_id=pathParts[4];
					page_id=page_id.toLowerCase();
					page_id=page_id.replace("sayfa", "");
					page_id=page_id.replace("_", "");
					page_id=page_id.replace("_", "");
					// This pattern splits at a dot plus the character after it, so 005.mp3 splits
					// at ".m" and page_id becomes 005.
					String[] pageParts=page_id.split("\\..");
					if (pageParts.length>0)
						page_id=pageParts[0];
				}
				// URLType strips non-digits, but the checks below parse the raw ids, so an id like
				// 12x passes this test yet builds no URLs. When more than one id is set, later
				// blocks overwrite the fields, so here page wins over juz and juz wins over surah.
				if (URLType()!=URLTYPE_UNKNOWN){
					if (parseIntOrDefault(surah_id,0)>0){
						// Surah numbers are padded to three digits, so 12 gives Sure_012.mp3. The
						// Arabic URL uses the ilhanTok2 folder whatever hafez the link named.
						arabichHttpURL=String.format("http://www.kurandinliyoruz.biz/Ayfa/ilhanTok2/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						turkishHttpURL=String.format("http://turkce.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						englishHttpURL=String.format("http://ingilizce.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						uzbekHttpURL=String.format("http://ozbekce.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						germanHttpURL=String.format("http://almanca.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						albanianHttpURL=String.format("http://arnavutca.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						russianHttpURL=String.format("http://rusca.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						frenchHttpURL=String.format("http://fransizca.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						bosnianHttpURL=String.format("http://bosnakca.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						spanishHttpURL=String.format("http://ispanyolca.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));						
						kurdishHttpURL=String.format("http://kurtce.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));						
						arabichAbdessametHttpURL=String.format("http://abdulsamet.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
						arabichHusariHttpURL=String.format("http://husari.kurandinliyoruz.biz/Sure/Sure_%03d.mp3",parseIntOrDefault(surah_id,0));
					}
					if (parseIntOrDefault(juz_id,0)>0){
						// Juz numbers are padded to two digits, so 5 gives Cuz_05.mp3.
						arabichHttpURL=String.format("http://www.kurandinliyoruz.biz/Ayfa/ilhanTok2/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						turkishHttpURL=String.format("http://turkce.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						englishHttpURL=String.format("http://ingilizce.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						uzbekHttpURL=String.format("http://ozbekce.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						germanHttpURL=String.format("http://almanca.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						albanianHttpURL=String.format("http://arnavutca.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						russianHttpURL=String.format("http://rusca.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						frenchHttpURL=String.format("http://fransizca.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						bosnianHttpURL=String.format("http://bosnakca.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						spanishHttpURL=String.format("http://ispanyolca.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));						
						kurdishHttpURL=String.format("http://kurtce.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));						
						arabichAbdessametHttpURL=String.format("http://abdulsamet.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
						arabichHusariHttpURL=String.format("http://husari.kurandinliyoruz.biz/Cuz/Cuz_%02d.mp3",parseIntOrDefault(juz_id,0));
					}
					if (parseIntOrDefault(page_id,0)>0){
						arabichHttpURL=String.format("http://www.kurandinliyoruz.biz/Ayfa/ilhanTok2/Sayfa/Sayfa_%03d.mp3",parseIntOrDefault(page_id,0));
						// Most translations name page files NNN_xx.mp3 with a language code, so
						// page 5 gives 005_en.mp3. Arabic, Turkish and both reciters keep the
						// Sayfa_NNN.mp3 form.
						englishHttpURL=String.format("http://ingilizce.kurandinliyoruz.biz/Sayfa/%03d_en.mp3",parseIntOrDefault(page_id,0));
						turkishHttpURL=String.format("http://turkce.kurandinliyoruz.biz/Sayfa/Sayfa_%03d.mp3",parseIntOrDefault(page_id,0));
						uzbekHttpURL=String.format("http://ozbekce.kurandinliyoruz.biz/Sayfa/%03d_uz.mp3",parseIntOrDefault(page_id,0));
						germanHttpURL=String.format("http://almanca.kurandinliyoruz.biz/Sayfa/%03d_de.mp3",parseIntOrDefault(page_id,0));
						albanianHttpURL=String.format("http://arnavutca.kurandinliyoruz.biz/Sayfa/%03d_sq.mp3",parseIntOrDefault(page_id,0));
						russianHttpURL=String.format("http://rusca.kurandinliyoruz.biz/Sayfa/%03d_ru.mp3",parseIntOrDefault(page_id,0));
						frenchHttpURL=String.format("http://fransizca.kurandinliyoruz.biz/Sayfa/%03d_fr.mp3",parseIntOrDefault(page_id,0));
						bosnianHttpURL=String.format("http://bosnakca.kurandinliyoruz.biz/Sayfa/%03d_bs.mp3",parseIntOrDefault(page_id,0));
						spanishHttpURL=String.format("http://ispanyolca.kurandinliyoruz.biz/Sayfa/%03d_es.mp3",parseIntOrDefault(page_id,0));						
						kurdishHttpURL=String.format("http://kurtce.kurandinliyoruz.biz/Sayfa/%03d_ku.mp3",parseIntOrDefault(page_id,0));						
						arabichAbdessametHttpURL=String.format("http://abdulsamet.kurandinliyoruz.biz/Sayfa/Sayfa_%03d.mp3",parseIntOrDefault(page_id,0));
						arabichHusariHttpURL=String.format("http://husari.kurandinliyoruz.biz/Sayfa/Sayfa_%03d.mp3",parseIntOrDefault(page_id,0));
					}

				}
			}
		}
	}

	/**
	 * Returns null for a language with no case here. It also returns null when parseAYFA never
	 * built the URLs, as with non-kurandinliyoruz input, where selectedLanguage stays 0 and every
	 * URL field stays null.
	 */
	public String getSelectedLanguageURL(){
		switch(selectedLanguage){
		case Language.LANGUAGE_ARABIC:{
			return arabichHttpURL;
		}
		case Language.LANGUAGE_TURKISH:{
			return turkishHttpURL;
		}
		case Language.LANGUAGE_ENGLISH:{
			return  englishHttpURL;
		}
		case Language.LANGUAGE_UZBEK:{
			return uzbekHttpURL;
		}
		case Language.LANGUAGE_GERMAN:{
			return  germanHttpURL;
		}
		case Language.LANGUAGE_ALBANIAN:{
			return albanianHttpURL;
		}
		case Language.LANGUAGE_RUSSIAN:{
			return  russianHttpURL;
		}
		case Language.LANGUAGE_FRENCH:{
			return  frenchHttpURL;
		}
		case Language.LANGUAGE_BOSNIAN:{
			return bosnianHttpURL;
		}
		case Language.LANGUAGE_KURDISH:{
			return kurdishHttpURL;
		}
		case Language.LANGUAGE_SPANISH:{
			return spanishHttpURL;
		}
		case Language.LANGUAGE_ARABIC_ABDESSAMET:{
			return arabichAbdessametHttpURL;
		}
		case Language.LANGUAGE_ARABIC_HUSARI:{
			return arabichHusariHttpURL;
		}
		}
		return null;
	}

}
