/*
 * Debug screen built on BasePage. Once the page has loaded, it fills the URL field with the
 * clipboard's first text item, and the go action navigates to whatever the field holds, falling
 * back to a fixed test address when it is empty. Other actions ask BluetoothHelper for its connect
 * state or send it a fixed byte array to print, logging each ResultInfo as JSON. One action splits
 * a fixed login URL to test a page-name match.
 */
package com.priberix.dmallos.page;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.priberix.dmallos.util.bluetooth.BluetoothHelper;
import com.priberix.dmallos.util.bluetooth.ResultInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.google.gson.Gson;

public class DebugPage extends BasePage {
    /**
     * Not assigned in this class; it has to be set before onPageDidLoad runs, because that method
     * dereferences it.
     */
    EditText edit_url;
    GALog log = new GALog(DebugPage.class);
    Context mContext;

    public DebugPage(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onPageInit() {
        super.onPageInit();
    }

    @Override
    public void onPageDidLoad() {
        super.onPageDidLoad();
        edit_url.setTextIsSelectable(true);
        // Prefills with the clipboard text, or with an empty string when the clipboard holds
        // nothing usable.
        edit_url.setText(getTextFromClip());
    }

    public void onclickback() {
        // Goes back through the GANavigator singleton, while onclickgo uses the inherited
        // navigator field.
        GANavigator.getInstance().backward();
    }

    public void onclickgo() {
        String url = edit_url.getText().toString();
        // An empty field, from an empty clipboard or cleared input, sends the user to the default
        // test address.
        if (TextUtils.isEmpty(url)) {
            url = "http://partner-test.example/os";
        }
        // The toast names the final URL, so it shows the fallback address when that one is used.
        Toast.makeText(getContext(), "即将跳转：" +
                url, Toast.LENGTH_SHORT).show();

        navigator.forward(url);
    }

    /**
     * 蓝牙调试
     */
    public void onclickCheckBluetoothState() {
        ResultInfo resultInfo = BluetoothHelper.INSTANCE.checkConnectState();
        // Gson writes out ResultInfo's fields, so the log line shows exactly what BluetoothHelper
        // reported.
        log.debug(new Gson().toJson(resultInfo));
    }

    // 测试登录页URL的拦截判断
    public void onclickConnectBluetooth() {
        String url = "https://partner-test.example/#full/partner/login:returnUrl=https://partner-test.example/#index/partner/index";
        String[] parts = url.split("#");
        for (int i = 0, partCount = parts.length; i < partCount; i++) {
            String[] segments = parts[i].split("/");
            if (segments.length >= 2) {
                for (int index = 0; index < partCount; index++) {
                    // segments[2] is the third slash-separated piece: "partner-test.example" in
                    // the first part (no colon), "login:returnUrl=https:" in the second (colon at
                    // index 5) and "index" in the third.
                    int colonIndex = segments[2].indexOf(":");
                    if (colonIndex != -1) {
                        String pageName = segments[2].substring(0, colonIndex);
                        // Only the second part matches, because its first piece is "full" and the
                        // text before the colon is "login".
                        if ("full".equals(segments[0]) && "login".equals(pageName)) {
                            log.debug("拦截");
                        }
                    }
                }
            }
        }
    }

    // 打印测试小票（ESC/POS指令）
    public void onclickPrint() {
        // Java bytes are signed, so the negative entries are byte values from 0x80 to 0xFF.
        byte[] msg = new byte[]{27, 64, 27, 97, 1, 29, 33, 17, 48, 49, 50, 57,
                10, -74, -32, -75, -29, -41, -44, -42, -6, -54, -43, -46, -8, 10, -67, -31, -43, -53, -58, -66, -42,
                -92, 29, 33, 0, 10, 27, 97, 1, 29, 90, 2, 27, 90, 0, 76, 6, 65, 0, 104, 116, 116, 112, 115, 58, 47, 47,
                115, 116, 97, 116, 105, 99, 46, 100, 109, 97, 108, 108, 46, 99, 111, 109, 47, 109, 105, 110, 105, 47,
                102, 102, 47, 49, 50, 51, 49, 50, 51, 49, 50, 51, 49, 50, 51, 49, 50, 51, 49, 50, 51, 49, 50, 51, 49,
                50, 51, 49, 50, 51, 49, 50, 51, 49, 50, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
                45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 10, 27, 97, 0, -55, -52, -58, -73, -61, -5,
                -77, -58, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, -54, -3, -63, -65, 10,
                -80, -62, -74, -5, -63, -68, -65, -66, -77, -31, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
                32, 32, 32, 49, 10, -80, -4, -41, -45, -45, -42, -76, -13, -45, -42, -49, -29, -80, -82, -54, -53, -76,
                -17, -74, -32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50, 10, -80, -4, -41, -45, -45, -42, -76,
                -13, -45, -42, -49, -29, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50, 10, -80,
                -4, -41, -45, -45, -42, -76, -13, -45, -42, -49, -29, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
                32, 32, 32, 32, 50, 10, -80, -4, -41, -45, -45, -42, -76, -13, -45, -42, -49, -29, 32, 32, 32, 32, 32,
                32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50, 10, -80, -4, -41, -45, -45, -42, -76, -13, -45, -42,
                -49, -29, -33, -43, -33, -43, -33, -43, -33, -43, -33, -43, -33, -43, -53, -7, -76, -13, -53, -7, -76,
                -13, -53, -7, -74, -32, 32, 32, 32, 32, 50, 10, -80, -4, -41, -45, -45, -42, -76, -13, -45, -42, -49,
                -29, -75, -60, -74, -87, -75, -91, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50, 10, -80, -4,
                -41, -45, -45, -42, -76, -13, -45, -42, -49, -29, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
                32, 32, 32, 50, 10, -80, -4, -41, -45, -45, -42, -76, -13, -45, -42, -49, -29, 32, 32, 32, 32, 32, 32,
                32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50, 10, -80, -4, -41, -45, -45, -42, -76, -13, -45, -42, -49,
                -29, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50, 10, -80, -4, -41, -45, -45,
                -42, -76, -13, -45, -42, -49, -29, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50,
                10, -80, -4, -41, -45, -45, -42, -76, -13, -45, -42, -49, -29, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
                32, 32, 32, 32, 32, 32, 50, 10, -80, -4, -41, -45, -45, -42, -76, -13, -45, -42, -49, -29, 32, 32, 32,
                32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50, 10, -80, -4, -41, -45, -45, -42, -76, -13, -45,
                -42, -49, -29, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50, 10, 45, 45, 45, 45,
                45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
                45, 10, 29, 33, 17, -48, -5, -76, -85, -45, -17, -75, -38, -46, -69, -48, -48, 10, -48, -5, -76, -85,
                -45, -17, -75, -38, -74, -2, -48, -48, 10, 29, 33, 0, 27, 97, 1, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
                45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 10, -76, -14, -45,
                -95, -54, -79, -68, -28, -93, -70, 50, 48, 49, 57, 45, 49, 48, 45, 49, 50, 32, 49, 49, 58, 49, 54, 58,
                52, 49, 27, 100, 4};
        // The print result is only logged; nothing here reacts to a failed print.
        ResultInfo resultInfo = BluetoothHelper.INSTANCE.print(msg);
        log.debug(new Gson().toJson(resultInfo));
    }

    /**
     * Reads only the primary clip and returns the text of its first item, or "" when there is no
     * clip.
     */
    public String getTextFromClip() {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no primary clip, returning "" leaves the URL field empty, so go falls back to the
        // default address.
        if (!cmb.hasPrimaryClip()) {
            return "";
        }
        ClipData clipData = cmb.getPrimaryClip();
        String label = "";
        ClipDescription description = cmb.getPrimaryClipDescription();
        label = description.getLabel() != null ? description.getLabel().toString() : "";
        String copyString = "";
        // getText returns null for items without text, such as URI or intent clips; those map to
        // "" here.
        CharSequence clipText = clipData.getItemAt(0).getText();
        copyString = clipText != null ? clipText.toString() : "";
        return copyString;
    }
}
