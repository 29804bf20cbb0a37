/*
 * Keeps pets in a HashMap keyed by id, and answers lookups and deletes by key. The status and tag
 * searches scan every stored pet and return the matches as a new list.
 */
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// The in-memory store of pets, keyed by id
public class PetData {
    private final Map<Long, Pet> pets = new HashMap<>();

    public void addPet(Pet pet) {
        // Storing a pet whose id already exists replaces the old pet.
        pets.put(pet.getId(), pet);
    }

    public Pet getPetById(Long id) {
        return pets.get(id);
    }

    public void deletePetById(Long id) {
        pets.remove(id);
    }

    public List<Pet> findPetsByStatus(String status) {
        return pets.values().stream()
                .filter(p -> status.equals(p.getStatus()))
                .collect(Collectors.toList());
    }

    public List<Pet> findPetsByTags(List<String> tagNames) {
        return pets.values().stream()
                .filter(p -> p.getTags() != null && p.getTags().stream().anyMatch(t -> tagNames.contains(t.getName())))
                .collect(Collectors.toList());
    }
}
