/*
 * Plain mutable record of public fields with no logic beyond two setters; any field never assigned
 * keeps its Java default, so flags start false, numbers zero and the strings null.
 */
package unnamed;

/**
 * Entry of the slot and member lists (messageQueue, logList, friend list, option sliders).
 */
public class SlotEntry {
    public boolean active;
    public boolean available;
    public byte camp;
    public int category;
    public short cost;
    public byte count;
    public String description;
    public boolean enabled;
    public int group;
    public boolean highlighted;
    public int iconIndex;
    public int id;
    public int index;
    public boolean isFriend;
    public boolean isGroup;
    public byte job;
    public int kind;
    public String label;
    public boolean leader;
    public byte level;
    public int limit;
    public short mapId;
    public int maxValue;
    public int minValue;
    public String name;
    public boolean online;
    public boolean prepend;
    public int priority;
    public byte rank;
    public int rarity;
    public byte roleId;
    public boolean selected;
    public int side;
    public byte slot;
    public int slotState;
    public short sortKey;
    public int sourceKind;
    public byte stage;
    public int state;
    public int status;
    public int sub;
    public int total;
    public byte type;
    public int value;
    public int titleColor;
    public int secondaryColor;

    /**
     * Stores the byte as is, so a level set here stays within -128 to 127.
     */
    public void setLevel(byte level) {
        this.level = level;
    }

    /**
     * The byte parameter is sign-extended into the int field, so a byte of -1 becomes -1 rather
     * than 255, and this setter only yields values from -128 to 127.
     */
    public void setValue(byte value) {
        this.value = value;
    }
}
