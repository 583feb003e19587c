/*
 * Shows comics in a list backed by ArrayAdapter, one row per Comic with a cover image, title,
 * author, update date, description and an optional status label. Rows are recycled through a
 * ViewHolder kept in the view tag. Secondary text colours are picked from the night-mode setting
 * only when a row is first inflated. Every bind rewrites the title suffix, label text, colour,
 * visibility and the read state of the title view, so a recycled row never keeps the previous
 * comic's state.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.comic.Comic;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.TopicTitleTextView;

public class ComicListAdapter extends ArrayAdapter<Comic> {

    private final LayoutInflater mInflater;
    private Context mContext;

    private ImageDownloader mImageDownloader;

    public ComicListAdapter(Context context, ArrayList<Comic> list) {
        // Resource id 0 is passed because getView below inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, list);
        mContext = context;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mImageDownloader = ImageDownloader.instance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Comic item = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.view_item_comic, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.coverImg = (ImageView) convertView
                    .findViewById(R.id.view_item_comic_cover);
            viewHolder.name = (TopicTitleTextView) convertView
                    .findViewById(R.id.view_item_comic_title);
            viewHolder.author = (TextView) convertView
                    .findViewById(R.id.view_item_comic_author);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.view_item_comic_time);
            viewHolder.isNewTv = (TextView) convertView
                    .findViewById(R.id.view_item_comic_isnew);
            viewHolder.desc = (TextView) convertView
                    .findViewById(R.id.view_item_comic_desc);
            // Colours are set only here, at inflation, so a row created before a night-mode change
            // keeps its old colours until it is inflated again.
            if(VivaApplication.config.isNightMode()){
            	viewHolder.author.setTextColor(Color.parseColor("#aaaaaa"));
            	viewHolder.time.setTextColor(Color.parseColor("#aaaaaa"));
            	viewHolder.desc.setTextColor(Color.parseColor("#888888"));
            }else{
		    	viewHolder.author.setTextColor(Color.parseColor("#888888"));
		    	viewHolder.time.setTextColor(Color.parseColor("#888888"));
		    	viewHolder.desc.setTextColor(Color.parseColor("#aaaaaa"));
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Cover loading is handed to the shared ImageDownloader for the recycled ImageView.
        mImageDownloader.download(item.getCover(), viewHolder.coverImg, null,
                mContext);
        String name = "";
        String isNew = "";
        // getIsEnd() of 1 marks a finished comic, and "(完)" is added to the title.
        if(item.getIsEnd() == 1){
        	name = item.getName()+"(完)";
        }else{
        	name = item.getName();
        }
        // getIsNew() 2 gives a green "(全新)" label, 1 a red "(更新)" label, and any other value hides
        // the label; every branch sets visibility because recycled rows keep the last state.
        if (item.getIsNew() == 2) {
            isNew = "(全新)";
            viewHolder.isNewTv.setTextColor(Color.parseColor("#3cca44"));
            viewHolder.isNewTv.setVisibility(View.VISIBLE);
        } else if (item.getIsNew() == 1) {
            isNew = "(更新)";
            viewHolder.isNewTv.setTextColor(Color.parseColor("#f03737"));
            viewHolder.isNewTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isNewTv.setVisibility(View.GONE);
        }

        viewHolder.name.setText(name); 
        // Concatenating with "" turns a null author into the text "null" rather than passing null
        // to setText.
        viewHolder.author.setText(""+item.getAuthorName());
        // 时间戳转时间
        viewHolder.time.setText(""
                + DateUtil.parserComicTimeLongToMD(item.getLastTime()));
        viewHolder.isNewTv.setText(isNew); 
        viewHolder.desc.setText(item.getDescription());
        
        // Both branches set the read flag explicitly so a recycled title view does not keep the
        // previous comic's read style.
        if (item.isIsread())
        {
        	viewHolder.name.setRead(true);
        }
        else
        {
        	viewHolder.name.setRead(false);
        } 

        return convertView;
    }

    class ViewHolder {
        ImageView coverImg;
        TopicTitleTextView name;
        TextView author;
        TextView desc;
        TextView time;
        TextView isNewTv;
    }
}
