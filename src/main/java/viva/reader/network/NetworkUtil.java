package viva.reader.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import viva.reader.R;
import viva.reader.util.BytesUtil;

public class NetworkUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns true when the network is up; otherwise shows the "network not available" toast and
     * returns false.
     */
    public static boolean showToastIfNetDisable(Context context) {
        if (isNetConnected(context)) {
            return true;
        }
        Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * POSTs a gzip file (a pingback pack) as the request body. Returns the server's answer for
     * status 200 and null on any failure, so the caller keeps the file for the next try.
     */
    public static String postFile(String url, File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Content-Encoding", "gzip");
            request.setBody(BytesUtil.readBytes(in, (int) file.length()));
            VivaHttpResponse response = new VivaHttpClient().send(request, false);
            if (response.getResponseCode() != 200) {
                return null;
            }
            byte[] data = response.getBytes();
            return data == null ? "" : new String(data, VivaHttpRequest.CHARSET_UTF8);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
