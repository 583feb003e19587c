package viva.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import viva.reader.fragment.magshow.PhotoFolderFragment;

/**
 * Picks photos from the device: shows the albums (PhotoFolderFragment), whose photo picker answers
 * with request code 12306, and hands the chosen paths ("photo_list") back to the caller.
 * Extras: "max_pick_num", and "photo_list" with the paths already chosen.
 */
public class LoadImgActivity extends BaseFragmentActivity {

	private static final int REQUEST_PICK = 12306;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
					PhotoFolderFragment.getInstance(intent.getIntExtra("max_pick_num", 1),
							intent.getStringArrayListExtra("photo_list"))).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Going back from the picker without choosing keeps the albums open.
		if (requestCode == REQUEST_PICK && data != null && data.hasExtra("photo_list")) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PhotoFolderFragment.onKeyDown(keyCode, event);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
