/*
 * Builds every endpoint address from the static server field at call time. Reassigning server, for
 * example in a test, changes every address returned afterwards. For a server value S, getLogin()
 * returns S + "/api/getLogin.do". The defaults for server and rtmp are read from system properties
 * once, when the class loads. A property set later has no effect unless the field is reassigned.
 * rootpath is also fixed at class load and ends with "/", so callers append a subfolder directly.
 */
package com.zenvoria.bjdkj.commen;

import android.os.Environment;

/**
 * 服务器地址：app 用到的每个接口地址。接口为 server + "/api/" + 名称 + ".do"（getHotProduct 除外，
 * 为 server + "/hotproduct/getHotProduct.do"）。server 来自系统属性 tp.server，测试可直接赋值。
 */
public class CommenUrl {

    /** 服务器根地址（无结尾 "/"）。 */
    public static String server = System.getProperty("tp.server", "http://www.appserver.example");

    /** 直播流根地址（拉流、推流共用），后接讲座 lid 与发言人流名。 */
    public static String rtmp = System.getProperty("tp.rtmp", "rtmp://localhost/live/");

    /** 本地存储根目录（讲义 pdf/、安装包 apk/、头像与频道图标缓存）。 */
    public static String rootpath = Environment.getExternalStorageDirectory().getPath() + "/Topspeaker/";

    /**
     * The name is inserted as is, with no encoding or case change. Its exact spelling is therefore
     * the path segment the server receives, and editing the string changes the request.
     */
    private static String api(String name) {
        return server + "/api/" + name + ".do";
    }

    /**
     * Returns server itself, and getHotProduct builds on it, so both follow any reassignment of
     * server.
     */
    public static String getIPFile() {
        return server;
    }

    public static String getHotProduct() {
        return getIPFile() + "/hotproduct/getHotProduct.do";
    }

    /**
     * Returns the same root as getPublishStream. Both read rtmp at call time.
     */
    public static String getReceiveStream() {
        return rtmp;
    }

    public static String getPublishStream() {
        return rtmp;
    }

    /** 评论历史接口（api.dms.aodianyun.com）的 Authorization 头。 */
    public static String getDMS() {
        return "dms-app";
    }

    /**
     * For each getter that calls api, the method name equals the endpoint name it passes.
     * Searching for either one finds the other.
     */
    public static String addComment() {
        return api("addComment");
    }

    /**
     * The getters from here on are in ASCII order of their names. Upper-case letters sort before
     * lower-case ones, which is why getlectureList comes after getWeiSign.
     */
    public static String addHistory() {
        return api("addHistory");
    }

    public static String addLive() {
        return api("addLive");
    }

    public static String getAddPay() {
        return api("getAddPay");
    }

    public static String getAlipaySign() {
        return api("getAlipaySign");
    }

    public static String getAppointLectureList() {
        return api("getAppointLectureList");
    }

    public static String getAuthorityLectureList() {
        return api("getAuthorityLectureList");
    }

    public static String getBuyProduct() {
        return api("getBuyProduct");
    }

    public static String getChangPWD() {
        return api("getChangPWD");
    }

    public static String getChangeDakaInfo() {
        return api("getChangeDakaInfo");
    }

    public static String getChannelDetil() {
        return api("getChannelDetil");
    }

    public static String getChannelLab() {
        return api("getChannelLab");
    }

    public static String getChannelList() {
        return api("getChannelList");
    }

    public static String getChannelState() {
        return api("getChannelState");
    }

    public static String getCollectLectureList() {
        return api("getCollectLectureList");
    }

    public static String getCostAccount() {
        return api("getCostAccount");
    }

    public static String getCreateChannel() {
        return api("getCreateChannel");
    }

    public static String getCreateLectureList() {
        return api("getCreateLectureList");
    }

    public static String getDakaDetil() {
        return api("getDakaDetil");
    }

    public static String getDakaInfo() {
        return api("getDakaInfo");
    }

    public static String getEditInfoURL() {
        return api("getEditInfoURL");
    }

    public static String getEditMyChannel() {
        return api("getEditMyChannel");
    }

    public static String getField() {
        return api("getField");
    }

    public static String getFpDetal() {
        return api("getFpDetal");
    }

    public static String getFpList() {
        return api("getFpList");
    }

    public static String getGetAccount() {
        return api("getGetAccount");
    }

    public static String getGuestLectureList() {
        return api("getGuestLectureList");
    }

    public static String getHisList() {
        return api("getHisList");
    }

    public static String getHotChannel() {
        return api("getHotChannel");
    }

    public static String getHotDaKa() {
        return api("getHotDaKa");
    }

    public static String getHotLable() {
        return api("getHotLable");
    }

    public static String getHotLecture() {
        return api("getHotLecture");
    }

    public static String getLectureDetil() {
        return api("getLectureDetil");
    }

    public static String getLectureLab() {
        return api("getLectureLab");
    }

    public static String getLectureState() {
        return api("getLectureState");
    }

    public static String getLectureYy() {
        return api("getLectureYy");
    }

    public static String getLectureZb() {
        return api("getLectureZb");
    }

    /**
     * With a server value S this yields S + "/api/getLogin.do". No query string is added here, so
     * any parameters come from the caller's request.
     */
    public static String getLogin() {
        return api("getLogin");
    }

    public static String getManageLectureList() {
        return api("getManageLectureList");
    }

    public static String getMyBoundLecture() {
        return api("getMyBoundLecture");
    }

    public static String getMyChannel() {
        return api("getMyChannel");
    }

    public static String getMyOrder() {
        return api("getMyOrder");
    }

    public static String getMyOrderChannel() {
        return api("getMyOrderChannel");
    }

    public static String getMySale() {
        return api("getMySale");
    }

    public static String getMySubChannel() {
        return api("getMySubChannel");
    }

    public static String getMySubDaka() {
        return api("getMySubDaka");
    }

    public static String getOutTradeNo() {
        return api("getOutTradeNo");
    }

    public static String getPaidState() {
        return api("getPaidState");
    }

    public static String getPointOrderNum() {
        return api("getPointOrderNum");
    }

    public static String getPointRecharge() {
        return api("getPointRecharge");
    }

    public static String getPointZhiSigh() {
        return api("getPointZhiSigh");
    }

    public static String getProductDescrib() {
        return api("getProductDescrib");
    }

    public static String getProductId() {
        return api("getProductId");
    }

    public static String getProductInfo() {
        return api("getProductInfo");
    }

    public static String getPublishProduct() {
        return api("getPublishProduct");
    }

    public static String getQueryOrder() {
        return api("getQueryOrder");
    }

    public static String getQueryOrderPoint() {
        return api("getQueryOrderPoint");
    }

    public static String getRegister() {
        return api("getRegister");
    }

    public static String getSearchChannel() {
        return api("getSearchChannel");
    }

    public static String getSearchLecture() {
        return api("getSearchLecture");
    }

    public static String getStopTalk() {
        return api("getStopTalk");
    }

    public static String getSub() {
        return api("getSub");
    }

    public static String getSubMe() {
        return api("getSubMe");
    }

    public static String getTiedCaptcha() {
        return api("getTiedCaptcha");
    }

    public static String getTiedNewAccount() {
        return api("getTiedNewAccount");
    }

    public static String getTiedOldAccount() {
        return api("getTiedOldAccount");
    }

    public static String getUserFpkj() {
        return api("getUserFpkj");
    }

    public static String getUserFpsc() {
        return api("getUserFpsc");
    }

    public static String getUserFptj() {
        return api("getUserFptj");
    }

    public static String getUserFpxg() {
        return api("getUserFpxg");
    }

    public static String getUserHelp() {
        return api("getUserHelp");
    }

    public static String getUserHqfp() {
        return api("getUserHqfp");
    }

    public static String getUserInfo() {
        return api("getUserInfo");
    }

    public static String getVersion() {
        return api("getVersion");
    }

    public static String getViewPagerPics() {
        return api("getViewPagerPics");
    }

    public static String getWeiSign() {
        return api("getWeiSign");
    }

    /**
     * Differs from getLectureLab and the other getLecture names only in the case of one letter.
     * The string reaches the path unchanged.
     */
    public static String getlectureList() {
        return api("getlectureList");
    }

    public static String setLectureYy() {
        return api("setLectureYy");
    }

    /**
     * Last getter in the sorted order. A new endpoint keeps the order by going where its name
     * sorts.
     */
    public static String updateHeadicon() {
        return api("updateHeadicon");
    }
}
