/*
 * Shows a list of recommended apps with a back button that closes the screen. onCreate creates an
 * empty list, fills it with 10 identical local entries and then binds the ListView to the inner
 * adapter, which reads the same list. This order is required: initData needs the list to exist,
 * and the adapter's count comes from the list.
 */
package viva.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.meta.GoodSoftModel;

public class GoodSoftRecommendActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ListView goodsoft_list;
    /**
     * getDataFromServer only creates this list, so it must run before initData adds to it.
     */
    private ArrayList<GoodSoftModel> goodSofts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goodsoft);

        getDataFromServer();
        initData();
        init();
    }

    public void init() {
        findViewById(R.id.goodsoft_back).setOnClickListener(this);
        goodsoft_list = (ListView) findViewById(R.id.goodsoft_list);
        goodsoft_list.setAdapter(new GoodSoftAdapter());

    }

    public void getDataFromServer() {
        goodSofts = new ArrayList<GoodSoftModel>();

    }

    public void initData() {
        for (int i = 0; i < 10; i++) {
            // All 10 entries carry the same text and an empty first argument.
            GoodSoftModel goodSoftModel = new GoodSoftModel("", "真好用", "1,000", "1年前");
            goodSofts.add(goodSoftModel);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goodsoft_back:
                finish();
                break;

            default:
                break;
        }
    }

    class GoodSoftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodSofts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Item item;

            // The row layout is inflated once and its views are cached in the tag; recycled rows
            // reuse them.
            if (convertView == null) {
                item = new Item();
                convertView = LayoutInflater.from(GoodSoftRecommendActivity.this).inflate(
                        R.layout.activity_goodsoft_listview_item, null);
                item.goodsoft_image = (ImageView) convertView.findViewById(R.id.goodsoft_image);
                item.goodsoft_desc = (TextView) convertView.findViewById(R.id.goodsoft_desc);
                item.goodsoft_time = (TextView) convertView.findViewById(R.id.goodsoft_time);
                item.goodsoft_count = (TextView) convertView.findViewById(R.id.goodsoft_count);
                convertView.setTag(item);
            } else {
                item = (Item) convertView.getTag();
            }
            // Only the three text views are bound per row; the cached image view is left as
            // inflated.
            item.goodsoft_desc.setText(goodSofts.get(position).getDesc());
            item.goodsoft_time.setText(goodSofts.get(position).getTime());
            item.goodsoft_count.setText(goodSofts.get(position).getCount());

            return convertView;
        }

        class Item {
            TextView goodsoft_desc;
            TextView goodsoft_time;
            TextView goodsoft_count;
            ImageView goodsoft_image;
        }
    }
}
