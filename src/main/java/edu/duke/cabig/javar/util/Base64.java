package edu.duke.cabig.javar.util;

/**
 * Encodes binary data as Base64 text and decodes it again, handing the work
 * on to {@link java.util.Base64}.
 */
public class Base64
{
  /**
   * Option for {@link #encodeBytes(byte[], int)}: do not break the text
   * into lines.
   */
  public static final int DONT_BREAK_LINES = 8;
  
  /**
   * The length of the lines that encoded text is broken into.
   */
  private static final int LINE_LENGTH = 76;
  
  /**
   * Only static methods are offered, so no instance is ever made.
   */
  private Base64()
  {
    
  }
  
  /**
   * Encode the bytes as Base64 text broken into lines of 76 characters.
   */
  public static String encodeBytes(byte[] bytes)
  {
    return encodeBytes(bytes, 0);
  }
  
  /**
   * Encode the bytes as Base64 text.
   * @param options {@link #DONT_BREAK_LINES} for text without line breaks;
   * otherwise the text is broken into lines of 76 characters.
   */
  public static String encodeBytes(byte[] bytes, int options)
  {
    // Options is a bit mask: only the DONT_BREAK_LINES bit is looked at and any other bits are
    // ignored.
    if((options & DONT_BREAK_LINES) != 0)
    {
      return java.util.Base64.getEncoder().encodeToString(bytes);
    }
    // Lines end with a bare newline instead of the MIME default CR LF, and no separator follows
    // the last line.
    return java.util.Base64.getMimeEncoder(
      LINE_LENGTH, new byte[]{'\n'}).encodeToString(bytes);
  }
  
  /**
   * Decode Base64 text, with or without line breaks, into bytes.
   * @throws IllegalArgumentException if the text is not valid Base64.
   */
  public static byte[] decode(String text)
  {
    // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet, so
    // text from either encodeBytes form decodes.
    return java.util.Base64.getMimeDecoder().decode(text);
  }
}
