package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.BagActor;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.MenuScreen2;
import unnamed.ScreenManager;
import unnamed.WorldMap;

/**
 * J9 and J8's map change: the direction keys and a tap walk the hero over the walkable tiles of the
 * data file's map; the steps reach the stand-in, which lets him through the portal only where they
 * put him, and the next map is loaded with the hero on its portal's target tile.
 */
public class WalkTest {
	static void waitForTile(final int x, final int y) throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.tileX == x && Hero.instance.tileY == y && Hero.instance.state == 0;
			}
		}, 15000);
	}

	/** Taps the middle of a map tile as it stands on the screen. */
	static void tapTile(int x, int y) throws Exception {
		GameRun.tap(x * 16 + 8 - GameData.getInstance().mapX, y * 16 + 8 - GameData.getInstance().mapY);
	}

	@Test
	public void keysAndATapWalkTheHeroThroughThePortalToTheNextMap() throws Exception {
		GameRun.enterWorld();
		GameRun.press(GameRun.UP);
		waitForTile(5, 4);
		GameRun.press(GameRun.UP); // the wall at 5,3
		Thread.sleep(500);
		waitForTile(5, 4);
		GameRun.press(GameRun.RIGHT);
		waitForTile(6, 4);
		tapTile(10, 5); // the portal to map 2
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return WorldMap.getInstance().mapId == 2 && Hero.instance.tileX == 2 && Hero.instance.tileY == 3
						&& !ScreenManager.getInstance().isOpen(6);
			}
		}, 20000);
		assertEquals("Forest", WorldMap.getInstance().mapName);
		// the old map's NPC (Orla) and monster (Wolf) left with it; the menu did not open meanwhile
		assertNull(GameData.getInstance().questTable.get(new Integer(4001)));
		assertNull(GameData.getInstance().mapTable.get(new Integer(7001)));
		assertNull(MenuScreen2.getInstance());
		assertFalse(((BagActor) GameData.getInstance().itemTable.get(new Integer(9001))).opened); // map 1's ground item
		GameRun.press(GameRun.DOWN);
		waitForTile(2, 4);
	}
}
