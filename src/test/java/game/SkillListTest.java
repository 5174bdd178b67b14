package game;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameData;
import unnamed.ItemRef;
import unnamed.MenuScreen2;

/** J18: the skill list (mode 61) shows the hero's skills from the data file. */
public class SkillListTest {
	@Test
	public void theQuickMenuListsTheHerosSkillsWithTheirLevels() throws Exception {
		GameRun.enterWorld();
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen2.getInstance() != null && MenuScreen2.getInstance().action == -30;
			}
		}, 10000);
		for (int i = 0; i < 3; i++) {
			GameRun.press(GameRun.DOWN);
		}
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == 61;
			}
		}, 10000);
		// the data file's skills of Aster: Slash level 1, Fireball level 2
		Vector skills = GameData.getInstance().bulletList;
		assertEquals(2, skills.size());
		assertEquals("Slash", ((ItemRef) skills.elementAt(0)).name);
		assertEquals(1, ((ItemRef) skills.elementAt(0)).level);
		assertEquals("Fireball", ((ItemRef) skills.elementAt(1)).name);
		assertEquals(2, ((ItemRef) skills.elementAt(1)).level);
	}
}
