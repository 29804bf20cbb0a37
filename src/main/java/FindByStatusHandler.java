/*
 * Answers GET requests for pets in one status with a JSON array of them. handle runs findByStatus,
 * which checks the method, reads the status query values through PathUtils and checks the first
 * one against a fixed list before asking the shared PetData. Any exception becomes a 500, and
 * every outcome, error or success, is written once through Result.send.
 */
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;

// curl "http://localhost:8080/api/v3/pet/findByStatus?status=available"
public class FindByStatusHandler implements HttpHandler {
    /**
     * Allowed statuses, matched by exact, case-sensitive string; any other value, such as "lost",
     * gets a 400.
     */
    private static final List<String> STATUSES = List.of("available", "pending", "sold");
    private final Gson gson = new Gson();
    private final PetData petData;

    public FindByStatusHandler(PetData petData) {
        this.petData = petData;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Result res;
        try {
            res = findByStatus(exchange);
        } catch (Exception e) {
            // Catching every exception here means a failed lookup or serialization still gets a
            // 500 reply on the exchange.
            res = new Result(Constants.INTERNAL_ERROR, 500);
        }
        res.send(exchange);
    }

    private Result findByStatus(HttpExchange exchange) {
        if (!exchange.getRequestMethod().equals("GET")) {
            return new Result(Constants.METHOD_NOT_ALLOWED, 405);
        }
        List<String> statuses = PathUtils.getQueryValues(exchange.getRequestURI().getRawQuery(), "status");
        if (statuses.isEmpty()) {
            return new Result(Constants.MISSING_STATUS_PARAM, 400);
        }
        // Only the first value is used, so ?status=sold&status=pending lists sold pets alone.
        String status = statuses.get(0);
        if (!STATUSES.contains(status)) {
            return new Result(String.format(Constants.INVALID_STATUS_PARAM, status), 400);
        }
        // A status no pet has gives 200 with the body [] rather than an error.
        return new Result(gson.toJson(petData.findPetsByStatus(status)), 200);
    }
}
