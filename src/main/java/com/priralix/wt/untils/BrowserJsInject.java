/*
 * Builds a "javascript:" URL that adds a click listener calling local_obj.playing() to the first
 * element of a CSS class chosen from the page URL; a URL with no known match gets the bare
 * "javascript:".
 */
package com.priralix.wt.untils;

/**
 * Description: 视频网站浏览器Javascript操作
 */
public class BrowserJsInject {
    public static String fullScreenByJs(String url){
        if(referParser(url) != null){
            return "javascript:document.getElementsByClassName('"+referParser(url)+"')[0].addEventListener('click',function(){local_obj.playing();return false;});";
        }return "javascript:";
    }
    /**
     * The first matching substring wins, in the order tested; null means no match.
     */
    public static  String referParser(String url){
        if(url.contains("letv")){
            return "hv_ico_screen";
        }
        if(url.contains("youku")){
            return "x-zoomin";
        }
        if(url.contains("bilibili")){
            return "icon-widescreen";
        }
        if(url.contains("qq")){
            return "tvp_fullscreen_button";
        }
        return null;
    }
}
