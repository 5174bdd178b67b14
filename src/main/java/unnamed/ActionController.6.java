/*
 * Builds and drives menu screens from the shared GameData singleton and Hero.instance. It renders
 * character info pages as wrapped text, lays out an item entry's description with two selectable
 * regions, and keeps an action list in which every cursor move sends a packet and drops the
 * acted-on entry. The usual order is: setData stores regionList or itemList and sizes the list;
 * initPage(index) lays out one entry and builds the regions and choiceList; updateSelection2 reads
 * the current picks back into currentTitle, currentHint and currentIcon; clearState drops
 * everything. Because region and list state lives in GameData, other screens see and share it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ActionController implements Layer {
	/**
	 * Every label below is fetched once per instance, by a fixed index, while the object is
	 * constructed. Field initializers run top to bottom, so faceDict must stay declared above its
	 * first use at labelSkillBar, or it would still be null there.
	 */
	final TextDict menuDict = new TextDict("MenuUIDict.bin");
	public boolean enabled = false;
	private TextDict faceDict = new TextDict("TempFaceDictTwo.bin");
	public boolean ready;
	private final String menuText2 = menuDict.get(2);
	private final String hintDefault = menuDict.get(7);
	public final String labelNext2 = menuDict.get(8);
	public final String labelCancel2 = menuDict.get(9);
	private final String labelVip = menuDict.get(10);
	private final String backLabel = menuDict.get(11);
	public final String labelName = menuDict.get(12);
	public final String labelDetail = menuDict.get(13);
	private final String labelTitle = menuDict.get(14);
	private final String labelHp = menuDict.get(15);
	private final String labelGold = menuDict.get(16);
	private final String labelFolder = menuDict.get(17);
	private final String labelNote = menuDict.get(18);
	private final String hintLabel = menuDict.get(19);
	private final String labelLevel = menuDict.get(20);
	private final String labelStrength = menuDict.get(21);
	private final String labelDefense = menuDict.get(22);
	private final String labelSpeed = menuDict.get(23);
	private final String labelLuck = menuDict.get(24);
	private final String labelMagic = menuDict.get(25);
	private final String labelRank = menuDict.get(26);
	private final String labelHpCount = menuDict.get(27);
	private final String labelStamina = menuDict.get(28);
	private final String labelSkillBar = faceDict.get(94);
	private final String labelCrit = faceDict.get(95);
	private final String labelBlock = menuDict.get(31);
	private final String labelHighlight = menuDict.get(32);
	private final String labelChat = menuDict.get(33);
	private final String labelTurn = menuDict.get(34);
	private final String labelSkillPoints = menuDict.get(35);
	private final String labelEvade = menuDict.get(36);
	private final String textNone = menuDict.get(37);
	private final String labelRound = menuDict.get(38);
	private final String labelMove = menuDict.get(39);
	private final String labelAttacks = menuDict.get(40);
	private final String labelTaken = menuDict.get(41);
	private final String labelDealt = menuDict.get(42);
	private final String labelRewards = menuDict.get(43);
	private final String labelLoot = menuDict.get(44);
	private final String labelQuests = menuDict.get(45);
	private final String labelItems = menuDict.get(46);
	private final String labelExp = faceDict.get(96);
	private final String emptyText2 = menuDict.get(48);
	private final String labelBonus = menuDict.get(49);
	private final String noneText = menuDict.get(50);
	public final String menuText65 = menuDict.get(65);
	public final String menuText66 = menuDict.get(66);
	public final String menuText90 = menuDict.get(90);
	public final String menuText102 = menuDict.get(102);
	public final String menuText106 = menuDict.get(106);
	public final String menuText110 = menuDict.get(110);
	public final String menuText111 = menuDict.get(111);
	/**
	 * selectedIndex is the row inside the visible page and scrollOffset2 is how many rows the page
	 * has scrolled. moveCursor keeps selectedIndex between 0 and pageRows - 1 and scrolls instead
	 * of leaving that range.
	 */
	public short selectedIndex;
	public short scrollOffset2;
	public byte visibleRows;
	private boolean compact = false;
	public byte pageRows;
	public byte phase;
	public byte mode;
	public String title = "";
	public String[] menuLines;
	private String subtitle = "";
	public String currentHint = "";
	public String currentTitle = "";
	public int currentIcon;
	public String[] itemLabels;
	public String[] wrappedLines;
	public short itemCount2;
	public byte pageCount;
	private String infoText;
	/**
	 * Column inside a row of GameConfig.cellSize cells, wrapped around by moveCursor directions 3
	 * and 4.
	 */
	public byte menuFlag;
	public boolean busy;
	public Vector itemList;
	public Cursor cursor = new Cursor();
	private TextLayout dialogState;
	private LayoutGrid baseLayout;
	/**
	 * Pixel metrics that initPage derives from GameConfig.minY and the font height. columnWidth
	 * and footerY2 end up as the y origins of sideRegion and hoverRegion.
	 */
	int listWidth;
	int gapSize;
	int blockHeight;
	int scrollLimit;
	int panelHeight2;
	int scrollMin;
	int columnWidth;
	int footerY2;
	int scrollStep;
	int rowHeight;
	String hintText3 = menuDict.get(184);
	/**
	 * Both tables alias the entries and subEntries tables of the ItemEntry laid out by initPage
	 * and map Integer keys to ItemData. clearState nulls them.
	 */
	Hashtable cacheByKey;
	Hashtable cacheByIndex;
	private String[] rowLabels;
	private int panelWidth;

	/**
	 * Re-lays out the first region entry through initPage(0), then copies the selected ItemData's
	 * name, level and description into currentTitle, currentIcon and currentHint. This must come
	 * after initPage because initPage also writes currentIcon. Each Hashtable lookup assumes its
	 * key exists; a missing key returns null and the field access throws NullPointerException.
	 */
	public void updateSelection2() {
		this.initPage((short)0);
		byte kind = ((ItemEntry)GameData.getInstance().regionList.elementAt(0)).kind;
		this.subtitle = ((ItemEntry)GameData.getInstance().regionList.elementAt(0)).title;
		int level = 0;
		String displayName = "";
		String description = "";
		byte sideIndex = 0;
		byte hoverIndex = 0;
		// An absent or inactive region leaves its index at 0, so that region's lookup falls back
		// to the key-0 entry.
		if(GameData.getInstance().sideRegion != null && GameData.getInstance().sideRegion.isActive()) {
			sideIndex = GameData.getInstance().sideRegion.getSelectedIndex();
		}

		if(GameData.getInstance().hoverRegion != null && GameData.getInstance().hoverRegion.isActive()) {
			hoverIndex = GameData.getInstance().hoverRegion.getSelectedIndex();
		}

		// Kinds 0 and 1 use both tables, kind 2 only cacheByKey. Any other kind keeps level 0 and
		// empty strings, which then clear the published title and hint.
		switch(kind) {
			case 0:
			case 1:
				// When unscrolled, cacheByKey wins whenever it is present. Once scrollOffset2 is
				// non-zero, only cacheByIndex is consulted.
				if(this.scrollOffset2 == 0) {
					if(this.cacheByKey != null) {
						displayName = ((ItemData)this.cacheByKey.get(new Integer(sideIndex))).displayName;
						level = ((ItemData)this.cacheByKey.get(new Integer(sideIndex))).level;
						description = ((ItemData)this.cacheByKey.get(new Integer(sideIndex))).description;
					} else if(this.cacheByIndex != null) {
						displayName = ((ItemData)this.cacheByIndex.get(new Integer(hoverIndex))).displayName;
						level = ((ItemData)this.cacheByIndex.get(new Integer(hoverIndex))).level;
						description = ((ItemData)this.cacheByIndex.get(new Integer(hoverIndex))).description;
					}
				} else if(this.cacheByIndex != null) {
					displayName = ((ItemData)this.cacheByIndex.get(new Integer(hoverIndex))).displayName;
					level = ((ItemData)this.cacheByIndex.get(new Integer(hoverIndex))).level;
					description = ((ItemData)this.cacheByIndex.get(new Integer(hoverIndex))).description;
				}
				break;
			case 2:
				if(this.cacheByKey != null) {
					displayName = ((ItemData)this.cacheByKey.get(new Integer(sideIndex))).displayName;
					level = ((ItemData)this.cacheByKey.get(new Integer(sideIndex))).level;
					description = ((ItemData)this.cacheByKey.get(new Integer(sideIndex))).description;
				}
		}

		this.currentIcon = level;
		this.currentHint = description;
		this.currentTitle = displayName;
	}

	/**
	 * Resets state, records the list size in itemCount2, and applies the layout states.
	 * setLayoutState(1, 4, 2) is applied last on both paths. The layout call that uses the count
	 * and the cursor index runs only for a non-empty list; null and empty lists both give
	 * itemCount2 = 0.
	 */
	public void setItems(byte kind, Vector items) {
		this.resetState();
		if(items != null && !items.isEmpty()) {
			this.itemCount2 = (short)items.size();
			this.setLayoutState(this.itemCount2, this.getCursorIndex(), (short)this.visibleRows);
			this.setLayoutState(1, 4, 2);
		} else {
			this.itemCount2 = 0;
			this.setLayoutState(1, 4, 2);
		}
	}

	/**
	 * Directions 1 and 2 move by a row, scrolling at the page edges. Directions 3 and 4 move by a
	 * column, wrapping around. Whatever direction value arrives, even one outside 1 to 4, the
	 * method ends by calling removeItem for the resulting row offset.
	 */
	public void moveCursor(byte direction) {
		switch(direction) {
			case 1:
				if(this.selectedIndex > 0) {
					--this.selectedIndex;
				} else if(this.scrollOffset2 != 0) {
					--this.scrollOffset2;
				}
				break;
			case 2:
				// The step is tentative. If it points past the last item (moveDirection - 1), it
				// is undone. If it leaves the page, it is undone and the page scrolls one row
				// instead. With pageRows 5, moving down from row 4 keeps selectedIndex at 4 and
				// raises scrollOffset2 by one.
				++this.selectedIndex;
				if(this.getRowOffset() > GameData.getInstance().moveDirection - 1) {
					--this.selectedIndex;
				} else if(this.selectedIndex > this.pageRows - 1) {
					--this.selectedIndex;
					++this.scrollOffset2;
				}
				break;
			case 3:
				// Wrapping left from column 0 goes to the last column. If that cell lies past the
				// last item, the column is clamped to the partial last row. For example, with
				// cellSize 4 and moveDirection 10, the clamp gives 10 % 4 - 1 = 1.
				--this.menuFlag;
				if(this.menuFlag < 0) {
					this.menuFlag = (byte)(GameConfig.cellSize - 1);
					if(this.getRowOffset() > GameData.getInstance().moveDirection - 1) {
						this.menuFlag = (byte)(GameData.getInstance().moveDirection % GameConfig.cellSize - 1);
					}
				}
				break;
			case 4:
				++this.menuFlag;
				if(this.menuFlag > GameConfig.cellSize - 1 || this.getRowOffset() > GameData.getInstance().moveDirection - 1) {
					this.menuFlag = 0;
				}
		}

		// Modes -35 and -72 take their action code from hintTable, and every other mode takes it
		// from menuTable. The code is passed to removeItem as its action argument, with the row
		// offset as its entry key.
		if(this.mode != -35 && this.mode != -72) {
			this.removeItem(GameData.getInstance().menuTable, this.getRowOffset());
		} else {
			this.removeItem(GameData.getInstance().hintTable, this.getRowOffset());
		}
	}

	/**
	 * Fills infoText and wrappedLines for one info page. It always clears GameData.busy and
	 * currentIcon first, even when page 4 returns early. Page 2 and unknown values append nothing
	 * and leave infoText and wrappedLines unchanged.
	 */
	public void buildInfoText(int page) {
		GameData.getInstance().busy = false;
		this.currentIcon = 0;
		StringBuffer buffer = new StringBuffer();
		switch(page) {
			case 0:
				if(this.compact) {
					buffer.append(this.labelNext2);
					buffer.append(Hero.instance.displayName);
					buffer.append("\n");
					buffer.append(this.labelName);
					buffer.append(Role.getRoleName(Hero.instance.faction));
					buffer.append("\n");
					buffer.append(this.labelCancel2);
					buffer.append(Hero.instance.rage);
					buffer.append("\n");
					buffer.append(this.backLabel);
					// The hero's rank shows faceDict text 100 for rank 1 and text 101 for anything
					// else. Page 4 shows the other role's rank with TextConstants instead.
					buffer.append(Hero.instance.rank == 1? this.faceDict.get(100): this.faceDict.get(101));
					buffer.append("\n");
					buffer.append(this.labelVip);
					buffer.append(Hero.instance.vipLevel == 1? GameConfig.titleText: GameConfig.hintText);
					buffer.append("\n");
				}

				// These pairs print as current/limit. The identity block above them appears only
				// in compact mode.
				buffer.append(this.labelRank);
				buffer.append(Hero.instance.expAmount);
				buffer.append("/");
				buffer.append(Hero.instance.maxHp);
				buffer.append("\n");
				buffer.append(this.labelHpCount);
				buffer.append(Hero.instance.hp);
				buffer.append("/");
				buffer.append(Hero.instance.mp);
				buffer.append("\n");
				buffer.append(this.labelHp);
				buffer.append(Hero.instance.energy);
				buffer.append("/");
				buffer.append(Hero.instance.maxEnergy);
				buffer.append("\n");
				buffer.append(this.labelGold);
				buffer.append(Hero.nextId);
				buffer.append("\n");
				this.appendDetails(buffer, Hero.instance);
				this.infoText = buffer.toString();
				this.wrappedLines = TextUtil.wrapLines(buffer.toString(), this.panelWidth);
				// rowLabels holds the identity values whether or not compact is set, so callers
				// can draw them separately from the wrapped text.
				this.rowLabels = new String[]{Hero.instance.displayName, Role.getRoleName(Hero.instance.faction), "" + Hero.instance.rage, Hero.instance.rank == 1? this.faceDict.get(100): this.faceDict.get(101), Hero.instance.vipLevel == 1? GameConfig.titleText: GameConfig.hintText};
				break;
			// Combat stats, one "label value" line each. Stamina prints as the range
			// manaCost-goldCost.
			case 1:
				buffer.append(this.labelLevel);
				buffer.append(Hero.instance.attackStat);
				buffer.append("\n");
				buffer.append(this.labelStrength);
				buffer.append(Hero.instance.defenseStat);
				buffer.append("\n");
				buffer.append(this.labelSpeed);
				buffer.append(Hero.instance.speedStat);
				buffer.append("\n");
				buffer.append(this.labelDefense);
				buffer.append(Hero.instance.magicStat);
				buffer.append("\n");
				buffer.append(this.labelLuck);
				buffer.append(Hero.instance.luckStat);
				buffer.append("\n");
				buffer.append(this.labelMagic);
				buffer.append(Hero.instance.resistStat);
				buffer.append("\n");
				buffer.append(this.labelStamina);
				buffer.append(Hero.instance.manaCost);
				buffer.append("-");
				buffer.append(Hero.instance.goldCost);
				buffer.append("\n");
				buffer.append(this.labelChat);
				buffer.append(Hero.instance.nameText);
				buffer.append("\n");
				buffer.append(this.labelSkillBar);
				buffer.append(Hero.instance.hitRateText);
				buffer.append("\n");
				buffer.append(this.labelHighlight);
				buffer.append(Hero.instance.dodgeRateText);
				buffer.append("\n");
				buffer.append(this.labelEvade);
				buffer.append(Hero.instance.evadeRateText);
				buffer.append("\n");
				buffer.append(this.labelTurn);
				buffer.append(Hero.instance.turnCount);
				buffer.append("\n");
				buffer.append(this.labelSkillPoints);
				buffer.append(Hero.instance.skillPoints);
				buffer.append("\n");
				buffer.append(this.labelCrit);
				buffer.append(Hero.instance.critRateText);
				buffer.append("\n");
				buffer.append(this.labelBlock);
				buffer.append(Hero.instance.blockRateText);
				buffer.append("\n");
				buffer.append(this.labelMove);
				buffer.append(Hero.instance.moveRange);
				buffer.append("\n");
				buffer.append(this.labelRound);
				buffer.append(Hero.instance.roundCount);
				buffer.append("\n");
				buffer.append(this.labelDealt);
				buffer.append(Hero.instance.damageDealt);
				buffer.append("\n");
				buffer.append(this.labelTaken);
				buffer.append(Hero.instance.damageTaken);
				buffer.append("\n");
				buffer.append(this.labelAttacks);
				buffer.append(Hero.instance.attackCount);
				buffer.append("\n");
				this.infoText = buffer.toString();
				this.wrappedLines = TextUtil.wrapLines(buffer.toString(), this.panelWidth);
				break;
			// Reward and progress totals for the hero, wrapped to panelWidth like pages 0 and 1.
			case 3:
				buffer.append(this.labelRewards);
				buffer.append(Hero.instance.rewardCount);
				buffer.append("\n");
				buffer.append(this.labelLoot);
				buffer.append(Hero.instance.lootCount);
				buffer.append("\n");
				buffer.append(this.labelQuests);
				buffer.append(Hero.instance.questCount);
				buffer.append("\n");
				buffer.append(this.labelItems);
				buffer.append(Hero.instance.itemCount);
				buffer.append("\n");
				buffer.append(this.labelExp);
				buffer.append(Hero.instance.exp);
				buffer.append("\n");
				this.infoText = buffer.toString();
				this.wrappedLines = TextUtil.wrapLines(buffer.toString(), this.panelWidth);
				break;
			case 4:
				// This reads the GameData dialogState, which is a different object from this
				// class's own dialogState field. Without one, the page is left untouched.
				if(GameData.getInstance().dialogState == null) {
					return;
				}

				// Unlike the hero pages, this sets title and currentHint and wraps to
				// GameConfig.minX. infoText keeps whatever value it had before.
				this.title = GameData.getInstance().dialogState.displayName;
				this.currentHint = this.hintDefault;
				buffer.append(this.labelNext2);
				buffer.append(GameData.getInstance().dialogState.displayName);
				buffer.append("\n");
				buffer.append(this.labelName);
				buffer.append(Role.getRoleName(GameData.getInstance().dialogState.faction));
				buffer.append("\n");
				buffer.append(this.labelCancel2);
				buffer.append(GameData.getInstance().dialogState.rage);
				buffer.append("\n");
				buffer.append(this.backLabel);
				buffer.append(GameData.getInstance().dialogState.rank == 1? TextConstants.textOn: TextConstants.textOff);
				buffer.append("\n");
				buffer.append(this.labelVip);
				buffer.append(GameData.getInstance().dialogState.vipLevel == 1? GameConfig.titleText: GameConfig.hintText);
				buffer.append("\n");
				this.appendDetails(buffer, GameData.getInstance().dialogState);
				this.wrappedLines = TextUtil.wrapLines(buffer.toString(), GameConfig.minX);
				this.setLayoutState(1, 4, 2);
		}

	}

	/**
	 * Appends five labelled lines: title, titleText, tag, description and guildName. A null or
	 * empty value prints textNone, so the line count is always five.
	 */
	private void appendDetails(StringBuffer buffer, Role role) {
		buffer.append(this.labelDetail);
		if(role.title != null && !role.title.equals("")) {
			buffer.append(role.title);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
		buffer.append(this.labelTitle);
		if(role.titleText != null && !role.titleText.equals("")) {
			buffer.append(role.titleText);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
		buffer.append(this.labelFolder);
		if(role.tag != null && !role.tag.equals("")) {
			buffer.append(role.tag);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
		buffer.append(this.labelNote);
		if(role.description != null && !role.description.equals("")) {
			buffer.append(role.description);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
		buffer.append(this.hintLabel);
		if(role.guildName != null && !role.guildName.equals("")) {
			buffer.append(role.guildName);
		} else {
			buffer.append(this.textNone);
		}

		buffer.append("\n");
	}

	/**
	 * Lays out regionList entry index. It computes pixel metrics, builds sideRegion from
	 * subEntries and hoverRegion from entries, registers every item id with GameHud, wraps the
	 * description into dialogState, builds choiceList runs and itemLabels, and picks a layout
	 * state. resetState and phase = 0 come last. regionList must be populated, for example by
	 * setData(…, true), and baseLayout must be set by the time cellAt is called.
	 */
	public void initPage(short index) {
		this.initLayout();
		TextUtil.showPageButtons = true;
		// screen layout in pixels
		this.listWidth = GameConfig.minY - 38 - 30 >> 1;
		this.gapSize = 10;
		this.blockHeight = 40;
		this.scrollLimit = 38 + this.listWidth + 2;
		this.panelHeight2 = this.baseLayout.cellAt(2, 1).getHeight() - 12 - 8;
		this.scrollMin = this.listWidth - 2;
		this.scrollStep = 24;
		this.columnWidth = this.scrollLimit + this.scrollMin - 44 - GameConfig.fontHeight - 8;
		this.footerY2 = this.columnWidth + this.scrollStep + GameConfig.fontHeight;
		this.rowHeight = this.scrollLimit;
		int left = this.gapSize + 4;
		// Small screens move the first region down and the second one up, and widen the left
		// margin by hintText3's width. With minY 240 and fontHeight 16: columnWidth = 142 + 8 =
		// 150 and footerY2 = 174.
		if(GameConfig.minY <= 240) {
			this.columnWidth = this.columnWidth + GameConfig.fontHeight - 8;
			this.footerY2 = this.columnWidth + this.scrollStep;
			left += GameConfig.defaultFont.stringWidth(this.hintText3);
		}

		this.cacheByKey = ((ItemEntry)GameData.getInstance().regionList.elementAt(index)).entries;
		this.cacheByIndex = ((ItemEntry)GameData.getInstance().regionList.elementAt(index)).subEntries;
		// Each row is scrollStep (24) pixels tall, so the region height is the item count times
		// 24. With an empty or absent table, the previous sideRegion in GameData is left as it
		// was.
		if(this.cacheByIndex != null && this.cacheByIndex.size() != 0) {
			GameData.getInstance().sideRegion = new Region(left, this.columnWidth, this.cacheByIndex.size() * this.scrollStep, this.scrollStep, this.cacheByIndex.size(), false);
			GameData.getInstance().sideRegion.setItemCount(this.cacheByIndex.size());
			GameData.playerState.setEnabled(true);
			if(this.cacheByIndex != null) {
				Enumeration enumeration = this.cacheByIndex.elements();
				while(enumeration.hasMoreElements()) {
					ItemData data = (ItemData)enumeration.nextElement();
					String description = data.description;
					short id = data.id;
					// Every listed item id is recorded against the current screen id. releaseItems
					// records the same ids again when the entry is released.
					GameHud.getInstance().addRecord(id, ScreenManager.currentId());
				}
			}
		}

		if(this.cacheByKey != null && this.cacheByKey.size() != 0) {
			// This bump comes after sideRegion has been built, so it changes only later uses of
			// columnWidth. hoverRegion is placed at footerY2.
			if(GameConfig.minY <= 240) {
				this.columnWidth += GameConfig.fontHeight;
			}

			GameData.getInstance().hoverRegion = new Region(left, this.footerY2, this.cacheByKey.size() * this.scrollStep, this.scrollStep, this.cacheByKey.size(), false);
			GameData.getInstance().hoverRegion.setItemCount(this.cacheByKey.size());
			GameData.playerState.setEnabled(true);
			if(this.cacheByKey != null) {
				Enumeration enumeration = this.cacheByKey.elements();
				while(enumeration.hasMoreElements()) {
					ItemData data = (ItemData)enumeration.nextElement();
					String description = data.description;
					short id = data.id;
					GameHud.getInstance().addRecord(id, ScreenManager.currentId());
				}
			}
		}

		ItemEntry entry = (ItemEntry)GameData.getInstance().regionList.elementAt(index);
		// choiceList starts empty on every call, so runs from a previously laid-out entry never
		// carry over.
		GameData.getInstance().choiceList = new Vector(1, 1);
		this.currentIcon = this.colorFor(entry.itemId);
		this.subtitle = entry.title;
		String expanded = TextUtil.expandPlaceholders(entry.description);
		// The TextLayout is created once and reused until clearState nulls it.
		if(this.dialogState == null) {
			this.dialogState = new TextLayout();
		}

		this.dialogState.layoutText(this.menuDict.get(9) + entry.itemId + "\n" + expanded, 0, TextUtil.getInnerRightEdge());
		this.pageCount = (byte)this.dialogState.lineCount;
		// lines and lineFlags are parallel arrays, so lineFlags must be at least as long as lines.
		// A flagged line gets the menuDict 189 suffix on every wrapped part and is drawn in
		// colorPalette[0]; other lines use colour 0.
		if(entry.lines != null) {
			for(byte line = 0; line < entry.lines.length; ++line) {
				String[] wrapped = TextUtil.wrapLines(entry.lines[line], TextUtil.getRightEdge());

				for(byte part = 0; part < wrapped.length; ++part) {
					TextRun run = new TextRun();
					run.text = wrapped[part] + (entry.lineFlags[line] == 1?this.menuDict.get(189):"");
					run.color = entry.lineFlags[line] == 1? GameConfig.colorPalette[0]:0;
					GameData.getInstance().choiceList.addElement(run);
				}
			}

			// This adds the number of source lines plus one, not the number of wrapped parts. The
			// byte cast wraps counts above 127.
			this.pageCount += (byte)(entry.lines.length + 1);
		}

		// When both count and bonus are zero, itemLabels keeps its previous value. For count 3 and
		// bonus 50, the label is noneText + emptyText2 + "3 " + labelBonus + "50".
		if(entry.count != 0 || entry.bonus != 0) {
			this.itemLabels = new String[1];
			this.itemLabels[0] = this.noneText;
			if(entry.count != 0) {
				this.itemLabels[0] = this.itemLabels[0] + this.emptyText2 + entry.count + " ";
			}

			if(entry.bonus != 0) {
				int start = 0;
				int bonus = entry.bonus;
				this.itemLabels[0] = this.itemLabels[0] + this.labelBonus + bonus;
			}
		}

		// Kinds 1 and 2 have their own layout states. Otherwise a missing or flagged first line
		// gives 100, and the rest give 20. A non-null but empty lineFlags array throws here.
		if(entry.kind == 1) {
			this.setLayoutState(1, 12, 2);
		} else if(entry.kind == 2) {
			this.setLayoutState(1, 13, 2);
		} else if(entry.lineFlags == null || entry.lineFlags[0] == 1) {
			this.setLayoutState(1, 100, 2);
		} else if(entry.lineKinds[0] == 1) {
			this.setLayoutState(1, 20, 2);
		} else {
			this.setLayoutState(1, 20, 2);
		}

		this.resetState();
		this.phase = 0;
	}

	/**
	 * Drops this screen's lists, caches and regions, both locally and in GameData. After this,
	 * regionList is null, so initPage, updateSelection2 and removeItem with a non-zero action need
	 * setData(…, true) to run again first.
	 */
	public void clearState() {
		this.itemLabels = null;
		this.wrappedLines = null;
		GameData.getInstance().choiceList = null;
		GameData.getInstance().regionList = null;
		this.cacheByKey = null;
		this.cacheByIndex = null;
		GameData.getInstance().sideRegion = null;
		GameData.getInstance().hoverRegion = null;
		GameData.playerState.setEnabled(false);
		if(this.dialogState != null) {
			this.dialogState = null;
		}

	}

	/**
	 * Resets the row selection and records every item id of the three tables of entry index with
	 * GameHud under the current screen id.
	 */
	public void releaseItems(short index, boolean flag) {
		this.selectedIndex = 0;
		ItemEntry entry = (ItemEntry)GameData.getInstance().regionList.elementAt(index);
		Hashtable entries = entry.entries;
		Hashtable subEntries = entry.subEntries;
		Hashtable extraEntries = entry.extraEntries;
		if(entries != null) {
			byte size = (byte)entries.size();

			// The loop assumes the keys are exactly the Integers 0 to size - 1. A gap makes get
			// return null and throw. The byte size wraps for more than 127 entries.
			for(byte i = 0; i < size; ++i) {
				short id = ((ItemData)entries.get(new Integer(i))).id;
				GameHud.getInstance().addRecord(id, ScreenManager.currentId());
			}
		}

		if(subEntries != null) {
			byte size = (byte)subEntries.size();

			for(byte i = 0; i < size; ++i) {
				short id = ((ItemData)subEntries.get(new Integer(i))).id;
				GameHud.getInstance().addRecord(id, ScreenManager.currentId());
			}
		}

		if(extraEntries != null) {
			byte size = (byte)extraEntries.size();

			for(byte i = 0; i < size; ++i) {
				short id = ((ItemData)extraEntries.get(new Integer(i))).id;
				GameHud.getInstance().addRecord(id, ScreenManager.currentId());
			}
		}

	}

	/**
	 * Reports the action on the last ActionEntry of GameData.itemList, then removes that entry's
	 * value from the root entry's parallel arrays. It does nothing when GameData.itemList is null;
	 * this checks the GameData list, not this class's own itemList.
	 */
	public void removeItem(byte action, byte entryKey) {
		if(GameData.getInstance().itemList == null) {
			return;
		}

		ActionEntry lastEntry = (ActionEntry)GameData.getInstance().itemList.elementAt(GameData.getInstance().itemList.size() - 1);
		if(action == 0) {
			PacketSender.getInstance().sendCredentials(GameData.getInstance().mainMenu.roleId, lastEntry.targetId, lastEntry.value);
		} else {
			// The extra value sent is the ItemData value stored under entryKey in the first region
			// entry, or 0 when that entry has no table.
			ItemEntry entry = (ItemEntry)GameData.getInstance().regionList.elementAt(0);
			if(entry.entries == null) {
				PacketSender.getInstance().sendStringsShort(GameData.getInstance().mainMenu.roleId, lastEntry.targetId, lastEntry.value, 0);
			} else {
				ItemData data = (ItemData)entry.entries.get(new Integer(entryKey));
				PacketSender.getInstance().sendStringsShort(GameData.getInstance().mainMenu.roleId, lastEntry.targetId, lastEntry.value, data.value);
			}
		}

		ActionEntry root = (ActionEntry)GameData.getInstance().itemList.elementAt(0);
		int[] ids = root.ids;
		String[] names = root.names;
		short[] kinds = root.kinds;
		ActionEntry[][] children = root.children;
		int[] newIds = null;
		String[] newNames = null;
		short[] newKinds = null;
		ActionEntry[][] newChildren = null;
		this.itemCount2 = 0;
		// With no ids, or only one, all four arrays become null and itemCount2 stays 0.
		if(ids != null && ids.length > 1) {
			this.itemCount2 = (short)(ids.length - 1);
			newIds = new int[ids.length - 1];
			newNames = new String[ids.length - 1];
			newKinds = new short[ids.length - 1];
			newChildren = new ActionEntry[ids.length - 1][];
			byte count = 0;

			// copy every entry except the one just acted on
			for(byte i = 0; i < ids.length; ++i) {
				// This assumes exactly one id equals lastEntry.value. With none, the last copy
				// lands past the shortened arrays and throws ArrayIndexOutOfBoundsException. With
				// several, all of them are dropped and the tail keeps default values. For example,
				// ids {5, 7, 9} with value 7 become {5, 9}, and itemCount2 becomes 2.
				if(ids[i] != lastEntry.value) {
					newIds[count] = ids[i];
					newNames[count] = names[i];
					newKinds[count] = kinds[i];
					newChildren[count] = children[i];
					++count;
				}
			}
		}

		root.ids = newIds;
		root.names = newNames;
		root.kinds = newKinds;
		root.children = newChildren;
		// The visible labels now share the new names array with the root entry.
		this.itemLabels = newNames;
		this.setLayoutState(1, 100, 100);
		this.popState();
	}

	/**
	 * Stores the vector as GameData.regionList or as this class's itemList, picks the layout
	 * state, then sizes the list. Both checks below read the current state of both lists, not only
	 * the one just stored.
	 */
	public void setData(Vector data, boolean toRegions) {
		if(toRegions) {
			GameData.getInstance().regionList = data;
		} else {
			this.itemList = data;
		}

		if(this.mode == -48) {
			if(this.itemList != null) {
				this.setLayoutState(1, 4, 2);
			} else {
				this.setLayoutState(1, 100, 2);
			}
		} else {
			this.setLayoutState(1, 4, 2);
		}

		this.busy = true;
		// busy was set just above, so only the list checks decide whether this block runs.
		if(this.busy && GameData.getInstance().regionList != null && !GameData.getInstance().regionList.isEmpty()) {
			// Rows that fit below the cursor area, after a 31-pixel margin and two font lines.
			// With minY 320, extent 40 and fontHeight 16: (320 - 40 - 31 - 32) / 16 = 13 rows.
			this.visibleRows = (byte)((GameConfig.minY - this.cursor.extent - 31 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
			this.itemCount2 = (short)GameData.getInstance().regionList.size();
		}

		// When itemList is also non-empty, its size overrides the regionList count set above, even
		// on a call that stored regionList.
		if(this.busy && this.itemList != null && !this.itemList.isEmpty()) {
			this.visibleRows = (byte)((GameConfig.minY - this.cursor.extent - 31 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
			this.itemCount2 = (short)this.itemList.size();
		}

	}
}
