package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BagActor;
import unnamed.GameData;
import unnamed.GameHud;

/**
 * J30: a ground item of the data file near the hero, chosen with a tap and taken with a second tap,
 * is picked up, leaves the map and arrives in the bag.
 */
public class PickUpTest {
	@Test
	public void aPickedUpItemLeavesTheMap() throws Exception {
		GameRun.enterWorld();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().itemTable != null && GameData.getInstance().itemTable.get(new Integer(9001)) != null;
			}
		}, 10000);
		final BagActor item = (BagActor) GameData.getInstance().itemTable.get(new Integer(9001));
		assertTrue(item.opened);
		WalkTest.tapTile(7, 7);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameHud.getInstance().iconPosition[1] == 14; // the pick-up action
			}
		}, 5000);
		WalkTest.tapTile(7, 7); // a second tap on the chosen item takes it
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !item.opened;
			}
		}, 15000);
		assertFalse(GameData.getInstance().phaseIndex == 4);
		// the item arrives in the bag: opening it shows the Herb Pouch
		BagTest.openBag();
		assertTrue(BagTest.named(GameData.getInstance().menuTable, "Herb Pouch") != null);
	}
}
