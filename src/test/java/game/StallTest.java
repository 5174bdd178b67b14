package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.ItemData;
import unnamed.MenuPanel;
import unnamed.ScreenManager;
import unnamed.Unit;

/** J26: the hero's own stall panel opens from the tools menu; another player's stall shows his goods and prices, and his goods are bought through the amount prompt. */
public class StallTest {
	static void waitForMode(final int mode) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(3) && ActionController.getInstance().getMode() == mode;
			}
		}, 15000);
	}

	/** The hero's stall opened (openOwnStall); the right soft key leaves it. */
	static void openAndLeaveOwnStall() throws Exception {
		openOwnStall();
		GameRun.press(GameRun.SOFT_RIGHT);
		TradeTest.waitForPopupClosed(3);
	}

	/** Game menu, first row: the tools list (-5); its third row asks for the hero's stall (11281). */
	static void openOwnStall() throws Exception {
		GameRun.press(GameRun.SOFT_RIGHT);
		InGameMenuTest.waitForMenu(0);
		GameRun.press('1');
		InGameMenuTest.waitForMenu(-5);
		assertTrue(unnamed.MenuScreen2.getInstance().items != null);
		GameRun.press('3');
		waitForMode(-35);
	}

	@Test
	public void ownStallOpensAndAnotherPlayersStallShowsHisGoods() throws Exception {
		GameRun.enterWorld();
		// the bag, its grid entered (its items are reloaded by the tools list), closed
		BagTest.openBag();
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.SOFT_RIGHT);
		TradeTest.waitForPopupClosed(3);
		openAndLeaveOwnStall();
		openOwnStall();
		// its second tab (23842 [b 2]) lists the goods of the item tab 36 that can go in the stall (11282)
		GameRun.press(GameRun.RIGHT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().menuTable != null && GameData.getInstance().menuTable.size() == 2
						&& BagTest.named(GameData.getInstance().menuTable, "Red Potion") != null;
			}
		}, 10000);
		GameRun.press(GameRun.SOFT_RIGHT);
		TradeTest.waitForPopupClosed(3);

		// Cora (player|2002) keeps a stall (stall|2002|...): her title came in 10755, so she is busy
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				Unit cora = (Unit) GameData.getInstance().npcTable.get(new Integer(2002));
				return cora != null && cora.busy;
			}
		}, 10000);
		PlayerTest.choosePlayer(2002);
		// her options begin with the stall's: 11285 opens her stall (-72) with the goods of stallgoods|2002
		GameRun.press('1');
		waitForMode(-72);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().hintTable != null;
			}
		}, 10000);
		assertEquals("Cora's wares", ActionController.getInstance().chatName);
		ItemData potion = BagTest.named(GameData.getInstance().hintTable, "Blue Potion");
		assertTrue(potion != null);
		assertEquals(25, potion.price);
		assertTrue(BagTest.named(GameData.getInstance().hintTable, "Feather Cap") != null);
		assertTrue(GameRun.drawnText(ActionController.getInstance()).indexOf("|3|") != -1); // the count of her three potions

		// her first goods are selected as the stall opens: FIRE brings their options: buy, details
		GameRun.press(GameRun.FIRE);
		assertArrayEquals(new String[] { "1.MenuUIDict#162", "2.MenuUIDict#158" }, (String[]) BagTest.field(MenuPanel.getInstance(), "itemTexts"));
		// details: the Blue Potion's name and description; the right soft key goes back to her stall
		GameRun.press('2');
		BagTest.assertDetail(potion);
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMode(-72);
		GameRun.press(GameRun.FIRE);
		// buy: the amount picker starts at the stack's count, 3; the right soft key leaves it
		GameRun.press('1');
		final ActionController panel = ActionController.getInstance();
		assertEquals(3, BagTest.field(panel.activeTab, "amount"));
		GameRun.press(GameRun.SOFT_RIGHT);
		assertNull(panel.activeTab);
		// again, one less, FIRE: 11266 [8, 2002, slot 0, 2] buys two at 25, one is left in her stall
		final int money = Hero.money;
		GameRun.press(GameRun.FIRE);
		GameRun.press('1');
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		assertNull(panel.activeTab);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				ItemData left = BagTest.named(GameData.getInstance().hintTable, "Blue Potion");
				return left != null && left.count == 1 && Hero.money == money - 50;
			}
		}, 10000);
	}
}
