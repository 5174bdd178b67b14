/*
 * Sets up and paints a family of menu screens on a MIDP Graphics canvas: tabbed lists, windowed
 * item lists, a slot-grid input box and an info panel about GameData's bottomScene. Setup methods
 * (setupScreen, setupItemView with initInputBox, enterSubmenu, loadInfo, updateLayout) compute
 * geometry into fields, and the paint methods read those fields on every frame. Much of the state
 * lives in the shared GameData singleton (mainRegion, focusRegion, item tables, currentDialog), so
 * the matching setup method must run before its paint method. The tab strip `cursor` selects which
 * data the regions show, while selectedIndex, scrollOffset2 and inputMode define the visible
 * window of list rows.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionController implements Layer {

	/**
	 * Field initializers run in declaration order, so menuDict is loaded before the label fields
	 * below read from it. If it were moved below them, those get calls would run on a null
	 * reference.
	 */
	final StringTable menuDict = new StringTable("MenuUIDict.bin");
	private StringTable tempFaceDict = new StringTable("TempFaceDictTwo.bin");
	public boolean finished;
	public boolean active2;
	private final String labelOk = menuDict.get(2);
	private final String backLabel = menuDict.get(11);

	/**
	 * Static, so every instance shares this array.
	 */
	public static Sprite[] cursorImages = null;

	public final String backLabel2 = menuDict.get(51);
	public final String cancelLabel3 = menuDict.get(52);
	public final String applyLabel = menuDict.get(54);
	public final String cancelText = menuDict.get(55);
	public final String exitLabel2 = menuDict.get(56);
	public final String labelEdit2 = menuDict.get(64);
	public final String helpLabel = menuDict.get(65);
	public final String okLabel = menuDict.get(88);
	public final String cancelLabel2 = menuDict.get(89);
	public final String emptyText = menuDict.get(90);
	public final String hintText2 = menuDict.get(102);
	public final String confirmLabel = menuDict.get(106);
	public final String creditsText = menuDict.get(118);

	/**
	 * On-screen row of the highlight, not the absolute label index. paintList places the highlight
	 * at listTop + selectedIndex * Config2.lineHeight, and row i shows itemLabels[i +
	 * scrollOffset2].
	 */
	public short selectedIndex;
	public short scrollOffset2;
	public byte visibleRows;
	/**
	 * Holds the number of list rows that fit on screen, as computed by updateLayout. paintList and
	 * paintItems draw at most this many labels when the list is longer.
	 */
	public byte inputMode;
	public byte mode;
	private short anchorX;

	public int topInset;

	public String title = "";

	public String[] detailLines;
	public String[] itemLabels;
	public String hintText;
	public String[] wrappedLines;
	public short itemCount2;
	private String infoText;

	public byte cursorPos;
	/**
	 * Y of the first list row. updateLayout sets it, and paintList and paintItems read it.
	 */
	private short listTop;

	public boolean busy;

	public Vector itemList;

	public Keypad cursor = new Keypad();

	public ScrollableText canvasPanel;
	private Image iconImage;
	private short rowHeight2;
	private String[] args;
	public byte cursorState;

	private LayoutGrid layout;
	private short borderWidth = 6;
	private short padding = 1;
	/**
	 * Chosen once at construction from GameConfig.minY, so the screen height must be known before
	 * an instance is built. Both weight sets add up to 100.
	 */
	private short[] layoutWeights = GameConfig.minY <= 250
			? new short[] { 10, 50, 15, 15, 0, 10 }
			: new short[] { 10, 40, 10, 25, 5, 10 };
	private short[] layoutSpans = { 1 };
	public ItemSlotPanel softKeyBar;
	public Sprite[] buttons;

	private int pendingCount;
	public int rowSpacing = 22;
	private int extraRows = 3;
	public Region animator;
	/**
	 * Input-box geometry, written by initInputBox and read by paintMenu and paintTitle.
	 */
	private int boxX2;
	private int boxY2;
	private int boxWidth2;
	private int boxHeight2;
	private int innerX;
	private int innerY;
	private int innerWidth;
	private int innerHeight;
	private boolean confirmPending;
	/**
	 * Static and shared. A value of 1 or 2 selects the item-view title in setupItemView and
	 * decides which slot types isSlotAvailable accepts.
	 */
	public static byte lastAction;

	public int contentHeight;

	public byte faceIndex;
	public int currentIndex;

	public int activeSlot;
	private String statusText;
	private int infoAreaHeight;

	private LayoutGrid baseLayout;

	/**
	 * Info-box geometry, written by loadInfo and read by paintInfo.
	 */
	private short boxX;
	private short boxY;
	private short boxWidth;
	private short boxHeight;

	/**
	 * The grid is built first because the cursor, soft-key bar and main region are all positioned
	 * from its cells. The cursor must be initialised before the region, because the region's
	 * height uses cursor.bottomY.
	 */
	public void setupScreen() {
		this.layout = new LayoutGrid((short) 0, (short) 0, GameConfig.minX, GameConfig.minY, this.borderWidth,
				this.padding, this.layoutWeights, this.layoutSpans);

		this.cursor.init((short) 8, this.layout.cell(3, 1).getY(), (short) (Config2.panelWidth - 8), (short) 32,
				this.detailLines, this.cursorPos);

		this.softKeyBar = new ItemSlotPanel(
				(short) ((GameConfig.minX >> 1) - 115 + 12),
				(short) (this.layout.cell(2, 1).getY() + 12), true, false, true,
				false);
		this.softKeyBar.placeLabel((GameConfig.minX >> 1) + 12,
				(short) (this.layout.cell(2, 1).getY() + 8), 1);

		// The new region is stored in GameData, so the paint methods share it. Its top is 6 pixels
		// below the row-4 cell, and its height is minY - 38 - cursor.bottomY - 12.
		GameData.getInstance().mainRegion = new Region(4,
				this.layout.cell(4, 1).getY() + 6, Config2.panelWidth,
				(short) (GameConfig.minY - 38 - this.cursor.bottomY - 12),
				GameData.getInstance().moveDirection, false);

		// A defaultIndex of -1 means no preselected entry. Any other value is selected in the
		// region, and the else branch below then leaves the tab cursor disabled.
		if (GameData.getInstance().defaultIndex != -1) {
			GameData.getInstance().mainRegion
					.select(GameData.getInstance().defaultIndex, true);
		}

		// When a confirmation is pending, this branch opens the dialog, sends the move packet,
		// disables the cursor and focuses the region, all before the notice is shown.
		if (this.confirmPending) {
			GameCanvas.getInstance().setDialogOpen(true);
			PacketSender.getInstance().sendMoveAmounts((byte) 1, (byte) 0, 0,
					-1, (byte) 0);
			this.cursor.enabled = false;
			GameData.getInstance().mainRegion.setFocused(true);
			this.showNotice(Constants.rowHeight);
		} else {
			this.cursor.enabled = (GameData.getInstance().defaultIndex == -1);
		}

	}

	/**
	 * On each frame the main region's category and items follow the tab the cursor has selected.
	 * The selected index picks a category from rawData and a key from descList, and that key picks
	 * a Hashtable from loadTable. When no table is found, the region keeps its previous items.
	 */
	public void paintMain(Graphics graphics) {
		GameCanvas.getInstance().drawTitledBottom(graphics, this.title, 9263661,
				this.itemLabels == null ? 0 : this.itemLabels.length, this.getSelectedRow(),
				this.visibleRows);

		GameData.getInstance().focusRegion
				.setItems(GameData.getInstance().imageTable);
		GameData.getInstance().focusRegion.setItems(GameData.getInstance().menuTable);

		// The tab block is skipped until mainRegion exists, that is, until setupScreen has run.
		if ((this.cursor != null) && (GameData.getInstance().mainRegion != null)) {
			this.cursor.paint(graphics);

			byte type = GameData.getInstance().rawData[this.cursor.getSelected()];

			GameData.getInstance().mainRegion.setCategory(type);
			String desc = GameData.getInstance().descList[this.cursor.getSelected()];

			Hashtable h = (Hashtable) GameData.getInstance().loadTable
					.get(desc);

			if (h != null) {
				GameData.getInstance().mainRegion.setItems(h);
			}
		}

		// Only one region updates its focus per frame, and focusRegion wins when both report
		// focus.
		if (GameData.getInstance().focusRegion.hasFocus()) {
			GameData.getInstance().focusRegion.updateFocus();
		} else if (GameData.getInstance().mainRegion.hasFocus()) {
			GameData.getInstance().mainRegion.updateFocus();
		}

		Hero hero = Hero.instance;
		this.paintValueBox(graphics, Hero.nextId, -1,
				this.anchorX + 1, true);
	}

	/**
	 * Follows the same per-frame flow as paintMain, but the focus region's capacity and items come
	 * from saveTable, keyed by the selected category tab. mainRegion is used without a null check
	 * here, so setupScreen must have run first.
	 */
	public void paintGrid(Graphics graphics) {
		GameCanvas.getInstance().drawTitledBottom(graphics, this.title, 9263661,
				this.itemLabels == null ? 0 : this.itemLabels.length, this.getSelectedRow(),
				this.visibleRows);

		GameData.getInstance().categoryTabs.paint(graphics);

		Hashtable h = (Hashtable) GameData.getInstance().saveTable
				.get(new Integer(GameData.getInstance().categoryTabs.getSelected()));
		int len = h == null ? 0 : h.size();

		int maxLen;

		// at least 16 slots, otherwise rounded up to a multiple of 8
		if (len < 16) {
			maxLen = 16;
		} else {
			// Example: 17 items give 17 / 8 * 8 = 16 plus 8 for the remainder, so 24 slots. 24
			// items give exactly 24, and 5 items take the branch above and get 16.
			maxLen = len / 8 * 8 + (len % 8 == 0 ? 0 : 8);
		}

		GameData.getInstance().focusRegion.setCapacity(maxLen);

		if (h != null) {
			GameData.getInstance().focusRegion.setItems(h);
		}

		this.cursor.paint(graphics);

		byte type = GameData.getInstance().rawData[this.cursor.getSelected()];

		GameData.getInstance().mainRegion.setCategory(type);
		String desc = GameData.getInstance().descList[this.cursor.getSelected()];

		Hashtable h2 = (Hashtable) GameData.getInstance().loadTable.get(desc);

		if (h2 != null) {
			GameData.getInstance().mainRegion.setItems(h2);
		}

		if (GameData.getInstance().focusRegion.hasFocus()) {
			GameData.getInstance().focusRegion.updateFocus();
		} else if (GameData.getInstance().mainRegion.hasFocus()) {
			GameData.getInstance().mainRegion.updateFocus();
		}

		Hero hero = Hero.instance;
		this.paintValueBox(graphics, Hero.nextId, -1,
				this.anchorX + 1, true);
	}

	/**
	 * Splits the area below the tab strip into two gradient boxes of about half its height each,
	 * with the banner text between them and the wrapped lines inside the lower box. Example: minY
	 * 320, cursor.bottomY 70 and fontHeight 16 give h = 320 - 31 - 72 - 2 = 215. The upper box
	 * then starts at y 76 with height 107 - 4 - 8 = 95, the banner sits at 72 + 107 + 2 - 8 = 173,
	 * and the lower box starts at baseY = 189.
	 */
	public void paintDetail(Graphics graphics) {
		int color = 6896918;

		this.paintHeaderText(graphics, Constants.titleText);

		int h = GameConfig.minY - 31 - (this.cursor.bottomY + 2) - 2;

		int baseY = this.cursor.bottomY + 2 + (h >> 1) + 2
				+ (GameConfig.fontHeight >> 1);

		DrawUtil.fillGradientBox(14, this.cursor.bottomY + 2 + 4,
				this.baseLayout.cell(2, 1).getWidth() - 12 - 16,
				(h >> 1) - 4 - (GameConfig.fontHeight >> 1), new int[] { 12026667,
						14995858, 16642234 }, true);
		// The main region shows rewardTable's entry for the selected tab index. When there is no
		// entry, null is passed to setItems.
		GameData.getInstance().mainRegion.setItems(
				(Hashtable) GameData.getInstance().rewardTable.get(new Integer(
						this.cursor.getSelected())));

		DrawUtil.fillGradientBox(14, baseY, this.baseLayout.cell(2, 1).getWidth() - 12 - 16,
				(h >> 1) - 6 - (GameConfig.fontHeight >> 1), new int[] { 12026667,
						14995858, 16642234 }, true);

		TextUtil.drawTextLine(GameData.bannerText, 14,
				this.cursor.bottomY + 2 + (h >> 1) + 2 - (GameConfig.fontHeight >> 1),
				this.baseLayout.cell(2, 1).getWidth() - 12 - 16, 16711680, 0, true);

		TextUtil.drawLines(graphics, this.wrappedLines, 22, baseY + 4, (h >> 1) - 6
				- GameConfig.fontHeight, color, 20);

		this.paintLabeledValue(graphics, GameConfig.currentScreen, -1,
				this.anchorX, false);
	}

	/**
	 * The upper box takes a quarter of the screen height for the wrapped description. The menu box
	 * fills the space from there to 38 pixels above the bottom, and visibleRows is recomputed from
	 * its height on every frame. Example: minY 320 and fontHeight 16 give labelRows 80, menuTop
	 * 120, menuHeight 162 and visibleRows 10.
	 */
	public void paintOptions(Graphics graphics, byte mode) {
		int color = 6896918;

		GameCanvas.getInstance().drawHeader(graphics, this.title);

		int labelRows = GameConfig.minY >> 2;

		DrawUtil.fillGradientBox(10, 40, this.baseLayout.cell(2, 1).getWidth() - 12 - 8, labelRows, new int[] {
				12026667, 14995858, 16642234 }, true);

		TextUtil.drawLines(graphics, this.wrappedLines, 22, 42, labelRows - 4, color,
				20);

		int menuTop = 38 + labelRows + 2;
		int menuHeight = GameConfig.minY - menuTop - 38;
		this.visibleRows = (byte) (menuHeight / GameConfig.fontHeight);

		DrawUtil.fillGradientBox(10, menuTop, this.baseLayout.cell(2, 1).getWidth() - 12 - 8, menuHeight,
				new int[] { 12026667, 14995858, 16642234 }, true);

		// With no titleForeground image, the menu list is drawn. Otherwise the image is centred
		// horizontally where the list would start, and entry 99 of tempFaceDict is wrapped to minX
		// - 36 and drawn below it, in place of the list.
		if (GameData.titleForeground == null) {
			this.drawMenuRow(graphics, mode, GameData.getInstance().menuList,
					(short) 10, (short) (38 + labelRows + 2 + 8),
					this.selectedIndex, this.scrollOffset2, this.visibleRows);
		} else {
			int imgX = (GameConfig.minX - GameData.titleForeground.getWidth())
					/ 2;
			int imgHeight = GameData.titleForeground.getHeight();

			DrawUtil.drawImage(GameData.titleForeground, imgX, (short) (38 + labelRows
					+ 2 + 8), 20);

			TextUtil.drawLines(graphics, TextUtil.wrapText(
					this.tempFaceDict.get(99), GameConfig.minX - 36), 22,
					38 + labelRows + 2 + 8 + imgHeight, labelRows - 4,
					color, 20);
		}

		this.paintLabeledValue(graphics, GameConfig.currentScreen, -1,
				this.anchorX, false);
	}

	/**
	 * Draws the wrapped lines in one block starting at y 42 with height minY - 66, between the
	 * header and the labeled value.
	 */
	public void paintHeader(Graphics graphics) {
		int color = 6896918;

		GameCanvas.getInstance().drawHeader(graphics, this.title);

		int labelRows = GameConfig.minY >> 2;

		TextUtil.drawLines(graphics, this.wrappedLines, 18, 42, GameConfig.minY - 28 - 38,
				color, 20);

		this.paintLabeledValue(graphics, GameConfig.currentScreen, -1,
				this.anchorX, false);
	}

	/**
	 * The text is drawn through canvasPanel, which must already exist whenever wrappedLines is
	 * set. The lines are handed to it again on every frame.
	 */
	public void paintText(Graphics graphics) {
		int color = 65280;

		GameCanvas.getInstance().drawHeader(graphics, this.title);

		int labelRows = GameConfig.minY >> 2;

		int top = 28;

		if (this.wrappedLines != null) {
			this.canvasPanel.setLines(this.wrappedLines);
			this.canvasPanel.paint(graphics);
		}

		this.paintLabeledValue(graphics, GameConfig.currentScreen, -1,
				this.anchorX, false);
	}

	/**
	 * Decides where the list starts and how many rows it shows. When wrapped lines plus labels
	 * plus one exceed GameConfig.mode, the list is windowed. In that case, if the wrapped text
	 * needs more rows than fit above mid-screen, the list starts one line below mid-screen;
	 * otherwise it starts one blank line after the text.
	 */
	public void updateLayout() {
		GameData.overlayPanel.setVisible(false);
		short helpTextTop = (short) (GameConfig.minY / 2);

		if ((byte) ((wrappedLines != null ? wrappedLines.length : 0)
				+ this.itemLabels.length + 1) > GameConfig.mode) {
			// listRows counts the text rows that fit between fontHeight + boardX and mid-screen.
			// Example: minY 320, fontHeight 16 and boardX 8 give (160 - 16 - 8) / 16 = 8 rows.
			// Three wrapped lines would then put listTop at 16 + 8 + 4 * 16 = 88.
			byte listRows = (byte) ((helpTextTop - GameConfig.fontHeight - GameConfig.boardX) / GameConfig.fontHeight);
			if (wrappedLines.length > listRows) {
				listTop = (short) (helpTextTop + GameConfig.fontHeight);
			} else {
				listTop = (short) (GameConfig.fontHeight + GameConfig.boardX + (wrappedLines.length + 1)
						* GameConfig.fontHeight);
			}

			// Counts the rows of Config2.lineHeight that fit between listTop and 48 pixels above
			// the bottom. With listTop 88 and a line height of 20, this gives (320 - 88 - 48) / 20
			// = 9.
			inputMode = (byte) ((GameConfig.minY - listTop - 40 - 8) / Config2.lineHeight);
		} else {
			// Everything fits here. With no wrapped text the list starts just below the header
			// line; with text it starts at mid-screen. Either way, every label gets a row.
			if (wrappedLines == null) {
				listTop = (short) (GameConfig.fontHeight + GameConfig.boardX);
			} else {
				listTop = (short) (GameConfig.minY >> 1);
			}

			inputMode = (byte) itemLabels.length;
		}
	}

	public void paintList(Graphics graphics) {
		GameCanvas.getInstance().drawTitledBottom(graphics, this.title, 9263661,
				this.itemLabels == null ? 0 : this.itemLabels.length, this.getSelectedRow(),
				this.visibleRows);

		if (this.hintText != null && !this.hintText.equals("")) {
			int hintWidth = GameConfig.defaultFont.stringWidth(this.hintText) + 10;
			byte hintHeight = GameConfig.fontHeight;

			// Subtraction binds tighter than shift, so hintX is (minX - hintWidth) / 2, which
			// centres the box. For example, minX 240 and a 100-pixel box give 70.
			int hintX = GameConfig.minX - hintWidth >> 1;
			int hintY = GameConfig.minY - hintHeight - 10;

			DrawUtil.drawLabelBox(this.hintText, hintX, hintY, hintWidth, hintHeight,
					(short) 3, 16777215);
		}

		// The list and its highlight are drawn only while GameData reports isPlaying.
		if (this.itemLabels != null && GameData.getInstance().isPlaying) {
			DrawUtil.fillGradientBox(12, listTop, GameConfig.minX - 24, GameConfig.minY
					- listTop - 37, new int[] { 12026667, 16442771, 16642234 }, true);

			Overlay.getInstance().setHighlight(12,
					listTop + this.selectedIndex * Config2.lineHeight - 0,
					GameConfig.minX - 24, Config2.lineHeight);

			short[] clrTable = null;

			String[] itemEffects = null;

			// Per-row colours and effects come from the last ActionEntry in GameData.itemList, and
			// only when a main menu exists. Otherwise rows get colour 0 and no effect.
			if (GameData.getInstance().mainMenu != null
					&& GameData.getInstance().itemList != null) {
				clrTable = ((ActionEntry) GameData.getInstance().itemList
						.elementAt(GameData.getInstance().itemList.size() - 1)).colors;
				itemEffects = ((ActionEntry) GameData.getInstance().itemList
						.elementAt(GameData.getInstance().itemList.size() - 1)).effects;
			}

			// When there are more labels than visible rows, a window of inputMode labels is drawn
			// starting at scrollOffset2, and a scrollbar is added. The colour and effect arrays
			// are indexed the same way, so they must be at least as long as itemLabels.
			if (this.itemLabels.length > this.inputMode) {
				for (byte index = 0; index < this.inputMode; index++) {
					this.drawListRow(
							graphics,
							(short) index,
							itemEffects == null ? null : itemEffects[index
									+ this.scrollOffset2],
							clrTable == null ? (short) 0
									: clrTable[index + this.scrollOffset2],
							this.itemLabels[index + this.scrollOffset2],
							GameData.getInstance().isNight ? 0
									: GameConfig.colorPalette[0],
							(short) 48,
							(short) (this.listTop + index * Config2.lineHeight),
							this.getSelectedRow() == index);
				}

				GameCanvas.getInstance().drawScrollbar(graphics, GameConfig.minX - 12,
						this.listTop, GameConfig.minY - 35, this.inputMode,
						this.itemLabels.length, this.getSelectedRow());
			} else {
				for (byte index = 0; index < this.itemLabels.length; index++) {
					this.drawListRow(
							graphics,
							(short) index,
							itemEffects == null ? null : itemEffects[index],
							clrTable == null ? (short) 0 : clrTable[index],
							this.itemLabels[index + this.scrollOffset2],
							GameData.getInstance().isNight ? 0
									: GameConfig.colorPalette[0],
							(short) 48,
							(short) (this.listTop + index * Config2.lineHeight),
							this.getSelectedRow() == index);
				}
			}
		}

		// The main menu and the dialog box are drawn after the list, so they paint over it.
		if (GameData.getInstance().mainMenu != null) {
			GameData.getInstance().mainMenu.drawAt(graphics,
					(int) GameConfig.menuX, (int) GameConfig.menuY);
		}

		DialogBox.draw(graphics, this.wrappedLines, 0, GameConfig.dialogX,
				GameConfig.dialogY, GameConfig.dialogWidth,
				GameConfig.dialogHeight, true);
	}

	/**
	 * A list painter that spaces rows by fontHeight instead of Config2.lineHeight. It puts the
	 * optional icon at x 13 and the label 16 pixels to its right, and draws the wrapped text in
	 * the space above listTop.
	 */
	private void paintItems(Graphics graphics) {
		this.paintTitleBar(graphics, this.title, this.itemLabels.length, this.getSelectedRow(),
				this.visibleRows);
		graphics.setColor(0);
		this.drawTextLines(graphics, this.wrappedLines, (short) (GameConfig.fontHeight + 16),
				(short) (this.listTop - GameConfig.fontHeight * 2 - 16));
		Overlay.getInstance().setHighlight(12, this.listTop + this.selectedIndex * GameConfig.fontHeight,
				GameConfig.minX - 24, GameConfig.fontHeight);

		int iconX = 13;
		int offset = 0;

		if (this.itemLabels.length > this.inputMode) {
			for (byte index = 0; index < this.inputMode; index++) {
				short rowY = (short) (this.listTop + index * GameConfig.fontHeight);
				if (this.iconImage != null) {
					ImageRenderer.getInstance().drawImage(graphics, this.iconImage, (short) iconX, rowY,
							(byte) 20);
					graphics.drawString(this.itemLabels[index + this.scrollOffset2], iconX + 16, rowY, 20);
				}
			}

			GameCanvas.getInstance().drawScrollbar(graphics, GameConfig.minX - 12,
					this.listTop, GameConfig.minY - 35, this.inputMode,
					this.itemLabels.length, this.getSelectedRow());
		} else {
			for (byte index = 0; index < this.itemLabels.length; index++) {
				short rowY = (short) (this.listTop + index * GameConfig.fontHeight);
				if (this.iconImage != null) {
					ImageRenderer.getInstance().drawImage(graphics, this.iconImage, (short) iconX, rowY,
							(byte) 20);
				}
				graphics.drawString(this.itemLabels[index], iconX + 16, rowY, 20);
			}
		}
	}

	/**
	 * The order matters. initInputBox creates the buttons and the animator region that the
	 * following lines use, and it runs after pendingCount and boxY2 are set because it takes the
	 * box top as its argument. The title is drawn at y pendingCount, so the box begins fontHeight
	 * + 2 below it.
	 */
	private void setupItemView() {
		this.cancelCurrentRequest();

		this.pendingCount = 50;
		this.boxY2 = this.pendingCount + GameConfig.fontHeight + 2;

		this.initInputBox(this.boxY2, true);

		// Unless a confirmation is pending, the item table and current index shared through
		// GameData are taken from the main region's selected entry.
		if (!this.confirmPending) {
			this.setDictionary(GameData.getInstance().savedItemTable,
					GameData.getInstance().mainRegion.getSelectedId());
		}

		this.animator.select(GameData.getInstance().spriteTable, true);
		this.buttons[1].setFrame(4);
		this.buttons[2].setFrame(5);

		this.animator.reset();

		this.title = lastAction == 1 ? Config2.firstModeTitle
				: Config2.secondModeTitle;

		this.showPreviousItem(1, 0, 2);
	}

	private void paintTitle(Graphics graphics) {
		GameCanvas.getInstance().drawHeader(graphics, Config2.itemViewHeader);

		DrawUtil.drawString(this.title, GameConfig.minX >> 1, this.pendingCount,
				9263661, 17);

		this.paintMenu(graphics);

		if (GameData.getInstance().errorCode != null
				&& !GameData.getInstance().errorCode.equals("")) {
			int textHeight = GameConfig.minY - 31 - 12
					- (this.boxY2 + this.boxHeight2 + GameConfig.fontHeight);

			GameData.getInstance().errorCode = TextUtil
					.cleanText(GameData.getInstance().errorCode);

			TextUtil.drawWrapped(graphics, GameData.getInstance().errorCode, this.boxX2
					+ GameConfig.offsetX, this.boxY2 + this.boxHeight2
					+ GameConfig.fontHeight, this.boxWidth2 - (GameConfig.offsetX << 1),
					textHeight, 9263661, 20);
		}
	}

	/**
	 * The sprites load only on the first call and are reused afterwards, while the animator region
	 * is rebuilt on every call. With rowSpacing 22 and extraRows 3, the box is 66 high and the
	 * inner grid is 25 * 6 = 150 wide and 26 * 2 = 52 high. On a 240-wide screen (boxWidth2 208),
	 * the grid is centred at innerX = 29 + 16 + 11 = 56.
	 */
	public void initInputBox(int boxY, boolean confirm) {
		if (this.buttons == null) {
			this.buttons = new Sprite[3];

			for (int index = 0; index < this.buttons.length; index++) {
				this.buttons[index] = ImageLoader.load(
						1,
						ImageLoader.lookup("inlayui", index
								+ "inlayui"), "inlayui",
						"inlayui", "ingame");
			}
		}

		this.buttons[1].setFrame(4);
		this.boxX2 = 16;
		this.boxY2 = boxY;

		this.boxWidth2 = GameConfig.minX - 24 - 8;

		this.boxHeight2 = this.rowSpacing * 3;
		this.innerX = (this.boxWidth2 - (this.rowSpacing + this.extraRows) * 6 >> 1)
				+ this.boxX2 + (this.rowSpacing >> 1);

		// (rowSpacing << 1) / 5 is evaluated as a whole, so with rowSpacing 22 the inner top is
		// boxY2 + 8 + 11 = boxY2 + 19.
		this.innerY = this.boxY2 + (this.rowSpacing << 1)
				/ 5 + (this.rowSpacing >> 1);

		this.innerWidth = (this.rowSpacing + this.extraRows) * 6;
		this.innerHeight = (this.rowSpacing + this.extraRows + 1) * 2;

		this.animator = new Region(this.innerX, this.innerY,
				this.innerWidth, this.innerHeight, 12, confirm);

		this.contentHeight = this.boxHeight2;
		// This clears the shared GameData confirmPending flag, not this object's own field.
		GameData.getInstance().confirmPending = false;
	}

	/**
	 * The box is raised by Region.scrollRows text lines. GameData.itemTable must hold an ItemData
	 * for currentDialog, because its name is read without a check. The name is centred under the
	 * box in mode 11, and drawn as a left-aligned caption when showCaption is set.
	 */
	public void paintMenu(Graphics graphics) {
		DrawUtil.fillGradientBox(this.boxX2, this.boxY2 - Region.scrollRows
				* GameConfig.fontHeight, this.boxWidth2, this.boxHeight2,
				new int[] { 12026667, 14995858, 16642234 }, true);

		this.animator.paint(graphics);

		int index = GameData.getInstance().currentDialog;
		String message = ((ItemData) GameData.getInstance().itemTable
				.get(new Integer(index))).name;

		if (this.mode == 11) {
			DrawUtil.drawString(message, GameConfig.minX >> 1, this.boxY2
					+ this.contentHeight, 9263661, 17);
		}

		if (GameData.getInstance().showCaption) {
			DrawUtil.drawString(message, 24, this.boxY2 + this.contentHeight
					- Region.scrollRows * GameConfig.fontHeight - 1, 1110603,
					20);
		}
	}

	/**
	 * Looks up the slot type at index in the current ItemData. With lastAction 1 only type 1
	 * qualifies, and with lastAction 2 types 2, 3 and 4 do. Any other action, or a missing
	 * ItemData, gives false. index must lie inside slotTypes.
	 */
	private boolean isSlotAvailable(int index) {
		int dict = GameData.getInstance().currentDialog;

		if (GameData.getInstance().itemTable.containsKey(new Integer(dict))) {
			byte[] arr = ((ItemData) GameData.getInstance().itemTable
					.get(new Integer(dict))).slotTypes;

			if (lastAction == 1) {
				if (arr[index] == 1) {
					return true;
				}
				return false;
			}
			if (lastAction == 2) {
				if (arr[index] != 2 && arr[index] != 3 && arr[index] != 4) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes shared GameData state that paintMenu and isSlotAvailable read, so call it before
	 * either of them when the item source changes.
	 */
	public void setDictionary(Hashtable table, int index) {
		GameData.getInstance().itemTable = table;
		GameData.getInstance().currentDialog = index;
	}

	/**
	 * The tab cursor's selection becomes faceIndex. The face list is drawn only when
	 * GameData.tabCounts holds a nonzero count for that tab.
	 */
	private void paintFace(Graphics graphics) {
		this.paintHeaderText(graphics, this.menuDict.get(173));
		this.faceIndex = this.cursor.getSelected();
		GameData.getInstance();

		if (GameData.tabCounts[this.faceIndex] != 0) {
			this.drawMenuRow(graphics, this.mode,
					GameData.getInstance().faceList, (short) 12,
					(short) (this.cursor.bottomY + 8), this.selectedIndex,
					this.scrollOffset2, this.visibleRows);
		}
	}

	/**
	 * Resets the selection state and rebuilds the tab cursor with the submenu tabs at y 38 before
	 * requesting data. busy starts false, so paintSubmenu shows no rows until something sets it
	 * true.
	 */
	private void enterSubmenu() {
		this.release();
		this.busy = false;

		this.currentIndex = 0;
		this.cursorState = 0;
		this.args = Config2.submenuTabs;

		this.cursor
				.init((short) 4, (short) 38, (short) Config2.panelWidth, (short) 32, this.args,
						(byte) this.currentIndex);
		this.cursor.enabled = true;

		this.initLayout();

		GameCanvas.getInstance().setDialogOpen(true);

		PacketSender.getInstance().sendRequest((byte) 1, (byte) 1, "");

		this.showPreviousItem(1, 4, 2);
	}

	/**
	 * Draws a one-line column header under the tabs with left, centre and right labels. The
	 * anchors 20, 17 and 24 are the MIDP TOP|LEFT, TOP|HCENTER and TOP|RIGHT combinations. When
	 * the scrollbar is visible, topInset narrows the header by its width, so the right label ends
	 * left of the bar.
	 */
	private void paintSubmenu(Graphics graphics) {
		this.paintHeaderText(graphics, Config2.submenuTitle);
		this.currentIndex = this.cursor.getSelected();

		int contentTop = this.cursor.bottomY + GameConfig.fontHeight + 4;
		int headerHeight = GameConfig.fontHeight + 2;

		this.topInset = GameCanvas.getInstance().barVisible
				? (int) ScrollableText.scrollbarWidth
				: 0;

		DrawUtil.fillGradientBox(10, this.cursor.bottomY + 2,
				this.baseLayout.cell(2, 1).getWidth() - 12 - 8 - this.topInset,
				headerHeight, new int[] { 15195580 }, true);

		DrawUtil.drawString(Config2.columnLeft, 12, this.cursor.bottomY + 2, 0, 20);

		DrawUtil.drawString(Config2.columnCenter, GameConfig.minX >> 1, this.cursor.bottomY + 2, 0,
				17);

		DrawUtil.drawString(Config2.columnRight, GameConfig.minX - 12 - this.topInset,
				this.cursor.bottomY + 2, 0, 24);

		if (this.busy && GameData.getInstance().searchResults != null
				&& !GameData.getInstance().searchResults.isEmpty()) {
			this.drawMenuRow(graphics, this.mode,
					GameData.getInstance().searchResults, (short) 12, (short) contentTop,
					this.selectedIndex, this.scrollOffset2, this.visibleRows);
		}
	}

	/**
	 * activeSlot follows the tab cursor. itemList is drawn only while busy, and only when
	 * previewCounts for that slot is nonzero.
	 */
	private void paintPreview(Graphics graphics) {
		this.paintHeaderText(graphics, Config2.previewTitle);
		this.activeSlot = this.cursor.getSelected();

		int contentY = this.cursor.bottomY + 8;

		if (this.busy && GameData.previewCounts[this.activeSlot] != 0) {
			this.drawMenuRow(graphics, this.mode, this.itemList,
					(short) 12, (short) contentY, this.selectedIndex,
					this.scrollOffset2, this.visibleRows);
		}
	}

	/**
	 * Draws a two-column header: the first label left-aligned at x 12, and the second
	 * right-aligned at minX - 12 minus the scrollbar inset.
	 */
	private void paintVectorList(Graphics graphics, Vector entries) {
		this.drawTitle(graphics, Config2.listTitle);

		int contentY = 38 + GameConfig.fontHeight + 4;

		this.topInset = GameCanvas.getInstance().barVisible
				? (int) ScrollableText.scrollbarWidth
				: 0;

		DrawUtil.fillGradientBox(8, 39, GameConfig.minX - 12 - 4 - this.topInset,
				GameConfig.fontHeight + 4, new int[] { 15195580 }, true);

		DrawUtil.drawString(Config2.listColumns[0], 12, 41, 0,
				20);

		DrawUtil.drawString(Config2.listColumns[1], 6 + (GameConfig.minX - 12) - 6
				- this.topInset, 41, 0, 24);

		this.drawMenuRow(graphics, this.mode, entries, (short) 12,
				(short) contentY, this.selectedIndex, this.scrollOffset2,
				this.visibleRows);
	}

	/**
	 * Builds the info box only when infoState is positive. Its five texts come from GameData's
	 * bottomScene, and the VIP flag picks one of two GameConfig strings.
	 */
	public void loadInfo() {
		this.initLayout();

		if (GameData.getInstance().infoState > 0) {
			String[] texts = {
					GameData.getInstance().bottomScene.displayName,
					(new StringBuffer())
							.append("")
							.append(GameData.getInstance().bottomScene.rage)
							.toString(),
					Role.factionName(GameData.getInstance().bottomScene.faction),
					(GameData.getInstance().bottomScene.vipLevel == 1
							? GameConfig.vipText
							: GameConfig.normalText),
					GameData.getInstance().bottomScene.tag };

			this.boxX = 16;
			this.boxY = 46;
			this.boxWidth = (short) ((GameConfig.minX >> 1) - GameConfig.offsetX
					- this.boxX - 4);
			// boxHeight is effectively max(113, textHeight + 8): a textHeight of 90 gives 113, and
			// one of 120 gives 128.
			this.boxHeight = (short) (105 > Overlay.getInstance().textHeight ? 113
					: Overlay.getInstance().textHeight + 8);

			Overlay.getInstance().setupInfo(Config2.infoLabels, texts,
					this.boxX + this.boxWidth + 2, this.boxY + 2);

			// The scrolling text fills the remaining height under the box. canvasPanel is created
			// only here, so paintInfo relies on loadInfo having run while infoState was above
			// zero.
			this.infoAreaHeight = GameConfig.minY - 38 - 31 - 12 - this.boxHeight - 4;
			int textY = boxY + boxHeight + 4;

			if (this.buildInfoText()) {
				this.canvasPanel = new ScrollableText(this.infoText,
						this.baseLayout.cell(2, 1).getX() + 12 + 4,
						textY,
						this.baseLayout.cell(2, 1).getWidth() - 24, this.infoAreaHeight,
						8142636, (byte) 0);
			}
		}

		this.showPreviousItem(1, 4, 2);
	}

	/**
	 * Joins four label/value pairs from Config2.statLabels and bottomScene into infoText, ending
	 * each pair with a newline. It always returns true.
	 */
	private boolean buildInfoText() {
		StringBuffer buf = new StringBuffer();

		buf.append(Config2.statLabels[0]);
		buf.append(GameData.getInstance().bottomScene.firstStat);
		buf.append("\n");

		buf.append(Config2.statLabels[1]);
		buf.append(GameData.getInstance().bottomScene.secondStat);
		buf.append("\n");

		buf.append(Config2.statLabels[2]);
		buf.append(GameData.getInstance().bottomScene.thirdStat);
		buf.append("\n");

		buf.append(Config2.statLabels[3]);
		buf.append(GameData.getInstance().bottomScene.retryLimit);
		buf.append("\n");

		this.infoText = buf.toString();

		return true;
	}

	/**
	 * The header text depends on infoState: 1 picks the single-form title, and any other value
	 * picks the general one. Everything below the header is drawn only when infoState is positive.
	 */
	private void paintInfo(Graphics graphics) {
		if (GameData.getInstance().infoState == 1) {
			this.statusText = Config2.infoTitleSingle;
		} else {
			this.statusText = Config2.infoTitle;
		}

		GameCanvas.getInstance().drawHeader(graphics, this.statusText);

		if (GameData.getInstance().infoState > 0) {
			DrawUtil.fillGradientBox(this.boxX, this.boxY, this.boxWidth,
					this.boxHeight, new int[] { 11301955, 14995858 }, true);

			// The figure is drawn at the box's horizontal centre and three quarters of its height
			// down. With boxHeight 113, that is 56 + 28 = 84 pixels below boxY.
			GameData.getInstance().bottomScene.drawFigure(graphics,
					this.boxX + (this.boxWidth >> 1),
					this.boxY + ((this.boxHeight >> 1) + (this.boxHeight >> 2)));

			Overlay.getInstance().paint(graphics);

			int infoX = baseLayout.cell(2, 1).getX() + 12;
			int infoWidth = baseLayout.cell(2, 1).getWidth() - 24;

			DrawUtil.fillGradientBox(infoX, this.boxY + this.boxHeight + 2,
					infoWidth, infoAreaHeight, new int[] {
							12026667, 14995858, 14995858, 16642234 }, true);

			// infoText is rebuilt here on every frame, but the new String is not passed on:
			// canvasPanel keeps the String it received in loadInfo.
			if (this.buildInfoText()) {
				canvasPanel.paint(graphics);
			}
		}
	}

	/**
	 * Shared by the tabbed screens. It draws the title bar and the tab cursor, then a frame from
	 * the cursor's bottom to 31 pixels above the screen bottom, with a scrollbar on its right edge
	 * sized by visibleRows and itemCount2.
	 */
	public void paintHeaderText(Graphics graphics, String text) {
		Overlay.getInstance().setBackgroundColor(13866046);

		Overlay.getInstance().drawTitle(graphics, text, 9263661,
				Config2.titleWidth, 0, Config2.titleHeight, 30);

		this.cursor.paint(graphics);

		Overlay.getInstance().drawFrame(this.baseLayout.cell(2, 1).getX(), this.cursor.bottomY,
				this.baseLayout.cell(2, 1).getWidth(),
				GameConfig.minY - this.cursor.bottomY - 31,
				new int[] { 8142636, 14995858, 16314576 });

		// In mode -7 with cursorState 0, 1 or 2, the method returns before the scrollbar, so those
		// states show none.
		if (this.mode == -7) {
			if (this.cursorState == 0 || this.cursorState == 1
					|| this.cursorState == 2) {
				return;
			}
		}

		int barX = this.baseLayout.cell(2, 1).getX() + this.baseLayout.cell(2, 1).getWidth()
				- ScrollableText.scrollbarWidth - 2;
		int barY = this.cursor.bottomY;
		int barHeight = GameConfig.minY - this.cursor.bottomY - 31;

		GameCanvas.getInstance().drawScrollbar(graphics, barX, barY,
				barY + barHeight, this.visibleRows, this.itemCount2, this.getSelectedRow());
	}

}
