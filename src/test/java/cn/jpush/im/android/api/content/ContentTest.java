/*
 * Robolectric tests that run the video and voice contents end to end against a media server made
 * of a temporary folder and reached through file: URLs. Each test builds a content from small
 * files, copies them into the folder under their media ids and clears the local paths as a
 * receiver would. It then downloads through a latch-based callback and checks paths, CRCs and the
 * message status.
 */
package cn.jpush.im.android.api.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import cn.jmessage.biz.Sdk;
import cn.jmessage.biz.g.InternalMessage;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.subcontent.UploadObject;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import com.qiniu.android.utils.Crc32;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private File server;
  /**
   * Shared by all the tests, which read the status and content that downloads write into it.
   */
  private final InternalMessage message = new InternalMessage(MessageDirect.receive, null);

  @Before
  public void setUp() throws Exception
  {
    Sdk.context = RuntimeEnvironment.getApplication();
    server = tmp.newFolder();
    // A media id such as /video//x added to this URL names a file inside the server folder.
    Sdk.mediaServer = "file:" + server.getPath();
  }

  @Test
  public void createsVideoFromFileAndThumbnail() throws Exception
  {
    VideoContent video = video(true);
    UploadObject file = video.ObjectsNeedUpload().get(0);
    // The 11 bytes come from the text video bytes, and 7 is the duration passed in video().
    assertEquals("clip.mp4 mp4 11 7", video.getFileName() + " " + video.getFormat() + " " + video.getMediaFileSize()
        + " " + video.getDuration());
    assertEquals(Crc32.file(new File(video.getVideoLocalPath())), file.media_crc32.longValue());
    // The video's media id is built from the resource id of its upload object.
    assertEquals("/video//" + file.resourceId, video.getVideoMediaID());
    // The thumbnail is the 4 by 3 bitmap saved as PNG; 48 is the expected size of its file.
    assertEquals("4 3 48 png", video.getThumbWidth() + " " + video.getThumbHeight() + " " + video.getThumbFsize()
        + " " + video.getThumbFormat());
    assertEquals(Crc32.file(new File(video.getThumbLocalPath())), video.getThumbCrc32().longValue());
    assertEquals("/image//" + video.getThumbResourceId(), video.getThumbMediaId());
    // Both a missing file and a directory are refused.
    assertThrows(FileNotFoundException.class, () -> new VideoContent(null, null, new File(server, "none"), null, 1));
    assertThrows(FileNotFoundException.class, () -> new VideoContent(null, null, server, null, 1));
  }

  @Test
  public void tracksUploadAndClonesDeeply() throws Exception
  {
    VideoContent video = video(true);
    assertEquals(2, video.ObjectsNeedUpload().size());
    video.setUploadFinish(true);
    VideoContent copy = (VideoContent) video.clone();
    // If the copy's change leaves the original finished, the clone copied its upload objects
    // instead of sharing them.
    copy.ObjectsNeedUpload().get(1).isUploaded = false;
    assertFalse(copy.isUploadFinished());
    assertTrue(video.isUploadFinished());
    copy.clearLocalInfosWhenSend();
    assertNull(copy.getVideoLocalPath());
    assertNull(copy.getThumbLocalPath());
    assertNotNull(video.getThumbLocalPath());
  }

  @Test
  public void downloadsThumbnailOfReceivedVideo() throws Exception
  {
    VideoContent sent = video(true);
    Result local = new Result();
    // The result is read without waiting, so for a thumbnail that is already local the callback
    // has run before the call returns.
    sent.downloadThumbImage(message, local);
    assertEquals(sent.getThumbLocalPath(), local.file.getPath());
    VideoContent received = receive(sent);
    // Cloned before downloading, so this copy has no local thumbnail and will fetch it again
    // later.
    VideoContent corrupt = (VideoContent) received.clone();
    Result result = download(received::autoDownloadWhenMsgReceived, message);
    assertEquals(received.getThumbLocalPath(), result.file.getAbsolutePath());
    assertEquals(sent.getThumbCrc32().longValue(), Crc32.file(result.file));
    // Receiving must write the content and a success status back into the message.
    assertSame(received, message.content);
    assertEquals(MessageStatus.receive_success, message.status);
    // Overwrites the server's thumbnail with one byte, so its CRC no longer matches.
    Files.write(new File(server, sent.getThumbMediaId()).toPath(), new byte[] {1});
    assertNotEquals(0, download(corrupt::downloadThumbImage, message).code);
    assertEquals(MessageStatus.receive_fail, message.status);
    // A video without a thumbnail reports success with no file.
    Result none = download(video(false)::downloadThumbImage, message);
    assertEquals(0, none.code);
    assertNull(none.file);
    assertEquals(MessageStatus.receive_success, message.status);
  }

  @Test
  public void downloadsVideoFile() throws Exception
  {
    VideoContent received = receive(video(false));
    // The received copy has no local video, so the file is fetched from the server folder and its
    // path recorded.
    Result result = download(received::downloadVideoFile, message);
    assertEquals("video bytes", new String(Files.readAllBytes(result.file.toPath())));
    assertEquals(result.file.getAbsolutePath(), received.getVideoLocalPath());
  }

  @Test
  public void cancelsVideoDownloadInProgress() throws Exception
  {
    VideoContent received = receive(video(false));
    // The bytes that the HTTP server sends in place of the folder.
    byte[] body = Files.readAllBytes(new File(server, received.getVideoMediaID()).toPath());
    // Port 0 lets the system choose a free port on the loopback address.
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    http.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, body.length);
      // The download registers before it connects, so this cancel finds its flag; it comes after
      // the headers but before the body, so the loop stops before writing.
      received.cancelDownload(message);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    http.start();
    Sdk.mediaServer = "http://127.0.0.1:" + http.getAddress().getPort();
    Result result = download(received::downloadVideoFile, message);
    http.stop(0);
    assertNotEquals(0, result.code);
    // A cancelled download leaves neither a recorded path nor a file.
    assertNull(received.getVideoLocalPath());
    assertFalse(new File(Sdk.context.getFilesDir(), received.getVideoMediaID()).exists());
  }

  @Test
  public void createsAndDownloadsVoice() throws Exception
  {
    VoiceContent sent = new VoiceContent(write("hello.amr", "voice"), 3);
    assertEquals(3, sent.getDuration());
    // The media id is /voice//, a word-character id, then the recording's .amr extension.
    assertTrue(sent.media_id.matches("/voice//\\w+\\.amr"));
    assertThrows(FileNotFoundException.class, () -> new VoiceContent(write("empty.amr", ""), 1));
    publish(sent.getLocalPath(), new File(server, sent.media_id));
    // A bare content with only the media id, as a receiver would have.
    VoiceContent received = new VoiceContent();
    received.media_id = sent.media_id;
    Result result = download(received::downloadVoiceFile, message);
    assertEquals("voice", new String(Files.readAllBytes(result.file.toPath())));
    assertEquals(result.file.getAbsolutePath(), received.getLocalPath());
    assertEquals(MessageStatus.receive_success, message.status);
    // A media id with no file on the server makes the fetch fail and sets receive_fail.
    received.media_id = "/voice//missing.amr";
    received.local_path = null;
    assertNotEquals(0, download(received::downloadVoiceFile, message).code);
    assertEquals(MessageStatus.receive_fail, message.status);
  }

  @Test
  public void answersWithoutNetworkOrInitialisation() throws Exception
  {
    // Clearing the shadow's active network makes the device look offline.
    shadowOf(Sdk.context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    Result offline = new Result();
    new VideoContent().downloadVideoFile(message, offline);
    // The code the content reports when there is no network.
    assertEquals(871310, offline.code);
    Sdk.context = null;
    VideoContent empty = new VideoContent(null, null, write("late.mp4", "x"), null, 1);
    // Built before initialisation, the content records no file name.
    assertNull(empty.getFileName());
    Result early = new Result();
    empty.downloadVideoFile(message, early);
    // A download without initialisation must still answer the callback with an error code.
    assertNotEquals(0, early.code);
  }

  private VideoContent video(boolean thumbnail) throws Exception
  {
    // A 4 by 3 ARGB bitmap when a thumbnail is wanted, otherwise none.
    Bitmap bitmap = thumbnail ? Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888) : null;
    return new VideoContent(bitmap, "png", write("clip.mp4", "video bytes"), null, 7);
  }

  // The sent content as it arrives: its files on the server, none of its local paths
  private VideoContent receive(VideoContent sent) throws Exception
  {
    // Copies each file into the server folder under its media id, as an upload would.
    for (UploadObject object : sent.ObjectsNeedUpload())
      publish(object.local_path, new File(server, object.media_id));
    VideoContent received = (VideoContent) sent.clone();
    // With local paths cleared only media ids remain, so downloads must fetch from the server.
    received.clearLocalInfosWhenSend();
    return received;
  }

  /**
   * Creates the folders first; Files.copy throws if the target already exists.
   */
  static void publish(String localPath, File copy) throws Exception
  {
    copy.getParentFile().mkdirs();
    Files.copy(new File(localPath).toPath(), copy.toPath());
  }

  private File write(String name, String text) throws Exception
  {
    File file = new File(tmp.getRoot(), name);
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  /**
   * Records the code and file, then releases the latch so a test can wait for a download on
   * another thread.
   */
  static class Result extends DownloadCompletionCallback
  {
    final CountDownLatch done = new CountDownLatch(1);
    int code;
    File file;

    @Override
    public void onComplete(int responseCode, String responseMessage, File file)
    {
      this.code = responseCode;
      this.file = file;
      done.countDown();
    }
  }

  // Starts the download and waits for its result
  static Result download(BiConsumer<Message, DownloadCompletionCallback> call, InternalMessage message) throws Exception
  {
    Result result = new Result();
    call.accept(message, result);
    // Fails the test if no answer comes within ten seconds.
    assertTrue(result.done.await(10, TimeUnit.SECONDS));
    return result;
  }
}
