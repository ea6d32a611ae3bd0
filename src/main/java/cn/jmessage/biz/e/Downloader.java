/*
 * Copies a media file, named by its id, from the media server into the app's files directory on
 * the calling thread, then passes a result code and the file to the callback. While copying, it
 * lists the download in Downloads with a cancel flag that the read loop checks.
 */
package cn.jmessage.biz.e;

import cn.jmessage.biz.Sdk;
import cn.jmessage.biz.g.InternalMessage;
import cn.jmessage.biz.k.CommonUtils;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import com.qiniu.android.utils.Crc32;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

// The downloader: fetches a media id from the media server into the app's files
public class Downloader
{
  /**
   * Result codes passed to the callback; 0 means success.
   */
  static final int FETCH_FAILED = 2;
  static final int CRC_MISMATCH = 3;
  static final int CANCELLED = 4;

  // What the downloaded file must have
  public static class Check
  {
    /**
     * Expected CRC-32 of the whole downloaded file, compared only when a check is given.
     */
    public long crc32;
    public String hash;
  }

  public void downloadThumb(InternalMessage message, String mediaId, Check check, DownloadCompletionCallback callback)
  {
    downloadFile(message, mediaId, check, callback);
  }

  // A media file that comes with no check
  public void downloadFile(InternalMessage message, String mediaId, DownloadCompletionCallback callback, boolean flag)
  {
    downloadFile(message, mediaId, null, callback);
  }

  public void downloadFile(InternalMessage message, String mediaId, Check check, DownloadCompletionCallback callback)
  {
    // A list key, so equal message and media id pairs find the same entry that Downloads.cancel
    // looks up.
    List<Object> download = Arrays.asList(message, mediaId);
    AtomicBoolean cancelled = new AtomicBoolean();
    Downloads.getInstance().running.put(download, cancelled);
    File file = new File(Sdk.context.getFilesDir(), mediaId);
    int responseCode = 0;
    String responseMessage = "downloaded";
    try (InputStream in = new URL(Sdk.mediaServer + mediaId).openStream())
    {
      // Media ids hold folders, such as /video//id, so the parent folders are made before writing.
      file.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(file))
      {
        byte[] buffer = new byte[8192];
        // Stops at the end of the stream or once the flag is set; a data chunk read after a cancel
        // is not written.
        for (int n; ((n = in.read(buffer)) > 0) && !cancelled.get(); )
          out.write(buffer, 0, n);
      }
      if (cancelled.get())
      {
        responseCode = CANCELLED;
        responseMessage = "download cancelled";
      }
      else if ((check != null) && (Crc32.file(file) != check.crc32))
      {
        responseCode = CRC_MISMATCH;
        responseMessage = "crc32 mismatch";
      }
    }
    catch (IOException fetchError)
    {
      responseCode = FETCH_FAILED;
      responseMessage = fetchError.toString();
    }
    finally
    {
      // Always unregisters, removing the entry only while it still holds this call's own flag.
      Downloads.getInstance().running.remove(download, cancelled);
    }
    // A failure, cancel or CRC mismatch deletes the file, so no partial file stays behind.
    if (responseCode != 0)
      file.delete();
    CommonUtils.complete(callback, responseCode, responseMessage, responseCode == 0 ? file : null);
  }
}
