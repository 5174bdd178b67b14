package unnamed;

/**
 * Declared by the HUD. Holds the labels, colours and layout sizes that the panels and menus draw
 * with. Sizes follow the screen measured by GameCanvas, read when the interface is first used.
 */
public interface Drawable {
	// widths and heights
	int defaultWidth = GameConfig.screenWidth - 8;
	int baseHeight = GameConfig.screenHeight - 38 - 40;
	int rowHeight = GameConfig.fontHeight + 4;
	int itemHeight = GameConfig.fontHeight;
	int columnWidth = (GameConfig.screenWidth - 16) >> 1;
	int iconWidth = 20;
	int textOffsetX = 20;
	int valueOffsetX = columnWidth >> 1;
	int countOffsetX = (columnWidth * 3) >> 2;
	int statusOffsetX = columnWidth >> 1;
	short columnsWidth = (short) (GameConfig.screenWidth - 24);
	int secondColumnX = columnsWidth >> 2;
	int thirdColumnX = columnsWidth >> 1;
	int fourthColumnX = (columnsWidth * 3) >> 2;
	int slotSecondColumnX = columnsWidth >> 1;
	// title text: centre x, then the y inside the 30 pixel title band
	int textX = GameConfig.screenWidth >> 1;
	int textY = (30 - GameConfig.fontHeight) >> 1;
	int titleSize = GameConfig.screenWidth >> 1;
	int titleY = (30 - GameConfig.fontHeight) >> 1;
	int panelX = GameConfig.screenWidth >> 1;
	int panelY = (30 - GameConfig.fontHeight) >> 1;
	// colours
	int[] borderColor = {10176054, 16739958};
	int[] frameColor = {8142636, 14995858, 16314576};
	int[] frameColorAlt = {8537383, 16776433, 16765114};
	int[] colorFrame = {8142636, 14995858, 16314576};
	int[] colorPanel = {8537383, 16776433, 16765114};
	int[] emptyColor = {12877088, 13876596};
	int[] cellColor = {14716968, 16641976};
	int[] rowBackground = {16314576, 16765114};
	int[] listBackground = {16314576, 16765114, 14995858};
	int[] nameColors = {16777215, 0};
	// slot (row, column) of the ten item slots, 1-based cells of ItemSlotPanel's grid
	int[][] slotPositions = {{1, 1}, {1, 2}, {1, 4}, {1, 5}, {3, 1}, {3, 2}, {3, 4}, {3, 5}, {4, 1}, {4, 5}};
	// tap zones: x, y, width, height, key mask
	int[][] zones = {{0, GameConfig.screenHeight - 24, 50, 24, 65536}, {GameConfig.screenWidth - 50, GameConfig.screenHeight - 24, 50, 24, 131072}};
	// map legend: x, y, width, height, frame, icon id
	int[][] LEGEND = {{10, 40, 16, 16, 0, 0}, {10, 60, 16, 16, 0, 1}, {10, 80, 16, 16, 0, 2}, {10, 100, 16, 16, 0, 3}};
	short[] stateIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
	byte ACTION_TYPE = 61;
	// labels
	String popupItems = "Drawable.popupItems";
	// matched with indexOf against the selected popup entry (modes -89 and -87), so each entry holds its tag
	String[] modeTags = {"Drawable.modeTags[0]", "Drawable.modeTags[1]"};
	String[] actionTags = {"Drawable.actionTags[0]", "Drawable.actionTags[1]", "Drawable.actionTags[2]"};
	String[] menuEntries = {actionTags[0], actionTags[1], actionTags[2]};
	String[] menuOptions = {modeTags[0], modeTags[1]};
	String[] labelsA = {"Drawable.labelsA[0]", "Drawable.labelsA[1]"};
	String[] labelsB = {"Drawable.labelsB[0]", "Drawable.labelsB[1]"};
	// tab labels of ActionController's tab cursor, one per tab the mode handles: tabNames mode 35 (faceIndex 0-1),
	// slotNames mode 42 (rowCount 0-7), helpLines mode 63 (0-1), tipLines mode 61 (0-2), cursorSize listMode 0-4
	String[] tabNames = {"Drawable.tabNames[0]", "Drawable.tabNames[1]"};
	String[] slotNames = {"Drawable.slotNames[0]", "Drawable.slotNames[1]", "Drawable.slotNames[2]", "Drawable.slotNames[3]", "Drawable.slotNames[4]", "Drawable.slotNames[5]", "Drawable.slotNames[6]", "Drawable.slotNames[7]"};
	String[] helpLines = {"Drawable.helpLines[0]", "Drawable.helpLines[1]"};
	String[] tipLines = {"Drawable.tipLines[0]", "Drawable.tipLines[1]", "Drawable.tipLines[2]"};
	String[] borderStyle = {"Drawable.borderStyle[0]", "Drawable.borderStyle[1]"};
	String[] cursorSize = {"Drawable.cursorSize[0]", "Drawable.cursorSize[1]", "Drawable.cursorSize[2]", "Drawable.cursorSize[3]", "Drawable.cursorSize[4]"};
	String[] labels = {"--", "--", "--"};
	String[] activeColumnTitles = {"Drawable.activeColumnTitles[0]", "Drawable.activeColumnTitles[1]", "Drawable.activeColumnTitles[2]", "Drawable.activeColumnTitles[3]"};
	String[] slotColumnTitles = {"Drawable.slotColumnTitles[0]", "Drawable.slotColumnTitles[1]", "Drawable.slotColumnTitles[2]"};
	String[] stateIcons = {"Drawable.stateIcons[0]", "Drawable.stateIcons[1]"};
	String[] questionList = {"Drawable.questionList[0]", "Drawable.questionList[1]", "Drawable.questionList[2]"};
	String inputTitle = "Drawable.inputTitle";
	String questionTitle = "Drawable.questionTitle";
	String answerLabel = "Drawable.answerLabel";
	String endMarker = "Drawable.endMarker";
	String loadingText = "Drawable.loadingText";
	String homeTarget = "Drawable.homeTarget";
	String tradeText = "Drawable.tradeText";
	String defaultName = "Drawable.defaultName";
	String emptySlotText = "Drawable.emptySlotText";
	String listHint = "Drawable.listHint";
	String pageLabel = "Drawable.pageLabel";
	String pageLabelWithPointer = "Drawable.pageLabelWithPointer";
	String categoryTitle = "Drawable.categoryTitle";
	String statusTitle = "Drawable.statusTitle";
	String firstTabTitle = "Drawable.firstTabTitle";
	String secondTabTitle = "Drawable.secondTabTitle";
	String detailTitle = "Drawable.detailTitle";
	String dialogTitle = "Drawable.dialogTitle";
	String mainTitle = "Drawable.mainTitle";
	String firstLabel = "Drawable.firstLabel";
	String secondLabel = "Drawable.secondLabel";
	String thirdLabel = "Drawable.thirdLabel";
	String tabTitleOne = "Drawable.tabTitleOne";
	String tabTitleTwo = "Drawable.tabTitleTwo";
	String tabTitleThree = "Drawable.tabTitleThree";
	String unitSuffix = "Drawable.unitSuffix";
	// the options of an area map point (MenuPanel, menu -4), in the order its handler tests them
	String[] MAP_PANEL = {Config2.memberViewLabel, Config2.memberKickLabel, Config2.memberInfoLabel, Config2.memberBackLabel, Config2.memberPendingLabel};
}
