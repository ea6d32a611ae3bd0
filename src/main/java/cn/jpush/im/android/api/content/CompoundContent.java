/*
 * Base for contents made of several uploadable files. Subclasses list their files, track whether
 * all of them were uploaded, download them on receipt and cancel those downloads. This class
 * writes results back into the message and provides a shallow clone.
 */
package cn.jpush.im.android.api.content;

import cn.jmessage.biz.g.InternalMessage;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.subcontent.UploadObject;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

// A content made of several files, each uploaded and downloaded on its own
public abstract class CompoundContent implements Cloneable
{
  protected ContentType contentType;

  public abstract List<UploadObject> ObjectsNeedUpload();

  public abstract boolean isUploadFinished();

  public abstract void setUploadFinish(boolean finished);

  public abstract boolean needAutoDownloadWhenRecv();

  /**
   * The message must be an InternalMessage, or the cast throws ClassCastException.
   */
  protected void updateMessageContent(Message message, Object content)
  {
    ((InternalMessage) message).content = content;
  }

  public abstract void autoDownloadWhenMsgReceived(Message message, DownloadCompletionCallback callback);

  protected void updateMessageStatus(Message message, MessageStatus status)
  {
    ((InternalMessage) message).status = status;
  }

  public abstract void clearLocalInfosWhenSend();

  public abstract void cancelDownload(Message message);

  @Override
  public Object clone()
  {
    try
    {
      // Object.clone copies fields shallowly, so a subclass holding lists or upload objects must
      // copy them itself to keep clones apart.
      return super.clone();
    }
    catch (CloneNotSupportedException cloneError)
    {
      // Cannot be reached, since this class implements Cloneable.
      throw new AssertionError(cloneError);
    }
  }
}
