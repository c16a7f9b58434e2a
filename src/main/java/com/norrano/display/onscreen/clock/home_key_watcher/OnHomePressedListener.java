/*
 * Callback interface with separate methods for short and long home-key presses.
 */
package com.norrano.display.onscreen.clock.home_key_watcher;

public interface OnHomePressedListener {

    void onHomePressed();  // short press
    void onHomeLongPressed();
}
