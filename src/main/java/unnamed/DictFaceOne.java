/*
 * Shows a titled, scrollable panel with soft keys, kept as one current instance that reset clears.
 * Content comes from one of three setup calls: layoutText stores wrapped lines and clears the
 * shared GameData isLoaded flag, while layoutWrappedText (a TextLayout pager) and countEntries
 * (runs in GameHud listGroups) set it. paint uses that flag and faceType to pick paintLines,
 * paintWrapped or paintGrid. handleInput turns keys and taps into scrolling, handleAction
 * (confirm) or finishAction (back), whose effects depend on faceType. pageCount, scrollOffset and
 * Region.pageIndex together form the scroll state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DictFaceOne {
	/**
	 * finishAction takes entry 62 from this table as the title when it reopens the -53 dialog.
	 */
	static final StringTable dictOne = new StringTable("TempFaceDictOne.bin");
	private String[] lines;
	private int yPos;
	private String title;
	/**
	 * The number of lines or runs to scroll through; the (byte) casts keep only the low 8 bits of
	 * the count.
	 */
	private byte pageCount;
	/**
	 * Index of the first visible row, held between 0 and pageCount minus GameConfig.mode by
	 * scrollUp and scrollDown.
	 */
	private byte scrollOffset;
	public byte faceType;
	private String[] wrappedLines;
	private TextLayout pager;
	/**
	 * Three soft-key values passed to drawSoftKeys; flags[1] equal to 100 makes handleAction do
	 * nothing.
	 */
	private byte[] flags;
	/**
	 * The most recently constructed panel; reset sets it back to null.
	 */
	private static DictFaceOne instance = null;

	public static DictFaceOne getInstance() {
		return instance;
	}

	/**
	 * Turns off barVisible while the panel is open. For faceType -36 the middle soft-key flag is
	 * 100, which makes handleAction return at once.
	 */
	public DictFaceOne(String title, int yPos, byte faceType) {
		GameCanvas.getInstance().barVisible = false;
		instance = this;
		this.faceType = faceType;
		this.scrollOffset = 0;
		this.title = title;
		this.yPos = yPos;
		// Must be allocated before setFlags writes its three entries.
		flags = new byte[3];
		if (this.faceType == -36)
			setFlags(1, 100, 2);
		else
			setFlags(1, 0, 2);

	}

	/**
	 * Undoes the shared state the panel changed (instance, page index, the two GameData flags) and
	 * drops the pager, so the next layoutWrappedText builds a new one.
	 */
	public void reset() {
		instance = null;
		flags = null;
		Region.pageIndex = 0;
		GameData.getInstance().isTouchMode = false;
		GameData.getInstance().isMuted = false;
		pager = null;

	}

	/** Replaces the title shown at the top of the panel. */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The wrap width leaves room for the scroll track on the right; clearing isLoaded makes paint
	 * use paintLines.
	 */
	public void layoutText(String text) {
		GameData.getInstance().isLoaded = false;
		text = TextUtil.expandPlaceholders(text);

		this.lines = TextUtil.wrapLines(text,
				TextUtil.getInnerRightEdge() - ScrollableText.trackWidth);
		pageCount = (byte) this.lines.length;

	}

	public void layoutWrappedText(String s) {
		GameData.getInstance().isLoaded = true;
		// The pager is created once and reused by later calls; paint uses it only for faceType -53
		// or -55, and otherwise draws the grid.
		if (pager == null)
			pager = new TextLayout();

		s = TextUtil.expandPlaceholders(s);

		pager.layoutText(s, 0, (TextUtil.getInnerRightEdge() - ScrollableText.trackWidth));
		wrappedLines = pager.getLines();
		pageCount = (byte) wrappedLines.length;
	}

	/**
	 * Adds one for each run in every list group without zeroing pageCount first; groups of 3 and 2
	 * runs add 5 to the current count.
	 */
	public void countEntries() {
		GameData.getInstance().isLoaded = true;
		for (byte i = 0; i < GameHud.getInstance().listGroups.length; i++) {
			for (byte j = 0; j < GameHud.getInstance().listGroups[i].size(); j++) {
				byte tp = ((TextRun) GameHud.getInstance().listGroups[i].elementAt(j)).kind;
				pageCount++;
			}
		}
	}

	public void setFlags(int flag1, int flag2, int flag3) {
		flags[0] = (byte) flag1;
		flags[1] = (byte) flag2;
		flags[2] = (byte) flag3;
	}

	public void paint(Graphics g) {
		if (!GameData.getInstance().isLoaded) {
			paintLines(g);
		} else {
			if ((faceType == -53) || (faceType == -55)) {
				paintWrapped(g);
			} else {
				paintGrid(g);
			}
		}
		// Drawn after the content so the soft keys sit on top of it.
		GameCanvas.getInstance().drawSoftKeys(
				g,
				flags[0],
				flags[1],
				flags[2],
				true);

	}

	public void paintWrapped(Graphics g) {
		GameCanvas.getInstance().drawTitledBottom(g,
				title,
				yPos,
				pageCount,
				scrollOffset,
				GameConfig.mode);

		// Text starts below the title bar; with fontHeight 16 this is 36 + 8 + 2 = 46.
		int baseY = 36 + GameConfig.fontHeight / 2 + 2;
		if (pager != null)
			pager.paintRange(
					g,
					12,
					baseY,
					(short) scrollOffset,
					GameConfig.mode);
	}

	public void paintLines(Graphics g) {
		GameCanvas.getInstance().drawTitledBottom(g,
				title,
				yPos,
				pageCount,
				scrollOffset,
				GameConfig.mode);

		int textY = 36 + GameConfig.fontHeight / 2 + 2;
		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		GameCanvas.getInstance().drawLines(
				g,
				lines,
				12,
				textY,
				(short) scrollOffset,
				GameConfig.mode,
				(byte) 20);

	}

	public void paintGrid(Graphics g) {
		GameCanvas.getInstance().drawTitledBottom(g,
				title,
				yPos,
				pageCount,
				scrollOffset,
				GameConfig.mode);

		g.setColor(0);
		// Limits drawing to the rows area; with fontHeight 16 and mode 5 it starts at y 41 and is
		// 92 pixels tall.
		g.setClip(0,
				GameConfig.fontHeight + 23 + 2,
				GameConfig.screenWidth - 12,
				GameConfig.mode * GameConfig.fontHeight + 12);
		int xPos;
		int yPos;
		// With more entries than visible rows, it draws GameConfig.mode groups starting at
		// scrollOffset, and a run of kind 1 moves the next run to a new line at x 12.
		if (pageCount > GameConfig.mode) {
			for (byte i = 0; i < GameConfig.mode; ++i) {
				if (i + scrollOffset < GameHud.getInstance().listGroups.length) {
					xPos = 14;
					yPos = GameConfig.fontHeight + 25 + i * GameConfig.fontHeight;
					for (byte j = 0; j < GameHud.getInstance().listGroups[i + scrollOffset].size(); ++j) {
						int textColor = ((TextRun) GameHud.getInstance().listGroups[i
								+ scrollOffset].elementAt(j)).color;
						String textStr = ((TextRun) GameHud.getInstance().listGroups[i
								+ scrollOffset].elementAt(j)).text;
						byte token = ((TextRun) GameHud.getInstance().listGroups[i
								+ scrollOffset].elementAt(j)).kind;
						g.setColor(textColor);
						g.drawString(textStr, xPos, yPos, 20);
						// Kind 2 marks the room for the item's socket box. While isMuted, the box is
						// placed on this row (initInputBox clears it); then it is drawn, with the
						// item's name as its caption (isTouchMode).
						if (token == 2) {
							if (GameData.getInstance().isMuted) {
								ActionController.getInstance().initInputBox(yPos, false);
							}
							if (!GameData.getInstance().isMuted) {
								GameData.getInstance().isTouchMode = true;
								ActionController.getInstance().paintItemBox(g);
							}
						}
						if (token == 1) {
							yPos += GameConfig.fontHeight;
							xPos = 12;
						} else {
							xPos += GameConfig.defaultFont.stringWidth(textStr);
						}
					}
				}
			}
		} else {
			// Otherwise it draws the first pageCount groups, one per row from x 24; runs only
			// advance x, so kind 1 does not break the line here.
			for (byte j = 0; j < pageCount; ++j) {
				if (j < GameHud.getInstance().listGroups.length) {
					xPos = 24;
					yPos = GameConfig.fontHeight
							+ 27
							+ j
							* GameConfig.fontHeight;
					for (byte k = 0; k < GameHud.getInstance().listGroups[j].size(); ++k) {
						int textColor = ((TextRun) GameHud.getInstance().listGroups[j].elementAt(k)).color;
						byte token = ((TextRun) GameHud.getInstance().listGroups[j].elementAt(k)).kind;
						String textStr = ((TextRun) GameHud.getInstance().listGroups[j].elementAt(k)).text;
						// Mode -127 skips the box. While isMuted, the dictionary is set first: the
						// menu table with the main region's slot in menu mode 1, or the state
						// table with the active item's ID.
						if ((token == 2)
								&& ActionController.getInstance().getMode() != -127) {
							if (GameData.getInstance().isMuted) {
								if (ActionController.getInstance().menuMode == 1) {
									ActionController.getInstance().setDictionary(
											GameData.getInstance().menuTable,
											GameData.getInstance().mainRegion.getSlot());
								} else if (ActionController.getInstance().activeItem != null) {

									ActionController.getInstance().setDictionary(
											GameData.getInstance().stateTable,
											ActionController.getInstance().activeItem.getId());
								}
								ActionController.getInstance().initInputBox(yPos, false);
							}
							if (!GameData.getInstance().isMuted) {
								GameData.getInstance().isTouchMode = true;
								ActionController.getInstance().paintItemBox(g);
							}
						}
						g.setColor(textColor);
						g.drawString(textStr, xPos, yPos, 20);
						xPos += GameConfig.defaultFont.stringWidth(textStr);
					}
				}
			}
		}
		GameCanvas.getInstance().clearScreen();
	}

	public void handleInput(int key) {
		// One else-if chain, so at most one soft-key event is handled per call; a release triggers
		// the action, while a press only sets the button's highlight style.
		if (GameCanvas.getInstance().isReleased(131072)) {
			finishAction();
			GameCanvas.getInstance().rightButtonStyle = 0;
		} else if (GameCanvas.getInstance().isPressed(131072)) {
			GameCanvas.getInstance().rightButtonStyle = 1;
		} else if (GameCanvas.getInstance().isReleased(65536)
				|| GameCanvas.getInstance().isReleased(262144)) {
			handleAction();
			GameCanvas.getInstance().leftButtonStyle = 0;
		} else if (GameCanvas.getInstance().isPressed(65536)
				|| GameCanvas.getInstance().isPressed(262144)) {
			GameCanvas.getInstance().leftButtonStyle = 1;
		} else if (GameCanvas.getInstance().isPressed(4096)) {
			scrollUp();
		} else if (GameCanvas.getInstance().isPressed(8192)) {
			scrollDown();
		}
		// Taps on the soft-key areas come first. The scroll-track areas only respond once
		// barVisible is true again, because the constructor clears it.
		if (GameCanvas.getInstance().hasPointer) {
			if (GameCanvas.getInstance().pointerDown) {
				if (GameCanvas.getInstance().consumeLeftButtonTap()) {
					handleAction();
				} else if (GameCanvas.getInstance().consumeRightButtonTap()) {
					finishAction();
				} else if (GameCanvas.getInstance().barVisible) {
					byte trackWidth = ScrollableText.trackWidth;
					byte trackPadding = ScrollableText.trackPadding;
					short trackX = GameCanvas.getInstance().barX;
					short fX = GameCanvas.getInstance().barTop;
					// The track is split in half: the upper box scrolls up and the lower box
					// scrolls down. Each box is three track widths wide and padded by
					// trackPadding; with barTop 50, barBottom 150 and padding 4, the boxes start
					// at y 46 and 96 and are 54 pixels tall.
					int newY = GameCanvas.getInstance().barBottom - GameCanvas.getInstance().barTop;
					if (GameCanvas.getInstance().wasReleased(trackX - trackWidth,
							fX - trackPadding,
							trackWidth * 3,
							(newY >> 1) + trackPadding)) {
						scrollUp();
					} else if (GameCanvas.getInstance().wasReleased(trackX
							- trackWidth,
							fX + (newY >> 1) - trackPadding,
							trackWidth * 3,
							(newY >> 1)
									+ trackPadding)) {
						scrollDown();
					} else if (GameCanvas.getInstance().consumeTap(trackX
							- trackWidth,
							fX - trackPadding,
							trackWidth * 3,
							(newY >> 1) + trackPadding)) {
						scrollUp();
					} else if (GameCanvas.getInstance().consumeTap(trackX
							- trackWidth,
							fX + (newY >> 1) - trackPadding,
							trackWidth * 3,
							(newY >> 1) + trackPadding)) {
						scrollDown();
					}
				}
			}
		}

	}

	/**
	 * Face -36 sets flags[1] to 100, so its confirm does nothing; -53 and -90 also keep the panel
	 * open.
	 */
	public void handleAction() {
		if (flags[1] == 100)
			return;
		switch (faceType) {
			case -53:
			case -90: {
			break;
			} case -55: {
				// Uses the quest at the cursor in equipList and sends its ID with 1 before closing
				// the panel.
				Quest quest = (Quest) GameData.getInstance().equipList.elementAt(ActionController.getInstance().getCursorIndex());

				GameCanvas.getInstance().setDialogOpen(true);
				PacketSender.getInstance().sendIntIntC(quest.questId, 1);
				reset();
				break;
			} case -56: {
				if (GameData.getInstance().gridList != null) {
					// The list entry is picked by offsetLeft + offsetTop; unlike -55, the panel
					// stays open after sending.
					int index = GameData.getInstance().offsetLeft
							+ GameData.getInstance().offsetTop;
					int num = ((ListEntry) GameData.getInstance().gridList.elementAt(index)).id;

					GameCanvas.getInstance().setDialogOpen(true);
					PacketSender.getInstance().sendIntL(num);
				}
			break;
			} case 8: {
				reset();
				ActionController.getInstance().leave();
				ScreenManager.getInstance().setScreen(3);
				Object o = null;
				// Loads the icon for each item in textLines for the current role before switching
				// to screen 7 and running HUD command 8.
				for (int i = 0; i < GameData.getInstance().textLines.size(); i++) {
					new ItemData();
					ItemData b = (ItemData) GameData.getInstance().textLines.elementAt(i);

					GameHud.getInstance().loadIcon(
							(short) b.itemId,
							ScreenManager.getCurrentRole());
				}

				ScreenManager.getInstance().setScreen((byte) 7);
				GameHud.getInstance().handleCommand((byte) 8);
			break;
			} case 61: {
				// the detail gives way to the learn dialog (or message) that processCommand opens
				reset();
				ActionController.getInstance().processCommand();
				break;
			} default: {
				reset();
			}
		}
	}

	public void finishAction() {
		// The per-face exits run only when GameConfig.speed is 1; reset at the end runs in every
		// case.
		if (GameConfig.speed == 1) {
			if (GameHud.getInstance().listGroups != null)
				GameHud.getInstance().listGroups = null;
			GameData.getInstance().isLoaded = false;
			switch (faceType) {
				case 61: {
					if (ActionController.getInstance().finished) {
						ActionController.getInstance().finished = false;
					}
				break;
				} case -91:
				case -8:
				case -90: {
					ActionController.getInstance().leave();
					break;
				}
				case -53:
					ActionController.getInstance().leave();
					ScreenManager.getInstance().setScreen(4);
					ScreenManager.getInstance().setScreen((byte) 7);
					// After leaving, the -53 list dialog is opened again over the same gridList.
					MenuController.getInstance().openDialog((byte) -53,
							dictOne.get(62),
							GameData.getInstance().gridList,
							(byte) 3,
							true);
					break;
				case -56:
					ActionController.getInstance().leave();
					ScreenManager.getInstance().setScreen((byte) 7);
					MenuController.getInstance().openDialog((byte) -56,
							GameData.getInstance().buildText,
							GameData.getInstance().gridList,
							(byte) 3,
							true);
					break;
				case 8: {
					reset();
					ActionController.getInstance().leave();
					ScreenManager.getInstance().setScreen(3);
					Object o = null;
					for (int i = 0; i < GameData.getInstance().textLines.size(); i++) {
						new ItemData();
						ItemData b = (ItemData) GameData.getInstance().textLines.elementAt(i);

						GameHud.getInstance().loadIcon(
								(short) b.itemId,
								ScreenManager.getCurrentRole());
					}

					ScreenManager.getInstance().setScreen((byte) 7);
					GameHud.getInstance().handleCommand((byte) 8);
					break;
				}
				case -36:
					// Claims the mail at the cursor only once: it sends the ID, marks the entry
					// claimed and reloads the items, so backing out of a claimed mail sends
					// nothing.
					if (!((MailEntry) GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex())).claimed) {
						int mailId = ((MailEntry) GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex())).mailId;

						PacketSender.getInstance().sendGroupTypedValue((byte) 0, mailId);
						((MailEntry) GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex())).claimed = true;
						ActionController.getInstance().loadItems(ActionController.getInstance().getCursorIndex());
					}
					break;
				default:
					break;
			}
		}

		reset();
	}

	public void scrollUp() {
		GameCanvas.getInstance().spacing = 1;
		// No scrolling when every entry fits in the visible rows.
		if (GameConfig.mode > pageCount) {
			return;
		} else {
			Region.pageIndex--;
			scrollOffset--;
			// Clamps both counters together; from offset 1, a scroll up gives 0 and page index 0.
			if (scrollOffset <= 0) {
				scrollOffset = 0;
				Region.pageIndex = 0;
				return;
			}
		}
	}

	public void scrollDown() {
		GameCanvas.getInstance().spacing = 2;
		if (GameConfig.mode > pageCount) {
			return;
		} else {
			// With pageCount 12 and mode 5, the offset stops at 7, so the last row stays at the
			// bottom.
			if (scrollOffset < pageCount - GameConfig.mode) {
				scrollOffset++;
				Region.pageIndex++;
			}
		}
	}
}
