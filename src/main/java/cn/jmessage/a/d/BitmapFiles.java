/*
 * Saves a bitmap as a PNG file in the app's private files directory and reports its absolute path.
 */
package cn.jmessage.a.d;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapFiles
{
  // Writes the bitmap as an image file named name under the app's files: its path, or null when that fails
  public static String save(Context context, Bitmap bitmap, String name)
  {
    // A file already present under this name is overwritten.
    File file = new File(context.getFilesDir(), name);
    try (OutputStream out = new FileOutputStream(file))
    {
      // compress returns false when the bitmap cannot be encoded; the quality of 100 has no effect
      // for lossless PNG.
      return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
    }
    catch (IOException writeError)
    {
      return null;
    }
  }
}
