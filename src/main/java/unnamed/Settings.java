package unnamed;

/**
 * Player options read by the game screens and the packet readers, and the account the server
 * hands out (message 783), stored through Config.
 */
public class Settings {
    /** Answer requests of message 23812 (false: they are declined at once). */
    public static boolean ready = true;
    /** Accept invitations of message 3074 (false: they are declined at once). */
    public static boolean online = true;
    public static boolean autoPlayEnabled;
    public static boolean clearStatusOnToggle;
    public static boolean cancelOnMove = true;

    /** Re-reads the stored account. */
    public static void refresh() {
        Config.loadAccount();
    }

    public static void setRemember(boolean remember) {
        Config.rememberAccount = remember;
    }

    public static void saveAccount(String name, String pass, boolean rememberPassword) {
        Config.rememberPassword = rememberPassword;
        Config.saveAccount(name, pass, GameConfig.connectMode);
    }
}
