package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameData;
import unnamed.ItemData;
import unnamed.ScreenManager;
import unnamed.Unit;

/** J26: the hero's own stall panel opens from the tools menu; another player's stall shows his goods and prices. */
public class StallTest {
	static void waitForMode(final int mode) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(3) && ActionController.getInstance().getMode() == mode;
			}
		}, 15000);
	}

	@Test
	public void ownStallOpensAndAnotherPlayersStallShowsHisGoods() throws Exception {
		GameRun.enterWorld();
		// the bag, its grid entered (its items are reloaded by the tools list), closed
		BagTest.openBag();
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.SOFT_RIGHT);
		TradeTest.waitForPopupClosed(3);
		// game menu, first row: the tools list (-5); its third row asks for the hero's stall (11281)
		for (int i = 0; i < 2; i++) {
			GameRun.press(GameRun.SOFT_RIGHT);
			InGameMenuTest.waitForMenu(0);
			GameRun.press('1');
			InGameMenuTest.waitForMenu(-5);
			assertTrue(unnamed.MenuScreen2.getInstance().items != null);
			GameRun.press('3');
			waitForMode(-35);
			if (i == 1) { // its second tab (23842 [b 2]) lists the goods of the item tab 36 that can go in the stall (11282)
				GameRun.press(GameRun.RIGHT);
				GameRun.waitFor(new GameRun.Condition() {
					public boolean holds() {
						return GameData.getInstance().menuTable != null && GameData.getInstance().menuTable.size() == 1
								&& BagTest.named(GameData.getInstance().menuTable, "Red Potion") != null;
					}
				}, 10000);
			}
			GameRun.press(GameRun.SOFT_RIGHT);
			TradeTest.waitForPopupClosed(3);
		}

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
	}
}
