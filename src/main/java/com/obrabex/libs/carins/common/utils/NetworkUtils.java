/*
 * Helpers over the system ConnectivityManager. isNetworkConnected is true only when there is an
 * active network that reports itself as connected.
 */
package com.obrabex.libs.carins.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    
    public static enum NetType {
        /**
         * Each value is a distinct bit (1, 2, 4, 8), so several types can be OR-ed into one int.
         */
        None(1), Mobile(2), Wifi(4), Other(8);
        
       public int value;
        
        private NetType(int v) {
            this.value = v;
        }
        
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }
    
}
