package viva.reader.adapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdHeadView;
import com.solnorix.view.AdSpecialHeadView;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VideoHelper;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.Template152View;
import viva.reader.widget.TopicTitleTextView;

/**
 * //Fragment创建主题RootView适配器类
 */
public class TopicInfoListAdapter extends BaseAdapter {
    private ImageDownloader mImageDownloader;
    private LayoutInflater mLayoutInflater;
    Context mContext;
    private int screenWidth;
    String mTopicInfoId;

    private Bundle bundle;
    /**
     * Column width, height and margin are shared by both three-image templates. Each bind
     * overwrites them because the two templates use different aspect ratios.
     */
    int mCloWidth;
    int mCloHeight;
    int mLayoutMargin;
    private Resources res;
    private OnCollectStateChangeLitener mCollectListener;

    private AdFeedView mFeedView = null;
    private class ViewHolderZhuanti {
        ImageView left;
        ImageView right;
        ImageView left_logo;
        ImageView right_logo;
        TopicTitleTextView left_text;
        TopicTitleTextView right_text;
        LinearLayout right_big_lin;
        LinearLayout left_big_lin;
    }

    class ViewHolderTemplatezixunThree {
        TopicTitleTextView title;
        TextView hot;
        ImageView coverone;
        ImageView covertwo;
        ImageView coverthree;
        RelativeLayout sub_Hot;
    }

    private View getTemplatezixunThree(final int position, View view, final TopicItem topicItem) {
        mLayoutMargin = (int) res.getDimension(R.dimen.magazine_row_left_margin) * 3
                + (int) res.getDimension(R.dimen.magazine_list_margin);
        // Three equal columns after three row margins and one list margin; each dimension is
        // truncated to int before the sum. On a 1080px screen with 10px and 20px margins: (1080 -
        // 50) / 3 = 343 wide, and 343 * 80 / 100 = 274 high.
        mCloWidth = (res.getDisplayMetrics().widthPixels - mLayoutMargin) / 3;
        mCloHeight = mCloWidth * 80 / 100;
        final ViewHolderTemplatezixunThree viewholder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.template_zixunthree,
                    null, false);
            viewholder = new ViewHolderTemplatezixunThree();
            viewholder.title = (TopicTitleTextView) view
                    .findViewById(R.id.template_zixunthree_textview);
            viewholder.hot = (TextView) view
                    .findViewById(R.id.template_hot_count_textView);
            viewholder.sub_Hot = (RelativeLayout) view
                    .findViewById(R.id.template_zixunthree__subcom);

            viewholder.coverone = (ImageView) view
                    .findViewById(R.id.template_zixunthree_imageone);

            viewholder.covertwo = (ImageView) view
                    .findViewById(R.id.template_zixunthree_imagetwo);

            viewholder.coverthree = (ImageView) view
                    .findViewById(R.id.template_zixunthree_imagethree);

            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolderTemplatezixunThree) view.getTag();
        }
        viewholder.title.setText(topicItem.getTitle());

        // The hot count shows only when both hot and time are positive.
        if (topicItem.getHot() > 0 && (topicItem.getTime() > 0)) {
            viewholder.sub_Hot.setVisibility(View.VISIBLE);
            viewholder.hot.setText(String.valueOf(topicItem.getHot()));
        } else {
            viewholder.sub_Hot.setVisibility(View.GONE);
        }
        // Read state is set on both branches because a recycled view may carry the previous item's
        // state.
        if (topicItem.isIsread()) {
            viewholder.title.setRead(true);
        } else {
            viewholder.title.setRead(false);
        }
        RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) viewholder.coverone
                .getLayoutParams();
        l1.width = mCloWidth;
        l1.height = mCloHeight;
        viewholder.coverone.setLayoutParams(l1);

        // bundle is one instance shared by every row. The sizes are put in just before the
        // downloads and cleared once they are issued, so another template does not pick them up.
        bundle.putInt("width", mCloWidth);
        bundle.putInt("height", mCloHeight);
        mImageDownloader.download(topicItem.getImg(), viewholder.coverone,
                bundle, mContext);
        RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) viewholder.covertwo
                .getLayoutParams();
        l2.width = mCloWidth;
        l2.height = mCloHeight;
        viewholder.covertwo.setLayoutParams(l2);
        mImageDownloader.download(topicItem.getImage02(), viewholder.covertwo,
                bundle, mContext);

        RelativeLayout.LayoutParams l3 = (RelativeLayout.LayoutParams) viewholder.coverthree
                .getLayoutParams();
        l3.width = mCloWidth;
        l3.height = mCloHeight;
        viewholder.coverthree.setLayoutParams(l3);

        mImageDownloader.download(topicItem.getImage03(), viewholder.coverthree,
                bundle, mContext);
        bundle.clear();
        // The listener is replaced on each bind so it captures this row's item and position. A
        // click logs a pingback, opens the item, marks it read and notifies the collect listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入点击zixunthree，三图进入Article的pingback统计
                PingBackBean pb = new PingBackBean("011070015", "", "01163", "01121");
                PingBackUtil.JsonToString(pb, mContext);
                TopicItemClickUtil.onFocusClick(topicItem, mContext, position,
                        false, mTopicInfoId);
                topicItem.setIsread(true);

                if (mCollectListener != null) {
                    mCollectListener.onColectClick(topicItem, false);
                }
            }

        });
        return view;
    }

    class ViewHolderMagazineThree {
        TextView title;
        TextView time;
        ImageView pic_one;
        ImageView pic_two;
        ImageView pic_three;

    }

    private View getTemplateMagazineThree(final int position, View view, TopicBlock topicblock) {
        mLayoutMargin = (int) res.getDimension(R.dimen.magazine_row_left_margin) * 3
                + (int) res.getDimension(R.dimen.magazine_list_margin);
        mCloWidth = (res.getDisplayMetrics().widthPixels - mLayoutMargin) / 3;
        // Cover ratio is 135:102. With the 343px column above, 343 * 135 / 102 = 453 high after
        // integer truncation.
        mCloHeight = mCloWidth * 135 / 102;
        final ViewHolderMagazineThree viewholder;
        if (view == null) {
            view = mLayoutInflater
                    .inflate(R.layout.template_magazinethree, null, false);
            viewholder = new ViewHolderMagazineThree();
            viewholder.title = (TextView) view
                    .findViewById(R.id.template_magazinethree_textview);
            viewholder.time = (TextView) view
                    .findViewById(R.id.template_magazinethree_time);
            viewholder.pic_one = (ImageView) view
                    .findViewById(R.id.template_magazinethree_imageone);
            viewholder.pic_two = (ImageView) view
                    .findViewById(R.id.template_magazinethree_imagetwo);
            viewholder.pic_three = (ImageView) view
                    .findViewById(R.id.template_magazinethree_imagethree);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolderMagazineThree) view.getTag();
        }
        //判断是否为夜间模式
        int loading_default = 0;
        // The placeholder image follows the night-mode setting as read at bind time.
        if (true == VivaApplication.config.isNightMode()) {
            loading_default = R.drawable.night_default_loading_internest;
        } else {
            loading_default = R.drawable.day_default_loading_internest;
        }
        bundle.putInt("width", mCloWidth);
        bundle.putInt("height", mCloHeight);
        //Block里面的多个Item取出来
        ArrayList<TopicItem> itemlist = topicblock.getTopicItems();
        // Item i fills slot i for up to three items, and further items are ignored. Slots with no
        // item are left as the recycled view had them. Only the first item's title is shown.
        for (int i = 0; i < itemlist.size(); i++) {
            if (i == 0) {
                viewholder.title.setText(itemlist.get(i).getTitle());
                VivaGeneralUtil.downloadImageStet(
                        VivaApplication.getAppContext(), viewholder.pic_one, itemlist.get(i).getImg(),
                        loading_default,
                        false, 300, bundle);
                RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) viewholder.pic_one
                        .getLayoutParams();
                l2.width = mCloWidth;
                l2.height = mCloHeight;
                viewholder.pic_one.setLayoutParams(l2);

                // m1 to m3 identify which cover was clicked in the pingback extra.
                magazineOnclick(viewholder.pic_one, itemlist.get(i), position, "m1");

            } else if (i == 1) {
                VivaGeneralUtil.downloadImageStet(
                        VivaApplication.getAppContext(), viewholder.pic_two, itemlist.get(i).getImg(),
                        loading_default,
                        false, 300, bundle);

                RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) viewholder.pic_two
                        .getLayoutParams();
                l2.width = mCloWidth;
                l2.height = mCloHeight;
                viewholder.pic_two.setLayoutParams(l2);
                magazineOnclick(viewholder.pic_two, itemlist.get(i), position, "m2");
            } else if (i == 2) {
                VivaGeneralUtil.downloadImageStet(
                        VivaApplication.getAppContext(), viewholder.pic_three, itemlist.get(i).getImg(),
                        loading_default,
                        false, 300, bundle);
                RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) viewholder.pic_three
                        .getLayoutParams();
                l2.width = mCloWidth;
                l2.height = mCloHeight;
                viewholder.pic_three.setLayoutParams(l2);
                magazineOnclick(viewholder.pic_three, itemlist.get(i), position, "m3");
            }
        }

        bundle.clear();
        return view;
    }

    private View getTemplateZhuantiBigMig(final int position, View view, TopicBlock topicblock) {
        final ViewHolderZhuanti viewholder;
        if (view == null) {
            viewholder = new ViewHolderZhuanti();
            view = mLayoutInflater.inflate(R.layout.templatezhuantibigimg,
                    null, false);
            viewholder.left = (ImageView) view
                    .findViewById(R.id.left_big_img);
            viewholder.right = (ImageView) view
                    .findViewById(R.id.right_big_img);
            viewholder.left_logo = (ImageView) view
                    .findViewById(R.id.left_big_log);
            viewholder.right_logo = (ImageView) view
                    .findViewById(R.id.right_big_log);
            viewholder.left_text = (TopicTitleTextView) view
                    .findViewById(R.id.left_big_text);
            viewholder.right_text = (TopicTitleTextView) view
                    .findViewById(R.id.right_big_text);
            viewholder.left_big_lin = (LinearLayout) view
                    .findViewById(R.id.left_big_lin);
            viewholder.right_big_lin = (LinearLayout) view
                    .findViewById(R.id.right_big_lin);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolderZhuanti) view.getTag();
        }
        ArrayList<TopicItem> itemlist = topicblock.getTopicItems();
        int small_default;
        int loading_default;
        if (true == VivaApplication.config.isNightMode()) {
            small_default = R.drawable.night_default_small_img;
            loading_default = R.drawable.night_default_loading_internest;
        } else {
            small_default = R.drawable.day_default_small_img;
            loading_default = R.drawable.day_default_loading_internest;
        }
        // Only the first two items are shown, left then right, and any further items are ignored.
        // A side with no item keeps whatever the recycled view last showed there.
        for (int i = 0; i < itemlist.size(); i++) {
            if (i == 0) {
                TopicItem item = itemlist.get(i);
                // addEmpty runs before the lengths are measured, so the spaces it adds count
                // toward the line thresholds.
                viewholder.left_text.setText(addEmpty(item.getTitle()));
                // valueOf("END") yields TruncateAt.END; the string must match the enum constant
                // exactly or it throws.
                viewholder.left_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(),
                        viewholder.left, item.getImg(), loading_default, false);
                if (!TextUtils.isEmpty(item.getImage02())) {
                    viewholder.left_logo.setVisibility(View.VISIBLE);
                    VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(),
                            viewholder.left_logo, item.getImage02(), small_default, false);
                } else {
                    viewholder.left_logo.setVisibility(View.GONE);
                }
                viewholder.left_big_lin.setOnClickListener(getOnClickListener(item, position));
            } else if (i == 1) {
                TopicItem item = itemlist.get(i);
                viewholder.right_text.setText(addEmpty(item.getTitle()));
                viewholder.right_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(),
                        viewholder.right, item.getImg(), loading_default, false);
                if (!TextUtils.isEmpty(item.getImage02())) {
                    viewholder.right_logo.setVisibility(View.VISIBLE);
                    VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(),
                            viewholder.right_logo, item.getImage02(), small_default, false);
                } else {
                    viewholder.right_logo.setVisibility(View.GONE);
                }
                viewholder.right_big_lin.setOnClickListener(getOnClickListener(item, position));
            }
        }
        //按较长的标题统一左右两侧的行数
        int leftLength = getFontByteLength(viewholder.left_text.getText().toString());
        int rightLength = getFontByteLength(viewholder.right_text.getText().toString());
        // The longer title sets the line count for both sides: over 48 bytes gives 3 lines, over
        // 24 gives 2, otherwise 1. When both lengths are equal neither branch runs, and the counts
        // from the view's last bind are kept.
        if (leftLength > rightLength) {
            if (leftLength > 48) {
                viewholder.right_text.setLines(3);
                viewholder.left_text.setLines(3);
            } else if (leftLength > 24) {
                viewholder.right_text.setLines(2);
                viewholder.left_text.setLines(2);
            } else if (leftLength == 0) {
                viewholder.right_text.setLines(0);
                viewholder.left_text.setLines(0);
            } else {
                viewholder.right_text.setLines(1);
                viewholder.left_text.setLines(1);
            }
        } else if (leftLength < rightLength) {
            if (rightLength > 48) {
                viewholder.right_text.setLines(3);
                viewholder.left_text.setLines(3);
            } else if (rightLength > 24) {
                viewholder.left_text.setLines(2);
                viewholder.right_text.setLines(2);
            } else if (rightLength == 0) {
                viewholder.right_text.setLines(0);
                viewholder.left_text.setLines(0);
            } else {
                viewholder.right_text.setLines(1);
                viewholder.left_text.setLines(1);
            }
        }
        return view;
    }

    private View getTopicFragmentContent(View convertView, TopicItem topicItem, int index, int position) {
        // The inflated layout must implement TopicFragmentData, or the cast below fails. Recycled
        // views are reused as they are.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_contentlinelayout, null, false);
        }
        ((TopicFragmentData) convertView).getData(topicItem.getContentModel(), index, position);
        return convertView;
    }

    //在特定位置的全角字符两侧加空格
    private String addEmpty(String title) {
        // title must not be null, since trim() is called on it directly.
        char[] chars = title.trim().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Matches only full-width forms from U+FF01 to U+FF5E. Positions 7, 15 and 23 qualify
            // only when they are not the last character, while 8, 16 and 22 always qualify.
            // Indexes count in the trimmed title.
            if (chars[i] > '\uff00' && chars[i] < '\uff5f' && (i == 15 && i != chars.length - 1
                    || i == 23 && i != chars.length - 1
                    || i == 7 && i != chars.length - 1 || i == 8 || i == 16 || i == 22)) {
                // replace() pads every occurrence of that character in the title, not just the one
                // at index i. A character matched at two qualifying positions is padded twice.
                title = title.replace("" + chars[i], " " + chars[i] + " ");
            }
        }
        // The final trim drops padding added around a character at either end of the title.
        return title.trim();
    }

    private int getFontByteLength(String text) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android, so a CJK
        // character counts as 3 bytes. An 8-character Chinese title is 24 bytes and gets one line;
        // 9 characters is 27 bytes and gets two.
        return text.getBytes().length;
    }

    private View getTemplate152(View convertView, TopicItem topicItem, int position) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.template152, null, false);
        }
        ((TopicFragmentData) convertView).getData(topicItem, -1, position);
        ((Template152View) convertView).setmTopicInfoId(mTopicInfoId);
        // mTopicInfoId is split on "_", and the background is forced only when the second part is
        // "4". An id without "_", or a null id, throws and is caught, leaving the background
        // unchanged.
        try {
            if (mTopicInfoId.split("_")[1].equals(String.valueOf(4))) {
                if (VivaApplication.config.isNightMode()) {
                    convertView.setBackgroundColor(Color.parseColor("#303030"));
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolderAdHeader {
        AdHeadView view;
        FrameLayout contentLayout;
    }

    private View getTemplate10002(View convertView, TopicItem topicItem) {
        ViewHolderAdHeader vholder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.template10002, null, false);
            vholder = new ViewHolderAdHeader();
            vholder.contentLayout = (FrameLayout) convertView.findViewById(R.id.template10002_fl);
            // AdHeadView is built in code rather than from the layout and kept in the holder, so
            // it survives recycling.
            vholder.view = new AdHeadView(mContext);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolderAdHeader) convertView.getTag();
        }
        // Without ad data the row keeps whatever ad the recycled view last showed.
        AdData data = topicItem.getAdData();
        if (data != null) {
            if (vholder.view != null) {
                vholder.view.setAdData(data);
                vholder.view.setShareListener(new OnShareListener() {// 设置分享回调
                    @Override
                    public void onShare(AdData arg0) {
                        GetAd.instance().adShare(mContext, arg0);
                    }
                    @Override
                    public void onJumpApp(Context arg0, AdData arg1) {
                        TopicItemClickUtil.adOnClick(mContext, arg1, mTopicInfoId);
                    }
                });
                // The ad view is created and attached only once per holder. Later binds only swap
                // the data and the share listener on the same view.
                if (vholder.contentLayout.getChildCount() <= 0) {
                    vholder.view.create();
                    vholder.contentLayout.removeAllViews();
                    vholder.contentLayout.addView(vholder.view);
                }
            }
        }
        return convertView;
    }

    private class ViewHolderTemplate10003 {
        FrameLayout view;
        AdSpecialHeadView headview;
    }

    private View getTemplate10003(View convertView, TopicItem topicItem) {
        ViewHolderTemplate10003 vholder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.template10003, null, false);
            vholder = new ViewHolderTemplate10003();
            vholder.view = (FrameLayout) convertView.findViewById(R.id.template10003_framelayout);
            vholder.headview = new AdSpecialHeadView(mContext);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolderTemplate10003) convertView.getTag();
        }
        AdData data = topicItem.getAdData();
        if (data != null) {
            if (vholder.view != null) {
                vholder.headview.setAdData(data);
                vholder.headview.setShareListener(new OnShareListener() {// 设置分享回调
                    @Override
                    public void onShare(AdData arg0) {
                        GetAd.instance().adShare(mContext, arg0);
                    }
                    @Override
                    public void onJumpApp(Context arg0, AdData arg1) {
                        TopicItemClickUtil.adOnClick(mContext, arg1, mTopicInfoId);
                    }
                });
                // Size is set only on first attach, so a later screen width change does not resize
                // an attached header.
                if (vholder.view.getChildCount() <= 0) {
                    // The header spans the screen less 30dp at a 53:22 ratio. On a 1080px screen
                    // at density 3: 1080 - 90 = 990 wide, and 990 * 22 / 53 = 410 high.
                    int width = (int) (screenWidth - AndroidUtil.dip2px(mContext, 30.0F));
                    vholder.headview.setWidth(width);
                    vholder.headview.setHeight(width * 22 / 53);
                    vholder.headview.create();
                    vholder.view.removeAllViews();
                    vholder.view.addView(vholder.headview);
                }
            }
        }
        return convertView;
    }

    private void magazineOnclick(ImageView imageView, final TopicItem item,
                                 final int index, final String showtag) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入点击templatethree，三图进入Article的pingback统计
                PingBackBean pb = new PingBackBean("011070016", "", "01163", "01132");
                PingBackExtra PBE = new PingBackExtra();
                // showtag is sent as "e80" so clicks on the three covers can be told apart.
                PBE.setMap("e80", showtag);
                pb.setJsonBeanExtra(PBE);
                PingBackUtil.JsonToString(pb, mContext);

                TopicItemClickUtil.onFocusClick(item, mContext,
                        index, false, mTopicInfoId);
                item.setIsread(true);
                if (mCollectListener != null) {
                    mCollectListener.onColectClick(item, false);
                }
            }
        });
    }


    private class ViewHolderAdFeed {
        AdFeedView view;
        RelativeLayout layout;

    }

    private View getTemplate10001(View convertView, TopicItem topicItem) {
        ViewHolderAdFeed vholder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.template10001, null, false);
            vholder = new ViewHolderAdFeed();
            vholder.layout = (RelativeLayout) convertView.findViewById(R.id.template10001_relativelayout);
            vholder.view = (AdFeedView) convertView.findViewById(R.id.template10001_adview);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolderAdFeed) convertView.getTag();
        }
        // Holds the feed view of the most recent bind only; getAdFeedView returns it and
        // destoryFeedView drops the reference.
        mFeedView = vholder.view;
        AdData data = topicItem.getAdData();
        if (data != null) {
            if (vholder.view != null) {
                vholder.view.setAdData(data);
                vholder.view.setShareListener(new OnShareListener() {// 设置分享回调
                    @Override
                    public void onShare(AdData arg0) {

                        GetAd.instance().adShare(mContext, arg0);
                    }
                    @Override
                    public  void onJumpApp(Context arg0, AdData arg1) {
                        TopicItemClickUtil.adOnClick(mContext, arg1, mTopicInfoId);

                    }
                });

                vholder.view.setBizZoomListener(new AdFeedView.OnBizPlayerViewZoomListener() {
                    public void onZoomOut() {
                        // Only the zoom-out callback is handled; nothing in this adapter sets the
                        // flag back to false.
                        VideoHelper.isADFullScreen = true;
                    }
                });

                // Unlike the header templates, the feed view is created again on every bind that
                // has ad data.
                vholder.view.create();

                try {
                    String[] array = mTopicInfoId.split("_");
                    // The length check keeps an id without "_" from throwing here; the catch still
                    // covers a null id.
                    if (array.length > 1 && array[1].equals(String.valueOf(4))) {
                        if (VivaApplication.config.isNightMode()) {
                            convertView.setBackgroundColor(Color.parseColor("#303030"));
                            vholder.layout.setBackgroundColor(Color.parseColor("#303030"));
                            vholder.view.setBackgroundColor(Color.parseColor("#303030"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                            vholder.view.setBackgroundColor(Color.parseColor("#ffffff"));
                            vholder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    public AdFeedView getAdFeedView() {
        return mFeedView;
    }

    public void destoryFeedView() {
        // Only clears the adapter's reference; the view itself is left as it is.
        mFeedView = null;
    }
}
