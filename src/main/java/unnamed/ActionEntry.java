package unnamed;

/**
 * Node of a dialog/option tree: texts and options of an NPC dialog, its steps and the actions
 * they send.
 */
public class ActionEntry {
    public byte action;
    public ActionEntry[][] actions;
    public ActionEntry[][] children;
    public int code;
    public int[] codes;
    public short[] colors;
    public int detail;
    public String[] effects;
    public int firstValue;
    public int[] ids;
    public byte kind;
    public short[] kinds;
    public byte[] labelTypes;
    public String[] labels;
    public byte menuType;
    public String[] names;
    public short[] optionIcons;
    public int[] optionIds;
    public String[] optionTexts;
    public String[] options;
    /** Per-choice results of a kind 10 entry (PacketSender.handleDialogChoice). */
    public int[] results;
    /** Row and column of the choice last answered on this entry (handleDialogChoice). */
    public byte row;
    public byte column;
    public int secondValue;
    public ActionEntry[][] steps;
    public int targetId;
    public int[] targetIds;
    public String text;
    public String title;
    public byte type;
    public int value;
}
