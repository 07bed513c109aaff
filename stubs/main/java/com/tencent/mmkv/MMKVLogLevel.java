/** Stand-in for MMKV's MMKVLogLevel: how much the stand-in MMKV logs. */
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
