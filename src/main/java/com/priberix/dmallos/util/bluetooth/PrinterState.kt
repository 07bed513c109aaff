/*
 * Names the printer status codes 0 to 4 with their descriptions.
 */
package com.priberix.dmallos.util.bluetooth

enum class PrinterState(var state: Int, var description: String) {
    NORMAL(0, "打印机状态正常"),
    NETWORKERROR(1, "网络错误"),
    STATEERROR(2, "打印服务器状态错误"),
    LACKPAPER(3, "打印机缺纸"),
    NOPRINTER(4, "不存在打印对象未连接")
}
