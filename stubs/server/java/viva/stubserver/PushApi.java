// Stand-in server for the app's tests and start runner: the evening hot articles that the ODP
// alarm fetches (HttpHelper getHotArticle), from data/push.json, each a block of its own; and the
// festival skin (a zip of the tab icons ChangeSkinService needs, each the picture img/ad.png).
package viva.stubserver;


import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PushApi implements Area {
    @Override
    public void register(StubServer s) {
        s.on("static.example", "/skin/festival.zip", r -> {
            byte[] png = Files.readAllBytes(Json.file("img/ad.png").toPath());
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (String icon : new String[] {"cw", "w", "b", "cb"}) {
                    for (int i = icon.length() == 1 ? 0 : 1; i <= 6; i++) {
                        out.putNextEntry(new ZipEntry(i + icon + ".png"));
                        out.write(png);
                    }
                }
            }
            return Reply.bytes("application/zip", zip.toByteArray());
        });
    }
}
