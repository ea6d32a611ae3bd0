/*
 * Outcome of receiving a message's media.
 */
package cn.jpush.im.android.api.enums;

public enum MessageStatus
{
  receive_success, receive_fail
}
