package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.reader.fragment.ReportFragment;

/**
 * Hosts ReportFragment, which reads the ids to report from the public fields here: a second-level
 * comment, a comment or the topic itself, whichever is most specific.
 */
public class ReportActivity extends BaseFragmentActivity {

	public String topicId;
	public String commentId;
	public String secCommentId;

	/**
	 * params may carry "report_comment_id" and "report_second_comment_id"; it may be null when
	 * the topic itself is reported.
	 */
	public static void invoke(Context context, Bundle params, String topicId) {
		Intent intent = new Intent(context, ReportActivity.class);
		if (params != null) {
			intent.putExtras(params);
		}
		intent.putExtra("report_topic_id", topicId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		topicId = intent.getStringExtra("report_topic_id");
		commentId = intent.getStringExtra("report_comment_id");
		secCommentId = intent.getStringExtra("report_second_comment_id");
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ReportFragment()).commit();
		}
	}
}
