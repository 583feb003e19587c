package viva.reader.magazine;

/**
 * Told on the main thread when a page's content is ready: the local file path or url to show,
 * or an empty string when it could not be loaded.
 */
public interface OnPageLoadFinishedListener {
    void onLoadFinished(String localUrl);
}
