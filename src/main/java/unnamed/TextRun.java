package unnamed;

/**
 * One positioned piece of a laid-out line: text (kind 1) or icon (kind 2).
 */
public class TextRun {
    public int x;
    public String text;
    public int newLine;
    public byte kind;
    public int color;
    public int iconIndex;
    public String sourceName;
    public String sourceType;
    public String tagInfo;
    public byte highlight;
    // set by TextLayout on the run before a "\n": no word is carried over that break
    public boolean endsAtBreak;
}
