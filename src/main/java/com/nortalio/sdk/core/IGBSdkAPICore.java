package com.nortalio.sdk.core;

import android.app.Activity;

/**
 * <p>SDK的核心功能类，包括初始化和登录</p>
 */
public interface IGBSdkAPICore {

    /**
     * 游戏初始化功能
     *
     * @param activity          程序入口
     * @param appid             游戏的appid
     * @param appkey            与appid对应的appkey
     * @param gameCode          游戏编号
     * @param channelCode       程序包的渠道编号
     * @param screenOrientation 屏幕方向
     * @param isDebug           是否为调试模式，true/false
     */
    void init(Activity activity, String appid, String appkey, String gameCode, String channelCode, int screenOrientation, Boolean isDebug);

    /**
     * 是否初始化成功
     *
     * @return true or false
     */
    boolean isInit();

    /**
     * 内置帐号密码登入功能
     *
     * @param activity 程序入口
     * @param userName 用户名
     * @param password 密码
     */
    void commonLogin(Activity activity, String userName, String password);

}
