/*
 * Builds and paints a game's menu and dialog screens, with text taken by index from a string
 * dictionary read when the object is built. It paints a ten-row settings page and a submenu panel.
 * The submenu stacks choice lines, item labels and two selectable regions that live on the
 * GameData singleton, and handleTouch routes taps to those regions. Each open method puts a fresh
 * ListPanel in activeTab and then sets a range. closeDialog drops that panel and uses mode to pick
 * what to restore. Most state is shared through the GameData singleton and GameConfig statics, so
 * these methods work on the same global fields.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen implements Screen {
    /**
     * Java runs field initializers in the order they are written, so this dictionary must stay
     * declared above every field that reads from it.
     */
    final StringDict menuDict = new StringDict("MenuUIDict.bin");
    public boolean active = false;
    private StringDict faceDict = new StringDict("TempFaceDictTwo.bin");
    public boolean shown;
    /**
     * Each label is fetched once, at construction, by its fixed index in menuDict.
     */
    private final String menuText2 = menuDict.get(2);
    public final String menuText53 = menuDict.get(53);
    public final String menuText55 = menuDict.get(55);
    public final String menuText71 = menuDict.get(71);
    public final String menuText92 = menuDict.get(92);
    public final String menuText93 = menuDict.get(93);
    public final String menuText98 = menuDict.get(98);
    public final String menuText99 = menuDict.get(99);
    public final String menuText102 = menuDict.get(102);
    public final String menuText105 = menuDict.get(105);
    public final String menuText106 = menuDict.get(106);
    public final String menuText111 = menuDict.get(111);
    /**
     * clampSelection moves cursorState before scrollPosition; restorePage sets both from a saved
     * PageState.
     */
    public short cursorState;
    public short scrollPosition;
    public byte visibleRows;
    public byte menuRows;
    public byte mode;
    /**
     * Only clampSelection writes this, setting it to 0 when both cursor and scroll are already at
     * the top.
     */
    private short pendingScroll;
    /**
     * settingsScroll goes to the scrollbar, settingsTop shifts labels and values up by whole rows,
     * and settingsCursor picks the outlined row with its arrows.
     */
    private byte settingsScroll;
    private byte settingsTop;
    private byte settingsCursor;
    /**
     * Entries 1 and 2 index TextConstants.labelSet to size the left and right soft-key labels; a
     * value at or past the array length falls back to a fixed fraction of the screen width.
     */
    private byte[] commandData;
    public String title = "";
    public String[] itemLabels;
    public String itemCaption;
    public String[] wrappedLines;
    public short itemCount2;
    /**
     * Each option byte indexes the text array painted in its settings row.
     */
    private byte secondOption;
    private byte seventhOption;
    private byte eighthOption;
    private byte thirdOption;
    private byte fourthOption;
    private byte fifthOption;
    private byte firstOption;
    private byte sixthOption;
    /**
     * Painted as ninthSettingValues[(ninthOption >> 1) - 1], so a value of 2 shows entry 0 and 6
     * shows entry 2; values below 2 give a negative index.
     */
    private byte ninthOption;
    private byte tenthOption;
    public ListPanel activeTab;
    public Vector itemList;
    /**
     * When set, its lines are painted inside the upper submenu frame.
     */
    private TextPanel dialogState;
    public ListModel activeList;
    public byte subState;
    /**
     * These four are recomputed on every settings paint; slotWidth holds the vertical gap between
     * value boxes.
     */
    short leftEdge;
    short itemSpacing;
    short arrowY;
    short slotWidth;
    /**
     * Sprite 0 marks the left side and sprite 1 the right side of the selected settings row;
     * unselected rows use frames 0 and 2 of sprite 0.
     */
    private ArrowSprite[] layers;
    /**
     * The arrows are drawn arrowSize inside leftEdge and itemSpacing, and maxRows >> 1 (7) is
     * added to each arrow's y.
     */
    private short arrowSize = 9;
    private short maxRows = 15;
    /**
     * listX, listY, panelHeight2 and scrollMin frame the upper submenu panel; the tap test splits
     * the span of panelHeight2 from listX into a left half and a right half.
     */
    int listX;
    int listY;
    /**
     * scrollLimit is the y of the lower frame and the scrollbar top; rowHeight is where stacked
     * content starts; scrollStep is the height of one region block; scrollCount is the total
     * stacked height found on the last paint.
     */
    int scrollLimit;
    int panelHeight2;
    int scrollMin;
    int scrollStep;
    int rowHeight;
    int scrollCount;
    /**
     * hintText3 labels the hover region; the bottom bar shows helpText in pointer mode and
     * hintTextB otherwise.
     */
    String hintText3 = menuDict.get(184);
    String hintTextB = menuDict.get(185);
    String helpText = menuDict.get(186);
    /**
     * The y positions where the side region and hover region were placed on the last submenu
     * paint.
     */
    int contentTop;
    int secondTop;
    /**
     * Set only by openWaitMessage and cleared by closeDialog.
     */
    private boolean awaitingResponse = false;
    /**
     * cacheByKey feeds the hover region and cacheByIndex the side region; a region is laid out
     * only when both it and its cache are non-null.
     */
    Hashtable cacheByKey;
    Hashtable cacheByIndex;

    /**
     * Rows sit on a pitch of boxHeight + slotWidth from top 50, and slotWidth splits the height
     * left after six boxes into six gaps. With minY 320 and fontHeight 15, boxHeight is 20 and
     * slotWidth is (320 - 80 - 120) / 6 = 20, so row 3 starts at 50 + 40 * 3 = 170.
     */
    private void paintSettings(Graphics graphics) {
        GameCanvas.getInstance().drawCounter(graphics, itemCount2, 17, getScrollTop(), visibleRows);
        Overlay.getInstance().drawTitleBar(graphics, menuDict.get(183), 9263661, Layout.titleX, 0, Layout.titleY, 30);
        Overlay.getInstance().fillGradient(2, 36, Layout.frameWidth, GameConfig.minY - 38 - 30 - 2, new int[]{8142636, 14995858, 16314576});
        GameCanvas.getInstance().drawScrollbar(graphics, GameConfig.minX - 12, 33, GameConfig.minY - 30, 5, TextConstants.settingLabels.length, settingsScroll);
        int labelX = 30;
        int top = 50;
        // The value column begins 20 pixels right of the widest label, so every label fits before
        // it.
        short valueX = (short) (labelX + GameConfig.font.stringWidth(TextConstants.widestSettingLabel) + 20);
        // Leaves a 40-pixel margin right of the value boxes for the right arrow and the scrollbar.
        short valueWidth = (short) (GameConfig.minX - valueX - 40);
        short boxHeight = (short) (GameConfig.fontHeight + 5);
        slotWidth = (short) ((GameConfig.minY - top - 30 - 6 * boxHeight) / 6);
        // leftEdge + arrowSize and itemSpacing - arrowSize come out 2 pixels outside the left and
        // right edges of the value box, which is where the arrows are drawn.
        leftEdge = (short) (valueX - arrowSize - 2);
        itemSpacing = (short) (valueX + valueWidth + arrowSize + 2);
        arrowY = (short) (top + 2);
        // The clip is set again after every row so that each row starts with the same list-area
        // clip.
        graphics.setClip(labelX, top, GameConfig.minX, GameConfig.minY - 40 - 50);
        for (int row = 0; row < TextConstants.settingLabels.length; row++) {
            DrawUtil.drawFrame(valueX, top + (boxHeight + slotWidth) * row, valueWidth, boxHeight, new int[]{16777215, 14995858}, true);
            DrawUtil.drawRoundRect(valueX, top + (boxHeight + slotWidth) * settingsCursor, valueWidth - 1, boxHeight - 1, 2, 2, 16711680);
            // the selected row gets both arrows, the others get dimmed frames
            if (settingsCursor == row) {
                // Arrow y is the row's top plus 2 plus half of maxRows, which centres the arrow
                // roughly on the box.
                layers[0].draw(graphics, leftEdge + arrowSize, top + (boxHeight + slotWidth) * row + 2 + (maxRows >> 1));
                layers[1].draw(graphics, itemSpacing - arrowSize, top + (boxHeight + slotWidth) * row + 2 + (maxRows >> 1));
            } else {
                layers[0].drawFrame(graphics, 0, 0, leftEdge + arrowSize, top + (boxHeight + slotWidth) * row + 2 + (maxRows >> 1));
                layers[0].drawFrame(graphics, 2, 0, itemSpacing - arrowSize, top + (boxHeight + slotWidth) * row + 2 + (maxRows >> 1));
            }
            // The label is drawn only if its row, shifted up by settingsTop, lands between top and
            // 40 pixels above the bottom. It scrolls highlighted when that shifted index equals
            // settingsCursor.
            int rowY = top + (boxHeight + slotWidth) * (row - settingsTop);
            if (top + (boxHeight + slotWidth) * (row - settingsTop) < GameConfig.minY - 40 && rowY >= top) {
                TextUtil.drawScrollingText(TextConstants.settingLabels[row], labelX, top + (boxHeight + slotWidth) * (row - settingsTop), leftEdge - labelX - 6, 0, 1, row - settingsTop == settingsCursor);
            }
            graphics.setClip(labelX, top, GameConfig.minX, GameConfig.minY - 40 - 50);
        }
        // Values are painted after the loop, one fixed row each, with the same settingsTop shift
        // as the labels.
        DrawUtil.drawTextInBox(TextConstants.firstSettingValues[firstOption], valueX, top + (boxHeight + slotWidth) * (0 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[secondOption], valueX, top + (boxHeight + slotWidth) * (1 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[thirdOption], valueX, top + (boxHeight + slotWidth) * (2 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[fourthOption], valueX, top + (boxHeight + slotWidth) * (3 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[fifthOption], valueX, top + (boxHeight + slotWidth) * (4 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.sixthSettingValues[sixthOption], valueX, top + (boxHeight + slotWidth) * (5 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[seventhOption], valueX, top + (boxHeight + slotWidth) * (6 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[eighthOption], valueX, top + (boxHeight + slotWidth) * (7 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.ninthSettingValues[(ninthOption >> 1) - 1], valueX, top + (boxHeight + slotWidth) * (8 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        DrawUtil.drawTextInBox(TextConstants.toggleLabels[tenthOption], valueX, top + (boxHeight + slotWidth) * (9 - settingsTop), valueWidth, boxHeight, (short) 3, 0);
        // Restores the full-screen clip so later painting is not cut off at the list area.
        graphics.setClip(0, 0, GameConfig.minX, GameConfig.minY);
    }

    /**
     * If roomLabel has entries, the item count comes from its size and the panel icon text is set.
     * An empty or null roomLabel leaves the count at 0. Either way the tab becomes 1 and
     * visibleRows is taken from GameConfig.cursorIndex.
     */
    public void initMenu2() {
        if (GameData.getInstance().roomLabel != null && !GameData.getInstance().roomLabel.isEmpty()) {
            itemCount2 = (short) GameData.getInstance().roomLabel.size();
            setRange(1, 4, 2);
            GameData.getInstance().currentEnemyName = DrawUtil.drawPanelIcon(TextUtil.getPanelSource(), (short) GameConfig.fontHeight, 1144385017);
            setRange(itemCount2, getScrollTop(), (short) visibleRows);
        } else {
            itemCount2 = 0;
            setRange(1, 100, 2);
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
                    GameData.playerState.setActive(true);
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
    public void paintSubmenu(Graphics graphics) {
        int color = 16711680;
        GameCanvas.getInstance().drawHeader(graphics, title);
        DrawUtil.drawFrame(listX, this.listY, panelHeight2, scrollMin, new int[]{12026667, 14995858, 16642234}, true);
        DrawUtil.drawFrame(listX, scrollLimit, panelHeight2, scrollMin - 4, new int[]{12026667, 14995858, 16642234}, true);
        int textX = 14;
        int top = this.listY;
        // Clips to visibleRows lines starting just below the header, so stacked content past that
        // band is not drawn.
        graphics.setClip(0, GameConfig.fontHeight + 25, GameConfig.minX, visibleRows * GameConfig.fontHeight);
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
                if (y > GameConfig.fontHeight + 16 && y < GameConfig.minY - 17 - 16 && cursorState == i) {
                    Overlay.getInstance().drawHighlight(12, y, GameConfig.minX - 24, GameConfig.fontHeight);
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
                graphics.drawString(run.text, textX + GameConfig.font.stringWidth(prefix), y, 20);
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
            GameCanvas.getInstance().drawScrollbar(graphics, GameConfig.minX - 18, scrollLimit, scrollLimit + scrollMin - 8, 1, scrollCount / scrollStep + 1 - scrollMin / scrollStep + 1, (scrollLimit - rowHeight) / scrollStep);
        }
        DrawUtil.drawRect(0, 0, GameConfig.minX, GameConfig.minY);
        // while a region is in use, the bottom bar shows its hint between the soft keys
        if (GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.isDone() || GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.isDone()) {
            int leftOptionX;
            if (commandData[1] >= TextConstants.labelSet.length) {
                leftOptionX = GameConfig.minX >> 4;
            } else {
                // StringBuffer.append(int) adds the digits "10", and their width is counted in the
                // label width.
                leftOptionX = GameConfig.font.stringWidth(new StringBuffer().append(TextConstants.labelSet[commandData[1]]).append(10).toString()) + 10;
            }
            int rightOptionX;
            if (commandData[2] >= TextConstants.labelSet.length) {
                rightOptionX = GameConfig.minX * 2 >> 3;
            } else {
                rightOptionX = GameConfig.font.stringWidth(new StringBuffer().append(TextConstants.labelSet[commandData[2]]).append(10).toString());
            }
            // The hint scrolls in the space left between the two soft-key labels, less 10 pixels.
            int availableWidth = GameConfig.minX - 10 - leftOptionX - rightOptionX;
            if (GameCanvas.getInstance().pointerMode) {
                TextUtil.drawScrollingText(new StringBuffer().append(" ").append(helpText).toString(), leftOptionX + 5, GameConfig.minY - 30 + 5, availableWidth, 16777215, 0,
                        true);
            } else {
                TextUtil.drawScrollingText(new StringBuffer().append(" ").append(hintTextB).toString(), leftOptionX + 5, GameConfig.minY - 30 + 5, availableWidth, 16777215, 0,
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
        activeTab = new ListPanel();
        activeTab.showMessage(text, id, count, mode, kind, extra);
        setRange(1, 0, 2);
    }

    public void openText(String text) {
        activeTab = new ListPanel();
        activeTab.showText(text);
        setRange(1, 0, 2);
    }

    public void openListRequest(String text, short count, int id) {
        activeTab = new ListPanel();
        activeTab.showList(text, count, id, mode);
        setRange(1, 0, 2);
    }

    public void openForm(String text, short count, int id) {
        activeTab = new ListPanel();
        activeTab.showForm(text, count, id, mode);
        setRange(1, 0, 2);
    }

    public void openChoice(String text, int id, int extra, byte kind) {
        activeTab = new ListPanel();
        activeTab.showChoice(text, id, mode, extra, (short) kind);
        setRange(1, 0, 2);
    }

    /**
     * Shows a message with id -1, count 0, kind 1 and extra -1, and marks a response as pending.
     * Unlike the other open methods it leaves the range as it is.
     */
    private void openWaitMessage(String text) {
        awaitingResponse = true;
        activeTab = new ListPanel();
        activeTab.showMessage(text, -1, (short) 0, mode, (byte) 1, -1);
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
                selectEntry(GameData.getInstance().subTable, activeList.getValue());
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
                    setRange(1, 4, 2);
                    break;
                }
                setRange(1, 100, 2);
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
                                String key = GameData.getInstance().tableKeys[getInstance().tabList.getSelected()];
                                selectEntry((Hashtable) GameData.getInstance().tablesByKey.get(key), GameData.getInstance().mainList.getValue());
                                return;
                            }
                        default:
                            return;
                    }
                }
            case -31:
                setRange(1, 4, 2);
                break;
            case -11:
                selectEntry(GameData.getInstance().mainTable, GameData.getInstance().mainList.getValue());
                break;
            case 10:
                reopen();
                break;
            case 35:
            case 42:
                setRange(1, 4, 2);
                break;
            case 61:
                if (subState == 0) {
                    setRange(1, 4, 2);
                }
                break;
            case 63:
                if (subState == 0) {
                    if (GameData.getInstance().extraList != null) {
                        setRange(1, 4, 2);
                        break;
                    }
                    setRange(1, 100, 2);
                }
                break;
            default:
                // Unlisted modes choose by what exists: room labels give 4, a page stack gives 0,
                // and otherwise 100.
                if (GameData.getInstance().roomLabel != null) {
                    setRange(1, 4, 2);
                    break;
                }
                if (GameData.getInstance().pageStack != null) {
                    setRange(1, 0, 2);
                    break;
                }
                setRange(1, 100, 2);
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
        GameData.getInstance().currentEnemyName = DrawUtil.drawPanelIcon(TextUtil.getPanelSource(), (short) GameConfig.fontHeight, 1144385017);
        GameConfig.dialogX = (short) (GameConfig.portraitCenterY + 12 + (GameConfig.portraitHeight >> 1));
        GameConfig.dialogY = 52;
        // The box spans to 18 pixels from the right edge and is four lines high; text wraps 26
        // pixels narrower than the box.
        GameConfig.dialogWidth = GameConfig.minX - GameConfig.dialogX - 12 - 6;
        GameConfig.dialogHeight = GameConfig.fontHeight * 4;
        // Null text clears any earlier wrapped lines rather than keeping them.
        if (text == null) {
            wrappedLines = null;
        } else {
            wrappedLines = TextUtil.wrapLines(TextUtil.parse(text), GameConfig.dialogWidth - 6 - 20);
        }
        setRange(1, 100, 2);
        refreshLayout();
        // Clears the target, the detail list and the page so the new dialog starts from its first
        // page.
        GameData.getInstance().dialogTarget = null;
        GameData.getInstance().detailList = null;
        GameData.getInstance().dialogPage = 0;
        GameData.getInstance().detailList = null;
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
            wrappedLines = TextUtil.wrapLines(TextUtil.parse(page.text), GameConfig.dialogWidth - 6 - 2);
            GameData.playerState.setText(TextUtil.parse(page.text), (GameConfig.minX >> 2) - 12, 40, (GameConfig.minX >> 2) - 12, GameConfig.portraitWidth);
        }
        // Effects play only when the first id is non-zero; a page with a leading 0 plays none of
        // its effects.
        if (page.effectIds != null && page.effectIds[0] != 0) {
            for (byte i = 0; i < page.effectIds.length; i++) {
                EffectManager.getInstance().play(page.effectIds[i], GameEngine.current());
            }
        }
        cursorState = (short) page.cursor;
        scrollPosition = (short) page.scroll;
        if (page.items != null) {
            showItems(page.items, page.caption, (byte) 0);
        } else {
            itemCount2 = 0;
            itemLabels = null;
            setRange(1, 100, 2);
        }
        resetState();
    }

    /**
     * index must be a valid position in itemLabels, because that label is set as the scroll text
     * before anything else. The range is set from the item count, then set again to (1, 0, 2).
     */
    public void showItems(String[] itemLabels, String itemCaption, byte index) {
        setScrollText(itemLabels[index], (short) (GameConfig.minX - 38));
        this.itemLabels = itemLabels;
        this.itemCaption = itemCaption;
        itemCount2 = (short) itemLabels.length;
        layoutItems();
        setRange(itemLabels.length, getScrollTop(), (short) menuRows);
        setRange(1, 0, 2);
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
        if (GameData.getInstance().listType == 0) {
            if (GameData.getInstance().defaultEntries != null) {
                // Sizes above 127 wrap negative when cast to a byte, and then take the under-20
                // branch.
                count = (byte) GameData.getInstance().defaultEntries.size();
            }
        } else if (GameData.getInstance().listType == 6) {
            if (GameData.getInstance().typeSixEntries != null) {
                count = (byte) GameData.getInstance().typeSixEntries.size();
            }
        } else if (GameData.getInstance().listType == 2) {
            if (GameData.getInstance().typeTwoEntries != null) {
                count = (byte) GameData.getInstance().typeTwoEntries.size();
            }
        } else if (GameData.getInstance().listType == 5) {
            if (GameData.getInstance().typeFiveEntries != null) {
                count = (byte) GameData.getInstance().typeFiveEntries.size();
            }
        } else if (GameData.getInstance().listType == 4) {
            if (GameData.getInstance().typeFourEntries != null) {
                count = (byte) GameData.getInstance().typeFourEntries.size();
            }
        } else if (GameData.getInstance().listType == 1) {
            if (GameData.getInstance().defaultEntries != null) {
                count = (byte) GameData.getInstance().defaultEntries.size();
            }
        } else if (GameData.getInstance().listType == 3) {
            if (GameData.getInstance().typeThreeEntries != null) {
                count = (byte) GameData.getInstance().typeThreeEntries.size();
            }
        } else if (GameData.getInstance().listType == 7 && GameData.getInstance().typeSevenEntries != null) {
            count = (byte) GameData.getInstance().typeSevenEntries.size();
        }
        // With 20 or more entries the selection steps up: the cursor first, then the scroll, and
        // at the top pendingScroll is cleared. For kind 2, listType 3 with 25 entries, cursor 0
        // and scroll 4 gives scroll 3. Shorter lists only have a negative cursor raised to 0.
        if (expectedType == GameData.getInstance().listType) {
            if (count >= 20) {
                if (cursorState > 0) {
                    cursorState--;
                } else if (scrollPosition > 0) {
                    scrollPosition--;
                } else {
                    pendingScroll = 0;
                }
            } else if (cursorState < 0) {
                cursorState = 0;
            }
        }
    }
}
