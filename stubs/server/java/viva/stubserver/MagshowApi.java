// Stand-in server for the app's tests and start runner: the app API's magshows (HttpHelper
// getMyMagshowList, getMagshowListDetails, deleteMyMagShow, setPermission, URL_MAGSHOW_ADDMAG), from
// data/magshow.json; an upload is stored with the xml of its zip, and its xml is served.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MagshowApi implements Area {
    static final String XML = "/magshow/xml/";
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        s.on(CoreApi.API, "/magshow/mine", r -> withUser(r, u -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : all()) {
                if (Json.num(e.getAsJsonObject(), "uid") == Json.num(u, "uid")) {
                    mine.add(item(e.getAsJsonObject()));
                }
            }
            int start = Math.min(r.getInt("start", 0), mine.size()), end = Math.min(start + r.getInt("end", 20), mine.size());
            JsonArray page = new JsonArray();
            for (int i = start; i < end; i++) {
                page.add(mine.get(i));
            }
            return Reply.ok(Json.obj("maglist", page));
        }));
        s.on(CoreApi.API, "/magshow/delete", r -> withUser(r, u -> {
            JsonObject m = own(u, r.getInt("id", 0));
            if (m == null) {
                return Reply.error(-1, "杂志秀不存在");
            }
            all().remove(m);
            return Reply.ok("");
        }));
        s.on(CoreApi.API, "/magshow/permission", r -> withUser(r, u -> {
            JsonObject m = own(u, r.getInt("id", 0));
            int status = r.getInt("status", 0);
            if (m == null || (status != 1 && status != 2)) {
                return Reply.error(-1, "更改失败");
            }
            m.addProperty("status", status);
            return Reply.ok("");
        }));
        s.on(CoreApi.API, "/magshow/detail", r -> {
            JsonObject m = byId(r.getInt("id", 0));
            if (m == null) {
                return Reply.error(-1, "杂志秀不存在");
            }
            return Reply.ok(Json.obj("type", m.get("type"), "status", m.get("status"), "creatorUid", m.get("uid"),
                    "sharePath", share(m), "xmlPath", xml(m)));
        });
        s.on(CoreApi.API, XML + "*", r -> {
            JsonObject m = byId(Integer.parseInt(r.path.substring(XML.length()).replace(".xml", "")));
            return m == null ? Reply.status(404)
                    : Reply.bytes("text/xml; charset=utf-8", Json.str(m, "xml").getBytes(StandardCharsets.UTF_8));
        });
        s.on(CoreApi.API, "/magshow/add", r -> withUser(r, u -> add(u, r)));
    }


    private Reply withUser(Req r, Users.UserRoute route) throws Exception {
        return server.users().withUser(r, data(), route);
    }

    private JsonObject data() {
        return server.data("magshow.json").getAsJsonObject();
    }

    private JsonArray all() {
        return data().getAsJsonArray("magshows");
    }

    private JsonObject byId(int id) {
        synchronized (data()) {
            for (JsonElement e : all()) {
                if (Json.num(e.getAsJsonObject(), "id") == id) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
    }

    private JsonObject own(JsonObject u, int id) {
        JsonObject m = byId(id);
        return m != null && Json.num(m, "uid") == Json.num(u, "uid") ? m : null;
    }

    private static String share(JsonObject m) {
        return "http://wap.reader.example/magshow?id=" + Json.num(m, "id");
    }

    private static String xml(JsonObject m) {
        return "http://" + CoreApi.API + XML + Json.num(m, "id") + ".xml";
    }

    private static JsonObject item(JsonObject m) {
        return Json.obj("id", m.get("id"), "type", m.get("type"), "title", m.get("title"), "logo", m.get("logo"),
                "createAt", m.get("createAt"), "status", m.get("status"), "sharePath", share(m), "xmlPath", xml(m));
    }

    /**
     * A multipart body whose part "ok" is a zip holding magshow.xml: the magshow gets the cover's
     * type and title from it, and the status asked for (1 only me, 2 everyone).
     */
    private Reply add(JsonObject u, Req r) throws Exception {
        String xml = null;
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int zipAt = body.indexOf("PK\u0003\u0004");
        if (zipAt >= 0) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.body, zipAt, r.body.length - zipAt));
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if ("magshow.xml".equals(e.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    xml = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }
        }
        Matcher head = Pattern.compile("<head>.*?<type>(\\d+)</type>.*?<title>.*?<title>([^<]*)</title>", Pattern.DOTALL)
                .matcher(xml == null ? "" : xml);
        int status = r.getInt("status", 0);
        if (!head.find() || (status != 1 && status != 2)) {
            return Reply.error(-1, "生成失败");
        }
        JsonObject m = Json.obj("id", Json.num(data(), "nextId"), "uid", u.get("uid"), "type", Integer.parseInt(head.group(1)),
                "title", head.group(2), "logo", "http://static.example/img/feed_a.png", "createAt", System.currentTimeMillis(),
                "status", status, "xml", xml);
        data().addProperty("nextId", Json.num(data(), "nextId") + 1);
        all().add(m);
        return Reply.ok(item(m));
    }
}
