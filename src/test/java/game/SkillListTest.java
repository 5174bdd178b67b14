package game;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.DictFaceOne;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.ItemRef;
import unnamed.MenuController;
import unnamed.MenuPanel;
import unnamed.MenuScreen2;
import unnamed.ScreenManager;

/** J18: the skill list (mode 61) shows the hero's skills from the data file; upgrading one raises its level there. */
public class SkillListTest {
	/** The quick menu's fourth row opens the skill list (mode 61). */
	static void openSkills() throws Exception {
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
	}

	@Test
	public void theQuickMenuListsTheHerosSkillsWithTheirLevelsAndUpgradesOne() throws Exception {
		GameRun.enterWorld();
		openSkills();
		// the data file's skills of Aster: Slash level 1, Fireball level 2
		Vector skills = GameData.getInstance().bulletList;
		assertEquals(2, skills.size());
		assertEquals("Slash", ((ItemRef) skills.elementAt(0)).name);
		assertEquals(1, ((ItemRef) skills.elementAt(0)).level);
		assertEquals("Fireball", ((ItemRef) skills.elementAt(1)).name);
		assertEquals(2, ((ItemRef) skills.elementAt(1)).level);
		// Fire on Slash offers its options; the first opens its detail, whose left key asks to upgrade it
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(5) && MenuPanel.getInstance().menuType == 61;
			}
		}, 10000);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return DictFaceOne.getInstance() != null && ActionController.getInstance().finished;
			}
		}, 10000);
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(7) && MenuController.getInstance().actionCode == 19;
			}
		}, 10000);
		// confirming sends 15617; the stand-in raises Slash to level 2 and sends the skills again
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ((ItemRef) GameData.getInstance().chestList.elementAt(0)).level == 2;
			}
		}, 10000);
		// back on the map, the list opened again shows the new level
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameHud.getInstance().active;
			}
		}, 10000);
		openSkills();
		assertEquals(2, ((ItemRef) GameData.getInstance().bulletList.elementAt(0)).level);
	}
}
