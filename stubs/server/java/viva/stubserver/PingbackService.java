// Stand-in server for the app's tests and start runner: the pingback server (PingBackService
// posts its gzip packs there): keeps every pack it gets; StubServer.hits counts them.
package viva.stubserver;

import java.util.ArrayList;
import java.util.List;

public class PingbackService implements Area {
    private final List<String> packs = new ArrayList<>();

    @Override
    public void register(StubServer s) {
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
