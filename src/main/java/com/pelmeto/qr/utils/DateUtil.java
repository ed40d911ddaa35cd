/*
 * Converts between date text, Date objects and a numeric form in which a date-time is the long
 * whose digits read yyyyMMddHHmmss. Each parse or format call builds its own SimpleDateFormat,
 * lenient and in the default time zone unless a zone id is passed. Meter text flows from
 * parseMeterDateTimeUndefinedFormat into concatMeterDateTime, which cuts it into a date part and a
 * time part. parseDateFromUniversalData guesses the date's field order and returns a long ending
 * in 000000, and parseTimeFromUniversalData returns an HHmmss number that is added to it. The
 * validators reuse the same separator stripping and guessing, and parse failures are caught and
 * returned as 0, null or false.
 */
package com.pelmeto.qr.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Logger;

public class DateUtil {
  
  public final static String UserFriendlyFull = "dd/MM/yyyy HH:mm";
  public final static String UserFriendlyDate = "dd/MM/yyyy";
  public final static String UserFriendlyTime = "HH:mm:ss";
  private final static String yyyyMM = "yyyyMM";
  private final static String yyyyMMdd = "yyyyMMdd";
  private final static String yyyyMMddHH = "yyyyMMddHH";
  private final static String yyyyMMddHHmm = "yyyyMMddHHmm";
  private final static String yyyyMMddHHmmss = "yyyyMMddHHmmss";
  public final static String yyyyMMddHHmmssSSS = "yyyyMMddHHmmssSSS";
  private final static String HHmmss = "HHmmss";
  private final static String HHmm = "HHmm";
  private final static String HH = "HH";
  public final static String mm = "mm";
  private final static String ss = "ss";
  private final static String SSS = "SSS";
  private final static String dd = "dd";
  private final static String MM = "MM";
  private final static String yyyy = "yyyy";
  public final static String ddMMyyyy = "ddMMyyyy";
  /**
   * 30*24*3600 is computed as an int, giving 2,592,000. The L on 1000 makes the last multiply a
   * long, giving 2,592,000,000, which is past the int range. A month is taken as a flat 30 days.
   */
  public final static long OneMonthInMilis = 30 * 24 * 3600 * 1000L;
  public final static long ThreeMonhtInMilis = 3 * OneMonthInMilis;
  private final static String Comma = ",";
  private final static String Space = " ";

  
  /**
   * Gets date and converts to string formatted by given format
   * 
   * @param format
   * @param dt
   * @return String
   */
  public final static String format(final String format, final Date dt) {
    SimpleDateFormat formatS = new SimpleDateFormat(format);
    formatS.setTimeZone(TimeZone.getDefault());
    return formatS.format(dt);
  }

  /**
   * Reads dt as a 14-digit yyyyMMddHHmmss number, the form parseDateAsLong produces, and renders
   * it again with the given pattern.
   */
  public final static String format(final String format, final Long dt){
    SimpleDateFormat formatS = new SimpleDateFormat(format);
    return formatS.format(parseDate(dt.toString(), yyyyMMddHHmmss));
  }

  /**
   * Comma takes precedence over space, so "a b,c" splits into "a b" and "c". Null means the input
   * was blank or had neither separator.
   */
  public static final String[] splitDateTime(final String dateTime){
    if(!StringUtil.hasLength(dateTime)){

      return null;

    }else if(dateTime.contains(Comma)){

      return dateTime.split(Comma);

    }else if(dateTime.contains(Space)){
      return dateTime.split(Space);
    }

    return null;
  }

  /**
   * Checks date is empty (all zero or all 9)
   * 
   * @param date
   * @return boolean
   */
  public final static boolean isEmptyDate(String date) {
    // Blank input returns false here, not true, so it is never taken for an empty date.
    if(!StringUtil.hasLength(date)){
      return false;
    }
    date = clearTokens(date);
    if(date == null){
      return false;
    }
    if (!NumberUtil.isNumericSafe(date)) {
      return false;
    }
    // Padding 0 or 9 to the cleaned length gives a run of zeros or nines of that length, so only
    // values made wholly of one of those digits match. For example "00/00/0000" cleans to eight
    // zeros and counts as empty.
    return StringUtil.lpad(Integer.valueOf(0), date.length(), '0').equals(date) || StringUtil.lpad(Integer.valueOf(9), date.length(), '9').equals(date);
  }

  /**
   * Checks the date is valid and formatted by given format
   * 
   * @param date
   * @param format
   * @return boolean
   */
  public final static boolean isValidFormat(final String date, final String format) {
    // Parsing is lenient and may stop before the end of the text, so out-of-range fields roll over
    // and trailing text is ignored. This checks only that the start of the text can be read with
    // the pattern.
    SimpleDateFormat formatS = new SimpleDateFormat(format);
    try {
      formatS.parse(date);
    } catch (ParseException e) {
      return false;
    }

    return true;
  }

  public final static int parseTimeAsInt(String time, String format) {
    if (!isValidFormat(time, format)) {
      return 0;
    }
    SimpleDateFormat formatS = new SimpleDateFormat(format);
    try {
      // Rendering again as HHmmss gives hours, minutes and seconds whatever the input pattern. For
      // example "09:30" with "HH:mm" becomes "093000" and then 93000.
      return Integer.valueOf(format(HHmmss, formatS.parse(time)));
    } catch (Exception ex) {

    }
    return 0;
  }

  public final static Long parseTimeAsLong(String time, String format) {
    if (!isValidFormat(time, format)) {
      return null;
    }
    SimpleDateFormat formatS = new SimpleDateFormat(format);
    try {
      // Same conversion as parseTimeAsInt, but a failure yields null instead of 0.
      return Long.valueOf(format(HHmmss, formatS.parse(time)));
    } catch (Exception ex) {

    }
    return null;
  }

  public final static String parseDateTimeAsUserFriendly(final Long datetime, final String format) {
    // Left-padding to 14 digits restores leading zeros that a Long drops. The pad also cuts longer
    // values down to their first 14 characters.
    return format(format, parseDate(StringUtil.lpad(datetime, 14, '0'), yyyyMMddHHmmss));
  }

  public final static String parseTimeAsUserFriendly(final Long time, final String format) {
    // 93000 pads to "093000", so with "HH:mm:ss" the result is "09:30:00".
    return format(format, parseDate(StringUtil.lpad(time, 6, '0'), HHmmss));
  }

  /**
   * Parses string as date by given format
   * 
   * @param date
   * @param format
   * @return Date
   */
  public final static Date parseDate(final String date, final String format) {
    if (!isValidFormat(date, format)) {
      return null;
    }
    SimpleDateFormat formatS = new SimpleDateFormat(format);
    try {
      return formatS.parse(date);
    } catch (Exception ex) {
    }
    return null;
  }

  public final static Date parseDate(final String date, final String format, final String timezoneId) {
    if (!isValidFormat(date, format)) {
      return null;
    }
    SimpleDateFormat formatS = new SimpleDateFormat(format);
    // TimeZone.getTimeZone falls back to GMT for an unknown id instead of failing.
    formatS.setTimeZone(TimeZone.getTimeZone(timezoneId));
    try {
      return formatS.parse(date);
    } catch (Exception ex) {
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  public final static Long parseDateAsLong(final Date date) {
    // The digits are rendered in the default time zone, so the same instant gives different
    // numbers on hosts set to different zones.
    return Long.valueOf(format(yyyyMMddHHmmss, date));
  }

  public final static Long parseDateAsLong(final String date, final String format) {
    if (!isValidFormat(date, format)) {
      return null;
    }
    SimpleDateFormat formatS = new SimpleDateFormat(format);
    try {
      // Any pattern that parses is turned into the yyyyMMddHHmmss number. For a date-only pattern
      // the time digits come out as 000000.
      return Long.valueOf(format(yyyyMMddHHmmss, formatS.parse(date)));
    } catch (Exception ex) {
    }
    return null;
  }

  public static final Integer extractYearFromDate(final String date) {
    if(date == null || date.isEmpty()){
      return null;
    }
    String formattedDate = date;
    // Dots, dashes and slashes are removed so that separated and compact forms meet the same
    // length checks. Any other non-digit makes the result null.
    formattedDate = formattedDate.replace(".", "");
    formattedDate = formattedDate.replace("-", "");
    formattedDate = formattedDate.replace("/", "");
    char[] oneChar = formattedDate.toCharArray();
    for (char a : oneChar) {
      if (!Character.isDigit(a)) {
        return null;
      }
    }
    if (formattedDate.length() == 8) {
      // the year comes first when digits 2-3 cannot be a month (above 12) or digits 4-5 can be one
      // (up to 12): in ddMMyyyy they are the year's first digits, such as 19 or 20
      Integer secondFields = Integer.valueOf(formattedDate.substring(2, 4));
      if(secondFields > 12 || Integer.valueOf(formattedDate.substring(4, 6)) <= 12){
        return Integer.valueOf(formattedDate.substring(0, 4));
      }
      // Otherwise digits 2-3 could be a month and digits 4-5 could not, which fits ddMMyyyy, so
      // the last four digits are the year.
      return Integer.valueOf(formattedDate.substring(4));

    } else if (formattedDate.length() == 6) {
      // Prefixing 20 and keeping the first four characters gives 20 followed by the first two
      // digits, which is the year if the value is YYMMDD.
      Integer prefixed = Integer.valueOf("20" + formattedDate);
      prefixed = Integer.valueOf(StringUtil.substring("" + prefixed, 0, 4));

      // Date.getYear counts from 1900.
      Integer yearNow = new Date().getYear() + 1900;

      // A YYMMDD year no later than the current year is accepted. Otherwise the value is read as
      // DDMMYY and its last two digits give the year; for example, leading digits 99 give 2099, so
      // the trailing pair is used.
      if(prefixed <= yearNow){
        return Integer.valueOf("20" + formattedDate.substring(0, 2));
      }else{
        formattedDate.substring(0, 4);
        return Integer.valueOf("20" + formattedDate.substring(4));
      }
    }
    // Any length other than 8 or 6 gives null.
    return null;
  }

  /**
   * Checks the data is valid date
   * 
   * @param date
   * @return boolean
   */
  public final static boolean isValidDate(String date, final boolean allowEmpty) {
    // Blank input returns false even when allowEmpty is true. Only values that are all zeros or
    // all nines reach the allowEmpty branch.
    if(!StringUtil.hasLength(date)){
      return false;
    }
    if (isEmptyDate(date)) {
      if(!allowEmpty){
        return false;
      }else{
        return true;
      }
    }
    date = clearTokens(date);
    if(date == null){
      return false;
    }
    if (!NumberUtil.isNumericSafe(date)) {
      return false;
    }
    // A date is valid when parseDateFromUniversalData can guess its layout and parse it, which it
    // signals with a nonzero result.
    return parseDateFromUniversalData(date) != 0;
  }

  /**
   * Checks time is empty (all zero or all 9)
   * 
   * @param time
   * @return boolean
   */
  public final static boolean isEmptyTime(String time) {
    if(!StringUtil.hasLength(time)){
      return false;
    }
    time = clearTokens(time);
    if(time == null){
      return false;
    }
    if (!NumberUtil.isNumericSafe(time)) {
      return false;
    }
    return StringUtil.lpad(Integer.valueOf(0), time.length(), '0').equals(time) || StringUtil.lpad(Integer.valueOf(9), time.length(), '9').equals(time);
  }

  /**
   * Checks time is valid time
   * 
   * @param time
   * @return boolean
   */
  public final static boolean isValidTime(String time, final boolean allowEmpty) {
    if(!StringUtil.hasLength(time)){
      return false;
    }
    if (isEmptyTime(time)) {
      if(!allowEmpty){
        return false;
      }else{
        return true;
      }
    }
    StringBuilder formatStr = new StringBuilder();
    StringBuilder timeStr = new StringBuilder();

    time = clearTokens(time);
    if(time == null){
      return false;
    }
    if (!NumberUtil.isNumericSafe(time)) {
      return false;
    }

    // Six digits get the HHmmss pattern and four get HHmm, matching the lengths
    // parseTimeFromUniversalData accepts.
    if (time.length() == 6) {
      timeStr.append(time);
      formatStr.append(HHmmss);
    } else if (time.length() == 4) {
      timeStr.append(time);
      formatStr.append(HHmm);
    }

    try {
      SimpleDateFormat sdf = new SimpleDateFormat(formatStr.toString());
      sdf.parse(timeStr.toString());
      return true;
    } catch (Exception ex) {
      Logger.getLogger(DateUtil.class.getName()).severe("Exception on parsing date time. Time: " + time);
      return false;
    }
  }
  
  public final static Long parseMeterDateTimeUndefinedFormat(String splittedDateTime){
    // Runs in non-strict mode, so date and time values that are all zeros or all nines map
    // straight to 0.
    return parseMeterDateTimeUndefinedFormat(splittedDateTime, false);
  }

  /**
   * Creates date time object for metering source of date time
   * 
   * @param splittedDateTime
   *          String
   * @return Long
   */
  public final static Long parseMeterDateTimeUndefinedFormat(String splittedDateTime, boolean strict) {
    
    // 0 is the no-value result throughout the meter path instead of null.
    if(!StringUtil.hasLength(splittedDateTime)){
      return (long)0;
    }

    // Each split must give exactly one date part and one time part. String.split drops trailing
    // empty parts, so "date," yields a single part and returns 0.
    if (splittedDateTime.contains(Comma)) {
      String[] dateTime = splittedDateTime.split(Comma);
      if(dateTime == null || dateTime.length != 2){
        return (long)0;
      }
      // In strict mode, values that are all zeros or all nines are not cut short and go on to
      // concatMeterDateTime.
      if(!strict && DateUtil.isEmptyDate(dateTime[0]) && DateUtil.isEmptyTime(dateTime[1])){
        return (long)0;
      }
      return concatMeterDateTime(dateTime[0], dateTime[1]);
    } else if (splittedDateTime.contains(Space)) {
      String[] dateTime = splittedDateTime.split(Space);
      if(dateTime == null || dateTime.length != 2){
        return (long)0;
      }
      if(!strict && DateUtil.isEmptyDate(dateTime[0]) && DateUtil.isEmptyTime(dateTime[1])){
        return (long)0;
      }
      return concatMeterDateTime(dateTime[0], dateTime[1]);
    } else {
      // With no separator the whole value is passed on as the date, and concatMeterDateTime cuts
      // off any time by length.
      if(!strict && DateUtil.isEmptyDate(splittedDateTime)){
        return (long) 0;
      }
      return concatMeterDateTime(splittedDateTime, null);
    }
  }

  public final static Long concatMeterDateTime(String strDate, String strTime) {
    if(!StringUtil.hasLength(strDate)){
      return (long) 0;
    }
    // When no separate time is given, the date text is split by a separator or, for compact
    // digits, by its length.
    if (!StringUtil.hasLength(strTime)) {
      if(strDate.contains(Comma)){
        String[] splitteds = strDate.split(Comma);
        strDate = splitteds[0];
        strTime = splitteds[1];
      }else if(strDate.contains(";")){
        String[] splitteds = strDate.split(";");
        strDate = splitteds[0];
        strTime = splitteds[1];
      }
      else if (strDate.length() == 14) {
        // Fourteen digits are read as yyyyMMdd followed by HHmmss.
        strTime = strDate.substring(8);
        strDate = strDate.substring(0, 8);
      } else if (strDate.length() == 12) {
        if (strDate.startsWith("20")) {
          Integer firstDateField = Integer.valueOf(strDate.substring(0, 2));
          Integer yearInYYYYMM = Integer.valueOf(strDate.substring(2, 4));
          // After a leading 20, digits 2-3 are compared with 20. For example, 24 gives an
          // eight-digit date followed by a four-digit HHmm time.
          if (yearInYYYYMM >= firstDateField) {
            // means YYYYMMDD
            strTime = strDate.substring(8);
            strDate = strDate.substring(0, 8);
          } else {
            // Below 20, the leading 20 may instead be the YY of a six-digit date followed by a
            // six-digit time. That reading is used only once the current year is past 2020.
            Integer yearInMMYY = Integer.valueOf("20" + strDate.substring(0, 2));
            Integer currentYear = Calendar.getInstance().get(Calendar.YEAR);
            if (yearInMMYY >= currentYear) {
              // date part is the first 8 digits
              strTime = strDate.substring(8);
              strDate = strDate.substring(0, 8);
            } else {
              // date part is the first 6 digits
              strTime = strDate.substring(6);
              strDate = strDate.substring(0, 6);
            }
          }
        } else {
          // means YYMMDD
          strTime = strDate.substring(6);
          strDate = strDate.substring(0, 6);
        }
      }
      else if (strDate.length() >= 6 && strDate.length() != 8) {
        // means YYMMDD; eight digits are a date alone, and fewer than six hold no time
        strTime = strDate.substring(6);
        // A 10-digit value therefore yields a four-digit time. A 7-digit value yields a single
        // digit, which parseTimeFromUniversalData maps to 0.
        strDate = strDate.substring(0, 6);
      }
    }

    // Both parts come back on the yyyyMMddHHmmss scale. The date ends in 000000 and the time has
    // at most six digits, so adding them fills in the clock: a date ending in 000000 plus 93000
    // ends in 093000.
    Long splittedTime = DateUtil.parseTimeFromUniversalData(strTime);
    Long splittedDate = DateUtil.parseDateFromUniversalData(strDate);
    // A date that cannot be parsed discards the time as well, so a time on its own never becomes a
    // value.
    if(splittedDate == 0){
      return (long) 0;
    }
    return splittedDate + splittedTime;
  }

  /**
   * Blank input is returned unchanged, which may be null. The literal texts "null" and "ERROR"
   * become null, which every caller in this class treats as invalid. Otherwise the separators - .
   * / : , and spaces are removed.
   */
  private final static String clearTokens(String date){
    if(!StringUtil.hasLength(date)){
      return date;
    }
    date = date.trim();
    if("null".equals(date) || "ERROR".equals(date)){
      return null;
    }
    date = date.replace("-", "");
    date = date.replace(".", "");
    date = date.replace("/", "");
    date = date.replace(":", "");
    date = date.replace(",", "");
    date = date.replace(" ", "");
    return date;
  }

  /**
   * Creates date time object for metering source of time
   * 
   * @param timeStr
   *          String
   * @return Long
   */
  public final static Long parseTimeFromUniversalData(final String timeStr) {
    if(!StringUtil.hasLength(timeStr)){
      return (long)0;
    }

    String time = clearTokens(timeStr);
    if(time == null){
      return (long)0;
    }
    if (!NumberUtil.isNumericSafe(time)) {
      return (long)0;
    }

    // Six digits are used as HHmmss unchanged. Four digits are HHmm, and multiplying by 100
    // appends zero seconds, so 0930 gives 93000. Any other length gives 0.
    if (time.length() == 6) {
      return Long.valueOf(time);
    } else if (time.length() == 4) {
      return Long.valueOf(time) * 100;
    }
    return (long)0;
  }

  /**
   * Creates date time object for metering source of date
   * 
   * @param dateStr
   *          String
   * @return Long
   */
  public final static Long parseDateFromUniversalData(final String dateStr) {
    if(!StringUtil.hasLength(dateStr)){
      return (long)0;
    }

    String date = clearTokens(dateStr);
    if(date == null){
      return (long)0;
    }
    if (!NumberUtil.isNumericSafe(date)) {
      return (long)0;
    }
    // Dates that are all zeros are turned away before any layout guess.
    if(NumberUtil.isZero(date)){
      return (long)0;
    }

    StringBuilder formatStr = new StringBuilder();
    StringBuilder dateStrBuilder = new StringBuilder();

    // Ten digits are read as yyMMddHHmm with 20 prefixed, the only layout here whose result
    // carries a time.
    if (date.length() == 10) {
      dateStrBuilder.append("20" + date);
      formatStr.append(yyyyMMddHHmm);
    }
    else if (date.length() == 8) {
      dateStrBuilder.append(date);
      
      // The guess uses digits 2-3 (a month in ddMMyyyy, year digits in yyyyMMdd), digits 4-5 and
      // digits 0-3.
      Integer firstFieldEnd = Integer.valueOf(date.substring(2,4));
      Integer secondFieldEnd = Integer.valueOf(date.substring(4,6));
      Integer thirdFieldEnd = Integer.valueOf(date.substring(0,4));
      Integer fourthFieldStart = Integer.valueOf(date.substring(4, 8));
      
      // Digits 2-3 of 00 cannot be a month, so the value is read as yyyyMMdd.
      if(firstFieldEnd == 0){
        formatStr.append(yyyyMMdd);
      }else if(firstFieldEnd == 12) {
        if(thirdFieldEnd == 2012){
          if(secondFieldEnd > 12){
           formatStr.append(ddMMyyyy);
          }else{
            formatStr.append(yyyyMMdd);
          }
        }else if(thirdFieldEnd < 2012){
          formatStr.append(ddMMyyyy);
        }else{
          formatStr.append(ddMMyyyy);
        }
      }else if(firstFieldEnd > 12){
        // Above 12, digits 2-3 cannot be a month, so they are year digits.
        formatStr.append(yyyyMMdd);
      }else if(firstFieldEnd < 12){
        // From 01 to 11 both readings fit digits 2-3, so digits 4-5 decide. Above 12 they can only
        // be the start of a ddMMyyyy year, such as 19 or 20.
        if(secondFieldEnd > 12){
          formatStr.append(ddMMyyyy);
        }else{
          formatStr.append(yyyyMMdd);
        }
      }
    } 
    else if(date.length() == 7){
      // strip the first digit
      return parseDateFromUniversalData(date.substring(1));
    }
    else if (date.length() == 6) {
      // yearInMMYY is 20 plus digits 0-1, the year if the value is YYMMDD. yearInDDMM is 20 plus
      // digits 4-5, the year if it is DDMMYY.
      Integer yearInMMYY = Integer.valueOf("20" + date.substring(0, 2));
      Integer yearInDDMM = Integer.valueOf("20" + date.substring(4, 6));
      Integer currentYear = Calendar.getInstance().get(Calendar.YEAR);
      // A reading whose year is later than the current year is ruled out. If the leading year is
      // in the future the value is DDMMYY; else, if the trailing year is, it is YYMMDD.
      if (yearInMMYY > currentYear) {
        // means DDMMYY
        dateStrBuilder.append(date.substring(0, 4) + "20" + date.substring(4));
        formatStr.append(ddMMyyyy);
      } else if (yearInDDMM > currentYear) {
        // scape DDMMYY and read YYMMDD
        dateStrBuilder.append("20" + date);
        formatStr.append(yyyyMMdd);
      } else {
        // When both readings are possible, the one nearer the current year wins, and ties go to
        // YYMMDD. In any year after 2003, 010203 gives 2001 against 2003, so it is read as DDMMYY
        // with 2003 as the year.
        Integer diffYYMMDD = Math.abs(currentYear - yearInMMYY);
        Integer diffYYDDMM = Math.abs(currentYear - yearInDDMM);
        if (diffYYMMDD < diffYYDDMM) {
          // means YYMMDD
          dateStrBuilder.append("20" + date);
          formatStr.append(yyyyMMdd);
        } else if (diffYYDDMM < diffYYMMDD) {
          // means DDMMYY
          dateStrBuilder.append(date.substring(0, 4) + "20" + date.substring(4));
          formatStr.append(ddMMyyyy);
        } else {
          // prefer YYMMDD
          dateStrBuilder.append("20" + date);
          formatStr.append(yyyyMMdd);
        }
      }
    } else{
      // undefined date format
      return (long)0;
    }

    try {
      // The chosen pattern is parsed leniently in the default zone and turned into the 14-digit
      // number. Except in the ten-digit case, the time digits are 000000.
      return parseDateAsLong(new SimpleDateFormat(formatStr.toString()).parse(dateStrBuilder.toString()));
    } catch (Exception ex) {
      Logger.getLogger(DateUtil.class.getName()).severe("Exception on parsing date time. Date: " + date);
      return (long)0;
    }
  }

}
