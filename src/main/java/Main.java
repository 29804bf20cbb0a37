/*
 * Builds the pet store HTTP server. One PetData instance is shared by the three handlers
 * registered on their context paths, so a pet added through one path is visible to the searches.
 * start returns the running server so callers can read its port or stop it.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class Main {
    public static void main(String[] args) throws IOException {
        start(8080);
    }

    public static HttpServer start(int port) throws IOException {
        PetData petData = new PetData();
        // Port 0 lets the system pick a free port, which the tests use; backlog 0 leaves the queue
        // length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(Constants.PET_CONTEXT, new PetHandler(petData));
        server.createContext(Constants.PET_STATUS_CONTEXT, new FindByStatusHandler(petData));
        server.createContext(Constants.PET_TAG_CONTEXT, new FindByTagsHandler(petData));
        server.start();
        // The port is read back from the bound address because the requested one may be 0.
        System.out.println("Pet store listening on port " + server.getAddress().getPort());
        return server;
    }
}
