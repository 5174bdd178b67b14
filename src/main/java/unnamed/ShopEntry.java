package unnamed;

/**
 * Shop goods entry: price, stock, level limit and status.
 */
public class ShopEntry {
    public int id;
    public String name;
    public String label;
    public short iconId;
    public short price;
    public short minLevel;
    public short stock;
    public byte status;
}
