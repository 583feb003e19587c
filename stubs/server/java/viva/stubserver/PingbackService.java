// Stand-in server for the app's tests and start runner: the pingback server (PingBackService
// posts its gzip packs there): keeps every pack it gets; StubServer.hits counts them.
package viva.stubserver;

import java.util.ArrayList;
import java.util.List;

public class PingbackService implements Area {
    private static final List<String> packs = new ArrayList<>();

    /** The packs (JSON text) received since start (tests call it from any class loader). */
    @SuppressWarnings("unchecked")
    public static List<String> packs() throws Exception {
        java.lang.reflect.Field f = ClassLoader.getSystemClassLoader().loadClass(PingbackService.class.getName())
                .getDeclaredField("packs");
        f.setAccessible(true);
        List<String> all = (List<String>) f.get(null);
        synchronized (all) {
            return new ArrayList<>(all);
        }
    }

    @Override
    public void register(StubServer s) {
        synchronized (packs) {
            packs.clear();
        }
        s.on("pingback.example", "/log/interface/ping_back.jsp", r -> {
            if (r.body.length == 0) {
                return Reply.error(-1, "empty pack");
            }
            synchronized (packs) {
                packs.add(r.text());
            }
            return Reply.ok("");
        });
    }
}
