package com.pelmeto.qr.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StringUtil {

  public static boolean hasLength(final String value){
    if(value == null){
      return false;
    }
    // Whitespace-only counts as having no length.
    return !value.trim().isEmpty();
  }

  /**
   * Clears turkish and "space" characters from value
   * @param value
   * @return String
   */
  public static String turkishClear(final String value){
    if(!hasLength(value)){
      return value;
    }
    // Lowercasing first folds upper-case letters into the lower-case forms replaced below. Under a
    // Turkish locale "I" lowercases to "ı", which is then mapped to "i".
    String ret = value.replace(" ", "_").toLowerCase();
    ret = ret.replace("ç", "c");
    ret = ret.replace("ı", "i");
    ret = ret.replace("ö", "o");
    ret = ret.replace("ü", "u");
    ret = ret.replace("ş", "s");
    ret = ret.replace("ğ", "g");
    return ret;
  }
  
  /**
   * Truncs value to length requested by param
   * @param value
   * @return String
   */
  public static String trunc(String value, int length){
    if(!hasLength(value)){
      return value;
    }
    if(value.length() <= length){
      return value;
    }else{
      // Keeps length - 1 characters before "...": "abcdef" with 4 gives "abc...".
      return value.substring(0, length - 1) + "...";
    }
  }

  public static String[] split(final String srAsStr, char delimeter){
    List<String> splitteds = new ArrayList<String>();
    StringBuilder currentWord = new StringBuilder();
    // Unlike String.split, empty fields are kept, trailing ones included: "a,,b," gives four
    // parts. The result always has at least one element.
    for(char splitted : srAsStr.toCharArray()){
      if(delimeter == splitted){
        splitteds.add(currentWord.toString());
        currentWord = new StringBuilder();
      }else{
        currentWord.append(new String(new char[]{splitted}));
      }
    }
    splitteds.add(currentWord.toString());
    return splitteds.toArray(new String[0]);
  }

  public static String suppressNullOrEmpty(String value, String replaceby){
    // Only null or empty input is replaced; whitespace-only is kept, unlike with hasLength.
    if(value == null || value.isEmpty()){
      value = replaceby;
    }
    return value;
  }
  
  public static boolean equals(String value, String value2){
    // Null, empty and whitespace-only strings all equal one another. Non-blank strings are
    // compared exactly, spaces included.
    if(hasLength(value)){
      if(hasLength(value2)){
        return value.equals(value2);
      }else{
        return false;
      }
    }else{
      if(hasLength(value2)){
        return false;
      }else{
        return true;
      }
    }
  }
  
  public static boolean in(String item, String ... possibilies){
    for(String a : possibilies){
      if(a.equals(item)){
        return true;
      }
    }
    return false;
  }
  
  public static boolean notEquals(String value, String value2){
    return !equals(value, value2);
  }

  public static String substringSized(String value,int size){
    if(!hasLength(value)){
      return value;
    }
    if(value.length() <= size){
      return value;
    }
    return StringUtil.substring(value, 0, size);
  }

  public static String substring(final String str, int start){
    if(str == null){
      return null;
    }

    int length= str.length();
    if(start <= length){
      return str.substring(start);
    }
    else{
      return "";
    }
  }
  
  public static String substring(final String str, int start, int end){
    if(str == null){
      return null;
    }
    if(start > end){
      return "";
    }
    int length= str.length();
    // An end past the string is clamped to its length. A start past it gives "".
    if(end <= length){
      return str.substring(start,end);
    }
    else{
      if(start <= length){
        return str.substring(start);
      }
      else{
        return "";
      }
    }
  }

  public static String clearStartAndEndChar(String str, String cStart, String cEnd){
    // The +1 skips a one-character cStart. The text is then cut at the last cEnd unless cStart
    // follows right after it; a cEnd at index 0 is kept.
    int firstCharIn = str.indexOf(cStart);
    if(firstCharIn >= 0){
      str = str.substring(firstCharIn + 1);
    }
    int lastCharIn = str.lastIndexOf(cEnd);
    if(lastCharIn > 0){
      if(str.length() > lastCharIn + 1){
        String nextChar = str.substring(lastCharIn + 1, lastCharIn + 2);
        if(nextChar.equals(cStart)){
          return str;
        }
        else {
          return str.substring(0, lastCharIn);
        }
      }else{
        return str.substring(0, lastCharIn);
      }
    }
    return str;
  }
  
  public static String substring(String sourceCode,String stratAscii, String endAscii){
  
    if(sourceCode == null){
      return null;
    }
    int start = sourceCode.indexOf(stratAscii);
    // The end marker is searched from the start of the string, so an end found before the start
    // marker yields "".
    int end = sourceCode.indexOf(endAscii);
  
    if(start < 0){
      if(end < 0){
        return sourceCode;
      }
      else{
        return substring(sourceCode, 0, end);
      }
    }else {
      start += stratAscii.length();
      if(end < 0){
        return substring(sourceCode,start);
      }
      else{
        return substring(sourceCode,start,end);
      }
    }
  }

  public static String replace(String srcTxt, String oldText, String newText){
    if(hasLength(srcTxt) && hasLength(oldText) && newText != null){
      StringBuilder buffer = new StringBuilder(srcTxt);
      int start = 0;
      int end = 0;
      if((start = buffer.indexOf(oldText, start)) != -1){
        end = start + oldText.length();
        // The search resumes after the inserted text, so a newText containing oldText never loops:
        // "aaa" with "a" to "aa" gives "aaaaaa". A blank source or oldText, or a null newText,
        // returns srcTxt unchanged.
        int length = newText.length();
        while(start != -1){
          buffer.replace(start, end, newText);
          start += length;
          start = buffer.indexOf(oldText, start);
          end = start + oldText.length();
        }
      }
      srcTxt = buffer.toString();
    }
    return srcTxt;
  }
  
  /**
   * Pads left with args specified and column_no
   *
   * @param value original value
   * @param column_no column number
   * @param paddingChar char to push
   * @return merged value
   */
  public static String lpad(final String value, final int column_no, final char paddingChar){
    return pad(value, column_no, paddingChar, true);
  }
  
  /**
   * Pads left with args specified and column_no
   *
   * @param value original value
   * @param column_no column number
   * @param paddingChar char to push
   * @return merged value
   */
  public static String lpad(final Integer value, final int column_no, final char paddingChar){
    return lpad(value == null ? null : Integer.toString(value), column_no, paddingChar);
  }
  
  /**
   * Pads left with args specified and column_no
   *
   * @param value original value
   * @param column_no column number
   * @param paddingChar char to push
   * @return merged value
   */
  public static String lpad(final Long value, final int column_no, final char paddingChar){
    return lpad(value == null ? null : Long.toString(value), column_no, paddingChar);
  }
  
  /**
   * Pads right with args specified and column_no
   *
   * @param value original value
   * @param column_no column number
   * @param paddingChar char to push
   * @return merged value
   */
  public static String rpad(final String value, final int column_no, final char paddingChar){
    return pad(value, column_no, paddingChar, false);
  }
  
  /**
   * Pads right with args specified and column_no
   *
   * @param value original value
   * @param column_no column number
   * @param paddingChar char to push
   * @return merged value
   */
  public static String rpad(final Integer value, final int column_no, final char paddingChar){
    return rpad(value == null ? null : Integer.toString(value), column_no, paddingChar);
  }
  
  /**
   * Pads right with args specified and column_no
   *
   * @param value original value
   * @param column_no column number
   * @param paddingChar char to push
   * @return merged value
   */
  public static String rpad(final Long value, final int column_no, final char paddingChar){
    return rpad(value == null ? null : Long.toString(value), column_no, paddingChar);
  }

  /**
   * 
   * @param value
   * @param columnNo
   * @param paddingChar
   * @param isLeft
   *          true for pad left, false for pad right
   * @return String
   */
  private static String pad(String value, int columnNo, char paddingChar, boolean isLeft){
    boolean isRight = !isLeft;
    value = value == null ? "" : value;
    // Values longer than columnNo are cut to their first columnNo characters on either side.
    // lpad("12345", 3, '0') gives "123" and lpad("7", 3, '0') gives "007". Null becomes all
    // padding characters.
    if(value.length() > columnNo){
      value = substring(value, 0, columnNo);
    }
    StringBuilder builder = new StringBuilder(columnNo);
    if(isRight){
      builder.append(value);
    }
    for(int i = 0; i < columnNo - value.length(); i++){
      builder.append(paddingChar);
    }
    if(isLeft){
      builder.append(value);
    }
    return builder.toString();
  }

  public final static boolean isWrapperClass(Class<?> clazz) {
    // isAssignableFrom asks whether clazz is the listed class or a supertype of it, so Object,
    // Number, CharSequence and Comparable also return true.
    if (clazz.isAssignableFrom(Boolean.class)) {
      return true;
    }
  
    if (clazz.isAssignableFrom(String.class)) {
      return true;
    }
  
    if (clazz.isAssignableFrom(Date.class)) {
      return true;
    }
  
    if (clazz.isAssignableFrom(Integer.class)) {
      return true;
    }
  
    if (clazz.isAssignableFrom(Double.class)) {
      return true;
    }
  
    return false;
  }

  public static int countOccurrencesOf(String str, String sub) {
    if (str == null || sub == null || str.length() == 0 || sub.length() == 0) {
      return 0;
    }
    int count = 0, pos = 0, idx = 0;
    // Counts non-overlapping matches, so "aaaa" contains "aa" twice.
    while ((idx = str.indexOf(sub, pos)) != -1) {
      ++count;
      pos = idx + sub.length();
    }
    return count;
  }

  public static String suppressNull(String value, String suppressed){
    if(value == null) {
      return suppressed;
    }
  
    return value;
  }

}
