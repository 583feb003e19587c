/*
 * Adapts the options of one VoteModel into a grid or list of picture cards, one view per option,
 * reusing recycled rows through the Item holder stored as the view tag. The constructor fixes a
 * single card width and height ratio for all rows from the screen width and the first option's
 * image size. getView then sizes the picture, starts the image download, sets the caption, shows
 * one of two marker buttons by vote type and marks the row selected from the model's result list.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.meta.vote.VoteModel;
import viva.reader.util.ImageDownloader;

public class VotePictureAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private VoteModel voteModel;
	
	private ImageDownloader downloader;
	
	/**
	 * Card width in pixels, computed once: for a 1080 px screen and a 20 px padding dimension this
	 * is 1080 / 2 - 20 = 520.
	 */
	private int viewWidth;

	/**
	 * Height over width of the first option's image, or 0 when either side is 0; every row uses
	 * this ratio.
	 */
	private float imageWH;

	public VotePictureAdapter(Context context, VoteModel voteModel) {

		this.mContext = context;

		viewWidth = (int) ((mContext.getResources().getDisplayMetrics().widthPixels) / 2 - mContext.getResources().getDimension(R.dimen.vote_adapter_picture_padding));
		
		mLayoutInflater = LayoutInflater.from(mContext);
		downloader = ImageDownloader.instance();
		this.voteModel = voteModel;
		// Reads option 0, so the model must hold at least one option or get(0) throws. Example:
		// height 400 and width 600 give (400 + 0.5) / 600 ≈ 0.6675.
		imageWH = (voteModel.getVoteOptionModels().get(0).getiHeight() == 0 || voteModel.getVoteOptionModels().get(0).getiWidth() == 0) ? 0
				: (float) ((voteModel.getVoteOptionModels().get(0).getiHeight() + 0.5) / voteModel.getVoteOptionModels().get(0).getiWidth());
	}

	@Override
	public int getCount() {

		return voteModel.getVoteOptionModels().size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the option model.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Item item = null;
		View view = convertView;

		// A fresh row inflates the layout and caches its child views in an Item; a recycled row
		// reuses the cached Item from its tag.
		if (view == null) 
		{
			item = new Item();
			view = mLayoutInflater.inflate(R.layout.fragment_vote_picture_item, null);
			
			item.vote_item_text = (TextView) view.findViewById(R.id.vote_item_text);
			
			item.vote_item_picture = (ImageView) view.findViewById(R.id.vote_item_choice_picture);
			
			item.vote_item = (RelativeLayout) view.findViewById(R.id.vote_item);
			
			item.vote_item_picture_one = (Button) view.findViewById(R.id.vote_item_picture_one);
			
			item.vote_item_picture_more = (Button) view.findViewById(R.id.vote_item_picture_more);
			
			item.vote_text_background = (RelativeLayout) view.findViewById(R.id.vote_text_background);
			
			view.setTag(item);
		} 
		else 
		{
			item = (Item) view.getTag();
		}
		
		// Alpha runs 0 to 255, so 200 leaves the caption backdrop slightly see-through.
		item.vote_text_background.getBackground().setAlpha(200);
		
		// Children are made non-focusable and the buttons non-clickable, so they do not take focus
		// or touches from the row in Android lists, and the row's own item click still fires.
		item.vote_item_text.setFocusable(false);
		item.vote_item.setFocusable(false);
		item.vote_text_background.setFocusable(false);
		item.vote_item_picture_one.setFocusable(false);
		item.vote_item_picture_more.setFocusable(false);
		item.vote_item_picture.setFocusable(false);
		
		item.vote_item_picture_one.setClickable(false);
		item.vote_item_picture_more.setClickable(false);
		
		ViewGroup.LayoutParams params = item.vote_item_picture.getLayoutParams();
		
		params.width = viewWidth;

		// With the 520 px width and a 0.6675 ratio the height is 347; with no usable ratio the
		// 0.69 fallback gives 358.
		if(imageWH != 0)
		{
			params.height = (int) (params.width * imageWH);
		}
		else 
		{
			params.height = (int) (params.width * 0.69);
		}
		
		item.vote_item_picture.setLayoutParams(params);
		
		downloader.download(voteModel.getVoteOptionModels().get(position).getImage(), item.vote_item_picture, null ,mContext);

		item.vote_item_text.setText(voteModel.getVoteOptionModels().get(position).getContent());
		
		// Type 2 shows only the "one" marker button; every other type shows only the "more"
		// marker.
		if(voteModel.getType() == 2)
		{
			item.vote_item_picture_one.setVisibility(View.VISIBLE);

			item.vote_item_picture_more.setVisibility(View.INVISIBLE);
		}
		else
		{
			item.vote_item_picture_one.setVisibility(View.INVISIBLE);
			
			item.vote_item_picture_more.setVisibility(View.VISIBLE);
		}
		
		// The result list is indexed by the same position as the options, so it must be at least
		// as long as getCount().
		if( voteModel.getResultList().get(position) )
		{
			item.vote_item_picture_one.setSelected(true);
			
			item.vote_item.setSelected(true);
		}
		else
		{
			item.vote_item_picture_one.setSelected(false);
			
			item.vote_item.setSelected(false);
		}

		return view;
	}

	/**
	 * View holder cached as each row's tag so getView skips repeated findViewById calls.
	 */
	class Item 
	{
		RelativeLayout vote_item;
		
		ImageView vote_item_picture;
		
		TextView vote_item_text;
		
		Button vote_item_picture_one;
		
		Button vote_item_picture_more;
		
		RelativeLayout vote_text_background;
	}
}
