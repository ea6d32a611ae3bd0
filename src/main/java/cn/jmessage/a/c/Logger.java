package cn.jmessage.a.c;

import android.util.Log;

public class Logger
{
  // A warning in Android's log
  public static void warn(String tag, String message)
  {
    Log.w(tag, message);
  }
}
