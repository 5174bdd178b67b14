/*
 * Decodes batches of binary server messages on a background thread and turns each record layout
 * into game state. enqueue adds raw batches to a queue; run polls it every 100 ms and hands the
 * oldest batch to processPacket. processPacket splits the batch into length-prefixed messages and
 * passes each to dispatchPacket, which reads a two-byte code and offers the stream to six reader
 * objects in a fixed order. The public read methods each parse one record layout (map tiles, the
 * player, other units, monsters, pets, items, skills, NPC menus) and write the results into shared
 * singletons such as GameData, WorldMap, GameHud and Hero.instance. Every reader consumes fields
 * in exact wire order, so one extra or missing read shifts every field after it. A few helpers
 * keep SlotEntry lists ordered and switch screens.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Only one handler is tracked at a time: the constructor stores itself in the static instance and
 * replaces all six static readers, so building a second handler rebinds the readers used by any
 * handler's dispatchPacket.
 */
public class PacketHandler implements Runnable {
   /**
    * Set by the constructor and cleared by release, so getInstance returns null before
    * construction and after release.
    */
   private static PacketHandler instance;
   /**
    * The six reader fields are static and shared; dispatchPacket calls them in declaration order
    * for every message, and release sets them all to null.
    */
   private static PacketHandler2 chunkReader;
   private static PacketHandler3 entityReader;
   private static PacketHandler4 itemReader;
   private static PacketParser effectReader;
   private static PacketHandler5 skillReader;
   private static PacketHandler6 buffReader;
   /**
    * String table captured once at construction; handleMessage uses its entries 4 to 7 as the
    * messages shown when a server list arrives empty.
    */
   private StringTable gameScreen = GameContext.stringTable;
   /**
    * Queue of raw batches waiting for the worker thread: enqueue appends at the end and
    * processPacket removes index 0, so batches are handled in arrival order. Vector's methods are
    * synchronized, which lets network code enqueue while the worker removes.
    */
   private Vector pendingPackets;
   /**
    * True while processPacket is working through a batch; run starts a new batch only when this is
    * false. resetQueue and stop clear it.
    */
   private boolean processing;
   /**
    * Loop condition of run; stop clears it and the thread exits after its current sleep.
    */
   private boolean running;
   /**
    * Version number taken from the header of the most recent batch; each batch overwrites it.
    */
   public int packetVersion;
   /**
    * 511 keeps the low nine bits; packBits masks each of its three terms with it.
    */
   int bitMask = 511;

   /**
    * Builds fresh readers and an empty queue before starting the worker thread, so run never sees
    * a null queue or unset flags.
    */
   public PacketHandler() {
      instance = this;
      chunkReader = new PacketHandler2();
      entityReader = new PacketHandler3();
      itemReader = new PacketHandler4();
      effectReader = new PacketParser();
      skillReader = new PacketHandler5();
      buffReader = new PacketHandler6();
      this.pendingPackets = new Vector(2, 1);
      this.processing = false;
      this.running = true;
      // The thread is started last, after every field it reads has been set.
      new Thread(this).start();
   }

   public static PacketHandler getInstance() {
      return instance;
   }

   /**
    * The array itself is queued, not a copy, and is parsed later on the worker thread.
    */
   public void enqueue(byte[] packet) {
      this.pendingPackets.addElement(packet);
   }

   /**
    * Stops the worker loop and empties the queue first, then drops the static references so
    * getInstance returns null.
    */
   public void release() {
      this.stop();
      instance = null;
      chunkReader = null;
      entityReader = null;
      itemReader = null;
      effectReader = null;
      skillReader = null;
      buffReader = null;
   }

   /**
    * Swaps in a new empty queue instead of clearing the old one, and leaves running untouched, so
    * the worker keeps polling the new queue.
    */
   public void resetQueue() {
      this.pendingPackets = new Vector(2, 1);
      this.processing = false;
   }

   /**
    * Batch layout: one ignored byte, an int version, a signed byte message count, then that many
    * messages each written as an unsigned two-byte length followed by that many body bytes. For
    * example 00 | 00 00 00 05 | 02 | 00 03 x y z | 00 02 p q gives version 5 and two bodies of
    * three and two bytes.
    */
   private void processPacket() {
      this.processing = true;
      // The batch is removed before parsing, so a batch that throws is dropped rather than retried
      // on the next tick.
      byte[] packet = (byte[])this.pendingPackets.elementAt(0);
      this.pendingPackets.removeElementAt(0);
      ByteArrayInputStream byteStream = new ByteArrayInputStream(packet);
      DataInputStream stream = new DataInputStream(byteStream);
      long elapsed = 0L;

      try {
         stream.readByte();
         this.packetVersion = stream.readInt();
         // The count is a signed byte, so up to 127 messages are read; a count byte of 128 or more
         // reads as negative and the loop runs zero times.
         byte count = stream.readByte();

         // Each message has its own try, so a bad body loses only that message and the loop moves
         // on to the next length prefix.
         for(byte index = 0; index < count; ++index) {
            try {
               int length = 0;

               try {
                  // Masking with 0xffff makes the length unsigned: a raw short of -32768 becomes
                  // 32768. If this read fails the length stays 0 and an empty body is dispatched.
                  length = stream.readShort() & 0xffff;
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // Copying each body into its own array lets the readers consume freely without
               // disturbing the batch framing.
               byte[] body = new byte[length];
               // readFully throws EOFException when fewer than length bytes remain; the inner
               // catch logs it and the loop goes on.
               stream.readFully(body);
               this.dispatchPacket(body);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
         if(GameConfig.speed != 1) {
         }

         e.printStackTrace();
      }

      // Every exception inside is caught above, so the flag is always cleared and the next batch
      // can start.
      this.processing = false;
   }

   /**
    * Worker loop: every 100 ms it processes at most one batch, so a backlog of n batches drains in
    * roughly n ticks. All readers, and the shared game state they write, run on this thread.
    */
   public void run() {
      while(this.running) {
         try {
            // Starts a batch only when no batch is marked in progress and the queue holds at least
            // one.
            if(!this.processing && !this.pendingPackets.isEmpty()) {
               this.processPacket();
            }

            // The thread sleeps after every check, including right after a batch, so batches never
            // run back to back.
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Clears the loop flag and drops all pending batches; the worker exits after its current sleep,
    * and a batch already being parsed is finished.
    */
   public void stop() {
      this.running = false;
      this.processing = false;
      this.pendingPackets.removeAllElements();
   }

   /**
    * Reads the two-byte code and then offers the same stream to each of the six readers in turn,
    * each deciding from the code whether to read. Because they share one stream, a reader that
    * consumes bytes leaves the later readers starting where it stopped.
    */
   private void dispatchPacket(byte[] body) {
      // Starts at -1 so the finally block also runs its check when the code read itself fails.
      short code = -1;

      try {
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(body));
         code = stream.readShort();
         chunkReader.handlePacket(stream, code);
         entityReader.handlePacket(stream, code);
         itemReader.handlePacket(stream, code);
         effectReader.parseMessage(stream, code);
         skillReader.handlePacket(stream, code);
         buffReader.handlePacket(stream, code);
      } catch (Exception e) {
         // The return inside catch still runs the finally block below.
         e.printStackTrace();
         return;
      } finally {
         // Runs after success and after failure: for every code outside these nine, and for -1
         // when the code could not be read, the canvas dialog flag is cleared. Code 751 leaves the
         // dialog as it is; code 100 closes it.
         if(code != 11545 && code != 11544 && code != 1032 && code != 2048 && code != 11569 && code != 7681 && code != 7186 && code != 7189 && code != 751) {
            GameCanvas.getInstance().setDialogOpen(false);
         }

      }

   }

   /**
    * Entries with prepend set go to index 0, all others to the end; the list is not checked for
    * duplicates.
    */
   public void insertEntry(Vector list, SlotEntry entry) {
      if(entry.prepend) {
         list.insertElementAt(entry, 0);
      } else {
         list.addElement(entry);
      }

   }

   /**
    * Counts messageQueue entries of group 1 into keyBuffer[0] and of group 2 into keyBuffer[1];
    * other groups are ignored. A new two-byte array is made on every call, so counts restart at
    * zero: groups 1, 2, 1, 3 give [2, 1]. The counters are bytes and wrap above 127.
    */
   public void countByKind() {
      Enumeration entries = GameData.getInstance().messageQueue.elements();
      GameData.keyBuffer = null;
      GameData.keyBuffer = new byte[2];

      while(entries.hasMoreElements()) {
         SlotEntry entry = (SlotEntry)entries.nextElement();
         if(entry.group == 1) {
            ++GameData.keyBuffer[0];
         }

         if(entry.group == 2) {
            ++GameData.keyBuffer[1];
         }
      }

   }

   /**
    * Moves each type-3 entry to the front in a single pass. Moving the entry at index to 0 shifts
    * only the already visited entries, so the next index still holds an unvisited one. Type-3
    * entries end up in reverse of their original order: [A3, B1, C3] becomes [C3, A3, B1]. The HUD
    * slots are refreshed afterwards.
    */
   public void moveFinishedToFront() {
      for(int index = 0; index < GameData.getInstance().messageQueue.size(); ++index) {
         SlotEntry entry = (SlotEntry)GameData.getInstance().messageQueue.elementAt(index);
         if(entry.type == 3) {
            GameData.getInstance().messageQueue.removeElementAt(index);
            GameData.getInstance().messageQueue.insertElementAt(entry, 0);
         }
      }

      GameHud.getInstance().refreshSlots();
   }

   /**
    * Same counting as countByKind, but over the given list and its kind field, written into a
    * fresh GameData.valueBuffer: kinds 2, 2, 1 give [1, 2].
    */
   public void countByEType(Vector list) {
      Enumeration entries = list.elements();
      GameData.valueBuffer = null;
      GameData.valueBuffer = new byte[2];

      while(entries.hasMoreElements()) {
         SlotEntry entry = (SlotEntry)entries.nextElement();
         if(entry.kind == 1) {
            ++GameData.valueBuffer[0];
         }

         if(entry.kind == 2) {
            ++GameData.valueBuffer[1];
         }
      }

   }

   /**
    * Keeps the list in descending priority: the entry's priority is computed, the first entry with
    * the same id is removed, and the new entry is inserted before the first entry of strictly
    * lower priority, or appended. Equal priorities keep arrival order: with [300, 200, 200, 70] a
    * new 200 lands at index 3, after both existing 200s.
    */
   public void insertOrdered(Vector list, SlotEntry entry) {
      entry.priority = this.packBits(entry.prepend?1:0, entry.type, entry.sortKey);
      int size = list.size();

      int index;
      SlotEntry other;
      for(index = 0; index < size; ++index) {
         other = (SlotEntry)list.elementAt(index);
         // Only the first entry with a matching id is removed; the search stops there.
         if(entry.id == other.id) {
            list.removeElementAt(index);
            break;
         }
      }

      // Size is read again because the removal above may have shortened the list.
      size = list.size();
      if(size != 0) {
         for(index = 0; index < size; ++index) {
            other = (SlotEntry)list.elementAt(index);
            if(entry.priority > other.priority) {
               list.insertElementAt(entry, index);
               return;
            }

            // The last element was reached without finding a lower priority, so the entry goes at
            // the end.
            if(index == size - 1) {
               list.addElement(entry);
               return;
            }
         }

      } else {
         // An empty list simply takes the entry as its only element.
         list.addElement(entry);
      }
   }

   /**
    * Each term is masked to nine bits and the three are added: prepend contributes 256, type is
    * shifted into steps of 64, sortKey keeps its low nine bits. With prepend 1, type 2 and sortKey
    * 10 the result is 256 + 128 + 10 = 394.
    */
   private int packBits(int prepend, int type, int sortKey) {
      return (prepend << 8 & this.bitMask) + (type << 6 & this.bitMask) + (sortKey & this.bitMask);
   }

   /**
    * Resets WorldMap and then reads the map in fixed order: header numbers and tile image id, an
    * optional panel animation, text, size and stage data, per-cell tile pairs, buildings, carry
    * cells, a list that is read and thrown away, animated cells, cleared cells, map id and name,
    * state, and building subtitles. Every count-driven section must be read in full to keep the
    * stream aligned.
    */
   public void readTileData(DataInputStream stream) throws IOException {
      WorldMap.getInstance().reset();
      WorldMap.getInstance().layerCount = stream.readShort();
      WorldMap.getInstance().layer = stream.readByte();
      WorldMap.getInstance().maxScroll = stream.readShort();
      // The received value is raised by 1000 before use: 500 becomes 1500.
      WorldMap.getInstance().maxScroll += 1000;
      short tileId = stream.readShort();
      WorldMap.getInstance().selectedId = tileId;
      Logger.getInstance().log("Tile id:" + tileId);
      // A positive id loads the image named by that id from the tile folder, and the tiles are
      // initialised only if that load returns an image; an id of zero or below initialises them
      // with no image.
      if(tileId > 0) {
         Image tileImage = ImageLoader.loadImage(tileId + "", "tile");
         if(tileImage != null) {
            WorldMap.getInstance().initTiles(tileImage);
         }
      } else {
         WorldMap.getInstance().initTiles((Image)null);
      }

      // Both panel bytes are always read to keep the stream aligned; the panel is only rebuilt and
      // played when GameMode.type is 0, the panel type is nonzero and debugMode is on, and
      // otherwise it stays null.
      byte panelType = stream.readByte();
      GameData.getInstance().statsPanel = null;
      byte panelParam = stream.readByte();
      if(GameMode.type == 0 && panelType != 0 && GameMode.debugMode) {
         if(GameData.getInstance().statsPanel == null) {
            GameData.getInstance().statsPanel = new Animation();
         }

         GameData.getInstance().statsPanel.play(panelType, panelParam);
      }

      String mapText = stream.readUTF();
      byte mapWidth = stream.readByte();
      byte mapHeight = stream.readByte();
      byte stage = stream.readByte();
      // Unlabelled byte, read and discarded.
      stream.readByte();
      byte stageCount = stream.readByte();
      byte stageFlag = stream.readByte();
      WorldMap.getInstance().initMap(mapWidth, mapHeight);
      WorldMap.getInstance().text = mapText;
      WorldMap.getInstance().stage = stage;
      WorldMap.getInstance().stageCount = stageCount;
      WorldMap.getInstance().stageFlag = stageFlag;
      // The tile section holds tileCount pairs interleaved as raw tile then map data: for three
      // tiles the bytes are r0 m0 r1 m1 r2 m2.
      short tileCount = stream.readShort();
      short loopCount = tileCount;
      byte[] rawTiles = new byte[tileCount];
      byte[] mapData = new byte[tileCount];

      for(int index = 0; index < loopCount; ++index) {
         rawTiles[index] = stream.readByte();
         mapData[index] = stream.readByte();
      }

      WorldMap.getInstance().setRawTiles(rawTiles);
      WorldMap.getInstance().setMapData(mapData);
      byte buildingCount = stream.readByte();
      if(buildingCount > 0) {
         // Each building row holds its first two bytes in columns 0 and 1 and its short id in
         // column 2; the type byte, name and flag go into parallel arrays at the same index.
         // WorldMap only receives buildings when the count is positive.
         short[][] buildings = new short[buildingCount][3];
         String[] buildingNames = new String[buildingCount];
         byte[] buildingTypes = new byte[buildingCount];
         byte[] buildingFlags = new byte[buildingCount];

         for(byte index = 0; index < buildingCount; ++index) {
            buildings[index][0] = (short)stream.readByte();
            buildings[index][1] = (short)stream.readByte();
            buildingTypes[index] = stream.readByte();
            short buildingId = stream.readShort();
            buildings[index][2] = buildingId;
            buildingNames[index] = stream.readUTF();
            buildingFlags[index] = stream.readByte();
         }

         WorldMap.getInstance().setBuildings(buildings, buildingNames, buildingTypes, buildingFlags);
      }

      byte carryCount = stream.readByte();
      if(carryCount > 0) {
         // Four bytes per carry cell, stored in read order.
         byte[][] carryCells = new byte[carryCount][4];

         for(byte index = 0; index < carryCount; ++index) {
            carryCells[index][0] = stream.readByte();
            carryCells[index][1] = stream.readByte();
            carryCells[index][2] = stream.readByte();
            carryCells[index][3] = stream.readByte();
         }

         WorldMap.getInstance().setCarryCells(carryCells);
      }

      // These entries (two bytes and a string each) are read only to move past them.
      byte skippedCount = stream.readByte();

      for(byte index = 0; index < skippedCount; ++index) {
         stream.readByte();
         stream.readByte();
         stream.readUTF();
      }

      byte animCount = stream.readByte();
      if(animCount > 0) {
         byte[][] animCells = new byte[animCount][2];

         for(byte index = 0; index < animCount; ++index) {
            animCells[index][0] = stream.readByte();
            // The second byte is stored plus one: a wire value of 4 is kept as 5.
            animCells[index][1] = (byte)(stream.readByte() + 1);
         }

         WorldMap.getInstance().setAnimCells(animCells);
      }

      // Each cleared cell is read as two bytes; the first is passed as setTile's second argument
      // and the second as its first, and the cell is set to -1.
      short clearedCount = stream.readShort();
      if(clearedCount > 0) {
         for(short index = 0; index < clearedCount; ++index) {
            byte cellY = stream.readByte();
            byte cellX = stream.readByte();
            WorldMap.getInstance().setTile((short)cellX, (short)cellY, (short)-1);
         }
      }

      short mapId = stream.readShort();
      String mapName = stream.readUTF();
      WorldMap.getInstance().setMap(mapId, mapName);
      WorldMap.getInstance().state = stream.readByte();
      byte subtitleCount = stream.readByte();
      // Sized by the count, so a count of zero leaves an empty array rather than null.
      WorldMap.getInstance().buildingSubtitles = new String[subtitleCount];

      for(int index = 0; index < subtitleCount; ++index) {
         WorldMap.getInstance().buildingSubtitles[index] = stream.readUTF();
      }

   }

   /**
    * Finishes entering a map after readTileData and readPlayer. At speed 1 it places the hero on
    * the stage cell read with the map, clears its path, registers and centres it, moves the
    * loading bar from 90 to 100 and sends a refresh request; at any other speed it sets the bar to
    * 50 and sends sendCodeK instead. mapId is reset to 0 in both cases.
    */
   public void enterMap() {
      GameConfig.mapId = 0;
      if(GameConfig.speed == 1) {
         LoadingScreen.getInstance().setTargetProgress(90);
         Hero.instance.setTilePosition(WorldMap.getInstance().stageCount, WorldMap.getInstance().stageFlag);
         Hero.instance.pathQueue.clear();
         Hero.instance.moveToMonster(Hero.instance);
         if(GameConfig.showHint) {
            // With showHint or showTips set, the hero's stored parts are registered with
            // NetworkSender, matching how readPlayer routes those parts.
            NetworkSender.getInstance().addCombatant(Hero.instance, Hero.instance.attackX, Hero.instance.attackY);
         }

         if(GameConfig.showTips) {
            NetworkSender.getInstance().addOpponent(Hero.instance, Hero.instance.enemyX, Hero.instance.enemyY);
         }

         GameHud.getInstance().addUnit(Hero.instance);
         WorldMap.getInstance().centerOn((int)Hero.instance.tileX, (int)Hero.instance.tileY);
         LoadingScreen.getInstance().setTargetProgress(100);
         PacketSender.getInstance().sendRefreshRequest();
      } else {
         LoadingScreen.getInstance().setTargetProgress(50);
         PacketSender.getInstance().sendCodeK();
      }

   }

   /**
    * Builds a new Hero from the stream and makes it Hero.instance partway through, so a
    * Hero.instance must already exist when this is called. readTileData must come first, since the
    * hero's cell comes from WorldMap's stage values. Part slots 2, 3, 5, 8, 9 and 10 carry the
    * appearance, with 3 and 5 handed to NetworkSender when showHint or showTips is set.
    */
   public void readPlayer(DataInputStream stream) throws IOException {
      Hero hero = new Hero();
      hero.init(WorldMap.getInstance().stageCount, WorldMap.getInstance().stageFlag);
      hero.roleId = stream.readInt();
      hero.roleName = stream.readUTF();
      hero.rage = stream.readShort();
      // The rating digits shown on the HUD are derived from the rage value just read.
      GameHud.getInstance().ratingDigits = GameHud.getInstance().toDigits(hero.rage);
      Hero.nextId = stream.readInt();
      byte profession = stream.readByte();
      hero.profession = profession;
      byte faction = stream.readByte();
      hero.faction = faction;
      hero.friendly = true;
      hero.guildName = stream.readUTF();
      hero.guildTitle = stream.readUTF();
      // The team block exists only when this flag byte is 1. Member names are appended to
      // teamMembers, each followed by two spaces: members A and B add "A  B  ".
      if(stream.readByte() == 1) {
         hero.teamName = stream.readUTF();
         byte memberCount = stream.readByte();
         String[] members = new String[memberCount];

         for(byte index = 0; index < memberCount; ++index) {
            members[index] = stream.readUTF();
            hero.teamMembers = hero.teamMembers + members[index] + "  ";
         }
      }

      hero.level = stream.readByte();
      hero.expAmount = stream.readInt();
      hero.maxHp = stream.readInt();
      // Byte read and discarded.
      stream.readByte();
      hero.alive = true;
      hero.hp = stream.readInt();
      // One int sets both mp and maxMp, so the hero starts full.
      hero.mp = hero.maxMp = stream.readInt();
      hero.experience = stream.readInt();
      hero.maxExperience = stream.readInt();
      // Hero.instance still refers to the previous hero here, so these two values are written to
      // it; the new hero replaces it a few lines below.
      Hero.instance.maxHp = stream.readInt();
      Hero.instance.hp = stream.readInt();
      hero.honor = stream.readShort();
      hero.vipLevel = stream.readByte();
      // From here on Hero.instance is the new hero, which the later calls that receive hero rely
      // on.
      Hero.instance = hero;
      hero.setAvatar(hero.computeAvatar(faction, profession));
      hero.actionId = 0;
      short mainId = stream.readShort();
      short mainParam = stream.readShort();
      stream.readByte();
      short overlayId = stream.readShort();
      short overlayParam = stream.readShort();
      // With showHint, the part-3 pair goes to NetworkSender and mode 1 is turned on; otherwise it
      // is set directly as part 3.
      if(GameConfig.showHint) {
         NetworkSender.getInstance().addCombatant(hero, mainId, mainParam);
         NetworkSender.getInstance().setModeActive((byte)1, true);
      } else {
         hero.setPart(3, mainId, mainParam);
      }

      hero.setPart(8, overlayId, overlayParam);
      short baseId = stream.readShort();
      short baseParam = stream.readShort();
      stream.readByte();
      hero.setPart(2, baseId, baseParam);
      hero.mountId = 0;
      // A positive byte means a mount block follows: the part-5 pair, the part-10 pair, the part-9
      // pair and a colour. Without it, part 5 is cleared to -1, -1, either directly or through
      // NetworkSender.
      if(stream.readByte() > 0) {
         short sideId = stream.readShort();
         short sideParam = stream.readShort();
         short extraPartId = stream.readShort();
         short extraPartParam = stream.readShort();
         // Java evaluates arguments left to right, so the first short read is the id and the
         // second the parameter.
         hero.setPart(9, stream.readShort(), stream.readShort());
         hero.mountColor = Role.toShort(stream.readShort());
         if(GameConfig.showTips) {
            NetworkSender.getInstance().addOpponent(hero, sideId, sideParam);
            NetworkSender.getInstance().setModeActive((byte)2, true);
         } else {
            hero.setPart(5, sideId, sideParam);
         }

         hero.setPart(10, extraPartId, extraPartParam);
      } else if(GameConfig.showTips) {
         NetworkSender.getInstance().addOpponent(hero, (short)-1, (short)-1);
         NetworkSender.getInstance().setModeActive((byte)2, true);
      } else {
         hero.setPart(5, (short)-1, (short)-1);
      }

      // The equipment list is present unless this byte is 1. Items are keyed by slot index + 8, so
      // the first lands at 8, and hero.equipment is only replaced when at least one item is read.
      if(stream.readByte() != 1) {
         byte itemCount = stream.readByte();
         Object previous = null;
         Hashtable equipment = new Hashtable();
         if(itemCount > 0) {
            for(int index = 0; index < itemCount; ++index) {
               ItemData item = new ItemData();
               item.slot = (short)(index + 8);
               item.part = stream.readByte();
               int modelId = stream.readInt();
               item.modelId = modelId;
               Hero.lastItemId = modelId;
               stream.readShort();
               stream.readShort();
               item.displayId = stream.readShort();
               stream.readShort();
               // Each frame carries two ints and only the first is kept. frameCounter and
               // pixelBuffer are replaced for every item, so after the loop they hold the last
               // item's frames.
               byte frameCount = stream.readByte();
               GameConfig.frameCounter = frameCount;
               GameConfig.pixelBuffer = new int[frameCount];

               for(int frame = 0; frame < frameCount; ++frame) {
                  int pixel = stream.readInt();
                  stream.readInt();
                  GameConfig.pixelBuffer[frame] = pixel;
               }

               byte extraCount = stream.readByte();

               // These trailing ints are read only to move past them.
               for(int extra = 0; extra < extraCount; ++extra) {
                  stream.readInt();
               }

               equipment.put(new Integer(item.slot), item);
            }

            hero.equipment = equipment;
         }
      }

      // Facing 2 and a task 0 are queued and one update runs before the hero is registered with
      // the HUD.
      hero.facing = 2;
      hero.addTask((byte)0, hero.facing);
      hero.update(0);
      GameHud.getInstance().addUnit(hero);
      // The title string follows only when this flag byte is 1.
      if(stream.readByte() == 1) {
         hero.setTitle(stream.readUTF());
      }

      hero.familyName = stream.readUTF();
      hero.titleIcon = stream.readShort();

      // The trailing flags are read in their own try: if the stream ends first, the exception is
      // swallowed and the flags keep their old values. hero and Hero.instance are the same object
      // by now.
      try {
         hero.serverFlags = Hero.instance.serverFlags = stream.readInt();
      } catch (Exception e) {
      }

   }

   /**
    * Parses another player's record into a new Unit and returns it. The layout resembles
    * readPlayer's but adds an action id, a cell pair and visibility state, and orders the mount
    * block differently. A record whose name matches the hero's is still parsed in full but never
    * added to the HUD.
    */
   public Unit readOtherPlayer(DataInputStream stream, boolean withState) throws IOException {
      Unit unit = new Unit();
      unit.roleId = stream.readInt();
      // Console output of the id and name only; it does not touch the stream.
      System.out.println("");
      System.out.println("\u522b\u4eba\uff0cID-----------------" + unit.roleId);
      unit.roleName = stream.readUTF();
      System.out.println(" \u65b0\u73a9\u5bb6\u52a0\u5165\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\u300b:" + unit.roleId + "  " + unit.roleName);
      unit.rage = stream.readShort();
      unit.profession = stream.readByte();
      unit.faction = stream.readByte();
      // Friendly means the same faction as the hero, so Hero.instance must already be set.
      unit.friendly = unit.faction == Hero.instance.faction;
      unit.familyName = stream.readUTF();
      unit.guildName = stream.readUTF();
      unit.guildTitle = stream.readUTF();
      if(stream.readByte() == 1) {
         unit.teamName = stream.readUTF();
         byte memberCount = stream.readByte();
         String[] members = new String[memberCount];

         for(byte index = 0; index < memberCount; ++index) {
            members[index] = stream.readUTF();
            // Names are separated by three spaces here, against two in readPlayer.
            unit.teamMembers = unit.teamMembers + members[index] + "   ";
         }
      }

      unit.level = stream.readByte();
      unit.expAmount = stream.readInt();
      unit.maxHp = stream.readInt();
      stream.readByte();
      unit.alive = true;
      unit.hp = stream.readInt();
      unit.mp = unit.maxMp = stream.readInt();
      // The two bytes are read in argument order and passed to init.
      unit.init(stream.readByte(), stream.readByte());
      // When npcTable already holds a unit with this role id, and this is not the hero's own
      // record, the older unit is removed from the HUD first, so a re-sent player replaces its
      // copy instead of appearing twice.
      if(!unit.roleName.equals(Hero.instance.roleName) && GameData.getInstance().npcTable.containsKey(new Integer(unit.roleId))) {
         Unit existing = (Unit)GameData.getInstance().npcTable.get(new Integer(unit.roleId));
         if(existing != null) {
            GameHud.getInstance().removeUnit(existing);
         }
      }

      // The facing byte comes here in the stream but is only used later, when the unit's first
      // task is queued.
      byte taskFacing = stream.readByte();
      GameCanvas.getInstance().applyTable30(unit);
      unit.setAvatar(unit.computeAvatar(unit.faction, unit.profession));
      unit.actionId = stream.readShort();
      short mainId = stream.readShort();
      short mainParam = stream.readShort();
      stream.readByte();
      if(GameConfig.showHint) {
         NetworkSender.getInstance().addCombatant(unit, mainId, mainParam);
      } else {
         unit.setPart(3, mainId, mainParam);
      }

      unit.setPart(8, stream.readShort(), stream.readShort());
      short baseId = stream.readShort();
      short baseParam = stream.readShort();
      stream.readByte();
      unit.setPart(2, baseId, baseParam);
      // Mount layout for other players: mount id, the part-5 pair, the part-9 pair, the colour,
      // then the part-10 pair.
      if(stream.readByte() > 0) {
         unit.mountId = stream.readShort();
         short sideId = stream.readShort();
         short sideParam = stream.readShort();
         unit.setPart(9, stream.readShort(), stream.readShort());
         unit.mountColor = Role.toShort(stream.readShort());
         unit.setPart(10, stream.readShort(), stream.readShort());
         if(GameConfig.showTips) {
            NetworkSender.getInstance().addOpponent(unit, sideId, sideParam);
         } else {
            unit.setPart(5, sideId, sideParam);
         }
      } else if(GameConfig.showTips) {
         NetworkSender.getInstance().addOpponent(unit, (short)-1, (short)-1);
      } else {
         unit.setPart(5, (short)-1, (short)-1);
      }

      // Hostility comes from the map's faction rule, not from the friendly flag above.
      unit.hostile = WorldMap.getInstance().canInteract(unit.faction);
      // With withState, two bytes follow: visibility 0 queues task 5; otherwise a slot-state byte
      // of 0 marks the slot usable and task -1 is queued. Bytes 1, 0 therefore mark the slot and
      // queue -1. Without withState only one byte is read, treated like the slot-state byte.
      if(withState) {
         byte visible = stream.readByte();
         byte slotState = stream.readByte();
         if(visible == 0) {
            unit.addTask((byte)5, taskFacing);
         } else {
            if(slotState == 0) {
               GameHud.getInstance().markSlotUsable(unit);
            }

            unit.addTask((byte)-1, taskFacing);
         }
      } else {
         if(stream.readByte() == 0) {
            GameHud.getInstance().markSlotUsable(unit);
         }

         unit.addTask((byte)-1, taskFacing);
      }

      // Unlike readPlayer, equipment is always replaced here, with an empty table when the count
      // is zero.
      byte itemCount = stream.readByte();
      Object previous = null;
      Hashtable equipment = new Hashtable();

      for(int index = 0; index < itemCount; ++index) {
         ItemData item = new ItemData();
         item.slot = (short)(index + 8);
         item.part = stream.readByte();
         int modelId = stream.readInt();
         item.modelId = modelId;
         // Overwritten for every item, so it ends up holding the last item's model id.
         Unit.lastItemId = modelId;
         stream.readShort();
         stream.readShort();
         item.displayId = stream.readShort();
         stream.readShort();
         byte frameCount = stream.readByte();
         GameConfig.frameCounter = frameCount;
         GameConfig.pixelBuffer = new int[frameCount];

         for(int frame = 0; frame < frameCount; ++frame) {
            int pixel = stream.readInt();
            stream.readInt();
            GameConfig.pixelBuffer[frame] = pixel;
         }

         byte extraCount = stream.readByte();

         for(int extra = 0; extra < extraCount; ++extra) {
            stream.readInt();
         }

         equipment.put(new Integer(item.slot), item);
      }

      unit.equipment = equipment;
      if(stream.readByte() == 1) {
         unit.setTitle(stream.readUTF());
      }

      // Only units other than the hero are registered; when messageQueue exists their slot values
      // are applied from expAmount and maxHp, then hp and mp.
      if(!unit.roleName.equals(Hero.instance.roleName)) {
         GameHud.getInstance().addUnit(unit);
         if(GameData.getInstance().messageQueue != null) {
            GameHud.getInstance().applySlot(unit, unit.expAmount, unit.maxHp);
            GameHud.getInstance().applySlotLimit(unit, unit.hp, unit.mp);
         }
      }

      return unit;
   }

   /**
    * Reads a short profile into a detached Unit with a fixed cell of 10, 10 and appearance parts
    * 3, 2 and 5 (plus 9 with a mount). Unlike readOtherPlayer it adds nothing to the HUD, routes
    * no parts through NetworkSender and reads no equipment; it only flags GameData as highlighted.
    */
   public Unit readPlayerShort(DataInputStream stream, byte rankIndex) throws IOException {
      Unit unit = new Unit();
      unit.rankIndex = rankIndex;
      unit.roleName = stream.readUTF();
      unit.rage = stream.readShort();
      unit.profession = stream.readByte();
      unit.faction = stream.readByte();
      unit.level = stream.readByte();
      unit.guildName = stream.readUTF();
      unit.attack = stream.readInt();
      unit.defense = stream.readInt();
      unit.power = stream.readInt();
      unit.description = stream.readUTF();
      unit.init((byte)10, (byte)10);
      GameCanvas.getInstance().applyTable30(unit);
      unit.actionId = stream.readShort();
      short mainId = stream.readShort();
      short mainParam = stream.readShort();
      stream.readByte();
      unit.setPart(3, mainId, mainParam);
      short baseId = stream.readShort();
      short baseParam = stream.readShort();
      stream.readByte();
      unit.setPart(2, baseId, baseParam);
      // Here the mount flag must be exactly 1, and one byte is skipped after the part-5 pair.
      if(stream.readByte() == 1) {
         unit.mountId = stream.readShort();
         short sideId = stream.readShort();
         short sideParam = stream.readShort();
         stream.readByte();
         unit.setPart(5, sideId, sideParam);
         unit.setPart(9, stream.readShort(), stream.readShort());
         unit.mountColor = Role.toShort(stream.readShort());
      } else {
         unit.setPart(5, (short)-1, (short)-1);
      }

      GameData.getInstance().isHighlighted = true;
      return unit;
   }

   /**
    * Reads a monster record into a Building, registers it with the HUD and returns it. index picks
    * the row of WorldMap.blockedCells that receives its cell, so it must be within that array.
    */
   public Building readMonster(DataInputStream stream, short index) throws IOException {
      Building monster = new Building();
      monster.roleId = stream.readInt();
      Logger.getInstance().log("ID:" + monster.roleId);
      monster.title = stream.readUTF();
      monster.roleName = stream.readUTF();
      byte faction = stream.readByte();
      // Faction 0 or the hero's faction counts as friendly; any other faction does not.
      if(faction != 0 && faction != Hero.instance.faction) {
         monster.friendly = false;
      } else {
         monster.friendly = true;
      }

      monster.dialog = stream.readUTF();
      // The owner name is always read when flagged, but the label and pending count only change
      // when GameMode.type is 0.
      if(stream.readByte() == 1) {
         String ownerName = stream.readUTF();
         if(GameMode.type == 0) {
            GameHud.getInstance().pendingCount++;
            monster.setLabel(ownerName);
         }
      }

      monster.active = stream.readByte() == 1;
      byte cellX = stream.readByte();
      byte cellY = stream.readByte();
      monster.setPosition(monster.roleId, cellX, cellY);
      if(stream.readByte() == 1) {
         // A nine-slot sprite array: slots 0, 1, 3, 4 and 5 come from the stream (short, short,
         // byte, short, byte), slot 2 is 0 and the rest stay 0.
         short[] sprite = new short[9];
         sprite[0] = stream.readShort();
         sprite[1] = stream.readShort();
         sprite[2] = 0;
         sprite[3] = (short)stream.readByte();
         sprite[4] = stream.readShort();
         sprite[5] = (short)stream.readByte();
         ImageLoader.getInstance().loadSprite(sprite);
      }

      byte areaType = stream.readByte();
      short areaX = stream.readShort();
      short areaY = stream.readShort();
      // An area type of 3 turns on the last argument.
      monster.setArea(monster.roleId, areaX, areaY, areaType == 3);
      // The cell is stored in the reverse of its read order: column 0 gets the second byte, column
      // 1 the first.
      WorldMap.getInstance().blockedCells[index][0] = cellY;
      WorldMap.getInstance().blockedCells[index][1] = cellX;
      GameHud.getInstance().addNpc(monster);
      return monster;
   }

   /**
    * Reads a pet-like record into a new Mark and registers it with the HUD. Several flags come
    * from byte values: idle when 0, elite when 2, boss when 1. The trailing state byte is read
    * only when withState is set.
    */
   public void readPet(DataInputStream stream, boolean withState) throws IOException {
      Mark mark = new Mark();
      mark.roleId = stream.readInt();
      mark.roleName = stream.readUTF();
      mark.rage = stream.readShort();
      mark.faction = stream.readByte();
      mark.friendly = mark.faction == Hero.instance.faction;
      mark.idle = stream.readByte() == 0;
      mark.level = stream.readByte();
      mark.elite = stream.readByte() == 2;
      mark.grade = stream.readByte();
      mark.boss = stream.readByte() == 1;
      mark.expAmount = stream.readInt();
      mark.maxHp = stream.readInt();
      mark.hp = stream.readInt();
      mark.mp = mark.maxMp = stream.readInt();
      mark.init(stream.readByte(), stream.readByte());
      byte facing = stream.readByte();
      mark.facing = facing;
      if(stream.readByte() == 1) {
         // Eleven-slot sprite array filled like readMonster's; after loading, an effect is built
         // from the same id and frame in the orge folder, and its result is discarded.
         short[] sprite = new short[11];
         sprite[0] = stream.readShort();
         sprite[1] = stream.readShort();
         sprite[2] = 0;
         sprite[3] = (short)stream.readByte();
         sprite[4] = stream.readShort();
         sprite[5] = (short)stream.readByte();
         ImageLoader.getInstance().loadSpriteAlt(sprite);
         this.buildEffect(stream, 3, mark.roleId, sprite[0], sprite[1], "orge");
      }

      short posX = stream.readShort();
      short posY = stream.readShort();
      // The record's position pair is passed to setPart together with the role id.
      mark.setPart(mark.roleId, posX, posY);
      GameHud.getInstance().addMark(mark);
      // Marks of any faction other than the hero's are flagged hidden.
      mark.isHidden = mark.faction != Hero.instance.faction;
      String label = null;
      if(label != null) {
         mark.setLabel(label);
         GameHud.getInstance().dirty2 = true;
      }

      mark.addTask((byte)0, facing);
      // The && short-circuits, so without withState no state byte is read; with it, a byte of 0
      // adds task 3 with facing 4.
      if(withState && stream.readByte() == 0) {
         mark.addTask((byte)3, (byte)4);
      }

   }

   /**
    * Reads every object on a map in five sections, each with its own count: other players,
    * sprites, monsters, alternate sprites and marks. Player, monster and mark counts are shorts;
    * the two sprite counts are bytes.
    */
   public void readMapObjects(DataInputStream stream) throws IOException {
      short unitCount = stream.readShort();
      if(unitCount > 0) {
         for(short index = 0; index < unitCount; ++index) {
            this.readOtherPlayer(stream, true);
         }
      }

      // Both NetworkSender modes are enabled whenever their flags are set, even if no players were
      // listed.
      if(GameConfig.showHint) {
         NetworkSender.getInstance().setModeActive((byte)1, true);
      }

      if(GameConfig.showTips) {
         NetworkSender.getInstance().setModeActive((byte)2, true);
      }

      byte spriteCount = stream.readByte();
      if(spriteCount > 0) {
         for(byte index = 0; index < spriteCount; ++index) {
            // Six-slot sprite array: two shorts, slot 2 fixed at 0, a byte, a short and a byte.
            short[] sprite = new short[6];
            sprite[0] = stream.readShort();
            sprite[1] = stream.readShort();
            sprite[2] = 0;
            sprite[3] = (short)stream.readByte();
            sprite[4] = stream.readShort();
            sprite[5] = (short)stream.readByte();
            ImageLoader.getInstance().loadSprite(sprite);
         }
      }

      short monsterCount = stream.readShort();
      if(monsterCount > 0) {
         ScreenManager.getInstance().setScreen(monsterCount);

         for(short index = 0; index < monsterCount; ++index) {
            this.readMonster(stream, index);
         }
      }

      byte altSpriteCount = stream.readByte();
      if(altSpriteCount > 0) {
         for(byte index = 0; index < altSpriteCount; ++index) {
            short[] sprite = new short[6];
            sprite[0] = stream.readShort();
            sprite[1] = stream.readShort();
            sprite[2] = 0;
            sprite[3] = (short)stream.readByte();
            sprite[4] = stream.readShort();
            sprite[5] = (short)stream.readByte();
            ImageLoader.getInstance().loadSpriteAlt(sprite);
         }
      }

      short markCount = stream.readShort();
      if(markCount > 0) {
         // mapTable is replaced by a fresh table sized for the incoming marks; when the count is
         // zero the previous table stays.
         GameData.getInstance().mapTable = new Hashtable(markCount);

         for(short index = 0; index < markCount; ++index) {
            this.readPet(stream, true);
         }
      }

   }

   /**
    * Details follow only when the uid is positive; the item is appended to tempList either way, so
    * a uid of zero or below adds an entry carrying only its uid.
    */
   public ItemData readItemEntry(DataInputStream stream) throws IOException {
      ItemData item = new ItemData();
      item.uid = stream.readInt();
      if(item.uid > 0) {
         item.iconId = stream.readShort();
         item.quality = stream.readByte();
         item.maxStack = stream.readShort();
         item.name = stream.readUTF();
         item.description = stream.readUTF();
         GameHud.getInstance().loadIcon(item.iconId, ScreenManager.getPath());
      }

      GameData.getInstance().tempList.addElement(item);
      return item;
   }

   /**
    * Reads an active skill, registers it through ItemRef.register before its effect list is read,
    * and appends it to chestList.
    */
   public ItemRef readSkillEntry(DataInputStream stream) throws IOException {
      ItemRef skill = new ItemRef();
      skill.passive = false;
      skill.id = stream.readInt();
      skill.name = stream.readUTF();
      skill.category = stream.readByte();
      skill.level = stream.readByte();
      skill.iconId = stream.readShort();
      skill.description = stream.readUTF();
      if(stream.readByte() == 1) {
         skill.nextDescription = stream.readUTF();
      } else {
         skill.nextDescription = "";
      }

      skill.cost = stream.readShort();
      skill.requiredExp = stream.readInt();
      skill.direction = stream.readByte();
      // Every skill record also turns the hero to the skill's direction byte.
      Hero.instance.setFacing(skill.direction);
      skill.targetType = stream.readByte();
      skill.range = stream.readShort();
      // Both timers arrive as ints and are multiplied by 1000: a cooldown of 5 is stored as 5000.
      skill.cooldown = stream.readInt() * 1000;
      skill.remaining = stream.readInt() * 1000;
      skill.castTime = stream.readShort();
      ItemRef.register(skill);
      byte effectCount = stream.readByte();
      skill.effects = new short[effectCount];

      for(int index = 0; index < effectCount; ++index) {
         // Each effect id passes through Role.toShort before it is stored.
         skill.effects[index] = Role.toShort(stream.readShort());
      }

      skill.effectType = stream.readByte();
      skill.effectLevel = stream.readByte();
      skill.area = stream.readByte();
      skill.duration = stream.readShort();
      skill.phase = 0;
      short healthCost = stream.readShort();
      byte manaCost = stream.readByte();
      byte otherCost = stream.readByte();
      // The first nonzero cost wins, in the order health, mana, other: costs 0, 15, 3 give consume
      // 15 with type 1. When all three are zero the consume fields keep their defaults.
      if(healthCost != 0) {
         skill.consume = healthCost;
         skill.consumeType = 0;
      } else if(manaCost != 0) {
         skill.consume = (short)manaCost;
         skill.consumeType = 1;
      } else if(otherCost != 0) {
         skill.consume = (short)otherCost;
         skill.consumeType = 2;
      }

      skill.animationId = stream.readShort();
      skill.soundId = stream.readShort();
      skill.actionType = stream.readByte();
      skill.frameStart = stream.readByte();
      skill.frameEnd = stream.readByte();
      skill.repeat = stream.readByte() == 1;
      GameData.getInstance().chestList.addElement(skill);
      return skill;
   }

   /**
    * Passive counterpart of readSkillEntry: fewer fields, a max level, no register call, and the
    * result goes to trapList; it also turns the hero.
    */
   public void readDetailedItem(DataInputStream stream) throws IOException {
      ItemRef skill = new ItemRef();
      skill.passive = true;
      skill.id = stream.readInt();
      skill.name = stream.readUTF();
      skill.level = stream.readByte();
      skill.maxLevel = stream.readByte();
      skill.iconId = stream.readShort();
      skill.description = stream.readUTF();
      if(stream.readByte() == 1) {
         skill.nextDescription = stream.readUTF();
      } else {
         skill.nextDescription = "";
      }

      skill.cost = stream.readShort();
      skill.requiredExp = stream.readInt();
      skill.direction = stream.readByte();
      Hero.instance.setFacing(skill.direction);
      GameData.getInstance().trapList.addElement(skill);
   }

   /**
    * Fills an action entry by kind: 3 gives type 1 with a text; 4 gives type 5 with a text and two
    * bytes, also copied into GameData unless preview is set; 5 gives type 4 with a flag, a text
    * and two ints, or -1 and -1 when the flag is not 1. Any other kind reads nothing. A null entry
    * is replaced by a new one, and pendingStep is always reset to 0.
    */
   public ActionEntry readQuestState(DataInputStream stream, byte kind, ActionEntry entry, boolean preview) throws IOException {
      GameData.getInstance().pendingStep = 0;
      if(entry == null) {
         entry = new ActionEntry();
      }

      if(kind == 3) {
         entry.type = 1;
         entry.text = stream.readUTF();
      } else if(kind == 4) {
         entry.type = 5;
         entry.text = stream.readUTF();
         if(!preview) {
            GameData.getInstance().serverPath = entry.text;
         }

         entry.firstValue = stream.readByte();
         if(!preview) {
            GameData.getInstance().statusCode = (byte)entry.firstValue;
         }

         entry.secondValue = stream.readByte();
         if(!preview) {
            GameData.getInstance().retryCount = (byte)entry.secondValue;
         }
      } else if(kind == 5) {
         entry.type = 4;
         // For kind 5 the flag byte comes before the text.
         byte hasValues = stream.readByte();
         entry.text = stream.readUTF();
         if(hasValues == 1) {
            entry.firstValue = stream.readInt();
            entry.secondValue = stream.readInt();
         } else {
            entry.firstValue = -1;
            entry.secondValue = -1;
         }
      }

      return entry;
   }

   /**
    * Reads a byte count and then that many items with the reader chosen by kind (1 to 7), keyed by
    * each item's slot; a later item with the same slot replaces an earlier one. A count of zero
    * returns null, and an unknown kind returns an empty table without reading any items.
    */
   public Hashtable readEntryTable(DataInputStream stream, byte kind, boolean detailed) throws IOException {
      byte count = stream.readByte();
      if(count == 0) {
         return null;
      } else {
         Hashtable table = new Hashtable(count);
         byte index;
         ItemData item;
         if(kind == 1) {
            for(index = 0; index < count; ++index) {
               item = this.readBasicItem(stream);
               table.put(new Integer(item.slot), item);
            }
         } else if(kind == 2) {
            for(index = 0; index < count; ++index) {
               item = this.readExtendedItem(stream);
               table.put(new Integer(item.slot), item);
            }
         } else if(kind == 3) {
            for(index = 0; index < count; ++index) {
               item = this.readDetailedItem2(stream, true);
               table.put(new Integer(item.slot), item);
            }
         } else if(kind == 4) {
            for(index = 0; index < count; ++index) {
               item = this.readSimpleItem(stream);
               table.put(new Integer(item.slot), item);
            }
         } else if(kind == 5) {
            for(index = 0; index < count; ++index) {
               item = this.readItemWithBonus(stream);
               table.put(new Integer(item.slot), item);
            }
         } else if(kind == 6) {
            for(index = 0; index < count; ++index) {
               item = this.readItemOptional(stream, true);
               table.put(new Integer(item.slot), item);
            }
         } else if(kind == 7) {
            for(index = 0; index < count; ++index) {
               item = this.readItemOptional(stream, false);
               table.put(new Integer(item.slot), item);
            }
         }

         return table;
      }
   }

   /**
    * Slot, uid, icon and name, a boolean stored as 0 or 1, then one kind byte and the full stats
    * block.
    */
   public ItemData readBasicItem(DataInputStream stream) throws IOException {
      ItemData item = new ItemData();
      item.slot = stream.readByte();
      item.uid = stream.readInt();
      item.iconId = stream.readShort();
      item.name = stream.readUTF();
      item.bound = (byte)(stream.readBoolean()?1:0);
      this.readStatsBlock(stream, item, stream.readByte());
      return item;
   }

   /**
    * Catches any exception itself and returns null instead of throwing. requiredLevel is set to
    * -1, and withLock adds a lock byte and a position byte.
    */
   public ItemData readDetailedItem2(DataInputStream stream, boolean withLock) {
      try {
         ItemData item = new ItemData();
         item.slot = stream.readByte();
         item.uid = stream.readInt();
         item.requiredLevel = -1;
         item.iconId = stream.readShort();
         item.name = stream.readUTF();
         item.bound = (byte)(stream.readBoolean()?1:0);
         item.quality = stream.readByte();
         // The colour is looked up in the palette by quality, so the quality must be a valid
         // palette index; otherwise the catch returns null.
         item.color = GameConfig.colorPalette[item.quality];
         item.count = stream.readShort();
         item.categoryId = stream.readByte();
         item.price = stream.readInt();
         item.itemLevel = stream.readShort();
         item.description = stream.readUTF();
         item.tradeFlag = stream.readByte();
         if(withLock) {
            item.locked = stream.readByte() == 1;
            item.position = stream.readByte();
         }

         return item;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Attributes come first through readSkillBlock, then enhancement, sockets, durability, count,
    * category and price; basePrice starts equal to price.
    */
   public ItemData readExtendedItem(DataInputStream stream) throws IOException {
      ItemData item = new ItemData();
      item.slot = stream.readByte();
      item.uid = stream.readInt();
      item.iconId = stream.readShort();
      item.name = stream.readUTF();
      this.readSkillBlock(stream, item);
      item.enhanceLevel = stream.readByte();
      item.socketCount = (short)stream.readByte();
      item.durability = stream.readShort();
      item.count = stream.readShort();
      item.categoryId = stream.readByte();
      item.price = stream.readInt();
      item.basePrice = item.price;
      return item;
   }

   /**
    * Fills five parallel arrays of equal length, one element per entry, loading each icon as soon
    * as its id is read.
    */
   public ItemObj readOptionList(DataInputStream stream) throws IOException {
      ItemObj details = new ItemObj();
      short count = (short)stream.readByte();
      details.iconIds = new short[count];
      details.names = new String[count];
      details.counts = new short[count];
      details.colors = new int[count];
      details.levels = new short[count];

      for(int index = 0; index < count; ++index) {
         details.iconIds[index] = stream.readShort();
         GameHud.getInstance().loadIcon(details.iconIds[index], ScreenManager.getPath());
         details.names[index] = stream.readUTF();
         details.counts[index] = stream.readShort();
         byte quality = stream.readByte();
         // Quality indexes the colour palette.
         details.colors[index] = GameConfig.colorPalette[quality];
         details.levels[index] = stream.readShort();
      }

      return details;
   }

   /**
    * originalCategory keeps a copy of the category read, and tradeFlag is fixed at 1.
    */
   public ItemData readSimpleItem(DataInputStream stream) throws IOException {
      ItemData item = new ItemData();
      item.slot = stream.readByte();
      item.uid = stream.readInt();
      item.iconId = stream.readShort();
      item.name = stream.readUTF();
      item.quality = stream.readByte();
      item.color = GameConfig.colorPalette[item.quality];
      item.count = stream.readShort();
      item.price = stream.readInt();
      item.itemLevel = stream.readShort();
      item.categoryId = stream.readByte();
      item.originalCategory = item.categoryId;
      item.description = stream.readUTF();
      item.tradeFlag = 1;
      return item;
   }

   /**
    * Here the item level comes before the name. A type byte of 2 is followed by the attribute
    * block and equipment values; any other value by quality and description.
    */
   public ItemData readItemWithBonus(DataInputStream stream) throws IOException {
      ItemData item = new ItemData();
      item.slot = stream.readByte();
      item.uid = stream.readInt();
      item.iconId = stream.readShort();
      item.itemLevel = stream.readShort();
      item.name = stream.readUTF();
      if(stream.readByte() == 2) {
         this.readSkillBlock(stream, item);
         item.enhanceLevel = stream.readByte();
         item.socketCount = (short)stream.readByte();
         item.durability = stream.readShort();
      } else {
         item.quality = stream.readByte();
         item.color = GameConfig.colorPalette[item.quality];
         item.description = stream.readUTF();
      }

      item.count = stream.readShort();
      item.tradeFlag = 1;
      return item;
   }

   /**
    * With withStats a kind byte and the stats block follow; without it come plain fields and
    * requiredLevel is set to -1.
    */
   public ItemData readItemOptional(DataInputStream stream, boolean withStats) throws IOException {
      ItemData item = new ItemData();
      item.slot = stream.readByte();
      item.uid = stream.readInt();
      item.iconId = stream.readShort();
      item.name = stream.readUTF();
      if(withStats) {
         this.readStatsBlock(stream, item, stream.readByte());
      } else {
         item.quality = stream.readByte();
         item.color = GameConfig.colorPalette[item.quality];
         item.count = stream.readShort();
         item.description = stream.readUTF();
         item.tradeFlag = stream.readByte();
         item.requiredLevel = -1;
      }

      return item;
   }

   /**
    * Reads the option labels and, for each label, its action list into entry. Each action starts
    * with its own kind byte, passed to readQuestState with preview off, so kind-4 actions also
    * update GameData. An option with no actions leaves its row null.
    */
   public void readOptionTable(DataInputStream stream, ActionEntry entry) throws IOException {
      byte optionCount = stream.readByte();
      String[] options = new String[optionCount];
      ActionEntry[][] actions = new ActionEntry[optionCount][];

      for(byte index = 0; index < optionCount; ++index) {
         options[index] = stream.readUTF();
         byte actionCount = stream.readByte();
         if(actionCount > 0) {
            actions[index] = new ActionEntry[actionCount];

            for(byte action = 0; action < actionCount; ++action) {
               // The kind byte is read before the call runs, so it precedes the action's own
               // fields.
               ActionEntry child = this.readQuestState(stream, stream.readByte(), (ActionEntry)null, false);
               if(child != null) {
                  actions[index][action] = child;
               }
            }
         }
      }

      entry.options = options;
      entry.actions = actions;
   }

   /**
    * withDialog chooses mode 0 with title and dialog strings; otherwise mode is 1, the title null
    * and no strings are read beyond the name. Both paths end with two cell bytes and an icon.
    */
   public void readChatEntry(DataInputStream stream, boolean withDialog) throws IOException {
      Camera task = new Camera();
      task.roleId = stream.readInt();
      task.roleName = stream.readUTF();
      if(withDialog) {
         task.title = stream.readUTF();
         task.mode = 0;
         task.dialog = stream.readUTF();
      } else {
         task.title = null;
         task.mode = 1;
      }

      task.setTile(stream.readByte(), stream.readByte());
      task.setIcon(stream.readShort());
      GameHud.getInstance().addTower(task);
   }

   /**
    * Creates an opened or closed flag of type 1 at the given cell. An owner id that is nonzero and
    * present in mapTable marks that owner active.
    */
   public void readBuffAdd(DataInputStream stream) throws IOException {
      int flagId = stream.readInt();
      int ownerId = stream.readInt();
      byte opened = stream.readByte();
      byte cellX = stream.readByte();
      byte cellY = stream.readByte();
      BagActor flag = new BagActor();
      flag.init(flagId, cellX, cellY, (byte)1);
      flag.ownerId = ownerId;
      // Both the mapTable null check and containsKey guard the cast and the field write on the
      // next line.
      if(ownerId != 0 && GameData.getInstance().mapTable != null && GameData.getInstance().mapTable.containsKey(new Integer(ownerId))) {
         ((Mark)GameData.getInstance().mapTable.get(new Integer(ownerId))).active = true;
      }

      flag.setOpened(opened == 1);
      GameHud.getInstance().addFlag(flag);
   }

   /**
    * Creates a type-2 flag that is already opened and in state 2. Arguments are read left to
    * right: an int id, then two cell bytes.
    */
   public void readBuffRemove(DataInputStream stream) throws IOException {
      BagActor flag = new BagActor();
      flag.init(stream.readInt(), stream.readByte(), stream.readByte(), (byte)2);
      flag.setOpened(true);
      flag.state = 2;
      GameHud.getInstance().addFlag(flag);
   }

   /**
    * Loads the image named by effectId from folder and builds a sprite of the given kind, passing
    * the frame and id as strings.
    */
   public Sprite buildEffect(DataInputStream stream, int kind, int ownerId, short effectId, short frame, String folder) {
      Sprite sprite = ImageLoader.createSprite(kind, ImageLoader.loadImage(effectId + "", folder), frame + "", effectId + "", folder);
      return sprite;
   }

   /**
    * Updates one slot of menuTable. Menus 36 to 39 proceed when that menu is active, and menu 39
    * also proceeds when menuTable exists. A count of 0 removes the slot and drops the table once
    * empty; any other count updates an existing slot. The selection is refreshed only for an
    * active menu: menu 39 inactive, slot 2, count 5 updates the count without reselecting.
    */
   public void readStatusChange(DataInputStream stream) throws IOException {
      byte menuId = stream.readByte();
      byte slot = stream.readByte();
      short count = stream.readShort();
      boolean menuActive = false;
      boolean hasTable = false;
      if(menuId == 36) {
         menuActive = GameHud.getInstance().isActiveMenu(36);
      } else if(menuId == 37) {
         menuActive = GameHud.getInstance().isActiveMenu(37);
      } else if(menuId == 38) {
         menuActive = GameHud.getInstance().isActiveMenu(38);
      } else if(menuId == 39) {
         menuActive = GameHud.getInstance().isActiveMenu(39);
         hasTable = GameData.getInstance().menuTable != null;
      }

      if((menuActive || hasTable) && GameData.getInstance().menuTable != null) {
         // A zero count means the stack is used up, so the slot is removed.
         if(count == 0) {
            this.clearMessages();
            GameData.getInstance().menuTable.remove(new Integer(slot));
            if(GameData.getInstance().menuTable.isEmpty()) {
               GameData.getInstance().menuTable = null;
            }
         } else if(GameData.getInstance().menuTable.containsKey(new Integer(slot))) {
            ((ItemData)GameData.getInstance().menuTable.get(new Integer(slot))).count = count;
         }

         if(menuActive) {
            ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, ActionController.getInstance().getSelectedItemId());
         }
      }

   }

   /**
    * Handles one NPC dialog message. The header is npc id, target id, menu type and kind; each
    * kind then reads its whole body before checking GameHud.isLevelAt, so the stream is consumed
    * even when the result is thrown away. Accepted data goes into GameData and the entry is given
    * a type; at the end the entry goes to GameHud.handleMessage when a main menu exists and both
    * checks pass. Any exception is printed and stops the rest, leaving earlier writes in place.
    */
   public void handleMessage(DataInputStream stream) {
      try {
         int npcId = stream.readInt();
         int targetId = stream.readInt();
         byte menuType = stream.readByte();
         byte kind = stream.readByte();
         ActionEntry entry = new ActionEntry();
         entry.targetId = targetId;
         entry.menuType = menuType;
         // Starts true, so kinds that never set it still reach the final dispatch check.
         boolean accepted = true;
         // Kind 1: options with ids and icons. isLevelAt is consulted only when a main menu
         // exists; a count of 0 reads nothing further and leaves the entry untyped.
         if(kind == 1) {
            byte optionCount = stream.readByte();
            if(optionCount != 0) {
               String[] options = new String[optionCount];
               int[] optionIds = new int[optionCount];
               short[] optionIcons = new short[optionCount];
               ActionEntry[][] actions = new ActionEntry[optionCount][];

               for(byte index = 0; index < optionCount; ++index) {
                  optionIds[index] = stream.readInt();
                  optionIcons[index] = stream.readShort();
                  options[index] = stream.readUTF();
                  byte actionCount = stream.readByte();
                  if(actionCount > 0) {
                     actions[index] = new ActionEntry[actionCount];

                     for(byte action = 0; action < actionCount; ++action) {
                        ActionEntry child = this.readQuestState(stream, stream.readByte(), (ActionEntry)null, false);
                        if(child != null) {
                           actions[index][action] = child;
                        }
                     }
                  }
               }

               if(GameData.getInstance().mainMenu != null) {
                  accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
                  if(accepted) {
                     entry.type = 10;
                     entry.options = options;
                     entry.optionIds = optionIds;
                     entry.optionIcons = optionIcons;
                     entry.actions = actions;
                  }
               }
            }
         } else if(kind == 2) {
            entry.text = stream.readUTF();
            byte optionCount = stream.readByte();
            String[] options = new String[optionCount];
            ActionEntry[][] actions = new ActionEntry[optionCount][];

            for(byte index = 0; index < optionCount; ++index) {
               options[index] = stream.readUTF();
               byte actionCount = stream.readByte();
               if(actionCount > 0) {
                  actions[index] = new ActionEntry[actionCount];

                  for(byte action = 0; action < actionCount; ++action) {
                     ActionEntry child = this.readQuestState(stream, stream.readByte(), (ActionEntry)null, false);
                     if(child != null) {
                        actions[index][action] = child;
                     }
                  }
               }
            }

            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               entry.type = 11;
               entry.options = options;
               entry.actions = actions;
            }
         } else if(kind == 3) {
            this.readQuestState(stream, kind, entry, false);
         } else if(kind == 4) {
            this.readQuestState(stream, kind, entry, false);
         } else if(kind == 5) {
            this.readQuestState(stream, kind, entry, false);
         } else if(kind == 6) {
            if(entry.menuType == 10) {
               // These three are created once and kept across later type-10 messages.
               if(GameData.getInstance().loadTable == null) {
                  GameData.getInstance().loadTable = new Hashtable();
                  GameData.getInstance().descList = new String[1];
                  GameData.getInstance().rawData = new byte[1];
               }

               byte tableKind = stream.readByte();
               byte tableMode = stream.readByte();
               // The table is read before the options; a null table (count 0) is stored as null in
               // configTable.
               Hashtable table = this.readEntryTable(stream, tableKind, true);
               this.readOptionTable(stream, entry);
               accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
               if(accepted) {
                  GameData.getInstance().tableMode = tableMode;
                  if(table != null) {
                     Enumeration items = table.elements();

                     while(items.hasMoreElements()) {
                        GameHud.getInstance().loadIcon(((ItemData)items.nextElement()).iconId, ScreenManager.getPath());
                     }
                  }

                  this.clearMessages();
                  GameData.getInstance().configTable = table;
                  entry.type = 13;
               }
            } else if(entry.menuType == 2) {
               // Menu type 2 always starts these three afresh.
               GameData.getInstance().loadTable = new Hashtable();
               GameData.getInstance().descList = new String[1];
               GameData.getInstance().rawData = new byte[1];
               byte tableKind = stream.readByte();
               byte direction = stream.readByte();
               Hashtable pages = null;
               byte pageCount = stream.readByte();
               if(pageCount > 0) {
                  pages = new Hashtable(pageCount);
                  String[] pageNames = new String[pageCount];

                  for(int page = 0; page < pageCount; ++page) {
                     pageNames[page] = stream.readUTF();
                     Hashtable table = this.readEntryTable(stream, tableKind, true);
                     // Pages are keyed 0, 1, 2 and so on, and an empty page gets an empty table
                     // rather than null.
                     pages.put(new Integer(page), table != null?table:new Hashtable(1));
                  }

                  GameData.getInstance().nameList = pageNames;
               }

               this.readOptionTable(stream, entry);
               accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
               if(accepted) {
                  GameData.getInstance().moveDirection = direction;
                  if(pages != null) {
                     // Walks keys 0 to size - 1, which matches how the pages were keyed above.
                     for(int page = 0; page < pages.size(); ++page) {
                        Hashtable table = (Hashtable)pages.get(new Integer(page));
                        if(table != null) {
                           Enumeration items = table.elements();

                           while(items.hasMoreElements()) {
                              GameHud.getInstance().loadIcon(((ItemData)items.nextElement()).iconId, ScreenManager.getPath());
                           }
                        }
                     }

                     this.clearMessages();
                     // saveTable is only replaced when at least one page arrived.
                     GameData.getInstance().saveTable = pages;
                  }
               }
            } else if(entry.menuType == 3 || entry.menuType == 21 || entry.menuType == 22 || entry.menuType == 23 || entry.menuType == 24 || entry.menuType == 25) {
               byte tableKind = stream.readByte();
               String tableName = stream.readUTF();
               byte direction = stream.readByte();
               int position = 0;
               // descList holds table names and rawData the matching directions. The first name
               // fills slot 0, a new name is appended, and a known name sets scrollOffset to its
               // index. With ["A"], name B gives ["A", "B"] and position -1; A again gives
               // position 0.
               if(GameData.getInstance().descList != null) {
                  if(GameData.getInstance().descList[0] == null) {
                     GameData.getInstance().descList[0] = tableName;
                  } else {
                     String[] oldNames = GameData.getInstance().descList;
                     position = this.indexOf(oldNames, tableName);
                     if(position == -1) {
                        String[] newNames = new String[oldNames.length + 1];
                        System.arraycopy(oldNames, 0, newNames, 0, oldNames.length);
                        newNames[oldNames.length] = tableName;
                        GameData.getInstance().descList = newNames;
                     } else {
                        GameData.getInstance().scrollOffset = position;
                     }
                  }
               }

               if(GameData.getInstance().rawData != null) {
                  // A zero in slot 0 counts as empty; after that a direction is appended only when
                  // the name was new.
                  if(GameData.getInstance().rawData[0] == 0) {
                     GameData.getInstance().rawData[0] = direction;
                  } else {
                     byte[] oldData = GameData.getInstance().rawData;
                     if(position == -1) {
                        GameData.getInstance().rawData = new byte[oldData.length + 1];
                        System.arraycopy(oldData, 0, GameData.getInstance().rawData, 0, oldData.length);
                        GameData.getInstance().rawData[oldData.length] = direction;
                     }
                  }
               }

               // An empty table stands in for a null result, since Hashtable.put rejects null
               // values.
               Hashtable table = new Hashtable(1);
               Hashtable readTable = this.readEntryTable(stream, tableKind, true);
               if(readTable != null) {
                  table = readTable;
               }

               this.readOptionTable(stream, entry);
               accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
               if(accepted) {
                  GameData.getInstance().moveDirection = direction;
                  if(table != null) {
                     Enumeration items = table.elements();

                     while(items.hasMoreElements()) {
                        GameHud.getInstance().loadIcon(((ItemData)items.nextElement()).iconId, ScreenManager.getPath());
                     }
                  }

                  this.clearMessages();
                  // loadTable must already exist, which the menu type 10 and 2 branches provide;
                  // otherwise the NullPointerException lands in the outer catch.
                  GameData.getInstance().loadTable.put(tableName, table);
                  entry.type = 13;
               }
            }
         } else if(kind == 8) {
            // Kind 8: a skill list stored as regionList with type 12; an empty list shows string 4
            // and stores null.
            byte skillCount = stream.readByte();
            Vector skills = null;
            if(skillCount > 0) {
               skills = new Vector(skillCount);

               for(byte index = 0; index < skillCount; ++index) {
                  ItemRef skill = new ItemRef();
                  skill.id = stream.readInt();
                  skill.name = stream.readUTF();
                  skill.level = stream.readByte();
                  skill.iconId = stream.readShort();
                  skill.description = stream.readUTF();
                  skill.remaining = stream.readInt();
                  skills.addElement(skill);
               }
            } else {
               GameCanvas.getInstance().enqueueMessage(this.gameScreen.get(4));
            }

            this.readOptionTable(stream, entry);
            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               if(skills != null) {
                  for(byte index = 0; index < skills.size(); ++index) {
                     GameHud.getInstance().loadIcon(((ItemRef)skills.elementAt(index)).iconId, ScreenManager.getPath());
                  }
               }

               this.clearMessages();
               GameData.getInstance().regionList = skills;
               entry.type = 12;
            }
         } else if(kind == 9) {
            // Kind 9: a stack change for one menuTable slot. The slot must be present, since its
            // uid is read without a check; a count of 0 removes it and any other count replaces
            // it. accepted is cleared, so no dialog follows.
            byte slot = stream.readByte();
            int uid = stream.readInt();
            byte count = stream.readByte();
            if(GameData.getInstance().menuTable != null) {
               if(uid == ((ItemData)GameData.getInstance().menuTable.get(new Integer(slot))).uid) {
                  if(count == 0) {
                     this.clearMessages();
                     GameData.getInstance().menuTable.remove(new Integer(slot));
                  } else {
                     ((ItemData)GameData.getInstance().menuTable.get(new Integer(slot))).count = (short)count;
                  }
               }

               if(GameCanvas.getInstance().mapLayer != null) {
                  ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, ActionController.getInstance().getSelectedItemId());
               }
            }

            accepted = false;
         } else if(kind == 10) {
            short levelX = stream.readShort();
            GameData.getInstance().levelX = levelX;
            byte itemCount = stream.readByte();
            Vector items = null;
            if(itemCount > 0) {
               items = new Vector(itemCount);

               for(byte index = 0; index < itemCount; ++index) {
                  ItemData item = new ItemData();
                  item.uid = stream.readInt();
                  item.iconId = stream.readShort();
                  item.name = stream.readUTF();
                  item.count = stream.readShort();
                  item.basePrice = stream.readInt();
                  byte itemType = stream.readByte();
                  if(itemType == 3) {
                     item.description = stream.readUTF();
                     item.quality = stream.readByte();
                     item.color = GameConfig.colorPalette[item.quality];
                     item.itemLevel = stream.readShort();
                  } else {
                     this.readStatsBlock(stream, item, itemType);
                  }

                  items.addElement(item);
               }
            } else {
               GameCanvas.getInstance().enqueueMessage(this.gameScreen.get(5));
            }

            this.readOptionTable(stream, entry);
            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               if(items != null) {
                  for(byte index = 0; index < items.size(); ++index) {
                     GameHud.getInstance().loadIcon(((ItemData)items.elementAt(index)).iconId, ScreenManager.getPath());
                  }
               }

               this.clearMessages();
               GameData.getInstance().regionList = items;
            }
         } else if(kind == 11) {
            // Kind 11: a mail list. flagJ turns on when any mail has readState 0, and the colour
            // comes from readStateColors by readState. The option table is read only when mails
            // exist. The result of isLevelAt is used directly, so accepted stays true.
            short levelX = stream.readShort();
            GameData.getInstance().levelX = levelX;
            byte mailCount = stream.readByte();
            Vector mails = null;
            GameHud.getInstance().flagJ = false;
            if(mailCount > 0) {
               mails = new Vector(mailCount);

               for(byte index = 0; index < mailCount; ++index) {
                  ItemData mail = new ItemData();
                  mail.uid = stream.readInt();
                  mail.description = stream.readUTF();
                  mail.sender = stream.readUTF();
                  mail.sendTime = stream.readUTF();
                  mail.mailType = stream.readByte();
                  mail.subject = stream.readUTF();
                  mail.readState = stream.readByte();
                  if(mail.readState == 0) {
                     GameHud.getInstance().flagJ = true;
                  }

                  mail.iconId = stream.readShort();
                  if(mail.iconId != -1) {
                     GameHud.getInstance().loadIcon(mail.iconId, ScreenManager.getPath());
                  }

                  mail.name = stream.readUTF();
                  mail.quality = stream.readByte();
                  mail.color = GameConfig.readStateColors[mail.readState];
                  mail.count = stream.readShort();
                  mails.addElement(mail);
               }

               this.readOptionTable(stream, entry);
            } else {
               GameCanvas.getInstance().enqueueMessage(this.gameScreen.get(6));
            }

            if(GameHud.getInstance().isLevelAt(npcId, entry.targetId)) {
               this.clearMessages();
               GameData.getInstance().currentScreen = 6;
               GameData.getInstance().regionList = mails;
               entry.type = 16;
            }
         } else if(kind == 12) {
            // Kind 12: quest details. The cursor column and row are saved before the body is read.
            ActionController.getInstance().savedCol = (byte)ActionController.getInstance().selectedIndex;
            ActionController.getInstance().savedRow = (byte)ActionController.getInstance().scrollOffset2;
            ItemEntry quest = new ItemEntry();
            quest.kind = stream.readByte();
            quest.iconId = stream.readShort();
            quest.title = stream.readUTF();
            quest.description = stream.readUTF();
            quest.count = stream.readInt();
            quest.bonus = stream.readInt();
            byte rewardCount = stream.readByte();
            if(rewardCount > 0) {
               quest.entries = new Hashtable(rewardCount);

               for(byte index = 0; index < rewardCount; ++index) {
                  ItemData reward = new ItemData();
                  // Reward types 0 and 1 have different layouts; any other type reads only its
                  // type byte but still stores an empty ItemData under its index.
                  byte rewardType = stream.readByte();
                  if(rewardType == 0) {
                     reward.uid = stream.readInt();
                     reward.iconId = stream.readShort();
                     reward.name = stream.readUTF();
                     this.readSkillBlock(stream, reward);
                     stream.readByte();
                     stream.readByte();
                     reward.setId = stream.readShort();
                     reward.count = (short)stream.readByte();
                     reward.price = stream.readInt();
                     reward.itemLevel = stream.readShort();
                  } else if(rewardType == 1) {
                     reward.uid = stream.readInt();
                     reward.name = stream.readUTF();
                     reward.quality = stream.readByte();
                     reward.iconId = stream.readShort();
                     reward.description = stream.readUTF();
                     reward.count = (short)stream.readByte();
                     reward.price = stream.readInt();
                     reward.itemLevel = stream.readShort();
                  }

                  quest.entries.put(new Integer(index), reward);
               }
            }

            byte requirementCount = stream.readByte();
            if(requirementCount > 0) {
               quest.subEntries = new Hashtable(requirementCount);

               for(byte index = 0; index < requirementCount; ++index) {
                  ItemData requirement = new ItemData();
                  byte requirementType = stream.readByte();
                  if(requirementType == 0) {
                     requirement.iconId = stream.readShort();
                     requirement.name = stream.readUTF();
                     this.readSkillBlock(stream, requirement);
                     stream.readByte();
                     stream.readByte();
                     requirement.setId = stream.readShort();
                     requirement.count = (short)stream.readByte();
                     requirement.price = stream.readInt();
                     requirement.itemLevel = stream.readShort();
                  } else if(requirementType == 1) {
                     requirement.name = stream.readUTF();
                     requirement.quality = stream.readByte();
                     requirement.iconId = stream.readShort();
                     requirement.description = stream.readUTF();
                     requirement.count = (short)stream.readByte();
                     requirement.price = stream.readInt();
                     requirement.itemLevel = stream.readShort();
                     requirement.tradeFlag = 1;
                  }

                  quest.subEntries.put(new Integer(index), requirement);
               }
            }

            // A positive int means one extra entry follows, stored under key 1.
            if(stream.readInt() > 0) {
               quest.extraEntries = new Hashtable(1);
               ItemData bonus = new ItemData();
               bonus.name = stream.readUTF();
               bonus.iconId = stream.readShort();
               bonus.description = stream.readUTF();
               quest.extraEntries.put(new Integer(1), bonus);
            }

            int timeLeft = 0;

            // The trailing time is read in its own try; when it is missing the quest gets 0.
            try {
               timeLeft = stream.readInt();
            } catch (Exception e) {
               Logger.getInstance().log(e.getMessage());
            }

            quest.timeLeft = timeLeft;
            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               this.clearMessages();
               GameData.getInstance().regionList = new Vector(1);
               GameData.getInstance().regionList.addElement(quest);
               ActionController.getInstance().savedCol = 0;
               ActionController.getInstance().selectedName = ((ItemEntry)GameData.getInstance().regionList.elementAt(0)).title;
               entry.type = 15;
            }
         } else if(kind == 14) {
            // Kind 14: a list of objects with colour, level and description, shown as type 17; an
            // empty list shows string 7.
            byte objCount = stream.readByte();
            Vector objects = null;
            if(objCount > 0) {
               objects = new Vector(objCount);

               for(int index = 0; index < objCount; ++index) {
                  ItemObj obj = new ItemObj();
                  obj.id = stream.readInt();
                  obj.iconId = stream.readShort();
                  obj.name = stream.readUTF();
                  byte quality = stream.readByte();
                  obj.color = GameConfig.colorPalette[quality];
                  obj.level = stream.readShort();
                  obj.description = stream.readUTF();
                  objects.addElement(obj);
               }
            } else {
               GameCanvas.getInstance().enqueueMessage(this.gameScreen.get(7));
            }

            this.readOptionTable(stream, entry);
            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               this.clearMessages();
               if(objects != null) {
                  for(byte index = 0; index < objects.size(); ++index) {
                     GameHud.getInstance().loadIcon(((ItemObj)objects.elementAt(index)).iconId, ScreenManager.getPath());
                  }
               }

               GameData.getInstance().regionList = objects;
               entry.type = 17;
            }
         } else if(kind == 15) {
            // Kind 15: detail arrays for one object from the kind-14 list. They are applied only
            // when the last itemList entry has type 17, to the regionList object with the same id;
            // if no id matches, the null target throws into the outer catch. accepted is cleared.
            int objId = stream.readInt();
            ItemObj details = this.readOptionList(stream);
            if(GameHud.getInstance().isLevelAt(npcId, entry.targetId) && ((ActionEntry)GameData.getInstance().itemList.elementAt(GameData.getInstance().itemList.size() - 1)).type == 17) {
               this.clearMessages();
               ItemObj target = null;

               for(byte index = 0; index < GameData.getInstance().regionList.size(); ++index) {
                  if(objId == ((ItemObj)GameData.getInstance().regionList.elementAt(index)).id) {
                     target = (ItemObj)GameData.getInstance().regionList.elementAt(index);
                     break;
                  }
               }

               target.iconIds = details.iconIds;
               target.names = details.names;
               target.counts = details.counts;
               target.colors = details.colors;
               target.levels = details.levels;
               ActionController.getInstance().setIndex(ActionController.getInstance().getCursorIndex());
            }

            accepted = false;
         } else if(kind == 16) {
            // Kind 16: items with position, name, icon, owner and a stats block of kind 1, shown
            // as type 18; no option table follows.
            byte itemCount = stream.readByte();
            Vector items = null;
            if(itemCount > 0) {
               items = new Vector(1, 1);

               for(byte index = 0; index < itemCount; ++index) {
                  ItemData item = new ItemData();
                  item.position = stream.readByte();
                  item.name = stream.readUTF();
                  item.iconId = stream.readShort();
                  item.ownerName = stream.readUTF();
                  this.readStatsBlock(stream, item, (byte)1);
                  items.addElement(item);
               }
            }

            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               this.clearMessages();
               GameData.getInstance().regionList = items;
               entry.type = 18;
            }
         } else if(kind == 17) {
            // Kind 17: slot totals go to the hero at once, before acceptance is checked. Entries
            // with prepend set carry a level, sort key and active flag. shownCount is capped at
            // totalCount: 7 and 5 store 5 and 5.
            short slotCount = stream.readShort();
            Hero.instance.slotCount = slotCount;
            short slotLimit = stream.readShort();
            byte shownCount = stream.readByte();
            byte totalCount = stream.readByte();
            Hero.instance.slotLimit = slotLimit;
            Object previous = null;
            byte entryCount = stream.readByte();
            Vector slots = new Vector(1, 1);

            for(byte index = 0; index < entryCount; ++index) {
               SlotEntry slot = new SlotEntry();
               slot.id = stream.readInt();
               slot.name = stream.readUTF();
               slot.type = stream.readByte();
               slot.prepend = stream.readByte() == 1;
               if(slot.prepend) {
                  slot.setLevel(stream.readByte());
                  slot.sortKey = stream.readShort();
                  slot.status = 1;
                  slot.active = stream.readByte() == 1;
               }

               slots.addElement(slot);
            }

            this.readOptionTable(stream, entry);
            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               this.clearMessages();
               if(shownCount > totalCount) {
                  shownCount = totalCount;
               }

               GameData.getInstance().levelX = (short)shownCount;
               GameData.getInstance().levelY = (short)totalCount;
               GameData.getInstance().regionList = slots;
            }
         } else if(kind == 18) {
            // Kind 18: labels, then skills whose quality colour from the palette is stored in the
            // cooldown field; accepted entries get type -12 and the labels go to ActionController.
            byte labelCount = stream.readByte();
            String[] labels = new String[labelCount];

            for(byte index = 0; index < labelCount; ++index) {
               labels[index] = stream.readUTF();
            }

            short skillCount = stream.readShort();
            Vector skills = null;
            if(skillCount > 0) {
               skills = new Vector(1, 1);

               for(short index = 0; index < skillCount; ++index) {
                  ItemRef skill = new ItemRef();
                  skill.id = stream.readInt();
                  stream.readShort();
                  skill.name = stream.readUTF();
                  skill.categoryName = stream.readUTF();
                  skill.iconId = stream.readShort();
                  byte quality = stream.readByte();
                  skill.cooldown = GameConfig.colorPalette[quality];
                  skill.learnState = stream.readByte();
                  skill.remaining = stream.readInt();
                  skill.order = -1;
                  skills.addElement(skill);
               }
            }

            this.readOptionTable(stream, entry);
            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               this.clearMessages();
               ActionController.getInstance().setArgs(labels);
               GameData.getInstance().regionList = skills;
               entry.type = -12;
            }
         } else if(kind == 19) {
            // Kind 19: like kind 2, but every option also carries a second text.
            entry.text = stream.readUTF();
            byte optionCount = stream.readByte();
            String[] options = new String[optionCount];
            String[] optionTexts = new String[optionCount];
            ActionEntry[][] actions = new ActionEntry[optionCount][];

            for(byte index = 0; index < optionCount; ++index) {
               options[index] = stream.readUTF();
               optionTexts[index] = stream.readUTF();
               byte actionCount = stream.readByte();
               if(actionCount > 0) {
                  actions[index] = new ActionEntry[actionCount];

                  for(byte action = 0; action < actionCount; ++action) {
                     ActionEntry child = this.readQuestState(stream, stream.readByte(), (ActionEntry)null, false);
                     if(child != null) {
                        actions[index][action] = child;
                     }
                  }
               }
            }

            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               entry.type = 11;
               entry.options = options;
               entry.optionTexts = optionTexts;
               entry.actions = actions;
            }
         } else if(kind == 20) {
            // Kind 20 is read only for menu type 2: title, text and option labels, with no action
            // lists on the wire; accepted entries get type 14.
            if(entry.menuType == 2) {
               entry.title = stream.readUTF();
               entry.text = stream.readUTF();
               byte optionCount = stream.readByte();
               String[] options = new String[optionCount];
               ActionEntry[][] actions = new ActionEntry[optionCount][];

               for(byte index = 0; index < optionCount; ++index) {
                  options[index] = stream.readUTF();
                  int actionCount = 0;
                  if(actionCount > 0) {
                     actions[index] = new ActionEntry[actionCount];

                     for(byte action = 0; action < actionCount; ++action) {
                        ActionEntry child = this.readQuestState(stream, stream.readByte(), (ActionEntry)null, false);
                        if(child != null) {
                           actions[index][action] = child;
                        }
                     }
                  }
               }

               accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
               if(accepted) {
                  entry.type = 14;
                  entry.options = options;
                  entry.actions = actions;
               }
            }
         } else if(kind == 22) {
            // Kind 22 is read only for menu type 3: title, text and exactly one option label; an
            // empty label leaves the entry with no options. Type 22.
            if(entry.menuType == 3) {
               entry.title = stream.readUTF();
               entry.text = stream.readUTF();
               int optionCount = 1;
               String[] options = new String[optionCount];
               ActionEntry[][] actions = new ActionEntry[optionCount][];

               for(byte index = 0; index < optionCount; ++index) {
                  options[index] = stream.readUTF();
                  int actionCount = 0;
                  if(actionCount > 0) {
                     actions[index] = new ActionEntry[actionCount];

                     for(byte action = 0; action < actionCount; ++action) {
                        ActionEntry child = this.readQuestState(stream, stream.readByte(), (ActionEntry)null, false);
                        if(child != null) {
                           actions[index][action] = child;
                        }
                     }
                  }
               }

               accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
               if(accepted) {
                  entry.type = 22;
                  entry.options = options[0].equals("")?null:options;
                  entry.actions = actions;
               }
            }
         } else if(kind == 21) {
            // Kind 21: a text and labels, each preceded by its type byte; accepted entries get
            // type 23.
            entry.text = stream.readUTF();
            byte labelCount = stream.readByte();
            byte[] labelTypes = new byte[labelCount];
            String[] labels = new String[labelCount];

            for(int index = 0; index < labelCount; ++index) {
               labelTypes[index] = stream.readByte();
               labels[index] = stream.readUTF();
            }

            accepted = GameHud.getInstance().isLevelAt(npcId, entry.targetId);
            if(accepted) {
               entry.type = 23;
               entry.labels = labels;
               entry.labelTypes = labelTypes;
            }
         }

         // Final dispatch: needs a main menu, an accepted result and a second isLevelAt check.
         if(GameData.getInstance().mainMenu != null && accepted && GameHud.getInstance().isLevelAt(npcId, entry.targetId)) {
            this.clearMessages();
            GameHud.getInstance().handleMessage(entry);
         }

         // Set after every message that parses without an exception.
         GameData.getInstance().isNight = true;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * A menu id and a mode byte: mode 0 removes one slot, any other mode reads a full item through
    * readBasicItem. Menu 10 edits stateTable; menu 56 edits menuTable only while menu 10 is
    * active.
    */
   public void readInventoryUpdate(DataInputStream stream) throws IOException {
      byte menuId = stream.readByte();
      if(stream.readByte() == 0) {
         byte slot = stream.readByte();
         if(menuId == 10) {
            this.clearMessages();
            GameData.getInstance().stateTable.remove(new Integer(slot));
            GameHud.getInstance().checkLowHealth();
            if(GameHud.getInstance().isActiveMenu(10)) {
               ActionController.getInstance().selectEntry(GameData.getInstance().stateTable, ActionController.getInstance().lastSelection);
            }
         } else if(menuId == 56) {
            this.clearMessages();
            if(GameHud.getInstance().isActiveMenu(10)) {
               if(GameData.getInstance().menuTable != null) {
                  GameData.getInstance().menuTable.remove(new Integer(slot));
               }

               // mainRegion supplies the id to reselect, so it must exist whenever menu 10 is
               // active.
               ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
            }
         }
      } else if(menuId == 10) {
         ItemData item = this.readBasicItem(stream);
         this.clearMessages();
         // Remove followed by put replaces any item already in that slot.
         GameData.getInstance().stateTable.remove(new Integer(item.slot));
         if(GameHud.getInstance().isActiveMenu(10)) {
            GameHud.getInstance().loadIcon(item.iconId, ScreenManager.getPath());
         }

         GameData.getInstance().stateTable.put(new Integer(item.slot), item);
         GameHud.getInstance().checkLowHealth();
         if(GameHud.getInstance().isActiveMenu(10) && ActionController.getInstance().pendingCount == 0) {
            ActionController.getInstance().selectEntry(GameData.getInstance().stateTable, ActionController.getInstance().lastSelection);
         }
      } else if(menuId == 56) {
         ItemData item = this.readBasicItem(stream);
         // The item is always read to keep the stream aligned, but applied only when menu 10 is
         // active and the cursor selection is 0.
         if(GameHud.getInstance().isActiveMenu(10) && ActionController.getInstance().cursor.getSelected() == 0) {
            if(GameData.getInstance().menuTable == null) {
               GameData.getInstance().menuTable = new Hashtable();
            }

            this.clearMessages();
            GameData.getInstance().menuTable.remove(new Integer(item.slot));
            GameHud.getInstance().loadIcon(item.iconId, ScreenManager.getPath());
            GameData.getInstance().menuTable.put(new Integer(item.slot), item);
            ActionController.getInstance().selectEntry(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
         }
      }

   }

   /**
    * Plays a skill cast. The header gives the caster's skill, frames, type and id, its facing and
    * a repeat flag, then the targets, which all share one hit id, level and end frame. Type 2
    * casters come from npcTable and type 3 from mapTable; unknown casters or targets are skipped.
    */
   public void readTeleport(DataInputStream stream) throws IOException {
      short skillId = stream.readShort();
      short skillLevel = stream.readShort();
      byte actionType = stream.readByte();
      byte frameStart = stream.readByte();
      byte frameEnd = stream.readByte();
      byte casterType = stream.readByte();
      int casterId = stream.readInt();
      byte taskFacing = stream.readByte();
      boolean repeat = stream.readByte() == 1;
      byte targetCount = stream.readByte();
      boolean targetsHero = false;
      int[][] targets = (int[][])null;
      if(targetCount > 0) {
         short hitId = stream.readShort();
         short hitLevel = stream.readShort();
         int hitFrameStart = 1;
         byte hitFrameEnd = stream.readByte();
         // Each target row is [type, id, hit id, hit level, start frame 1, end frame].
         targets = new int[targetCount][6];

         for(byte index = 0; index < targetCount; ++index) {
            targets[index][0] = stream.readByte();
            targets[index][1] = stream.readInt();
            // The hero counts as a target only while GameData.totalCount is -1 and one of the
            // target ids matches its role id.
            if(GameData.getInstance().totalCount == -1 && targets[index][1] == Hero.instance.roleId) {
               targetsHero = true;
            }

            targets[index][2] = hitId;
            targets[index][3] = hitLevel;
            targets[index][4] = hitFrameStart;
            targets[index][5] = hitFrameEnd;
         }
      }

      Role caster = null;
      if(casterType == 2 && GameData.getInstance().npcTable != null) {
         caster = (Role)GameData.getInstance().npcTable.get(new Integer(casterId));
      } else if(casterType == 3 && GameData.getInstance().mapTable != null) {
         caster = (Role)GameData.getInstance().mapTable.get(new Integer(casterId));
      }

      int firstTargetId = -1;
      int firstTargetType = -1;
      if(targets != null && targets[0] != null && targets[0].length > 2) {
         short firstId = (short)targets[0][1];
         byte firstType = (byte)targets[0][0];
      }

      Object previous = null;
      if(caster != null) {
         if(GameData.getInstance().totalCount == -1 && targetsHero) {
            // The hero records the caster as one of its targets.
            Hero.instance.addToTargets(caster);
         }

         if(casterType == 2) {
            ItemRef skill = new ItemRef(skillId, skillLevel, (byte)0);
            skill.phase = 0;
            skill.stage = 0;
            skill.frameStart = frameStart;
            skill.frameEnd = frameEnd;
            skill.actionType = actionType;
            skill.repeat = repeat;
            // A type-2 caster other than the hero is animated only when it already has a current
            // skill. The sprite comes from NetworkSender when remoteSkills is set, otherwise from
            // the unit itself.
            if(casterId != Hero.instance.roleId && ((Unit)caster).currentSkill != null) {
               Sprite sprite;
               if(GameConfig.remoteSkills) {
                  sprite = NetworkSender.getInstance().startSkill(caster, null, skill);
               } else {
                  sprite = ((Unit)caster).createSkillSprite(skill);
               }

               if(sprite != null) {
                  ((Unit)caster).currentSkill = skill;
                  ((Unit)caster).addTask((byte)4, taskFacing == 0?((Unit)caster).facing:taskFacing);
               }
            }
         } else if(casterType == 3) {
            ItemRef skill = new ItemRef(skillId, skillLevel, (byte)0);
            skill.phase = 0;
            skill.stage = 0;
            skill.frameStart = frameStart;
            skill.frameEnd = frameEnd;
            skill.actionType = actionType;
            skill.repeat = repeat;
            Sprite sprite;
            if(GameConfig.remoteSkills) {
               sprite = NetworkSender.getInstance().startSkill(caster, null, skill);
            } else {
               sprite = ((Mark)caster).createSkillSprite(skill);
            }

            if(sprite != null) {
               ((Mark)caster).currentSkill = skill;
               ((Mark)caster).addTask((byte)4, taskFacing == 0?((Unit)caster).facing:taskFacing);
            }
         }
      }

      // Each known target gets a hit skill in phase 1 and stage 1 without repeat, started only
      // when its sprite could be created.
      if(targets != null) {
         for(int index = 0; index < targets.length; ++index) {
            Object firstPrevious = null;
            Object secondPrevious = null;
            if(targets[index][0] == 2 && GameData.getInstance().npcTable != null) {
               Role target = (Role)GameData.getInstance().npcTable.get(new Integer(targets[index][1]));
               if(target != null) {
                  ItemRef hit = new ItemRef((short)targets[index][2], (short)targets[index][3], (byte)1);
                  hit.frameStart = (byte)targets[index][4];
                  hit.frameEnd = (byte)targets[index][5];
                  hit.phase = 1;
                  hit.stage = 1;
                  hit.repeat = false;
                  Sprite sprite;
                  if(GameConfig.remoteSkills) {
                     // The caster is passed as the source and may be null when it was not found.
                     sprite = NetworkSender.getInstance().startSkill(target, caster, hit);
                  } else {
                     sprite = ((Unit)target).createSkillSprite(hit);
                  }

                  if(sprite != null) {
                     target.startSkill(hit, 1);
                  }
               }
            } else if(targets[index][0] == 3 && GameData.getInstance().mapTable != null) {
               Role target = (Role)GameData.getInstance().mapTable.get(new Integer(targets[index][1]));
               if(target != null) {
                  ItemRef hit = new ItemRef((short)targets[index][2], (short)targets[index][3], (byte)1);
                  hit.frameStart = (byte)targets[index][4];
                  hit.frameEnd = (byte)targets[index][5];
                  hit.phase = 1;
                  hit.stage = 1;
                  hit.repeat = false;
                  Sprite sprite;
                  if(GameConfig.remoteSkills) {
                     sprite = NetworkSender.getInstance().startSkill(target, caster, hit);
                  } else {
                     sprite = ((Mark)target).createSkillSprite(hit);
                  }

                  if(sprite != null) {
                     target.startSkill(hit, 1);
                  }
               }
            }
         }
      }

   }

   /**
    * Returns the index of the first exact match, or -1; every element must be non-null.
    */
   private int indexOf(String[] names, String name) {
      for(int index = 0; index < names.length; ++index) {
         if(names[index].equals(name)) {
            return index;
         }
      }

      return -1;
   }

   /**
    * Acts only when the map layer exists and the controller is in mode 35, then reloads its items
    * from messageQueue.
    */
   public void refreshPanel() {
      if(GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getMode() == 35) {
         if(GameCanvas.getInstance().uiLayer != null) {
            ScreenManager.getInstance().setScreen(5);
         }

         ActionController.getInstance().setItems((byte)35, GameData.getInstance().messageQueue);
      }
   }

   /**
    * Switches screens 5, 8 and 10 in that order, only when the UI layer exists; handleMessage and
    * the inventory readers call it before replacing shown data.
    */
   public void clearMessages() {
      if(GameCanvas.getInstance().uiLayer != null) {
         ScreenManager.getInstance().setScreen(5);
         ScreenManager.getInstance().setScreen(8);
         ScreenManager.getInstance().setScreen(10);
      }

   }

   /**
    * In phase 1 with the map layer present, returns to the saved screen and drops itemList and
    * menuData.
    */
   public void refreshCounter() {
      if(GameCanvas.getInstance().mapLayer != null && GameData.getInstance().phaseIndex == 1) {
         this.clearMessages();
         ScreenManager.getInstance().setScreen((int)ActionController.getInstance().returnScreen);
         GameData.getInstance().itemList = null;
         GameData.getInstance().menuData = null;
      }
   }

   /**
    * Drops three GameData tables and turns the sound flag back on.
    */
   public void clearFlags() {
      GameData.getInstance().settingsTable = null;
      GameData.getInstance().scoreTable = null;
      GameData.getInstance().damageArray = null;
      GameData.getInstance().isSoundEnabled = true;
   }

   /**
    * Starts from everything allowed except retreat, then narrows by each code in skillIds: 1
    * blocks acting; 2 and 3 block skills, movement and acting; 4 blocks movement; 5 allows
    * retreat. Codes add up: [4, 1] leaves skills allowed but blocks moving and acting. A null list
    * keeps the defaults.
    */
   public void updateLimits() {
      Hero.instance.canUseSkill = true;
      Hero.instance.canMove = true;
      Hero.instance.canAct = true;
      Hero.instance.canRetreat = false;
      if(Hero.instance.skillIds == null) {
         return;
      } else {
         for(byte index = 0; index < Hero.instance.skillIds.length; ++index) {
            switch(Hero.instance.skillIds[index]) {
            case 1:
               Hero.instance.canAct = false;
               break;
            case 2:
            case 3:
               Hero.instance.canUseSkill = false;
               Hero.instance.canMove = false;
               Hero.instance.canAct = false;
               break;
            case 4:
               Hero.instance.canMove = false;
               break;
            case 5:
               Hero.instance.canRetreat = true;
               break;
            default:
               break;
            }
         }

      }
   }

   /**
    * For each id, finds the first skill in chestList with that id, sets its cooldown and caps
    * remaining at it: cooldown 3000 with 5000 remaining leaves 3000. The arrays are parallel, so
    * cooldowns needs at least as many elements as skillIds. Values are used as given, without
    * readSkillEntry's multiplication by 1000.
    */
   public void updateDamages(int[] skillIds, int[] cooldowns) {
      for(int index = 0; index < skillIds.length; ++index) {
         int position = 0;

         while(position < GameData.getInstance().chestList.size()) {
            ItemRef skill = (ItemRef)GameData.getInstance().chestList.elementAt(position);
            if(skillIds[index] != skill.id) {
               ++position;
            } else {
               skill.cooldown = cooldowns[index];
               if(skill.remaining > skill.cooldown) {
                  skill.remaining = skill.cooldown;
               }
               break;
            }
         }
      }

   }

   /**
    * Creates textLines on first use, loads the icon, appends the item and sends HUD command 8.
    */
   public void addItem(ItemData item) {
      if(GameData.getInstance().textLines == null) {
         GameData.getInstance().textLines = new Vector(1, 1);
      }

      GameHud.getInstance().loadIcon(item.iconId, ScreenManager.getPath());
      GameData.getInstance().textLines.addElement(item);
      GameHud.getInstance().handleCommand((byte)8);
   }

   /**
    * Layout: the attribute block with its description, enhancement, sockets, durability, price and
    * maker, wear and limit, a gem count, and twelve gem bytes when that count is positive.
    */
   public void readStatsBlock(DataInputStream stream, ItemData item, byte kind) throws IOException {
      this.readSkillBlock(stream, item);
      item.enhanceLevel = stream.readByte();
      item.socketCount = (short)stream.readByte();
      item.durability = stream.readShort();
      item.price = stream.readInt();
      item.maker = stream.readUTF();
      // The wear of a worn item and its limit (GameHud.checkLowHealth warns at 20% or less).
      item.current = stream.readShort();
      item.max = stream.readShort();
      byte gemCount = stream.readByte();
      item.gemCount = gemCount;
      if(gemCount > 0) {
         // Exactly twelve bytes follow whenever the count is positive: a count of 2 still reads
         // twelve.
         item.gems = new byte[12];

         for(int index = 0; index < 12; ++index) {
            item.gems[index] = stream.readByte();
         }
      }

   }

   /**
    * Reads tag and value pairs until a -1 tag. Tags below 80 carry a short and tags of 80 and
    * above a UTF string. Known tags fill item fields, other numeric tags are collected into
    * attrTypes and attrValues, and strings other than 81 and 82 are read and dropped.
    */
   public void readSkillBlock(DataInputStream stream, ItemData item) throws IOException {
      byte attr = stream.readByte();
      byte[] types = null;
      short[] values = null;
      if(attr != -1) {
         // Scratch arrays of 40 are made only when at least one tag precedes the terminator.
         types = new byte[40];
         values = new short[40];
      }

      byte attrCount = 0;

      while(attr != -1) {
         if(attr < 80) {
            short value = stream.readShort();
            switch(attr) {
            case 1:
               // Stored as value - 601 + 10: a value of 605 gives level 14.
               item.requiredLevel = (byte)(value - 601 + 10);
               break;
            case 2:
               item.requiredClass = (byte)value;
               break;
            case 3:
               item.requiredGender = (byte)value;
               break;
            case 4:
               item.itemLevel = value;
               break;
            case 5:
               item.quality = (byte)value;
               // Quality also picks the display colour from the palette.
               item.color = GameConfig.colorPalette[item.quality];
               break;
            case 6:
               item.tradeFlag = (byte)value;
               break;
            case 38:
               item.setId = value;
               break;
            default:
               // Beyond 40 extra numeric attributes, the value is still read but dropped.
               if(attrCount < types.length) {
                  values[attrCount] = value;
                  types[attrCount] = attr;
                  ++attrCount;
               }
               break;
            }
         } else {
            String text = stream.readUTF();
            switch(attr) {
            case 81:
               item.setName = text;
               break;
            case 82:
               item.extraText = text;
               break;
            default:
               break;
            }
         }

         attr = stream.readByte();
      }

      // The collected attributes are copied into arrays of exact length; with none, attrTypes and
      // attrValues keep their previous values.
      if(attrCount != 0) {
         item.attrTypes = new byte[attrCount];
         item.attrValues = new short[attrCount];

         for(byte index = 0; index < attrCount; ++index) {
            item.attrTypes[index] = types[index];
            item.attrValues[index] = values[index];
         }
      }

      // The description string always follows the -1 terminator, even when there were no attributes.
      item.description = stream.readUTF();
   }

   /**
    * Opens screen 11 and shows a single text when title is null, otherwise the title and message
    * pair.
    */
   public void showNotice(String title, String message) {
      ScreenManager.getInstance().setScreen((byte)11);
      if(title == null) {
         NoticeDialog.getInstance().showText(message);
      } else {
         NoticeDialog.getInstance().showTextPair(title, message);
      }

   }

   /**
    * Both branches open screen 6, and the loading bar is then set to 80.
    */
   public void updateGameMode() {
      if(GameConfig.speed == 1) {
         ScreenManager.getInstance().setScreen((byte)6);
      } else {
         ScreenManager.getInstance().setScreen((byte)6);
      }

      LoadingScreen.getInstance().setTargetProgress(80);
   }

   /**
    * Before a map is loaded: with speed 1 the dialog (7), the panel when the map layer exists and
    * the menu (4) close; any other speed leaves the front end (1).
    */
   public void updateView() {
      if(GameConfig.speed == 1) {
         ScreenManager.getInstance().close(7);
         if(GameCanvas.getInstance().mapLayer != null) {
            ScreenManager.getInstance().close((int)ActionController.getInstance().returnScreen);
         }

         ScreenManager.getInstance().close(4);
      } else {
         ScreenManager.getInstance().setScreen(1);
      }

   }
}
