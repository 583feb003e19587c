package viva.reader.meta.community;

import java.io.Serializable;

/**
 * One good a user wears in the community: type 1 is shown in the upper slot, any other type in
 * the lower one.
 */
public class Community_friendsList_Goods implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int type;
    private String imagerUrl;

    public Community_friendsList_Goods(int id, int type, String imagerUrl) {
        this.id = id;
        this.type = type;
        this.imagerUrl = imagerUrl;
    }

    public int getType() {
        return type;
    }

    public String getImagerUrl() {
        return imagerUrl;
    }
}
