/*
 * Serializable record for one ad: where it is placed, the creative and its tracking links, display
 * timing, and app download and share targets. Two instances count as equal, and hash alike, purely
 * by their space value.
 */
package com.solnorix.model;

import java.io.Serializable;

public class AdData implements Serializable {

    /**
     * Values meant for adFrom: 0 marks the app's own ad and 1 a third-party one.
     */
    public static final int AD_FROM_SELF        = 0;    //自己的广告
    public static final int AD_FROM_THIRDPARTY  = 1;    //第三方广告
    public String space;//Y|N|广告位置
    public String pageId;//Y|N|广告页面id
    public String moduleId;//Y|N|广告位id
    public String catId;  //Y|Y|查询Banner|分类id
    public String special_id;  //Y|Y|查询Banner|专题id
    public String ip;
    public String code;//Y|Y|广告码
    public String customAlias;//Y|Y|自定义参数
    public int second; // 是否可跳过 0-否 其他值-几秒后可跳过//10//是否可跳过(0-否，其他值-几秒后可跳过)
    public int level = 0; //层级
    public String tag;//Y|Y|开屏广告 直接解锁屏幕UNLOCK 否则空
    public String imp_link; // Y|广告曝光地址
    public String clk_link;
    public String type; // Y|广告类型：screensaver-保活开屏 custom-自定义（可以定时开） 否则：空
    public int show_no; //Y|轮播个数
    public int heat_second;//Y|保活多少秒以上锁屏就弹广告
    public int mag_page; //Y|广告页自动关闭时长（s为单位，屏幕亮起来后开始算）
    public String mag_code;//Y|魔屏algorithm_code
    public String phone_no;//Y|预留电话（无可不填）
    public String style_code;//Y|广告呈现样式
    public String splash_theme;//Y|纯色开屏
    public String basePath;// 广告图片访问服务
    public String app_name;
    public String ios_url;
    public String ios_info;
    public String android_url;
    public String android_info;
    public String share_url;
    public String share_title;
    public String action_code;
    public int reopen;
    public AdContent content;
    public int width; //日，周，月广告宽高
    public int height; //日，周，月广告宽高
    public String target;
    public int adFrom;  //广告来源（0：自己广告；第三方广告）
    public int planId; //广告计划ID
    public int position; //第几张广告
    /**
     * Equality looks only at space and ignores every other field. Two ads in the same space with
     * different content are therefore equal, so a hash set keeps just one ad per space.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof AdData && ((AdData) obj).space.equals(space);
    }

    /**
     * Matches equals by hashing space alone, and gives 0 when space is null.
     */
    @Override
    public int hashCode() {
        return space == null ? 0 : space.hashCode();
    }
}
