package viva.reader.network;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import viva.reader.util.AndroidUtil;

/**
 * Runs VivaHttpRequests in the background. The first getInstance call sets it up (the application
 * does so at start); a null executor or client gets the default one.
 */
public class NetworkManager {
    private static NetworkManager sInstance;

    private final Context mContext;
    private final ExecutorService mExecutor;
    private final VivaHttpClient mClient;

    private NetworkManager(Context context, ExecutorService executor, VivaHttpClient client) {
        mContext = context.getApplicationContext();
        mExecutor = executor != null ? executor : Executors.newFixedThreadPool(4);
        mClient = client != null ? client : new VivaHttpClient();
    }

    public static synchronized NetworkManager getInstance(Context context, ExecutorService executor, VivaHttpClient client) {
        if (sInstance == null) {
            sInstance = new NetworkManager(context, executor, client);
        }
        return sInstance;
    }

    /**
     * Queues the request. Its callback runs on a pool thread; when the server cannot be reached it
     * gets a response with code -1 and no body.
     */
    public void send(final VivaHttpRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                VivaHttpResponse response;
                try {
                    response = mClient.send(request, AndroidUtil.isNetworkConnectedByCmwap(mContext));
                } catch (IOException e) {
                    response = new VivaHttpResponse(-1, 0, null, null);
                }
                if (request.getOnHttpResponse() != null) {
                    request.getOnHttpResponse().OnHttpCallback(response);
                }
            }
        });
    }
}
