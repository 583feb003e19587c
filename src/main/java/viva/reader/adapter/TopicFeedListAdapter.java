/*
 * Holds a mixed list of feed entries and renders only the TopicListItemModel entries, through a
 * single inflated row layout. Callers can append, insert a batch at a position, insert one entry,
 * remove one entry or clear. Every change except clearData calls notifyDataSetChanged itself, so
 * clearData leaves notification to the caller. Each bound row is cast to TopicFragmentData and
 * asked to fill itself from the entry's model, the adapter's topic type and the position.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.meta.topicfeed.TopicListItemModel;

public class TopicFeedListAdapter extends BaseAdapter {

    /**
     * The constructors and add methods copy elements into this adapter-owned list, so later
     * changes to the caller's list do not show here.
     */
    private ArrayList<Object> mList = new ArrayList<Object>();
    private Context mContext = null;
    /**
     * Stays -1 unless the three-argument constructor sets it; it is passed to every bound row.
     */
    private int topicType = -1;

    public TopicFeedListAdapter(ArrayList<Object> _list, Context _context) {
        mList.addAll(_list);
        mContext = _context;
    }

    public TopicFeedListAdapter(ArrayList<TopicListItemModel> _list, Context _context, int topicType) {
        mList.addAll(_list);
        mContext = _context;
        this.topicType = topicType;
    }

    public void addData(ArrayList<TopicListItemModel> _list) {
        if (mList == null) {
            mList = new ArrayList<Object>();
        }
        mList.addAll(_list);
        this.notifyDataSetChanged();
    }

    public void addDataPosition(ArrayList<TopicListItemModel> _list, int position) {
        if (mList == null) {
            mList = new ArrayList<Object>();
        }
        // A position past the end resets to 0, so the batch goes to the head: inserting at 7 into
        // 5 entries puts the batch first. A position equal to the size appends.
        if (position > mList.size()) {
            position = 0;
        }
        mList.addAll(position, _list);
        this.notifyDataSetChanged();
    }

    public void addDataPositionSimpleData(TopicListItemModel model, int position) {
        if (mList == null) {
            mList = new ArrayList<Object>();
        }
        // Here an out-of-range position appends instead: position 7 with 5 entries adds the model
        // at index 5.
        if (position > mList.size()) {
            mList.add(mList.size(), model);
        } else {
            mList.add(position, model);
        }
        this.notifyDataSetChanged();
    }

    public void removeAdDataPositionSimpleData(TopicListItemModel model) {
        if (mList != null) {
            // Removes the first entry equal to the model by equals; an absent model changes
            // nothing, but the list is still notified.
            mList.remove(model);
        }
        this.notifyDataSetChanged();
    }

    public void clearData() {
        if (mList != null && !mList.isEmpty()) {
            mList.clear();
        }
    }


    @Override
    public int getCount() {
        // With no context a row cannot be inflated, so the adapter reports no rows.
        return ((mList == null) || (mContext == null)) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int index) {
        // The test index + 1 > size is the same as index >= size, so an index past the end yields
        // null instead of throwing.
        return ((mList == null) || (index + 1 > mList.size())) ? null : mList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // Only TopicListItemModel entries are bound; any other entry returns the recycled view as
        // is, or an empty view when there is none.
        if ((this.getItem(position) != null) && (this.getItem(position) instanceof TopicListItemModel)) {
            itemView = getTopicFragmentContent(itemView, ((TopicListItemModel) this.getItem(position)).getModel(), topicType, position);
        }
        if (itemView == null) {
            itemView = new View(mContext);
        }
        return itemView;
    }

    private View getTopicFragmentContent(View convertView, TopicContentModel model, int type, int position) {

        // A recycled view is reused only if its id marks it as the topic content layout. Any other
        // view, such as the empty View returned for a non-topic entry, is replaced by a fresh
        // inflation.
        boolean useCache = (convertView != null)
                && (convertView.getId() == R.id.topic_fragment_contentlinelayout);
        View v = null;
        if (useCache) {
            v = convertView;
        } else {
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_contentlinelayout, null, false);
        }

        ((TopicFragmentData) v).getData(model, type, position);
        return v;
    }
}
