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
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// base dict: MenuUIDict.bin
// face dict: TempFaceDictTwo.bin
public class ActionController implements Layer {
    //=====================================================================
    // --- Strings base (índices do MenuUIDict) ---
    //=====================================================================
    final StringTable menuDict             = new StringTable("MenuUIDict.bin");
    public boolean active = false;

    //=====================================================================
    // --- Strings base (índices do TempFaceDictTwo) ---
    //=====================================================================
    private StringTable tempFaceDict = new StringTable("TempFaceDictTwo.bin");
    public boolean active2;

    /**
     * Field initializers run in textual order, so menuDict above is already loaded when these
     * getString calls run; moving any label above menuDict would make its initializer fail on a
     * null table.
     */
    private final String labelSelect   = menuDict.getString(4);
    public final String labelCancel2   = menuDict.getString(9);
    private final String backLabel     = menuDict.getString(11);
    private final String hintLabel     = menuDict.getString(19);

    /**
     * Static, so the two sprites are shared by every instance; initPanelLayout loads them once
     * when null, and drawPanel indexes [0] and [1] without checking.
     */
    public static Sprite[] cursorImages = null;
    private final String emptyText2    = menuDict.getString(48);
    public final String cancelLabel3   = menuDict.getString(52);
    public final String cancelText      = menuDict.getString(55);
    public final String labelDelete    = menuDict.getString(73);
    public final String labelHome    = menuDict.getString(77);
    public final String deleteText      = menuDict.getString(78);
    public final String labelMenu    = menuDict.getString(79);
    public final String hintText2     = menuDict.getString(102);
    public final String confirmLabel  = menuDict.getString(106);
    public final String initTabsAndFlags = menuDict.getString(116);
    public final String creditsText = menuDict.getString(118);
    public final String fontText = menuDict.getString(119);
    /**
     * Unlike its neighbours this reads tempFaceDict, which works only because that table is
     * declared further up.
     */
    public final String dictNameText = tempFaceDict.getString(132);
    public final String clearText = menuDict.getString(120);
    public final String panelText = menuDict.getString(121);


    // ---------------------------------------------------------------------
    //  Estado / layout genérico
    // ---------------------------------------------------------------------
    public short  selectedIndex;
    public short scrollOffset2;
    /**
     * Computed in initPanelLayout as the number of Drawable.rowHeight rows that fit in the lower
     * half-panel, then passed to the scroll bar and to paintItemList.
     */
    public byte  visibleRows;
    public byte  phase;
    /**
     * Read as a selector: 34 and 35 pick the text in getItemDescription, -35 and -72 make
     * setTabState show hintTable, and tab 0 forces it to 10.
     */
    public byte mode;
    /**
     * Set again on every drawItemRow call to the scroll-bar track width when the bar is visible,
     * otherwise 0, so status text moves left clear of the bar.
     */
    public int  layoutOffset;

    public String title       = "";
    public short itemCount2;
    /**
     * Holds option values 1-based (1 or 2 for switches, value + 1 for numeric options), filled
     * only by resetTabFlags.
     */
    private byte[] cursorPositions;
    /**
     * These bytes each hold one cursorPositions entry minus 1, so the switches become 0 or 1 and
     * the numeric options return to their GameMode values.
     */
    private byte selectedFrame;
    private byte selectedBackground;
    private byte selectedColor;
    private byte selectedHand;
    private byte selectedDial;
    private byte selectedTick;
    private byte selectedStyle;
    private byte selectedFont;
    private byte scrollPosition;
    private byte selectedEffect;
    /**
     * Mirrors the tab index 0..3 last passed to setTabState.
     */
    public byte menuMode;

    public ListPanel activeTab;
    public boolean dirty;

    /**
     * Its selection drives three things: listMode in onModeChanged, the index into
     * GameData.descList in setMode and setModeSelection, and the 21..25 codes in updateMode.
     */
    public SelectionCursor cursor = new SelectionCursor();
    public final String footerText = menuDict.getString(162);

    /**
     * Must be non-null before setTabState runs, since every tab case calls setActive on it.
     */
    public ItemSlotPanel softKeyBar;
    /**
     * innerX..innerHeight describe the list rectangle that initListView computes, and innerX also
     * sets where drawListFrame places its hint and page text.
     */
    private int innerX;
    private int innerY;
    private int innerWidth;
    private int innerHeight;
    private int colWidth1;
    /**
     * Two sprites that resetTabFlags loads once when null, fixing their frames at 1 and 3.
     */
    private Sprite[] layers;
    private int panelX;
    private int headerY;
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
     * GameData.menuTable, 2 lists itemEntries and 3 lists Hero.instance.items; clearSelection
     * resets it to 0.
     */
    public static byte listMode;
    /**
     * The Region holding the list slots; initListView creates it, clearSelection nulls it, and
     * drawListFrame and applyKeySelection dereference it without a null check.
     */
    public Region   backButton;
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
    private int bottomY2;
    private int itemsPerPage;
    private short maxIndex;
    /**
     * Zero-based page of the upgrade list; drawPanel shows it as currentPage + 1 and starts
     * drawing at currentPage * itemsPerPage.
     */
    private short currentPage;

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
                        buff.append(this.menuDict.getString(226));
                        // The figure shown is amount times player level, e.g. amount 5 at level 3
                        // appends 15.
                        buff.append(amountV * GameData.getInstance().level);
                        buff.append(this.menuDict.getString(227));
                        buff.append(GameData.getInstance().level);
                        buff.append(this.menuDict.getString(228));
                        buff.append(nameV);
                        buff.append(this.menuDict.getString(229));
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
                    buffT.append(this.menuDict.getString(231));
                    // The bonus segment and its separator appear only when bonus is positive; 0 or
                    // negative skips straight to the amount.
                    if (bonusVT > 0) {
                        buffT.append(bonusVT);
                        buffT.append(this.menuDict.getString(228));
                    }
                    buffT.append(amountVT);
                    // Index 48 is the same entry emptyText2 holds, joined here with index 232.
                    buffT.append((new StringBuffer()).append(this.menuDict.getString(48)).append(this.menuDict.getString(232)).toString());
                    buffT.append(nameVT);
                    buffT.append(this.menuDict.getString(229));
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
                String path = this.menuDict.getString(233);
                this.layers[i] = ImageLoader.loadSprite(1, ImageLoader.buildSpritePath(path, (new StringBuffer()).append(i).append("").toString()), path, path, "loading");
            }
            // Frames are set only in the branch that creates the sprites, so later calls keep
            // whatever frames they have.
            this.layers[0].setFrame(1);
            this.layers[1].setFrame(3);
        }
        // options are stored 1-based: 1 = on, 2 = off
        this.cursorPositions = new byte[10];
        this.cursorPositions[0] = (byte)(GameMode.optionSound ? 1 : 2);
        this.cursorPositions[1] = (byte)(GameMode.optionMusic ? 1 : 2);
        this.cursorPositions[2] = (byte)(GameMode.optionVibration ? 1 : 2);
        this.cursorPositions[3] = (byte)(GameMode.optionShadow ? 1 : 2);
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
        short lisW = (short)(GameConfig.minX - 12);
        this.cursor.setBounds((short)6, listY, lisW, (short)32, Drawable.cursorSize, listMode);
        this.cursor.active = true;
        if (listMode == 0) {
            if (GameData.getInstance().chestList != null) {
                this.pageEntries = new Hashtable();
                int count = 0;
                // Only entries with quantity > 0 enter pageEntries, under consecutive keys
                // starting at 0, and each one also registers a floating number on the HUD.
                for (int i = 0; i < GameData.getInstance().chestList.size(); ++i) {
                    ItemRef current = (ItemRef)GameData.getInstance().chestList.elementAt(i);
                    if (current.quantity > 0) {
                        this.pageEntries.put(new Integer(count), current);
                        ++count;
                        GameHud.getInstance().addFloatingNumber(current.slotId, ScreenManager.getLevelFlag());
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
                        current.id = i;
                        current.name = this.itemNames[i];
                        current.slot = this.itemTypes[i];
                        GameHud.getInstance().addFloatingNumber(current.slot, ScreenManager.getSlotValue());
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
        this.innerWidth = GameConfig.minX - 24;
        this.innerHeight = GameConfig.minY - this.innerY - 31 - GameConfig.fontHeight;
        this.backButton = new Region(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.pageSize, false);
        this.setLayoutState(1, 0, 2);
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
        int screenH = GameConfig.minY;
        int panelLeft = 12;
        int panelWidth = GameConfig.minX - 24;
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
        int textWidth = GameConfig.minX - 24 - 10;
        TextUtil.drawScrollingText(hintText, textX, textY, textWidth, 9263661, 0, true);
        String pageText = GameCanvas.getInstance().hasPointer ? Drawable.pageLabelWithPointer : Drawable.pageLabel;
        textX = this.innerX;
        // The page text sits 4 pixels above the 31-pixel-plus-font-line strip left below the list,
        // e.g. minY 320 and fontHeight 12 give y 273.
        textY = screenH - 31 - GameConfig.fontHeight - 4;
        textWidth = GameConfig.minX - 24;
        TextUtil.drawScrollingText(pageText, textX, textY, textWidth, 9263661, 0, true);
        GameHud.getInstance().drawAt(g, this.panelX, this.headerY + 23);
        GameHud.getInstance().drawNumberOffset(g, this.panelX, this.headerY + 23, GameHud.getInstance().frameToggle);
        this.cursor.draw(g);
        if (listMode == 0) {
            this.backButton.setItems(this.pageEntries);
        } else if (listMode == 3) {
            this.backButton.setItems(Hero.instance.items);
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
                    PacketSender.getInstance().sendMoveRequest((byte)1, (byte)0, 0);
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
    private void handleInput() {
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
     * Does nothing until the player state is ready, then assigns the highlighted list entry to the
     * HUD slot for the pressed key.
     */
    private void applyKeySelection(int keyIndex) {
        int key = keyIndex;
        if (GameData.playerState.isReady()) {
            // each frame page holds 13 slots
            byte slotId = (byte)(GameCanvas.getInstance().slotMapping[key] + GameHud.getInstance().frameToggle * 13);
            switch (listMode) {
                case 0:
                    byte index = this.backButton.getSelectedId();
                    // The Region id is a compact pageEntries key, so it is turned back into an
                    // ItemRef and then into its chestList position through ItemRef.index; a result
                    // of -1 skips the assignment.
                    ItemRef current = (ItemRef)this.pageEntries.get(new Integer(index));
                    if (current != null) {
                        int chestIndex = indexOf(GameData.getInstance().chestList, current.index);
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
    public String getItemDescription(ItemSlot slot) {
        String result = "";
        if (this.mode == 34) {
            switch (slot.type) {
                case 1:
                    result = this.menuDict.getString(234);
                    break;
                case 2:
                    result = (new StringBuffer()).append(this.menuDict.getString(235)).append(this.menuDict.getString(236)).toString();
                    break;
                case 3:
                    result = this.menuDict.getString(236);
            }
        } else if (this.mode == 35 && slot.count != 0) {
            result = (new StringBuffer()).append(slot.count).append(this.menuDict.getString(237)).toString();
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
                this.showEntries(this.mode == -35 || this.mode == -72 ? GameData.getInstance().hintTable : GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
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
    private void setMode(byte menuId) {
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
                        this.setLayoutState(1, 4, 2);
                    } else {
                        this.setLayoutState(1, 100, 2);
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
                        this.setLayoutState(1, 4, 2);
                    } else {
                        this.setLayoutState(1, 100, 2);
                    }
                }
                break;
            default:
                // Any other id clears hasOverride but leaves overrideValue as it was.
                this.setLayoutState(1, 100, 2);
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
                    this.setLayoutState(1, 4, 2);
                } else {
                    this.setLayoutState(1, 100, 2);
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
                    this.setLayoutState(1, 4, 2);
                } else {
                    this.setLayoutState(1, 100, 2);
                }
                break;
            default:
                this.setLayoutState(1, 100, 2);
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
                String path = this.menuDict.getString(181);
                cursorImages[i] = ImageLoader.loadSprite(1, ImageLoader.buildSpritePath(path, (new StringBuffer()).append(i).append("").toString()), path, path, "ui");
            }
        }
        // With minY 320 and fontHeight 12: 320 - 38 - 31 - 16 - 2 = 233.
        this.panelHeight = GameConfig.minY - 38 - 31 - (GameConfig.fontHeight + 4) - 2;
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
        this.setLayoutState(1, 7, 2);
    }

    /**
     * Paints the title, a header strip with three column texts, one page of upgrade rows with a
     * page label and arrows, a prompt line, then the scroll bar and the equip list.
     */
    public void drawPanel(Graphics g) {
        this.drawTitle(g, this.title);
        int padding = 4;
        DrawUtil.drawFramedBox(8, 39, GameConfig.minX - 12 - padding, GameConfig.fontHeight + padding, new int[] { 15195580 }, true);
        TextUtil.drawScrollingText(GameData.getInstance().descriptionText, 12 + (this.colWidth1 >> 1), 41, (GameConfig.minX >> 1) - (12 + (this.colWidth1 >> 1)) - 5, 0, 1, true);
        TextUtil.drawScrollingText(GameData.getInstance().warningText, GameConfig.minX >> 1, 41, GameConfig.minX - 12 - 50 - (GameConfig.minX >> 1) - 5, 0, 1, true);
        TextUtil.drawScrollingText(GameData.getInstance().confirmText, GameConfig.minX - 12 - 50, 41, 50, 0, 1, true);
        // The row below the last upgrade line, e.g. 41 + 16 + 9 * 12 = 165.
        int listH = 41 + GameConfig.fontHeight + 4 + this.itemsPerPage * GameConfig.fontHeight;
        DrawUtil.drawText((new StringBuffer()).append(this.tempFaceDict.getString(108)).append(this.currentPage + 1).append(this.tempFaceDict.getString(109)).toString(), GameConfig.minX >> 1, listH, 0, 17);
        // The two arrow sprites sit 24 pixels either side of the screen centre, 7 pixels below the
        // page label.
        GameCanvas.getInstance().drawDialogAt(g, cursorImages[0], 0, 4, (GameConfig.minX >> 1) - 24, listH + 7);
        GameCanvas.getInstance().drawDialogAt(g, cursorImages[1], -1, 6, (GameConfig.minX >> 1) + 24, listH + 7);
        DrawUtil.drawLine(12 + (this.colWidth1 >> 1), listH + GameConfig.fontHeight, GameConfig.minX - 6, listH + GameConfig.fontHeight, 16711680);
        if (GameData.getInstance().upgradeList != null && !GameData.getInstance().upgradeList.isEmpty()) {
            // Starts at currentPage * itemsPerPage and shows at most itemsPerPage rows.
            this.drawItemRows(g, GameData.getInstance().upgradeList, (short)(12 + (this.colWidth1 >> 1)), (short)(41 + GameConfig.fontHeight + 4), (short)(this.currentPage * this.itemsPerPage), (byte)this.itemsPerPage);
        }
        // padding is reused as scratch: first the prompt's y, then the scroll bar's x.
        padding = listH + GameConfig.fontHeight + 2;
        TextUtil.drawScrollingText(GameData.getInstance().promptText, 12 + (this.colWidth1 >> 1), padding, GameConfig.minX - 24, 0, 1, true);
        // Centres the track on the panel's right edge by subtracting half the track width.
        padding = 6 + (GameConfig.minX - 12) - (ScrollableText.trackWidth >> 1);
        int trackTop = this.bottomY2 + GameConfig.fontHeight;
        int trackHeight = (this.panelHeight >> 1) - GameConfig.fontHeight - 2;
        GameCanvas.getInstance().drawScrollBar(g, padding, trackTop, trackTop + trackHeight, this.visibleRows, this.itemCount2, this.getCursorIndex());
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
            int nameWidth = (GameConfig.minX >> 1) - textX;
            TextUtil.drawScrollingText(name, textX, rowY, nameWidth, color, 1, true);
            String progress = (new StringBuffer()).append("").append(done).append("/").append(maxCount).toString();
            // The progress and bonus columns are placed from the screen's right edge, measured in
            // spaceWidth units from the lengths of the header texts.
            TextUtil.drawScrollingText(progress, 8 + GameConfig.minX - 12 - 4 - GameData.getInstance().confirmText.length() * GameConfig.spaceWidth - GameConfig.spaceWidth, rowY, GameData.getInstance().warningText.length() * (GameConfig.spaceWidth << 2), color, 2, true);
            String bonusText = (new StringBuffer()).append("").append(bonus).toString();
            TextUtil.drawScrollingText(bonusText, 8 + GameConfig.minX - 12 - 4 - GameConfig.spaceWidth, rowY, GameData.getInstance().confirmText.length() * (GameConfig.spaceWidth << 2), color, 2, true);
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
        Image img = GameHud.getInstance().getCachedImage(imageId);
        if (img != null) {
            GameHud.getInstance().drawCenteredImage(g, img, x, y, (byte)20);
            int textX = x + img.getWidth() + 2;
            int textWidth = (GameConfig.minX >> 1) - 12;
            // True only for the final row; it is passed as the last flag of the scrolling-text
            // call.
            boolean lastRow = row == totalRows;
            TextUtil.drawScrollingText(name, textX, y, textWidth, deformity, 1, lastRow);
            int statusX = 8 + GameConfig.minX - 12 - 4 - 2 - this.layoutOffset;
            // The row flag picks between two status strings, and any nonzero flag also switches
            // the row colour.
            String statusText = quest.flag == 0 ? this.tempFaceDict.getString(110) : this.tempFaceDict.getString(111);
            DrawUtil.drawText(statusText, statusX, y, deformity, 24);
        }
    }

    public Building getEntryById(int id) {
        // Returns null when monsterList is missing or the id is 0 or negative; otherwise it looks
        // the id up as an Integer key and casts the result.
        return GameData.getInstance().monsterList != null && id > 0 ? (Building)GameData.getInstance().monsterList.get(new Integer(id)) : null;
    }
}
