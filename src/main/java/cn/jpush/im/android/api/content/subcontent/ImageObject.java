/*
 * An uploadable image that also carries its width, height and format.
 */
package cn.jpush.im.android.api.content.subcontent;

public class ImageObject extends UploadObject
{
  public Number width;
  public Number height;
  public String format;
}
