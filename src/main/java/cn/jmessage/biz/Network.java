package cn.jmessage.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network
{
  // Whether the device has a connected network
  public static boolean isConnected()
  {
    ConnectivityManager manager = (ConnectivityManager) Sdk.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    return (network != null) && network.isConnected();
  }
}
