package unnamed;

/**
 * Record of a server list (gridList, listItems, bullet and particle lists): id, name, detail and
 * value as the reader fills them.
 */
public class ListEntry {
    public int id;
    public String name;
    public String detail;
    public int value;
    public short itemId;
}
