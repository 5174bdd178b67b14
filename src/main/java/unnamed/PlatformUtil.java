/*
 * Hands a URL to platformRequest; a ConnectionNotFoundException is printed and never reaches the
 * caller.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import teldetec.microedition.lcdui.MIDhack;

public class PlatformUtil {
    public static void openUrl(MIDhack midHack, String url) {
        try {
            midHack.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }

    }
}
