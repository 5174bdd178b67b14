/*
 * Decodes one server message body, chosen by its numeric code, from a DataInputStream and writes
 * the values into shared singletons and static fields such as GameData, GameHud, ActionController
 * and GameCanvas. Each case reads fields in the exact order and widths they sit in the stream, so
 * changing one read shifts every later read of that message. Most cases return right after their
 * reads; only 3858 and 11574 break out of the switch and go on to read a trailing dialog block
 * that can fire a follow-up request. Any exception is printed and the code is still returned, so a
 * caller cannot tell a decoded message from a failed one.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

public class PacketParser {
    private StringTable textTable = GameContext.stringTable;

    /**
     * The stream must start at the body of the message named by code; the return value is always
     * the code passed in.
     */
    public short parseMessage(DataInputStream stream, short code) {
        try {
            switch (code) {
                case 1042:
                    // Each of the 26 rows holds [0] the first int, [1] the second int times 1000,
                    // [2] the duration times 1000, [3] a trailing short and [4] the entry type;
                    // names and codes share the row index.
                    int[][] slots = new int[26][5];
                    short[] codes = new short[26];
                    String[] names = new String[26];

                    // Read the 26 slot entries
                    for (byte i = 0; i < 26; i++) {
                        // Types 1 and 2 carry only an int; any other type reads nothing more and
                        // leaves its row at zero.
                        byte type = stream.readByte();

                        if (type == 1) {
                            slots[i][4] = 1;
                            slots[i][0] = stream.readInt();
                        } else if (type == 2) {
                            slots[i][4] = 2;
                            slots[i][0] = stream.readInt();
                        } else if (type == 3) {
                            slots[i][4] = 3;
                            slots[i][0] = stream.readInt();

                            names[i] = stream.readUTF();
                            codes[i] = stream.readShort();

                            int duration = stream.readInt();
                            // A zero or negative duration means the next three fields are absent,
                            // so columns 1 to 3 stay 0; a duration of 5 becomes 5000.
                            if (duration > 0) {
                                slots[i][2] = duration * 1000;
                                slots[i][1] = stream.readInt() * 1000;
                                slots[i][3] = stream.readShort();
                            }
                        }
                    }

                    GameHud.getInstance().loadSlots(slots, codes, names);
                    return code;

                case 1049:
                    // Consumes an int and three bytes; nothing from this message is kept.
                    stream.readInt();
                    stream.readByte();
                    boolean flag = stream.readByte() == 0;
                    stream.readByte();
                    return code;

                case 1056:
                    stream.readInt();
                    // Opens dialog 61 with string-table entry 24, then clears the controller state
                    // before setting pendingMode, so the reset does not wipe the new mode.
                    GameHud.getInstance().openDialog((byte) 61, textTable.get(24));
                    ActionController.getInstance().resetState();
                    ActionController.getInstance().pendingMode = 2;
                    return code;

                case 1057:
                    Hashtable menuItems = new Hashtable();
                    // The count is a signed byte, so values from 128 upward read as negative and
                    // load no items.
                    byte itemCount = stream.readByte();

                    if (itemCount > 0) {
                        for (int i = 0; i < itemCount; i++) {
                            ItemData item = new ItemData();
                            // The id arrives as an int but is cut to a short; 70000 becomes 4464.
                            item.id = (short) stream.readInt();
                            item.imageId = stream.readShort();
                            item.value = stream.readShort();
                            item.rarity = stream.readByte();
                            item.name = stream.readUTF();
                            item.description = stream.readUTF();

                            GameHud.getInstance().loadIcon(item.imageId, ScreenManager.getFolder());
                            // Items are keyed by their position, 0 to count minus 1, as Integer
                            // objects.
                            menuItems.put(new Integer(i), item);
                        }
                    }

                    // The menu table is replaced even when it is empty.
                    GameData.getInstance().menuTable = menuItems;

                    // The new items reach the controller only while a map layer exists, mode is
                    // 61, cursorState is 2 and the table is non-empty.
                    if (GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().mode == 61
                            && ActionController.getInstance().cursorState == 2 && !GameData.getInstance().menuTable.isEmpty()) {
                        ActionController.getInstance().resetState();
                        ActionController.getInstance().setItems(GameData.getInstance().menuTable);
                    }
                    return code;

                case 1059:
                    // Both strings are read and dropped; the seed is scaled by 1000, so 30 becomes
                    // 30000.
                    int seed = stream.readInt();
                    stream.readUTF();
                    stream.readUTF();
                    short scene = stream.readShort();

                    GameData.seed = seed * 1000;
                    GameData.sceneIndex = scene;
                    return code;

                case 3080:
                    int unitId = stream.readInt();
                    int slotValue = stream.readInt();
                    int slotMax = stream.readInt();
                    int limitValue = stream.readInt();
                    int limit = stream.readInt();

                    // All five ints are read before this check, so the stream stays aligned even
                    // when there is no NPC table.
                    if (GameData.getInstance().npcTable != null) {
                        GameHud.getInstance().applySlotById(unitId, slotValue, slotMax);
                        GameHud.getInstance().applyLimitById(unitId, limitValue, limit);
                    }
                    return code;

                case 3332:
                    byte unitType = stream.readByte();
                    int unitId2 = stream.readInt();
                    Role role = null;

                    // Unit type 2 is looked up in the NPC table and type 3 in the map table; any
                    // other type leaves role null.
                    if (unitType == 2 && GameData.getInstance().npcTable != null) {
                        role = (Role) GameData.getInstance().npcTable.get(new Integer(unitId2));
                    } else if (unitType == 3 && GameData.getInstance().mapTable != null) {
                        role = (Role) GameData.getInstance().mapTable.get(new Integer(unitId2));
                    }

                    if (role != null) {
                        // The state byte is read only when the role was found.
                        byte state = stream.readByte();

                        // States below 3, negatives included, add skill id 5; 3 and above remove
                        // it.
                        if (state < 3) {
                            role.addSkillId((byte) 5);
                        } else {
                            role.removeSkillId((byte) 5);
                        }

                        // Only NPC units, type 2, receive onMessage with the state.
                        if (unitType == 2) {
                            role.onMessage(state);
                        }
                    }
                    return code;

                case 3586:
                    // The body has three sections: a short count of entries read by
                    // readSkillEntry, a short count read by readDetailedItem, and a byte count
                    // read by readItemEntry.
                    short itemCount1 = stream.readShort();
                    int k;

                    if (itemCount1 != 0) {
                        // chestList is replaced only for a non-zero count; a zero count keeps the
                        // previous list, unlike trapList below.
                        GameData.getInstance().chestList = new Vector(1, 1);

                        for (k = 0; k < itemCount1; k++) {
                            PacketHandler.getInstance().readSkillEntry(stream);
                        }

                        ActionController.getInstance().reloadCurrent();
                    }

                    // The same variable is reused for the second section's count.
                    itemCount1 = stream.readShort();

                    if (itemCount1 != 0) {
                        GameData.getInstance().trapList = new Vector(1, 1);

                        for (k = 0; k < itemCount1; k++) {
                            PacketHandler.getInstance().readDetailedItem(stream);
                        }

                        ActionController.getInstance().reloadCurrent();
                    } else {
                        // A zero count clears trapList to null instead of keeping it.
                        GameData.getInstance().trapList = null;
                    }

                    GameHud.getInstance().refreshSlots2();
                    // tempList is replaced before its entries are read, even when the count is
                    // zero.
                    GameData.getInstance().tempList = new Vector();
                    byte itemCount2 = stream.readByte();

                    if (itemCount2 != 0) {
                        for (k = 0; k < itemCount2; k++) {
                            PacketHandler.getInstance().readItemEntry(stream);
                        }
                    }
                    return code;

                case 3587:
                    // A leading 1 routes the single entry to chestList, any other value to
                    // trapList; a missing list is created first.
                    if (stream.readByte() == 1) {
                        if (GameData.getInstance().chestList == null) {
                            GameData.getInstance().chestList = new Vector(1, 1);
                        }

                        PacketHandler.getInstance().readSkillEntry(stream);
                    } else {
                        if (GameData.getInstance().trapList == null) {
                            GameData.getInstance().trapList = new Vector(1, 1);
                        }

                        PacketHandler.getInstance().readDetailedItem(stream);
                    }

                    ActionController.getInstance().reloadCurrent();
                    return code;

                case 3588:
                    // Type 1 searches chestList and anything else searches trapList for the entry
                    // whose key matches; the remaining fields are read only for that entry, and if
                    // none matches, nothing after the key is read.
                    byte listType = stream.readByte();
                    String key = stream.readUTF();
                    ItemRef item;

                    if (listType == 1) {
                        if (GameData.getInstance().chestList != null) {
                            for (int m = 0; m < GameData.getInstance().chestList.size(); m++) {
                                item = (ItemRef) GameData.getInstance().chestList.elementAt(m);
                                if (item.key.equals(key)) {
                                    item.id = stream.readInt();
                                    item.category = stream.readByte();
                                    item.level = stream.readByte();
                                    item.text = stream.readUTF();

                                    if (stream.readByte() == 1) {
                                        item.extra = stream.readUTF();
                                    } else {
                                        item.extra = "";
                                    }

                                    item.iconId = stream.readShort();
                                    item.amount = stream.readInt();
                                    item.group = stream.readByte();
                                    // The short is cut to a byte, so 300 becomes 44.
                                    Hero.instance.tileX = (byte) stream.readShort();

                                    // Seconds are turned into milliseconds, and the current time
                                    // is clamped to the new maximum; time 9000 with a maximum of 5
                                    // becomes 5000.
                                    item.maxTime = 1000 * stream.readInt();
                                    if (item.time > item.maxTime) {
                                        item.time = item.maxTime;
                                    }

                                    item.status = stream.readShort();
                                    ItemRef.link(item);
                                    item.priority = stream.readByte();
                                    item.cooldown = stream.readByte();
                                    item.cost = stream.readShort();
                                    short shortValue = stream.readShort();
                                    byte byteValue = stream.readByte();
                                    byte altByteValue = stream.readByte();
                                    // The value comes from the first non-zero of the three fields
                                    // and valueType records which one (0, 1 or 2); for 0, 7, 3 the
                                    // value is 7 with type 1, and if all three are zero both stay
                                    // unchanged.
                                    if (shortValue != 0) {
                                        item.value = shortValue;
                                        item.valueType = 0;
                                    } else if (byteValue != 0) {
                                        item.value = (short) byteValue;
                                        item.valueType = 1;
                                    } else if (altByteValue != 0) {
                                        item.value = (short) altByteValue;
                                        item.valueType = 2;
                                    }

                                    // A gridIndex of -1 means the entry has no stepGrid row;
                                    // otherwise the row mirrors id, time and maxTime as they stand
                                    // after the clamp above.
                                    if (item.gridIndex != -1) {
                                        GameData.getInstance().stepGrid[item.gridIndex][0] = item.id;
                                        GameData.getInstance().stepGrid[item.gridIndex][1] = item.time;
                                        GameData.getInstance().stepGrid[item.gridIndex][2] = item.maxTime;
                                    }

                                    item.posX = stream.readShort();
                                    item.posY = stream.readShort();
                                    item.layer = stream.readByte();
                                    item.flagA = stream.readByte();
                                    item.flagB = stream.readByte();
                                    item.active = stream.readByte() == 1;
                                    break;
                                }
                            }
                        }
                    } else if (GameData.getInstance().trapList != null) {
                        for (int j = 0; j < GameData.getInstance().trapList.size(); j++) {
                            item = (ItemRef) GameData.getInstance().trapList.elementAt(j);

                            // Entries in trapList carry fewer fields, ending with the tileX short.
                            if (item.key.equals(key)) {
                                item.id = stream.readInt();
                                item.category = stream.readByte();
                                item.level = stream.readByte();
                                item.text = stream.readUTF();

                                if (stream.readByte() == 1) {
                                    item.extra = stream.readUTF();
                                } else {
                                    item.extra = "";
                                }

                                item.iconId = stream.readShort();
                                item.amount = stream.readInt();
                                item.group = stream.readByte();
                                Hero.instance.tileX = (byte) stream.readShort();
                                break;
                            }
                        }
                    }

                    ActionController.getInstance().reloadCurrent();
                    return code;

                case 3590:
                    int regionId = stream.readInt();
                    int k2;

                    // A 1 means update and anything else means remove; on update all six fields
                    // are read before the list is searched, so the stream is consumed even when
                    // regionList is null.
                    if (stream.readByte() == 1) {
                        int newId = stream.readInt();
                        String name = stream.readUTF();
                        byte region = stream.readByte();
                        short len = stream.readShort();
                        String text = stream.readUTF();
                        int newTime = stream.readInt();
                        ItemRef ref;

                        if (GameData.getInstance().regionList != null) {
                            for (k2 = 0; k2 < GameData.getInstance().regionList.size(); k2++) {
                                ref = (ItemRef) GameData.getInstance().regionList.elementAt(k2);

                                if (ref.id == regionId) {
                                    ref.id = newId;
                                    // The short read into len is stored as the entry's rank.
                                    ref.rank = len;
                                    ref.key = name;
                                    ref.text = text;
                                    ref.category = region;
                                    ref.time = newTime;
                                    break;
                                }
                            }
                        }
                    } else if (GameData.getInstance().regionList != null) {
                        // Only the first entry with the matching id is removed.
                        for (k2 = 0; k2 < GameData.getInstance().regionList.size(); k2++) {
                            if (((ItemRef) GameData.getInstance().regionList.elementAt(k2)).id == regionId) {
                                GameData.getInstance().regionList.removeElementAt(k2);

                                // When the last entry goes, the list becomes null and the scroll
                                // adjustment is skipped.
                                if (GameData.getInstance().regionList.isEmpty()) {
                                    GameData.getInstance().regionList = null;
                                    break;
                                }

                                // The scroll is recomputed from the new size, the current cursor
                                // and the visible row count, so the cursor keeps a valid position
                                // in the shorter list.
                                ActionController.getInstance().adjustScroll(
                                        GameData.getInstance().regionList.size(),
                                        ActionController.getInstance().getCursorIndex(),
                                        (short) ActionController.getInstance().visibleRows);
                                break;
                            }
                        }
                    }

                    // The lists are refreshed only while a map layer exists.
                    if (GameCanvas.getInstance().mapLayer != null) {
                        ActionController.getInstance().refreshLists();
                    }
                    return code;

                case 3592:
                    // Each pair is an int id and a short status; the status goes to the first
                    // non-null chestList entry with that id, and ids with no match are ignored.
                    short itemCount3 = stream.readShort();
                    ItemRef ref2 = null;

                    for (int j = 0; j < itemCount3; j++) {
                        int entryId = stream.readInt();
                        short newData = stream.readShort();

                        for (k = 0; GameData.getInstance().chestList != null && k < GameData.getInstance().chestList.size(); k++) {
                            ref2 = (ItemRef) GameData.getInstance().chestList.elementAt(k);
                            if (ref2 != null) {
                                if (entryId == ref2.id) {
                                    ref2.status = newData;
                                    break;
                                }
                            }
                        }
                    }
                    return code;

                case 3593:
                    // The timing fields are read only when an entry with this id is found; both
                    // times are scaled from seconds to milliseconds.
                    int targetId = stream.readInt();
                    int k3;

                    if (GameData.getInstance().chestList != null) {
                        for (k3 = 0; k3 < GameData.getInstance().chestList.size(); k3++) {
                            ItemRef entry = (ItemRef) GameData.getInstance().chestList.elementAt(k3);

                            if (entry.id == targetId) {
                                entry.maxTime = 1000 * stream.readInt();
                                entry.time = 1000 * stream.readInt();
                                entry.status = stream.readShort();
                                entry.cooldown = stream.readByte();
                                entry.cost = stream.readShort();
                                short shortValue = stream.readShort();
                                byte byteValue = stream.readByte();
                                byte altByteValue = stream.readByte();
                                if (shortValue != 0) {
                                    entry.value = shortValue;
                                    entry.valueType = 0;
                                } else if (byteValue != 0) {
                                    entry.value = (short) byteValue;
                                    entry.valueType = 1;
                                } else if (altByteValue != 0) {
                                    entry.value = (short) altByteValue;
                                    entry.valueType = 2;
                                }
                                break;
                            }
                        }
                    }
                    return code;

                case 3858:
                    // Reads nothing in the switch and goes straight to the trailing dialog block.
                    break;

                case 7462:
                    ItemData data = new ItemData();
                    data.name = stream.readUTF();
                    // Mode 1 reads a skill block and item stats and then counts entries; any other
                    // mode reads rarity, description and total and lays them out as text.
                    int mode = stream.readByte();

                    if (mode == 1) {
                        PacketHandler.getInstance().readSkillBlock(stream, data);
                        data.quality = stream.readByte();
                        data.slot = (short) stream.readByte();
                        data.weight = stream.readShort();
                        data.total = stream.readInt();
                        // isVisible is true only for the duration of loadEntry and is cleared
                        // right after it.
                        GameData.getInstance().isVisible = true;
                        GameHud.getInstance().loadEntry(data);
                        GameData.getInstance().isVisible = false;
                        new DictFaceOne(data.name, data.icon, (byte) 42);
                        DictFaceOne.getInstance().countEntries();
                    } else {
                        data.rarity = stream.readByte();
                        data.description = stream.readUTF();
                        data.total = stream.readInt();
                        // Example: description "Sword" and total 5 give "Sword", a newline,
                        // string-table entry 23, then "5".
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(data.description);
                        buffer.append("\n");
                        buffer.append(textTable.get(23));
                        buffer.append(data.total);
                        new DictFaceOne(data.name, data.icon, (byte) 42);
                        DictFaceOne.getInstance().layoutText(buffer.toString());
                    }
                    return code;

                case 10499:
                    short x = stream.readShort();
                    short y = stream.readShort();
                    short w = stream.readShort();

                    // The three shorts are read as x, y, w and stored as offsetX, offsetY and
                    // scrollX.
                    GameConfig.offsetY = y;
                    GameConfig.scrollX = w;
                    GameConfig.offsetX = x;

                    // Switches to screen 7 and then sends action -20 with string-table entry 25.
                    ScreenManager.getInstance().setScreen((byte) 7);
                    MenuController.getInstance().sendAction((byte) -20, textTable.get(25), (byte) 2);
                    return code;

                case 11572:
                    int sent = stream.readInt();
                    int received = stream.readInt();
                    byte errorCode = stream.readByte();
                    String message = stream.readUTF();

                    // The counters and error fields are stored first, and the message shown with
                    // -8 is read back from GameData.
                    GameData.getInstance().sentBytes = sent;
                    GameData.getInstance().receivedBytes = received;
                    GameData.getInstance().errorCode = errorCode;
                    GameData.getInstance().errorMessage = message;
                    GameHud.getInstance().sendText((byte) -8, GameData.getInstance().errorMessage);
                    return code;

                case 11573:
                    int pageCount = stream.readInt();
                    GameData.getInstance().pageCount = pageCount;

                    short rankValue = stream.readShort();
                    GameData.getInstance().rankValue = rankValue;

                    String name2 = stream.readUTF();
                    // Switches to screen 7 and sends action -10 with the name just read.
                    ScreenManager.getInstance().setScreen((byte) 7);
                    MenuController.getInstance().sendAction((byte) -10, name2, (byte) 2);
                    return code;

                case 11574:
                    byte channel = stream.readByte();
                    String text2 = stream.readUTF();

                    GameData.getInstance().channel = channel;
                    GameData.getInstance().errorMessage = text2;
                    GameHud.getInstance().sendText((byte) -9, GameData.getInstance().errorMessage);
                    // Breaks rather than returns, so this message also carries the trailing dialog
                    // block.
                    break;

                case 23042:
                    byte count = stream.readByte();
                    // isHighlighted is cleared here, so a true value at the later check can only
                    // come from the calls in between.
                    GameData.getInstance().protocolType = count;
                    GameData.getInstance().isHighlighted = false;

                    if (count > 0) {
                        // The positive count is passed on so the reader knows how many records
                        // follow.
                        GameData.getInstance().bottomScene =
                                PacketHandler.getInstance().readPlayerShort(stream, count);

                        if (GameData.getInstance().bottomScene != null) {
                            GameData.getInstance().bottomScene.addTaskForced(
                                    (byte) 0, (byte) 2, (byte) 1);
                        }

                        if (GameData.getInstance().isHighlighted) {
                            GameHud.getInstance().openDialog((byte) -50, "");
                            GameData.getInstance().isHighlighted = false;
                        }
                    } else {
                        GameHud.getInstance().openDialog((byte) -50, "");
                        GameCanvas.getInstance().enqueueMessage(textTable.get(26));
                    }
                    return code;

                case 23318:
                    // The int is read and dropped; only the remark is kept.
                    stream.readInt();
                    String remark = stream.readUTF();
                    Hero.instance.remark = remark;
                    return code;

                case 23827:
                    byte unitType2 = stream.readByte();
                    int unitId3 = stream.readInt();
                    Role role2 = null;
                    // The amount is read before the lookup, so it is consumed even when no role is
                    // found.
                    int amount = stream.readInt();

                    if (unitType2 == 2 && GameData.getInstance().npcTable != null) {
                        // For NPCs, applySlot receives the unit and amount with -1 before the
                        // role's fields are updated.
                        GameHud.getInstance().applySlot(
                                (Unit) GameData.getInstance().npcTable.get(new Integer(unitId3)), amount, -1);
                        role2 = (Role) GameData.getInstance().npcTable.get(new Integer(unitId3));
                    } else if (unitType2 == 3 && GameData.getInstance().mapTable != null) {
                        role2 = (Role) GameData.getInstance().mapTable.get(new Integer(unitId3));
                    }

                    if (role2 != null) {
                        role2.expAmount = amount;
                        role2.maxHp = stream.readInt();

                        // hp and mp are read only when the role is frozen, so how many bytes this
                        // message consumes depends on that flag.
                        if (role2.isFrozen) {
                            role2.hp = stream.readInt();

                            if (unitType2 == 2 && GameData.getInstance().npcTable != null) {
                                GameHud.getInstance().applySlotLimit(
                                        (Unit) GameData.getInstance().npcTable.get(new Integer(unitId3)), role2.hp, -1);
                                // The role is looked up again with the same table and key after
                                // applySlotLimit.
                                role2 = (Role) GameData.getInstance().npcTable.get(new Integer(unitId3));
                            }

                            role2.mp = stream.readInt();
                        }
                    }
                    return code;

                case 23829:
                    int start = stream.readInt();
                    int end = stream.readInt();
                    String url = stream.readUTF();

                    GameData.getInstance().startTime = start;
                    GameData.getInstance().endTime = end;
                    GameData.getInstance().urlText = url;
                    // The start, end and text are stored before command -21 runs.
                    GameHud.getInstance().handleCommand((byte) -21);
                    return code;

                default:
                    // Unknown codes read nothing and return at once.
                    return code;
            }

            // Kind 0 ends the block; kind 1 adds four strings and a mode byte; kind 2 adds a
            // string, a byte and a string; any other kind reads nothing more.
            GameData.dialogKind = stream.readByte();

            if (GameData.dialogKind != 0) {
                if (GameData.dialogKind == 1) {
                    GameData.playerNameCache = stream.readUTF();
                    GameData.guildName = stream.readUTF();
                    GameData.mapName = stream.readUTF();
                    GameData.areaName = stream.readUTF();
                    GameData.gameMode = stream.readByte();
                } else if (GameData.dialogKind == 2) {
                    GameData.hintText = stream.readUTF();
                    GameData.lastButton = stream.readByte();
                    GameData.areaName = stream.readUTF();
                }
            }

            // isFirstRun is set just before the test, so the condition depends only on isKeyHeld;
            // when it holds, the request is sent and both flags are cleared.
            GameData.isFirstRun = true;
            GameData.getInstance();
            if (GameData.isKeyHeld && GameData.isFirstRun) {
                PacketSender.getInstance().sendRequestW();

                GameData.getInstance();
                GameData.isKeyHeld = false;
                GameData.isFirstRun = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }
}
