package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Builds HUD text lines, keeps a clock and manages the 26 slots whose state lives in GameData: one
 * stepGrid row per slot, with icon, code and label at the same index in frameImages, spawnTable
 * and labelList.
 */
public class GameHud implements Layer, Drawable {
    /**
     * dict must stay declared above headerText. Field initializers run in order, and headerText
     * reads dict while the object is built.
     */
    StringTable dict = new StringTable("GameUIDict.bin");

    public final String placeholder = "?";

    public final String headerText = dict.getString(8);

    public byte mode;

    public int cameraX;

    public Hashtable entries;

    public byte iconGap;

    public int clockTicks;

    private int scrollOffset;

    private byte hours = 0;
    private byte minutes = 0;
    private byte modeI = 0;
    private short tickDelay = 0;

    private Vector buildStatLines(byte[] data, byte[] data2, short[] data3) {

        Vector vector;
        Vector vector2;
        byte byte0;
        String parameter = null;
        int l = 0;
        int idx = 0;
        int bonus = 0;
        vector = new Vector(1, 1);
        vector2 = vector;
        // tier: 0 without data, 1 for exactly four entries, 2 for more
        l = 0;
        // Fewer than four entries also give tier 0, which shows the plain values with no bonus.
        if (data != null)
            l = data.length > 4 ? 2 : data.length == 4 ? 1 : 0;
        // Codes 7 to 14 read their multiplier from position i1, and codes 15 to 18 read it from
        // j1. That is positions 2 and 5 for tier 2, and 0 and 3 for tier 1. Tier 0 never reads
        // data, so its j1 of 1 is unused and data may be null.
        int i1 = l != 2 ? 0 : 2;
        int j1 = l != 2 ? l != 1 ? 1 : 3 : 5;
        byte0 = 7;
        // findIndex returns the first position of the code in data2, and data3 must hold the value
        // at that same position.
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                // The bonus is data[i1] tenths of the value, rounded half up. A multiplier of 3 on
                // +25 gives (750 + 50) / 100 = 8, shown as "+25(8)".
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }

            // Each label is dictionary entry code + 63, so 7 maps to 70 and 18 maps to 81. Lines
            // are added in code order, and only for codes present in data2.
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(70)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 8;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(71)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 9;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(72)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 10;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(73)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 11;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(74)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 12;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(75)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 13;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(76)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 14;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[i1] >= 1) {
                bonus = (data[i1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(77)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 15;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[j1] >= 1) {
                bonus = (data[j1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(78)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 16;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[j1] >= 1) {
                bonus = (data[j1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(79)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 17;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[j1] >= 1) {
                bonus = (data[j1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(80)).toString();
            vector2.addElement(parameter);
        }
        byte0 = 18;
        idx = findIndex(byte0, data2);
        if (idx != -1) {
            parameter = new String();
            parameter = (new StringBuffer(String.valueOf(parameter))).append("+").toString();
            parameter = (new StringBuffer(String.valueOf(parameter))).append(data3[idx]).toString();
            if (l != 0 && data[j1] >= 1) {
                bonus = (data[j1] * data3[idx] * 10 + 50) / 100;
                parameter = (new StringBuffer(String.valueOf(parameter))).append("(").toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(bonus).toString();
                parameter = (new StringBuffer(String.valueOf(parameter))).append(")").toString();
            }
            parameter = (new StringBuffer(String.valueOf(parameter))).append(dict.getString(81)).toString();
            vector2.addElement(parameter);
        }
        return vector2;

    }

    private Vector buildSkillLines(byte[] data, byte[] data2, short[] data3) {

        Vector vector;
        Vector vector1;
        String parameter = null;
        int l = 0;
        int i1 = 0;
        int idx = 0;
        // tier: 0 without data, 1 for exactly four entries, 2 for more
        i1 = 0;
        if (data != null)
            i1 = data.length > 4 ? 2 : data.length == 4 ? 1 : 0;
        // The multiplier position is 3 for tier 2 and 1 for tier 1. The 2 given to tier 0 is never
        // read, because tier 0 skips the bonus.
        byte byte0 = (byte) (i1 != 2 ? i1 != 1 ? 2 : 1 : 3);
        vector = new Vector(1, 1);
        vector1 = vector;
        // l holds the code for the lookup and is then reused for the bonus. It is reassigned
        // before every lookup, so a bonus never carries into the next code.
        l = 20;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer = new StringBuffer("+");
            stringbuffer.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                // Same rounding as the stat lines: value times multiplier over 10, half up.
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer.append("(");
                stringbuffer.append(l);
                stringbuffer.append(")");
            }
            // Labels are dictionary entry code + 62, so 20 maps to 82 and 24 maps to 86.
            stringbuffer.append(dict.getString(82));
            parameter = stringbuffer.toString();
            vector1.addElement(parameter);
        }
        l = 21;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer2 = new StringBuffer("+");
            stringbuffer2.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer2.append("(");
                stringbuffer2.append(l);
                stringbuffer2.append(")");
            }
            stringbuffer2.append(dict.getString(83));
            parameter = stringbuffer2.toString();
            vector1.addElement(parameter);
        }
        l = 22;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer4 = new StringBuffer("+");
            stringbuffer4.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer4.append("(");
                stringbuffer4.append(l);
                stringbuffer4.append(")");
            }
            stringbuffer4.append(dict.getString(84));
            parameter = stringbuffer4.toString();
            vector1.addElement(parameter);
        }
        l = 23;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer6 = new StringBuffer("+");
            stringbuffer6.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer6.append("(");
                stringbuffer6.append(l);
                stringbuffer6.append(")");
            }
            stringbuffer6.append(dict.getString(85));
            parameter = stringbuffer6.toString();
            vector1.addElement(parameter);
        }
        l = 24;
        idx = findIndex((byte) l, data2);
        if (idx != -1) {
            StringBuffer stringbuffer8 = new StringBuffer("+");
            stringbuffer8.append(data3[idx]);
            if (i1 != 0 && data[byte0] >= 1) {
                l = (data[byte0] * data3[idx] * 10 + 50) / 100;
                stringbuffer8.append("(");
                stringbuffer8.append(l);
                stringbuffer8.append(")");
            }
            stringbuffer8.append(dict.getString(86));
            parameter = stringbuffer8.toString();
            vector1.addElement(parameter);
        }
        return vector1;

    }

    /**
     * Returns the first position holding b1, or -1 when data is null or has no match.
     */
    public byte findIndex(byte b1, byte[] data) {

        byte byte0 = -1;
        if (data != null) {
            // Positions are counted and returned as a byte, so data must hold at most 127 entries.
            for (byte byte2 = 0; byte2 < data.length; byte2++)
                if (data[byte2] == b1)
                    return byte2;

            return byte0;
        }
        return byte0;

    }

    /**
     * Returns the value paired with code b1, or 0 when the code is absent or data is null. data2
     * must be at least as long as data.
     */
    public short getBonus(byte b1, byte[] data, short[] data2) {

        short i1 = -1;
        i1 = 0;
        i1 = getInstance().findIndex(b1, data);
        short word0 = 0;
        word0 = (short) (i1 != -1 ? data2[i1] : 0);
        return word0;

    }

    /**
     * Positions 0 to 7 map to dictionary entries 87 to 94. Every other value, negatives included,
     * gets entry 95.
     */
    private String getSlotName(byte byte0) {

        switch (byte0) {
            case 0: // '\0'
                return dict.getString(87);

            case 1: // '\001'
                return dict.getString(88);

            case 2: // '\002'
                return dict.getString(89);

            case 3: // '\003'
                return dict.getString(90);

            case 4: // '\004'
                return dict.getString(91);

            case 5: // '\005'
                return dict.getString(92);

            case 6: // '\006'
                return dict.getString(93);

            case 7: // '\007'
                return dict.getString(94);

            default:
                return dict.getString(95);

        }

    }

    private void readClock() {

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so hours runs 0 to 23
        // and modeI holds the seconds.
        hours = (byte) calendar.get(11);
        minutes = (byte) calendar.get(12);
        modeI = (byte) calendar.get(13);
        formatClock();

    }

    /**
     * Each field is zero-padded to two digits and joined with " : ", so 9:05:37 becomes "09 : 05 :
     * 37".
     */
    private void formatClock() {

        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer2 = stringbuffer.append((new StringBuffer(String.valueOf(hours < 10
                ? (new StringBuffer(String.valueOf("0"))).append(hours).toString()
                : (new StringBuffer(String.valueOf(""))).append(hours).toString())).append(" : ").toString()));
        StringBuffer stringbuffer4 = stringbuffer2.append((new StringBuffer(String.valueOf(minutes < 10
                ? (new StringBuffer(String.valueOf("0"))).append(minutes).toString()
                : (new StringBuffer(String.valueOf(""))).append(minutes).toString())).append(" : ").toString()));
        StringBuffer stringbuffer6 = stringbuffer4.append(modeI < 10
                ? (new StringBuffer(String.valueOf("0"))).append(modeI).toString()
                : (new StringBuffer(String.valueOf(""))).append(modeI).toString());

    }

    private void advanceClock(int i) {

        // i is added to a remainder, and one second passes per 1000 accumulated. At most one
        // second advances per call; any excess stays in tickDelay for later calls.
        tickDelay += i;
        if (tickDelay >= 1000) {
            tickDelay -= 1000;
            modeI++;
            // Seconds carry into minutes, minutes carry into hours, and hours wrap from 24 back to
            // 0.
            if (modeI >= 60) {
                modeI -= 60;
                minutes++;
                if (minutes >= 60) {
                    minutes -= 60;
                    hours++;
                    if (hours >= 24)
                        hours -= 24;
                }
            }
            // The text is rebuilt here only while screenMode is 2, whereas readClock always
            // rebuilds it.
            if (GameState.screenMode == 2)
                formatClock();
        }

    }

    private void buildItemDetails(Hashtable hashtable, ItemData itemData, boolean flag) {

        Vector vector = null;
        Vector vector1 = null;
        // Without a title nothing is appended, not even the leading blank line.
        if (itemData.title == null) {
            return;
        }
        Vector vector2;
        TextRun textrun;
        vector1 = null;
        vector = null;
        vector = new Vector(1, 1);
        // The first group is a single empty run, giving a blank line before the title.
        textrun = new TextRun();
        textrun.color = 0;
        textrun.text = "";
        // Kind 1 marks the last run of a group, and kind 0 marks runs that continue the same
        // group.
        textrun.kind = 1;
        vector.addElement(textrun);
        appendGroup(vector);

        vector2 = new Vector(1, 1);
        textrun = new TextRun();
        textrun.color = itemData.titleColor;
        textrun.text = itemData.title;
        textrun.kind = 1;
        vector2.addElement(textrun);
        appendGroup(vector2);

        vector1 = new Vector(1, 1);
        int i1 = 0;
        byte byte0 = 0;
        // With flag set, each of slots 0 to 3 is dark when the hashtable holds an ItemData under
        // that Integer key with the same title, and grey otherwise. byte0 counts the dark ones.
        // Keys must be Integer objects, or the lookup misses them.
        if (flag) {
            for (i1 = 0; i1 < 4; i1++) {
                if (hashtable.containsKey(new Integer(i1))) {
                    String parameter = ((ItemData) hashtable.get(new Integer(i1))).title;
                    if (parameter != null && parameter.equals(itemData.title)) {
                        byte0++;
                        TextRun textrun1 = new TextRun();
                        textrun1.color = 0;
                        textrun1.text = getSlotName((byte) i1);
                        textrun1.kind = (byte) (i1 != 3 ? 0 : 1);
                        vector1.addElement(textrun1);
                    } else {
                        TextRun textrun2 = new TextRun();
                        textrun2.color = 0x646464;
                        textrun2.text = getSlotName((byte) i1);
                        textrun2.kind = (byte) (i1 != 3 ? 0 : 1);
                        vector1.addElement(textrun2);
                    }
                } else {
                    TextRun textrun3 = new TextRun();
                    textrun3.color = 0x646464;
                    textrun3.text = getSlotName((byte) i1);
                    textrun3.kind = (byte) (i1 != 3 ? 0 : 1);
                    vector1.addElement(textrun3);
                }
                // Separators go between slot names, and the group is appended once, after slot 3.
                if (i1 != 3) {
                    TextRun textrun4 = new TextRun();
                    textrun4.color = 0;
                    textrun4.text = "/";
                    textrun4.kind = 0;
                    vector1.addElement(textrun4);
                } else {
                    appendGroup(vector1);
                }
            }
        } else {
            // Without flag, only the item's own slot is dark.
            for (i1 = 0; i1 < 4; i1++) {
                TextRun textrun5 = new TextRun();
                textrun5.color = itemData.slot != i1 ? 0x646464 : 0;
                textrun5.text = getSlotName((byte) i1);
                textrun5.kind = (byte) (i1 != 3 ? 0 : 1);
                vector1.addElement(textrun5);
                if (i1 != 3) {
                    TextRun textrun6 = new TextRun();
                    textrun6.color = 0;
                    textrun6.text = "/";
                    textrun6.kind = 0;
                    vector1.addElement(textrun6);
                } else {
                    appendGroup(vector1);
                }
            }
        }
        int m2 = TextUtil.getInnerRightEdge();
        String as[] = TextUtil.wrapLines(itemData.description, m2);
        for (i1 = 0; i1 < as.length; i1++) {
            Vector vector3 = null;
            vector3 = new Vector(1, 1);
            TextRun textrun7 = new TextRun();
            // The description turns blue only when all four slots matched, which can happen only
            // when flag is set.
            textrun7.color = byte0 != 4 ? 0x646464 : 0x4059C8;
            textrun7.text = as[i1];
            textrun7.kind = 1;
            vector3.addElement(textrun7);
            appendGroup(vector3);
        }

    }

    /**
     * Rows 0 to 25 of as are copied into stepGrid, which has 6 columns, so no row may be longer
     * than 6. Column 4 is the slot kind: 0 empty, 1 resolved through mapToCode, 2 linked to a
     * chest item, 3 set with its own icon code and label. The arrays are replaced, so all earlier
     * slot state and icons are dropped.
     */
    public void loadSlots(int as[][], short aword0[], String as2[]) {

        boolean flag = false;
        GameData.getInstance().stepGrid = new int[26][6];
        GameData.getInstance().frameImages = new Image[26];
        GameData.getInstance().labelList = new String[26];
        GameData.getInstance().spawnTable = new short[26];
        flag = false;
        byte byte1 = 0;
        while (byte1 < 26) {
            // A kind-2 row with no chestList becomes an empty slot. This writes into the caller's
            // array before the row is copied.
            if (as[byte1][4] == 2) {
                if (GameData.getInstance().chestList != null)
                    flag = true;
                else
                    as[byte1][4] = 0;
            } else if (as[byte1][4] == 3) {
                // Only kind-3 rows read aword0 and as2, so those arrays must reach every kind-3
                // position.
                GameData.getInstance().spawnTable[byte1] = aword0[byte1];
                GameData.getInstance().frameImages[byte1] = ImageLoader
                        .loadImage((new StringBuffer()).append(aword0[byte1]).append("").toString(), ScreenManager.getIconSize());
                GameData.getInstance().labelList[byte1] = as2[byte1];
            }
            for (byte byte2 = 0; byte2 < as[byte1].length; byte2++)
                GameData.getInstance().stepGrid[byte1][byte2] = as[byte1][byte2];

            byte1++;
        }

        // refreshSlots2 runs only after all 26 rows are copied, because it scans the whole grid.
        // It is skipped when no kind-2 slot remains, which keeps it away from a null chestList.
        if (flag)
            refreshSlots2();
        refreshSlotIcons();

    }

    /**
     * First detaches every chest item, then relinks each kind-2 slot to the first chest item whose
     * id equals column 0, storing that item's position in column 3. chestList must be non-null
     * whenever a kind-2 slot exists.
     */
    public void refreshSlots2() {

        if (GameData.getInstance().chestList != null) {
            for (int i1 = 0; i1 < GameData.getInstance().chestList.size(); i1++)
                ((ChestItem) GameData.getInstance().chestList.elementAt(i1)).slot = -1;

        }
        for (byte byte0 = 0; byte0 < 26; byte0++)
            if (GameData.getInstance().stepGrid[byte0][4] == 2) {
                for (int j1 = 0;; j1++) {
                    // slot whose chest item is gone gets cleared
                    if (j1 >= GameData.getInstance().chestList.size()) {
                        clearSlot(byte0);
                        break;
                    }
                    ChestItem itemdata3 = (ChestItem) GameData.getInstance().chestList.elementAt(j1);
                    if (itemdata3.id == GameData.getInstance().stepGrid[byte0][0]) {
                        GameData.getInstance().stepGrid[byte0][3] = j1;
                        GameData.getInstance().stepGrid[byte0][4] = 2;
                        // Columns 1 and 2 are always zero for chest-linked slots.
                        GameData.getInstance().stepGrid[byte0][1] = 0;
                        GameData.getInstance().stepGrid[byte0][2] = 0;
                        GameData.getInstance().frameImages[byte0] = ImageLoader
                                .loadImage((new StringBuffer()).append(itemdata3.iconId).append("").toString(), ScreenManager.getIconSize());
                        GameData.getInstance().spawnTable[byte0] = itemdata3.iconId;
                        GameData.getInstance().labelList[byte0] = itemdata3.label;
                        itemdata3.slot = byte0;
                        break;
                    }
                }

            }

    }

    /**
     * Only kind-1 slots are refreshed here. They use the large icon size, while the other kinds
     * use the normal one.
     */
    public void refreshSlotIcons() {

        for (byte byte0 = 0; byte0 < 26; byte0++)
            if (GameData.getInstance().stepGrid[byte0][4] == 1) {
                GameData.getInstance().spawnTable[byte0] = mapToCode((byte) GameData.getInstance().stepGrid[byte0][0]);
                GameData.getInstance().frameImages[byte0] = ImageLoader
                        .loadImage((new StringBuffer()).append(mapToCode((byte) GameData.getInstance().stepGrid[byte0][0])).append("").toString(), ScreenManager
                                .getLargeIconSize());
                GameData.getInstance().labelList[byte0] = lookupItemName((byte) GameData.getInstance().stepGrid[byte0][0]);
            }

    }

    /**
     * Back-references are dropped before the row is zeroed. A kind-2 slot detaches its chest item
     * only if column 3 is still in range and the item there has the same id, so a shifted list
     * never detaches the wrong item.
     */
    public void clearSlot(byte byte0) {

        if (GameData.getInstance().stepGrid[byte0][4] == 2) {
            int i1 = GameData.getInstance().stepGrid[byte0][3];
            if (i1 < GameData.getInstance().chestList.size())
                if (GameData.getInstance().stepGrid[byte0][0] == ((ChestItem) GameData.getInstance().chestList.elementAt(i1)).id)
                    ((ChestItem) GameData.getInstance().chestList.elementAt(i1)).slot = -1;
        } else if (GameData.getInstance().stepGrid[byte0][4] == 3)
            if (isActiveMenu(36) || isActiveMenu(38) || isActiveMenu(45) || isActiveMenu(39)) {
                for (Enumeration enumeration = GameData.getInstance().menuTable.elements(); enumeration.hasMoreElements();) {
                    ItemData itemdata = (ItemData) enumeration.nextElement();
                    if (itemdata.slotIndex == byte0)
                        itemdata.slotIndex = -1;
                }

            }
        // Column 5 keeps its value.
        GameData.getInstance().stepGrid[byte0][4] = 0;
        GameData.getInstance().stepGrid[byte0][0] = 0;
        GameData.getInstance().stepGrid[byte0][1] = 0;
        GameData.getInstance().stepGrid[byte0][2] = 0;
        GameData.getInstance().stepGrid[byte0][3] = 0;
        GameData.getInstance().frameImages[byte0] = null;
        GameData.getInstance().spawnTable[byte0] = 0;
        GameData.getInstance().labelList[byte0] = null;

    }

    public void setSlot(byte byte0, int i1, int j1, int k1, int l1, short word0, String s, byte byte1) {

        // A byte1 other than -1 names a source slot, which is emptied first so the entry moves
        // rather than being copied.
        if (byte1 != -1)
            clearSlot(byte1);
        // The target is cleared before it is overwritten, so chest items and menu entries stop
        // pointing at it. When byte1 equals byte0, the slot is already empty by this point.
        if (GameData.getInstance().stepGrid[byte0][4] == 2 || GameData.getInstance().stepGrid[byte0][4] == 3
                && (isActiveMenu(36) || isActiveMenu(45) || isActiveMenu(38) || isActiveMenu(39)))
            clearSlot(byte0);
        GameData.getInstance().stepGrid[byte0][0] = i1;
        GameData.getInstance().stepGrid[byte0][1] = j1;
        GameData.getInstance().stepGrid[byte0][2] = k1;
        GameData.getInstance().stepGrid[byte0][3] = l1;
        // A word0 of -1 keeps the current icon and code.
        if (word0 != -1) {
            GameData.getInstance().spawnTable[byte0] = word0;
            GameData.getInstance().frameImages[byte0] = ImageLoader
                    .loadImage((new StringBuffer()).append(word0).append("").toString(), ScreenManager.getIconSize());
        }
        GameData.getInstance().labelList[byte0] = s;
        // The kind is written last, because clearSlot resets column 4 to 0.
        GameData.getInstance().stepGrid[byte0][4] = 3;

    }

    /**
     * Only kind-3 slots take the new values, and other kinds are left unchanged.
     */
    public void updateSlotStats(byte byte0, int i1, int j1, int k1) {

        if (GameData.getInstance().stepGrid[byte0][4] == 3) {
            GameData.getInstance().stepGrid[byte0][1] = i1;
            GameData.getInstance().stepGrid[byte0][2] = j1;
            GameData.getInstance().stepGrid[byte0][3] = k1;
        }

    }
}
