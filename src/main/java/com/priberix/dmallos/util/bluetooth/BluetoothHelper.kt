/*
 * Sends raw bytes to a printer through the application's shared printer object. Bluetooth is used
 * when a device with the configured name is listed, and USB otherwise. print checks that Bluetooth
 * is on, lets checkConnectState reconnect when needed, then sends the buffer and maps the print
 * status to a ResultInfo whose state 0 means success.
 */
package com.priberix.dmallos.util.bluetooth

import android.bluetooth.BluetoothAdapter

import com.priberix.dmallos.PriberixMiniOSApplication
import com.priberix.gacommon.log.GALog

import rego.printlib.export.regoPrinter

object BluetoothHelper {
    val log = GALog(BluetoothHelper::class.java)
    val printer: regoPrinter = PriberixMiniOSApplication.getPrinter()
    /**
     * Handle returned by CON_ConnectDevices and passed to every query and print call; it is 0
     * after a failed connect.
     */
    var connectState: Int = 0
    var bluetoothPrinterName: String = "RG-P80A"
    var usbPrinterName: String = "RG-MTP58B"

    fun getBlueToothPort(): String {
        val bluetoothInfo = printer.CON_GetWirelessDevices(0) as ArrayList<String>
        for (bluetooth in bluetoothInfo){
            log.debug("蓝牙信息："+bluetooth)
            val bluetoothInfoArray = bluetooth.split(",")
            // Each entry is split on commas. A first field equal to bluetoothPrinterName returns
            // the first 17 characters of the second field. With no match the result is "usb",
            // which checkConnectState treats as a USB connection.
            if (bluetoothPrinterName == bluetoothInfoArray[0]){
                return bluetoothInfoArray[1].substring(0, 17)
            }
        }
        return "usb"
    }

    fun print(data: ByteArray): ResultInfo {
        if (!checkBluetoothOpen()) {
            return ResultInfo(1, "设备不支持蓝牙或者蓝牙没打开")
        }
        log.debug("调用打印")
        // 链接打印机并检查状态
        val connectReuslt = checkConnectState()
        if (connectReuslt.state != 0) {
            return connectReuslt
        }

        // 发送打印数据到蓝牙等待打印结束
        val printResult = printer.ASCII_PrintBuffer(connectState, data, data.size)
        // 检查打印状态
        return if (printResult == 0) {
            ResultInfo(7, "打印返回失败")
        } else {
            // Only status 2 becomes success (state 0); status 0 and codes outside 0..4 are
            // failures.
            when (checkPrintState()) {
                0 -> ResultInfo(8, "未连接/打印机状态状态正常")
                1 -> ResultInfo(9, "超时")
                2 -> ResultInfo(0, "打印完成")
                3 -> ResultInfo(5, "打印机缺纸")
                4 -> ResultInfo(10, "InterruptedException异常")
                else -> ResultInfo(11, "未知异常")
            }
        }
    }

    /**
     * 检查打印机链接状态和是否可以打开，返回ResultInfo对象
     */
    fun checkConnectState(): ResultInfo {
        val result = printer.CON_QueryStatus(connectState)
        log.debug("打印机状态:$result")
        // Status -1 or 1 triggers a reconnect. Status 0 and any other unlisted code fall through
        // to state 0.
        if (result == -1 || result == 1) {
            val port = getBlueToothPort()
            log.debug("打印方式："+port)
            connectState = if("usb" == port){
                printer.CON_ConnectDevices(usbPrinterName, port, 200)
            }else{
                printer.CON_ConnectDevices(bluetoothPrinterName, port, 200)
            }
            if (connectState == 0) {
                return ResultInfo(2, "打印机状态 打开端口错误,打印方式:"+port)
            }
        } else if (result == 2)
            return ResultInfo(4, "打印机状态 打印服务器状态错误")
        else if (result == 3)
            return ResultInfo(5, "打印机状态 打印机缺纸")
        else if (result == 4)
            return ResultInfo(6, "打印机状态 不存在打印对象未连接")
        return ResultInfo(0, "状态正常")
    }

    /**
     * 检查打印机的状态，并且返回打印机状态
     */
    fun checkPrintState(): Int {
        val result = printer.CON_QueryPrintStatus(connectState, 32, 32, 32, 32)
        log.debug("打印结果状态：$result")
        return result
    }

    /**
     * 判断手机是否支持蓝牙，并且是否打开了蓝牙
     */
    fun checkBluetoothOpen(): Boolean {
        val blueadapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        // When the adapter is off, its enable() result is returned, so a started turn-on counts as
        // open.
        return if (!blueadapter.isEnabled) {
            blueadapter.enable()
        } else {
            true
        }
    }
}
