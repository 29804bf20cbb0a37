/*
 * Drives each pet endpoint end to end over HTTP and checks exact status codes and body strings.
 * Before each test, start gives it a fresh server and with it an empty PetData, and stop shuts
 * that server down after the test, so no pets carry over between tests. Requests go through the
 * two send helpers, pet builds the JSON bodies, and assertAnswer compares both status and body.
 */
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Starts the real server on a free port and sends it the requests of ../shared/jobs.md
class PetStoreTest {
    private final HttpClient client = HttpClient.newHttpClient();
    private HttpServer server;

    @BeforeEach
    void start() throws Exception {
        // Port 0 asks for any free port; send reads the real one back from the server address.
        server = Main.start(0);
    }

    @AfterEach
    void stop() {
        // A delay of 0 stops without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Builds the URL from the bound port; a null body sends no body and a null contentType omits
     * the header, which the upload test uses for its missing-header case.
     */
    private HttpResponse<String> send(String method, String path, String contentType, byte[] body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + server.getAddress().getPort() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> send(String method, String path, String json) throws Exception {
        // Always sends application/json; the string is encoded with the platform default charset,
        // and a null json sends no body.
        return send(method, path, "application/json", json == null ? null : json.getBytes());
    }

    /**
     * Builds a pet as JSON with a fixed category and one photo URL, in the order of Pet's fields,
     * so server answers can be compared as exact strings.
     */
    private static String pet(long id, String name, String status, String tag) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"category\":{\"id\":1,\"name\":\"Dogs\"},\"photoUrls\":[\"url1\"],"
                + "\"tags\":[{\"id\":1,\"name\":\"" + tag + "\"}],\"status\":\"" + status + "\"}";
    }

    private static void assertAnswer(int status, String body, HttpResponse<String> response) {
        // The body doubles as the failure message, so a wrong status still shows what the server
        // said.
        assertEquals(status, response.statusCode(), response.body());
        assertEquals(body, response.body());
    }

    @Test
    void addPet() throws Exception {
        // A successful POST echoes the stored pet, and the GET after it shows that the pet was
        // kept.
        assertAnswer(200, pet(1, "Fluffy", "available", "cute"), send("POST", "/api/v3/pet", pet(1, "Fluffy", "available", "cute")));
        assertAnswer(200, pet(1, "Fluffy", "available", "cute"), send("GET", "/api/v3/pet/1", null));
        assertAnswer(400, "Validation exception: 'name' is required", send("POST", "/api/v3/pet", "{\"id\":2,\"photoUrls\":[\"u\"]}"));
        // A number where the name string belongs must fail conversion rather than pass validation.
        assertAnswer(400, "Input error: unable to convert input to io.swagger.petstore.model.Pet",
                send("POST", "/api/v3/pet", "{\"id\":2,\"name\":5,\"photoUrls\":[\"u\"]}"));
    }

    @Test
    void updatePet() throws Exception {
        send("POST", "/api/v3/pet", pet(1, "Fluffy", "available", "cute"));
        assertAnswer(200, pet(1, "Rex", "sold", "big"), send("PUT", "/api/v3/pet", pet(1, "Rex", "sold", "big")));
        assertAnswer(200, pet(1, "Rex", "sold", "big"), send("GET", "/api/v3/pet/1", null));
        // PUT only updates existing pets; id 2 was never added.
        assertAnswer(404, "Pet not found", send("PUT", "/api/v3/pet", pet(2, "Rex", "sold", "big")));
        // Leaving out the id gets its own 400 instead of a lookup.
        assertAnswer(400, "No Pet provided. Try again?", send("PUT", "/api/v3/pet", "{\"name\":\"Rex\",\"photoUrls\":[\"u\"]}"));
    }

    @Test
    void findPetById() throws Exception {
        send("POST", "/api/v3/pet", pet(2, "Rex", "sold", "big"));
        assertAnswer(200, pet(2, "Rex", "sold", "big"), send("GET", "/api/v3/pet/2", null));
        assertAnswer(404, "Pet not found", send("GET", "/api/v3/pet/3", null));
        // A non-numeric id on GET has its own message, unlike the conversion error on POST and
        // DELETE.
        assertAnswer(400, "Invalid petId format", send("GET", "/api/v3/pet/abc", null));
    }

    @Test
    void updatePetWithFormData() throws Exception {
        send("POST", "/api/v3/pet", pet(1, "Fluffy", "available", "cute"));
        send("POST", "/api/v3/pet", pet(2, "Rex", "available", "big"));
        // Query parameters overwrite name and status while the tag and other fields stay as they
        // were.
        assertAnswer(200, pet(1, "Fluff", "sold", "cute"), send("POST", "/api/v3/pet/1?name=Fluff&status=sold", null));
        // Only status is sent here, so the GET below checks that the name Rex survives.
        send("POST", "/api/v3/pet/2?status=pending", null);
        assertAnswer(200, pet(2, "Rex", "pending", "big"), send("GET", "/api/v3/pet/2", null));
        assertAnswer(404, "Pet not found", send("POST", "/api/v3/pet/3?status=sold", null));
        assertAnswer(400, "Input error: couldn't convert `abc` to type `class java.lang.Long`", send("POST", "/api/v3/pet/abc?status=sold", null));
    }

    @Test
    void deletePet() throws Exception {
        send("POST", "/api/v3/pet", pet(1, "Fluffy", "available", "cute"));
        assertAnswer(200, "Pet deleted", send("DELETE", "/api/v3/pet/1", null));
        assertAnswer(404, "Pet not found", send("GET", "/api/v3/pet/1", null));
        assertAnswer(400, "Input error: couldn't convert `invalid_type` to type `class java.lang.Long`", send("DELETE", "/api/v3/pet/abc", null));
    }

    @Test
    void uploadImage() throws Exception {
        send("POST", "/api/v3/pet", pet(1, "Fluffy", "available", "cute"));
        HttpResponse<String> response = send("POST", "/api/v3/pet/1/uploadImage?additionalMetadata=photo", "application/octet-stream", "picture".getBytes());
        assertEquals(200, response.statusCode(), response.body());
        // Takes the second photo URL, the one the upload added after url1, and reads it as a file
        // path to check the stored bytes.
        String photoUrls = send("GET", "/api/v3/pet/1", null).body().replaceAll(".*\"photoUrls\":\\[\"url1\",\"([^\"]+)\"].*", "$1");
        assertEquals("picture", Files.readString(Path.of(photoUrls)));
        // Only application/octet-stream is accepted, an empty body is rejected, and an unknown pet
        // gives 404.
        assertAnswer(415, "HTTP 415 Unsupported Media Type", send("POST", "/api/v3/pet/1/uploadImage", "image/png", "picture".getBytes()));
        assertAnswer(400, "Missing Content-Type header", send("POST", "/api/v3/pet/1/uploadImage", null, "picture".getBytes()));
        assertAnswer(400, "No file uploaded", send("POST", "/api/v3/pet/1/uploadImage", "application/octet-stream", new byte[0]));
        assertAnswer(404, "Pet not found", send("POST", "/api/v3/pet/2/uploadImage", "application/octet-stream", "picture".getBytes()));
    }

    @Test
    void findPetsByStatus() throws Exception {
        send("POST", "/api/v3/pet", pet(1, "Fluffy", "available", "cute"));
        send("POST", "/api/v3/pet", pet(2, "Rex", "sold", "big"));
        send("POST", "/api/v3/pet", pet(3, "Tom", "sold", "cute"));
        // Pets 2 and 3 are the sold ones; the expected array lists them in id order.
        assertAnswer(200, "[" + pet(2, "Rex", "sold", "big") + "," + pet(3, "Tom", "sold", "cute") + "]",
                send("GET", "/api/v3/pet/findByStatus?status=sold", null));
        assertAnswer(200, "[]", send("GET", "/api/v3/pet/findByStatus?status=pending", null));
        assertAnswer(400, Constants.MISSING_STATUS_PARAM, send("GET", "/api/v3/pet/findByStatus", null));
        assertAnswer(400, String.format(Constants.INVALID_STATUS_PARAM, "lost"), send("GET", "/api/v3/pet/findByStatus?status=lost", null));
        assertAnswer(405, Constants.METHOD_NOT_ALLOWED, send("POST", "/api/v3/pet/findByStatus?status=sold", null));
    }

    @Test
    void findPetsByTags() throws Exception {
        send("POST", "/api/v3/pet", pet(1, "Fluffy", "available", "cute"));
        send("POST", "/api/v3/pet", pet(2, "Rex", "sold", "big"));
        send("POST", "/api/v3/pet", pet(3, "Tom", "pending", "old"));
        // Pet 4 has no tags field and must be left out without breaking the search.
        send("POST", "/api/v3/pet", "{\"id\":4,\"name\":\"Bare\",\"photoUrls\":[\"u\"]}");
        // cute matches pet 1 and old matches pet 3, while big on pet 2 was not asked for.
        assertAnswer(200, "[" + pet(1, "Fluffy", "available", "cute") + "," + pet(3, "Tom", "pending", "old") + "]",
                send("GET", "/api/v3/pet/findByTags?tags=cute&tags=old", null));
        assertAnswer(400, Constants.MISSING_TAGS_PARAM, send("GET", "/api/v3/pet/findByTags?tags=", null));
        assertAnswer(405, Constants.METHOD_NOT_ALLOWED, send("DELETE", "/api/v3/pet/findByTags?tags=cute", null));
    }

    @Test
    void wrongMethod() throws Exception {
        // Each path exists but not for this method: the pet root, the upload path and a single
        // pet.
        assertAnswer(405, "Method Not Allowed", send("DELETE", "/api/v3/pet", null));
        assertAnswer(405, "Method Not Allowed", send("GET", "/api/v3/pet/1/uploadImage", null));
        assertAnswer(405, "Method Not Allowed", send("PUT", "/api/v3/pet/1", null));
    }
}
