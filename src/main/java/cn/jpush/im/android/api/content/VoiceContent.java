/*
 * Holds a voice message payload: the media metadata handled by MediaContent plus a duration. The
 * public constructor records the duration and passes the file to initMediaMetaInfo with the voice
 * content type. downloadVoiceFile hands back an existing local file and fails fast when offline.
 * Otherwise it downloads on the TaskPool, stores and persists the new path, and sets the receive
 * status for incoming messages.
 */
package cn.jpush.im.android.api.content;

import android.text.TextUtils;

import cn.jmessage.a.a.TaskPool;
import cn.jmessage.biz.Network;
import cn.jmessage.biz.e.Downloader;
import cn.jmessage.biz.g.InternalMessage;
import cn.jmessage.biz.k.CommonUtils;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

public class VoiceContent extends MediaContent
{

  /**
   * Kept as a Number; getDuration turns a missing value into 0.
   */
  @Expose
  private Number duration;

  private static final String[] STRINGS = {
    decode(""), decode(""), decode(""), decode("")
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
          mask = 98;
          break;
        case 1:
          mask = 84;
          break;
        case 2:
          mask = 110;
          break;
        case 3:
          mask = 11;
          break;
        default:
          mask = 73;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  @Override
  public boolean needAutoDownloadWhenRecv()
  {
    // Voice messages are always downloaded automatically on receipt, unlike video, which only
    // auto-fetches a thumbnail.
    return true;
  }

  protected VoiceContent()
  {
  }

  public VoiceContent(File file, int duration)
    throws FileNotFoundException
  {
    // When the SDK check fails, the constructor returns before setting the duration or any media
    // metadata.
    if (!CommonUtils.checkInit(STRINGS[3], null))
      return;
    this.duration = duration;
    initMediaMetaInfo(file, ContentType.voice, null);
  }

  public int getDuration()
  {
    if (this.duration != null)
      return this.duration.intValue();
    return 0;
  }

  @Override
  public void cancelDownload(Message message)
  {
  }

  public void downloadVoiceFile(final Message message, final DownloadCompletionCallback callback)
  {
    if (!CommonUtils.checkInitAndReport(STRINGS[2], callback))
      return;
    // A present, existing local file is reported at once with code 0, and no download or status
    // change happens.
    String localPath = getLocalPath();
    if ((!TextUtils.isEmpty(localPath)) && (new File(localPath).exists()))
    {
      CommonUtils.complete(callback, 0, STRINGS[0], new File(localPath));
      return;
    }
    if (!Network.isConnected())
    {
      CommonUtils.complete(callback, 871310, STRINGS[1]);
      return;
    }
    TaskPool.submit(new Callable<Object>()
    {
      @Override
      public Object call()
        throws Exception
      {
        // No Check data is passed here, unlike the video downloads, and the trailing false flag
        // goes to the downloader unchanged.
        new Downloader().downloadFile((InternalMessage) message, VoiceContent.this.media_id, new DownloadCompletionCallback()
        {
          @Override
          public void onComplete(int responseCode, String responseMessage, File file)
          {
            // Success saves the new path and persists the content. Any non-zero code keeps the old
            // path and, for received messages, sets receive_fail.
            MessageStatus status = MessageStatus.receive_success;
            if (responseCode == 0)
            {
              VoiceContent.this.local_path = file.getAbsolutePath();
              VoiceContent.this.updateMessageContent(message, VoiceContent.this);
            }
            else
            {
              status = MessageStatus.receive_fail;
            }
            if (MessageDirect.receive == message.getDirect())
              VoiceContent.this.updateMessageStatus(message, status);
            CommonUtils.complete(callback, responseCode, responseMessage, file);
          }
        }
        , false);
        return null;
      }
    });
  }
}
