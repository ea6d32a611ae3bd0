package cn.jmessage.biz;

import android.content.Context;

public class b_2
{
  // The application context, set when the SDK is initialised
  public static Context j;

  // The media server's address: each media id is fetched from it
  public static String k;
}
