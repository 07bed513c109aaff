/*
 * Static helpers for a resource-update pipeline. Download jobs are queued on one background
 * thread. Downloaded zip bodies are streamed to storage with progress events, and each archive is
 * unpacked into a per-type directory under the resource root once its unzip time has come. After
 * each unpack, the redirect map and the host table are rebuilt from files on storage or in assets
 * and handed back through the GAUpdateEvent callback. A local charts manifest, read from storage
 * or else from bundled assets, decides which modules are reported to the server, and nested
 * interfaces hold the codes used in manifest settings.
 */
package com.priberix.gawatchtower.update;

import android.content.Context;
import android.text.TextUtils;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.base.UrlDecoder;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.http.GAHttpClient;
import com.priberix.gacommon.log.GALog;
import com.priberix.gawatchtower.event.RnPageUpdatingEvent;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.Module;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.model.UpdateInfoModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateHelper {

    private static GALog logger = new GALog(UpdateHelper.class);

    /**
     * Created on the first updateCharts call and reused afterwards, so every queued download task
     * shares one worker thread.
     */
    static ExecutorService mExecutorService;

    /**
     * Created on the first towerPost call from GAHttpClient and kept for later reports.
     */
    static OkHttpClient okHttpClient;

    /**
     * Starts at DownloadChartsState.FAILE. Being atomic, it can be read and set from the executor
     * thread and from callers without holding a lock.
     */
    public static AtomicInteger controlDownloadChartsFlag = new AtomicInteger(DownloadChartsState.FAILE);

    public static final String UPDATE_VERSION_KEY = "update_version_key";

    /**
     * 轮询时间
     */
    public static final String UPDATE_ROLL_TIME_KEY = "UpdateRollTimeKey";

    /**
     * 是否需要轮询
     */
    public static final String UPDATE_IS_ROLL_REQUEST_KEY = "UpdateRollKey";

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 版本号比较
     *
     * @param appVersion
     * @param InterfaceVersion
     * @return
     */
    private static boolean compareStr(String appVersion, String InterfaceVersion) {
        String[] app = appVersion.split(".");
        String[] inter = InterfaceVersion.split(".");
        int len = app.length;
        for (int i = 0; i < len; i++) {
            if (Integer.valueOf(app[i]) > Integer.valueOf(inter[i])) {
                return true;
            } else if (Integer.valueOf(app[i]) < Integer.valueOf(inter[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static synchronized, so the lazy executor creation below runs under the class lock that
     * readLocalJson also holds. Tasks then run one at a time in the order they were submitted.
     */
    public static synchronized void updateCharts(Context mContext,
                                                 TowerChartsRequestParams params,
                                                 TowerPostRequestParams towerPostRequestParams,
                                                 String towerHostApi,
                                                 boolean isRoll,
                                                 GAUpdateEvent gaUpdateEvent) {
        Runnable updateChartsRunnable = DownloadTask.getInstance(mContext, params, towerPostRequestParams, towerHostApi, isRoll, gaUpdateEvent);
        // A single-thread executor serializes downloads, so two update runs never unzip or rewrite
        // the maps at the same time.
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.execute(updateChartsRunnable);
    }

    /**
     * 具体某一种资源的目录
     *
     * @param mContext
     * @param type
     * @param dir
     * @return
     */
    public static String getResourceDirPath(Context mContext, int type, String dir) {
        String resourceDirPath;
        // For example, type ModuleType.RN with dir "home" gives <source dir>/rn/home, while an
        // empty or null dir gives <source dir>/rn.
        if (!TextUtils.isEmpty(dir)) {
            resourceDirPath = ResourcePath.getSourceDirPath(mContext) + File.separator + getModuleName(type) + File.separator + dir;
        } else {
            resourceDirPath = ResourcePath.getSourceDirPath(mContext) + File.separator + getModuleName(type);
        }

        return resourceDirPath;
    }

    /**
     * 获取resourceLink中最后一层文件夹名称
     *
     * @param link
     * @return
     */
    public static String getZipName(String link) {
        String[] linkDiv = link.split("/");
        return linkDiv[linkDiv.length - 1];
    }

    /**
     * 去重ArrayListe
     *
     * @param arlList
     */
    public static void removeDuplicate(ArrayList arlList) {
        // Rebuilding through a HashSet removes equal elements but does not keep the list's
        // original order.
        HashSet h = new HashSet(arlList);
        arlList.clear();
        arlList.addAll(h);
    }

    /**
     * 获取分类
     *
     * @param style
     * @return
     */
    public static String getModuleName(int style) {
        // Any style other than the four ModuleType codes leaves the name null.
        String moduleName = null;
        if (style == ModuleType.RN) {
            moduleName = "rn";
        } else if (style == ModuleType.H5) {
            moduleName = "h5";
        } else if (style == ModuleType.JSON) {
            moduleName = "json";
        } else if (style == ModuleType.CUSTOM) {
            moduleName = "custom";
        }
        return moduleName;
    }

    /**
     * 解压zip文件,合并本地map,解析host.json
     *
     * @param context
     * @param zipSourcePath 本地zip路径
     * @param gaUpdateEvent
     */
    public static boolean handleZipFile(final Context context,
                                        String zipSourcePath,
                                        UpdateInfoModel.Sources.SourceModel sourceModel,
                                        GAUpdateEvent gaUpdateEvent) {
        boolean flag = false;

        /*********************判断文件解压时间策略****************************/
        UpdateInfoModel.Sources.SourceModel.Setting.Unzip unZip = sourceModel.getSetting().getUnzip();
        // The unzip time is read as epoch milliseconds, so a time of "0" unpacks at once, while a
        // future time or an already-set unzip flag skips everything and returns false.
        if (System.currentTimeMillis() >= Long.valueOf(sourceModel.getSetting().getUnzip().getTime())
            && !unZip.isUnzip()) {
            /*********************删除文件处理****************************/
            /**
             * 获取zip包中解压文件目录名称
             */
            String unzipResourceDirPath = getResourceDirPath(context, sourceModel.getType(), sourceModel.getDir());
            // delPath names the directory to clear, which may differ from dir, the extraction
            // target. Both are resolved under the same module directory.
            String deleteResourceDirPath = getResourceDirPath(context, sourceModel.getType(), sourceModel.getDelPath());
            String moduleDirPath = getResourceDirPath(context, sourceModel.getType(), null);
            // Both paths are checked against the module directory after canonical resolution, so a
            // dir or delPath containing ".." cannot reach outside it. In that case nothing is
            // deleted or unzipped.
            if (!isInsideDir(moduleDirPath, unzipResourceDirPath) || !isInsideDir(moduleDirPath, deleteResourceDirPath)) {
                logger.debug("资源目录超出模块目录：" + unzipResourceDirPath + " , " + deleteResourceDirPath);
                return false;
            }

            //判断解压文件根目录是否存在针对处理删除文件
            if (unZip.isDeleteOrigin() == DeleteOldFile.DELETE && UpdateHelper.isDirExist(deleteResourceDirPath)) {
                logger.debug("需要删除目录：" + deleteResourceDirPath);
                File removeDir = new File(deleteResourceDirPath);
                // The old contents are removed only when the setting asks for DELETE and the path
                // exists. mkdir then recreates the directory empty.
                SdUtil.delete(removeDir);
                removeDir.mkdir();
            }
            // mergeMap and setHostMap reread files from storage, so they must run after extraction
            // to see the new contents. Any exception from these three steps makes the method
            // return false.
            try {
                /***** 1.解压安装包下载到本地Resource目录下 ****/
                SdUtil.unZipFiles(zipSourcePath, unzipResourceDirPath);

                /***** 2.处理解压后文件的逻辑 ****/
                //合并map
                UpdateHelper.mergeMap(context, gaUpdateEvent);
                //解析host.json
                UpdateHelper.setHostMap(context, gaUpdateEvent);

                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("解压文件失败：" + e.getMessage());
                // Reports the failed unpack with success=false to subscribers keyed by the source
                // URL.
                EventBus.getDefault().post(new RnpageUpdatedEvent(sourceModel.getUrl(),
                        e,
                        false));
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Returns true when path is baseDirPath itself or lies below it after both are resolved to
     * canonical form. An IOException during resolution counts as outside.
     */
    private static boolean isInsideDir(String baseDirPath, String path) {
        try {
            String base = new File(baseDirPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator suffix stops a sibling from matching by prefix. With base /res/rn, the
            // path /res/rnx fails, /res/rn/home passes, and /res/rn/../h5 resolves to /res/h5 and
            // fails.
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 合并map
     *
     * @param context
     * @param gaUpdateEvent
     */
    public static void mergeMap(Context context, GAUpdateEvent gaUpdateEvent) {
        // When a network map file has content, it is filtered into a new available map. Each entry
        // is kept only if checkUrl accepts its value, and the result is written back. Otherwise
        // the previously saved available map is reused, and in both cases the result is pushed to
        // the callback.
        logger.debug("合并MAP规则");
        //最终需要读取的可用裸链map的地方
        String availableMapPath = ResourcePath.getAvailableMapFilePath(context);
        String availableMapStr = null;
        //网路map的index的地址
        String netMapPath = ResourcePath.getNetMapFilePath(context);
        String netmapJsonStr = SdUtil.getFileFromSd(netMapPath);
        if (!TextUtils.isEmpty(netmapJsonStr)) {
            //解析本地map
            logger.debug("读取本地网络map：" + netmapJsonStr);
            HashMap<String, String> netMap = null;
            try {
                // A parse failure is only logged. netMap stays null, nothing is written, and the
                // callback below receives null.
                netMap = new Gson().fromJson(netmapJsonStr, HashMap.class);
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            //将解析完后的map数据重写map文件
            HashMap<String, String> availableMap = new HashMap<>();
            if (netMap != null) {
                for (String key : netMap.keySet()) {
                    String value = netMap.get(key);
                    //检验链接
                    boolean isExist = checkUrl(context, value);
                    // The old available-map file is deleted whenever an entry passes. The whole
                    // filtered map is written afterwards, replacing it.
                    if (isExist) {
                        //aviablemap 已经存在
                        logger.debug("删除本地可用map文件，加入更新入新的map文件，并更新内存");
                        File aviableMapFile = new File(availableMapPath);
                        if (aviableMapFile.exists()) {
                            aviableMapFile.delete();
                        }

                        availableMap.put(key, value);
                    }
                }
                availableMapStr = new Gson().toJson(availableMap);
                //更新本地availableMap
                SdUtil.writeJsonToSD(availableMapPath, availableMapStr);
            }
        } else {
            //直接读取可用map,赋值给availbleMapStr
            availableMapStr = SdUtil.getFileFromSd(availableMapPath);
            logger.debug("读取本地available map：" + availableMapStr);
        }

        //将map回传到内存
        if (!TextUtils.isEmpty(availableMapStr)) {
            // Gson decodes into a plain HashMap here, so values that are not strings in the JSON
            // arrive as their Gson default types.
            HashMap<String, String> remoteMap = new Gson().fromJson(availableMapStr, HashMap.class);
            logger.debug("map:" + remoteMap.toString());
            if (gaUpdateEvent != null) {
                gaUpdateEvent.updateRedirect(remoteMap);
            }
        } else {
            // Empty or missing map text clears the redirects by passing null.
            if (gaUpdateEvent != null) {
                gaUpdateEvent.updateRedirect(null);
            }
        }
    }

    /**
     * 解析host.json
     *
     * @param context
     * @param gaUpdateEvent
     */
    public static void setHostMap(Context context, GAUpdateEvent gaUpdateEvent) {
        // Prefers a host.json on storage and falls back to the copy bundled in assets. Only the
        // "localHosts" object is passed to updateHost, and the callback is skipped when the text
        // is not a JSON object, when reading fails, or when that key is absent.
        String hostPath = ResourcePath.getHostFilePath(context);
        File hostFile = new File(hostPath);
        String jsonStr;
        Map<String, Map<String, String>> map = null;
        try {
            //优先使用远程host.json
            if (!hostFile.exists()) {
                //使用本地host.json
                InputStream hostInputStream = context.getAssets().open("host.json");
                jsonStr = inputStreanToString(hostInputStream);
            } else {
                jsonStr = SdUtil.getFileFromSd(hostPath);
            }
            if (!isGoodJson(jsonStr)) {
                return ;
            }

            //generate 静态地址map
            map = new Gson().fromJson(jsonStr, Map.class);
        } catch (IOException e) {
            logger.error("读取host.json出错" + e.getMessage());
        }
        if (map != null) {
            Map<String, String> hostHashMap = map.get("localHosts");
            if (hostHashMap != null) {
                //回传config到内存
                if (gaUpdateEvent != null) {
                    gaUpdateEvent.updateHost(hostHashMap);
                }

            }
        }
    }

    /**
     * True only for non-empty text that parses to a JSON object. Arrays and primitives such as
     * "[1]" or "5" give false.
     */
    public static boolean isGoodJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(json);
            return jsonElement.isJsonObject();
        } catch (JsonSyntaxException e) {
            logger.error(json + "is invalid json str", e);
        }
        return false;
    }

    /**
     * Copies the stream in 2048-byte chunks and closes it on success. If a read fails, the bytes
     * gathered so far are still returned.
     */
    public static String inputStreanToString(InputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[2048];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Bytes are decoded with the platform default charset.
        return new String(bos.toByteArray());
    }

    /**
     * 检查url是否能够打开
     *
     * @param context
     * @param value
     * @return
     */
    public static boolean checkUrl(Context context, String value) {
        // Decides whether a redirect target can be opened. app links pass if a class named by
        // pageName loads, and http, https and file links always pass. rn links pass if their
        // bundle file exists under the RN directory or an asset with the bundle's name opens, and
        // any other protocol fails.
        logger.debug("Map 反射本地 url:" + value);
        UrlInfo urlInfo = UrlDecoder.decodeUrl(value);
        if (urlInfo == null) {
            return false;
        }
        if ("app".equals(urlInfo.protocol)) {
            boolean canShow = false;
            if (canShow) {
                return true;
            }
            //本地原生界面
            Class clazz = null;
            try {
                // pageName is used as a fully qualified class name, so it must include the
                // package.
                clazz = Class.forName(urlInfo.pageName);
            } catch (ClassNotFoundException e) {
                logger.debug(urlInfo.pageName + "反射本地app失败:" + e.getMessage());
            }
            if (clazz != null) {
                return true;
            }
        } else if ("http".equals(urlInfo.protocol) || "https".equals(urlInfo.protocol) || "file".equals(urlInfo.protocol)) {
            return true;
        } else if ("rn".equals(urlInfo.protocol)) {//rn链接

            if (urlInfo != null && urlInfo.pageName.indexOf(".jsbundle") > -1) {
                //rn页面,运行时从bundle/路径下获取bundle,pageName
                int indexBundle = urlInfo.pageName.indexOf(".jsbundle");
                // Keeps pageName up to and including ".jsbundle". For "home/index.jsbundle/Main",
                // bundlePath is "home/index.jsbundle", which is appended directly to the RN
                // directory path.
                String bundlePath = urlInfo.pageName.substring(0, indexBundle + ".jsbundle".length());
                String rnBundlePath = ResourcePath.getRnDirPath(context) + bundlePath;

                //从bundle下取
                File bundleFile = new File(rnBundlePath);
                if (bundleFile.exists()) {
                    return true;
                }

                //从assets下取
                String[] pageNames = urlInfo.pageName.split("/");
                // Takes the second-to-last segment as the asset name. For
                // "home/index.jsbundle/Main" that is "index.jsbundle", and a pageName with no "/"
                // throws here.
                String bundleName = pageNames[pageNames.length - 2];
                InputStream localbody;
                try
                {
                    localbody = context.getAssets().open(bundleName);
                } catch (Exception e)
                {
                    return false;
                }
                if (localbody != null)
                {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean isDirExist(String path) {
        File file = new File(path);
        // True for any existing path, whether file or directory.
        if ((file.exists()) || (file.isDirectory())) {
            return true;
        } else {
            return false;
        }
    }

    //上报
    public static void towerPost(TowerPostRequestParams mRequestParams, String apiHost, Context ctx) {
        // Reports installed modules to apiHost + "/reports/add". Only sources whose unzip flag is
        // set are listed, and nothing is sent when there are none. The call is asynchronous, and
        // its outcome is only logged.
        if (okHttpClient == null) {
            okHttpClient = GAHttpClient.getOkHttpClient();
        }
        try {
            String chartsSdPath = ResourcePath.getChartsPath(ctx);
            //读取本地charts.json
            String localChartsJsonStr = readLocalJson(ctx, chartsSdPath, "charts.json");
            if (!TextUtils.isEmpty(localChartsJsonStr)) {
                //解析 获取有更新(html,json,rn)的module
                ArrayList<Module> modules = new ArrayList<>();
                // A lenient Gson accepts slightly malformed manifest JSON. Any exception in
                // parsing or walking the model, such as missing sources, is caught below and only
                // logged.
                Gson gson = new GsonBuilder().setLenient().create();
                UpdateInfoModel localUpdateInfoModel = gson.fromJson(localChartsJsonStr, UpdateInfoModel.class);
                ArrayList<UpdateInfoModel.Sources.SourceModel> localSourceModels = localUpdateInfoModel.getSources().getList();
                for (UpdateInfoModel.Sources.SourceModel sourceModel : localSourceModels) {
                    //只找解压文件的model
                    if (sourceModel.getSetting().getUnzip().isUnzip()) {
                        modules.add(new Module(sourceModel.getId(), sourceModel.getVersion()));
                    }
                }

                if (modules.size() > 0) {
                    mRequestParams.modules = modules;
                    // The whole request object, with the modules list set, is sent as JSON in a
                    // single form field named "param".
                    RequestBody requestBody = new FormBody.Builder().add("param", new Gson().toJson(mRequestParams)).build();
                    Request chartRequest = new Request.Builder().url(apiHost + "/reports/add").post(requestBody).build();
                    Call call = okHttpClient.newCall(chartRequest);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            logger.debug("上报失败：" + e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            logger.debug("上报成功");
                        }
                    });
                }

            }

        } catch (Exception e) {
            logger.error("上报出错：" + e.getMessage());
        }

    }


    /**
     * 写入文件到本地
     *
     * @param body
     * @return
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String path, String url) {
        // Streams a response body to path, replacing any existing file, and returns true once all
        // bytes are written and flushed. The streams and the body are closed in every case.
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }


            // Parent directories are created first so the FileOutputStream below can open the
            // file.
            file.getParentFile().mkdirs();

            logger.debug("下载本地资源到本地路径：" + file.getPath());

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 when the length is unknown, and that value is then passed as
                // the total in progress events.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);
                //下载过程中，通过EventBus回调
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    //通过Event传递实时下载进度到RN
                    if (!TextUtils.isEmpty(url)) {
                        // A progress event is posted after every chunk of up to 4096 bytes,
                        // carrying the running byte count and the total. With no URL, no events
                        // are sent.
                        EventBus.getDefault().post(new RnPageUpdatingEvent(url, "下载中", fileSizeDownloaded, fileSize));
                    }
                }

                outputStream.flush();
                logger.debug("zip文件写入SD卡成功");
                return true;
            } catch (IOException e) {
                logger.debug("zip文件写入SD卡失败原因：" + e.getMessage());

                // Failure events carry the stack trace serialized as JSON in place of a message.
                EventBus.getDefault().post(new RnpageUpdatedEvent(url, new Gson().toJson(e.getStackTrace()), false));

                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

                if (body != null) {
                    body.close();
                }

            }
        } catch (IOException e) {
            // Reached when deleting, opening or closing throws. It posts a failure event with an
            // "IO异常：" prefix and returns false.
            logger.debug("写入zip文件失败异常原因：" + e.getMessage());

            EventBus.getDefault().post(new RnpageUpdatedEvent(url, "IO异常：" + new Gson().toJson(e.getStackTrace()), false));
            return false;
        }
    }

    public static void deleteSourceDir(Context context) {
        // Removes the whole resource root, covering every module type at once.
        File sourceDir = new File(ResourcePath.getSourceDirPath(context));
        if (sourceDir.exists()) {
            SdUtil.delete(sourceDir);
        }
    }

    /**
     * Returns the manifest on storage when it has content and otherwise the bundled asset. The
     * asset copy is not written to storage, and the result may be null or empty if neither exists.
     */
    public static synchronized String readLocalJson(Context mContext, String jsonSdPath , String jsonName) {
        String jsonData = SdUtil.getFileFromSd(jsonSdPath);
        if (TextUtils.isEmpty(jsonData)) {
            jsonData = SdUtil.getFromAssets(mContext, jsonName);
            if (!TextUtils.isEmpty(jsonData)) {
                UpdateInfoModel sourceUpdateInfoModel = new Gson().fromJson(jsonData, UpdateInfoModel.class);
                if (sourceUpdateInfoModel != null
                        && sourceUpdateInfoModel.getSources() != null
                        && sourceUpdateInfoModel.getSources().getList() != null) {
                    ArrayList<UpdateInfoModel.Sources.SourceModel> sourceModels = sourceUpdateInfoModel.getSources().getList();
                    // Bundled sources ship already installed, so each one is marked downloaded and
                    // unzipped before the text is returned. This also makes towerPost report them.
                    for (UpdateInfoModel.Sources.SourceModel sourceModel : sourceModels) {
                        sourceModel.setDownload(true);
                        sourceModel.getSetting().getUnzip().setUnzip(true);
                    }
                    jsonData = new Gson().toJson(sourceUpdateInfoModel);
                }
            }
        }
        logger.debug("读取本地charts");
        return jsonData;
    }


    /**
     * Uppercase digits, so the output looks like "3A" rather than "3a".
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    public static String toHexString(byte[] b){
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++){
            // Masking before shifting avoids sign extension. For example, byte -1 (0xFF) gives
            // index 15 twice, producing "FF", and byte 58 gives "3A".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4 ]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Reads the file in 1024-byte chunks and returns its MD5 as 32 uppercase hex characters. It
     * returns null if the file cannot be opened or read.
     */
    public static String md5sum(String filename) {
        InputStream fis;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;
        try{
            fis = new FileInputStream(filename);
            md5 = MessageDigest.getInstance("MD5");
            while((numRead=fis.read(buffer)) > 0) {
                md5.update(buffer,0,numRead);
            }
            fis.close();
            return toHexString(md5.digest());
        } catch (Exception e) {
            System.out.println("error");
            return null;
        }
    }

    /**
     * 下载资源的状态值
     */
    public interface DownloadChartsState {
        /**
         * 下载失败
         */
        int FAILE = -1;
        /**
         * 下载成功
         */
        int SUCCESS = 1;
        /**
         * 正在下载
         */
        int DOWNLOADING = 0;
    }

    /**
     * 下载charts是从哪个接口下载
     */
    public interface DownloadChartsFrom {
        /**
         * 从得到大米接口下载
         */
        int PRIBERIX_API = -1;
        /**
         * 转发UPS接口下载
         */
        int FORWARD = 1;
        /**
         * 升级重启后下载
         */
        int RESTART = 0;
    }

    /**
     * 文件解压策略
     */
    public interface UnzipFileTime {
        /**
         * 立即解压
         */
        int RIGHTNOW = 0;
        /**
         * 在APP使用前解压（如启动或重启）
         */
        int WAKEUP = 1;
        /**
         * 在启动后解压
         */
        int RESTART = 2;
    }

    /**
     * 删除更新协议策略
     */
    public interface DeleteOldFile {
        /**
         * 删
         */
        int DELETE = 1;
        /**
         * 不删
         */
        int UNDELETE = 0;
    }

    /**
     * 心跳上传时间周期
     */
    public interface HeartbeatRate {
        /**
         * 唤醒后上传
         */
        int WAKE_UP = 1;
        /**
         * 以时间间隔
         */
        int TIME_INTERVAL = 0;
    }

    /**
     * 回退策略
     */
    public interface UseOldBundle {
        /**
         * 本地无老版时展示text异常
         */
        int SHOW_ERROR = 0;
        /**
         * 使用老版本的rn bundle
         */
        int USE_OLD_BUNDLE = 1;
    }

    /**
     * 下载拦截策略
     */
    public interface DownloadBlock {
        /**
         * 不阻止
         */
        int UNBLOCK = 0;
        /**
         * 阻挡
         */
        int BLOCK = 1;
        /**
         * 延迟阻挡
         */
        int DELAYBLOCK = 2;
    }

    /**
     * 解压阻挡策略
     */
    public interface UnzipPolicyBlock {
        /**
         * 不阻止
         */
        int UNBLOCK = 0;
        /**
         * 阻挡
         */
        int BLOCK = 1;
    }

    /**
     * 解压后操作
     */
    public interface ActionAfterUnzip {
        /**
         * 前往mainApp的首页
         */
        int GOHOME = 0;
    }

    /**
     * 内部拦截
     */
    public interface InnerBlock {
        /**
         * 不拦截
         */
        int UnInnerBlock = 0;
        /**
         * 阻挡
         */
        int InnerBlock = 1;
    }

    /**
     * 终端类型
     */
    public interface ApplicationType {
        /**
         * PribeRix
         */
        String priberixApp = "0";
        /**
         * sMall
         */
        String superApp = "1";
        /**
         * wms
         */
        String wmsApp = "2";
        /**
         * miniOs
         */
        String miniOSApp = "4";


    }

    /**
     * 平台类型 android=0,ios=1
     */
    public interface PlatForm {
        /**
         * android
         */
        String ANDROID = "0";
        /**
         * ios
         */
        String IOS = "1";
    }

    /**
     * 组件类型
     */
    public interface ModuleType {
        /**
         * rn
         */
        int RN = 0;
        /**
         * h5
         */
        int H5 = 1;
        /**
         * json
         */
        int JSON = 2;
        /**
         * 自定义
         */
        int CUSTOM = 3;
    }

}
