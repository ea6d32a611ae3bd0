/*
 * Reports whether the device has an active network that is connected. Sdk.context must be set
 * first, or the lookup throws NullPointerException.
 */
package cn.jmessage.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network
{
  public static boolean isConnected()
  {
    ConnectivityManager manager = (ConnectivityManager) Sdk.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    // No active network gives null, which counts as offline.
    return (network != null) && network.isConnected();
  }
}
