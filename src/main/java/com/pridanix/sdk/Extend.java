/*
 * Singleton for channel-specific extension queries whose methods return fixed defaults: no
 * function code is reported as supported, the extras config is an empty string for any json input,
 * and the channel type is 0.
 */
package com.pridanix.sdk;

public class Extend {

    public static volatile Extend instance;
    private static byte[] lock = new byte[0];

    public static Extend getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Extend();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前渠道特殊功能支持情况
     *
     * @return true：支持，false:不支持
     */
    public boolean isFunctionSupported(int functionCode) {
        return false;
    }

    /**
     * 获取额外配置信息
     */
    public String getExtrasConfig(String json) {
        return "";
    }

    /**
     * 游戏渠道类型
     */
    public int getChannelType() {
        return 0;
    }

}
