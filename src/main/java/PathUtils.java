/*
 * Pulls values out of a request URI: a numeric id that follows a context prefix in the path, and
 * every non-empty decoded value of a named query parameter. Both methods are static and keep no
 * state, and they return null or an empty list when the input holds nothing.
 */
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PathUtils {
    public static Long getIdFromPath(String path, String contextPath) throws NumberFormatException {
        if (path == null || contextPath == null) {
            return null;
        }
        // The first contextPath.length() characters are cut without checking them, so a path
        // shorter than the context throws StringIndexOutOfBoundsException. Example: /api/v3/pet/7
        // with context /api/v3/pet/ leaves 7.
        String relativePath = path.substring(contextPath.length());
        if (relativePath.isEmpty() || relativePath.equals("/")) {
            return null;
        }
        // Only the first segment counts, so 7/uploadImage yields 7.
        String[] parts = relativePath.split("/");
        String idPart = (parts.length > 0) ? parts[0] : null;
        if (idPart == null || idPart.isEmpty()) {
            return null;
        }
        return Long.parseLong(idPart);

    }

    // All non-empty values of a query parameter given once or more: ?tags=a&tags=b
    public static List<String> getQueryValues(String rawQuery, String name) {
        List<String> values = new ArrayList<>();
        if (rawQuery == null) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            // Only the key is decoded before it is compared. A pair with no '=' or with an empty
            // value is skipped.
            if (kv.length == 2 && !kv[1].isEmpty() && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                values.add(URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

}
