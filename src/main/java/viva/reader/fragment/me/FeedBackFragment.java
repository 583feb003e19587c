/*
 * Shows the feedback page in a WebView built in code and returns it as the fragment's view. The
 * host's title button is relabelled first, then the page address is formed from the feedback list
 * address plus the shared public query parameters, with from=message added when newInstance was
 * given fromMessage true.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.network.HttpReq;

/**
 * The user's feedback and the replies to it, as the server's feedback page shows them. Opened
 * from the feedback input screen, or from a message center reply (fromMessage).
 */
public class FeedBackFragment extends BaseFragment {
	private static final String URL_FEEDBACK_LIST = "http://api.reader.example/feedback/list?";

	/**
	 * Keeping the flag in the arguments Bundle lets it survive the fragment being recreated by the
	 * system.
	 */
	public static FeedBackFragment newInstance(boolean fromMessage) {
		FeedBackFragment fragment = new FeedBackFragment();
		Bundle args = new Bundle();
		args.putBoolean("fromMessage", fromMessage);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title button lives in the host activity's layout, so the host must contain
		// R.id.me_title or the next call throws.
		Button title = (Button) getActivity().findViewById(R.id.me_title);
		title.setBackgroundResource(R.drawable.my_activity_left_btn);
		title.setText(R.string.setting_feedback_me);
		title.setVisibility(View.VISIBLE);
		WebView web = new WebView(getActivity());
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that the page opens inside this WebView instead of
		// passing them to another app.
		web.setWebViewClient(new WebViewClient());
		String url = URL_FEEDBACK_LIST + HttpReq.buildPublicParams(getActivity(), null, false);
		// getArguments() is only set when the fragment is made through newInstance.
		if (getArguments().getBoolean("fromMessage")) {
			url += "&from=message";
		}
		web.loadUrl(url);
		return web;
	}
}
