/*
 * Turns entries from two string tables into named constants and grouped label arrays for menus and
 * settings, and holds some shared, changeable UI state. Every field is static, so all table reads
 * happen once, in the order they are written, when the class is first used. Each array is built
 * from string fields declared above it; Java rejects a forward reference by simple name in a field
 * initializer, so a new entry must be declared before any array that lists it. A few arrays are
 * non-final, and resetMenus swaps two of them for shorter variants at runtime.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class TextConstants {
    /**
     * Both tables are created during class initialization, before any get below runs; if either
     * constructor throws, the class fails to initialize and no constant here can be read.
     */
    private static final StringTable pramDict = new StringTable("PramDict.bin");
    /**
     * A separate instance under the same name that DialogBox opens; fields read from it carry the
     * faceText prefix, the rest come from pramDict.
     */
    private static final StringTable faceDict = new StringTable("TempFaceDictTwo.bin");

    /**
     * Public, mutable and false at start; any code can flip them at any time.
     */
    public static boolean flagA = false;
    public static boolean flagB = false;

    // color options
    public static int colorHighlight = 0xff00ff;
    public static int colorSelected = 0xff00;
    public static int colorBorder = 0x129232;

    /**
     * Non-final defaults, 40 by 30, that callers may change at runtime; the change then holds for
     * every later reader.
     */
    public static int menuWidth = 40;
    public static int menuHeight = 30;
    public static short fontSize = 20;

    /**
     * Final fields, so each string is fixed once read at class initialization and a later change
     * to the table does not reach them.
     */
    public static final String introText = pramDict.get(0);
    public static final String text1 = pramDict.get(1);
    public static final String text2 = pramDict.get(2);
    public static final String text3 = pramDict.get(3);
    public static final String text4 = pramDict.get(4);
    public static final String text5 = pramDict.get(5);
    public static final String text6 = pramDict.get(6);
    public static final String text7 = pramDict.get(7);
    public static final String text8 = pramDict.get(8);
    public static final String text9 = pramDict.get(9);
    /**
     * Index 10 is read again as the last table entry of textArray25, through a new get call rather
     * than this field.
     */
    public static final String widestSettingLabel = pramDict.get(10);
    public static final String text11 = pramDict.get(11);
    public static final String text12 = pramDict.get(12);

    /**
     * The order differs from index order, and introText, text1 and widestSettingLabel are left out. Callers depend
     * on these positions.
     */
    public static final String[] settingLabels = {
            text8, text2, text4, text3, text5, text9, text6,
            text7, text12, text11};
    /**
     * Declared after settingLabels and before toggleLabels, which is the only order the
     * forward-reference rule allows here.
     */
    public static final String text13 = pramDict.get(13);
    public static final String text14 = pramDict.get(14);

    public static final String[] toggleLabels = {text13, text14};

    public static final String text15 = pramDict.get(15);
    public static final String text16 = pramDict.get(16);
    public static final String text17 = pramDict.get(17);
    /**
     * Two options, taken from indices 15 and 16 in table order.
     */
    public static final String[] firstSettingValues = {text15, text16};

    public static final String text18 = pramDict.get(18);
    public static final String text19 = pramDict.get(19);
    public static final String text20 = pramDict.get(20);
    public static final String text21 = pramDict.get(21);
    public static final String text22 = pramDict.get(22);
    public static final String text23 = pramDict.get(23);
    /**
     * Six options, indices 18 through 23 in table order, so sixthSettingValues[k] is the entry at
     * 18 + k.
     */
    public static final String[] sixthSettingValues = {text18, text19, text20, text21, text22, text23};

    public static final String text24 = pramDict.get(24);
    public static final String text25 = pramDict.get(25);
    public static final String text26 = pramDict.get(26);
    /**
     * Three options, indices 24 to 26, so ninthSettingValues[2] is the entry at 26.
     */
    public static final String[] ninthSettingValues = {text24, text25, text26};

    public static final String text27 = pramDict.get(27);
    public static final String text28 = pramDict.get(28);
    public static final String text29 = pramDict.get(29);
    /**
     * Holds indices 28 and 29.
     */
    public static final String[] textArray5 = {text28, text29};

    public static final String text30 = pramDict.get(30);
    public static final String text31 = pramDict.get(31);
    public static final String text32 = pramDict.get(32);
    public static final String text33 = pramDict.get(33);
    public static final String text34 = pramDict.get(34);
    public static final String text35 = pramDict.get(35);
    public static final String text36 = pramDict.get(36);
    public static final String text37 = pramDict.get(37);
    public static final String text38 = pramDict.get(38);
    public static final String text39 = pramDict.get(39);
    public static final String text40 = pramDict.get(40);
    public static final String text41 = pramDict.get(41);
    public static final String text42 = pramDict.get(42);
    public static final String text43 = pramDict.get(43);
    public static final String text44 = pramDict.get(44);
    public static final String text45 = pramDict.get(45);
    public static final String text46 = pramDict.get(46);
    public static final String text47 = pramDict.get(47);
    public static final String text48 = pramDict.get(48);
    public static final String text49 = pramDict.get(49);
    public static final String text50 = pramDict.get(50);
    public static final String text51 = pramDict.get(51);
    public static final String text52 = pramDict.get(52);
    public static final String text53 = pramDict.get(53);
    public static final String text54 = pramDict.get(54);
    public static final String text55 = pramDict.get(55);
    public static final String text56 = pramDict.get(56);
    public static final String text57 = pramDict.get(57);
    public static final String text58 = pramDict.get(58);
    public static final String text59 = pramDict.get(59);
    public static final String text60 = pramDict.get(60);
    public static final String text61 = pramDict.get(61);

    public static final String faceText29 = faceDict.get(29);
    public static final String faceText30 = faceDict.get(30);
    public static final String faceText133 = faceDict.get(133);
    /**
     * 35 entries, not in index order: positions 0 to 22 are indices 30 to 52, 23 to 27 are 56 to
     * 60, 28 to 30 are 53 to 55, 31 is 61, and the last three come from faceDict. For example
     * labels[23] is text56, not text53.
     */
    public static final String[] labels = {
            text30, text31, text32, text33, text34, text35, text36, text37, text38, text39,
            text40, text41, text42, text43, text44, text45, text46, text47, text48, text49,
            text50, text51, text52, text56, text57, text58, text59, text60, text53, text54,
            text55, text61, faceText29, faceText30, faceText133};

    public static final String faceText31 = faceDict.get(31);

    /**
     * Read from indices 159 and 160, far past the run of fields around them.
     */
    public static final String textOn = pramDict.get(159);
    public static final String textOff = pramDict.get(160);

    /**
     * Twelve keys in row order of a phone keypad, three per row, so textArray7[9] is "*" and
     * textArray7[10] is "0".
     */
    public static final String[] textArray7 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    public static final String text63 = pramDict.get(63);
    public static final String text64 = pramDict.get(64);
    public static final String text65 = pramDict.get(65);
    public static final String text66 = pramDict.get(66);
    public static final String text67 = pramDict.get(67);
    public static final String text68 = pramDict.get(68);
    public static final String text69 = pramDict.get(69);
    public static final String text70 = pramDict.get(70);
    public static final String text71 = pramDict.get(71);
    public static final String text72 = pramDict.get(72);
    public static final String text73 = pramDict.get(73);
    public static final String text74 = pramDict.get(74);
    public static final String text75 = pramDict.get(75);
    public static final String text76 = pramDict.get(76);
    /**
     * Rereads index 51, the same entry as text51, under a second name.
     */
    public static final String text51Alt = pramDict.get(51);
    public static final String text77 = pramDict.get(77);
    public static final String text78 = pramDict.get(78);
    public static final String text79 = pramDict.get(79);
    /**
     * Twelve entries. Non-final so that resetMenus can point it at textArray9.
     */
    public static String[] textArray8 = {text67, text68, text69, text70, text71, text72, text73, text74, text75, text76, text51Alt, text77};
    /**
     * Eleven entries: textArray8 without text71. After resetMenus every entry past position 3
     * moves down by one, e.g. text72 goes from index 5 to index 4.
     */
    public static String[] textArray9 = {text67, text68, text69, text70, text72, text73, text74, text75, text76, text51Alt, text77};

    public static final String text80 = pramDict.get(80);
    public static final String text81 = pramDict.get(81);
    public static final String text82 = pramDict.get(82);

    public static final String faceText38 = faceDict.get(38);
    public static final String text83 = pramDict.get(83);
    public static final String text84 = pramDict.get(84);
    public static final String text85 = pramDict.get(85);
    public static final String text86 = pramDict.get(86);
    public static final String text87 = pramDict.get(87);
    public static final String text88 = pramDict.get(88);
    public static final String text89 = pramDict.get(89);
    public static final String text90 = pramDict.get(90);
    public static final String text91 = pramDict.get(91);
    public static final String text92 = pramDict.get(92);
    public static final String text93 = pramDict.get(93);
    public static final String text94 = pramDict.get(94);
    public static final String text95 = pramDict.get(95);
    public static final String text96 = pramDict.get(96);
    public static final String text97 = pramDict.get(97);
    public static final String text98 = pramDict.get(98);
    public static final String text99 = pramDict.get(99);
    public static final String text100 = pramDict.get(100);
    public static final String text101 = pramDict.get(101);
    /**
     * Three fixed groups and one non-final group of six; none of them is touched by resetMenus.
     */
    public static final String[] textArray10 = {text80, text81, text82};
    public static final String[] textArray11 = {text96, text97, text98};
    public static final String[] textArray12 = {text83, text84};
    public static String[] textArray13 = {text90, text91, text92, text93, text94, text95};

    /**
     * Each Alt field rereads an index already stored in another field.
     */
    public static final String text38Alt = pramDict.get(38);
    public static final String text72Alt = pramDict.get(72);
    public static final String text102 = pramDict.get(102);
    public static final String text59Alt = pramDict.get(59);

    /**
     * A one-element array, so callers index it with 0 only.
     */
    public static final String[] textArray14 = {text72Alt};

    public static final String text103 = pramDict.get(103);
    public static final String text104 = pramDict.get(104);
    public static final String text105 = pramDict.get(105);
    public static final String text106 = pramDict.get(106);
    public static final String faceText39 = faceDict.get(39);

    /**
     * Four pramDict entries followed by one faceDict entry at position 4.
     */
    public static final String[] textArray15 = {text103, text104, text105, text106, faceText39};

    public static final String text107 = pramDict.get(107);
    public static final String text108 = pramDict.get(108);
    public static final String[] textArray16 = {text107, text108};
    public static final String text109 = pramDict.get(109);
    public static final String text110 = pramDict.get(110);
    public static final String text111 = pramDict.get(111);
    public static final String text112 = pramDict.get(112);
    public static final String text113 = pramDict.get(113);
    public static final String text20Alt = pramDict.get(20);
    public static final String text114 = pramDict.get(114);
    public static final String text56Alt = pramDict.get(56);
    public static final String[] textArray17 = {text109, text110, text111, text112, text113, text20Alt, text114, text56Alt};

    public static final String faceText40 = faceDict.get(40);
    /**
     * Rereads faceDict index 40 under a second name.
     */
    public static final String faceText40Alt = faceDict.get(40);
    /**
     * Pairs a table entry with a fixed literal that does not come from either table.
     */
    public static final String[] textArray18 = {faceText40, "NPC"};

    public static final String text115 = pramDict.get(115);
    public static final String text116 = pramDict.get(116);
    public static final String[] textArray19 = {text115, text116};

    public static final String text121 = pramDict.get(121);
    public static final String text118 = pramDict.get(118);
    public static final String text119 = pramDict.get(119);
    public static final String text120 = pramDict.get(120);
    public static final String text77Alt = pramDict.get(77);
    /**
     * textArray20 holds index 121 twice, at positions 0 and 5, through two separate fields.
     */
    public static final String text121Alt = pramDict.get(121);
    public static final String text56Alt2 = pramDict.get(56);
    public static final String[] textArray20 = {text121, text118, text119, text120, text77Alt, text121Alt, text56Alt2};

    public static final String text122 = pramDict.get(122);
    public static final String text123 = pramDict.get(123);
    public static final String text124 = pramDict.get(124);
    /**
     * Reversed order: index 123 sits at position 0 and 122 at position 1.
     */
    public static final String[] textArray21 = {text123, text122};

    public static final String text125 = pramDict.get(125);
    public static final String text126 = pramDict.get(126);
    public static final String faceText39Alt = faceDict.get(39);
    /**
     * Again out of order: 126 first, then 125, then a faceDict entry.
     */
    public static final String[] textArray22 = {text126, text125, faceText39Alt};

    public static final String text127 = pramDict.get(127);
    public static final String text128 = pramDict.get(128);
    public static final String text129 = pramDict.get(129);
    public static final String text130 = pramDict.get(130);
    public static final String text131 = pramDict.get(131);
    public static final String text132 = pramDict.get(132);
    /**
     * Positions 0, 1, 2 hold indices 130, 127 and 129.
     */
    public static final String[] textArray23 = {text130, text127, text129};

    public static final String text133 = pramDict.get(133);
    public static final String text134 = pramDict.get(134);
    public static final String text135 = pramDict.get(135);
    public static final String text136 = pramDict.get(136);
    /**
     * Four entries, indices 133 to 136 in order.
     */
    public static final String[] textArray24 = {text133, text134, text135, text136};

    public static final String text137 = pramDict.get(137);

    /**
     * 19 values, each used once. The same count as the table entries at the front of textArray25.
     */
    public static final byte[] byteArray0 = {5, 6, 7, 8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 24, 29, 31, 32, 30, 33};
    /**
     * 25 slots: 19 table entries, including indices 7 and 10 read again, followed by six empty
     * strings at positions 19 to 24.
     */
    public static final String[] textArray25 = {
            pramDict.get(138), pramDict.get(139), pramDict.get(140), pramDict.get(141), pramDict.get(142), pramDict.get(143), pramDict.get(144),
            pramDict.get(145), pramDict.get(146), pramDict.get(147), pramDict.get(148),
            pramDict.get(149), pramDict.get(150), pramDict.get(7), pramDict.get(151), pramDict.get(152), pramDict.get(153),
            pramDict.get(154), pramDict.get(10), "", "", "", "", "", ""};

    /**
     * Also 19 values with none repeated, matching byteArray0 and the 19 table entries of
     * textArray25 in length.
     */
    public static final byte[] byteArray1 = {19, 18, 14, 5, 16, 6, 9, 15, 8, 26, 25, 22, 17, 24, 1, 2, 3, 4, 23};

    public static final String text155 = pramDict.get(155);
    public static final String text156 = pramDict.get(156);
    public static final String text157 = pramDict.get(157);
    public static final String text158 = pramDict.get(158);

    /**
     * Twelve entries; non-final so resetMenus can replace it with textArray27.
     */
    public static String[] textArray26 = {text155, text156, text69, text157, text103, text109, text110, text111, text20Alt, text129, text122, text158};

    /**
     * textArray26 without its first two entries, so after resetMenus text69 moves from index 2 to
     * index 0.
     */
    public static final String[] textArray27 = {text69, text157, text103, text109, text110, text111, text20Alt, text129, text122, text158};

    /**
     * Shared, mutable state with default values: background and items start null, mode and index
     * start 0.
     */
    public static Image background;
    public static byte mode;
    public static short index;
    public static String[] items;

    /**
     * Assigns references, not copies, so after the call textArray8 and textArray9 name one array
     * and a write through either shows in both; the same holds for textArray26 and textArray27. A
     * second call changes nothing.
     */
    public static void resetMenus() {
        textArray8 = textArray9;
        textArray26 = textArray27;
    }
}
