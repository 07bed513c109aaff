/*
 * Android service that is only ever started, never bound; on each start it reads the request
 * parameters, post parameters, API value and callback as JSON string extras. It then sets the
 * rolling flag in GAStorage and hands the parsed objects to UpdateHelper.updateCharts.
 */
package com.priberix.gawatchtower.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.google.gson.Gson;

public class UpdateService extends Service {

  private static GALog logger = new GALog(UpdateService.class);

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind, so the service is reached only through
    // startService-style intents.
    return null;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    logger.debug("收到轮询");
    // The system can deliver a null intent when it restarts a sticky service, so there are no
    // extras to read and the update is skipped.
    if(intent == null){
      return super.onStartCommand(intent, flags, startId);
    }
    String params = intent.getStringExtra("params");
    String postParams = intent.getStringExtra("postParams");
    String towerPostHostApi = intent.getStringExtra("api");
    String gaevent = intent.getStringExtra("callback");
    GAStorage.getInstance().set(ResourcePath.LIGHTOUSE_ROLLING,String.valueOf(true));
    // Gson.fromJson returns null for a null string, so a missing extra reaches updateCharts as a
    // null object rather than throwing.
    UpdateHelper.updateCharts(this, new Gson().fromJson(params,TowerChartsRequestParams.class),new Gson().fromJson(postParams,TowerPostRequestParams.class),towerPostHostApi,true,new Gson().fromJson(gaevent,GAUpdateEvent.class));
    return super.onStartCommand(intent, flags, startId);
  }

}
