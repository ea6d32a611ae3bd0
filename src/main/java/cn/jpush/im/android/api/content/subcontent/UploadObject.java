/*
 * One file to upload or download: its local path, server media id, CRC-32, size and upload state.
 * clone copies it shallowly.
 */
package cn.jpush.im.android.api.content.subcontent;

public class UploadObject implements Cloneable
{
  public String resourceId;
  public String local_path;
  public String media_id;
  public Number media_crc32;
  public Number fsize;
  public String hash;
  public Boolean isUploaded;

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
