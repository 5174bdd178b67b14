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
import unnamed.Hero;
import unnamed.ItemData;
import unnamed.ScreenManager;

/** J16: the bag shows the hero's items from the data file; details open; equipping moves an item and changes his figures; taking it off puts it back. */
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
		assertEquals(3, GameData.getInstance().menuTable.size());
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

		// '2' moves the focus from the tabs into the bag grid; the selected item's options, then details
		GameRun.press('2');
		final ItemData chosen = (ItemData) GameData.getInstance().menuTable
				.get(new Integer(GameData.getInstance().mainRegion.getSelectedId()));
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
	}
}
