/*
 * Panel sizes and text strings shared as interface constants. The sizes are copied from GameConfig
 * once, when the interface is first initialised, and each text is a string naming its own field.
 */
package unnamed;

/**
 * Declared by the HUD's panel part; holds the titles, labels and sizes of the item, member and
 * info panels.
 */
public interface Config2 {
	/**
	 * These values are fixed at initialisation, so a later change to GameConfig.screenWidth or the
	 * font does not reach them.
	 */
	int panelWidth = GameConfig.screenWidth;
	byte lineHeight = GameConfig.lineHeight;
	byte cellSize = GameConfig.cellSize;
	/**
	 * Half the screen width; a 240-pixel screen gives 120.
	 */
	int titleWidth = GameConfig.screenWidth >> 1;
	/**
	 * Half of what is left when a font line is taken from 30 pixels. A fontHeight of 16 gives (30
	 * - 16) >> 1 = 7.
	 */
	int titleHeight = (30 - GameConfig.fontHeight) >> 1;
	/**
	 * Each text holds its own qualified field name, for example "Config2.introTitle".
	 */
	String introTitle = "Config2.introTitle";
	String introText = "Config2.introText";
	String memberTitle = "Config2.memberTitle";
	String memberViewLabel = "Config2.memberViewLabel";
	String memberKickLabel = "Config2.memberKickLabel";
	String memberInfoLabel = "Config2.memberInfoLabel";
	String memberBackLabel = "Config2.memberBackLabel";
	String memberPendingLabel = "Config2.memberPendingLabel";
	String sortTitle = "Config2.sortTitle";
	String rewardTitle = "Config2.rewardTitle";
	String firstModeTitle = "Config2.firstModeTitle";
	String secondModeTitle = "Config2.secondModeTitle";
	String itemViewHeader = "Config2.itemViewHeader";
	String[] submenuTabs = {"Config2.submenuTabs[0]", "Config2.submenuTabs[1]", "Config2.submenuTabs[2]"};
	String submenuTitle = "Config2.submenuTitle";
	String columnLeft = "Config2.columnLeft";
	String columnCenter = "Config2.columnCenter";
	String columnRight = "Config2.columnRight";
	String previewTitle = "Config2.previewTitle";
	String listTitle = "Config2.listTitle";
	String[] listColumns = {"Config2.listColumns[0]", "Config2.listColumns[1]"};
	// one label per text of ActionController.loadInfo's info box (five texts)
	String[] infoLabels = {"Config2.infoLabels[0]", "Config2.infoLabels[1]", "Config2.infoLabels[2]", "Config2.infoLabels[3]", "Config2.infoLabels[4]"};
	String[] statLabels = {"Config2.statLabels[0]", "Config2.statLabels[1]", "Config2.statLabels[2]", "Config2.statLabels[3]"};
	String infoTitleSingle = "Config2.infoTitleSingle";
	String infoTitle = "Config2.infoTitle";
}
