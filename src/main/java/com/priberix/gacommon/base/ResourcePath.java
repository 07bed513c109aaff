/*
 * Holds key names and file names as constants and builds absolute paths under the app's external
 * files directory, all rooted at its sourcedir folder, with subfolders for rn, zip, h5, json and
 * custom content. The map, host, icon and pixie files nest further under a galleon folder inside
 * json. Each method is stateless and rebuilds its string from the given Context on every call.
 */
package com.priberix.gacommon.base;

import android.content.Context;

import java.io.File;

public class ResourcePath {
    // 获取灯塔上的参数key值
    public static final String LIGHTOUSE_USER_ID = "lighthouse_userId";
    public static final String LIGHTOUSE_APP_VERSION_NAME = "lighthouse_version_name";
    // uuid 缓存
    public static final String LIGHTOUSE_UUID_KEY = "lighthouse_uuid_key";
    //图表请求参数存储
    public static final String LIGHTOUST_TOWER_CHARTS_REQUEST_PARAMS = "ligthous_tower_charts";
    //灯塔 post 请求参数存储
    public static final String LIGHTOUST_TOWER_POST_REQUEST_PARAMS = "ligthous_tower_post";
    //灯塔 上传参数列表
    public  static  final  String LIGHTOUSE_ROLLING =  "lighthouse_rolling";
    //gaplugin 图标数据文件名称
    public static final String chartsJsonName = "charts.json";

    //pixie stop 标志存储 值协议 pixie:stop
    public static final String PIXIE_STOP = "pixie:stop";


    public static final String netChartsJsonName = "netcharts.json";

    //lighthouse扩展字段
    public static final String  LIGHTOUSE_EXTENDS =  "lighthouse";

    private static final String isNeedUpdateKey = "isNeedUpdate";
    public static final String galleonDirName = "galleon";

    /**
     * Gives, for example, <external files dir>/sourcedir/charts.json.
     */
    public static String getChartsPath(Context context) {
        return getSourceDirPath(context) + File.separator + chartsJsonName;
    }

    public static String getNetChartsPath(Context context) {
        return getSourceDirPath(context) + File.separator + netChartsJsonName;
    }
    public static String getSourceDirPath(Context context){
        // getExternalFilesDir can return null when shared storage is not available, and string
        // concatenation then produces a path that begins with the text null.
        return context.getExternalFilesDir(null)
                + File.separator + "sourcedir";
    }

    /**
     * The folder paths end with a separator, so a file name can be appended without adding one.
     */
    public static String getRnDirPath(Context context){
        return getSourceDirPath(context) + File.separator + "rn" + File.separator;
    }

    public static String getDownloadZipPath(Context context){
        return getSourceDirPath(context) + File.separator + "zip" + File.separator;
    }

    public static String getH5DirPath(Context context){
        return getSourceDirPath(context) + File.separator + "h5" + File.separator;
    }

    public static String getJsonDirPath(Context context){
        return getSourceDirPath(context) + File.separator + "json" + File.separator;
    }
    /**
     * getJsonDirPath already ends with a separator, so this path, like the other galleon paths
     * built the same way except the host path, holds two separators in a row, such as
     * .../json//galleon/map/map.json.
     */
    public static String getNetMapFilePath(Context context){
        return getJsonDirPath(context) + File.separator + galleonDirName + File.separator + "map" + File.separator  + "map.json";
    }

    public static String getAvailableMapFilePath(Context context){
        return getJsonDirPath(context) + File.separator + galleonDirName + File.separator + "map" + File.separator +  "available_map.json";
    }

    /**
     * Appends galleon straight after the json folder's trailing separator, giving
     * .../json/galleon/host/host.json.
     */
    public static String getHostFilePath(Context context){
        return getJsonDirPath(context)  + galleonDirName  + File.separator + "host" + File.separator + "host.json";
    }
    public static String getH5IconPath(Context context){
        return getJsonDirPath(context) + File.separator + galleonDirName + File.separator + "h5" + File.separator + "icons.json";
    }

    public static String getRnIconPath(Context context){
        return getJsonDirPath(context) + File.separator + galleonDirName + File.separator + "rn" + File.separator + "icons.json";
    }

    public static String getPixieJsPath(Context context){
        return getJsonDirPath(context) + File.separator + galleonDirName + File.separator + "pixie" + File.separator + "pixie.js";
    }

    public static String getCustomDirPath(Context context){
        return getSourceDirPath(context) + File.separator + "custom" + File.separator;
    }
}
