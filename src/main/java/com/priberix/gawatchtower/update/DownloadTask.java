/*
 * Downloads and unpacks the resource zips listed in a "chart" JSON manifest. Each pass first
 * replays the chart stored on the SD card, then posts to the server's /lighthouse/charts endpoint,
 * merges the reply into the local chart and queues every source for download. The queued work runs
 * one message at a time on a single background HandlerThread: download, MD5 check against the
 * source version, unzip, and a rewrite of the chart file after each step. getInstance must be
 * called before run, because run reads the static settings it stores. Progress and blocking
 * dialogs are reported through EventBus as BlockDialogEvent and RnpageUpdatedEvent.
 */
package com.priberix.gawatchtower.update;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.http.GAHttpClient;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.UpdateStorage;
import com.priberix.gawatchtower.event.BlockDialogEvent;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.model.UpdateInfoModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 1. 读取本地的模版信息，保存到SD卡上。
 * 2. 根据本地的模版去下载zip包，解压缩，保存到SD卡上。
 * 3. 根据从服务器端新下来的模版，跟本地对比、更新，并保存到SD卡上
 * 4. 根据新的模版下载资源，并更新
 */
public class DownloadTask implements Runnable {

    /**
     * Shared queue handler, created lazily in downloadSingleModel on handlerThread's looper; every
     * queued source model is processed through it.
     */
    static DownloadHandler handler;
    private OkHttpClient okHttpClient;
    private static Context mContext;
    /**
     * Path of the merged local chart; DownloadHandler re-reads this file for every message, so it
     * must always hold the latest per-source flags.
     */
    static String chartsSdPath;
    /**
     * Path where the raw server chart is stored, before any merge.
     */
    static String netChartsSdPath;
    private static TowerChartsRequestParams mTowerChartsRequestParams;
    private static TowerPostRequestParams mTowerPostRequestParams;
    private static String mTowerHostApi;
    private static boolean mIsRoll;
    private static GAUpdateEvent mGAupdate;
    /**
     * Replaced in run by the merged source list after it has been reordered by
     * sortDownloadSourceModel.
     */
    static ArrayList<UpdateInfoModel.Sources.SourceModel> mSourceModels = new ArrayList<>();
    /**
     * Holds the one model the handler is working on, or nothing; downloadSingleModel compares its
     * first element's id to skip duplicate requests.
     */
    static ArrayList<UpdateInfoModel.Sources.SourceModel> mDealingSourceModel = new ArrayList<>();
    static GALog logger = new GALog(DownloadTask.class);
    /**
     * Integer source ids that are queued or in progress; concurrent because ids are added on the
     * caller's thread and removed on the handler thread.
     */
    static ConcurrentLinkedQueue<Integer> downloadId = new ConcurrentLinkedQueue<>();
    String jsonName = "charts.json";
    /**
     * Started once, on the first downloadSingleModel call, and reused for later calls because the
     * instance is a singleton.
     */
    HandlerThread handlerThread;

    private DownloadTask() {
        this.okHttpClient = GAHttpClient.getOkHttpClient();
    }

    //单例
    private static class DownloadTaskHolder {
        /**
         * The holder class is initialised on the first getInstance call, so the JVM creates the
         * single instance lazily and exactly once.
         */
        public static DownloadTask instance = new DownloadTask();
    }

    /**
     * Each call replaces all shared static settings, even when the instance already exists, so the
     * next run uses whatever the most recent call passed in.
     */
    public static synchronized DownloadTask getInstance(Context context, TowerChartsRequestParams towerChartsRequestParams,
                                                        TowerPostRequestParams towerPostRequestParams,
                                                        String towerHostApi, boolean isRoll, GAUpdateEvent gaUpdate) {
        mContext = context;
        mTowerChartsRequestParams = towerChartsRequestParams;
        mTowerPostRequestParams = towerPostRequestParams;
        mTowerHostApi = towerHostApi;
        chartsSdPath = ResourcePath.getChartsPath(context);
        netChartsSdPath = ResourcePath.getNetChartsPath(context);
        mIsRoll = isRoll;
        mGAupdate = gaUpdate;
        return DownloadTask.DownloadTaskHolder.instance;
    }


    @Override
    public synchronized void run() {
        try {
            logger.debug("下载航海图");
            logger.debug("---------开始执行读取本地航海图检查是否有未下载的zip----------------");
            // If the stored app version differs from the current one (nothing stored also counts),
            // all downloaded resources are deleted, so every source is fetched again for the new
            // app version.
            String newVersion = mTowerChartsRequestParams.app_version;
            String oldVersion = GAStorage.getInstance().get(UpdateHelper.UPDATE_VERSION_KEY);
            if (!newVersion.equals(oldVersion)) {
                UpdateHelper.deleteSourceDir(mContext);
                GAStorage.getInstance().set(UpdateHelper.UPDATE_VERSION_KEY, newVersion);
                logger.debug("app 版本升级删除SD卡资源");
            }
            UpdateInfoModel updateInfoModel = null;
            /**
             * 读取SD卡中本地的航海图，如果有，先处理其中的资源
             */
            Gson gson = new GsonBuilder().setLenient().create();
            // The local chart is parsed with a lenient Gson and written back to the SD card before
            // the network step, so that pass works from a stored copy.
            String localUpdateInfoJson = UpdateHelper.readLocalJson(mContext, chartsSdPath, jsonName);
            if (!TextUtils.isEmpty(localUpdateInfoJson)) {
                updateInfoModel = gson.fromJson(localUpdateInfoJson, UpdateInfoModel.class);
                SdUtil.writeJsonToSD2(chartsSdPath, localUpdateInfoJson);
            }
            // Sources from the local chart are queued before the server request, so unfinished
            // downloads or unzips from an earlier pass resume even if the request fails.
            // DELAYBLOCK sources are only logged and wait for an explicit downloadSingleModel
            // call.
            if (updateInfoModel != null && updateInfoModel.getSources() != null && updateInfoModel.getSources().getList() != null) {
                ArrayList<UpdateInfoModel.Sources.SourceModel> sourceModels = updateInfoModel.getSources().getList();
                for (UpdateInfoModel.Sources.SourceModel sourceModel : sourceModels) {
                    if (sourceModel.getSetting().getUpdate().block == UpdateHelper.DownloadBlock.DELAYBLOCK) {
                        logger.debug("下载model：" + sourceModel.getName() + "，来自非容器的下载请求 并 延迟下载");
                    } else {
                        downloadSingleModel(sourceModel, false);
                    }
                }
            }
            Response response;
            Request request;
            //从服务器端获取到最新的航海图
            logger.debug("----开始下载航海图");
            // The form body has a single field, "param", holding the request parameters as JSON.
            RequestBody body = new FormBody.Builder()
                    .add("param", new Gson().toJson(mTowerChartsRequestParams))
                    .build();
            logger.debug("----下载航海图参数：" + new Gson().toJson(mTowerChartsRequestParams));
            logger.debug("----下载航海图URL：" + mTowerHostApi + "/lighthouse/charts");
            request = new Request.Builder()
                    .url(mTowerHostApi + "/lighthouse/charts")
                    .post(body)
                    .build();
            // execute blocks until the response arrives, so run has to be called off the main
            // thread.
            response = okHttpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                //获取远程的航海图
                try {
                    // If the body cannot be parsed, the chart is reloaded from the local file and
                    // the flag is set to FAILE, but that local chart still goes through the merge
                    // and queueing below.
                    updateInfoModel = new Gson().fromJson(response.body().charStream(), UpdateInfoModel.class);
                    logger.debug("获取到服务器的航海图");
                    SdUtil.writeJsonToSD2(netChartsSdPath, new Gson().toJson(updateInfoModel));
                    UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.SUCCESS);
                } catch (Exception e) {
                    logger.debug("服务器航海图有误,读取本地的model,错误原因:" + e.getMessage());
                    updateInfoModel = new Gson().fromJson(UpdateHelper.readLocalJson(mContext, chartsSdPath, jsonName), UpdateInfoModel.class);
                    UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.FAILE);
                }
                // Order matters: storage actions and the polling setup come from the server reply,
                // then the merge writes the combined chart that the handler will read, and only
                // then are sources queued.
                if (updateInfoModel != null) {
                    //设置storage
                    setStorage(updateInfoModel.getAct());
                    //设置模版更新轮询
                    setRolling(updateInfoModel.getSetting());
                    //新旧本地文件合并
                    updateInfoModel = mergeCharts(updateInfoModel);
                    //开始下载
                    mSourceModels = updateInfoModel.getSources().getList();
                    // The list is sorted before queueing because messages are appended in list
                    // order, so queue order equals priority order.
                    sortDownloadSourceModel(mSourceModels);
                    for (int i = 0, size = mSourceModels.size(); i < size; i++) {
                        UpdateInfoModel.Sources.SourceModel sourceModel = mSourceModels.get(i);
                        if (sourceModel.getSetting().getUpdate().block == UpdateHelper.DownloadBlock.DELAYBLOCK) {
                            logger.debug("下载model：" + sourceModel.getName() + "，来自非容器的下载请求 并 延迟下载");
                        } else {
                            downloadSingleModel(sourceModel, false);
                        }
                    }
                }
            } else {
                if (request != null)
                    logger.debug(response.message());
                UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.FAILE);
            }
        } catch (Exception e) {
            // Any exception, including network errors, marks the chart download as failed; the
            // finally block always dismisses the blocking dialog.
            UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.FAILE);
            logger.debug("下载有问题：" + e.getMessage());
        } finally {
            EventBus.getDefault().post(new BlockDialogEvent("", false));
        }
    }


    /**
     * 按顺序下载
     * 按顺序解压缩
     *
     * @param mSourceModels 未下载且block为1的在前，其次未下载的，已下载的在后
     */
    private void sortDownloadSourceModel(ArrayList<UpdateInfoModel.Sources.SourceModel> mSourceModels) {
        // Splits the sources into three buckets while keeping their relative order: not downloaded
        // with BLOCK, other not-downloaded ones, and already-downloaded ones. Example: [A
        // downloaded, B not downloaded BLOCK, C not downloaded] becomes [B, C, A].
        ArrayList<UpdateInfoModel.Sources.SourceModel> downloadBlockSource = new ArrayList<>();
        ArrayList<UpdateInfoModel.Sources.SourceModel> downloadUnblockSource = new ArrayList<>();
        ArrayList<UpdateInfoModel.Sources.SourceModel> haveDownloadUnblockSource = new ArrayList<>();
        for (int i = 0, size = mSourceModels.size(); i < size; i++) {
            UpdateInfoModel.Sources.SourceModel sourceModel = mSourceModels.get(i);
            if (!sourceModel.getIsDownload()) {
                if (sourceModel.getSetting().getUpdate().block == UpdateHelper.DownloadBlock.BLOCK) {
                    downloadBlockSource.add(sourceModel);
                } else {
                    downloadUnblockSource.add(sourceModel);
                }
            } else {
                haveDownloadUnblockSource.add(sourceModel);
            }
        }
        mSourceModels.clear();
        mSourceModels.addAll(downloadBlockSource);
        mSourceModels.addAll(downloadUnblockSource);
        mSourceModels.addAll(haveDownloadUnblockSource);
    }

    /**
     * A null setting changes nothing. Poll type 0 stores the interval and (re)starts the polling
     * service; type 1 clears the roll flag and stops the service; any other value does nothing.
     */
    private void setRolling(UpdateInfoModel.SettingPoll settingPoll) {
        if (settingPoll != null) {
            int pollType = settingPoll.getTime();
            logger.debug("远程更新信息轮询类型为：" + (pollType == 0 ? settingPoll.getTimeInterval() + "s轮询一次" : "重启"));
            if (pollType == 0) {
                long oldRollingTime = UpdateStorage.getInstance(mContext).getLong(UpdateHelper.UPDATE_ROLL_TIME_KEY);
                long newRollingTIME = settingPoll.getTimeInterval();
                UpdateStorage.getInstance(mContext).setLong(UpdateHelper.UPDATE_ROLL_TIME_KEY, settingPoll.getTimeInterval());
                logger.debug("UpdateService 是否运行" + isServiceRunning(mContext, "com.priberix.gawatchtower.update.UpdateService"));
                // The service is restarted only when it is not running or the interval changed.
                // Example: stored 300 and new 300 with the service running means no restart;
                // stored 300 and new 600 means a restart.
                if (!isServiceRunning(mContext, "com.priberix.gawatchtower.update.UpdateService") || oldRollingTime != newRollingTIME) {
                    UpdatePollUtil.startPollingService(mContext, UpdateService.class, mTowerChartsRequestParams, mTowerPostRequestParams, mTowerHostApi, mGAupdate);
                }
                UpdateStorage.getInstance(mContext).setBoolean(UpdateHelper.UPDATE_IS_ROLL_REQUEST_KEY, true);
            } else if (pollType == 1) {
                UpdateStorage.getInstance(mContext).setBoolean(UpdateHelper.UPDATE_IS_ROLL_REQUEST_KEY, false);
                UpdatePollUtil.stopPollingService(mContext, UpdateService.class);
            }
        }
    }

    /**
     * 合并更新本地view source信息（json）
     */
    private UpdateInfoModel mergeCharts(UpdateInfoModel updateInfoModel) {
        // Merges by id plus type. A remote source whose version differs replaces its local entry,
        // which moves to the end of the list. With an equal version the local entry, including its
        // download and unzip flags, is kept. Unmatched remote sources are appended, and local-only
        // sources stay in the list.
        UpdateInfoModel templocalUpdateInfo;
        templocalUpdateInfo = new Gson().fromJson(UpdateHelper.readLocalJson(mContext, chartsSdPath, jsonName), UpdateInfoModel.class);
        ArrayList<UpdateInfoModel.Sources.SourceModel> sources = updateInfoModel.getSources().getList();
        if (templocalUpdateInfo == null || templocalUpdateInfo.getSources() == null || templocalUpdateInfo.getSources().getList() == null) {
            if (updateInfoModel != null) {
                logger.debug("本地更新信息为null 直接将远程更新信息赋给本地更新信息：" + updateInfoModel.toString());
                templocalUpdateInfo = updateInfoModel;
            }
        } else if (updateInfoModel != null) {
            logger.debug("对比并维护新的本地更新Json");
            ArrayList<UpdateInfoModel.Sources.SourceModel> localSources = templocalUpdateInfo.getSources().getList();
            if (sources != null) {
                for (int i = 0, size = sources.size(); i < size; i++) {
                    boolean makeNewElement = true;
                    UpdateInfoModel.Sources.SourceModel sourceModel = sources.get(i);
                    String id = sourceModel.getId();
                    int type = sourceModel.getType();
                    String version = sourceModel.getVersion();
                    for (int j = 0, size2 = localSources.size(); j < size2; j++) {
                        UpdateInfoModel.Sources.SourceModel localSourceModel = localSources.get(j);
                        String localId = localSourceModel.getId();
                        int localType = localSourceModel.getType();
                        String localVersion = localSourceModel.getVersion();
                        if (id.equals(localId) && type == localType) {
                            makeNewElement = false;
                            logger.debug("发现同名同类型source 更新本地source: " + sourceModel);
                            if (!version.equals(localVersion)) {
                                // Removing inside the index loop is tolerated only because break
                                // follows immediately, before the stale size2 bound is used again.
                                localSources.remove(localSourceModel);
                                localSources.add(sourceModel);
                                break;
                            }
                        }
                    }
                    if (makeNewElement) {
                        logger.debug("将新远程的source 加入本地更新json: " + sourceModel);
                        localSources.add(sourceModel);
                    }
                }
            }
        }
        //到此为止，templocalUpdateInfo就是合并后的update info,存入这个json即可。
        logger.debug("合并更新信息完成,合并后的更新信息为：" + new Gson().toJson(templocalUpdateInfo));
        UpdateHelper.removeDuplicate(sources);//去除重复的model
        // The merged chart overwrites the local chart file, and that file is what DownloadHandler
        // reads for each message.
        SdUtil.writeJsonToSD2(chartsSdPath, new Gson().toJson(templocalUpdateInfo));//将更新后的model存入本地
        return templocalUpdateInfo;
    }

    private void unzipSourceModel(UpdateInfoModel.Sources.SourceModel sourceModel, UpdateInfoModel updateInfoModel) {
        // Unzips now only when the source is not yet unzipped, its unzip time (a millisecond
        // timestamp string) is earlier than now, and the unzip type is 0; otherwise the deferred
        // branch below runs. Example: time "0" with type 0 and not unzipped unzips now.
        if (!sourceModel.getSetting().getUnzip().isUnzip() && Long.valueOf(sourceModel.getSetting().getUnzip().getTime()) < System.currentTimeMillis() && sourceModel.getSetting().getUnzip().getType() == 0) {
            String zipSourcePath = ResourcePath.getDownloadZipPath(mContext) + UpdateHelper.getZipName(sourceModel.getLink());
            //将zip转成md5判断是否符合version
            File zipFile = new File(zipSourcePath);
            if (zipFile.exists()) {
                //展示不可操作对话框
                if (sourceModel.getSetting().getUnzip().isBlock() == UpdateHelper.UnzipPolicyBlock.BLOCK) {
                    EventBus.getDefault().post(new BlockDialogEvent("正在为您解压" + sourceModel.getName(), true));
                }
                // The source version doubles as the zip's MD5 digest, compared case-insensitively.
                String result = UpdateHelper.md5sum(zipSourcePath);
                if (!sourceModel.getVersion().equalsIgnoreCase(result)) {
                    logger.debug("zip 校验失败：version = " + sourceModel.getVersion() + ",result = " + result);
                    EventBus.getDefault().post(new RnpageUpdatedEvent(sourceModel.getUrl(), "MD5 校验码不匹配", false));
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "MD5 校验码不匹配");
                    SdUtil.delete(zipFile);
                    sourceModel.getSetting().getUnzip().setUnzip(false);
                    sourceModel.setDownload(false);
                    // The download and unzip flags are cleared and saved, so a later pass
                    // downloads the zip again instead of retrying the bad file.
                    SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));//从新zip下载
                    return;
                }
                logger.debug("zip 校验成功：version = " + sourceModel.getVersion() + ",result = " + result);
                // handleZipFile reports success as a boolean; on success the flag is persisted
                // before the server is notified and the UI events are sent.
                boolean isUnzip = UpdateHelper.handleZipFile(mContext, zipSourcePath, sourceModel, mGAupdate);
                if (isUnzip) {//解压成功
                    logger.debug("解压成功：" + sourceModel.getName());
                    sourceModel.getSetting().getUnzip().setUnzip(true);
                    SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));
                    UpdateHelper.towerPost(mTowerPostRequestParams, mTowerHostApi, mContext);
                    // Only source names containing "pixie" trigger refreshJs; goHomepage receives
                    // whether the unzip method is 0.
                    if (sourceModel.getName().contains("pixie") && mGAupdate != null) {
                        mGAupdate.refreshJs();
                    }
                    if (mGAupdate != null) {
                        mGAupdate.goHomepage(sourceModel.getSetting().getUnzip().getUnzipMethod() == 0);
                    }
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), true, null);
                } else {//解压失败 删除zip 重新下载
                    logger.debug("解压失败，删除下载Zip包：" + sourceModel.getName());
                    SdUtil.delete(zipFile);
                    sourceModel.getSetting().getUnzip().setUnzip(false);
                    sourceModel.setDownload(false);
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "未捕获到解压失败原因");
                    SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));
                }
                //解压完之后 取消 不可操作对话框
                if (sourceModel.getSetting().getUnzip().isBlock() == UpdateHelper.UnzipPolicyBlock.BLOCK) {
                    EventBus.getDefault().post(new BlockDialogEvent("解压完成" + sourceModel.getName(), false));
                }
            } else {
                loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "没有找到需要解压的资源");
            }
        } else {
            /**
             * 暂不解压，下次进入再解压
             */
            sourceModel.getSetting().getUnzip().setType(0);
            SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));
            loadedFinishNotiyRnUi(sourceModel.getUrl(), true, "下次进入再解压");
        }
    }

    /**
     * Replaces the entry with the same id by the given model, moving it to the end; if no id
     * matches, the chart is returned unchanged and the model is not added. Returning right after
     * the remove avoids continuing the for-each over a modified list.
     */
    private UpdateInfoModel updateModel(UpdateInfoModel.Sources.SourceModel sourceModel, UpdateInfoModel updateInfoModel) {
        if (updateInfoModel != null && updateInfoModel.getSources() != null && updateInfoModel.getSources().getList() != null) {
            ArrayList<UpdateInfoModel.Sources.SourceModel> models = updateInfoModel.getSources().getList();
            for (UpdateInfoModel.Sources.SourceModel model : models) {
                if (sourceModel.getId().equals(model.getId())) {
                    models.remove(model);
                    models.add(sourceModel);
                    return updateInfoModel;
                }
            }
        }
        return updateInfoModel;
    }

    private void downloadSourceModel(UpdateInfoModel.Sources.SourceModel sourceModel, final UpdateInfoModel updateInfoModel) {
        try {
            logger.debug("downloadSourceModel()中  下载model：" + sourceModel.getName());
            if (sourceModel.getSetting().getUpdate().block == UpdateHelper.DownloadBlock.BLOCK) {
                EventBus.getDefault().post(new BlockDialogEvent("正在为您更新" + sourceModel.getName(), true));
            }
            // The version is sent as a query parameter next to the link.
            Request request = new Request.Builder()
                    .url(sourceModel.getLink() + "?version=" + sourceModel.getVersion())
                    .build();
            okHttpClient = GAHttpClient.getOkHttpClient();
            final Call call = okHttpClient.newCall(request);
            // Cancels the call after 30 seconds, which makes execute throw; the catch block then
            // reports the error. The task is cancelled at the end of a normal pass so it cannot
            // fire later.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (call != null) {
                        logger.debug("超时取消");
                        call.cancel();
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(timerTask, 30 * 1000);
            Response response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                String zipSourcePath = ResourcePath.getDownloadZipPath(mContext) + UpdateHelper.getZipName(sourceModel.getLink());
                //存入本地sd卡
                boolean isSave = UpdateHelper.writeResponseBodyToDisk(body, zipSourcePath, sourceModel.getUrl());
                if (isSave) {
                    logger.debug("下载zip 并 写入SD卡成功：" + sourceModel.getName());
                    // The downloaded state is saved before unzipping, so if unzipping is
                    // interrupted, the handler resumes at the unzip step next time, because it
                    // checks isDownload before isUnzip.
                    sourceModel.setDownload(true);
                    sourceModel.getSetting().getUnzip().setUnzip(false);
                    SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));
                    unzipSourceModel(sourceModel, updateInfoModel);
                } else {
                    logger.error("下载" + sourceModel.getName() + "写入SD卡失败");
                    if (sourceModel.getSetting() != null && sourceModel.getSetting().getUpdate() != null && sourceModel.getSetting().getUpdate().block == UpdateHelper.DownloadBlock.BLOCK) {
                        EventBus.getDefault().post(new BlockDialogEvent("正在为您更新" + sourceModel.getName(), false));
                    }
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "资源写入本地出错");
                    return;
                }
            } else {
                loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "网络请求失败");
            }
            timerTask.cancel();
        } catch (Exception e) {
            logger.error("下载 :" + sourceModel.getName() + " ,有问题：" + e.toString());
            loadedFinishNotiyRnUi(sourceModel.getUrl(), false, e);
        } finally {
            // Dismisses the BLOCK dialog on every exit path, including early returns and
            // exceptions; null checks guard sources without settings.
            if (sourceModel.getSetting() != null && sourceModel.getSetting().getUpdate() != null && sourceModel.getSetting().getUpdate().block == UpdateHelper.DownloadBlock.BLOCK) {
                EventBus.getDefault().post(new BlockDialogEvent("正在为您更新" + sourceModel.getName(), false));
            }
        }
    }

    /**
     * Posts only when the url is non-empty; result is a message string, null or the caught
     * exception, passed through unchanged.
     */
    private void loadedFinishNotiyRnUi(String url, boolean isDownLoadSuccessAndUnzip, Object result) {
        if (!TextUtils.isEmpty(url)) {
            EventBus.getDefault().post(new RnpageUpdatedEvent(url, result, isDownLoadSuccessAndUnzip));
        }
    }


    /**
     * Lists running services with no limit and matches the exact class name; an empty list returns
     * false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    /**
     * @param actStorageHash 设置存储
     */
    private void setStorage(Map<String, Object> actStorageHash) {
        // Only the "storage" entry of the act map is used; it is re-serialised to JSON and handed
        // to GAStorage.actionJson. A null map or a missing entry does nothing.
        if (actStorageHash != null) {
            Object storage = actStorageHash.get("storage");
            if (storage != null) {
                String json = new Gson().toJson(storage);
                GAStorage.getInstance().actionJson(json);
            }
        }
    }

    /**
     * Runs on handlerThread and handles one message at a time, so downloads and unzips never run
     * in parallel.
     */
    class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the source model and msg.what its numeric id, as set by
            // downloadSingleModel.
            UpdateInfoModel.Sources.SourceModel sourceModel = (UpdateInfoModel.Sources.SourceModel) msg.obj;
            try {
                //记录正在处理的model
                mDealingSourceModel.clear();
                mDealingSourceModel.add(sourceModel);
                // The chart is re-read for each message, so flags saved while handling earlier
                // messages are seen and rewritten consistently.
                UpdateInfoModel updateInfoModel = new Gson().fromJson(SdUtil.getFileFromSd(chartsSdPath), UpdateInfoModel.class);
                logger.debug("处理 " + sourceModel.getName());
                // A source that is already downloaded and unzipped gets only the bookkeeping
                // below.
                if (!sourceModel.isDownload) {//未下载
                    logger.debug("开始处理下载任务 model name = " + sourceModel.getName() + ", model info = " + sourceModel.toString());
                    downloadSourceModel(sourceModel, updateInfoModel);
                } else if (!sourceModel.getSetting().getUnzip().isUnzip()) {//已下载，未解压
                    logger.debug("开始处理解压任务 model name = " + sourceModel.getName() + ", model info = " + sourceModel.toString());
                    unzipSourceModel(sourceModel, updateInfoModel);
                }
                logger.debug("下载或者解压任务处理完毕，移除记录的消息队列：" + sourceModel.getName());
                // Removes the Integer value rather than an index, since msg.what is autoboxed into
                // an Integer object.
                downloadId.remove(msg.what);
                mDealingSourceModel.remove(sourceModel);
            } catch (Exception e) {
                if (sourceModel != null)
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, e);
            }
        }
    }

    /**
     * With isDownloadFirst the model is placed at the front of the queue; otherwise it is
     * appended.
     */
    public void downloadSingleModel(UpdateInfoModel.Sources.SourceModel sourceModel, boolean isDownloadFirst) {
        // A request for the source currently being processed is ignored.
        if (mDealingSourceModel != null && mDealingSourceModel.size() != 0 && mDealingSourceModel.get(0).getId().equals(sourceModel.getId())) {
            logger.debug("新加入的model正在下载，无需重复下载");
            return;
        }
        if (handlerThread == null) {
            handlerThread = new HandlerThread("downloadModel");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new DownloadHandler(handlerThread.getLooper());
        }
        Message msg = new Message();
        // The source id must parse as an integer, otherwise a NumberFormatException reaches the
        // caller.
        msg.what = Integer.valueOf(sourceModel.getId());
        msg.obj = sourceModel;
        // If the same id is already queued, the pending message is removed and replaced by this
        // one, so only the newest model for an id stays in the queue and the id is recorded once.
        if (downloadId.contains(msg.what)) {
            logger.debug("下载队列中已有下载任务移除：" + sourceModel.getName());
            handler.removeMessages(msg.what);
        } else {
            downloadId.add(msg.what);
        }
        if (isDownloadFirst) {
            handler.sendMessageAtFrontOfQueue(msg);
        } else {
            handler.sendMessage(msg);
        }
    }
}
