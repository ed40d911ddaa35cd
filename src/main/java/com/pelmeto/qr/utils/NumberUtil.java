/*
 * Number helpers that turn string parsing into null, 0 or a default value instead of an exception.
 * They also offer null-or-zero tests, DecimalFormat rendering, and a spherical distance between
 * two latitude and longitude points given in degrees. The numeric tests accept whatever
 * Double.valueOf accepts, and DateUtil uses them to vet digit strings after removing separators.
 */
package com.pelmeto.qr.utils;

import java.text.DecimalFormat;

public class NumberUtil {
  
  private static final String EMPTY_TEXT = "";

  public final static Long safeLong(String value){
    try{
      // Any parse failure returns null, including null input and text beyond the Long range.
      return Long.valueOf(value);
    }catch(Exception ex){
      return null;
    }
  }
  
  /**
   * Null counts as zero.
   */
  public static final boolean nullOrZero(Long param){
    if(param != null && param != 0){
      return false;
    }else{
      return true;
    }
  }
  
  public static final boolean nullOrZero(Integer param){
    if(param != null && param != 0){
      return false;
    }else{
      return true;
    }
  }

  /**
   * defaultValue is used for null, non-numeric or out-of-range text.
   */
  public final static Integer safeInteger(String value, int defaultValue){
    Integer v = safeInteger(value);
    if(v != null){
      return v;
    }
    return defaultValue;
  }
  
  public final static Integer safeInteger(String value){
    try{
      return Integer.valueOf(value);
    }catch(Exception ex){
      return null;
    }
  }
  
  public static boolean isNumericSafe(String str) {
    if(str == null){
      return false;
    }
    return isNumeric(str);
  }
  
  public final static <T extends Number> boolean isNullOrZero(final Number number) {
    if(isNull(number)){
      return true;
    }
    if(number.doubleValue() == 0){
      return true;
    }
    return false;
  }

  public static boolean isZero(String str) {
    boolean result = false;
    try {
      // Any text that Double.valueOf reads as zero matches, such as "0.00" or "-0". Text that
      // cannot be parsed gives false.
      if(Double.valueOf(str) == 0){
        result = true;
      }
    } catch (Exception e) {}
    return result;
  }

  /**
   * Acceptance follows Double.valueOf, so besides plain digits it takes surrounding spaces,
   * exponents such as "1e5", a trailing d or f, and "NaN".
   */
  public static boolean isNumeric(String str) {
    try {
      @SuppressWarnings("unused")
      double d = Double.valueOf(str);
    } catch (Exception nfe) {
      return false;
    }
    return true;
  }
  
  public final static Double safeParse(final String value){
    // Null, empty and unparseable text all give 0 instead of null.
    Double ret = 0d;
    if(value == null || value.isEmpty()){
      return ret;
    }
    try{
      ret = parse(value);
    }catch(Exception ex){
      return ret;
    }
    return ret;
  }

  public final static Double prettyDouble(Double value){
    // Rounds to three decimals by way of text. DecimalFormat follows the default locale and may
    // write a comma, which is turned back into a dot before parsing, so 2.34567 becomes 2.346.
    return Double.valueOf(prettyDouble(value, 3).replace(",", "."));
  }
  
  public final static Double parse(String value){
    if(value == null || value.isEmpty()){
      return null;
    }
    // A comma decimal mark is accepted, so "1,5" gives 1.5.
    return (1d * Double.valueOf(value.replace(",", ".")));
  }
  
  public final static Double sum(Double... params){
    Double ret = 0d;
    if(params == null || params.length <= 0){
      return ret;
    }else{
      // Null entries are skipped, and an empty or null argument list sums to 0.
      for(Double i : params){
        if(i != null)
          ret += i;
      }
    }
    return ret;
  }
  
  public final static double doubleValue(Double value){
    if(value == null){
      return 0;
    }else{
      return value;
    }
  }

  public final static String prettyDouble(double value, int fractionDigits) {
    // The minimum fraction digits pad with zeros, so 1.5 with 3 gives "1.500". Rounding uses
    // DecimalFormat's default half-even mode.
    DecimalFormat df = new DecimalFormat("#.####");
    df.setMaximumFractionDigits(fractionDigits);
    df.setMinimumFractionDigits(fractionDigits);
    String number = df.format(value);
    return number;
  }

  public final static String prettyLong(long value) {
    // The pattern has no grouping, so 1234567 prints as "1234567".
    DecimalFormat df = new DecimalFormat("#");
    df.setMaximumFractionDigits(0);
    String number = df.format(value);
    return number;
  }
  
  public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
    double theta = lon1 - lon2;
    // Spherical law of cosines: dist is the cosine of the central angle between the two points.
    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
    // Rounding can take the cosine of two equal points just above 1, where acos gives NaN.
    dist = Math.acos(Math.max(-1, Math.min(1, dist)));
    dist = rad2deg(dist);
    // Degrees of arc times 60 give nautical miles, and times 1.1515 give statute miles. K converts
    // to kilometres and N back to nautical miles; any other unit leaves statute miles.
    dist = dist * 60 * 1.1515;
    if ("K".equals(unit)) {
      dist = dist * 1.609344;
    } else if ("N".equals(unit)) {
      dist = dist * 0.8684;
    }
    return dist;
  }

  private static double deg2rad(double deg) {
    return (deg * Math.PI / 180.0);
  }

  private static double rad2deg(double rad) {
    return (rad * 180.0 / Math.PI);
  }
  
  public final static <T extends Number> boolean isNull(T value){
    if(value == null){
      return true;
    }
    return false;
  }
  
}
