package viva.reader.magazine.oldmag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import viva.reader.magazine.Zine;

/**
 * The first magazine format. Its manifest "vmag.json" lists the pages in order and names the
 * catalog pages by key:
 * {"name": "...", "catalog": ["p1"], "pages": [{"key": "p0", "id": "article id", "file": "p0.html",
 * "hdFile": "hd/p0.html", "res": ["img/p0.jpg"]}, ...]}
 */
public class OldZine extends Zine {

    public OldZine(VMagReader reader, File workSpace, DisplayInfo displayInfo) {
        super(reader, workSpace, displayInfo);
    }

    @Override
    protected String getManifestName() {
        return "vmag.json";
    }

    @Override
    protected void parse(JSONObject manifest) throws JSONException {
        mMagName = manifest.optString("name");
        Set<String> catalogKeys = new HashSet<String>();
        JSONArray catalog = manifest.optJSONArray("catalog");
        for (int i = 0; catalog != null && i < catalog.length(); i++) {
            catalogKeys.add(catalog.getString(i));
        }
        JSONArray pages = manifest.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            Page page = new Page(pages.getJSONObject(i), "");
            page.catalog = catalogKeys.contains(page.key);
            mPages.add(page);
        }
    }

    @Override
    public boolean getCatalogPagesName() {
        return true;
    }
}
