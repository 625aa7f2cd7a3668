/*
 * Tracks battery level, status and plug source from system broadcasts, and estimates time left
 * from how long recent one-percent steps took. start registers a BatteryReceiver, and each battery
 * broadcast reaches onBatteryChanged. That method works out the level, runs computeEstimate
 * against the previous reading, stores the new one and dispatches an event to the listener.
 * Stability and milliseconds per percent are saved in shared preferences for each status and plug
 * pair, and reloaded when that pair changes. Screen changes can re-run the estimate through
 * update, and stop unregisters and resets. onMessage instead averages five current readings 250 ms
 * apart and estimates from the charge counter.
 */
package com.evmeRen.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Message;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.WeakHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class BatteryMonitor
        implements MessageCallback {

  /**
   * Last reading stored by onBatteryChanged. -1 means none yet, so the first broadcast is treated
   * as a change of status and plug.
   */
  int lastStatus = -1;
  int lastPlugged = -1;
  int lastLevel = -1;
  /**
   * -1 until computeEstimate first runs and again after stop; computeEstimate sets it to 0. update
   * skips work while it is -1, and setScreenOn reads it to decide whether to update.
   */
  int estimateState = -1;

  boolean screenOn;

  /**
   * Set only on Motorola devices before KitKat when the sysfs charge_counter file is readable;
   * while set, onBatteryChanged reads the level from it instead of from the broadcast.
   */
  File chargeFile;
  /**
   * Stability from 0 to 3 for the current status and plug pair, loaded from and written to
   * preferences.
   */
  private int stableState;
  /**
   * Milliseconds per one percent of level; computeEstimate multiplies it by the percent left or
   * the percent still to fill.
   */
  private long estimateMs;
  /**
   * At most four recent readings, oldest first, created on the first change of status or plug.
   */
  private ArrayList<BatterySample> samples;

  /**
   * Looked up by reflection on Lollipop and later; it stays null if the lookup fails, and
   * readProperty then returns Integer.MIN_VALUE.
   */
  private Method intPropertyMethod;
  private BatteryManager batteryManager;

  private Context context;
  private BroadcastReceiver receiver;
  private BatteryListener listener;
  private WeakHandler handler;

  private final SharedPreferences prefs;

  public BatteryMonitor(Context context) {

    int sdk = AndroidUtils.getSdkVersion();
    prefs = context.getSharedPreferences("bwlib_prefs", Context.MODE_PRIVATE);

    // Motorola devices before KitKat read the level from a kernel file. Lollipop and later get a
    // BatteryManager so readProperty can query current and charge counter. Versions in between use
    // neither.
    if (sdk < Build.VERSION_CODES.KITKAT && AndroidUtils.getManufacturer().equalsIgnoreCase("motorola")) {
      File charge = new File("/sys/class/power_supply/battery/charge_counter");
      if (charge.exists() && charge.canRead()) {
        this.chargeFile = charge;
      }
    } else if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
      batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
      try {
        intPropertyMethod = BatteryManager.class.getMethod("getIntProperty",
                Integer.TYPE);
      } catch (Exception e) {
      }
    }
    this.handler = new WeakHandler(this);
  }

  /**
   * Integer.MIN_VALUE marks no reading: reflection is unavailable, or the call threw.
   */
  private int readProperty(int id) {

    if (intPropertyMethod != null && batteryManager != null) {
      try {
        return ((Integer) intPropertyMethod.invoke(batteryManager, id)).intValue();
      } catch (Exception e) {
      }
    }

    return Integer.MIN_VALUE;
  }

  /**
   * Adds the reading to the samples, updates stability and the rate, and returns the milliseconds
   * left together with stability. When update passes the stored values, status, plug and level are
   * unchanged, so only the closing switch runs.
   */
  final TimeEstimate computeEstimate(int batteryLevel, int status, int plugged) {

    long timeRemaining = -1;

    this.estimateState = 0;

    // A new status or plug pair drops the old samples. reset also sets lastLevel to -1, so the
    // level branch below runs for this reading.
    if ((lastStatus != status) || (lastPlugged != plugged)) {
      reset();
      if (samples == null) {
        samples = new ArrayList<>(4);
      }
      // Absent keys give stability 0 and rate 0, so a pair never seen before produces no time
      // until samples build up.
      this.stableState = prefs.getInt(accKey(status, plugged), 0);
      this.estimateMs = prefs.getLong(rtKey(status, plugged), 0l);
    }

    if (lastLevel != batteryLevel) {
      // Screen off and not charging counts as discharging. Once stability is above 0, such
      // readings clear the samples instead of adding one, so screen-off discharge only builds a
      // rate while none is stable yet.
      boolean isDischarging = ((screenOn == false) && (status != BatteryManager.BATTERY_STATUS_CHARGING));

      if ((isDischarging) && (stableState > 0)) {
        samples.clear();
      } else {

        int valid = samples.size();

        // Keeps at most four samples. The oldest is dropped when four are held, or when two or
        // more are held and the oldest is the first reading after a reset. Example: [first, b]
        // plus a new reading c gives [b, c], with stability 1.
        if ((valid > 0) && ((valid == 4) || ((valid >= 2) && (samples.get(0).first)))) {
          samples.remove(0);
        }

        // The reading is marked first only when the list was empty.
        samples.add(new BatterySample(valid == 0, batteryLevel, System.currentTimeMillis()));
        int s = samples.size();
        int stabilityLevel = 0;

        // Two samples give 1 unless the older one is the first reading, three give 2, and four
        // give 3. Example: [first, b] gives 0, so no rate is computed yet.
        if (s == 2) {
          stabilityLevel = !samples.get(0).first ? 1 : 0;
        } else if (s == 3) {
          stabilityLevel = 2;
        } else if (s >= 4) {
          stabilityLevel = 3;
        }

        // The rate is recomputed when stability rises or is at least 2, so stableState can also
        // fall, for example from a stored 3 to 2.
        if ((stabilityLevel > stableState) || (stabilityLevel >= 2)) {
          stableState = stabilityLevel;

          s = samples.size();
          // Measures across the last three samples, or from the oldest when fewer are held.
          // Example: levels 80 and 78 taken 1200000 ms apart give 1200000 * (1/2) = 600000 ms per
          // percent.
          BatterySample firstSample = samples.get(s >= 3 ? s - 3 : 0);
          BatterySample lastSample = samples.get(s - 1);
          float pctDiff = Math.abs(lastSample.level - firstSample.level);
          long timeDiff = Math.abs(lastSample.timeMillis - firstSample.timeMillis);

          // A zero level or time difference gives 0, which leaves estimateMs and the stored
          // preferences unchanged.
          long timePerPctMs = (long) (pctDiff == 0.0F || timeDiff == 0L ? 0 : timeDiff * (1.0F / pctDiff));

          if (timePerPctMs != 0L) {
            estimateMs = timePerPctMs;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(accKey(status, plugged), stabilityLevel);
            editor.putLong(rtKey(status, plugged), timePerPctMs);
            PrefsHelper.applyEditor(editor);
          }

          // In a screen-off discharge, the next rate starts from an empty list.
          if (isDischarging) {
            samples.clear();
          }
        }
      }
    }

    // Charging multiplies the percent still to fill by the rate, and discharging multiplies the
    // percent left. Both stay -1 until stability is above 0. Example: charging at level 40 with
    // 600000 ms per percent gives 60 * 600000 = 36000000 ms. Full, not charging and unknown give
    // 0, and any other status keeps -1.
    switch (status) {
      case BatteryManager.BATTERY_STATUS_CHARGING:
        if (stableState > 0) {
          timeRemaining = (100 - batteryLevel) * estimateMs;
        }
        break;
      case BatteryManager.BATTERY_STATUS_DISCHARGING:
        if (stableState > 0) {
          timeRemaining = batteryLevel * this.estimateMs;
        }
        break;
      case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
      case BatteryManager.BATTERY_STATUS_FULL:
      case BatteryManager.BATTERY_STATUS_UNKNOWN:
        timeRemaining = 0;
    }


    return new TimeEstimate(timeRemaining, stableState);
  }

  /**
   * Preference key for the rate of one status and plug pair; for example, status 2 with plug 1
   * gives rt_2_1.
   */
  private static String rtKey(int status, int plugged) {

    return "rt_" + status + "_" + plugged;
  }

  /**
   * Preference key for the stability of one status and plug pair, built the same way as rtKey.
   */
  private static String accKey(int status, int plugged) {

    return "acc_" + status + "_" + plugged;
  }

  /**
   * Returns the trimmed first line, or null if the file cannot be opened or read or is empty; an
   * empty file throws on trim and the exception is caught. An opened reader is closed in every
   * case.
   */
  private static String readFirstLine(File file) {

    String value = null;
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file));
      value = br.readLine().trim();
    } catch (Exception ignore) {
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (Exception ignore) {
        }
      }
    }
    return value;
  }

  /**
   * Builds the event from the stored last level, status and plug, so those must be set before the
   * call. Does nothing when no listener is set.
   */
  private void dispatch(TimeEstimate info) {

    if (listener != null) {
      listener.onBatteryEvent(new BatteryEvent(lastLevel, lastStatus, lastPlugged,
              info.millis, info.state));
    }
  }

  void onBatteryChanged(Intent intent) {

    int batteryLevel = 0;
    // An unreadable level, or one outside 0..100, disables the charge file for good, and the
    // broadcast is used from then on.
    if (chargeFile != null) {
      try {
        batteryLevel = Integer.parseInt(readFirstLine(chargeFile));
      } catch (NumberFormatException e) {
        batteryLevel = -1;
      }

      if ((batteryLevel < 0) || (batteryLevel > 100)) {
        chargeFile = null;
      }
    }

    // no valid value from the charge file: use the broadcast's level and scale
    if (chargeFile == null) {
      // Example: level 45 with scale 50 gives round(0.9 * 100) = 90. A missing level extra
      // defaults to 1, and a zero level or scale gives 0.
      int level = intent.getIntExtra("level", 1);
      float scale = intent.getIntExtra("scale", 100);

      batteryLevel = level == 0 || scale == 0 ? 0 : Math.round(level / scale * 100.0F);
    }

    int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
    int plugged = intent.getIntExtra("plugged", 0);

    // The estimate is computed before the last values are replaced, because computeEstimate
    // compares the new reading against them.
    TimeEstimate timeEstimate = computeEstimate(batteryLevel, status, plugged);

    this.lastPlugged = plugged;
    this.lastStatus = status;
    this.lastLevel = batteryLevel;

    dispatch(timeEstimate);
  }

  /**
   * The new screen state changes the discharging test in computeEstimate. With estimateState 0 any
   * screen change re-dispatches, with 1 only turning the screen on does, and with -1 nothing
   * happens.
   */
  void setScreenOn(boolean screenOn) {

    this.screenOn = screenOn;

    if (estimateState == 1) {
      if (screenOn) {
        update();
      }
    } else if (estimateState == 0) {
      update();
    }
  }

  /**
   * Re-dispatches from the stored values; does nothing before the first battery broadcast or after
   * stop.
   */
  final void update() {
    if (estimateState == -1) {
      return;
    }

    TimeEstimate estimate = computeEstimate(lastLevel, lastStatus, lastPlugged);
    dispatch(estimate);
  }

  /**
   * Clears the last values and samples, but keeps stability, the rate and the preferences.
   */
  private void reset() {

    this.lastStatus = -1;
    this.lastPlugged = -1;
    this.lastLevel = -1;


    if (samples != null) {
      samples.clear();
    }
  }

  /**
   * Acts only while started. Removes pending messages with what 1, the kind onMessage re-posts,
   * before unregistering and dropping the context and listener.
   */
  public final void stop() {

    if (receiver != null) {
      handler.removeMessages(1);
      context.unregisterReceiver(receiver);
      reset();
      this.estimateState = -1;
      receiver = null;
      listener = null;
      context = null;
    }
  }

/**
 * Does nothing if already started. The screen state is read before registering, because
 * computeEstimate uses it from the first broadcast on.
 */
public final void start(Context context, BatteryListener listener) {

    if (receiver == null) {
      this.context = context;
      this.listener = listener;

      this.screenOn = ScreenMetrics.isScreenInteractive(context);

      this.receiver = new BatteryReceiver(this);

      IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      intentFilter.addAction(Intent.ACTION_SCREEN_ON);
      intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
      context.registerReceiver(receiver, intentFilter);
    }
  }

  /**
   * Adds one current reading per call to the list in msg.obj, which must be an ArrayList of
   * Integer. Below five readings it re-posts itself after 250 ms with the same arg1, arg2 and
   * list. At five it averages them, with arg1 taken as the current percent.
   */
  @SuppressWarnings("unchecked")
@Override
  public final void onMessage(Message msg, int strategy) {

    int current = readProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

    int minLevel = msg.arg2;
    ArrayList<Integer> values = (ArrayList) msg.obj;
    values.add(Integer.valueOf(current));

    if (values.size() == 5) {
      int percent = msg.arg1;

      TimeEstimate timeEstimate;

      int count = values.size();
      int total = 0;
      for (int i = 0; i < count; i++) {
        total += values.get(i);
      }

      // Integer division truncates toward zero; for example, a total of -2502 over 5 gives -500.
      int averageCurrent = total / count;

      int capacity = readProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
      // Positive average: time to fill up to fullCapacity. For example, capacity 1500 with arg1 50
      // gives 3000, and at 500 per hour that is 3 h, or 10800000 ms.
      if (averageCurrent > 0) {

        // A percent of 0 or below is treated as 1, which avoids dividing by zero.
        int divisor = percent > 0 ? percent : 1;
        long fullCapacity = (long) Math.ceil(capacity / (divisor / 100.0F));
        timeEstimate = new TimeEstimate(Math.round((double) (fullCapacity - capacity) / averageCurrent * 60.0D * 60.0D * 1000.0D), 3);
      } else {
        if (averageCurrent < 0) {
          // Negative average: the time for the present charge to run out at that draw. Example:
          // capacity 1500 at -500 gives 3 h, or 10800000 ms.
          timeEstimate = new TimeEstimate(Math.round((double) capacity / (averageCurrent * -1) * 60.0D * 60.0D * 1000.0D), 3);
        } else {
          // A zero average current gives 0 ms.
          timeEstimate = new TimeEstimate(0, 3);
        }
      }

      dispatch(timeEstimate);
    } else {
      this.handler.sendMessageDelayed(
              Message.obtain(null, 1, msg.arg1, minLevel,
                      values), 250L);
    }
  }
}
