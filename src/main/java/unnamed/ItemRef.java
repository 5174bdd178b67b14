package unnamed;

import java.util.Hashtable;

/**
 * Skill or effect record: Role.currentSkill, the entries of Role.skills and of the skill lists.
 */
public class ItemRef {
    /**
     * Every skill read from the server, by id, as register and link store them.
     */
    public static Hashtable registry = new Hashtable();
    public byte actionCode;
    public byte actionType;
    public boolean active;
    public int[] allowedClasses;
    public int amount;
    public short animationId;
    public byte area;
    public int base;
    public short castDuration;
    public int castKind;
    public short castTime;
    public byte category;
    /** Category text of the NPC skill list entries (dialog kind 18). */
    public String categoryName;
    public short consume;
    public int consumeType;
    public int cooldown;
    public long cooldownTime;
    public short cost;
    public int costAmount;
    public int costType;
    public int count;
    public int counter;
    public short counterLimit;
    public boolean counterable;
    public int current;
    public String description;
    public byte direction;
    public short duration;
    public byte effectLevel;
    public String effectText;
    public byte effectType;
    public short[] effects;
    public boolean enabled;
    public int exclusive;
    public String extra;
    public byte flagA;
    public byte flagB;
    public byte frameEnd;
    public byte frameStart;
    public int gridIndex;
    public byte group;
    public int hitCount;
    public short iconId;
    public int id;
    public int index;
    public int itemId;
    public String key;
    public byte keyIndex;
    public int kind;
    public String label;
    public byte layer;
    public byte learnState;
    public byte level;
    public int max;
    public byte maxLevel;
    public int maxTime;
    public String name;
    public String nextDescription;
    public byte offsetType;
    public int order;
    public boolean owned;
    public boolean passive;
    public int phase;
    public int pngId;
    public short posX;
    public short posY;
    public int power;
    public byte priority;
    public int quantity;
    public short range;
    public int rangeMax;
    public int rangeMin;
    public short rank;
    public int remaining;
    public boolean repeat;
    public int requiredExp;
    public byte requiredLevel;
    public int requiredPoints;
    public short skillId;
    public short skillLevel;
    public int skillType;
    public byte slot;
    public int slotId;
    public short soundId;
    public int stage;
    public byte state;
    public short status;
    public int targetKind;
    public byte targetType;
    public String text;
    public int time;
    public int timeLeft;
    public String title;
    public int usable;
    public short value;
    public int valueType;

    public ItemRef() {
    }

    /**
     * A skill cast on the map: createSkillSprite accepts it only when usable is set.
     */
    public ItemRef(short skillId, short skillLevel, byte kind) {
        this.skillId = skillId;
        this.skillLevel = skillLevel;
        this.kind = kind;
        this.usable = 1;
    }

    public static void register(ItemRef ref) {
        registry.put(new Integer(ref.id), ref);
    }

    /**
     * Stores a list entry in the registry under its id, as register does for a skill.
     */
    public static void link(ItemRef ref) {
        registry.put(new Integer(ref.id), ref);
    }
}
