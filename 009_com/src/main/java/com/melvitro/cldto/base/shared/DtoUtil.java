/*
 * Static helpers that pack 16-bit group and element numbers into one int tag and unpack it, and
 * that turn ints, strings and Booleans into shared Boolean objects or 0/1 ints.
 */
package com.melvitro.cldto.base.shared;

public class DtoUtil {


  /**
   * Reads the first four bytes as a big-endian int; fewer than four bytes throws
   * ArrayIndexOutOfBoundsException.
   */
  private static int getInt(byte[] bytes) {
    int result = 0;
    int shift = 24; //number of bits to shift
    int position = 0;
    while (shift >= 0) {
      int value = bytes[position] & 0xFF; //just those last 8 bits
      result += (value << shift);
      shift -= 8;
      position++;
    }
    return result;
  }

  /**
   * Left-pads with zeros up to width, e.g. hexFormat(26, 4) gives "001a"; longer hex strings are
   * returned unpadded.
   */
  private static String hexFormat(int value, int width) {
    String hexString = Integer.toHexString(value);
    return padHex(hexString, width) + hexString;
  }

  private static String padHex(String s, int width) {
    StringBuffer tmpBuffer = new StringBuffer();
    if (s.length() < width) {
      for (int j = 0; j < width - s.length(); j++) {
        tmpBuffer.append('0');
      }
    }
    return tmpBuffer.toString();
  }


  /**
   * The unsigned shift keeps a group of 0x8000 or more positive even though the packed int is
   * negative.
   */
  public final static int groupOf(int tag) {
    return tag >>> 16;
  }

  public final static int elementOf(int tag) {
    return tag & 0xffff;
  }

  public final static int tagsValueOf(short grTag, short elTag) {
    return (grTag << 16) | (elTag & 0xffff);
  }

  /**
   * Example: tagsValueOf(0x1A, 0x2B) is 0x001A002B; the element is masked to 16 bits, so -1
   * becomes 0xFFFF, but group bits above 16 are shifted out.
   */
  public final static int tagsValueOf(int grTag, int elTag) {
    return (grTag << 16) | (elTag & 0xffff);
  }

  /**
   * Distinct instances from Boolean.TRUE and Boolean.FALSE, so callers must compare with equals,
   * not ==.
   */
  final static public Boolean TRUE = new Boolean(true);
  final static public Boolean FALSE = new Boolean(false);


  public static Boolean getBigBoolean(int i) {
    return toBoolean(i) ? TRUE : FALSE;
  }


  /**
   * Null stays null here, whereas getIntBoolean01 maps null to 0.
   */
  public static Boolean getBigBoolean01(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof Boolean) {
      return (Boolean)value;
    }
    return toBoolean01(value) ? TRUE : FALSE;
  }

  /**
   * Null and anything but a Boolean or the exact string "true" give FALSE.
   */
  public static Boolean getBigBooleanTrueFalse(Object value) {
    if (value instanceof Boolean) {
      return (Boolean)value;
    }
    return toBooleanTrueFalse(value) ? TRUE : FALSE;
  }


  public static Boolean getBigBoolean(boolean boo) {
    return boo ? TRUE : FALSE;
  }

  public static int getIntBoolean(boolean boo) {
    return boo ? 1 : 0;
  }

  public static int getIntBoolean01(Object value) {
    return toBoolean01(value) ? 1 : 0;
  }


  public static boolean toBooleanTrueFalse(Object value) {
    // Only the lowercase string "true" counts; "TRUE" is false.
    return (value instanceof Boolean) ? (Boolean)value : ((value!=null) && value.equals("true"));
  }

  /**
   * True only for Boolean true, Integer 1 or the string "1"; a Long 1 or "01" is false.
   */
  public static boolean toBoolean01(Object value) {
    if (value instanceof Boolean) {
      return (Boolean)value;
    }
    if (value instanceof Integer) {
      return ((Integer)value).intValue() == 1;
    }

    return (value!=null) && value.equals("1");
  }

  /**
   * Only 1 is true; 2 or -1 give false.
   */
  public static boolean toBoolean(int value) {
    return value == 1 ? true : false;
  }

}
