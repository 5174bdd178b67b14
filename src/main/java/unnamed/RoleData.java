package unnamed;

/**
 * Names of the role types: the four base professions (types 1 to 4) and their two higher tiers
 * (types 5 to 8 and 9 to 12, see Role.getBaseTier). Read by index from RoleDataDict.bin when the
 * class is first used.
 */
public class RoleData {
    private static final StringTable dict = new StringTable("RoleDataDict.bin");

    public static final String[] names = new String[12];

    static {
        for (int i = 0; i < names.length; i++) {
            names[i] = dict.get(i);
        }
    }
}
