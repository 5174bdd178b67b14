package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ActiveSession;
import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.Message;
import unnamed.StringTable;
import unnamed.TextRun;

/**
 * J15: a line typed in the chat form goes out on the chosen channel; the stand-in passes it on and
 * it shows in the chat bar and in that channel's log. A private line goes to the named player,
 * and a reply from the chat log opens the private form for him.
 */
public class ChatTest {
	static final StringTable LINES = new StringTable("TempFaceDictTwo.bin");

	@Test
	public void chatLinesComeBackInTheChatBarAndTheLog() throws Exception {
		GameRun.enterWorld();
		send(openChat(), "hello all", "", 1);
		Vector line = waitForLine("hello all");
		assertEquals("Aster", ((TextRun) line.elementAt(0)).sourceName);
		assertEquals(line, GameData.getInstance().doorList.elementAt(0));

		// a private line: the hero's own is shown as "to Brand"
		send(openChat(), "hi there", "Brand", 0);
		assertEquals("Brand", ((TextRun) waitForLine(LINES.get(30) + "Brand" + LINES.get(31) + "hi there").elementAt(0)).sourceType);

		// the chat log (key 0), the newest line, its options, the second one: reply in private
		GameRun.press('0');
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		assertEquals(41, form.screenType);
		assertTrue(form.getTitle().endsWith("Brand"));
		((TextField) form.get(0)).setString("see you");
		GameRun.confirm(form, form.okCommand);
		line = waitForLine("Brand" + LINES.get(31) + "see you");
		assertEquals("Brand", ((TextRun) line.elementAt(0)).sourceType);
		assertEquals(line, GameData.getInstance().spellList.elementAt(0));

		// back out of the log; a private line to a name nobody has is answered with a notice
		GameRun.press(GameRun.SOFT_RIGHT);
		send(openChat(), "anyone?", "Nobody", 0);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				Vector bubbles = GameCanvas.getInstance().messages;
				return bubbles != null && bubbles.size() > 0
						&& "Nobody is not online.".equals(((Message) bubbles.lastElement()).text);
			}
		}, 10000);
	}

	/** The quick menu (left soft key), its sixth row: the chat form. */
	static ActiveSession openChat() throws Exception {
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('6');
		GameRun.waitForForm();
		return ActiveSession.getInstance();
	}

	/** Fills the chat form (text, name, channel row) and presses OK. */
	static void send(ActiveSession form, String text, String name, int channelRow) {
		((TextField) form.get(0)).setString(text);
		((TextField) form.get(1)).setString(name);
		((ChoiceGroup) form.get(2)).setSelectedIndex(channelRow, true);
		GameRun.confirm(form, form.okCommand);
	}

	/** Waits until the newest line of the chat bar ends with the text; returns it. */
	static Vector waitForLine(final String text) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				Vector all = GameData.getInstance().weaponList;
				if (all == null) {
					return false;
				}
				StringBuffer b = new StringBuffer();
				Vector line = (Vector) all.elementAt(0);
				for (int i = 0; i < line.size(); i++) {
					b.append(((TextRun) line.elementAt(i)).text);
				}
				return b.toString().endsWith(text);
			}
		}, 10000);
		return (Vector) GameData.getInstance().weaponList.elementAt(0);
	}
}
