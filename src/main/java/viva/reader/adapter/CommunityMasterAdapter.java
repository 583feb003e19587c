/*
 * Binds a list of community user entries to ListView rows in one of two layouts, chosen by the tag
 * given to the constructor. One is a ranking layout that shows the viewer's own rank on the first
 * row and a position number on every row. The other is a simpler fan layout that can also hold
 * invisible spacer rows. Every row shows an avatar, nickname, title, up to two goods images and a
 * level ring, and tapping the row or avatar opens TaCommunityActivity for result through the
 * hosting fragment's activity. The follow button flips the entry's friends flag at once, then a
 * background thread calls HttpHelper.follow and posts the result code to mHandler, which sets the
 * flag again, broadcasts the change locally and refreshes the list.
 */
package viva.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.CommunityFansFragment;
import viva.reader.fragment.community.CommunityGgBoyFragment;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

public class CommunityMasterAdapter extends BaseAdapter {

    /**
     * Row data, stored by reference as passed in; the follow listeners and mHandler change entries
     * of this list in place before notifyDataSetChanged redraws.
     */
    private List<Community_friendsList> listBean;
    private Context context;
    /**
     * Used twice: its activity starts the profile screen for result, and its concrete class
     * decides the isFans flag that updataFollow broadcasts.
     */
    private Fragment mFragment;
    private Boolean isFromTaCommunity;
    private LayoutInflater mLayoutInflater;
    /**
     * Action of the local broadcast sent by updataFollow; receivers must register for this exact
     * string to see follow changes.
     */
    private final String FOLLOWUPDATA = "change.follow.data";
    /**
     * Read once in the constructor, so a later switch of night mode does not restyle rows of an
     * existing adapter.
     */
    private boolean isNight;
    /**
     * Tag 0 selects the ranking layout and tag 1 the fan layout; getView handles no other value.
     */
    private int vTag = -1;
    /**
     * Viewer's own rank shown on the first ranking row; it stays -1 until setRank is called.
     */
    private int vRank = -1;
    /**
     * Overwritten by every isLogin call with the user record for the current login id.
     */
    private UserInfoModel userInfo;
    /**
     * Row height given through setHight, used only to size spacer rows in the fan layout.
     */
    private int vHight;

    public CommunityMasterAdapter(List<Community_friendsList> list, Context context, int tag, float myRank,
                                  Fragment fragment, Boolean isFrom) {
        isNight = VivaApplication.config.isNightMode();
        this.listBean = list;
        this.context = context;
        this.vTag = tag;
        this.mFragment = fragment;
        this.isFromTaCommunity = isFrom;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // In the fan layout the count includes spacer entries, which are drawn invisible but still
        // take space.
        return listBean.size();
    }

    @Override
    public Object getItem(int position) {
        return listBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are added or removed.
        return position;
    }

    final private int maxRank = 5000;
    /**
     * Progress values that setCircleProgress passes to the ring and the title view for levels 1 to
     * 7; level 0 shares lvlOne.
     */
    final private int lvlOne = 114;
    final private int lvlTow = 399;
    final private int lvlThree = 855;
    final private int lvlFour = 1710;
    final private int lvlFive = 3420;
    final private int lvlSix = 5130;
    final private int lvlSeven = 10374;
    /**
     * An entry whose uid equals this value is drawn by getVFansView as an invisible spacer row,
     * not as a user.
     */
    private int errorUid = -12138;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        // Each case builds the row in its own layout with its own view holder type, so the tag
        // must not change while the list holds recycled views.
        switch (vTag) {
            case 0://大V
                v = getVDaRenView(convertView, position, listBean.get(position));
                break;
            case 1:// 粉丝

                v = getVFansView(convertView, position, listBean.get(position));

                break;

            default:
                break;
        }
        return v;
    }

    /**
     * Builds a ranking row: styles it by its place in the list (first, last or middle), sets the
     * follow button, loads avatar and goods images, and sets name, title and level ring. Avatar
     * and row clicks open the profile.
     */
    private View getVDaRenView(View convertView, final int position, Community_friendsList item) {
        ViewHolderDaRen holder = null;
        final View v;
        // A new view is inflated once and its holder kept in the tag; a recycled view brings back
        // the holder and the previous row's settings, which is why every branch below sets
        // backgrounds, colors and visibility again.
        if (convertView == null) {
            holder = new ViewHolderDaRen();
            v = mLayoutInflater.inflate(R.layout.community_master_item, null, false);
            holder.mid = (TextView) v.findViewById(R.id.master_id);
            holder.icon = (ImageView) v.findViewById(R.id.master_icon);
            holder.name = (TextView) v.findViewById(R.id.master_name);
            holder.daren = (MasterTextView) v.findViewById(R.id.master_daren);
            holder.guanzhu = (ImageView) v.findViewById(R.id.master_guanzhu);
            holder.bar = (CircleProgressBar) v.findViewById(R.id.me_layout_new_header_experience);
            holder.textTop = (TextView) v.findViewById(R.id.text_top);
            holder.topNum = (TextView) v.findViewById(R.id.top_num);
            holder.line = v.findViewById(R.id.view_line);
            holder.top_list_num_l = (LinearLayout) v.findViewById(R.id.top_list_num_l);
            holder.upImg = (ImageView) v.findViewById(R.id.me_layout_new_header_upper_miter);
            holder.bottomImg = (ImageView) v.findViewById(R.id.me_layout_new_header_middle_milter);
            holder.master_Num = (TextView) v.findViewById(R.id.master_num);
            v.setTag(holder);
        } else {
            holder = (ViewHolderDaRen) convertView.getTag();
            v = convertView;
        }

        // First row shows the viewer's rank: not logged in gives the default text; rank 37 gives
        // the v_mynum text followed by 37; rank 0 or above 5000, e.g. 5001, gives the default
        // text; a negative rank, such as the initial -1, gives the error text.
        if (position == 0) {
            // 自己的排名
            if (!isLogin()) {// 非登录用户显示默认文案

                holder.master_Num.setText(R.string.v_mynum_default);
            } else if (vRank > 0 && vRank <= 5000) {
                holder.master_Num.setText(R.string.v_mynum);
                // Reads back the resource text just set so the rank number can be appended to it.
                holder.master_Num.setText(holder.master_Num.getText() + "" + vRank);
            } else if (vRank > 5000 || vRank == 0) {
                holder.master_Num.setText(R.string.v_mynum_default);
            } else {
                holder.master_Num.setText(R.string.v_mynum_error);
            }
            if (isNight) {
                holder.mid.setBackgroundResource(R.drawable.heat_night);
            } else {
                holder.mid.setBackgroundResource(R.drawable.heat_press_day);
            }
            // The first row gets red number text and a visible number strip, while the other rows
            // hide the strip.
            holder.textTop.setTextColor(Color.parseColor(COLOR_RED));
            holder.topNum.setTextColor(Color.parseColor(COLOR_RED));
            holder.line.setVisibility(View.VISIBLE);
            holder.top_list_num_l.setVisibility(View.VISIBLE);
        } else if (position == (listBean.size() - 1)) {// 榜尾
            if (isNight) {
                holder.mid.setBackgroundResource(R.drawable.heat_press_night);
                holder.textTop.setTextColor(Color.parseColor(COLOR_GRAY_LIGHT));
                holder.topNum.setTextColor(Color.parseColor(COLOR_GRAY_LIGHT));
            } else {
                holder.mid.setBackgroundResource(R.drawable.heat_day);
                holder.textTop.setTextColor(Color.parseColor(COLOR_GRAY_DARK));
                holder.topNum.setTextColor(Color.parseColor(COLOR_GRAY_DARK));
            }
            holder.line.setVisibility(View.VISIBLE);
            holder.top_list_num_l.setVisibility(View.GONE);
        } else {
            if (isNight) {
                holder.mid.setBackgroundResource(R.drawable.heat_press_night);
                holder.textTop.setTextColor(Color.parseColor(COLOR_GRAY_LIGHT));
                holder.topNum.setTextColor(Color.parseColor(COLOR_GRAY_LIGHT));
            } else {
                holder.mid.setBackgroundResource(R.drawable.heat_day);
                holder.textTop.setTextColor(Color.parseColor(COLOR_GRAY_DARK));
                holder.topNum.setTextColor(Color.parseColor(COLOR_GRAY_DARK));
            }
            holder.line.setVisibility(View.VISIBLE);
            holder.top_list_num_l.setVisibility(View.GONE);
        }
        // Position numbers start at 1, so position 0 shows "1".
        holder.topNum.setText(position + 1 + "");

        // Final copy so the click listener can change this row's button background; the listener
        // is set again on each bind, so it always uses the current position.
        final ViewHolderDaRen hodler = holder;
        // 关注
        if (Login.getLoginId(VivaApplication.getAppContext()) == listBean.get(position).getUid()) {
            holder.guanzhu.setVisibility(View.GONE);
        } else {
            holder.guanzhu.setVisibility(View.VISIBLE);
        }
        // Friends 0 means not followed and 1 means followed; any other value leaves whatever
        // background the recycled button had.
        if (listBean.get(position).getFriends() == 0) {// 未关注
            holder.guanzhu.setBackgroundResource(R.drawable.v_list_unfollowing);
        } else if (listBean.get(position).getFriends() == 1) {// 已关注
            holder.guanzhu.setBackgroundResource(R.drawable.v_list_following);
        }
        // With a network connection and a login, the flag and button flip at once and the request
        // follows; without a login the login screen opens; without a network only a toast appears.
        holder.guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetConnected(context)) {

                    if (true == isLogin()) {
                        if (listBean.get(position).getFriends() == 0) {
                            listBean.get(position).setFriends(1);
                            hodler.guanzhu.setBackgroundResource(R.drawable.v_list_following);
                        } else if (listBean.get(position).getFriends() == 1) {
                            listBean.get(position).setFriends(0);
                            hodler.guanzhu.setBackgroundResource(R.drawable.v_list_unfollowing);
                        }
                        // Passes the value just flipped, so a tap on an unfollowed entry sends 1.
                        // This layout broadcasts the change only when mHandler gets the response.
                        followMethod(listBean.get(position).getFriends(), listBean.get(position).getUid(), listBean.get(position));
                    }
                    else{
                        loginMethod();
                    }

                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
            }
        });
        // Only entries with status above 1 load their head icon URL; others show the logged-out
        // default image.
        if (listBean.get(position).getStatus() > 1) {
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.icon,
                    listBean.get(position).getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);

        } else {
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.icon, "",
                    R.drawable.me_default_img_unlogin, true, 0, null);
        }
        // Both goods images are reset to the placeholder first so a recycled row never keeps the
        // previous entry's pictures.
        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.upImg, null,
                R.drawable.community_goods_default, false, 0, null);
        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.bottomImg, null,
                R.drawable.community_goods_default, false, 0, null);
        // Goods of type 1 go to the upper image and any other type to the lower. With several
        // goods, later goods of the same type issue later loads into the same view, e.g. types [1,
        // 2, 1] load the third URL into upImg after the first.
        if (listBean.get(position).getGoods().size() > 0) {
            if (listBean.get(position).getGoods().size() > 1) {
                for (int i = 0; i < listBean.get(position).getGoods().size(); i++) {
                    if (listBean.get(position).getGoods().get(i).getType() == 1) {
                        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.upImg,
                                listBean.get(position).getGoods().get(i).getImagerUrl(),
                                R.drawable.community_goods_default, false, 0, null);
                    } else {
                        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.bottomImg,
                                listBean.get(position).getGoods().get(i).getImagerUrl(),
                                R.drawable.community_goods_default, false, 0, null);

                    }
                }
            } else {
                // With a single good, the image it does not fill is set back to the placeholder.
                if (listBean.get(position).getGoods().get(0).getType() == 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.upImg,
                            listBean.get(position).getGoods().get(0).getImagerUrl(),
                            R.drawable.community_goods_default, false, 0, null);
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.bottomImg, null,
                            R.drawable.community_goods_default, false, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.bottomImg,
                            listBean.get(position).getGoods().get(0).getImagerUrl(),
                            R.drawable.community_goods_default, false, 0, null);
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.upImg, null,
                            R.drawable.community_goods_default, false, 0, null);
                }
            }
        } else {
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.upImg, null,
                    R.drawable.community_goods_default, false, 0, null);
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.bottomImg, null,
                    R.drawable.community_goods_default, false, 0, null);
        }
        holder.name.setText(listBean.get(position).getNickName());
        holder.daren.setText(listBean.get(position).getTitle());

        // Sets the level ring and title progress from the entry's level and status.
        setCircleProgress(holder.daren, holder.bar, position);
        // Both the avatar and the whole row open the same profile for this position.
        holder.icon.setOnClickListener(getOnClickListener(position));
        v.setOnClickListener(getOnClickListener(position));
        return v;
    }

    /**
     * Builds a fan row, or an invisible spacer when the uid is errorUid; otherwise it fills the
     * same data as the ranking row but without position numbers or rank styling.
     */
    private View getVFansView(View convertView, int position, Community_friendsList listBean2) {
        ViewHolderFans holder = null;
        final View v;
        if (convertView == null) {
            holder = new ViewHolderFans();
            v = mLayoutInflater.inflate(R.layout.community_master_item_undaren, null, false);
            holder.icon = (ImageView) v.findViewById(R.id.master_icon_un);
            holder.name = (TextView) v.findViewById(R.id.master_name_un);
            holder.daren = (MasterTextView) v.findViewById(R.id.master_daren_un);
            holder.guanzhu = (ImageView) v.findViewById(R.id.master_guanzhu_un);
            holder.bar = (CircleProgressBar) v.findViewById(R.id.me_layout_new_header_experience_un);
            holder.upImage = (ImageView) v.findViewById(R.id.me_layout_new_header_upper_miter_un);
            holder.bottomImage = (ImageView) v.findViewById(R.id.me_layout_new_header_middle_milter_un);
            v.setTag(holder);
        } else {
            holder = (ViewHolderFans) convertView.getTag();
            v = convertView;
        }
        // 占位条目：按设定高度隐藏显示
        if (listBean.get(position).getUid() == errorUid) {
            int height = (int) (vHight - VivaApplication.config
                    .getDensity() * 1.5);
            v.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, height));
            v.setVisibility(View.INVISIBLE);
            return v;
        }
        // Restores normal size and visibility, because a recycled view may have been a spacer
        // before.
        v.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        v.setVisibility(View.VISIBLE);
        final ViewHolderFans hodler = holder;
        // Unlike the ranking row, the follow background is only set when the button is shown.
        if (Login.getLoginId(VivaApplication.getAppContext()) == listBean.get(position).getUid()) {
            holder.guanzhu.setVisibility(View.GONE);
        } else {
            holder.guanzhu.setVisibility(View.VISIBLE);
            if (listBean.get(position).getFriends() == 0) {// 未关注
                holder.guanzhu.setBackgroundResource(R.drawable.v_list_unfollowing);
            } else if (listBean.get(position).getFriends() == 1) {// 已关注
                holder.guanzhu.setBackgroundResource(R.drawable.v_list_following);
            }
        }
        holder.guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetConnected(context)) {
                    if (true == isLogin()) {
                        if (listBean.get(position).getFriends() == 0) {
                            listBean.get(position).setFriends(1);
                            hodler.guanzhu.setBackgroundResource(R.drawable.v_list_following);
                        } else if (listBean.get(position).getFriends() == 1) {
                            listBean.get(position).setFriends(0);
                            hodler.guanzhu.setBackgroundResource(R.drawable.v_list_unfollowing);
                        }
                        // This layout broadcasts the flipped flag before the request, and mHandler
                        // broadcasts again with the value it settles on.
                        updataFollow(listBean.get(position));
                        followMethod(listBean.get(position).getFriends(), listBean.get(position).getUid(), listBean.get(position));
                    }else{
                        loginMethod();
                    }

                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
            }
        });

        // Uses the adapter's context here, where other loads use the application context.
        if (listBean.get(position).getStatus() > 1) {
            VivaGeneralUtil.downloadImageStet(context, holder.icon, listBean.get(position).getHeadIcon(),
                    R.drawable.me_default_img_login, true, 0, null);
        } else {
            VivaGeneralUtil.downloadImageStet(context, holder.icon, "",
                    R.drawable.me_default_img_unlogin, true, 0, null);
        }
        // Goods images are reset here with an empty URL, where the ranking row uses null.
        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.upImage, "",
                R.drawable.community_goods_default, false, 0, null);
        VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.bottomImage, "",
                R.drawable.community_goods_default, false, 0, null);
        if (listBean.get(position).getGoods().size() > 0) {
            if (listBean.get(position).getGoods().size() > 1) {
                for (int i = 0; i < listBean.get(position).getGoods().size(); i++) {
                    if (listBean.get(position).getGoods().get(i).getType() == 1) {
                        VivaGeneralUtil.downloadImageStet(context, holder.upImage,
                                listBean.get(position).getGoods().get(i).getImagerUrl(),
                                R.drawable.community_goods_default, false, 0, null);
                    } else {
                        VivaGeneralUtil.downloadImageStet(context, holder.bottomImage,
                                listBean.get(position).getGoods().get(i).getImagerUrl(),
                                R.drawable.community_goods_default, false, 0, null);

                    }
                }
            } else {
                if (listBean.get(position).getGoods().get(0).getType() == 1) {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.upImage,
                            listBean.get(position).getGoods().get(0).getImagerUrl(),
                            R.drawable.community_goods_default, false, 0, null);
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.bottomImage,
                            null, R.drawable.community_goods_default, false, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.bottomImage,
                            listBean.get(position).getGoods().get(0).getImagerUrl(),
                            R.drawable.community_goods_default, false, 0, null);
                    VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.upImage,
                            null, R.drawable.community_goods_default, false, 0, null);
                }
            }
        } else {
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.upImage, null,
                    R.drawable.community_goods_default, false, 0, null);
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), holder.bottomImage,
                    null, R.drawable.community_goods_default, false, 0, null);
        }
        holder.name.setText(listBean.get(position).getNickName());
        holder.daren.setText(listBean.get(position).getTitle());
        setCircleProgress(holder.daren, holder.bar, position);
        v.setOnClickListener(getOnClickListener(position));
        holder.icon.setOnClickListener(getOnClickListener(position));
        return v;
    }

    /**
     * 登录时
     */
    private void loginMethod() {
        // 判断是否登录
        if (!isLogin()) {
            // Casts the constructor context to Activity, so this adapter must be built with an
            // Activity context for the login screen to open.
            if (NetworkUtil.isNetConnected(context)) {
                UserLoginActivityNew.invoke((Activity) context);
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
        }
    }

    /**
     * 调用关注接口
     *
     * @param type     关注值
     * @param uid      主要取id
     * @param listBean 刷新数据
     */
    private void followMethod(final int type, final int uid, final Community_friendsList listBean) {
        // Runs the follow request on a new thread per tap. A null result posts nothing, so the
        // flipped flag stays as it is; otherwise the server code becomes msg.what and the bundle
        // carries the entry and the sent type.
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                HttpHelper help = new HttpHelper();
                Result<Void> res = help.follow(type, uid);
                if (res != null) {
                    Bundle data = new Bundle();
                    data.putSerializable("friend", listBean);
                    data.putInt("type", type);
                    Message msg = new Message();
                    msg.setData(data);
                    msg.what = res.getCode();
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that built the
     * adapter. Code 0 applies the sent type, broadcasts and refreshes. Code -9203 (follow limit
     * reached) turns a follow into 0, e.g. a tap that set 1 ends as 0 with a toast, while an
     * unfollow stays 0. Other codes change nothing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    Community_friendsList item = (Community_friendsList) data
                            .getSerializable("friend");
                    int type = data.getInt("type");
                    item.setFriends(type);
                    updataFollow(item);
                    notifyDataSetChanged();
                    break;
                case -9203:
                    // 关注数已达上限
                    Bundle data1 = msg.getData();
                    Community_friendsList item1 = (Community_friendsList) data1
                            .getSerializable("friend");
                    int type1 = data1.getInt("type");
                    if (type1 == 1) {
                        type1 = 0;
                    }
                    item1.setFriends(type1);
                    updataFollow(item1);
                    notifyDataSetChanged();
                    ToastUtils.instance().showTextToast(R.string.v_maxnum);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 跳转到别人的社区圈子
     */
    private View.OnClickListener getOnClickListener(final int postion) {
        // The uid goes under key "id" and the position under "posititon"; the receiving activity
        // must read these exact keys. The result comes back to the fragment's activity with
        // request code 100.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, TaCommunityActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putInt("id", listBean.get(postion).getUid());
                b.putInt("posititon", postion);
                it.putExtra("bundle", b);
                mFragment.getActivity().startActivityForResult(it, 100);
            }
        };
        return click;
    }

    /**
     * Holds the views of one ranking row so a recycled row skips findViewById.
     */
    private class ViewHolderDaRen {
        TextView name, mid, master_Num;
        MasterTextView daren;
        ImageView guanzhu, upImg, bottomImg, icon;
        CircleProgressBar bar;
        TextView textTop, topNum;
        View line;
        LinearLayout top_list_num_l;
    }

    /**
     * Holds the views of one fan row; it has no number or rank fields.
     */
    private class ViewHolderFans {
        TextView name;
        MasterTextView daren;
        ImageView guanzhu, upImage, bottomImage, icon;
        CircleProgressBar bar;
    }

    /**
     * Does not refresh the list itself; the first row shows the new rank at its next getView.
     */
    public void setRank(int vRank) {
        this.vRank = vRank;
    }

    /**
     * Takes effect on spacer rows at their next getView.
     */
    public void setHight(int hight) {
        this.vHight = hight;
    }

    private static final String COLOR_GRAY_DARK = "#666666";
    private static final String COLOR_GRAY_LIGHT = "#dddddd";
    private static final String COLOR_RED = "#F03737";

    /**
     * 是否登录
     *
     * @return
     */
    private boolean isLogin() {
        // Looks the user up by login id on every call; no record gives false, and only user types
        // 2 to 5 count as logged in, so type 1 returns false.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        if(userInfo==null)
            return false;
        int userType = userInfo.getUser_type();
        return (userType == 2 || userType == 3 ||
                userType == 4 || userType == 5);
    }

    /**
     * 发送广播
     */
    private void updataFollow(Community_friendsList item) {
        // Sends the entry under "friends". isFans is true for CommunityGgBoyFragment and false for
        // CommunityFansFragment; any other fragment type sends nothing.
        Intent mIntent = new Intent(FOLLOWUPDATA);
        mIntent.putExtra("friends", item);
        if (mFragment instanceof CommunityGgBoyFragment) {
            mIntent.putExtra("isFans", true);
            LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).sendBroadcast(mIntent);

        } else if (mFragment instanceof CommunityFansFragment) {
            mIntent.putExtra("isFans", false);
            LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).sendBroadcast(mIntent);
        }
    }

    /**
     * 设置圆圈
     */
    private void setCircleProgress(MasterTextView daRenText, CircleProgressBar progressBar, int postion) {
        // Levels 0 and 1 use lvlOne, and levels 2 to 7 use the matching value, e.g. level 3 with
        // status 2 gives 855. Status 1 or lower shows progress 50 and title progress -1. A level
        // outside 0 to 7 leaves the ring and title as the recycled row had them.
        if (listBean.get(postion).getLvl() == 1 || listBean.get(postion).getLvl() == 0) {
            if (listBean.get(postion).getStatus() <= 1) {// 未登录
                progressBar.setCircleProgress(50, true);
                daRenText.setProgressNotUi(-1);
            } else {
                progressBar.setSignleColor(lvlOne, false);
                daRenText.setProgressNotUi(lvlOne);
            }

        } else if (listBean.get(postion).getLvl() == 2) {
            if (listBean.get(postion).getStatus() <= 1) {// 未登录
                progressBar.setCircleProgress(50, true);
                daRenText.setProgressNotUi(-1);
            } else {
                progressBar.setSignleColor(lvlTow, false);
                daRenText.setProgressNotUi(lvlTow);
            }
        } else if (listBean.get(postion).getLvl() == 3) {
            if (listBean.get(postion).getStatus() <= 1) {// 未登录
                progressBar.setCircleProgress(50, true);
                daRenText.setProgressNotUi(-1);
            } else {
                progressBar.setSignleColor(lvlThree, false);
                daRenText.setProgressNotUi(lvlThree);
            }
        } else if (listBean.get(postion).getLvl() == 4) {
            if (listBean.get(postion).getStatus() <= 1) {// 未登录
                progressBar.setCircleProgress(50, true);
                daRenText.setProgressNotUi(-1);
            } else {
                progressBar.setSignleColor(lvlFour, false);
                daRenText.setProgressNotUi(lvlFour);
            }
        } else if (listBean.get(postion).getLvl() == 5) {
            if (listBean.get(postion).getStatus() <= 1) {// 未登录
                progressBar.setCircleProgress(50, true);
                daRenText.setProgressNotUi(-1);
            } else {
                progressBar.setSignleColor(lvlFive, false);
                daRenText.setProgressNotUi(lvlFive);
            }

        } else if (listBean.get(postion).getLvl() == 6) {
            if (listBean.get(postion).getStatus() <= 1) {// 未登录
                progressBar.setCircleProgress(50, true);
                daRenText.setProgressNotUi(-1);
            } else {
                progressBar.setSignleColor(lvlSix, false);
                daRenText.setProgressNotUi(lvlSix);
            }

        } else if (listBean.get(postion).getLvl() == 7) {
            if (listBean.get(postion).getStatus() <= 1) {// 未登录
                progressBar.setCircleProgress(50, true);
                daRenText.setProgressNotUi(-1);
            } else {
                progressBar.setSignleColor(lvlSeven, false);
                daRenText.setProgressNotUi(lvlSeven);
            }
        }
    }
}
