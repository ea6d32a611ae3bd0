/*
 * Checks that the SDK was initialised and passes results to download callbacks, skipping null
 * callbacks.
 */
package cn.jmessage.biz.k;

import cn.jmessage.a.c.Logger;
import cn.jmessage.biz.Sdk;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;

import java.io.File;

public class CommonUtils
{
  private static final String TAG = CommonUtils.class.getSimpleName();

  /**
   * Code reported when a call comes before initialisation.
   */
  private static final int NOT_INITIALISED = 1;

  // Whether the SDK was initialised before the call named by method
  public static boolean checkInit(String method, Object caller)
  {
    // Only Sdk.context is checked; mediaServer may still be unset.
    if (Sdk.context != null)
      return true;
    Logger.warn(TAG, "SDK not initialised before " + method);
    return false;
  }

  public static boolean checkInitAndReport(String method, DownloadCompletionCallback callback)
  {
    // On failure the callback is answered at once, with no file.
    if (checkInit(method, callback))
      return true;
    complete(callback, NOT_INITIALISED, "SDK not initialised");
    return false;
  }

  public static void complete(DownloadCompletionCallback callback, int responseCode, String responseMessage)
  {
    complete(callback, responseCode, responseMessage, null);
  }

  public static void complete(DownloadCompletionCallback callback, int responseCode, String responseMessage, File file)
  {
    // A null callback means no result is wanted, so nothing is called.
    if (callback != null)
      callback.onComplete(responseCode, responseMessage, file);
  }
}
