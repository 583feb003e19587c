/*
 * Parses community user lists from two JSON shapes into a list of Community_friendsList entries,
 * each carrying its own goods list. One constructor takes a bare array of user objects, each
 * holding its own friends value. The other takes a paged response object that holds status, old
 * and new timestamps, and a communityUserList whose entries wrap the user under "user" and carry
 * friends and followTime beside it. Both JSON constructors create friendsList before parsing, so
 * getFriendsList returns a list after either. Both stop at the first JSONException and keep the
 * entries already added.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Community_master_Bean implements Serializable {
    private static final long serialVersionUID = -674826584865683850L;
    private int status;
    /**
     * oldTimeStamp and newTimeStamp are filled only by the JSONObject constructor. They stay 0
     * after the array constructor.
     */
    private long oldTimeStamp;
    private long newTimeStamp;
    private ArrayList<Community_friendsList> friendsList;
    public static final int DAREN = 0;
    public static final int FANS = 1;

    public Community_master_Bean() {
    }

    /**
     * Every user key is read with a get call. A missing uid, nickName, lvl, headIcon, goods,
     * title, status or friends throws, and the catch keeps only the users parsed before the
     * failing one. A null array leaves an empty list.
     */
    public Community_master_Bean(JSONArray jsonArray) {
        try {

            friendsList = new ArrayList<Community_friendsList>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int uid = jsonObject.getInt("uid");
                    String nickName = jsonObject.getString("nickName");
                    int lvl = jsonObject.getInt("lvl");
                    String headIcon = jsonObject.getString("headIcon");
                    ArrayList<Community_friendsList_Goods> goods = new ArrayList<Community_friendsList_Goods>();
                    // Each goods entry must carry id, type and img. One bad goods entry drops the
                    // whole user it belongs to and every user after it.
                    JSONArray jsonArray_goods = jsonObject.getJSONArray("goods");
                    if (jsonArray_goods != null) {
                        for (int j = 0; j < jsonArray_goods.length(); j++) {
                            JSONObject jsonObject_goods = jsonArray_goods.getJSONObject(j);
                            int id = jsonObject_goods.getInt("id");
                            int type = jsonObject_goods.getInt("type");
                            String img = jsonObject_goods.getString("img");
                            goods.add(new Community_friendsList_Goods(id, type, img));
                        }
                    }
                    String title = jsonObject.getString("title");
                    int status = jsonObject.getInt("status");
                    int friends = jsonObject.getInt("friends");

                    // This overload takes no followTime, since the bare array shape has none.
                    Community_friendsList mItem = new Community_friendsList(uid, nickName, lvl, headIcon, title, friends, goods, status);
                    friendsList.add(mItem);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null object returns early with an empty list and with status and both timestamps at 0.
     * Otherwise status and the two timestamps are required and are read before the list. For
     * example, an object missing newTimeStamp keeps status and oldTimeStamp but yields an empty
     * friendsList.
     */
    public Community_master_Bean(JSONObject jsonObject) {
        friendsList = new ArrayList<Community_friendsList>();
        if (jsonObject == null) return;
        try {
            setStatus(jsonObject.getInt("status"));
            setOldTimeStamp(jsonObject.getLong("oldTimeStamp"));
            setNewTimeStamp(jsonObject.getLong("newTimeStamp"));
            JSONArray jsonArray = jsonObject.getJSONArray("communityUserList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry must hold a nested user object, and the profile fields come from
                    // there.
                    JSONObject jsonObject_user = jsonArray.getJSONObject(i).getJSONObject("user");

                    int uid = jsonObject_user.getInt("uid");
                    String nickName = jsonObject_user.getString("nickName");
                    int lvl = jsonObject_user.getInt("lvl");
                    String headIcon = jsonObject_user.getString("headIcon");
                    ArrayList<Community_friendsList_Goods> goods = new ArrayList<Community_friendsList_Goods>();
                    JSONArray jsonArray_goods = jsonObject_user.getJSONArray("goods");
                    if (jsonArray_goods != null) {
                        for (int j = 0; j < jsonArray_goods.length(); j++) {
                            JSONObject jsonObject_goods = jsonArray_goods.getJSONObject(j);
                            int id = jsonObject_goods.getInt("id");
                            int type = jsonObject_goods.getInt("type");
                            String img = jsonObject_goods.getString("img");
                            goods.add(new Community_friendsList_Goods(id, type, img));
                        }
                    }
                    String title = jsonObject_user.getString("title");
                    // friends and followTime come from the wrapping entry, not from user.
                    // followTime is read as an int and passed to the constructor overload that
                    // accepts it.
                    int friends = jsonArray.getJSONObject(i).getInt("friends");
                    int followTime = jsonArray.getJSONObject(i).getInt("followTime");
                    int status = jsonObject_user.getInt("status");

                    Community_friendsList mItem = new Community_friendsList(uid, nickName, lvl, headIcon, title, friends, followTime, goods, status);
                    friendsList.add(mItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getNewTimeStamp() {
        return newTimeStamp;
    }

    public void setNewTimeStamp(long newTimeStamp) {
        this.newTimeStamp = newTimeStamp;
    }

    public long getOldTimeStamp() {
        return oldTimeStamp;
    }

    public void setOldTimeStamp(long oldTimeStamp) {
        this.oldTimeStamp = oldTimeStamp;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this bean.
     */
    public ArrayList<Community_friendsList> getFriendsList() {
        return friendsList;
    }

    /**
     * Replaces the list outright and can set it to null, unlike the JSON constructors.
     */
    public void setFriendsList(ArrayList<Community_friendsList> friendsList) {
        this.friendsList = friendsList;
    }
}
