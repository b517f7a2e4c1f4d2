// Stand-in for MMKV's com.tencent.mmkv.MMKVLogLevel: the log level MMKVImpl sets.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelInfo
}
