package viva.reader.network;

/**
 * One API answer: the server's "code" (0 is success, -1 a network or parse failure), its
 * "message" and the parsed data.
 */
public class Result<T> {
    private int code = -1;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
