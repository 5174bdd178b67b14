package unnamed;

/**
 * Goods list entry, known by its id.
 */
public class GoodsEntry {
    public int id;
}
