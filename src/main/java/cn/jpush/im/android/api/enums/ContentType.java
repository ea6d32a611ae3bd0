/*
 * Media kinds; their names form the first folder of a media id.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType
{
  image, voice, video
}
