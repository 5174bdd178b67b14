package unnamed;

/**
 * Record of a stored list, known by its id.
 */
public class RecordEntry {
    public int id;
}
