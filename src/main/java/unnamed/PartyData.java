package unnamed;

/**
 * Titles and item labels of the in-game menus (MenuScreen2.setAction) and the source lists that
 * ActionController.loadSources copies. Every label is read by index from PartyDict.bin when the
 * class is first used, in the order of the fields below; the list sizes are the number of rows
 * each MenuScreen2 handler serves.
 */
public class PartyData {
    private static final StringTable dict = new StringTable("PartyDict.bin");
    private static int next = 0;

    public static final String menuTitle = text();
    public static final String[] menuItems = list(12);
    public static final String mainTitle = text();
    public static final String[] mainItems = list(12);
    public static final String requestTitle = text();
    public static String[] requestLabels;
    public static final String noticeTitle = text();
    public static final String[] noticeItems = list(4);
    public static final String modeTitle = text();
    public static final String[] modeItems = list(4);
    public static final String optionTitle = text();
    public static final String[] optionItems = list(4);
    public static final String cancelTitle = text();
    public static final String questTitle = text();
    public static final String[] questItems = list(2);
    public static final String statusTitle = text();
    public static final String shopTitle = text();
    public static final String[] shopItems = list(2);
    public static final String helpTitle = text();
    public static final String[] helpItems = list(5);
    public static final String settingsTitle = text();
    public static final String[] settingsItems = list(3);
    public static final String accountTitle = text();
    public static final String[] accountItems = list(2);
    public static final String toolTitle = text();
    public static final String[] toolItems = list(5);
    public static final String[] toolExtra = list(2);
    public static final String contactTitle = text();
    public static final String[] contactItems = list(2);
    public static final String extraTitle = text();
    public static final String[] extraItems = list(8);
    public static final String chatTitle = text();
    public static final String[] chatItems = list(2);

    /** Labels of entries that are shown greyed (MenuScreen2.updateItemColor). */
    public static final String labelA = text();
    public static final String labelB = text();
    public static final String labelC = text();
    public static final String labelD = text();
    public static final String labelE = text();

    public static final String busyMsg = text();

    /** Party member list: ids, names and role types, index-aligned, and the display rows. */
    public static byte[] itemIdsSource = new byte[0];
    public static String[] names = new String[0];
    public static byte[] types = new byte[0];
    public static String[] members = new String[0];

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
