/*
 * Plain holder for one topic's id, title, text, permission state and pictures.
 */
package viva.reader.bean.magshow;

import java.util.ArrayList;

public class TopicBean {

    public String topicId;
    public String title;
    public String content;
    public int permissionState;
    public ArrayList<String> picList;

}
