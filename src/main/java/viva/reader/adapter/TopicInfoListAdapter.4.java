package viva.reader.adapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CountView;
import viva.reader.widget.TopicTitleTextView;

public class TopicInfoListAdapter extends BaseAdapter {

	private OnCollectStateChangeLitener mCollectListener;

    Context mContext;

    private LayoutInflater mLayoutInflater;

    private ImageDownloader mImageDownloader;

    String mTopicInfoId;

    String userId = "" + Login.getLoginId(VivaApplication.getAppContext());

    private Gallery mGallery = null;

    public class ViewHolderTemplate101 {
        public CountView radio;
        public Gallery pager;
        TextView title;
        RelativeLayout bottomBar;

    }

    private View getGalleryBannerView(final int position, View convertView, TopicBlock itemBlock) {
        ViewHolderTemplate101 holder5;
        final List topicItems = itemBlock.getTopicItems();
        if (convertView == null) {
            VivaLog.d("TopicInfoListAdapter", "TipGallery is created !!!");

            cancelBannerTimer();

            convertView = mLayoutInflater.inflate(R.layout.template101, null);
            holder5 = new ViewHolderTemplate101();
            holder5.pager = (Gallery) convertView
                    .findViewById(R.id.template101_flipper);
            holder5.radio = (CountView) convertView
                    .findViewById(R.id.template101_radio);
            holder5.bottomBar = (RelativeLayout) convertView.findViewById(R.id.template101_bottom);
            holder5.title = (TextView) convertView.findViewById(R.id.template101_textview);
            convertView.setTag(holder5);
            holder5.radio.setCount(topicItems.size());
            holder5.pager.setAdapter(new Template05Adapter(topicItems));

            // start at a multiple of the item count near the middle so the banner can scroll both ways
            int mulSize = 0;
            if (topicItems != null && topicItems.size() > 1) {
                mulSize = 250;
                while (mulSize % topicItems.size() != 0) {
                    mulSize++;
                }
                holder5.radio.setVisibility(View.VISIBLE);
            } else {
                holder5.radio.setVisibility(View.GONE);
            }
            holder5.pager.setSelection(mulSize);

            if (topicItems.size() != 0) {
                holder5.radio.setSelected(mulSize % topicItems.size());
            }

            holder5.pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0 && topicItems.size() > 1) {
                        int mulSize = 250;
                        while (mulSize % topicItems.size() != 0) {
                            mulSize++;
                        }
                        holder5.pager.setSelection(mulSize);
                    }

                    if (topicItems.size() > 0) {
                        int current = position % topicItems.size();
                        holder5.radio.setSelected(current);
                        String title = ((TopicItem) topicItems.get(current)).getTitle();
                        if (StringUtil.isEmpty(title)) {
                            holder5.bottomBar.setBackgroundColor(0);
                            holder5.title.setVisibility(View.GONE);
                        } else {
                            holder5.bottomBar.setBackgroundResource(R.color.gallery_banner_view_bac);
                            holder5.title.setVisibility(View.VISIBLE);
                            holder5.title.setText(title);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterview) {
                }
            });



            holder5.pager.setTag(String.valueOf(itemBlock.getId()));
            holder5.pager.setOnItemClickListener(getOnItemClickListener(true));
            mGallery = holder5.pager;
        } else {
            holder5 = (ViewHolderTemplate101) convertView.getTag();
            if (!String.valueOf(itemBlock.getId()).equals(holder5.pager.getTag())) {
                holder5.pager.setTag(String.valueOf(itemBlock.getId()));
                holder5.radio.setCount(topicItems.size());
                holder5.pager.setAdapter(new Template05Adapter(topicItems));

                holder5.pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int current = position % topicItems.size();

                        String title = ((TopicItem) topicItems.get(current)).getTitle();
                        if (StringUtil.isEmpty(title)) {
                            holder5.bottomBar.setBackgroundColor(0);
                            holder5.title.setVisibility(View.GONE);
                        } else {
                            holder5.bottomBar.setBackgroundResource(R.color.gallery_banner_view_bac);
                            holder5.title.setVisibility(View.VISIBLE);
                            holder5.title.setText(title);
                        }
                        holder5.radio.setSelected(current);
                    }

                    public void onNothingSelected(AdapterView<?> adapterview) {
                    }
                });
            }
            mGallery = holder5.pager;
        }

        VivaApplication.config.isTrade = false;

        return convertView;

    }

    int gettemplate129View_position = 0;

    private View gettemplate129View(int arg0, View arg1, TopicBlock arg2) {

        final TopicBlock itemBlock = arg2;
        View convertView = mLayoutInflater.inflate(R.layout.template129, null, false);
        final RelativeLayout inflate1 = (RelativeLayout) convertView.findViewById(R.id.template129_hot1);
        final RelativeLayout inflate2 = (RelativeLayout) convertView.findViewById(R.id.template129_hot2);
        final RelativeLayout inflate3 = (RelativeLayout) convertView.findViewById(R.id.template129_hot3);

        final ViewFlipper flipper = (ViewFlipper) convertView.findViewById(R.id.viewFlipper);


        if (VivaApplication.config.isNightMode()) {
            convertView.setBackgroundColor(Color.parseColor("#383838"));
        } else convertView.setBackgroundColor(Color.parseColor("#ffffff"));

        if (itemBlock.getTopicItems() != null && itemBlock.getTopicItems().size() == 1) {
            final TopicItem topicItem = (TopicItem) itemBlock.getTopicItems().get(0);
            initHot(inflate1, topicItem, arg0);

            flipper.removeView(inflate2);
            flipper.removeView(inflate3);
            flipper.startFlipping();
            flipper.setAutoStart(false);


        } else if (itemBlock.getTopicItems() != null && itemBlock.getTopicItems().size() == 2) {
            final TopicItem topicItem1 = (TopicItem) itemBlock.getTopicItems().get(0);
            final TopicItem topicItem2 = (TopicItem) itemBlock.getTopicItems().get(1);
            initHot(inflate1, topicItem1, arg0);

            initHot(inflate2, topicItem2, arg0 + 1);

            flipper.removeView(inflate3);

            flipper.setAutoStart(true);

            flipper.setDisplayedChild(gettemplate129View_position);
            flipper.setFlipInterval(3000);
            flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_out));
            if (flipper.isAutoStart() && !flipper.isFlipping()) {
                flipper.startFlipping();
            }

        } else if (itemBlock.getTopicItems() != null && itemBlock.getTopicItems().size() == 3) {
            final TopicItem topicItem1 = (TopicItem) itemBlock.getTopicItems().get(0);
            final TopicItem topicItem2 = (TopicItem) itemBlock.getTopicItems().get(1);
            final TopicItem topicItem3 = (TopicItem) itemBlock.getTopicItems().get(2);

            initHot(inflate1, topicItem1, arg0);
            initHot(inflate2, topicItem2, arg0 + 1);
            initHot(inflate3, topicItem3, arg0 + 2);

            flipper.setAutoStart(true);

            flipper.setDisplayedChild(gettemplate129View_position);
            flipper.setFlipInterval(3000);

            flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_out));
            if (flipper.isAutoStart() && !flipper.isFlipping()) {
                flipper.startFlipping();
            }
        }


        return convertView;
    }

    private void initHot(final RelativeLayout inflate1, final TopicItem topicItem, final int position) {
        RelativeLayout jingxuan_item_contaner = (RelativeLayout) inflate1.findViewById(R.id.jingxuan_item_contaner);

        RelativeLayout jingxuan_item_img_text_contaner = (RelativeLayout) inflate1.findViewById(R.id.jingxuan_item_img_text_contaner);

        ImageView jingxuan_item_image_title = (ImageView) inflate1.findViewById(R.id.jingxuan_item_image_title);

        TopicTitleTextView jingxuan_item_title_right = (TopicTitleTextView) inflate1.findViewById(R.id.jingxuan_item_title_right);

        TopicTitleTextView jingxuan_item_text_single = (TopicTitleTextView) inflate1.findViewById(R.id.jingxuan_item_text_single);

        LinearLayout jingxuan_item_text_single_l = (LinearLayout) inflate1.findViewById(R.id.jingxuan_item_text_single_l);

        RelativeLayout jingxuan_item_text_single_r = (RelativeLayout) inflate1.findViewById(R.id.jingxuan_item_text_single_r);

        RelativeLayout jingxuan_item_text_single_r1 = (RelativeLayout) inflate1.findViewById(R.id.jingxuan_item_text_single_r1);


        int padding_large = mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_l);

        jingxuan_item_contaner.setPadding(padding_large, padding_large, padding_large, padding_large);

        jingxuan_item_title_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


        final TopicItem ti = topicItem;

        if (ti.getTemplate() == 129) {
            jingxuan_item_img_text_contaner.setVisibility(View.GONE);
            jingxuan_item_text_single_l.setVisibility(View.VISIBLE);
            jingxuan_item_text_single_r.setVisibility(View.GONE);

            jingxuan_item_text_single.setText(topicItem.getTitle());
            jingxuan_item_text_single.setRead(topicItem.isIsread());

        } else if (ti.getTemplate() == 130) {
            jingxuan_item_img_text_contaner.setVisibility(View.VISIBLE);
            jingxuan_item_text_single_l.setVisibility(View.GONE);
            jingxuan_item_text_single_r1.setVisibility(View.GONE);
            jingxuan_item_title_right.setText(topicItem.getTitle());
            jingxuan_item_title_right.setRead(topicItem.isIsread());

            mImageDownloader.download(topicItem.getImg(), jingxuan_item_image_title, null, mContext);
        } else inflate1.setVisibility(View.GONE);

        inflate1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                TopicItemClickUtil.onFocusClick(topicItem, mContext, position, false, mTopicInfoId);

                topicItem.setIsread(true);

                if (mCollectListener != null) {
                    mCollectListener.onColectClick(ti, false);
                }

                gettemplate129View_position = position - 1;
            }
        });

        inflate1.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
    }

    class ViewHolderTemplte131 {

        LinearLayout template131_item_container;

        LinearLayout innerContanter;

        RelativeLayout contanter4;

        TextView contanter5;

        TextView itemNameTv;

        TextView itemNnmTv;
    }

    private View getTemplate131View(final int position, final View convertView, final TopicBlock topicBlock) {
        final ViewHolderTemplte131 holder;
        View result = convertView;
        if (result == null) {
            result = mLayoutInflater.inflate(R.layout.template131, null, false);
            holder = new ViewHolderTemplte131();

            holder.template131_item_container = (LinearLayout) result.findViewById(R.id.template131_item_container);

            holder.innerContanter = (LinearLayout) result.findViewById(R.id.template131);

            holder.contanter4 = (RelativeLayout) result.findViewById(R.id.template_131_more_link_contaner);

            holder.contanter5 = (TextView) result.findViewById(R.id.template131_more_link_name_button_view);

            holder.itemNameTv = (TextView) result.findViewById(R.id.template131_more_link_name_text_view);

            holder.itemNnmTv = (TextView) result.findViewById(R.id.template131_more_link_num_text_view);

            result.setTag(holder);

        } else {
            holder = (ViewHolderTemplte131) result.getTag();
        }
        if (position % 2 == 0) {
            if (VivaApplication.config.isNightMode()) {
                holder.innerContanter.setBackgroundColor(Color.parseColor("#303030"));
                result.setBackgroundColor(Color.parseColor("#303030"));
            } else {
                holder.innerContanter.setBackgroundColor(Color.parseColor("#f8f8f8"));
                result.setBackgroundColor(Color.parseColor("#f8f8f8"));
            }
        } else {
            if (VivaApplication.config.isNightMode()) {
                holder.innerContanter.setBackgroundColor(Color.parseColor("#383838"));
                result.setBackgroundColor(Color.parseColor("#383838"));
            } else {
               holder.innerContanter.setBackgroundColor(Color.parseColor("#ffffff"));
               result.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        final int childCount = holder.template131_item_container.getChildCount();

        synchronized (this) {
            for (int i = 0; i < childCount; i++) {
                holder.template131_item_container.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // children alternate between an item view and a divider line
        for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
            final View c = holder.template131_item_container.getChildAt(2 * i);
            if (c == null) {
                final RelativeLayout inflate1 = (RelativeLayout) mLayoutInflater.inflate(R.layout.jingxuan_item, null);
                View contanter;
                if (topicBlock.getTemplate() == 135) {
                    contanter = initContanter(inflate1, (TopicItem) topicBlock.getTopicItems().get(i), position, false);
                } else
                    contanter = initContanter(inflate1, (TopicItem) topicBlock.getTopicItems().get(i), position, true);

                holder.template131_item_container.addView(contanter);

                LinearLayout inflate2 = (LinearLayout) mLayoutInflater.inflate(R.layout.template131_item_line, null);

                holder.template131_item_container.addView(inflate2);
                if (i == topicBlock.getTopicItems().size() - 1) {
                    inflate2.setVisibility(View.GONE);
                }
            } else {
                c.setVisibility(View.VISIBLE);
                if (c instanceof RelativeLayout) {
                    if (topicBlock.getTemplate() == 135) {
                        initContanter((RelativeLayout) c, (TopicItem) topicBlock.getTopicItems().get(i), position, false);
                    } else
                        initContanter((RelativeLayout) c, (TopicItem) topicBlock.getTopicItems().get(i), position, true);
                }


                final View l = holder.template131_item_container.getChildAt(2 * i + 1);
                if (l != null) {
                    if (!(i >= topicBlock.getTopicItems().size() - 1)) {
                        l.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (topicBlock.getTemplate() == 135) {
            holder.contanter4.setVisibility(View.GONE);
        } else {
            holder.contanter4.setVisibility(View.VISIBLE);


            if(VivaApplication.config.isNightMode()) {
                holder.itemNameTv.setTextColor(Color.parseColor("#f9f9f9"));
                holder.contanter5.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.more_link_name_button_black));
                XmlResourceParser xrp = mContext.getResources().getXml(R.color.more_link_name_text_black);
                try {
                    ColorStateList csl = ColorStateList.createFromXml(mContext.getResources(),xrp);
                    holder.contanter5.setTextColor(csl);
                }
                   catch(Exception e){}
            }
            initCardNameView(topicBlock.getName(), holder.itemNameTv);
            int topicUpdateCount = SharedPreferencesUtil.getUpdateCount(mContext, userId, topicBlock.getId() + "");
            int afterDescTopicUpdateCount = topicBlock.getUpdateCount() - topicUpdateCount;
            if (afterDescTopicUpdateCount <= 0) {
                holder.itemNnmTv.setVisibility(View.GONE);
            } else if (afterDescTopicUpdateCount > 99) {
                holder.itemNnmTv.setVisibility(View.VISIBLE);
                holder.itemNnmTv.setText("99+");
            } else {
                holder.itemNnmTv.setVisibility(View.VISIBLE);
                holder.itemNnmTv.setText(afterDescTopicUpdateCount +"");
            }
            holder.contanter5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    holder.itemNnmTv.setVisibility(View.GONE);
                    SharedPreferencesUtil.setUpdateCount(mContext, userId, topicBlock.getId() + "", topicBlock.getUpdateCount());
                    if (topicBlock.getName().trim().equals("美物")) {
                        WebActivity.invoke(mContext,topicBlock.getLinkUrl() , "美物");
                        PingBackBean pingbackmeiwu = new PingBackBean("011070011", "", "01107", "01107");
                        PingBackExtra pingBackExtrameiwu = new PingBackExtra();

                        pingBackExtrameiwu.setMap("e48", "" + topicBlock.getId());
                        pingbackmeiwu.setJsonBeanExtra(pingBackExtrameiwu);
                        PingBackUtil.JsonToString(pingbackmeiwu, mContext);
                        Log.i("PingBack", "011070011 :首页点击进入" + topicBlock.getId());

                    } else {
                        Intent intent = new Intent("viva.reader.homepage.page_change");
                        intent.putExtra("id",  topicBlock.getId());
                        mContext.sendBroadcast(intent);
                        PingBackBean pingback2 = new PingBackBean("011070011", "", "01107", "01107");
                        PingBackExtra pingBackExtra2 = new PingBackExtra();

                        pingBackExtra2.setMap("e48", "" + topicBlock.getId());
                        pingBackExtra2.setMap("e44",topicBlock.getName());
                        pingback2.setJsonBeanExtra(pingBackExtra2);
                        PingBackUtil.JsonToString(pingback2, mContext);
                        Log.i("PingBack", "011070011 :首页点击进入" + topicBlock.getId());
                    }
                }

            });
        }
		return result;
    }


    private void initCardNameView(String userName, TextView mNameTextView) {
        mNameTextView
                .setText(userName.trim());
    }

}
