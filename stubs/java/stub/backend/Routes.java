/* Part of the backend stand-in (see BackendServer): one area's endpoints. */
package stub.backend;

public interface Routes {
    void register(Router router, Store store);
}
