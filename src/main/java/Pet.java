/*
 * Pet model written to JSON by the handlers, holding id, name, category, photo URLs, tags and
 * status. Of these, only name and status have setters, so they are the fields that can change
 * after creation.
 */
import java.util.List;

public class Pet {
    private Long id;
    private String name;
    private Category category;
    private List<String> photoUrls;
    private List<Tag> tags;
    /**
     * Compared by exact string when PetData searches by status; may be null.
     */
    private String status;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
