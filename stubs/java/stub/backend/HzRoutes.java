/* Part of the backend stand-in (see BackendServer): the endpoints of one area. */
package stub.backend;

public class HzRoutes implements Routes {
    @Override
    public void register(Router router, Store store) {
    }
}
