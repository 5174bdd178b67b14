/*
 * Builds context menus and dispatches commands for whatever list or dialog is current, using
 * labels read from two string tables when the object is constructed. processCommand branches first
 * on the mode byte and then on commandData[1], on the cursor row and on shared state in the
 * GameData singleton and Hero.instance. Most branches collect labels into an array and pass it,
 * together with mode, to GameHud.showOptions. The other branches send a request through
 * PacketSender, usually after GameCanvas.setDialogOpen(true), or add and remove screens through
 * ScreenManager. Because the label fields are filled in declaration order, both StringTable fields
 * must stay declared above every label that reads them.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public class ActionController implements Layer {
    /**
     * Declared before every label field that calls get on it; Java runs field initializers in
     * textual order, so moving this below a label would make that initializer see null.
     */
    final StringTable menuDict = new StringTable("MenuUIDict.bin");
    public boolean active = false;
    /**
     * Read by mode 42 as the last entry of the spell-list options, so this field is used and not
     * only stored.
     */
    public final String titleText = this.menuDict.get(1);
    /**
     * Must also stay above labelFace, labelOpen and dictNameText, the three labels read from this
     * table instead of menuDict. It is also read directly at run time for the dialog texts sent by
     * mode -127 and mode -55.
     */
    private StringTable tempFaceDict = new StringTable("TempFaceDictTwo.bin");
    /**
     * Checked by mode 61 before active2: when set, that mode runs the level and points checks
     * instead of showing an option list.
     */
    public boolean finished;
    /**
     * Only consulted by mode 61 when finished is false; it picks the option lists that leave out
     * cancelLabel3.
     */
    public boolean active2;
    /**
     * Each label below is resolved once by a fixed table index; processCommand places these
     * strings in option arrays in fixed orders, so changing an index changes the text shown at
     * that position but not which array slot it fills.
     */
    private final String labelOk = this.menuDict.get(2);
    private final String labelSelect = this.menuDict.get(4);
    public final String labelNext2 = this.menuDict.get(8);
    public final String labelCancel2 = this.menuDict.get(9);
    private final String backLabel = this.menuDict.get(11);
    private final String hintLabel = this.menuDict.get(19);
    private final String labelFace = this.tempFaceDict.get(96);
    public static Sprite[] cursorImages = null;
    private final String emptyText2 = this.menuDict.get(48);
    public final String backLabel2 = this.menuDict.get(51);
    public final String cancelLabel3 = this.menuDict.get(52);
    public final String labelOpen = this.tempFaceDict.get(97);
    public final String cancelLabel4 = this.menuDict.get(53);
    public final String applyLabel = this.menuDict.get(54);
    public final String cancelText = this.menuDict.get(55);
    public final String exitLabel2 = this.menuDict.get(56);
    public final String labelExit2 = this.menuDict.get(57);
    public final String labelHelp = this.menuDict.get(58);
    public final String labelSave = this.menuDict.get(59);
    public final String labelLoad = this.menuDict.get(60);
    public final String labelReset = this.menuDict.get(61);
    public final String labelApply2 = this.menuDict.get(62);
    public final String labelSend = this.menuDict.get(63);
    public final String labelEdit2 = this.menuDict.get(64);
    public final String helpLabel = this.menuDict.get(65);
    public final String backLabel3 = this.menuDict.get(66);
    public final String labelCancel3 = this.menuDict.get(67);
    public final String cancelLabel = this.menuDict.get(70);
    public final String eyeLabel = this.menuDict.get(71);
    public final String labelDismiss = this.menuDict.get(72);
    public final String labelEdit = this.menuDict.get(74);
    public final String labelClear = this.menuDict.get(75);
    public final String labelSkip = this.menuDict.get(76);
    public final String labelHome = this.menuDict.get(77);
    public final String deleteText = this.menuDict.get(78);
    public final String labelMenu = this.menuDict.get(79);
    public final String deleteLabel = this.menuDict.get(80);
    public final String faceShapeLabel = this.menuDict.get(82);
    public final String labelNextPage = this.menuDict.get(83);
    public final String browLabel = this.menuDict.get(84);
    public final String cancelLabel2 = this.menuDict.get(89);
    public final String emptyText = this.menuDict.get(90);
    public final String exitLabel = this.menuDict.get(91);
    public final String labelNext = this.menuDict.get(93);
    public final String labelEyes = this.menuDict.get(94);
    public final String labelNose = this.menuDict.get(95);
    public final String labelUnpin = this.menuDict.get(96);
    public final String labelTop = this.menuDict.get(97);
    public final String labelBottom = this.menuDict.get(98);
    public final String labelCancel = this.menuDict.get(99);
    public final String labelDown = this.menuDict.get(100);
    public final String brightnessLabel = this.menuDict.get(101);
    public final String hintText2 = this.menuDict.get(102);
    public final String labelExit = this.menuDict.get(103);
    public final String labelSplit = this.menuDict.get(104);
    public final String labelConfirm = this.menuDict.get(105);
    public final String confirmLabel = this.menuDict.get(106);
    public final String labelPaste = this.menuDict.get(108);
    public final String labelAccept = this.menuDict.get(109);
    public final String keyLabelSix = this.menuDict.get(110);
    public final String keyLabelSeven = this.menuDict.get(111);
    public final String labelApply = this.menuDict.get(112);
    public final String labelUnlock = this.menuDict.get(113);
    public final String labelBrowse = this.menuDict.get(114);
    public final String labelMark = this.menuDict.get(115);
    public final String initTabsAndFlags = this.menuDict.get(116);
    public final String labelRate = this.menuDict.get(117);
    public final String creditsText = this.menuDict.get(118);
    public final String fontText = this.menuDict.get(119);
    public final String dictNameText = this.tempFaceDict.get(132);
    public final String clearListRefs = this.menuDict.get(120);
    public final String initPanelLayout = this.menuDict.get(121);
    public final String labelProfile = this.menuDict.get(122);
    public final String labelAlbum = this.menuDict.get(124);
    public final String labelArtist = this.menuDict.get(125);
    public final String labelGenre = this.menuDict.get(126);
    /**
     * Row of the selection; mode -127 uses it as an index into pageIds and as a byte slot id, and
     * mode 1 sends it narrowed to byte. Mode -127 resets it to 0 when it enters phase 3.
     */
    public short selectedIndex;
    /**
     * Paired with selectedIndex: reset to 0 together with it in mode -127, sent as the second
     * coordinate in mode 1, and copied into savedRow by mode -10.
     */
    public short scrollOffset2;
    public byte slotIndex;
    private boolean compact = false;
    private byte itemCount;
    /**
     * Sub-state of mode -127: phase 0 accepts sub-commands 12, 13, 0, 20 and 4, and phase 3
     * accepts only 13. Sub-command 0 moves the object from phase 0 to phase 3.
     */
    public byte phase;
    /**
     * Snapshot of selectedIndex narrowed to byte, taken by mode -10 just before it opens the next
     * screen; savedRow below holds scrollOffset2 the same way.
     */
    public byte savedCol;
    public byte savedRow;
    /**
     * Key of the outer switch in processCommand and also the first argument of every showOptions
     * call, so the option list is always tagged with the mode that built it.
     */
    public byte mode;
    public byte cursorOffset;
    private byte focusIndex;
    /**
     * Only index 1 is read here, as the sub-command code; the value 100 makes processCommand
     * return before any mode runs. Modes -127, -44, -11, 10 and 63 branch on it.
     */
    private byte[] commandData;
    /**
     * itemLabels is read by mode -10 at the cursor index to title the screen it opens, so it must
     * be at least as long as the selectable list.
     */
    public String[] detailLines;
    public String[] itemLabels;
    public String[] wrappedLines;
    public byte pageCount;
    /**
     * Mode 60 reads entries 0 to 9 and treats each as 1-based, so the array needs at least ten
     * elements when that mode runs.
     */
    private byte[] cursorPositions;
    /**
     * Mode 9 shows options for values 2 and 0 only. Modes 10, 36, 37, 38, 39 and 45 build a list
     * but never show it when this is 2.
     */
    public byte menuMode;
    /**
     * Set by mode 10 to the Keypad selection before runSelectedAction, and set to 4 by mode 11
     * together with confirmPending.
     */
    public byte cursorPos;
    public boolean hasMore;
    public int frameCount;
    public int offsetX;
    public int offsetY;
    private short listTop;
    public MessageBox activeTab;
    public byte listMode2;
    /**
     * Entries are SlotEntry objects looked up by level through indexOfLevel in mode -48; when this
     * is null that mode hands a null option array to showOptions.
     */
    public Vector itemList;
    /**
     * getSelection() gives the key used by mode -11 to pick a reward table and, in mode 10, a
     * non-zero value that skips the option list entirely.
     */
    public Keypad cursor = new Keypad();
    public ScrollableText canvasPanel;
    /**
     * processCommand only ever drops this reference, on every path of mode -127 that removes an
     * item or moves to phase 3.
     */
    private TextLayout dialogState;
    public static ActionController instance = null;
    /**
     * Indexed by the cursor row in mode -10; the byte is sent widened to short and also stored in
     * GameData.typeCode, so both get the same sign-extended value.
     */
    private byte[] keyMap;
    private short focusRow;
    private short focusCol;
    private short buttonY;
    private short buttonBottom;
    private short buttonHeight;
    /**
     * Second menu selector, used only by mode -72: 0 checks hintTable against frame's id and 2
     * checks menuTable against the main region's id; other values show nothing.
     */
    public byte menuMode2;
    public final byte maxItems = 2;
    /**
     * Only its id is read here, as the hintTable key in mode -72.
     */
    public Region frame;
    public final String helpLabelFour = this.menuDict.get(158);
    public final String footerText = this.menuDict.get(162);
    /**
     * Mode -7 acts only when this is 3; mode 61 uses 0 for the bullet list, 1 for the particle
     * list and 2 for tempList, and does nothing for other values.
     */
    public byte cursorState;
    /**
     * selectedName, bannerText and selectedPath are cleared at the start of mode 42 and refilled
     * from the chosen row, so they always describe the last row that mode handled.
     */
    public String selectedName;
    public String bannerText;
    public String selectedPath;
    public final int stateIdle = 0;
    public final int stateActive = 1;
    private short padding = 1;
    /**
     * Its slot id is the flagMap key tested by mode -6 before that mode offers helpLabelFour.
     */
    public ItemSlotPanel softKeyBar;
    private int pendingCount;
    /**
     * Its id is checked with isItemAllowed and sent in modes 11 and 39; mode 39 reads it through
     * getInstance() instead of this.
     */
    public Region animator;
    /**
     * Set by mode 11 when lastAction is 1; mode 39 then sends a request instead of showing
     * options. Nothing in processCommand resets it.
     */
    private boolean confirmPending;
    /**
     * Static, so its value is shared by every ActionController; mode 11 treats 1 and 2 differently
     * and ignores other values.
     */
    public static byte lastAction;
    /**
     * Level key passed to indexOfLevel against GameData.messageQueue in mode 35; a negative result
     * leaves that mode without options.
     */
    public byte faceIndex;
    public byte stepCount = 0;
    /**
     * Chooses the branch of mode -48 and is also passed, narrowed to byte, to indexOfLevel. For
     * slot 0, GameData.valueBuffer[0] must be non-zero or the mode returns before showing
     * anything.
     */
    public int activeSlot;
    public static byte debugLevel = 0;
    public static byte logLevel = 0;
    public byte groupId;
    short itemSpacing;
    private short maxRows = 15;
    int columnWidth;
    int rowHeight;
    String hintText3 = this.menuDict.get(184);
    String helpText = this.menuDict.get(186);
    /**
     * Both caches are set to null on every exit path of mode -127 that removes screen 3. While
     * cacheByKey is non-null, an invalid hover region blocks sub-command 13.
     */
    Hashtable cacheByKey;
    Hashtable cacheByIndex;
    private short fontHeight;
    private short footerY;

    // Runs the selected command for the current mode, mostly by opening the matching option list.
    public void processCommand() {
        // The sentinel is tested before the switch, so sub-command 100 does nothing in every mode,
        // including the ones that ignore commandData.
        if (this.commandData[1] == 100) {
            return;
        }
        // opts starts as null and is only filled by the branch that matches. Modes that test opts
        // != null skip showOptions when nothing matched, and the others pass whatever opts holds,
        // which can be null or an array holding a null entry.
        String[] opts = null;
        // regionId and pageId are only assigned and used on the page-request path of mode -127.
        int regionId;
        int pageId;
        switch (this.mode) {
            case -127:
                // Reset for every command in this mode, before phase or sub-command is checked,
                // including the paths that then do nothing.
                TextUtil.currentPage = 0;
                if (this.phase == 0) {
                    // Sub-command 12 removes slot 0 of kind 0, then looks at the first region
                    // entry. A non-zero entryId that resolves to a Building becomes
                    // GameData.activeMenu and produces action 99; one that does not resolve
                    // produces action 98. An entryId of 0 skips both messages but still runs the
                    // teardown below.
                    if (this.commandData[1] == 12) {
                        removeItem((byte) 0, (byte) 0);
                        if (this.dialogState != null) {
                            this.dialogState = null;
                        }
                        // elementAt(0) throws ArrayIndexOutOfBoundsException on an empty Vector,
                        // so regionList must hold at least one ItemEntry whenever sub-command 12
                        // arrives.
                        ItemEntry re = (ItemEntry) GameData.getInstance().regionList.elementAt(0);
                        if (re.entryId != 0) {
                            Building activeMenu = getEntryById(re.entryId);
                            if (activeMenu != null) {
                                GameData.getInstance().activeMenu = activeMenu;
                                ScreenManager.getInstance().showScreen((byte) 7);
                                MessageSender.getInstance().sendAction((byte) 99, this.tempFaceDict.get(104), (byte) 2);
                            } else {
                                ScreenManager.getInstance().showScreen((byte) 7);
                                MessageSender.getInstance().sendAction((byte) 98, this.tempFaceDict.get(105), (byte) 2);
                            }
                        }
                        // The same five-step teardown (remove screen 3, drop both caches, clear
                        // the hover and side regions) closes every remove path in this mode; keep
                        // the copies in step when changing one.
                        ScreenManager.getInstance().removeScreen(3);
                        this.cacheByKey = null;
                        this.cacheByIndex = null;
                        GameData.getInstance().hoverRegion = null;
                        GameData.getInstance().sideRegion = null;
                        break;
                    } else {
                        // Sub-command 13 removes the hovered slot. If the hover region exists but
                        // is invalid while cacheByKey is still set, the method posts message 219
                        // and breaks without the teardown, leaving the screen open.
                        if (this.commandData[1] == 13) {
                            // Stays 0 when there is no hover region, so in that case the else
                            // branch below calls removeItem(1, 0).
                            byte slotIdxRef = 0;
                            if (GameData.getInstance().hoverRegion != null) {
                                if (!GameData.getInstance().hoverRegion.isValid() && this.cacheByKey != null) {
                                    GameCanvas.getInstance().enqueueMessage(this.menuDict.get(219));
                                    break;
                                }
                                // The hover region's id becomes the slot argument, for example id
                                // 5 leads to removeItem(1, 5).
                                slotIdxRef = GameData.getInstance().hoverRegion.getId();
                                removeItem((byte) 1, slotIdxRef);
                                if (this.dialogState != null) {
                                    this.dialogState = null;
                                }
                                ScreenManager.getInstance().removeScreen(3);
                                this.cacheByKey = null;
                                this.cacheByIndex = null;
                                GameData.getInstance().hoverRegion = null;
                                GameData.getInstance().sideRegion = null;
                                break;
                            } else {
                                removeItem((byte) 1, slotIdxRef);
                                if (this.dialogState != null) {
                                    this.dialogState = null;
                                }
                                ScreenManager.getInstance().removeScreen(3);
                                this.cacheByKey = null;
                                this.cacheByIndex = null;
                                GameData.getInstance().hoverRegion = null;
                                GameData.getInstance().sideRegion = null;
                                break;
                            }
                        } else {
                            // Sub-command 0 switches to phase 3. Selection and scroll are zeroed
                            // before releaseItems and updateSelection2 run, so those calls see row
                            // 0 and offset 0.
                            if (this.commandData[1] == 0) {
                                if (this.dialogState != null) {
                                    this.dialogState = null;
                                }
                                this.phase = 3;
                                this.selectedIndex = 0;
                                this.scrollOffset2 = 0;
                                releaseItems((short) 0, false);
                                updateSelection2();
                                break;
                            } else {
                                // Sub-command 20 is refused with message 220 while GameHud is
                                // paused. Otherwise isGameOver is cleared and a page is requested
                                // for the first region entry.
                                if (this.commandData[1] == 20) {
                                    if (GameHud.getInstance().paused) {
                                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(220));
                                        break;
                                    } else {
                                        GameData.getInstance().isGameOver = false;
                                        regionId = ((ItemEntry) GameData.getInstance().regionList.elementAt(0)).regionId;
                                        // selectedIndex indexes pageIds directly, so it must be
                                        // below pageIds.length; for example, with three page ids a
                                        // selectedIndex of 3 throws.
                                        pageId = ((ItemEntry) GameData.getInstance().regionList.elementAt(0)).pageIds[this.selectedIndex];
                                        // The dialog is marked open before the request, and the
                                        // request is wrapped in beginUpdate and endUpdate on
                                        // PacketHandler; keep that order when adding calls here.
                                        GameCanvas.getInstance().setDialogOpen(true);
                                        PacketHandler.getInstance().beginUpdate();
                                        PacketSender.getInstance().requestPage(regionId, pageId);
                                        PacketHandler.getInstance().endUpdate();
                                        break;
                                    }
                                } else {
                                    // Any other phase-0 sub-command shows the single labelApply
                                    // option when it is 4 and otherwise does nothing.
                                    if (this.commandData[1] == 4) {
                                        GameHud.getInstance().showOptions(this.mode, new String[]{this.labelApply}, (byte) 5);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // In phase 3 only sub-command 13 acts. The slot id is selectedIndex narrowed
                    // to byte, so rows above 127 wrap: row 130 becomes (byte) -126.
                    if (this.phase == 3 && this.commandData[1] == 13) {
                        byte slotIdxRef2 = (byte) this.selectedIndex;
                        removeItem((byte) 1, slotIdxRef2);
                        ScreenManager.getInstance().removeScreen(3);
                        this.cacheByKey = null;
                        this.cacheByIndex = null;
                        GameData.getInstance().hoverRegion = null;
                        GameData.getInstance().sideRegion = null;
                        break;
                    } else {
                        break;
                    }
                }
            case -91:
                // The effect list holds Integer keys indexed by cursor row. The key's int value
                // goes into WorldMap.timer first and is reused as the last argument of the map
                // request.
                Integer mapKey = (Integer) GameData.getInstance().effectList.elementAt(getCursorIndex());
                int questId2 = mapKey.intValue();
                WorldMap.getInstance().timer = questId2;
                if (mapKey != null) {
                    // When WorldMap.layerCount equals GameHud.minX the target is resolved locally:
                    // the same Integer key is looked up in questTable, and exitMap runs only if
                    // tryMoveTo reaches the building's tile. Otherwise the request goes to the
                    // server with code 7, minX and WorldMap.phase.
                    if (WorldMap.getInstance().layerCount == GameHud.getInstance().minX) {
                        Building entry2 = (Building) GameData.getInstance().questTable.get(mapKey);
                        if (entry2 != null && GameHud.getInstance().tryMoveTo(entry2.tileX, entry2.tileY)) {
                            GameHud.getInstance().exitMap();
                        }
                        break;
                    }
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendMapRequest((byte) 7, GameHud.getInstance().minX, WorldMap.getInstance().phase, questId2);
                }
                break;
            case -89:
                // Needs a non-empty popupList. When GameContext.available is false the method only
                // posts message 195.
                if (GameData.getInstance().popupList != null && !GameData.getInstance().popupList.isEmpty()) {
                    if (GameContext.available) {
                        String charKey2 = (String) GameData.getInstance().popupList.elementAt(getCursorIndex());
                        // modeTags[0] is tested before modeTags[1], so an entry containing both
                        // opens the edit with argument 2; entries with neither do nothing.
                        if (charKey2.indexOf(Drawable.modeTags[0]) != -1) {
                            ActiveSession.getInstance().showModeEdit(this.menuDict.get(193), (byte) 2);
                            break;
                        } else if (charKey2.indexOf(Drawable.modeTags[1]) != -1) {
                            ActiveSession.getInstance().showModeEdit(this.menuDict.get(194), (byte) 0);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(195));
                        break;
                    }
                } else {
                    break;
                }
            case -87:
                // Without TextConstants.background the mode only posts message 192. With it, the
                // selected popup string is matched against actionTags in index order and the first
                // tag found wins.
                if (TextConstants.background != null) {
                    if (GameData.getInstance().popupList != null && !GameData.getInstance().popupList.isEmpty()) {
                        String charKey = (String) GameData.getInstance().popupList.elementAt(getCursorIndex());
                        if (charKey.indexOf(Drawable.actionTags[0]) != -1) {
                            openScreen((byte) -88, "");
                            break;
                        } else if (charKey.indexOf(Drawable.actionTags[1]) != -1) {
                            // actionTags[1] clears the shared background itself. After that, the
                            // next command in this mode takes the message-192 path until
                            // background is set again.
                            TextConstants.background = null;
                            GameCanvas.getInstance().enqueueMessage(this.menuDict.get(190));
                            break;
                        } else if (charKey.indexOf(Drawable.actionTags[2]) != -1) {
                            openScreen((byte) -89, this.menuDict.get(191));
                            break;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    GameCanvas.getInstance().enqueueMessage(this.menuDict.get(192));
                    break;
                }
            case -86:
                // All three battleState fields are passed in their declared order; a null
                // battleState does nothing.
                if (GameData.getInstance().battleState != null) {
                    ActiveSession.getInstance().showTripleEdit(GameData.getInstance().battleState.first, GameData.getInstance().battleState.second, GameData.getInstance().battleState.third);
                    break;
                } else {
                    break;
                }
            case -85:
                // Without regionList only backLabel3 is offered, so the same label moves from the
                // second position to the first.
                if (GameData.getInstance().regionList != null) {
                    opts = new String[]{this.helpLabel, this.backLabel3, this.labelCancel3};
                } else {
                    opts = new String[]{this.backLabel3};
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case -83:
                // The cursor index is narrowed to byte before sending, then screen 9 is removed
                // whether or not the send succeeded.
                PacketSender.getInstance().sendByteG2((byte) getCursorIndex());
                ScreenManager.getInstance().removeScreen(9);
                break;
            case -81:
                // leave() runs before finishLeave(), and mode 60 also calls leave().
                leave();
                finishLeave();
                break;
            case -72:
                // new Integer boxes the ids, so the Hashtable lookups compare by value through
                // equals. A table that is null or lacks the id shows nothing.
                switch (this.menuMode2) {
                    case 0:
                        if (GameData.getInstance().hintTable != null && GameData.getInstance().hintTable.containsKey(new Integer(this.frame.getId()))) {
                            GameHud.getInstance().showOptions(this.mode, new String[]{this.footerText, this.helpLabelFour}, (byte) 5);
                            break;
                        }
                        break;
                    case 2:
                        if (GameData.getInstance().menuTable != null && GameData.getInstance().menuTable.containsKey(new Integer(GameData.getInstance().mainRegion.getId()))) {
                            GameHud.getInstance().showOptions(this.mode, new String[]{this.helpLabelFour}, (byte) 5);
                            break;
                        }
                        break;
                }
                break;
            case -55:
                // equipList entries are cast to Quest at the cursor row. A DictFaceOne built from
                // tempFaceDict entry 102 and this mode is created before the dialog opens and
                // quest action 0 is sent for that quest's id.
                Quest ans = (Quest) GameData.getInstance().equipList.elementAt(getCursorIndex());
                new DictFaceOne(this.tempFaceDict.get(102), 0, this.mode);
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendQuestAction(ans.questId, 0);
                break;
            case -51:
                // Each slotList element is a String[] whose element 1 is the label, so option i
                // always matches slot i. A null slotList shows nothing.
                if (GameData.getInstance().slotList != null) {
                    opts = new String[GameData.getInstance().slotList.size()];
                    for (int i = 0; i < opts.length; i++) {
                        opts[i] = ((String[]) (String[]) GameData.getInstance().slotList.elementAt(i))[1];
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
                break;
            case -50:
                // protocolType 0 gives three options regardless of scene. Otherwise bottomScene
                // must be non-null, and sceneType 1 or 2 picks a four-option list; any other scene
                // type leaves opts null for showOptions.
                if (GameData.getInstance().protocolType == 0) {
                    Vector vector = new Vector();
                    vector.addElement(this.labelEdit);
                    vector.addElement(this.labelClear);
                    vector.addElement(this.labelExit2);
                    opts = new String[vector.size()];
                    for (short i2 = 0; i2 < vector.size(); i2++) {
                        opts[i2] = (String) vector.elementAt(i2);
                    }
                } else if (GameData.getInstance().bottomScene.sceneType == 1) {
                    Vector vector2 = new Vector();
                    vector2.addElement(this.eyeLabel);
                    vector2.addElement(this.labelSkip);
                    vector2.addElement(this.labelDismiss);
                    vector2.addElement(this.labelExit2);
                    opts = new String[vector2.size()];
                    for (short i3 = 0; i3 < vector2.size(); i3++) {
                        opts[i3] = (String) vector2.elementAt(i3);
                    }
                } else if (GameData.getInstance().bottomScene.sceneType == 2) {
                    Vector vector3 = new Vector();
                    vector3.addElement(this.eyeLabel);
                    vector3.addElement(this.deleteText);
                    vector3.addElement(this.labelDismiss);
                    vector3.addElement(this.labelHome);
                    opts = new String[vector3.size()];
                    for (short i4 = 0; i4 < vector3.size(); i4++) {
                        opts[i4] = (String) vector3.elementAt(i4);
                    }
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case -48:
                if (this.itemList != null) {
                    Vector vector4 = new Vector();
                    // For slot 0, a zero in GameData.valueBuffer[0] returns before any list is
                    // built. When indexOfLevel returns a negative value, vector4 stays empty and a
                    // zero-length array is shown.
                    if (this.activeSlot == 0) {
                        if (GameData.valueBuffer[this.activeSlot] == 0) {
                            return;
                        }
                        byte b6 = indexOfLevel((byte) this.activeSlot, this.itemList);
                        if (b6 >= 0) {
                            SlotEntry tew4 = (SlotEntry) this.itemList.elementAt(b6);
                            vector4.addElement(this.cancelLabel3);
                            if (tew4.isFriend) {
                                vector4.addElement(this.eyeLabel);
                                vector4.addElement(this.labelDismiss);
                            }
                            vector4.addElement(this.emptyText);
                            vector4.addElement(this.labelExit2);
                        }
                    } else if (this.activeSlot == 1) {
                        byte b7 = indexOfLevel((byte) this.activeSlot, this.itemList);
                        if (b7 >= 0) {
                            SlotEntry tew5 = (SlotEntry) this.itemList.elementAt(b7);
                            if (Hero.instance.state == 0) {
                                vector4.addElement(this.cancelLabel3);
                                if (tew5.isFriend) {
                                    vector4.addElement(this.eyeLabel);
                                    vector4.addElement(this.labelDismiss);
                                }
                                vector4.addElement(this.cancelLabel2);
                                vector4.addElement(this.labelExit2);
                            } else if (Hero.instance.state == 1) {
                                vector4.addElement(this.cancelLabel3);
                                if (tew5.isFriend) {
                                    vector4.addElement(this.eyeLabel);
                                    vector4.addElement(this.labelDismiss);
                                }
                                vector4.addElement(this.labelExit2);
                            }
                        }
                    }
                    opts = new String[vector4.size()];
                    for (short i5 = 0; i5 < vector4.size(); i5++) {
                        opts[i5] = (String) vector4.elementAt(i5);
                    }
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case -44:
                // Sub-command 4 shows the option array stored on the last ActionEntry of
                // GameData.itemList, so that list must not be empty.
                if (this.commandData[1] == 4) {
                    GameHud.getInstance().showOptions(this.mode, ((ActionEntry) GameData.getInstance().itemList.elementAt(GameData.getInstance().itemList.size() - 1)).options, (byte) 5);
                }
                break;
            case -43:
                // GameConfig.cursorIndex values 3 and 21 to 25 share the artist list, 10 gets the
                // album list, and any other value leaves opts null, so nothing is shown.
                switch (GameConfig.cursorIndex) {
                    case 3:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        opts = new String[]{this.labelArtist, this.fontText};
                        break;
                    case 10:
                        opts = new String[]{this.labelAlbum, this.fontText};
                        break;
                }
                if (opts != null) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
                break;
            case -39:
                switch (GameConfig.cursorIndex) {
                    case 2:
                        // pageIndex is recorded from the focus region's id, or 0 when none, before
                        // the options are chosen. The extra initPanelLayout entry appears only
                        // while hasOverride is true.
                        if (GameData.getInstance().focusRegion != null) {
                            GameData.getInstance().pageIndex = GameData.getInstance().focusRegion.getId();
                        } else {
                            GameData.getInstance().pageIndex = 0;
                        }
                        if (hasOverride) {
                            opts = new String[]{this.clearListRefs, this.initPanelLayout, this.fontText};
                            break;
                        } else {
                            opts = new String[]{this.clearListRefs, this.fontText};
                            break;
                        }
                    case 3:
                        opts = new String[]{this.labelProfile, this.fontText};
                        break;
                }
                if (opts != null) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
                break;
            case -36:
                // Each regionList entry is read as a MailEntry; status 0 gives three options and
                // any other status inserts labelGenre before exitLabel. Without regionList only
                // labelSend is offered.
                if (GameData.getInstance().regionList != null) {
                    if (((MailEntry) GameData.getInstance().regionList.elementAt(getCursorIndex())).status == 0) {
                        opts = new String[]{this.cancelLabel3, this.labelSend, this.exitLabel};
                    } else {
                        opts = new String[]{this.cancelLabel3, this.labelSend, this.labelGenre, this.exitLabel};
                    }
                } else {
                    opts = new String[]{this.labelSend};
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case -35:
                handleCommand((byte) 5);
                break;
            case -33:
            case -32:
                // Modes -33 and -32 share this body; only the first label differs: labelTop for
                // -32 and labelUnpin for -33. exitLabel is added only when regionList exists.
                if (GameData.getInstance().regionList != null) {
                    SlotEntry tew6 = (SlotEntry) GameData.getInstance().regionList.elementAt(getCursorIndex());
                    Vector vector5 = new Vector();
                    if (this.mode == -32) {
                        vector5.addElement(this.labelTop);
                    } else {
                        vector5.addElement(this.labelUnpin);
                    }
                    vector5.addElement(this.exitLabel);
                    opts = new String[vector5.size()];
                    for (short i6 = 0; i6 < vector5.size(); i6++) {
                        opts[i6] = (String) vector5.elementAt(i6);
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                } else {
                    if (this.mode == -32) {
                        opts = new String[]{this.labelTop};
                    } else {
                        opts = new String[]{this.labelUnpin};
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
            case -31:
                if (GameData.getInstance().regionList != null) {
                    // Friend entries insert eyeLabel and labelDismiss after labelNose, so the list
                    // has six entries for a friend and four otherwise. Without regionList only
                    // labelNose is offered.
                    SlotEntry tew7 = (SlotEntry) GameData.getInstance().regionList.elementAt(getCursorIndex());
                    Vector vector6 = new Vector();
                    vector6.addElement(this.cancelLabel3);
                    vector6.addElement(this.labelNose);
                    if (tew7.isFriend) {
                        vector6.addElement(this.eyeLabel);
                        vector6.addElement(this.labelDismiss);
                    }
                    vector6.addElement(this.labelEdit2);
                    vector6.addElement(this.exitLabel);
                    opts = new String[vector6.size()];
                    for (short i7 = 0; i7 < vector6.size(); i7++) {
                        opts[i7] = (String) vector6.elementAt(i7);
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                } else {
                    opts = new String[]{this.labelNose};
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
            case -24:
                // Screen 3 is removed before screen 4 is shown, and MenuScreen2 then receives
                // action -19.
                ScreenManager.getInstance().removeScreen(3);
                ScreenManager.getInstance().showScreen((byte) 4);
                MenuScreen2.getInstance().setAction((byte) -19);
                break;
            case -22:
                // Screens 9, 3 and 4 are removed in that order, then PacketHandler's queued
                // messages are cleared.
                ScreenManager.getInstance().removeScreen(9);
                ScreenManager.getInstance().removeScreen(3);
                ScreenManager.getInstance().removeScreen(4);
                PacketHandler.getInstance().clearMessages();
                break;
            case -20:
                // Screen -22 is opened before the request is sent. Element 0 of the first menuList
                // entry is parsed as a byte, and optionLabels[1] and [2] as ints, so non-numeric
                // text throws NumberFormatException. optionLabels[2] is sent twice, once as text
                // and once parsed.
                openScreen((byte) -22, this.menuDict.get(207));
                String string = ((String[]) (String[]) GameData.getInstance().menuList.elementAt(0))[0];
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendServerInfo(Byte.parseByte(string), GameData.getInstance().optionLabels[0], GameData.getInstance().optionLabels[2], Integer.parseInt(GameData.getInstance().optionLabels[1]), Integer.parseInt(GameData.getInstance().optionLabels[2]), GameData.getInstance().titleText, GameData.getInstance().subtitleText);
                break;
            case -18:
                ActiveSession.getInstance().buildScreen((byte) -19);
                break;
            case -16:
                // With titleForeground set, the canvas is disabled and a key edit opens on
                // loadingText, and no record is sent.
                if (GameData.titleForeground != null) {
                    GameCanvas.getInstance().setEnabled(false);
                    ActiveSession.getInstance().showKeyEdit(GameData.loadingText);
                    break;
                } else {
                    // Otherwise the selection is cleared and element 4 of the first menuList entry
                    // gives the number, with 0 used when it is null or empty. The channel defaults
                    // to "0" when GameMode.channelId is null.
                    GameContext.selection = null;
                    String string2 = ((String[]) (String[]) GameData.getInstance().menuList.elementAt(0))[4];
                    String string3 = "0";
                    int int5 = 0;
                    if (string2 != null && !string2.equals("")) {
                        int5 = Integer.parseInt(string2);
                    }
                    if (GameMode.channelId != null) {
                        string3 = GameMode.channelId;
                    }
                    GameCanvas.getInstance().setDialogOpen(true);
                    // A non-empty footerText selects the extended record. footerText is cleared
                    // after either send, so the next call uses the plain record unless it is set
                    // again.
                    if (GameData.getInstance().footerText != null && !GameData.getInstance().footerText.equals("")) {
                        PacketSender.getInstance().sendItemRecordExtended(int5, GameData.getInstance().footerText, GameConfig.clientVersion, string3, GameConfig.connectMode);
                    } else {
                        PacketSender.getInstance().sendItemRecord(int5, GameConfig.clientVersion, string3, GameConfig.connectMode);
                    }
                    GameData.getInstance().footerText = null;
                    configure(1, 0, 2);
                    break;
                }
            case -15:
                GameData.getInstance();
                // The cursor row comes from getInstance() instead of this. Element 1 of the
                // pending-task String[] is parsed as a byte and sent as the second of a pair whose
                // first byte is 0.
                byte b13 = Byte.parseByte(((String[]) (String[]) GameData.pendingTasks.elementAt(getInstance().getCursorIndex()))[1]);
                GameCanvas.getInstance().setDialogOpen(true);
                PacketSender.getInstance().sendBytePair((byte) 0, b13);
                break;
            case -11:
                // Acts only while the main region is valid. Sub-command 22 picks a reward table by
                // Keypad selection and reads the cost stored for the main region's id. level is
                // set to 1 before the comparison, so it stays 1 even when the check fails.
                if (GameData.getInstance().mainRegion != null && GameData.getInstance().mainRegion.isValid()) {
                    if (this.commandData[1] == 22) {
                        Hashtable cid = (Hashtable) GameData.getInstance().rewardTable.get(new Integer(this.cursor.getSelection()));
                        GameData.getInstance().level = 1;
                        int required = ((ItemData) cid.get(new Integer(GameData.getInstance().mainRegion.getId()))).cost;
                        // Example: cost 50 with GameConfig.currentScreen at 50 passes and calls
                        // showAmountInfo; at 49 it posts message 201 instead.
                        if (GameConfig.currentScreen >= required) {
                            showAmountInfo();
                            break;
                        } else {
                            GameCanvas.getInstance().enqueueMessage(this.menuDict.get(201));
                            break;
                        }
                    } else {
                        // Any other sub-command offers two labels read straight from menuDict at
                        // indexes 202 and 203 instead of cached fields.
                        String[] options2 = {this.menuDict.get(202), this.menuDict.get(203)};
                        GameHud.getInstance().showOptions(this.mode, options2, (byte) 5);
                        break;
                    }
                }
                break;
            case -10:
                GameCanvas.getInstance().setDialogOpen(true);
                // The byte from keyMap is sign-extended when widened, so a stored -1 is sent as
                // -1, and the same value lands in typeCode.
                PacketSender.getInstance().sendShortB((short) this.keyMap[getCursorIndex()]);
                GameData.getInstance().typeCode = this.keyMap[getCursorIndex()];
                // Row and scroll are saved as bytes before the screen changes; values above 127
                // wrap, for example 200 is stored as -56.
                this.savedCol = (byte) this.selectedIndex;
                this.savedRow = (byte) this.scrollOffset2;
                openScreen((byte) -11, this.itemLabels[getCursorIndex()]);
                break;
            case -7:
                // Only cursorState 3 with a non-empty history list acts. A DictFaceOne is created
                // with detailTitle, then the selected ItemInfo's text is laid out through
                // DictFaceOne.getInstance().
                if (this.cursorState != 3 || GameData.getInstance().historyList == null || GameData.getInstance().historyList.isEmpty()) {
                    break;
                } else {
                    ItemInfo tky = (ItemInfo) GameData.getInstance().historyList.elementAt(getCursorIndex());
                    new DictFaceOne(Drawable.detailTitle, 9263661, this.mode);
                    DictFaceOne.getInstance().layoutText(tky.text);
                    break;
                }
            case -6:
                // helpLabelFour is offered only when flagMap exists and contains the soft key
                // bar's slot id.
                if (GameData.getInstance().flagMap == null || !GameData.getInstance().flagMap.containsKey(new Integer(this.softKeyBar.getSlotId()))) {
                    break;
                } else {
                    String[] options3 = {this.helpLabelFour};
                    GameHud.getInstance().showOptions(this.mode, options3, (byte) 5);
                    break;
                }
            case 1:
                // Nothing happens unless GameData.isNight is set, and the method returns at once
                // when it is not.
                if (!GameData.getInstance().isNight) {
                    return;
                }
                if (GameData.getInstance().mainMenu != null) {
                    GameData.getInstance().hitCount = 0;
                    // The entry count picks the code: with exactly one ActionEntry the code comes
                    // from its codes array at the cursor row; with more, the last entry's single
                    // code is used. Code 800001 sends nothing.
                    byte b15 = (byte) GameData.getInstance().itemList.size();
                    ActionEntry uTe2 = (ActionEntry) GameData.getInstance().itemList.elementAt(b15 - 1);
                    int code = b15 == 1 ? uTe2.codes[getInstance().getCursorIndex()] : uTe2.code;
                    if (code == 800001) {
                        break;
                    } else {
                        // Both coordinates are narrowed to byte, then widened to short, so 200 is
                        // sent as -56.
                        PacketSender.getInstance().performAction((short) (byte) this.selectedIndex, (short) (byte) this.scrollOffset2, 0);
                        break;
                    }
                } else {
                    // Without a main menu the camera mode decides which value request carries the
                    // target id; both remove screen 3 first. Other camera modes do nothing.
                    switch (GameData.getInstance().camera.mode) {
                        case 0:
                            ScreenManager.getInstance().removeScreen(3);
                            PacketSender.getInstance().sendValueF(GameData.getInstance().camera.targetId);
                            break;
                        case 1:
                            ScreenManager.getInstance().removeScreen(3);
                            PacketSender.getInstance().sendValueG(GameData.getInstance().camera.targetId);
                            break;
                    }
                    break;
                }
            case 9:
                // Unlike the other modes, this one passes 10 as the last showOptions argument.
                // menuMode 2 gives two options, 0 gives one, and any other value shows nothing.
                if (this.menuMode == 2) {
                    String[] options4 = {this.cancelLabel4, this.cancelText};
                    GameHud.getInstance().showOptions(this.mode, options4, (byte) 10);
                    break;
                } else if (this.menuMode == 0) {
                    String[] options5 = {this.cancelText};
                    GameHud.getInstance().showOptions(this.mode, options5, (byte) 10);
                    break;
                }
                break;
            case 10:
                // Only sub-command 4 acts. When directionB is 0 and menuMode is 1, a non-zero
                // Keypad selection is stored in cursorPos and the action runs at once, leaving
                // opts null so no list is shown. Selection 0 builds the long list, with
                // dictNameText added for kind 1.
                if (this.commandData[1] == 4) {
                    if (GameData.getInstance().directionB == 0) {
                        if (this.menuMode == 1) {
                            if (this.cursor.getSelection() != 0) {
                                this.cursorPos = this.cursor.getSelection();
                                runSelectedAction();
                            } else if (((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()))).kind == 1) {
                                opts = new String[]{this.fontText, this.dictNameText, this.initTabsAndFlags, this.labelUnlock, this.labelBrowse, this.labelMark, this.labelApply2, this.labelExit2};
                            } else {
                                opts = new String[]{this.fontText, this.initTabsAndFlags, this.labelUnlock, this.labelBrowse, this.labelMark, this.labelApply2, this.labelExit2};
                            }
                        } else if (this.menuMode == 0) {
                            opts = new String[]{this.fontText, this.labelRate, this.labelExit2};
                        }
                    } else {
                        // A non-zero directionB always gives the labelNext and labelEyes pair,
                        // whatever menuMode holds, though menuMode 2 still suppresses it below.
                        opts = new String[2];
                        opts[0] = this.labelNext;
                        opts[1] = this.labelEyes;
                    }
                    if (this.menuMode != 2) {
                        if (opts != null) {
                            GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                            break;
                        }
                    }
                }
                break;
            case 11:
                // lastAction 1 arms the confirmation: cursorPos becomes 4, confirmPending is set
                // and the region id is stored, then screen 39 opens. Mode 39 below reads
                // confirmPending. A disallowed item only posts message 205.
                if (lastAction == 1) {
                    if (isItemAllowed(this.animator.getId())) {
                        this.cursorPos = 4;
                        this.confirmPending = true;
                        GameData.getInstance().selectedRegionId = this.animator.getId();
                        openScreen((byte) 39, this.menuDict.get(204));
                        break;
                    } else {
                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(205));
                        break;
                    }
                } else if (lastAction == 2) {
                    // lastAction 2 sends the request immediately with type 2 and value 0; a
                    // disallowed item posts message 206. Any other lastAction does nothing.
                    if (isItemAllowed(this.animator.getId())) {
                        byte b16 = (byte) GameData.getInstance().optionCount;
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendTypePair(b16, (byte) 2, 0, this.animator.getId());
                        break;
                    } else {
                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(206));
                        break;
                    }
                } else {
                    break;
                }
            case 34:
                if (GameData.getInstance().regionList != null) {
                    // The four session fields are reset before the selected entry is read and
                    // refilled from it just before the options show. If the entry lookup throws,
                    // they stay in their reset state.
                    GameData.getInstance().sessionId = "";
                    GameData.getInstance().isWaiting = false;
                    GameData.getInstance().retryLimit = -1;
                    GameData.getInstance().volume = -1;
                    SlotEntry tew8 = (SlotEntry) GameData.getInstance().regionList.elementAt(getCursorIndex());
                    boolean boolean5 = tew8.name.equals(Hero.instance.name);
                    // Options are built only for formations 1 to 3; any other formation passes
                    // null to showOptions while the session fields are still filled. The own-entry
                    // test compares names with the hero's.
                    if (Hero.instance.formation == 3 || Hero.instance.formation == 2 || Hero.instance.formation == 1) {
                        Vector vector8 = new Vector();
                        if (boolean5) {
                            vector8.addElement(this.deleteLabel);
                            vector8.addElement(this.faceShapeLabel);
                            vector8.addElement(this.labelNextPage);
                            if (Hero.instance.formation == 2 || Hero.instance.formation == 1) {
                                vector8.addElement(this.browLabel);
                            }
                            opts = new String[vector8.size()];
                            for (short i8 = 0; i8 < vector8.size(); i8++) {
                                opts[i8] = (String) vector8.elementAt(i8);
                            }
                        } else {
                            // Example: formation 2, another player who is not a friend:
                            // cancelLabel3, deleteLabel, labelMenu, labelBottom, faceShapeLabel,
                            // labelNextPage, browLabel, which makes seven options. Formation 3
                            // drops browLabel.
                            vector8.addElement(this.cancelLabel3);
                            vector8.addElement(this.deleteLabel);
                            if (tew8.isFriend) {
                                vector8.addElement(this.eyeLabel);
                                vector8.addElement(this.labelDismiss);
                            }
                            vector8.addElement(this.labelMenu);
                            vector8.addElement(this.labelBottom);
                            vector8.addElement(this.faceShapeLabel);
                            vector8.addElement(this.labelNextPage);
                            if (Hero.instance.formation != 3) {
                                vector8.addElement(this.browLabel);
                            }
                            opts = new String[vector8.size()];
                            for (short i9 = 0; i9 < vector8.size(); i9++) {
                                opts[i9] = (String) vector8.elementAt(i9);
                            }
                        }
                    }
                    GameData.getInstance().sessionId = tew8.name;
                    GameData.getInstance().isWaiting = tew8.isFriend;
                    GameData.getInstance().retryLimit = tew8.id;
                    GameData.getInstance().volume = tew8.rank;
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                } else {
                    break;
                }
            case 35:
                // autoMode 0 shows labelDismiss without any lookup. Modes 1 to 3 first find the
                // entry by faceIndex; a negative index leaves opts null, and any other autoMode
                // also leaves it null.
                if (Hero.instance.autoMode == 0) {
                    opts = new String[]{this.labelDismiss};
                } else if (Hero.instance.autoMode == 1) {
                    byte byte2 = indexOfLevel(this.faceIndex, GameData.getInstance().messageQueue);
                    if (byte2 >= 0) {
                        SlotEntry tew9 = (SlotEntry) GameData.getInstance().messageQueue.elementAt(byte2);
                        if (!tew9.name.equals(Hero.instance.name) && tew9.isFriend) {
                            opts = new String[]{this.cancelLabel3, this.labelDown};
                        } else {
                            opts = new String[]{this.labelDown};
                        }
                    }
                } else if (Hero.instance.autoMode == 2) {
                    byte byte3 = indexOfLevel(this.faceIndex, GameData.getInstance().messageQueue);
                    if (byte3 >= 0) {
                        SlotEntry tew10 = (SlotEntry) GameData.getInstance().messageQueue.elementAt(byte3);
                        if (tew10.name.equals(Hero.instance.name)) {
                            opts = new String[]{this.labelDismiss, this.labelDown};
                        } else if (tew10.rank != 3 && tew10.rank != 2) {
                            if (!tew10.isFriend) {
                                opts = new String[]{this.labelExit, this.labelConfirm, this.labelDown};
                            } else {
                                opts = new String[]{this.cancelLabel3, this.eyeLabel, this.labelMenu, this.labelConfirm};
                            }
                        } else if (!tew10.isFriend) {
                            opts = new String[]{this.labelExit, this.labelDown};
                        } else {
                            opts = new String[]{this.cancelLabel3, this.labelMenu};
                        }
                    }
                } else if (Hero.instance.autoMode == 3) {
                    byte byte4 = indexOfLevel(this.faceIndex, GameData.getInstance().messageQueue);
                    if (byte4 >= 0) {
                        SlotEntry tew11 = (SlotEntry) GameData.getInstance().messageQueue.elementAt(byte4);
                        if (tew11.name.equals(Hero.instance.name)) {
                            opts = new String[]{this.labelDismiss, this.labelExit, this.labelDown};
                        } else if (tew11.rank == 2) {
                            if (!tew11.isFriend) {
                                opts = new String[]{this.hintText2, this.labelExit, this.labelConfirm};
                            } else {
                                opts = new String[]{this.cancelLabel3, this.eyeLabel, this.labelMenu, this.labelExit, this.hintText2, this.labelSplit, this.labelConfirm};
                            }
                        } else if (!tew11.isFriend) {
                            opts = new String[]{this.brightnessLabel, this.labelExit, this.labelConfirm, this.labelDown};
                        } else {
                            opts = new String[]{this.cancelLabel3, this.eyeLabel, this.labelMenu, this.labelExit, this.brightnessLabel, this.labelSplit, this.labelConfirm};
                        }
                    }
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case 36:
                if (GameData.getInstance().directionB == 0) {
                    byte b21 = 0;
                    // b21 is 1 when moveDirection is 40 or less: 40 gives 1, 41 gives 0. It
                    // matters only when menuTable is null or empty, where it makes opts a
                    // one-element array whose entry is null; otherwise opts stays null.
                    if (GameData.getInstance().moveDirection <= 40) {
                        b21 = 1;
                    }
                    if (GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty()) {
                        // A non-empty menuTable needs a non-null mainRegion. When the table has no
                        // entry for its id, opts stays null and showOptions still runs unless
                        // menuMode is 2.
                        ItemData iTe2 = (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()));
                        if (iTe2 != null) {
                            opts = new String[]{this.fontText, this.labelHelp, this.labelReset, this.labelApply2, this.labelExit2};
                        }
                    } else if (b21 == 1) {
                        opts = new String[1];
                    }
                } else {
                    opts = new String[2];
                    opts[0] = this.labelNext;
                    opts[1] = this.labelEyes;
                }
                if (this.menuMode != 2) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                }
                break;
            case 37:
            case 38:
                // Modes 37 and 38 follow mode 36 exactly except that labelReset is left out,
                // giving four entries instead of five.
                if (GameData.getInstance().directionB == 0) {
                    byte b25 = 0;
                    if (GameData.getInstance().moveDirection <= 40) {
                        b25 = 1;
                    }
                    if (GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty()) {
                        ItemData iTe3 = (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()));
                        if (iTe3 != null) {
                            opts = new String[]{this.fontText, this.labelHelp, this.labelApply2, this.labelExit2};
                        }
                    } else if (b25 == 1) {
                        opts = new String[1];
                    }
                } else {
                    opts = new String[2];
                    opts[0] = this.labelNext;
                    opts[1] = this.labelEyes;
                }
                if (this.menuMode != 2) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                }
                break;
            case 39:
                // With confirmPending set, GameData.directMode decides between a typed request
                // carrying the menu entry's value and the animator id, and sendCodeO. The latter
                // returns instead of breaking, which has the same effect here.
                if (this.confirmPending) {
                    GameData.getInstance();
                    if (GameData.directMode) {
                        byte b29 = (byte) GameData.getInstance().optionCount;
                        int int7 = ((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()))).value;
                        byte b30 = getInstance().animator.getId();
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendTypePair(b29, (byte) 3, int7, (byte) b30);
                        break;
                    } else {
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendCodeO();
                        return;
                    }
                } else {
                    // Without a pending confirmation the list is built like mode 36, but enabled
                    // adds labelHelp and kind 1 adds dictNameText, giving between four and six
                    // entries.
                    if (GameData.getInstance().directionB == 0) {
                        byte b32 = 0;
                        if (GameData.getInstance().moveDirection <= 40) {
                            b32 = 1;
                        }
                        if (GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty()) {
                            ItemData iTe5 = (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()));
                            if (iTe5 != null) {
                                if (iTe5.enabled) {
                                    if (iTe5.kind == 1) {
                                        opts = new String[]{this.fontText, this.dictNameText, this.labelHelp, this.labelReset, this.labelApply2, this.labelExit2};
                                    } else {
                                        opts = new String[]{this.fontText, this.labelHelp, this.labelReset, this.labelApply2, this.labelExit2};
                                    }
                                } else if (iTe5.kind == 1) {
                                    opts = new String[]{this.fontText, this.dictNameText, this.labelReset, this.labelApply2, this.labelExit2};
                                } else {
                                    opts = new String[]{this.fontText, this.labelReset, this.labelApply2, this.labelExit2};
                                }
                            }
                        } else if (b32 == 1) {
                            opts = new String[1];
                        }
                    } else {
                        opts = new String[2];
                        opts[0] = this.labelNext;
                        opts[1] = this.labelEyes;
                    }
                    if (this.menuMode != 2) {
                        GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    }
                }
                break;
            case 42:
                // The three selection fields are cleared first so values from a previously chosen
                // row never survive into this one. rowCount then picks the list: 0 messages, 2
                // team, 6 spells, 4 potions, 5 armor, 1 events, 3 quests, 7 npcs; any other value
                // leaves opts null.
                this.selectedName = null;
                this.bannerText = null;
                this.selectedPath = null;
                byte b33 = GameData.getInstance().rowCount;
                GameData.getInstance();
                if (b33 == 0) {
                    // Each list holds Vectors whose element 0 is a TextRun describing the row.
                    // With rowCount 0 and no message list, the method returns without showing
                    // anything.
                    if (GameData.getInstance().messageList == null) {
                        return;
                    }
                    // A row from the hero with an empty sourceType offers only labelPaste and sets
                    // none of the selection fields.
                    if (GameData.getInstance().messageList != null
                            && ((TextRun) ((Vector) GameData.getInstance().messageList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.name)
                            && ((TextRun) ((Vector) GameData.getInstance().messageList.elementAt(getCursorIndex())).elementAt(0)).sourceType.equals("")) {
                        opts = new String[]{this.labelPaste};
                    } else {
                        // Highlight 11 rows get the accept/confirm pair, but the tagInfo and
                        // selectedName steps below still run for them, so they can gain
                        // keyLabelSix too.
                        if (((TextRun) ((Vector) GameData.getInstance().messageList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                            opts = new String[]{this.labelAccept, this.confirmLabel};
                        } else {
                            opts = new String[]{this.keyLabelSeven, this.eyeLabel, this.cancelLabel3, GameHud.getInstance().labelAs, this.labelDismiss, this.labelEdit2, this.labelBottom, this.labelCancel, this.labelPaste};
                            // Each extra option is appended by copying into an array one longer.
                            // Example: formation 2 and a row with tagInfo give nine base entries,
                            // deleteLabel at index 9 and keyLabelSix at index 10.
                            if (Hero.instance.formation >= 2) {
                                String[] array = opts;
                                opts = new String[array.length + 1];
                                System.arraycopy(array, 0, opts, 0, array.length);
                                opts[array.length] = this.deleteLabel;
                            }
                        }
                        if (GameData.getInstance().messageList != null &&
                                ((TextRun) ((Vector) GameData.getInstance().messageList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                            String[] array2 = opts;
                            opts = new String[array2.length + 1];
                            System.arraycopy(array2, 0, opts, 0, array2.length);
                            opts[array2.length] = this.keyLabelSix;
                            this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().messageList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                        }
                        this.selectedName = ((TextRun) ((Vector) GameData.getInstance().messageList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                        // Hero rows that reach this point always have a non-empty sourceType,
                        // since empty ones took the paste-only path above, so bannerText is set
                        // for every such row.
                        if (((TextRun) ((Vector) GameData.getInstance().messageList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.name) &&
                                !((TextRun) ((Vector) GameData.getInstance().messageList.elementAt(getCursorIndex())).elementAt(0)).sourceType.equals("")) {
                            this.bannerText = ((TextRun) ((Vector) GameData.getInstance().messageList.elementAt(getCursorIndex())).elementAt(0)).sourceType;
                        }
                    }
                } else {
                    byte b34 = GameData.getInstance().rowCount;
                    GameData.getInstance();
                    if (b34 == 2) {
                        // For the team list, a null list still offers keyLabelSeven. Unlike the
                        // message list, a hero row gets keyLabelSeven plus labelPaste, and
                        // bannerText is never set.
                        if (GameData.getInstance().teamList == null) {
                            opts = new String[]{this.keyLabelSeven};
                        } else if (GameData.getInstance().teamList != null && ((TextRun) ((Vector) GameData.getInstance().teamList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.name)) {
                            opts = new String[]{this.keyLabelSeven, this.labelPaste};
                        } else if (((TextRun) ((Vector) GameData.getInstance().teamList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                            opts = new String[]{this.labelAccept, this.confirmLabel};
                        } else {
                            opts = new String[]{this.keyLabelSeven, this.eyeLabel, this.cancelLabel3, GameHud.getInstance().labelAs, this.labelDismiss, this.labelEdit2, this.labelBottom, this.labelCancel, this.labelPaste};
                            if (Hero.instance.formation >= 2) {
                                String[] array3 = opts;
                                opts = new String[array3.length + 1];
                                System.arraycopy(array3, 0, opts, 0, array3.length);
                                opts[array3.length] = this.deleteLabel;
                            }
                            if (GameData.getInstance().teamList != null &&
                                    ((TextRun) ((Vector) GameData.getInstance().teamList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                String[] array4 = opts;
                                opts = new String[array4.length + 1];
                                System.arraycopy(array4, 0, opts, 0, array4.length);
                                opts[array4.length] = this.keyLabelSix;
                                this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().teamList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                            }
                            this.selectedName = ((TextRun) ((Vector) GameData.getInstance().teamList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                        }
                    } else {
                        byte b35 = GameData.getInstance().rowCount;
                        GameData.getInstance();
                        if (b35 == 6) {
                            // The spell list uses a five-entry base list ending in titleText. Hero
                            // rows are not split out here, so bannerText takes their sourceType
                            // even when it is empty.
                            if (GameData.getInstance().spellList == null) {
                                opts = new String[]{this.keyLabelSeven};
                            } else if (((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                                opts = new String[]{this.labelAccept, this.confirmLabel};
                            } else {
                                opts = new String[]{this.cancelLabel3, this.eyeLabel, GameHud.getInstance().labelAs, this.labelDismiss, this.titleText};
                                if (Hero.instance.formation >= 2) {
                                    String[] array5 = opts;
                                    opts = new String[array5.length + 1];
                                    System.arraycopy(array5, 0, opts, 0, array5.length);
                                    opts[array5.length] = this.deleteLabel;
                                }
                                if (GameData.getInstance().spellList != null &&
                                        ((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                    String[] array6 = opts;
                                    opts = new String[array6.length + 1];
                                    System.arraycopy(array6, 0, opts, 0, array6.length);
                                    opts[array6.length] = this.keyLabelSix;
                                    this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                }
                                this.selectedName = ((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                if (((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.name)) {
                                    this.bannerText = ((TextRun) ((Vector) GameData.getInstance().spellList.elementAt(getCursorIndex())).elementAt(0)).sourceType;
                                }
                            }
                        } else {
                            byte b36 = GameData.getInstance().rowCount;
                            GameData.getInstance();
                            if (b36 == 4) {
                                // A null potion list offers keyLabelSeven only while the hero's
                                // groupName is non-empty; with an empty name the method posts
                                // message 218 and returns. This list has no highlight check and
                                // never appends deleteLabel.
                                if (GameData.getInstance().potionList == null && Hero.instance.groupName.length() > 0) {
                                    opts = new String[]{this.keyLabelSeven};
                                } else if (GameData.getInstance().potionList != null && ((TextRun) ((Vector) GameData.getInstance().potionList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.name)) {
                                    opts = new String[]{this.labelPaste};
                                } else {
                                    if (GameData.getInstance().potionList == null) {
                                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(218));
                                        return;
                                    }
                                    opts = new String[]{this.keyLabelSeven, this.eyeLabel, this.cancelLabel3, GameHud.getInstance().labelAs, this.labelDismiss, this.labelEdit2, this.labelBottom, this.labelCancel, this.labelPaste};
                                    if (GameData.getInstance().potionList != null &&
                                            ((TextRun) ((Vector) GameData.getInstance().potionList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                        String[] array7 = opts;
                                        opts = new String[array7.length + 1];
                                        System.arraycopy(array7, 0, opts, 0, array7.length);
                                        opts[array7.length] = this.keyLabelSix;
                                        this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().potionList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                    }
                                    this.selectedName = ((TextRun) ((Vector) GameData.getInstance().potionList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                }
                            } else {
                                byte b37 = GameData.getInstance().rowCount;
                                GameData.getInstance();
                                if (b37 == 5) {
                                    // A null armor list offers keyLabelSeven only while
                                    // Hero.autoMode is positive; otherwise it posts a tempFaceDict
                                    // message and returns. The base list has eight entries,
                                    // without labelDismiss, and no deleteLabel.
                                    if (GameData.getInstance().armorList == null && Hero.instance.autoMode > 0) {
                                        opts = new String[]{this.keyLabelSeven};
                                    } else if (GameData.getInstance().armorList != null && ((TextRun) ((Vector) GameData.getInstance().armorList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.name)) {
                                        opts = new String[]{this.keyLabelSeven, this.labelPaste};
                                    } else {
                                        if (GameData.getInstance().armorList == null) {
                                            GameCanvas.getInstance().enqueueMessage(this.tempFaceDict.get(103));
                                            return;
                                        }
                                        opts = new String[]{this.keyLabelSeven, this.eyeLabel, this.cancelLabel3, GameHud.getInstance().labelAs, this.labelEdit2, this.labelBottom, this.labelCancel, this.labelPaste};
                                        if (GameData.getInstance().armorList != null &&
                                                ((TextRun) ((Vector) GameData.getInstance().armorList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                            String[] array8 = opts;
                                            opts = new String[array8.length + 1];
                                            System.arraycopy(array8, 0, opts, 0, array8.length);
                                            opts[array8.length] = this.keyLabelSix;
                                            this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().armorList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                        }
                                        this.selectedName = ((TextRun) ((Vector) GameData.getInstance().armorList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                    }
                                } else {
                                    byte b38 = GameData.getInstance().rowCount;
                                    GameData.getInstance();
                                    if (b38 == 1) {
                                        // Event and quest lists follow the team-list rules
                                        // exactly, including the null-list fallback to
                                        // keyLabelSeven.
                                        if (GameData.getInstance().eventList == null) {
                                            opts = new String[]{this.keyLabelSeven};
                                        } else if (GameData.getInstance().eventList != null && ((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.name)) {
                                            opts = new String[]{this.keyLabelSeven, this.labelPaste};
                                        } else if (((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                                            opts = new String[]{this.labelAccept, this.confirmLabel};
                                        } else {
                                            opts = new String[]{this.keyLabelSeven, this.eyeLabel, this.cancelLabel3, GameHud.getInstance().labelAs, this.labelDismiss, this.labelEdit2, this.labelBottom, this.labelCancel, this.labelPaste};
                                            if (Hero.instance.formation >= 2) {
                                                String[] array9 = opts;
                                                opts = new String[array9.length + 1];
                                                System.arraycopy(array9, 0, opts, 0, array9.length);
                                                opts[array9.length] = this.deleteLabel;
                                            }
                                            if (GameData.getInstance().eventList != null &&
                                                    ((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                                String[] array10 = opts;
                                                opts = new String[array10.length + 1];
                                                System.arraycopy(array10, 0, opts, 0, array10.length);
                                                opts[array10.length] = this.keyLabelSix;
                                                this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                            }
                                            this.selectedName = ((TextRun) ((Vector) GameData.getInstance().eventList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                        }
                                    } else {
                                        byte b39 = GameData.getInstance().rowCount;
                                        GameData.getInstance();
                                        if (b39 == 3) {
                                            if (GameData.getInstance().questList == null) {
                                                opts = new String[]{this.keyLabelSeven};
                                            } else if (GameData.getInstance().questList != null && ((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).sourceName.equals(Hero.instance.name)) {
                                                opts = new String[]{this.keyLabelSeven, this.labelPaste};
                                            } else if (((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).highlight == 11) {
                                                opts = new String[]{this.labelAccept, this.confirmLabel};
                                            } else {
                                                opts = new String[]{this.keyLabelSeven, this.eyeLabel, this.cancelLabel3, GameHud.getInstance().labelAs, this.labelDismiss, this.labelEdit2, this.labelBottom, this.labelCancel, this.labelPaste};
                                                if (Hero.instance.formation >= 2) {
                                                    String[] array11 = opts;
                                                    opts = new String[array11.length + 1];
                                                    System.arraycopy(array11, 0, opts, 0, array11.length);
                                                    opts[array11.length] = this.deleteLabel;
                                                }
                                                if (GameData.getInstance().questList != null &&
                                                        ((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).tagInfo != null) {
                                                    String[] array12 = opts;
                                                    opts = new String[array12.length + 1];
                                                    System.arraycopy(array12, 0, opts, 0, array12.length);
                                                    opts[array12.length] = this.keyLabelSix;
                                                    this.selectedPath = ((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).tagInfo;
                                                }
                                                this.selectedName = ((TextRun) ((Vector) GameData.getInstance().questList.elementAt(getCursorIndex())).elementAt(0)).sourceName;
                                            }
                                        } else {
                                            byte b40 = GameData.getInstance().rowCount;
                                            GameData.getInstance();
                                            // The npc list offers only labelPaste when it exists;
                                            // when it is null opts stays null.
                                            if (b40 == 7 && GameData.getInstance().npcList != null) {
                                                opts = new String[]{this.labelPaste};
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                break;
            case 45:
                // Same structure as mode 36, but the list is chosen by the entry's kind, with
                // dictNameText added for kind 1, and uses initTabsAndFlags instead of the help and
                // reset labels.
                if (GameData.getInstance().directionB == 0) {
                    byte b41 = 0;
                    if (GameData.getInstance().moveDirection <= 40) {
                        b41 = 1;
                    }
                    if (GameData.getInstance().menuTable != null && !GameData.getInstance().menuTable.isEmpty()) {
                        ItemData iTe6 = (ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()));
                        if (iTe6 != null) {
                            if (((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getId()))).kind == 1) {
                                opts = new String[]{this.fontText, this.dictNameText, this.initTabsAndFlags, this.labelApply2, this.labelExit2};
                            } else {
                                opts = new String[]{this.fontText, this.initTabsAndFlags, this.labelApply2, this.labelExit2};
                            }
                        }
                    } else if (b41 == 1) {
                        opts = new String[1];
                    }
                } else {
                    opts = new String[2];
                    opts[0] = this.labelNext;
                    opts[1] = this.labelEyes;
                }
                if (this.menuMode != 2) {
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                }
                break;
            case 60:
                // The ten positions are 1-based and become 0-based here. The first four are sent
                // as flags that are 1 only when the position was 1: a stored 1 sends 1, and a
                // stored 2 sends 0.
                byte byte6 = (byte) (this.cursorPositions[0] - 1);
                byte byte7 = (byte) (this.cursorPositions[1] - 1);
                byte byte8 = (byte) (this.cursorPositions[2] - 1);
                byte byte9 = (byte) (this.cursorPositions[3] - 1);
                byte byte10 = (byte) (this.cursorPositions[4] - 1);
                byte byte11 = (byte) (this.cursorPositions[5] - 1);
                byte byte12 = (byte) (this.cursorPositions[6] - 1);
                byte byte13 = (byte) (this.cursorPositions[7] - 1);
                byte byte14 = (byte) (this.cursorPositions[8] - 1);
                byte byte15 = (byte) (this.cursorPositions[9] - 1);
                PacketSender.getInstance().sendFourInts(byte6 == 0 ? 1 : 0, byte7 == 0 ? 1 : 0, byte8 == 0 ? 1 : 0, byte9 == 0 ? 1 : 0);
                // All ten 0-based values go to GameMode.apply before leave(); the cached layout
                // and tiles are dropped afterwards.
                GameMode.apply(byte6, byte7, byte8, byte9, byte10, byte11, byte12, byte13, byte14, byte15);
                leave();
                GameData.getInstance().cachedLayout = null;
                GameData.getInstance().cachedTiles = (short[][][]) null;
                // The ninth value sets the size only within 2 to 6, and anything else falls back
                // to 4. Example: a stored 4 becomes 3 and is used; a stored 8 becomes 7 and gives
                // 4.
                if (byte14 < 2 || byte14 > 6) {
                    GameHud.getInstance().sizeSetting = 4;
                    break;
                } else {
                    GameHud.getInstance().sizeSetting = byte14;
                    break;
                }
            case 61:
                if (this.cursorState == 0 || this.cursorState == 1) {
                    Vector vector9 = GameData.getInstance().bulletList;
                    if (this.cursorState == 1) {
                        vector9 = GameData.getInstance().particleList;
                    }
                    // With finished set, a hero tileX below requiredLevel posts message 208 but
                    // does not stop; only points below requiredPoints stop the branch with message
                    // 209. Passing both sends a message built from the required level and points.
                    if (this.finished) {
                        if (Hero.instance.tileX < ((ItemRef) vector9.elementAt(getInstance().getCursorIndex())).requiredLevel) {
                            GameCanvas.getInstance().enqueueMessage(this.menuDict.get(208));
                        }
                        if (Hero.nextId < ((ItemRef) vector9.elementAt(getInstance().getCursorIndex())).requiredPoints) {
                            GameCanvas.getInstance().enqueueMessage(this.menuDict.get(209));
                            break;
                        } else {
                            ScreenManager.getInstance().showScreen((byte) 7);
                            MessageSender.getInstance().sendAction((byte) 19, new StringBuffer().append(this.menuDict.get(210)).append(((ItemRef) vector9.elementAt(getInstance().getCursorIndex())).requiredLevel).append(this.menuDict.get(211)).append(this.menuDict.get(212)).append(((ItemRef) vector9.elementAt(getInstance().getCursorIndex())).requiredPoints).append(this.menuDict.get(213)).append(this.menuDict.get(214)).toString(), (byte) 2);
                            break;
                        }
                    } else if (this.active2) {
                        // Rows that are not owned and have a positive count get labelReset between
                        // load and save; an empty or null list shows nothing.
                        if (vector9 != null && !vector9.isEmpty()) {
                            if (!((ItemRef) vector9.elementAt(getCursorIndex())).owned && ((ItemRef) vector9.elementAt(getCursorIndex())).count > 0) {
                                GameHud.getInstance().showOptions(this.mode, new String[]{this.labelLoad, this.labelReset, this.labelSave}, (byte) 5);
                                break;
                            } else {
                                GameHud.getInstance().showOptions(this.mode, new String[]{this.labelLoad, this.labelSave}, (byte) 5);
                                break;
                            }
                        }
                    } else if (vector9 != null && !vector9.isEmpty()) {
                        if (!((ItemRef) vector9.elementAt(getCursorIndex())).owned && ((ItemRef) vector9.elementAt(getCursorIndex())).count > 0) {
                            GameHud.getInstance().showOptions(this.mode, new String[]{this.cancelLabel3, this.labelLoad, this.labelReset, this.labelSave}, (byte) 5);
                            break;
                        } else {
                            GameHud.getInstance().showOptions(this.mode, new String[]{this.cancelLabel3, this.labelLoad, this.labelSave}, (byte) 5);
                            break;
                        }
                    }
                    break;
                } else if (this.cursorState == 2) {
                    // cursorState 2 ignores finished rows. A tempList entry with value 0 offers
                    // only creditsText, and any other value adds cancelLabel3.
                    if (!this.finished) {
                        if (GameData.getInstance().tempList != null && !GameData.getInstance().tempList.isEmpty()) {
                            ItemData iTe7 = (ItemData) GameData.getInstance().tempList.elementAt(getCursorIndex());
                            if (iTe7 != null) {
                                if (iTe7.value == 0) {
                                    GameHud.getInstance().showOptions(this.mode, new String[]{this.creditsText}, (byte) 5);
                                    break;
                                } else {
                                    GameHud.getInstance().showOptions(this.mode, new String[]{this.creditsText, this.cancelLabel3}, (byte) 5);
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            case 63:
                // Sub-command 23 sends code U at once. Sub-command 20 is refused with message 215
                // while paused; otherwise it shows screen 7 and sends this mode as the action code
                // with message 216.
                if (this.commandData[1] == 23) {
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendCodeU();
                    break;
                } else if (this.commandData[1] == 20) {
                    if (GameHud.getInstance().paused) {
                        GameCanvas.getInstance().enqueueMessage(this.menuDict.get(215));
                        break;
                    } else {
                        ScreenManager.getInstance().showScreen((byte) 7);
                        MessageSender.getInstance().sendAction(this.mode, this.menuDict.get(216), (byte) 2);
                        break;
                    }
                } else {
                    if (((ItemEntry) GameData.getInstance().exitList.elementAt(getCursorIndex())).kind == 1) {
                        opts = new String[]{this.cancelLabel3, this.cancelLabel};
                    } else {
                        opts = new String[]{this.cancelLabel3, this.cancelLabel};
                    }
                    // Linked exits get a third option: labelOpen when the entry resolves to a
                    // Building, which also becomes GameData.activeMenu, or menuDict entry 217 when
                    // it does not.
                    if (((ItemEntry) GameData.getInstance().exitList.elementAt(getCursorIndex())).linked) {
                        Building entry3 = getEntryById(((ItemEntry) GameData.getInstance().exitList.elementAt(getCursorIndex())).entryId);
                        String[] array13 = opts;
                        opts = new String[array13.length + 1];
                        System.arraycopy(array13, 0, opts, 0, array13.length);
                        if (entry3 != null) {
                            GameData.getInstance().activeMenu = entry3;
                            opts[array13.length] = this.labelOpen;
                        } else {
                            opts[array13.length] = this.menuDict.get(217);
                        }
                    }
                    GameHud.getInstance().showOptions(this.mode, opts, (byte) 5);
                    break;
                }
            // Modes with no case do nothing, the same as sub-command 100.
            default:
                break;
        }
    }

}
