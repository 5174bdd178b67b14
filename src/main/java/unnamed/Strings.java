package unnamed;

/**
 * Texts of the front-end screens (MenuScreen) and the in-game menus (MenuScreen2) that the
 * dictionaries of those screens do not hold. Read by index from StringsDict.bin when the class
 * is first used, in field order.
 */
public class Strings {
    private static final StringTable dict = new StringTable("StringsDict.bin");

    /** Shown for a feature that this client does not offer. */
    public static final String unavailableText = dict.get(0);
    /** Names of the two camps offered on the role creation screen. */
    public static final String firstCampName = dict.get(1);
    public static final String secondCampName = dict.get(2);
    /** Title of the guild information dialog (packet 2568). */
    public static final String infoTitle = dict.get(3);
    /** Names of the item grades 1 to 5, for the "cannot equip" message of the bag menu. */
    public static final String gradeLabel1 = dict.get(4);
    public static final String gradeLabel2 = dict.get(5);
    public static final String gradeLabel3 = dict.get(6);
    public static final String gradeLabel4 = dict.get(7);
    public static final String gradeLabel5 = dict.get(8);
}
