package com.pelmeto.qr.classes;

/**
 * One row of the reciter / language list in the scan dialog. status is the "exists" text when a
 * stored copy is found, or empty.
 */
public class LanguageRow {
    public int              id;
    public String           text                = null;
    public String           status              = null;

    public LanguageRow(int id, String text, String status) {
        this.id = id;
        this.text = text;
        this.status = status;
    }
}
