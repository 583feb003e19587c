/*
 * Shows the template list for creating a mag show in this screen's fragment container. onCreate
 * sets the layout, reads the "FORMCKECK" extra, stores itself in the static instance field and
 * then adds a new MagShowTemplateListFragment. MagShowFinishActivity later finishes this screen
 * through that field.
 */
package viva.reader.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import viva.reader.R;
import viva.reader.fragment.magshow.MagShowTemplateListFragment;
import viva.reader.util.AppUtil;

public class MagShowCreateActivity extends BaseFragmentActivity {
	private MagShowTemplateListFragment fragment;
	private FragmentManager fm = getSupportFragmentManager();
	/**
	 * Holds the last created screen and is never cleared here, so after onDestroy it still refers
	 * to the finished activity.
	 */
	public static MagShowCreateActivity instance;
	private Boolean fromCheck;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magshow_create);

    fromCheck = getIntent().getBooleanExtra("FORMCKECK",false);
    instance = this;
		initView();
	}
	
	private void initView() {
		fragment = new MagShowTemplateListFragment();
		// The final false is passed on to AppUtil.addFrament unchanged.
		AppUtil.addFrament(R.id.fragment_container, fm, fragment, false);
	}

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // state is deliberately not saved
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

}
