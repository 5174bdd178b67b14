package game;

import teldetec.microedition.lcdui.MIDhack;
import unnamed.GameCanvas;
import unnamed.GameContext;
import unnamed.MenuScreen;
import unnamed.NetworkConnection;
import unnamed.PacketHandler;
import unnamed.PacketSender;
import unnamed.ScreenManager;

/**
 * The MIDlet. On the first start it creates the game's parts in the order their callers need
 * them (the canvas loads the key settings), shows the canvas and opens the front end at its
 * logo. The server address is the JAD property server-url.
 */
public class CMidlet extends MIDhack {
	private static CMidlet instance;
	private boolean started;

	public CMidlet() {
		instance = this;
	}

	public static CMidlet getInstance() {
		return instance;
	}

	protected void startApp() {
		if (started) {
			return;
		}
		started = true;
		GameContext.serverUrl = getAppProperty("server-url");
		GameContext.getInstance();
		GameCanvas canvas = new GameCanvas();
		new PacketSender();
		new PacketHandler();
		NetworkConnection.getInstance().setRunning(true);
		ScreenManager.running = true;
		ScreenManager.getInstance();
		MenuScreen menu = new MenuScreen();
		menu.init();
		menu.setActive(true);
		ScreenManager.getInstance().open(1);
		menu.setState((byte) 0);
		new Thread(canvas).start();
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		ScreenManager.running = false;
		// What is still queued (the logout, 1030) leaves before the network stops.
		GameContext.getInstance().resetSession();
		try {
			GameContext.getInstance().connection.send(GameContext.getInstance().outBuffer);
		} catch (Exception e) {
		}
		NetworkConnection.getInstance().setRunning(false);
	}

	/** Ends the MIDlet. */
	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}
}
