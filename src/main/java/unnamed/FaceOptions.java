package unnamed;

/**
 * Choices of the character's face options that ActionController steps through: the styles, the
 * variants offered for each face part, and the lettering. Read by index from FaceOptionsDict.bin
 * when the class is first used, in field order.
 */
public class FaceOptions {
    private static final StringTable dict = new StringTable("FaceOptionsDict.bin");
    private static int next = 0;

    public static final String[] styles = list(4);
    public static final String[] parts = list(6);
    public static final String[] fonts = list(3);

    private static String[] list(int count) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = dict.get(next++);
        }
        return items;
    }
}
