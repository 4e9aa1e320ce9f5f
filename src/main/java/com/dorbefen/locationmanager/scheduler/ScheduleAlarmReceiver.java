/*
 * Handles a scheduler alarm broadcast that carries a boolean enabled flag. If scheduling is turned
 * off in TSConfig, it logs a warning and stops the schedule manager. Otherwise it stores the flag,
 * checks the schedule against the current time and starts or stops tracking to match. It then
 * posts a ScheduleEvent with the config JSON on the default EventBus.
 */
package com.dorbefen.locationmanager.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ScheduleAlarmReceiver extends BroadcastReceiver {
    /**
     * The extra key is built at class load through decrypt and then decode. onReceive makes the
     * same calls instead of reading this field.
     */
    public static String enabledExtraKey = Schedule$TSScheduleManager$Decoder.decode(ScheduleAlarmReceiver$Schedule.decrypt(""));

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing extra reads as false, which leads to stopOnSchedule.
        boolean enabled = intent.getBooleanExtra(Schedule$TSScheduleManager$Decoder.decode(ScheduleAlarmReceiver$Schedule.decrypt("")), false);

        TSConfig config = TSConfig.getInstance(context.getApplicationContext());
        BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(context.getApplicationContext(), intent);
        // This is checked before setEnabled, so a disabled scheduler leaves the stored enabled
        // flag unchanged.
        if (!config.getSchedulerEnabled()) {
            TSLog.logger.warn(TSLog.warn(Schedule$TSScheduleManager$Decoder.decode(ScheduleAlarmReceiver$Schedule.decrypt(""))));
            TSScheduleManager.getInstance(context).stop();
            return;
        }
        TSLog.logger.info(TSLog.header(Schedule$TSScheduleManager$Decoder.decode(ScheduleAlarmReceiver$Schedule.decrypt("")) + enabled));
        config.setEnabled(enabled);
        // evaluate gets back, through getEnabled, the value just written by setEnabled.
        TSScheduleManager.getInstance(context).evaluate(Calendar.getInstance(Locale.US), config.getEnabled());
        if (enabled) {
            bgGeo.startOnSchedule();
        } else {
            bgGeo.stopOnSchedule();
        }
        // The event is posted after start or stop and carries the flag and the config as JSON.
        EventBus.getDefault().post(new ScheduleEvent(enabled, config.toJson()));
    }
}
