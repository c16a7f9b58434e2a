/*
 * Shows a full-screen clock window over other apps and the lock screen, started by the call and
 * screen-off receivers. onCreate loads the "clock" preferences, then enableOverlayView builds the
 * view, picks one of six styles from the "clocks" preference, applies memo, font, brightness and
 * battery settings, wakes the screen and adds the window. Repeating work runs through a chain of
 * 30-second CountDownTimers built by mycounter that tick each second, plus, for analog styles,
 * mRunnable re-posting itself on mHandler. Every close gesture (home key, taps, swipes) sends
 * message 0 to MyCallBack, which calls stopSelf; onDestroy then sets stop_service, cancels the
 * timer and runnable, stops the home watcher and removes the view.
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
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.TableLayout;
import android.widget.TextView;

import com.norrano.display.onscreen.clock.R;
import com.norrano.display.onscreen.clock.home_key_watcher.HomeWatcher;
import com.norrano.display.onscreen.clock.home_key_watcher.OnHomePressedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Clock_Service extends Service {
    Context context;
    TableLayout tab;
    RelativeLayout third_clock_layout, fourth_clock_layout, clock_one_relative;
    LinearLayout clock_second_layout;
    TextView second_clock_minute, second_clock_hour, third_clock_hour, third_clock_min, third_clock_day, third_clock_am_pm, third_clock_month, second_clock_date, third_clock_date;
    WindowManager windowManager;
    /**
     * Style number read from "clocks"; the timer's tick branches on it, so it is set before
     * mycounter is first called.
     */
    int select_clock;
    TextView battery_percent, memo_text;
    ImageView battery_percent_image;
    /**
     * Stored on a 0–255 scale and divided by 255 for the window's brightness fraction.
     */
    int brightness = 0;
    private SharedPreferences sharedPreferences;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private View rootView;
    Calendar calander;
    SimpleDateFormat simpledateformat, time_min, time;
    ImageView img, img2, imgsecond3;
    float initialX, initialY;
    private SharedPreferences.Editor prefEditor;
    /**
     * Created with MyCallBack, so message 0 stops the service; mRunnable also posts itself here.
     */
    Handler mHandler;
    WindowManager.LayoutParams params;
    HomeWatcher mHomeWatcher;
    /**
     * Holds only the latest timer of the chain, which is the one onDestroy cancels.
     */
    CountDownTimer refreshTimer = null;
    /**
     * Shared period: tick interval for mycounter, and both the repost delay and the needle
     * animation length in mRunnable.
     */
    int miliseconds = 1000;
    Boolean misscall = false;
    /**
     * Set only in onDestroy; the tick and onFinish check it to end the timer chain.
     */
    Boolean stop_service = false;
    /**
     * Example: clicks at 1000 ms and 1200 ms are 200 ms apart, under 300, so the second counts as
     * a double tap.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
    long lastClickTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Must exist before enableOverlayView: styles 4–6 call mRunnable.run(), which posts to
        // mHandler, and the listeners send messages to it.
        mHandler = new Handler(new MyCallBack());
        // Must run before enableOverlayView, which reads sharedPreferences throughout.
        getting_prefrence();

        enableOverlayView();
        mHomeWatcher = new HomeWatcher(context);
        // Both home callbacks send message 0, so a home press closes the clock through the same
        // path as a tap.
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHomeLongPressed() {
                mHandler.sendEmptyMessage(0);
            }
        });
        mHomeWatcher.startWatch();

    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    private void getting_prefrence() {
        sharedPreferences = context.getSharedPreferences("clock", Context.MODE_PRIVATE);
    }

    /**
     * Builds the overlay view and attaches it to the window manager. Any exception is logged and
     * stops the service, leaving no overlay.
     */
    private void enableOverlayView() {
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Hiding navigation is the base for old versions; from API 16 the flags also lay out
            // full screen, hide the status bar and use immersive mode.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ERROR. Both variants are full screen, show over the lock screen, dismiss
            // the keyguard and use a transparent pixel format.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSPARENT
                );
            } else {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSPARENT
                );
            }
            // The flags are applied below API 16 or from API 21 on, so on API 16–20 the window
            // gets no systemUiVisibility.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                params.systemUiVisibility = uiOptions;
            }
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            // Inflated with no parent because the window manager becomes its parent in addView.
            rootView = LayoutInflater.from(context).inflate(R.layout.clock_service, null);
            img = rootView.findViewById(R.id.imgsecond);


            clock_one_relative = rootView.findViewById(R.id.clock_one_relative);
            third_clock_layout = rootView.findViewById(R.id.third_clock_layout);
            fourth_clock_layout = rootView.findViewById(R.id.fourth_clock_layout);
            clock_second_layout = rootView.findViewById(R.id.clock_second_layout);
            battery_percent = rootView.findViewById(R.id.battery_percent);
            memo_text = rootView.findViewById(R.id.memo_text);
            second_clock_hour = rootView.findViewById(R.id.second_clock_hour);
            second_clock_minute = rootView.findViewById(R.id.second_clock_minute);
            third_clock_hour = rootView.findViewById(R.id.third_clock_hour);
            third_clock_min = rootView.findViewById(R.id.third_clock_min);
            third_clock_day = rootView.findViewById(R.id.third_clock_day);
            third_clock_am_pm = rootView.findViewById(R.id.third_clock_am_pm);
            third_clock_month = rootView.findViewById(R.id.third_clock_month);
            second_clock_date = rootView.findViewById(R.id.second_clock_date);
            third_clock_date = rootView.findViewById(R.id.third_clock_date);

            // The memo defaults to an empty string at size 20; the same memo_text_size key sizes
            // the style 1 digital clock with a default of 75.
            memo_text.setText(sharedPreferences.getString("memo_name", ""));
            memo_text.setTextSize(sharedPreferences.getInt("memo_text_size", 20));
            // Keeps the screen on for as long as this window is shown, after turnOnScreen releases
            // its wake lock.
            rootView.setKeepScreenOn(true);

            battery_percent_image = rootView.findViewById(R.id.battery_percent_image);
            // The battery views are hidden only when the switch is explicitly false; an unset
            // switch shows them.
            if (sharedPreferences.getBoolean("battery_status_switch", true) == false) {
                battery_percent.setVisibility(View.GONE);
                battery_percent_image.setVisibility(View.GONE);
            }
            brightness = sharedPreferences.getInt("brightness_level", 10);
            // The float cast avoids integer division, which would give 0 for any level under 255.
            // Example: the default 10 gives 10/255 ≈ 0.039, and 255 gives 1.0.
            params.screenBrightness = brightness / (float) 255;

            calander = Calendar.getInstance();
            // Calendar.AM_PM is 0 for AM and 1 for PM. The timer refreshes this label for style 3.
            int value = calander.get(Calendar.AM_PM);
            if (value == 0) {
                third_clock_am_pm.setText(" AM");
            } else {
                third_clock_am_pm.setText(" PM");
            }
            simpledateformat = new SimpleDateFormat("dd / MM / yyyy");
            // "hh" is the two-digit 12-hour hour and "mm" the minutes, so 14:05 shows "02" and
            // "05". These set the first values; the timer refreshes them for styles 2 and 3.
            time = new SimpleDateFormat("hh");
            time_min = new SimpleDateFormat("mm");
            String timeString = time.format(calander.getTime());
            String timeString_min = time_min.format(calander.getTime());
            java.util.Date date = new java.util.Date();
            // "EEEE" gives the full weekday name in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            String nameOfDay = sdf.format(date);


            final AnalogClock analogClock1 = rootView.findViewById(R.id.analogClock1);
            final AnalogClock analogClock2 = rootView.findViewById(R.id.analogClock2);
            final DigitalClock digitalClock = rootView.findViewById(R.id.digitalclock1);
            // Styles 1–3 are text clocks refreshed by mycounter. Styles 4–6 are analog faces
            // driven by mRunnable, with mycounter refreshing their battery text. Any other value
            // starts neither.
            select_clock = sharedPreferences.getInt("clocks", 1);

            // Style 1 uses a DigitalClock that keeps its own time, so here mycounter only
            // refreshes the battery text.
            if (select_clock == 1) {
                digitalClock.setVisibility(View.VISIBLE);
                digitalClock.setTextColor(sharedPreferences.getInt("font_text_color", Color.WHITE));
                digitalClock.setTextSize(sharedPreferences.getInt("memo_text_size", 75));
                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                third_clock_layout.setVisibility(View.GONE);
                mycounter();
            } else if (select_clock == 2) {
                clock_second_layout.setVisibility(View.VISIBLE);
                second_clock_hour.setText(timeString);
                second_clock_minute.setText(timeString_min);
                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                third_clock_layout.setVisibility(View.GONE);
                mycounter();
            } else if (select_clock == 3) {

                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.GONE);
                third_clock_layout.setVisibility(View.VISIBLE);
                third_clock_day.setText(nameOfDay);
                third_clock_hour.setText(timeString);
                third_clock_min.setText(timeString_min);
                img.setVisibility(View.GONE);
                mycounter();
            } else if (select_clock == 4) {
                third_clock_layout.setVisibility(View.GONE);
                clock_second_layout.setVisibility(View.GONE);
                digitalClock.setVisibility(View.GONE);
                analogClock1.setVisibility(View.VISIBLE);
                analogClock2.setVisibility(View.GONE);
                img.setImageResource(R.mipmap.seconds_needle);
                mRunnable.run();
                mycounter();
            } else if(select_clock==5){
                third_clock_layout.setVisibility(View.GONE);
                clock_second_layout.setVisibility(View.GONE);
                digitalClock.setVisibility(View.GONE);
                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.VISIBLE);
                mRunnable.run();
                mycounter();

            }
            else if(select_clock==6){
                third_clock_layout.setVisibility(View.GONE);
                clock_second_layout.setVisibility(View.GONE);
                digitalClock.setVisibility(View.GONE);
                analogClock1.setVisibility(View.GONE);
                analogClock2.setVisibility(View.GONE);
                fourth_clock_layout.setVisibility(View.VISIBLE);
                img.setImageResource(R.mipmap.seconds_needle3);
                mRunnable.run();
                mycounter();
            }

            // A click within 300 ms of the previous one takes the double-tap branch, and any other
            // click the single-tap branch; both switches default to true.
            clock_one_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {

                        if (sharedPreferences.getBoolean("on_double_tap_switch", true) == true) {
                            mHandler.sendEmptyMessage(0);
                        }

                    } else {

                        if (sharedPreferences.getBoolean("on_singal_tap_switch", true) == true) {
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                    // Updated on every click, so a third click is measured against the second, not
                    // the first.
                    lastClickTime = clickTime;
                }
            });

            // Called after the views are found, since it styles memo_text and battery_percent.
            font_style();

            // With a null receiver, registerReceiver registers nothing and returns the last sticky
            // battery intent, giving a one-off reading.
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (batteryStatus != null) {
                // A missing level extra becomes -1 and is shown as "-1 %".
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                battery_percent.setText(level + " %");

            }
            // Wakes the screen before the window is added, so it shows even when started on
            // screen-off.
            turnOnScreen();
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN records the start point and UP compares against it; other actions are
                    // ignored.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = event.getX();
                            initialY = event.getY();

                            break;
                        case MotionEvent.ACTION_UP:

                            float finalX = event.getX();
                            float finalY = event.getY();

                            // a swipe of more than 500 px in any direction closes the clock
                            if (initialX + 500 < finalX) {
                                // Swipes close the clock only when on_fling_tap_switch is on,
                                // which defaults to false. Example: down at x=100, up at x=700
                                // gives 100 + 500 < 700, so message 0 is sent.
                                if (sharedPreferences.getBoolean("on_fling_tap_switch", false) == true) {
                                    mHandler.sendEmptyMessage(0);
                                }

                            }
                            if (initialX - 500 > finalX) {
                                if (sharedPreferences.getBoolean("on_fling_tap_switch", false) == true) {
                                    mHandler.sendEmptyMessage(0);
                                }

                            }
                            if (initialY + 500 < finalY) {
                                if (sharedPreferences.getBoolean("on_fling_tap_switch", false) == true) {
                                    mHandler.sendEmptyMessage(0);
                                }

                            }
                            // The four checks are independent, so a long diagonal swipe can send
                            // message 0 twice.
                            if (initialY - 500 > finalY) {
                                if (sharedPreferences.getBoolean("on_fling_tap_switch", false) == true) {
                                    mHandler.sendEmptyMessage(0);
                                }

                            }

                            break;
                        default:
                            break;
                    }
                    // Returns false so the event is not consumed here and normal view handling
                    // continues.
                    return false;
                }
            });


            // If the window cannot be added, the exception lands in the catch below, which stops
            // the service.
            windowManager.addView(rootView, params);


        } catch (Exception ex) {
            Log.e("log_tag", "Error msg is " + ex.toString());
            // Stopping here ends the service when the overlay could not be built or added.
            stopSelf();
        }

    }


    /**
     * Runs a 30-second CountDownTimer that ticks every miliseconds, and its onFinish builds the
     * next one, so the refresh runs until stop_service is set.
     */
    private void mycounter() {
        refreshTimer = new CountDownTimer(30000, miliseconds) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Reads the current time afresh on every tick, so a late tick still shows the
                // right minute.
                calander = Calendar.getInstance();
                simpledateformat = new SimpleDateFormat("dd / MM / yyyy");

                time = new SimpleDateFormat("hh");
                time_min = new SimpleDateFormat("mm");


                String timeString = time.format(calander.getTime());
                String timeString_min = time_min.format(calander.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                java.util.Date date = new java.util.Date();
                String nameOfDay = sdf.format(date);
                // "dd" and "MMMM" give the day of month and the full month name. Example: 3 March
                // gives "03" and "March", which style 2 shows as "03 / March".
                SimpleDateFormat formatter = new SimpleDateFormat("dd");
                String today = formatter.format(calander.getTime());
                SimpleDateFormat format = new SimpleDateFormat("MMMM");
                String finalDay = format.format(calander.getTime());

                // Only styles 2 and 3 have text to refresh; for the other styles each tick only
                // updates the battery.
                if (select_clock == 2) {
                    clock_second_layout.setVisibility(View.VISIBLE);
                    second_clock_hour.setText(timeString);
                    second_clock_minute.setText(timeString_min);
                    third_clock_layout.setVisibility(View.GONE);
                    second_clock_date.setText(today + " / " + finalDay);
                } else if (select_clock == 3) {
                    third_clock_layout.setVisibility(View.VISIBLE);
                    third_clock_day.setText(nameOfDay);
                    third_clock_hour.setText(timeString);
                    third_clock_min.setText(timeString_min);
                    // Refreshed every tick so the label flips when the time crosses noon or
                    // midnight.
                    third_clock_am_pm.setText(calander.get(Calendar.AM_PM) == 0 ? " AM" : " PM");
                    third_clock_date.setText(today);
                    third_clock_month.setText("  " + finalDay);

                }

                // Same sticky-intent read as in enableOverlayView, repeated every second.
                Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                if (batteryStatus != null) {
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                    battery_percent.setText(level + " %");

                }


                // onFinish is called by hand after cancel, and because stop_service is true it
                // does not start another timer.
                if (stop_service == true) {
                    this.cancel();
                    onFinish();

                }

            }

            @Override
            public void onFinish() {
                // Starts the next 30-second timer, which replaces refreshTimer.
                if (stop_service == false) {
                    mycounter();
                }

            }
        };

        refreshTimer.start();
    }

    private void font_style() {
        // Values 1–11 pick a font; any other value, such as 0 or 12, falls to the last branch,
        // Raleway Black Italic.
        int num = sharedPreferences.getInt("font_num", 1);


        // Twelve typefaces are loaded from assets on each call though only one is used; numbers 8
        // and 10 load the same file.
        Typeface openSans_Bold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_Bold.ttf");
        Typeface openSans_BoldItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_BoldItalic.ttf");
        Typeface openSans_ExtraBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_ExtraBold.ttf");
        Typeface openSans_ExtraBoldItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_ExtraBoldItalic.ttf");
        Typeface openSans_Italic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_Italic.ttf");
        Typeface openSans_Light = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_Light.ttf");
        Typeface openSans_LightItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_LightItalic.ttf");
        Typeface sunValley = Typeface.createFromAsset(getAssets(), "fonts/sun_valley _demo.ttf");
        Typeface ralewayBold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        Typeface sunValleyCopy = Typeface.createFromAsset(getAssets(), "fonts/sun_valley _demo.ttf");
        Typeface ralewayBlack = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Black.ttf");
        Typeface ralewayBlackItalic = Typeface.createFromAsset(getAssets(), "fonts/Raleway-BlackItalic.ttf");


        if (num == 1) {
            memo_text.setTypeface(openSans_Bold);
        } else if (num == 2) {
            memo_text.setTypeface(openSans_BoldItalic);
        } else if (num == 3) {
            memo_text.setTypeface(openSans_ExtraBold);
        } else if (num == 4) {
            memo_text.setTypeface(openSans_ExtraBoldItalic);
        } else if (num == 5) {
            memo_text.setTypeface(openSans_Italic);
        } else if (num == 6) {
            memo_text.setTypeface(openSans_Light);
        } else if (num == 7) {
            memo_text.setTypeface(openSans_LightItalic);
        } else if (num == 8) {
            memo_text.setTypeface(sunValley);
        } else if (num == 9) {
            memo_text.setTypeface(ralewayBold);
        } else if (num == 10) {
            memo_text.setTypeface(sunValleyCopy);
        } else if (num == 11) {
            memo_text.setTypeface(ralewayBlack);
        } else {
            memo_text.setTypeface(ralewayBlackItalic);
        }
        // The battery text shares the memo's color preference, which defaults to white.
        memo_text.setTextColor(sharedPreferences.getInt("font_text_color", Color.WHITE));
        battery_percent.setTextColor(sharedPreferences.getInt("font_text_color", Color.WHITE));
    }

    /**
     * Example: at second 15 the needle turns from 84° to 90° around its center, 6° per second for
     * a full turn in 60 seconds; at second 0 it turns from -6° to 0°.
     */
    final Runnable mRunnable = new Runnable() {
        public void run() {
            java.util.Date date = new java.util.Date();
            int s = date.getSeconds();


            try {
                RotateAnimation anim = new RotateAnimation((s - 1) * 6, s * 6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setDuration(miliseconds);
                // Without fill-after the needle would snap back to its original angle when each
                // one-second animation ends.
                anim.setFillAfter(true);  // Tell it to persist after the animation ends
                img.startAnimation(anim);
            } catch (Exception ex) {
                Log.e("log_tag", "Error msg is " + ex.toString());
            }
            // Re-posts itself every miliseconds until onDestroy removes it from mHandler.
            mHandler.postDelayed(this, miliseconds);

        }

    };

    public void turnOnScreen() {
        // turn on screen
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
        // released at once, and setKeepScreenOn on rootView then keeps the screen lit.
        PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
        wl.acquire();
        wl.release();
    }

    private void disableOverlayView() {
        try {
            // rootView is null when enableOverlayView failed before inflating, and then there is
            // nothing to remove.
            if (windowManager != null && rootView != null) {
                windowManager.removeViewImmediate(rootView);

                // notify must be called while holding windowManager's monitor, or Java throws
                // IllegalMonitorStateException; it wakes any thread waiting on that object.
                synchronized (windowManager) {
                    windowManager.notify();
                }
            }
        } catch (Throwable e) {
        }
    }


    class MyCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // Only message 0 acts; any other code is ignored. Returning false lets the Handler's
            // own handleMessage run as well.
            if (message != null) {
                switch (message.what) {

                    case 0:
                        stopSelf();
                        break;

                    default:
                        break;
                }
            }
            return false;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so a tick still running ends the timer chain instead of starting a new one.
        stop_service = true;

        try {
            // refreshTimer stays null unless a style from 1 to 6 started it. The resulting exception
            // is swallowed.
            refreshTimer.cancel();
        } catch (Exception e) {
        }
        try {
            mHomeWatcher.stopWatch();
        } catch (Exception e) {
        }

        // Stops the needle animation loop; otherwise mRunnable would keep re-posting itself after
        // the service is gone.
        mHandler.removeCallbacks(mRunnable);


        try {
            // Removing the overlay last hides the window only after all updates to its views have
            // been stopped.
            disableOverlayView();
        } catch (Exception e) {
        }


    }


}
