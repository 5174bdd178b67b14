/*
 * Shows a centred pop-up list of numbered choices and carries out whichever choice the player
 * confirms. show() stores the screen to return to, the menu type and the labels. setItems turns
 * the labels into numbered texts and works out the row and frame bounds that drawing and tap
 * handling then read. Each update() call moves the cursor with keys or taps, tracking the
 * on-screen row (selectedIndex) and the scroll amount (pageOffset), and passes their sum to
 * handleAction. handleAction picks a branch by menuType, finds the command by searching the chosen
 * label for known command strings, and sends requests or opens other screens. It then returns to
 * the stored back screen, unless it has rebuilt the list as a submenu; one shared instance is kept
 * in a static field from construction until release().
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds both the drawing state and the selection that handleAction reads; other classes reach it
 * through the public static instance and through public fields such as menuType and itemTexts.
 */
public class MenuPanel implements Screen, Layer {
   /**
    * Loaded once when the class is loaded, and shared by every instance and by the static
    * putOnTable; the messages and prompts here are read from it by index, from 66 up to 133.
    */
   static final StringTable stringTable = new StringTable("TempFaceDictOne.bin");
   /**
    * Belongs to each instance, so each new panel built by getInstance after release loads it
    * again. Entries 10 to 16, 32 and 33 are the role commands matched in menuType -1, and entry 13
    * is matched again in menuType 42.
    */
   StringTable roleDict = new StringTable("ORoleDict.bin");
   /**
    * Supplies the labels matched for entries 202 and 203 in menuType -11, and for entry 217 in
    * menuType 63.
    */
   final StringTable menuDict = new StringTable("MenuUIDict.bin");
   /**
    * Handed to drawSoftKeys on every paint; it is public and can also be set through
    * setHighlighted.
    */
   public boolean highlighted = false;
   /**
    * These texts are fetched from stringTable once, when the panel is constructed. noMoneyText is
    * what menuType -1 shows when the hero is not within range 6 of the target, and the item prefix
    * and suffix texts wrap a shortened command name in that same branch.
    */
   private final String noMoneyText = stringTable.get(66);
   private final String itemPrefixText = stringTable.get(67);
   private final String itemSuffixText = stringTable.get(68);
   /**
    * equipPrefixText starts the room purchase prompt in menuType 63, and skillPrefixText starts
    * the message for an item that the hero's class or grade cannot equip.
    */
   private final String equipPrefixText = stringTable.get(69);
   private final String skillPrefixText = stringTable.get(70);
   /**
    * levelUpText is shown when an item's required level is above the hero's level, and
    * maxLevelText when the hero is busy in menuType 61. fullListText is shown when the pack is
    * full and emptyListText when an item count is 0 or less; useItemKey is the label searched for
    * in menuType -44.
    */
   private final String levelUpText = stringTable.get(71);
   private final String maxLevelText = stringTable.get(72);
   private final String fullListText = stringTable.get(73);
   private final String emptyListText = stringTable.get(74);
   private final String useItemKey = stringTable.get(75);
   /**
    * Selects the branch of handleAction and, in show, the soft-key icons. Values handled by the
    * switch run from -127 to 63; any other value falls to the default, which only closes the
    * panel.
    */
   public byte menuType;
   /**
    * The row on screen, counted from 0 within the visible rows, not the item index; the item is
    * selectedIndex + pageOffset. drawItems highlights the row whose number equals it.
    */
   public byte selectedIndex;
   /**
    * How many items are scrolled above the top visible row; it is only non-zero when there are
    * more items than visibleRows. Example: 8 items, 5 rows and pageOffset 3 show items 3 to 7, and
    * 3 is the largest offset reachable.
    */
   private byte pageOffset;
   /**
    * The number of rows drawn before the list has to scroll, copied from GameConfig.mode once in
    * the constructor; a later change to GameConfig.mode does not reach an existing panel.
    */
   private byte visibleRows;
   /**
    * init allocates three entries, but setItems replaces the array with a four-entry one.
    * drawItems, computeBounds and handlePointer read index 3, so show (or setItems) must run
    * before the first paint or update.
    */
   public short[] itemBounds;
   /**
    * The frame rectangle as x, y, width, height, refreshed by setItems through computeBounds;
    * update uses it to detect a tap outside the frame, which closes the panel.
    */
   public short[] frameBounds;
   /**
    * Labels with their number prefix, such as "2." followed by the text. handleAction fetches the
    * label by absolute index and searches it with indexOf, so the prefix never stops a command
    * from matching.
    */
   public String[] itemTexts;
   /**
    * Icon indexes for the left, middle and right soft keys, in that order, as handed to
    * drawSoftKeys; show sets them through setIcons.
    */
   private byte[] iconIndexes;
   /**
    * The screen id given to ScreenManager.showScreen when the player backs out or taps outside the
    * frame, and when handleAction finishes with closeAfter still 1.
    */
   private byte backType;
   private final byte maxRows = 5;
   /**
    * The shared instance, set by the constructor and cleared by release; null means the next
    * getInstance call builds and initialises a new panel.
    */
   public static MenuPanel instance = null;

   /**
    * Builds the panel lazily. The constructor stores the new object in instance before init runs,
    * so the value returned is the initialised object; after release() a fresh panel is built,
    * reloading the per-instance dictionaries.
    */
   public static MenuPanel getInstance() {
      if(instance == null) {
         new MenuPanel().init();
      }

      return instance;
   }

   /**
    * Registers itself as the shared instance first, so any direct construction replaces the panel
    * that other classes see through getInstance. It does not allocate the arrays, so init must
    * follow.
    */
   public MenuPanel() {
      instance = this;
      this.visibleRows = GameConfig.mode;
   }

   /**
    * Resets the cursor to the first item and allocates fresh icon and bounds arrays. handleAction
    * calls it before show when it turns the panel into a submenu, which is why a submenu always
    * starts at its top row.
    */
   public void init() {
      this.selectedIndex = 0;
      this.pageOffset = 0;
      this.iconIndexes = new byte[3];
      this.itemBounds = new short[3];
      this.frameBounds = new short[4];
   }

   /**
    * Closing releases the panel entirely; nothing is kept for a later reopen.
    */
   public void close() {
      this.release();
   }

   /**
    * Drops the shared reference and the label, icon and item-bounds arrays, so the next
    * getInstance builds a new panel. paint, update and handlePointer read those arrays, so they
    * must not run on a released panel.
    */
   public void release() {
      instance = null;
      this.iconIndexes = null;
      this.itemBounds = null;
      this.itemTexts = null;
   }

   /**
    * Narrows each value to a byte; the value 100 that show passes for menuType -1 fits in a byte.
    */
   private void setIcons(int left, int middle, int right) {
      this.iconIndexes[0] = (byte)left;
      this.iconIndexes[1] = (byte)middle;
      this.iconIndexes[2] = (byte)right;
   }

   /**
    * Stores the back screen, rebuilds labels and bounds through setItems, then picks the icons
    * from the menuType argument. The cursor is not reset here, so a caller that reuses the panel
    * calls init first, as handleAction does. Example: menuType -4 gives icons 0, 0, 2; -1 gives 1,
    * 100, 100; 10 gives 1, 0, 2.
    */
   public void show(byte backType, byte menuType, String[] items) {
      this.backType = backType;
      this.setItems(items);
      this.menuType = menuType;
      if(menuType != -3 && menuType != -4) {
         if(menuType == -1) {
            this.setIcons(1, 100, 100);
         } else {
            this.setIcons(1, 0, 2);
         }
      } else {
         this.setIcons(0, 0, 2);
      }

   }

   /**
    * Draws back to front: the frame, then the rows over it, then the soft keys on top with the
    * current icons and highlight flag.
    */
   public void paint(Graphics g) {
      this.drawFrame(g);
      this.drawItems(g);
      GameCanvas.getInstance().drawSoftKeys(g, this.iconIndexes[0], this.iconIndexes[1], this.iconIndexes[2], this.highlighted);
   }

   public void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
   }

   /**
    * Input comes from the GameCanvas key and pointer state. Codes 65536 and 262144 both confirm
    * the current item, and 131072 goes back. A key acts when it is released, and while it is held
    * only the soft-key style changes, so one press fires once. Pointer input is handled afterwards
    * in the same call.
    */
   public void update(int key) {
      byte rowLimit;
      byte count;
      // Release is tested before press. A confirm fires on the update in which the key comes up,
      // and the final else keeps the left key drawn pressed (style 1) while it is held.
      if(GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)) {
         GameCanvas.getInstance().leftButtonStyle = 0;
         this.handleAction((byte)(this.selectedIndex + this.pageOffset));
      } else if(!GameCanvas.getInstance().isPressed(65536) && !GameCanvas.getInstance().isPressed(262144)) {
         // Back follows the same pattern: style 1 while held, then on release style 0 and a switch
         // to backType, with no action run.
         if(GameCanvas.getInstance().isReleased(131072)) {
            GameCanvas.getInstance().rightButtonStyle = 0;
            ScreenManager.getInstance().showScreen((int)this.backType);
         } else if(GameCanvas.getInstance().isPressed(131072)) {
            GameCanvas.getInstance().rightButtonStyle = 1;
         } else if(GameCanvas.getInstance().isPressed(8192)) {
            // rowLimit is visibleRows, so the limit is the last drawn row, or count - 1 for short
            // lists. At that row the else branch raises pageOffset to scroll; once it passes
            // count - rowLimit, the cursor wraps to row 0 with offset 0. With 4 items and more
            // rows it runs 0, 1, 2, 3, then back to 0.
            rowLimit = this.visibleRows;
            count = (byte)this.itemTexts.length;
            if(this.selectedIndex < (rowLimit < count?rowLimit - 1:count - 1)) {
               ++this.selectedIndex;
            } else {
               // Long-list example with 7 items and 5 rows: from row 4 at offset 0, presses raise
               // pageOffset to 1 and then 2, showing items 5 and 6. The next press raises it to 3,
               // which equals 7 - 5 + 1, so the cursor wraps to item 0.
               this.selectedIndex = (byte)(rowLimit - 1);
               ++this.pageOffset;
               if(this.pageOffset >= count - rowLimit + 1) {
                  this.pageOffset = 0;
                  this.selectedIndex = 0;
               }
            }
         } else if(GameCanvas.getInstance().isPressed(4096)) {
            rowLimit = this.visibleRows;
            count = (byte)this.itemTexts.length;
            // Moving up from the top row scrolls back one item, and scrolling past the first item
            // wraps to the last. Example: 7 items and 5 rows, starting at item 0, give pageOffset
            // 2 and row 4, which is item 6; with 3 items and 5 rows the result is offset 0 and row
            // 2.
            if(this.selectedIndex <= 0) {
               this.selectedIndex = 0;
               --this.pageOffset;
               if(this.pageOffset < 0) {
                  this.pageOffset = (byte)(rowLimit < count?count - rowLimit:0);
                  this.selectedIndex = (byte)(rowLimit < count?rowLimit - 1:count - 1);
               }
            } else {
               --this.selectedIndex;
            }
         } else {
            // Direct pick by slot number. The item that runs is always slot itself; the cursor is
            // only repositioned. Example: visibleRows 4 and slot 6 give row 3 with offset 3.
            byte slot = GameCanvas.getInstance().getSlotIndex(false);
            // A negative slot, or one past the last item, is ignored, so a number key beyond the
            // list does nothing.
            if(slot >= 0 && slot < this.itemTexts.length) {
               GameCanvas.getInstance().leftButtonStyle = 0;
               if(slot >= this.visibleRows) {
                  this.selectedIndex = (byte)(this.visibleRows - 1);
                  this.pageOffset = (byte)(slot - this.visibleRows + 1);
               } else {
                  this.selectedIndex = slot;
                  this.pageOffset = 0;
               }

               this.handleAction(slot);
            }
         }
      } else {
         GameCanvas.getInstance().leftButtonStyle = 1;
      }

      // Taps are checked after keys in the same update, so a key action and a tap action can both
      // run in one call.
      if(GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().pointerDown) {
         if(this.menuType == -1) {
            // For menuType -1 the soft keys are two 54 by 24 boxes at the bottom corners. The left
            // box is at x 0 and the right at screenWidth - 54. Their top edge is padding plus 53 pixels
            // above platform.
            if(GameCanvas.getInstance().consumeTap(0, GameConfig.screenHeight - GameConfig.padding - 27 - 26, 54, 24)) {
               GameCanvas.getInstance().leftButtonStyle = 0;
               this.handleAction((byte)(this.selectedIndex + this.pageOffset));
            } else if(GameCanvas.getInstance().consumeTap(GameConfig.screenWidth - 54, GameConfig.screenHeight - GameConfig.padding - 27 - 26, 54, 24)) {
               GameCanvas.getInstance().rightButtonStyle = 0;
               ScreenManager.getInstance().showScreen((int)this.backType);
            }
         }

         // The left soft key confirms the current item, like the confirm key. Otherwise a right
         // soft-key tap, or a tap outside frameBounds, closes to backType, and any other tap is
         // matched against the rows by handlePointer. consumeRightButtonTap is only tried when the
         // left tap was not consumed, and isTapOutside only when the right tap was not.
         if(GameCanvas.getInstance().consumeLeftButtonTap()) {
            GameCanvas.getInstance().leftButtonStyle = 0;
            this.handleAction((byte)(this.selectedIndex + this.pageOffset));
         } else if(!GameCanvas.getInstance().consumeRightButtonTap() && !GameCanvas.getInstance().isTapOutside(this.frameBounds[0], this.frameBounds[1], this.frameBounds[2], this.frameBounds[3])) {
            this.handlePointer();
         } else {
            GameCanvas.getInstance().rightButtonStyle = 0;
            ScreenManager.getInstance().showScreen((int)this.backType);
         }
      }

   }

   /**
    * index is an absolute item index: row + pageOffset from the soft keys, the slot number from
    * numeric keys, or row + pageOffset from handlePointer. It is written to GameData.facing before
    * any branch runs.
    */
   private void handleAction(byte index) {
      // Cleared only by the branches that rebuild this panel as a submenu: menuType -51 on flag 1,
      // and the team menu of menuType 34. Every other path ends by switching to backType after its
      // branch, even when the branch has just shown another screen.
      int closeAfter = 1;
      // Indexing throws if index is past the end of itemTexts. Within a case, the commands are
      // tested with indexOf in a fixed order, so a label holding two command strings is handled by
      // whichever test comes first.
      String label = this.itemTexts[index];
      GameData.getInstance().facing = index;
      switch(this.menuType) {
      // Only the back command acts: it resets the controller state with setState(0, 0) and shows
      // screen 3, after which the common close still switches to backType.
      case -127:
         if(label.indexOf(ActionController.getInstance().cmdBack) != -1) {
            ActionController.getInstance().setState((byte)0, (byte)0);
            ScreenManager.getInstance().showScreen(3);
         }
         break;
      // entry is read from regionList at the controller's cursor, not at the chosen index. The
      // request and edit branches read its fields, so they need regionList to be set.
      case -85: {
         ThemeColors entry = null;
         if(GameData.getInstance().regionList != null) {
            entry = (ThemeColors)GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex());
         }

         if(label.indexOf(ActionController.getInstance().cmdRequest) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendLookupName(entry.name);
         } else if(label.indexOf(ActionController.getInstance().cmdList) != -1) {
            ActiveSession.getInstance().openEntryList();
         } else if(label.indexOf(ActionController.getInstance().cmdEdit) != -1) {
            ActiveSession.getInstance().Infoshow(entry.name, entry.label, entry.caption);
         } else if(label.indexOf(ActionController.getInstance().cmdMarkOption) != -1 || label.indexOf(ActionController.getInstance().cmdMarkExtra) == -1) {
         }
         break;
      }
      // The refresh test is a separate if, not part of the chain below, so a label holding both
      // the refresh command and another command does both. Messages chosen below are collected in
      // message and shown once, after the chain.
      case -72:
      case -35: {
         if(label.indexOf(ActionController.getInstance().cmdRefresh) != -1) {
            ActionController.getInstance().refreshLists();
         }

         String message = null;
         if(label.indexOf(ActionController.getInstance().cmdUseItem) != -1) {
            // Using an item needs a non-empty hintTable; with none, text 126 is shown. When items
            // exist, a busy hero gets text 125 and an idle hero sends the player list request with
            // the dialog open.
            if(GameData.getInstance().hintTable != null && !GameData.getInstance().hintTable.isEmpty()) {
               if(Hero.instance.busy) {
                  message = stringTable.get(125);
               } else {
                  GameCanvas.getInstance().setDialogOpen(true);
                  PacketSender.getInstance().sendPlayerList();
               }
            } else {
               message = stringTable.get(126);
            }
         } else if(label.indexOf(ActionController.getInstance().cmdUseSkill) != -1) {
            // The skill command is the reverse of the item command: it acts only while the hero is
            // busy (HUD command 17), and otherwise shows text 127.
            if(Hero.instance.busy) {
               GameHud.getInstance().handleCommand((byte)17);
            } else {
               message = stringTable.get(127);
            }
         } else if(label.indexOf(ActionController.getInstance().cmdTalk) != -1) {
            ActiveSession.getInstance().InfoBuild((byte)-101);
         } else if(label.indexOf(ActionController.getInstance().cmdSelect) != -1) {
            // menuMode2 picks the source: 0 reads hintTable at the frame's selected id, 2 reads
            // menuTable at mainRegion's selected id, and any other mode shows nothing. An empty
            // description makes GameHud load the item first and the popup count entries; otherwise
            // the description is laid out directly.
            if(ActionController.getInstance().menuMode2 == 0) {
               String descText = ((ItemData)GameData.getInstance().hintTable.get(new Integer(ActionController.getInstance().frame.getSelectedId()))).description;
               String itemName = ((ItemData)GameData.getInstance().hintTable.get(new Integer(ActionController.getInstance().frame.getSelectedId()))).name;
               int color = ((ItemData)GameData.getInstance().hintTable.get(new Integer(ActionController.getInstance().frame.getSelectedId()))).color;
               if(descText.equals("")) {
                  GameHud.getInstance().loadItem(GameData.getInstance().hintTable, ActionController.getInstance().frame.getSelectedId());
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().countEntries();
               } else {
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().layoutText(descText);
               }
            } else if(ActionController.getInstance().menuMode2 == 2) {
               String descText = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).description;
               String itemName = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name;
               int color = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).color;
               if(descText.equals("")) {
                  GameHud.getInstance().loadItem(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().countEntries();
               } else {
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().layoutText(descText);
               }
            }
         } else if(label.indexOf(ActionController.getInstance().cmdOrder) != -1) {
            // hitCount tags which choice dialog is pending: this branch sets 3, and the buy branch
            // below sets 0 or 2. The prompt is text 128, the item name and text 129, with
            // 999999999 as the limit and index passed through.
            String itemName = ((ItemData)GameData.getInstance().hintTable.get(new Integer(ActionController.getInstance().frame.getSelectedId()))).name;
            StringBuffer buffer = new StringBuffer();
            buffer.append(stringTable.get(128));
            buffer.append(itemName);
            buffer.append(stringTable.get(129));
            GameData.getInstance().hitCount = 3;
            ActionController.getInstance().openChoice(buffer.toString(), 999999999, -1, index);
         } else if(label.indexOf(ActionController.getInstance().cmdSell) != -1) {
            // A locked item is removed only locally: the entry goes, itemCount drops by one, and
            // an emptied hintTable is set to null so the null checks elsewhere treat it as having
            // no items. An unlocked item is removed by a server request instead. Both paths then
            // clear pendingSlot and redo the layout.
            ItemData item = (ItemData)GameData.getInstance().hintTable.get(new Integer(ActionController.getInstance().frame.getSelectedId()));
            if(item.locked) {
               GameData.getInstance().hintTable.remove(new Integer(ActionController.getInstance().frame.getSelectedId()));
               ActionController.getInstance().itemCount--;
               if(GameData.getInstance().hintTable.isEmpty()) {
                  GameData.getInstance().hintTable = null;
               }

               ActionController.getInstance().selectEntry(GameData.getInstance().hintTable, ActionController.getInstance().frame.getSelectedId());
            } else {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendListingRemove(ActionController.getInstance().frame.getSelectedId(), item.id);
            }

            ActionController.getInstance().pendingSlot = -1;
            ActionController.getInstance().updateLayout();
         } else if(label.indexOf(ActionController.getInstance().cmdBuyItem) != -1) {
            // The buy is refused with text 130 once itemCount has reached marginY. After that,
            // only items with usable 0 go on: more than one in stock asks for an amount with count
            // as the limit (hitCount 0), and a single item asks with a 999999999 limit (hitCount
            // 2). Items with any other usable value show text 133.
            if(ActionController.getInstance().itemCount >= GameData.getInstance().marginY) {
               GameCanvas.getInstance().showMessage(stringTable.get(130));
            } else {
               ItemData item = (ItemData)GameData.getInstance().hintTable.get(new Integer(ActionController.getInstance().frame.getSelectedId()));
               if(item.usable == 0) {
                  short quantity = item.count;
                  if(quantity > 1) {
                     GameData.getInstance().hitCount = 0;
                     ActionController.getInstance().openChoice(stringTable.get(131), quantity, -1, (byte)0);
                  } else {
                     GameData.getInstance().hitCount = 2;
                     ActionController.getInstance().openChoice(stringTable.get(132), 999999999, -1, (byte)-1);
                  }
               } else {
                  GameCanvas.getInstance().showMessage(stringTable.get(133));
               }
            }
         }

         if(message != null) {
            GameCanvas.getInstance().showMessage(message);
         }
         break;
      }
      // Works in two picks. With isTaking false (the bottom of this case), the pick is read from
      // resultList, isTaking is set and a request goes out. With isTaking true, the pick is read
      // from slotList, whose rows hold the type at [0], the number at [2] and a flag at [3]. Each
      // is parsed with Byte.parseByte, which throws on text that is not a byte. Nothing happens
      // unless both logList and slotList are set.
      case -51:
         if(GameData.getInstance().logList != null && GameData.getInstance().slotList != null) {
            if(ActionController.getInstance().isTaking) {
               byte number = Byte.parseByte(((String[])GameData.getInstance().slotList.elementAt(index))[2]);
               byte type = Byte.parseByte(((String[])GameData.getInstance().slotList.elementAt(index))[0]);
               ActionController.getInstance().selectedType = type;
               byte flag = Byte.parseByte(((String[])GameData.getInstance().slotList.elementAt(index))[3]);
               // Flag 0 with type 1 asks for a relation with the name at the log cursor, and
               // refuses the hero's own name with text 104. The break leaves the whole switch, so
               // the common close to backType still runs.
               if(flag == 0 && type == 1) {
                  SlotEntry slot = (SlotEntry)GameData.getInstance().logList.elementAt(ActionController.getInstance().getCursorIndex());
                  if(slot.name.equals(Hero.instance.roleName)) {
                     GameCanvas.getInstance().showMessage(stringTable.get(104));
                     break;
                  }

                  PacketSender.getInstance().sendBytePairText((byte)2, (byte)1, slot.name);
                  break;
               }

               // Flag 0 with any other type sends this row's number and type together with
               // selectedNumber. isTaking stays set, so the next pick is read from slotList again.
               if(flag == 0 && type != 1) {
                  GameCanvas.getInstance().setDialogOpen(true);
                  PacketSender.getInstance().sendTypeFlagged((byte)1, number, ActionController.getInstance().selectedNumber, type, (byte)0);
                  break;
               }

               // flag 1 ends the taking step. When resultList is set, it reopens this panel as a
               // submenu listing column [1] of this entry's results (cacheTable, by entry id, as
               // 23841 files them). Those rows must number at least resultList.size().
               if(flag == 1) {
                  ActionController.getInstance().isTaking = false;
                  if(GameData.getInstance().resultList != null) {
                     Vector rows = (Vector)GameData.getInstance().cacheTable.get(new Integer(type));
                     String[] items = new String[GameData.getInstance().resultList.size()];

                     for(int i = 0; i < items.length; ++i) {
                        items[i] = ((String[])rows.elementAt(i))[1];
                     }

                     // The rebuilt list keeps menuType -51 and back screen 5, and isTaking is now
                     // false, so the next pick runs the first step below against resultList at
                     // that index. closeAfter 0 keeps the new list on screen.
                     closeAfter = 0;
                     this.init();
                     this.show((byte)5, this.menuType, items);
                  }
               }
               break;
            }

            // First step: resultList must be set and hold the index, or elementAt throws. The
            // row's number and type go out with selectedNumber and the selectedType last stored by
            // a second-step pick.
            ActionController.getInstance().isTaking = true;
            byte number = Byte.parseByte(((String[])GameData.getInstance().resultList.elementAt(index))[2]);
            byte type = Byte.parseByte(((String[])GameData.getInstance().resultList.elementAt(index))[0]);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendTypeFlagged((byte)1, number, ActionController.getInstance().selectedNumber, ActionController.getInstance().selectedType, type);
         }
         break;
      // These commands act on bottomScene's name. Store shows screen 7 and hands MenuController a
      // prompt of text 105, the scene name and text 106; closeAfter stays 1, so
      // showScreen(backType) still runs after showScreen(7).
      case -50:
         if(label.indexOf(ActionController.getInstance().cmdShop) != -1) {
            ActiveSession.getInstance().screenMode = ActionController.getInstance().cmdPlayer;
            ActiveSession.getInstance().InfoBuild((byte)20);
         } else if(label.indexOf(ActionController.getInstance().cmdBuy) != -1) {
            new DictFaceOne(Config2.introTitle, 0, this.menuType);
            DictFaceOne.getInstance().layoutText(Config2.introText);
         } else if(label.indexOf(ActionController.getInstance().cmdDetail) != -1) {
            ActiveSession.getInstance().showConfirm(GameData.getInstance().bottomScene.sceneName);
         } else if(label.indexOf(ActionController.getInstance().cmdStore) != -1) {
            ScreenManager.getInstance().showScreen((byte)7);
            MenuController.getInstance().sendAction(this.menuType, (new StringBuffer()).append(stringTable.get(105)).append(GameData.getInstance().bottomScene.sceneName).append(stringTable.get(106)).toString(), (byte)2);
         } else if(label.indexOf(ActionController.getInstance().cmdQuery) != -1) {
            PacketSender.getInstance().sendLookupName(GameData.getInstance().bottomScene.sceneName);
         } else if(label.indexOf(ActionController.getInstance().cmdClose) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendServiceCommand((byte)4);
         } else if(label.indexOf(ActionController.getInstance().cmdDeposit) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendServiceCommand((byte)3);
         }
         break;
      case -48:
         // Acts only while itemList is set, and the entry is found by indexOfLevel for activeSlot
         // rather than by the chosen index. OK opens a popup and sends the entry's id when it is a
         // group, or its name otherwise.
         if(ActionController.getInstance().itemList != null) {
            SlotEntry slot = (SlotEntry)ActionController.getInstance().itemList.elementAt(ActionController.getInstance().indexOfLevel((byte)ActionController.getInstance().activeSlot, ActionController.getInstance().itemList));
            if(label.indexOf(ActionController.getInstance().cmdOk) != -1) {
               new DictFaceOne(ActionController.getInstance().okText, 0, this.menuType);
               GameCanvas.getInstance().setDialogOpen(true);
               if(slot.isGroup) {
                  PacketSender.getInstance().sendIdOrName((byte)1, slot.id, "");
               } else {
                  PacketSender.getInstance().sendIdOrName((byte)2, 0, slot.name);
               }
            } else if(label.indexOf(ActionController.getInstance().cmdDetail) != -1) {
               ActiveSession.getInstance().showConfirm(slot.name);
            } else if(label.indexOf(ActionController.getInstance().cmdQuery) != -1) {
               PacketSender.getInstance().sendLookupName(slot.name);
            } else if(label.indexOf(ActionController.getInstance().cmdDrop) != -1) {
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction(this.menuType, (new StringBuffer()).append(stringTable.get(105)).append(slot.name).append(stringTable.get(108)).toString(), (byte)2);
            } else if(label.indexOf(ActionController.getInstance().cmdRemove) != -1) {
               new StringBuffer();
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction(this.menuType, (new StringBuffer()).append(stringTable.get(107)).append(slot.name).append(stringTable.get(108)).toString(), (byte)2);
            }
         }
         break;
      case -45:
         // The label is not checked: any choice sends the target selection for the game cursor's
         // role id.
         PacketSender.getInstance().sendSelectTarget(GameData.getInstance().gameCursor.roleId);
         break;
      case -44:
         if(label.indexOf(ActionController.getInstance().cmdOk) != -1) {
            String itemName = ((ItemData)GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex())).name;
            int itemColor = ((ItemData)GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex())).color;
            String itemText = ((ItemData)GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex())).description;
            new DictFaceOne(itemName, itemColor, this.menuType);
            DictFaceOne.getInstance().layoutText(itemText);
         } else if(label.indexOf(this.useItemKey) != -1) {
            if(((ItemData)GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex())).count <= 0) {
               GameCanvas.getInstance().showMessage(this.emptyListText);
            } else {
               PacketSender.getInstance().handleDialogChoice((short)this.selectedIndex, (short)this.pageOffset, 0);
            }
         } else {
            PacketSender.getInstance().handleDialogChoice((short)this.selectedIndex, (short)this.pageOffset, 0);
         }
         break;
      case -43: {
         Hashtable table = null;
         ItemData item = null;
         byte itemKey = 0;
         // The item table follows GameConfig.cursorIndex. 10 reads configTable at focusRegion's
         // selected id, and 21 to 25 read the loadTable entry named by descList at the controller
         // cursor, using mainRegion's selected id. Any other value leaves table and item null, and
         // item also stays null when the key is missing.
         switch(GameConfig.cursorIndex) {
         case 10:
            table = GameData.getInstance().configTable;
            itemKey = GameData.getInstance().focusRegion.getSelectedId();
            if(table != null && table.containsKey(new Integer(itemKey))) {
               item = (ItemData)table.get(new Integer(itemKey));
            }
            break;
         case 21:
         case 22:
         case 23:
         case 24:
         case 25: {
            String tableName = GameData.getInstance().descList[ActionController.getInstance().cursor.currentIndex()];
            table = (Hashtable)GameData.getInstance().loadTable.get(tableName);
            itemKey = GameData.getInstance().mainRegion.getSelectedId();
            if(table != null && table.containsKey(new Integer(itemKey))) {
               item = (ItemData)table.get(new Integer(itemKey));
            }
            break;
         }
         default:
            break;
         }

         // Only the hint branch checks item. The two equip branches read item.count and need it
         // resolved.
         if(label.indexOf(ActionController.getInstance().cmdHint) != -1) {
            if(item != null) {
               String itemName = item.name;
               int color;
               // colorFlag 0 uses the fixed colour 6579300 instead of the item's own. The plus
               // suffix is added only in the empty-description path: enhanceLevel 3 turns the
               // title into the name followed by " +3", and 0 or less adds nothing.
               if(item.colorFlag == 0) {
                  color = 6579300;
               } else {
                  color = item.color;
               }

               String descText = item.description;
               byte plusLevel = item.enhanceLevel;
               if(descText.equals("")) {
                  GameHud.getInstance().loadItem(table, itemKey);
                  new DictFaceOne(itemName + (plusLevel > 0?" +" + plusLevel:""), color, this.menuType);
                  DictFaceOne.getInstance().countEntries();
               } else {
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().layoutText(descText);
               }
            }
         } else if(label.indexOf(ActionController.getInstance().cmdEquipA) != -1) {
            // With more than one in the stack, the amount is asked with text 113 and dialogWidth
            // as the limit; a single item sends the choice at once with the absolute index and
            // mode 1.
            if(item.count > 1) {
               ActionController.getInstance().openChoice(stringTable.get(113), ActionController.getInstance().dialogWidth, 0, (byte)0);
            } else {
               PacketSender.getInstance().handleDialogChoice((short)index, (short)0, 1);
            }
         } else if(label.indexOf(ActionController.getInstance().cmdEquipB) != -1) {
            if(item.count > 1) {
               ActionController.getInstance().openChoice(stringTable.get(113), ActionController.getInstance().dialogWidth, 0, (byte)0);
            } else {
               PacketSender.getInstance().handleDialogChoice((short)index, (short)0, 1);
            }
         }
         break;
      }
      // Mirrors -43 for hints, but cursorIndex 2 reads the skillTable entry for the keypad page at
      // focusRegion's id, and 3 reads loadTable as before. The other labels do not need an item.
      case -39:
         if(label.indexOf(ActionController.getInstance().cmdHint) != -1) {
            Hashtable table = null;
            ItemData item = null;
            byte itemKey = 0;
            switch(GameConfig.cursorIndex) {
            case 2: {
               byte page = GameData.getInstance().keypad.currentIndex();
               table = (Hashtable)GameData.getInstance().skillTable.get(new Integer(page));
               itemKey = GameData.getInstance().focusRegion.getSelectedId();
               if(table != null && table.containsKey(new Integer(itemKey))) {
                  item = (ItemData)table.get(new Integer(itemKey));
               }
               break;
            }
            case 3: {
               String tableName = GameData.getInstance().descList[ActionController.getInstance().cursor.currentIndex()];
               table = (Hashtable)GameData.getInstance().loadTable.get(tableName);
               itemKey = GameData.getInstance().mainRegion.getSelectedId();
               if(table != null && table.containsKey(new Integer(itemKey))) {
                  item = (ItemData)table.get(new Integer(itemKey));
               }
               break;
            }
            default:
               break;
            }

            if(item != null) {
               String itemName = item.name;
               int color;
               if(item.colorFlag == 0) {
                  color = 6579300;
               } else {
                  color = item.color;
               }

               String descText = item.description;
               byte plusLevel = item.enhanceLevel;
               if(descText.equals("")) {
                  GameHud.getInstance().loadItem(table, itemKey);
                  new DictFaceOne(itemName + (plusLevel > 0?" +" + plusLevel:""), color, this.menuType);
                  DictFaceOne.getInstance().countEntries();
               } else {
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().layoutText(descText);
               }
            }
         } else if(label.indexOf(ActionController.getInstance().cmdOpenMenu) != -1) {
            ActionController.getInstance().sendPendingMessage();
         } else if(label.indexOf(ActionController.getInstance().cmdCancel) != -1) {
            ActionController.getInstance().openChoice(stringTable.get(113), ActionController.getInstance().dialogWidth, 0, (byte)0);
         } else if(label.indexOf(ActionController.getInstance().cmdEquipC) != -1 && label.indexOf(ActionController.getInstance().cmdEquipD) == -1) {
            ActionController.getInstance().sendPendingMessage();
         } else if(label.indexOf(ActionController.getInstance().cmdEquipD) != -1) {
            ActionController.getInstance().openChoice(stringTable.get(113), ActionController.getInstance().dialogWidth, 0, (byte)0);
         }

         // keypad.active is cleared whatever the label, even when no test matched.
         GameData.getInstance().keypad.active = false;
         break;
      case -36:
         if(label.indexOf(ActionController.getInstance().cmdOk) != -1) {
            ActionController.getInstance().showItemInfo(ActionController.getInstance().getCursorIndex());
            GameHud.getInstance().detailVisible = false;
         } else if(label.indexOf(ActionController.getInstance().cmdSendText) != -1) {
            ActiveSession.getInstance().InfoLocal("", "");
         } else if(label.indexOf(ActionController.getInstance().cmdMail) != -1) {
            ScreenManager.getInstance().showScreen((byte)7);
            MenuController.getInstance().sendAction(this.menuType, stringTable.get(114), (byte)2);
         } else if(label.indexOf(ActionController.getInstance().cmdSendMail) != -1) {
            // The body starts with the hero's name, then cmdSendMail with its characters at
            // positions 1 and 2 cut out: a command "abcdef" adds "adef". substring(3) throws if
            // the command is shorter than three characters, and the same trimming is used for role
            // and discard commands below.
            String recipient = ((MailEntry)GameData.getInstance().regionList.elementAt(ActionController.getInstance().getCursorIndex())).recipient;
            StringBuffer buffer = new StringBuffer();
            buffer.append(Hero.instance.roleName);
            buffer.append(ActionController.getInstance().cmdSendMail.substring(0, 1));
            buffer.append(ActionController.getInstance().cmdSendMail.substring(3));
            ActiveSession.getInstance().InfoLocal(recipient, buffer.toString());
         }
         break;
      // levelX is 1-based, so page 2, row 5 gives entry 25. The result is held in an int, so
      // later pages index correctly.
      case -33:
      case -32:
      case -31: {
         // 20 entries per page
         int entryIndex = (GameData.getInstance().levelX - 1) * 20 + ActionController.getInstance().getCursorIndex();
         if(label.indexOf(ActionController.getInstance().cmdOk) != -1) {
            new DictFaceOne(ActionController.getInstance().okText, 0, this.menuType);
            GameCanvas.getInstance().setDialogOpen(true);
            if(((SlotEntry)GameData.getInstance().regionList.elementAt(entryIndex)).isGroup) {
               PacketSender.getInstance().sendIdOrName((byte)1, ((SlotEntry)GameData.getInstance().regionList.elementAt(entryIndex)).id, "");
            } else {
               PacketSender.getInstance().sendIdOrName((byte)2, 0, ((SlotEntry)GameData.getInstance().regionList.elementAt(entryIndex)).name);
            }
         } else if(label.indexOf(ActionController.getInstance().cmdDetail) != -1) {
            ActiveSession.getInstance().showConfirm(((SlotEntry)GameData.getInstance().regionList.elementAt(entryIndex)).name);
         } else if(label.indexOf(ActionController.getInstance().cmdPlace) != -1) {
            String name = ((SlotEntry)GameData.getInstance().regionList.elementAt(entryIndex)).name;
            ActiveSession.getInstance().InfoLocal(name, "");
         } else if(label.indexOf(ActionController.getInstance().cmdFallback) == -1 && label.indexOf(ActionController.getInstance().cmdFallback2) == -1 && label.indexOf(ActionController.getInstance().cmdFallback3) == -1) {
            if(label.indexOf(ActionController.getInstance().cmdMail) != -1) {
               String name = ((SlotEntry)GameData.getInstance().regionList.elementAt(entryIndex)).name;
               StringBuffer buffer = new StringBuffer();
               buffer.append((new StringBuffer()).append(stringTable.get(109)).append(name).append(stringTable.get(110)).toString());
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction(this.menuType, buffer.toString(), (byte)2);
            } else if(label.indexOf(ActionController.getInstance().cmdQuery) != -1) {
               PacketSender.getInstance().sendLookupName(((SlotEntry)GameData.getInstance().regionList.elementAt(entryIndex)).name);
            } else if(label.indexOf(stringTable.get(111)) != -1) {
               String name = ((SlotEntry)GameData.getInstance().regionList.elementAt(entryIndex)).name;
               if(GameData.getInstance().itemList != null) {
                  ActiveSession.getInstance().InfoBuild((byte) 21);
                  ActionController.getInstance().closeDialog();
               } else {
                  ActiveSession.getInstance().InfoLocal(name, "");
               }
            }
         } else {
            ActiveSession.getInstance().screenMode = ActionController.getInstance().cmdPlayer;
            ActiveSession.getInstance().InfoBuild((byte)20);
         }
         break;
      }
      case -11: {
         // table is the menuList entry keyed by the controller cursor, and both branches read the
         // item at mainRegion's selected id, so both must exist. Example: requiredLevel 10 is met
         // when GameConfig.currentScreen is 10 or more; below that, text 77 is shown.
         Hashtable table = (Hashtable)GameData.getInstance().menuList.get(new Integer(ActionController.getInstance().cursor.currentIndex()));
         if(label.indexOf(this.menuDict.get(202)) != -1) {
            GameData.getInstance().cursorIndex = 1;
            int requiredLevel = ((ItemData)table.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).requiredLevel;
            if(GameConfig.currentScreen >= requiredLevel) {
               ActionController.getInstance().showAmountInfo();
            } else {
               GameCanvas.getInstance().showMessage(stringTable.get(77));
            }
         } else if(label.indexOf(this.menuDict.get(203)) != -1) {
            // The item's cost, read as a byte, becomes the limit of the choice dialog, along with
            // the chosen index.
            byte cost = ((ItemData)table.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).cost;
            ActionController.getInstance().openChoice(stringTable.get(79), cost, 0, index);
         }
         break;
      }
      case -6:
         // Needs the select label plus flagMap and dialogState; other labels only close. Items
         // with key below 8 are described locally, and the rest are sent as request 6 with the
         // key, the id and the dialog target's role id.
         if(label.indexOf(ActionController.getInstance().cmdSelect) != -1 && GameData.getInstance().flagMap != null && GameData.getInstance().dialogState != null) {
            ItemData item = (ItemData)GameData.getInstance().flagMap.get(new Integer(ActionController.getInstance().softKeyBar.getSelectedIndex()));
            if(item.key < 8) {
               if(item.description.equals("")) {
                  GameHud.getInstance().loadItem(GameData.getInstance().flagMap, ActionController.getInstance().softKeyBar.getSelectedIndex());
                  new DictFaceOne(item.name + (item.enhanceLevel > 0?" +" + item.enhanceLevel:""), item.color, this.menuType);
                  DictFaceOne.getInstance().countEntries();
               } else {
                  new DictFaceOne(item.name, item.color, this.menuType);
                  DictFaceOne.getInstance().layoutText(item.description);
               }
            } else {
               int targetId = GameData.getInstance().dialogState.roleId;
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendByteIntInt((byte)6, (byte)item.key, item.id, targetId);
            }
         }
         break;
      case -4:
         // Each Config2 label sends a numbered request (1 view, 2 kick, 3 info, 4 pending) with
         // the HUD's minX and WorldMap's spawnTableCount. View and info also show screen 3 and
         // open panels -90 and -91.
         if(label.indexOf(Config2.memberViewLabel) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendConditionalValue((byte)1, GameHud.getInstance().minX, WorldMap.getInstance().spawnTableCount, 0);
            ScreenManager.getInstance().showScreen((byte)3);
            ActionController.getInstance().openScreen((byte)-90, Config2.memberTitle);
         } else if(label.indexOf(Config2.memberKickLabel) != -1) {
            // The chosen map must not be the hero's own.
            if(GameHud.getInstance().minX != WorldMap.getInstance().layerCount) {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendConditionalValue((byte)2, GameHud.getInstance().minX, WorldMap.getInstance().spawnTableCount, 0);
               GameHud.getInstance().lastMember = GameHud.getInstance().minX;
            } else {
               GameCanvas.getInstance().showMessage(stringTable.get(80));
            }
         } else if(label.indexOf(Config2.memberInfoLabel) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendConditionalValue((byte)3, GameHud.getInstance().minX, WorldMap.getInstance().spawnTableCount, 0);
            ScreenManager.getInstance().showScreen((byte)3);
            ActionController.getInstance().openScreen((byte)-91, Config2.memberTitle);
         } else if(label.indexOf(Config2.memberBackLabel) != -1) {
            // Back removes screen 5, and the common close still switches to backType afterwards.
            ScreenManager.getInstance().removeScreen(5);
         } else if(label.indexOf(Config2.memberPendingLabel) != -1) {
            // actionState is set to 2 (the world view) before hasPending is consulted, whichever
            // way the check goes.
            GameHud.getInstance().actionState = 2;
            if(!GameHud.getInstance().hasPending((byte)2, WorldMap.getInstance().spawnTableCount)) {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendConditionalValue((byte)4, GameHud.getInstance().minX, WorldMap.getInstance().spawnTableCount, 0);
               GameHud.getInstance().handleCommand((byte)4);
            } else {
               GameHud.getInstance().showPending();
            }
         }
         break;
      case -3: {
         int accept = 0;
         // accept is 1 only for the first button label, which also opens the dialog; the second
         // label, or neither, sends 0. The answer goes out for the textLines entry at
         // MenuController's cursor, with its id narrowed to a short, and that entry is then
         // removed from the menu.
         if(label.indexOf(MenuController.getInstance().buttonLabels[0]) != -1) {
            accept = 1;
            GameCanvas.getInstance().setDialogOpen(true);
         } else if(label.indexOf(MenuController.getInstance().buttonLabels[1]) != -1) {
            accept = 0;
         }

         PacketSender.getInstance().sendShortByte((short)((ItemData)GameData.getInstance().textLines.elementAt(MenuController.getInstance().getCursorIndex())).id, (byte)accept);
         MenuController.getInstance().removeItem((short)MenuController.getInstance().getCursorIndex());
         break;
      }
      case -1:
         // Each role command acts on dialogState, the role the menu was opened for; the tests run
         // in this order and the first matching label wins.
         if(label.indexOf(stringTable.get(81)) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendStatusRequest();
            PacketSender.getInstance().sendModeRequest((byte)1);
         } else if(label.indexOf(this.roleDict.get(10)) != -1) {
            ScreenManager.getInstance().showScreen((byte)3);
            ActionController.getInstance().openScreen((byte)-6, GameData.getInstance().dialogState.roleName);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendTalkRequest(GameData.getInstance().dialogState.roleId);
         } else if(label.indexOf(this.roleDict.get(11)) != -1) {
            ActiveSession.getInstance().showConfirm(GameData.getInstance().dialogState.roleName);
         } else if(label.indexOf(this.roleDict.get(15)) != -1) {
            // This command and the next need the hero within range 6 of the role's tile, counting
            // the role's bodySize; out of range shows noMoneyText. The notice is itemPrefixText,
            // the command with characters 1 and 2 removed, and itemSuffixText.
            if(Hero.instance.inMoveRange(GameData.getInstance().dialogState.tileX, GameData.getInstance().dialogState.tileY, (byte)6, GameData.getInstance().dialogState.bodySize)) {
               StringBuffer buffer = new StringBuffer();
               buffer.append(this.itemPrefixText);
               buffer.append(this.roleDict.get(15).substring(0, 1));
               buffer.append(this.roleDict.get(15).substring(3));
               buffer.append(this.itemSuffixText);
               GameCanvas.getInstance().showMessage(buffer.toString());
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendTypedValueD((byte)1, GameData.getInstance().dialogState.roleId);
            } else {
               GameCanvas.getInstance().showMessage(this.noMoneyText);
            }
         } else if(label.indexOf(this.roleDict.get(12)) != -1) {
            // Allowed only when WorldMap.stage is 1 or 3; other stages show text 82 before any
            // range check.
            if(WorldMap.getInstance().stage != 1 && WorldMap.getInstance().stage != 3) {
               GameCanvas.getInstance().showMessage(stringTable.get(82));
            } else if(Hero.instance.inMoveRange(GameData.getInstance().dialogState.tileX, GameData.getInstance().dialogState.tileY, (byte)6, GameData.getInstance().dialogState.bodySize)) {
               StringBuffer buffer = new StringBuffer();
               buffer.append(this.itemPrefixText);
               buffer.append(this.roleDict.get(12).substring(0, 1));
               buffer.append(this.roleDict.get(12).substring(3));
               buffer.append(this.itemSuffixText);
               GameCanvas.getInstance().showMessage(buffer.toString());
               PacketSender.getInstance().sendTargetCommand(GameData.getInstance().dialogState.roleId, (byte)1);
            } else {
               GameCanvas.getInstance().showMessage(this.noMoneyText);
            }
         } else if(label.indexOf(this.roleDict.get(13)) != -1) {
            PacketSender.getInstance().sendBytePairText((byte)2, (byte)1, GameData.getInstance().dialogState.roleName);
         } else if(label.indexOf(this.roleDict.get(14)) != -1) {
            PacketSender.getInstance().sendLookupName(GameData.getInstance().dialogState.roleName);
         } else if(label.indexOf(this.roleDict.get(32)) != -1) {
            // Both relation requests show a delayed notice in colour 16642234, made of text 85,
            // the role's name and text 86 or 87, and then send relation type 2 or 1.
            GameCanvas.getInstance().showMessageDelayed((new StringBuffer()).append(stringTable.get(85)).append(GameData.getInstance().dialogState.roleName).append(stringTable.get(86)).toString(), 16642234);
            PacketSender.getInstance().sendRelationRequest((byte)2, GameData.getInstance().dialogState.roleId);
         } else if(label.indexOf(this.roleDict.get(33)) != -1) {
            GameCanvas.getInstance().showMessageDelayed((new StringBuffer()).append(stringTable.get(85)).append(GameData.getInstance().dialogState.roleName).append(stringTable.get(87)).toString(), 16642234);
            PacketSender.getInstance().sendRelationRequest((byte)1, GameData.getInstance().dialogState.roleId);
         } else if(label.indexOf(this.roleDict.get(16)) != -1) {
            PacketSender.getInstance().sendNameAction(GameData.getInstance().dialogState.roleName);
         } else if(label.indexOf(ActionController.getInstance().cmdRelateGroup) != -1) {
            PacketSender.getInstance().sendBytePairText((byte)2, (byte)2, GameData.getInstance().dialogState.roleName);
         }
         break;
      case 9:
         // The primary option describes the entry under the active MenuController list. State 0
         // reads scoreTable by leftMenu, 1 reads settingsTable by rightMenu, 4 reads menuTable by
         // mainRegion, and other states do nothing.
         if(label.indexOf(MenuController.getInstance().primaryOption) != -1) {
            if(MenuController.getInstance().state == 0) {
               String descText = ((ItemData)GameData.getInstance().scoreTable.get(new Integer(MenuController.getInstance().leftMenu.getSelectedId()))).description;
               String itemName = ((ItemData)GameData.getInstance().scoreTable.get(new Integer(MenuController.getInstance().leftMenu.getSelectedId()))).name;
               int color = ((ItemData)GameData.getInstance().scoreTable.get(new Integer(MenuController.getInstance().leftMenu.getSelectedId()))).color;
               if(descText.equals("")) {
                  GameHud.getInstance().loadItem(GameData.getInstance().scoreTable, MenuController.getInstance().leftMenu.getSelectedId());
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().countEntries();
               } else {
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().layoutText(descText);
               }
            } else if(MenuController.getInstance().state == 1) {
               String descText = ((ItemData)GameData.getInstance().settingsTable.get(new Integer(MenuController.getInstance().rightMenu.getSelectedId()))).description;
               String itemName = ((ItemData)GameData.getInstance().settingsTable.get(new Integer(MenuController.getInstance().rightMenu.getSelectedId()))).name;
               int color = ((ItemData)GameData.getInstance().settingsTable.get(new Integer(MenuController.getInstance().rightMenu.getSelectedId()))).color;
               if(descText.equals("")) {
                  GameHud.getInstance().loadItem(GameData.getInstance().settingsTable, MenuController.getInstance().rightMenu.getSelectedId());
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().countEntries();
               } else {
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().layoutText(descText);
               }
            } else if(MenuController.getInstance().state == 4) {
               String descText = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).description;
               String itemName = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name;
               int color = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).color;
               if(descText.equals("")) {
                  GameHud.getInstance().loadItem(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().countEntries();
               } else {
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().layoutText(descText);
               }
            }
         } else if(label.indexOf(MenuController.getInstance().mainRegionOption) != -1) {
            // allowed depends on soundVolume: when it is 0, the item must have usable 0; otherwise
            // it must have itemKind 1. Example: soundVolume 1 with itemKind 2 is refused with the
            // HUD's cancel message. An allowed stack above one asks for an amount up to count, and
            // a single item is put on the table directly.
            ItemData item = (ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()));
            int allowed = 1;
            if(GameData.getInstance().soundVolume == 0) {
               if(item.usable != 0) {
                  allowed = 0;
               }
            } else if(item.itemKind != 1) {
               allowed = 0;
            }

            if(allowed != 0) {
               if(item.count > 1) {
                  MenuController.getInstance().showAmount(ActionController.getInstance().pendingName, item.count, 1, (byte)0);
               } else {
                  putOnTable(item, (short)1);
               }
            } else {
               GameCanvas.getInstance().showMessage(GameHud.getInstance().cancelMessage);
            }
         } else if(label.indexOf(MenuController.getInstance().leftMenuOption) != -1) {
            // Removal tells the server first, then drops the local entry, sets an emptied
            // scoreTable to null, and clears menuIndex before resyncing the menu.
            if(GameData.getInstance().scoreTable != null && GameData.getInstance().scoreTable.containsKey(new Integer(MenuController.getInstance().leftMenu.getSelectedId()))) {
               ItemData item = (ItemData)GameData.getInstance().scoreTable.get(new Integer(MenuController.getInstance().leftMenu.getSelectedId()));
               PacketSender.getInstance().sendRemoveItem(item.uid, (short)MenuController.getInstance().leftMenu.getSelectedId());
               GameData.getInstance().scoreTable.remove(new Integer(MenuController.getInstance().leftMenu.getSelectedId()));
               if(GameData.getInstance().scoreTable.isEmpty()) {
                  GameData.getInstance().scoreTable = null;
               }

               MenuController.getInstance().menuIndex = -1;
               MenuController.getInstance().syncMenuState();
            }
         } else if(label.indexOf(MenuController.getInstance().centerOption) != -1) {
            // Offering money needs a non-zero Hero.money, which then becomes the amount limit.
            if(Hero.money == 0) {
               GameCanvas.getInstance().showMessage(stringTable.get(122));
            } else {
               MenuController.getInstance().showAmount(MenuController.getInstance().labelText, Hero.money, 1, (byte)0);
            }
         } else if(label.indexOf(MenuController.getInstance().secondaryOption) != -1) {
            // lockedA is set as soon as the lock request is sent. The final option needs both
            // lockedA and lockedB, showing text 123 or 124 for whichever is still false, before it
            // sends request 5 with lastTick.
            MenuController.getInstance().lockedA = true;
            PacketSender.getInstance().sendLockRequest();
         } else if(label.indexOf(MenuController.getInstance().lastOption) != -1) {
            if(!MenuController.getInstance().lockedA) {
               GameCanvas.getInstance().showMessage(stringTable.get(123));
            } else if(!MenuController.getInstance().lockedB) {
               GameCanvas.getInstance().showMessage(stringTable.get(124));
            } else {
               PacketSender.getInstance().sendTypedValueD((byte)5, GameData.getInstance().lastTick);
            }
         }
         break;
      case 10:
         // actionMode 1 works on menuTable through mainRegion. Any other mode works on
         // stateTable through region.getIndex().
         if(ActionController.getInstance().menuMode == 1) {
            if(label.indexOf(ActionController.getInstance().cmdHint) == -1 && label.indexOf(ActionController.getInstance().cmdExamine) == -1) {
               // noEquip 1 refuses at once; the break leaves the switch, so the close still runs.
               if(label.indexOf(ActionController.getInstance().cmdEquip) != -1) {
                  ItemData item = (ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()));
                  if(item.noEquip == 1) {
                     GameCanvas.getInstance().showMessage(stringTable.get(115));
                     break;
                  }

                  Logger.getInstance().log((new StringBuffer()).append("byteEquipType:").append(item.gradeType).toString());
                  // canEquip starts false and is decided by the last test that applies:
                  // requiredClass above 0 asks Role.canUse, and gradeType 10 or more then replaces
                  // that answer with Role.canEquip. Example: requiredClass 2 with gradeType 12
                  // uses only canEquip for grade 12, while requiredClass 0 with gradeType 4 stays
                  // false and the item is refused.
                  boolean canEquip = false;
                  if(item.requiredClass > 0) {
                     canEquip = Role.canUse(Hero.instance.profession, item.requiredClass);
                  }

                  if(item.gradeType >= 10) {
                     canEquip = Role.canEquip(Hero.instance.profession, item.gradeType);
                  }

                  if(canEquip) {
                     // An equippable item still needs the hero's level to be at or above
                     // requiredLevel. itemKind 2 with usable 0 asks for confirmation (action 127)
                     // instead of equipping; every other item sends request 4 with its uid.
                     if(item.requiredLevel > Hero.instance.level) {
                        GameCanvas.getInstance().showMessage(this.levelUpText);
                     } else if(item.itemKind == 2 && item.usable == 0) {
                        ScreenManager.getInstance().showScreen((byte)7);
                        MenuController.getInstance().sendAction((byte)127, stringTable.get(116), (byte)2);
                     } else {
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendOptionalValueD((byte)4, GameData.getInstance().mainRegion.getSelectedId(), item.uid);
                     }
                  } else {
                     // The refusal names the class from classType 1 to 3 first; only when
                     // classType is none of those does gradeType 1 to 5 pick a grade label. Any
                     // other values leave just skillPrefixText.
                     StringBuffer buffer = new StringBuffer();
                     buffer.append(this.skillPrefixText);
                     if(item.classType == 1) {
                        buffer.append(Role.getRoleName((byte) 1));
                     } else if(item.classType == 2) {
                        buffer.append(Role.getRoleName((byte) 2));
                     } else if(item.classType == 3) {
                        buffer.append(Role.getRoleName((byte) 3));
                     } else if(item.gradeType == 1) {
                        buffer.append(Strings.gradeLabel1);
                     } else if(item.gradeType == 2) {
                        buffer.append(Strings.gradeLabel2);
                     } else if(item.gradeType == 3) {
                        buffer.append(Strings.gradeLabel3);
                     } else if(item.gradeType == 4) {
                        buffer.append(Strings.gradeLabel4);
                     } else if(item.gradeType == 5) {
                        buffer.append(Strings.gradeLabel5);
                     }

                     GameCanvas.getInstance().showMessage(buffer.toString());
                  }
               } else if(label.indexOf(ActionController.getInstance().cmdDiscard) != -1) {
                  // The discard prompt is the trimmed command, the item name and " ?". Cases 36,
                  // 37, 38 and 39 build the same prompt with action codes 123 to 126 instead of
                  // 122.
                  StringBuffer buffer = new StringBuffer();
                  buffer.append(ActionController.getInstance().cmdDiscard.substring(0, 1));
                  buffer.append(ActionController.getInstance().cmdDiscard.substring(3));
                  buffer.append(" ");
                  buffer.append(((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name);
                  buffer.append(" ");
                  buffer.append("?");
                  ScreenManager.getInstance().showScreen((byte)7);
                  MenuController.getInstance().sendAction((byte)122, buffer.toString(), (byte)2);
               } else if(label.indexOf(ActionController.getInstance().cmdPlayer) == -1 && label.indexOf(ActionController.getInstance().cmdSlot) == -1) {
                  if(label.indexOf(ActionController.getInstance().cmdRefine) != -1) {
                     // In debug mode no request is sent. filled counts the non-zero gem slots, and
                     // slotCounts[filled] gives the figure for the next slot, so slotCounts needs
                     // at least gems.length + 1 entries. Example: gems {3, 0, 5} give filled 2, a
                     // prompt for number 3 and tail text 119; a tenth or later slot (filled + 1 of
                     // 10 or more) ends with text 120.
                     if(GameData.isDebug) {
                        byte[] equipMask = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).gems;
                        int filled = 0;

                        for(int i = 0; i < equipMask.length; ++i) {
                           if(equipMask[i] != 0) {
                              ++filled;
                           }
                        }

                        int slotCount = GameData.getInstance().slotCounts[filled];
                        ScreenManager.getInstance().showScreen((byte)7);
                        if(filled + 1 < 10) {
                           MenuController.getInstance().sendAction((byte)103, (new StringBuffer()).append(stringTable.get(117)).append(filled + 1).append(stringTable.get(118)).append(slotCount).append(stringTable.get(119)).toString(), (byte)2);
                        } else {
                           MenuController.getInstance().sendAction((byte)103, (new StringBuffer()).append(stringTable.get(117)).append(filled + 1).append(stringTable.get(118)).append(slotCount).append(stringTable.get(120)).toString(), (byte)2);
                        }
                     } else {
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendUpgradeRequest();
                     }
                  } else if(label.indexOf(ActionController.getInstance().cmdSortUp) != -1) {
                     // Both sort commands store the selected id and lastAction (1 for cmdSortUp, 2
                     // for cmdSortDown) before opening panel 11.
                     GameData.getInstance().slotIndex = GameData.getInstance().mainRegion.getSelectedId();
                     ActionController.lastAction = 1;
                     ActionController.getInstance().openScreen((byte)11, Config2.sortTitle);
                  } else if(label.indexOf(ActionController.getInstance().cmdSortDown) != -1) {
                     GameData.getInstance().slotIndex = GameData.getInstance().mainRegion.getSelectedId();
                     ActionController.getInstance();
                     ActionController.lastAction = 2;
                     ActionController.getInstance().openScreen((byte)11, Config2.sortTitle);
                  } else if(label.indexOf(ActionController.getInstance().cmdDestroy) != -1) {
                     // Destroy sends the item's id, while equip here and the use commands in cases
                     // 36 to 39 send its uid.
                     int itemId = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).id;
                     PacketSender.getInstance().sendOptionalValueD((byte)7, GameData.getInstance().mainRegion.getSelectedId(), itemId);
                  }
               } else {
                  // The player and slot commands hand the menu mode and the selected id to
                  // ActiveSession.insertFace.
                  ActiveSession.getInstance().insertFace(ActionController.getInstance().menuMode, GameData.getInstance().mainRegion.getSelectedId());
               }
            } else {
               String itemName = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name;
               int color;
               if(((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).colorFlag == 0) {
                  color = 6579300;
               } else {
                  color = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).color;
               }

               String descText = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).description;
               byte plusLevel = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).enhanceLevel;
               if(descText.equals("")) {
                  GameHud.getInstance().loadItem(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
                  new DictFaceOne(itemName + (plusLevel > 0?" +" + plusLevel:""), color, this.menuType);
                  DictFaceOne.getInstance().countEntries();
               } else {
                  new DictFaceOne(itemName, color, this.menuType);
                  DictFaceOne.getInstance().layoutText(descText);
               }
            }
         } else {
            // Any menuMode other than 1 works on stateTable at the soft-key bar's selected index,
            // and the hint and take branches need that entry. Items with key below 8 are handled
            // locally or by uid, and the others by key and id.
            ItemData item = (ItemData)GameData.getInstance().stateTable.get(new Integer(ActionController.getInstance().softKeyBar.getSelectedIndex()));
            if(label.indexOf(ActionController.getInstance().cmdHint) != -1) {
               if(item.key < 8) {
                  if(item.description.equals("")) {
                     GameHud.getInstance().loadItem(GameData.getInstance().stateTable, ActionController.getInstance().softKeyBar.getSelectedIndex());
                     new DictFaceOne(item.name + (item.enhanceLevel > 0?" +" + item.enhanceLevel:""), item.color, this.menuType);
                     DictFaceOne.getInstance().countEntries();
                  } else {
                     new DictFaceOne(item.name, item.color, this.menuType);
                     DictFaceOne.getInstance().layoutText(item.description);
                  }
               } else {
                  GameCanvas.getInstance().setDialogOpen(true);
                  PacketSender.getInstance().sendByteIntInt((byte)5, (byte)item.key, item.id, 0);
               }
            } else if(label.indexOf(ActionController.getInstance().cmdTake) != -1) {
               // The pack counts as full only when menuTable exists, is non-empty and has reached
               // the bag size (moveDirection). A null or empty pack always passes, even with a size of 0.
               if(GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty() && GameData.getInstance().menuTable.size() >= GameData.getInstance().moveDirection) {
                  GameCanvas.getInstance().showMessage(this.fullListText);
               } else {
                  GameCanvas.getInstance().setDialogOpen(true);
                  if(item.key < 8) {
                     PacketSender.getInstance().sendOptionalValueD((byte)2, ActionController.getInstance().softKeyBar.getSelectedIndex(), item.uid);
                  } else {
                     PacketSender.getInstance().sendByteIntInt((byte)4, (byte)item.key, item.id, 0);
                  }
               }
            } else if(label.indexOf(ActionController.getInstance().cmdPlayer) != -1 || label.indexOf(ActionController.getInstance().cmdSlot) != -1) {
               ActiveSession.getInstance().insertFace(ActionController.getInstance().menuMode, (byte) ActionController.getInstance().softKeyBar.getSelectedIndex());
            }
         }
         break;
      case 34:
         // Everything here needs regionList to be set, but the target itself comes from GameData
         // fields: sessionId as the name, retryLimit as the id, isWaiting to choose between them,
         // and volume as the member's rank.
         if(GameData.getInstance().regionList != null) {
            String name = GameData.getInstance().sessionId;
            int targetId = GameData.getInstance().retryLimit;
            boolean waiting = GameData.getInstance().isWaiting;
            byte rank = GameData.getInstance().volume;
            if(label.indexOf(ActionController.getInstance().cmdOk) != -1) {
               new DictFaceOne(ActionController.getInstance().okText, 0, this.menuType);
               if(waiting) {
                  PacketSender.getInstance().sendIdOrName((byte)1, targetId, "");
               } else {
                  PacketSender.getInstance().sendIdOrName((byte)2, 0, name);
               }
            } else if(label.indexOf(ActionController.getInstance().cmdMark) != -1) {
               ActiveSession.getInstance().screenMode = ActionController.getInstance().cmdMark;
               ActiveSession.getInstance().InfoBuild((byte)20);
            } else if(label.indexOf(ActionController.getInstance().cmdDetail) != -1) {
               ActiveSession.getInstance().showConfirm(name);
            } else if(label.indexOf(ActionController.getInstance().cmdQuery) != -1) {
               PacketSender.getInstance().sendLookupName(name);
            } else if(label.indexOf(ActionController.getInstance().cmdRelateFriend) != -1) {
               PacketSender.getInstance().sendBytePairText((byte)2, (byte)1, name);
            } else if(label.indexOf(ActionController.getInstance().cmdRelateGroup) != -1) {
               PacketSender.getInstance().sendBytePairText((byte)2, (byte)2, name);
            } else if(label.indexOf(ActionController.getInstance().cmdTeamMenu) != -1) {
               // formation 1 refuses with text 91. formation 3 offers, for anyone other than the
               // hero, promote for rank 1, demote for rank 2 and always expel, then adds upgrade
               // in every case; formation 2 offers only expel, and other values give an empty
               // list. The list reopens this panel as a submenu that keeps menuType 34, so the
               // picked command comes back into this case.
               if(Hero.instance.formation == 1) {
                  GameCanvas.getInstance().showMessage(stringTable.get(91));
               } else {
                  Vector options = new Vector();
                  if(Hero.instance.formation == 3) {
                     if(!name.equals(Hero.instance.roleName)) {
                        if(rank == 1) {
                           options.addElement(ActionController.getInstance().cmdPromote);
                        }

                        if(rank == 2) {
                           options.addElement(ActionController.getInstance().cmdDemote);
                        }

                        options.addElement(ActionController.getInstance().cmdExpel);
                     }

                     options.addElement(ActionController.getInstance().cmdUpgrade);
                  } else if(Hero.instance.formation == 2) {
                     options.addElement(ActionController.getInstance().cmdExpel);
                  }

                  String[] items = new String[options.size()];

                  for(short i = 0; i < options.size(); ++i) {
                     items[i] = (String)options.elementAt(i);
                  }

                  closeAfter = 0;
                  this.init();
                  this.show((byte)5, this.menuType, items);
               }
            } else if(label.indexOf(ActionController.getInstance().cmdLeaveTeam) != -1) {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendSearchRefresh();
            } else if(label.indexOf(ActionController.getInstance().cmdDonate) != -1) {
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction(this.menuType, (new StringBuffer()).append(stringTable.get(92)).append(Hero.instance.money).append(stringTable.get(93)).toString(), (byte)2);
               // pendingAction records which confirmation is open: 0 donate, 1 promote, 2 demote,
               // 3 expel, 4 upgrade.
               GameData.getInstance().pendingAction = 0;
            } else if(label.indexOf(ActionController.getInstance().cmdPromote) != -1) {
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction(this.menuType, (new StringBuffer()).append(stringTable.get(94)).append(name).append(stringTable.get(95)).toString(), (byte)2);
               GameData.getInstance().pendingAction = 1;
            } else if(label.indexOf(ActionController.getInstance().cmdDemote) != -1) {
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction(this.menuType, (new StringBuffer()).append(stringTable.get(94)).append(name).append(stringTable.get(96)).toString(), (byte)2);
               GameData.getInstance().pendingAction = 2;
            } else if(label.indexOf(ActionController.getInstance().cmdExpel) != -1) {
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction(this.menuType, (new StringBuffer()).append(stringTable.get(94)).append(name).append(stringTable.get(97)).toString(), (byte)2);
               GameData.getInstance().pendingAction = 3;
            } else if(label.indexOf(ActionController.getInstance().cmdUpgrade) != -1) {
               // Upgrade is refused with text 98 once facing is 3 or more. Otherwise the prompt
               // shows facing + 1 and the entries at facing - 1 of skillIds and statValues; for
               // example, facing 2 shows 3 and reads index 1.
               if(Hero.instance.facing >= 3) {
                  GameCanvas.getInstance().showMessage(stringTable.get(98));
               } else {
                  ScreenManager.getInstance().showScreen((byte)7);
                  MenuController.getInstance().sendAction(this.menuType, (new StringBuffer()).append(stringTable.get(99)).append(Hero.instance.facing + 1).append(stringTable.get(100)).append("(").append(Hero.instance.skillIds[Hero.instance.facing - 1]).append(stringTable.get(101)).append(")").append(stringTable.get(102)).append(Hero.instance.statValues[Hero.instance.facing - 1]).append(stringTable.get(103)).toString(), (byte)2);
                  GameData.getInstance().pendingAction = 4;
               }
            }
         }
         break;
      case 35: {
         SlotEntry member = null;
         // member stays null without messageQueue. The branches that read member.id or member.name
         // need it set.
         if(GameData.getInstance().messageQueue != null) {
            member = (SlotEntry)GameData.getInstance().messageQueue.elementAt(ActionController.getInstance().indexOfLevel((byte) ActionController.getInstance().activeSlot, GameData.getInstance().messageQueue));
         }

         // Invite, leave, accept and reject send group actions 5, 7, 3 and 4 with the member's id;
         // refresh and info do not read member.
         if(label.indexOf(ActionController.getInstance().cmdOk) != -1) {
            new DictFaceOne(ActionController.getInstance().okText, 0, this.menuType);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendIdOrName((byte)1, member.id, "");
         } else if(label.indexOf(ActionController.getInstance().cmdQuery) != -1) {
            ActiveSession.getInstance().screenMode = ActionController.getInstance().cmdQuery;
            ActiveSession.getInstance().InfoBuild((byte)20);
         } else if(label.indexOf(ActionController.getInstance().cmdGroupInvite) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendGroupAction((byte)5, member.id);
         } else if(label.indexOf(ActionController.getInstance().cmdGroupLeave) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendGroupAction((byte)7, member.id);
         } else if(label.indexOf(ActionController.getInstance().cmdGroupRefresh) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendGroupQuery();
         } else if(label.indexOf(ActionController.getInstance().cmdGroupAccept) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendGroupAction((byte)3, member.id);
         } else if(label.indexOf(ActionController.getInstance().cmdGroupReject) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendGroupAction((byte)4, member.id);
         } else if(label.indexOf(ActionController.getInstance().cmdGroupInfo) != -1) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(stringTable.get(112));
            ScreenManager.getInstance().showScreen((byte)7);
            MenuController.getInstance().sendAction(this.menuType, buffer.toString(), (byte)2);
         } else if(label.indexOf(ActionController.getInstance().cmdRelateFriend) != -1) {
            PacketSender.getInstance().sendBytePairText((byte)2, (byte)1, member.name);
         } else if(label.indexOf(ActionController.getInstance().cmdDetail) != -1) {
            ActiveSession.getInstance().showConfirm(member.name);
         }
         break;
      }
      case 36:
         // The hint and examine labels both show the selected bag item through showSelectedItem;
         // every other label works on the menuTable entry at mainRegion's selected id.
         if(label.indexOf(ActionController.getInstance().cmdHint) == -1 && label.indexOf(ActionController.getInstance().cmdExamine) == -1) {
            if(label.indexOf(ActionController.getInstance().cmdUseSlot) != -1) {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendFlaggedValue((byte)2, GameData.getInstance().mainRegion.getSelectedId(), ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).uid);
            } else if(label.indexOf(ActionController.getInstance().cmdShowDetail) != -1) {
               // showDetail receives the item's name, hint and colour, not the description that
               // showSelectedItem uses.
               ActionController.getInstance().showDetail(((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name, ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).hint, ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).color);
            } else if(label.indexOf(ActionController.getInstance().cmdDiscard) != -1) {
               StringBuffer buffer = new StringBuffer();
               buffer.append(ActionController.getInstance().cmdDiscard.substring(0, 1));
               buffer.append(ActionController.getInstance().cmdDiscard.substring(3));
               buffer.append(" ");
               buffer.append(((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name);
               buffer.append(" ");
               buffer.append("?");
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction((byte)123, buffer.toString(), (byte)2);
            } else if(label.indexOf(ActionController.getInstance().cmdSlot) != -1) {
               ActiveSession.getInstance().insertTag(this.menuType, GameData.getInstance().mainRegion.getSelectedId());
            }
         } else {
            this.showSelectedItem();
         }
         break;
      case 37:
         if(label.indexOf(ActionController.getInstance().cmdHint) == -1 && label.indexOf(ActionController.getInstance().cmdExamine) == -1) {
            if(label.indexOf(ActionController.getInstance().cmdDiscard) != -1) {
               StringBuffer buffer = new StringBuffer();
               buffer.append(ActionController.getInstance().cmdDiscard.substring(0, 1));
               buffer.append(ActionController.getInstance().cmdDiscard.substring(3));
               buffer.append(" ");
               buffer.append(((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name);
               buffer.append(" ");
               buffer.append("?");
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction((byte)124, buffer.toString(), (byte)2);
            } else if(label.indexOf(ActionController.getInstance().cmdSlot) != -1) {
               ActiveSession.getInstance().insertTag(this.menuType, GameData.getInstance().mainRegion.getSelectedId());
            }
         } else {
            this.showSelectedItem();
         }
         break;
      case 38: {
         ItemData item = (ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()));
         if(label.indexOf(ActionController.getInstance().cmdHint) == -1 && label.indexOf(ActionController.getInstance().cmdExamine) == -1) {
            if(label.indexOf(ActionController.getInstance().cmdUseSlot) != -1) {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendOptionalValueC((byte)2, GameData.getInstance().mainRegion.getSelectedId(), item.uid);
            } else if(label.indexOf(ActionController.getInstance().cmdShowDetail) != -1) {
               ActionController.getInstance().showDetail(item.name, item.hint, item.color);
            } else if(label.indexOf(ActionController.getInstance().cmdDiscard) != -1) {
               StringBuffer buffer = new StringBuffer();
               buffer.append(ActionController.getInstance().cmdDiscard.substring(0, 1));
               buffer.append(ActionController.getInstance().cmdDiscard.substring(3));
               buffer.append(" ");
               buffer.append(item.name);
               buffer.append(" ");
               buffer.append("?");
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction((byte)125, buffer.toString(), (byte)2);
            } else if(label.indexOf(ActionController.getInstance().cmdSlot) != -1) {
               ActiveSession.getInstance().insertTag(this.menuType, GameData.getInstance().mainRegion.getSelectedId());
            }
         } else {
            this.showSelectedItem();
         }
         break;
      }
      case 39:
         if(label.indexOf(ActionController.getInstance().cmdHint) == -1 && label.indexOf(ActionController.getInstance().cmdExamine) == -1) {
            if(label.indexOf(ActionController.getInstance().cmdUseSlot) != -1) {
               GameCanvas.getInstance().setDialogOpen(true);
               // The use request carries the selected id, the item's uid, Hero.defaultSpeed and 3;
               // destroy below uses the same call with 6, -1 and 0.
               PacketSender sender = PacketSender.getInstance();
               byte selectedId = GameData.getInstance().mainRegion.getSelectedId();
               int itemId = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).uid;
               sender.sendMoveAmounts((byte)2, selectedId, itemId, Hero.defaultSpeed, (byte)3);
            } else if(label.indexOf(ActionController.getInstance().cmdShowDetail) != -1) {
               ActionController.getInstance().showDetail(((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name, ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).hint, ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).color);
            } else if(label.indexOf(ActionController.getInstance().cmdDiscard) != -1) {
               StringBuffer buffer = new StringBuffer();
               buffer.append(ActionController.getInstance().cmdDiscard.substring(0, 1));
               buffer.append(ActionController.getInstance().cmdDiscard.substring(3));
               buffer.append(" ");
               buffer.append(((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name);
               buffer.append(" ");
               buffer.append("?");
               ScreenManager.getInstance().showScreen((byte)7);
               MenuController.getInstance().sendAction((byte)126, buffer.toString(), (byte)2);
            } else if(label.indexOf(ActionController.getInstance().cmdSlot) != -1) {
               ActiveSession.getInstance().insertTag(this.menuType, GameData.getInstance().mainRegion.getSelectedId());
            } else if(label.indexOf(ActionController.getInstance().cmdDestroy) != -1) {
               int itemId = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).uid;
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendMoveAmounts((byte)6, GameData.getInstance().mainRegion.getSelectedId(), itemId, -1, (byte)0);
            }
         } else {
            this.showSelectedItem();
         }
         break;
      case 42:
         if(label.indexOf(ActionController.getInstance().cmdTreeOpen) != -1) {
            ActiveSession.getInstance().InfoBuild((byte)40);
         } else if(label.indexOf(ActionController.getInstance().cmdDetail) != -1) {
            String targetName;
            // Every command here names its target the same way: targetName when it is set and
            // non-empty, otherwise fallbackName.
            if(ActionController.getInstance().targetName != null && !ActionController.getInstance().targetName.equals("")) {
               targetName = ActionController.getInstance().targetName;
            } else {
               targetName = ActionController.getInstance().fallbackName;
            }

            ActiveSession.getInstance().showConfirm(targetName);
         } else if(label.indexOf(ActionController.getInstance().cmdTreeFilter) != -1) {
            int filter = 0;
            // rowCount maps to filter as 6 → 0, 4 → 4, 2 → 10, 5 → 3, 3 → 2 and 1 → 1. Any other
            // mode gives 0.
            if(GameData.getInstance().rowCount == 6) {
               filter = 0;
            } else if(GameData.getInstance().rowCount == 4) {
               filter = 4;
            } else if(GameData.getInstance().rowCount == 2) {
               filter = 10;
            } else if(GameData.getInstance().rowCount == 5) {
               filter = 3;
            } else if(GameData.getInstance().rowCount == 3) {
               filter = 2;
            } else if(GameData.getInstance().rowCount == 1) {
               filter = 1;
            }

            GameData.getInstance().facing = (byte)filter;
            ActiveSession.getInstance().InfoBuild((byte)40);
         } else if(label.indexOf(this.roleDict.get(13)) != -1) {
            String targetName;
            if(ActionController.getInstance().targetName != null && !ActionController.getInstance().targetName.equals("")) {
               targetName = ActionController.getInstance().targetName;
            } else {
               targetName = ActionController.getInstance().fallbackName;
            }

            PacketSender.getInstance().sendBytePairText((byte)2, (byte)1, targetName);
         } else if(label.indexOf(ActionController.getInstance().cmdRelateGroup) != -1) {
            String targetName;
            if(ActionController.getInstance().targetName != null && !ActionController.getInstance().targetName.equals("")) {
               targetName = ActionController.getInstance().targetName;
            } else {
               targetName = ActionController.getInstance().fallbackName;
            }

            PacketSender.getInstance().sendBytePairText((byte)2, (byte)2, targetName);
         } else if(label.indexOf(ActionController.getInstance().cmdRelateGuild) != -1) {
            String targetName;
            if(ActionController.getInstance().targetName != null && !ActionController.getInstance().targetName.equals("")) {
               targetName = ActionController.getInstance().targetName;
            } else {
               targetName = ActionController.getInstance().fallbackName;
            }

            PacketSender.getInstance().sendBytePairText((byte)2, (byte)3, targetName);
         } else if(label.indexOf(ActionController.getInstance().cmdQuery) != -1) {
            String targetName;
            if(ActionController.getInstance().targetName != null && !ActionController.getInstance().targetName.equals("")) {
               targetName = ActionController.getInstance().targetName;
            } else {
               targetName = ActionController.getInstance().fallbackName;
            }

            PacketSender.getInstance().sendLookupName(targetName);
         } else if(label.indexOf(ActionController.getInstance().cmdMark) != -1) {
            String targetName;
            if(ActionController.getInstance().targetName != null && !ActionController.getInstance().targetName.equals("")) {
               targetName = ActionController.getInstance().targetName;
            } else {
               targetName = ActionController.getInstance().fallbackName;
            }

            PacketSender.getInstance().sendNameAction(targetName);
         } else if(label.indexOf(ActionController.getInstance().cmdJump) != -1) {
            String jumpTarget = "";
            if(ActionController.getInstance().jumpTarget != null && !ActionController.getInstance().jumpTarget.equals("")) {
               jumpTarget = ActionController.getInstance().jumpTarget;
            }

            // A line without links leaves jumpTarget empty, and nothing opens. Otherwise it starts
            // with the link count: 1 sends the number between the first "F" and the first "[", so
            // "1F25[..." sends 25. Larger counts pass the whole text to openText.
            if(jumpTarget.length() > 0 && Integer.parseInt(jumpTarget.substring(0, 1)) <= 1) {
               GameCanvas.getInstance().setDialogOpen(true);
               int targetId = Integer.parseInt(jumpTarget.substring(jumpTarget.indexOf("F") + 1, jumpTarget.indexOf("[")));
               PacketSender.getInstance().sendJumpRequest(targetId);
            } else if(jumpTarget.length() > 0) {
               ActionController.getInstance().openText(jumpTarget);
            }
         } else if(label.indexOf(ActionController.getInstance().cmdPlace) != -1) {
            String targetName;
            if(ActionController.getInstance().targetName != null && !ActionController.getInstance().targetName.equals("")) {
               targetName = ActionController.getInstance().targetName;
            } else {
               targetName = ActionController.getInstance().fallbackName;
            }

            ActiveSession.getInstance().InfoLocal(targetName, "");
         } else if(label.indexOf(ActionController.getInstance().cmdProfile) != -1) {
            String targetName;
            if(ActionController.getInstance().targetName != null && !ActionController.getInstance().targetName.equals("")) {
               targetName = ActionController.getInstance().targetName;
            } else {
               targetName = ActionController.getInstance().fallbackName;
            }

            ActiveSession.getInstance().InfoText(targetName);
         } else if(label.indexOf(ActionController.getInstance().cmdOk) != -1) {
            String targetName;
            if(ActionController.getInstance().targetName != null && !ActionController.getInstance().targetName.equals("")) {
               targetName = ActionController.getInstance().targetName;
            } else {
               targetName = ActionController.getInstance().fallbackName;
            }

            new DictFaceOne(ActionController.getInstance().okText, 0, this.menuType);
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendBytePairText((byte)2, (byte)0, targetName);
         } else if(label.indexOf(ActionController.getInstance().cmdTreeBack) != -1) {
            ActiveSession.getInstance().InfoBuild((byte)40);
         } else if(label.indexOf(ActionController.getInstance().cmdTreeClear) != -1) {
            // drop the cached list of the current tree mode
            if(GameData.getInstance().rowCount == 0) {
               if(GameData.getInstance().weaponList != null) {
                  GameData.getInstance().weaponList = null;
               }
            } else if(GameData.getInstance().rowCount == 2) {
               if(GameData.getInstance().doorList != null) {
                  GameData.getInstance().doorList = null;
               }
            } else if(GameData.getInstance().rowCount == 6) {
               if(GameData.getInstance().spellList != null) {
                  GameData.getInstance().spellList = null;
               }
            } else if(GameData.getInstance().rowCount == 5) {
               if(GameData.getInstance().armorList != null) {
                  GameData.getInstance().armorList = null;
               }
            } else if(GameData.getInstance().rowCount == 4) {
               if(GameData.getInstance().potionList != null) {
                  GameData.getInstance().potionList = null;
               }
            } else if(GameData.getInstance().rowCount == 1) {
               if(GameData.getInstance().eventList != null) {
                  GameData.getInstance().eventList = null;
               }
            } else if(GameData.getInstance().rowCount == 3) {
               if(GameData.getInstance().questList != null) {
                  GameData.getInstance().questList = null;
               }
            } else if(GameData.getInstance().rowCount == 7 && GameData.getInstance().npcList != null) {
               GameData.getInstance().npcList = null;
            }
         }
         break;
      case 45:
         // Needs a non-empty menuTable. All four commands open the dialog and send the item's key
         // and id, with request codes 2, 5, 3 and 7.
         if(GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty()) {
            ItemData item = (ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()));
            if(label.indexOf(ActionController.getInstance().cmdEquip) != -1) {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendByteIntInt((byte)2, (byte)item.key, item.id, 0);
            } else if(label.indexOf(ActionController.getInstance().cmdHint) != -1) {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendByteIntInt((byte)5, (byte)item.key, item.id, 0);
            } else if(label.indexOf(ActionController.getInstance().cmdDiscard) != -1) {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendByteIntInt((byte)3, (byte)item.key, item.id, 0);
               // The entry is removed under the selected id, the same key the lookup above used.
               GameData.getInstance().menuTable.remove(new Integer(GameData.getInstance().mainRegion.getSelectedId()));
            } else if(label.indexOf(ActionController.getInstance().cmdDestroy) != -1) {
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendByteIntInt((byte)7, (byte)item.key, item.id, 0);
            }
         }
         break;
      case 61:
         // finished marks that a previous OK here left a popup; it is reset first so that the next
         // popup starts clean.
         if(ActionController.getInstance().finished) {
            ActionController.getInstance().finished = false;
            DictFaceOne.getInstance().reset();
         }

         if(label.indexOf(ActionController.getInstance().cmdOk) != -1) {
            // cursorState picks the list: 0 is bulletList and 1 is particleList, both with flags
            // 1, 4, 2. State 2 shows the reward title with flags 1, 100, 2, and lays out the
            // reward description only when rewardList has an entry at the cursor.
            if(ActionController.getInstance().cursorState == 0) {
               new DictFaceOne(((ItemRef)GameData.getInstance().bulletList.elementAt(ActionController.getInstance().getCursorIndex())).name, 0, this.menuType);
               DictFaceOne.getInstance().layoutText(((ItemRef)GameData.getInstance().bulletList.elementAt(ActionController.getInstance().getCursorIndex())).description);
               DictFaceOne.getInstance().setFlags(1, 4, 2);
               ActionController.getInstance().finished = true;
            } else if(ActionController.getInstance().cursorState == 1) {
               new DictFaceOne(((ItemRef)GameData.getInstance().particleList.elementAt(ActionController.getInstance().getCursorIndex())).name, 0, this.menuType);
               DictFaceOne.getInstance().layoutText(((ItemRef)GameData.getInstance().particleList.elementAt(ActionController.getInstance().getCursorIndex())).description);
               DictFaceOne.getInstance().setFlags(1, 4, 2);
               ActionController.getInstance().finished = true;
            } else if(ActionController.getInstance().cursorState == 2) {
               new DictFaceOne(Config2.rewardTitle, 0, this.menuType);
               DictFaceOne.getInstance().setFlags(1, 100, 2);
               short selected = ActionController.getInstance().getCursorIndex();
               if(GameData.getInstance().rewardList != null && GameData.getInstance().rewardList.size() > selected) {
                  ItemData reward = (ItemData)GameData.getInstance().rewardList.elementAt(selected);
                  DictFaceOne.getInstance().layoutText(reward.description);
               }
            }
         } else if(label.indexOf(ActionController.getInstance().cmdShowDetail) != -1) {
            if(ActionController.getInstance().cursorState == 0) {
               ActionController.getInstance().showDetail(((QuestEntry)GameData.getInstance().firstTabList.elementAt(ActionController.getInstance().getCursorIndex())).title, ((QuestEntry)GameData.getInstance().firstTabList.elementAt(ActionController.getInstance().getCursorIndex())).hint, 0);
            } else {
               ActionController.getInstance().showDetail(((QuestEntry)GameData.getInstance().secondTabList.elementAt(ActionController.getInstance().getCursorIndex())).title, ((QuestEntry)GameData.getInstance().secondTabList.elementAt(ActionController.getInstance().getCursorIndex())).hint, 0);
            }
         } else if(label.indexOf(ActionController.getInstance().cmdUseSlot) != -1) {
            // A busy hero gets maxLevelText. Otherwise, when useSkillItem returns true, the
            // controller's return screen is shown, and the common close then also shows backType.
            if(!Hero.instance.busy) {
               if(Hero.instance.useSkillItem(ActionController.getInstance().getCursorIndex())) {
                  ScreenManager.getInstance().showScreen((int)ActionController.getInstance().returnScreen);
               }
            } else {
               GameCanvas.getInstance().showMessage(this.maxLevelText);
            }
         } else if(label.indexOf(ActionController.getInstance().cmdTrack) != -1) {
            // Tracking sets the flag, resets QuestTracker and puts soft keys 1, 0, 2 on the
            // controller.
            ActionController.getInstance().tracking = true;
            QuestTracker.reset();
            ActionController.getInstance().setSoftKeys(1, 0, 2);
         } else if(label.indexOf(ActionController.getInstance().cmdAbandon) != -1) {
            ScreenManager.getInstance().showScreen((byte)7);
            MenuController.getInstance().sendAction(this.menuType, stringTable.get(88), (byte)2);
         } else if(label.indexOf(ActionController.getInstance().cmdSubmit) != -1) {
            GameCanvas.getInstance().setDialogOpen(true);
            // The cursor index is narrowed to a byte for the submit request.
            PacketSender.getInstance().sendIntPair(0, (byte)ActionController.getInstance().getCursorIndex());
         }
         break;
      case 63:
         if(label.indexOf(ActionController.getInstance().cmdOk) != -1) {
            // The cache is cleared and the cursor saved, for the way back from the quest's panel
            // (-127), before its two detail requests, 1 then 2, for the same quest id.
            GameData.getInstance().roomCache = null;
            ActionController.getInstance().savedCol = (byte)ActionController.getInstance().selectedIndex;
            ActionController.getInstance().savedRow = (byte)ActionController.getInstance().scrollOffset2;
            GameData.getInstance().returnPending = true;
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendRoomAction((byte)1, ((ItemEntry)GameData.getInstance().exitList.elementAt(ActionController.getInstance().getCursorIndex())).id);
            PacketSender.getInstance().sendRoomAction((byte)2, ((ItemEntry)GameData.getInstance().exitList.elementAt(ActionController.getInstance().getCursorIndex())).id);
            ActionController.getInstance().openScreen((byte)-127, ((ItemEntry)GameData.getInstance().exitList.elementAt(ActionController.getInstance().getCursorIndex())).title);
         } else if(label.indexOf(ActionController.getInstance().cmdBuyRoom) != -1) {
            // The purchase prompt is equipPrefixText, the room name and " ?". It is passed with
            // the room's cost, the chosen index as a short, and 1 and -1 to openMessage.
            StringBuffer buffer = new StringBuffer();
            buffer.append(this.equipPrefixText);
            buffer.append(" ");
            buffer.append(((RoomEntry)GameData.getInstance().roomList.elementAt(ActionController.getInstance().getCursorIndex())).name);
            buffer.append(" ");
            buffer.append("?");
            ActionController.getInstance().openMessage(buffer.toString(), ((RoomEntry)GameData.getInstance().roomList.elementAt(ActionController.getInstance().getCursorIndex())).cost, (short)index, (byte)1, -1);
         } else if(label.indexOf(this.menuDict.get(217)) != -1) {
            // Joining is refused with text 90 while the HUD is locked. Otherwise the dialog flag
            // is set, the join request is sent, and the flag is set false again right after, so
            // the join leaves no dialog open.
            if(GameHud.getInstance().locked) {
               GameCanvas.getInstance().showMessage(stringTable.get(90));
            } else {
               GameCanvas.getInstance().setDialogOpen(true);
               GameCanvas.getInstance().setDialogOpen(true);
               PacketSender.getInstance().sendRoomJoin((byte)1, ((RoomEntry)GameData.getInstance().roomList.elementAt(ActionController.getInstance().getCursorIndex())).id);
               GameCanvas.getInstance().setDialogOpen(false);
            }
         } else if(label.indexOf(ActionController.getInstance().cmdLeaveRoom) != -1) {
            // Leaving shows screens 3 and then 4 and moves the hero to the room's tile;
            // currentRoom is read for its tile before it is set to null.
            ScreenManager.getInstance().showScreen(3);
            ScreenManager.getInstance().showScreen(4);
            GameHud.getInstance().requestMoveTo(GameData.getInstance().currentRoom.tileX, GameData.getInstance().currentRoom.tileY);
            GameData.getInstance().currentRoom = null;
         }
         break;
      default:
         break;
      }

      if(closeAfter != 0) {
         ScreenManager.getInstance().showScreen((int)this.backType);
      }

   }

   /**
    * Puts count of the bag item on the trade table (the hero's grid, scoreTable). scoreTable is
    * created on first use and holds at most 6 entries. The server is told before the local copy is
    * added.
    */
   static void putOnTable(ItemData item, short count) {
      if(GameData.getInstance().scoreTable == null) {
         GameData.getInstance().scoreTable = new Hashtable();
      }

      // A full table (6 entries) shows text 120 and adds nothing. The first argument of the add
      // request is GameData.soundVolume, the same value that case 9 uses to decide what may be
      // added.
      if(GameData.getInstance().scoreTable.size() < 6) {
         PacketSender.getInstance().sendAddItem(GameData.getInstance().soundVolume, item.uid, (short)item.slot, count);
         MenuController.getInstance().addCardCopy(GameData.getInstance().scoreTable, item, count);
         // menuIndex -1 followed by syncMenuState refreshes the menus after the change, as the
         // removal path in case 9 does.
         MenuController.getInstance().menuIndex = -1;
         MenuController.getInstance().syncMenuState();
      } else {
         GameCanvas.getInstance().showMessage(stringTable.get(120));
      }
   }

   /**
    * Gives the same display as the hint path of menuType 10 with menuMode 1. The entry at
    * mainRegion's selected id must exist in menuTable, the title gets " +level" only when the
    * description is empty, and colorFlag 0 forces colour 6579300.
    */
   private void showSelectedItem() {
      String itemName = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).name;
      int color;
      if(((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).colorFlag == 0) {
         color = 6579300;
      } else {
         color = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).color;
      }

      String descText = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).description;
      byte plusLevel = ((ItemData)GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()))).enhanceLevel;
      if(descText.equals("")) {
         GameHud.getInstance().loadItem(GameData.getInstance().menuTable, GameData.getInstance().mainRegion.getSelectedId());
         new DictFaceOne(itemName + (plusLevel > 0?" +" + plusLevel:""), color, this.menuType);
         DictFaceOne.getInstance().countEntries();
      } else {
         new DictFaceOne(itemName, color, this.menuType);
         DictFaceOne.getInstance().layoutText(descText);
      }
   }

   /**
    * Numbers the labels from 1, so the first item reads "1." followed by its text, and measures
    * each label with GameConfig.defaultFont, prefix included. items must not be null, since its
    * length is read at once.
    */
   public void setItems(String[] items) {
      this.itemTexts = new String[items.length];
      int maxWidth = 0;

      for(byte i = 0; i < this.itemTexts.length; ++i) {
         this.itemTexts[i] = (new StringBuffer()).append(i + 1).append(".").append(items[i]).toString();
         int width = GameConfig.defaultFont.stringWidth(this.itemTexts[i]);
         if(maxWidth < width) {
            maxWidth = width;
         }
      }

      short[] bounds = new short[4];
      // itemBounds is laid out as [0] total height, [1] widest label, [2] y of the first row and
      // [3] x of the labels. This is not the x, y, width, height order that computeBounds returns.
      // The height counts one row more than there are items. Example: 3 items, fontHeight 12,
      // widest label 60, platform 320 and screenWidth 240 give {68, 60, 139, 90}.
      bounds[0] = (short)((this.itemTexts.length + 1) * (GameConfig.fontHeight + 5));
      bounds[1] = (short)maxWidth;
      bounds[2] = (short)((GameConfig.screenHeight - (short)(this.itemTexts.length * (GameConfig.fontHeight + 5))) / 2 + 5);
      bounds[3] = (short)((GameConfig.screenWidth - bounds[1]) / 2);
      this.itemBounds = bounds;
      // frameBounds is computed after itemBounds is replaced, because computeBounds reads
      // itemBounds.
      this.frameBounds = this.computeBounds();
   }

   /**
    * Recomputes the frame from itemBounds on each paint rather than reading frameBounds, so the
    * two agree as long as itemBounds is unchanged since setItems. The four colours go to
    * DrawUtil.drawPanel with its last flag set to true.
    */
   public void drawFrame(Graphics g) {
      short[] bounds = this.computeBounds();
      short width = bounds[2];
      short height = bounds[3];
      int[] colors = new int[]{6494722, 16777215, 16763066, 11370322};
      DrawUtil.drawPanel(bounds[0], bounds[1], width, height, colors, true);
   }

   public short[] computeBounds() {
      // The frame is 1.5 times the widest label wide and itemBounds[0] high. It is centred using
      // screenWidth as the width and platform as the height. Continuing the example in setItems: {75,
      // 126, 90, 68}, with each division truncated.
      short width = (short)(this.itemBounds[1] * 3 / 2);
      short height = this.itemBounds[0];
      short x = (short)((GameConfig.screenWidth - width) / 2);
      short y = (short)((GameConfig.screenHeight - height) / 2);
      return new short[]{x, y, width, height};
   }

   /**
    * Row r is drawn at y = itemBounds[2] + r * (fontHeight + 5), behind a panel that starts 5
    * pixels to the left and 3 above the text and is itemBounds[1] + 10 wide and spaceWidth + 8
    * high; handlePointer tests the same rectangles. Text anchor 20 is Graphics.TOP |
    * Graphics.LEFT.
    */
   public void drawItems(Graphics g) {
      GameCanvas.getInstance().clearScreen();
      if(this.itemTexts != null) {
         byte row;
         // A scrolling list draws visibleRows rows starting at item pageOffset, with the same
         // panel colours on every row. A short list draws every item and fills the selected row's
         // panel with 16753705 instead of 16762219. In both cases the selected row's text uses
         // 10944554 and the rest use 0.
         if(this.itemTexts.length > this.visibleRows) {
            for(row = 0; row < this.visibleRows; ++row) {
               DrawUtil.drawPanel(this.itemBounds[3] - 5, this.itemBounds[2] + row * (GameConfig.fontHeight + 5) - 3, this.itemBounds[1] + 10, GameConfig.spaceWidth + 6 + 2, new int[]{9263661, 14995858}, true);
               g.setColor(row == this.selectedIndex?10944554:0);
               g.drawString(this.itemTexts[row + this.pageOffset], this.itemBounds[3], this.itemBounds[2] + row * (GameConfig.fontHeight + 5), 20);
            }
         } else {
            for(row = 0; row < this.itemTexts.length; ++row) {
               DrawUtil.drawPanel(this.itemBounds[3] - 5, this.itemBounds[2] + row * (GameConfig.fontHeight + 5) - 3, this.itemBounds[1] + 10, GameConfig.spaceWidth + 6 + 2, new int[]{9263661, row == this.selectedIndex?16753705:16762219}, true);
               g.setColor(row == this.selectedIndex?10944554:0);
               g.drawString(this.itemTexts[row], this.itemBounds[3], this.itemBounds[2] + row * (GameConfig.fontHeight + 5), 20);
            }
         }
      }

      GameCanvas.getInstance().clearScreen();
   }

   /**
    * Called from update only for a tap inside the frame that neither soft key consumed.
    */
   public void handlePointer() {
      if(this.itemTexts != null) {
         // Only visible rows can be hit: the smaller of the item count and visibleRows.
         byte rows = (byte)(this.itemTexts.length > this.visibleRows?this.visibleRows:this.itemTexts.length);

         // A tap on an unselected row only selects it, and a tap on the selected row runs it.
         // handleAction receives the screen row plus pageOffset.
         for(int row = 0; row < rows; ++row) {
            if(GameCanvas.getInstance().consumeTap(this.itemBounds[3] - 5, this.itemBounds[2] + row * (GameConfig.fontHeight + 5) - 3, this.itemBounds[1] + 10, GameConfig.spaceWidth + 6 + 2)) {
               if(this.selectedIndex == row) {
                  this.handleAction((byte)(row + this.pageOffset));
                  return;
               }

               this.selectedIndex = (byte)row;
            }
         }
      }

   }
}
