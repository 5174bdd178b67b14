/*
 * Draws a panel of up to ten item slots, keeps a selected slot that key moves and taps change, and
 * shows a name tooltip for the selected item. render first picks the two Hashtables that feed the
 * slots from the active HUD menu and game state, then drawSlots paints them. showTooltip reads the
 * slotItems that render last chose, so before the first render it finds nothing. Slots 0–7 form
 * two rows of four read from slotItems when loop is set, and slots 8 and 9 come from bagItems when
 * hasExtra is set. paintItems separately draws a grid of hero stat values placed by the static
 * values from setGrid.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemSlotPanel {
   private boolean active = false;
   private short originX;
   private short originY;
   /**
    * -1 means no selection and no highlight box; 0–3 are the top row, 4–7 the row below, and 8 and
    * 9 are the extra slots.
    */
   private byte selectedIndex;
   private boolean loop;
   private boolean hasExtra;
   private boolean hasBorder;
   private boolean tooltipShown;
   private LayoutGrid layout;
   /**
    * The four widths add up to 100 and the five heights to 100, inside the 115 by 105 grid built
    * in init.
    */
   private static final short[] columnWidths = new short[]{22, 22, 22, 34};
   private static final short[] rowHeights = new short[]{20, 20, 20, 20, 20};
   public static int drawLayer = 2;
   private Sprite spriteSheet = null;
   private String fontName = "bagfont";
   /**
    * Holds copies of six hero stat values taken in init, indexed by statIndex in paintItems.
    */
   public static int[] itemIds;
   /**
    * These grid values are static, so setGrid on any instance moves the stat grid for every
    * instance.
    */
   private static int gridX = 0;
   private static int gridY = 0;
   private static int columns = 1;
   /**
    * Both tables stay null until render picks them.
    */
   private Hashtable slotItems;
   private Hashtable bagItems;

   public ItemSlotPanel(short originX, short originY, boolean loop, boolean hasExtra, boolean hasBorder, boolean active) {
      this.init(originX, originY, loop, hasExtra, hasBorder, active);
      this.showTooltip();
   }

   public void init(short originX, short originY, boolean loop, boolean hasExtra, boolean hasBorder, boolean active) {
      this.loop = loop;
      this.hasExtra = hasExtra;
      this.hasBorder = hasBorder;
      this.originX = originX;
      this.originY = originY;
      this.active = active;
      // Every slot box, corner frame, tap area and tooltip position below is taken from this
      // grid's cells, so changing the size arrays moves all of them together.
      this.layout = new LayoutGrid(originX, originY, (short)115, (short)105, (short)4, (short)5, columnWidths, rowHeights);
      // The sheet is loaded once per instance; calling init again reuses it.
      if (this.spriteSheet == null) {
         this.spriteSheet = ImageLoader.load(1, this.fontName, this.fontName, this.fontName, "ui");
      }

      // These are int copies, so later stat changes appear in paintItems only after init runs
      // again.
      itemIds = new int[]{Hero.instance.attackStat, Hero.instance.defenseStat, Hero.instance.speedStat, Hero.instance.magicStat, Hero.instance.luckStat, Hero.instance.resistStat};
      // The start slot follows the layout: 0 with the grid, 8 with only the extra slots, and -1
      // with neither.
      if (this.loop) {
         this.selectedIndex = 0;
      } else if (this.hasExtra) {
         this.selectedIndex = 8;
      } else {
         this.selectedIndex = -1;
      }

   }

   public void setGrid(int x, int y, int columnCount) {
      gridX = x;
      gridY = y;
      columns = columnCount;
   }

   public void render(Graphics graphics, Role role) {
      // Any of these seven menus shows the hero's own tables; otherwise menu -6 or a live
      // dialogState picks the dialog's tables, and phase 3 switches back to the hero's.
      if (!GameHud.getInstance().isActiveMenu(10) && !GameHud.getInstance().isActiveMenu(36) && !GameHud.getInstance().isActiveMenu(45) && !GameHud.getInstance().isActiveMenu(37) && !GameHud.getInstance().isActiveMenu(38) && !GameHud.getInstance().isActiveMenu(-70) && !GameHud.getInstance().isActiveMenu(39)) {
         if (GameHud.getInstance().isActiveMenu(-6)) {
            this.slotItems = GameData.getInstance().flagMap;
            this.bagItems = GameData.getInstance().dialogState.attributes;
         } else if (GameData.getInstance().dialogState != null) {
            this.slotItems = GameData.getInstance().phaseIndex == 3 ? GameData.getInstance().stateTable : GameData.getInstance().flagMap;
            this.bagItems = GameData.getInstance().phaseIndex == 3 ? Hero.instance.attributes : GameData.getInstance().dialogState.attributes;
         }
      } else {
         this.slotItems = GameData.getInstance().stateTable;
         this.bagItems = Hero.instance.attributes;
      }

      this.drawSlots(graphics, this.originX, this.originY);
      if (role != null) {
         // The role is drawn at cell (2,3)'s offsetX and halfway down cell (4,2).
         role.drawWithOffset(graphics, this.layout.getCell(2, 3).offsetX, this.layout.getCell(4, 2).y + (this.layout.getCell(4, 2).height >> 1));
      }

      if (this.active) {
         if (this.selectedIndex >= 0) {
            // With selectedIndex -1 no box is drawn.
            Overlay.getInstance().drawBox(GameCanvas.screenGraphics, this.layout.getCell(Drawable.slotPositions[this.selectedIndex][0], Drawable.slotPositions[this.selectedIndex][1]).x, this.layout.getCell(Drawable.slotPositions[this.selectedIndex][0], Drawable.slotPositions[this.selectedIndex][1]).y, 20, 20);
         }
         // The table checked here is stateTable without a dialog and flagMap with one, which need
         // not be the slotItems drawn, and the tooltip also needs tooltipShown from the last
         // showTooltip.
         if ((GameData.getInstance().dialogState == null ? GameData.getInstance().stateTable : GameData.getInstance().flagMap) != null && (GameData.getInstance().dialogState == null ? GameData.getInstance().stateTable : GameData.getInstance().flagMap).containsKey(new Integer(this.selectedIndex)) && this.tooltipShown) {
            GameData.playerState.setVisible(true);
         } else {
            GameData.playerState.setVisible(false);
         }
      }

   }

   private void drawSlots(Graphics graphics, int x, int y) {
      // The gradient spans from cell (2,2) across the widths of (2,2), (2,3) and (2,4), less 2,
      // and down the heights of (2,2), (3,2) and (4,2).
      DrawUtil.fillGradient(this.layout.getCell(2, 2).x, this.layout.getCell(2, 2).y, this.layout.getCell(2, 2).width + this.layout.getCell(2, 3).width + this.layout.getCell(2, 4).width - 2, this.layout.getCell(2, 2).height + this.layout.getCell(3, 2).height + this.layout.getCell(4, 2).height, new int[]{-2911170, -1781358, -2911170}, true);
      // Frames 6 and 7 sit at the bottom corners of the panel, the same spots handleTouch treats
      // as the two buttons.
      this.spriteSheet.drawFrame(graphics, 6, 0, this.layout.getCell(4, 2).x + 1, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 1);
      this.spriteSheet.drawFrame(graphics, 7, 0, this.layout.getCell(4, 4).x + this.layout.getCell(4, 4).width - 1 - 2, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 1);
      if (this.slotItems != null) {
         for(byte slot = 0; slot < 10; ++slot) {
            // Without loop, slots 0–7 are not drawn at all, not even as empty boxes.
            if (this.loop && slot <= 7) {
               if (this.slotItems.containsKey(new Integer(slot))) {
                  ItemData item = (ItemData)this.slotItems.get(new Integer(slot));
                  // Quality 1 is forced to white instead of its palette entry.
                  int color = item.quality == 1 ? 16777215 : GameConfig.colorPalette[item.quality];
                  DrawUtil.fillGradient(this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).x, this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).y, 20, 20, new int[]{11370322, color, color}, true);
                  Image image = (Image)GameData.getInstance().imageTable.get(new Integer(item.iconId));
                  if (image != null) {
                     // The precedence gives (20 - width) >> 1, so a 16-pixel-wide icon is offset
                     // by 2 to center it in the 20-pixel box; anchor 20 is TOP|LEFT.
                     DrawUtil.drawImage(image, this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).x + (20 - image.getWidth() >> 1), this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).y + (20 - image.getHeight() >> 1), 20);
                  }
               } else {
                  DrawUtil.drawRect(this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).x, this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).y, 20, 20, Drawable.emptyColor, true);
               }
            } else if (this.hasExtra && (slot == 9 || slot == 8)) {
               // Slots 8 and 9 always get an empty box first, and the icon chosen by the item's
               // count is drawn over it at a 2-pixel inset.
               DrawUtil.drawRect(this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).x, this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).y, 20, 20, Drawable.emptyColor, true);
               if (this.bagItems != null && this.bagItems.containsKey(new Integer(slot))) {
                  ItemData bagItem = (ItemData)this.bagItems.get(new Integer(slot));
                  Image bagImage = GameHud.getInstance().getIcon(bagItem.count);
                  if (bagImage != null) {
                     DrawUtil.drawImage(bagImage, this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).x + 2, this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).y + 2, 20);
                  }
               }
            }
         }
      }

   }

   /**
    * Rows come from the sprite sheet width: (width - 2) / columns. statIndex = rows*column
    * + row, so with one column statIndex equals row.
    */
   public void paintItems(Graphics graphics) {
      int column = 0;
      int row = 0;
      int rows = (this.spriteSheet.getWidth() - 2) / columns;
      int columnCount = columns;
      int cellX = 0;
      int cellY = 0;
      int iconX = 0;
      int iconY = 0;
      int valueX = 0;
      int valueY = 0;
      int statIndex = 0;

      for(column = 0; column < columnCount; ++column) {
         for(row = 0; row < rows; ++row) {
            // Columns are 110 pixels apart and rows 18 apart; for row 2 the cell top is gridY +
            // 36, the icon y gridY + 45 and the number y gridY + 42.
            cellX = gridX - 2 + column * 110;
            cellY = gridY + row * 18;
            iconX = gridX + column * 110;
            iconY = gridY + row * 18 + 9;
            valueX = gridX + 50 + column * 110;
            valueY = gridY + row * 18 + 4;
            // statIndex indexes the six-entry itemIds and GameData.counters, so rows times columns
            // must stay within both arrays.
            statIndex = rows * column + row;
            DrawUtil.drawRect(cellX, cellY, 70, 18, Drawable.cellColor, true);
            this.spriteSheet.drawFrame(graphics, statIndex, 0, iconX, iconY);
            GameHud.getInstance().drawNumber(graphics, itemIds[statIndex], valueX, valueY + 2);
            // A zero counter draws nothing; any other value is drawn with its sign just right of
            // the 70-pixel cell.
            if (GameData.counters[statIndex] != 0) {
               GameHud.getInstance().drawSignedNumber(graphics, GameData.counters[statIndex], cellX + 70 + 6, cellY + 5);
            }
         }
      }

   }

   public void setActive(boolean active) {
      this.active = active;
      // Turning the panel on refreshes tooltipShown for the current selection.
      if (active) {
         this.showTooltip();
      }

   }

   public boolean getActive() {
      return this.active;
   }

   public void handleTouch() {
      for(int slot = 0; slot < 10; ++slot) {
         // Each of the ten slot boxes is tested, and a tap on one selects it.
         if (GameCanvas.getInstance().consumeTap(this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).x, this.layout.getCell(Drawable.slotPositions[slot][0], Drawable.slotPositions[slot][1]).y, 20, 20)) {
            // Mode -6 is kept; any other mode is reset to 0, and the mode that results decides
            // whether flagMap or stateTable is passed to selectEntry.
            if (ActionController.getInstance().mode != -6) {
               ActionController.getInstance().setMode((byte) 0);
            }

            this.selectedIndex = (byte)slot;
            ActionController.getInstance().selectEntry(ActionController.getInstance().getMode() == -6 ? GameData.getInstance().flagMap : GameData.getInstance().stateTable, this.selectedIndex);
            this.showTooltip();
         }
      }

      // The two corner buttons are tested only after the slots, and the else-if lets at most one
      // of them act per call.
      if (GameCanvas.getInstance().consumeTap(this.layout.getCell(4, 2).x, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 20, 20, 20)) {
         ActionController.getInstance().onKeyReleased();
      } else if (GameCanvas.getInstance().consumeTap(this.layout.getCell(4, 4).x + this.layout.getCell(4, 4).width - 20, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 20, 20, 20)) {
         ActionController.getInstance().onKeyRepeat();
      }

   }

   public void moveLeft() {
      if (this.active) {
         // Slots 1–3 and 5–7 step one left and fall through into the empty cases; 0 and 4 are left
         // edges, and 8, 9 and -1 stay unchanged.
         switch (this.selectedIndex) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
               --this.selectedIndex;
            case 0:
            case 4:
         }

         this.showTooltip();
      }

   }

   public void moveRight() {
      if (this.active) {
         // Right moves within a row of four; 3 and 7 are right edges, and with loop the extra
         // slots 8 and 9 jump to the start of rows 0 and 4.
         switch (this.selectedIndex) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
               ++this.selectedIndex;
               break;
            case 3:
            case 7:
            default:
               break;
            case 8:
               if (this.loop) {
                  this.selectedIndex = 0;
               }
               break;
            case 9:
               if (this.loop) {
                  this.selectedIndex = 4;
               }
         }

         this.showTooltip();
      }

   }

   public void moveUp() {
      if (this.active) {
         // Up maps 5–7 to 1–3 and 9 to 8; 4 goes to 9 when the extra slots exist, otherwise to 0,
         // and 8 returns to 0 only with loop.
         switch (this.selectedIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
               break;
            case 4:
               if (!this.hasExtra) {
                  this.selectedIndex = 0;
               } else {
                  this.selectedIndex = 9;
               }
               break;
            case 5:
            case 6:
            case 7:
               this.selectedIndex = (byte)(this.selectedIndex - 4);
               break;
            case 8:
               if (this.loop) {
                  this.selectedIndex = 0;
               }
               break;
            case 9:
               this.selectedIndex = 8;
         }

         this.showTooltip();
      }

   }

   public void moveDown() {
      if (this.active) {
         // Down mirrors moveUp: 0 goes to 8 when the extra slots exist, otherwise to 4, and 8 to
         // 9; 9 reaches 4 only with loop.
         switch (this.selectedIndex) {
            case 0:
               if (!this.hasExtra) {
                  this.selectedIndex = 4;
               } else {
                  this.selectedIndex = 8;
               }
               break;
            case 1:
            case 2:
            case 3:
               // 1–3 become 5–7 and fall through into the break of the bottom-row cases.
               this.selectedIndex = (byte)(this.selectedIndex + 4);
            case 4:
            case 5:
            case 6:
            case 7:
            default:
               break;
            case 8:
               this.selectedIndex = 9;
               break;
            case 9:
               if (this.loop) {
                  this.selectedIndex = 4;
               }
         }

         this.showTooltip();
      }

   }

   /**
    * Runs after every move and tap even when the selection did not change, so tooltipShown always
    * matches the current slot.
    */
   private void showTooltip() {
      if (this.slotItems != null && this.slotItems.containsKey(new Integer(this.selectedIndex))) {
         ItemData item = (ItemData)this.slotItems.get(new Integer(this.selectedIndex));
         // A negative quality hides the tooltip instead of indexing the palette.
         if (item.quality >= 0) {
            GameData.playerState.setHighlight(true, GameConfig.colorPalette[item.quality]);
         } else {
            GameData.playerState.setHighlight(false, 0);
         }

         // The tooltip is anchored at the bottom-right corner of the selected 20-pixel slot box.
         GameData.playerState.show(new String[]{item.name}, (short)(this.layout.getCell(Drawable.slotPositions[this.selectedIndex][0], Drawable.slotPositions[this.selectedIndex][1]).x + 20), (short)(this.layout.getCell(Drawable.slotPositions[this.selectedIndex][0], Drawable.slotPositions[this.selectedIndex][1]).y + 20));
         this.tooltipShown = true;
      } else {
         this.tooltipShown = false;
      }

   }

   public byte getSelectedIndex() {
      return this.selectedIndex;
   }
}
