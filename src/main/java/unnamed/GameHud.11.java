package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public class GameHud implements Layer, Drawable {
    StringTable dict = new StringTable("GameUIDict.bin");
    public final String placeholder = "?";
    public byte mode;
    private short[][] cellCodes;
    public Hashtable entries;
    private static long lastTickTime;
    private boolean canMoveHere = false;
    private boolean blockedFlag = false;
    private boolean quitRequested = false;
    private boolean cancelFlag = false;
    public static boolean debugMode = false;
    public static byte[] pendingActionArgs;
    Sprite leftFrame;
    public int counter;
    private int scrollOffset;
    public byte layer = 0;
    private int iconWidth;
    /**
     * Static, so every GameHud instance shares both lists.
     */
    private static Vector pendingUnits = new Vector(1);
    private static Vector cycleList = new Vector(1);

    /**
     * Assign an item icon to a grid slot.
     *
     * @param slot      target grid index
     * @param itemId    item id stored in the slot
     * @param iconId    icon id used to load the slot image
     * @param label     display text
     * @param count     item quantity (-1 to keep unchanged)
     * @param sourceIdx slot to clear first (-1 for none)
     */
    public void setSlot(byte slot, int itemId, short iconId, String label, int count, byte sourceIdx) {
        // The source slot is cleared before the target, so moving an item to its own slot still
        // leaves it filled.
        if (sourceIdx != -1) {
            clearSlot(sourceIdx);
        }
        clearSlot(slot);
        GameData.getInstance().stepGrid[slot][0] = itemId;
        GameData.getInstance().stepGrid[slot][1] = 0;
        GameData.getInstance().stepGrid[slot][2] = 0;
        // With -1, column 3 keeps whatever clearSlot left there.
        if (count != -1) {
            GameData.getInstance().stepGrid[slot][3] = count;
        }
        GameData.getInstance().spawnTable[slot] = iconId;
        GameData.getInstance().frameImages[slot] = ImageLoader.load(iconId + "", ScreenManager.itemIconSet());
        GameData.getInstance().labelList[slot] = label;
        // Column 4 marks the slot kind. 2 is set here and 1 in replaceSlot, which is the value its
        // duplicate scan matches.
        GameData.getInstance().stepGrid[slot][4] = 2;
    }

    /**
     * Assign an equipment entry to a grid slot, first clearing any other
     * equipment slot that holds the same key.
     *
     * @param slot    grid index
     * @param itemKey equipment key to look up
     */
    public void replaceSlot(byte slot, byte itemKey) {
        // Clears the first equipment slot (type 1) among the first 26 that already holds this key.
        // This must happen before the target slot is filled, or a match in the target slot would
        // not be cleared.
        for (byte i = 0; i < 26; i++) {
            if (GameData.getInstance().stepGrid[i][4] == 1 && GameData.getInstance().stepGrid[i][0] == itemKey) {
                clearSlot(i);
                break;
            }
        }
        clearSlot(slot);
        GameData.getInstance().stepGrid[slot][0] = itemKey;
        GameData.getInstance().stepGrid[slot][1] = 0;
        GameData.getInstance().stepGrid[slot][2] = 0;
        GameData.getInstance().stepGrid[slot][3] = 0;
        // Narrowed to byte before widening to short, so the stored value is the key's signed byte
        // value.
        GameData.getInstance().spawnTable[slot] = (short) (byte) GameData.getInstance().stepGrid[slot][0];
        GameData.getInstance().frameImages[slot] = ImageLoader.load(mapToCode((byte) GameData.getInstance().stepGrid[slot][0]) + "", ScreenManager.equipmentIconSet());
        GameData.getInstance().labelList[slot] = lookupItemName(itemKey);
        GameData.getInstance().stepGrid[slot][4] = 1;
    }

    /**
     * Build the display label for a grid key. The code is taken modulo 13:
     * 0-8 map to digits "1"-"9", 9-12 map to dictionary entries 96-99,
     * and a remainder of -1 gives an empty string.
     *
     * @param code cell code index
     * @param flag unused
     * @return display text
     */
    public String buildKeyLabel(byte code, boolean flag) {
        String suffix = "";
        // Java's % keeps the sign of the dividend. For example, 22 gives 9 (entry 96), 5 gives
        // "6", and -14 gives -1 (empty string). Other negative remainders, such as -2, fall to the
        // default case and give "-1".
        byte slotType = (byte) (code % 13);
        String prefix;
        switch (slotType) {
            case 9:
                prefix = dict.get(96) + suffix;
                break;
            case 10:
                prefix = dict.get(97) + suffix;
                break;
            case 11:
                prefix = dict.get(98) + suffix;
                break;
            case 12:
                prefix = dict.get(99) + suffix;
                break;
            case -1:
                return "";
            default:
                prefix = "" + (slotType + 1) + suffix;
                break;
        }

        return prefix;
    }
 
    
    public void openDialog(byte movetype, String question) {
        ScreenManager.getInstance().switchScreen((int) 4);
        // The screen and sub-state are set before the controller is reset and opened.
        ScreenManager.getInstance().setSubState((byte) 3);
        ActionController.getInstance().reset();
        ActionController.getInstance().open(movetype, question);
    }

    /**
     * Look up an item name by equipment key. Points ActionController's name
     * table at TextConstants' names, returns the name whose key matches, and
     * otherwise indexes that table with the key itself.
     *
     * @param key equipment key
     * @return display name
     */
    public String lookupItemName(byte key) {
        // Side effect: ActionController's name table is switched to itemNames even when a match is
        // found.
        ActionController.getInstance().nameTable = TextConstants.itemNames;
        for (int i = 0; i < TextConstants.itemKeys.length; i++) {
            if (TextConstants.itemKeys[i] == key) {
                return TextConstants.itemNames[i];
            }
        }
        // An unmatched key is used as an index itself, so it must lie inside itemNames.
        return ActionController.getInstance().nameTable[key];
    }

    /**
     * Map an equipment key to its icon code.
     *
     * @param id equipment key
     * @return icon code, or the key itself when it has no mapping
     */
    private byte mapToCode(byte id) {
        for (int i = 0; i < TextConstants.itemKeys.length; i++) {
            if (TextConstants.itemKeys[i] == id) {
                return TextConstants.iconCodes[i];
            }
        }
        return id;
    }

    public void addEntry(byte arg1, byte arg2, byte arg3, byte arg4) {
        byte action = (byte) (arg2 + arg3);
        byte[] args = new byte[]{arg1, arg2, arg3, arg4};
        // Created lazily. Each element is a 4-byte argument array in call order.
        if (GameData.getInstance().pathList == null) {
            GameData.getInstance().pathList = new Vector(1, 1);
        }
        GameData.getInstance().pathList.addElement(args);
    }

    public void setPendingAction(byte actionType, byte move, byte arg2, byte arg3, byte arg4) {
        pendingActionArgs = new byte[5];
        pendingActionArgs[0] = actionType;
        pendingActionArgs[1] = move;
        pendingActionArgs[2] = arg2;
        pendingActionArgs[3] = arg3;
        pendingActionArgs[4] = arg4;
        // debugMode stays true until applyPendingAction clears it.
        debugMode = true;
        GameCanvas.getInstance().setDialogOpen(true);
        PacketSender.getInstance().sendCountAndFlag(GameData.dataVersion);
    }

    public void applyPendingAction() {
        if (pendingActionArgs != null) {
            byte zhihangtype = pendingActionArgs[0];
            byte move = pendingActionArgs[1];
            byte arg2 = pendingActionArgs[2];
            byte arg3 = pendingActionArgs[3];


            byte arg4 = pendingActionArgs[4];

            if (zhihangtype == 4) {
                ScreenManager.getInstance().switchScreen((int) 3);
                ScreenManager.getInstance().setSubState((byte) 4);
                MenuScreen2.getInstance().setAction((byte) 0);
                GameData.getInstance().pathList = null;
            } else if (zhihangtype == 7) {
                ScreenManager.getInstance().switchScreen((int) 3);
                GameHud.getInstance().handleCommand(move);
            } else  if (zhihangtype == 2) {
                ScreenManager.getInstance().switchScreen((int) 3);
            }
        }

        // Cleared even when no type matched, so an action is applied at most once. Types other
        // than 4, 7 and 2 are dropped.
        pendingActionArgs = null;
        debugMode = false;

    }

    private void clearLists() {
        if (canMoveHere) {
            clearVector(pendingUnits);
        }
        // cycleList is shared by three modes, so any one of them being set clears it.
        if (blockedFlag || quitRequested || cancelFlag) {
            clearVector(cycleList);
        }
    }

    private void clearVector(Vector list) {
        if (list != null) {
            list.removeAllElements();
        }
    }

    private void addToLists(Role role) {
        if (canMoveHere) {
            insertSorted(pendingUnits, role, true);
        }
        if (blockedFlag || quitRequested || cancelFlag) {
            insertSorted(cycleList, role, false);
        }
    }

    /**
     * Insert a role into the list ordered by descending priority, then by
     * ascending distance to the hero.
     */
    private void insertSorted(Vector list, Role role, boolean flag) {
        byte typeRoll = role.roleType;
        // The hero itself and role types outside 1-5 are never listed.
        if (role.roleId != Hero.instance.roleId && (typeRoll == 1 || typeRoll == 3 || typeRoll == 2 || typeRoll == 4 || typeRoll == 5)) {
            ListEntry entry = new ListEntry(this);
            entry.distance = distanceSquared(role);
            entry.roleId = role.roleId;
            entry.roleType = role.roleType;
            entry.displayName = role.displayName;
            entry.tileX = role.tileX;
            entry.tileY = role.tileY;
            entry.pending = false;
            entry.isDead = role.isDead;
            entry.isHidden = role.isHidden;
            entry.priority = priorityOf(entry);
            if (role.roleId == 3487) {
            }
            if (role.roleId == 1449) {
            }
            if (isVisible(entry, flag)) {
                int size = list.size();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        ListEntry existing = (ListEntry) list.elementAt(i);
                        // Goes before the first entry of lower priority, or of equal priority but
                        // farther away. An entry with equal priority and distance goes after the
                        // existing one, so earlier insertions keep their place.
                        if (entry.priority > existing.priority || entry.priority == existing.priority && entry.distance < existing.distance) {
                            list.insertElementAt(entry, i);
                            return;
                        }
                        if (i == size - 1) {
                            list.addElement(entry);
                            return;
                        }
                    }
                    return;
                }
                list.addElement(entry);
                return;
            }
            return;
        }
    }

    public int selectNext(Vector vector, int start, int minPri, int maxPri, boolean byPriority) {
        int result = -1;
        int size = vector.size();
        // On an empty list the hero's map state is reset only when totalCount is non-negative.
        // Either way the result is -1.
        if (size == 0) {
            if (GameData.getInstance().totalCount >= 0) {
                Hero.instance.resetMapState();
                return -1;
            }

            return -1;
        }
        int found = -1;
        int spareA = -1;
        int spareB = -1;
        // Squared distance, so the nearest-entry mode only picks entries closer than 7 tiles. For
        // example, dx 3 and dy 4 give 25, which qualifies.
        int bestDistance = 49;
        if (start >= size) {
            start = 0;
        }
        if (byPriority) {
            int hasCandidate = 0;
            for (int j = 0; j < size; j++) {
                ListEntry entry = (ListEntry) vector.elementAt(j);
                // && binds tighter than ||, so an entry with priority <= maxPri counts as a
                // candidate whatever its index or minPri. The first branch needs j >= start,
                // priority >= minPri and maxPri == -1. With no candidate, the search wraps to
                // index 0.
                if (j >= start && entry.priority >= minPri && maxPri == -1 || maxPri > -1 && entry.priority <= maxPri) {
                    hasCandidate = 1;
                }
            }
            if (hasCandidate == 0) {
                start = 0;
            }
        }
        for (int k = 0; k < size; k++) {
            ListEntry entry = (ListEntry) vector.elementAt(k);
            // start and minPri filter both modes. In priority mode the first match wins, which
            // relies on insertSorted having ordered the list by priority.
            if (k >= start && entry.priority >= minPri) {
                byte priority = entry.priority;
                int distance = entry.distance;
                if (byPriority) {
                    if (priority >= minPri && maxPri == -1 || maxPri > -1 && priority <= maxPri) {
                        found = k;
                        byte priorityCopy = priority;
                        int distanceCopy = distance;
                        break;
                    }
                } else if (distance < bestDistance) {
                    found = k;
                    bestDistance = distance;
                }
            }
        }
        result = found;
        if (result == -1) return result;
        ListEntry chosen = (ListEntry) vector.elementAt(found);
        if (chosen == null) {
            return result;
        }
        byte roleType = chosen.roleType;
        int roleId = chosen.roleId;
        Object none = null;
        // Each roleType is looked up in its own table. When that table is null no move happens,
        // but the index is still returned.
        if (roleType == 2 && GameData.getInstance().npcTable != null) {
            Unit unit = (Unit) GameData.getInstance().npcTable.get(new Integer(roleId));
            Hero.instance.moveToMonster((Role) unit);
        } else if (roleType == 3 && GameData.getInstance().mapTable != null) {
            Mark mark = (Mark) GameData.getInstance().mapTable.get(new Integer(roleId));
            Hero.instance.moveToMark(mark);
        } else if (roleType == 1 && GameData.getInstance().questTable != null) {
            Building building = (Building) GameData.getInstance().questTable.get(new Integer(roleId));
            Hero.instance.moveToItem((Building) building);
        } else if (roleType == 4 && GameData.getInstance().itemTable != null) {
            BagActor bag = (BagActor) GameData.getInstance().itemTable.get(new Integer(roleId));
            Hero.instance.moveToNpc((BagActor) bag);
        } else if (roleType == 5 && GameData.getInstance().monsterTable != null) {
            Camera camera = (Camera) GameData.getInstance().monsterTable.get(new Integer(roleId));
            Hero.instance.moveToShop((Camera) camera);
        }
        return result;
    }

    private int distanceSquared(Role role) {
        return (int) (NumberUtil.power(role.tileX - Hero.instance.tileX, 2) + NumberUtil.power(role.tileY - Hero.instance.tileY, 2));
    }

    /**
     * Buildings of type 1 rank highest (3), then types 3 and living type 2 (2), dead type 2 (1),
     * and types 4 and 5 (0). Any other type gets -1.
     */
    private byte priorityOf(ListEntry entry) {
        int priority = -1;
        byte roleType = entry.roleType;
        if (roleType == 3) {
            priority = 2;
        }
        if (roleType == 2) {
            if (entry.isDead) {
                priority = 1;
            } else {
                priority = 2;
            }
        }
        if (roleType == 1) {
            priority = 3;
        }
        if (roleType == 4 || roleType == 5) {
            priority = 0;
        }
        return (byte) priority;
    }

    private boolean isVisible(ListEntry entry, boolean flag) {
        return fitsIn(entry.tileX, entry.tileY, flag);
    }

    /**
     * The flag is true for pendingUnits (a 7x7 area ahead of the hero) and false for cycleList.
     */
    public boolean fitsIn(byte tileX, byte tileY, boolean flag) {
        int width = 7;
        int height = 7;
        if (!flag) {
            width = 14;
            height = 14;
        }
        return NumberUtil.isInsideRect(computeBounds(width, height, flag), tileX, 1, tileY, 1, 0);
    }

    /**
     * Compute the tile rectangle {x, y, width, height} in front of the hero,
     * clipped to the visible map; when flag is false the whole view is used.
     */
    private int[] computeBounds(int width, int height, boolean flag) {
        int[] bounds = new int[4];
        byte heroX = Hero.instance.tileX;
        byte heroY = Hero.instance.tileY;
        // Direction 1 reaches toward smaller y and 2 toward larger y, both centred on x.
        // Directions 3 and 4 do the same along x, with width and height swapped.
        if (Hero.instance.direction == 1) {
            if (flag) {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY - height;
            } else {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY - height / 2;
            }
            bounds[2] = bounds[0] + width;
            bounds[3] = bounds[1] + height;
        } else if (Hero.instance.direction == 2) {
            if (flag) {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY;
            } else {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY - height / 2;
            }
            bounds[2] = bounds[0] + width;
            bounds[3] = bounds[1] + height;
        } else if (Hero.instance.direction == 3) {
            if (flag) {
                bounds[0] = heroX - height;
                bounds[1] = heroY - width / 2;
            } else {
                bounds[0] = heroX - height / 2;
                bounds[1] = heroY - width / 2;
            }
            bounds[2] = bounds[0] + height;
            bounds[3] = bounds[1] + width;
        } else if (Hero.instance.direction == 4) {
            if (flag) {
                bounds[0] = heroX;
                bounds[1] = heroY - height / 2;
            } else {
                bounds[0] = heroX - width / 2;
                bounds[1] = heroY - height / 2;
            }
            bounds[2] = bounds[0] + height;
            bounds[3] = bounds[1] + width;
        }
        bounds[0] = Math.max(bounds[0], GameData.getInstance().mapX / 16);
        bounds[1] = Math.max(bounds[1], GameData.getInstance().mapY / 16);
        // mapX and mapY are divided by 16 to turn pixel offsets into tile indices. The rectangle
        // is clipped to the visible view.
        bounds[2] = Math.min(bounds[2], (GameData.getInstance().mapX + WorldMap.getInstance().viewWidth) / 16);
        bounds[3] = Math.min(bounds[3], (GameData.getInstance().mapY + WorldMap.getInstance().viewHeight) / 16);
        // With flag false the directional rectangle is replaced by the whole view. The 14x14 size
        // passed from fitsIn has no effect.
        if (!flag) {
            bounds[0] = GameData.getInstance().mapX / 16;
            bounds[1] = GameData.getInstance().mapY / 16;
            bounds[2] = (GameData.getInstance().mapX + WorldMap.getInstance().viewWidth) / 16;
            bounds[3] = (GameData.getInstance().mapY + WorldMap.getInstance().viewHeight) / 16;
        }
        // Turns the end corner into width and height. For example, hero (10,10), direction 1, 7x7
        // gives x 7, y 3, w 7, h 7 before clipping.
        bounds[2] -= bounds[0];
        bounds[3] -= bounds[1];
        return bounds;
    }

    public void logList(Vector list, boolean flag) {
        // Output is produced only in battle. The header names the list kind by flag.
        if (GameConfig.inBattle) {
            String header = "Content:" + (flag ? "View" : "Manu");
            Logger.getInstance().log(header);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ListEntry entry = (ListEntry) list.elementAt(i);
                Logger.getInstance().log("Index" + i + "/" + entry.displayName + "/" + entry.roleId);
                Logger.getInstance().log("Distance: " + entry.distance);
                Logger.getInstance().log("Priority: " + entry.priority);
            }
        }
    }
}
