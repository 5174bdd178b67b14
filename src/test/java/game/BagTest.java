package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.DictFaceOne;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.Hero;
import unnamed.ItemData;
import unnamed.MenuController;
import unnamed.ScreenManager;

/**
 * J16: the bag shows the hero's items from the data file; details open; equipping moves an item and
 * changes his figures; taking it off puts it back; the item tabs' tab row and their use row; the
 * chat form's item picker drops an item.
 */
public class BagTest {
	/** The item named name in a table, or null. */
	static ItemData named(Hashtable table, String name) {
		if (table != null) {
			for (Enumeration e = table.elements(); e.hasMoreElements();) {
				ItemData item = (ItemData) e.nextElement();
				if (name.equals(item.name)) {
					return item;
				}
			}
		}
		return null;
	}

	/** From the map: soft left opens the quick menu, its third row the bag (mode 10). */
	static void openBag() throws Exception {
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('3');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == 10 && GameData.getInstance().menuTable != null
						&& GameData.getInstance().mainRegion.getCount() > 0;
			}
		}, 15000);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The item's detail view (DictFaceOne) is open with its name as the title and its description as the text. */
	static void assertDetail(final ItemData item) throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				try {
					return DictFaceOne.getInstance() != null && item.name.equals(field(DictFaceOne.getInstance(), "title"))
							&& field(DictFaceOne.getInstance(), "lines") != null;
				} catch (Exception e) {
					return false;
				}
			}
		}, 10000);
		String[] lines = (String[]) field(DictFaceOne.getInstance(), "lines");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			text.append(lines[i].trim());
		}
		assertEquals(item.description.replaceAll(" ", ""), text.toString().replaceAll(" ", ""));
	}

	@Test
	public void bagShowsItemsDetailsAndEquips() throws Exception {
		GameRun.enterWorld();
		openBag();
		assertEquals(4, GameData.getInstance().menuTable.size());
		assertTrue(named(GameData.getInstance().menuTable, "Iron Sword") != null);
		assertTrue(named(GameData.getInstance().stateTable, "Leather Coat") != null);
		assertEquals(100, named(GameData.getInstance().stateTable, "Leather Coat").max); // its wear limit (checkLowHealth)
		// the grid draws its cells: the second holds the Jade Ring (quality 2), filled in its colour
		int[] pixel = new int[1];
		unnamed.Region grid = GameData.getInstance().mainRegion;
		GameRun.drawnImage(ActionController.getInstance()).getRGB(pixel, 0, 1, grid.left + 24 + 1, grid.top + 1, 1, 1);
		assertEquals(0xFF000000 | unnamed.GameConfig.colorPalette[2], pixel[0]);
		// the worn items' cell of slot 1, the Leather Coat (quality 1), is filled white
		unnamed.GridCell worn1 = ((unnamed.LayoutGrid) field(ActionController.getInstance().softKeyBar, "layout"))
				.getCell(unnamed.Drawable.slotPositions[1][0], unnamed.Drawable.slotPositions[1][1]);
		GameRun.drawnImage(ActionController.getInstance()).getRGB(pixel, 0, 1, worn1.x + 1, worn1.y + 1, 1, 1);
		assertEquals(0xFFFFFFFF, pixel[0]);

		// down moves the focus from the tabs into the bag grid; the Oak Staff's options, then details
		// (a held '2' steps on at every tick, so it lands on a cell that depends on the timing)
		GameRun.press(GameRun.DOWN);
		final ItemData chosen = selectInGrid("Oak Staff");
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(5);
			}
		}, 10000);
		GameRun.press('1');
		assertDetail(chosen);
		GameRun.press(GameRun.SOFT_RIGHT);

		// equip: the item moves from the bag to the worn items, and the attack grows by its bonus
		final int attack = Hero.instance.attackStat;
		GameRun.press(GameRun.FIRE);
		GameRun.press('2');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return named(GameData.getInstance().stateTable, chosen.name) != null;
			}
		}, 10000);
		assertTrue(named(GameData.getInstance().menuTable, chosen.name) == null);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.attackStat > attack;
			}
		}, 10000);

		// take off: in the bag opened again, down enters the grid and up at its first cell goes
		// over the tabs to the worn items; the item at the worn cursor goes back into the bag
		// (second row of its options)
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !ScreenManager.getInstance().isOpen(3);
			}
		}, 10000);
		openBag();
		GameRun.press(GameRun.DOWN);
		// in the grid right and left move the cursor from item to item
		GameRun.press(GameRun.RIGHT);
		assertEquals(1, GameData.getInstance().mainRegion.getIndex());
		GameRun.press(GameRun.LEFT);
		assertEquals(0, GameData.getInstance().mainRegion.getIndex());
		GameRun.press(GameRun.UP);
		GameRun.press(GameRun.UP);
		assertEquals(0, ActionController.getInstance().menuMode);
		final ItemData worn = (ItemData) GameData.getInstance().stateTable
				.get(new Integer(ActionController.getInstance().softKeyBar.getSelectedIndex()));
		GameRun.waitForDrawn(ActionController.getInstance(), worn.name.replaceAll(" ", "")); // its tooltip
		GameRun.press(GameRun.FIRE);
		GameRun.press('2');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return named(GameData.getInstance().menuTable, worn.name) != null;
			}
		}, 10000);
		assertTrue(named(GameData.getInstance().stateTable, worn.name) == null);

		// the sockets of the Jade Ring (its first holds a gem): row 5 opens its socket screen (mode
		// 11), where FIRE takes the gem out of the first cell (7456 [slot, 2, cell]; the answer
		// carries its sockets)
		GameRun.press(GameRun.SOFT_RIGHT);
		TradeTest.waitForPopupClosed(3);
		openBag();
		GameRun.press(GameRun.DOWN);
		final ItemData ring = selectInGrid("Jade Ring");
		GameRun.press(GameRun.FIRE);
		GameRun.press('5');
		waitForMode(11);
		GameRun.waitForDrawn(ActionController.getInstance(), "JadeRing");
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ring.gems[0] == 1;
			}
		}, 10000);
		// row 4: FIRE on the open cell lists the gems to put in it (mode 39, tab 39: 7444 [1])
		leaveSockets();
		selectInGrid("Jade Ring");
		GameRun.press(GameRun.FIRE);
		GameRun.press('4');
		waitForMode(11);
		GameRun.press(GameRun.FIRE);
		waitForMode(39);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return named(GameData.getInstance().menuTable, "Sapphire") != null;
			}
		}, 10000);
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMode(11);
		// row 3 asks the price of its second socket (the stand-in's tables, 7577, at entry); yes
		// opens it (7456 [slot, 0]) for that money
		leaveSockets();
		selectInGrid("Jade Ring");
		final int money = Hero.money;
		GameRun.press(GameRun.FIRE);
		GameRun.press('3');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(7) && MenuController.getInstance().actionCode == 103;
			}
		}, 10000);
		assertTrue(MallTest.promptText(), MallTest.promptText().indexOf("#1172TempFaceDictOne#118150") != -1);
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				ItemData opened = named(GameData.getInstance().menuTable, "Jade Ring");
				return opened != ring && opened.gems[1] == 1 && Hero.money == money - 150;
			}
		}, 10000);

		// an item without a description (the Plain Axe) opens its page of lines computed from its
		// attributes: the name with its quality, its attack, its wear, its level; the map keeps
		// its ground items
		selectInGrid("Plain Axe");
		final Object ground = GameData.getInstance().itemTable;
		GameRun.press(GameRun.FIRE);
		GameRun.press('1');
		assertPlainAxePage(ActionController.getInstance());
		GameRun.waitForDrawn(ActionController.getInstance(), new unnamed.StringTable("GameUIDict.bin").get(45) + "10-10");
		GameRun.press(GameRun.SOFT_RIGHT);
		assertTrue(DictFaceOne.getInstance() == null && GameData.getInstance().itemTable == ground);

		// the item tabs: Right on the tab row opens tab 36 (7427); after Down into its items and
		// Up back, the tab row still takes Right (tab 37) and Left
		GameRun.press(GameRun.SOFT_RIGHT);
		TradeTest.waitForPopupClosed(3);
		openBag();
		tab(GameRun.RIGHT, 36, "Red Potion");
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.UP);
		tab(GameRun.RIGHT, 37, null);
		tab(GameRun.LEFT, 36, "Red Potion");
		// the third row (#61) opens the item's page over the tab, and the right soft key leaves it
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		GameRun.press('3');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				try {
					return DictFaceOne.getInstance() != null && "Red Potion".equals(field(DictFaceOne.getInstance(), "title"));
				} catch (Exception e) {
					return false;
				}
			}
		}, 10000);
		GameRun.press(GameRun.SOFT_RIGHT);
		assertTrue(DictFaceOne.getInstance() == null);
		// use (second row) sends the item's id: the stand-in spends it
		useSelected(2, 0);
		GameRun.press(GameRun.UP);
		tab(GameRun.RIGHT, 37, null);
		tab(GameRun.RIGHT, 38, "Ruby");
		GameRun.press(GameRun.DOWN);
		useSelected(2, 0);
		// back on the bag's own tab, which the picker below opens on
		GameRun.press(GameRun.UP);
		tab(GameRun.LEFT, 37, null);
		tab(GameRun.LEFT, 36, "Blue Potion");
		tab(GameRun.LEFT, 10, "Oak Staff");

		// the chat form's item command opens the bag as a picker, whose first row drops the item
		// after the prompt (7426 [6, slot, id]; on tab 36 7427 [4, slot, id])
		GameRun.press(GameRun.SOFT_RIGHT);
		TradeTest.waitForPopupClosed(3);
		unnamed.ActiveSession chat = ChatTest.openChat();
		Field item = unnamed.ActiveSession.class.getDeclaredField("itemCommand");
		item.setAccessible(true);
		final Object before = GameData.getInstance().menuTable;
		GameRun.confirm(chat, (javax.microedition.lcdui.Command) item.get(chat));
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == 10 && GameData.getInstance().menuTable != before;
			}
		}, 10000);
		waitForDrawnTable();
		GameRun.press(GameRun.DOWN);
		useSelected(1, 122);
		GameRun.press(GameRun.UP);
		tab(GameRun.RIGHT, 36, "Blue Potion");
		GameRun.press(GameRun.DOWN);
		useSelected(1, 123);
	}

	static void waitForMode(final int mode) throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == mode && !unnamed.GameCanvas.getInstance().dialogOpen;
			}
		}, 10000);
	}

	/** From the socket screen back to the bag (7426 [1]), into its grid. */
	static void leaveSockets() throws Exception {
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMode(10);
		waitForDrawnTable();
		GameRun.press(GameRun.DOWN);
	}

	/**
	 * The Plain Axe's page (it has no description), as the bag's readers give it: its name with the
	 * label of quality 1, its attack, its wear and its level.
	 */
	static void assertPlainAxePage(unnamed.Layer layer) throws Exception {
		String page = assertPage(layer, "Plain Axe(" + unnamed.GameConfig.stateLabels[1] + ")");
		unnamed.StringTable dict = new unnamed.StringTable("GameUIDict.bin");
		for (String line : new String[] { dict.get(45) + "10-10", dict.get(53) + "100/100", dict.get(54) + "5" + dict.get(55) }) {
			assertTrue(page, page.indexOf("|" + line + "|") != -1);
		}
	}

	/**
	 * The page of an item without a description is open with this line and the layer paints it
	 * with no exception; its lines, "|" after each.
	 */
	static String assertPage(unnamed.Layer layer, String line) throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return DictFaceOne.getInstance() != null && GameHud.getInstance().listGroups != null;
			}
		}, 10000);
		StringBuffer page = new StringBuffer("|");
		for (int i = 0; i < GameHud.getInstance().listGroups.length; i++) {
			for (int j = 0; j < GameHud.getInstance().listGroups[i].size(); j++) {
				page.append(((unnamed.TextRun) GameHud.getInstance().listGroups[i].elementAt(j)).text).append('|');
			}
		}
		assertTrue(page.toString(), page.indexOf("|" + line + "|") != -1);
		GameRun.drawnImage(layer);
		return page.toString();
	}

	/** Right in the bag's grid until the named item is selected. */
	static ItemData selectInGrid(String name) throws Exception {
		for (int i = 0; i < 5 && !name.equals(selected().name); i++) {
			GameRun.press(GameRun.RIGHT);
		}
		assertEquals(name, selected().name);
		return selected();
	}

	static ItemData selected() {
		return (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()));
	}

	/** The key on the bag's tab row opens the tab of this mode: its new listing holds the named item (none, when null). */
	static void tab(int key, final int mode, final String name) throws Exception {
		final Object before = GameData.getInstance().menuTable;
		GameRun.press(key);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				Hashtable table = GameData.getInstance().menuTable;
				return ActionController.getInstance().getMode() == mode && !unnamed.GameCanvas.getInstance().dialogOpen
						&& (name == null ? table == null || table.isEmpty() : table != before && named(table, name) != null);
			}
		}, 10000);
		waitForDrawnTable();
	}

	/** The grid's keys step over the table its painter last gave it: until that is the bag's new one. */
	static void waitForDrawnTable() throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				try {
					return field(GameData.getInstance().mainRegion, "table") == GameData.getInstance().menuTable;
				} catch (Exception e) {
					return false;
				}
			}
		}, 10000);
	}

	/** The selected item's options, that row, then yes to the prompt of that code (0: none): the stand-in's new listing of the tab no longer holds it. */
	static void useSelected(int row, final int prompt) throws Exception {
		final Hashtable before = GameData.getInstance().menuTable;
		final ItemData selected = (ItemData) before.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()));
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(5);
			}
		}, 10000);
		GameRun.press('0' + row);
		if (prompt != 0) {
			GameRun.waitFor(new GameRun.Condition() {
				public boolean holds() {
					return ScreenManager.getInstance().isOpen(7) && MenuController.getInstance().actionCode == prompt;
				}
			}, 10000);
			GameRun.press(GameRun.SOFT_LEFT);
		}
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().menuTable != before && named(GameData.getInstance().menuTable, selected.name) == null;
			}
		}, 10000);
	}
}
