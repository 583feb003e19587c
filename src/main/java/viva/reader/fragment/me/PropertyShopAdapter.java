/*
 * Feeds an expandable list with two fixed groups of properties: group 0 holds bought items and
 * group 1 holds items not yet bought. setData stores both flat lists, and addItems packs each one
 * into rows of up to three PropertyItemBean. getChildrenCount, getChild and getChildView read
 * those rows by group index. getChildView reuses a cached holder per row view, and showItem fills
 * the three cells, hiding empty cells and hiding the gold area in the bought group. Tapping a cell
 * marks its bean selected and hands it to the fragment's setMiter; until setData runs, both groups
 * have zero children.
 */
package viva.reader.fragment.me;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.PropertyItemBean;
import viva.reader.fragment.me.data.PropertyLineItems;
import viva.reader.util.VivaGeneralUtil;

/**
 * desc:属性商店列表适配器
 */
public class PropertyShopAdapter extends BaseExpandableListAdapter {
    private final String TAG = "PropertyShopAdapter";

    /**
     * Caches the group row's name text and arrow image so recycled group views skip findViewById.
     */
    public class PropertyGroupHolder{
        public TextView mGroupName;
        public ImageView mArrow;
    }

    /**
     * Caches the views of one child row, which holds three parallel cell slots (one, two, three),
     * each with a container, selection mark, default image, item image, name, gold text and gold
     * panel.
     */
    public class PropertyChildHolder{
        public LinearLayout mItem;

        public RelativeLayout mPropertyOne;
        public ImageView mPropertyOneSelection;
        public ImageView mDefaultImageOne;
        public ImageView mPropertyOneImage;
        public TextView mPropertyOneName;
        public TextView mPropertyOneGoldNum;
        public RelativeLayout mProperyOneAllGold;

        public RelativeLayout mPropertyTwo;
        public ImageView mPropertyTwoSelection;
        public ImageView mDefaultImageTwo;
        public ImageView mPropertyTwoImage;
        public TextView mPropertyTwoName;
        public TextView mPropertyTwoGoldNum;
        public RelativeLayout mProperyTwoAllGold;

        public RelativeLayout mPropertyThree;
        public ImageView mPropertyThreeSelection;
        public ImageView mDefaultImageThree;
        public ImageView mPropertyThreeImage;
        public TextView mPropertyThreeName;
        public TextView mPropertyThreeGoldNum;
        public RelativeLayout mProperyThreeAllGold;
    }
    private Context mContext;
    private PropertyShopFragment mFragment;
    /**
     * Raw lists as passed to setData, stored by reference; either may be null, which addItems
     * treats as empty.
     */
    private List<PropertyItemBean> mBoughtItems;        // 已购属性信息
    private List<PropertyItemBean> mBuyItems;           // 未购属性信息

    /**
     * Rows of up to three items rebuilt by addItems; created in the constructor, so never null
     * even before setData.
     */
    private List<PropertyLineItems> mLineBoughtItems;   // 已购属性信息(转置成按行排好序的信息列表)
    private List<PropertyLineItems> mLineBuyItems;      // 未购属性信息(转置成按行排好序的信息列表)

    /**
     * Index order matters: getChildrenCount, getChild and getChildView treat index 0 as bought and
     * any other index as not bought.
     */
    private List<String> mGroupArray;                   // 组名列表
    private static final String nightItemBackgroundColor = "#383838";  //夜间背景
    private static final String nightItemTextColor = "#777777";
    private static final String nightGroupTextColor = "#f7f7f7";

    public PropertyShopAdapter(Context context, PropertyShopFragment fragment)
    {
        mContext = context;
        mFragment = fragment;
        mBoughtItems = null;
        mBuyItems = null;
        mLineBoughtItems = new ArrayList<PropertyLineItems>();
        mLineBuyItems = new ArrayList<PropertyLineItems>();
        mGroupArray = new ArrayList<String>();
        // Added bought first and not-bought second so the group index matches the row lists chosen
        // by group position.
        mGroupArray.add(mContext.getResources().getString(R.string.me_property_has_buy));
        mGroupArray.add(mContext.getResources().getString(R.string.me_property_no_buy));
    }
    @Override
    public int getGroupCount() {
        return mGroupArray.size();
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Any group other than 0 maps to the not-bought rows, so only two groups are expected.
        if(groupPosition == 0){
            return mLineBoughtItems.size();
        }
        else{
            return mLineBuyItems.size();
        }
    }
    @Override
    public Object getGroup(int groupPosition) {
        return mGroupArray.get(groupPosition);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if(groupPosition == 0){
            return mLineBoughtItems.get(childPosition);
        }
        else{
            return mLineBuyItems.get(childPosition);
        }
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the row position only, so ids repeat across groups; hasStableIds returns false
        // accordingly.
        return childPosition;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        PropertyGroupHolder holder;
        // Inflates and wires a new holder only when the list offers no recycled view; otherwise
        // the holder comes from the view's tag.
        if(convertView == null)
        {
            holder = new PropertyGroupHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item_property, null);
            holder.mGroupName = (TextView)convertView.findViewById(R.id.me_property_group_name);
            holder.mArrow = (ImageView)convertView.findViewById(R.id.me_property_shop_arraw);
            // The night background is applied only when the view is first inflated, not on later
            // rebinds.
            if(true == VivaApplication.config.isNightMode()){
                convertView.setBackgroundResource(R.drawable.me_miter_group_night);
            }
            convertView.setTag(holder);
        }
        else{
            holder = (PropertyGroupHolder)convertView.getTag();
        }
        // The text colour is changed only in night mode; no branch sets a day colour.
        if(true == VivaApplication.config.isNightMode()){
            holder.mGroupName.setTextColor(Color.parseColor(nightGroupTextColor));
        }
        // The arrow follows the group's expanded state on every bind, since a recycled view may
        // carry the other state.
        if(isExpanded){
            holder.mArrow.setImageResource(R.drawable.miter_list_close);
        }
        else{
            holder.mArrow.setImageResource(R.drawable.miter_list_expend);
        }
        holder.mGroupName.setText(mGroupArray.get(groupPosition));
        return convertView;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
        PropertyChildHolder holder;
        if (convertView == null) {
            holder = new PropertyChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_property, null);
            holder.mItem = (LinearLayout)convertView.findViewById(R.id.me_property_item);

            holder.mPropertyOne = (RelativeLayout)convertView.findViewById(R.id.me_property_one);
            holder.mDefaultImageOne = (ImageView)convertView.findViewById(R.id.me_property_one_default_image);
            holder.mPropertyOneImage = (ImageView)convertView.findViewById(R.id.me_property_one_upper_miter);
            holder.mProperyOneAllGold = (RelativeLayout)convertView.findViewById(R.id.me_rel_property_one_gold);
            holder.mPropertyOneName = (TextView)convertView.findViewById(R.id.me_property_one_item_name);
            holder.mPropertyOneGoldNum = (TextView)convertView.findViewById(R.id.me_property_one_total_gold);
            holder.mPropertyOneSelection = (ImageView)convertView.findViewById(R.id.me_property_one_selection);

            holder.mPropertyTwo = (RelativeLayout)convertView.findViewById(R.id.me_property_two);
            holder.mDefaultImageTwo = (ImageView)convertView.findViewById(R.id.me_property_two_default_image);
            holder.mPropertyTwoImage = (ImageView)convertView.findViewById(R.id.me_property_two_upper_miter);
            holder.mProperyTwoAllGold = (RelativeLayout)convertView.findViewById(R.id.me_rel_property_two_gold);
            holder.mPropertyTwoName = (TextView)convertView.findViewById(R.id.me_property_two_item_name);
            holder.mPropertyTwoGoldNum = (TextView)convertView.findViewById(R.id.me_property_two_total_gold);
            holder.mPropertyTwoSelection = (ImageView)convertView.findViewById(R.id.me_property_two_selection);

            holder.mPropertyThree = (RelativeLayout)convertView.findViewById(R.id.me_property_three);
            holder.mDefaultImageThree = (ImageView)convertView.findViewById(R.id.me_property_three_default_image);
            holder.mPropertyThreeImage = (ImageView)convertView.findViewById(R.id.me_property_three_upper_miter);
            holder.mProperyThreeAllGold = (RelativeLayout)convertView.findViewById(R.id.me_rel_property_three_gold);
            holder.mPropertyThreeName = (TextView)convertView.findViewById(R.id.me_property_three_item_name);
            holder.mPropertyThreeGoldNum = (TextView)convertView.findViewById(R.id.me_property_three_total_gold);
            holder.mPropertyThreeSelection = (ImageView)convertView.findViewById(R.id.me_property_three_selection);

            convertView.setTag(holder);
        }
        else{
            holder = (PropertyChildHolder)convertView.getTag();
        }

        // The night background is set on each bind for child rows, unlike group rows, where it is
        // set at inflation only.
        if (VivaApplication.config.isNightMode()) {
            holder.mItem.setBackgroundColor(Color.parseColor(nightItemBackgroundColor));
        }
        // Group 0 binds bought rows; every other group binds not-bought rows, matching
        // getChildrenCount.
        if(groupPosition == 0){
            showItem(mLineBoughtItems, childPosition, holder, groupPosition);
        }
        else {
            showItem(mLineBuyItems, childPosition, holder, groupPosition);
        }
        return convertView;
    }

    /**
     * Binds row nIndex of items into the holder's three cells; nGroup 0 (bought) hides each cell's
     * gold panel. Every state is reset explicitly because the holder may come from a recycled row
     * of either group.
     */
    private void showItem(List<PropertyLineItems> items, int nIndex, PropertyChildHolder holder, int nGroup)
    {
        PropertyLineItems lineItems = items.get(nIndex);
        final PropertyItemBean one = lineItems.getmPropertyOne();
        // addItems always fills cell one, so there is no else branch hiding it as there is for
        // cells two and three.
        if(null != one)
        {
            holder.mPropertyOneName.setText(one.mName);
            holder.mPropertyOneGoldNum.setText(one.mValue);
            // The container's tag holds the bean shown in this cell.
            holder.mPropertyOne.setTag(one);
            if (true == VivaApplication.config.isNightMode()) {
                holder.mPropertyOneName.setTextColor(Color.parseColor(nightItemTextColor));
                holder.mPropertyOneGoldNum.setTextColor(Color.parseColor(nightItemTextColor));
                holder.mDefaultImageOne.setImageResource(R.drawable.me_miter_default_image_night);
            }
            // Reset to INVISIBLE before the check, or a recycled row that showed a selected item
            // would keep the mark.
            holder.mPropertyOneSelection.setVisibility(View.INVISIBLE);
            if(one.isSelected){
                holder.mPropertyOneSelection.setVisibility(View.VISIBLE);
            }
            // Loads the item image from the bean's URL into this cell's image view.
            VivaGeneralUtil.downloadImageDelay(VivaApplication.getAppContext(), holder.mPropertyOneImage, one.mImageUrl, 0, false, 0);
            // A new listener is created on every bind, so a click always acts on the bean
            // currently shown in this cell.
            holder.mPropertyOne.setOnClickListener(new PropertyOnClickListener(one));
            // Shown first and then hidden for the bought group, because a recycled view may have
            // been hidden by a bought row.
            holder.mProperyOneAllGold.setVisibility(View.VISIBLE);
            if(nGroup == 0){
                holder.mProperyOneAllGold.setVisibility(View.GONE);
            }
        }
        final PropertyItemBean two = lineItems.getmPropertyTwo();
        if(null != two)
        {
            // Visibility is restored explicitly, since this recycled row may have had cell two
            // hidden for a short last row.
            holder.mPropertyTwo.setVisibility(View.VISIBLE);
            if (true == VivaApplication.config.isNightMode()) {
                holder.mPropertyTwoName.setTextColor(Color.parseColor(nightItemTextColor));
                holder.mPropertyTwoGoldNum.setTextColor(Color.parseColor(nightItemTextColor));
                holder.mDefaultImageTwo.setImageResource(R.drawable.me_miter_default_image_night);
            }
            holder.mPropertyTwoName.setText(two.mName);
            holder.mPropertyTwoGoldNum.setText(two.mValue);
            holder.mPropertyTwoSelection.setVisibility(View.INVISIBLE);
            if(two.isSelected){
                holder.mPropertyTwoSelection.setVisibility(View.VISIBLE);
            }
            VivaGeneralUtil.downloadImageDelay(VivaApplication.getAppContext(), holder.mPropertyTwoImage, two.mImageUrl, 0, false, 0);
            holder.mPropertyTwo.setOnClickListener(new PropertyOnClickListener(two));
            holder.mProperyTwoAllGold.setVisibility(View.VISIBLE);
            if(nGroup == 0){
                holder.mProperyTwoAllGold.setVisibility(View.GONE);
            }
        }
        else{
            // INVISIBLE rather than GONE keeps the empty cell's space, so the remaining cells stay
            // in their columns.
            holder.mPropertyTwo.setVisibility(View.INVISIBLE);
        }
        final PropertyItemBean three = lineItems.getmPropertyThree();
        if(null != three)
        {
            holder.mPropertyThree.setVisibility(View.VISIBLE);
            if (true == VivaApplication.config.isNightMode()) {
                holder.mPropertyThreeName.setTextColor(Color.parseColor(nightItemTextColor));
                holder.mPropertyThreeGoldNum.setTextColor(Color.parseColor(nightItemTextColor));
                holder.mDefaultImageThree.setImageResource(R.drawable.me_miter_default_image_night);
            }
            holder.mPropertyThreeName.setText(three.mName);
            holder.mPropertyThreeGoldNum.setText(three.mValue);
            holder.mPropertyThreeSelection.setVisibility(View.INVISIBLE);
            if(three.isSelected){
                holder.mPropertyThreeSelection.setVisibility(View.VISIBLE);
            }
            VivaGeneralUtil.downloadImageDelay(VivaApplication.getAppContext(), holder.mPropertyThreeImage, three.mImageUrl, 0, false, 0);
            holder.mPropertyThree.setOnClickListener(new PropertyOnClickListener(three));
            holder.mProperyThreeAllGold.setVisibility(View.VISIBLE);
            if(nGroup == 0){
                holder.mProperyThreeAllGold.setVisibility(View.GONE);
            }
        }
        else{
            // Same as cell two: a missing third item leaves an invisible placeholder.
            holder.mPropertyThree.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as a whole; clicks are handled by the per-cell listeners set in
        // showItem.
        return false;
    }
    // 重新组织数据
    private void addItems()
    {
        // Both row lists are rebuilt from scratch on each setData call, so stale rows never
        // remain.
        mLineBoughtItems.clear();
        mLineBuyItems.clear();
        int nSize = 0;
        if(null != mBoughtItems){
            nSize = mBoughtItems.size();
            // i advances by three inside the body. Seven items give rows [0,1,2], [3,4,5] and [6],
            // so three rows, and the last row's cells two and three stay unset.
            for(int i = 0; i < nSize; ){
                PropertyLineItems lineItems = new PropertyLineItems();
                lineItems.setmPropertyOne(mBoughtItems.get(i));
                i++;
                if(i < nSize){
                    lineItems.setmPropertyTwo(mBoughtItems.get(i));
                }
                i++;
                if(i < nSize){
                    lineItems.setmPropertyThree(mBoughtItems.get(i));
                }
                i++;
                // Bought rows get flag 1 and title "a"; not-bought rows get 0 and "b". Neither
                // field is read in this adapter.
                lineItems.mBuyFlag = 1;
                lineItems.mTitle = "a";
                mLineBoughtItems.add(lineItems);
            }
        }
        // A null not-bought list returns early; the bought rows built above are kept and the
        // not-bought group stays empty.
        if(null == mBuyItems){
            return;
        }
        nSize = mBuyItems.size();
        for(int i = 0; i < nSize; ){
            PropertyLineItems lineItems = new PropertyLineItems();
            lineItems.setmPropertyOne(mBuyItems.get(i));
            i++;
            if(i < nSize){
                lineItems.setmPropertyTwo(mBuyItems.get(i));
            }
            i++;
            if(i < nSize){
                lineItems.setmPropertyThree(mBuyItems.get(i));
            }
            i++;
            lineItems.mBuyFlag = 0;
            lineItems.mTitle = "b";
            mLineBuyItems.add(lineItems);
        }
    }
    /**
     * 设置数据
     * @param boughtItems 已购属性信息
     * @param canBuyItems 未购属性信息
     */
    public void setData(List<PropertyItemBean> boughtItems, List<PropertyItemBean> canBuyItems)
    {
        mBoughtItems = boughtItems;
        mBuyItems = canBuyItems;
        addItems();
        // Rows must be rebuilt before notifying, or the list would redraw from the old rows.
        this.notifyDataSetChanged();
    }
    // OnClickListener
    public class PropertyOnClickListener implements View.OnClickListener{
        private PropertyItemBean mItem;
        public PropertyOnClickListener(PropertyItemBean item){
            mItem = item;
        }
        @Override
        public void onClick(View v) {
            // Only this bean's flag is set here; the mark appears when the row is next bound by
            // showItem.
            mItem.isSelected = true;
            mFragment.setMiter(mItem);
        }
    }
}
