package com.pelmeto.qr.utils;

/**
 * Shared string constants. Where a value is used as a stored name or key, changing it leaves data
 * saved under the old value unread.
 */
public class Constants {

    //table vars
    public static final String DB = "ayfaqr.db";

    //settings vars
    public static final String SAVE_OPTION = "saveOption";

    //devices
    public static final String SAMSUNG = "samsung";

    //intro
    public static final String IS_INTRO_SHOWN = "is_intro_shown";
    public static final String IS_QR_EVALUATED = "is_qr_evaluated";

    //open with qr reader
    public static final String QR_READER_PREF = "qrReaderNo";

}
