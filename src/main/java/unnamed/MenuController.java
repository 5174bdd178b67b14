/*
 * Runs the game's modal dialog and menu layer. One MenuController is kept in the static instance.
 * Each frame, update() reads keys, taps and a shared countdown, and paint() draws whichever
 * screenState is active: 9 for the table screen, 2 and 3 for a MessageBox, and -3 for a timed item
 * list. performAction and openDialog set up a dialog by storing actionCode, actionParam and
 * screenState and by filling frameParams with three soft-key values. confirmAction and applyAction
 * then act on actionCode; most cases send a request through PacketSender and return to screen 7.
 * reset() must run before setFrame, paint or update, because it is what allocates frameParams.
 */
package unnamed;

import game.CMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuController
        implements Layer {
    /**
     * Shared string lookup loaded from the named bundled table. The fixed texts of this class are
     * fetched from it by index, 15 to 43, so reordering that table changes which text each dialog
     * and message shows.
     */
    static final StringTable strings = new StringTable("TempFaceDictOne.bin");

    /**
     * Set by the constructor and cleared by release(). After release() has run, getInstance()
     * returns null until a new controller is built.
     */
    public static MenuController instance;
    /**
     * Header text that drawTable draws at the top of the table screen.
     */
    private final String screenText = strings.get(15);
    /**
     * Source text that layoutList wraps into lines for the description band.
     */
    private final String wrappedText = strings.get(16);
    public final String labelText = strings.get(17);
    /**
     * The two choices that confirmAction offers for code 8, but only when the middle soft-key
     * value is 4.
     */
    public final String[] buttonLabels = {strings.get(18), strings.get(19)};
    /**
     * Gate for update(). While this is false, update ignores keys, taps and the countdown
     * entirely. The value is also passed to every soft-key draw.
     */
    private boolean enabled = false;
    /**
     * When non-zero, and the middle soft-key value is not 100, a held scroll key on screen -3
     * makes update return at once. That skips the pointer handling for that frame.
     */
    public byte flag;
    /**
     * description holds the body text of the current selection and selectedTitle its heading.
     * showDescription sets both, and paint shows them on screen -3 while frameParams[1] is 100.
     */
    private String description = "", selectedTitle = "";
    /**
     * Wrapped text lines that drawDescription draws, offset by textScroll. A null value means
     * nothing is drawn there.
     */
    public String[] lines;
    /**
     * Only its length is read. When a held key picks a scroll step, it decides whether textScroll
     * or listScroll is the offset to check. applyAction sets it to null.
     */
    private String[] altLines;
    /**
     * actionCode selects what confirmAction and applyAction do, and actionParam refines code 102.
     * screenState picks the paint and input branch. The highlighted row of the -3 list is
     * cursorRow + pageOffset.
     */
    public byte actionCode, actionParam, screenState, cursorRow, pageOffset;
    /**
     * visibleRows is how many list rows fit (see layoutList). animFrame cycles from 0 to 7 while
     * code 10 is shown on screen 2.
     */
    private byte visibleRows, animFrame;
    /**
     * Three soft-key values, set by setFrame and passed to drawSoftKeys. Slot 1 equal to 100
     * disables confirmAction and slot 2 equal to 100 disables applyAction. In applyAction case 8,
     * slot 2 also tells list mode (7) from detail mode (2). The array is null until reset() runs.
     */
    private byte[] frameParams;
    /**
     * timer has several uses: it delays the start of auto-scrolling, counts the 15000 ms
     * auto-answer for codes 11, 12, 13 and 18, and is set to zero by held scroll keys.
     */
    private int titleColor, descScroll, timer;
    public byte pendingAction;
    /**
     * The open message box or list, or null when none is open. Each showMessage, openList or
     * showAmount call replaces it with a new MessageBox.
     */
    public MessageBox listPanel;
    /**
     * Grids for the table screen. mainLayout splits the screen into three rows, and subLayout
     * splits the top row into a 3 by 3 grid. Both exist only from buildLayout until releaseLayout.
     */
    private LayoutGrid mainLayout, subLayout;
    /**
     * Item grids in the left and right columns of the table screen, built by buildLayout.
     */
    public Region leftMenu, rightMenu;
    /**
     * Focus on the table screen: 0 is the left grid, 1 the right grid, 2 the amount panel under
     * the left grid, 3 the tab cursor and 4 the main region. handleCommand and handlePointer move
     * it.
     */
    public byte state;
    /**
     * These constants hold the values 0 to 4, the same range that state takes.
     */
    public final byte modeNone = 0;
    public final byte modeOne = 1;
    public final byte modeTwo = 2;
    private final byte modeThree = 3;
    public final byte modeFour = 4;
    /**
     * Labels for the options menu that handleCommand builds for command 5. lastOption appears in
     * every such menu, and primaryOption appears only when the focused region holds an item and
     * neither lock is set.
     */
    public final String primaryOption = strings.get(20);
    public final String mainRegionOption = strings.get(21);
    public final String leftMenuOption = strings.get(22);
    public final String centerOption = strings.get(23);
    public final String secondaryOption = strings.get(24);
    public final String lastOption = strings.get(25);
    /**
     * Sprite loaded by buildLayout and drawn in the centre cell of the table screen. releaseLayout
     * drops it.
     */
    Sprite hud;
    /**
     * The last tab index read from the action cursor. syncMenuState compares against it, so a
     * request goes out only when the tab actually changes.
     */
    public byte menuIndex;
    /**
     * When set, drawTable masks the left (lockedA) or right (lockedB) column, and handleCommand
     * trims the options. lockedA leaves only lastOption; lockedB leaves secondaryOption and
     * lastOption.
     */
    public boolean lockedA = false, lockedB = false;
    /**
     * Vertical shift of the bottom panel frame. Half of it is added to the y of each region that
     * buildLayout creates, and buildLayout resets it to 0.
     */
    int layoutOffset = 0;

    /**
     * scrollState 1 waits for timer to run out, and state 2 scrolls. scrollStep is the number of
     * pixels moved per update; a negative step moves the text back toward its start.
     */
    private byte scrollState, scrollStep;
    /**
     * textScroll and listScroll are the y offsets of the description lines and the status rows.
     * scrollLimit is the offset they restart from after scrolling out. panelWidth and panelHeight
     * size the -3 list panel and are set by layoutList.
     */
    private short textScroll, listScroll, scrollLimit, panelWidth, panelHeight;

    /**
     * Registers the new object as the shared instance. frameParams stays null until reset() runs.
     */
    public MenuController() {
        instance = this;
    }

    public static MenuController getInstance() {
        return instance;
    }

    /**
     * Allocates the three soft-key slots and zeroes the title scroll. It must run before setFrame,
     * paint or update, since all of them index frameParams.
     */
    public void reset() {
        descScroll = 0;
        frameParams = new byte[3];
    }

    /**
     * Same as release().
     */
    public void close() {
        release();
    }

    /**
     * Drops the shared instance and cancels the shared countdown. The value -1 in start, duration
     * and remaining is the idle value, which update() rules out with its timerDuration > 0 test.
     * The prefix is emptied too.
     */
    public void release() {
        instance = null;

        GameData.timerStart = -1L;
        GameData.timerDuration = -1L;
        GameData.timerRemaining = -1L;
        GameData.timerPrefix = "";
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stores each value truncated to a byte, so anything above 127 would wrap negative. The
     * callers in this class pass values from 0 to 100.
     */
    public void setFrame(int x, int y, int z) {
        frameParams[0] = (byte) x;
        frameParams[1] = (byte) y;
        frameParams[2] = (byte) z;
    }


    /**
     * An open DictFaceOne takes over the whole paint. Otherwise the branch follows screenState,
     * and any value other than 9, 2, 3 or -3 draws nothing.
     */
    public void paint(Graphics graphics) {
        if (DictFaceOne.getInstance() != null) {
            DictFaceOne.getInstance().paint(graphics);
            return;
        }
        switch (this.screenState) {
            // Table screen, drawn in order: the grid, then any message box over it, then the soft
            // keys and the player state on top.
            case 9:
                drawTable();

                if (this.listPanel != null) {
                    this.listPanel.paint(graphics);
                }

                GameCanvas.getInstance().drawSoftKeys(graphics, this.frameParams[0], this.frameParams[1], this.frameParams[2], this.enabled);

                GameData.playerState.paint(graphics);
                break;


            // Centred box. The soft keys go in a strip just inside the box's bottom edge, widened
            // by one space width plus 4. With screenWidth 240, boxWidth 160 and spaceWidth 6, the
            // strip starts at x 40 - 3 - 2 = 35 and is 170 wide. listPanel must be set for this
            // state, because it is painted without a null check.
            case 2:
                this.listPanel.paint(graphics);

                GameCanvas.getInstance().drawSoftKeysAt(graphics, this.frameParams[0], this.frameParams[1], this.frameParams[2], this.enabled, (GameConfig.screenWidth - this.listPanel.boxWidth) / 2 - (GameConfig.spaceWidth >> 1) - 2, (GameConfig.screenHeight - this.listPanel.boxHeight) / 2 + this.listPanel.boxHeight - GameConfig.fontHeight - 2, this.listPanel.boxWidth + GameConfig.spaceWidth + 4);


                break;

            // Box at its own position. The soft-key strip ends fontHeight + 2 above boxY + marginY
            // and spans one row width.
            case 3:
                this.listPanel.paint(graphics);

                GameCanvas.getInstance().drawSoftKeysAt(graphics, this.frameParams[0], this.frameParams[1], this.frameParams[2], this.enabled, this.listPanel.boxX, this.listPanel.boxY + this.listPanel.marginY - GameConfig.fontHeight - 2, this.listPanel.rowWidth);


                break;

            // Timed item list, centred on screen. Rows start 16 px in from the panel's left edge
            // and 8 px below its top, and each row takes fontHeight + 12 px.
            case -3:
                GameCanvas.getInstance().drawPanel(graphics, (GameConfig.screenHeight - this.panelHeight) / 2, this.panelWidth, this.panelHeight);

                short listX = (short) ((GameConfig.screenWidth - this.panelWidth) / 2 + 16);
                short listY = (short) ((GameConfig.screenHeight - this.panelHeight) / 2 + 8);

                // Highlight strip built by layoutList and drawn behind row cursorRow, 4 px left of
                // the text. With fontHeight 12 the row pitch is 24, so cursorRow 2 puts the strip
                // at listY + 48.
                if (GameData.getInstance().damageArray != null) {
                    graphics.drawRGB(GameData.getInstance().damageArray, 0, this.panelWidth - 28, listX - 4, listY + this.cursorRow * (GameConfig.fontHeight + 3 * 4), this.panelWidth - 28, GameConfig.fontHeight + 8, true);
                }

                // With more items than rows, only the window from pageOffset to pageOffset +
                // visibleRows - 1 is drawn. Otherwise every item is drawn from the top and
                // pageOffset is not read.
                if (GameData.getInstance().textLines.size() > this.visibleRows) {
                    for (byte i = 0; i < this.visibleRows; i = (byte) (i + 1)) {
                        drawCardRow(graphics, (ItemData) GameData.getInstance().textLines.elementAt(i + this.pageOffset), listX, (short) (listY + i * (GameConfig.fontHeight + 3 * 4)), (byte) 20);
                    }
                } else {
                    for (byte i = 0; i < GameData.getInstance().textLines.size(); i = (byte) (i + 1)) {
                        drawCardRow(graphics, (ItemData) GameData.getInstance().textLines.elementAt(i), listX, (short) (listY + i * (GameConfig.fontHeight + 3 * 4)), (byte) 20);
                    }
                }

                // Scroll bar column, 14 px in from the panel's right edge and ending 8 px above
                // its bottom. It receives the visible row count, the total item count and the
                // absolute selected index.
                short scrollX = (short) ((GameConfig.screenWidth + this.panelWidth) / 2 - 14);
                short scrollY = (short) ((GameConfig.screenHeight + this.panelHeight) / 2 - 8);

                GameCanvas.getInstance().drawProgressBar(graphics, scrollX, listY, scrollY, this.visibleRows, GameData.getInstance().textLines.size(), (byte) (this.cursorRow + this.pageOffset));

                // A middle soft-key value of 100 is the detail view set up by applyAction code 8.
                // It draws a title bar, the title centred in titleColor, and the scrolling
                // description clipped to screenCode - 26 px.
                if (this.frameParams[1] == 100) {

                    GameHud.getInstance().drawTitleBar(graphics, "", this.description, this.descScroll, "");


                    graphics.setColor(this.titleColor);
                    graphics.drawString(this.selectedTitle, GameConfig.screenWidth / 2, 2, 17);

                    drawDescription(graphics, (short) (GameConfig.screenCode - 26));


                }

                GameCanvas.getInstance().drawSoftKeys(graphics, this.frameParams[0], this.frameParams[1], this.frameParams[2], this.enabled);
                break;
        }
    }

    /**
     * Builds the table screen as a one-column grid whose three rows are shared 50/17/31. It is
     * inset 14 px at the sides, 46 px at the top and 47 px at the bottom. With screenWidth 240 and screenHeight
     * 320 the grid is 212 by 227 px.
     */
    private void buildLayout() {
        short gridWidth = (short) (GameConfig.screenWidth - 14 * 2);
        short gridHeight = (short) (GameConfig.screenHeight - 46 - 47);
        this.mainLayout = new LayoutGrid((short) 14, (short) 46, gridWidth, gridHeight, (short) 3, (short) 1, new short[]{50, 17, 31}, new short[]{100});

        // The sub-grid sits 2 px inside the top cell on every side.
        short sx = (short) (this.mainLayout.cell(1, 1).getX() + 2);
        short sy = (short) (this.mainLayout.cell(1, 1).getY() + 2);
        short sw = (short) (this.mainLayout.cell(1, 1).getWidth() - 4);
        short sh = (short) (this.mainLayout.cell(1, 1).getHeight() - 4);

        layoutOffset = 0;

        // 3 by 3 split of the top cell, with rows 25/48/15 and columns 38/24/38. drawTable puts
        // the avatar in (1,1), an image in (1,3), the two item grids in (2,1) and (2,3), the
        // amount panels in (3,1) and (3,3), and the sprite in (2,2).
        this.subLayout = new LayoutGrid(sx, sy, sw, sh, (short) 3, (short) 3, new short[]{25, 48, 15}, new short[]{38, 24, 38});


        // Width in px of each side item grid.
        int i = 70;

        DrawUtil.drawFrameBox(this.subLayout.cell(2, 1).getX(), this.subLayout.cell(2, 1).getY(), this.subLayout.cell(2, 1).getWidth(), this.subLayout.cell(2, 1).getHeight(), Drawable.colorFrame, true);


        // Subtraction binds before the shift, so this is (cellWidth - 70) / 2; an 80 px cell gives
        // an offset of 5. The y value centres a block 46 px tall.
        int __x = this.subLayout.cell(2, 1).getX() + (this.subLayout.cell(2, 1).getWidth() - i >> 1);
        int __y = this.subLayout.cell(2, 1).getY() + (this.subLayout.cell(2, 1).getHeight() - 46 >> 1);

        // The grid gets the full cell height, a size of 6 and a last flag of false. The main
        // region built below uses mainRegionSize and true instead.
        this.leftMenu = new Region(__x, __y + (layoutOffset >> 1) + 2, i, this.subLayout.cell(2, 1).getHeight(), 6, false);

        __x = this.subLayout.cell(2, 3).getX() + (this.subLayout.cell(2, 3).getWidth() - i >> 1);
        __y = this.subLayout.cell(2, 3).getY() + (this.subLayout.cell(2, 3).getHeight() - 46 >> 1);

        this.rightMenu = new Region(__x, __y + (layoutOffset >> 1) + 2, i, this.subLayout.cell(2, 3).getHeight(), 6, false);


        // Four tabs, texts 26 to 29, laid across the middle row 5 px below its top and 30 px tall.
        // Tab 0 starts selected.
        ActionController.getInstance().cursor.setItems(this.mainLayout.cell(2, 1).getX(), (short) (this.mainLayout.cell(2, 1).getY() + 5), this.mainLayout.cell(2, 1).getWidth(), (short) 30, new String[]{strings.get(26), strings.get(27), strings.get(28), strings.get(29)}, (byte) 0);

        short _x = this.mainLayout.cell(3, 1).getX();
        int _y = this.mainLayout.cell(3, 1).getY() + 4;

        // Stored in GameData so that other code shares the same region. It fills the bottom row,
        // starting 4 px below the row's top.
        GameData.getInstance().mainRegion = new Region(_x, _y + (layoutOffset >> 1) + 2, this.mainLayout.cell(3, 1).getWidth(), this.mainLayout.cell(3, 1).getHeight(), GameData.getInstance().mainRegionSize, true);


        this.hud = ImageLoader.load(1, "deal", "deal", "deal", "ui");

        // The table screen opens with focus on the main region (state 4) and soft keys 1, 4, 2.
        setFrame(1, 4, 2);
        this.state = 4;
    }

    /**
     * Drops every object that buildLayout made, plus the two tables the side grids draw. drawTable
     * reads these fields, so painting screen state 9 afterwards needs buildLayout to run again.
     */
    private void releaseLayout() {
        hud = null;
        rightMenu = null;
        leftMenu = null;
        subLayout = null;
        mainLayout = null;
        GameData.getInstance().settingsTable = null;
        GameData.getInstance().scoreTable = null;
    }


    /**
     * Draws the table screen back to front, so each call paints over the earlier ones. The lockedA
     * and lockedB masks come after the column they cover and before the centre sprite and the
     * tabs.
     */
    private void drawTable() {
        GameCanvas.getInstance().drawHeader(GameCanvas.screenGraphics, this.screenText);
        DrawUtil.drawFrameBox(this.mainLayout.cell(1, 1).getX(), this.mainLayout.cell(1, 1).getY(), this.mainLayout.cell(1, 1).getWidth(), this.mainLayout.cell(1, 1).getHeight(), Drawable.colorPanel, true);

        DrawUtil.drawImageTint(Hero.instance.avatar, this.subLayout.cell(1, 1).getX(), this.subLayout.cell(1, 1).getY(), 8142636, 0);

        DrawUtil.drawFrameBox(this.subLayout.cell(2, 1).getX(), this.subLayout.cell(2, 1).getY(), this.subLayout.cell(2, 1).getWidth(), this.subLayout.cell(2, 1).getHeight(), Drawable.colorFrame, true);

        // The left grid shows scoreTable; the right grid further down shows settingsTable.
        this.leftMenu.draw(GameData.getInstance().scoreTable);

        // The amount panel under the left grid shows leftAmount, 7 px below the cell top.
        // performAction code 9 sets leftAmount to -1 before building the layout.
        GameHud.getInstance().drawPanel(GameCanvas.screenGraphics, GameData.getInstance().leftAmount, this.subLayout.cell(3, 1).getX(), this.subLayout.cell(3, 1).getY() + 7, this.subLayout.cell(3, 1).getWidth(), this.subLayout.cell(3, 1).getHeight(), true);


        // The overlay marks the amount panel while it has focus.
        if (this.state == 2) {
            Overlay.getInstance().drawOverlay(GameCanvas.screenGraphics, this.subLayout.cell(3, 1).getX(), this.subLayout.cell(3, 1).getY() + 7, this.subLayout.cell(3, 1).getWidth(), this.subLayout.cell(3, 1).getHeight());
        }


        // The mask spans the column's width but the whole top cell's height, from its top.
        if (this.lockedA) {
            DrawUtil.fillRect(GameCanvas.screenGraphics, (byte) 0, this.subLayout.cell(2, 1).getX(), this.mainLayout.cell(1, 1).getY(), this.subLayout.cell(2, 1).getWidth(), this.mainLayout.cell(1, 1).getHeight());

            DrawUtil.drawOutlineRect(this.subLayout.cell(2, 1).getX(), this.mainLayout.cell(1, 1).getY(), this.subLayout.cell(2, 1).getWidth(), this.mainLayout.cell(1, 1).getHeight(), 8050176);
        }

        DrawUtil.drawImageTint(GameData.getInstance().versionText, this.subLayout.cell(1, 3).getX(), this.subLayout.cell(1, 3).getY(), 8142636, 0);


        DrawUtil.drawFrameBox(this.subLayout.cell(2, 3).getX(), this.subLayout.cell(2, 3).getY(), this.subLayout.cell(2, 3).getWidth(), this.subLayout.cell(2, 3).getHeight(), Drawable.colorFrame, true);

        this.rightMenu.draw(GameData.getInstance().settingsTable);

        GameHud.getInstance().drawPanel(GameCanvas.screenGraphics, GameData.getInstance().minValue, this.subLayout.cell(3, 3).getX(), this.subLayout.cell(3, 3).getY() + 7, this.subLayout.cell(3, 3).getWidth(), this.subLayout.cell(3, 3).getHeight(), true);


        if (this.lockedB) {
            DrawUtil.fillRect(GameCanvas.screenGraphics, (byte) 0, this.subLayout.cell(2, 3).getX(), this.mainLayout.cell(1, 1).getY(), this.subLayout.cell(2, 3).getWidth(), this.mainLayout.cell(1, 1).getHeight());

            DrawUtil.drawOutlineRect(this.subLayout.cell(2, 3).getX(), this.mainLayout.cell(1, 1).getY(), this.subLayout.cell(2, 3).getWidth(), this.mainLayout.cell(1, 1).getHeight(), 8050176);
        }


        // Frame 0 of the sprite is drawn at the centre of the middle cell.
        this.hud.drawFrame(GameCanvas.screenGraphics, 0, 0, this.subLayout.cell(2, 2).getCenterX(), this.subLayout.cell(2, 2).getCenterY());


        ActionController.getInstance().cursor.paint(GameCanvas.screenGraphics);
        DrawUtil.drawFrameBox(this.mainLayout.cell(3, 1).getX(), this.mainLayout.cell(3, 1).getY() + this.layoutOffset, this.mainLayout.cell(3, 1).getWidth(), this.mainLayout.cell(3, 1).getHeight(), Drawable.colorPanel, true);

        // The region's size is reapplied from mainRegionSize on every paint. A changed size
        // therefore shows on the next frame without rebuilding the layout.
        GameData.getInstance().mainRegion.setSize(GameData.getInstance().mainRegionSize);

        GameData.getInstance().mainRegion.draw(GameData.getInstance().menuTable);

        // Value box for Hero.nextId, 18 px above the bottom of the screen.
        ActionController.getInstance().paintValueBox(GameCanvas.screenGraphics, Hero.nextId, -1, GameConfig.screenHeight - 18, true);
    }


    /**
     * Moves focus across the table screen and builds its options menu. Commands 1 to 4 move up,
     * down, left and right, 5 opens the options for the focused area, and 6 releases the layout.
     * Focus leaves a grid only at its edge: down on the last row goes to the amount panel (state
     * 2). Right on the left grid's last column goes to the right grid, and left on the right
     * grid's first column comes back.
     */
    private void handleCommand(byte cmd) {
        String[] options = null;

        switch (this.state) {
            case 0:
                switch (cmd) {
                    case 1:
                        this.leftMenu.moveUp();
                        break;
                    case 2:
                        // Only the last row hands focus downward; on any other row, down moves
                        // within the grid.
                        if (this.leftMenu.getRowIndex() < this.leftMenu.getRowCount() - 1) {
                            this.leftMenu.moveDown();
                        } else {
                            this.leftMenu.setActive(false);
                            ActionController.getInstance().cursor.focused = false;

                            this.state = 2;
                        }
                        break;

                    case 3:
                        this.leftMenu.moveLeft();
                        break;
                    case 4:
                        if (this.leftMenu.getColIndex() < this.leftMenu.getColCount() - 1) {
                            this.leftMenu.moveRight();
                            break;
                        }
                        this.leftMenu.setActive(false);
                        this.rightMenu.setActive(true);
                        this.state = 1;
                        break;
                    case 5:
                        // The lock checks come before the item check, so a locked screen never
                        // offers primaryOption.
                        if (this.lockedA) {
                            options = new String[]{this.lastOption};
                            break;
                        }
                        if (this.lockedB) {
                            options = new String[]{this.secondaryOption, this.lastOption};
                            break;
                        }
                        // With an item under the left grid's cursor, the menu adds primaryOption
                        // and leftMenuOption in front of the usual pair.
                        if (this.leftMenu.hasItem(GameData.getInstance().scoreTable)) {
                            options = new String[]{this.primaryOption, this.leftMenuOption, this.secondaryOption, this.lastOption};
                            break;
                        }
                        options = new String[]{this.secondaryOption, this.lastOption};
                        break;
                }
                break;
            case 1:
                switch (cmd) {
                    case 1:
                        this.rightMenu.moveUp();
                        break;
                    case 2:
                        if (this.rightMenu.getRowIndex() < this.rightMenu.getRowCount() - 1) {
                            this.rightMenu.moveDown();
                        } else {
                            this.rightMenu.setActive(false);
                            ActionController.getInstance().cursor.focused = false;

                            this.state = 2;
                        }
                        break;

                    case 3:
                        if (this.rightMenu.getColIndex() > 0) {
                            this.rightMenu.moveLeft();
                            break;
                        }
                        this.rightMenu.setActive(false);
                        this.leftMenu.setActive(true);
                        this.state = 0;
                        break;
                    case 4:
                        this.rightMenu.moveRight();
                        break;
                    case 5:
                        if (this.lockedA) {
                            options = new String[]{this.lastOption};
                            break;
                        }
                        if (this.lockedB) {
                            options = new String[]{this.secondaryOption, this.lastOption};
                            break;
                        }
                        // The right grid adds only primaryOption, with no grid-specific option.
                        if (this.rightMenu.hasItem(GameData.getInstance().settingsTable)) {
                            options = new String[]{this.primaryOption, this.secondaryOption, this.lastOption};
                            break;
                        }
                        options = new String[]{this.secondaryOption, this.lastOption};
                        break;
                }
                break;
            // Amount panel: up returns to the left grid and down moves to the tab cursor. Left and
            // right do nothing here.
            case 2:
                switch (cmd) {
                    case 1:
                        this.leftMenu.setActive(true);
                        this.state = 0;
                        break;
                    case 2:
                        ActionController.getInstance().cursor.focused = true;

                        this.state = 3;
                        break;
                    case 5:
                        if (this.lockedA) {
                            options = new String[]{this.lastOption};
                            break;
                        }
                        if (this.lockedB) {
                            options = new String[]{this.secondaryOption, this.lastOption};
                            break;
                        }
                        options = new String[]{this.centerOption, this.secondaryOption, this.lastOption};
                        break;
                }

                break;
            // Tab cursor: commands 3 and 4 step the tabs through moveUp and moveDown.
            // syncMenuState runs after every command in this state, so a tab change sends its
            // request at once.
            case 3:
                switch (cmd) {
                    case 1:
                        ActionController.getInstance().cursor.focused = false;

                        this.state = 2;
                        break;
                    case 2:
                        ActionController.getInstance().cursor.focused = false;
                        GameData.getInstance().mainRegion.setActive(true);
                        this.state = 4;
                        break;
                    case 3:
                        ActionController.getInstance().cursor.moveUp();
                        break;
                    case 4:
                        ActionController.getInstance().cursor.moveDown();
                        break;
                    case 5:
                        if (this.lockedA) {
                            options = new String[]{this.lastOption};
                            break;
                        }
                        options = new String[]{this.secondaryOption, this.lastOption};
                        break;
                }


                syncMenuState();
                break;
            // Main region: up from row 0 returns focus to the tabs. Down stops at the last row
            // instead of leaving the region.
            case 4:
                switch (cmd) {
                    case 1:
                        if (GameData.getInstance().mainRegion.getRowIndex() > 0) {
                            GameData.getInstance().mainRegion.moveUp();
                        } else {
                            GameData.getInstance().mainRegion.setActive(false);
                            ActionController.getInstance().cursor.focused = true;

                            this.state = 3;
                        }
                        break;
                    case 2:
                        if (GameData.getInstance().mainRegion.getRowIndex() < GameData.getInstance().mainRegion.getRowCount() - 1) {
                            GameData.getInstance().mainRegion.moveDown();
                        }
                        break;

                    case 3:
                        GameData.getInstance().mainRegion.moveLeft();
                        break;
                    case 4:
                        GameData.getInstance().mainRegion.moveRight();
                        break;
                    case 5:
                        if (this.lockedA) {
                            options = new String[]{this.lastOption};
                            break;
                        }
                        if (this.lockedB) {
                            options = new String[]{this.secondaryOption, this.lastOption};
                            break;
                        }
                        if (GameData.getInstance().mainRegion.hasItem(GameData.getInstance().menuTable)) {
                            options = new String[]{this.primaryOption, this.mainRegionOption, this.secondaryOption, this.lastOption};
                            break;
                        }
                        options = new String[]{this.secondaryOption, this.lastOption};
                        break;
                }


                break;
        }
        // Only a command that built a list opens the menu; the move commands leave options null.
        if (options != null && !options.equals("")) {
            GameHud.getInstance().showOptions((byte) 9, options, (byte) 8);
        }

        if (cmd == 6) {
            releaseLayout();
        }
    }


    /**
     * Hit-tests a tap against each area of the table screen and moves focus there, leaving only
     * the tapped area active. A second tap on the amount panel while it already has focus runs
     * confirmAction. A tap on the tabs is also passed to the cursor and synced.
     */
    private void handlePointer() {
        // This test stands apart from the else-if chain below, so the later areas are still tested
        // after a left-grid hit.
        if (GameCanvas.getInstance().consumeTap(this.leftMenu.getHitX(), this.leftMenu.getHitY(), this.leftMenu.getHitW(), this.leftMenu.getHitH()) &&


                this.state != 0) {
            this.state = 0;
            this.leftMenu.setActive(true);
            this.rightMenu.setActive(false);
            ActionController.getInstance().cursor.focused = false;
            GameData.getInstance().mainRegion.setActive(false);
        }


        if (GameCanvas.getInstance().consumeTap(this.rightMenu.getHitX(), this.rightMenu.getHitY(), this.rightMenu.getHitW(), this.rightMenu.getHitH())) {

            if (this.state != 1) {
                this.state = 1;
                this.leftMenu.setActive(false);
                this.rightMenu.setActive(true);
                ActionController.getInstance().cursor.focused = false;
                GameData.getInstance().mainRegion.setActive(false);
            }

        } else if (GameCanvas.getInstance().consumeTap(this.subLayout.cell(3, 1).getX(), this.subLayout.cell(3, 1).getY(), this.subLayout.cell(3, 1).getWidth(), this.subLayout.cell(3, 1).getHeight())) {

            if (this.state != 2) {
                this.state = 2;
                this.leftMenu.setActive(false);
                this.rightMenu.setActive(false);
                ActionController.getInstance().cursor.focused = false;
                GameData.getInstance().mainRegion.setActive(false);
            } else {
                confirmAction();
            }
        } else if (GameCanvas.getInstance().consumeTap(this.mainLayout.cell(2, 1).getX(), this.mainLayout.cell(2, 1).getY(), this.mainLayout.cell(2, 1).getWidth(), this.mainLayout.cell(2, 1).getHeight())) {

            if (this.state != 3) {
                this.state = 3;
                this.leftMenu.setActive(false);
                this.rightMenu.setActive(false);
                ActionController.getInstance().cursor.focused = true;

                GameData.getInstance().mainRegion.setActive(false);
            }
            // The cursor handles the touch even when focus was already on the tabs, so tapping
            // another tab switches to it.
            ActionController.getInstance().cursor.handleTouch();


            syncMenuState();
        } else if (GameCanvas.getInstance().consumeTap(GameData.getInstance().mainRegion.getHitX(), GameData.getInstance().mainRegion.getHitY(), GameData.getInstance().mainRegion.getHitW(), GameData.getInstance().mainRegion.getHitH())) {

            if (this.state != 4) {
                this.state = 4;
                this.leftMenu.setActive(false);
                this.rightMenu.setActive(false);
                ActionController.getInstance().cursor.focused = false;

                GameData.getInstance().mainRegion.setActive(true);
            }
        }

        // Both side grids refresh on every call; the main region refreshes only while it has
        // focus.
        this.rightMenu.refresh();
        this.leftMenu.refresh();
        if (this.state == 4) {
            GameData.getInstance().mainRegion.refresh();
        }
    }

    /**
     * Sends a view request when the tab cursor has moved. The new tab index (0 to 3) becomes
     * GameData.screenMode and is sent with lastTick, after the canvas dialog flag is set. An
     * unchanged index sends nothing, and an index outside 0 to 3 is stored without a request.
     */
    public void syncMenuState() {
        if (this.menuIndex != ActionController.getInstance().cursor.getCurrentIndex()) {
            this.menuIndex = ActionController.getInstance().cursor.getCurrentIndex();
            switch (this.menuIndex) {

                case 0:
                    GameCanvas.getInstance().setDialogOpen(true);
                    GameData.getInstance().screenMode = 0;
                    PacketSender.getInstance().sendIntIntC(GameData.getInstance().lastTick, GameData.getInstance().screenMode);


                    return;

                case 1:
                    GameCanvas.getInstance().setDialogOpen(true);
                    GameData.getInstance().screenMode = 1;
                    PacketSender.getInstance().sendIntIntC(GameData.getInstance().lastTick, GameData.getInstance().screenMode);


                    return;

                case 2:
                    GameCanvas.getInstance().setDialogOpen(true);
                    GameData.getInstance().screenMode = 2;
                    PacketSender.getInstance().sendIntIntC(GameData.getInstance().lastTick, GameData.getInstance().screenMode);


                    return;

                case 3:
                    GameCanvas.getInstance().setDialogOpen(true);
                    GameData.getInstance().screenMode = 3;
                    PacketSender.getInstance().sendIntIntC(GameData.getInstance().lastTick, GameData.getInstance().screenMode);

                    return;
            }

        }
    }


    /**
     * Adds a copy of source to slots under the first unused key from 0 to 5. The copy gets its own
     * icon load with a fresh id from ScreenManager and takes slotIndex as its index; every other
     * field is assigned as is. Array fields such as attrTypes and attrValues therefore refer to
     * the same arrays as source. If keys 0 to 5 are all taken, the copy is not stored, although
     * loadIcon has already been called.
     */
    public void addCardCopy(Hashtable slots, ItemData source, short slotIndex) {
        ItemData temp = new ItemData();

        temp.name = source.name;
        temp.id = source.id;
        GameHud.getInstance().loadIcon(temp.id, ScreenManager.getNextId());

        temp.index = slotIndex;


        temp.color = source.color;
        temp.description = source.description;
        temp.level = source.level;

        temp.type = source.type;
        temp.value = source.value;
        temp.iconId = source.iconId;
        temp.cost = source.cost;
        temp.timer = source.timer;
        temp.rarity = source.rarity;
        temp.amount = source.amount;
        temp.bonus = source.bonus;
        // what the item's page reads (GameHud.addItemDetails)
        temp.quality = source.quality;
        temp.tradeFlag = source.tradeFlag;
        temp.bound = source.bound;
        temp.attrTypes = source.attrTypes;
        temp.attrValues = source.attrValues;
        temp.itemLevel = source.itemLevel;
        temp.current = source.current;
        temp.max = source.max;
        temp.uid = source.uid;

        // take the first free slot 0..5
        for (byte i = 0; i < 6; i = (byte) (i + 1)) {
            if (!slots.containsKey(new Integer(i))) {
                // slot records the key the copy was stored under.
                temp.slot = i;
                slots.put(new Integer(i), temp);
                break;
            }
        }
    }


    /**
     * Closes the message box and restores soft keys 0, 4, 2.
     */
    public void closePanel() {
        this.listPanel = null;
        setFrame(0, 4, 2);
    }


    /**
     * Prepares the detail text to scroll: wait 3000 ms in scrollState 1, then move 2 px per
     * update. scrollLimit matches the clip height passed to drawDescription, screenCode - 26; with
     * screenCode 131 it is 105.
     */
    private void initScroll() {
        this.scrollState = 1;
        this.timer = 3000;
        this.textScroll = 0;
        this.listScroll = 0;
        this.scrollStep = 2;
        this.scrollLimit = (short) (GameConfig.screenCode - 26);
    }


    /**
     * Draws the wrapped lines in a band that starts fontHeight + 16 px from the top and is
     * viewHeight tall, offset by textScroll. The status block is added only when a description
     * exists and GameData reports the game as paused.
     */
    private void drawDescription(Graphics g, short viewHeight) {
        if (this.lines == null) {
            return;
        }

        short startY = (short) (GameConfig.fontHeight + 16);
        g.setClip(0, startY, GameConfig.screenWidth, viewHeight);

        GameHud.getInstance().drawLines(g, this.lines, 12, startY + this.textScroll, (byte) 20);
        GameCanvas.getInstance().clearScreen();


        if (!this.description.equals("") && GameData.getInstance().isPaused) {
            // The status block starts below two title rows and the text area. With fontHeight 12
            // and screenCode 131 it starts at 30 + 131 + 16 = 177.
            short statusY = (short) ((GameConfig.fontHeight + 3) * 2 + GameConfig.screenCode + 3 + 13);
            g.setClip(0, statusY, GameConfig.screenWidth, viewHeight + 3);
            drawStatusLines(g, statusY, viewHeight);
            GameCanvas.getInstance().clearScreen();
        }
    }


    /**
     * Draws GameHud.listGroups as rows of coloured TextRuns. Each row is fontHeight lower than the
     * one before, each run starts where the previous run's default-font width ended, and
     * listScroll shifts every row. listGroups must be non-null when this is called.
     */
    public void drawStatusLines(Graphics g, short startY, short viewHeight) {
        g.setClip(0, startY, GameConfig.screenWidth, viewHeight + 2);


        for (byte row = 0; row < GameHud.getInstance().listGroups.length; row = (byte) (row + 1)) {

            int curX = 12;
            int drawY = startY + row * GameConfig.fontHeight + this.listScroll;


            for (byte col = 0; col < GameHud.getInstance().listGroups[row].size(); col = (byte) (col + 1)) {

                int c = ((TextRun) GameHud.getInstance().listGroups[row].elementAt(col)).color;

                String text = ((TextRun) GameHud.getInstance().listGroups[row].elementAt(col)).text;
                g.setColor(c);
                g.drawString(text, curX, drawY, 20);
                curX += GameConfig.defaultFont.stringWidth(text);
            }
        }

        GameCanvas.getInstance().clearScreen();
    }


    /**
     * Advances the auto-scroll. State 1 subtracts deltaTime from timer and switches to state 2 on
     * the first update that finds timer at or below zero. In state 2, text scrolls only if its
     * height exceeds scrollLimit, and once it has moved fully above its start it restarts at
     * scrollLimit. For example, 12 lines of 12 px (144) against a limit of 105 move 2 px per
     * update until the offset drops below -144, then jump to 105.
     */
    private void updateScroll(int deltaTime) {
        if (this.scrollState == 1) {
            if (this.timer > 0) {
                this.timer -= deltaTime;
            } else {
                this.scrollState = 2;
            }
        } else if (this.scrollState == 2) {

            if (this.lines != null && this.lines.length * GameConfig.fontHeight > this.scrollLimit) {
                this.textScroll = (short) (this.textScroll - this.scrollStep);
                if (this.textScroll < -(this.lines.length * GameConfig.fontHeight)) {
                    this.textScroll = this.scrollLimit;
                }
            }
            // The status rows also need timer at or below zero, which a held scroll key forces,
            // and they wrap in the same way.
            if (this.timer <= 0 && GameHud.getInstance().listGroups != null && GameHud.getInstance().listGroups.length * GameConfig.fontHeight > this.scrollLimit) {
                this.listScroll = (short) (this.listScroll - this.scrollStep);
                if (this.listScroll < -(GameHud.getInstance().listGroups.length * GameConfig.fontHeight)) {
                    this.listScroll = this.scrollLimit;
                }
            }
        }
    }

    /**
     * Absolute index of the highlighted item in GameData.textLines.
     */
    public byte getCursorIndex() {
        return (byte) (this.cursorRow + this.pageOffset);
    }

    /**
     * Per-frame driver, called with the elapsed ms, in this order: countdown, then key input for
     * the current screenState, then pointer taps. An open DictFaceOne receives the key input
     * instead, and the countdown is skipped with it, but pointer handling still runs.
     */
    public void update(int deltaTime) {
        if (!this.enabled) {
            return;
        }
        if (DictFaceOne.getInstance() != null) {
            DictFaceOne.getInstance().handleInput(deltaTime);
        } else {

            // Shared countdown for codes 6 and 102. It runs only while timerDuration is positive.
            if (GameData.timerDuration > 0L && (
                    this.actionCode == 6 || this.actionCode == 102)) {


                if (GameData.timerRemaining > 0L) {

                    // timerRemaining first holds the elapsed ms, then the whole seconds left,
                    // floored at 0. With a 120000 ms duration and 30500 ms elapsed it becomes 89,
                    // and the box shows the prefix followed by 89(seconds). A new MessageBox is
                    // built on every update while the count runs.
                    GameData.timerRemaining = System.currentTimeMillis() - GameData.timerStart;

                    GameData.timerRemaining = Math.max(0L, (GameData.timerDuration - GameData.timerRemaining) / 1000L);

                    String timeText = GameData.timerRemaining + "(seconds)";
                    showMessage(GameData.timerPrefix + timeText);
                }

                // At zero the pending code fires once: code 6 as confirm, code 102 as apply. All
                // three timer fields then return to -1, so the countdown cannot fire again.
                if (GameData.timerRemaining == 0L) {
                    if (this.actionCode == 6) {
                        confirmAction();
                    } else if (this.actionCode == 102) {
                        applyAction();
                    }
                    GameData.timerStart = -1L;
                    GameData.timerRemaining = -1L;
                    GameData.timerDuration = -1L;
                }
            }

            switch (this.screenState) {
                // Table screen keys. While a box is open it only advances; otherwise the first
                // matching key ends the key handling for that frame. A release of 65536 or 262144
                // opens the options menu (command 5), and a release of 131072 runs applyAction.
                // The matching press sets the button style to 1 and the release sets it back to 0.
                // Keys 8192, 4096, 16384 and 32768 send commands 2, 1, 3 and 4.
                case 9:
                    if (this.listPanel != null) {
                        this.listPanel.advance();
                        break;
                    }

                    if (GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)) {

                        handleCommand((byte) 5);
                        GameCanvas.getInstance().leftButtonStyle = 0;

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(65536) || GameCanvas.getInstance().isPressed(262144)) {


                        GameCanvas.getInstance().leftButtonStyle = 1;

                        break;
                    }

                    if (GameCanvas.getInstance().isReleased(131072)) {
                        applyAction();
                        GameCanvas.getInstance().rightButtonStyle = 0;

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(131072)) {
                        GameCanvas.getInstance().rightButtonStyle = 1;

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(8192)) {
                        handleCommand((byte) 2);

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(4096)) {
                        handleCommand((byte) 1);

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(16384)) {
                        handleCommand((byte) 3);

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(32768)) {
                        handleCommand((byte) 4);

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(32)) {
                    }
                    break;


                // Message box screen. For codes 11, 12, 13 and 18, an unanswered box times out
                // after the 15000 ms set in performAction. It then sends the same value
                // applyAction would send for that code and returns to screen 7.
                case 2:
                    if (this.actionCode == 13 || this.actionCode == 12 || this.actionCode == 11 || this.actionCode == 18) {

                        if (this.timer > 0) {
                            this.timer -= deltaTime;
                        } else {
                            if (this.actionCode == 13) {
                                PacketSender.getInstance().sendIdWithByte(GameData.getInstance().recordId, (byte) 3);
                            } else if (this.actionCode == 12) {
                                PacketSender.getInstance().sendContactPosition((byte) 0);
                            } else if (this.actionCode == 11) {
                                PacketSender.getInstance().sendSearchSelection((byte) 0);
                            } else if (this.actionCode == 18) {
                                if (GameData.getInstance().isLoggedIn) {
                                    PacketSender.getInstance().sendTypedValueC((byte) 6, GameData.getInstance().idleTime);
                                } else {
                                    PacketSender.getInstance().sendTypedValueC((byte) 5, GameData.getInstance().idleTime);
                                }
                            }
                            ScreenManager.getInstance().showScreen(7);
                        }
                    }

                    // Soft keys are checked before the shortcut keys; updateMessageIn runs only in
                    // a frame in which none of them matched.
                    if (GameCanvas.getInstance().isReleased(131072)) {
                        applyAction();
                        GameCanvas.getInstance().rightButtonStyle = 0;


                    } else if (GameCanvas.getInstance().isPressed(131072)) {
                        GameCanvas.getInstance().rightButtonStyle = 1;
                    } else if (GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)) {

                        confirmAction();
                        GameCanvas.getInstance().leftButtonStyle = 0;


                    } else if (GameCanvas.getInstance().isPressed(65536) || GameCanvas.getInstance().isPressed(262144)) {


                        GameCanvas.getInstance().leftButtonStyle = 1;
                    } else {
                        updateMessageIn();
                    }

                    // Code 3 (buff or debuff description): direction keys move the HUD cursor and
                    // show the newly selected entry. Code 10 only cycles animFrame from 0 to 7.
                    if (this.actionCode == 3) {
                        if (GameCanvas.getInstance().isPressed(4096)) {
                            showDescription(GameHud.getInstance().moveCursor((byte) 1));

                        } else if (GameCanvas.getInstance().isPressed(16384)) {
                            showDescription(GameHud.getInstance().moveCursor((byte) 3));

                        } else if (GameCanvas.getInstance().isPressed(32768)) {
                            showDescription(GameHud.getInstance().moveCursor((byte) 4));


                        } else if (GameCanvas.getInstance().isPressed(8192)) {
                            showDescription(GameHud.getInstance().moveCursor((byte) 2));
                        }
                    } else if (this.actionCode == 10) {


                        this.animFrame = (byte) (this.animFrame + 1);
                        if (this.animFrame >= 8) this.animFrame = 0;
                    }
                    break;


                // Timed list screen. Each item's timer loses deltaTime on each update. The first
                // item found at or below zero is removed and the loop stops, so at most one item
                // expires per update. removeItem leaves the screen when the list empties.
                case -3:
                    short totalItems = 0;
                    if (GameData.getInstance().textLines != null) {
                        totalItems = (short) GameData.getInstance().textLines.size();

                        for (short i = 0; i < totalItems; i = (short) (i + 1)) {
                            ItemData card = (ItemData) GameData.getInstance().textLines.elementAt(i);

                            if (card.timer <= 0) {
                                removeItem(i);
                                break;
                            }
                            card.timer -= deltaTime;
                        }
                    }

                    // The detail text scrolls only while soft-key slot 2 is 2, the detail mode
                    // that applyAction code 8 sets.
                    if (this.frameParams[2] == 2) {
                        updateScroll(deltaTime);
                    }

                    if (GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)) {

                        confirmAction();
                        GameCanvas.getInstance().leftButtonStyle = 0;
                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(65536) || GameCanvas.getInstance().isPressed(262144)) {
                        GameCanvas.getInstance().leftButtonStyle = 1;

                        break;
                    }

                    if (GameCanvas.getInstance().isReleased(131072)) {
                        applyAction();
                        GameCanvas.getInstance().rightButtonStyle = 0;

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(131072)) {
                        GameCanvas.getInstance().rightButtonStyle = 1;

                        break;
                    }
                    // Up on the top visible row pages up, and going above page 0 wraps to the last
                    // item. With 12 items and 9 rows the wrap sets pageOffset 3 and cursorRow 8,
                    // which is index 11. With 5 items it sets pageOffset 0 and cursorRow 4.
                    if (GameCanvas.getInstance().isPressed(4096)) {
                        if (this.cursorRow <= 0) {
                            this.cursorRow = 0;
                            this.pageOffset = (byte) (this.pageOffset - 1);
                            if (this.pageOffset < 0) {
                                this.pageOffset = (byte) ((this.visibleRows < totalItems) ? (totalItems - this.visibleRows) : 0);
                                this.cursorRow = (byte) ((this.visibleRows < totalItems) ? (this.visibleRows - 1) : (totalItems - 1));
                            }

                        } else {
                            this.cursorRow = (byte) (this.cursorRow - 1);
                        }

                        GameCanvas.getInstance().spacing = 1;

                        break;
                    }
                    // Down past the last visible row pages down, and going past the last page
                    // wraps to the first item. With 12 items and 9 rows, pageOffset 3 becomes 4,
                    // which reaches 12 - 9 + 1, so both values reset to 0. With 5 items the row
                    // limit is 4; down on row 4 sets pageOffset 1, which is at least 5 - 9 + 1, so
                    // it also wraps to 0.
                    if (GameCanvas.getInstance().isPressed(8192)) {
                        if (this.cursorRow < ((this.visibleRows < totalItems) ? (this.visibleRows - 1) : (totalItems - 1))) {

                            this.cursorRow = (byte) (this.cursorRow + 1);
                        } else {
                            this.cursorRow = (byte) (this.visibleRows - 1);
                            this.pageOffset = (byte) (this.pageOffset + 1);
                            if (this.pageOffset >= totalItems - this.visibleRows + 1) {
                                this.pageOffset = 0;
                                this.cursorRow = 0;
                            }
                        }
                        GameCanvas.getInstance().spacing = 2;

                        break;
                    }
                    // Held key 4 scrolls the description back toward its start. The longer text's
                    // offset decides the step: -4 while it is negative, 2 while it is 2 or more,
                    // and 0 in between, which stops it at the start. A null line array counts as
                    // length -1. timer is zeroed so scrolling starts at once and the status rows
                    // take part.
                    if (GameCanvas.getInstance().isHeld(4)) {
                        // Outside the detail view, a non-zero flag ends update here, skipping the
                        // pointer handling for this frame.
                        if (this.frameParams[1] != 100 && this.flag != 0) {
                            return;
                        }
                        this.timer = 0;
                        byte lenA = -1;
                        byte lenB = -1;

                        if (this.lines != null) {
                            lenA = (byte) this.lines.length;
                        }
                        if (this.altLines != null) {
                            lenB = (byte) this.altLines.length;
                        }
                        short scrollPos = (lenA > lenB) ? this.textScroll : this.listScroll;
                        if (scrollPos < 0) {
                            this.scrollStep = -4;
                            break;
                        }
                        if (scrollPos >= 2) {
                            this.scrollStep = 2;
                            break;
                        }
                        this.scrollStep = 0;
                        break;
                    }
                    // Held key 256 scrolls forward at 4 px per update and sets animFrame to 20.
                    if (GameCanvas.getInstance().isHeld(256)) {
                        if (this.frameParams[1] != 100 && this.flag != 0) {
                            return;
                        }
                        this.timer = 0;
                        this.scrollStep = 4;
                        this.animFrame = 20;

                        break;
                    }
                    // In a frame with no key, the shortcut keys are checked and the step returns
                    // to the normal 2.
                    updateMessageIn();
                    this.scrollStep = 2;


                    break;


                // List box screen: soft keys are checked first, then 8192 and 4096 call
                // listPanel.scroll with 2 and with 1.
                case 3:
                    if (GameCanvas.getInstance().isReleased(131072)) {
                        applyAction();
                        GameCanvas.getInstance().rightButtonStyle = 0;

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(131072)) {
                        GameCanvas.getInstance().rightButtonStyle = 1;

                        break;
                    }
                    if (GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)) {

                        confirmAction();
                        GameCanvas.getInstance().leftButtonStyle = 0;

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(65536) || GameCanvas.getInstance().isPressed(262144)) {


                        GameCanvas.getInstance().leftButtonStyle = 1;

                        break;
                    }
                    if (GameCanvas.getInstance().isPressed(8192)) {
                        if (this.listPanel != null) {
                            this.listPanel.scroll((byte) 2);
                        }
                        break;
                    }

                    if (GameCanvas.getInstance().isPressed(4096) &&
                            this.listPanel != null) {
                        this.listPanel.scroll((byte) 1);
                    }


                    break;
            }
        }

        // Taps are handled only on pointer devices, and only once the pointer has been lifted.
        if (GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().pointerUp) {
            // List box: soft-key taps are checked first, then for list codes -56, -54 and -53 the
            // tap is passed on to the list.
            if (this.screenState == 3) {
                if (GameCanvas.getInstance().consumeLeftButtonTap()) {
                    confirmAction();
                } else if (GameCanvas.getInstance().consumeRightButtonTap()) {
                    applyAction();
                }
                switch (this.actionCode) {
                    case -56:
                    case -54:
                    case -53:
                        if (this.listPanel != null) {
                            this.listPanel.handleTap();
                        }
                        break;
                }
            }
            // Message box: soft-key taps are ignored while code 10 is shown. Every other screen,
            // including 3, then tries the left and right taps, and all except 3 fall through to
            // handleTap.
            if (this.screenState == 2) {
                if (this.actionCode != 10) {
                    if (GameCanvas.getInstance().consumeLeftButtonTap()) {
                        confirmAction();
                    } else if (GameCanvas.getInstance().consumeRightButtonTap()) {
                        applyAction();
                    }
                }
            } else if (GameCanvas.getInstance().consumeLeftTap()) {
                confirmAction();
            } else if (GameCanvas.getInstance().consumeRightTap()) {
                applyAction();
            } else if (this.screenState != 3) {
                handleTap();
            }
        }
    }


    /**
     * Opens the description box for an encoded slot (see showDescription) on screen 2 with code 3.
     * Soft keys 0, 100, 2 make confirmAction do nothing, so only applyAction closes the box.
     */
    public void showChoice(int score) {
        showDescription(score);


        setFrame(0, 100, 2);

        this.screenState = 2;
        this.actionCode = 3;
    }


    /**
     * Closes an open description box when entityId is the entity whose list it shows. A
     * commandCode below 20 means the hero's own list, matched by roleId. A code of 20 or more
     * means the target's list: it matches the dialogState roleId, or always closes when no target
     * is set. applyAction for code 3 resets commandCode to -1.
     */
    public void onItemRemoved(int entityId) {
        if (this.screenState == 2 && this.actionCode == 3 && (GameHud.getInstance().commandCode < 20 && entityId == Hero.instance.roleId
                || GameHud.getInstance().commandCode >= 20 && (GameData.getInstance().dialogState == null
                || GameData.getInstance().dialogState != null && GameData.getInstance().dialogState.roleId == entityId))) {
            applyAction();
        }
    }


    /**
     * Keeps the description box in step with a change to an entity's list. If the shown title
     * contains itemName, the box closes. Otherwise, when the change is in the same group (same
     * tens digit) and before the selection, commandCode drops by one so it keeps pointing at the
     * same entry. Hero selection 14 with itemIndex 12 becomes 13. Target selection 25 with
     * itemIndex 3 compares 5 with 3 and becomes 24.
     */
    public void onCardChanged(int entityId, String itemName, int itemIndex) {
        if (this.screenState == 2 && this.actionCode == 3) {

            if (entityId == Hero.instance.roleId && GameHud.getInstance().commandCode < 20) {


                if (this.selectedTitle.indexOf(itemName) != -1) {
                    applyAction();
                } else if (itemIndex / 10 == GameHud.getInstance().commandCode / 10 && GameHud
                        .getInstance().commandCode > itemIndex) {
                    GameHud.getInstance().commandCode--;
                }
            }
            else if (GameHud.getInstance().commandCode >= 20 && GameData.getInstance().dialogState != null
                    && GameData.getInstance().dialogState.roleId == entityId) {

                if (this.selectedTitle.indexOf(itemName) != -1) {
                    applyAction();
                } else if (itemIndex / 10 == (GameHud.getInstance().commandCode - 20) / 10 && GameHud
                        .getInstance().commandCode - 20 > itemIndex) {
                    GameHud.getInstance().commandCode--;
                }
            }
        }
    }

    /**
     * Shows the entry for an encoded index. The tens digit picks the list: 0 hero buffs, 1 hero
     * debuffs, 2 target buffs, 3 target debuffs; the units digit is the row. For example, 13 is
     * hero debuff 3, and a count of 4 in its column 5 shows as Name(4). -1 does nothing. A tens
     * digit above 3 shows an empty title over the old description. Groups 2 and 3 need
     * GameData.dialogState to be set.
     */
    private void showDescription(int selectedIndex) {
        if (selectedIndex == -1) {
            return;
        }
        String title = "";
        byte index = (byte) (selectedIndex % 10);


        if (selectedIndex / 10 == 0) {
            title = Hero.instance.buffNames[index][0];
            if (Hero.instance.buffs[index][5] > 1) {
                title = title + "(" + Hero.instance.buffs[index][5] + ")";
            }
            this.description = Hero.instance.buffNames[index][1];
        }

        else if (selectedIndex / 10 == 1) {
            title = Hero.instance.debuffNames[index][0];
            if (Hero.instance.debuffs[index][5] > 1) title = title + "(" + Hero.instance
                    .debuffs[index][5] + ")";
            this.description = Hero.instance.debuffNames[index][1];
        }

        else if (selectedIndex / 10 == 2) {
            title = GameData.getInstance().dialogState.buffNames[index][0];
            if (GameData.getInstance().dialogState.buffs[index][5] > 1) title = title + "(" + GameData.getInstance().dialogState.buffs[index][5] + ")";
            this.description = GameData.getInstance().dialogState.buffNames[index][1];
        }

        else if (selectedIndex / 10 == 3) {
            title = GameData.getInstance().dialogState.debuffNames[index][0];
            if (((Role) GameData.getInstance().dialogState).debuffs[index][5] > 1) {
                title = title + "(" + ((Role) GameData.getInstance().dialogState).debuffs[index][5] + ")";
            }
            this.description = GameData.getInstance().dialogState.debuffNames[index][1];
        }


        this.selectedTitle = title;
        this.visibleRows = 10;

        showMessage(this.selectedTitle + "\n" + this.description);
    }


    /**
     * Cancels the shared countdown for every code except 6 and 102, whose countdown update() keeps
     * running.
     */
    private void clearTimer(byte actionType) {
        if (actionType != 6 && actionType != 102) {
            GameData.timerStart = -1L;
            GameData.timerDuration = -1L;
            GameData.timerRemaining = -1L;
            GameData.timerPrefix = "";
        }
    }


    /**
     * Opens a list dialog for types -56, -54 and -53; type -53 also gets middle soft-key value 7.
     * Any other type only clears the box and records type and nextScreen, leaving the soft keys as
     * they were.
     */
    public void openDialog(byte type, String title, Vector items, byte nextScreen, boolean flag) {
        this.listPanel = null;
        this.screenState = nextScreen;
        this.actionCode = type;

        switch (this.actionCode) {
            case -56:
                openList(this.actionCode, items, title, flag);
                setFrame(1, 0, 2);
                return;
            case -54:
                openList(this.actionCode, items, title, flag);
                setFrame(1, 0, 2);
                return;
            case -53:
                openList(this.actionCode, items, title, flag);
                setFrame(1, 7, 2);
                return;
        }

    }


    /**
     * Shorthand for performAction with actionParam -1.
     */
    public void sendAction(byte actionCode, String prompt, byte nextScreen) {
        if (Hero.instance != null && Hero.instance.noInput && !GameData.getInstance().forceDialog) {
            return;
        }
        performAction(actionCode, (byte) -1, prompt, nextScreen);
    }


    /**
     * Sets up a dialog for actionCode: shows prompt in a new message box, picks the soft keys,
     * then records actionCode, actionParam and nextScreen. The whole call is dropped while the
     * hero has noInput and forceDialog is off. screenState is stored only after the switch, so
     * showMessage hands the new box the previous screenState. A code with no case is still
     * recorded, with the old box cleared and no new one shown.
     */
    public void performAction(byte actionCode, byte actionParam, String prompt, byte nextScreen) {
        if (Hero.instance != null && Hero.instance.noInput && !GameData.getInstance().forceDialog) {
            return;
        }

        // Any code other than 6 and 102 cancels a running countdown before the new dialog appears.
        clearTimer(actionCode);
        this.listPanel = null;

        switch (actionCode) {
            case -91:
            case -50:
            case -48:
            case -36:
            case -33:
            case -32:
            case -31:
            case -16:
            case -10:
            case 14:
            case 17:
            case 19:
            case 20:
            case 26:
            case 34:
            case 35:
            case 63:
            case 66:
            case 101:
            case 102:
            case 103:
            case 104:
            case 115:
                // These codes keep their prompt as the countdown prefix, so a countdown running
                // under code 102 shows this prompt before the seconds.
                GameData.timerPrefix = prompt;
                showMessage(prompt);
                setFrame(0, 0, 2);
                break;
            case -23:
            case 97:
            case 98:
            case 99:
            case 109:
            case 112:
            case 113:
            case 114:
            case 121:
                showMessage(prompt);
                setFrame(0, 0, 2);
                break;
            case -21:
                showMessage(prompt);
                setFrame(0, 0, 2);
                break;
            case -20:
                showMessage(prompt);
                setFrame(0, 30, 29);
                break;
            case -9:
            case -8:
                showMessage(prompt);
                setFrame(0, 0, 1);
                break;
            case 11:
            case 12:
            case 13:
            case 18:
                // Codes 11, 12, 13 and 18 arm the 15000 ms auto-answer that update() counts down
                // on screen 2. They then fall through to the plain message of code 1.
                this.timer = 15000;
            case 1:
                showMessage(prompt);
                setFrame(0, 0, 2);
                break;
            case 3:
            case 5:
                showMessage(prompt);
                setFrame(0, 100, 2);
                break;
            case 4:
                showMessage(prompt);
                setFrame(0, 100, 2);
                break;
            // Without a hint, code 6 starts a 120000 ms countdown that confirms automatically at
            // zero, and its last soft-key value is 25. With a hint, no countdown starts and that
            // value is 12.
            case 6:
                if (GameHud.getInstance().hint == null) {
                    GameData.timerStart = System.currentTimeMillis();
                    GameData.timerDuration = 120000L;
                    GameData.timerRemaining = GameData.timerDuration;
                    GameData.timerPrefix = GameHud.getInstance().countdownPrefix;
                }
                showMessage(prompt);

                if (GameHud.getInstance().hint == null) {
                    setFrame(0, 11, 25);
                    break;
                }
                setFrame(0, 11, 12);
                break;
            case 7:
                showMessage(prompt);
                setFrame(0, 0, 100);
                break;
            case 8:
                showMessage(prompt);
                setFrame(0, 4, 2);
                break;
            // Code 9 builds the table screen instead of showing a message; the prompt is kept in
            // description.
            case 9:
                this.description = prompt;
                this.cursorRow = 0;
                this.pageOffset = 1;
                GameData.getInstance().leftAmount = -1;
                buildLayout();
                break;
            case 10:
                showMessage(prompt);
                setFrame(0, 100, 100);
                break;
            case 15:
                showMessage(prompt);
                setFrame(0, 0, 21);
                break;
            case 21:
                showMessage(prompt);
                setFrame(0, 100, 2);
                break;
            case 22:
                showMessage(prompt);
                setFrame(0, 27, 31);
                break;
            case 61:
                showMessage(prompt);
                setFrame(0, 0, 2);
                break;
            case 100:
                showMessage(prompt);
                setFrame(0, 0, 2);
                break;
            case 110:
                showMessage(prompt);
                setFrame(0, 0, 100);
                break;
            case 116:
                showMessage(prompt);
                setFrame(0, 0, 21);
                break;
            case 120:
                showMessage(prompt);
                setFrame(0, 0, 2);
                break;
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
                showMessage(prompt);
                setFrame(0, 0, 2);
                break;
        }


        this.actionCode = actionCode;
        this.actionParam = actionParam;
        this.screenState = nextScreen;
    }

    /**
     * Cancel side of a dialog: it runs on a release of key 131072 and on a right-button tap, and
     * it acts on actionCode. It then returns to screen 7 unless a case clears returnToMap. Nothing
     * happens while soft-key slot 2 is 100.
     */
    private void applyAction() {
        if (this.frameParams[2] == 100) {
            return;
        }
        boolean returnToMap = true;

        switch (this.actionCode) {
            case -56:
                GameData.getInstance().gridList = null;
                break;

            // The cancel request is sent only when isScrolling is off. With it on, the hero's
            // battle state is updated instead, and the flag is then cleared.
            case -53:
                if (GameData.getInstance().isScrolling) {
                    Hero.instance.updateBattleState();
                }
                if (!GameData.getInstance().isScrolling) {
                    PacketSender.getInstance().sendListCancel();
                }
                GameData.getInstance().isScrolling = false;
                GameData.getInstance().gridList = null;
                break;
            // Code -23 cancel only clears forceDialog and shows the play time; its confirm also
            // sends the time confirmation.
            case -23:
                GameData.getInstance().forceDialog = false;
                GameHud.getInstance().showPlayTime();
                break;
            case -21:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendIntPairByte(GameData.getInstance().requestId, GameData.getInstance().requestType, (byte) 0);
                break;
            case -20:
                PacketSender.getInstance().sendShortTripleByte(GameConfig.offsetX, GameConfig.offsetY, GameConfig.scrollX, (byte) 2);
                break;

            case -10:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendIntPairByte(GameData.getInstance().pageCount, GameData.getInstance().rankValue, (byte) 0);


                break;
            case -9:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendBytePair((byte) 2, (byte) 0);
                break;
            case -8:
                PacketSender.getInstance().sendIntPairBytes(GameData.getInstance().sentBytes, GameData.getInstance().receivedBytes, GameData.getInstance().errorCode, (byte) 0);

                break;
            case 3:
                GameHud.getInstance().commandCode = -1;
                GameHud.getInstance().mode = 0;
                break;
            case 4:
                GameHud.getInstance().closeMap();
                GameHud.getInstance().mode = 0;
                break;
            // Switches this dialog to code 10 with the loading text. Its soft keys 0, 100, 100
            // block both confirm and apply, unless sendAction's input guard drops the switch. It
            // then asks for the level data, or rejoins with the saved stage, phase and offsets
            // when a hint exists.
            case 6:
                sendAction((byte) 10, Drawable.loadingText, (byte) 2);
                GameCanvas.getInstance().setDialogOpen(true);
                if (GameHud.getInstance().hint == null) {

                    PacketSender.getInstance().sendLevelRequest();
                    break;
                }
                PacketSender.getInstance().sendRejoin(GameHud.getInstance().stage, GameHud.getInstance().phase, GameHud.getInstance().offsetX, GameHud.getInstance().offsetY);
                break;

            // In list mode (slot 2 is 7), opens the selected item, taking title, colour and
            // wrapped detail from the row at getCursorIndex. An item with a level above -1 opens
            // in a DictFaceOne on screen 3. An empty detail is loaded first through loadEntry,
            // with loadingItem set only around that call. Any other item clears the description.
            // In detail mode (slot 2 is 2), it returns to list keys 0, 4, 7.
            case 8:
                if (this.frameParams[2] == 7) {
                    initScroll();
                    this.selectedTitle = ((ItemData) GameData.getInstance().textLines.elementAt(getCursorIndex())).category;
                    this.titleColor = ((ItemData) GameData.getInstance().textLines.elementAt(getCursorIndex())).color;
                    this.lines = TextUtil.wrapLines(((ItemData) GameData.getInstance().textLines.elementAt(getCursorIndex())).detail, TextUtil.getRightEdge());
                    ItemData selected = null;
                    if (((ItemData) GameData.getInstance().textLines.elementAt(getCursorIndex())).level > -1) {
                        selected = (ItemData) GameData.getInstance().textLines.elementAt(getCursorIndex());
                    }
                    if (selected != null) {
                        String detail = selected.detail;
                        if (detail.equals("")) {
                            GameData.getInstance().loadingItem = true;
                            GameHud.getInstance().loadEntry(selected);
                            GameData.getInstance().loadingItem = false;
                            ScreenManager.getInstance().openScreen((byte) 3);
                            new DictFaceOne(selected.category, selected.color, (byte) 8);
                            DictFaceOne.getInstance().countEntries();
                            DictFaceOne.getInstance().setFlags(1, 100, 2);
                        } else {
                            ScreenManager.getInstance().openScreen((byte) 3);
                            new DictFaceOne(selected.category, selected.color, this.actionCode);
                            DictFaceOne.getInstance().layoutText(detail);
                            DictFaceOne.getInstance().setFlags(1, 100, 2);
                        }
                    } else {
                        this.descScroll = 0;
                        this.description = "";
                        this.altLines = null;
                    }
                    setFrame(1, 100, 2);
                    break;
                }
                if (this.frameParams[2] == 2) {
                    setFrame(0, 4, 7);
                }
                break;

            // The first press only closes an open message box and stays on the table screen. A
            // press with no box open leaves the screen: it drops the list buffers, sends the close
            // request and queues message 30.
            case 9:
                if (this.listPanel != null) {
                    this.listPanel = null;
                    setFrame(1, 4, 2);
                    returnToMap = false;
                    break;
                }

                GameData.getInstance().damageArray = null;
                GameData.getInstance().imageTable = null;


                PacketSender.getInstance().sendTypedValueD((byte) 6, GameData.getInstance().lastTick);


                GameCanvas.getInstance().enqueueMessage(strings.get(30));
                GameData.getInstance().isFullscreen = true;
                break;

            // Cancel for codes 11, 12 and 13 sends the same value that the screen-2 timeout sends.
            case 11:
                PacketSender.getInstance().sendSearchSelection((byte) 0);
                break;
            case 12:
                PacketSender.getInstance().sendContactPosition((byte) 0);
                break;
            case 13:
                PacketSender.getInstance().sendIdWithByte(GameData.getInstance().recordId, (byte) 3);
                break;
            case 15:
                CMidlet.getInstance().exitGame();
                break;
            case 18:
                if (GameData.getInstance().isLoggedIn) {
                    PacketSender.getInstance().sendTypedValueC((byte) 6, GameData.getInstance().idleTime);
                    break;
                }
                PacketSender.getInstance().sendTypedValueC((byte) 5, GameData.getInstance().idleTime);
                break;
            case 20:
                MenuScreen.getInstance().onEnter();
                ScreenManager.getInstance().showScreen(7);
                break;
            case 22:
                GameData.getInstance().isEnabled = true;
                GameCanvas.getInstance().setEnabled(false);
                ActiveSession.getInstance().menu(Drawable.homeTarget, (byte) 2);
                break;

            case 26:
                PacketSender.getInstance().sendListRequest();
                GameContext.getInstance().exiting = true;
                PacketHandler.getInstance().stop();
                GameCanvas.getInstance().clearInstance();
                CMidlet.getInstance().exitGame();
                break;

            case 97:
            case 98:
            case 99:
                GameData.getInstance().activeMenu = null;
                break;

            // Code 102 cancel depends on actionParam. Param 0 skips the final screen change,
            // because it switches to screen 7 itself before running GameHud.handleCommand.
            case 102:
                switch (this.actionParam) {
                    case 0:
                        ScreenManager.getInstance().showScreen(7);
                        GameHud.getInstance().handleCommand((byte) 6);
                        returnToMap = false;
                        break;
                    case 1:
                    case 6:
                    case 7:
                        GameHud.activeId = -1;
                        break;
                    case 2:
                        PacketSender.getInstance().sendRequestY();
                        break;
                    case 3:
                    case 4:
                        PacketSender.getInstance().sendDeclineReply();
                        break;
                    // Switches through screens 9 and 3, empties the queued messages, opens screen
                    // 4 with action -18, then drops pendingInput.
                    case 5:
                        ScreenManager.getInstance().showScreen(9);
                        ScreenManager.getInstance().showScreen(3);
                        PacketHandler.getInstance().clearMessages();
                        ScreenManager.getInstance().openScreen((byte) 4);
                        MenuScreen2.getInstance().setAction((byte) -18);


                        ScreenManager.getInstance().showScreen(7);
                        GameData.getInstance().pendingInput = null;
                        break;
                    case 8:
                        PacketSender.getInstance().sendByteI((byte) 0);
                        break;
                }
                break;

            case 114:
                ActionController.getInstance().setSoftKeys(1, 4, 2);
                GameData.getInstance().level = 1;
                break;

            case 116:
                PacketHandler.getInstance().clearMessages();
                MenuScreen2.getInstance().setAction((byte) -9);
                break;
        }

        if (returnToMap) {
            ScreenManager.getInstance().showScreen(7);
        }
    }



    /**
     * Sends the item record request and returns to screen 7. The name is serverCode when set and
     * "0" otherwise, and mode stays 0. The extended form carries pendingInput when it is
     * non-empty, and pendingInput is cleared either way.
     */
    private void updateInput() {
        GameContext.instance = null;
        String name = "0";
        int mode = 0;

        if (GameMode.serverCode != null) {
            name = GameMode.serverCode;
        }

        GameCanvas.getInstance().setDialogOpen(true);


        if (GameData.getInstance().pendingInput != null && !GameData.getInstance().pendingInput.equals("")) {

            PacketSender.getInstance().sendItemRecordExtended(mode, GameData.getInstance().pendingInput, GameConfig.clientVersion, name, GameConfig.connectMode);

        } else {
            PacketSender.getInstance().sendItemRecord(mode, GameConfig.clientVersion, name, GameConfig.connectMode);
        }


        GameData.getInstance().pendingInput = null;

        ScreenManager.getInstance().showScreen(7);
    }

    /**
     * Confirm side of a dialog: it runs on a release of key 65536 or 262144 on screens 2, 3 and
     * -3, and on a left-button tap, and it acts on actionCode. Nothing happens while soft-key slot
     * 1 is 100. Unlike applyAction, each case chooses its own next screen, and a case may stay on
     * the dialog.
     */
    public void confirmAction() {
        if (this.frameParams[1] == 100) {
            return;
        }
        switch (this.actionCode) {
            // The selected element index is pageStart + pageSize, and both values are kept in
            // GameData. The screen changes to 7 even when there is no list.
            case -56:
                if (GameData.getInstance().gridList != null & this.listPanel != null) {
                    int index = this.listPanel.pageStart + this.listPanel.pageSize;
                    GameData.getInstance().offsetLeft = this.listPanel.pageStart;
                    GameData.getInstance().offsetTop = this.listPanel.pageSize;
                    ListEntry viewItem = (ListEntry) GameData.getInstance().gridList.elementAt(index);

                    new DictFaceOne(strings.get(42), 0, this.actionCode);

                    DictFaceOne.getInstance().layoutText(viewItem.detail);
                    DictFaceOne.getInstance().setFlags(1, 0, 2);
                }
                ScreenManager.getInstance().showScreen(7);
                break;
            case -53:
                if (GameData.getInstance().gridList != null & this.listPanel != null) {
                    int index = this.listPanel.pageStart + this.listPanel.pageSize;
                    GameData.getInstance().offsetLeft = this.listPanel.pageStart;
                    GameData.getInstance().offsetTop = this.listPanel.pageSize;


                    int itemId = ((ListEntry) GameData.getInstance().gridList.elementAt(index)).id;

                    ScreenManager.getInstance().openScreen((byte) 3);

                    new DictFaceOne(strings.get(42), 0, this.actionCode);

                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendIntL(itemId);
                }
                ScreenManager.getInstance().showScreen(7);
                break;
            case -50:
                PacketSender.getInstance().sendBytePair((byte) 2, GameData.getInstance().selectedAction.action);
                ScreenManager.getInstance().showScreen(7);
                break;
            // The entry is the one matching activeSlot. sourceKind 1 sends -1 and kind 2 sends the
            // entry id; any other kind sends nothing.
            case -48: {
                SlotEntry entry = (SlotEntry) ActionController.getInstance().itemList.elementAt(ActionController.getInstance().indexOfLevel((byte) ActionController.getInstance().activeSlot, ActionController.getInstance().itemList));

                if (entry.sourceKind == 1) {
                    PacketSender.getInstance().sendConditionalId((byte) 2, -1);
                } else if (entry.sourceKind == 2) {
                    PacketSender.getInstance().sendConditionalId((byte) 3, entry.id);
                }
                ScreenManager.getInstance().showScreen(7);
                break;
            }
            // The mail entry is removed locally right after the request. A list emptied this way
            // becomes null before the items reload at the same cursor.
            case -36: {
                int mailId = ((MailEntry) GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex())).mailId;
                PacketSender.getInstance().sendGroupTypedValue((byte) 2, mailId);
                GameData.getInstance().regionList.removeElementAt(ActionController.getInstance().getCursorIndex());

                if (GameData.getInstance().regionList.isEmpty()) {
                    GameData.getInstance().regionList = null;
                }
                ActionController.getInstance().loadItems(ActionController.getInstance().getCursorIndex());
                ScreenManager.getInstance().showScreen(7);
                break;
            }
            case -33:
            case -32:
            case -31: {
                // Pages hold 20 rows, so the element index is (levelX - 1) * 20 +
                // selection. Page 3, row 4 is element 44.
                int row = (GameData.getInstance().levelX - 1) * 20 + ActionController.getInstance().getCursorIndex();
                // The label is read before the element is removed, for the message shown
                // afterwards.
                String label = ((SlotEntry) GameData.getInstance().regionList.elementAt(row)).name;

                // Codes -31, -32 and -33 send kinds 1, 2 and 3.
                int kind;
                if (this.actionCode == -31) {
                    kind = 1;
                } else if (this.actionCode == -32) {
                    kind = 2;
                } else {
                    kind = 3;
                }

                PacketSender.getInstance().sendBytePairText((byte) 3, (byte) kind, ((SlotEntry) GameData.getInstance().regionList.elementAt(row)).name);

                GameData.getInstance().regionList.removeElementAt(row);

                // With more pages, the current page is recounted: 45 elements left while on page 3
                // gives 45 - 40 = 5 rows and a scroll adjustment. An emptied page steps levelX and
                // levelY back by one, not below 1, and shows 20 rows.
                if (ActionController.getInstance().hasMore) {
                    short cnt = (short) (GameData.getInstance().regionList.size() - (GameData.getInstance().levelX - 1) * 20);

                    if (cnt > 20) {
                        ActionController.getInstance().itemCount2 = 20;
                    } else if (cnt > 0) {
                        ActionController.getInstance().itemCount2 = cnt;
                        ActionController.getInstance().adjustScroll(cnt, ActionController.getInstance().getCursorIndex(), (short) ActionController.getInstance().visibleRows);
                    } else {
                        ActionController.getInstance().resetState();
                        if (GameData.getInstance().levelY > 1) {
                            GameData.getInstance().levelY--;
                        }
                        if (GameData.getInstance().levelX > 1) {
                            GameData.getInstance().levelX--;
                        }

                        ActionController.getInstance().itemCount2 = 20;
                    }
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(strings.get(36) + label + strings.get(37));
                ActionController.getInstance().setSoftKeys(1, 4, 2);

                ScreenManager.getInstance().showScreen(7);
                GameCanvas.getInstance().enqueueMessage(buffer.toString());
                break;
            }
            // Clearing forceDialog here ends the exception that lets performAction through while
            // the hero has noInput.
            case -23:
                GameData.getInstance().forceDialog = false;
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendTimeConfirm();
                ScreenManager.getInstance().showScreen(7);
                break;
            // Codes -21 and -10 send their pair with 1 on confirm and 0 on cancel.
            case -21:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendIntPairByte(GameData.getInstance().requestId, GameData.getInstance().requestType, (byte) 1);


                ScreenManager.getInstance().showScreen(7);
                break;
            // Code -20 sends the offsets with 1 on confirm and 2 on cancel.
            case -20:
                PacketSender.getInstance().sendShortTripleByte(GameConfig.offsetX, GameConfig.offsetY, GameConfig.scrollX, (byte) 1);
                ScreenManager.getInstance().showScreen(7);


                break;
            case -16:
                updateInput();
                break;
            case -10:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendIntPairByte(GameData.getInstance().pageCount, GameData.getInstance().rankValue, (byte) 1);

                ScreenManager.getInstance().showScreen(7);
                break;
            case -9:
                PacketSender.getInstance().sendBytePair((byte) 2, (byte) 1);
                ScreenManager.getInstance().showScreen(7);
                break;
            case -8:
                PacketSender.getInstance().sendIntPairBytes(GameData.getInstance().sentBytes, GameData.getInstance().receivedBytes, GameData.getInstance().errorCode, (byte) 1);


                ScreenManager.getInstance().showScreen(7);
                break;

            // Shows the loading box (code 10), triggers the nearby enemy, then queues task 3 for
            // the hero.
            case 1:
                sendAction((byte) 10, Drawable.loadingText, (byte) 2);
                GameCanvas.getInstance().setDialogOpen(true);
                Hero.instance.triggerNearbyEnemy();

                Hero.instance.pushTask((byte) 3, (byte) 1);
                break;
            case 3:
                GameHud.getInstance().commandCode = -1;
                ScreenManager.getInstance().showScreen(7);
                break;
            // Clears the hint and requests the next step between updateGameMode and updateView,
            // the same bracket used around several other requests here.
            case 6:
                sendAction((byte) 10, Drawable.loadingText, (byte) 2);
                GameCanvas.getInstance().setDialogOpen(true);
                GameHud.getInstance().hint = null;

                PacketHandler.getInstance().updateGameMode();
                PacketSender.getInstance().sendNextRequest();

                PacketHandler.getInstance().updateView();
                break;
            case 7:
                ScreenManager.getInstance().goBack();
                break;
            // Shows the two buttonLabels only when the middle soft-key value is 4.
            case 8:
                if (this.frameParams[1] == 4) {
                    GameHud.getInstance().showOptions(this.screenState, this.buttonLabels, (byte) 8);
                }

                break;
            // Opens the options menu of the table screen for the current focus.
            case 9:
                handleCommand((byte) 5);
                break;
            case 11:
                PacketSender.getInstance().sendSearchSelection((byte) 1);
                ScreenManager.getInstance().showScreen(7);
                break;
            case 12:
                PacketSender.getInstance().sendContactPosition((byte) 1);
                ScreenManager.getInstance().showScreen(7);
                break;
            case 13:
                PacketSender.getInstance().sendIdWithByte(GameData.getInstance().recordId, (byte) 2);
                ScreenManager.getInstance().showScreen(7);
                break;
            // Chains into a code 15 dialog with text 34; confirming that one opens homeUrl and
            // exits.
            case 14:
                sendAction((byte) 15, strings.get(34), (byte) 2);
                break;
            // The list request is sent before the packet handler stops; the canvas is cleared
            // before the URL opens and the game exits.
            case 15:
                PacketSender.getInstance().sendListRequest();
                GameContext.getInstance().exiting = true;
                PacketHandler.getInstance().stop();
                GameCanvas.getInstance().clearInstance();
                PlatformUtil.openUrl(CMidlet.getInstance(), GameConfig.homeUrl);
                CMidlet.getInstance().exitGame();
                break;
            case 17:
                Hero.instance.resetHero();
                PacketSender.getInstance().sendTurnEnd((byte) 6);
                ScreenManager.getInstance().showScreen(7);
                GameHud.getInstance().refreshSlots();
                break;
            // Confirm sends type 4 when logged in and 3 when not; cancel and the timeout send 6 or
            // 5.
            case 18:
                if (GameData.getInstance().isLoggedIn) {
                    PacketSender.getInstance().sendTypedValueC((byte) 4, GameData.getInstance().idleTime);
                } else {
                    PacketSender.getInstance().sendTypedValueC((byte) 3, GameData.getInstance().idleTime);
                }
                ScreenManager.getInstance().showScreen(7);
                break;
            case 19:
                GameCanvas.getInstance().setDialogOpen(true);
                ActionController.getInstance().finished = false;


                if (ActionController.getInstance().cursorState == 0) {
                    PacketSender.getInstance().sendIntIntC(((ItemRef) GameData.getInstance().bulletList.elementAt(ActionController.getInstance().getCursorIndex())).id, 1);
                } else {
                    PacketSender.getInstance().sendIntIntC(((ItemRef) GameData.getInstance().particleList.elementAt(ActionController.getInstance().getCursorIndex())).id, 1);
                }
                ScreenManager.getInstance().showScreen(7);
                break;
            case 20:
                MenuScreen.getInstance().onEnter();
                ScreenManager.getInstance().showScreen(7);

                break;
            case 21:
                ScreenManager.getInstance().showScreen(7);
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendByteI((byte) 1);

                break;
            // When the canvas is enabled, sends the stored account and password with type 2 if an
            // account is set. When it is disabled, only enables it and stays on this dialog.
            case 22:
                if (GameCanvas.getInstance().isEnabled()) {
                    GameCanvas.getInstance().setDialogOpen(true);
                    if (Config.account != null) {
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendRequestWithType(Config.account, Config.password, (byte) 2);
                    }
                    ScreenManager.getInstance().showScreen(7);
                    break;
                }
                GameCanvas.getInstance().setEnabled(true);
                break;
            case 26:
                PacketSender.getInstance().sendListRequest();
                GameContext.getInstance().exiting = true;
                PacketHandler.getInstance().stop();
                GameCanvas.getInstance().clearInstance();
                CMidlet.getInstance().exitGame();
                break;
            case 34: {
                // retryLimit is the count sent for pendingAction cases 1 to 3.
                int tmp = GameData.getInstance().retryLimit;

                // pendingAction 0 to 4 picks the request parameters. Other values send nothing and
                // still return to screen 7.
                switch (GameData.getInstance().pendingAction) {
                    case 0:
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendContactAction((byte) 5, (byte) 2, 1);
                        break;
                    case 1:
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendContactAction((byte) 4, (byte) 2, tmp);
                        break;
                    case 2:
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendContactAction((byte) 4, (byte) 1, tmp);
                        break;
                    case 3:
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendContactAction((byte) 3, (byte) 2, tmp);
                        break;
                    case 4:
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendContactAction((byte) 7, (byte) 0, 0);
                        break;
                }
                ScreenManager.getInstance().showScreen(7);
                break;
            }
            // Chooses option 2 when lastAction is 0 and option 1 otherwise. If the entry already
            // has that option, or the matching keyBuffer counter has reached 5, only a message is
            // queued and the dialog stays open. The counter is index 1 for option 2 and index 0
            // for option 1.
            case 35: {
                SlotEntry entry = (SlotEntry) GameData.getInstance().messageQueue.elementAt(ActionController.getInstance().indexOfLevel(ActionController.getInstance().lastAction, GameData.getInstance().messageQueue));

                int opt;

                if (ActionController.getInstance().lastAction == 0) {
                    opt = 2;
                } else {
                    opt = 1;
                }

                if (entry.sub == opt) {
                    GameCanvas.getInstance().enqueueMessage(strings.get(38));
                    break;
                }

                if (opt == 2 && GameData.keyBuffer[1] >= 5 || opt == 1 && GameData.keyBuffer[0] >= 5) {
                    GameCanvas.getInstance().enqueueMessage(strings.get(39));
                    break;
                }

                GameCanvas.getInstance().setDialogOpen(true);

                int id = ((SlotEntry) GameData.getInstance().messageQueue.elementAt(ActionController.getInstance().indexOfLevel(ActionController.getInstance().lastAction, GameData.getInstance().messageQueue))).id;


                PacketSender.getInstance().sendIdFlag(id, (byte) opt);

                String label = ((SlotEntry) GameData.getInstance().messageQueue.elementAt(ActionController.getInstance().indexOfLevel(ActionController.getInstance().lastAction, GameData.getInstance().messageQueue))).label;
                ScreenManager.getInstance().showScreen(7);
                GameCanvas.getInstance().enqueueMessage(strings.get(40) + label + strings.get(41));
                break;
            }
            // Switches the screen before sending. cursorState 0 reads bulletList and 1 reads
            // particleList; any other value sends nothing.
            case 61:
                ScreenManager.getInstance().showScreen(7);


                if (ActionController.getInstance().cursorState == 0) {
                    PacketSender.getInstance().sendIntIntC(((ItemRef) GameData.getInstance().bulletList.elementAt(ActionController.getInstance().getCursorIndex())).id, 0);
                    break;
                }
                if (ActionController.getInstance().cursorState == 1) {
                    PacketSender.getInstance().sendIntIntC(((ItemRef) GameData.getInstance().particleList.elementAt(ActionController.getInstance().getCursorIndex())).id, 0);
                }

                break;
            case 63: {
                int itemId = ((ItemEntry) ActionController.getInstance().itemList.elementAt(ActionController.getInstance().getCursorIndex())).id;

                GameCanvas.getInstance().setDialogOpen(true);
                PacketHandler.getInstance().updateGameMode();
                PacketSender.getInstance().sendEntryCommand((byte) 3, itemId);
                PacketHandler.getInstance().updateView();

                break;
            }
            // The option id comes from the first entry's optionIds at the cursor, and the kind
            // comes from the last entry.
            case 66: {
                ScreenManager.getInstance().showScreen(7);
                GameCanvas.getInstance().setDialogOpen(true);
                byte size = (byte) GameData.getInstance().itemList.size();
                int optionId = ((ActionEntry) GameData.getInstance().itemList.elementAt(0)).optionIds[ActionController.getInstance().getCursorIndex()];

                byte kind = ((ActionEntry) GameData.getInstance().itemList.elementAt(size - 1)).kind;
                PacketSender.getInstance().sendItemTrade(GameData.getInstance().mainMenu.roleId, kind, optionId, (byte) 1);
                break;
            }
            case 97:
                GameCanvas.getInstance().setDialogOpen(true);
                PacketHandler.getInstance().updateGameMode();
                PacketSender.getInstance().sendEntryCommand((byte) 1, ((ItemEntry) GameData.getInstance().offerList.elementAt(ActionController.getInstance().getCursorIndex())).id);
                PacketHandler.getInstance().updateView();
                ScreenManager.getInstance().showScreen(7);
                break;
            // While paused, only message 32 is shown. Otherwise a code 97 dialog with text 33
            // follows, and its confirm sends the offer at the cursor.
            case 98:
                ScreenManager.getInstance().showScreen(7);
                if (GameHud.getInstance().paused) {
                    GameCanvas.getInstance().enqueueMessage(strings.get(32));
                    ScreenManager.getInstance().showScreen(7);
                    break;
                }
                ScreenManager.getInstance().openScreen((byte) 7);
                getInstance().sendAction((byte) 97, strings.get(33), (byte) 2);
                break;
            // The map closes only if the move to the active menu's tile is accepted; activeMenu is
            // cleared either way.
            case 99:
                if (GameData.getInstance().activeMenu != null) {

                    if (GameHud.getInstance().requestMoveTo(GameData.getInstance().activeMenu.tileX, GameData.getInstance().activeMenu.tileY)) {

                        GameHud.getInstance().closeMap();
                    }
                    GameData.getInstance().activeMenu = null;
                }
                ScreenManager.getInstance().showScreen(7);
                break;
            case 100:
                MenuScreen.getInstance().startLoad();

                ScreenManager.getInstance().showScreen(7);
                break;
            // optionCount is truncated to a byte. The uid is looked up by the main region's item
            // id and sent with the slot region's id before the trade screen opens.
            case 101: {
                byte amount = (byte) GameData.getInstance().optionCount;
                int serverId = ((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getItemId()))).uid;
                byte slotId = ActionController.getInstance().slotRegion.getItemId();

                GameData.getInstance().tradePending = true;
                GameCanvas.getInstance().setDialogOpen(true);

                PacketSender.getInstance().sendModeOptions(amount, (byte) 1, serverId, (byte) slotId);

                ScreenManager.getInstance().showScreen(7);
                ActionController.getInstance().openScreen((byte) 11, Drawable.tradeText);
                break;
            }
            // Confirm for code 102, by actionParam. Params 6 and 7 stay on the current screen, and
            // param 4 with a resultMode other than 1 or 2 sends nothing and stays too.
            case 102:
                switch (this.actionParam) {
                    case 0:
                        ScreenManager.getInstance().showScreen(7);
                        GameHud.getInstance().setPendingAction((byte) 7, (byte) 6, (byte) 0, (byte) 0, (byte) 0);
                        break;
                    case 1:
                        if (GameHud.getInstance().mode == 1) {
                            ScreenManager.getInstance().showScreen(7);
                            GameHud.getInstance().setPendingAction((byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                            break;
                        }
                        ScreenManager.getInstance().showScreen(7);
                        GameHud.getInstance().setPendingAction((byte) 4, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                        break;
                    case 2:
                        PacketSender.getInstance().sendRequestX();
                        PacketSender.getInstance().sendRequestV();
                        ScreenManager.getInstance().showScreen(7);
                        break;
                    // isKeyHeld is set just before the test, so the request depends only on
                    // isFirstRun and goes out once; both flags are then cleared.
                    case 3:
                        GameData.isKeyHeld = true;
                        if (GameData.isKeyHeld && GameData.isFirstRun) {
                            PacketSender.getInstance().sendRequestW();
                            GameData.isKeyHeld = false;
                            GameData.isFirstRun = false;
                        }
                        ScreenManager.getInstance().showScreen(7);
                        break;
                    // resultMode 1 also sends through SmsService with the game mode and cached
                    // names before the request; resultMode 2 sends only the request.
                    case 4:
                        if (GameData.resultMode == 1) {
                            byte mode = GameData.gameMode;
                            SmsService.getInstance().send(mode, GameData.playerNameCache, GameData.guildName);
                            PacketSender.getInstance().sendRequestW();
                            ScreenManager.getInstance().showScreen(7);
                            break;
                        }
                        if (GameData.resultMode == 2) {
                            PacketSender.getInstance().sendRequestW();
                            ScreenManager.getInstance().showScreen(7);
                        }
                        break;
                    case 5:
                        ScreenManager.getInstance().showScreen(9);
                        ScreenManager.getInstance().showScreen(3);
                        PacketHandler.getInstance().clearMessages();
                        ScreenManager.getInstance().openScreen((byte) 4);
                        MenuScreen2.getInstance().setAction((byte) -18);
                        ScreenManager.getInstance().showScreen(7);
                        GameData.getInstance().pendingInput = null;
                        break;
                    case 6:
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketHandler.getInstance().updateGameMode();
                        PacketSender.getInstance().sendTypedValueB((byte) 8, GameHud.getInstance().formation, WorldMap
                                .getInstance().mapId, WorldMap.getInstance().zoneId);


                        PacketHandler.getInstance().updateView();
                        break;
                    case 7:
                        if (GameHud.activeId >= 0) {
                            GameCanvas.getInstance().setDialogOpen(true);
                            PacketHandler.getInstance().updateGameMode();
                            PacketSender.getInstance().sendTypedValueB((byte) 6, GameHud.activeId, WorldMap.getInstance().mapId, 0);
                            PacketHandler.getInstance().updateView();
                            GameHud.activeId = -1;
                        }
                        break;
                    case 8:
                        PacketSender.getInstance().sendByteI((byte) 1);
                        ScreenManager.getInstance().showScreen(7);
                        break;
                    default:
                        ScreenManager.getInstance().showScreen(7);
                        break;
                }
                break;
            // Selects the entry first, then sends the main region's item id in mode 0.
            case 103: {
                ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getItemId());

                byte itemId = GameData.getInstance().mainRegion.getItemId();
                GameCanvas.getInstance().setDialogOpen(true);


                PacketSender.getInstance().sendModeOptions(itemId, (byte) 0, 0, (byte) 0);


                ScreenManager.getInstance().showScreen(7);
                break;
            }
            // Clears the image cache before exiting.
            case 104:
                ImageLoader.clearCache();
                CMidlet.getInstance().exitGame();
                break;
            // upgradeLevel stays 0 when the tab has no table, so that path ends with soft keys 1,
            // 22, 2. An item with upgradeLevel above 0 gets 1, 4, 2.
            case 109: {
                byte upgradeLevel = 0;

                // rewardTable is keyed by action-menu tab, and each inner table by main-region item
                // id. A missing tab shows message 31 and sends nothing. level resets to 1 either
                // way.
                if (GameData.getInstance().rewardTable != null && GameData.getInstance().rewardTable.containsKey(new Integer(ActionController.getInstance().cursor.getCurrentIndex()))) {

                    Hashtable table = (Hashtable) GameData.getInstance().rewardTable.get(new Integer(ActionController.getInstance().cursor.getCurrentIndex()));

                    int serverId = ((ItemData) table.get(new Integer(GameData.getInstance().mainRegion.getItemId()))).itemId;
                    upgradeLevel = ((ItemData) table.get(new Integer(GameData.getInstance().mainRegion.getItemId()))).upgradeLevel;


                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendIntByteE(serverId, (byte) GameData.getInstance().level);

                } else {
                    GameCanvas.getInstance().enqueueMessage(strings.get(31));
                }

                GameData.getInstance().level = 1;
                ScreenManager.getInstance().showScreen(7);

                if (upgradeLevel > 0) {
                    ActionController.getInstance().setSoftKeys(1, 4, 2);
                    break;
                }
                ActionController.getInstance().setSoftKeys(1, 22, 2);
                break;
            }
            // Codes 110 and 120 open updateUrl, then exit.
            case 110:
            case 120:
                PlatformUtil.openUrl(CMidlet.getInstance(), GameConfig.updateUrl);
                CMidlet.getInstance().exitGame();
                break;
            case 112: {
                GameData.getInstance();
                // The slot number is the second string of the pending task at the cursor.
                // Byte.parseByte throws NumberFormatException unless that string is a number from
                // -128 to 127.
                byte slotIndex = Byte.parseByte(((String[]) GameData.pendingTasks.elementAt(ActionController.getInstance().getCursorIndex()))[1]);
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendBytePair((byte) 1, slotIndex);

                ScreenManager.getInstance().showScreen(7);
                break;
            }
            case 113:
                ActionController.getInstance().resetState();
                MenuScreen2.getInstance().setAction((byte) -19);
                ScreenManager.getInstance().showScreen(7);
                break;
            case 114:
                // level is cast to byte before it widens to short, so values above 127 wrap; it
                // resets to 1 afterwards.
                PacketSender.getInstance().sendShortTriple((short) 0, (short) 0, (short) (byte) GameData.getInstance().level);
                ScreenManager.getInstance().showScreen(7);
                ActionController.getInstance().setSoftKeys(1, 4, 2);
                GameData.getInstance().level = 1;
                break;
            case 115:
                ScreenManager.getInstance().showScreen(7);
                GameHud.getInstance().sendText((byte) -87, strings.get(43));
                break;
            case 116:
                ScreenManager.getInstance().showScreen(7);
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendCodeU();
                break;
            // Uses the slot only when dictOne has an entry for its id; otherwise message 31 is
            // queued.
            case 121:
                if (GameData.getInstance().dictOne != null && GameData.getInstance().dictOne.containsKey(new Integer(ActionController.getInstance().slotRegion.getItemId()))) {
                    GameCanvas.getInstance().setDialogOpen(true);
                    int serverId = ((ItemData) GameData.getInstance().dictOne.get(new Integer(ActionController.getInstance().slotRegion.getItemId()))).uid;
                    PacketSender.getInstance().sendSlotUse(ActionController.getInstance().slotRegion.getItemId(), serverId);
                    ActionController.getInstance().selectedSlot = -1;
                    ActionController.getInstance().refreshLists();
                } else {
                    GameCanvas.getInstance().enqueueMessage(strings.get(31));
                }
                ScreenManager.getInstance().showScreen(7);
                break;
            case 122:
                // menuMode 1 takes the item from menuTable by main-region id and sends type 6. Any
                // other mode takes it from storedItems by activeId and sends type 3. In both cases
                // the uid is read before the entry is removed.
                if (ActionController.getInstance().menuMode == 1) {
                    int serverId = ((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getItemId()))).uid;
                    GameData.getInstance().menuTable.remove(new Integer(GameData.getInstance().mainRegion.getItemId()));


                    PacketSender.getInstance().sendOptionalValueD((byte) 6, GameData.getInstance().mainRegion.getItemId(), serverId);
                } else {
                    int serverId = ((ItemData) GameData.getInstance().storedItems.get(new Integer(ActionController.getInstance().activeId))).uid;
                    GameData.getInstance().storedItems.remove(new Integer(ActionController.getInstance().activeId));


                    PacketSender.getInstance().sendOptionalValueD((byte) 3, (byte) ActionController.getInstance().activeId, serverId);
                }


                // Previous states -35 and -72 move the entry in dictOne; all others move it in
                // menuTable.
                ActionController.getInstance().selectEntry(ActionController.getInstance().previousState != -35 && ActionController.getInstance().previousState != -72 ? GameData.getInstance().menuTable : GameData.getInstance().dictOne, GameData.getInstance().mainRegion.getItemId());

                ScreenManager.getInstance().showScreen(7);
                break;
            // Codes 123 to 126 share one pattern: read the uid, remove the entry from menuTable,
            // send it with a code-specific request, then reselect. Code 127 sends without
            // removing.
            case 123: {
                int serverId = ((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getItemId()))).uid;
                GameData.getInstance().menuTable.remove(new Integer(GameData.getInstance().mainRegion.getItemId()));
                PacketSender.getInstance().sendFlaggedValue((byte) 4, GameData.getInstance().mainRegion.getItemId(), serverId);
                ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getItemId());
                ScreenManager.getInstance().showScreen(7);
                break;
            }
            case 124: {
                int serverId = ((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getItemId()))).uid;
                GameData.getInstance().menuTable.remove(new Integer(GameData.getInstance().mainRegion.getItemId()));
                PacketSender.getInstance().sendOptionalValueB((byte) 2, GameData.getInstance().mainRegion.getItemId(), serverId);
                ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getItemId());
                ScreenManager.getInstance().showScreen(7);
                break;
            }
            case 125: {
                int serverId = ((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getItemId()))).uid;
                GameData.getInstance().menuTable.remove(new Integer(GameData.getInstance().mainRegion.getItemId()));
                PacketSender.getInstance().sendOptionalValueC((byte) 4, GameData.getInstance().mainRegion.getItemId(), serverId);
                ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getItemId());
                ScreenManager.getInstance().showScreen(7);
                break;
            }
            case 126: {
                int serverId = ((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getItemId()))).uid;
                GameData.getInstance().menuTable.remove(new Integer(GameData.getInstance().mainRegion.getItemId()));
                PacketSender.getInstance().sendMoveAmounts((byte) 4, GameData.getInstance().mainRegion.getItemId(), serverId, -1, (byte) 0);
                ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getItemId());
                ScreenManager.getInstance().showScreen(7);
                break;
            }
            case 127: {
                int serverId = ((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getItemId()))).uid;
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendOptionalValueD((byte) 4, GameData.getInstance().mainRegion.getItemId(), serverId);
                ScreenManager.getInstance().showScreen(7);
                break;
            }
        }
    }

    /**
     * Builds the -3 timed list from GameData.textLines. It sizes the panel, wraps wrappedText,
     * computes screenCode and makes the highlight buffer. It then switches to screen -3 with code
     * 8 and list soft keys 0, 4, 7. removeItem calls it again after each removal.
     */
    public void layoutList() {
        this.panelWidth = 0;
        this.panelHeight = 0;

        short lineCount = (short) GameData.getInstance().textLines.size();
        // Minimum width is five space widths plus 52: 82 with spaceWidth 6. A widest category of
        // 100 px gives 152.
        short baseWidth = (short) (GameConfig.spaceWidth * 5 + 20 + 32);

        // The width is the widest category plus 20 for the icon and 32 of margin.
        for (byte i = 0; i < lineCount; i = (byte) (i + 1)) {
            String temp = ((ItemData) GameData.getInstance().textLines.elementAt(i)).category;
            if (GameConfig.defaultFont.stringWidth(temp) + 20 + 32 > this.panelWidth) {
                this.panelWidth = (short) (GameConfig.defaultFont.stringWidth(temp) + 20 + 32);
            }
        }

        if (baseWidth > this.panelWidth) {
            this.panelWidth = baseWidth;
        }

        // This is the number of rows that fit, minus 4. With screenHeight 320 and fontHeight 12 the pitch
        // is 24 and 320 / 24 = 13, giving 9 rows. A small screen can make this zero or negative.
        this.visibleRows = (byte) (GameConfig.screenHeight / (GameConfig.fontHeight + 2 + 4 + 6) - 4);

        // The height fits either every item or visibleRows of them, at fontHeight + 12 px each,
        // plus 16. Five items at fontHeight 12 give 5 * 24 + 16 = 136.
        if (this.visibleRows > lineCount) {
            this.panelHeight = (short) (lineCount * (GameConfig.fontHeight + 2 + 4 + 6) + 16);
        } else {
            this.panelHeight = (short) (this.visibleRows * (GameConfig.fontHeight + 2 + 4 + 6) + 16);
        }

        this.lines = TextUtil.wrapLines(this.wrappedText, GameConfig.tickCount * 16 - GameConfig.spaceWidth * 2);

        // screenCode also drives the description clip and the scroll limit (screenCode - 26). With
        // screenHeight 320 and fontHeight 12 it is (320 - 58) / 2 = 131.
        GameConfig.screenCode = (short) ((GameConfig.screenHeight - (GameConfig.fontHeight * 2 + 17 * 2)) / 2);

        // Highlight strip as wide as the row that paint highlights (panelWidth - 28) and
        // fontHeight + 8 tall.
        GameData.getInstance().damageArray = DrawUtil.createRgbBuffer(this.panelWidth - 28, GameConfig.fontHeight + 8, 1144385017);



        this.screenState = -3;

        this.actionCode = 8;
        setFrame(0, 4, 7);
    }


    /**
     * Removes one item and returns true when the list is now empty. In that case it has left for
     * screen 7 and dropped the list and highlight, and on map type 5 it has also run HUD command
     * 6. Otherwise the selection is kept on a real row, scrolling the page up first. For example,
     * 10 items with 9 rows, pageOffset 1 and cursorRow 8 (index 9) becomes pageOffset 0, index 8.
     */
    public boolean removeItem(short itemIndex) {
        GameData.getInstance().textLines.removeElementAt(itemIndex);

        if (GameData.getInstance().textLines.isEmpty()) {
            ScreenManager.getInstance().showScreen(7);
            GameData.getInstance().textLines = null;
            GameData.getInstance().damageArray = null;

            if (Hero.instance.mapType == 5) {
                GameHud.getInstance().handleCommand((byte) 6);
            }
            return true;
        }


        short remaining = (short) GameData.getInstance().textLines.size();

        if (this.cursorRow + this.pageOffset > remaining - 1) {
            if (this.pageOffset > 0) {
                this.pageOffset = (byte) (this.pageOffset - 1);
            } else if (this.cursorRow > 0) {
                this.cursorRow = (byte) (this.cursorRow - 1);
            }
        }

        // The relayout also resets screenState, actionCode and the soft keys to the list values.
        layoutList();
        return false;
    }


    /**
     * Tap handling outside the list screen. Left and right taps come first. With no box open, code
     * 8 picks a row, code 9 passes the tap to handlePointer, and other codes check the shortcut
     * bar. With a box open, code 3 may show the hovered entry, then the shortcut bar is checked.
     */
    private void handleTap() {
        if (GameCanvas.getInstance().consumeLeftTap()) {
            confirmAction();
        } else if (GameCanvas.getInstance().consumeRightTap()) {
            applyAction();
        } else if (this.listPanel == null) {
            switch (this.actionCode) {
                case 8: {
                    short rowX = (short) ((GameConfig.screenWidth - this.panelWidth) / 2 + 8);
                    short rowY = (short) ((GameConfig.screenHeight - this.panelHeight) / 2 + 8);
                    if (GameCanvas.getInstance().consumeTap(rowX, rowY, this.panelWidth, this.panelHeight - 16)) {
                        // The tap area's height, panelHeight - 16, covers exactly the shown rows,
                        // so the row lands in the visible window and pageOffset does not change.
                        // With fontHeight 12, a tap 50 px below rowY picks row 2.
                        this.cursorRow = (byte) ((GameCanvas.getInstance().pointerY - rowY) / (GameConfig.fontHeight + 12));
                    }
                    break;
                }
                case 9:
                    if (this.listPanel == null) {
                        handlePointer();
                    }
                    break;
                default:
                    handleShortcutTap();
                    break;
            }
        } else {
            if (this.actionCode == 3) {
                byte tappedSlot = GameHud.getInstance().findHoveredIndex();
                if (tappedSlot != -1) {
                    showDescription(tappedSlot);
                }
            }
            handleShortcutTap();
        }
    }

    /**
     * A null text is ignored and keeps any open box. Each call builds a new MessageBox, passing
     * cursorRow and the current screenState to setText.
     */
    private void showMessage(String text) {
        if (text == null) {
            return;
        }
        this.listPanel = new MessageBox();
        this.listPanel.setText(text, -1, (short) this.cursorRow, this.screenState, (byte) 1, -1);
    }

    private void openList(byte type, Vector items, String title, boolean flag) {
        this.listPanel = new MessageBox();
        this.listPanel.setList(type, items, title, this.screenState, flag);
    }

    /**
     * Opens an amount box with the given step and mode, and soft keys 1, 0, 2.
     */
    public void showAmount(String text, int amount, int step, byte mode) {
        this.listPanel = new MessageBox();
        // cap the amount at nine digits
        if (amount >= 1000000000) {
            amount = 999999999;
        }
        this.listPanel.setAmount(text, amount, this.screenState, step, (short) mode);
        setFrame(1, 0, 2);
    }


    /**
     * Shortcut keys, active only under code 6 or on screen -3, and never while a DictFaceOne is
     * open. Key 1 switches the shortcut page. A pressed slot fires only when its stepGrid row has
     * column 4 equal to 1 and a kind of 5 or 9. On page 1, slot 4 reads row 17.
     */
    private void updateMessageIn() {
        if (DictFaceOne.getInstance() != null) {
            return;
        }
        if (this.actionCode == 6 || this.screenState == -3) {
            if (GameCanvas.getInstance().isPressed(1)) {
                GameHud.getInstance().toggleFrame();
            } else {
                byte slot = GameCanvas.getInstance().getPressedSlot();
                if (slot == -1) {
                    return;
                }
                // 13 shortcut slots per page
                byte index = (byte) (GameHud.getInstance().frameToggle * 13 + slot);
                if (GameData.getInstance().stepGrid[index][4] == 1 && (GameData.getInstance().stepGrid[index][0] == 5 || GameData.getInstance().stepGrid[index][0] == 9)) {
                    GameHud.getInstance().handleShortcut((int) slot);
                }
            }
        }
    }


    /**
     * Pointer version of the shortcut bar. A tap on the area at the right toggles the page. A tap
     * on the nine-column bar picks a column by dividing its offset from hudLeft by slotWidth +
     * slotGap; with 20 and 2, a tap 50 px in is column 2. slotMapping turns the column into a
     * slot, which then faces the same stepGrid test as in updateMessageIn.
     */
    private void handleShortcutTap() {
        if (GameCanvas.getInstance().consumeTap(GameConfig.screenWidth - GameHud.getInstance().hudLeft - 22, GameConfig.screenHeight - GameHud.getInstance().hudHeight + GameHud.getInstance().hudWidth, GameHud.getInstance().slotWidth, 22)) {
            GameHud.getInstance().toggleFrame();
        } else if (GameCanvas.getInstance().consumeTap(GameHud.getInstance().hudLeft, GameConfig.screenHeight - GameHud.getInstance().hudHeight + GameHud.getInstance().hudWidth, 9 * (GameHud.getInstance().slotWidth + GameHud.getInstance().slotGap), 22)) {
            byte column = (byte) ((GameCanvas.getInstance().pointerX - GameHud.getInstance().hudLeft) / (GameHud.getInstance().slotWidth + GameHud.getInstance().slotGap));
            byte slot = GameCanvas.getInstance().slotMapping[column];
            byte index = (byte) (GameHud.getInstance().frameToggle * 13 + slot);
            if (GameData.getInstance().stepGrid[index][4] == 1 && (GameData.getInstance().stepGrid[index][0] == 5 || GameData.getInstance().stepGrid[index][0] == 9)) {
                GameHud.getInstance().handleShortcut((int) GameCanvas.getInstance().slotMapping[column]);
            }
        }
    }

    /**
     * Draws one list row only once the item's icon has loaded: the icon, a bar, and the category
     * text 20 px to the right. The bar's filled width is timer * (textWidth + 20) / slot. With
     * textWidth 60, timer 5000 and slot 10000, it fills 40 of 80 px. slot must be non-zero.
     */
    private void drawCardRow(Graphics g, ItemData item, short x, short y, byte flags) {

        Image itemImg = GameHud.getInstance().getIcon(item.id);

        if (itemImg != null) {
            GameHud.getInstance().drawCenteredImage(g, itemImg, x, y, flags);

            int width = item.timer * (GameConfig.defaultFont.stringWidth(item.category) + 20) / item.slot;
            GameHud.getInstance().drawBar(g, x, y + GameConfig.fontHeight + 2, width, GameConfig.defaultFont.stringWidth(item.category) + 20);


            g.setColor(item.color);
            g.drawString(item.category, x + 20, y, flags);
        }
    }
}
