/*
 * Checks that GameConfig's title and slot labels are the MacroDict.bin table entries at fixed
 * indexes, with the game started once for the class.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameConfig;
import unnamed.StringTable;

/** GameConfig's labels come out of MacroDict.bin by index, through StringTable. */
public class GameConfigLabelsTest {
	@BeforeClass
	public static void start() throws Exception {
		GameRun.start();
	}

	@Test
	public void labelsAreTheTableEntriesAtTheirIndexes() {
		// Reading the table afresh pins the title to index 2; the literal asserts fix the exact
		// texts.
		assertEquals(new StringTable("MacroDict.bin").get(2), GameConfig.titleText);
		assertEquals("MacroDict#2", GameConfig.titleText);
		assertEquals("MacroDict#9", GameConfig.slotLabels[0]);
		assertEquals("MacroDict#14", GameConfig.slotLabels[5]);
	}
}
