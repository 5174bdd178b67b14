/*
 * Drives a list-style menu screen: it draws rows, moves a cursor through them, routes key and
 * pointer input, and fills in the details of the chosen entry. update() runs once per frame and
 * does nothing unless active is set. A DictFaceOne popup or an active MessageBox tab takes input
 * first, ahead of this controller. Otherwise input goes to handlers picked by mode and phase, and
 * tickMode then runs per-mode animation. The cursor is the pair selectedIndex (row within the
 * visible window) and scrollOffset2 (first visible row), summed by getCursorIndex(); both are
 * shared with drawItems, selectEntry and the item-lookup helpers.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ActionController implements Layer
{
    /**
     * Field initializers run top to bottom, so menuDict and tempFaceDict must stay declared above
     * every label read from them, or those reads would run on a null reference.
     */
    final StringTable menuDict = new StringTable("MenuUIDict.bin");
    public boolean active = false;
    public final String titleText = menuDict.get(1);
    private StringTable tempFaceDict = new StringTable("TempFaceDictTwo.bin");
    public boolean finished;
    public boolean active2;
    private final String labelOk = menuDict.get(2);
    private final String backText = menuDict.get(6);
    public final String labelNext2 = menuDict.get(8);
    private final String promptText = menuDict.get(11);
    private final String labelFace = tempFaceDict.get(96);
    private final String emptyText2 = menuDict.get(48);
    public final String labelEdit2 = menuDict.get(64);
    public final String helpLabel = menuDict.get(65);
    public final String labelCancel3 = menuDict.get(67);
    public final String cancelLabel = menuDict.get(70);
    public final String eyeLabel = menuDict.get(71);
    public final String labelNext = menuDict.get(93);
    public final String labelEyes = menuDict.get(94);
    public final String labelBottom = menuDict.get(98);
    public final String labelCancel = menuDict.get(99);
    public final String labelDown = menuDict.get(100);
    public final String brightnessLabel = menuDict.get(101);
    public final String hintText2 = menuDict.get(102);
    public final String labelExit = menuDict.get(103);
    public final String confirmLabel = menuDict.get(106);
    public final String keyLabelSix = menuDict.get(110);
    public final String keyLabelSeven = menuDict.get(111);
    public final String labelMark = menuDict.get(115);
    public final String dictNameText = tempFaceDict.get(132);
    /**
     * Row of the cursor inside the visible window; -1 means no row is highlighted. moveSelection
     * also uses it as the row within the chosen side list.
     */
    public short selectedIndex;
    /**
     * Index of the first visible row in the list. moveSelection instead uses it as a side flag: 0
     * for leftItems, 1 for rightItems/extraItems.
     */
    public short scrollOffset2;
    public byte visibleRows;
    public byte inputMode;
    private byte itemCount;
    public byte phase;
    public byte savedCol;
    public byte mode;
    private int scrollDelay;
    /**
     * Horizontal marquee offset in pixels for the selected row; drawItems decreases it, and
     * moveCursor2 resets it to 0 so a newly selected row starts unscrolled.
     */
    private short scrollPos2;
    /**
     * Scroll bar width when the canvas shows a scroll bar, otherwise 0; it narrows both the
     * highlight and the clip rectangle.
     */
    public int topInset;
    // actions bound to the soft keys, indexed by key
    private byte[] softKeyActions;
    public String title = "";
    public String currentHint = "";
    public int currentIcon;
    public String[] wrappedLines;
    public short itemCount2;
    public byte menuMode;
    public byte menuSub;
    public byte cursorPos;
    public byte menuFlag;
    public boolean hasMore;
    public int frameCount;
    public MessageBox activeTab;
    public int scrollPos;
    public Vector itemList;
    public Keypad cursor = new Keypad();
    private byte[] tabStates;
    public byte menuMode2;
    public int lastSelection;
    public Region frame;
    public byte cursorState;
    private LayoutGrid layout;
    public Sprite[] buttons;
    private boolean confirmPending;
    public byte faceIndex;
    public int activeSlot;
    /**
     * Compared against 5 in tickMode for mode -88 and zeroed once the follow-up screen opens.
     */
    private int maxRows;
    private Sprite[] layers;
    private boolean awaitingResponse = false;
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
        int panelWidth = GameConfig.bottomX - 24;
        int panelHeight = GameConfig.bottomY - listX - 31;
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
        topInset = GameCanvas.getInstance().showScrollBar ? (int)ScrollableText.trackWidth : 0;
        // The highlight bar is drawn before clipping so it spans the full row width less the
        // scroll bar.
        if (selectedIndex != -1){
            Overlay.getInstance().drawHighlight(12, baseY + selectedIndex * GameConfig.fontHeight, GameConfig.bottomX - 24 - topInset, GameConfig.fontHeight);
        }
        DrawUtil.setClip(12, listX, panelWidth - topInset, panelHeight);
        byte rowCount = GameData.getInstance().displayMode;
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
                scrollPos2 = (short)(GameConfig.bottomX - 12);
            }
        }
        GameCanvas.getInstance().restoreClip();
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
                // flagged done once and setAction(1, 0, 2) runs. Later frames advance the scroll
                // only while pendingExit is set.
                if (!GameData.getInstance().countdownDone) {
                    if (GameData.getInstance().countdown > 0) {
                        GameData.getInstance().countdown -= delta;
                    } else {
                        GameData.getInstance().countdownDone = true;
                        this.setAction(1, 0, 2);
                    }
                } else if (pendingExit && GameData.getInstance().countdown <= 0) {
                    advanceScroll();
                }
            }
            // Only the first matching input branch runs per frame, so a release is handled ahead
            // of any direction key pressed in the same frame.
            if (GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)) {
                GameCanvas.getInstance().leftButtonStyle = 0;
                handleInput();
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
                    this.onLeftKey();
                } else if (mode == -127 && phase == 3) {
                    this.moveSelection((byte)1);
                }
            } else if (GameCanvas.getInstance().isPressed(8192)) {
                if (phase == 0) {
                    this.onRightKey();
                } else if (mode == -127 && phase == 3) {
                    this.moveSelection((byte)2);
                }
            } else if (GameCanvas.getInstance().isPressed(16384)) {
                if (phase == 0) {
                    this.processCommand();
                } else if (mode == -127 && phase == 3) {
                    this.moveSelection((byte)3);
                }
            } else if (GameCanvas.getInstance().isPressed(32768)) {
                if (phase == 0) {
                    this.updateScrollState();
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
                if (GameCanvas.getInstance().isLeftSoftTapped()) {
                    if (softKeyActions[1] != 100) {
                        if (DictFaceOne.getInstance() != null) {
                            DictFaceOne.getInstance().handleAction();
                        } else {
                            this.handleInput();
                        }
                    }
                } else if (GameCanvas.getInstance().isRightSoftTapped()) {
                    if (softKeyActions[2] != 100) {
                        if (DictFaceOne.getInstance() != null) {
                            DictFaceOne.getInstance().finishAction();
                        } else {
                            this.updateState();
                        }
                    }
                } else if (GameCanvas.getInstance().hasPointerEvent(0, 0, GameConfig.bottomX, GameConfig.bottomY)) {
                    this.refreshDictName();
                }
            }
            if (GameData.getInstance().effectAnim != null) {
                GameData.getInstance().effectAnim.advance(0);
                GameData.getInstance().effectAnim.refresh();
            }
            // Per-mode ticking runs last, after input, so it sees the state left by this frame's
            // handlers.
            tickMode(delta);
        }
    }

    private void tickMode(int delta) {
        switch (mode) {
            case -88:
                // Zeroing maxRows after opening screen -87 stops the same screen opening again on
                // the next frame.
                if (GameCanvas.getInstance().hasReleasedKeys() && maxRows > 5) {
                    this.openScreen((byte)(-87), this.menuDict.get(188));
                    maxRows = 0;
                }
                break;
            case -81:
                this.updateAutoAction();
                break;
            case -50:
                if (GameData.getInstance().protocolType > 0 && GameData.getInstance().bottomScene != null) {
                    GameData.getInstance().bottomScene.advance(0);
                    GameData.getInstance().bottomScene.refresh();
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
                    buttons[1].animate();
                    buttons[2].animate();
                }
                break;
            case 60:
                if (layers != null) {
                    layers[0].animate();
                    layers[1].animate();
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
        GameData.playerState.setActive(false);
        GameData.getInstance().itemList.removeElementAt(GameData.getInstance().itemList.size() - 1);
        final byte size = (byte)GameData.getInstance().itemList.size();
        final ActionEntry entry = (ActionEntry)GameData.getInstance().itemList.elementAt(size - 1);
        switch (entry.screenId) {
            case 13: {
                GameData.getInstance().imageTable = null;
                if (GameData.getInstance().menuTable != null) {
                    // The loop body is empty: the update clause adds a floating number for the
                    // icon of each menuTable item.
                    for (Enumeration elements = GameData.getInstance().menuTable.elements(); elements.hasMoreElements(); GameHud.getInstance().addFloatingNumber(((ItemData)elements.nextElement()).iconId, ScreenManager.getCurrent())) {}
                }
                this.clearState();
                this.openScreen((byte)(-39), GameData.getInstance().serverName);
                break;
            }
            case 10: {
                GameData.getInstance().imageTable = null;
                GameData.getInstance().menuTable = null;
                this.openScreen(GameData.getInstance().mainMenu.getMode(), GameData.getInstance().mainMenu.title);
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
                GameHud.getInstance().addFloatingNumber(po.iconId, ScreenManager.getCurrent());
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
                        this.wrappedLines = TextUtil.wrapLines(TextUtil.expandPlaceholders(description), GameConfig.bottomX - 2 * Overlay.getInstance().borderWidth - 12);
                    }
                }
                if (this.mode == -35) {
                    this.scrollPos = item.value;
                    this.setAction(1, 4, 2);
                }
                else if (this.mode == -72) {
                    this.scrollPos = item.value;
                    // The action depends on whether the current selection of frame (menuMode2 0)
                    // or mainRegion (menuMode2 2) also appears in the matching table. If that
                    // table is null, no action is set.
                    switch (this.menuMode2) {
                        case 0: {
                            if (GameData.getInstance().selectionTable != null) {
                                if (GameData.getInstance().selectionTable.containsKey(new Integer(this.frame.getSelection()))) {
                                    this.setAction(1, 4, 2);
                                    break;
                                }
                                this.setAction(1, 100, 2);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (GameData.getInstance().menuTable != null) {
                                if (GameData.getInstance().menuTable.containsKey(new Integer(GameData.getInstance().mainRegion.getSelection()))) {
                                    this.setAction(1, 4, 2);
                                    break;
                                }
                                this.setAction(1, 100, 2);
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                else if (this.mode == 9) {
                    this.setAction(1, 4, 2);
                }
                else if (this.mode == -7) {
                    this.setAction(1, 19, 2);
                }
                else if (this.mode == -11) {
                    this.scrollPos = item.value;
                    if (item.actionFlag != 0) {
                        this.setAction(1, 4, 2);
                    }
                    else {
                        this.setAction(1, 22, 2);
                    }
                    this.resetScroll();
                    return;
                }
                else {
                    // When the cursor is busy, the action is always set to 100, even if
                    // confirmation is pending.
                    if (this.cursor.busy) {
                        this.setAction(1, 100, 2);
                    }
                    else if (this.confirmPending && this.cursorPos == 4) {
                        this.setAction(1, 0, 2);
                    }
                    else {
                        this.setAction(1, 4, 2);
                    }
                }
            }
            else if (this.mode == -35) {
                if (Hero.instance.inBattle) {
                    this.setAction(1, 1, 2);
                }
                else {
                    this.setAction(1, 4, 2);
                }
            }
            else if (GameData.getInstance().directionB == 0 && (this.mode == 10 && menuMode == 1 || this.mode == 36 || this.mode == 45 || this.mode == 37 || this.mode == 39) && !this.cursor.busy) {
                if (hashtable.containsKey(new Integer(id))) {
                    this.setAction(1, 4, 2);
                }
                else {
                    this.setAction(1, 100, 2);
                }
            }
            else {
                this.setAction(1, 100, 2);
            }
        }
        else if ((GameData.getInstance().directionB == 0 && (this.mode == 10 && menuMode == 1 || this.mode == 36 || this.mode == 45 || this.mode == 37 || this.mode == 39) && !this.cursor.busy) || this.mode == -35) {
            if (this.mode == 45) {
                this.setAction(1, 100, 2);
            }
            else {
                this.setAction(1, 4, 2);
            }
        }
        else {
            this.setAction(1, 100, 2);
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
                this.setAction(1, 100, 2);
            }
            else {
                this.itemCount2 = (short)GameData.getInstance().exitList.size();
                this.setAction(itemCount2, getCursorIndex(), (short)this.visibleRows);
                this.setAction(1, 4, 2);
            }
        }
        else if (this.itemList == null) {
            this.itemCount2 = 0;
            this.setAction(1, 23, 2);
        }
        else {
            this.itemCount2 = (short)this.itemList.size();
            this.setAction(1, 20, 2);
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
}
