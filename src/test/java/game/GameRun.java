package game;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.GameServer;
import unnamed.GameCanvas;

/**
 * Starts the stand-in server on a free port and the MIDlet in MicroEmulator's headless device,
 * with the project's JAD pointed at that server; presses keys through the canvas as the device
 * does. One per test JVM (the emulator keeps static state).
 */
public class GameRun {
	public static GameServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = new GameServer(0, "stubs/server/world.txt");
		String jad = new String(Files.readAllBytes(Paths.get("game.jad")), "UTF-8")
				.replaceAll("server-url: .*", "server-url: socket://127.0.0.1:" + server.getPort());
		File file = File.createTempFile("game", ".jad");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(jad.getBytes("UTF-8"));
		out.close();
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", file.getPath(), "game.CMidlet" });
		waitFor(new Condition() {
			public boolean holds() {
				return GameCanvas.getInstance() != null;
			}
		}, 10000);
	}

	public interface Condition {
		boolean holds();
	}

	/** Waits until the condition holds; fails after the timeout. */
	public static void waitFor(Condition c, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the game's input form (ActiveSession) is on the display. */
	public static void waitForForm() throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				return teldetec.microedition.lcdui.MIDhack.display.getCurrent() == unnamed.ActiveSession.getInstance();
			}
		}, 5000);
	}

	/**
	 * A form's soft key as the device gives it: the press runs the command, the release follows and
	 * goes to the screen that is current by then (the canvas, if the command brought it back).
	 */
	public static void confirm(javax.microedition.lcdui.CommandListener form, javax.microedition.lcdui.Command command) {
		form.commandAction(command, (javax.microedition.lcdui.Displayable) form);
		org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(SOFT_LEFT);
	}

	/** Presses and releases a key as the device delivers it to the canvas. */
	public static void press(int keyCode) throws Exception {
		deliver("keyPressed", keyCode);
		waitTicks(2);
		deliver("keyReleased", keyCode);
		waitTicks(2);
	}

	/** Lets the game loop latch the last key event: a slow frame must not merge two presses. */
	private static void waitTicks(int n) throws InterruptedException {
		final long until = GameCanvas.tickCount + n;
		waitFor(new Condition() {
			public boolean holds() {
				return GameCanvas.tickCount >= until;
			}
		}, 5000);
		Thread.sleep(20);
	}

	/** From the start to the hero standing on his map, loading done: the path of J2, J5, J6, J8. */
	public static void enterWorld() throws Exception {
		EnterWorldTest.start();
		press(FIRE);
		waitForMap();
	}

	/** Until the hero stands on his map, loading done. */
	static void waitForMap() throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return unnamed.Hero.instance != null && "Aster".equals(unnamed.Hero.instance.roleName)
						&& !unnamed.ScreenManager.getInstance().isOpen(6) && unnamed.Hero.money > 0;
			}
		}, 15000);
		waitTicks(5);
	}

	/** FIRE picks the next unit on the map until the one with this id is the target. */
	public static void select(final int id) throws Exception {
		for (int i = 0; i < 10 && unnamed.GameData.getInstance().totalCount != id; i++) {
			press(FIRE);
		}
	}

	/** Taps the screen at x, y as the device delivers a pointer press and release. */
	public static void tap(int x, int y) throws Exception {
		Method pressed = GameCanvas.class.getDeclaredMethod("pointerPressed", int.class, int.class);
		Method released = GameCanvas.class.getDeclaredMethod("pointerReleased", int.class, int.class);
		pressed.setAccessible(true);
		released.setAccessible(true);
		pressed.invoke(GameCanvas.getInstance(), x, y);
		waitTicks(2);
		released.invoke(GameCanvas.getInstance(), x, y);
		waitTicks(2);
	}

	/**
	 * The texts a layer draws (on its Graphics and through DrawUtil's), in order, each followed by
	 * "|"; painted on the display's event thread, between the canvas's own paints.
	 */
	public static String drawnText(final unnamed.Layer layer) throws InterruptedException {
		final StringBuffer drawn = new StringBuffer();
		org.microemu.device.j2se.J2SEMutableImage image = new org.microemu.device.j2se.J2SEMutableImage(240, 320);
		java.awt.Graphics2D g = (java.awt.Graphics2D) image.getImage().getGraphics();
		g.setClip(0, 0, 240, 320);
		paint(layer, new org.microemu.device.j2se.J2SEDisplayGraphics(g, image) {
			public void drawString(String text, int x, int y, int anchor) {
				drawn.append(text).append('|');
			}
		});
		return drawn.toString();
	}

	/** The layer painted on a 240 x 320 image, as drawnText paints it. */
	public static javax.microedition.lcdui.Image drawnImage(unnamed.Layer layer) throws InterruptedException {
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
		paint(layer, image.getGraphics());
		return image;
	}

	private static void paint(final unnamed.Layer layer, final javax.microedition.lcdui.Graphics graphics) throws InterruptedException {
		final Object[] done = new Object[1];
		teldetec.microedition.lcdui.MIDhack.display.callSerially(new Runnable() {
			public void run() {
				javax.microedition.lcdui.Graphics screen = GameCanvas.screenGraphics;
				GameCanvas.screenGraphics = graphics;
				try {
					layer.paint(graphics);
					done[0] = "";
				} catch (RuntimeException e) {
					done[0] = e;
				} finally {
					GameCanvas.screenGraphics = screen;
				}
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return done[0] != null;
			}
		}, 5000);
		if (done[0] instanceof RuntimeException) {
			throw (RuntimeException) done[0];
		}
	}

	/** Waits until what the layer draws, with its spaces and the "|" left out, holds text (written without spaces). */
	public static void waitForDrawn(unnamed.Layer layer, String text) throws InterruptedException {
		String drawn = "";
		for (int i = 0; i < 150 && drawn.indexOf(text) == -1; i++) {
			Thread.sleep(100);
			drawn = drawnText(layer).replaceAll("[| ]", "");
		}
		if (drawn.indexOf(text) == -1) {
			throw new AssertionError(text + " not drawn: " + drawn);
		}
	}

	private static void deliver(String name, int keyCode) throws Exception {
		Method m = teldetec.microedition.lcdui.Canvas.class.getDeclaredMethod(name, int.class);
		m.setAccessible(true);
		m.invoke(GameCanvas.getInstance(), keyCode);
	}

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
}
