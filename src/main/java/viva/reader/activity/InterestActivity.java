/*
 * Shows one source's feed under a title bar with back, subscribe and share buttons. invoke packs
 * the source's id, type, user id, action, url, title and a show-subscribe flag into extras.
 * onCreate turns those extras into a Subscription built by the current user, and both the title
 * bar and the ChannelFragment use it. share prefers the name and link of the TopicInfo kept by
 * setShareData over the subscription's name and the opening url. Playback, detail opening and the
 * current position are passed on to the fragment.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.ChannelFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.util.AppUtil;

/**
 * The page of one tag, channel or self-media source outside the home tabs: a title bar (back,
 * subscribe, share) over the source's feed (a ChannelFragment). Opened from feed items (action
 * 107/108), search, discover and article pages; ChangduActivity is its 畅读 form.
 */
public class InterestActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "InterestActivity";
	/**
	 * Built in onCreate from the intent extras. It is handed to the fragment as its tag model and
	 * read by the subscribe button and by share.
	 */
	private Subscription mSubscription;
	private String mUrl;
	private ChannelFragment mFragment;
	/**
	 * Null until setShareData is called; share then uses the subscription name and mUrl instead.
	 */
	private TopicInfo mShareData;
	private View mTopBar;
	private TextView mOrder;

	public static void invoke(Context context, int id, int type, int userId, int action, String url) {
		invoke(context, id, type, userId, action, url, null, false);
	}

	public static void invoke(Context context, int id, int type, int userId, int action, String url, String title) {
		invoke(context, id, type, userId, action, url, title, false);
	}

	/**
	 * @param showOrder whether the page offers to subscribe to the source (channel pages opened
	 *            from a channel icon)
	 */
	public static void invoke(Context context, int id, int type, int userId, int action, String url, String title, boolean showOrder) {
		Intent intent = new Intent(context, InterestActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("subid", id);
		bundle.putInt("subtype", type);
		bundle.putInt("userid", userId);
		bundle.putInt("action", action);
		bundle.putString("url", url);
		bundle.putString("title", title);
		bundle.putBoolean("showorder", showOrder);
		intent.putExtras(bundle);
		// Starting an activity from a context that is not an Activity, such as the application
		// context, needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest);
		Bundle bundle = getIntent().getExtras();
		mUrl = bundle.getString("url");
		// The title extra is null when the shortest invoke overload was used; the back button
		// shows this subscription's name as its text.
		mSubscription = VivaApplication.getUser(this).newSubscription(bundle.getInt("subid"),
				bundle.getInt("subtype"), bundle.getInt("userid"), bundle.getString("title"));
		mTopBar = findViewById(R.id.activity_interest_topbar);
		Button back = (Button) findViewById(R.id.activity_interest_back_textView);
		back.setText(mSubscription.getName());
		back.setOnClickListener(this);
		mOrder = (TextView) findViewById(R.id.activity_interest_order_textView);
		// The subscribe button is hidden unless the caller passed showOrder true, but its text and
		// listener are set either way.
		mOrder.setVisibility(bundle.getBoolean("showorder") ? View.VISIBLE : View.GONE);
		mOrder.setOnClickListener(this);
		showOrderState();
		findViewById(R.id.activity_interest_share).setOnClickListener(this);

		// After a configuration change the fragment manager restores the ChannelFragment, so a new
		// one is created and added only when none is found in the content container.
		mFragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.activity_interest_content);
		if (mFragment == null) {
			mFragment = new ChannelFragment();
			Bundle args = new Bundle();
			args.putSerializable(ChannelFragment.KEY_TAGMODEL, mSubscription);
			mFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.activity_interest_content, mFragment).commit();
		}
	}

	private void showOrderState() {
		// The label follows the subscription's isIssubscribed flag. It is set once in onCreate and
		// again after each subscribe or unsubscribe click.
		mOrder.setText(mSubscription.isIssubscribed() ? R.string.has_order : R.string.order);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_interest_back_textView:
			finish();
			break;
		case R.id.activity_interest_order_textView:
			Login user = VivaApplication.getUser(this);
			// Toggles the subscription: a subscribed source is unsubscribed, otherwise it is
			// subscribed, with the fragment manager passed along for subscribe.
			int ret = mSubscription.isIssubscribed() ? user.unSubscribe(mSubscription, this)
					: user.subscribe(mSubscription, this, getSupportFragmentManager());
			// Only a return of 1 sends the change to the server, on a background task. Any other
			// value skips the upload, but the label is still refreshed below.
			if (ret == 1) {
				AppUtil.startUnImportTask(new Runnable() {
					public void run() {
						new HttpHelper().submitSub(mSubscription);
					}
				});
			}
			showOrderState();
			break;
		case R.id.activity_interest_share:
			share();
			break;
		}
	}

	/** Shares the page with the link the feed answer gave, or the one the page was opened with. */
	private void share() {
		ShareModel model = new ShareModel(1);
		model.setId(String.valueOf(mSubscription.getId()));
		model.setType(String.valueOf(mSubscription.getType()));
		// Name and link fall back separately. An answer with an empty share url still lends its
		// name, and the link then comes from mUrl.
		model.title = mShareData != null && !TextUtils.isEmpty(mShareData.getName()) ? mShareData.getName() : mSubscription.getName();
		model.content = AppConfig.getCurrentShareContent();
		model.link = mShareData != null && !TextUtils.isEmpty(mShareData.getShareUrl()) ? mShareData.getShareUrl() : mUrl;
		model.imageUrl = null;
		ShareMenuFragment.newInstance(model, TAG).show(getSupportFragmentManager());
	}

	/** The feed answer, kept for sharing. */
	public void setShareData(TopicInfo topic) {
		mShareData = topic;
	}

	/** Height of the title bar above the feed. */
	public int getHight() {
		// This is the measured height, so it is 0 before the first layout pass.
		return mTopBar.getMeasuredHeight();
	}

	public void play(VivaPlayerFeedView view, int itemPos, int x, int y, int leftMargin, int topMargin, VivaVideo vivaVideo) {
		// +1 for the list's pull-to-refresh header.
		mFragment.play(view, itemPos + 1, x, y, leftMargin, topMargin, vivaVideo);
	}

	public void forwardDetail(int pos, TopicItem item) {
		mFragment.forwardDetail(pos, item);
	}

	/**
	 * Pure delegation to the fragment created or restored in onCreate, as are forwardDetail and
	 * setmCurrentPosition.
	 */
	public int getmCurrentPosition() {
		return mFragment.getmCurrentPosition();
	}

	public void setmCurrentPosition(int mCurrentPosition) {
		mFragment.setmCurrentPosition(mCurrentPosition);
	}
}
