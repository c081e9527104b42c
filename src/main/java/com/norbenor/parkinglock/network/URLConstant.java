/*
 * Holds the server endpoints. BASE_URL is read from its system property once, when the class is
 * initialised, and every endpoint except URL_SHARE is built from it at that moment, so setting the
 * property later changes nothing.
 */
package com.norbenor.parkinglock.network;

public class URLConstant {

    // 接口地址; the system property parkinglock.base_url points it at another server
    public static final String BASE_URL = System.getProperty("parkinglock.base_url", "https://api.parking-service.example");

    /**
     * 获取验证码
     */
    public static final String ACCOUNT_GET_VERIFYCODE = BASE_URL + "/wx/valid/lock/code";

    /**
     * 验证登陆
     */
    public static final String ACCOUNT_VERIFY_LOGIN = BASE_URL + "/lock/login";

    /**
     * 获取车锁列表
     */
    public static final String GET_LOCK_LIST = BASE_URL + "/lock/getLockList";

    /**
     * 修改车锁名称
     */
    public static final String UPDATE_LOCK_NAME = BASE_URL + "/lock/update";

    /**
     * 修改车锁状态
     */
    public static final String UPDATE_LOCK_STATUS = BASE_URL + "/lock/notice";

    /**
     * 分享链接
     */
    public static final String URL_SHARE="http://www.share-page.example/lock.html";
}
