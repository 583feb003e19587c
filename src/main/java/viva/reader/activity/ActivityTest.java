/*
 * A test screen: tapping the splash view calls its start, and the test handler spawns two threads
 * that each insert twenty download records at the same time through the shared download DAO. Other
 * helpers build a single-button layout that opens WBAuthActivity, and register a network location
 * listener that logs each fix.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.util.FileUtil;
import viva.reader.widget.SplashView;

@Deprecated
public class ActivityTest extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        final SplashView splash = (SplashView) findViewById(R.id.splash);
        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splash.start();
            }
        });

    }

    /**
     * Runs on a background thread. FileUtil.instance() is called first. Then an inner thread
     * writes the "a" records while the outer thread writes the "b" records, so both batches reach
     * the DAO concurrently.
     */
    public void test(View view) {
        new Thread(){
            public void run() {
                FileUtil.instance();

                new Thread(){
                    public void run() {
                        testDB("a");
                    }
                }.start();
                testDB("b");
            }
        }.start();
    }


    /**
     * Reuses one Download wrapping one MagazineItem and changes only the item id before each add.
     * The loop therefore adds twenty entries with ids threadName+40 through threadName+59, for
     * example "a40" to "a59".
     */
    private void testDB(String threadName){

        MagazineItem item = new MagazineItem();
        item.setBimg("xxx");
        item.setUrl("http://ssd.sd/s");
        Download download = new Download(item);
        for (int i = 40; i < 60; i++) {
            download.getMagItem().setId(threadName+i);
            DAOFactory.getDownloadDAO().addDownload(download);

        }
    }
    /**
     * Replaces the whole content view with a 100 by 100 pixel button whose tap starts
     * WBAuthActivity.
     */
    private void init2() {
        Button button = new Button(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(100, 100);
        button.setLayoutParams(layoutParams);
        setContentView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTest.this, WBAuthActivity.class);
                ActivityTest.this.startActivity(intent);
            }
        });

    }

    private void wuwenTest(){
    }
    private void init() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                makeUseOfNewLocation(location);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // A minimum time and distance of 0 ask the network provider for every update it produces,
        // and each one is passed to makeUseOfNewLocation.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
    }

    protected void makeUseOfNewLocation(Location location) {
        Log.d("ActivityTest", location.toString());
    }
}
