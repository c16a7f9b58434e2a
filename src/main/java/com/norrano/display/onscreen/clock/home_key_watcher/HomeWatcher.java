/*
 * Turns each ACTION_CLOSE_SYSTEM_DIALOGS broadcast into a call on one listener, chosen by the
 * broadcast's "reason" extra. The listener has to be set before startWatch, because the receiver
 * calls it directly. stopWatch belongs only after startWatch, because Android's unregisterReceiver
 * throws IllegalArgumentException for a receiver that is not registered.
 */
package com.norrano.display.onscreen.clock.home_key_watcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the home key through ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when it is
 * pressed: reason "homekey" is a short press, "recentapps" a long one.
 */
public class HomeWatcher {
    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Any other reason, or none at all, matches neither branch and is ignored.
            if ("homekey".equals(reason)) {
                mListener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mContext.registerReceiver(mReceiver, mFilter);
    }

    public void stopWatch() {
        mContext.unregisterReceiver(mReceiver);
    }
}
