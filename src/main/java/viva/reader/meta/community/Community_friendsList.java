/*
 * Holds one user row of a friend, fan or liker list, built only through its two constructors.
 * friends is the only field with a setter, so after construction a change of follow state is
 * recorded on the same object. followTime is stored but this class has no getter for it. goods is
 * kept as the list reference passed in.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One user of a friend, fan or liker list. friends is 1 when the current user follows this one,
 * 0 when not.
 */
public class Community_friendsList implements Serializable {
    private static final long serialVersionUID = 1L;
    private int uid;
    private String nickName;
    private int lvl;
    private String headIcon;
    private String title;
    private int friends;
    /**
     * followTime is an int and is 0 when the shorter constructor is used.
     */
    private int followTime;
    private ArrayList<Community_friendsList_Goods> goods;
    private int status;

    /**
     * Delegates to the full constructor with followTime 0; the other arguments keep their order.
     */
    public Community_friendsList(int uid, String nickName, int lvl, String headIcon, String title, int friends,
            ArrayList<Community_friendsList_Goods> goods, int status) {
        this(uid, nickName, lvl, headIcon, title, friends, 0, goods, status);
    }

    public Community_friendsList(int uid, String nickName, int lvl, String headIcon, String title, int friends,
            int followTime, ArrayList<Community_friendsList_Goods> goods, int status) {
        this.uid = uid;
        this.nickName = nickName;
        this.lvl = lvl;
        this.headIcon = headIcon;
        this.title = title;
        this.friends = friends;
        this.followTime = followTime;
        // goods is stored as the list passed in, so a later change by the caller also shows up
        // here.
        this.goods = goods;
        this.status = status;
    }

    public int getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public int getLvl() {
        return lvl;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getTitle() {
        return title;
    }

    public int getFriends() {
        return friends;
    }

    /**
     * The class describes 1 as followed and 0 as not; this setter stores any int without checking
     * it.
     */
    public void setFriends(int friends) {
        this.friends = friends;
    }

    public ArrayList<Community_friendsList_Goods> getGoods() {
        return goods;
    }

    public int getStatus() {
        return status;
    }
}
