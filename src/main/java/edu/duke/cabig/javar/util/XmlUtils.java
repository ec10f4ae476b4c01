package edu.duke.cabig.javar.util;

/**
 * Utility methods for writing text into XML documents.
 */
public class XmlUtils
{
  private XmlUtils()
  {
    
  }
  
  /**
   * Escape the characters of the given text that XML reserves, so that it
   * can be written as element text or inside an attribute value.
   */
  public static String escapeXML(String text)
  {
    StringBuffer buf = new StringBuffer(text.length());
    for(int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if(c == '&')
      {
        buf.append("&amp;");
      }
      else if(c == '<')
      {
        buf.append("&lt;");
      }
      else if(c == '>')
      {
        buf.append("&gt;");
      }
      else if(c == '"')
      {
        buf.append("&quot;");
      }
      else if(c == '\'')
      {
        buf.append("&apos;");
      }
      else
      {
        buf.append(c);
      }
    }
    return buf.toString();
  }
}
