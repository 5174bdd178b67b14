/*
 * Plain data for one item: id, name, kind and description.
 */
package unnamed;

public class ItemInfo {
    public int id;
    public String name;
    public byte kind;
    public String description;
}
