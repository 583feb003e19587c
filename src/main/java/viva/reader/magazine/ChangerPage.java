package viva.reader.magazine;

/**
 * Implemented by the reader host: a page asks it to turn the page (1 previous, 2 next) or to hide
 * the keyboard (3).
 */
public interface ChangerPage {
    void CPage(int index);
}
