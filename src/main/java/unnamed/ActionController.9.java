/*
 * Handles two kinds of input for a menu layer whose behaviour is chosen by the byte `mode`.
 * `updateState` is the exit path: it releases the screen's data in the `GameData` singleton,
 * restores the saved list position, and then pops states, leaves, or opens a follow-up screen.
 * `tickState` moves the selection one step backward. Depending on the mode, that means a list
 * position, a chain of `RegionList` focus areas, a slide or fade value, or a soft-key bar. Both
 * methods share `phase`, `selectedIndex`/`scrollOffset2`, `cursor.pending` and `dialogOpen`, so a
 * change to one mode's meaning must be made in both switches.
 */
package unnamed;
import java.util.Hashtable;

/**
 * All labels are read from the string tables while the object is being built. One controller
 * therefore carries every screen's text, and the mode-specific fields below are reused from screen
 * to screen.
 */
public class ActionController implements Layer {
    /**
     * This must stay above every field whose initializer reads it, because instance initializers
     * run from top to bottom.
     */
    final StringTable menuDict = new StringTable("MenuUIDict.bin");
    public boolean shown = false;
    public final String menuText1 = menuDict.get(1);
    private StringTable faceDict = new StringTable("TempFaceDictTwo.bin");
    public boolean dialogOpen;
    public boolean inputEnabled;
    private final String menuText2 = menuDict.get(2);
    private final String menuText6 = menuDict.get(6);
    public final String menuText52 = menuDict.get(52);
    public final String menuText66 = menuDict.get(66);
    public final String menuText79 = menuDict.get(79);
    public final String menuText87 = menuDict.get(87);
    public final String menuText102 = menuDict.get(102);
    public final String menuText106 = menuDict.get(106);
    public final String menuText118 = menuDict.get(118);
    public final String menuText120 = menuDict.get(120);
    /**
     * `selectedIndex` and `scrollOffset2` together give a list position. The backward step lowers
     * `selectedIndex` first and only lowers `scrollOffset2` once `selectedIndex` is already 0.
     */
    public short selectedIndex;
    public short scrollOffset2;
    /**
     * A nonzero `phase` marks a sub-view. Exit handling sets it back to 0 and calls `setCursor(1,
     * 4, 2)` instead of leaving the screen.
     */
    public byte phase;
    /**
     * The pair `savedCol`/`savedRow` is copied back into `selectedIndex`/`scrollOffset2` when mode
     * -127 returns to screen 63 and when the table screens (-24 to -11) close.
     */
    public byte savedCol;
    public byte savedRow;
    public byte mode;
    /**
     * `focusIndex`, `hoverBase` and `hoverLimit` are only changed by the backward step of mode 60.
     */
    private byte focusIndex;
    private byte hoverBase;
    private byte hoverLimit;
    public String[] itemLabels;
    public byte menuMode;
    public byte cursorPos;
    public byte scrollDirection;
    public boolean editing = false;
    public boolean redraw = true;
    public byte returnScreen;
    public int scrollTimer;
    public ListCursor cursor = new ListCursor();
    public ScrollPanel canvasPanel;
    private byte[] pageData;
    public byte cursorState;
    /**
     * Five titles, loaded once. Index 0 is used every time screen 10 is reopened from mode 11 or
     * from the 36–39/45 group.
     */
    public String[] screenTitles = {menuDict.get(168), menuDict.get(169), menuDict.get(170), menuDict.get(171), menuDict.get(172)};
    public SoftKeyBar softKeyBar;
    public RegionList animator;
    /**
     * In the code shown this flag is only cleared. While it is true, mode 39's exit opens screen
     * 11 instead of leaving, and the 36–39/45 backward step will not hand focus to the soft-key
     * bar or to `cursor.pending`.
     */
    private boolean confirmPending;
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
    String menuText186 = menuDict.get(186);
    public String inputText = "";
    public RegionList backButton;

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
                        openScreen((byte) 63, menuText6);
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
                    TextUtil.scrollLine = 0;
                    GameData.playerState.setActive(false);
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
                    rebuildLayout();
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
                    rebuildLayout();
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
                        setCursor(1, 4, 2);
                        return;
                    }
                    leave();
                    return;
                case -43:
                    // Resets the request counters and the HUD busy flag before popping one state,
                    // so no request is left marked as in progress.
                    GameData.playerState.setActive(false);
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
                    GameData.playerState.setActive(false);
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
                    refreshDetails();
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
                            if (GameCanvas.inMap) {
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
                            MapView.getInstance().refresh();
                            ScreenManager.getInstance().showLayer((byte) 4);
                            GameMenu.getInstance().open((byte) -18);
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
                    if (GameCanvas.getInstance().popup != null) {
                        GameCanvas.getInstance().popup = null;
                        GameData.getInstance().popupShown = false;
                    }
                    leave();
                    return;
                case 1:
                    GameData.getInstance().listReady = true;
                    // The test passes when `history` is not null and its size is not 1. With size
                    // 3, for example, the last entry is element 2. If that entry has type 14 and
                    // the selected item id is positive, an item action 3 is sent with the entry's
                    // target id and no state is popped. Otherwise one state is popped.
                    if (GameData.getInstance().history != null && (GameData.getInstance().history == null || GameData.getInstance().history.size() != 1)) {
                        byte count = (byte) GameData.getInstance().history.size();
                        HistoryEntry lastEntry = (HistoryEntry) GameData.getInstance().history.elementAt(count - 1);
                        byte entryType = lastEntry.type;
                        int itemId = GameData.getInstance().selectedItem.id;
                        if (entryType == 14 && itemId > 0) {
                            int action = 3;
                            int targetId = lastEntry.targetId;
                            GameHud.getInstance().setBusy(true);
                            RequestSender.getInstance().requestItemAction(itemId, (byte) action, targetId);
                            return;
                        }
                        popState();
                        return;
                    }
                    // A null history, or one with a single entry, is discarded, and screen 3 is
                    // shown.
                    GameData.getInstance().history = null;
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
                    if (GameCanvas.getInstance().popup != null) {
                        GameCanvas.getInstance().popup = null;
                        GameData.getInstance().popupShown = false;
                    }
                    // An `overlayState` of 0 means a normal exit: drop the detail table and leave.
                    // Any other value returns to `returnScreen`, resets input and clears the
                    // overlay flag.
                    if (GameData.getInstance().overlayState == 0) {
                        GameData.getInstance().detailTable = null;
                        leave();
                    } else {
                        ScreenManager.getInstance().show((int) returnScreen);
                        InputHandler.getInstance().reset();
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
                    RequestSender.getInstance().requestList((byte) 1, (byte) 0, 0);
                    openScreen((byte) 10, screenTitles[0]);
                    return;
                case 35:
                case 42:
                    if (GameCanvas.getInstance().popup != null) {
                        GameCanvas.getInstance().popup = null;
                        GameData.getInstance().popupShown = false;
                    }
                    // Clearing the selected slot to -1 happens whether or not `phase` is set. Both
                    // branches below end with a plain `break`, so the code after the switch still
                    // runs.
                    GameData.getInstance().selectedSlot = -1;
                    if (phase != 0) {
                        phase = 0;
                        setCursor(1, 4, 2);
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
                        openScreen((byte) 11, UiText.confirmText);
                        confirmPending = false;
                        return;
                    }
                    ScreenManager.getInstance().show((int) returnScreen);
                    InputHandler.getInstance().reset();
                    GameData.getInstance().overlayState = 0;
                    return;
                case 43:
                    // Mode 43 does not leave; it only resets input and the HUD wait counter.
                    InputHandler.getInstance().reset();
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
                setCursor(1, 4, 2);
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
                        GameCanvas.getInstance().removeActiveState((short) 1);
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
            if (GameCanvas.getInstance().popup != null) {
                GameCanvas.getInstance().popup = null;
                GameData.getInstance().popupShown = false;
            }
            GameData.getInstance().selectedSlot = -1;
            if (phase != 0) {
                phase = 0;
                setCursor(1, 4, 2);
            } else {
                leave();
            }
        }
        if (dialogOpen) {
            dialogOpen = false;
            setCursor(1, 4, 2);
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
                            TextUtil.showUI = true;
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
                    GameData.playerState.setActive(false);
                    TextUtil.showUI = true;
                    break;
                }
                if (GameData.getInstance().sideRegion != null) {
                    if (GameData.getInstance().sideRegion.isActive()) {
                        GameData.getInstance().sideRegion.setActive(false);
                        TextUtil.showUI = true;
                        break;
                    }
                    GameData.getInstance().sideRegion.setActive(true);
                    TextUtil.showUI = false;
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
                    fadeLevel += EdgeConstants.fadeStep;
                    moveCursor2((byte) 1);
                }
                break;
            case -85:
                // Setting `idleSince` to 0 on every step resets the HUD's idle mark while this
                // screen is being used.
                GameHud.idleSince = 0L;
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
                backButton.moveNext();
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
                    GameData.getInstance().focusRegion.moveNext();
                    setModeSelection((byte) 10);
                    break;
                }
                if (cursor.pending) {
                    cursor.pending = false;
                    GameData.getInstance().focusRegion.setActive(true);
                    GameData.getInstance().focusRegion.setFocus((byte) 0, true);
                    setModeSelection((byte) 10);
                    GameData.playerState.setActive(true);
                    break;
                }
                if (GameData.getInstance().mainRegion.isActive()) {
                    if (GameData.getInstance().mainRegion.getCursor() == 0) {
                        GameData.getInstance().mainRegion.setActive(false);
                        cursor.pending = true;
                        refreshCursor();
                        setModeSelection((byte) -1);
                        break;
                    }
                    GameData.getInstance().mainRegion.moveNext();
                    setModeSelection(EdgeConstants.defaultMode);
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
                    GameData.getInstance().focusRegion.moveNext();
                    setMode((byte) 2);
                    break;
                }
                if (cursor.pending) {
                    cursor.pending = false;
                    GameData.getInstance().focusRegion.setActive(true);
                    GameData.getInstance().focusRegion.setFocus((byte) 0, true);
                    setMode((byte) 2);
                    GameData.playerState.setActive(true);
                    break;
                }
                if (GameData.getInstance().mainRegion.isActive()) {
                    if (GameData.getInstance().mainRegion.getCursor() == 0) {
                        GameData.getInstance().mainRegion.setActive(false);
                        cursor.pending = true;
                        setMode((byte) -1);
                        break;
                    }
                    GameData.getInstance().mainRegion.moveNext();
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
                // Ignored while pending or while the main region is inactive. At cursor 0 the
                // details are cleared by passing a null table.
                if (cursor.pending || !GameData.getInstance().mainRegion.isActive()) {
                    break;
                }
                if (GameData.getInstance().mainRegion.getCursor() == 0) {
                    GameData.getInstance().mainRegion.setActive(false);
                    cursor.pending = true;
                    updateFromMap(null, 0);
                    break;
                }
                GameData.getInstance().mainRegion.moveNext();
                // The item table is looked up by the cursor key, boxed as an `Integer` for the
                // `Hashtable`. The same table and row are passed both to this object's
                // `updateFromMap` and to `getInstance().updateDetailFromMap`.
                updateFromMap((Hashtable) GameData.getInstance().itemTables.get(new Integer(cursor.getKey())), GameData.getInstance().mainRegion.getSelectedValue());
                getInstance().updateDetailFromMap((Hashtable) GameData.getInstance().itemTables.get(new Integer(cursor.getKey())), GameData.getInstance().mainRegion.getSelectedValue());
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
                    setScrollText(itemLabels[getCursorIndex()], (short) (EdgeConstants.screenHeight - 38));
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
                    if (cursor.pending) {
                        cursor.pending = false;
                        menuMode = 0;
                        softKeyBar.setActive(true);
                        updateFromMap(GameData.getInstance().stateTable, softKeyBar.getSelectedIndex());
                        break;
                    }
                    if (GameData.getInstance().mainRegion.isActive()) {
                        if (GameData.getInstance().mainRegion.getCursor() == 0) {
                            GameData.getInstance().mainRegion.setActive(false);
                            cursor.pending = true;
                            menuMode = 2;
                            updateFromMap(null, 0);
                            break;
                        }
                        GameData.getInstance().mainRegion.moveNext();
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
                    animator.moveNext();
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
                if (cursor.pending && !confirmPending) {
                    cursor.pending = false;
                    menuMode = 0;
                    softKeyBar.setActive(true);
                    openScreen((byte) 10, screenTitles[0]);
                    updateFromMap(GameData.getInstance().stateTable, softKeyBar.getSelectedIndex());
                    break;
                }
                if (GameData.getInstance().mainRegion.isActive()) {
                    if (GameData.getInstance().mainRegion.getCursor() == 0 && !confirmPending) {
                        GameData.getInstance().mainRegion.setActive(false);
                        cursor.pending = true;
                        menuMode = 2;
                        updateFromMap(null, 0);
                        break;
                    }
                    GameData.getInstance().mainRegion.moveNext();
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
                if (focusIndex <= TextConstants.entries.length - 1 && focusIndex > 0) {
                    focusIndex--;
                    if (hoverLimit <= 0) {
                        hoverBase--;
                        if (hoverBase <= 0) {
                            hoverBase = 0;
                        }
                    }
                    if (focusIndex < TextConstants.entries.length - 1 && hoverLimit > 0) {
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
}
