package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Web links of the game: opens a URL through the MIDlet's platformRequest (as PlatformUtil does),
 * and offers a list of links sent by the server, opened when the player picks one.
 */
public class BrowserScreen implements CommandListener {
    private static BrowserScreen instance;

    /** Content type of the last page opened; platformRequest hands the page to the phone, so none is known. */
    public static String contentType;

    /** The link list built by setOptions, shown by show. */
    public Displayable pendingScreen;
    private String[] links;
    private Command backCommand;

    public static BrowserScreen getInstance() {
        if (instance == null) {
            instance = new BrowserScreen();
        }
        return instance;
    }

    public static void openUrl(String url) {
        contentType = null;
        PlatformUtil.openUrl(MIDhack.instance, url);
    }

    public void setOptions(String title, String[] options, int count) {
        links = options;
        List list = new List(title, List.IMPLICIT);
        for (int i = 0; i < count; i++) {
            list.append(options[i], null);
        }
        backCommand = new Command("Back", Command.BACK, 1);
        list.addCommand(backCommand);
        list.setCommandListener(this);
        pendingScreen = list;
    }

    public void show(Displayable screen) {
        if (screen != null) {
            ScreenManager.getInstance().show(screen);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            openUrl(links[((List) displayable).getSelectedIndex()]);
        }
        pendingScreen = null;
        ScreenManager.getInstance().show(GameCanvas.getInstance());
    }
}
