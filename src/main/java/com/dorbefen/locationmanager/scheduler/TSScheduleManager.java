/*
 * Turns the schedule windows held in TSConfig into a single wake-up alarm. evaluate scans every
 * window, takes its start or its end depending on whether tracking is on, and picks the earliest
 * future occurrence. The alarm's broadcast goes to ScheduleAlarmReceiver carrying the opposite
 * state. Every alarm uses the same PendingIntent identity, so a new evaluate replaces the previous
 * alarm and stop cancels it.
 */
package com.dorbefen.locationmanager.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.Calendar;

/**
 * Sets the alarm for the next start or stop time of the schedule that TSConfig holds:
 * daily windows, each "HH:mm-HH:mm".
 */
public class TSScheduleManager {
    private static TSScheduleManager instance = null;

    public static synchronized TSScheduleManager getInstance(Context context) {
        if (instance == null) {
            instance = new TSScheduleManager(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;

    private TSScheduleManager(Context context) {
        this.context = context;
    }

    /**
     * Sets one alarm: while tracking is enabled, for the next end of a window; else for the
     * next start. Its broadcast tells ScheduleAlarmReceiver the state that time brings.
     */
    public void evaluate(Calendar now, boolean enabled) {
        // For example, at 10:00 with windows 08:00-12:00 and 14:00-18:00 and tracking on, the ends
        // give 12:00 and 18:00 today, so the alarm is set for 12:00 with enabled=false. With
        // tracking off, the starts give 08:00 tomorrow and 14:00 today, so the alarm is 14:00 with
        // enabled=true.
        Calendar next = null;
        for (String window : TSConfig.getInstance(context).getSchedule()) {
            // A window without '-' throws ArrayIndexOutOfBoundsException here when enabled, and a
            // non-numeric hour or minute throws NumberFormatException in nextOccurrence; either
            // exception escapes evaluate.
            Calendar time = nextOccurrence(now, window.split("-")[enabled ? 1 : 0]);
            // On a tie, the window seen first is kept; only the earliest time matters.
            if (next == null || time.before(next)) {
                next = time;
            }
        }
        // With an empty schedule nothing is set, and any alarm already pending stays.
        if (next == null) {
            TSLog.logger.warn(TSLog.warn("The schedule has no window"));
            return;
        }
        // Extras do not take part in PendingIntent matching, so this intent still matches the bare
        // one that stop builds.
        Intent intent = alarmIntent().putExtra(ScheduleAlarmReceiver.enabledExtraKey, !enabled);
        // RTC_WAKEUP uses wall-clock time and wakes the device; set is inexact on newer Android
        // versions, so delivery may come late.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent(intent));
        TSLog.logger.info(TSLog.ok("Next schedule " + (enabled ? "stop" : "start") + ": " + next.getTime()));
    }

    /** Cancels the alarm that evaluate set. */
    public void stop() {
        getAlarmManager().cancel(pendingIntent(alarmIntent()));
    }

    /** The first time after now that the clock shows hh:mm. */
    private static Calendar nextOccurrence(Calendar now, String hhmm) {
        // trim allows spaces around the dash, as in "08:00 - 12:00".
        String[] parts = hhmm.trim().split(":");
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        time.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time equal to now also moves a day ahead, so no alarm is set for the present instant:
        // at exactly 14:00:00.000, "14:00" gives 14:00 tomorrow. The clone keeps now's time zone,
        // and adding a day keeps the wall-clock time across DST changes.
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time;
    }

    private Intent alarmIntent() {
        return new Intent(context, ScheduleAlarmReceiver.class);
    }

    private PendingIntent pendingIntent(Intent intent) {
        // Request code 0 and the same component make every PendingIntent here the same one.
        // FLAG_UPDATE_CURRENT swaps in the new extra, and newer Android versions require a
        // mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
