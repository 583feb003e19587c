package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;

/**
 * The signed-in user's own page, opened from the Mine card on the home feed. It is the profile
 * page for the login id, opened on the tab the card's menu chose: 1 friends, 2 fans, 3 the
 * user's own posts and comments.
 */
public class MyPersonalityActivity extends TaCommunityActivity {
	private static final String KEY_INDEX = "personality_index";

	public static void invoke(Context context, int index) {
		Intent intent = new Intent(context, MyPersonalityActivity.class);
		intent.putExtra("id", Login.getLoginId(context));
		intent.putExtra(KEY_INDEX, index);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int index = getIntent().getIntExtra(KEY_INDEX, 3);
		// The profile pages run home page (posts and comments), friends, fans.
		mViewPager.setCurrentItem(index == 3 ? 0 : index);
	}
}
