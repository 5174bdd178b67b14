/*
 * Holds shared layout values for the front-end screens: screen centre, title text position, weight
 * arrays, field colours, server icon slots and text keys. All are static fields computed once,
 * when the class is initialised, from GameConfig's screen size and font height, so later changes
 * to GameConfig are not reflected here.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Layout weights, colours and texts of the front-end screens (login, server list, role
 * creation).
 */
public class GridLayout {
	public static int centerX = GameConfig.screenWidth >> 1;
	public static int centerY = GameConfig.screenHeight >> 1;
	// title bar: centre x and the y inside the 30 pixel band
	public static int titleBarStyle = GameConfig.screenWidth >> 1;
	/**
	 * With a font height of 16 this gives (30 - 16) >> 1 = 7, leaving 7 pixels above and below the
	 * text.
	 */
	public static int titleBarAnchor = (30 - GameConfig.fontHeight) >> 1;
	/**
	 * Each weight array sums to 100, so read as percentages these split a span into two even rows
	 * and into columns of 35 and 65.
	 */
	public static short[] loginRowWeights = new short[]{50, 50};
	public static short[] loginColumnWeights = new short[]{35, 65};
	public static short[] menuRowWeights = new short[]{25, 25, 25, 25};
	public static int[] accountFieldColors = new int[]{16314576, 16753705, 16753705};
	public static int[] passwordFieldColors = new int[]{16314576, 16753705, 16753705};
	public static int[] inputFieldColors = new int[]{10176054, 16739958};
	/**
	 * The three slots stay null until something stores an image; serverIconFrames gives one frame
	 * number per slot.
	 */
	public static Image[] serverIconImages = new Image[3];
	public static int[] serverIconFrames = new int[]{0, 1, 2};
	public static String registerInfo = "GridLayout.registerInfo";
	public static String rememberLabel = "GridLayout.rememberLabel";
	public static String registerInputTitle = "GridLayout.registerInputTitle";
	public static String loginInputTitle = "GridLayout.loginInputTitle";
	public static String helpInputTitle = "GridLayout.helpInputTitle";
	public static String passwordError = "GridLayout.passwordError";
	public static String accountError = "GridLayout.accountError";
	public static String optionInfo = "GridLayout.optionInfo";
	public static String nameHint = "GridLayout.nameHint";
	public static String faceHint = "GridLayout.faceHint";
}
