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
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ActionController implements Layer {
    /**
     * Declared before the label fields because their initializers read from it, and Java runs
     * field initializers in textual order; if it were moved below them, it would still be null
     * when they run.
     */
    final StringTable menuDict = new StringTable("MenuUIDict.bin");
    public boolean active = false;
    private StringTable faceDict = new StringTable("TempFaceDictTwo.bin");
    public boolean toggled;
    /**
     * Static, so the two sprites that drawLoading loads on its first call, while this is still
     * null, are shared by every instance.
     */
    public static Sprite[] cursorImages = null;
    private final String emptyText2 = menuDict.getString(48);
    public final String exitLabel2 = menuDict.getString(56);
    public final String backLabel3 = menuDict.getString(66);
    public final String labelCancel3 = menuDict.getString(67);
    public final String cancelLabel = menuDict.getString(70);
    public final String emptyText = menuDict.getString(90);
    public final String exitLabel = menuDict.getString(91);
    public final String hintText2 = menuDict.getString(102);
    public final String confirmLabel = menuDict.getString(106);
    public final String creditsText = menuDict.getString(118);
    /**
     * Used together with scrollOffset2 as a position inside the window plus the window start:
     * adjustScroll moves one of them and compensates with the other, so the row they point to
     * stays the same when it can.
     */
    public short selectedIndex;
    public short scrollOffset2;
    public byte visibleRows;
    public byte phase;
    public byte mode;
    /**
     * Recomputed at the top of each draw method: it is the scroll track width while the bar is
     * visible, else 0, so right-anchored columns stay clear of the track.
     */
    public int topInset;
    public String title = "";
    private String subtitle = "";
    public String currentHint = "";
    public int currentIcon;
    public String[] wrappedLines;
    /**
     * Row count set by the loaders and by drawThemeDetail; drawTitle passes it to the progress bar
     * as the total.
     */
    public short itemCount2;
    public Keypad cursor = new Keypad();
    public ScrollableText canvasPanel;
    private String[] args;
    public byte cursorState;
    public String bannerText;
    public int currentIndex;
    private LayoutGrid baseLayout;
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
    String helpText = menuDict.getString(186);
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
                    PacketSender.getInstance().sendRequest((byte) 1, (byte) 1, "");
                    openPanel((byte) -31, Drawable.tabTitleOne);
                    break;
                case 1:
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendRequest((byte) 1, (byte) 2, "");
                    openPanel((byte) -32, Drawable.tabTitleTwo);
                    break;
                case 2:
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendRequest((byte) 1, (byte) 3, "");
                    openPanel((byte) -33, Drawable.tabTitleThree);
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
            setPaging(1, 4, 2);
        } else {
            this.itemCount2 = (short) items.size();
            // Rows fit between the header and footer: (screenHeight - 38 - 31 - 12 - fontHeight +
            // 4) / fontHeight, e.g. height 320 and font 16 give 227 / 16 = 14.
            this.visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
            adjustScroll(this.itemCount2, getCursorIndex(), (short) this.visibleRows);
            setPaging(1, 4, 2);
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
        drawItemRowsPlaceholder(graphics, this.mode, GameData.getInstance().regionList, (short) 12, (short) (top + 1), this.selectedIndex, this.scrollOffset2, this.visibleRows);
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
            setPaging(1, 100, 2);
        } else {
            this.itemCount2 = (short) GameData.getInstance().logList.size();
            this.visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
            if (Byte.parseByte(((String[]) ((Vector) GameData.getInstance().indexTable.get(new Integer(this.categoryId))).elementAt(this.itemId))[3]) == 1) {
                setPaging(1, 4, 2);
            } else {
                setPaging(1, 100, 2);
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
            drawItemRowsPlaceholder(graphics, this.mode, GameData.getInstance().logList, (short) 12, (short) (top + 1), this.selectedIndex, this.scrollOffset2, this.visibleRows);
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
        int color = slot.available ? 0 : GameConfig.colorPalette[0];
        byte level = slot.level;
        String label = slot.label;
        String description = slot.description;
        int total = slot.total;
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
        drawItemRowsPlaceholder(graphics, this.mode, GameData.getInstance().spriteList, (short) 12, (short) ((GameConfig.fontHeight / 2) + 38), this.selectedIndex, this.scrollOffset2, this.visibleRows);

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
        Item item = (Item) GameData.getInstance().regionList.elementAt(index);
        this.currentIcon = item.iconIndex;
        this.subtitle = item.subtitle;
        this.wrappedLines = TextUtil.wrapLines(item.text, TextUtil.getInnerRightEdge());
        resetScroll();
        setPaging(1, 100, 2);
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
            MailBox.getInstance().status = 1;
        }
        setPaging(1, 4, 2);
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
        setPaging(1, 4, 2);
    }

    /**
     * Builds four newline-separated lines: sender, subtitle, preview and timestamp, each after its
     * dictionary prefix. The text is laid out in a dialog titled with dialogTitle. An empty list
     * only sets paging and opens nothing.
     */
    public void showItemInfo(short selectedIndex2) {
        if (GameData.getInstance().regionList == null || GameData.getInstance().regionList.isEmpty()) {
            setPaging(1, 100, 2);
            return;
        }
        MailEntry entry = (MailEntry) GameData.getInstance().regionList.elementAt(selectedIndex2);
        this.subtitle = entry.subtitle;
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer().append(this.menuDict.getString(174)).append(entry.sender).toString());
        buffer.append("\n");
        buffer.append(new StringBuffer().append(this.menuDict.getString(175)).append(this.subtitle).toString());
        buffer.append("\n");
        buffer.append(new StringBuffer().append(this.menuDict.getString(176)).append(entry.preview).toString());
        buffer.append("\n");
        buffer.append(new StringBuffer().append(this.menuDict.getString(177)).append(entry.timestamp).toString());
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
        GameCanvas.getInstance().drawTitleBar(graphics, this.title);
        // canvasPanel must already be set before this runs.
        this.canvasPanel.draw(graphics);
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
            drawItemRowsPlaceholder(graphics, this.mode, items, (short) 12, (short) listY, this.selectedIndex, this.scrollOffset2, this.visibleRows);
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
                DrawUtil.drawString(this.menuDict.getString(178), GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 16777215, 17);
            }
        }
    }

    private void drawLoading(Graphics graphics, Vector items) {
        drawTitle(graphics, this.title);
        int top = 42;
        int bottom = GameConfig.screenHeight - 30 - GameConfig.fontHeight - 10;
        this.topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;
        String text = new StringBuffer().append(this.menuDict.getString(179)).append(GameData.getInstance().stageNumber).append(this.menuDict.getString(180)).toString();
        int textX = (GameConfig.screenWidth - GameConfig.defaultFont.stringWidth(text)) >> 1;
        int textY = (GameConfig.screenHeight - GameConfig.fontHeight) - 6 - 4;
        DrawUtil.drawString(text, textX, textY, 0, 20);
        if (cursorImages == null) {
            cursorImages = new Sprite[2];
            // Both sprites share base path 181 and differ only in the index appended to it.
            for (int i = 0; i < cursorImages.length; i++) {
                String path = this.menuDict.getString(181);
                cursorImages[i] = ImageLoader.loadSprite(1, ImageLoader.buildPath(path, new StringBuffer().append(i).append("").toString()), path, path, "ui");
            }
        }
        GameCanvas.getInstance().drawDialogAt(graphics, cursorImages[0], 0, 4, (GameConfig.screenWidth >> 1) - 36, textY + (GameConfig.fontHeight >> 1));
        GameCanvas.getInstance().drawDialogAt(graphics, cursorImages[1], -1, 6, (GameConfig.screenWidth >> 1) + 36, textY + (GameConfig.fontHeight >> 1));
        if (items != null) {
            drawItemRowsPlaceholder(graphics, this.mode, items, (short) 12, (short) top, this.selectedIndex, this.scrollOffset2, this.visibleRows);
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
            String[] lines = TextUtil.wrapLines(new StringBuffer().append(this.menuDict.getString(175)).append(theme.caption).toString(), GameConfig.screenWidth - 36 - this.topInset);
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
            String[] detailLines = TextUtil.wrapLines(new StringBuffer().append(this.menuDict.getString(182)).append(theme.detail).toString(), GameConfig.screenWidth - 36 - this.topInset);
            DrawUtil.fillRect(12, rowY, GameConfig.screenWidth - 24 - this.topInset, GameConfig.fontHeight * detailLines.length, new int[]{15195580}, true);
            for (int i = 0; i < detailLines.length; i++) {
                if (i == 0) {
                    DrawUtil.drawString(detailLines[0], 14, rowY + 1, 0, 20);
                } else {
                    DrawUtil.drawString(new StringBuffer().append(" ").append(detailLines[i]).toString(), 14, rowY + 1, 0, 20);
                }
                rowY += GameConfig.fontHeight;
            }
            if (theme.children != null) {
                Vector children = theme.children;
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
}
