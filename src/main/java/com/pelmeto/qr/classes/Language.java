/*
 * Integer language codes, plus a lookup from a code to the string resource id of its display name.
 */
package com.pelmeto.qr.classes;

import com.pelmeto.qr.R;

public class Language {
    /**
     * 0 matches the default of an unassigned int, such as TrackRow.language_id before it is read.
     */
    public static final int LANGUAGE_UNKNOWN            = 0;
    public static final int LANGUAGE_ARABIC             = 1;
    public static final int LANGUAGE_TURKISH            = 2;
    public static final int LANGUAGE_ENGLISH            = 3;
    public static final int LANGUAGE_UZBEK              = 4;
    public static final int LANGUAGE_GERMAN             = 5;
    public static final int LANGUAGE_ALBANIAN           = 6;
    public static final int LANGUAGE_RUSSIAN            = 7;
    public static final int LANGUAGE_FRENCH             = 8;
    public static final int LANGUAGE_BOSNIAN            = 9;
    public static final int LANGUAGE_KURDISH            = 10;
    public static final int LANGUAGE_SPANISH            = 11;
    /**
     * Codes 12 and 13 are Arabic variants handled only by getTextid; DataWithLanguage.getLangTitle
     * returns 0 for them.
     */
    public static final int LANGUAGE_ARABIC_ABDESSAMET  = 12;
    public static final int LANGUAGE_ARABIC_HUSARI      = 13;

    /**
     * LANGUAGE_UNKNOWN and any out-of-range code fall through the switch and return 0, which
     * Android never uses as a resource id.
     */
    static public int getTextid(int nLang) {
        int nRet = 0;
        switch (nLang) {
            // LANGUAGE_ARABIC resolves to the language_arabic_ilhantok string here, not to
            // language_arabic.
            case LANGUAGE_ARABIC:           nRet = R.string.language_arabic_ilhantok; break;
            case LANGUAGE_TURKISH:          nRet = R.string.language_turkish; break;
            case LANGUAGE_ENGLISH:          nRet = R.string.language_english; break;
            case LANGUAGE_UZBEK:            nRet = R.string.language_uzbek; break;
            case LANGUAGE_GERMAN:           nRet = R.string.language_german; break;
            case LANGUAGE_ALBANIAN:         nRet = R.string.language_albanian; break;
            case LANGUAGE_RUSSIAN:          nRet = R.string.language_russian; break;
            case LANGUAGE_FRENCH:           nRet = R.string.language_french; break;
            case LANGUAGE_BOSNIAN:          nRet = R.string.language_bosnian; break;
            case LANGUAGE_KURDISH:          nRet = R.string.language_kurdish; break;
            case LANGUAGE_SPANISH:          nRet = R.string.language_spanish; break;
            case LANGUAGE_ARABIC_ABDESSAMET:nRet = R.string.language_arabic_abdessamet; break;
            case LANGUAGE_ARABIC_HUSARI:    nRet = R.string.language_arabic_husari; break;
        }
        return nRet;
    }
}
