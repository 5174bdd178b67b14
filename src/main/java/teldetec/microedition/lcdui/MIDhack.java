/*
 * Abstract MIDlet base that publishes its instance and Display in static fields for other classes.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class MIDhack extends MIDlet {

	public static MIDhack instance;

	public static Display display;

	public MIDhack() {
		instance = this;
		display = Display.getDisplay(this);
	}
}
