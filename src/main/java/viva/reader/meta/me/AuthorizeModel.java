package viva.reader.meta.me;

import java.io.Serializable;

/**
 * What a login hands to the server: the account type (1 visitor, 2 Sina, 3 QQ, 4 phone, 5 WeChat),
 * the third-party id and token with its expiry, and the profile name and image. Type -1 with no
 * share id means "log in as the stored user".
 */
public class AuthorizeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int type = -1;
    private String share_id;
    private String token;
    private long time;
    private String refreshToke;
    private String name;
    private String image;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRefreshToke() {
        return refreshToke;
    }

    public void setRefreshToke(String refreshToke) {
        this.refreshToke = refreshToke;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
