package viva.reader.activity;

import android.os.Bundle;

import viva.reader.network.HttpReq;

/**
 * Lucky wheel (幸运转盘): the wheel page of the current user in the app's web screen.
 */
public class LuckyguyActicity extends WebActivity {
    private static final String URL_LUCKY = "http://api.reader.example/lucky?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(KEY_URL, URL_LUCKY + HttpReq.buildPublicParams(this, null, false));
        getIntent().putExtra("title", "幸运转盘");
        super.onCreate(savedInstanceState);
    }
}
