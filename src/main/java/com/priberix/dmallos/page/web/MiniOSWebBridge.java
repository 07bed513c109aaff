/*
 * Makes Bluetooth printer operations available to page script: each @JavascriptInterface method
 * calls BluetoothHelper.INSTANCE and returns a boolean, a port string, or the helper's result as a
 * Gson JSON string.
 */
package com.priberix.dmallos.page.web;

import android.webkit.JavascriptInterface;

import com.priberix.dmallos.util.bluetooth.BluetoothHelper;
import com.priberix.dmallos.util.bluetooth.ResultInfo;
import com.google.gson.Gson;

public class MiniOSWebBridge {

    public static final String NAME = "MiniOSWebBridge";
    Gson gson = new Gson();

    @JavascriptInterface
    public String checkoutBluetoothState() {
        return gson.toJson(BluetoothHelper.INSTANCE.checkConnectState());
    }

    @JavascriptInterface
    public String BluetoothPrint(String dataArray) {
        // dataArray is a comma-separated list of decimal byte values, so "27,64" becomes {27, 64};
        // each value must be within -128 to 127, otherwise Byte.valueOf throws
        // NumberFormatException.
        String[] dataStingArr = dataArray.split(",");
        int arrayLength = dataStingArr.length;
        byte[] newdata = new byte[arrayLength];
        for (int i=0;i<arrayLength;i++) {
            newdata[i] = Byte.valueOf(dataStingArr[i]);
        }
        ResultInfo resultInfo = BluetoothHelper.INSTANCE.print(newdata);
        return gson.toJson(resultInfo);
    }

    @JavascriptInterface
    public boolean OpenBluetooth() {
        return BluetoothHelper.INSTANCE.checkBluetoothOpen();
    }

    @JavascriptInterface
    public  String getConnectPort() {
        return BluetoothHelper.INSTANCE.getBlueToothPort();
    }
}
