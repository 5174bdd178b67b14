/*
 * Configures and draws one menu-style screen at a time, chosen by a signed mode code. openScreen
 * is the entry point: it stores the title, resets shared canvas flags and sets a default state. A
 * switch then builds the mode's content: wrapped text, list counts, Keypad tab rows, and Regions
 * kept on the GameData singleton. Some modes also send a packet. The scroll fields shared by
 * resetScroll and the two drawScrollingText methods drive a looping text ticker. layoutMenu must
 * run before redrawPanels, because it creates the frame and mainRegion that redrawPanels paints,
 * and clearPanels sets them back to null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ActionController implements Layer {
    /** Menu UI string table. */
    final StringTable menuDict = new StringTable("MenuUIDict.bin");
    public boolean active;
    /**
     * Read only by mode -20, for one extra line added after the footer text.
     */
    private StringTable tempFaceDict = new StringTable("TempFaceDictTwo.bin");
    public boolean active2 = false;
    /**
     * Field initializers run in source order, so menuDict has to be declared above every label
     * that reads from it, or these lookups would hit a null table.
     */
    private final String labelHeader = menuDict.get(7);
    private final String backLabel = menuDict.get(11);
    private final String hintLabel = menuDict.get(19);
    public final String backLabel2 = menuDict.get(51);
    public final String cancelLabel3 = menuDict.get(52);
    public final String applyLabel = menuDict.get(54);
    public final String exitLabel2 = menuDict.get(56);
    public final String labelEdit2 = menuDict.get(64);
    public final String backLabel3 = menuDict.get(66);
    public final String deleteText = menuDict.get(78);
    public final String labelMenu = menuDict.get(79);
    public final String deleteLabel = menuDict.get(80);
    public final String labelSelect = menuDict.get(81);
    public final String faceShapeLabel = menuDict.get(82);
    public final String labelNextPage = menuDict.get(83);
    public final String lipLabel = menuDict.get(85);
    public final String cheekLabel = menuDict.get(86);
    public final String okLabel = menuDict.get(88);
    public final String cancelLabel2 = menuDict.get(89);
    public final String emptyText = menuDict.get(90);
    public final String hintText2 = menuDict.get(102);
    public final String confirmLabel = menuDict.get(106);
    public final String labelCopy = menuDict.get(107);
    public final String labelApply = menuDict.get(112);
    public final String labelSecond = menuDict.get(116);
    public final String labelThird = menuDict.get(121);
    /**
     * Set back to 0 by resetState together with scrollOffset2 and menuFlag.
     */
    public short selectedIndex;
    public short scrollOffset2;
    /**
     * Holds GameConfig.mode by default; several modes replace it with a row count computed from
     * the screen height and the font height.
     */
    public byte visibleRows;
    public byte phase;
    public byte savedCol;
    public byte mode;
    /**
     * Sets the clip height that the scrolling-text methods restore (anchorX + 18), and is passed
     * to paintValueBox in redrawPanels.
     */
    private short anchorX;
    /**
     * resetScroll sets this to 3000, and the ticker advances only once it is zero or below, so new
     * text holds still at first.
     */
    private int scrollDelay;
    /** Current scroll offset in pixels; moves up each frame while the content overflows. */
    private short scrollPos2;
    /** Pixels to scroll per frame. */
    public byte cursorOffset;
    public String title = "";
    public String[] detailLines;
    public String[] wrappedLines;
    public short itemCount2;
    public byte menuMode;
    public byte menuSub;
    public byte menuFlag;
    public byte cursorDir;
    public boolean inMenu = false;
    public boolean redraw = true;
    public boolean busy;
    /**
     * Tab or button row shared by many modes; its heightPx after setLayout is used to size the
     * Regions placed below it.
     */
    public Keypad cursor = new Keypad();
    public ScrollableText canvasPanel;
    private short focusRow;
    private short rowHeight2;
    private short listBottom;
    private short focusCol;
    private short buttonY;
    private short buttonBottom;
    private short buttonHeight;
    short bannerY;
    public byte menuMode2;
    public int lastSelection;
    public Region frame;
    private String[] args;
    public byte cursorState;
    /**
     * Five labels that mode 10 hands to detailLines by reference.
     */
    public String[] buttonLabels = {menuDict.get(168), menuDict.get(169), menuDict.get(170), menuDict.get(171), menuDict.get(172)};
    public ItemSlotPanel softKeyBar;
    public byte faceIndex;
    public int currentIndex;
    public int activeSlot;
    private LayoutGrid baseLayout;
    /**
     * Cleared on every openScreen call.
     */
    private boolean ignoreInput;

    /**
     * Sets up the screen for the given mode.
     */
    public void openScreen(byte mode, String title) {
        // The title is stored first because case -51 passes it to showMessage, and case -16 parses
        // the parameter as an index.
        this.title = title;
        this.visibleRows = GameConfig.mode;
        this.ignoreInput = false;
        GameCanvas.getInstance().barVisible = false;
        this.phase = 0;
        GameCanvas.getInstance().leftButtonStyle = 0;
        GameCanvas.getInstance().rightButtonStyle = 0;
        TextUtil.resetScroll();
        // Sets the default state; most cases replace it with their own setState call, and cases
        // that make none keep this one.
        this.setState(1, 100, 2);
        // this.mode is assigned only after the switch, so inside any case it still holds the
        // previous screen's mode.
        switch (mode) {
        	case -24: {
                // Every wrapped-text mode wraps at TextUtil.getRightEdge() - 12, then calls
                // initLayout before changing the state.
                this.wrappedLines = TextUtil.wrapLines(menuDict.get(149) + GameData.getInstance().footerText + " " + menuDict.get(150), TextUtil.getRightEdge() - 12);
                this.initLayout();
                this.setState(1, 0, 2);
                break;
            }
        	case -84: {
                StringBuffer buffer = new StringBuffer();
                buffer.append(TextConstants.introText);
                int x = 12;
                int y = 44;
                // The panel's width is minX - 24, since x << 1 is 24. With minY = 320 its height
                // is 320 - 38 - 31 = 251 pixels.
                int height = GameConfig.minY - 38 - 31;
	            String text = buffer.toString();
	            this.canvasPanel = new ScrollableText(text, x, y, GameConfig.minX - (x << 1), height, 8142636, (byte) 0);
	            this.setState(1, 100, 2);
	            break;
	        }
            case -81: {
            	this.initFacePanel();
                this.initListView();
	            break;
            }
            case -90: {
                // The popup is configured and given its state through PopupScreen.getInstance(),
                // not through the new reference.
                new PopupScreen(Drawable.popupItems, 0, mode);
                PopupScreen.getInstance().configure(GameConfig.popupStyle);
                PopupScreen.getInstance().setState(1, 100, 2);
                break;
            }
            case -88: {
                this.setState(1, 100, 100);
                break;
            }
            case -86: {
                this.setState(1, 16, 2);
                break;
            }
            case -85: {
                this.loadEntries((short) 0);
                // Each entry takes two font lines. With minY = 320 and fontHeight = 16 this gives
                // (320 - 38 - 31 - 12 - 16 + 4) / 32 = 227 / 32 = 7 rows.
                this.visibleRows = (byte) ((GameConfig.minY - 38 - 31 - 12 - GameConfig.fontHeight + 4) / (2 * GameConfig.fontHeight));
                break;
            }
            case -43: {
                Region region;
                // focusRegion is built only when none exists, so reopening this mode keeps its
                // current page and contents.
                if (GameData.getInstance().focusRegion == null) {
                    GameData.getInstance().focusRegion = new Region(4, 50, Drawable.defaultWidth, (GameConfig.minY >> 1) - GameData.getInstance().keypad.heightPx - 24, 16, true);
                    region = GameData.getInstance().focusRegion;
                    region.setPage(GameData.getInstance().pageIndex, true);
                    GameData.playerState.setVisible(true);
                    GameData.getInstance().focusRegion.refresh();
                }
                // Without a description list whose first entry is non-null, the cursor row and
                // mainRegion are not set up, but updatePanels still runs.
                if(GameData.getInstance().descList != null && GameData.getInstance().descList[0] != null) {
                    this.cursor.setLayout((short) 12, (short) (GameConfig.minY >> 1), (short) (GameConfig.minX - 24), (short) 32, GameData.getInstance().descList, (byte) 0);
                    this.cursor.enabled = false;
                    this.cursor.setIndex((byte) GameData.getInstance().scrollOffset);
                    this.setModeSelection((byte)10);
                    Region mainRegion = GameData.getInstance().mainRegion;
                    if (mainRegion == null) {
                        int x = 4;
                        int y = this.cursor.heightPx;
                        int width = Drawable.defaultWidth;
                        int height = GameConfig.minY - 38 - this.cursor.heightPx - 6;
                        int rowHeight = 16;
                        // mainRegion's last argument is the opposite of focusRegion's open state,
                        // the same rule case -39 applies through setVisible.
                        boolean focusOpen = GameData.getInstance().focusRegion.isOpen();
                        GameData.getInstance().mainRegion = new Region(x, y, width, height, rowHeight, !focusOpen);
                    }
                }
                this.updatePanels();
                // playerState is made visible while focusRegion is refreshed and hidden again once
                // the panels are updated.
                GameData.playerState.setVisible(false);
                break;
            }
            case -87: {
            	this.resetState();
                this.wrappedLines = TextUtil.wrapLines(menuDict.get(152), TextUtil.getRightEdge() - 12);
                this.initLayout();
                // popupList is rebuilt from menuEntries on every open, and itemCount2 and
                // visibleRows both equal its size, so no rows are cut off.
                GameData.getInstance().popupList = new Vector(Drawable.menuEntries.length);
                String[] entries = new String[Drawable.menuEntries.length];
                int i = 0;
                while(i < Drawable.menuEntries.length) {
                    entries[i] = Drawable.menuEntries[i];
                    GameData.getInstance().popupList.addElement(entries[i]);
                    ++i;
                }
                this.itemCount2 = ((short)GameData.getInstance().popupList.size());
                this.visibleRows = ((byte)this.itemCount2);
                this.setState(1, 0, 2);
                break;
            }
            case -89: {
                this.resetState();
                this.wrappedLines = TextUtil.wrapLines(menuDict.get(153), TextUtil.getRightEdge() - 12);
                this.initLayout();
                // Same as mode -87, but filled from menuOptions with a different intro text.
                GameData.getInstance().popupList = new Vector(Drawable.menuOptions.length);
                String[] entries = new String[Drawable.menuOptions.length];
                int i = 0;
                while(i < Drawable.menuOptions.length) {
                    entries[i] = Drawable.menuOptions[i];
                    GameData.getInstance().popupList.addElement(entries[i]);
                    ++i;
                }
                this.itemCount2 = ((short)GameData.getInstance().popupList.size());
                this.visibleRows = ((byte)this.itemCount2);
                this.setState(1, 0, 2);
                break;
            }
            case -31: {
                this.enterSubmenu();
                break;
            }
            case -22: {
                this.wrappedLines = TextUtil.wrapLines(menuDict.get(151), TextUtil.getRightEdge() - 12);
                this.initLayout();
                this.setState(1, 0, 2);
                break;
            }
            case -19: {
                ScreenRouter.getInstance().open((byte) -19);
                break;
            }
            case -55: {
                this.setupAltScreen();
                break;
            }
            case -51: {
                this.showMessage(title);
                break;
            }
            case -44: {
                this.resetScroll();
                if (GameData.getInstance().regionList != null && !GameData.getInstance().regionList.isEmpty()) {
                    this.itemCount2 = (short) GameData.getInstance().regionList.size();
                    this.setState(1, 4, 2);
                }
                GameData.getInstance().regionMode = 3;
                break;
            }
            case 10: {
                if (mode == 10) {
                    this.detailLines = this.buttonLabels;
                }
                this.setupScreen();
                this.setItems(GameData.getInstance().stateTable);

                // A defaultIndex of -1 means no preset choice, so the menu opens in mode 2 instead
                // of 1.
                if (GameData.getInstance().defaultIndex != -1) {
                    this.menuMode = 1;
                }
                else {
                    this.menuMode = 2;
                }
                this.menuSub = 0;
                this.menuFlag = 0;
                this.layoutSmall();
                this.inMenu = true;
                // topScene is rebuilt from the hero each time, then put on its own cursorIndex and
                // focused.
                GameData.getInstance().topScene = Hero.instance.buildLayer();
                GameData.getInstance().topScene.setCursor(((byte)0), GameData.getInstance().topScene.cursorIndex);
                GameData.getInstance().topScene.setFocused(true);
                break;
            }
            case 11: {
                this.setupListScreen();
                break;
            }
            case -15: {
                wrappedLines = TextUtil.wrapLines(menuDict.get(143), TextUtil.getRightEdge() - 12);
                this.initLayout();
                // menuList becomes the same Vector as pendingTasks, not a copy, so changes to
                // either show in both.
                GameData.getInstance().menuList = GameData.pendingTasks;
                this.itemCount2 = ((short)GameData.getInstance().menuList.size());
                this.setState(1, 0, 2);
                break;
            }
            case -16: {
                this.title = menuDict.get(144);
                // `title` here is the parameter, not the field just overwritten above. It must
                // parse as an int index into eventQueue, or Integer.parseInt throws. Element 5 of
                // the entry is the body text.
                this.wrappedLines = TextUtil.wrapLines(((String[])GameData.getInstance().eventQueue.elementAt(Integer.parseInt(title)))[5], TextUtil.getRightEdge() - 12);
                this.initLayout();
                GameData.getInstance().menuList = new Vector(2, 2);
                // Element 2 of the event is a group key; only buttonList entries whose element 2
                // matches it are copied into a new menuList.
                String groupKey = ((String[])GameData.getInstance().eventQueue.elementAt(Integer.parseInt(title)))[2];
                int i;
                for(i = 0; i < GameData.getInstance().buttonList.size(); ++i) {
                    if(groupKey.equals(((String[])GameData.getInstance().buttonList.elementAt(i))[2])) {
                        GameData.getInstance().menuList.addElement(GameData.getInstance().buttonList.elementAt(i));
                    }
                }
                this.itemCount2 = ((short)GameData.getInstance().menuList.size());
                this.setState(1, 0, 2);
                break;
            }
            case -18: {
                // The body is element 5 of the menuList entry under the current cursor index, so
                // menuList must already hold the list opened before.
                this.wrappedLines = TextUtil.wrapLines(((String[])GameData.getInstance().menuList.elementAt(getInstance().getCursorIndex()))[5], TextUtil.getRightEdge() - 12);
                this.initLayout();
                this.setState(1, 0, 2);
                break;
            }
            case -20: {
                String text = menuDict.get(145) + " \n" + menuDict.get(146) + GameData.getInstance().titleText + " \n" + menuDict.get(147) + GameData.getInstance().subtitleText;
                // The footer question is added only when footerText is non-null and non-empty.
                if(GameData.getInstance().footerText != null && GameData.getInstance().footerText.length() > 0) {
                    text = text + " \n" + this.tempFaceDict.get(134) + " " + GameData.getInstance().footerText + " ?";
                }
                this.wrappedLines = TextUtil.wrapLines(text, TextUtil.getRightEdge() - 12);
                this.initLayout();
                this.setState(1, 0, 2);
                break;
            }
            case -26: {
                String text = TextUtil.expandPlaceholders(GameData.getInstance().helpText);
                this.wrappedLines = TextUtil.wrapLines(text, TextUtil.getRightEdge() - 12);
                this.initLayout();
                // The panel is sized from baseLayout's cell (2,1), read after initLayout(), and
                // inset 12 pixels on each side.
                this.canvasPanel = new ScrollableText(text, this.baseLayout.cell(2, 1).getX() + 12, 42, this.baseLayout.cell(2, 1).getWidth() - 24, GameConfig.minY - 36 - 38, 6896918, (byte) 0);
                this.setState(1, 100, 2);
                break;
            }
            case -36: {
                // The icon is loaded once and reused on later opens.
                if(GameData.getInstance().arrowImage == null) {
                    GameData data = GameData.getInstance();
                    ImageLoader.prepare();
                    data.arrowImage = ImageLoader.loadImage("sys_icon", "ui");
                }
                this.loadItems(((short)0));
                // Unlike mode -85, entries here are one line tall. With minY = 320 and fontHeight
                // = 16 this gives 227 / 16 = 14 rows.
                this.visibleRows = ((byte)((GameConfig.minY - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight));
                break;
            }
            case -72:
            case -35: {
                this.layoutMenu();
                // Mode -72 shares mode -35's layout but shows the frame, hides mainRegion and sets
                // menuMode2 to 0 instead of the 2 that layoutMenu leaves.
                if (mode == -72) {
                    this.frame.setVisible(true);
                    GameData.getInstance().mainRegion.setVisible(false);
                    this.menuMode2 = 0;
                }
                break;
            }
            case -48: {
                this.resetState();
                busy = false;
                cursorState = 0;
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendByteIntOptional((byte)1, -1);
                // targetSlot 0 and any value other than 1 use labelsA; only 1 uses labelsB.
                if(Hero.instance.targetSlot == 0) {
                    this.args = Drawable.labelsA;
                } else if(Hero.instance.targetSlot == 1) {
                    this.args = Drawable.labelsB;
                } else {
                    this.args = Drawable.labelsA;
                }
                // The tab row opens on activeSlot.
                cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, (byte) activeSlot);
                cursor.enabled = true;
                this.initLayout();
                break;
            }
            case -50: {
                this.loadInfo();
                break;
            }
            case -11: {
                this.args = GameData.fileNames;
                cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, (byte) 0);
                cursor.enabled = true;
                this.initLayout();
                // With minY = 320, a cursor height of 32 and fontHeight = 16, the height is ((320
                // - 31 - 34 - 2) >> 1) - 8 = 126 - 8 = 118. The shift applies to the whole
                // difference, because - binds tighter than >>.
                int width = this.baseLayout.cell(2, 1).getWidth() - 12 - 16;
                int height = (GameConfig.minY - 31 - (this.cursor.heightPx + 2) - 2 >> 1) - (GameConfig.fontHeight >> 1);
                GameData.getInstance().mainRegion = new Region(14, this.cursor.heightPx + 8, width, height, GameData.rowHeights[0], false);
                // Raises the floating numbers stored under reward key 0.
                this.fireEvents(0);
                break;
            }
            case 34: {
                this.setItems(GameData.getInstance().regionList);
                break;
            }
            case -33:   
            case -32: {
                this.resetState();
                busy = false;
                this.args = new String[]{menuDict.get(140), menuDict.get(141), menuDict.get(142)};
                // Mode -32 opens on tab 1 and sends sub-code 2; mode -33 opens on tab 2 and sends
                // sub-code 3. Both then enable the cursor and set the same state.
                if(mode == -32) {
                    currentIndex = 1;
                    cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, (byte) currentIndex);
                    GameCanvas.getInstance().setDialogOpen(true);
                    this.initLayout();
                    PacketSender.getInstance().sendByteStringOptional((byte) 1, (byte) 2, "");
                }
                if(mode == -33) {
                    currentIndex = 2;
                    cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, (byte) currentIndex);
                    this.initLayout();
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendByteStringOptional((byte) 1, (byte) 3, "");
                }
                cursor.enabled = true;
                this.setState(1, 4, 2);
                break;
            }
            case -39: {
                // The name keypad and focusRegion are set up only the first time; later opens
                // reuse them.
                if (GameData.getInstance().focusRegion == null) {
                    GameData.getInstance().keypad.setLayout((short) 12, (short) 38, (short) (GameConfig.minX - 24), (short) 32, GameData.getInstance().nameList, (byte) 0);
                    GameData.getInstance().keypad.enabled = false;
                    GameData.getInstance().focusRegion= new Region(4, GameData.getInstance().keypad.heightPx, Drawable.defaultWidth, (GameConfig.minY >> 1) - GameData.getInstance().keypad.heightPx, 16, true);
                    GameData.getInstance().focusRegion.setPage(GameData.getInstance().pageIndex, true);
                    GameData.playerState.setVisible(true);
                    GameData.getInstance().focusRegion.refresh();
                }
                this.cursor.setLayout((short) 12, (short) (GameConfig.minY >> 1), (short) (GameConfig.minX - 24), (short) 32, GameData.getInstance().descList, (byte) 0);
                this.cursor.enabled = false;
                this.cursor.setIndex(((byte)GameData.getInstance().scrollOffset));
                // A new mainRegion follows focusRegion's open state. A reused one is made visible
                // only when focusRegion is closed, then the mode becomes 3 if mainRegion is open,
                // or 2 if focusRegion is.
                if(GameData.getInstance().mainRegion == null) {
                    GameData.getInstance().mainRegion = new Region(4, (GameConfig.minY >> 1) + 32, Drawable.defaultWidth, GameConfig.minY - 38 - this.cursor.heightPx, 16, !GameData.getInstance().focusRegion.isOpen());
                }
                else {
                    GameData.getInstance().mainRegion.setVisible(!GameData.getInstance().focusRegion.isOpen());
                   if(GameData.getInstance().mainRegion.isOpen()) {
                        this.setMode(((byte)3));
                    }
                    else if(GameData.getInstance().focusRegion.isOpen()) {
                        this.setMode(((byte)2));
                    }
                }
                GameData.playerState.setVisible(false);
                break;
            }
            case -7: {
                this.setupOptionScreen();
                break;
            }
            case -6: {
                // dialogState must be a Unit, or the cast throws ClassCastException.
                GameData.getInstance().topScene = ((Unit)GameData.getInstance().dialogState).getLayer();
                GameData.getInstance().topScene.selectItem(((byte)0), GameData.getInstance().topScene.cursorIndex, ((byte)1));
                this.buildInfoText(4);
                // The bar's x is (minX - 115) >> 1, for example 62 when minX is 240.
                softKeyBar = new ItemSlotPanel((short)(GameConfig.minX-115>>1), (short) 40, true, true, true, true);
                break;
            }
            case 35: {
                this.args = Drawable.tabNames;
                this.setTabItems(mode, GameData.getInstance().messageQueue);
                cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, faceIndex);
                cursor.enabled = true;
                this.initLayout();
                // With minY = 320, a tab height of 32 and fontHeight = 16 this gives (320 - 32 -
                // 31 - 16) / 16 = 241 / 16 = 15 rows.
                visibleRows = (byte)((GameConfig.minY - cursor.heightPx - 31 - GameConfig.fontHeight)/GameConfig.fontHeight);
                break;
            }
            case 9: {
                this.layoutLarge();
                this.menuMode = 1;
                this.selectedIndex = 0;
                this.redraw = false;
                this.cursorDir = -1;
                this.setState(1, 4, 2);
                break;
            }
            case 36:
            case 37:
            case 38:
            case 39:
            case 45: {
                this.setupScreen();
                break;
            }
            case 42: {
                resetState();
                // The tab row opens on GameData's rowCount, and cursorState keeps that value.
                cursorState = GameData.getInstance().rowCount;
                this.cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, Drawable.slotNames, cursorState);
                cursor.enabled = true;
                this.initLayout();
                setState(1, 4, 2);
                visibleRows = (byte)((GameConfig.minY - cursor.heightPx - 31 - GameConfig.fontHeight)/GameConfig.fontHeight);
                scrollPos2 = 0;
                break;
            }
            case 60: {
                this.setupGridScreen();
                break;
            }
            case 63: {
                clearState();
                if (GameData.getInstance().okImage == null) {
                    GameData data = GameData.getInstance();
                    ImageLoader.prepare();
                    data.okImage = ImageLoader.loadImage("done", "ui");
                }
                this.args = Drawable.helpLines;
                enterMenu();
                this.cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, cursorState);
                cursor.enabled = true;
                this.initLayout();
                visibleRows = (byte)((GameConfig.minY - cursor.heightPx - 31 - GameConfig.fontHeight)/GameConfig.fontHeight);
                scrollPos2 = 0;
                break;
            }
            case 61: {
                cursorState = 0;
                buildPrimaryList();
                buildSecondaryList();
                ensureDefaultItems();
                this.args = Drawable.tipLines;
                showList(cursorState);
                // This setLayout overload also takes the full screen width and baseHeight.
                this.cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, cursorState, GameConfig.minX, (short) Drawable.baseHeight);
                this.initLayout();
                // Rows come from baseHeight alone: with baseHeight 200 and fontHeight 16 this
                // gives 175 / 16 = 10.
                this.visibleRows = ((byte)((Drawable.baseHeight - 25)/GameConfig.fontHeight));
                break;
            }
            case -91: {
                // spriteList and effectList are created together, and only when spriteList is
                // null.
                if(GameData.getInstance().spriteList == null) {
                    GameData.getInstance().spriteList = new Vector(1);
                    GameData.getInstance().effectList = new Vector(1);
                }
                this.fillList(GameData.getInstance().spriteList, 0, 38);
                // The state changes only when fillList leaves at least one sprite; otherwise the
                // default state from the top stays.
                if(GameData.getInstance().spriteList.size() > 0) {
                    this.setState(1, 26, 2);
                }
                break;
            }
            default:
                break;
    	}
        this.mode = mode;
    }

    /**
     * Looks up a Hashtable of ItemData in rewardTable under the Integer key n and shows a floating
     * number for each item's id. Hashtable enumeration order is not defined, so neither is the
     * order of the numbers.
     */
    public void fireEvents(final int n) {
        if (GameData.getInstance().rewardTable != null && GameData.getInstance().rewardTable.size() > 0) {
            final Hashtable hashtable;
            if ((hashtable = (Hashtable)GameData.getInstance().rewardTable.get(new Integer(n))) != null) {
                final Enumeration elements = hashtable.elements();
                while (elements.hasMoreElements()) {
                    final ItemData itemData = (ItemData) elements.nextElement();
                    final String label = itemData.label;
                    final short id = itemData.id;
                    GameHud.getInstance().addFloatingNumber(id, ScreenManager.getFlags());
                }
            }
        }
    }
    
    /**
     * cursorState 0 or 1 selects a list through showList, 2 shows tempList, and any other value
     * does nothing.
     */
    private void dispatchSelection() {
        if (this.cursorState == 0 || this.cursorState == 1) {
            this.showList(this.cursorState);
            return;
        }
        if (this.cursorState == 2) {
            this.showWares();
        }
    }
    
    /**
     * b == 0 reads bulletList and any other value reads particleList. A null or empty list leaves
     * itemCount2 at 0 and sets the fallback state 100. Otherwise each entry's itemId gets a
     * floating number and xPositions is sized minX - 24 wide with one font-height row.
     */
    private void showList(final byte b) {
        this.resetState();
        this.itemCount2 = 0;
        if (((b == 0) ? (GameData.getInstance().bulletList != null) : (GameData.getInstance().particleList != null))
                && ((b == 0) ? (!GameData.getInstance().bulletList.isEmpty()) : (!GameData.getInstance().particleList.isEmpty()))) {
            this.itemCount2 = (b == 0) ? ((short)GameData.getInstance().bulletList.size()) : ((short)GameData.getInstance().particleList.size());
            for (short n = 0; n < ((b == 0) ? GameData.getInstance().bulletList.size() : GameData.getInstance().particleList.size()); ++n) {
                final short id = ((ListEntry) ((b == 0) ? GameData.getInstance().bulletList.elementAt(n) : GameData.getInstance().particleList.elementAt(n))).itemId;
                GameHud.getInstance().addFloatingNumber(id, ScreenManager.getFlags());
            }
            GameData.getInstance().xPositions = DrawUtil.createRegion(GameConfig.minX - 24, (short)GameConfig.fontHeight, 1144385017);
            this.setState(1, 4, 2);
        }
        else {
            this.itemCount2 = 0;
            this.setState(1, 100, 2);
        }
    }
    
    /**
     * itemCount2 counts every tempList entry, but only entries with a non-zero count raise a
     * floating number.
     */
    public void showWares() {
        this.resetState();
        this.itemCount2 = 0;
        this.itemCount2 = ((short)GameData.getInstance().tempList.size());
        for (int i = 0; i < this.itemCount2; ++i) {
            final ItemData itemData = (ItemData) GameData.getInstance().tempList.elementAt(i);
            if (itemData.count != 0) {
                final short id = itemData.id;
                GameHud.getInstance().addFloatingNumber(id, ScreenManager.getFlags());
            }
        }
        this.setState(1, 4, 2);
    }
    
    /**
     * Restarts the ticker at the top, with a hold of 3000 and a step of 2 pixels.
     */
    public void resetScroll() {
        this.scrollPos2 = 0;
        this.scrollDelay = 3000;
        this.cursorOffset = 2;
    }
    
    /**
     * Returns the selection, the list offset and the menu flag to zero and restarts the scroll.
     */
    public void resetState() {
        this.selectedIndex = 0;
        this.scrollOffset2 = 0;
        this.menuFlag = 0;
        this.resetScroll();
    }
    
    /**
     * n is the top y of the clip and n2 its visible height. Text scrolls only once the hold has
     * run out and its total height exceeds n2. For example, 10 lines of 16 pixels make 160 in a
     * box of 100, so it moves 2 pixels per call; when scrollPos2 drops below -160 it jumps to 100
     * and the text enters again from the bottom.
     */
    public void drawScrollingText(final Graphics graphics, final String[] array, final short n, final short n2) {
        if (array == null) {
            return;
        }
        if (this.scrollDelay <= 0 && array.length * GameConfig.fontHeight > n2) {
            this.scrollPos2 -= this.cursorOffset;
            if (this.scrollPos2 < -(array.length * GameConfig.fontHeight)) {
                this.scrollPos2 = n2;
            }
        }
        // The clip is 2 pixels taller than the box so the last line is not cut off; afterwards it
        // is set to the full width and anchorX + 18 in height.
        graphics.setClip(0, n, GameConfig.minX, n2 + 2);
        GameHud.getInstance().drawLines(graphics, array, 15, n + this.scrollPos2, (byte)20);
        graphics.setClip(0, 0, GameConfig.minX, this.anchorX + 18);
    }
    
    /**
     * Same as drawScrollingText, but with x (n), top (n2) and height (n3) passed in. Both methods
     * move the same scrollPos2, so calling both in one frame advances the ticker twice.
     */
    public void drawScrollingTextAt(final Graphics graphics, final String[] array, final short n, final short n2, final short n3) {
        if (array == null) {
            return;
        }
        if (this.scrollDelay <= 0 && array.length * GameConfig.fontHeight > n3) {
            this.scrollPos2 -= this.cursorOffset;
            if (this.scrollPos2 < -(array.length * GameConfig.fontHeight)) {
                this.scrollPos2 = n3;
            }
        }
        graphics.setClip(0, n2, GameConfig.minX, n3 + 2);
        GameHud.getInstance().drawLines(graphics, array, n, n2 + this.scrollPos2, (byte)20);
        graphics.setClip(0, 0, GameConfig.minX, this.anchorX + 18);
    }
    
    /**
     * Builds a 4-row, 1-column grid over the whole screen. Row 2 holds the bordered frame box, and
     * row 3 holds the cursor row with mainRegion right under it. The four short fields below hold
     * that box's x, y, width and height, whatever their names say.
     */
    private void layoutMenu() {
        final LayoutGrid layoutGrid = new LayoutGrid((short) 0, (short) 0, GameConfig.minX, GameConfig.minY, (short) 4, (short) 1, new short[] { 15, 22, 37, 64 }, new short[] { 100 });
        this.focusRow = (short)(layoutGrid.cell(2, 1).getX() + 13 + 3);
        this.rowHeight2 = layoutGrid.cell(2, 1).getY();
        this.listBottom = (short)(layoutGrid.cell(2, 1).getWidth() - 26 - 6);
        this.focusCol = layoutGrid.cell(2, 1).getHeight();
        this.buttonY = (short)(layoutGrid.cell(3, 1).getY() + 10);
        this.buttonBottom = (short)(layoutGrid.cell(3, 1).getWidth() - 26 - 6);
        this.buttonHeight = 32;
        // The button row sits 10 pixels below the top of grid row 3 and uses the same x as the
        // frame box.
        this.cursor.setLayout(this.focusRow, this.buttonY, this.buttonBottom, this.buttonHeight, Drawable.borderStyle, (byte)0);
        // bannerY, just under the button row, is where mainRegion starts and where redrawPanels
        // draws the second border.
        this.bannerY = (short)(this.buttonY + this.buttonHeight);
        final int x = this.focusRow + 8;
        final int y = this.rowHeight2 + 2;
        final int width = this.listBottom - 16;
        final short height = this.focusCol;
        // The frame is inset 8 pixels from the box's left edge and 2 from its top, and is 16
        // pixels narrower than the box interior.
        this.frame = new Region(x, y, width, height, GameData.getInstance().frameRowHeight, false);
        final short bannerY = this.bannerY;
        GameData.getInstance().mainRegion = new Region(x, bannerY, width, GameConfig.minY - 32 - this.cursor.heightPx, GameData.getInstance().listRowHeight, true);
        this.menuMode2 = 2;
    }
    
    /**
     * Sets to null the frame and mainRegion that redrawPanels paints, so layoutMenu has to run
     * again before the next redraw.
     */
    private void clearPanels() {
        GameData.getInstance().hintTable = null;
        GameData.getInstance().imageTable = null;
        this.frame = null;
        GameData.getInstance().mainRegion = null;
    }
    
    /**
     * Draws, in this order: the header, the frame box border, the frame's hint table, the cursor
     * row, a second border from bannerY down to 40 pixels above the screen bottom, mainRegion's
     * menu table, and finally the value box.
     */
    private void redrawPanels() {
        GameCanvas.getInstance().drawHeader(GameCanvas.screenGraphics, this.title);
        DrawUtil.drawBorder(this.focusRow, this.rowHeight2, this.listBottom, this.focusCol, Drawable.frameColor, true);
        this.frame.setTable(GameData.getInstance().hintTable);
        this.cursor.paint(GameCanvas.screenGraphics);
        DrawUtil.drawBorder(this.focusRow, this.bannerY, this.buttonBottom, GameConfig.minY - this.bannerY - 40, Drawable.frameColorAlt, true);
        GameData.getInstance().mainRegion.setTable(GameData.getInstance().menuTable);
        final Graphics screenGraphics = GameCanvas.screenGraphics;
        this.paintValueBox(screenGraphics, Hero.nextId, -1, this.anchorX, true);
    }
    
    /**
     * Acts only when the cursor index differs from lastSelection, so reselecting the same tab
     * sends nothing. lastSelection starts at 0, so tab 0 sends nothing until another tab has been
     * chosen.
     */
    public void onSelectionChanged() {
        if (this.lastSelection != this.cursor.getIndex()) {
            this.lastSelection = this.cursor.getIndex();
            // Tabs 0, 1, 2 and 3 send codes 1, 2, 3 and 5 and open the dialog. Any other index
            // only updates lastSelection.
            switch (this.lastSelection) {
                case 0: {
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendByteD((byte)1);
                    return;
                }
                case 1: {
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendByteD((byte)2);
                    return;
                }
                case 2: {
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendByteD((byte)3);
                    return;
                }
                case 3: {
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendByteD((byte)5);
                    return;
                }
                default:
                    return;
            }
        }
    }
}
