/*
 * Runs the in-game screen as one shared instance. It adds and removes the world's entities in
 * GameData's tables (players, buildings, ground bags, traps, signs, towers, marks, flags),
 * advances all of them in update, and paints them row by row under the HUD overlays in paint. Keys
 * reach handleInput and taps reach updateState; both branch on mode (0 play, 1 area or world map,
 * -54 play-time box) and either act at once or set request flags that the same update turns into a
 * target choice through addToLists, insertSorted and selectNext. The shortcut bar reads and writes
 * GameData.stepGrid, 26 rows of six columns split into two pages of 13, and item descriptions are
 * built into listGroups for other screens to show. init has to run before the first paint or
 * update, because it creates iconPosition, events and every sprite those methods draw.
 */
package unnamed;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud implements Layer, Drawable, UiScreen, UiListener, Screen, Config2 {
	/**
	 * HUD mode for ordinary play: paint draws only the scene, handleInput reads movement, shortcut
	 * and target keys, and updateState reads the touch buttons and the slot bar.
	 */
	public static final int SPELL_MENU = 0;

	/**
	 * HUD mode while the area or world map is open (actionState 1 or 2): paint adds the map
	 * picture, cursor and legend, keys and taps move the map cursor, and update releases the flag
	 * sprite on every tick.
	 */
	public static final int SPELL_TARGET = 1;

	/**
	 * UI string table read by index. Field initializers run in declaration order, so this table
	 * and roleDict must stay declared above the final String fields that read them during
	 * construction.
	 */
	StringTable dict = new StringTable("GameUIDict.bin");

	StringTable roleDict = new StringTable("ORoleDict.bin");

	/**
	 * Opening text of each main countdown announcement; update appends the whole seconds left and
	 * countdownUnit to it.
	 */
	public final String countdownPrefix = dict.get(0);

	private final String countdownUnit = dict.get(1);

	/**
	 * Question prefix for command 1; handleCommand appends the title of the building on the hero's
	 * tile and a question mark.
	 */
	private final String choicePrefix = dict.get(2);

	public final String placeholder = "?";

	/**
	 * Prompt sent with command 4, the request that beginLevel issues while the map points are not
	 * loaded yet.
	 */
	private final String actionText = dict.get(3);

	/**
	 * Prompt of command 6; handleCommand also stores it in GameData.tagText.
	 */
	public final String confirmText = dict.get(4);

	public final String uiText5 = dict.get(5);

	/**
	 * Title passed to ActionController.openScreen whenever the HUD opens screen 42, whether from a
	 * key, the touch button or shortcut command 6.
	 */
	public final String actionLabel = dict.get(6);

	public final String uiText7 = dict.get(7);

	public final String headerText = dict.get(8);

	public final String uiText9 = dict.get(9);

	public final String uiText10 = dict.get(10);

	public final String uiText11 = dict.get(11);

	public final String roleLabel = roleDict.get(16);

	// Option label ActionController offers in its contact menus; MenuPanel (line ~1455) dispatches that
	// option by ORoleDict 13 (relation request 2/1), so the label is the same entry.
	public final String labelAs = roleDict.get(13);

	/**
	 * Queued by sendMove when a direction is pressed before the hero is initialized.
	 */
	private final String offlineMessage = dict.get(13);

	/**
	 * Prefix of a floating number whose kind is 0; kindOtherPrefix is used for every other kind.
	 */
	private final String kindZeroPrefix = dict.get(14);

	private final String kindOtherPrefix = dict.get(15);

	/**
	 * Appended to the remaining whole seconds of the pre-countdown, both in startTimer and in
	 * update's per-second messages.
	 */
	private final String countdownSuffix = dict.get(16);

	/**
	 * Message stopTimer queues when it is asked to announce the cancel.
	 */
	public final String cancelMessage = dict.get(17);

	/**
	 * Queued once, when the pre-countdown reaches zero and the main countdown begins.
	 */
	private final String countdownStartText = dict.get(18);

	public final String plusSign = "+";

	public final String spaceText = " ";

	/**
	 * Compared by isLevelAt with its code argument; handleMessage decides when it is reset.
	 */
	public int x;

	/**
	 * Current HUD mode: 0 (SPELL_MENU) for play, 1 (SPELL_TARGET) for the map, -54 while the
	 * play-time box is up. paint, handleInput and updateState each switch on it, and any other
	 * value draws nothing extra and reads no input.
	 */
	public byte mode;

	/**
	 * Cursor in the buff and debuff grids, -1 for none. The tens digit picks the list (0 hero
	 * buffs, 1 hero debuffs, 2 target buffs, 3 target debuffs) and the ones digit the cell, so 12
	 * is the hero's third debuff. drawPlayerPanel frames the cell it names.
	 */
	public byte commandCode = -1;

	/**
	 * Follows the pointer: update sets it on pointer down and clears it on pointer up, and
	 * drawSelection draws a red square around the map cursor while it is set.
	 */
	public boolean highlighted = false;

	/**
	 * Three soft-key codes handed to GameCanvas.drawSoftKeys. init creates the array, so setTriple
	 * or updateAutoTarget before init throws.
	 */
	public byte[] iconPosition;

	/**
	 * Bar position of the last slot activated while GameMode.autoScroll is on; activateSlot finds
	 * it by matching slotMapping.
	 */
	public byte selectedSlot = 0;

	/**
	 * Label of the last activated slot. update clears it once hintTimer, in milliseconds, has
	 * counted down to zero or below; toggleDisplayMode may clear both earlier.
	 */
	public String hintText = null;

	public short hintTimer = 0;

	public byte levelIndex;

	/**
	 * While true, update holds the building and mark pick timers still, so no random target is
	 * chosen.
	 */
	public boolean paused;

	public String hint;

	public byte hitMode;

	public byte stage;

	public int offsetX;

	public int offsetY;

	/**
	 * false during the pre-countdown, which counts countdownRemaining down; true once the main
	 * countdown, which counts countdownTotal down, has begun.
	 */
	public boolean countdownFinished;

	/**
	 * roleId in npcTable of the unit the countdown hides; -1 when no countdown runs.
	 */
	public int countdownTargetId;

	/**
	 * Main countdown length in milliseconds. update runs the countdown only while this is
	 * positive, and stopTimer sets it to 0.
	 */
	public int countdownTotal;

	public int countdownRemaining;

	/**
	 * Interval in milliseconds between main countdown announcements (startTimer stores
	 * offsetSeconds * 1000); update uses it as the divisor of a remainder test on countdownTotal.
	 */
	public int cameraX;

	/**
	 * The shared instance returned by getInstance. Every constructor call overwrites it, and reset
	 * sets it back to null.
	 */
	private static GameHud instance;

	/**
	 * Input switch: update reads keys and taps only while this is true, and otherwise drops any
	 * pending target requests.
	 */
	public boolean active = false;

	/**
	 * Width of the centred cast bar drawn by drawExpBar; init sets it to a third of the screen
	 * width.
	 */
	private short barWidth;

	/**
	 * Wrapped chat lines shown while alphaMode is 2, oldest first, trimmed to the 10 newest by
	 * addChatMessage.
	 */
	private Vector chatLines;

	/**
	 * While set, drawChat leaves out the patterned background behind the chat lines. update clears
	 * it when cooldownTimer falls to 5000 or below.
	 */
	public boolean active2;

	/**
	 * Milliseconds that messages stay up after setFrozen. It only counts down once delayTimer is
	 * 0, and dirty is cleared when both have run out.
	 */
	private int cooldownTimer;

	/**
	 * renderContent paints the message layer only while this is set.
	 */
	private boolean dirty = false;

	/**
	 * Message layer style: below 2 renderContent paints MessageLayout; at 2 it paints chatLines,
	 * and addChatMessage restarts the 10 second display.
	 */
	public byte alphaMode = 0;

	/**
	 * Number of chat rows drawChat shows; init takes it from sizeSetting when that lies in 2..6
	 * and uses 4 otherwise.
	 */
	public byte visibleLines = 3;

	public byte focusLimit = 5;

	/**
	 * Milliseconds update waits before cooldownTimer starts counting; it is clamped at 0.
	 */
	private short delayTimer;

	/**
	 * Map view kind: 0 none, 1 area map, 2 world map. openMap loads the data of the kind set here,
	 * and handleMapKey switches between the two.
	 */
	public byte actionState;

	/**
	 * Flag animation drawn at the map cursor. openMap loads it on first use and closeMap keeps it
	 * for the next opening.
	 */
	private Animation cursorSprite2;

	/**
	 * Points of the open map as {x, y} pairs in map pixels, indexed together with colors (the
	 * point ids) and labelsList (the point names); null while no map is open.
	 */
	private short[][] cellCodes;

	public byte[][] mapData;

	private short[] colors;

	private String[] labelsList;

	/**
	 * Index of the map point under the cursor, -1 when none is near; minX holds that point's id
	 * and effect shows its name.
	 */
	public byte effectIndex;

	/**
	 * Index of the map point where the player stands, or -1 when the current area or world id is
	 * not among the points; drawSelection draws the player's face there.
	 */
	public byte lastIndex2;

	/**
	 * Map cursor position in map pixels {x, y}; openMap puts it on the starting point and taps in
	 * map mode move it to the tap.
	 */
	public short[] position;

	/**
	 * Id of the selected map point, -1 for none. handleMapKey passes it, narrowed to a byte, to
	 * isTravelBlocked when a world point is chosen.
	 */
	public short minX;

	public short minY;

	/**
	 * Floating numbers above the hero, one row {value, kind, step} each. A step of 0 waits, a
	 * positive step is the rise in pixels and grows by 6 per update, and -1 marks a finished row;
	 * the array is dropped when its last row finishes.
	 */
	private int[][] blockedTiles;

	/**
	 * Set whenever the HUD opens screen 42 (key, tap or shortcut 6) and cleared by shortcut
	 * command 5.
	 */
	public boolean exitPending;

	/**
	 * Chance, in tens of percent, that a building pick succeeds, and also the range of the random
	 * index; update only picks while this is positive and questTable exists.
	 */
	public byte pendingCount;

	/**
	 * Milliseconds since the last building pick; update calls pickRandomEntity when it reaches
	 * 15000 and restarts from 0.
	 */
	private int spawnTimer;

	/**
	 * roleId of the building claimed by pickRandomEntity, 0 for none. update clears it once that
	 * building's hp is 0, which reopens picking.
	 */
	private int buildingTargetId;

	/**
	 * Turns on random mark picking in update, tried every 5000 ms through pickRandomProp while
	 * markTargetId is 0.
	 */
	public boolean dirty2;

	private int respawnTimer;

	/**
	 * roleId of the mark claimed by pickRandomProp, 0 for none; cleared once that mark's hp
	 * reaches 0.
	 */
	private int markTargetId;

	/**
	 * State ids whose icons drawIcons2 shows in the player panel, in drawing order; null when
	 * there are none. addActiveState puts code 5 first and appends the rest.
	 */
	private short[] activeStates;

	/**
	 * State icon images keyed by Short state id; release and reset empty it.
	 */
	public Hashtable entries;

	/**
	 * Tile column of the last accepted tap move, -1 for none; idleValue holds its row. paintScene
	 * draws the tap marker there until update sets idleValue back to -1.
	 */
	private byte prevTool;

	private byte idleValue;

	/**
	 * Updates since the last accepted tap; after it reaches 4, update clears the tap marker.
	 */
	private byte idleTicks;

	/**
	 * Count of accepted tap moves; its parity picks which of the two frames of a direction the tap
	 * marker uses.
	 */
	public static long lastTickTime;

	/**
	 * Rows the message layer drew in the last frame; drawChat limits it to visibleLines and sizes
	 * its clip from it before counting again.
	 */
	private byte drawCount = 0;

	/**
	 * Digit strip with 7 px wide, 9 px high cells, read by drawIcons.
	 */
	private Image numberImage;

	private Sprite overlay;

	/**
	 * Digits drawn by drawRatingStars in the player panel; one or two digits are drawn and any
	 * other length draws nothing.
	 */
	public byte[] ratingDigits;

	/**
	 * Digit indexes that drawIcons draws right to left under the target panel; null draws nothing.
	 */
	public byte[] iconIndexes;

	/**
	 * Shortcut bar page, 0 or 1. A bar key k uses stepGrid row frameToggle * 13 + k, so page 1
	 * reads rows 13 to 25.
	 */
	public byte frameToggle;

	/**
	 * Tooltip with the name of the map point under the cursor, shared by every instance; null
	 * while no point is shown.
	 */
	public static DialogBox effect;

	private int counter2;

	/**
	 * Auto-play request: when set, update collects nearby roles into pendingUnits and walks to the
	 * best one. handleInput resets it and the three flags below at the start of each call.
	 */
	private boolean canMoveHere = false;

	/**
	 * Request to cycle to the next target of any priority in cycleList.
	 */
	private boolean blockedFlag = false;

	/**
	 * Request to cycle to the next target whose priority is exactly 1.
	 */
	private boolean quitRequested = false;

	/**
	 * Request to cycle to the next target whose priority is exactly 2.
	 */
	private boolean cancelFlag = false;

	private boolean hidden = false;

	/**
	 * true from setPendingAction until applyPendingAction has run the stored action.
	 */
	public static boolean debugMode = false;

	public static boolean soundOn = false;

	/**
	 * Action stored by setPendingAction as {type, move, arg2, arg3, arg4}; applyPendingAction
	 * reads it and clears it.
	 */
	public static byte[] pendingActionArgs;

	/**
	 * Minimap width in pixels (map width / 16), set by drawMinimap; paintScene uses the previous
	 * frame's value to place the radar. countB is the height, used to put text below the minimap.
	 */
	private int countA = 0;

	private int countB = 0;

	/**
	 * Counts radar draws; drawRadarMarkers derives its blinking colour from it.
	 */
	private int animTick = 0;

	/**
	 * Layout values of the shortcut bar and panels, set by initSprites.
	 */
	public byte hudTop;

	public short hudWidth;

	public byte animFrame2;

	/**
	 * Pixels between shortcut slots; the slot pitch is slotWidth + slotGap.
	 */
	public byte slotGap;

	public byte slotWidth;

	public byte iconGap;

	public byte iconCount;

	/**
	 * x of the first shortcut slot, centring nine 22 px cells (see initSprites).
	 */
	public short hudLeft;

	public short colCount;

	Sprite leftFrame;

	Sprite newMailIcon;

	Sprite itemPanel;

	Sprite monsterHeadIcon;

	Sprite cursorSprite = null;

	public boolean pointerHeld = false;

	/**
	 * Tap marker frame, 0 to 7, chosen by updateTapDirection: 0 and 1 above the player, 2 and 3
	 * below, 4 and 5 to the left, 6 and 7 to the right.
	 */
	private int highlightIndex = -1;

	private int cursorOffset;

	/**
	 * Two skill bar sprites: frame 0 of buttons[0] is the slot frame, and the page marker is
	 * buttons[0] on page 0 and buttons[1] on page 1.
	 */
	public Sprite[] buttons;

	/**
	 * Touch button sheet; paintScene and drawBottomBar draw frames 0 to 5 at the positions
	 * initSprites computes, and updateState tests 32 px boxes centred on those positions.
	 */
	public Sprite chatIcon;

	private String touchLabel = "touch";

	/**
	 * Centre of touch button frame 0, which opens the menu state while a target or a tap path
	 * exists.
	 */
	private int panelX;

	private int panelY;

	/**
	 * x of touch button frame 2, which updates the battle state; counter is the y of frames 2 and
	 * 5.
	 */
	public int clockTicks;

	public int counter;

	/**
	 * x of touch button frame 5, which toggles dragging; cellH is the x of frame 3, which asks for
	 * a target cycle.
	 */
	private int cellW;

	private int cellH;

	/**
	 * Centre of touch button frame 1.
	 */
	private int marginX;

	private int marginY;

	/**
	 * x of touch button frame 4, which opens screen 42; bottomY is the y of frames 3 and 4.
	 */
	public int bottomLabelX;

	public int bottomY;

	/**
	 * How far the bottom slot row is pushed down, 0 when shown; animatePanel moves it 8 px per
	 * update toward its limit while dragging.
	 */
	private int scrollOffset;

	private boolean cursorCreated;

	/**
	 * Digit frames for the key numbers on the bar and for the rating digits; drawNumberOffset
	 * draws frame n + 1.
	 */
	public Sprite levelSprite;

	private String levelNumKey = "playerlevelnum";

	public byte layer = 0;

	/**
	 * Layout offsets: drawEntry places the party name at x + codeA and derives its y and icon row
	 * from codeB, and drawPlayerPanel puts the rating at codeC - 8.
	 */
	private byte codeA = 38;

	private byte codeB = 33;

	private byte codeC = 34;

	/**
	 * x shift of the player panel, 0 or 20 by GameMode.hudMode; findHoveredIndex adds it to the
	 * hero grid position so taps match what was drawn.
	 */
	int lastIndex = 0;

	private int anchorX;

	private int anchorY;

	private int anchorWidth;

	private int anchorHeight;

	/**
	 * Wrapped lines of the play-time text, measured by showPlayTime.
	 */
	private String[] lines;

	/**
	 * Slope (dy / dx) from the player to the last tap, kept by updateTapDirection.
	 */
	private float scale;

	/**
	 * FloatingText bubbles over the hero; showBubble adds one only when the vector is empty, so it
	 * holds at most one.
	 */
	private Vector events;

	/**
	 * Start offset handed to each new bubble.
	 */
	private int bubbleX = 0;

	private int bubbleY = -20;

	private boolean hasBubble;

	/**
	 * Codes getBubbleSide returns; drawBubbles places the bubble left or right of the hero by
	 * them.
	 */
	private byte bubbleSideLeft = 1;

	private byte bubbleSideRight = 2;

	/**
	 * Counter that advanceAnim cycles through 0 to 12.
	 */
	private byte animFrame;

	private int[] palette = { 6494722, 16777215, 16763066, 16753705 };

	/**
	 * Item description built by addItemDetails: each element is a Vector of TextRun forming one
	 * line group. loadItem and loadEntry set it to null before building.
	 */
	public Vector[] listGroups;

	/**
	 * Clock kept by advanceClock: hours and minutes here, seconds in modeI; readClock seeds them
	 * from the device time.
	 */
	private byte hours = 0;

	private byte minutes = 0;

	private byte seconds = 0;

	/**
	 * Milliseconds gathered toward the next clock second.
	 */
	private short tickDelay = 0;

	/**
	 * Auto-play candidates of the current update, in insertSorted order; static, so shared by
	 * every instance.
	 */
	private static Vector pendingUnits = new Vector(1);

	/**
	 * Candidates for manual target cycling, rebuilt in any update that carries a cycle request.
	 */
	private static Vector cycleList = new Vector(1);

	/**
	 * Index of the chosen target in the list last used, -1 for none; the next cycle starts
	 * searching at activeId + 1.
	 */
	public static int activeId = -1;

    /**
     * Together with inGame, a value of 1 shows touch buttons 0 and 1 even without a target.
     */
    public byte signOfDmg;
    public String dragSkill = null;
    public byte dragMonsterIdx;
    /**
     * Touch buttons 0 and 1 are drawn only while this is true.
     */
    public boolean inGame = false;
    private boolean s_restoreMainMenuAfterSubmenuBack = false;
    public byte errorHoverFrames = 5;
    public byte alignmentX;
    public byte alignmentY;
    public byte hudHeight;
    public byte slotPadding;
    public short panelWidth;
    /**
     * Five radar sprites, frames 6 to 10 of the radaricon sheet: 0 to 3 mark building kinds 0 to 3
     * from labelTable, and 4 marks buildings with icons and the hero.
     */
    Sprite[] radarIcons;
    public byte phase;
    private Vector expList;
    public byte displayState;
    /**
     * Sum of update steps in milliseconds; when it passes 1000 it restarts at 0 and secondTick is
     * true for that one update, which then checks the hero's path.
     */
    private int tickAccumulator;
    private boolean secondTick = false;
    public int hudCounter;
    private int hudOffset;
    /**
     * Play-time box size and text position, set by showPlayTime and read by drawPlayTime.
     */
    private int iconWidth, iconHeight, panelX2;
    private int colW;
    public int extraValue;
    /**
     * Passed to drawSoftKeysAt for the play-time box.
     */
    public boolean boxHighlighted = false;
    public boolean busy = false;
    public byte stepSize = 5;
    public byte displayMode;
    public byte option;
    private int boxLeft;
    // Route flags of handleTap: set when a tap is redirected to a route, kept while it is walked.
    public static boolean routeActive;
    public static boolean routeFound;
    // Set and read by other classes only (ActionController, MenuPanel, MenuController, PacketHandler).
    public int waitCounter;
    public int showPageButtons;
    /**
     * Chat line setting read by init; only values 2 to 6 are taken.
     */
    public byte sizeSetting;
    public boolean flagJ;
    public boolean detailVisible;
    public boolean locked;
    public int selectedMember;
    public int lastMember;
    public int formation;
    // Written by PacketHandler4 (ex MenuManager): featureEnabled follows active state 1, markState flips sign on building marks.
    public boolean featureEnabled;
    public byte markState;
    public int stateCode;
    public byte subIndex;
    /**
     * Toggled by the frame 5 touch button; while set, the bottom bar slides down and taps on the
     * slots and page toggle are ignored.
     */
    private boolean dragging;
    /**
     * Seconds of the clock kept by advanceClock.
     */
    private byte modeI = 0;

	/**
	 * Creates a new <code>GameHud</code> instance.
	 */
	public GameHud() {
		// Registers the new object as the shared instance; a later construction replaces it.
		instance = this;
	}

	/**
	 * Method getInstance
	 * 
	 * @return GameHud
	 */
	public static GameHud getInstance() {
		// Creates the instance on first use. After reset a new object is created here, and it
		// needs init before it can paint or update.
		if (instance == null) {
			instance = new GameHud();
		}
		return instance;
	}

	/**
	 * Method setTriple
	 * 
	 * @param first
	 * @param second
	 * @param third
	 */
	public void setTriple(int first, int second, int third) {
		// Each value is narrowed to a byte.
		iconPosition[0] = (byte) first;
		iconPosition[1] = (byte) second;
		iconPosition[2] = (byte) third;
	}

	/**
	 * Method init
	 */
	public void init() {
		// The order below matters: iconPosition, the sprites, mode and events are all read later
		// by setTriple, paint, update and showBubble.
		GameData.getInstance().directionA = 2;
		// The bar is a third of GameConfig.screenWidth: 240 gives 80.
		barWidth = (short) (GameConfig.screenWidth / 3);
		// Chat line count from the options, limited to 2..6
		if (sizeSetting >= 2 && sizeSetting <= 6) {
			visibleLines = sizeSetting;
		} else {
			visibleLines = 4;
		}
		// The object is not kept here; showMessage and renderContent reach the layout through
		// MessageLayout.getInstance().
		new MessageLayout();
		// Allocated before anything can call setTriple.
		iconPosition = new byte[3];
		// Clears keys held while entering, so they are not read as fresh input in the first
		// update.
		GameCanvas.getInstance().pressedKeys = 0;
		GameCanvas.getInstance().releasedKeys = 0;
		numberImage = ImageLoader.loadImage("num9", "ingame");
		// Sheets the HUD and message code draw that no other code loads (digit strips, banner, face
		// frames and the inline message icons).
		GameData.getInstance().logoImage = ImageLoader.loadImage("num3", "ingame");
		GameData.getInstance().backgroundImage = ImageLoader.loadImage("num5", "ingame");
		// frameImage, buttonImage and iconImage share the background sheet, so drawNumber,
		// drawSignedNumber and drawPlainNumber all read 5 x 8 digit cells from one image.
		GameData.getInstance().frameImage = GameData.getInstance().backgroundImage;
		GameData.getInstance().buttonImage = GameData.getInstance().backgroundImage;
		GameData.getInstance().iconImage = GameData.getInstance().backgroundImage;
		GameData.getInstance().bannerImage = ImageLoader.loadImage("banner", "ingame");
		GameData.getInstance().dialogSprite = ImageLoader.load(3, ImageLoader.resolvePath("face", "face"), "face", "face", "ingame");
		GameData.getInstance().titleSprite = ImageLoader.load(1, ImageLoader.resolvePath("icons", "icons"), "icons", "icons", "ui");
		// iconSheet is the same sprite object as titleSprite.
		GameData.getInstance().iconSheet = GameData.getInstance().titleSprite;
		GameData.getInstance().enemySprite = ImageLoader.load(3, ImageLoader.resolvePath("enemymark", "enemymark"), "enemymark", "enemymark", "ingame");
		GameData.getInstance().cursorSprite = ImageLoader.load(3, ImageLoader.resolvePath("mark", "mark"), "mark", "mark", "ingame");
		// drawFrame's marker beside a selected value box (the trade table): frame 0 of the bag's sheet
		GameData.getInstance().fontSprite = ImageLoader.load(1, "bagfont", "bagfont", "bagfont", "ui");
		// -1 means there is no tap marker yet.
		prevTool = -1;
		idleValue = -1;
		// The mouse-point sprite, used for the tap marker, is loaded only on devices with a
		// pointer.
		if (GameCanvas.getInstance().hasPointer) {
			cursorSprite = ImageLoader.load(3,
					ImageLoader.resolvePath("mousepoint", "mousepoint"),
					"mousepoint", "mousepoint", "ingame");
		}
		// Loads the bar, panel, touch and radar sprites and computes the layout values.
		initSprites();
		mode = SPELL_MENU;
		countdownTargetId = -1;
		// Runs after initSprites, which creates the buttons it resets.
		resetSkillBar();
		// Has to exist before showBubble, drawBubbles or update's removeExpiredBubbles use it.
		events = new Vector();
	}

	/**
	 * Method setFrozen
	 */
	public void setFrozen() {
		// Keeps messages shown for 10 seconds after any remaining delayTimer: update counts
		// cooldownTimer down and clears dirty at the end.
		cooldownTimer = 10000;
		dirty = true;
	}

	/**
	 * Method addUnit
	 * 
	 * @param unit
	 */
	public void addUnit(Unit unit) {
		// Remove old unit with same key if already exists.
		if (GameData.getInstance().npcTable.containsKey(new Integer(unit.roleId))) {
			// A unit already stored under this roleId goes through removeUnit, which may close its
			// dialog and reset the target, before the new unit replaces it. npcTable has to exist
			// already, since it is not created here.
			Unit oldUnit = (Unit) GameData.getInstance().npcTable.get(new Integer(unit.roleId));
			if (oldUnit != null) {
				removeUnit(oldUnit);
			}
		}
		// Add unit.
		GameData.getInstance().npcTable.put(new Integer(unit.roleId), unit);
	}

	/**
	 * Method addNpc
	 * 
	 * @param npc
	 */
	public void addNpc(Building npc) {
		// questTable is created on first use.
		if (GameData.getInstance().questTable == null) {
			GameData.getInstance().questTable = new Hashtable();
		}
		GameData.getInstance().questTable.put(new Integer(npc.roleId), npc);
		// Hidden buildings are stored but do not change the map.
		if (!npc.hidden) {
			// A blocking building that is not an event occupies its tile, raises
			// WorldMap.selectedIndex and has its tile taken out of blockedCells.
			if (npc.blocking && !npc.isEvent) {
				npc.occupy();
				WorldMap.getInstance().selectedIndex++;
				removeNpcFromMap(npc);
			}
		}
	}

	/**
	 * Method addItem
	 * 
	 * @param item
	 */
	public void addItem(Item2 item) {
		// flagTable is created on demand; a flag with an existing roleId replaces the old one.
		if (GameData.getInstance().flagTable == null) {
			GameData.getInstance().flagTable = new Hashtable();
		}
		GameData.getInstance().flagTable.put(new Integer(item.roleId), item);
	}

	/**
	 * @param magicTrap
	 */
	public void addTrap(NpcActor magicTrap) {
		// Same pattern for skillTable; addSign below does the same for shopTable.
		if (GameData.getInstance().skillTable == null) {
			GameData.getInstance().skillTable = new Hashtable();
		}
		GameData.getInstance().skillTable.put(new Integer(magicTrap.roleId), magicTrap);
	}

	/**
	 * Method addSign
	 * 
	 * @param sign
	 */
	public void addSign(Sign sign) {
		if (GameData.getInstance().shopTable == null) {
			GameData.getInstance().shopTable = new Hashtable();
		}
		GameData.getInstance().shopTable.put(new Integer(sign.roleId), sign);
	}
	
	/**
	 * Method addTower
	 * 
	 * @param tower
	 */
	public void addTower(Camera tower) {
		// The first tower creates the table together with an occupancy grid of mapRows x mapCols,
		// indexed [row][column], and sets the static GameData.mapCols to 0.
		if (GameData.getInstance().monsterTable == null) {
			GameData.getInstance().monsterTable = new Hashtable();
			WorldMap.getInstance().occupancy = new byte[WorldMap
					.getInstance().mapRows][WorldMap
					.getInstance().mapCols];
			GameData.getInstance();
			GameData.mapCols = 0;
		}
		GameData.getInstance().monsterTable.put(new Integer(tower.roleId), tower);
		// Tile value 1 for an owned tower, 2 for any other; removeTower sets it back to 0.
		WorldMap.getInstance().occupancy[tower.tileY][tower.tileX] = (byte) (tower.owned ? 1
				: 2);
	}

	/**
	 * Method addFlag
	 * 
	 * @param mgItem
	 */
	public void addFlag(BagActor mgItem) {
		// The first flag creates the reserved grid, a per-tile counter indexed [row][column],
		// together with itemTable.
		if (GameData.getInstance().itemTable == null) {
			WorldMap.getInstance().reserved = new byte[WorldMap
					.getInstance().mapRows][WorldMap
					.getInstance().mapCols];
			GameData.getInstance().itemTable = new Hashtable();
		}
		if (GameData.getInstance().itemTable != null && !GameData.getInstance().itemTable.isEmpty()) {
			BagActor part;
			Enumeration parts = GameData.getInstance().itemTable.elements();
			while (parts.hasMoreElements()) {
				part = (BagActor) parts.nextElement();
				// An entry with the same slot and roleId is removed before the new one is stored;
				// the reserved count at the new flag's tile drops by one when the new flag blocks.
				if (mgItem.slot == part.slot) {
					if (mgItem.roleId == part.roleId) {
						if (mgItem.blocking) {
							WorldMap.getInstance().reserved[mgItem.tileY][mgItem.tileX]--;
						}
						GameData.getInstance().itemTable.remove(new Integer(part.roleId));
						break;
					}
				}
			}
		}

		// A blocking flag reserves its tile when it has no owner (ownerId 0) or when mapTable
		// exists and lacks the owner; with mapTable null and a nonzero owner nothing is reserved.
		// Counts stack, so two blocking flags on one tile give 2.
		if ((mgItem.ownerId == 0) || (GameData.getInstance().mapTable != null && !GameData.getInstance().mapTable.containsKey(new Integer(
				mgItem.ownerId)))) {
			if (mgItem.blocking) {
				WorldMap.getInstance().reserved[mgItem.tileY][mgItem.tileX]++;
			}
		}

		// Stored under roleId, replacing any entry with that key.
		GameData.getInstance().itemTable.put(new Integer(mgItem.roleId), mgItem);
	}

	/**
	 * Method addMark
	 * 
	 * @param mark
	 */
	public void addMark(Mark mark) {
		if (mark == null) {
			return;
		}
		// mapTable has to exist; it is not created here.
		GameData.getInstance().mapTable.put(new Integer(mark.roleId), mark);
	}

	/**
	 * Method removeFlagAt
	 * 
	 * @param id
	 * @param row
	 * @param slot
	 */
	public void removeFlagAt(int id, int row, byte slot) {
		// Finds the flag by row (tileY), slot and roleId. It stays in itemTable: only its tile
		// reservation is given back and setDirty(false) is called on it.
		if (GameData.getInstance().itemTable == null) {
			return;
		}

		if (GameData.getInstance().itemTable == null) {
			return;
		}

		if (GameData.getInstance().itemTable != null && !GameData.getInstance().itemTable.isEmpty()) {
			BagActor part;
			Enumeration parts = GameData.getInstance().itemTable.elements();
			while (parts.hasMoreElements()) {
				part = (BagActor) parts.nextElement();
				if (part.tileY == row) {
					if (slot == part.slot) {
						if (id == part.roleId) {
							// When this flag is the current phase 4 target, the hero's map state
							// is reset first.
							if ((GameData.getInstance().phaseIndex == 4)
									&& (GameData.getInstance().totalCount == id)) {
								Hero.instance.resetMapState();
							}
							if (part.blocking) {
								WorldMap.getInstance().reserved[part.tileY][part.tileX]--;
							}
							part.setDirty(false);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Method removeUnit
	 * 
	 * @param u
	 */
	public void removeUnit(Unit u) {
		if (u == null) {
			return;
		}

		// If the unit is the open dialog's role and the ActionController screen is in mode -72 or
		// -6, the HUD switches to screen 3 before the unit goes.
		if (GameData.getInstance().dialogState != null
				&& GameData.getInstance().dialogState == u) {
			// Close dialog if open.
			if (GameCanvas.getInstance().mapLayer != null) {
				switch (ActionController.getInstance().getMode()) {
				case -72:
				case -6:
					ScreenManager.getInstance().switchTo(3);
					break;
				}
			}
		}

		GameData.getInstance().npcTable.remove(new Integer(u.roleId));
		// Phase 2 targets units; losing the target resets the hero's map state.
		if ((GameData.getInstance().phaseIndex == 2)
				&& (GameData.getInstance().totalCount == u.roleId)) {
			Hero.instance.resetMapState();
		}

		// destroy runs after the unit has already left npcTable.
		u.destroy();
	}

	/**
	 * Method removeMark
	 * 
	 * @param mark
	 */
	public void removeMark(Mark mark) {
		if (mark == null) {
			return;
		}

		// The mark is destroyed before the phase 3 target check, and leaves mapTable last.
		mark.destroy();
		if ((GameData.getInstance().phaseIndex == 3)
				&& (GameData.getInstance().totalCount == mark.roleId)) {
			Hero.instance.resetMapState();
		}
		GameData.getInstance().mapTable.remove(new Integer(mark.roleId));
	}

	/**
	 * Method removeNpc
	 * 
	 * @param u
	 */
	public void removeNpc(Building u) {
		if (u == null) {
			return;
		}
		// Phase 1 targets buildings.
		if ((GameData.getInstance().phaseIndex == 1)
				&& (GameData.getInstance().totalCount == u.roleId)) {
			Hero.instance.resetMapState();
		}
		// An event building lowers WorldMap.selectedIndex (only while it is above 0) and leaves
		// eventTable, which becomes null once empty so callers can test it against null.
		if (u.isEvent) {
			if (WorldMap.getInstance().selectedIndex > 0) {
				WorldMap.getInstance().selectedIndex--;
				if (GameData.getInstance().eventTable.containsKey(new Integer(
						u.roleId))) {
					GameData.getInstance().eventTable
							.remove(new Integer(u.roleId));
					if (GameData.getInstance().eventTable.isEmpty()) {
						GameData.getInstance().eventTable = null;
					}
				}
			}

		}
		// questTable has to exist here.
		GameData.getInstance().questTable.remove(new Integer(u.roleId));
		// Only non-event buildings are taken out of blockedCells. With a single row the array is
		// set to null outright.
		if (WorldMap.getInstance().blockedCells != null && !u.isEvent) {
			if (WorldMap.getInstance().blockedCells.length == 1) {
				WorldMap.getInstance().blockedCells = null;
			} else {
				int npcIndex = -1;
				for (int i = 0; i < WorldMap.getInstance().blockedCells.length; i++) {
					if (WorldMap.getInstance().blockedCells[i][0] == u.tileY
							&& WorldMap.getInstance().blockedCells[i][1] == u.tileX) {
						npcIndex = i;
						break;
					}
				}
				// Builds an array one row shorter: rows before the match keep their place and rows
				// after it move up by one. Example: four rows with the match at 1 copy row 0, then
				// rows 2 and 3 into 1 and 2. Without a match the array stays as it was.
				if (npcIndex != -1) {
					byte[][] tmpNpcArr = WorldMap.getInstance().blockedCells;
					WorldMap.getInstance().blockedCells = new byte[tmpNpcArr.length - 1][2];
					if (npcIndex != 0)
						System.arraycopy(tmpNpcArr, 0,
								WorldMap.getInstance().blockedCells, 0,
								npcIndex);
					if (npcIndex != tmpNpcArr.length - 1)
						System.arraycopy(tmpNpcArr, npcIndex + 1,
								WorldMap.getInstance().blockedCells, npcIndex,
								tmpNpcArr.length - npcIndex - 1);
				}
			}
		}
	}

	/**
	 * Method removeTower
	 * 
	 * @param id
	 * @param point
	 */
	public void removeTower(int id, byte point) {
		// Towers are found by row (point is compared with tileY) and roleId.
		if (GameData.getInstance().monsterTable == null) {
			return;
		}

		if (GameData.getInstance().monsterTable != null && !GameData.getInstance().monsterTable.isEmpty()) {
			Camera tower;
			Enumeration tries = GameData.getInstance().monsterTable.elements();
			while (tries.hasMoreElements()) {
				tower = (Camera) tries.nextElement();
				if (tower.tileY == point) {
					if (id == tower.roleId) {
						// For the current phase 5 target, an ActionController screen in mode 1
						// first returns to its returnScreen, then the hero's map state is reset.
						if ((GameData.getInstance().phaseIndex == 5)
								&& (GameData.getInstance().totalCount == id)) {
							if (ActionController.getInstance().getMode() == 1) {
								ScreenManager.getInstance().switchTo(
										(int) ActionController.getInstance().returnScreen);
							}
							Hero.instance.resetMapState();
						}
						// Set tile vacant.
						WorldMap.getInstance().occupancy[tower.tileY][tower.tileX] = 0;
						// release runs after the tile is vacated and before the tower leaves the
						// table.
						tower.release();
						GameData.getInstance().monsterTable.remove(new Integer(
								tower.roleId));
						break;
					}
				}
			}
		}

		// An empty table becomes null, so the next addTower builds a fresh occupancy grid.
		if (GameData.getInstance().monsterTable.isEmpty()) {
			GameData.getInstance().monsterTable = null;
		}
	}

	/**
	 * Method removeNpcFromMap
	 * 
	 * @param npc
	 */
	public void removeNpcFromMap(Building npc) {
		// Called by addNpc after the building occupies its tile. A missing or single-row
		// blockedCells array ends up null.
		if ((GameData.getInstance().phaseIndex == 1)
				&& (GameData.getInstance().totalCount == npc.roleId)) {
			Hero.instance.resetMapState();
		}
		// Remove the npc's tile from the blocked cells.
		if (WorldMap.getInstance().blockedCells == null || WorldMap.getInstance().blockedCells.length == 1) {
			WorldMap.getInstance().blockedCells = null;
		} else {
			int npcIndex = -1;
			for (int i = 0; i < WorldMap.getInstance().blockedCells.length; i++) {
				if (WorldMap.getInstance().blockedCells[i][0] == npc.tileY
						&& WorldMap.getInstance().blockedCells[i][1] == npc.tileX) {
					npcIndex = i;
					break;
				}
			}
			// Same one-row shrink as in removeNpc.
			if (npcIndex != -1) {
				byte[][] tmpNpcArr = WorldMap.getInstance().blockedCells;
				WorldMap.getInstance().blockedCells = new byte[tmpNpcArr.length - 1][2];
				if (npcIndex != 0)
					System.arraycopy(tmpNpcArr, 0,
							WorldMap.getInstance().blockedCells, 0, npcIndex);
				if (npcIndex != tmpNpcArr.length - 1)
					System.arraycopy(tmpNpcArr, npcIndex + 1,
							WorldMap.getInstance().blockedCells, npcIndex,
							tmpNpcArr.length - npcIndex - 1);
			}
		}
	}

	/**
	 * Method removeItem
	 * 
	 * @param item
	 */
	public void removeItem(Item2 item) {
		// Removes by roleId; the table becomes null once empty, so the next addItem creates it
		// again.
		if (GameData.getInstance().flagTable != null && !GameData.getInstance().flagTable.isEmpty()) {
			GameData.getInstance().flagTable.remove(new Integer(item.roleId));
		}

		if (GameData.getInstance().flagTable != null && GameData.getInstance().flagTable.size() == 0) {
			GameData.getInstance().flagTable = null;
		}

	}

	/**
	 * Method showMessage
	 * 
	 * @param message
	 * @param messageType
	 * @param icon
	 * @param title
	 * @param text
	 * @param name
	 */
	public void showMessage(String message, int messageType, byte icon,
			String title, String text, int name) {
		// Messages go to MessageLayout; while ActionController shows screen 42, clampSelection is
		// called on it with the icon value.
		MessageLayout.getInstance().addMessage(
				message, messageType, icon, title, text, name);

		// Show message.
		if (GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getMode() == 42) {
			ActionController.getInstance().clampSelection(icon);
		}
	}

	/**
	 * Method drawChat
	 * 
	 * @param g
	 */
	private void drawChat(Graphics g) {
		// The chat area sits above GameConfig.maxX: the clip covers drawCount + 1 rows of
		// fontHeight, taking drawCount from the previous frame capped at visibleLines.
		byte size = (byte) chatLines.size();
		drawCount = drawCount <= visibleLines ? drawCount : visibleLines;
		g.setClip(0, GameConfig.maxX - drawCount
				* GameConfig.fontHeight, GameConfig.screenWidth, drawCount
				* GameConfig.fontHeight
				+ GameConfig.fontHeight);
		// The patterned background is filled row by row unless active2 is set.
		if (!active2) {
			for (byte i = 0; i < drawCount + 1; i++) {
				DrawUtil.fillPattern(g, (byte) 3,
						0, GameConfig.maxX - (i + 1) * GameConfig.fontHeight,
						GameConfig.screenWidth, GameConfig.fontHeight);
			}
		}
		drawCount = 0;
		g.setColor(0);
		for (byte i = (byte) (size - 1); i >= 0; i--) {
			++drawCount;
			TextRun ti = (TextRun) chatLines.elementAt(i);
			g.setColor(ti.color);
			g.drawString(ti.text, 0, GameConfig.maxX - drawCount
					* GameConfig.fontHeight, 0);

			if (drawCount > visibleLines) {
				break;
			}
		}

		GameCanvas.getInstance().clearScreen();

		if (drawCount > visibleLines) {
			return;
		}
	}

	/**
	 * Method paint
	 * 
	 * @param g
	 */
	public void paint(Graphics g) {
		// Mode -54 paints the scene and the play-time box while the hero is active; once the hero
		// is inactive the mode falls back to SPELL_MENU and this frame draws nothing.
		switch (mode) {
		case -54:
			if (Hero.instance != null) {
				if (Hero.instance.isActive) {
					paintScene(g);
					drawPlayTime(g);
					break;
				}
				mode = SPELL_MENU;
			}
			break;

		case SPELL_MENU:
			paintScene(g);
			break;
		// Map mode paints the scene, then the map picture, cursor, tooltip and soft keys over it,
		// and the legend icons last.
		case SPELL_TARGET:
			paintScene(g);
			drawSelection(g);

			if (mode == SPELL_TARGET) {
				drawMapIcons(g);
			}
			break;
		default:
			break;
		}
		if (!GameData.getInstance().isConnected) {
		}
	}

    /**
     * Paints the world and every HUD overlay for one frame. Within each map row the kinds are
     * drawn in a fixed order (heads and names, ground bags, skillTable actors, towers, buildings,
     * selection outline, marks, routes, signs, building labels, players, flags), so later kinds
     * cover earlier ones and lower rows cover upper rows. Each kind sits in its own try, so a
     * failure in one does not stop the rest.
     */
    private void paintScene(Graphics g) {
        // Draw map
        WorldMap.getInstance().paint(g);
        // Draw the monster of the current phase
        if (GameData.getInstance().totalCount > 0) {
            // The marker over the current target: phaseIndex picks the source (1 building, 2 and 3
            // dialog role, 4 game cursor, 5 camera), and for roles an unfriendly target uses the
            // enemy sprite.
            if (GameData.getInstance().phaseIndex == 2) {
                if (GameData.getInstance().dialogState != null) {
                    drawMarker(g, GameData.getInstance().dialogState.pixelX, GameData.getInstance().dialogState.pixelY,
                            GameData.getInstance().dialogState.bodySize, !GameData.getInstance().dialogState.friendly);
                }
            } else if (GameData.getInstance().phaseIndex == 3) {
                if (GameData.getInstance().dialogState != null) {
                    drawMarker(g, GameData.getInstance().dialogState.pixelX, GameData.getInstance().dialogState.pixelY,
                            GameData.getInstance().dialogState.bodySize, !GameData.getInstance().dialogState.friendly);
                }
            } else if (GameData.getInstance().phaseIndex == 1) {
                if (GameData.getInstance().mainMenu != null) {
                    drawMarker(g, GameData.getInstance().mainMenu.pixelX, GameData.getInstance().mainMenu.pixelY,
                            GameData.getInstance().mainMenu.bodySize, false);
                }
            } else if (GameData.getInstance().phaseIndex == 5) {
                if (GameData.getInstance().camera != null) {
                    drawMarker(g, GameData.getInstance().camera.pixelX, GameData.getInstance().camera.pixelY,
                            GameData.getInstance().camera.bodySize, false);
                }
            } else if (GameData.getInstance().phaseIndex == 4 && GameData.getInstance().gameCursor != null) {
                drawMarker(g, GameData.getInstance().gameCursor.pixelX, GameData.getInstance().gameCursor.pixelY, (byte) 1, false);
            }
        }
        // Tap marker at the last accepted tap tile, 8 px in from the tile's left edge and at its
        // bottom edge, in screen coordinates. Example: tile (5, 3) with the map scrolled to (32,
        // 0) puts it at (56, 64).
        if (idleValue != -1) {
            GameCanvas.getInstance().drawDialogAt(g, cursorSprite, highlightIndex, cursorOffset,
                    prevTool * 16 - GameData.getInstance().mapX + 8,
                    (idleValue + 1) * 16 - GameData.getInstance().mapY);
        }
        // Last row plus one, clamped to the map so rows below it are not visited.
        byte entrances2Offset = (byte) (WorldMap.getInstance().firstRow + WorldMap.getInstance().visibleRows);
        if (entrances2Offset > WorldMap.getInstance().mapRows) {
            entrances2Offset = WorldMap.getInstance().mapRows;
        }
        // Draw everything row by row
        for (byte y_threshold = WorldMap.getInstance().firstRow; y_threshold < entrances2Offset; y_threshold++) {
            // Head and name sprites of the players in this row
            try {
                if (GameData.getInstance().npcTable != null && !GameData.getInstance().npcTable.isEmpty()) {
                    // With showAllPlayers off only the hero's head is drawn.
                    if (GameMode.showAllPlayers) {
                        if (GameData.getInstance().npcTable != null) {
                            Enumeration token = GameData.getInstance().npcTable.elements();
                            while (token.hasMoreElements()) {
                                Unit npc = (Unit) token.nextElement();
                                if (!WorldMap.getInstance().isEntityVisible(npc) || !GameMode.showAllPlayers && !GameMode.showAllPlayers && Hero.instance.unitId != npc.unitId) {
                                    continue;
                                }
                                // Heads and names are drawn only for visible units in state 0 or
                                // 1.
                                if (npc.tileY == y_threshold && npc.visible && npc.state < 2) {
                                    if (WorldMap.getInstance().intersectsView(npc.pixelX, npc.offsetY, npc.pixelY, npc.heightPx)) {
                                        if (npc.hasHead && npc.headSprite != null) {
                                            int screenX = npc.pixelX - GameData.getInstance().mapX;
                                            int screenY = (npc.pixelY - GameData.getInstance().mapY);
                                            npc.headSprite.drawFrame(g, 0, 0, screenX + (0), screenY + (0));
                                        }
                                        if (npc.hasName && npc.nameSprite != null) {
                                            npc.nameSprite.draw(g, npc.pixelX - GameData.getInstance().mapX, npc.pixelY - GameData.getInstance().mapY - npc.heightPx);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (Hero.instance.tileY == y_threshold && Hero.instance.visible && WorldMap.getInstance().intersectsView(Hero.instance.pixelX, Hero.instance.offsetY, Hero.instance.pixelY, Hero.instance.heightPx)) {
                            if (Hero.instance.hasHead && Hero.instance.headSprite != null) {
                                int screenX = (Hero.instance.pixelX - GameData.getInstance().mapX);
                                int screenY = (Hero.instance.pixelY - GameData.getInstance().mapY);
                                Hero.instance.headSprite.drawFrame(g, 0, 0, screenX + (0), screenY + (0));
                            }
                        }
                    }
                }
            } catch (Exception e_tag32) {
                e_tag32.printStackTrace();
            }
            // Draw ground items
            try {
                if (GameData.getInstance().itemTable != null && !GameData.getInstance().itemTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().itemTable.elements();
                    while (token.hasMoreElements()) {
                        BagActor bag = (BagActor) token.nextElement();
                        if (bag.tileY == y_threshold && bag.active && WorldMap.getInstance().isEntityVisible(bag)) {
                            bag.draw(g);
                        }
                    }
                }
            } catch (Exception e_tag34) {
                e_tag34.printStackTrace();
            }
            try {
                if (GameData.getInstance().skillTable != null && !GameData.getInstance().skillTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().skillTable.elements();
                    while (token.hasMoreElements()) {
                        NpcActor npc = (NpcActor) token.nextElement();
                        if (npc.tileY == y_threshold && WorldMap.getInstance().isEntityVisible(npc)) {
                            npc.draw(g);
                        }
                    }
                }
            } catch (Exception e_tag33) {
                e_tag33.printStackTrace();
            }
            try {
                if (GameData.getInstance().monsterTable != null && !GameData.getInstance().monsterTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().monsterTable.elements();
                    while (token.hasMoreElements()) {
                        Camera monster = (Camera) token.nextElement();
                        if (monster.tileY == y_threshold && monster.active && WorldMap.getInstance().isEntityVisible(monster)) {
                            monster.draw(g);
                        }
                    }
                }
            } catch (Exception e_tag35) {
                e_tag35.printStackTrace();
            }
            // Draw buildings
            try {
                if (GameData.getInstance().questTable != null && !GameData.getInstance().questTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().questTable.elements();
                    while (token.hasMoreElements()) {
                        Building building = (Building) token.nextElement();
                        // Buildings of a kind other than 0 are tested against the view with their
                        // offsetY raised by 34.
                        if (building.tileY == y_threshold && WorldMap.getInstance().intersectsView(building.pixelX,
                                                   building.buildingKind == 0 ? (int) building.offsetY : building.offsetY + 34,
                                                    building.pixelY, building.heightPx)) {
                            building.drawLabel(g, GameMode.labelStyle);
                            building.draw(g);
                        }
                    }
                }
            } catch (Exception e_tag36) {
                e_tag36.printStackTrace();
            }
            drawSelectionHighlight();
            // Draw marks
            try {
                if (GameData.getInstance().mapTable != null && !GameData.getInstance().mapTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().mapTable.elements();
                    while (token.hasMoreElements()) {
                        Mark mark = (Mark) token.nextElement();
                        // Marks in state 0 or 1 get their label and body, plus name and bars when
                        // the matching text lists exist.
                        if (mark.tileY == y_threshold) {
                            if (mark != null && (mark.state < 2 && WorldMap.getInstance().isEntityVisible(mark))) {
                                mark.drawLabel(g, GameMode.labelStyle);
                                mark.draw(g);
                                if (mark.buffTexts != null) {
                                    mark.drawName(g);
                                }
                                if (mark.hitTexts != null) {
                                    mark.drawHpBar(g);
                                }
                                if (mark.debuffTexts != null) {
                                    mark.drawMpBar(g);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e_tag38) {
                e_tag38.printStackTrace();
            }
            // Draw the routes
            WorldMap.getInstance().paintRoutes(g, y_threshold);
            try {
                if (GameData.getInstance().shopTable != null && !GameData.getInstance().shopTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().shopTable.elements();
                    while (token.hasMoreElements()) {
                        Sign sign = (Sign) token.nextElement();
                        if (sign.tileY == y_threshold && WorldMap.getInstance().isEntityVisible(sign)) {
                            sign.draw(g);
                        }
                    }
                }
                // Building labels are painted only when the map has buildings.
                if (WorldMap.getInstance().hasBuildings)
                    WorldMap.getInstance().paintLabels(g, y_threshold);
                // Draw the players in this row
                try {
                    if (GameData.getInstance().npcTable != null && !GameData.getInstance().npcTable.isEmpty()) {
                        if (GameMode.showAllPlayers) {
                            if (GameData.getInstance().npcTable != null) {
                                Enumeration token = GameData.getInstance().npcTable.elements();
                                while (token.hasMoreElements()) {
                                    Unit npc = (Unit) token.nextElement();
                                    if (!GameMode.showAllPlayers && !GameMode.showAllPlayers && Hero.instance.unitId != npc.unitId) {
                                        continue;
                                    }
                                    if (npc.tileY == y_threshold && npc.visible && npc.state < 2) {
                                        if (WorldMap.getInstance().isEntityVisible(npc)) {
                                            npc.drawLabel(g, GameMode.labelStyle);
                                            npc.draw(g);
                                            if (npc.buffTexts != null) {
                                                npc.drawName(g);
                                            }
                                            if (npc.hitTexts != null) {
                                                npc.drawHpBar(g);
                                            }
                                            if (npc.debuffTexts != null) {
                                                npc.drawMpBar(g);
                                            }
                                        }

                                    }
                                }
                            }
                        } else {
                            // With showAllPlayers off only the hero is drawn in its row.
                            if (Hero.instance.tileY == y_threshold && Hero.instance.visible && WorldMap.getInstance().isEntityVisible(Hero.instance)) {
                                Hero.instance.drawLabel(g, GameMode.labelStyle);
                                Hero.instance.draw(g);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (GameData.getInstance().flagTable != null && !GameData.getInstance().flagTable.isEmpty()) {
                        Enumeration token = GameData.getInstance().flagTable.elements();
                        while (token.hasMoreElements()) {
                            Item2 item = (Item2) token.nextElement();
                            // Flags in state 0 or 1 are drawn; an error in this layer is dropped
                            // without a trace.
                            if (item.tileY == y_threshold) {
                                if (item != null && (item.state < 2)) {
                                    item.draw(g);
                                }
                            }
                        }
                    }
                } catch (Exception e_tag39) {
                }
            } catch (Exception e_tag37) {
                e_tag37.printStackTrace();
            }
        }

        // Draw the battle area bounds
        if (GameConfig.inBattle) {
            // In battle, blue outlines the 7 x 7 tiles in front of the hero that auto play
            // searches, and green the whole view that manual cycling searches; tile bounds are
            // multiplied by 16 and offset by the scroll.
            int[] bounds = computeBounds(7, 7, true);
            g.setColor(0x0000FF);
            g.drawRect(bounds[0] * 16 - GameData.getInstance().mapX, bounds[1] * 16 - GameData.getInstance().mapY, bounds[2] * 16, bounds[3] * 16);
            bounds = computeBounds(14, 14, false);
            g.setColor(0x00FF00);
            g.drawRect(bounds[0] * 16 - GameData.getInstance().mapX, bounds[1] * 16 - GameData.getInstance().mapY + 5, bounds[2] * 16 - 10, bounds[3] * 16 - 10);
        }
        if (GameData.getInstance().statsPanel != null) GameData.getInstance().statsPanel.draw(g);

        // Touch buttons
        if (GameCanvas.getInstance().hasPointer) {
            // Touch buttons 0 and 1 show in game when there is a target or the hero has a head, or
            // when signOfDmg is 1.
            if ((GameData.getInstance().totalCount > 0 || Hero.instance.hasHead) && inGame || signOfDmg == 1 && inGame) {
                chatIcon.drawFrame(g, 0, 0, panelX, panelY);
                chatIcon.drawFrame(g, 1, 0, marginX, marginY);
            }
        }
        // Overlays in order: bottom bar, player and target panel, party rows, cast bar, floating
        // numbers, bubbles and the message layer, so later ones cover earlier ones.
        drawBottomBar(g);
        drawPlayerPanel(g);
        if (GameData.getInstance().messageQueue != null) {
            drawPartyMembers(g);
        }
        // The cast bar shows while the hero's actionState is 4 and its menuOpen flag is set.
        if (Hero.instance.actionState == 4 && Hero.instance.menuOpen) {
            drawExpBar(g);
        }
        if (blockedTiles != null) {
            drawFloatingNumbers(g);
        }
        if (hasBubble) {
            drawBubbles(g);
        }
        renderContent(g);

        // countA is the minimap width stored by the previous frame's drawMinimap. On the first
        // frame it is 0, so the radar starts at screenWidth - 2 and moves into place the next frame.
        drawRadar(g, GameConfig.screenWidth - countA - 2, 2);
    }

    // Radar in the top right corner
    private void drawRadar(Graphics g, int x, int y) {
        // One blink tick per paint. The minimap runs first because it sets countA and countB,
        // which the coordinate and clock text below it use.
        animTick++;
        drawMinimap(g, x, y);
        drawRadarMarkers(g, x, y);
        drawBuildingDots(g, x, y);
        drawMarkDots(g, x, y);
        drawPlayerPositions(g, x, y);
        drawClock(g, x, y);
    }

    public void updateRadarIcons() {
        if (radarIcons != null) {
            // Resets all five icons on every update.
            for (int i = 0; i < 5; ++i) {
                radarIcons[i].reset();
            }
        }
    }

    private void drawRadarMarkers(Graphics g, int x, int y) {
        // Blinking color
        if ((animTick % 8) > 4) {
            // The light colour shows on ticks 5, 6 and 7 of every 8, the darker one on the other
            // five.
            g.setColor(0xF3DE94);
        } else
            g.setColor(0xEDCC5A);
        // carryCells hold {x, y} pixel offsets inside the minimap; each gets a 2 x 2 dot.
        if (WorldMap.getInstance().carryCells != null) {
            for (byte i = 0; i < WorldMap.getInstance().carryCells.length; ++i) {
                g.fillRect(x + WorldMap.getInstance().carryCells[i][0], y + WorldMap.getInstance().carryCells[i][1], 2, 2);
            }
        }
        if (WorldMap.getInstance().labelTable != null) {
            Enumeration token = WorldMap.getInstance().labelTable.keys();
            while (token.hasMoreElements()) {
                // labelTable maps a Short id to a short array whose element 2 indexes
                // buildingPlacements (radar x, y) and buildingTypes. Kinds 0 to 3 pick radarIcons
                // 0 to 3 and other kinds draw nothing; kind 3 is shifted 2 px left.
                short id = ((Short) token.nextElement()).shortValue();
                short markerId = ((short[]) WorldMap.getInstance().labelTable.get(new Short(id)))[2];
                short gridX = WorldMap.getInstance().buildingPlacements[markerId][0];
                short gridY = WorldMap.getInstance().buildingPlacements[markerId][1];
                byte buildingKind = WorldMap.getInstance().buildingTypes[markerId];
                if (buildingKind == 0) {
                    radarIcons[0].draw(g, x + gridX, y + gridY);
                } else if (buildingKind == 1) {
                    radarIcons[1].draw(g, x + gridX, y + gridY);
                } else if (buildingKind == 2) {
                    radarIcons[2].draw(g, x + gridX, y + gridY);
                } else if (buildingKind == 3) {
                    radarIcons[3].draw(g, x + gridX - 2, y + gridY);
                }
            }
        }
    }

    private void drawMinimap(Graphics g, int x, int y) {
        // One minimap pixel per 16 px tile: a 640 x 480 map gives a 40 x 30 minimap, framed by a
        // box 2 px larger on every side.
        countA = GameData.getInstance().mapWidth / 16;
        countB = GameData.getInstance().mapHeight / 16;
        DrawUtil.drawBox(x - 2, y - 2, countA + 2 + 2, countB + 2 + 2, new int[]{0x593017, 0xEBF5DD, 0xE48711}, false);
        DrawUtil.drawPanel(g, (byte) 1, x, y, countA, countB);
        int wC = (GameConfig.screenWidth) - 2;
        // The map name is right-aligned at the screen edge just below the box.
        TextUtil.drawOutlinedText(g, 0x662215, 0xFFFFFE, WorldMap.getInstance().text, wC, countB + 2 + 2, Graphics.TOP | Graphics.RIGHT);
        // Blocked cells
        for (int i = 0; i < WorldMap.getInstance().grid.length; ++i) {
            for (int j = 0; j < WorldMap.getInstance().grid[0].length; ++j) {
                // Cells with a negative grid value become grey pixels, shifted one pixel right.
                if (WorldMap.getInstance().grid[i][j] < 0) {
                    DrawUtil.fillRect(x + j + 1, y + i, 1, 1, 0x6D7B64);
                }
            }
        }
    }

    private void drawBuildingDots(Graphics g, int x, int y) {
        // Saves and restores the colour, since the other radar layers set their own.
        int c = g.getColor();
        g.setColor(0xFED808);
        if (GameData.getInstance().questTable != null && !GameData.getInstance().questTable.isEmpty()) {
            Enumeration token = GameData.getInstance().questTable.elements();
            while (token.hasMoreElements()) {
                Building building = (Building) token.nextElement();
                g.fillRect(x + building.tileX, y + building.tileY, 2, 2);
                // Buildings of kinds 1 to 3 with showIcon also get radar icon 4 at their frame.
                if (building.showIcon && building.buildingKind > 0 && building.buildingKind < 4) {
                    radarIcons[4].drawFrame(g, building.iconFrame, 0, x + building.tileX, y + building.tileY);
                }
            }
        }
        g.setColor(c);
    }

    private void drawMarkDots(Graphics g, int x, int y) {
        g.setColor(0xF1332F);
        if (GameData.getInstance().mapTable != null && !GameData.getInstance().mapTable.isEmpty()) {
            Enumeration token = GameData.getInstance().mapTable.elements();
            while (token.hasMoreElements()) {
                Mark mark = (Mark) token.nextElement();
                if (mark != null) {
                    g.fillRect(x + mark.tileX, y + mark.tileY, 2, 2);
                }
            }
        }
    }

    // Party members, other players and our own player with its coordinates
    private void drawPlayerPositions(Graphics g, int x, int y) {
        // Player dots are drawn only with showAllPlayers on.
        if (GameData.getInstance().npcTable != null && GameData.getInstance().npcTable != null && !GameData.getInstance().npcTable.isEmpty()) {
            if (GameMode.showAllPlayers) {
                if (GameData.getInstance().npcTable != null) {
                    Enumeration token = GameData.getInstance().npcTable.elements();
                    while (token.hasMoreElements()) {
                        Unit npc = (Unit) token.nextElement();
                        if (npc == null) {
                            continue;
                        }
                        // Other players are cyan when their key matches a party name in
                        // messageQueue, green otherwise.
                        if (npc.unitId != Hero.instance.unitId && GameMode.showAllPlayers) {
                            boolean is_party_user = false;
                            if (GameData.getInstance().messageQueue != null) {
                                Enumeration party = GameData.getInstance().messageQueue.elements();
                                while (party.hasMoreElements()) {
                                    SlotEntry party_user = (SlotEntry) party.nextElement();
                                    if (party_user.name.equals(npc.key)) {
                                        is_party_user = true;
                                        break;
                                    }
                                }
                            }
                            if (is_party_user) {
                                g.setColor(0x18E4FD);
                                g.fillRect(x + npc.tileX, y + npc.tileY, 2, 2);
                            } else {
                                g.setColor(0x00FF00);
                                g.fillRect(x + npc.tileX, y + npc.tileY, 2, 2);
                            }
                        } else {
                            // The npcTable entry with the hero's unitId draws the hero: a dot, its
                            // tile coordinates as (column,row) below the map name, and radar icon
                            // 4.
                            g.setColor(0x91D32B);
                            g.fillRect(x + Hero.instance.tileX, y + Hero.instance.tileY, 2, 2);
                            byte col = Hero.instance.tileX;
                            byte row = Hero.instance.tileY;

                            int wC = (GameConfig.screenWidth) - 2;
                            TextUtil.drawOutlinedText(g, 0x662215, 0xFFFFFE, "(" + col + "," + row + ")", wC, countB + 2 + 2 + GameConfig.fontHeight, Graphics.TOP | Graphics.RIGHT);
                            radarIcons[4].draw(g, x + Hero.instance.tileX, y + Hero.instance.tileY);
                        }
                    }
                }
            }
        }
    }

    private void drawClock(Graphics g, int x, int y) {
        // GameData.seed counts down in milliseconds and is shown as minutes:seconds. Example:
        // 125000 gives 125 s, shown as 02:05. Nothing is drawn without titleBackground, which
        // update loads while seed lasts.
        if (GameData.seed / 1000L > 0L) {
            int tms = (int) GameData.seed / 1000;
            short h = (short) (tms / 60);
            byte m = (byte) (tms % 60);
            if (h >= 0 && m >= 0) {
                if (GameData.titleBackground != null) {
                    String timeStr = NumberUtil.padLeft(h, 2) + ":" +
                            NumberUtil.padLeft(m, 2);
                    int textWidth = GameConfig.defaultFont.stringWidth(timeStr);
                    int wC = (GameConfig.screenWidth) - 2;
                    // Two text rows below the minimap: the map name and the coordinates come
                    // first.
                    int yOffset = countB + 2 + 2 + (2 * GameConfig.fontHeight);
                    int calBoxX = (GameConfig.screenWidth) - 2 - textWidth - 2;
                    int calTxtX = (GameConfig.screenWidth) - 2;
                    g.drawImage(GameData.titleBackground, calBoxX, yOffset, Graphics.TOP | Graphics.RIGHT);
                    TextUtil.drawOutlinedText(g, 0x6F400E, 0xE9DD2D, timeStr, calTxtX, yOffset, Graphics.TOP | Graphics.RIGHT);
                }
            }
        }
    }

    private void initSprites() {
        // The cache is cleared before the HUD sheets below are loaded.
        ImageLoader.clearCache();
        buttons = new Sprite[2];
        chatIcon = ImageLoader.load(3, ImageLoader.resolvePath(touchLabel, touchLabel), touchLabel, touchLabel, ScreenManager.getScreenMode());
        levelSprite = ImageLoader.load(3, ImageLoader.resolvePath(levelNumKey, levelNumKey), levelNumKey, levelNumKey, "ingame");
        for (int i = 0; i < buttons.length; ++i) {
            // Both skill bar sprites come from one sheet; setFrame then gives them frames 1 and 2.
            buttons[i] = ImageLoader.load(3, ImageLoader.resolvePath("skillbar", i + "skillbar"), "skillbar", "skillbar", ScreenManager.getSkillBarMode());
        }
        buttons[0].setFrame(1);
        buttons[1].setFrame(2);

        leftFrame = ImageLoader.load(3, ImageLoader.resolvePath("role", "role"), "role", "role", "ui");
        itemPanel = ImageLoader.load(3, ImageLoader.resolvePath("team", "team"), "team", "team", "ui");
        newMailIcon = ImageLoader.load(3, ImageLoader.resolvePath("newmail", "newmail"), "newmail", "newmail", "ui");
        monsterHeadIcon = ImageLoader.load(3, ImageLoader.resolvePath("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");

        // Radar icons are loaded once and kept across later calls.
        if (radarIcons == null) {
            radarIcons = new Sprite[5];
            for (int i = 0; i < radarIcons.length; ++i) {
                radarIcons[i] = ImageLoader.load(3, ImageLoader.resolvePath("radaricon", i + ""), "radaricon", "radaricon", "ingame");
            }
            for (int i = 0; i < 5; ++i) {
                radarIcons[i].setFrame(6 + i);
            }
        }

        slotWidth = 22;
        hudHeight = 23;
        slotPadding = 1;
        hudTop = GameConfig.padding;
        slotGap = 0;
        hudWidth = 21;
        panelWidth = 202;
        // Centre a bar of nine slots
        hudLeft = (short) ((GameConfig.screenWidth - ((22 + slotGap) * 9 - slotGap) >> 1) + 11);
        // Touch button centres, each the middle of a 32 px tap box (see updateState): frame 0 at
        // (26, panelY), frame 2 at (36, counter), frame 5 at (73, counter), frame 1 at
        // (screenWidth - 26, panelY), frames 3 and 4 at bottomLabelX - 37 and bottomLabelX =
        // screenWidth - 36. Example with width 240: frames 3 and 4 sit at x 167 and 204.
        panelX = 26;
        clockTicks = panelX + 10;
        // Example with screenHeight 320 and hudTop 2: counter = 320 - 2 - 51 = 267, and the buttons sit 37
        // px higher at 230.
        counter = GameConfig.screenHeight - GameConfig.padding - 23 - 16 - 5 - 7;
        panelY = counter - 32 - 5;
        marginX = GameConfig.screenWidth - 10 - 16;
        marginY = panelY;
        bottomLabelX = marginX - 10;
        bottomY = counter;
        cellW = clockTicks + 32 + 5;
        cellH = bottomLabelX - 32 - 5;
        animFrame2 = -17;
    }

    private void resetSkillBar() {
        // Called by init and on every update; it does nothing until initSprites has created the
        // buttons.
        if (buttons != null) {
            buttons[0].reset();
            buttons[1].reset();
        }
    }

    private void drawBottomBar(Graphics g) {
        // The slot row and its page marker sit above the bottom strip and move down by
        // scrollOffset while the bar slides away.
        final int ctrHeight = GameConfig.screenHeight - GameConfig.padding;
        final int toolbarX = 0;
        final int toolbarY = ctrHeight + 23 + scrollOffset - GameConfig.rowHeight;
        drawAt(g, hudLeft, toolbarY);
        drawInventorySlots(g, hudLeft, ctrHeight + scrollOffset, frameToggle);
        int barY = ctrHeight - GameConfig.rowHeight;
        // Bottom strip of padding height across the full width.
        DrawUtil.fillGradient(toolbarX, GameConfig.screenHeight - GameConfig.padding, GameConfig.screenWidth - toolbarX, GameConfig.padding, new int[]{0x6F4708, 0x6F4708}, true);

        int stepCount = 10;
        // Whole tenths of the way from level toward experience, capped at 10. Example: level 35 of
        // 100 gives 3.
        byte levelProgress = (byte) (int) ((long) stepCount * Hero.instance.level / Hero.instance.experience);
        if (levelProgress >= stepCount) levelProgress = (byte) stepCount;

        // draw bars
        final byte barWidth = (byte) ((GameConfig.screenWidth - 3 * (stepCount - 1) - toolbarX) / stepCount);
        final short barHeight = (short) (GameConfig.padding - 2);
        final int gapWidth = barWidth + 3;
        // Centres the row of bars. The row is gapWidth * stepCount - 3 wide because the last bar
        // has no trailing gap. Example: screenWidth 240 gives barWidth 21, gapWidth 24, row width 237 and
        // startX 1.
        final short startX = (short) ((GameConfig.screenWidth - (gapWidth * stepCount - 3)) / 2 + toolbarX);
        g.setColor(0x362203);
        short x = startX;
        for (int i = 0; i < stepCount; ++i, x += gapWidth)
            g.fillRect(x, GameConfig.screenHeight - barHeight - 1, barWidth, barHeight);
        // draw progress
        int progress = (int) (levelProgress * 3 + (long) (GameConfig.screenWidth - stepCount * 3) * Hero.instance.level / Hero.instance.experience);
        // Fill width: the gaps already passed (3 px each) plus the share level / experience of the
        // width left after ten gaps. Example with width 240, level 35 of 100: 9 + 210 * 35 / 100 =
        // 82. At or past experience nothing is filled.
        if (Hero.instance.level >= Hero.instance.experience) progress = 0;
        if (progress > 0) {
            g.setColor(0xFFE496);
            g.fillRect(startX, GameConfig.screenHeight - GameConfig.padding + 1, progress, barHeight);
            g.setColor(0xB97D30);
            g.drawLine(startX, GameConfig.screenHeight - GameConfig.padding + 1, progress - startX, GameConfig.screenHeight - GameConfig.padding + 1);
            g.setColor(0xFBC62E);
            g.drawLine(startX, GameConfig.screenHeight - GameConfig.padding + 2, progress - startX, GameConfig.screenHeight - GameConfig.padding + 2);
        }
        // separators between the bars
        g.setColor(0x6F4708);
        x = startX;
        // Separators are painted after the fill, so they cut it into the same segments as the dark
        // bars.
        for (int i = 0; i < stepCount; ++i, x += gapWidth)
            g.fillRect(x + barWidth, GameConfig.screenHeight - barHeight - 1, 3, barHeight);

        // Touch buttons 2 to 5 along the bottom.
        if (GameCanvas.getInstance().hasPointer) {
            chatIcon.drawFrame(g, 2, 0, clockTicks, counter);
            chatIcon.drawFrame(g, 5, 0, cellW, counter);
            chatIcon.drawFrame(g, 3, 0, cellH, bottomY);
            chatIcon.drawFrame(g, 4, 0, bottomLabelX, bottomY);
        }
    }
    public void drawAt(Graphics g, int top, int left) {
        // -1 makes drawFrame use the current page.
        drawFrame(g, top, left, (byte) -1);
    }
    public void drawFrame(Graphics g, int top, int left, byte frame) {
        
        // Page 0 draws buttons[0] at top plus eight slot pitches, the ninth cell; page 1 draws
        // buttons[1] at the same offset from hudLeft. updateState's page toggle box covers that
        // cell.
        if (frame < 0) frame = frameToggle;
        if (frame == 0) buttons[0].draw(g, top + (22 + slotGap) * 8, left);
        else buttons[1].draw(g, hudLeft + (22 + slotGap) * 8, left);

    }

    private void drawLeftGauge(Graphics g, int value, int maxValue, int x, int y) {
        // Zero still draws the frame here; drawRightGauge needs a positive value.
        if (value >= 0) {
            int width = 12;
            int height = 25;
            // Fills from the bottom of a 25 px column: the top is 3 + 25 - value * 25 / max, so
            // value 10 of 20 starts at 15. The fill is 25 px tall from that top, and the frame is
            // drawn over it.
            DrawUtil.fillRect(x + 2, 3 + (height - (value * height / maxValue)), width, height);
            leftFrame.drawFrame(g, 1, 0, x, y);
            // The clip is set back to the whole screen after drawing.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

    }

    private void drawRightGauge(Graphics g, int value, int maxValue, int x, int y) {
        if (value > 0) {
            int width = 12;
            int height = 25;
            // The same fill 28 px further right, for the second value.
            DrawUtil.fillRect(x + 28, 3 + (height - (value * height / maxValue)), width, height);
            leftFrame.drawFrame(g, 2, 0, x, y);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

    }

    private void drawLeftBadge(Graphics g, int value, int maxValue, int x, int y) {
        if (value >= 0) {
            int width = 11;
            int height = 24;
            // The same bottom-up fill in an 11 x 24 column; value 0 still draws.
            DrawUtil.fillRect(x, y + (height - (value * height / maxValue)), width, height);
            itemPanel.drawFrame(g, 1, 0, x, y);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

    }
    private void drawRightBadge(Graphics g, int value, int maxValue, int x, int y) {
        if (value > 0) {
            int width = 11;
            int height = 24;
            // The fill x is fixed at 24 whatever x is passed.
            DrawUtil.fillRect(24, y + (height - (value * height / maxValue)), width, height);
            itemPanel.drawFrame(g, 2, 0, x, y);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

    }

    /**
     * Draws 8 slot frames at a pitch of slotWidth + slotGap, then the icons and cooldowns over
     * them.
     */
    public void drawInventorySlots(Graphics g, int left, int top, byte frame) {
        // Slot frames come first, so icons and cooldown shading land on top.
        int rightX = left;
        int count = 8;
        for (byte i = 0; i < count; ++i) {
            buttons[0].drawFrame(g, 0, 0, rightX, top);
            rightX += slotWidth + slotGap;
        }
        // Icons sit shifted left by slotWidth / 2 - 3 and 23 px above the frames.
        left -= ((slotWidth / 2) - 3);
        top -= 23;
        rightX = left;
        // The cooldown overlay is the buff icons' grey (yPositions, 8x8) made once for 16 px icons.
        if (GameData.getInstance().heights == null) GameData.getInstance().heights = DrawUtil.createImage(16, 16, -1721473948);
        for (byte i = 0; i < count; ++i) {
            // Row of stepGrid for this bar cell: its mapped key plus 13 per page. Column 4 holds
            // the slot kind: 2 a chest item, 3 a skill, 1 a command key (see activateSlot), 0
            // empty.
            int itemid = GameCanvas.getInstance().slotMapping[i] + frame * 13;
            try {
                if (GameData.getInstance().stepGrid[itemid][4] == 2) {
                    int fit = left + (i * (slotWidth + slotGap)) + iconGap;
                    // Icons are loaded lazily when spawnTable names one.
                    if (GameData.getInstance().gridImages[itemid] == null && GameData.getInstance().spawnTable[itemid] > 0) {
                        GameData.getInstance().gridImages[itemid] = ImageLoader.loadImage(GameData.getInstance().spawnTable[itemid] + "", ScreenManager.getTextFont());
                    }
                    DrawUtil.drawImage(GameData.getInstance().gridImages[itemid], fit - 1, top + 3, Graphics.LEFT | Graphics.TOP);
                    // Column 3 indexes chestList; the item's value over its max gives the shaded
                    // height, and otherwise the shared skillCooldown out of 1500 ms shades the
                    // icon. Example: value 750 of 1500 shades the lower 8 of 16 px.
                    ItemRef o = (ItemRef) GameData.getInstance().chestList.elementAt(GameData.getInstance().stepGrid[itemid][3]);
                    // cooldown overlay
                    if (o.value > 0 && o.value >= Hero.instance.skillCooldown) {
                        int time = o.value * 16 / o.max;
                        g.drawRGB(GameData.getInstance().heights, 0, 16, fit - 1, top + 16 - time + 3, 16, time, true);
                    } else if (Hero.instance.skillCooldown > 0) {
                        int time = Hero.instance.skillCooldown * 16 / 1500;
                        g.drawRGB(GameData.getInstance().heights, 0, 16, fit - 1, top + 16 - time + 3, 16, time, true);
                    }

                } else if (GameData.getInstance().stepGrid[itemid][4] == 3) {
                    int fit = left + (i * (slotWidth + slotGap)) + iconGap;
                    if (GameData.getInstance().gridImages[itemid] == null && GameData.getInstance().spawnTable[itemid] > 0) {
                        GameData.getInstance().gridImages[itemid] = ImageLoader.loadImage(GameData.getInstance().spawnTable[itemid] + "", ScreenManager.getTextFont());
                    }
                    DrawUtil.drawImage(GameData.getInstance().gridImages[itemid], fit - 1, top + 3, Graphics.LEFT | Graphics.TOP);
                    // cooldown overlay
                    if (GameData.getInstance().stepGrid[itemid][1] > 0 && GameData.getInstance().stepGrid[itemid][1] >= Hero.instance.moveCooldown) {
                        // Skill slots shade by column 1 (time left) over column 2 (full time), or
                        // by the hero's moveCooldown out of 1500 ms.
                        int time = GameData.getInstance().stepGrid[itemid][1] * 16 / GameData.getInstance().stepGrid[itemid][2];
                        g.drawRGB(GameData.getInstance().heights, 0, 16, fit - 1, top + 16 - time + 3, 16, time, true);
                    } else if (Hero.instance.moveCooldown > 0) {
                        int time = Hero.instance.moveCooldown * 16 / 1500;
                        g.drawRGB(GameData.getInstance().heights, 0, 16, fit - 1, top + 16 - time + 3, 16, time, true);
                    }
                    // A count of 0 in column 5 draws icon 2 over the slot.
                    if (GameData.getInstance().stepGrid[itemid][5] == 0) {
                        DrawUtil.drawIcon(GameCanvas.screenGraphics, (byte) 2, fit - 1, top + 3 + 1, 16, 16);
                    }
                } else if (GameData.getInstance().stepGrid[itemid][4] == 1) {
                    // Command slots need a nonzero key in column 0 before their icon is drawn.
                    if (GameData.getInstance().stepGrid[itemid][0] != 0) {
                        int fit = left + (i * (slotWidth + slotGap)) + iconGap;
                        if (GameData.getInstance().gridImages[itemid] == null && GameData.getInstance().spawnTable[itemid] > 0) {
                            GameData.getInstance().gridImages[itemid] = ImageLoader.loadImage(GameData.getInstance().spawnTable[itemid] + "", ScreenManager.getHighlightFont());
                        }
                        DrawUtil.drawImage(GameData.getInstance().gridImages[itemid], fit - 1, top + 3, Graphics.LEFT | Graphics.TOP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Key numbers go over nine cells, so slotMapping has to hold at least nine entries.
        for (byte i = 0; i < 9; ++i) {
            int fit = rightX + (i * (slotWidth + slotGap)) + iconGap;
            drawNumberOffset(g, GameCanvas.getInstance().slotMapping[i], fit - 1, top + 2);
        }
    }

    public void drawProgressBar(Graphics g, int x, int y, int value, int maxValue, int c1, int c2) {
        // x and y are the bar centre: the 25 x 2 bar starts 12 px left and 5 px up. The fill is
        // value * 24 / max, so a full value reaches x + 24; zero or below draws only the frame.
        x -= 12;
        y -= 5;

        // background gray
        g.setColor(0xDDDDDD);
        g.fillRect(x, y, 25, 2);
        g.setColor(0x774433);
        g.drawRect(x - 1, y - 1, 26, 3);
        if (value > 0) {
            final int barWidth = value * 24 / maxValue;
            g.setColor(c1);
            g.drawLine(x, y, x + barWidth, y);
            g.setColor(c2);
            g.drawLine(x, y + 1, x + barWidth, y + 1);
        }
    }
    public void drawSelection(Graphics g) {
        // Draws only when the sprite for the open map kind is loaded and the flag animation
        // exists. The map picture and every point are placed at minus the scroll (tileX, tileY).
        if ((actionState == 1 && WorldMap.getInstance().mapSprite != null || actionState == 2 && WorldMap.getInstance().frameSprite != null) && cursorSprite2 != null) {
            if (actionState == 1) WorldMap.getInstance().mapSprite.drawFrame(g, 0, 0, -GameData.getInstance().tileX, -GameData.getInstance().tileY);
            else if (actionState == 2) WorldMap.getInstance().frameSprite.drawFrame(g, 0, 0, -GameData.getInstance().tileX, -GameData.getInstance().tileY);

            if (cellCodes != null && (actionState == 1 || actionState == 2)) {
                int x = position[0] - GameData.getInstance().tileX;
                int y = position[1] - GameData.getInstance().tileY;
                if (cursorSprite2 != null && cursorSprite2.getFrame() != -1) {
                    cursorSprite2.draw(g, x, y);
                }
                if (highlighted) {
                    DrawUtil.drawRect(x - 15, y - 15, 30, 30, 0xFF0000);
                }
                if (effectIndex != -1 && effect != null) {
                    effect.paint(g);
                }
                // The player's face goes on the point where the player stands, unless lastIndex2
                // is -1.
                if (lastIndex2 >= 0) {
                    int cx = cellCodes[lastIndex2][0] - GameData.getInstance().tileX;
                    int cy = cellCodes[lastIndex2][1] - GameData.getInstance().tileY;
                    if (GameData.getInstance().dialogSprite != null && Hero.instance.frameIndex >= 0) {
                        GameData.getInstance().dialogSprite.drawFrame(g, Hero.instance.frameIndex, 0, cx, cy);
                    }
                }
            }
            // Soft keys come from iconPosition.
            GameCanvas.getInstance().drawSoftKeys(g, iconPosition[0], iconPosition[1], iconPosition[2], active);
        }
    }

    private void drawPartyMembers(Graphics g) {
        // packetBuffer holds messageQueue indexes of the party rows (see refreshSlots); rows are
        // 34 px apart from y 34.
        short iy = 34;
        if (GameData.getInstance().packetBuffer != null) {
            for (byte i = 0; i < GameData.getInstance().packetBuffer.length; i++) {
                byte slotCode = GameData.getInstance().packetBuffer[i];
                SlotEntry cc = (SlotEntry) GameData.getInstance().messageQueue.elementAt(slotCode);
                drawEntry(g, cc, (short) 1, iy, (byte) 20);
                // A small number is added for entries not in state 1 that have an index.
                if (cc.state != 1 && cc.index != -1) {
                    drawSmallNumber(g, cc.index, 1, iy);
                }
                iy += 34;
            }
        }
    }

    private void drawIcons2(Graphics g, int ix, int iy) {
        int fix = 10;
        Object oa = null;
        Object ob = null;
        if (activeStates != null) {
            // Icons step 10 px right; a state whose image is not cached leaves its gap empty.
            for (int i = 0; i < activeStates.length; i++) {
                Image od = getStateImage(activeStates[i]);
                if (od != null) {
                    DrawUtil.drawImage(od, ix, iy, Graphics.LEFT | Graphics.TOP);
                }
                ix += fix;
            }
        }
    }
    
    private void drawHpBar(Graphics i, int currentHP, int maxHP, int barWidth, int iconX) {
        // Zero draws nothing, not even the frame. The fill grows leftward from barWidth, which is
        // the right edge, by currentHP * 39 / maxHP, and iconX is the top y. Example: 50 of 100
        // draws 19 px.
        if (currentHP == 0) return;
        final int outerWidth = 39;
        final int currentWidth = (currentHP * outerWidth / maxHP);
        i.setColor(0x662115);
        i.fillRect(barWidth - outerWidth - 1, iconX - 1, outerWidth + 2, 6);
        i.setColor(0xFF5303);
        i.drawLine(barWidth, iconX - 0, barWidth - currentWidth, iconX - 0);
        i.setColor(0xFAB798);
        i.drawLine(barWidth, iconX - 0 + 1, barWidth - currentWidth, iconX - 0 + 1);
        i.setColor(0xFF5303);
        i.drawLine(barWidth, iconX - 0 + 2, barWidth - currentWidth, iconX - 0 + 2);
        i.setColor(0xFF5303);
        i.drawLine(barWidth, iconX - 0 + 3, barWidth - currentWidth, iconX - 0 + 3);
    }

    private void drawGreenBar(Graphics g, int currentLP, int maxLP, int barWidth, int iconX) {
        // Same shape as drawHpBar, in blue tones.
        if (currentLP == 0) return;
        final int outerWidth = 39;
        final int currentWidth = (currentLP * outerWidth / maxLP);
        g.setColor(0x662115);
        g.fillRect(barWidth - outerWidth - 1, iconX - 1, outerWidth + 2, 6);
        g.setColor(0x1CA3F9);
        g.drawLine(barWidth, iconX - 0, barWidth - currentWidth, iconX - 0);
        g.setColor(0x9ED9FF);
        g.drawLine(barWidth, iconX - 0 + 1, barWidth - currentWidth, iconX - 0 + 1);
        g.setColor(0x1CA3F9);
        g.drawLine(barWidth, iconX - 0 + 2, barWidth - currentWidth, iconX - 0 + 2);
        g.setColor(0x1CA3F9);
        g.drawLine(barWidth, iconX - 0 + 3, barWidth - currentWidth, iconX - 0 + 3);
    }

    private void drawDoubleBar(Graphics g, int currentHP, int barWidth, int iconX) {
        // currentHP is a percentage over a 30 px bar whose right edge is barWidth. Example: 50
        // gives drawWidth 14, so orange runs from barWidth to barWidth - 14 and green from
        // barWidth - 15 to barWidth - 29.
        int drawWidth = (currentHP * 30 / 100 - 1);
        // filled part, right to left
        g.setColor(0xE05817);
        g.drawLine(barWidth + 1, iconX + 1, barWidth + 1, iconX + 2);
        if (currentHP != 0) {
            g.drawLine(barWidth, iconX + 2, barWidth - drawWidth, iconX + 2);

            g.setColor(0xE05817);
            g.drawLine(barWidth, iconX, barWidth - drawWidth, iconX);
            g.setColor(0xFFF768);
            g.drawLine(barWidth, iconX + 1, barWidth - drawWidth, iconX + 1);
            g.setColor(0xFF6002);
            g.drawLine(barWidth, iconX + 3, barWidth - drawWidth, iconX + 3);
        }
        // remaining part
        g.setColor(0x06795C);
        g.drawLine(barWidth - 30, iconX + 1, barWidth - 30, iconX + 2);
        // At 100 the green remainder is left out; at 0 the orange part is.
        if (currentHP != 100) {
            g.drawLine(barWidth - drawWidth - 1, iconX + 2, barWidth - 30 + 1, iconX + 2);
            g.setColor(0x06795C);
            g.drawLine(barWidth - drawWidth - 1, iconX, barWidth - 30 + 1, iconX);
            g.setColor(0x41FE8A);
            g.drawLine(barWidth - drawWidth - 1, iconX + 1, barWidth - 30 + 1, iconX + 1);
            g.setColor(0x068850);
            g.drawLine(barWidth - drawWidth - 1, iconX + 3, barWidth - 30 + 1, iconX + 3);
        }
    }
    
    private void drawPlayerPanel(Graphics g) {
        try {
            
            int topTopY = 0;
            int lX;
            // hudMode 0 or -1 shifts the hero panel 20 px right; lastIndex carries that shift to
            // every part below and to findHoveredIndex.
            if (GameMode.hudMode != 0 && GameMode.hudMode != -1) {
                lX = 19;
                lastIndex = 0;
            } else {
                lX = 39;
                lastIndex = 20;
            }
            int labelY = 15;
            int panelX = lX;
            leftFrame.drawFrame(g, 0, 0, lastIndex, 0);
            // The left gauge shows expAmount over maxHp and the right gauge hp over mp, as the
            // fields stand.
            drawLeftGauge(g, Hero.instance.expAmount, Hero.instance.maxHp, lastIndex, 0);
            drawRightGauge(g, Hero.instance.hp, Hero.instance.mp, lastIndex, 0);

            GameData.getInstance().dialogSprite.drawFrame(g, Hero.instance.frameIndex, 0, panelX + 2, labelY);
            drawRatingStars(g, hudWidth + 2 + lastIndex, codeC - 8);

            drawIcons2(g, 50 + lastIndex, 6);
            // GameData.playerSpeed + lastIndex and enemySpeed are the hero grid origin, which
            // findHoveredIndex and the selection frame below also use.
            Hero.instance.drawWithOffset(g, (short) (GameData.playerSpeed + lastIndex), GameData.enemySpeed);

            if (GameData.getInstance().totalCount >= 0) {
                // The target panel sits left of the minimap, with its right edge y1 at screenWidth
                // - 3 - (minimap width + 4). Example: 240 wide with a 640 px map gives y1 193,
                // portrait x 181 and bar right edge 165.
                int fix = GameData.getInstance().mapWidth / 16 + 4;
                int fixit = 3;
                int y1 = GameConfig.screenWidth - 3 - fix;

                int iconX = y1 - 12;
                int iconY = fixit + 12;
                int barWidth = y1 - 25 - 3;
                int iconX2 = fixit + 7;
                int hpPosition = fixit + 14;
                int icons = fixit + 17;

                // The cast to Role happens only after the null and type 3 checks, which
                // short-circuit first.
                if (GameData.getInstance().dialogState != null && GameData.getInstance().dialogState.roleType == 3 && ((Role) GameData.getInstance().dialogState).alert) {
                    monsterHeadIcon.drawFrame(g, 0, 1, y1, fixit);
                } else monsterHeadIcon.drawFrame(g, 0, 0, y1, fixit);

                // A dialog role target: phase 3 shows its body and a blue bar; otherwise its face,
                // or in state 5 a 12 px banner frame chosen by stepIndex, with a blue bar when
                // frozen and the two-colour percentage bar otherwise.
                if (GameData.getInstance().dialogState != null) {

                    Role npc = GameData.getInstance().dialogState;
                    if (GameData.getInstance().phaseIndex == 3) {
                        npc.bodySprite.drawFrame(g, 0, 0, iconX, iconY);
                        drawGreenBar(g, npc.hp, npc.mp, barWidth, hpPosition);
                    } else {
                        if (npc.state != 5) {
                            GameData.getInstance().dialogSprite.drawFrame(g, npc.frameIndex, 0, iconX, iconY);
                        } else DrawUtil.drawImageRegion(GameData.getInstance().bannerImage, iconX, iconY, npc.stepIndex * 12, 0, 12, 23, 0, Graphics.VCENTER | Graphics.HCENTER);
                        if (npc.isFrozen) {
                            drawGreenBar(g, npc.hp, npc.mp, barWidth, hpPosition);
                        } else drawDoubleBar(g, npc.hp, barWidth, hpPosition);
                    }
                    drawHpBar(g, npc.expAmount, npc.maxHp, barWidth, iconX2);
                    drawIcons(g, barWidth, icons);
                    // Saves the target grid's anchor (right x, top y) in GameData.maxHealth and
                    // maxMana for findHoveredIndex and the selection frame.
                    GameData.maxHealth = (short) y1;
                    GameData.maxMana = (short) (fixit + 25 + 2);
                    npc.drawWithOffset(g, GameData.maxHealth, GameData.maxMana);
                } else if (GameData.getInstance().mainMenu != null && GameData.getInstance().mainMenu.visible) {
                    // Building, cursor and camera targets get full bars (1 of 1) and their body
                    // sprite.
                    GameData.getInstance().mainMenu.bodySprite.drawFrame(g, 0, 0, iconX, iconY);
                    drawGreenBar(g, 1, 1, barWidth, hpPosition);
                    drawHpBar(g, 1, 1, barWidth, iconX2);
                } else {
                    if (GameData.getInstance().gameCursor != null) {
                        drawGreenBar(g, 1, 1, barWidth, hpPosition);
                        drawHpBar(g, 1, 1, barWidth, iconX2);
                        GameData.getInstance().gameCursor.bodySprite.drawFrame(g, 0, 0, iconX, iconY);
                    } else if (GameData.getInstance().camera != null) {
                        GameData.getInstance().camera.bodySprite.drawFrame(g, 0, 0, iconX, iconY);
                    }
                }
            }

            if (commandCode >= 0) {
                g.setColor(0x2ECDF5);
                // draw selection rectangle
                if (commandCode / 10 < 2) {
                    // Hero cells run right from the hero origin, 9 px each with rows 9 px apart;
                    // target cells run left from the target's right edge. Example: code 23 frames
                    // x = maxHealth - 27 - 9 + lastIndex, y = maxMana - 1.
                    g.drawRect(GameData.playerSpeed - 1 + (commandCode % 10) * 9 + lastIndex, GameData.enemySpeed - 1 + (commandCode / 10) * 9, 9, 9);
                } else g.drawRect(GameData.maxHealth - (commandCode % 10) * 9 - 9 + lastIndex, GameData.maxMana - 1 + ((commandCode - 20) / 10) * 9, 9, 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void drawExpBar(Graphics g) {
        // A skillPower of 0 or below draws nothing, which also avoids dividing by zero below.
        if (Hero.instance.skillPower <= 0) return;
        int barLeft = ((GameConfig.screenWidth - barWidth) / 2);
        int barY = GameConfig.screenHeight * 9 / 14;
        
        // The remaining width shrinks as castTime grows: barWidth - castTime * barWidth /
        // skillPower, so 500 of 2000 on 80 px leaves 60. The number below shows seconds and
        // tenths, 1500 as 1 and 5.
        drawBar(g, barLeft, barY, barWidth - (Hero.instance.castTime * barWidth / Hero.instance.skillPower), barWidth);
        drawNumber(g, Hero.instance.castTime / 1000, (Hero.instance.castTime % 1000) / 100, barLeft, barY + 9, 4);
    }

    public void drawBar(Graphics g, int x, int y, int lifeWidth, int barWidth) {
        // White frame, tan track with shaded edges, then the filled part from x over lifeWidth px.
        g.setColor(0xFFFFFF);
        g.fillRect(x - 1, y - 1, barWidth + 2, 9);
        g.setColor(0xC5A36A);
        g.fillRect(x, y, barWidth, 6);
        g.setColor(0xC77705);
        g.drawLine(x, y, x + barWidth - 1, y);
        g.setColor(0x87472A);
        g.drawLine(x, y + 1, x + barWidth - 1, y + 1);

        g.setColor(0xFFA423);
        g.drawLine(x, y + 6, x + barWidth - 1, y + 6);

        // filled part
        g.setColor(0x087CA2);
        g.drawLine(x, y + 1, x + lifeWidth - 1, y + 1);
        g.setColor(0x58F7FD);
        g.fillRect(x, y + 2, lifeWidth, 3);
        g.setColor(0x1BC2F9);
        g.drawLine(x, y + 5, x + lifeWidth - 1, y + 5);

    }

    private void drawMarker(Graphics graphics, int i, int j, byte byte0, boolean flag) {
        // World position minus the scroll; the level picks the frame through levelToIndex, and -1
        // draws nothing. setFrame runs only when the frame differs.
        int marker_x = i - GameData.getInstance().mapX;
        int marker_y = j - GameData.getInstance().mapY;
        byte byte1 = levelToIndex(byte0);

        if (byte1 > -1)
            if (flag) {
                if (GameData.getInstance().enemySprite.getFrame() != byte1)
                    GameData.getInstance().enemySprite.setFrame(byte1);
                GameData.getInstance().enemySprite.draw(graphics, marker_x, marker_y);
            } else {
                if (GameData.getInstance().cursorSprite.getFrame() != byte1)
                    GameData.getInstance().cursorSprite.setFrame(byte1);
                GameData.getInstance().cursorSprite.draw(graphics, marker_x, marker_y);
            }
    }

    private void drawSelectionHighlight() {
        // Draws while the hero has acted this turn and the pointer is down; update clears
        // actedThisTurn whenever the pointer is up. Phase 3 passes an extra of 4 px to the
        // outline.
        if (Hero.instance.actedThisTurn && GameCanvas.getInstance().pointerDown) {
            int i = 0;
            if (GameData.getInstance().phaseIndex == 1)
                i = 0;
            else if (GameData.getInstance().phaseIndex == 3)
                i = 4;
            if (GameData.getInstance().phaseIndex == 1) {
                if (GameData.getInstance().mainMenu != null)
                    drawRedOutline(GameData.getInstance().mainMenu, GameData.getInstance().mainMenu.pixelX, GameData.getInstance().mainMenu.pixelY, GameData.getInstance().mainMenu.hitboxW, GameData.getInstance().mainMenu.hitboxH, i);
            } else if (GameData.getInstance().phaseIndex == 3) {
                if (GameData.getInstance().dialogState != null)
                    drawRedOutline(GameData.getInstance().dialogState, GameData.getInstance().dialogState.pixelX, GameData.getInstance().dialogState.pixelY, GameData.getInstance().dialogState.hitboxW, GameData.getInstance().dialogState.hitboxH, i);
            } else if (GameData.getInstance().phaseIndex == 2) {
                if (GameData.getInstance().dialogState != null)
                    drawRedOutline(GameData.getInstance().dialogState, GameData.getInstance().dialogState.pixelX, GameData.getInstance().dialogState.pixelY, GameData.getInstance().dialogState.hitboxW, GameData.getInstance().dialogState.hitboxH, i);
            } else if (GameData.getInstance().phaseIndex == 5) {
                if (GameData.getInstance().camera != null)
                    drawRedOutline(GameData.getInstance().camera, GameData.getInstance().camera.pixelX, GameData.getInstance().camera.pixelY, GameData.getInstance().camera.hitboxW, GameData.getInstance().camera.hitboxH, i);
            } else if (GameData.getInstance().phaseIndex == 4 && GameData.getInstance().gameCursor != null)
                drawRedOutline(GameData.getInstance().gameCursor, GameData.getInstance().gameCursor.pixelX, GameData.getInstance().gameCursor.pixelY, GameData.getInstance().gameCursor.hitboxW, GameData.getInstance().gameCursor.hitboxH, i);
        }
    }

    private void drawRedOutline(Role role, int i, int j, int k, int l, int i1) {
        int j1 = i - GameData.getInstance().mapX;
        int k1 = j - GameData.getInstance().mapY;
        // Box centred on x: its top is y - hitboxH + extra and its height hitboxH + extra, with
        // the hitbox size read from role.
        DrawUtil.drawRect(j1 - (role.hitboxW >> 1), k1 - role.hitboxH + i1, role.hitboxW, role.hitboxH + i1, 0xff0000);
    }

    // maps a level to a marker frame: -1 for none, then one frame per two levels, capped at 3
    public byte levelToIndex(byte byte0) {
        byte i;
        if (byte0 <= 0)
            i = -1;
        else if (byte0 <= 2)
            i = 0;
        else if (byte0 <= 4)
            i = 1;
        else if (byte0 <= 6)
            i = 2;
        else
            i = 3;
        return i;
    }

    public void showOptions(byte byte0, String[] as, byte byte1) {
        // Sets the screen mode, then shows the menu panel in that mode with the option code and
        // texts.
        ScreenManager.getInstance().setMode(byte1);
        MenuPanel.getInstance().show(byte1, byte0, as);
    }

    public void update(int i) {
        try {
            // WorldMap advances first, then input, entity updates, target choice, timers and
            // animations; the outer catch means an exception skips the rest of this step.
            WorldMap.getInstance().update(i);
            if (active) {
                // Keys are read only while isConnected is false, and taps only on pointer devices
                // with the pointer down.
                if (!GameData.getInstance().isConnected) {
                    handleInput();
                    if (GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().pointerDown)
                        updateState();
                }
            } else {
                // PacketSender are discarded while inactive, so none of them run later when the HUD is
                // reactivated.
                canMoveHere = false;
                blockedFlag = false;
                quitRequested = false;
                cancelFlag = false;
            }
            // In map mode the flag animation is released on every update.
            if (mode == 1)
                releaseFlag();
            if (GameData.getInstance().enemySprite.getFrame() != -1)
                GameData.getInstance().enemySprite.update();
            if (GameData.getInstance().cursorSprite.getFrame() != -1)
                GameData.getInstance().cursorSprite.update();
            // Lifting the pointer ends the hero's acted state, which also ends the red outline.
            if (!GameCanvas.getInstance().pointerDown)
                Hero.instance.actedThisTurn = false;
            if (!highlighted && GameCanvas.getInstance().pointerDown)
                highlighted = true;
            else if (GameCanvas.getInstance().pointerUp)
                highlighted = false;
            tickAccumulator += i;
            if (tickAccumulator > 1000) {
                tickAccumulator = 0;
                secondTick = true;
            } else
                secondTick = false;
            // Emptying the lists first means addToLists below rebuilds them from this update's
            // entities only.
            clearLists();
            try {
                if (GameData.getInstance().monsterTable != null && !GameData.getInstance().monsterTable.isEmpty()) {
                    Enumeration enumeration = GameData.getInstance().monsterTable.elements();
                    Camera task;
                    while (enumeration.hasMoreElements())
                        if ((task = (Camera) enumeration.nextElement()).initialized) {
                            task.updateAll();
                            task.update(i);
                            if (task.pending)
                                addToLists((Role) task);
                        }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                if (GameData.getInstance().itemTable != null && !GameData.getInstance().itemTable.isEmpty()) {
                    Enumeration enumeration1 = GameData.getInstance().itemTable.elements();
                    BagActor projectile;
                    while (enumeration1.hasMoreElements())
                        if ((projectile = (BagActor) enumeration1.nextElement()).initialized) {
                            projectile.updateAll();
                            projectile.update(i);
                            addToLists((Role) projectile);
                        }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (GameData.getInstance().statsPanel != null)
                GameData.getInstance().statsPanel.update(i);
            if (GameData.getInstance().npcTable != null) {
                Enumeration enumeration2 = GameData.getInstance().npcTable.elements();
                Unit unit;
                while (enumeration2.hasMoreElements())
                    if ((unit = (Unit) enumeration2.nextElement()) != null) {
                        unit.update(i);
                        unit.updateAll();
                        // Units are offered to the lists only with showAllPlayers on, or when the
                        // unit is the hero, which insertSorted then leaves out.
                        if (GameMode.showAllPlayers || GameMode.showAllPlayers || Hero.instance.roleId == unit.roleId)
                            addToLists((Role) unit);
                    }
            }
            if (GameData.getInstance().flagTable != null) {
                Enumeration enumeration3 = GameData.getInstance().flagTable.elements();
                Item2 flagItem;
                while (enumeration3.hasMoreElements())
                    if ((flagItem = (Item2) enumeration3.nextElement()) != null) {
                        flagItem.update(i);
                        flagItem.updateAll();
                        addToLists((Role) flagItem);
                    }
            }
            if (GameData.getInstance().mapTable != null) {
                Enumeration enumeration4 = GameData.getInstance().mapTable.elements();
                Mark monster;
                while (enumeration4.hasMoreElements())
                    if ((monster = (Mark) enumeration4.nextElement()) != null) {
                        monster.updateAll();
                        monster.update(i);
                        addToLists((Role) monster);
                    }
            }

            // Traps and signs update but are never offered as targets.
            if (GameData.getInstance().skillTable != null && !GameData.getInstance().skillTable.isEmpty()) {
                Enumeration enumeration5 = GameData.getInstance().skillTable.elements();
                NpcActor item;
                while (enumeration5.hasMoreElements())
                    if ((item = (NpcActor) enumeration5.nextElement()) != null) {
                        item.updateAll();
                        item.update(i);
                    }
            }
            if (GameData.getInstance().shopTable != null && !GameData.getInstance().shopTable.isEmpty()) {
                Enumeration enumeration6 = GameData.getInstance().shopTable.elements();
                Sign sign;
                while (enumeration6.hasMoreElements())
                    if ((sign = (Sign) enumeration6.nextElement()) != null) {
                        sign.updateAll();
                        sign.update(i);
                    }
            }
            if (GameData.getInstance().questTable != null && !GameData.getInstance().questTable.isEmpty()) {
                Enumeration enumeration7 = GameData.getInstance().questTable.elements();
                Building building;
                while (enumeration7.hasMoreElements())
                    if ((building = (Building) enumeration7.nextElement()) != null) {
                        building.updateAll();
                        building.update(i);
                        addToLists((Role) building);
                    }
            }
            // A claimed building blocks new picks until its hp is 0; otherwise, unless paused, a
            // pick is tried every 15000 ms.
            if (pendingCount > 0 && GameData.getInstance().questTable != null)
                if (buildingTargetId != 0) {
                    Building target = getEntityById(buildingTargetId);
                    if (target != null && target.hp == 0)
                        buildingTargetId = 0;
                } else if (!paused) {
                    spawnTimer += i;
                    if (spawnTimer >= 15000) {
                        pickRandomEntity();
                        spawnTimer = 0;
                    }
                }
            // Marks work the same way with a 5000 ms period.
            if (dirty2 && GameData.getInstance().mapTable != null)
                if (markTargetId != 0) {
                    Mark targetMonster = (Mark) GameData.getInstance().mapTable.get(new Integer(markTargetId));
                    if (targetMonster != null && targetMonster.hp == 0)
                        markTargetId = 0;
                } else if (!paused) {
                    respawnTimer += i;
                    if (respawnTimer >= 5000) {
                        pickRandomProp();
                        respawnTimer = 0;
                    }
                }
            // Only one request is handled per update, in this order: any kind, kind 1, kind 2,
            // then reset. Starting at activeId + 1 moves past the current choice, and from -1
            // it begins at 0.
            if (blockedFlag) {
                blockedFlag = false;
                logList(cycleList, false);
                activeId = selectNext(cycleList, activeId + 1, -1, -1, true);
                Logger.getInstance().log(new StringBuffer().append("Sel: ").append(activeId).toString());
            } else if (quitRequested) {
                quitRequested = false;
                logList(cycleList, false);
                activeId = selectNext(cycleList, activeId + 1, 1, 1, true);
                Logger.getInstance().log(new StringBuffer().append("Sel: ").append(activeId).toString());
            } else if (cancelFlag) {
                cancelFlag = false;
                logList(cycleList, false);
                activeId = selectNext(cycleList, activeId + 1, 2, 2, true);
                Logger.getInstance().log(new StringBuffer().append("Sel: ").append(activeId).toString());
            } else if (canMoveHere) {
                // Auto play takes the first entry of pendingUnits, which insertSorted keeps
                // ordered by priority and then distance.
                logList(pendingUnits, true);
                activeId = selectNext(pendingUnits, 0, -1, -1, true);
            }
            // Once a second the hero's path is checked.
            if (secondTick)
                Hero.instance.checkPathBlocked();
            if (GameConfig.combatFlagA)
                NetworkSender.getInstance().processCombat((byte) 1, i);
            if (GameConfig.combatFlagB)
                NetworkSender.getInstance().processCombat((byte) 2, i);
            // The HUD clock advances by the same step.
            advanceClock(i);
            // cooldownTimer only counts down once the delay has reached 0. active2 turns off
            // once the timer falls to 5000 or below, so before the timer expires. dirty
            // clears only when both are 0.
            if (delayTimer > 0) {
                delayTimer -= i;
                if (delayTimer <= 0)
                    delayTimer = 0;
            } else if (cooldownTimer > 0) {
                cooldownTimer -= i;
                if (cooldownTimer <= 5000)
                    active2 = false;
            } else
                dirty = false;
            // Skill bar sprites are reset on every update.
            resetSkillBar();
            // column 2 of each row is an animation step; a row starts once the previous one has passed maxTicks
            waveUpdate:
            if (blockedTiles != null) {
                int j1;
                // Walks the rows that have started (step not 0): running rows rise 6 px per
                // update, a row past 5 * maxTicks becomes -1, and when that is the last row the
                // whole array goes. The first row still at 0 stops the loop.
                for (j1 = 0; j1 < blockedTiles.length && blockedTiles[j1][2] != 0; j1++)
                    if (blockedTiles[j1][2] > 0) {
                        blockedTiles[j1][2] += 6;
                        if (blockedTiles[j1][2] > 5 * GameConfig.maxTicks)
                            if (j1 == blockedTiles.length - 1) {
                                blockedTiles = (int[][]) null;
                                break waveUpdate;
                            } else
                                blockedTiles[j1][2] = -1;
                    }

                // The first waiting row starts at step 1 once the row before it has passed
                // maxTicks or finished, which staggers the numbers.
                if (j1 > 0 && j1 < blockedTiles.length && (blockedTiles[j1 - 1][2] > GameConfig.maxTicks || blockedTiles[j1 - 1][2] == -1))
                    blockedTiles[j1][2] = 1;
            }
            // Bubbles whose time is up are dropped.
            removeExpiredBubbles();
            // The countdown moves a fixed 100 per update, whatever i is. Announcements fire only
            // on exact multiples, so the starting values need to be multiples of 100. A
            // cameraX of 0 throws here, and the outer catch then skips the rest of this
            // update.
            if (countdownTotal > 0) {
                countdownRemaining -= 100;
                if (countdownFinished) {
                    countdownTotal -= 100;
                    if (countdownTotal % cameraX == 0)
                        GameCanvas.getInstance().enqueueMessage(new StringBuffer().append(countdownPrefix).append(countdownTotal / 1000).append(countdownUnit).toString());
                } else if (countdownRemaining <= 0) {
                    // Pre-countdown over: the main countdown starts from countdownTotal, two
                    // messages are queued (the second with the whole seconds plus one), and the
                    // target unit is hidden; when that unit is the current target the hero turns
                    // to the dialog role.
                    countdownFinished = true;
                    countdownRemaining = countdownTotal;
                    GameCanvas.getInstance().enqueueMessage(countdownStartText);
                    GameCanvas.getInstance().enqueueMessage(new StringBuffer().append(countdownPrefix).append(countdownTotal / 1000 + 1).append(countdownUnit).toString());
                    if (GameData.getInstance().npcTable != null) {
                        Unit unit = (Unit) GameData.getInstance().npcTable.get(new Integer(countdownTargetId));
                        if (unit != null) {
                            unit.isHidden = true;
                            if (countdownTargetId == GameData.getInstance().totalCount)
                                Hero.instance.moveToMonster(GameData.getInstance().dialogState);
                        }
                    }
                } else if (countdownRemaining > 0 && countdownRemaining % 1000 == 0)
                    GameCanvas.getInstance().enqueueMessage(new StringBuffer().append(countdownRemaining / 1000).append(countdownSuffix).toString());
            }
            // hintTimer is a short; counting to zero or below clears the hint.
            if (hintTimer > 0) {
                hintTimer -= i;
                if (hintTimer <= 0)
                    hintText = null;
            }
            // On pointer devices the tap marker disappears a few updates after the last accepted
            // tap.
            if (GameCanvas.getInstance().hasPointer)
                if (idleTicks < 4)
                    idleTicks++;
                else if (idleValue != -1)
                    idleValue = -1;
            animatePanel();
            // While seed lasts it counts down and titleBackground is loaded for drawClock; the
            // image is dropped once less than a second remains.
            if (GameData.seed / 1000L > 0L) {
                GameData.seed -= (long) i;
                if (GameData.titleBackground == null && GameData.seed / 1000L > 0L)
                    GameData.titleBackground = ImageLoader.loadImage(new StringBuffer().append(GameData.sceneIndex).append("").toString(), ScreenManager.getLanguage());
                if (GameData.seed / 1000L <= 0L)
                    GameData.titleBackground = null;
            }
            if (radarIcons != null)
                updateRadarIcons();
            // historyIndex counts down by the step and is clamped to 0 once it is no longer
            // positive.
            if (GameData.getInstance().historyIndex > 0)
                GameData.getInstance().historyIndex -= i;
            else
                GameData.getInstance().historyIndex = 0;
            // Play time counts down while at least a second is left, then snaps to 0.
            if (GameData.totalPlayTime / 1000L > 0L)
                GameData.totalPlayTime -= (long) i;
            else
                GameData.totalPlayTime = 0L;
            if (overlay != null) {
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Lets go of the cached state images (loaded again as states come); the HUD itself stays.
     */
    public void release() {
        if (entries != null)
            entries.clear();
    }

    public void reset() {
        // Clears the state image cache and forgets the shared instance; the next getInstance
        // builds a new object that needs init.
        if (entries != null)
            entries.clear();
        instance = null;
    }

    public void setActive(boolean flag) {
        if (active != flag)
            active = flag;
    }

    public void exitLevel() {
        // Closes any dialog and stops random target picking before the level is torn down.
        GameCanvas.getInstance().setDialogOpen(false);
        buildingTargetId = 0;
        markTargetId = 0;
        pendingCount = 0;
        dirty2 = false;
        // Without a player layer, screen 7, the ActionController screen and screen 4 are closed
        // and the screen mode becomes 6.
        if (GameCanvas.getInstance().playerLayer == null) {
            ScreenManager.getInstance().close(7);
            if (GameCanvas.getInstance().mapLayer != null)
                ScreenManager.getInstance().close((int) ActionController.getInstance().counter);
            ScreenManager.getInstance().close(4);
            ScreenManager.getInstance().setMode((byte) 6);
        }
        // closeMap returns the HUD to mode 0; WorldMap and the screen stack are reset after it.
        closeMap();
        WorldMap.getInstance().reset();
        ScreenManager.getInstance().clearAll();
        // ImageLoader are reset only when the hero is in state 5. This is checked before resetHero
        // changes the hero.
        if (Hero.instance.state == 5)
            ImageLoader.getInstance().reset();
        Hero.instance.resetHero();
        // statusEffects is dropped only when the hero has neither buffs nor debuffs after
        // resetHero.
        if (Hero.instance.buffs == null && ((Hero) Hero.instance).debuffs == null)
            GameData.getInstance().statusEffects = null;
        // Party rows lose their title and secondary colours (-1).
        if (GameData.getInstance().packetBuffer != null)
            for (byte byte0 = 0; byte0 < GameData.getInstance().packetBuffer.length; byte0++) {
                ((SlotEntry) GameData.getInstance().messageQueue.elementAt(GameData.getInstance().packetBuffer[byte0])).titleColor = -1;
                ((SlotEntry) GameData.getInstance().messageQueue.elementAt(GameData.getInstance().packetBuffer[byte0])).secondaryColor = -1;
            }
    }

    public void handleCommand(byte byte0) {
        // Each command asks tryChangeState for a level (the second argument) and sends its prompt
        // only when granted. mode is set back to 0 first, and only a granted command 4 sets map
        // mode again.
        mode = 0;
        switch (byte0) {
            case 1:
                if (tryChangeState(byte0, (byte) 1)) {
                    // The question names the building title at the hero's tileEffect.
                    MenuController.getInstance().sendAction(byte0, new StringBuffer().append(choicePrefix).append(WorldMap.getInstance().buildingTitles[Hero.instance.tileEffect]).append("?").toString(), (byte) 2);
                }
                break;
            case 4:
                if (tryChangeState(byte0, (byte) 1)) {
                    mode = 1;
                    MenuController.getInstance().sendAction(byte0, actionText, (byte) 2);
                }
                break;
            case 18:
                // Command 18's text is the user name, one of two texts chosen by isLoggedIn, then
                // a closing text.
                if (tryChangeState(byte0, (byte) 2)) {
                    StringBuffer stringbuffer = new StringBuffer();
                    stringbuffer.append(GameData.getInstance().userName);
                    if (GameData.getInstance().isLoggedIn)
                        stringbuffer.append(dict.get(21));
                    else
                        stringbuffer.append(dict.get(22));
                    stringbuffer.append(dict.get(23));
                    MenuController.getInstance().sendAction(byte0, stringbuffer.toString(), (byte) 2);
                }
                break;
            case 14:
                if (tryChangeState(byte0, (byte) 3)) {
                    MenuController.getInstance().sendAction(byte0, dict.get(19), (byte) 2);
                }

                break;
            case 17:
                if (tryChangeState(byte0, (byte) 2)) {
                    MenuController.getInstance().sendAction(byte0, dict.get(20), (byte) 2);
                }
                break;
            case -21:
                if (tryChangeState(byte0, (byte) 3)) {
                    MenuController.getInstance().sendAction(byte0, GameData.getInstance().exitPrompt, (byte) 2);
                }
                break;
            case 8:
                if (tryChangeState(byte0, (byte) 5))
                    MenuController.getInstance().layoutList();
                break;
            case 9:
                // When granted, command 9 also clears the min and max values, the music volume and
                // both the settings and score tables.
                if (tryChangeState(byte0, (byte) 3)) {
                    MenuController.getInstance().sendAction((byte) 9, " ", (byte) 9);
                    GameData.getInstance().minValue = -1;
                    GameData.getInstance().maxValue = -1;
                    GameData.getInstance().musicVolume = 0;
                    GameData.getInstance().settingsTable = null;
                    GameData.getInstance().scoreTable = null;
                }
                break;
            case 3:
                // effect list: 20/30 for the dialog target, 0/10 for the hero
                effectSource: {
                    if (GameData.getInstance().dialogState != null) {
                        if (GameData.getInstance().dialogState.buffs != null) {
                            commandCode = 20;
                            break effectSource;
                        }
                        if (((Role) GameData.getInstance().dialogState).debuffs != null) {
                            commandCode = 30;
                            break effectSource;
                        }
                    }
                    if (Hero.instance.buffs != null)
                        commandCode = 0;
                    else if (((Hero) Hero.instance).debuffs != null)
                        commandCode = 10;
                    else
                        break;
                }
                // Command 3 stops at the labelled block's plain break when neither the target nor
                // the hero has a buff or debuff; otherwise commandCode points at the first cell of
                // the first non-empty list and showChoice opens it.
                if (tryChangeState(byte0, (byte) 1)) {
                    MenuController.getInstance().showChoice(commandCode);
                }
                break;
            case 6:
                if (tryChangeState(byte0, (byte) 4)) {
                    // tryChangeState did the same for command 6 already, so it runs twice.
                    if (GameCanvas.getInstance().mapLayer != null)
                        ScreenManager.getInstance().open((int) ActionController.getInstance().counter);
                    ScreenManager.getInstance().close(5);
                    ScreenManager.getInstance().close(8);
                    GameData.tagText = confirmText;
                    MenuController.getInstance().sendAction(byte0, confirmText, (byte) 2);
                }
                break;
            default:
                break;
        }
    }

    public void sendText(byte byte0, String s) {
        // Sends free text as a level 1 request after dropping to mode 0.
        mode = 0;
        if (tryChangeState(byte0, (byte) 1))
            MenuController.getInstance().sendAction(byte0, s, (byte) 2);
    }

    public boolean tryChangeState(byte byte0, byte byte1) {
        // Grants or refuses a request of level byte1 for command byte0 against the request that
        // currently holds MenuController. With no enemyLayer open it is granted at once, the
        // screen mode becomes 7 and the level is stored.
        byte byte2 = 0;
        byte byte3 = 0;
        // Commands 9, 8 and 6 close the popups (5, 8) before the decision, whether or not the
        // request is granted.
        if (byte0 == 9 || byte0 == 8 || byte0 == 6) {
            if (GameCanvas.getInstance().mapLayer != null)
                ScreenManager.getInstance().open((int) ActionController.getInstance().counter);
            ScreenManager.getInstance().close(5);
            ScreenManager.getInstance().close(8);
        }
        if (GameCanvas.getInstance().enemyLayer != null) {
            byte2 = MenuController.getInstance().pendingAction;
            byte3 = MenuController.getInstance().actionCode;
            // While the pending action code is 10, every command but 9 is refused; refused
            // requests of level 2, 3 or 5 are reported back through refreshCommand with false.
            if (MenuController.getInstance().actionCode == 10 && byte0 != 9) {
                if (byte1 == 2 || byte1 == 3 || byte1 == 5)
                    refreshCommand(byte0, false);
                return false;
            }
            // A higher level takes over, and a holder of level 2 or 3 is told through
            // refreshCommand(true) with its own code. Equal levels other than 2 and 3 are granted
            // too; lower ones, and an equal 2 or 3, are refused. Example: with level 2 held, a
            // level 3 request wins, while a second level 2 request is refused and reported with
            // false.
            if (byte1 > byte2) {
                if (byte2 == 2 || byte2 == 3)
                    refreshCommand(byte3, true);
                MenuController.getInstance().pendingAction = byte1;
                return true;
            }
            if (byte1 != 2 && byte1 != 3) {
                if (byte1 == byte2) {
                    MenuController.getInstance().pendingAction = byte1;
                    return true;
                }
            } else
                refreshCommand(byte0, false);
            return false;
        }
        ScreenManager.getInstance().setMode((byte) 7);
        MenuController.getInstance().pendingAction = byte1;
        return true;
    }

    private void refreshCommand(byte byte0, boolean flag) {
        // Sends the packet matching command byte0: flag picks type 6 or 8 for command 9,
        // isLoggedIn picks type 6 or 5 for 18, and codes without a case send nothing.
        switch (byte0) {
            case 9:
                if (flag)
                    PacketSender.getInstance().sendTypedValueD((byte) 6, GameData.getInstance().lastTick);
                else
                    PacketSender.getInstance().sendTypedValueD((byte) 8, GameData.getInstance().lastTick);
                break;
            case 11:
                PacketSender.getInstance().sendSearchSelection((byte) 0);
                break;
            case 12:
                PacketSender.getInstance().sendContactPosition((byte) 0);
                break;
            case 13:
                PacketSender.getInstance().sendIdWithByte(GameData.getInstance().packetLength, (byte) 4);
                break;
            case 18:
                if (GameData.getInstance().isLoggedIn)
                    PacketSender.getInstance().sendTypedValueC((byte) 6, GameData.getInstance().idleTime);
                else
                    PacketSender.getInstance().sendTypedValueC((byte) 5, GameData.getInstance().idleTime);
                break;
            default:
                break;
        }
    }

    public void drawNumber(Graphics g, int n, int flag, int max, int y, int anchor) {
        // Digits come from logoImage in 3 x 5 cells at 3 px steps, drawn 4 px apart over a 4 x 6
        // backing from pixelBuffer. anchor 1 or 8 moves the start left by 4 or 7 px per digit.
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int mySeparator = -1;
        int x = max;
        if (anchor == 1)
            x = max - sb.length() * 4;
        else if (anchor == 8)
            x = max - sb.length() * 7;
        for (int i = 0; i < sb.length(); i++) {
            int temp = sb.charAt(i) - 48;
            g.drawRGB(GameData.getInstance().pixelBuffer, 0, 4, x, y - 1, 4, 6, true);
            DrawUtil.drawRegion(GameData.getInstance().logoImage, x, y, temp * 3, 0, 3, 5, 0, anchor | Graphics.TOP);
            x += 4;
        }
        // A flag of 0 or more appends a 1 px separator (the cell at x 30 of the strip) and then
        // its own digits. Example: n 12 and flag 5 draw 1, 2, separator and 5 across 13 px.
        if (flag >= 0) {
            g.drawRGB(GameData.getInstance().pixelBuffer, 0, 4, x, y - 1, 1, 6, true);
            DrawUtil.drawRegion(GameData.getInstance().logoImage, x, y, 30, 0, 1, 5, 0, anchor | Graphics.TOP);
            x++;
            sb = new StringBuffer(Integer.toString(flag));
            mySeparator = -1;
            for (int i = 0; i < sb.length(); i++) {
                int temp = sb.charAt(i) - 48;
                g.drawRGB(GameData.getInstance().pixelBuffer, 0, 4, x, y - 1, 4, 6, true);
                DrawUtil.drawRegion(GameData.getInstance().logoImage, x, y, temp * 3, 0, 3, 5, 0, anchor | Graphics.TOP);
                x += 4;
            }
        }
    }

    public void drawNumberWithFont(Graphics g, int n, int right, int y, byte id, Sprite sprite) {
        // Digits are sprite frames 0 to 9, starting at right minus 7 px per digit. Ids 3 and 4
        // draw frame 10 14 px before the number and step 12 px, id 2 steps 16 and id 1 steps 19.
        StringBuffer buf = new StringBuffer(Integer.toString(n));
        int mySep = -1;
        int x = right - buf.length() * 7;
        if (3 == id || 4 == id) {
            sprite.drawFrame(g, 10, 0, x - 14, y);
        }
        for (int i = 0; i < buf.length(); i++) {
            sprite.drawFrame(g, buf.charAt(i) - 48, 0, x, y);
            if (2 == id) {
                x += 16;
            } else if (1 == id) {
                x += 19;
            } else if (3 == id || 4 == id) {
                x += 12;
            }
        }
    }

    public void drawFontValue(Graphics g, int flag, int x, int y, Sprite panel) {
        panel.drawFrame(g, flag, 0, x, y);
    }

    public void drawSmallNumber(Graphics g, int n, int flag, int max) {
        // Left-aligned at x = flag with its top at y = max, using the same cells as drawNumber.
        StringBuffer buf = new StringBuffer(Integer.toString(n));
        int mySep = -1;
        int xPos = flag;
        for (int i = 0; i < buf.length(); i++) {
            int val = buf.charAt(i) - 48;
            g.drawRGB(GameData.getInstance().pixelBuffer, 0, 4, xPos, max - 1, 4, 6, true);
            DrawUtil.drawRegion(GameData.getInstance().logoImage, xPos, max, val * 3, 0, 3, 5, 0, Graphics.LEFT | 16);
            xPos += 4;
        }
    }

    public void drawNumberOffset(Graphics g, int n, int x, int y) {
        levelSprite.drawFrame(g, n + 1, 0, x, y);
    }

    public byte[] toDigits(int value) {
        // Decimal digits of value, most significant first: 305 gives {3, 0, 5}.
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        byte[] array = new byte[sb.length()];
        for (int i = 0; i < array.length; i++)
            array[i] = (byte) (sb.charAt(i) - 48);
        return array;
    }

    public void drawRatingStars(Graphics g, int x, int y) {
        int base = x - ratingDigits.length * 4 - ratingDigits.length / 2;
        // One digit sits 2 px left of x; two digits sit at x - 4 and x + 1; both 9 px below y.
        if (ratingDigits.length == 1) {
            levelSprite.drawFrame(g, (int) ratingDigits[0], 0, x - 2, y + 9);
        } else if (ratingDigits.length == 2) {
            levelSprite.drawFrame(g, (int) ratingDigits[0], 0, x - 4, y + 9);
            levelSprite.drawFrame(g, (int) ratingDigits[1], 0, x + 1, y + 9);
        }
    }

    public void drawIcons(Graphics g, int x, int y) {
        if (iconIndexes == null)
            return;
        int xRun = x;
        // The last digit is drawn first at x and each earlier one 6 px further left, so the number
        // ends at x.
        for (int i = iconIndexes.length - 1; i >= 0; i--) {
            DrawUtil.drawRegion(numberImage, xRun, y, iconIndexes[i] * 7, 0, 7, 9, 0, Graphics.LEFT | 16);
            xRun -= 6;
        }
    }

    // Cursor codes are grouped in tens: 0-9 and 10-19 for the hero's two lists,
    // 20-29 and 30-39 for the target's two lists.
    public int moveCursor(byte start) {
        // Direction codes: 1 up and 2 down switch between the buff and debuff rows of the same
        // grid, and 3 and 4 move left and right. The target grid is mirrored (index 0 at its right
        // edge), so left there raises the index, and leaving a grid toward the other one jumps to
        // that grid's nearest cell.
        switch (start) {
            case 1:
                if (commandCode >= 10 && commandCode < 20) {
                    if (Hero.instance.buffs != null) {
                        // Moving up from a debuff column beyond the buff row's length clamps to
                        // the last buff; at 15 with three buffs the cursor lands on 2. Without
                        // hero buffs it jumps to the target's last buff.
                        if (commandCode - 10 > Hero.instance.buffs.length - 1) {
                            commandCode = (byte) (Hero.instance.buffs.length - 1);
                        } else {
                            commandCode -= 10;
                        }
                    } else {
                        if (GameData.getInstance().dialogState != null &&
                                GameData.getInstance().dialogState.buffs != null) {
                            commandCode =
                                    (byte) ((GameData.getInstance().dialogState.buffs.length - 1) + 20);
                        }
                    }
                } else if (commandCode >= 30) {
                    // In the target's debuff row, up goes to the buff cell above, clamped to the
                    // last buff; without target buffs it falls back to the hero's last buff.
                    if (GameData.getInstance().dialogState != null &&
                            GameData.getInstance().dialogState.buffs != null) {
                        if (commandCode - 30 > GameData.getInstance().dialogState.buffs.length - 1) {
                            commandCode = (byte) (GameData.getInstance().dialogState.buffs.length - 1 + 20);
                        } else {
                            commandCode -= 10;
                        }
                    } else {
                        if (Hero.instance.buffs != null) {
                            commandCode = (byte) (Hero.instance.buffs.length - 1);
                        }
                    }
                }
                break;
            case 2:
                // Down mirrors up: to the debuff cell below, clamped to the last debuff, or to the
                // target's debuffs when the hero has none.
                if (commandCode < 10) {
                    if (((Hero) Hero.instance).debuffs != null) {
                        if (commandCode > ((Hero) Hero.instance).debuffs.length - 1) {
                            commandCode = (byte) ((((Hero) Hero.instance).debuffs.length - 1) + 10);
                        } else {
                            commandCode += 10;
                        }
                    } else {
                        if (GameData.getInstance().dialogState != null &&
                                ((Role) GameData.getInstance().dialogState).debuffs != null) {
                            commandCode =
                                    (byte) ((((Role) GameData.getInstance().dialogState).debuffs.length - 1) + 30);
                        }
                    }
                } else if (commandCode >= 20 && commandCode < 30) {
                    if (GameData.getInstance().dialogState != null &&
                            ((Role) GameData.getInstance().dialogState).debuffs != null) {
                        if (commandCode - 20 > ((Role) GameData.getInstance().dialogState).debuffs.length - 1) {
                            commandCode = (byte) ((((Role) GameData.getInstance().dialogState).debuffs.length - 1) + 30);
                        } else {
                            commandCode += 10;
                        }
                    } else {
                        if (((Hero) Hero.instance).debuffs != null) {
                            commandCode = (byte) ((((Hero) Hero.instance).debuffs.length - 1) + 10);
                        }
                    }
                }
                break;
            case 3:
                if (commandCode < 10) {
                    if (Hero.instance.buffs != null) {
                        if (commandCode > 0)
                            commandCode--;
                    }
                } else if (commandCode < 20) {
                    if (((Hero) Hero.instance).debuffs != null) {
                        if (commandCode % 10 > 0)
                            commandCode--;
                    }
                } else if (commandCode < 30) {
                    // Left in the target grid raises the index until the row ends, then jumps to
                    // the hero's last buff, or last debuff when there are no buffs.
                    if (GameData.getInstance().dialogState != null &&
                            GameData.getInstance().dialogState.buffs != null && commandCode - 20 <
                            GameData.getInstance().dialogState.buffs.length - 1) {
                        commandCode++;
                    } else {
                        if (Hero.instance.buffs != null) {
                            commandCode = (byte) (Hero.instance.buffs.length - 1);
                        } else {
                            if (((Hero) Hero.instance).debuffs != null) {
                                commandCode = (byte) ((((Hero) Hero.instance).debuffs.length - 1) + 10);
                            }
                        }
                    }
                } else if (commandCode < 40) {
                    if (GameData.getInstance().dialogState != null &&
                            ((Role) GameData.getInstance().dialogState).debuffs != null && commandCode - 30 <
                            ((Role) GameData.getInstance().dialogState).debuffs.length - 1) {
                        commandCode++;
                    } else {
                        if (((Hero) Hero.instance).debuffs != null) {
                            commandCode = (byte) ((((Hero) Hero.instance).debuffs.length - 1) + 10);
                        } else {
                            if (Hero.instance.buffs != null) {
                                commandCode = (byte) (Hero.instance.buffs.length - 1);
                            }
                        }
                    }
                }
                break;
            case 4:
                // Right in the hero grid raises the index until the row ends, then jumps to the
                // target's last buff, drawn leftmost, or its last debuff.
                if (commandCode < 10) {
                    if (Hero.instance.buffs != null && commandCode < Hero.instance.buffs.length - 1) {
                        commandCode++;
                    } else {
                        if (GameData.getInstance().dialogState != null) {
                            if (GameData.getInstance().dialogState.buffs != null) {
                                commandCode = (byte) (GameData.getInstance().dialogState.buffs.length -
                                        1 + 20);
                            } else if (((Role) GameData.getInstance().dialogState).debuffs != null) {
                                commandCode = (byte) (((Role) GameData.getInstance().dialogState).debuffs.length -
                                        1 + 30);
                            }
                        }
                    }
                } else if (commandCode < 20) {
                    if (((Hero) Hero.instance).debuffs != null && commandCode - 10 < ((Hero) Hero.instance).debuffs.length - 1) {
                        commandCode++;
                    } else {
                        if (GameData.getInstance().dialogState != null) {
                            if (((Role) GameData.getInstance().dialogState).debuffs != null) {
                                commandCode = (byte) (((Role) GameData.getInstance().dialogState).debuffs.length -
                                        1 + 30);
                            } else if (GameData.getInstance().dialogState.buffs != null) {
                                commandCode = (byte) (GameData.getInstance().dialogState.buffs.length -
                                        1 + 20);
                            }
                        }
                    }
                } else if (commandCode < 30) {
                    // Right in the target grid lowers the index toward 0, its rightmost cell.
                    if (GameData.getInstance().dialogState != null &&
                            GameData.getInstance().dialogState.buffs != null &&
                            commandCode % 10 > 0) {
                        commandCode--;
                    }
                } else if (commandCode < 40) {
                    if (GameData.getInstance().dialogState != null &&
                            ((Role) GameData.getInstance().dialogState).debuffs != null &&
                            commandCode % 10 > 0) {
                        commandCode--;
                    }
                }
                break;
        }
        return commandCode;
    }

    private boolean isSlotValid(byte c) {
        // True only when the code points at an existing entry of its list; codes of 40 and above
        // are never valid.
        if (c < 10) {
            if (Hero.instance.buffs != null) {
                if (c < Hero.instance.buffs.length)
                    return true;
            }
        } else if (c < 20) {
            if (((Hero) Hero.instance).debuffs != null) {
                if (c - 10 < ((Hero) Hero.instance).debuffs.length)
                    return true;
            }
        } else if (c < 30) {
            if (GameData.getInstance().dialogState != null &&
                    GameData.getInstance().dialogState.buffs != null) {
                if (c - 20 < GameData.getInstance().dialogState.buffs.length)
                    return true;
            }
        } else if (c < 40) {
            if (GameData.getInstance().dialogState != null &&
                    ((Role) GameData.getInstance().dialogState).debuffs != null) {
                if (c - 30 < ((Role) GameData.getInstance().dialogState).debuffs.length)
                    return true;
            }
        }
        return false;
    }

    public byte pickDirection(byte sx, byte sy, byte w, byte ex, byte ey, byte h) {
        // vNeg sums (ex + y) - (sx + x) over every cell of an odd-sized w x h block of offsets,
        // and hNeg is h * (sy - ey). When hNeg's magnitude is larger it picks 1 if positive, 2
        // otherwise; else vNeg of 0 or more gives 4 and below 0 gives 3. Example: sx = ex, sy = ey
        // + 2, w = h = 1 give vNeg 0 and hNeg 2, so 1.
        int vNeg = 0;
        int hNeg = 0;
        w = Role.ensureOdd(w);
        h = Role.ensureOdd(h);
        for (byte i = 0, x = (byte) (-(w) / 2); i < w; i++, x++) {
            for (byte j = 0, y = (byte) (-(h) / 2); j < h; j++, y++) {
                if (sx + x < ex + y) {
                    vNeg += (ex + y) - (sx + x);
                } else if (sx + x > ex + y) {
                    vNeg += (ex + y) - (sx + x);
                }
            }
            if (sy < ey) {
                hNeg = h * (sy - ey);
            } else if (sy > ey) {
                hNeg = h * (sy - ey);
            }
        }
        if (Math.abs(hNeg) > Math.abs(vNeg)) {
            if (hNeg > 0) {
                return 1;
            }
            return 2;
        }
        if (vNeg >= 0) {
            return 4;
        }
        return 3;
    }

    public boolean handleKeyPress(int keys) {
        // Reduces keys to the first equippedSlots entry whose bits it contains, or -1 when none
        // match, so one direction is handled per call.
        for (int turn = 0; turn < GameCanvas.getInstance().equippedSlots.length; turn++)
            if ((keys & GameCanvas.getInstance().equippedSlots[turn]) !=
                    0) {
                keys = GameCanvas.getInstance().equippedSlots[turn];
                break;
            } else if (turn == GameCanvas.getInstance().equippedSlots.length - 1) {
                keys = -1;
            }
        if (!Hero.instance.inputLocked) {
            // With tips on, a direction held for frameDelay in hero state 1 becomes a pending
            // move; while one is pending, the opposite direction cancels it and any other key
            // replaces it.
            if (GameMode.tipsEnabled && keys > -1) {
                if (Hero.instance.pendingMove && Hero.instance.pendingSkillId != -1 &&
                        (keys & mirrorKey(Hero.instance.pendingSkillId)) != 0) {
                    Hero.instance.pendingMove = false;
                    Hero.instance.pendingSkillId = -1;
                    return true;
                } else if (Hero.instance.pendingMove && Hero.instance.pendingSkillId != -1) {
                    Hero.instance.pendingSkillId = keys;
                } else if (Hero.instance.state == 1 &&
                        GameCanvas.getInstance().isHeldFor(keys, Hero.instance.frameDelay)) {
                    Hero.instance.pendingMove = true;
                    Hero.instance.pendingSkillId = keys;
                }
            }
            // Slots 0 to 3 send steps 1, 3, 4 and 2, the same codes pressedDirection returns. A
            // pending move uses its stored key instead of the pressed one.
            if ((!Hero.instance.pendingMove &&
                    keys == GameCanvas.getInstance().equippedSlots[0]) ||
                    (Hero.instance.pendingMove &&
                            Hero.instance.pendingSkillId == GameCanvas.getInstance().equippedSlots[0])) {
                sendMove((byte) 1);
                return true;
            } else if ((!Hero.instance.pendingMove &&
                    keys == GameCanvas.getInstance().equippedSlots[1]) ||
                    (Hero.instance.pendingMove &&
                            Hero.instance.pendingSkillId == GameCanvas.getInstance().equippedSlots[1])) {
                sendMove((byte) 3);
                return true;
            } else if ((!Hero.instance.pendingMove &&
                    keys == GameCanvas.getInstance().equippedSlots[2]) ||
                    (Hero.instance.pendingMove &&
                            Hero.instance.pendingSkillId == GameCanvas.getInstance().equippedSlots[2])) {
                sendMove((byte) 4);
                return true;
            } else if ((!Hero.instance.pendingMove &&
                    keys == GameCanvas.getInstance().equippedSlots[3]) ||
                    (Hero.instance.pendingMove &&
                            Hero.instance.pendingSkillId == GameCanvas.getInstance().equippedSlots[3])) {
                sendMove((byte) 2);
                return true;
            }
        }
        return false;
    }

    private int mirrorKey(int k) {
        // Pairs slot 0 with 3 and slot 1 with 2; any other key gives -1.
        int val = -1;
        if (GameCanvas.getInstance().equippedSlots != null) {
            if (k == GameCanvas.getInstance().equippedSlots[0]) {
                val = GameCanvas.getInstance().equippedSlots[3];
            } else if (k == GameCanvas.getInstance().equippedSlots[1]) {
                val = GameCanvas.getInstance().equippedSlots[2];
            } else if (k == GameCanvas.getInstance().equippedSlots[2]) {
                val = GameCanvas.getInstance().equippedSlots[1];
            } else if (k == GameCanvas.getInstance().equippedSlots[3]) {
                val = GameCanvas.getInstance().equippedSlots[0];
            }
        }
        return val;
    }

    public void triggerSkill(int keyCode) {
        if (keyCode == -1)
            return;
        if (!Hero.instance.inputLocked) {
            // Only command slots (kind 1) with 1 to 4 in column 0 act, each replaying one
            // direction bit through handleKeyPress; those bits move the hero only when they match
            // equippedSlots entries.
            byte slotIndex = (byte) (frameToggle * 13 + keyCode);
            if (GameData.getInstance().stepGrid[slotIndex][4] == 1) {
                switch (GameData.getInstance().stepGrid[slotIndex][0]) {
                    case 1:
                        handleKeyPress(4096);
                        break;
                    case 2:
                        handleKeyPress(16384);
                        break;
                    case 3:
                        handleKeyPress(32768);
                        break;
                    case 4:
                        handleKeyPress(8192);
                        break;
                }
            }
        }
    }

    public void activateSlot(int slot) {
        if (slot == -1)
            return;

        // stepGrid row of this slot on the current page; slot is expected in 0..12.
        byte myCount = (byte) (frameToggle * 13 + slot);

        // Chest items and skills go to Hero.useSkillSlot (true for items, false for skills), kind
        // 1 runs a built-in command, and empty slots return before the hint below.
        if (GameData.getInstance().stepGrid[myCount][4] == 2) {
            Hero.instance.useSkillSlot(true, myCount);
        } else if (GameData.getInstance().stepGrid[myCount][4] == 1) {
            switch (GameData.getInstance().stepGrid[myCount][0]) {
                case 5:
                    ActiveSession.getInstance().InfoBuild((byte) 40);
                    exitPending = false;
                    break;
                case 6:
                    ScreenManager.getInstance().switchTo((byte) 3);
                    exitPending = true;
                    ActionController.getInstance().openScreen((byte) 42, actionLabel);
                    ActionController.getInstance().redraw = true;
                    ActionController.getInstance().updateItemCount();
                    break;
                case 8:
                    beginLevel();
                    break;
                case 9:
                    // Command 9 steps screenIndex through 0 to 4.
                    ++GameMode.screenIndex;
                    GameMode.screenIndex =
                            (GameMode.screenIndex >= 5 ? (byte) 0 :
                                    GameMode.screenIndex);
                    break;
                case 14:
                    openDialog((byte) 63, this.dict.get(0x19));
                    break;
                case 15:
                    // Command 15 stores the tile width as moveDirection, opens its dialog, blocks
                    // input and sends its request.
                    GameData.getInstance().moveDirection = GameData.getInstance().tileWidthPx;
                    openDialog((byte) 10, this.dict.get(0x18));
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendOptionalValueD((byte) 1, (byte) 0, 0);
                    break;
                case 16:
                    openDialog((byte) -7, this.dict.get(0x1A));
                    break;
                case 17:
                    openDialog((byte) 35, this.dict.get(0x1B));
                    break;
                case 18:
                    GameData.getInstance().levelX = 1;
                    openDialog((byte) -31, this.dict.get(0x1C));
                    break;
                case 19:
                    // Command 19 needs a hero tag; without one only a message is queued.
                    if ((Hero.instance.tag == null) ||
                            (Hero.instance.tag.equals(""))) {
                        GameCanvas.getInstance().enqueueMessage(this.dict.get(0x1D));
                    } else {
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendContactAction((byte) 1, (byte) 1, 1);
                    }
                    break;
                case 22:
                    GameCanvas.getInstance().setDialogOpen(true);
                    openDialog((byte) -36, this.dict.get(0x1E));
                    PacketSender.getInstance().sendGroupListRequest();
                    break;
                case 23:
                    GameMode.tipsEnabled = !GameMode.tipsEnabled;
                    break;
                case 24:
                    // Command 24 toggles full view; leaving it re-checks the path when a target
                    // exists and shows state icon 3.
                    GameMode.fullView = !GameMode.fullView;
                    if (GameMode.fullView) {
                        removeActiveState((short) 3);
                    } else {
                        if (null != GameData.getInstance().dialogState) {
                            Hero.instance.checkPathBlocked();
                        }
                        addActiveState((short) 3);
                    }
                    break;
                case 25:
                    // Commands 25 and 26 set cycle flags that update reads later in the same call.
                    quitRequested = true;
                    break;
                case 26:
                    cancelFlag = true;
            }
        } else if (GameData.getInstance().stepGrid[myCount][4] == 3) {
            Hero.instance.useSkillSlot(false, myCount);
        } else {
            return;
        }

        // With autoScroll the slot's label becomes a two second hint and selectedSlot moves to the
        // slot's bar position.
        if (GameMode.autoScroll) {
            hintTimer = 2000;
            hintText = GameData.getInstance().labelList[myCount];
            for (byte i = 0; i < GameCanvas.getInstance().slotMapping.length; i++)
                if (GameCanvas.getInstance().slotMapping[i] == myCount % 13) {
                    selectedSlot = i;
                    break;
                }
        }
    }

    public void beginLevel() {
        // Asks for the area map of the current layer. When its points are loaded it opens at once;
        // otherwise input is blocked, the points are requested and command 4 claims the menu,
        // which keeps mode 1 only when granted.
        mode = 1;
        actionState = 1;
        if (isNodeReachable((byte) 1, WorldMap.getInstance().layer)) {
            openMap();
        } else {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendConditionalValue((byte) 0, WorldMap.getInstance().layerCount,
                    WorldMap.getInstance().layer, 0);
            getInstance().handleCommand((byte) 4);
        }
    }

    public void showPlayTime() {
        // Lays out the play-time box once; drawPlayTime redraws it every frame while mode is -54.
        GameData.getInstance().isSaving = false;
        int maxW = GameConfig.screenWidth >> 1;
        int maxH = GameConfig.screenHeight >> 1;
        // Play time split into hours, minutes and seconds: 3725000 ms gives 01:02:05.
        int time = (int) GameData.totalPlayTime / 1000;
        byte hour = (byte) (time / 3600);
        short min = (short) ((time - (hour > 0 ? hour * 3600 : 0)) / 60);
        byte sec = (byte) (time % 60);
        String s = new StringBuffer().append(dict.get(0x69)).append("\n")
                                     .append(NumberUtil.padLeft(hour, 2)).append(":")
                                     .append(NumberUtil.padLeft(min, 2)).append(":")
                                     .append(NumberUtil.padLeft(sec, 2)).toString();
        lines = TextUtil.wrapLines(s, maxW);
        int h = 38 + (lines.length * GameConfig.fontHeight);
        short maxLen = 0;
        int boxW, boxH;
        // Half the screen width is used while the box is at most half the screen high; a taller
        // box takes the full width minus 24 and two spaces.
        if (h <= maxH) {
            boxW = maxW;
        } else {
            boxW = (short) (GameConfig.screenWidth - 24 - (GameConfig.spaceWidth << 1));
        }
        int[] arr = new int[s.length()];
        for (int i = 0; i < lines.length; i++)
            arr[i] = GameConfig.defaultFont.stringWidth(lines[i]);
        int myStrMax = NumberUtil.maxOf(arr);
        if (myStrMax <= boxW) {
            iconWidth = boxW;
        } else {
            iconWidth = boxW;
        }
        for (byte i = 0; i < lines.length; i++)
            if (GameConfig.defaultFont.stringWidth(lines[i]) > maxLen)
                maxLen = (short)
                        GameConfig.defaultFont.stringWidth(lines[i]);
        // Box height is one font row per line plus 38 px.
        boxH = (short) (lines.length * GameConfig.fontHeight + 38);
        iconHeight = boxH;
        // colW is the text top: the box's top plus 16.
        colW = (short) ((GameConfig.screenHeight - boxH) / 2 + 16);
        // panelX2 centres the longest line within the box, which is boxW + spaceWidth + 4 wide and
        // centred on screen.
        panelX2 =
                (short) (((GameConfig.screenWidth - (boxW + GameConfig.spaceWidth + 4)) >>
                        1) + (((boxW + GameConfig.spaceWidth + 4) -
                        maxLen) >> 1));
        // Mode -54 routes paint, keys and taps to the play-time box.
        mode = (byte) -54;
        setTriple(0, 100, 33);
    }

    private void drawPlayTime(Graphics graphics) {
        // Shown only while at least a second of play time remains; the text is rebuilt every frame
        // from the value update counts down.
        if (GameData.totalPlayTime / 1000L > 0L) {
            int seconds = (int) GameData.totalPlayTime / 1000;
            byte hours = (byte) (seconds / 3600);
            short minutes = (short) ((seconds - (hours > 0 ? hours * 3600 : 0)) / 60);
            byte secs = (byte) (seconds % 60);
            String timeText = new StringBuffer().append(NumberUtil.padLeft(hours, 2)).append(":").append(NumberUtil.padLeft(minutes, 2)).append(":")
                    .append(NumberUtil.padLeft(secs, 2)).toString();
            // The frame is centred on screen, the soft keys sit on its bottom row, and the title
            // and the time are drawn one lineHeight apart at panelX2, colW.
            DrawUtil.drawFrame(Screen.width - (iconWidth + Screen.padding + 4) >> 1, (Screen.height - iconHeight) / 2, iconWidth + Screen.padding + 4, iconHeight,
                    new int[]{6494722, 16777215, 16763066, 11370322}, true, (byte) 1);
            GameCanvas.getInstance().drawSoftKeysAt(graphics, iconPosition[0], iconPosition[1], iconPosition[2], boxHighlighted, (Screen.width - iconWidth) / 2 - (Screen.padding >> 1) - 2,
                    (Screen.height - iconHeight) / 2 + iconHeight - Screen.lineHeight - 2, iconWidth + Screen.padding + 4);
            TextUtil.drawOutlinedText(graphics, 16711680, 16776960, dict.get(103), panelX2, colW, 20);
            TextUtil.drawOutlinedText(graphics, 16711680, 16776960, timeText, panelX2, colW + Screen.lineHeight, 20);
        }
    }

    /**
     * Maps the four direction key slots to codes 1, 3, 4 and 2, or -1 when none is pressed in this
     * tick, so a press moves the map cursor once. These codes reach handleMapKey as keys and must
     * not equal 65536 or 131072.
     */
    public byte pressedDirection() {
        if (GameCanvas.getInstance().isPressed(GameCanvas.getInstance().equippedSlots[0])) {
            return 1;
        }
        if (GameCanvas.getInstance().isPressed(GameCanvas.getInstance().equippedSlots[1])) {
            return 3;
        }
        if (GameCanvas.getInstance().isPressed(GameCanvas.getInstance().equippedSlots[2])) {
            return 4;
        }
        if (GameCanvas.getInstance().isPressed(GameCanvas.getInstance().equippedSlots[3])) {
            return 2;
        }
        return -1;
    }

    public void handleInput() {
        // The four target flags last for one update: they are cleared here and may be set again
        // below.
        canMoveHere = false;
        blockedFlag = false;
        quitRequested = false;
        cancelFlag = false;
        // Auto play asks for a target on every update while no dialog is open and no route is
        // being walked.
        if (Settings.autoPlayEnabled && Hero.instance.autoMode == 1 && !GameCanvas.getInstance().dialogOpen && !routeActive) {
            canMoveHere = true;
        }
        switch (mode) {
            case -54:
                // Releasing 131072 closes the box, marks the game as saving, opens screen 7, sends
                // action -23 and restores the soft keys.
                if (GameCanvas.getInstance().isReleased(131072)) {
                    mode = 0;
                    GameData.getInstance().isSaving = true;
                    ScreenManager.getInstance().setScreen((byte) 7);
                    MenuController.getInstance().sendAction((byte) -23, dict.get(104), (byte) 2);
                    updateAutoTarget();
                }
                break;
            case 0:
                // Shortcut keys are handled first and end the call.
                if (handleShortcut(GameCanvas.getInstance().getPressedIndex())) {
                    return;
                }
                // 131072 goes with rightButtonStyle: pressing it shows style 1, and releasing it
                // resets the style and updates the battle state.
                if (GameCanvas.getInstance().isReleased(131072)) {
                    GameCanvas.getInstance().rightButtonStyle = 0;
                    Hero.instance.updateBattleState();
                    break;
                }
                if (GameCanvas.getInstance().isPressed(131072)) {
                    GameCanvas.getInstance().rightButtonStyle = 1;
                    break;
                }
                // With neither 65536 nor 262144 released, pressing 2048 asks for a target cycle;
                // otherwise 512 toggles the display, 1024 cycles to priority 1, key 1 opens screen
                // 42, and anything else goes to direction and bar handling.
                if (!GameCanvas.getInstance().isReleased(65536) && !GameCanvas.getInstance().isReleased(262144)) {
                    if (!GameCanvas.getInstance().isPressed(2048) && (!GameCanvas.getInstance().isReleased(262144) || GameData.getInstance().pendingCount > 0)) {
                        if (GameCanvas.getInstance().isPressed(512)) {
                            toggleDisplayMode();
                            break;
                        }
                        if (GameCanvas.getInstance().isPressed(1024)) {
                            quitRequested = true;
                            break;
                        }
                        if (GameCanvas.getInstance().isPressed(1)) {
                            ScreenManager.getInstance().setScreen((byte) 3);
                            exitPending = true;
                            ActionController.getInstance().openScreen((byte) 42, actionLabel);
                            ActionController.getInstance().redraw = true;
                            ActionController.getInstance().updateItemCount();
                            break;
                        }
                        handleKeyPress(GameCanvas.getInstance().pressedKeys);
                        triggerSkill((int) GameCanvas.getInstance().getHeldIndex());
                        break;
                    }
                    blockedFlag = true;
                    break;
                }
                // While the ActionController screen is in mode -30, releasing 65536 or 262144 only
                // resets the hero's map state.
                if (getInstance().isActiveMenu(-30)) {
                    Hero.instance.resetMapState();
                    break;
                }
                if (GameCanvas.getInstance().isReleased(65536)) {
                    // Releasing 65536 in play mode, with the hero not frozen, opens screen 4 with
                    // a fresh selection list and action -30; otherwise it resets the map state.
                    if (getInstance().mode == 0 && !Hero.instance.isFrozen) {
                        GameData.getInstance().selectionList = new Vector(1, 1);
                        ScreenManager.getInstance().setScreen((byte) 4);
                        MenuScreen2.getInstance().setAction((byte) -30);
                        break;
                    }
                    Hero.instance.resetMapState();
                    break;
                }
                if (GameCanvas.getInstance().isReleased(262144)) {
                    // Releasing 262144 with no menus asks for a target cycle; with menus it resets
                    // the map state.
                    if (GameData.getInstance().menuCount == 0) {
                        blockedFlag = true;
                        break;
                    }
                    Hero.instance.resetMapState();
                }
                break;
            case 1:
                // Map mode: releasing 65536 or 262144 selects and resets leftButtonStyle, pressing
                // 65536 sets the style, releasing 131072 goes back, and a direction moves the
                // cursor one step.
                if (!GameCanvas.getInstance().isReleased(65536) && !GameCanvas.getInstance().isReleased(262144)) {
                    if (!GameCanvas.getInstance().isPressed(65536) && !GameCanvas.getInstance().isReleased(262144)) {
                        if (GameCanvas.getInstance().isReleased(131072)) {
                            handleMapKey(131072);
                            GameCanvas.getInstance().rightButtonStyle = 0;
                            break;
                        }
                        if (GameCanvas.getInstance().isPressed(131072)) {
                            GameCanvas.getInstance().rightButtonStyle = 1;
                            break;
                        }
                        byte direction = pressedDirection();
                        if (direction != -1) {
                            handleMapKey(direction);
                        }
                        break;
                    }
                    GameCanvas.getInstance().leftButtonStyle = 1;
                    break;
                }
                handleMapKey(65536);
                GameCanvas.getInstance().leftButtonStyle = 0;
                break;
            default:
                break;
        }
    }

    public boolean requestMoveTo(byte tileX, byte tileY) {
        boolean moved = false;
        // Refused with text 31 when the hero cannot move (and is not in auto mode 1), is frozen,
        // or is not initialized.
        if (!Hero.instance.canMove && Hero.instance.autoMode != 1 || Hero.instance.isFrozen) {
            GameCanvas.getInstance().enqueueMessage(dict.get(31));
        } else if (Hero.instance.initialized) {
            // Any queued path (task kind 1) is removed before the new one is searched, so an
            // unreachable tile leaves the hero with no path. keepPath marks the new path as a tap
            // path that a direction key may replace (see sendMove).
            Hero.instance.removeTasks((byte) 1);
            byte[] path = new PathFinder(Hero.instance.tileX, Hero.instance.tileY, tileX, tileY, (byte) 0, (byte) 0).getPath();
            // Returns true only when PathFinder found a path.
            if (path != null) {
                Hero.instance.keepPath = true;
                Hero.instance.pendingTargetX = tileX;
                Hero.instance.pendingTargetY = tileY;
                for (int i = 0; i < path.length; i++) {
                    Hero.instance.addTask((byte) 1, path[i]);
                }
                moved = true;
            }
        } else {
            GameCanvas.getInstance().enqueueMessage(dict.get(31));
        }
        return moved;
    }

    public void toggleDisplayMode() {
        // displayMode alternates between 0 and 1.
        displayMode++;
        if (displayMode > 1) {
            displayMode = 0;
        }
        if (Settings.clearStatusOnToggle) {
            hintTimer = 0;
            hintText = null;
        }
    }

    private void handleMapKey(int key) {
        if (key == 65536) {
            // Selecting does nothing while no point is under the cursor (effectIndex -1).
            if (actionState == 1 && effectIndex != -1) {
                // On the area map, selecting opens the map options panel on screen 8.
                ScreenManager.getInstance().setScreen((byte) 8);
                showOptions((byte) -4, Drawable.MAP_PANEL, (byte) 8);
            } else if (actionState == 2 && effectIndex != -1) {
                // On the world map, selecting a point returns to the area map: when
                // isTravelBlocked holds for the chosen id it opens at once, otherwise the point is
                // requested from the server.
                mode = 1;
                actionState = 1;
                if (isTravelBlocked((byte) 1, (byte) minX)) {
                    openMap();
                } else {
                    // GameCanvas stay blocked after the travel request. Nothing in this method
                    // unblocks them.
                    GameCanvas.getInstance().setEnabled(false);
                    PacketSender.getInstance().sendConditionalValue((byte) 5, WorldMap.getInstance().mapId, (byte) (effectIndex + 1), 0);
                    // the game menu (4) closes, as exitLevel closes it for the map that comes
                    ScreenManager.getInstance().close(4);
                }
            }
        } else if (key == 131072) {
            // Back: the area map closes, and the world map returns to the area map.
            if (actionState == 1) {
                closeMap();
            } else if (actionState == 2) {
                actionState = 1;
                openMap();
            }
        } else if (actionState == 1 || actionState == 2) {
            // Any other key is a direction code: the cursor moves 10 px within this map kind's
            // padding, and the nearest point within 25 px becomes the selection.
            short mapWidth = 0;
            short mapHeight = 0;
            if (actionState == 1) {
                mapWidth = WorldMap.getInstance().padLeft;
                mapHeight = WorldMap.getInstance().padRight;
            } else if (actionState == 2) {
                mapWidth = WorldMap.getInstance().padTop;
                mapHeight = WorldMap.getInstance().padBottom;
            }
            WorldMap.getInstance().moveCursor(key, cellCodes, position, mapWidth, mapHeight, 10);
            byte nearest = (byte) WorldMap.getInstance().findHitIndex(cellCodes, position, (byte) 25);
            if (nearest != -1) {
                // The tooltip moves only when the selection changes; the soft keys become (0, 4,
                // 2) with a point and (0, 100, 2) without one.
                if (nearest != effectIndex) {
                    effectIndex = nearest;
                    minX = colors[effectIndex];
                    // WorldMap point coordinates minus the map scroll give the tooltip's screen
                    // position.
                    int tipX = cellCodes[effectIndex][0] - GameData.getInstance().tileX;
                    int tipY = cellCodes[effectIndex][1] - GameData.getInstance().tileY;
                    if (effect == null) {
                        effect = new DialogBox();
                        effect.setVisible(true);
                    }
                    effect.show(new String[]{labelsList[effectIndex]}, (short) tipX, (short) tipY);
                }
                setTriple(0, 4, 2);
            } else {
                if (effect != null) {
                    effect.setVisible(false);
                    effect = null;
                }
                effectIndex = -1;
                minX = -1;
                setTriple(0, 100, 2);
            }
        }
    }

    public void openMap() {
        // Shared pieces are loaded once: the flag animation and four legend icons.
        if (cursorSprite2 == null) {
            cursorSprite2 = ImageLoader.loadAnimation(3, "flag", "flag", "flag", "ingame");
        }
        if (WorldMap.getInstance().legendIcons == null) {
            WorldMap.getInstance().legendIcons = new Image[4];
            for (int i = 0; i < WorldMap.getInstance().legendIcons.length; i++) {
                WorldMap.getInstance().legendIcons[i] = ImageLoader.loadImage(new StringBuffer().append(Drawable.LEGEND[i][5]).append("").toString(), ScreenManager.getIconSize());
            }
        }
        mapData = (byte[][]) null;
        if (actionState == 1) {
            // Area map: the picture comes from AreaMap/<mapName>, and its points, ids and names
            // from WorldMap's tile arrays.
            WorldMap.getInstance().mapSprite = ImageLoader.loadAnimation(3, new StringBuffer().append("AreaMap/").append(WorldMap.getInstance().mapName).toString(),
                    new StringBuffer().append(WorldMap.getInstance().mapName).append("").toString(),
                    new StringBuffer().append(WorldMap.getInstance().spawnTableCount).append("").toString(), "ingame");
            cellCodes = WorldMap.getInstance().tileAttrs;
            colors = WorldMap.getInstance().tileIndex;
            labelsList = WorldMap.getInstance().tileNames;
            effectIndex = -1;
            // Looks for the current area among the map's ids. cellCodes, colors and labelsList are
            // indexed together and must have the same length.
            int i = 0;
            while (i < colors.length) {
                if (colors[i] != WorldMap.getInstance().mapId) {
                    i++;
                    continue;
                }
                effectIndex = (byte) i;
                lastIndex2 = effectIndex;
                minX = colors[i];
                position = new short[]{cellCodes[effectIndex][0], cellCodes[effectIndex][1]};
                break;
            }
            // Not on any listed point: the first point is shown, and lastIndex2 -1 records that
            // the player is not at any of them. An empty id list would fail here on index 0.
            if (effectIndex == -1) {
                effectIndex = 0;
                lastIndex2 = -1;
                minX = colors[effectIndex];
                position = new short[]{cellCodes[effectIndex][0], cellCodes[effectIndex][1]};
            }
            // The view is scrolled around the starting point and the tooltip placed at its screen
            // position.
            WorldMap.getInstance().clampView(cellCodes[effectIndex][0], cellCodes[effectIndex][1], WorldMap.getInstance().padLeft, WorldMap.getInstance().padRight);
            int tipX = cellCodes[effectIndex][0] - GameData.getInstance().tileX;
            int tipY = cellCodes[effectIndex][1] - GameData.getInstance().tileY;
            effect = new DialogBox();
            effect.show(new String[]{labelsList[effectIndex]}, (short) tipX, (short) tipY);
            effect.setVisible(true);
            if (cursorSprite2 != null) {
                cursorSprite2.setFrame(0);
            }
            // Soft keys for the area map.
            setTriple(0, 4, 2);
            return;
        }
        // World map: the same steps with the WorldMap/<altMapName> picture, the alt arrays,
        // worldId, and the top and bottom padding.
        if (actionState == 2) {
            WorldMap.getInstance().frameSprite = ImageLoader.loadAnimation(3, new StringBuffer().append("WorldMap/").append(WorldMap.getInstance().altMapName).toString(),
                    new StringBuffer().append(WorldMap.getInstance().altMapName).append("").toString(),
                    new StringBuffer().append(WorldMap.getInstance().worldMapVariant).append("").toString(), "ingame");
            cellCodes = WorldMap.getInstance().altTileAttrs;
            colors = WorldMap.getInstance().altTileIndex;
            labelsList = WorldMap.getInstance().altTileNames;
            effectIndex = -1;
            int i = 0;
            while (i < colors.length) {
                if (colors[i] != WorldMap.getInstance().worldId) {
                    i++;
                    continue;
                }
                effectIndex = (byte) i;
                lastIndex2 = effectIndex;
                minX = colors[i];
                position = new short[]{cellCodes[effectIndex][0], cellCodes[effectIndex][1]};
                break;
            }
            if (effectIndex == -1) {
                effectIndex = 0;
                lastIndex2 = -1;
                minX = colors[effectIndex];
                position = new short[]{cellCodes[effectIndex][0], cellCodes[effectIndex][1]};
            }
            WorldMap.getInstance().clampView(cellCodes[effectIndex][0], cellCodes[effectIndex][1], WorldMap.getInstance().padTop, WorldMap.getInstance().padBottom);
            int tipX = cellCodes[effectIndex][0] - GameData.getInstance().tileX;
            int tipY = cellCodes[effectIndex][1] - GameData.getInstance().tileY;
            effect = new DialogBox();
            effect.show(new String[]{labelsList[effectIndex]}, (short) tipX, (short) tipY);
            effect.setVisible(true);
            if (cursorSprite2 != null) {
                cursorSprite2.setFrame(0);
            }
            setTriple(0, 27, 2);
            return;
        }
    }

    private void releaseFlag() {
        // Called on every update in map mode.
        if (cursorSprite2 != null) {
            cursorSprite2.release();
        }
    }

    private void drawMapIcons(Graphics graphics) {
        // Each legend icon is drawn at the region its Drawable.LEGEND row gives, and only when the
        // loaded icon array matches the table's length.
        if (actionState == 2 || actionState == 1) {
            for (int i = 0; i < Drawable.LEGEND.length; i++) {
                if (WorldMap.getInstance().legendIcons != null && WorldMap.getInstance().legendIcons.length == Drawable.LEGEND.length && WorldMap.getInstance().legendIcons[i] != null) {
                    DrawUtil.drawRegion(WorldMap.getInstance().legendIcons[i], Drawable.LEGEND[i][0], Drawable.LEGEND[i][1], Drawable.LEGEND[i][2], Drawable.LEGEND[i][3], (short) 3);
                }
            }
        }
    }

    private void sendMove(byte step) {
        // A step is queued when the hero has no queued path. A tap path (keepPath) is replaced by
        // the step; any other queued path makes the key do nothing.
        if (Hero.instance.initialized) {
            if (Hero.instance.pathQueue.size() < 1) {
                Hero.instance.addTask((byte) 1, step);
            } else if (Hero.instance.keepPath) {
                Hero.instance.keepPath = false;
                Hero.instance.removeTasks((byte) 1);
                Hero.instance.addTask((byte) 1, step);
            }
        } else {
            GameCanvas.getInstance().enqueueMessage(offlineMessage);
        }
    }

    /**
     * Packet 7445: the type-3 slots of stepGrid keyed by key get their cooldown (column 1, ms),
     * its full length (column 2, ms) and their count (column 5). The order of the two times
     * follows 3593 (full length first).
     */
    public void setSlotTimer(byte key, int fullTime, int time, short count) {
        if (GameData.getInstance().stepGrid == null) {
            return;
        }
        for (byte row = 0; row < 26; row++) {
            if (GameData.getInstance().stepGrid[row][4] == 3 && GameData.getInstance().stepGrid[row][0] == key) {
                GameData.getInstance().stepGrid[row][1] = time;
                GameData.getInstance().stepGrid[row][2] = fullTime;
                GameData.getInstance().stepGrid[row][5] = count;
            }
        }
    }

    /**
     * Closes the action menu (MenuScreen2, the effect layer isActiveAction tests).
     */
    public void closeMenu() {
        if (GameCanvas.getInstance().effectLayer != null) {
            GameCanvas.getInstance().effectLayer.close();
            GameCanvas.getInstance().effectLayer = null;
        }
    }

    /**
     * Whether a request of this level already holds the menu, so a new member request of that
     * level would be refused (see tryChangeState).
     */
    public boolean hasPending(byte level, int id) {
        return GameCanvas.getInstance().enemyLayer != null && MenuController.getInstance().pendingAction >= level;
    }

    /**
     * Tells the player the member request is refused while another one is pending.
     */
    public void showPending() {
        refreshCommand((byte) 4, false);
    }

    /**
     * Releases the map images, icons and tooltip, then returns the HUD to mode 0 with no map
     * mode.
     */
    public void closeMap() {
        // Screen resources 3 are released while an overlay is up.
        if (GameCanvas.getInstance().overlay != null) {
            ScreenManager.getInstance().clearResources(3);
        }
        if (WorldMap.getInstance().mapSprite != null) {
            WorldMap.getInstance().mapSprite = null;
        }
        if (WorldMap.getInstance().frameSprite != null) {
            WorldMap.getInstance().frameSprite = null;
        }
        if (cursorSprite2 != null) {}
        if (WorldMap.getInstance().legendIcons != null) {
            for (int i = 0; i < WorldMap.getInstance().legendIcons.length; i++) {
                WorldMap.getInstance().legendIcons[i] = null;
            }
            WorldMap.getInstance().legendIcons = null;
        }
        if (effect != null) {
            effect.setVisible(false);
            effect = null;
        }
        mode = 0;
        actionState = 0;
        cellCodes = (short[][]) null;
        labelsList = null;
        colors = null;
        mapData = (byte[][]) null;
        // With mode back at 0, the soft keys are recomputed for the current target.
        updateAutoTarget();
    }

    public boolean isTravelBlocked(byte mapType, byte mapId) {
        // Area kind (1): true only for the current worldId when the world is restricted and
        // restrictedWorldId is that same nonzero id. World kind (2): follows areaRestricted.
        boolean blocked = false;
        if (mapType == 1) {
            if (mapId == WorldMap.getInstance().worldId && WorldMap.getInstance().restricted && WorldMap.getInstance().restrictedWorldId != 0 && mapId == WorldMap.getInstance().restrictedWorldId) {
                blocked = true;
            }
        } else if (mapType == 2 && WorldMap.getInstance().areaRestricted) {
            blocked = true;
        }
        return blocked;
    }

    public void loadIcon(short iconId, String folder) {
        // Images are cached by icon id; a failed load is not cached and is tried again on the next
        // call.
        if (GameData.getInstance().imageTable == null) {
            GameData.getInstance().imageTable = new Hashtable();
        }
        if (!GameData.getInstance().imageTable.containsKey(new Integer(iconId))) {
            Image image = ImageLoader.loadImage(new StringBuffer().append(iconId).append("").toString(), folder);
            if (image != null) {
                GameData.getInstance().imageTable.put(new Integer(iconId), image);
            }
        }
    }

    public Image getIcon(int iconId) {
        // Falls back to overlayImage when the icon is not cached.
        Image image = null;
        if (GameData.getInstance().imageTable != null && GameData.getInstance().imageTable.containsKey(new Integer(iconId))) {
            image = (Image) GameData.getInstance().imageTable.get(new Integer(iconId));
        }
        if (image == null) {
            image = GameData.getInstance().overlayImage;
        }
        return image;
    }

    public void handleTap() {
        // Taps move the hero only when it may move (or auto mode 1 is on) and it is not frozen.
        if ((Hero.instance.canMove || Hero.instance.autoMode == 1) && !Hero.instance.isFrozen) {
            byte[] tile = GameCanvas.getInstance().getTileCoords(true);
            if (tile != null) {
                boolean handled = false;
                int roll = (int) NumberUtil.randomRange(7, 2);
                // A tap on a tile inside the view goes to tryMove first; when that succeeds and
                // the hero holds a pendingTarget, the tap is redirected there as a route and path
                // finding takes over.
                if (fitsIn(tile[0], tile[1], false)) {
                    handled = Hero.instance.tryMove(tile[0], tile[1], true, false, (byte) 0);
                    if (Hero.instance.pendingTarget != null && handled) {
                        tile = Hero.instance.pendingTarget;
                        handled = false;
                        routeFound = true;
                    }
                }
                // Anything tryMove did not handle is routed by requestMoveTo; an accepted route
                // restarts the marker timer, stores the tile and turns the marker toward the tap.
                if (!handled && Hero.instance.initialized) {
                    if (tile != null) {
                        // A rejected or unreachable move leaves prevTool/idleValue, lastTickTime and
                        // highlightIndex unchanged.
                        if (requestMoveTo(tile[0], tile[1])) {
                            // cancelOnMove stops walking toward a target when a tap route starts.
                            if (Settings.cancelOnMove && Hero.instance.walking) {
                                Hero.instance.walking = false;
                                Hero.instance.walkTargetId = -1;
                            }
                            idleTicks = 0;
                            prevTool = tile[0];
                            idleValue = tile[1];
                            lastTickTime += 1L;
                            updateTapDirection();
                            if (routeFound) {
                                routeActive = true;
                            }
                        }
                        // pendingTarget and routeFound are used up by this tap whether or not the
                        // route was accepted.
                        Hero.instance.pendingTarget = null;
                    }
                    routeFound = false;
                }
            }
        }
    }

    // Picks one of eight directions from the scale between the tap and the player;
    // even and odd tap counts alternate between the two frames of each direction.
    private void updateTapDirection() {
        int pointerX = GameCanvas.getInstance().pointerX;
        int pointerY = GameCanvas.getInstance().pointerY;
        int playerX = Hero.instance.pixelX - GameData.getInstance().mapX;
        // The player point is the feet, 1 px above pixelY in screen coordinates.
        int playerY = Hero.instance.pixelY - GameData.getInstance().mapY - 16 + 15;
        // A tap in the same column as the player would divide by zero. The huge scale forces the
        // vertical branch instead.
        if (pointerX == playerX) {
            scale = 999999.0F;
        } else {
            scale = (float) (pointerY - playerY) / (pointerX - playerX);
        }
        // A scale within ±1 means the tap is more sideways than vertical. Pointer (100,50) against
        // player (60,40) gives 10 / 40 = 0.25 and lies to the right, so it becomes 7 or 6. Screen
        // y grows downward, so pointerY > playerY below means a tap under the player.
        if (scale >= -1.0F && scale <= 1.0F) {
            if (pointerX < playerX) {
                // lastTickTime is static, so the frame alternation is shared by every instance and
                // counts only moves that were accepted.
                if (lastTickTime % 2L == 0L) {
                    highlightIndex = 5;
                } else {
                    highlightIndex = 4;
                }
            } else if (pointerX >= playerX) {
                if (lastTickTime % 2L == 0L) {
                    highlightIndex = 7;
                } else {
                    highlightIndex = 6;
                }
            }
        } else if (pointerY > playerY) {
            if (lastTickTime % 2L == 0L) {
                highlightIndex = 3;
            } else {
                highlightIndex = 2;
            }
        } else if (pointerY <= playerY) {
            if (lastTickTime % 2L == 0L) {
                highlightIndex = 1;
            } else {
                highlightIndex = 0;
            }
        }
    }

    public void updateState() {
        // Tap handling, called by update while the pointer is down and input is active. The first
        // box that consumes the tap wins, so the order of these tests decides which control owns
        // overlapping areas.
        switch (this.mode) {
            case -54: {
                // The right soft key closes the play-time box the same way the key does.
                if (GameCanvas.getInstance().consumeRightTap()) {
                    this.mode = 0;
                    GameData.getInstance().isSaving = true;
                    ScreenManager.getInstance().setScreen((byte) 7);
                    MenuController.getInstance().sendAction((byte) -23, dict.get(104), (byte) 2);
                    updateAutoTarget();
                }
                break;
            }
            case 0: {
                // Buttons 1 and 0 react only with a target or a tap path: button 1 updates the
                // battle state when soft key 2 shows code 2, button 0 opens the menu state. Then
                // button 2 updates the battle state, button 3 asks for a target cycle, button 4
                // opens screen 42 and button 5 toggles dragging.
                if (((GameData.getInstance().totalCount > 0) || (Hero.instance.keepPath)) && (GameCanvas.getInstance().consumeTap(marginX - 16, marginY - 16, 32, 32))) {
                    if (GameHud.getInstance().iconPosition[2] == 2) {
                        Hero.instance.updateBattleState();
                    }
                } else if (((GameData.getInstance().totalCount > 0) || (Hero.instance.keepPath)) && (GameCanvas.getInstance().consumeTap(panelX - 16, panelY - 16, 32, 32))) {
                    Hero.instance.updateMenuState();
                } else if (GameCanvas.getInstance().consumeTap(clockTicks - 16, counter - 16, 32, 32)) {
                    GameCanvas.getInstance().rightButtonStyle = 1;
                    GameCanvas.getInstance().rightButtonStyle = 0;
                    Hero.instance.updateBattleState();
                } else if (GameCanvas.getInstance().consumeTap(cellH - 16, bottomY - 16, 32, 32)) {
                    this.blockedFlag = true;
                } else if (GameCanvas.getInstance().consumeTap(bottomLabelX - 16, bottomY - 16, 32, 32)) {
                    ScreenManager.getInstance().setScreen((byte) 3);
                    this.exitPending = true;
                    ActionController.getInstance().openScreen((byte) 42, this.actionLabel);
                    ActionController.getInstance().awaitingResponse = true;
                    ActionController.getInstance().reloadCurrent();
                } else if (GameCanvas.getInstance().consumeTap(cellW - 16, counter - 16, 32, 32)) {
                    this.dragging = !this.dragging;
                } else if ((!this.dragging) && (GameCanvas.getInstance().consumeTap((this.hudLeft - 11) + 176, GameConfig.screenHeight - GameConfig.padding - 27, 26, 27))) {
                    // While dragging, page toggle and slot taps are ignored; here the 26 x 27 box
                    // over the ninth cell flips the page.
                    toggleFrame();
                } else if ((!this.dragging) && (GameCanvas.getInstance().consumeTap(this.hudLeft - 10, GameConfig.screenHeight - GameConfig.padding - 23, (8 * (this.slotWidth + this.slotGap)) + 22, GameConfig.rowHeight))) {
                    int tapPos = GameCanvas.getInstance().tapX;
                    // skip over the 26 pixel wide button that sits inside the slot row
                    if (GameCanvas.getInstance().tapX > (this.hudLeft - 11) + 176 + 26) {
                        tapPos -= 26;
                    }
                    // 22 px cells counted from hudLeft - 11 after the 26 px button has been
                    // skipped. Example with hudLeft 32: x 60 gives cell 1, and x 230 lies past the
                    // button's end at 223 and gives (204 - 32 + 11) / 22 = 8.
                    byte index = (byte) ((tapPos - this.hudLeft + 11) / 22);
                    // The slot is both activated and, for command slots, replayed as a direction.
                    activateSlot(GameCanvas.getInstance().slotMapping[index]);
                    triggerSkill(GameCanvas.getInstance().slotMapping[index]);
                } else if (GameCanvas.getInstance().tapY <= GameConfig.maxX) {
                    byte code = findHoveredIndex();
                    if (code != -1) {
                        if (tryChangeState((byte) 3, (byte) 1)) {
                            MenuController.getInstance().showChoice(code);
                        }
                    } else {
                        handleTap();
                    }
                }
                break;
            }
            case 1: {
                // Map mode: the soft buttons select and go back.
                if (GameCanvas.getInstance().consumeLeftButtonTap()) {
                    this.handleMapKey(65536);
                } else if (GameCanvas.getInstance().consumeRightButtonTap()) {
                    this.handleMapKey(131072);
                } else if (GameCanvas.getInstance().consumeTap(this.hudWidth, GameConfig.screenHeight - hudTop + animFrame2, 9 * (slotWidth + slotGap), 22)) {
                    // The tap box is 9 cells, each (slotWidth + slotGap) px wide, so the index runs
                    // from 0 to 8 when the tap falls inside it.
                    byte index = (byte) ((GameCanvas.getInstance().tapX - this.hudWidth) / (this.slotWidth + this.slotGap));
                    // A bar tap selects only when its slot holds command 8, the one that opens the
                    // map.
                    if (((GameData.getInstance().stepGrid[GameCanvas.getInstance().slotMapping[index] + (13 * this.frameToggle)][4] == 1) && (GameData.getInstance().stepGrid[GameCanvas.getInstance().slotMapping[index] + (13 * this.frameToggle)][0] == 8))) {
                        this.handleMapKey(65536);
                    }
                } else {
                    // A tap anywhere else moves the cursor to the tap in map pixels, scrolls the
                    // view there and selects the nearest point within 30 px; tapping the point
                    // already selected confirms it.
                    int hit = 0;
                    if ((this.cellCodes != null) && (GameCanvas.getInstance().consumeTap(0, 0, GameConfig.screenWidth, GameConfig.screenHeight))) {
                        position[0] = (short) (GameCanvas.getInstance().tapX + GameData.getInstance().tileX);
                        position[1] = (short) (GameCanvas.getInstance().tapY + GameData.getInstance().tileY);
                        byte index = (byte) WorldMap.getInstance().findHitIndex(this.cellCodes, position, (byte) 30);
                        short padFirst = 0;
                        short padSecond = 0;
                        if (this.actionState == 1) {
                            padFirst = WorldMap.getInstance().padLeft;
                            padSecond = WorldMap.getInstance().padRight;
                        } else if (this.actionState == 2) {
                            padFirst = WorldMap.getInstance().padTop;
                            padSecond = WorldMap.getInstance().padBottom;
                        }
                        WorldMap.getInstance().clampView(position[0], position[1], padFirst, padSecond);
                        if (index != -1) {
                            if (index != effectIndex) {
                                effectIndex = index;
                                minX = this.colors[effectIndex];
                                int dx = this.cellCodes[effectIndex][0] - GameData.getInstance().tileX;
                                int dy = this.cellCodes[effectIndex][1] - GameData.getInstance().tileY;
                                if (effect == null) {
                                    effect = new DialogBox();
                                    effect.setVisible(true);
                                }
                                effect.show(new String[]{this.labelsList[effectIndex]}, (short) dx, (short) dy);
                            } else {
                                this.handleMapKey(65536);
                            }
                            setTriple(0, 4, 2);
                        } else {
                            effect = null;
                            effectIndex = -1;
                            minX = -1;
                            setTriple(0, 100, 2);
                        }
                    }
                    // Each Drawable.zones row {x, y, w, h, key} sends its key to handleMapKey when
                    // tapped.
                    if ((this.actionState == 2) || (this.actionState == 1)) {
                        for (int j = 0; j < Drawable.zones.length; j++) {
                            if (GameCanvas.getInstance().consumeTap(Drawable.zones[j][0], Drawable.zones[j][1], Drawable.zones[j][2], Drawable.zones[j][3])) {
                                this.handleMapKey(Drawable.zones[j][4]);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void animatePanel() {
        if (this.dragging) {
            // Example with slotWidth 22 and padding 2: the limit is 29, reached on the fourth
            // update (8, 16, 24, then 32 clamped).
            this.scrollOffset += 8;
            // The panel slides 8 px per call and stops at slotWidth + panelHeight + 5 when open and
            // at 0 when closed.
            if (this.scrollOffset >= this.slotWidth + GameConfig.padding + 5) {
                this.scrollOffset = this.slotWidth + GameConfig.padding + 5;
            }
        } else {
            this.scrollOffset -= 8;
            if (this.scrollOffset <= 0) {
                this.scrollOffset = 0;
            }
        }
    }

    private void renderContent(Graphics graphics) {
        // Below style 2 MessageLayout paints and reports the rows drawn; style 2 paints chat;
        // while not dirty drawCount is 0, so the next chat clip starts small.
        if (this.dirty && this.alphaMode < 2) {
            MessageLayout.getInstance().paintMessage(graphics);
            this.drawCount = MessageLayout.getInstance().rowsDrawn;
        } else if (this.dirty && this.alphaMode == 2) {
            if (this.chatLines != null) {
                this.drawChat(graphics);
            }
        } else {
            this.drawCount = 0;
        }
    }

    public void addFloatingNumber(int value, int kind) {
        // The first number starts rising at once (step 1); later ones wait at 0 until update
        // starts each behind the one before.
        if (this.blockedTiles == null) {
            this.blockedTiles = new int[1][3];
            this.blockedTiles[0][2] = 1;
        } else {
            // Grows the array by one; arraycopy copies the row references.
            int[][] previous = this.blockedTiles;
            this.blockedTiles = new int[previous.length + 1][3];
            System.arraycopy(previous, 0, this.blockedTiles, 0, previous.length);
        }
        this.blockedTiles[this.blockedTiles.length - 1][0] = value;
        this.blockedTiles[this.blockedTiles.length - 1][1] = kind;
    }

    private void drawFloatingNumbers(Graphics graphics) {
        // Numbers sit 30 px right of the hero, or 10 px left with a wider gap when the hero is in
        // the rightmost quarter of the map. Example: with 40 columns they switch sides beyond tile
        // 30.
        int textX = (Hero.instance.pixelX - GameData.getInstance().mapX) + 30;
        int textY = Hero.instance.pixelY - GameData.getInstance().mapY;
        int gap = 20;
        if (Hero.instance.tileX > (WorldMap.getInstance().mapCols * 3) / 4) {
            textX = (Hero.instance.pixelX - GameData.getInstance().mapX) - 10;
            gap = 24;
        }
        for (int i = 0; i < this.blockedTiles.length; i++) {
            // Only running rows are drawn, lifted by their step.
            if (this.blockedTiles[i][2] > 0) {
                if (this.blockedTiles[i][1] == 0) {
                    TextUtil.drawShadowText(graphics, this.kindZeroPrefix + this.blockedTiles[i][0], textX, textY - this.blockedTiles[i][2], 16773120, 15257595, gap);
                } else {
                    TextUtil.drawShadowText(graphics, this.kindOtherPrefix + this.blockedTiles[i][0], textX, textY - this.blockedTiles[i][2], 16747008, 15592917, gap);
                }
            }
        }
    }

    public void showBubble(String text) {
        // A bubble is added only when none is showing.
        if (this.events.isEmpty()) {
            this.events.addElement(new FloatingText((byte) 5, (byte) 13, text, this.bubbleX, this.bubbleY));
            this.hasBubble = true;
        }
    }

    private void drawBubbles(Graphics graphics) {
        int anchorX = 0;
        int anchorY = 0;
        // Bubbles sit 12 px below the hero's pixelY on screen, 20 px right or left of it by the
        // side getBubbleSide picks.
        int baseY = (Hero.instance.pixelY - GameData.getInstance().mapY) + 12;
        byte side = getBubbleSide(Hero.instance.direction);
        if (side == this.bubbleSideRight) {
            anchorX = (Hero.instance.pixelX - GameData.getInstance().mapX) + 20;
            anchorY = 20;
        } else if (side == this.bubbleSideLeft) {
            anchorX = (Hero.instance.pixelX - GameData.getInstance().mapX) - 20;
            anchorY = 24;
        }
        for (int i = 0; i < this.events.size(); i++) {
            FloatingText bubble = (FloatingText) this.events.elementAt(i);
            bubble.draw(graphics, anchorX - bubble.xOffset, baseY, anchorY);
        }
    }

    private byte getBubbleSide(byte direction) {
        // Direction 4 puts the bubble on the left and every other direction on the right.
        byte result = this.bubbleSideRight;
        if (direction == 3) {
            result = this.bubbleSideRight;
        } else if (direction == 4) {
            result = this.bubbleSideLeft;
        }
        return result;
    }

    private void removeExpiredBubbles() {
        if (this.events != null) {
            int i = 0;
            while (i < this.events.size()) {
                if (((FloatingText) this.events.elementAt(i)).isAlive()) {
                    i++;
                } else {
                    this.events.removeElementAt(i);
                    this.hasBubble = false;
                }
            }
        }
    }

    public void addChatMessage(String text, byte colorCode) {
        int color = 0;
        switch (colorCode) {
            case 1:
                color = 16711680;
                break;
            case 2:
                color = 5642007;
                break;
            case 3:
                color = 91905;
                break;
            case 4:
                color = 255;
                break;
            default:
                break;
        }
        if (this.alphaMode == 2) {
            setFrozen();
        }
        String[] lines = TextUtil.wrapLines(text, GameConfig.screenWidth);
        if (this.chatLines == null) {
            this.chatLines = new Vector(1, 1);
        }
        for (byte k = 0; k < lines.length; k++) {
            TextRun run = new TextRun();
            run.color = color;
            run.text = lines[k];
            this.chatLines.addElement(run);
        }
        // keep only the 10 newest lines
        byte excess = (byte) (this.chatLines.size() - 10);
        for (byte r = 0; r < excess; r++) {
            this.chatLines.removeElementAt(0);
        }
        if (GameData.getInstance().monsterList == null) {
            GameData.getInstance().monsterList = new Vector(1, 1);
        }
        TextRun run = new TextRun();
        run.color = color;
        run.text = text;
        GameData.getInstance().monsterList.addElement(run);
        if (GameData.getInstance().monsterList.size() > GameConfig.state) {
            GameData.getInstance().monsterList.removeElementAt(0);
        }
        if (GameCanvas.getInstance().mapLayer != null) {
            GameCanvas.getInstance().setDialogOpen(false);
            if (ActionController.getInstance().getMode() == 42) {
                ActionController.getInstance().awaitingResponse = false;
                ActionController.getInstance().reloadCurrent();
                ActionController.getInstance().updateItemCount();
            }
        }
    }

    public void handleMessage(ActionEntry entry) {
        try {
            GameData.getInstance().isPlaying = false;
            // Codes 200000 and 700000 keep the value the last 11521 request stored in x. Every
            // other code resets it.
            if ((entry.code != 200000) && (entry.code != 700000)) {
                this.x = 0;
            }
            if (GameData.getInstance().itemList == null) {
                GameData.getInstance().itemList = new Vector(1, 1);
            } else {
                byte lastKind = ((ActionEntry) GameData.getInstance().itemList.elementAt(GameData.getInstance().itemList.size() - 1)).type;
                if ((lastKind == 12) || (lastKind == 13) || (lastKind == 16) || (lastKind == 17) || (lastKind == 15) ||
                    (lastKind == -12) || (lastKind == 14) || (lastKind == 22)) {
                    GameData.getInstance().itemList.removeElementAt(GameData.getInstance().itemList.size() - 1);
                }
            }
            GameData.getInstance().itemList.addElement(entry);
            ActionController.getInstance().resetState();
            switch (entry.type) {
                case 0:
                case 16:
                    break;

                case 10:
                    ActionController.getInstance().showEntry();
                    break;

                case 11:
                case 14:
                case 22: {
                    ActionController.getInstance().openScreen((byte) 1, GameData.getInstance().serverName);
                    ActionController.getInstance().showEntry();
                    ActionController.getInstance().resetState();
                    break;
                }

                case 12: {
                    ActionController.getInstance().showDialog();
                    break;
                }

                case 13: {
                    if ((entry.menuType == 10) || (entry.menuType == 21) || (entry.menuType == 22) || (entry.menuType == 23) || (entry.menuType == 24) || (entry.menuType == 25)) {
                        ActionController.getInstance().openScreen((byte) -43, GameData.getInstance().serverName);
                    } else {
                        ActionController.getInstance().openScreen((byte) -39, GameData.getInstance().serverName);
                    }
                    break;
                }

                case 15: {
                    ActionController.getInstance().openScreen((byte) -127, ActionController.getInstance().title);
                    ActionController.getInstance().initPage((short) 0);
                    ActionController.getInstance().pageIndex = 0;
                    break;
                }

                case 17: {
                    ActionController.getInstance().openScreen((byte) -44, GameData.getInstance().serverName);
                    GameData.getInstance().cursorRow = 3;
                    break;
                }

                case 23: {
                    GameData.getInstance().serverPath = entry.text;
                    GameData.getInstance().responseBuffer = entry.labelTypes;
                    GameData.getInstance().menuLabels = entry.labels;
                    ActiveSession.getInstance().InfoBuild((byte) 21);
                    break;
                }

                default: {
                    PacketSender.getInstance().handleDialogChoice((short) 0, (short) 0, 0);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        GameData.getInstance().isPlaying = true;
    }

    public Building getEntityById(int id) {
        if (GameData.getInstance().questTable == null) {
            GameData.getInstance().questTable = new Hashtable();
        }
        Building entity;
        synchronized (GameData.getInstance().questTable) {
            entity = (Building) GameData.getInstance().questTable.get(new Integer(id));
        }
        return entity;
    }

    public void pickRandomEntity() {
        Random random = new Random();
        if (Math.abs(random.nextInt()) % 100 < this.pendingCount * 10) {
            byte targetIndex = (byte) (Math.abs(random.nextInt()) % this.pendingCount);
            byte seen = 0;
            if ((GameData.getInstance().questTable == null) || GameData.getInstance().questTable.isEmpty()) {
                return;
            }
            Enumeration enumeration = GameData.getInstance().questTable.elements();
            while (enumeration.hasMoreElements()) {
                Building entity = (Building) enumeration.nextElement();
                if (entity.label != null) {
                    if (entity.claimed == 0) {
                        if (seen >= targetIndex) {
                            entity.claimed = 1;
                            this.buildingTargetId = entity.roleId;
                            break;
                        }
                        seen++;
                    }
                }
            }
        }
    }

    public void pickRandomProp() {
        int target = Math.abs(new Random().nextInt()) % GameData.getInstance().mapTable.size();
        int index = 0;
        Enumeration enumeration = GameData.getInstance().mapTable.elements();
        while (true) {
            if (enumeration.hasMoreElements()) {
                if (target == index) {
                    Mark mark = (Mark) enumeration.nextElement();
                    if (mark != null && mark.target != null) {
                        if (mark.picked == 0) {
                            mark.picked = 1;
                            this.markTargetId = mark.roleId;
                        }
                    }
                    break;
                }
                enumeration.nextElement();
                ++index;
                continue;
            }
            break;
        }
    }

    public boolean isLevelAt(int level, int code) {
        if (GameData.getInstance().mainMenu == null) {
            return false;
        }
        if (GameData.getInstance().totalCount != level) {
            return false;
        }
        // This is true only when a main menu exists, totalCount equals level and x (the value the
        // last 11521 request sent) equals code.
        if (this.x != code) {
            return false;
        }
        return true;
    }

    public boolean isActiveMenu(int menu) {
        if (ActionController.instance == null) {
            return false;
        }
        if (ActionController.getInstance().getMode() != menu) {
            return false;
        }
        return true;
    }

    public boolean isActiveAction(int action) {
        if (GameCanvas.getInstance().effectLayer == null) {
            return false;
        }
        if (MenuScreen2.getInstance().action != action) {
            return false;
        }
        return true;
    }

    public void setSlotState(int index, byte state) {
        ItemRef slot = null;
        slot = (ItemRef) GameData.getInstance().chestList.elementAt(index);
        // The old slot is passed before it is overwritten. Unlike setStateForKey, the packet is
        // sent even when the state is unchanged.
        setSlot(state, slot.id, slot.iconId, slot.name, index, slot.slot);
        slot.slot = state;
        PacketSender.getInstance().sendTypeIdFlag((byte) 2, slot.id, state);
    }

    public void setStateForKey(Integer key, byte state) {
        ItemData item = (ItemData) GameData.getInstance().menuTable.get(key);
        if (item.state == state) {
            return;
        }
        setSlot(state, item.itemType, 0, 0, 0, item.iconId, item.label, item.state);
        item.state = state;
        PacketSender.getInstance().sendTypeIdFlag((byte) 3, item.itemType, state);
    }

    public void setAndNotify(byte slot, byte value) {
        replaceSlot(slot, value);
        PacketSender.getInstance().sendTypeIdFlag((byte) 1, value, slot);
    }

    public void loadStateImage(short state) {
        if (this.entries == null) {
            this.entries = new Hashtable(1);
        }
        if (!getInstance().entries.containsKey(new Short(state))) {
            Image image = ImageLoader.loadImage(state + "", "states");
            if (image != null) {
                getInstance().entries.put(new Short(state), image);
            }
        }
    }

    public void unloadStateImage(short state) {
        Image image = null;
        if (this.entries == null) {
            this.entries = new Hashtable(1);
        }
        if (this.entries != null) {
            if (getInstance().entries.containsKey(new Short(state))) {
                image = ImageLoader.loadImage(state + "", "states");
                image = null;
                getInstance().entries.remove(new Short(state));
            }
        }
    }

    public Image getStateImage(short state) {
        Image image = null;
        if (getInstance().entries.containsKey(new Short(state))) {
            image = (Image) getInstance().entries.get(new Short(state));
        }
        return image;
    }

    public void addActiveState(short code) {
        short id = Drawable.stateIds[code];
        if (this.activeStates == null) {
            this.activeStates = new short[1];
            this.activeStates[0] = id;
            this.loadStateImage(id);
        } else {
            int i = 0;
            while (i < this.activeStates.length) {
                if (this.activeStates[i] == id) {
                    return;
                }
                ++i;
            }
            if (code == 5) {
                short[] previous = this.activeStates;
                this.activeStates = new short[previous.length + 1];
                System.arraycopy(previous, 0, this.activeStates, 1, previous.length);
                this.activeStates[0] = id;
            } else {
                short[] previous = this.activeStates;
                this.activeStates = new short[previous.length + 1];
                System.arraycopy(previous, 0, this.activeStates, 0, previous.length);
                this.activeStates[this.activeStates.length - 1] = id;
            }
            this.loadStateImage(id);
        }
    }

    public void removeActiveState(short code) {
        short id = Drawable.stateIds[code];
        if (this.activeStates == null) {
            return;
        }
        if (this.activeStates.length == 1) {
            if (this.activeStates[0] == id) {
                this.activeStates = null;
                return;
            }
        }
        int removed = 0;
        for (int i = 0; i < this.activeStates.length; i++) {
            if (this.activeStates[i] == id) {
                short[] arr = this.activeStates;
                this.activeStates = new short[this.activeStates.length - 1];
                if (i != 0) {
                    System.arraycopy(arr, 0, this.activeStates, 0, i);
                }
                if (i != arr.length - 1) {
                    System.arraycopy(arr, i + 1, this.activeStates, i, arr.length - i - 1);
                }
                this.unloadStateImage(id);
                break;
            }
        }
    }

    public void finishProgress(int key) {
        byte row = 0;
        for (row = 0; row < 26; row++) {
            if (GameData.getInstance().stepGrid[row][4] == 3 && GameData.getInstance().stepGrid[row][0] == key) {
                GameData.getInstance().stepGrid[row][1] = GameData.getInstance().stepGrid[row][2];
                if (GameData.getInstance().stepGrid[row][3] != 0) {
                    for (byte other = 0; other < 26; other++) {
                        if (GameData.getInstance().stepGrid[other][4] == 3 && GameData.getInstance().stepGrid[other][3] == GameData.getInstance().stepGrid[row][3] && GameData.getInstance().stepGrid[other][0] == key) {
                            GameData.getInstance().stepGrid[other][1] = GameData.getInstance().stepGrid[other][2];
                        }
                    }
                }
                break;
            }
        }
        Hero.instance.moveCooldown = 1500;
    }

    public void clearProgress(int key) {
        byte row = 0;
        for (row = 0; row < 26; row++) {
            if (GameData.getInstance().stepGrid[row][4] == 3 && GameData.getInstance().stepGrid[row][0] == key) {
                GameData.getInstance().stepGrid[row][1] = 0;
                if (GameData.getInstance().stepGrid[row][3] != 0) {
                    for (byte other = 0; other < 26; other++) {
                        if (GameData.getInstance().stepGrid[other][4] == 3 && GameData.getInstance().stepGrid[other][3] == GameData.getInstance().stepGrid[row][3]) {
                            GameData.getInstance().stepGrid[other][1] = 0;
                        }
                    }
                }
                break;
            }
        }
    }

	public void refreshItem(int groupId){
	    short groupValue=0;
	    for(int i=0;i<GameData.getInstance().chestList.size();i++){
	      ItemRef ref=(ItemRef)GameData.getInstance().chestList.elementAt(i);
	      if(ref.id==groupId){
		groupValue=ref.group;
		ref.current=ref.base;
		break;
	      }
	    }
	    if(groupValue!=0){
	      for(int i=0;i<GameData.getInstance().chestList.size();i++){
		ItemRef ref=(ItemRef)GameData.getInstance().chestList.elementAt(i);
		if(ref.group==groupValue){
		  ref.current=ref.base;
		}
	      }
	    }
	 }
	
	public void hideItem(int groupId){
	    short groupValue=0;
	    for(int i=0;i<GameData.getInstance().chestList.size();i++){
	      ItemRef ref=(ItemRef)GameData.getInstance().chestList.elementAt(i);
	      if(ref.id==groupId){
		groupValue=ref.group;
		ref.current=0;
		break;
	      }
	    }
	    if(groupValue!=0){
	      for(int i=0;i<GameData.getInstance().chestList.size();i++){
		ItemRef ref=(ItemRef)GameData.getInstance().chestList.elementAt(i);
		if(ref.group==groupValue){
		  ref.current=0;
		}
	      }
	    }
	 }
	
	
	// Inserts the entry after every queued entry whose slot is not greater than its own
	public void addEntry(SlotEntry entry){
		if(GameData.getInstance().messageQueue==null)
		return;
		byte insertAt=0;
		int unused=0;
		for(byte i=0;i<GameData.getInstance().messageQueue.size()
			&&((SlotEntry)GameData.getInstance().messageQueue.elementAt(i)).slot<=entry.slot;i++)
			insertAt++;
		
		GameData.getInstance().messageQueue.insertElementAt(entry,insertAt);
	}
	public void setTaskEnabled(String target,boolean value) {
		Enumeration units=GameData.getInstance().npcTable.elements();
		while(units.hasMoreElements()) {
			Unit unit = (Unit)units.nextElement();
			if(target.equals(unit.roleName)) {
				unit.visible=value;
				break;
			}
		}
	}
    public void refreshSlots(){
    	byte value=0;
    	byte[] indexs=new byte[4];
    	if(GameData.getInstance().messageQueue!=null)
		for(byte b2=0;b2<GameData.getInstance().messageQueue.size();b2++)
		{
			String name=((SlotEntry)GameData.getInstance().messageQueue.elementAt(b2)).name;
			byte slot=((SlotEntry)GameData.getInstance().messageQueue.elementAt(b2)).slot;
	    	if(!name.equals(Hero.instance.roleName)&&slot==Hero.instance.slot){
	    		indexs[value]=b2;
	    		value++;
	    	}
		}
    	if(value!=-1){
    		GameData.getInstance().packetBuffer=new byte[value];
    		
    		for(byte b3=0;b3<value;b3++){
	        	GameData.getInstance().packetBuffer[b3]=indexs[b3];
	      	}
    		
    		for(byte b5=0;b5<GameData.getInstance().packetBuffer.length;b5++){
    			SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(GameData.getInstance().packetBuffer[b5]);
    			Enumeration e=GameData.getInstance().npcTable.elements();
    			while(e.hasMoreElements()){
    				Unit npc=(Unit)e.nextElement();
    				if(npc.roleName.equals(slotEntry.label)){
    					// Zero hit points enable the entry (as applySlot does with the unit's hp).
    					if(npc.expAmount==0){
    						slotEntry.enabled=true;
    				}
    				else{
    					slotEntry.enabled=false;
    				}
    				slotEntry.value=npc.expAmount;
    				slotEntry.limit=npc.maxHp;
    				slotEntry.minValue=npc.hp;
    				slotEntry.maxValue=npc.mp;
    			  	}
    		  	}
    		}
    	}
    	else{
    		    GameData.getInstance().packetBuffer=null;
    	}
    }


    public void applySlot(Unit unit,int value,int newLimit){
    	if(unit!=null&&GameData.getInstance().packetBuffer!=null){
			for(byte b=0;b<GameData.getInstance().packetBuffer.length;b++){
				byte index=GameData.getInstance().packetBuffer[b];
				SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(index);
				if(slotEntry.label.equals(unit.roleName)&&slotEntry.slot==Hero.instance.slot){
					if(value==0){
						slotEntry.enabled=true;
					}
					else{
						slotEntry.enabled=false;
					}
					slotEntry.value=value;
					if(newLimit!=-1){
						slotEntry.limit=newLimit;
					}
					int limit=slotEntry.limit;
					if(limit!=-1&&slotEntry.value>limit){
						slotEntry.value=limit;
					}
					unit.visible=true;
					return;
				}
			}
			return;
    	}

	}
	public void applySlotLimit(Unit unit,int minValue,int newMax)  {
		if(unit!=null&&GameData.getInstance().packetBuffer!=null)
		{
			for(byte b=0;b<GameData.getInstance().packetBuffer.length;b++)
			{
				byte index=GameData.getInstance().packetBuffer[b];
				SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(index);
				if(slotEntry.label.equals(unit.roleName)&&slotEntry.slot==Hero.instance.slot)
				{
					slotEntry.minValue=minValue;
					if(newMax!=-1)
					{
						slotEntry.maxValue=newMax;
					}
					int max=slotEntry.maxValue;
					if(max!=-1&&slotEntry.minValue>max)
					{
						slotEntry.minValue=max;
					}
					unit.visible=true;
					return;
				}
			}
			return;
		}
		
	}
    public void applySlotById(int id,int value,int newLimit){
		byte b=0;
		while(b<GameData.getInstance().packetBuffer.length){
			byte index=GameData.getInstance().packetBuffer[b];
			SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(index);
			if(slotEntry.id!=id){
				b++;
				continue;
			}
			if(value==0){
				slotEntry.enabled=true;
			}
			else{
				slotEntry.enabled=false;
			}
			slotEntry.value=value;
			if(newLimit!=-1){
				slotEntry.limit=newLimit;
			}
			int limit=slotEntry.limit;
			if(limit!=-1&&slotEntry.value>limit){
				slotEntry.value=limit;
			}
			break;
		}

	}

	public void applyLimitById(int id,int minValue,int newMax){
		byte b=0;
		while(b<GameData.getInstance().packetBuffer.length){
			byte index=GameData.getInstance().packetBuffer[b];
			SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(index);
			if(slotEntry.id!=id){
				b++;
				continue;
			}
			slotEntry.minValue=minValue;
			if(newMax!=-1){
				slotEntry.maxValue=newMax;
			}
			int max=slotEntry.maxValue;
			if(max!=-1&&slotEntry.minValue>max){
				slotEntry.minValue=max;
			}
			break;
		}
	}
	public void checkLowHealth()  {
		Enumeration e=GameData.getInstance().stateTable.elements();
		while(e.hasMoreElements()){
			ItemData state=(ItemData)e.nextElement();
			if(state.current*100/state.max<=20){
				addActiveState((short)0);
				return;
			}
		}
		removeActiveState((short)0);
	}



	
	public void updateAutoTarget() {
		if(mode==0){
		if(GameData.getInstance().totalCount<0){
			if(Hero.instance.autoTarget == null)
				setTriple(iconPosition[0],100,3);
			else
				setTriple(iconPosition[0],1,3);

		}
		else if(GameData.getInstance().phaseIndex==1){
			if(GameData.getInstance().mainMenu.hasItems){
				if(GameData.getInstance().mainMenu.hasSelection&&GameData.getInstance().mainMenu.ready){
					if(GameData.getInstance().mainMenu.locked==false)
						setTriple(0,17,2);
					else
						setTriple(0,7,2);
				}
				else
					setTriple(0,100,2);
				
			}
			else setTriple(0,7,2);
		}
		else if(GameData.getInstance().phaseIndex==4){

				if(GameData.getInstance().gameCursor.opened)
					setTriple(0,14,2);
				else
					setTriple(0,100,2);
				
		}
		else if(GameData.getInstance().phaseIndex==5){
			if(GameData.getInstance().camera.ready){
				if(GameData.getInstance().camera.mode==0)
					setTriple(0,4,2);
				else setTriple(0,14,2);
			}
		}
		else if(!GameData.getInstance().dialogState.isHidden){
			if(GameData.getInstance().phaseIndex==3){
				setTriple(0,100,2);
			}
			else if(GameData.getInstance().dialogState.vipLevel==Hero.instance.vipLevel){
				setTriple(0,4,2);
			}else setTriple(0,100,2);
		}
		else if(Hero.instance.actionTimer>0&&Hero.instance.inCombat){
			setTriple(0,100,2);
		}
		else if(GameData.getInstance().dialogState.state==5){
			setTriple(0,100,2);
		}else setTriple(0,5,2);
		}
	}

	public void markSlotUsable(Unit unit){
		unit.status=2;
		if(unit.roleId!=Hero.instance.roleId)
		{
			if(GameData.getInstance().totalCount==unit.roleId){
				Hero.instance.resetMapState();
			}
		}
		else
		{
			unit.status=1;
			unit.rank=1;
			unit.level=0;
			unit.bonus=1;
		}

	}
	public void markSlotUnusable(Unit unit)  {
		if(unit.roleId!=Hero.instance.roleId)
		{
			unit.status=0;
		}
		else
		{
			unit.rank=2;
			unit.level=3;
			unit.bonus=-1;
		}
	}

    // Returns the buff/debuff cell under the pointer: 0-19 for the hero's rows, 20-39 for the target's
    public byte findHoveredIndex()  {
		byte hovered=-1;
		if(Hero.instance.buffs!=null&&GameCanvas.getInstance().consumeTap(GameData.playerSpeed+lastIndex,GameData.enemySpeed,72,9)
		||((Hero)Hero.instance).debuffs!=null&&GameCanvas.getInstance().consumeTap(GameData.playerSpeed+lastIndex,GameData.enemySpeed+9,72,9))
		{
			int offset=GameCanvas.getInstance().tapX-GameData.playerSpeed-lastIndex;
			int row=GameCanvas.getInstance().tapY-GameData.enemySpeed;
			hovered=(byte)(offset/9+row/9*10);
			if(isSlotValid(hovered)){
				commandCode=hovered;
			}
			else
			{
				hovered=-1;
			}
		}
		if(GameData.getInstance().dialogState!=null&&(GameData.getInstance().dialogState.buffs!=null&&GameCanvas.getInstance().consumeTap(GameData.maxHealth-72,GameData.maxMana,72,9)
		||((Role)GameData.getInstance().dialogState).debuffs!=null&&GameCanvas.getInstance().consumeTap(GameData.maxHealth-72,GameData.maxMana+9,72,9))){
			int offset=GameData.maxHealth-GameCanvas.getInstance().tapX;
			int row=GameCanvas.getInstance().tapY-GameData.maxMana;
			hovered=(byte)(offset/9+row/9*10+20);
			if(isSlotValid(hovered)){
				commandCode=hovered;
			}
			else{
				hovered=-1;
			}
	    }
		return hovered;
	}

public	void startTimer(int targetId,byte offsetSeconds,byte seconds,short total)
	{
		if(GameData.getInstance().npcTable!=null&&(Unit)GameData.getInstance().npcTable.get(new Integer(targetId))!=null){
			countdownTargetId=targetId;
			countdownFinished=false;
			countdownTotal=total*1000;
			countdownRemaining=seconds*1000;
			cameraX =offsetSeconds*1000;
			GameCanvas.getInstance().enqueueMessage((countdownRemaining/1000)+countdownSuffix);
		}
	}
public	void stopTimer(boolean showMessage){
		countdownFinished=false;
		countdownTotal=0;
		if(showMessage)
		{
			GameCanvas.getInstance().enqueueMessage(cancelMessage);
		}
		if(GameData.getInstance().npcTable!=null){
			Unit unit=(Unit)GameData.getInstance().npcTable.get(new Integer(countdownTargetId));

			if(unit!=null){
				unit.isHidden=false;
				if(countdownTargetId==GameData.getInstance().totalCount)
					Hero.instance.moveToMonster(GameData.getInstance().dialogState);
			}
		}
		countdownTargetId=-1;
	}

	public void advanceAnim()
	{
		animFrame++;
		if(animFrame>12)
			animFrame=0;
	}

	public void drawFrame(Graphics graphics1,int i,int j)
	{
		GameData.getInstance().fontSprite.drawFrame(graphics1,0,0,i,j);
	}

	public void drawNumber(Graphics graphics,int value,int x,int y)
	{
		StringBuffer strValue=new StringBuffer(Integer.toString(value));
		int imgWidth=-1;
		for(int i=0;i<strValue.length();i++){
			int digit=strValue.charAt(i)-'0';
				try{
					DrawUtil.drawRegion(GameData.getInstance().backgroundImage,x+i*7,y,digit*5,0,5,8,0,Graphics.TOP|Graphics.LEFT);
				}catch(Exception ignore){}
		}

	}

	public void drawSignedNumber(Graphics graphics1,int i,int j,int k)
	{
		boolean flag=true;
		if(i<0)
		{
			i=-i;
			flag=false;
		}
		
		StringBuffer strValue=new StringBuffer(Integer.toString(i));
		int imgWidth=-1;
		if(flag)
		{
			if(GameData.getInstance().frameImage!=null)
			{
				DrawUtil.drawRegion(GameData.getInstance().frameImage,j,k,60,0,5,8,0,Graphics.TOP|Graphics.LEFT);
			}
		}
		else
		if(GameData.getInstance().buttonImage!=null)
		{
			DrawUtil.drawRegion(GameData.getInstance().buttonImage,j,k,55,0,5,8,0,Graphics.TOP|Graphics.LEFT);
		}
		for(int l=0;l<strValue.length();l++)
		{
			int digit=strValue.charAt(l)-'0';
			try
			{
				if(flag)
				{
					if(GameData.getInstance().frameImage!=null)
					{
						DrawUtil.drawRegion(GameData.getInstance().frameImage,j+(l+1)*7,k,digit*5,0,5,8,0,Graphics.TOP|Graphics.LEFT);
					}
				}
				else
				if(GameData.getInstance().buttonImage!=null)
				{
						DrawUtil.drawRegion(GameData.getInstance().buttonImage,j+(l+1)*7,k,digit*5,0,5,8,0,Graphics.TOP|Graphics.LEFT);
				}
			}
			catch(Exception ignore)
			{}
		}

	}

	public void drawPlainNumber(Graphics graphics,int value,int x,int y)
	{
		StringBuffer strValue=new StringBuffer(Integer.toString(value));
		int imgWidth=-1;
		for(int i=0;i<strValue.length();i++)
		{
			int digit=strValue.charAt(i)-'0';
			DrawUtil.drawRegion(GameData.getInstance().iconImage,x+i*7,y,digit*5,0,5,8,0,Graphics.TOP|Graphics.LEFT);
		}

	}

	public void drawCenteredImage(Graphics graphics1,Image image,short x,short y,byte criteria)
	{
		if(image!=null)
		{
			DrawUtil.drawImage(image,x,(short)(y+(GameConfig.fontHeight-image.getHeight())/2),criteria);
		}
	}

	public void drawPanel(Graphics graphics,int value,int x,int y,int width,int height,boolean isSelected){
			int imgIndex=0;
			int selectPadding=19;
			short xi;
			if(isSelected){
				xi=(short)(x+selectPadding);
				width-=selectPadding;
			}
			else{
				xi=(short)x;
			}
	        graphics.setColor(11440201);
	        graphics.fillRect(xi, y, width, height);
	        graphics.setColor(8740692);
	        graphics.drawLine(xi, y, xi + width - 1, y);
	        graphics.drawLine(xi, y, xi, y + height - 1);
	        graphics.setColor(6298376);
	        graphics.drawLine(xi + 1, y + 1, xi + 1 + width - 2, y + 1);
	        graphics.drawLine(xi + 1, y + 2, xi + 1, y + height - 2);
	        graphics.setColor(11967068);
	        graphics.drawLine(xi + width - 2, y + 1, xi + width - 2,y + 1 + height - 2);
	        graphics.drawLine(xi + 1, y + height - 2, xi + 1 + width - 2, y + height - 2);
	        graphics.setColor(16777164);
	        graphics.drawLine(xi, y + height - 1, xi + width - 1, y + height - 1);
	        graphics.drawLine(xi + width - 1, y, xi + width - 1, y + height - 1);
	        if(value>=0)
	          	drawNumber(graphics,value,(short)(xi+4),y+4);
	        if(isSelected)
	          	drawFrame(graphics,xi-selectPadding,y+7);
	}
	public void drawEntry(Graphics graphics,SlotEntry entry,short x,short y,byte anchor)
	{
		int nameColor=0;
		int shadowColor=0;
		if(entry.highlighted){
			nameColor=entry.selected?1268117:13898001;
			shadowColor=16777215;
		}
		else{
			nameColor=GameConfig.colorPalette[0];
		}
		if(GameCanvas.getInstance().mapLayer!=null){
			ActionController.getInstance().topInset=GameCanvas.getInstance().barVisible?(int)ScrollableText.trackWidth:0;
			String txt=ActionController.getInstance().getItemDescription(entry);
			short kindX=(short)(GameConfig.screenWidth-GameConfig.defaultFont.stringWidth(txt)-18-3);
			int kindColor;
			if(entry.kind==3)
			{
				kindColor=entry.highlighted?12912648:GameConfig.colorPalette[0];
			}
			else
			if(entry.kind==2)
			{
				kindColor=entry.highlighted?15621517:GameConfig.colorPalette[0];
			}
			else
			{
				kindColor=entry.highlighted?0:GameConfig.colorPalette[0];
			}
			graphics.setColor(kindColor);
			graphics.drawString(entry.label,x,y,Graphics.TOP|Graphics.LEFT);
			if(entry.kind==1){
				graphics.drawString(dict.get(32),kindX-ActionController.getInstance().topInset,y,Graphics.TOP|Graphics.LEFT);
			}
			else if(entry.kind==2){
				graphics.drawString(dict.get(33),kindX-ActionController.getInstance().topInset,y,Graphics.TOP|Graphics.LEFT);
			}
			else if(entry.kind==3){
				graphics.drawString(dict.get(34),kindX-ActionController.getInstance().topInset,y,Graphics.TOP|Graphics.LEFT);
			}
		}
		else{
				drawLabel(graphics,entry.label,(short)(x+codeA),(short)(y+codeB/2+4),entry.value,entry.limit,entry.enabled);
				itemPanel.drawFrame(graphics, 0,0,0,y);
				drawLeftBadge(graphics,entry.value,entry.limit,0,y);
				drawRightBadge(graphics,entry.minValue,entry.maxValue,0,y);
				int iconY=y+(codeB>>1)-4;
				GameData.getInstance().dialogSprite.drawFrame(graphics,entry.iconIndex,0,19,iconY);
				if(entry.highlighted){
		        	  int countX=x+18-Integer.toString(entry.count).length()*4;
		        	  drawStars(graphics,entry.count,countX+4,y+codeB-9);
		        }
			}

	}
	private void drawLabel(Graphics graphics1,String label,short xi,short yi,int entrySelected,int entryFont,boolean drawGlass){
		int color=16777215;
		if(drawGlass){
			color=16711680;
		}
		TextUtil.drawShadowText(graphics1,label,xi,yi-16,color,0,Graphics.TOP|Graphics.LEFT);
	}

	   
	    public void drawStars(Graphics graphics,byte stars,int x,int y){
	        int starX=0;
	        if(stars==3)
	        {
	        	int frame=0;
	        }
	        else if(stars==2)
	        {
	        	int frame=1;
	        }
	        else
	        {
	        	int frame=2;
	        }
	    }


public void drawLines(Graphics graphics,String[] content,int textAlign,int y,byte scope)  {
	if(content==null){
	  return;
	}
	graphics.setColor(0);
	for(byte i=0;i<content.length;i++){
		graphics.drawString(content[i],textAlign,y+i*GameConfig.fontHeight,scope);
	}
}


public void drawTitleBar(Graphics graphics,String prefix,String activeTab,int tabColor,String countdownMessage)  {
	   short y=(short)(GameConfig.screenHeight-(GameConfig.fontHeight*2+GameConfig.screenCode+31));
	   Overlay.getInstance().setColor(13866046);
if(prefix!=null&&!prefix.equals("")){
	TextUtil.drawShadowText(graphics,prefix,GameConfig.screenWidth/2,7,GameConfig.colorTable[1],GameConfig.colorTable[0],Graphics.TOP|Graphics.HCENTER);
}
graphics.setColor(tabColor);
graphics.drawString(activeTab,GameConfig.screenWidth/2,GameConfig.fontHeight+GameConfig.screenCode+8,Graphics.TOP|Graphics.HCENTER);
if(countdownMessage!=null&&!countdownMessage.equals("")){
		// Places the countdown right of the centred tab. With screenWidth 240, width 60 and padding 4 it
		// starts at 152.
		short topX=(short)((GameConfig.screenWidth+GameConfig.defaultFont.stringWidth(activeTab)+GameConfig.spaceWidth)/2);
          graphics.setColor(0);
          graphics.drawString(countdownMessage,topX,GameConfig.fontHeight+GameConfig.screenCode+8, Graphics.LEFT|Graphics.TOP);
}
}
	public void loadItem(Hashtable map,int index){
		listGroups=null;
		GameData.getInstance().isLoaded=true;
		if(ActionController.getInstance()!=null){
			ActionController.getInstance().setDictionary(map,index);
		}
		addItemDetails((ItemData)map.get(new Integer(index)));
	}
	public void loadEntry( ItemData dw)
	{
		listGroups=null;
		GameData.getInstance().isLoaded=true;
		addItemDetails(dw);
	}
	
	private void appendGroup(Vector group){
		listGroups=appendVector(listGroups,group);
	}
	public Vector[] appendVector(Vector[] vectors,Vector entry) {
		Vector[] result;
		if(vectors==null){
			result=new Vector[1];
			result[0]=entry;
		}
		else{
			Vector[] arrayA=vectors;
			result=new Vector[arrayA.length+1];
			System.arraycopy(arrayA, 0, result, 0, arrayA.length);
			result[arrayA.length]=entry;
		}
		return result;
	}

    /**
     * Appends the detail lines of an item: name, requirements, stats,
     * uses, cost, bonuses and flavor text.
     *
     * @param item the item to describe
     */
    private void addItemDetails(ItemData item) {
        if (GameCanvas.getInstance().mapLayer != null &&
                GameData.getInstance().mainMenu != null &&
                item.code != -1) {

            Vector typeLines = new Vector(1, 1);
            TextRun typeRun = new TextRun();
            typeRun.color = 0;
            typeRun.text = new StringBuffer().append(dict.get(35)).append(item.code).toString();
            typeRun.kind = 1;
            typeLines.addElement(typeRun);
            appendGroup(typeLines);
        }

        if (item.kind == 1) {
            String prefixLabel = dict.get(36);
            if (GameConfig.defaultFont.stringWidth(prefixLabel) > GameConfig.screenWidth - 24) {
                // Too wide for one line: shown as two lines
                Vector tagFirst = new Vector(1, 1);
                TextRun firstRun = new TextRun();
                firstRun.color = 0xff0000;
                firstRun.text = dict.get(37);
                firstRun.kind = 1;
                tagFirst.addElement(firstRun);
                appendGroup(tagFirst);

                Vector tagSecond = new Vector(1, 1);
                TextRun secondRun = new TextRun();
                secondRun.color = 0xff0000;
                secondRun.text = dict.get(38);
                secondRun.kind = 1;
                tagSecond.addElement(secondRun);
                appendGroup(tagSecond);
            } else {
                Vector tagLine = new Vector(1, 1);
                TextRun tagRun = new TextRun();
                tagRun.color = 0xff0000;
                tagRun.text = dict.get(39);
                tagRun.kind = 1;
                tagLine.addElement(tagRun);
                appendGroup(tagLine);
            }
        }

        Vector stateLine = new Vector(1, 1);
        TextRun stateRun = new TextRun();
        // The state label is looked up directly by quality, which must be a valid index into
        // stateLabels. The line uses the item's own (quality) colour.
        stateRun.text = new StringBuffer().append(item.name)
                .append("(").append(GameConfig.stateLabels[item.quality]).append(")").toString();
        stateRun.color = item.color;
        stateRun.kind = 1;
        stateRun.kind = 1;
        stateLine.addElement(stateRun);
        appendGroup(stateLine);

        if (item.itemIndex != -1) {
            Vector itemLabelVect = new Vector(1, 1);
            TextRun itemLabelRun = new TextRun();
            itemLabelRun.color = 0;
            itemLabelRun.text = GameConfig.itemLabels[item.itemIndex];
            itemLabelRun.kind = 1;
            itemLabelVect.addElement(itemLabelRun);
            appendGroup(itemLabelVect);
        }

        Vector typeLabelVect = new Vector(1, 1);
        TextRun typeLabelRun = new TextRun();
        typeLabelRun.color = 0;
        if (item.slotIndex > 0 && item.slotIndex <= 3) {
            typeLabelRun.text = GameConfig.slotLabels[item.slotIndex - 1];
            typeLabelRun.kind = 0;
            typeLabelVect.addElement(typeLabelRun);
            appendGroup(typeLabelVect);
        }

        Vector equipVect = new Vector(1, 1);
        TextRun equipRun = new TextRun();
        if (item.level >= 10) {
            equipRun.text = GameConfig.tabLabels[item.level % 10];
            equipRun.kind = 0;
            equipVect.addElement(equipRun);
            appendGroup(equipVect);
        }

        // tradeFlag (attribute 6) 1 shows no range line. Types 2 and 3 pick a base label (40 or 43)
        // and then append suffix 41 when bound is 1, or 42 for any other value.
        if (item.tradeFlag != 1) {
            Vector vect = new Vector(1, 1);
            TextRun rrun = new TextRun();
            rrun.color = 0;
            if (item.tradeFlag == 2) {
                String range = dict.get(40);
                if (item.bound == 1) {
                    range = new StringBuffer().append(range).append(dict.get(41)).toString();
                }
                if (item.bound != 1) {
                    range = new StringBuffer().append(range).append(dict.get(42)).toString();
                }
                rrun.text = range;
            } else if (item.tradeFlag == 3) {
                String range = dict.get(43);
                if (item.bound == 1) {
                    range = new StringBuffer().append(range).append(dict.get(41)).toString();
                }
                if (item.bound != 1) {
                    range = new StringBuffer().append(range).append(dict.get(42)).toString();
                }
                rrun.text = range;
            }
            rrun.kind = 1;
            vect.addElement(rrun);
            appendGroup(vect);
        }

        Vector productUseVect = new Vector(1, 1);
        TextRun productUseRun = new TextRun();
        if (item.level >= 10 && Role.getDictName((byte) item.level) != null) {
            if (Role.canEquip(Hero.instance.faction, (byte) item.level)) {
                productUseRun.color = 0;
            } else {
                productUseRun.color = 0xff0000;
            }
            productUseRun.text = new StringBuffer().append(dict.get(44)).append(Role.getDictName((byte) item.level)).toString();
            productUseRun.kind = 0;
            productUseVect.addElement(productUseRun);
            appendGroup(productUseVect);
        }
        // The slot requirement gets its own TextRun and vector, appended as a separate group.
        if (item.slotIndex > 0 && Role.getDictName(item.slotIndex) != null) {
            productUseVect = new Vector(1, 1);
            productUseRun = new TextRun();
            if (Role.canUse(Hero.instance.faction, item.slotIndex)) {
                productUseRun.color = 0;
            } else {
                productUseRun.color = 0xff0000;
            }
            productUseRun.text = new StringBuffer().append(dict.get(44)).append(Role.getDictName(item.slotIndex)).toString();
            productUseRun.kind = 0;
            productUseVect.addElement(productUseRun);
            appendGroup(productUseVect);
        }

        if (!GameData.getInstance().isVisible) {
            // Blank spacer lines, one group each
            int extraLine = ActionController.getInstance().rowSpacing * 3 % GameConfig.fontHeight == 0 ? 0 : 1;
            String[] emptyLines = new String[ActionController.getInstance().rowSpacing * 3 / GameConfig.fontHeight + extraLine + 1];
            for (int i = 0; i < emptyLines.length; i++) {
                emptyLines[i] = " ";
            }
            for (byte idx = 0; idx < emptyLines.length; idx++) {
                Vector emptyVect = new Vector(1, 1);
                TextRun emptyRun = new TextRun();
                emptyRun.color = 0;
                emptyRun.text = emptyLines[idx];
                emptyRun.kind = 2;
                emptyVect.addElement(emptyRun);
                appendGroup(emptyVect);
            }
            GameData.getInstance().isMuted = true;
        }

        // 0: no stat values, 1: short layout (up to 4 values), 2: long layout
        byte vtID = 0;
        if (item.statValues != null) {
            vtID = (byte) (item.statValues.length <= 4 ? 1 : 2);
            Vector commandVect = buildStatLines(item.statValues, item.attrTypes, item.attrValues);
            if (commandVect != null && !commandVect.isEmpty()) {
                for (byte idx = 0; idx < commandVect.size(); idx++) {
                    Vector innerVect = new Vector(1, 1);
                    TextRun innerRun = new TextRun();
                    innerRun.color = 0;
                    innerRun.text = (String) commandVect.elementAt(idx);
                    innerRun.kind = 1;
                    innerVect.addElement(innerRun);
                    appendGroup(innerVect);
                }
            }
        }

        byte atkMinI = findIndex((byte) 25, item.attrTypes);
        byte atkMaxI = findIndex((byte) 26, item.attrTypes);
        if (atkMinI != -1) {
            Vector atkVect = new Vector(1, 1);
            StringBuffer atkBuf = new StringBuffer();
            atkBuf.append(dict.get(45));
            atkBuf.append(item.attrValues[atkMinI]);
            atkBuf.append("-");
            atkBuf.append(item.attrValues[atkMaxI]);
            String[] atkLines = TextUtil.wrapLines(atkBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < atkLines.length; idx++) {
                TextRun wrapped = new TextRun();
                wrapped.color = 0;
                wrapped.text = atkLines[idx];
                wrapped.kind = 1;
                atkVect.addElement(wrapped);
            }
            appendGroup(atkVect);
        }

        byte critMinI = findIndex((byte) 42, item.attrTypes);
        byte critMaxI = findIndex((byte) 41, item.attrTypes);
        if (critMinI != -1) {
            Vector critVect = new Vector(1, 1);
            StringBuffer critBuf = new StringBuffer();
            critBuf.append(dict.get(46));
            critBuf.append(item.attrValues[critMinI]);
            critBuf.append("-");
            critBuf.append(item.attrValues[critMaxI]);
            String[] critLines = TextUtil.wrapLines(critBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < critLines.length; idx++) {
                TextRun critRun = new TextRun();
                critRun.color = 0;
                critRun.text = critLines[idx];
                critRun.kind = 1;
                critVect.addElement(critRun);
            }
            appendGroup(critVect);
        }

        byte akIdx = findIndex((byte) 19, item.attrTypes);
        if (akIdx != -1) {
            Vector akVect = new Vector(1, 1);
            StringBuffer akBuf = new StringBuffer();
            akBuf.append(dict.get(47));
            akBuf.append(item.attrValues[akIdx]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 1 : 3] >= 1) {
                // Percentage share, rounded
                int share = (item.statValues[vtID == 1 ? 1 : 3] * item.attrValues[akIdx] * 10 + 50) / 100;
                akBuf.append("(");
                akBuf.append(share);
                akBuf.append(")");
            }
            String[] akLines = TextUtil.wrapLines(akBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < akLines.length; idx++) {
                TextRun akRun = new TextRun();
                akRun.color = 0;
                akRun.text = akLines[idx];
                akRun.kind = 1;
                akVect.addElement(akRun);
            }
            appendGroup(akVect);
        }

        byte af1Idx = findIndex((byte) 13, item.attrTypes);
        if (af1Idx != -1) {
            Vector af1Vect = new Vector(1, 1);
            StringBuffer af1Buf = new StringBuffer();
            af1Buf.append(dict.get(48));
            af1Buf.append(item.attrValues[af1Idx]);
            TextRun af1Run = new TextRun();
            af1Run.color = 969327;
            af1Run.text = af1Buf.toString();
            af1Run.kind = 1;
            af1Vect.addElement(af1Run);
            appendGroup(af1Vect);
        }

        byte af2Idx = findIndex((byte) 14, item.attrTypes);
        if (af2Idx != -1) {
            Vector af2Vect = new Vector(1, 1);
            StringBuffer af2Buf = new StringBuffer();
            af2Buf.append(dict.get(49));
            af2Buf.append(item.attrValues[af2Idx]);
            TextRun af2Run = new TextRun();
            af2Run.color = 969327;
            af2Run.text = af2Buf.toString();
            af2Run.kind = 1;
            af2Vect.addElement(af2Run);
            appendGroup(af2Vect);
        }

        byte woundIdx = findIndex((byte) 39, item.attrTypes);
        if (woundIdx != -1) {
            Vector woundVect = new Vector(1, 1);
            StringBuffer woundBuf = new StringBuffer();
            woundBuf.append(dict.get(50));
            woundBuf.append(item.attrValues[woundIdx]);
            TextRun woundRun = new TextRun();
            woundRun.color = 0;
            woundRun.text = woundBuf.toString();
            woundRun.kind = 1;
            woundVect.addElement(woundRun);
            appendGroup(woundVect);
        }

        byte critIdx = findIndex((byte) 40, item.attrTypes);
        if (critIdx != -1) {
            Vector critVect = new Vector(1, 1);
            StringBuffer critBuf = new StringBuffer();
            critBuf.append(dict.get(51));
            critBuf.append(item.attrValues[critIdx] / 1000);
            critBuf.append(".");
            critBuf.append(item.attrValues[critIdx] % 1000 / 100);
            critBuf.append(dict.get(52));
            TextRun critRun = new TextRun();
            critRun.color = 0;
            critRun.text = critBuf.toString();
            critRun.kind = 1;
            critVect.addElement(critRun);
            appendGroup(critVect);
        }

        new Vector(1, 1);
        StringBuffer chargeBuf = new StringBuffer();
        // A max of 0 means the item has no uses (wear), so no current/max line is shown.
        if (item.max != 0) {
            Vector chargeVect = new Vector(1, 1);
            chargeBuf.append(dict.get(53));
            chargeBuf.append(item.current);
            chargeBuf.append("/");
            chargeBuf.append(item.max);
            TextRun chargeRun = new TextRun();
            chargeRun.color = 0;
            chargeRun.text = chargeBuf.toString();
            chargeRun.kind = 1;
            chargeVect.addElement(chargeRun);
            appendGroup(chargeVect);
        }

        Vector rageVect = new Vector(1, 1);
        TextRun rageTxt = new TextRun();
        StringBuffer rageBuf = new StringBuffer();
        rageBuf.append(dict.get(54));
        rageBuf.append(item.itemLevel);
        rageBuf.append(dict.get(55));
        // The level line (itemLevel, attribute 4) is always added. It turns red only when the level
        // is strictly greater than the hero's (rage), so an equal value stays black.
        rageTxt.color = item.itemLevel > Hero.instance.rage ? 0xFF0000 : 0;
        rageTxt.text = rageBuf.toString();
        rageTxt.kind = 0;
        rageVect.addElement(rageTxt);
        appendGroup(rageVect);

        byte riceIdx = findIndex((byte) 9, item.attrTypes);
        if (riceIdx != -1) {
            Vector riceVect = new Vector(1, 1);
            StringBuffer riceBuf = new StringBuffer();
            riceBuf.append(dict.get(56));
            riceBuf.append(item.attrValues[riceIdx]);
            TextRun riceRun = new TextRun();
            riceRun.color = 969327;
            riceRun.text = riceBuf.toString();
            riceRun.kind = 1;
            riceVect.addElement(riceRun);
            appendGroup(riceVect);
        }

        byte saltIdx = findIndex((byte) 11, item.attrTypes);
        if (saltIdx != -1) {
            Vector saltVect = new Vector(1, 1);
            StringBuffer saltBuf = new StringBuffer();
            saltBuf.append(dict.get(57));
            saltBuf.append(item.attrValues[saltIdx]);
            TextRun saltRun = new TextRun();
            saltRun.color = 969327;
            saltRun.text = saltBuf.toString();
            saltRun.kind = 1;
            saltVect.addElement(saltRun);
            appendGroup(saltVect);
        }

        byte faithIdx = findIndex((byte) 7, item.attrTypes);
        if (faithIdx != -1) {
            Vector faithVect = new Vector(1, 1);
            StringBuffer faithBuf = new StringBuffer();
            faithBuf.append(dict.get(58));
            faithBuf.append(item.attrValues[faithIdx]);
            TextRun faithRun = new TextRun();
            faithRun.color = 969327;
            faithRun.text = faithBuf.toString();
            faithRun.kind = 1;
            faithVect.addElement(faithRun);
            appendGroup(faithVect);
        }

        byte stat8Idx = findIndex((byte) 8, item.attrTypes);
        if (stat8Idx != -1) {
            Vector stat8Vect = new Vector(1, 1);
            StringBuffer stat8Buf = new StringBuffer();
            stat8Buf.append(dict.get(59));
            stat8Buf.append(item.attrValues[stat8Idx]);
            TextRun stat8Run = new TextRun();
            stat8Run.color = 969327;
            stat8Run.text = stat8Buf.toString();
            stat8Run.kind = 1;
            stat8Vect.addElement(stat8Run);
            appendGroup(stat8Vect);
        }

        byte stat10Idx = findIndex((byte) 10, item.attrTypes);
        if (stat10Idx != -1) {
            Vector stat10Vect = new Vector(1, 1);
            StringBuffer stat10Buf = new StringBuffer();
            stat10Buf.append(dict.get(60));
            stat10Buf.append(item.attrValues[stat10Idx]);
            TextRun stat10Run = new TextRun();
            stat10Run.color = 969327;
            stat10Run.text = stat10Buf.toString();
            stat10Run.kind = 1;
            stat10Vect.addElement(stat10Run);
            appendGroup(stat10Vect);
        }

        byte stat12Idx = findIndex((byte) 12, item.attrTypes);
        if (stat12Idx != -1) {
            Vector stat12Vect = new Vector(1, 1);
            StringBuffer stat12Buf = new StringBuffer();
            stat12Buf.append(dict.get(61));
            stat12Buf.append(item.attrValues[stat12Idx]);
            TextRun stat12Run = new TextRun();
            stat12Run.color = 969327;
            stat12Run.text = stat12Buf.toString();
            stat12Run.kind = 1;
            stat12Vect.addElement(stat12Run);
            appendGroup(stat12Vect);
        }

        byte damageBonusIdx = findIndex((byte) 15, item.attrTypes);
        if (damageBonusIdx != -1) {
            Vector damageVect = new Vector(1, 1);
            StringBuffer damageBuf = new StringBuffer();
            damageBuf.append(new StringBuffer().append(dict.get(106)).append("  +  ").toString());
            damageBuf.append(item.attrValues[damageBonusIdx]);
            TextRun damageRun = new TextRun();
            damageRun.color = 969327;
            damageRun.text = damageBuf.toString();
            damageRun.kind = 1;
            damageVect.addElement(damageRun);
            appendGroup(damageVect);
        }

        byte healthBonusIdx = findIndex((byte) 16, item.attrTypes);
        if (healthBonusIdx != -1) {
            Vector healthVect = new Vector(1, 1);
            StringBuffer healthBuf = new StringBuffer();
            healthBuf.append(dict.get(63));
            healthBuf.append(item.attrValues[healthBonusIdx]);
            TextRun healthRun = new TextRun();
            healthRun.color = 969327;
            healthRun.text = healthBuf.toString();
            healthRun.kind = 1;
            healthVect.addElement(healthRun);
            appendGroup(healthVect);
        }

        byte ivrtIdx = findIndex((byte) 18, item.attrTypes);
        if (ivrtIdx != -1) {
            Vector ivrtVect = new Vector(1, 1);
            StringBuffer ivrtBuf = new StringBuffer();
            ivrtBuf.append(dict.get(64));
            ivrtBuf.append(item.attrValues[ivrtIdx]);
            TextRun ivrtRun = new TextRun();
            ivrtRun.color = 969327;
            ivrtRun.text = ivrtBuf.toString();
            ivrtRun.kind = 1;
            ivrtVect.addElement(ivrtRun);
            appendGroup(ivrtVect);
        }

        byte idxIdx = findIndex((byte) 17, item.attrTypes);
        if (idxIdx != -1) {
            Vector idxVect = new Vector(1, 1);
            StringBuffer idxBuf = new StringBuffer();
            idxBuf.append(new StringBuffer().append(dict.get(80)).append("  +  ").toString());
            idxBuf.append(item.attrValues[idxIdx]);
            TextRun idxRun = new TextRun();
            idxRun.color = 969327;
            idxRun.text = idxBuf.toString();
            idxRun.kind = 1;
            idxVect.addElement(idxRun);
            appendGroup(idxVect);
        }

        byte penMinIdx1 = findIndex((byte) 27, item.attrTypes);
        byte penMaxIdx1 = findIndex((byte) 32, item.attrTypes);
        if (penMinIdx1 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.attrValues[penMinIdx1]);
            penBuf.append("-");
            penBuf.append(item.attrValues[penMaxIdx1]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                // Percentage share of the average, rounded
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.attrValues[penMinIdx1] + item.attrValues[penMaxIdx1]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        byte penMinIdx2 = findIndex((byte) 28, item.attrTypes);
        byte penMaxIdx2 = findIndex((byte) 33, item.attrTypes);
        if (penMinIdx2 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.attrValues[penMinIdx2]);
            penBuf.append("-");
            penBuf.append(item.attrValues[penMaxIdx2]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.attrValues[penMinIdx2] + item.attrValues[penMaxIdx2]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        byte penMinIdx3 = findIndex((byte) 29, item.attrTypes);
        byte penMaxIdx3 = findIndex((byte) 34, item.attrTypes);
        if (penMinIdx3 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.attrValues[penMinIdx3]);
            penBuf.append("-");
            penBuf.append(item.attrValues[penMaxIdx3]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.attrValues[penMinIdx3] + item.attrValues[penMaxIdx3]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        byte penMinIdx4 = findIndex((byte) 30, item.attrTypes);
        byte penMaxIdx4 = findIndex((byte) 35, item.attrTypes);
        if (penMinIdx4 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.attrValues[penMinIdx4]);
            penBuf.append("-");
            penBuf.append(item.attrValues[penMaxIdx4]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.attrValues[penMinIdx4] + item.attrValues[penMaxIdx4]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        byte penMinIdx5 = findIndex((byte) 31, item.attrTypes);
        byte penMaxIdx5 = findIndex((byte) 36, item.attrTypes);
        if (penMinIdx5 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.attrValues[penMinIdx5]);
            penBuf.append("-");
            penBuf.append(item.attrValues[penMaxIdx5]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.attrValues[penMinIdx5] + item.attrValues[penMaxIdx5]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        Vector skillLines = buildSkillLines(item.statValues, item.attrTypes, item.attrValues);
        if (skillLines != null && !skillLines.isEmpty()) {
            for (byte i = 0; i < skillLines.size(); i++) {
                Vector skillVect = new Vector(1, 1);
                TextRun skillRun = new TextRun();
                skillRun.color = 0;
                skillRun.text = (String) skillLines.elementAt(i);
                skillRun.kind = 1;
                skillVect.addElement(skillRun);
                appendGroup(skillVect);
            }
        }

        byte stat81Idx = findIndex((byte) 81, item.attrTypes);
        if (stat81Idx != -1) {
            Vector stat81Vect = new Vector(1, 1);
            StringBuffer stat81Buf = new StringBuffer();
            stat81Buf.append(dict.get(66));
            stat81Buf.append(item.attrValues[stat81Idx]);
            TextRun stat81Run = new TextRun();
            stat81Run.color = 969327;
            stat81Run.text = stat81Buf.toString();
            stat81Run.kind = 1;
            stat81Vect.addElement(stat81Run);
            appendGroup(stat81Vect);
        }

        byte stat82Idx = findIndex((byte) 82, item.attrTypes);
        if (stat82Idx != -1) {
            Vector stat82Vect = new Vector(1, 1);
            StringBuffer stat82Buf = new StringBuffer();
            stat82Buf.append(dict.get(67));
            stat82Buf.append(item.attrValues[stat82Idx]);
            TextRun stat82Run = new TextRun();
            stat82Run.color = 969327;
            stat82Run.text = stat82Buf.toString();
            stat82Run.kind = 1;
            stat82Vect.addElement(stat82Run);
            appendGroup(stat82Vect);
        }

        if (item.code == -1) {
            Vector tagVect = new Vector(1, 1);
            StringBuffer tagBuf = new StringBuffer();
            tagBuf.append(dict.get(68));
            tagBuf.append(item.tag);
            tagBuf.append(dict.get(69));
            TextRun tagRun = new TextRun();
            tagRun.color = 0;
            tagRun.text = tagBuf.toString();
            tagRun.kind = 1;
            tagVect.addElement(tagRun);
            appendGroup(tagVect);
        }

        if (item.flavorText != null && !item.flavorText.equals("")) {
            Vector vect31 = new Vector(1, 1);
            TextRun txt = new TextRun();
            txt.color = 0;
            txt.text = "";
            txt.kind = 1;
            vect31.addElement(txt);
            appendGroup(vect31);
            Vector flvVector = new Vector(1, 1);
            String[] clav = TextUtil.wrapLines(item.flavorText, TextUtil.getInnerRightEdge());
            for (byte i = 0; i < clav.length; i++) {
                TextRun flvRun = new TextRun();
                flvRun.color = 4217288;
                flvRun.text = clav[i];
                flvRun.kind = 1;
                flvVector.addElement(flvRun);
            }
            appendGroup(flvVector);
        }

        buildItemDetails(GameData.getInstance().menuTable, item, false);
    }

    private Vector buildStatLines(byte[] data, byte[] data2, short[] data3) {

        Vector vector;
        Vector vector2;
        byte byte0;
        String parameter = null;
        int l = 0;
        int idx = 0;
        int bonus = 0;
        vector = new Vector(1, 1);
        vector2 = vector;
        // tier: 0 without data, 1 for exactly four entries, 2 for more
        l = 0;
        if (data != null)
            l = data.length > 4 ? 2 : data.length == 4 ? 1 : 0;
        int i1 = l != 2 ? 0 : 2;
        int j1 = l != 2 ? l != 1 ? 1 : 3 : 5;
        byte0 = 7;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }

            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(70)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 8;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(71)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 9;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(72)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 10;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(73)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 11;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(74)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 12;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(75)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 13;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(76)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 14;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(77)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 15;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[j1] >= 1) {
                bonus = (data[j1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(78)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 16;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[j1] >= 1) {
                bonus = (data[j1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(79)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 17;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[j1] >= 1) {
                bonus = (data[j1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(80)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 18;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[j1] >= 1) {
                bonus = (data[j1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.get(81)).toString();
            vector2.addElement(parameter);
        }
        return vector2;

    }

    private Vector buildSkillLines(byte[] data, byte[] data2, short[] data3) {

        Vector vector;
        Vector vector1;
        String parameter = null;
        int l = 0;
        int i1 = 0;
        int idx = 0;
        // tier: 0 without data, 1 for exactly four entries, 2 for more
        i1 = 0;
        if (data != null)
            i1 = data.length > 4 ? 2 : data.length == 4 ? 1 : 0;
        byte byte0 = (byte) (i1 != 2 ? i1 != 1 ? 2 : 1 : 3);
        vector = new Vector(1, 1);
        vector1 = vector;
        l = 20;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer = new StringBuffer("+");
            stringbuffer.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer.append("(");
                stringbuffer.append(l);
                stringbuffer.append(")");
            }
            stringbuffer.append(dict.get(82));
            parameter = stringbuffer.toString();
            vector1.addElement(parameter);
        }
        l = 21;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer2 = new StringBuffer("+");
            stringbuffer2.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer2.append("(");
                stringbuffer2.append(l);
                stringbuffer2.append(")");
            }
            stringbuffer2.append(dict.get(83));
            parameter = stringbuffer2.toString();
            vector1.addElement(parameter);
        }
        l = 22;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer4 = new StringBuffer("+");
            stringbuffer4.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer4.append("(");
                stringbuffer4.append(l);
                stringbuffer4.append(")");
            }
            stringbuffer4.append(dict.get(84));
            parameter = stringbuffer4.toString();
            vector1.addElement(parameter);
        }
        l = 23;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer6 = new StringBuffer("+");
            stringbuffer6.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer6.append("(");
                stringbuffer6.append(l);
                stringbuffer6.append(")");
            }
            stringbuffer6.append(dict.get(85));
            parameter = stringbuffer6.toString();
            vector1.addElement(parameter);
        }
        l = 24;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer8 = new StringBuffer("+");
            stringbuffer8.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer8.append("(");
                stringbuffer8.append(l);
                stringbuffer8.append(")");
            }
            stringbuffer8.append(dict.get(86));
            parameter = stringbuffer8.toString();
            vector1.addElement(parameter);
        }
        return vector1;

    }

    public byte findIndex(byte b1, byte[] data) {

        byte byte0 = -1;
        if (data != null) {
            for (byte byte2 = 0; byte2 < data.length; byte2++)
                if (data[byte2] == b1)
                    return byte2;

            return byte0;
        }
        return byte0;

    }

    public short getBonus(byte b1, byte[] data, short[] data2) {

        short i1 = -1;
        i1 = 0;
        i1 = getInstance().findIndex(b1, data);
        short word0 = 0;
        word0 = (short) (i1 != -1 ? data2[i1] : 0);
        return word0;

    }

    private String getSlotName(byte byte0) {

        switch (byte0) {
            case 0: // '\0'
                return dict.get(87);

            case 1: // '\001'
                return dict.get(88);

            case 2: // '\002'
                return dict.get(89);

            case 3: // '\003'
                return dict.get(90);

            case 4: // '\004'
                return dict.get(91);

            case 5: // '\005'
                return dict.get(92);

            case 6: // '\006'
                return dict.get(93);

            case 7: // '\007'
                return dict.get(94);

            default:
                return dict.get(95);

        }

    }

    private void readClock() {

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        hours = (byte) calendar.get(11);
        minutes = (byte) calendar.get(12);
        modeI = (byte) calendar.get(13);
        formatClock();

    }

    private void formatClock() {

        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer2 = stringbuffer.append((new StringBuffer(String.valueOf(hours < 10
                ? (new StringBuffer(String.valueOf("0"))).append(hours).toString()
                : (new StringBuffer(String.valueOf(""))).append(hours).toString())).append(" : ").toString()));
        StringBuffer stringbuffer4 = stringbuffer2.append((new StringBuffer(String.valueOf(minutes < 10
                ? (new StringBuffer(String.valueOf("0"))).append(minutes).toString()
                : (new StringBuffer(String.valueOf(""))).append(minutes).toString())).append(" : ").toString()));
        StringBuffer stringbuffer6 = stringbuffer4.append(modeI < 10
                ? (new StringBuffer(String.valueOf("0"))).append(modeI).toString()
                : (new StringBuffer(String.valueOf(""))).append(modeI).toString());

    }

    private void advanceClock(int i) {

        tickDelay += i;
        if (tickDelay >= 1000) {
            tickDelay -= 1000;
            modeI++;
            if (modeI >= 60) {
                modeI -= 60;
                minutes++;
                if (minutes >= 60) {
                    minutes -= 60;
                    hours++;
                    if (hours >= 24)
                        hours -= 24;
                }
            }
            if (GameConfig.screenMode == 2)
                formatClock();
        }

    }

    private void buildItemDetails(Hashtable hashtable, ItemData itemData, boolean flag) {

        Vector vector = null;
        Vector vector1 = null;
        if (itemData.title == null) {
            return;
        }
        Vector vector2;
        TextRun textrun;
        vector1 = null;
        vector = null;
        vector = new Vector(1, 1);
        textrun = new TextRun();
        textrun.color = 0;
        textrun.text = "";
        textrun.kind = 1;
        vector.addElement(textrun);
        appendGroup(vector);

        vector2 = new Vector(1, 1);
        textrun = new TextRun();
        textrun.color = itemData.titleColor;
        textrun.text = itemData.title;
        textrun.kind = 1;
        vector2.addElement(textrun);
        appendGroup(vector2);

        vector1 = new Vector(1, 1);
        int i1 = 0;
        byte byte0 = 0;
        if (flag) {
            for (i1 = 0; i1 < 4; i1++) {
                if (hashtable.containsKey(new Integer(i1))) {
                    String parameter = ((ItemData) hashtable.get(new Integer(i1))).title;
                    if (parameter != null && parameter.equals(itemData.title)) {
                        byte0++;
                        TextRun textrun1 = new TextRun();
                        textrun1.color = 0;
                        textrun1.text = getSlotName((byte) i1);
                        textrun1.kind = (byte) (i1 != 3 ? 0 : 1);
                        vector1.addElement(textrun1);
                    } else {
                        TextRun textrun2 = new TextRun();
                        textrun2.color = 0x646464;
                        textrun2.text = getSlotName((byte) i1);
                        textrun2.kind = (byte) (i1 != 3 ? 0 : 1);
                        vector1.addElement(textrun2);
                    }
                } else {
                    TextRun textrun3 = new TextRun();
                    textrun3.color = 0x646464;
                    textrun3.text = getSlotName((byte) i1);
                    textrun3.kind = (byte) (i1 != 3 ? 0 : 1);
                    vector1.addElement(textrun3);
                }
                if (i1 != 3) {
                    TextRun textrun4 = new TextRun();
                    textrun4.color = 0;
                    textrun4.text = "/";
                    textrun4.kind = 0;
                    vector1.addElement(textrun4);
                } else {
                    appendGroup(vector1);
                }
            }
        } else {
            for (i1 = 0; i1 < 4; i1++) {
                TextRun textrun5 = new TextRun();
                textrun5.color = itemData.slot != i1 ? 0x646464 : 0;
                textrun5.text = getSlotName((byte) i1);
                textrun5.kind = (byte) (i1 != 3 ? 0 : 1);
                vector1.addElement(textrun5);
                if (i1 != 3) {
                    TextRun textrun6 = new TextRun();
                    textrun6.color = 0;
                    textrun6.text = "/";
                    textrun6.kind = 0;
                    vector1.addElement(textrun6);
                } else {
                    appendGroup(vector1);
                }
            }
        }
        int m2 = TextUtil.getInnerRightEdge();
        String as[] = TextUtil.wrapLines(itemData.description, m2);
        for (i1 = 0; i1 < as.length; i1++) {
            Vector vector3 = null;
            vector3 = new Vector(1, 1);
            TextRun textrun7 = new TextRun();
            textrun7.color = byte0 != 4 ? 0x646464 : 0x4059C8;
            textrun7.text = as[i1];
            textrun7.kind = 1;
            vector3.addElement(textrun7);
            appendGroup(vector3);
        }

    }

    public void loadSlots(int as[][], short aword0[], String as2[]) {

        boolean flag = false;
        GameData.getInstance().stepGrid = new int[26][6];
        GameData.getInstance().gridImages = new Image[26];
        GameData.getInstance().labelList = new String[26];
        GameData.getInstance().spawnTable = new short[26];
        flag = false;
        byte byte1 = 0;
        while (byte1 < 26) {
            if (as[byte1][4] == 2) {
                if (GameData.getInstance().chestList != null)
                    flag = true;
                else
                    as[byte1][4] = 0;
            } else if (as[byte1][4] == 3) {
                GameData.getInstance().spawnTable[byte1] = aword0[byte1];
                GameData.getInstance().gridImages[byte1] = ImageLoader
                        .loadImage((new StringBuffer()).append(aword0[byte1]).append("").toString(), ScreenManager.getIconSize());
                GameData.getInstance().labelList[byte1] = as2[byte1];
            }
            for (byte byte2 = 0; byte2 < as[byte1].length; byte2++)
                GameData.getInstance().stepGrid[byte1][byte2] = as[byte1][byte2];

            byte1++;
        }

        if (flag)
            refreshSlots2();
        refreshSlotIcons();
        GameCanvas.getInstance().initSlots();

    }

    public void refreshSlots2() {

        if (GameData.getInstance().chestList != null) {
            for (int i1 = 0; i1 < GameData.getInstance().chestList.size(); i1++)
                ((ItemRef) GameData.getInstance().chestList.elementAt(i1)).slot = -1;

        }
        for (byte byte0 = 0; byte0 < 26; byte0++)
            if (GameData.getInstance().stepGrid[byte0][4] == 2) {
                for (int j1 = 0;; j1++) {
                    // slot whose chest item is gone gets cleared
                    if (j1 >= GameData.getInstance().chestList.size()) {
                        clearSlot(byte0);
                        break;
                    }
                    ItemRef itemdata3 = (ItemRef) GameData.getInstance().chestList.elementAt(j1);
                    if (itemdata3.id == GameData.getInstance().stepGrid[byte0][0]) {
                        GameData.getInstance().stepGrid[byte0][3] = j1;
                        GameData.getInstance().stepGrid[byte0][4] = 2;
                        GameData.getInstance().stepGrid[byte0][1] = 0;
                        GameData.getInstance().stepGrid[byte0][2] = 0;
                        GameData.getInstance().gridImages[byte0] = ImageLoader
                                .loadImage((new StringBuffer()).append(itemdata3.iconId).append("").toString(), ScreenManager.getIconSize());
                        GameData.getInstance().spawnTable[byte0] = itemdata3.iconId;
                        GameData.getInstance().labelList[byte0] = itemdata3.label;
                        itemdata3.slot = byte0;
                        break;
                    }
                }

            }

    }

    public void refreshSlotIcons() {

        for (byte byte0 = 0; byte0 < 26; byte0++)
            if (GameData.getInstance().stepGrid[byte0][4] == 1) {
                GameData.getInstance().spawnTable[byte0] = mapToCode((byte) GameData.getInstance().stepGrid[byte0][0]);
                GameData.getInstance().gridImages[byte0] = ImageLoader
                        .loadImage((new StringBuffer()).append(mapToCode((byte) GameData.getInstance().stepGrid[byte0][0])).append("").toString(), ScreenManager
                                .getLargeIconSize());
                GameData.getInstance().labelList[byte0] = lookupItemName((byte) GameData.getInstance().stepGrid[byte0][0]);
            }

    }

    public void clearSlot(byte byte0) {

        if (GameData.getInstance().stepGrid[byte0][4] == 2) {
            int i1 = GameData.getInstance().stepGrid[byte0][3];
            if (i1 < GameData.getInstance().chestList.size())
                if (GameData.getInstance().stepGrid[byte0][0] == ((ItemRef) GameData.getInstance().chestList.elementAt(i1)).id)
                    ((ItemRef) GameData.getInstance().chestList.elementAt(i1)).slot = -1;
        } else if (GameData.getInstance().stepGrid[byte0][4] == 3)
            if (isActiveMenu(36) || isActiveMenu(38) || isActiveMenu(45) || isActiveMenu(39)) {
                for (Enumeration enumeration = GameData.getInstance().menuTable.elements(); enumeration.hasMoreElements();) {
                    ItemData itemdata = (ItemData) enumeration.nextElement();
                    if (itemdata.slotIndex == byte0)
                        itemdata.slotIndex = -1;
                }

            }
        GameData.getInstance().stepGrid[byte0][4] = 0;
        GameData.getInstance().stepGrid[byte0][0] = 0;
        GameData.getInstance().stepGrid[byte0][1] = 0;
        GameData.getInstance().stepGrid[byte0][2] = 0;
        GameData.getInstance().stepGrid[byte0][3] = 0;
        GameData.getInstance().gridImages[byte0] = null;
        GameData.getInstance().spawnTable[byte0] = 0;
        GameData.getInstance().labelList[byte0] = null;

    }

    public void setSlot(byte byte0, int i1, int j1, int k1, int l1, short word0, String s, byte byte1) {

        if (byte1 != -1)
            clearSlot(byte1);
        if (GameData.getInstance().stepGrid[byte0][4] == 2 || GameData.getInstance().stepGrid[byte0][4] == 3
                && (isActiveMenu(36) || isActiveMenu(45) || isActiveMenu(38) || isActiveMenu(39)))
            clearSlot(byte0);
        GameData.getInstance().stepGrid[byte0][0] = i1;
        GameData.getInstance().stepGrid[byte0][1] = j1;
        GameData.getInstance().stepGrid[byte0][2] = k1;
        GameData.getInstance().stepGrid[byte0][3] = l1;
        if (word0 != -1) {
            GameData.getInstance().spawnTable[byte0] = word0;
            GameData.getInstance().gridImages[byte0] = ImageLoader
                    .loadImage((new StringBuffer()).append(word0).append("").toString(), ScreenManager.getIconSize());
        }
        GameData.getInstance().labelList[byte0] = s;
        GameData.getInstance().stepGrid[byte0][4] = 3;

    }

    public void updateSlotStats(byte byte0, int i1, int j1, int k1) {

        if (GameData.getInstance().stepGrid[byte0][4] == 3) {
            GameData.getInstance().stepGrid[byte0][1] = i1;
            GameData.getInstance().stepGrid[byte0][2] = j1;
            GameData.getInstance().stepGrid[byte0][3] = k1;
        }

    }

    /**
     * Assign an item icon to a grid slot.
     *
     * @param slot      target grid index
     * @param itemId    item id stored in the slot
     * @param iconId    icon id used to load the slot image
     * @param label     display text
     * @param count     item quantity (-1 to keep unchanged)
     * @param sourceIdx slot to clear first (-1 for none)
     */
    public void setSlot(byte slot, int itemId, short iconId, String label, int count, byte sourceIdx) {
        if (sourceIdx != -1) {
            clearSlot(sourceIdx);
        }
        clearSlot(slot);
        GameData.getInstance().stepGrid[slot][0] = itemId;
        GameData.getInstance().stepGrid[slot][1] = 0;
        GameData.getInstance().stepGrid[slot][2] = 0;
        if (count != -1) {
            GameData.getInstance().stepGrid[slot][3] = count;
        }
        GameData.getInstance().spawnTable[slot] = iconId;
        GameData.getInstance().gridImages[slot] = ImageLoader.loadImage(iconId + "", ScreenManager.itemIconSet());
        GameData.getInstance().labelList[slot] = label;
        GameData.getInstance().stepGrid[slot][4] = 2;
    }

    /**
     * Assign an equipment entry to a grid slot, first clearing any other
     * equipment slot that holds the same key.
     *
     * @param slot    grid index
     * @param itemKey equipment key to look up
     */
    public void replaceSlot(byte slot, byte itemKey) {
        for (byte i = 0; i < 26; i++) {
            if (GameData.getInstance().stepGrid[i][4] == 1 && GameData.getInstance().stepGrid[i][0] == itemKey) {
                clearSlot(i);
                break;
            }
        }
        clearSlot(slot);
        GameData.getInstance().stepGrid[slot][0] = itemKey;
        GameData.getInstance().stepGrid[slot][1] = 0;
        GameData.getInstance().stepGrid[slot][2] = 0;
        GameData.getInstance().stepGrid[slot][3] = 0;
        GameData.getInstance().spawnTable[slot] = (short) (byte) GameData.getInstance().stepGrid[slot][0];
        GameData.getInstance().gridImages[slot] = ImageLoader.loadImage(mapToCode((byte) GameData.getInstance().stepGrid[slot][0]) + "", ScreenManager.equipmentIconSet());
        GameData.getInstance().labelList[slot] = lookupItemName(itemKey);
        GameData.getInstance().stepGrid[slot][4] = 1;
    }

    /**
     * Build the display label for a grid key. The code is taken modulo 13:
     * 0-8 map to digits "1"-"9", 9-12 map to dictionary entries 96-99,
     * and a remainder of -1 gives an empty string.
     *
     * @param code cell code index
     * @param flag unused
     * @return display text
     */
    public String buildKeyLabel(byte code, boolean flag) {
        String suffix = "";
        byte slotType = (byte) (code % 13);
        String prefix;
        switch (slotType) {
            case 9:
                prefix = dict.get(96) + suffix;
                break;
            case 10:
                prefix = dict.get(97) + suffix;
                break;
            case 11:
                prefix = dict.get(98) + suffix;
                break;
            case 12:
                prefix = dict.get(99) + suffix;
                break;
            case -1:
                return "";
            default:
                prefix = "" + (slotType + 1) + suffix;
                break;
        }

        return prefix;
    }
 
    
    public void openDialog(byte movetype, String question) {
        ScreenManager.getInstance().switchScreen((int) 4);
        ScreenManager.getInstance().setState((byte) 3);
        ActionController.getInstance().resetState();
        ActionController.getInstance().openScreen(movetype, question);
    }

    /**
     * Look up an item name by equipment key. Points ActionController's name
     * table at TextConstants' names, returns the name whose key matches, and
     * otherwise indexes that table with the key itself.
     *
     * @param key equipment key
     * @return display name
     */
    public String lookupItemName(byte key) {
        ActionController.getInstance().itemNames = TextConstants.textArray25;
        for (int i = 0; i < TextConstants.byteArray0.length; i++) {
            if (TextConstants.byteArray0[i] == key) {
                return TextConstants.textArray25[i];
            }
        }
        return ActionController.getInstance().itemNames[key];
    }

    /**
     * WorldMap an equipment key to its icon code.
     *
     * @param id equipment key
     * @return icon code, or the key itself when it has no mapping
     */
    private byte mapToCode(byte id) {
        for (int i = 0; i < TextConstants.byteArray0.length; i++) {
            if (TextConstants.byteArray0[i] == id) {
                return TextConstants.byteArray1[i];
            }
        }
        return id;
    }

    public void addEntry(byte arg1, byte arg2, byte arg3, byte arg4) {
        byte action = (byte) (arg2 + arg3);
        byte[] args = new byte[]{arg1, arg2, arg3, arg4};
        if (GameData.getInstance().pathList == null) {
            GameData.getInstance().pathList = new Vector(1, 1);
        }
        GameData.getInstance().pathList.addElement(args);
    }

    public void setPendingAction(byte actionType, byte move, byte arg2, byte arg3, byte arg4) {
        pendingActionArgs = new byte[5];
        pendingActionArgs[0] = actionType;
        pendingActionArgs[1] = move;
        pendingActionArgs[2] = arg2;
        pendingActionArgs[3] = arg3;
        pendingActionArgs[4] = arg4;
        debugMode = true;
        GameCanvas.getInstance().setDialogOpen(true);
        PacketSender.getInstance().sendCountAndFlag(GameData.dataVersion);
    }

    public void applyPendingAction() {
        if (pendingActionArgs != null) {
            byte zhihangtype = pendingActionArgs[0];
            byte move = pendingActionArgs[1];
            byte arg2 = pendingActionArgs[2];
            byte arg3 = pendingActionArgs[3];


            byte arg4 = pendingActionArgs[4];

            if (zhihangtype == 4) {
                ScreenManager.getInstance().switchScreen((int) 3);
                ScreenManager.getInstance().setSubState((byte) 4);
                MenuScreen2.getInstance().setAction((byte) 0);
                GameData.getInstance().pathList = null;
            } else if (zhihangtype == 7) {
                ScreenManager.getInstance().switchScreen((int) 3);
                GameHud.getInstance().handleCommand(move);
            } else  if (zhihangtype == 2) {
                ScreenManager.getInstance().switchScreen((int) 3);
            }
        }

        pendingActionArgs = null;
        debugMode = false;

    }

    private void clearLists() {
        if (canMoveHere) {
            clearVector(pendingUnits);
        }
        if (blockedFlag || quitRequested || cancelFlag) {
            clearVector(cycleList);
        }
    }

    private void clearVector(Vector list) {
        if (list != null) {
            list.removeAllElements();
        }
    }

    public void addToLists(Role role) {
        if (canMoveHere) {
            insertSorted(pendingUnits, role, true);
        }
        if (blockedFlag || quitRequested || cancelFlag) {
            insertSorted(cycleList, role, false);
        }
    }

    /**
     * Insert a role into the list ordered by descending priority, then by
     * ascending distance to the hero.
     */
    private void insertSorted(Vector list, Role role, boolean flag) {
        byte typeRoll = role.roleType;
        if (role.roleId != Hero.instance.roleId && (typeRoll == 1 || typeRoll == 3 || typeRoll == 2 || typeRoll == 4 || typeRoll == 5)) {
            ListEntry entry = new ListEntry(this);
            entry.distance = distanceSquared(role);
            entry.roleId = role.roleId;
            entry.roleType = role.roleType;
            entry.displayName = role.displayName;
            entry.tileX = role.tileX;
            entry.tileY = role.tileY;
            entry.pending = false;
            entry.isDead = role.isDead;
            entry.isHidden = role.isHidden;
            entry.priority = priorityOf(entry);
            if (role.roleId == 3487) {
            }
            if (role.roleId == 1449) {
            }
            if (isVisible(entry, flag)) {
                int size = list.size();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        ListEntry existing = (ListEntry) list.elementAt(i);
                        if (entry.priority > existing.priority || entry.priority == existing.priority && entry.distance < existing.distance) {
                            list.insertElementAt(entry, i);
                            return;
                        }
                        if (i == size - 1) {
                            list.addElement(entry);
                            return;
                        }
                    }
                    return;
                }
                list.addElement(entry);
                return;
            }
            return;
        }
    }

    public int selectNext(Vector vector, int start, int minPri, int maxPri, boolean byPriority) {
        int result = -1;
        int size = vector.size();
        if (size == 0) {
            if (GameData.getInstance().totalCount >= 0) {
                Hero.instance.resetMapState();
                return -1;
            }

            return -1;
        }
        int found = -1;
        int spareA = -1;
        int spareB = -1;
        int bestDistance = 49;
        if (start >= size) {
            start = 0;
        }
        if (byPriority) {
            int hasCandidate = 0;
            for (int j = 0; j < size; j++) {
                ListEntry entry = (ListEntry) vector.elementAt(j);
                if (j >= start && entry.priority >= minPri && maxPri == -1 || maxPri > -1 && entry.priority <= maxPri) {
                    hasCandidate = 1;
                }
            }
            if (hasCandidate == 0) {
                start = 0;
            }
        }
        for (int k = 0; k < size; k++) {
            ListEntry entry = (ListEntry) vector.elementAt(k);
            if (k >= start && entry.priority >= minPri) {
                byte priority = entry.priority;
                int distance = entry.distance;
                if (byPriority) {
                    if (priority >= minPri && maxPri == -1 || maxPri > -1 && priority <= maxPri) {
                        found = k;
                        byte priorityCopy = priority;
                        int distanceCopy = distance;
                        break;
                    }
                } else if (distance < bestDistance) {
                    found = k;
                    bestDistance = distance;
                }
            }
        }
        result = found;
        if (result == -1) return result;
        ListEntry chosen = (ListEntry) vector.elementAt(found);
        if (chosen == null) {
            return result;
        }
        byte roleType = chosen.roleType;
        int roleId = chosen.roleId;
        Object none = null;
        if (roleType == 2 && GameData.getInstance().npcTable != null) {
            Unit unit = (Unit) GameData.getInstance().npcTable.get(new Integer(roleId));
            Hero.instance.moveToMonster((Role) unit);
        } else if (roleType == 3 && GameData.getInstance().mapTable != null) {
            Mark mark = (Mark) GameData.getInstance().mapTable.get(new Integer(roleId));
            Hero.instance.moveToMonster(mark);
        } else if (roleType == 1 && GameData.getInstance().questTable != null) {
            Building building = (Building) GameData.getInstance().questTable.get(new Integer(roleId));
            Hero.instance.moveToItem((Building) building);
        } else if (roleType == 4 && GameData.getInstance().itemTable != null) {
            BagActor bag = (BagActor) GameData.getInstance().itemTable.get(new Integer(roleId));
            Hero.instance.moveToNpc((BagActor) bag);
        } else if (roleType == 5 && GameData.getInstance().monsterTable != null) {
            Camera camera = (Camera) GameData.getInstance().monsterTable.get(new Integer(roleId));
            Hero.instance.moveToShop((Camera) camera);
        }
        return result;
    }

    private int distanceSquared(Role role) {
        return (int) (NumberUtil.power(role.tileX - Hero.instance.tileX, 2) + NumberUtil.power(role.tileY - Hero.instance.tileY, 2));
    }

    private byte priorityOf(ListEntry entry) {
        int priority = -1;
        byte roleType = entry.roleType;
        if (roleType == 3) {
            priority = 2;
        }
        if (roleType == 2) {
            if (entry.isDead) {
                priority = 1;
            } else {
                priority = 2;
            }
        }
        if (roleType == 1) {
            priority = 3;
        }
        if (roleType == 4 || roleType == 5) {
            priority = 0;
        }
        return (byte) priority;
    }

    private boolean isVisible(ListEntry entry, boolean flag) {
        return fitsIn(entry.tileX, entry.tileY, flag);
    }

    public boolean fitsIn(byte tileX, byte tileY, boolean flag) {
        int width = 7;
        int height = 7;
        if (!flag) {
            width = 14;
            height = 14;
        }
        return NumberUtil.isInsideRect(computeBounds(width, height, flag), tileX, 1, tileY, 1, 0);
    }

    /**
     * Compute the tile rectangle {x, y, width, height} in front of the hero,
     * clipped to the visible map; when flag is false the whole view is used.
     */
    public int[] computeBounds(int width, int height, boolean flag) {
        int[] bounds = new int[4];
        byte heroX = Hero.instance.tileX;
        byte heroY = Hero.instance.tileY;
        if (Hero.instance.direction == 1) {
            if (flag) {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY - height;
            } else {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY - height / 2;
            }
            bounds[2] = bounds[0] + width;
            bounds[3] = bounds[1] + height;
        } else if (Hero.instance.direction == 2) {
            if (flag) {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY;
            } else {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY - height / 2;
            }
            bounds[2] = bounds[0] + width;
            bounds[3] = bounds[1] + height;
        } else if (Hero.instance.direction == 3) {
            if (flag) {
                bounds[0] = heroX - height;
                bounds[1] = heroY - width / 2;
            } else {
                bounds[0] = heroX - height / 2;
                bounds[1] = heroY - width / 2;
            }
            bounds[2] = bounds[0] + height;
            bounds[3] = bounds[1] + width;
        } else if (Hero.instance.direction == 4) {
            if (flag) {
                bounds[0] = heroX;
                bounds[1] = heroY - height / 2;
            } else {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY - height / 2;
            }
            bounds[2] = bounds[0] + height;
            bounds[3] = bounds[1] + width;
        }
        bounds[0] = Math.max(bounds[0], GameData.getInstance().mapX / 16);
        bounds[1] = Math.max(bounds[1], GameData.getInstance().mapY / 16);
        bounds[2] = Math.min(bounds[2], (GameData.getInstance().mapX + WorldMap.getInstance().viewWidth) / 16);
        bounds[3] = Math.min(bounds[3], (GameData.getInstance().mapY + WorldMap.getInstance().viewHeight) / 16);
        if (!flag) {
            bounds[0] = GameData.getInstance().mapX / 16;
            bounds[1] = GameData.getInstance().mapY / 16;
            bounds[2] = (GameData.getInstance().mapX + WorldMap.getInstance().viewWidth) / 16;
            bounds[3] = (GameData.getInstance().mapY + WorldMap.getInstance().viewHeight) / 16;
        }
        bounds[2] -= bounds[0];
        bounds[3] -= bounds[1];
        return bounds;
    }

    public void logList(Vector list, boolean flag) {
        if (GameConfig.inBattle) {
            String header = "Content:" + (flag ? "View" : "Manu");
            Logger.getInstance().log(header);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ListEntry entry = (ListEntry) list.elementAt(i);
                Logger.getInstance().log("Index" + i + "/" + entry.displayName + "/" + entry.roleId);
                Logger.getInstance().log("Distance: " + entry.distance);
                Logger.getInstance().log("Priority: " + entry.priority);
            }
        }
    }

    /**
     * Layer: closing the HUD drops its state image table and the singleton (see reset).
     */
    public void close() {
        reset();
    }

    /**
     * Marks the HUD busy while a request is out (ActionController sets it before a request and
     * clears it when the answer closes the screen).
     */
    public void setBusy(boolean flag) {
        busy = flag;
    }

    /**
     * Flips the shortcut bar between its two pages of 13 slots (frameToggle 0 or 1).
     */
    public void toggleFrame() {
        frameToggle = (byte) (frameToggle == 0 ? 1 : 0);
    }

    /**
     * A pressed number key works like a tap on its slot of the shortcut bar (see updateState).
     * Returns false when no slot key is pressed or the slot is empty (kind 0 in column 4), so
     * handleInput goes on with the other keys.
     */
    public boolean handleShortcut(int slot) {
        if (slot == -1 || GameData.getInstance().stepGrid[frameToggle * 13 + slot][4] == 0) {
            return false;
        }
        activateSlot(slot);
        triggerSkill(slot);
        return true;
    }

    /**
     * True when the points of the map kind (1 area, 2 world) are already loaded for this id, so
     * beginLevel can open the map without asking the server first.
     */
    public boolean isNodeReachable(byte mapType, byte mapId) {
        if (mapType == 1) {
            return WorldMap.getInstance().tileAttrs != null && WorldMap.getInstance().mapId == mapId;
        }
        return WorldMap.getInstance().altTileAttrs != null && WorldMap.getInstance().worldId == mapId;
    }

    /**
     * Snapshot of one role in the target lists (insertSorted fills it, selectNext and logList read it).
     */
    static class ListEntry {
        int distance;
        int roleId;
        byte roleType;
        String displayName;
        byte tileX;
        byte tileY;
        boolean pending;
        boolean isDead;
        boolean isHidden;
        byte priority;

        ListEntry(GameHud owner) {
        }
    }
}
