package unnamed;

/**
 * Marked place: id and tile position.
 */
public class MarkEntry {
    public int id;
    public int x;
    public int y;
}
