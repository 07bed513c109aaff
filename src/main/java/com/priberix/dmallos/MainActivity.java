/*
 * Hosts the Main root view and bridges Android lifecycle, key, result and Bluetooth broadcasts to
 * the navigator's top page. onCreate restores cookies from stored user and store data, builds Main
 * and registers for EventBus and Bluetooth broadcasts. The static executUpdate, driven by the
 * shared download state in UpdateHelper, starts chart downloads: Main calls it on first load and
 * onRestart calls it after a return from the background. isAppForeground is cleared in onStop and
 * set in onResume and gates that restart path. updateEvent applies downloaded redirects, hosts and
 * scripts back into the navigator and web layers.
 */
package com.priberix.dmallos;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.priberix.dmallos.business.event.BluetoothConnectStateEvent;
import com.priberix.dmallos.model.Stores;
import com.priberix.dmallos.model.UserInfo;
import com.priberix.dmallos.network.LighthousApi;
import com.priberix.dmallos.page.BasePage;
import com.priberix.dmallos.page.web.WebCookieUtil;
import com.priberix.dmallos.util.AndroidUtil;
import com.priberix.gabridge.jsengine.JSEngineHelper;
import com.priberix.gabridge.page.XMLView;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.BlockDialogEvent;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.update.GAUpdateEvent;
import com.priberix.gawatchtower.update.UpdateHelper;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    static GALog log = new GALog(MainActivity.class);
    /**
     * Becomes false only in onStop when no process of this package is in the foreground, and true
     * again in onResume.
     */
    public static boolean isAppForeground;
    public static Context mContext;
    int OVERLAY_PERMISSION_REQ_CODE = 1;
    private ProgressDialog progressDialog;

    /**
     * Built by initDownloadParam immediately before each download, so they reflect the stored
     * user, store and lighthouse data at that moment.
     */
    static TowerPostRequestParams towerPostRequestParams;
    static TowerChartsRequestParams towerChartsRequestParams;
    private Main main;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.debug("onCreate>>>>>>>>>>>>>>>>>>>>>>>");
        XMLView.setPackageName("com.priberix.dmallos");
        // Cookies are written before Main is created, so web pages from the first forward can
        // already send the token, venderId and storeId.
        UserInfo userInfo = GAStorage.getInstance().get("user",UserInfo.class);
        if (userInfo != null){
            WebCookieUtil.setCookieTicketTokenCookie(userInfo.token);
            if (userInfo.userInfo != null){
                WebCookieUtil.setCookie("venderId", userInfo.userInfo.venderId + "");
            }
        }
        Stores stores = GAStorage.getInstance().get("com.priberix.sss.storeInfo", Stores.class);
        if (stores != null){
            WebCookieUtil.setCookie("storeId", stores.id + "");
        }

        // Must precede new Main, because Main's load calls executUpdate(0), which returns early
        // while mContext is null.
        mContext = this;
        main = new Main(this);
        setContentView(main);
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // 蓝牙连接状态切换监听
        registerReceiver(mBluetoothReciever, makeIntentFilter());
    }

    private IntentFilter makeIntentFilter(){
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return filter;
    }

    // 蓝牙连接状态切换
    private final BroadcastReceiver mBluetoothReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Bond changes map to code 0 when bonded, 1 while bonding, and 2 for anything else,
            // including BOND_NONE and a missing extra read as -1.
            switch (action){
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Empty fallback, so a missing device extra yields the message without an
                    // address instead of "null".
                    String msg = "";
                    switch (state) {
                        default: // 未连接或连接断开
                            EventBus.getDefault().post(new BluetoothConnectStateEvent(2,"蓝牙未连接设备失败，请确认打印机已处于开机状态"));
                            break;
                        case BluetoothDevice.BOND_BONDING: // 正在连接
                            EventBus.getDefault().post(new BluetoothConnectStateEvent(1,"蓝牙正在连接:" + (null != bluetoothDevice ? bluetoothDevice.getAddress() : msg)));
                            break;
                        case BluetoothDevice.BOND_BONDED: // 连接结束，查看连接结果
                            EventBus.getDefault().post(new BluetoothConnectStateEvent(0,"蓝牙已连接到设备:" + (null != bluetoothDevice ? bluetoothDevice.getAddress() : msg)));

                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Only the settled states post events (4 on, 3 off); turning on and turning
                    // off are ignored.
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            EventBus.getDefault().post(new BluetoothConnectStateEvent(4,"本机蓝牙已打开"));
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            EventBus.getDefault().post(new BluetoothConnectStateEvent(3,"本机蓝牙处于关闭状态"));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes first to enableBackPage; if it is not consumed, the top page gets it,
        // and then the default handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (enableBackPage()) {
                return true;
            }
        }
        if (onPageKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean onPageKeyDown(int keyCode, KeyEvent event) {
        View page = main.getNavigator().getTopPage();
        if (page != null && page instanceof BasePage) {
            return ((BasePage) page).onPageKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Returns true to consume the back key: no navigator yet, an animation running, the top page
     * refusing, or a page below the top to go back to. Returns false only at the last page, after
     * destroying it and clearing the stack, so the system back then closes the activity.
     */
    private boolean enableBackPage() {
        if (main == null || main.getNavigator() == null) {
            return true;
        }
        if (main.getNavigator().isPageAnimating()) {
            return true;
        }
        View page = null;
        {
            page = main.getNavigator().getTopPage();
            if (page != null && page instanceof BasePage) {
                // A BasePage vetoes back by returning false, which swallows the key with no
                // navigation.
                if (!((BasePage) page).onEnableBackPressed()) {
                    return true;
                }
            }
        }
        // getTopPage(1) is the page under the top one; if it exists the navigator pops to it.
        if (main.getNavigator().getTopPage(1) != null) {
            main.getNavigator().backward();
            return true;
        }
        Log.d("MainActivity>>>>>>", "page: " + page);
        //最后一个页面，回退返回
        if (page != null && page instanceof BasePage) {
            ((BasePage) page).onPageDestroy();
            ((BasePage)page).getNavigator().clearPageStacks(null);
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay-permission result is handled here and never reaches the top page.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                Settings.canDrawOverlays(this);
            }
        }else{
            // A null top page or one that is not a BasePage throws here and is caught, so the
            // result is still passed to super.
            try {
                BasePage basePage = (BasePage) (GANavigator.getInstance()).getTopPage();
                basePage.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }


    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a return after onStop saw the app leave the foreground triggers an update; moving
        // between this app's own activities does not.
        if (!isAppForeground) {
            executUpdate(1);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isAppForeground) {
            isAppForeground = true;
        }
        main.onResume();
    }

    /**
     * Callbacks the update helper calls with downloaded settings; they are static because
     * executUpdate is static and may run before or without this activity.
     */
    public static GAUpdateEvent updateEvent = new GAUpdateEvent() {
        @Override
        public void goHomepage(boolean update) {
            if (update) {
                GANavigator.getInstance();

            }
        }

        @Override
        public void updateRedirect(HashMap map) {
            // Clearing first drops redirects missing from the new map; a null map leaves no
            // redirects at all.
            GANavigator.getRedirectRegistry().clear();
            if (map != null) {
                GANavigator.registRedirect(map);
            }
        }

        @Override
        public void updateHost(Map map) {
            WebViewClientImp.setHostconfigMap(map);
        }

        @Override
        public void refreshJs() {
            // Posted to the UI thread because the helper may call back from another thread; the
            // mContext check covers a call before onCreate.
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext != null) {
                        JSEngineHelper.refreshPixieJs(mContext);
                    }
                }
            });

        }
    };

    // 软件执行更新操作，type: 0 重启，1 后台切换到前台，-1 Priberix API触发
    public static synchronized void executUpdate(int type) {
        if (MainActivity.mContext == null) {
            return;
        }
        String towerHost = LighthousApi.towerApi;
        log.debug("触发航海图下载来源：" + type + ",下载航海图状态：" + UpdateHelper.controlDownloadChartsFlag.get());
        if (type == 0) {
            log.debug("重启，启动下载");
            UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.DOWNLOADING);
            initDownloadParam();
            UpdateHelper.towerPost(towerPostRequestParams, towerHost, MainActivity.mContext);
            UpdateHelper.updateCharts(MainActivity.mContext, towerChartsRequestParams, towerPostRequestParams, towerHost, false, updateEvent);
        } else if (type == 1 && (UpdateHelper.controlDownloadChartsFlag.get() == UpdateHelper.DownloadChartsState.FAILE || UpdateHelper.controlDownloadChartsFlag.get() == UpdateHelper.DownloadChartsState.SUCCESS)) {
            log.debug("后台切换到前台，航海图下载失败或者成功 启动下载");
            UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.DOWNLOADING);
            initDownloadParam();
            UpdateHelper.updateCharts(MainActivity.mContext, towerChartsRequestParams, towerPostRequestParams, towerHost, false, updateEvent);
        } else if (type == -1 && UpdateHelper.controlDownloadChartsFlag.get() == UpdateHelper.DownloadChartsState.FAILE) {
            log.debug("Priberix API触发，航海图下载失败启动下载");
            UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.DOWNLOADING);
            initDownloadParam();
            UpdateHelper.updateCharts(MainActivity.mContext, towerChartsRequestParams, towerPostRequestParams, towerHost, false, updateEvent);
        }
    }

    public static void initDownloadParam(){
        UpdateHelper.mergeMap(mContext, updateEvent);
        UpdateHelper.setHostMap(mContext, updateEvent);
        // The stored lighthouse JSON is nested under the "lighthouse" key; when none is stored the
        // map stays empty.
        String lighthouse = GAStorage.getInstance().get("lighthouse");
        HashMap<String, Object> map = new HashMap();
        if(!TextUtils.isEmpty(lighthouse)){
            map.put("lighthouse", new Gson().fromJson(lighthouse, HashMap.class));
        }

        // Reads the same storage keys as onCreate, but parses the raw JSON strings; when nothing
        // is stored the ternaries below pass null user, vendor and store ids.
        UserInfo userInfo = new Gson().fromJson(GAStorage.getInstance().get("user"), UserInfo.class);
        Stores stores = new Gson().fromJson(GAStorage.getInstance().get("com.priberix.sss.storeInfo"), Stores.class);

        towerChartsRequestParams = new TowerChartsRequestParams(AndroidUtil.getUUID(mContext), "4", map,
                (userInfo == null || userInfo.userInfo == null) ? null : String.valueOf(userInfo.userInfo.userId),
                (userInfo == null || userInfo.userInfo == null) ? null : String.valueOf(userInfo.userInfo.venderId),
                stores == null ? null : String.valueOf(stores.id),
                AndroidUtil.getAppVersionName(), null, 1);
        towerPostRequestParams = new TowerPostRequestParams(AndroidUtil.getUUID(mContext), "4", map, AndroidUtil.getAppVersionName(), null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        View topPage = main.getNavigator().getTopPage();
        if (topPage != null && topPage instanceof BasePage) {
            ((BasePage) topPage).onPause();
        }
        main.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checks the whole process, so stopping this activity while another of the app's screens
        // is in front keeps the flag true.
        if (!isAppOnForeground()) {
            isAppForeground = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no main-thread event reaches the activity while it is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        unregisterReceiver(mBluetoothReciever);
        // Ends the process, so static state such as mContext, isAppForeground and the download
        // state starts fresh on the next launch.
        System.exit(0);
    }


    /**
     * EventBus calls this on the main thread for each posted GAWatchTowerBaseEvent; only
     * BlockDialogEvent is acted on.
     */
    public void onEventMainThread(GAWatchTowerBaseEvent event) {
        if(event instanceof BlockDialogEvent){
            BlockDialogEvent blockDialogEvent = (BlockDialogEvent)event;
            // Created once and reused; each event only updates the message and shows or hides it.
            if (progressDialog == null){
                progressDialog = new ProgressDialog(MainActivity.mContext);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            progressDialog.setMessage(blockDialogEvent.message + "");
            // Not cancelable, so the user cannot dismiss the spinner; only a later event with
            // isShowDialog false closes it.
            progressDialog.setCancelable(false);
            if (blockDialogEvent.isShowDialog){
                progressDialog.show();
            }else if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    //判断app是否处于前台
    protected boolean isAppOnForeground() {
        // A process counts only if its name equals the package name and its importance is
        // IMPORTANCE_FOREGROUND; a null process list counts as background.
        android.app.ActivityManager activityManager = (android.app.ActivityManager) getApplicationContext()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

}
