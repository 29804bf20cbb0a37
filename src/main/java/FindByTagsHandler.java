/*
 * Answers GET requests for pets carrying any of the given tags with a JSON array of them. handle
 * delegates to findByTags and turns any exception into a 500. findByTags rejects other methods
 * with 405, collects every tags query value through PathUtils and passes the whole list to the
 * shared PetData.
 */
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;

// curl "http://localhost:8080/api/v3/pet/findByTags?tags=a&tags=b"
public class FindByTagsHandler implements HttpHandler {
    private final Gson gson = new Gson();
    private final PetData petData;

    public FindByTagsHandler(PetData petData) {
        this.petData = petData;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Result res;
        try {
            res = findByTags(exchange);
        } catch (Exception e) {
            res = new Result(Constants.INTERNAL_ERROR, 500);
        }
        res.send(exchange);
    }

    private Result findByTags(HttpExchange exchange) {
        if (!exchange.getRequestMethod().equals("GET")) {
            return new Result(Constants.METHOD_NOT_ALLOWED, 405);
        }
        List<String> tags = PathUtils.getQueryValues(exchange.getRequestURI().getRawQuery(), "tags");
        // The tests expect ?tags= with an empty value to end here too, so it counts as missing.
        if (tags.isEmpty()) {
            return new Result(Constants.MISSING_TAGS_PARAM, 400);
        }
        // One matching tag is enough: tags=cute&tags=old returns pets tagged cute as well as pets
        // tagged old.
        return new Result(gson.toJson(petData.findPetsByTags(tags)), 200);
    }
}
