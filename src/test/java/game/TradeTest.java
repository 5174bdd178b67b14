package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.GameData;
import unnamed.ItemData;
import unnamed.MenuController;
import unnamed.ScreenManager;

/** J25: trade with another player; the stand-in plays his side as the data file's trade record says. */
public class TradeTest {
	static void waitForPopup() throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(8);
			}
		}, 10000);
	}

	static void waitForPopupClosed(final int id) throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !ScreenManager.getInstance().isOpen(id);
			}
		}, 10000);
	}

	/** Brand chosen; his third option, trade (he stands within 6 tiles), opens the table. */
	static void openTradeWithBrand() throws Exception {
		PlayerTest.choosePlayer(2001);
		GameRun.press('3');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(7) && MenuController.getInstance().actionCode == 9;
			}
		}, 10000);
	}

	/** The table's options (FIRE), then the row given. */
	static void tableOption(char row) throws Exception {
		GameRun.press(GameRun.FIRE);
		waitForPopup();
		GameRun.press(row);
		waitForPopupClosed(8);
	}

	@Test
	public void bothConfirmAndTheOfferedGoodsChangeBags() throws Exception {
		GameRun.enterWorld();
		openTradeWithBrand();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().minValue == 50;
			}
		}, 10000);
		// trade|2001|Brand|50|4101,4102: 50 coins, his Silver Ring (icon 33) and Wolf Pelt
		assertEquals(33, ((ItemData) GameData.getInstance().settingsTable.get(new Integer(0))).id);
		// the table paints his two items in his grid and the hero's bag (15618's listing, 23813) in the lower grid
		GameRun.drawnImage(MenuController.getInstance());
		assertEquals(2, MenuController.getInstance().rightMenu.getCount());
		assertEquals(4, GameData.getInstance().mainRegion.getCount());
		// up over the tabs to the hero's money: its amount box (first option) goes down by one; the right
		// soft key leaves it unused, FIRE offers that amount
		GameRun.press(GameRun.UP);
		GameRun.press(GameRun.UP);
		assertEquals(2, MenuController.getInstance().state);
		tableOption('1');
		assertNotNull(MenuController.getInstance().listPanel);
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.SOFT_RIGHT);
		assertNull(MenuController.getInstance().listPanel);
		assertEquals(-1, GameData.getInstance().leftAmount);
		tableOption('1');
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		assertNull(MenuController.getInstance().listPanel);
		assertEquals(unnamed.Hero.money - 1, GameData.getInstance().leftAmount);
		// up to the hero's grid: right crosses its three columns to his grid; down leaves it (two rows)
		// for the money, the tabs and the bag again
		GameRun.press(GameRun.UP);
		for (int i = 0; i < 3; i++) {
			GameRun.press(GameRun.RIGHT);
		}
		assertEquals(1, MenuController.getInstance().state);
		for (int i = 0; i < 4; i++) {
			GameRun.press(GameRun.DOWN);
		}
		assertEquals(4, MenuController.getInstance().state);

		// the selected bag item's options: put it on the table (second), it shows in the hero's grid;
		// the listing that follows the put (15618 again) leaves his offer as it was
		final java.util.Hashtable bag = GameData.getInstance().menuTable;
		BagTest.selectInGrid("Plain Axe");
		tableOption('2');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().menuTable != bag;
			}
		}, 10000);
		GameRun.drawnImage(MenuController.getInstance());
		assertEquals(1, MenuController.getInstance().leftMenu.getCount());
		assertEquals(2, MenuController.getInstance().rightMenu.getCount());
		final String offered = ((ItemData) GameData.getInstance().scoreTable.get(new Integer(0))).name;
		assertEquals("Plain Axe", offered);
		// up and left to it in the hero's grid: its options' first row opens its page (no
		// description), with the lines of the bag's page; the right soft key leaves it, and down
		// goes back to the bag
		for (int i = 0; i < 5 && MenuController.getInstance().state != 0; i++) {
			GameRun.press(GameRun.UP);
		}
		for (int i = 0; i < 3 && MenuController.getInstance().leftMenu.getSelectedId() != 0; i++) {
			GameRun.press(GameRun.LEFT);
		}
		tableOption('1');
		BagTest.assertPlainAxePage(MenuController.getInstance());
		GameRun.press(GameRun.SOFT_RIGHT);
		assertNull(unnamed.DictFaceOne.getInstance());
		for (int i = 0; i < 4; i++) {
			GameRun.press(GameRun.DOWN);
		}
		assertEquals(4, MenuController.getInstance().state);

		// table options: lock (third), then (both locked) confirm
		tableOption('3');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuController.getInstance().lockedA && MenuController.getInstance().lockedB;
			}
		}, 10000);
		tableOption('1');
		// his 50 coins join the hero's 500 (hero|1001|500|...)
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return unnamed.Hero.instance.money == 550;
			}
		}, 10000);
		// the trade is done (23812 sub 7 after 5): the table closes by itself; the bag now holds his ring
		waitForPopupClosed(7);
		BagTest.openBag();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return BagTest.named(GameData.getInstance().menuTable, "Silver Ring") != null;
			}
		}, 10000);
		// and the hero's offered item went to him (23818 named it by the bag item's id)
		assertNull(BagTest.named(GameData.getInstance().menuTable, offered));

		// the bag closed, a second trade opens a new table, unlocked
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForPopupClosed(3);
		openTradeWithBrand();
		assertFalse(MenuController.getInstance().lockedA || MenuController.getInstance().lockedB);
	}
}
