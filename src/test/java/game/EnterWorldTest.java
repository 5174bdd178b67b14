package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Hero;
import unnamed.MenuScreen;
import unnamed.WorldMap;

/** J8: choosing a role loads its map from the data file and puts the hero on its start tile. */
public class EnterWorldTest {
	public static void start() throws Exception {
		ServerChoiceTest.start();
		LoginTest.waitForState(11);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen.getInstance().unitTable.get(new Integer(0)) != null;
			}
		}, 10000);
	}

	@Test
	public void theChosenRoleStandsOnItsMap() throws Exception {
		GameRun.enterWorld();
		assertEquals(1, WorldMap.getInstance().mapId);
		assertEquals(5, Hero.instance.tileX);
		assertEquals(5, Hero.instance.tileY);
	}
}
