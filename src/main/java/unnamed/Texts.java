package unnamed;

/**
 * Titles and labels of the tabbed character screen (ActionController, from the former part 11)
 * and of the shop and service screens opened by the packet handlers. Read by index from
 * TextsDict.bin when the class is first used, in field order.
 */
public class Texts {
    private static final StringTable dict = new StringTable("TextsDict.bin");
    private static int next = 0;

    public static final String screenTitle = text();
    /** The four tabs: preview, two text panels, item list. */
    public static final String[] tabLabels = list(4);
    /** Width in pixels of one tab of the tab bar (four tabs from x 4 fit a 240-pixel screen). */
    public static final short tabWidth = 56;
    /** Row labels of the preview box. */
    public static final String[] previewSource = list(4);
    public static final String leftHeader = text();
    public static final String rightHeader = text();
    public static final String valueLabel = text();
    public static final String[] tabTitles = list(1);
    public static final String serviceTitle = text();

    private static String text() {
        return dict.get(next++);
    }

    private static String[] list(int count) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = text();
        }
        return items;
    }
}
