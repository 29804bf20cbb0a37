/**
 * Pet tag with an id and a name; only the name is readable.
 */
public class Tag {
    private Long id;
    private String name;

    public String getName() {
        return name;
    }
}
