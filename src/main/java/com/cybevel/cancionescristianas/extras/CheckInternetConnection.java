/*
 * Reports whether the device has an active network that is connected or connecting, and asks
 * ConnectivityManager through the stored Context on each call.
 */
package com.cybevel.cancionescristianas.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {
    private Context mContext;

    public CheckInternetConnection(Context context){
        this.mContext = context;
    }

    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null){
            NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();

            // A missing connectivity service or no active network both fall through to false.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())
                return true;
        }

        return false;
    }
}
