package viva.reader.home;

import android.os.Bundle;
import android.view.View;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.fragment.me.WonderfulPartyFragment;

/**
 * The events of the new version, opened from the guide's gift page: the event list under the
 * back button, which returns to the guide.
 */
public class UpdateHuodongActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_huodong);
		findViewById(R.id.me_title).setOnClickListener(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.update_huodong_container, new WonderfulPartyFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_OK);
		finish();
	}
}
