/*
 * Supplies a grid of square photo thumbnails, one cell for each PhotoInfo in the given list. The
 * constructor fixes the cell edge at a third of the display width. getView applies that edge to
 * each newly inflated cell's image and press shade, then loads the photo's local file at that size
 * with a day or night placeholder.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.util.VivaGeneralUtil;

/**
 * Description: 相册照片界面的Grid
 */
public class PhotoAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private List<PhotoInfo> list;
    private ViewHolder viewHolder;
    private WindowManager wm = null;
    private int width = 0;

    public PhotoAdapter(Context context, List<PhotoInfo> list){
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A third of the display width, so three cells fill a row: a 1080-pixel-wide display gives
        // 360-pixel cells. Integer division yields 0 only for widths under 3 pixels, which is why
        // 200 is the fallback.
        width = wm.getDefaultDisplay().getWidth() / 3;
        if(width == 0) width = 200;
    }


    @Override
    public int getCount() {
        // A null list reads as empty rather than failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_magshow_photoselect, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView);
            // Sizing happens only when a cell is inflated; recycled cells keep the square size
            // already set on them.
            ViewGroup.LayoutParams cover_lp = viewHolder.image.getLayoutParams();
            cover_lp.width = width;
            cover_lp.height = width;
            viewHolder.image.setLayoutParams(cover_lp);
            // The shade overlay gets the same params object, so it covers exactly the image area.
            View relativeLayout = convertView.findViewById(R.id.magshow_press_shade);
            relativeLayout.setLayoutParams(cover_lp);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PhotoInfo cover_itemInfo = list.get(position);
        // The placeholder drawable follows the app's night-mode setting, which is read again on
        // each bind.
        int res_id =  true == VivaApplication.config.isNightMode() ? R.drawable.night_default_loading_internest : R.drawable.day_default_loading_internest;
        VivaGeneralUtil.loadLocalImage(VivaApplication.getAppContext(), viewHolder.image, cover_itemInfo.getPath_absolute(), res_id,false,width,width);
        return convertView;
    }
    public class ViewHolder{
        public ImageView image;
    }
}
