package viva.reader.meta;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_master_Bean;

/**
 * One page of a user list (followers, likers, recommenders). The timestamps are the paging
 * cursor: the next older page is asked for with oldTimestamp.
 */
public class UserList implements Serializable {
    private static final long serialVersionUID = 1L;
    private long oldTimestamp;
    private long newTimestamp;
    private ArrayList<Community_friendsList> lists;

    /**
     * Reads "oldTimestamp", "newTimestamp" and the users under "list", each in the bare user form
     * that Community_master_Bean parses. A missing list gives an empty one.
     */
    public UserList(JSONObject json) {
        oldTimestamp = json.optLong("oldTimestamp");
        newTimestamp = json.optLong("newTimestamp");
        lists = new Community_master_Bean(json.optJSONArray("list")).getFriendsList();
    }

    public long getOldTimestamp() {
        return oldTimestamp;
    }

    public long getNewTimestamp() {
        return newTimestamp;
    }

    public ArrayList<Community_friendsList> getLists() {
        return lists;
    }
}
