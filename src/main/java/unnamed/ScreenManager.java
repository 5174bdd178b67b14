package unnamed;

import javax.microedition.lcdui.Displayable;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Keeps the screens that are open and puts their layers into GameCanvas's layer slots.
 * layerOrder holds the open screen ids in ascending order, which is also the order GameCanvas
 * paints them in (bottom first) and updates them backwards. Each id has its slot and occupant:
 * 1 front end (MenuScreen) and 2 HUD (GameHud) in backgroundLayer, 3 and 9 the panel controller
 * (ActionController) in mapLayer, 4 the in-game menu (MenuScreen2) in effectLayer, 5, 8 and 10
 * the popup menu (MenuPanel) in uiLayer, 6 the loading screen in playerLayer, 7 the modal dialog
 * (MenuController) in enemyLayer and 11 the notice (NoticeDialog) in menuLayer. When an id closes,
 * its slot goes back to another open id sharing it, or is cleared.
 *
 * The screens call the same three operations under several names: open (openScreen,
 * changeScreen, setMode, showLayer, setScreenCode), close (removeScreen, closeLayer, clearFlag,
 * clearResources) and toggle, which closes an open screen and opens a closed one (setScreen,
 * showScreen, show(int), switchTo, switchScreen, setPending, setFlag).
 */
public class ScreenManager {
	private static ScreenManager instance;
	// GameCanvas.run loops while this is set
	public static boolean running = true;
	public int[] layerOrder = new int[0];
	private GameHud hud;
	// frame times from System.currentTimeMillis rather than from a new Date
	public boolean realtime = true;
	// size choice shown as a popup rather than an exclusive list
	public boolean popupChoice = true;
	public boolean debugEnabled;
	public boolean trackUrls;
	private byte subState;
	// a form waiting for the next tick, so that it is filled before the display shows it
	private Displayable pending;

	public static ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public boolean isOpen(int id) {
		for (int i = 0; i < this.layerOrder.length; ++i) {
			if (this.layerOrder[i] == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens screen id (nothing changes if it is open) and puts its layer in its slot.
	 */
	public void open(int id) {
		if (id < 1 || id > 11 || this.isOpen(id)) {
			return;
		}
		int[] order = new int[this.layerOrder.length + 1];
		int n = 0;
		for (int i = 0; i < this.layerOrder.length && this.layerOrder[i] < id; ++i) {
			order[n++] = this.layerOrder[i];
		}
		order[n] = id;
		System.arraycopy(this.layerOrder, n, order, n + 1, this.layerOrder.length - n);
		this.layerOrder = order;
		this.setSlot(id, this.occupant(id));
	}

	/**
	 * Only the topmost open screen takes the keys: the front end (1), the HUD (2), the panel
	 * controller (3, 9), the in-game menu (4) and the dialog (7) act on them while active.
	 * GameCanvas calls it once a tick before the layers update, so a screen that closes on a key
	 * does not pass the same key to the one below.
	 */
	public void activate() {
		Displayable screen = this.pending;
		if (screen != null) {
			this.pending = null;
			MIDhack.display.setCurrent(screen);
		}
		int top = this.layerOrder.length > 0 ? this.layerOrder[this.layerOrder.length - 1] : 0;
		if (MenuScreen.getInstance() != null) {
			MenuScreen.getInstance().setActive(top == 1);
		}
		if (MenuController.getInstance() != null) {
			MenuController.getInstance().setEnabled(top == 7);
		}
		if (this.hud != null) {
			this.hud.setActive(top == 2);
		}
		if (ActionController.instance != null) {
			ActionController.instance.active = top == 3 || top == 9;
		}
		if (MenuScreen2.getInstance() != null) {
			MenuScreen2.getInstance().setActive(top == 4);
		}
	}

	/**
	 * Closes screen id and empties its slot unless another open id shares it.
	 */
	public void close(int id) {
		if (!this.isOpen(id)) {
			return;
		}
		int[] order = new int[this.layerOrder.length - 1];
		int n = 0;
		for (int i = 0; i < this.layerOrder.length; ++i) {
			if (this.layerOrder[i] != id) {
				order[n++] = this.layerOrder[i];
			}
		}
		this.layerOrder = order;
		// the slot goes back to the topmost open id that shares it
		for (int i = this.layerOrder.length - 1; i >= 0; --i) {
			if (slotOf(this.layerOrder[i]) == slotOf(id)) {
				this.setSlot(id, this.occupant(this.layerOrder[i]));
				return;
			}
		}
		this.setSlot(id, null);
		// the popup and the dialog drop their shared object (Layer.close), so the next one is
		// built afresh, on its first row and with no state of the last; the other screens keep
		// theirs, which the game reads while they are closed
		if (slotOf(id) == 4 || id == 7) {
			this.occupant(id).close();
		}
	}

	public void toggle(int id) {
		if (this.isOpen(id)) {
			this.close(id);
		} else {
			this.open(id);
		}
	}

	/**
	 * The GameCanvas slot of an id, numbered as the canvas fields: 1 background, 2 map, 3 effect,
	 * 4 ui, 5 player, 6 enemy, 7 menu.
	 */
	private static int slotOf(int id) {
		switch (id) {
			case 1:
			case 2:
				return 1;
			case 3:
			case 9:
				return 2;
			case 4:
				return 3;
			case 5:
			case 8:
			case 10:
				return 4;
			case 6:
				return 5;
			case 7:
				return 6;
			default:
				return 7;
		}
	}

	private Layer occupant(int id) {
		switch (id) {
			case 1:
				return MenuScreen.getInstance() != null ? MenuScreen.getInstance() : new MenuScreen();
			case 2:
				// The HUD is set up once for each GameHud object that is shown.
				if (this.hud != GameHud.getInstance()) {
					this.hud = GameHud.getInstance();
					this.hud.init();
				}
				return this.hud;
			case 3:
			case 9:
				return ActionController.getInstance();
			case 4:
				// made here, the menu shows the game menu (dialog -53 closed after entering opens it under its list)
				if (MenuScreen2.getInstance() == null) {
					new MenuScreen2().initBuffers();
					MenuScreen2.getInstance().setAction((byte) 0);
				}
				return MenuScreen2.getInstance();
			case 5:
			case 8:
			case 10:
				return (Layer) (Object) MenuPanel.getInstance();
			case 6:
				return LoadingScreen.getInstance() != null ? LoadingScreen.getInstance() : new LoadingScreen();
			case 7:
				if (MenuController.getInstance() == null) {
					new MenuController().reset();
				}
				return MenuController.getInstance();
			default:
				return (Layer) (Object) NoticeDialog.getInstance();
		}
	}

	private void setSlot(int id, Layer layer) {
		GameCanvas canvas = GameCanvas.getInstance();
		switch (slotOf(id)) {
			case 1:
				canvas.backgroundLayer = layer;
				break;
			case 2:
				canvas.mapLayer = layer;
				break;
			case 3:
				canvas.effectLayer = layer;
				break;
			case 4:
				canvas.uiLayer = layer;
				break;
			case 5:
				canvas.playerLayer = layer;
				// the loading screen covers the front end and the HUD: they are neither painted
				// nor updated (GameCanvas.run) below it, as the map and the hero are still loading
				canvas.setLayerHidden(layer != null);
				break;
			case 6:
				canvas.enemyLayer = layer;
				break;
			default:
				canvas.menuLayer = layer;
		}
	}

	public void openScreen(byte id) {
		this.open(id);
	}

	public void changeScreen(byte id) {
		this.open(id);
	}

	public void setMode(byte id) {
		this.open(id);
	}

	public void showLayer(byte id) {
		this.open(id);
	}

	public void setScreenCode(byte id) {
		this.open(id);
	}


	public void removeScreen(int id) {
		this.close(id);
	}

	public void closeLayer(int id) {
		this.close(id);
	}

	public void clearFlag(int id) {
		this.close(id);
	}

	public void clearResources(int id) {
		this.close(id);
	}

	public void setScreen(int id) {
		this.toggle(id);
	}

	public void showScreen(int id) {
		this.toggle(id);
	}

	public void show(int id) {
		this.toggle(id);
	}

	public void switchTo(int id) {
		this.toggle(id);
	}

	/** Leaves screen id (its callers close the menu or the panel before what follows). */
	public void switchScreen(int id) {
		this.close(id);
	}

	public void setPending(int id) {
		this.toggle(id);
	}

	public void setFlag(int id) {
		this.toggle(id);
	}

	/**
	 * Puts a form or the game canvas on the display. A form is shown at the next tick, after its
	 * builder has appended its fields (the device gives the focus to the first field only when it
	 * shows a filled form). The canvas comes back at once, and the release of the key that confirmed
	 * the form, which follows, is not taken as a key of the canvas.
	 */
	public void show(Displayable screen) {
		if (screen == GameCanvas.getInstance()) {
			this.pending = null;
			GameCanvas.getInstance().ignoreNextRelease = true;
			MIDhack.display.setCurrent(screen);
		} else {
			this.pending = screen;
		}
	}

	/**
	 * Closes the topmost screen.
	 */
	public void goBack() {
		if (this.layerOrder.length > 0) {
			this.close(this.layerOrder[this.layerOrder.length - 1]);
		}
	}

	/**
	 * Closes the modal screens: the popups, the dialog and the notice.
	 */
	public void resetScreen() {
		this.close(5);
		this.close(7);
		this.close(8);
		this.close(10);
		this.close(11);
	}

	public void restoreScreen() {
		this.resetScreen();
	}

	/**
	 * Closes every screen.
	 */
	public void clear() {
		while (this.layerOrder.length > 0) {
			this.close(this.layerOrder[0]);
		}
	}

	/**
	 * Closes the screens that stand over the map (menus, panels, dialogs, popups, notices) when the
	 * hero leaves a map: the HUD (2) and the loading screen (6) stay for the next map.
	 */
	public void clearAll() {
		for (int i = this.layerOrder.length - 1; i >= 0; --i) {
			if (this.layerOrder[i] != 2 && this.layerOrder[i] != 6) {
				this.close(this.layerOrder[i]);
			}
		}
	}

	/**
	 * Opens the screen with the given id.
	 */
	public void setState(int id) {
		this.open(id);
	}

	/**
	 * Opens the screen a switch goes on to: openDialog closes the menu (4) and goes on to the
	 * panel controller (3), the end of a pending action the other way.
	 */
	public void setSubState(byte state) {
		this.subState = state;
		this.open(state);
	}

	/**
	 * The busy indicator shown while a request is answered.
	 */
	public void setBusy(boolean busy) {
		GameCanvas.getInstance().setDialogOpen(busy);
	}

	public void showMessage(String text) {
		GameCanvas.getInstance().enqueueMessage(text);
	}

	/**
	 * Opens the modal dialog on an action with its parameter and text.
	 */
	public void showDialog(String title, String text, byte action, byte param, byte[] extra) {
		this.open(7);
		MenuController.getInstance().performAction(action, param, text, (byte) 2);
	}

	/** Reserves count rows of WorldMap.blockedCells and returns the first (readMonster stores one there). */
	public short lookup(short count) {
		return WorldMap.getInstance().allocate(count);
	}

	// resource folders of the icon kinds
	public static String getPath() {
		return "item";
	}

	public static String getLabel() {
		return "item";
	}

	public static String getFolder() {
		return "item";
	}

	public static String getContext() {
		return "item";
	}

	public static String getFlags() {
		return "item";
	}

	public static String getCurrent() {
		return "item";
	}

	public static String getLevelFlag() {
		return "item";
	}

	public static String getSlotValue() {
		return "item";
	}

	public static String currentMode() {
		return "item";
	}

	public static String getLanguage() {
		return "scene";
	}

	public static String getNextId() {
		return "item";
	}

	public static String currentId() {
		return "skill";
	}

	public static String getCurrentRole() {
		return "role";
	}

	public static Object primaryType() {
		return "item";
	}

	public static Object secondaryType() {
		return "equip";
	}

	public static String itemIconSet() {
		return "item";
	}

	public static String equipmentIconSet() {
		return "equip";
	}

	public static String getIconSize() {
		return "icon";
	}

	public static String getLargeIconSize() {
		return "bigicon";
	}

	public static String getTextFont() {
		return "font";
	}

	public static String getHighlightFont() {
		return "font";
	}

	public static String getScreenMode() {
		return "ui";
	}

	public static String getSkillBarMode() {
		return "ingame";
	}

	public static String getDefaultTitle() {
		return "title";
	}
}
