package viva.reader.activity;

import android.os.Bundle;

import viva.reader.network.HttpReq;

/**
 * V-coin mall (V币商城): the mall page of the logged-in user in the app's web screen.
 */
public class VShoppingActivity extends WebActivity {
    private static final String URL_MALL = "http://api.reader.example/mall?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(KEY_URL, URL_MALL + HttpReq.buildPublicParams(this, null, false));
        getIntent().putExtra("title", "V币商城");
        super.onCreate(savedInstanceState);
    }
}
