/*
 * Reads one server payload from a DataInputStream by packet id and applies it to the shared
 * singletons GameData, GameHud, ActionController, ScreenManager and GameCanvas. It then picks a UI
 * reaction from whichever action, menu or screen layer is currently active. Several cases depend
 * on state left by earlier packets: 15110 looks up buttonList rows built by 15112, 11284 edits the
 * hintTable installed by 11285, and 11282 nets its counts against that same hintTable. Any
 * exception is printed and swallowed, so fields already assigned before a failed read stay
 * assigned.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Dispatches server packets by id, reading each payload field in the order the server writes it
 * and storing the results in GameData and the GameCanvas singletons. One read too many or too few shifts
 * every later field in that packet.
 */
public class PacketHandler4 {

    /**
     * Strings looked up by number from the GameUIDict.bin resource; only entry 101 is used here,
     * as the message shown when rewardTable is still null.
     */
    StringTable uiDictionary = new StringTable("GameUIDict.bin");
    /**
     * Captures whatever ResourceManager.sharedStrings refers to when this handler is constructed;
     * a later reassignment of that static is not seen here.
     */
    private StringTable sharedDictionary = ResourceManager.sharedStrings;

    public PacketHandler4() {
    }

    /**
     * Returns pid unchanged in every case, including unknown ids (nothing is read) and payloads
     * whose reads throw partway through.
     */
    public short handlePacket(DataInputStream is, short pid) {
        try {
            switch (pid) {
                case 1041:
                    ScreenManager.getInstance().clear();
                    // The front end (screen 1) comes back on its role list (state 11).
                    ScreenManager.getInstance().setState(1);
                    MenuScreen.getInstance().setState((byte) 11);
                    break;
                case 15105:
                    // The first two longs are skipped; only the third is kept, and the int cast
                    // keeps just its low 32 bits.
                    is.readLong();
                    is.readLong();
                    long vip = is.readLong();
                    GameData.getInstance().vip = (int) vip;
                    break;
                case 15106:
                    // Stores the screen id in the static GameConfig.currentScreen without any
                    // range check.
                    GameConfig.currentScreen = is.readInt();
                    break;
                case 15109:
                    byte count3 = is.readByte();
                    // Only a flag of 1 rebuilds the shop data. Any other value keeps the previous
                    // rewardTable for the menu handling below.
                    if (count3 == 1) {
                        GameData.getInstance().pageIndex = 0;
                        // A leading short is read and dropped before the tab count.
                        is.readShort();
                        byte count31 = is.readByte();
                        // shopTabs is rebuilt from scratch. The wire sends the tab id byte before
                        // the tab name, but each row stores the name at index 0 and the id as text
                        // at index 1.
                        GameData.shopTabs = new Vector(1, 1);
                        String[] ite;
                        for (int i = 0; i < count31; i++) {
                            ite = new String[2];
                            ite[1] = "" + is.readByte();
                            ite[0] = "" + is.readUTF();
                            GameData.shopTabs.addElement(ite);
                        }
                        int count32 = is.readByte();
                        // bannerText is read before the menu count is tested, so it is replaced
                        // even when no menus follow.
                        GameData.bannerText = is.readUTF();
                        // With zero or a negative menu count, a message is shown and rewardTable
                        // from an earlier packet stays as it was.
                        if (count32 > 0) {
                            // The outer table maps the Integer menu index to an inner table that
                            // maps the Integer item position j to its ItemData.
                            Hashtable menus = new Hashtable(count32);
                            GameData.menuTitles = new String[count32];
                            GameData.menuCapacities = new byte[count32];
                            for (int i = 0; i < count32; i++) {
                                String title = is.readUTF();
                                GameData.menuTitles[i] = title;
                                short count33 = is.readShort();
                                // capacity is the item count rounded up to the next multiple of 8
                                GameData.getInstance().bagCapacity = (byte) ((count33 / 8 + 1) * 8);
                                GameData.menuCapacities[i] = GameData.getInstance().bagCapacity;
                                ItemData bd = null;
                                Hashtable menu = new Hashtable(count33);
                                if (count33 > 0) {
                                    for (short j = 0; j < count33; j++) {
                                        bd = new ItemData();
                                        // slot records the menu index i, not the item's position
                                        // in the menu.
                                        bd.slot = (short)i;
                                        bd.itemId = is.readInt();
                                        bd.name = is.readUTF();
                                        bd.quality = is.readByte();
                                        // The quality byte indexes qualityColors directly. A value
                                        // outside that array throws, the outer catch ends the
                                        // packet, and rewardTable is not replaced.
                                        bd.color = GameConfig.qualityColors[bd.quality];
                                        bd.iconId = is.readShort();
                                        bd.description = is.readUTF();
                                        bd.price = is.readInt();
                                        bd.level = is.readShort();
                                        bd.sourceSlot = is.readByte();
                                        bd.count = is.readShort();
                                        menu.put(new Integer(j), bd);
                                    }
                                }
                                menus.put(new Integer(i), menu);
                            }
                            GameData.getInstance().rewardTable = menus;
                        } else {
                            GameCanvas.getInstance().showMessage(sharedDictionary.get(20));
                        }
                    }
                    // This UI step runs whatever the flag was, using either the rewardTable just
                    // built or the one kept from before. Action -16 reopens dialog -11 in place;
                    // menus -30 or -17 open the service screen; otherwise the top screen layer
                    // decides.
                    if (GameHud.getInstance().isActiveAction(-16)) {
                        if (GameData.getInstance().rewardTable != null) {
                            ActionController.getInstance().closeDialog();
                            GameHud.getInstance().openDialog((byte) -11, Texts.tabTitles[0]);
                            // Only menu 0's item table is shown at first, laid out with the column
                            // count of mainRegion.
                            ActionController.getInstance().selectEntry((Hashtable) GameData.getInstance().rewardTable.get(new Integer(0)), GameData.getInstance().mainRegion.getColCount());
                            ActionController.getInstance().setSoftKeys(1, 0x64, 2);
                        } else {
                            GameCanvas.getInstance().showMessage(uiDictionary.get(101));
                        }
                    } else if ((GameHud.getInstance().isActiveMenu(-30)) || (GameHud.getInstance().isActiveMenu(-17))) {
                        ActionController.getInstance().openScreen((byte) -15, Texts.serviceTitle);
                    } else if ((ScreenManager.getInstance().layerOrder[ScreenManager.getInstance().layerOrder.length - 1] == 7) || (ScreenManager.getInstance().layerOrder[ScreenManager.getInstance().layerOrder.length - 1] == 2) || (ScreenManager.getInstance().layerOrder[ScreenManager.getInstance().layerOrder.length - 1] == 4)) {
                        if (GameData.getInstance().rewardTable != null) {
                            ActionController.getInstance().openScreen((byte) -11, Texts.tabTitles[0]);
                            ActionController.getInstance().selectEntry((Hashtable) GameData.getInstance().rewardTable.get(new Integer(0)), GameData.getInstance().mainRegion.getColCount());
                            ActionController.getInstance().setSoftKeys(1, 0x64, 2);
                        } else {
                            GameCanvas.getInstance().showMessage(uiDictionary.get(101));
                        }
                    }
                    break;
                case 15110:
                    // Five fields in fixed order: text, score int, flag int, permit byte and grade
                    // short.
                    String words = is.readUTF();
                    int score = is.readInt();
                    int flag = is.readInt();
                    byte permit = is.readByte();
                    short grade = is.readShort();
                    String gameNumber = "";
                    if (GameData.getInstance().gameList != null) {
                        // The game number is column 1 of the row currently selected on ActionController.
                        // It stays empty when gameList is null.
                        String[] tt = (String[]) GameData.getInstance().gameList.elementAt(ActionController.getInstance().getCursorIndex());
                        gameNumber = tt[1];
                    }
                    // verifyInfo layout: 0 text, 1 score, 2 flag, 3 permit, 4 grade, 5 the
                    // selected game number, all held as strings.
                    String[] verify = new String[6];
                    verify[0] = words;
                    verify[1] = "" + score;
                    verify[2] = "" + flag;
                    verify[3] = "" + permit;
                    verify[4] = "" + grade;
                    verify[5] = "" + gameNumber;
                    GameData.getInstance().verifyInfo = verify;
                    if (GameHud.getInstance().isActiveAction(-16)) {
                        // Only the game number "9999" takes the image download path; any other
                        // number opens screen -18.
                        if (gameNumber.equals("9999")) {
                            String hurl = null;
                            // Scans every buttonList row, so when several rows have the same
                            // column 1 the last match sets hurl. Column 5 holds the cyclePic
                            // string stored by packet 15112. If buttonList is null, size() throws
                            // and the outer catch ends the packet.
                            for (int n = 0; n < GameData.getInstance().buttonList.size(); n++) {
                                String[] caName = (String[]) GameData.getInstance().buttonList.elementAt(n);
                                if (caName[1].equals(gameNumber)) {
                                    hurl = caName[5];
                                }
                            }

                            if (hurl != null && GameCanvas.getInstance().isEnabled()) {
                                // The token is the first ten characters of the current millisecond
                                // clock with the flag appended. For example, a clock text of
                                // 1234567890123 with flag 7 gives 12345678907.
                                String seed = "" + System.currentTimeMillis();
                                GameData.verifyToken = seed.substring(0, 10) + flag;
                                StringBuffer buf = new StringBuffer();
                                buf.append(hurl);
                                buf.append(GameData.verifyToken);
                                buf.append(".png");
                                // The requested name is hurl + token + ".png", so hurl must
                                // already end where the token should begin.
                                ResourceManager.download(buf.toString());
                                GameCanvas.getInstance().showMessageDelayed("正在获取验证", 30);
                            } else {
                                // Reached when no buttonList row matched or GameCanvas is not
                                // enabled.
                                GameCanvas.getInstance().showFailure(true);
                            }
                        } else {
                            ActionController.getInstance().openScreen((byte) -18, sharedDictionary.get(21));
                        }
                    } else if (GameHud.getInstance().isActiveMenu(-16)) {
                        String level = "" + permit;
                        String val = "" + grade;
                        String cn = words;
                        String nn = "";
                        String phone = GameConfig.phoneNumber;
                        String gm = "" + flag;
                        String rv = "" + score;
                        String accessNumber = "" + GameConfig.channelId;
                        String caName = "201";
                        String lang = "1";
                        String network = "" + GameConfig.channelId;
                        // Eleven fields are joined with "#@#". nn is empty, which leaves two
                        // separators back to back. accessNumber and network both carry channelId,
                        // and caName and lang are fixed values.
                        String str = level + "#@#" + val + "#@#" + cn + "#@#" + nn + "#@#"
                                + phone + "#@#" + gm + "#@#" + rv + "#@#" + accessNumber + "#@#"
                                + caName + "#@#" + lang + "#@#" + network;
                        ConfigStore.writeConfig(str);
                        // After writing the config, verifyInfo is cleared, the canvas is disabled
                        // and the screen manager moves to state 4.
                        GameData.getInstance().verifyInfo = null;
                        GameCanvas.getInstance().setEnabled(false);
                        ScreenManager.getInstance().setState(4);
                    }
                    break;
                case 15112:
                    byte userAusceptibility = is.readByte();
                    // A count of zero leaves eventQueue and buttonList as they were. A negative
                    // count reads no products, but the service count is still read.
                    if (userAusceptibility != 0) {
                        GameData.getInstance().eventQueue = new Vector(2, 2);
                        for (int i = 0; i < userAusceptibility; i++) {
                            // Each row is a 12-slot array. Indices 0, 1 and 4 stay null, and the
                            // nine fields fill slots 2, 3 and 5 to 11 in read order.
                            String[] mn = new String[12];
                            byte Triggers = is.readByte();
                            String preCycle = is.readUTF();
                            String currentCycle = is.readUTF();
                            String prepic = is.readUTF();
                            String currentpic = is.readUTF();
                            String preliminaryClassroom = is.readUTF();
                            String classroom = is.readUTF();
                            int arms = is.readInt();
                            String basicAccessModule = is.readUTF();
                            mn[2] = "" + Triggers;
                            mn[3] = preCycle;
                            mn[5] = currentCycle;
                            mn[6] = prepic;
                            mn[7] = currentpic;
                            mn[8] = preliminaryClassroom;
                            mn[9] = classroom;
                            mn[10] = "" + arms;
                            mn[11] = basicAccessModule;
                            GameData.getInstance().eventQueue.addElement(mn);
                        }
                        byte serviceCount = is.readByte();
                        if (serviceCount != 0) {
                            GameData.getInstance().buttonList = new Vector(1, 1);
                            for (int i = 0; i < serviceCount; i++) {
                                // Service rows use slots 0 to 5 only. Slot 1 (cycleno) is the key
                                // that packet 15110 compares with the selected game number, and
                                // slot 5 (cyclePic) is the URL prefix it downloads from.
                                String[] mn = new String[12];
                                byte id = is.readByte();
                                String cycleno = is.readUTF();
                                byte atomId = is.readByte();
                                String vid = is.readUTF();
                                int cycleno2 = is.readInt();
                                String cyclePic = is.readUTF();
                                mn[0] = "" + id;
                                mn[1] = cycleno;
                                mn[2] = "" + atomId;
                                mn[3] = vid;
                                mn[4] = "" + cycleno2;
                                mn[5] = cyclePic;
                                GameData.getInstance().buttonList.addElement(mn);
                            }
                        }
                    }
                    // Runs even when the counts were zero, so the dialog is closed and MenuScreen2
                    // goes to action -18 with the old lists.
                    if ((GameHud.getInstance().isActiveAction(-16)) || (GameHud.getInstance().isActiveAction(-30))) {
                        ActionController.getInstance().closeDialog();
                        MenuScreen2.getInstance().setAction((byte) -18);
                    }
                    break;
                case 15124:
                    String basicAccessCyclePic = is.readUTF();
                    // helpText is replaced with the string as received; readUTF returns a String
                    // rather than null, so the dialog opens whenever the read succeeds.
                    GameData.getInstance().helpText = basicAccessCyclePic;
                    if (basicAccessCyclePic != null) {
                        GameHud.getInstance().openDialog((byte) -26, sharedDictionary.get(22));
                    }
                    break;
                case 11284:
                    // The leading byte is read and discarded.
                    is.readByte();
                    // slot of the item
                    byte bag_type = is.readByte();
                    // 1 updates the item's price, anything else removes the item
                    byte expire = is.readByte();
                    // Edits only happen when a map layer exists and the controller is in mode -35
                    // or -72. In any other mode the optional price int is not read.
                    if ((GameCanvas.getInstance().mapLayer != null) && ((ActionController.getInstance().mode == -35) || (ActionController.getInstance().mode == -72))) {
                        if (expire != 1) {
                            if (GameData.getInstance().hintTable != null) {
                                GameData.getInstance().hintTable.remove(new Integer(bag_type));
                                // An emptied table is dropped to null, and selectEntry is then
                                // handed that null.
                                if (GameData.getInstance().hintTable.isEmpty()) {
                                    GameData.getInstance().hintTable = null;
                                }
                                ActionController.getInstance().selectEntry(GameData.getInstance().hintTable, GameData.getInstance().bagGrid.getColCount());
                            }
                        } else {
                            // The new price int is present only when the flag is 1; it is written
                            // into the matching item in place.
                            int cd = is.readInt();
                            if (GameData.getInstance().hintTable != null) {
                                ItemData item = (ItemData) GameData.getInstance().hintTable.get(new Integer(bag_type));
                                if (item != null) {
                                    item.price = cd;
                                    ActionController.getInstance().selectEntry(GameData.getInstance().hintTable, GameData.getInstance().bagGrid.getColCount());
                                }
                            }
                        }
                    }
                    break;
                case 11283:
                    // The title string follows only when count is 1. Count 0 means the title is
                    // removed.
                    int targetId = is.readInt();
                    int delay = -1;
                    String title = "";
                    byte count = is.readByte();
                    if (count == 1) {
                        title = is.readUTF();
                    }
                    // The hero check and the NPC lookup are independent, so an id that matches
                    // both updates both.
                    if (Hero.instance.targetId == targetId) {
                        if (count == 1) {
                            Hero.instance.setTitle(title);
                            if (GameHud.getInstance().isActiveAction(-35)) {
                                ScreenManager.getInstance().setState(3);
                            }
                        } else {
                            Hero.instance.clearTitle();
                            GameCanvas.getInstance().showMessage(sharedDictionary.get(19));
                            ScreenManager.getInstance().setState(3);
                            GameHud.getInstance().closeMenu();
                        }
                    }
                    if (GameData.getInstance().npcTable != null) {
                        Unit unit = (Unit) GameData.getInstance().npcTable.get(new Integer(targetId));
                        if (unit != null) {
                            if (count == 1) {
                                unit.setTitle(title);
                            } else {
                                unit.clearTitle();
                                // Removing an NPC title also returns the screen manager to state
                                // 3, as the hero branch does.
                                ScreenManager.getInstance().setState(3);
                            }
                        }
                    }
                    break;
                case 11282:
                    // The reused count byte acts as the item type flag: 1 calls readItemOptional
                    // with true, any other value with false. The same value is stored in each
                    // item's type field.
                    count = is.readByte();
                    byte cip2 = is.readByte();
                    // A capacity byte of 0 keeps the current bagCapacity; any other value replaces
                    // it and is pushed to bagGrid when one exists.
                    GameData.getInstance().bagCapacity = ((cip2 == 0) ? GameData.getInstance().bagCapacity : cip2);
                    if (GameData.getInstance().bagGrid != null) {
                        GameData.getInstance().bagGrid.setCapacity(GameData.getInstance().bagCapacity);
                    }
                    byte size = is.readByte();
                    ItemData bd = null;
                    // Items are keyed by their own slot, so a later item with the same slot
                    // replaces an earlier one.
                    Hashtable menu = new Hashtable();
                    if (count == 1) {
                        for (int i = 0; i < size; i++) {
                            bd = PacketHandler.getInstance().readItemOptional(is, true);
                            bd.type = count;
                            menu.put(new Integer(bd.slot), bd);
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            bd = PacketHandler.getInstance().readItemOptional(is, false);
                            bd.type = count;
                            menu.put(new Integer(bd.slot), bd);
                        }
                    }
                    if (GameCanvas.getInstance().mapLayer != null) {
                        if (menu != null) {
                            // Each incoming item is netted against hintTable entries whose
                            // sourceSlot equals its slot and whose itemId matches. For example, 5
                            // in the bag with 5 listed gives 0, and the item is removed; with 2
                            // listed, 3 remain. Icons load only for items that were not removed.
                            Enumeration emData3 = menu.elements();
                            while (emData3.hasMoreElements()) {
                                ItemData bd3 = (ItemData) emData3.nextElement();
                                boolean f_05 = false;
                                if (GameData.getInstance().hintTable != null) {
                                    int idxf_05 = bd3.slot;
                                    Enumeration emzb = GameData.getInstance().hintTable.elements();
                                    while (emzb.hasMoreElements()) {
                                        ItemData zb_item = (ItemData) emzb.nextElement();
                                        if ((idxf_05 == zb_item.sourceSlot)
                                                && (bd3.itemId == zb_item.itemId)) {
                                            bd3.count -= zb_item.count;
                                            // Only an exact zero removes the entry; a count that
                                            // drops below zero stays in the map.
                                            if (bd3.count == 0) {
                                                menu.remove(new Integer(bd3.slot));
                                                f_05 = true;
                                            }
                                        }
                                    }
                                }
                                if (!f_05) {
                                    GameHud.getInstance().loadIcon(bd3.iconId, ScreenManager.getContext());
                                }
                            }
                        }
                        if ((GameCanvas.getInstance().mapLayer == null)) {
                            GameData.getInstance().selectedItem = null;
                        } else {
                            ActionController.getInstance().closeDialog();
                            // menuTable is replaced wholesale by the adjusted map.
                            GameData.getInstance().menuTable = menu;
                            if (GameHud.getInstance().isActiveAction(-35)) {
                                ActionController.getInstance().selectEntry(menu, GameData.getInstance().bagGrid.getColCount());
                            }
                        }
                    }
                    break;
                case 11281:
                case 11285:
                    // Each item is preceded by its type byte and followed by a price int. With a
                    // count of 0 or less, nothing more is read and both name and table stay empty.
                    count = is.readByte();
                    String name = "";
                    Hashtable menu1 = null;
                    if (count > 0) {
                        name = is.readUTF();
                        menu1 = new Hashtable(count);
                        for (byte i = 0; i < count; i++) {
                            byte type = is.readByte();
                            ItemData bd1;
                            if (type == 1) {
                                bd1 = PacketHandler.getInstance().readItemOptional(is, true);
                                bd1.type = type;
                            } else {
                                bd1 = PacketHandler.getInstance().readItemOptional(is, false);
                                bd1.type = type;
                            }
                            // The price int always comes after the item body and overwrites any
                            // price that readItemOptional set.
                            bd1.price = is.readInt();
                            menu1.put(new Integer(bd1.slot), bd1);
                        }
                    }
                    if (menu1 != null) {
                        Enumeration emData1 = menu1.elements();
                        while (emData1.hasMoreElements()) {
                            ItemData bd2 = (ItemData) emData1.nextElement();
                            GameHud.getInstance().loadIcon(bd2.iconId, ScreenManager.getContext());
                        }
                    }
                    // Only 11285 opens the stall view for the selected unit and replaces
                    // hintTable, possibly with null. 11281 only loads icons.
                    if (pid == 11285) {
                        // Display mode 3 is set and screen -72 opens under the stall name.
                        // selectEntry then runs only if the controller actually reports mode -72
                        // after this.
                        ScreenManager.getInstance().setMode((byte) 3);
                        ActionController.getInstance().openScreen((byte) -72, name);
                        ActionController.getInstance().chatName = name;
                        ActionController.getInstance().closeDialog();
                        GameData.getInstance().hintTable = menu1;
                        if (ActionController.getInstance().getMode() == -72) {
                            ActionController.getInstance().selectEntry(GameData.getInstance().hintTable, ActionController.getInstance().frame.getSelectedId());
                        }
                    }
                    // This check applies to both ids, so a null hintTable clears selectedItem even
                    // after 11281.
                    if (GameData.getInstance().hintTable == null) {
                        GameData.getInstance().selectedItem = null;
                    }
                    // When the in-game menu -5 (MenuScreen2's tools list) is open, the default bag
                    // capacity is restored before the hero's stall panel opens.
                    if (GameHud.getInstance().isActiveAction(-5)) {
                        // This runs after the hintTable update, so a stall that was just received
                        // is already in place when the panel opens.
                        GameData.getInstance().bagCapacity = GameData.getInstance().defaultBagCapacity;
                        ScreenManager.getInstance().setState(4);
                        GameHud.getInstance().openDialog((byte) -35, sharedDictionary.get(18));
                        ActionController.getInstance().setView((byte) 1);
                    }
                    break;
                case 11298:
                    // Only a state byte of 2 marks the user as logged in; the int and string are
                    // stored as idleTime and userName before command 18 is sent to the HUD.
                    byte state = is.readByte();
                    int star = is.readInt();
                    String host = is.readUTF();
                    GameData.getInstance().isLoggedIn = (state == 2);
                    GameData.getInstance().idleTime = star;
                    GameData.getInstance().userName = host;
                    GameHud.getInstance().handleCommand((byte) 18);
                    break;
                case 23825:
                    // The first byte is skipped. A status of 0 clears active state 1 and the
                    // feature flag; any other value sets both.
                    is.readByte();
                    byte status = is.readByte();
                    if (status == 0) {
                        GameHud.getInstance().removeActiveState((short) 1);
                        GameHud.getInstance().featureEnabled = false;
                    } else {
                        GameHud.getInstance().addActiveState((short) 1);
                        GameHud.getInstance().featureEnabled = true;
                    }
                    break;
                case 23826:
                    String content = is.readUTF();
                    String other = is.readUTF();
                    // While the HUD is busy, the notice is not shown. It is parked in
                    // pendingContent and pendingOther, replacing any notice that was already
                    // waiting.
                    if (!GameHud.getInstance().busy) {
                        PacketHandler.getInstance().showNotice(content, other);
                    } else {
                        GameData.getInstance().pendingContent = content;
                        GameData.getInstance().pendingOther = other;
                    }
                    // messageReceived is only ever set to true here; nothing in this handler
                    // resets it.
                    if (!GameData.getInstance().messageReceived) {
                        GameData.getInstance().messageReceived = true;
                    }
                    break;
                case 23828:
                    String dh = is.readUTF();
                    // The received string is passed as the text of dialog 5.
                    GameHud.getInstance().openDialog((byte) 5, dh);
                    break;
                case 24083:
                    // The int is read and discarded.
                    is.readInt();
                    break;
                case 16657:
                    // A tp of 1 carries a nickname and marks the building. Any other tp unmarks it
                    // and clears the label. Both need questTable to be non-null and the id to
                    // resolve to a building.
                    byte tp = is.readByte();
                    int id = is.readInt();
                    if (tp == 1) {
                        String nickname = is.readUTF();
                        if (GameData.getInstance().questTable != null) {
                            Building building = GameHud.getInstance().getEntityById(id);
                            if (building != null) {
                                building.setLabel(nickname);
                                building.marked = 1;
                                // The sign of markState is flipped so that it is negative after a
                                // mark and positive after an unmark; for example 3 becomes -3. Its
                                // size is never changed.
                                if (GameHud.getInstance().markState > 0) {
                                    GameHud.getInstance().markState = (byte) (-GameHud.getInstance().markState);
                                }
                            }
                        }
                    } else if (GameData.getInstance().questTable != null) {
                        Building building = GameHud.getInstance().getEntityById(id);
                        if (building != null) {
                            building.marked = 0;
                            building.label = null;
                            if (GameHud.getInstance().markState < 0) {
                                GameHud.getInstance().markState = (byte) (-GameHud.getInstance().markState);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // The stack trace is the only trace of a failed packet. Reads after the failing one
            // are skipped, and state assigned before it is kept.
            e.printStackTrace();
        }
        return pid;
    }
}
