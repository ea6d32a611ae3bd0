/*
 * Runs one send and receive pass with real files named by the system properties media, video and
 * voice, plus an optional server address. It prints each content's details and each download's
 * result. Uploading is done by copying files into the media folder. Afterwards the local paths and
 * the saved thumbnail are removed, so every download has to fetch.
 */
package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;
import android.graphics.Color;
import cn.jmessage.biz.Sdk;
import cn.jmessage.biz.g.InternalMessage;
import cn.jpush.im.android.api.content.subcontent.UploadObject;
import cn.jpush.im.android.api.enums.MessageDirect;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Sends and receives a video and a voice message as an app and its media server would: see the README
@RunWith(RobolectricTestRunner.class)
public class Example
{
  @Test
  public void run() throws Exception
  {
    // The media property is required; without it new File throws NullPointerException.
    File media = new File(System.getProperty("media"));
    Sdk.context = RuntimeEnvironment.getApplication();
    // Without a server property, the media folder itself is read through file: URLs.
    Sdk.mediaServer = System.getProperty("server", "file:" + media.getAbsolutePath());
    Bitmap thumbnail = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
    thumbnail.eraseColor(Color.BLUE);
    VideoContent video = new VideoContent(thumbnail, "png", new File(System.getProperty("video")), null, 10);
    VoiceContent voice = new VoiceContent(new File(System.getProperty("voice")), 5);
    System.out.printf("video: %s, %s, %d bytes, crc32 %s, %d s, %s; thumbnail: crc32 %s, %s%n", video.getFileName(),
        video.getFormat(), video.getMediaFileSize(), video.ObjectsNeedUpload().get(0).media_crc32,
        video.getDuration(), video.getVideoMediaID(), video.getThumbCrc32(), video.getThumbMediaId());
    System.out.printf("voice: %s, %d s, %s%n", voice.getLocalPath(), voice.getDuration(), voice.media_id);
    // The upload, not part of this code: each file copied into the media folder under its media id
    for (UploadObject object : video.ObjectsNeedUpload())
      ContentTest.publish(object.local_path, new File(media, object.media_id));
    ContentTest.publish(voice.getLocalPath(), new File(media, voice.media_id));
    video.setUploadFinish(true);
    // Deleting the saved thumbnail makes the download on receipt fetch it again.
    new File(video.getThumbLocalPath()).delete();
    video.clearLocalInfosWhenSend();
    // Clears the voice's local path directly, so its download has to fetch.
    voice.local_path = null;
    InternalMessage videoMessage = new InternalMessage(MessageDirect.receive, video);
    InternalMessage voiceMessage = new InternalMessage(MessageDirect.receive, voice);
    // The thumbnail comes first, through the download run on receipt; the video file and the voice
    // are fetched after it.
    print("thumbnail", videoMessage, ContentTest.download(video::autoDownloadWhenMsgReceived, videoMessage));
    print("video", videoMessage, ContentTest.download(video::downloadVideoFile, videoMessage));
    print("voice", voiceMessage, ContentTest.download(voice::downloadVoiceFile, voiceMessage));
  }

  private static void print(String download, InternalMessage message, ContentTest.Result result)
  {
    System.out.printf("%s download: code %d, file %s, message %s%n", download, result.code, result.file, message.status);
  }
}
