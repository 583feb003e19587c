/*
 * Supplies a grid of albums, each cell showing the album's cover image, its name and its photo
 * count. getView inflates a cell only when no recycled view is given and caches its three child
 * views in a ViewHolder tag. It then rebinds all three from the AlbumInfo at that position on
 * every call.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.AlbumInfo;
import viva.reader.util.VivaGeneralUtil;

/**
 * Description: 所有图片展示的Grid
 */
public class PhotoFolderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<AlbumInfo> list;
    private ViewHolder viewHolder;

    public PhotoFolderAdapter(Context context, List<AlbumInfo> list){
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is used directly with no null check, so it must be non-null before the grid
        // asks for rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_magshow_photo_folder, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.album_thumb);
            viewHolder.text = (TextView) convertView.findViewById(R.id.album_name);
            viewHolder.num = (TextView) convertView.findViewById(R.id.album_photo_num);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AlbumInfo cover_albuminfo = list.get(position);
        int res_id =  true == VivaApplication.config.isNightMode() ? R.drawable.night_default_loading_internest : R.drawable.day_default_loading_internest;
        // The cover is decoded at a fixed 200 by 200 size, with the placeholder chosen by the
        // night-mode setting.
        VivaGeneralUtil.loadLocalImage(VivaApplication.getAppContext(), viewHolder.image, cover_albuminfo.getPath_absolute(), res_id,false,200,200);
        viewHolder.text.setText(cover_albuminfo.getName_album());
        // The count is the size of the album's own photo list, wrapped in brackets with a unit
        // suffix: an album of 12 photos shows "(12张)".
        viewHolder.num.setText("("+list.get(position).getList().size()+"张)");
        return convertView;
    }
    public class ViewHolder{
        public ImageView image;
        public TextView text;
        public TextView num;
    }
}
