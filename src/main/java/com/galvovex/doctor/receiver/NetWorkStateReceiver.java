/*
 * Shows a short toast when a broadcast arrives and no active network is connected; a connected
 * network produces nothing.
 */
package com.galvovex.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/** On a connectivity change, tells the user when the device has no network. */
public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the toast
        // still appears instead of a null dereference.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, "网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
