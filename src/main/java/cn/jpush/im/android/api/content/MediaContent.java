/*
 * Base for contents holding a single media file. It keeps the file's local path and the media id
 * the server copy is stored under, and writes download results back into the message.
 */
package cn.jpush.im.android.api.content;

import cn.jmessage.biz.g.InternalMessage;
import cn.jmessage.biz.k.StringUtils;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;

import java.io.File;
import java.io.FileNotFoundException;

// A content of a single media file
public abstract class MediaContent
{
  protected String media_id;

  protected String local_path;

  public String getLocalPath()
  {
    return this.local_path;
  }

  public abstract boolean needAutoDownloadWhenRecv();

  protected void updateMessageContent(Message message, Object content)
  {
    ((InternalMessage) message).content = content;
  }

  public abstract void cancelDownload(Message message);

  protected void updateMessageStatus(Message message, MessageStatus status)
  {
    ((InternalMessage) message).status = status;
  }

  // Records the file's local path and media id; a null format means the file name's extension
  protected void initMediaMetaInfo(File file, ContentType type, String format)
    throws FileNotFoundException
  {
    // Missing files, directories and zero-byte files are all refused with the file's path as the
    // message.
    if ((file == null) || (!file.isFile()) || (file.length() == 0L))
      throw new FileNotFoundException(String.valueOf(file));
    this.local_path = file.getAbsolutePath();
    // For a file named hello.amr with a null format, the extension amr is used, giving 32 hex
    // digits followed by .amr.
    String resourceId = StringUtils.newResourceId(format == null ? StringUtils.getExtension(file.getName()) : format);
    // With type voice this becomes /voice//, then that resource id; the doubled separator is part
    // of every media id.
    this.media_id = (File.separator + type + File.separator + File.separator + resourceId);
  }
}
