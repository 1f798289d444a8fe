package com.calbedor.tools;

import com.calbedor.tools.android.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text Tools
 * 
 * 
 */
public final class TextUtility {
  /**
   * Read out a string from a @link InputStream
   * 
   * @param content
   *          stream
   * @param defaultCharset
   *          supposed encoding
   * @return
   */
  public static String readStream(final InputStream content, final String defaultCharset) {
    final StringBuilder strBuffer = new StringBuilder();

    try {
      String charSet = defaultCharset;
      Logger.log("charset", "getString:charSet=" + charSet);
      // An unknown charset name is caught below and gives an empty string.
      InputStreamReader isr = new InputStreamReader(content, charSet);
      BufferedReader reader = new BufferedReader(isr);
      String line = null;
      while ((line = reader.readLine()) != null) {
        strBuffer.append(line);
        // Each line, the last included, ends with CRLF whatever the source line ending was.
        strBuffer.append("\r\n");
      }
    }

    catch (final Exception ex) {
      ex.printStackTrace();
    }
    try {
      // The caller's stream is always closed, even after a read failure.
      content.close();
    }

    catch (final IOException e) {
      e.printStackTrace();
    }
    return strBuffer.toString();

  }

  /*
   * replace {n} placeholders with the n-th argument
   * 
   * @param tmpl
   * 
   * @param args
   * 
   * @return
   */
  public static String formatTemplate(final String tmpl, final Object... args) {
    String ret = tmpl;
    if (ret == null || "".equals(ret)) {
      return "";
    }
    if (args.length == 0) {
      return ret;
    }

    // Matches {n} with decimal digits, for example {0} or {12}.
    String patternStr = "\\{(\\d+)\\}";
    Pattern pattern = Pattern.compile(patternStr);
    Matcher m = pattern.matcher(ret);
    while (m.find()) {

      // A number too large for int throws NumberFormatException.
      int index = Integer.parseInt(m.group(1));
      // Indexes beyond the arguments leave the placeholder unchanged; null arguments become empty
      // text.
      if (index < args.length) {
        Object obj = args[index];
        String replaced = "";
        if (obj == null) {
          replaced = "";
        }
        else {
          replaced = obj.toString();
        }
        // Replaces every copy of that placeholder on the working string while the matcher keeps
        // scanning the original text.
        ret = ret.replace(m.group(), replaced);
      }
    }
    return ret;
  }

  /**
   * Check whether a string match a regex
   * 
   * @param text
   * @param regular
   * @return
   */
  public static boolean matches(final String text, final String regular) {		
	 if(text!=null&&regular!=null)
	 {
		// find() succeeds on any substring match, case-insensitively, not only when the whole text
		// matches.
		return Pattern.compile(regular, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).find(); 
	 }
	return false;
  }
  

  /**
   * Get Matcher of a match from a string
   * 
   * @param ret
   * @param pattern
   * @return
   */
  public static Matcher matcher2(final String ret, final String pattern) {
		// Returns null when either argument is null; matching is case-insensitive.
		if (ret != null && pattern != null) {
			return Pattern.compile(pattern,
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(ret);
		} else {
			return null;
		}
  }
}
