package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.Hero;
import unnamed.ScreenManager;
import unnamed.WorldMap;

/** J8: choosing a role loads its map from the data file and puts the hero on its start tile. */
public class EnterWorldTest {
	public static void start() throws Exception {
		ServerChoiceTest.start();
		ServerChoiceTest.waitForRoles();
	}

	@Test
	public void theChosenRoleStandsOnItsMap() throws Exception {
		start();
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(6) && ScreenManager.getInstance().isOpen(2);
			}
		}, 10000);
		// while the map and the hero load, the loading screen hides the HUD, which reads them
		Field hidden = GameCanvas.class.getDeclaredField("layerHidden");
		hidden.setAccessible(true);
		assertTrue(hidden.getBoolean(GameCanvas.getInstance()));
		GameRun.waitForMap();
		assertFalse(hidden.getBoolean(GameCanvas.getInstance()));
		assertEquals(1, WorldMap.getInstance().mapId);
		assertEquals(5, Hero.instance.tileX);
		assertEquals(5, Hero.instance.tileY);
	}
}
