/*
 * A touch-input controller for one screen. handleInput picks a hit-test layout from
 * lastInputState, and most layouts share one pattern. The list rectangle is found from a start y,
 * a row height and min(phase, visibleRows), and a tap maps to a row by integer division. Tapping
 * the row already in selectedIndex runs processCommand; any other row only moves selectedIndex.
 * Other layouts forward taps to the Keypad cursor, AppState's focus and main regions, the soft-key
 * bar, canvasPanel or animator. handleSelection turns soft-key, cursor and main-region input into
 * a tab state and an action.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Most fields are public and are read and written by other screens' code, so their values can
 * change between calls to handleInput.
 */
public class ActionController implements Screen {
    /**
     * Declared before every menuText field because Java runs field initializers in textual order;
     * moving it below them would leave menuDict null when they call get.
     */
    final StringTable menuDict = new StringTable("MenuUIDict.bin");
    public boolean active = false;
    public final String menuText1 = menuDict.get(1);
    private StringTable faceStringDict = new StringTable("TempFaceDictTwo.bin");
    public boolean finished;
    public boolean secondaryFlag;
    public final String menuText52 = menuDict.get(52);
    public final String menuText53 = menuDict.get(53);
    public final String menuText64 = menuDict.get(64);
    public final String menuText67 = menuDict.get(67);
    public final String menuText73 = menuDict.get(73);
    public final String menuText79 = menuDict.get(79);
    public final String menuText80 = menuDict.get(80);
    public final String menuText84 = menuDict.get(84);
    public final String menuText91 = menuDict.get(91);
    public final String menuText92 = menuDict.get(92);
    public final String menuText94 = menuDict.get(94);
    public final String menuText95 = menuDict.get(95);
    public final String menuText98 = menuDict.get(98);
    public final String menuText99 = menuDict.get(99);
    public final String menuText102 = menuDict.get(102);
    public final String menuText106 = menuDict.get(106);
    public final String menuText114 = menuDict.get(114);
    public final String menuText119 = menuDict.get(119);
    /**
     * Row index relative to the top of the visible list, not to the whole data; each tap handler
     * writes it directly from the tapped row.
     */
    public short selectedIndex;
    /**
     * Cap on how many rows are hit-testable; list heights use phase or a list size only up to this
     * count.
     */
    public byte visibleRows;
    /**
     * When this is 2, the whole second switch in handleInput is skipped, so only the first-switch
     * layouts and the scroll bar react.
     */
    public byte confirmPending;
    /**
     * Layout code read by both switches in handleInput; a code such as 61 appears in both and can
     * be handled twice in one call.
     */
    public byte lastInputState;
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
    public String[] itemLabels;
    /**
     * Used by most list layouts as the number of rows in the current list.
     */
    public short phase;
    public byte cursorPos;
    public int auxCount;
    /**
     * Start y of the label list in layouts -80, -10 and 1, whose rows are Config2.cellSize tall.
     */
    private short listTop;
    public boolean layoutChanged;
    public Vector itemList;
    /**
     * Shared Keypad; handlers call reset before reading its index, top or rect.
     */
    public Keypad cursor = new Keypad();
    public ScrollableText canvasPanel;
    private short rowSpacing;
    short baseY;
    private byte headerStyle;
    public byte cursorState;
    public ItemSlotPanel softKeyBar;
    public Region animator;
    /**
     * When true, handleSelection neither forwards touches to the soft-key bar nor resets the
     * cursor, and never runs the selected action.
     */
    private boolean inputLocked;
    public byte faceIndex2;
    public int listIndex;
    private int frameCounter;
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
    Hashtable cacheByKey;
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
    private void handleInput() {
        switch (lastInputState) {
            case -85: {
                int footerY = Constants.screenHeight - Constants.fontHeight - 6 - 4;
                int halfWidth = Constants.screenWidth >> 1;
                // Rows here are two font heights tall. With phase 7, visibleRows 5 and fontHeight
                // 12 the list is 5*2*12 = 120 pixels high.
                short listHeight = (short)((phase > visibleRows ? (short) visibleRows : phase) * 2 * Constants.fontHeight);
                // The height is reduced by 2 so a tap on the last two pixels misses. Example: tapY
                // 90 with listTopY 42 gives (90-42)/24 = row 2. Failing that, taps in the bottom
                // band from a quarter to half width call onKeyReleased, and from half to three
                // quarters call onKeyRepeat.
                if (GameCanvas.getInstance().consumeTap(12, listTopY, Constants.screenWidth - 24, listHeight - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - listTopY) / (2 * Constants.fontHeight)); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                else if (GameCanvas.getInstance().consumeTap(halfWidth >> 1, Constants.screenHeight - 2 * Constants.fontHeight, halfWidth >> 1, 2 * Constants.fontHeight)) onKeyReleased();
                else if (GameCanvas.getInstance().consumeTap(halfWidth, Constants.screenHeight - 2 * Constants.fontHeight, halfWidth >> 1, 2 * Constants.fontHeight)) onKeyRepeat();
                break;
            }
            // Layouts -72 and -35 have no local hit test and defer entirely to updateSelection.
            case -72:
            case -35:
                updateSelection();
                break;
            case -55: {
                int partyStartY = bottomY2 + Constants.fontHeight;
                int partyX = Constants.screenWidth >> 1;
                // Rows in this layout are Config2.cellSize tall instead of a font height.
                short partyH = (short)((phase > visibleRows ? (short) visibleRows : phase) * Config2.cellSize);
                // If the list is missed, arrow buttons three spaces wide, 24 pixels left and right
                // of centre, start 6 plus a font height above bottomY2.
                if (GameCanvas.getInstance().consumeTap(12, partyStartY, Constants.screenWidth - 24, partyH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - partyStartY) / Config2.cellSize); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                else if (GameCanvas.getInstance().consumeTap(partyX - 24 - Constants.spaceWidth * 3, bottomY2 - 6 - Constants.fontHeight, Constants.spaceWidth * 3, 2 * Constants.fontHeight)) onKeyReleased();
                else if (GameCanvas.getInstance().consumeTap(partyX + 24, bottomY2 - 6 - Constants.fontHeight, Constants.spaceWidth * 3, 2 * Constants.fontHeight)) onKeyRepeat();
                break;
            }
            case -48: {
                cursor.reset();
                // The row count comes from AppState.listSizes[listIndex] rather than phase, still
                // capped at visibleRows, one font height per row.
                short listH = (short)((AppState.listSizes[listIndex] > visibleRows ? visibleRows : AppState.listSizes[listIndex]) * Constants.fontHeight);
                // Rows start 8 pixels below cursor.top, so the same 8 is subtracted before
                // dividing by the row height.
                if (GameCanvas.getInstance().consumeTap(12, cursor.top + 8, Constants.screenWidth - 24, listH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - cursor.top - 8) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                break;
            }
            case -43: {
                // getRect yields x, y, width and height in that order, as passed to consumeTap.
                short[] cursorRect = cursor.getRect();
                // Targets are tested in order: cursor, then focus region, then main region. The
                // winner is enabled, the others disabled, and setModeSelection gets -1, 10 or
                // Constants.defaultMode. A region reporting isExit also runs processCommand.
                if (GameCanvas.getInstance().consumeTap(cursorRect[0], cursorRect[1], cursorRect[2], cursorRect[3])) { cursor.reset(); if (cursor.active) { cursor.active = true; AppState.getInstance().mainRegion.setEnabled(false); AppState.getInstance().focusRegion.setEnabled(false); resetSelection(); setModeSelection((byte)-1); } }
                else if (GameCanvas.getInstance().consumeTap(AppState.getInstance().focusRegion.left, AppState.getInstance().focusRegion.top, AppState.getInstance().focusRegion.width, AppState.getInstance().focusRegion.height)) { AppState.getInstance().focusRegion.press(); if (AppState.getInstance().focusRegion.wasPressed()) { AppState.getInstance().focusRegion.setEnabled(true); AppState.getInstance().mainRegion.setEnabled(false); cursor.active = false; resetSelection(); setModeSelection((byte)10); if (AppState.getInstance().focusRegion.isExit()) processCommand(); } }
                else if (GameCanvas.getInstance().consumeTap(AppState.getInstance().mainRegion.left, AppState.getInstance().mainRegion.top, AppState.getInstance().mainRegion.width, AppState.getInstance().mainRegion.height)) { AppState.getInstance().mainRegion.press(); if (AppState.getInstance().mainRegion.wasPressed()) { AppState.getInstance().mainRegion.setEnabled(true); AppState.getInstance().focusRegion.setEnabled(false); cursor.active = false; resetSelection(); setModeSelection(Constants.defaultMode); if (AppState.getInstance().mainRegion.isExit()) processCommand(); } }
                break;
            }
            case -39: {
                // Same pattern as -43 with the AppState keypad added first. The four targets lead
                // to setMode with -1, -1, 2 and 3, and each deactivates the keypads it did not
                // pick.
                short[] bounds9 = AppState.getInstance().keypad.getRect();
                short[] bounds10 = cursor.getRect();
                if (GameCanvas.getInstance().consumeTap(bounds9[0], bounds9[1], bounds9[2], bounds9[3])) { AppState.getInstance().keypad.reset(); if (AppState.getInstance().keypad.active) { AppState.getInstance().keypad.active = true; AppState.getInstance().mainRegion.setEnabled(false); AppState.getInstance().focusRegion.setEnabled(false); cursor.active = false; setMode((byte)-1); } }
                else if (GameCanvas.getInstance().consumeTap(bounds10[0], bounds10[1], bounds10[2], bounds10[3])) { cursor.reset(); if (cursor.active) { cursor.active = true; AppState.getInstance().mainRegion.setEnabled(false); AppState.getInstance().focusRegion.setEnabled(false); AppState.getInstance().keypad.active = false; setMode((byte)-1); } }
                else if (GameCanvas.getInstance().consumeTap(AppState.getInstance().focusRegion.left, AppState.getInstance().focusRegion.top, AppState.getInstance().focusRegion.width, AppState.getInstance().focusRegion.height)) { AppState.getInstance().focusRegion.press(); if (AppState.getInstance().focusRegion.wasPressed()) { AppState.getInstance().focusRegion.setEnabled(true); AppState.getInstance().mainRegion.setEnabled(false); AppState.getInstance().keypad.active = false; cursor.active = false; setMode((byte)2); if (AppState.getInstance().focusRegion.isExit()) processCommand(); } }
                else if (GameCanvas.getInstance().consumeTap(AppState.getInstance().mainRegion.left, AppState.getInstance().mainRegion.top, AppState.getInstance().mainRegion.width, AppState.getInstance().mainRegion.height)) { AppState.getInstance().mainRegion.press(); if (AppState.getInstance().mainRegion.wasPressed()) { AppState.getInstance().mainRegion.setEnabled(true); AppState.getInstance().focusRegion.setEnabled(false); AppState.getInstance().keypad.active = false; cursor.active = false; setMode((byte)3); if (AppState.getInstance().mainRegion.isExit()) processCommand(); } }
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
                int shopStartY = cursor.top + Constants.fontHeight + 1; short shopHeight = (short)((phase > visibleRows ? (short) visibleRows : phase) * Constants.fontHeight);
                if (GameCanvas.getInstance().consumeTap(12, shopStartY, Constants.screenWidth - 24, shopHeight - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - shopStartY) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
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
                int optStartY = cursor.top + Constants.fontHeight + 4;
                short optH = (short)((phase > visibleRows ? (short) visibleRows : phase) * Constants.fontHeight);
                if (GameCanvas.getInstance().consumeTap(12, optStartY, Display2.getWidth(), optH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - optStartY) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                break;
            }
            default:
                break;
        }
        // Layouts in this switch are blocked both by a pending confirmation (value 2) and by an
        // open ChatPanel.
        if (confirmPending != 2 && ChatPanel.getInstance() == null) {
            switch (lastInputState) {
                case -127:
                    // Runs only while AppState holds a pendingEntry.
                    if (AppState.getInstance().pendingEntry != null) showSelectedEntry();
                    break;
                case -91: {
                    // A fixed start: with fontHeight 12 it is 12/2 + 38 = 44.
                    int item91StartY = Constants.fontHeight / 2 + 38;
                    short item91H = (short)((phase > visibleRows ? (short) visibleRows : phase) * Constants.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, item91StartY, Display2.getWidth(), item91H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - item91StartY) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    break;
                }
                case -89:
                case -87: {
                    // The list starts 4 pixels below the vertical centre; with screenHeight 320
                    // that is 164.
                    int item87StartY = (Constants.screenHeight >> 1) + 4;
                    short item87H = (short)((phase > visibleRows ? (short) visibleRows : phase) * Constants.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, item87StartY, Display2.getWidth(), item87H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - item87StartY) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    break;
                }
                case -88:
                    // A tap anywhere on screen opens layout -87 with menu string 188 and restarts
                    // frameCounter.
                    if (GameCanvas.getInstance().consumeTap(0, 0, Constants.screenWidth, Constants.screenHeight)) { openScreen((byte)-87, menuDict.get(188)); frameCounter = 0; }
                    break;
                case -86:
                    // Two bands a quarter-screen tall, each inset 24 pixels from the sides. With
                    // screenHeight 320 the upper band spans y 38 to 118 and calls onKeyPressed.
                    // The lower band spans 202 to 282 and calls tickState.
                    if (GameCanvas.getInstance().consumeTap(24, 38, Constants.screenWidth - 48, Constants.screenHeight >> 2)) onKeyPressed();
                    else if (GameCanvas.getInstance().consumeTap(24, Constants.screenHeight - 38 - (Constants.screenHeight >> 2), Constants.screenWidth - 48, Constants.screenHeight >> 2)) tickState();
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
                    else if (GameCanvas.getInstance().consumeTap(panelX - 10, headerY, 8 * (GameHud.getInstance().hitMode + GameHud.getInstance().hitType) + 22, Constants.rowHeight)) { if (GameCanvas.getInstance().tapX > panelX - 11 + 176 + 26) tbX -= 26; applyKeySelection((tbX - panelX + 11) / 22); }
                    break;
                }
                case -80:
                case -10:
                case 1:
                    // Requires itemLabels; the height uses the full label count, not visibleRows.
                    // A new selection also sets scroll text for the label at getCursorIndex,
                    // limited to screenWidth - 38.
                    if (itemLabels != null && GameCanvas.getInstance().consumeTap(12, listTop, Display2.getWidth(), itemLabels.length * Config2.cellSize - 2)) { short tapped = (short)((GameCanvas.getInstance().tapY - listTop) / Config2.cellSize); if (selectedIndex == tapped) processCommand(); else { selectedIndex = tapped; setScrollText(itemLabels[getCursorIndex()], (short)(Constants.screenWidth - 38)); } }
                    break;
                case -51:
                case 34: {
                    // The list starts below a header at 38 + fontHeight + 5.
                    int list34StartY = 38 + Constants.fontHeight + 5;
                    short list34H = (short)((phase > visibleRows ? (short) visibleRows : phase) * Constants.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, list34StartY, Display2.getWidth(), list34H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - list34StartY) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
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
                    if (headerStyle != 0) item44StartY = Constants.fontHeight * 2 + 16;
                    else item44StartY = Constants.fontHeight + 16;
                    short item44H = (short)((phase > visibleRows ? (short) visibleRows : phase) * Constants.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, item44StartY, Display2.getWidth(), item44H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - item44StartY) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    break;
                }
                case -36: {
                    int item36StartY = 38 + Constants.fontHeight + 4;
                    short item36H = (short)((phase > visibleRows ? (short) visibleRows : phase) * Constants.fontHeight);
                    // Besides moving the selection, a new row shows its details through
                    // showRowDetails.
                    if (GameCanvas.getInstance().consumeTap(12, item36StartY, Display2.getWidth(), item36H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - item36StartY) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else { selectedIndex = tappedRow; showRowDetails(getCursorIndex()); } }
                    break;
                }
                case -16:
                case -15: {
                    // The list starts below a quarter-screen panel; with screenHeight 320 that is
                    // 38 + 80 + 10 = 128.
                    short charTabY = (short)(38 + (Constants.screenHeight >> 2) + 2 + 8);
                    byte charRowH = Constants.fontHeight;
                    // In cursor state 2 rows are 25 pixels tall instead of a font height.
                    if (cursorState == 2) charRowH = 25;
                    short charRows = phase > visibleRows ? (short) visibleRows : phase;
                    if (GameCanvas.getInstance().consumeTap(12, charTabY, Display2.getWidth(), (short)(charRows * charRowH) - 2)) {
                        short tappedRow = (short)((GameCanvas.getInstance().tapY - charTabY) / charRowH);
                        if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow;
                    }
                    break;
                }
                case -11: {
                    // The mode is read before cursor.reset so a change can be detected afterwards.
                    byte prevMode = cursor.getIndex();
                    cursor.reset();
                    AppState.getInstance().mainRegion.press();
                    // The cursor stays active only while the main region reports no press.
                    cursor.active = !AppState.getInstance().mainRegion.wasPressed();
                    byte newMode = cursor.getIndex();
                    // A positive stored fileBuffer value for the new mode is restored into the
                    // main region.
                    if (AppState.fileBuffer[newMode] > 0) AppState.getInstance().mainRegion.setValue(AppState.fileBuffer[newMode]);
                    // changeMode runs only when the mode changed. Both calls below receive the
                    // cardTable entry keyed by the current cursor index and the main region's
                    // value.
                    if (prevMode != newMode) changeMode((int) newMode);
                    updateFromMap((Hashtable)AppState.getInstance().cardTable.get(new Integer(cursor.getIndex())), AppState.getInstance().mainRegion.getValue());
                    getInstance().selectEntry((Hashtable)AppState.getInstance().cardTable.get(new Integer(cursor.getIndex())), AppState.getInstance().mainRegion.getValue());
                    break;
                }
                case -7:
                    cursor.reset();
                    // cursorState follows the cursor index on every pass. Only state 3 shows a
                    // tappable list at bottomY; other states hand touches to canvasPanel.
                    cursorState = cursor.getIndex();
                    if (cursor.hasTap()) { initByState(); cursor.consume(); }
                    if (cursorState == 3) {
                        short traitListH = (short)((phase > visibleRows ? (short) visibleRows : phase) * Constants.fontHeight);
                        if (GameCanvas.getInstance().consumeTap(12, bottomY, Display2.getWidth(), traitListH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - bottomY) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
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
                    if (AppState.keyBuffer[faceIndex2] > visibleRows) alt35RowH = (short)(visibleRows * Constants.fontHeight);
                    else alt35RowH = (short)(AppState.keyBuffer[faceIndex2] * Constants.fontHeight);
                    if (GameCanvas.getInstance().consumeTap(12, cursor.top + 8, Display2.getWidth(), alt35RowH - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - cursor.top - 8) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    break;
                }
                case 42: {
                    cursor.reset();
                    // A cursor tap stores the index as rowCount and cursorState, clears
                    // scrollOffset, resets state and flags layoutChanged before updating the item
                    // count.
                    if (cursor.hasTap()) { AppState.getInstance().rowCount = cursor.getIndex(); cursorState = cursor.getIndex(); scrollOffset = 0; resetState(); layoutChanged = true; updateItemCount(); cursor.consume(); }
                    short item42H = (short)((phase > visibleRows ? (short) visibleRows : phase) * Constants.fontHeight);
                    // Choosing a different row also clears scrollOffset.
                    if (GameCanvas.getInstance().consumeTap(12, cursor.top + 8, Display2.getWidth(), item42H - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - cursor.top - 8) / Constants.fontHeight); if (selectedIndex == tappedRow) processCommand(); else { selectedIndex = tappedRow; scrollOffset = 0; } }
                    break;
                }
                case 60: {
                    int reorderStartY = 36;
                    short reorderSlotW = (short)(slotWidth + Constants.fontHeight + 5);
                    // Slots are slotWidth + fontHeight + 5 tall from y 36, with strict bounds, so
                    // a tap on a boundary picks nothing. With slotWidth 20 and fontHeight 12 the
                    // slot is 37 tall; tapY 100 gives 64, inside (37, 74), so i is 1.
                    for (int i = 0; i < PartyData.members.length; i++) { if (GameCanvas.getInstance().tapY - 36 > reorderSlotW * i && GameCanvas.getInstance().tapY - 36 < reorderSlotW * (i + 1) && focusSlotIndex != (byte)(i + hoverIndex)) { focusSlotIndex = (byte) i; if (hoverIndex > 0) focusSlotIndex += hoverIndex; activeHoverIndex = (byte) i; if (activeHoverIndex > 5) activeHoverIndex = 5; } }
                    // Two 18-pixel arrow strips, screenHeight - 80 tall, are tested independently
                    // rather than as else-if.
                    if (GameCanvas.getInstance().consumeTap(leftEdge, arrowY, arrowSize << 1, Constants.screenHeight - 30 - 50)) onKeyReleased();
                    if (GameCanvas.getInstance().consumeTap(itemSpacing - (arrowSize << 1), arrowY, arrowSize << 1, Constants.screenHeight - 30 - 50)) onKeyRepeat();
                    break;
                }
                case 61:
                    if (!this.finished) {
                        // The list starts 25 pixels below the cursor bounds' y.
                        int shopStartY61 = cursor.getBounds()[1] + 25;
                        byte shopRowH = Config2.cellSize;
                        if (cursorState == 2) shopRowH = 25;
                        short shopRows = phase > visibleRows ? (short) visibleRows : phase;
                        if (GameCanvas.getInstance().consumeTap(12, shopStartY61, Display2.getWidth(), (short)(shopRows * shopRowH) - 2)) { short tappedRow = (short)((GameCanvas.getInstance().tapY - shopStartY61) / shopRowH); if (selectedIndex == tappedRow) processCommand(); else selectedIndex = tappedRow; }
                    }
                    break;
                default:
                    break;
            }
        }
        // Scroll bar: the upper half of the bar calls onKeyPressed, the lower half tickState
        if (GameCanvas.getInstance().scrollbarActive) {
            // Set whenever the bar is active, whether or not a half is hit.
            GameCanvas.getInstance().scrollbarHandled = true;
            byte thumbW = ScrollableText.thumbHalfWidth;
            byte thumbH = ScrollableText.thumbHalfHeight;
            short barX = GameCanvas.getInstance().scrollbarX;
            short barY = GameCanvas.getInstance().scrollbarY;
            // Each half covers barLength/2 plus thumbH, so the halves overlap by thumbH around the
            // middle.
            int barLength = GameCanvas.getInstance().scrollbarBottom - GameCanvas.getInstance().scrollbarY;
            int hitWidth = thumbW * 2;
            // Presses are checked before taps, and the upper half wins any overlap. With barY 50,
            // bottom 250 and thumbH 6, the upper half spans 44 to 150 and the lower 144 to 250, so
            // y 147 calls onKeyPressed.
            if (GameCanvas.getInstance().containsPress(barX - thumbW, barY - thumbH, hitWidth, (barLength >> 1) + thumbH)) {
                onKeyPressed();
            } else if (GameCanvas.getInstance().containsPress(barX - thumbW, barY + (barLength >> 1) - thumbH, hitWidth, (barLength >> 1) + thumbH)) {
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
        AppState.getInstance().mainRegion.press();
        if (AppState.getInstance().mainRegion.wasPressed()) {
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
}
