package com.pelmeto.qr.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {

    /**
     * create a appropriate datetime string for current locale
     *
     * @param date    GMT date time
     * @param context android context for locale
     * @return appropriate datetime string
     */
    public static String getDateStringFromUTCTime(Date date, Context context) {
        // Assumes the platform returns SimpleDateFormat instances. Anything else throws
        // ClassCastException.
        String dateFormat = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toPattern();
        String timeFormat = ((SimpleDateFormat) DateFormat.getTimeFormat(context)).toPattern();

        // The date and the time are printed on separate lines.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat + "\n" + timeFormat);
        // Date is an absolute instant, so setting the device's zone is all the conversion from UTC
        // needed.
        simpleDateFormat.setTimeZone(TimeZone.getDefault());

        return simpleDateFormat.format(date);
    }

}
