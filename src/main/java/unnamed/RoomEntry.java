package unnamed;

/**
 * Room list entry: id, name and cost.
 */
public class RoomEntry {
    public int id;
    public String name;
    public int cost;
}
