// Stand-in server for the app's tests and start runner: the answer to one path.
package viva.stubserver;

public interface Route {
    Reply handle(Req req) throws Exception;

    /** Serves the uploaded pictures of a map by the file name that ends the path (404 when missing). */
    static Route pictures(java.util.Map<String, byte[]> byName) {
        return r -> {
            byte[] b;
            synchronized (byName) {
                b = byName.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            }
            return b == null ? Reply.status(404) : Reply.bytes("image/jpeg", b);
        };
    }
}
