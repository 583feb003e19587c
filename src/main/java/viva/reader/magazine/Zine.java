package viva.reader.magazine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.util.FileUtil;

/**
 * One magazine issue: its pages in reading order (cover first, back cover last, catalog pages
 * among them), read through a VMagReader from a manifest that the subclass knows. Pages and their
 * resources are copied into the workspace folder when first shown, and the reader shows them from
 * there.
 */
public abstract class Zine {

    /**
     * Screen the magazine is shown on; wide or dense screens get a page's "hdFile" when it has one.
     */
    public static class DisplayInfo {
        public int widthPixels;
        public int density;
    }

    /**
     * One page: its key (the name links use), the article it belongs to, its html entry and the
     * entries it needs (images, video).
     */
    protected static class Page {
        public String key;
        public String articleId;
        public String file;
        public String hdFile;
        public boolean catalog;
        public List<String> res = new ArrayList<String>();

        public Page(JSONObject obj, String articleId) {
            key = obj.optString("key");
            this.articleId = obj.optString("id", articleId);
            file = obj.optString("file");
            hdFile = obj.optString("hdFile", null);
            JSONArray array = obj.optJSONArray("res");
            for (int i = 0; array != null && i < array.length(); i++) {
                res.add(array.optString(i));
            }
        }
    }

    protected final VMagReader mReader;
    protected final File mWorkSpace;
    protected final DisplayInfo mDisplayInfo;
    protected final List<Page> mPages = new ArrayList<Page>();
    protected String mMagName;

    public Zine(VMagReader reader, File workSpace, DisplayInfo displayInfo) {
        mReader = reader;
        mWorkSpace = workSpace;
        mDisplayInfo = displayInfo;
    }

    /**
     * Name of the manifest entry of this format.
     */
    protected abstract String getManifestName();

    /**
     * Fills mMagName and mPages from the manifest.
     */
    protected abstract void parse(JSONObject manifest) throws JSONException;

    /**
     * true when the manifest names the catalog pages by key (the old format); the new format marks
     * a catalog article instead.
     */
    public abstract boolean getCatalogPagesName();

    /**
     * Reads the manifest. Runs off the main thread (it may go to the network).
     */
    public void onInit() throws ZineException {
        try {
            parse(new JSONObject(new String(mReader.read(getManifestName()), "UTF-8")));
        } catch (IOException e) {
            throw new ZineException("cannot read " + getManifestName(), e);
        } catch (JSONException e) {
            throw new ZineException("bad " + getManifestName(), e);
        }
        if (mPages.isEmpty()) {
            throw new ZineException("no pages", null);
        }
    }

    public String getMagName() {
        return mMagName;
    }

    public File getWorkSpace() {
        return mWorkSpace;
    }

    /**
     * All pages in reading order, catalog pages included.
     */
    public int getTotalPageCount() {
        return mPages.size();
    }

    /**
     * Pages that are not catalog pages.
     */
    public int getPageCount() {
        return mPages.size() - getCatalogCount();
    }

    public int getCatalogCount() {
        int count = 0;
        for (Page page : mPages) {
            if (page.catalog) {
                count++;
            }
        }
        return count;
    }

    public boolean isCatalogPage(int index) {
        return index >= 0 && index < mPages.size() && mPages.get(index).catalog;
    }

    private Page page(int index) {
        return mPages.get(Math.max(0, Math.min(index, mPages.size() - 1)));
    }

    /**
     * Article of the page at index (0-based; out of range means the nearest page).
     */
    public String getArticleId(int index) {
        return page(index).articleId;
    }

    /**
     * Index of the first page of the article, 0 when unknown.
     */
    public int getArticleFirstPageNum(String articleId) {
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).articleId.equals(articleId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Index of the page with this key, else of the first page of the article with this id, else 0.
     */
    public int getPageIndex(String key) {
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).key.equals(key)) {
                return i;
            }
        }
        return getArticleFirstPageNum(key);
    }

    /**
     * Every package entry the magazine consists of, the manifest first; a download copies these.
     */
    public List<String> getEntries() {
        List<String> entries = new ArrayList<String>();
        entries.add(getManifestName());
        for (Page page : mPages) {
            addEntry(entries, page.file);
            addEntry(entries, page.hdFile);
            for (String res : page.res) {
                addEntry(entries, res);
            }
        }
        return entries;
    }

    private static void addEntry(List<String> entries, String name) {
        if (name != null && name.length() > 0 && !entries.contains(name)) {
            entries.add(name);
        }
    }

    /**
     * Copies the page and its resources into the workspace unless already there and returns the
     * local path of its html. Runs off the main thread.
     */
    public String loadPage(int index) throws IOException {
        Page page = page(index);
        for (String res : page.res) {
            extract(res);
        }
        boolean hd = page.hdFile != null && mDisplayInfo != null
                && (mDisplayInfo.widthPixels >= 720 || mDisplayInfo.density >= 2);
        return extract(hd ? page.hdFile : page.file).getAbsolutePath();
    }

    private synchronized File extract(String name) throws IOException {
        File file = new File(mWorkSpace, name);
        if (!file.isFile()) {
            byte[] data = mReader.read(name);
            if (!FileUtil.saveFile(file, data, 0, data.length)) {
                throw new IOException("cannot write " + file);
            }
        }
        return file;
    }

    /**
     * Local path of the first image of the page once the page was shown, else null.
     */
    public String getFirstImgFromPage(int index) {
        for (String res : page(index).res) {
            String lower = res.toLowerCase();
            File file = new File(mWorkSpace, res);
            if ((lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) && file.isFile()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
