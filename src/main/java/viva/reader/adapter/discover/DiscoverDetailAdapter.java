/*
 * Lists subscribable sources as rows with a logo, name, subscriber count and subscribe check box,
 * and keeps a header text showing the user's subscribed count against their level. Tapping a row
 * opens the interest or brand screen and sends a pingback. Tapping the check box subscribes or
 * unsubscribes through the application's user object, updates the row and the entry's count in
 * place, sends a pingback on success and refreshes the header. syncData swaps in new data, rereads
 * the user's subscriptions and refreshes the header, while setData only replaces the list.
 */
package viva.reader.adapter.discover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.ImageDownloader;

public class DiscoverDetailAdapter extends BaseAdapter {

    Activity mContext;
    ArrayList<Subscription> mData;
    /**
     * Reread from the application user in the constructor and on every syncData.
     */
    ArrayList<Subscription> mySub;
    private TextView mySubText;
    private FragmentManager fragmentManager;
    private ImageDownloader imageDownloader;
    /**
     * Display width in pixels, used by calImage to size each logo.
     */
    private int width;

    public DiscoverDetailAdapter(Activity mContext, ArrayList<Subscription> mData, TextView mySubText, FragmentManager fm) {
        this.mData = mData;
        this.mContext = mContext;
        mySub = VivaApplication.getUser(mContext).getmSubScription();
        this.mySubText = mySubText;
        fragmentManager = fm;
        imageDownloader = ImageDownloader.instance();
        width = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Hides the header for user types 2 to 5 and for null data. For non-empty data the first
     * entry's type decides: types 1 and 8 show the prefix, then current/level and the unit, so 7
     * subscribed with a level of 20 gives "…7/20个". Other types and an empty list leave the
     * header's visibility as it was.
     */
    private void initUserSub() {
        int user_type = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getUser_type();
        if (user_type == 3 || user_type == 2
                || user_type == 4 || user_type == 5) {
            mySubText.setVisibility(View.GONE);
            return;
        }
        if (mData == null) {
            mySubText.setVisibility(View.GONE);
        } else if (mData != null && mData.size() > 0) {
            int type = mData.get(0).getType();
            if (type == 1 || type == 8) {
                int level = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getUser_sub_count();
                int currentSubCount = DAOFactory.getSubscriptionDAO().getCurrentSubCount(Login.getLoginId(mContext));
                mySubText.setVisibility(View.VISIBLE);
                mySubText.setText(mContext.getResources().getString(R.string.sub_you_have_sub) + currentSubCount + "/" + level + "个");
            }
        }
    }

    private String initCount(int count) {
        // Groups digits in threes with commas: 1234567 becomes "1,234,567".
        DecimalFormat df = new DecimalFormat("##,###,###");
        return df.format(count);
    }

    public void syncData(ArrayList<Subscription> data) {
        mySub = VivaApplication.getUser(mContext).getmSubScription();
        mData = data;
        this.notifyDataSetChanged();
        // Runs after the notify so the header matches the new list, since it reads the first
        // entry's type.
        initUserSub();
    }

    private View.OnClickListener getOnClickListener(final Subscription sub) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 1 opens the interest screen; every other type opens the brand screen with
                // the whole entry.
                if (sub.getType() == 1) {
                    InterestActivity.invoke(mContext, sub.getId(), sub.getType(), sub.getUser_id(), 1, "");
                } else {
                    BrandActivity.invoke(mContext, sub);
                }

                // Only types 8 and 1 get a pingback key; other types send the event with an empty
                // key.
                String key = "";
                switch (sub.getType()) {
                    case 8:
                        key = "011020015";
                        break;
                    case 1:
                        key = "011020008";
                        break;
                    default:
                        key = "";
                        break;
                }
                // The extra carries the entry's name and its id joined to its type: id 42 of type
                // 8 gives "42_8".
                PingBackBean bene = new PingBackBean(key, "", "01102", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e44", sub.getName());
                extra.setMap("e48", sub.getId() + "_" + sub.getType());
                bene.setJsonBeanExtra(extra);

                PingBackUtil.JsonToString(bene, mContext);
            }
        };
    }

    private View.OnClickListener getOnSubClickListener(final Subscription sub, final CheckBox subCheck, final TextView subCount,
                                                       final TextView subText, final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry's own subscribed flag picks the action; the check box state at click
                // time is not read.
                if (sub.isIssubscribed()) {
                    // Only a result of 1 counts as success. Any other result puts the check box
                    // and title back to subscribed, undoing the toggle the click made.
                    if (VivaApplication.getUser(mContext).unSubscribe(sub, mContext) == 1) {
                        subCheck.setChecked(false);
                        subText.setSelected(false);
                        sub.setSubcount(sub.getSubcount() - 1);
                        // A count driven below zero shows as 0, while the stored count keeps the
                        // negative value.
                        if (sub.getSubcount() < 0) {
                            subCount.setText(0 + mContext.getString(R.string.sub_count));
                        } else {
                            subCount.setText(initCount(sub.getSubcount()) + mContext.getString(R.string.sub_count));
                        }

                        PingBackExtra extra = new PingBackExtra();
                        extra.setMap("e44", sub.getName());
                        // The position given to getView is sent as the row index.
                        extra.setMap("e45", "" + index);
                        extra.setMap("e48", sub.getId() + "_" + sub.getType());

                        PingBackBean bene = null;
                        // Types 2, 8 and 1 each have their own event key; for other types no bean
                        // is built before the call below.
                        switch (sub.getType()) {
                            case 2:
                                bene = new PingBackBean("011020011", "", "01102", "");
                                bene.setJsonBeanExtra(extra);
                                break;
                            case 8:
                                bene = new PingBackBean("011020014", "", "01102", "");
                                bene.setJsonBeanExtra(extra);
                                break;
                            case 1:
                                bene = new PingBackBean("011020007", "", "01102", "");
                                bene.setJsonBeanExtra(extra);
                                break;
                            default:
                                break;
                        }

                        PingBackUtil.JsonToString(bene, mContext);

                    } else {
                        subCheck.setChecked(true);
                        subText.setSelected(true);
                    }
                } else {
                    // Subscribing also receives the fragment manager. Again only 1 counts as
                    // success, and any other result unchecks the box.
                    int result = VivaApplication.getUser(mContext).subscribe(sub, mContext, fragmentManager);
                    if (result == 1) {
                        subCheck.setChecked(true);
                        subText.setSelected(true);
                        sub.setSubcount(sub.getSubcount() + 1);
                        subCount.setText(initCount(sub.getSubcount()) + mContext.getString(R.string.sub_count));

                        PingBackExtra extra = new PingBackExtra();
                        extra.setMap("e44", sub.getName());
                        extra.setMap("e45", "" + index);
                        extra.setMap("e48", sub.getId() + "_" + sub.getType());

                        PingBackBean bene = null;
                        switch (sub.getType()) {
                            case 2:
                                bene = new PingBackBean("011020010", "", "01102", "");
                                bene.setJsonBeanExtra(extra);
                                break;
                            case 8:
                                bene = new PingBackBean("011020013", "", "01102", "");
                                bene.setJsonBeanExtra(extra);
                                break;
                            case 1:
                                bene = new PingBackBean("011020006", "", "01102", "");
                                bene.setJsonBeanExtra(extra);
                                break;
                            default:
                                break;
                        }

                        PingBackUtil.JsonToString(bene, mContext);
                    } else {
                        subCheck.setChecked(false);
                        subText.setSelected(false);
                    }
                }

                // Refreshes the header after either outcome, since the subscribed count may have
                // changed.
                initUserSub();
            }
        };
    }

    public void setData(ArrayList<Subscription> data) {
        // Unlike syncData, this neither notifies the list nor refreshes the header, so the caller
        // must notify.
        mData = data;
    }

    @Override
    public int getCount() {
        // mData must be non-null here, unlike in initUserSub.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DetailItem detailItem;
        final Subscription sub = (Subscription) getItem(position);

        if (convertView == null) {
            detailItem = new DetailItem();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_discover_detail_detail_item, null);
            detailItem.title = (TextView) convertView.findViewById(R.id.discover_detail_detail_title);
            detailItem.count = (TextView) convertView.findViewById(R.id.discover_detail_detail_count);
            detailItem.isSub = (CheckBox) convertView.findViewById(R.id.discover_detail_detail_istrue);
            detailItem.logo = (ImageView) convertView.findViewById(R.id.discover_detail_detail_image);
            convertView.setTag(detailItem);
        } else {
            detailItem = (DetailItem) convertView.getTag();
        }

        // The logo is resized on every bind, whether the row is recycled or new.
        calImage(detailItem.logo);

        detailItem.title.setText(sub.getName());

        // Negative counts show as 0.
        if (sub.getSubcount() < 0) {
            detailItem.count.setText(0 + mContext.getResources().getString(R.string.sub_count));
        } else {
            detailItem.count.setText(initCount(sub.getSubcount()) + mContext.getResources().getString(R.string.sub_count));
        }
        if (sub.isIssubscribed()) {
            detailItem.title.setSelected(true);
            detailItem.isSub.setChecked(true);
        } else {
            detailItem.title.setSelected(false);
            detailItem.isSub.setChecked(false);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("transparent", true);
        imageDownloader.download(sub.getLogo(), detailItem.logo, bundle, mContext);

        // Listeners are rebuilt on each bind so a recycled row acts on its current entry and
        // position.
        detailItem.isSub.setOnClickListener(getOnSubClickListener(sub, detailItem.isSub, detailItem.count, detailItem.title, position));
        convertView.setOnClickListener(getOnClickListener(sub));

        return convertView;
    }

    private void calImage(ImageView view) {

        ViewGroup.LayoutParams contentParams = view.getLayoutParams();
        // The logo width is 14% of the display width and its height 87% of that width: a
        // 1080-pixel display gives 151 by 131 pixels after truncation.
        contentParams.width = (int) (((float) width) * 0.14);
        contentParams.height = (int) (((float) contentParams.width) * 0.87);
        view.setLayoutParams(contentParams);

    }

    class DetailItem {
        TextView title;
        TextView count;
        CheckBox isSub;
        ImageView logo;
    }
}
