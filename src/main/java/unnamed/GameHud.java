package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud implements Layer, Drawable {
	public static final int SPELL_MENU = 0;

	public static final int SPELL_TARGET = 1;

	StringTable dict = new StringTable("GameUIDict.bin");

	StringTable roleDict = new StringTable("ORoleDict.bin");

	private final String uiText0 = dict.getString(0);

	private final String uiText1 = dict.getString(1);

	private final String choicePrefix = dict.getString(2);

	public final String placeholder = "?";

	private final String actionText = dict.getString(3);

	public final String uiText4 = dict.getString(4);

	public final String uiText5 = dict.getString(5);

	public final String actionLabel = dict.getString(6);

	public final String uiText7 = dict.getString(7);

	public final String headerText = dict.getString(8);

	public final String uiText9 = dict.getString(9);

	public final String uiText10 = dict.getString(10);

	public final String uiText11 = dict.getString(11);

	public final String roleLabel = roleDict.getString(16);

	private final String errorMessage = dict.getString(13);

	private final String uiText14 = dict.getString(14);

	private final String uiText15 = dict.getString(15);

	private final String countdownSuffix = dict.getString(16);

	private final String cancelMessage = dict.getString(17);

	private final String uiText18 = dict.getString(18);

	public final String plusSign = "+";

	public final String spaceText = " ";

	public int x;

	public byte mode;

	public byte commandCode = -1;

	public boolean highlighted = false;

	public byte[] iconPosition;

	public byte selectedSlot = 0;

	public String hintText = null;

	public short hintTimer = 0;

	public byte levelIndex;

	public boolean paused;

	public String hint;

	public byte hitMode;

	public byte stage;

	public int offsetX;

	public int offsetY;

	public boolean countdownFinished;

	public int countdownTargetId;

	public int countdownTotal;

	public int countdownRemaining;

	public int cameraX;

	private static GameHud instance;

	public boolean active = false;

	private short barWidth;

	private Vector chatLines;

	public boolean active2;

	private int cooldownTimer;

	private boolean dirty = false;

	public byte alphaMode = 0;

	public byte visibleLines = 3;

	public byte focusLimit = 5;

	private short delayTimer;

	public byte actionState;

	private Sprite cursorSprite2;

	private short[][] cellCodes;

	public byte[][] mapData;

	private short[] colors;

	private String[] labelsList;

	public byte effectIndex;

	public byte lastIndex2;

	public short[] position;

	public short minX;

	public short minY;

	private int[][] blockedTiles;

	public boolean exitPending;

	public byte pendingCount;

	private int spawnTimer;

	private int spawnTargetId;

	public boolean dirty2;

	private int respawnTimer;

	private int respawnTargetId;

	private short[] activeStates;

	public Hashtable entries;

	private byte prevTool;

	private byte idleValue;

	private byte idleTicks;

	private static long lastTickTime;

	private byte drawCount = 0;

	private Image numberImage;

	private Sprite overlay;

	public byte[] ratingDigits;

	public byte[] iconIndexes;

	public byte frameToggle;

	public static DialogBox effect;

	private int counter2;

	private boolean canMoveHere = false;

	private boolean blockedFlag = false;

	private boolean quitRequested = false;

	private boolean cancelFlag = false;

	private boolean hidden = false;

	public static boolean debugMode = false;

	public static boolean soundOn = false;

	public static byte[] pendingActionArgs;

	private int countA = 0;

	private int countB = 0;

	private int animTick = 0;

	public byte hudTop;

	public short hudWidth;

	public byte animFrame2;

	public byte hitType;

	public byte iconSizeB;

	public byte iconGap;

	public byte iconCount;

	public short hudLeft;

	public short colCount;

	Sprite leftFrame;

	Sprite newMailIcon;

	Sprite itemPanel;

	Sprite monsterHeadIcon;

	Sprite cursorSprite = null;

	public boolean pointerHeld = false;

	private int highlightIndex = -1;

	private int cursorOffset;

	Sprite[] panels;

	public Sprite[] buttons;

	public Sprite chatIcon;

	private String touchLabel = "touch";

	private int panelX;

	private int panelY;

	public int clockTicks;

	public int counter;

	private int cellW;

	private int cellH;

	private int marginX;

	private int marginY;

	private int bottomLabelX;

	private int layoutMode;

	private int scrollOffset;

	private boolean cursorCreated;

	public Sprite levelSprite;

	private String levelNumKey = "playerlevelnum";

	public byte layer = 0;

	private byte codeA = 38;

	private byte codeB = 33;

	private byte codeC = 34;

	int lastIndex = 0;

	private int anchorX;

	private int anchorY;

	private int anchorWidth;

	private int anchorHeight;

	private String[] lines;

	private float scale;

	private Vector events;

	private int bubbleX = 0;

	private int bubbleY = -20;

	private boolean hasBubble;

	private byte bubbleSideLeft = 1;

	private byte bubbleSideRight = 2;

	private byte animFrame;

	private int[] palette = { 6494722, 16777215, 16763066, 16753705 };

	public Vector[] listGroups;

	private byte hours = 0;

	private byte minutes = 0;

	private byte seconds = 0;

	private short tickDelay = 0;

	private static Vector pendingUnits = new Vector<>(1);

	private static Vector cycleList = new Vector<>(1);

	public static int activeId = -1;

	/**
	 * Creates a new <code>GameHud</code> instance.
	 */
	public GameHud() {
		instance = this;
	}

	/**
	 * Method getInstance
	 * 
	 * @return GameHud
	 */
	public static GameHud getInstance() {
		// Lazy singleton; the constructor also assigns instance, so the most recently constructed
		// GameHud replaces any earlier one.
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
		// iconPosition stays null until init() runs. Each value is narrowed to a byte, so 200 is
		// stored as -56.
		iconPosition[0] = (byte) first;
		iconPosition[1] = (byte) second;
		iconPosition[2] = (byte) third;
	}

	/**
	 * Method init
	 */
	public void init() {
		GameData.getInstance().directionA = 2;
		// The bar is a third of GameConfig.minX: 240 gives 80.
		barWidth = (short) (GameConfig.minX / 3);
		// Chat line count from the options, limited to 2..6
		if (GameOptions.chatLineCount >= 2 && GameOptions.chatLineCount <= 6) {
			visibleLines = GameOptions.chatLineCount;
		} else {
			// Out-of-range option values fall back to 4 rather than being clamped to the nearest
			// bound. This also overrides the field default of 3.
			visibleLines = 4;
		}
		new MessageLayout();
		iconPosition = new byte[3];
		GameCanvas.getInstance().pressedKey = 0;
		GameCanvas.getInstance().releasedKey = 0;
		numberImage = ImageLoader.loadImage("num9", "ingame");
		prevTool = -1;
		idleValue = -1;
		if (GameCanvas.getInstance().hasPointer) {
			cursorSprite = ImageLoader.loadSprite(3,
					ImageLoader.loadFrames("mousepoint", "mousepoint"),
					"mousepoint", "mousepoint", "ingame");
		}
		initLayout();
		mode = SPELL_MENU;
		countdownTargetId = -1;
		initTouchAreas();
		events = new Vector<>();
	}

	/**
	 * Method setFrozen
	 */
	public void setFrozen() {
		// Sets a 10000 cooldown and marks the HUD dirty for redraw.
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
		if (GameData.getInstance().npcTable.containsKey(new Integer(unit.id))) {
			// The old unit goes through removeUnit rather than being overwritten by put. This
			// closes its dialog, resets map state if it was the target, and destroys it.
			Unit oldUnit = (Unit) GameData.getInstance().npcTable.get(new Integer(unit.id));
			if (oldUnit != null) {
				removeUnit(oldUnit);
			}
		}
		// Add unit.
		GameData.getInstance().npcTable.put(new Integer(unit.id), unit);
	}

	/**
	 * Method addNpc
	 * 
	 * @param npc
	 */
	public void addNpc(Building npc) {
		GameData.getInstance().questTable.put(new Integer(npc.id), npc);
		if (!npc.hidden) {
			// Only visible, blocking, non-event buildings occupy their tile and are dropped from
			// blockedCells. selectedIndex counts them.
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
		if (GameData.getInstance().flagTable == null) {
			GameData.getInstance().flagTable = new Hashtable<>();
		}
		GameData.getInstance().flagTable.put(new Integer(item.id), item);
	}

	/**
	 * @param magicTrap
	 */
	public void addTrap(Item magicTrap) {
		if (GameData.getInstance().skillTable == null) {
			GameData.getInstance().skillTable = new Hashtable<>();
		}
		GameData.getInstance().skillTable.put(new Integer(magicTrap.id), magicTrap);
	}

	/**
	 * Method addSign
	 * 
	 * @param sign
	 */
	public void addSign(Sign sign) {
		if (GameData.getInstance().shopTable == null) {
			GameData.getInstance().shopTable = new Hashtable<>();
		}
		GameData.getInstance().shopTable.put(new Integer(sign.id), sign);
	}
	
	/**
	 * Method addTower
	 * 
	 * @param tower
	 */
	public void addTower(Camera tower) {
		if (GameData.getInstance().monsterTable == null) {
			// The first tower allocates a fresh occupancy grid and sets GameData.mapCols to 0.
			// removeTower nulls the table after the last tower, so the next addTower starts from
			// an empty grid.
			GameData.getInstance().monsterTable = new Hashtable<>();
			WorldMap.getInstance().occupancy = new byte[WorldMap
					.getInstance().mapRows][WorldMap
					.getInstance().mapCols];
			GameData.getInstance();
			GameData.mapCols = 0;
		}
		GameData.getInstance().monsterTable.put(new Integer(tower.id), tower);
		// Occupancy codes: 0 means vacant (set by removeTower), 1 an owned tower, 2 any other
		// tower.
		WorldMap.getInstance().occupancy[tower.row][tower.col] = (byte) (tower.owned ? 1
				: 2);
	}

	/**
	 * Method addFlag
	 * 
	 * @param mgItem
	 */
	public void addFlag(BagActor mgItem) {
		if (GameData.getInstance().itemTable == null) {
			// The reserved grid counts blocking flags per tile and is created together with
			// itemTable.
			WorldMap.getInstance().reserved = new byte[WorldMap
					.getInstance().mapRows][WorldMap
					.getInstance().mapCols];
			GameData.getInstance().itemTable = new Hashtable<>();
		}
		if (GameData.getInstance().itemTable != null && !GameData.getInstance().itemTable.isEmpty()) {
			BagActor part;
			Enumeration parts = GameData.getInstance().itemTable.elements();
			while (parts.hasMoreElements()) {
				part = (BagActor) parts.nextElement();
				// An existing flag with the same layer and id is removed first, and its tile count
				// is decremented. Re-adding the same flag therefore does not count it twice.
				if (mgItem.layer == part.layer) {
					if (mgItem.id == part.id) {
						if (mgItem.blocksTile) {
							WorldMap.getInstance().reserved[mgItem.row][mgItem.col]--;
						}
						GameData.getInstance().itemTable.remove(new Integer(part.id));
						break;
					}
				}
			}
		}

		// The tile is counted only when the flag has no mark, or when mapTable exists and lacks
		// its mark. With a non-zero markId and a null mapTable, nothing is counted.
		if ((mgItem.markId == 0) || (GameData.getInstance().mapTable != null && !GameData.getInstance().mapTable.containsKey(new Integer(
				mgItem.markId)))) {
			if (mgItem.blocksTile) {
				WorldMap.getInstance().reserved[mgItem.row][mgItem.col]++;
			}
		}

		GameData.getInstance().itemTable.put(new Integer(mgItem.id), mgItem);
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
		GameData.getInstance().mapTable.put(new Integer(mark.id), mark);
	}

	/**
	 * Method removeFlagAt
	 * 
	 * @param id
	 * @param row
	 * @param slot
	 */
	public void removeFlagAt(int id, int row, byte slot) {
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
				// The flag must match row, layer and id. It stays in itemTable and is only marked
				// with setDirty(false).
				if (part.row == row) {
					if (slot == part.layer) {
						if (id == part.id) {
							// Each removal path checks its own phaseIndex against totalCount: 1
							// for buildings, 2 units, 3 marks, 4 flags, 5 towers.
							if ((GameData.getInstance().phaseIndex == 4)
									&& (GameData.getInstance().totalCount == id)) {
								Hero.instance.resetMapState();
							}
							if (part.blocksTile) {
								WorldMap.getInstance().reserved[part.row][part.col]--;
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

		if (GameData.getInstance().dialogState != null
				&& GameData.getInstance().dialogState == u) {
			// Close dialog if open.
			if (GameCanvas.getInstance().mapLayer != null) {
				// Only actions -72 and -6 switch to screen 3 when the unit owning the open dialog
				// is removed.
				switch (ActionController.getInstance().currentAction) {
				case -72:
				case -6:
					ScreenManager.getInstance().switchTo(3);
					break;
				}
			}
		}

		GameData.getInstance().npcTable.remove(new Integer(u.id));
		if ((GameData.getInstance().phaseIndex == 2)
				&& (GameData.getInstance().totalCount == u.id)) {
			Hero.instance.resetMapState();
		}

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

		// The mark is destroyed before it leaves mapTable. mapTable must be non-null here.
		mark.destroy();
		if ((GameData.getInstance().phaseIndex == 3)
				&& (GameData.getInstance().totalCount == mark.id)) {
			Hero.instance.resetMapState();
		}
		GameData.getInstance().mapTable.remove(new Integer(mark.id));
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
		if ((GameData.getInstance().phaseIndex == 1)
				&& (GameData.getInstance().totalCount == u.id)) {
			Hero.instance.resetMapState();
		}
		if (u.isEvent) {
			// selectedIndex is decremented only while positive, and the eventTable entry is
			// removed only in that case.
			if (WorldMap.getInstance().selectedIndex > 0) {
				WorldMap.getInstance().selectedIndex--;
				if (GameData.getInstance().eventTable.containsKey(new Integer(
						u.id))) {
					GameData.getInstance().eventTable
							.remove(new Integer(u.id));
					if (GameData.getInstance().eventTable.isEmpty()) {
						// eventTable becomes null once emptied, so readers must check for null.
						GameData.getInstance().eventTable = null;
					}
				}
			}

		}
		GameData.getInstance().questTable.remove(new Integer(u.id));
		if (WorldMap.getInstance().blockedCells != null && !u.isEvent) {
			// A single remaining entry is discarded without comparing it to this building's tile.
			if (WorldMap.getInstance().blockedCells.length == 1) {
				WorldMap.getInstance().blockedCells = null;
			} else {
				int npcIndex = -1;
				for (int i = 0; i < WorldMap.getInstance().blockedCells.length; i++) {
					if (WorldMap.getInstance().blockedCells[i][0] == u.row
							&& WorldMap.getInstance().blockedCells[i][1] == u.col) {
						npcIndex = i;
						break;
					}
				}
				if (npcIndex != -1) {
					// The array shrinks by one around npcIndex. For length 4 and index 1, entry 0
					// is kept and entries 2..3 move to 1..2.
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
		if (GameData.getInstance().monsterTable == null) {
			return;
		}

		if (GameData.getInstance().monsterTable != null && !GameData.getInstance().monsterTable.isEmpty()) {
			Camera tower;
			Enumeration tries = GameData.getInstance().monsterTable.elements();
			while (tries.hasMoreElements()) {
				tower = (Camera) tries.nextElement();
				// The point argument is compared against the tower's row.
				if (tower.row == point) {
					if (id == tower.id) {
						if ((GameData.getInstance().phaseIndex == 5)
								&& (GameData.getInstance().totalCount == id)) {
							// In state 1, the screen switches to targetId before the map state is
							// reset.
							if (ActionController.getInstance().getState() == 1) {
								ScreenManager.getInstance().switchTo(
										(int) ActionController.getInstance().targetId);
							}
							Hero.instance.resetMapState();
						}
						// Set tile vacant.
						WorldMap.getInstance().occupancy[tower.row][tower.col] = 0;
						tower.release();
						GameData.getInstance().monsterTable.remove(new Integer(
								tower.id));
						break;
					}
				}
			}
		}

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
		if ((GameData.getInstance().phaseIndex == 1)
				&& (GameData.getInstance().totalCount == npc.id)) {
			Hero.instance.resetMapState();
		}
		// Remove the npc's tile from the blocked cells.
		if (WorldMap.getInstance().blockedCells.length == 1) {
			WorldMap.getInstance().blockedCells = null;
		} else {
			int npcIndex = -1;
			for (int i = 0; i < WorldMap.getInstance().blockedCells.length; i++) {
				if (WorldMap.getInstance().blockedCells[i][0] == npc.row
						&& WorldMap.getInstance().blockedCells[i][1] == npc.col) {
					npcIndex = i;
					break;
				}
			}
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
		if (GameData.getInstance().flagTable != null && !GameData.getInstance().flagTable.isEmpty()) {
			GameData.getInstance().flagTable.remove(new Integer(item.id));
		}

		// flagTable becomes null when empty; addItem recreates it.
		if (GameData.getInstance().flagTable.size() == 0) {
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
		MessageLayout.getInstance().addMessage(
				message, messageType, icon, title, text, name);

		// Show message.
		if (GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getState() == 42) {
			ActionController.getInstance().onMessage(icon);
		}
	}

	/**
	 * Method drawChat
	 * 
	 * @param g
	 */
	private void drawChat(Graphics g) {
		// The size is narrowed to a byte, and the loop index is a byte, so the chat list must stay
		// under 128 lines.
		byte size = (byte) chatLines.size();
		// drawCount still holds the previous frame's line count here. It sizes the clip and
		// background before being recounted below.
		drawCount = drawCount <= visibleLines ? drawCount : visibleLines;
		g.setClip(0, GameConfig.maxX - drawCount
				* GameConfig.fontHeight, GameConfig.minX, drawCount
				* GameConfig.fontHeight
				+ GameConfig.fontHeight);
		if (!active2) {
			// Backgrounds are filled for drawCount + 1 rows upward from maxX, unless active2 is
			// set.
			for (byte i = 0; i < drawCount + 1; i++) {
				DrawUtil.fillPattern(g, (byte) 3,
						0, GameConfig.maxX - (i + 1) * GameConfig.fontHeight,
						GameConfig.minX, GameConfig.fontHeight);
			}
		}
		drawCount = 0;
		g.setColor(0);
		// Lines are drawn newest first, moving upward. The break comes after drawing, so at most
		// visibleLines + 1 lines are shown.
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
		switch (mode) {
		case -54:
			if (Hero.instance != null) {
				if (Hero.instance.isActive) {
					drawWorld(g);
					drawPlayTime(g);
					break;
				}
				// Once the hero is inactive, mode -54 falls back to SPELL_MENU. With no hero it
				// stays -54 and draws nothing.
				mode = SPELL_MENU;
			}
			break;

		case SPELL_MENU:
			drawWorld(g);
			break;
		case SPELL_TARGET:
			drawWorld(g);
			drawSelection(g);

			// mode is read again after drawSelection, so flags are drawn only if it is still
			// SPELL_TARGET.
			if (mode == SPELL_TARGET) {
				drawFlags(g);
			}
			break;
		default:
			break;
		}
		if (!GameData.getInstance().isConnected) {
		}
	}

}
