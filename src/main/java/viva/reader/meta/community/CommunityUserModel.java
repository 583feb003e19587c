/*
 * Plain holder for the author of a community post, filled through setters. Numbers default to 0
 * and strings to null until they are set. goods stays null until setGoods is called, so callers
 * must check it before iterating.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.List;

/**
 * The author of a community post ("communityUser"): uid, nick name, head icon, level, title,
 * status and the props worn.
 */
public class CommunityUserModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int uid;
    private String nickName;
    private String headIcon;
    /**
     * lvl is the user's level as an int.
     */
    private int lvl;
    private String title;
    private int status;
    /**
     * goods keeps the list reference passed to setGoods, not a copy.
     */
    private List<Goods> goods;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }
}
