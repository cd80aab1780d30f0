// Stand-in for the app's REST backend: one endpoint. Returns a Map or List (sent as JSON), a
// String (sent as text) or a byte[] (sent as Req.contentType).
package sandbox.backend;

public interface Handler {
    Object handle(Req r) throws Exception;
}
