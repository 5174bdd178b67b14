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
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the menu dictionaries, cached labels and the per-pass drawing state read by the row
 * painters.
 */
public class ActionController
implements Layer {


    /**
     * Java runs field initializers in textual order, so this dictionary must stay declared above
     * the label fields that read from it. tempFaceDict likewise stays above labelFace.
     */
    final StringTable menuDict = new StringTable("MenuUIDict.bin");
    public boolean active = false;
    private StringTable tempFaceDict = new StringTable("TempFaceDictTwo.bin");
    public boolean active2;
    private final String menuCaption = menuDict.get(11);
    private final String menuPrompt = menuDict.get(19);
    private final String labelFace = tempFaceDict.get(96);
    private final String emptyText = menuDict.get(48);
    public final String labelClear = menuDict.get(75);
    public final String labelSkip = menuDict.get(76);
    public final String hintText2 = menuDict.get(102);
    public final String confirmLabel = menuDict.get(106);
    public final String labelMark = menuDict.get(115);
    public short selectedIndex;
    /**
     * Horizontal room kept clear for the scroll bar: ScrollableText.trackWidth while the canvas
     * bar is visible, half of it for theme rows, else 0.
     */
    public int topInset;
    public String[] detailLines;
    public SelectionCursor cursor = new SelectionCursor();
    public final String footerText = menuDict.get(162);
    /**
     * Chooses the painter variant for list types 61, 63 and -7, and the row height used for types
     * 61 and -55.
     */
    public byte cursorState;
    public String bannerText;
    /**
     * Chooses which side of the slot entries list type 35 shows: 0 shows side 1, 1 shows side 2.
     */
    public byte faceIndex;
    /**
     * counterA and stepCount count the type-35 rows drawn so far for each side, so matching rows
     * stack with no gaps. drawRows clears them after every pass.
     */
    public byte counterA = 0;
    public byte stepCount = 0;
    public int activeSlot;
    /**
     * Raised once for each group-1 row that type -48 draws, and cleared at the end of drawRows.
     * logLevel does the same for group-2 rows.
     */
    public static byte debugLevel = 0;
    public static byte logLevel = 0;
    String hintText3 = menuDict.get(184);
    String helpText = menuDict.get(186);
    /**
     * Set by setScrollText when the measured text is wider than maxWidth.
     */
    private boolean pendingExit;
    private short scrollOffset;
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
            Overlay.getInstance().drawRowBackground(n, n2 + n3 * 2 * selectedScroll, GameConfig.minX - 24 - topInset, 2 * selectedScroll);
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
                    this.drawSlotCell(g, (SlotEntry) c.elementAt(n9 + n6), n7, (short) (n2 + n9 * fontHeight2), n9, n3);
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
                    TextUtil.drawScrollingText(((String[]) c.elementAt(n9 + n6))[3], n7, n2 + n9 * GameConfig.fontHeight, GameConfig.minX - 24, 0, 1, true);
                    break;
                }
                case -15: {
                    g.setColor(0);
                    TextUtil.drawScrollingText(((String[]) c.elementAt(n9 + n6))[0], n7, n2 + n9 * GameConfig.fontHeight, GameConfig.minX - 24, 0, 1, true);
                    break;
                }
                case -7: {
                    // Draws only in cursorState 3, and it takes entries from GameData's
                    // historyList. The list c only limits how many rows are drawn.
                    if (cursorState != 3) break;
                    if (fontHeight2 == 0) {
                        fontHeight2 = GameConfig.fontHeight;
                    }
                    this.paintMenuItem(g, (ItemInfo) GameData.getInstance().historyList.elementAt(n9 + n6), n7, (short) (n2 + n9 * fontHeight2), n9, n3);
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
        Image drawableImage = GameHud.getInstance().getCachedImage(itemData.iconId);
        if (drawableImage != null) {
            GameHud.getInstance().drawCenteredImage(g, drawableImage, n, n2, b);
        }
        if (itemData.quantity > 1) {
            GameHud.getInstance().drawSmallNumber(g, itemData.quantity, n, n2 + 11);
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
        int availableWidth = GameConfig.minX - 24 - this.topInset - GameData.getInstance().okImage.getWidth() - 4;
        // The colour depends on how levelValue compares with the hero's tick; see colorFor.
        int color = this.colorFor(itemEntry.levelValue);
        TextUtil.drawScrollingText(itemEntry.text, n, n2, availableWidth, color, 1, n4 == n3);
        if (itemEntry.hasIcon && GameData.getInstance().okImage != null) {
            GameHud.getInstance().drawCenteredImage(g, GameData.getInstance().okImage, (short) (GameConfig.minX - 12 - this.topInset), n2, (byte) 24);
        }
    }

    /**
     * Text gets the left half of the screen; for example, minX 240 with spaceWidth 4 gives 120 -
     * 12 - 4 = 104 pixels. The label is right-aligned at the right margin.
     */
    private void drawItemEntryCentered(Graphics g, ItemEntry itemEntry, short n, short n2, short n3, short n4) {
        this.topInset = GameCanvas.getInstance().barVisible ? (int)ScrollableText.trackWidth : 0;
        int availableWidth = (GameConfig.minX >> 1) - 12 - GameConfig.spaceWidth;
        this.colorFor(itemEntry.levelValue);
        TextUtil.drawScrollingText(itemEntry.text, n, n2, availableWidth, 623372, 1, n4 == n3);
        g.setColor(0);
        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the label ends at minX - 12 - topInset.
        g.drawString(itemEntry.label, GameConfig.minX - 12 - this.topInset, n2, 24);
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
        Image drawableImage = GameHud.getInstance().getCachedImage(itemData.iconId);
        if (drawableImage != null) {
            GameHud.getInstance().drawCenteredImage(g, drawableImage, (short) (n + 0), (short) (n2 + n3), b);
        }
        DrawUtil.drawText(itemData.name, (short) (n + drawableImage.getHeight()), n2 + n3, Drawable.columnWidth - Drawable.iconWidth, 25, (short) 6, 0);
        DrawUtil.drawText(menuDict.get(223) + itemData.value, (short) (n + Drawable.textOffsetX), n2, Drawable.columnWidth - Drawable.textOffsetX, 25, (short) 6, 0);
        DrawUtil.drawText("+" + itemData.gain + "", n, n2 + n3, Drawable.columnWidth, 25, (short) 10, 0);
    }

    /**
     * Draws a selectable reference row: icon and box, scrolling title, an enabled or disabled
     * state icon, the count and a status text. The column offsets are moved left by topInset.
     */
    private void drawItemRef(Graphics g, ItemRef itemRef, short n, short n2, byte b, boolean b2, short n3, short n4) {
        this.topInset = GameCanvas.getInstance().barVisible ? (int)ScrollableText.trackWidth : 0;
        Image drawableImage = GameHud.getInstance().getCachedImage(itemRef.iconId);
        if (drawableImage != null) {
            DrawUtil.drawIcon(drawableImage, n + 0, n2, b);
        }
        DrawUtil.fillBox(n, n2, 15, 15, 5190917);
        g.setColor(0);
        StringBuffer sb = new StringBuffer();
        sb.append(itemRef.title);
        // Title width is half the screen minus margins and the 20-pixel icon column; for example,
        // minX 240 with spaceWidth 4 gives 120 - 12 - 4 - 20 = 84.
        int n5 = GameConfig.minX / 2 - 12 - GameConfig.spaceWidth - 20;
        TextUtil.drawScrollingText(sb.toString(), (short) (n + 20), n2, n5, 0, 1, n4 == n3);
        DrawUtil.drawImageAt(Drawable.stateIcons[itemRef.enabled ? 1 : 0], (short) (n + Drawable.valueOffsetX - this.topInset), n2, Drawable.columnWidth - Drawable.valueOffsetX, 25, (short) 20, 0);
        DrawUtil.drawText(itemRef.count + "", (short) (n + Drawable.countOffsetX - this.topInset), n2, Drawable.columnWidth - Drawable.countOffsetX, 25, (short) 20, 0);
        String string = "";
        // With b2 set, the status is the key label when keyIndex is set, dictionary text 224 when
        // there is no key and count is 0 or less, and empty otherwise. drawRows always passes
        // true.
        if (b2) {
            if (itemRef.keyIndex == -1) {
                if (itemRef.count <= 0) {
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
        int n8 = GameConfig.minX - 12 - stringWidth2;
        int n9 = 3;
        DrawUtil.setClipRect(0, n2, GameConfig.minX - 12 - this.topInset, GameConfig.fontHeight);
        // Label start: 3 pixels in, plus 16 more when the gauge icon is shown.
        int n10 = n9 + (items.highlighted ? n5 + n6 : n5);
        TextUtil.drawScrollingText(items.label + ":", n9 + (items.highlighted ? n5 + n6 : n5), n2, GameConfig.minX - 12 - this.topInset - n10, items.titleColor, 1, n4 == n3);
        // Restores the full-screen clip so later drawing is not cut to this row.
        DrawUtil.setClipRect(0, 0, GameConfig.minX, GameConfig.minY);
        // The caption goes on the second line, cut off with a marker where it reaches the hint.
        if (stringWidth + 14 > GameConfig.minX - 24) {
            String[] wrapLines = TextUtil.wrapLines(items.caption, GameConfig.minX - 24 - this.topInset);
            int n11 = n5 + 4;
            DrawUtil.setClipRect(n10, n2 + GameConfig.fontHeight, GameConfig.minX - 12 - this.topInset - n10 - stringWidth2, GameConfig.fontHeight);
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
            DrawUtil.setClipRect(0, 0, GameConfig.minX, GameConfig.minY);
        } else {
            // For example, minX 240, x 2, label width 60 and topInset 0 give 240 - 62 - 3 - 12 - 4
            // = 159 pixels of room.
            int n12 = GameConfig.minX - (n5 + stringWidth) - n9 - 12 - 4 - this.topInset;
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
                DrawUtil.setClipRect(0, 0, GameConfig.minX, GameConfig.minY);
            } else {
                String[] wrapLines3 = TextUtil.wrapLines(items.caption, GameConfig.minX - 36);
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
                DrawUtil.setClipRect(0, 0, GameConfig.minX, GameConfig.minY);
            }
        }
        DrawUtil.drawTextColored(items.hint, n8 - this.topInset, n2 + GameConfig.fontHeight, items.hintColor, 20);
    }

    /**
     * Paints a mail row: a sender line on the left and the body right-anchored at minX - 12 -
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
        int n7 = GameConfig.minX / 2 - 12;
        if (c.kind == 0 && GameData.getInstance().arrowImage != null) {
            GameHud.getInstance().drawCenteredImage(g, GameData.getInstance().arrowImage, (short) (n5 + n6), n2, (byte) 24);
        }
        TextUtil.drawScrollingText(menuDict.get(175) + c.sender, c.kind == 0 ? n5 + n6 : n5, n2, n7, triggerRoomId, 1, n4 == n3);
        DrawUtil.drawTextColored(c.body, 6 + (GameConfig.minX - 12) - 6 - this.topInset, n2, triggerRoomId, 24);
    }

    /**
     * Compares n with the hero's tick as a short difference, so large gaps wrap around. Below -5
     * returns palette entry 0, above 3 returns one fixed colour, otherwise another; for example, n
     * 100 with tick 98 gives 2 and returns 623372.
     */
    public int colorFor(short n) {
        short n2 = (short) (n - Hero.instance.tick);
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
            Image drawableImage = GameHud.getInstance().getCachedImage(n2);
            if (drawableImage != null) {
                GameHud.getInstance().drawCenteredImage(g, drawableImage, (short) (n6 - drawableImage.getWidth()), n5, (byte) 20);
                n6 += 10;
            }
        }
        g.setClip(n6, 0, this.maxWidth - 6, GameConfig.minY);
        g.setColor(n3);
        n6 += (n == this.getCursorIndex() ? this.scrollOffset : 0);
        TextUtil.drawScrollingText(text, n6, n5, GameConfig.minX - n6 - 24, n3, 1, n == this.getCursorIndex());
        GameCanvas.getInstance().clearScreen();
        if (b && string != null) {
            // The optional right text ends 15 pixels before the screen edge; anchor 20 is top-left
            // at the x computed from its width.
            g.drawString(string, GameConfig.minX - GameConfig.defaultFont.stringWidth(string) - 15, n5, 20);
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
        final short j = ((ItemData) GameData.getInstance().hintTable.get(new Integer(getInstance().frame.getId()))).quantity;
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
        final int g = itemData.power;
        final short j = itemData.quantity;
        final StringBuffer sb = new StringBuffer();
        sb.append(menuDict.get(226));
        // Power is scaled by level; for example, power 5 at level 3 shows 15.
        sb.append(g * GameData.getInstance().level);
        sb.append(menuDict.get(230));
        // When quantity is above 0, the level number is appended in the quantity position.
        if (j > 0) {
            sb.append(GameData.getInstance().level);
            sb.append(menuDict.get(228));
        }
        sb.append(name);
        sb.append(tempFaceDict.get(107));
        ScreenManager.getInstance().showScreen((byte) 7);
        MenuController.getInstance().sendAction((byte) 109, sb.toString(), (byte) 2);
    }

}
