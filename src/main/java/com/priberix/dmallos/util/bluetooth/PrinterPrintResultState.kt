/*
 * Names print-status codes 0 to 4 with the same descriptions print uses.
 */
package com.priberix.dmallos.util.bluetooth

enum class PrinterPrintResultState(var state: Int, var description: String) {
    UNCONNETORNORMAL(0, "未连接/打印机状态状态正常"),
    TIMEOUT(1, "超时"),
    PRINTFINISH(2, "打印完成"),
    LACKPAPER(3, "打印机缺纸"),
    ERROR(4, "InterruptedException异常")
}
