/*
 * Carries the user's contribution figures, one int per key of the answer object, through a JSON
 * constructor and plain getters and setters. Every figure is read with optInt, so a missing or
 * non-numeric key gives 0 instead of an error, and a partial answer still builds a complete model.
 */
package viva.reader.meta.me;

import org.json.JSONObject;

/**
 * The user's contribution: today's and the total value, and per action (read, collect,
 * share, comment, heat) the count and the value it earned.
 */
public class MyContributeModel {
    /**
     * Each Count field holds how often the action was done and the matching Contr field the value
     * it earned; the pairs are independent, and nothing here adds them up or checks them against
     * todayContr or totelContr.
     */
    private int todayContr;
    private int readCount;
    private int readContr;
    private int collectCount;
    private int collectContr;
    private int shareCount;
    private int shareContr;
    private int commentCount;
    private int commentContr;
    private int heatCount;
    private int heatContr;
    /**
     * Read from the key spelled totelContr, so renaming the field must not change the key.
     */
    private int totelContr;

    /**
     * Leaves every figure at 0, for callers that fill the model through the setters.
     */
    public MyContributeModel() {
    }

    /**
     * Reads the twelve keys in field order; obj must not be null, since each read dereferences it.
     */
    public MyContributeModel(JSONObject obj) {
        todayContr = obj.optInt("todayContr");
        readCount = obj.optInt("readCount");
        readContr = obj.optInt("readContr");
        collectCount = obj.optInt("collectCount");
        collectContr = obj.optInt("collectContr");
        shareCount = obj.optInt("shareCount");
        shareContr = obj.optInt("shareContr");
        commentCount = obj.optInt("commentCount");
        commentContr = obj.optInt("commentContr");
        heatCount = obj.optInt("heatCount");
        heatContr = obj.optInt("heatContr");
        totelContr = obj.optInt("totelContr");
    }

    public int getTodayContr() {
        return todayContr;
    }

    public void setTodayContr(int todayContr) {
        this.todayContr = todayContr;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadContr() {
        return readContr;
    }

    public void setReadContr(int readContr) {
        this.readContr = readContr;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getCollectContr() {
        return collectContr;
    }

    public void setCollectContr(int collectContr) {
        this.collectContr = collectContr;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getShareContr() {
        return shareContr;
    }

    public void setShareContr(int shareContr) {
        this.shareContr = shareContr;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentContr() {
        return commentContr;
    }

    public void setCommentContr(int commentContr) {
        this.commentContr = commentContr;
    }

    public int getHeatCount() {
        return heatCount;
    }

    public void setHeatCount(int heatCount) {
        this.heatCount = heatCount;
    }

    public int getHeatContr() {
        return heatContr;
    }

    public void setHeatContr(int heatContr) {
        this.heatContr = heatContr;
    }

    public int getTotelContr() {
        return totelContr;
    }

    public void setTotelContr(int totelContr) {
        this.totelContr = totelContr;
    }
}
