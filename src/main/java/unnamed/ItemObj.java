package unnamed;

/**
 * Option list read by PacketHandler: parallel arrays of names, icons, colors, counts and levels, plus the entry's own fields.
 */
public class ItemObj {
    public int color;
    public int[] colors;
    public short[] counts;
    public String description;
    public short iconId;
    public short[] iconIds;
    public int id;
    public short level;
    public short[] levels;
    public String name;
    public String[] names;
}
