/*
 * Shows a vote's results as one scrolling list: a header row built from the VoteTitleModel (banner
 * image, title, optional description, vote count), followed by one row for each vote model, each
 * holding its own nested list of results. newInstance must supply the model, and onCreateView then
 * builds the outer ListView with a ResultAdapter. That adapter sends position 0 to getThemeView
 * and every other position to getItemView. getItemView maps position n to vote model n-1 and
 * stores one VoteResultAdapter per position in a map that lasts across rebinds.
 */
package viva.reader.fragment.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import viva.reader.R;
import viva.reader.adapter.vote.VoteResultAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.FixListViewUtil;

public class VoteResultFragment extends BaseFragment {
    private ImageDownloader downloader;
    private ListView listView;
    private ResultAdapter resultAdapter;
    private VoteTitleModel voteTitleModel;
    private int viewWidth;
    /**
     * Keyed by outer list position, starting at 1 for the first vote model. Each adapter is built
     * once and reused when its row is rebound. The map is created in onCreateView, so no row can
     * be bound before that runs.
     */
    private HashMap<Integer, VoteResultAdapter> voteResultAdapterHashMap;
    public static VoteResultFragment newInstance(VoteTitleModel voteTitleModel){
        VoteResultFragment fragment  = new VoteResultFragment();
        // The model is held only in this field. getCount reports zero rows while it is null.
        fragment.voteTitleModel = voteTitleModel;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote,null);
        downloader =ImageDownloader.instance();
        // Screen width in pixels, used later to size the header banner.
        viewWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        voteResultAdapterHashMap = new HashMap<Integer, VoteResultAdapter>();
        listView =(ListView) view.findViewById(R.id.vote_list);
        resultAdapter = new ResultAdapter();
        listView.setAdapter(resultAdapter);
        return view;
    }

    class ItemTheme{
        ImageView vote_theme;
        TextView  vote_theme_title,
                vote_theme_desc;
        TextView vote_count,vote_count_desc;
    }

    class ItemResult{
        TextView vote_title;
        ListView listView;
    }
    private View getItemView(int position,View convertView) {
        ItemResult mItemResult;
        // The outer list mixes two row layouts and the adapter declares no view types, so a
        // recycled view is reused only if its root id shows it is this layout. Otherwise a header
        // view carrying an ItemTheme tag could be cast to ItemResult.
        if (convertView != null && convertView.getId() == R.id.vote_template_layout_listview) {
            mItemResult = (ItemResult) convertView.getTag();
        } else {
            mItemResult = new ItemResult();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template01_listview,null);
            mItemResult.listView = (ListView) convertView.findViewById(R.id.vote_listview);
            mItemResult.vote_title = (TextView)convertView.findViewById(R.id.vote_title);
            convertView.setTag(mItemResult);
        }
      if(voteResultAdapterHashMap.get(position)==null){
        // Position 1 maps to vote model 0, because position 0 is the header.
        VoteResultAdapter voteResultAdapter = new VoteResultAdapter(getActivity(),voteTitleModel.getVoteModels().get(position - 1));
        voteResultAdapterHashMap.put(position,voteResultAdapter);
      }
        mItemResult.vote_title.setText(voteTitleModel.getVoteModels().get(position - 1).getTitle());
        mItemResult.listView.setAdapter(voteResultAdapterHashMap.get(position));
        FixListViewUtil fixListViewUtil = new FixListViewUtil();
        // This runs after setAdapter, so the helper measures this row's own items rather than
        // those of a recycled row.
        fixListViewUtil.setListViewHeightBasedOnChildren(mItemResult.listView);
        mItemResult.listView.setClickable(false);
        return convertView;
    }

    private View getThemeView(View convertView){
        ItemTheme mItemTheme;
        if (convertView != null && convertView.getId() == R.id.vote_theme_layout) {
            mItemTheme = (ItemTheme) convertView.getTag();
        } else {
            mItemTheme = new ItemTheme();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template04,null);
            mItemTheme.vote_theme = (ImageView) convertView.findViewById(R.id.vote_theme);
            mItemTheme.vote_theme_title = (TextView) convertView.findViewById(R.id.vote_theme_title);
            mItemTheme.vote_theme_desc = (TextView) convertView.findViewById(R.id.vote_theme_desc);
            mItemTheme.vote_count = (TextView) convertView.findViewById(R.id.vote_count);
            mItemTheme.vote_count_desc =(TextView)convertView.findViewById(R.id.vote_count_desc);
            convertView.setTag(mItemTheme);
        }
        ViewGroup.LayoutParams params = mItemTheme.vote_theme.getLayoutParams();
        params.width = viewWidth;
        // Keeps a 96:320 aspect ratio. For example, a width of 1080 gives 1080*96/320 = 324 px,
        // and any fraction is truncated by the int cast.
        params.height = (int)(viewWidth * 96 / (float)320);
        mItemTheme.vote_theme.setLayoutParams(params);
        mItemTheme.vote_count.setVisibility(View.VISIBLE);
        mItemTheme.vote_count_desc.setVisibility(View.VISIBLE);
        // Appending "" turns the count into a String. Passing a bare int to setText would be
        // treated as a string resource id.
        mItemTheme.vote_count.setText(voteTitleModel.getCount()+"");

        downloader.download(voteTitleModel.getImage(), mItemTheme.vote_theme,null,getActivity());
        mItemTheme.vote_theme_title.setText(voteTitleModel.getTitle());
        // Only null hides the description; an empty string still shows an empty view. Visibility
        // is set in both branches because a recycled header may keep the state from its last bind.
        if(voteTitleModel.getDesc()!=null){
            mItemTheme.vote_theme_desc.setVisibility(View.VISIBLE);
            mItemTheme.vote_theme_desc.setText(voteTitleModel.getDesc());
        }else{
            mItemTheme.vote_theme_desc.setVisibility(View.GONE);
        }
        return  convertView;
    }

    class ResultAdapter extends BaseAdapter{

        // One extra row for the theme header at position 0
        @Override
        public int getCount() {
            // For example, three vote models give four rows.
            return voteTitleModel == null ? 0 : voteTitleModel.getVoteModels().size()+1;
        }

        @Override
        public Object getItem(int position) {
            // The item is just the position; in this class rows read their data from
            // voteTitleModel, not from getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 is always the header; every later position is a vote model row.
            if(position==0){
                return getThemeView(convertView);
            }else{
                return getItemView(position,convertView);
            }
        }
    }
}
