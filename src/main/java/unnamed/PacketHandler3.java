/*
 * Reads one server packet from a DataInputStream, picks the case by command id, and writes the
 * decoded fields into shared state: GameConfig, GameData, WorldMap, MenuScreen, GameHud,
 * GameCanvas and Hero.instance. Some cases hand the rest of the stream to PacketHandler readers,
 * and some reply at once through PacketSender or NetworkSender. Each case must read its fields in
 * exactly the order the server wrote them, because the reads share one stream position. Several
 * cases depend on state that earlier packets left behind. Examples are the npc and map tables,
 * WorldMap.layerCount, GameHud.minX and GameConfig.speed, which packet 1029 sets to 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles a group of incoming server packets, dispatched by command id.
 */
public class PacketHandler3
{
    /**
     * Localized text table, read by index (for example 27 to 42) to build chat and status lines.
     * It is copied from GameContext once, so a later reassignment of GameContext.stringTable is
     * not seen here.
     */
    private StringTable stringTable;

    public PacketHandler3()
    {
        // GameContext.stringTable must already be set when the handler is constructed. Otherwise
        // this field stays null and every case that formats text from it throws, which the catch
        // in handlePacket absorbs.
        stringTable = GameContext.stringTable;
    }

    /**
     * Reads and applies one incoming packet.
     * @param stream packet payload
     * @param command packet command id
     * @return the command id
     */
    public short handlePacket(DataInputStream stream, short command)
    {
        // Every case runs inside one try. An EOFException from a short payload, a
        // NullPointerException from a missing singleton or table, or a ClassCastException is
        // printed and swallowed. Any state the case had already changed before the failure stays
        // changed.
        try
        {
        // A command id with no case falls through with nothing read or changed. The method still
        // returns the id it was given.
        switch (command)
        {
        // Reads a score, a suffix string and a count of entries. Each entry carries a 1-based
        // slot, an id, a name, a flag byte and a data byte. The entries go into GameConfig's
        // cached arrays, and then a location is entered.
        case 735:
        {
            GameContext.getInstance().connected = true;
            // The version is taken from the PacketHandler singleton, not from this payload. Cases
            // 750 and 10753 do the same, while case 751 reads it from the stream.
            GameConfig.version = PacketHandler.getInstance().packetVersion;
            MenuScreen.getInstance().connected = true;
            GameConfig.score = stream.readInt();
            String suffix = stream.readUTF();
            // The debug line is written only when ScreenManager has debugging on and a current URL
            // exists. The score and suffix are read either way, so the stream position does not
            // depend on this check.
            if (ScreenManager.getInstance().debugEnabled && GameData.currentUrl != null)
            {
                GameContext.debugLog(GameData.currentUrl + GameConfig.score + suffix);
            }
            // The count is a signed byte, so a value above 127 arrives negative. The array
            // allocations below then throw, and only the connection flags, the version and the
            // score have been applied by that point.
            byte count = stream.readByte();
            String[] names = new String[count];
            short[] ids = new short[count];
            boolean[] flags = new boolean[count];
            byte[] data = new byte[count];
            // The four GameConfig arrays are replaced with empty ones of the new size before
            // GameMode.reset runs. Any earlier list is gone even if the entry loop later fails.
            GameConfig.cachedNames = new String[count];
            GameConfig.cachedIds = new short[count];
            GameConfig.flags = new boolean[count];
            GameConfig.cachedData = new byte[count];
            GameMode.reset();
            byte next = 0;
            for (byte i = 0; i < count; ++i)
            {
                // Entries are stored at slot - 1, so the server may send them in any order. A slot
                // of 0 or above count throws ArrayIndexOutOfBoundsException. A repeated slot
                // overwrites the earlier entry and leaves another position null or zero.
                byte slot = stream.readByte();
                ids[slot - 1] = stream.readShort();
                names[slot - 1] = stream.readUTF();
                flags[slot - 1] = stream.readByte() == 1;
                data[slot - 1] = stream.readByte();
            }
            // The selected entry goes first, the others keep their order after it
            for (byte i = 0; i < count; ++i)
            {
                // For example, with ids {4, 7, 9} and selectedId 7: id 4 moves to index 1 (next =
                // 1), id 7 goes to index 0, and id 9 goes to index 2 (next = 2), giving {7, 4, 9}.
                // If no id matches, next reaches count on the last entry, and the cached arrays
                // are replaced by the slot-ordered input arrays.
                if (GameMode.selectedId >= 0)
                {
                    if (ids[i] == GameMode.selectedId)
                    {
                        GameConfig.cachedIds[0] = GameMode.selectedId;
                        GameConfig.cachedNames[0] = names[i];
                        GameConfig.flags[0] = flags[i];
                        GameConfig.cachedData[0] = data[i];
                    }
                    else
                    {
                        ++next;
                        if (next < count)
                        {
                            GameConfig.cachedIds[next] = ids[i];
                            GameConfig.cachedNames[next] = names[i];
                            GameConfig.flags[next] = flags[i];
                            GameConfig.cachedData[next] = data[i];
                        }
                        else
                        {
                            GameConfig.cachedIds = ids;
                            GameConfig.cachedNames = names;
                            GameConfig.flags = flags;
                            GameConfig.cachedData = data;
                        }
                    }
                }
                else
                {
                    // With a negative selectedId there is no reordering, and entries are copied
                    // index by index in slot order.
                    GameConfig.cachedIds[i] = ids[i];
                    GameConfig.cachedNames[i] = names[i];
                    GameConfig.flags[i] = flags[i];
                    GameConfig.cachedData[i] = data[i];
                }
            }
            // An empty locationName on MenuScreen selects the GameMode defaults. Note that the two
            // branches call setLocation and enterLocation in opposite orders.
            MenuScreen.getInstance().pendingEnter = true;
            if (!MenuScreen.getInstance().locationName.equals(""))
            {
                GameMode.setLocation(MenuScreen.getInstance().locationId);
                GameMode.enterLocation(MenuScreen.getInstance().locationName, MenuScreen.getInstance().locationMode, MenuScreen.getInstance().connected);
            }
            else
            {
                GameMode.enterLocation(GameMode.defaultLocation, GameMode.defaultFlags, GameMode.defaultLevel);
                GameMode.setLocation(GameMode.defaultLocationId);
            }
            // sendCodeA is sent to the server only while TextConstants.items is still null.
            if (TextConstants.items == null)
            {
                PacketSender.getInstance().sendCodeA();
            }
            break;
        }
        case 736:
        {
            // Both branches clear messageBox, queue the text on the canvas and show it in a
            // MenuScreen message box with the arguments -1 and 1. The check against string 27
            // therefore does not change what happens.
            String message = stream.readUTF();
            if (message.indexOf(stringTable.get(27)) != -1)
            {
                MenuScreen.getInstance().messageBox = null;
                GameCanvas.getInstance().enqueueMessage(message);
                MenuScreen.getInstance().showMessage(message, (byte) - 1, (byte)1);
            }
            else
            {
                MenuScreen.getInstance().messageBox = null;
                GameCanvas.getInstance().enqueueMessage(message);
                MenuScreen.getInstance().showMessage(message, (byte) - 1, (byte)1);
            }
            break;
        }
        case 738:
            // Tables 30 and 31 are loaded one after the other from the same stream. Table 30 must
            // be read completely before table 31 starts, or table 31 would read the wrong bytes.
            GameCanvas.getInstance().initTable30();
            GameCanvas.getInstance().loadTable30(stream);
            GameCanvas.getInstance().initTable31();
            GameCanvas.getInstance().loadTable31(stream);
            MenuScreen.getInstance().pendingSave = true;
            MenuScreen.getInstance().selectDefaultRole();
            // The loading screen is advanced to 100 only if one exists. The role selection and the
            // pending-save flag are set either way.
            if (LoadingScreen.getInstance() != null)
            {
                LoadingScreen.getInstance().setTargetProgress(100);
            }
            break;
        case 750:
        {
            // Reads a role list. The first short is skipped. A count is followed first by all the
            // slot bytes, and then by one role record per slot in the same order, so slots[i]
            // belongs to the i-th record.
            GameConfig.version = PacketHandler.getInstance().packetVersion;
            stream.readShort();
            byte count = stream.readByte();
            // The role table is cleared before anything is read. A count of 0 or less therefore
            // leaves MenuScreen with no units, but the dialog and version steps below still run.
            MenuScreen.getInstance().resetRoleTable();
            if (count > 0)
            {
                byte[] slots = new byte[count];
                for (byte i = 0; i < count; ++i)
                {
                    slots[i] = stream.readByte();
                }
                for (byte i = 0; i < count; ++i)
                {
                    int roleId = stream.readInt();
                    String name = stream.readUTF();
                    byte unitType = stream.readByte();
                    byte unitStyle = stream.readByte();
                    byte unitRank = stream.readByte();
                    short unitLevel = stream.readShort();
                    Unit unit = new Unit();
                    MenuScreen.getInstance().fillUnit(unit, roleId, name, unitType, unitLevel, unitRank, slots[i], unitStyle);
                    // readFrom consumes the rest of this unit's record from the stream. It must
                    // finish before the next iteration reads the following roleId.
                    unit.readFrom(stream);
                    // Fall back to default equipment/weapon graphics when the resources are missing
                    if (Sprite.loadImage(5, "/equip/" + unit.equipName + ".png") == null || Sprite.loadAnim(5, "/equip/" + unit.equipAnim + ".anu") == null)
                    {
                        // The lookup returns a pair, and its two values become part 3. Part 5 for
                        // the weapon below is handled the same way. Each fallback runs when either
                        // the image or the animation for that item fails to load.
                        short[] equipStats = NetworkSender.getInstance().lookupEquipStats(unit.equipId);
                        unit.setPart(3, equipStats[0], equipStats[1]);
                    }
                    if (Sprite.loadImage(6, "/weapon/" + unit.weaponName + ".png") == null || Sprite.loadAnim(6, "/weapon/" + unit.weaponAnim + ".anu") == null)
                    {
                        short[] weaponStats = NetworkSender.getInstance().lookupWeaponStats(unit.weaponId);
                        unit.setPart(5, weaponStats[0], weaponStats[1]);
                    }
                    // A new unit is given its starting task and index 0 before it is stored. Case
                    // 753 prepares single units in the same way.
                    unit.addTaskForced((byte)0, (byte)2, (byte)1);
                    unit.setIndex(0);
                    // The units are keyed by the slot byte from the payload, boxed as an Integer.
                    // A repeated slot replaces the unit stored earlier in the same packet.
                    MenuScreen.getInstance().unitTable.put(new Integer(slots[i]), unit);
                }
            }
            GameCanvas.getInstance().setDialogOpen(true);
            MenuScreen.getInstance().showMessage(MenuScreen.getInstance().defaultMessage, (byte) - 1, (byte) - 1);
            // After the list is built, the dialog is opened, the default message is shown, and
            // sendVersion is sent back to the server.
            PacketSender.getInstance().sendVersion();
            break;
        }
        case 751:
        {
            // Unlike most cases, the version here comes from the payload. The three strings that
            // follow are stored in GameData before the next connection is started.
            GameConfig.version = stream.readInt();
            String language = stream.readUTF();
            String region = stream.readUTF();
            String versionText = stream.readUTF();
            GameData.languageCode = language;
            GameData.regionCode = region;
            GameData.versionCode = versionText;
            // Without HTTP, the connection uses mode 1 with language and region joined together,
            // for example "en" and "US" become "enUS". With HTTP, it uses mode 2 with the version
            // text. Each branch sets a different GameData flag first.
            if (!Config.useHttp)
            {
                GameData.isTransition = true;
                GameContext.getInstance().connectTo((byte)1, language + region);
            }
            else
            {
                GameData.isPaused2 = true;
                GameContext.getInstance().connectTo((byte)2, versionText);
            }
            PacketSender.getInstance().sendStatusFlag();
            break;
        }
        case 752:
        {
            // Removes the first unit in slots 0, 1 and 2 whose roleId matches. If no unit matches,
            // including one stored under a slot key above 2, the table is left as it was, and the
            // message box and slot selection are still reset.
            int roleId = stream.readInt();
            for (byte slot = 0; slot < 3; ++slot)
            {
                if (MenuScreen.getInstance().unitTable.containsKey(new Integer(slot)) && ((Unit)MenuScreen.getInstance().unitTable.get(new Integer(slot))).roleId == roleId)
                {
                    MenuScreen.getInstance().unitTable.remove(new Integer(slot));
                    break;
                }
            }
            MenuScreen.getInstance().messageBox = null;
            // The selection is reset to the slot held in slotData[0], cast to short.
            MenuScreen.getInstance().selectSlot((short)MenuScreen.getInstance().slotData[0]);
            break;
        }
        case 753:
        {
            // The field order matches one record of case 750, except that the slot comes first
            // here instead of from a separate list.
            byte slot = stream.readByte();
            int roleId = stream.readInt();
            String name = stream.readUTF();
            byte unitType = stream.readByte();
            byte unitStyle = stream.readByte();
            byte unitRank = stream.readByte();
            short unitLevel = stream.readShort();
            Unit unit = new Unit();
            MenuScreen.getInstance().fillUnit(unit, roleId, name, unitType, unitLevel, unitRank, slot, unitStyle);
            unit.readFrom(stream);
            MenuScreen.getInstance().pendingSave = true;
            // selectSlot runs before the new unit is put into unitTable under its slot key.
            MenuScreen.getInstance().selectSlot((short)MenuScreen.getInstance().slotData[0]);
            MenuScreen.getInstance().messageBox = null;
            unit.addTaskForced((byte)0, (byte)2, (byte)1);
            unit.setIndex(0);
            MenuScreen.getInstance().unitTable.put(new Integer(slot), unit);
            break;
        }
        case 1025:
            // If Hero.instance is null, the whole payload is left unread and nothing changes.
            // Otherwise about forty fields are read in a fixed order, and each one must stay in
            // that position.
            if (Hero.instance != null)
            {
                Hero.instance.level = stream.readInt();
                Hero.instance.experience = stream.readInt();
                Hero.instance.nextLevelExp = stream.readInt();
                Hero.instance.money = stream.readInt();
                Hero.instance.expAmount = stream.readInt();
                Hero.instance.maxHp = stream.readInt();
                // expAmount is capped at maxHp. For example, 120 with maxHp 100 becomes 100. Case
                // 7186 applies the same cap to other roles.
                if (Hero.instance.expAmount > Hero.instance.maxHp)
                {
                    Hero.instance.expAmount = Hero.instance.maxHp;
                }
                Hero.instance.hp = stream.readInt();
                Hero.instance.maxMp = stream.readInt();
                Hero.instance.attackStat = stream.readShort();
                Hero.instance.defenseStat = stream.readShort();
                Hero.instance.speedStat = stream.readShort();
                Hero.instance.magicStat = stream.readShort();
                Hero.instance.luckStat = stream.readShort();
                Hero.instance.resistStat = stream.readShort();
                Hero.instance.goldCost = stream.readInt();
                Hero.instance.manaCost = stream.readInt();
                Hero.instance.skillPoints = stream.readInt();
                Hero.instance.rewardCount = stream.readInt();
                Hero.instance.lootCount = stream.readInt();
                Hero.instance.questCount = stream.readInt();
                Hero.instance.itemCount = stream.readInt();
                Hero.instance.expGain = stream.readInt();
                Hero.instance.goldGain = stream.readInt();
                Hero.instance.totalDamage = stream.readInt();
                Hero.instance.totalHealing = stream.readInt();
                Hero.instance.killCount = stream.readInt();
                Hero.instance.hitRateText = stream.readUTF();
                Hero.instance.critRateText = stream.readUTF();
                Hero.instance.dodgeRateText = stream.readUTF();
                Hero.instance.blockRateText = stream.readUTF();
                Hero.instance.turnCount = stream.readInt();
                Hero.instance.roundCount = stream.readInt();
                Hero.instance.moveRange = stream.readInt();
                Hero.instance.attackCount = stream.readInt();
                Hero.instance.damageTaken = stream.readInt();
                Hero.instance.damageDealt = stream.readInt();
                Hero.instance.evadeRateText = stream.readUTF();
                Hero.instance.spawnDelay = stream.readShort();
                Hero.instance.nameText = stream.readUTF();
                Hero.instance.attackRange = stream.readByte();
                Hero.instance.nickName = stream.readUTF();
                Hero.instance.titleText = stream.readUTF();
                Hero.instance.description = stream.readUTF();
                Hero.instance.guildName = stream.readUTF();
                Hero.instance.rankId = stream.readShort();
                // Older servers may omit this trailing field
                try
                {
                    // If the stream ends here, the exception is ignored, exp keeps its previous
                    // value, and the refresh steps below still run.
                    Hero.instance.exp = stream.readInt();
                }
                catch (Exception ignored)
                {
                    ;
                }
                // The current action screen is reloaded only when a map layer exists and the
                // controller is in mode -7. Cases 7189 and 7186 test the same condition.
                if (GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getMode() == -7)
                {
                    ActionController.getInstance().reloadCurrent();
                }
                if (ActionController.getInstance().canvasPanel != null)
                {
                    // When the canvas panel exists, ItemSlotPanel.itemIds is rebuilt from the six
                    // stats in the order attack, defense, speed, magic, luck and resist.
                    ItemSlotPanel.itemIds = new int[]{
                        Hero.instance.attackStat, Hero.instance.defenseStat, Hero.instance.speedStat, Hero.instance.magicStat, Hero.instance.luckStat, Hero.instance.resistStat
                    };
                }
            }
            break;
        case 1029:
            // readPlayer must fill Hero.instance before centerOn uses its tile position. If
            // LoadingScreen.getInstance() or Hero.instance is null, the case throws and skips the
            // speed, timeout and reply steps.
            PacketHandler.getInstance().readPlayer(stream);
            LoadingScreen.getInstance().setTargetProgress(90);
            WorldMap.getInstance().centerOn((int)Hero.instance.tileX, (int)Hero.instance.tileY);
            LoadingScreen.getInstance().setTargetProgress(100);
            // Setting speed to 1 switches case 10754 onto its cleanup path for every map change
            // after this one.
            GameConfig.speed = 1;
            GameContext.getInstance().timeout = 1000;
            PacketSender.getInstance().sendCodeO();
            PacketSender.getInstance().sendByteJ((byte)0);
            break;
        case 1032:
        {
            // The byte after roleId is skipped. The task list has a length byte and is read in
            // full before the unit lookup, so the two trailing bytes are always consumed whether
            // or not the unit exists.
            int roleId = stream.readInt();
            stream.readByte();
            byte[] tasks = new byte[stream.readByte()];
            stream.readFully(tasks);
            byte finalFirst = stream.readByte();
            byte finalSecond = stream.readByte();
            if (GameData.getInstance().npcTable != null)
            {
                Unit unit = (Unit)GameData.getInstance().npcTable.get(new Integer(roleId));
                if (unit != null)
                {
                    // Each task is queued with kind 1 in the order sent. The forced kind-7 task
                    // with the two trailing bytes goes last.
                    for (int i = 0; i < tasks.length; ++i)
                    {
                        unit.addTask((byte)1, tasks[i]);
                    }
                    unit.addTaskForced((byte)7, finalFirst, finalSecond);
                    break;
                }
            }
            break;
        }
        case 1043:
        {
            // The text is handed to DictFaceOne for layout. It throws if that singleton does not
            // exist, and the catch absorbs the error.
            String text = stream.readUTF();
            DictFaceOne.getInstance().layoutText(text);
            break;
        }
        case 3600:
            // The next three commands pass the stream on to PacketHandler readers, which consume
            // the rest of the payload.
            PacketHandler.getInstance().readTeleport(stream);
            break;
        case 6657:
            PacketHandler.getInstance().readInventoryUpdate(stream);
            break;
        case 6658:
            PacketHandler.getInstance().readStatusChange(stream);
            break;
        case 7185:
        {
            // A kind of 2 looks the id up in npcTable as a Unit, and a kind of 3 looks it up in
            // mapTable as a Mark. Any other kind, or a missing table or entry, makes the packet a
            // no-op after its three fields are read.
            byte kind = stream.readByte();
            int roleId = stream.readInt();
            byte action = stream.readByte();
            if (kind == 2 && GameData.getInstance().npcTable != null)
            {
                Unit unit = (Unit)GameData.getInstance().npcTable.get(new Integer(roleId));
                if (unit != null)
                {
                    if (action == 1)
                    {
                        GameHud.getInstance().markSlotUnusable(unit);
                    }
                    else if (action == 2)
                    {
                        GameHud.getInstance().markSlotUsable(unit);
                    }
                    else if (action == 3)
                    {
                        // Action 3 sets spawnX to -1 and flags the unit as removed. If the unit is
                        // the hero, the HUD hint is also cleared.
                        unit.spawnX = -1;
                        unit.removed = true;
                        if (unit.roleId == Hero.instance.roleId)
                        {
                            GameHud.getInstance().hint = null;
                        }
                    }
                    else if (action == 4)
                    {
                        // A second action 4 does nothing while the unit is already in state 5 or
                        // has a task 5 queued. This keeps the HUD resets and the chat line from
                        // repeating.
                        if (unit.state != 5 && !unit.hasTask((byte)5))
                        {
                            unit.addTask((byte)5, unit.direction);
                            // Passes 0 as the value and the unit's maxHp or maxMp as the third
                            // argument. This is the same argument position that case 10758 fills
                            // with a limit read from the stream.
                            GameHud.getInstance().applySlot(unit, 0, unit.maxHp);
                            GameHud.getInstance().applySlotLimit(unit, 0, unit.maxMp);
                            if (roleId == Hero.instance.roleId)
                            {
                                GameHud.getInstance().addChatMessage(stringTable.get(33), (byte)1);
                            }
                        }
                    }
                    else if (action >= 5 && action <= 9)
                    {
                        // Actions 5 to 9 add skill ids 1 to 5, and actions 10 to 14 remove them.
                        // For example, action 7 adds id 3 and action 12 removes id 3. The hero's
                        // limits are recomputed after either change.
                        unit.addSkillId((byte)(action - 4));
                        if (unit.roleId == Hero.instance.roleId)
                        {
                            PacketHandler.getInstance().updateLimits();
                        }
                    }
                    else if (action >= 10 && action <= 14)
                    {
                        unit.removeSkillId((byte)(action - 9));
                        if (unit.roleId == Hero.instance.roleId)
                        {
                            PacketHandler.getInstance().updateLimits();
                        }
                    }
                }
            }
            else if (kind == 3 && GameData.getInstance().mapTable != null)
            {
                Mark mark = (Mark)GameData.getInstance().mapTable.get(new Integer(roleId));
                if (mark != null)
                {
                    // Marks handle actions 2, 4 and the two skill ranges. Actions 1 and 3 have no
                    // branch for marks and are ignored.
                    if (action == 2)
                    {
                        mark.addTask((byte)3, (byte)4);
                    }
                    else if (action == 4)
                    {
                        mark.addTask((byte)5, mark.direction);
                    }
                    else if (action >= 5 && action <= 9)
                    {
                        mark.addSkillId((byte)(action - 4));
                    }
                    else if (action >= 10 && action <= 14)
                    {
                        mark.removeSkillId((byte)(action - 9));
                    }
                }
            }
            break;
        }
        case 7186:
        {
            // Reads six fields and then resolves the role by kind: 2 uses npcTable and 3 uses
            // mapTable. For npcs the HUD slot gets the new value with a limit of -1 before the
            // role is looked up.
            byte kind = stream.readByte();
            int roleId = stream.readInt();
            int value = stream.readInt();
            int delta = stream.readInt();
            byte mode = stream.readByte();
            byte hitType = stream.readByte();
            Role role = null;
            if (kind == 2 && GameData.getInstance().npcTable != null)
            {
                GameHud.getInstance().applySlot((Unit)GameData.getInstance().npcTable.get(new Integer(roleId)), value, -1);
                role = (Role)GameData.getInstance().npcTable.get(new Integer(roleId));
            }
            else if (kind == 3 && GameData.getInstance().mapTable != null)
            {
                role = (Role)GameData.getInstance().mapTable.get(new Integer(roleId));
            }
            if (role != null)
            {
                // The new value is stored in expAmount and capped at maxHp before any chat line is
                // built.
                role.expAmount = value;
                if (role.expAmount > role.maxHp)
                {
                    role.expAmount = role.maxHp;
                }
                // Chat lines are built only when mode is 1. A positive delta is treated as a gain.
                // A delta of zero or less goes to one of the hit branches, chosen by hitType: 1
                // uses string 39 and anything else uses string 42.
                if (mode == 1)
                {
                    if (delta > 0)
                    {
                        role.addBuffValue(delta);
                        if (roleId == Hero.instance.roleId)
                        {
                            GameHud.getInstance().addChatMessage(stringTable.get(36) + Math.abs(delta) + stringTable.get(37), (byte)3);
                        }
                        else
                        {
                            GameHud.getInstance().addChatMessage(stringTable.get(36) + role.displayName + " " + Math.abs(delta) + stringTable.get(37), (byte)4);
                        }
                    }
                    else if (hitType == 1)
                    {
                        // The hit value is passed as -delta. For example, a delta of -25 records
                        // 25, and the chat line shows Math.abs(-25) = 25. The hero's own lines
                        // leave out the name and use a different message colour code from other
                        // roles' lines.
                        role.addHitValue(-delta, (byte)2);
                        if (roleId == Hero.instance.roleId)
                        {
                            GameHud.getInstance().addChatMessage(stringTable.get(38) + Math.abs(delta) + stringTable.get(39), (byte)2);
                        }
                        else
                        {
                            GameHud.getInstance().addChatMessage(stringTable.get(40) + role.displayName + stringTable.get(41) + Math.abs(delta) + stringTable.get(39), (byte)1);
                        }
                    }
                    else
                    {
                        role.addHitValue(-delta, (byte)1);
                        if (roleId == Hero.instance.roleId)
                        {
                            GameHud.getInstance().addChatMessage(stringTable.get(38) + Math.abs(delta) + stringTable.get(42), (byte)2);
                        }
                        else
                        {
                            GameHud.getInstance().addChatMessage(stringTable.get(40) + role.displayName + stringTable.get(41) + Math.abs(delta) + stringTable.get(42), (byte)1);
                        }
                    }
                }
            }
            if (GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getMode() == -7)
            {
                ;
            }
            break;
        }
        case 7187:
        {
            // Kind 2 roles are compared with the hero by displayName, not by roleId. A match gives
            // string 34 and any other role gives string 35 followed by the name. A kind 3 role
            // always uses string 35.
            byte kind = stream.readByte();
            int roleId = stream.readInt();
            Role role = null;
            if (kind == 2 && GameData.getInstance().npcTable != null)
            {
                role = (Role)GameData.getInstance().npcTable.get(new Integer(roleId));
                if (role != null && role.displayName.equals(Hero.instance.displayName))
                {
                    GameHud.getInstance().addChatMessage(stringTable.get(34), (byte)2);
                }
                else if (role != null)
                {
                    GameHud.getInstance().addChatMessage(stringTable.get(35) + role.displayName, (byte)1);
                }
            }
            else if (kind == 3 && GameData.getInstance().mapTable != null)
            {
                role = (Role)GameData.getInstance().mapTable.get(new Integer(roleId));
                if (role != null)
                {
                    GameHud.getInstance().addChatMessage(stringTable.get(35) + role.displayName, (byte)1);
                }
            }
            if (role != null)
            {
                // Every role that was found gets a zero hit value of type 3, whatever message was
                // chosen.
                role.addHitValue(0, (byte)3);
            }
            break;
        }
        case 7189:
        {
            byte kind = stream.readByte();
            int roleId = stream.readInt();
            int value = stream.readInt();
            byte showGain = stream.readByte();
            Role role = null;
            if (kind == 2 && GameData.getInstance().npcTable != null)
            {
                // For kind 2, the HUD limit slot is updated with the value and a limit of -1
                // before the role lookup, as in case 7186.
                GameHud.getInstance().applySlotLimit((Unit)GameData.getInstance().npcTable.get(new Integer(roleId)), value, -1);
                role = (Role)GameData.getInstance().npcTable.get(new Integer(roleId));
            }
            else if (kind == 3 && GameData.getInstance().mapTable != null)
            {
                role = (Role)GameData.getInstance().mapTable.get(new Integer(roleId));
            }
            if (role != null)
            {
                // The gain is taken from the value before it is capped. For example, with hp 40,
                // value 55 and showGain 1, addDebuffValue gets 15, and then hp is set to 55 and
                // capped at maxMp. If maxMp is 50, hp ends at 50, so the displayed gain is larger
                // than the actual change of 10.
                if (value > role.hp)
                {
                    int gain = value - role.hp;
                    if (gain > 0 && showGain == 1)
                    {
                        role.addDebuffValue(gain);
                    }
                }
                role.hp = value;
                if (role.hp > role.maxMp)
                {
                    role.hp = role.maxMp;
                }
            }
            if (GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getMode() == -7)
            {
                ActionController.getInstance().reloadCurrent();
            }
            break;
        }
        case 7190:
        {
            // Reads the attacker and target as kind/id pairs plus an effect position. Nothing
            // happens unless the attacker is found, with kind 2 meaning npcTable and kind 3
            // meaning mapTable.
            byte attackerKind = stream.readByte();
            int attackerId = stream.readInt();
            byte targetKind = stream.readByte();
            int targetId = stream.readInt();
            short effectX = stream.readShort();
            short effectY = stream.readShort();
            Role attacker = null;
            if (attackerKind == 2 && GameData.getInstance().npcTable != null)
            {
                attacker = (Unit)GameData.getInstance().npcTable.get(new Integer(attackerId));
            }
            else if (attackerKind == 3 && GameData.getInstance().mapTable != null)
            {
                attacker = (Mark)GameData.getInstance().mapTable.get(new Integer(attackerId));
            }
            if (attacker != null)
            {
                Role target = null;
                if (targetKind == 2 && GameData.getInstance().npcTable != null)
                {
                    target = (Unit)GameData.getInstance().npcTable.get(new Integer(targetId));
                    // When the target is the hero and GameData.totalCount is -1, the hero is sent
                    // toward the attacker. This happens before the target is known to exist in the
                    // table.
                    if (targetId == Hero.instance.roleId && GameData.getInstance().totalCount == -1)
                    {
                        Hero.instance.moveToMonster(attacker);
                    }
                }
                else if (targetKind == 3 && GameData.getInstance().mapTable != null)
                {
                    target = (Mark)GameData.getInstance().mapTable.get(new Integer(targetId));
                }
                // A hit effect is built only when the attacker is a kind 2 unit and a target was
                // found. The ItemRef is placed at the effect position with power 1, two hits, a
                // range of exactly 1 and no counter.
                if (target != null && attackerKind == 2 && (targetKind == 3 || targetKind == 2))
                {
                    ItemRef hit = new ItemRef(effectX, effectY, (byte)1);
                    hit.power = 1;
                    hit.hitCount = 2;
                    hit.rangeMin = 1;
                    hit.rangeMax = 1;
                    hit.counterable = false;
                    if (targetKind == 3)
                    {
                        // With showAttackEffect set, the hit goes through
                        // NetworkSender.sendAttack. Otherwise it is applied directly to the Mark
                        // or Unit. Both target kinds use the same split.
                        if (GameConfig.showAttackEffect)
                        {
                            NetworkSender.getInstance().sendAttack(target, null, hit);
                        }
                        else
                        {
                            ((Mark)target).attackWith(hit);
                        }
                    }
                    else if (targetKind == 2)
                    {
                        if (GameConfig.showAttackEffect)
                        {
                            NetworkSender.getInstance().sendAttack(target, null, hit);
                        }
                        else
                        {
                            ((Unit)target).attackWith(hit);
                        }
                    }
                }
                // The attack task is queued for every attacker except the hero's own roleId. The
                // direction faces the target, based on both tile positions and body sizes. If
                // there is no target, the attacker keeps its current facing.
                if (attackerId != Hero.instance.roleId)
                {
                    if (target != null)
                    {
                        attacker.addTask((byte)2, GameHud.getInstance().pickDirection(attacker.tileX, attacker.tileY, attacker.bodySize, target.tileX, target.tileY, target.bodySize));
                    }
                    else
                    {
                        attacker.addTask((byte)2, attacker.direction);
                    }
                }
            }
            break;
        }
        case 7440:
        {
            // Reads the role id, the equipment part and a flag byte. A flag of 0 means equipment
            // data follows. Any other value clears the part. In either branch, nothing more is
            // read when the unit is missing.
            int roleId = stream.readInt();
            byte part = stream.readByte();
            if (stream.readByte() == 0)
            {
                if (GameData.getInstance().npcTable != null)
                {
                    Unit unit = (Unit)GameData.getInstance().npcTable.get(new Integer(roleId));
                    if (unit != null)
                    {
                        // Part 4 carries an extra pair for part 9 and a weapon id before the
                        // common fields. Every other part has one byte to skip in that position,
                        // so the common fields start at the same place.
                        if (part == 4)
                        {
                            unit.setPart(9, stream.readShort(), stream.readShort());
                            unit.weaponId = Role.toShort(stream.readShort());
                        }
                        else
                        {
                            stream.readByte();
                        }
                        // The five shorts are read for every part. Part 0 uses only the first
                        // pair, while parts 1 and 4 use all five values. Any other part reads them
                        // but changes only the unit's redraw.
                        short itemId = stream.readShort();
                        short firstPart = stream.readShort();
                        short secondPart = stream.readShort();
                        short firstExtra = stream.readShort();
                        short secondExtra = stream.readShort();
                        if (part == 0)
                        {
                            unit.setPart(2, firstPart, secondPart);
                        }
                        else if (part == 1)
                        {
                            unit.clothes = itemId;
                            // When showHint is set, clothes go through NetworkSender.addCombatant
                            // instead of setPart 3. The hero's own unit sends event 1, and other
                            // units set mode 1 inactive. Hats follow the same pattern with
                            // showTips, addOpponent, part 5 and event 2.
                            if (GameConfig.showHint)
                            {
                                NetworkSender.getInstance().addCombatant(unit, firstPart, secondPart);
                                if (unit.roleId == Hero.instance.roleId)
                                {
                                    NetworkSender.getInstance().sendEvent((byte)1);
                                }
                                else
                                {
                                    NetworkSender.getInstance().setModeActive((byte)1, false);
                                }
                            }
                            else
                            {
                                unit.setPart(3, firstPart, secondPart);
                            }
                            unit.setPart(8, firstExtra, secondExtra);
                        }
                        else if (part == 4)
                        {
                            unit.hatId = itemId;
                            if (GameConfig.showTips)
                            {
                                NetworkSender.getInstance().addOpponent(unit, firstPart, secondPart);
                                if (unit.roleId == Hero.instance.roleId)
                                {
                                    NetworkSender.getInstance().sendEvent((byte)2);
                                }
                                else
                                {
                                    NetworkSender.getInstance().setModeActive((byte)2, false);
                                }
                            }
                            else
                            {
                                unit.setPart(5, firstPart, secondPart);
                            }
                            unit.setPart(10, firstExtra, secondExtra);
                        }
                        // A forced task 0 in the unit's current direction is queued after every
                        // change, so the new parts show.
                        unit.addTaskForced((byte)0, unit.direction, (byte)1);
                    }
                }
            }
            else if (GameData.getInstance().npcTable != null)
            {
                Unit unit = (Unit)GameData.getInstance().npcTable.get(new Integer(roleId));
                if (unit != null)
                {
                    // In the clear branch, -1 pairs are used as the empty value for a part.
                    // Clothes still read a new clothes id and a pair, which goes to the combatant
                    // or to part 3.
                    if (part == 0)
                    {
                        unit.setPart(2, (short) -1, (short) -1);
                    }
                    else if (part == 1)
                    {
                        unit.clothes = stream.readShort();
                        short clothesId = stream.readShort();
                        short clothesPart = stream.readShort();
                        Logger.getInstance().log("clothesId:" + clothesId);
                        if (GameConfig.showHint)
                        {
                            NetworkSender.getInstance().addCombatant(unit, clothesId, clothesPart);
                            if (unit.roleId == Hero.instance.roleId)
                            {
                                NetworkSender.getInstance().sendEvent((byte)1);
                            }
                            else
                            {
                                NetworkSender.getInstance().setModeActive((byte)1, false);
                            }
                        }
                        else
                        {
                            unit.setPart(3, clothesId, clothesPart);
                        }
                        unit.setPart(8, (short) -1, (short) -1);
                    }
                    else if (part == 4)
                    {
                        // Removing the hat also clears parts 5, 9 and 10 and sets weaponId to -1.
                        // This matches the part 4 equip branch, which sets part 9 and the weapon
                        // id.
                        unit.hatId = 0;
                        if (GameConfig.showTips)
                        {
                            NetworkSender.getInstance().addOpponent(unit, (short) -1, (short) -1);
                            if (unit.roleId == Hero.instance.roleId)
                            {
                                NetworkSender.getInstance().sendEvent((byte)2);
                            }
                            else
                            {
                                NetworkSender.getInstance().setModeActive((byte)2, false);
                            }
                        }
                        else
                        {
                            unit.setPart(5, (short) -1, (short) -1);
                        }
                        unit.setPart(9, (short) -1, (short) -1);
                        unit.setPart(10, (short) -1, (short) -1);
                        unit.weaponId = -1;
                    }
                    unit.addTaskForced((byte)0, unit.direction, (byte)1);
                }
            }
            // The preview scene in topScene is rebuilt from the dialogState unit, or from the hero
            // when there is none, and a draw task is queued using ItemSlotPanel.drawLayer. In the
            // first group of menus this happens only for the hero's own roleId. In menu -7 and in
            // every other state it happens for any role.
            if (GameHud.getInstance().isActiveMenu(10) || GameHud.getInstance().isActiveMenu(36) || GameHud.getInstance().isActiveMenu(37) || GameHud.getInstance().isActiveMenu(38) || GameHud.getInstance().isActiveMenu( - 70) || GameHud.getInstance().isActiveMenu(39) || GameHud.getInstance().isActiveMenu(10))
            {
                if (roleId == Hero.instance.roleId && GameData.getInstance().topScene != null)
                {
                    if (GameData.getInstance().dialogState != null)
                    {
                        GameData.getInstance().topScene = ((Unit)GameData.getInstance().dialogState).createScene();
                    }
                    else
                    {
                        GameData.getInstance().topScene = Hero.instance.createScene();
                    }
                    GameData.getInstance().topScene.addTaskForced((byte)0, (byte)ItemSlotPanel.drawLayer, (byte)1);
                }
            }
            else if (GameHud.getInstance().isActiveMenu( - 7))
            {
                if (GameData.getInstance().topScene != null)
                {
                    if (GameData.getInstance().dialogState != null)
                    {
                        GameData.getInstance().topScene = ((Unit)GameData.getInstance().dialogState).createScene();
                    }
                    else
                    {
                        GameData.getInstance().topScene = Hero.instance.createScene();
                    }
                    GameData.getInstance().topScene.addTaskForced((byte)0, (byte)ItemSlotPanel.drawLayer, (byte)1);
                }
            }
            else if (GameData.getInstance().topScene != null)
            {
                if (GameData.getInstance().dialogState != null)
                {
                    GameData.getInstance().topScene = ((Unit)GameData.getInstance().dialogState).createScene();
                }
                else
                {
                    GameData.getInstance().topScene = Hero.instance.createScene();
                }
                GameData.getInstance().topScene.addTaskForced((byte)0, (byte)ItemSlotPanel.drawLayer, (byte)1);
            }
            break;
        }
        case 7681:
        {
            // The channel byte indexes both highlightColors and eventLabels. A channel outside
            // those arrays throws before the text is read.
            byte channel = stream.readByte();
            int color = GameConfig.highlightColors[channel];
            String sender = stream.readUTF();
            String senderLabel = sender;
            // A sender or receiver whose name contains "GM" or "gm" gets the literal prefix "#F26
            // ". The unprefixed sender is still used for comparisons and for the HUD call.
            if (sender.indexOf("GM") != -1 || sender.indexOf("gm") != -1)
            {
                senderLabel = "#F26 " + sender;
            }
            String receiver = "";
            if (channel == 0)
            {
                receiver = stream.readUTF();
                if (receiver.indexOf("GM") != -1 || receiver.indexOf("gm") != -1)
                {
                    receiver = "#F26 " + receiver;
                }
            }
            String text = stream.readUTF();
            StringBuffer buffer = new StringBuffer();
            switch (channel)
            {
            case 0:
                buffer.append(stringTable.get(28));
                buffer.append(GameConfig.eventLabels[channel]);
                buffer.append(stringTable.get(29));
                // On channel 0, when the sender is the hero, the line shows the receiver using
                // strings 30 and 31. Otherwise it shows the prefixed sender with string 32.
                if (sender.equals(Hero.instance.roleName))
                {
                    buffer.append(stringTable.get(30));
                    buffer.append(receiver);
                    buffer.append(stringTable.get(31));
                    buffer.append(text);
                }
                else
                {
                    buffer.append(senderLabel);
                    buffer.append(stringTable.get(32));
                    buffer.append(text);
                }
                GameHud.getInstance().setFrozen();
                break;
            // Channels 5 and 12 return straight away. They show the bare text on the canvas and in
            // its history, and skip the HUD chat call at the end.
            case 5:
                buffer.append(text);
                GameCanvas.getInstance().showMessage(buffer.toString());
                GameCanvas.getInstance().addHistoryEntry(text);
                return command;
            case 12:
                buffer.append(text);
                GameCanvas.getInstance().showMessage(buffer.toString());
                GameCanvas.getInstance().addHistoryEntry(text);
                return command;
            case 1:
                // When chat is disabled, channel 1 is dropped. Otherwise it falls through and is
                // formatted like channels 2, 3, 4 and 10.
                if (!GameMode.chatEnabled)
                {
                    return command;
                }
            case 2:
            case 3:
            case 4:
            case 10:
                // For example, channel 3 with sender "abc" and text "hi" builds string 28, then
                // eventLabels[3], then string 29, then "abc：hi" using a full-width colon.
                buffer.append(stringTable.get(28));
                buffer.append(GameConfig.eventLabels[channel]);
                buffer.append(stringTable.get(29));
                buffer.append(senderLabel);
                buffer.append("：");
                buffer.append(text);
                GameHud.getInstance().setFrozen();
                break;
            default:
                // Channels with no listed case are formatted the same way, but they are also added
                // to the canvas history.
                buffer.append(stringTable.get(28));
                buffer.append(GameConfig.eventLabels[channel]);
                buffer.append(stringTable.get(29));
                buffer.append(senderLabel);
                buffer.append("：");
                buffer.append(text);
                GameHud.getInstance().setFrozen();
                GameCanvas.getInstance().addHistoryEntry(buffer.toString());
            }
            // The HUD gets the finished line, the channel colour, the raw sender and the receiver.
            // The receiver is empty except on channel 0.
            GameHud.getInstance().showMessage(buffer.toString(), color, channel, sender, receiver, 0);
            break;
        }
        case 10753:
            GameConfig.version = PacketHandler.getInstance().packetVersion;
            // When no player layer exists yet, screens 1 and 6 are set up first. Screen 2 is then
            // selected and reset in both cases.
            if (GameCanvas.getInstance().playerLayer == null)
            {
                ScreenManager.getInstance().showScreen(1);
                ScreenManager.getInstance().setScreen((byte)6);
            }
            ScreenManager.getInstance().setScreen((byte)2);
            ScreenManager.getInstance().resetScreen();
            GameContext.getInstance().busy = false;
            GameContext.getInstance().connected = true;
            // Four settings are sent back as 0 or 1 in the order chat, shadow, vibrate, full
            // screen. For example, chat on with the others off sends 1, 0, 0, 0.
            PacketSender.getInstance().sendFourBytes(GameMode.chatEnabled ? 1 : 0, GameMode.shadowOn ? 1 : 0, GameMode.vibrate ? 1 : 0, GameMode.fullScreen ? 1 : 0);
            break;
        case 10754:
            // Sets the low bit of mapId. For example, 4 becomes 5, and 5 stays 5.
            GameConfig.mapId |= 1;
            // Once speed is 1 (set by case 1029), the previous map's HUD states 3 to 7 are
            // removed, NetworkSender is reset and the level is exited before the new tile data is
            // read.
            if (GameConfig.speed == 1)
            {
                GameHud.getInstance().removeActiveState((short) 3);
                GameHud.getInstance().removeActiveState((short) 4);
                GameHud.getInstance().removeActiveState((short) 7);
                GameHud.getInstance().removeActiveState((short) 5);
                GameHud.getInstance().removeActiveState((short) 6);
                NetworkSender.getInstance().reset();
            }
            GameData.getInstance().shopSprite = null;
            if (GameConfig.speed == 1)
            {
                GameHud.getInstance().exitLevel();
            }
            LoadingScreen.getInstance().setTargetProgress(80);
            // The tile data must be read before enterMap uses it. HUD state 3 is added afterward
            // unless the game auto-starts.
            PacketHandler.getInstance().readTileData(stream);
            PacketHandler.getInstance().enterMap();
            GameHud.getInstance().setTriple(0, 100, 3);
            if (!GameMode.autoStart)
            {
                GameHud.getInstance().addActiveState((short)3);
            }
            break;
        case 10755:
            // After another player is read, modes 1 and 2 are set inactive when showHint or
            // showTips is on. This is the same pairing that case 7440 uses for other units.
            PacketHandler.getInstance().readOtherPlayer(stream, false);
            if (GameConfig.showHint)
            {
                NetworkSender.getInstance().setModeActive((byte)1, false);
            }
            if (GameConfig.showTips)
            {
                NetworkSender.getInstance().setModeActive((byte)2, false);
            }
            break;
        case 10758:
        {
            // All four hp and mp values are read for every kind, but only kind 2 uses them. Each
            // HUD call looks the unit up again, so a missing id passes null to all three calls.
            byte kind = stream.readByte();
            int roleId = stream.readInt();
            int hpValue = stream.readInt();
            int hpLimit = stream.readInt();
            int mpValue = stream.readInt();
            int mpLimit = stream.readInt();
            if (kind == 2)
            {
                if (GameData.getInstance().npcTable != null)
                {
                    GameHud.getInstance().applySlot((Unit)GameData.getInstance().npcTable.get(new Integer(roleId)), hpValue, hpLimit);
                    GameHud.getInstance().applySlotLimit((Unit)GameData.getInstance().npcTable.get(new Integer(roleId)), mpValue, mpLimit);
                    GameHud.getInstance().removeUnit((Unit)GameData.getInstance().npcTable.get(new Integer(roleId)));
                }
            }
            else if (kind == 3)
            {
                if (GameData.getInstance().mapTable != null)
                {
                    GameHud.getInstance().removeMark((Mark)GameData.getInstance().mapTable.get(new Integer(roleId)));
                }
            }
            else if (kind == 1 && GameData.getInstance().questTable != null)
            {
                // Kind 1 entries come from questTable, are cast to Building and are removed
                // through removeNpc.
                Building building = (Building)GameData.getInstance().questTable.get(new Integer(roleId));
                if (building != null)
                {
                    GameHud.getInstance().removeNpc(building);
                }
            }
            break;
        }
        case 10773:
        {
            // The leading short is skipped. The sign count is also stored as
            // GameData.frameCounter. shopTable is created if missing, but the signs themselves go
            // to the HUD.
            stream.readShort();
            byte count = stream.readByte();
            GameData.getInstance().frameCounter = count;
            if (GameData.getInstance().shopTable == null)
            {
                GameData.getInstance().shopTable = new Hashtable();
            }
            for (int i = 0; i < count; ++i)
            {
                short x = stream.readShort();
                short y = stream.readShort();
                byte styleFirst = stream.readByte();
                byte styleSecond = stream.readByte();
                byte styleThird = stream.readByte();
                byte locationFlag = stream.readByte();
                Sign sign = new Sign();
                // Each sign takes three style bytes, and its location comes from the loop index
                // plus x, y and the location flag.
                sign.setStyle(styleFirst, styleSecond, styleThird);
                sign.setLocation(i, x, y, locationFlag);
                GameHud.getInstance().addSign(sign);
            }
            break;
        }
        case 10775:
        {
            byte mode = stream.readByte();
            // Mode 0 queues a text message. Mode 1 replaces the world map's crop, padding and tile
            // arrays. Any other mode reads nothing more, but it still reaches the screen and lock
            // steps below.
            if (mode == 0)
            {
                String message = stream.readUTF();
                GameCanvas.getInstance().enqueueMessage(message);
            }
            else if (mode == 1)
            {
                String mapName = stream.readUTF();
                byte spawnTableCount = stream.readByte();
                short padLeft = stream.readShort();
                short padRight = stream.readShort();
                short cursorH = stream.readShort();
                short drawEndX = stream.readShort();
                // The third and fourth shorts in the payload go to cropX and cropY. Case 10784
                // writes the same two fields.
                WorldMap.getInstance().cropX = cursorH;
                WorldMap.getInstance().cropY = drawEndX;
                WorldMap.getInstance().padLeft = padLeft;
                WorldMap.getInstance().padRight = padRight;
                WorldMap.getInstance().spawnTableCount = spawnTableCount;
                byte count = stream.readByte();
                WorldMap.getInstance().tileAttrs = new short[count][2];
                WorldMap.getInstance().tileData = new short[count][2];
                WorldMap.getInstance().tileIndex = new short[count];
                WorldMap.getInstance().tileNames = new String[count];
                WorldMap.getInstance().mapName = mapName;
                // Each entry is read as an attribute pair, an index, a name and a data pair, and
                // is stored at the loop position in all four arrays.
                for (byte i = 0; i < count; ++i)
                {
                    short attrFirst = stream.readShort();
                    short attrSecond = stream.readShort();
                    short index = stream.readShort();
                    String tileName = stream.readUTF();
                    short dataFirst = stream.readShort();
                    short dataSecond = stream.readShort();
                    WorldMap.getInstance().tileAttrs[i][0] = attrFirst;
                    WorldMap.getInstance().tileAttrs[i][1] = attrSecond;
                    WorldMap.getInstance().tileIndex[i] = index;
                    WorldMap.getInstance().tileNames[i] = tileName;
                    WorldMap.getInstance().tileData[i][0] = dataFirst;
                    WorldMap.getInstance().tileData[i][1] = dataSecond;
                }
                WorldMap.getInstance().needsRedraw = true;
            }
            // The map screen opens only while actionState is 1 and the menu action code is 4, and
            // the map itself opens only for mode 1. Any mode other than 1 closes the map.
            if (GameHud.getInstance().actionState == 1 && MenuController.getInstance() != null && MenuController.getInstance().actionCode == 4)
            {
                ScreenManager.getInstance().showScreen(7);
                if (mode == 1)
                {
                    GameHud.getInstance().openMap();
                }
            }
            if (mode != 1)
            {
                GameHud.getInstance().closeMap();
            }
            // While GameData.isLocked is set, minX becomes the tile index equal to layerCount. If
            // no tile index matches, minX keeps its previous value. The request is then sent, the
            // dialog with id -91 is opened, actionState is set to 1 and the lock is cleared, so
            // this runs once per lock.
            if (GameData.getInstance().isLocked)
            {
                for (int i = 0; i < WorldMap.getInstance().tileIndex.length; ++i)
                {
                    if (WorldMap.getInstance().tileIndex[i] == WorldMap.getInstance().layerCount)
                    {
                        GameHud.getInstance().minX = WorldMap.getInstance().tileIndex[i];
                        break;
                    }
                }
                GameHud.getInstance().minX = GameHud.getInstance().minX;
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendConditionalValue((byte)3, GameHud.getInstance().minX, (byte) WorldMap.getInstance().spawnTableCount, 0);
                GameHud.getInstance().openDialog((byte) - 91, GameConfig.mapSelectTitle);
                GameHud.getInstance().actionState = 1;
                GameData.getInstance().isLocked = false;
            }
            break;
        }
        case 10776:
        {
            short mapId = stream.readShort();
            String footer = stream.readUTF();
            // The footer is stored only when the map id matches the selected minX. The face is
            // relaid out from GameConfig.footerText whether or not it changed here.
            if (mapId == GameHud.getInstance().minX)
            {
                GameConfig.footerText = footer;
            }
            if (GameHud.getInstance().actionState == 1 && DictFaceOne.getInstance() != null && DictFaceOne.getInstance().faceType == -90)
            {
                DictFaceOne.getInstance().layoutText(GameConfig.footerText);
            }
            break;
        }
        case 10777:
        {
            short mapId = stream.readShort();
            // Both lists are replaced with empty ones even when the map id does not match. In that
            // case the entries are not read, and any open list is refilled with nothing.
            GameData.getInstance().spriteList = new Vector(1);
            GameData.getInstance().effectList = new Vector(1);
            if (mapId == GameHud.getInstance().minX)
            {
                short count = stream.readShort();
                if (count > 0)
                {
                    for (short i = 0; i < count; ++i)
                    {
                        int entryId = stream.readInt();
                        String label = stream.readUTF();
                        String name = stream.readUTF();
                        // One byte is skipped between the name and the position. For example, x 12
                        // and y 34 end the entry with "(12,34)". Each text in spriteList lines up
                        // with the id at the same index in effectList.
                        stream.readByte();
                        short x = stream.readShort();
                        short y = stream.readShort();
                        String entry = name + stringTable.get(28) + label + stringTable.get(29) + "(" + x + "," + y + ")";
                        GameData.getInstance().spriteList.addElement(entry);
                        GameData.getInstance().effectList.addElement(new Integer(entryId));
                    }
                }
            }
            // The list is shown only in controller mode -91, the dialog id that case 10775 opens.
            // Soft keys are set only when the list has entries.
            if (GameHud.getInstance().actionState == 1 && GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getMode() == -91)
            {
                ActionController.getInstance().fillList(GameData.getInstance().spriteList, 0, 38);
                if (GameData.getInstance().spriteList.size() > 0)
                {
                    ActionController.getInstance().setSoftKeys(1, 26, 2);
                }
            }
            break;
        }
        case 10784:
        {
            // The leading byte is skipped. Each entry has a byte that is also skipped, and the
            // entries are numbered 1 to count instead. For example, a count of 3 gives indexes 1,
            // 2 and 3.
            stream.readByte();
            String label = stream.readUTF();
            short cropX = stream.readShort();
            short cropY = stream.readShort();
            short padTop = stream.readShort();
            short padBottom = stream.readShort();
            WorldMap.getInstance().padTop = padTop;
            WorldMap.getInstance().padBottom = padBottom;
            WorldMap.getInstance().cropX = cropX;
            WorldMap.getInstance().cropY = cropY;
            byte count = stream.readByte();
            WorldMap.getInstance().altTileAttrs = new short[count][2];
            WorldMap.getInstance().altTileIndex = new short[count];
            WorldMap.getInstance().altTileNames = new String[count];
            WorldMap.getInstance().altMapName = label;
            for (byte i = 0; i < count; ++i)
            {
                byte number = (byte)(i + 1);
                stream.readByte();
                String entryLabel = stream.readUTF();
                short x = stream.readShort();
                short y = stream.readShort();
                WorldMap.getInstance().altTileAttrs[i][0] = x;
                WorldMap.getInstance().altTileAttrs[i][1] = y;
                WorldMap.getInstance().altTileIndex[i] = (short)number;
                WorldMap.getInstance().altTileNames[i] = entryLabel;
            }
            // selected is set whenever this packet arrives. The map screen opens only while
            // actionState is 2 and the menu action code is 4.
            WorldMap.getInstance().selected = true;
            if (GameHud.getInstance().actionState == 2 && MenuController.getInstance() != null && MenuController.getInstance().actionCode == 4)
            {
                ScreenManager.getInstance().showScreen(7);
                GameHud.getInstance().openMap();
            }
            break;
        }
        case 10789:
        {
            byte soundFlag = stream.readByte();
            // Only a byte of exactly 1 turns sound on. The menus are reset whenever sound is on
            // after this packet.
            GameData.getInstance().isSoundOn = soundFlag == 1;
            if (GameData.getInstance().isSoundOn)
            {
                TextConstants.resetMenus();
            }
            break;
        }
        case 11545:
        {
            // The task bytes are read in full before the mark lookup, so the trailing pair starts
            // at the same place whether or not the mark exists. A negative count byte throws at
            // the array allocation.
            int markId = stream.readInt();
            byte message = stream.readByte();
            byte count = stream.readByte();
            byte[] tasks = new byte[count];
            stream.readFully(tasks);
            Mark mark = null;
            if (GameData.getInstance().mapTable != null)
            {
                mark = (Mark)GameData.getInstance().mapTable.get(new Integer(markId));
                if (mark != null)
                {
                    mark.onMessage(message);
                    for (int i = 0; i < count; ++i)
                    {
                        // Zero task bytes are skipped. Each other byte is queued as a kind 1 task,
                        // in the order sent.
                        if (tasks[i] != 0)
                        {
                            mark.addTask((byte)1, tasks[i]);
                        }
                    }
                }
            }
            // The trailing task bytes may be missing
            try
            {
                // The trailing pair is read only when the mark was found. If the mark is missing,
                // those two bytes stay unread.
                if (mark != null)
                {
                    mark.addTaskForced((byte)7, stream.readByte(), stream.readByte());
                }
            }
            catch (Exception ignored)
            {
                ;
            }
            break;
        }
        case 11554:
            // The leading short must equal the current layerCount. Otherwise the monster record is
            // not read at all.
            if (stream.readShort() == WorldMap.getInstance().layerCount)
            {
                short monsterType = ScreenManager.getInstance().lookup((short)1);
                PacketHandler.getInstance().readMonster(stream, monsterType);
            }
            break;
        case 11555:
            if (stream.readShort() == WorldMap.getInstance().layerCount)
            {
                // mapTable is created on demand so that readPet has a table to store the pet in.
                if (GameData.getInstance().mapTable == null)
                {
                    GameData.getInstance().mapTable = new Hashtable(1);
                }
                PacketHandler.getInstance().readPet(stream, false);
            }
            break;
        case 11556:
        {
            int markId = stream.readInt();
            byte frame = stream.readByte();
            byte subState = stream.readByte();
            if (GameData.getInstance().mapTable != null)
            {
                Mark mark = (Mark)GameData.getInstance().mapTable.get(new Integer(markId));
                if (mark != null)
                {
                    // The frame and substate are stored before task 3/1 is queued, so the task
                    // sees the new values.
                    mark.frame = frame;
                    mark.subState = subState;
                    mark.addTask((byte)3, (byte)1);
                }
            }
            break;
        }
        case 15361:
            if (stream.readByte() == 0)
            {
                GameData.getInstance().columnCount = 0;
                GameHud.getInstance().removeActiveState((short)4);
            }
            else
            {
                // A nonzero flag stores the current time in milliseconds cast to int. The cast
                // keeps only the low 32 bits and can be negative. A zero flag stores 0 and removes
                // HUD state 4.
                GameData.getInstance().columnCount = (int)(System.currentTimeMillis());
                GameHud.getInstance().addActiveState((short)4);
            }
            break;
        case 15362:
        {
            String sender = stream.readUTF();
            String senderLabel = sender;
            // The same "GM" prefix rule as case 7681 applies. The line is shown on channel 11 with
            // its colour, a plain colon, the raw sender and no receiver.
            if (sender.indexOf("GM") != -1 || sender.indexOf("gm") != -1)
            {
                senderLabel = "#F26 " + sender;
            }
            GameData.getInstance().offsetX = stream.readInt();
            GameData.getInstance().offsetY = stream.readInt();
            String text = stream.readUTF();
            GameHud.getInstance().setFrozen();
            GameHud.getInstance().showMessage(senderLabel + ":" + text, GameConfig.highlightColors[11], (byte)11, sender, "", 0);
            break;
        }
        case 15363:
            // Screens 3 and 9 are shown only when a map layer exists. Screen 9 is selected in
            // either case.
            GameData.getInstance().offsetX = stream.readInt();
            if (GameCanvas.getInstance().mapLayer != null)
            {
                ScreenManager.getInstance().showScreen(3);
                ScreenManager.getInstance().showScreen(9);
            }
            ScreenManager.getInstance().setScreen((byte)9);
        }
        }
        catch (Exception exc)
        {
            // The trace is printed and the failure goes no further, so callers cannot tell that a
            // packet failed to apply.
            exc.printStackTrace();
        }
        // Each exit returns the command id it was given, including the early returns in case 7681
        // and the path after a caught exception.
        return command;
    }
}
