/*
 * Starts and stops periodic update polling with AlarmManager. The alarm repeatedly starts
 * pollClass as a service, carrying the request parameters, API host and callback as JSON extras.
 * The interval comes from the roll time stored under UPDATE_ROLL_TIME_KEY.
 */
package com.priberix.gawatchtower.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.UpdateStorage;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.google.gson.Gson;

public class UpdatePollUtil {
    private static GALog logger = new GALog(UpdatePollUtil.class);
    /**
     * Starts polling.
     */
    public static void startPollingService(final Context context, final Class<?> pollClass, final TowerChartsRequestParams params, final TowerPostRequestParams towerPostRequestParams, final String hostApi, final GAUpdateEvent gaUpdateEvent) {
        // The alarm setup runs on the UI thread, so the method returns before the alarm is
        // registered.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("收到开始轮询请求");
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, pollClass);
                intent.putExtra("params", new Gson().toJson(params));
                intent.putExtra("postParams", new Gson().toJson(towerPostRequestParams));
                intent.putExtra("api", hostApi);
                if (gaUpdateEvent != null) {
                    // The callback is serialized with Gson, so only its fields travel in the
                    // intent. The receiving service gets a data copy, not the live object.
                    intent.putExtra("callback", new Gson().toJson(gaUpdateEvent));
                }
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per pollClass.
                // A new call therefore replaces the extras and the earlier repeating alarm.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                int type = AlarmManager.ELAPSED_REALTIME;
                // The first run is due immediately, and ELAPSED_REALTIME alarms do not wake a
                // sleeping device.
                long triggerAtTime = SystemClock.elapsedRealtime();
                // The stored roll time is in seconds. For example, 300 becomes an interval of
                // 300000 ms.
                long rollTime = UpdateStorage.getInstance(context).getLong(UpdateHelper.UPDATE_ROLL_TIME_KEY) * 1000;
                manager.setRepeating(type, triggerAtTime, rollTime, pendingIntent);
            }
        });
    }

    /**
     * Stops polling.
     */
    public static void stopPollingService(Context context, Class<?> pollClass) {
        logger .debug("收到取消轮询请求");
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, pollClass);
        // Intent matching ignores extras, so this PendingIntent matches the one from
        // startPollingService for the same class and cancels its alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pendingIntent);
    }
}
