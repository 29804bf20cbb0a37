/**
 * Has no accessors; Gson writes it by field as part of a Pet.
 */
public class Category {
    private Long id;
    private String name;
}
