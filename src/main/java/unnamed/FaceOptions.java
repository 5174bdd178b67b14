package unnamed;

/**
 * The choices ActionController steps through on the settings page (mode 60): as many as the values
 * paintSettings shows for them (TextConstants.firstSettingValues, toggleLabels,
 * sixthSettingValues). Read by index from FaceOptionsDict.bin when the class is first used, in
 * field order.
 */
public class FaceOptions {
    private static final StringTable dict = new StringTable("FaceOptionsDict.bin");
    private static int next = 0;

    public static final String[] styles = list(2);
    public static final String[] parts = list(2);
    public static final String[] fonts = list(6);

    private static String[] list(int count) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = dict.get(next++);
        }
        return items;
    }
}
