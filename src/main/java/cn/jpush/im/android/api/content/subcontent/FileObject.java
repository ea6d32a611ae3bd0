/*
 * An uploadable file that also carries its file name.
 */
package cn.jpush.im.android.api.content.subcontent;

public class FileObject extends UploadObject
{
  public String fname;
}
