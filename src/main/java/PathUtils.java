public class PathUtils {
    public static Long getIdFromPath(String path, String contextPath) throws NumberFormatException {
        if (path == null || contextPath == null) {
            return null;
        }
        String relativePath = path.substring(contextPath.length());
        if (relativePath.isEmpty() || relativePath.equals("/")) {
            return null;
        }
        String[] parts = relativePath.split("/");
        String idPart = (parts.length > 0) ? parts[0] : null;
        if (idPart == null || idPart.isEmpty()) {
            return null;
        }
        return Long.parseLong(idPart);

    }

}
