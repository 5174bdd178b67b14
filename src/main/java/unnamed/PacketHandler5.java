/*
 * Decodes the bodies of server packets. handlePacket switches on a short command id, reads that
 * command's fields in a fixed order from the DataInputStream, and writes the results into shared
 * singletons such as the GameData tables, Hero.instance, GameHud and ActionController. Many
 * commands build an item table, either inline or through PacketHandler.readEntryTable, and publish
 * it only while a matching menu is active according to GameHud.isActiveMenu, so the current UI
 * state decides whether the data is kept. Reads are strictly sequential, so each case's read order
 * is the wire layout for that command. Any exception is caught and printed, and the command id is
 * returned either way.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PacketHandler5 {
	
	/**
	 * Captured once when the handler is constructed, so a later reassignment of
	 * GameContext.stringTable is not seen by this instance. Every user-facing text below is
	 * assembled from strings.get(n) fragments around the packet values.
	 */
	private StringTable strings = GameContext.stringTable;
	
	// Reads the body of one server packet selected by its command id; always returns the command id.
	public short handlePacket(DataInputStream dis, short cmd) {
		// A single try covers every case, so an IOException from a short packet or a runtime error
		// stops the rest of that case only. Any shared state updated before the failure stays
		// changed.
		try {
			switch (cmd) {
				case 1026 : {
					// All five fields (int, short, int, int, short, which is 16 bytes) are read
					// before the unit lookup, so the stream is fully consumed even when npcTable
					// is null or the id is unknown.
					int unitId = dis.readInt();
					short level = dis.readShort();
					int hp = dis.readInt();
					int mp = dis.readInt();
					short skillPoints = dis.readShort();
					if (GameData.getInstance().npcTable != null) {
						Unit unit = (Unit) GameData.getInstance().npcTable.get(new Integer(unitId));
						if (unit != null) {
							unit.addTask((byte) 3, (byte) 3);
							unit.level = level;
							// hp and maxHp both take the received value, so the unit ends up at
							// full health. hpChange is set to -1 on every such update.
							unit.hp = hp;
							unit.maxHp = hp;
							unit.hpChange = -1;
							// mp is overwritten only when the unit's fillMp flag is set; maxMp is
							// updated regardless.
							if (unit.fillMp)
								unit.mp = mp;
							unit.maxMp = mp;
							// For the hero, the skill points, the HUD rating digits and a message
							// shown both on screen and in chat are updated, and the early return
							// skips the iconIndexes update below.
							if (unit.unitId == Hero.instance.unitId) {
								Hero.instance.skillPoints = skillPoints;
								GameHud.getInstance().ratingDigits = GameHud.getInstance().toDigits(unit.level);
								GameCanvas.getInstance().showMessageDelayed(strings.get(46) + level + strings.get(13), 16642234);
								GameHud.getInstance().addChatMessage(strings.get(46) + level + strings.get(13), (byte) 4);
								// The tab is rebuilt only when a map layer exists and the
								// controller is in mode -7; otherwise the new values are picked up
								// the next time the tab is built.
								if (GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getMode() == -7)
									ActionController.getInstance().rebuildTab();
								return cmd;
							}
							// Reached only for non-hero units; their level digits go to
							// iconIndexes rather than ratingDigits.
							GameHud.getInstance().iconIndexes = GameHud.getInstance().toDigits(unit.level);
						}
					}
					return cmd;
				}
				case 1027 : {
					// gainType 1 shows a floating number, gainType 2 shows a signed on-screen
					// message, and any other type changes the money silently.
					byte gainType = dis.readByte();
					int amount = dis.readInt();
					if (gainType == 1) {
						GameHud.getInstance().addFloatingNumber(amount, 1);
					} else if (gainType == 2) {
						// A zero amount takes the else branch, so it is shown with the loss text
						// strings.get(45) and the value 0.
						if (amount > 0)
							GameCanvas.getInstance().showMessageDelayed(strings.get(44) + amount, 16642234);
						else
							GameCanvas.getInstance().showMessageDelayed(strings.get(45) + (-amount), 16642234);
					}
					// The signed delta is applied and the result is floored at zero. For example,
					// money 50 with amount -80 gives -30, which is clamped to 0.
					Hero.money += amount;
					if (Hero.money < 0)
						Hero.money = 0;
					return cmd;
				}
				case 1028 : {
					byte gainType = dis.readByte();
					// expGain is the delta used for display, and experience is the new absolute
					// total assigned directly to the hero.
					int expGain = dis.readInt();
					int experience = dis.readInt();
					if (gainType == 1)
						GameHud.getInstance().addFloatingNumber(expGain, 0);
					else if (gainType == 2)
						GameCanvas.getInstance().showMessageDelayed(strings.get(43) + expGain, 16642234);
					// The chat line is added for every gainType, unlike the floating number and
					// the on-screen message.
					GameHud.getInstance().addChatMessage(strings.get(43) + expGain, (byte) 0);
					Hero.instance.experience = experience;
					// experienceMax is the fourth field on the wire and is read only after the
					// display calls. Moving this read would not shift the layout, but adding reads
					// before it would.
					Hero.instance.experienceMax = dis.readInt();
					if (GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getMode() == -7)
						ActionController.getInstance().rebuildTab();
					return cmd;
				}
				case 23813 : {
					byte soundVolume = dis.readByte();
					Logger.getInstance().log("_readType :" + soundVolume);
					byte direction = dis.readByte();
					// The first byte selects the table layout passed to readEntryTable: 0 reads
					// layout 6, and any other value reads layout 7.
					Hashtable dataTable = PacketHandler.getInstance().readEntryTable(dis, (byte) (soundVolume == 0 ? 6 : 7), true);
					GameData.getInstance().soundVolume = soundVolume;
					GameData.getInstance().moveDirection = direction;
					if (dataTable != null) {
						// Each entry's count field serves as the icon id to preload, with the
						// screen manager's current label as the icon group.
						Enumeration k = dataTable.elements();
						while (k.hasMoreElements()) {
							ItemData itemData = (ItemData) k.nextElement();
							GameHud.getInstance().loadIcon(itemData.count, ScreenManager.getLabel());
						}
					}
					// Assigned even when the table is null, which clears any previous menuTable.
					GameData.getInstance().menuTable = dataTable;
					// isSoundEnabled acts as a one-shot flag. Only the first such packet after it
					// is set switches to screen 7 and sends HUD command 9, and then the flag is
					// cleared.
					if (GameData.getInstance().isSoundEnabled) {
						ScreenManager.getInstance().switchTo((byte) 7);
						GameHud.getInstance().handleCommand((byte) 9);
						GameData.getInstance().isSoundEnabled = false;
					}
					return cmd;
				}
				case 14850 : {
					int uniqueId = dis.readInt();
					int entityType = dis.readByte();
					if (GameData.getInstance().npcTable != null) {
						Unit player = (Unit) GameData.getInstance().npcTable.get(new Integer(uniqueId));
						// The trailing fields are consumed only for a known unit whose type is not
						// 1. Type 2 discards a short and two bytes; type 3 reads the same layout
						// but uses the last byte as a stateTable key.
						if (player != null && entityType != 1) {
							if (entityType == 2) {
								dis.readShort();
								dis.readByte();
								dis.readByte();
							} else if (entityType == 3) {
								dis.readShort();
								dis.readByte();
								byte effectSlot = dis.readByte();
								// Removing the slot also drops the hero's cached attribute table,
								// and the selection is then re-applied to the updated stateTable
								// at the soft-key bar's current index.
								GameData.getInstance().stateTable.remove(new Integer(effectSlot));
								Hero.instance.attributes = null;
								ActionController.getInstance().selectEntry(GameData.getInstance().stateTable, ActionController.getInstance().softKeyBar.getSelectedIndex());
							}
						}
					}
					return cmd;
				}
				case 14871 : {
					dis.readByte();
					// The count is a signed byte, so values above 127 arrive negative and the loop
					// runs zero times.
					byte attributeCount = dis.readByte();
					Hashtable attributeTable = new Hashtable();
					// Each record is index, item id, two ints, two UTF strings and three shorts in
					// that order. Records sharing an index overwrite one another in both tables,
					// so the last one wins.
					for (int i = 0; i < attributeCount; i++) {
						ItemData attribute = new ItemData();
						attribute.index = dis.readByte();
						attribute.itemId = dis.readInt();
						attribute.extraA = dis.readInt();
						attribute.extraB = dis.readInt();
						attribute.label = dis.readUTF();
						attribute.name = dis.readUTF();
						attribute.count = dis.readShort();
						attribute.level = dis.readShort();
						attribute.rarity = dis.readShort();
						GameHud.getInstance().loadIcon(attribute.count, "prop");
						attributeTable.put(new Integer(attribute.index), attribute);
						GameData.getInstance().stateTable.put(new Integer(attribute.index), attribute);
					}
					// The hero's attribute table is replaced only when at least one record
					// arrived; an empty packet leaves the previous attributes in place.
					if (attributeTable != null && !attributeTable.isEmpty() && Hero.instance != null)
						Hero.instance.attributes = attributeTable;
					return cmd;
				}
				case 14875 : {
					dis.readByte();
					// Same record layout as command 14871, but the entries are merged into
					// GameData.flagMap and attached to dialogState instead of the hero.
					byte attributeCount = dis.readByte();
					Hashtable attributeTable = new Hashtable();
					for (int i = 0; i < attributeCount; i++) {
						ItemData attribute = new ItemData();
						attribute.index = dis.readByte();
						attribute.itemId = dis.readInt();
						attribute.extraA = dis.readInt();
						attribute.extraB = dis.readInt();
						attribute.label = dis.readUTF();
						attribute.name = dis.readUTF();
						attribute.count = dis.readShort();
						attribute.level = dis.readShort();
						attribute.rarity = dis.readShort();
						GameHud.getInstance().loadIcon(attribute.count, "prop");
						attributeTable.put(new Integer(attribute.index), attribute);
						GameData.getInstance().flagMap.put(new Integer(attribute.index), attribute);
					}
					if (attributeTable != null && !attributeTable.isEmpty() && GameData.getInstance().dialogState != null)
						GameData.getInstance().dialogState.attributes = attributeTable;
					return cmd;
				}
				case 7425 : {
					// The type byte serves both as the stored alignment and as the layout passed
					// to readEntryTable; the string and the byte in between are skipped.
					byte entryType = dis.readByte();
					dis.readUTF();
					GameData.getInstance().alignment = entryType;
					dis.readByte();
					Hashtable hateList = PacketHandler.getInstance().readEntryTable(dis, entryType, false);
					// On success the whole stateTable is replaced rather than merged, and pending
					// messages are cleared first. A null result leaves the old table untouched.
					if (hateList != null) {
						PacketHandler.getInstance().clearMessages();
						GameData.getInstance().stateTable = hateList;
						GameHud.getInstance().checkLowHealth();
					}
					return cmd;
				}
				case 7426 : {
					byte tableType = dis.readByte();
					dis.readUTF();
					byte tableLayout = dis.readByte();
					GameData.getInstance().moveDirection = tableLayout;
					// The table is read before the menu check, so the packet is consumed even when
					// menu 10 is closed and the data is then discarded.
					Hashtable tableData = PacketHandler.getInstance().readEntryTable(dis, tableType, true);
					if (GameHud.getInstance().isActiveMenu(10)) {
						GameData.getInstance().moveDirection = tableLayout;
						if (tableData != null) {
							Enumeration k = tableData.elements();
							while (k.hasMoreElements()) {
								ItemData entry = (ItemData) k.nextElement();
								if (GameData.getInstance().hintTable != null) {
									// Each entry's amount is reduced by every hintTable item whose
									// sourceIndex equals the entry's index. For example, entry
									// index 4 with amount 10 and two hints for source 4 with
									// amounts 3 and 2 ends with amount 5.
									int entryCount = entry.index;
									Enumeration z = GameData.getInstance().hintTable.elements();
									while (z.hasMoreElements()) {
										ItemData pickup = (ItemData) z.nextElement();
										if (entryCount == pickup.sourceIndex)
											entry.amount -= pickup.amount;
									}
								}
								GameHud.getInstance().loadIcon(entry.count, ScreenManager.getLabel());
							}
						}
						// Menu 10 is checked again after the icon loads; the table is published
						// and the view reloaded only if the menu is still active, otherwise
						// imageTable is cleared.
						if (GameHud.getInstance().isActiveMenu(10)) {
							PacketHandler.getInstance().clearMessages();
							GameData.getInstance().menuTable = tableData;
							ActionController.getInstance().reloadCurrent();
							return cmd;
						}
						GameData.getInstance().imageTable = null;
					}
					return cmd;
				}
				case 7430 :
				case 7429 :
				case 7427 :
				case 7444 : {
					// Four commands share one layout: type byte, skipped string, layout byte, then
					// an entry table. They differ only in which menu must be active to accept the
					// data.
					byte panelType = dis.readByte();
					dis.readUTF();
					GameData.getInstance().alignment = panelType;
					byte panelLayout = dis.readByte();
					boolean panelVisible = false;
					// Command 7427 maps to menu 36, 7430 to 37, 7429 to 38 and 7444 to 39. 7427
					// and 7444 are also accepted in controller mode -81 when listMode is 1 or 4
					// respectively.
					if (cmd == 7427) {
						panelVisible = GameHud.getInstance().isActiveMenu(36);
						if (ActionController.getInstance().getMode() == -81 && ActionController.listMode == 1)
							panelVisible = true;
						
					} else if (cmd == 7430) {
						panelVisible = GameHud.getInstance().isActiveMenu(37);
					
					} else if (cmd == 7429) {
						panelVisible = GameHud.getInstance().isActiveMenu(38);
						
					} else if (cmd == 7444) {
						panelVisible = GameHud.getInstance().isActiveMenu(39);
						if (ActionController.getInstance().getMode() == -81 && ActionController.listMode == 4)
							panelVisible = true;
					}
					// The entry table is read only when the panel is visible; otherwise the case
					// returns with that part of the packet unread.
					if (panelVisible) {
						PacketHandler.getInstance().clearMessages();
						Hashtable panelData = PacketHandler.getInstance().readEntryTable(dis, panelType, true);
						GameData.getInstance().moveDirection = panelLayout;
						// In mode -81 the main region's index is left alone, and the selection
						// step further down is skipped as well.
						if (ActionController.getInstance().getMode() != -81)
							GameData.getInstance().mainRegion.setIndex(panelLayout);
						if (panelData != null) {
							Enumeration k = panelData.elements();
							while (k.hasMoreElements()) {
								ItemData entry = (ItemData) k.nextElement();
								if (GameData.getInstance().hintTable != null) {
									// Same hint subtraction as command 7426: amounts claimed by
									// matching hintTable items are deducted per entry index.
									int entryCount = entry.index;
									Enumeration z = GameData.getInstance().hintTable.elements();
									while (z.hasMoreElements()) {
										ItemData pickup = (ItemData) z.nextElement();
										if (entryCount == pickup.sourceIndex)
											entry.amount -= pickup.amount;
									}
								}
								GameHud.getInstance().loadIcon(entry.count, ScreenManager.getLabel());
							}
						}
						// Visibility is recomputed with the same rules after the icons are loaded,
						// and the table is published only if the panel is still visible.
						if (cmd == 7427) {
							panelVisible = GameHud.getInstance().isActiveMenu(36);
							if (ActionController.getInstance().getMode() == -81 && ActionController.listMode == 1)
								panelVisible = true;
							
						} else if (cmd == 7430) {
							panelVisible = GameHud.getInstance().isActiveMenu(37);
						
						} else if (cmd == 7429) {
							panelVisible = GameHud.getInstance().isActiveMenu(38);
							
						} else if (cmd == 7444) {
							panelVisible = GameHud.getInstance().isActiveMenu(39);
							if (ActionController.getInstance().getMode() == -81 && ActionController.listMode == 4)
								panelVisible = true;
						}
						if (panelVisible) {
							GameData.getInstance().menuTable = panelData;
							if (ActionController.getInstance().getMode() != -81)
								ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getIndex());
						} else
							GameData.getInstance().imageTable = null;
					}
					return cmd;
				}
				case 7479 : {
					byte bannerId = dis.readByte();
					GameData.getInstance().alignment = bannerId;
					dis.readUTF();
					// The record count byte is also stored as moveDirection; the byte after it is
					// skipped.
					byte count = dis.readByte();
					GameData.getInstance().moveDirection = count;
					dis.readByte();
					Hashtable bannerData = new Hashtable();
					// The records are parsed only when menu 45 is active with cursorState 5.
					// Otherwise they stay unread and imageTable is cleared.
					boolean bannerList = GameHud.getInstance().isActiveMenu(45) && ActionController.getInstance().cursorState == 5;
					if (bannerList) {
						for (int i = 0; i < count; i++) {
							ItemData bannerItem = new ItemData();
							bannerItem.index = dis.readByte();
							bannerItem.itemId = dis.readInt();
							bannerItem.count = dis.readShort();
							bannerItem.name = dis.readUTF();
							// The wire boolean is stored as a byte flag, 1 for true and 0 for
							// false.
							bannerItem.flag = (byte) (dis.readBoolean() ? 1 : 0);
							// Records whose index, item id or icon count is -1 are dropped, so
							// they neither enter the table nor trigger an icon load.
							if (bannerItem.index != -1 && bannerItem.itemId != -1 && bannerItem.count != -1 && (bannerItem.name != null || bannerItem.name.equals(""))) {
								bannerData.put(new Integer(bannerItem.index), bannerItem);
								GameHud.getInstance().loadIcon(bannerItem.count, ScreenManager.getLabel());
							}
						}
					}
					if (bannerList) {
						GameData.getInstance().menuTable = bannerData;
						ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getIndex());
					} else
						GameData.getInstance().imageTable = null;
					return cmd;
				}
				case 3848 : {
					int groupId = dis.readInt();
					int questId = dis.readInt();
					byte questState = dis.readByte();
					String questTitle = dis.readUTF();
					// The quest title is queued as a message whether or not the quest view is
					// open.
					GameCanvas.getInstance().enqueueMessage(questTitle);
					if (GameHud.getInstance().isActiveMenu(-127) && GameData.getInstance().regionList != null) {
						// The labeled break leaves both loops after the first group and quest id
						// match, so at most one task line is updated and the page re-initialised
						// once.
						loopA: for (int j = 0; j < GameData.getInstance().regionList.size(); j++) {
							ItemEntry currentItem = (ItemEntry) GameData.getInstance().regionList.elementAt(j);
							if (currentItem.id == groupId) {
								for (int k = 0; k < currentItem.texts.length; k++) {
									if (currentItem.ids[k] == questId) {
										currentItem.texts[k] = questTitle;
										currentItem.states[k] = questState;
										ActionController.getInstance().initPage((short) 0);
										break loopA;
									}
								}
							}
						}
					}
					// The completion byte is the last field on the wire and is read even when no
					// quest line matched. A value of 1 marks the first exitList entry with this
					// group id as done and announces its title.
					boolean batchComplete = dis.readByte() == 1;
					if (batchComplete && GameData.getInstance().exitList != null) {
						for (byte k = 0; k < GameData.getInstance().exitList.size(); k++)
							if (((ItemEntry) GameData.getInstance().exitList.elementAt(k)).id == groupId) {
								GameCanvas.getInstance().enqueueMessage(strings.get(51) + ((ItemEntry) GameData.getInstance().exitList.elementAt(k)).title + strings.get(52));
								((ItemEntry) GameData.getInstance().exitList.elementAt(k)).done = true;
								break;
							}
					}
					return cmd;
				}
				case 3857 : {
					byte changeType = dis.readByte();
					int changeId = dis.readInt();
					String changeName = dis.readUTF();
					// Type 1 adds an entry; only this type carries the four extra fields (chapter
					// short, done byte, mission byte, remaining-time int) read below.
					if (changeType == 1) {
						GameCanvas.getInstance().enqueueMessage(strings.get(48) + changeName + strings.get(51));
						short chapterNo = dis.readShort();
						boolean challengeDone = dis.readByte() == 1;
						byte missionType = dis.readByte();
						int remainingTime = dis.readInt();
						ItemEntry challenge = new ItemEntry();
						challenge.id = changeId;
						challenge.title = changeName;
						challenge.kind = chapterNo;
						challenge.done = challengeDone;
						challenge.priority = missionType;
						challenge.number = remainingTime;
						// exitList is created on first use with capacity and increment 1, since
						// other cases leave it null when empty.
						if (GameData.getInstance().exitList == null)
							GameData.getInstance().exitList = new Vector(1, 1);
						GameData.getInstance().exitList.addElement(challenge);
						if (GameHud.getInstance().isActiveMenu(63)) {
							PacketHandler.getInstance().clearMessages();
							ActionController.getInstance().refreshItems();
						}
					} else {
						// Type 3 uses the strings.get(49) wording and any other non-1 type uses
						// strings.get(50); both then remove the entry.
						if (changeType == 3)
							GameCanvas.getInstance().enqueueMessage(strings.get(49) + changeName + strings.get(51));
						else
							GameCanvas.getInstance().enqueueMessage(strings.get(50) + changeName + strings.get(51));
						if (GameData.getInstance().exitList != null) {
							for (int i = 0; i < GameData.getInstance().exitList.size(); i++)
								if (((ItemEntry) GameData.getInstance().exitList.elementAt(i)).id == changeId) {
									// Only the first entry with a matching id is removed. The list
									// is set back to null once it empties, so every reader of
									// exitList must handle null.
									GameData.getInstance().exitList.removeElementAt(i);
									if (GameData.getInstance().exitList.isEmpty())
										GameData.getInstance().exitList = null;
									if (GameHud.getInstance().isActiveMenu(63)) {
										PacketHandler.getInstance().clearMessages();
										ActionController.getInstance().refreshItems();
									}
									break;
								}
						}
						
					}
					return cmd;
				}
				case 3856 : {
					byte dataOwner = dis.readByte();
					int dataId = dis.readInt();
					ItemEntry dataEntryA = new ItemEntry();
					// The title and kind are copied from the matching exitList entry when one
					// exists; otherwise the new entry keeps its defaults.
					if (GameData.getInstance().exitList != null) {
						for (byte k = 0; k < GameData.getInstance().exitList.size(); k++) {
							ItemEntry exitEntry = (ItemEntry) GameData.getInstance().exitList.elementAt(k);
							if (exitEntry.id == dataId) {
								dataEntryA.title = exitEntry.title;
								dataEntryA.kind = exitEntry.kind;
								break;
							}
						}
					}
					dataEntryA.id = dataId;
					if (dataEntryA != null) {
						// Owner 1 carries the header part (description, count, bonus, task lines)
						// and starts a fresh one-element regionList. Other owners carry item,
						// reward and bonus records that are attached to the existing first
						// regionList element.
						if (dataOwner == 1) {
							dataEntryA.description = dis.readUTF();
							dataEntryA.count = dis.readInt();
							dataEntryA.bonus = dis.readInt();
							byte taskCount = dis.readByte();
							// The task arrays are allocated only for a positive count. Each task
							// is read as id, state, text, flag, which is not the order the arrays
							// are declared in.
							if (taskCount > 0) {
								dataEntryA.ids = new int[taskCount];
								dataEntryA.texts = new String[taskCount];
								dataEntryA.states = new byte[taskCount];
								dataEntryA.flags = new byte[taskCount];
								for (byte k = 0; k < taskCount; k++) {
									dataEntryA.ids[k] = dis.readInt();
									dataEntryA.states[k] = dis.readByte();
									dataEntryA.texts[k] = dis.readUTF();
									dataEntryA.flags[k] = dis.readByte();
								}
							}
							dataEntryA.index = 0;
							GameData.getInstance().regionList = new Vector(1, 1);
							GameData.getInstance().regionList.addElement(dataEntryA);
							
						} else {
							ItemEntry sourceEntry = null;
							if (GameData.getInstance().regionList != null)
								sourceEntry = (ItemEntry) GameData.getInstance().regionList.elementAt(0);
							byte itemCount = dis.readByte();
							if (itemCount > 0) {
								sourceEntry.items = new Hashtable(itemCount);
								for (byte k = 0; k < itemCount; k++) {
									ItemData slotEntry = new ItemData();
									slotEntry.itemId = dis.readInt();
									slotEntry.name = dis.readUTF();
									slotEntry.colorIndex = dis.readByte();
									// The color byte indexes GameConfig.colorPalette directly, and
									// the raw index is kept alongside the resolved color.
									slotEntry.color = GameConfig.colorPalette[slotEntry.colorIndex];
									slotEntry.count = dis.readShort();
									slotEntry.description = dis.readUTF();
									slotEntry.amount = dis.readByte();
									// Records are keyed by their position 0, 1, 2 in the packet
									// rather than by any id they carry.
									sourceEntry.items.put(new Integer(k), slotEntry);
								}
							}
							byte rewardCount = dis.readByte();
							if (rewardCount > 0) {
								sourceEntry.rewards = new Hashtable(rewardCount);
								for (byte k = 0; k < rewardCount; k++) {
									ItemData rewardEntry = new ItemData();
									rewardEntry.name = dis.readUTF();
									rewardEntry.colorIndex = dis.readByte();
									rewardEntry.color = GameConfig.colorPalette[rewardEntry.colorIndex];
									rewardEntry.count = dis.readShort();
									rewardEntry.description = dis.readUTF();
									rewardEntry.amount = dis.readByte();
									sourceEntry.rewards.put(new Integer(k), rewardEntry);
								}
							}
							// A positive int announces one bonus record of name, icon short and
							// description, stored under key 1; zero or a negative value means none
							// follows.
							int bonusCheck = dis.readInt();
							if (bonusCheck > 0) {
								sourceEntry.extra = new Hashtable(1);
								ItemData bonusEntry = new ItemData();
								bonusEntry.name = dis.readUTF();
								bonusEntry.count = dis.readShort();
								bonusEntry.description = dis.readUTF();
								sourceEntry.extra.put(new Integer(1), bonusEntry);
							}
							// The regionList is rebuilt as a fresh vector holding the updated
							// entry, and the item view is then released and the selection updated.
							GameData.getInstance().regionList = new Vector(1, 1);
							GameData.getInstance().regionList.addElement(sourceEntry);
							ActionController.getInstance().releaseItems((short) 0, true);
							ActionController.getInstance().updateSelection2();
						}
						
					}
					return cmd;
				}
				case 3330 : {
					byte unitKind = dis.readByte();
					Logger.getInstance().log("_type=" + unitKind);
					int unitId = dis.readInt();
					Logger.getInstance().log("player _id=" + unitId);
					Role unitData = null;
					// Kind 2 looks the id up in npcTable and kind 3 in mapTable. For any other
					// kind, or an unknown id, the rest of the packet is left unread.
					if (unitKind == 2) {
						if (GameData.getInstance().npcTable != null)
							unitData = (Role) GameData.getInstance().npcTable.get(new Integer(unitId));
					} else if (unitKind == 3) {
						if (GameData.getInstance().mapTable != null)
							unitData = (Role) GameData.getInstance().mapTable.get(new Integer(unitId));
					}
					if (unitData != null) {
						// Unlike command 3329, this layout sends the source id before the effect
						// id.
						int sourceId = dis.readInt();
						Logger.getInstance().log("_playerId=" + sourceId);
						int effectId = dis.readInt();
						Logger.getInstance().log("_buffID=" + effectId);
						byte effectCategory = dis.readByte();
						Logger.getInstance().log("_buffType=" + effectCategory);
						short effectIcon = dis.readShort();
						Logger.getInstance().log("_buff icon=" + effectIcon);
						byte isRemoving = dis.readByte();
						short mapId = dis.readShort();
						short groupNo = dis.readShort();
						// Only for an NPC-table unit with the removal flag set. The unit is given
						// forced task 1 before and after the top scene is rebuilt.
						if (isRemoving == 1 && unitKind == 2) {
							Sprite imageg = ((Unit) unitData).getSprite(6, mapId, groupNo);
							((Unit) unitData).addTaskForced(((Unit) unitData).state, ((Unit) unitData).direction, (byte) 1);
							// When no sprite exists for type 6 at the received map and group, the
							// unit is marked as neither pending nor in the scene, and the shared
							// labels are reset with the hero's move delay in the third slot.
							if (imageg == null) {
								((Unit) unitData).pendingSend = false;
								((Unit) unitData).inScene = false;
								Drawable.labels[0] = "--";
								Drawable.labels[1] = "--";
								Drawable.labels[2] = Hero.instance.moveDelay + "";
							}
							// With menu -6 open, an existing topScene is rebuilt from dialogState
							// when present, otherwise from the hero. With it closed, the scene is
							// rebuilt from the hero only when there is no dialogState.
							if (GameHud.getInstance().isActiveMenu(-6)) {
								if (GameData.getInstance().topScene != null) {
									if (GameData.getInstance().dialogState != null)
										GameData.getInstance().topScene = ((Unit) GameData.getInstance().dialogState).createScene();
									else
										GameData.getInstance().topScene = Hero.instance.createScene();
									GameData.getInstance().topScene.addTaskForced((byte) 0, (byte) ItemSlotPanel.drawLayer, (byte) 1);
								}
							} else if (GameData.getInstance().dialogState == null) {
								GameData.getInstance().topScene = Hero.instance.createScene();
								GameData.getInstance().topScene.addTaskForced((byte) 0, (byte) ItemSlotPanel.drawLayer, (byte) 1);
							}
							((Unit) unitData).addTaskForced(((Unit) unitData).state, ((Unit) unitData).direction, (byte) 1);
						}
						// Category 1 removes a buff and category 2 a debuff; any other category
						// changes nothing, although the whole packet has been read.
						if (effectCategory == 1) {
							unitData.removeBuff(effectId, sourceId);
							
						} else if (effectCategory == 2) {
							unitData.removeDebuff(effectId, sourceId);
						}
						
					}
					return cmd;
				}
				case 3331 : {
					byte targetType = dis.readByte();
					int buffTargetId = dis.readInt();
					Role buffTarget = null;
					if (targetType == 2) {
						if (GameData.getInstance().npcTable != null)
							buffTarget = (Role) GameData.getInstance().npcTable.get(new Integer(buffTargetId));
					} else if (targetType == 3) {
						if (GameData.getInstance().mapTable != null)
							buffTarget = (Role) GameData.getInstance().mapTable.get(new Integer(buffTargetId));
					}
					if (buffTarget != null) {
						int buffId = dis.readInt();
						int buffRoleId = dis.readInt();
						int roleId = dis.readInt();
						byte buffKind = dis.readByte();
						short buffAvatar = dis.readShort();
						dis.readByte();
						// Seconds from the wire are converted to milliseconds. A short at most
						// 32767 gives 32,767,000, which fits in an int, and a negative short such
						// as -5 gives -5000, which is clamped to 0 below.
						int duration = dis.readShort() * 1000;
						short growth = dis.readShort();
						String buffText = dis.readUTF();
						byte direction = dis.readByte();
						short x = dis.readShort();
						short y = dis.readShort();
						
						// The flag is applied only to NPC-table units. A found sprite marks the
						// unit pendingSend true and resets the labels, while a missing sprite
						// marks it false.
						if (direction == 1 && targetType == 2) {
							Sprite imageg = ((Unit) buffTarget).getSprite(6, x, y);
							if (imageg != null) {
								((Unit) buffTarget).pendingSend = true;
								((Unit) buffTarget).inScene = false;
								Drawable.labels[0] = "--";
								Drawable.labels[1] = "--";
								Drawable.labels[2] = Hero.instance.moveDelay + "";
							} else {
								((Unit) buffTarget).pendingSend = false;
								((Unit) buffTarget).inScene = false;
							}
							// An existing top scene is always rebuilt from the hero here and
							// re-tasked with its own direction, unlike the dialog-aware choice in
							// command 3330.
							if (GameData.getInstance().topScene != null) {
								GameData.getInstance().topScene = Hero.instance.createScene();
								GameData.getInstance().topScene.addTaskForced((byte) 0, GameData.getInstance().topScene.direction, (byte) 1);
							}
							((Unit) buffTarget).addTaskForced(((Unit) buffTarget).state, ((Unit) buffTarget).direction, (byte) 1);
						}
						if (duration < 0)
							duration = 0;
						if (buffKind == 1) {
							buffTarget.updateBuff(buffId, buffRoleId, roleId, duration, buffAvatar, growth, buffText);
							
						} else if (buffKind == 2) {
							buffTarget.updateDebuff(buffId, buffRoleId, roleId, duration, buffAvatar, growth, buffText);
						}
						
					}
					return cmd;
				}
				case 3075 : {
					byte count2 = dis.readByte();
					// The vector is pre-sized to the signed count; the loop reads one fixed-length
					// slot record per iteration.
					Vector slotList = new Vector(count2, 1);
					for (byte slotIndex = 0; slotIndex < count2; slotIndex++) {
						SlotEntry slotEntry2 = new SlotEntry();
						// One wire byte fills the four grouping fields, one string fills both
						// label and name, and one byte later fills kind, rank and stage; later
						// updates (command 3078) rewrite them together.
						slotEntry2.value = slotEntry2.group = slotEntry2.side = slotEntry2.sub = dis.readByte();
						slotEntry2.id = dis.readInt();
						slotEntry2.label = slotEntry2.name = dis.readUTF();
						slotEntry2.setValue(dis.readByte());
						slotEntry2.enabled = dis.readByte() == 1;
						slotEntry2.cost = dis.readShort();
						slotEntry2.kind = slotEntry2.rank = slotEntry2.stage = dis.readByte();
						slotEntry2.active = dis.readByte() == 1;
						slotList.addElement(slotEntry2);
						// The hero is matched by roleName here, and its hidden and autoMode values
						// are taken from its own slot.
						if (slotEntry2.name.equals(Hero.instance.roleName)) {
							Hero.instance.hidden = (byte) slotEntry2.value;
							Hero.instance.autoMode = slotEntry2.stage;
							
						}
						GameHud.getInstance().setTaskEnabled(slotEntry2.name, true);
						// slotState encodes two facts: with vipLevel 1 an enabled slot is 0 and a
						// disabled one 1, otherwise enabled is 2 and disabled 3.
						if (Hero.instance.vipLevel == 1) {
							if (slotEntry2.enabled)
								slotEntry2.slotState = 0;
							else
								slotEntry2.slotState = 1;
							
						} 
						else if (slotEntry2.enabled)
							slotEntry2.slotState = 2;
						else
							slotEntry2.slotState = 3;
						
					}
					// The whole list replaces messageQueue before counting and refreshing, because
					// countByKind, refreshSlots and refreshPanel work from the stored queue.
					GameData.getInstance().messageQueue = slotList;
					PacketHandler.getInstance().countByKind();
					GameHud.getInstance().refreshSlots();
					GameCanvas.getInstance().enqueueMessage(strings.get(53));
					PacketHandler.getInstance().refreshPanel();
					return cmd;
				}
				case 3076 : {
					SlotEntry newEntry = new SlotEntry();
					newEntry.value = newEntry.group = newEntry.side = newEntry.sub = dis.readByte();
					newEntry.id = dis.readInt();
					newEntry.label = newEntry.name = dis.readUTF();
					newEntry.setValue(dis.readByte());
					newEntry.enabled = dis.readByte() == 1;
					newEntry.cost = dis.readShort();
					// The layout matches one record of command 3075 minus the trailing active
					// byte; a newly added slot is always marked active.
					newEntry.kind = newEntry.rank = newEntry.stage = dis.readByte();
					newEntry.active = true;
					if (Hero.instance.vipLevel == 1) {
						if (newEntry.enabled)
							newEntry.slotState = 0;
						else
							newEntry.slotState = 1;
						
					} else if (newEntry.enabled)
						newEntry.slotState = 2;
					else
						newEntry.slotState = 3;
					
					PacketHandler.getInstance().clearMessages();
					GameCanvas.getInstance().showMessageDelayed(newEntry.name + strings.get(53), 16777215);
					GameHud.getInstance().addEntry(newEntry);
					GameHud.getInstance().setTaskEnabled(newEntry.name, true);
					PacketHandler.getInstance().countByKind();
					GameHud.getInstance().refreshSlots();
					PacketHandler.getInstance().refreshPanel();
					return cmd;
				}
				case 3078 : {
					byte actionType = dis.readByte();
					int targetId = dis.readInt();
					short newValue = dis.readShort();
					if (GameData.getInstance().messageQueue != null) {
						SlotEntry targetEntry = null;
						// The first slot whose id matches becomes the target; targetEntry stays
						// null when none matches.
						for (byte slotIndex = 0; slotIndex < GameData.getInstance().messageQueue.size(); slotIndex++)
							if (((SlotEntry) GameData.getInstance().messageQueue.elementAt(slotIndex)).id == targetId) {
								targetEntry = (SlotEntry) GameData.getInstance().messageQueue.elementAt(slotIndex);
								break;
							}
						
						// Finished entries are moved to the front before the update, whether or
						// not a target was found.
						PacketHandler.getInstance().moveFinishedToFront();
						switch (actionType) {
							case 1 :
								if (targetEntry != null) {
									// the sub-group: the panel's tabs read it as side, the counts as group, dialog 35 as sub
									targetEntry.value = targetEntry.side = targetEntry.group = targetEntry.sub = (byte) newValue;
									// The hero is matched by displayName, whereas the full list in
									// command 3075 matches roleName.
									if (targetEntry.name.equals(Hero.instance.displayName)) {
										Hero.instance.hidden = (byte) targetEntry.value;
										GameCanvas.getInstance().showMessageDelayed(strings.get(54) + targetEntry.value + strings.get(55), 16642234);
									}
									PacketHandler.getInstance().countByKind();
								}
								GameHud.getInstance().refreshSlots();
								break;
							case 2 :
								if (targetEntry.name.equals(Hero.instance.displayName)) {
									String roleName = "";
									// For the hero, the message depends on the old stage. Rising
									// to 2 or 3 picks strings.get(56) or 57, falling from 2 to 1
									// picks 58, and every other change picks 59. For example,
									// stage 3 to 1 gives 59.
									if (targetEntry.stage < newValue) {
										if (newValue == 2)
											roleName = strings.get(56);
										else if (newValue == 3)
											roleName = strings.get(57);
										
									} else if (newValue == 1 && targetEntry.stage == 2)
										roleName = strings.get(58);
									else
										roleName = strings.get(59);
									Hero.instance.autoMode = (byte) newValue;
									GameCanvas.getInstance().enqueueMessage(roleName);
									
								} else if (newValue == 1 && targetEntry.stage == 2)
									GameCanvas.getInstance().showMessageDelayed(targetEntry.name + strings.get(60), 16777215);
								else if (newValue == 2)
									GameCanvas.getInstance().showMessageDelayed(targetEntry.name + strings.get(56), 16777215);
								else if (newValue == 3)
									GameCanvas.getInstance().showMessageDelayed(targetEntry.name + strings.get(57), 16777215);
								// The stage is stored after the message is chosen, because the
								// comparisons above need the old value.
								targetEntry.stage = (byte) newValue;
								break;
							case 3 :
								// A value of 1 marks the slot active; any other value marks it
								// inactive, and the matching announcement is queued.
								targetEntry.active = newValue == 1;
								GameCanvas.getInstance().enqueueMessage(targetEntry.name + (targetEntry.active ? strings.get(61) : strings.get(62)));
								break;
							case 4 :
								targetEntry.cost = newValue;
								break;
							case 5 :
								targetEntry.setValue((byte) newValue);
								break;
							
						}
						// The panel is refreshed for every action id, including ids outside 1 to
						// 5, which change no field.
						PacketHandler.getInstance().refreshPanel();
						
					}
					return cmd;
				}
				case 3847 : {
					byte exitCount = dis.readByte();
					Vector entryList = null;
					// A zero or negative count leaves exitList null rather than an empty vector.
					if (exitCount > 0) {
						entryList = new Vector(exitCount);
						for (byte e = 0; e < exitCount; e++) {
							ItemEntry exitEntry = new ItemEntry();
							exitEntry.id = dis.readInt();
							exitEntry.kind = dis.readShort();
							exitEntry.title = dis.readUTF();
							exitEntry.done = dis.readByte() == 1;
							exitEntry.priority = dis.readByte();
							entryList.addElement(exitEntry);
						}
					}
					GameData.getInstance().exitList = entryList;
					
					return cmd;
				}
				case 3843 : {
					// The list is always read from the stream but handed to the controller only
					// while menu 63 is open; a zero count hands over null.
					byte rewardCount = dis.readByte();
					Vector rewardList = null;
					if (rewardCount > 0) {
						rewardList = new Vector(1, 1);
						for (byte rewardIndex = 0; rewardIndex < rewardCount; rewardIndex++) {
							ItemEntry rewardEntry = new ItemEntry();
							rewardEntry.id = dis.readInt();
							rewardEntry.title = dis.readUTF();
							rewardEntry.description = dis.readUTF();
							rewardList.addElement(rewardEntry);
						}
					}
					if (GameHud.getInstance().isActiveMenu(63)) {
						ActionController.getInstance().itemList = rewardList;
						PacketHandler.getInstance().clearMessages();
						ActionController.getInstance().enterMenu();
					}
					return cmd;
				}
				case 14870 : {
					dis.readByte();
					byte countDraw = dis.readByte();
					boolean drawMode = false;
					// The records are parsed only when menu 45 is active with cursorState 5, or
					// menu 10 with cursorPos 5; otherwise they are left unread.
					if (GameHud.getInstance().isActiveMenu(45) && ActionController.getInstance().cursorState == 5)
						drawMode = true;
					else if (GameHud.getInstance().isActiveMenu(10) && ActionController.getInstance().cursorPos == 5)
						drawMode = true;
					if (drawMode) {
						Hashtable drawTable = new Hashtable();
						for (int i2 = 0; i2 < countDraw; i2++) {
							ItemData drawItem = new ItemData();
							drawItem.index = dis.readByte();
							drawItem.itemId = dis.readInt();
							drawItem.extraA = dis.readInt();
							drawItem.extraB = dis.readInt();
							drawItem.label = dis.readUTF();
							drawItem.name = dis.readUTF();
							drawItem.count = dis.readShort();
							drawItem.level = dis.readShort();
							drawItem.rarity = dis.readShort();
							// An item id of -1 marks an empty slot. It removes that index from the
							// table being built, which only undoes a record sent earlier in the
							// same packet.
							if (drawItem.itemId != -1) {
								GameHud.getInstance().loadIcon(drawItem.count, "prop");
								drawTable.put(new Integer(drawItem.index), drawItem);
								
							} else
								drawTable.remove(new Integer(drawItem.index));
						}
						// A non-positive count clears menuTable. A positive count whose records
						// were all empty leaves the previous menuTable in place, since only a
						// non-empty table replaces it.
						if (countDraw <= 0)
							GameData.getInstance().menuTable = null;
						if (drawTable != null && !drawTable.isEmpty())
							GameData.getInstance().menuTable = drawTable;
						ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getIndex());
						
					}
					return cmd;
				}
				case 7442 : {
					byte questGroup = dis.readByte();
					dis.readUTF();
					GameData.getInstance().alignment = questGroup;
					dis.readByte();
					// The table is read only while menu -6 is open, and on success it serves both
					// as the controller's item list and as the new flagMap.
					if (GameHud.getInstance().isActiveMenu(-6)) {
						Hashtable doneTable = PacketHandler.getInstance().readEntryTable(dis, questGroup, true);
						if (doneTable != null) {
							ActionController.getInstance().setItems(doneTable);
							GameData.getInstance().flagMap = doneTable;
						}
					}
					return cmd;
				}
				case 11522 :
					// The whole body is parsed by PacketHandler.handleMessage, which must consume
					// the stream itself.
					PacketHandler.getInstance().handleMessage(dis);
					return cmd;
				case 11544 : {
					int entityId = dis.readInt();
					byte effectCount = dis.readByte();
					// Exactly effectCount bytes follow, and readFully either fills the array or
					// throws on a short stream.
					byte[] effects = new byte[effectCount];
					dis.readFully(effects);
					Role entity = GameHud.getInstance().getEntityById(entityId);
					if (entity != null) {
						// A hidden entity is shown, counted in SceneStats and added to the HUD
						// lists before its effects are queued.
						if (!entity.visible) {
							entity.show();
							SceneStats.getInstance().visibleCount++;
							GameHud.getInstance().addToLists(entity);
						}
						for (int i = 0; i < effectCount; i++) {
							// Zero bytes are placeholders and are skipped; each other byte becomes
							// a type-1 task.
							if (effects[i] != 0)
								entity.addTask((byte) 1, effects[i]);
						}
					}
					try {
						// The two bytes are read left to right, so the first becomes the second
						// argument and the second the third.
						if (entity != null)
							entity.addTaskForced((byte) 7, dis.readByte(), dis.readByte());
					} catch (Exception actionError) {
						// the trailing action bytes are optional
					}
					return cmd;
				}
				case 3329 : {
					int unitTypeA = dis.readByte();
					int unitIdA = dis.readInt();
					Role unitDataA = null;
					// Same target lookup as command 3330: kind 2 uses npcTable and kind 3 uses
					// mapTable, and the remaining fields are read only for a found role.
					if (unitTypeA == 2) {
						if (GameData.getInstance().npcTable != null)
							unitDataA = (Role) GameData.getInstance().npcTable.get(new Integer(unitIdA));
					} else if (unitTypeA == 3) {
						if (GameData.getInstance().mapTable != null)
							unitDataA = (Role) GameData.getInstance().mapTable.get(new Integer(unitIdA));
					}
					if (unitDataA != null) {
						int effectIdA = dis.readInt();
						Logger.getInstance().log("_buffID=" + effectIdA);
						int sourceIdA = dis.readInt();
						Logger.getInstance().log("_playerId=" + sourceIdA);
						byte effectKindA = dis.readByte();
						Logger.getInstance().log("_buffType=" + effectKindA);
						dis.readByte();
						// Same seconds-to-milliseconds conversion and zero floor as command 3331.
						int durationMs = dis.readShort() * 1000;
						if (durationMs < 0)
							durationMs = 0;
						short effectAvatarA = dis.readShort();
						Logger.getInstance().log("_buff icon=" + effectAvatarA);
						String effectNameA = dis.readUTF();
						Logger.getInstance().log("_name=" + effectNameA);
						String effectDesc = dis.readUTF();
						byte directionA = dis.readByte();
						short xA = dis.readShort();
						short yA = dis.readShort();
						if (directionA == 1 && unitTypeA == 2) {
							Sprite imageg = ((Unit) unitDataA).getSprite(6, xA, yA);
							if (imageg != null) {
								((Unit) unitDataA).pendingSend = true;
								((Unit) unitDataA).inScene = false;
								Drawable.labels[0] = "--";
								Drawable.labels[1] = "--";
								Drawable.labels[2] = Hero.instance.moveDelay + "";
								
							} else {
								((Unit) unitDataA).pendingSend = false;
								((Unit) unitDataA).inScene = false;
							}
							// The top scene is rebuilt from the hero only while one of menus 10,
							// 36, 37, 38, -70 or 39 is open and the current top scene shows the
							// hero's display name.
							if ((GameHud.getInstance().isActiveMenu(10) || GameHud.getInstance().isActiveMenu(36) || GameHud.getInstance().isActiveMenu(37) || GameHud.getInstance().isActiveMenu(38) || GameHud.getInstance().isActiveMenu(-70) || GameHud.getInstance().isActiveMenu(39)) && GameData.getInstance().topScene != null) {
								if (GameData.getInstance().topScene.displayName.equals(Hero.instance.displayName)) {
									GameData.getInstance().topScene = Hero.instance.createScene();
									GameData.getInstance().topScene.addTaskForced((byte) 0, (byte) ItemSlotPanel.drawLayer, (byte) 1);
									
								}
							}
							((Unit) unitDataA).addTaskForced(((Unit) unitDataA).state, ((Unit) unitDataA).direction, (byte) 1);
							
						}
						// The 8x8 image is created once, on the first effect added while the field
						// is null, and reused afterwards.
						if (GameData.getInstance().yPositions == null)
							GameData.getInstance().yPositions = DrawUtil.createImage(8, 8, -1721473948);
						// Kind 1 adds a buff and kind 2 a debuff, both with a final argument of 1;
						// other kinds change nothing.
						if (effectKindA == 1) {
							unitDataA.addBuff(effectIdA, durationMs, effectAvatarA, effectNameA, effectDesc, sourceIdA, 1);
							
						} else if (effectKindA == 2) {
							unitDataA.addDebuff(effectIdA, durationMs, effectAvatarA, effectNameA, effectDesc, sourceIdA, 1);
							
						}
					
					}
					return cmd;
				}
				case 3589 : {
					int itemIdA = dis.readInt();
					GameHud.getInstance().hideItem(itemIdA);
					return cmd;
				}
				case 7437 : {
					int codeA = dis.readInt();
					GameHud.getInstance().clearProgress(codeA);
					return cmd;
				}
				case 23809 : {
					byte promptType = dis.readByte();
					String text = dis.readUTF();
					byte commandType = dis.readByte();
					// promptType selects the trailing layout. Types 2 to 4 carry an extra code
					// byte, type 3 also a key int and a duration, type 4 a frame delay, and type 5
					// its own fields. commandType 1 shows a dialog with title strings.get(47),
					// while other values switch to screen 7 and act through MenuController.
					if (promptType == 0) {
						if (commandType == 1) {
							ScreenManager.getInstance().showDialog(strings.get(47), text, (byte) 102, (byte) -1, new byte[]{});
							
						} else {
							GameCanvas.getInstance().enqueueMessage(text);
							
						}
						
					} else if (promptType == 1) {
						if (commandType == 1) {
							ScreenManager.getInstance().showDialog(strings.get(47), text, (byte) 102, (byte) -1, new byte[]{});
							
						} else {
							ScreenManager.getInstance().switchTo((byte) 7);
							MenuController.getInstance().sendAction((byte) 102, text, (byte) 2);
							
						}
						
					} else if (promptType == 2) {
						byte codeB = dis.readByte();
						if (commandType == 1)
							ScreenManager.getInstance().showDialog(strings.get(47), text, (byte) 102, codeB, new byte[]{});
						else {
							ScreenManager.getInstance().switchTo((byte) 7);
							MenuController.getInstance().performAction((byte) 102, codeB, text, (byte) 2);
							
						}
						
					} else if (promptType == 3) {
						byte codeC = dis.readByte();
						// lastKeyCode is stored for every type-3 prompt, even when no countdown is
						// started.
						GameData.lastKeyCode = dis.readInt();
						
						short durationSec = dis.readShort();
						
						// A positive duration starts a countdown from now. For example, 30 seconds
						// sets minStamp and maxStamp to 30000 and keeps the prompt text in
						// tagText.
						if (durationSec > 0) {
							GameData.lastStamp = System.currentTimeMillis();
							GameData.minStamp = durationSec * 1000;
							GameData.maxStamp = GameData.minStamp;
							GameData.tagText = text;
							
						}
						if (commandType == 1)
							ScreenManager.getInstance().showDialog(strings.get(47), text, (byte) 102, codeC, new byte[]{});
						else {
							ScreenManager.getInstance().switchTo((byte) 7);
							MenuController.getInstance().performAction((byte) 102, codeC, text, (byte) 2);
							
						}
						
					} else if (promptType == 4) {
						byte codeD = dis.readByte();
						GameData.frameDelay = dis.readShort();
						
						if (commandType == 1)
							ScreenManager.getInstance().showDialog(strings.get(47), text, (byte) 102, codeD, new byte[]{});
						else {
							ScreenManager.getInstance().switchTo((byte) 7);
							MenuController.getInstance().performAction((byte) 102, codeD, text, (byte) 2);
							
						}
						
					} else if (promptType == 5) {
						// Type 5 skips a byte and a trailing string, stores the frame delay and
						// always sends action 21, ignoring commandType.
						dis.readByte();
						GameData.frameDelay = dis.readShort();
						dis.readUTF();
						ScreenManager.getInstance().switchTo((byte) 7);
						MenuController.getInstance().sendAction((byte) 21, text, (byte) 2);
					}
					// Whenever a map layer exists, any prompt packet sets isNight to true; it is
					// never cleared here.
					if (GameCanvas.getInstance().mapLayer != null)
						if (!GameData.getInstance().isNight)
							GameData.getInstance().isNight = true;
						
					return cmd;
				}
				default :
					// Unknown command ids read nothing and still return the id.
					break;
			}
		} catch (Exception e) {
			// The exception is printed and not rethrown, so the caller receives the same command
			// id as on success and cannot tell the packet failed.
			e.printStackTrace();
		}
		return cmd;
	}
	
}
