/*
 * Runs one menu screen layer. Keypad commands and taps move focus between three areas, and
 * menuMode2 records which one has it: 0 is the paged Region `frame`, 1 is the Keypad `cursor`, and
 * 2 is the main region held in GameData, with the other two unfocused. paint picks one drawing
 * routine from `mode`. Unless a UI layer covers the screen, it then draws the soft keys and the
 * player state, and the active tab's message box goes on top of everything. buildPrimaryList and
 * buildSecondaryList split chestList plus trapList by category into bulletList and particleList,
 * and paintSlotPanel and paintDetailBox read those lists by cursor index, so they must be rebuilt
 * whenever the source lists change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ActionController implements Layer {

	/**
	 * Instance initializers run in textual order, so this dictionary must stay declared above
	 * every label field that calls get on it; moving it lower would leave it null while those
	 * labels are initialized.
	 */
	final StringTable menuDict = new StringTable("MenuUIDict.bin");
	public boolean active = false;
	private StringTable faceDict = new StringTable("TempFaceDictTwo.bin");
	public boolean finished;
	public boolean active2;
	private final String backLabel = menuDict.get(11);
	private final String hintLabel = menuDict.get(19);
	public final String backLabel2 = menuDict.get(51);
	public final String cancelLabel3 = menuDict.get(52);
	public final String cancelLabel4 = menuDict.get(53);
	public final String applyLabel = menuDict.get(54);
	public final String cancelText = menuDict.get(55);
	public final String exitLabel2 = menuDict.get(56);
	public final String labelEdit2 = menuDict.get(64);
	public final String helpLabel = menuDict.get(65);
	public final String backLabel3 = menuDict.get(66);
	public final String labelCancel3 = menuDict.get(67);
	public final String cancelLabel = menuDict.get(70);
	public final String eyeLabel = menuDict.get(71);
	public final String labelDismiss = menuDict.get(72);
	public final String labelDelete = menuDict.get(73);
	public final String faceShapeLabel = menuDict.get(82);
	public final String labelNextPage = menuDict.get(83);
	public final String browLabel = menuDict.get(84);
	public final String lipLabel = menuDict.get(85);
	public final String cheekLabel = menuDict.get(86);
	public final String labelMore = menuDict.get(87);
	public final String hintText2 = menuDict.get(102);
	public final String confirmLabel = menuDict.get(106);
	/**
	 * selectedIndex, scrollOffset2 and visibleRows are passed as-is to drawItemGrid and
	 * paintItemListEx as the selected row, the first visible row and the row budget.
	 */
	public short selectedIndex;
	public short scrollOffset2;
	public byte visibleRows;
	/**
	 * A non-zero phase is a nested step: Back returns it to 0 instead of leaving the screen, and
	 * phase 2 suppresses all painting.
	 */
	public byte phase;
	/**
	 * Selects the paint routine in paint and is passed to showOptions as the context of the
	 * options popup.
	 */
	public byte mode;
	private short anchorX;
	public int topInset;
	/**
	 * Holds three values handed to drawSoftKeys in order: indexes 0, 1 and 2.
	 */
	private byte[] commandData;
	public String title = "";
	public short itemCount2;
	public MessageBox activeTab;
	public byte listMode2;
	public Vector itemList;
	public Keypad cursor = new Keypad();
	/**
	 * focusRow, buttonY, buttonBottom and buttonHeight fill the x, y, width and height slots of
	 * the tap test for the cursor area, in the same order the frame's bounds are passed.
	 */
	private short focusRow;
	private short buttonY;
	private short buttonBottom;
	private short buttonHeight;
	/**
	 * 0 = frame focused, 1 = cursor focused, 2 = main region focused; every transition below
	 * clears the old area's focus before setting the new one.
	 */
	public byte menuMode2;
	public Region frame;
	public final String helpLabelOne = menuDict.get(155);
	public final String helpLabelTwo = menuDict.get(156);
	public final String helpLabelThree = menuDict.get(157);
	public final String helpLabelFour = menuDict.get(158);
	public final String helpLabelFive = menuDict.get(159);
	public final String helpLabelSix = menuDict.get(160);
	public final String helpLabelSeven = menuDict.get(161);
	private byte lastRow;
	private String[] args;
	public byte cursorState;
	public ItemSlotPanel softKeyBar;
	private GridLayout baseLayout;
	private short itemHeightPx;

	// Key codes: 1 up, 2 down, 3 left, 4 right, 5 options, 6 back
	private void handleCommand(byte command) {
		// Stays null unless command 5 builds an options list, so only the Options key opens the
		// popup below.
		String[] options = null;
      // The focused area is dispatched first; the Back handling after the switch runs whatever the
      // area.
      switch (menuMode2) {
	case 0:
		switch (command) {
		case 1:
			// Up on the first frame row does nothing, so focus never leaves the frame upward.
			if (frame.getSelectedIndex() > 0) {
				frame.selectPrevious();
				updateEntryHint(GameData.getInstance().hintTable, frame.getSelectedId());
			}
			break;

		case 2:
			// Down on the last row hands focus to the cursor area: with 4 entries and index 3, the
			// test 3 < 3 fails and menuMode2 becomes 1.
			if (frame.getSelectedIndex() < frame.getCount() - 1) {
				frame.selectNext();
				updateEntryHint(GameData.getInstance().hintTable, frame.getSelectedId());
			} else {
				frame.setFocused(false);
				cursor.focused = true;
				menuMode2 = 1;
			}
			break;

		case 3:
			frame.previousPage();
			updateEntryHint(GameData.getInstance().hintTable, frame.getSelectedId());
			break;

		case 4:
			frame.nextPage();
			updateEntryHint(GameData.getInstance().hintTable, frame.getSelectedId());
			break;

		case 5:
			// Limited mode offers a single option whatever is selected.
			if (Hero.instance.limitedMode) {
				options = new String[] { helpLabelTwo };
			} else if (GameData.getInstance().hintTable != null && GameData.getInstance().hintTable.containsKey(new Integer(frame.getSelectedId()))) {
				options = new String[] { helpLabelFour, helpLabelSeven, helpLabelSix, helpLabelOne, helpLabelTwo, helpLabelThree };
			} else {
				options = new String[] { helpLabelOne, helpLabelTwo, helpLabelThree };
			}
			break;

		default:
			break;
		}
        break;
	case 1:
		switch (command) {
		case 1:
			// From the cursor, Up returns to the frame and Down goes to the main region, each
			// refreshing the hint from that area's table.
			cursor.focused = false;
			frame.setFocused(true);
			menuMode2 = 0;
			updateEntryHint(GameData.getInstance().hintTable, frame.getSelectedId());
			break;

		case 2:
			cursor.focused = false;
			GameData.getInstance().mainRegion.setFocused(true);
			menuMode2 = 2;
			updateEntryHint(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			break;

		case 3:
			cursor.previousPage();
			// Paging the cursor clears the hint by passing a null table and id -1.
			updateEntryHint(null, -1);
			break;

		case 4:
			cursor.nextPage();
			updateEntryHint(null, -1);
			break;

		case 5:
			if (Hero.instance.limitedMode) {
				options = new String[] { helpLabelTwo };
			} else {
				options = new String[] { helpLabelOne, helpLabelTwo, helpLabelThree };
			}
			break;

		default:
			break;
		}
		// Runs after every command while the cursor has focus, including ones that just moved
		// focus away.
		onSelectionChanged();
		break;

	case 2:
		switch (command) {
		case 1:
			// Up at the top of the main region returns focus to the cursor; Down at the end does
			// nothing, so focus never wraps.
			if (GameData.getInstance().mainRegion.getSelectedIndex() > 0) {
				GameData.getInstance().mainRegion.selectPrevious();
				updateEntryHint(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			} else {
				GameData.getInstance().mainRegion.setFocused(false);
				cursor.focused = true;
				menuMode2 = 1;
			}
			break;

		case 2:
			if (GameData.getInstance().mainRegion.getSelectedIndex() < GameData.getInstance().mainRegion.getCount() - 1) {
				GameData.getInstance().mainRegion.selectNext();
				updateEntryHint(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			}
			break;

		case 3:
			GameData.getInstance().mainRegion.previousPage();
			updateEntryHint(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			break;

		case 4:
			GameData.getInstance().mainRegion.nextPage();
			updateEntryHint(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
			break;

		case 5:
			if (Hero.instance.limitedMode) {
				options = new String[] { helpLabelTwo };
			} else if (GameData.getInstance().menuTable != null
					&& GameData.getInstance().menuTable.containsKey(new Integer(GameData.getInstance().mainRegion.getSelectedId()))) {
				// With a menuTable entry for the selected id, five options are offered here
				// against six in the frame.
				options = new String[] { helpLabelFour, helpLabelFive, helpLabelOne, helpLabelTwo, helpLabelThree };
			} else {
				options = new String[] { helpLabelOne, helpLabelTwo, helpLabelThree };
			}
			break;

		default:
			break;
		}
		break;

	default:
		break;
	}

		if (options != null && !options.equals("")) {
			// The popup receives the current mode and the fixed value 5 along with the chosen
			// labels.
			GameHud.getInstance().showOptions(mode, options, (byte) 5);
		}

		// Back is handled after the focus switch. It always resets cursorRow to -1, and drops
		// listGroups with isLoaded only when they exist.
		if (command == 6) {
			if (GameHud.getInstance().listGroups != null) {
				GameHud.getInstance().listGroups = null;
				GameData.getInstance().isLoaded = false;
			}

			GameData.getInstance().cursorRow = -1;

			// From a nested phase Back returns to phase 0 and refocuses with setFocus(1, 4, 2);
			// from phase 0 it leaves the screen and clears panels.
			if (phase != 0) {
				phase = 0;
				setFocus(1, 4, 2);
			} else {
				leave();
				clearPanels();
			}
		}

	}

	/**
	 * Tap tests are tried in order frame, cursor rectangle, main region; because of the else-if
	 * chain, a later test is not evaluated once an earlier one returns true. Focus changes only
	 * when the tapped area is not already focused.
	 */
	private void updateSelection() {
		if (GameCanvas.getInstance().consumeTap(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight())) {
			if (menuMode2 != 0) {
				cursor.focused = false;
				GameData.getInstance().mainRegion.setFocused(false);
				frame.setFocused(true);
				menuMode2 = 0;
			}
		} else if (GameCanvas.getInstance().consumeTap(focusRow, buttonY, buttonBottom, buttonHeight)) {
			if (menuMode2 != 1) {
				cursor.focused = true;
				frame.setFocused(false);
				GameData.getInstance().mainRegion.setFocused(false);
				menuMode2 = 1;
			}
		} else if (GameCanvas.getInstance().consumeTap(
				GameData.getInstance().mainRegion.getX(), GameData.getInstance().mainRegion.getY(),
				GameData.getInstance().mainRegion.getWidth(), GameData.getInstance().mainRegion.getHeight())) {
			if (menuMode2 != 2) {
				cursor.focused = false;
				frame.setFocused(false);
				GameData.getInstance().mainRegion.setFocused(true);
				menuMode2 = 2;
			}
		}

		// All three areas are updated on every call, whichever one has focus.
		frame.update();
		cursor.update();
		onSelectionChanged();
		GameData.getInstance().mainRegion.update();
	}

	public void paint(Graphics paramGraphics) {
      // When a DictFaceOne instance exists it owns the screen: nothing else is drawn, not even
      // soft keys or the active tab.
      DictFaceOne dict = DictFaceOne.getInstance();
      if (dict != null) {
          dict.paint(paramGraphics);
          return;
      }
      // Phase 2 draws nothing at all, including the overlays at the end.
      if (phase == 2) {
          return;
      }
      // A mode with no case draws no body but still gets soft keys, player state and the active
      // tab.
      switch (mode) {
	case -127:
		paintMenu2(paramGraphics);
		break;

	case -91:
		drawFooter(paramGraphics);
		break;

	case -89:
	case -87:
		drawTitle(paramGraphics, GameData.getInstance().popupList);
		break;

	case -88:
		drawSplash(paramGraphics);
		break;

	case -86:
		paintVectorList(paramGraphics, GameData.getInstance().battleState);
		break;

	case -85:
		drawLoading(paramGraphics, GameData.getInstance().regionList);
		break;

	case -84:
		drawPanel2(paramGraphics);
		break;

	case -83:
	case -80:
		paintItems(paramGraphics);
		break;

	case -81:
		drawListFrame(paramGraphics);
		break;

	case -72:
	case -35:
		updateSystemPanel();
		break;

	case -70:
	case 10:
	case 36:
	case 37:
	case 38:
	case 39:
	case 44:
	case 45:
		paintMainScreen(paramGraphics);
		break;

	case -55:
		drawPanel(paramGraphics);
		break;

	case -51:
		drawList(paramGraphics);
		break;

	case -50:
		paintInfo(paramGraphics);
		break;

	case -48:
		paintPreview(paramGraphics);
		break;

	case -43:
		paintMain(paramGraphics);
		break;

	case -39:
		paintGrid(paramGraphics);
		break;

	case -36:
		paintVectorList(paramGraphics, GameData.getInstance().regionList);
		break;

	case -33:
	case -32:
		paintSubmenu(paramGraphics);
		break;

	case -31:
		paintSubmenu(paramGraphics);
		break;

	case -28:
		paintText(paramGraphics);
		break;

	case -26:
		paintText(paramGraphics);
		break;

	case -24:
	case -22:
	case -20:
	case -18:
		paintHeader(paramGraphics);
		break;

	case -16:
		paintOptions(paramGraphics, (byte) -16);
		break;

	case -15:
		paintOptions(paramGraphics, (byte) -15);
		break;

	case -11:
		paintDetail(paramGraphics);
		break;

	case -7:
		paintMenu(paramGraphics);
		break;

	case -6: {
		short h3 = (short) (GameConfig.fontHeight * 2 + 9
				+ itemHeightPx + 13);
		paintHeader2(paramGraphics);
		// When both dialogState and pathList are null the screen manager is switched to state 3
		// and painting stops here, skipping soft keys and the active tab.
		if (GameData.getInstance().dialogState == null && GameData.getInstance().pathList == null) {
			ScreenManager.getInstance().setState(3);
			return;
		}
		break;
	}

	case 1:
		paintList(paramGraphics);
		break;

	case 11:
		paintTitle(paramGraphics);
		break;

	case 34:
		drawDetailPanel(paramGraphics);
		break;

	case 35:
		paintFace(paramGraphics);
		break;

	case 42:
		paintItemList(paramGraphics);
		break;

	case 60:
		drawSideBar(paramGraphics);
		break;

	case 61:
		paintSlotPanel(paramGraphics);
		break;

	case 63:
		paintHeaderBar(paramGraphics);
		break;

	default:
		break;
	}
      // Soft keys and player state are drawn only when no UI layer is set on the canvas.
      if (GameCanvas.getInstance().uiLayer == null) {
          // With an enemy layer present, soft keys appear only when listMode2 is 9 and commandData
          // exists.
          if (GameCanvas.getInstance().enemyLayer == null
                  || (GameCanvas.getInstance().enemyLayer != null
                  && listMode2 == 9 && commandData != null)) {
              GameCanvas.getInstance().drawSoftKeys(
                  paramGraphics,
                  commandData[0],
                  commandData[1],
                  commandData[2],
                  active);
          }

          // Player state is painted only for the listed modes and only while it reports itself
          // visible.
          if (GameData.playerState.isVisible()
                  && (mode == 1 || mode == 10 || mode == 39 || mode == -70 || mode == 36 || mode == 45
                          || mode == 38 || mode == 37 || mode == -72 || mode == -35 || mode == 37 || mode == 11
                          || mode == -11 || mode == -127 || mode == -81 || mode == -39 || mode == -43 || mode == -6)) {
              GameData.playerState.paint(paramGraphics);
          }
      }

		// Painted last so the message box sits above everything drawn before it.
		if (activeTab != null) {
			activeTab.paint(paramGraphics);
		}
	}

	private void paintSlotPanel(Graphics paramGraphics) {
		// cursorState picks the content: 0 shows bulletList, 1 shows particleList, 2 shows the
		// three-entry tempList with its own slot column titles.
		paintHeaderText(paramGraphics, title);

		// When the scroll bar is visible, its track width is subtracted from column x positions
		// and box width so content clears the bar.
		topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;

		DrawUtil.fillGradientBox(8, cursor.top + 1, GameConfig.minX - 12 - 4 - topInset, GameConfig.fontHeight + 4,
				new int[] { 15195580 }, true);

		if (cursorState == 0) {
			int i2 = 12;
			short i1 = cursor.getPosition()[1];
			// Column titles sit 5 pixels below the cursor's y position and the rows start 25
			// pixels below it.
			short i0 = (short) (i1 + 5);

			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[0], (short) (i2 + 20 - topInset), i0, Drawable.columnsWidth - 20, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[1], (short) (i2 + Drawable.secondColumnX - topInset), i0, Drawable.columnsWidth - Drawable.secondColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[2], (short) (i2 + Drawable.thirdColumnX - topInset), i0, Drawable.columnsWidth - Drawable.thirdColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[3], (short) (i2 + Drawable.fourthColumnX - topInset), i0, Drawable.columnsWidth - Drawable.fourthColumnX, 20, (short) 17, 0);

			drawItemGrid(paramGraphics, mode, GameData.getInstance().bulletList, (short) 12, (short) (i1 + 25), selectedIndex, scrollOffset2, visibleRows);
		} else if (cursorState == 1) {
			int i2 = 12;
			short i1 = cursor.getPosition()[1];
			short i0 = (short) (i1 + 5);

			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[0], (short) (i2 + 20 - topInset), i0, Drawable.columnsWidth - 20, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[1], (short) (i2 + Drawable.secondColumnX - topInset), i0, Drawable.columnsWidth - Drawable.secondColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[2], (short) (i2 + Drawable.thirdColumnX - topInset), i0, Drawable.columnsWidth - Drawable.thirdColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.activeColumnTitles[3], (short) (i2 + Drawable.fourthColumnX - topInset), i0, Drawable.columnsWidth - Drawable.fourthColumnX, 20, (short) 10, 0);

			drawItemGrid(paramGraphics, mode, GameData.getInstance().particleList, (short) 12, (short) (i1 + 25), selectedIndex, scrollOffset2, visibleRows);
		} else if (cursorState == 2) {
			int i3 = 12;
			short i2 = cursor.getPosition()[1];
			short i1 = (short) (i2 + 5);

			DrawUtil.drawTextInBox(Drawable.slotColumnTitles[0], (short) (i3 + 0), i1, Drawable.columnsWidth - 0, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.slotColumnTitles[1], (short) (i3 + Drawable.slotSecondColumnX - 50), i1, Drawable.columnsWidth - Drawable.slotSecondColumnX, 20, (short) 6, 0);
			DrawUtil.drawTextInBox(Drawable.slotColumnTitles[2], i3, i1, Drawable.columnsWidth, 20, (short) 10, 0);

			// Uses a fixed row budget of 3 and a row height of 25, matching the three entries
			// ensureDefaultItems creates.
			paintItemListEx(paramGraphics, mode, GameData.getInstance().tempList, (short) i3, (short) (i2 + 25), selectedIndex, scrollOffset2, (byte) 3, 25);
		}

		// When finished is set, the detail box is drawn over the list.
		if (finished) {
			paintDetailBox(paramGraphics);
		}

		paramGraphics.setColor(0);
		// Anchor 17 is HCENTER | TOP, so the text is centred at half the screen width, fontHeight
		// + 4 pixels above the bottom.
		paramGraphics.drawString(
				menuDict.get(163) + Hero.instance.tileX, GameConfig.minX / 2,
				GameConfig.minY - GameConfig.fontHeight - 4, 17);
	}

	private void paintDetailBox(Graphics paramGraphics) {
		GameCanvas.getInstance().drawHeader(paramGraphics, menuDict.get(164));

		// Two equal sections stack in the box. For minY 320: boxHeight = 320 - 38 - 31 - 12 = 239,
		// and since minus binds tighter than shift, sectionHeight = (239 - 8) >> 1 = 115.
		int boxHeight = GameConfig.minY - 38 - 31 - 12;
		// For minX 240, boxWidth is 216 and the text width halfWidth is 204.
		int boxWidth = GameConfig.minX - 24;
		int itemX = 18;
		int itemY = 46;
		int halfWidth = boxWidth - 12;
		int sectionHeight = boxHeight - 8 >> 1;

		DrawUtil.fillGradientBox(itemX, itemY, halfWidth, sectionHeight, new int[] { 14995858, 16642234 }, true);

		// cursorState 0 reads bulletList and any other state reads particleList; the cursor index
		// must be inside that list or elementAt throws.
		String[] infoLines = TextUtil.wrapLines(cursorState == 0
				? TextUtil.expandPlaceholders(((ItemRef) GameData.getInstance().bulletList.elementAt(getInstance().getCursorIndex())).description)
				: TextUtil.expandPlaceholders(((ItemRef) GameData.getInstance().particleList.elementAt(getInstance().getCursorIndex())).description),
				halfWidth);

		DrawUtil.drawText(menuDict.get(165), GameConfig.minX >> 1, itemY, 9263661, 17);

		// The scroll height leaves room for the title line; with fontHeight 16: 115 - 8 + 2 - 16 =
		// 93 pixels.
		TextUtil.drawScrollingLinesUp(paramGraphics, infoLines, itemX, itemY + GameConfig.fontHeight,
			sectionHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, 20);

		// The second section starts 4 pixels below the first: 46 + 115 + 4 = 165 in the example.
		DrawUtil.fillGradientBox(itemX, itemY + sectionHeight + 4, halfWidth, sectionHeight, new int[] { 14995858, 16642234 }, true);

		String[] infoLines2 = TextUtil.wrapLines(cursorState == 0
				? TextUtil.expandPlaceholders(((ItemRef) GameData.getInstance().bulletList.elementAt(getInstance().getCursorIndex())).effectText)
				: TextUtil.expandPlaceholders(((ItemRef) GameData.getInstance().particleList.elementAt(getInstance().getCursorIndex())).effectText),
				halfWidth);

		DrawUtil.drawText(menuDict.get(166), GameConfig.minX >> 1, itemY + sectionHeight + 4, 9263661, 17);

		TextUtil.drawScrollingLinesUp(paramGraphics, infoLines2, itemX, itemY + sectionHeight + 4 + GameConfig.fontHeight,
			sectionHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 9263661, 20);
	}

	/**
	 * Rebuilds both category lists; call it after chestList or trapList changes, since painting
	 * reads the derived lists only.
	 */
	public void refreshLists() {
		buildPrimaryList();
		buildSecondaryList();
	}

	/**
	 * Sends the name of the menuTable entry keyed by paramByte1 together with paramByte2; if the
	 * table is null or has no such key, nothing is sent.
	 */
	public void applyFaceItem(byte paramByte1, byte paramByte2) {
		ItemData localStringByte = null;
		if ((GameData.getInstance().menuTable != null)
				&& (GameData.getInstance().menuTable.containsKey(new Integer(paramByte1)))) {
			localStringByte = (ItemData) GameData.getInstance().menuTable.get(new Integer(paramByte1));
			if (localStringByte != null) {
				PacketSender.getInstance().sendStringByte(localStringByte.name, paramByte2);
			}
		}
	}

	private void buildPrimaryList() {
		// The count covers both source lists, but a null chestList gives 0 even when trapList has
		// entries, so nothing is copied.
		int k = GameData.getInstance().chestList == null ? 0
				: GameData.getInstance().chestList.size()
						+ (GameData.getInstance().trapList == null ? 0 : GameData.getInstance().trapList.size());

		// A new Vector is assigned each time, so code still holding the old list keeps its old
		// contents.
		GameData.getInstance().bulletList = new Vector();

		// One index walks chestList then trapList: with 3 chests and 2 traps, m 0 to 2 read chests
		// and m 3 to 4 read traps 0 to 1. Source order is kept.
		for (int m = 0; m < k; ++m) {
			if (m < GameData.getInstance().chestList.size()) {
				if (((ItemRef) GameData.getInstance().chestList.elementAt(m)).category == 1)
					GameData.getInstance().bulletList.addElement(GameData.getInstance().chestList.elementAt(m));
			} else if (GameData.getInstance().trapList != null
					&& ((ItemRef) GameData.getInstance().trapList.elementAt(m - GameData.getInstance().chestList.size())).category == 1) {
				GameData.getInstance().bulletList.addElement(GameData.getInstance().trapList.elementAt(m - GameData.getInstance().chestList.size()));
			}
		}
	}

	private void buildSecondaryList() {
		// Same walk as buildPrimaryList but keeps category 2; items of any other category appear
		// in neither list.
		int k = GameData.getInstance().chestList == null ? 0
				: GameData.getInstance().chestList.size()
						+ (GameData.getInstance().trapList == null ? 0 : GameData.getInstance().trapList.size());

		GameData.getInstance().particleList = new Vector();

		for (int m = 0; m < k; ++m) {
			if (m < GameData.getInstance().chestList.size()) {
				if (((ItemRef) GameData.getInstance().chestList.elementAt(m)).category == 2)
					GameData.getInstance().particleList.addElement(GameData.getInstance().chestList.elementAt(m));
			} else if (GameData.getInstance().trapList != null
					&& ((ItemRef) GameData.getInstance().trapList.elementAt(m - GameData.getInstance().chestList.size())).category == 2) {
				GameData.getInstance().particleList.addElement(GameData.getInstance().trapList.elementAt(m - GameData.getInstance().chestList.size()));
			}
		}
	}

	/**
	 * Linear search returning the index of the first item with a matching id, or -1 when the
	 * vector is null or has no match.
	 */
	public static int indexOfItem(Vector paramVector, int paramInt) {
		int i = -1;
		if (paramVector != null) {
			for (int j = 0; j < paramVector.size(); ++j) {
				if (((ItemRef) paramVector.elementAt(j)).id == paramInt) {
					i = j;
					break;
				}
			}
		}
		return i;
	}

	public void ensureDefaultItems() {
		// Only creates the list when absent, so existing entries are never replaced; three empty
		// ItemData entries fill the three slot rows.
		if (GameData.getInstance().tempList == null) {
			GameData.getInstance().tempList = new Vector(3);
			
			for (int i = 0; i < 3; ++i) {
				GameData.getInstance().tempList.insertElementAt(new ItemData(), i);
			}		
		}
	}

	public void updateItemCount() {
		itemCount2 = 0;
		// Keeps cursorState in step with the selected tab before counting.
		byte b = cursor.getSelectedTab();
		if (cursorState != b)
			cursorState = b;
		// rowCount chooses the source list; the count stays 0 when that list is null, and for
		// values outside 0 to 7 only the reset to 0 happens, without setFocus.
		if (GameData.getInstance().rowCount == 0) {
			if (GameData.getInstance().weaponList != null)
				itemCount2 = (short) GameData.getInstance().weaponList.size();
			setFocus(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 6) {
			if (GameData.getInstance().spellList != null)
				itemCount2 = (short) GameData.getInstance().spellList.size();
			setFocus(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 2) {
			if (GameData.getInstance().doorList != null)
				itemCount2 = (short) GameData.getInstance().doorList.size();
			setFocus(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 5) {
			if (GameData.getInstance().armorList != null)
				itemCount2 = (short) GameData.getInstance().armorList.size();
			setFocus(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 4) {
			if (GameData.getInstance().potionList != null)
				itemCount2 = (short) GameData.getInstance().potionList.size();
			setFocus(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 1) {
			if (GameData.getInstance().eventList != null)
				itemCount2 = (short) GameData.getInstance().eventList.size();
			setFocus(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 3) {
			if (GameData.getInstance().questList != null)
				itemCount2 = (short) GameData.getInstance().questList.size();
			setFocus(1, 4, 2);
		} else if (GameData.getInstance().rowCount == 7) {
			if (GameData.getInstance().npcList != null)
				itemCount2 = (short) GameData.getInstance().npcList.size();
			setFocus(1, 4, 2);
		}
	}

	/**
	 * Clears the arguments and resets the last row to 0.
	 */
	private void resetArgs() {
		args = null;

		lastRow = 0;
	}

	private void paintItemList(Graphics paramGraphics) {
		paintHeaderText(paramGraphics, Drawable.categoryTitle);

		// Painting writes rowCount and cursorState from the selected tab, so the tab shown is also
		// the one updateItemCount counts.
		GameData.getInstance().rowCount = cursor.getSelectedTab();
		cursorState = cursor.getSelectedTab();

		if (GameData.getInstance().rowCount == 0) {//weapon
			if (GameData.getInstance().weaponList != null) {
				drawItems(paramGraphics, GameData.getInstance().weaponList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 2) {//door
			if (GameData.getInstance().doorList != null) {
				drawItems(paramGraphics, GameData.getInstance().doorList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 6) {//spell
			if (GameData.getInstance().spellList != null) {
				drawItems(paramGraphics, GameData.getInstance().spellList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 5) {//armor
			if (GameData.getInstance().armorList != null) {
				drawItems(paramGraphics, GameData.getInstance().armorList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 4) {//potion
			if (GameData.getInstance().potionList != null) {
				drawItems(paramGraphics, GameData.getInstance().potionList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 1) {//event
			if (GameData.getInstance().eventList != null) {
				drawItems(paramGraphics, GameData.getInstance().eventList, cursor.top + 8);
			}
		} else if (GameData.getInstance().rowCount == 3) {//quest
			if (GameData.getInstance().questList != null) {
				drawItems(paramGraphics, GameData.getInstance().questList, cursor.top + 8);
			}
		} else if ((GameData.getInstance().rowCount == 7) && (GameData.getInstance().npcList != null)) {//npc
				drawItems(paramGraphics, GameData.getInstance().npcList, cursor.top + 8);
		}
	}

	public void paintHeaderBar(Graphics paramGraphics) {
		paintHeaderText(paramGraphics, Drawable.statusTitle);

		// cursorState 0 shows statusList; any other value shows itemList, and the second tab title
		// is drawn only for state 1.
		cursorState = cursor.getSelectedTab();

		int i = cursor.top + GameConfig.fontHeight + 4;
		int k = GameConfig.fontHeight + 2;

		topInset = GameCanvas.getInstance().barVisible ? (int) ScrollableText.trackWidth : 0;

		// The header width follows cell (2, 1) of baseLayout, less margins and the scroll bar
		// track.
		DrawUtil.fillGradientBox(10, cursor.top + 2, baseLayout.getCell(2, 1).getWidth() - 12 - 8 - topInset, k,
				new int[] { 15195580 }, true);

		DrawUtil.drawText(Drawable.firstTabTitle, 12, cursor.top + 2, 0, 20);

		if (cursorState == 1) {
			DrawUtil.drawText(Drawable.secondTabTitle, GameConfig.minX - 12 - topInset, cursor.top + 2, 0, 24);
		}

		drawItemGrid(paramGraphics, mode, cursorState == 0 ? GameData.getInstance().statusList : itemList, (short) 12, (short) i, selectedIndex, scrollOffset2, visibleRows);

		// The footer joins a dictionary label with columnWidth and rowHeight as "a/b", centred
		// near the bottom.
		DrawUtil.drawText(menuDict.get(167) + GameData.getInstance().columnWidth + "/" + GameData.getInstance().rowHeight,
				GameConfig.minX >> 1, GameConfig.minY - GameConfig.fontHeight - 4, 0, 17);
	}

	private void paintMainScreen(Graphics paramGraphics) {
		drawTitle(paramGraphics, title);

		cursor.paint(paramGraphics);
		softKeyBar.paintItems(paramGraphics);
		softKeyBar.render(paramGraphics, GameData.getInstance().topScene);

		// The main region's content is set from entryList and then set again from a table chosen
		// by mode: hintTable for -35 and -72, menuTable otherwise.
		GameData.getInstance().mainRegion.setContent(GameData.getInstance().entryList);
		GameData.getInstance().mainRegion.setContent(
				(mode != -35 && mode != -72) ? GameData.getInstance().menuTable : GameData.getInstance().hintTable);
		// Refresh only runs when the region reports it needs it, so unchanged content is not
		// rebuilt every frame.
		if (GameData.getInstance().mainRegion.needsRefresh()) {
			GameData.getInstance().mainRegion.refresh();
		}

		// The value box uses Hero.nextId, -1 and the stored anchorX, with the final flag set.
		paintValueBox(
				paramGraphics,
				Hero.nextId,
				-1,
				this.anchorX,
				true);
	}

}
