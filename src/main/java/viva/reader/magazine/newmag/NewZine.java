package viva.reader.magazine.newmag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import viva.reader.magazine.Zine;
import viva.reader.magazine.oldmag.VMagReader;

/**
 * The X2 magazine format. Its manifest "x2.json" groups the pages by article; the catalog is an
 * article marked "catalog". Its pages use the shared X2 scripts that VmagHelper.copyX2Assets puts
 * into the workspace ("x2/").
 * {"name": "...", "articles": [{"id": "a1", "catalog": false, "pages": [{"key": "a1_1",
 * "file": "a1/1.html", "res": ["a1/1.jpg"]}]}]}
 */
public class NewZine extends Zine {

    public NewZine(VMagReader reader, File workSpace, DisplayInfo displayInfo) {
        super(reader, workSpace, displayInfo);
    }

    @Override
    protected String getManifestName() {
        return "x2.json";
    }

    @Override
    protected void parse(JSONObject manifest) throws JSONException {
        mMagName = manifest.optString("name");
        JSONArray articles = manifest.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            JSONArray pages = article.getJSONArray("pages");
            for (int j = 0; j < pages.length(); j++) {
                Page page = new Page(pages.getJSONObject(j), article.optString("id"));
                page.catalog = article.optBoolean("catalog");
                mPages.add(page);
            }
        }
    }

    @Override
    public boolean getCatalogPagesName() {
        return false;
    }
}
