/*
 * Builds and paints a tabbed menu screen and the face-option and action state that goes with it.
 * initMenu sets up the Keypad tab bar and the base layout, creates the session character and
 * builds the first tab. rebuildTab rebuilds content for the tab stored in cursorState, and
 * paintMenu reads the tab from the Keypad on every paint and draws it. The four tabs are a preview
 * box with text, two full-height text panels, and an item list filled from the current Player's
 * entries. Other methods step face-option indices, turn the shared session character, and start a
 * request and open a screen for the chosen action.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Works as a Layer and keeps state on itself and in the Session singleton, whose character and
 * historyList it reads and replaces.
 */
public class ActionController
  implements Layer
{
  /**
   * Java runs field initialisers in the order they are written, so this dictionary must stay above
   * every field that reads from it.
   */
  final TextDictionary menuDict = new TextDictionary("MenuUIDict.bin");
  /**
   * In the code shown, it is read only by paintItem, for the value suffix.
   */
  private TextDictionary tempFaceDict = new TextDictionary("TempFaceDictTwo.bin");

  public boolean active;

  /**
   * Read once when the object is built, so a later change to menuDict does not reach these
   * strings.
   */
  public final String label51 = menuDict.get(51);
  public final String label54 = menuDict.get(54);
  public final String label70 = menuDict.get(70);
  public final String label71 = menuDict.get(71);
  public final String label72 = menuDict.get(72);
  public final String label73 = menuDict.get(73);
  public final String label74 = menuDict.get(74);
  public final String label90 = menuDict.get(90);
  public final String label102 = menuDict.get(102);
  public final String label103 = menuDict.get(103);
  public final String label105 = menuDict.get(105);
  public final String label106 = menuDict.get(106);
  public final String label107 = menuDict.get(107);
  public final String label108 = menuDict.get(108);
  public final String label109 = menuDict.get(109);
  public final String label110 = menuDict.get(110);
  public final String label111 = menuDict.get(111);
  public final String label112 = menuDict.get(112);
  public final String label114 = menuDict.get(114);

  /**
   * paintItem highlights the row whose index equals this value.
   */
  public short selectedIndex;
  
  /**
   * paintMenu sets this to 0 at the start of every call, before the item list is drawn.
   */
  public short scrollOffset2;
  
  /**
   * Each tab builder works this out from the free screen height divided by Screen.lineHeight, and
   * paintMenu draws that many striped rows.
   */
  public byte visibleRows;
  
  /**
   * initListMenu sets this when Screen.height is below 290. The text panel then sits beside the
   * preview box instead of below it.
   */
  private boolean compact = false;

  /**
   * setPrevSetting and setNextSetting act only when this is 10, 36, 37, 38, 39 or 45, the same
   * numbers that runSelectedAction passes to openScreen.
   */
  public byte mode;

  /**
   * Picks the option that moveSelectionUp and moveSelectionDown change: 0 style, 1 frame, 2 hand,
   * 3 dial, 4 tick, 5 font, 6 background, 7 color, 8 scrollPosition, 9 effect.
   */
  private byte focusIndex;

  public int topInset;

  public String[] wrappedLines;

  public short itemCount2;

  /**
   * Holds 1-based copies of the selections in a different order from focusIndex, filled by
   * updateCursorPositions, which needs at least ten slots.
   */
  private byte[] cursorPositions;

  private byte selectedFrame;
  private byte selectedBackground;
  private byte selectedColor;
  private byte selectedHand;
  private byte selectedDial;
  private byte selectedTick;
  private byte selectedStyle;
  private byte selectedFont;
  /**
   * Moves in steps of 2 and is held between 2 and 6 rather than wrapping.
   */
  private byte scrollPosition;
  private byte selectedEffect;

  public byte menuMode;

  private String infoText;

  /**
   * Chooses the case in runSelectedAction. updateFromMap also checks it against 4.
   */
  public byte cursorPos;

  /**
   * The tab bar. Its height is the top edge of every tab's content area.
   */
  public Keypad cursor = new Keypad();

  /**
   * Each tab builder replaces this panel, and paintMenu paints whichever one was built last.
   */
  public ScrollableText canvasPanel;

  private String[] args;

  /**
   * The current tab, 0 to 3. paintMenu copies it from cursor.getSelection() on every paint.
   */
  public byte cursorState;

  /**
   * Five labels, taken from dictionary entries 168 to 172.
   */
  public String[] buttonLabels = { menuDict
      
      .get(168), 
      menuDict.get(169), 
      menuDict.get(170), 
      menuDict.get(171), 
      menuDict.get(172) };

  public SoftKeyBar softKeyBar;

  /**
   * With cursorPos 4, this makes updateFromMap use status 0 instead of 4.
   */
  private boolean confirmPending;

  /**
   * Cell (2, 1) gives the content panel's x and width. Builders take 12 pixels off each side,
   * which is why they use the width minus 24.
   */
  private Layout baseLayout;

  String label184 = menuDict.get(184);

  /**
   * The dialog fields are all set by layoutSmall and layoutLarge from the screen size.
   */
  private short dialogX;
  private short dialogTextY;
  private short dialogMessageX;
  private short dialogTitleY;
  private short dialogPanelWidth;
  private short dialogPanelHeight;
  private short dialogY;
  private short dialogIconX;
  private short dialogIcon2Y;

  private String[] rowLabels;

  private int panelWidth;

  /**
   * The box fields bound the character preview box drawn on tab 0.
   */
  private short boxX;
  
  private short boxY;
  
  private short boxWidth;
  
  private short boxHeight;

  /**
   * Number of first entries copied by loadMenuItems, stored as a byte.
   */
  private byte countA;

  private byte countB;

  /**
   * Top edge of the item rows. It leaves room for the header row above them.
   */
  private int bottomY;

  private short dialogIcon2X;

  private short keyboardX;

  private short statusLineX;


  /**
   * Only for the listed modes and when a session character exists, this maps the character's
   * direction 1, 2, 3, 4 to the shared SoftKeyBar.drawLayer 4, 3, 1, 2 and then sets the pose from
   * it. For example, direction 1 gives layer 4. For any other direction, drawLayer keeps its old
   * value and the pose still uses it.
   */
  public void setPrevSetting() {
    switch (this.mode) {
      case 10:
      case 36:
      case 37:
      case 38:
      case 39:
      case 45:
        if (Session.getInstance().character != null) {
          
          switch (Session.getInstance().character.direction) {
            case 1:
              SoftKeyBar.drawLayer = 4;
              break;
            case 2:
              SoftKeyBar.drawLayer = 3;
              break;
            case 3:
              SoftKeyBar.drawLayer = 1;
              break;
            case 4:
              SoftKeyBar.drawLayer = 2;
              break;
          } 
          
          Session.getInstance().character.setPose((byte)0, (byte)SoftKeyBar.drawLayer, (byte)1);
        } 
        break;
    } 
  }
  
  /**
   * The mapping here is 1, 2, 3, 4 to 3, 4, 2, 1, the inverse of setPrevSetting. For example,
   * setPrevSetting turns direction 2 into 3, and this maps 3 back to 2.
   */
  public void setNextSetting() {
    switch (this.mode) {
      case 10:
      case 36:
      case 37:
      case 38:
      case 39:
      case 45:
        if (Session.getInstance().character != null && Session.getInstance().character != null) {
          
          switch (Session.getInstance().character.direction) {
            case 1:
              SoftKeyBar.drawLayer = 3;
              break;
            case 2:
              SoftKeyBar.drawLayer = 4;
              break;
            case 3:
              SoftKeyBar.drawLayer = 2;
              break;
            case 4:
              SoftKeyBar.drawLayer = 1;
              break;
          } 
          
          Session.getInstance().character.setPose((byte)0, (byte)SoftKeyBar.drawLayer, (byte)1);
        } 
        break;
    } 
  }

  
  private void handleDefault() {
    switch (this.mode) {
      default:
        return;
    } 
  }
  /**
   * Steps the focused selection back by one and wraps to the last index. Style wraps on
   * FaceOptions.styles, font wraps on FaceOptions.fonts, and the others wrap on FaceOptions.parts.
   * For example, a frame of 0 with five parts becomes 4.
   */
  private void moveSelectionUp() {
    switch (this.focusIndex) {
      case 0:
        if (this.selectedStyle > 0) { this.selectedStyle = (byte)(this.selectedStyle - 1); break; }
        this.selectedStyle = (byte)(FaceOptions.styles.length - 1);
        break;

      
      case 1:
        if (this.selectedFrame > 0) { this.selectedFrame = (byte)(this.selectedFrame - 1); break; }
        this.selectedFrame = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 2:
        if (this.selectedHand > 0) { this.selectedHand = (byte)(this.selectedHand - 1); break; }
        this.selectedHand = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 3:
        if (this.selectedDial > 0) { this.selectedDial = (byte)(this.selectedDial - 1); break; }
        this.selectedDial = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 4:
        if (this.selectedTick > 0) { this.selectedTick = (byte)(this.selectedTick - 1); break; }
        this.selectedTick = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 5:
        if (this.selectedFont > 0) { this.selectedFont = (byte)(this.selectedFont - 1); break; }
        this.selectedFont = (byte)(FaceOptions.fonts.length - 1);
        break;

      
      case 6:
        if (this.selectedBackground > 0) { this.selectedBackground = (byte)(this.selectedBackground - 1); break; }
        this.selectedBackground = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 7:
        if (this.selectedColor > 0) { this.selectedColor = (byte)(this.selectedColor - 1); break; }
        this.selectedColor = (byte)(FaceOptions.parts.length - 1);
        break;

      
      case 8:
        // For example, 6 becomes 4, then 2, and then stays at 2.
        if (this.scrollPosition > 2) { this.scrollPosition = (byte)(this.scrollPosition - 2); break; }
        this.scrollPosition = 2;
        break;

      
      case 9:
        if (this.selectedEffect > 0) { this.selectedEffect = (byte)(this.selectedEffect - 1); break; }
        this.selectedEffect = (byte)(FaceOptions.parts.length - 1);
        break;
    } 


    
    // Runs even when focusIndex matches no case, so cursorPositions always reflects the current
    // fields.
    updateCursorPositions();
  }
  /**
   * Most options step forward by one and wrap to 0 past the last index of their array.
   * scrollPosition instead rises by 2 and stops at 6.
   */
  private void moveSelectionDown() {
    switch (this.focusIndex) {
      case 0:
        this.selectedStyle = (byte)(this.selectedStyle + 1);
        if (this.selectedStyle > FaceOptions.styles.length - 1)
          this.selectedStyle = 0; 
        break;
      case 1:
        this.selectedFrame = (byte)(this.selectedFrame + 1);
        if (this.selectedFrame > FaceOptions.parts.length - 1)
          this.selectedFrame = 0; 
        break;
      case 2:
        if (this.selectedHand > 0) {
          this.selectedHand = (byte)(this.selectedHand - 1);
          break;
        } 
        this.selectedHand = (byte)(FaceOptions.parts.length - 1);
        break;
      case 3:
        if (this.selectedDial > 0) {
          this.selectedDial = (byte)(this.selectedDial - 1);
          break;
        } 
        this.selectedDial = (byte)(FaceOptions.parts.length - 1);
        break;
      case 4:
        if (this.selectedTick > 0) {
          this.selectedTick = (byte)(this.selectedTick - 1);
          break;
        } 
        this.selectedTick = (byte)(FaceOptions.parts.length - 1);
        break;
      case 5:
        this.selectedFont = (byte)(this.selectedFont + 1);
        if (this.selectedFont > FaceOptions.fonts.length - 1)
          this.selectedFont = 0; 
        break;
      case 6:
        this.selectedBackground = (byte)(this.selectedBackground + 1);
        if (this.selectedBackground > FaceOptions.parts.length - 1)
          this.selectedBackground = 0; 
        break;
      case 7:
        this.selectedColor = (byte)(this.selectedColor + 1);
        if (this.selectedColor > FaceOptions.parts.length - 1)
          this.selectedColor = 0; 
        break;
      case 8:
        this.scrollPosition = (byte)(this.scrollPosition + 2);
        if (this.scrollPosition > 6)
          this.scrollPosition = 6; 
        break;
      case 9:
        this.selectedEffect = (byte)(this.selectedEffect + 1);
        if (this.selectedEffect > FaceOptions.parts.length - 1)
          this.selectedEffect = 0; 
        break;
    } 
    updateCursorPositions();
  }
  /**
   * Adds 1 to each value, so a selection of 0 is stored as 1.
   */
  private void updateCursorPositions() {
    this.cursorPositions[0] = (byte)(this.selectedFrame + 1);
    this.cursorPositions[1] = (byte)(this.selectedHand + 1);
    this.cursorPositions[2] = (byte)(this.selectedDial + 1);
    this.cursorPositions[3] = (byte)(this.selectedTick + 1);
    this.cursorPositions[4] = (byte)(this.selectedBackground + 1);
    this.cursorPositions[5] = (byte)(this.selectedColor + 1);
    this.cursorPositions[6] = (byte)(this.selectedStyle + 1);
    this.cursorPositions[7] = (byte)(this.selectedFont + 1);
    this.cursorPositions[8] = (byte)(this.scrollPosition + 1);
    this.cursorPositions[9] = (byte)(this.selectedEffect + 1);
  }
  
  /**
   * The order matters here: initLayout must run before baseLayout is read, and the character must
   * exist before paintMenu draws tab 0. cursorState is set to 0 above, so the list tab is always
   * the one built here.
   */
  private void initMenu() {
    this.menuMode = 0;
    this.cursorState = 0;
    
    this.args = Texts.tabLabels;
    this.cursor.setup((short)4, (short)38, (short)Texts.tabWidth, (short)32, this.args, this.cursorState);
    this.cursor.enabled = true;
    
    initLayout();
    
    this.panelWidth = this.baseLayout.getCell(2, 1).getWidth() - 24;
    if (this.cursorState == 0) {
      initListMenu();
    }
    Session.getInstance().character = Player.current.createCharacter();
    Session.getInstance().character.setPose((byte)0, Session.getInstance().character.direction, (byte)1);
    
    // This is the same status that updateFromMap sets when no data is found.
    setStatus(1, 100, 2);
  }
  /**
   * After simplifying, the list height is Screen.height - cursor.height - Screen.padding - 151,
   * because the cursor.height terms inside the parentheses cancel. For example, with height 320, a
   * 32-pixel bar, padding 4 and lineHeight 16, that is 133, which gives (133 - 4) / 16 = 8 rows.
   */
  private void initListMenu() {
    resetState();
    
    if (Screen.height < 290) this.compact = true; 
    buildInfoText((byte)0);
    int listHeight = Screen.height - this.cursor.height - 31 - (this.cursor.height + Screen.padding + 110 + 2 - this.cursor.height) - 6 - 2;
    // For example, a compact height of 240 with a 32-pixel bar and lineHeight 16 gives (240 - 32 -
    // 31 - 16) / 16 = 10 rows.
    if (this.compact) { this.visibleRows = (byte)((Screen.height - this.cursor.height - 31 - Screen.lineHeight) / Screen.lineHeight); }
    else { this.visibleRows = (byte)((listHeight - 4) / Screen.lineHeight); }
    this.itemCount2 = (short)this.wrappedLines.length;
    
    this.boxX = 16;
    this.boxY = (short)(this.cursor.height + 8);
    this.boxWidth = (short)((Screen.width >> 1) - Screen.padding - this.boxX - 4);
    // Gives 113, that is 105 + 8, when previewHeight is below 105, and previewHeight + 8
    // otherwise. For example, 120 gives 128.
    this.boxHeight = (short)((105 > Painter.getInstance().previewHeight) ? '\u0071' : (Painter.getInstance().previewHeight + 8));
    
    // The preview sits 2 pixels right of and 2 pixels below the box's top-right corner.
    Painter.getInstance().setPreview(Texts.previewSource, 
        this.rowLabels, this.boxX + this.boxWidth + 2, this.boxY + 2);

    // This is the same formula as listHeight, and paintMenu repeats it for the fill under the
    // text. Change all three together.
    int textHeight = Screen.height - this.cursor.height - 31 - (this.cursor.height + Screen.padding + 110 + 2 - this.cursor.height) - 6 - 2;
    
    // Despite its name, infoX holds a y position: the bottom edge of the preview box, where the
    // non-compact text panel starts.
    int infoX = this.boxY + this.boxHeight;
    // In compact mode the panel fills the space right of the box for visibleRows lines. Otherwise
    // it goes under the box, inset 14 pixels from the cell's left edge.
    if (this.compact) { this.canvasPanel = new ScrollableText(this.infoText, this.boxX + this.boxWidth, this.boxY, Screen.width - this.boxX - this.boxWidth - 10, this.visibleRows * Screen.lineHeight, 8142636, 
          
          (byte)0); }
    else { this.canvasPanel = new ScrollableText(this.infoText, 
          
          this.baseLayout.getCell(2, 1).getX() + 12 + 2, 
          infoX + 2, this.baseLayout.getCell(2, 1).getWidth() - 24, textHeight, 8142636, (byte)0); }
  
  }
  /**
   * Fills the content cell from just below the tab bar down to 31 pixels above the screen bottom.
   */
  private void initSingleMenu() {
    resetState();
    
    buildInfoText((byte)1);
    this.visibleRows = (byte)((Screen.height - this.cursor.height - 31) / Screen.lineHeight);
    this.itemCount2 = (short)this.wrappedLines.length;
    
    int panelX = this.baseLayout.getCell(2, 1).getX() + 12;
    int panelY = this.cursor.height + 6 - 2;
    int panelW = this.baseLayout.getCell(2, 1).getWidth() - 24;
    int panelH = Screen.height - this.cursor.height - 31;
    this.canvasPanel = new ScrollableText(this.infoText, panelX, panelY, panelW, panelH, 8142636, (byte)0);
    
    setStatus(1, 100, 2);
  }
  /**
   * loadMenuItems rebuilds historyList first, so the count always matches the new list. The status
   * is set only when there is at least one item.
   */
  public void setupItemView() {
    resetState();
    this.itemCount2 = 0;
    loadMenuItems();
    if (Session.getInstance().historyList != null && !Session.getInstance().historyList.isEmpty())
    {
      this.itemCount2 = (short)(byte)Session.getInstance().historyList.size(); } 
    // Leaves one text line plus 4 pixels under the tab bar for the header row that paintMenu draws
    // on tab 3.
    this.bottomY = this.cursor.height + Screen.lineHeight + 4;
    this.visibleRows = (byte)((Screen.height - this.bottomY - 31) / Screen.lineHeight);
    if (this.itemCount2 > 0) {
      setStatus(1, 7, 2);
    }
  }
  
  /**
   * Puts a new Vector into the session every call, dropping the old items. Each entry row gives
   * the label from column 0 and the text from column 1, and the value comes from column 1 of the
   * matching values row. The value arrays must therefore have at least as many rows as the entry
   * arrays.
   */
  private void loadMenuItems() {
    Session.getInstance().historyList = new Vector();
    if (Player.current.firstEntries != null && !Player.current.firstEntries.equals("") && Player.current.firstValues != null) {
      this.countA = (byte)Player.current.firstEntries.length;
      for (int i = 0; i < this.countA; i++) {
        ListItem item = new ListItem();
        item.label = Player.current.firstEntries[i][0];
        item.text = Player.current.firstEntries[i][1];
        item.value = Player.current.firstValues[i][1];
        item.type = 1;
        Session.getInstance().historyList.addElement(item);
      } 
    } 
    if (Player.current.secondEntries != null && !Player.current.secondEntries.equals("") && ((Player)Player.current).secondValues != null) {
      this.countB = (byte)Player.current.secondEntries.length;
      for (int i = 0; i < this.countB; i++) {
        ListItem item = new ListItem();
        item.label = Player.current.secondEntries[i][0];
        item.text = Player.current.secondEntries[i][1];
        item.value = ((Player)Player.current).secondValues[i][1];
        item.type = 2;
        Session.getInstance().historyList.addElement(item);
      } 
    } 
    // The extra item appears only when historyIndex is above 0, and its text is serviceLabel
    // followed by that number, for example the label with 5 appended.
    if (Session.getInstance().historyIndex > 0) {
      ListItem item = new ListItem();
      item.label = Session.getInstance().serviceLabel;
      item.text = Session.getInstance().serviceLabel + Session.getInstance().historyIndex;
      item.value = Session.getInstance().historyIndex;
      item.type = 3;
      Session.getInstance().historyList.addElement(item);
    } 
  }
  /**
   * Uses the same panel shape as initSingleMenu. Unlike the other builders, it does not call
   * resetState and does not recompute visibleRows or itemCount2.
   */
  private void initSimpleMenu() {
    buildInfoText((byte)3);



    
    int panelX = this.baseLayout.getCell(2, 1).getX() + 12;
    int panelY = this.cursor.height + 6 - 2;
    int panelW = this.baseLayout.getCell(2, 1).getWidth() - 24;
    int panelH = Screen.height - this.cursor.height - 31;
    this.canvasPanel = new ScrollableText(this.infoText, panelX, panelY, panelW, panelH, 8142636, (byte)0);
  }





  
  /**
   * The tab is re-read from the Keypad on every paint, but the content drawn is whatever the last
   * builder made. A tab change therefore also needs rebuildTab.
   */
  private void paintMenu(Graphics g) {
    paintTitle(g, Texts.screenTitle);
    
    this.cursorState = this.cursor.getSelection();
    
    int cx = this.baseLayout.getCell(2, 1).getX() + 12;
    int cw = this.baseLayout.getCell(2, 1).getWidth() - 24;
    
    this.scrollOffset2 = 0;
    
    if (this.cursorState == 0) {
      Painter.getInstance().drawFrame(this.baseLayout.getCell(2, 1).getX(), this.cursor.height, this.baseLayout.getCell(2, 1).getWidth(), Screen.height - this.cursor.height - 31, new int[] { 8142636, 14995858, 16314576 });
      Gfx.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, new int[] { 11301955, 14995858 }, true);
      if (Player.current.showCharacter) {
        // Centres the character across the box and places it three quarters of the way down. For
        // example, a box 113 high gives 56 + 28 = 84 pixels below boxY.
        Session.getInstance().character.paint(g, this.boxX + (this.boxWidth >> 1), this.boxY + (this.boxHeight >> 1) + (this.boxHeight >> 2));
      }
      if (this.compact) {
        for (int i = 0; i < this.visibleRows; i++) {
          // Row colours alternate by row parity, so even rows share one colour and odd rows the
          // other.
          int color = (i % 2 == 0) ? 16314576 : 15195580;
          Gfx.fillRect(this.boxX + this.boxWidth, this.boxY + i * Screen.lineHeight, Screen.width - this.boxX - this.boxWidth - 10, Screen.lineHeight, new int[] { color }, true);
        } 
        this.canvasPanel.paint(g);
      } else {
        Painter.getInstance().paint(g);
        Gfx.fillRect(cx, this.boxY + this.boxHeight, cw, Screen.height - this.cursor.height - 31 - (this.cursor.height + Screen.padding + 110 + 2 - this.cursor.height) - 6 - 2, new int[] { 12026667, 14995858, 14995858, 16642234 }, true);
        this.canvasPanel.paint(g);
      } 
    } else if (this.cursorState == 1) {
      int cy = this.cursor.height + 6 - 2;
      int rowW = this.baseLayout.getCell(2, 1).getWidth() - 24;
      Painter.getInstance().drawFrame(this.baseLayout.getCell(2, 1).getX(), this.cursor.height, this.baseLayout.getCell(2, 1).getWidth(), Screen.height - this.cursor.height - 31, new int[] { 8142636, 14995858, 16314576 });
      // The clip keeps the stripes inside the panel. It is reset to the full screen right after so
      // that the text panel and later layers are not cut off.
      Gfx.setClip(cx, cy, rowW, Screen.height - this.cursor.height - 31 - 2);
      for (int i = 0; i < this.visibleRows; i++) {
        int color = (i % 2 == 0) ? 16314576 : 15195580;
        Gfx.fillRect(cx, cy + i * Screen.lineHeight, rowW, Screen.lineHeight, new int[] { color }, true);
      } 
      Gfx.setClip(0, 0, Screen.width, Screen.height);
      this.canvasPanel.paint(g);
    } else if (this.cursorState == 2) {
      this.canvasPanel.paint(g);
    } else if (this.cursorState == 3) {
      int tx = 12;
      int ty = this.cursor.height + Screen.lineHeight + 4;
      int lw = 6 + (Screen.width - 12) - 6 - (Screen.padding << 2);
      // The header row and the list are drawn only when historyList has items, so an empty tab 3
      // shows nothing under the bar.
      if (Session.getInstance().historyList != null && !Session.getInstance().historyList.isEmpty()) {
        Gfx.fillRect(6, this.cursor.height + 1, Screen.width - 12, Screen.lineHeight + 4, new int[] { 15195580 }, true);
        Gfx.drawText(Texts.leftHeader, 12, this.cursor.height + 3, 0, 20);
        Gfx.drawText(Texts.rightHeader, 6 + (Screen.width - 12) - 6, this.cursor.height + 3, 0, 24);
        
        paintItemList(g, this.mode, Session.getInstance().historyList, (short)tx, (short)ty, this.selectedIndex, this.scrollOffset2, this.visibleRows);
      } 
    } 
  }

  
  /**
   * Draws one row: the label in the left half and the value right-aligned. When the scroll bar is
   * visible, the right edge moves left by its width.
   */
  public void paintItem(Graphics g, ListItem item, short tx, short ty, short selectedIndex, short index) {
    int lw;

    if (GameCanvas.getInstance().barVisible) {
      this.topInset = (int)ScrollableText.trackWidth;
    } else {
      this.topInset = 0;
    } 
    int bx = Screen.width - 12 >> 1;
    // Simplifies to Screen.width - 12 - topInset.
    lw = 6 + (Screen.width - 12) - 6 - this.topInset;
    String label = item.label;
    byte type = item.type;
    int originalValue = item.value;
    
    // Types 1 to 3 are shown divided by 1000 and followed by a suffix.
    int shownValue = originalValue;
    if (type == 1 || type == 2 || type == 3) {
      // Integer division drops the remainder. For example, 2500 shows as 2 and 999 shows as 0.
      shownValue = originalValue / 1000;
    }
    
    LabelPainter.draw(label, tx, ty, bx, 9263661, 1, (index == selectedIndex));
    String suffix = (type == 1 || type == 2 || type == 3) ? this.tempFaceDict.get(106) : "";
    
    // Anchor 24 is Graphics.RIGHT | Graphics.TOP, so the text ends at lw.
    Gfx.drawText(shownValue + suffix, lw, ty, 9263661, 24);
  }
  
  /**
   * The list starts one line plus 4 pixels below i. For example, i of 32, lineHeight 16 and height
   * 320 give bottomY 52 and (320 - 52 - 31) / 16 = 14 rows.
   */
  public void setItems(Vector items, int panelKey, int i) {
    resetState();
    
    this.itemCount2 = 0;
    if (items != null) {
      this.itemCount2 = (short)items.size();
    }
    this.bottomY = i + Screen.lineHeight + 4;
    this.visibleRows = (byte)((Screen.height - this.bottomY - 31) / Screen.lineHeight);
  }
    
  /**
   * Matches each tab to its builder. Any other cursorState value leaves the current content as it
   * is.
   */
  public void rebuildTab() {
      if (this.cursorState == 0) {
        initListMenu();
      } else if (this.cursorState == 1) {
        initSingleMenu();
      } else if (this.cursorState == 2) {
        initSimpleMenu();
      } else if (this.cursorState == 3) {
        setupItemView();
      } 
    }
    
  
  /**
   * Builds the text for the list tab (0), the single tab (1) and the simple tab (3). Tab 2 draws
   * only its panel and has no text of its own.
   */
  public void buildAllTexts() {
      buildInfoText((byte)1);
  
  
      
      buildInfoText((byte)0);
  
      
      buildInfoText((byte)3);
    }

    /**
     * dialogPanelHeight ends at 90. With height 320 and lineHeight 16, dialogY is 320 - (32 + 90 +
     * 31) = 167 and statusLineX is 32 + 3 + 90 + 36 = 161.
     */
    private void layoutSmall() {
      this.dialogPanelHeight = 60;
      this.dialogPanelWidth = 23;
      this.dialogPanelHeight = 90;
      this.dialogY = (short)(Screen.height - (Screen.lineHeight * 2 + this.dialogPanelHeight + 31));
      this.dialogX = (short)((Screen.width - 46) / 2);
      this.dialogTextY = (short)(Screen.lineHeight + 3 + (this.dialogPanelHeight - 54) / 2);
      this.dialogMessageX = (short)((Screen.width - 36) / 2 - 50);
      this.dialogIcon2X = (short)((Screen.width + 36) / 2 + 30);
      this.dialogTitleY = (short)(Screen.lineHeight + 3 + (this.dialogPanelHeight - 84) / 2);
      this.dialogIconX = (short)((Screen.width - 57 - 2) / 2);
      this.dialogIcon2Y = (short)(this.dialogTextY + 54);
      setLayoutOffsets(
          (short)(Screen.lineHeight * 2 + 3 + this.dialogPanelHeight + 36), this.dialogY);
    }
  
    /**
     * Gives the same positions as layoutSmall except that statusLineX is 15 pixels larger, for
     * example 176 instead of 161.
     */
    private void layoutLarge() {
      this.dialogPanelHeight = 60;
      this.dialogPanelWidth = 23;
      this.dialogPanelHeight = 90;
      this.dialogY = (short)(Screen.height - (Screen.lineHeight * 2 + this.dialogPanelHeight + 31));
      this.dialogX = (short)((Screen.width - 46) / 2);
      this.dialogTextY = (short)(Screen.lineHeight + 3 + (this.dialogPanelHeight - 54) / 2);
      this.dialogMessageX = (short)((Screen.width - 36) / 2 - 50);
      this.dialogIcon2X = (short)((Screen.width + 36) / 2 + 30);
      this.dialogTitleY = (short)(Screen.lineHeight + 3 + (this.dialogPanelHeight - 84) / 2);
      this.dialogIconX = (short)((Screen.width - 57 - 2) / 2);
      this.dialogIcon2Y = (short)(this.dialogTextY + 54);
      setLayoutOffsets((short)(Screen.lineHeight * 2 + 3 + this.dialogPanelHeight + 36 + 15), this.dialogY);
    }

    
    /**
     * Every case opens the dialog, sends its request, and then opens the screen whose mode code
     * setPrevSetting and setNextSetting recognise. All cases except 0 reset defaultIndex to -1
     * first.
     */
    private void runSelectedAction() {
      switch (this.cursorPos) {
        case 0:
          GameCanvas.getInstance().setDialogOpen(true);
          Requests.getInstance().requestDefault((byte)1, (byte)0, 0);
          openScreen((byte)10, this.buttonLabels[0]);
          break;
        
        case 1:
          Session.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          Requests.getInstance().requestFirst((byte)1, (byte)0, 0);
          openScreen((byte)36, this.buttonLabels[1]);
          break;
        
        case 2:
          Session.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          Requests.getInstance().requestSecond((byte)1, (byte)0, 0);
          openScreen((byte)37, this.buttonLabels[2]);
          break;
        
        case 3:
          Session.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          Requests.getInstance().requestThird((byte)1, (byte)0, 0);
          openScreen((byte)38, this.buttonLabels[3]);
          break;
        
        case 4:
          Session.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          Requests.getInstance().requestFiltered((byte)1, (byte)0, 0, -1, (byte)0);
          openScreen((byte)39, this.buttonLabels[4]);
          break;
        
        case 5:
          Session.getInstance().defaultIndex = -1;
          GameCanvas.getInstance().setDialogOpen(true);
          Requests.getInstance().requestRange((byte)1, (byte)-1, -1, 0);
          openScreen((byte)45, this.buttonLabels[5]);
          break;
      } 
    }
    /**
     * Switches screens without sending a request. Types 1 to 5 map to modes 36, 37, 38, 39 and 45,
     * and type 4 uses dictionary entry 204 as its title.
     */
    private void performAction(byte targetScreenType) {
      switch (targetScreenType) {
        
        case 1:
          openScreen((byte)36, this.buttonLabels[4]);
          break;
        
        case 2:
          openScreen((byte)37, this.buttonLabels[3]);
          break;
        
        case 3:
          openScreen((byte)38, this.buttonLabels[1]);
          break;
        
        case 4:
          openScreen((byte)39, this.menuDict.get(204));
          break;
        
        case 5:
          openScreen((byte)45, this.buttonLabels[4]);
          break;
      } 
    }
    
    /**
     * The table is keyed by Integer objects. The lookup matches by equals, so a new Integer with
     * the same value finds the stored entry. A null table and a missing key both lead to status
     * 100.
     */
    public void updateFromMap(Hashtable payloadTable, int targetScreenId) {
      if (payloadTable == null) {
        setStatus(1, 100, 2);
      } else if (payloadTable.get(new Integer(targetScreenId)) != null) {
        if (this.confirmPending && this.cursorPos == 4) {
          setStatus(1, 0, 2);
        } else {
          setStatus(1, 4, 2);
        } 
      } else {
        setStatus(1, 100, 2);
      } 
    }

 
  
  /**
   * Needs the session character and softKeyBar to be set. The panel starts at a fixed y of 157. It
   * is filled 12 pixels short of 31 pixels above the bottom, and the text gets 24 pixels less
   * height than the panel, inset 12 across and 6 down.
   */
  public void paintHeader2(Graphics g) {
      Painter.getInstance().fill(13866046);
      GameCanvas.getInstance().drawHeader(g, Session.getInstance().character.title);
      this.softKeyBar.paint(g, Session.getInstance().character);
  
      int x = 12;
      int y = 157;
      int w = Screen.width - 2 * x;
      int h = Screen.height - 31 - y;
  
      Gfx.fillRect(x, y, w, h - 12, new int[] { 12026667, 14995858, 14995858, 16642234 }, true);
      
      drawScrollingTextAt(g, this.wrappedLines, (short)(x + 12), (short)(y + 6), (short)(h - 24));
    }

  
  /**
   * When the list is empty, this clears the count, sets regionList to null and sets the no-data
   * status before returning false.
   */
  public boolean hasItems() {
    if (Session.getInstance().regionList.isEmpty()) {
      this.itemCount2 = 0;
      Session.getInstance().regionList = null;
      setStatus(1, 100, 2);
      return false;
    } 
    return true;
  }

  
  /**
   * argb is used as the x position. When it is -1, the width is estimated as 7 pixels per digit
   * plus 17. For example, 250 on a 240-pixel screen gives (240 - 38) / 2 = 101. The digits go 20
   * pixels right of the icon and 2 pixels higher.
   */
  public void paintValueBox(Graphics g, int maxValue, int argb, int y, boolean pad) {
    g.setClip(0, 0, Screen.width, Screen.height);
    
    // -1 centres the value horizontally.
    if (argb == -1) {
      argb = (Screen.width - (Integer.toString(maxValue).length() * 7 + 17)) / 2;
    }
    
    DigitPainter.getInstance()
      .drawIcon(g, argb, y);
    
    if (pad) {
      DigitPainter.getInstance()
        .drawHighlighted(g, maxValue, argb + 20, y - 2);
    } else {
      DigitPainter.getInstance()
        .drawNormal(g, maxValue, argb + 20, y - 2);
    } 
    GameCanvas.getInstance().clearScreen();
  }
  
  /**
   * separatorWidth is the x position and spriteSize is the y position. The label is drawn 6 pixels
   * above the digits, which start right after the label and ": ".
   */
  private void paintLabeledValue(Graphics g, int value, int separatorWidth, int spriteSize, boolean spriteOverlay) {
    g.setClip(0, 0, Screen.width, Screen.height);
    int sw = Screen.font.stringWidth(Texts.valueLabel + ": ");
    
    if (separatorWidth == -1) {
      // The shift binds more loosely than the minus, so the whole difference is halved. The width
      // measured leaves out ": ".
      separatorWidth = Screen.width - Screen.font.stringWidth(new StringBuffer().append(Texts.valueLabel).append(value).toString()) >> 1;
    }
    
    Gfx.drawOutlinedText(Texts.valueLabel + ": ", separatorWidth, spriteSize - 6, 16711680, 16774239, 20);
    
    if (spriteOverlay) {
      DigitPainter.getInstance()
        .drawHighlighted(g, value, separatorWidth + sw, spriteSize);
    } else {
      DigitPainter.getInstance()
        .drawNormal(g, value, separatorWidth + sw, spriteSize);
    } 
    GameCanvas.getInstance().clearScreen();
  }





  
  /**
   * Centres Screen.keyCount cells 24 pixels wide. For example, 8 keys on a 240-pixel screen give
   * (240 - 192) / 2 = 24. Screen.bottomOffset is shared static state.
   */
  private void setLayoutOffsets(short value1, short value2) {
    this.keyboardX = (short)((Screen.width - 
      
      Screen.keyCount * 24) / 2);
    this.statusLineX = value1;
    Screen.bottomOffset = value2;
  }


  
  /**
   * Uses Screen.lineHeight as the row height when painting the rows.
   */
  public void paintItemList(Graphics i, byte typ, Vector data, short x, short y, short pg, short width, byte header) {
    paintItemListRows(i, typ, data, x, y, pg, width, header, Screen.lineHeight);
  }
}
