// Stand-in server for the app's tests and start runner: the share report (HttpHelper reportShare),
// counted per shared item as "type id".
package viva.stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareApi implements Area {
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer s) {
        s.on(CoreApi.API, "/article/share", r -> {
            if (r.get("id").isEmpty() || r.get("type").isEmpty()) {
                return Reply.error(-1, "id and type are needed");
            }
            shares.merge(r.get("type") + " " + r.get("id"), 1, Integer::sum);
            return Reply.ok("");
        });
    }
}
