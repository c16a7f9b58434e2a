/*
 * Draws a full-screen clock window over other apps and the lock screen while the service runs, set
 * up from the "clock" shared preferences. onCreate creates the Holder_class instance and opens the
 * preferences. Creating_View then inflates and adds the overlay and applies brightness, the memo,
 * the battery display and one of six clock styles, then wakes the screen and sets the font. Styles
 * 1 to 6 start a CountDownTimer that ticks each second and restarts itself every 30 seconds.
 * Styles 4 to 6 also start a Handler runnable that turns a seconds needle. A tap can stop the
 * service, depending on the tap switches. onDestroy then raises the holder's stop flag, removes
 * the runnable and detaches the overlay.
 */
package com.norrano.display.onscreen.clock.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AnalogClock;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrano.display.onscreen.clock.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Myservice extends Service {

    /**
     * Created first in onCreate. The views, timer, handler and flags that Creating_View,
     * mycounter, the runnable and onDestroy all share live in this object.
     */
    Holder_class myholder;
    /**
     * Opened before Creating_View runs. The tap listener reads it again on every tap, so tap
     * switches changed later take effect on the next tap.
     */
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Order matters: Creating_View dereferences both myholder and sharedPreferences, so they
        // must exist before it is called.
        super.onCreate();
        myholder = new Holder_class();
        getting_prefrence();
        Creating_View();
    }

    private void getting_prefrence() {
        sharedPreferences = getSharedPreferences("clock", MODE_PRIVATE);
    }

    private void Creating_View() {
        // Any exception ends setup at that step; it is logged and the service stops, which
        // removes an overlay that was already added.
        try {

            myholder.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Before API 16 only the navigation bar is hidden. From 16 the value also asks for
            // fullscreen layout and immersive mode.
            int statusBarFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }


            // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY. Older releases use
            // TYPE_SYSTEM_ERROR. On both, the flags let the window cover the whole screen and show
            // over the keyguard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                myholder.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSPARENT);
            } else {
                myholder.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSPARENT);


            }
            myholder.params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            myholder.params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            // The flags are applied below API 16 and from API 21 on. On 16 to 20 they are computed
            // but never set, so the bars keep their default state there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myholder.params.systemUiVisibility = statusBarFlag;
            }

            // Inflating with a null parent means the window parameters, not the layout's root
            // attributes, decide the full-screen size.
            myholder.rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clock_service, null);
            // The view is attached before its children are looked up and before updateViewLayout
            // runs below, because updateViewLayout needs a view that is already attached.
            myholder.windowManager.addView(myholder.rootView, myholder.params);

            myholder.img = myholder.rootView.findViewById(R.id.imgsecond);
            myholder.clock_one_relative = myholder.rootView.findViewById(R.id.clock_one_relative);
            myholder.third_clock_layout = myholder.rootView.findViewById(R.id.third_clock_layout);
            myholder.fourth_clock_layout = myholder.rootView.findViewById(R.id.fourth_clock_layout);
            myholder.clock_second_layout = myholder.rootView.findViewById(R.id.clock_second_layout);
            myholder.battery_percent = myholder.rootView.findViewById(R.id.battery_percent);
            myholder.memo_text = myholder.rootView.findViewById(R.id.memo_text);
            myholder.second_clock_hour = myholder.rootView.findViewById(R.id.second_clock_hour);
            myholder.second_clock_minute = myholder.rootView.findViewById(R.id.second_clock_minute);
            myholder.third_clock_hour = myholder.rootView.findViewById(R.id.third_clock_hour);
            myholder.third_clock_min = myholder.rootView.findViewById(R.id.third_clock_min);
            myholder.third_clock_day = myholder.rootView.findViewById(R.id.third_clock_day);
            myholder.third_clock_am_pm = myholder.rootView.findViewById(R.id.third_clock_am_pm);
            myholder.third_clock_month = myholder.rootView.findViewById(R.id.third_clock_month);
            myholder.second_clock_date = myholder.rootView.findViewById(R.id.second_clock_date);
            myholder.third_clock_date = myholder.rootView.findViewById(R.id.third_clock_date);

            // The memo is empty when none is stored. setTextSize(float) reads its value as sp, and
            // the default is 20.
            myholder.memo_text.setText(sharedPreferences.getString("memo_name", ""));
            myholder.memo_text.setTextSize(sharedPreferences.getInt("memo_text_size", 20));

            // Keeps the display on for as long as this overlay is shown.
            myholder.rootView.setKeepScreenOn(true);

            myholder.battery_percent_image = myholder.rootView.findViewById(R.id.battery_percent_image);
            // The switch defaults to on. Turning it off only hides the text and icon; mycounter
            // still writes the level into the hidden text.
            if (!sharedPreferences.getBoolean("battery_status_switch", true)) {
                myholder.battery_percent.setVisibility(View.GONE);
                myholder.battery_percent_image.setVisibility(View.GONE);
            }

            myholder.brightness = sharedPreferences.getInt("brightness_level", 10);
            // screenBrightness takes 0 to 1, so the stored 0 to 255 level is scaled. The default
            // 10 gives about 0.039, and 255 gives 1.0.
            myholder.params.screenBrightness = myholder.brightness / 255.0f;
            myholder.windowManager.updateViewLayout(myholder.rootView, myholder.params);


            myholder.calander = Calendar.getInstance();
            // Calendar.AM is 0. The timer ticks refresh this label for clock 3.
            if (myholder.calander.get(Calendar.AM_PM) == 0) {
                myholder.third_clock_am_pm.setText(" AM");
            } else {
                myholder.third_clock_am_pm.setText(" PM");
            }
            myholder.simpledateformat = new SimpleDateFormat("dd / MM / yyyy");
            // "hh" is the 12-hour hour, 01 to 12.
            myholder.time = new SimpleDateFormat("hh");
            myholder.time_min = new SimpleDateFormat("mm");
            // These first values fill clocks 2 and 3 before the first tick. At 14:05 the strings
            // are "02" and "05".
            String hour = myholder.time.format(myholder.calander.getTime());
            String time_min = myholder.time_min.format(myholder.calander.getTime());
            SimpleDateFormat simpledateformat1 = new SimpleDateFormat("EEEE");
            Date dt = new Date();
            // Full weekday name in the default locale, for example "Monday".
            String days = simpledateformat1.format(dt);

            // These three views are only shown, hidden or styled here. Nothing later refers to
            // them.
            AnalogClock analogClock1 = myholder.rootView.findViewById(R.id.analogClock1);
            AnalogClock analogClock2 = myholder.rootView.findViewById(R.id.analogClock2);
            DigitalClock digitalclock1 = myholder.rootView.findViewById(R.id.digitalclock1);

            // Clocks 1 to 3 are refreshed by mycounter and clocks 4 to 6 by the needle runnable,
            // with mycounter refreshing their battery text. Any other value starts neither.
            myholder.select_clock = sharedPreferences.getInt("clocks", 1);
            // The style number comes from the "clocks" key and defaults to 1.
            if (myholder.select_clock == 1) {

                digitalclock1.setVisibility(View.VISIBLE);
                digitalclock1.setTextColor(sharedPreferences.getInt("font_text_color", Color.WHITE));
                // The digital clock size comes from the same memo_text_size key as the memo. The
                // 75 applies only when that key is absent; a stored value sizes both views.
                digitalclock1.setTextSize(sharedPreferences.getInt("memo_text_size", 75));

                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.GONE);
                myholder.img.setVisibility(View.GONE);
                myholder.third_clock_layout.setVisibility(View.GONE);
                mycounter();
            } else if (myholder.select_clock == 2) {
                // Clock 2 uses the hour and minute fields of the second layout. mycounter adds the
                // date on its first tick.
                myholder.clock_second_layout.setVisibility(View.VISIBLE);
                myholder.second_clock_hour.setText(hour);
                myholder.second_clock_minute.setText(time_min);

                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.GONE);
                myholder.img.setVisibility(View.GONE);
                myholder.third_clock_layout.setVisibility(View.GONE);
                mycounter();
            } else if (myholder.select_clock == 3) {
                // Clock 3 shows the day name, hour and minute now. The date, month and AM/PM are
                // refreshed on each tick.
                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.GONE);
                myholder.third_clock_layout.setVisibility(View.VISIBLE);
                myholder.third_clock_day.setText(days);
                myholder.third_clock_hour.setText(hour);
                myholder.third_clock_min.setText(time_min);
                myholder.img.setVisibility(View.GONE);

                mycounter();

            } else if (myholder.select_clock == 4) {
                // Clock 4 shows the first analog clock with the seconds_needle image. The runnable
                // is called once directly so the needle moves at once, and it then keeps reposting
                // itself.
                myholder.third_clock_layout.setVisibility(View.GONE);
                myholder.clock_second_layout.setVisibility(View.GONE);
                digitalclock1.setVisibility(View.GONE);
                analogClock1.setVisibility(View.VISIBLE);
                analogClock2.setVisibility(View.GONE);

                myholder.img.setImageResource(R.mipmap.seconds_needle);
                myholder.mRunnable.run();
                mycounter();
            } else if (myholder.select_clock == 5) {
                // Clock 5 shows the second analog clock and runs the same needle loop and timer.
                myholder.third_clock_layout.setVisibility(View.GONE);
                myholder.clock_second_layout.setVisibility(View.GONE);
                digitalclock1.setVisibility(View.GONE);
                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.VISIBLE);
                myholder.mRunnable.run();
                mycounter();
            } else if (myholder.select_clock == 6) {
                // Clock 6 hides every other clock, shows the fourth layout, and turns the
                // seconds_needle3 image with the runnable.
                myholder.third_clock_layout.setVisibility(View.GONE);
                myholder.clock_second_layout.setVisibility(View.GONE);
                digitalclock1.setVisibility(View.GONE);
                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.GONE);
                myholder.fourth_clock_layout.setVisibility(View.VISIBLE);
                myholder.img.setImageResource(R.mipmap.seconds_needle3);
                myholder.mRunnable.run();
                mycounter();

            }
            // Called after the overlay exists, so the woken screen shows the clock right away.
            turnOnScreen();

            myholder.clock_one_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = System.currentTimeMillis();
                    // A tap within 300 ms of the previous one counts as a double tap. For example,
                    // taps at 1000 and 1200 ms are 200 ms apart, so the second is a double tap.
                    // lastClickTime starts at 0, so the first tap always takes the single-tap
                    // branch, and stops the service if the single-tap switch is on.
                    if (clickTime - myholder.lastClickTime < myholder.DOUBLE_CLICK_TIME_DELTA) {
                        if (sharedPreferences.getBoolean("on_double_tap_switch", true)) {
                            stopSelf();
                        }
                    } else {
                        if (sharedPreferences.getBoolean("on_singal_tap_switch", true)) {
                            stopSelf();
                        }

                    }
                    // Recorded after either branch, so each tap is measured against the one just
                    // before it.
                    myholder.lastClickTime = clickTime;
                }
            });

            // The font step comes last. If loading a font asset fails, the catch below logs it and
            // stops the service.
            font_style();


        } catch (Exception e) {
            Log.e("log_tag", "Error msg is " + e.toString());
            stopSelf();
        }

    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the display on when the lock is acquired. The lock is released
     * at once, and the overlay's keep-screen-on setting then holds the display on.
     */
    public void turnOnScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wl.acquire();
        wl.release();
    }

    /**
     * Each call builds a new timer and replaces refreshTimer. onFinish calls this method again, so
     * the refresh runs as a chain of 30-second timers.
     */
    private void mycounter() {

        // With miliseconds at 1000, each timer ticks about once a second for 30 seconds and then
        // reaches onFinish.
        myholder.refreshTimer = new CountDownTimer(30000, myholder.miliseconds) {

            public void onTick(long milliSecondRemaining) {

                // A fresh Calendar on every tick, so the time shown follows the clock and the
                // default time zone.
                myholder.calander = Calendar.getInstance();
                myholder.simpledateformat = new SimpleDateFormat("dd / MM / yyyy");
                myholder.time = new SimpleDateFormat("hh");
                myholder.time_min = new SimpleDateFormat("mm");
                String hour = myholder.time.format(myholder.calander.getTime());
                String time_min = myholder.time_min.format(myholder.calander.getTime());
                SimpleDateFormat simpledateformat2 = new SimpleDateFormat("EEEE");
                Date dt = new Date();
                SimpleDateFormat simpledateformat1 = new SimpleDateFormat("dd");
                SimpleDateFormat simpledateformat3 = new SimpleDateFormat("MMMM");
                String days = simpledateformat2.format(dt);
                String current = simpledateformat1.format(myholder.calander.getTime());
                String current_month = simpledateformat3.format(myholder.calander.getTime());
                // Only clocks 2 and 3 get text updates here. For the other styles a tick only
                // refreshes the battery level.
                if (myholder.select_clock == 2) {
                    myholder.clock_second_layout.setVisibility(View.VISIBLE);
                    myholder.second_clock_hour.setText(hour);
                    myholder.second_clock_minute.setText(time_min);
                    myholder.third_clock_layout.setVisibility(View.GONE);

                    // On 5 June in an English locale this reads "05 / June".
                    myholder.second_clock_date.setText(current + " / " + current_month);

                } else if (myholder.select_clock == 3) {

                    myholder.third_clock_layout.setVisibility(View.VISIBLE);
                    myholder.third_clock_day.setText(days);
                    myholder.third_clock_hour.setText(hour);
                    myholder.third_clock_min.setText(time_min);
                    // Recomputed on every tick, so the label changes when the clock passes noon or
                    // midnight.
                    myholder.third_clock_am_pm.setText(myholder.calander.get(Calendar.AM_PM) == 0 ? " AM" : " PM");

                    myholder.third_clock_date.setText(current);
                    myholder.third_clock_month.setText("  " + current_month);
                }


                // Passing a null receiver returns the last sticky battery broadcast without
                // registering anything. The result may be null, which is checked.
                Intent intent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (intent != null) {
                    // The raw EXTRA_LEVEL value is shown as it is: 57 gives "57 %", and a missing
                    // extra gives "-1 %".
                    int battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    myholder.battery_percent.setText(battery + " %");
                }

                // Once onDestroy sets the flag, the next tick cancels the timer. The onFinish call
                // then sees the flag and does not restart the chain.
                if (myholder.stop_service) {
                    this.cancel();
                    onFinish();
                }
            }

            // Starts the next 30-second timer unless the service is stopping.
            public void onFinish() {
                if (!myholder.stop_service)
                    mycounter();


            }
        };

        myholder.refreshTimer.start();

    }

    /**
     * All twelve typefaces are loaded from assets on each call, although only one is applied, and
     * only to the memo text.
     */
    private void font_style() {
        int get_font_no = sharedPreferences.getInt("font_num", 1);
        Typeface boldTypeface_sub_one = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_Bold.ttf");
        Typeface boldTypeface_sub_two = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_BoldItalic.ttf");
        Typeface boldTypeface_sub_three = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_ExtraBold.ttf");
        Typeface boldTypeface_sub_four = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_ExtraBoldItalic.ttf");
        Typeface font_five = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_Italic.ttf");
        Typeface font_six = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_Light.ttf");
        Typeface font_seven = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_LightItalic.ttf");
        Typeface font_ten = Typeface.createFromAsset(getAssets(), "fonts/sun_valley _demo.ttf");


//        ----------------------Raleway Font---------------------------------

        Typeface font_nine = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        Typeface font_eight = Typeface.createFromAsset(getAssets(), "fonts/sun_valley _demo.ttf");

        Typeface font_eleven = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Black.ttf");
        Typeface font_twelve = Typeface.createFromAsset(getAssets(), "fonts/Raleway-BlackItalic.ttf");

        // Font numbers 1 to 11 choose the matching typeface, and the default is 1.
        if (get_font_no == 1) {
            myholder.memo_text.setTypeface(boldTypeface_sub_one);
        } else if (get_font_no == 2) {
            myholder.memo_text.setTypeface(boldTypeface_sub_two);
        } else if (get_font_no == 3) {
            myholder.memo_text.setTypeface(boldTypeface_sub_three);
        } else if (get_font_no == 4) {
            myholder.memo_text.setTypeface(boldTypeface_sub_four);
        } else if (get_font_no == 5) {
            myholder.memo_text.setTypeface(font_five);
        } else if (get_font_no == 6) {
            myholder.memo_text.setTypeface(font_six);
        } else if (get_font_no == 7) {
            myholder.memo_text.setTypeface(font_seven);
        } else if (get_font_no == 8) {
            myholder.memo_text.setTypeface(font_eight);
        } else if (get_font_no == 9) {
            myholder.memo_text.setTypeface(font_nine);
        } else if (get_font_no == 10) {
            myholder.memo_text.setTypeface(font_ten);
        } else if (get_font_no == 11) {
            myholder.memo_text.setTypeface(font_eleven);

        } else {// 12 and any other value

            myholder.memo_text.setTypeface(font_twelve);
        }
        // The same colour key, with the same white default, also colours the digital clock in
        // style 1.
        myholder.memo_text.setTextColor(sharedPreferences.getInt("font_text_color", Color.WHITE));
        myholder.battery_percent.setTextColor(sharedPreferences.getInt("font_text_color", Color.WHITE));
    }

    /**
     * An inner class, so the runnable can reach the service's state and views.
     */
    public class Holder_class {
        ImageView imgsecond3, img2, img;
        WindowManager windowManager;
        WindowManager.LayoutParams params;
        View rootView;
        LinearLayout clock_second_layout;
        RelativeLayout third_clock_layout, clock_one_relative, fourth_clock_layout;
        TextView battery_percent, second_clock_hour, second_clock_minute,
                third_clock_hour, third_clock_min, third_clock_day, third_clock_am_pm,
                third_clock_month, second_clock_date, third_clock_date,memo_text;
        ImageView battery_percent_image;
        Calendar calander;
        SimpleDateFormat time, time_min, simpledateformat;
        /**
         * miliseconds sets both the timer tick and the needle period. select_clock holds the style
         * number from preferences, which decides what each tick updates.
         */
        int brightness, miliseconds = 1000, select_clock;
        private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
        long lastClickTime = 0;
        /**
         * This is false until onDestroy sets it. It is checked by mycounter's tick and onFinish.
         */
        Boolean stop_service = false;
        CountDownTimer refreshTimer = null;
        /**
         * Created while onCreate builds the holder, so the handler is tied to the thread that runs
         * onCreate. The runnable therefore touches img on that thread.
         */
        Handler mHandler = new Handler();
        final Runnable mRunnable = new Runnable() {

            public void run() {
                Date d = new Date();
                // The current second, 0 to 59, sets the needle's start and end angles.
                int s = d.getSeconds();

                try {
                    // Each run turns the needle 6 degrees around its centre (360 / 60). At 15 s it
                    // rotates from 84 to 90 degrees over 1000 ms, and at 0 s from -6 to 0.
                    RotateAnimation rotate = new RotateAnimation(((s - 1) * 6), (s * 6), Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    rotate.setInterpolator(new LinearInterpolator());
                    rotate.setDuration(miliseconds);
                    // Keeps the needle at its end angle until the next run starts a new rotation.
                    rotate.setFillAfter(true);
                    img.startAnimation(rotate);
                } catch (Exception e) {
                    Log.e("log_tag", "Error msg is " + e.toString());
                }
                // Reposts itself every period. Only the removeCallbacks call in onDestroy ends the
                // loop.
                mHandler.postDelayed(this, miliseconds);
            }

        };

    }

    @Override
    public void onDestroy() {
        // Stopping follows this order: the flag ends the timer chain, removeCallbacks ends the
        // needle loop, then the overlay is detached.
        super.onDestroy();
        // stop the repeating timer and the second-hand animation
        myholder.stop_service = true;
        myholder.mHandler.removeCallbacks(myholder.mRunnable);
        disableOverlayView();
    }


    private void disableOverlayView() {
        // Any Throwable is ignored, for example when the view was never added because setup failed
        // early. This keeps a failure here from breaking teardown.
        try {
            if (myholder.windowManager != null && myholder.rootView != null) {
                // Detaches the overlay at once instead of on a later frame.
                myholder.windowManager.removeViewImmediate(myholder.rootView);
                // Object.notify() needs the caller to hold the object's monitor. Without the
                // synchronized block it would throw IllegalMonitorStateException.
                synchronized (myholder.windowManager) {
                    myholder.windowManager.notify();
                }
            }
        } catch (Throwable t) {
        }
    }
}
