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
package unnamed;
import java.util.Hashtable;

public class ActionController implements Layer {
    /**
     * Must stay declared above the menuText fields, because field initializers run in textual
     * order and every one of those initializers reads this dictionary.
     */
    final TextDict menuDict = new TextDict("MenuUIDict.bin");
    public boolean ready = false;
    /**
     * Each menuTextN field holds dictionary entry N. It is looked up once while the object is
     * built and, being final, keeps that first result for the object's lifetime.
     */
    public final String menuText1 = menuDict.get(1);
    private TextDict faceDict = new TextDict("TempFaceDictTwo.bin");
    public boolean finished;
    public boolean shown;
    public final String menuText51 = menuDict.get(51);
    public final String menuText52 = menuDict.get(52);
    public final String menuText53 = menuDict.get(53);
    public final String menuText64 = menuDict.get(64);
    public final String menuText79 = menuDict.get(79);
    public final String menuText80 = menuDict.get(80);
    public final String menuText91 = menuDict.get(91);
    public final String menuText98 = menuDict.get(98);
    public final String menuText99 = menuDict.get(99);
    public final String menuText100 = menuDict.get(100);
    public final String menuText101 = menuDict.get(101);
    public final String menuText102 = menuDict.get(102);
    public final String menuText105 = menuDict.get(105);
    public final String menuText106 = menuDict.get(106);
    public final String menuText114 = menuDict.get(114);
    public final String menuText119 = menuDict.get(119);
    /**
     * selectedIndex is the row inside the visible window and scrollOffset2 is the first item
     * shown, so the item under the cursor is selectedIndex + scrollOffset2. For example, with 10
     * labels and inputMode 4, selectedIndex climbs 0 to 3 and then scrollOffset2 climbs 1 to 6,
     * stopping when 3 + 6 reaches the last index, 9.
     */
    public short selectedIndex;
    public short scrollOffset2;
    /**
     * Number of rows visible at once. When it is at least itemLabels.length, the whole list fits
     * and only selectedIndex moves.
     */
    public byte inputMode;
    public byte cursorOffset;
    public byte mode;
    /**
     * resetScrollState sets this to 0. A positive value, together with a nonzero cursorOffset and
     * null detailLines, makes updateScrollState leave scrollDirection unchanged.
     */
    private int scrollDelay;
    private short scrollPos2;
    /**
     * updateScrollState sets this to -4, 0 or 2 from scrollPos2, and resetScrollState sets it to
     * 4.
     */
    public byte scrollDirection;
    /**
     * focusIndex is the absolute entry in Catalog.entries. hoverLimit counts visible rows and is
     * capped at 5, and hoverBase is the first visible entry. At focusIndex 7 with a full window,
     * hoverBase is 7 - 6 + 1 = 2.
     */
    private byte focusIndex;
    private byte hoverBase;
    private byte hoverLimit;
    public String[] itemLabels;
    public String[] detailLines;
    /**
     * Stage counter for mode 9. A press moves it 0 to 1 to 2 and then stops at 2, and each stage
     * changes what the other keys do.
     */
    public byte menuMode;
    /**
     * Option index for mode 9, kept in 0..4. A release wraps it from 0 round to 4, a repeat stops
     * at 4, and applyQuality reads it after every change.
     */
    public byte cursorPos;
    /**
     * In menuMode 0 it ranges over 0..5. Entering menuMode 1 sets it to -1.
     */
    public byte cursorDir;
    public boolean redraw = true;
    public boolean active2;
    /**
     * While cursor.pressed is true the cursor holds focus. Handlers clear the flag when they hand
     * focus to a region and set it when a region gives focus back.
     */
    public Cursor cursor = new Cursor();
    public CanvasPanel canvasPanel;
    /**
     * Copy of the cursor value taken after a step in modes -7, 42 and 61. Mode 61 compares against
     * it so that dispatchSelection runs only on a real change.
     */
    public byte cursorState;
    public SoftKeyBar softKeyBar;
    public Region animator;
    /**
     * While true, a release in mode 39 skips the cursor branch and falls through to the region and
     * soft key checks.
     */
    private boolean confirmPending;
    public int currentIndex;
    /**
     * Scroll values for the detail text in mode -86. detailTop starts equal to fadeMax and falls
     * by one font height per scroll step.
     */
    private int detailHeight = 0;
    private int fadeMax = 42;
    private int detailTop = 42;
    private int detailLength = 0;
    /**
     * Scroll bounds for mode -127. rowHeight falls by scrollStep per press while the guard in
     * onKeyPressed allows it.
     */
    int scrollLimit;
    int scrollMin;
    int scrollStep;
    int rowHeight;
    int scrollCount;
    Hashtable lookupTable;
    /**
     * Focus target for mode -81. The cursor hands focus to it and it walks its own entries.
     */
    public Region backButton;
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
                this.moveSelectionUp();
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
                if (this.focusIndex < Catalog.entries.length - 1) {
                    ++this.focusIndex;
                    ++this.hoverLimit;
                    if (this.hoverLimit >= 5) {
                        this.hoverLimit = 5;
                    }
                    if (this.focusIndex > 5 && this.hoverLimit == 5) {
                        this.hoverBase = (byte)(this.focusIndex - 6 + 1);
                    }
                }
                // Clamps focusIndex even when no step happened. An empty Catalog.entries would
                // make this -1.
                if (this.focusIndex >= Catalog.entries.length - 1) {
                    this.focusIndex = (byte)(Catalog.entries.length - 1);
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
    private void onKeyReleased() {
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
                    PacketSender.getInstance().sendStringShort(new StringBuffer().append("").append(GameConfig.connectMode).toString(), (short)(GameData.getInstance().stageNumber - 1));
                    return;
                }
                GameCanvas.getInstance().enqueueMessage(this.menuDict.get(222));
                return;
            case -81:
                // While the cursor holds focus, the step moves the cursor and redraws the detail;
                // otherwise it moves backButton.
                if (this.cursor.pressed) {
                    this.cursor.stepBack();
                    this.refreshDetail();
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
                    this.moveSelectionUp();
                }
                if (GameData.getInstance().focusRegion.hasFocus()) {
                    GameData.getInstance().focusRegion.movePrevious();
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.movePrevious();
                }
                this.moveSelectionUp();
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
                getInstance().initByState();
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
                // Ignored while cursorOffset is nonzero.
                if (this.cursorOffset != 0) return;
                if (this.cursor.pressed) {
                    byte lastPos = this.cursor.getValue();
                    this.cursor.stepBack();
                    byte value = this.cursor.getValue();
                    // The state is updated and the detail cleared only when the step actually
                    // changed the cursor value, for example when the cursor was not already at its
                    // first position.
                    if (value != lastPos) {
                        this.cursorPos = (byte)value;
                        this.updateState();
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
                    this.updateState();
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
                    this.updateState();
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
                this.setView(1, 0, 2);
                this.shiftEntryLeft();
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
    private void onKeyRepeat() {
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
                    GameData.getInstance().sideRegion.moveDown();
                    return;
                }
                if (GameData.getInstance().hoverRegion == null) return;
                if (!GameData.getInstance().hoverRegion.hasFocus()) return;
                GameData.getInstance().hoverRegion.moveDown();
                return;
            case -85:
                // Requests stageNumber + 1 with no upper check here, sending connectMode as a
                // string.
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendStringShort(new StringBuffer().append("").append(GameConfig.connectMode).toString(), (short)(GameData.getInstance().stageNumber + 1));
                return;
            case -81:
                if (this.cursor.pressed) {
                    this.cursor.stepForward();
                    this.refreshDetail();
                    return;
                }
                if (this.backButton.hasFocus()) {
                    this.backButton.moveDown();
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
                    GameData.getInstance().focusRegion.moveDown();
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveDown();
                }
                this.moveSelectionUp();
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
                    GameData.getInstance().focusRegion.moveDown();
                    this.setMode((byte)2);
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveDown();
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
                    GameData.getInstance().mainRegion.moveDown();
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
                getInstance().initByState();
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
                // Ignored while cursorOffset is nonzero.
                if (this.cursorOffset != 0) return;
                if (this.cursor.pressed) {
                    this.cursor.stepForward();
                    byte value = this.cursor.getValue();
                    // The step is compared with cursorPos rather than with the cursor's previous
                    // value, so the state updates whenever the two differ.
                    if (this.cursorPos != value) {
                        this.cursorPos = (byte)value;
                        this.updateState();
                        this.updateFromMap(null, 0);
                    }
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveDown();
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
                this.animator.moveDown();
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
                        this.updateState();
                        this.updateFromMap(null, 0);
                    }
                    return;
                }
                if (GameData.getInstance().mainRegion.hasFocus()) {
                    GameData.getInstance().mainRegion.moveDown();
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
                this.setView(1, 0, 2);
                this.shiftEntryRight();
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
}
