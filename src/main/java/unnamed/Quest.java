package unnamed;

/**
 * Quest record of panel -55 (15632): a row (name, the count reached of maxCount, bonus) or an entry
 * of its list (questId, imageId, description, flag).
 */
public class Quest {
    public int questId;
    public String name;
    public String description;
    public short imageId;
    public short count;
    public short maxCount;
    public short bonus;
    public int flag;
}
