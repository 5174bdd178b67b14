/*
 * Runs a numbered, scrollable popup menu whose title, items and handler are all chosen by a signed
 * byte action code. setAction picks the title and item array, and setItems measures them into a
 * centred column with a surrounding frame. paint draws the frame, the title box, the rows, the
 * scroll arrows and the numbered labels, while update turns key masks and pointer taps into cursor
 * moves, a back step or a call to dispatchAction. dispatchAction reports the choice to
 * GameHud.addEntry and routes the absolute index to a per-menu handler, which opens a dialog,
 * sends a packet or calls setAction again for a submenu. restorePrevious pops GameData.pathList to
 * return to an earlier menu. initBuffers must run before the first setAction, because setItems
 * writes into cursorState.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen2 implements Layer {
    /**
     * Message table read by index in the handlers, for the cooldown suffix, the missing-guild
     * notice and similar texts.
     */
    private StringTable strings = new StringTable("TempFaceDictTwo.bin");
    private String title;
    /**
     * update returns at once while this is false; paint does not check it, so a hidden menu can
     * still be drawn.
     */
    public boolean active = false;
    /**
     * Current menu code. It picks the handler in dispatchAction, and the value 0 marks the top
     * menu, where a back press leaves to screen 4 instead of popping the path.
     */
    public byte action;
    public String[] items;
    /**
     * Row inside the visible window, not an index into items; the absolute index is selected +
     * scrollOffset.
     */
    public byte selected;
    /**
     * Index of the first item shown in the window.
     */
    private byte scrollOffset;
    /**
     * Number of rows that fit on screen, capped by setItems at the item count.
     */
    public byte visibleCount;
    public short[] slots;
    /**
     * Three bytes filled by setCursor; setItems resets them to 0, 0, 2.
     */
    private byte[] cursorState;
    /**
     * Set by the constructor and cleared by release, so getInstance returns null before
     * construction and after release.
     */
    public static MenuScreen2 instance = null;
    private int itemCount;
    private int listX;
    private int listY;
    private int columnWidth;
    private int listHeight;
    private int rowHeight;
    /**
     * Added to the font height to give rowHeight; rowMargin is added on top of that, so one row
     * takes rowHeight + rowMargin pixels.
     */
    private byte rowGap = 2;
    private byte rowMargin = 4;
    /**
     * Frame rectangle around the list. paint draws it, and update uses it to decide whether a tap
     * fell outside the menu.
     */
    private int bgX;
    private int bgY;
    private int bgWidth;
    private int bgHeight;
    private int titleWidth;
    /**
     * Loaded on demand by ensureArrowSprite and dropped by release; frames 5 and 6 are drawn as
     * the up and down scroll arrows.
     */
    private Sprite arrowSprite = null;

    public static MenuScreen2 getInstance() {
        return instance;
    }

    public MenuScreen2() {
        instance = this;
    }

    /**
     * Must be called before setAction: setItems ends with setCursor, which writes into
     * cursorState.
     */
    public void initBuffers() {
        cursorState = new byte[3];
        slots = new short[4];
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void close() {
        release();
    }

    /**
     * Clearing the arrow sprite makes the next setAction load it again through ensureArrowSprite.
     */
    public void release() {
        instance = null;
        arrowSprite = null;
        GameHud.getInstance().updateAutoTarget();
    }

    /**
     * Resets the canvas bar, both soft-button styles and the HUD exit flag, then clears items so
     * that any case which sets no items leaves the list null. selected, scrollOffset and action
     * are reset only after the switch, so a case can still read the previous menu's row, and a
     * caller that wants a particular row must set it after this returns.
     */
    public void setAction(byte action) {
        GameCanvas.getInstance().barVisible = false;
        GameHud.getInstance().exitPending = false;
        items = null;
        GameCanvas.getInstance().leftButtonStyle = 0;
        GameCanvas.getInstance().rightButtonStyle = 0;
        ensureArrowSprite();
        switch (action) {
        case -30:
            setTitle(PartyData.mainTitle);
            setItems(PartyData.mainItems);
            break;
        case -19:
            setTitle(PartyData.requestTitle);
            // action is set here as well as at the end, so it already holds -19 while the request
            // labels are being built.
            this.action = action;
            if (GameData.getInstance().eventQueue == null) {
                GameCanvas.getInstance().enqueueMessage("Request info is error, please again !");
                // The nested call switches to the top menu (code 0), and the return keeps the
                // outer call's tail from setting action back to -19.
                setAction((byte) 0);
                return;
            }
            // Each event queue entry is a String array; field 3 supplies the label shown for that
            // request.
            int size = GameData.getInstance().eventQueue.size();
            PartyData.requestLabels = new String[size];
            for (int i = 0; i < size; i++) {
                PartyData.requestLabels[i] = ((String[]) GameData.getInstance().eventQueue.elementAt(i))[3];
            }
            setItems(PartyData.requestLabels);
            break;
        case -18:
            setTitle(PartyData.noticeTitle);
            this.action = action;
            setItems(PartyData.noticeItems);
            break;
        case -17:
            setTitle(PartyData.modeTitle);
            this.action = action;
            setItems(PartyData.modeItems);
            break;
        case -16:
            setTitle(PartyData.optionTitle);
            this.action = action;
            setItems(PartyData.optionItems);
            break;
        case -15:
            // Tab entries are String arrays whose field 1 is the label. When tabList is null,
            // neither items nor title changes, so items stays null from the reset above.
            if (GameData.getInstance().tabList != null) {
                GameData.getInstance().tabLabels = new String[GameData.getInstance().tabList.size()];
                for (int i = 0; i < GameData.getInstance().tabLabels.length; i++) {
                    GameData.getInstance().tabLabels[i] = ((String[]) GameData.getInstance().tabList
                            .elementAt(i))[1];
                }
                setItems(GameData.getInstance().tabLabels);
                setTitle(PartyData.cancelTitle);
            }
            break;
        case -14:
            setTitle(PartyData.questTitle);
            setItems(PartyData.questItems);
            break;
        case -13:
            setTitle(PartyData.shopTitle);
            setItems(PartyData.shopItems);
            break;
        case -12:
            setItems(PartyData.helpItems);
            setTitle(PartyData.helpTitle);
            break;
        case -9:
            setItems(PartyData.settingsItems);
            setTitle(PartyData.settingsTitle);
            break;
        case -8:
            setItems(PartyData.accountItems);
            setTitle(PartyData.accountTitle);
            break;
        case -6:
            // No list is built for this code. The dialog is opened at once with the menuItems
            // label at the row still held in selected from the previous menu, because selected is
            // reset only after the switch.
            GameData.getInstance().moveDirection = GameData.getInstance().tileWidthPx;
            GameHud.getInstance().openDialog((byte) 10, PartyData.menuItems[this.selected]);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendOptionalValueD((byte) 1, (byte) 0, 0);
            break;
        case -5:
            ActionController.getInstance().reloadCurrent();
            // Adds one slot when levelIndex is non-zero and fills it from toolExtra[levelIndex -
            // 1]. For example, with five toolItems and levelIndex 2 the menu gets six rows, and
            // the sixth row is toolExtra[1].
            byte b = 0;
            if (GameHud.getInstance().levelIndex != 0) {
                b++;
            }
            int length = PartyData.toolItems.length;
            String[] items = new String[length + b];
            for (byte b1 = 0; b1 < length; b1++) {
                items[b1] = PartyData.toolItems[b1];
            }
            if (GameHud.getInstance().levelIndex != 0) {
                items[length + 0] = PartyData.toolExtra[GameHud.getInstance().levelIndex - 1];
            }
            setItems(items);
            setTitle(PartyData.toolTitle);
            break;
        case -4:
            setTitle(PartyData.contactTitle);
            setItems(PartyData.contactItems);
            break;
        case -2:
            setItems(PartyData.questItems);
            setTitle(PartyData.statusTitle);
            break;
        case -1:
            setItems(PartyData.extraItems);
            setTitle(PartyData.extraTitle);
            break;
        case 60:
            setItems(PartyData.chatItems);
            setTitle(PartyData.chatTitle);
            break;
        case 0:
            setTitle(PartyData.menuTitle);
            setItems(PartyData.menuItems);
            break;
        }
        scrollOffset = 0;
        selected = 0;
        this.action = action;
    }

    /**
     * Only the literal "" object gets a fixed width of 20; any other title is measured with the
     * default font, and paint sizes the title box from titleWidth.
     */
    private void setTitle(String title) {
        this.title = title;
        if (this.title != "") {
            titleWidth = GameConfig.defaultFont.stringWidth(this.title);
        } else {
            titleWidth = 20;
        }
    }

    /**
     * A null array is ignored, which keeps the previous items and layout in place.
     */
    private void setItems(String[] items) {
        if (items == null) {
            return;
        }
        this.items = items;
        itemCount = this.items.length;
        // The list may use the screen height minus 87 pixels of chrome. With screenHeight 320 and
        // fontHeight 14, rowHeight is 16, each row takes 20 pixels, and 233 / 20 gives 11 visible
        // rows.
        int minHeight = GameConfig.screenHeight - 20 - 23 - 44;
        rowHeight = GameConfig.fontHeight + rowGap;
        // The result is cast to a byte, so visibleCount keeps the same narrow range as selected
        // and scrollOffset.
        visibleCount = (byte) (minHeight / (rowHeight + rowMargin));
        int maxWidth = 0;
        for (byte b = 0; b < itemCount; b++) {
            int stringWidth = GameConfig.defaultFont.stringWidth(this.items[b]);
            if (maxWidth < stringWidth) {
                maxWidth = stringWidth;
            }
        }
        // The "  0. " prefix reserves room for the number column that drawItems puts in front of
        // each label; the widest label is added to that, plus 2 pixels of slack.
        int totalWidth = GameConfig.defaultFont.stringWidth("  0. ") + maxWidth + 2;
        if (visibleCount > this.items.length) {
            visibleCount = (byte) this.items.length;
        }
        // The list height is the row pitch times the number of rows actually shown. Three items
        // with a pitch of 20 give 60; thirty items with 11 visible give 220.
        listHeight = this.items.length > visibleCount ? visibleCount * (rowHeight + rowMargin)
                : this.items.length * (rowHeight + rowMargin);
        // The shift binds looser than the minus, so this is (screenWidth - totalWidth) / 2, which centres
        // the column horizontally. The next line centres the list vertically the same way.
        listX = GameConfig.screenWidth - totalWidth >> 1;
        listY = GameConfig.screenHeight - listHeight >> 1;
        columnWidth = totalWidth;
        // The frame extends 20 pixels left and right of the list, 30 above it and 20 below it,
        // because bgHeight adds 50 while bgY is shifted up by only 30.
        bgX = listX - 20;
        bgY = listY - 30;
        bgWidth = columnWidth + 40;
        bgHeight = listHeight + 50;
        setCursor(0, 0, 2);
    }

    private void setCursor(int cursor, int offset, int extra) {
        cursorState[0] = (byte) cursor;
        cursorState[1] = (byte) offset;
        cursorState[2] = (byte) extra;
    }

    /**
     * Writes the shared static GameData.backgroundColor, which paint passes to the next unselected
     * row. Labels equal to any of labelA through labelE get grey and all others get orange. An
     * index past the end leaves the previous colour in place.
     */
    private void updateItemColor(int index) {
        if (index >= items.length)
            return;
        if (items[index].equals(PartyData.labelA) || items[index].equals(PartyData.labelB)
                || items[index].equals(PartyData.labelC) || items[index].equals(PartyData.labelD)
                || items[index].equals(PartyData.labelE)) {
            GameData.backgroundColor = 0xC0C0C0;
        } else {
            GameData.backgroundColor = 0xFFC56B;
        }
    }

    private void ensureArrowSprite() {
        if (arrowSprite == null) {
            // The same name is passed for the path, the entry and the image, and the result is
            // cached so each menu change does not reload it.
            arrowSprite = ImageLoader.load(1, ImageLoader.resolvePath("table", "table"), "table", "table", "ui");
        }
    }

    /**
     * Draw order matters here: frame, then title box, then row backgrounds, then arrows, then
     * label text, so the text sits on top of its row.
     */
    public void paint(Graphics graphics) {
        DrawUtil.drawFrame(bgX, bgY, bgWidth, bgHeight,
                new int[] { 0x5E491A, 0x5E491A, 0xD5EDD9, 0x5E491A, 0xC3994E, 0xC3994E, 0xC3994E, 0xC3994E }, true,
                (byte) 3);
        // The title box is centred on the screen, is 22 pixels wider than the title on each side,
        // and sits 17 pixels above the frame top, so it overlaps the frame edge.
        int textX = (GameConfig.screenWidth - titleWidth >> 1) - 22;
        int textY = bgY - 17;
        int textW = titleWidth + 44;
        int textH = 27;
        Overlay.getInstance().drawBox(graphics, "", 0x8D5A2D, textX, textY, textW, textH);
        DrawUtil.drawText(title, textX, textY, textX + textW / 2, textY + textH / 2 + 4, textW, textH, (short) 0,
                0x622112);
        // As many rows are drawn as fit, or fewer when the list is short.
        int visible = itemCount > visibleCount ? (int) visibleCount : itemCount;
        for (int i = 0; i < visible; i++) {
            // The colour has to be set first because the row array built on the next line reads
            // GameData.backgroundColor.
            updateItemColor(i + scrollOffset);
            DrawUtil.drawRow(listX, listY + i * (rowHeight + rowMargin), columnWidth, rowHeight,
                    i == selected ? new int[] { 0x9B4636, 0xFF6E76 }
                            : new int[] { 0x9B4636, 0xAD7E52, GameData.backgroundColor },
                    true);
        }
        // Arrows appear only when the list is longer than the window. The up arrow shows while the
        // absolute index is above 0, and the down arrow shows below the last drawn row until the
        // last item is reached.
        if (itemCount > visibleCount) {
            if (selected + scrollOffset > 0) {
                arrowSprite.drawFrame(graphics, 5, 0, listX + (columnWidth >> 1), listY - rowMargin);
            }
            if (selected + scrollOffset < itemCount - 1) {
                arrowSprite.drawFrame(graphics, 6, 0, listX + (columnWidth >> 1),
                        listY + visible * (rowHeight + rowMargin));
            }
        }
        drawItems(graphics, items, listX, listY, scrollOffset, visibleCount, selected, (byte) 20);
    }

    /**
     * When there are more labels than rows, only max labels are drawn, starting at offset and
     * numbered from offset + 1; otherwise every label is drawn and numbered from 1. Each text line
     * is centred in its row: for row 2 with a pitch of 20, rowHeight 16 and fontHeight 14, y is y
     * + 40 + 8 - 7 = y + 41. The sel argument is compared with the window row, so the highlighted
     * text matches the highlighted background.
     */
    private void drawItems(Graphics graphics, String[] labels, int x, int y,
            byte offset, byte max, byte sel, byte align) {
        if (labels.length > max) {
            for (byte row = 0; row < max; row++) {
                DrawUtil.drawText(
                        new StringBuffer().append("  ").append(itemNumberLabel(row + offset + 1)).append(".").append(" ")
                                .append(labels[row + offset]).toString(),
                        x, y + row * (rowHeight + rowMargin) + (rowHeight >> 1) - (GameConfig.fontHeight >> 1),
                        row == sel ? 0xFFFFFE : 0x802A2A, align);
            }
        } else {
            for (byte row = 0; row < labels.length; row++) {
                DrawUtil.drawText(new StringBuffer().append("  ").append(itemNumberLabel(row + 1)).append(".")
                        .append(" ").append(labels[row]).toString(), x,
                        y + row * (rowHeight + rowMargin) + (rowHeight >> 1) - (GameConfig.fontHeight >> 1),
                        row == sel ? 0xFFFFFE : 0x802A2A, align);
            }
        }
    }

    /**
     * Positions 10, 11 and 12 are labelled "*", "0" and "#", following a phone keypad after 1 to
     * 9; other numbers print as plain digits.
     */
    private String itemNumberLabel(int n) {
        switch (n) {
        case 10:
            return "*";
        case 11:
            return "0";
        case 12:
            return "#";
        default:
            return new StringBuffer().append("").append(n).toString();
        }
    }

    /**
     * Key handling runs first and pointer handling second, within the same call. Releasing mask
     * 65536 or 262144 confirms the current row. While 65536 is held, only the left button style
     * changes. Releasing 131072 goes back, or leaves to screen 4 from the top menu, and holding it
     * only restyles the right button. Masks 8192 and 4096 move down and up, and 16384 and 32768 go
     * to the page handlers. Any other input is tried as a numbered shortcut.
     */
    public void update(int key) {
        if (!active) {
            return;
        }
        if (!GameCanvas.getInstance().isReleased(65536)
                && !GameCanvas.getInstance().isReleased(262144)) {
            if (!GameCanvas.getInstance().isPressed(65536)
                    && !GameCanvas.getInstance().isReleased(262144)) {
                if (GameCanvas.getInstance().isReleased(131072)) {
                    GameCanvas.getInstance().rightButtonStyle = 0;
                    if (action == 0) {
                        ScreenManager.getInstance().setScreen(4);
                        // Leaving from the top menu drops the saved path, so no earlier menu can
                        // be restored afterwards.
                        GameData.getInstance().pathList = null;
                    } else {
                        goBack();
                    }
                } else if (GameCanvas.getInstance().isPressed(131072)) {
                    GameCanvas.getInstance().rightButtonStyle = 1;
                } else if (GameCanvas.getInstance().isPressed(8192)) {
                    moveDown();
                } else if (GameCanvas.getInstance().isPressed(4096)) {
                    moveUp();
                } else if (GameCanvas.getInstance().isPressed(16384)) {
                    onNextPage();
                } else if (GameCanvas.getInstance().isPressed(32768)) {
                    onPrevPage();
                } else {
                    selectFromCursor();
                }
            } else {
                GameCanvas.getInstance().leftButtonStyle = 1;
            }
        } else {
            GameCanvas.getInstance().leftButtonStyle = 0;
            dispatchAction(selected, scrollOffset, (byte) 0);
        }
        // A tap outside the frame acts as back. Inside the frame, when the list scrolls, hot spots
        // two thirds of a row wide and one row tall above and below the list scroll by one, and
        // then handleTouchSelection checks the rows and the bottom HUD button.
        if (GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().pointerDown) {
            int visible = itemCount > visibleCount ? (int) visibleCount : itemCount;
            if (GameCanvas.getInstance().isTapOutside(bgX, bgY, bgWidth, bgHeight)) {
                GameCanvas.getInstance().rightButtonStyle = 0;
                if (action == 0) {
                    ScreenManager.getInstance().setScreen(4);
                    GameData.getInstance().pathList = null;
                } else {
                    goBack();
                }
            } else {
                if (itemCount > visibleCount) {
                    if (GameCanvas.getInstance().consumeTap(
                            listX + (columnWidth >> 1) - rowHeight * 1 / 3, listY - rowHeight,
                            rowHeight * 2 / 3, rowHeight)) {
                        moveUp();
                    } else if (GameCanvas.getInstance().consumeTap(
                            listX + (columnWidth >> 1) - rowHeight * 1 / 3,
                            listY + visible * (rowHeight + rowMargin),
                            rowHeight * 2 / 3, rowHeight)) {
                        moveDown();
                    }
                }
                handleTouchSelection();
            }
        }
    }

    /**
     * Turns the pressed key's mask index into an item index, remapped for the listed menus, and
     * activates that item at once. An index past the window keeps it visible on the bottom row.
     * For example, with 11 visible rows, index 11 gives selected 10 and scrollOffset 1. Negative
     * or out-of-range indices do nothing.
     */
    private void selectFromCursor() {
        byte idx = (byte) GameCanvas.getInstance().getPressedMaskIndex();
        switch (action) {
        case -30:
            idx = mapKeyIndex(idx);
            break;
        case -12:
            idx = mapKeyIndex(idx);
            break;
        case -8:
            idx = mapKeyIndex(idx);
            break;
        case -5:
            idx = mapKeyIndex(idx);
            break;
        case -1:
            idx = mapKeyIndex(idx);
            break;
        case 0:
            idx = mapKeyIndex(idx);
            break;
        }
        if (idx >= 0 && idx < items.length) {
            if (idx >= visibleCount) {
                selected = (byte) (visibleCount - 1);
                scrollOffset = (byte) (idx - visibleCount + 1);
            } else {
                selected = idx;
                scrollOffset = 0;
            }
            dispatchAction(selected, scrollOffset, (byte) 0);
        }
    }

    // Swaps indices 9 and 10 so the key order matches the "*" / "0" labels.
    private byte mapKeyIndex(byte key) {
        switch (key) {
        case 9:
            key = 10;
            break;
        case 10:
            key = 9;
            break;
        case 11:
            key = 11;
            break;
        }
        return key;
    }

    private void onPrevPage() {
    }

    private void onNextPage() {
    }

    /**
     * At the top row, this scrolls the window up by one and stops at offset 0; otherwise it only
     * moves the highlight. There is no wrap to the end.
     */
    private void moveUp() {
        if (selected <= 0) {
            selected = 0;
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        } else {
            selected--;
        }
    }

    /**
     * The last reachable row is the smaller of visibleCount and the item count, minus one. Below
     * it, the highlight moves down. At it, the window scrolls instead, and scrollOffset is clamped
     * to length - visibleCount. For example, 14 items with 11 visible stop at offset 3, showing
     * items 3 to 13.
     */
    private void moveDown() {
        if (selected < (visibleCount < items.length ? visibleCount - 1 : items.length - 1)) {
            selected++;
        } else {
            byte cnt = visibleCount;
            if (visibleCount > items.length) {
                cnt = (byte) items.length;
            }
            selected = (byte) (cnt - 1);
            scrollOffset++;
            if (scrollOffset >= items.length - visibleCount + 1) {
                scrollOffset = (byte) (items.length - visibleCount);
            }
        }
    }

    /**
     * Each path entry is a byte array holding the menu code, an index, an offset and a flag.
     * setAction is called first because it resets the selection, and the saved position is applied
     * after it. Flag 1 means entry[1] is an absolute index, which is fitted into the window as in
     * selectFromCursor; any other flag restores the row and offset as stored. The used entry is
     * removed, and an emptied list becomes null, so the next back leaves to screen 4.
     */
    public void restorePrevious() {
        if ((GameData.getInstance().pathList == null) || (GameData.getInstance().pathList.isEmpty())) {
            ScreenManager.getInstance().setScreen(4);
            GameData.getInstance().pathList = null;
        } else {
            byte last = (byte) (GameData.getInstance().pathList.size() - 1);
            byte[] entry = (byte[]) (byte[]) GameData.getInstance().pathList.elementAt(last);
            action = (byte) 0;
            setAction(entry[0]);
            if (entry[3] == 1) {
                if (entry[1] > visibleCount - 1) {
                    selected = (byte) (visibleCount - 1);
                    scrollOffset = (byte) (entry[1] - visibleCount + 1);
                } else {
                    selected = entry[1];
                    scrollOffset = 0;
                }
            } else {
                selected = entry[1];
                scrollOffset = entry[2];
            }
            GameData.getInstance().pathList.removeElementAt(last);
            if (GameData.getInstance().pathList.isEmpty()) {
                GameData.getInstance().pathList = null;
            }
            GameCanvas.getInstance().setDialogOpen(false);
        }
    }

    /**
     * Every choice is first reported to GameHud.addEntry with the window row and offset. The
     * handler then gets index + offset as one absolute item index, cast to a byte. Code -3 only
     * goes back, and codes without a case do nothing more.
     */
    private void dispatchAction(byte index, byte offset, byte flag) {
        GameHud.getInstance().addEntry(action, index, offset, flag);
        byte combined = (byte) (index + offset);
        switch (action) {
        case 60:
            handleInfoItem(combined);
            break;
        case -30:
            handleQuickMenuItem(combined);
            break;
        case -19:
            handleMainItem(combined);
            break;
        case -18:
            handleToolsItem(combined);
            break;
        case -17:
            handleModeItem(combined);
            break;
        case -16:
            handleOptionItem(combined);
            break;
        case -15:
            handleGroupItem(combined);
            break;
        case -13:
            handleMediaItem(combined);
            break;
        case -12:
            handleHelpItem(combined);
            break;
        case -9:
            handleItemMenu(combined);
            break;
        case -6:
            handleSourceItem(combined);
            break;
        case -5:
            handleProfileItem(combined);
            break;
        case -4:
            handleSettingsItem(combined);
            break;
        case -3:
            goBack();
            break;
        case -2:
            handleStatusItem(combined);
            break;
        case -1:
            handleNotifyItem(combined);
            break;
        case 0:
            handleExtraItem(combined);
            break;
        default:
            break;
        }
    }

    /**
     * Matches the chosen label by substring against settingsItems entries 1, 0 and 2, in that
     * order. A paused HUD blocks the first two with busyMsg. Whichever branch runs, the menu ends
     * on screen 4.
     */
    private void handleItemMenu(byte index) {
        if (items[index].indexOf(PartyData.settingsItems[1]) != -1) {
            if (GameHud.getInstance().paused) {
                GameCanvas.getInstance().enqueueMessage(PartyData.busyMsg);
            } else {
                GameHud.getInstance().handleCommand((byte) 14);
            }
        } else if (items[index].indexOf(PartyData.settingsItems[0]) != -1) {
            if (GameHud.getInstance().paused) {
                GameCanvas.getInstance().enqueueMessage(PartyData.busyMsg);
            } else {
                // A cooldownStart of 0 skips the 30-minute check in the help and quick menus, so
                // this clears any pending wait.
                GameData.getInstance().cooldownStart = 0;
                ScreenManager.getInstance().setScreen((byte) 7);
                MenuController.getInstance().sendAction((byte) 10, Drawable.defaultName, (byte) 2);
                GameCanvas.getInstance().setDialogOpen(true);
                PacketHandler.getInstance().updateGameMode();
                PacketHandler.getInstance().updateView();
                PacketSender.getInstance().sendCodeS();
            }
        } else if (items[index].indexOf(PartyData.settingsItems[2]) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendCodeB();
        }
        ScreenManager.getInstance().setScreen(4);
    }

    /**
     * Opens one of two dialogs depending on which chat label the chosen item contains; other items
     * do nothing.
     */
    private void handleInfoItem(byte index) {
        if (items[index].indexOf(PartyData.chatItems[0]) != -1) {
            GameHud.getInstance().openDialog((byte) -81, items[index]);
        } else if (items[index].indexOf(PartyData.chatItems[1]) != -1) {
            GameHud.getInstance().openDialog((byte) 60, items[index]);
        }
    }

    /**
     * Rows 0 to 4 each store a different GameData measure in moveDirection, open their own dialog
     * and send the matching request, with directionB cleared first. Any other row only clears
     * directionB.
     */
    private void handleSourceItem(byte index) {
        GameData.getInstance().directionB = 0;
        switch (index) {
        case 0:
            GameData.getInstance().moveDirection = GameData.getInstance().tileWidthPx;
            GameHud.getInstance().openDialog((byte) 10, items[index]);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendOptionalValueD((byte) 1, (byte) 0, 0);
            break;
        case 1:
            GameData.getInstance().moveDirection = GameData.getInstance().cellWidthPx;
            GameHud.getInstance().openDialog((byte) 37, items[index]);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendOptionalValueB((byte) 1, (byte) 0, 0);
            break;
        case 2:
            GameData.getInstance().moveDirection = GameData.getInstance().tileHeightPx;
            GameHud.getInstance().openDialog((byte) 36, items[index]);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendFlaggedValue((byte) 1, (byte) 0, 0);
            break;
        case 3:
            GameData.getInstance().moveDirection = GameData.getInstance().screenHeightPx;
            GameHud.getInstance().openDialog((byte) 38, items[index]);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendOptionalValueC((byte) 1, (byte) 0, 0);
            break;
        case 4:
            GameData.getInstance().moveDirection = GameData.getInstance().marginX;
            GameHud.getInstance().openDialog((byte) 39, items[index]);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendMoveAmounts((byte) 1, (byte) 0, 0, -1, (byte) 0);
            break;
        }
    }

    private void handleProfileItem(byte index) {
        // Acts only when the label still contains the toolItems entry at the same index; rows 0 to
        // 4 have actions.
        if (items[index].indexOf(PartyData.toolItems[index]) != -1) {
            switch (index) {
            case 0:
                GameHud.getInstance().openDialog((byte) -7, items[index]);
                break;
            case 1:
                GameData.getInstance().moveDirection = GameData.getInstance().tileWidthPx;
                GameHud.getInstance().openDialog((byte) 10, PartyData.toolItems[this.selected]);
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendOptionalValueD((byte) 1, (byte) 0, 0);
                break;
            case 2:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendByteE((byte) 1);
                break;
            case 3:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendFiveBytes((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                break;
            case 4:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendCodeB();
                break;
            }
        }
    }

    private void goBack() {
        restorePrevious();
    }

    /**
     * Row 0 resets to screen 4 and then shows screen 7 with a default-name action before updating
     * game mode and view and sending a request. Row 3 sends connectMode as a decimal string
     * together with the short 1.
     */
    private void handleHelpItem(byte index) {
        switch (index) {
        case 0:
            ScreenManager.getInstance().setScreen(4);
            ScreenManager.getInstance().setScreen((byte) 7);
            MenuController.getInstance().sendAction((byte) 10, Drawable.defaultName, (byte) 2);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketHandler.getInstance().updateGameMode();
            PacketHandler.getInstance().updateView();
            PacketSender.getInstance().sendCodeF();
            break;
        case 1: {
            // goBack runs before the cooldown check, so the menu returns to the previous level
            // whether or not the action is allowed.
            goBack();
            // Allowed once per 30 minutes; otherwise report the minutes left.
            int elapsed = (int) (System.currentTimeMillis() - GameData.getInstance().cooldownStart);
            if (GameData.getInstance().cooldownStart != 0 && elapsed < 1800000) {
                // Whole minutes are rounded down: with 10 minutes elapsed, (1800000 - 600000) /
                // 60000 gives 20.
                int minutes = (1800000 - elapsed) / 60000;
                GameCanvas.getInstance().enqueueMessage(
                        new StringBuffer().append(minutes).append(strings.get(13)).toString());
                break;
            }
            ActiveSession.getInstance().InfoBuild((byte) -70);
            break;
        }
        case 2:
            GameHud.getInstance().openDialog((byte) -84, items[index]);
            break;
        case 3:
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendNameWithShort(
                    new StringBuffer().append("").append(GameConfig.connectMode).toString(), (short) 1);
            break;
        case 4:
            GameHud.getInstance().openDialog((byte) -87, items[index]);
            break;
        }
    }

    /**
     * Row 0 leaves to screen 4 before building info 40. Row 1 opens a dialog, refreshes
     * ActionController and sets exitPending, which the next setAction clears.
     */
    private void handleSettingsItem(byte index) {
        switch (index) {
        case 0:
            ScreenManager.getInstance().setScreen(4);
            ActiveSession.getInstance().InfoBuild((byte) 40);
            break;
        case 1:
            GameHud.getInstance().openDialog((byte) 42, items[index]);
            ActionController.getInstance().redraw = true;
            ActionController.getInstance().updateItemCount();
            GameHud.getInstance().exitPending = true;
            break;
        }
    }

    /**
     * Acts only when the label contains extraItems at the same index. Row 0 opens the contact
     * submenu in place, and rows 1, 3 and 6 set levelX to 1 before their dialog or request.
     */
    private void handleNotifyItem(byte index) {
        if (items[index].indexOf(PartyData.extraItems[index]) != -1) {
            switch (index) {
            case 0:
                setAction((byte) -4);
                break;
            case 1:
                GameData.getInstance().levelX = 1;
                GameHud.getInstance().openDialog((byte) -31, items[index]);
                break;
            case 2:
                GameHud.getInstance().openDialog((byte) 35, items[index]);
                break;
            case 3:
                GameData.getInstance().levelX = 1;
                GameHud.getInstance().openDialog((byte) -48, items[index]);
                break;
            case 4:
                GameCanvas.getInstance().setDialogOpen(true);
                GameHud.getInstance().openDialog((byte) -36, items[index]);
                PacketSender.getInstance().sendGroupListRequest();
                break;
            case 5:
                // This action needs a guild name; without one the menu goes back and shows a
                // message instead.
                if ((Hero.instance.guildName == null) || (Hero.instance.guildName.equals(""))) {
                    goBack();
                    GameCanvas.getInstance().enqueueMessage(strings.get(14));
                } else {
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendContactAction((byte) 1, (byte) 1, 1);
                }
                break;
            case 6:
                GameData.getInstance().levelX = 1;
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendByteH((byte) 1);
                break;
            case 7:
                GameCanvas.getInstance().enqueueMessage(Strings.unavailableText);
                break;
            }
        }
    }

    /**
     * Row 0 closes the whole menu stack and releases the HUD. Row 1 sets isLocked and sends the
     * world map's layer count and layer.
     */
    private void handleStatusItem(byte index) {
        if (items[index].indexOf(PartyData.questItems[index]) != -1) {
            switch (index) {
            case 0:
                ScreenManager.getInstance().setScreen(4);
                GameData.getInstance().pathList = null;
                GameHud.getInstance().release();
                break;
            case 1:
                GameData.getInstance().isLocked = true;
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendConditionalValue((byte) 0, WorldMap.getInstance().layerCount,
                        WorldMap.getInstance().layer, 0);
                break;
            }
        }
    }

    private void handleOptionItem(byte index) {
        if (items[index].indexOf(PartyData.optionItems[index]) != -1) {
            switch (index) {
            case 0:
                // When a table for key 0 is cached, it opens the dialog from that table and stops
                // at the break. Otherwise it shows a message and requests the data with
                // sendShortB(0).
                if (GameData.getInstance().tableMap != null && !GameData.getInstance().tableMap.isEmpty()) {
                    Hashtable hashtable = (Hashtable) GameData.getInstance().tableMap.get(new Integer(0));
                    GameHud.getInstance().openDialog((byte) -11, PartyData.optionItems[0]);
                    ActionController.getInstance().updateFromMap(hashtable, GameData.getInstance().account.getId());
                    ActionController.getInstance().setSoftKeys(1, 100, 2);
                    break;
                }
                GameCanvas.getInstance().enqueueMessage(strings.get(15));
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendShortB((short) 0);
                break;
            case 1:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendCodeT();
                break;
            case 2:
                setAction((byte) -17);
                break;
            case 3:
                goBack();
                break;
            }
        }
    }

    /**
     * Row 0 sends the same request as the fallback for option row 0; rows 1 and 2 show the
     * unavailable text, and row 3 goes back.
     */
    private void handleModeItem(byte index) {
        if (items[index].indexOf(PartyData.modeItems[index]) != -1) {
            switch (index) {
            case 0:
                GameCanvas.getInstance().enqueueMessage(strings.get(15));
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendShortB((short) 0);
                break;
            case 1:
                GameCanvas.getInstance().enqueueMessage(Strings.unavailableText);
                break;
            case 2:
                GameCanvas.getInstance().enqueueMessage(Strings.unavailableText);
                break;
            case 3:
                goBack();
                break;
            }
        }
    }

    private void handleToolsItem(byte index) {
        if (items[index].indexOf(PartyData.noticeItems[index]) != -1) {
            switch (index) {
            case 0:
                // footerText is cleared before the request menu is opened, so handleMainItem
                // treats the next choice as having no footer.
                GameData.getInstance().footerText = null;
                setAction((byte) -19);
                break;
            case 1:
                ActiveSession.getInstance().InfoBuild((byte) -23);
                break;
            case 2:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendByteF((byte) 1);
                break;
            case 3:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendByteF((byte) 2);
                break;
            }
        }
    }

    /**
     * Fields of the chosen event queue entry are used by index: 2 is a key, 5 is the prompt label
     * and 6 is a tag. menuList is rebuilt from the buttonList entries whose field 2 equals the
     * key. A tag without "card" or "CARD" opens a confirmation on screen 7, with footerText and
     * message 134 added when the footer is set. Otherwise the item record is sent at once, in its
     * extended form when a footer is set, and info -19 is built. GameData.language is set to the
     * chosen index.
     */
    private void handleMainItem(byte index) {
        if (items[index].indexOf(PartyData.requestLabels[index]) != -1) {
            GameData.language = index;
            GameData.getInstance().menuList = new Vector(2, 2);
            String key = ((String[]) GameData.getInstance().eventQueue.elementAt(index))[2];
            for (int i = 0; i < GameData.getInstance().buttonList.size(); i++) {
                if (key.equals(
                        ((String[]) GameData.getInstance().buttonList.elementAt(i))[2])) {
                    GameData.getInstance().menuList
                            .addElement(GameData.getInstance().buttonList.elementAt(i));
                }
            }
            String tag = ((String[]) GameData.getInstance().eventQueue.elementAt(index))[6];
            if ((tag.indexOf("card") == -1) && (tag.indexOf("CARD") == -1)) {
                ScreenManager.getInstance().setScreen((byte) 7);
                String label = ((String[]) GameData.getInstance().eventQueue.elementAt(index))[5];
                if ((GameData.getInstance().footerText != null)
                        && (!GameData.getInstance().footerText.equals(""))) {
                    label = new StringBuffer().append(label).append(" ")
                            .append(strings.get(134)).append(" ")
                            .append(GameData.getInstance().footerText)
                            .append(" ?").toString();
                }
                MenuController.getInstance().sendAction((byte) -16, label, (byte) 2);
            } else {
                GameCanvas.getInstance().setDialogOpen(true);
                if ((GameData.getInstance().footerText != null)
                    && (!GameData.getInstance().footerText.equals(""))) {
                    PacketSender.getInstance().sendItemRecordExtended(0,
                            GameData.getInstance().footerText, GameConfig.clientVersion, "userid",
                            GameConfig.connectMode);
                } else {
                    PacketSender.getInstance().sendItemRecord(0, GameConfig.clientVersion, "userid",
                            GameConfig.connectMode);
                }
                ActiveSession.getInstance().InfoBuild((byte) -19);
            }
        }
    }

    private void handleGroupItem(byte index) {
        if (items[index].indexOf(GameData.getInstance().tabLabels[index]) != -1) {
            // Passes the chosen index as a decimal string to dialog -51.
            GameHud.getInstance().openDialog((byte) -51, new StringBuffer().append("").append(index).toString());
        }
    }

    /**
     * Row 0 opens dialog 61 titled from message 16; row 1 shows the unavailable text.
     */
    private void handleMediaItem(byte index) {
        if (items[index].indexOf(PartyData.shopItems[index]) != -1) {
            switch (index) {
            case 0:
                GameHud.getInstance().openDialog((byte) 61, strings.get(16));
                break;
            case 1:
                GameCanvas.getInstance().enqueueMessage(Strings.unavailableText);
                break;
            }
        }
    }

    /**
     * Two case layouts exist. When isSoundOn is false, index 4 opens the option submenu (-16) and
     * each later case moves down by one, so the same action sits at index n in one layout and n +
     * 1 in the other; for example, the chat submenu (60) is case 8 with sound on and case 9 with
     * it off.
     */
    private void handleExtraItem(byte index) {
        if (GameData.getInstance().isSoundOn) {
            switch (index) {
            case 0:
                setAction((byte) -5);
                break;
            case 1:
                GameCanvas.getInstance().enqueueMessage(Strings.unavailableText);
                break;
            case 2:
                setAction((byte) -6);
                break;
            case 3:
                setAction((byte) -1);
                break;
            case 4:
                setAction((byte) -2);
                break;
            case 5:
                GameHud.getInstance().openDialog((byte) 63, items[index]);
                break;
            case 6:
                setAction((byte) -13);
                break;
            case 7:
                setAction((byte) -12);
                break;
            case 8:
                setAction((byte) 60);
                break;
            case 9:
                ScreenManager.getInstance().setScreen((byte) 7);
                MenuController.getInstance().sendAction((byte) 116, strings.get(17), (byte) 2);
                break;
            case 10:
                GameData.getInstance().isScrolling = true;
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendByteJ((byte) 0);
                break;
            }
        } else {
            switch (index) {
            case 0:
                setAction((byte) -5);
                break;
            case 1:
                GameCanvas.getInstance().enqueueMessage(Strings.unavailableText);
                break;
            case 2:
                setAction((byte) -6);
                break;
            case 3:
                setAction((byte) -1);
                break;
            case 4:
                setAction((byte) -16);
                break;
            case 5:
                setAction((byte) -2);
                break;
            case 6:
                GameHud.getInstance().openDialog((byte) 63, items[index]);
                break;
            case 7:
                setAction((byte) -13);
                break;
            case 8:
                setAction((byte) -12);
                break;
            case 9:
                setAction((byte) 60);
                break;
            case 10:
                ScreenManager.getInstance().setScreen((byte) 7);
                MenuController.getInstance().sendAction((byte) 116, strings.get(17), (byte) 2);
                break;
            case 11:
                GameData.getInstance().isScrolling = true;
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendByteJ((byte) 0);
                break;
            }
        }
    }

    /**
     * With isSoundOn true, the index is shifted up by two before the switch, which means row 0
     * runs case 2; cases 0 and 1 are reached only with sound off. The unshifted row is kept for
     * reading labels from items. Several cases repeat actions found in the other handlers, such as
     * the guild action in case 8, the 30-minute cooldown in case 9 and the screen 7 sequence in
     * case 11.
     */
    private void handleQuickMenuItem(byte index) {
        byte row = index;
        if (GameData.getInstance().isSoundOn) {
            index += 2;
        }
        switch (index) {
        case 0:
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendCodeT();
            break;
        case 1:
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendShortB((short) 0);
            break;
        case 2:
            setAction((byte) -6);
            break;
        case 3:
            GameHud.getInstance().openDialog((byte) 61, items[row]);
            break;
        case 4:
            GameHud.getInstance().openDialog((byte) -7, items[row]);
            break;
        case 5:
            ScreenManager.getInstance().setScreen(4);
            ActiveSession.getInstance().InfoBuild((byte) 40);
            break;
        case 6:
            GameData.getInstance().levelX = 1;
            GameHud.getInstance().openDialog((byte) -31, items[row]);
            break;
        case 7:
            GameHud.getInstance().openDialog((byte) 35, items[row]);
            break;
        case 8:
            // Without a guild name, the menu goes back and shows message 14, as in
            // handleNotifyItem.
            if (Hero.instance.guildName != null && !Hero.instance.guildName.equals("")) {
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendContactAction((byte) 1, (byte) 1, 1);
                break;
            }
            goBack();
            GameCanvas.getInstance().enqueueMessage(strings.get(14));
            break;
        case 9: {
            goBack();
            int elapsed = (int) (System.currentTimeMillis() - GameData.getInstance().cooldownStart);
            if (GameData.getInstance().cooldownStart != 0 && elapsed < 1800000) {
                int minutes = (1800000 - elapsed) / 60000;
                GameCanvas.getInstance().enqueueMessage(
                        new StringBuffer().append(minutes).append(strings.get(13)).toString());
                break;
            }
            ActiveSession.getInstance().InfoBuild((byte) -70);
            break;
        }
        case 10:
            GameHud.getInstance().openDialog((byte) 60, items[row]);
            break;
        case 11:
            ScreenManager.getInstance().setScreen(4);
            ScreenManager.getInstance().setScreen((byte) 7);
            MenuController.getInstance().sendAction((byte) 10, Drawable.defaultName, (byte) 2);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketHandler.getInstance().updateGameMode();
            PacketHandler.getInstance().updateView();
            PacketSender.getInstance().sendCodeF();
            break;
        }
    }

    /**
     * Returns early while no list is loaded. The list hit area leaves out the trailing margin, and
     * the row is worked out from pointerY. For example, with a pitch of 20, a tap 45 pixels below
     * listY gives row 2, which is combined with scrollOffset when it is dispatched. A 32 by 32
     * area centred on the HUD's bottom label acts as back, or leaves to screen 4 from the top
     * menu.
     */
    private void handleTouchSelection() {
        if (items == null) {
            return;
        }
        if (GameCanvas.getInstance().consumeTap(listX, listY, columnWidth, listHeight - rowMargin)) {
            // A tap on the selected row activates it; elsewhere it only moves the selection.
            byte row = (byte) ((GameCanvas.getInstance().pointerY - listY) / (rowHeight + rowMargin));
            if (this.selected == row) {
                dispatchAction(row, scrollOffset, (byte) 0);
            } else {
                this.selected = row;
            }
        }
        if (GameCanvas.getInstance().consumeTap(GameHud.getInstance().bottomLabelX - 16,
                GameHud.getInstance().bottomY - 16, 32, 32)) {
            if (action == 0) {
                ScreenManager.getInstance().setScreen(4);
                GameData.getInstance().pathList = null;
            } else {
                goBack();
            }
        }
    }
}
