package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Every string is read by index from the two tables when this class is first used. The order of
 * entries in each .bin file must match these indices.
 */
public class TextConstants {
    private static final StringTable pramDict = new StringTable("PramDict.bin");
    /**
     * This is a separate StringTable instance on the same file that DialogBox.dict uses.
     */
    private static final StringTable faceDict = new StringTable("TempFaceDictTwo.bin");

    public static boolean flagA = false;
    public static boolean flagB = false;

    // color options
    public static int colorHighlight = 0xff00ff;
    public static int colorSelected = 0xff00;
    public static int colorBorder = 0x129232;

    public static int menuWidth = 40;
    public static int menuHeight = 30;
    public static short fontSize = 20;

    /**
     * Static fields are initialized top to bottom, and Java rejects a forward reference by simple
     * name. Each array must therefore stay below the strings it lists.
     */
    public static final String text0 = pramDict.a(0);
    public static final String text1 = pramDict.a(1);
    public static final String text2 = pramDict.a(2);
    public static final String text3 = pramDict.a(3);
    public static final String text4 = pramDict.a(4);
    public static final String text5 = pramDict.a(5);
    public static final String text6 = pramDict.a(6);
    public static final String text7 = pramDict.a(7);
    public static final String text8 = pramDict.a(8);
    public static final String text9 = pramDict.a(9);
    public static final String text10 = pramDict.a(10);
    public static final String text11 = pramDict.a(11);
    public static final String text12 = pramDict.a(12);

    /**
     * The order differs from index order, and text0, text1 and text10 are left out. Callers depend
     * on these positions.
     */
    public static final String[] textArray0 = {
            text8, text2, text4, text3, text5, text9, text6,
            text7, text12, text11};
    public static final String text13 = pramDict.a(13);
    public static final String text14 = pramDict.a(14);

    public static final String[] textArray1 = {text13, text14};

    public static final String text15 = pramDict.a(15);
    public static final String text16 = pramDict.a(16);
    public static final String text17 = pramDict.a(17);
    public static final String[] textArray2 = {text15, text16};

    public static final String text18 = pramDict.a(18);
    public static final String text19 = pramDict.a(19);
    public static final String text20 = pramDict.a(20);
    public static final String text21 = pramDict.a(21);
    public static final String text22 = pramDict.a(22);
    public static final String text23 = pramDict.a(23);
    public static final String[] textArray3 = {text18, text19, text20, text21, text22, text23};

    public static final String text24 = pramDict.a(24);
    public static final String text25 = pramDict.a(25);
    public static final String text26 = pramDict.a(26);
    public static final String[] textArray4 = {text24, text25, text26};

    public static final String text27 = pramDict.a(27);
    public static final String text28 = pramDict.a(28);
    public static final String text29 = pramDict.a(29);
    public static final String[] textArray5 = {text28, text29};

    public static final String text30 = pramDict.a(30);
    public static final String text31 = pramDict.a(31);
    public static final String text32 = pramDict.a(32);
    public static final String text33 = pramDict.a(33);
    public static final String text34 = pramDict.a(34);
    public static final String text35 = pramDict.a(35);
    public static final String text36 = pramDict.a(36);
    public static final String text37 = pramDict.a(37);
    public static final String text38 = pramDict.a(38);
    public static final String text39 = pramDict.a(39);
    public static final String text40 = pramDict.a(40);
    public static final String text41 = pramDict.a(41);
    public static final String text42 = pramDict.a(42);
    public static final String text43 = pramDict.a(43);
    public static final String text44 = pramDict.a(44);
    public static final String text45 = pramDict.a(45);
    public static final String text46 = pramDict.a(46);
    public static final String text47 = pramDict.a(47);
    public static final String text48 = pramDict.a(48);
    public static final String text49 = pramDict.a(49);
    public static final String text50 = pramDict.a(50);
    public static final String text51 = pramDict.a(51);
    public static final String text52 = pramDict.a(52);
    public static final String text53 = pramDict.a(53);
    public static final String text54 = pramDict.a(54);
    public static final String text55 = pramDict.a(55);
    public static final String text56 = pramDict.a(56);
    public static final String text57 = pramDict.a(57);
    public static final String text58 = pramDict.a(58);
    public static final String text59 = pramDict.a(59);
    public static final String text60 = pramDict.a(60);
    public static final String text61 = pramDict.a(61);

    public static final String faceText29 = faceDict.a(29);
    public static final String faceText30 = faceDict.a(30);
    public static final String faceText133 = faceDict.a(133);
    /**
     * This array mixes both tables and holds 35 entries. Positions 23 to 27 hold text56 to text60,
     * ahead of text53 to text55, so positions do not follow index order.
     */
    public static final String[] textArray6 = {
            text30, text31, text32, text33, text34, text35, text36, text37, text38, text39,
            text40, text41, text42, text43, text44, text45, text46, text47, text48, text49,
            text50, text51, text52, text56, text57, text58, text59, text60, text53, text54,
            text55, text61, faceText29, faceText30, faceText133};

    public static final String faceText31 = faceDict.a(31);

    public static final String text159 = pramDict.a(159);
    public static final String text160 = pramDict.a(160);

    /**
     * These literals follow the 4-by-3 layout of a phone keypad, so position 9 is "*" and position
     * 11 is "#".
     */
    public static final String[] textArray7 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    public static final String text63 = pramDict.a(63);
    public static final String text64 = pramDict.a(64);
    public static final String text65 = pramDict.a(65);
    public static final String text66 = pramDict.a(66);
    public static final String text67 = pramDict.a(67);
    public static final String text68 = pramDict.a(68);
    public static final String text69 = pramDict.a(69);
    public static final String text70 = pramDict.a(70);
    public static final String text71 = pramDict.a(71);
    public static final String text72 = pramDict.a(72);
    public static final String text73 = pramDict.a(73);
    public static final String text74 = pramDict.a(74);
    public static final String text75 = pramDict.a(75);
    public static final String text76 = pramDict.a(76);
    /**
     * This reads table index 51 again, the same index as text51. Several other Alt fields also
     * repeat an index read earlier.
     */
    public static final String text51Alt = pramDict.a(51);
    public static final String text77 = pramDict.a(77);
    public static final String text78 = pramDict.a(78);
    public static final String text79 = pramDict.a(79);
    public static String[] textArray8 = {text67, text68, text69, text70, text71, text72, text73, text74, text75, text76, text51Alt, text77};
    /**
     * This is textArray8 without text71. It is not final because resetMenus assigns it to
     * textArray8.
     */
    public static String[] textArray9 = {text67, text68, text69, text70, text72, text73, text74, text75, text76, text51Alt, text77};

    public static final String text80 = pramDict.a(80);
    public static final String text81 = pramDict.a(81);
    public static final String text82 = pramDict.a(82);

    public static final String faceText38 = faceDict.a(38);
    public static final String text83 = pramDict.a(83);
    public static final String text84 = pramDict.a(84);
    public static final String text85 = pramDict.a(85);
    public static final String text86 = pramDict.a(86);
    public static final String text87 = pramDict.a(87);
    public static final String text88 = pramDict.a(88);
    public static final String text89 = pramDict.a(89);
    public static final String text90 = pramDict.a(90);
    public static final String text91 = pramDict.a(91);
    public static final String text92 = pramDict.a(92);
    public static final String text93 = pramDict.a(93);
    public static final String text94 = pramDict.a(94);
    public static final String text95 = pramDict.a(95);
    public static final String text96 = pramDict.a(96);
    public static final String text97 = pramDict.a(97);
    public static final String text98 = pramDict.a(98);
    public static final String text99 = pramDict.a(99);
    public static final String text100 = pramDict.a(100);
    public static final String text101 = pramDict.a(101);
    public static final String[] textArray10 = {text80, text81, text82};
    public static final String[] textArray11 = {text96, text97, text98};
    public static final String[] textArray12 = {text83, text84};
    public static String[] textArray13 = {text90, text91, text92, text93, text94, text95};

    public static final String text38Alt = pramDict.a(38);
    public static final String text72Alt = pramDict.a(72);
    public static final String text102 = pramDict.a(102);
    public static final String text59Alt = pramDict.a(59);

    public static final String[] textArray14 = {text72Alt};

    public static final String text103 = pramDict.a(103);
    public static final String text104 = pramDict.a(104);
    public static final String text105 = pramDict.a(105);
    public static final String text106 = pramDict.a(106);
    public static final String faceText39 = faceDict.a(39);

    public static final String[] textArray15 = {text103, text104, text105, text106, faceText39};

    public static final String text107 = pramDict.a(107);
    public static final String text108 = pramDict.a(108);
    public static final String[] textArray16 = {text107, text108};
    public static final String text109 = pramDict.a(109);
    public static final String text110 = pramDict.a(110);
    public static final String text111 = pramDict.a(111);
    public static final String text112 = pramDict.a(112);
    public static final String text113 = pramDict.a(113);
    public static final String text20Alt = pramDict.a(20);
    public static final String text114 = pramDict.a(114);
    public static final String text56Alt = pramDict.a(56);
    public static final String[] textArray17 = {text109, text110, text111, text112, text113, text20Alt, text114, text56Alt};

    public static final String faceText40 = faceDict.a(40);
    public static final String faceText40Alt = faceDict.a(40);
    /**
     * The second entry is a literal and does not come from either table.
     */
    public static final String[] textArray18 = {faceText40, "NPC"};

    public static final String text115 = pramDict.a(115);
    public static final String text116 = pramDict.a(116);
    public static final String[] textArray19 = {text115, text116};

    public static final String text121 = pramDict.a(121);
    public static final String text118 = pramDict.a(118);
    public static final String text119 = pramDict.a(119);
    public static final String text120 = pramDict.a(120);
    public static final String text77Alt = pramDict.a(77);
    public static final String text121Alt = pramDict.a(121);
    public static final String text56Alt2 = pramDict.a(56);
    public static final String[] textArray20 = {text121, text118, text119, text120, text77Alt, text121Alt, text56Alt2};

    public static final String text122 = pramDict.a(122);
    public static final String text123 = pramDict.a(123);
    public static final String text124 = pramDict.a(124);
    public static final String[] textArray21 = {text123, text122};

    public static final String text125 = pramDict.a(125);
    public static final String text126 = pramDict.a(126);
    public static final String faceText39Alt = faceDict.a(39);
    public static final String[] textArray22 = {text126, text125, faceText39Alt};

    public static final String text127 = pramDict.a(127);
    public static final String text128 = pramDict.a(128);
    public static final String text129 = pramDict.a(129);
    public static final String text130 = pramDict.a(130);
    public static final String text131 = pramDict.a(131);
    public static final String text132 = pramDict.a(132);
    public static final String[] textArray23 = {text130, text127, text129};

    public static final String text133 = pramDict.a(133);
    public static final String text134 = pramDict.a(134);
    public static final String text135 = pramDict.a(135);
    public static final String text136 = pramDict.a(136);
    public static final String[] textArray24 = {text133, text134, text135, text136};

    public static final String text137 = pramDict.a(137);

    /**
     * This array and byteArray1 each have 19 entries, the same count as the non-empty strings in
     * textArray25.
     */
    public static final byte[] byteArray0 = {5, 6, 7, 8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 24, 29, 31, 32, 30, 33};
    /**
     * This holds 19 table strings followed by six empty strings, 25 entries in all. Table entries
     * 7 and 10 appear at positions 13 and 18.
     */
    public static final String[] textArray25 = {
            pramDict.a(138), pramDict.a(139), pramDict.a(140), pramDict.a(141), pramDict.a(142), pramDict.a(143), pramDict.a(144),
            pramDict.a(145), pramDict.a(146), pramDict.a(147), pramDict.a(148),
            pramDict.a(149), pramDict.a(150), pramDict.a(7), pramDict.a(151), pramDict.a(152), pramDict.a(153),
            pramDict.a(154), pramDict.a(10), "", "", "", "", "", ""};

    public static final byte[] byteArray1 = {19, 18, 14, 5, 16, 6, 9, 15, 8, 26, 25, 22, 17, 24, 1, 2, 3, 4, 23};

    public static final String text155 = pramDict.a(155);
    public static final String text156 = pramDict.a(156);
    public static final String text157 = pramDict.a(157);
    public static final String text158 = pramDict.a(158);

    /**
     * The first two entries, text155 and text156, are the only difference from textArray27.
     * Callers index by position, so the two arrays are offset by two.
     */
    public static String[] textArray26 = {text155, text156, text69, text157, text103, text109, text110, text111, text20Alt, text129, text122, text158};

    public static final String[] textArray27 = {text69, text157, text103, text109, text110, text111, text20Alt, text129, text122, text158};

    /**
     * These fields are mutable static state, so every user of the class shares them.
     */
    public static Image background;
    public static byte mode;
    public static short index;
    public static String[] items;

    /**
     * This is one-way. Afterwards textArray8 and textArray9 refer to the same array, as do
     * textArray26 and textArray27, so a write through one name shows through the other. A second
     * call changes nothing.
     */
    public static void resetMenus() {
        textArray8 = textArray9;
        textArray26 = textArray27;
    }
}
