// Stand-in server for the app's tests and start runner: one area of the app's servers.
package viva.stubserver;

/**
 * A class in this package that implements Area is made at every start and adds its endpoints
 * with StubServer.on(host, path, route); it keeps what it needs in fields of its own.
 */
public interface Area {
    void register(StubServer server);
}
