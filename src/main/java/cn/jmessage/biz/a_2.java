package cn.jmessage.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class a_2
{
  // Whether the device has a connected network
  public static boolean h()
  {
    ConnectivityManager manager = (ConnectivityManager) b_2.j.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    return (network != null) && network.isConnected();
  }
}
