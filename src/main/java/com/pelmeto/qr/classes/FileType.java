/*
 * Integer codes for the kind of content an item holds, with 0 meaning unknown.
 */
package com.pelmeto.qr.classes;

public class FileType {
    /**
     * 0 is also the default of an unset int field, so TrackRow.fileType reads as unknown in every
     * constructor that does not load it.
     */
    public static final int FILETYPE_UNKNOWN    = 0;
    public static final int FILETYPE_URL        = 1;
    public static final int FILETYPE_CARD       = 2;
    public static final int FILETYPE_GEO        = 3;
    public static final int FILETYPE_MAIL       = 4;
    public static final int FILETYPE_SMS        = 5;
    public static final int FILETYPE_TEL        = 6;
    public static final int FILETYPE_CAL        = 7;
    public static final int FILETYPE_WIFI       = 8;
    public static final int FILETYPE_MP3        = 9;
}
