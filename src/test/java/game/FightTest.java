package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import unnamed.FloatingText;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.Hero;
import unnamed.Mark;

/**
 * J11: a monster of the data file stands on the map; the hero is refused a skill he cannot pay, targets
 * the monster, hits it (then again without a key), casts a skill at it, wins its rewards, steps on and
 * heals with a quick item, which then cools down.
 */
public class FightTest {
	static int hudField(String name) throws Exception {
		Field f = GameHud.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(GameHud.getInstance());
	}

	/** Fire steps through the targets on the screen until the given one is picked. */
	static void target(final int id) throws Exception {
		GameRun.select(id);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().totalCount == id && GameHud.getInstance().iconPosition[1] == 5;
			}
		}, 10000);
	}

	/** The HUD's action button (a tap, as on a touch screen): attack, talk to or open the options of the target. */
	static void attack() throws Exception {
		GameRun.tap(hudField("panelX"), hudField("panelY"));
	}

	@Test
	public void theHeroTargetsTheWolfHitsItCastsAtItAndWinsItsRewards() throws Exception {
		GameRun.enterWorld();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().mapTable != null && GameData.getInstance().mapTable.get(new Integer(7001)) != null;
			}
		}, 10000);
		final Mark wolf = (Mark) GameData.getInstance().mapTable.get(new Integer(7001));
		assertEquals(7, wolf.tileX);
		assertEquals(6, wolf.tileY);
		// the target panel's bars: hit points expAmount of maxHp, mana hp of mp (none)
		assertEquals(90, wolf.expAmount);
		assertEquals(90, wolf.maxHp);
		assertEquals(0, wolf.mp);
		long money = Hero.money;
		final long experience = Hero.instance.experience;
		// key 7 holds Meteor, costing 999, more than the hero's mana: refused with the low-mana bubble
		GameRun.press('7');
		assertEquals(0, Hero.instance.skillCooldown);
		Field text = FloatingText.class.getDeclaredField("text");
		text.setAccessible(true);
		Field bubbles = GameHud.class.getDeclaredField("events");
		bubbles.setAccessible(true);
		Field lowMp = Hero.class.getDeclaredField("textLowMp");
		lowMp.setAccessible(true);
		assertEquals(lowMp.get(Hero.instance), text.get(((Vector) bubbles.get(GameHud.getInstance())).elementAt(0)));
		target(7001);
		attack();
		// attack 30 against defence 10: 20 off its 90, shown over the wolf
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return wolf.expAmount == 70 && !wolf.hitTexts.isEmpty();
			}
		}, 10000);
		assertEquals("20", text.get(wolf.hitTexts.elementAt(0)));
		// it hits back: its attack 40 against the hero's defence 10 takes 30 of his 220
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.expAmount == 190;
			}
		}, 10000);
		// he walked onto the player Brand's tile (7,5), who became the target: the wolf again, once the
		// attack delay (the hero record's 1500 ms) is over; then the attack repeats without a key
		target(7001);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.actionTimer <= 0;
			}
		}, 10000);
		attack();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return wolf.expAmount == 30;
			}
		}, 10000);
		// key 5 holds Fireball (the bar of the data file): cast at the wolf, 30 + 35 - 10 kills it
		GameRun.press('5');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.skillCooldown > 0;
			}
		}, 10000);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.experience == experience + 40;
			}
		}, 10000);
		assertEquals(0, wolf.expAmount);
		assertEquals(money + 15, Hero.money);
		// the dead wolf leaves the map and is no longer the target
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().mapTable.get(new Integer(7001)) == null
						&& GameData.getInstance().totalCount != 7001;
			}
		}, 10000);
		// after the cast a step leaves: the cast does not hold the hero
		GameRun.press(GameRun.LEFT);
		WalkTest.waitForTile(6, 5);
		// key 6 holds a Red Potion (a quick item of the bar): it heals him by 50 of the 90 he lost,
		// then cools down, so a second use at once is refused
		GameRun.press('6');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.expAmount == 180;
			}
		}, 10000);
		GameRun.press('6');
		Thread.sleep(500);
		assertEquals(180, Hero.instance.expAmount);
	}
}
