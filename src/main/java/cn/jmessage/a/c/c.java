package cn.jmessage.a.c;

import android.util.Log;

public class c
{
  // A warning in Android's log
  public static void f(String tag, String message)
  {
    Log.w(tag, message);
  }
}
