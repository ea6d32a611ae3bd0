/*
 * A chat message as the content classes see it; they only ask for its direction.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.enums.MessageDirect;

public abstract class Message
{
  public abstract MessageDirect getDirect();
}
