/*
 * Serializable plain data for one ad's material: title, full URL, file name and cover.
 */
package com.solnorix.model;

import java.io.Serializable;

/**
 * 广告素材：url 为素材完整地址；没有时用 AdData.basePath + fileName。视频广告的封面图为 cover
 */
public class AdContent implements Serializable {

    public String title;
    public String url;
    public String fileName;
    public String cover;
}
