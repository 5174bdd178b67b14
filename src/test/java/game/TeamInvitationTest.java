/*
 * Puts an invitation record into the server's world data before the hero enters, waits for it to
 * be offered as dialog 11, accepts it with the left soft key, and checks for a two-member team
 * with the inviter first and autoMode 1.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;

import unnamed.Hero;
import unnamed.MenuController;
import unnamed.SlotEntry;

/** J21: a player's invitation comes when the hero arrives (3074, dialog 11); its left key accepts, and the hero is in her team. */
public class TeamInvitationTest {
	@Test
	@SuppressWarnings("unchecked")
	public void theHeroAcceptsCorasInvitation() throws Exception {
		GameRun.start();
		// The server's world field and its records method are reached by reflection, and the list
		// returned for "teaminvite" is added to in place, so the record is there before enterWorld
		// runs.
		Field world = GameRun.server.getClass().getDeclaredField("world");
		world.setAccessible(true);
		Method records = world.getType().getDeclaredMethod("records", String.class);
		records.setAccessible(true);
		((List<String[]>) records.invoke(world.get(GameRun.server), "teaminvite")).add(new String[] { "teaminvite", "2002", "1001" });
		GameRun.enterWorld();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuController.getInstance() != null && MenuController.getInstance().actionCode == 11;
			}
		}, 10000);
		GameRun.press(GameRun.SOFT_LEFT); // 3073 type 2, accepted → 3075
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return TeamTest.team() != null && TeamTest.team().size() == 2;
			}
		}, 10000);
		assertEquals("Cora", ((SlotEntry) TeamTest.team().elementAt(0)).name);
		assertEquals("Aster", ((SlotEntry) TeamTest.team().elementAt(1)).name);
		assertEquals(1, Hero.instance.autoMode);
	}
}
