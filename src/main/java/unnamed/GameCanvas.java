/*
 * Runs the game's tick loop on its own thread and draws every frame. Platform key and pointer
 * callbacks write into pending fields. Once per tick, run() latches the keys, calls
 * ScreenManager.activate, and then latches the pointer, so every consumer sees one stable snapshot
 * for the whole tick. The layers are updated from the top of ScreenManager.layerOrder down and
 * painted from the bottom up. Two message systems are drawn over them: a one-line scrolling banner
 * and a queue of stacked bubbles, which the loop ages and drops. Helpers draw soft keys and scroll
 * bars, map key masks to slot indexes, and load unit part tables from streams into static GameData
 * arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import teldetec.microedition.lcdui.Canvas;

/**
 * The constructor registers the one live canvas, which the static getInstance hands out;
 * clearInstance stops the loop and drops it.
 */
public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Null until the constructor runs and again after clearInstance, so getInstance can return
	 * null.
	 */
	private static GameCanvas instance;
	/**
	 * Entries 88 and 89 supply the labels shown by drawDebug.
	 */
	private StringTable strings = new StringTable("TempFaceDictTwo.bin");
	/**
	 * Start time of the current tick; run() takes it from System.currentTimeMillis or a new Date,
	 * depending on ScreenManager.realtime.
	 */
	public long now;
	/**
	 * Milliseconds the last tick's work took; run() sleeps 10 minus this when it is under 10.
	 */
	public long frameDelta;
	/**
	 * Time between the ends of two consecutive ticks, cut to int before being widened again.
	 */
	public long elapsed;
	public long lastFrameTime;
	/**
	 * setEnabled resets all key state whenever this value actually changes.
	 */
	public static boolean enabled = true;
	/**
	 * Both counters grow once per tick and are set back to 0 if they ever turn negative after
	 * wrapping.
	 */
	public static long tickCount;
	public static long frameCount;
	private final long offset = 0L;
	/**
	 * Each layer may be null. run() and drawLayers map the codes in ScreenManager.layerOrder onto
	 * these fields: 1/2 background, 3/9 map, 4 effect, 5/8/10 ui, 6 player, 7 enemy, 11 menu.
	 */
	public Layer backgroundLayer;
	public Layer mapLayer;
	public Layer enemyLayer;
	public Layer playerLayer;
	public Layer effectLayer;
	public Layer uiLayer;
	public Layer menuLayer;
	/**
	 * Replaced on every paint call; drawLayers and drawBar draw through it, so outside paint it
	 * holds the previous frame's Graphics.
	 */
	public static Graphics screenGraphics;
	/**
	 * Bits of keys pressed since the last tick, gathered by KeyPressed and moved to pressedKeys by
	 * advanceKeys.
	 */
	private int pendingPressed;
	private int pendingReleased;
	/**
	 * Live held bits. Each KeyPressed clears it first, so only the most recently pressed key
	 * counts as held.
	 */
	private int heldState;
	public int releasedKeys;
	private int heldKeys;
	public int pressedKeys;
	/**
	 * While true, KeyPressed and KeyReleased drop every event.
	 */
	private boolean keyLocked;
	/**
	 * When set, the next KeyReleased is swallowed and the flag cleared; that key's held bit stays
	 * set.
	 */
	boolean ignoreNextRelease;
	/**
	 * Maps a key mask to the time its key went down. Each press clears the table first, so it
	 * holds at most one entry.
	 */
	private Hashtable keyPressTimes = new Hashtable(1);
	/**
	 * Device codes for the navigation, fire, clear and soft keys. keyToMask compares against these
	 * fields rather than constants, so they can be changed per device.
	 */
	public int keyUp = -1;
	public int keyLeft = -3;
	public int keyDown = -2;
	public int keyRight = -4;
	public int keyFire = -5;
	public int keySoftLeft = -6;
	public int keySoftRight = -7;
	public int keyClear = -8;
	/**
	 * Character codes of '#', '*' and '0' to '9', which keyToMask switches on.
	 */
	private final int keyPound = 35;
	public final int keyStar = 42;
	private final int key0 = 48;
	private final int key1 = 49;
	private final int key2 = 50;
	private final int key3 = 51;
	private final int key4 = 52;
	private final int key5 = 53;
	private final int key6 = 54;
	private final int key7 = 55;
	private final int key8 = 56;
	private final int key9 = 57;
	/**
	 * Digits '0' to '9', then '*' and '#'. Index i lines up with index i of both alternate tables.
	 */
	public int[] keyCodes = new int[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35};
	/**
	 * normalizeKey turns a code found at index i here into keyCodes[i]. The two alternate tables
	 * differ only at index 3.
	 */
	public static int[] alternateKeyCodesA = new int[]{109, 114, 116, 121, 102, 103, 104, 118, 98, 110, 117, 106};
	public static int[] alternateKeyCodesB = new int[]{109, 114, 116, 122, 102, 103, 104, 118, 98, 110, 117, 106};
	/**
	 * 0 selects the three-colour gradient for the left soft key in drawSoftKeys; any other value
	 * selects the two-colour one.
	 */
	public byte leftButtonStyle;
	public byte rightButtonStyle;
	/**
	 * Hides only the background layer in drawLayers; that layer still updates each tick.
	 */
	private boolean layerHidden;
	/**
	 * Bubble messages in display order, or null when none are queued. Every read and write happens
	 * under synchronized(this), because enqueueMessage can be called from other threads.
	 */
	public Vector messages;
	/**
	 * Start time of the previous tick; run() measures the 10 ms step from it.
	 */
	private long lastLoopTime;
	/**
	 * Key masks of the four slots, indexed by the slot value 1 to 4 minus one, filled by
	 * initSlots.
	 */
	public int[] equippedSlots;
	/**
	 * One entry per number key 1 to 9: a row of initSlots' mask order, or -1 when the key has no
	 * use.
	 */
	public byte[] slotMapping;
	/**
	 * Written by the pointer callbacks and copied by latchInput; -1 means no event.
	 */
	private int pendingTapX = -1;
	private int pendingTapY = -1;
	private int pendingPointerX = -1;
	private int pendingPointerY = -1;
	private int pendingReleaseX = -1;
	private int pendingReleaseY = -1;
	/**
	 * Latched copies for the current tick, read by the tap and release tests.
	 */
	public int tapX = -1;
	public int tapY = -1;
	public int pointerX = -1;
	public int pointerY = -1;
	private int releaseX = -1;
	private int releaseY = -1;
	/**
	 * Set directly by the callbacks, not latched, so these can change in the middle of a tick.
	 */
	public boolean pointerDown;
	public boolean pointerUp;
	public boolean hasPointer;
	/**
	 * latchInput sets this every tick. The consume methods clear it, so at most one consumer wins
	 * each tick even when their rectangles differ.
	 */
	public boolean tapPending;
	private boolean loaded = false;
	private Image cachedImage;
	long timestamp;
	/**
	 * Left edge of the banner band; it slides in from screenWidth to 0 and out to -screenWidth.
	 */
	private short messageX;
	private byte messageHeight;
	private short messageSpeed;
	/**
	 * Banner phase: 0 idle, 1 sliding in, 2 scrolling text, 3 closing.
	 */
	public byte messageState;
	/**
	 * Offset of the banner text from the right edge; run() lowers it by 4 each tick while the
	 * phase is 2.
	 */
	private short messageScrollX;
	/**
	 * Banner lines still to scroll; the first one is shown.
	 */
	private String[] messageLines;
	public boolean dialogOpen;
	/**
	 * Where the dialog sprite is drawn, set by setDialogOpen.
	 */
	public short dialogX;
	public short dialogY;
	private Sprite dialog;
	/**
	 * Passed to drawDialogAt as its frame argument; dialogTargetY is passed as the frame index to
	 * show.
	 */
	private int dialogTargetX;
	private int dialogTargetY;
	/**
	 * setDialogOpen raises the sprite by half of this above the bottom, so 14 px.
	 */
	private int dialogSize;
	/**
	 * Used for the tick time when ScreenManager.realtime is false.
	 */
	Date date;
	/**
	 * Button rectangles recorded by drawSoftKeysAt and tested by consumeLeftTap and
	 * consumeRightTap.
	 */
	int leftButtonX;
	int buttonY;
	int rightButtonX;
	/**
	 * Scroll bar geometry left by the last drawProgress or drawProgressBar call.
	 */
	public boolean barVisible;
	public short barX;
	public short barTop;
	public short barBottom;
	public short barTrackLength;
	public short barFillLength;
	public short barFillHeight;
	public byte spacing;
	public byte gapSmall;
	public byte gapLarge;
	private short wrapWidth;
	private int[] lineWidths;
	/**
	 * 0 places new bubbles at screenHeight - 60; any other value is used as their y.
	 */
	private int customBubbleY;
	private int messageDelay;
	/**
	 * enqueueMessage resets this to 3, and drawMessages draws no more than this many bubbles.
	 */
	private byte maxVisibleMessages;
	/**
	 * Size of the corner tap areas tested by consumeLeftButtonTap and consumeRightButtonTap, set
	 * by setButtonArea.
	 */
	private int buttonAreaWidth;
	private int buttonAreaHeight;
	private int leftButtonWidth;
	private int rightButtonWidth;
	public LayoutGrid overlay;
	// set and cleared around a text change, so the field counts as refreshed
	public int refreshFlag;
	// a press on the scroll bar was taken this tick
	public boolean scrollbarHandled;
	// the constructor replaced the reported screen size with a known fixed size
	private boolean sizeForced;

	/**
	 * The layout values in GameConfig are recalculated only when the reported size differs from
	 * the stored one. The forced size for the listed platforms is applied only inside that branch.
	 */
	public GameCanvas() {
		this.gapSmall = 15;
		this.gapLarge = 10;
		this.cachedImage = null;
		this.timestamp = 0L;
		this.dialog = null;
		this.dialogTargetX = -1;
		this.dialogTargetY = 0;
		this.dialogSize = 28;
		this.date = new Date();
		this.customBubbleY = 0;
		this.maxVisibleMessages = 3;
		this.buttonAreaWidth = 50;
		this.buttonAreaHeight = 22;
		this.overlay = null;
		// Full screen mode is set before reading the size, so getWidth and getHeight report the
		// full area.
		this.setFullScreenMode(true);
		int w = this.getWidth();
		int h = this.getHeight();
		if (GameConfig.screenWidth != (short) w || GameConfig.screenHeight != (short) h) {
			GameConfig.screenWidth = (short) w;
			GameConfig.screenHeight = (short) h;
			// these devices report a wrong screen size, so use the known one
			if (GameConfig.platform != null && GameConfig.platform.length() > 0) {
				String plat = GameConfig.platform.toLowerCase();
				if (plat.indexOf("nokian70") >= 0 || plat.indexOf("nokian72") >= 0 || plat.indexOf("nokia7610") >= 0) {
					GameConfig.screenWidth = 176;
					GameConfig.screenHeight = 208;
					this.sizeForced = true;
				}
			}

			w = GameConfig.screenWidth;
			h = GameConfig.screenHeight;
			// the map view (WorldMap.updateView) covers the screen
			GameConfig.boardWidth = GameConfig.screenWidth;
			GameConfig.boardHeight = GameConfig.screenHeight;
			// One less than the map tiles that fit across the screen, minus one more: for example,
			// 176 / 16 - 2 = 9.
			GameConfig.direction = (byte) ((GameConfig.screenWidth / 16) - 2);
			if (w > 210) {
				GameConfig.tickCount = 10;
			} else {
				GameConfig.tickCount = 8;
			}

			// Text rows between a 38 px top bar, a 31 px bottom bar and 12 px of padding. With a
			// height of 208 and a font height of 15: (208 - 81) / 15 = 8.
			GameConfig.mode = (byte) ((GameConfig.screenHeight - 38 - 31 - 12) / GameConfig.fontHeight);
			// Used by addHistoryEntry as its entry limit; never less than 10.
			GameConfig.state = GameConfig.mode < 10 ? (byte) 10 : GameConfig.mode;
			// Vertical offset that centres a block of two text lines plus 34 px. With a height of
			// 208 and a font height of 15: (208 - 64) / 2 = 72.
			GameConfig.screenCode = (short) ((GameConfig.screenHeight - (GameConfig.fontHeight * 2 + 34)) / 2);
			GameConfig.maxX = GameConfig.screenHeight;
		}

		instance = this;
		if (this.hasPointerEvents()) {
			this.hasPointer = true;
		} else {
			this.hasPointer = false;
		}

		// Seeds the first tick's time step.
		this.lastLoopTime = (long) ((int) System.currentTimeMillis());
	}

	public static GameCanvas getInstance() {
		return instance;
	}

	/**
	 * A press sets both the tap point and the current pointer point for the next latch.
	 */
	protected void pointerPressed(int x, int y) {
		this.pointerDown = true;
		this.pointerUp = false;
		this.pendingTapX = x;
		this.pendingTapY = y;
		this.pendingPointerX = x;
		this.pendingPointerY = y;
	}

	/**
	 * The release point is stored and the pointer position cleared, so isHeldIn turns false after
	 * the next latch.
	 */
	protected void pointerReleased(int x, int y) {
		this.pointerDown = false;
		this.pointerUp = true;
		this.pendingReleaseX = x;
		this.pendingReleaseY = y;
		this.pendingPointerX = -1;
		this.pendingPointerY = -1;
	}

	/**
	 * A drag reuses the release fields as the current drag point and clears the press position.
	 * isDraggedIn reads the drag point, and consumeRelease accepts it too.
	 */
	protected void pointerDragged(int x, int y) {
		this.pointerDown = true;
		this.pointerUp = false;
		this.pendingReleaseX = x;
		this.pendingReleaseY = y;
		this.pendingPointerX = -1;
		this.pendingPointerY = -1;
	}

	/**
	 * Tap and release pending values are reset after copying, so each one is seen for a single
	 * tick. The pending pointer position is not reset, so it stays until a release or drag clears
	 * it.
	 */
	private void latchInput() {
		this.tapX = this.pendingTapX;
		this.tapY = this.pendingTapY;
		this.pointerX = this.pendingPointerX;
		this.pointerY = this.pendingPointerY;
		this.releaseX = this.pendingReleaseX;
		this.releaseY = this.pendingReleaseY;
		this.pendingTapX = -1;
		this.pendingTapY = -1;
		this.pendingReleaseX = -1;
		this.pendingReleaseY = -1;
		this.tapPending = true;
	}

	/**
	 * Clears only the latched copies; pending values from the callbacks are still latched on the
	 * next tick.
	 */
	public void clearPointer() {
		this.tapX = -1;
		this.tapY = -1;
		this.pointerX = -1;
		this.pointerY = -1;
		this.releaseX = -1;
		this.releaseY = -1;
		this.tapPending = false;
	}

	/**
	 * The bounds are inclusive on both ends, so the area is w + 1 by h + 1 pixels. Nothing is
	 * consumed.
	 */
	public boolean wasTapped(int x, int y, int w, int h) {
		return this.tapPending && this.tapX >= x && this.tapX <= x + w && this.tapY >= y && this.tapY <= y + h;
	}

	/**
	 * A hit clears tapPending, so later tap or release tests in the same tick fail.
	 */
	public boolean consumeTap(int x, int y, int w, int h) {
		if (this.tapPending && this.tapX >= x && this.tapX <= x + w && this.tapY >= y && this.tapY <= y + h) {
			this.tapPending = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests the release or drag point but shares tapPending with the tap tests.
	 */
	public boolean consumeRelease(int x, int y, int w, int h) {
		if (this.tapPending && this.releaseX >= x && this.releaseX <= x + w && this.releaseY >= y && this.releaseY <= y + h) {
			this.tapPending = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same test and effect as consumeRelease, including clearing tapPending.
	 */
	public boolean wasReleased(int x, int y, int w, int h) {
		if (this.tapPending && this.releaseX >= x && this.releaseX <= x + w && this.releaseY >= y && this.releaseY <= y + h) {
			this.tapPending = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds the map scroll offset to the screen point and divides by the 16 px tile size: a tap at
	 * x 40 with mapX 100 gives tile column 8. Only the x value is checked for -1, and the casts to
	 * byte wrap tiles above 127.
	 */
	public byte[] getTileCoords(boolean tap) {
		int px = -1;
		int py = -1;
		if (tap) {
			px = this.tapX;
			py = this.tapY;
		} else {
			px = this.releaseX;
			py = this.releaseY;
		}

		if (px == -1) {
			return null;
		} else {
			byte[] coords = new byte[2];
			coords[0] = (byte) ((px + GameData.getInstance().mapX) / 16);
			coords[1] = (byte) ((py + GameData.getInstance().mapY) / 16);
			return coords;
		}
	}

	/**
	 * Each press restarts the held state and the press-time table. An unknown key gives mask 0,
	 * which still clears them.
	 */
	public void KeyPressed(int keyCode) {
		if (!this.keyLocked) {
			int mask = this.keyToMask(keyCode);
			this.heldState = 0;
			this.keyPressTimes.clear();
			this.pendingPressed |= mask;
			this.heldState |= mask;
			this.keyPressTimes.put(new Integer(mask), new Long(System.currentTimeMillis()));
		}
	}

	public void KeyReleased(int keyCode) {
		if (!this.keyLocked) {
			if (this.ignoreNextRelease) {
				this.ignoreNextRelease = false;
				return;
			}

			// The held bit and press time are removed only for this key; pendingReleased keeps the
			// bit until the next tick.
			int mask = this.keyToMask(keyCode);
			this.pendingReleased |= mask;
			this.heldState &= ~mask;
			this.keyPressTimes.remove(new Integer(mask));
		}

	}

	/**
	 * Run once at the start of each tick: pressed and released bits stay visible for exactly one
	 * tick, while held bits persist until a release.
	 */
	private void advanceKeys() {
		this.pressedKeys = this.pendingPressed;
		this.heldKeys = this.heldState;
		this.releasedKeys = this.pendingReleased;
		this.pendingPressed = 0;
		this.pendingReleased = 0;
	}

	/**
	 * keyPressTimes is left as it is; isHeldFor still needs the held bit, which this clears.
	 */
	public void resetKeys() {
		this.pendingPressed = 0;
		this.pressedKeys = 0;
		this.pendingReleased = 0;
		this.releasedKeys = 0;
		this.heldState = 0;
		this.heldKeys = 0;
	}

	/**
	 * Digits, '*' and '#' pass through unchanged, as does any code not in the tables.
	 */
	private int normalizeKey(int code) {
		for (int i = 0; i < this.keyCodes.length; ++i) {
			if (this.keyCodes[i] == code || code == alternateKeyCodesA[i] || code == alternateKeyCodesB[i]) {
				return this.keyCodes[i];
			}
		}

		return code;
	}

	/**
	 * Bits 0 to 9 are the digits, 10 is '#', 11 is '*', 12 to 15 are up, down, left and right, and
	 * 16 to 19 are soft left, soft right, fire and clear. For example, '5' (53) gives 32. The
	 * fields configured per device are checked in the default branch because switch cases need
	 * constants; anything else gives 0.
	 */
	private int keyToMask(int code) {
		code = this.normalizeKey(code);
		switch (code) {
			case 35:
				return 1024;
			case 42:
				return 2048;
			case 48:
				return 1;
			case 49:
				return 2;
			case 50:
				return 4;
			case 51:
				return 8;
			case 52:
				return 16;
			case 53:
				return 32;
			case 54:
				return 64;
			case 55:
				return 128;
			case 56:
				return 256;
			case 57:
				return 512;
			default:
				if (code == this.keySoftLeft) {
					return 65536;
				} else if (code == this.keySoftRight) {
					return 131072;
				} else if (code == this.keyFire) {
					return 262144;
				} else if (code == this.keyClear) {
					return 524288;
				} else if (code == this.keyUp) {
					return 4096;
				} else if (code == this.keyDown) {
					return 8192;
				} else if (code == this.keyLeft) {
					return 16384;
				} else {
					return code == this.keyRight ? 32768 : 0;
				}
		}
	}

	/**
	 * True if any bit of the mask was pressed this tick.
	 */
	public boolean isPressed(int keyMask) {
		return (this.pressedKeys & keyMask) != 0;
	}

	public boolean isReleased(int keyMask) {
		return (this.releasedKeys & keyMask) != 0;
	}

	public boolean isHeld(int keyMask) {
		return (this.heldKeys & keyMask) != 0;
	}

	/**
	 * Looks up the time by the exact mask, so only a single-key mask can match. A key pressed at
	 * 1000 ms and asked about at 1600 ms with ms 500 gives true.
	 */
	public boolean isHeldFor(int keyMask, long ms) {
		boolean result = false;
		if (this.isHeld(keyMask)) {
			long now = System.currentTimeMillis();
			if (this.keyPressTimes.containsKey(new Integer(keyMask)) && now - (Long) this.keyPressTimes.get(new Integer(keyMask)) >= ms) {
				result = true;
			}
		}

		return result;
	}

	public int getReleasedKeys() {
		return this.releasedKeys;
	}

	public int getHeldKeys() {
		return this.heldKeys;
	}

	/**
	 * The request could not be made: the error text is shown.
	 */
	public void showFailure(boolean show) {
		if (show) {
			this.enqueueMessage(GameConfig.errorText);
		}
	}

	/**
	 * Back to the game from a controller screen opened over the map: the controller screen (3)
	 * closes and the game menu (4) shows again.
	 */
	public void resume() {
		ScreenManager.getInstance().removeScreen(3);
		ScreenManager.getInstance().open(4);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enableState) {
		// Keys are cleared so that no input from before the switch leaks into the new state.
		if (enabled != enableState) {
			this.resetKeys();
		}

		enabled = enableState;
	}

	/**
	 * Later steps draw over earlier ones: black fill, layers, bubbles, banner, dialog, then the
	 * debug box. An exception ends only this frame's drawing.
	 */
	protected void paint(Graphics g) {
		screenGraphics = g;
		// The size is re-read on every paint from the canvas itself, unless a fixed size was forced.
		if (!this.sizeForced) {
			GameConfig.screenWidth = (short) this.getWidth();
			GameConfig.screenHeight = (short) this.getHeight();
		}

		try {
			screenGraphics.setFont(GameConfig.defaultFont);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			this.drawLayers();
			if (this.messages != null) {
				this.drawMessages();
			}

			if (this.messageState != 0) {
				this.drawMessage(screenGraphics);
			}

			if (this.dialogOpen) {
				this.drawDialog(screenGraphics);
			}

			this.drawDebug(screenGraphics);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws only while GameConfig.paused is set: a 220 by 50 box with string 88, start and last
	 * times, and the seconds since GameConfig.elapsedTime.
	 */
	private void drawDebug(Graphics g) {
		g.setColor(16711680);
		if (GameConfig.paused) {
			g.setColor(255);
			g.fillRect(0, 0, 220, 50);
			g.setColor(16711680);
			String temp = this.strings.get(88);
			g.drawString(temp, 0, 0, 20);
			g.drawString(new StringBuffer().append(GameConfig.startTime).append("/").append(GameConfig.lastTime).toString(), 0, 15, 20);
			g.drawString(new StringBuffer().append(this.strings.get(89)).append((System.currentTimeMillis() - GameConfig.elapsedTime) / 1000L).append("(s)").toString(), 0, 30, 20);
		}

	}

	/**
	 * With more lines than count, draws the window of count lines from start, which must leave
	 * start + count within the array. Otherwise it draws every line from index 0 and ignores
	 * start. The font is restored but the colour is not.
	 */
	public void drawLines(Graphics g, String[] lines, int x, int y, short start, byte count, byte anchor) {
		if (lines != null) {
			Font temp = g.getFont();
			g.setFont(GameConfig.defaultFont);
			g.setColor(8142636);
			int i;
			if (lines.length > count) {
				for (i = 0; i < count; ++i) {
					g.drawString(lines[i + start], x, y + i * GameConfig.fontHeight, anchor);
				}
			} else {
				for (i = 0; i < lines.length; ++i) {
					g.drawString(lines[i], x, y + i * GameConfig.fontHeight, anchor);
				}
			}

			g.setFont(temp);
		}
	}

	/**
	 * The band slides left by messageSpeed per frame, then grows 4 px per frame up to the font
	 * height before scrolling starts. With a width of 176 and speed 35, it reaches 0 on the sixth
	 * frame.
	 */
	private void updateMessageIn() {
		this.messageX -= this.messageSpeed;
		if (this.messageX <= 0) {
			this.messageX = 0;
			this.messageHeight += 4;
			if (this.messageHeight >= GameConfig.fontHeight) {
				this.messageHeight = (byte) GameConfig.fontHeight;
				this.messageState = 2;
			}
		}
	}

	/**
	 * Shrinks the band to 1 px, then slides it off to the left at double speed. After that the
	 * phase goes to idle and the lines are dropped.
	 */
	private void updateMessageOut() {
		this.messageHeight -= 4;
		if (this.messageHeight <= 0) {
			this.messageHeight = 1;
			this.messageX -= this.messageSpeed * 2;
			if (this.messageX <= -GameConfig.screenWidth) {
				this.messageState = 0;
				this.messageX = (short) (-GameConfig.screenWidth);
				this.messageLines = null;
			}
		}

	}

	/**
	 * The banner row is mapWidth / 16. The slide animation advances inside paint, so its speed
	 * follows the paint rate, while text scrolling follows the tick loop.
	 */
	private void drawMessage(Graphics g) {
		short y = (short) (GameData.getInstance().mapWidth / 16);
		if (this.messageState == 1) {
			this.updateMessageIn();
		} else if (this.messageState == 3) {
			this.updateMessageOut();
		}

		DrawUtil.drawBand(g, (byte) 3, this.messageX, y + (GameConfig.fontHeight - this.messageHeight) / 2, GameConfig.screenWidth, this.messageHeight);
		Font temp = g.getFont();
		g.setFont(GameConfig.defaultFont);
		if (this.messageState == 2) {
			g.setColor(16711680);
			g.drawString(this.messageLines[0], GameConfig.screenWidth + this.messageScrollX, y, 20);
		}

		g.setFont(temp);
	}

	/**
	 * Adds the line to the queue and restarts the slide only when the banner is idle or closing. A
	 * closing banner reopens from the right edge at 1 px height.
	 */
	public void showMessage(String str) {
		String[] temp;
		if (this.messageLines == null) {
			this.messageLines = new String[1];
			this.messageLines[0] = str;
		} else {
			temp = this.messageLines;
			this.messageLines = new String[temp.length + 1];
			System.arraycopy(temp, 0, this.messageLines, 0, temp.length);
			this.messageLines[temp.length] = str;
		}

		// Five frames to cross the screen width.
		this.messageSpeed = (short) (GameConfig.screenWidth / 5);
		if (this.messageState == 0 || this.messageState == 3) {
			this.messageState = 1;
			this.messageHeight = 1;
			this.messageX = GameConfig.screenWidth;
		}

	}

	/**
	 * Newest entry first; once the list is longer than GameConfig.state, the oldest is dropped.
	 */
	public void addHistoryEntry(String entry) {
		if (GameData.getInstance().npcList == null) {
			GameData.getInstance().npcList = new Vector(1, 1);
			GameData.getInstance().npcList.insertElementAt(entry, 0);
		} else {
			GameData.getInstance().npcList.insertElementAt(entry, 0);
			if (GameData.getInstance().npcList.size() > GameConfig.state) {
				GameData.getInstance().npcList.removeElementAt(GameData.getInstance().npcList.size() - 1);
			}
		}

		// When the controller is in mode 42 with the map layer present, it stops running and
		// recounts its items.
		if (this.mapLayer != null && ActionController.getInstance().getMode() == 42) {
			ActionController.getInstance().running = false;
			ActionController.getInstance().updateItemCount();
		}

	}

	/**
	 * The last line is kept while the band closes; updateMessageOut clears it once the band is off
	 * screen.
	 */
	private void removeFirstMessageLine() {
		if (this.messageLines.length <= 1) {
			this.messageState = 3;
		} else {
			String[] temp = this.messageLines;
			this.messageLines = new String[temp.length - 1];
			System.arraycopy(temp, 1, this.messageLines, 0, this.messageLines.length);
		}

	}

	/**
	 * Both speed branches give the same position: horizontally centred, with the bottom at
	 * DrawUtil.screenHeight less half of dialogSize.
	 */
	public void setDialogOpen(boolean open) {
		if (open) {
			Image img = ImageLoader.loadImage("tortoise", "tortoise");
			this.dialog = ImageLoader.createSprite(0, img, "tortoise", "tortoise", "ingame");
			if (GameConfig.speed == 1) {
				this.dialogX = (short) (GameConfig.screenWidth / 2);
				this.dialogY = (short) (DrawUtil.screenHeight - (this.dialogSize >> 1));
			} else {
				this.dialogX = (short) (GameConfig.screenWidth / 2);
				this.dialogY = (short) (DrawUtil.screenHeight - (this.dialogSize >> 1));
			}
		} else if (this.dialog != null) {
			this.dialog = null;
		}

		this.dialogOpen = open;
	}

	public void drawDialog(Graphics g) {
		this.drawDialogAt(g, this.dialog, this.dialogTargetX, this.dialogTargetY, this.dialogX, this.dialogY);
	}

	/**
	 * The sprite is animated before it is drawn at (x, y). A null sprite draws nothing.
	 */
	public void drawDialogAt(Graphics g, Sprite sprite, int frame, int zoomx, int x, int y) {
		int value = x;
		int value2 = y;
		this.updateDialog(sprite, frame, zoomx);
		if (sprite != null) {
			sprite.draw(g, value, value2);
		}

	}

	/**
	 * A frame of -1 leaves the current frame. Otherwise the frame is set only when it differs, so
	 * the animation is not restarted, and the sprite is then advanced.
	 */
	private void updateDialog(Sprite sprite, int frame, int zoomx) {
		int newZoom = zoomx;
		if (sprite != null && newZoom != -1) {
			if (sprite.getFrame() != newZoom) {
				sprite.setFrame(newZoom);
			}

			sprite.update();
		} else if (sprite == null) {
			return;
		}

	}

	/**
	 * Runs until ScreenManager.running is false or the thread is interrupted; each pass that
	 * passes the 10 ms gate is one tick.
	 */
	public void run() {
		try {
			while (ScreenManager.running) {
				int tempTime;
				if (ScreenManager.getInstance().realtime) {
					this.now = System.currentTimeMillis();
				} else {
					this.date = new Date();
					this.now = this.date.getTime();
				}

				// Milliseconds since the previous tick began, passed to every layer update.
				tempTime = (int) (this.now - this.lastLoopTime);
				// wait until at least 10 ms have passed since the last tick
				if ((long) tempTime < 10L) {
					// Loops back without sleeping; the sleep at the end of a tick normally covers
					// the gap.
					continue;
				} else {
					++tickCount;
					++frameCount;
					if (tickCount < 0L) {
						tickCount = 0L;
					}

					if (frameCount < 0L) {
						frameCount = 0L;
					}

					// Keys are latched before activate, and the pointer after it, so the layer
					// updates below see this tick's input.
					this.advanceKeys();
					ScreenManager.getInstance().activate();
					if (this.hasPointer) {
						this.latchInput();
					}

					// Moves the text 4 px per tick until it has passed the left edge. A 60 px line
					// on a 176 px screen moves on through -236, then the next line starts at 0.
					if (this.messageState == 2 && this.messageLines != null && this.messageLines[0] != null) {
						if (this.messageScrollX >= -(GameConfig.defaultFont.stringWidth(this.messageLines[0]) + GameConfig.screenWidth)) {
							this.messageScrollX = (short) (this.messageScrollX - 4);
						} else {
							this.messageScrollX = 0;
							this.removeFirstMessageLine();
						}
					}

					try {
						boolean updateMap = true;
						boolean updateBg = true;

						// update from the topmost layer down; modal layers stop the ones below, and so does
						// a screen opened or closed by this tick's keys
						int[] order = ScreenManager.getInstance().layerOrder;
						// The order check stops the loop as soon as an update replaces
						// ScreenManager's array.
						for (int i = order.length - 1; i >= 0 && order == ScreenManager.getInstance().layerOrder; --i) {
							switch (order[i]) {
								case 1:
								case 2:
									if (updateBg && this.backgroundLayer != null) {
										this.backgroundLayer.update(tempTime);
									}
									break;
								case 3:
								case 9:
									if (updateMap && this.mapLayer != null) {
										this.mapLayer.update(tempTime);
									}
									break;
								case 4:
									if (this.effectLayer != null) {
										this.effectLayer.update(tempTime);
									}
									break;
								case 5:
								case 8:
								case 10:
									if (this.uiLayer != null) {
										this.uiLayer.update(tempTime);
										// An active ui layer stops the map and enemy layers below
										// it.
										updateMap = false;
									}
									break;
								case 6:
									if (this.playerLayer != null) {
										this.playerLayer.update(tempTime);
										// An active player layer stops the background below it.
										updateBg = false;
									}
									break;
								case 7:
									if (updateMap && this.enemyLayer != null) {
										this.enemyLayer.update(tempTime);
									}
									break;
								case 11:
									if (this.menuLayer != null) {
										this.menuLayer.update(tempTime);
									}
							}
						}

						// serviceRepaints waits until paint has run, so the frame is drawn before
						// messages age and before the tick is timed.
						this.repaint();
						this.serviceRepaints();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only the first three bubbles age, and at most one is removed per tick.
					synchronized (this) {
					if (this.messages != null) {
						for (int i = 0; i < Math.min(this.messages.size(), 3); ++i) {
							Message msg = (Message) this.messages.elementAt(i);
							--msg.remaining;
							// A bubble leaves after 31 ticks, or earlier once fewer than 10 ticks
							// are left and a release lands anywhere or a key is pressed.
							// consumeRelease runs before the remaining test, so a release is taken
							// here even while the bubble is too young to close.
							if (msg.remaining < 0 || (getInstance().consumeRelease(0, 0, GameConfig.screenWidth, GameConfig.screenHeight) || getInstance().hasPressedKeys()) && msg.remaining < 10) {
								this.messages.removeElementAt(i);
								break;
							}
						}

						// Other threads queue messages while this loop drops an emptied list.
						synchronized (this) {
							if (this.messages.isEmpty()) {
								this.messages = null;
							}
						}
					}
					}

					long temp2;
					if (ScreenManager.getInstance().realtime) {
						temp2 = System.currentTimeMillis();
					} else {
						this.date = new Date();
						temp2 = this.date.getTime();
					}

					this.lastLoopTime = this.now;
					// Work time of this tick; the sleep below fills it up to 10 ms.
					this.frameDelta = temp2 - this.now;
					this.elapsed = (long) ((int) (temp2 - this.lastFrameTime));
					this.lastFrameTime = temp2;
					if (this.frameDelta < 10L) {
						Thread.sleep(10L - this.frameDelta);
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void setLayerHidden(boolean hidden) {
		this.layerHidden = hidden;
	}

	/**
	 * -1 when the pressed mask equals one of the four slot masks; otherwise the index from
	 * maskToIndex.
	 */
	public byte getSlotIndex(boolean checkEquipped) {
		int i;
		if (checkEquipped) {
			for (i = 0; i < 4; ++i) {
				if (this.equippedSlots[i] == this.pressedKeys) {
					return -1;
				}
			}
		}

		return this.maskToIndex(this.pressedKeys);
	}

	/**
	 * Keys 1 to 9 give 0 to 8, then up 9, left 10, right 11 and down 12. This matches the row
	 * order of the mask list in initSlots. Key 0, combined masks and unknown masks give -1.
	 */
	public byte maskToIndex(int mask) {
		byte result = -1;
		switch (mask) {
			case 2:
				result = 0;
				break;
			case 4:
				result = 1;
				break;
			case 8:
				result = 2;
				break;
			case 16:
				result = 3;
				break;
			case 32:
				result = 4;
				break;
			case 64:
				result = 5;
				break;
			case 128:
				result = 6;
				break;
			case 256:
				result = 7;
				break;
			case 512:
				result = 8;
				break;
			case 4096:
				result = 9;
				break;
			case 8192:
				result = 12;
				break;
			case 16384:
				result = 10;
				break;
			case 32768:
				result = 11;
		}

		return result;
	}

	/**
	 * Another numbering: key 0 gives 9, keys 1 to 9 give 0 to 8, '*' gives 10 and '#' gives 11.
	 * Only a single pressed key matches.
	 */
	public byte getPressedMaskIndex() {
		byte result = -1;
		switch (this.pressedKeys) {
			case 1:
				result = 9;
				break;
			case 2:
				result = 0;
				break;
			case 4:
				result = 1;
				break;
			case 8:
				result = 2;
				break;
			case 16:
				result = 3;
				break;
			case 32:
				result = 4;
				break;
			case 64:
				result = 5;
				break;
			case 128:
				result = 6;
				break;
			case 256:
				result = 7;
				break;
			case 512:
				result = 8;
				break;
			case 1024:
				result = 11;
				break;
			case 2048:
				result = 10;
		}

		return result;
	}

	/**
	 * The lowest held digit from 1 to 9 wins, giving 0 to 8; otherwise -1.
	 */
	public byte getHeldIndex() {
		if (this.isHeld(2)) {
			return 0;
		} else if (this.isHeld(4)) {
			return 1;
		} else if (this.isHeld(8)) {
			return 2;
		} else if (this.isHeld(16)) {
			return 3;
		} else if (this.isHeld(32)) {
			return 4;
		} else if (this.isHeld(64)) {
			return 5;
		} else if (this.isHeld(128)) {
			return 6;
		} else if (this.isHeld(256)) {
			return 7;
		} else {
			return (byte) (this.isHeld(512) ? 8 : -1);
		}
	}

	public byte getPressedIndex() {
		if (this.isPressed(2)) {
			return 0;
		} else if (this.isPressed(4)) {
			return 1;
		} else if (this.isPressed(8)) {
			return 2;
		} else if (this.isPressed(16)) {
			return 3;
		} else if (this.isPressed(32)) {
			return 4;
		} else if (this.isPressed(64)) {
			return 5;
		} else if (this.isPressed(128)) {
			return 6;
		} else if (this.isPressed(256)) {
			return 7;
		} else {
			return (byte) (this.isPressed(512) ? 8 : -1);
		}
	}

	/**
	 * Keys 0 to 9 give their own digit; anything else, including several keys together, gives -1.
	 */
	public byte getPressedSlot() {
		byte result = -1;
		switch (this.pressedKeys) {
			case 1:
				result = 0;
				break;
			case 2:
				result = 1;
				break;
			case 4:
				result = 2;
				break;
			case 8:
				result = 3;
				break;
			case 16:
				result = 4;
				break;
			case 32:
				result = 5;
				break;
			case 64:
				result = 6;
				break;
			case 128:
				result = 7;
				break;
			case 256:
				result = 8;
				break;
			case 512:
				result = 9;
		}

		return result;
	}

	public boolean hasPressedKeys() {
		return this.pressedKeys != 0;
	}

	public boolean hasReleasedKeys() {
		return this.releasedKeys != 0;
	}

	/**
	 * Label index 100 means that side has no button. Widths are measured with the characters "10"
	 * appended as padding. With a font height of 15 on a 208 px screen, the buttons are 21 px tall
	 * at y 180, and the tap area becomes the wider button plus 12 by 31.
	 */
	public void drawSoftKeys(Graphics g, byte index, byte leftLabelIndex, byte rightLabelIndex, boolean hasBg) {
		if (hasBg) {
			int leftWidth = 0;
			int rightWidth = 0;
			short h = (short) (GameConfig.fontHeight + 6);
			short y = (short) (GameConfig.screenHeight - h - 7);
			if (leftLabelIndex != 100) {
				leftWidth = GameConfig.defaultFont.stringWidth(new StringBuffer().append(TextConstants.labels[leftLabelIndex]).append(10).toString());
				int x = 10;
				DrawUtil.drawGradient(x, y, leftWidth, h, this.leftButtonStyle == 0 ? new int[]{16314576, 16753705, 16753705} : new int[]{10176054, 16739958}, true);
				DrawUtil.drawText(TextConstants.labels[leftLabelIndex], x + 8, y + (h - GameConfig.fontHeight) / 2, 8399402, 20);
			}

			if (rightLabelIndex != 100) {
				rightWidth = GameConfig.defaultFont.stringWidth(new StringBuffer().append(TextConstants.labels[rightLabelIndex]).append(10).toString());
				short rx = (short) (GameConfig.screenWidth - 10 - rightWidth);
				DrawUtil.drawGradient(rx, y, rightWidth, h, this.rightButtonStyle == 0 ? new int[]{16314576, 16753705, 16753705} : new int[]{10176054, 16739958}, true);
				DrawUtil.drawText(TextConstants.labels[rightLabelIndex], rx + 8, y + (h - GameConfig.fontHeight) / 2, 8399402, 20);
			}

			if (leftLabelIndex != 100 || rightLabelIndex != 100) {
				this.setButtonArea(Math.max(leftWidth, rightWidth) + 12, h + 10);
			}
		}

	}

	/**
	 * Records each button's rectangle for consumeLeftTap and consumeRightTap. The buttons sit 3 px
	 * inside x and x + width, are fontHeight + 2 tall, and sit 2 px above y.
	 */
	public void drawSoftKeysAt(Graphics g, byte tag, byte leftLabelIndex, byte rightLabelIndex, boolean hasBg, int x, int y, int width) {
		if (hasBg) {
			this.buttonY = y - 2;
			this.setButtonArea(width / 2, GameConfig.fontHeight + 4);
			short buttonY = (short) (this.buttonY + 2);
			if (leftLabelIndex != 100) {
				this.leftButtonX = x + 3;
				short textOffset = (short) (this.leftButtonX + 4);
				this.leftButtonWidth = GameConfig.defaultFont.stringWidth(TextConstants.labels[leftLabelIndex]) + 9;
				DrawUtil.drawGradient(this.leftButtonX, this.buttonY, GameConfig.defaultFont.stringWidth(TextConstants.labels[leftLabelIndex]) + 9, GameConfig.fontHeight + 2, Drawable.borderColor, true);
				DrawUtil.drawText(TextConstants.labels[leftLabelIndex], textOffset + 1, buttonY - 1, 8399402, 20);
			}

			if (rightLabelIndex != 100) {
				this.rightButtonX = x + width - GameConfig.defaultFont.stringWidth(TextConstants.labels[rightLabelIndex]) - 12;
				short textOffset = (short) (this.rightButtonX + 4);
				this.rightButtonWidth = GameConfig.defaultFont.stringWidth(TextConstants.labels[rightLabelIndex]) + 9;
				DrawUtil.drawGradient(this.rightButtonX, this.buttonY, GameConfig.defaultFont.stringWidth(TextConstants.labels[rightLabelIndex]) + 9, GameConfig.fontHeight + 2, Drawable.borderColor, true);
				DrawUtil.drawText(TextConstants.labels[rightLabelIndex], textOffset + 1, buttonY - 1, 8399402, 20);
			}

		}
	}

	/**
	 * Centres the box horizontally at the given y.
	 */
	public void drawPanel(Graphics g, int y, int width, int height) {
		DrawUtil.drawGradientBox((short) ((GameConfig.screenWidth - width) / 2), (short) y, width, height, new int[]{8537383, 16776433, 16765114, 12424807}, true, (byte) 1);
	}

	/**
	 * Hidden when current reaches total. Otherwise the track runs from fontHeight + 18 to
	 * screenHeight - 33, less 20. With a font height of 15 and a height of 208 the track is 122.
	 * current 3 and total 10 give a fill of 36, and width 2 gives an offset of 2 * 86 / 7 = 24.
	 * current < total keeps the divisor positive.
	 */
	public void drawProgress(Graphics g, int current, int total, int width) {
		short barTotal;
		if (current >= total) {
			this.barVisible = false;
		} else {
			this.barVisible = true;
			barTotal = (short) (GameConfig.fontHeight + 5 + 13);
			short barBottom = (short) (GameConfig.screenHeight - 17 - 3 - 13);
			this.barX = (short) (GameConfig.screenWidth - 12);
			this.barTop = barTotal;
			this.barBottom = barBottom;
			this.barTrackLength = (short) (barBottom - barTotal - 20);
			this.barFillLength = (short) (this.barTrackLength * current / total);
			this.barFillHeight = (short) (width * (this.barTrackLength - this.barFillLength) / (total - current));
			this.drawBar(this.barX, this.barTop, this.barBottom, (short) (this.barFillLength - 1), this.barFillHeight);
		}

	}

	/**
	 * Hidden when everything is visible. With top 31, bottom 173, visible 4 of 10 and position 3:
	 * the track is 122, thumb 48, free 74, step 66, drawn length 122 - 66 - 1 = 55, and offset 3 *
	 * 74 / 10 = 22.
	 */
	public void drawProgressBar(Graphics g, int x, int top, int bottom, int visible, int total, int position) {
		if (visible >= total) {
			this.barVisible = false;
		} else {
			this.barVisible = true;
			this.barX = (short) x;
			this.barTop = (short) top;
			this.barBottom = (short) bottom;
			this.barTrackLength = (short) (bottom - top - 20);
			short thumbLength = (short) (this.barTrackLength * visible / total);
			short freeLength = (short) (this.barTrackLength - thumbLength);
			short stepLength = (short) ((total - 1) * freeLength / total);
			this.barFillLength = (short) (this.barTrackLength - stepLength - 1);
			this.barFillHeight = (short) (position * freeLength / total);
			this.drawBar((short) x, (short) top, (short) bottom, this.barFillLength, this.barFillHeight);
		}

	}

	/**
	 * Passes x as the total count, progress as the visible count and indent as the position to
	 * drawProgressBar, on the right edge from y + 16 to 35 px above the bottom.
	 */
	public void drawItem(Graphics g, int x, int y, int indent, int progress) {
		Overlay.getInstance().setColor(13866046);
		this.drawProgressBar(g, GameConfig.screenWidth - 12, y + 16, GameConfig.screenHeight - 35, progress, x, indent);
	}

	/**
	 * The title is centred at y 10. The drawProgress call runs last, so its geometry is what stays
	 * in the bar fields.
	 */
	public void drawTitled(Graphics g, String title, int color, int x, int y, int progress) {
		this.drawItem(g, 0, GameConfig.fontHeight, y, progress);
		g.setColor(color);
		g.drawString(title, GameConfig.screenWidth / 2, 10, 17);
		this.drawProgress(g, progress, x, y);
	}

	public void drawTitledBottom(Graphics g, String title, int color, int bottomStart, int progressWidth, int progressStart) {
		this.drawHeader(g, title);
		// With a total of 0, this call only clears barVisible unless progressStart is negative;
		// drawProgress then sets the bar.
		this.drawProgressBar(g, GameConfig.screenWidth - 12, GameConfig.fontHeight + 16, GameConfig.screenHeight - 35, progressStart, 0, progressWidth);
		g.setColor(color);
		this.drawProgress(g, progressStart, bottomStart, progressWidth);
	}

	/**
	 * The frame covers the same band as the constructor's row count: 38 px from the top down to 31
	 * px above the bottom.
	 */
	public void drawHeader(Graphics g, String title) {
		Overlay.getInstance().setColor(13866046);
		int x = 0;
		int y = 38;
		short width = GameConfig.screenWidth;
		int height = GameConfig.screenHeight - y - 31;
		Overlay.getInstance().drawOverlayText(g, title, 9263661, Drawable.textX, 0, Drawable.textY, 30);
		Overlay.getInstance().drawOverlayFrame(x, y, width, height, new int[]{8142636, 14995858, 16314576});
	}

	/**
	 * Empty overrides: showing or hiding the canvas does not pause the loop.
	 */
	public void showNotify() {
	}

	public void hideNotify() {
	}

	public void clearScreen() {
		DrawUtil.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * stepGrid rows 0 to 12 follow the mask order here. Column 4 set to 1 marks a row as assigned,
	 * and column 0 (1 to 4) names its slot; a later row overwrites an earlier one for the same
	 * slot. Number keys taken by a slot are then refilled in order with direction rows whose
	 * column 0 is not a slot value. For example, key 3 in slot 1 with up unassigned gives map[2] =
	 * 9. A key stays -1 once no direction rows are left.
	 */
	public void initSlots() {
		int i;
		int[] masks;
		this.equippedSlots = new int[4];
		byte[] map = new byte[9];
		masks = new int[]{2, 4, 8, 16, 32, 64, 128, 256, 512, 4096, 16384, 32768, 8192};

		for (i = 0; i < 13; ++i) {
			int equipped = 0;
			if (GameData.getInstance().stepGrid[i][4] == 1) {
				if (GameData.getInstance().stepGrid[i][0] == 1) {
					this.equippedSlots[0] = masks[i];
					equipped = 1;
				} else if (GameData.getInstance().stepGrid[i][0] == 2) {
					this.equippedSlots[1] = masks[i];
					equipped = 1;
				} else if (GameData.getInstance().stepGrid[i][0] == 3) {
					this.equippedSlots[2] = masks[i];
					equipped = 1;
				} else if (GameData.getInstance().stepGrid[i][0] == 4) {
					this.equippedSlots[3] = masks[i];
					equipped = 1;
				}
			}

			if (i < 9) {
				if (equipped == 0) {
					map[i] = (byte) i;
				} else {
					map[i] = -1;
				}
			}
		}

		i = 0;

		// fill the freed number keys with unused direction keys
		for (int j = 0; j < 9; ++j) {
			if (map[j] == -1) {
				while (i < 4) {
					if (GameData.getInstance().stepGrid[i + 9][0] != 1 && GameData.getInstance().stepGrid[i + 9][0] != 4 && GameData.getInstance().stepGrid[i + 9][0] != 2 && GameData.getInstance().stepGrid[i + 9][0] != 3) {
						map[j] = (byte) (i + 9);
						++i;
						break;
					}

					++i;
				}
			}
		}

		this.slotMapping = map;
	}

	/**
	 * Allocated once, then every entry reset to -1 so that parts not loaded stay marked.
	 */
	public void initTable30() {
		if (GameData.chunkData == null) {
			GameData.chunkData = new int[2][2][Indexes.table30Ids.length][2];
		}

		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 2; ++j) {
				for (int k = 0; k < Indexes.table30Ids.length; ++k) {
					GameData.chunkData[i][j][k][0] = -1;
					GameData.chunkData[i][j][k][1] = -1;
				}
			}
		}

	}

	/**
	 * Skips a leading byte, then reads exactly four records: two 1-based bytes and then two shorts
	 * per id. The first byte indexes the second dimension, which applyTable30 reads with camp.
	 * Stream errors leave the method unchecked through sneakyThrow.
	 */
	public void loadTable30(DataInputStream dis) {
		try {
			dis.readByte();

			for (int i = 0; i < 4; ++i) {
				byte col = (byte) (dis.readByte() - 1);
				byte row = (byte) (dis.readByte() - 1);

				for (int j = 0; j < Indexes.table30Ids.length; ++j) {
					GameData.chunkData[row][col][j][0] = (short) dis.readShort();
					GameData.chunkData[row][col][j][1] = (short) dis.readShort();
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * unit.sex and unit.camp are 1-based and must each be 1 or 2 to index the loaded table.
	 */
	public void applyTable30(Unit unit) {
		if (unit != null) {
			for (int i = 0; i < Indexes.table30Ids.length; ++i) {
				unit.setPart((short) Indexes.table30Ids[i], (short) GameData.chunkData[unit.sex - 1][unit.camp - 1][i][0], (short) GameData.chunkData[unit.sex - 1][unit.camp - 1][i][1]);
			}
		}

	}

	/**
	 * Four rows, one per profession.
	 */
	public void initTable31() {
		if (GameData.tileData == null) {
			GameData.tileData = new int[4][Indexes.table31Ids.length][2];
		}

		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < Indexes.table31Ids.length; ++j) {
				GameData.tileData[i][j][0] = -1;
				GameData.tileData[i][j][1] = -1;
			}
		}

	}

	/**
	 * A count byte, then per record a 1-based tag selecting the row, then two shorts per id, plus
	 * one skipped byte for ids 2 and 3.
	 */
	public void loadTable31(DataInputStream dis) {
		try {
			byte zoneCount = dis.readByte();

			for (int i = 0; i < zoneCount; ++i) {
				byte selectedTag = dis.readByte();

				for (int j = 0; j < Indexes.table31Ids.length; ++j) {
					GameData.tileData[selectedTag - 1][j][0] = (short) dis.readShort();
					GameData.tileData[selectedTag - 1][j][1] = (short) dis.readShort();
					if (Indexes.table31Ids[j] == 2 || Indexes.table31Ids[j] == 3) {
						dis.readByte();
					}
				}
			}

		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * unit.profession is 1-based and must be 1 to 4.
	 */
	public void applyTable31(Unit unit) {
		if (unit != null) {
			for (int i = 0; i < Indexes.table31Ids.length; ++i) {
				// Reads the row picked by profession minus one, so values outside 1 to 4 go past
				// the array.
				unit.setPart((short) Indexes.table31Ids[i], (short) GameData.tileData[unit.profession - 1][i][0], (short) GameData.tileData[unit.profession - 1][i][1]);
			}
		}

	}

	/**
	 * Paints in ascending layerOrder, the reverse of the update order in run(), and layers hidden
	 * from updates by a modal layer above still paint.
	 */
	private void drawLayers() {
		for (int i = 0; i < ScreenManager.getInstance().layerOrder.length; ++i) {
			switch (ScreenManager.getInstance().layerOrder[i]) {
				case 1:
				case 2:
					if (!this.layerHidden && this.backgroundLayer != null) {
						this.backgroundLayer.paint(screenGraphics);
					}
					break;
				case 3:
				case 9:
					if (this.mapLayer != null) {
						this.mapLayer.paint(screenGraphics);
					}
					break;
				case 4:
					if (this.effectLayer != null) {
						this.effectLayer.paint(screenGraphics);
					}
					break;
				case 5:
				case 8:
				case 10:
					if (this.uiLayer != null) {
						this.uiLayer.paint(screenGraphics);
					}
					break;
				case 6:
					if (this.playerLayer != null) {
						this.playerLayer.paint(screenGraphics);
					}
					break;
				case 7:
					if (this.enemyLayer != null) {
						this.enemyLayer.paint(screenGraphics);
					}
					break;
				case 11:
					if (this.menuLayer != null) {
						this.menuLayer.paint(screenGraphics);
					}
			}
		}

	}

	/**
	 * Draws the two end caps from scrollIcons frames 0 and 1, then the track gradient between
	 * them, then the thumb of length amount at yOffset below the top.
	 */
	private void drawBar(short x, short y, short h, short amount, short yOffset) {
		byte trackWidth = ScrollableText.trackWidth;
		byte trackStep = ScrollableText.trackPadding;
		int trackHeight = h - y;
		ScrollableText.scrollIcons.drawFrame(screenGraphics, 0, 0, x, y - 2 + (trackStep >> 1) + trackStep);
		ScrollableText.scrollIcons.drawFrame(screenGraphics, 0, 1, x, y - 2 + trackHeight - trackStep);
		DrawUtil.drawGradient(x - (trackWidth - 4 >> 1) - 1, y - 2 + (trackStep >> 1) + trackStep, trackWidth - 2, trackHeight - (trackStep >> 1) - (trackStep << 1), new int[]{14716968, 12877088, 13876596}, true);
		DrawUtil.drawGradient(x - (trackWidth - 4 >> 1), y - 2 + 6 + yOffset + trackStep, trackWidth - 4, amount - (trackStep << 1) + trackWidth, new int[]{12279846, 13876596, 16641976}, true);
	}

	/**
	 * The delay is only stored; the message is queued at once.
	 */
	public void showMessageDelayed(String text, int ticks) {
		this.messageDelay = ticks;
		this.enqueueMessage(text);
	}

	/**
	 * Synchronized with the loop's aging and with drawMessages. A text already queued is ignored.
	 * The width is the widest wrapped line unless that exceeds the wrap width, and the bubble is
	 * centred. With a width of 176 and spaceWidth 4, the wrap width is 144, and a 100 px widest
	 * line gives x (176 - 100) >> 1 = 38.
	 */
	public synchronized void enqueueMessage(String text) {
		this.maxVisibleMessages = 3;
		if (this.messages != null) {
			int size = this.messages.size();
			Object message = null;

			// skip messages that are already queued
			for (int i = 0; i < size; ++i) {
				if (((Message) this.messages.elementAt(i)).text.equals(text)) {
					return;
				}
			}
		} else {
			this.messages = new Vector(1, 1);
		}

		Message msg = new Message(this, null);
		msg.color = 16642234;
		this.wrapWidth = (short) (GameConfig.screenWidth - 24 - (GameConfig.spaceWidth << 1));
		msg.text = text;
		msg.lines = TextUtil.wrapLines(text, this.wrapWidth);
		this.lineWidths = new int[text.length()];

		for (int i = 0; i < msg.lines.length; ++i) {
			this.lineWidths[i] = GameConfig.defaultFont.stringWidth(msg.lines[i]);
		}

		if (NumberUtil.maxOf(this.lineWidths) <= this.wrapWidth) {
			msg.x = (short) (GameConfig.screenWidth - NumberUtil.maxOf(this.lineWidths) >> 1);
			msg.width = NumberUtil.maxOf(this.lineWidths);
		} else {
			msg.x = (short) (GameConfig.screenWidth - this.wrapWidth >> 1);
			msg.width = this.wrapWidth;
		}

		msg.y = this.customBubbleY == 0 ? (int) ((short) (GameConfig.screenHeight - 60)) : this.customBubbleY;
		msg.height = (short) (msg.lines.length * GameConfig.fontHeight);
		// Ticks left; run() lowers it once per tick for the first three bubbles.
		msg.remaining = 30;
		this.messages.addElement(msg);
	}

	private void drawMessages() {
		synchronized (this) {
			int yOffset = 0;

			// bubbles stack upwards from the first message
			for (int i = 0; this.messages != null && i < Math.min(this.messages.size(), this.maxVisibleMessages); ++i) {
				Message msg = (Message) this.messages.elementAt(i);
				Message next = null;
				if (this.messages != null && !this.messages.isEmpty() && i + 1 < this.messages.size()) {
					next = (Message) this.messages.elementAt(i + 1);
				}

				DrawUtil.drawGradientBox(msg.x - (GameConfig.spaceWidth >> 1), msg.y - 4 + yOffset, msg.width + GameConfig.spaceWidth, msg.height + 8, new int[]{6494722, 16777215, 16763066, 11370322}, true, (byte) 1);

				for (byte y = 0; y < msg.lines.length; ++y) {
					DrawUtil.drawText(msg.lines[y], msg.x, msg.y + y * GameConfig.fontHeight + yOffset, msg.color, 20);
				}

				// The next bubble's bottom sits 10 px above this one's top, measured with the next
				// bubble's height. Every bubble shares the base y from enqueueMessage.
				yOffset -= (next == null ? msg.height : next.height) + 8 + 2;
			}

		}
	}

	/**
	 * Sets the size of both bottom corner tap areas.
	 */
	public void setButtonArea(int width, int height) {
		this.buttonAreaWidth = width;
		this.buttonAreaHeight = height;
	}

	/**
	 * Tests the bottom-left area, buttonAreaWidth by buttonAreaHeight.
	 */
	public boolean consumeLeftButtonTap() {
		return this.consumeTap(0, GameConfig.screenHeight - this.buttonAreaHeight, this.buttonAreaWidth, this.buttonAreaHeight);
	}

	public boolean consumeRightButtonTap() {
		return this.consumeTap(GameConfig.screenWidth - this.buttonAreaWidth, GameConfig.screenHeight - this.buttonAreaHeight, this.buttonAreaWidth, this.buttonAreaHeight);
	}

	/**
	 * True when the tap is on the screen but left of, right of, above or below the rectangle. Taps
	 * at coordinate 0 or on the screen edge do not count. A hit consumes the tap.
	 */
	public boolean isTapOutside(int x, int y, int w, int h) {
		if (this.tapPending && (this.tapX > 0 && this.tapX < x || this.tapX > x + w && this.tapX < GameConfig.screenWidth || this.tapY < y && this.tapY > 0 || this.tapY < GameConfig.screenHeight && this.tapY > y + h)) {
			this.tapPending = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the rectangle recorded by drawSoftKeysAt, with the height from setButtonArea.
	 */
	public boolean consumeLeftTap() {
		return this.consumeTap(this.leftButtonX, this.buttonY, this.leftButtonWidth, this.buttonAreaHeight);
	}

	public boolean consumeRightTap() {
		return this.consumeTap(this.rightButtonX, this.buttonY, this.rightButtonWidth, this.buttonAreaHeight);
	}

	/**
	 * True while the pointer is down inside the rectangle; the press is not consumed.
	 */
	public boolean isHeldIn(int x, int y, int w, int h) {
		return this.pointerDown && this.pointerX >= x && this.pointerX <= x + w && this.pointerY >= y && this.pointerY <= y + h;
	}

	/**
	 * True while the pointer is dragged inside the rectangle (pointerDragged moves the release
	 * point and clears the pointer position); nothing is consumed.
	 */
	public boolean isDraggedIn(int x, int y, int w, int h) {
		return this.pointerDown && this.releaseX >= x && this.releaseX <= x + w && this.releaseY >= y && this.releaseY <= y + h;
	}

	/**
	 * Fills the screen with a vertical gradient through the colours.
	 */
	public void drawBackground(Graphics g, int[] colors) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		DrawUtil.fillGradient(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, colors, false);
	}

	/**
	 * Stops the game loop and drops the canvas, before the MIDlet exits.
	 */
	public void clearInstance() {
		ScreenManager.running = false;
		instance = null;
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked after erasure, so the original exception leaves unchanged.
		// Callers write throw sneakyThrow(e) so the compiler sees the method end.
		throw (T) thrown;
	}
}
