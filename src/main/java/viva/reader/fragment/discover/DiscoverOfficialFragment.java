/*
 * Shows recommended subscription groups in an expandable list whose groups are all expanded at
 * creation and do not toggle on a header tap, with a search bar and a footer leading to a "more"
 * page. Group data comes from recommend, set by newInstance or syncData, or taken from the user's
 * first subscription set when still null at onCreateView. The adapter renders type 1 (interest)
 * groups as two items per row and other groups as one item per row. Tapping an item opens
 * InterestActivity or BrandActivity. Its checkbox subscribes or unsubscribes through the
 * application user and sends a pingback event. The host activity implements NodifySubChange so the
 * fragment can ask it to refresh the "more" page before switching the two layouts in the activity.
 */
package viva.reader.fragment.discover;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.search.SearchAdModel;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.ImageDownloader;

/**
 * Fragment for the official discover page. Every list row is built from the shared recommend list,
 * so rows only reflect changes to it after notifyDataSetChanged.
 */
@Deprecated
public class DiscoverOfficialFragment extends BaseFragment implements OnClickListener {
    /**
     * Host activity cast in onAttach. It stays null if the host does not implement
     * NodifySubChange, so any host using this fragment must implement it for the "more" and footer
     * clicks to work.
     */
    private NodifySubChange nodifySubChange;
    //图片下载
    private ImageDownloader downloader;
    private View mRootView;
    private ExpandableListView expandableListView;
    //设备的宽度
    private int width;
    //列表底部，进入更多
    private View footer;

    /**
     * Search field used only to show a hint. Its input type is TYPE_NULL, and taps on the
     * surrounding search bar open SearchActivity instead.
     */
    private EditText et;

    /**
     * Optional search advert. setSearchAd fills it, and the search click reads its id and show URL
     * from it, passing nulls when it is absent.
     */
    private SearchAdModel searchAdModel;

    //订阅集合

    private ArrayList<Subscription> mySub;

    //推荐集合 可能为null
    private ArrayList<SubscriptionSet> recommend;
    private LinearLayout search_bar;


    /**
     * Stores the list without copying it. A null argument is allowed, and onCreateView replaces it
     * with the user's first subscription set's children.
     */
    public static DiscoverOfficialFragment newInstance(ArrayList<SubscriptionSet> recommend) {
        DiscoverOfficialFragment instance = new DiscoverOfficialFragment();
        instance.recommend = recommend;
        return instance;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface leaves nodifySubChange null; the
            // exception is only printed.
            nodifySubChange = (NodifySubChange) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    //更新数据
    public void dateNodify() {
        // Redraws rows from the current recommend list without reloading anything. Before
        // onCreateView the adapter is null and nothing happens.
        if (officialAdapter != null) {
            officialAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads mySub from the user and swaps in the new list. If the view does not exist yet, only
     * the fields change, and the adapter created later reads them.
     */
    public void syncData(ArrayList<SubscriptionSet> data) {
        mySub = VivaApplication.getUser(getActivity()).getmSubScription();
        this.recommend = data;
        if (officialAdapter != null) {
            officialAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the row tap listener for one item. Type 1 opens InterestActivity with the item's id,
     * type and user id, and every other type opens BrandActivity with the whole item. A pingback
     * then records the name as e44 and "id_type" as e48; for example, id 42 of type 2 gives
     * "42_2".
     */
    private OnClickListener getOnClickListener(final Subscription item) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {


                if (item.getType() == 1) {
                    InterestActivity.invoke(getActivity(), item.getId(), item.getType(), item.getUser_id(), 1, "");
                } else {
                    BrandActivity.invoke(getActivity(), item);
                }
                //011030005  探索订阅项目点击
                PingBackBean jsonBean = new PingBackBean("011030005", "", "01103", "");
                PingBackExtra jsonBeanExtra = new PingBackExtra();
                jsonBeanExtra.setMap("e44", item.getName());
                jsonBeanExtra.setMap("e48", item.getId() + "_" + item.getType());
                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                PingBackUtil.JsonToString(jsonBean, getActivity());
            }
        };
    }

    /**
     * Stores the advert, but sets the hint only when both the field and the advert exist at call
     * time. An empty advert text falls back to the default hint resource; otherwise the text is
     * shown after the "搜索 " prefix.
     */
    public void setSearchAd(SearchAdModel ad) {
        this.searchAdModel = ad;
        if (et != null && ad != null) {
            if (searchAdModel.getAd().equals("")) {
                et.setHint(R.string.discover_search_hint);
            } else {
                et.setHint("搜索 " + searchAdModel.getAd());
            }
        }
    }


    /**
     * Builds the checkbox listener. The action is chosen by the model's current isIssubscribed
     * flag, not by the checkbox state. A CheckBox toggles itself before its OnClickListener runs,
     * so when the user call returns anything other than 1 the box and title are set back to the
     * prior state. On success the local count moves by one. position is the item's index in the
     * group's list, which for paired rows is 2*row or 2*row+1.
     */
    private OnClickListener getSubOnClickListener(final CheckBox box, final TextView title, final Subscription subscription, final int position, final int groupposition) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                //订阅
                if (!subscription.isIssubscribed()) {
                    // Result 1 is treated as success; any other value reverts the checkbox.
                    int result = VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getFragmentManager());

                    if (result == 1) {
                        box.setChecked(true);
                        title.setSelected(true);
                        subscription.setSubcount(subscription.getSubcount() + 1);

                        PingBackBean jsonBean = null;
                        PingBackExtra jsonBeanExtra = new PingBackExtra();
                        jsonBeanExtra.setMap("e44", subscription.getName());
                        // e45 is "group_position"; for example, the fourth item of the first group
                        // gives "0_3".
                        jsonBeanExtra.setMap("e45", groupposition + "_" + position);
                        jsonBeanExtra.setMap("e48", subscription.getId() + "_" + subscription.getType());
                        // Only types 1, 2 and 8 pick an event id. For any other type jsonBean is
                        // still null when it reaches JsonToString.
                        switch (subscription.getType()) {
                            case 1:
                                //011030006   订阅兴趣点击
                                jsonBean = new PingBackBean("011030006", "", "01103", "");
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                break;
                            case 2:
                                //011030008  探索中订阅品牌点击
                                jsonBean = new PingBackBean("011030008", "", "01103", "");
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                break;
                            case 8:
                                //011030010   订阅公众号
                                jsonBean = new PingBackBean("011030010", "", "01103", "");
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                break;
                        }
                        PingBackUtil.JsonToString(jsonBean, getActivity());
                    } else {
                        box.setChecked(false);
                        title.setSelected(false);
                    }
                }
                //取消订阅
                else {
                    // Mirror of the subscribe branch. Success clears the selection and lowers the
                    // count by one, and any other result restores the checked look.
                    int result = VivaApplication.getUser(getActivity()).unSubscribe(subscription, getActivity());

                    if (result == 1) {
                        box.setChecked(false);
                        title.setSelected(false);
                        subscription.setSubcount(subscription.getSubcount() - 1);

                        PingBackBean jsonBean = null;
                        PingBackExtra jsonBeanExtra = new PingBackExtra();
                        jsonBeanExtra.setMap("e44", subscription.getName());
                        jsonBeanExtra.setMap("e45", groupposition + "_" + position);
                        jsonBeanExtra.setMap("e48", subscription.getId() + "_" + subscription.getType());
                        switch (subscription.getType()) {
                            case 1:
                                //011030007   取消订阅兴趣点击
                                jsonBean = new PingBackBean("011030007", "", "01103", "");
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                break;
                            case 2:
                                //011030009  取消探索中订阅品牌点击
                                jsonBean = new PingBackBean("011030009", "", "01103", "");
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                break;
                            case 8:
                                //011030011   取消订阅公众号
                                jsonBean = new PingBackBean("011030011", "", "01103", "");
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                break;
                        }
                        PingBackUtil.JsonToString(jsonBean, getActivity());
                    } else {
                        box.setChecked(true);
                        title.setSelected(true);
                    }
                }
            }
        };
    }


    /**
     * Builds the page in a fixed order. It loads data and falls back for recommend, finds views,
     * sizes images from the screen width, and creates the adapter. It then inflates the footer and
     * wires the header-click block. The footer is added before setAdapter, and groups are expanded
     * only after the adapter is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        mySub = VivaApplication.getUser(getActivity()).getmSubScription();
        if (recommend == null) {
            // Fallback requires the user's subscription set list to have at least one entry, since
            // get(0) is called on it.
            recommend = (ArrayList<SubscriptionSet>) VivaApplication.getUser(getActivity()).getSubscriptionSet().get(0).getChildren();
        }
        mRootView = LayoutInflater.from(getActivity()).

                inflate(R.layout.fragment_discover_official, null);
        et = (EditText) mRootView.findViewById(R.id.discover_more_search);
        // TYPE_NULL keeps the soft keyboard from opening, so the field only displays the hint.
        et.setInputType(InputType.TYPE_NULL);
        search_bar = (LinearLayout) mRootView.findViewById(R.id.search_bar_layout);
        search_bar.setOnClickListener(this);
        expandableListView = (ExpandableListView) mRootView.

                findViewById(R.id.discover_official_list);
        mRootView.findViewById(R.id.discover_more).setOnClickListener(this);
        mRootView.findViewById(R.id.discover_back).setOnClickListener(this);

        downloader = ImageDownloader.instance();

        // Screen width in pixels. getTemplate01 derives logo sizes from it.
        width = getActivity().getResources().

                getDisplayMetrics().widthPixels;

        officialAdapter = new OfficialAdapter();

        footer =
                LayoutInflater.from(getActivity()).

                        inflate(R.layout.fragment_discover_official_footer, null);
        // The footer layout is routed to onClick, which switches pages and sends event 011030003.
        footer.findViewById(R.id.discover_official_footer_layout).setOnClickListener(this);
        Button button = (Button) footer.findViewById(R.id.

                discover_official_footer);
        initView();
        // The footer button switches pages the same way as the footer layout, but sends no
        // pingback.
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nodifySubChange.dateNodifyMoreFragment();
                getActivity().findViewById(R.id.discover_more_layout).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.discover_official_layout).setVisibility(View.INVISIBLE);
            }
        });

        // On older Android versions ListView requires footers to be added before setAdapter, hence
        // this order.
        expandableListView.addFooterView(footer);
        expandableListView.

                setAdapter(officialAdapter);

        // expandGroup needs the adapter set first. Each group is expanded once here, and the
        // group-click block in initView keeps them from being collapsed by a tap.
        for (int i = 0; i < officialAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        return mRootView;
    }

    /**
     * Must run after expandableListView is found. Returning true consumes every group header
     * click, so a tap never expands or collapses a group.
     */
    private void initView() {
        expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Null until onCreateView. dateNodify, syncData and onResume check for null before use.
     */
    public OfficialAdapter officialAdapter;

    /**
     * Reads recommend live on each call; no data is held here.
     */
    class OfficialAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return recommend.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns a row count rather than an item count. For example, five interests give
            // three rows.
            return getItemCount(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return recommend.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return recommend.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * IDs are plain positions and hasStableIds is false, so the list does not treat them as
         * lasting identities.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses a header through the holder in its tag. Only the title is filled; desc is located
         * but left as inflated.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupTitle groupTitle;
            if (convertView == null) {
                groupTitle = new GroupTitle();
                convertView =
                        LayoutInflater.from(getActivity()).

                                inflate(R.layout.fragment_discover_official_group_title, null);
                groupTitle.title = (TextView)
                        convertView.findViewById(R.id.discover_official_group_title);
                groupTitle.desc = (TextView)
                        convertView.findViewById(R.id.discover_official_group_desc);
                convertView.setTag(groupTitle);
            } else {
                groupTitle = (GroupTitle) convertView.getTag();
            }
            groupTitle.title.setText(recommend.get(groupPosition).getName());
            return convertView;
        }

        /**
         * The layout is picked from the type of the item at childPosition. Type 1 uses the paired
         * template, in which childPosition is a row index; every other type uses the single-item
         * template.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ArrayList<Subscription> child = recommend.get(groupPosition).getChildren();
            if (child.get(childPosition).getType() != 1) {
                convertView = getTemplate01(groupPosition, childPosition, isLastChild, convertView, parent, child);
            } else {
                convertView = getTemplate03(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false means the list does not handle child clicks. Taps reach the
            // listeners set on each row's views instead.
            return false;
        }
    }

    /**
     * Gives the row count of a group. An empty recommend list or a group whose getChildCount is 0
     * yields 0. Otherwise only the first child's type decides: type 1 pairs items, and types 3, 4
     * and all others give one row per item. For example, seven interests give four rows.
     */
    private int getItemCount(int groupPosition) {

        if (recommend.size() == 0) {
            return 0;
        }
        if (recommend.get(groupPosition).getChildCount() == 0) {
            return 0;
        }
        ArrayList<Subscription> alist = recommend.get(groupPosition).getChildren();
        //类型1每行两项，其余每行一项
        switch (alist.get(0).getType()) {
            case 1:
                //兴趣
                return getCount(alist.size());
            case 3:
                return alist.size();
            case 4:
                return alist.size();
            default:
                return recommend.get(groupPosition).getChildren().size();
        }
    }

    /**
     * Rounds num/2 up: 4 gives 2, 5 gives 3, and 0 gives 0.
     */
    private int getCount(int num) {
        if (num % 2 == 0) {
            return num / 2;
        } else {
            return num / 2 + 1;
        }
    }

    /**
     * Redraws rows when the fragment resumes, so checkbox and title state are read again from each
     * Subscription's current flag.
     */
    @Override
    public void onResume() {
        if (officialAdapter != null)
            officialAdapter.notifyDataSetChanged();
        super.onResume();
    }

    //单item模式
    class Template01 {
        /**
         * Holder for a one-item row, kept in the row's tag so later binds skip findViewById.
         */
        ImageView discover_official_template01_image;
        TextView discover_official_template01_title;
        TextView discover_official_template01_desc;
        CheckBox isSub;
        ImageView line;
    }

    //双item模式

    class Template03 {
        /**
         * Holder for a two-item row. The left side shows item 2*row and the right side shows item
         * 2*row+1.
         */
        RelativeLayout left;
        //左边item
        //		按钮
        CheckBox isSub01;
        //		发布者
        TextView title01;
        //		描述
        TextView desc01;
        //		右边
        RelativeLayout right;
        //		按钮
        CheckBox isSub02;
        //		发布者
        TextView title02;
        //		描述
        TextView desc02;
        //		分割线
        ImageView line;

    }

    /**
     * Holder for a group header, stored in the header view's tag.
     */
    class GroupTitle {
        TextView title;
        TextView desc;

    }

    /**
     * Binds a one-item row. A recycled view is reused only when its id is the template01 root id.
     * The list offers any recycled child view, including paired rows, and casting their tag to
     * Template01 would fail. Every field, image and listener is reset on each bind, because a
     * recycled row still holds the previous item's values.
     */
    private View getTemplate01(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent, ArrayList<Subscription> child) {

        final Template01 template01;
        if (convertView == null || convertView.getId() != R.id.discover_official_template01) {
            template01 = new Template01();
            convertView =
                    LayoutInflater.from(getActivity()).

                            inflate(R.layout.fragment_discover_official_template01, null);
            template01.discover_official_template01_image =
                    (ImageView) convertView.findViewById(R.id.discover_official_template01_image);
            template01.discover_official_template01_title =
                    (TextView) convertView.findViewById(R.id.discover_official_template01_title);
            template01.discover_official_template01_desc =
                    (TextView) convertView.findViewById(R.id.discover_official_template01_desc);
            template01.isSub =
                    (CheckBox) convertView.findViewById(R.id.discover_official_template01_isSub);
            template01.line = (ImageView) convertView.findViewById(R.id.line);
            convertView.setTag(template01);
        } else {
            template01 = (Template01) convertView.getTag();
        }
        final Subscription subscription = child.get(childPosition);
        template01.discover_official_template01_title.setText(subscription.getName());
        String desc = subscription.getDesc();
        if (desc == null) {
            // A null description is replaced by an empty string so a recycled row does not keep
            // old text.
            template01.discover_official_template01_desc.setText("");
        } else {
            template01.discover_official_template01_desc.setText(desc);
        }
        // The image is 14% of the screen width wide. Type 8 is square, and other types are 1.33
        // times taller. For example, on a 1080-pixel screen type 8 gives 151×151, and the others
        // give 151×200 after truncation.
        if (subscription.getLogo() != null) {
            //设置图片宽高
            LayoutParams params = template01.discover_official_template01_image.getLayoutParams();

            if (subscription.getType() == 8) {
                params.width = (int) (width * 0.14);
                params.height = params.width;
            } else {
                params.width = (int) (width * 0.14);
                params.height = (int) (1.33 * params.width);
            }

            template01.discover_official_template01_image.setLayoutParams(params);
            //下载图片
            downloader.download(subscription.getLogo(), template01.discover_official_template01_image, null, getActivity());
        } else {
            // Clearing the drawable stops a recycled row from showing the previous item's logo
            // when this item has none.
            template01.discover_official_template01_image.setImageDrawable(null);
        }
        // The divider is hidden on a group's last row and shown on every other row.
        if (isLastChild) {
            template01.line.setVisibility(View.GONE);
        } else
            template01.line.setVisibility(View.VISIBLE);
        if (subscription.isIssubscribed()) {
            template01.discover_official_template01_title.setSelected(true);
            template01.isSub.setChecked(true);
        } else {
            template01.discover_official_template01_title.setSelected(false);
            template01.isSub.setChecked(false);
        }
        // Listeners are rebuilt on every bind so they capture this row's subscription and
        // positions, not those of a recycled row.
        template01.isSub.setOnClickListener(

                getSubOnClickListener(template01.isSub, template01.discover_official_template01_title, subscription, childPosition, groupPosition));
        convertView.setOnClickListener(getOnClickListener(subscription));
        return convertView;
    }

    /**
     * Binds a paired row. Row childPosition shows items 2*childPosition on the left and
     * 2*childPosition+1 on the right. For example, row 2 shows items 4 and 5. In a group of five
     * items there is no index 5, so that row's right side is left empty.
     */
    private View getTemplate03(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Template03 template03;
        if (convertView == null || convertView.getId() != R.id.discover_official_template03) {
            template03 = new Template03();
            convertView =
                    LayoutInflater.from(getActivity()).

                            inflate(R.layout.fragment_discover_official_template03, null);
            template03.desc01 =
                    (TextView) convertView.findViewById(R.id.desc01);
            template03.isSub01 =
                    (CheckBox) convertView.findViewById(R.id.left_isSub);
            template03.title01 =
                    (TextView) convertView.findViewById(R.id.title01);

            template03.left = (RelativeLayout) convertView.findViewById(R.id.left);

            template03.desc02 =
                    (TextView) convertView.findViewById(R.id.desc02);
            template03.isSub02 =
                    (CheckBox) convertView.findViewById(R.id.right_isSub);
            template03.title02 =
                    (TextView) convertView.findViewById(R.id.title02);

            template03.right = (RelativeLayout) convertView.findViewById(R.id.right);

            template03.line = (ImageView) convertView.findViewById(R.id.line);
            convertView.setTag(template03);
        } else {
            template03 = (Template03) convertView.getTag();
        }
        ArrayList<Subscription> tem = recommend.get(groupPosition).getChildren();
        template03.title01.setText(tem.get(childPosition * 2).getName());
        template03.desc01.setText(tem.get(childPosition * 2).getDesc());
        if (tem.get(childPosition * 2).isIssubscribed()) {
            template03.isSub01.setChecked(true);
            template03.title01.setSelected(true);
        } else {
            template03.isSub01.setChecked(false);
            template03.title01.setSelected(false);
        }


        // The right item exists only while the list is longer than its index.
        if (tem.size() > childPosition * 2 + 1) {
            template03.right.setVisibility(View.VISIBLE);
            template03.isSub02.setVisibility(View.VISIBLE);
            template03.title02.setVisibility(View.VISIBLE);
            template03.desc02.setVisibility(View.VISIBLE);
            template03.title02.setText(tem.get(childPosition * 2 + 1).getName());
            template03.desc02.setText(tem.get(childPosition * 2 + 1).getDesc());
            if (tem.get(childPosition * 2 + 1).isIssubscribed()) {
                template03.isSub02.setChecked(true);
                template03.title02.setSelected(true);
            } else {
                template03.isSub02.setChecked(false);
                template03.title02.setSelected(false);
            }
            template03.isSub02.setOnClickListener(

                    getSubOnClickListener(template03.isSub02, template03.title02, tem.get(childPosition * 2 + 1), childPosition * 2 + 1, groupPosition));
            template03.right.setOnClickListener(getOnClickListener(tem.get(childPosition * 2 + 1)));

        } else {
            //占位置，防止布局错乱
            template03.right.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the right side's width so the left item does not stretch. Clearing
            // the container listener stops a recycled row from opening the previous item.
            // Invisible views also receive no taps.
            template03.isSub02.setVisibility(View.INVISIBLE);
            template03.title02.setVisibility(View.INVISIBLE);
            template03.desc02.setVisibility(View.INVISIBLE);
            template03.right.setOnClickListener(null);
        }
        if (isLastChild) {
            template03.line.setVisibility(View.GONE);
        } else {
            template03.line.setVisibility(View.VISIBLE);
        }

        // The left item always exists because the row count is derived from the list size.
        template03.isSub01.setOnClickListener(getSubOnClickListener(template03.isSub01, template03.title01, tem.get(childPosition * 2), childPosition * 2, groupPosition));
        template03.left.setOnClickListener(getOnClickListener(tem.get(childPosition * 2)));
        return convertView;
    }

    /**
     * Routes clicks on views wired with this. The "more" icon and the footer layout both ask the
     * host to refresh first, then show the more layout and hide this one, and differ only in their
     * pingback id. Back finishes the activity before sending its event. The search bar passes the
     * field text plus the advert id and show URL, both null when no advert is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_more:
                nodifySubChange.dateNodifyMoreFragment();
                getActivity().findViewById(R.id.discover_more_layout).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.discover_official_layout).setVisibility(View.INVISIBLE);
                //011030002   点击探索中图标
                PingBackUtil.JsonToString(new PingBackBean("011030002", "", "01103", "01102"), getActivity());
                break;
            case R.id.discover_official_footer_layout:
                nodifySubChange.dateNodifyMoreFragment();
                getActivity().findViewById(R.id.discover_more_layout).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.discover_official_layout).setVisibility(View.INVISIBLE);
                //011030003   点击列表底部进入更多
                PingBackUtil.JsonToString(new PingBackBean("011030003", "", "01103", "01102"), getActivity());
                break;
            case R.id.discover_back:
                getActivity().finish();
                PingBackUtil.JsonToString(new PingBackBean("011030001", "", "01103", "01107"), getActivity());
                break;
            case R.id.search_bar_layout:
                //点击进入搜索框
                String AdId = null;
                String showUrl = null;
                if (searchAdModel != null) {
                    AdId = String.valueOf(searchAdModel.getId());
                    showUrl = searchAdModel.getShowurl();
                }
                SearchActivity.invoke(getActivity(), et.getText().toString(), AdId, showUrl);
                //011030003   点击探索搜索框
                PingBackUtil.JsonToString(new PingBackBean("011030003", "", "01103", "01104"), getActivity());
                break;
        }
    }


    /**
     * 由宿主Activity实现，用于切换到更多页面并刷新其数据
     */
    public interface NodifySubChange {
        /**
         * Called before the layouts are switched, so the host can refresh the "more" page before
         * it becomes visible.
         */
        public void dateNodifyMoreFragment();

        public void onItemClick(Subscription sub);
    }
}
