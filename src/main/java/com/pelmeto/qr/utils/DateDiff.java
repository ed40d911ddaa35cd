/*
 * Compares two DateBuilders and measures the absolute time between them. The isSame methods
 * compare formatted strings, and the as methods scale one absolute millisecond difference down by
 * truncating division.
 */
package com.pelmeto.qr.utils;

public class DateDiff {
    private DateBuilder left;
    private DateBuilder right;

    public DateDiff(DateBuilder left, DateBuilder right) {
        this.left = left;
        this.right = right;
    }

    public boolean isBefore() {
        // Resolution is one second, so times that differ only in milliseconds are neither before
        // nor after each other.
        return left.toLong() < right.toLong();
    }

    public boolean isAfter() {
        return left.toLong() > right.toLong();
    }

    public boolean isSameSecond() {
        // format() overwrites each builder's own pattern, so later toString or parse calls on
        // those builders use this pattern.
        return left.format("yyyyMMddHHmmss").toString().equals(right.format("yyyyMMddHHmmss").toString());
    }

    public boolean isSameMinute() {
        return left.format("yyyyMMddHHmm").toString().equals(right.format("yyyyMMddHHmm").toString());
    }

    public boolean isSameDay() {
        return left.format("yyyyMMdd").toString().equals(right.format("yyyyMMdd").toString());
    }

    public boolean isSameMonth() {
        return left.format("yyyyMM").toString().equals(right.format("yyyyMM").toString());
    }

    public boolean isSameYear() {
        return left.format("yyyy").toString().equals(right.format("yyyy").toString());
    }

    public Long asMilisecond() {
        // Absolute, so swapping left and right gives the same value; 90,061,000 ms gives 90061 s,
        // 1501 min, 25 h and 1 day.
        long diff = Math.abs(left.getCalendar().getTimeInMillis() - right.getCalendar().getTimeInMillis());
        return diff;
    }

    public Long asSecond() {
        return asMilisecond() / 1000;
    }

    public Long asMinute() {
        return asSecond() / 60;
    }

    public Long asHour() {
        return asMinute() / 60;
    }

    public Long asDay() {
        return asHour() / 24;
    }

    public Long asMonth() {
        // A month is counted as 30 days, so a year here is 360 days.
        return asDay() / 30;
    }

    public Long asYear() {
        return asMonth() / 12;
    }
}
