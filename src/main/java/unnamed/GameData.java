/*
 * Holds the game's shared state in one object reached through getInstance, plus many static fields
 * that belong to the class rather than to any object. The instance fields cover map geometry,
 * image and sprite sets, lookup tables, session and network values, and menu, list and dialog
 * state; the static fields cover key and value buffers, timers, text and mode flags. Building the
 * object runs every field initializer in source order, starting with the string table, and the
 * constructor then registers the object as the shared instance. Callers read and write the public
 * fields directly, with no accessors, so the order of writes is left to them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameData {

    /**
     * Created from the named resource each time a GameData is built; it must stay declared above
     * serviceLabel, because Java runs instance initializers in source order and serviceLabel reads
     * from this table while the object is being constructed.
     */
    private StringTable stringTable = new StringTable("TempFaceDictTwo.bin");

    /**
     * The object the constructor registered last; being static, it stays reachable through
     * getInstance even when no caller keeps a reference.
     */
    private static GameData         instance;
    public int selectedIndex = 0;
    public int frameCounter = 0;
    /**
     * Map origin and size as shorts; NumberUtil.isInsideGameBox copies these four values into a
     * box for its overlap test, so they need to be set before that test gives a meaningful answer.
     */
    public short mapX, mapY, mapWidth, mapHeight;
    public short tileX, tileY;
    public Vector       spriteList;
    public Vector       effectList;
    /**
     * These are separate from the static isPaused2 further down, so setting one pause flag leaves
     * the other unchanged.
     */
    public boolean      isPaused, isLoaded;
    /**
     * These pixel sizes are bytes, so any value above 127 would wrap to a negative number; the
     * current values all fit.
     */
    public byte tileWidthPx = 16, tileHeightPx = 16, cellWidthPx = 16, screenHeightPx = 40;
    public byte                     marginX = 16, marginY = 16;

    public byte[] saveBuffer;

    public byte moveDirection, facing;
    public Hashtable	itemTable, monsterTable,skillTable, shopTable,questTable,npcTable, mapTable,eventTable, flagTable;
    public Vector messageQueue;

    /**
     * This static two-byte array is shared by every GameData object and keeps its contents when a
     * new instance replaces the old one, unlike the instance fields around it; valueBuffer below
     * behaves the same way.
     */
    public static byte[] keyBuffer = new byte[2];

    public byte[] packetBuffer;
    public int packetLength;
    public String playerName;


    public static byte[] valueBuffer = new byte[2];



    public int levelCount, goldAmount;

    public byte weatherType;
    public boolean isNight;

    public int turnCounter;
    public short[][][] mapLayers;
    public short[][] collisionGrid;

    public Image[] tileImages;
    public short[][]                heightGrid;
    public Image[] objectImages;
    public short[][]                eventGrid;


    public Image[] npcImages;
    /**
     * Copied from the first entry of GameConfig.sizeTable when the object is built, so a later
     * change to that table does not reach an instance that already exists.
     */
    public byte                     startLevel = GameConfig.sizeTable[0];
    public Sprite titleSprite;

    public Hashtable spriteTable,animTable,soundTable;
    public static int               score;
    public Sprite 	hudSprite;
    public static short			bonusPoints;


    /**
     * All three start null, so code that draws or moves them must wait until they are assigned.
     */
    public Sprite cursorSprite = null, enemySprite = null,
            playerSprite = null;
    public Image bannerImage;

    public byte difficulty;
    public Vector pathList;

    public Sprite doorSprite, chestSprite,shopSprite, signSprite, bossSprite;

    public Image logoImage;
    public Sprite fontSprite;

    public Image iconImage, backgroundImage,frameImage,   buttonImage;
    public Sprite dialogSprite;

    public Hashtable imageTable;

    public Image overlayImage;
    public int screenWidth = 318;
    public int[]  xPositions, yPositions, widths,  heights, timers;
    public static short			playerSpeed = 50, enemySpeed = 20,
            maxHealth = 50, maxMana = 30;
    public Hashtable stateTable, flagMap;

    public Unit topScene,  bottomScene;
    /**
     * Six static counters that start at zero and are shared by every instance.
     */
    public static int[]	counters		= new int[6];
    /**
     * Created once when the class loads, and overlayPanel is later set from it among the static
     * initializers, so both names refer to the same DialogBox; assigning a new box to either field
     * leaves the other pointing at the old one.
     */
    public static DialogBox     playerState	= new DialogBox();
    public Hashtable menuTable, hintTable, rewardTable;


    public boolean isSoundOn = false;
    public Region mainRegion;

    public Vector regionList,exitList;
    public Region sideRegion;
    public Building activeMenu = null;
    public Region hoverRegion, focusRegion;

    public Hashtable saveTable,loadTable, configTable;
    public int elapsedTime;
    public Keypad	keypad	= new Keypad();

    public byte pageIndex = 0;
    public int itemCount =0;
    public String [] nameList,descList;
    public byte[] rawData;

    public byte speedLevel = 1;

    public Vector textLines, choiceList;

    public Image selectImage,cancelImage,okImage,arrowImage, gaugeImage;

    public int stageNumber=1;

    public ThemeColors battleState;
    public boolean           isGameOver;

    public byte cursorRow;

    public boolean isPlaying;
    public Vector itemList;

    public Vector weaponList, armorList,potionList, spellList, 	monsterList,npcList,questList,
        eventList, doorList, chestList, trapList,bulletList, particleList,tempList;
    public int totalCount;
    public byte phaseIndex;

    public Role      dialogState;
    public Building mainMenu;
    public BagActor gameCursor;

    public Camera camera;
    public byte alignment;
    public Hashtable settingsTable;
    public Hashtable scoreTable;
    public int lastTick;
    public String versionText;

    public int minValue, maxValue;

    public byte soundVolume, musicVolume;
    public int[] damageArray;
    /** The translucent 4x6 backing GameHud draws behind each digit of its small numbers. */
    public int[] pixelBuffer = DrawUtil.createImage(4, 6, 0x99000000);
    public short levelX, levelY;

    public byte hitCount;

    public int expPoints;
    public int level = 1;
    public String serverName, serverPath;

    public byte statusCode, retryCount;

    public byte[]  responseBuffer;

    public String [] menuLabels;
    public String infoText;

    public boolean isConnected;
    public int idleTime;
    public boolean isLoggedIn;

    public String userName, userPassword, sessionToken;
    public int sentBytes, receivedBytes;

    public byte errorCode;


    public String errorMessage;
    public int startTime, endTime;

    public String urlText;

    public byte protocolType, channel;
    public int pageCount;

    public short rankValue;

    public boolean isHighlighted;

    public byte rowCount;

    /**
     * These constants are final instance fields rather than static ones, so they are read through
     * an object such as the one getInstance returns; their values run from 0 to 7.
     */
    public final byte TYPE_ZERO = 0, TYPE_ONE = 1, TYPE_TWO = 2, TYPE_THREE = 3,
            TYPE_FOUR = 4, TYPE_FIVE = 5, TYPE_SIX = 6, TYPE_SEVEN = 7;

    public byte typeCode;

    public int [][] stepGrid;

    public Image[] gridImages;

    public short [] spawnTable;

    public String [] labelList;

    public int columnCount;

    public byte directionA, directionB, directionC;

    public int offsetX, offsetY;

    /**
     * Both tile arrays are static and start null, so they hold nothing until a caller fills them,
     * and they keep their contents across new instances.
     */
    public static int[][][][] chunkData = null;
    public static int [][][] tileData = null;
    public static int backgroundColor = 0xffc56b;
    /**
     * Two fixed service address strings kept on each instance, while currentUrl below is static
     * and starts null until one is chosen.
     */
    public String [] serviceUrls = {"http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=YOUR_CP_ID_1&cpServiceId=YOUR_SERVICE_ID_1&fid=1000",
            "http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=YOUR_CP_ID_2&cpServiceId=YOUR_SERVICE_ID_2&fid=1000"};
    public static String currentUrl = null;

    public static String statusText = "";
    public static boolean isBusy = false;
    public static short dataVersion = 0;

    public static String[] fileNames;

    public static byte[] fileBuffer;

    public static String fileName;
    public static Vector pendingTasks;
    public Vector eventQueue;
    public static byte language;
    public Vector buttonList, menuList, popupList;
    /**
     * The first three texts start empty, but helpText starts null, so code that reads helpText has
     * to allow for null.
     */
    public String titleText = "", subtitleText = "",
            footerText = "", helpText = null;

    public int selectedMenu;
    public String[] optionLabels;

    public Hashtable optionTable;
    public int optionCount;

    public byte fontSize;

    /**
     * Starts at -1 rather than Java's default of 0; the static lastKeyCode, lastSelect and
     * lastButton fields below start at -1 in the same way.
     */
    public byte defaultIndex = -1;


    public boolean isVisible;
    public boolean isEnabled;

    public String nameText,  dateText,timeText,noteText;

    public byte slotIndex;

    public int [] slotCounts;

    public byte colorIndex;

    public int[] colorValues;

    public byte rarityIndex;

    public int [] rarityValues;

    public static boolean isDebug;

    public String debugText;

    public boolean isFullscreen,isMuted,isTouchMode;

    public static int lastKeyCode = -1;

    public static boolean isKeyHeld = false;

    public static boolean isFirstRun = false;

    public static byte lastSelect = -1,lastAction  = 0;

    /**
     * These static texts start as empty strings rather than null, so calling String methods on
     * them before any assignment does not throw.
     */
    public static String playerNameCache = "",  guildName = "", mapName = "";

    public static String areaName = "";

    public static byte gameMode = 0;

    public static String hintText = "";

    public static byte lastButton = -1;
    public static long seed = 0;

    public static int sceneIndex = -1;

    public static Image titleBackground = null, titleForeground = null;
    public static String loadingText = "";

    public static short frameDelay = -1;

    public static boolean isPaused2 = false;

    public static boolean isTransition = false;

    public static String languageCode = "", regionCode = "", versionCode = "";

    public String [] tabLabels,tabIcons;
    public Vector tabList,slotList,resultList,logList;
    public Hashtable cacheTable, indexTable;
    /**
     * The four static stamps start at -1, so a stamp of zero can still be told apart from one that
     * was never set.
     */
    public static long startStamp = -1;
    public static long lastStamp = -1;
    public static long maxStamp = -1;
    public static long minStamp = -1;
    public static String tagText = "";
    public int columnWidth, rowHeight;
    public Vector gridList;

    public short offsetLeft, offsetTop;
    public boolean isScrolling;
    public Animation statsPanel;

    public Vector historyList;
    public int historyIndex;

    /**
     * Filled from stringTable during construction; it depends on that table being initialized
     * first, as noted on stringTable.
     */
    public String serviceLabel = stringTable.get(131);
    public String sessionId;

    public boolean isWaiting;
    public int    retryLimit;

    public byte volume;

    public Vector upgradeList,equipList;

    public String captionText, descriptionText,warningText, confirmText;


    public short shakeX,  shakeY, shakeAmount;
    public String   promptText;

    public short    comboCount;

    public boolean isCombo;

    public static  long totalPlayTime;

    /**
     * isSoundEnabled starts true while isSoundOn further up starts false; they are separate
     * fields, and setting one does not change the other.
     */
    public boolean isSaving,isSoundEnabled = true, isLocked=false;

    public String   buildText;

    /*
     * State that the screens, menus and packet readers keep here under these names; each field is
     * written from what its callers do with it.
     */
    public int[][] equipSlots;
    public int pendingStep;
    public int tableMode;
    public int scrollOffset;
    public int currentScreen;
    public Object menuData;
    public int menuOwnerId;
    public Role selfEntity;
    public Vector menuStack;
    public Vector listItems;
    public int vip;
    public static Vector shopTabs;
    public static String[] menuTitles;
    public static byte[] menuCapacities;
    public byte bagCapacity;
    public Hashtable shopMenus;
    public Region bagGrid;
    public Vector gameList;
    public String[] verifyInfo;
    public Vector serviceList;
    public static String verifyToken;
    public Vector productList;
    public ItemData selectedItem;
    public byte defaultBagCapacity;
    public String pendingContent;
    public String pendingOther;
    public boolean messageReceived;
    public static boolean statusEnabled;
    public int optionIndex;
    public int pendingCount;
    public Unit focusTarget;
    public Hashtable priceTable;
    public boolean waiting;
    public int timeout;
    public int pendingResult;
    public short listCount;
    public Keypad categoryMenu;
    public Hashtable categoryPrices;
    public Keypad itemMenu;
    public String[] categoryNames;
    public Hashtable namedPrices;
    public Keypad namedItemMenu;
    public Hashtable basePrices;
    public String selectedName;
    public int groupId;
    public static byte dialogKind;
    public int cursorIndex;
    public int tradePartnerId;
    public int selectedId;
    public byte selectedRank;
    public int pendingAction;
    public Vector memberList;
    public Vector firstTabList;
    public Vector secondTabList;
    public Vector rewardList;
    public Vector roomCache;
    public boolean entering;
    public Vector roomList;
    public Role currentRoom;
    public static int mapCols;
    public Object statusEffects;
    public String exitPrompt;
    public Vector selectionList;
    public int menuCount;
    public static String newDeviceId;
    public static boolean firstLaunch;
    public int viewWidth;
    public int viewHeight;
    public static long timerStart;
    public static long timerDuration;
    public static long timerRemaining;
    public static String timerPrefix;
    public int mainRegionSize;
    public int leftAmount;
    public int screenMode;
    public int recordId;
    public boolean forceDialog;
    public static long currentTime;
    public int requestId;
    public int requestType;
    public boolean loadingItem;
    public String pendingInput;
    public ActionEntry selectedAction;
    public Vector mailList;
    public int mailPage;
    public int mailPageCount;
    public Vector offerList;
    public boolean tradePending;
    public static int resultMode;
    public Hashtable dictOne;
    public Hashtable storedItems;
    public int dialogStep;
    public long cooldownStart;
    public Hashtable tableMap;
    public Region account;
    public static int selectedRequest;
    public int regionMode;
    /**
     * A static array with a single element that starts at 0; the value can be changed in place
     * through any reference to the array.
     */
    public static int[] rowHeights = new int[1];
    public int frameRowHeight;
    public int listRowHeight;
    public Vector entryList;
    public Keypad categoryTabs;
    public static String bannerText;
    /** The text panel GameData holds (playerState), as ActionController.updateLayout names it. */
    public static DialogBox overlayPanel = playerState;
    public static int[] tabCounts;
    public Vector faceList;
    public Vector searchResults;
    public static int[] previewCounts;
    public int infoState;
    public Sprite iconSheet;
    public boolean countdownDone;
    public int countdown;
    public Unit effectAnim;
    public boolean busy;
    public static int[] listSizes;
    public Object pendingEntry;
    public Hashtable cardTable;
    public int selectedRegionId;
    public static boolean directMode;
    public Object cachedLayout;
    public short[][][] cachedTiles;
    public boolean returnPending;
    public Object pendingMail;
    public Hashtable detailTable;
    public String[] detailNames;
    public String[] detailTexts;
    public short[] detailIcons;
    public int[] detailValues;
    public int[] detailCounts;
    public byte[] detailFlags;
    public int[] detailIds;
    public int requestState;
    public int requestTimer;
    public String[] listTexts;
    public String[] listNames;
    public short[] listIcons;
    public Vector rankList;
    public static Hashtable activeTable;
    public String searchText;
    public boolean popupShown;
    public boolean listReady;
    public int selectedRow;
    public int overlayState;
    public boolean loaded;
    public int selectedSlot;
    public short[][][] mapTiles;
    public Image[] mapImages;
    public Object tileCache;
    public int scrollPos;
    public Hashtable itemTables;
    /**
     * 128 static bytes that start at zero; as bytes, each entry holds a value from -128 to 127.
     */
    public static byte[] startIndices = new byte[128];
    public Unit character;
    public Vector roomLabel;
    public int[] currentEnemyName;
    public int currentTab;
    public int pendingRequest;
    public Hashtable mainTable;
    public Region mainList;
    public Keypad categoryList;
    public Hashtable tablesById;
    public Region detailList;
    public String[] tableKeys;
    public Hashtable tablesByKey;
    public Vector extraList;
    public Vector pageStack;
    public Sprite portrait;
    public boolean dialogOpen;
    public Object dialogTarget;
    public int dialogPage;

    public GameData() {
        // Each construction overwrites the registered instance, so a second new GameData() makes
        // getInstance return the newer object, while code that kept the older one keeps reading
        // its own instance fields.
        instance = this;
    }

    /**
     * Returns the shared instance; the constructor registers itself as it.
     */
    public static GameData getInstance() {
        // On the first call, construction runs every field initializer, including loading the
        // string table, before the constructor stores the object; later calls return the stored
        // object without building anything.
        if ( instance == null )
            new GameData();
        return instance;
    }
}
