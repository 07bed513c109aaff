package com.priberix.dmallos.util.bluetooth

/**
 * 检查结果
 */
data class ResultInfo(
    val state: Int,
    val description: String
)
