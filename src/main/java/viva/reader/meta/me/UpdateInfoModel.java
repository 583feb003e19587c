package viva.reader.meta.me;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A new version offered by the server: whether there is one (upd), how it is shown (dataType 1
 * plain, 2 gallery of picList), whether it is forced (type 1), its version, download url and
 * message.
 */
public class UpdateInfoModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean upd;
    private int dataType;
    private int type;
    private String version;
    private String url;
    private String msg;
    private ArrayList<String> picList = new ArrayList<String>();

    /**
     * Reads the "upgradeInfo" object. picList stays empty when "picList" is absent.
     */
    public UpdateInfoModel(JSONObject obj) {
        upd = obj.optBoolean("isUpd");
        dataType = obj.optInt("dataType");
        type = obj.optInt("type");
        version = obj.optString("version");
        url = obj.optString("url");
        msg = obj.optString("msg");
        JSONArray pics = obj.optJSONArray("picList");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            picList.add(pics.optString(i));
        }
    }

    public boolean isUpd() {
        return upd;
    }

    public int getDataType() {
        return dataType;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }
}
