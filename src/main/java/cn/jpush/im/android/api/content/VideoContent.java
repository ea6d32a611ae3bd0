/*
 * Builds and manages a video message payload: a required video file object, an optional thumbnail
 * image object and a duration. The public constructor fills both objects from local data (name,
 * resource id, CRC32, size and media id), while the protected constructor leaves every field
 * unset. Both download methods first hand back an existing local copy and fail fast when offline.
 * Otherwise they fetch on the TaskPool, write the new local path back and persist the content
 * through updateMessageContent. The upload and send hooks treat video and thumbnail as one unit,
 * so their flags and paths change together.
 */
package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.jmessage.a.a.TaskPool;
import cn.jmessage.a.c.Logger;
import cn.jmessage.a.d.BitmapFiles;
import cn.jmessage.biz.Network;
import cn.jmessage.biz.Sdk;
import cn.jmessage.biz.e.Downloader;
import cn.jmessage.biz.e.Downloads;
import cn.jmessage.biz.g.InternalMessage;
import cn.jmessage.biz.k.CommonUtils;
import cn.jmessage.biz.k.StringUtils;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.subcontent.FileObject;
import cn.jpush.im.android.api.content.subcontent.ImageObject;
import cn.jpush.im.android.api.content.subcontent.UploadObject;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import com.google.gson.annotations.Expose;
import com.qiniu.android.utils.Crc32;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VideoContent extends CompoundContent
{
  private static final String TAG = VideoContent.class.getSimpleName();

  @Expose
  private FileObject video;

  /**
   * Kept as a Number; getDuration turns a missing value into 0.
   */
  @Expose
  private Number duration;

  /**
   * Null when no bitmap was given. Every thumbnail accessor then returns null or 0, and no
   * automatic download is requested on receipt.
   */
  @Expose
  private ImageObject thumb;

  private static final String[] STRINGS = {
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode("")
  };

  // Reverses the XOR masking applied to the stored message strings
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0:
          mask = 110;
          break;
        case 1:
          mask = 47;
          break;
        case 2:
          mask = 96;
          break;
        case 3:
          mask = 39;
          break;
        default:
          mask = 38;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  protected VideoContent()
  {
  }

  /**
   * Requires an existing, non-empty regular file. A null bitmap skips the thumbnail, and format is
   * used both to make the thumbnail's resource id and as its format field.
   */
  public VideoContent(Bitmap bitmap, String format, File file, String fileName, int duration)
    throws IOException
  {
    // If the SDK check fails, the constructor returns without error and leaves contentType, video
    // and thumb unset.
    if (!CommonUtils.checkInit(STRINGS[7], null))
      return;
    if ((file == null) || (!file.exists()) || (file.length() == 0L))
      throw new FileNotFoundException(STRINGS[4]);
    if (!file.isFile())
      throw new FileNotFoundException(STRINGS[8]);
    this.contentType = ContentType.video;
    this.video = new FileObject();
    // A null or empty fileName falls back to the file's own name. That name later drives getFormat
    // and the resource id's extension.
    this.video.fname = TextUtils.isEmpty(fileName) ? file.getName() : fileName;
    this.video.resourceId = StringUtils.newResourceId(StringUtils.getExtension(this.video.fname));
    this.video.local_path = file.getAbsolutePath();
    try
    {
      this.video.media_crc32 = Crc32.file(file);
    }
    catch (IOException crcError)
    {
      // A checksum failure is rethrown as a new IOException without the original cause, so
      // construction stops before any size or media id is set.
      throw new IOException(STRINGS[6]);
    }
    this.video.fsize = file.length();
    // The media id joins the content type and the resource id with File.separator. Later it is the
    // key for downloads and for cancelDownload.
    this.video.media_id = (File.separator + this.contentType + File.separator + "" + File.separator + this.video.resourceId);
    if (bitmap != null)
    {
      this.thumb = new ImageObject();
      this.thumb.resourceId = StringUtils.newResourceId(format);
      this.thumb.local_path = BitmapFiles.save(Sdk.context, bitmap, this.thumb.resourceId);
      // BitmapFiles.save yields null when the bitmap could not be written, and that aborts
      // construction.
      if (this.thumb.local_path == null)
        throw new IOException(STRINGS[3]);
      try
      {
        this.thumb.media_crc32 = Crc32.file(new File(this.thumb.local_path));
      }
      catch (IOException crcError)
      {
        throw new IOException(STRINGS[5]);
      }
      this.thumb.width = bitmap.getWidth();
      this.thumb.height = bitmap.getHeight();
      // This is the in-memory pixel size, not the saved file's length. For example, a 100x50
      // ARGB_8888 bitmap has 400 row bytes, giving 20000.
      this.thumb.fsize = Long.valueOf(bitmap.getRowBytes() * bitmap.getHeight());
      this.thumb.format = format;
      // The thumbnail's media id uses the image content type, not the video type, so it is
      // addressed as an image resource.
      this.thumb.media_id = (File.separator + ContentType.image + File.separator + "" + File.separator + this.thumb.resourceId);
    }
    this.duration = duration;
  }

  public int getDuration()
  {
    if (this.duration != null)
      return this.duration.intValue();
    return 0;
  }

  public String getThumbResourceId()
  {
    if (this.thumb == null)
      return null;
    return this.thumb.resourceId;
  }

  public String getThumbMediaId()
  {
    if (this.thumb == null)
      return null;
    return this.thumb.media_id;
  }

  public Number getThumbCrc32()
  {
    if (this.thumb == null)
      return null;
    return this.thumb.media_crc32;
  }

  public String getThumbHash()
  {
    if (this.thumb == null)
      return null;
    return this.thumb.hash;
  }

  public String getThumbFormat()
  {
    if (this.thumb == null)
      return null;
    return this.thumb.format;
  }

  public int getThumbWidth()
  {
    if (this.thumb == null)
      return 0;
    return this.thumb.width.intValue();
  }

  public int getThumbHeight()
  {
    if (this.thumb == null)
      return 0;
    return this.thumb.height.intValue();
  }

  public long getThumbFsize()
  {
    if (this.thumb == null)
      return 0L;
    return this.thumb.fsize.longValue();
  }

  public String getThumbLocalPath()
  {
    if (this.thumb == null)
      return null;
    return this.thumb.local_path;
  }

  public String getVideoLocalPath()
  {
    if (this.video == null)
      return null;
    return this.video.local_path;
  }

  public String getVideoMediaID()
  {
    if (this.video == null)
      return null;
    return this.video.media_id;
  }

  public long getMediaFileSize()
  {
    if (this.video == null)
      return 0L;
    return this.video.fsize.longValue();
  }

  public String getFormat()
  {
    if (this.video == null)
      return null;
    // The format is not stored. It is worked out from the file name's extension on each call.
    return StringUtils.getExtension(this.video.fname);
  }

  public String getFileName()
  {
    if (this.video == null)
      return null;
    return this.video.fname;
  }

  /**
   * Checks run in order: SDK init, missing thumbnail, existing local file, network. Only after all
   * of them does the download run on the TaskPool, so the callback may fire on the caller's thread
   * or later from the download.
   */
  public void downloadThumbImage(final Message message, final DownloadCompletionCallback callback)
  {
    if (!CommonUtils.checkInitAndReport(STRINGS[2], callback))
      return;
    // With no thumbnail there is nothing to fetch. A received message is still marked
    // receive_success, and the callback gets code 0 without a file.
    if (this.thumb == null)
    {
      Logger.warn(TAG, STRINGS[9]);
      if (MessageDirect.receive == message.getDirect())
        updateMessageStatus(message, MessageStatus.receive_success);
      CommonUtils.complete(callback, 0, STRINGS[1]);
      return;
    }
    String thumbLocalPath = getThumbLocalPath();
    // A cached file is reported at once and the message status is left as it is.
    if ((!TextUtils.isEmpty(thumbLocalPath)) && (new File(thumbLocalPath).exists()))
    {
      CommonUtils.complete(callback, 0, STRINGS[1], new File(thumbLocalPath));
      return;
    }
    if (!Network.isConnected())
    {
      CommonUtils.complete(callback, 871310, STRINGS[0]);
      return;
    }
    TaskPool.submit(new Callable<Object>()
    {
      @Override
      public Object call()
        throws Exception
      {
        Downloader.Check checkInfo = new Downloader.Check();
        // The stored CRC32 and hash go to the downloader as Check data for the fetched thumbnail.
        checkInfo.crc32 = VideoContent.this.thumb.media_crc32.longValue();
        checkInfo.hash = VideoContent.this.thumb.hash;
        new Downloader().downloadThumb((InternalMessage) message, VideoContent.this.thumb.media_id, checkInfo, new DownloadCompletionCallback()
        {
          @Override
          public void onComplete(int responseCode, String responseMessage, File file)
          {
            MessageStatus status = MessageStatus.receive_success;
            if (responseCode == 0)
            {
              // The new path is saved and persisted only on success. A failure keeps the old path
              // and marks a received message receive_fail.
              VideoContent.this.thumb.local_path = file.getAbsolutePath();
              VideoContent.this.updateMessageContent(message, VideoContent.this);
            }
            else
            {
              status = MessageStatus.receive_fail;
            }
            if (MessageDirect.receive == message.getDirect())
              VideoContent.this.updateMessageStatus(message, status);
            CommonUtils.complete(callback, responseCode, responseMessage, file);
          }
        });
        return null;
      }
    });
  }

  /**
   * Follows the same order as downloadThumbImage but never changes the message status, whether the
   * download succeeds or fails.
   */
  public void downloadVideoFile(final Message message, final DownloadCompletionCallback callback)
  {
    if (!CommonUtils.checkInitAndReport(STRINGS[2], callback))
      return;
    String videoLocalPath = getVideoLocalPath();
    if ((!TextUtils.isEmpty(videoLocalPath)) && (new File(videoLocalPath).exists()))
    {
      CommonUtils.complete(callback, 0, STRINGS[1], new File(videoLocalPath));
      return;
    }
    if (!Network.isConnected())
    {
      CommonUtils.complete(callback, 871310, STRINGS[0]);
      return;
    }
    TaskPool.submit(new Callable<Object>()
    {
      @Override
      public Object call()
        throws Exception
      {
        Downloader.Check checkInfo = new Downloader.Check();
        checkInfo.crc32 = VideoContent.this.video.media_crc32.longValue();
        checkInfo.hash = VideoContent.this.video.hash;
        new Downloader().downloadFile((InternalMessage) message, VideoContent.this.video.media_id, checkInfo, new DownloadCompletionCallback()
        {
          @Override
          public void onComplete(int responseCode, String responseMessage, File file)
          {
            if (responseCode == 0)
            {
              VideoContent.this.video.local_path = file.getAbsolutePath();
              VideoContent.this.updateMessageContent(message, VideoContent.this);
            }
            CommonUtils.complete(callback, responseCode, responseMessage, file);
          }
        });
        return null;
      }
    });
  }

  @Override
  public List<UploadObject> ObjectsNeedUpload()
  {
    List<UploadObject> objects = new ArrayList<UploadObject>();
    // The video is always listed first, followed by the thumbnail when there is one.
    objects.add(this.video);
    if (this.thumb != null)
      objects.add(this.thumb);
    return objects;
  }

  @Override
  public boolean isUploadFinished()
  {
    // With a thumbnail, both parts must be flagged as uploaded before the content counts as
    // finished.
    if (this.thumb == null)
      return this.video.isUploaded;
    return (this.video.isUploaded) && (this.thumb.isUploaded);
  }

  @Override
  public void setUploadFinish(boolean finished)
  {
    // Both parts get the same flag, so a partial upload state cannot be set from here.
    this.video.isUploaded = finished;
    if (this.thumb != null)
      this.thumb.isUploaded = finished;
  }

  @Override
  public boolean needAutoDownloadWhenRecv()
  {
    // Only a thumbnail triggers automatic download; the video itself is fetched only through
    // downloadVideoFile.
    return this.thumb != null;
  }

  @Override
  public void autoDownloadWhenMsgReceived(Message message, DownloadCompletionCallback callback)
  {
    downloadThumbImage(message, callback);
  }

  @Override
  public void clearLocalInfosWhenSend()
  {
    // Clears the upload flags and local paths for the send, while ids, CRCs and sizes stay so the
    // parts can still be identified.
    this.video.isUploaded = null;
    this.video.local_path = null;
    if (this.thumb != null)
    {
      this.thumb.local_path = null;
      this.thumb.isUploaded = null;
    }
  }

  @Override
  public void cancelDownload(Message message)
  {
    // Cancels only the video download, keyed by its media id; a thumbnail download is not touched.
    Downloads.getInstance().cancel((InternalMessage) message, this.video.media_id);
  }

  @Override
  public Object clone()
  {
    VideoContent content = (VideoContent)super.clone();
    try
    {
      // The sub-objects are cloned so that changing paths or upload flags on the copy leaves this
      // instance unchanged.
      if (this.thumb != null)
        content.thumb = ((ImageObject)this.thumb.clone());
      content.video = ((FileObject)this.video.clone());
      return content;
    }
    catch (CloneNotSupportedException cloneError)
    {
      // On failure the stack trace is printed and the clone is returned as it stands after
      // super.clone and any sub-object cloned before the error.
      cloneError.printStackTrace();
    }
    return content;
  }
}
