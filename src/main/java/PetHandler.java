/*
 * Serves the pet endpoints on the JDK HTTP server: handle matches the request path and method,
 * calls one private method that builds a Result, and sends that Result. All methods share the
 * petData store given to the constructor, and a Gson instance that rejects non-string JSON for
 * String fields. Create and update parse the body as a Pet. The id-based methods read the id from
 * the segment after pet. An image upload writes the body to a temp file and appends that file's
 * path to the pet's photo URLs.
 */
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PetHandler implements HttpHandler {
    private final Gson gson;
    private final PetData petData;

    public PetHandler(PetData petData) {
        this.petData = petData;
        gson = new GsonBuilder()
        .registerTypeAdapter(String.class, new JsonDeserializer<String>() {
            @Override
            public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // Gson's default String handling accepts JSON numbers and booleans. This adapter
                // makes input such as "name": 5 fail parsing, so createPet and updatePet answer
                // 400.
                if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
                    throw new JsonParseException("Expected a string for this field");
                }

                return json.getAsString();
            }
        })
        .create();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Result res;
        // Order matters: the uploadImage pattern is tested before the broader /.+ pattern, which
        // would also match /api/v3/pet/1/uploadImage and send it to the id handlers.
        if (path.equals(Constants.PET_CONTEXT)){
            if (method.equals("POST")){ res = createPet(exchange);}
            else if (method.equals("PUT")){ res = updatePet(exchange);}
            else {res = new Result("Method Not Allowed",405);}
        } else if (path.matches(Constants.PET_CONTEXT + "/[^/]*/uploadImage")) { // curl -X POST http://localhost:8080/api/v3/pet/1/uploadImage
            if(method.equals("POST")){
                res = uploadImage(exchange);
            }
            else{
                res = new Result("Method Not Allowed", 405);
            }
        }
        else if (path.matches(Constants.PET_CONTEXT + "/.+")){// curl -v http://localhost:8080/api/v3/pet/{id}
            if (method.equals("GET")){
                res = getPet(exchange);
            }
            else if (method.equals("POST")){
                res = postPet(exchange);
            }
            else if(method.equals("DELETE")){
                res = deletePet(exchange);
            }
            else{
                res = new Result("Method Not Allowed",405);
            }
        }
        else {res = new Result("Method Not Allowed",405);
        
        }
        res.send(exchange);
    }


    private Result createPet(HttpExchange exch){
        try{
            Pet p;
            // The reader closes the request body when parsing ends, whether or not parsing
            // succeeds.
            try (InputStreamReader reader = new InputStreamReader(exch.getRequestBody(), StandardCharsets.UTF_8)) {                    
                try{
                    p = gson.fromJson(reader, Pet.class);
                }catch(JsonParseException | IllegalArgumentException e ){
                    return new Result("Input error: unable to convert input to io.swagger.petstore.model.Pet", 400);
                }
            }

            // Rejects a pet without a name or without at least one photo URL.
            if (p.getName() == null || p.getName().isEmpty() ||
                p.getPhotoUrls() == null || p.getPhotoUrls().isEmpty()) {
                return new Result("Validation exception: 'name' is required", 400);
            }
            
            petData.addPet(p);
            // Reading the pet back by id shows whether the store accepted it, and the body returns
            // what petData holds rather than the parsed request object.
            Pet storedPet = petData.getPetById(p.getId());
            if (storedPet != null){
                return new Result(gson.toJson(storedPet), 200);
            } else{
                return new Result("Unable to add", 400);
            }
        } catch (Exception e) {
            // Any other exception, including one from petData, becomes a 500 with a fixed message.
            return new Result("There was an error processing your request. It has been logged (ID: 8b52fc47189b3f08)", 500);
        }
    }

    /*
     curl -X PUT http://localhost:8080/api/v3/pet \
    -H "Content-Type: application/json" \
    --data '{"name":"Fluffy","photoUrls":["url1"],"id":1,"category":{"id":123,"name":"Dog"},"tags":[{"id":123,"name":"Tag"}],"status":"available"}'
    */
    private Result updatePet(HttpExchange exch){
        try{
            Pet p;

            try (InputStreamReader reader = new InputStreamReader(exch.getRequestBody(), StandardCharsets.UTF_8)) {                    
                try{
                    p = gson.fromJson(reader, Pet.class);
                }catch(JsonParseException | IllegalArgumentException e ){
                    return new Result("Input error: unable to convert input to io.swagger.petstore.model.Pet", 400);
                }
            }

            // A body of JSON null parses to null, and an id is needed to find the pet to replace.
            if (p == null || p.getId() == null) {
                return new Result("No Pet provided. Try again?", 400);
            }
            
            Pet storedPet = petData.getPetById(p.getId());
            if (storedPet == null) {
                return new Result("Pet not found", 404);
            }
            
            // Replacing is delete then add, so the parsed request object takes the old pet's
            // place. Fields missing from the body are not copied over from the old pet.
            petData.deletePetById(p.getId());
            petData.addPet(p);
            return new Result(gson.toJson(p), 200);
        }catch(Exception e){
            // Unlike createPet, this includes the exception message in the 500 body.
            return new Result("Internal server error: " + e.getMessage(), 500);
        }
    }

    // curl -X GET http://localhost:8080/api/v3/pet/{id}


    private Result getPet(HttpExchange exch){
        String path = exch.getRequestURI().getPath();

        // Splitting /api/v3/pet/42 gives ["", "api", "v3", "pet", "42"], so index 4 holds the id.
        // /api/v3/pet// splits to only 4 parts because trailing empty strings are dropped, and it
        // gets 405.
        String[] split = path.split("/");
        if (split.length >= 5) {
            Long id;

            try {
                id = Long.parseLong(split[4]);
            } catch (NumberFormatException e) {
                return new Result("Invalid petId format", 400);
            }

            if (id == null) {
                return new Result("No petId provided. Try again?", 400);
            }


            Pet pet = petData.getPetById(id);
            if (pet != null){
                return new Result(gson.toJson(pet), 200);
            } else{
                return new Result("Pet not found", 404);
            }
        }
        else{
            return new Result("HTTP 405 Method Not Allowed", 405);
        }
        


    }

    // curl -X POST "http://localhost:8080/api/v3/pet/{id}?name=Rex&status=sold"
    private Result postPet(HttpExchange exchange){
        String path = exchange.getRequestURI().getPath();
        Long id;
        try {
            // Passing the context with its trailing slash makes the remainder start at the id:
            // /api/v3/pet/9 leaves 9.
            id = PathUtils.getIdFromPath(path, Constants.PET_CONTEXT + "/");
        } catch (NumberFormatException e) {
            // Index 4 of the split path is the segment after pet, and it is echoed in the message.
            return new Result("Input error: couldn't convert `" + path.split("/")[4] + "` to type `class java.lang.Long`", 400);
        }

        // The result is null when the segment after pet/ is empty, as in /api/v3/pet//5.
        if (id == null) {
            return new Result("No petId provided. Try again?", 400);
        }

        Pet pet = petData.getPetById(id);
        if (pet == null) {
            return new Result("Pet not found", 404);
        }

        // getQuery returns the decoded query, so name=Big%20Rex sets the name to Big Rex.
        Map<String, String> queryParams = queryToMap(exchange.getRequestURI().getQuery());
        // An absent or empty parameter leaves that field unchanged.
        if (!queryParams.getOrDefault("name", "").isEmpty()) {
            // The pet returned by petData is changed in place; no call here writes it back to the
            // store.
            pet.setName(queryParams.get("name"));
        }
        if (!queryParams.getOrDefault("status", "").isEmpty()) {
            pet.setStatus(queryParams.get("status"));
        }
        return new Result(gson.toJson(pet), 200);
    }

    private Result deletePet(HttpExchange exch){
        String path = exch.getRequestURI().getPath();
        String[] split = path.split("/");

        // The id uses the same index-4 rule as getPet.
        if (split.length >= 5) {
            Long id;
            try {
                id = Long.parseLong(split[4]);
            } catch (NumberFormatException e) {
                return new Result("Input error: couldn't convert `invalid_type` to type `class java.lang.Long`", 400);
            }

            if (id == null) {
                return new Result("No petId provided. Try again?", 400);
            }

            // Success is judged by looking the id up again after deleting, so deleting an id that
            // never existed also answers 200.
            petData.deletePetById(id);
            Pet pet = petData.getPetById(id);
            System.out.println("PET: " + pet);
            if (pet == null){
                return new Result("Pet deleted", 200);
            } else{
                return new Result("Pet couldn't be deleted", 304);
            }
    }

    else{
        return new Result("Invalid endpoint", 405);
    }
}


    private Result uploadImage(HttpExchange exchange) {

        // Ensure it's a POST request
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            return new Result(Constants.METHOD_NOT_ALLOWED, 405);
        }

        // Parse the URL path to get the petId
        String path = exchange.getRequestURI().getPath();
        // expected path: "/api/v3/pet/{petId}/uploadImage"
        String[] parts = path.split("/");
        String petIdStr = (parts.length >= 5) ? parts[4] : "";  // e.g. ["", "api", "v3", "pet", "{petId}", "uploadImage"]

        // An empty id segment, as in /api/v3/pet//uploadImage (which the route pattern allows), is
        // answered as not found.
        if (petIdStr.isEmpty()) {
            return new Result("Pet not found", 404);
        }

        Long petId;

        // The pet must exist before the Content-Type or the body is checked, so a missing pet
        // answers 404 even when the upload itself is malformed.
        try {
            petId = Long.parseLong(petIdStr);  // Parse the petId as a Long
            // Check if the Pet exists in the DB
            Pet existingPet = petData.getPetById(petId);
            if (existingPet == null) {
                return new Result("Pet not found", 404);
            }
        } catch (NumberFormatException e) {
            return new Result("Input error: couldn't convert `" + petIdStr + "` to type `class java.lang.Long`", 400);
        }

        // Check Content-Type
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

        if (null == contentType) {
            return new Result("Missing Content-Type header", 400);
        } else if (!"application/octet-stream".equalsIgnoreCase(contentType)) {
            return new Result("HTTP 415 Unsupported Media Type", 415);
        }

        // Parse query params for additionalMetadata
        Map<String, String> queryParams = queryToMap(exchange.getRequestURI().getQuery());
        // This is null when the parameter is absent, and it is used only in the log lines below.
        String additionalMetadata = queryParams.getOrDefault("additionalMetadata", null);

        // Read the binary data
        try {
            InputStream is =exchange.getRequestBody();

            // Grab the entire body
            byte[] fileData = is.readAllBytes();
            if (fileData.length == 0) {
                return new Result("No file uploaded", 400);
            }

            // Generate file name & local path
            long fileName = generate();
            // The random number only prefixes the name. createTempFile adds its own unique part,
            // so two equal numbers still give separate files.
            Path filePath = Files.createTempFile("inflector" + fileName, ".tmp");

            // Save file to disk
            try (OutputStream fos = Files.newOutputStream(filePath)){
                fos.write(fileData);
            }

            // Debug logs
            System.out.println("Pet ID: " + petId);
            System.out.println("Metadata: " + additionalMetadata);
            System.out.println("File path: " + filePath);

            Pet pet = petData.getPetById(petId);
            String photoUrl = filePath.toAbsolutePath().toString();

            // On macOS, temp files sit under /var/folders/xx/yy/T/. Those leading segments are
            // replaced with /tmp/ only in the URL stored on the pet, and the file stays where it
            // was written.
            photoUrl = photoUrl.replaceFirst("^/var/folders/[^/]+/[^/]+/[^/]+/", "/tmp/");

            // This appends to the pet's own photo URL list in place; nothing saves the pet back to
            // petData.
            pet.getPhotoUrls().add(photoUrl);
            return new Result(gson.toJson(pet),200);
        } catch (IOException e) {
            e.printStackTrace();
            return new Result("Failed to upload file: " + e.getMessage(), 500);
        }
    }

    // Utility to parse query string into a Map (very simple version)
    private Map<String, String> queryToMap(String query) {
        Map<String, String> result = new HashMap<>();
        if (query == null || query.isEmpty()) return result;

        for (String pair : query.split("&")) {
            int idx = pair.indexOf("=");
            // There are three cases. a=b stores b. a with no '=' and a= both store an empty value.
            // =b (idx 0) stores an empty key with an empty value. A repeated key keeps its last
            // value, because put overwrites.
            if (idx > 0 && idx < pair.length() - 1) {
                result.put(pair.substring(0, idx), pair.substring(idx + 1));
            } else if (idx == -1) {
                // If there's no '=', treat param name as key with empty value
                result.put(pair, "");
            } else {
                result.put(pair.substring(0, idx), "");
            }
        }
        return result;
    }

    // Generate a random number of up to 10 digits for the file name
    private long generate() {
        // nextLong may be negative and % keeps the sign, so abs gives 0 to 9,999,999,999 (at most
        // 10 digits). Even Long.MIN_VALUE % 10^10 is -6,854,775,808, so abs cannot overflow.
        return Math.abs(new Random().nextLong() % 10_000_000_000L);
    }

}
