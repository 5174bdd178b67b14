package unnamed;

/**
 * Game options and run-time mode switches shared by the screens, and the server (location) the
 * player last chose.
 */
public class GameMode {
    // options page (ActionController.13 shows them, ActionController.8 stores them with apply);
    // its first four rows are chatEnabled, shadowOn, vibrate and fullScreen below, the four flags
    // of request 1056 in the same order
    public static boolean optionFullScreen;
    public static boolean optionHelp;
    public static int optionLevel;
    public static int optionSpeed;
    /** 2, 4 or 6: the settings page shows it as ninthSettingValues[optionMode / 2 - 1]. */
    public static int optionMode = 4;
    public static boolean optionTips = true;

    // switches read by the packet handlers and the HUD
    public static int type;
    public static boolean debugMode;
    public static boolean offlineMode;
    public static boolean npcEnabled = true;
    public static byte itemKind;
    public static boolean useSocket = true;
    public static boolean chatEnabled = true;
    public static boolean shadowOn = true;
    public static boolean vibrate = true;
    public static boolean fullScreen;
    public static boolean autoStart;
    public static boolean showAllPlayers = true;
    public static byte labelStyle;
    public static boolean tipsEnabled = true;
    public static byte screenIndex;
    public static boolean fullView;
    public static boolean autoScroll;
    /** Lines of chat shown on the HUD. */
    public static byte chatLineCount = 3;
    /** Layout of the HUD. */
    public static int hudMode;

    // identity sent with the requests
    public static String host;
    public static String deviceId;
    public static String channelId;
    public static String serverCode;

    // the chosen server: id, name, mode and whether it is open
    public static short selectedId = -1;
    public static String locationName;
    public static byte locationMode;
    public static boolean locationOpen;
    public static short defaultLocationId = -1;
    public static String defaultLocation = "";
    public static byte defaultFlags;
    public static boolean defaultLevel;

    /**
     * Takes the ten option values of the options page, 0-based as the page keeps them: 0 means on
     * for a switch (the help switch the other way round), numbers are taken as they are.
     */
    public static void apply(byte chat, byte shadow, byte vibration, byte screen, byte full, byte help,
            byte level, byte speed, byte mode, byte tips) {
        chatEnabled = chat == 0;
        shadowOn = shadow == 0;
        vibrate = vibration == 0;
        fullScreen = screen == 0;
        optionFullScreen = full == 0;
        optionHelp = help != 0;
        optionLevel = level;
        optionSpeed = speed;
        optionMode = mode;
        optionTips = tips == 0;
    }

    /**
     * Forgets the chosen server's name and state before a new server list is read; the id stays,
     * so the list can put that server first.
     */
    public static void reset() {
        locationName = null;
        locationMode = 0;
        locationOpen = false;
    }

    public static void setLocation(short id) {
        selectedId = id;
    }

    public static void enterLocation(String name, byte mode, boolean open) {
        locationName = name;
        locationMode = mode;
        locationOpen = open;
    }
}
