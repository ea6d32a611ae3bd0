// Stand-in for Qiniu's Crc32 utility, which the SDK ships repackaged: a file's CRC32, by java.util.zip.CRC32.
package cn.jmessage.support.qiniu.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class Crc32
{
  public static long file(File file)
    throws IOException
  {
    CRC32 crc = new CRC32();
    try (InputStream in = new FileInputStream(file))
    {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; )
        crc.update(buffer, 0, n);
    }
    return crc.getValue();
  }
}
