/*
 * One row of a track list, built either as an empty placeholder carrying a message or from
 * database columns or strings. Each cursor constructor expects its own column order. cellType
 * classifies the row by which of the juz, page and surah ids is positive, in that priority. Two of
 * the cursor constructors use that classification to build the display text in track.
 */
package com.pelmeto.qr.classes;

import android.database.Cursor;

import com.pelmeto.qr.utils.DateUtil;

import java.util.Date;

public class TrackRow {
    /**
     * These are the values cellType returns; EMPTY and QR sit apart from the content kinds 1 to 3.
     */
    public static final int CELLTYPE_EMPTY      = 1000;
    public static final int CELLTYPE_QR         = 100;
    public static final int CELLTYPE_JUZ        = 1;
    public static final int CELLTYPE_SURAH      = 2;
    public static final int CELLTYPE_PAGE       = 3;
    public boolean          bEmpty              = false;
    public String           track_guid          = null;
    public String           track_url           = null;
    public String           hafez               = null;
    public String           track_play_history_guid = null;
    public int              juz_id;
    public int              surah_id;
    public int              page_id;
    public String           surah_ids           = null;
    public String           surah_names         = null;
    public String           page_ids            = null;
    public String           paused_to           = null;
    public int              language_id;
    public int              play_count;
    public int              fileType;
    public String           duration            = null;
    public String           fileSize            = null;
    public String           ayahs               = null;

    public String           track               = null;
    public String           emptyCellMessage    = null;

    /**
     * Both dates are parsed as UTC "yyyy-MM-dd HH:mm:ss" text and stay null in any constructor
     * that does not read them.
     */
    public Date             created_at, last_play;

    /**
     * All ids stay 0, so cellType reaches the bEmpty check and returns CELLTYPE_EMPTY.
     */
    public TrackRow(String title) {
        bEmpty = true;
        emptyCellMessage = title;
    }
    /**
     * Expects 12 columns: track guid, play-history guid, url, language, surah, juz, page, surah
     * names, ayahs, last play time, duration and file size.
     */
    public TrackRow(Cursor c, int nNothing) {
        track_guid      = c.getString(0);
        track_play_history_guid = c.getString(1);
        track_url       = c.getString(2);
        language_id     = c.getInt(3);
        surah_id        = c.getInt(4);
        juz_id          = c.getInt(5);
        page_id         = c.getInt(6);
        surah_names     = c.getString(7);
        ayahs           = c.getString(8);
        last_play       = DateUtil.parseDate(c.getString(9), "yyyy-MM-dd HH:mm:ss", "UTC");
        duration        = c.getString(10);
        fileSize        = c.getString(11);
        // track is built from the ids; for example, juz_id 3 gives "3. Cüz\n" followed by the
        // surah names. Rows classified as QR or empty leave track null.
        switch (cellType()) {
            case CELLTYPE_JUZ:
                track = String.format("%d. Cüz\n", juz_id);
                track += surah_names;
                break;
            case CELLTYPE_SURAH:
                track = surah_names;
                break;
            case CELLTYPE_PAGE:
                // The label shows page_id minus 2, as the main list does: page_id 5 displays "Sayfa 3".
                track = String.format("Sayfa %d\n", page_id - 2);
                track += surah_names;
                break;
        }
    }
    /**
     * Expects 10 columns in the same order as the previous constructor but without the
     * play-history guid and ayahs, and reads the creation time where that one reads the last play
     * time.
     */
    public TrackRow(Cursor c, int nNothing, int nKind) {
        track_guid      = c.getString(0);
        track_url       = c.getString(1);
        language_id     = c.getInt(2);
        surah_id        = c.getInt(3);
        juz_id          = c.getInt(4);
        page_id         = c.getInt(5);
        surah_names     = c.getString(6);
        created_at      = DateUtil.parseDate(c.getString(7), "yyyy-MM-dd HH:mm:ss", "UTC");
        duration        = c.getString(8);
        fileSize        = c.getString(9);
        switch (cellType()) {
            case CELLTYPE_JUZ:
                track = String.format("%d. Cüz\n", juz_id);
                track += surah_names;
                break;
            case CELLTYPE_SURAH:
                track = surah_names;
                break;
            case CELLTYPE_PAGE:
                // Uses the same minus-2 page offset as the other cursor constructor.
                track = String.format("Sayfa %d\n", page_id - 2);
                track += surah_names;
                break;
        }
    }
    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric id strings.
     * track and fileType are not set, so track stays null and fileType stays FILETYPE_UNKNOWN.
     */
    public TrackRow(String guid, String surah_id, String juz_id, String page_id, String hafez, String url, int language_id) {
        this.track_guid  = guid;
        this.surah_id    = Integer.parseInt(surah_id);
        this.juz_id      = Integer.parseInt(juz_id);
        this.page_id     = Integer.parseInt(page_id);
        this.hafez       = hafez;
        this.track_url     = url;
        this.language_id = language_id;
    }
    /**
     * Expects 16 columns, including page ids, hafez, play count and file type. track is not built
     * here and stays null.
     */
    public TrackRow(Cursor c) {
        juz_id = c.getInt(0);
        surah_id = c.getInt(1);
        page_id = c.getInt(2);
        surah_names = c.getString(3);
        page_ids = c.getString(4);
        track_guid = c.getString(5);
        track_url = c.getString(6);
        hafez = c.getString(7);
        created_at = DateUtil.parseDate(c.getString(8), "yyyy-MM-dd HH:mm:ss", "UTC");
        play_count = c.getInt(9);
        // The null check keeps last_play null for rows that have never been played instead of
        // passing null to the parser.
        if(c.getString(10) != null)
            last_play = DateUtil.parseDate(c.getString(10), "yyyy-MM-dd HH:mm:ss", "UTC");
        duration = c.getString(11);
        fileSize = c.getString(12);
        language_id = c.getInt(13);
        ayahs = c.getString(14);
        fileType = c.getInt(15);
    }

    /**
     * Checks juz first, so a row with juz_id 2 and page_id 30 is JUZ. A row with no positive id is
     * EMPTY only if built as a placeholder; otherwise it counts as a QR track.
     */
    public int  cellType  () {
        if(juz_id > 0)
            return CELLTYPE_JUZ;
        else if(page_id > 0)
            return CELLTYPE_PAGE;
        else if(surah_id > 0)
            return CELLTYPE_SURAH;
        else if(bEmpty) {
            return CELLTYPE_EMPTY;
        } else {
            // qr code track
            return CELLTYPE_QR;
        }
    }
}
