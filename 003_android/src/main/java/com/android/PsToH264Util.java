/*
 * Provides one lazily created shared instance for calling a native routine from the library loaded
 * at class initialization.
 */
package com.android;

public class PsToH264Util {
    public static PsToH264Util getInstance() {
        if (instance == null) {
            synchronized (PsToH264Util.class) {
                // Rechecking under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new PsToH264Util();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile lets threads reading without the lock see a fully constructed instance.
     */
    private static volatile PsToH264Util instance;

    private PsToH264Util() {
    }

    static {
        // 加载C++库
        System.loadLibrary("PsToH264Util");
    }

    /**
     * 调用本地库libPsToH264Util, 从原始PS流数据提取裸流h264,
     * 结果通过回调带回。
     * @param frameByte 原始PS流data
     * @param frameBySize 字节大小
     * @param callback 回调结果带回
     */
    public native void setPsToH264(byte[] frameByte, int frameBySize, PsToH264Callback callback);
}
