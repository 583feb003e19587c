package viva.reader.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import viva.reader.fragment.community.TaCommunityActivity;

/**
 * 评论中用户昵称的点击事件：打开该用户的主页
 */
public class ShuoMClickableSpan extends ClickableSpan {

	private Context context;
	private int uid;
	private int position;

	/**
	 * text is the nickname the span covers and fromId the list it sits in; the user page opens
	 * the same way for all of them.
	 */
	public ShuoMClickableSpan(String text, Context context, int uid, int position, int fromId) {
		this.context = context;
		this.uid = uid;
		this.position = position;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Keeps the text view's own colour, without the link underline.
	}

	@Override
	public void onClick(View widget) {
		// -1 and 0 stand for a user without a page, as in the article's jumpUser.
		if (uid <= 0 || context == null) {
			return;
		}
		Intent intent = new Intent(context, TaCommunityActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putInt("id", uid);
		bundle.putInt("posititon", position);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}
}
