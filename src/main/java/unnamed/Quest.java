package unnamed;

/**
 * Quest record: name, description, image and the count reached of maxCount.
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
