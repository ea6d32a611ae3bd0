/*
 * A concrete message that the content classes update in place, setting its content and its
 * download status.
 */
package cn.jmessage.biz.g;

import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;

// The SDK's message: its direction, status and content
public class InternalMessage extends Message
{
  public MessageDirect direct;
  /**
   * Null until a download sets it; the constructor leaves it unset.
   */
  public MessageStatus status;
  public Object content;

  public InternalMessage(MessageDirect direct, Object content)
  {
    this.direct = direct;
    this.content = content;
  }

  @Override
  public MessageDirect getDirect()
  {
    return this.direct;
  }
}
