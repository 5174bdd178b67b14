package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.DictFaceOne;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.Hero;
import unnamed.SlotEntry;

/** J23: the hero's guild panel from the stand-in with its members and notice; the leader promotes a member, expels him, then leaves. */
public class GuildTest {
	static Vector members() {
		return GameData.getInstance().regionList;
	}

	static void waitForMembers(final int size) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == 34 && !GameCanvas.getInstance().dialogOpen
						&& members() != null && members().size() == size && ActionController.getInstance().itemCount2 == size;
			}
		}, 15000);
	}

	/** The guild's info (2568) that comes with the panel: its text, then closed. */
	static String closeInfo() throws Exception {
		final Field lines = DictFaceOne.class.getDeclaredField("lines");
		lines.setAccessible(true);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				try {
					return DictFaceOne.getInstance() != null && lines.get(DictFaceOne.getInstance()) != null;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}, 15000);
		String info = Arrays.toString((String[]) lines.get(DictFaceOne.getInstance()));
		GameRun.press(GameRun.SOFT_RIGHT);
		return info;
	}

	/** Brand's row, his options (open, mark, friend, relation, leader's menu, leave), the leader's menu. */
	static void leadersMenu() throws Exception {
		GameRun.tap(40, 38 + GameConfig.fontHeight + 5 + GameConfig.fontHeight * 3 / 2);
		assertEquals(1, ActionController.getInstance().getCursorIndex());
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('5');
	}

	@Test
	public void theLeaderSeesHisGuildExpelsAMemberAndLeaves() throws Exception {
		GameRun.enterWorld();
		assertEquals("Oakshield", Hero.instance.guildName);
		GameRun.tap(GameHud.getInstance().clockTicks, GameHud.getInstance().counter); // main menu
		GameRun.press('4'); // social
		GameRun.press('6'); // guild: 2561 → 2564 and the notice 2568
		waitForMembers(2);
		assertEquals("Aster", ((SlotEntry) members().elementAt(0)).name);
		assertEquals("Brand", ((SlotEntry) members().elementAt(1)).name);
		assertEquals(3, Hero.instance.formation);
		String info = closeInfo();
		assertTrue(info, info.contains("Oakshield") && info.contains("Meet at the well at dusk."));

		// the rows: name, level and rank (a member, MenuUIDict 234)
		String rows = GameRun.drawnText(ActionController.getInstance());
		assertTrue(rows, rows.indexOf("|Brand|10|MenuUIDict#234|") != -1);

		// the leader's menu on a member: promote, expel, upgrade; promoted, he is an officer (rank 2)
		leadersMenu();
		GameRun.press('1');
		GameRun.press(GameRun.SOFT_LEFT); // confirm: 2561 type 4 → 2567 → 2561 → 2564
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return members().size() == 2 && ((SlotEntry) members().elementAt(1)).rank == 2;
			}
		}, 15000);
		closeInfo();
		leadersMenu(); // an officer's: demote, expel, upgrade
		GameRun.press('2'); // expel
		GameRun.press(GameRun.SOFT_LEFT); // confirm: 2561 type 3 → 2567 → 2561 → 2564
		waitForMembers(1);
		assertEquals("Aster", ((SlotEntry) members().elementAt(0)).name);
		closeInfo();

		GameRun.press(GameRun.SOFT_LEFT); // own entry: mark, leader's menu, leave
		GameRun.press('3'); // 3073 type 8 → 2563
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.formation == 0;
			}
		}, 15000);
	}
}
