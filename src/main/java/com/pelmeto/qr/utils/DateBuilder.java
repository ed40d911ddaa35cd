/*
 * A mutable, chainable wrapper around one Calendar in the default time zone. get() creates an
 * instance at the current moment, and the setters, adders and start/end helpers change that same
 * Calendar in place and return this, so chained calls apply left to right. Months are 1-based at
 * this API even though Calendar counts from 0, and toLong and setTime(Long) exchange a time as the
 * digits yyyyMMddHHmmss packed into a long. The format field affects only toString and parse.
 */
package com.pelmeto.qr.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class DateBuilder {
    private Calendar calendar;

    /**
     * Pattern used by toString and parse; format() replaces it for the rest of this builder's
     * life.
     */
    private String format = "yyyyMMddHHmmss";

    public static DateBuilder get() {
        return get(true);
    }

    /**
     * Passing false keeps the current milliseconds, which then show up in toMillisLong and
     * DateDiff.asMilisecond.
     */
    public static DateBuilder get(boolean clearMiliSecond) {
        DateBuilder dateBuilder = new DateBuilder();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        if (clearMiliSecond)
            calendar.set(Calendar.MILLISECOND, 0);
        dateBuilder.calendar = calendar;
        return dateBuilder;
    }

    public DateBuilder build(int year, int month, int day) {
        return build(year, month, day, 0);
    }

    public DateBuilder build(int year, int month, int day, int hour) {
        setYear(year);
        setMonth(month);
        setDay(day);
        // Milliseconds are zeroed too, so build(y, m, d) lands at exactly 00:00:00.000 on that
        // day.
        calendar.set(Calendar.MILLISECOND, 0);
        setHour(hour);
        setMinute(0);
        setSecond(0);
        return this;
    }

    public DateBuilder setTime(Date time) {
        calendar.setTime(time);
        return this;
    }

    public DateBuilder setTime(Long time) {
        try {
            // Reads the decimal digits as yyyyMMddHHmmss, so a value from toLong gives back the
            // same second; a null or unparseable value ends in a RuntimeException wrapping the
            // cause.
            return setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(time.toString()));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public DateBuilder setSecond(int second) {
        calendar.set(Calendar.SECOND, second);
        return this;
    }

    public DateBuilder setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
        return this;
    }

    public DateBuilder setHour(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return this;
    }

    public DateBuilder setDay(int day) {
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return this;
    }

    public DateBuilder setMonth(int month) {
        // Converts the 1-based month to Calendar's 0-based field, so setMonth(1) is January.
        calendar.set(Calendar.MONTH, month - 1);
        return this;
    }

    public DateBuilder setYear(int year) {
        calendar.set(Calendar.YEAR, year);
        return this;
    }

    public DateDiff diff(DateBuilder dateBuilder) {
        return new DateDiff(this, dateBuilder);
    }

    public boolean isToday() {
        DateBuilder now = DateBuilder.get();

        // Compares against a fresh current time on each call, so the answer changes after
        // midnight.
        return getDay().longValue() == now.getDay().longValue()
                && getMonth().longValue() == now.getMonth().longValue()
                && getYear().longValue() == now.getYear().longValue();
    }

    public boolean isThisMonth() {
        DateBuilder now = DateBuilder.get();
        return getMonth().longValue() == now.getMonth().longValue()
                && getYear().longValue() == now.getYear().longValue();
    }

    public boolean isFirstDayOfMonth() {
        return getDay() == 1;
    }

    public boolean isLastDayOfMonth() {
        // Works on a copy rebuilt from toLong, so this builder isn't moved; if the next day is the
        // 1st, this is the last day of the month.
        return DateBuilder.get().setTime(toLong()).addDay(1).getDay() == 1;
    }

    public DateBuilder startOfMinute() {
        // Only seconds are cleared; milliseconds keep their value, which is 0 for builders from
        // get().
        setSecond(0);
        return this;
    }

    public DateBuilder endOfHour() {
        // Example: 14:25:10 becomes 14:00:00, then 15:00:00, then 14:59:59.
        startOfHour();
        addHour(1);
        addSecond(-1);
        return this;
    }

    public DateBuilder startOfHour() {
        startOfMinute();
        setMinute(0);
        return this;
    }

    public DateBuilder startOfDay() {
        startOfHour();
        setHour(0);
        return this;
    }

    public DateBuilder startOfWeek() {
        startOfDay();
        // Moves to the Monday of the Calendar's current week, which depends on the default
        // locale's first day of the week.
        calendar.set(Calendar.DAY_OF_WEEK, 2); // MONDAY = 2
        return this;
    }

    public DateBuilder startOfMonth() {
        startOfDay();
        setDay(1);
        return this;
    }

    public DateBuilder endOfMonth() {
        // Going to the next month's first day and back one day gives this month's last day at
        // 00:00:00, not at its end; from the 31st, addMonth clamps into the shorter next month, so
        // the result still lands in the right month.
        addMonth(1);
        startOfMonth();
        addDay(-1);
        return this;
    }

    public DateBuilder endOfYear() {
        // December followed by endOfMonth gives the year's last day at 00:00:00.
        setMonth(12);
        endOfMonth();
        return this;
    }

    public DateBuilder startOfYear() {
        startOfMonth();
        setMonth(1);
        return this;
    }

    public DateBuilder startOfWorld() {
        startOfYear();
        // Ends on the first day of 1900 at midnight in the default time zone.
        setYear(1900);
        return this;
    }

    public DateBuilder addSecond(int second) {
        calendar.add(Calendar.SECOND, second);
        return this;
    }

    public DateBuilder addMinute(int minute) {
        calendar.add(Calendar.MINUTE, minute);
        return this;
    }

    public DateBuilder addHour(int hour) {
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        return this;
    }

    public DateBuilder addDay(int days) {
        calendar.add(Calendar.DATE, days);
        return this;
    }

    public DateBuilder addMonth(int month) {
        calendar.add(Calendar.MONTH, month);
        return this;
    }

    public DateBuilder addYear(int year) {
        calendar.add(Calendar.YEAR, year);
        return this;
    }

    /**
     * today, tomorrow and yesterday shift this builder relative to its own date, not the current
     * clock.
     */
    public DateBuilder today() {
        startOfDay();
        return this;
    }


    public DateBuilder tomorrow() {
        startOfDay();
        addDay(1);
        return this;
    }

    public DateBuilder yesterday() {
        startOfDay();
        addDay(-1);
        return this;
    }

    public DateBuilder format(String format) {
        this.format = format;
        return this;
    }


    public Long getYear() {
        return (long) calendar.get(Calendar.YEAR);
    }

    public Long getMonth() {
        return calendar.get(Calendar.MONTH) + 1L;
    }

    /**
     * Uses Calendar's numbering: 1 is Sunday and 7 is Saturday.
     */
    public Long getDayOfWeek() {
        return (long) calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Reads the same Calendar field as getDay.
     */
    public Long getDayOfMonth() {
        return (long) calendar.get(Calendar.DATE);
    }

    public Long getDayOfYear() {
        return (long) calendar.get(Calendar.DAY_OF_YEAR);
    }

    public Long getDay() {
        return (long) calendar.get(Calendar.DAY_OF_MONTH);
    }

    public Long getHour() {
        return (long) calendar.get(Calendar.HOUR_OF_DAY);
    }

    public Long getMinute() {
        return (long) calendar.get(Calendar.MINUTE);
    }

    public Long getHourMinute() {
        // Dividing by 100 drops the seconds and the remainder keeps HHmm, so 14:30:05 gives 1430.
        Long hourMinute = toLong() / 100;
        return (hourMinute % 10000);
    }

    public Long getSecond() {
        return (long) calendar.get(Calendar.SECOND);
    }

    public Integer getDaysInMonth() {
        // Actual length of the current month, such as 29 for a leap-year February.
        return calendar.getActualMaximum(Calendar.DATE);
    }

    public Date toDate() {
        return calendar.getTime();
    }

    /**
     * DatatypeFactory.newInstance can fail when no implementation is available, which is why this
     * method throws Exception.
     */
    public XMLGregorianCalendar toXMLGregorialCalendar() throws Exception {
        GregorianCalendar g = new GregorianCalendar();
        g.setTime(toDate());
        DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();

        return datatypeFactory.newXMLGregorianCalendar(g);
    }


    public Long toLong() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return Long.valueOf(df.format(toDate()));
    }

    public Long toMillisLong() {
        // Seventeen digits including milliseconds, still within the range of long.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return Long.valueOf(df.format(toDate()));
    }

    @Override
    public String toString() {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(toDate());
    }

    public DateBuilder parse(String src) {
        // Uses the current format pattern; a parse failure is rethrown as a RuntimeException.
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            setTime(df.parse(src));
            return this;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the live Calendar, so changes made through it change this builder.
     */
    public Calendar getCalendar() {
        return calendar;
    }
}
