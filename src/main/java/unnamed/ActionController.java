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
import javax.microedition.lcdui.Image;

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
    public final String cmdOk = menuDict.get(52);
    public final String applyLabel = menuDict.get(54);
    public final String exitLabel2 = menuDict.get(56);
    public final String cmdPlace = menuDict.get(64);
    public final String cmdList = menuDict.get(66);
    public final String cmdClose = menuDict.get(78);
    public final String cmdRelateFriend = menuDict.get(79);
    public final String cmdMark = menuDict.get(80);
    public final String cmdUpgrade = menuDict.get(81);
    public final String cmdTeamMenu = menuDict.get(82);
    public final String cmdLeaveTeam = menuDict.get(83);
    public final String cmdPromote = menuDict.get(85);
    public final String cmdDemote = menuDict.get(86);
    public final String okText = menuDict.get(88);
    public final String cmdRemove = menuDict.get(89);
    public final String cmdDrop = menuDict.get(90);
    public final String cmdGroupRefresh = menuDict.get(102);
    public final String cmdRelateGuild = menuDict.get(106);
    public final String cmdTreeClear = menuDict.get(107);
    public final String cmdBack = menuDict.get(112);
    public final String cmdEquip = menuDict.get(116);
    public final String cmdCancel = menuDict.get(121);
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
        // The title is stored first because case -51 passes it to selectEntry, and case -16 parses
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
        this.setSoftKeys(1, 100, 2);
        // this.mode is assigned only after the switch, so inside any case it still holds the
        // previous screen's mode.
        switch (mode) {
        	case -24: {
                // Every wrapped-text mode wraps at TextUtil.getRightEdge() - 12, then calls
                // initLayout before changing the state.
                this.wrappedLines = TextUtil.wrapLines(menuDict.get(149) + GameData.getInstance().footerText + " " + menuDict.get(150), TextUtil.getRightEdge() - 12);
                this.initLayout();
                this.setSoftKeys(1, 0, 2);
                break;
            }
        	case -84: {
                StringBuffer buffer = new StringBuffer();
                buffer.append(TextConstants.introText);
                int x = 12;
                int y = 44;
                // The panel's width is screenWidth - 24, since x << 1 is 24. With screenHeight = 320 its height
                // is 320 - 38 - 31 = 251 pixels.
                int height = GameConfig.screenHeight - 38 - 31;
	            String text = buffer.toString();
	            this.canvasPanel = new ScrollableText(text, x, y, GameConfig.screenWidth - (x << 1), height, 8142636, (byte) 0);
	            this.setSoftKeys(1, 100, 2);
	            break;
	        }
            case -81: {
            	this.clearSelection();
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
                this.setSoftKeys(1, 100, 100);
                break;
            }
            case -86: {
                this.setSoftKeys(1, 16, 2);
                break;
            }
            case -85: {
                this.loadDetailItems((short) 0);
                // Each entry takes two font lines. With screenHeight = 320 and fontHeight = 16 this gives
                // (320 - 38 - 31 - 12 - 16 + 4) / 32 = 227 / 32 = 7 rows.
                this.visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / (2 * GameConfig.fontHeight));
                break;
            }
            case -43: {
                Region region;
                // focusRegion is built only when none exists, so reopening this mode keeps its
                // current page and contents.
                if (GameData.getInstance().focusRegion == null) {
                    GameData.getInstance().focusRegion = new Region(4, 50, Drawable.defaultWidth, (GameConfig.screenHeight >> 1) - GameData.getInstance().keypad.heightPx - 24, 16, true);
                    region = GameData.getInstance().focusRegion;
                    region.setPage(GameData.getInstance().pageIndex, true);
                    GameData.playerState.setVisible(true);
                    // the goods without drawing them: this runs on the network's thread
                    GameData.getInstance().focusRegion.select(GameData.getInstance().configTable, true);
                }
                // Without a description list whose first entry is non-null, the cursor row and
                // mainRegion are not set up, but updatePanels still runs.
                if(GameData.getInstance().descList != null && GameData.getInstance().descList[0] != null) {
                    this.cursor.setLayout((short) 12, (short) (GameConfig.screenHeight >> 1), (short) (GameConfig.screenWidth - 24), (short) 32, GameData.getInstance().descList, (byte) 0);
                    this.cursor.enabled = false;
                    this.cursor.setIndex((byte) GameData.getInstance().scrollOffset);
                    this.setModeSelection((byte)10);
                    Region mainRegion = GameData.getInstance().mainRegion;
                    if (mainRegion == null) {
                        int x = 4;
                        int y = this.cursor.heightPx;
                        int width = Drawable.defaultWidth;
                        int height = GameConfig.screenHeight - 38 - this.cursor.heightPx - 6;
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
                this.setSoftKeys(1, 0, 2);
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
                this.setSoftKeys(1, 0, 2);
                break;
            }
            case -31: {
                this.enterSubmenu();
                break;
            }
            case -22: {
                this.wrappedLines = TextUtil.wrapLines(menuDict.get(151), TextUtil.getRightEdge() - 12);
                this.initLayout();
                this.setSoftKeys(1, 0, 2);
                break;
            }
            case -19: {
                MenuScreen2.getInstance().setAction((byte) -19);
                break;
            }
            case -55: {
                this.initPanelLayout();
                break;
            }
            case -51: {
                this.selectEntry(title);
                break;
            }
            case -44: {
                this.resetScroll();
                if (GameData.getInstance().regionList != null && !GameData.getInstance().regionList.isEmpty()) {
                    this.itemCount2 = (short) GameData.getInstance().regionList.size();
                    this.setSoftKeys(1, 4, 2);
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
                GameData.getInstance().topScene = Hero.instance.createScene();
                GameData.getInstance().topScene.addTask(((byte)0), (byte) GameData.getInstance().topScene.cursorIndex);
                GameData.getInstance().topScene.selected = true;
                break;
            }
            case 11: {
                this.setupInputBox();
                break;
            }
            case -15: {
                wrappedLines = TextUtil.wrapLines(menuDict.get(143), TextUtil.getRightEdge() - 12);
                this.initLayout();
                // menuList becomes the same Vector as pendingTasks, not a copy, so changes to
                // either show in both.
                GameData.getInstance().menuList = GameData.pendingTasks;
                this.itemCount2 = ((short)GameData.getInstance().menuList.size());
                this.setSoftKeys(1, 0, 2);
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
                this.setSoftKeys(1, 0, 2);
                break;
            }
            case -18: {
                // The body is element 5 of the menuList entry under the current cursor index, so
                // menuList must already hold the list opened before.
                this.wrappedLines = TextUtil.wrapLines(((String[])GameData.getInstance().menuList.elementAt(getInstance().getCursorIndex()))[5], TextUtil.getRightEdge() - 12);
                this.initLayout();
                this.setSoftKeys(1, 0, 2);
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
                this.setSoftKeys(1, 0, 2);
                break;
            }
            case -26: {
                String text = TextUtil.expandPlaceholders(GameData.getInstance().helpText);
                this.wrappedLines = TextUtil.wrapLines(text, TextUtil.getRightEdge() - 12);
                this.initLayout();
                // The panel is sized from baseLayout's cell (2,1), read after initLayout(), and
                // inset 12 pixels on each side.
                this.canvasPanel = new ScrollableText(text, this.baseLayout.cell(2, 1).getX() + 12, 42, this.baseLayout.cell(2, 1).getWidth() - 24, GameConfig.screenHeight - 36 - 38, 6896918, (byte) 0);
                this.setSoftKeys(1, 100, 2);
                break;
            }
            case -36: {
                // The icon is loaded once and reused on later opens.
                if(GameData.getInstance().arrowImage == null) {
                    GameData data = GameData.getInstance();
                    ImageLoader.prepare();
                    data.arrowImage = ImageLoader.loadImage("sys_icon", "ui");
                }
                // the mails come with the answer (23817); what another list left here is not mail
                GameData.getInstance().regionList = null;
                this.loadItems(((short)0));
                // Unlike mode -85, entries here are one line tall. With screenHeight = 320 and fontHeight
                // = 16 this gives 227 / 16 = 14 rows.
                this.visibleRows = ((byte)((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight));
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
                PacketSender.getInstance().sendConditionalId((byte)1, -1);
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
                this.args = GameData.menuTitles;
                cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, (byte) 0);
                cursor.pressed = true;
                this.initLayout();
                // With screenHeight = 320, a cursor height of 32 and fontHeight = 16, the height is ((320
                // - 31 - 34 - 2) >> 1) - 8 = 126 - 8 = 118. The shift applies to the whole
                // difference, because - binds tighter than >>.
                int width = this.baseLayout.cell(2, 1).getWidth() - 12 - 16;
                int height = (GameConfig.screenHeight - 31 - (this.cursor.heightPx + 2) - 2 >> 1) - (GameConfig.fontHeight >> 1);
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
                    PacketSender.getInstance().sendBytePairText((byte) 1, (byte) 2, "");
                }
                if(mode == -33) {
                    currentIndex = 2;
                    cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, (byte) currentIndex);
                    this.initLayout();
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendBytePairText((byte) 1, (byte) 3, "");
                }
                cursor.enabled = true;
                this.setSoftKeys(1, 4, 2);
                break;
            }
            case -39: {
                // The name keypad and focusRegion are set up only the first time; later opens
                // reuse them.
                if (GameData.getInstance().focusRegion == null) {
                    GameData.getInstance().keypad.setLayout((short) 12, (short) 38, (short) (GameConfig.screenWidth - 24), (short) 32, GameData.getInstance().nameList, (byte) 0);
                    GameData.getInstance().keypad.enabled = false;
                    GameData.getInstance().focusRegion= new Region(4, GameData.getInstance().keypad.heightPx, Drawable.defaultWidth, (GameConfig.screenHeight >> 1) - GameData.getInstance().keypad.heightPx, 16, true);
                    GameData.getInstance().focusRegion.setPage(GameData.getInstance().pageIndex, true);
                    GameData.playerState.setVisible(true);
                    GameData.getInstance().focusRegion.refresh();
                }
                this.cursor.setLayout((short) 12, (short) (GameConfig.screenHeight >> 1), (short) (GameConfig.screenWidth - 24), (short) 32, GameData.getInstance().descList, (byte) 0);
                this.cursor.enabled = false;
                this.cursor.setIndex(((byte)GameData.getInstance().scrollOffset));
                // A new mainRegion follows focusRegion's open state. A reused one is made visible
                // only when focusRegion is closed, then the mode becomes 3 if mainRegion is open,
                // or 2 if focusRegion is.
                if(GameData.getInstance().mainRegion == null) {
                    GameData.getInstance().mainRegion = new Region(4, (GameConfig.screenHeight >> 1) + 32, Drawable.defaultWidth, GameConfig.screenHeight - 38 - this.cursor.heightPx, 16, !GameData.getInstance().focusRegion.isOpen());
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
                this.initMenu();
                break;
            }
            case -6: {
                // dialogState must be a Unit, or the cast throws ClassCastException.
                GameData.getInstance().topScene = ((Unit)GameData.getInstance().dialogState).createScene();
                GameData.getInstance().topScene.addTaskForced(((byte)0), (byte) GameData.getInstance().topScene.cursorIndex, ((byte)1));
                this.buildInfoText(4);
                // The bar's x is (screenWidth - 115) >> 1, for example 62 when screenWidth is 240.
                softKeyBar = new ItemSlotPanel((short)(GameConfig.screenWidth-115>>1), (short) 40, true, true, true, true);
                break;
            }
            case 35: {
                this.args = Drawable.tabNames;
                this.setItems(mode, GameData.getInstance().messageQueue);
                cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, faceIndex);
                cursor.enabled = true;
                this.initLayout();
                // With screenHeight = 320, a tab height of 32 and fontHeight = 16 this gives (320 - 32 -
                // 31 - 16) / 16 = 241 / 16 = 15 rows.
                visibleRows = (byte)((GameConfig.screenHeight - cursor.heightPx - 31 - GameConfig.fontHeight)/GameConfig.fontHeight);
                break;
            }
            case 9: {
                this.layoutLarge();
                this.menuMode = 1;
                this.selectedIndex = 0;
                this.redraw = false;
                this.cursorDir = -1;
                this.setSoftKeys(1, 4, 2);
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
                setSoftKeys(1, 4, 2);
                visibleRows = (byte)((GameConfig.screenHeight - cursor.heightPx - 31 - GameConfig.fontHeight)/GameConfig.fontHeight);
                scrollPos2 = 0;
                break;
            }
            case 60: {
                this.resetTabFlags();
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
                visibleRows = (byte)((GameConfig.screenHeight - cursor.heightPx - 31 - GameConfig.fontHeight)/GameConfig.fontHeight);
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
                this.cursor.setLayout((short) 4, (short) 38, (short) Drawable.defaultWidth, (short) 32, this.args, cursorState, GameConfig.screenWidth, (short) Drawable.baseHeight);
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
                    this.setSoftKeys(1, 26, 2);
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
                    GameHud.getInstance().loadIcon(id, ScreenManager.getFlags());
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
     * itemCount2 at 0 and sets the fallback state 100. Otherwise each entry's iconId gets a
     * floating number and xPositions is sized screenWidth - 24 wide with one font-height row.
     */
    private void showList(final byte b) {
        this.resetState();
        this.itemCount2 = 0;
        if (((b == 0) ? (GameData.getInstance().bulletList != null) : (GameData.getInstance().particleList != null))
                && ((b == 0) ? (!GameData.getInstance().bulletList.isEmpty()) : (!GameData.getInstance().particleList.isEmpty()))) {
            this.itemCount2 = (b == 0) ? ((short)GameData.getInstance().bulletList.size()) : ((short)GameData.getInstance().particleList.size());
            for (short n = 0; n < ((b == 0) ? GameData.getInstance().bulletList.size() : GameData.getInstance().particleList.size()); ++n) {
                final short id = ((ItemRef) ((b == 0) ? GameData.getInstance().bulletList.elementAt(n) : GameData.getInstance().particleList.elementAt(n))).iconId;
                GameHud.getInstance().loadIcon(id, ScreenManager.getFlags());
            }
            GameData.getInstance().xPositions = DrawUtil.createRegion(GameConfig.screenWidth - 24, (short)GameConfig.fontHeight, 1144385017);
            this.setSoftKeys(1, 4, 2);
        }
        else {
            this.itemCount2 = 0;
            this.setSoftKeys(1, 100, 2);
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
                GameHud.getInstance().loadIcon(id, ScreenManager.getFlags());
            }
        }
        this.setSoftKeys(1, 4, 2);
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
        graphics.setClip(0, n, GameConfig.screenWidth, n2 + 2);
        GameHud.getInstance().drawLines(graphics, array, 15, n + this.scrollPos2, (byte)20);
        graphics.setClip(0, 0, GameConfig.screenWidth, this.anchorX + 18);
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
        graphics.setClip(0, n2, GameConfig.screenWidth, n3 + 2);
        GameHud.getInstance().drawLines(graphics, array, n, n2 + this.scrollPos2, (byte)20);
        graphics.setClip(0, 0, GameConfig.screenWidth, this.anchorX + 18);
    }
    
    /**
     * Builds a 4-row, 1-column grid over the whole screen. Row 2 holds the bordered frame box, and
     * row 3 holds the cursor row with mainRegion right under it. The four short fields below hold
     * that box's x, y, width and height, whatever their names say.
     */
    private void layoutMenu() {
        final LayoutGrid layoutGrid = new LayoutGrid((short) 0, (short) 0, GameConfig.screenWidth, GameConfig.screenHeight, (short) 4, (short) 1, new short[] { 15, 22, 37, 64 }, new short[] { 100 });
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
        GameData.getInstance().mainRegion = new Region(x, bannerY, width, GameConfig.screenHeight - 32 - this.cursor.heightPx, GameData.getInstance().listRowHeight, true);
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
        DrawUtil.drawBorder(this.focusRow, this.bannerY, this.buttonBottom, GameConfig.screenHeight - this.bannerY - 40, Drawable.frameColorAlt, true);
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

    // ---- moved from ActionController.2.java ----
    /*
 * Runs one menu screen layer. Keypad commands and taps move focus between three areas, and
 * menuMode2 records which one has it: 0 is the paged Region `frame`, 1 is the Keypad `cursor`, and
 * 2 is the main region held in GameData, with the other two unfocused. paint picks one drawing
 * routine from `mode`. Unless a UI layer covers the screen, it then draws the soft keys and the
 * player state, and the active tab's message box goes on top of everything. buildPrimaryList and
 * buildSecondaryList split chestList plus trapList by category into bulletList and particleList,
 * and paintSlotPanel and paintDetailBox read those lists by cursor index, so they must be rebuilt
 * whenever the source lists change.
 */
	public boolean finished;
	public final String cancelLabel4 = menuDict.get(53);
	public final String cancelText = menuDict.get(55);
	public final String cmdRequest = menuDict.get(65);
	public final String cmdEdit = menuDict.get(67);
	public final String cmdBuyRoom = menuDict.get(70);
	public final String cmdDetail = menuDict.get(71);
	public final String cmdQuery = menuDict.get(72);
	public final String labelDelete = menuDict.get(73);
	public final String cmdDonate = menuDict.get(84);
	public final String cmdExpel = menuDict.get(87);
	public int topInset;
	/**
	 * Holds three values handed to drawSoftKeys in order: indexes 0, 1 and 2.
	 */
	private byte[] commandData;
	public MessageBox activeTab;
	public byte listMode2;
	public Vector itemList;
	public final String cmdRefresh = menuDict.get(155);
	public final String cmdUseItem = menuDict.get(156);
	public final String cmdUseSkill = menuDict.get(157);
	public final String cmdSelect = menuDict.get(158);
	public final String cmdTalk = menuDict.get(159);
	public final String cmdOrder = menuDict.get(160);
	public final String cmdSell = menuDict.get(161);
	private byte lastRow;
	private short itemHeightPx;

	// Key codes: 1 up, 2 down, 3 left, 4 right, 5 options, 6 back
	private void handleCommand(byte command) {
		// Stays null unless command 5 builds an options list, so only the Options key opens the
		// popup below.
		String[] options = null;
      // The focused area is dispatched first; the Back handling after the switch runs whatever the
      // area.
      switch (menuMode2) {
	case 0:
		switch (command) {
		case 1:
			// Up on the first frame row does nothing, so focus never leaves the frame upward.
			if (frame.getSelectedIndex() > 0) {
				frame.selectPrevious();
				selectEntry(GameData.getInstance().hintTable, frame.getSelectedId());
			}
			break;

		case 2:
			// Down on the last row hands focus to the cursor area: with 4 entries and index 3, the
			// test 3 < 3 fails and menuMode2 becomes 1.
			if (frame.getSelectedIndex() < frame.getCount() - 1) {
				frame.selectNext();
				selectEntry(GameData.getInstance().hintTable, frame.getSelectedId());
			} else {
				frame.setFocused(false);
				cursor.focused = true;
				menuMode2 = 1;
			}
			break;

		case 3:
			frame.previousPage();
			selectEntry(GameData.getInstance().hintTable, frame.getSelectedId());
			break;

		case 4:
			frame.nextPage();
			selectEntry(GameData.getInstance().hintTable, frame.getSelectedId());
			break;

		case 5:
			// Limited mode offers a single option whatever is selected.
			if (Hero.instance.limitedMode) {
				options = new String[] { cmdUseItem };
			} else if (GameData.getInstance().hintTable != null && GameData.getInstance().hintTable.containsKey(new Integer(frame.getSelectedId()))) {
				options = new String[] { cmdSelect, cmdSell, cmdOrder, cmdRefresh, cmdUseItem, cmdUseSkill };
			} else {
				options = new String[] { cmdRefresh, cmdUseItem, cmdUseSkill };
			}
			break;

		default:
			break;
		}
        break;
	case 1:
		switch (command) {
		case 1:
			// From the cursor, Up returns to the frame and Down goes to the main region, each
			// refreshing the hint from that area's table.
			cursor.focused = false;
			frame.setFocused(true);
			menuMode2 = 0;
			selectEntry(GameData.getInstance().hintTable, frame.getSelectedId());
			break;

		case 2:
			cursor.focused = false;
			GameData.getInstance().mainRegion.setFocused(true);
			menuMode2 = 2;
			selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			break;

		case 3:
			cursor.previousPage();
			// Paging the cursor clears the hint by passing a null table and id -1.
			selectEntry(null, -1);
			break;

		case 4:
			cursor.nextPage();
			selectEntry(null, -1);
			break;

		case 5:
			if (Hero.instance.limitedMode) {
				options = new String[] { cmdUseItem };
			} else {
				options = new String[] { cmdRefresh, cmdUseItem, cmdUseSkill };
			}
			break;

		default:
			break;
		}
		// Runs after every command while the cursor has focus, including ones that just moved
		// focus away.
		onSelectionChanged();
		break;

	case 2:
		switch (command) {
		case 1:
			// Up at the top of the main region returns focus to the cursor; Down at the end does
			// nothing, so focus never wraps.
			if (GameData.getInstance().mainRegion.getSelectedIndex() > 0) {
				GameData.getInstance().mainRegion.selectPrevious();
				selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			} else {
				GameData.getInstance().mainRegion.setFocused(false);
				cursor.focused = true;
				menuMode2 = 1;
			}
			break;

		case 2:
			if (GameData.getInstance().mainRegion.getSelectedIndex() < GameData.getInstance().mainRegion.getCount() - 1) {
				GameData.getInstance().mainRegion.selectNext();
				selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			}
			break;

		case 3:
			GameData.getInstance().mainRegion.previousPage();
			selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			break;

		case 4:
			GameData.getInstance().mainRegion.nextPage();
			selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			break;

		case 5:
			if (Hero.instance.limitedMode) {
				options = new String[] { cmdUseItem };
			} else if (GameData.getInstance().menuTable != null
					&& GameData.getInstance().menuTable.containsKey(new Integer(GameData.getInstance().mainRegion.getSelectedId()))) {
				// With a menuTable entry for the selected id, five options are offered here
				// against six in the frame.
				options = new String[] { cmdSelect, cmdTalk, cmdRefresh, cmdUseItem, cmdUseSkill };
			} else {
				options = new String[] { cmdRefresh, cmdUseItem, cmdUseSkill };
			}
			break;

		default:
			break;
		}
		break;

	default:
		break;
	}

		if (options != null && !options.equals("")) {
			// The popup receives the current mode and the fixed value 5 along with the chosen
			// labels.
			GameHud.getInstance().showOptions(mode, options, (byte) 5);
		}

		// Back is handled after the focus switch. It always resets cursorRow to -1, and drops
		// listGroups with isLoaded only when they exist.
		if (command == 6) {
			if (GameHud.getInstance().listGroups != null) {
				GameHud.getInstance().listGroups = null;
				GameData.getInstance().isLoaded = false;
			}

			GameData.getInstance().cursorRow = -1;

			// From a nested phase Back returns to phase 0 and refocuses with setSoftKeys(1, 4, 2);
			// from phase 0 it leaves the screen and clears panels.
			if (phase != 0) {
				phase = 0;
				setSoftKeys(1, 4, 2);
			} else {
				leave();
				clearPanels();
			}
		}

	}

	/**
	 * Tap tests are tried in order frame, cursor rectangle, main region; because of the else-if
	 * chain, a later test is not evaluated once an earlier one returns true. Focus changes only
	 * when the tapped area is not already focused.
	 */
	private void updateSelection() {
		if (GameCanvas.getInstance().consumeTap(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight())) {
			if (menuMode2 != 0) {
				cursor.focused = false;
				GameData.getInstance().mainRegion.setFocused(false);
				frame.setFocused(true);
				menuMode2 = 0;
			}
		} else if (GameCanvas.getInstance().consumeTap(focusRow, buttonY, buttonBottom, buttonHeight)) {
			if (menuMode2 != 1) {
				cursor.focused = true;
				frame.setFocused(false);
				GameData.getInstance().mainRegion.setFocused(false);
				menuMode2 = 1;
			}
		} else if (GameCanvas.getInstance().consumeTap(
				GameData.getInstance().mainRegion.getX(), GameData.getInstance().mainRegion.getY(),
				GameData.getInstance().mainRegion.getWidth(), GameData.getInstance().mainRegion.getHeight())) {
			if (menuMode2 != 2) {
				cursor.focused = false;
				frame.setFocused(false);
				GameData.getInstance().mainRegion.setFocused(true);
				menuMode2 = 2;
			}
		}

		// All three areas are updated on every call, whichever one has focus.
		frame.update();
		cursor.update();
		onSelectionChanged();
		GameData.getInstance().mainRegion.update();
	}

	public void paint(Graphics paramGraphics) {
      // When a DictFaceOne instance exists it owns the screen: nothing else is drawn, not even
      // soft keys or the active tab.
      DictFaceOne dict = DictFaceOne.getInstance();
      if (dict != null) {
          dict.paint(paramGraphics);
          return;
      }
      // Phase 2 draws nothing at all, including the overlays at the end.
      if (phase == 2) {
          return;
      }
      // A mode with no case draws no body but still gets soft keys, player state and the active
      // tab.
      switch (mode) {
	case -127:
		paintRegionMenu(paramGraphics);
		break;

	case -91:
		drawFooter(paramGraphics);
		break;

	case -89:
	case -87:
		drawMenu(paramGraphics, GameData.getInstance().popupList);
		break;

	case -88:
		drawSplash(paramGraphics);
		break;

	case -86:
		drawThemeDetail(paramGraphics, GameData.getInstance().battleState);
		break;

	case -85:
		drawLoading(paramGraphics, GameData.getInstance().regionList);
		break;

	case -84:
		drawPanel2(paramGraphics);
		break;

	case -83:
	case -80:
		paintItems(paramGraphics);
		break;

	case -81:
		drawListFrame(paramGraphics);
		break;

	case -72:
	case -35:
		redrawPanels();
		break;

	case -70:
	case 10:
	case 36:
	case 37:
	case 38:
	case 39:
	case 44:
	case 45:
		paintMainScreen(paramGraphics);
		break;

	case -55:
		drawPanel(paramGraphics);
		break;

	case -51:
		drawList(paramGraphics);
		break;

	case -50:
		paintInfo(paramGraphics);
		break;

	case -48:
		paintPreview(paramGraphics);
		break;

	case -43:
		paintMain(paramGraphics);
		break;

	case -39:
		paintGrid(paramGraphics);
		break;

	case -36:
		paintVectorList(paramGraphics, GameData.getInstance().regionList);
		break;

	case -33:
	case -32:
		paintSubmenu(paramGraphics);
		break;

	case -31:
		paintSubmenu(paramGraphics);
		break;

	case -28:
		paintText(paramGraphics);
		break;

	case -26:
		paintText(paramGraphics);
		break;

	case -24:
	case -22:
	case -20:
	case -18:
		paintHeader(paramGraphics);
		break;

	case -16:
		paintOptions(paramGraphics, (byte) -16);
		break;

	case -15:
		paintOptions(paramGraphics, (byte) -15);
		break;

	case -11:
		paintDetail(paramGraphics);
		break;

	case -7:
		paintMenu(paramGraphics);
		break;

	case -6: {
		short h3 = (short) (GameConfig.fontHeight * 2 + 9
				+ itemHeightPx + 13);
		paintHeader2(paramGraphics);
		// When both dialogState and pathList are null the screen manager is switched to state 3
		// and painting stops here, skipping soft keys and the active tab.
		if (GameData.getInstance().dialogState == null && GameData.getInstance().pathList == null) {
			ScreenManager.getInstance().setState(3);
			return;
		}
		break;
	}

	case 1:
		paintList(paramGraphics);
		break;

	case 11:
		paintTitle(paramGraphics);
		break;

	case 34:
		drawDetailPanel(paramGraphics);
		break;

	case 35:
		paintFace(paramGraphics);
		break;

	case 42:
		paintItemList(paramGraphics);
		break;

	case 60:
		paintSettings(paramGraphics);
		break;

	case 61:
		paintSlotPanel(paramGraphics);
		break;

	case 63:
		paintHeaderBar(paramGraphics);
		break;

	default:
		break;
	}
      // Soft keys and player state are drawn only when no UI layer is set on the canvas.
      if (GameCanvas.getInstance().uiLayer == null) {
          // With an enemy layer present, soft keys appear only when listMode2 is 9 and commandData
          // exists.
          if (GameCanvas.getInstance().enemyLayer == null
                  || (GameCanvas.getInstance().enemyLayer != null
                  && listMode2 == 9 && commandData != null)) {
              GameCanvas.getInstance().drawSoftKeys(
                  paramGraphics,
                  commandData[0],
                  commandData[1],
                  commandData[2],
                  active);
          }

          // Player state is painted only for the listed modes and only while it reports itself
          // visible.
          if (GameData.playerState.isVisible()
                  && (mode == 1 || mode == 10 || mode == 39 || mode == -70 || mode == 36 || mode == 45
                          || mode == 38 || mode == 37 || mode == -72 || mode == -35 || mode == 37 || mode == 11
                          || mode == -11 || mode == -127 || mode == -81 || mode == -39 || mode == -43 || mode == -6)) {
              GameData.playerState.paint(paramGraphics);
          }
      }

		// Painted last so the message box sits above everything drawn before it.
		if (activeTab != null) {
			activeTab.paint(paramGraphics);
		}
	}

	private void paintSlotPanel(Graphics paramGraphics) {
		// cursorState picks the content: 0 shows bulletList, 1 shows particleList, 2 shows the
		// three-entry tempList with its own slot column titles.
		paintHeaderText(paramGraphics, title);

		// When the scroll bar is visible, its track width is subtracted from column x positions
		// and box width so content clears the bar.
		topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;

		DrawUtil.fillGradientBox(8, cursor.top + 1, GameConfig.screenWidth - 12 - 4 - topInset, GameConfig.fontHeight + 4,
				new int[] { 15195580 }, true);

		if (cursorState == 0) {
			int i2 = 12;
			short i1 = cursor.getPosition()[1];
			// Column titles sit 5 pixels below the cursor's y position and the rows start 25
			// pixels below it.
			short i0 = (short) (i1 + 5);

			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[0], (short) (i2 + 20 - topInset), i0, Drawable.columnsWidth - 20, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[1], (short) (i2 + Drawable.secondColumnX - topInset), i0, Drawable.columnsWidth - Drawable.secondColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[2], (short) (i2 + Drawable.thirdColumnX - topInset), i0, Drawable.columnsWidth - Drawable.thirdColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[3], (short) (i2 + Drawable.fourthColumnX - topInset), i0, Drawable.columnsWidth - Drawable.fourthColumnX, 20, (short) 17, 0);

			paintItemList(paramGraphics, mode, GameData.getInstance().bulletList, (short) 12, (short) (i1 + 25), selectedIndex, scrollOffset2, visibleRows);
		} else if (cursorState == 1) {
			int i2 = 12;
			short i1 = cursor.getPosition()[1];
			short i0 = (short) (i1 + 5);

			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[0], (short) (i2 + 20 - topInset), i0, Drawable.columnsWidth - 20, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[1], (short) (i2 + Drawable.secondColumnX - topInset), i0, Drawable.columnsWidth - Drawable.secondColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[2], (short) (i2 + Drawable.thirdColumnX - topInset), i0, Drawable.columnsWidth - Drawable.thirdColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[3], (short) (i2 + Drawable.fourthColumnX - topInset), i0, Drawable.columnsWidth - Drawable.fourthColumnX, 20, (short) 10, 0);

			paintItemList(paramGraphics, mode, GameData.getInstance().particleList, (short) 12, (short) (i1 + 25), selectedIndex, scrollOffset2, visibleRows);
		} else if (cursorState == 2) {
			int i3 = 12;
			short i2 = cursor.getPosition()[1];
			short i1 = (short) (i2 + 5);

			DrawUtil.drawTextInBox(Drawable.slotColumnTitles[0], (short) (i3 + 0), i1, Drawable.columnsWidth - 0, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.slotColumnTitles[1], (short) (i3 + Drawable.slotSecondColumnX - 50), i1, Drawable.columnsWidth - Drawable.slotSecondColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.slotColumnTitles[2], i3, i1, Drawable.columnsWidth, 20, (short) 10, 0);

			// Uses a fixed row budget of 3 and a row height of 25, matching the three entries
			// ensureDefaultItems creates.
			drawRows(paramGraphics, mode, GameData.getInstance().tempList, (short) i3, (short) (i2 + 25), selectedIndex, scrollOffset2, (byte) 3, 25);
		}

		// When finished is set, the detail box is drawn over the list.
		if (finished) {
			paintDetailBox(paramGraphics);
		}

		paramGraphics.setColor(0);
		// Anchor 17 is HCENTER | TOP, so the text is centred at half the screen width, fontHeight
		// + 4 pixels above the bottom.
		paramGraphics.drawString(
				menuDict.get(163) + Hero.instance.tileX, GameConfig.screenWidth / 2,
				GameConfig.screenHeight - GameConfig.fontHeight - 4, 17);
	}

	private void paintDetailBox(Graphics paramGraphics) {
		GameCanvas.getInstance().drawHeader(paramGraphics, menuDict.get(164));

		// Two equal sections stack in the box. For screenHeight 320: boxHeight = 320 - 38 - 31 - 12 = 239,
		// and since minus binds tighter than shift, sectionHeight = (239 - 8) >> 1 = 115.
		int boxHeight = GameConfig.screenHeight - 38 - 31 - 12;
		// For screenWidth 240, boxWidth is 216 and the text width halfWidth is 204.
		int boxWidth = GameConfig.screenWidth - 24;
		int itemX = 18;
		int itemY = 46;
		int halfWidth = boxWidth - 12;
		int sectionHeight = boxHeight - 8 >> 1;

		DrawUtil.fillGradientBox(itemX, itemY, halfWidth, sectionHeight, new int[] { 14995858, 16642234 }, true);

		// cursorState 0 reads bulletList and any other state reads particleList; the cursor index
		// must be inside that list or elementAt throws.
		String[] infoLines = TextUtil.wrapLines(cursorState == 0
				? TextUtil.expandPlaceholders(((ItemRef) GameData.getInstance().bulletList.elementAt(getInstance().getCursorIndex())).description)
				: TextUtil.expandPlaceholders(((ItemRef) GameData.getInstance().particleList.elementAt(getInstance().getCursorIndex())).description),
				halfWidth);

		DrawUtil.drawText(menuDict.get(165), GameConfig.screenWidth >> 1, itemY, 9263661, 17);

		// The scroll height leaves room for the title line; with fontHeight 16: 115 - 8 + 2 - 16 =
		// 93 pixels.
		TextUtil.drawScrollingLinesUp(paramGraphics, infoLines, itemX, itemY + GameConfig.fontHeight,
			sectionHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, 20);

		// The second section starts 4 pixels below the first: 46 + 115 + 4 = 165 in the example.
		DrawUtil.fillGradientBox(itemX, itemY + sectionHeight + 4, halfWidth, sectionHeight, new int[] { 14995858, 16642234 }, true);

		String[] infoLines2 = TextUtil.wrapLines(cursorState == 0
				? TextUtil.expandPlaceholders(((ItemRef) GameData.getInstance().bulletList.elementAt(getInstance().getCursorIndex())).effectText)
				: TextUtil.expandPlaceholders(((ItemRef) GameData.getInstance().particleList.elementAt(getInstance().getCursorIndex())).effectText),
				halfWidth);

		DrawUtil.drawText(menuDict.get(166), GameConfig.screenWidth >> 1, itemY + sectionHeight + 4, 9263661, 17);

		TextUtil.drawScrollingLinesUp(paramGraphics, infoLines2, itemX, itemY + sectionHeight + 4 + GameConfig.fontHeight,
			sectionHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, 20);
	}

	/**
	 * Rebuilds both category lists; call it after chestList or trapList changes, since painting
	 * reads the derived lists only.
	 */
	public void refreshLists() {
		buildPrimaryList();
		buildSecondaryList();
	}

	/**
	 * Sends the name of the menuTable entry keyed by paramByte1 together with paramByte2; if the
	 * table is null or has no such key, nothing is sent.
	 */
	public void applyFaceItem(byte paramByte1, byte paramByte2) {
		ItemData localStringByte = null;
		if ((GameData.getInstance().menuTable != null)
				&& (GameData.getInstance().menuTable.containsKey(new Integer(paramByte1)))) {
			localStringByte = (ItemData) GameData.getInstance().menuTable.get(new Integer(paramByte1));
			if (localStringByte != null) {
				PacketSender.getInstance().sendStringByte(localStringByte.name, paramByte2);
			}
		}
	}

	private void buildPrimaryList() {
		// The count covers both source lists, but a null chestList gives 0 even when trapList has
		// entries, so nothing is copied.
		int k = GameData.getInstance().chestList == null ? 0
				: GameData.getInstance().chestList.size()
						+ (GameData.getInstance().trapList == null ? 0 : GameData.getInstance().trapList.size());

		// A new Vector is assigned each time, so code still holding the old list keeps its old
		// contents.
		GameData.getInstance().bulletList = new Vector();

		// One index walks chestList then trapList: with 3 chests and 2 traps, m 0 to 2 read chests
		// and m 3 to 4 read traps 0 to 1. Source order is kept.
		for (int m = 0; m < k; ++m) {
			if (m < GameData.getInstance().chestList.size()) {
				if (((ItemRef) GameData.getInstance().chestList.elementAt(m)).category == 1)
					GameData.getInstance().bulletList.addElement(GameData.getInstance().chestList.elementAt(m));
			} else if (GameData.getInstance().trapList != null
					&& ((ItemRef) GameData.getInstance().trapList.elementAt(m - GameData.getInstance().chestList.size())).category == 1) {
				GameData.getInstance().bulletList.addElement(GameData.getInstance().trapList.elementAt(m - GameData.getInstance().chestList.size()));
			}
		}
	}

	private void buildSecondaryList() {
		// Same walk as buildPrimaryList but keeps category 2; items of any other category appear
		// in neither list.
		int k = GameData.getInstance().chestList == null ? 0
				: GameData.getInstance().chestList.size()
						+ (GameData.getInstance().trapList == null ? 0 : GameData.getInstance().trapList.size());

		GameData.getInstance().particleList = new Vector();

		for (int m = 0; m < k; ++m) {
			if (m < GameData.getInstance().chestList.size()) {
				if (((ItemRef) GameData.getInstance().chestList.elementAt(m)).category == 2)
					GameData.getInstance().particleList.addElement(GameData.getInstance().chestList.elementAt(m));
			} else if (GameData.getInstance().trapList != null
					&& ((ItemRef) GameData.getInstance().trapList.elementAt(m - GameData.getInstance().chestList.size())).category == 2) {
				GameData.getInstance().particleList.addElement(GameData.getInstance().trapList.elementAt(m - GameData.getInstance().chestList.size()));
			}
		}
	}

	/**
	 * Linear search returning the index of the first item with a matching id, or -1 when the
	 * vector is null or has no match.
	 */
	public static int indexOfItem(Vector paramVector, int paramInt) {
		int i = -1;
		if (paramVector != null) {
			for (int j = 0; j < paramVector.size(); ++j) {
				if (((ItemRef) paramVector.elementAt(j)).id == paramInt) {
					i = j;
					break;
				}
			}
		}
		return i;
	}

	public void ensureDefaultItems() {
		// Only creates the list when absent, so existing entries are never replaced; three empty
		// ItemData entries fill the three slot rows.
		if (GameData.getInstance().tempList == null) {
			GameData.getInstance().tempList = new Vector(3);
			
			for (int i = 0; i < 3; ++i) {
				GameData.getInstance().tempList.insertElementAt(new ItemData(), i);
			}		
		}
	}

	public void updateItemCount() {
		itemCount2 = 0;
		// Keeps cursorState in step with the selected tab before counting.
		byte b = cursor.getSelectedTab();
		if (cursorState != b)
			cursorState = b;
		// rowCount chooses the source list; the count stays 0 when that list is null, and for
		// values outside 0 to 7 only the reset to 0 happens, without setFocus.
		if (GameData.getInstance().rowCount == 0) {
			if (GameData.getInstance().weaponList != null)
				itemCount2 = (short) GameData.getInstance().weaponList.size();
			setSoftKeys(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 6) {
			if (GameData.getInstance().spellList != null)
				itemCount2 = (short) GameData.getInstance().spellList.size();
			setSoftKeys(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 2) {
			if (GameData.getInstance().doorList != null)
				itemCount2 = (short) GameData.getInstance().doorList.size();
			setSoftKeys(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 5) {
			if (GameData.getInstance().armorList != null)
				itemCount2 = (short) GameData.getInstance().armorList.size();
			setSoftKeys(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 4) {
			if (GameData.getInstance().potionList != null)
				itemCount2 = (short) GameData.getInstance().potionList.size();
			setSoftKeys(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 1) {
			if (GameData.getInstance().eventList != null)
				itemCount2 = (short) GameData.getInstance().eventList.size();
			setSoftKeys(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 3) {
			if (GameData.getInstance().questList != null)
				itemCount2 = (short) GameData.getInstance().questList.size();
			setSoftKeys(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 7) {
			if (GameData.getInstance().npcList != null)
				itemCount2 = (short) GameData.getInstance().npcList.size();
			setSoftKeys(1, 4, 2);
		}
	}

	/**
	 * Clears the arguments and resets the last row to 0.
	 */
	private void resetArgs() {
		args = null;

		lastRow = 0;
	}

	private void paintItemList(Graphics paramGraphics) {
		paintHeaderText(paramGraphics, Drawable.categoryTitle);

		// Painting writes rowCount and cursorState from the selected tab, so the tab shown is also
		// the one updateItemCount counts.
		GameData.getInstance().rowCount = cursor.getSelectedTab();
		cursorState = cursor.getSelectedTab();

		if (GameData.getInstance().rowCount == 0) {//weapon
			if (GameData.getInstance().weaponList != null) {
				drawItems(paramGraphics, GameData.getInstance().weaponList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 2) {//door
			if (GameData.getInstance().doorList != null) {
				drawItems(paramGraphics, GameData.getInstance().doorList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 6) {//spell
			if (GameData.getInstance().spellList != null) {
				drawItems(paramGraphics, GameData.getInstance().spellList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 5) {//armor
			if (GameData.getInstance().armorList != null) {
				drawItems(paramGraphics, GameData.getInstance().armorList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 4) {//potion
			if (GameData.getInstance().potionList != null) {
				drawItems(paramGraphics, GameData.getInstance().potionList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 1) {//event
			if (GameData.getInstance().eventList != null) {
				drawItems(paramGraphics, GameData.getInstance().eventList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 3) {//quest
			if (GameData.getInstance().questList != null) {
				drawItems(paramGraphics, GameData.getInstance().questList, cursor.top + 8);
			}
		} else if ((GameData.getInstance().rowCount == 7) && (GameData.getInstance().npcList != null)) {//npc
				drawItems(paramGraphics, GameData.getInstance().npcList, cursor.top + 8);
		}
	}

	public void paintHeaderBar(Graphics paramGraphics) {
		paintHeaderText(paramGraphics, Drawable.statusTitle);

		// cursorState 0 shows the quest list (exitList); any other value shows itemList, and the
		// second tab title is drawn only for state 1.
		cursorState = cursor.getSelectedTab();

		int i = cursor.top + GameConfig.fontHeight + 4;
		int k = GameConfig.fontHeight + 2;

		topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;

		// The header width follows cell (2, 1) of baseLayout, less margins and the scroll bar
		// track.
		DrawUtil.fillGradientBox(10, cursor.top + 2, baseLayout.getCell(2, 1).getWidth() - 12 - 8 - topInset, k,
				new int[] { 15195580 }, true);

		DrawUtil.drawText(Drawable.firstTabTitle, 12, cursor.top + 2, 0, 20);

		if (cursorState == 1) {
			DrawUtil.drawText(Drawable.secondTabTitle, GameConfig.screenWidth - 12 - topInset, cursor.top + 2, 0, 24);
		}

		paintItemList(paramGraphics, mode, cursorState == 0 ? GameData.getInstance().exitList : itemList, (short) 12, (short) i, selectedIndex, scrollOffset2, visibleRows);

		// The footer joins a dictionary label with columnWidth and rowHeight as "a/b", centred
		// near the bottom.
		DrawUtil.drawText(menuDict.get(167) + GameData.getInstance().columnWidth + "/" + GameData.getInstance().rowHeight,
				GameConfig.screenWidth >> 1, GameConfig.screenHeight - GameConfig.fontHeight - 4, 0, 17);
	}

	private void paintMainScreen(Graphics paramGraphics) {
		drawTitle(paramGraphics, title);

		cursor.paint(paramGraphics);
		softKeyBar.paintItems(paramGraphics);
		softKeyBar.render(paramGraphics, GameData.getInstance().topScene);

		// The main region's content is set from entryList and then set again from a table chosen
		// by mode: hintTable for -35 and -72, menuTable otherwise.
		GameData.getInstance().mainRegion.setContent(GameData.getInstance().entryList);
		GameData.getInstance().mainRegion.setContent(
				(mode != -35 && mode != -72) ? GameData.getInstance().menuTable : GameData.getInstance().hintTable);
		// Refresh only runs when the region reports it needs it, so unchanged content is not
		// rebuilt every frame.
		if (GameData.getInstance().mainRegion.needsRefresh()) {
			GameData.getInstance().mainRegion.refresh();
		}

		// The value box uses Hero.nextId, -1 and the stored anchorX, with the final flag set.
		paintValueBox(
				paramGraphics,
				Hero.nextId,
				-1,
				this.anchorX,
				true);
	}

    // ---- moved from ActionController.3.java ----
    /*
 * Sets up and paints a family of menu screens on a MIDP Graphics canvas: tabbed lists, windowed
 * item lists, a slot-grid input box and an info panel about GameData's bottomScene. Setup methods
 * (setupScreen, setupItemView with initInputBox, enterSubmenu, loadInfo, updateLayout) compute
 * geometry into fields, and the paint methods read those fields on every frame. Much of the state
 * lives in the shared GameData singleton (mainRegion, focusRegion, item tables, optionCount), so
 * the matching setup method must run before its paint method. The tab strip `cursor` selects which
 * data the regions show, while selectedIndex, scrollOffset2 and inputMode define the visible
 * window of list rows.
 */
	private final String labelOk = menuDict.get(2);

	/**
	 * Static, so every instance shares this array.
	 */
	public static Sprite[] cursorImages = null;
	public final String cmdSubmit = menuDict.get(118);
	/**
	 * Holds the number of list rows that fit on screen, as computed by updateLayout. paintList and
	 * paintItems draw at most this many labels when the list is longer.
	 */
	public byte inputMode;
	public String[] itemLabels;
	public String hintText;
	private String infoText;

	public byte cursorPos;
	/**
	 * Y of the first list row. updateLayout sets it, and paintList and paintItems read it.
	 */
	private short listTop;
	private Image iconImage;

	private LayoutGrid layout;
	private short borderWidth = 6;
	private short padding = 1;
	/**
	 * Chosen once at construction from GameConfig.screenHeight, so the screen height must be known before
	 * an instance is built. Both weight sets add up to 100.
	 */
	private short[] layoutWeights = GameConfig.screenHeight <= 250
			? new short[] { 10, 50, 15, 15, 0, 10 }
			: new short[] { 10, 40, 10, 25, 5, 10 };
	private short[] layoutSpans = { 1 };
	public Sprite[] buttons;

	public int pendingCount;
	public int rowSpacing = 22;
	private int extraRows = 3;
	public Region animator;
	/**
	 * Input-box geometry, written by initInputBox and read by paintMenu and paintTitle.
	 */
	private int boxX2;
	private int boxY2;
	private int boxWidth2;
	private int boxHeight2;
	private int innerX;
	private int innerY;
	private int innerWidth;
	private int innerHeight;
	public boolean confirmPending;
	/**
	 * Static and shared. A value of 1 or 2 selects the item-view title in setupItemView and
	 * decides which slot types isSlotAvailable accepts.
	 */
	public static byte lastAction;

	public int contentHeight;
	private String statusText;
	private int infoAreaHeight;

	/**
	 * Info-box geometry, written by loadInfo and read by paintInfo.
	 */
	private short boxX;
	private short boxY;
	private short boxWidth;
	private short boxHeight;

	/**
	 * The grid is built first because the cursor, soft-key bar and main region are all positioned
	 * from its cells. The cursor must be initialised before the region, because the region's
	 * height uses cursor.bottomY.
	 */
	public void setupScreen() {
		this.layout = new LayoutGrid((short) 0, (short) 0, GameConfig.screenWidth, GameConfig.screenHeight, this.borderWidth,
				this.padding, this.layoutWeights, this.layoutSpans);

		this.cursor.init((short) 8, this.layout.cell(3, 1).getY(), (short) (Config2.panelWidth - 8), (short) 32,
				this.detailLines, this.cursorPos);

		this.softKeyBar = new ItemSlotPanel(
				(short) ((GameConfig.screenWidth >> 1) - 115 + 12),
				(short) (this.layout.cell(2, 1).getY() + 12), true, false, true,
				false);
		this.softKeyBar.setGrid((GameConfig.screenWidth >> 1) + 12,
				(short) (this.layout.cell(2, 1).getY() + 8), 1);

		// The new region is stored in GameData, so the paint methods share it. Its top is 6 pixels
		// below the row-4 cell, and its height is screenHeight - 38 - cursor.bottomY - 12.
		GameData.getInstance().mainRegion = new Region(4,
				this.layout.cell(4, 1).getY() + 6, Config2.panelWidth,
				(short) (GameConfig.screenHeight - 38 - this.cursor.bottomY - 12),
				GameData.getInstance().moveDirection, false);

		// A defaultIndex of -1 means no preselected entry. Any other value is selected in the
		// region, and the else branch below then leaves the tab cursor disabled.
		if (GameData.getInstance().defaultIndex != -1) {
			GameData.getInstance().mainRegion
					.select(GameData.getInstance().defaultIndex, true);
		}

		// When a confirmation is pending, this branch opens the dialog, sends the move packet,
		// disables the cursor and focuses the region, all before the notice is shown.
		if (this.confirmPending) {
			GameCanvas.getInstance().setDialogOpen(true);
			PacketSender.getInstance().sendMoveAmounts((byte) 1, (byte) 0, 0,
					-1, (byte) 0);
			this.cursor.enabled = false;
			GameData.getInstance().mainRegion.setFocused(true);
			this.showNotice(GameConfig.rowHeight);
		} else {
			this.cursor.pressed = this.cursor.enabled = (GameData.getInstance().defaultIndex == -1);
		}

	}

	/**
	 * On each frame the main region's category and items follow the tab the cursor has selected.
	 * The selected index picks a category from rawData and a key from descList, and that key picks
	 * a Hashtable from loadTable. When no table is found, the region keeps its previous items.
	 */
	public void paintMain(Graphics graphics) {
		GameCanvas.getInstance().drawTitledBottom(graphics, this.title, 9263661,
				this.itemLabels == null ? 0 : this.itemLabels.length, this.getCursorIndex(),
				this.visibleRows);

		GameData.getInstance().focusRegion
				.setItems(GameData.getInstance().imageTable);
		GameData.getInstance().focusRegion.setItems(GameData.getInstance().configTable);

		// The tab block is skipped until mainRegion exists, that is, until setupScreen has run.
		if ((this.cursor != null) && (GameData.getInstance().mainRegion != null)) {
			this.cursor.paint(graphics);

			byte type = GameData.getInstance().rawData[this.cursor.getSelected()];

			GameData.getInstance().mainRegion.setCategory(type);
			String desc = GameData.getInstance().descList[this.cursor.getSelected()];

			Hashtable h = (Hashtable) GameData.getInstance().loadTable
					.get(desc);

			if (h != null) {
				GameData.getInstance().mainRegion.setItems(h);
			}
		}

		// Only one region updates its focus per frame, and focusRegion wins when both report
		// focus.
		if (GameData.getInstance().focusRegion.hasFocus()) {
			GameData.getInstance().focusRegion.updateFocus();
		} else if (GameData.getInstance().mainRegion.hasFocus()) {
			GameData.getInstance().mainRegion.updateFocus();
		}

		Hero hero = Hero.instance;
		this.paintValueBox(graphics, Hero.nextId, -1,
				this.anchorX + 1, true);
	}

	/**
	 * Follows the same per-frame flow as paintMain, but the focus region's capacity and items come
	 * from saveTable, keyed by the selected category tab. mainRegion is used without a null check
	 * here, so setupScreen must have run first.
	 */
	public void paintGrid(Graphics graphics) {
		GameCanvas.getInstance().drawTitledBottom(graphics, this.title, 9263661,
				this.itemLabels == null ? 0 : this.itemLabels.length, this.getCursorIndex(),
				this.visibleRows);

		GameData.getInstance().categoryTabs.paint(graphics);

		Hashtable h = (Hashtable) GameData.getInstance().saveTable
				.get(new Integer(GameData.getInstance().categoryTabs.getSelected()));
		int len = h == null ? 0 : h.size();

		int maxLen;

		// at least 16 slots, otherwise rounded up to a multiple of 8
		if (len < 16) {
			maxLen = 16;
		} else {
			// Example: 17 items give 17 / 8 * 8 = 16 plus 8 for the remainder, so 24 slots. 24
			// items give exactly 24, and 5 items take the branch above and get 16.
			maxLen = len / 8 * 8 + (len % 8 == 0 ? 0 : 8);
		}

		GameData.getInstance().focusRegion.setCapacity(maxLen);

		if (h != null) {
			GameData.getInstance().focusRegion.setItems(h);
		}

		this.cursor.paint(graphics);

		byte type = GameData.getInstance().rawData[this.cursor.getSelected()];

		GameData.getInstance().mainRegion.setCategory(type);
		String desc = GameData.getInstance().descList[this.cursor.getSelected()];

		Hashtable h2 = (Hashtable) GameData.getInstance().loadTable.get(desc);

		if (h2 != null) {
			GameData.getInstance().mainRegion.setItems(h2);
		}

		if (GameData.getInstance().focusRegion.hasFocus()) {
			GameData.getInstance().focusRegion.updateFocus();
		} else if (GameData.getInstance().mainRegion.hasFocus()) {
			GameData.getInstance().mainRegion.updateFocus();
		}

		Hero hero = Hero.instance;
		this.paintValueBox(graphics, Hero.nextId, -1,
				this.anchorX + 1, true);
	}

	/**
	 * Splits the area below the tab strip into two gradient boxes of about half its height each,
	 * with the banner text between them and the wrapped lines inside the lower box. Example: screenHeight
	 * 320, cursor.bottomY 70 and fontHeight 16 give h = 320 - 31 - 72 - 2 = 215. The upper box
	 * then starts at y 76 with height 107 - 4 - 8 = 95, the banner sits at 72 + 107 + 2 - 8 = 173,
	 * and the lower box starts at baseY = 189.
	 */
	public void paintDetail(Graphics graphics) {
		int color = 6896918;

		this.paintHeaderText(graphics, GameConfig.titleText);

		int h = GameConfig.screenHeight - 31 - (this.cursor.bottomY + 2) - 2;

		int baseY = this.cursor.bottomY + 2 + (h >> 1) + 2
				+ (GameConfig.fontHeight >> 1);

		DrawUtil.fillGradientBox(14, this.cursor.bottomY + 2 + 4,
				this.baseLayout.cell(2, 1).getWidth() - 12 - 16,
				(h >> 1) - 4 - (GameConfig.fontHeight >> 1), new int[] { 12026667,
						14995858, 16642234 }, true);
		// The main region shows rewardTable's entry for the selected tab index. When there is no
		// entry, null is passed to setItems.
		GameData.getInstance().mainRegion.setItems(
				(Hashtable) GameData.getInstance().rewardTable.get(new Integer(
						this.cursor.getSelected())));

		DrawUtil.fillGradientBox(14, baseY, this.baseLayout.cell(2, 1).getWidth() - 12 - 16,
				(h >> 1) - 6 - (GameConfig.fontHeight >> 1), new int[] { 12026667,
						14995858, 16642234 }, true);

		TextUtil.drawScrollingText(GameData.bannerText, 14,
				this.cursor.bottomY + 2 + (h >> 1) + 2 - (GameConfig.fontHeight >> 1),
				this.baseLayout.cell(2, 1).getWidth() - 12 - 16, 16711680, 0, true);

		TextUtil.drawScrollingLinesDown(graphics, this.wrappedLines, 22, baseY + 4, (h >> 1) - 6
				- GameConfig.fontHeight, color, 20);

		this.paintLabeledValue(graphics, GameConfig.currentScreen, -1,
				this.anchorX, false);
	}

	/**
	 * The upper box takes a quarter of the screen height for the wrapped description. The menu box
	 * fills the space from there to 38 pixels above the bottom, and visibleRows is recomputed from
	 * its height on every frame. Example: screenHeight 320 and fontHeight 16 give labelRows 80, menuTop
	 * 120, menuHeight 162 and visibleRows 10.
	 */
	public void paintOptions(Graphics graphics, byte mode) {
		int color = 6896918;

		GameCanvas.getInstance().drawHeader(graphics, this.title);

		int labelRows = GameConfig.screenHeight >> 2;

		DrawUtil.fillGradientBox(10, 40, this.baseLayout.cell(2, 1).getWidth() - 12 - 8, labelRows, new int[] {
				12026667, 14995858, 16642234 }, true);

		TextUtil.drawScrollingLinesDown(graphics, this.wrappedLines, 22, 42, labelRows - 4, color,
				20);

		int menuTop = 38 + labelRows + 2;
		int menuHeight = GameConfig.screenHeight - menuTop - 38;
		this.visibleRows = (byte) (menuHeight / GameConfig.fontHeight);

		DrawUtil.fillGradientBox(10, menuTop, this.baseLayout.cell(2, 1).getWidth() - 12 - 8, menuHeight,
				new int[] { 12026667, 14995858, 16642234 }, true);

		// With no titleForeground image, the menu list is drawn. Otherwise the image is centred
		// horizontally where the list would start, and entry 99 of tempFaceDict is wrapped to screenWidth
		// - 36 and drawn below it, in place of the list.
		if (GameData.titleForeground == null) {
			this.paintItemList(graphics, mode, GameData.getInstance().menuList,
					(short) 10, (short) (38 + labelRows + 2 + 8),
					this.selectedIndex, this.scrollOffset2, this.visibleRows);
		} else {
			int imgX = (GameConfig.screenWidth - GameData.titleForeground.getWidth())
					/ 2;
			int imgHeight = GameData.titleForeground.getHeight();

			DrawUtil.drawImage(GameData.titleForeground, imgX, (short) (38 + labelRows
					+ 2 + 8), 20);

			TextUtil.drawScrollingLinesDown(graphics, TextUtil.wrapLines(
					this.tempFaceDict.get(99), GameConfig.screenWidth - 36), 22,
					38 + labelRows + 2 + 8 + imgHeight, labelRows - 4,
					color, 20);
		}

		this.paintLabeledValue(graphics, GameConfig.currentScreen, -1,
				this.anchorX, false);
	}

	/**
	 * Draws the wrapped lines in one block starting at y 42 with height screenHeight - 66, between the
	 * header and the labeled value.
	 */
	public void paintHeader(Graphics graphics) {
		int color = 6896918;

		GameCanvas.getInstance().drawHeader(graphics, this.title);

		int labelRows = GameConfig.screenHeight >> 2;

		TextUtil.drawScrollingLinesDown(graphics, this.wrappedLines, 18, 42, GameConfig.screenHeight - 28 - 38,
				color, 20);

		this.paintLabeledValue(graphics, GameConfig.currentScreen, -1,
				this.anchorX, false);
	}

	/**
	 * The text is drawn through canvasPanel, which must already exist whenever wrappedLines is
	 * set. The lines are handed to it again on every frame.
	 */
	public void paintText(Graphics graphics) {
		int color = 65280;

		GameCanvas.getInstance().drawHeader(graphics, this.title);

		int labelRows = GameConfig.screenHeight >> 2;

		int top = 28;

		if (this.wrappedLines != null) {
			this.canvasPanel.setLines(this.wrappedLines);
			this.canvasPanel.paint(graphics);
		}

		this.paintLabeledValue(graphics, GameConfig.currentScreen, -1,
				this.anchorX, false);
	}

	/**
	 * Decides where the list starts and how many rows it shows. When wrapped lines plus labels
	 * plus one exceed GameConfig.mode, the list is windowed. In that case, if the wrapped text
	 * needs more rows than fit above mid-screen, the list starts one line below mid-screen;
	 * otherwise it starts one blank line after the text.
	 */
	public void updateLayout() {
		GameData.overlayPanel.setVisible(false);
		short helpTextTop = (short) (GameConfig.screenHeight / 2);

		if ((byte) ((wrappedLines != null ? wrappedLines.length : 0)
				+ this.itemLabels.length + 1) > GameConfig.mode) {
			// listRows counts the text rows that fit between fontHeight + boardX and mid-screen.
			// Example: screenHeight 320, fontHeight 16 and boardX 8 give (160 - 16 - 8) / 16 = 8 rows.
			// Three wrapped lines would then put listTop at 16 + 8 + 4 * 16 = 88.
			byte listRows = (byte) ((helpTextTop - GameConfig.fontHeight - GameConfig.boardX) / GameConfig.fontHeight);
			if ((wrappedLines != null ? wrappedLines.length : 0) > listRows) {
				listTop = (short) (helpTextTop + GameConfig.fontHeight);
			} else {
				listTop = (short) (GameConfig.fontHeight + GameConfig.boardX + ((wrappedLines != null ? wrappedLines.length : 0) + 1)
						* GameConfig.fontHeight);
			}

			// Counts the rows of Config2.lineHeight that fit between listTop and 48 pixels above
			// the bottom. With listTop 88 and a line height of 20, this gives (320 - 88 - 48) / 20
			// = 9.
			inputMode = (byte) ((GameConfig.screenHeight - listTop - 40 - 8) / Config2.lineHeight);
		} else {
			// Everything fits here. With no wrapped text the list starts just below the header
			// line; with text it starts at mid-screen. Either way, every label gets a row.
			if (wrappedLines == null) {
				listTop = (short) (GameConfig.fontHeight + GameConfig.boardX);
			} else {
				listTop = (short) (GameConfig.screenHeight >> 1);
			}

			inputMode = (byte) itemLabels.length;
		}
	}

	public void paintList(Graphics graphics) {
		GameCanvas.getInstance().drawTitledBottom(graphics, this.title, 9263661,
				this.itemLabels == null ? 0 : this.itemLabels.length, this.getCursorIndex(),
				this.visibleRows);

		if (this.hintText != null && !this.hintText.equals("")) {
			int hintWidth = GameConfig.defaultFont.stringWidth(this.hintText) + 10;
			byte hintHeight = GameConfig.fontHeight;

			// Subtraction binds tighter than shift, so hintX is (screenWidth - hintWidth) / 2, which
			// centres the box. For example, screenWidth 240 and a 100-pixel box give 70.
			int hintX = GameConfig.screenWidth - hintWidth >> 1;
			int hintY = GameConfig.screenHeight - hintHeight - 10;

			DrawUtil.drawLabelBox(this.hintText, hintX, hintY, hintWidth, hintHeight,
					(short) 3, 16777215);
		}

		// The list and its highlight are drawn only while GameData reports isPlaying.
		if (this.itemLabels != null && GameData.getInstance().isPlaying) {
			DrawUtil.fillGradientBox(12, listTop, GameConfig.screenWidth - 24, GameConfig.screenHeight
					- listTop - 37, new int[] { 12026667, 16442771, 16642234 }, true);

			Overlay.getInstance().setHighlight(12,
					listTop + this.selectedIndex * Config2.lineHeight - 0,
					GameConfig.screenWidth - 24, Config2.lineHeight);

			short[] clrTable = null;

			String[] itemEffects = null;

			// Per-row colours and effects come from the last ActionEntry in GameData.itemList, and
			// only when a main menu exists. Otherwise rows get colour 0 and no effect.
			if (GameData.getInstance().mainMenu != null
					&& GameData.getInstance().itemList != null) {
				clrTable = ((ActionEntry) GameData.getInstance().itemList
						.elementAt(GameData.getInstance().itemList.size() - 1)).colors;
				itemEffects = ((ActionEntry) GameData.getInstance().itemList
						.elementAt(GameData.getInstance().itemList.size() - 1)).effects;
			}

			// When there are more labels than visible rows, a window of inputMode labels is drawn
			// starting at scrollOffset2, and a scrollbar is added. The colour and effect arrays
			// are indexed the same way, so they must be at least as long as itemLabels.
			if (this.itemLabels.length > this.inputMode) {
				for (byte index = 0; index < this.inputMode; index++) {
					this.drawLabelRow(
							graphics,
							(short) index,
							itemEffects == null ? null : itemEffects[index
									+ this.scrollOffset2],
							clrTable == null ? (short) 0
									: clrTable[index + this.scrollOffset2],
							this.itemLabels[index + this.scrollOffset2],
							GameData.getInstance().isNight ? 0
									: GameConfig.colorPalette[0],
							(short) 48,
							(short) (this.listTop + index * Config2.lineHeight),
							this.getCursorIndex() == index);
				}

				GameCanvas.getInstance().drawProgressBar(graphics, GameConfig.screenWidth - 12,
						this.listTop, GameConfig.screenHeight - 35, this.inputMode,
						this.itemLabels.length, this.getCursorIndex());
			} else {
				for (byte index = 0; index < this.itemLabels.length; index++) {
					this.drawLabelRow(
							graphics,
							(short) index,
							itemEffects == null ? null : itemEffects[index],
							clrTable == null ? (short) 0 : clrTable[index],
							this.itemLabels[index + this.scrollOffset2],
							GameData.getInstance().isNight ? 0
									: GameConfig.colorPalette[0],
							(short) 48,
							(short) (this.listTop + index * Config2.lineHeight),
							this.getCursorIndex() == index);
				}
			}
		}

		// The main menu and the dialog box are drawn after the list, so they paint over it.
		if (GameData.getInstance().mainMenu != null) {
			GameData.getInstance().mainMenu.drawWithOffset(graphics,
					(int) GameConfig.menuX, (int) GameConfig.menuY);
		}

		DialogBox.drawPanel(graphics, this.wrappedLines, 0, GameConfig.dialogX,
				GameConfig.dialogY, GameConfig.dialogWidth,
				GameConfig.dialogHeight, true);
	}

	/**
	 * A list painter that spaces rows by fontHeight instead of Config2.lineHeight. It puts the
	 * optional icon at x 13 and the label 16 pixels to its right, and draws the wrapped text in
	 * the space above listTop.
	 */
	private void paintItems(Graphics graphics) {
		this.drawTitle(graphics, this.title, this.itemLabels.length, this.getCursorIndex(),
				this.visibleRows);
		graphics.setColor(0);
		this.drawScrollingText(graphics, this.wrappedLines, (short) (GameConfig.fontHeight + 16),
				(short) (this.listTop - GameConfig.fontHeight * 2 - 16));
		Overlay.getInstance().setHighlight(12, this.listTop + this.selectedIndex * GameConfig.fontHeight,
				GameConfig.screenWidth - 24, GameConfig.fontHeight);

		int iconX = 13;
		int offset = 0;

		if (this.itemLabels.length > this.inputMode) {
			for (byte index = 0; index < this.inputMode; index++) {
				short rowY = (short) (this.listTop + index * GameConfig.fontHeight);
				if (this.iconImage != null) {
					GameHud.getInstance().drawCenteredImage(graphics, this.iconImage, (short) iconX, rowY,
							(byte) 20);
					graphics.drawString(this.itemLabels[index + this.scrollOffset2], iconX + 16, rowY, 20);
				}
			}

			GameCanvas.getInstance().drawProgressBar(graphics, GameConfig.screenWidth - 12,
					this.listTop, GameConfig.screenHeight - 35, this.inputMode,
					this.itemLabels.length, this.getCursorIndex());
		} else {
			for (byte index = 0; index < this.itemLabels.length; index++) {
				short rowY = (short) (this.listTop + index * GameConfig.fontHeight);
				if (this.iconImage != null) {
					GameHud.getInstance().drawCenteredImage(graphics, this.iconImage, (short) iconX, rowY,
							(byte) 20);
				}
				graphics.drawString(this.itemLabels[index], iconX + 16, rowY, 20);
			}
		}
	}

	/**
	 * The order matters. initInputBox creates the buttons and the animator region that the
	 * following lines use, and it runs after pendingCount and boxY2 are set because it takes the
	 * box top as its argument. The title is drawn at y pendingCount, so the box begins fontHeight
	 * + 2 below it.
	 */
	private void setupInputBox() {
		this.cancelCurrentRequest();

		this.pendingCount = 50;
		this.boxY2 = this.pendingCount + GameConfig.fontHeight + 2;

		this.initInputBox(this.boxY2, true);

		// Unless a confirmation is pending, the item table and current index shared through
		// GameData are taken from the main region's selected entry.
		if (!this.confirmPending) {
			this.setDictionary(GameData.getInstance().menuTable,
					GameData.getInstance().mainRegion.getSelectedId());
		}

		this.animator.select(GameData.getInstance().spriteTable, true);
		this.buttons[1].setFrame(4);
		this.buttons[2].setFrame(5);

		this.animator.reset();

		this.title = lastAction == 1 ? Config2.firstModeTitle
				: Config2.secondModeTitle;

		this.setSoftKeys(1, 0, 2);
	}

	private void paintTitle(Graphics graphics) {
		GameCanvas.getInstance().drawHeader(graphics, Config2.itemViewHeader);

		DrawUtil.drawString(this.title, GameConfig.screenWidth >> 1, this.pendingCount,
				9263661, 17);

		this.paintItemBox(graphics);

		if (GameData.getInstance().errorMessage != null
				&& !GameData.getInstance().errorMessage.equals("")) {
			int textHeight = GameConfig.screenHeight - 31 - 12
					- (this.boxY2 + this.boxHeight2 + GameConfig.fontHeight);

			GameData.getInstance().errorMessage = TextUtil
					.expandPlaceholders(GameData.getInstance().errorMessage);

			TextUtil.drawWrapped(graphics, GameData.getInstance().errorMessage, this.boxX2
					+ GameConfig.offsetX, this.boxY2 + this.boxHeight2
					+ GameConfig.fontHeight, this.boxWidth2 - (GameConfig.offsetX << 1),
					textHeight, 9263661, 20);
		}
	}

	/**
	 * The sprites load only on the first call and are reused afterwards, while the animator region
	 * is rebuilt on every call. With rowSpacing 22 and extraRows 3, the box is 66 high and the
	 * inner grid is 25 * 6 = 150 wide and 26 * 2 = 52 high. On a 240-wide screen (boxWidth2 208),
	 * the grid is centred at innerX = 29 + 16 + 11 = 56.
	 */
	public void initInputBox(int boxY, boolean confirm) {
		if (this.buttons == null) {
			this.buttons = new Sprite[3];

			for (int index = 0; index < this.buttons.length; index++) {
				this.buttons[index] = ImageLoader.load(
						1,
						ImageLoader.resolvePath("inlayui", index
								+ "inlayui"), "inlayui",
						"inlayui", "ingame");
			}
		}

		this.buttons[1].setFrame(4);
		this.boxX2 = 16;
		this.boxY2 = boxY;

		this.boxWidth2 = GameConfig.screenWidth - 24 - 8;

		this.boxHeight2 = this.rowSpacing * 3;
		this.innerX = (this.boxWidth2 - (this.rowSpacing + this.extraRows) * 6 >> 1)
				+ this.boxX2 + (this.rowSpacing >> 1);

		// (rowSpacing << 1) / 5 is evaluated as a whole, so with rowSpacing 22 the inner top is
		// boxY2 + 8 + 11 = boxY2 + 19.
		this.innerY = this.boxY2 + (this.rowSpacing << 1)
				/ 5 + (this.rowSpacing >> 1);

		this.innerWidth = (this.rowSpacing + this.extraRows) * 6;
		this.innerHeight = (this.rowSpacing + this.extraRows + 1) * 2;

		this.animator = new Region(this.innerX, this.innerY,
				this.innerWidth, this.innerHeight, 12, confirm);

		this.contentHeight = this.boxHeight2;
		// The box is placed: an item page (DictFaceOne) draws it from its next paint on.
		GameData.getInstance().isMuted = false;
	}

	/**
	 * The box is raised by Region.pageIndex text lines. GameData.optionTable must hold an ItemData
	 * for optionCount, because its name is read without a check. The name is centred under the
	 * box in mode 11, and drawn as a left-aligned caption when isTouchMode is set (an item page).
	 */
	public void paintItemBox(Graphics graphics) {
		DrawUtil.fillGradientBox(this.boxX2, this.boxY2 - Region.pageIndex
				* GameConfig.fontHeight, this.boxWidth2, this.boxHeight2,
				new int[] { 12026667, 14995858, 16642234 }, true);

		this.animator.paint(graphics);

		int index = GameData.getInstance().optionCount;
		String message = ((ItemData) GameData.getInstance().optionTable
				.get(new Integer(index))).name;

		if (this.mode == 11) {
			DrawUtil.drawString(message, GameConfig.screenWidth >> 1, this.boxY2
					+ this.contentHeight, 9263661, 17);
		}

		if (GameData.getInstance().isTouchMode) {
			DrawUtil.drawString(message, 24, this.boxY2 + this.contentHeight
					- Region.pageIndex * GameConfig.fontHeight - 1, 1110603,
					20);
		}
	}

	/**
	 * Looks up the slot type at index in the current ItemData. With lastAction 1 only type 1
	 * qualifies, and with lastAction 2 types 2, 3 and 4 do. Any other action, or a missing
	 * ItemData, gives false. index must lie inside gems, the item's socket bytes.
	 */
	private boolean isSlotAvailable(int index) {
		int dict = GameData.getInstance().optionCount;

		if (GameData.getInstance().optionTable.containsKey(new Integer(dict))) {
			byte[] arr = ((ItemData) GameData.getInstance().optionTable
					.get(new Integer(dict))).gems;

			if (lastAction == 1) {
				if (arr[index] == 1) {
					return true;
				}
				return false;
			}
			if (lastAction == 2) {
				if (arr[index] != 2 && arr[index] != 3 && arr[index] != 4) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes shared GameData state that paintMenu and isSlotAvailable read, so call it before
	 * either of them when the item source changes.
	 */
	public void setDictionary(Hashtable table, int index) {
		GameData.getInstance().optionTable = table;
		GameData.getInstance().optionCount = index;
	}

	/**
	 * The tab cursor's selection becomes faceIndex. The face list is drawn only when
	 * GameData.keyBuffer holds a nonzero count for that tab.
	 */
	private void paintFace(Graphics graphics) {
		this.paintHeaderText(graphics, this.menuDict.get(173));
		this.faceIndex = this.cursor.getSelected();
		GameData.getInstance();

		if (GameData.keyBuffer[this.faceIndex] != 0) {
			this.paintItemList(graphics, this.mode,
					GameData.getInstance().messageQueue, (short) 12,
					(short) (this.cursor.bottomY + 8), this.selectedIndex,
					this.scrollOffset2, this.visibleRows);
		}
	}

	/**
	 * Resets the selection state and rebuilds the tab cursor with the submenu tabs at y 38 before
	 * requesting data. busy starts false, so paintSubmenu shows no rows until something sets it
	 * true.
	 */
	private void enterSubmenu() {
		this.resetState();
		this.busy = false;

		this.currentIndex = 0;
		this.cursorState = 0;
		this.args = Config2.submenuTabs;

		this.cursor
				.init((short) 4, (short) 38, (short) Config2.panelWidth, (short) 32, this.args,
						(byte) this.currentIndex);
		this.cursor.enabled = true;

		this.initLayout();

		GameCanvas.getInstance().setDialogOpen(true);

		PacketSender.getInstance().sendBytePairText((byte) 1, (byte) 1, "");

		this.setSoftKeys(1, 4, 2);
	}

	/**
	 * Draws a one-line column header under the tabs with left, centre and right labels. The
	 * anchors 20, 17 and 24 are the MIDP TOP|LEFT, TOP|HCENTER and TOP|RIGHT combinations. When
	 * the scrollbar is visible, topInset narrows the header by its width, so the right label ends
	 * left of the bar.
	 */
	private void paintSubmenu(Graphics graphics) {
		this.paintHeaderText(graphics, Config2.submenuTitle);
		this.currentIndex = this.cursor.getSelected();

		int contentTop = this.cursor.bottomY + GameConfig.fontHeight + 4;
		int headerHeight = GameConfig.fontHeight + 2;

		this.topInset = GameCanvas.getInstance().barVisible
				? (int) ScrollableText.trackWidth
				: 0;

		DrawUtil.fillGradientBox(10, this.cursor.bottomY + 2,
				this.baseLayout.cell(2, 1).getWidth() - 12 - 8 - this.topInset,
				headerHeight, new int[] { 15195580 }, true);

		DrawUtil.drawString(Config2.columnLeft, 12, this.cursor.bottomY + 2, 0, 20);

		DrawUtil.drawString(Config2.columnCenter, GameConfig.screenWidth >> 1, this.cursor.bottomY + 2, 0,
				17);

		DrawUtil.drawString(Config2.columnRight, GameConfig.screenWidth - 12 - this.topInset,
				this.cursor.bottomY + 2, 0, 24);

		if (this.busy && GameData.getInstance().regionList != null
				&& !GameData.getInstance().regionList.isEmpty()) {
			this.paintItemList(graphics, this.mode,
					GameData.getInstance().regionList, (short) 12, (short) contentTop,
					this.selectedIndex, this.scrollOffset2, this.visibleRows);
		}
	}

	/**
	 * activeSlot follows the tab cursor. itemList is drawn only while busy, and only when
	 * the count of that slot (valueBuffer, countByEType) is nonzero.
	 */
	private void paintPreview(Graphics graphics) {
		this.paintHeaderText(graphics, Config2.previewTitle);
		this.activeSlot = this.cursor.getSelected();

		int contentY = this.cursor.bottomY + 8;

		if (this.busy && GameData.valueBuffer[this.activeSlot] != 0) {
			this.paintItemList(graphics, this.mode, this.itemList,
					(short) 12, (short) contentY, this.selectedIndex,
					this.scrollOffset2, this.visibleRows);
		}
	}

	/**
	 * Draws a two-column header: the first label left-aligned at x 12, and the second
	 * right-aligned at screenWidth - 12 minus the scrollbar inset.
	 */
	private void paintVectorList(Graphics graphics, Vector entries) {
		this.drawTitle(graphics, Config2.listTitle);

		int contentY = 38 + GameConfig.fontHeight + 4;

		this.topInset = GameCanvas.getInstance().barVisible
				? (int) ScrollableText.trackWidth
				: 0;

		DrawUtil.fillGradientBox(8, 39, GameConfig.screenWidth - 12 - 4 - this.topInset,
				GameConfig.fontHeight + 4, new int[] { 15195580 }, true);

		DrawUtil.drawString(Config2.listColumns[0], 12, 41, 0,
				20);

		DrawUtil.drawString(Config2.listColumns[1], 6 + (GameConfig.screenWidth - 12) - 6
				- this.topInset, 41, 0, 24);

		this.paintItemList(graphics, this.mode, entries, (short) 12,
				(short) contentY, this.selectedIndex, this.scrollOffset2,
				this.visibleRows);
	}

	/**
	 * Builds the info box only when protocolType (the first byte of 23042) is positive. Its five
	 * texts come from GameData's bottomScene, and the VIP flag picks one of two GameConfig strings.
	 */
	public void loadInfo() {
		this.initLayout();

		if (GameData.getInstance().protocolType > 0) {
			String[] texts = {
					GameData.getInstance().bottomScene.roleName,
					(new StringBuffer())
							.append("")
							.append(GameData.getInstance().bottomScene.rage)
							.toString(),
					Role.getRoleName(GameData.getInstance().bottomScene.faction),
					(GameData.getInstance().bottomScene.vipLevel == 1
							? GameConfig.vipText
							: GameConfig.normalText),
					GameData.getInstance().bottomScene.tag };

			this.boxX = 16;
			this.boxY = 46;
			this.boxWidth = (short) ((GameConfig.screenWidth >> 1) - GameConfig.offsetX
					- this.boxX - 4);
			// boxHeight is effectively max(113, textHeight + 8): a textHeight of 90 gives 113, and
			// one of 120 gives 128.
			this.boxHeight = (short) (105 > Overlay.getInstance().textHeight ? 113
					: Overlay.getInstance().textHeight + 8);

			Overlay.getInstance().setupInfo(Config2.infoLabels, texts,
					this.boxX + this.boxWidth + 2, this.boxY + 2);

			// The scrolling text fills the remaining height under the box. canvasPanel is created
			// only here, so paintInfo relies on loadInfo having run while protocolType was above
			// zero.
			this.infoAreaHeight = GameConfig.screenHeight - 38 - 31 - 12 - this.boxHeight - 4;
			int textY = boxY + boxHeight + 4;

			if (this.buildInfoText()) {
				this.canvasPanel = new ScrollableText(this.infoText,
						this.baseLayout.cell(2, 1).getX() + 12 + 4,
						textY,
						this.baseLayout.cell(2, 1).getWidth() - 24, this.infoAreaHeight,
						8142636, (byte) 0);
			}
		}

		this.setSoftKeys(1, 4, 2);
	}

	/**
	 * Joins four label/value pairs from Config2.statLabels and bottomScene into infoText, ending
	 * each pair with a newline. It always returns true.
	 */
	private boolean buildInfoText() {
		StringBuffer buf = new StringBuffer();

		buf.append(Config2.statLabels[0]);
		buf.append(GameData.getInstance().bottomScene.attack);
		buf.append("\n");

		buf.append(Config2.statLabels[1]);
		buf.append(GameData.getInstance().bottomScene.defense);
		buf.append("\n");

		buf.append(Config2.statLabels[2]);
		buf.append(GameData.getInstance().bottomScene.power);
		buf.append("\n");

		buf.append(Config2.statLabels[3]);
		buf.append(GameData.getInstance().bottomScene.retryLimit);
		buf.append("\n");

		this.infoText = buf.toString();

		return true;
	}

	/**
	 * The header text depends on protocolType: 1 picks the single-form title, and any other value
	 * picks the general one. Everything below the header is drawn only when protocolType is positive.
	 */
	private void paintInfo(Graphics graphics) {
		if (GameData.getInstance().protocolType == 1) {
			this.statusText = Config2.infoTitleSingle;
		} else {
			this.statusText = Config2.infoTitle;
		}

		GameCanvas.getInstance().drawHeader(graphics, this.statusText);

		if (GameData.getInstance().protocolType > 0) {
			DrawUtil.fillGradientBox(this.boxX, this.boxY, this.boxWidth,
					this.boxHeight, new int[] { 11301955, 14995858 }, true);

			// The figure is drawn at the box's horizontal centre and three quarters of its height
			// down. With boxHeight 113, that is 56 + 28 = 84 pixels below boxY.
			GameData.getInstance().bottomScene.drawWithOffset(graphics,
					this.boxX + (this.boxWidth >> 1),
					this.boxY + ((this.boxHeight >> 1) + (this.boxHeight >> 2)));

			Overlay.getInstance().paint(graphics);

			int infoX = baseLayout.cell(2, 1).getX() + 12;
			int infoWidth = baseLayout.cell(2, 1).getWidth() - 24;

			DrawUtil.fillGradientBox(infoX, this.boxY + this.boxHeight + 2,
					infoWidth, infoAreaHeight, new int[] {
							12026667, 14995858, 14995858, 16642234 }, true);

			// infoText is rebuilt here on every frame, but the new String is not passed on:
			// canvasPanel keeps the String it received in loadInfo.
			if (this.buildInfoText()) {
				canvasPanel.paint(graphics);
			}
		}
	}

	/**
	 * Shared by the tabbed screens. It draws the title bar and the tab cursor, then a frame from
	 * the cursor's bottom to 31 pixels above the screen bottom, with a scrollbar on its right edge
	 * sized by visibleRows and itemCount2.
	 */
	public void paintHeaderText(Graphics graphics, String text) {
		Overlay.getInstance().setBackgroundColor(13866046);

		Overlay.getInstance().drawTitle(graphics, text, 9263661,
				Config2.titleWidth, 0, Config2.titleHeight, 30);

		this.cursor.paint(graphics);

		Overlay.getInstance().drawFrame(this.baseLayout.cell(2, 1).getX(), this.cursor.bottomY,
				this.baseLayout.cell(2, 1).getWidth(),
				GameConfig.screenHeight - this.cursor.bottomY - 31,
				new int[] { 8142636, 14995858, 16314576 });

		// In mode -7 with cursorState 0, 1 or 2, the method returns before the scrollbar, so those
		// states show none.
		if (this.mode == -7) {
			if (this.cursorState == 0 || this.cursorState == 1
					|| this.cursorState == 2) {
				return;
			}
		}

		int barX = this.baseLayout.cell(2, 1).getX() + this.baseLayout.cell(2, 1).getWidth()
				- ScrollableText.trackWidth - 2;
		int barY = this.cursor.bottomY;
		int barHeight = GameConfig.screenHeight - this.cursor.bottomY - 31;

		GameCanvas.getInstance().drawProgressBar(graphics, barX, barY,
				barY + barHeight, this.visibleRows, this.itemCount2, this.getCursorIndex());
	}

    // ---- moved from ActionController.4.java ----
    /*
 * ActionController keeps the state of one scrolling list screen: cursor row, scroll offset,
 * visible rows and item count. It draws several list and detail screens from the lists held by the
 * GameData singleton. The loader methods (setItems, refreshItems, loadItems, loadDetailItems,
 * selectItemAt) size the list, call adjustScroll and set paging. The draw methods call drawTitle
 * for the header, background and scroll bar, then hand the rows to drawItemRowsPlaceholder, which
 * uses the per-row drawers such as drawSlotEntry or drawSlotDetail. Tab and entry choices open a
 * dialog and send a request through PacketSender, and clearCache nulls the GameData lists that all
 * of these read.
 */
    private final String emptyText2 = menuDict.get(48);
    public final String cmdMail = menuDict.get(91);
    private String subtitle = "";
    public String currentHint = "";
    public int currentIcon;
    public String bannerText;
    private int colWidth1;
    private int colWidth2;
    private int colWidth3;
    private int colWidth4;
    public byte groupId;
    public byte categoryId;
    public byte itemId;
    /**
     * Counts drawSplash calls made while the background exists; only its value modulo 3 is used.
     */
    private int frameCounter;
    /**
     * detailHeight, detailTop and detailLength belong to drawThemeDetail: the clipped panel
     * height, the fixed start y, and the height of the content last drawn.
     */
    private int detailHeight = 0;
    private int detailTop = 42;
    private int detailLength = 0;
    String helpText = menuDict.get(186);
    public String inputText = "";

    /**
     * Draws the title, fills the gradient body from y 38 down to 31 px above the bottom, then
     * draws the scroll bar at x = screenWidth - 6 - trackWidth/2 (240 wide, track 8: 230). Mode
     * -55 returns before the bar is drawn. Mode -86 gives the bar one step per scroll position: 20
     * items and 8 rows give 20 - 8 + 1 = 13 positions of size 1. Every other mode passes
     * visibleRows and itemCount2 unchanged.
     */
    public void drawTitle(Graphics graphics, String text) {
        Overlay.getInstance().setFillColor(13866046);
        int x = 0;
        int top = 38;
        short width = GameConfig.screenWidth;
        int height = GameConfig.screenHeight - top - 31;
        Overlay.getInstance().drawText(graphics, text, 9263661, Drawable.titleSize, 0, Drawable.titleY, 30);
        Overlay.getInstance().drawGradientBox(x, top, width, height, new int[]{8142636, 14995858, 16314576});
        int labelX = 6 + (GameConfig.screenWidth - 12) - (ScrollableText.trackWidth >> 1);
        int barTop = 38;
        int barHeight = GameConfig.screenHeight - 38 - 31;
        if (this.mode == -55) {
            return;
        } else {
            if (this.mode == -86) {
                GameCanvas.getInstance().drawProgressBar(graphics, labelX, barTop, barTop + barHeight, 1, this.itemCount2 - this.visibleRows + 1, getCursorIndex());
            } else {
                GameCanvas.getInstance().drawProgressBar(graphics, labelX, barTop, barTop + barHeight, this.visibleRows, this.itemCount2, getCursorIndex());
            }
        }
    }


    /**
     * Builds baseLayout over the whole screen as four rows of the given sizes and one column.
     */
    private void initLayout() {
        this.baseLayout = new LayoutGrid((short) 0, (short) 0, GameConfig.screenWidth, GameConfig.screenHeight, (short) 4, (short) 1, new short[]{10, 12, 66, 12}, new short[]{100});
    }

    // Reacts to a change of the selected tab by requesting its data and opening its panel.
    private void updateTab() {
        byte selected = this.cursor.getSelection();
        // Acts only when the selection differs from currentIndex, so calling this every frame on
        // the same tab does not resend the request.
        if (this.currentIndex != selected) {
            this.currentIndex = selected;
            switch (this.currentIndex) {
                case 0:
                    // Each tab opens the dialog first, then sends request type 1 with sub-code 1,
                    // 2 or 3, then opens its panel in mode -31, -32 or -33. An index past 2 is
                    // stored but triggers nothing.
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendBytePairText((byte) 1, (byte) 1, "");
                    openScreen((byte) -31, Drawable.tabTitleOne);
                    break;
                case 1:
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendBytePairText((byte) 1, (byte) 2, "");
                    openScreen((byte) -32, Drawable.tabTitleTwo);
                    break;
                case 2:
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendBytePairText((byte) 1, (byte) 3, "");
                    openScreen((byte) -33, Drawable.tabTitleThree);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Per-row drawer: the label scrolls within a width of half the screen minus 12 minus one space
     * (240 wide, space 4: 104). The count is centred at mid-screen and the detail is
     * right-aligned. An unavailable slot is drawn grey with "-- " and "--" in place of the count
     * and role name.
     */
    public void drawSlotEntry(Graphics graphics, SlotEntry slot, short relX, short lineIndex, short firstVisible, short lastVisible) {
        int column = (GameConfig.screenWidth >> 1) - 12 - GameConfig.spaceWidth;
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        // The final argument is true only when firstVisible equals lastVisible.
        TextUtil.drawScrollingText(slot.label, relX, lineIndex, column, slot.available ? 0 : 12697792, 1, lastVisible == firstVisible);
        if (this.mode == -48) {
            // Anchor 17 is TOP|HCENTER in MIDP Graphics, so the count is centred on the mid-screen
            // x; anchor 24 below is TOP|RIGHT.
            DrawUtil.drawString(new StringBuffer().append("").append(slot.available ? new StringBuffer().append("").append(slot.count).toString() : "-- ").toString(), GameConfig.screenWidth >> 1, lineIndex, slot.available ? 0 : 12697792, 17);
            String detail = "";
            if (slot.available) {
                // The role name is looked up only for available slots, so roleId is never read for
                // unavailable ones.
                detail = Role.getRoleName(slot.roleId);
            }
            DrawUtil.drawString(slot.available ? detail : "--", GameConfig.screenWidth - 12 - this.topInset, lineIndex, slot.available ? 0 : 12697792, 24);
        } else {
            DrawUtil.drawString(new StringBuffer().append("").append(slot.available ? new StringBuffer().append("").append(slot.count).toString() : "-- ").toString(), GameConfig.screenWidth >> 1, lineIndex, slot.available ? 0 : 12697792, 17);
            String detail = "";
            if (slot.available) {
                detail = Role.getRoleName(slot.roleId);
            }
            DrawUtil.drawString(slot.available ? detail : "--", GameConfig.screenWidth - 12 - this.topInset, lineIndex, slot.available ? 0 : 12697792, 24);
        }
    }
    /**
     * Resets state, then sizes the list. An empty or null vector sets the count to 0 and leaves
     * visibleRows as it was.
     */
    private void setItems(Vector items) {
        resetState();
        if (items == null || items.isEmpty()) {
            this.itemCount2 = (short) 0;
            setSoftKeys(1, 4, 2);
        } else {
            this.itemCount2 = (short) items.size();
            // Rows fit between the header and footer: (screenHeight - 38 - 31 - 12 - fontHeight +
            // 4) / fontHeight, e.g. height 320 and font 16 give 227 / 16 = 14.
            this.visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
            adjustScroll(this.itemCount2, getCursorIndex(), (short) this.visibleRows);
            setSoftKeys(1, 4, 2);
        }
    }
    /**
     * Draws a header strip at y 39, one font height plus 4 tall, with three labels anchored left,
     * centre and right. Below it the regionList rows start one pixel under 38 + fontHeight + 4.
     */
    private void drawDetailPanel(Graphics graphics) {
        drawTitle(graphics, Drawable.detailTitle);
        int top = 38 + GameConfig.fontHeight + 4;
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        DrawUtil.fillRect(8, 39, GameConfig.screenWidth - 12 - 4 - this.topInset, GameConfig.fontHeight + 4, new int[]{15195580}, true);
        DrawUtil.drawString(Drawable.firstLabel, 12, 41, 0, 20);
        DrawUtil.drawString(Drawable.secondLabel, GameConfig.screenWidth >> 1, 41, 0, 17);
        DrawUtil.drawString(Drawable.thirdLabel, 6 + (GameConfig.screenWidth - 12) - 6 - this.topInset, 41, 0, 24);
        paintItemList(graphics, this.mode, GameData.getInstance().regionList, (short) 12, (short) (top + 1), this.selectedIndex, this.scrollOffset2, this.visibleRows);
    }


    /**
     * Like drawSlotEntry but coloured by rarity: rarity 3 and 2 get their own colours, and
     * everything else gets black. Unavailable slots of any rarity fall back to colorPalette[0],
     * and the right column shows getItemDescription's text.
     */
    private void drawSlotLine(Graphics graphics, SlotEntry slot, short relX, short lineIndex, short firstVisible, short lastVisible) {
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        int x1 = 0;
        int labelX = 6 + (GameConfig.screenWidth - 12) - 6 - this.topInset;
        int valueX = (GameConfig.screenWidth >> 1) - 12 - GameConfig.spaceWidth;
        String info = getInstance().getItemDescription(slot);
        int color;
        if (slot.rarity == 3) {
            color = slot.available ? 15550986 : GameConfig.colorPalette[0];
        } else if (slot.rarity == 2) {
            color = slot.available ? 15571968 : GameConfig.colorPalette[0];
        } else {
            color = slot.available ? 0 : GameConfig.colorPalette[0];
        }
        TextUtil.drawScrollingText(slot.label, relX, lineIndex, valueX, color, 1, lastVisible == firstVisible);
        DrawUtil.drawString(new StringBuffer().append("").append(slot.available ? new StringBuffer().append("").append(slot.count).toString() : "-- ").toString(), GameConfig.screenWidth >> 1, lineIndex, color, 17);
        DrawUtil.drawString(info, labelX, lineIndex, color, 24);
    }

    /**
     * Row of the relation lists (-31..-33, -48) as their readers fill it: the name scrolls at the
     * left, the level is centred and the map id right-aligned; an offline player, whose level and
     * map are not sent, is drawn grey with "--".
     */
    private void drawSlotRow(Graphics graphics, SlotEntry slot, short relX, short lineIndex, short firstVisible, short lastVisible) {
        drawMemberRow(slot, relX, lineIndex, firstVisible == lastVisible, slot.online ? String.valueOf(slot.mapId) : "--");
    }

    /** Guild member row (mode 34, under drawDetailPanel's headers): as drawSlotRow, with the rank's text at the right. */
    private void drawSlotRowCentered(Graphics graphics, SlotEntry slot, short relX, short lineIndex, short firstVisible, short lastVisible) {
        drawMemberRow(slot, relX, lineIndex, firstVisible == lastVisible, getItemDescription(slot));
    }

    private void drawMemberRow(SlotEntry slot, short relX, short lineIndex, boolean scroll, String right) {
        int color = slot.online ? 0 : 12697792;
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        TextUtil.drawScrollingText(slot.name, relX, lineIndex, (GameConfig.screenWidth >> 1) - 12 - GameConfig.spaceWidth, color, 1, scroll);
        DrawUtil.drawString(slot.online ? String.valueOf(slot.level) : "--", GameConfig.screenWidth >> 1, lineIndex, color, 17);
        DrawUtil.drawString(right, GameConfig.screenWidth - 12 - this.topInset, lineIndex, color, 24);
    }

    /**
     * index is a decimal string naming a row in tabList. Column 1 gives the title and column 0 the
     * category; the same row of that category's indexTable vector gives the type (column 2) and id
     * (column 0). Non-numeric text makes parseInt throw NumberFormatException, and parseByte also
     * throws for values outside -128..127.
     */
    private void selectEntry(String index) {
        resetState();
        this.title = new StringBuffer().append(((String[]) GameData.getInstance().tabList.elementAt(Integer.parseInt(index)))[1]).append(Drawable.unitSuffix).toString();
        byte groupValue = Byte.parseByte(((String[]) GameData.getInstance().tabList.elementAt(Integer.parseInt(index)))[0]);
        // categoryId and itemId are kept because refreshItems later finds the same indexTable row
        // through them.
        this.categoryId = groupValue;
        this.itemId = Byte.parseByte(index);
        Vector list = (Vector) GameData.getInstance().indexTable.get(new Integer(groupValue));
        byte typeValue = Byte.parseByte(((String[]) list.elementAt(Integer.parseInt(index)))[2]);
        byte idValue = Byte.parseByte(((String[]) list.elementAt(Integer.parseInt(index)))[0]);
        this.groupId = idValue;
        GameCanvas.getInstance().setDialogOpen(true);
        // The dialog is opened before the five-byte request goes out, in the same order as in
        // updateTab.
        PacketSender.getInstance().sendFiveBytes((byte) 1, typeValue, idValue, (byte) 0, (byte) 0);
    }
    /**
     * Without both the column headers and logList, the count is 0 with paging limit 100. Otherwise
     * column 3 of the indexTable row chosen in selectEntry decides the limit: 4 when it is "1",
     * else 100. This relies on indexTable still holding that category's vector.
     */
    public void refreshItems() {
        if (GameData.getInstance().tabIcons == null || GameData.getInstance().logList == null) {
            this.itemCount2 = (short) 0;
            setSoftKeys(1, 100, 2);
        } else {
            this.itemCount2 = (short) GameData.getInstance().logList.size();
            this.visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
            if (Byte.parseByte(((String[]) ((Vector) GameData.getInstance().indexTable.get(new Integer(this.categoryId))).elementAt(this.itemId))[3]) == 1) {
                setSoftKeys(1, 4, 2);
            } else {
                setSoftKeys(1, 100, 2);
            }
        }
    }
    /**
     * Splits the row width W - 12 - 4 - topInset - 4 into 1/8, 3/8, 1/4 and 1/4 (240 wide, no bar:
     * 220 gives 27, 82, 55, 55). The widths are kept in fields because drawSlotDetail reuses them
     * for every row.
     */
    private void drawList(Graphics graphics) {
        drawTitle(graphics, this.title);
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        int width = GameConfig.screenWidth - 12 - 4 - this.topInset - 4;
        this.colWidth1 = width / 8;
        this.colWidth2 = width * 3 / 8;
        this.colWidth3 = width / 4;
        this.colWidth4 = width / 4;
        int top = 38 + GameConfig.fontHeight + 4;
        // Headers and rows are checked separately, so either can be drawn while the other is still
        // missing.
        if (GameData.getInstance().tabIcons != null) {
            DrawUtil.fillRect(8, 39, GameConfig.screenWidth - 12 - 4 - this.topInset, GameConfig.fontHeight + 4, new int[]{15195580}, true);
            TextUtil.drawScrollingText(GameData.getInstance().tabIcons[0], 12, 41, this.colWidth1, 0, 0, true);
            TextUtil.drawScrollingText(GameData.getInstance().tabIcons[1], 12 + this.colWidth1 + 1, 41, this.colWidth2, 0, 0, true);
            TextUtil.drawScrollingText(GameData.getInstance().tabIcons[2], 12 + this.colWidth1 + this.colWidth2, 41, this.colWidth3, 0, 0, true);
            TextUtil.drawScrollingText(GameData.getInstance().tabIcons[3], 12 + this.colWidth1 + this.colWidth2 + this.colWidth3, 41, this.colWidth4, 0, 0, true);
        }
        if (GameData.getInstance().logList != null) {
            paintItemList(graphics, this.mode, GameData.getInstance().logList, (short) 12, (short) (top + 1), this.selectedIndex, this.scrollOffset2, this.visibleRows);
        }
    }

    /**
     * Row drawer for drawList's four columns: level, label, description and total. It depends on
     * the colWidth fields that drawList set just before drawing the rows. The total's x is at the
     * far edge of the fourth column.
     */
    private void drawSlotDetail(Graphics graphics, SlotEntry slot, short relX, short lineIndex, short firstVisible, short lastVisible) {
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        int x1 = 0;
        int color = slot.online ? 0 : GameConfig.colorPalette[0];
        byte level = slot.type;
        String label = slot.name;
        String description = slot.description;
        int total = slot.value;
        TextUtil.drawScrollingText(new StringBuffer().append("").append(level).toString(), relX - 2, lineIndex, this.colWidth1 - 1, color, 0, lastVisible == firstVisible);
        TextUtil.drawScrollingText(label, relX + this.colWidth1 - 1, lineIndex, this.colWidth2 - 4, color, 1, lastVisible == firstVisible);
        TextUtil.drawScrollingText(description, (relX + this.colWidth1) + this.colWidth2 - 2, lineIndex, this.colWidth3 - 2, color, 1, lastVisible == firstVisible);
        TextUtil.drawScrollingText(new StringBuffer().append("").append(total).toString(), (((relX + this.colWidth1) + this.colWidth2) + this.colWidth3) - 2 + this.colWidth4, lineIndex, this.colWidth4 - 1, color, 2, lastVisible == firstVisible);
    }


    /**
     * After this, drawList draws nothing from these lists and refreshItems reports an empty list.
     */
    public void clearCache() {
        GameData.getInstance().tabLabels = null;
        GameData.getInstance().tabIcons = null;
        GameData.getInstance().tabList = null;
        GameData.getInstance().slotList = null;
        GameData.getInstance().resultList = null;
        GameData.getInstance().logList = null;
        GameData.getInstance().cacheTable = null;
        GameData.getInstance().indexTable = null;
    }
    /**
     * Rows from spriteList start half a font height below y 38, with no header strip.
     */
    private void drawFooter(Graphics graphics) {
        drawTitle(graphics, Drawable.mainTitle);
        paintItemList(graphics, this.mode, GameData.getInstance().spriteList, (short) 12, (short) ((GameConfig.fontHeight / 2) + 38), this.selectedIndex, this.scrollOffset2, this.visibleRows);

    }


    public void setArgs(String[] args) {
        // Every new argument set resets cursorState to 0.
        this.cursorState = (byte) 0;
        this.args = args;
    }

    /**
     * Opens the detail of one regionList Item: phase 3, its icon and subtitle, and its text
     * wrapped to the inner right edge. The scroll is reset for the new text. An index outside the
     * list makes elementAt throw ArrayIndexOutOfBoundsException.
     */
    public void selectItemAt(short index) {
        GameData.getInstance().cursorRow = 3;
        this.phase = (byte) 3;
        ItemEntry item = (ItemEntry) GameData.getInstance().regionList.elementAt(index);
        this.currentIcon = item.iconId;
        this.subtitle = item.title;
        this.wrappedLines = TextUtil.wrapLines(item.description, TextUtil.getInnerRightEdge());
        resetScroll();
        setSoftKeys(1, 100, 2);
    }
    /**
     * Treats regionList as MailEntry rows. adjustScroll runs before the hint is read, so the
     * preview comes from the row the cursor lands on after a shrink. Paging is set to (1, 4, 2) in
     * both branches.
     */
    public void loadItems(short selectedIndex2) {
        if (GameData.getInstance().regionList == null || GameData.getInstance().regionList.isEmpty()) {
            this.currentHint = "";
            this.itemCount2 = (short) 0;
        } else {
            this.itemCount2 = (short) GameData.getInstance().regionList.size();
            adjustScroll(this.itemCount2, selectedIndex2, (short) this.visibleRows);
            this.currentHint = ((MailEntry) GameData.getInstance().regionList.elementAt(getCursorIndex())).preview;
            ((MailEntry) GameData.getInstance().regionList.elementAt(getCursorIndex())).status = 1;
        }
        setSoftKeys(1, 4, 2);
    }

    /**
     * Same flow as loadItems for ThemeColors rows: the hint is the label at the corrected cursor,
     * and the mailbox status is left alone.
     */
    public void loadDetailItems(short index) {
        if (GameData.getInstance().regionList == null || GameData.getInstance().regionList.isEmpty()) {
            this.currentHint = "";
            this.itemCount2 = (short) 0;
        } else {
            this.itemCount2 = (short) GameData.getInstance().regionList.size();
            adjustScroll(this.itemCount2, index, (short) this.visibleRows);
            this.currentHint = ((ThemeColors) GameData.getInstance().regionList.elementAt(getCursorIndex())).label;
        }
        setSoftKeys(1, 4, 2);
    }

    /**
     * Builds four newline-separated lines: sender, subtitle, preview and timestamp, each after its
     * dictionary prefix. The text is laid out in a dialog titled with dialogTitle. An empty list
     * only sets paging and opens nothing.
     */
    public void showItemInfo(short selectedIndex2) {
        if (GameData.getInstance().regionList == null || GameData.getInstance().regionList.isEmpty()) {
            setSoftKeys(1, 100, 2);
            return;
        }
        MailEntry entry = (MailEntry) GameData.getInstance().regionList.elementAt(selectedIndex2);
        this.subtitle = entry.subtitle;
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer().append(this.menuDict.get(174)).append(entry.sender).toString());
        buffer.append("\n");
        buffer.append(new StringBuffer().append(this.menuDict.get(175)).append(this.subtitle).toString());
        buffer.append("\n");
        buffer.append(new StringBuffer().append(this.menuDict.get(176)).append(entry.preview).toString());
        buffer.append("\n");
        buffer.append(new StringBuffer().append(this.menuDict.get(177)).append(entry.timestamp).toString());
        // The new DictFaceOne is not kept here; the text goes to the instance returned by
        // getInstance on the next line.
        new DictFaceOne(Drawable.dialogTitle, 0, this.mode);
        DictFaceOne.getInstance().layoutText(buffer.toString());
    }
    // Keeps the cursor and the scroll offset inside the list after its size changed.
    public void adjustScroll(int count, short index, short rows) {
        // An index past the end moves the window up one if it can, otherwise the cursor. Example:
        // count 10, rows 5, offset 6, selected 4 (index 10): the offset becomes 5, so rows 5..9
        // show and the cursor sits on row 9.
        if (index > count - 1) {
            if (this.scrollOffset2 > 0) {
                this.scrollOffset2--;
            } else if (this.selectedIndex > 0) {
                this.selectedIndex--;
            }
        }
        // If the window now runs past the end, it moves up one and the cursor moves down one to
        // stay on the same row. Example: count 10, rows 5, offset 7 gives offset 6. Only one step
        // happens per call.
        if (count > rows && this.scrollOffset2 + rows > count) {
            this.scrollOffset2--;
            this.selectedIndex++;
        }
    }
    private void drawPanel2(Graphics graphics) {
        GameCanvas.getInstance().drawHeader(graphics, this.title);
        // canvasPanel must already be set before this runs.
        this.canvasPanel.paint(graphics);
    }



    /**
     * The top half shows wrappedLines from y 42 with a limit of screenHeight/2 - 42, and the list
     * starts at screenHeight/2 + 4 (height 320: 118 and 164). A null or empty list draws only the
     * text.
     */
    private void drawMenu(Graphics graphics, Vector items) {
        drawTitle(graphics, this.title);
        int top = 42;
        int bottom = (GameConfig.screenHeight >> 1) - top;
        int listY = (GameConfig.screenHeight >> 1) + 4;
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        TextUtil.drawScrollingLinesDown(graphics, this.wrappedLines, 12, top, bottom, 9263661, 20);
        if (items != null && !items.isEmpty()) {
            paintItemList(graphics, this.mode, items, (short) 12, (short) listY, this.selectedIndex, this.scrollOffset2, this.visibleRows);
        }
    }
    private void drawSplash(Graphics graphics) {
        if (TextConstants.background != null) {
            DrawUtil.drawImage(TextConstants.background, 0, 0, 0);
            // The test reads the count before it is incremented, so the very first frame, with
            // value 0, shows the prompt.
            int i = this.frameCounter;
            this.frameCounter = i + 1;
            // Blinks the prompt every third frame.
            if (i % 3 == 0) {
                DrawUtil.drawString(this.menuDict.get(178), GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 16777215, 17);
            }
        }
    }

    private void drawLoading(Graphics graphics, Vector items) {
        drawTitle(graphics, this.title);
        int top = 42;
        int bottom = GameConfig.screenHeight - 30 - GameConfig.fontHeight - 10;
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        String text = new StringBuffer().append(this.menuDict.get(179)).append(GameData.getInstance().stageNumber).append(this.menuDict.get(180)).toString();
        int textX = (GameConfig.screenWidth - GameConfig.defaultFont.stringWidth(text)) >> 1;
        int textY = (GameConfig.screenHeight - GameConfig.fontHeight) - 6 - 4;
        DrawUtil.drawString(text, textX, textY, 0, 20);
        if (cursorImages == null) {
            cursorImages = new Sprite[2];
            // Both sprites share base path 181 and differ only in the index appended to it.
            for (int i = 0; i < cursorImages.length; i++) {
                String path = this.menuDict.get(181);
                cursorImages[i] = ImageLoader.load(1, ImageLoader.resolvePath(path, new StringBuffer().append(i).append("").toString()), path, path, "ui");
            }
        }
        GameCanvas.getInstance().drawDialogAt(graphics, cursorImages[0], 0, 4, (GameConfig.screenWidth >> 1) - 36, textY + (GameConfig.fontHeight >> 1));
        GameCanvas.getInstance().drawDialogAt(graphics, cursorImages[1], -1, 6, (GameConfig.screenWidth >> 1) + 36, textY + (GameConfig.fontHeight >> 1));
        if (items != null) {
            paintItemList(graphics, this.mode, items, (short) 12, (short) top, this.selectedIndex, this.scrollOffset2, this.visibleRows);
        }
    }

    // Draws the clipped detail view of a theme and its children and updates the scroll bounds.
    private void drawThemeDetail(Graphics graphics, ThemeColors theme) {
        drawTitle(graphics, this.title);
        if (theme != null) {
            // The panel is 80 px shorter than the screen and clipped from y 40, so content that
            // has scrolled above or below the panel is cut off.
            this.detailHeight = GameConfig.screenHeight - 38 - 30 - 12;
            // Unlike the other draw methods, only half the track width is reserved here.
            this.topInset = GameCanvas.getInstance().barVisible ? ScrollableText.trackWidth >> 1 : 0;
            DrawUtil.setClip(0, 40, GameConfig.screenWidth, this.detailHeight);
            int rowY = this.detailTop;
            String[] lines = TextUtil.wrapLines(new StringBuffer().append(this.menuDict.get(175)).append(theme.caption).toString(), GameConfig.screenWidth - 36 - this.topInset);
            DrawUtil.fillRect(12, rowY, GameConfig.screenWidth - 24 - this.topInset, GameConfig.fontHeight * lines.length, new int[]{15195580}, true);
            // The caption lines advance fontHeight + 1 each, the detail lines fontHeight.
            // Continuation lines get a leading space so they indent under the first.
            for (int i = 0; i < lines.length; i++) {
                if (i == 0) {
                    DrawUtil.drawString(lines[0], 14, rowY + 1, 0, 20);
                } else {
                    DrawUtil.drawString(new StringBuffer().append(" ").append(lines[i]).toString(), 14, rowY + 1, 0, 20);
                }
                rowY += GameConfig.fontHeight + 1;
            }
            String[] detailLines = TextUtil.wrapLines(new StringBuffer().append(this.menuDict.get(182)).append(theme.tooltip).toString(), GameConfig.screenWidth - 36 - this.topInset);
            DrawUtil.fillRect(12, rowY, GameConfig.screenWidth - 24 - this.topInset, GameConfig.fontHeight * detailLines.length, new int[]{15195580}, true);
            for (int i = 0; i < detailLines.length; i++) {
                if (i == 0) {
                    DrawUtil.drawString(detailLines[0], 14, rowY + 1, 0, 20);
                } else {
                    DrawUtil.drawString(new StringBuffer().append(" ").append(detailLines[i]).toString(), 14, rowY + 1, 0, 20);
                }
                rowY += GameConfig.fontHeight;
            }
            if (theme.options != null) {
                Vector children = theme.options;
                for (int i = 0; i < children.size(); i++) {
                    // Each child row returns the y where the next row starts, so the rows stack
                    // downward.
                    rowY = drawThemeRow(i, rowY, (ThemeColors) children.elementAt(i));
                }
            }
            // The content height is measured from the fixed start, and the full clip is restored
            // at once so later drawing is not cut off.
            this.detailLength = rowY - this.detailTop;
            DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The bounds are counted in font lines so the scroll bar counts lines: height 320 and
            // font 16 give 15 visible rows, and a 400 px content gives 25.
            this.visibleRows = (byte) (this.detailHeight / GameConfig.fontHeight);
            this.itemCount2 = (short) (byte) (this.detailLength / GameConfig.fontHeight);
        }
    }

    /**
     * Draws one child row and returns the y below it. The label ends in a full-width colon and is
     * pushed 16 px right when highlighted. The caption follows, and the hint is placed on the last
     * line.
     */
    private int drawThemeRow(int index, int y, ThemeColors theme) {
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        int rowY = y;
        int labelLeft = 12;
        int indent = 16;
        int labelWidth = GameConfig.defaultFont.stringWidth(new StringBuffer().append(theme.label).append("\uff1a").toString());
        GameConfig.defaultFont.stringWidth(theme.caption);
        int hintWidth = GameConfig.defaultFont.stringWidth(theme.hint);
        int valueX = (GameConfig.screenWidth - 12) - hintWidth;
        int margin = 3;
        DrawUtil.drawString(new StringBuffer().append(theme.label).append("\uff1a\t").toString(), margin + (theme.highlighted ? labelLeft + indent : labelLeft), rowY, theme.titleColor, 20);
        String rest = "";
        int textX = labelLeft + 4;
        // Space beside the label: W - (12 + labelWidth) - 3 - 12 - 4 - topInset, e.g. 240 wide,
        // label 60, no bar: 149.
        int textWidth = (((GameConfig.screenWidth - (labelLeft + labelWidth)) - margin) - 12) - 4 - this.topInset;
        // The first wrapped line goes beside the label, the rest below it.
        if (labelWidth < GameConfig.screenWidth - 36 && textWidth > 2 * GameConfig.spaceWidth) {
            String[] first = TextUtil.wrapLines(theme.caption, textWidth);
            GameConfig.defaultFont.stringWidth(first[0]);
            DrawUtil.drawString(first[0], labelLeft + labelWidth + margin + 2, rowY, theme.bodyColor, 20);
            for (int i = 1; i < first.length; i++) {
                // The remaining wrapped pieces are joined without separators and wrapped again
                // below at the full width.
                rest = new StringBuffer().append(rest).append(first[i]).toString();
            }
        } else {
            rest = theme.caption;
        }
        // An empty remainder still moves down one line so the hint does not share the label line.
        if (rest == null || rest.equals("")) {
            rowY += GameConfig.fontHeight;
        } else {
            String[] lines = TextUtil.wrapLines(rest, GameConfig.screenWidth - 36 - this.topInset);
            for (int i = 0; i < lines.length; i++) {
                // Each line moves down before it is drawn, so the remainder starts on the line
                // below the label, at x 16.
                rowY += GameConfig.fontHeight;
                DrawUtil.drawString(lines[i], textX, rowY, theme.bodyColor, 20);
                // If the last line reaches valueX, where the hint starts, one more line is added
                // so the hint drops below it.
                if (i == lines.length - 1 && textX + GameConfig.defaultFont.stringWidth(lines[i]) > valueX) {
                    rowY += GameConfig.fontHeight;
                }
            }
        }
        // The hint is left-anchored 5 px before valueX, so it ends 17 px from the right edge.
        DrawUtil.drawString(theme.hint, valueX - margin - 2, rowY, theme.hintColor, 20);
        return rowY + GameConfig.fontHeight;
    }

    // ---- moved from ActionController.5.java ----
    /*
 * Drives a list-style menu screen: it draws rows, moves a cursor through them, routes key and
 * pointer input, and fills in the details of the chosen entry. update() runs once per frame and
 * does nothing unless active is set. A DictFaceOne popup or an active MessageBox tab takes input
 * first, ahead of this controller. Otherwise input goes to handlers picked by mode and phase, and
 * tickMode then runs per-mode animation. The cursor is the pair selectedIndex (row within the
 * visible window) and scrollOffset2 (first visible row), summed by getCursorIndex(); both are
 * shared with drawItems, selectEntry and the item-lookup helpers.
 */
    public final String titleText = menuDict.get(1);
    private final String backText = menuDict.get(6);
    public final String labelNext2 = menuDict.get(8);
    private final String labelFace = tempFaceDict.get(96);
    public final String cmdDiscard = menuDict.get(93);
    public final String cmdSlot = menuDict.get(94);
    public final String cmdRelateGroup = menuDict.get(98);
    public final String cmdProfile = menuDict.get(99);
    public final String cmdGroupInvite = menuDict.get(100);
    public final String cmdGroupLeave = menuDict.get(101);
    public final String cmdGroupAccept = menuDict.get(103);
    public final String cmdTreeBack = menuDict.get(110);
    public final String cmdJump = menuDict.get(111);
    public final String cmdSortDown = menuDict.get(115);
    public final String cmdDestroy = tempFaceDict.get(132);
    public byte itemCount;
    public boolean hasMore;
    public int frameCount;
    public int scrollPos;
    private byte[] tabStates;
    private Sprite[] layers;
    public boolean awaitingResponse = false;
    /**
     * Item details keyed by Integer of the hoverRegion selection, read by openSelected.
     */
    Hashtable cacheByKey;
    /**
     * Item details keyed by Integer of the sideRegion selection, read by openSelected.
     */
    Hashtable cacheByIndex;
    private boolean pendingExit;

    // Draws the visible rows of the list; a selected row wider than the screen scrolls sideways.
    private void drawItems(Graphics graphics, Vector vector, int startY) {
        short selectedWidth = 0;
        // Top of the list area, below the cursor header; also used as the clip's y.
        int listX = 6 + cursor.headerHeight;
        int panelWidth = GameConfig.screenWidth - 24;
        int panelHeight = GameConfig.screenHeight - listX - 31;
        // Cast to byte, so a list of more than 127 rows wraps to a negative count and no rows are
        // drawn.
        itemCount = (byte)vector.size();
        int scratch = 0;
        byte visibleCount;
        // The number of rows drawn is the smaller of itemCount and visibleRows. Rows are read from
        // index scrollOffset2 onward, so scrollOffset2 + visibleCount must not exceed the vector
        // size.
        if (itemCount > visibleRows) {
            visibleCount = visibleRows;
        } else {
            visibleCount = itemCount;
        }
        int baseY = startY;
        topInset = GameCanvas.getInstance().barVisible ? (int)ScrollableText.trackWidth : 0;
        // The highlight bar is drawn before clipping so it spans the full row width less the
        // scroll bar.
        if (selectedIndex != -1){
            Overlay.getInstance().drawHighlight(12, baseY + selectedIndex * GameConfig.fontHeight, GameConfig.screenWidth - 24 - topInset, GameConfig.fontHeight);
        }
        DrawUtil.setClip(12, listX, panelWidth - topInset, panelHeight);
        byte rowCount = GameData.getInstance().rowCount;
        // displayMode 7 means each element is a plain String. Any other value means each element
        // is a Vector of TextRun segments laid out left to right.
        if (rowCount == 7) {
            for (byte rowIndex = 0; rowIndex < visibleCount; rowIndex++) {
                String text = (String)vector.elementAt(rowIndex + scrollOffset2);
                int textX = 12;
                if (selectedIndex == rowIndex) {
                    textX = scrollPos2 + 12;
                    // Only the selected row's width is measured, because only that row can scroll.
                    selectedWidth = (short)GameConfig.defaultFont.stringWidth(text);
                }
                DrawUtil.drawString(text, textX, baseY + rowIndex * GameConfig.fontHeight, 16711680, 20);
            }
        } else {
            for (byte rowIndex = 0; rowIndex < visibleCount; rowIndex++) {
                Vector rowEntries = (Vector)vector.elementAt(rowIndex + scrollOffset2);
                int textX = 12;
                int rowY = baseY + rowIndex * GameConfig.fontHeight;
                for (byte colIndex = 0; colIndex < rowEntries.size(); colIndex++) {
                    TextRun run = (TextRun)rowEntries.elementAt(colIndex);
                    // Kind 2 is a 14-pixel icon frame drawn centered at +7,+7; kind 1 is coloured
                    // text. Both advance textX so the next segment follows on the same row.
                    if (run.kind == 2) {
                        if (selectedIndex == rowIndex) {
                            selectedWidth += 14;
                            GameData.getInstance().iconSheet.drawFrame(graphics, run.iconIndex, 0, textX + scrollPos2 + 7, rowY + 7);
                        } else {
                            GameData.getInstance().iconSheet.drawFrame(graphics, run.iconIndex, 0, textX + 7, rowY + 7);
                        }
                        textX += 14;
                    } else if (run.kind == 1) {
                        graphics.setColor(run.color);
                        if (selectedIndex == rowIndex) {
                            DrawUtil.drawString(run.text, textX + scrollPos2, rowY, run.color, 20);
                            selectedWidth += GameConfig.defaultFont.stringWidth(run.text);
                        } else {
                            DrawUtil.drawString(run.text, textX, rowY, run.color, 20);
                        }
                        textX += GameConfig.defaultFont.stringWidth(run.text);
                    }
                }
            }
        }
        // Marquee: while the selected row is wider than the right edge, each draw shifts it left
        // by focusLimit. Once it has moved past its whole width it restarts from bottomX - 12. For
        // example, with width 200 and focusLimit 2, the restart happens when scrollPos2 reaches
        // -202.
        if (selectedWidth > TextUtil.getRightEdge()) {
            scrollPos2 -= GameHud.getInstance().focusLimit;
            if (-scrollPos2 > selectedWidth) {
                scrollPos2 = (short)(GameConfig.screenWidth - 12);
            }
        }
        GameCanvas.getInstance().clearScreen();
    }

    /**
     * Absolute list position of the cursor, e.g. selectedIndex 2 with scrollOffset2 5 gives 7.
     */
    public short getCursorIndex() {
        return (short)(this.selectedIndex + this.scrollOffset2);
    }

    /**
     * Finds where the cursor's entry sits in the full vector. It counts SlotEntry items whose
     * group (mode 35) or category (mode -48) equals level + 1, and returns the position of the
     * (cursor index + 1)-th match, or -1 if there are too few. For example, with level 0, cursor
     * index 1 and groups [1,2,1], the matches are at positions 0 and 2, so it returns 2. In other
     * modes nothing is counted. The position is a byte, so it wraps past 127.
     */
    public byte indexOfLevel(final byte level, final Vector vector) {
        byte matchCount = 0;
        byte position = 0;
        int found = 0;
        final Enumeration elements = vector.elements();
        while (elements.hasMoreElements()) {
            final SlotEntry entry = (SlotEntry)elements.nextElement();
            if (this.mode == 35) {
                if (entry.group == level + 1) {
                    ++matchCount;
                }
            }
            else if (this.mode == -48 && entry.category == level + 1) {
                ++matchCount;
            }
            if (matchCount == this.getCursorIndex() + 1) {
                found = 1;
                break;
            }
            ++position;
        }
        if (found != 0) {
            return position;
        }
        return -1;
    }

    /**
     * Byte offset of the cursor's cell, e.g. menuFlag 0, cellSize 6 and cursor index 3 give 18;
     * the result wraps when it exceeds 127.
     */
    public byte getRowOffset() {
        return (byte)(this.menuFlag + this.getCursorIndex() * GameConfig.cellSize);
    }

    public void update(int delta) {
        if (!active) {
            return;
        }
        // scrollDelay counts down by elapsed time and may go below zero.
        if (scrollDelay > 0) {
            scrollDelay -= delta;
        }
        GameHud.getInstance().advanceAnim();
        // Input has a fixed priority: an open DictFaceOne popup, then the active tab (unless a
        // response is awaited), and only then this controller's own handling.
        if (DictFaceOne.getInstance() != null) {
            DictFaceOne.getInstance().handleInput(delta);
        } else if (!awaitingResponse && activeTab != null) {
            activeTab.update();
        } else {
            if (GameData.getInstance().mainMenu != null) {
                // Countdown shown before the main menu accepts input. When it reaches zero it is
                // flagged done once and setSoftKeys(1, 0, 2) runs. Later frames advance the scroll
                // only while pendingExit is set.
                if (!GameData.getInstance().countdownDone) {
                    if (GameData.getInstance().countdown > 0) {
                        GameData.getInstance().countdown -= delta;
                    } else {
                        GameData.getInstance().countdownDone = true;
                        this.setSoftKeys(1, 0, 2);
                    }
                } else if (pendingExit && GameData.getInstance().countdown <= 0) {
                    advanceScroll();
                }
            }
            // Only the first matching input branch runs per frame, so a release is handled ahead
            // of any direction key pressed in the same frame.
            if (GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)) {
                GameCanvas.getInstance().leftButtonStyle = 0;
                processCommand();
            } else if (GameCanvas.getInstance().isPressed(65536) || GameCanvas.getInstance().isReleased(262144)) {
                GameCanvas.getInstance().leftButtonStyle = 1;
            } else if (GameCanvas.getInstance().isReleased(131072)) {
                GameCanvas.getInstance().rightButtonStyle = 0;
                this.updateState();
            } else if (GameCanvas.getInstance().isPressed(131072)) {
                GameCanvas.getInstance().rightButtonStyle = 1;
            } else if (GameCanvas.getInstance().isPressed(4096)) {
                // Direction keys act only in phase 0. In mode -127, phase 3, they instead step
                // moveSelection with directions 1 to 4 in the order tested here.
                if (phase == 0) {
                    this.tickState();
                } else if (mode == -127 && phase == 3) {
                    this.moveSelection((byte)1);
                }
            } else if (GameCanvas.getInstance().isPressed(8192)) {
                if (phase == 0) {
                    this.onKeyPressed();
                } else if (mode == -127 && phase == 3) {
                    this.moveSelection((byte)2);
                }
            } else if (GameCanvas.getInstance().isPressed(16384)) {
                if (phase == 0) {
                    this.onKeyReleased();
                } else if (mode == -127 && phase == 3) {
                    this.moveSelection((byte)3);
                }
            } else if (GameCanvas.getInstance().isPressed(32768)) {
                if (phase == 0) {
                    this.onKeyRepeat();
                } else if (mode == -127 && phase == 3) {
                    this.moveSelection((byte)4);
                }
            } else if (GameCanvas.getInstance().isHeld(4)) {
                if (phase == 0) {
                    this.onKeyPressed();
                }
            } else if (GameCanvas.getInstance().isHeld(256)) {
                if (phase == 0) {
                    this.onKeyReleased();
                }
            } else if (GameCanvas.getInstance().isPressed(32)) {
                if (phase == 0) {
                    this.onKeyRepeat();
                }
            } else if (GameCanvas.getInstance().isPressed(2)) {
                if (phase == 0) {
                    this.tickState();
                }
            } else if (GameCanvas.getInstance().isPressed(8)) {
                if (phase == 0) {
                    this.setPrevSetting();
                }
            } else if (GameCanvas.getInstance().isPressed(1)) {
                this.openSelected();
            } else {
                this.handleDefault();
            }
            // Pointer taps on the soft key areas repeat the soft key handlers, but only when that
            // key's action slot is not 100. A tap anywhere else on the screen refreshes the
            // dictionary name.
            if (GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().pointerDown) {
                if (GameCanvas.getInstance().consumeLeftButtonTap()) {
                    if (commandData[1] != 100) {
                        if (DictFaceOne.getInstance() != null) {
                            DictFaceOne.getInstance().handleAction();
                        } else {
                            this.processCommand();
                        }
                    }
                } else if (GameCanvas.getInstance().consumeRightButtonTap()) {
                    if (commandData[2] != 100) {
                        if (DictFaceOne.getInstance() != null) {
                            DictFaceOne.getInstance().finishAction();
                        } else {
                            this.updateState();
                        }
                    }
                } else if (GameCanvas.getInstance().wasTapped(0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                    this.handleTouchInput();
                }
            }
            if (GameData.getInstance().effectAnim != null) {
                GameData.getInstance().effectAnim.update(0);
                GameData.getInstance().effectAnim.refreshSprites();
            }
            // Per-mode ticking runs last, after input, so it sees the state left by this frame's
            // handlers.
            tickMode(delta);
        }
    }

    private void tickMode(int delta) {
        switch (mode) {
            case -88:
                // Zeroing frameCounter (which drawSplash counts up) after opening screen -87 stops
                // the same screen opening again on the next frame.
                if (GameCanvas.getInstance().hasReleasedKeys() && frameCounter > 5) {
                    this.openScreen((byte)(-87), this.menuDict.get(188));
                    frameCounter = 0;
                }
                break;
            case -81:
                this.handleSlotKeys();
                break;
            case -50:
                if (GameData.getInstance().protocolType > 0 && GameData.getInstance().bottomScene != null) {
                    GameData.getInstance().bottomScene.update(0);
                    GameData.getInstance().bottomScene.refreshSprites();
                }
                break;
            case -7:
                if (cursorState == 3) {
                    loadMenuItems();
                }
                break;
            case 10:
            case 11:
                // Sprites 1 and 2 are animated; the array must therefore hold at least three
                // entries.
                if (buttons != null) {
                    buttons[1].update();
                    buttons[2].update();
                }
                break;
            case 60:
                if (layers != null) {
                    layers[0].update();
                    layers[1].update();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only mode -127 reacts. It takes the selection of whichever of hoverRegion or sideRegion is
     * focused and reads the ItemData for that selection from cacheByKey or cacheByIndex. It then
     * opens a DictFaceOne popup with the item's name and colour.
     */
    private void openSelected()
    {
        switch(mode)
        {
        case -127: 
            int itemValue = 0;
            String name = "", text = ""; 
            byte hoverId = 0;
            byte sideId = 0;
            if(GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.isFocused())
            {
                sideId = GameData.getInstance().sideRegion.getSelection();
            }
            if(GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.isFocused())
            {
                hoverId = GameData.getInstance().hoverRegion.getSelection();
            }
            // Layout types 0/1 and 2 perform the same lookup. The hover cache is tried first, so
            // if both regions are focused the fields come from cacheByKey.
            switch(((ItemEntry)GameData.getInstance().regionList.elementAt(0)).layoutType)
            {
            case 0: 
            case 1: 
                if(cacheByKey != null && GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.isFocused())
                {
                    name = ((ItemData)cacheByKey.get(new Integer(hoverId))).description;
                    itemValue = ((ItemData)cacheByKey.get(new Integer(hoverId))).color;
                    text = ((ItemData)cacheByKey.get(new Integer(hoverId))).name;
                } else if(cacheByIndex != null && GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.isFocused())
                {
                    name = ((ItemData)cacheByIndex.get(new Integer(sideId))).description;
                    itemValue = ((ItemData)cacheByIndex.get(new Integer(sideId))).color;
                    text = ((ItemData)cacheByIndex.get(new Integer(sideId))).name;
                }
                break;

            case 2: 
                if(cacheByKey != null && GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.isFocused())
                {
                    name = ((ItemData)cacheByKey.get(new Integer(hoverId))).description;
                    itemValue = ((ItemData)cacheByKey.get(new Integer(hoverId))).color;
                    text = ((ItemData)cacheByKey.get(new Integer(hoverId))).name;
                } else if(cacheByIndex != null && GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.isFocused())
                {
                    name = ((ItemData)cacheByIndex.get(new Integer(sideId))).description;
                    itemValue = ((ItemData)cacheByIndex.get(new Integer(sideId))).color;
                    text = ((ItemData)cacheByIndex.get(new Integer(sideId))).name;
                }
                break;

            default:
                break;
            }
            // An empty description makes GameHud load the item and the popup count its entries;
            // otherwise the popup lays out the description text. If both regions are focused, both
            // blocks run and a second popup is constructed after the first.
            if(GameData.getInstance().sideRegion != null) 
                if(GameData.getInstance().sideRegion.isFocused())
                    if(name.equals("")) 
                    {
                        GameHud.getInstance().loadItem(cacheByIndex, GameData.getInstance().sideRegion.getSelection()); 
                        new DictFaceOne(text, itemValue, (byte)-127); 
                        DictFaceOne.getInstance().countEntries();
                    } else
                    {
                        new DictFaceOne(text, itemValue, (byte)-127);
                        DictFaceOne.getInstance().layoutText(name);
                    }
            if(GameData.getInstance().hoverRegion != null) 
                if(GameData.getInstance().hoverRegion.isFocused())
                    if(name.equals("")) 
                    {
                        GameHud.getInstance().loadItem(cacheByKey, GameData.getInstance().hoverRegion.getSelection()); 
                        new DictFaceOne(text, itemValue, (byte)-127); 
                        DictFaceOne.getInstance().countEntries();
                    } else
                    {
                        new DictFaceOne(text, itemValue, (byte)-127);
                        DictFaceOne.getInstance().layoutText(name);
                    }
            break;

        default:
            break;
        }
    }

    // Moves the list cursor: dir 2 moves down, anything else up, wrapping at both ends.
    private void moveCursor2(final byte dir) {
        if (this.phase == 2) {
            return;
        }
        short count;
        // The row count comes from a different source per mode. In mode 60 it is the number of map
        // layers minus one, and it skips the empty-list check.
        if (this.mode == 60) {
            count = (short)(byte)(GameData.getInstance().mapLayers.length - 1);
        }
        else {
            if (this.mode == 35) {
                count = (short)GameData.keyBuffer[this.faceIndex];
            }
            else if (this.mode == -48) {
                count = (short)GameData.valueBuffer[this.activeSlot];
            }
            else {
                count = this.itemCount2;
            }
            if (count == 0) {
                return;
            }
        }
        // Moving down advances within the window, then scrolls, and wraps to the top once the
        // window passes the end. For example, with 10 items and 4 visible rows, selection 3 at
        // offset 6 moves to offset 7, which is at least 10 - 4 + 1, so both reset to 0.
        if (dir == 2) {
            if (this.selectedIndex < ((this.visibleRows < count) ? (this.visibleRows - 1) : (count - 1))) {
                ++this.selectedIndex;
            }
            else {
                this.selectedIndex = (short)(this.visibleRows - 1);
                ++this.scrollOffset2;
                if (this.scrollOffset2 >= count - this.visibleRows + 1) {
                    this.scrollOffset2 = 0;
                    this.selectedIndex = 0;
                }
            }
        }
        else if (this.selectedIndex <= 0) {
            --this.scrollOffset2;
            if (this.scrollOffset2 < 0) {
                if (this.mode == 42) {
                    this.scrollOffset2 = 0;
                }
                else {
                    this.scrollOffset2 = (short)((this.visibleRows < count) ? (count - this.visibleRows) : 0);
                    this.selectedIndex = ((this.mode == 42) ? -1 : ((short)((this.visibleRows < count) ? (this.visibleRows - 1) : (count - 1))));
                }
            }
        }
        else {
            --this.selectedIndex;
        }
        this.scrollPos2 = 0;
    }

    /**
     * Pops the top entry of GameData.itemList and reopens the screen named by the entry now on
     * top. At least two entries must be present, or reading size - 1 after the removal fails.
     */
    public void popState() {
        GameData.playerState.setVisible(false);
        GameData.getInstance().itemList.removeElementAt(GameData.getInstance().itemList.size() - 1);
        final byte size = (byte)GameData.getInstance().itemList.size();
        final ActionEntry entry = (ActionEntry)GameData.getInstance().itemList.elementAt(size - 1);
        switch (entry.type) {
            case 13: {
                GameData.getInstance().imageTable = null;
                if (GameData.getInstance().menuTable != null) {
                    // The loop body is empty: the update clause adds a floating number for the
                    // icon of each menuTable item.
                    for (Enumeration elements = GameData.getInstance().menuTable.elements(); elements.hasMoreElements(); GameHud.getInstance().loadIcon(((ItemData)elements.nextElement()).iconId, ScreenManager.getCurrent())) {}
                }
                this.clearState();
                this.openScreen((byte)(-39), GameData.getInstance().serverName);
                break;
            }
            case 10: {
                GameData.getInstance().imageTable = null;
                GameData.getInstance().menuTable = null;
                this.openScreen(GameData.getInstance().mainMenu.getMode(), GameData.getInstance().mainMenu.title);
                this.showEntry();
                this.resetState();
                break;
            }
            case 11: {
                GameData.getInstance().imageTable = null;
                GameData.getInstance().menuTable = null;
                this.switchScreen((byte)1, GameData.getInstance().mainMenu.getMode());
                this.resetState();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Re-runs selectEntry for the current cursor: menuMode 0 looks up menuSub in stateTable, and
     * menuMode 1 looks up the row offset in menuTable.
     */
    public void reloadCurrent() {
        if (menuMode == 0) {
            this.selectEntry(GameData.getInstance().stateTable, menuSub);
        }
        if (menuMode == 1) {
            this.selectEntry(GameData.getInstance().menuTable, getRowOffset());
        }
    }

    /**
     * Resets the scroll, then adds a floating number on the current screen for each item's icon; a
     * null table only resets.
     */
    public void setItems(final Hashtable hashtable) {
        this.resetScroll();
        if (hashtable != null) {
            Enumeration elements = hashtable.elements();
            while (elements.hasMoreElements()) {
                final ItemData po = (ItemData)elements.nextElement();
                Logger.getInstance().log(new StringBuffer().append("->>_po.shtIcon=").append(po.iconId).toString());
                GameHud.getInstance().loadIcon(po.iconId, ScreenManager.getCurrent());
            }
        }
    }

    /**
     * Clears the previous detail text, then fills currentIcon, currentHint and wrappedLines from
     * the item stored under id. Finally it picks the soft key action through setAction according
     * to mode and whether the item exists.
     */
    public void selectEntry(final Hashtable hashtable, final int id) {
        GameData.getInstance().isLoaded = false;
        if (GameHud.getInstance().listGroups != null) {
            GameHud.getInstance().listGroups = null;
        }
        this.scrollPos = 0;
        this.wrappedLines = null;
        this.currentHint = "";
        if (hashtable != null) {
            if (hashtable.containsKey(new Integer(id))) {
                final ItemData item = (ItemData)hashtable.get(new Integer(id));
                // colorMode 0 always uses the item's colour. Other modes fall back to the first
                // palette entry when quality is 0.
                switch (item.colorMode) {
                    case 0: {
                        this.currentIcon = item.color;
                        break;
                    }
                    default: {
                        this.currentIcon = ((item.quality == 0) ? GameConfig.colorPalette[0] : item.color);
                        break;
                    }
                }
                final StringBuffer buffer = new StringBuffer();
                buffer.append(item.name);
                // A positive level is appended to the name, e.g. level 3 gives the name followed
                // by " +3".
                if (item.level > 0) {
                    buffer.append(" +");
                    buffer.append(item.level);
                }
                this.currentHint = buffer.toString();
                if (this.mode != 10) {
                    final String description = item.description;
                    // Mode 10 never loads details. In other modes an empty description is loaded
                    // through GameHud instead of wrapped; a present description is wrapped to the
                    // screen width minus both borders and 12 pixels.
                    if (description.equals("")) {
                        this.wrappedLines = null;
                        GameHud.getInstance().loadItem(hashtable, id);
                    }
                    else {
                        this.wrappedLines = TextUtil.wrapLines(TextUtil.expandPlaceholders(description), GameConfig.screenWidth - 2 * Overlay.getInstance().borderWidth - 12);
                    }
                }
                if (this.mode == -35) {
                    this.scrollPos = item.value;
                    this.setSoftKeys(1, 4, 2);
                }
                else if (this.mode == -72) {
                    this.scrollPos = item.value;
                    // The action depends on whether the current selection of frame (menuMode2 0)
                    // or mainRegion (menuMode2 2) also appears in the matching table. If that
                    // table is null, no action is set.
                    switch (this.menuMode2) {
                        case 0: {
                            if (GameData.getInstance().hintTable != null) {
                                if (GameData.getInstance().hintTable.containsKey(new Integer(this.frame.getSelection()))) {
                                    this.setSoftKeys(1, 4, 2);
                                    break;
                                }
                                this.setSoftKeys(1, 100, 2);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (GameData.getInstance().menuTable != null) {
                                if (GameData.getInstance().menuTable.containsKey(new Integer(GameData.getInstance().mainRegion.getSelection()))) {
                                    this.setSoftKeys(1, 4, 2);
                                    break;
                                }
                                this.setSoftKeys(1, 100, 2);
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                else if (this.mode == 9) {
                    this.setSoftKeys(1, 4, 2);
                }
                else if (this.mode == -7) {
                    this.setSoftKeys(1, 19, 2);
                }
                else if (this.mode == -11) {
                    this.scrollPos = item.value;
                    if (item.actionFlag != 0) {
                        this.setSoftKeys(1, 4, 2);
                    }
                    else {
                        this.setSoftKeys(1, 22, 2);
                    }
                    this.resetScroll();
                    return;
                }
                else {
                    // When the cursor is busy, the action is always set to 100, even if
                    // confirmation is pending.
                    if (this.cursor.busy) {
                        this.setSoftKeys(1, 100, 2);
                    }
                    else if (this.confirmPending && this.cursorPos == 4) {
                        this.setSoftKeys(1, 0, 2);
                    }
                    else {
                        this.setSoftKeys(1, 4, 2);
                    }
                }
            }
            else if (this.mode == -35) {
                if (Hero.instance.inBattle) {
                    this.setSoftKeys(1, 1, 2);
                }
                else {
                    this.setSoftKeys(1, 4, 2);
                }
            }
            else if (GameData.getInstance().directionB == 0 && (this.mode == 10 && menuMode == 1 || this.mode == 36 || this.mode == 45 || this.mode == 37 || this.mode == 39) && !this.cursor.busy) {
                if (hashtable.containsKey(new Integer(id))) {
                    this.setSoftKeys(1, 4, 2);
                }
                else {
                    this.setSoftKeys(1, 100, 2);
                }
            }
            else {
                this.setSoftKeys(1, 100, 2);
            }
        }
        else if ((GameData.getInstance().directionB == 0 && (this.mode == 10 && menuMode == 1 || this.mode == 36 || this.mode == 45 || this.mode == 37 || this.mode == 39) && !this.cursor.busy) || this.mode == -35) {
            if (this.mode == 45) {
                this.setSoftKeys(1, 100, 2);
            }
            else {
                this.setSoftKeys(1, 4, 2);
            }
        }
        else {
            this.setSoftKeys(1, 100, 2);
        }
        if (this.mode == 39) {
            this.updateFromMap(hashtable, id);
        }
        this.resetScroll();
    }

    /**
     * Sets the back title and clears state, then sizes the list from exitList when the cursor
     * state is 0, or from itemList otherwise. The soft key action is chosen from whether that list
     * has entries.
     */
    public void enterMenu() {
        this.title = this.backText;
        this.clearState();
        this.cursorState = this.cursor.getState();
        if (this.cursorState == 0) {
            if (GameData.getInstance().exitList == null || GameData.getInstance().exitList.isEmpty()) {
                this.itemCount2 = 0;
                this.setSoftKeys(1, 100, 2);
            }
            else {
                this.itemCount2 = (short)GameData.getInstance().exitList.size();
                this.adjustScroll(itemCount2, getCursorIndex(), (short)this.visibleRows);
                this.setSoftKeys(1, 4, 2);
            }
        }
        else if (this.itemList == null) {
            this.itemCount2 = 0;
            this.setSoftKeys(1, 23, 2);
        }
        else {
            this.itemCount2 = (short)this.itemList.size();
            this.setSoftKeys(1, 20, 2);
        }
    }

    /**
     * Steps the cursor within the two-sided layout of the first regionList entry. Directions 1 and
     * 2 switch sides and clamp the row to the target list's last index; 3 and 4 move up and down
     * within the current side. Layout type 2 has only one side, so side switching is ignored
     * there.
     */
    public void moveSelection(final byte dir) {
        final Hashtable listA = ((ItemEntry)GameData.getInstance().regionList.elementAt(0)).leftItems;
        final Hashtable listB = ((ItemEntry)GameData.getInstance().regionList.elementAt(0)).rightItems;
        final Hashtable listC = ((ItemEntry)GameData.getInstance().regionList.elementAt(0)).extraItems;
        final byte kind = ((ItemEntry)GameData.getInstance().regionList.elementAt(0)).layoutType;
        if (kind == 2 && listA == null) {
            return;
        }
        switch (dir) {
            case 1: {
                if (kind != 2) {
                    if (listB != null || listC != null) {
                        if (listA != null) {
                            this.scrollOffset2 = 0;
                            // The row is clamped when switching back, e.g. row 4 with leftItems
                            // holding 3 entries becomes 2.
                            if (this.selectedIndex > listA.size() - 1) {
                                this.selectedIndex = (short)(listA.size() - 1);
                            }
                            this.resetScroll();
                        }
                    }
                }
                break;
            }
            case 2: {
                if (kind != 2) {
                    if (listB != null || listC != null) {
                        if (listA != null) {
                            if (this.scrollOffset2 == 0) {
                                this.scrollOffset2 = 1;
                                // On moving to the second side the row is clamped to rightItems if
                                // present, otherwise to extraItems. For example, row 4 with 2
                                // right items becomes 1.
                                if (listB != null && this.selectedIndex > listB.size() - 1) {
                                    this.selectedIndex = (short)(listB.size() - 1);
                                }
                                else if (listC != null && this.selectedIndex > listC.size() - 1) {
                                    this.selectedIndex = (short)(listC.size() - 1);
                                }
                            }
                            this.resetScroll();
                        }
                    }
                }
                break;
            }
            case 3: {
                // -1 means no row is selected yet, so the first press of up or down selects row 0.
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 0;
                }
                else if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                }
                this.resetScroll();
                break;
            }
            case 4: {
                if (this.scrollOffset2 == 0 && listA != null) {
                    if (this.selectedIndex == -1) {
                        this.selectedIndex = 0;
                    }
                    else if (this.selectedIndex < listA.size() - 1) {
                        ++this.selectedIndex;
                    }
                }
                else if (listB != null && this.selectedIndex < listB.size() - 1) {
                    ++this.selectedIndex;
                }
                else if (listC != null && this.selectedIndex < listC.size() - 1) {
                    ++this.selectedIndex;
                }
                this.resetScroll();
                break;
            }
            default:
                break;
        }
        // Runs after every direction, including ignored ones, so the selection display is
        // refreshed each time.
        this.updateSelection2();
    }

    // ---- moved from ActionController.6.java ----
    /*
 * Builds and drives menu screens from the shared GameData singleton and Hero.instance. It renders
 * character info pages as wrapped text, lays out an item entry's description with two selectable
 * regions, and keeps an action list in which every cursor move sends a packet and drops the
 * acted-on entry. The usual order is: setData stores regionList or itemList and sizes the list;
 * initPage(index) lays out one entry and builds the regions and choiceList; updateSelection2 reads
 * the current picks back into currentTitle, currentHint and currentIcon; clearState drops
 * everything. Because region and list state lives in GameData, other screens see and share it.
 */
	public final String labelCancel2 = menuDict.get(9);
	private final String labelVip = menuDict.get(10);
	public final String labelName = menuDict.get(12);
	public final String labelDetail = menuDict.get(13);
	private final String labelTitle = menuDict.get(14);
	private final String labelHp = menuDict.get(15);
	private final String labelGold = menuDict.get(16);
	private final String labelFolder = menuDict.get(17);
	private final String labelNote = menuDict.get(18);
	private final String labelLevel = menuDict.get(20);
	private final String labelStrength = menuDict.get(21);
	private final String labelDefense = menuDict.get(22);
	private final String labelSpeed = menuDict.get(23);
	private final String labelLuck = menuDict.get(24);
	private final String labelMagic = menuDict.get(25);
	private final String labelRank = menuDict.get(26);
	private final String labelHpCount = menuDict.get(27);
	private final String labelStamina = menuDict.get(28);
	private final String labelSkillBar = tempFaceDict.get(94);
	private final String labelCrit = tempFaceDict.get(95);
	private final String labelBlock = menuDict.get(31);
	private final String labelHighlight = menuDict.get(32);
	private final String labelChat = menuDict.get(33);
	private final String labelTurn = menuDict.get(34);
	private final String labelSkillPoints = menuDict.get(35);
	private final String labelEvade = menuDict.get(36);
	private final String textNone = menuDict.get(37);
	private final String labelRound = menuDict.get(38);
	private final String labelMove = menuDict.get(39);
	private final String labelAttacks = menuDict.get(40);
	private final String labelTaken = menuDict.get(41);
	private final String labelDealt = menuDict.get(42);
	private final String labelRewards = menuDict.get(43);
	private final String labelLoot = menuDict.get(44);
	private final String labelQuests = menuDict.get(45);
	private final String labelItems = menuDict.get(46);
	private final String labelBonus = menuDict.get(49);
	private final String noneText = menuDict.get(50);
	private boolean compact = false;
	public byte pageRows;
	public String[] menuLines;
	public String currentTitle = "";
	public byte pageCount;
	private TextLayout dialogState;
	/**
	 * Pixel metrics that initPage derives from GameConfig.screenHeight and the font height. columnWidth
	 * and footerY2 end up as the y origins of sideRegion and hoverRegion.
	 */
	int listWidth;
	int scrollLimit;
	int panelHeight2;
	int scrollMin;
	int columnWidth;
	int footerY2;
	int scrollStep;
	int rowHeight;
	String hintText3 = menuDict.get(184);
	private String[] rowLabels;
	private int panelWidth;

	/**
	 * Re-lays out the first region entry through initPage(0), then copies the selected ItemData's
	 * name, level and description into currentTitle, currentIcon and currentHint. This must come
	 * after initPage because initPage also writes currentIcon. Each Hashtable lookup assumes its
	 * key exists; a missing key returns null and the field access throws NullPointerException.
	 */
	public void updateSelection2() {
		this.initPage((short)0);
		byte kind = (byte) ((ItemEntry)GameData.getInstance().regionList.elementAt(0)).kind;
		this.subtitle = ((ItemEntry)GameData.getInstance().regionList.elementAt(0)).title;
		int level = 0;
		String displayName = "";
		String description = "";
		byte sideIndex = 0;
		byte hoverIndex = 0;
		// An absent or inactive region leaves its index at 0, so that region's lookup falls back
		// to the key-0 entry.
		if(GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.isActive()) {
			sideIndex = GameData.getInstance().sideRegion.getSelectedIndex();
		}

		if(GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.isActive()) {
			hoverIndex = GameData.getInstance().hoverRegion.getSelectedIndex();
		}

		// Kinds 0 and 1 use both tables, kind 2 only cacheByKey. Any other kind keeps level 0 and
		// empty strings, which then clear the published title and hint.
		switch(kind) {
			case 0:
			case 1:
				// When unscrolled, cacheByKey wins whenever it is present. Once scrollOffset2 is
				// non-zero, only cacheByIndex is consulted.
				if(this.scrollOffset2 == 0) {
					if(this.cacheByKey != null) {
						displayName = ((ItemData)this.cacheByKey.get(new Integer(hoverIndex))).displayName;
						level = ((ItemData)this.cacheByKey.get(new Integer(hoverIndex))).level;
						description = ((ItemData)this.cacheByKey.get(new Integer(hoverIndex))).description;
					} else if(this.cacheByIndex != null) {
						displayName = ((ItemData)this.cacheByIndex.get(new Integer(sideIndex))).displayName;
						level = ((ItemData)this.cacheByIndex.get(new Integer(sideIndex))).level;
						description = ((ItemData)this.cacheByIndex.get(new Integer(sideIndex))).description;
					}
				} else if(this.cacheByIndex != null) {
					displayName = ((ItemData)this.cacheByIndex.get(new Integer(sideIndex))).displayName;
					level = ((ItemData)this.cacheByIndex.get(new Integer(sideIndex))).level;
					description = ((ItemData)this.cacheByIndex.get(new Integer(sideIndex))).description;
				}
				break;
			case 2:
				if(this.cacheByKey != null) {
					displayName = ((ItemData)this.cacheByKey.get(new Integer(hoverIndex))).displayName;
					level = ((ItemData)this.cacheByKey.get(new Integer(hoverIndex))).level;
					description = ((ItemData)this.cacheByKey.get(new Integer(hoverIndex))).description;
				}
		}

		this.currentIcon = level;
		this.currentHint = description;
		this.currentTitle = displayName;
	}

	/**
	 * Resets state, records the list size in itemCount2, and applies the layout states.
	 * setSoftKeys(1, 4, 2) is applied last on both paths. The layout call that uses the count
	 * and the cursor index runs only for a non-empty list; null and empty lists both give
	 * itemCount2 = 0.
	 */
	public void setItems(byte kind, Vector items) {
		this.resetState();
		if(items != null && !items.isEmpty()) {
			this.itemCount2 = (short)items.size();
			this.adjustScroll(this.itemCount2, this.getCursorIndex(), (short)this.visibleRows);
			this.setSoftKeys(1, 4, 2);
		} else {
			this.itemCount2 = 0;
			this.setSoftKeys(1, 4, 2);
		}
	}

	/**
	 * Directions 1 and 2 move by a row, scrolling at the page edges. Directions 3 and 4 move by a
	 * column, wrapping around. Whatever direction value arrives, even one outside 1 to 4, the
	 * method ends by calling removeItem for the resulting row offset.
	 */
	public void moveCursor(byte direction) {
		switch(direction) {
			case 1:
				if(this.selectedIndex > 0) {
					--this.selectedIndex;
				} else if(this.scrollOffset2 != 0) {
					--this.scrollOffset2;
				}
				break;
			case 2:
				// The step is tentative. If it points past the last item (moveDirection - 1), it
				// is undone. If it leaves the page, it is undone and the page scrolls one row
				// instead. With pageRows 5, moving down from row 4 keeps selectedIndex at 4 and
				// raises scrollOffset2 by one.
				++this.selectedIndex;
				if(this.getRowOffset() > GameData.getInstance().moveDirection - 1) {
					--this.selectedIndex;
				} else if(this.selectedIndex > this.pageRows - 1) {
					--this.selectedIndex;
					++this.scrollOffset2;
				}
				break;
			case 3:
				// Wrapping left from column 0 goes to the last column. If that cell lies past the
				// last item, the column is clamped to the partial last row. For example, with
				// cellSize 4 and moveDirection 10, the clamp gives 10 % 4 - 1 = 1.
				--this.menuFlag;
				if(this.menuFlag < 0) {
					this.menuFlag = (byte)(GameConfig.cellSize - 1);
					if(this.getRowOffset() > GameData.getInstance().moveDirection - 1) {
						this.menuFlag = (byte)(GameData.getInstance().moveDirection % GameConfig.cellSize - 1);
					}
				}
				break;
			case 4:
				++this.menuFlag;
				if(this.menuFlag > GameConfig.cellSize - 1 || this.getRowOffset() > GameData.getInstance().moveDirection - 1) {
					this.menuFlag = 0;
				}
		}

		// Modes -35 and -72 take their action code from hintTable, and every other mode takes it
		// from menuTable. The code is passed to removeItem as its action argument, with the row
		// offset as its entry key.
		if(this.mode != -35 && this.mode != -72) {
			this.selectEntry(GameData.getInstance().menuTable, this.getRowOffset());
		} else {
			this.selectEntry(GameData.getInstance().hintTable, this.getRowOffset());
		}
	}

	/**
	 * Fills infoText and wrappedLines for one info page. It always clears GameData.busy and
	 * currentIcon first, even when page 4 returns early. Page 2 and unknown values append nothing
	 * and leave infoText and wrappedLines unchanged.
	 */
	public void buildInfoText(int page) {
		GameData.getInstance().busy = false;
		this.currentIcon = 0;
		StringBuffer buffer = new StringBuffer();
		switch(page) {
			case 0:
				if(this.compact) {
					buffer.append(this.labelNext2);
					buffer.append(Hero.instance.displayName);
					buffer.append("\n");
					buffer.append(this.labelName);
					buffer.append(Role.getRoleName(Hero.instance.faction));
					buffer.append("\n");
					buffer.append(this.labelCancel2);
					buffer.append(Hero.instance.rage);
					buffer.append("\n");
					buffer.append(this.backLabel);
					// The hero's rank shows faceDict text 100 for rank 1 and text 101 for anything
					// else. Page 4 shows the other role's rank with TextConstants instead.
					buffer.append(Hero.instance.rank == 1? this.tempFaceDict.get(100): this.tempFaceDict.get(101));
					buffer.append("\n");
					buffer.append(this.labelVip);
					buffer.append(Hero.instance.vipLevel == 1? GameConfig.titleText: GameConfig.hintText);
					buffer.append("\n");
				}

				// These pairs print as current/limit. The identity block above them appears only
				// in compact mode.
				buffer.append(this.labelRank);
				buffer.append(Hero.instance.expAmount);
				buffer.append("/");
				buffer.append(Hero.instance.maxHp);
				buffer.append("\n");
				buffer.append(this.labelHpCount);
				buffer.append(Hero.instance.hp);
				buffer.append("/");
				buffer.append(Hero.instance.mp);
				buffer.append("\n");
				buffer.append(this.labelHp);
				buffer.append(Hero.instance.energy);
				buffer.append("/");
				buffer.append(Hero.instance.maxEnergy);
				buffer.append("\n");
				buffer.append(this.labelGold);
				buffer.append(Hero.nextId);
				buffer.append("\n");
				this.appendDetails(buffer, Hero.instance);
				this.infoText = buffer.toString();
				this.wrappedLines = TextUtil.wrapLines(buffer.toString(), this.panelWidth);
				// rowLabels holds the identity values whether or not compact is set, so callers
				// can draw them separately from the wrapped text.
				this.rowLabels = new String[]{Hero.instance.displayName, Role.getRoleName(Hero.instance.faction), "" + Hero.instance.rage, Hero.instance.rank == 1? this.tempFaceDict.get(100): this.tempFaceDict.get(101), Hero.instance.vipLevel == 1? GameConfig.titleText: GameConfig.hintText};
				break;
			// Combat stats, one "label value" line each. Stamina prints as the range
			// manaCost-goldCost.
			case 1:
				buffer.append(this.labelLevel);
				buffer.append(Hero.instance.attackStat);
				buffer.append("\n");
				buffer.append(this.labelStrength);
				buffer.append(Hero.instance.defenseStat);
				buffer.append("\n");
				buffer.append(this.labelSpeed);
				buffer.append(Hero.instance.speedStat);
				buffer.append("\n");
				buffer.append(this.labelDefense);
				buffer.append(Hero.instance.magicStat);
				buffer.append("\n");
				buffer.append(this.labelLuck);
				buffer.append(Hero.instance.luckStat);
				buffer.append("\n");
				buffer.append(this.labelMagic);
				buffer.append(Hero.instance.resistStat);
				buffer.append("\n");
				buffer.append(this.labelStamina);
				buffer.append(Hero.instance.manaCost);
				buffer.append("-");
				buffer.append(Hero.instance.goldCost);
				buffer.append("\n");
				buffer.append(this.labelChat);
				buffer.append(Hero.instance.nameText);
				buffer.append("\n");
				buffer.append(this.labelSkillBar);
				buffer.append(Hero.instance.hitRateText);
				buffer.append("\n");
				buffer.append(this.labelHighlight);
				buffer.append(Hero.instance.dodgeRateText);
				buffer.append("\n");
				buffer.append(this.labelEvade);
				buffer.append(Hero.instance.evadeRateText);
				buffer.append("\n");
				buffer.append(this.labelTurn);
				buffer.append(Hero.instance.turnCount);
				buffer.append("\n");
				buffer.append(this.labelSkillPoints);
				buffer.append(Hero.instance.skillPoints);
				buffer.append("\n");
				buffer.append(this.labelCrit);
				buffer.append(Hero.instance.critRateText);
				buffer.append("\n");
				buffer.append(this.labelBlock);
				buffer.append(Hero.instance.blockRateText);
				buffer.append("\n");
				buffer.append(this.labelMove);
				buffer.append(Hero.instance.moveRange);
				buffer.append("\n");
				buffer.append(this.labelRound);
				buffer.append(Hero.instance.roundCount);
				buffer.append("\n");
				buffer.append(this.labelDealt);
				buffer.append(Hero.instance.damageDealt);
				buffer.append("\n");
				buffer.append(this.labelTaken);
				buffer.append(Hero.instance.damageTaken);
				buffer.append("\n");
				buffer.append(this.labelAttacks);
				buffer.append(Hero.instance.attackCount);
				buffer.append("\n");
				this.infoText = buffer.toString();
				this.wrappedLines = TextUtil.wrapLines(buffer.toString(), this.panelWidth);
				break;
			// Reward and progress totals for the hero, wrapped to panelWidth like pages 0 and 1.
			case 3:
				buffer.append(this.labelRewards);
				buffer.append(Hero.instance.rewardCount);
				buffer.append("\n");
				buffer.append(this.labelLoot);
				buffer.append(Hero.instance.lootCount);
				buffer.append("\n");
				buffer.append(this.labelQuests);
				buffer.append(Hero.instance.questCount);
				buffer.append("\n");
				buffer.append(this.labelItems);
				buffer.append(Hero.instance.itemCount);
				buffer.append("\n");
				buffer.append(this.labelFace);
				buffer.append(Hero.instance.exp);
				buffer.append("\n");
				this.infoText = buffer.toString();
				this.wrappedLines = TextUtil.wrapLines(buffer.toString(), this.panelWidth);
				break;
			case 4:
				// This reads the GameData dialogState, which is a different object from this
				// class's own dialogState field. Without one, the page is left untouched.
				if(GameData.getInstance().dialogState == null) {
					return;
				}

				// Unlike the hero pages, this sets title and currentHint and wraps to
				// GameConfig.screenWidth. infoText keeps whatever value it had before.
				this.title = GameData.getInstance().dialogState.displayName;
				this.currentHint = this.labelHeader;
				buffer.append(this.labelNext2);
				buffer.append(GameData.getInstance().dialogState.displayName);
				buffer.append("\n");
				buffer.append(this.labelName);
				buffer.append(Role.getRoleName(GameData.getInstance().dialogState.faction));
				buffer.append("\n");
				buffer.append(this.labelCancel2);
				buffer.append(GameData.getInstance().dialogState.rage);
				buffer.append("\n");
				buffer.append(this.backLabel);
				buffer.append(GameData.getInstance().dialogState.rank == 1? TextConstants.textOn: TextConstants.textOff);
				buffer.append("\n");
				buffer.append(this.labelVip);
				buffer.append(GameData.getInstance().dialogState.vipLevel == 1? GameConfig.titleText: GameConfig.hintText);
				buffer.append("\n");
				this.appendDetails(buffer, GameData.getInstance().dialogState);
				this.wrappedLines = TextUtil.wrapLines(buffer.toString(), GameConfig.screenWidth);
				this.setSoftKeys(1, 4, 2);
		}

	}

	/**
	 * Appends five labelled lines: title, titleText, tag, description and guildName. A null or
	 * empty value prints textNone, so the line count is always five.
	 */
	private void appendDetails(StringBuffer buffer, Role role) {
		buffer.append(this.labelDetail);
		if(role.title != null && !role.title.equals("")) {
			buffer.append(role.title);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
		buffer.append(this.labelTitle);
		if(role.titleText != null && !role.titleText.equals("")) {
			buffer.append(role.titleText);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
		buffer.append(this.labelFolder);
		if(role.tag != null && !role.tag.equals("")) {
			buffer.append(role.tag);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
		buffer.append(this.labelNote);
		if(role.description != null && !role.description.equals("")) {
			buffer.append(role.description);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
		buffer.append(this.hintLabel);
		if(role.guildName != null && !role.guildName.equals("")) {
			buffer.append(role.guildName);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
	}

	/**
	 * Lays out regionList entry index. It computes pixel metrics, builds sideRegion from
	 * subEntries and hoverRegion from entries, registers every item id with GameHud, wraps the
	 * description into dialogState, builds choiceList runs and itemLabels, and picks a layout
	 * state. resetState and phase = 0 come last. regionList must be populated, for example by
	 * setData(…, true), and baseLayout must be set by the time cellAt is called.
	 */
	public void initPage(short index) {
		this.initLayout();
		TextUtil.showPageButtons = true;
		// screen layout in pixels
		this.listWidth = GameConfig.screenHeight - 38 - 30 >> 1;
		this.listX = 10;
		this.listY = 40;
		this.scrollLimit = 38 + this.listWidth + 2;
		this.panelHeight2 = this.baseLayout.cellAt(2, 1).getWidth() - 12 - 8;
		this.scrollMin = this.listWidth - 2;
		this.scrollStep = 24;
		this.columnWidth = this.scrollLimit + this.scrollMin - 44 - GameConfig.fontHeight - 8;
		this.footerY2 = this.columnWidth + this.scrollStep + GameConfig.fontHeight;
		this.rowHeight = this.scrollLimit;
		int left = this.listX + 4;
		// Small screens move the first region down and the second one up, and widen the left
		// margin by hintText3's width. With screenHeight 240 and fontHeight 16: columnWidth = 142 + 8 =
		// 150 and footerY2 = 174.
		if(GameConfig.screenHeight <= 240) {
			this.columnWidth = this.columnWidth + GameConfig.fontHeight - 8;
			this.footerY2 = this.columnWidth + this.scrollStep;
			left += GameConfig.defaultFont.stringWidth(this.hintText3);
		}

		this.cacheByKey = ((ItemEntry)GameData.getInstance().regionList.elementAt(index)).entries;
		this.cacheByIndex = ((ItemEntry)GameData.getInstance().regionList.elementAt(index)).subEntries;
		// Each row is scrollStep (24) pixels tall, so the region height is the item count times
		// 24. With an empty or absent table, the previous sideRegion in GameData is left as it
		// was.
		if(this.cacheByIndex != null && this.cacheByIndex.size() != 0) {
			GameData.getInstance().sideRegion = new Region(left, this.columnWidth, this.cacheByIndex.size() * this.scrollStep, this.scrollStep, this.cacheByIndex.size(), false);
			GameData.getInstance().sideRegion.setItemCount(this.cacheByIndex.size());
			GameData.playerState.setVisible(true);
			if(this.cacheByIndex != null) {
				Enumeration enumeration = this.cacheByIndex.elements();
				while(enumeration.hasMoreElements()) {
					ItemData data = (ItemData)enumeration.nextElement();
					String description = data.description;
					short id = data.id;
					// Every listed item id is recorded against the current screen id. releaseItems
					// records the same ids again when the entry is released.
					GameHud.getInstance().loadIcon(id, ScreenManager.currentId());
				}
			}
		}

		if(this.cacheByKey != null && this.cacheByKey.size() != 0) {
			// This bump comes after sideRegion has been built, so it changes only later uses of
			// columnWidth. hoverRegion is placed at footerY2.
			if(GameConfig.screenHeight <= 240) {
				this.columnWidth += GameConfig.fontHeight;
			}

			GameData.getInstance().hoverRegion = new Region(left, this.footerY2, this.cacheByKey.size() * this.scrollStep, this.scrollStep, this.cacheByKey.size(), false);
			GameData.getInstance().hoverRegion.setItemCount(this.cacheByKey.size());
			GameData.playerState.setVisible(true);
			if(this.cacheByKey != null) {
				Enumeration enumeration = this.cacheByKey.elements();
				while(enumeration.hasMoreElements()) {
					ItemData data = (ItemData)enumeration.nextElement();
					String description = data.description;
					short id = data.id;
					GameHud.getInstance().loadIcon(id, ScreenManager.currentId());
				}
			}
		}

		ItemEntry entry = (ItemEntry)GameData.getInstance().regionList.elementAt(index);
		// choiceList starts empty on every call, so runs from a previously laid-out entry never
		// carry over.
		GameData.getInstance().choiceList = new Vector(1, 1);
		this.currentIcon = this.colorFor(entry.itemId);
		this.subtitle = entry.title;
		String expanded = TextUtil.expandPlaceholders(entry.description);
		// The TextLayout is created once and reused until clearState nulls it.
		if(this.dialogState == null) {
			this.dialogState = new TextLayout();
		}

		this.dialogState.layoutText(this.menuDict.get(9) + entry.itemId + "\n" + expanded, 0, TextUtil.getInnerRightEdge());
		this.pageCount = (byte)this.dialogState.lineCount;
		// texts and flags are parallel arrays, so flags must be at least as long as texts.
		// A flagged line gets the menuDict 189 suffix on every wrapped part and is drawn in
		// colorPalette[0]; other lines use colour 0.
		if(entry.texts != null) {
			for(byte line = 0; line < entry.texts.length; ++line) {
				String[] wrapped = TextUtil.wrapLines(entry.texts[line], TextUtil.getRightEdge());

				for(byte part = 0; part < wrapped.length; ++part) {
					TextRun run = new TextRun();
					run.text = wrapped[part] + (entry.flags[line] == 1?this.menuDict.get(189):"");
					run.color = entry.flags[line] == 1? GameConfig.colorPalette[0]:0;
					GameData.getInstance().choiceList.addElement(run);
				}
			}

			// This adds the number of source lines plus one, not the number of wrapped parts. The
			// byte cast wraps counts above 127.
			this.pageCount += (byte)(entry.texts.length + 1);
		}

		// When both count and bonus are zero, itemLabels keeps its previous value. For count 3 and
		// bonus 50, the label is noneText + emptyText2 + "3 " + labelBonus + "50".
		if(entry.count != 0 || entry.bonus != 0) {
			this.itemLabels = new String[1];
			this.itemLabels[0] = this.noneText;
			if(entry.count != 0) {
				this.itemLabels[0] = this.itemLabels[0] + this.emptyText2 + entry.count + " ";
			}

			if(entry.bonus != 0) {
				int start = 0;
				int bonus = entry.bonus;
				this.itemLabels[0] = this.itemLabels[0] + this.labelBonus + bonus;
			}
		}

		// Kinds 1 and 2 have their own layout states. Otherwise a missing or flagged first line
		// gives 100, and the rest give 20. A non-null but empty flags array throws here.
		if(entry.kind == 1) {
			this.setSoftKeys(1, 12, 2);
		} else if(entry.kind == 2) {
			this.setSoftKeys(1, 13, 2);
		} else if(entry.flags == null || entry.flags[0] == 1) {
			this.setSoftKeys(1, 100, 2);
		} else if(entry.states[0] == 1) {
			this.setSoftKeys(1, 20, 2);
		} else {
			this.setSoftKeys(1, 20, 2);
		}

		this.resetState();
		this.phase = 0;
	}

	/**
	 * Drops this screen's lists, caches and regions, both locally and in GameData. After this,
	 * regionList is null, so initPage, updateSelection2 and removeItem with a non-zero action need
	 * setData(…, true) to run again first.
	 */
	public void clearState() {
		this.itemLabels = null;
		this.wrappedLines = null;
		GameData.getInstance().choiceList = null;
		GameData.getInstance().regionList = null;
		this.cacheByKey = null;
		this.cacheByIndex = null;
		GameData.getInstance().sideRegion = null;
		GameData.getInstance().hoverRegion = null;
		GameData.playerState.setVisible(false);
		if(this.dialogState != null) {
			this.dialogState = null;
		}

	}

	/**
	 * Resets the row selection and records every item id of the three tables of entry index with
	 * GameHud under the current screen id.
	 */
	public void releaseItems(short index, boolean flag) {
		this.selectedIndex = 0;
		ItemEntry entry = (ItemEntry)GameData.getInstance().regionList.elementAt(index);
		Hashtable entries = entry.entries;
		Hashtable subEntries = entry.subEntries;
		Hashtable extraEntries = entry.extraEntries;
		if(entries != null) {
			byte size = (byte)entries.size();

			// The loop assumes the keys are exactly the Integers 0 to size - 1. A gap makes get
			// return null and throw. The byte size wraps for more than 127 entries.
			for(byte i = 0; i < size; ++i) {
				short id = ((ItemData)entries.get(new Integer(i))).id;
				GameHud.getInstance().loadIcon(id, ScreenManager.currentId());
			}
		}

		if(subEntries != null) {
			byte size = (byte)subEntries.size();

			for(byte i = 0; i < size; ++i) {
				short id = ((ItemData)subEntries.get(new Integer(i))).id;
				GameHud.getInstance().loadIcon(id, ScreenManager.currentId());
			}
		}

		if(extraEntries != null) {
			byte size = (byte)extraEntries.size();

			for(byte i = 0; i < size; ++i) {
				short id = ((ItemData)extraEntries.get(new Integer(i))).id;
				GameHud.getInstance().loadIcon(id, ScreenManager.currentId());
			}
		}

	}

	/**
	 * Reports the action on the last ActionEntry of GameData.itemList, then removes that entry's
	 * value from the root entry's parallel arrays. It does nothing when GameData.itemList is null;
	 * this checks the GameData list, not this class's own itemList.
	 */
	public void removeItem(byte action, byte entryKey) {
		if(GameData.getInstance().itemList == null) {
			return;
		}

		ActionEntry lastEntry = (ActionEntry)GameData.getInstance().itemList.elementAt(GameData.getInstance().itemList.size() - 1);
		if(action == 0) {
			PacketSender.getInstance().sendTradeRequest(GameData.getInstance().mainMenu.roleId, (byte) lastEntry.targetId, lastEntry.value);
		} else {
			// The extra value sent is the ItemData value stored under entryKey in the first region
			// entry, or 0 when that entry has no table.
			ItemEntry entry = (ItemEntry)GameData.getInstance().regionList.elementAt(0);
			if(entry.entries == null) {
				PacketSender.getInstance().sendItemValue(GameData.getInstance().mainMenu.roleId, (byte) lastEntry.targetId, lastEntry.value, 0);
			} else {
				ItemData data = (ItemData)entry.entries.get(new Integer(entryKey));
				PacketSender.getInstance().sendItemValue(GameData.getInstance().mainMenu.roleId, (byte) lastEntry.targetId, lastEntry.value, data.value);
			}
		}

		ActionEntry root = (ActionEntry)GameData.getInstance().itemList.elementAt(0);
		int[] ids = root.ids;
		String[] names = root.names;
		short[] kinds = root.kinds;
		ActionEntry[][] children = root.children;
		int[] newIds = null;
		String[] newNames = null;
		short[] newKinds = null;
		ActionEntry[][] newChildren = null;
		this.itemCount2 = 0;
		// With no ids, or only one, all four arrays become null and itemCount2 stays 0.
		if(ids != null && ids.length > 1) {
			this.itemCount2 = (short)(ids.length - 1);
			newIds = new int[ids.length - 1];
			newNames = new String[ids.length - 1];
			newKinds = new short[ids.length - 1];
			newChildren = new ActionEntry[ids.length - 1][];
			byte count = 0;

			// copy every entry except the one just acted on
			for(byte i = 0; i < ids.length; ++i) {
				// This assumes exactly one id equals lastEntry.value. With none, the last copy
				// lands past the shortened arrays and throws ArrayIndexOutOfBoundsException. With
				// several, all of them are dropped and the tail keeps default values. For example,
				// ids {5, 7, 9} with value 7 become {5, 9}, and itemCount2 becomes 2.
				if(ids[i] != lastEntry.value) {
					newIds[count] = ids[i];
					newNames[count] = names[i];
					newKinds[count] = kinds[i];
					newChildren[count] = children[i];
					++count;
				}
			}
		}

		root.ids = newIds;
		root.names = newNames;
		root.kinds = newKinds;
		root.children = newChildren;
		// The visible labels now share the new names array with the root entry.
		this.itemLabels = newNames;
		this.setSoftKeys(1, 100, 100);
		this.popState();
	}

	/**
	 * Stores the vector as GameData.regionList or as this class's itemList, picks the layout
	 * state, then sizes the list. Both checks below read the current state of both lists, not only
	 * the one just stored.
	 */
	public void setData(Vector data, boolean toRegions) {
		if(toRegions) {
			GameData.getInstance().regionList = data;
		} else {
			this.itemList = data;
		}

		if(this.mode == -48) {
			if(this.itemList != null) {
				this.setSoftKeys(1, 4, 2);
			} else {
				this.setSoftKeys(1, 100, 2);
			}
		} else {
			this.setSoftKeys(1, 4, 2);
		}

		this.busy = true;
		// busy was set just above, so only the list checks decide whether this block runs.
		if(this.busy && GameData.getInstance().regionList != null && !GameData.getInstance().regionList.isEmpty()) {
			// Rows that fit below the cursor area, after a 31-pixel margin and two font lines.
			// With screenHeight 320, extent 40 and fontHeight 16: (320 - 40 - 31 - 32) / 16 = 13 rows.
			this.visibleRows = (byte)((GameConfig.screenHeight - this.cursor.extent - 31 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
			this.itemCount2 = (short)GameData.getInstance().regionList.size();
		}

		// When itemList is also non-empty, its size overrides the regionList count set above, even
		// on a call that stored regionList.
		if(this.busy && this.itemList != null && !this.itemList.isEmpty()) {
			this.visibleRows = (byte)((GameConfig.screenHeight - this.cursor.extent - 31 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
			this.itemCount2 = (short)this.itemList.size();
		}

	}

    // ---- moved from ActionController.7.java ----
    /*
 * A touch-input controller for one screen. handleInput picks a hit-test layout from
 * lastInputState, and most layouts share one pattern. The list rectangle is found from a start y,
 * a row height and min(phase, visibleRows), and a tap maps to a row by integer division. Tapping
 * the row already in selectedIndex runs processCommand; any other row only moves selectedIndex.
 * Other layouts forward taps to the Keypad cursor, AppState's focus and main regions, the soft-key
 * bar, canvasPanel or animator. handleSelection turns soft-key, cursor and main-region input into
 * a tab state and an action.
 */
    /**
 * Most fields are public and are read and written by other screens' code, so their values can
 * change between calls to handleInput.
 */
    public boolean secondaryFlag;
    public final String menuText92 = menuDict.get(92);
    public final String cmdFallback = menuDict.get(95);
    public final String cmdSortUp = menuDict.get(114);
    public final String cmdHint = menuDict.get(119);
    private short auxValue;
    private short scrollOffset;
    /**
     * Absolute slot index chosen in layout 60: the tapped visible slot plus hoverIndex.
     */
    private byte focusSlotIndex;
    private byte hoverIndex;
    /**
     * Visible slot last tapped in layout 60, clamped to at most 5.
     */
    private byte activeHoverIndex;
    public int auxCount;
    public boolean layoutChanged;
    short baseY;
    private byte headerStyle;
    /**
     * When true, handleSelection neither forwards touches to the soft-key bar nor resets the
     * cursor, and never runs the selected action.
     */
    private boolean inputLocked;
    /**
     * Start y of the list in layout -85.
     */
    private int listTopY = 42;
    short leftEdge;
    short itemSpacing;
    short arrowY;
    short slotWidth;
    /**
     * Arrow hit boxes in layout 60 are arrowSize << 1 = 18 pixels wide.
     */
    private short arrowSize = 9;
    /**
     * Start y of the trait list in layout -7 when cursorState is 3.
     */
    private int bottomY;
    /**
     * panelX and headerY anchor the toggle button and tab strip hit-tested in layout -81.
     */
    private int panelX;
    private int headerY;
    public Region backButton;
    /**
     * In layout -55 the list starts one font height below this y, and the arrow buttons sit above
     * it.
     */
    private int bottomY2;

    /**
     * Runs the first switch unconditionally, then the second switch only when no confirmation is
     * pending and no ChatPanel exists, then the scroll-bar block. Each branch is an else-if chain,
     * so only the first matching target reacts.
     */
    private void handleTouchInput() {
        switch (mode) {
            case -85: {
                int footerY = GameConfig.screenHeight - GameConfig.fontHeight - 6 - 4;
                int halfWidth = GameConfig.screenWidth >> 1;
                // Rows here are two font heights tall. With phase 7, visibleRows 5 and fontHeight
                // 12 the list is 5*2*12 = 120 pixels high.
                short listHeight = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * 2 * GameConfig.fontHeight);
                // The height is reduced by 2 so a tap on the last two pixels misses. Example: tapY
                // 90 with listTopY 42 gives (90-42)/24 = row 2. Failing that, taps in the bottom
                // band from a quarter to half width call onKeyReleased, and from half to three
                // quarters call onKeyRepeat.
                if (GameCanvas.getInstance().consumeTap(12, listTopY, GameConfig.screenWidth - 24, listHeight - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - listTopY) / (2 * GameConfig.fontHeight)); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                else if (GameCanvas.getInstance().consumeTap(halfWidth >> 1, GameConfig.screenHeight - 2 * GameConfig.fontHeight, halfWidth >> 1, 2 * GameConfig.fontHeight)) onKeyReleased();
                else if (GameCanvas.getInstance().consumeTap(halfWidth, GameConfig.screenHeight - 2 * GameConfig.fontHeight, halfWidth >> 1, 2 * GameConfig.fontHeight)) onKeyRepeat();
                break;
            }
            // Layouts -72 and -35 have no local hit test and defer entirely to updateSelection.
            case -72:
            case -35:
                updateSelection();
                break;
            case -55: {
                int partyStartY = bottomY2 + GameConfig.fontHeight;
                int partyX = GameConfig.screenWidth >> 1;
                // Rows in this layout are Config2.cellSize tall instead of a font height.
                short partyH = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * Config2.cellSize);
                // If the list is missed, arrow buttons three spaces wide, 24 pixels left and right
                // of centre, start 6 plus a font height above bottomY2.
                if (GameCanvas.getInstance().consumeTap(12, partyStartY, GameConfig.screenWidth - 24, partyH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - partyStartY) / Config2.cellSize); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                else if (GameCanvas.getInstance().consumeTap(partyX - 24 - GameConfig.spaceWidth * 3, bottomY2 - 6 - GameConfig.fontHeight, GameConfig.spaceWidth * 3, 2 * GameConfig.fontHeight)) onKeyReleased();
                else if (GameCanvas.getInstance().consumeTap(partyX + 24, bottomY2 - 6 - GameConfig.fontHeight, GameConfig.spaceWidth * 3, 2 * GameConfig.fontHeight)) onKeyRepeat();
                break;
            }
            case -48: {
                cursor.reset();
                // The row count comes from AppState.listSizes[listIndex] rather than phase, still
                // capped at visibleRows, one font height per row.
                short listH = (short)((GameData.listSizes[activeSlot] > visibleRows ? visibleRows : GameData.listSizes[activeSlot]) * GameConfig.fontHeight);
                // Rows start 8 pixels below cursor.top, so the same 8 is subtracted before
                // dividing by the row height.
                if (GameCanvas.getInstance().consumeTap(12, cursor.top + 8, GameConfig.screenWidth - 24, listH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - cursor.top - 8) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                break;
            }
            case -43: {
                // getRect yields x, y, width and height in that order, as passed to consumeTap.
                short[] cursorRect = cursor.getRect();
                // Targets are tested in order: cursor, then focus region, then main region. The
                // winner is enabled, the others disabled, and setModeSelection gets -1, 10 or
                // Constants.defaultMode. A region reporting isExit also runs processCommand.
                if (GameCanvas.getInstance().consumeTap(cursorRect[0], cursorRect[1], cursorRect[2], cursorRect[3])) { cursor.reset(); if (cursor.active) { cursor.active = true; GameData.getInstance().mainRegion.setEnabled(false); GameData.getInstance().focusRegion.setEnabled(false); resetState(); setModeSelection((byte)-1); } }
                else if (GameCanvas.getInstance().consumeTap(GameData.getInstance().focusRegion.left, GameData.getInstance().focusRegion.top, GameData.getInstance().focusRegion.width, GameData.getInstance().focusRegion.height)) { GameData.getInstance().focusRegion.press(); if (GameData.getInstance().focusRegion.wasPressed()) { GameData.getInstance().focusRegion.setEnabled(true); GameData.getInstance().mainRegion.setEnabled(false); cursor.active = false; resetState(); setModeSelection((byte)10); if (GameData.getInstance().focusRegion.isExit()) processCommand(); } }
                else if (GameCanvas.getInstance().consumeTap(GameData.getInstance().mainRegion.left, GameData.getInstance().mainRegion.top, GameData.getInstance().mainRegion.width, GameData.getInstance().mainRegion.height)) { GameData.getInstance().mainRegion.press(); if (GameData.getInstance().mainRegion.wasPressed()) { GameData.getInstance().mainRegion.setEnabled(true); GameData.getInstance().focusRegion.setEnabled(false); cursor.active = false; resetState(); setModeSelection(GameConfig.cursorIndex); if (GameData.getInstance().mainRegion.isExit()) processCommand(); } }
                break;
            }
            case -39: {
                // Same pattern as -43 with the AppState keypad added first. The four targets lead
                // to setMode with -1, -1, 2 and 3, and each deactivates the keypads it did not
                // pick.
                short[] bounds9 = GameData.getInstance().keypad.getRect();
                short[] bounds10 = cursor.getRect();
                if (GameCanvas.getInstance().consumeTap(bounds9[0], bounds9[1], bounds9[2], bounds9[3])) { GameData.getInstance().keypad.reset(); if (GameData.getInstance().keypad.active) { GameData.getInstance().keypad.active = true; GameData.getInstance().mainRegion.setEnabled(false); GameData.getInstance().focusRegion.setEnabled(false); cursor.active = false; setMode((byte)-1); } }
                else if (GameCanvas.getInstance().consumeTap(bounds10[0], bounds10[1], bounds10[2], bounds10[3])) { cursor.reset(); if (cursor.active) { cursor.active = true; GameData.getInstance().mainRegion.setEnabled(false); GameData.getInstance().focusRegion.setEnabled(false); GameData.getInstance().keypad.active = false; setMode((byte)-1); } }
                else if (GameCanvas.getInstance().consumeTap(GameData.getInstance().focusRegion.left, GameData.getInstance().focusRegion.top, GameData.getInstance().focusRegion.width, GameData.getInstance().focusRegion.height)) { GameData.getInstance().focusRegion.press(); if (GameData.getInstance().focusRegion.wasPressed()) { GameData.getInstance().focusRegion.setEnabled(true); GameData.getInstance().mainRegion.setEnabled(false); GameData.getInstance().keypad.active = false; cursor.active = false; setMode((byte)2); if (GameData.getInstance().focusRegion.isExit()) processCommand(); } }
                else if (GameCanvas.getInstance().consumeTap(GameData.getInstance().mainRegion.left, GameData.getInstance().mainRegion.top, GameData.getInstance().mainRegion.width, GameData.getInstance().mainRegion.height)) { GameData.getInstance().mainRegion.press(); if (GameData.getInstance().mainRegion.wasPressed()) { GameData.getInstance().mainRegion.setEnabled(true); GameData.getInstance().focusRegion.setEnabled(false); GameData.getInstance().keypad.active = false; cursor.active = false; setMode((byte)3); if (GameData.getInstance().mainRegion.isExit()) processCommand(); } }
                break;
            }
            case -33:
            case -32:
            case -31: {
                cursor.reset();
                // A tap registered on the cursor switches the tab through updateTab.
                // cursor.consume follows so the same tap is not handled again.
                if (cursor.hasTap()) { updateTab(); cursor.consume(); }
                // The list starts one pixel below a font-height header under cursor.top.
                int shopStartY = cursor.top + GameConfig.fontHeight + 1; short shopHeight = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * GameConfig.fontHeight);
                if (GameCanvas.getInstance().consumeTap(12, shopStartY, GameConfig.screenWidth - 24, shopHeight - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - shopStartY) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                break;
            }
            case -26:
                // The null check lets this layout run before canvasPanel exists.
                if (getInstance().canvasPanel != null) getInstance().canvasPanel.handleTouch();
                break;
            case -6: {
                // The index is read before and after the touch. An unchanged index, as when the
                // key already selected is tapped, runs processCommand.
                byte prevIndex = softKeyBar.getSelectedIndex();
                softKeyBar.handleTouch();
                if (prevIndex == softKeyBar.getSelectedIndex()) processCommand();
                break;
            }
            case 11:
                // update runs before advance on every input pass in layout 11.
                animator.update(); animator.advance();
                break;
            case 61:
                if (!this.finished) {
                    cursor.active = true;
                    cursor.reset();
                    // dispatchSelection fires only when the cursor index differs from cursorState.
                    // cursorState is updated first, so it fires once per change.
                    if (cursorState != cursor.getIndex()) { cursorState = cursor.getIndex(); dispatchSelection(); }
                }
                break;
            case 63: {
                cursor.reset();
                if (cursor.hasTap()) { enterMenu(); cursor.consume(); }
                // The option list starts 4 pixels below a font-height header under cursor.top.
                int optStartY = cursor.top + GameConfig.fontHeight + 4;
                short optH = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * GameConfig.fontHeight);
                if (GameCanvas.getInstance().consumeTap(12, optStartY, GameConfig.screenWidth, optH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - optStartY) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                break;
            }
            default:
                break;
        }
        // Layouts in this switch are blocked both by a pending confirmation (value 2) and by an
        // open ChatPanel.
        if (phase != 2 && ActiveSession.instance == null) {
            switch (mode) {
                case -127:
                    // Runs only while AppState holds a pendingEntry.
                    if (GameData.getInstance().pendingEntry != null) handleTouch();
                    break;
                case -91: {
                    // A fixed start: with fontHeight 12 it is 12/2 + 38 = 44.
                    int item91StartY = GameConfig.fontHeight / 2 + 38;
                    short item91H = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * GameConfig.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, item91StartY, GameConfig.screenWidth, item91H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - item91StartY) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    break;
                }
                case -89:
                case -87: {
                    // The list starts 4 pixels below the vertical centre; with screenHeight 320
                    // that is 164.
                    int item87StartY = (GameConfig.screenHeight >> 1) + 4;
                    short item87H = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * GameConfig.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, item87StartY, GameConfig.screenWidth, item87H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - item87StartY) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    break;
                }
                case -88:
                    // A tap anywhere on screen opens layout -87 with menu string 188 and restarts
                    // frameCounter.
                    if (GameCanvas.getInstance().consumeTap(0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) { openScreen((byte)-87, menuDict.get(188)); frameCounter = 0; }
                    break;
                case -86:
                    // Two bands a quarter-screen tall, each inset 24 pixels from the sides. With
                    // screenHeight 320 the upper band spans y 38 to 118 and calls onKeyPressed.
                    // The lower band spans 202 to 282 and calls tickState.
                    if (GameCanvas.getInstance().consumeTap(24, 38, GameConfig.screenWidth - 48, GameConfig.screenHeight >> 2)) onKeyPressed();
                    else if (GameCanvas.getInstance().consumeTap(24, GameConfig.screenHeight - 38 - (GameConfig.screenHeight >> 2), GameConfig.screenWidth - 48, GameConfig.screenHeight >> 2)) tickState();
                    break;
                case -81: {
                    cursor.reset();
                    // A cursor tap releases and disables backButton; otherwise the cursor is
                    // deactivated and backButton is pressed on every pass.
                    if (cursor.hasTap()) { releaseBackButton(); backButton.setEnabled(false); cursor.consume(); }
                    else { cursor.active = false; backButton.press(); }
                    // tapX is copied before the hit tests so it can be adjusted for the tab index
                    // below.
                    int tbX = GameCanvas.getInstance().tapX;
                    // The toggle button is 26 by 27 at panelX + 165. Next the tab strip,
                    // 8*(hitMode+hitType)+22 wide, is checked. Taps right of the toggle are
                    // shifted left 26 to skip its gap, and the tab is (x - panelX + 11) / 22; with
                    // panelX 10 and tapX 65 that is 66/22 = 3.
                    if (GameCanvas.getInstance().consumeTap(panelX - 11 + 176, headerY, 26, 27)) GameHud.getInstance().toggleFrame();
                    else if (GameCanvas.getInstance().consumeTap(panelX - 10, headerY, 8 * (GameHud.getInstance().slotWidth + GameHud.getInstance().slotGap) + 22, GameConfig.rowHeight)) { if (GameCanvas.getInstance().tapX > panelX - 11 + 176 + 26) tbX -= 26; applyKeySelection((tbX - panelX + 11) / 22); }
                    break;
                }
                case -80:
                case -10:
                case 1:
                    // Requires itemLabels; the height uses the full label count, not visibleRows.
                    // A new selection also sets scroll text for the label at getCursorIndex,
                    // limited to screenWidth - 38.
                    if (itemLabels != null && GameCanvas.getInstance().consumeTap(12, listTop, GameConfig.screenWidth, itemLabels.length * Config2.cellSize - 2)) { short tapped = (short)((GameCanvas.getInstance().tapY - listTop) / Config2.cellSize); if (selectedIndex == tapped) processCommand(); else { selectedIndex = tapped; setScrollText(itemLabels[getCursorIndex()], (short)(GameConfig.screenWidth - 38)); } }
                    break;
                case -51:
                case 34: {
                    // The list starts below a header at 38 + fontHeight + 5.
                    int list34StartY = 38 + GameConfig.fontHeight + 5;
                    short list34H = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * GameConfig.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, list34StartY, GameConfig.screenWidth, list34H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - list34StartY) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    break;
                }
                case -50:
                    canvasPanel.handleTouch();
                    break;
                case -44: {
                    int item44Offset = 0;
                    int item44StartY;
                    // A nonzero headerStyle adds a second header line; with fontHeight 12 the list
                    // starts at 40 instead of 28.
                    if (headerStyle != 0) item44StartY = GameConfig.fontHeight * 2 + 16;
                    else item44StartY = GameConfig.fontHeight + 16;
                    short item44H = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * GameConfig.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, item44StartY, GameConfig.screenWidth, item44H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - item44StartY) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    break;
                }
                case -36: {
                    int item36StartY = 38 + GameConfig.fontHeight + 4;
                    short item36H = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * GameConfig.fontHeight);
                    // Besides moving the selection, a new row shows its details through
                    // showRowDetails.
                    if (GameCanvas.getInstance().consumeTap(12, item36StartY, GameConfig.screenWidth, item36H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - item36StartY) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else { selectedIndex = tappedRow; loadItems(getCursorIndex()); } }
                    break;
                }
                case -16:
                case -15: {
                    // The list starts below a quarter-screen panel; with screenHeight 320 that is
                    // 38 + 80 + 10 = 128.
                    short charTabY = (short)(38 + (GameConfig.screenHeight >> 2) + 2 + 8);
                    byte charRowH = GameConfig.fontHeight;
                    // In cursor state 2 rows are 25 pixels tall instead of a font height.
                    if (cursorState == 2) charRowH = 25;
                    short charRows = itemCount2 > visibleRows ? (short) visibleRows : itemCount2;
                    if (GameCanvas.getInstance().consumeTap(12, charTabY, GameConfig.screenWidth, (short)(charRows * charRowH) - 2)) {
                        short tappedRow = (short)((GameCanvas.getInstance().tapY - charTabY) / charRowH);
                        if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow;
                    }
                    break;
                }
                case -11: {
                    // The mode is read before cursor.reset so a change can be detected afterwards.
                    byte prevMode = cursor.getIndex();
                    cursor.reset();
                    GameData.getInstance().mainRegion.press();
                    // The cursor stays active only while the main region reports no press.
                    cursor.active = !GameData.getInstance().mainRegion.wasPressed();
                    byte newMode = cursor.getIndex();
                    // A positive stored fileBuffer value for the new mode is restored into the
                    // main region.
                    if (GameData.fileBuffer[newMode] > 0) GameData.getInstance().mainRegion.setValue(GameData.fileBuffer[newMode]);
                    // changeMode runs only when the mode changed. Both calls below receive the
                    // cardTable entry keyed by the current cursor index and the main region's
                    // value.
                    if (prevMode != newMode) fireEvents((int) newMode);
                    updateFromMap((Hashtable)GameData.getInstance().cardTable.get(new Integer(cursor.getIndex())), GameData.getInstance().mainRegion.getValue());
                    getInstance().selectEntry((Hashtable)GameData.getInstance().cardTable.get(new Integer(cursor.getIndex())), GameData.getInstance().mainRegion.getValue());
                    break;
                }
                case -7:
                    cursor.reset();
                    // cursorState follows the cursor index on every pass. Only state 3 shows a
                    // tappable list at bottomY; other states hand touches to canvasPanel.
                    cursorState = cursor.getIndex();
                    if (cursor.hasTap()) { rebuildTab(); cursor.consume(); }
                    if (cursorState == 3) {
                        short traitListH = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * GameConfig.fontHeight);
                        if (GameCanvas.getInstance().consumeTap(12, bottomY, GameConfig.screenWidth, traitListH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - bottomY) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    } else canvasPanel.handleTouch();
                    break;
                // All six layouts share the soft-key and tab logic of handleSelection.
                case 10:
                case 36:
                case 37:
                case 38:
                case 39:
                case 45:
                    handleSelection();
                    break;
                case 35: {
                    cursor.reset();
                    short alt35RowH;
                    // The row count comes from AppState.keyBuffer[faceIndex2], capped at
                    // visibleRows.
                    if (GameData.keyBuffer[faceIndex] > visibleRows) alt35RowH = (short)(visibleRows * GameConfig.fontHeight);
                    else alt35RowH = (short)(GameData.keyBuffer[faceIndex] * GameConfig.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, cursor.top + 8, GameConfig.screenWidth, alt35RowH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - cursor.top - 8) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    break;
                }
                case 42: {
                    cursor.reset();
                    // A cursor tap stores the index as rowCount and cursorState, clears
                    // scrollOffset, resets state and flags layoutChanged before updating the item
                    // count.
                    if (cursor.hasTap()) { GameData.getInstance().rowCount = cursor.getIndex(); cursorState = cursor.getIndex(); scrollOffset = 0; resetState(); layoutChanged = true; updateItemCount(); cursor.consume(); }
                    short item42H = (short)((itemCount2 > visibleRows ? (short) visibleRows : itemCount2) * GameConfig.fontHeight);
                    // Choosing a different row also clears scrollOffset.
                    if (GameCanvas.getInstance().consumeTap(12, cursor.top + 8, GameConfig.screenWidth, item42H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - cursor.top - 8) / GameConfig.fontHeight); if (selectedIndex == tappedRow) processCommand(); else { selectedIndex = tappedRow; scrollOffset = 0; } }
                    break;
                }
                case 60: {
                    int reorderStartY = 36;
                    short reorderSlotW = (short)(slotWidth + GameConfig.fontHeight + 5);
                    // Slots are slotWidth + fontHeight + 5 tall from y 36, with strict bounds, so
                    // a tap on a boundary picks nothing. With slotWidth 20 and fontHeight 12 the
                    // slot is 37 tall; tapY 100 gives 64, inside (37, 74), so i is 1.
                    for (int i = 0; i < PartyData.members.length; i++) { if (GameCanvas.getInstance().tapY - 36 > reorderSlotW * i && GameCanvas.getInstance().tapY - 36 < reorderSlotW * (i + 1) && focusSlotIndex != (byte)(i + hoverIndex)) { focusSlotIndex = (byte) i; if (hoverIndex > 0) focusSlotIndex += hoverIndex; activeHoverIndex = (byte) i; if (activeHoverIndex > 5) activeHoverIndex = 5; } }
                    // Two 18-pixel arrow strips, screenHeight - 80 tall, are tested independently
                    // rather than as else-if.
                    if (GameCanvas.getInstance().consumeTap(leftEdge, arrowY, arrowSize << 1, GameConfig.screenHeight - 30 - 50)) onKeyReleased();
                    if (GameCanvas.getInstance().consumeTap(itemSpacing - (arrowSize << 1), arrowY, arrowSize << 1, GameConfig.screenHeight - 30 - 50)) onKeyRepeat();
                    break;
                }
                case 61:
                    if (!this.finished) {
                        // The list starts 25 pixels below the cursor bounds' y.
                        int shopStartY61 = cursor.getBounds()[1] + 25;
                        byte shopRowH = Config2.cellSize;
                        if (cursorState == 2) shopRowH = 25;
                        short shopRows = itemCount2 > visibleRows ? (short) visibleRows : itemCount2;
                        if (GameCanvas.getInstance().consumeTap(12, shopStartY61, GameConfig.screenWidth, (short)(shopRows * shopRowH) - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - shopStartY61) / shopRowH); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    }
                    break;
                default:
                    break;
            }
        }
        // Scroll bar: the upper half of the bar calls onKeyPressed, the lower half tickState
        if (GameCanvas.getInstance().barVisible) {
            // Set whenever the bar is active, whether or not a half is hit.
            GameCanvas.getInstance().scrollbarHandled = true;
            byte thumbW = ScrollableText.trackWidth;
            byte thumbH = ScrollableText.trackPadding;
            short barX = GameCanvas.getInstance().barX;
            short barY = GameCanvas.getInstance().barTop;
            // Each half covers barLength/2 plus thumbH, so the halves overlap by thumbH around the
            // middle.
            int barLength = GameCanvas.getInstance().barBottom - GameCanvas.getInstance().barTop;
            int hitWidth = thumbW * 2;
            // Presses are checked before taps, and the upper half wins any overlap. With barY 50,
            // bottom 250 and thumbH 6, the upper half spans 44 to 150 and the lower 144 to 250, so
            // y 147 calls onKeyPressed.
            if (GameCanvas.getInstance().isHeldIn(barX - thumbW, barY - thumbH, hitWidth, (barLength >> 1) + thumbH)) {
                onKeyPressed();
            } else if (GameCanvas.getInstance().isHeldIn(barX - thumbW, barY + (barLength >> 1) - thumbH, hitWidth, (barLength >> 1) + thumbH)) {
                tickState();
            } else if (GameCanvas.getInstance().consumeTap(barX - thumbW, barY - thumbH, hitWidth, (barLength >> 1) + thumbH)) {
                onKeyPressed();
            } else if (GameCanvas.getInstance().consumeTap(barX - thumbW, barY + (barLength >> 1) - thumbH, hitWidth, (barLength >> 1) + thumbH)) {
                tickState();
            }
        }
    }


    /**
     * Turns touches into a tab state: 1 for a main-region press, 2 for a cursor change, 0 when the
     * soft-key bar is active. Later checks overwrite earlier ones in the same call.
     */
    private void handleSelection() {
        // Read before cursor.reset so a change of index can be detected.
        byte prevIndex = cursor.getIndex();
        if (!inputLocked) {
            softKeyBar.handleTouch();
            cursor.reset();
        }
        // The main region is pressed on every call, even while inputLocked is set.
        GameData.getInstance().mainRegion.press();
        if (GameData.getInstance().mainRegion.wasPressed()) {
            getInstance().setTabState(1);
        }
        // A cursor change stores the new index in cursorPos and runs runSelectedAction
        // immediately.
        if (cursor.active && !inputLocked && prevIndex != cursor.getIndex()) {
            getInstance().setTabState(2);
            cursorPos = cursor.getIndex();
            runSelectedAction();
        }
        // Checked last, so an active soft-key bar resets cursorPos and wins over tab states 1 and
        // 2 set above.
        if (softKeyBar.getActive()) {
            cursorPos = 0;
            getInstance().setTabState(0);
            softKeyBar.handleTouch();
            softKeyBar.setActive(true);
        }
    }

    // ---- moved from ActionController.8.java ----
    /*
 * Builds context menus and dispatches commands for whatever list or dialog is current, using
 * labels read from two string tables when the object is constructed. processCommand branches first
 * on the mode byte and then on commandData[1], on the cursor row and on shared state in the
 * GameData singleton and Hero.instance. Most branches collect labels into an array and pass it,
 * together with mode, to GameHud.showOptions. The other branches send a request through
 * PacketSender, usually after GameCanvas.setDialogOpen(true), or add and remove screens through
 * ScreenManager. Because the label fields are filled in declaration order, both StringTable fields
 * must stay declared above every label that reads them.
 */
    private final String labelSelect = this.menuDict.get(4);
    public final String cmdLeaveRoom = this.tempFaceDict.get(97);
    public final String cmdPlayer = this.menuDict.get(57);
    public final String cmdUseSlot = this.menuDict.get(58);
    public final String cmdAbandon = this.menuDict.get(59);
    public final String cmdTrack = this.menuDict.get(60);
    public final String cmdShowDetail = this.menuDict.get(61);
    public final String cmdExamine = this.menuDict.get(62);
    public final String cmdSendText = this.menuDict.get(63);
    public final String cmdShop = this.menuDict.get(74);
    public final String cmdBuy = this.menuDict.get(75);
    public final String cmdStore = this.menuDict.get(76);
    public final String cmdDeposit = this.menuDict.get(77);
    public final String cmdFallback3 = this.menuDict.get(96);
    public final String cmdFallback2 = this.menuDict.get(97);
    public final String cmdGroupReject = this.menuDict.get(104);
    public final String cmdGroupInfo = this.menuDict.get(105);
    public final String cmdTreeOpen = this.menuDict.get(108);
    public final String cmdTreeFilter = this.menuDict.get(109);
    public final String cmdRefine = this.menuDict.get(113);
    public final String cmdTake = this.menuDict.get(117);
    public final String cmdOpenMenu = this.menuDict.get(120);
    public final String cmdEquipC = this.menuDict.get(122);
    public final String cmdEquipB = this.menuDict.get(124);
    /** Outside-only labels (MenuPanel): -85 extra options and the second -39 equip label. */
    public final String cmdMarkOption = this.menuDict.get(68);
    public final String cmdMarkExtra = this.menuDict.get(69);
    public final String cmdEquipD = this.menuDict.get(123);
    public final String cmdEquipA = this.menuDict.get(125);
    public final String cmdSendMail = this.menuDict.get(126);
    public byte slotIndex;
    public byte savedRow;
    private byte focusIndex;
    /**
     * Mode 60 reads entries 0 to 9 and treats each as 1-based, so the array needs at least ten
     * elements when that mode runs.
     */
    private byte[] cursorPositions;
    public int offsetX;
    public int offsetY;
    public static ActionController instance = null;
    /**
     * Indexed by the cursor row in mode -10; the byte is sent widened to short and also stored in
     * GameData.typeCode, so both get the same sign-extended value.
     */
    private byte[] keyMap;
    public final byte maxItems = 2;
    public final String cmdBuyItem = this.menuDict.get(162);
    /**
     * selectedName, bannerText and selectedPath are cleared at the start of mode 42 and refilled
     * from the chosen row, so they always describe the last row that mode handled.
     */
    public String selectedName;
    public String selectedPath;
    public final int stateIdle = 0;
    public final int stateActive = 1;
    public byte stepCount = 0;
    public static byte debugLevel = 0;
    public static byte logLevel = 0;
    private short maxRows = 15;
    private short fontHeight;
    private short footerY;

    // Runs the selected command for the current mode, mostly by opening the matching option list.
    public void processCommand() {
        // The sentinel is tested before the switch, so sub-command 100 does nothing in every mode,
        // including the ones that ignore commandData.
        if (this.commandData[1] == 100) {
            return;
        }
        // opts starts as null and is only filled by the branch that matches. Modes that test opts
        // != null skip showOptions when nothing matched, and the others pass whatever opts holds,
        // which can be null or an array holding a null entry.
        String[] opts = null;
        // regionId and pageId are only assigned and used on the page-request path of mode -127.
        int regionId;
        int pageId;
        switch (this.mode) {
            case -127:
                // Reset for every command in this mode, before phase or sub-command is checked,
                // including the paths that then do nothing.
                TextUtil.currentPage = 0;
                if (this.phase == 0) {
                    // Sub-command 12 removes slot 0 of kind 0, then looks at the first region
                    // entry. A non-zero entryId that resolves to a Building becomes
                    // GameData.activeMenu and produces action 99; one that does not resolve
                    // produces action 98. An entryId of 0 skips both messages but still runs the
                    // teardown below.
                    if (this.commandData[1] == 12) {
                        removeItem((byte) 0, (byte) 0);
                        if (this.dialogState != null) {
                            this.dialogState = null;
                        }
                        // elementAt(0) throws ArrayIndexOutOfBoundsException on an empty Vector,
                        // so regionList must hold at least one ItemEntry whenever sub-command 12
                        // arrives.
                        ItemEntry re = (ItemEntry) GameData.getInstance().regionList.elementAt(0);
                        if (re.entryId != 0) {
                            Building activeMenu = getEntryById(re.entryId);
                            if (activeMenu != null) {
                                GameData.getInstance().activeMenu = activeMenu;
                                ScreenManager.getInstance().showScreen((byte) 7);
                                MenuController.getInstance().sendAction((byte) 99, this.tempFaceDict.get(104), (byte) 2);
                            } else {
                                ScreenManager.getInstance().showScreen((byte) 7);
                                MenuController.getInstance().sendAction((byte) 98, this.tempFaceDict.get(105), (byte) 2);
                            }
                        }
                        // The same five-step teardown (remove screen 3, drop both caches, clear
                        // the hover and side regions) closes every remove path in this mode; keep
                        // the copies in step when changing one.
                        ScreenManager.getInstance().removeScreen(3);
                        this.cacheByKey = null;
                        this.cacheByIndex = null;
                        GameData.getInstance().hoverRegion = null;
                        GameData.getInstance().sideRegion = null;
                        break;
                    } else {
                        // Sub-command 13 removes the hovered slot. If the hover region exists but
                        // is invalid while cacheByKey is still set, the method posts message 219
                        // and breaks without the teardown, leaving the screen open.
                        if (this.commandData[1] == 13) {
                            // Stays 0 when there is no hover region, so in that case the else
                            // branch below calls removeItem(1, 0).
                            byte slotIdxRef = 0;
                            if (GameData.getInstance().hoverRegion != null) {
                                if (!GameData.getInstance().hoverRegion.isValid() && this.cacheByKey != null) {
                                    GameCanvas.getInstance().enqueueMessage(this.menuDict.get(219));
                                    break;
                                }
                                // The hover region's id becomes the slot argument, for example id
                                // 5 leads to removeItem(1, 5).
                                slotIdxRef = GameData.getInstance().hoverRegion.getId();
                                removeItem((byte) 1, slotIdxRef);
                                if (this.dialogState != null) {
                                    this.dialogState = null;
                                }
                                ScreenManager.getInstance().removeScreen(3);
                                this.cacheByKey = null;
                                this.cacheByIndex = null;
                                GameData.getInstance().hoverRegion = null;
                                GameData.getInstance().sideRegion = null;
                                break;
                            } else {
                                removeItem((byte) 1, slotIdxRef);
                                if (this.dialogState != null) {
                                    this.dialogState = null;
                                }
                                ScreenManager.getInstance().removeScreen(3);
                                this.cacheByKey = null;
                                this.cacheByIndex = null;
                                GameData.getInstance().hoverRegion = null;
                                GameData.getInstance().sideRegion = null;
                                break;
                            }
                        } else {
                            // Sub-command 0 switches to phase 3. Selection and scroll are zeroed
                            // before releaseItems and updateSelection2 run, so those calls see row
                            // 0 and offset 0.
                            if (this.commandData[1] == 0) {
                                if (this.dialogState != null) {
                                    this.dialogState = null;
                                }
                                this.phase = 3;
                                this.selectedIndex = 0;
                                this.scrollOffset2 = 0;
                                releaseItems((short) 0, false);
                                updateSelection2();
                                break;
                            } else {
                                // Sub-command 20 is refused with message 220 while GameHud is
                                // paused. Otherwise isGameOver is cleared and a page is requested
                                // for the first region entry.
                                if (this.commandData[1] == 20) {
                                    if (GameHud.getInstance().paused) {
                                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(220));
                                        break;
                                    } else {
                                        GameData.getInstance().isGameOver = false;
                                        regionId = ((ItemEntry) GameData.getInstance().regionList.elementAt(0)).id;
                                        // selectedIndex indexes ids (the task lines' ids) directly, so
                                        // it must be below ids.length; for example, with three ids a
                                        // selectedIndex of 3 throws.
                                        pageId = ((ItemEntry) GameData.getInstance().regionList.elementAt(0)).ids[this.selectedIndex];
                                        // The dialog is marked open before the request, and the
                                        // request is wrapped in beginUpdate and endUpdate on
                                        // PacketHandler; keep that order when adding calls here.
                                        GameCanvas.getInstance().setDialogOpen(true);
                                        PacketHandler.getInstance().updateGameMode();
                                        PacketSender.getInstance().sendIntPairB(regionId, pageId);
                                        PacketHandler.getInstance().updateView();
                                        break;
                                    }
                                } else {
                                    // Any other phase-0 sub-command shows the single labelApply
                                    // option when it is 4 and otherwise does nothing.
                                    if (this.commandData[1] == 4) {
                                        GameHud.getInstance().showOptions(this.mode, new String[]{this.cmdBack}, (byte) 5);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // In phase 3 only sub-command 13 acts. The slot id is selectedIndex narrowed
                    // to byte, so rows above 127 wrap: row 130 becomes (byte) -126.
                    if (this.phase == 3 && this.commandData[1] == 13) {
                        byte slotIdxRef2 = (byte) this.selectedIndex;
                        removeItem((byte) 1, slotIdxRef2);
                        ScreenManager.getInstance().removeScreen(3);
                        this.cacheByKey = null;
                        this.cacheByIndex = null;
                        GameData.getInstance().hoverRegion = null;
                        GameData.getInstance().sideRegion = null;
                        break;
                    } else {
                        break;
                    }
                }
            case -91:
                // The effect list holds Integer keys indexed by cursor row. The key's int value
                // goes into WorldMap.timer first and is reused as the last argument of the map
                // request.
                Integer mapKey = (Integer) GameData.getInstance().effectList.elementAt(getCursorIndex());
                int questId2 = mapKey.intValue();
                WorldMap.getInstance().timer = questId2;
                if (mapKey != null) {
                    // When WorldMap.layerCount equals GameHud.minX the target is resolved locally:
                    // the same Integer key is looked up in questTable, and exitMap runs only if
                    // tryMoveTo reaches the building's tile. Otherwise the request goes to the
                    // server with code 7, minX and WorldMap.phase.
                    if (WorldMap.getInstance().layerCount == GameHud.getInstance().minX) {
                        Building entry2 = (Building) GameData.getInstance().questTable.get(mapKey);
                        if (entry2 != null && GameHud.getInstance().requestMoveTo(entry2.tileX, entry2.tileY)) {
                            GameHud.getInstance().closeMap();
                        }
                        break;
                    }
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendMapRequest((byte) 7, GameHud.getInstance().minX, WorldMap.getInstance().phase, questId2);
                }
                break;
            case -89:
                // Needs a non-empty popupList. When GameContext.available is false the method only
                // posts message 195.
                if (GameData.getInstance().popupList != null && !GameData.getInstance().popupList.isEmpty()) {
                    if (GameContext.available) {
                        String charKey2 = (String) GameData.getInstance().popupList.elementAt(getCursorIndex());
                        // modeTags[0] is tested before modeTags[1], so an entry containing both
                        // opens the edit with argument 2; entries with neither do nothing.
                        if (charKey2.indexOf(Drawable.modeTags[0]) != -1) {
                            ActiveSession.getInstance().tabcommand(this.menuDict.get(193), (byte) 2);
                            break;
                        } else if (charKey2.indexOf(Drawable.modeTags[1]) != -1) {
                            ActiveSession.getInstance().tabcommand(this.menuDict.get(194), (byte) 0);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(195));
                        break;
                    }
                } else {
                    break;
                }
            case -87:
                // Without TextConstants.background the mode only posts message 192. With it, the
                // selected popup string is matched against actionTags in index order and the first
                // tag found wins.
                if (TextConstants.background != null) {
                    if (GameData.getInstance().popupList != null && !GameData.getInstance().popupList.isEmpty()) {
                        String charKey = (String) GameData.getInstance().popupList.elementAt(getCursorIndex());
                        if (charKey.indexOf(Drawable.actionTags[0]) != -1) {
                            openScreen((byte) -88, "");
                            break;
                        } else if (charKey.indexOf(Drawable.actionTags[1]) != -1) {
                            // actionTags[1] clears the shared background itself. After that, the
                            // next command in this mode takes the message-192 path until
                            // background is set again.
                            TextConstants.background = null;
                            GameCanvas.getInstance().enqueueMessage(this.menuDict.get(190));
                            break;
                        } else if (charKey.indexOf(Drawable.actionTags[2]) != -1) {
                            openScreen((byte) -89, this.menuDict.get(191));
                            break;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    GameCanvas.getInstance().enqueueMessage(this.menuDict.get(192));
                    break;
                }
            case -86:
                // All three battleState fields are passed in their declared order; a null
                // battleState does nothing.
                if (GameData.getInstance().battleState != null) {
                    ActiveSession.getInstance().Infoshow(GameData.getInstance().battleState.name, GameData.getInstance().battleState.label, GameData.getInstance().battleState.caption);
                    break;
                } else {
                    break;
                }
            case -85:
                // Without regionList only backLabel3 is offered, so the same label moves from the
                // second position to the first.
                if (GameData.getInstance().regionList != null) {
                    opts = new String[]{this.cmdRequest, this.cmdList, this.cmdEdit};
                } else {
                    opts = new String[]{this.cmdList};
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case -83:
                // The cursor index is narrowed to byte before sending, then screen 9 is removed
                // whether or not the send succeeded.
                PacketSender.getInstance().sendByteG2((byte) getCursorIndex());
                ScreenManager.getInstance().removeScreen(9);
                break;
            case -81:
                // leave() runs before clearSelection(), and mode 60 also calls leave().
                leave();
                clearSelection();
                break;
            case -72:
                // new Integer boxes the ids, so the Hashtable lookups compare by value through
                // equals. A table that is null or lacks the id shows nothing.
                switch (this.menuMode2) {
                    case 0:
                        if (GameData.getInstance().hintTable != null && GameData.getInstance().hintTable.containsKey(new Integer(this.frame.getId()))) {
                            GameHud.getInstance().showOptions(this.mode, new String[]{this.cmdBuyItem, this.cmdSelect}, (byte) 5);
                            break;
                        }
                        break;
                    case 2:
                        if (GameData.getInstance().menuTable != null && GameData.getInstance().menuTable.containsKey(new Integer(GameData.getInstance().mainRegion.getId()))) {
                            GameHud.getInstance().showOptions(this.mode, new String[]{this.cmdSelect}, (byte) 5);
                            break;
                        }
                        break;
                }
                break;
            case -55:
                // equipList entries are cast to Quest at the cursor row. A DictFaceOne built from
                // tempFaceDict entry 102 and this mode is created before the dialog opens and
                // quest action 0 is sent for that quest's id.
                Quest ans = (Quest) GameData.getInstance().equipList.elementAt(getCursorIndex());
                new DictFaceOne(this.tempFaceDict.get(102), 0, this.mode);
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendIntPair(ans.questId, 0);
                break;
            case -51:
                // Each slotList element is a String[] whose element 1 is the label, so option i
                // always matches slot i. A null slotList shows nothing.
                if (GameData.getInstance().slotList != null) {
                    opts = new String[GameData.getInstance().slotList.size()];
                    for (int i = 0; i < opts.length; i++) {
                        opts[i] = ((String[]) GameData.getInstance().slotList.elementAt(i))[1];
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
                break;
            case -50:
                // protocolType 0 gives three options regardless of scene. Otherwise bottomScene
                // must be non-null, and sceneType 1 or 2 picks a four-option list; any other scene
                // type leaves opts null for showOptions.
                if (GameData.getInstance().protocolType == 0) {
                    Vector vector = new Vector();
                    vector.addElement(this.cmdShop);
                    vector.addElement(this.cmdBuy);
                    vector.addElement(this.cmdPlayer);
                    opts = new String[vector.size()];
                    for (short i2 = 0; i2 < vector.size(); i2++) {
                        opts[i2] = (String) vector.elementAt(i2);
                    }
                } else if (GameData.getInstance().bottomScene.sceneType == 1) {
                    Vector vector2 = new Vector();
                    vector2.addElement(this.cmdDetail);
                    vector2.addElement(this.cmdStore);
                    vector2.addElement(this.cmdQuery);
                    vector2.addElement(this.cmdPlayer);
                    opts = new String[vector2.size()];
                    for (short i3 = 0; i3 < vector2.size(); i3++) {
                        opts[i3] = (String) vector2.elementAt(i3);
                    }
                } else if (GameData.getInstance().bottomScene.sceneType == 2) {
                    Vector vector3 = new Vector();
                    vector3.addElement(this.cmdDetail);
                    vector3.addElement(this.cmdClose);
                    vector3.addElement(this.cmdQuery);
                    vector3.addElement(this.cmdDeposit);
                    opts = new String[vector3.size()];
                    for (short i4 = 0; i4 < vector3.size(); i4++) {
                        opts[i4] = (String) vector3.elementAt(i4);
                    }
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case -48:
                if (this.itemList != null) {
                    Vector vector4 = new Vector();
                    // For slot 0, a zero in GameData.valueBuffer[0] returns before any list is
                    // built. When indexOfLevel returns a negative value, vector4 stays empty and a
                    // zero-length array is shown.
                    if (this.activeSlot == 0) {
                        if (GameData.valueBuffer[this.activeSlot] == 0) {
                            return;
                        }
                        byte b6 = indexOfLevel((byte) this.activeSlot, this.itemList);
                        if (b6 >= 0) {
                            SlotEntry tew4 = (SlotEntry) this.itemList.elementAt(b6);
                            vector4.addElement(this.cmdOk);
                            if (tew4.isFriend) {
                                vector4.addElement(this.cmdDetail);
                                vector4.addElement(this.cmdQuery);
                            }
                            vector4.addElement(this.cmdDrop);
                            vector4.addElement(this.cmdPlayer);
                        }
                    } else if (this.activeSlot == 1) {
                        byte b7 = indexOfLevel((byte) this.activeSlot, this.itemList);
                        if (b7 >= 0) {
                            SlotEntry tew5 = (SlotEntry) this.itemList.elementAt(b7);
                            if (Hero.instance.state == 0) {
                                vector4.addElement(this.cmdOk);
                                if (tew5.isFriend) {
                                    vector4.addElement(this.cmdDetail);
                                    vector4.addElement(this.cmdQuery);
                                }
                                vector4.addElement(this.cmdRemove);
                                vector4.addElement(this.cmdPlayer);
                            } else if (Hero.instance.state == 1) {
                                vector4.addElement(this.cmdOk);
                                if (tew5.isFriend) {
                                    vector4.addElement(this.cmdDetail);
                                    vector4.addElement(this.cmdQuery);
                                }
                                vector4.addElement(this.cmdPlayer);
                            }
                        }
                    }
                    opts = new String[vector4.size()];
                    for (short i5 = 0; i5 < vector4.size(); i5++) {
                        opts[i5] = (String) vector4.elementAt(i5);
                    }
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case -44:
                // Sub-command 4 shows the option array stored on the last ActionEntry of
                // GameData.itemList, so that list must not be empty.
                if (this.commandData[1] == 4) {
                    GameHud.getInstance().showOptions(this.mode, ((ActionEntry) GameData.getInstance().itemList.elementAt(GameData.getInstance().itemList.size() - 1)).options, (byte) 5);
                }
                break;
            case -43:
                // GameConfig.cursorIndex values 3 and 21 to 25 share the artist list, 10 gets the
                // album list, and any other value leaves opts null, so nothing is shown.
                switch (GameConfig.cursorIndex) {
                    case 3:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        opts = new String[]{this.cmdEquipA, this.cmdHint};
                        break;
                    case 10:
                        opts = new String[]{this.cmdEquipB, this.cmdHint};
                        break;
                }
                if (opts != null) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
                break;
            case -39:
                switch (GameConfig.cursorIndex) {
                    case 2:
                        // pageIndex is recorded from the focus region's id, or 0 when none, before
                        // the options are chosen. The extra initPanelLayout entry appears only
                        // while hasOverride is true.
                        if (GameData.getInstance().focusRegion != null) {
                            GameData.getInstance().pageIndex = GameData.getInstance().focusRegion.getId();
                        } else {
                            GameData.getInstance().pageIndex = 0;
                        }
                        if (hasOverride) {
                            opts = new String[]{this.cmdOpenMenu, this.cmdCancel, this.cmdHint};
                            break;
                        } else {
                            opts = new String[]{this.cmdOpenMenu, this.cmdHint};
                            break;
                        }
                    case 3:
                        opts = new String[]{this.cmdEquipC, this.cmdHint};
                        break;
                }
                if (opts != null) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
                break;
            case -36:
                // Each regionList entry is read as a MailEntry; status 0 gives three options and
                // any other status inserts labelGenre before exitLabel. Without regionList only
                // labelSend is offered.
                if (GameData.getInstance().regionList != null) {
                    if (((MailEntry) GameData.getInstance().regionList.elementAt(getCursorIndex())).status == 0) {
                        opts = new String[]{this.cmdOk, this.cmdSendText, this.cmdMail};
                    } else {
                        opts = new String[]{this.cmdOk, this.cmdSendText, this.cmdSendMail, this.cmdMail};
                    }
                } else {
                    opts = new String[]{this.cmdSendText};
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case -35:
                handleCommand((byte) 5);
                break;
            case -33:
            case -32:
                // Modes -33 and -32 share this body; only the first label differs: labelTop for
                // -32 and labelUnpin for -33. exitLabel is added only when regionList exists.
                if (GameData.getInstance().regionList != null) {
                    SlotEntry tew6 = (SlotEntry) GameData.getInstance().regionList.elementAt(getCursorIndex());
                    Vector vector5 = new Vector();
                    if (this.mode == -32) {
                        vector5.addElement(this.cmdFallback2);
                    } else {
                        vector5.addElement(this.cmdFallback3);
                    }
                    vector5.addElement(this.cmdMail);
                    opts = new String[vector5.size()];
                    for (short i6 = 0; i6 < vector5.size(); i6++) {
                        opts[i6] = (String) vector5.elementAt(i6);
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                } else {
                    if (this.mode == -32) {
                        opts = new String[]{this.cmdFallback2};
                    } else {
                        opts = new String[]{this.cmdFallback3};
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
            case -31:
                if (GameData.getInstance().regionList != null) {
                    // Friend entries insert eyeLabel and labelDismiss after labelNose, so the list
                    // has six entries for a friend and four otherwise. Without regionList only
                    // labelNose is offered.
                    SlotEntry tew7 = (SlotEntry) GameData.getInstance().regionList.elementAt(getCursorIndex());
                    Vector vector6 = new Vector();
                    vector6.addElement(this.cmdOk);
                    vector6.addElement(this.cmdFallback);
                    if (tew7.isFriend) {
                        vector6.addElement(this.cmdDetail);
                        vector6.addElement(this.cmdQuery);
                    }
                    vector6.addElement(this.cmdPlace);
                    vector6.addElement(this.cmdMail);
                    opts = new String[vector6.size()];
                    for (short i7 = 0; i7 < vector6.size(); i7++) {
                        opts[i7] = (String) vector6.elementAt(i7);
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                } else {
                    opts = new String[]{this.cmdFallback};
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
            case -24:
                // Screen 3 is removed before screen 4 is shown, and MenuScreen2 then receives
                // action -19.
                ScreenManager.getInstance().removeScreen(3);
                ScreenManager.getInstance().showScreen((byte) 4);
                MenuScreen2.getInstance().setAction((byte) -19);
                break;
            case -22:
                // Screens 9, 3 and 4 are removed in that order, then PacketHandler's queued
                // messages are cleared.
                ScreenManager.getInstance().removeScreen(9);
                ScreenManager.getInstance().removeScreen(3);
                ScreenManager.getInstance().removeScreen(4);
                PacketHandler.getInstance().clearMessages();
                break;
            case -20:
                // Screen -22 is opened before the request is sent. Element 0 of the first menuList
                // entry is parsed as a byte, and verifyInfo[1] and [2] as ints, so non-numeric
                // text throws NumberFormatException. verifyInfo[2] is sent twice, once as text
                // and once parsed.
                openScreen((byte) -22, this.menuDict.get(207));
                String string = ((String[]) GameData.getInstance().menuList.elementAt(0))[0];
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendServerInfo(Byte.parseByte(string), GameData.getInstance().verifyInfo[0], GameData.getInstance().verifyInfo[2], Integer.parseInt(GameData.getInstance().verifyInfo[1]), Integer.parseInt(GameData.getInstance().verifyInfo[2]), GameData.getInstance().titleText, GameData.getInstance().subtitleText);
                break;
            case -18:
                ActiveSession.getInstance().InfoBuild((byte) -19);
                break;
            case -16:
                // With titleForeground set, the canvas is disabled and a key edit opens on
                // loadingText, and no record is sent.
                if (GameData.titleForeground != null) {
                    GameCanvas.getInstance().setEnabled(false);
                    ActiveSession.getInstance().InfoKey(GameData.loadingText);
                    break;
                } else {
                    // Otherwise the selection is cleared and element 4 of the first menuList entry
                    // gives the number, with 0 used when it is null or empty. The channel defaults
                    // to "0" when GameMode.channelId is null.
                    GameContext.selection = null;
                    String string2 = ((String[]) GameData.getInstance().menuList.elementAt(0))[4];
                    String string3 = "0";
                    int int5 = 0;
                    if (string2 != null && !string2.equals("")) {
                        int5 = Integer.parseInt(string2);
                    }
                    if (GameMode.channelId != null) {
                        string3 = GameMode.channelId;
                    }
                    GameCanvas.getInstance().setDialogOpen(true);
                    // A non-empty footerText selects the extended record. footerText is cleared
                    // after either send, so the next call uses the plain record unless it is set
                    // again.
                    if (GameData.getInstance().footerText != null && !GameData.getInstance().footerText.equals("")) {
                        PacketSender.getInstance().sendItemRecordExtended(int5, GameData.getInstance().footerText, GameConfig.clientVersion, string3, GameConfig.connectMode);
                    } else {
                        PacketSender.getInstance().sendItemRecord(int5, GameConfig.clientVersion, string3, GameConfig.connectMode);
                    }
                    GameData.getInstance().footerText = null;
                    setSoftKeys(1, 0, 2);
                    break;
                }
            case -15:
                GameData.getInstance();
                // The cursor row comes from getInstance() instead of this. Element 1 of the
                // pending-task String[] is parsed as a byte and sent as the second of a pair whose
                // first byte is 0.
                byte b13 = Byte.parseByte(((String[]) GameData.pendingTasks.elementAt(getInstance().getCursorIndex()))[1]);
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendBytePair((byte) 0, b13);
                break;
            case -11:
                // Acts only while the main region is valid. Sub-command 22 picks a reward table by
                // Keypad selection and reads the cost stored for the main region's id. level is
                // set to 1 before the comparison, so it stays 1 even when the check fails.
                if (GameData.getInstance().mainRegion != null && GameData.getInstance().mainRegion.isValid()) {
                    if (this.commandData[1] == 22) {
                        Hashtable cid = (Hashtable) GameData.getInstance().rewardTable.get(new Integer(this.cursor.getSelection()));
                        GameData.getInstance().level = 1;
                        int required = ((ItemData) cid.get(new Integer(GameData.getInstance().mainRegion.getId()))).price;
                        // Example: cost 50 with GameConfig.currentScreen at 50 passes and calls
                        // showAmountInfo; at 49 it posts message 201 instead.
                        if (GameConfig.currentScreen >= required) {
                            showAmountInfo();
                            break;
                        } else {
                            GameCanvas.getInstance().enqueueMessage(this.menuDict.get(201));
                            break;
                        }
                    } else {
                        // Any other sub-command offers two labels read straight from menuDict at
                        // indexes 202 and 203 instead of cached fields.
                        String[] options2 = {this.menuDict.get(202), this.menuDict.get(203)};
                        GameHud.getInstance().showOptions(this.mode, options2, (byte) 5);
                        break;
                    }
                }
                break;
            case -10:
                GameCanvas.getInstance().setDialogOpen(true);
                // The byte from keyMap is sign-extended when widened, so a stored -1 is sent as
                // -1, and the same value lands in typeCode.
                PacketSender.getInstance().sendShortB((short) this.keyMap[getCursorIndex()]);
                GameData.getInstance().typeCode = this.keyMap[getCursorIndex()];
                // Row and scroll are saved as bytes before the screen changes; values above 127
                // wrap, for example 200 is stored as -56.
                this.savedCol = (byte) this.selectedIndex;
                this.savedRow = (byte) this.scrollOffset2;
                openScreen((byte) -11, this.itemLabels[getCursorIndex()]);
                break;
            case -7:
                // Only cursorState 3 with a non-empty history list acts. A DictFaceOne is created
                // with detailTitle, then the selected ItemInfo's text is laid out through
                // DictFaceOne.getInstance().
                if (this.cursorState != 3 || GameData.getInstance().historyList == null || GameData.getInstance().historyList.isEmpty()) {
                    break;
                } else {
                    ListItem tky = (ListItem) GameData.getInstance().historyList.elementAt(getCursorIndex());
                    new DictFaceOne(Drawable.detailTitle, 9263661, this.mode);
                    DictFaceOne.getInstance().layoutText(tky.text);
                    break;
                }
            case -6:
                // helpLabelFour is offered only when flagMap exists and contains the soft key
                // bar's slot id.
                if (GameData.getInstance().flagMap == null || !GameData.getInstance().flagMap.containsKey(new Integer(this.softKeyBar.getSelectedIndex()))) {
                    break;
                } else {
                    String[] options3 = {this.cmdSelect};
                    GameHud.getInstance().showOptions(this.mode, options3, (byte) 5);
                    break;
                }
            case 1:
                // Nothing happens unless GameData.isNight is set, and the method returns at once
                // when it is not.
                if (!GameData.getInstance().isNight) {
                    return;
                }
                if (GameData.getInstance().mainMenu != null) {
                    GameData.getInstance().hitCount = 0;
                    // The entry count picks the code: with exactly one ActionEntry the code comes
                    // from its codes array at the cursor row; with more, the last entry's single
                    // code is used. Code 800001 sends nothing.
                    byte b15 = (byte) GameData.getInstance().itemList.size();
                    ActionEntry uTe2 = (ActionEntry) GameData.getInstance().itemList.elementAt(b15 - 1);
                    int code = b15 == 1 ? uTe2.optionIds[getInstance().getCursorIndex()] : uTe2.code;
                    if (code == 800001) {
                        break;
                    } else {
                        // Both coordinates are narrowed to byte, then widened to short, so 200 is
                        // sent as -56.
                        PacketSender.getInstance().handleDialogChoice((short) (byte) this.selectedIndex, (short) (byte) this.scrollOffset2, 0);
                        break;
                    }
                } else {
                    // Without a main menu the camera mode decides which value request carries the
                    // target id; both remove screen 3 first. Other camera modes do nothing.
                    switch (GameData.getInstance().camera.mode) {
                        case 0:
                            ScreenManager.getInstance().removeScreen(3);
                            PacketSender.getInstance().sendValueF(GameData.getInstance().camera.targetId);
                            break;
                        case 1:
                            ScreenManager.getInstance().removeScreen(3);
                            PacketSender.getInstance().sendValueG(GameData.getInstance().camera.targetId);
                            break;
                    }
                    break;
                }
            case 9:
                // Unlike the other modes, this one passes 10 as the last showOptions argument.
                // menuMode 2 gives two options, 0 gives one, and any other value shows nothing.
                if (this.menuMode == 2) {
                    String[] options4 = {this.cancelLabel4, this.cancelText};
                    GameHud.getInstance().showOptions(this.mode, options4, (byte) 10);
                    break;
                } else if (this.menuMode == 0) {
                    String[] options5 = {this.cancelText};
                    GameHud.getInstance().showOptions(this.mode, options5, (byte) 10);
                    break;
                }
                break;
            case 10:
                // Only sub-command 4 acts. When directionB is 0 and menuMode is 1, a non-zero
                // Keypad selection is stored in cursorPos and the action runs at once, leaving
                // opts null so no list is shown. Selection 0 builds the long list, with
                // dictNameText added for kind 1.
                if (this.commandData[1] == 4) {
                    if (GameData.getInstance().directionB == 0) {
                        if (this.menuMode == 1) {
                            if (this.cursor.getSelection() != 0) {
                                this.cursorPos = this.cursor.getSelection();
                                runSelectedAction();
                            } else if (((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()))).kind == 1) {
                                opts = new String[]{this.cmdHint, this.cmdDestroy, this.cmdEquip, this.cmdRefine, this.cmdSortUp, this.cmdSortDown, this.cmdExamine, this.cmdPlayer};
                            } else {
                                opts = new String[]{this.cmdHint, this.cmdEquip, this.cmdRefine, this.cmdSortUp, this.cmdSortDown, this.cmdExamine, this.cmdPlayer};
                            }
                        } else if (this.menuMode == 0) {
                            opts = new String[]{this.cmdHint, this.cmdTake, this.cmdPlayer};
                        }
                    } else {
                        // A non-zero directionB always gives the labelNext and labelEyes pair,
                        // whatever menuMode holds, though menuMode 2 still suppresses it below.
                        opts = new String[2];
                        opts[0] = this.cmdDiscard;
                        opts[1] = this.cmdSlot;
                    }
                    if (this.menuMode != 2) {
                        if (opts != null) {
                            GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                            break;
                        }
                    }
                }
                break;
            case 11:
                // lastAction 1 arms the confirmation: cursorPos becomes 4, confirmPending is set
                // and the region id is stored, then screen 39 opens. Mode 39 below reads
                // confirmPending. A disallowed item only posts message 205.
                if (lastAction == 1) {
                    if (isSlotAvailable(this.animator.getId())) {
                        this.cursorPos = 4;
                        this.confirmPending = true;
                        GameData.getInstance().selectedRegionId = this.animator.getId();
                        openScreen((byte) 39, this.menuDict.get(204));
                        break;
                    } else {
                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(205));
                        break;
                    }
                } else if (lastAction == 2) {
                    // lastAction 2 sends the request immediately with type 2 and value 0; a
                    // disallowed item posts message 206. Any other lastAction does nothing.
                    if (isSlotAvailable(this.animator.getId())) {
                        byte b16 = (byte) GameData.getInstance().optionCount;
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendModeOptions(b16, (byte) 2, 0, this.animator.getId());
                        break;
                    } else {
                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(206));
                        break;
                    }
                } else {
                    break;
                }
            case 34:
                if (GameData.getInstance().regionList != null) {
                    // The four session fields are reset before the selected entry is read and
                    // refilled from it just before the options show. If the entry lookup throws,
                    // they stay in their reset state.
                    GameData.getInstance().sessionId = "";
                    GameData.getInstance().isWaiting = false;
                    GameData.getInstance().retryLimit = -1;
                    GameData.getInstance().volume = -1;
                    SlotEntry tew8 = (SlotEntry) GameData.getInstance().regionList.elementAt(getCursorIndex());
                    boolean boolean5 = tew8.name.equals(Hero.instance.roleName);
                    // Options are built only for formations 1 to 3; any other formation passes
                    // null to showOptions while the session fields are still filled. The own-entry
                    // test compares names with the hero's.
                    if (Hero.instance.formation == 3 || Hero.instance.formation == 2 || Hero.instance.formation == 1) {
                        Vector vector8 = new Vector();
                        if (boolean5) {
                            vector8.addElement(this.cmdMark);
                            vector8.addElement(this.cmdTeamMenu);
                            vector8.addElement(this.cmdLeaveTeam);
                            if (Hero.instance.formation == 2 || Hero.instance.formation == 1) {
                                vector8.addElement(this.cmdDonate);
                            }
                            opts = new String[vector8.size()];
                            for (short i8 = 0; i8 < vector8.size(); i8++) {
                                opts[i8] = (String) vector8.elementAt(i8);
                            }
                        } else {
                            // Example: formation 2, another player who is not a friend:
                            // cancelLabel3, deleteLabel, labelMenu, labelBottom, faceShapeLabel,
                            // labelNextPage, browLabel, which makes seven options. Formation 3
                            // drops browLabel.
                            vector8.addElement(this.cmdOk);
                            vector8.addElement(this.cmdMark);
                            if (tew8.isFriend) {
                                vector8.addElement(this.cmdDetail);
                                vector8.addElement(this.cmdQuery);
                            }
                            vector8.addElement(this.cmdRelateFriend);
                            vector8.addElement(this.cmdRelateGroup);
                            vector8.addElement(this.cmdTeamMenu);
                            vector8.addElement(this.cmdLeaveTeam);
                            if (Hero.instance.formation != 3) {
                                vector8.addElement(this.cmdDonate);
                            }
                            opts = new String[vector8.size()];
                            for (short i9 = 0; i9 < vector8.size(); i9++) {
                                opts[i9] = (String) vector8.elementAt(i9);
                            }
                        }
                    }
                    GameData.getInstance().sessionId = tew8.name;
                    GameData.getInstance().isWaiting = tew8.isFriend;
                    GameData.getInstance().retryLimit = tew8.id;
                    GameData.getInstance().volume = tew8.rank;
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                } else {
                    break;
                }
            case 35:
                // autoMode 0 shows labelDismiss without any lookup. Modes 1 to 3 first find the
                // entry by faceIndex; a negative index leaves opts null, and any other autoMode
                // also leaves it null.
                if (Hero.instance.autoMode == 0) {
                    opts = new String[]{this.cmdQuery};
                } else if (Hero.instance.autoMode == 1) {
                    byte byte2 = indexOfLevel(this.faceIndex, GameData.getInstance().messageQueue);
                    if (byte2 >= 0) {
                        SlotEntry tew9 = (SlotEntry) GameData.getInstance().messageQueue.elementAt(byte2);
                        if (!tew9.name.equals(Hero.instance.roleName) && tew9.isFriend) {
                            opts = new String[]{this.cmdOk, this.cmdGroupInvite};
                        } else {
                            opts = new String[]{this.cmdGroupInvite};
                        }
                    }
                } else if (Hero.instance.autoMode == 2) {
                    byte byte3 = indexOfLevel(this.faceIndex, GameData.getInstance().messageQueue);
                    if (byte3 >= 0) {
                        SlotEntry tew10 = (SlotEntry) GameData.getInstance().messageQueue.elementAt(byte3);
                        if (tew10.name.equals(Hero.instance.roleName)) {
                            opts = new String[]{this.cmdQuery, this.cmdGroupInvite};
                        } else if (tew10.rank != 3 && tew10.rank != 2) {
                            if (!tew10.isFriend) {
                                opts = new String[]{this.cmdGroupAccept, this.cmdGroupInfo, this.cmdGroupInvite};
                            } else {
                                opts = new String[]{this.cmdOk, this.cmdDetail, this.cmdRelateFriend, this.cmdGroupInfo};
                            }
                        } else if (!tew10.isFriend) {
                            opts = new String[]{this.cmdGroupAccept, this.cmdGroupInvite};
                        } else {
                            opts = new String[]{this.cmdOk, this.cmdRelateFriend};
                        }
                    }
                } else if (Hero.instance.autoMode == 3) {
                    byte byte4 = indexOfLevel(this.faceIndex, GameData.getInstance().messageQueue);
                    if (byte4 >= 0) {
                        SlotEntry tew11 = (SlotEntry) GameData.getInstance().messageQueue.elementAt(byte4);
                        if (tew11.name.equals(Hero.instance.roleName)) {
                            opts = new String[]{this.cmdQuery, this.cmdGroupAccept, this.cmdGroupInvite};
                        } else if (tew11.rank == 2) {
                            if (!tew11.isFriend) {
                                opts = new String[]{this.cmdGroupRefresh, this.cmdGroupAccept, this.cmdGroupInfo};
                            } else {
                                opts = new String[]{this.cmdOk, this.cmdDetail, this.cmdRelateFriend, this.cmdGroupAccept, this.cmdGroupRefresh, this.cmdGroupReject, this.cmdGroupInfo};
                            }
                        } else if (!tew11.isFriend) {
                            opts = new String[]{this.cmdGroupLeave, this.cmdGroupAccept, this.cmdGroupInfo, this.cmdGroupInvite};
                        } else {
                            opts = new String[]{this.cmdOk, this.cmdDetail, this.cmdRelateFriend, this.cmdGroupAccept, this.cmdGroupLeave, this.cmdGroupReject, this.cmdGroupInfo};
                        }
                    }
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case 36:
                if (GameData.getInstance().directionB == 0) {
                    byte b21 = 0;
                    // b21 is 1 when moveDirection is 40 or less: 40 gives 1, 41 gives 0. It
                    // matters only when menuTable is null or empty, where it makes opts a
                    // one-element array whose entry is null; otherwise opts stays null.
                    if (GameData.getInstance().moveDirection <= 40) {
                        b21 = 1;
                    }
                    if (GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty()) {
                        // A non-empty menuTable needs a non-null mainRegion. When the table has no
                        // entry for its id, opts stays null and showOptions still runs unless
                        // menuMode is 2.
                        ItemData iTe2 = (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()));
                        if (iTe2 != null) {
                            opts = new String[]{this.cmdHint, this.cmdUseSlot, this.cmdShowDetail, this.cmdExamine, this.cmdPlayer};
                        }
                    } else if (b21 == 1) {
                        opts = new String[1];
                    }
                } else {
                    opts = new String[2];
                    opts[0] = this.cmdDiscard;
                    opts[1] = this.cmdSlot;
                }
                if (this.menuMode != 2) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                }
                break;
            case 37:
            case 38:
                // Modes 37 and 38 follow mode 36 exactly except that labelReset is left out,
                // giving four entries instead of five.
                if (GameData.getInstance().directionB == 0) {
                    byte b25 = 0;
                    if (GameData.getInstance().moveDirection <= 40) {
                        b25 = 1;
                    }
                    if (GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty()) {
                        ItemData iTe3 = (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()));
                        if (iTe3 != null) {
                            opts = new String[]{this.cmdHint, this.cmdUseSlot, this.cmdExamine, this.cmdPlayer};
                        }
                    } else if (b25 == 1) {
                        opts = new String[1];
                    }
                } else {
                    opts = new String[2];
                    opts[0] = this.cmdDiscard;
                    opts[1] = this.cmdSlot;
                }
                if (this.menuMode != 2) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                }
                break;
            case 39:
                // With confirmPending set, GameData.directMode decides between a typed request
                // carrying the menu entry's value and the animator id, and sendCodeO. The latter
                // returns instead of breaking, which has the same effect here.
                if (this.confirmPending) {
                    GameData.getInstance();
                    if (GameData.directMode) {
                        byte b29 = (byte) GameData.getInstance().optionCount;
                        int int7 = ((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()))).value;
                        byte b30 = getInstance().animator.getId();
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendModeOptions(b29, (byte) 3, int7, (byte) b30);
                        break;
                    } else {
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendCodeO();
                        return;
                    }
                } else {
                    // Without a pending confirmation the list is built like mode 36, but enabled
                    // adds labelHelp and kind 1 adds dictNameText, giving between four and six
                    // entries.
                    if (GameData.getInstance().directionB == 0) {
                        byte b32 = 0;
                        if (GameData.getInstance().moveDirection <= 40) {
                            b32 = 1;
                        }
                        if (GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty()) {
                            ItemData iTe5 = (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()));
                            if (iTe5 != null) {
                                if (iTe5.enabled) {
                                    if (iTe5.kind == 1) {
                                        opts = new String[]{this.cmdHint, this.cmdDestroy, this.cmdUseSlot, this.cmdShowDetail, this.cmdExamine, this.cmdPlayer};
                                    } else {
                                        opts = new String[]{this.cmdHint, this.cmdUseSlot, this.cmdShowDetail, this.cmdExamine, this.cmdPlayer};
                                    }
                                } else if (iTe5.kind == 1) {
                                    opts = new String[]{this.cmdHint, this.cmdDestroy, this.cmdShowDetail, this.cmdExamine, this.cmdPlayer};
                                } else {
                                    opts = new String[]{this.cmdHint, this.cmdShowDetail, this.cmdExamine, this.cmdPlayer};
                                }
                            }
                        } else if (b32 == 1) {
                            opts = new String[1];
                        }
                    } else {
                        opts = new String[2];
                        opts[0] = this.cmdDiscard;
                        opts[1] = this.cmdSlot;
                    }
                    if (this.menuMode != 2) {
                        GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    }
                }
                break;
            case 42:
                // The three selection fields are cleared first so values from a previously chosen
                // row never survive into this one. rowCount then picks the list: 0 messages, 2
                // team, 6 spells, 4 potions, 5 armor, 1 events, 3 quests, 7 npcs; any other value
                // leaves opts null.
                this.selectedName = null;
                this.bannerText = null;
                this.selectedPath = null;
                byte b33 = GameData.getInstance().rowCount;
                GameData.getInstance();
                if (b33 == 0) {
                    // Each list holds Vectors whose element 0 is a TextRun describing the row.
                    // With rowCount 0 and no message list, the method returns without showing
                    // anything.
                    if (GameData.getInstance().weaponList == null) {
                        return;
                    }
                    // A row from the hero with an empty sourceType offers only labelPaste and sets
                    // none of the selection fields.
                    if (GameData.getInstance().weaponList != null
                            && ((TextRun) ((Vector) GameData.getInstance().weaponList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.roleName)
                            && ((TextRun) ((Vector) GameData.getInstance().weaponList.elementAt(getCursorIndex())).elementAt(0)).sourceType.equals("")) {
                        opts = new String[]{this.cmdTreeOpen};
                    } else {
                        // Highlight 11 rows get the accept/confirm pair, but the tagInfo and
                        // selectedName steps below still run for them, so they can gain
                        // keyLabelSix too.
                        if (((TextRun) ((Vector) GameData.getInstance().weaponList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                            opts = new String[]{this.cmdTreeFilter, this.cmdRelateGuild};
                        } else {
                            opts = new String[]{this.cmdJump, this.cmdDetail, this.cmdOk, GameHud.getInstance().labelAs, this.cmdQuery, this.cmdPlace, this.cmdRelateGroup, this.cmdProfile, this.cmdTreeOpen};
                            // Each extra option is appended by copying into an array one longer.
                            // Example: formation 2 and a row with tagInfo give nine base entries,
                            // deleteLabel at index 9 and keyLabelSix at index 10.
                            if (Hero.instance.formation >= 2) {
                                String[] array = opts;
                                opts = new String[array.length + 1];
                                System.arraycopy(array, 0, opts, 0, array.length);
                                opts[array.length] = this.cmdMark;
                            }
                        }
                        if (GameData.getInstance().weaponList != null &&
                                ((TextRun) ((Vector) GameData.getInstance().weaponList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                            String[] array2 = opts;
                            opts = new String[array2.length + 1];
                            System.arraycopy(array2, 0, opts, 0, array2.length);
                            opts[array2.length] = this.cmdTreeBack;
                            this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().weaponList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                        }
                        this.selectedName = ((TextRun) ((Vector) GameData.getInstance().weaponList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                        // Hero rows that reach this point always have a non-empty sourceType,
                        // since empty ones took the paste-only path above, so bannerText is set
                        // for every such row.
                        if (((TextRun) ((Vector) GameData.getInstance().weaponList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.roleName) &&
                                !((TextRun) ((Vector) GameData.getInstance().weaponList.elementAt(getCursorIndex())).elementAt(0)).sourceType.equals("")) {
                            this.bannerText = ((TextRun) ((Vector) GameData.getInstance().weaponList.elementAt(getCursorIndex())).elementAt(0)).sourceType;
                        }
                    }
                } else {
                    byte b34 = GameData.getInstance().rowCount;
                    GameData.getInstance();
                    if (b34 == 2) {
                        // For the team list, a null list still offers keyLabelSeven. Unlike the
                        // message list, a hero row gets keyLabelSeven plus labelPaste, and
                        // bannerText is never set.
                        if (GameData.getInstance().doorList == null) {
                            opts = new String[]{this.cmdJump};
                        } else if (GameData.getInstance().doorList != null && ((TextRun) ((Vector) GameData.getInstance().doorList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.roleName)) {
                            opts = new String[]{this.cmdJump, this.cmdTreeOpen};
                        } else if (((TextRun) ((Vector) GameData.getInstance().doorList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                            opts = new String[]{this.cmdTreeFilter, this.cmdRelateGuild};
                        } else {
                            opts = new String[]{this.cmdJump, this.cmdDetail, this.cmdOk, GameHud.getInstance().labelAs, this.cmdQuery, this.cmdPlace, this.cmdRelateGroup, this.cmdProfile, this.cmdTreeOpen};
                            if (Hero.instance.formation >= 2) {
                                String[] array3 = opts;
                                opts = new String[array3.length + 1];
                                System.arraycopy(array3, 0, opts, 0, array3.length);
                                opts[array3.length] = this.cmdMark;
                            }
                            if (GameData.getInstance().doorList != null &&
                                    ((TextRun) ((Vector) GameData.getInstance().doorList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                String[] array4 = opts;
                                opts = new String[array4.length + 1];
                                System.arraycopy(array4, 0, opts, 0, array4.length);
                                opts[array4.length] = this.cmdTreeBack;
                                this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().doorList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                            }
                            this.selectedName = ((TextRun) ((Vector) GameData.getInstance().doorList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                        }
                    } else {
                        byte b35 = GameData.getInstance().rowCount;
                        GameData.getInstance();
                        if (b35 == 6) {
                            // The spell list uses a five-entry base list ending in titleText. Hero
                            // rows are not split out here, so bannerText takes their sourceType
                            // even when it is empty.
                            if (GameData.getInstance().spellList == null) {
                                opts = new String[]{this.cmdJump};
                            } else if (((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                                opts = new String[]{this.cmdTreeFilter, this.cmdRelateGuild};
                            } else {
                                opts = new String[]{this.cmdOk, this.cmdDetail, GameHud.getInstance().labelAs, this.cmdQuery, this.titleText};
                                if (Hero.instance.formation >= 2) {
                                    String[] array5 = opts;
                                    opts = new String[array5.length + 1];
                                    System.arraycopy(array5, 0, opts, 0, array5.length);
                                    opts[array5.length] = this.cmdMark;
                                }
                                if (GameData.getInstance().spellList != null &&
                                        ((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                    String[] array6 = opts;
                                    opts = new String[array6.length + 1];
                                    System.arraycopy(array6, 0, opts, 0, array6.length);
                                    opts[array6.length] = this.cmdTreeBack;
                                    this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                }
                                this.selectedName = ((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                if (((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.roleName)) {
                                    this.bannerText = ((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).sourceType;
                                }
                            }
                        } else {
                            byte b36 = GameData.getInstance().rowCount;
                            GameData.getInstance();
                            if (b36 == 4) {
                                // A null potion list offers keyLabelSeven only while the hero's
                                // groupName is non-empty; with an empty name the method posts
                                // message 218 and returns. This list has no highlight check and
                                // never appends deleteLabel.
                                if (GameData.getInstance().potionList == null && Hero.instance.groupName.length() > 0) {
                                    opts = new String[]{this.cmdJump};
                                } else if (GameData.getInstance().potionList != null && ((TextRun) ((Vector) GameData.getInstance().potionList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.roleName)) {
                                    opts = new String[]{this.cmdTreeOpen};
                                } else {
                                    if (GameData.getInstance().potionList == null) {
                                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(218));
                                        return;
                                    }
                                    opts = new String[]{this.cmdJump, this.cmdDetail, this.cmdOk, GameHud.getInstance().labelAs, this.cmdQuery, this.cmdPlace, this.cmdRelateGroup, this.cmdProfile, this.cmdTreeOpen};
                                    if (GameData.getInstance().potionList != null &&
                                            ((TextRun) ((Vector) GameData.getInstance().potionList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                        String[] array7 = opts;
                                        opts = new String[array7.length + 1];
                                        System.arraycopy(array7, 0, opts, 0, array7.length);
                                        opts[array7.length] = this.cmdTreeBack;
                                        this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().potionList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                    }
                                    this.selectedName = ((TextRun) ((Vector) GameData.getInstance().potionList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                }
                            } else {
                                byte b37 = GameData.getInstance().rowCount;
                                GameData.getInstance();
                                if (b37 == 5) {
                                    // A null armor list offers keyLabelSeven only while
                                    // Hero.autoMode is positive; otherwise it posts a tempFaceDict
                                    // message and returns. The base list has eight entries,
                                    // without labelDismiss, and no deleteLabel.
                                    if (GameData.getInstance().armorList == null && Hero.instance.autoMode > 0) {
                                        opts = new String[]{this.cmdJump};
                                    } else if (GameData.getInstance().armorList != null && ((TextRun) ((Vector) GameData.getInstance().armorList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.roleName)) {
                                        opts = new String[]{this.cmdJump, this.cmdTreeOpen};
                                    } else {
                                        if (GameData.getInstance().armorList == null) {
                                            GameCanvas.getInstance().enqueueMessage(this.tempFaceDict.get(103));
                                            return;
                                        }
                                        opts = new String[]{this.cmdJump, this.cmdDetail, this.cmdOk, GameHud.getInstance().labelAs, this.cmdPlace, this.cmdRelateGroup, this.cmdProfile, this.cmdTreeOpen};
                                        if (GameData.getInstance().armorList != null &&
                                                ((TextRun) ((Vector) GameData.getInstance().armorList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                            String[] array8 = opts;
                                            opts = new String[array8.length + 1];
                                            System.arraycopy(array8, 0, opts, 0, array8.length);
                                            opts[array8.length] = this.cmdTreeBack;
                                            this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().armorList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                        }
                                        this.selectedName = ((TextRun) ((Vector) GameData.getInstance().armorList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                    }
                                } else {
                                    byte b38 = GameData.getInstance().rowCount;
                                    GameData.getInstance();
                                    if (b38 == 1) {
                                        // Event and quest lists follow the team-list rules
                                        // exactly, including the null-list fallback to
                                        // keyLabelSeven.
                                        if (GameData.getInstance().eventList == null) {
                                            opts = new String[]{this.cmdJump};
                                        } else if (GameData.getInstance().eventList != null && ((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.roleName)) {
                                            opts = new String[]{this.cmdJump, this.cmdTreeOpen};
                                        } else if (((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                                            opts = new String[]{this.cmdTreeFilter, this.cmdRelateGuild};
                                        } else {
                                            opts = new String[]{this.cmdJump, this.cmdDetail, this.cmdOk, GameHud.getInstance().labelAs, this.cmdQuery, this.cmdPlace, this.cmdRelateGroup, this.cmdProfile, this.cmdTreeOpen};
                                            if (Hero.instance.formation >= 2) {
                                                String[] array9 = opts;
                                                opts = new String[array9.length + 1];
                                                System.arraycopy(array9, 0, opts, 0, array9.length);
                                                opts[array9.length] = this.cmdMark;
                                            }
                                            if (GameData.getInstance().eventList != null &&
                                                    ((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                                String[] array10 = opts;
                                                opts = new String[array10.length + 1];
                                                System.arraycopy(array10, 0, opts, 0, array10.length);
                                                opts[array10.length] = this.cmdTreeBack;
                                                this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                            }
                                            this.selectedName = ((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                        }
                                    } else {
                                        byte b39 = GameData.getInstance().rowCount;
                                        GameData.getInstance();
                                        if (b39 == 3) {
                                            if (GameData.getInstance().questList == null) {
                                                opts = new String[]{this.cmdJump};
                                            } else if (GameData.getInstance().questList != null && ((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.roleName)) {
                                                opts = new String[]{this.cmdJump, this.cmdTreeOpen};
                                            } else if (((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                                                opts = new String[]{this.cmdTreeFilter, this.cmdRelateGuild};
                                            } else {
                                                opts = new String[]{this.cmdJump, this.cmdDetail, this.cmdOk, GameHud.getInstance().labelAs, this.cmdQuery, this.cmdPlace, this.cmdRelateGroup, this.cmdProfile, this.cmdTreeOpen};
                                                if (Hero.instance.formation >= 2) {
                                                    String[] array11 = opts;
                                                    opts = new String[array11.length + 1];
                                                    System.arraycopy(array11, 0, opts, 0, array11.length);
                                                    opts[array11.length] = this.cmdMark;
                                                }
                                                if (GameData.getInstance().questList != null &&
                                                        ((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                                    String[] array12 = opts;
                                                    opts = new String[array12.length + 1];
                                                    System.arraycopy(array12, 0, opts, 0, array12.length);
                                                    opts[array12.length] = this.cmdTreeBack;
                                                    this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                                }
                                                this.selectedName = ((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                            }
                                        } else {
                                            byte b40 = GameData.getInstance().rowCount;
                                            GameData.getInstance();
                                            // The npc list offers only labelPaste when it exists;
                                            // when it is null opts stays null.
                                            if (b40 == 7 && GameData.getInstance().npcList != null) {
                                                opts = new String[]{this.cmdTreeOpen};
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // MenuPanel's row options act on these names.
                this.targetName = this.bannerText;
                this.fallbackName = this.selectedName;
                this.jumpTarget = this.selectedPath;
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case 45:
                // Same structure as mode 36, but the list is chosen by the entry's kind, with
                // dictNameText added for kind 1, and uses initTabsAndFlags instead of the help and
                // reset labels.
                if (GameData.getInstance().directionB == 0) {
                    byte b41 = 0;
                    if (GameData.getInstance().moveDirection <= 40) {
                        b41 = 1;
                    }
                    if (GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty()) {
                        ItemData iTe6 = (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()));
                        if (iTe6 != null) {
                            if (((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()))).kind == 1) {
                                opts = new String[]{this.cmdHint, this.cmdDestroy, this.cmdEquip, this.cmdExamine, this.cmdPlayer};
                            } else {
                                opts = new String[]{this.cmdHint, this.cmdEquip, this.cmdExamine, this.cmdPlayer};
                            }
                        }
                    } else if (b41 == 1) {
                        opts = new String[1];
                    }
                } else {
                    opts = new String[2];
                    opts[0] = this.cmdDiscard;
                    opts[1] = this.cmdSlot;
                }
                if (this.menuMode != 2) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                }
                break;
            case 60:
                // The ten positions are 1-based and become 0-based here. The first four are sent
                // as flags that are 1 only when the position was 1: a stored 1 sends 1, and a
                // stored 2 sends 0.
                byte byte6 = (byte) (this.cursorPositions[0] - 1);
                byte byte7 = (byte) (this.cursorPositions[1] - 1);
                byte byte8 = (byte) (this.cursorPositions[2] - 1);
                byte byte9 = (byte) (this.cursorPositions[3] - 1);
                byte byte10 = (byte) (this.cursorPositions[4] - 1);
                byte byte11 = (byte) (this.cursorPositions[5] - 1);
                byte byte12 = (byte) (this.cursorPositions[6] - 1);
                byte byte13 = (byte) (this.cursorPositions[7] - 1);
                byte byte14 = (byte) (this.cursorPositions[8] - 1);
                byte byte15 = (byte) (this.cursorPositions[9] - 1);
                PacketSender.getInstance().sendFourBytes(byte6 == 0 ? 1 : 0, byte7 == 0 ? 1 : 0, byte8 == 0 ? 1 : 0, byte9 == 0 ? 1 : 0);
                // All ten 0-based values go to GameMode.apply before leave(); the cached layout
                // and tiles are dropped afterwards.
                GameMode.apply(byte6, byte7, byte8, byte9, byte10, byte11, byte12, byte13, byte14, byte15);
                leave();
                GameData.getInstance().cachedLayout = null;
                GameData.getInstance().cachedTiles = (short[][][]) null;
                // The ninth value sets the size only within 2 to 6, and anything else falls back
                // to 4. Example: a stored 4 becomes 3 and is used; a stored 8 becomes 7 and gives
                // 4.
                if (byte14 < 2 || byte14 > 6) {
                    GameHud.getInstance().sizeSetting = 4;
                    break;
                } else {
                    GameHud.getInstance().sizeSetting = byte14;
                    break;
                }
            case 61:
                if (this.cursorState == 0 || this.cursorState == 1) {
                    Vector vector9 = GameData.getInstance().bulletList;
                    if (this.cursorState == 1) {
                        vector9 = GameData.getInstance().particleList;
                    }
                    // With finished set, a hero tileX below requiredLevel posts message 208 but
                    // does not stop; only points below requiredPoints stop the branch with message
                    // 209. Passing both sends a message built from the required level and points.
                    if (this.finished) {
                        if (Hero.instance.tileX < ((ItemRef) vector9.elementAt(getInstance().getCursorIndex())).requiredLevel) {
                            GameCanvas.getInstance().enqueueMessage(this.menuDict.get(208));
                        }
                        if (Hero.nextId < ((ItemRef) vector9.elementAt(getInstance().getCursorIndex())).requiredPoints) {
                            GameCanvas.getInstance().enqueueMessage(this.menuDict.get(209));
                            break;
                        } else {
                            ScreenManager.getInstance().showScreen((byte) 7);
                            MenuController.getInstance().sendAction((byte) 19, new StringBuffer().append(this.menuDict.get(210)).append(((ItemRef) vector9.elementAt(getInstance().getCursorIndex())).requiredLevel).append(this.menuDict.get(211)).append(this.menuDict.get(212)).append(((ItemRef) vector9.elementAt(getInstance().getCursorIndex())).requiredPoints).append(this.menuDict.get(213)).append(this.menuDict.get(214)).toString(), (byte) 2);
                            break;
                        }
                    } else if (this.active2) {
                        // Rows that are not owned and have a positive count get labelReset between
                        // load and save; an empty or null list shows nothing.
                        if (vector9 != null && !vector9.isEmpty()) {
                            if (!((ItemRef) vector9.elementAt(getCursorIndex())).owned && ((ItemRef) vector9.elementAt(getCursorIndex())).count > 0) {
                                GameHud.getInstance().showOptions(this.mode, new String[]{this.cmdTrack, this.cmdShowDetail, this.cmdAbandon}, (byte) 5);
                                break;
                            } else {
                                GameHud.getInstance().showOptions(this.mode, new String[]{this.cmdTrack, this.cmdAbandon}, (byte) 5);
                                break;
                            }
                        }
                    } else if (vector9 != null && !vector9.isEmpty()) {
                        if (!((ItemRef) vector9.elementAt(getCursorIndex())).owned && ((ItemRef) vector9.elementAt(getCursorIndex())).count > 0) {
                            GameHud.getInstance().showOptions(this.mode, new String[]{this.cmdOk, this.cmdTrack, this.cmdShowDetail, this.cmdAbandon}, (byte) 5);
                            break;
                        } else {
                            GameHud.getInstance().showOptions(this.mode, new String[]{this.cmdOk, this.cmdTrack, this.cmdAbandon}, (byte) 5);
                            break;
                        }
                    }
                    break;
                } else if (this.cursorState == 2) {
                    // cursorState 2 ignores finished rows. A tempList entry with value 0 offers
                    // only creditsText, and any other value adds cancelLabel3.
                    if (!this.finished) {
                        if (GameData.getInstance().tempList != null && !GameData.getInstance().tempList.isEmpty()) {
                            ItemData iTe7 = (ItemData) GameData.getInstance().tempList.elementAt(getCursorIndex());
                            if (iTe7 != null) {
                                if (iTe7.value == 0) {
                                    GameHud.getInstance().showOptions(this.mode, new String[]{this.cmdSubmit}, (byte) 5);
                                    break;
                                } else {
                                    GameHud.getInstance().showOptions(this.mode, new String[]{this.cmdSubmit, this.cmdOk}, (byte) 5);
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            case 63:
                // Sub-command 23 sends code U at once. Sub-command 20 is refused with message 215
                // while paused; otherwise it shows screen 7 and sends this mode as the action code
                // with message 216.
                if (this.commandData[1] == 23) {
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendCodeU();
                    break;
                } else if (this.commandData[1] == 20) {
                    if (GameHud.getInstance().paused) {
                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(215));
                        break;
                    } else {
                        ScreenManager.getInstance().showScreen((byte) 7);
                        MenuController.getInstance().sendAction(this.mode, this.menuDict.get(216), (byte) 2);
                        break;
                    }
                } else {
                    if (((ItemEntry) GameData.getInstance().exitList.elementAt(getCursorIndex())).kind == 1) {
                        opts = new String[]{this.cmdOk, this.cmdBuyRoom};
                    } else {
                        opts = new String[]{this.cmdOk, this.cmdBuyRoom};
                    }
                    // Linked exits get a third option: labelOpen when the entry resolves to a
                    // Building, which also becomes GameData.activeMenu, or menuDict entry 217 when
                    // it does not.
                    if (((ItemEntry) GameData.getInstance().exitList.elementAt(getCursorIndex())).linked) {
                        Building entry3 = getEntryById(((ItemEntry) GameData.getInstance().exitList.elementAt(getCursorIndex())).entryId);
                        String[] array13 = opts;
                        opts = new String[array13.length + 1];
                        System.arraycopy(array13, 0, opts, 0, array13.length);
                        if (entry3 != null) {
                            GameData.getInstance().activeMenu = entry3;
                            opts[array13.length] = this.cmdLeaveRoom;
                        } else {
                            opts[array13.length] = this.menuDict.get(217);
                        }
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
            // Modes with no case do nothing, the same as sub-command 100.
            default:
                break;
        }
    }

    // ---- moved from ActionController.9.java ----
    /*
 * Handles two kinds of input for a menu layer whose behaviour is chosen by the byte `mode`.
 * `updateState` is the exit path: it releases the screen's data in the `GameData` singleton,
 * restores the saved list position, and then pops states, leaves, or opens a follow-up screen.
 * `tickState` moves the selection one step backward. Depending on the mode, that means a list
 * position, a chain of `RegionList` focus areas, a slide or fade value, or a soft-key bar. Both
 * methods share `phase`, `selectedIndex`/`scrollOffset2`, `cursor.pending` and `dialogOpen`, so a
 * change to one mode's meaning must be made in both switches.
 */
    /**
 * All labels are read from the string tables while the object is being built. One controller
 * therefore carries every screen's text, and the mode-specific fields below are reused from screen
 * to screen.
 */
    public boolean dialogOpen;
    private byte hoverBase;
    private byte hoverLimit;
    public byte scrollDirection;
    public boolean editing = false;
    public byte returnScreen;
    public int scrollTimer;
    private byte[] pageData;
    /**
     * The four fade values are reset to these same defaults (0/42/42/0) by mode -86's exit. Mode
     * -86's backward step only acts while `fadeLevel` is below `fadeMax`.
     */
    private int fadeStart = 0;
    private int fadeMax = 42;
    private int fadeLevel = 42;
    private int fadeOffset = 0;
    private GridCell[] gridCells;
    /**
     * The slide state of mode -127: once `slideTimer` reaches `slideDelay`, each step adds
     * `slideStep` to `slidePos`, clamped to `slideTarget`. For example, with target 100 and step
     * 30 the positions run 30, 60, 90, then 120 is clamped to 100.
     */
    int slideTarget;
    int slideDelay;
    int slideStep;
    int slidePos;
    int slideTimer;

    /**
     * The labeled block splits the cases three ways. Cases that `return` finish their own exit.
     * Cases that `break closeDialog` skip to the dialog handling after the block. Cases that use a
     * plain `break` (-36, 35, 42) fall into the code after the switch, which checks `phase`, then
     * scans the mail list, then calls `leave`.
     */
    public void updateState() {
        // screens that end up here share the dialog closing handling below the switch
        closeDialog: {
            switch (mode) {
                case -127:
                    // If a return is pending, mode -127 goes back to screen 63 at the saved
                    // position and drops all mail data instead of popping a state.
                    if (GameData.getInstance().returnPending) {
                        openScreen((byte) 63, backText);
                        selectedIndex = (short) savedCol;
                        scrollOffset2 = (short) savedRow;
                        GameData.getInstance().mailList = null;
                        GameData.getInstance().returnPending = false;
                        GameData.getInstance().pendingMail = null;
                        clearState();
                        return;
                    }
                    // In `phase` 3 the exit reloads page 0 and returns to `phase` 0, so the user
                    // stays on this screen.
                    if (phase == 3) {
                        initPage((short) 0);
                        phase = 0;
                        return;
                    }
                    // The plain exit order for mode -127: clear, pop one state, reset the shared
                    // text scroll line, then deactivate the player state.
                    clearState();
                    popState();
                    TextUtil.resetScroll();
                    GameData.playerState.setVisible(false);
                    return;
                case -91:
                    // Either list may be absent, so each one is emptied only if it exists.
                    if (GameData.getInstance().spriteList != null) {
                        GameData.getInstance().spriteList.removeAllElements();
                    }
                    if (GameData.getInstance().effectList != null) {
                        GameData.getInstance().effectList.removeAllElements();
                    }
                    leave();
                    clearSelection();
                    return;
                case -89:
                    // Mode -89 does not close; it opens screen -87. The next exit from -87 then
                    // reaches `leave()`.
                    openScreen((byte) -87, menuDict.get(188));
                    return;
                case -87:
                case -85:
                    leave();
                    return;
                case -86:
                    // The fade values are put back to their field defaults before screen -85
                    // opens, so a later fade starts from a known state.
                    fadeStart = 0;
                    fadeMax = 42;
                    fadeLevel = 42;
                    fadeOffset = 0;
                    resetState();
                    openScreen((byte) -85, menuDict.get(221));
                    return;
                case -84:
                    leave();
                    return;
                case -83:
                case -80:
                    leave();
                    return;
                case -81:
                    leave();
                    clearSelection();
                    return;
                case -72:
                case -35:
                    handleCommand((byte) 6);
                    return;
                case -55:
                    // Every detail array is dropped before leaving, so the next screen that fills
                    // them starts empty.
                    GameData.getInstance().detailTable = null;
                    GameData.getInstance().detailNames = null;
                    GameData.getInstance().detailTexts = null;
                    GameData.getInstance().detailIcons = null;
                    GameData.getInstance().detailValues = null;
                    GameData.getInstance().detailCounts = null;
                    GameData.getInstance().detailFlags = null;
                    GameData.getInstance().detailIds = null;
                    leave();
                    return;
                // These modes do no cleanup of their own and go straight to the dialog handling
                // after the labeled block.
                case -51:
                case -50:
                case -48:
                case -33:
                case -32:
                case -31:
                case -7:
                case 34:
                case 61:
                    break closeDialog;
                case -44:
                    // In `phase` 3 of mode -44, the large fields of the selected mail are released
                    // and the view returns to the list layout. The mode stays -44.
                    if (phase == 3) {
                        phase = 0;
                        ((MailDetail) GameData.getInstance().mailList.elementAt(getCursorIndex())).header = null;
                        ((MailDetail) GameData.getInstance().mailList.elementAt(getCursorIndex())).body = null;
                        ((MailDetail) GameData.getInstance().mailList.elementAt(getCursorIndex())).footer = null;
                        ((MailDetail) GameData.getInstance().mailList.elementAt(getCursorIndex())).images = null;
                        ((MailDetail) GameData.getInstance().mailList.elementAt(getCursorIndex())).extra = null;
                        setSoftKeys(1, 4, 2);
                        return;
                    }
                    leave();
                    return;
                case -43:
                    // Resets the request counters and the HUD busy flag before popping one state,
                    // so no request is left marked as in progress.
                    GameData.playerState.setVisible(false);
                    GameData.getInstance().requestState = 0;
                    GameData.getInstance().requestTimer = 0;
                    GameHud.getInstance().setBusy(false);
                    popState();
                    cursor.reset();
                    GameData.getInstance().listItems = null;
                    GameData.getInstance().listTexts = null;
                    GameData.getInstance().listNames = null;
                    GameData.getInstance().listIcons = null;
                    GameData.getInstance().focusRegion = null;
                    GameData.getInstance().mainRegion = null;
                    return;
                case -39:
                    // The same reset as mode -43, plus a keypad reset. This mode pops two states
                    // instead of one.
                    GameData.playerState.setVisible(false);
                    GameData.getInstance().requestState = 0;
                    GameData.getInstance().requestTimer = 0;
                    GameHud.getInstance().setBusy(false);
                    cursor.reset();
                    GameData.getInstance().keypad.reset();
                    GameData.getInstance().listItems = null;
                    GameData.getInstance().mainRegion = null;
                    GameData.getInstance().focusRegion = null;
                    popState();
                    popState();
                    return;
                case -36:
                    break;
                case -26:
                    GameData.getInstance().rankList = null;
                    clearCache();
                    leave();
                    return;
                case -24:
                case -22:
                case -20:
                case -19:
                case -18:
                case -16:
                case -15:
                case -11:
                    // The table screens all drop their tables and restore the saved list position.
                    // What happens next depends on the mode and on whether the map is showing.
                    GameData.getInstance().menuTable = null;
                    GameData.getInstance().detailTable = null;
                    GameData.activeTable = null;
                    GameData.getInstance().mainRegion = null;
                    scrollTimer = 0;
                    selectedIndex = (short) savedCol;
                    scrollOffset2 = (short) savedRow;
                    restore: {
                        // Mode -11 with the map showing only resumes the canvas. `inMap` is read
                        // statically, and the result of the `getInstance()` call before it is not
                        // used.
                        if (mode == -11) {
                            GameCanvas.getInstance();
                            if (GameCanvas.getInstance().mapLayer != null) {
                                GameCanvas.getInstance().resume();
                                break restore;
                            }
                        }
                        // Modes -18, -19, -20, -22 and -24 go back to screen 3: they refresh the
                        // map, show layer 4 and open `GameMenu` with -18. Modes -15, -16, and -11
                        // without the map simply leave.
                        if (mode != -19 && mode != -20 && mode != -24 && mode != -22 && mode != -18) {
                            leave();
                        } else {
                            ScreenManager.getInstance().show(3);
                            this.reloadCurrent();
                            ScreenManager.getInstance().showLayer((byte) 4);
                            MenuScreen2.getInstance().setAction((byte) -18);
                        }
                    }
                    // This check runs after the navigation above, so mode -16 clears the search
                    // text in every case.
                    if (mode == -16) {
                        GameData.getInstance().searchText = "";
                    }
                    return;
                case -10:
                    // The page buffer is released, then the shared dialog handling runs.
                    pageData = null;
                    break closeDialog;
                case -6:
                    if (GameCanvas.getInstance().uiLayer != null) {
                        GameCanvas.getInstance().uiLayer = null;
                        GameData.getInstance().popupShown = false;
                    }
                    leave();
                    return;
                case 1:
                    GameData.getInstance().listReady = true;
                    // The test passes when `history` is not null and its size is not 1. With size
                    // 3, for example, the last entry is element 2. If that entry has type 14 (a
                    // notice), action 3 is sent for the NPC talked to (totalCount) with the entry's
                    // target id and no state is popped. Otherwise one state is popped.
                    if (GameData.getInstance().itemList != null && (GameData.getInstance().itemList == null || GameData.getInstance().itemList.size() != 1)) {
                        byte count = (byte) GameData.getInstance().itemList.size();
                        ActionEntry lastEntry = (ActionEntry) GameData.getInstance().itemList.elementAt(count - 1);
                        byte entryType = lastEntry.type;
                        int itemId = GameData.getInstance().totalCount;
                        if (entryType == 14 && itemId > 0) {
                            int action = 3;
                            int targetId = lastEntry.targetId;
                            GameHud.getInstance().setBusy(true);
                            PacketSender.getInstance().sendTradeRequest(itemId, (byte) action, targetId);
                            return;
                        }
                        popState();
                        return;
                    }
                    // A null history, or one with a single entry, is discarded, and screen 3 is
                    // shown.
                    GameData.getInstance().itemList = null;
                    ScreenManager.getInstance().show(3);
                    return;
                case 9:
                    ScreenManager.getInstance().show(9);
                    return;
                case 10:
                case 36:
                case 37:
                case 38:
                case 45:
                    // Only mode 10 resets the page index and sets `selectedRow` to -1.
                    if (mode == 10) {
                        GameData.getInstance().pageIndex = 0;
                        GameData.getInstance().selectedRow = -1;
                    }
                    if (GameCanvas.getInstance().uiLayer != null) {
                        GameCanvas.getInstance().uiLayer = null;
                        GameData.getInstance().popupShown = false;
                    }
                    // the worn cell's tooltip goes with the bag, as the other screens' exits hide it
                    GameData.playerState.setVisible(false);
                    // An `overlayState` of 0 means a normal exit: drop the detail table and leave.
                    // Any other value returns to `returnScreen`, resets input and clears the
                    // overlay flag.
                    if (GameData.getInstance().overlayState == 0) {
                        GameData.getInstance().detailTable = null;
                        leave();
                    } else {
                        ScreenManager.getInstance().show((int) returnScreen);
                        GameCanvas.getInstance().resetKeys();
                        GameData.getInstance().overlayState = 0;
                    }
                    editing = false;
                    return;
                case 11:
                    // Mode 11 clears the confirm flag and requests page 0 of list 1 with the HUD
                    // marked busy. It then reopens screen 10 with the first title instead of
                    // leaving.
                    confirmPending = false;
                    GameData.getInstance().pageIndex = 0;
                    cursorPos = 0;
                    GameData.getInstance().loaded = false;
                    GameHud.getInstance().setBusy(true);
                    PacketSender.getInstance().sendOptionalValueD((byte) 1, (byte) 0, 0);
                    openScreen((byte) 10, buttonLabels[0]);
                    return;
                case 35:
                case 42:
                    if (GameCanvas.getInstance().uiLayer != null) {
                        GameCanvas.getInstance().uiLayer = null;
                        GameData.getInstance().popupShown = false;
                    }
                    // Clearing the selected slot to -1 happens whether or not `phase` is set. Both
                    // branches below end with a plain `break`, so the code after the switch still
                    // runs.
                    GameData.getInstance().selectedSlot = -1;
                    if (phase != 0) {
                        phase = 0;
                        setSoftKeys(1, 4, 2);
                        break;
                    }
                    leave();
                    break;
                case 39:
                    if (GameData.getInstance().overlayState == 0) {
                        // Without an overlay, a pending confirm opens screen 11 with the confirm
                        // text (clearing the flag) instead of leaving.
                        if (!confirmPending) {
                            leave();
                            return;
                        }
                        openScreen((byte) 11, GameConfig.confirmText);
                        confirmPending = false;
                        return;
                    }
                    ScreenManager.getInstance().show((int) returnScreen);
                    GameCanvas.getInstance().resetKeys();
                    GameData.getInstance().overlayState = 0;
                    return;
                case 43:
                    // Mode 43 does not leave; it only resets input and the HUD wait counter.
                    GameCanvas.getInstance().resetKeys();
                    GameHud.getInstance().waitCounter = 0;
                    return;
                case 60:
                    leave();
                    // The grid and map arrays are cleared after `leave()`, so the next map screen
                    // starts with no grid or tiles.
                    gridCells = null;
                    GameData.getInstance().mapTiles = (short[][][]) null;
                    GameData.getInstance().mapImages = null;
                    return;
                case 63:
                    leave();
                    // Mode 63 clears its list references and drops the tile cache if one exists.
                    clearListRefs();
                    if (GameData.getInstance().tileCache != null) {
                        GameData.getInstance().tileCache = null;
                    }
                    return;
                // Modes not listed here ignore the exit.
                default:
                    return;
            }
            // This code runs only after a plain `break`. A nonzero `phase` returns to the list
            // layout instead of leaving.
            if (phase != 0) {
                phase = 0;
                setSoftKeys(1, 4, 2);
                return;
            }
            // Finds the first mail entry whose `selected` flag is false. If none is found, for
            // example all 3 entries are selected or the list is empty, active state 1 is removed
            // from the canvas.
            if (GameData.getInstance().mailList != null) {
                short s1 = 0;
                while (true) {
                    // no unselected entry left
                    if (s1 >= GameData.getInstance().mailList.size()) {
                        GameHud.getInstance().removeActiveState((short) 1);
                        break;
                    }
                    if (!((MailEntry) GameData.getInstance().mailList.elementAt(s1)).selected) {
                        break;
                    }
                    s1++;
                }
            }
            leave();
            return;
        }
        // The dialog handling. With no dialog open it behaves like modes 35/42: clear the popup
        // and the slot, then reset `phase` or leave. With a dialog open it only closes the dialog
        // and restores the list cursor. The first branch does not change `dialogOpen`, so at most
        // one of the two branches runs.
        if (!dialogOpen) {
            if (GameCanvas.getInstance().uiLayer != null) {
                GameCanvas.getInstance().uiLayer = null;
                GameData.getInstance().popupShown = false;
            }
            GameData.getInstance().selectedSlot = -1;
            if (phase != 0) {
                phase = 0;
                setSoftKeys(1, 4, 2);
            } else {
                leave();
            }
        }
        if (dialogOpen) {
            dialogOpen = false;
            setSoftKeys(1, 4, 2);
        }
    }

    /**
     * Moves the selection one step backward for the current mode. It also sets `showPageButtons`
     * to 1 on every call, before any case runs, including the ones that do nothing.
     */
    private void tickState() {
        GameHud.getInstance().showPageButtons = 1;
        switch (mode) {
            case -127:
                // Once the delay has passed, the slide advances. At the target it switches from
                // the hover region to the side region, or closes the side region and shows the UI
                // again.
                if (slideTimer >= slideDelay) {
                    slidePos += slideStep;
                    if (slidePos >= slideTarget) {
                        slidePos = slideTarget;
                        if (GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.isActive()) {
                            if (GameData.getInstance().sideRegion != null) {
                                GameData.getInstance().hoverRegion.setActive(false);
                                GameData.getInstance().sideRegion.setActive(true);
                            }
                            break;
                        }
                        if (GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.isActive()) {
                            GameData.getInstance().sideRegion.setActive(false);
                            TextUtil.showPageButtons = true;
                        }
                    }
                    break;
                }
                // Before the delay has passed, the regions switch at once. An active hover region
                // gives way to the side region, or, with no side region, closes and also
                // deactivates the player state. Otherwise the side region is toggled, and `showUI`
                // is set to the opposite of it.
                if (GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.isActive()) {
                    if (GameData.getInstance().sideRegion != null) {
                        GameData.getInstance().hoverRegion.setActive(false);
                        GameData.getInstance().sideRegion.setActive(true);
                        break;
                    }
                    GameData.getInstance().hoverRegion.setActive(false);
                    GameData.playerState.setVisible(false);
                    TextUtil.showPageButtons = true;
                    break;
                }
                if (GameData.getInstance().sideRegion != null) {
                    if (GameData.getInstance().sideRegion.isActive()) {
                        GameData.getInstance().sideRegion.setActive(false);
                        TextUtil.showPageButtons = true;
                        break;
                    }
                    GameData.getInstance().sideRegion.setActive(true);
                    TextUtil.showPageButtons = false;
                }
                break;
            case -91:
            case -89:
            case -87:
            case -55:
            case -51:
            case -48:
            case -36:
            case -33:
            case -32:
            case -31:
            case -16:
            case -15:
            case 34:
            case 35:
            case 42:
            case 63:
                // These modes simply step their list back by one with `moveCursor2`.
                moveCursor2((byte) 1);
                break;
            case -86:
                // With `fadeLevel` at its initial 42, equal to `fadeMax`, this step does nothing.
                if (fadeLevel < fadeMax) {
                    fadeLevel += GameConfig.fadeStep;
                    moveCursor2((byte) 1);
                }
                break;
            case -85:
                // Setting `idleSince` to 0 on every step resets the HUD's idle mark while this
                // screen is being used.
                GameHud.lastTickTime = 0L;
                moveCursor2((byte) 1);
                break;
            case -83:
            case -80:
            case -10:
                // Example: `selectedIndex` 0 and `scrollOffset2` 5 become offset 4. Both values
                // stop at 0.
                if (selectedIndex > 0) {
                    selectedIndex--;
                    break;
                }
                if (scrollOffset2 > 0) {
                    scrollOffset2--;
                }
                break;
            case -81:
                // Cursor 0 is treated as the top edge. Stepping past it deactivates the back
                // button and sets `cursor.pending`, which passes focus on. Once pending, or while
                // the button is inactive, steps are ignored.
                if (cursor.pending || !backButton.isActive()) {
                    break;
                }
                if (backButton.getCursor() == 0) {
                    backButton.setActive(false);
                    cursor.pending = true;
                    break;
                }
                backButton.movePrevious();
                break;
            case -72:
            case -35:
                handleCommand((byte) 1);
                break;
            case -70:
            case 40:
            case 41:
            case 44:
                moveCursor((byte) 1);
                break;
            case -50:
            case -7:
                if (cursorState == 3) {
                    moveCursor2((byte) 1);
                    break;
                }
                canvasPanel.scrollUp();
                break;
            case -44:
                moveCursor2((byte) 1);
                break;
            case -43:
                // A three-level focus chain. The focus region at cursor 0 ends in selection mode
                // -1. A pending cursor re-enters the focus region at item 0. The main region at
                // cursor 0 hands off to pending and refreshes the cursor.
                if (GameData.getInstance().focusRegion.isActive()) {
                    if (GameData.getInstance().focusRegion.getCursor() == 0) {
                        setMode((byte) -1);
                        break;
                    }
                    GameData.getInstance().focusRegion.movePrevious();
                    setModeSelection((byte) 10);
                    break;
                }
                if (cursor.pressed) {
                    cursor.pressed = false;
                    GameData.getInstance().focusRegion.setActive(true);
                    GameData.getInstance().focusRegion.setFocus((byte) 0, true);
                    setModeSelection((byte) 10);
                    GameData.playerState.setVisible(true);
                    break;
                }
                if (GameData.getInstance().mainRegion.isActive()) {
                    if (GameData.getInstance().mainRegion.getCursor() == 0) {
                        GameData.getInstance().mainRegion.setActive(false);
                        cursor.pressed = true;
                        updateMode();
                        setModeSelection((byte) -1);
                        break;
                    }
                    GameData.getInstance().mainRegion.movePrevious();
                    setModeSelection(GameConfig.cursorIndex);
                }
                break;
            case -39:
                // The same chain as mode -43, but using `setMode` values 2, 3 and -1. Leaving the
                // top of the focus region locks the keypad, and while it is locked every step is
                // ignored.
                if (GameData.getInstance().keypad.locked) {
                    break;
                }
                if (GameData.getInstance().focusRegion.isActive()) {
                    if (GameData.getInstance().focusRegion.getCursor() == 0) {
                        GameData.getInstance().focusRegion.setActive(false);
                        GameData.getInstance().keypad.locked = true;
                        setMode((byte) -1);
                        break;
                    }
                    GameData.getInstance().focusRegion.movePrevious();
                    setMode((byte) 2);
                    break;
                }
                if (cursor.pending) {
                    cursor.pending = false;
                    GameData.getInstance().focusRegion.setActive(true);
                    GameData.getInstance().focusRegion.setFocus((byte) 0, true);
                    setMode((byte) 2);
                    GameData.playerState.setVisible(true);
                    break;
                }
                if (GameData.getInstance().mainRegion.isActive()) {
                    if (GameData.getInstance().mainRegion.getCursor() == 0) {
                        GameData.getInstance().mainRegion.setActive(false);
                        cursor.pending = true;
                        setMode((byte) -1);
                        break;
                    }
                    GameData.getInstance().mainRegion.movePrevious();
                    setMode((byte) 3);
                }
                break;
            case -26:
                canvasPanel.scrollUp();
                break;
            case -19:
                // `scrollPos` is lowered but never below 0.
                if (GameData.getInstance().scrollPos - 1 < 0) {
                    break;
                }
                GameData.getInstance().scrollPos--;
                break;
            case -11:
                // Ignored while the tab row has the focus or the main region is inactive. At cursor 0 the
                // details are cleared by passing a null table.
                if (cursor.pressed || !GameData.getInstance().mainRegion.isActive()) {
                    break;
                }
                if (GameData.getInstance().mainRegion.getCursor() == 0) {
                    GameData.getInstance().mainRegion.setActive(false);
                    cursor.pressed = true;
                    updateFromMap(null, 0);
                    break;
                }
                GameData.getInstance().mainRegion.movePrevious();
                // The item table is looked up by the cursor key, boxed as an `Integer` for the
                // `Hashtable`. The same table and row are passed both to this object's
                // `updateFromMap` and to `getInstance().updateDetailFromMap`.
                updateFromMap((Hashtable) GameData.getInstance().rewardTable.get(new Integer(cursor.getKey())), GameData.getInstance().mainRegion.getSelectedValue());
                getInstance().selectEntry((Hashtable) GameData.getInstance().rewardTable.get(new Integer(cursor.getKey())), GameData.getInstance().mainRegion.getSelectedValue());
                break;
            case -6:
                softKeyBar.moveLeft();
                break;
            case 1:
                // Acts only once the list is ready and its labels are loaded. After moving, the
                // scroll text is set to the newly selected label at `screenHeight - 38`.
                if (GameData.getInstance().listReady && itemLabels != null) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else if (scrollOffset2 > 0) {
                        scrollOffset2--;
                    }
                    setScrollText(itemLabels[getCursorIndex()], (short) (GameConfig.screenHeight - 38));
                    break;
                }
                return;
            case 9:
                // At the top of the list `menuMode` drops by one. For example, `selectedIndex` 0
                // with `menuMode` 2 becomes mode 1, which then calls `moveSelectionUp` with
                // `scrollDirection` -1. Mode 2 steps the cursor, and mode 0 just clears the
                // direction.
                if (selectedIndex <= 0) {
                    if (menuMode > 0) {
                        menuMode--;
                    }
                    selectedIndex = 0;
                }
                if (scrollOffset2 == 0 && selectedIndex == 0) {
                    cursorPos = 0;
                    redraw = false;
                    selectedIndex = 0;
                }
                if (menuMode == 2) {
                    moveCursor((byte) 1);
                    break;
                }
                if (menuMode == 1) {
                    scrollDirection = -1;
                    moveSelectionUp();
                    break;
                }
                scrollDirection = 0;
                break;
            case 10:
                // In `phase` 0, focus moves from the main region to the pending cursor and then to
                // the soft-key bar. Each move updates the details from the matching table.
                if (phase == 0) {
                    if (cursor.pressed) {
                        cursor.pressed = false;
                        menuMode = 0;
                        softKeyBar.setActive(true);
                        updateFromMap(GameData.getInstance().stateTable, softKeyBar.getSelectedIndex());
                        break;
                    }
                    if (GameData.getInstance().mainRegion.isActive()) {
                        if (GameData.getInstance().mainRegion.getCursor() == 0) {
                            GameData.getInstance().mainRegion.setActive(false);
                            cursor.pressed = true;
                            menuMode = 2;
                            updateFromMap(null, 0);
                            break;
                        }
                        GameData.getInstance().mainRegion.movePrevious();
                        // Here `mode` is 10, so the condition always picks `menuTable`.
                        updateFromMap(mode != -35 && mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getSelectedValue());
                        break;
                    }
                    if (softKeyBar.getActive()) {
                        softKeyBar.moveLeft();
                        updateFromMap(GameData.getInstance().stateTable, softKeyBar.getSelectedIndex());
                    }
                    break;
                }
                if (phase == 1) {
                    // In `phase` 1 the step moves the list cursor instead of the focus areas.
                    moveCursor2((byte) 1);
                }
                break;
            case 11:
                // The animator steps back only while its cursor is above 0, and it is redrawn
                // after each move.
                if (animator.getCursor() > 0) {
                    animator.movePrevious();
                    animator.refresh();
                }
                break;
            case 36:
            case 37:
            case 38:
            case 39:
            case 45:
                // The same chain as mode 10 `phase` 0, but a pending confirm blocks both
                // hand-offs. Returning to the soft-key bar also reopens screen 10 with the first
                // title.
                if (cursor.pressed && !confirmPending) {
                    cursor.pressed = false;
                    menuMode = 0;
                    softKeyBar.setActive(true);
                    openScreen((byte) 10, buttonLabels[0]);
                    updateFromMap(GameData.getInstance().stateTable, softKeyBar.getSelectedIndex());
                    break;
                }
                if (GameData.getInstance().mainRegion.isActive()) {
                    if (GameData.getInstance().mainRegion.getCursor() == 0 && !confirmPending) {
                        GameData.getInstance().mainRegion.setActive(false);
                        cursor.pressed = true;
                        menuMode = 2;
                        updateFromMap(null, 0);
                        break;
                    }
                    GameData.getInstance().mainRegion.movePrevious();
                    // In this group `mode` is never -35 or -72, so `menuTable` is always used.
                    updateFromMap(mode != -35 && mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getSelectedValue());
                    break;
                }
                if (softKeyBar.getActive()) {
                    softKeyBar.moveLeft();
                    updateFromMap(GameData.getInstance().stateTable, softKeyBar.getSelectedIndex());
                }
                break;
            case 60:
                // `focusIndex` moves down only within 1 to `entries.length - 1`. The `hoverBase`
                // test runs before `hoverLimit` is lowered, so the base only scrolls, never below
                // 0, on steps that start with `hoverLimit` already at 0. Example: `focusIndex` 5,
                // `hoverLimit` 0, `hoverBase` 3 gives 4, 0, 2.
                if (focusIndex <= TextConstants.settingLabels.length - 1 && focusIndex > 0) {
                    focusIndex--;
                    if (hoverLimit <= 0) {
                        hoverBase--;
                        if (hoverBase <= 0) {
                            hoverBase = 0;
                        }
                    }
                    if (focusIndex < TextConstants.settingLabels.length - 1 && hoverLimit > 0) {
                        hoverLimit--;
                    }
                }
                break;
            case 61:
                // The list does not move while a dialog is open.
                if (!dialogOpen) {
                    moveCursor2((byte) 1);
                }
                break;
            default:
                break;
        }
    }

    // ---- moved from ActionController.10.java ----
    /*
 * Routes the keys of one screen layer according to the mode byte: onKeyPressed mostly advances a
 * selection, onKeyReleased steps it back and onKeyRepeat steps it down or forward. Each handler
 * either changes a local index or hands the step to the cursor, softKeyBar, backButton, animator
 * or a region held by GameData. Focus passes between the cursor and those regions through the
 * cursor.pressed flag and each region's setActive and hasFocus, so one step can deactivate one
 * holder and activate the next. After a move, most cases redraw the detail with updateFromMap,
 * passing the table that matches the new focus holder, or null to clear it. updateScrollState and
 * resetScrollState keep scrollDirection and scrollDelay in step for mode -44.
 */
    int scrollCount;
    Hashtable lookupTable;
    /**
     * In mode -55, currentPage is kept within 0..maxIndex-1 by the release and repeat handlers.
     */
    private short maxIndex;
    private short currentPage;

    /**
     * Handles a forward key step for the current mode. Cases listed together share one behaviour,
     * and each case returns once its step is done.
     */
    private void onKeyPressed() {
        GameCanvas canvas = GameCanvas.getInstance();
        // Set on every call, before the mode is examined, so it applies whichever case runs.
        canvas.spacing = 2;
        switch (this.mode) {
            case -127: {
                // Becomes false when this press was spent moving focus away from the page buttons,
                // so the same press does not also scroll.
                boolean canMove = true;
                if (TextUtil.showPageButtons) {
                    canMove = false;
                    // Page buttons give up focus to sideRegion if it exists, otherwise to
                    // hoverRegion. If neither exists the flag is set back, so the page buttons
                    // keep focus.
                    TextUtil.showPageButtons = false;
                    if (GameData.getInstance().sideRegion != null) {
                        GameData.getInstance().sideRegion.setActive(true);
                    } else if (GameData.getInstance().hoverRegion != null) {
                        GameData.getInstance().hoverRegion.setActive(true);
                    } else {
                        TextUtil.showPageButtons = true;
                    }
                } else if (GameData.getInstance().sideRegion != null) {
                    // A sideRegion that exists but lacks focus leaves the focus where it is. Only
                    // a focused sideRegion passes it on to hoverRegion.
                    if (GameData.getInstance().sideRegion.hasFocus()) {
                        GameData.getInstance().sideRegion.setActive(false);
                        if (GameData.getInstance().hoverRegion != null) {
                            GameData.getInstance().hoverRegion.setActive(true);
                        }
                    }
                } else if (GameData.getInstance().hoverRegion != null) {
                    GameData.getInstance().hoverRegion.setActive(true);
                }
                // Cancelling scrollStep on both sides, the second test is rowHeight + scrollCount
                // > scrollLimit + scrollMin. For example, with scrollLimit 100, scrollMin 0 and
                // scrollCount 20, rowHeight keeps falling while it is above 80.
                if (this.scrollCount >= this.scrollMin && this.rowHeight - this.scrollStep + this.scrollCount > this.scrollLimit + this.scrollMin - this.scrollStep && canMove) {
                    this.rowHeight -= this.scrollStep;
                }
                return;
            }
            case -91:
            case -89:
            case -87:
            case -55:
            case -51:
            case -36:
            case -33:
            case -32:
            case -31:
            case -16:
            case -15:
            case 34:
            case 35:
            case 42:
            case 63:
                this.moveCursor2((byte)2);
                return;
            case -86: {
                int lineCount = this.detailLength / GameConfig.fontHeight;
                // Scrolls only while the text is longer than the visible area, and stops once
                // detailTop reaches detailHeight + fadeMax - detailLength. With detailHeight 0,
                // fadeMax 42 and detailLength 100, that limit is -58, so detailTop can fall from
                // 42 until it is at or below -58.
                if (this.detailLength > this.detailHeight && this.detailHeight + this.fadeMax - this.detailLength < this.detailTop) {
                    this.detailTop -= GameConfig.fontHeight;
                    this.moveCursor2((byte)2);
                }
                return;
            }
            case -85:
                // The static frame counter is cleared before the cursor move.
                GameCanvas.frameCount = 0L;
                this.moveCursor2((byte)2);
                return;
            case -83:
            case -80:
            case -10:
                // When the list is longer than the window, the cursor first reaches the bottom row
                // and then scrolls the window, never going past the last label.
                if (this.inputMode < this.itemLabels.length) {
                    if (this.selectedIndex < this.inputMode - 1) {
                        ++this.selectedIndex;
                        return;
                    }
                    if (this.selectedIndex + this.scrollOffset2 < this.itemLabels.length - 1) {
                        ++this.scrollOffset2;
                    }
                    return;
                }
                // Whole list visible: the row index alone moves, stopping at the last label.
                if (this.selectedIndex < this.itemLabels.length - 1) {
                    ++this.selectedIndex;
                }
                return;
            case -81:
                // Focus goes from the cursor to backButton on the first press. Later presses walk
                // backButton and stop at its last entry.
                if (this.cursor.pressed) {
                    this.backButton.setActive(true);
                    this.cursor.pressed = false;
                    return;
                }
                if (this.backButton.hasFocus() && this.backButton.getIndex() != this.backButton.getCount() - 1) {
                    this.backButton.moveNext();
                }
                return;
            case -72:
            case -35:
                this.handleCommand((byte)2);
                return;
            case -70:
                this.moveCursor((byte)2);
                return;
            case -50:
            case -7:
                // With cursorState 3 the step goes to moveCursor2; otherwise the panel scrolls.
                if (this.cursorState == 3) {
                    this.moveCursor2((byte)2);
                    return;
                }
                this.canvasPanel.scrollDown();
                return;
            case -48:
                // Acts only while currentIndex is 0.
                if (this.currentIndex == 0) {
                    this.moveCursor2((byte)2);
                }
                return;
            case -44:
                this.moveCursor2((byte)2);
                return;
            case -43:
                // Focus order is focusRegion, then the cursor, then mainRegion. Leaving
                // focusRegion from its last entry also switches to mode -1.
                if (GameData.getInstance().focusRegion.hasFocus()) {
                    if (GameData.getInstance().focusRegion.getIndex() == GameData.getInstance().focusRegion.getCount() - 1) {
                        GameData.getInstance().focusRegion.setActive(false);
                        this.cursor.pressed = true;
                        this.setMode((byte)-1);
                    } else {
                        GameData.getInstance().focusRegion.moveNext();
                    }
                } else if (this.cursor.pressed) {
                    this.cursor.pressed = false;
                    GameData.getInstance().mainRegion.setActive(true);
                    GameData.getInstance().mainRegion.selectIndex((byte)0, true);
                } else if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveNext();
                }
                // Runs whichever focus branch was taken, so the selection and mode selection are
                // refreshed after every press here.
                this.updateMode();
                this.setModeSelection(GameConfig.cursorIndex);
                return;
            case -39:
                // Focus moves keypad, then focusRegion, then the cursor, then mainRegion. Each
                // move sets the matching mode: 2 for focusRegion, -1 for the cursor and 3 for
                // mainRegion. A newly activated region always starts at index 0.
                if (GameData.getInstance().keypad.pressed) {
                    GameData.getInstance().keypad.pressed = false;
                    GameData.getInstance().focusRegion.setActive(true);
                    GameData.getInstance().focusRegion.selectIndex((byte)0, true);
                    this.setMode((byte)2);
                    return;
                }
                if (GameData.getInstance().focusRegion.hasFocus()) {
                    if (GameData.getInstance().focusRegion.getIndex() == GameData.getInstance().focusRegion.getCount() - 1) {
                        GameData.getInstance().focusRegion.setActive(false);
                        this.cursor.pressed = true;
                        this.setMode((byte)-1);
                        return;
                    }
                    GameData.getInstance().focusRegion.moveNext();
                    this.setMode((byte)2);
                    return;
                }
                if (this.cursor.pressed) {
                    this.cursor.pressed = false;
                    GameData.getInstance().mainRegion.setActive(true);
                    GameData.getInstance().mainRegion.selectIndex((byte)0, true);
                    this.setMode((byte)3);
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveNext();
                    this.setMode((byte)3);
                }
                return;
            case -26:
                this.canvasPanel.scrollDown();
                return;
            case -19:
                // Keeps selectedMenu at 1 at most: from 0 it becomes 1, from 1 or more it is left
                // alone.
                if (GameData.getInstance().selectedMenu + 1 > 1) {
                    return;
                }
                ++GameData.getInstance().selectedMenu;
                return;
            case -11:
                // The first press moves focus from the cursor to mainRegion. Later presses walk
                // mainRegion and stop at its last entry.
                if (this.cursor.pressed) {
                    GameData.getInstance().mainRegion.setActive(true);
                    this.cursor.pressed = false;
                } else if (GameData.getInstance().mainRegion.hasFocus() && GameData.getInstance().mainRegion.getIndex() != GameData.getInstance().mainRegion.getCount() - 1) {
                    GameData.getInstance().mainRegion.moveNext();
                }
                // rewardTable is keyed by the cursor value boxed as an Integer, and each value is
                // cast to a Hashtable. The current mainRegion value picks the entry within it.
                this.updateFromMap((Hashtable) GameData.getInstance().rewardTable.get(new Integer(this.cursor.getValue())), GameData.getInstance().mainRegion.getCurrentValue());
                getInstance().selectEntry((Hashtable) GameData.getInstance().rewardTable.get(new Integer(this.cursor.getValue())), GameData.getInstance().mainRegion.getCurrentValue());
                return;
            case -6:
                this.softKeyBar.moveRight();
                return;
            case 1:
                // Acts only when GameData.isNight is set and labels exist. The window stepping
                // matches mode -83.
                if (GameData.getInstance().isNight && this.itemLabels != null) {
                    if (this.inputMode < this.itemLabels.length) {
                        if (this.selectedIndex < this.inputMode - 1) {
                            ++this.selectedIndex;
                        } else if (this.selectedIndex + this.scrollOffset2 < this.itemLabels.length - 1) {
                            ++this.scrollOffset2;
                        }
                    } else if (this.selectedIndex < this.itemLabels.length - 1) {
                        ++this.selectedIndex;
                    }
                    // getCursorIndex picks the label passed to setScrollText, shown at 38 pixels
                    // above the bottom of the screen.
                    this.setScrollText(this.itemLabels[this.getCursorIndex()], (short)(GameConfig.screenHeight - 38));
                    return;
                }
                return;
            case 9:
                // Each press advances menuMode and clears selectedIndex to -1 until menuMode
                // reaches 2, where it stays.
                if (this.menuMode != 2) {
                    ++this.menuMode;
                    this.selectedIndex = -1;
                }
                if (this.menuMode == 2) {
                    this.redraw = true;
                    this.moveCursor((byte)2);
                    return;
                }
                if (this.menuMode == 1) {
                    this.cursorDir = -1;
                    return;
                }
                // Reached only when menuMode was negative or above 2 before this press. For
                // example, -1 becomes 0 and lands here.
                this.cursorDir = 0;
                this.redraw = false;
                return;
            case 10:
                // Focus ring of cursor, then mainRegion, then softKeyBar, with a return to the
                // cursor. Leaving the cursor sets menuMode 1, returning to it sets menuMode 2.
                if (this.cursor.pressed) {
                    GameData.getInstance().mainRegion.setActive(true);
                    this.menuMode = 1;
                    this.cursor.pressed = false;
                    // mode is 10 inside this case, so the condition picks menuTable; hintTable is
                    // picked only when mode is -35 or -72.
                    this.updateFromMap(this.mode != -35 && this.mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getCurrentValue());
                    this.performAction(this.cursor.getValue());
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    if (GameData.getInstance().mainRegion.getIndex() == GameData.getInstance().mainRegion.getCount() - 1) {
                        // No wrap: a press on the last mainRegion entry does nothing.
                        return;
                    }
                    GameData.getInstance().mainRegion.moveNext();
                    this.updateFromMap(this.mode != -35 && this.mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getCurrentValue());
                    return;
                }
                if (this.softKeyBar.getActive()) {
                    byte oldIndex = this.softKeyBar.getSelectedIndex();
                    this.softKeyBar.moveRight();
                    // the last soft key was already selected: hand focus back to the cursor
                    if (oldIndex == this.softKeyBar.getSelectedIndex()) {
                        this.cursor.pressed = true;
                        this.softKeyBar.setActive(false);
                        this.menuMode = 2;
                        this.updateFromMap(null, 0);
                        return;
                    }
                    // Moving to another soft key shows the stateTable entry for that key's index.
                    this.updateFromMap(GameData.getInstance().stateTable, this.softKeyBar.getSelectedIndex());
                }
                return;
            case 11:
                // Stops at the last animator entry; refresh runs only after a real move.
                if (this.animator.getIndex() < this.animator.getCount() - 1) {
                    this.animator.moveNext();
                    this.animator.refresh();
                }
                return;
            case 36:
            case 37:
            case 38:
            case 39:
            case 45:
                // Same focus ring as mode 10, except that leaving the cursor does not call
                // performAction.
                if (this.cursor.pressed) {
                    GameData.getInstance().mainRegion.setActive(true);
                    this.menuMode = 1;
                    this.cursor.pressed = false;
                    this.updateFromMap(this.mode != -35 && this.mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getCurrentValue());
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    if (GameData.getInstance().mainRegion.getIndex() == GameData.getInstance().mainRegion.getCount() - 1) {
                        return;
                    }
                    GameData.getInstance().mainRegion.moveNext();
                    this.updateFromMap(this.mode != -35 && this.mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getCurrentValue());
                    return;
                }
                if (this.softKeyBar.getActive()) {
                    byte oldIndex = this.softKeyBar.getSelectedIndex();
                    this.softKeyBar.moveRight();
                    if (oldIndex == this.softKeyBar.getSelectedIndex()) {
                        this.cursor.pressed = true;
                        this.softKeyBar.setActive(false);
                        this.menuMode = 2;
                        this.updateFromMap(null, 0);
                        return;
                    }
                    this.updateFromMap(GameData.getInstance().stateTable, this.softKeyBar.getSelectedIndex());
                }
                return;
            case 60:
                // focusIndex stops at the last catalog entry. hoverBase moves only once the window
                // is full and focusIndex is past 5.
                if (this.focusIndex < TextConstants.settingLabels.length - 1) {
                    ++this.focusIndex;
                    ++this.hoverLimit;
                    if (this.hoverLimit >= 5) {
                        this.hoverLimit = 5;
                    }
                    if (this.focusIndex > 5 && this.hoverLimit == 5) {
                        this.hoverBase = (byte)(this.focusIndex - 6 + 1);
                    }
                }
                // Clamps focusIndex even when no step happened. An empty TextConstants.settingLabels would
                // make this -1.
                if (this.focusIndex >= TextConstants.settingLabels.length - 1) {
                    this.focusIndex = (byte)(TextConstants.settingLabels.length - 1);
                }
                return;
            case 61:
                // Ignored once finished is set.
                if (!this.finished) {
                    this.moveCursor2((byte)2);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Handles a backward key step for the current mode, mostly stepping the cursor or a region to
     * the previous entry.
     */
    public void onKeyReleased() {
        switch (this.mode) {
            case -127:
                if (TextUtil.showPageButtons) {
                    // Page number never goes below 0.
                    if (TextUtil.currentPage - 1 >= 0) {
                        --TextUtil.currentPage;
                    }
                    return;
                }
                if (GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.hasFocus()) {
                    GameData.getInstance().sideRegion.movePrevious();
                    return;
                }
                if (GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.hasFocus()) {
                    GameData.getInstance().hoverRegion.movePrevious();
                }
                return;
            case -85:
                // Asks for the previous stage only above stage 1, sending connectMode as a string
                // with stageNumber - 1 and opening a dialog. At stage 1 or below, menu text 222 is
                // queued as a message instead.
                if (GameData.getInstance().stageNumber > 1) {
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendNameWithShort(new StringBuffer().append("").append(GameConfig.connectMode).toString(), (short)(GameData.getInstance().stageNumber - 1));
                    return;
                }
                GameCanvas.getInstance().enqueueMessage(this.menuDict.get(222));
                return;
            case -81:
                // While the cursor holds focus, the step moves the cursor and redraws the detail;
                // otherwise it moves backButton.
                if (this.cursor.pressed) {
                    this.cursor.stepBack();
                    this.onModeChanged();
                    return;
                }
                if (this.backButton.hasFocus()) {
                    this.backButton.movePrevious();
                }
                return;
            case -72:
            case -35:
                this.handleCommand((byte)3);
                return;
            case -55:
                // Stops at page 0, and resets any negative value to 0.
                if (this.currentPage > 0) {
                    --this.currentPage;
                    return;
                }
                this.currentPage = 0;
                return;
            case -48:
                // State is reset before the cursor step.
                this.resetState();
                this.cursor.stepBack();
                return;
            case -43:
                // Each holder that currently has focus steps back, then the selection and mode
                // selection are refreshed.
                if (this.cursor.pressed) {
                    this.cursor.stepBack();
                    this.updateMode();
                }
                if (GameData.getInstance().focusRegion.hasFocus()) {
                    GameData.getInstance().focusRegion.movePrevious();
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.movePrevious();
                }
                this.updateMode();
                this.setModeSelection(GameConfig.cursorIndex);
                return;
            case -39:
                // Every focused holder steps back. The mode follows the region moved: 2 for
                // focusRegion, 3 for mainRegion.
                if (GameData.getInstance().keypad.pressed) {
                    GameData.getInstance().keypad.stepBack();
                }
                if (this.cursor.pressed) {
                    this.cursor.stepBack();
                }
                if (GameData.getInstance().focusRegion.hasFocus()) {
                    GameData.getInstance().focusRegion.movePrevious();
                    this.setMode((byte)2);
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.movePrevious();
                    this.setMode((byte)3);
                }
                return;
            case -33:
            case -32:
            case -31:
                this.cursor.stepBack();
                this.updateTab();
                return;
            case -11:
                // The value reached by the step indexes GameData.startIndices. A positive start
                // index positions mainRegion before fireEvents runs, and the detail is cleared
                // last.
                if (this.cursor.pressed) {
                    this.cursor.stepBack();
                    byte index = this.cursor.getValue();
                    if (GameData.startIndices[index] > 0) {
                        GameData.getInstance().mainRegion.setIndex(GameData.startIndices[index]);
                    }
                    this.fireEvents((int) index);
                    this.updateFromMap(null, 0);
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.movePrevious();
                    // The detail and the selected entry both come from the rewardTable entry for
                    // the cursor value, at the new mainRegion value.
                    this.updateFromMap((Hashtable) GameData.getInstance().rewardTable.get(new Integer(this.cursor.getValue())), GameData.getInstance().mainRegion.getCurrentValue());
                    getInstance().selectEntry((Hashtable) GameData.getInstance().rewardTable.get(new Integer(this.cursor.getValue())), GameData.getInstance().mainRegion.getCurrentValue());
                }
                return;
            case -7:
                // The cursor value after the step becomes cursorState before enterMenu and
                // initByState read the new state.
                this.cursor.stepBack();
                this.cursorState = this.cursor.getValue();
                this.enterMenu();
                getInstance().rebuildTab();
                return;
            case -6:
                this.softKeyBar.moveUp();
                return;
            case 9:
                // In menuMode 1 the option wraps from 0 round to 4, and the volume is sent again
                // through applyQuality.
                if (this.menuMode == 1) {
                    --this.cursorPos;
                    this.redraw = false;
                    if (this.cursorPos < 0) {
                        this.cursorPos = 4;
                    }
                    this.applyQuality();
                    return;
                }
                if (this.menuMode == 0) {
                    // In menuMode 0, cursorDir stops at 0.
                    if (this.cursorDir > 0) {
                        --this.cursorDir;
                    }
                    return;
                }
                this.moveCursor((byte)3);
                return;
            case 10:
                if (this.cursor.pressed) {
                    byte lastPos = this.cursor.getValue();
                    this.cursor.stepBack();
                    byte value = this.cursor.getValue();
                    // The state is updated and the detail cleared only when the step actually
                    // changed the cursor value, for example when the cursor was not already at its
                    // first position.
                    if (value != lastPos) {
                        this.cursorPos = (byte)value;
                        this.runSelectedAction();
                        this.updateFromMap(null, 0);
                    }
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.movePrevious();
                    this.updateFromMap(this.mode != -35 && this.mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getCurrentValue());
                    return;
                }
                if (this.softKeyBar.getActive()) {
                    this.softKeyBar.moveUp();
                    this.updateFromMap(GameData.getInstance().stateTable, this.softKeyBar.getSelectedIndex());
                }
                return;
            case 11:
                this.animator.movePrevious();
                this.animator.refresh();
                return;
            case 35:
                this.resetState();
                this.cursor.stepBack();
                return;
            case 36:
            case 37:
            case 38:
            case 45:
                // Unlike mode 10, the state is updated and the detail cleared even when the cursor
                // value did not change.
                if (this.cursor.pressed) {
                    this.cursor.stepBack();
                    this.cursorPos = (byte)this.cursor.getValue();
                    this.runSelectedAction();
                    this.updateFromMap(null, 0);
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.movePrevious();
                    this.updateFromMap(this.mode != -35 && this.mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getCurrentValue());
                    return;
                }
                if (this.softKeyBar.getActive()) {
                    this.softKeyBar.moveUp();
                    this.updateFromMap(GameData.getInstance().stateTable, this.softKeyBar.getSelectedIndex());
                }
                return;
            case 39:
                // confirmPending sends the key past the cursor branch to the region or soft key
                // bar.
                if (this.cursor.pressed && !this.confirmPending) {
                    this.cursor.stepBack();
                    this.cursorPos = (byte)this.cursor.getValue();
                    this.runSelectedAction();
                    this.updateFromMap(null, 0);
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.movePrevious();
                    this.updateFromMap(this.mode != -35 && this.mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getCurrentValue());
                    return;
                }
                if (this.softKeyBar.getActive()) {
                    this.softKeyBar.moveUp();
                    this.updateFromMap(GameData.getInstance().stateTable, this.softKeyBar.getSelectedIndex());
                }
                return;
            case 42:
                this.cursor.stepBack();
                // The new cursor value becomes both cursorState and GameData.rowCount. scrollPos2
                // is cleared before resetState and updateItemCount rebuild the list.
                this.cursorState = this.cursor.getValue();
                GameData.getInstance().rowCount = this.cursorState;
                this.scrollPos2 = 0;
                this.resetState();
                this.active2 = true;
                this.updateItemCount();
                return;
            case 60:
                // The view is set before the entry shifts, so the shift works in the 1, 0, 2 view.
                this.setSoftKeys(1, 0, 2);
                this.moveSelectionUp();
                return;
            case 61:
                // Forces the cursor to hold focus, then dispatches only when the stepped value
                // differs from cursorState.
                if (!this.finished) {
                    this.cursor.pressed = true;
                    this.cursor.stepBack();
                    if (this.cursorState != this.cursor.getValue()) {
                        this.cursorState = this.cursor.getValue();
                        this.dispatchSelection();
                    }
                }
                return;
            case 63:
                this.cursor.stepBack();
                this.showSelection();
                return;
            default:
                return;
        }
    }

    /**
     * Converts the option in cursorPos into a sound volume and sends it with GameData.lastTick.
     * Positions map 0 to 0, 1 to 3, 2 to 2 and 4 to 1. Position 3 and any other value send nothing
     * and leave soundVolume as it was.
     */
    public void applyQuality() {
        switch (this.cursorPos) {
            case 0: {
                GameData.getInstance().soundVolume = 0;
                PacketSender.getInstance().sendIntIntC(GameData.getInstance().lastTick, GameData.getInstance().soundVolume);
                return;
            }
            case 1: {
                GameData.getInstance().soundVolume = 3;
                PacketSender.getInstance().sendIntIntC(GameData.getInstance().lastTick, GameData.getInstance().soundVolume);
                return;
            }
            case 2: {
                GameData.getInstance().soundVolume = 2;
                PacketSender.getInstance().sendIntIntC(GameData.getInstance().lastTick, GameData.getInstance().soundVolume);
                return;
            }
            case 4: {
                GameData.getInstance().soundVolume = 1;
                PacketSender.getInstance().sendIntIntC(GameData.getInstance().lastTick, GameData.getInstance().soundVolume);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Handles a repeated or downward key step for the current mode, mostly the forward mirror of
     * onKeyReleased.
     */
    public void onKeyRepeat() {
        switch (this.mode) {
            case -127:
                if (TextUtil.showPageButtons) {
                    // Page number never goes past TextUtil.lastPage.
                    if (TextUtil.currentPage + 1 <= TextUtil.lastPage) {
                        ++TextUtil.currentPage;
                    }
                    return;
                }
                if (GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.hasFocus()) {
                    GameData.getInstance().sideRegion.moveNext();
                    return;
                }
                if (GameData.getInstance().hoverRegion == null) return;
                if (!GameData.getInstance().hoverRegion.hasFocus()) return;
                GameData.getInstance().hoverRegion.moveNext();
                return;
            case -85:
                // Requests stageNumber + 1 with no upper check here, sending connectMode as a
                // string.
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendNameWithShort(new StringBuffer().append("").append(GameConfig.connectMode).toString(), (short)(GameData.getInstance().stageNumber + 1));
                return;
            case -81:
                if (this.cursor.pressed) {
                    this.cursor.stepForward();
                    this.onModeChanged();
                    return;
                }
                if (this.backButton.hasFocus()) {
                    this.backButton.moveNext();
                }
                return;
            case -72:
            case -35:
                this.handleCommand((byte)4);
                return;
            case -70:
                this.moveCursor((byte)4);
                return;
            case -55:
                // Caps currentPage at maxIndex - 1. When maxIndex is 0 the else branch sets
                // currentPage to -1.
                if (this.currentPage < this.maxIndex - 1) {
                    ++this.currentPage;
                    return;
                }
                this.currentPage = (short)(this.maxIndex - 1);
                return;
            case -48:
                // State is reset before the cursor step.
                this.resetState();
                this.cursor.stepForward();
                return;
            case -43:
                // Every focused holder steps down, then the selection and mode selection are
                // refreshed.
                if (this.cursor.pressed) {
                    this.cursor.stepForward();
                }
                if (GameData.getInstance().focusRegion.hasFocus()) {
                    GameData.getInstance().focusRegion.moveNext();
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveNext();
                }
                this.updateMode();
                this.setModeSelection(GameConfig.cursorIndex);
                return;
            case -39:
                // Every focused holder steps forward. The mode follows the region moved: 2 for
                // focusRegion, 3 for mainRegion.
                if (GameData.getInstance().keypad.pressed) {
                    GameData.getInstance().keypad.stepForward();
                }
                if (this.cursor.pressed) {
                    this.cursor.stepForward();
                }
                if (GameData.getInstance().focusRegion.hasFocus()) {
                    GameData.getInstance().focusRegion.moveNext();
                    this.setMode((byte)2);
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveNext();
                    this.setMode((byte)3);
                }
                return;
            case -33:
            case -32:
            case -31:
                this.cursor.stepForward();
                this.updateTab();
                return;
            case -11:
                // Unlike the release handler, the detail is cleared before startIndices and
                // fireEvents are applied for the new cursor value.
                if (this.cursor.pressed) {
                    this.cursor.getValue();
                    this.cursor.stepForward();
                    this.updateFromMap(null, 0);
                    byte index = this.cursor.getValue();
                    if (GameData.startIndices[index] > 0) {
                        GameData.getInstance().mainRegion.setIndex(GameData.startIndices[index]);
                    }
                    this.fireEvents((int) index);
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveNext();
                    this.updateFromMap((Hashtable) GameData.getInstance().rewardTable.get(new Integer(this.cursor.getValue())), GameData.getInstance().mainRegion.getCurrentValue());
                    getInstance().selectEntry((Hashtable) GameData.getInstance().rewardTable.get(new Integer(this.cursor.getValue())), GameData.getInstance().mainRegion.getCurrentValue());
                }
                return;
            case -7:
                // The new cursor value becomes cursorState before enterMenu and initByState read
                // it.
                this.cursor.stepForward();
                this.cursorState = this.cursor.getValue();
                this.enterMenu();
                getInstance().rebuildTab();
                return;
            case -6:
                this.softKeyBar.moveDown();
                return;
            case 9:
                // In menuMode 1 the option rises and stops at 4, and each step sends the volume
                // through applyQuality.
                if (this.menuMode == 1) {
                    ++this.cursorPos;
                    this.redraw = false;
                    if (this.cursorPos > 4) {
                        this.cursorPos = 4;
                    }
                    this.applyQuality();
                    return;
                }
                if (this.menuMode == 0) {
                    byte current = this.cursorDir;
                    MenuController.getInstance();
                    // In menuMode 0, cursorDir stops at 5.
                    if (current < 6 - 1) {
                        ++this.cursorDir;
                    }
                    return;
                }
                // moveCursor takes the step only in menuMode 2.
                if (this.menuMode == 2) {
                    this.moveCursor((byte)4);
                }
                return;
            case 10:
                if (this.cursor.pressed) {
                    this.cursor.stepForward();
                    byte value = this.cursor.getValue();
                    // The step is compared with cursorPos rather than with the cursor's previous
                    // value, so the state updates whenever the two differ.
                    if (this.cursorPos != value) {
                        this.cursorPos = (byte)value;
                        this.runSelectedAction();
                        this.updateFromMap(null, 0);
                    }
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveNext();
                    this.updateFromMap(this.mode != -35 && this.mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getCurrentValue());
                    return;
                }
                if (this.softKeyBar.getActive()) {
                    // The stateTable detail is redrawn for the soft key index after the move,
                    // whether or not the index changed.
                    byte oldIndex = this.softKeyBar.getSelectedIndex();
                    this.softKeyBar.moveDown();
                    this.updateFromMap(GameData.getInstance().stateTable, this.softKeyBar.getSelectedIndex());
                    if (this.softKeyBar.getSelectedIndex() == oldIndex) return;
                    return;
                }
                return;
            case 11:
                this.animator.moveNext();
                this.animator.refresh();
                return;
            case 35:
                this.resetState();
                this.cursor.stepForward();
                return;
            case 36:
            case 37:
            case 38:
            case 39:
            case 45:
                // The state is updated and the detail cleared only when the step changed the
                // cursor value.
                if (this.cursor.pressed) {
                    byte lastPos = this.cursor.getValue();
                    this.cursor.stepForward();
                    byte value = this.cursor.getValue();
                    if (lastPos != value) {
                        this.cursorPos = (byte)value;
                        this.runSelectedAction();
                        this.updateFromMap(null, 0);
                    }
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveNext();
                    this.updateFromMap(this.mode != -35 && this.mode != -72 ? GameData.getInstance().menuTable : GameData.getInstance().hintTable, GameData.getInstance().mainRegion.getCurrentValue());
                    return;
                }
                if (this.softKeyBar.getActive()) {
                    this.softKeyBar.moveDown();
                    this.updateFromMap(GameData.getInstance().stateTable, this.softKeyBar.getSelectedIndex());
                }
                return;
            case 42:
                // The new cursor value becomes both cursorState and GameData.rowCount. scrollPos2
                // is cleared before resetState and updateItemCount rebuild the list.
                this.cursor.stepForward();
                this.cursorState = this.cursor.getValue();
                GameData.getInstance().rowCount = this.cursorState;
                this.scrollPos2 = 0;
                this.resetState();
                this.active2 = true;
                this.updateItemCount();
                return;
            case 60:
                // The view is set before the entry shifts right, as in the release handler.
                this.setSoftKeys(1, 0, 2);
                this.moveSelectionDown();
                return;
            case 61: {
                // Forces the cursor to hold focus, then dispatches only when the stepped value
                // differs from cursorState.
                if (!this.finished) {
                    this.cursor.pressed = true;
                    this.cursor.stepForward();
                    if (this.cursorState != this.cursor.getValue()) {
                        this.cursorState = this.cursor.getValue();
                        this.dispatchSelection();
                    }
                    return;
                }
                return;
            }
            case 63:
                this.cursor.stepForward();
                this.showSelection();
                return;
            default:
                return;
        }
    }

    /**
     * Sets scrollDirection from scrollPos2 in mode -44 only: -4 when it is negative, 2 when it is
     * 2 or more, 0 for 0 and 1.
     */
    private void updateScrollState() {
        switch (this.mode) {
            case -44:
                if (GameData.getInstance().regionList == null) return;
                // The update is held back while cursorOffset is nonzero, detailLines is null and
                // scrollDelay is still positive.
                if (this.cursorOffset != 0 && this.detailLines == null && this.scrollDelay > 0) return;
                if (this.scrollPos2 < 0) {
                    this.scrollDirection = -4;
                    return;
                }
                if (this.scrollPos2 >= 2) {
                    this.scrollDirection = 2;
                    return;
                }
                this.scrollDirection = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Sets scrollDirection to 4 and clears scrollDelay in mode -44, unless regionList is null or a
     * nonzero cursorOffset meets null detailLines. The scrollDelay test used by updateScrollState
     * plays no part here.
     */
    private void resetScrollState() {
        switch (this.mode) {
            case -44:
                if (GameData.getInstance().regionList == null) return;
                if (this.cursorOffset != 0 && this.detailLines == null) return;
                this.scrollDirection = 4;
                this.scrollDelay = 0;
                return;
            default:
                return;
        }
    }

    private void onIdle() {
        switch (this.mode) {
            default:
                return;
        }
    }

    // ---- moved from ActionController.11.java ----
    /*
 * Builds and paints a tabbed menu screen and the face-option and action state that goes with it.
 * initMenu sets up the Keypad tab bar and the base layout, creates the session character and
 * builds the first tab. rebuildTab rebuilds content for the tab stored in cursorState, and
 * paintMenu reads the tab from the Keypad on every paint and draws it. The four tabs are a preview
 * box with text, two full-height text panels, and an item list filled from the current Player's
 * entries. Other methods step face-option indices, turn the shared session character, and start a
 * request and open a screen for the chosen action.
 */
    /**
 * Works as a Layer and keeps state on itself and in the Session singleton, whose character and
 * historyList it reads and replaces.
 */

  private byte selectedFrame;
  private byte selectedBackground;
  private byte selectedColor;
  private byte selectedHand;
  private byte selectedDial;
  private byte selectedTick;
  private byte selectedStyle;
  private byte selectedFont;
  /**
   * Moves in steps of 2 and is held between 2 and 6 rather than wrapping.
   */
  private byte scrollPosition;
  private byte selectedEffect;

  /**
   * The dialog fields are all set by layoutSmall and layoutLarge from the screen size.
   */
  private short dialogX;
  private short dialogTextY;
  private short dialogMessageX;
  private short dialogTitleY;
  private short dialogPanelWidth;
  private short dialogPanelHeight;
  private short dialogY;
  private short dialogIconX;
  private short dialogIcon2Y;

  /**
   * Number of first entries copied by loadMenuItems, stored as a byte.
   */
  private byte countA;

  private byte countB;

  private short dialogIcon2X;

  private short keyboardX;

  private short statusLineX;


  /**
   * Only for the listed modes and when a session character exists, this maps the character's
   * direction 1, 2, 3, 4 to the shared SoftKeyBar.drawLayer 4, 3, 1, 2 and then sets the pose from
   * it. For example, direction 1 gives layer 4. For any other direction, drawLayer keeps its old
   * value and the pose still uses it.
   */
  public void setPrevSetting() {
    switch (this.mode) {
      case 10:
      case 36:
      case 37:
      case 38:
      case 39:
      case 45:
        if (GameData.getInstance().character != null) {
          
          switch (GameData.getInstance().character.direction) {
            case 1:
              ItemSlotPanel.drawLayer = 4;
              break;
            case 2:
              ItemSlotPanel.drawLayer = 3;
              break;
            case 3:
              ItemSlotPanel.drawLayer = 1;
              break;
            case 4:
              ItemSlotPanel.drawLayer = 2;
              break;
          } 
          
          GameData.getInstance().character.addTaskForced((byte)0, (byte)ItemSlotPanel.drawLayer, (byte)1);
        } 
        break;
    } 
  }
  
  /**
   * The mapping here is 1, 2, 3, 4 to 3, 4, 2, 1, the inverse of setPrevSetting. For example,
   * setPrevSetting turns direction 2 into 3, and this maps 3 back to 2.
   */
  public void setNextSetting() {
    switch (this.mode) {
      case 10:
      case 36:
      case 37:
      case 38:
      case 39:
      case 45:
        if (GameData.getInstance().character != null && GameData.getInstance().character != null) {
          
          switch (GameData.getInstance().character.direction) {
            case 1:
              ItemSlotPanel.drawLayer = 3;
              break;
            case 2:
              ItemSlotPanel.drawLayer = 4;
              break;
            case 3:
              ItemSlotPanel.drawLayer = 2;
              break;
            case 4:
              ItemSlotPanel.drawLayer = 1;
              break;
          } 
          
          GameData.getInstance().character.addTaskForced((byte)0, (byte)ItemSlotPanel.drawLayer, (byte)1);
        } 
        break;
    } 
  }

  
  private void handleDefault() {
    switch (this.mode) {
      default:
        return;
    } 
  }
  /**
   * Steps the focused selection back by one and wraps to the last index. Style wraps on
   * FaceOptions.styles, font wraps on FaceOptions.fonts, and the others wrap on FaceOptions.parts.
   * For example, a frame of 0 with five parts becomes 4.
   */
  private void moveSelectionUp() {
    switch (this.focusIndex) {
      case 0:
        if (this.selectedStyle > 0) { this.selectedStyle = (byte)(this.selectedStyle - 1); break; }
        this.selectedStyle = (byte)(FaceOptions.styles.length - 1);
        break;

      
      case 1:
        if (this.selectedFrame > 0) { this.selectedFrame = (byte)(this.selectedFrame - 1); break; }
        this.selectedFrame = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 2:
        if (this.selectedHand > 0) { this.selectedHand = (byte)(this.selectedHand - 1); break; }
        this.selectedHand = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 3:
        if (this.selectedDial > 0) { this.selectedDial = (byte)(this.selectedDial - 1); break; }
        this.selectedDial = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 4:
        if (this.selectedTick > 0) { this.selectedTick = (byte)(this.selectedTick - 1); break; }
        this.selectedTick = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 5:
        if (this.selectedFont > 0) { this.selectedFont = (byte)(this.selectedFont - 1); break; }
        this.selectedFont = (byte)(FaceOptions.fonts.length - 1);
        break;

      
      case 6:
        if (this.selectedBackground > 0) { this.selectedBackground = (byte)(this.selectedBackground - 1); break; }
        this.selectedBackground = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 7:
        if (this.selectedColor > 0) { this.selectedColor = (byte)(this.selectedColor - 1); break; }
        this.selectedColor = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 8:
        // For example, 6 becomes 4, then 2, and then stays at 2.
        if (this.scrollPosition > 2) { this.scrollPosition = (byte)(this.scrollPosition - 2); break; }
        this.scrollPosition = 2;
        break;

      
      case 9:
        if (this.selectedEffect > 0) { this.selectedEffect = (byte)(this.selectedEffect - 1); break; }
        this.selectedEffect = (byte)(FaceOptions.parts.length - 1);
        break;
    } 


    
    // Runs even when focusIndex matches no case, so cursorPositions always reflects the current
    // fields.
    updateCursorPositions();
  }
  /**
   * Most options step forward by one and wrap to 0 past the last index of their array.
   * scrollPosition instead rises by 2 and stops at 6.
   */
  private void moveSelectionDown() {
    switch (this.focusIndex) {
      case 0:
        this.selectedStyle = (byte)(this.selectedStyle + 1);
        if (this.selectedStyle > FaceOptions.styles.length - 1)
          this.selectedStyle = 0; 
        break;
      case 1:
        this.selectedFrame = (byte)(this.selectedFrame + 1);
        if (this.selectedFrame > FaceOptions.parts.length - 1)
          this.selectedFrame = 0; 
        break;
      case 2:
        if (this.selectedHand > 0) {
          this.selectedHand = (byte)(this.selectedHand - 1);
          break;
        } 
        this.selectedHand = (byte)(FaceOptions.parts.length - 1);
        break;
      case 3:
        if (this.selectedDial > 0) {
          this.selectedDial = (byte)(this.selectedDial - 1);
          break;
        } 
        this.selectedDial = (byte)(FaceOptions.parts.length - 1);
        break;
      case 4:
        if (this.selectedTick > 0) {
          this.selectedTick = (byte)(this.selectedTick - 1);
          break;
        } 
        this.selectedTick = (byte)(FaceOptions.parts.length - 1);
        break;
      case 5:
        this.selectedFont = (byte)(this.selectedFont + 1);
        if (this.selectedFont > FaceOptions.fonts.length - 1)
          this.selectedFont = 0; 
        break;
      case 6:
        this.selectedBackground = (byte)(this.selectedBackground + 1);
        if (this.selectedBackground > FaceOptions.parts.length - 1)
          this.selectedBackground = 0; 
        break;
      case 7:
        this.selectedColor = (byte)(this.selectedColor + 1);
        if (this.selectedColor > FaceOptions.parts.length - 1)
          this.selectedColor = 0; 
        break;
      case 8:
        this.scrollPosition = (byte)(this.scrollPosition + 2);
        if (this.scrollPosition > 6)
          this.scrollPosition = 6; 
        break;
      case 9:
        this.selectedEffect = (byte)(this.selectedEffect + 1);
        if (this.selectedEffect > FaceOptions.parts.length - 1)
          this.selectedEffect = 0; 
        break;
    } 
    updateCursorPositions();
  }
  /**
   * Adds 1 to each value, so a selection of 0 is stored as 1.
   */
  private void updateCursorPositions() {
    this.cursorPositions[0] = (byte)(this.selectedFrame + 1);
    this.cursorPositions[1] = (byte)(this.selectedHand + 1);
    this.cursorPositions[2] = (byte)(this.selectedDial + 1);
    this.cursorPositions[3] = (byte)(this.selectedTick + 1);
    this.cursorPositions[4] = (byte)(this.selectedBackground + 1);
    this.cursorPositions[5] = (byte)(this.selectedColor + 1);
    this.cursorPositions[6] = (byte)(this.selectedStyle + 1);
    this.cursorPositions[7] = (byte)(this.selectedFont + 1);
    this.cursorPositions[8] = (byte)(this.scrollPosition + 1);
    this.cursorPositions[9] = (byte)(this.selectedEffect + 1);
  }
  
  /**
   * The order matters here: initLayout must run before baseLayout is read, and the character must
   * exist before paintMenu draws tab 0. cursorState is set to 0 above, so the list tab is always
   * the one built here.
   */
  private void initMenu() {
    this.menuMode = 0;
    this.cursorState = 0;
    
    this.args = Texts.tabLabels;
    this.cursor.setup((short)4, (short)38, (short)Texts.tabWidth, (short)32, this.args, this.cursorState);
    this.cursor.enabled = true;
    
    initLayout();
    
    this.panelWidth = this.baseLayout.getCell(2, 1).getWidth() - 24;
    if (this.cursorState == 0) {
      initListMenu();
    }
    GameData.getInstance().character = Player.current.createScene();
    GameData.getInstance().character.addTaskForced((byte)0, GameData.getInstance().character.direction, (byte)1);
    
    // This is the same status that updateFromMap sets when no data is found.
    setSoftKeys(1, 100, 2);
  }
  /**
   * After simplifying, the list height is Screen.height - cursor.height - Screen.padding - 151,
   * because the cursor.height terms inside the parentheses cancel. For example, with height 320, a
   * 32-pixel bar, padding 4 and lineHeight 16, that is 133, which gives (133 - 4) / 16 = 8 rows.
   */
  private void initListMenu() {
    resetState();
    
    if (Screen.height < 290) this.compact = true; 
    buildInfoText((byte)0);
    int listHeight = Screen.height - this.cursor.height - 31 - (this.cursor.height + Screen.padding + 110 + 2 - this.cursor.height) - 6 - 2;
    // For example, a compact height of 240 with a 32-pixel bar and lineHeight 16 gives (240 - 32 -
    // 31 - 16) / 16 = 10 rows.
    if (this.compact) { this.visibleRows = (byte)((Screen.height - this.cursor.height - 31 - Screen.lineHeight) / Screen.lineHeight); }
    else { this.visibleRows = (byte)((listHeight - 4) / Screen.lineHeight); }
    this.itemCount2 = (short)this.wrappedLines.length;
    
    this.boxX = 16;
    this.boxY = (short)(this.cursor.height + 8);
    this.boxWidth = (short)((Screen.width >> 1) - Screen.padding - this.boxX - 4);
    // Gives 113, that is 105 + 8, when previewHeight is below 105, and previewHeight + 8
    // otherwise. For example, 120 gives 128.
    this.boxHeight = (short)((105 > Overlay.getInstance().previewHeight) ? '\u0071' : (Overlay.getInstance().previewHeight + 8));
    
    // The preview sits 2 pixels right of and 2 pixels below the box's top-right corner.
    Overlay.getInstance().setPreview(Texts.previewSource, 
        this.rowLabels, this.boxX + this.boxWidth + 2, this.boxY + 2);

    // This is the same formula as listHeight, and paintMenu repeats it for the fill under the
    // text. Change all three together.
    int textHeight = Screen.height - this.cursor.height - 31 - (this.cursor.height + Screen.padding + 110 + 2 - this.cursor.height) - 6 - 2;
    
    // Despite its name, infoX holds a y position: the bottom edge of the preview box, where the
    // non-compact text panel starts.
    int infoX = this.boxY + this.boxHeight;
    // In compact mode the panel fills the space right of the box for visibleRows lines. Otherwise
    // it goes under the box, inset 14 pixels from the cell's left edge.
    if (this.compact) { this.canvasPanel = new ScrollableText(this.infoText, this.boxX + this.boxWidth, this.boxY, Screen.width - this.boxX - this.boxWidth - 10, this.visibleRows * Screen.lineHeight, 8142636, 
          
          (byte)0); }
    else { this.canvasPanel = new ScrollableText(this.infoText, 
          
          this.baseLayout.getCell(2, 1).getX() + 12 + 2, 
          infoX + 2, this.baseLayout.getCell(2, 1).getWidth() - 24, textHeight, 8142636, (byte)0); }
  
  }
  /**
   * Fills the content cell from just below the tab bar down to 31 pixels above the screen bottom.
   */
  private void initSingleMenu() {
    resetState();
    
    buildInfoText((byte)1);
    this.visibleRows = (byte)((Screen.height - this.cursor.height - 31) / Screen.lineHeight);
    this.itemCount2 = (short)this.wrappedLines.length;
    
    int panelX = this.baseLayout.getCell(2, 1).getX() + 12;
    int panelY = this.cursor.height + 6 - 2;
    int panelW = this.baseLayout.getCell(2, 1).getWidth() - 24;
    int panelH = Screen.height - this.cursor.height - 31;
    this.canvasPanel = new ScrollableText(this.infoText, panelX, panelY, panelW, panelH, 8142636, (byte)0);
    
    setSoftKeys(1, 100, 2);
  }
  /**
   * loadMenuItems rebuilds historyList first, so the count always matches the new list. The status
   * is set only when there is at least one item.
   */
  public void setupItemView() {
    resetState();
    this.itemCount2 = 0;
    loadMenuItems();
    if (GameData.getInstance().historyList != null && !GameData.getInstance().historyList.isEmpty())
    {
      this.itemCount2 = (short)(byte)GameData.getInstance().historyList.size(); } 
    // Leaves one text line plus 4 pixels under the tab bar for the header row that paintMenu draws
    // on tab 3.
    this.bottomY = this.cursor.height + Screen.lineHeight + 4;
    this.visibleRows = (byte)((Screen.height - this.bottomY - 31) / Screen.lineHeight);
    if (this.itemCount2 > 0) {
      setSoftKeys(1, 7, 2);
    }
  }
  
  /**
   * Puts a new Vector into the session every call, dropping the old items. Each entry row gives
   * the label from column 0 and the text from column 1, and the value comes from column 1 of the
   * matching values row. The value arrays must therefore have at least as many rows as the entry
   * arrays.
   */
  private void loadMenuItems() {
    GameData.getInstance().historyList = new Vector();
    if (Player.current.buffNames != null && !Player.current.buffNames.equals("") && Player.current.buffs != null) {
      this.countA = (byte)Player.current.buffNames.length;
      for (int i = 0; i < this.countA; i++) {
        ListItem item = new ListItem();
        item.label = Player.current.buffNames[i][0];
        item.text = Player.current.buffNames[i][1];
        item.value = Player.current.buffs[i][1];
        item.type = 1;
        GameData.getInstance().historyList.addElement(item);
      } 
    } 
    if (Player.current.debuffNames != null && !Player.current.debuffNames.equals("") && Player.current.debuffs != null) {
      this.countB = (byte)Player.current.debuffNames.length;
      for (int i = 0; i < this.countB; i++) {
        ListItem item = new ListItem();
        item.label = Player.current.debuffNames[i][0];
        item.text = Player.current.debuffNames[i][1];
        item.value = Player.current.debuffs[i][1];
        item.type = 2;
        GameData.getInstance().historyList.addElement(item);
      } 
    } 
    // The extra item appears only when historyIndex is above 0, and its text is serviceLabel
    // followed by that number, for example the label with 5 appended.
    if (GameData.getInstance().historyIndex > 0) {
      ListItem item = new ListItem();
      item.label = GameData.getInstance().serviceLabel;
      item.text = GameData.getInstance().serviceLabel + GameData.getInstance().historyIndex;
      item.value = GameData.getInstance().historyIndex;
      item.type = 3;
      GameData.getInstance().historyList.addElement(item);
    } 
  }
  /**
   * Uses the same panel shape as initSingleMenu. Unlike the other builders, it does not call
   * resetState and does not recompute visibleRows or itemCount2.
   */
  private void initSimpleMenu() {
    buildInfoText((byte)3);



    
    int panelX = this.baseLayout.getCell(2, 1).getX() + 12;
    int panelY = this.cursor.height + 6 - 2;
    int panelW = this.baseLayout.getCell(2, 1).getWidth() - 24;
    int panelH = Screen.height - this.cursor.height - 31;
    this.canvasPanel = new ScrollableText(this.infoText, panelX, panelY, panelW, panelH, 8142636, (byte)0);
  }





  
  /**
   * The tab is re-read from the Keypad on every paint, but the content drawn is whatever the last
   * builder made. A tab change therefore also needs rebuildTab.
   */
  private void paintMenu(Graphics g) {
    drawTitle(g, Texts.screenTitle);
    
    this.cursorState = this.cursor.getSelection();
    
    int cx = this.baseLayout.getCell(2, 1).getX() + 12;
    int cw = this.baseLayout.getCell(2, 1).getWidth() - 24;
    
    this.scrollOffset2 = 0;
    
    if (this.cursorState == 0) {
      Overlay.getInstance().drawFrame(this.baseLayout.getCell(2, 1).getX(), this.cursor.height, this.baseLayout.getCell(2, 1).getWidth(), Screen.height - this.cursor.height - 31, new int[] { 8142636, 14995858, 16314576 });
      DrawUtil.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, new int[] { 11301955, 14995858 }, true);
      if (Player.current.visible) {
        // Centres the character across the box and places it three quarters of the way down. For
        // example, a box 113 high gives 56 + 28 = 84 pixels below boxY.
        GameData.getInstance().character.drawWithOffset(g, this.boxX + (this.boxWidth >> 1), this.boxY + (this.boxHeight >> 1) + (this.boxHeight >> 2));
      }
      if (this.compact) {
        for (int i = 0; i < this.visibleRows; i++) {
          // Row colours alternate by row parity, so even rows share one colour and odd rows the
          // other.
          int color = (i % 2 == 0) ? 16314576 : 15195580;
          DrawUtil.fillRect(this.boxX + this.boxWidth, this.boxY + i * Screen.lineHeight, Screen.width - this.boxX - this.boxWidth - 10, Screen.lineHeight, new int[] { color }, true);
        } 
        this.canvasPanel.paint(g);
      } else {
        Overlay.getInstance().paint(g);
        DrawUtil.fillRect(cx, this.boxY + this.boxHeight, cw, Screen.height - this.cursor.height - 31 - (this.cursor.height + Screen.padding + 110 + 2 - this.cursor.height) - 6 - 2, new int[] { 12026667, 14995858, 14995858, 16642234 }, true);
        this.canvasPanel.paint(g);
      } 
    } else if (this.cursorState == 1) {
      int cy = this.cursor.height + 6 - 2;
      int rowW = this.baseLayout.getCell(2, 1).getWidth() - 24;
      Overlay.getInstance().drawFrame(this.baseLayout.getCell(2, 1).getX(), this.cursor.height, this.baseLayout.getCell(2, 1).getWidth(), Screen.height - this.cursor.height - 31, new int[] { 8142636, 14995858, 16314576 });
      // The clip keeps the stripes inside the panel. It is reset to the full screen right after so
      // that the text panel and later layers are not cut off.
      DrawUtil.setClip(cx, cy, rowW, Screen.height - this.cursor.height - 31 - 2);
      for (int i = 0; i < this.visibleRows; i++) {
        int color = (i % 2 == 0) ? 16314576 : 15195580;
        DrawUtil.fillRect(cx, cy + i * Screen.lineHeight, rowW, Screen.lineHeight, new int[] { color }, true);
      } 
      DrawUtil.setClip(0, 0, Screen.width, Screen.height);
      this.canvasPanel.paint(g);
    } else if (this.cursorState == 2) {
      this.canvasPanel.paint(g);
    } else if (this.cursorState == 3) {
      int tx = 12;
      int ty = this.cursor.height + Screen.lineHeight + 4;
      int lw = 6 + (Screen.width - 12) - 6 - (Screen.padding << 2);
      // The header row and the list are drawn only when historyList has items, so an empty tab 3
      // shows nothing under the bar.
      if (GameData.getInstance().historyList != null && !GameData.getInstance().historyList.isEmpty()) {
        DrawUtil.fillRect(6, this.cursor.height + 1, Screen.width - 12, Screen.lineHeight + 4, new int[] { 15195580 }, true);
        DrawUtil.drawText(Texts.leftHeader, 12, this.cursor.height + 3, 0, 20);
        DrawUtil.drawText(Texts.rightHeader, 6 + (Screen.width - 12) - 6, this.cursor.height + 3, 0, 24);
        
        paintItemList(g, this.mode, GameData.getInstance().historyList, (short)tx, (short)ty, this.selectedIndex, this.scrollOffset2, this.visibleRows);
      } 
    } 
  }

  
  /**
   * Draws one row: the label in the left half and the value right-aligned. When the scroll bar is
   * visible, the right edge moves left by its width.
   */
  public void paintItem(Graphics g, ListItem item, short tx, short ty, short selectedIndex, short index) {
    int lw;

    if (GameCanvas.getInstance().barVisible) {
      this.topInset = (int)ScrollableText.trackWidth;
    } else {
      this.topInset = 0;
    } 
    int bx = Screen.width - 12 >> 1;
    // Simplifies to Screen.width - 12 - topInset.
    lw = 6 + (Screen.width - 12) - 6 - this.topInset;
    String label = item.label;
    byte type = item.type;
    int originalValue = item.value;
    
    // Types 1 to 3 are shown divided by 1000 and followed by a suffix.
    int shownValue = originalValue;
    if (type == 1 || type == 2 || type == 3) {
      // Integer division drops the remainder. For example, 2500 shows as 2 and 999 shows as 0.
      shownValue = originalValue / 1000;
    }
    
    TextUtil.drawScrollingText(label, tx, ty, bx, 9263661, 1, (index == selectedIndex));
    String suffix = (type == 1 || type == 2 || type == 3) ? this.tempFaceDict.get(106) : "";
    
    // Anchor 24 is Graphics.RIGHT | Graphics.TOP, so the text ends at lw.
    DrawUtil.drawText(shownValue + suffix, lw, ty, 9263661, 24);
  }
  
  /**
   * The list starts one line plus 4 pixels below i. For example, i of 32, lineHeight 16 and height
   * 320 give bottomY 52 and (320 - 52 - 31) / 16 = 14 rows.
   */
  public void setItems(Vector items, int panelKey, int i) {
    resetState();
    
    this.itemCount2 = 0;
    if (items != null) {
      this.itemCount2 = (short)items.size();
    }
    this.bottomY = i + Screen.lineHeight + 4;
    this.visibleRows = (byte)((Screen.height - this.bottomY - 31) / Screen.lineHeight);
  }
    
  /**
   * Matches each tab to its builder. Any other cursorState value leaves the current content as it
   * is.
   */
  public void rebuildTab() {
      if (this.cursorState == 0) {
        initListMenu();
      } else if (this.cursorState == 1) {
        initSingleMenu();
      } else if (this.cursorState == 2) {
        initSimpleMenu();
      } else if (this.cursorState == 3) {
        setupItemView();
      } 
    }
    
  
  /**
   * Builds the text for the list tab (0), the single tab (1) and the simple tab (3). Tab 2 draws
   * only its panel and has no text of its own.
   */
  public void buildAllTexts() {
      buildInfoText((byte)1);
  
  
      
      buildInfoText((byte)0);
  
      
      buildInfoText((byte)3);
    }

    /**
     * dialogPanelHeight ends at 90. With height 320 and lineHeight 16, dialogY is 320 - (32 + 90 +
     * 31) = 167 and statusLineX is 32 + 3 + 90 + 36 = 161.
     */
    private void layoutSmall() {
      this.dialogPanelHeight = 60;
      this.dialogPanelWidth = 23;
      this.dialogPanelHeight = 90;
      this.dialogY = (short)(Screen.height - (Screen.lineHeight * 2 + this.dialogPanelHeight + 31));
      this.dialogX = (short)((Screen.width - 46) / 2);
      this.dialogTextY = (short)(Screen.lineHeight + 3 + (this.dialogPanelHeight - 54) / 2);
      this.dialogMessageX = (short)((Screen.width - 36) / 2 - 50);
      this.dialogIcon2X = (short)((Screen.width + 36) / 2 + 30);
      this.dialogTitleY = (short)(Screen.lineHeight + 3 + (this.dialogPanelHeight - 84) / 2);
      this.dialogIconX = (short)((Screen.width - 57 - 2) / 2);
      this.dialogIcon2Y = (short)(this.dialogTextY + 54);
      setLayoutOffsets(
          (short)(Screen.lineHeight * 2 + 3 + this.dialogPanelHeight + 36), this.dialogY);
    }
  
    /**
     * Gives the same positions as layoutSmall except that statusLineX is 15 pixels larger, for
     * example 176 instead of 161.
     */
    private void layoutLarge() {
      this.dialogPanelHeight = 60;
      this.dialogPanelWidth = 23;
      this.dialogPanelHeight = 90;
      this.dialogY = (short)(Screen.height - (Screen.lineHeight * 2 + this.dialogPanelHeight + 31));
      this.dialogX = (short)((Screen.width - 46) / 2);
      this.dialogTextY = (short)(Screen.lineHeight + 3 + (this.dialogPanelHeight - 54) / 2);
      this.dialogMessageX = (short)((Screen.width - 36) / 2 - 50);
      this.dialogIcon2X = (short)((Screen.width + 36) / 2 + 30);
      this.dialogTitleY = (short)(Screen.lineHeight + 3 + (this.dialogPanelHeight - 84) / 2);
      this.dialogIconX = (short)((Screen.width - 57 - 2) / 2);
      this.dialogIcon2Y = (short)(this.dialogTextY + 54);
      setLayoutOffsets((short)(Screen.lineHeight * 2 + 3 + this.dialogPanelHeight + 36 + 15), this.dialogY);
    }

    
    /**
     * Every case opens the dialog, sends its request, and then opens the screen whose mode code
     * setPrevSetting and setNextSetting recognise. All cases except 0 reset defaultIndex to -1
     * first.
     */
    private void runSelectedAction() {
      switch (this.cursorPos) {
        case 0:
          GameCanvas.getInstance().setDialogOpen(true);
          PacketSender.getInstance().sendOptionalValueD((byte)1, (byte)0, 0);
          openScreen((byte)10, this.buttonLabels[0]);
          break;
        
        case 1:
          GameData.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          PacketSender.getInstance().sendFlaggedValue((byte)1, (byte)0, 0);
          openScreen((byte)36, this.buttonLabels[1]);
          break;
        
        case 2:
          GameData.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          PacketSender.getInstance().sendOptionalValueB((byte)1, (byte)0, 0);
          openScreen((byte)37, this.buttonLabels[2]);
          break;
        
        case 3:
          GameData.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          PacketSender.getInstance().sendOptionalValueC((byte)1, (byte)0, 0);
          openScreen((byte)38, this.buttonLabels[3]);
          break;
        
        case 4:
          GameData.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          PacketSender.getInstance().sendMoveAmounts((byte)1, (byte)0, 0, -1, (byte)0);
          openScreen((byte)39, this.buttonLabels[4]);
          break;
        
        case 5:
          GameData.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          PacketSender.getInstance().sendByteIntInt((byte)1, (byte)-1, -1, 0);
          openScreen((byte)45, this.buttonLabels[5]);
          break;
      } 
    }
    /**
     * Switches screens without sending a request. Types 1 to 5 map to modes 36, 37, 38, 39 and 45,
     * and type 4 uses dictionary entry 204 as its title.
     */
    private void performAction(byte targetScreenType) {
      switch (targetScreenType) {
        
        case 1:
          openScreen((byte)36, this.buttonLabels[4]);
          break;
        
        case 2:
          openScreen((byte)37, this.buttonLabels[3]);
          break;
        
        case 3:
          openScreen((byte)38, this.buttonLabels[1]);
          break;
        
        case 4:
          openScreen((byte)39, this.menuDict.get(204));
          break;
        
        case 5:
          openScreen((byte)45, this.buttonLabels[4]);
          break;
      } 
    }
    
    /**
     * The table is keyed by Integer objects. The lookup matches by equals, so a new Integer with
     * the same value finds the stored entry. A null table and a missing key both lead to status
     * 100.
     */
    public void updateFromMap(Hashtable payloadTable, int targetScreenId) {
      if (payloadTable == null) {
        setSoftKeys(1, 100, 2);
      } else if (payloadTable.get(new Integer(targetScreenId)) != null) {
        if (this.confirmPending && this.cursorPos == 4) {
          setSoftKeys(1, 0, 2);
        } else {
          setSoftKeys(1, 4, 2);
        } 
      } else {
        setSoftKeys(1, 100, 2);
      } 
    }

 
  
  /**
   * Needs topScene (the viewed unit's figure) and softKeyBar to be set. The panel starts at a fixed y of 157. It
   * is filled 12 pixels short of 31 pixels above the bottom, and the text gets 24 pixels less
   * height than the panel, inset 12 across and 6 down.
   */
  public void paintHeader2(Graphics g) {
      Overlay.getInstance().fill(13866046);
      GameCanvas.getInstance().drawHeader(g, GameData.getInstance().topScene.title);
      this.softKeyBar.render(g, GameData.getInstance().topScene);
  
      int x = 12;
      int y = 157;
      int w = Screen.width - 2 * x;
      int h = Screen.height - 31 - y;
  
      DrawUtil.fillRect(x, y, w, h - 12, new int[] { 12026667, 14995858, 14995858, 16642234 }, true);
      
      drawScrollingTextAt(g, this.wrappedLines, (short)(x + 12), (short)(y + 6), (short)(h - 24));
    }

  
  /**
   * When the list is empty, this clears the count, sets regionList to null and sets the no-data
   * status before returning false.
   */
  public boolean hasItems() {
    if (GameData.getInstance().regionList.isEmpty()) {
      this.itemCount2 = 0;
      GameData.getInstance().regionList = null;
      setSoftKeys(1, 100, 2);
      return false;
    } 
    return true;
  }

  
  /**
   * argb is used as the x position. When it is -1, the width is estimated as 7 pixels per digit
   * plus 17. For example, 250 on a 240-pixel screen gives (240 - 38) / 2 = 101. The digits go 20
   * pixels right of the icon and 2 pixels higher.
   */
  public void paintValueBox(Graphics g, int maxValue, int argb, int y, boolean pad) {
    g.setClip(0, 0, Screen.width, Screen.height);
    
    // -1 centres the value horizontally.
    if (argb == -1) {
      argb = (Screen.width - (Integer.toString(maxValue).length() * 7 + 17)) / 2;
    }
    
    DigitPainter.getInstance()
      .drawIcon(g, argb, y);
    
    if (pad) {
      DigitPainter.getInstance()
        .drawHighlighted(g, maxValue, argb + 20, y - 2);
    } else {
      DigitPainter.getInstance()
        .drawNormal(g, maxValue, argb + 20, y - 2);
    } 
    GameCanvas.getInstance().clearScreen();
  }
  
  /**
   * separatorWidth is the x position and spriteSize is the y position. The label is drawn 6 pixels
   * above the digits, which start right after the label and ": ".
   */
  private void paintLabeledValue(Graphics g, int value, int separatorWidth, int spriteSize, boolean spriteOverlay) {
    g.setClip(0, 0, Screen.width, Screen.height);
    int sw = Screen.font.stringWidth(Texts.valueLabel + ": ");
    
    if (separatorWidth == -1) {
      // The shift binds more loosely than the minus, so the whole difference is halved. The width
      // measured leaves out ": ".
      separatorWidth = Screen.width - Screen.font.stringWidth(new StringBuffer().append(Texts.valueLabel).append(value).toString()) >> 1;
    }
    
    DrawUtil.drawOutlinedText(Texts.valueLabel + ": ", separatorWidth, spriteSize - 6, 16711680, 16774239, 20);
    
    if (spriteOverlay) {
      DigitPainter.getInstance()
        .drawHighlighted(g, value, separatorWidth + sw, spriteSize);
    } else {
      DigitPainter.getInstance()
        .drawNormal(g, value, separatorWidth + sw, spriteSize);
    } 
    GameCanvas.getInstance().clearScreen();
  }





  
  /**
   * Centres Screen.keyCount cells 24 pixels wide. For example, 8 keys on a 240-pixel screen give
   * (240 - 192) / 2 = 24. Screen.bottomOffset is shared static state.
   */
  /** Set by setLayoutOffsets (was Screen.bottomOffset; Screen is an interface of constants). */
  public static short bottomOffset;

  private void setLayoutOffsets(short value1, short value2) {
    this.keyboardX = (short)((Screen.width - 
      
      Screen.keyCount * 24) / 2);
    this.statusLineX = value1;
    ActionController.bottomOffset = value2;
  }


  
  /**
   * Uses Screen.lineHeight as the row height when painting the rows.
   */
  public void paintItemList(Graphics i, byte typ, Vector data, short x, short y, short pg, short width, byte header) {
    drawRows(i, typ, data, x, y, pg, width, header, Screen.lineHeight);
  }

    // ---- moved from ActionController.12.java ----
    /*
 * Paints the rows of the game's list screens and builds the message shown for a stored item.
 * drawRows is the entry point. It paints a background band behind the selected row, then hands
 * each visible row to a private painter chosen by a list-type code, and that painter casts the
 * Vector element to its own entry type. The painters share topInset, which most of them recompute
 * from the canvas bar's visibility on every call, and the per-side counters, which drawRows resets
 * after each pass. addItem stores items in GameData; showItemInfo and showAmountInfo read them
 * back, build text from dictionary entries, switch to screen 7 and send that text through
 * MenuController.
 */
    /**
 * Holds the menu dictionaries, cached labels and the per-pass drawing state read by the row
 * painters.
 */
    /**
     * counterA and stepCount count the type-35 rows drawn so far for each side, so matching rows
     * stack with no gaps. drawRows clears them after every pass.
     */
    public byte counterA = 0;
    private short textWidth;
    private short maxWidth;
    /**
     * Counts addItem calls since hintTable was created, including calls that found no free slot.
     */
    public byte entryCount;

    // Draws the visible rows of a list; the list type selects how each entry is painted.
    public void drawRows(Graphics g, byte fontHeight, Vector c, short n, short n2, short n3, short n4, byte b, int selectedScroll) {
        // A null or empty list paints nothing, not even the selection band.
        if (c == null) {
            return;
        }
        if (c.isEmpty()) {
            return;
        }
        // Passed to the painters as the drawing anchor.
        int n5 = 20;
        // Index of the first list element shown; row n9 shows element n9 + n4.
        short n6 = n4;
        topInset = GameCanvas.getInstance().barVisible ? (int)ScrollableText.trackWidth : 0;
        // Theme entries take two text lines, so the band is 2 * selectedScroll high. For example,
        // selectedScroll 14 and selected row 2 put the band at n2 + 56 with height 28.
        if (fontHeight == -85) {
            topInset = GameCanvas.getInstance().barVisible ? (ScrollableText.trackWidth >> 1) - 2 : 0;
            Overlay.getInstance().drawRowBackground(n, n2 + n3 * 2 * selectedScroll, GameConfig.screenWidth - 24 - topInset, 2 * selectedScroll);
        } else if (fontHeight == 61 || fontHeight == -55) {
            if (cursorState == 2) {
                Overlay.getInstance().drawRowBackground(n, n2 + n3 * (Drawable.itemHeight + 10), TextUtil.getRightEdge() - topInset + 4, Drawable.itemHeight + 10);
            } else {
                Overlay.getInstance().drawRowBackground(n, n2 + n3 * Drawable.itemHeight, TextUtil.getRightEdge() - topInset + 4, Drawable.itemHeight);
            }
        } else {
            Overlay.getInstance().drawRowBackground(n, n2 + n3 * selectedScroll, TextUtil.getRightEdge() - topInset + 4, selectedScroll);
        }
        // Row content starts 2 pixels right of the band.
        short n7 = (short) (n + 2);
        int n8 = b;
        byte fontHeight2 = GameConfig.fontHeight;
        if (fontHeight == -85) {
            fontHeight2 = (byte) (2 * GameConfig.fontHeight);
        }
        // If more rows are asked for than the list holds, every element is drawn starting from
        // index 0. fontHeight2 becomes 0, so the types that test it fall back to
        // GameConfig.fontHeight. For example, b 6 with 4 elements draws elements 0 to 3. Otherwise
        // the caller must ensure n4 + b is at most the list size.
        if (n8 > c.size()) {
            n8 = c.size();
            n6 = 0;
            fontHeight2 = 0;
        }
        for (short n9 = 0; n9 < n8; ++n9) {
            switch (fontHeight) {
                case -91: 
                case -89: 
                case -87: {
                    g.setColor(0);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    g.drawString((String) c.elementAt(n9 + n6), n7, n2 + n9 * GameConfig.fontHeight, 20);
                    break;
                }
                case -85: {
                    // Theme rows are always spaced two font heights apart, whatever the earlier
                    // fallback set.
                    fontHeight2 = (byte) (2 * GameConfig.fontHeight);
                    this.drawThemeEntry(g, (ThemeColors) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * fontHeight2), (byte) n5, n9, n3);
                    break;
                }
                case -55: {
                    if (n9 + n6 > c.size()) {
                        return;
                    }
                    this.drawItemRow(g, (Quest) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * Drawable.itemHeight + 0), n9, n3);
                    break;
                }
                case -51: {
                    if (fontHeight2 == 0) {
                        fontHeight2 = GameConfig.fontHeight;
                    }
                    this.drawSlotDetail(g, (SlotEntry) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * fontHeight2), n9, n3);
                    break;
                }
                case -48: {
                    if (fontHeight2 == 0) {
                        fontHeight2 = GameConfig.fontHeight;
                    }
                    SlotEntry slotEntry = (SlotEntry) c.elementAt(n9 + n6);
                    // Only entries whose group matches activeSlot (group 1 for slot 0, group 2 for
                    // slot 1) are drawn. Skipped entries still use up their row position n9.
                    if (this.activeSlot == 0 && slotEntry.group == 1) {
                        this.drawSlotRow(g, (SlotEntry) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * fontHeight2), n9, n3);
                        ++debugLevel;
                    }
                    if (this.activeSlot == 1 && slotEntry.group == 2) {
                        this.drawSlotRow(g, (SlotEntry) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * fontHeight2), n9, n3);
                        ++logLevel;
                        break;
                    }
                    break;
                }
                case -44: 
                case -36: {
                    this.drawMailEntry(g, (MailEntry) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * GameConfig.fontHeight), (byte) n5, n9, n3);
                    break;
                }
                case -33: 
                case -32: 
                case -31: {
                    if (fontHeight2 == 0) {
                        fontHeight2 = GameConfig.fontHeight;
                    }
                    this.drawSlotRow(g, (SlotEntry) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * fontHeight2), n9, n3);
                    break;
                }
                case -16: {
                    g.setColor(0);
                    // Type -16 shows element 3 of each String[] entry; type -15 below shows
                    // element 0.
                    TextUtil.drawScrollingText(((String[]) c.elementAt(n9 + n6))[3], n7, n2 + n9 * GameConfig.fontHeight, GameConfig.screenWidth - 24, 0, 1, true);
                    break;
                }
                case -15: {
                    g.setColor(0);
                    TextUtil.drawScrollingText(((String[]) c.elementAt(n9 + n6))[0], n7, n2 + n9 * GameConfig.fontHeight, GameConfig.screenWidth - 24, 0, 1, true);
                    break;
                }
                case -7: {
                    // Draws only in cursorState 3, and it takes entries from GameData's
                    // historyList. The list c only limits how many rows are drawn.
                    if (cursorState != 3) break;
                    if (fontHeight2 == 0) {
                        fontHeight2 = GameConfig.fontHeight;
                    }
                    this.paintItem(g, (ListItem) GameData.getInstance().historyList.elementAt(n9 + n6), n7, (short) (n2 + n9 * fontHeight2), n9, n3);
                    break;
                }
                case 34: {
                    if (fontHeight2 == 0) {
                        fontHeight2 = GameConfig.fontHeight;
                    }
                    this.drawSlotRowCentered(g, (SlotEntry) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * fontHeight2), n9, n3);
                    break;
                }
                case 35: {
                    if (fontHeight2 == 0) {
                        fontHeight2 = GameConfig.fontHeight;
                    }
                    SlotEntry slotEntry2 = (SlotEntry) c.elementAt(n9 + n6);
                    // These rows are placed by the per-side counters, not by n9, so filtered rows
                    // pack together. For example, sides 2, 1, 1 with faceIndex 0 are drawn at n2
                    // and at n2 + fontHeight2.
                    if (this.faceIndex == 0 && slotEntry2.side == 1) {
                        GameHud.getInstance().drawEntry(g, slotEntry2, n7, (short) (n2 + this.counterA * fontHeight2), (byte) n5);
                        ++this.counterA;
                    }
                    if (this.faceIndex == 1 && slotEntry2.side == 2) {
                        GameHud.getInstance().drawEntry(g, slotEntry2, n7, (short) (n2 + this.stepCount * fontHeight2), (byte) n5);
                        ++this.stepCount;
                        break;
                    }
                    break;
                }
                case 61: {
                    // In cursorState 0 or 1 the entries are ItemRef rows; in state 2 they are
                    // ItemData rows with taller spacing; any other state draws nothing.
                    if (cursorState == 0 || cursorState == 1) {
                        this.drawItemRef(g, (ItemRef) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * Drawable.itemHeight), (byte) n5, true, n9, n3);
                    } else {
                        if (cursorState != 2) break;
                        this.drawItemWithIcon(g, (ItemData) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * (Drawable.itemHeight + 10)), (byte) n5, true);
                    }
                    break;
                }
                case 63: {
                    // State 0 draws the entry with an availability colour and icon; every other
                    // state uses the two-column layout.
                    if (cursorState == 0) {
                        this.drawItemEntry(g, (ItemEntry) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * GameConfig.fontHeight), n9, n3);
                        break;
                    }
                    this.drawItemEntryCentered(g, (ItemEntry) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * GameConfig.fontHeight), n9, n3);
                    break;
                }
                default: {
                    this.drawItemCell(g, (ItemData) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * GameConfig.fontHeight), (byte) n5);
                }
            }
        }
        // Clears the pass counters so the next frame starts packing and counting from zero.
        this.counterA = 0;
        this.stepCount = 0;
        debugLevel = 0;
        logLevel = 0;
    }

    /**
     * Draws the icon, a quantity badge 11 pixels lower when quantity exceeds 1, and the name 20
     * pixels right in the item's colour.
     */
    private void drawItemCell(Graphics g, ItemData itemData, short n, short n2, byte b) {
        Image drawableImage = GameHud.getInstance().getIcon(itemData.iconId);
        if (drawableImage != null) {
            GameHud.getInstance().drawCenteredImage(g, drawableImage, n, n2, b);
        }
        if (itemData.count > 1) {
            GameHud.getInstance().drawSmallNumber(g, itemData.count, n, n2 + 11);
        }
        g.setColor(itemData.color);
        g.drawString(itemData.name, n + 20, n2, b);
    }

    /**
     * Text width leaves room for the scroll bar and the ok icon. The text scrolls only on the
     * selected row, where n4 equals n3.
     */
    private void drawItemEntry(Graphics g, ItemEntry itemEntry, short n, short n2, short n3, short n4) {
        this.topInset = GameCanvas.getInstance().barVisible ? (int)ScrollableText.trackWidth : 0;
        int availableWidth = GameConfig.screenWidth - 24 - this.topInset - GameData.getInstance().okImage.getWidth() - 4;
        // The colour depends on how levelValue compares with the hero's tick; see colorFor.
        int color = this.colorFor(itemEntry.levelValue);
        TextUtil.drawScrollingText(itemEntry.title, n, n2, availableWidth, color, 1, n4 == n3);
        if (itemEntry.done && GameData.getInstance().okImage != null) {
            GameHud.getInstance().drawCenteredImage(g, GameData.getInstance().okImage, (short) (GameConfig.screenWidth - 12 - this.topInset), n2, (byte) 24);
        }
    }

    /**
     * Text gets the left half of the screen; for example, screenWidth 240 with spaceWidth 4 gives 120 -
     * 12 - 4 = 104 pixels. The label is right-aligned at the right margin.
     */
    private void drawItemEntryCentered(Graphics g, ItemEntry itemEntry, short n, short n2, short n3, short n4) {
        this.topInset = GameCanvas.getInstance().barVisible ? (int)ScrollableText.trackWidth : 0;
        int availableWidth = (GameConfig.screenWidth >> 1) - 12 - GameConfig.spaceWidth;
        this.colorFor(itemEntry.levelValue);
        TextUtil.drawScrollingText(itemEntry.title, n, n2, availableWidth, 623372, 1, n4 == n3);
        g.setColor(0);
        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the label ends at screenWidth - 12 - topInset.
        g.drawString(itemEntry.description, GameConfig.screenWidth - 12 - this.topInset, n2, 24);
    }

    /**
     * Draws a 25-pixel-high panel. In it go the name after the icon, the value behind dictionary
     * prefix 223, and the gain with a leading "+".
     */
    private void drawItemWithIcon(Graphics g, ItemData itemData, short n, short n2, byte b, boolean b2) {
        DrawUtil.drawPanel(n, n2, Drawable.columnWidth, 25, Drawable.rowBackground, false);
        int n3 = 0;
        // Kind 0 marks an empty slot: only Drawable.emptySlotText is shown, centred in the panel.
        if (itemData.kind == 0) {
            DrawUtil.setFont(GameConfig.defaultFont);
            DrawUtil.drawText(Drawable.emptySlotText, n, n2 + n3, Drawable.columnWidth, 25, (short) 3, 0);
            return;
        }
        Image drawableImage = GameHud.getInstance().getIcon(itemData.iconId);
        if (drawableImage != null) {
            GameHud.getInstance().drawCenteredImage(g, drawableImage, (short) (n + 0), (short) (n2 + n3), b);
        }
        DrawUtil.drawText(itemData.name, (short) (n + (drawableImage != null ? drawableImage.getHeight() : Drawable.iconWidth)), n2 + n3, Drawable.columnWidth - Drawable.iconWidth, 25, (short) 6, 0);
        DrawUtil.drawText(menuDict.get(223) + itemData.value, (short) (n + Drawable.textOffsetX), n2, Drawable.columnWidth - Drawable.textOffsetX, 25, (short) 6, 0);
        DrawUtil.drawText("+" + itemData.gain + "", n, n2 + n3, Drawable.columnWidth, 25, (short) 10, 0);
    }

    /**
     * Draws a selectable reference row: icon and box, scrolling title, an enabled or disabled
     * state icon, the count and a status text. The column offsets are moved left by topInset.
     */
    private void drawItemRef(Graphics g, ItemRef itemRef, short n, short n2, byte b, boolean b2, short n3, short n4) {
        this.topInset = GameCanvas.getInstance().barVisible ? (int)ScrollableText.trackWidth : 0;
        Image drawableImage = GameHud.getInstance().getIcon(itemRef.iconId);
        if (drawableImage != null) {
            DrawUtil.drawIcon(drawableImage, n + 0, n2, b);
        }
        DrawUtil.fillBox(n, n2, 15, 15, 5190917);
        g.setColor(0);
        StringBuffer sb = new StringBuffer();
        sb.append(itemRef.name);
        // Title width is half the screen minus margins and the 20-pixel icon column; for example,
        // screenWidth 240 with spaceWidth 4 gives 120 - 12 - 4 - 20 = 84.
        int n5 = GameConfig.screenWidth / 2 - 12 - GameConfig.spaceWidth - 20;
        TextUtil.drawScrollingText(sb.toString(), (short) (n + 20), n2, n5, 0, 1, n4 == n3);
        DrawUtil.drawImageAt(Drawable.stateIcons[itemRef.enabled ? 1 : 0], (short) (n + Drawable.valueOffsetX - this.topInset), n2, Drawable.columnWidth - Drawable.valueOffsetX, 25, (short) 20, 0);
        DrawUtil.drawText(itemRef.level + "", (short) (n + Drawable.countOffsetX - this.topInset), n2, Drawable.columnWidth - Drawable.countOffsetX, 25, (short) 20, 0);
        String string = "";
        // With b2 set, the status is the key label when keyIndex is set, dictionary text 224 when
        // there is no key and level is 0 or less, and empty otherwise. drawRows always passes
        // true.
        if (b2) {
            if (itemRef.keyIndex == -1) {
                if (itemRef.level <= 0) {
                    string = menuDict.get(224);
                }
            } else {
                string = GameHud.getInstance().buildKeyLabel(itemRef.keyIndex, true);
            }
        }
        DrawUtil.drawText(string, (short) (n + Drawable.statusOffsetX - this.topInset), n2, Drawable.columnWidth - Drawable.statusOffsetX, 25, (short) 17, 0);
    }

    /**
     * Paints a two-line theme row. The first line holds the label and a colon; the second holds
     * the caption, cut short before the hint, which is drawn at its right end.
     */
    private void drawThemeEntry(Graphics g, ThemeColors items, short n, short n2, byte b, short n3, short n4) {
        short n5 = n;
        int n6 = 16;
        this.topInset = GameCanvas.getInstance().barVisible ? ScrollableText.trackWidth >> 1 : 0;
        if (items == null) {
            return;
        }
        if (items.highlighted && GameData.getInstance().gaugeImage != null) {
            GameHud.getInstance().drawCenteredImage(g, GameData.getInstance().gaugeImage, (short) (n5 + n6), n2, (byte) 24);
        }
        int stringWidth = GameConfig.defaultFont.stringWidth(items.label);
        GameConfig.defaultFont.stringWidth(items.caption);
        int stringWidth2 = GameConfig.defaultFont.stringWidth(items.hint);
        // X where the hint starts, so that it ends at the right margin.
        int n8 = GameConfig.screenWidth - 12 - stringWidth2;
        int n9 = 3;
        DrawUtil.setClipRect(0, n2, GameConfig.screenWidth - 12 - this.topInset, GameConfig.fontHeight);
        // Label start: 3 pixels in, plus 16 more when the gauge icon is shown.
        int n10 = n9 + (items.highlighted ? n5 + n6 : n5);
        TextUtil.drawScrollingText(items.label + ":", n9 + (items.highlighted ? n5 + n6 : n5), n2, GameConfig.screenWidth - 12 - this.topInset - n10, items.titleColor, 1, n4 == n3);
        // Restores the full-screen clip so later drawing is not cut to this row.
        DrawUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The caption goes on the second line, cut off with a marker where it reaches the hint.
        if (stringWidth + 14 > GameConfig.screenWidth - 24) {
            String[] wrapLines = TextUtil.wrapLines(items.caption, GameConfig.screenWidth - 24 - this.topInset);
            int n11 = n5 + 4;
            DrawUtil.setClipRect(n10, n2 + GameConfig.fontHeight, GameConfig.screenWidth - 12 - this.topInset - n10 - stringWidth2, GameConfig.fontHeight);
            for (int i = 0; i < wrapLines.length; ++i) {
                DrawUtil.drawTextColored(wrapLines[i], n11, n2 + GameConfig.fontHeight, items.bodyColor, 20);
                // Pieces are drawn end to end. Once one runs past the hint start, marker text 225
                // is drawn at that piece's start and the loop ends.
                if (n11 + GameConfig.defaultFont.stringWidth(wrapLines[i]) > n8) {
                    DrawUtil.drawTextColored(menuDict.get(225), n11, n2 + GameConfig.fontHeight, items.bodyColor, 20);
                    break;
                }
                n11 += GameConfig.defaultFont.stringWidth(wrapLines[i]);
            }
            DrawUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else {
            // For example, screenWidth 240, x 2, label width 60 and topInset 0 give 240 - 62 - 3 - 12 - 4
            // = 159 pixels of room.
            int n12 = GameConfig.screenWidth - (n5 + stringWidth) - n9 - 12 - 4 - this.topInset;
            if (n12 > 2 * GameConfig.spaceWidth) {
                String[] wrapLines2 = TextUtil.wrapLines(items.caption, n12);
                GameConfig.defaultFont.stringWidth(wrapLines2[0]);
                DrawUtil.drawTextColored(wrapLines2[0], n5 + stringWidth + n9 + 2, n2, items.bodyColor, 20);
                int n13 = n5 + 4;
                DrawUtil.setClipRect(n13, n2 + GameConfig.fontHeight, n8 - 36 - this.topInset, GameConfig.fontHeight);
                for (int j = 1; j < wrapLines2.length; ++j) {
                    DrawUtil.drawTextColored(wrapLines2[j], n13, n2 + GameConfig.fontHeight, items.bodyColor, 20);
                    if (n13 + GameConfig.defaultFont.stringWidth(wrapLines2[j]) > n8) {
                        DrawUtil.drawTextColored(menuDict.get(225), n13, n2 + GameConfig.fontHeight, items.bodyColor, 20);
                        break;
                    }
                    n13 += GameConfig.defaultFont.stringWidth(wrapLines2[j]);
                }
                DrawUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            } else {
                String[] wrapLines3 = TextUtil.wrapLines(items.caption, GameConfig.screenWidth - 36);
                int n14 = n5 + 4;
                DrawUtil.setClipRect(n14, n2 + GameConfig.fontHeight, n8 - 36 - this.topInset, GameConfig.fontHeight);
                for (int k = 0; k < wrapLines3.length; ++k) {
                    DrawUtil.drawTextColored(wrapLines3[k], n14, n2 + GameConfig.fontHeight, items.bodyColor, 20);
                    if (n14 + GameConfig.defaultFont.stringWidth(wrapLines3[k]) > n8) {
                        DrawUtil.drawTextColored(menuDict.get(225), n14, n2 + GameConfig.fontHeight, items.bodyColor, 20);
                        break;
                    }
                    n14 += GameConfig.defaultFont.stringWidth(wrapLines3[k]);
                }
                DrawUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
        }
        DrawUtil.drawTextColored(items.hint, n8 - this.topInset, n2 + GameConfig.fontHeight, items.hintColor, 20);
    }

    /**
     * Paints a mail row: a sender line on the left and the body right-anchored at screenWidth - 12 -
     * topInset. Kind 0 rows get an arrow icon and are shifted 16 pixels right.
     */
    private void drawMailEntry(Graphics g, MailEntry c, short n, short n2, byte b, short n3, short n4) {
        short n5 = n;
        int n6 = 16;
        this.topInset = GameCanvas.getInstance().barVisible ? (int)ScrollableText.trackWidth : 0;
        int triggerRoomId = 0;
        // The colour depends on both kind and the unread flag: kind 0 uses two fixed colours,
        // other kinds use palette entry 0 when unread and 0 otherwise.
        if (c.kind == 0) {
            triggerRoomId = (c.unread ? 10841710 : 16711680);
        } else {
            triggerRoomId = (c.unread ? GameConfig.colorPalette[0] : 0);
        }
        int n7 = GameConfig.screenWidth / 2 - 12;
        if (c.kind == 0 && GameData.getInstance().arrowImage != null) {
            GameHud.getInstance().drawCenteredImage(g, GameData.getInstance().arrowImage, (short) (n5 + n6), n2, (byte) 24);
        }
        TextUtil.drawScrollingText(menuDict.get(175) + c.sender, c.kind == 0 ? n5 + n6 : n5, n2, n7, triggerRoomId, 1, n4 == n3);
        DrawUtil.drawTextColored(c.body, 6 + (GameConfig.screenWidth - 12) - 6 - this.topInset, n2, triggerRoomId, 24);
    }

    /**
     * Compares n with the hero's tick as a short difference, so large gaps wrap around. Below -5
     * returns palette entry 0, above 3 returns one fixed colour, otherwise another; for example, n
     * 100 with tick 98 gives 2 and returns 623372.
     */
    public int colorFor(short n) {
        short n2 = (short) (n - Hero.instance.level);
        if (n2 < -5) {
            return GameConfig.colorPalette[0];
        }
        if (n2 > 3) {
            return 16711680;
        }
        return 623372;
    }

    /**
     * Prepares horizontal scrolling: it measures the text, keeps the visible width, flags whether
     * the text overflows and restarts the offset at 0.
     */
    private void setScrollText(String exitInterval, short n) {
        this.textWidth = (short) GameConfig.defaultFont.stringWidth(exitInterval);
        this.maxWidth = n;
        if (this.textWidth > this.maxWidth) {
            this.pendingExit = true;
        } else {
            this.pendingExit = false;
        }
        this.scrollOffset = 0;
    }

    /**
     * An icon id above 0 draws its image just left of n4 + 1 and moves the text 10 pixels right.
     * Text is clipped to maxWidth - 6. Only the row whose index equals getCursorIndex() is shifted
     * by scrollOffset and scrolls.
     */
    private void drawLabelRow(Graphics g, short n, String string, short n2, String text, int n3, short n4, short n5, boolean b) {
        short n6 = (short) (n4 + 1);
        if (n2 > 0) {
            Image drawableImage = GameHud.getInstance().getIcon(n2);
            if (drawableImage != null) {
                GameHud.getInstance().drawCenteredImage(g, drawableImage, (short) (n6 - drawableImage.getWidth()), n5, (byte) 20);
                n6 += 10;
            }
        }
        g.setClip(n6, 0, this.maxWidth - 6, GameConfig.screenHeight);
        g.setColor(n3);
        n6 += (n == this.getCursorIndex() ? this.scrollOffset : 0);
        TextUtil.drawScrollingText(text, n6, n5, GameConfig.screenWidth - n6 - 24, n3, 1, n == this.getCursorIndex());
        GameCanvas.getInstance().clearScreen();
        if (b && string != null) {
            // The optional right text ends 15 pixels before the screen edge; anchor 20 is top-left
            // at the x computed from its width.
            g.drawString(string, GameConfig.screenWidth - GameConfig.defaultFont.stringWidth(string) - 15, n5, 20);
        }
    }

    // Moves the scrolling text left and wraps it around once it has fully passed.
    private void advanceScroll() {
        // For example, textWidth 150 and maxWidth 100 give n = 50; the offset drops 2 per call
        // and, once it reaches -150, jumps to 100 so the text comes back in from the right edge.
        short n = (short) (this.textWidth - this.maxWidth);
        this.scrollOffset -= 2;
        if (this.scrollOffset <= -(n + this.maxWidth)) {
            this.scrollOffset = this.maxWidth;
        }
    }

    /**
     * Draws the header background one font height high, then the caption in a fixed colour at the
     * Drawable panel position.
     */
    public void drawTitle(Graphics g, String s, int n, int n2, int n3) {
        GameCanvas.getInstance().drawItem(g, n, GameConfig.fontHeight, n2, n3);
        int n4 = 70;
        int n5 = 0;
        if (n4 < GameConfig.defaultFont.stringWidth(s)) {
            n5 = GameConfig.defaultFont.stringWidth(s);
        }
        Overlay.getInstance().drawPanelText(g, s, 9263661, Drawable.panelX, 0, Drawable.panelY, 30);
    }

    // Records the type once, then stores the item in the first free slot.
    public void addItem(ItemData itemData, byte b) {
        // saveBuffer keeps each type byte once and grows by one element for a new type, with the
        // old bytes copied first. For example, [3, 5] stays as it is when adding 5 and becomes [3,
        // 5, 7] when adding 7.
        if (GameData.getInstance().saveBuffer != null) {
            int n = -1;
            for (byte b2 = 0; b2 < GameData.getInstance().saveBuffer.length; ++b2) {
                if (GameData.getInstance().saveBuffer[b2] == b) {
                    n = 1;
                    break;
                }
            }
            if (n == -1) {
                final byte[] saveBuffer = GameData.getInstance().saveBuffer;
                GameData.getInstance().saveBuffer = new byte[saveBuffer.length + 1];
                System.arraycopy(saveBuffer, 0, GameData.getInstance().saveBuffer, 0, saveBuffer.length);
                GameData.getInstance().saveBuffer[saveBuffer.length] = b;
            }
        } else {
            GameData.getInstance().saveBuffer = new byte[1];
            GameData.getInstance().saveBuffer[0] = b;
        }
        // hintTable is created on first use, and entryCount restarts from 0 at that point.
        if (GameData.getInstance().hintTable == null) {
            GameData.getInstance().hintTable = new Hashtable<>();
            this.entryCount = 0;
        }
        ++this.entryCount;
        // Slots run from 0 to marginY - 1, keyed by Integer, and the item records its own slot.
        // When every slot is taken the item is not stored.
        for (byte b3 = 0; b3 < GameData.getInstance().marginY; ++b3) {
            if (!GameData.getInstance().hintTable.containsKey(new Integer(b3))) {
                itemData.slot = b3;
                GameData.getInstance().hintTable.put(new Integer(b3), itemData);
                break;
            }
        }
    }


    /**
     * Requires hintTable to hold an item under the frame id, since the looked-up item's fields are
     * read directly. The text is dictionary 226, power, 227, then quantity and 228 when quantity
     * is above 0, then the name and 229. The screen switches to 7 before action 121 is sent.
     */
    public void showItemInfo() {
        final String name = ((ItemData) GameData.getInstance().hintTable.get(new Integer(getInstance().frame.getId()))).name;
        final int i = ((ItemData) GameData.getInstance().hintTable.get(new Integer(getInstance().frame.getId()))).color;
        final int g = ((ItemData) GameData.getInstance().hintTable.get(new Integer(getInstance().frame.getId()))).power;
        final short j = ((ItemData) GameData.getInstance().hintTable.get(new Integer(getInstance().frame.getId()))).count;
        final StringBuffer sb = new StringBuffer();
        sb.append(menuDict.get(226));
        sb.append(g);
        sb.append(menuDict.get(227));
        if (j > 0) {
            sb.append(j);
            sb.append(menuDict.get(228));
        }
        sb.append(name);
        sb.append(menuDict.get(229));
        ScreenManager.getInstance().showScreen((byte) 7);
        MenuController.getInstance().sendAction((byte) 121, sb.toString(), (byte) 2);
    }

    public void showAmountInfo() {
        // Two-level lookup: rewardTable, keyed by the cursor index, gives a table keyed by the
        // main region id.
        final ItemData itemData = (ItemData) ((Hashtable) GameData.getInstance().rewardTable.get(new Integer(this.cursor.getIndex()))).get(new Integer(GameData.getInstance().mainRegion.getId()));
        final String name = itemData.name;
        final int color = itemData.color;
        final int g = itemData.price;
        final short j = itemData.count;
        final StringBuffer sb = new StringBuffer();
        sb.append(menuDict.get(226));
        // The price is scaled by level; for example, price 5 at level 3 shows 15.
        sb.append(g * GameData.getInstance().level);
        sb.append(menuDict.get(230));
        // When count is above 0, the level number is appended in the count position.
        if (j > 0) {
            sb.append(GameData.getInstance().level);
            sb.append(menuDict.get(228));
        }
        sb.append(name);
        sb.append(tempFaceDict.get(107));
        ScreenManager.getInstance().showScreen((byte) 7);
        MenuController.getInstance().sendAction((byte) 109, sb.toString(), (byte) 2);
    }

    // ---- moved from ActionController.13.java ----
    /*
 * Drives a list-and-panel menu screen: it loads its labels from two string tables, builds a slot
 * list whose source depends on the static listMode, draws that list and a paged upgrade panel,
 * maps number keys to slot assignments, and composes confirmation messages sent through
 * MenuController. initListView builds the backButton Region that drawListFrame and
 * applyKeySelection then use, so it must run first; clearSelection drops that Region again. In
 * listMode 2, loadSources must fill itemIds, itemNames and itemTypes before initListView reads
 * them. setMode writes GameConfig.cursorIndex, and sendPendingMessage later branches on that value
 * to decide which table to read and what message to send.
 */
    /**
     * Set again on every drawItemRow call to the scroll-bar track width when the bar is visible,
     * otherwise 0, so status text moves left clear of the bar.
     */
    public int  layoutOffset;
    public boolean dirty;
    /**
     * itemNames, itemIds and itemTypes are parallel: loadSources fills them to the same length,
     * and index i in each describes the same entry.
     */
    public String[]      itemNames;
    public byte[]        itemIds;
    /**
     * Keys run 0..n-1 over only the chest entries with quantity > 0, so a key is not a chestList
     * position; applyKeySelection finds the real position through ItemRef.index.
     */
    public Hashtable  pageEntries;
    /**
     * Integer id to ItemData for listMode 2; ids equal positions in the parallel item arrays.
     */
    private Hashtable  itemEntries;
    private byte[]        itemTypes;
    private int          pageSize;
    private int          entryCount2;
    /**
     * Static and shared across instances: 0 lists GameData.chestList, 1 and 4 list
     * GameData.menuTable, 2 lists itemEntries and 3 lists Hero.instance.attributes; clearSelection
     * resets it to 0.
     */
    public static byte listMode;
    /**
     * Index 0..7 of the last number key handled by handleInput.
     */
    public int selectedTabIndex;
    private boolean  hasOverride = false;
    /**
     * 1 is the default; setMode and setModeSelection replace it with an entry's overrideValue or
     * bonus unless that value is 0 or -1.
     */
    public int  overrideValue = 1;

    /**
     * panelHeight through maxIndex are derived in initPanelLayout from the screen height and font
     * height.
     */
    private int panelHeight;
    private int itemsPerPage;

    /**
     * Branches on GameConfig.cursorIndex as setMode last left it: 2 reads saveTable, 3 reads
     * loadTable, and any other value sends nothing.
     */
    public void sendPendingMessage() {
        Object previousMenu = null;
        Object leftGroup = null;
        int selectedRow = 0;
        switch (GameConfig.cursorIndex) {
            case 2:
                byte currentA = GameData.getInstance().keypad.getSelectedKey();
                // Two-level lookup: the selected keypad key picks an inner table from saveTable,
                // and the focused region id then picks the ItemData inside it.
                Hashtable listForTextData3 = (Hashtable)GameData.getInstance().saveTable.get(new Integer(currentA));
                // Without a focus region it returns at once; with one but no matching entry it
                // falls through to break, so nothing is sent in either case.
                if (GameData.getInstance().focusRegion != null) {
                    byte flagFour = GameData.getInstance().focusRegion.getSelectedId();
                    if (listForTextData3 != null && listForTextData3.containsKey(new Integer(flagFour))) {
                        ItemData textDataR = (ItemData)listForTextData3.get(new Integer(flagFour));
                        String nameV = textDataR.name;
                        int priceV = textDataR.price;
                        int amountV = textDataR.amount;
                        short bonusV = textDataR.bonus;
                        StringBuffer buff = new StringBuffer();
                        buff.append(this.menuDict.get(226));
                        // The figure shown is amount times player level, e.g. amount 5 at level 3
                        // appends 15.
                        buff.append(amountV * GameData.getInstance().level);
                        buff.append(this.menuDict.get(227));
                        buff.append(GameData.getInstance().level);
                        buff.append(this.menuDict.get(228));
                        buff.append(nameV);
                        buff.append(this.menuDict.get(229));
                        // The screen code is set before sendAction, once per message.
                        ScreenManager.getInstance().setScreenCode((byte)7);
                        MenuController.getInstance().sendAction((byte)114, buff.toString(), (byte)2);
                    }
                } else {
                    return;
                }
                break;
            case 3:
                // The selected cursor index picks a string from descList, and that string is the
                // key into loadTable.
                String key = GameData.getInstance().descList[ActionController.getInstance().cursor.getSelected()];
                Hashtable listForTextData2 = (Hashtable)GameData.getInstance().loadTable.get(key);
                byte flageThree = GameData.getInstance().mainRegion.getSelectedId();
                int flag = 0;
                if (listForTextData2 != null && listForTextData2.containsKey(new Integer(flageThree))) {
                    ItemData textDataT = (ItemData)listForTextData2.get(new Integer(flageThree));
                    String nameVT = textDataT.name;
                    int priceVT = textDataT.price;
                    int amountVT = textDataT.amount;
                    short bonusVT = textDataT.bonus;
                    StringBuffer buffT = new StringBuffer();
                    buffT.append(this.menuDict.get(231));
                    // The bonus segment and its separator appear only when bonus is positive; 0 or
                    // negative skips straight to the amount.
                    if (bonusVT > 0) {
                        buffT.append(bonusVT);
                        buffT.append(this.menuDict.get(228));
                    }
                    buffT.append(amountVT);
                    // Index 48 is the same entry emptyText2 holds, joined here with index 232.
                    buffT.append((new StringBuffer()).append(this.menuDict.get(48)).append(this.menuDict.get(232)).toString());
                    buffT.append(nameVT);
                    buffT.append(this.menuDict.get(229));
                    ScreenManager.getInstance().setScreenCode((byte)7);
                    MenuController.getInstance().sendAction((byte)114, buffT.toString(), (byte)2);
                }
                break;
        }
    }

    /**
     * Loads the two layer sprites on first use, then copies the current GameMode options into
     * cursorPositions and the zero-based selection bytes, so each call reflects the options as
     * they are at that moment.
     */
    private void resetTabFlags() {
        if (this.layers == null) {
            this.layers = new Sprite[2];
            for (int i = 0; i < this.layers.length; ++i) {
                String path = this.menuDict.get(233);
                this.layers[i] = ImageLoader.load(1, ImageLoader.resolvePath(path, (new StringBuffer()).append(i).append("").toString()), path, path, "loading");
            }
            // Frames are set only in the branch that creates the sprites, so later calls keep
            // whatever frames they have.
            this.layers[0].setFrame(1);
            this.layers[1].setFrame(3);
        }
        // options are stored 1-based: 1 = on, 2 = off
        this.cursorPositions = new byte[10];
        this.cursorPositions[0] = (byte)(GameMode.chatEnabled ? 1 : 2);
        this.cursorPositions[1] = (byte)(GameMode.shadowOn ? 1 : 2);
        this.cursorPositions[2] = (byte)(GameMode.vibrate ? 1 : 2);
        this.cursorPositions[3] = (byte)(GameMode.fullScreen ? 1 : 2);
        this.cursorPositions[4] = (byte)(GameMode.optionFullScreen ? 1 : 2);
        // Inverted compared with its neighbours: optionHelp true is stored as 2.
        this.cursorPositions[5] = (byte)(GameMode.optionHelp ? 2 : 1);
        // Numeric options shift up by one, e.g. optionLevel 0 becomes 1 and optionSpeed 2 becomes
        // 3.
        this.cursorPositions[6] = (byte)(GameMode.optionLevel + 1);
        this.cursorPositions[7] = (byte)(GameMode.optionSpeed + 1);
        this.cursorPositions[8] = (byte)(GameMode.optionMode + 1);
        this.cursorPositions[9] = (byte)(GameMode.optionTips ? 1 : 2);
        // Subtracting 1 gives 0 for an enabled switch and 1 for a disabled one (optionHelp the
        // reverse), and gives the original number back for numeric options.
        this.selectedFrame = (byte)(this.cursorPositions[0] - 1);
        this.selectedHand = (byte)(this.cursorPositions[1] - 1);
        this.selectedDial = (byte)(this.cursorPositions[2] - 1);
        this.selectedTick = (byte)(this.cursorPositions[3] - 1);
        this.selectedBackground = (byte)(this.cursorPositions[4] - 1);
        this.selectedColor = (byte)(this.cursorPositions[5] - 1);
        this.selectedStyle = (byte)(this.cursorPositions[6] - 1);
        this.selectedFont = (byte)(this.cursorPositions[7] - 1);
        this.scrollPosition = (byte)(this.cursorPositions[8] - 1);
        this.selectedEffect = (byte)(this.cursorPositions[9] - 1);
    }

    /**
     * Rebuilds the list view for the current listMode: it places the cursor row, fills the entry
     * table for the mode, sizes the slot count and creates a new Region.
     */
    private void initListView() {
        this.panelX = GameHud.getInstance().hudLeft;
        this.resetLayout();
        int gap = GameConfig.fontHeight + 2;
        // With fontHeight 12: 44 + (23 + 12 + 4) + 14 = 97, which puts the cursor row under the
        // header box that drawListFrame draws at y 44.
        short listY = (short)(44 + (23 + GameConfig.fontHeight + 4) + gap);
        short lisW = (short)(GameConfig.screenWidth - 12);
        this.cursor.setBounds((short)6, listY, lisW, (short)32, Drawable.cursorSize, listMode);
        this.cursor.pressed = true;
        if (listMode == 0) {
            if (GameData.getInstance().chestList != null) {
                this.pageEntries = new Hashtable();
                int count = 0;
                // Only entries with level > 0 enter pageEntries, under consecutive keys
                // starting at 0, and each one also registers a floating number on the HUD.
                for (int i = 0; i < GameData.getInstance().chestList.size(); ++i) {
                    ItemRef current = (ItemRef)GameData.getInstance().chestList.elementAt(i);
                    if (current.level > 0) {
                        this.pageEntries.put(new Integer(count), current);
                        ++count;
                        GameHud.getInstance().loadIcon(current.iconId, ScreenManager.getLevelFlag());
                    }
                }
                // Uses the full chestList size rather than the filtered count, so every position
                // gets a slot even when some entries were skipped.
                this.entryCount2 = GameData.getInstance().chestList.size();
            } else {
                // Without a chest list it falls back to 24 slots, the minimum page size.
                this.entryCount2 = 24;
            }
        } else if (listMode != 3) {
            if (listMode != 1 && listMode != 4) {
                if (this.itemIds != null) {
                    this.itemEntries = new Hashtable();
                    for (int i = 0; i < this.itemIds.length; ++i) {
                        ItemData current = new ItemData();
                        current.id = (short) i;
                        current.name = this.itemNames[i];
                        current.slot = this.itemTypes[i];
                        GameHud.getInstance().loadIcon((short) current.slot, ScreenManager.getSlotValue());
                        this.itemEntries.put(new Integer(current.id), current);
                    }
                    this.entryCount2 = this.itemIds.length;
                }
            } else {
                // Modes 1 and 4 take the slot count from GameData.moveDirection.
                this.entryCount2 = GameData.getInstance().moveDirection;
            }
        }
        // above 24 entries, pad to the next multiple of 8
        this.pageSize = this.entryCount2 <= 24 ? 24 : this.entryCount2 + (8 - this.entryCount2 % 8);
        this.innerX = 12;
        // The list starts 2 pixels below the 32-pixel cursor row, and its height leaves 31 pixels
        // plus one font line at the bottom for the page text.
        this.innerY = listY + 32 + 2;
        this.innerWidth = GameConfig.screenWidth - 24;
        this.innerHeight = GameConfig.screenHeight - this.innerY - 31 - GameConfig.fontHeight;
        this.backButton = new Region(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.pageSize, false);
        this.setSoftKeys(1, 0, 2);
    }

    /**
     * itemIds refers to the PartyData.itemIdsSource array itself, while names and types are copied
     * into new arrays of its length; PartyData.names and types must be at least that long.
     */
    public void loadSources() {
        byte i = 0;
        this.itemIds = PartyData.itemIdsSource;
        this.itemTypes = new byte[this.itemIds.length];
        this.itemNames = new String[this.itemIds.length];
        for (i = 0; i < this.itemIds.length; ++i) {
            this.itemNames[i] = PartyData.names[i];
            this.itemTypes[i] = PartyData.types[i];
        }
    }

    /**
     * Resets listMode to 0 for all instances and drops the Region, so initListView must run again
     * before drawListFrame or applyKeySelection.
     */
    private void clearSelection() {
        GameData.getInstance().imageTable = null;
        listMode = 0;
        this.pageEntries = null;
        this.itemEntries = null;
        this.backButton = null;
        this.itemNames = null;
        GameData.getInstance().xPositions = null;
        GameData.getInstance().imageTable = null;
    }

    /**
     * Draws the background, header box, hint and page texts, HUD and cursor, then rebinds the
     * Region to the current mode's source on every frame, so entries replaced elsewhere show up on
     * the next paint.
     */
    private void drawListFrame(Graphics g) {
        GameCanvas.getInstance().drawBackground(g, Drawable.listBackground);
        int screenH = GameConfig.screenHeight;
        int panelLeft = 12;
        int panelWidth = GameConfig.screenWidth - 24;
        int panelTop = 44;
        // A local that hides the panelHeight field; the field is not changed here.
        int panelHeight = 23 + GameConfig.fontHeight + 4;
        this.headerY = panelTop + 2;
        int[] palette = { 12026667, 14995858, 14995858, 16642234 };
        DrawUtil.drawFramedBox(panelLeft, panelTop, panelWidth, panelHeight, palette, true);
        // Devices with pointer input get an empty hint, and the page label switches to its pointer
        // form for the same reason.
        String hintText = GameCanvas.getInstance().hasPointer ? "" : Drawable.listHint;
        int textX = this.innerX + 5;
        int textY = this.headerY + 23 + 1;
        int textWidth = GameConfig.screenWidth - 24 - 10;
        TextUtil.drawScrollingText(hintText, textX, textY, textWidth, 9263661, 0, true);
        String pageText = GameCanvas.getInstance().hasPointer ? Drawable.pageLabelWithPointer : Drawable.pageLabel;
        textX = this.innerX;
        // The page text sits 4 pixels above the 31-pixel-plus-font-line strip left below the list,
        // e.g. screenHeight 320 and fontHeight 12 give y 273.
        textY = screenH - 31 - GameConfig.fontHeight - 4;
        textWidth = GameConfig.screenWidth - 24;
        TextUtil.drawScrollingText(pageText, textX, textY, textWidth, 9263661, 0, true);
        GameHud.getInstance().drawAt(g, this.panelX, this.headerY + 23);
        GameHud.getInstance().drawNumberOffset(g, this.panelX, this.headerY + 23, GameHud.getInstance().frameToggle);
        this.cursor.draw(g);
        if (listMode == 0) {
            this.backButton.setItems(this.pageEntries);
        } else if (listMode == 3) {
            this.backButton.setItems(Hero.instance.attributes);
        } else if (listMode != 1 && listMode != 4) {
            if (listMode == 2) {
                this.backButton.setItems(this.itemEntries);
            }
        } else {
            this.backButton.setItems(GameData.getInstance().menuTable);
        }
    }

    /**
     * Acts only when the cursor selection differs from listMode, so reselecting the current mode
     * neither sends a request nor rebuilds the list.
     */
    private void onModeChanged() {
        byte selected = this.cursor.getSelected();
        if (listMode != selected) {
            listMode = selected;
            switch (listMode) {
                case 1:
                    // Modes 1 and 4 open a dialog and send a request before the rebuild; their
                    // entries are later read from GameData.menuTable in drawListFrame.
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendOptionalValueD((byte)1, (byte)0, 0);
                    break;
                case 4:
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendMoveAmounts((byte)1, (byte)0, 0, -1, (byte)0);
                    break;
            }
            this.initListView();
        }
    }

    /**
     * Keys are tested as single bits, 2 << n giving tab n (2 gives 0, 256 gives 7), in ascending
     * order, so the lowest pressed bit wins; 512 toggles the HUD frame page instead.
     */
    private void handleSlotKeys() {
        if (GameCanvas.getInstance().isPressed((int)2)) {
            this.selectedTabIndex = 0;
            this.applyKeySelection(this.selectedTabIndex);
        } else if (GameCanvas.getInstance().isPressed((int)4)) {
            this.selectedTabIndex = 1;
            this.applyKeySelection(this.selectedTabIndex);
        } else if (GameCanvas.getInstance().isPressed((int)8)) {
            this.selectedTabIndex = 2;
            this.applyKeySelection(this.selectedTabIndex);
        } else if (GameCanvas.getInstance().isPressed((int)16)) {
            this.selectedTabIndex = 3;
            this.applyKeySelection(this.selectedTabIndex);
        } else if (GameCanvas.getInstance().isPressed((int)32)) {
            this.selectedTabIndex = 4;
            this.applyKeySelection(this.selectedTabIndex);
        } else if (GameCanvas.getInstance().isPressed((int)64)) {
            this.selectedTabIndex = 5;
            this.applyKeySelection(this.selectedTabIndex);
        } else if (GameCanvas.getInstance().isPressed((int)128)) {
            this.selectedTabIndex = 6;
            this.applyKeySelection(this.selectedTabIndex);
        } else if (GameCanvas.getInstance().isPressed((int)256)) {
            this.selectedTabIndex = 7;
            this.applyKeySelection(this.selectedTabIndex);
        } else if (GameCanvas.getInstance().isPressed((int)512)) {
            GameHud.getInstance().toggleFrame();
        }
    }

    /**
     * Does nothing until the list (backButton) has the focus, then assigns the highlighted list
     * entry to the HUD slot for the pressed key.
     */
    private void applyKeySelection(int keyIndex) {
        int key = keyIndex;
        if (this.backButton.isActive()) {
            // each frame page holds 13 slots
            byte slotId = (byte)(GameCanvas.getInstance().slotMapping[key] + GameHud.getInstance().frameToggle * 13);
            switch (listMode) {
                case 0:
                    byte index = this.backButton.getSelectedId();
                    // The Region id is a compact pageEntries key, so it is turned back into an
                    // ItemRef and then into its chestList position through ItemRef.id; a result
                    // of -1 skips the assignment.
                    ItemRef current = (ItemRef)this.pageEntries.get(new Integer(index));
                    if (current != null) {
                        int chestIndex = indexOfItem(GameData.getInstance().chestList, current.id);
                        if (chestIndex != -1) {
                            GameHud.getInstance().setSlotState(chestIndex, slotId);
                        }
                    }
                    break;
                case 1:
                case 4:
                    // Modes 1 and 4 key the HUD state directly by the selected Region id.
                    GameHud.getInstance().setStateForKey(new Integer(this.backButton.getSelectedId()), slotId);
                    break;
                case 2:
                    // The selected Region id doubles as an index into itemIds, and loadSources
                    // then re-reads the party arrays so the list sees the new assignment.
                    byte slotValue = this.itemIds[this.backButton.getSelectedId()];
                    GameHud.getInstance().setAndNotify(slotId, slotValue);
                    this.loadSources();
                    break;
            }
        }
    }

    /**
     * Drops only the names and the shared position and image tables, leaving listMode and the
     * Region in place, unlike clearSelection.
     */
    private void clearListRefs() {
        this.itemNames = null;
        GameData.getInstance().xPositions = null;
        GameData.getInstance().imageTable = null;
    }

    /**
     * Returns "" unless mode is 34 (text chosen by slot.type 1..3) or mode is 35 with a nonzero
     * count, e.g. count 3 gives "3" followed by string 237.
     */
    public String getItemDescription(SlotEntry slot) {
        String result = "";
        if (this.mode == 34) {
            switch (slot.type) {
                case 1:
                    result = this.menuDict.get(234);
                    break;
                case 2:
                    result = (new StringBuffer()).append(this.menuDict.get(235)).append(this.menuDict.get(236)).toString();
                    break;
                case 3:
                    result = this.menuDict.get(236);
            }
        } else if (this.mode == 35 && slot.count != 0) {
            result = (new StringBuffer()).append(slot.count).append(this.menuDict.get(237)).toString();
        }
        return result;
    }

    /**
     * Each tab gives focus to one input target: 0 the soft-key bar, 1 the main region, 2 the
     * cursor and 3 none of them.
     */
    public void setTabState(int tabIndex) {
        switch (tabIndex) {
            case 0:
                this.softKeyBar.setActive(true);
                GameData.getInstance().mainRegion.setActive(false);
                this.cursor.active = false;
                this.menuMode = 0;
                this.mode = 10;
                break;
            case 1:
                this.softKeyBar.setActive(false);
                GameData.getInstance().mainRegion.setActive(true);
                this.cursor.active = false;
                this.menuMode = 1;
                // Shows the entry of the currently selected main-region id, taken from hintTable
                // for modes -35 and -72 and from menuTable otherwise.
                this.selectEntry(this.mode == -35 || this.mode == -72 ? GameData.getInstance().hintTable : GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
                break;
            case 2:
                this.softKeyBar.setActive(false);
                GameData.getInstance().mainRegion.setActive(false);
                this.cursor.active = true;
                this.menuMode = 2;
                break;
            case 3:
                this.softKeyBar.setActive(false);
                GameData.getInstance().mainRegion.setActive(false);
                this.cursor.active = false;
                this.menuMode = 3;
                break;
        }
    }

    /**
     * Checks whether the selected entry exists, uses layout state 4 when it does and 100 when it
     * does not, and always records menuId in GameConfig.cursorIndex for sendPendingMessage to
     * branch on.
     */
    public void setMode(byte menuId) {
        switch (menuId) {
            case 2:
                // If the focus region is missing or not selected, the layout state is left
                // unchanged, but cursorIndex is still set below.
                if (GameData.getInstance().focusRegion != null && GameData.getInstance().focusRegion.isSelected()) {
                    byte currentA = GameData.getInstance().keypad.getSelectedKey();
                    Hashtable listForTextData3 = (Hashtable)GameData.getInstance().saveTable.get(new Integer(currentA));
                    byte flagFour = GameData.getInstance().focusRegion.getSelectedId();
                    if (listForTextData3 != null && listForTextData3.containsKey(new Integer(flagFour))) {
                        ItemData textData = (ItemData)listForTextData3.get(new Integer(flagFour));
                        // 0 and -1 both mean no override, so overrideValue drops back to 1 and
                        // hasOverride is cleared.
                        if (textData.overrideValue != 0 && textData.overrideValue != -1) {
                            this.hasOverride = true;
                            this.overrideValue = textData.overrideValue;
                        } else {
                            this.hasOverride = false;
                            this.overrideValue = 1;
                        }
                        this.setSoftKeys(1, 4, 2);
                    } else {
                        this.setSoftKeys(1, 100, 2);
                    }
                }
                break;
            case 3:
                if (GameData.getInstance().mainRegion != null && GameData.getInstance().mainRegion.isSelected()) {
                    byte index = this.cursor.getSelected();
                    String key = GameData.getInstance().descList[index];
                    Hashtable listForTextData = (Hashtable)GameData.getInstance().loadTable.get(key);
                    byte flag = GameData.getInstance().mainRegion.getSelectedId();
                    if (listForTextData != null && listForTextData.containsKey(new Integer(flag))) {
                        this.setSoftKeys(1, 4, 2);
                    } else {
                        this.setSoftKeys(1, 100, 2);
                    }
                }
                break;
            default:
                // Any other id clears hasOverride but leaves overrideValue as it was.
                this.setSoftKeys(1, 100, 2);
                this.hasOverride = false;
        }
        GameConfig.cursorIndex = menuId;
    }

    /**
     * Takes the menuId codes that updateMode writes (10 and 21..25) and sets overrideValue from
     * the entry's bonus; hasOverride is never changed here.
     */
    private void setModeSelection(byte menuId) {
        switch (menuId) {
            case 10:
                // focusRegion is dereferenced without a null check, so it must exist whenever code
                // 10 is passed.
                byte selectedId = GameData.getInstance().focusRegion.getSelectedId();
                if (GameData.getInstance().configTable != null && GameData.getInstance().configTable.containsKey(new Integer(selectedId))) {
                    ItemData textData = (ItemData)GameData.getInstance().configTable.get(new Integer(selectedId));
                    if (textData.bonus != 0 && textData.bonus != -1) {
                        this.overrideValue = textData.bonus;
                    } else {
                        this.overrideValue = 1;
                    }
                    this.setSoftKeys(1, 4, 2);
                } else {
                    this.setSoftKeys(1, 100, 2);
                }
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                byte index = this.cursor.getSelected();
                String currentText = GameData.getInstance().descList[index];
                Hashtable listForTextData = (Hashtable)GameData.getInstance().loadTable.get(currentText);
                byte flag = GameData.getInstance().mainRegion.getSelectedId();
                if (listForTextData != null && listForTextData.containsKey(new Integer(flag))) {
                    ItemData textData = (ItemData)listForTextData.get(new Integer(flag));
                    // A bonus of 0 or -1 counts as absent and gives the default of 1.
                    if (textData.bonus != 0 && textData.bonus != -1) {
                        this.overrideValue = textData.bonus;
                    } else {
                        this.overrideValue = 1;
                    }
                    this.setSoftKeys(1, 4, 2);
                } else {
                    this.setSoftKeys(1, 100, 2);
                }
                break;
            default:
                this.setSoftKeys(1, 100, 2);
        }
    }

    /**
     * The main region takes precedence: cursor indexes 0..4 map to codes 21..25, and any other
     * index leaves cursorIndex as it was.
     */
    public void updateMode() {
        if (GameData.getInstance().mainRegion != null && GameData.getInstance().mainRegion.isSelected()) {
            switch (this.cursor.getSelected()) {
                case 0:
                    GameConfig.cursorIndex = 21;
                    break;
                case 1:
                    GameConfig.cursorIndex = 22;
                    break;
                case 2:
                    GameConfig.cursorIndex = 23;
                    break;
                case 3:
                    GameConfig.cursorIndex = 24;
                    break;
                case 4:
                    GameConfig.cursorIndex = 25;
            }
        } else if (GameData.getInstance().focusRegion.isSelected()) {
            GameConfig.cursorIndex = 10;
        }
    }

    /**
     * Loads the arrow sprites once, then splits the area below the header into two halves: the
     * upper half for paged upgrade rows and the lower half for the scrolling equip list.
     */
    private void initPanelLayout() {
        if (cursorImages == null) {
            cursorImages = new Sprite[2];
            for (int i = 0; i < cursorImages.length; ++i) {
                String path = this.menuDict.get(181);
                cursorImages[i] = ImageLoader.load(1, ImageLoader.resolvePath(path, (new StringBuffer()).append(i).append("").toString()), path, path, "ui");
            }
        }
        // With screenHeight 320 and fontHeight 12: 320 - 38 - 31 - 16 - 2 = 233.
        this.panelHeight = GameConfig.screenHeight - 38 - 31 - (GameConfig.fontHeight + 4) - 2;
        this.bottomY2 = 79 + (this.panelHeight >> 1) - GameConfig.fontHeight - 8;
        // Continuing the example, (116 - 8) / 12 = 9 rows per page.
        this.itemsPerPage = ((this.panelHeight >> 1) - 8) / GameConfig.fontHeight;
        // Guards the division below; when no row fits, maxIndex keeps its old value.
        if (this.itemsPerPage != 0) {
            // This is ceiling division, e.g. 20 upgrades at 9 per page give 3 pages and 18 give 2;
            // upgradeList must be non-null here.
            if (GameData.getInstance().upgradeList.size() % this.itemsPerPage == 0) {
                this.maxIndex = (short)(GameData.getInstance().upgradeList.size() / this.itemsPerPage);
            } else {
                this.maxIndex = (short)(GameData.getInstance().upgradeList.size() / this.itemsPerPage + 1);
            }
        }
        this.itemCount2 = (short)GameData.getInstance().equipList.size();
        this.visibleRows = (byte)(((this.panelHeight >> 1) - Drawable.rowHeight - 2) / Drawable.rowHeight);
        this.setSoftKeys(1, 7, 2);
    }

    /**
     * Paints the title, a header strip with three column texts, one page of upgrade rows with a
     * page label and arrows, a prompt line, then the scroll bar and the equip list.
     */
    public void drawPanel(Graphics g) {
        this.drawTitle(g, this.title);
        int padding = 4;
        DrawUtil.drawFramedBox(8, 39, GameConfig.screenWidth - 12 - padding, GameConfig.fontHeight + padding, new int[] { 15195580 }, true);
        TextUtil.drawScrollingText(GameData.getInstance().descriptionText, 12 + (this.colWidth1 >> 1), 41, (GameConfig.screenWidth >> 1) - (12 + (this.colWidth1 >> 1)) - 5, 0, 1, true);
        TextUtil.drawScrollingText(GameData.getInstance().warningText, GameConfig.screenWidth >> 1, 41, GameConfig.screenWidth - 12 - 50 - (GameConfig.screenWidth >> 1) - 5, 0, 1, true);
        TextUtil.drawScrollingText(GameData.getInstance().confirmText, GameConfig.screenWidth - 12 - 50, 41, 50, 0, 1, true);
        // The row below the last upgrade line, e.g. 41 + 16 + 9 * 12 = 165.
        int listH = 41 + GameConfig.fontHeight + 4 + this.itemsPerPage * GameConfig.fontHeight;
        DrawUtil.drawText((new StringBuffer()).append(this.tempFaceDict.get(108)).append(this.currentPage + 1).append(this.tempFaceDict.get(109)).toString(), GameConfig.screenWidth >> 1, listH, 0, 17);
        // The two arrow sprites sit 24 pixels either side of the screen centre, 7 pixels below the
        // page label.
        GameCanvas.getInstance().drawDialogAt(g, cursorImages[0], 0, 4, (GameConfig.screenWidth >> 1) - 24, listH + 7);
        GameCanvas.getInstance().drawDialogAt(g, cursorImages[1], -1, 6, (GameConfig.screenWidth >> 1) + 24, listH + 7);
        DrawUtil.drawLine(12 + (this.colWidth1 >> 1), listH + GameConfig.fontHeight, GameConfig.screenWidth - 6, listH + GameConfig.fontHeight, 16711680);
        if (GameData.getInstance().upgradeList != null && !GameData.getInstance().upgradeList.isEmpty()) {
            // Starts at currentPage * itemsPerPage and shows at most itemsPerPage rows.
            this.drawItemRows(g, GameData.getInstance().upgradeList, (short)(12 + (this.colWidth1 >> 1)), (short)(41 + GameConfig.fontHeight + 4), (short)(this.currentPage * this.itemsPerPage), (byte)this.itemsPerPage);
        }
        // padding is reused as scratch: first the prompt's y, then the scroll bar's x.
        padding = listH + GameConfig.fontHeight + 2;
        TextUtil.drawScrollingText(GameData.getInstance().promptText, 12 + (this.colWidth1 >> 1), padding, GameConfig.screenWidth - 24, 0, 1, true);
        // Centres the track on the panel's right edge by subtracting half the track width.
        padding = 6 + (GameConfig.screenWidth - 12) - (ScrollableText.trackWidth >> 1);
        int trackTop = this.bottomY2 + GameConfig.fontHeight;
        int trackHeight = (this.panelHeight >> 1) - GameConfig.fontHeight - 2;
        GameCanvas.getInstance().drawProgressBar(g, padding, trackTop, trackTop + trackHeight, this.visibleRows, this.itemCount2, this.getCursorIndex());
        this.paintItemList(g, this.mode, GameData.getInstance().equipList, (short)12, (short)(listH + (GameConfig.fontHeight << 1) + 2), this.selectedIndex, this.scrollOffset2, this.visibleRows);
    }

    /**
     * Draws rows from startIndex onward; when the vector holds fewer than count entries, every
     * entry is drawn from index 0 and startIndex is ignored.
     */
    private void drawItemRows(Graphics g, Vector vector, short x, short y, short startIndex, byte count) {
        short offset = startIndex;
        short textX = (short)(x + 2);
        int rows = count;
        byte fontSize = GameConfig.fontHeight;
        if (rows > vector.size()) {
            rows = vector.size();
            offset = 0;
        }
        for (short row = 0; row < rows; ++row) {
            // Stops at the end of the vector, e.g. size 20, start 18, count 9 draws indexes 18 and
            // 19, then returns when row 2 would read index 20.
            if (row + offset > vector.size() - 1) {
                return;
            }
            Quest current = (Quest)vector.elementAt(row + offset);
            String name = current.name;
            short maxCount = current.maxCount;
            short done = current.count;
            short bonus = current.bonus;
            int color = 0;
            // Rows whose count has reached maxCount are drawn in a different colour.
            if (current.count == current.maxCount) {
                color = 1110603;
            }
            int rowY = y + row * GameConfig.fontHeight;
            int nameWidth = (GameConfig.screenWidth >> 1) - textX;
            TextUtil.drawScrollingText(name, textX, rowY, nameWidth, color, 1, true);
            String progress = (new StringBuffer()).append("").append(done).append("/").append(maxCount).toString();
            // The progress and bonus columns are placed from the screen's right edge, measured in
            // spaceWidth units from the lengths of the header texts.
            TextUtil.drawScrollingText(progress, 8 + GameConfig.screenWidth - 12 - 4 - GameData.getInstance().confirmText.length() * GameConfig.spaceWidth - GameConfig.spaceWidth, rowY, GameData.getInstance().warningText.length() * (GameConfig.spaceWidth << 2), color, 2, true);
            String bonusText = (new StringBuffer()).append("").append(bonus).toString();
            TextUtil.drawScrollingText(bonusText, 8 + GameConfig.screenWidth - 12 - 4 - GameConfig.spaceWidth, rowY, GameData.getInstance().confirmText.length() * (GameConfig.spaceWidth << 2), color, 2, true);
        }
    }

    /**
     * Draws one row only when the row's image is cached; otherwise nothing is drawn for it, though
     * layoutOffset is still updated.
     */
    private void drawItemRow(Graphics g, Quest quest, short x, short y, short row, short totalRows) {
        this.layoutOffset = GameCanvas.getInstance().barVisible ? (int)ScrollableText.trackWidth : 0;
        short imageId = quest.imageId;
        String name = quest.description;
        int deformity = 0;
        if (quest.flag != 0) {
            deformity = 1110603;
        }
        Image img = GameHud.getInstance().getIcon(imageId);
        if (img != null) {
            GameHud.getInstance().drawCenteredImage(g, img, x, y, (byte)20);
            int textX = x + img.getWidth() + 2;
            int textWidth = (GameConfig.screenWidth >> 1) - 12;
            // True only for the final row; it is passed as the last flag of the scrolling-text
            // call.
            boolean lastRow = row == totalRows;
            TextUtil.drawScrollingText(name, textX, y, textWidth, deformity, 1, lastRow);
            int statusX = 8 + GameConfig.screenWidth - 12 - 4 - 2 - this.layoutOffset;
            // The row flag picks between two status strings, and any nonzero flag also switches
            // the row colour.
            String statusText = quest.flag == 0 ? this.tempFaceDict.get(110) : this.tempFaceDict.get(111);
            DrawUtil.drawText(statusText, statusX, y, deformity, 24);
        }
    }

    public Building getEntryById(int id) {
        // Returns null when monsterList is missing or the id is 0 or negative; otherwise it looks
        // the id up as an Integer key and casts the result.
        return GameData.getInstance().questTable != null && id > 0 ? (Building)GameData.getInstance().questTable.get(new Integer(id)) : null;
    }

    // ---- moved from MenuScreen.2.java ----
    /*
 * Builds and paints a game's menu and dialog screens, with text taken by index from a string
 * dictionary read when the object is built. It paints a ten-row settings page and a submenu panel.
 * The submenu stacks choice lines, item labels and two selectable regions that live on the
 * GameData singleton, and handleTouch routes taps to those regions. Each open method puts a fresh
 * ListPanel in activeTab and then sets a range. closeDialog drops that panel and uses mode to pick
 * what to restore. Most state is shared through the GameData singleton and GameConfig statics, so
 * these methods work on the same global fields.
 */
    public byte menuRows;
    /**
     * Only clampSelection writes this, setting it to 0 when both cursor and scroll are already at
     * the top.
     */
    private short pendingScroll;
    /**
     * Not read: paintSettings takes the scrollbar from focusIndex, the row shift of labels and
     * values from hoverBase and the outlined row from hoverLimit, which the keys of mode 60 move.
     */
    private byte settingsScroll;
    private byte settingsTop;
    private byte settingsCursor;
    public String itemCaption;
    public ListModel activeList;
    public byte subState;
    /**
     * listX, listY, panelHeight2 and scrollMin frame the upper submenu panel; the tap test splits
     * the span of panelHeight2 from listX into a left half and a right half.
     */
    int listX;
    int listY;
    String hintTextB = menuDict.get(185);
    /**
     * The y positions where the side region and hover region were placed on the last submenu
     * paint.
     */
    int contentTop;
    int secondTop;

    /**
     * Rows sit on a pitch of boxHeight + slotWidth from top 50, and slotWidth splits the height
     * left after six boxes into six gaps. With screenHeight 320 and fontHeight 15, boxHeight is 20 and
     * slotWidth is (320 - 80 - 120) / 6 = 20, so row 3 starts at 50 + 40 * 3 = 170.
     */
    private void paintSettings(Graphics graphics) {
        GameCanvas.getInstance().drawItem(graphics, itemCount2, 17, getCursorIndex(), visibleRows);
        Overlay.getInstance().drawTitleBar(graphics, menuDict.get(183), 9263661, LayoutGrid.titleX, 0, LayoutGrid.titleY, 30);
        Overlay.getInstance().fillGradient(2, 36, LayoutGrid.frameWidth, GameConfig.screenHeight - 38 - 30 - 2, new int[]{8142636, 14995858, 16314576});
        GameCanvas.getInstance().drawProgressBar(graphics, GameConfig.screenWidth - 12, 33, GameConfig.screenHeight - 30, 5, TextConstants.settingLabels.length, focusIndex);
        int labelX = 30;
        int top = 50;
        // The value column begins 20 pixels right of the widest label, so every label fits before
        // it.
        short valueX = (short) (labelX + GameConfig.defaultFont.stringWidth(TextConstants.widestSettingLabel) + 20);
        // Leaves a 40-pixel margin right of the value boxes for the right arrow and the scrollbar.
        short valueWidth = (short) (GameConfig.screenWidth - valueX - 40);
        short boxHeight = (short) (GameConfig.fontHeight + 5);
        slotWidth = (short) ((GameConfig.screenHeight - top - 30 - 6 * boxHeight) / 6);
        // leftEdge + arrowSize and itemSpacing - arrowSize come out 2 pixels outside the left and
        // right edges of the value box, which is where the arrows are drawn.
        leftEdge = (short) (valueX - arrowSize - 2);
        itemSpacing = (short) (valueX + valueWidth + arrowSize + 2);
        arrowY = (short) (top + 2);
        // The clip is set again after every row so that each row starts with the same list-area
        // clip.
        graphics.setClip(labelX, top, GameConfig.screenWidth, GameConfig.screenHeight - 40 - 50);
        for (int row = 0; row < TextConstants.settingLabels.length; row++) {
            DrawUtil.drawFrame(valueX, top + (boxHeight + slotWidth) * row, valueWidth, boxHeight, new int[]{16777215, 14995858}, true);
            DrawUtil.drawRoundRect(valueX, top + (boxHeight + slotWidth) * hoverLimit, valueWidth - 1, boxHeight - 1, 2, 2, 16711680);
            // the selected row gets both arrows, the others get dimmed frames
            if (hoverLimit == row) {
                // Arrow y is the row's top plus 2 plus half of maxRows, which centres the arrow
                // roughly on the box.
                layers[0].draw(graphics, leftEdge + arrowSize, top + (boxHeight + slotWidth) * row + 2 + (maxRows >> 1));
                layers[1].draw(graphics, itemSpacing - arrowSize, top + (boxHeight + slotWidth) * row + 2 + (maxRows >> 1));
            } else {
                layers[0].drawFrame(graphics, 0, 0, leftEdge + arrowSize, top + (boxHeight + slotWidth) * row + 2 + (maxRows >> 1));
                layers[0].drawFrame(graphics, 2, 0, itemSpacing - arrowSize, top + (boxHeight + slotWidth) * row + 2 + (maxRows >> 1));
            }
            // The label is drawn only if its row, shifted up by hoverBase, lands between top and
            // 40 pixels above the bottom. It scrolls highlighted when that shifted index equals
            // hoverLimit.
            int rowY = top + (boxHeight + slotWidth) * (row - hoverBase);
            if (top + (boxHeight + slotWidth) * (row - hoverBase) < GameConfig.screenHeight - 40 && rowY >= top) {
                TextUtil.drawScrollingText(TextConstants.settingLabels[row], labelX, top + (boxHeight + slotWidth) * (row - hoverBase), leftEdge - labelX - 6, 0, 1, row - hoverBase == hoverLimit);
            }
            graphics.setClip(labelX, top, GameConfig.screenWidth, GameConfig.screenHeight - 40 - 50);
        }
        // Values are painted after the loop, one fixed row each, with the same hoverBase shift
        // as the labels.
        DrawUtil.drawTextInBox(TextConstants.firstSettingValues[selectedStyle], valueX, top + (boxHeight + slotWidth) * (0 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[selectedFrame], valueX, top + (boxHeight + slotWidth) * (1 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[selectedHand], valueX, top + (boxHeight + slotWidth) * (2 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[selectedDial], valueX, top + (boxHeight + slotWidth) * (3 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[selectedTick], valueX, top + (boxHeight + slotWidth) * (4 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.sixthSettingValues[selectedFont], valueX, top + (boxHeight + slotWidth) * (5 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[selectedBackground], valueX, top + (boxHeight + slotWidth) * (6 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[selectedColor], valueX, top + (boxHeight + slotWidth) * (7 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.ninthSettingValues[(scrollPosition >> 1) - 1], valueX, top + (boxHeight + slotWidth) * (8 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[selectedEffect], valueX, top + (boxHeight + slotWidth) * (9 - hoverBase), valueWidth, boxHeight, (short) 3, 0);
        // Restores the full-screen clip so later painting is not cut off at the list area.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * If roomLabel has entries, the item count comes from its size and the panel icon text is set.
     * An empty or null roomLabel leaves the count at 0. Either way the tab becomes 1 and
     * visibleRows is taken from GameConfig.cursorIndex.
     */
    public void initMenu2() {
        if (GameData.getInstance().roomLabel != null && !GameData.getInstance().roomLabel.isEmpty()) {
            itemCount2 = (short) GameData.getInstance().roomLabel.size();
            setSoftKeys(1, 4, 2);
            GameData.getInstance().currentEnemyName = DrawUtil.drawPanelIcon(TextUtil.getRightEdge(), (short) GameConfig.fontHeight, 1144385017);
            adjustScroll(itemCount2, getCursorIndex(), (short) visibleRows);
        } else {
            itemCount2 = 0;
            setSoftKeys(1, 100, 2);
        }
        GameData.getInstance().currentTab = 1;
        visibleRows = GameConfig.cursorIndex;
    }

    /**
     * A tap on the left half of the panel calls onKeyReleased and a tap on the right half calls
     * onKeyRepeat. Before either call, both regions are deactivated and page buttons are turned
     * on. The else-if means at most one half acts per call. Each region then updates on its own.
     */
    private void handleTouch() {
        if (GameCanvas.getInstance().consumeTap(listX, listY, panelHeight2 >> 1, scrollMin)) {
            if (GameData.getInstance().hoverRegion != null) {
                GameData.getInstance().hoverRegion.setActive(false);
            }
            if (GameData.getInstance().sideRegion != null) {
                GameData.getInstance().sideRegion.setActive(false);
            }
            onKeyReleased();
            TextUtil.showPageButtons = true;
        } else if (GameCanvas.getInstance().consumeTap(listX + (panelHeight2 >> 1), listY, panelHeight2 >> 1, scrollMin)) {
            if (GameData.getInstance().hoverRegion != null) {
                GameData.getInstance().hoverRegion.setActive(false);
            }
            if (GameData.getInstance().sideRegion != null) {
                GameData.getInstance().sideRegion.setActive(false);
            }
            onKeyRepeat();
            TextUtil.showPageButtons = true;
        }
        if (GameData.getInstance().sideRegion != null) {
            // A region already done confirms on this update and opens the selection. A region that
            // only becomes done during this update turns the other region off and hides the page
            // buttons instead.
            if (GameData.getInstance().sideRegion.isDone()) {
                GameData.getInstance().sideRegion.update();
                if (GameData.getInstance().sideRegion.isConfirmed()) {
                    openSelected();
                }
            } else {
                GameData.getInstance().sideRegion.update();
                if (GameData.getInstance().sideRegion.isDone()) {
                    if (GameData.getInstance().hoverRegion != null) {
                        GameData.getInstance().hoverRegion.setActive(false);
                    }
                    TextUtil.showPageButtons = false;
                    // Only the side region hands control back to playerState when it finishes.
                    GameData.playerState.setVisible(true);
                }
            }
        }
        if (GameData.getInstance().hoverRegion != null) {
            GameData.getInstance().hoverRegion.getValue();
            if (GameData.getInstance().hoverRegion.isDone()) {
                GameData.getInstance().hoverRegion.update();
                if (GameData.getInstance().hoverRegion.isConfirmed()) {
                    openSelected();
                }
            } else {
                GameData.getInstance().hoverRegion.update();
                if (GameData.getInstance().hoverRegion.isDone()) {
                    if (GameData.getInstance().sideRegion != null) {
                        GameData.getInstance().sideRegion.setActive(false);
                    }
                    TextUtil.showPageButtons = false;
                }
            }
        }
    }

    /**
     * Content stacks downward from rowHeight: choice lines, item labels, the side region, then the
     * hint line and the hover region. Each one advances y, and the total height becomes
     * scrollCount for the scrollbar. The bottom bar shows a hint only while a region is done.
     */
    public void paintRegionMenu(Graphics graphics) {
        int color = 16711680;
        GameCanvas.getInstance().drawHeader(graphics, title);
        DrawUtil.drawFrame(listX, this.listY, panelHeight2, scrollMin, new int[]{12026667, 14995858, 16642234}, true);
        DrawUtil.drawFrame(listX, scrollLimit, panelHeight2, scrollMin - 4, new int[]{12026667, 14995858, 16642234}, true);
        int textX = 14;
        int top = this.listY;
        // Clips to visibleRows lines starting just below the header, so stacked content past that
        // band is not drawn.
        graphics.setClip(0, GameConfig.fontHeight + 25, GameConfig.screenWidth, visibleRows * GameConfig.fontHeight);
        if (dialogState != null) {
            // The height is rounded down to whole lines: with scrollMin 100 and fontHeight 12, (92
            // / 12) * 12 gives 84.
            dialogState.paintLines(graphics, textX, top + 6, (scrollMin - 8) / GameConfig.fontHeight * GameConfig.fontHeight);
        }
        DrawUtil.drawRect(listX, scrollLimit, panelHeight2, scrollMin - 8);
        int y = rowHeight;
        if (GameData.getInstance().choiceList != null && !GameData.getInstance().choiceList.isEmpty()) {
            String prefix = menuDict.get(187);
            for (byte i = 0; i < GameData.getInstance().choiceList.size(); i++) {
                // The cursor row is highlighted only when its y falls inside the band between the
                // header and the bottom bar.
                if (y > GameConfig.fontHeight + 16 && y < GameConfig.screenHeight - 17 - 16 && selectedIndex == i) {
                    Overlay.getInstance().drawHighlight(12, y, GameConfig.screenWidth - 24, GameConfig.fontHeight);
                }
                if (i == 0) {
                    graphics.setColor(16711680);
                    // Only the first choice gets the red prefix.
                    graphics.drawString(prefix, textX, y, 20);
                }
                TextRun run = (TextRun) GameData.getInstance().choiceList.elementAt(i);
                graphics.setColor(run.color);
                // Every choice is indented by the prefix width, so all choices line up with the
                // first.
                graphics.drawString(run.text, textX + GameConfig.defaultFont.stringWidth(prefix), y, 20);
                y += GameConfig.fontHeight;
            }
        }
        graphics.setColor(color);
        if (itemLabels != null) {
            for (short i = 0; i < itemLabels.length; i++) {
                graphics.drawString(itemLabels[i], 14, y, 20);
                y += GameConfig.fontHeight + 2;
            }
        }
        if (GameData.getInstance().sideRegion != null && cacheByIndex != null) {
            contentTop = y;
            // Top is written only when it changes, and a region that is already done is rebuilt so
            // its layout follows the new y.
            if (GameData.getInstance().sideRegion.top != y) {
                GameData.getInstance().sideRegion.top = y;
                if (GameData.getInstance().sideRegion.isDone()) {
                    GameData.getInstance().sideRegion.rebuild();
                }
            }
            GameData.getInstance().sideRegion.setData(cacheByIndex);
            y += scrollStep;
        }
        if (GameData.getInstance().hoverRegion != null && cacheByKey != null) {
            DrawUtil.drawText(hintText3, textX, y, color, 20);
            // The hover region starts one text line below its hint label.
            int regionY = y + GameConfig.fontHeight;
            secondTop = regionY;
            if (GameData.getInstance().hoverRegion.top != regionY) {
                GameData.getInstance().hoverRegion.top = regionY;
                if (GameData.getInstance().hoverRegion.isDone()) {
                    GameData.getInstance().hoverRegion.rebuild();
                }
            }
            GameData.getInstance().hoverRegion.setData(cacheByKey);
            y = regionY + scrollStep;
        }
        // With scrollCount 120, scrollStep 20 and scrollMin 60, the scrollbar gets 120/20 + 1 -
        // 60/20 + 1 = 5 positions. The zero checks keep the divisions from failing.
        scrollCount = y - rowHeight;
        if (scrollCount != 0 && scrollStep != 0) {
            GameCanvas.getInstance().drawProgressBar(graphics, GameConfig.screenWidth - 18, scrollLimit, scrollLimit + scrollMin - 8, 1, scrollCount / scrollStep + 1 - scrollMin / scrollStep + 1, (scrollLimit - rowHeight) / scrollStep);
        }
        DrawUtil.drawRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // while a region is in use, the bottom bar shows its hint between the soft keys
        if (GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.isDone() || GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.isDone()) {
            int leftOptionX;
            if (commandData[1] >= TextConstants.labels.length) {
                leftOptionX = GameConfig.screenWidth >> 4;
            } else {
                // StringBuffer.append(int) adds the digits "10", and their width is counted in the
                // label width.
                leftOptionX = GameConfig.defaultFont.stringWidth(new StringBuffer().append(TextConstants.labels[commandData[1]]).append(10).toString()) + 10;
            }
            int rightOptionX;
            if (commandData[2] >= TextConstants.labels.length) {
                rightOptionX = GameConfig.screenWidth * 2 >> 3;
            } else {
                rightOptionX = GameConfig.defaultFont.stringWidth(new StringBuffer().append(TextConstants.labels[commandData[2]]).append(10).toString());
            }
            // The hint scrolls in the space left between the two soft-key labels, less 10 pixels.
            int availableWidth = GameConfig.screenWidth - 10 - leftOptionX - rightOptionX;
            if (GameCanvas.getInstance().hasPointer) {
                TextUtil.drawScrollingText(new StringBuffer().append(" ").append(helpText).toString(), leftOptionX + 5, GameConfig.screenHeight - 30 + 5, availableWidth, 16777215, 0,
                        true);
            } else {
                TextUtil.drawScrollingText(new StringBuffer().append(" ").append(hintTextB).toString(), leftOptionX + 5, GameConfig.screenHeight - 30 + 5, availableWidth, 16777215, 0,
                        true);
            }
        }
        GameCanvas.getInstance().clearScreen();
    }

    /**
     * Like openText, openListRequest, openForm and openChoice, this replaces any open panel with a
     * new ListPanel built with the current mode, then sets range (1, 0, 2).
     */
    public void openMessage(String text, int id, short count, byte kind, int extra) {
        activeTab = new MessageBox();
        activeTab.showMessage(text, id, count, mode, kind, extra);
        setSoftKeys(1, 0, 2);
    }

    public void openText(String text) {
        activeTab = new MessageBox();
        activeTab.showText(text);
        setSoftKeys(1, 0, 2);
    }

    public void openListRequest(String text, short count, int id) {
        activeTab = new MessageBox();
        activeTab.showList(text, count, id, mode);
        setSoftKeys(1, 0, 2);
    }

    public void openForm(String text, short count, int id) {
        activeTab = new MessageBox();
        activeTab.showForm(text, count, id, mode);
        setSoftKeys(1, 0, 2);
    }

    public void openChoice(String text, int id, int extra, byte kind) {
        activeTab = new MessageBox();
        activeTab.showChoice(text, id, mode, extra, (short) kind);
        setSoftKeys(1, 0, 2);
    }

    /**
     * Clears the panel, the waiting flag and the pending request before choosing what to restore
     * from mode. Some modes reselect an entry in a table, others reset the range to 4, 100 or 0,
     * and -43 does nothing.
     */
    public void closeDialog() {
        activeTab = null;
        awaitingResponse = false;
        GameData.getInstance().pendingRequest = 0;
        switch (mode) {
            case -72:
            case -35:
                // Leaving the stall drops frame (clearPanels) while the mode stays until the next
                // panel opens: nothing to restore then.
                if (frame != null) {
                    selectEntry(GameData.getInstance().hintTable, frame.getSelectedId());
                }
                break;
            case -70:
            case 36:
            case 37:
            case 38:
            case 45:
                selectEntry(GameData.getInstance().mainTable, GameData.getInstance().mainList.getValue());
                break;
            case -48:
                // When itemList is present the range becomes 4; otherwise it falls through to 100.
                if (itemList != null) {
                    setSoftKeys(1, 4, 2);
                    break;
                }
                setSoftKeys(1, 100, 2);
                break;
            case -43:
                break;
            case -39:
                {
                    // Screen mode 2 looks the table up by the selected category id, boxed as an
                    // Integer key. Mode 3 looks it up by the key at the selected tab. Any other
                    // screen mode restores nothing. These returns end closeDialog.
                    switch (GameConfig.screenMode) {
                        case 2:
                            {
                                byte id = GameData.getInstance().categoryList.getSelected();
                                selectEntry((Hashtable) GameData.getInstance().tablesById.get(new Integer(id)), GameData.getInstance().detailList.getValue());
                                return;
                            }
                        case 3:
                            {
                                String key = GameData.getInstance().tableKeys[getInstance().cursor.getSelected()];
                                selectEntry((Hashtable) GameData.getInstance().tablesByKey.get(key), GameData.getInstance().mainList.getValue());
                                return;
                            }
                        default:
                            return;
                    }
                }
            case -31:
                setSoftKeys(1, 4, 2);
                break;
            case -11:
                // Closing the mall drops mainRegion while the mode stays -11 until the next panel
                // opens (a 15109 or 15112 answer closes the dialog first): nothing to restore then.
                if (GameData.getInstance().mainRegion != null) {
                    selectEntry((Hashtable) GameData.getInstance().rewardTable.get(new Integer(cursor.getSelected())), GameData.getInstance().mainRegion.getValue());
                }
                break;
            case 10:
                reloadCurrent();
                break;
            case 35:
            case 42:
                setSoftKeys(1, 4, 2);
                break;
            case 61:
                if (subState == 0) {
                    setSoftKeys(1, 4, 2);
                }
                break;
            case 63:
                if (subState == 0) {
                    if (GameData.getInstance().extraList != null) {
                        setSoftKeys(1, 4, 2);
                        break;
                    }
                    setSoftKeys(1, 100, 2);
                }
                break;
            default:
                // Unlisted modes choose by what exists: room labels give 4, a page stack gives 0,
                // and otherwise 100.
                if (GameData.getInstance().roomLabel != null) {
                    setSoftKeys(1, 4, 2);
                    break;
                }
                if (GameData.getInstance().pageStack != null) {
                    setSoftKeys(1, 0, 2);
                    break;
                }
                setSoftKeys(1, 100, 2);
                break;
        }
    }

    /**
     * Copies the portrait's frame size into GameConfig when there is one; otherwise the earlier
     * portrait values stay. The dialog box is placed right of the portrait. A 40-pixel-high
     * portrait gives portraitCenterY 24 + 20 = 44 and dialogX 44 + 12 + 20 = 76.
     */
    public void openPortraitDialog(String title, String text) {
        openScreen((byte) 1, title);
        if (GameData.getInstance().portrait != null) {
            GameConfig.portraitWidth = GameData.getInstance().portrait.frameWidth;
            GameConfig.portraitHeight = GameData.getInstance().portrait.frameHeight;
            GameConfig.portraitCenterY = (short) (24 + (GameConfig.portraitHeight >> 1));
            GameConfig.portraitRight = (short) (40 + GameConfig.portraitWidth + 20);
        }
        GameData.getInstance().dialogOpen = true;
        GameData.getInstance().currentEnemyName = DrawUtil.drawPanelIcon(TextUtil.getRightEdge(), (short) GameConfig.fontHeight, 1144385017);
        GameConfig.dialogX = (short) (GameConfig.portraitCenterY + 12 + (GameConfig.portraitHeight >> 1));
        GameConfig.dialogY = 52;
        // The box spans to 18 pixels from the right edge and is four lines high; text wraps 26
        // pixels narrower than the box.
        GameConfig.dialogWidth = GameConfig.screenWidth - GameConfig.dialogX - 12 - 6;
        GameConfig.dialogHeight = GameConfig.fontHeight * 4;
        // the new dialog has no rows until its entry arrives (showEntry)
        itemLabels = new String[0];
        // Null text clears any earlier wrapped lines rather than keeping them.
        if (text == null) {
            wrappedLines = null;
        } else {
            wrappedLines = TextUtil.wrapLines(TextUtil.expandPlaceholders(text), GameConfig.dialogWidth - 6 - 20);
        }
        setSoftKeys(1, 100, 2);
        updateLayout();
        // Clears the target, the detail list and the page so the new dialog starts from its first
        // page.
        GameData.getInstance().dialogTarget = null;
        GameData.getInstance().detailList = null;
        GameData.getInstance().dialogPage = 0;
        GameData.getInstance().detailList = null;
        // a new talk starts a new stack of dialog entries (GameHud.handleMessage)
        GameData.getInstance().itemList = null;
    }

    /**
     * Reads the top of pageStack without removing it, so pageStack must be non-null and non-empty.
     * The text is re-wrapped and passed to playerState only when more than one page is stacked.
     * The cursor and scroll are restored from the page before items are shown or cleared.
     */
    public void restorePage() {
        GameData.getInstance().currentTab = 0;
        byte count = (byte) GameData.getInstance().pageStack.size();
        PageState page = (PageState) GameData.getInstance().pageStack.elementAt(count - 1);
        if (count - 1 != 0) {
            wrappedLines = TextUtil.wrapLines(TextUtil.expandPlaceholders(page.text), GameConfig.dialogWidth - 6 - 2);
            GameData.playerState.showText(TextUtil.expandPlaceholders(page.text), (GameConfig.screenWidth >> 2) - 12, 40, (GameConfig.screenWidth >> 2) - 12, GameConfig.portraitWidth);
        }
        // Effects play only when the first id is non-zero; a page with a leading 0 plays none of
        // its effects.
        if (page.effectIds != null && page.effectIds[0] != 0) {
            for (byte i = 0; i < page.effectIds.length; i++) {
                GameHud.getInstance().addActiveState((short) page.effectIds[i]);
            }
        }
        selectedIndex = (short) page.cursor;
        scrollOffset2 = (short) page.scroll;
        if (page.items != null) {
            showItems(page.items, page.caption, (byte) 0);
        } else {
            itemCount2 = 0;
            itemLabels = null;
            setSoftKeys(1, 100, 2);
        }
        resetState();
    }

    /**
     * index must be a valid position in itemLabels, because that label is set as the scroll text
     * before anything else. The range is set from the item count, then set again to (1, 0, 2).
     */
    public void showItems(String[] itemLabels, String itemCaption, byte index) {
        setScrollText(itemLabels[index], (short) (GameConfig.screenWidth - 38));
        this.itemLabels = itemLabels;
        this.itemCaption = itemCaption;
        itemCount2 = (short) itemLabels.length;
        updateLayout();
        adjustScroll(itemLabels.length, getCursorIndex(), (short) menuRows);
        setSoftKeys(1, 0, 2);
    }

    /**
     * Maps kind to a list type; kinds 5 and 12 both map to 7, and unlisted kinds map to 0. The
     * selection moves only when that type equals the current listType.
     */
    public void clampSelection(byte kind) {
        int expectedType;
        switch (kind) {
            case 0:
                expectedType = 6;
                break;
            case 1:
                expectedType = 1;
                break;
            case 2:
                expectedType = 3;
                break;
            case 3:
                expectedType = 5;
                break;
            case 4:
                expectedType = 4;
                break;
            case 5:
                expectedType = 7;
                break;
            case 10:
                expectedType = 2;
                break;
            case 12:
                expectedType = 7;
                break;
            default:
                expectedType = 0;
                break;
        }
        // number of entries in the list that belongs to the current list type
        byte count = 0;
        // List types 0 and 1 both count defaultEntries; a null list counts as 0.
        if (GameData.getInstance().rowCount == 0) {
            if (GameData.getInstance().weaponList != null) {
                // Sizes above 127 wrap negative when cast to a byte, and then take the under-20
                // branch.
                count = (byte) GameData.getInstance().weaponList.size();
            }
        } else if (GameData.getInstance().rowCount == 6) {
            if (GameData.getInstance().spellList != null) {
                count = (byte) GameData.getInstance().spellList.size();
            }
        } else if (GameData.getInstance().rowCount == 2) {
            if (GameData.getInstance().doorList != null) {
                count = (byte) GameData.getInstance().doorList.size();
            }
        } else if (GameData.getInstance().rowCount == 5) {
            if (GameData.getInstance().armorList != null) {
                count = (byte) GameData.getInstance().armorList.size();
            }
        } else if (GameData.getInstance().rowCount == 4) {
            if (GameData.getInstance().potionList != null) {
                count = (byte) GameData.getInstance().potionList.size();
            }
        } else if (GameData.getInstance().rowCount == 1) {
            if (GameData.getInstance().weaponList != null) {
                count = (byte) GameData.getInstance().weaponList.size();
            }
        } else if (GameData.getInstance().rowCount == 3) {
            if (GameData.getInstance().questList != null) {
                count = (byte) GameData.getInstance().questList.size();
            }
        } else if (GameData.getInstance().rowCount == 7 && GameData.getInstance().npcList != null) {
            count = (byte) GameData.getInstance().npcList.size();
        }
        // With 20 or more entries the selection steps up: the cursor first, then the scroll, and
        // at the top pendingScroll is cleared. For kind 2, listType 3 with 25 entries, cursor 0
        // and scroll 4 gives scroll 3. Shorter lists only have a negative cursor raised to 0.
        if (expectedType == GameData.getInstance().rowCount) {
            if (count >= 20) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else if (scrollOffset2 > 0) {
                    scrollOffset2--;
                } else {
                    pendingScroll = 0;
                }
            } else if (selectedIndex < 0) {
                selectedIndex = 0;
            }
        }
    }

    // ---- members that the slices call and no slice defines ----

    // ---- state that only other classes read and write (no slice declares it) ----

    /** Stored-item key that MenuController removes and reports (sendTripleD). */
    public int activeId;
    /** Item region whose id DictFaceOne hands on when no row is chosen. */
    public Region activeItem;
    /** Region of slot items whose item id MenuController uses (sendSlotUse). */
    public Region slotRegion;
    /** Layer id that PacketHandler6 closes when the contact screen is done. */
    public byte contactIndex;
    /** Flag number that GameHud passes to ClientFlags.setFlag. */
    public int counter;
    /** Chat partner name set by PacketHandler4. */
    public String chatName;
    /** Fields of the DialogEntry that PacketSender hands over before opening its dialog. */
    public int dialogValue;
    public int dialogFirstArg;
    public int dialogSecondArg;
    public byte dialogType;
    public boolean dialogPending;
    /** Id passed with MenuPanel's input prompts. */
    public int dialogWidth;
    /** Mode 42 names that MenuPanel uses as the target of its actions. */
    public String targetName;
    public String fallbackName;
    public String jumpTarget;
    /** Entries left after filtering, removed one by one by PacketHandler2. */
    public Vector filteredItems;
    /** Whether MenuPanel's take/put exchange is taking (true) or putting. */
    public boolean isTaking;
    /** Number and type sent with MenuPanel's typed request (sendTypeFlagged). */
    public byte selectedNumber;
    public byte selectedType;
    public byte pageIndex;
    public byte pendingMode;
    public String pendingName;
    public int pendingSlot;
    public int selectedSlot;
    /** Screen mode before the current one; MenuController tests it against -35 and -72. */
    public byte previousState;
    public boolean running;
    /** Service code written by PacketSender. */
    public byte serviceLabel;
    public boolean tracking;

    /**
     * Id of the main region's selected row, the key the menuTable entries are stored under; -1
     * while no region is shown (a dialog's option rows).
     */
    public int getSelectedItemId() {
        if (GameData.getInstance().mainRegion == null) {
            return -1;
        }
        return GameData.getInstance().mainRegion.getSelectedId();
    }

    /**
     * ActiveSession has put the chosen face or item tag into its chat field: the list this screen
     * showed for the choice closes and the chat form, with its text as it is now, comes back.
     */
    public void updateInput() {
        leave();
        ScreenManager.getInstance().show(ActiveSession.getInstance());
    }

    /**
     * Puts the cursor on the absolute row index of the current list, as adjustScroll does after
     * the list has changed.
     */
    public void setIndex(short index) {
        this.adjustScroll(this.itemCount2, index, (short) this.visibleRows);
    }

    /**
     * Opens the page of one entry over this screen, as the item tabs' detail rows open theirs
     * (MenuPanel.showSelectedItem): the name as its title in the colour given, the text wrapped.
     */
    public void showDetail(String name, String hint, int color) {
        new DictFaceOne(name, color, this.mode);
        DictFaceOne.getInstance().layoutText(hint);
    }

    /**
     * Paints the tab/button row (the Keypad cursor) onto g, as redrawPanels does.
     */
    /**
     * Kind 12 message (skill list in regionList): sizes the list and sets the soft keys.
     */
    public void showDialog() {
        this.setItems(GameData.getInstance().regionList);
    }

    /**
     * Modes -35/-72: gives the focus to one of the three areas, as a tap on it does in
     * updateSelection: 0 the frame, 1 the cursor row, 2 the main region.
     */
    public void setView(byte view) {
        this.cursor.focused = (view == 1);
        this.frame.setFocused(view == 0);
        GameData.getInstance().mainRegion.setFocused(view == 2);
        this.menuMode2 = view;
    }

    /**
     * Mode -127: leaves an open page detail the way the back key does in phase 3, reloading page
     * index and setting phase.
     */
    public void setState(byte page, byte phase) {
        this.initPage((short) page);
        this.phase = phase;
    }

    /**
     * Mode -51: the log rows and their column titles have arrived (23840, the answer to the
     * request of selectEntry). The list is sized from logList; rows start below the column titles
     * that drawList puts at y 39.
     */
    public void showLog() {
        this.cancelCurrentRequest();
        this.itemCount2 = (short) GameData.getInstance().logList.size();
        this.visibleRows = (byte) ((GameConfig.screenHeight - (38 + GameConfig.fontHeight + 5) - 31) / GameConfig.fontHeight);
        this.adjustScroll(this.itemCount2, (short) 0, (short) this.visibleRows);
        this.setSoftKeys(1, 4, 2);
    }

    /**
     * The screen mode (the code openScreen stored last). Callers compare it with the mode codes.
     */
    public byte getMode() {
        return this.mode;
    }

    /**
     * Layer: called when screen 3 is taken off the canvas; drops this screen's lists, caches and
     * regions through clearState.
     */
    public void close() {
        this.clearState();
    }

    /**
     * The last constructed controller becomes the shared instance, as with GameHud.
     */
    public ActionController() {
        instance = this;
    }

    /**
     * Lazy singleton over instance; leave() does not drop it, so isActiveMenu checks of
     * instance only see null before the first use.
     */
    public static ActionController getInstance() {
        if (instance == null) {
            instance = new ActionController();
        }
        return instance;
    }

    /**
     * Stores the three soft-key codes that paint hands to drawSoftKeys: a style value, then the
     * left and the right label index into TextConstants.labels. 100 leaves that key without a
     * label, and update ignores taps on it.
     */
    public void setSoftKeys(int style, int left, int right) {
        if (this.commandData == null) {
            this.commandData = new byte[3];
        }
        this.commandData[0] = (byte) style;
        this.commandData[1] = (byte) left;
        this.commandData[2] = (byte) right;
    }

    /**
     * Closes this controller's screen (screen 3), the way the exit paths of processCommand
     * remove it.
     */
    public void leave() {
        ScreenManager.getInstance().removeScreen(3);
    }

    /**
     * Shows the newest dialog entry (GameData.itemList) in the open dialog: its text, and its
     * options as the rows to choose from.
     */
    public void showEntry() {
        ActionEntry entry = (ActionEntry) GameData.getInstance().itemList.lastElement();
        if (entry.text != null) {
            wrappedLines = TextUtil.wrapLines(TextUtil.expandPlaceholders(entry.text), GameConfig.dialogWidth - 6 - 20);
        }
        if (entry.options != null && entry.options.length > 0) {
            showItems(entry.options, "", (byte) 0);
        }
    }

    /**
     * Shows list as the current rows (mode -91): the row count is its size, the rows start at
     * top, and the cursor goes to index.
     */
    public void fillList(Vector list, int index, int top) {
        this.itemCount2 = (short) list.size();
        this.visibleRows = (byte) ((GameConfig.screenHeight - top - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
        this.adjustScroll(this.itemCount2, (short) index, (short) this.visibleRows);
    }

    /**
     * Drops the prompt box (activeTab) and the waiting flag, so the input box takes input at once.
     */
    private void cancelCurrentRequest() {
        this.awaitingResponse = false;
        this.activeTab = null;
    }

    /**
     * Posts the menu text at index as a notice, the way disallowed actions post theirs.
     */
    private void showNotice(int index) {
        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(index));
    }

    /**
     * Mode -81: hands focus from backButton back to the cursor row, the reverse of the first key
     * press that moves focus down to backButton.
     */
    private void releaseBackButton() {
        this.backButton.setActive(false);
        this.cursor.pressed = true;
    }

    /**
     * Drops the entry tables and the Region of the previous list, which initListView rebuilds
     * for the current listMode.
     */
    private void resetLayout() {
        this.pageEntries = null;
        this.itemEntries = null;
        this.backButton = null;
    }

    /**
     * Reopens screen mode with lastAction set to action; isSlotAvailable reads lastAction in
     * mode 11, as when MenuPanel sets it before opening that mode.
     */
    private void switchScreen(byte action, byte mode) {
        lastAction = action;
        this.openScreen(mode, GameData.getInstance().mainMenu.title);
    }

    /**
     * Mode -43: picks the code for the cursor row or main region selection again and hands it to
     * setModeSelection, as the key handlers of that mode do after a step.
     */
    private void updatePanels() {
        this.updateMode();
        this.setModeSelection(GameConfig.cursorIndex);
    }

    /**
     * Mode 63: after the cursor has stepped, the tab under it becomes cursorState and the menu is
     * entered again for it.
     */
    private void showSelection() {
        this.cursorState = this.cursor.getValue();
        this.enterMenu();
    }
}
