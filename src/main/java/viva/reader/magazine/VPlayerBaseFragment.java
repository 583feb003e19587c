package viva.reader.magazine;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import viva.reader.activity.VPlayerActivity;

/**
 * A page of the magazine reader. Once its views exist it asks the reader's adapter for its
 * content (argument "position"); a page that listens for it gets it in onLoadFinished.
 */
public abstract class VPlayerBaseFragment extends Fragment {

    /**
     * ArticleActivity.CONTENT_STATE_*: 1 loading, 3 error, 4 shown.
     */
    public abstract int getContentState();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this instanceof OnPageLoadFinishedListener && getActivity() instanceof VPlayerActivity
                && getArguments() != null) {
            ZineAdapter adapter = ((VPlayerActivity) getActivity()).mAdapter;
            if (adapter != null) {
                adapter.loadPage(getArguments().getInt("position"), (OnPageLoadFinishedListener) this);
            }
        }
    }
}
