// Stand-in server for the app's tests and start runner: the image hosts; any path answers with
// the PNG of the same file name in data/img.
package viva.stubserver;

import java.io.File;
import java.nio.file.Files;

public class ImageService implements Area {
    @Override
    public void register(StubServer s) {
        for (String host : new String[] {"static.example", "static.media-cdn.example"}) {
            s.on(host, "/*", r -> {
                File f = Json.file("img/" + r.path.substring(r.path.lastIndexOf('/') + 1));
                return f.isFile() ? Reply.bytes("image/png", Files.readAllBytes(f.toPath())) : Reply.status(404);
            });
        }
    }
}
