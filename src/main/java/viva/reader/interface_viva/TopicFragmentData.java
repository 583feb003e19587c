/*
 * Declares two getData callbacks: one passes an object with a type and cid, the other adds a
 * comment bar, list view, flag and two paddings.
 */
package viva.reader.interface_viva;

import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

/**
 * viva.reader.interface_viva.TopicFragmentData
 */
public interface TopicFragmentData {
    public void getData(Object obj, int type, int cid);
    public void getData(Object obj, ArticleCommentBar articleCommentBar, XListView listView, int type, int cid,
                        boolean flag, int paddingTop, int paddingBottom);
}
