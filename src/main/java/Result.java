/*
 * Pairs a response body with an HTTP status code, so handlers can decide the reply first and write
 * it once at the end. send sets a plain-text UTF-8 header, sends the status with the body's byte
 * length, then writes the bytes and closes the stream.
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Result {
    private final String body;
    private final int statusCode;

    public Result(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    // Writes this result as the answer to the exchange, as plain text
    public void send(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not chars, so it matches what is written: "é" is one char
        // but two bytes.
        exchange.sendResponseHeaders(statusCode, bytes.length);
        // Closing the response stream with try-with-resources completes the exchange even if the
        // write throws.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
