/*
 * Loads the whole stream into a char array in the constructor and then hands it out one line at a
 * time through readLine. Lines end at LF, CR or CRLF, and the terminator is not returned. position
 * holds the index of the last consumed character. A read error is printed, and whatever was read
 * before it is kept.
 */
package obvaza.app.midp.s60;

import java.io.InputStreamReader;

public class LineReader { 
  private final char[] chars;
  private int position = -1;
  private int lineCount;

  public LineReader(InputStreamReader reader) {
    StringBuffer buff = new StringBuffer(8*1024);
    char[] block = new char[2*1024];
    int len = 0;
    try {
      while ((len = reader.read(block, 0, block.length)) > 0) {
        buff.append(block, 0, len);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    chars = new char[buff.length()];
    buff.getChars(0, buff.length(), chars, 0);
  }

  public final String readLine() {
    int start = position + 1; int i = start;
    while (i < chars.length) {
      if (chars[i] == '\n') { // LF
        position = i;
        lineCount++;
        return new String(chars, start, (i-start));
      } else if (chars[i] == '\r') { // CR
        if ((i + 1) < chars.length && chars[i+1] == '\n') { // Check for CRLF
          position = i + 1;
        } else {
          position = i;
        }
        lineCount++;
        return new String(chars, start, (i-start));
      }
      i++;
    }

    // Text after the last terminator is returned as a final line. A trailing terminator yields no
    // empty last line: "a\r\nb" gives "a", "b" and then null, while "a\n" gives "a" and then null.
    if (i >= chars.length && start < chars.length) {
      position = chars.length;
      lineCount++;
      return new String(chars, start, (chars.length - start));
    }
    return null;
  }
}
