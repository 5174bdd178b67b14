package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameData;
import unnamed.ScreenManager;

/** J14: another player from the data file stands on the map, can be chosen, his options open and his equipment shows. */
public class PlayerTest {
	/** FIRE on the map steps to the player with this id; the HUD's action button opens his options popup (-1). */
	static void choosePlayer(final int id) throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().npcTable.containsKey(new Integer(id));
			}
		}, 10000);
		GameRun.select(id);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().totalCount == id;
			}
		}, 10000);
		FightTest.attack();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(5);
			}
		}, 10000);
	}

	@Test
	public void choosePlayerAndViewHisEquipment() throws Exception {
		GameRun.enterWorld();
		choosePlayer(2001);
		// Brand (player|2001): his name and figures came in 10755
		assertEquals("Brand", GameData.getInstance().dialogState.roleName);
		assertEquals(10, GameData.getInstance().dialogState.level);
		assertEquals(200, GameData.getInstance().dialogState.expAmount);
		assertEquals(100, GameData.getInstance().dialogState.mp);
		// first option: view his equipment (mode -6) with the worn items of item|2001|worn
		GameRun.press('1');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == -6 && GameData.getInstance().flagMap != null;
			}
		}, 10000);
		assertTrue(BagTest.named(GameData.getInstance().flagMap, "Bronze Axe") != null);
		assertTrue(BagTest.named(GameData.getInstance().flagMap, "Chain Mail") != null);
	}
}
