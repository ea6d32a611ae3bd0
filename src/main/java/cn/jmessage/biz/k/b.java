package cn.jmessage.biz.k;

import cn.jmessage.a.c.Logger;
import cn.jmessage.biz.Sdk;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;

import java.io.File;

public class b
{
  private static final String TAG = b.class.getSimpleName();

  private static final int NOT_INITIALISED = 1;

  // Whether the SDK was initialised before the call named by method
  public static boolean b(String method, Object caller)
  {
    if (Sdk.context != null)
      return true;
    Logger.warn(TAG, "SDK not initialised before " + method);
    return false;
  }

  // The same check, which also tells the callback when it fails
  public static boolean a(String method, DownloadCompletionCallback callback)
  {
    if (b(method, callback))
      return true;
    a(callback, NOT_INITIALISED, "SDK not initialised");
    return false;
  }

  public static void a(DownloadCompletionCallback callback, int responseCode, String responseMessage)
  {
    a(callback, responseCode, responseMessage, null);
  }

  public static void a(DownloadCompletionCallback callback, int responseCode, String responseMessage, File file)
  {
    if (callback != null)
      callback.onComplete(responseCode, responseMessage, file);
  }
}
