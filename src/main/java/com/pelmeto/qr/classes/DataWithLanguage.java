/*
 * Pairs a byte payload and an identifier string with a language code from Language, and maps that
 * code to the string resource for its display name.
 */
package com.pelmeto.qr.classes;

import com.pelmeto.qr.R;

public class DataWithLanguage {
    public byte[]           data   = null;
    public String           guid   = null;
    public int              lang;

    /**
     * Returns 0 for LANGUAGE_UNKNOWN, for codes 12 and 13 and for any other unmatched value, since
     * no branch handles them. LANGUAGE_ARABIC maps to language_arabic here, while
     * Language.getTextid maps it to language_arabic_ilhantok.
     */
    public int getLangTitle( ) {
        int nRet = 0;
        if(lang == Language.LANGUAGE_ARABIC)
            nRet = R.string.language_arabic;
        else if(lang == Language.LANGUAGE_TURKISH)
            nRet = R.string.language_turkish;
        else if(lang == Language.LANGUAGE_ENGLISH)
            nRet = R.string.language_english;
        else if(lang == Language.LANGUAGE_UZBEK)
            nRet = R.string.language_uzbek;
        else if(lang == Language.LANGUAGE_GERMAN)
            nRet = R.string.language_german;
        else if(lang == Language.LANGUAGE_ALBANIAN)
            nRet = R.string.language_albanian;
        else if(lang == Language.LANGUAGE_RUSSIAN)
            nRet = R.string.language_russian;
        else if(lang == Language.LANGUAGE_FRENCH)
            nRet = R.string.language_french;
        else if(lang == Language.LANGUAGE_BOSNIAN)
            nRet = R.string.language_bosnian;
        else if(lang == Language.LANGUAGE_KURDISH)
            nRet = R.string.language_kurdish;
        else if(lang == Language.LANGUAGE_SPANISH)
            nRet = R.string.language_spanish;
        return nRet;
    }
}
