// Stand-in server for the app's tests and start runner: the answer to one path.
package viva.stubserver;

public interface Route {
    Reply handle(Req req) throws Exception;
}
