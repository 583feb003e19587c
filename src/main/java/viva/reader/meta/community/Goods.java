package viva.reader.meta.community;

import java.io.Serializable;

/**
 * A prop a community user wears ("goods"): id, image, type (1 upper, otherwise middle) and
 * status.
 */
public class Goods implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String img;
    private int type;
    private int status;

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
