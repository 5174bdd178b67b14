/*
 * Holds the client's shared settings, runtime counters and interface constants as static fields,
 * all set up by one static initialiser when the class is first used. That initialiser loads a
 * StringTable from "MacroDict.bin" first, then reads label texts from it by fixed index. It also
 * reads two device properties and measures a system font to fix text metrics. The non-final
 * statics are global mutable state that other code reads and overwrites; the finals are fixed once
 * the block has run. The one instance member is the enabled flag.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class GameConfig {
  /**
   * Package-private and not final, so code in this package could replace the table after the
   * constants below have already copied their texts out of it.
   */
  static StringTable macroDict;
  public static String gameName;
  public static String serverHost;
  public static int connectMode;
  /**
   * The only per-instance field; each new GameConfig starts with its own copy set to true,
   * separate from all the statics.
   */
  public boolean enabled = true;
  public static String partnerId;
  public static String loginUrl;
  public static String uploadUrl;
  /**
   * Not assigned in the static block, so it keeps the Java default false until other code sets it.
   * The same holds for dirty and the other unassigned booleans.
   */
  public static boolean paused;
  public static long startTime;
  public static long lastTime;
  public static long elapsedTime;
  public static boolean visible;
  public static boolean dirty;
  public static boolean loaded;
  public static boolean ready;
  public static boolean hasError;
  public static boolean showHint;
  public static boolean showTips;
  public static boolean showBanner;
  public static byte level;
  public static byte[] levelSteps;
  public static boolean inBattle;
  public static short[][] itemPairs;
  public static short[][] skillPairs;
  public static short[] tilePair;
  public static byte maxPlayers;
  public static boolean mute;
  public static boolean shadowOn;
  public static boolean fullScreen;
  public static byte frameRate;
  public static String sessionKey;
  public static final String platform;
  public static final String phoneNumber;
  public static int currentScreen;
  public static final String macroText0;
  public static String backupHost;
  /**
   * These cache arrays are never created here, so each stays null until other code assigns it;
   * readers must not index them before that.
   */
  public static String[] cachedNames;
  public static short[] cachedIds;
  public static boolean[] flags;
  public static byte[] cachedData;
  public static String[] cachedKeys;
  public static byte[] rawBuffer;
  public static byte mode;
  public static byte state;
  public static short screenCode;
  public static int colorMask;
  public static byte tickCount;
  public static byte direction;
  public static byte cellSize;
  public static short offsetX;
  public static short offsetY;
  public static short scrollX;
  public static final byte[] sizeTable;
  public static final int[] colorTable;
  public static String clientVersion;
  public static String serverVersion;
  public static int maxFrames;
  public static byte retryCount;
  public static int score;
  public static short exp;
  public static byte pageIndex;
  public static short screenWidth;
  public static short screenHeight;
  public static short maxX;
  public static byte speed;
  public static byte hitCount;
  public static short mapId;
  public static final String[] categoryNames;
  public static final String hintText;
  public static final String titleText;
  public static final String[] partLabels;
  public static final String[] slotLabels;
  public static final String[] stateLabels;
  public static final int[] colorPalette;
  public static final int[] colorPair;
  public static final String[] rankLabels;
  public static final String[] tabLabels;
  public static final String[] itemLabels;
  public static final String[] eventLabels;
  public static final int[] highlightColors;
  public static final byte[][] groupIds;
  public static short itemCount;
  public static short petCount;
  public static boolean paintDirty;
  public static boolean inputLocked;
  public static int frameCounter;
  /**
   * Left null here, like serverIcons and serverSelection further down.
   */
  public static int[] pixelBuffer;
  public static byte cursorIndex;
  public static final Font defaultFont;
  public static final byte fontHeight;
  public static final byte spaceWidth;
  public static byte padding;
  public static byte innerPadding;
  public static byte rowHeight;
  public static final byte lineHeight;
  public static short boardX;
  public static short boardY;
  public static short boardWidth;
  public static short boardHeight;
  public static int spawnTimer;
  public static int respawnTimer;
  public static int effectTimer;
  public static int animTimer;
  public static final String okText;
  public static final String cancelText;
  public static final String backText;
  public static final String nextText;
  public static final String exitText;
  public static final String helpText;
  public static final String aboutText;
  public static final String settingsText;
  public static final String noticeText;
  public static final String errorText;
  public static final String warnText;
  public static final String confirmText;
  public static final String promptText;
  public static String footerText;
  public static int timeoutMs;
  // Members read by the screens and packet handlers that this class did not declare.
  public static String splashImage;
  public static String splashFolder;
  public static String homeUrl;
  public static String updateUrl;
  public static String downloadUrl;
  public static int channelId;
  public static int version;
  /**
   * These and the dialog and portrait fields below get no value in the static block, so they start
   * at 0.
   */
  public static int screenMode;
  public static int selectedServerId;
  public static short menuX;
  public static short menuY;
  public static short dialogX;
  public static short dialogY;
  public static int dialogWidth;
  public static int dialogHeight;
  public static int portraitWidth;
  public static int portraitHeight;
  public static short portraitCenterY;
  public static short portraitRight;
  public static int buttonSize;
  public static int fadeStep;
  public static int maxTicks;
  public static boolean combatFlagA;
  public static boolean combatFlagB;
  public static boolean remoteSkills;
  public static boolean showAttackEffect;
  public static boolean reportSkillEnd;
  public static boolean followTarget;
  public static boolean followPath;
  public static byte tradeMode;
  public static short petX;
  public static short petY;
  public static javax.microedition.lcdui.Image[] serverIcons;
  public static byte[] serverSelection;
  public static final int[] readStateColors;
  public static final int[] qualityColors;
  public static final String popupStyle;
  public static final String vipText;
  public static final String normalText;
  public static final String firstSexName;
  public static final String secondSexName;
  public static final String mapSelectTitle;

  static {
    // Created first because every label constant below reads from this table during class
    // initialisation. Moving it later would leave it null when those reads run. The table must
    // hold at least 73 entries, indices 0 to 72.
    GameConfig.macroDict = new StringTable("MacroDict.bin");
    GameConfig.gameName = "DemoPortal";
    GameConfig.serverHost = "www.gamehost.example";
    GameConfig.connectMode = 1;
    GameConfig.partnerId = "partner";
    // Stored without a scheme prefix, unlike uploadUrl on the next line.
    GameConfig.loginUrl = "203.0.113.10:6101/xj_login/xj_login";
    // Ends in "?" so that query parameters can be appended straight onto it.
    GameConfig.uploadUrl = "http://203.0.113.10:6101/xj_login/dcnuploadimg.jsp?";
    GameConfig.startTime = 0L;
    GameConfig.lastTime = 0L;
    GameConfig.elapsedTime = 0L;
    GameConfig.visible = true;
    GameConfig.loaded = false;
    GameConfig.ready = true;
    GameConfig.hasError = false;
    // Copies the current value of ready, which is true, into each of the three flags. Changing
    // ready later does not change them.
    GameConfig.showHint = GameConfig.ready;
    GameConfig.showTips = GameConfig.ready;
    GameConfig.showBanner = GameConfig.ready;
    GameConfig.level = 3;
    // Four entries, indices 0 to 3. The starting level of 3 equals the last of these indices.
    GameConfig.levelSteps = new byte[] { 10, 10, 10, 3 };
    GameConfig.inBattle = false;
    GameConfig.itemPairs = new short[][] { { 2035, 1025 }, { 2035, 1025 }, { 2035, 1025 }, { 2035, 1025 } };
    // Five rows, each a pair of shorts.
    GameConfig.skillPairs = new short[][] { { 2501, 2501 }, { 2601, 2601 }, { 2908, 2901 }, { 2703, 2701 }, { 2801, 2801 } };
    GameConfig.tilePair = new short[] { 352, 1025 };
    GameConfig.maxPlayers = 6;
    GameConfig.mute = false;
    GameConfig.shadowOn = true;
    GameConfig.fullScreen = false;
    GameConfig.frameRate = 30;
    // System.getProperty returns null when the device does not define this property, so platform
    // can be null.
    platform = System.getProperty("microedition.platform");
    // A missing property is replaced with the four-character text "null", so phoneNumber itself is
    // never a null reference. The property is looked up twice: once to test it and once to store
    // it.
    phoneNumber = ((System.getProperty("PhoneNumber") == null) ? "null" : System.getProperty("PhoneNumber"));
    GameConfig.currentScreen = 0;
    macroText0 = GameConfig.macroDict.get(0);
    GameConfig.backupHost = "www.gamehost.example";
    GameConfig.colorMask = 4539717;
    GameConfig.cellSize = 8;
    sizeTable = new byte[] { 13, 6, 2 };
    colorTable = new int[] { 11443328, 5050112 };
    GameConfig.clientVersion = "2.0.0";
    GameConfig.serverVersion = "5.0.0";
    GameConfig.maxFrames = 105;
    GameConfig.retryCount = 3;
    GameConfig.score = 0;
    GameConfig.exp = 0;
    GameConfig.pageIndex = 0;
    GameConfig.mapId = 0;
    // Sixteen entries, indices 0 to 15. Several names appear more than once, so looking up a name
    // does not give back a unique index.
    categoryNames = new String[] { "naked", "hair", "headwear", "equip", "naked", "weapon", "pet", "equipeffect", "equipeffect", "weaponattack", "weaponeffect", "skill", "skill", "naked", "naked", "naked" };
    hintText = GameConfig.macroDict.get(1);
    titleText = GameConfig.macroDict.get(2);
    // Partial labels come from table entries 3 to 8, slot labels from 9 to 14, and state labels
    // from 15 to 20, six each.
    partLabels = new String[] { GameConfig.macroDict.get(3), GameConfig.macroDict.get(4), GameConfig.macroDict.get(5), GameConfig.macroDict.get(6), GameConfig.macroDict.get(7), GameConfig.macroDict.get(8) };
    slotLabels = new String[] { GameConfig.macroDict.get(9), GameConfig.macroDict.get(10), GameConfig.macroDict.get(11), GameConfig.macroDict.get(12), GameConfig.macroDict.get(13), GameConfig.macroDict.get(14) };
    stateLabels = new String[] { GameConfig.macroDict.get(15), GameConfig.macroDict.get(16), GameConfig.macroDict.get(17), GameConfig.macroDict.get(18), GameConfig.macroDict.get(19), GameConfig.macroDict.get(20) };
    colorPalette = new int[] { 6579300, 0, 644364, 218621, 16581629, 16711692 };
    colorPair = new int[] { 0, 6579300 };
    // Slot 0 holds no table text, and entries 21 to 25 fill slots 1 to 5.
    rankLabels = new String[] { "", GameConfig.macroDict.get(21), GameConfig.macroDict.get(22), GameConfig.macroDict.get(23), GameConfig.macroDict.get(24), GameConfig.macroDict.get(25) };
    tabLabels = new String[] { GameConfig.macroDict.get(26), GameConfig.macroDict.get(27), GameConfig.macroDict.get(28), GameConfig.macroDict.get(29), GameConfig.macroDict.get(30) };
    // Eleven labels from entries 31 to 41.
    itemLabels = new String[] { GameConfig.macroDict.get(31), GameConfig.macroDict.get(32), GameConfig.macroDict.get(33), GameConfig.macroDict.get(34), GameConfig.macroDict.get(35), GameConfig.macroDict.get(36), GameConfig.macroDict.get(37), GameConfig.macroDict.get(38), GameConfig.macroDict.get(39), GameConfig.macroDict.get(40), GameConfig.macroDict.get(41) };
    // Twelve slots drawn from entries 42 to 51. Slots 5, 6 and 7 all hold entry 47, so those three
    // show the same text.
    eventLabels = new String[] { GameConfig.macroDict.get(42), GameConfig.macroDict.get(43), GameConfig.macroDict.get(44), GameConfig.macroDict.get(45), GameConfig.macroDict.get(46), GameConfig.macroDict.get(47), GameConfig.macroDict.get(47), GameConfig.macroDict.get(47), GameConfig.macroDict.get(48), GameConfig.macroDict.get(49), GameConfig.macroDict.get(50), GameConfig.macroDict.get(51) };
    highlightColors = new int[] { 15073518, 16742400, 0, 827371, 5883392, 16711680, 16711680, 16711680, 16711680, 16711680, 11272192, 15073518, 16711680 };
    // Four groups. The first three hold one id each and the last holds the eight ids 3, 4, 5 and 7
    // to 11.
    groupIds = new byte[][] { { 1 }, { 2 }, { 6 }, { 3, 4, 5, 7, 8, 9, 10, 11 } };
    GameConfig.itemCount = 0;
    GameConfig.petCount = 0;
    GameConfig.paintDirty = false;
    GameConfig.inputLocked = false;
    GameConfig.frameCounter = 0;
    GameConfig.cursorIndex = 0;
    // In MIDP these arguments are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL, so the metrics below
    // are taken from the device's small plain system font.
    defaultFont = Font.getFont(0, 0, 8);
    // The int height is narrowed to a byte, so a font taller than 127 pixels would wrap to a
    // negative value.
    fontHeight = (byte)GameConfig.defaultFont.getHeight();
    // Measures table entry 52 followed by one trailing space, in the default font. The result is
    // narrowed to a byte like fontHeight, so it carries the same 127 limit.
    spaceWidth = (byte)GameConfig.defaultFont.stringWidth(String.valueOf(new StringBuffer().append(GameConfig.macroDict.get(52)).append(" ")));
    GameConfig.padding = 6;
    // Copies the current padding value of 6. Later changes to padding leave innerPadding
    // unchanged.
    GameConfig.innerPadding = GameConfig.padding;
    GameConfig.rowHeight = 23;
    // Fixed at the row height of 23 here. rowHeight itself stays mutable, so the two can drift
    // apart if rowHeight is changed later.
    lineHeight = GameConfig.rowHeight;
    GameConfig.spawnTimer = 0;
    GameConfig.respawnTimer = 0;
    GameConfig.effectTimer = 0;
    GameConfig.animTimer = 0;
    // Entries 53 to 65 go into final button and message texts. Entry 66 goes to footerText, which
    // is not final and can be replaced at runtime.
    okText = GameConfig.macroDict.get(53);
    cancelText = GameConfig.macroDict.get(54);
    backText = GameConfig.macroDict.get(55);
    nextText = GameConfig.macroDict.get(56);
    exitText = GameConfig.macroDict.get(57);
    helpText = GameConfig.macroDict.get(58);
    aboutText = GameConfig.macroDict.get(59);
    settingsText = GameConfig.macroDict.get(60);
    noticeText = GameConfig.macroDict.get(61);
    errorText = GameConfig.macroDict.get(62);
    warnText = GameConfig.macroDict.get(63);
    confirmText = GameConfig.macroDict.get(64);
    promptText = GameConfig.macroDict.get(65);
    GameConfig.footerText = GameConfig.macroDict.get(66);
    GameConfig.timeoutMs = 40000;
    GameConfig.splashImage = "splash";
    GameConfig.splashFolder = "logo";
    GameConfig.homeUrl = "http://www.gamehost.example/";
    GameConfig.updateUrl = "http://www.gamehost.example/update";
    GameConfig.downloadUrl = "http://www.gamehost.example/download";
    GameConfig.channelId = 1000;
    GameConfig.version = 0;
    GameConfig.menuX = 20;
    GameConfig.menuY = 40;
    GameConfig.buttonSize = 20;
    GameConfig.fadeStep = 6;
    GameConfig.maxTicks = 10;
    GameConfig.combatFlagA = false;
    GameConfig.combatFlagB = false;
    GameConfig.remoteSkills = false;
    GameConfig.showAttackEffect = true;
    GameConfig.reportSkillEnd = false;
    GameConfig.followTarget = false;
    GameConfig.followPath = false;
    GameConfig.tradeMode = 0;
    // Mail colours by read state (0 unread, 1 read) and item colours by quality (0 to 5).
    readStateColors = new int[] { 16777215, 10066329 };
    // Six entries, so the quality index must lie between 0 and 5.
    qualityColors = new int[] { 16777215, 65280, 3381759, 11141375, 16750848, 16711680 };
    // Texts past the 67 entries above, in the same table.
    popupStyle = GameConfig.macroDict.get(67);
    vipText = GameConfig.macroDict.get(68);
    normalText = GameConfig.macroDict.get(69);
    firstSexName = GameConfig.macroDict.get(70);
    secondSexName = GameConfig.macroDict.get(71);
    mapSelectTitle = GameConfig.macroDict.get(72);
  }
}
