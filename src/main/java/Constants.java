/**
 * Holds the pet API request paths and fixed error texts. INVALID_STATUS_PARAM is a format pattern
 * whose single %s takes the rejected status value.
 */
public class Constants {
    public static final String PET_CONTEXT = "/api/v3/pet";
    public static final String PET_STATUS_CONTEXT = "/api/v3/pet/findByStatus";
    public static final String PET_TAG_CONTEXT = "/api/v3/pet/findByTags";
    public static final String METHOD_NOT_ALLOWED = "Method not allowed";
    public static final String MISSING_TAGS_PARAM = "Missing or empty `tags` query parameter";
    public static final String INTERNAL_ERROR = "Internal server error";
    public static final String MISSING_STATUS_PARAM = "Missing required query parameter `status`";
    public static final String INVALID_STATUS_PARAM = "Query parameter `status` value `%s` is not in the allowable values [available, pending, sold]";

}
