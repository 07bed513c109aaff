/*
 * Initializes process-wide services at startup, before any activity: the web-view engine, logging,
 * LitePal, key-value storage, Fresco, the printer and crash reporting. Storage is switched to
 * MMKV, with data first copied from the LitePal store when the database version was 1 or lower.
 * Static getters expose the context, the instance and the printer created here.
 */
package com.priberix.dmallos;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.priberix.dmallos.page.web.X5WebviewManager;
import com.priberix.dmallos.util.fresco.FrescoUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.LitepalKVImpl;
import com.priberix.gastorage.MMKVImpl;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.litepal.LitePal;
import org.litepal.tablemanager.callback.DatabaseListener;

import rego.printlib.export.regoPrinter;

public class PriberixMiniOSApplication extends Application {

    private static Context applicationContext;
    public static String ENV;
    private static PriberixMiniOSApplication instance;
    private static regoPrinter printer;

    GALog log = new GALog(PriberixMiniOSApplication.class);
    /**
     * Stays 0 unless LitePal reports an upgrade, so the migration check below also passes when no
     * upgrade callback fires.
     */
    int mOldVersion;


    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();

        X5WebviewManager.init(applicationContext);
        GALog.setGlobalLevel(GALog.LEVEL_DEBUG);
        ENV = String.valueOf(BuildConfig.API_CONFIG);

        // Registered before the database is first opened so an upgrade callback can record the old
        // version.
        LitePal.registerDatabaseListener(new DatabaseListener() {
            @Override
            public void onCreate() {
                log.debug("DatabaseListener.onCreate");
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                log.debug("DatabaseListener.onUpgrade" + " oldVersion: " + oldVersion + " newVersion: " + newVersion);
                mOldVersion = oldVersion;
            }
        });
        LitePal.initialize(applicationContext);

        // The log line calls getDatabase before the migration check below.
        log.debug(" LitePal"+" currentVersion: " + LitePal.getDatabase().getVersion() + " needUpgrade: " + (mOldVersion <= 1));


        // 使用 MMKV 作为存储的实现，旧版本数据库的数据先迁移过来
        MMKVImpl kvProxy = new MMKVImpl(applicationContext);
        // Example: an upgrade from version 1 sets mOldVersion to 1 and migrates; an upgrade from 3
        // sets it to 3 and skips.
        if (mOldVersion <= 1) {
            LitepalKVImpl litepalData = new LitepalKVImpl();
            litepalData.transferTo(kvProxy);
        }
        // Storage is initialized after migration so the first reads, such as those in
        // MainActivity.onCreate, see the copied data.
        GAStorage.getInstance().init(kvProxy);

        FrescoUtils.getInstance().initFresco(applicationContext);

        printer = new regoPrinter(this);
        instance = this;

        initBugly();
    }

    public static Context getContext() {
        return applicationContext;
    }

    public static PriberixMiniOSApplication getInstance() {
        return instance;
    }

    public static regoPrinter getPrinter() {
        return printer;
    }


    private void initBugly() {
        String packageName = applicationContext.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(applicationContext);
        // 只在主进程上报
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments; trim strips trailing NULs since they are
            // below the space character.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Returns null when the file cannot be read, and the reader is still closed.
        return null;
    }

    public void exit(){
        System.exit(0);
    }
}
