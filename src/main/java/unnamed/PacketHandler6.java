/*
 * Decodes server packets by command code: each case reads its payload from the stream field by
 * field, in the exact order and widths the sender writes, then stores the results in shared
 * singletons such as GameData, Hero.instance, GameHud and ActionController. Many cases parse the
 * whole payload but apply or show it only when GameHud reports that a given menu or state is
 * active. A later case often depends on data an earlier one stored, for example regionList,
 * equipList or the DictFaceOne instance. Any exception ends the current case and is printed, and
 * the method returns the command code it was given in every path.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Keeps no per-packet state: every case writes into other singletons, and the only fields are the
 * two string tables used to build messages.
 */
public class PacketHandler6 {
 /**
  * strings is the game-wide table used by most cases; dictionary is loaded from its own resource
  * and is read only by the empty-list message in case 15632.
  */
 private StringTable strings = GameContext.stringTable, dictionary = new StringTable("TempFaceDictTwo.bin");

 /**
  * Unknown codes match no case, read nothing and return cmd unchanged. The two early returns in
  * cases 23812 and 3074 return the same value as cmd, so the caller cannot tell from the result
  * whether the payload was applied, skipped or failed.
  */
 public short handlePacket(DataInputStream dis, short cmd) {
  try {
   switch (cmd) {

   case 10763:
    // Sets bit 1 of the global load flags before the shared map-object reader consumes the rest of
    // the payload.
    Config.loadFlags |= 0x2;
    PacketHandler.getInstance().readMapObjects(dis);
    break;

   // Member list: a type byte, a count, then one record per member. An online record carries
   // level, map id and leader flag (byte, short, byte). An offline record carries only a byte and
   // a short, which are read and dropped.
   case 24322: {
    byte type = dis.readByte();
    short count = dis.readShort();
    // Stays null when count is zero or negative, so setData can receive null.
    Vector members = null;
    if (count > 0) {
     members = new Vector(1, 1);
     for (short n = 0; n < count; n++) {
      SlotEntry member = new SlotEntry();
      member.id = dis.readInt();
      member.name = dis.readUTF();
      member.online = dis.readByte() == 1;
      if (member.online) {
       member.setLevel(dis.readByte());
       member.mapId = dis.readShort();
       member.leader = dis.readByte() == 1;
      } else {
       dis.readByte();
       dis.readShort();
      }
      // insertOrdered decides where each member goes, so the final order comes from PacketHandler
      // and not from the order on the wire.
      PacketHandler.getInstance().insertOrdered(members, member);
     }
    }
    // state picks which menu the second check looks for: type 2 and type 3 set their own codes.
    // Type 1 and unknown types leave it at 0.
    int state = 0;
    if (type == 1) {
     // Type 1 fills the list directly if its menu is showing. An empty type-1 list leaves the
     // switch here, while a non-empty one goes on to the shared check below with state still 0.
     if (!GameHud.getInstance().isActiveMenu(0xFFFFFFE1)) {

     } else {
      ActionController.getInstance().setData(members, true);
     }
     if (count == 0) {
      break;
     }
    } else if (type == 2) {
     state = 0xFFFFFFE0;
    } else if (type == 3) {
     state = 0xFFFFFFDF;
    }

    // Shared by every type: the list is passed to setData only when the menu matching state is the
    // active one.
    if (!GameHud.getInstance().isActiveMenu(state)) {

    } else {
     ActionController.getInstance().setData(members, true);
    }

   }
   break;

   case 24323: {
    byte type = dis.readByte();
    // A single member joins the list. No online flag is on the wire, so the member is marked
    // online and the level, map and leader fields are always read.
    SlotEntry member = new SlotEntry();
    member.id = dis.readInt();
    member.name = dis.readUTF();
    member.online = true;
    member.setLevel(dis.readByte());
    member.mapId = dis.readShort();
    member.leader = dis.readByte() == 1;
    int state = 0;
    // Each type sets the same menu code its list case uses. The message is string 85 plus the name
    // plus a suffix: 86 for type 1, 87 for types 2 and 3.
    if (type == 1) {
     state = 0xFFFFFFE1;
     GameCanvas.getInstance().showMessageDelayed(

      new StringBuffer().append(strings.get(85)).append(member.name).append(strings.get(86)).toString(),
      16642234);
    } else if (type == 2) {
     state = 0xFFFFFFE0;
     GameCanvas.getInstance().showMessageDelayed(

      new StringBuffer().append(strings.get(85)).append(member.name).append(strings.get(87)).toString(),
      16642234);
    } else if (type == 3) {
     state = 0xFFFFFFDF;
     GameCanvas.getInstance().showMessageDelayed(

      new StringBuffer().append(strings.get(85)).append(member.name).append(strings.get(87)).toString(),
      16642234);
    }

    // Inserts the member into the currently shown list only when its menu is active. Otherwise the
    // parsed member is discarded.
    if (!GameHud.getInstance().isActiveMenu(state)) {

    } else {
     if (GameData.getInstance().regionList == null) {
      GameData.getInstance().regionList = new Vector(1, 1);
     }
     // levelY is the page count at 20 rows per page. It is computed once here and again after the
     // add, e.g. 20 entries give (19/20)+1 = 1 page, and after the add 21 entries give (20/20)+1 =
     // 2.
     GameData.getInstance().levelY = (short)((GameData.getInstance().regionList.size() - 1) / 20 + 1);
     if (GameData.getInstance().xPositions == null) {
      // The row region is built lazily on first use, as wide as the screen minus 24 and one font
      // line high.
      GameData.getInstance().xPositions = DrawUtil.createRegion(GameConfig.screenWidth - 24, (short) GameConfig.fontHeight, 1144385017);
     }
     GameData.getInstance().regionList.addElement(member);
     // online was forced true above, so this branch always runs: the element just appended is
     // taken off the end and reinserted at index 0, putting the new member first.
     if (member.online) {
      SlotEntry last = (SlotEntry) GameData.getInstance().regionList.elementAt(GameData.getInstance().regionList.size() - 1);
      GameData.getInstance().regionList.removeElementAt(GameData.getInstance().regionList.size() - 1);
      GameData.getInstance().regionList.insertElementAt(last, 0);
     }
     GameData.getInstance().levelY = (short)((GameData.getInstance().regionList.size() - 1) / 20 + 1);
     // Rows shown on the current page: the list size capped at 20.
     ActionController.getInstance().itemCount2 = (short)((GameData.getInstance().regionList.size() > 20) ? 20 : GameData.getInstance().regionList.size());
    }
   }
   break;

   case 11299: {
    // Target list: a one-byte count. When it is positive, the hero's target role id and slot come
    // before the members.
    byte count = dis.readByte();
    Vector members = null;
    if (count > 0) {
     int targetId = dis.readInt();
     Hero.instance.targetRoleId = targetId;
     Hero.instance.targetSlot = dis.readByte();
     members = new Vector(1, 1);
     for (short n = 0; n < count; n++) {
      SlotEntry member = new SlotEntry();
      member.id = dis.readInt();
      member.name = dis.readUTF();
      member.online = dis.readByte() == 1;
      // Unlike case 24322, nothing is read for offline members here, so the server must omit those
      // three fields for them.
      if (member.online) {
       member.setLevel(dis.readByte());
       member.mapId = dis.readShort();
       member.leader = dis.readByte() == 1;
      }
      // A single byte on the wire is copied into all four classification fields of the entry.
      member.category = member.kind = member.group = member.camp = dis.readByte();
      members.addElement(member);
     }
     PacketHandler.getInstance().countByEType(members);
    } else {
     GameCanvas.getInstance().enqueueMessage(strings.get(83));
    }
    // This check does not depend on the list: it adds message 84 whenever the value buffer entry
    // for the active slot is zero, even when the list was empty.
    if (GameData.valueBuffer[ActionController.getInstance().activeSlot] == 0) {
     GameCanvas.getInstance().enqueueMessage(strings.get(84));
    }
    // The list, which is null when count was not positive, is pushed only while this menu is open.
    if (GameHud.getInstance().isActiveMenu(0xFFFFFFD0)) {
     ActionController.getInstance().setData(members, false);
    }
   }
   break;

   case 23845: {
    // Grid list of id, name and value. A positive count replaces gridList. Otherwise gridList is
    // left as it was and a follow-up request is sent instead.
    int count = dis.readInt();
    if (count > 0) {
     GameData.getInstance().gridList = new Vector();
     for (int l = 0; l < count; l++) {
      ListEntry entry = new ListEntry();
      entry.id = dis.readInt();
      entry.name = dis.readUTF();
      int value = dis.readInt();
      entry.value = value;
      GameData.getInstance().gridList.addElement(entry);
     }
     if (GameData.getInstance().gridList != null) {
      // Closes layer 4 and switches to mode 7 before opening the dialog over the new list. The
      // dialog code byte is -53 after the cast.
      ScreenManager.getInstance().closeLayer(4);
      ScreenManager.getInstance().setMode((byte) 7);
      MenuController.getInstance().openDialog((byte) 0xFFFFFFCB, strings.get(89),
        GameData.getInstance().gridList, (byte) 3, true);

     }
    } else {
     PacketSender.getInstance().sendCodeZ();
    }
   }
   break;

   case 780: {
    // The URL is stored before anything else, so it is kept even when tracking is off.
    GameData.currentUrl = dis.readUTF();
    if (ScreenManager.getInstance().trackUrls) {
     // The suffix carries the low 32 bits of the current time in milliseconds, cast to int, so it
     // can be negative.
     String suffix = new StringBuffer().append("&s=").append((int) System.currentTimeMillis()).toString();
     BrowserScreen.openUrl(new StringBuffer().append(GameData.currentUrl).append(suffix).toString());
     // When the first open reports a content type containing text/vnd.wap.wml, the same URL with
     // the same suffix is opened a second time.
     if ((BrowserScreen.contentType != null) &&

      (!BrowserScreen.contentType.equals("")) && (BrowserScreen.contentType.indexOf("text/vnd.wap.wml") != -1)) {
      BrowserScreen.openUrl(new StringBuffer().append(GameData.currentUrl).append(suffix).toString());
     }
    }
    Settings.refresh();
    // The service URL list follows the URL string. It is stored and the item batch is sent only
    // when at least one URL is present.
    byte count = dis.readByte();
    if (count > 0) {
     String urls[] = new String[count];
     for (int l = 0; l < count; l++) {
      urls[l] = dis.readUTF();
     }
     GameData.getInstance().serviceUrls = urls;
     PacketSender.getInstance().sendItemBatch();
    }
   }
   break;

   case 11538:
   // Both codes share this handler: it finds the first Camera in monsterTable on the given row
   // with the given role id, sets its enabled state and stops at that match.
   case 11541: {
    int id = dis.readInt();
    byte row = dis.readByte();
    boolean enabled = dis.readByte() == 1;
    if (GameData.getInstance().monsterTable != null && !GameData.getInstance().monsterTable.isEmpty()) {
     Enumeration elements = GameData.getInstance().monsterTable.elements();
     while (elements.hasMoreElements()) {
      Camera monster = (Camera) elements.nextElement();
      if ((monster.tileY == row) && (monster.roleId == id)) {
       monster.setEnabled(enabled);
       // Disabling the entity the hero is tracking in phase 5 (totalCount holds its id) resets the
       // hero's map state, and first closes the contact layer when the map layer is open at index
       // 1.
       if (!enabled && GameData.getInstance().phaseIndex == 5 &&

        GameData.getInstance().totalCount == id) {
        if (GameCanvas.getInstance().mapLayer != null &&

         ActionController.getInstance().currentIndex == 1) {
         ScreenManager.getInstance().closeLayer((int) ActionController.getInstance().contactIndex);
        }
        Hero.instance.resetMapState();
       }
       break;
      }
     }
    }
   }
   break;

   case 11539:
    GameLogic.getInstance().parseMonster(dis);
    break;

   case 11540: {
    int id = dis.readInt();
    byte row = dis.readByte();
    // Kind 2 here. Case 7436 calls the same remover with kind 1.
    GameHud.getInstance().removeFlagAt(id, row, (byte) 2);
   }
   break;

   case 11542: {
    int id = dis.readInt();
    byte row = dis.readByte();
    GameHud.getInstance().removeTower(id, row);
   }
   break;

   case 11543: {
    // monsterTable and the occupancy grid are created together, and only the first time, so the
    // grid is sized from the map dimensions at that moment.
    if (GameData.getInstance().monsterTable == null) {
     GameData.getInstance().monsterTable = new Hashtable();
     WorldMap.getInstance().occupancy = new byte[WorldMap.getInstance().mapRows][WorldMap.getInstance().mapCols];
    }
    Camera monster = new Camera();
    monster.roleId = dis.readInt();
    monster.roleName = dis.readUTF();
    monster.kind = 1;
    // Java evaluates arguments left to right, so the first byte on the wire is the first argument
    // of setTile.
    monster.setTile(dis.readByte(), dis.readByte());
    monster.setType(dis.readShort());
    byte enabled = dis.readByte();
    // The tower is registered before its enabled flag from the wire is applied.
    GameHud.getInstance().addTower(monster);
    monster.setEnabled(enabled == 1);
   }
   break;

   case 10766: {
    byte l = 0;
    byte count = dis.readByte();
    // Each parseMonster call must consume exactly one record, or the records after it are read
    // from the wrong offset.
    for (l = 0; l < count; l++) {
     GameLogic.getInstance().parseMonster(dis);
    }
   }
   break;

   case 11569: {
    int npcId = dis.readInt();
    // A short between the NPC id and the effect list is read and ignored.
    dis.readShort();
    byte effects[] = new byte[dis.readByte()];
    dis.readFully(effects);
    NpcActor npc = null;
    // Effects are applied only when skillTable holds an NpcActor under this id. A zero effect byte
    // is skipped and each nonzero one becomes a type-1 task.
    if ((GameData.getInstance().skillTable == null) ||

     (GameData.getInstance().skillTable.isEmpty())) {

    } else {
     npc = (NpcActor) GameData.getInstance().skillTable.get(new Integer(npcId));
     if (npc == null) {

     } else {
      for (int l = 0; l < effects.length; l++) {
       if (effects[l] == 0) {
        continue;
       }
       npc.addTask((byte) 1, effects[l]);
      }
     }
    }

    // The two trailing bytes are read only when the NPC was found. The inner catch swallows their
    // absence or any failure in addTaskForced, so a short payload still ends normally.
    try {
     if (!(npc == null)) {
      byte effect = dis.readByte();
      npc.addTaskForced((byte) 7, effect, dis.readByte());
     }
    } catch (Exception ignored) {
    }

   }
   break;

   case 10764: {
    byte count = dis.readByte();
    // The record count is also kept in selectedIndex.
    GameData.getInstance().selectedIndex = count;
    String labels[] = new String[count];
    if (GameData.getInstance().skillTable == null) {
     GameData.getInstance().skillTable = new Hashtable();
    }
    // Each record is id, column, row, then two shorts read as hp and mp.
    for (byte l = 0; l < count; l++) {
     int npcId = dis.readInt();
     byte col = dis.readByte();
     byte row = dis.readByte();
     short hp = dis.readShort();
     short mp = dis.readShort();
     boolean found = false;
     if (GameData.getInstance().skillTable == null) {
      continue;
     }

     // The scan does not stop at the first hit: every NpcActor with this role id gets the new
     // tile.
     Enumeration elements = GameData.getInstance().skillTable.elements();
     while (elements.hasMoreElements()) {
      NpcActor npc = (NpcActor) elements.nextElement();

      if (npc.roleId == npcId) {
       npc.tileX = col;
       npc.tileY = row;
       found = true;
      }

     }
     if (found) {

     } else {
      // A new NPC is created only when no existing one matched. spawn takes mp before hp, the
      // reverse of the wire order.
      NpcActor npc = new NpcActor();
      npc.init2(col, row);
      npc.spawn(npcId, mp, hp);
      GameHud.getInstance().addTrap(npc);
     }

    }
   }
   break;

   case 3077: {
    int id = dis.readInt();
    // Removes only the first queued entry with this id: its task is disabled by name, it leaves
    // the queue, and slots, counts and panel are refreshed in that order.
    for (byte l = 0; l < GameData.getInstance().messageQueue.size(); l++) {
     if (((SlotEntry) GameData.getInstance().messageQueue.elementAt(l)).id == id) {
      GameHud.getInstance().setTaskEnabled(((SlotEntry) GameData.getInstance().messageQueue.elementAt(l)).name, false);
      GameData.getInstance().messageQueue.removeElementAt(l);
      GameHud.getInstance().refreshSlots();
      PacketHandler.getInstance().countByKind();
      PacketHandler.getInstance().refreshPanel();
      break;
     }
    }
   }
   break;

   case 3081: {
    byte index = dis.readByte();
    String text = dis.readUTF();
    // The text is shown only if the map layer is open on the same index the server names and a
    // DictFaceOne window exists.
    if ((GameCanvas.getInstance().mapLayer != null) &&

     (ActionController.getInstance().currentIndex == index)) {
     if (DictFaceOne.getInstance() != null) {
      DictFaceOne.getInstance().layoutText(text);
     }
    }
   }
   break;

   case 23831: {
    // Resource download: path, a short byte length, then the bytes. The data is saved and
    // registered before any lookup that depends on it.
    String path = dis.readUTF();
    String category = ResourceStore.getCategory(path);
    byte data[] = new byte[dis.readShort()];
    dis.readFully(data);
    ResourceStore.save(path, data);
    ResourceStore.register(path);

    // getIndex returns a pair: element 0 is the owner index and element 1 picks the link, 2 for
    // secondary and 1 for primary. A null pair or a negative element links nothing.
    int index[] = ResourceStore.getIndex(path);
    if ((index == null) || (index[0] < 0) ||

     (index[1] < 0)) {

    } else if (index[1] == 2) {
     ResourceStore.linkSecondary(index[0], path);
    } else if (index[1] == 1) {
     ResourceStore.linkPrimary(index[0], path);
    }

    if ((category.equals(ScreenManager.primaryType())) ||
     (category.equals(ScreenManager.secondaryType()))) {
     // The image id is the file name between the last slash and the first dot, e.g. "a/b/123.png"
     // gives "123" and then 123. A name such as "00123" also becomes 123, so the image is loaded
     // as "123".
     String fileName = path.substring(path.lastIndexOf('/') + 1,
      path.indexOf('.'));
     try {
      short imageId = (short) Integer.parseInt(fileName);
      Image image = ResourceStore.loadImage(new StringBuffer().append(imageId).append("").toString(), category);
      // The loaded image is cached under its id only if loading succeeded and imageTable already
      // exists.
      if ((image != null) &&

       (GameData.getInstance().imageTable != null)) {
       GameData.getInstance().imageTable.put(new Integer(imageId), image);
      }

     } catch (Exception ex) {
      ex.printStackTrace();
     }

    }
    if (category.equals("states")) {
     String fileName = path.substring(path.lastIndexOf('/') + 1, path.indexOf('.'));
     try {
      short imageId = (short) Integer.parseInt(fileName);
      if (GameHud.getInstance() != null) {
       GameHud.getInstance().loadStateImage(imageId);
      }
     } catch (Exception ex) {
      ex.printStackTrace();
     }
    }
    // For tiles the image comes from the map's selected id, not from this path. With no selection
    // the tiles are initialised with null.
    if (category.equals("tile")) {
     if (WorldMap.getInstance().selectedId > 0) {
      Image image = ResourceStore.loadImage(new StringBuffer().append(WorldMap.getInstance().selectedId).append("").toString(), category);
      WorldMap.getInstance().initTiles(image);
      WorldMap.getInstance().needsRedraw = true;
     } else {
      WorldMap.getInstance().initTiles((Image) null);
     }
    }
    // Runs for every category once the category-specific work is done.
    ResourceStore.release(path, index);
   }
   break;

   case 2563: {
    // Ends the hero's contact: clears formation, pending dialog and target direction, and closes
    // the contact layer if menu 34 is open. Case 2566 does the same reset when the hero is named
    // without text.
    GameCanvas.getInstance().enqueueMessage(strings.get(69));
    Hero.instance.formation = 0;
    Hero.instance.pendingDialog = "";
    Hero.instance.targetDir = -1;
    if (GameHud.getInstance().isActiveMenu(34)) {
     ScreenManager.getInstance().closeLayer((int) ActionController.getInstance().contactIndex);
    }

   }
   break;

   case 2562: {
    byte formation = dis.readByte();
    Hero.instance.formation = formation;
   }
   break;

   case 2567:
    if (GameHud.getInstance().isActiveMenu(34)) {
     // No payload: while menu 34 is open it answers with a contact action carrying levelX,
     // truncated to a byte.
     PacketSender.getInstance().sendContactAction((byte) 1, (byte)

      GameData.getInstance().levelX, 1);
    }
    break;

   case 2566: {
    int id = dis.readInt();
    String text = "";
    // The text is present only when the flag is 1; otherwise the dialog text becomes empty.
    byte flag = dis.readByte();
    if (flag == 1) {
     text = dis.readUTF();
    }
    if (GameData.getInstance().npcTable != null) {
     Enumeration elements = GameData.getInstance().npcTable.elements();
     while (elements.hasMoreElements()) {
      Role npc = (Role) elements.nextElement();
      // Only the first role with this id is updated, and the hero branch runs only if the hero is
      // itself an entry in npcTable.
      if (npc.roleId == id) {
       npc.pendingDialog = text;
       npc.targetDir = -1;
       if ((flag == 1) &&

        (id == Hero.instance.roleId)) {
        Hero.instance.formation = 1;
        GameCanvas.getInstance().showMessageDelayed(

         new StringBuffer().append(strings.get(70)).append(text).append(strings.get(71)).toString(),
         12368827);


       } else if (id == Hero.instance.roleId) {
        Hero.instance.formation = 0;
        Hero.instance.pendingDialog = "";
        Hero.instance.targetDir = -1;
        if (GameHud.getInstance().isActiveMenu(34)) {
         ScreenManager.getInstance().closeLayer((int) ActionController.getInstance().contactIndex);
        }

       }
       break;
      }

     }
    }
   }
   break;

   case 2568: {

    Hero.instance.title = dis.readUTF();
    Hero.instance.description = dis.readUTF();
    Hero.instance.facing = dis.readByte();
    Hero.instance.scale = dis.readShort();
    // A new info window is built, then the text is laid out on the instance that getInstance
    // returns. The text has four lines, each a label string followed by title, description, facing
    // and scale, with strings 13 and 78 as unit suffixes.
    new DictFaceOne(Strings.infoTitle,
     0, (byte) 34);
    DictFaceOne.getInstance().layoutText(

     new StringBuffer().append(strings.get(74)).append(Hero.instance.title).append("\n").append(strings.get(75)).append(Hero.instance.description).append("\n").append(strings.get(76)).append(Hero.instance.facing).append(strings.get(13)).append("\n").append(strings.get(77)).append(Hero.instance.scale).append(strings.get(78)).toString());
   }
   break;

   case 2569:
    Hero.instance.facing = dis.readByte();
    Hero.instance.scale = dis.readShort();
    break;

   case 2576: {
    short count = dis.readShort();
    // Each record is id plus visibility flag, and every unit with that role id takes the flag.
    for (int l = 0; l < count; l++) {
     int id = dis.readInt();
     byte flag = dis.readByte();
     if (GameData.getInstance().npcTable != null && !GameData.getInstance().npcTable.isEmpty()) {
      Enumeration elements = GameData.getInstance().npcTable.elements();
      while (elements.hasMoreElements()) {
       Unit actor = (Unit) elements.nextElement();
       if (actor.roleId == id) {
        actor.visible = flag == 1;
       }
      }
     }
    }
   }
   break;

   case 2565: {
    int gold = dis.readInt();
    String firstText = dis.readUTF();
    int level = dis.readInt();
    String secondText = dis.readUTF();
    // The payload is fully read either way. Gold and level are stored, and the message shown, only
    // if the state change to 12 succeeds.
    if (GameHud.getInstance().tryChangeState((byte) 12, (byte) 2)) {
     GameCanvas.getInstance().setDialogOpen(false);
     GameData.getInstance().levelCount = level;
     GameData.getInstance().goldAmount = gold;
     StringBuffer buffer = new StringBuffer();
     buffer.append(firstText);
     buffer.append(strings.get(79));
     buffer.append(secondText);
     buffer.append(strings.get(71));
     MenuController.getInstance().sendAction((byte) 12, buffer.toString(),
      (byte) 2);
    }
   }
   break;

   case 19728: {
    // Stage entries with four strings each. regionList is replaced even when the list is empty, in
    // which case it becomes null.
    GameData.getInstance().stageNumber = dis.readShort();
    byte count = dis.readByte();
    Vector entries = null;
    if (count > 0) {
     entries = new Vector(1, 1);
     for (byte n = 0; n < count; n++) {
      ThemeColors entry = new ThemeColors();
      entry.name = dis.readUTF();
      entry.label = dis.readUTF();
      entry.caption = dis.readUTF();
      entry.hint = dis.readUTF();
      entries.addElement(entry);
     }
    } else {
     GameCanvas.getInstance().enqueueMessage(strings.get(80));
    }
    GameCanvas.getInstance().setDialogOpen(false);
    GameData.getInstance().regionList = entries;
    // The dialog is opened only from this action state. Its code, -85 as a byte, is the menu that
    // case 19731 checks before opening the detail screen.
    if (GameHud.getInstance().isActiveAction(0xFFFFFFF4)) {
     GameCanvas.getInstance().setDialogOpen(false);
     GameHud.getInstance().openDialog((byte) 0xFFFFFFAB, strings.get(81));
    }
   }
   break;

   case 19731: {
    ThemeColors entry = new ThemeColors();
    entry.name = dis.readUTF();
    entry.label = dis.readUTF();
    entry.caption = dis.readUTF();
    entry.hint = dis.readUTF();
    entry.tooltip = dis.readUTF();
    // Options carry three strings each. Their name field is not on the wire.
    short count = dis.readShort();
    if (count > 0) {
     entry.options = new Vector(1, 1);
     for (short n = 0; n < count; n++) {
      ThemeColors option = new ThemeColors();
      option.label = dis.readUTF();
      option.caption = dis.readUTF();
      option.hint = dis.readUTF();
      entry.options.addElement(option);
     }
    }
    GameCanvas.getInstance().setDialogOpen(false);
    // The detail entry is stored whether or not the list dialog is showing.
    GameData.getInstance().battleState = entry;
    if (GameHud.getInstance().isActiveMenu(0xFFFFFFAB)) {
     GameCanvas.getInstance().setDialogOpen(false);
     ActionController.getInstance().resetScroll();
     ActionController.getInstance().openScreen((byte) 0xFFFFFFAA, strings.get(81));
    }
   }
   break;

   case 3846: {
    int id = dis.readInt();
    byte level = dis.readByte();
    Building building = GameHud.getInstance().getEntityById(id);
    if (!(building == null)) {
     building.level = level;
     building.level = level;
    }
   }
   break;

   case 3849: {
    byte count = dis.readByte();
    for (byte l = 0; l < count; l++) {
     int id = dis.readInt();
     byte level = dis.readByte();
     Building building = GameHud.getInstance().getEntityById(id);
     if (!(building == null)) {
      building.level = level;
     }

    }
   }
   break;

   case 23817: {
    // Each mail is type, id, title, sender, time, content, a read byte and an attachment byte.
    byte count = dis.readByte();
    Vector mails = null;
    if (count > 0) {
     mails = new Vector(1, 1);

     for (byte l = 0; l < count; l++) {
      byte type = dis.readByte();
      int id = dis.readInt();
      String title = dis.readUTF();
      String sender = dis.readUTF();
      String time = dis.readUTF();
      String content = dis.readUTF();
      byte read = dis.readByte();
      byte attachment = dis.readByte();
      MailEntry mail = new MailEntry();
      mail.kind = type;
      mail.mailId = id;
      mail.sender = sender;
      mail.recipient = sender;
      mail.subtitle = title;
      mail.body = title;
      mail.timestamp = time;
      mail.preview = content;

      // Anything other than 1 counts as unread. An attachment byte of 0 marks the mail as claimed.
      mail.unread = (read != 1);


      mail.claimed = (attachment == 0);

      mails.addElement(mail);
     }
    } else {
     GameCanvas.getInstance().enqueueMessage(strings.get(82));
    }
    // Mails reach regionList only while this menu is open; otherwise the parsed list is dropped.
    if (GameHud.getInstance().isActiveMenu(0xFFFFFFDC)) {
     GameCanvas.getInstance().setDialogOpen(false);
     GameData.getInstance().regionList = mails;
     ActionController.getInstance().loadItems((short) 0);

    }
   }
   break;

   case 23812: {
    // A subcode byte selects the action. Every subcode except the early return in subcode 1 ends
    // with the dialog flag cleared below.
    switch (dis.readByte()) {
    case 1: {
     String version = dis.readUTF();
     int tick = dis.readInt();
     // Before settings are ready, the tick is sent back and the method returns at once, so the
     // version is not stored and the dialog flag is left as it was.
     if (!Settings.ready) {
      PacketSender.getInstance().sendTypedValueD((byte) 6, tick);
      return 23812;
     }

     GameData.getInstance().versionText = version;
     GameData.getInstance().lastTick = tick;
     // The tick doubles as a role id: if npcTable holds it, the hero moves to that role before the
     // reply is sent.
     if (GameData.getInstance().npcTable.containsKey(new Integer(GameData.getInstance().lastTick))) {
      Hero.instance.moveToMonster((Role) GameData.getInstance().npcTable.get(new Integer(GameData.getInstance().lastTick)));
     }
     GameData.getInstance().soundVolume = 0;
     PacketSender.getInstance().sendIntIntC(GameData.getInstance().lastTick, GameData.getInstance().soundVolume);
     GameHud.getInstance().handleCommand((byte) 9);
    }
    break;

    case 7:
     GameCanvas.getInstance().enqueueMessage(strings.get(67));
     // Subcodes 6, 7 and 8 show different messages but share this rule: when the enemy layer is
     // open with action code 9, layer 7 closes and the flags are cleared. Subcode 6 also closes
     // the contact layer if the map is open.
     if ((GameCanvas.getInstance().enemyLayer != null) &&

      (MenuController.getInstance().actionCode == 9)) {
      ScreenManager.getInstance().closeLayer(7);
      PacketHandler.getInstance().clearFlags();
     }
     break;

    case 2: {
     int value = dis.readInt();
     GameData.getInstance().minValue = value;
    }
    break;

    case 5:
     GameCanvas.getInstance().showMessageDelayed(

      new StringBuffer().append(GameData.getInstance().versionText).append(strings.get(65)).toString(),
      16777215);
     break;

    case 6:
     GameCanvas.getInstance().enqueueMessage(strings.get(66));
     if ((GameCanvas.getInstance().enemyLayer != null) &&

      (MenuController.getInstance().actionCode == 9)) {
      ScreenManager.getInstance().closeLayer(7);
      if (GameCanvas.getInstance().mapLayer != null) {
       ScreenManager.getInstance().closeLayer((int) ActionController.getInstance().contactIndex);
      }
      PacketHandler.getInstance().clearFlags();
     }
     break;

    case 8:
     GameCanvas.getInstance().enqueueMessage(strings.get(68));
     if ((GameCanvas.getInstance().enemyLayer != null) && (MenuController.getInstance().actionCode == 9)) {
      ScreenManager.getInstance().closeLayer(7);
      PacketHandler.getInstance().clearFlags();
     }
     break;

    case 11: {
     short id = dis.readShort();
     if ((GameData.getInstance().settingsTable != null) &&

      (GameData.getInstance().settingsTable.containsKey(new Integer(id)))) {
      GameData.getInstance().settingsTable.remove(new Integer(id));
     }
    }
    break;

    case 4: {
     byte format = dis.readByte();
     ItemData item = new ItemData();
     item.state = -1;

     // Two item layouts. Format 0 is name first, with tier and description, and the palette entry
     // is picked by tier. Any other format is id first, and the rest is read by readStatsBlock
     // according to the detail byte.
     if (format == 0) {
      item.name = dis.readUTF();
      item.id = dis.readShort();
      item.count = dis.readShort();
      item.tier = dis.readByte();
      item.color = GameConfig.colorPalette[item.tier];
      item.description = dis.readUTF();
     } else {
      item.id = dis.readShort();
      item.name = dis.readUTF();
      item.count = dis.readShort();
      byte detailType = dis.readByte();
      PacketHandler.getInstance().readStatsBlock(dis, item, detailType);
     }
     if (!(GameCanvas.getInstance().enemyLayer == null)) {
      if (MenuController.getInstance().actionCode == 9) {
       if (GameData.getInstance().settingsTable == null) {
        GameData.getInstance().settingsTable = new Hashtable();
       }
       // The item is added only while the table holds fewer than 6 entries, and only in the enemy
       // layer under action code 9.
       if (GameData.getInstance().settingsTable.size() < 6) {
        MenuController.getInstance().addCardCopy(GameData.getInstance().settingsTable, item, item.count);
       }
      }
     }
    }
    break;

    case 9:
     MenuController.getInstance().lockedB = true;
     break;

    default:
     break;
    }

    GameCanvas.getInstance().setDialogOpen(false);
   }
   break;

   case 2564: {
    byte count = dis.readByte();
    // Hero sheet: int stats, short skill ids, then facing, formation, scale, energy and two page
    // bytes. Each count byte sizes its array exactly.
    Hero.instance.statValues = new int[count];
    int l = 0;
    for (l = 0; l < count; l++) {
     Hero.instance.statValues[l] = dis.readInt();
    }
    count = dis.readByte();
    Hero.instance.skillIds = new short[count];
    for (l = 0; l < count; l++) {
     Hero.instance.skillIds[l] = dis.readShort();
    }
    Hero.instance.facing = dis.readByte();
    Hero.instance.formation = dis.readByte();
    short scale = dis.readShort();
    Hero.instance.scale = scale;
    short energy = dis.readShort();
    byte pageX = dis.readByte();
    byte pageY = dis.readByte();
    // Energy becomes maxEnergy. The page bytes are held back until the dialog opens below.
    Hero.instance.maxEnergy = energy;
    boolean loaded = true;

    count = dis.readByte();
    Vector members = new Vector(1, 1);
    for (byte i = 0; i < count; i++) {
     SlotEntry member = new SlotEntry();
     member.id = dis.readInt();
     member.name = dis.readUTF();
     member.job = dis.readByte();
     member.online = dis.readByte() == 1;
     // Offline members carry no level, map or rank fields, and their status is left unset.
     if (member.online) {
      member.setLevel(dis.readByte());
      member.status = 1;
      member.mapId = dis.readShort();
      // the member's rank (3 leader, 2 officer, 1 member): the options read it as rank, the row as type
      member.type = member.rank = dis.readByte();
     }
     PacketHandler.getInstance().insertEntry(members, member);
    }
    // loaded is set true above and never changed, so the dialog always opens with the hero's
    // pending text, then the pages, item list and regionList are set.
    if (loaded) {
     GameHud.getInstance().openDialog((byte) 0x22,

      Hero.instance.pendingDialog);
     GameCanvas.getInstance().setDialogOpen(false);
     GameData.getInstance().levelX = pageX;
     GameData.getInstance().levelY = pageY;
     ActionController.getInstance().setItems((byte) 0x22, members);
     GameData.getInstance().regionList = members;
    } else {
     GameCanvas.getInstance().enqueueMessage(strings.get(73));
    }
   }
   break;

   case 14873: {
    byte count = dis.readByte();
    for (int l = 0; l < count; l++) {
     int id = dis.readInt();
     int appearance = dis.readInt();
     // An appearance of -1 means clear; the record then has no further fields. Otherwise eleven
     // fields follow, and only the two shorts kept here are used. The rest must still be read to
     // stay aligned.
     if (appearance != -1) {
      dis.readUTF();
      dis.readUTF();
      dis.readInt();
      dis.readInt();
      dis.readByte();
      dis.readInt();
      dis.readShort();
      short first = dis.readShort();
      short second = dis.readShort();
      dis.readByte();
      dis.readByte();
      if ((GameData.getInstance().npcTable == null) ||

       (GameData.getInstance().npcTable.isEmpty())) {

      } else {
       Enumeration elements = GameData.getInstance().npcTable.elements();
       while (elements.hasMoreElements()) {
        Unit actor = (Unit) elements.nextElement();
        if (actor.roleId == id) {
         actor.setPart(appearance, first, second);

        }
       }
      }
     } else if ((GameData.getInstance().npcTable == null) ||

      (GameData.getInstance().npcTable.isEmpty())) {

     } else if ((GameData.getInstance().flagTable == null) ||

      (GameData.getInstance().flagTable.isEmpty())) {

     } else {
      Enumeration elements = GameData.getInstance().npcTable.elements();
      while (elements.hasMoreElements()) {
       Unit actor = (Unit) elements.nextElement();
       if (actor.roleId == id) {
        actor.clearAppearance();
       }

      }
     }
    }
   }
   break;

   case 15632: {
    String caption = dis.readUTF();
    GameData.getInstance().captionText = caption;
    String description = dis.readUTF();
    GameData.getInstance().descriptionText = description;
    String warning = dis.readUTF();
    GameData.getInstance().warningText = warning;
    String confirm = dis.readUTF();
    GameData.getInstance().confirmText = confirm;
    short count = dis.readShort();
    // Each list count is also copied into GameData (shakeX, shakeY, shakeAmount, comboCount)
    // before its entries or the next field are read.
    GameData.getInstance().shakeX = count;
    GameData.getInstance().upgradeList = new Vector(1, 1);
    for (int l = 0; l < count; l++) {
     Quest entry = new Quest();
     entry.name = dis.readUTF();
     entry.count = dis.readShort();
     entry.maxCount = dis.readShort();
     entry.bonus = dis.readShort();
     GameData.getInstance().upgradeList.addElement(entry);
    }
    count = dis.readShort();
    GameData.getInstance().shakeY = count;
    count = dis.readShort();
    GameData.getInstance().shakeAmount = count;
    String prompt = dis.readUTF();
    GameData.getInstance().promptText = prompt;
    count = dis.readShort();
    GameData.getInstance().comboCount = count;
    GameData.getInstance().equipList = new Vector(1, 1);
    for (int l = 0; l < count; l++) {
     Quest entry = new Quest();
     entry.questId = dis.readInt();
     entry.imageId = dis.readShort();
     entry.description = dis.readUTF();
     entry.flag = dis.readByte();
     GameData.getInstance().equipList.addElement(entry);
     // Each equip entry's icon is requested as soon as the entry is parsed.
     GameHud.getInstance().loadIcon(entry.imageId, (String) ScreenManager.primaryType());
    }
    // Only a pending combo request reacts. With both lists empty it shows dictionary message 121
    // and leaves isCombo set. Otherwise it opens the dialog and clears the flag.
    if (GameData.getInstance().isCombo) {
     if ((!(GameData.getInstance().upgradeList != null) ||

      (GameData.getInstance().upgradeList.isEmpty())) &&

      (!(GameData.getInstance().equipList != null) ||

       (GameData.getInstance().equipList.isEmpty()))) {
      GameCanvas.getInstance().enqueueMessage(

       dictionary.get(121));
     } else {
      GameHud.getInstance().openDialog((byte) 0xFFFFFFC9, caption);
      GameData.getInstance().isCombo = false;
     }
    }
   }
   break;

   case 15622: {
    int id = dis.readInt();
    byte status = dis.readByte();
    // Every equip entry with this quest id takes the new status.
    Enumeration elements = GameData.getInstance().equipList.elements();
    while (elements.hasMoreElements()) {
     Quest entry = (Quest) elements.nextElement();
     if (entry.questId == id) {
      entry.flag = status;
     }
    }
   }
   break;

   case 15618: {
    String text = dis.readUTF();
    DictFaceOne.getInstance().setTitle(text);
    // Looks up the entry under the cursor, so the cursor must still index equipList. A status of 0
    // gets the flags (1, 32, 2) and any other status gets (1, 100, 2).
    Quest entry = (Quest) GameData.getInstance().equipList.elementAt(ActionController.getInstance().getCursorIndex());
    if (entry.flag == 0) {
     DictFaceOne.getInstance().setFlags(1, 32, 2);
    } else {
     DictFaceOne.getInstance().setFlags(1, 100, 2);
    }
   }
   break;

   case 14874: {
    byte source = dis.readByte();
    String text = dis.readUTF();
    // The source byte picks the table and the key. 0 uses menuTable with the main region's
    // selected id. 1 and 2 use stateTable and flagMap with the soft key bar's index. The window
    // type is 45, except -6 for source 2.
    if (source == 0) {
     if ((GameData.getInstance().menuTable != null) &&

      (!GameData.getInstance().menuTable.isEmpty())) {
      ItemData item = (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()));

      new DictFaceOne(item.name, item.color, (byte) 45);

      DictFaceOne.getInstance().layoutText(text);
     }
    } else if (source == 1) {
     if ((GameData.getInstance().stateTable != null) &&

      (!GameData.getInstance().stateTable.isEmpty())) {
      ItemData item = (ItemData) GameData.getInstance().stateTable.get(new Integer(ActionController.getInstance().softKeyBar.getSelectedIndex()));

      new DictFaceOne(item.name, item.color, (byte) 45);
      DictFaceOne.getInstance().layoutText(text);
     }
    } else if (source == 2) {
     if ((GameData.getInstance().flagMap != null) &&

      (!GameData.getInstance().flagMap.isEmpty())) {
      ItemData item = (ItemData) GameData.getInstance().flagMap.get(new Integer(ActionController.getInstance().softKeyBar.getSelectedIndex()));

      new DictFaceOne(item.name, item.color, (byte) -6);
      DictFaceOne.getInstance().layoutText(text);
     }
    }
   }
   break;

   case 7480: {
    String title = dis.readUTF();
    GameData.getInstance().buildText = title;
    int count = dis.readInt();
    // Same grid dialog as case 23845, but entries carry a detail string instead of a value. Layer
    // 4 is not closed, and nothing is sent when the list is empty.
    if (count > 0) {
     GameData.getInstance().gridList = new Vector();
     for (int n = 0; n < count; n++) {
      ListEntry entry = new ListEntry();
      entry.id = dis.readInt();
      entry.name = dis.readUTF();
      entry.detail = dis.readUTF();
      GameData.getInstance().gridList.addElement(entry);
     }
     if (GameData.getInstance().gridList != null) {
      ScreenManager.getInstance().setMode((byte) 7);
      MenuController.getInstance().openDialog((byte) 0xFFFFFFC8,
       GameData.getInstance().buildText,
       GameData.getInstance().gridList, (byte) 3, true);
     }
    }
   }
   break;

   case 7478: {
    // Each record is id plus in-battle flag, and every matching unit enters or leaves battle
    // through the matching call.
    int count = dis.readByte();
    for (int l = 0; l < count; l++) {
     int id = dis.readInt();
     byte flag = dis.readByte();
     if ((GameData.getInstance().npcTable == null) ||

      (GameData.getInstance().npcTable.isEmpty())) {

     } else {
      Enumeration elements = GameData.getInstance().npcTable.elements();
      while (elements.hasMoreElements()) {
       Unit actor = (Unit) elements.nextElement();
       if (actor.roleId == id) {
        actor.inBattle = (flag == 1);
        if (actor.inBattle) {
         actor.enterBattle();
        } else {
         actor.leaveBattle();
        }
       }
      }
     }
    }
    // The play time follows all the records and arrives in seconds: it is stored in milliseconds,
    // e.g. 90 becomes 90000.
    GameData.totalPlayTime = dis.readLong() * 1000L;
    // When the hero is in battle, layers 3 and 4 close before the play time is shown.
    if ((Hero.instance != null) &&

     (Hero.instance.inBattle)) {
     ScreenManager.getInstance().closeLayer(3);
     ScreenManager.getInstance().closeLayer(4);
     GameHud.getInstance().showPlayTime();
    }
   }
   break;

   case 7447: {
    int id = dis.readInt();
    byte row = dis.readByte();
    if ((GameData.getInstance().itemTable == null) ||

     (GameData.getInstance().itemTable.isEmpty())) {

    } else {
     Enumeration elements = GameData.getInstance().itemTable.elements();
     while (elements.hasMoreElements()) {
      BagActor groundItem = (BagActor) elements.nextElement();
      // Only slot-1 items on the given row are candidates, and the first with a matching id is
      // closed.
      if ((groundItem.tileY != row) ||

       (1 != groundItem.slot)) {

      } else if (id == groundItem.roleId) {


       groundItem.setOpened(false);
       // A blocking item releases one reservation on its tile. In phase 4 the hero's map state
       // resets when this was the tracked id, the same way case 11538 does for phase 5.
       if (groundItem.blocking) {
        WorldMap.getInstance().reserved[groundItem.tileY][groundItem.tileX]--;
       }
       if (GameData.getInstance().phaseIndex == 4 &&

        GameData.getInstance().totalCount == id) {
        Hero.instance.resetMapState();
       }
       break;
      }

     }
    }
   }
   break;

   case 7448: {
    int l = 0;
    byte count = dis.readByte();
    for (l = 0; l < count; l++) {
     PacketHandler.getInstance().readBuffAdd(dis);
    }
   }
   break;

   case 7445: {
    byte id = dis.readByte();
    // Times arrive in seconds and are multiplied in int arithmetic, e.g. 60 gives 60000 ms. The
    // product is exact only up to 2147483 seconds.
    int startTime = dis.readInt() * 1000;
    int endTime = dis.readInt() * 1000;
    short value = dis.readShort();
    GameHud.getInstance().setSlotTimer(id, startTime, endTime, value);
   }
   break;

   case 7436: {
    int id = dis.readInt();
    byte row = dis.readByte();
    GameHud.getInstance().removeFlagAt(id, row, (byte) 1);
   }
   break;

   case 7435:
    PacketHandler.getInstance().readBuffAdd(dis);
    break;

   case 7200: {
    byte flag = dis.readByte();
    // Pausing adds active state 5 and resuming removes it.
    GameHud.getInstance().paused = (flag == 1);
    if (GameHud.getInstance().paused) {
     GameHud.getInstance().addActiveState((short) 5);
    } else {
     GameHud.getInstance().removeActiveState((short) 5);
    }
    // The stored credentials are applied on the first unpause after they were set, then both are
    // nulled, so they are applied only once.
    if ((!GameHud.getInstance().paused) &&

     (GameData.getInstance().userPassword != null)) {
     GameLogic.getInstance().applyPending(GameData.getInstance().userPassword,
      GameData.getInstance().sessionToken);
     GameData.getInstance().userPassword = null;
     GameData.getInstance().sessionToken = null;
    }
   }
   break;

   case 1925: {

    String text = dis.readUTF();
    ScreenManager.getInstance().setMode((byte) 7);
    MenuController.getInstance().sendAction((byte) 0x66, text,
     (byte) 2);
   }
   break;

   case 7431: {
    byte count = dis.readByte();
    for (int l = 0; l < count; l++) {
     byte stateId = dis.readByte();
     short level = dis.readShort();

     // Level 0 shows the item in palette entry 0. Any other level restores the palette entry for
     // its tier. The low-health check runs once after all records.
     ItemData item = (ItemData) GameData.getInstance().stateTable.get(new Integer(stateId));
     if (!(item == null)) {
      item.level = level;
      if (item.level == 0) {
       item.color = GameConfig.colorPalette[0];
      } else {
       item.color = GameConfig.colorPalette[item.tier];
      }
     }
    }
    GameHud.getInstance().checkLowHealth();
   }
   break;

   case 3079: {
    // Clears the whole queue: every queued task is disabled, counts are refreshed, then the queue
    // and packet buffer are dropped. Case 3077 removes a single entry instead.
    String text = dis.readUTF();
    GameCanvas.getInstance().enqueueMessage(text);
    Hero.instance.autoMode = 0;
    Hero.instance.hidden = 0;
    if (GameData.getInstance().messageQueue != null) {
     for (byte l = 0; l < GameData.getInstance().messageQueue.size(); l++) {
      GameHud.getInstance().setTaskEnabled(((SlotEntry) GameData.getInstance().messageQueue.elementAt(l)).name, false);
     }
     PacketHandler.getInstance().countByKind();
    }
    GameData.getInstance().messageQueue = null;
    GameData.getInstance().packetBuffer = null;
    PacketHandler.getInstance().refreshPanel();
   }
   break;

   case 6660:
    GameData.getInstance().itemList = null;
    if (GameCanvas.getInstance().mapLayer != null) {
     ScreenManager.getInstance().closeLayer((int) ActionController.getInstance().contactIndex);
    }
    break;

   case 3074: {
    String name = dis.readUTF();
    GameData.getInstance().playerName = name;
    // Offline, the name is stored and a search selection is sent in place of the message,
    // returning early. Online, the message needs state 11 to be granted.
    if (!Settings.online) {
     PacketSender.getInstance().sendSearchSelection((byte) 0);
     return 3074;
    } else {
     if (GameHud.getInstance().tryChangeState((byte) 11, (byte) 2)) {
      MenuController.getInstance().sendAction((byte) 11, new StringBuffer().append(name).append(strings.get(72)).toString(),
       (byte) 2);

     }
    }
   }
   break;

   case 23841: {
    byte count = dis.readByte();
    GameData.getInstance().tabList = new Vector(1, 1);
    Hashtable slotsByTab = new Hashtable();
    byte l = 0;
    // Each tab becomes a String[4] of id, name, type and slot flag in decimal text, e.g. tab id 3
    // is stored as "3".
    for (l = 0; l < count; l++) {
     String tab[] = new String[4];
     byte tabId = dis.readByte();
     String tabName = dis.readUTF();
     byte tabType = dis.readByte();
     byte hasSlots = dis.readByte();


     tab[0] = new StringBuffer().append("").append(tabId).toString();
     tab[1] = tabName;
     tab[2] = new StringBuffer().append("").append(tabType).toString();



     tab[3] = new StringBuffer().append("").append(hasSlots).toString();
     GameData.getInstance().tabList.addElement(tab);
     if (hasSlots == 1) {
      byte slotCount = dis.readByte();
      // slotList and cacheTable are replaced for each tab that has slots, so after the loop they
      // hold the last such tab's slots and results. indexTable collects the slot list of every
      // such tab.
      GameData.getInstance().slotList = new Vector(1, 1);
      Hashtable resultsBySlot = new Hashtable();
      for (int i = 0; i < slotCount; i++) {
       String slot[] = new String[4];
       byte slotId = dis.readByte();
       String slotName = dis.readUTF();
       byte slotType = dis.readByte();
       byte resultFlag = dis.readByte();


       slot[0] = new StringBuffer().append("").append(slotId).toString();
       slot[1] = slotName;
       slot[2] = new StringBuffer().append("").append(slotType).toString();



       slot[3] = new StringBuffer().append("").append(resultFlag).toString();
       GameData.getInstance().slotList.addElement(slot);
       // Results are read only for slots with a positive flag and are kept per slot id. resultList
       // is replaced for each such slot.
       if (resultFlag > 0) {
        byte resultCount = dis.readByte();
        GameData.getInstance().resultList = new Vector(1, 1);
        for (int k = 0; k < resultCount; k++) {
         String result[] = new String[3];
         byte resultId = dis.readByte();
         String resultName = dis.readUTF();
         byte resultType = dis.readByte();


         result[0] = new StringBuffer().append("").append(resultId).toString();
         result[1] = resultName;
         result[2] = new StringBuffer().append("").append(resultType).toString();
         GameData.getInstance().resultList.addElement(result);

        }
        resultsBySlot.put(new Integer(slotId), GameData.getInstance().resultList);
       }
      }
      GameData.getInstance().cacheTable = resultsBySlot;
      slotsByTab.put(new Integer(tabId), GameData.getInstance().slotList);
     }
     GameData.getInstance().indexTable = slotsByTab;
    }
    // The screen opens only if all three GameData lists are non-null after parsing; otherwise
    // message 73 is shown.
    if (GameData.getInstance().resultList != null &&

     (GameData.getInstance().slotList != null) &&

     (GameData.getInstance().tabList != null)) {
     GameCanvas.getInstance().setDialogOpen(false);
     MenuScreen2.getInstance().setAction((byte) -15);

    } else {
     GameCanvas.getInstance().enqueueMessage(strings.get(73));
    }
   }
   break;

   case 23840: {
    byte count = dis.readByte();
    GameData.getInstance().tabIcons = new String[count];
    int l = 0;
    for (l = 0; l < count; l++) {
     GameData.getInstance().tabIcons[l] = dis.readUTF();
    }
    count = dis.readByte();
    GameData.getInstance().logList = new Vector(1, 1);
    for (l = 0; l < count; l++) {
     SlotEntry member = new SlotEntry();
     // Log entries are type, name, description, value, id, online. The icon strings come first in
     // the payload.
     member.type = dis.readByte();
     member.name = dis.readUTF();
     member.description = dis.readUTF();
     member.value = dis.readInt();
     member.id = dis.readInt();
     member.online = dis.readByte() == 1;
     GameData.getInstance().logList.addElement(member);
    }
    if (GameData.getInstance().logList != null &&

     (GameData.getInstance().tabIcons != null)) {
     ActionController.getInstance().showLog();
    }
   }
   break;

   case 3860: {
    int count = dis.readInt();
    String title = dis.readUTF();
    String options[] = new String[count];
    if (count > 0) {
     for (int i = 0; i < count; i++) {
      options[i] = dis.readUTF();
     }
    }
    // The count is passed along with the array, which holds exactly count strings.
    BrowserScreen.getInstance().setOptions(title, options, count);
   }
   break;

   case 3859: {
    int width = dis.readInt();
    int height = dis.readInt();
    GameData.getInstance().columnWidth = width;
    GameData.getInstance().rowHeight = height;
   }
   break;

   case 3591: {
    // Keys and values arrive interleaved as pairs and are split into parallel arrays of the same
    // length.
    int count = dis.readInt();
    int keys[] = new int[count];
    int values[] = new int[count];
    for (int l = 0; l < count; l++) {
     keys[l] = dis.readInt();
     values[l] = dis.readInt();
    }
    PacketHandler.getInstance().updateDamages(keys, values);
   }
   break;

   case 783: {
    String first = dis.readUTF();
    String second = dis.readUTF();
    GameData.getInstance().timeText = first;

    GameData.getInstance().noteText = second;
    String message = dis.readUTF();
    // Both strings are kept in GameData and also saved with remember turned on, before the message
    // box is cleared and the message shown.
    Settings.setRemember(true);
    Settings.saveAccount(first, second, true);


    MenuScreen.getInstance().messageBox = null;
    ScreenManager.getInstance().setMode((byte) 7);
    MenuController.getInstance().sendAction((byte) 22, message,
     (byte) 2);
   }
   break;

   case 784: {
    byte mode = dis.readByte();
    short count = dis.readShort();
    // An empty list leaves the previous TextConstants mode, index and items untouched.
    if (count == 0) {
     break;
    }
    TextConstants.mode = mode;
    TextConstants.index = count;
    TextConstants.items = new String[count];
    for (int l = 0; l < count; l++) {
     TextConstants.items[l] = dis.readUTF();
    }
   }
   break;

   case 1030:
    // Login state 1 cancels any pending task and shows message 63; other states show 64. Both
    // paths then show the pending browser screen and reset the queue.
    if (Config.loginState == 1) {
     if (PendingTask.getInstance() != null) {
      PendingTask.getInstance().cancel();
     }
     ScreenManager.getInstance().setMode((byte) 7);
     MenuController.getInstance().sendAction((byte) 7, strings.get(63), (byte) 2);
    } else {
     ScreenManager.getInstance().setMode((byte) 7);
     MenuController.getInstance().sendAction((byte) 7, strings.get(64), (byte) 2);
    }
    BrowserScreen.getInstance().show(BrowserScreen.getInstance().pendingScreen);
    PacketHandler.getInstance().resetQueue();
    break;

   case 1058: {
    byte count = dis.readByte();
    for (int l = 0; l < count; l++) {
     byte page = dis.readByte();
     byte slot = dis.readByte();
     int itemId = dis.readInt();
     short value = dis.readShort();
     // eight slots per page, pages numbered from 1
     if (GameData.getInstance().equipSlots != null && GameData.getInstance().equipSlots[slot + (page - 1) * 8][0] == itemId) {
      // Column 0 holds the item id to match and column 5 receives the value, e.g. page 2, slot 3
      // writes row 3 + 8 = 11.
      GameData.getInstance().equipSlots[slot + (page - 1) * 8][5] = value;
     }
    }
   }
   break;

   case 23846: {
    String text = dis.readUTF();
    DictFaceOne.getInstance().setTitle(text);
    // Uses the same flags (1, 100, 2) as a nonzero entry in case 15618.
    DictFaceOne.getInstance().setFlags(1, 100, 2);
   }
   break;

   case 11553: {
    int id = dis.readInt();
    byte col = dis.readByte();
    byte row = dis.readByte();
    Building building = GameHud.getInstance().getEntityById(id);
    if (building != null) {
     building.setTile(col, row);
    }
   }
   break;

   case 11523: {
    int id = dis.readInt();
    byte flag = dis.readByte();
    Building building = GameHud.getInstance().getEntityById(id);
    if (building != null) {
     // When the building is the one the main menu refers to, that menu state is reset before the
     // occupied flag changes.
     if ((GameData.getInstance().mainMenu != null) &&

      (id == GameData.getInstance().mainMenu.roleId)) {
      GameHud.getInstance().setTriple(0, 100, 2);
     }

     building.occupied = (flag == 1);
    }
   }
   break;

   }
  } catch (Exception ex) {
   // The failure is printed and the switch is left, with cmd still returned below.
   ex.printStackTrace();
  }
  return cmd;
 }
}
