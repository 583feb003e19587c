/*
 * Serializable holder pairing a clarity code with its display name, read and set through plain
 * getters and setters.
 */
package com.evterio.onairlibrary;

import java.io.Serializable;

/**
 * 视频清晰度：code 如 ld/sd/hd，name 为显示名称
 */
public class VideoClarity implements Serializable {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
