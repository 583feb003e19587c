package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of community posts. The timestamps are the paging cursor: the next older page is
 * asked for with oldTimeStamp.
 */
public class CommunityMessageList implements Serializable {
    private long oldTimeStamp;
    private long newTimeStamp;
    private ArrayList<CommunitySquareAllModel> communitySquareAllModels = new ArrayList<CommunitySquareAllModel>();

    public CommunityMessageList() {
    }

    /**
     * Reads "oldTimeStamp", "newTimeStamp" and the posts under "communityMessageList". A missing
     * list gives an empty one.
     */
    public CommunityMessageList(JSONObject jsonObject) {
        oldTimeStamp = jsonObject.optLong("oldTimeStamp");
        newTimeStamp = jsonObject.optLong("newTimeStamp");
        JSONArray array = jsonObject.optJSONArray("communityMessageList");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                communitySquareAllModels.add(new CommunitySquareAllModel(item));
            }
        }
    }

    public long getOldTimeStamp() {
        return oldTimeStamp;
    }

    public long getNewTimeStamp() {
        return newTimeStamp;
    }

    public ArrayList<CommunitySquareAllModel> getCommunitySquareAllModels() {
        return communitySquareAllModels;
    }
}
