package unnamed;

import game.CMidlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Front-end menu screen: logo, title, main menu, server list, login,
 * registration, help texts, role selection and role creation. The active
 * view is chosen by the numeric state held in currentState.
 */
public class MenuScreen implements Layer {
    /** Whether this screen is currently active and should receive updates. */
    private boolean active = false;
    /** Main UI string table. */
    private StringTable landUiDict = new StringTable("LandUIDict.bin");
    /** Second UI string table. */
    private StringTable faceDict = new StringTable("TempFaceDictTwo.bin");

    /** Horizontal speed of the menu slide-in animation. */
    private int scrollSpeed;
    /**
     * update and paint branch on literal state numbers, and those switches fix what each number
     * means: 0 logo, 1 title, 15 menu slide-in, 2 main menu, 3 server list, 4 login, 5 options, 6
     * about page, 14 help page, 7 exit prompt, 8 download prompt, 9 registration, 10 registration
     * notice, 11 role selection and 12 role creation; 13 has no case in update or paint.
     */
    public final byte STATE_NONE = -1;
    public final byte STATE_LOGO = 0;
    public final byte STATE_MAIN = 1;
    public final byte STATE_GAME = 2;
    public final byte STATE_SETTINGS = 3;
    public final byte STATE_LOAD = 4;
    public final byte STATE_OPTION = 5;
    public final byte STATE_TEXT = 6;
    public final byte STATE_NAME = 7;
    public final byte STATE_RANK = 8;
    public final byte NO_KEY = -1;

    /** When set, the title screen shows a hint message instead of advancing. */
    public boolean hintPending = false;
    public final byte MAX_INDEX = 3;
    /**
     * Each hintLine field takes the main table entry with the same index once, while the instance
     * is being built, so the table must be readable at that point; hintLine9 and hintLine9b both
     * take entry 9, and titlePrefix holds the about text that showHint puts on page 6.
     */
    private final String hintLine0 = landUiDict.get(0);
    private final String hintLine1 = landUiDict.get(1);
    private final String hintLine2 = landUiDict.get(2);
    private final String hintLine3 = landUiDict.get(3);
    private final String hintLine4 = landUiDict.get(4);
    public final String hintLine5 = landUiDict.get(5);
    public final String hintLine6 = landUiDict.get(6);
    private final String hintLine7 = landUiDict.get(7);
    public final String hintLine8 = landUiDict.get(8);
    private final String hintLine9 = landUiDict.get(9);
    private final String hintLine9b = landUiDict.get(9);
    private final String titlePrefix = GameConfig.aboutText;
    private final String hintLine13 = landUiDict.get(13);
    private final String hintLine14 = landUiDict.get(14);

    /**
     * Filled by updateRolePreview: pendingNameText is the role name for profession choiceC + 1,
     * and the third to sixth strings are the four profession descriptions built around that name;
     * pendingIdText is rewritten only while choiceC is 1.
     */
    private String pendingNameText;
    private String pendingIdText;
    private String pendingThirdText;
    private String pendingFourText;
    private String pendingFiveText;
    private String pendingSixText;

    private final byte SOFTKEY_A = 20;
    private final byte SOFTKEY_B = 11;
    private final byte SOFTKEY_C = 1;

    /**
     * Set to false on entering states 2, 4 and 5 and to true on entering 3 and 11; every other
     * state leaves the previous value in place.
     */
    public boolean gameMode;

    /** The current state of the state machine. */
    public byte currentState = -1;

    /** Maximum input length, also the number of visible server rows. */
    private byte limit;

    /** Index of the currently highlighted item. */
    public short selectedIndex;
    /** Focused row or list offset, depending on the state. */
    public short cursorRow;

    /** Wrapped text lines for the current view. */
    private String[] textLines;
    /**
     * Loaded by loadEntryLayouts the first time a form screen is set up and kept for later visits.
     */
    private Image headerImage;
    /** Softkey label image. */
    private Image softkeyImage;

    /** Whether the center softkey hint clears the screen first. */
    private boolean dirty;

    /**
     * Allocated with four entries by clearBuffers. Entry 0 holds the slot a role is being created
     * in or entered from, and entries 1 to 3 are zeroed when role creation starts, so clearBuffers
     * must have run before state 12 is entered.
     */
    public byte[] slotData;

    /** Account input buffer. */
    public String nameInput = "";
    /**
     * Checkbox state for the current login visit: initLoadEntry seeds both flags from Config, and
     * confirming row 2 of the login menu forces rememberName on and flips rememberPassword, which
     * decides whether the check mark is drawn.
     */
    public boolean rememberName;
    public boolean rememberPassword;
    /** Password input buffer. */
    public String idInput = "";
    /** Third input field buffer. */
    private String thirdInput = "";

    /** Softkey label indices [left, center, right]; -1 hides a key. */
    private byte[] softkeys;

    /** Existing roles, keyed by slot index. */
    public Hashtable unitTable;

    /** Popup message box (non-null when visible). */
    public MessageBox messageBox;
    /**
     * Set to 2 when selectSlot lands on an empty slot and advanced to 3 when the following
     * selection holds a role; selectDefaultRole puts it back to 0.
     */
    private byte slotPhase;
    /**
     * Offset that scrollTextLayout lowers by one per frame once the wrapped text is taller than
     * scrollMax, wrapping back to scrollMax.
     */
    private short scrollY;
    /** Focused field on the role creation screen. */
    public byte focusIndex;

    /** Role creation choices. */
    private byte choiceA;
    /**
     * choiceB wraps between 0 and 1 and choiceC between 0 and 3 in updateCharacterScreen;
     * updateRolePreview writes each plus one into the preview unit as camp and profession.
     */
    private byte choiceB;
    private byte choiceC;
    /** Name entered for a new role. */
    public String nameBuffer = "";
    /**
     * Height of the visible text area against which scrollTextLayout compares the total height of
     * textLines.
     */
    private short scrollMax;
    /** Multi-tap timer; a further press of the same key while it runs cycles letters. */
    private int repeatTimer;
    /**
     * Number of rows in the server list, equal to cardCount after initCardList; drawSettingsScreen
     * clamps the visible rows to it and gives the scroll bar itemCount - limit + 1 positions.
     */
    public short itemCount;

    /**
     * Set by the constructor and cleared by clearInstance or close, so getInstance returns null
     * before the first construction and after close.
     */
    public static MenuScreen instance = null;
    /**
     * Logo and splash images, loaded by startLogo only when null and dropped by clearLogo once the
     * title screen opens.
     */
    private Image logoImage;
    private Image backgroundImage;
    /**
     * Whole seconds since startLogo, recomputed each frame by updateLogo and read by
     * drawBackground to choose between splash and logo.
     */
    private long elapsed;
    private long startMillis;
    /**
     * Title prompt, drawn only in state 1; updateBackdrop drops it when a key leaves the title,
     * and loadMenuSprites reloads it on the next title visit.
     */
    private Sprite promptSprite;
    private String promptSpriteName = landUiDict.get(15);
    private Sprite bgSprite = null;
    /**
     * iconSprites holds the two cursor sprites placed around the selected main menu cell;
     * scrollSprites holds eight menu sprites, each fixed to the selected-look frame of one item,
     * so hoverIndex can pick the animated one matching the cursor.
     */
    private Sprite[] iconSprites;
    private Sprite[] scrollSprites;
    private Sprite headerSprite;
    /** Sprite index of the hovered main menu cell; 0 when none is pressed. */
    private int hoverIndex;
    /**
     * Two halves of the title art: drawn at titleX and titleX2 in state 1 and at the sliding
     * titleCurX and titleCurX2 afterwards.
     */
    private Sprite titleTop = null;
    private Sprite titleBottom = null;
    /**
     * Added to scrollSpeed each frame on top of the one-pixel step, so the menu columns move 16,
     * 32 and 48 pixels on successive frames of the slide-in.
     */
    private int scrollAccel = 15;
    /**
     * Current x of the right and left menu columns during the slide-in; initLevelSelect puts them
     * at the screen edges and clearLevelSelect zeroes them once the slide is over.
     */
    private int rightX;
    private int leftX;
    /**
     * Main menu cursor: selectedRow runs from 0 to maxCol (3) and selectedCol from 0 to 1, both
     * wrapping; cellGrid[selectedRow][selectedCol] gives the item number from 0 to 7.
     */
    private byte selectedRow;
    private byte selectedCol;

    private final byte CELL_0 = 0;
    private final byte CELL_1 = 1;
    private final byte CELL_2 = 2;
    private final byte CELL_3 = 3;
    private final byte CELL_4 = 4;
    private final byte CELL_5 = 5;
    private final byte CELL_6 = 6;
    private final byte CELL_7 = 7;

    /** Main menu layout: 4 rows x 2 columns of item indices. */
    private final byte[][] cellGrid = {{0, 1}, {2, 3}, {4, 5}, {6, 7}};

    /**
     * Frame tables filled by initScrollSprites and dropped by clearScreenRefs; the menu drawing
     * code reads them without null checks, so initScrollSprites must have run before states 2, 7,
     * 8 or 15 are painted.
     */
    private int[] leftIcons;
    private int[] rightIcons;
    private int[] spriteFrames;
    private int[] leftSelectFrames;
    private int[] rightSelectFrames;
    /**
     * A menu cell's tap box is cellSize * 4 = 56 pixels wide and rowSpacing = 20 high, and the two
     * columns rest cellSize * 8 = 112 pixels apart.
     */
    private byte rowSpacing = 20;
    private byte cellSize = 14;

    /**
     * rowTop is the y of the first menu row, 9/19 of the screen height; targetLeft and targetRight
     * are the resting x of the two columns, cellSize * 4 either side of the screen center, e.g. 64
     * and 176 on a 240-wide screen.
     */
    private int rowTop;
    private int targetLeft;
    private int targetRight;
    /**
     * Sprite for the field labels and side buttons on the login, registration and option screens;
     * drawInfoScreen and drawOptionScreen pick its frames by index.
     */
    private Sprite arrowSprite;
    private String spriteName = landUiDict.get(16);
    /**
     * Size of the gradient pill drawn behind each field label in the login and registration forms.
     */
    private int pillWidth;
    private int pillHeight;
    /**
     * bottomY is the y of the remember-password row, four pixels below the field grid; centerX
     * works out to the center of the first label cell because its two half-width terms cancel.
     */
    private int bottomY;
    private int centerX;
    /**
     * Geometry of the two background panels: the upper one starts at y 38 and is panelTop high,
     * the lower one starts at panelMid and is panelBottomH high, ending 31 pixels above the screen
     * bottom; contentWidth leaves panelX on each side.
     */
    private short panelX;
    private short contentWidth;
    private short panelTop;
    private short panelMid;
    private short panelBottomH;
    /**
     * Grid of the side buttons under the form: four rows, all used by the login screen and the
     * first three by the option screen.
     */
    private LayoutGrid sideGrid;
    /**
     * Frame of arrowSprite drawn in each side row; initSettingsMenu replaces the four login values
     * with three of its own.
     */
    private short[] sideIconFrames;
    private short sideX;
    private short sideBaseY;
    private short sideBarW;
    private short sideBarH;
    /**
     * sideStep is the distance between the centers of the first two side rows; sideStepIndex maps
     * a login cursorRow to a side row (3 to 0, 4 to 1, 5 to 2, 6 to 3), and rows 0 to 2 map to 0
     * but draw no side cursor.
     */
    private short sideStep;
    private short[] sideStepIndex;
    /**
     * Text positions of the two field values: nameX sits two pixels inside the value column, and
     * the y values put a line at centerY - 6 of the first and second rows.
     */
    private int nameX;
    private int nameY;
    private int nameY2;
    /**
     * Tap rectangles of the two value cells, used by clearWithTap to focus or confirm a field;
     * both share the first value cell's width and height.
     */
    private short btnX;
    private short btnY;
    private short btn2X;
    private short btn2Y;
    private short btnW;
    private short btnH;
    /**
     * Check mark drawn in the remember box while rememberPassword is set.
     */
    private Image iconImage;
    /**
     * Icons drawn in empty role slots: playIcon for the selected slot and stopIcon for the others.
     */
    Image playIcon;
    Image stopIcon;
    /**
     * Eight equal weights of 12 for the rows of the role creation grid.
     */
    private short[] rowWeights;
    private Sprite buttonSprite;
    /**
     * buttonSprite frame per creation grid row, indexed by the 1-based row number; only the odd
     * rows 1, 3, 5 and 7 use it, giving frames 0, 1, 2 and 3.
     */
    private short[] cellFrames;
    private String spriteNameB = landUiDict.get(17);
    /**
     * Grid row of each creation field by focusIndex: name 2, sex 4, camp 6, profession 8.
     */
    private short[] focusRows;
    /**
     * Box left of the creation grid in which the preview role is drawn.
     */
    private int boxX;
    private short boxY;
    private short boxW;
    private short boxH;
    /**
     * While true, the arrow keys change focus and choices on the creation screen; cleared when the
     * missing-name prompt is shown and set again when that prompt is closed.
     */
    private boolean cardMode;
    /**
     * Area of the creation description text, directly below the last grid row and above the
     * softkey bar.
     */
    private int textY;
    private int textH;
    private int textW;
    /**
     * Arrow sprites of the creation screen: idle arrows are single frames 0 and 2 of
     * cardSprites[0], while the focused row uses the animated draw of both sprites, which start at
     * frames 1 and 3.
     */
    private Sprite[] cardSprites;
    private String cardSpriteName = landUiDict.get(18);
    /**
     * Horizontal inset of the choice arrows from the row edges and the height used to place them
     * vertically (arrowH / 2 = 7 pixels down).
     */
    private short arrowInset = 9;
    private short arrowH = 15;
    /**
     * Size of one creation grid cell; clearWithTap splits it into a left quarter, a middle half
     * and a right quarter.
     */
    private short cellW;
    private short cellH;
    /**
     * Creation grid rows that carry left and right arrows (sex, camp, profession); index i
     * corresponds to focusIndex i + 1.
     */
    private short[] cardPickIndex;
    /**
     * Set when an empty slot is chosen for a new role so that setState keeps selectedIndex on that
     * slot through role creation and back; cleared when a role is entered or the list is left.
     */
    private boolean awaitingSlot;
    /**
     * Preview unit of the creation screen, rebuilt by initCharacterSelect and restyled by
     * updateRolePreview.
     */
    public static Unit selectedUnit = null;
    /**
     * Layout shared by the login and registration form (2 x 2), the server list (one row per
     * server) and the creation screen (8 x 1); each setup replaces it, so clearWithTap reads
     * whichever the current state built.
     */
    private LayoutGrid gridMain = null;
    /**
     * Text view of pages 6, 10 and 14, recreated by showHint or startTextInput on each entry.
     */
    private ScrollableText textView;
    /**
     * Row weights of the server list, 100 / cardCount each; with 3 servers every row gets 33.
     */
    private short[] cardWeights;
    private short cardCount;
    /**
     * Frame id of the last status icon drawn in the server list.
     */
    private int iconId;
    /**
     * Height of the server list grid: one fontHeight + 6 row per server.
     */
    private short gridHeight;
    /**
     * Set from outside to request a switch on the next update: pendingLogin to the main menu after
     * onEnter, pendingEnter to the server list, pendingSave to role selection. setState clears all
     * three, so each request fires once, and login wins when several are set.
     */
    public boolean pendingEnter;
    public boolean pendingSave;
    public boolean pendingLogin;
    /** Set when the server list arrives (packet 735). */
    public boolean connected;
    /** The server remembered from the last session: id, name ("" for none) and mode. */
    public short locationId;
    public String locationName = "";
    public byte locationMode;
    /** Shown while the role list is taken over (packet 750): the same waiting text as a role request. */
    public String defaultMessage = hintLine7;
    /** 1 once a role name has been typed in the name form and not yet taken over. */
    public byte nameState;
    private Animation bannerAnim;
    private Animation shimmerAnim;
    private boolean initialized;
    private boolean headerDirty;
    /**
     * Title art placement: titleX and titleX2 at one third and two thirds of the width (the second
     * 15 pixels further right), both at three quarters of the height; the second half is drawn
     * dropOffset pixels higher.
     */
    int dropOffset = 40;
    int titleX = GameConfig.screenWidth / 3;
    int titleX2 = (GameConfig.screenWidth << 1) / 3 + 15;
    int titleY = GameConfig.screenHeight * 3 / 4;
    /**
     * Current x of the two title halves while they slide off: titleCurX moves left and titleCurX2
     * right by 20 pixels per frame.
     */
    private int titleCurX;
    private int titleCurX2;
    /**
     * The columns only start sliding in once titleCurX is at or below -slideLimit.
     */
    int slideLimit = 155;
    int slideEnd = 152;
    /**
     * Highest main menu row index; it bounds selectedRow in updateInputMenu.
     */
    private byte maxCol = 3;
    /**
     * Text of the last popup opened through showMessage; setState clears it.
     */
    public String messageText;
    boolean showCursor = true;
    boolean showBorder = false;
    /**
     * Multi-tap state: lastDigitGroup is the key of the pending letter, tapIndex its position in
     * that key's letter list and tapActive whether a letter is pending.
     */
    private int lastDigitGroup;
    private byte tapIndex;
    private boolean tapActive;
    /**
     * Value repeatTimer gets after each multi-tap press; while the timer is above zero, another
     * press of the same key moves to the next letter.
     */
    private int repeatDelay = 1000;
    /**
     * Letter currently cycled on a key but not yet added to any field; empty when nothing is
     * pending.
     */
    private String lastDigit = "";
    /**
     * Working copy of the focused field while tapDigit and appendText run; appendInputChar and
     * saveCurrentInput copy it back to nameInput, idInput or thirdInput.
     */
    private String inputBuffer = "";
    /**
     * Same color value that the text views and role screens pass as a literal.
     */
    private final int TEXT_COLOR = 8142636;
    /**
     * State of the short bounce run by advanceCheatCode: cheatState steps from 0 to 5, while
     * cheatSteps and cheatPos follow the movement.
     */
    private boolean cheatActive;
    private short cheatSteps;
    private short cheatPos;
    private byte cheatState;
    /**
     * Layouts of the role selection screen built by initLoadLayouts: menuGrid splits the screen
     * into three bands, loadGrid holds the slots and the detail panel, and loadPanel the four
     * label and value rows.
     */
    LayoutGrid loadGrid;
    LayoutGrid loadPanel;
    LayoutGrid menuGrid;

    /**
     * Returns the singleton instance of the MenuScreen.
     *
     * @return MenuScreen the singleton instance.
     */
    public static MenuScreen getInstance() {
        return instance;
    }

    /**
     * Creates a new MenuScreen and sets the singleton instance.
     */
    public MenuScreen() {
        // Each new instance replaces the previous one, so getInstance reaches the screen
        // constructed last.
        instance = this;
    }

    /**
     * Clears the singleton instance reference.
     */
    public void clearInstance() {
        instance = null;
    }

    public void close() {
        clearInstance();
    }

    /**
     * Sets the active state of this menu screen. An inactive screen
     * will not process update logic.
     *
     * @param active true to activate, false to deactivate.
     */
    public void setActive(boolean active) {
        // Only update checks this flag; paint still draws while the screen is inactive.
        this.active = active;
    }

    /**
     * Creates the softkey array, loads the softkey image and the stored
     * configuration.
     */
    public void init() {
        gameMode = false;
        // setSoftkeys writes into this array, and setState and showMessage both call it, so init
        // has to run before the first setState or showMessage, otherwise the null array throws a
        // NullPointerException.
        softkeys = new byte[3];
        // One image holds every softkey label as a strip of 24-pixel-high cells; drawSoftkeys cuts
        // label n starting at y = n * 24.
        softkeyImage = ImageLoader.loadImage(landUiDict.get(19), "loading");
        setSoftkeys((byte) -1, (byte) -1, (byte) -1);
        // Stored account, options, server choice and role choice are read into Config here;
        // initLoadEntry and the setup of state 11 read parts of them again later.
        Config.loadAccount();
        Config.loadOptions();
        Config.loadServerChoice();
        Config.loadRoleChoice();
    }

    /**
     * Switches to the given state and runs its initialization.
     *
     * @param state the target state.
     */
    public void setState(byte state) {
        // Pending requests are dropped so the one that led here does not fire again on the next
        // frame.
        pendingSave = false;
        pendingEnter = false;
        pendingLogin = false;
        scrollSpeed = 0;
        // Keeps the chosen slot while awaitingSlot is set, since entering role creation and
        // returning to role selection both pass through here.
        if (!awaitingSlot) {
            selectedIndex = 0;
        }
        cursorRow = 0;
        GameCanvas.getInstance().leftButtonStyle = 0;
        GameCanvas.getInstance().rightButtonStyle = 0;
        // Every state starts with no popup and hidden softkeys; the setup below sets the keys that
        // state needs.
        messageBox = null;
        messageText = null;
        setSoftkeys((byte) -1, (byte) -1, (byte) -1);
        // Resets the shared text scroll so a new page does not inherit the offset of the previous
        // one.
        TextUtil.resetScroll();
        // The UI image is loaded on the first state change and then kept.
        if (DrawUtil.uiImage == null) {
            loadUiFonts();
        }
        switch (state) {
            case 0:
                // Logo: loads the images if missing and starts the timer that updateLogo checks.
                startLogo();
                break;
            case 1:
                initMenuState();
                this.currentState = state;
                break;
            case 2:
                // Main menu: the first entry comes after initMenuState has already created the
                // background animations, so only later entries, such as going back from a
                // sub-screen, recreate them through initSettings; the menu sprites are set up
                // every time.
                gameMode = false;
                if (initialized) {
                    initSettings();
                }
                initialized = true;
                initScrollSprites();
                break;
            case 3:
                // Server list: builds the rows from GameConfig.cachedNames, then sends request
                // byte 4.
                gameMode = true;
                initCardList();
                PacketSender.getInstance().sendByteIfEnabled((byte) 4);
                break;
            case 4:
                gameMode = false;
                initLoadEntry();
                break;
            case 5:
                gameMode = false;
                initSettingsMenu();
                break;
            case 6:
                // About page (6) and help page (14) share showHint, which picks the text by the
                // state passed in.
                showHint(state);
                dirty = true;
                break;
            case 7:
                // Exit (7) and download (8) prompts show a popup over the main menu drawing, since
                // paint treats 7 and 8 like 2.
                showMessage(GameConfig.exitText, (byte) 0, (byte) 1);
                break;
            case 8:
                showMessage(landUiDict.get(20), (byte) 0, (byte) 1);
                break;
            case 9:
                // Registration (9) has no break here: after initTextEntry it also runs the notice
                // setup of state 10, so it gets a text view and dirty is set.
                initTextEntry();
            case 10:
                startTextInput();
                dirty = true;
                break;
            case 11:
                // Role selection: restores the last used slot index, builds the layout, sends
                // request byte 5 and drops the title and menu art, which neither role screen
                // draws.
                gameMode = true;
                Config.loadLastRole();
                initLoadScreen();
                PacketSender.getInstance().sendByteIfEnabled((byte) 5);
                clearScreenRefs();
                break;
            case 12:
                // Role creation needs slotData from clearBuffers, since its setup writes entries 1
                // to 3.
                initCharacterSelect();
                break;
            case 14:
                showHint(state);
                dirty = true;
                break;
            case 15:
                initLevelSelect();
                break;
            default:
                break;
        }
        // currentState changes only now, so every setup step above still sees the previous state;
        // for 7 and 8, showMessage hands that previous state to the message box.
        currentState = state;
    }

    /**
     * Creates a device id on first launch and sends the opening request.
     */
    public void onEnter() {
        // Clearing hintPending lets the title react to keys again.
        hintPending = false;
        // Same device id handling as initMenuState: a first launch stores the current time in
        // milliseconds as the id and sets firstLaunch, a later launch clears newDeviceId; request
        // byte 1 follows either way.
        Config.loadDeviceId();
        if (Config.deviceId == null) {
            long deviceId = System.currentTimeMillis();
            Config.saveDeviceId(Long.toString(deviceId));
            GameData.newDeviceId = Long.toString(deviceId);
            GameData.firstLaunch = true;
        } else {
            GameData.firstLaunch = false;
            GameData.newDeviceId = null;
        }
        PacketSender.getInstance().sendByteIfEnabled((byte) 1);
    }

    private void loadUiFonts() {
        // Entry 22 of the main table is passed as every name argument of the UI image.
        DrawUtil.uiImage = ImageLoader.load(0,
                ImageLoader.resolvePath(landUiDict.get(22), landUiDict.get(22)),
                landUiDict.get(22), landUiDict.get(22), "ui");
    }

    /**
     * Allocates the slot data array if needed.
     */
    public void clearBuffers() {
        // Allocated only once, so what other code stored in slotData survives later calls; only
        // dirty is reset each time.
        if (slotData == null) {
            slotData = new byte[4];
        }
        dirty = false;
    }

    /**
     * Draws the logo screen, showing the splash image first when present.
     */
    private void drawBackground() {
        DrawUtil.setColor(16777215);
        DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        DrawUtil.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 16777215);
        // elapsed counts whole seconds, so the splash shows during seconds 0 to 2 and the logo
        // from second 3 on; without a splash image the logo shows at once.
        if (elapsed < 3L && backgroundImage != null) {
            DrawUtil.drawImage(backgroundImage, GridLayout.centerX, GridLayout.centerY,
                    Graphics.VCENTER | Graphics.HCENTER);
        } else {
            DrawUtil.drawImage(logoImage, GridLayout.centerX, GridLayout.centerY,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Loads the splash and logo images and records the start time.
     */
    private void startLogo() {
        // Images already loaded are kept, so re-entering state 0 only restarts the timer.
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.loadImage(GameConfig.splashImage, GameConfig.splashFolder);
        }
        if (logoImage == null) {
            logoImage = ImageLoader.loadImage(landUiDict.get(21), "logo");
        }
        startMillis = System.currentTimeMillis();
    }

    /**
     * Releases the logo images and resets the elapsed timer.
     */
    private void clearLogo() {
        // Resetting elapsed lets a later logo visit show the splash again from the start.
        logoImage = null;
        backgroundImage = null;
        elapsed = 0L;
    }

    /**
     * Advances to the title screen once the logo time has passed.
     */
    private void updateLogo() {
        // Example: with a splash image the title opens once 6 whole seconds have passed, giving 3
        // seconds of splash then 3 of logo; without one it opens after 3 seconds of logo.
        elapsed = (System.currentTimeMillis() - startMillis) / 1000L;
        int seconds = 6;
        if (backgroundImage == null) {
            seconds = 3;
        }
        if (elapsed >= seconds) {
            setState((byte) 1);
        }
        // Once the header animation finishes it is set to frame 1; updateBackdrop and
        // updateScrollSprites repeat this step so the header keeps that look across states.
        if (headerSprite != null) {
            headerSprite.update();
            if (headerSprite.isFinished()) {
                headerDirty = true;
            }
            if (headerDirty) {
                headerSprite.setFrame(1);
                headerDirty = false;
            }
        }
    }

    /**
     * Initializes the title screen and sends the opening request.
     */
    private void initMenuState() {
        // Logo images are released first, then the background animations and title sprites are set
        // up and both title halves start at their resting x.
        clearLogo();
        initSettings();
        loadMenuSprites();
        titleCurX = titleX;
        titleCurX2 = titleX2;
        // First launch stores the current time in milliseconds as the device id and marks
        // firstLaunch; later launches clear newDeviceId. Request byte 1 is sent in both cases.
        Config.loadDeviceId();
        if (Config.deviceId == null) {
            long deviceId = System.currentTimeMillis();
            Config.saveDeviceId("" + deviceId);
            GameData.newDeviceId = deviceId + "";
            GameData.firstLaunch = true;
        } else {
            GameData.firstLaunch = false;
            GameData.newDeviceId = null;
        }
        PacketSender.getInstance().sendByteIfEnabled((byte) 1);
    }

    private void clearMenuSprite() {
        promptSprite = null;
    }

    /**
     * Resets the view area and creates the two background animations.
     */
    private void initSettings() {
        // Resets the shared map view to the origin with a width 50 pixels past the screen; both
        // animations start with a variant picked by randomRange(0, 2).
        GameData.getInstance().mapX = 0;
        GameData.getInstance().mapY = 0;
        GameData.getInstance().viewWidth = (short) (GameConfig.screenWidth + 50);
        GameData.getInstance().viewHeight = GameConfig.screenHeight;
        bannerAnim = new Animation();
        shimmerAnim = new Animation();
        bannerAnim.init((byte) 3, (byte) NumberUtil.randomRange(0, 2));
        shimmerAnim.init((byte) 6, (byte) NumberUtil.randomRange(0, 2));
    }

    /**
     * Loads the title screen sprites that are not loaded yet.
     */
    private void loadMenuSprites() {
        // Each sprite is created only when null, so revisiting the title reuses it;
        // clearScreenRefs and clearMenuSprite null them to force a reload.
        if (promptSprite == null) {
            promptSprite = ImageLoader.load(1,
                    ImageLoader.resolvePath(promptSpriteName, promptSpriteName),
                    promptSpriteName, promptSpriteName, "loading");
            promptSprite.setFrame(0);
        }
        if (bgSprite == null) {
            bgSprite = ImageLoader.load(1,
                    ImageLoader.resolvePath(ScreenManager.getDefaultTitle(), ScreenManager.getDefaultTitle()),
                    ScreenManager.getDefaultTitle(), ScreenManager.getDefaultTitle(), "loading");
            bgSprite.setFrame(0);
        }
        if (headerSprite == null) {
            String s26 = landUiDict.get(26);
            headerSprite = ImageLoader.load(1, ImageLoader.resolvePath(s26, s26), s26, s26, "loading");
            headerSprite.setFrame(0);
        }
        if (titleTop == null) {
            titleTop = ImageLoader.load(1, ImageLoader.resolvePath("title1", "title1"),
                    "title1", "title1", "loading");
            titleTop.setFrame(0);
        }
        if (titleBottom == null) {
            titleBottom = ImageLoader.load(1, ImageLoader.resolvePath("title2", "title2"),
                    "title2", "title2", "loading");
            titleBottom.setFrame(0);
        }
    }

    /**
     * Draws the title background; outside the title state the two title
     * parts are drawn at their sliding positions.
     */
    private void drawMenuBackground() {
        // Two flat fills split at half height form the backdrop under the sprites.
        DrawUtil.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight >> 1, 16448750);
        DrawUtil.fillRect(0, GameConfig.screenHeight >> 1, GameConfig.screenWidth,
                GameConfig.screenHeight >> 1, 13553052);
        // On the title the halves sit at their fixed x and the prompt is drawn; every other state
        // draws the halves at their sliding x and no prompt.
        if (currentState == 1) {
            bgSprite.drawFrame(GameCanvas.screenGraphics, 0, 0,
                    GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
            titleTop.drawFrame(GameCanvas.screenGraphics, 0, 0, titleX, titleY);
            titleBottom.drawFrame(GameCanvas.screenGraphics, 0, 0, titleX2, titleY - dropOffset);
            headerSprite.draw(GameCanvas.screenGraphics,
                    GameConfig.screenWidth >> 1, GameConfig.screenHeight / 6);
            promptSprite.draw(GameCanvas.screenGraphics,
                    (GameConfig.screenWidth >> 1) - 42, GameConfig.screenHeight / 6 + 100);
        } else {
            bgSprite.drawFrame(GameCanvas.screenGraphics, 0, 0,
                    GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
            // The halves are drawn while either one is still on screen; once titleCurX is past
            // -slideLimit and titleCurX2 past the right edge, both are skipped.
            if (titleCurX >= -slideLimit || titleCurX2 <= GameConfig.screenWidth) {
                titleTop.drawFrame(GameCanvas.screenGraphics, 0, 0, titleCurX, titleY);
                titleBottom.drawFrame(GameCanvas.screenGraphics, 0, 0, titleCurX2, titleY - dropOffset);
            }
            headerSprite.draw(GameCanvas.screenGraphics,
                    GameConfig.screenWidth >> 1, GameConfig.screenHeight / 6);
        }
        if (shimmerAnim != null) {
            shimmerAnim.draw(GameCanvas.screenGraphics);
        }
    }

    /**
     * Title screen logic: any key starts the slide into the main menu.
     *
     * @param delta Frame delta time.
     */
    private void updateBackdrop(int delta) {
        // Any pressed key leaves the title for the slide-in (15) unless a hint is pending; the
        // prompt is dropped at once since state 15 never draws it.
        if (GameCanvas.getInstance().hasPressedKeys() && !hintPending) {
            setState((byte) 15);
            clearMenuSprite();
        }
        // While hintPending stays set, the hint is queued again on every frame and keys do not
        // leave the title.
        if (hintPending) {
            GameCanvas.getInstance().enqueueMessage(faceDict.get(0));
        }
        if (currentState == 1) {
        }
        if (promptSprite != null) {
            promptSprite.update();
        }
        if (headerSprite != null) {
            headerSprite.update();
            if (headerSprite.isFinished()) {
                headerDirty = true;
            }
            if (headerDirty) {
                headerSprite.setFrame(1);
                headerDirty = false;
            }
        }
    }

    /**
     * Prepares the slide-in of the main menu columns.
     */
    private void initLevelSelect() {
        // The columns start at the screen edges (left at 0, right at screenWidth) and
        // updateScrollMenu moves them toward their targets.
        ScreenManager.getInstance().resetScreen();
        initScrollSprites();
        leftX = 0;
        rightX = GameConfig.screenWidth;
        targetLeft = (GameConfig.screenWidth >> 1) - cellSize * 4;
        targetRight = (GameConfig.screenWidth >> 1) + cellSize * 4;
    }

    private void clearLevelSelect() {
        leftX = 0;
        rightX = 0;
    }

    /**
     * Draws the sliding main menu columns once the title parts are gone.
     */
    private void drawLevelSelect() {
        drawMenuBackground();
        // Columns appear only after both title halves have left the screen, the same test
        // updateScrollMenu uses to start moving them.
        if (titleCurX <= -slideLimit && titleCurX2 >= GameConfig.screenWidth) {
            for (int i = 0; i < leftIcons.length; i++) {
                scrollSprites[0].drawFrame(GameCanvas.screenGraphics, leftIcons[i], 0, leftX,
                        rowTop + i * rowSpacing);
            }
            for (int i = 0; i < rightIcons.length; i++) {
                scrollSprites[0].drawFrame(GameCanvas.screenGraphics, rightIcons[i], 0, rightX,
                        rowTop + i * rowSpacing);
            }
        }
    }

    /**
     * Moves the two title parts off screen.
     *
     * @param delta Frame delta time.
     */
    private void slideTitles(int delta) {
        // Fixed 20-pixel steps per call; the frame delta is not part of the step.
        titleCurX -= 20;
        titleCurX2 += 20;
    }

    /**
     * Slides the title away, then the menu columns in; enters the main
     * menu when they reach their targets.
     *
     * @param delta Frame delta time.
     */
    private void updateScrollMenu(int delta) {
        // Example on a 240-wide screen: titleCurX starts at 80 and reaches -155 after 12 frames,
        // titleCurX2 starts at 175 and passes 240 after 4, so the columns wait 12 frames.
        if (titleCurX <= -slideLimit && titleCurX2 >= GameConfig.screenWidth) {
            updateScrollSprites();
            // Speed grows by 16 per frame, so the left x goes 16, 48, 96 and the right x 224, 192,
            // 144; with targets 64 and 176 the third frame passes both, the columns snap to the
            // targets and the main menu opens.
            scrollSpeed++;
            scrollSpeed += scrollAccel;
            leftX += scrollSpeed;
            rightX -= scrollSpeed;
            if (leftX >= targetLeft && rightX <= targetRight) {
                leftX = targetLeft;
                rightX = targetRight;
                // setState resets scrollSpeed, and clearLevelSelect then zeroes the column x
                // values, which the main menu does not use.
                setState((byte) 2);
                clearLevelSelect();
            }
        } else {
            slideTitles(delta);
        }
    }

    /**
     * Loads the main menu item and cursor sprites and sets the column
     * positions.
     */
    private void initScrollSprites() {
        loadMenuSprites();
        // Frame of each unselected item, top to bottom, for the left and the right column.
        leftIcons = new int[]{3, 12, 18, 0};
        rightIcons = new int[]{6, 9, 15, 21};
        // Selected-look frame per item number 0 to 7, in the same order as cellGrid.
        spriteFrames = new int[]{4, 7, 13, 10, 19, 16, 1, 22};
        leftSelectFrames = new int[]{0, 1, 2, 3};
        rightSelectFrames = new int[]{1, 2, 3, 4};
        int len = 8;
        // The eight sprites are built once and keep their fixed frame; scrollSprites[0] is also
        // used to draw single frames of every unselected item.
        if (scrollSprites == null) {
            scrollSprites = new Sprite[len];
            for (int x = 0; x < scrollSprites.length; x++) {
                String s28 = landUiDict.get(28);
                scrollSprites[x] = ImageLoader.load(1, ImageLoader.resolvePath(s28, x + ""),
                        s28, s28, "loading");
            }
            for (int x = 0; x < scrollSprites.length; x++) {
                scrollSprites[x].setFrame(spriteFrames[x]);
            }
        }
        if (iconSprites == null) {
            iconSprites = new Sprite[2];
            for (int x = 0; x < iconSprites.length; x++) {
                String s29 = landUiDict.get(29);
                iconSprites[x] = ImageLoader.load(1, ImageLoader.resolvePath(s29, x + ""),
                        s29, s29, "loading");
            }
            iconSprites[0].setFrame(0);
            iconSprites[1].setFrame(1);
        }
        // Example: a 320-high screen gives rowTop 151, so the rows sit at 151, 171, 191 and 211.
        rowTop = GameConfig.screenHeight * 9 / 19;
        targetLeft = (GameConfig.screenWidth >> 1) - cellSize * 4;
        targetRight = (GameConfig.screenWidth >> 1) + cellSize * 4;
    }

    /**
     * Draws the main menu.
     */
    private void drawStatePanel() {
        drawMenuBackground();
        drawStatePanelItems();
    }

    /**
     * Draws the main menu items, the selected item, the cursor and the
     * version line.
     */
    private void drawStatePanelItems() {
        // leftSelectFrames[i] is i and rightSelectFrames[i] is i + 1, so the test skips the left
        // cell of row i when the selected item is 2i and the right cell when it is 2i + 1, leaving
        // the selected cell to be drawn below. Example: item 5 (row 2, right column) skips right
        // row 2 because 5 - 2 = 3.
        for (int i = 0; i < leftIcons.length; i++) {
            if (cellGrid[selectedRow][selectedCol] - i != leftSelectFrames[i]) {
                scrollSprites[0].drawFrame(GameCanvas.screenGraphics, leftIcons[i], 0, targetLeft,
                        rowTop + i * rowSpacing);
            }
        }
        for (int i = 0; i < rightIcons.length; i++) {
            if (cellGrid[selectedRow][selectedCol] - i != rightSelectFrames[i]) {
                scrollSprites[0].drawFrame(GameCanvas.screenGraphics, rightIcons[i], 0, targetRight,
                        rowTop + i * rowSpacing);
            }
        }
        // tempX is the vertical offset of the selected row and tempY the horizontal offset of the
        // selected column; cellSize * 8 equals targetRight - targetLeft, so column 1 lands exactly
        // on the right column.
        int tempX = selectedRow * rowSpacing;
        int tempY = selectedCol * (cellSize * 8);
        // hoverIndex 0 draws the static selected frame, any other value the animated sprite of
        // that item; item 0 also computes to 0, so the top-left cell always uses the static frame.
        if (hoverIndex == 0) {
            scrollSprites[0].drawFrame(GameCanvas.screenGraphics, spriteFrames[2 * selectedRow + selectedCol], 0,
                    targetLeft + tempY, rowTop + tempX);
        } else {
            scrollSprites[hoverIndex].draw(GameCanvas.screenGraphics, targetLeft + tempY, rowTop + tempX);
        }
        // One cursor sprite sits cellSize * 3 + 4 = 46 pixels left of the selected cell, the other
        // on the cell two pixels lower.
        iconSprites[0].draw(GameCanvas.screenGraphics, targetLeft - cellSize * 3 - 4 + tempY, rowTop + tempX);
        iconSprites[1].draw(GameCanvas.screenGraphics, targetLeft + tempY, rowTop + 2 + tempX);
        DrawUtil.drawText(landUiDict.get(30) + GameConfig.clientVersion, GameConfig.screenWidth >> 1,
                GameConfig.screenHeight, 16777215, 33);
    }

    /**
     * Advances the main menu sprite animations.
     */
    private void updateScrollSprites() {
        // Null checks are needed because clearScreenRefs drops these sprites when role selection
        // opens.
        if (iconSprites != null) {
            iconSprites[0].update();
            iconSprites[1].update();
        }
        if (scrollSprites != null) {
            for (int x = 0; x < scrollSprites.length; x++) {
                scrollSprites[x].update();
            }
        }
        if (headerSprite != null) {
            headerSprite.update();
            if (headerSprite.isFinished()) {
                headerDirty = true;
            }
            if (headerDirty) {
                headerSprite.setFrame(1);
                headerDirty = false;
            }
        }
    }

    /**
     * Handles main menu input: cursor movement in the 4x2 grid and
     * opening the selected item.
     */
    private void updateInputMenu() {
        // Sprites keep animating while input is handled.
        updateScrollSprites();
        switch (GameCanvas.getInstance().getReleasedKeys()) {
            // Key codes 65536 and 262144 both open the item under the cursor; dirty is cleared
            // first so a later center hint does not clear the screen.
            case 65536:
            case 262144:
                dirty = false;
                // Item to state: 0 login (4), 1 registration (9), 2 help (14), 3 options (5), 4
                // download prompt (8), 5 about (6), 6 only shows an unavailable message, 7 exit
                // prompt (7).
                switch (cellGrid[selectedRow][selectedCol]) {
                    case 0:
                        setState((byte) 4);
                        break;
                    case 1:
                        setState((byte) 9);
                        break;
                    case 2:
                        setState((byte) 14);
                        break;
                    case 3:
                        setState((byte) 5);
                        break;
                    case 4:
                        setState((byte) 8);
                        break;
                    case 5:
                        setState((byte) 6);
                        break;
                    case 6:
                        GameCanvas.getInstance().showMessageDelayed(Strings.unavailableText, 12848654);
                        break;
                    case 7:
                        setState((byte) 7);
                        break;
                    default:
                        break;
                }
                break;
            case 131072:
                // 131072 only closes an open popup and restores the left softkey.
                if (messageBox != null) {
                    messageBox = null;
                    setSoftkeys((byte) 0, (byte) -1, (byte) -1);
                }
                break;
            default:
                break;
        }
        // Movement keys are read as pressed, so the cursor moves once per press and wraps: row 0
        // up goes to 3, row 3 down to 0, and either column key swaps between the two columns.
        if (GameCanvas.getInstance().isPressed(4096)) {
            selectedRow--;
            if (selectedRow < 0) {
                selectedRow = maxCol;
            }
            // hoverIndex = 2 * row + column; example row 2, column 1 gives 5, which selects
            // scrollSprites[5] for the animated look.
            hoverIndex = 2 * selectedRow + selectedCol;
        } else if (GameCanvas.getInstance().isPressed(8192)) {
            selectedRow++;
            if (selectedRow > maxCol) {
                selectedRow = 0;
            }
            hoverIndex = 2 * selectedRow + selectedCol;
        } else if (GameCanvas.getInstance().isPressed(16384)) {
            selectedCol--;
            if (selectedCol < 0) {
                selectedCol = 1;
            }
            hoverIndex = 2 * selectedRow + selectedCol;
        } else if (GameCanvas.getInstance().isPressed(32768)) {
            selectedCol++;
            if (selectedCol > 1) {
                selectedCol = 0;
            }
            hoverIndex = 2 * selectedRow + selectedCol;
        }
        // Releasing any movement key returns to the static selected frame.
        if (GameCanvas.getInstance().isReleased(4096) || GameCanvas.getInstance().isReleased(8192)
                || GameCanvas.getInstance().isReleased(16384) || GameCanvas.getInstance().isReleased(32768)) {
            hoverIndex = 0;
        }
    }

    /**
     * Builds the scrollable text view for the help (14) or about (6) page.
     */
    private void showHint(byte state) {
        // Help text for 14 and about text for 6; any other state would give an empty page.
        StringBuffer infoText = new StringBuffer();
        if (state == 14) {
            infoText.append(GameConfig.helpText);
        } else if (state == 6) {
            infoText.append(titlePrefix);
        }
        // The view sits 12 pixels from each side starting at y 44 and stops 31 pixels above the
        // bottom: height = screenHeight - 69, e.g. 251 on a 320-high screen.
        int x = 12;
        int y = 44;
        int h = GameConfig.screenHeight - 38 - 31;
        textView = new ScrollableText(infoText.toString(), x, y, GameConfig.screenWidth - (x << 1), h,
                8142636, (byte) 0);
        // Only the right softkey is shown, matching the back key that updateText handles.
        setSoftkeys((byte) -1, (byte) -1, (byte) 1);
    }

    /**
     * Builds the scrollable text view for the registration notice.
     */
    private void startTextInput() {
        // Notice text with left and right softkeys; updateNameEntry treats the left as confirm and
        // the right as back.
        String message = faceDict.get(5);
        int x = 12;
        int y = 44;
        int h = GameConfig.screenHeight - 38 - 31;
        textView = new ScrollableText(message, x, y, GameConfig.screenWidth - (x << 1), h, 8142636, (byte) 0);
        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * Draws a text page with its header.
     *
     * @param graphics The Graphics context to draw with.
     * @param content  The text lines array.
     * @param title    The title string.
     */
    private void drawText(Graphics graphics, String[] content, String title) {
        GameCanvas.getInstance().drawHeader(graphics, title);
        textView.paint(graphics);
    }

    /**
     * Handles input on a text page: scrolling and going back.
     */
    private void updateText() {
        // Scroll keys move the page; 131072 returns to the main menu, whose setup recreates the
        // background animations since state 2 was entered before.
        switch (GameCanvas.getInstance().getReleasedKeys()) {
            case 4096:
                textView.scrollUp();
                break;
            case 8192:
                textView.scrollDown();
                break;
            case 131072:
                setState((byte) 2);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the exit confirmation.
     */
    private void updateExitPrompt() {
        // Confirm hides the softkeys, hands over to screen 7 and sends action 15 with main table
        // entry 35 as its text; 131072 returns to the main menu.
        if (GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)) {
            setSoftkeys((byte) -1, (byte) -1, (byte) -1);
            ScreenManager.getInstance().changeScreen((byte) 7);
            MenuController.getInstance().sendAction((byte) 15, landUiDict.get(35), (byte) 2);
        } else if (GameCanvas.getInstance().isReleased(131072)) {
            setState((byte) 2);
        }
    }

    /**
     * Handles the download prompt: confirming opens the download URL and
     * exits the game.
     */
    private void updateQuitPrompt() {
        if (GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)) {
            PlatformUtil.openUrl(CMidlet.getInstance(), GameConfig.downloadUrl);
            CMidlet.getInstance().exitGame();
        } else if (GameCanvas.getInstance().isReleased(131072)) {
            setState((byte) 2);
        }
    }

    /**
     * Renders the view of the current state, the message box and the
     * softkeys.
     *
     * @param graphics The Graphics context.
     */
    public void paint(Graphics graphics) {
        // The whole screen is filled before each view, so a view need not cover every pixel.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (currentState) {
            case 0:
                drawBackground();
                break;
            case 1:
                drawMenuBackground();
                break;
            case 2:
            // Exit and download prompts draw the main menu beneath their popup.
            case 7:
            case 8:
                drawStatePanel();
                break;
            case 3:
                drawSettingsScreen(graphics);
                break;
            case 4:
                drawInfoScreen(graphics);
                break;
            case 5:
                drawOptionScreen(graphics);
                break;
            case 6:
                drawText(graphics, textLines, landUiDict.get(36));
                break;
            case 9:
                drawInfoScreen(graphics);
                break;
            case 10:
                drawText(graphics, textLines, faceDict.get(7));
                break;
            case 11:
                drawRankScreen(graphics);
                break;
            case 12:
                drawCharacterScreen(graphics);
                break;
            case 14:
                drawText(graphics, textLines, faceDict.get(6));
                break;
            case 15:
                drawLevelSelect();
                break;
            default:
                break;
        }
        // Popup and softkeys are drawn after the view so they stay on top of it.
        if (messageBox != null) {
            messageBox.draw(graphics);
        }
        drawSoftkeys(softkeys);
    }

    private void drawTitle(Graphics graphics, String title) {
        Overlay.getInstance().drawTitleBar(graphics, title, 9263661, GridLayout.titleBarStyle, 0,
                GridLayout.titleBarAnchor, 30);
    }

    /**
     * Displays a message popup with the given softkeys.
     *
     * @param text         The message to display.
     * @param leftHandler  Left softkey label index.
     * @param rightHandler Right softkey label index.
     */
    public void showMessage(String text, byte leftHandler, byte rightHandler) {
        // An existing box object is reused; it receives the current state, and dirty makes the
        // center hint clear the screen before drawing.
        if (messageBox == null) {
            messageBox = new MessageBox();
        }
        this.messageText = text;
        messageBox.show(text, -1, (short) 0, currentState, (byte) 1, -1);
        dirty = true;
        setSoftkeys(leftHandler, (byte) -1, rightHandler);
    }

    /**
     * Main update loop: applies pending transitions, pointer input and the
     * logic of the current state.
     *
     * @param delta Frame delta time.
     */
    public void update(int delta) {
        // An inactive screen neither applies pending requests nor reads input.
        if (!active) {
            return;
        }
        // At most one request is applied per frame, checked in the order login, server list, role
        // selection; setState clears the others.
        if (pendingLogin) {
            onEnter();
            setState((byte) 2);
        } else if (pendingEnter) {
            setState((byte) 3);
        } else if (pendingSave) {
            setState((byte) 11);
        }
        // Taps are turned into key releases before the state handlers run, so the handlers below
        // see them in the same frame.
        clearWithTap();
        switch (currentState) {
            case 0:
                updateLogo();
                break;
            case 1:
                updateBackdrop(delta);
                if (shimmerAnim != null) {
                    shimmerAnim.update(delta);
                }
                if (bannerAnim != null) {
                    bannerAnim.update(delta);
                }
                break;
            case 2:
                // Input handlers are skipped while GameCanvas reports an open dialog; the
                // animations still advance.
                if (!GameCanvas.getInstance().dialogOpen) {
                    updateInputMenu();
                }
                if (shimmerAnim != null) {
                    shimmerAnim.update(delta);
                }
                if (bannerAnim != null) {
                    bannerAnim.update(delta);
                }
                break;
            case 3:
                if (!GameCanvas.getInstance().dialogOpen) {
                    updateRankScreen();
                }
                break;
            case 4:
                if (!GameCanvas.getInstance().dialogOpen) {
                    updateSettingsMenu();
                }
                break;
            case 5:
                if (!GameCanvas.getInstance().dialogOpen) {
                    updateOptionMenu();
                }
                break;
            case 6:
            case 14:
                updateText();
                break;
            case 7:
                updateExitPrompt();
                break;
            case 8:
                updateQuitPrompt();
                break;
            case 9:
                if (!GameCanvas.getInstance().dialogOpen) {
                    updateSaveScreen();
                }
                break;
            case 10:
                if (!GameCanvas.getInstance().dialogOpen) {
                    updateNameEntry();
                }
                break;
            case 11:
                // Role selection animates every stored role each frame, even while a dialog is
                // open.
                if (unitTable != null) {
                    Enumeration enumeration = unitTable.elements();
                    while (enumeration.hasMoreElements()) {
                        Role role = (Role) enumeration.nextElement();
                        if (role != null) {
                            role.logic();
                            role.animate(delta);
                        }
                    }
                }
                // The bounce moves one step per frame while it is active.
                if (cheatActive) {
                    advanceCheatCode();
                }
                if (!GameCanvas.getInstance().dialogOpen) {
                    updateCharacterSelect();
                }
                break;
            case 12:
                // The creation text scrolls before input is read, so it moves every frame even
                // under a dialog.
                scrollTextLayout(delta);
                if (!GameCanvas.getInstance().dialogOpen) {
                    updateCharacterScreen();
                }
                if (cardSprites != null) {
                    cardSprites[0].update();
                    cardSprites[1].update();
                }
                break;
            case 15:
                updateScrollMenu(delta);
                if (shimmerAnim != null) {
                    shimmerAnim.update(delta);
                }
                if (bannerAnim != null) {
                    bannerAnim.update(delta);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Translates touch input into key events for the current state.
     */
    private void clearWithTap() {
        // Touch handling runs only on pointer devices and only for a fresh press; pointerDown is
        // cleared at the end so one press is handled once.
        if (GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().pointerDown) {
            // Taps on the soft button areas become left or right soft key releases before any
            // state-specific zone is tested.
            if (GameCanvas.getInstance().consumeLeftTap()) {
                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
            } else if (GameCanvas.getInstance().consumeRightTap()) {
                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftRight);
            } else {
                switch (currentState) {
                    case 1:
                        // On the title a tap anywhere becomes a keyLeft release.
                        if (GameCanvas.getInstance().consumeTap(0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                            GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keyLeft);
                        }
                        break;
                    case 2:
                        // Each menu cell has a tap box cellSize * 4 wide and rowSpacing high
                        // centered on its row, the left cells starting at targetLeft - 28 and the
                        // right cells at targetRight - 28 for cellSize 14. A tap on the selected
                        // cell injects a left soft key release to open it; a tap on any other cell
                        // selects it.
                        if (GameCanvas.getInstance().consumeTap(targetLeft - cellSize * 2, rowTop - (rowSpacing >> 1),
                                cellSize << 2, rowSpacing)) {
                            if (cellGrid[selectedRow][selectedCol] == 0) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                selectedRow = 0;
                                selectedCol = 0;
                            }
                            hoverIndex = 2 * selectedRow + selectedCol;
                        } else if (GameCanvas.getInstance().consumeTap(targetLeft - cellSize * 2,
                                rowTop - (rowSpacing >> 1) + rowSpacing, cellSize << 2, rowSpacing)) {
                            if (cellGrid[selectedRow][selectedCol] == 2) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                selectedRow = 1;
                                selectedCol = 0;
                            }
                            hoverIndex = 2 * selectedRow + selectedCol;
                        } else if (GameCanvas.getInstance().consumeTap(targetLeft - cellSize * 2,
                                rowTop - (rowSpacing >> 1) + 2 * rowSpacing, cellSize << 2, rowSpacing)) {
                            if (cellGrid[selectedRow][selectedCol] == 4) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                selectedRow = 2;
                                selectedCol = 0;
                            }
                            hoverIndex = 2 * selectedRow + selectedCol;
                        } else if (GameCanvas.getInstance().consumeTap(targetLeft - cellSize * 2,
                                rowTop - (rowSpacing >> 1) + 3 * rowSpacing, cellSize << 2, rowSpacing)) {
                            if (cellGrid[selectedRow][selectedCol] == 6) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                selectedRow = 3;
                                selectedCol = 0;
                            }
                            hoverIndex = 2 * selectedRow + selectedCol;
                        } else if (GameCanvas.getInstance().consumeTap(targetRight - (cellSize << 1),
                                rowTop - (rowSpacing >> 1), cellSize << 2, rowSpacing)) {
                            if (cellGrid[selectedRow][selectedCol] == 1) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                selectedRow = 0;
                                selectedCol = 1;
                            }
                            hoverIndex = 2 * selectedRow + selectedCol;
                        } else if (GameCanvas.getInstance().consumeTap(targetRight - (cellSize << 1),
                                rowTop - (rowSpacing >> 1) + rowSpacing, cellSize << 2, rowSpacing)) {
                            if (cellGrid[selectedRow][selectedCol] == 3) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                selectedRow = 1;
                                selectedCol = 1;
                            }
                            hoverIndex = 2 * selectedRow + selectedCol;
                        } else if (GameCanvas.getInstance().consumeTap(targetRight - (cellSize << 1),
                                rowTop - (rowSpacing >> 1) + 2 * rowSpacing, cellSize << 2, rowSpacing)) {
                            if (cellGrid[selectedRow][selectedCol] == 5) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                selectedRow = 2;
                                selectedCol = 1;
                            }
                            hoverIndex = 2 * selectedRow + selectedCol;
                        } else if (GameCanvas.getInstance().consumeTap(targetRight - (cellSize << 1),
                                rowTop - (rowSpacing >> 1) + 3 * rowSpacing, cellSize << 2, rowSpacing)) {
                            if (cellGrid[selectedRow][selectedCol] == 7) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                selectedRow = 3;
                                selectedCol = 1;
                            }
                            hoverIndex = 2 * selectedRow + selectedCol;
                        }
                        // Any drag across the screen returns to the static selected look.
                        if (GameCanvas.getInstance().isDraggedIn(0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                            hoverIndex = 0;
                        }
                        break;
                    case 3:
                        // A tap on a server row selects it and a tap on the already selected row
                        // confirms it; selectedIndex is the on-screen row, so the tap zones follow
                        // the visible rows, not the scroll offset.
                        for (int i = 0; i < cardCount; i++) {
                            if (GameCanvas.getInstance().consumeTap(gridMain.cell(i + 1, 1).x(),
                                    gridMain.cell(i + 1, 1).y(), gridMain.cell(i + 1, 1).width(),
                                    gridMain.cell(i + 1, 1).height())) {
                                if (selectedIndex == i) {
                                    GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                                } else {
                                    selectedIndex = (short) i;
                                }
                            }
                        }
                        break;
                    case 4:
                    case 9:
                        // A pending multi-tap letter is committed before a tap can move focus to
                        // another field.
                        saveCurrentInput();
                        // Field taps work like menu taps: the first focuses, a second on the same
                        // field confirms. A tap on the remember box at bottomY sets row 2 and
                        // confirms at once.
                        if (GameCanvas.getInstance().consumeTap(btnX, btnY, btnW, btnH)) {
                            if (cursorRow == 0) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                cursorRow = 0;
                            }
                        } else if (GameCanvas.getInstance().consumeTap(btn2X, btn2Y, btnW, btnH)) {
                            if (cursorRow == 1) {
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                            } else {
                                cursorRow = 1;
                            }
                        } else if (GameCanvas.getInstance().consumeTap(gridMain.cell(1, 1).x(), bottomY,
                                GameConfig.buttonSize, GameConfig.fontHeight)) {
                            cursorRow = 2;
                            GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                        }
                        // Only the login screen has the four side buttons; side row i maps to
                        // cursorRow i + 2, so rows 1 to 4 become 3 to 6.
                        if (currentState == 4) {
                            for (int i = 1; i <= 4; i++) {
                                if (GameCanvas.getInstance().consumeTap(sideGrid.cell(i, 1).x(), sideGrid.cell(i, 1).y(),
                                        sideGrid.cell(i, 1).width(), sideGrid.cell(i, 1).height())) {
                                    int row = i + 2;
                                    if (row == cursorRow) {
                                        GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                                    } else {
                                        cursorRow = (short) row;
                                    }
                                }
                            }
                        }
                        break;
                    case 5:
                        // Option side rows 1 to 3 map to cursorRow 0 to 2; a second tap on the
                        // focused row confirms it.
                        for (int i = 1; i <= 3; i++) {
                            if (GameCanvas.getInstance().consumeTap(sideGrid.cell(i, 1).x(), sideGrid.cell(i, 1).y(),
                                    sideGrid.cell(i, 1).width(), sideGrid.cell(i, 1).height())) {
                                int row = i - 1;
                                if (row == cursorRow) {
                                    GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keySoftLeft);
                                } else {
                                    cursorRow = (short) row;
                                }
                            }
                        }
                        break;
                    case 6:
                    case 14:
                        textView.handleTouch();
                        break;
                    case 11:
                        // Slot columns 2 to 4 of the top loadGrid row map to slots 0 to 2.
                        for (int i = 2; i < 5; i++) {
                            if (GameCanvas.getInstance().consumeTap(loadGrid.cell(1, i).x(), loadGrid.cell(1, i).y(),
                                    loadGrid.cell(1, i).width(), loadGrid.cell(1, i).height())) {
                                selectSlot((short) (byte) (i - 2));
                            }
                        }
                        // The center button area injects keyClear only while the center softkey is
                        // shown and the selected slot holds a role.
                        if (GameCanvas.getInstance().consumeTap((GameConfig.screenWidth - 55) / 2,
                                GameConfig.screenHeight - 24, 55, 24) && softkeys[1] != -1
                                && unitTable.containsKey(new Integer(selectedIndex))) {
                            GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keyClear);
                        }
                        break;
                    case 12:
                        // A tap on the name row focuses it and injects keyStar.
                        if (GameCanvas.getInstance().consumeTap(gridMain.cell(2, 1).x(), gridMain.cell(2, 1).y(),
                                cellW, cellH)) {
                            focusIndex = 0;
                            GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keyStar);
                        }
                        // For each choice row, a tap on its left quarter focuses it and injects
                        // keyLeft, one on its right quarter injects keyRight, and one on the
                        // middle half only focuses it; the preview is rebuilt afterwards.
                        for (int i = 0; i < 3; i++) {
                            if (GameCanvas.getInstance().consumeTap(gridMain.cell(cardPickIndex[i], 1).x(),
                                    gridMain.cell(cardPickIndex[i], 1).y(), cellW >> 2, cellH)) {
                                focusIndex = (byte) (i + 1);
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keyLeft);
                            }
                        }
                        for (int i = 0; i < 3; i++) {
                            if (GameCanvas.getInstance().consumeTap(
                                    gridMain.cell(cardPickIndex[i], 1).x() + cellW - (cellW >> 2),
                                    gridMain.cell(cardPickIndex[i], 1).y(), cellW >> 2, cellH)) {
                                focusIndex = (byte) (i + 1);
                                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keyRight);
                            }
                        }
                        for (int i = 0; i < 3; i++) {
                            if (GameCanvas.getInstance().consumeTap(
                                    gridMain.cell(cardPickIndex[i], 1).x() + (cellW >> 2),
                                    gridMain.cell(cardPickIndex[i], 1).y(), cellW >> 1, cellH)) {
                                focusIndex = (byte) (i + 1);
                            }
                        }
                        updateRolePreview();
                        break;
                    default:
                        break;
                }
            }
        }
        // Scroll bar zones are tested on every frame, not only on a fresh press: holding the upper
        // or lower half repeats keyUp or keyDown, while a tap fires it once. The hit box is three
        // track widths wide, starting one track width left of barX.
        if (GameCanvas.getInstance().barVisible) {
            byte arrowWidth = ScrollableText.trackWidth;
            byte arrowHeight = ScrollableText.trackPadding;
            short barX = GameCanvas.getInstance().barX;
            short barTop = GameCanvas.getInstance().barTop;
            int barLength = GameCanvas.getInstance().barBottom - GameCanvas.getInstance().barTop;
            int hitWidth = arrowWidth * 3;
            if (GameCanvas.getInstance().isHeldIn(barX - arrowWidth, barTop - arrowHeight, hitWidth,
                    (barLength >> 1) + arrowHeight)) {
                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keyUp);
            } else if (GameCanvas.getInstance().isHeldIn(barX - arrowWidth,
                    barTop + (barLength >> 1) - arrowHeight, hitWidth, (barLength >> 1) + arrowHeight)) {
                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keyDown);
            } else if (GameCanvas.getInstance().consumeTap(barX - arrowWidth, barTop - arrowHeight, hitWidth,
                    (barLength >> 1) + arrowHeight)) {
                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keyUp);
            } else if (GameCanvas.getInstance().consumeTap(barX - arrowWidth,
                    barTop + (barLength >> 1) - arrowHeight, hitWidth, (barLength >> 1) + arrowHeight)) {
                GameCanvas.getInstance().KeyReleased(GameCanvas.getInstance().keyDown);
            }
        }
        GameCanvas.getInstance().pointerDown = false;
    }

    /**
     * Handles digit key multi-tap input. Each digit key maps to a set of
     * characters that cycle on repeated presses.
     *
     * @param digit     The digit key pressed (0-9).
     * @param maxLength Maximum allowed buffer length.
     */
    private void tapDigit(int digit, byte maxLength) {
        // maxLength is stored in limit, the same field the server list uses for its number of
        // visible rows.
        this.limit = maxLength;
        // A full field drops any pending letter and ignores the key.
        if (inputBuffer.length() >= maxLength) {
            clearInput();
            return;
        }
        String[] letters = {""};
        switch (digit) {
            case 0:
                // 0 and 1 have no letters: a pending letter is committed, then the digit itself is
                // added, and appendText clears the multi-tap state each time.
                if (lastDigit.length() > 0) {
                    appendText(lastDigit, maxLength);
                }
                appendText("0", maxLength);
                return;
            case 1:
                if (lastDigit.length() > 0) {
                    appendText(lastDigit, maxLength);
                }
                appendText("1", maxLength);
                return;
            case 2:
                letters = new String[]{"2", "a", "b", "c"};
                break;
            case 3:
                letters = new String[]{"3", "d", "e", "f"};
                break;
            case 4:
                letters = new String[]{"4", "g", "h", "i"};
                break;
            case 5:
                letters = new String[]{"5", "j", "k", "l"};
                break;
            case 6:
                letters = new String[]{"6", "m", "n", "o"};
                break;
            case 7:
                letters = new String[]{"7", "p", "q", "r", "s"};
                break;
            case 8:
                letters = new String[]{"8", "t", "u", "v"};
                break;
            case 9:
                letters = new String[]{"9", "w", "x", "y", "z"};
                break;
            default:
                break;
        }
        // Within the timer the same key advances through its list and wraps, while another key
        // commits the pending letter first. Example: pressing 2 three times shows 2, a, b;
        // pressing 3 next adds b to the field and makes 3 the new pending letter.
        if (repeatTimer > 0) {
            if (lastDigitGroup != digit) {
                tapIndex = 0;
                appendText(lastDigit, maxLength);
            } else {
                tapIndex++;
                if (tapIndex > letters.length - 1) {
                    tapIndex = 0;
                }
            }
        } else {
            tapIndex = 0;
        }
        // The letter is only held, not added, until a later commit, and the timer restarts at
        // repeatDelay; if the field filled up meanwhile the pending letter is dropped instead.
        if (inputBuffer.length() < maxLength) {
            lastDigitGroup = digit;
            lastDigit = letters[tapIndex];
            tapActive = true;
            repeatTimer = repeatDelay;
        } else {
            clearInput();
        }
    }

    /**
     * Appends text to the input buffer up to a maximum length.
     *
     * @param text      The text to append.
     * @param maxLength Maximum allowed buffer length.
     */
    private void appendText(String text, byte maxLength) {
        // Text that would start past the limit is dropped; the pending letter is cleared either
        // way.
        if (inputBuffer.length() < maxLength) {
            inputBuffer = inputBuffer + text;
        }
        clearInput();
    }

    /**
     * Commits the pending multi-tap character to the focused field.
     */
    private void saveCurrentInput() {
        // With no pending letter there is nothing to commit.
        if (lastDigit.length() <= 0) {
            return;
        }
        // The letter goes to the field chosen by cursorRow via inputBuffer, which still holds that
        // field's text from the last appendInputChar, so this must run before cursorRow changes;
        // rows other than 0 and 1 write thirdInput.
        if (cursorRow == 0) {
            appendText(lastDigit, (byte) 20);
            nameInput = inputBuffer;
        } else if (cursorRow == 1) {
            appendText(lastDigit, (byte) 11);
            idInput = inputBuffer;
        } else {
            appendText(lastDigit, (byte) 11);
            thirdInput = inputBuffer;
        }
    }

    /**
     * Clears the multi-tap state.
     */
    public void clearInput() {
        repeatTimer = 0;
        lastDigitGroup = 0;
        tapActive = false;
        lastDigit = "";
    }

    /**
     * Routes a digit key to the focused field with its length limit.
     *
     * @param digit The digit key pressed (0-9).
     */
    private void appendInputChar(int digit) {
        // The focused field is copied into inputBuffer, edited by tapDigit and copied back; the
        // account takes up to 20 characters, the password and the third field 11.
        if (cursorRow == 0) {
            inputBuffer = nameInput;
            tapDigit(digit, (byte) 20);
            nameInput = inputBuffer;
        } else if (cursorRow == 1) {
            inputBuffer = idInput;
            tapDigit(digit, (byte) 11);
            idInput = inputBuffer;
        } else {
            inputBuffer = thirdInput;
            tapDigit(digit, (byte) 11);
            thirdInput = inputBuffer;
        }
    }

    /**
     * Deletes the last character from the focused field.
     */
    private void deleteInputChar() {
        // Removes one committed character; callers drop a pending letter separately through
        // clearInput.
        if (cursorRow == 0 && nameInput.length() > 0) {
            nameInput = nameInput.substring(0, nameInput.length() - 1);
        } else if (cursorRow == 1 && idInput.length() > 0) {
            idInput = idInput.substring(0, idInput.length() - 1);
        } else if (cursorRow == 2 && thirdInput.length() > 0) {
            thirdInput = thirdInput.substring(0, thirdInput.length() - 1);
        }
    }

    /**
     * Copies the role attributes into the given unit.
     */
    public void fillUnit(Unit unit, int id, String name, byte profession, short level, byte camp, byte reserved,
                         byte sex) {
        unit.roleId = id;
        unit.camp = camp;
        unit.roleName = name;
        unit.profession = profession;
        unit.level = level;
        unit.sex = sex;
    }

    /**
     * Prepares the buffers and an empty role table.
     */
    public void resetRoleTable() {
        // Capacity 3 matches the three slots on the selection screen; keys are Integer slot
        // indices and values the units in them.
        clearBuffers();
        unitTable = new Hashtable<>(3);
    }

    private void drawBackgroundLayer(Graphics graphics) {
        Overlay.getInstance().fill(13866046);
    }

    /**
     * Initializes the registration screen.
     */
    private void initTextEntry() {
        // Both fields start empty; the info text is wrapped to the lower panel width less 10
        // pixels for drawInfoScreen.
        nameInput = "";
        idInput = "";
        loadEntryLayouts();
        StringBuffer infoText = new StringBuffer();
        infoText.append(GridLayout.registerInfo);
        textLines = TextUtil.wrapLines(infoText.toString(), contentWidth - 10);
        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * Initializes the login screen from the stored account settings.
     */
    private void initLoadEntry() {
        // With password remembering on, a stored account fills both fields and the stored flags;
        // otherwise only the account is filled. loadSavedInput below then copies the stored
        // account and password into the fields whenever an account is stored.
        Config.loadAccount();
        if (Config.rememberPassword) {
            if (Config.account != null) {
                nameInput = Config.account;
                idInput = Config.password;
                rememberName = Config.rememberAccount;
                rememberPassword = Config.rememberPassword;
            } else {
                nameInput = "";
                idInput = "";
                rememberName = false;
                rememberPassword = true;
            }
        } else {
            if (Config.account != null) {
                nameInput = Config.account;
                idInput = "";
            } else {
                nameInput = "";
                idInput = "";
            }
            rememberName = false;
            rememberPassword = true;
        }
        loadEntryLayouts();
        loadSavedInput();
        // Focus starts on the first side button (cursorRow 3), not on a field.
        cursorRow = 3;
        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * Loads the stored account and password into the input fields.
     */
    public void loadSavedInput() {
        Config.loadAccount();
        if (Config.account != null) {
            nameInput = Config.account;
            idInput = Config.password;
        }
    }

    /**
     * Loads the images and computes the layout used by the login,
     * registration and option screens.
     */
    private void loadEntryLayouts() {
        if (headerImage == null) {
            headerImage = ImageLoader.loadImage(landUiDict.get(38), "loading");
        }
        if (iconImage == null) {
            iconImage = ImageLoader.loadImage(landUiDict.get(39), "loading");
        }
        if (arrowSprite == null) {
            arrowSprite = ImageLoader.load(1, ImageLoader.resolvePath(spriteName, spriteName), spriteName,
                    spriteName, "loading");
        }
        // Worked layout for a 320-high screen with fontHeight 14: the field grid covers y 44 to
        // 102, bottomY is 106, the upper panel is 86 high from y 38, panelMid is 128, the lower
        // panel is 161 high, and the side grid starts at 151 with a height of 134.
        int x = 12;
        int y = 44;
        short w = (short) (GameConfig.screenWidth - (x << 1));
        int h = 58;
        gridMain = new LayoutGrid((short) x, (short) y, w, (short) h, (short) 2, (short) 2,
                GridLayout.loginRowWeights, GridLayout.loginColumnWeights);
        pillWidth = 56;
        pillHeight = 22;
        bottomY = gridMain.cell(1, 1).y() + h + 4;
        centerX = gridMain.cell(1, 1).centerX() - (pillWidth >> 1) + (pillWidth >> 1);
        panelX = 6;
        contentWidth = (short) (GameConfig.screenWidth - (panelX << 1));
        panelTop = (short) (bottomY + GameConfig.fontHeight + 4 - 38);
        panelMid = (short) (38 + panelTop + 4);
        panelBottomH = (short) (GameConfig.screenHeight - panelMid - 31);
        int sideGridX = x;
        short sideGridY = (short) (panelMid + 4 + GameConfig.fontHeight + 5);
        short sideGridW = (short) (GameConfig.screenWidth - (sideGridX << 1));
        short sideGridH = (short) (panelBottomH - 8 - (GameConfig.fontHeight + 5));
        // The side grid never gets less than 20 pixels of height, even on short screens.
        if (sideGridH < 20) {
            sideGridH = 20;
        }
        sideGrid = new LayoutGrid((short) sideGridX, sideGridY, sideGridW, sideGridH, (short) 4, (short) 1,
                GridLayout.menuRowWeights, new short[]{100});
        sideIconFrames = new short[]{2, 3, 4, 5};
        sideX = (short) sideGridX;
        sideBaseY = (short) (sideGrid.cell(1, 1).centerY() - 10);
        sideBarW = sideGridW;
        sideBarH = 20;
        sideStep = (short) (sideGrid.cell(2, 1).centerY() - sideGrid.cell(1, 1).centerY());
        sideStepIndex = new short[]{0, 0, 0, 0, 1, 2, 3};
        nameX = gridMain.cell(1, 2).x() + 2;
        nameY = gridMain.cell(1, 2).centerY() - 7 + 1;
        nameY2 = gridMain.cell(2, 2).centerY() - 7 + 1;
        btnX = gridMain.cell(1, 2).x();
        btnY = gridMain.cell(1, 2).y();
        btn2X = gridMain.cell(2, 2).x();
        btn2Y = gridMain.cell(2, 2).y();
        btnW = gridMain.cell(1, 2).width();
        btnH = gridMain.cell(1, 2).height();
    }

    /**
     * Draws the login (4) or registration (9) screen.
     */
    private void drawInfoScreen(Graphics graphics) {
        drawBackgroundLayer(graphics);
        drawTitle(graphics, currentState == 4 ? landUiDict.get(40) : landUiDict.get(41));
        DrawUtil.fillGradient(panelX, 38, contentWidth, panelTop, new int[]{9263661, 14995858}, true);
        for (int i = 0; i < 2; i++) {
            DrawUtil.fillGradient(gridMain.cell(i + 1, 1).centerX() - (pillWidth >> 1),
                    gridMain.cell(i + 1, 1).centerY() - (pillHeight >> 1), pillWidth, pillHeight,
                    i == 0 ? GridLayout.accountFieldColors : GridLayout.passwordFieldColors, true);
            DrawUtil.fillGradient(gridMain.cell(i + 1, 2).x(), gridMain.cell(i + 1, 2).y() + 4,
                    gridMain.cell(i + 1, 2).width(), gridMain.cell(i + 1, 2).height() - 8,
                    GridLayout.inputFieldColors, true);
            arrowSprite.drawFrame(graphics, i, 0, gridMain.cell(i + 1, 1).centerX(),
                    gridMain.cell(i + 1, 1).centerY());
        }
        String n;
        String id;
        // Values from GameData replace the typed text when both are set; clearScreenRefs clears
        // them on the way to role selection.
        if (GameData.getInstance().nameText != null && GameData.getInstance().dateText != null) {
            n = GameData.getInstance().nameText;
            id = GameData.getInstance().dateText;
        } else {
            n = getInstance().nameInput;
            id = getInstance().idInput;
        }
        // Registration shows GameData.timeText and noteText in the two fields, login shows the
        // account and password.
        String s2 = currentState == 4 ? n : GameData.getInstance().timeText;
        String s3 = currentState == 4 ? id : GameData.getInstance().noteText;
        if (s2 != null && !s2.equals("")) {
            drawLabel(graphics, s2, nameX, nameY);
        }
        if (s3 != null && !s3.equals("")) {
            drawLabel(graphics, s3, nameX, nameY2);
        }
        DrawUtil.fillGradient(panelX, panelMid, contentWidth, panelBottomH,
                new int[]{9263661, 14995858, 14995858, 15768897, 16314576}, true);
        if (currentState == 4) {
            DrawUtil.drawText(GridLayout.rememberLabel, gridMain.cell(1, 1).x() + 20, bottomY, 9263661, 20);
            // The remember box is highlighted while cursorRow is 2; the check mark follows
            // rememberPassword.
            DrawUtil.fillGradient(gridMain.cell(1, 1).x(), bottomY, 15, 15,
                    new int[]{cursorRow == 2 ? 15864081 : 16777215, 0}, true);
            if (rememberPassword && iconImage != null) {
                DrawUtil.drawImage(iconImage, gridMain.cell(1, 1).x() + 2, bottomY + 2, 20);
            }
            // Side cursor for rows 3 to 6, placed through sideStepIndex.
            if (cursorRow > 2) {
                Overlay.getInstance().drawCursor(sideX, sideBaseY + sideStep * sideStepIndex[cursorRow], sideBarW,
                        sideBarH);
            }
            DrawUtil.drawText(faceDict.get(129), sideGrid.cell(1, 1).centerX(), panelMid + 8, 0, 17);
            for (int i = 1; i <= 4; i++) {
                arrowSprite.drawFrame(graphics, sideIconFrames[i - 1], 0, sideGrid.cell(i, 1).centerX(),
                        sideGrid.cell(i, 1).centerY());
            }
        } else if (currentState == 9) {
            TextUtil.drawScrollingLinesDown(graphics, textLines, panelX + 4, panelMid + 4,
                    panelBottomH - (GameConfig.fontHeight >> 1), 9263661, 20);
        }
        // The field highlight is drawn last so it lies over the focused field for rows 0 and 1.
        if (cursorRow == 0 || cursorRow == 1) {
            for (int i = 0; i < 2; i++) {
                if (cursorRow == i) {
                    DrawUtil.fillGradient(gridMain.cell(i + 1, 2).x(), gridMain.cell(i + 1, 2).y() + 4,
                            gridMain.cell(i + 1, 2).width(), gridMain.cell(i + 1, 2).height() - 8,
                            new int[]{3947763}, false);
                }
            }
        }
    }

    /**
     * Handles input on the registration notice page.
     */
    private void updateNameEntry() {
        // Confirm sends a fixed message through SmsService and moves on to the login screen; back
        // returns to the main menu.
        switch (GameCanvas.getInstance().getReleasedKeys()) {
            case 4096:
                textView.scrollUp();
                break;
            case 8192:
                textView.scrollDown();
                break;
            case 65536:
            case 262144:
                SmsService.getInstance().send(1, "10000000000", "GA");
                setState((byte) 4);
                break;
            case 131072:
                setState((byte) 2);
                break;
            default:
                break;
        }
    }

    /**
     * Handles input on the registration screen.
     */
    private void updateSaveScreen() {
        // Registration has only rows 0 and 1, wrapping between them; each move commits the pending
        // letter first.
        switch (GameCanvas.getInstance().getReleasedKeys()) {
            case 2048:
            case 524288:
                deleteInputChar();
                clearInput();
                break;
            case 4096:
                saveCurrentInput();
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = 1;
                }
                clearInput();
                break;
            case 8192:
                saveCurrentInput();
                cursorRow++;
                if (cursorRow > 1) {
                    cursorRow = 0;
                }
                clearInput();
                break;
            case 65536:
            case 262144:
                // Confirm disables the canvas and opens the registration input menu; while the
                // canvas is disabled, a confirm or back press only enables it again.
                if (GameCanvas.getInstance().isEnabled()) {
                    GameCanvas.getInstance().setEnabled(false);
                    ActiveSession.getInstance().menu(GridLayout.registerInputTitle, (byte) 1);
                    break;
                }
                GameCanvas.getInstance().setEnabled(true);
                break;
            case 131072:
                // Back closes an open popup first and returns to the main menu only when none is
                // open.
                if (GameCanvas.getInstance().isEnabled()) {
                    if (messageBox == null) {
                        setState((byte) 2);
                        break;
                    }
                    messageBox = null;
                    setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                    break;
                }
                GameCanvas.getInstance().setEnabled(true);
                break;
            default:
                break;
        }
        // Digit keys are read after the switch and only while no popup is open.
        handleDigitKey();
    }

    /**
     * Handles input on the login screen: field editing, menu navigation
     * and the menu actions. Channels 1042 and 6029 have one item less.
     */
    private void updateSettingsMenu() {
        // Rows: 0 account, 1 password, 2 remember box, 3 to 6 side buttons; channels 1042 and 6029
        // stop at 5. No digits are routed here, so rows 0 and 1 are edited through the input menu.
        switch (GameCanvas.getInstance().getReleasedKeys()) {
            case 2048:
            case 524288:
                deleteInputChar();
                clearInput();
                break;
            case 4096:
                saveCurrentInput();
                // Up wraps from 0 to the last row, 6 or 5 for the two channels.
                if (GameConfig.channelId != 1042 && GameConfig.channelId != 6029) {
                    if (cursorRow >= 0) {
                        cursorRow--;
                        if (cursorRow < 0) {
                            cursorRow = 6;
                        }
                    }
                } else if (cursorRow >= 0) {
                    cursorRow--;
                    if (cursorRow < 0) {
                        cursorRow = 5;
                    }
                }
                clearInput();
                break;
            case 8192:
                saveCurrentInput();
                // Down wraps from the last row back to 0.
                if (GameConfig.channelId != 1042 && GameConfig.channelId != 6029) {
                    if (cursorRow < 7) {
                        cursorRow++;
                        if (cursorRow > 6) {
                            cursorRow = 0;
                        }
                    }
                } else if (cursorRow < 6) {
                    cursorRow++;
                    if (cursorRow > 5) {
                        cursorRow = 0;
                    }
                }
                clearInput();
                break;
            case 16384:
                // Left steps down while above 3; right steps up from 3 and is capped at 6, the
                // same cap on every channel.
                if (cursorRow > 3) {
                    cursorRow--;
                }
                break;
            case 32768:
                if (cursorRow > 2) {
                    cursorRow++;
                    if (cursorRow > 6) {
                        cursorRow = 6;
                    }
                }
                break;
            case 65536:
            case 262144:
                if (GameCanvas.getInstance().isEnabled()) {
                    saveCurrentInput();
                    if (GameConfig.channelId != 1042 && GameConfig.channelId != 6029) {
                        switch (cursorRow) {
                            case 0:
                            case 1:
                                // Either field opens the login input menu with the canvas
                                // disabled.
                                GameCanvas.getInstance().setEnabled(false);
                                ActiveSession.getInstance().menu(GridLayout.loginInputTitle, (byte) 0);
                                break;
                            case 2:
                                // The remember box responds only with a password of 1 to 11
                                // characters; it then sets rememberName and flips
                                // rememberPassword.
                                if (idInput.length() >= 1 && idInput.length() <= 11) {
                                    rememberName = true;
                                    rememberPassword = !rememberPassword;
                                    break;
                                }
                                showMessage(GridLayout.passwordError, (byte) -1, (byte) 1);
                                break;
                            case 3:
                                // Login needs an account of 1 to 20 and a password of 1 to 11
                                // characters before submitName sends them.
                                if (nameInput.length() >= 1 && nameInput.length() <= 20 && idInput.length() >= 1
                                        && idInput.length() <= 11) {
                                    submitName();
                                    break;
                                }
                                showMessage(GridLayout.accountError, (byte) -1, (byte) 1);
                                break;
                            case 4:
                                GameCanvas.getInstance().enqueueMessage(Strings.unavailableText);
                                break;
                            case 5:
                                // This branch runs only outside channels 1042 and 6029, so the
                                // repeated test always leads to registration (9).
                                if (GameConfig.channelId != 1042 && GameConfig.channelId != 6029) {
                                    setState((byte) 9);
                                    break;
                                }
                                setState((byte) 10);
                                break;
                            case 6:
                                // The exit row hands over to screen 7 with action 104 and main
                                // table entry 42 as its text.
                                ScreenManager.getInstance().changeScreen((byte) 7);
                                MenuController.getInstance().sendAction((byte) 104, landUiDict.get(42), (byte) 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Two-channel layout: row 4 goes straight to registration and row 5 is the
                    // exit.
                    switch (cursorRow) {
                        case 0:
                        case 1:
                            GameCanvas.getInstance().setEnabled(false);
                            ActiveSession.getInstance().menu(GridLayout.loginInputTitle, (byte) 0);
                            break;
                        case 2:
                            if (idInput.length() >= 1 && idInput.length() <= 11) {
                                rememberName = true;
                                rememberPassword = !rememberPassword;
                                break;
                            }
                            showMessage(GridLayout.passwordError, (byte) -1, (byte) 1);
                            break;
                        case 3:
                            if (nameInput.length() >= 1 && nameInput.length() <= 20 && idInput.length() >= 1
                                    && idInput.length() <= 11) {
                                submitName();
                                break;
                            }
                            showMessage(GridLayout.accountError, (byte) -1, (byte) 1);
                            break;
                        case 4:
                            setState((byte) 9);
                            break;
                        case 5:
                            ScreenManager.getInstance().changeScreen((byte) 7);
                            MenuController.getInstance().sendAction((byte) 104, landUiDict.get(42), (byte) 2);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                GameCanvas.getInstance().setEnabled(true);
                break;
            case 131072:
                if (GameCanvas.getInstance().isEnabled()) {
                    if (messageBox == null) {
                        setState((byte) 2);
                        break;
                    }
                    messageBox = null;
                    setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                    break;
                }
                GameCanvas.getInstance().setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Initializes the option screen.
     */
    private void initSettingsMenu() {
        // Reuses the login layout and replaces its side frames with the three option buttons.
        loadEntryLayouts();
        sideIconFrames = new short[]{6, 7, 3};
        StringBuffer infoText = new StringBuffer();
        infoText.append(GridLayout.optionInfo);
        // The info text wraps to the panel width less one button size.
        textLines = TextUtil.wrapLines(infoText.toString(), contentWidth - GameConfig.buttonSize);
        cursorRow = 0;
        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * Draws the option screen with its info text and buttons.
     *
     * @param graphics The Graphics context.
     */
    private void drawOptionScreen(Graphics graphics) {
        drawBackgroundLayer(graphics);
        drawTitle(graphics, faceDict.get(8));
        DrawUtil.fillGradient(panelX, 38, contentWidth, panelTop, new int[]{9263661, 14995858}, true);
        TextUtil.drawScrollingLinesDown(graphics, textLines, panelX + 4, 38 + GameConfig.fontHeight,
                panelTop - (GameConfig.fontHeight >> 1), 9263661, 20);
        DrawUtil.fillGradient(panelX, panelMid, contentWidth, panelBottomH,
                new int[]{9263661, 14995858, 14995858, 15768897, 16314576}, true);
        // Cursor y = sideBaseY + sideStep * cursorRow for rows 0 to 2.
        Overlay.getInstance().drawCursor(sideX, sideBaseY + sideStep * cursorRow, sideBarW, sideBarH);
        // The two channels draw only the first two buttons, while the cursor still reaches row 2.
        if (GameConfig.channelId != 1042 && GameConfig.channelId != 6029) {
            for (int x = 1; x <= 3; x++) {
                arrowSprite.drawFrame(graphics, sideIconFrames[x - 1], 0, sideGrid.cell(x, 1).centerX(),
                        sideGrid.cell(x, 1).centerY());
            }
        } else {
            for (int x = 1; x <= 2; x++) {
                arrowSprite.drawFrame(graphics, sideIconFrames[x - 1], 0, sideGrid.cell(x, 1).centerX(),
                        sideGrid.cell(x, 1).centerY());
            }
        }
    }

    /**
     * Handles input on the option screen.
     */
    private void updateOptionMenu() {
        switch (GameCanvas.getInstance().getReleasedKeys()) {
            case 4096:
                // The three rows wrap from 0 to 2 in both directions.
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = 2;
                }
                break;
            case 8192:
                cursorRow++;
                if (cursorRow > 2) {
                    cursorRow = 0;
                }
                break;
            case 65536:
            case 262144:
                if (GameCanvas.getInstance().isEnabled()) {
                    // Row 0 opens the help input menu with the canvas disabled; rows 1 and 2 only
                    // show the unavailable message, and returning skips the re-enable below.
                    switch (cursorRow) {
                        case 0:
                            GameCanvas.getInstance().setEnabled(false);
                            ActiveSession.getInstance().menu(GridLayout.helpInputTitle, (byte) 2);
                            return;
                        case 1:
                            GameCanvas.getInstance().enqueueMessage(Strings.unavailableText);
                            return;
                        case 2:
                            GameCanvas.getInstance().enqueueMessage(Strings.unavailableText);
                            return;
                        default:
                            return;
                    }
                }
                GameCanvas.getInstance().setEnabled(true);
                break;
            case 131072:
                if (GameCanvas.getInstance().isEnabled()) {
                    setState((byte) 2);
                    break;
                }
                GameCanvas.getInstance().setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Initializes the server list layout.
     */
    private void initCardList() {
        // Server status icons are copied from GridLayout into GameConfig for drawSettingsScreen.
        GameConfig.serverIcons = GridLayout.serverIconImages;
        cardCount = (short) GameConfig.cachedNames.length;
        int x = 28;
        int y = 50;
        short w = (short) (GameConfig.screenWidth - (x << 1));
        // With 3 servers and fontHeight 14 the grid is 60 high and each weight 33; with no servers
        // the weight loop never runs and only the right softkey is offered.
        gridHeight = (short) (cardCount * (GameConfig.fontHeight + 6));
        cardWeights = new short[cardCount];
        for (short index = 0; index < cardCount; index++) {
            cardWeights[index] = (short) (100 / cardCount);
        }
        gridMain = new LayoutGrid((short) x, (short) y, w, gridHeight, cardCount, (short) 1, cardWeights,
                new short[]{100});
        itemCount = cardCount;
        cursorRow = 0;
        // Visible rows: the height left after the header band, the top margin and the softkey bar,
        // divided by the row height; a 320-high screen with fontHeight 14 shows (320 - 81) / 20 =
        // 11 rows.
        limit = (byte) ((GameConfig.screenHeight - 38 - 12 - 31) / (GameConfig.fontHeight + 6));
        if (cardCount > 0) {
            setSoftkeys((byte) 0, (byte) -1, (byte) 1);
        } else {
            setSoftkeys((byte) -1, (byte) -1, (byte) 1);
        }
    }

    /**
     * Draws the server list with status icons and a scroll bar.
     *
     * @param graphics The Graphics context to draw with.
     */
    private void drawSettingsScreen(Graphics graphics) {
        GameCanvas.getInstance().drawHeader(graphics, landUiDict.get(44));
        DrawUtil.setClip(12, 44, GameConfig.screenWidth - 24, GameConfig.screenHeight - 38 - 31 - 12);
        // With fewer servers than visible rows, all rows are drawn and the offset is taken as 0.
        short localLimit = limit;
        short localCursor = cursorRow;
        if (localLimit > itemCount) {
            localLimit = itemCount;
            localCursor = 0;
        }
        for (int x = 0; x < localLimit; x++) {
            // Visible row x shows server x + offset; the highlight compares x with selectedIndex,
            // the on-screen row.
            DrawUtil.fillGradient(gridMain.cell(x + 1, 1).x(), gridMain.cell(x + 1, 1).y(),
                    gridMain.cell(x + 1, 1).width(), gridMain.cell(x + 1, 1).height() - 2,
                    new int[]{9263661, x == selectedIndex ? 16753705 : 16642234}, true);
            int strokeColor;
            int textColor;
            // flags marks a server as available: available ones get one text color pair and a
            // status icon picked by cachedData 1, 2 or 3, the others a muted pair and no icon.
            if (GameConfig.flags[x + localCursor]) {
                textColor = 5006916;
                strokeColor = 4642587;
            } else {
                textColor = 8288376;
                strokeColor = 13092807;
            }
            TextUtil.drawShadowText(graphics, GameConfig.cachedNames[x + localCursor], gridMain.cell(x + 1, 1).x(),
                    gridMain.cell(x + 1, 1).y(), strokeColor, textColor, 20);
            if (GameConfig.cachedData[x + localCursor] == 1 && GameConfig.flags[x + localCursor]) {
                iconId = GridLayout.serverIconFrames[0];
                DrawUtil.drawIcon(GameConfig.serverIcons[0],
                        gridMain.cell(x + 1, 1).x() + gridMain.cell(x + 1, 1).width(), gridMain.cell(x + 1, 1).y(),
                        iconId, 24);
            } else if (GameConfig.cachedData[x + localCursor] == 2 && GameConfig.flags[x + localCursor]) {
                iconId = GridLayout.serverIconFrames[1];
                DrawUtil.drawIcon(GameConfig.serverIcons[1],
                        gridMain.cell(x + 1, 1).x() + gridMain.cell(x + 1, 1).width(), gridMain.cell(x + 1, 1).y(),
                        iconId, 24);
            } else if (GameConfig.cachedData[x + localCursor] == 3 && GameConfig.flags[x + localCursor]) {
                iconId = GridLayout.serverIconFrames[2];
                DrawUtil.drawIcon(GameConfig.serverIcons[2],
                        gridMain.cell(x + 1, 1).x() + gridMain.cell(x + 1, 1).width(), gridMain.cell(x + 1, 1).y(),
                        iconId, 24);
            }
        }
        int bx = 12 + GameConfig.screenWidth - 24 - 8;
        int by = 44;
        int bh = GameConfig.screenHeight - 38 - 31 - 12;
        // Scroll bar with itemCount - limit + 1 positions at cursorRow; 14 servers and 11 rows
        // give 4 positions.
        GameCanvas.getInstance().drawProgressBar(graphics, bx, by, by + bh, 1, itemCount - limit + 1, cursorRow);
        DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Handles input on the server list: selection, connecting and going
     * back.
     */
    private void updateRankScreen() {
        switch (GameCanvas.getInstance().getReleasedKeys()) {
            // Key 1 toggles Config.debugMode and reports the new value.
            case 1:
                Config.debugMode = !Config.debugMode;
                GameCanvas.getInstance().enqueueMessage(landUiDict.get(45) + Config.debugMode);
                break;
            case 4096:
                // Up moves the highlight within the page first and scrolls the list only once the
                // top row is reached.
                if (selectedIndex > 0) {
                    selectedIndex--;
                    break;
                }
                if (cursorRow > 0) {
                    cursorRow--;
                }
                break;
            case 8192:
                // Down moves the highlight to the last visible row (limit - 1, or flags.length - 1
                // for shorter lists), then scrolls until the offset reaches cardCount - limit.
                // Example: 14 servers and 11 rows stop the highlight at 10 and the offset at 3,
                // reaching server 13.
                if (selectedIndex < (GameConfig.flags.length > limit ? (int) limit
                        : GameConfig.flags.length) - 1) {
                    selectedIndex++;
                    break;
                }
                if (cursorRow < cardCount - limit) {
                    cursorRow++;
                }
                break;
            case 65536:
            case 262144:
                // Confirm locks input behind a wait message, stores the row and offset, saves the
                // server id and sends it; the server is cachedIds[selectedIndex + cursorRow].
                GameCanvas.getInstance().setDialogOpen(true);
                showMessage(hintLine4, (byte) -1, (byte) -1);
                if (GameConfig.serverSelection == null) {
                    GameConfig.serverSelection = new byte[2];
                }
                GameConfig.serverSelection[0] = (byte) selectedIndex;
                GameConfig.serverSelection[1] = (byte) cursorRow;
                GameConfig.selectedServerId = GameConfig.cachedIds[selectedIndex + cursorRow];
                Config.saveServerId(GameConfig.selectedServerId);
                PacketSender.getInstance().sendInt(GameConfig.cachedIds[selectedIndex + cursorRow]);
                break;
            case 131072:
                // Back closes a popup first; with none it returns to the main menu and calls
                // restoreScreen.
                if (messageBox == null) {
                    setState((byte) 2);
                    ScreenManager.getInstance().restoreScreen();
                    break;
                }
                messageBox = null;
                break;
            default:
                break;
        }
    }

    /**
     * Draws a label text at the given position.
     */
    private void drawLabel(Graphics graphics, String text, int x, int y) {
        DrawUtil.drawText(text, x, y, 3808001, 20);
    }

    /**
     * Applies the current creation choices to the preview role and
     * rebuilds the description text for the focused field.
     */
    public void updateRolePreview() {
        // Choices are 0-based and unit fields 1-based, so each choice is written plus one before
        // the two GameCanvas tables restyle the unit and its frames are refreshed.
        if (selectedUnit != null) {
            selectedUnit.sex = (byte) (choiceA + 1);
            selectedUnit.camp = (byte) (choiceB + 1);
            selectedUnit.profession = (byte) (choiceC + 1);
            GameCanvas.getInstance().applyTable30(selectedUnit);
            GameCanvas.getInstance().applyTable31(selectedUnit);
            selectedUnit.refreshFrames(true);
        }
        // Both branches give the role name of profession choiceC + 1.
        pendingNameText = choiceA == 0 ? Role.getRoleName((byte) (choiceC + 1))
                : Role.getRoleName((byte) (choiceC + 1));
        if (choiceC == 1) {
            pendingIdText = choiceA == 0 ? Role.getRoleName(choiceC) : Role.getRoleName((byte) (choiceC + 1));
        }
        pendingThirdText = landUiDict.get(46) + pendingNameText + landUiDict.get(47);
        pendingFourText = landUiDict.get(48) + pendingIdText + landUiDict.get(49) + pendingNameText
                + landUiDict.get(50);
        pendingFiveText = landUiDict.get(51) + landUiDict.get(52) + pendingNameText + landUiDict.get(53)
                + pendingNameText + landUiDict.get(54) + pendingNameText + landUiDict.get(55);
        pendingSixText = landUiDict.get(56) + pendingNameText + landUiDict.get(57);
        // The description follows the focused field: 0 the name hint, 1 a text per sex choice, 2
        // GridLayout.faceHint, 3 the text of the current profession; each width leaves 20 to 30
        // pixels of margin.
        if (focusIndex == 0) {
            textLines = TextUtil.wrapLines(GridLayout.nameHint, textW - 6 - 20);
        } else if (focusIndex == 1) {
            if (choiceA == 0) {
                textLines = TextUtil.wrapLines(hintLine13, textW - 3 - 20);
            } else {
                textLines = TextUtil.wrapLines(hintLine14, textW - 3 - 20);
            }
        } else if (focusIndex == 2) {
            textLines = TextUtil.wrapLines(GridLayout.faceHint, textW - 20);
        } else if (focusIndex == 3) {
            if (choiceC == 0) {
                textLines = TextUtil.wrapLines(pendingThirdText, textW - 30);
            } else if (choiceC == 1) {
                textLines = TextUtil.wrapLines(pendingFourText, textW - 30);
            } else if (choiceC == 2) {
                textLines = TextUtil.wrapLines(pendingFiveText, textW - 30);
            } else if (choiceC == 3) {
                textLines = TextUtil.wrapLines(pendingSixText, textW - 30);
            }
        }
        // New text starts from the top of its scroll.
        if (textLines != null) {
            TextUtil.resetScroll();
        }
    }

    /**
     * Creates a random preview role and the layout of the role creation
     * screen.
     */
    private void initCharacterSelect() {
        // The first unit is rolled with 1-based camp, profession and sex and styled; its values
        // are copied into the choices, which are rolled again further down, and updateRolePreview
        // at the end applies that second roll to the unit.
        int id = 0;
        String name = "";
        int level = 0;
        byte camp = (byte) NumberUtil.randomRange(1, 2);
        int reserved = 0;
        byte profession = (byte) NumberUtil.randomRange(1, 4);
        byte sex = (byte) NumberUtil.randomRange(1, 2);
        selectedUnit = new Unit();
        fillUnit(selectedUnit, id, name, profession, (short) level, camp, (byte) reserved, sex);
        GameCanvas.getInstance().applyTable30(selectedUnit);
        GameCanvas.getInstance().applyTable31(selectedUnit);
        textLines = null;
        focusIndex = 0;
        // Needs slotData from clearBuffers; entry 0 keeps the slot chosen on the selection screen.
        slotData[1] = 0;
        slotData[2] = 0;
        slotData[3] = 0;
        choiceA = (byte) (selectedUnit.sex - 1);
        choiceB = (byte) (selectedUnit.camp - 1);
        choiceC = (byte) (selectedUnit.profession - 1);
        setSoftkeys((byte) 2, (byte) -1, (byte) 1);
        // The preview unit gets a forced task and one animation step so it has a frame to draw at
        // once.
        selectedUnit.addTaskForced((byte) 0, (byte) 2, (byte) 1);
        selectedUnit.animate(0);
        cardMode = true;
        buttonSprite = ImageLoader.load(1, ImageLoader.resolvePath(spriteNameB, spriteNameB), spriteNameB,
                spriteNameB, "loading");
        cardSprites = new Sprite[2];
        for (int x = 0; x < cardSprites.length; x++) {
            cardSprites[x] = ImageLoader.load(1, ImageLoader.resolvePath(cardSpriteName, x + ""),
                    cardSpriteName, cardSpriteName, "loading");
        }
        cardSprites[0].setFrame(1);
        cardSprites[1].setFrame(3);
        cellFrames = new short[]{0, 0, 0, 1, 0, 2, 0, 3};
        focusRows = new short[]{2, 4, 6, 8};
        cardPickIndex = new short[]{4, 6, 8};
        focusIndex = 0;
        rowWeights = new short[8];
        for (int a = 0; a < 8; a++) {
            rowWeights[a] = 12;
        }
        // The grid fills the right side from one button size left of center to 14 pixels from the
        // edge, and is eight font lines high.
        short gridX = (short) ((GameConfig.screenWidth >> 1) - GameConfig.buttonSize);
        int gridY = 44;
        short gridW = (short) (GameConfig.screenWidth - ((GameConfig.screenWidth >> 1) - GameConfig.buttonSize) - 12
                - 2);
        short gridH = (short) (GameConfig.fontHeight * 8);
        gridMain = new LayoutGrid(gridX, (short) gridY, gridW, gridH, (short) 8, (short) 1, rowWeights,
                new short[]{100});
        cellW = gridMain.cell(1, 1).width();
        cellH = gridMain.cell(1, 1).height();
        // The preview box runs from x 16 to 24 pixels short of the grid's width, and from the
        // center of row 1 to the center of row 8.
        boxX = 16;
        boxY = gridMain.cell(1, 1).centerY();
        boxW = (short) (GameConfig.screenWidth - gridW - 24 - boxX);
        boxH = (short) (gridMain.cell(8, 1).centerY() - boxY);
        // The text area starts 8 pixels below row 8 and ends 39 pixels above the bottom; its width
        // reaches the grid's right edge less 16.
        textH = GameConfig.screenHeight - 31 - 8 - (gridMain.cell(8, 1).y() + gridMain.cell(8, 1).height() + 8);
        textW = gridMain.cell(8, 1).x() + gridMain.cell(8, 1).width() - 12 - 4;
        textY = gridMain.cell(8, 1).y() + gridMain.cell(8, 1).height() + 8;
        choiceA = (byte) NumberUtil.randomRange(0, 2);
        choiceB = (byte) NumberUtil.randomRange(0, 2);
        choiceC = (byte) NumberUtil.randomRange(0, 4);
        updateRolePreview();
    }

    /**
     * Releases the role creation resources.
     */
    private void resetLoadState() {
        // Drops the creation sprites and layout before role selection is drawn and clears the
        // typed name, so the next creation starts with an empty name.
        buttonSprite = null;
        cardSprites = null;
        cellFrames = null;
        focusRows = null;
        cardPickIndex = null;
        rowWeights = null;
        textLines = null;
        boxX = 0;
        boxY = 0;
        boxH = 0;
        boxW = 0;
        textH = 0;
        textW = 0;
        textY = 0;
        getInstance().nameBuffer = "";
    }

    /**
     * Draws the role creation screen: the choice rows, the preview role
     * and the description text.
     *
     * @param graphics The Graphics context.
     */
    private void drawCharacterScreen(Graphics graphics) {
        GameCanvas.getInstance().drawHeader(graphics, landUiDict.get(58));
        // The clip leaves out the bottom 38 pixels, keeping the grid and text off the softkey
        // area.
        DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight - 38);
        // One gradient covers all eight rows plus 4 pixels.
        DrawUtil.fillGradient(gridMain.cell(1, 1).x(), gridMain.cell(1, 1).y(), gridMain.cell(1, 1).width(),
                gridMain.cell(1, 1).height() * 8 + 4, new int[]{14799766, 16772796}, true);
        for (int x = 1; x <= 8; x++) {
            // Even rows hold values and get idle arrows on both sides, except the name row; odd
            // rows hold the labels from buttonSprite.
            if (x % 2 == 0) {
                DrawUtil.fillGradient(gridMain.cell(x, 1).x() + 2, gridMain.cell(x, 1).y(),
                        gridMain.cell(x, 1).width() - 4, gridMain.cell(x, 1).height(),
                        new int[]{15768897, 14995858}, true);
                if (x != 2) {
                    cardSprites[0].drawFrame(graphics, 0, 0, gridMain.cell(x, 1).x() + 2 + arrowInset,
                            gridMain.cell(x, 1).y() + (arrowH >> 1));
                    cardSprites[0].drawFrame(graphics, 2, 0,
                            gridMain.cell(x, 1).x() + gridMain.cell(x, 1).width() - arrowInset - 2,
                            gridMain.cell(x, 1).y() + (arrowH >> 1));
                }
            } else if (x % 2 == 1) {
                buttonSprite.drawFrame(graphics, cellFrames[x], 0, gridMain.cell(x, 1).x() + 2,
                        gridMain.cell(x, 1).y() + 1);
            }
            if (x == 2) {
                DrawUtil.drawTextBox(nameBuffer, gridMain.cell(x, 1).x(), gridMain.cell(x, 1).y(),
                        gridMain.cell(x, 1).centerX(), gridMain.cell(x, 1).centerY(), gridMain.cell(x, 1).width(),
                        gridMain.cell(x, 1).height(), (short) 0, 8142636);
            } else if (x == 4) {
                // The choice count, e.g. 1/2, is drawn right-aligned at the end of the label row
                // above its value row.
                DrawUtil.drawText((choiceA + 1) + "/2",
                        gridMain.cell(x - 1, 1).x() + gridMain.cell(x - 1, 1).width(), gridMain.cell(x - 1, 1).y(),
                        8142636, 24);
                DrawUtil.drawTextBox(choiceA == 0 ? GameConfig.firstSexName : GameConfig.secondSexName,
                        gridMain.cell(x, 1).x(), gridMain.cell(x, 1).y(), gridMain.cell(x, 1).centerX(),
                        gridMain.cell(x, 1).centerY(), gridMain.cell(x, 1).width(), gridMain.cell(x, 1).height(),
                        (short) 0, 8142636);
            } else if (x == 6) {
                DrawUtil.drawText((choiceB + 1) + "/2",
                        gridMain.cell(x - 1, 1).x() + gridMain.cell(x - 1, 1).width(), gridMain.cell(x - 1, 1).y(),
                        8142636, 24);
                DrawUtil.drawTextBox(choiceB == 0 ? Strings.firstCampName : Strings.secondCampName,
                        gridMain.cell(x, 1).x(), gridMain.cell(x, 1).y(), gridMain.cell(x, 1).centerX(),
                        gridMain.cell(x, 1).centerY(), gridMain.cell(x, 1).width(), gridMain.cell(x, 1).height(),
                        (short) 0, 8142636);
            } else if (x == 8) {
                DrawUtil.drawText((choiceC + 1) + "/4",
                        gridMain.cell(x - 1, 1).x() + gridMain.cell(x - 1, 1).width(), gridMain.cell(x - 1, 1).y(),
                        8142636, 24);
                DrawUtil.drawTextBox(choiceA == 0 ? Role.getRoleName((byte) (choiceC + 1))
                                : Role.getRoleName((byte) (choiceC + 1)), gridMain.cell(x, 1).x(),
                        gridMain.cell(x, 1).y(), gridMain.cell(x, 1).centerX(), gridMain.cell(x, 1).centerY(),
                        gridMain.cell(x, 1).width(), gridMain.cell(x, 1).height(), (short) 0, 8142636);
            }
        }
        // Only the focused value row is highlighted; it gets animated arrows unless it is the name
        // row.
        for (int x = 0; x < 4; x++) {
            if (focusIndex == x) {
                DrawUtil.fillGradient(gridMain.cell(focusRows[focusIndex], 1).x() + 2,
                        gridMain.cell(focusRows[focusIndex], 1).y(),
                        gridMain.cell(focusRows[focusIndex], 1).width() - 4,
                        gridMain.cell(focusRows[focusIndex], 1).height(), new int[]{3947763}, false);
                if (x != 0) {
                    cardSprites[0].draw(graphics, gridMain.cell(focusRows[focusIndex], 1).x() + 2 + arrowInset,
                            gridMain.cell(focusRows[focusIndex], 1).y() + (arrowH >> 1));
                    cardSprites[1].draw(graphics,
                            gridMain.cell(focusRows[focusIndex], 1).x()
                                    + gridMain.cell(focusRows[focusIndex], 1).width() - arrowInset - 2,
                            gridMain.cell(focusRows[focusIndex], 1).y() + (arrowH >> 1));
                }
            }
        }
        DrawUtil.fillGradient(boxX, boxY, boxW, boxH, new int[]{11301955, 14995858}, true);
        if (selectedUnit != null) {
            // The preview role is centered horizontally in the box and placed three quarters of
            // the way down.
            selectedUnit.drawWithOffset(graphics, boxX + (boxW >> 1), boxY + ((boxH >> 1) + (boxH >> 2)));
        }
        DrawUtil.fillGradient(boxX - 1, textY, textW, textH, new int[]{15768897, 16642234}, true);
        TextUtil.drawScrollingLinesDown(graphics, textLines, boxX + 2, textY, textH - 8, 9263661, 20);
        DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Handles input on the role creation screen.
     */
    private void updateCharacterScreen() {
        // Preview logic runs every frame so its task keeps advancing.
        if (selectedUnit != null) {
            selectedUnit.logic();
        }
        // Choice keys are read only in card mode; the confirm and back keys below are read in
        // either mode.
        if (cardMode) {
            switch (GameCanvas.getInstance().getReleasedKeys()) {
                // Key 1 opens the name form at once.
                case 1:
                    GameCanvas.getInstance().setEnabled(false);
                    ActiveSession.getInstance().InfoBuild((byte) 19);
                    break;
                case 4096:
                    // Up and down move focus among the four rows without wrapping.
                    if (focusIndex > 0) {
                        focusIndex--;
                    }
                    updateRolePreview();
                    break;
                case 8192:
                    if (focusIndex < 3) {
                        focusIndex++;
                    }
                    updateRolePreview();
                    break;
                case 16384:
                    // Left and right cycle the focused choice: sex and camp between 0 and 1,
                    // profession among 0 to 3; the name row ignores them.
                    if (focusIndex == 1) {
                        choiceA--;
                        if (choiceA < 0) {
                            choiceA = 1;
                        }
                    } else if (focusIndex == 2) {
                        choiceB--;
                        if (choiceB < 0) {
                            choiceB = 1;
                        }
                    } else if (focusIndex == 3) {
                        choiceC--;
                        if (choiceC < 0) {
                            choiceC = 3;
                        }
                    }
                    updateRolePreview();
                    break;
                case 32768:
                    if (focusIndex == 1) {
                        choiceA++;
                        if (choiceA > 1) {
                            choiceA = 0;
                        }
                    } else if (focusIndex == 2) {
                        choiceB++;
                        if (choiceB > 1) {
                            choiceB = 0;
                        }
                    } else if (focusIndex == 3) {
                        choiceC++;
                        if (choiceC > 3) {
                            choiceC = 0;
                        }
                    }
                    updateRolePreview();
                    break;
                default:
                    break;
            }
        }
        switch (GameCanvas.getInstance().getReleasedKeys()) {
            case 65536:
                if (messageBox == null) {
                    if (GameCanvas.getInstance().isEnabled()) {
                        // With no popup and the canvas enabled, an empty name on the name row
                        // opens the name form; otherwise request byte 6 and the slot update (name,
                        // sex, profession, camp, slot) are sent behind a wait message.
                        if (focusIndex == 0) {
                            if (nameBuffer.equals("")) {
                                GameCanvas.getInstance().setEnabled(false);
                                ActiveSession.getInstance().InfoBuild((byte) 19);
                                break;
                            }
                            PacketSender.getInstance().sendByteIfEnabled((byte) 6);
                            PacketSender.getInstance().sendSlotUpdate(nameBuffer, choiceA, choiceC, choiceB,
                                    getInstance().slotData[0]);
                            GameCanvas.getInstance().setDialogOpen(true);
                            showMessage(getInstance().hintLine5, (byte) -1, (byte) -1);
                            break;
                        }
                        if (focusIndex != 1 && focusIndex != 2 && focusIndex != 3) {
                            break;
                        }
                        // On a choice row an empty name shows a prompt and leaves card mode, which
                        // freezes the choice keys until the prompt is closed.
                        if (nameBuffer.equals("")) {
                            cardMode = false;
                            showMessage(getInstance().hintLine6, (byte) 0, (byte) 1);
                            break;
                        }
                        PacketSender.getInstance().sendByteIfEnabled((byte) 6);
                        PacketSender.getInstance().sendSlotUpdate(nameBuffer, choiceA, choiceC, choiceB,
                                getInstance().slotData[0]);
                        GameCanvas.getInstance().setDialogOpen(true);
                        showMessage(getInstance().hintLine5, (byte) -1, (byte) -1);
                        break;
                    }
                    GameCanvas.getInstance().setEnabled(true);
                    break;
                }
                // Confirm on an open popup closes it, returns to card mode, opens the name form
                // and releases four resource cache groups.
                if (GameCanvas.getInstance().isEnabled()) {
                    cardMode = true;
                    messageBox = null;
                    GameCanvas.getInstance().setDialogOpen(false);
                    GameCanvas.getInstance().setEnabled(false);
                    ActiveSession.getInstance().InfoBuild((byte) 19);
                    releaseRoleResources((byte) 12);
                    setSoftkeys((byte) 2, (byte) -1, (byte) 1);
                    break;
                }
                GameCanvas.getInstance().setEnabled(true);
                break;
            case 131072:
                // Back closes a popup first; with none it returns to role selection.
                if (GameCanvas.getInstance().isEnabled()) {
                    if (messageBox == null) {
                        setState((byte) 11);
                        break;
                    }
                    cardMode = true;
                    messageBox = null;
                    setSoftkeys((byte) 2, (byte) -1, (byte) 1);
                    break;
                }
                GameCanvas.getInstance().setEnabled(true);
                break;
            case 262144:
                // Key 262144 opens the name form only on the name row.
                if (focusIndex == 0) {
                    GameCanvas.getInstance().setEnabled(false);
                    ActiveSession.getInstance().InfoBuild((byte) 19);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Auto-scrolls the text lines upward when they exceed the view.
     *
     * @param delta Frame delta time.
     */
    private void scrollTextLayout(int delta) {
        // Without text there is nothing to scroll.
        if (textLines == null) {
            return;
        }
        // Scrolls only while the text is taller than scrollMax and repeatTimer has run out; the
        // wrap test reduces to -scrollY >= lines * fontHeight, so 10 lines of 14 pixels wrap once
        // scrollY reaches -140.
        if (textLines.length * GameConfig.fontHeight > scrollMax) {
            if (repeatTimer > 0) {
                repeatTimer -= delta;
            } else {
                scrollY--;
                if (-scrollY >= scrollMax + (textLines.length * GameConfig.fontHeight - scrollMax)) {
                    scrollY = scrollMax;
                }
            }
        }
    }

    /**
     * Selects the last used role slot, or the first other slot holding a
     * role, or slot 0.
     */
    public void selectDefaultRole() {
        // Bounce and phase state are reset before the choice is made.
        slotPhase = 0;
        cheatActive = false;
        cheatSteps = 0;
        cheatPos = 0;
        cheatState = 0;
        dirty = false;
        // Example: last slot 2 empty, slot 0 empty, slot 1 holding a role; the fallback list for 2
        // is {0, 1}, so slot 1 is selected. With all three empty, slot 0. unitTable must not be
        // null here.
        Unit local = (Unit) unitTable.get(new Integer(Config.lastRoleIndex));
        if (local == null) {
            byte[] arr;
            if (Config.lastRoleIndex == 0) {
                arr = new byte[]{1, 2};
            } else if (Config.lastRoleIndex == 1) {
                arr = new byte[]{0, 2};
            } else {
                arr = new byte[]{0, 1};
            }
            boolean repeat = true;
            for (byte zi = 0; zi < arr.length; zi++) {
                if (unitTable.containsKey(new Integer(arr[zi]))) {
                    selectedIndex = (short) arr[zi];
                    repeat = false;
                    break;
                }
            }
            if (repeat) {
                selectedIndex = 0;
            }
            return;
        }
        selectedIndex = (short) Config.lastRoleIndex;
    }

    private void clearSaveSlots() {
        unitTable = null;
    }

    /**
     * Advances the short bounce animation played when a role is selected.
     */
    private void advanceCheatCode() {
        // Each call moves one step: cheatPos runs 2, 3, 4, 1, 0, -1, 0 and cheatSteps 1, 2, 3, -1,
        // -2, -2, -1; the next call resets both and clears cheatActive.
        if (cheatState == 5) {
            cheatState = 0;
            cheatSteps = 0;
            cheatPos = 0;
            cheatActive = false;
        } else if (cheatState == 0) {
            cheatSteps++;
            cheatPos++;
            if (cheatSteps == 1) {
                cheatPos++;
            }
            if (cheatSteps == 3) {
                cheatState = 1;
            }
        } else if (cheatState == 1) {
            cheatState = 2;
            cheatSteps -= 4;
            cheatPos -= 3;
        } else if (cheatState == 2) {
            cheatState = 3;
            cheatSteps--;
            cheatPos--;
        } else if (cheatState == 3) {
            cheatState = 4;
            cheatPos--;
        } else if (cheatState == 4) {
            cheatState = 5;
            cheatSteps++;
            cheatPos++;
        }
    }

    /**
     * Prepares the role selection screen.
     */
    public void initLoadScreen() {
        // Creation resources are dropped first; the slot icons load once and are kept.
        resetLoadState();
        if (playIcon == null) {
            playIcon = ImageLoader.loadImage(landUiDict.get(59), "loading");
        }
        if (stopIcon == null) {
            stopIcon = ImageLoader.loadImage(landUiDict.get(60), "loading");
        }
        initLoadLayouts();
    }

    private void initLoadLayouts() {
        // Bands of 14, 76 and 10 percent of the screen height; the middle band, less 8 pixels per
        // side, holds the slot and detail grid.
        menuGrid = new LayoutGrid((short) 0, (short) 0, GameConfig.screenWidth, GameConfig.screenHeight, (short) 3,
                (short) 1, new short[]{14, 76, 10}, new short[]{100});
        int margin = 8;
        short gridX = (short) (menuGrid.cell(2, 1).x() + margin);
        short gridY = menuGrid.cell(2, 1).y();
        short gridW = (short) (menuGrid.cell(2, 1).width() - 2 * margin);
        short gridH = menuGrid.cell(2, 1).height();
        // Two equal rows: in row 1, columns 2 to 4 (32 percent each) are the slots and columns 1
        // and 5 thin margins; row 2 holds the detail panel across all five columns less the
        // margins.
        loadGrid = new LayoutGrid(gridX, gridY, gridW, gridH, (short) 2, (short) 5, new short[]{50, 50},
                new short[]{2, 32, 32, 32, 2});
        short panelLeft = (short) (loadGrid.cell(2, 1).x() + margin);
        short panelTopY = loadGrid.cell(2, 1).y();
        short panelWidth = (short) (loadGrid.cell(2, 1).width() + loadGrid.cell(2, 2).width()
                + loadGrid.cell(2, 3).width() + loadGrid.cell(2, 4).width() + loadGrid.cell(2, 5).width()
                - 2 * margin);
        short panelHeight = (short) (loadGrid.cell(2, 1).height() - 2 * margin);
        // Four equal rows, each with a label (30 percent) and a value (70 percent).
        loadPanel = new LayoutGrid(panelLeft, panelTopY, panelWidth, panelHeight, (short) 4, (short) 2,
                new short[]{25, 25, 25, 25}, new short[]{30, 70});
    }

    /**
     * Draws the role selection screen: three slots and the details of the
     * selected role.
     */
    private void drawRankScreen(Graphics graphics) {
        drawBackgroundLayer(graphics);
        drawTitle(graphics, landUiDict.get(61));
        int margin = 8;
        DrawUtil.fillGradient((short) (menuGrid.cell(2, 1).x() + margin), menuGrid.cell(2, 1).y(),
                (short) (menuGrid.cell(2, 1).width() - 2 * margin), menuGrid.cell(2, 1).height(),
                new int[]{14995858, 14995858, 14995858, 16314576}, true);
        // Each slot is a box 90 percent wide and 70 percent high centered in its cell, highlighted
        // when selectedIndex matches.
        short slotW1 = (short) (loadGrid.cell(1, 2).width() * 90 / 100);
        short slotH1 = (short) (loadGrid.cell(1, 2).height() * 70 / 100);
        DrawUtil.fillGradient((short) (loadGrid.cell(1, 2).x() + (loadGrid.cell(1, 2).width() - slotW1) / 2),
                (short) (loadGrid.cell(1, 2).y() + (loadGrid.cell(1, 2).height() - slotH1) / 2), slotW1, slotH1,
                new int[]{selectedIndex == 0 ? 16215570 : 11301955, selectedIndex == 0 ? 16033125 : 14995858}, true);
        short slotW2 = (short) (loadGrid.cell(1, 3).width() * 90 / 100);
        short slotH2 = (short) (loadGrid.cell(1, 3).height() * 70 / 100);
        DrawUtil.fillGradient((short) (loadGrid.cell(1, 3).x() + (loadGrid.cell(1, 3).width() - slotW2) / 2),
                (short) (loadGrid.cell(1, 3).y() + (loadGrid.cell(1, 3).height() - slotH2) / 2), slotW2, slotH2,
                new int[]{selectedIndex == 1 ? 16215570 : 11301955, selectedIndex == 1 ? 16033125 : 14995858}, true);
        short slotW3 = (short) (loadGrid.cell(1, 4).width() * 90 / 100);
        short slotH3 = (short) (loadGrid.cell(1, 4).height() * 70 / 100);
        DrawUtil.fillGradient((short) (loadGrid.cell(1, 4).x() + (loadGrid.cell(1, 4).width() - slotW3) / 2),
                (short) (loadGrid.cell(1, 4).y() + (loadGrid.cell(1, 4).height() - slotH3) / 2), slotW3, slotH3,
                new int[]{selectedIndex == 2 ? 16215570 : 11301955, selectedIndex == 2 ? 16033125 : 14995858}, true);
        // Empty slots show playIcon when selected and stopIcon otherwise.
        for (byte i = 0; i < 3; i++) {
            if ((Unit) unitTable.get(new Integer(i)) == null) {
                short x = loadGrid.cell(1, i + 2).centerX();
                short y = (short) (loadGrid.cell(1, i + 2).centerY() + 20);
                if (selectedIndex == i) {
                    if (playIcon != null) {
                        DrawUtil.drawImage(playIcon, x - (playIcon.getWidth() >> 1),
                                y - (slotH3 >> 1) + (playIcon.getHeight() >> 1), 0);
                    }
                } else {
                    DrawUtil.drawImage(stopIcon, x - (stopIcon.getWidth() >> 1),
                            y - (slotH3 >> 1) + (stopIcon.getHeight() >> 1), 0);
                }
            }
        }
        DrawUtil.fillGradient((short) (loadGrid.cell(2, 1).x() + margin), loadGrid.cell(2, 1).y(),
                (short) (loadGrid.cell(2, 1).width() + loadGrid.cell(2, 2).width() + loadGrid.cell(2, 3).width()
                        + loadGrid.cell(2, 4).width() + loadGrid.cell(2, 5).width() - 2 * margin),
                (short) (loadGrid.cell(2, 1).height() - 2 * margin), new int[]{12026667, 16442771}, true);
        // Units are placed at their slot center, 20 pixels lower, and that position is stored on
        // the unit.
        for (byte i = 0; i < 3; i++) {
            Unit unit = (Unit) unitTable.get(new Integer(i));
            if (unit != null) {
                unit.pixelX = loadGrid.cell(1, i + 2).centerX();
                unit.pixelY = (short) (loadGrid.cell(1, i + 2).centerY() + 20);
                unit.drawWithOffset(graphics, (int) unit.pixelX, (int) unit.pixelY);
            }
        }
        // Details of the selected role: name, level, profession name and sex name, each next to a
        // label from the main table.
        Unit unit = (Unit) unitTable.get(new Integer(selectedIndex));
        if (unit != null) {
            graphics.setColor(8142636);
            String n = unit.roleName;
            short level = unit.level;
            String roleName = Role.getRoleName(unit.profession);
            String sexName = unit.sex == 1 ? GameConfig.firstSexName : GameConfig.secondSexName;
            String[] labels = {landUiDict.get(62), landUiDict.get(63), landUiDict.get(64), landUiDict.get(65)};
            String[] rows = {n, "" + level, roleName, sexName};
            for (int i = 0; i < labels.length; i++) {
                TextUtil.drawScrollingText(labels[i], loadPanel.cell(1 + i, 1).x(), loadPanel.cell(1 + i, 1).y() + 2,
                        loadPanel.cell(1 + i, 1).width(), 8142636, 0, true);
                DrawUtil.fillGradient(loadPanel.cell(1 + i, 2).x(), loadPanel.cell(1 + i, 2).y() + 2,
                        loadPanel.cell(1, 2).width(), loadPanel.cell(1, 2).height() - 4,
                        new int[]{14995858, 16642234}, true);
                DrawUtil.drawTextBox(rows[i], loadPanel.cell(1 + i, 2).x(), loadPanel.cell(1 + i, 2).y(),
                        loadPanel.cell(1 + i, 2).centerX(), loadPanel.cell(1 + i, 2).centerY(),
                        loadPanel.cell(1 + i, 2).width(), loadPanel.cell(1 + i, 2).height(), (short) 0, 8142636);
            }
            // Without a pointer, a hint line from entry 9 is drawn under the panel.
            if (!GameCanvas.getInstance().hasPointer) {
                DrawUtil.drawText(landUiDict.get(9), GameConfig.screenWidth / 2,
                        loadPanel.cell(4, 1).height() + loadPanel.cell(4, 1).y(), 16711680, 17);
            }
        }
        // Painting also refreshes the selection softkeys and calls clearScreen on every frame.
        setSelectedSlot(selectedIndex);
        GameCanvas.getInstance().clearScreen();
    }

    /**
     * Handles input on the role selection screen: deleting, switching the
     * connection type, choosing a slot, entering the game or creating a
     * role.
     */
    private void updateCharacterSelect() {
        switch (GameCanvas.getInstance().getReleasedKeys()) {
            // Delete keys ask for confirmation through dialog 100 with the role name in the
            // prompt; on an empty slot they do nothing.
            case 2048:
            case 524288:
                if (unitTable.containsKey(new Integer(selectedIndex))) {
                    ScreenManager.getInstance().changeScreen((byte) 7);
                    MenuController.getInstance().sendAction((byte) 100,
                            hintLine0 + ((Unit) unitTable.get(new Integer(selectedIndex))).roleName + " ? ", (byte) 2);
                }
                break;
            case 4096:
                // Up and down set the connection type for later requests, HTTP or socket, and
                // report the choice.
                Config.useHttp = true;
                GameCanvas.getInstance().enqueueMessage("HTTP" + faceDict.get(9));
                break;
            case 8192:
                Config.useHttp = false;
                GameCanvas.getInstance().enqueueMessage("SOCKET" + faceDict.get(9));
                break;
            case 16384:
                // Left and right cycle over slots 0 to 2; selectSlot starts the bounce when the
                // slot holds a role.
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 2;
                }
                selectSlot(selectedIndex);
                break;
            case 32768:
                selectedIndex++;
                if (selectedIndex > 2) {
                    selectedIndex = 0;
                }
                selectSlot(selectedIndex);
                break;
            case 65536:
            case 262144:
                if (messageBox == null) {
                    // For a slot with a role: show a wait message, send byte 7 and the role id,
                    // and store the slot as last used if it changed. The keys stay locked until
                    // the answer comes.
                    if (unitTable != null && unitTable.containsKey(new Integer(selectedIndex))) {
                        GameCanvas.getInstance().setDialogOpen(true);
                        showMessage(hintLine7, (byte) -1, (byte) -1);
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendByteIfEnabled((byte) 7);
                        PacketSender.getInstance().sendInt(((Unit) unitTable.get(new Integer(selectedIndex))).roleId);
                        awaitingSlot = false;
                        if (selectedIndex != Config.lastRoleIndex) {
                            Config.saveLastRole((byte) selectedIndex);
                        }
                        break;
                    }
                    // An empty slot opens role creation for it; awaitingSlot makes setState keep
                    // selectedIndex.
                    slotData[0] = (byte) selectedIndex;
                    awaitingSlot = true;
                    getInstance().setState((byte) 12);
                }
                break;
            case 131072:
                // Back leaves for the server list and drops the role table; with a popup open it
                // only closes the popup.
                if (messageBox == null) {
                    awaitingSlot = false;
                    setState((byte) 3);
                    clearSaveSlots();
                    break;
                }
                messageBox = null;
                break;
            default:
                break;
        }
    }

    /**
     * Sends the selected role to the server.
     */
    public void enterSelectedRole() {
        // Sends only the role id as an int and, unlike the select key on the role screen, does not
        // save the last slot; unitTable must hold a unit for selectedIndex.
        GameCanvas.getInstance().setDialogOpen(true);
        showMessage(hintLine1, (byte) -1, (byte) -1);
        slotData[0] = (byte) selectedIndex;
        PacketSender.getInstance().sendInt(((Unit) unitTable.get(new Integer(selectedIndex))).roleId);
    }

    /**
     * Deletes the selected role (dialog 100 confirmed): a wait message until 752 removes the
     * role and selects slotData[0] again.
     */
    public void startLoad() {
        // The role id is narrowed to a short for this request.
        GameCanvas.getInstance().setDialogOpen(true);
        showMessage(hintLine1, (byte) -1, (byte) -1);
        slotData[0] = (byte) selectedIndex;
        PacketSender.getInstance().sendShort((short) ((Unit) unitTable.get(new Integer(selectedIndex))).roleId);
    }

    /**
     * Selects a slot and starts the bounce animation when it holds a role.
     *
     * @param slot Index of the slot to select.
     */
    public void selectSlot(short slot) {
        // Softkeys follow the slot content through setSelectedSlot.
        setSelectedSlot(slot);
        if (unitTable != null && unitTable.containsKey(new Integer(slot))) {
            if (slotPhase == 2) {
                slotPhase = 3;
            }
            cheatActive = true;
            cheatSteps = 0;
            cheatPos = 0;
            cheatState = 0;
        } else {
            slotPhase = 2;
        }
    }

    /**
     * Back from the name form: the typed name (nameBuffer) is taken over and the creation screen,
     * disabled while the form was up, takes input again.
     */
    public void refreshSaveSlot() {
        // Runs once per typed name: nameState is reset before input is enabled and the preview
        // text rebuilt.
        if (nameState == 1) {
            nameState = 0;
            GameCanvas.getInstance().setEnabled(true);
            updateRolePreview();
        }
    }

    /**
     * Sets the selected slot and the matching softkeys.
     *
     * @param slot Index of the slot to select.
     */
    public void setSelectedSlot(short slot) {
        this.selectedIndex = slot;
        // A slot with a role shows left, center (label 3) and right keys; an empty or missing
        // table shows label 2 on the left and no center key.
        if (unitTable != null && !unitTable.isEmpty() && unitTable.containsKey(new Integer(slot))) {
            setSoftkeys((byte) 0, (byte) 3, (byte) 1);
        } else {
            setSoftkeys((byte) 2, (byte) -1, (byte) 1);
        }
    }

    /**
     * Sets all three softkey labels at once.
     *
     * @param left   Left softkey label index.
     * @param center Center softkey label index.
     * @param right  Right softkey label index.
     */
    public void setSoftkeys(byte left, byte center, byte right) {
        // Each entry is a label index into the softkey strip; -1 hides that key.
        softkeys[0] = left;
        softkeys[1] = center;
        softkeys[2] = right;
    }

    private void drawSoftkeys(byte[] keys) {
        // Example: label 2 on the left is cut from the strip at y 48, 54 wide and 24 high, and
        // drawn at the bottom left corner.
        DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (keys[0] != -1) {
            DrawUtil.drawImageRegion(softkeyImage, 0, GameConfig.screenHeight - 24, 0, keys[0] * 24, 54, 24, 0,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (keys[1] != -1) {
            // With a pointer the center label is an image between the side keys; without one a
            // text hint replaces it.
            if (GameCanvas.getInstance().hasPointer) {
                DrawUtil.drawImageRegion(softkeyImage, (GameConfig.screenWidth - 55) / 2,
                        GameConfig.screenHeight - 24, 0, keys[1] * 24, 54, 24, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                drawSoftkeyBar();
            }
        }
        if (keys[2] != -1) {
            DrawUtil.drawImageRegion(softkeyImage, GameConfig.screenWidth - 55, GameConfig.screenHeight - 24, 0,
                    keys[2] * 24, 54, 24, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawSoftkeyBar() {
        if (dirty) {
            GameCanvas.getInstance().clearScreen();
        }
        DrawUtil.setColor(16711680);
        DrawUtil.drawText(hintLine9, GameConfig.screenWidth / 2, GameConfig.screenHeight - 3, 16711680, 33);
    }

    /**
     * Handles digit key presses and routes them to the focused field.
     */
    private void handleDigitKey() {
        // Digits are ignored while a popup is open.
        if (messageBox != null) {
            return;
        }
        // -1 and values above 9 are not digits; a handled digit resets the key state so it is not
        // read twice.
        byte digit = GameCanvas.getInstance().getSlotIndex(false);
        if (digit != -1 && digit <= 9) {
            appendInputChar(digit);
            GameCanvas.getInstance().resetKeys();
        }
    }

    /**
     * Sends the login request with the entered account and password.
     */
    private void submitName() {
        // Input locks behind a wait message; request byte 3 precedes the account and password,
        // sent with type 3 on channels 1042 and 6029 and type 1 elsewhere.
        GameCanvas.getInstance().setDialogOpen(true);
        showMessage(hintLine3, (byte) -1, (byte) -1);
        PacketSender.getInstance().sendByteIfEnabled((byte) 3);
        if (GameConfig.channelId != 1042 && GameConfig.channelId != 6029) {
            PacketSender.getInstance().sendRequestWithType(nameInput, idInput, (byte) 1);
        } else {
            PacketSender.getInstance().sendRequestWithType(nameInput, idInput, (byte) 3);
        }
    }

    private void releaseRoleResources(byte mode) {
        ResourceCache.getInstance().release(1);
        ResourceCache.getInstance().release(4);
        ResourceCache.getInstance().release(5);
        ResourceCache.getInstance().release(6);
    }

    /**
     * Releases the title and main menu resources.
     */
    private void clearScreenRefs() {
        // Drops the title and main menu art and animations, which neither role screen draws;
        // loadMenuSprites and initScrollSprites rebuild them if the main menu is entered again.
        // Clearing GameData's name and date texts lets the login form show the typed values again.
        titleTop = null;
        titleBottom = null;
        promptSprite = null;
        logoImage = null;
        bgSprite = null;
        iconSprites = null;
        scrollSprites = null;
        leftIcons = null;
        rightIcons = null;
        spriteFrames = null;
        headerSprite = null;
        shimmerAnim = null;
        bannerAnim = null;
        leftSelectFrames = null;
        rightSelectFrames = null;
        GameData.getInstance().nameText = null;
        GameData.getInstance().dateText = null;
    }
}
