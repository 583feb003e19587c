/*
 * Opens the brand page for a search result. invoke puts the Subscription into the intent under the
 * fragment's key, and onCreate hands all intent extras to a ResultBrandFragment as its arguments.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.reader.R;
import viva.reader.home.ResultBrandFragment;
import viva.reader.meta.guidance.Subscription;

/**
 * A brand found by search (type 8): the brand page of ResultBrandFragment, which has its own
 * back button.
 */
public class ResultBrandActivity extends BaseFragmentActivity {

	public static void invoke(Context context, Subscription subscription) {
		Intent intent = new Intent(context, ResultBrandActivity.class);
		intent.putExtra(ResultBrandFragment.KEY_SUBSCRIBTION, subscription);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_brand);
		// Only on a first start; after recreation the fragment manager restores the fragment with
		// its arguments.
		if (savedInstanceState == null) {
			ResultBrandFragment fragment = new ResultBrandFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_result_brand_frame, fragment).commit();
		}
	}
}
