/*
 * Decodes one server message from a DataInputStream, chosen by its short code, and applies it to
 * shared singleton state such as GameData, GameHud, ActionController, WorldMap and MenuController.
 * Each case reads its fields in wire order, then updates tables, lists, HUD values or map data, or
 * opens a dialog by setting ScreenManager flag 7 and calling MenuController.sendAction. The stream
 * must sit just after the code, and a case has to read exactly its own fields or the next message
 * is misread. Any exception is caught and printed, and the code passed in is returned on every
 * path.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class PacketHandler2 {
	/**
	 * Taken once, when the handler is built; str.get(n) gives the fixed text pieces joined into
	 * the dialogs of cases 7475, 5121 and 755.
	 */
	private StringTable str = GameContext.stringTable;

	/**
	 * Codes without a case read nothing. The return value is the same on every path, including
	 * after an exception, so it cannot be used to tell whether the message was applied.
	 */
	public short handlePacket(DataInputStream dis, short code) {
		try {
		switch(code) {
		case 10772:
			// Both bytes are always read, and are used only when mode is 0 and sound is on.
			byte clip = dis.readByte();
			byte loop = dis.readByte();
			if (GameConfig.mode==0 && Config.soundOn) {
				// statsPanel is stopped and cleared first, so a non-zero clip always starts on a
				// fresh Animation.
				if (GameData.getInstance().statsPanel != null) {
					GameData.getInstance().statsPanel.stop();
				}
				GameData.getInstance().statsPanel = null;
				if (Config.soundOn) {
					if (clip != 0) {
						if (GameData.getInstance().statsPanel == null) {
							GameData.getInstance().statsPanel = new Animation();
						}
						GameData.getInstance().statsPanel.start(clip, loop);
					} else {
						if (GameData.getInstance().statsPanel != null) {
							GameData.getInstance().statsPanel.stop();
						}
					}
				}
				break;
			}
			break;
		// The detailed item is read before the menu check, so the stream stays aligned even when
		// the update is skipped.
		case 6659: {
			byte pos = dis.readByte();
			ItemData item = PacketHandler.getInstance().readDetailedItem2(dis, true);
			if (GameHud.getInstance().isActiveMenu(pos) 
					&& GameData.getInstance().menuTable != null) {
				PacketHandler.getInstance().clearMessages();
				// The entry is keyed by item.id; it is removed, the icon for the item's slot is
				// reloaded, and then the new item is stored under the same key.
				GameData.getInstance().menuTable.remove(new Integer(item.id));
				GameHud.getInstance().loadIcon((short) item.slot, ScreenManager.currentMode());
				GameData.getInstance().menuTable.put(new Integer(item.id), item);
			}
			break;
		}
		case 6661:
			PacketHandler.getInstance().refreshCounter();
			break;
		// Removes one entry from the list shown by the topmost menu frame; all three fields are
		// read before any check, so ignored messages still consume their bytes.
		case 6662: {
			byte slot = dis.readByte();
			byte mode = dis.readByte();
			int key = dis.readInt();
			// Only applies when the open menu belongs to the player's own role.
			if (GameData.getInstance().menuOwnerId == GameData.getInstance().selfEntity.roleId) {
				// The topmost frame is the last element of menuStack; with an empty stack
				// elementAt(-1) throws and the outer catch prints it.
				MenuFrame frame = (MenuFrame)GameData.getInstance().menuStack.elementAt(GameData.getInstance().menuStack.size() - 1);
				// A slot that does not match the open frame leaves every list unchanged.
				if (frame.slot == slot) {
					PacketHandler.getInstance().clearMessages();
					// mode 0: key is a list position, otherwise an entry id
					switch (frame.kind) {
					// Kind -12 keeps two lists, the full listItems and the filteredItems view, and
					// an entry has to leave both.
					case -12:
						if (GameData.getInstance().listItems != null) {
							if (mode == 0) {
								// The id is taken before removal by position, because it is the
								// only way to find the same entry in filteredItems afterwards.
								int entryId = ((ListEntry)GameData.getInstance().listItems.elementAt(key)).id;
								GameData.getInstance().listItems.removeElementAt(key);
								// refreshLists runs before filteredItems is searched, so the
								// search sees the lists as refreshed.
								ActionController.getInstance().refreshLists();
								for (byte i = 0; i < ActionController.getInstance().filteredItems.size(); i++) {
									if (entryId == ((ListEntry)ActionController.getInstance().filteredItems.elementAt(i)).id) {
										ActionController.getInstance().filteredItems.removeElementAt(i);
										// An emptied filtered list is set to null and the soft
										// keys are reset with (1, 100, 2); otherwise itemCount and
										// the scroll window are recomputed from the new size.
										if (ActionController.getInstance().filteredItems.isEmpty()) {
											ActionController.getInstance().filteredItems = null;
											ActionController.getInstance().setSoftKeys(1, 100, (byte)2);
											break;
										}
										ActionController.getInstance().itemCount = (byte)ActionController.getInstance().filteredItems.size();
										ActionController.getInstance().adjustScroll(ActionController.getInstance().itemCount, ActionController.getInstance().getCursorIndex(), (short)ActionController.getInstance().visibleRows);
										break;
									}
								}
								break;
							}
							// Any mode other than 0 treats key as an entry id; only the first
							// match in listItems is removed, then the first match in
							// filteredItems.
							for (short i = 0; i < GameData.getInstance().listItems.size(); i++) {
								if (((ListEntry)GameData.getInstance().listItems.elementAt(i)).id == key) {
									GameData.getInstance().listItems.removeElementAt(i);
									if (ActionController.getInstance().hasItems()) {
										ActionController.getInstance().itemCount = (byte)GameData.getInstance().listItems.size();
										ActionController.getInstance().adjustScroll(ActionController.getInstance().itemCount, ActionController.getInstance().getCursorIndex(), (short)ActionController.getInstance().visibleRows);
									}
									break;
								}
							}
							// filteredItems is checked for null in the loop condition, because it
							// may be null already or set to null inside the loop.
							for (short i = 0; ActionController.getInstance().filteredItems != null && i < ActionController.getInstance().filteredItems.size(); i++) {
								if (((ListEntry)ActionController.getInstance().filteredItems.elementAt(i)).id == key) {
									ActionController.getInstance().filteredItems.removeElementAt(i);
									if (ActionController.getInstance().filteredItems.isEmpty()) {
										ActionController.getInstance().filteredItems = null;
										ActionController.getInstance().setSoftKeys(1, 100, (byte)2);
										break;
									}
									ActionController.getInstance().itemCount = (byte)ActionController.getInstance().filteredItems.size();
									ActionController.getInstance().adjustScroll(ActionController.getInstance().itemCount, ActionController.getInstance().getCursorIndex(), (short)ActionController.getInstance().visibleRows);
									break;
								}
							}
						}
						break;
					// Kind 12 matches ListEntry.id like kind -12, but has no filtered list to
					// update.
					case 12:
						if (GameData.getInstance().listItems != null) {
							if (mode == 0) {
								// key is used as a position here; one outside the list throws and
								// the outer catch prints it.
								GameData.getInstance().listItems.removeElementAt(key);
								if (ActionController.getInstance().hasItems()) {
									ActionController.getInstance().itemCount = (byte)GameData.getInstance().listItems.size();
									ActionController.getInstance().adjustScroll(ActionController.getInstance().itemCount, ActionController.getInstance().getCursorIndex(), (short)ActionController.getInstance().visibleRows);
								}
								break;
							}
							// total is read once before the loop; that is sufficient because the
							// loop breaks right after its only removal.
							short total = (short)GameData.getInstance().listItems.size();
							for (short i = 0; i < total; i++) {
								if (((ListEntry)GameData.getInstance().listItems.elementAt(i)).id == key) {
									GameData.getInstance().listItems.removeElementAt(i);
									if (ActionController.getInstance().hasItems()) {
										ActionController.getInstance().itemCount = (byte)GameData.getInstance().listItems.size();
										ActionController.getInstance().adjustScroll(ActionController.getInstance().itemCount, ActionController.getInstance().getCursorIndex(), (short)ActionController.getInstance().visibleRows);
									}
									break;
								}
							}
						}
						break;
					// Kind 13 acts only for mode 1, taking key as the menuTable key; mode 0 is
					// ignored. When the table empties it becomes null and the soft keys are reset.
					case 13:
						if (GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty() && mode == 1) {
							GameData.getInstance().menuTable.remove(new Integer(key));
							if (GameData.getInstance().menuTable.isEmpty()) {
								GameData.getInstance().menuTable = null;
								ActionController.getInstance().setSoftKeys(1, 100, (byte)2);
							}
						}
						break;
					// Kind 17 holds RecordEntry objects; removing by id refreshes the lists
					// instead of recomputing itemCount.
					case 17:
						if (GameData.getInstance().listItems != null) {
							if (mode == 0) {
								GameData.getInstance().listItems.removeElementAt(key);
								if (ActionController.getInstance().hasItems()) {
									ActionController.getInstance().itemCount = (byte)GameData.getInstance().listItems.size();
									ActionController.getInstance().adjustScroll(ActionController.getInstance().itemCount, ActionController.getInstance().getCursorIndex(), (short)ActionController.getInstance().visibleRows);
								}
								break;
							}
							for (short i = 0; i < GameData.getInstance().listItems.size(); i++) {
								if (((RecordEntry)GameData.getInstance().listItems.elementAt(i)).id == key) {
									GameData.getInstance().listItems.removeElementAt(i);
									ActionController.getInstance().refreshLists();
									break;
								}
							}
						}
						break;
					default:
						// Unlike the named kinds, the default path also requires a non-empty list.
						if (GameData.getInstance().listItems != null && !GameData.getInstance().listItems.isEmpty()) {
							if (mode == 0) {
								GameData.getInstance().listItems.removeElementAt(key);
								if (ActionController.getInstance().hasItems()) {
									ActionController.getInstance().itemCount = (byte)GameData.getInstance().listItems.size();
									ActionController.getInstance().adjustScroll(ActionController.getInstance().itemCount, ActionController.getInstance().getCursorIndex(), (short)ActionController.getInstance().visibleRows);
								}
								break;
							}
							short total = (short)GameData.getInstance().listItems.size();
							for (short i = 0; i < total; i++) {
								// For the remaining kinds, entries are ItemData and are matched
								// on itemId, not on id.
								if (((ItemData)GameData.getInstance().listItems.elementAt(i)).itemId == key) {
									GameData.getInstance().listItems.removeElementAt(i);
									if (ActionController.getInstance().hasItems()) {
										if (frame.kind == 16) {}
										ActionController.getInstance().itemCount = (byte)GameData.getInstance().listItems.size();
										ActionController.getInstance().adjustScroll(ActionController.getInstance().itemCount, ActionController.getInstance().getCursorIndex(), (short)ActionController.getInstance().visibleRows);
									}
									break;
								}
							}
						}
						break;
					}
				}
			}
			break;
		}
		// Builds an ItemData field by field; the assignment order is the wire order, so reordering
		// these lines misreads every later field.
		case 7446: 
			{
				ItemData item = new ItemData();
				item.itemId = dis.readShort();
				item.name = dis.readUTF();
				item.colorIndex = dis.readByte();
				// The color comes from GameConfig.colorPalette at the received index, which must
				// lie inside the palette.
				item.color = GameConfig.colorPalette[item.colorIndex];
				item.slotIndex = dis.readByte();
				item.slot = dis.readShort();
				item.description = dis.readUTF();
				item.level = dis.readByte();
				// attributes keeps the full int while id keeps only its low 16 bits: 0x00012345
				// gives attributes 74565 and id 0x2345, that is 9029.
				item.id = (short) (item.attributes = dis.readInt());
				item.count = dis.readShort();
				// The pending count is handed to ScreenManager only while a map layer exists.
				if (GameCanvas.getInstance().mapLayer != null) {
					ScreenManager.getInstance().setPending((int)ActionController.getInstance().pendingCount);
				}
				PacketHandler.getInstance().addItem(item);
				return code;
			}
		// A result byte of 1 opens a dialog built from text 8, the item's name, text 9, a value
		// and text 10; any other byte does nothing else.
		case 7475:
			if (dis.readByte() == 1) {
				// The item is the menuTable entry keyed by the main region's id, and the value is
				// the colorValues entry at the animator's id.
				ItemData item = (ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()));
				byte color = ActionController.getInstance().animator.getId();
				int val = GameData.getInstance().colorValues[(int)color];
				// Flag 7 is set before sendAction, the same pairing used in cases 7476, 5121 and
				// 755.
				ScreenManager.getInstance().setFlag((byte)7);
				MenuController.getInstance().sendAction((byte)101, 
						new StringBuffer().append(str.get(8)).append(item.name).append(str.get(9)).append(val).append(str.get(10)).toString(), (byte)2);
			}
			break;
		case 7476:
			{
				byte flag = dis.readByte();
				String value = dis.readUTF();
				ScreenManager.getInstance().setFlag((byte)7);
				// Flag 0 shows the text with action 113; any other flag uses action 112.
				if (flag == (byte)0) {
					MenuController.getInstance().sendAction((byte)113, value, (byte)2);
				} else {
					MenuController.getInstance().sendAction((byte)112, value, (byte)2);
				}
			}
			break;
		// Refreshes a unit's experience, HP, MP and tile from the server.
		case 1040:
			{
				int charId = dis.readInt();
				int exp = dis.readInt();
				int maxHp = dis.readInt();
				int hp = dis.readInt();
				int mp = dis.readInt();
				byte dir = dis.readByte();
				byte ignore = dis.readByte();
				Unit entity = (Unit)GameData.getInstance().npcTable.get(new Integer(charId));
				if (entity != null) {
					// Stats and tile are applied only to a unit in state 5, but spawnX is reset to
					// -1 for any unit found.
					if (entity.state == 5) {
						entity.expAmount = exp;
						entity.maxHp = maxHp;
						entity.hp = hp;
						entity.mp = mp;
						entity.setTile(dir, ignore);
						// For the player's own unit the map is recentred on its tile and the HUD
						// hint is cleared.
						if (entity.roleId == Player.instance.roleId) {
							WorldMap.getInstance().centerOn((int)Player.instance.tileX, 
									(int)Player.instance.tileY);
							GameHud.getInstance().hint = null;
						}
						entity.actionPending = true;
					}
					entity.spawnX = -1;
				}
				break;
			}
		// Every field is read before npcTable is checked, so an unknown or missing unit still
		// consumes the whole message.
		case 1033:
			{
				int charId = dis.readInt();
				byte faction = dis.readByte();
				int maxHp = dis.readInt();
				int hp = dis.readInt();
				Unit entity = null;
				if (GameData.getInstance().npcTable != null) {
					entity = (Unit)GameData.getInstance().npcTable.get(new Integer(charId));
					if (entity == null) {
						return code;
					}
					entity.faction = faction;
					entity.maxHp = maxHp;
					// expAmount takes the new maxHp as well, and mp is set to the HP value only
					// for a frozen unit.
					entity.expAmount = maxHp;
					if (entity.isFrozen) {
						entity.mp = hp;
					}
					entity.hp = hp;
					entity.addTask((byte)3, (byte)3);
					if (entity.roleId == Player.instance.roleId) {
						// The player's own unit also gets a message of the OK text followed by the
						// faction's role name.
						GameCanvas.getInstance().showMessageDelayed(new StringBuffer().append(GameConfig.okText).append(Role.getRoleName(faction)).toString(), 16642234);
					}
				}
			}
			break;
		// Marks the client as logged in and stores the received credentials together with the
		// current connect mode.
		case 756:
			{
				String userId = dis.readUTF();
				String password = dis.readUTF();
				Config.setLoggedIn(true);
				Config.saveCredentials(userId, password, GameConfig.connectMode);
				return code;
			}
		// Pauses play and returns to the start screen before the dialog is shown.
		case 5121:
			{
				String type = dis.readUTF();
				GameData.getInstance().isPaused = true;
				GameContext.getInstance().setScreen(GameContext.getInstance().startScreen);
				// When speed is not 1 the fixed text 16 is shown and the received text is dropped;
				// otherwise any active session screen is closed first and the received text is
				// shown.
				if (GameConfig.speed != 1) {
					ScreenManager.getInstance().setFlag((byte)7);
					MenuController.getInstance().sendAction((byte)7, str.get(16), (byte)2);
				} else {
					if (ActiveSession.getInstance() != null) {
						ActiveSession.getInstance().closeScreen();
					}
					ScreenManager.getInstance().setFlag((byte)7);
					MenuController.getInstance().sendAction((byte)7, type, (byte)2);
				}
			}
			break;
		case 755:
			{
				// The session key is stored before the comparison, whichever branch follows.
				String result = dis.readUTF();
				String userId = dis.readUTF();
				GameConfig.sessionKey = dis.readUTF();
				// compareTo is a plain lexicographic String comparison: a client version "1.10"
				// against "1.9" is negative, because '1' sorts before '9', so that case takes the
				// else branch.
				if (GameConfig.clientVersion.compareTo(userId) >= 0) {
					// userId is reused to hold the dialog text: text 14 and the result with action
					// 120, or text 15 and the result with action 110.
					userId = new StringBuffer().append(str.get(14)).append(result).toString();
					ScreenManager.getInstance().setFlag((byte)7);
					MenuController.getInstance().sendAction((byte)120, userId, (byte)2);
				} else {
					userId = new StringBuffer().append(str.get(15)).append(result).toString();
					ScreenManager.getInstance().setFlag((byte)7);
					MenuController.getInstance().sendAction((byte)110, userId, (byte)2);
				}
			}
			break;
		// All four bytes are stored; the first active menu among 10, 36, 37 and 39, tested in that
		// order, decides which one is copied into moveDirection.
		case 7449:
			GameData.getInstance().tileWidthPx = dis.readByte();
			GameData.getInstance().tileHeightPx = dis.readByte();
			GameData.getInstance().cellWidthPx = dis.readByte();
			GameData.getInstance().marginX = dis.readByte();
			if (GameHud.getInstance().isActiveMenu((byte)10)) {
				GameData.getInstance().moveDirection = GameData.getInstance().tileWidthPx;
				// Soft keys are reset only with a map layer present, no menuTable and a copied
				// value of at least 40.
				if (GameCanvas.getInstance().mapLayer != null && 
						GameData.getInstance().menuTable == null && 
						GameData.getInstance().moveDirection >= 40)
					ActionController.getInstance().setSoftKeys(1, 100, (byte)2);
			} else if (GameHud.getInstance().isActiveMenu((byte)36)) {
				GameData.getInstance().moveDirection = GameData.getInstance().tileHeightPx;
				if (GameCanvas.getInstance().mapLayer != null && 
						GameData.getInstance().menuTable == null && 
						GameData.getInstance().moveDirection >= 40)
					ActionController.getInstance().setSoftKeys(1, 100, (byte)2);
			} else if (GameHud.getInstance().isActiveMenu((byte)37)) {
				GameData.getInstance().moveDirection = GameData.getInstance().cellWidthPx;
				if (GameCanvas.getInstance().mapLayer != null && 
						GameData.getInstance().menuTable == null && 
						GameData.getInstance().moveDirection >= 40)
					ActionController.getInstance().setSoftKeys(1, 100, (byte)2);
			} else if (GameHud.getInstance().isActiveMenu((byte)39)) {
				GameData.getInstance().moveDirection = GameData.getInstance().marginX;
				if (GameCanvas.getInstance().mapLayer != null && 
						GameData.getInstance().menuTable == null && 
						GameData.getInstance().moveDirection >= 40)
					ActionController.getInstance().setSoftKeys(1, 100, (byte)2);
			} 
			break;
		case 7456:
			{
				// The current item is looked up by optionCount before anything is read, so every
				// later field is written into that entry.
				ItemData currentItem = (ItemData)GameData.getInstance().optionTable.get(new Integer(GameData.getInstance().optionCount));
				// A status of 1 removes the main region's entry from menuTable and rechecks low
				// health; while menu 10 is active the last selection is reselected.
				if (dis.readByte() == (byte)1) {
					GameData.getInstance().menuTable.remove(new Integer(GameData.getInstance().mainRegion.getId()));
					GameHud.getInstance().checkLowHealth();
					if (GameHud.getInstance().isActiveMenu((byte)10)) {
						ActionController.getInstance().selectEntry(GameData.getInstance().stateTable, ActionController.getInstance().lastSelection);
					}
				}
				// These four values are read only to keep the stream aligned for the note that
				// follows.
				dis.readInt();
				dis.readByte();
				dis.readShort();
				dis.readShort();
				currentItem.note = dis.readUTF();
				// The item's socket bytes: when extraCount is zero or negative, gems is left as it was.
				byte extraCount = dis.readByte();
				// gemCount keeps the raw byte, including zero or a negative value.
				currentItem.gemCount = extraCount;
				if (extraCount > 0) {
					currentItem.gems = new byte[extraCount];
					for (int i = 0; i < extraCount; i++) {
						currentItem.gems[i] = dis.readByte();
					}
				}
				// The fullscreen flag is cleared after an optional sprite reselect, which happens
				// only in mode 11.
				if (GameData.getInstance().isFullscreen) {
					if (ActionController.getInstance().getMode() == 11) {
						ActionController.getInstance().animator.select(GameData.getInstance().spriteTable, true);
					}
					GameData.getInstance().isFullscreen = false;
				}
				return code;
			}
		case 24082: {
			byte level = dis.readByte();
			if (level == 0) {
				GameHud.getInstance().levelIndex = 0;
			} else {
				GameHud.getInstance().levelIndex = level;
			}
			break;
		}
		// The first byte chooses the action: 1 offers a dialog, 2 starts a timer, 3 stops it; any
		// other value reads nothing more.
		case 24834:
			byte code1 = dis.readByte();
			if (code1 == 1) {
				int sessionId = dis.readInt();
				String msg = dis.readUTF();
				GameData.getInstance().packetLength = sessionId;
				// The id is stored in packetLength, and the dialog of message plus cancel text
				// appears only if the HUD accepts the change to state 13.
				if (GameHud.getInstance().tryChangeState((byte)13, (byte)2)) {
					MenuController.getInstance().sendAction((byte)13, new StringBuffer().append(msg).append(GameConfig.cancelText).toString(), (byte)2);
				} 
			} else if (code1 == 2) {
				int i = dis.readInt();
				byte n1 = dis.readByte();
				byte n2 = dis.readByte();
				short delay = dis.readShort();
				GameHud.getInstance().startTimer(i, n1, n2, delay);
			} else if (code1 == 3) {
				// The byte is discarded to keep the stream aligned.
				dis.readByte();
				GameHud.getInstance().stopTimer(true);
			} 
			break;
		// All six fields are read before the player-state check, so the stream advances even when
		// the player is not in state 5.
		case 3601:
			String title = dis.readUTF();
			byte renderType = dis.readByte();
			byte snapTime = dis.readByte();
			int contentW = dis.readInt();
			int contentH = dis.readInt();
			short actionTime = dis.readShort();
			if (Player.instance.state == 5) {
				GameData.lastStamp = System.currentTimeMillis();
				// actionTime is in seconds and both stamps hold milliseconds: 30 gives 30000. Even
				// 32767 gives 32767000, which fits an int.
				GameData.maxStamp = GameData.minStamp = actionTime * 1000;
				// tagText is built from the current hint before the hint is replaced by the title;
				// reversing these two lines would save the new title.
				GameData.tagText = new StringBuffer().append(GameHud.getInstance().hint).append(GameHud.getInstance().uiText5).toString();
				GameHud.getInstance().hint = title;
				GameHud.getInstance().stage = renderType;
				GameHud.getInstance().phase = snapTime;
				GameHud.getInstance().offsetX = contentW;
				GameHud.getInstance().offsetY = contentH;
				GameData.getInstance().isSaving = true;
				GameHud.getInstance().handleCommand((byte)6);
			}
			return code;
		case 10770: {
			short mapIndex = dis.readShort();
			short index = dis.readShort();
			// A building is removed only when the message's map index equals the current
			// layerCount.
			if (mapIndex == WorldMap.getInstance().layerCount) {
				WorldMap.getInstance().removeBuilding(index);
			}
			break;
		}
		case 10771:
			// The string is read only to advance the stream.
			dis.readUTF();
			// The two checks are independent, so pending values 7 and 6 may both be set.
			if (MenuController.getInstance() != null && MenuController.getInstance().actionCode == 10) {
				ScreenManager.getInstance().setPending(7);
			}
			if (GameCanvas.getInstance().playerLayer != null) {
				ScreenManager.getInstance().setPending(6);
			}
			return code;
		// Every building slot shares one overlay image, named after panelHeight; anchorY holds its
		// width and anchorX its height.
		case 10769: {
			byte count = dis.readByte();
			WorldMap.getInstance().buildingIds = new short[(int)count];
			WorldMap.getInstance().buildingImages = new Image[(int)count];
			WorldMap.getInstance().buildingIds = new short[(int)count];
			WorldMap.getInstance().buildingSize = new short[(int)count][2];
			WorldMap.getInstance().overlayImage = ImageLoader.loadImage(new StringBuffer().append(WorldMap.getInstance().panelHeight).append("").toString(), "building");
			WorldMap.getInstance().anchorY = (short)WorldMap.getInstance().overlayImage.getWidth();
			WorldMap.getInstance().anchorX = (short)WorldMap.getInstance().overlayImage.getHeight();
			short z = 0;
			for (int i = 0; i < count; i++) {
				WorldMap.getInstance().buildingIds[i] = dis.readShort();
				WorldMap.getInstance().buildingImages[i] = WorldMap.getInstance().overlayImage;
				if (WorldMap.getInstance().buildingImages[i] != null) {
					WorldMap.getInstance().buildingSize[i][0] = WorldMap.getInstance().anchorY;
					WorldMap.getInstance().buildingSize[i][1] = WorldMap.getInstance().anchorX;
					if (WorldMap.getInstance().buildingSize[i][1] > z) {
						z = WorldMap.getInstance().buildingSize[i][1];
					}
				}
			}
			// stepLimit is the tallest building height divided by 16, plus one: a height of 40
			// gives 40/16 = 2, so 3. With no buildings it is 1.
			WorldMap.getInstance().stepLimit = (byte)((z / 16) + 1);
			// The route count is followed by three shorts per route.
			short[] p = new short[dis.readShort() * 3];
			for (int i = 0; i < p.length; i++) {
				p[i] = dis.readShort();
			}
			WorldMap.getInstance().setRoutes(p, count, WorldMap.getInstance().buildingIds);
			// The ground layer is a short length followed by exactly that many bytes.
			byte[] ground = new byte[dis.readShort()];
			dis.readFully(ground);
			WorldMap.getInstance().setGroundLayer(ground);
			break;
		}
		// The world content arrives in three sections: building sprites and buildings, then
		// towers, then two passes of sprites and chat entries.
		case 10765: {
			byte entityCount = dis.readByte();
			// The building count byte is present only when the sprite count is positive, so the
			// stream layout depends on that first byte.
			if (entityCount > 0) {
				for (byte i = 0; i < entityCount; i++) {
					short[] p = new short[6];
					p[0] = dis.readShort();
					p[1] = dis.readShort();
					// Field 2 is fixed at 0 here, while the later sprite sections read it from the
					// stream.
					p[2] = 0;
					p[3] = (short)dis.readByte();
					p[4] = dis.readShort();
					p[5] = (short)dis.readByte();
					ImageLoader.getInstance().loadSprite(p);
				}
				byte count = dis.readByte();
				// allocate returns the first row in blockedCells for this batch; each building
				// fills row mapIndex + j with its column at 0 and its row at 1.
				short mapIndex = WorldMap.getInstance().allocate((short)count);
				for (byte j = 0; j < count; j++) {
					Building entity2 = new Building();
					int index = dis.readInt();
					byte tileRow = dis.readByte();
					byte tileCol = dis.readByte();
					entity2.setPosition(index, tileRow, tileCol);
					entity2.roleId = index;
					entity2.roleName = dis.readUTF();
					entity2.setup((short)entity2.roleId, (short)index, (short)index, false);
					entity2.visible = true;
					entity2.dirty = false;
					entity2.displayName = GameConfig.nextText;
					WorldMap.getInstance().blockedCells[(int)(mapIndex + j)][0] = tileCol;
					WorldMap.getInstance().blockedCells[(int)(mapIndex + j)][1] = tileRow;
					GameHud.getInstance().addNpc(entity2);
				}
			} 
			entityCount = dis.readByte();
			if (entityCount > 0) {
				// monsterTable and the occupancy grid, sized mapRows by mapCols, are created only
				// for the first towers received; later messages reuse them.
				if (GameData.getInstance().monsterTable == null) {
					GameData.getInstance().monsterTable = new Hashtable();
					WorldMap.getInstance().occupancy = 
						new byte[WorldMap.getInstance().mapRows][WorldMap.getInstance().mapCols];
				}
				for (byte i = 0; i < entityCount; i++) {
					Camera entity = new Camera();
					entity.roleId = dis.readInt();
					entity.type = 2;
					byte tileRow = dis.readByte();
					byte tileCol = dis.readByte();
					entity.label = dis.readUTF();
					entity.setTile(tileRow, tileCol);
					entity.setStage((short)1);
					GameHud.getInstance().addTower(entity);
				}
			} 
			// Pass 0 logs the exit text and reads chat entries with true, pass 1 the help text
			// with false; each pass reads its entry count only after a positive sprite count.
			for (byte i = 0; i < 2; i++) {
				Logger.getInstance().log(i == (byte)0 ? GameConfig.exitText : GameConfig.helpText);
				entityCount = dis.readByte();
				if (entityCount > 0) {
					for (byte j = 0; j < entityCount; j++) {
						short[] p = new short[6];
						short id = dis.readShort();
						short offset = dis.readShort();
						byte type = dis.readByte();
						short param = dis.readShort();
						byte flag = dis.readByte();
						p[0] = id;
						// The sprite id fills both field 0 and field 1.
						p[1] = id;
						p[2] = offset;
						p[3] = (short)type;
						p[4] = param;
						p[5] = (short)flag;
						ImageLoader.getInstance().loadSpriteAlt(p);
					}
					byte count = dis.readByte();
					for (byte j = 0; j < count; j++) {
						PacketHandler.getInstance().readChatEntry(dis, (i == (byte)0));
					}
				}
			}
			break;
		}
		// Updates flags and rank of a map mark and queues its task; an unknown index still
		// consumes the fields.
		case 11557: {
			int index = dis.readInt();
			byte flags = dis.readByte();
			byte rank = dis.readByte();
			Mark entity8 = (Mark)GameData.getInstance().mapTable.get(new Integer(index));
			if (entity8 != null) {
				entity8.flags = flags;
				entity8.level = rank;
				entity8.addTask((byte)3, (byte)5);
			}
			break;
		}
		// Renames a map mark; unknown indexes are ignored after the name is read.
		case 11552: {
			int index = dis.readInt();
			String name = dis.readUTF();
			Mark entity9 = (Mark)GameData.getInstance().mapTable.get(new Integer(index));
			if (entity9 != null) {
				entity9.roleName = name;
			}
			break;
		}
		case 7682: {
			String label = dis.readUTF();
			String name = dis.readUTF();
			int index = dis.readInt();
			byte entityCount = dis.readByte();
			// A count of 1 shows label and name alone; any other count adds "*" and the count, so
			// "Got ", "Herb" and 3 give "Got Herb*3".
			if (entityCount == 1) {
				GameCanvas.getInstance().showMessageDelayed(new StringBuffer().append(label).append(name).toString(), index);
			} else {
				GameCanvas.getInstance().showMessageDelayed(new StringBuffer().append(label).append(name).append("*").append(entityCount).toString(), index);
			}
			return code;
		}
		case 7577: {
			// isDebug stays false while the three arrays are rebuilt and turns true only after all
			// are filled; if reading fails midway it stays false.
			GameData.isDebug = false;
			// Each table is a byte count followed by that many ints; the count is also stored in
			// slotIndex, colorIndex or rarityIndex.
			byte size = dis.readByte();
			GameData.getInstance().slotIndex = size;
			GameData.getInstance().slotCounts = new int[(int)size];
			for (int i = 0; i < size; i++) {
				GameData.getInstance().slotCounts[i] = dis.readInt();
			}
			size = dis.readByte();
			GameData.getInstance().colorIndex = size;
			GameData.getInstance().colorValues = new int[(int)size];
			for (int i = 0; i < size; i++) {
				GameData.getInstance().colorValues[i] = dis.readInt();
			}
			size = dis.readByte();
			GameData.getInstance().rarityIndex = size;
			GameData.getInstance().rarityValues = new int[(int)size];
			for (int i = 0; i < size; i++) {
				GameData.getInstance().rarityValues[i] = dis.readInt();
			}
			GameData.isDebug = true;
			GameData.getInstance().debugText = dis.readUTF();
			return code;
		}
		}
		} catch(Exception ex) {
			// Changes made before the failure are kept; nothing is rolled back and the stream
			// position is left wherever reading stopped.
			ex.printStackTrace();
		}
		return code;
	}
}
