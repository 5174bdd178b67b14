/*
 * A plain record with only public, mutable fields and no methods: the readers set the fields
 * directly, and every holder of the object sees those changes at once. The fields start at Java's
 * defaults (0, false, null), so a Hashtable or array that a reader did not fill stays null and
 * must be checked before use.
 */
package unnamed;

import java.util.Hashtable;

/**
 * List or quest entry: title, texts, states, rewards and requirements as the readers fill them.
 */
public class ItemEntry {
    public int bonus;
    public int count;
    public int deposit;
    public String description;
    public boolean done;
    public Hashtable entries;
    public int entryId;
    public Hashtable extra;
    public Hashtable extraEntries;
    public Hashtable extraItems;
    public byte[] flags;
    public short iconId;
    public int id;
    public int[] ids;
    public int index;
    public short itemId;
    public Hashtable items;
    public short kind;
    public byte layoutType;
    public Hashtable leftItems;
    public short levelValue;
    public int[] lineFlags;
    public int[] lineKinds;
    public String[] lines;
    public boolean linked;
    public String name;
    public int number;
    public int[] pageIds;
    public int price;
    public byte priority;
    public int regionId;
    public Hashtable requirements;
    public int reward;
    public Hashtable rewards;
    public Hashtable rightItems;
    public byte[] states;
    public Hashtable subEntries;
    public String[] texts;
    public int timeLeft;
    public String title;
}
