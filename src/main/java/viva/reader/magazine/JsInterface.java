package viva.reader.magazine;

/**
 * What a magazine page's script may ask of the reader host (exposed to the page as "Android").
 */
public interface JsInterface {
    /**
     * Jumps to the page or article named by targetPageKey (a catalog link).
     */
    void actionForwardPage(String targetPageKey);

    /**
     * Opens the images of the article full screen, starting at lowImagePath (relative to the
     * magazine's workspace).
     */
    void actionPopPictures(String lowImagePath);

    void call(String phoneNumber);
}
