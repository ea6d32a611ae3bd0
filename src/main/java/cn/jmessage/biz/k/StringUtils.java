/*
 * Builds random resource ids and takes extensions from file names.
 */
package cn.jmessage.biz.k;

import android.text.TextUtils;

import java.util.UUID;

public class StringUtils
{
  // A new unique resource id, ending in .format when a format is given
  public static String newResourceId(String format)
  {
    // A UUID without dashes is 32 hex digits; with format png, .png is added after them.
    String resourceId = UUID.randomUUID().toString().replace("-", "");
    return TextUtils.isEmpty(format) ? resourceId : resourceId + "." + format;
  }

  // The file name's extension, or null when it has none
  public static String getExtension(String fileName)
  {
    int dot = fileName.lastIndexOf('.');
    // Takes the text after the last dot, so a.tar.gz gives gz and a name ending in a dot gives an
    // empty string.
    return dot < 0 ? null : fileName.substring(dot + 1);
  }
}
