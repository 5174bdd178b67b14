package unnamed;

/**
 * The text popup (a DictFaceOne) under the name the action menu uses: configure lays out its
 * text, setState sets its soft keys.
 */
public class PopupScreen extends DictFaceOne {

	public PopupScreen(String title, int yPos, byte faceType) {
		super(title, yPos, faceType);
	}

	/**
	 * The open popup, or null when none is open or it is not a PopupScreen.
	 */
	public static PopupScreen getInstance() {
		DictFaceOne open = DictFaceOne.getInstance();
		return open instanceof PopupScreen ? (PopupScreen) open : null;
	}

	public void configure(String text) {
		this.layoutText(text);
	}

	public void setState(int left, int middle, int right) {
		this.setFlags(left, middle, right);
	}
}
