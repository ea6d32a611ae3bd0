/*
 * Global state shared by the SDK's classes; both fields must be set before any download.
 */
package cn.jmessage.biz;

import android.content.Context;

public class Sdk
{
  // The application context, set when the SDK is initialised
  public static Context context;

  // The media server's address: each media id is fetched from it
  public static String mediaServer;
}
