package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Heads-up display drawing and input routing for play: number glyphs, status icons, the
 * buff/debuff cursor, direction keys and the command slots of stepGrid.
 */
public class GameHud implements Layer, Drawable {
    StringTable dict = new StringTable("GameUIDict.bin");
    public final String placeholder = "?";
    /**
     * Field initializers run in textual order, so dict must stay declared above this line or the
     * lookup would run on a null table.
     */
    public final String actionLabel = dict.getString(6);
    public byte mode;
    /**
     * Cursor code, grouped in tens as described at moveCursor; -1 lies outside every group.
     */
    public byte commandCode = -1;
    public byte selectedSlot = 0;
    public String hintText = null;
    public short hintTimer = 0;
    public byte phase;
    public byte focusLimit = 5;
    public byte actionState;
    public boolean exitPending;
    private Image numberImage;
    public byte[] ratingDigits;
    public byte[] iconIndexes;
    public byte frameToggle;
    private boolean quitRequested = false;
    private boolean cancelFlag = false;
    private int scrollOffset;
    public Sprite hoverPanel;
    private int iconWidth, iconHeight, panelX2;
    private int colW;
    private String[] lines;

    /**
     * Draws n as 3x5 glyphs with a 4 px advance, clearing a 4x6 backdrop one pixel above each
     * glyph. If flag >= 0, a 1 px separator and then flag's digits follow. Anchor 1 shifts the
     * start left by 4 px per digit and anchor 8 by 7 px, so n = 123 with max = 50 and anchor 1
     * starts at x = 38.
     */
    public void drawNumber(Graphics g, int n, int flag, int max, int y, int anchor) {
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int mySeparator = -1;
        int x = max;
        if (anchor == 1)
            x = max - sb.length() * 4;
        else if (anchor == 8)
            x = max - sb.length() * 7;
        for (int i = 0; i < sb.length(); i++) {
            // Glyph column is (char - '0') * 3, so only 0..9 have a glyph; a minus sign has none.
            int temp = sb.charAt(i) - 48;
            g.drawRGB(GameData.getInstance().pixelBuffer, 0, 4, x, y - 1, 4, 6, true);
            DrawUtil.drawRegion(GameData.getInstance().logoImage, x, y, temp * 3, 0, 3, 5, 0, anchor | Graphics.TOP);
            x += 4;
        }
        if (flag >= 0) {
            g.drawRGB(GameData.getInstance().pixelBuffer, 0, 4, x, y - 1, 1, 6, true);
            // Column 30 sits just past the ten 3-pixel digit glyphs (0..29) and is one pixel wide,
            // so x advances by 1.
            DrawUtil.drawRegion(GameData.getInstance().logoImage, x, y, 30, 0, 1, 5, 0, anchor | Graphics.TOP);
            x++;
            sb = new StringBuffer(Integer.toString(flag));
            mySeparator = -1;
            for (int i = 0; i < sb.length(); i++) {
                int temp = sb.charAt(i) - 48;
                g.drawRGB(GameData.getInstance().pixelBuffer, 0, 4, x, y - 1, 4, 6, true);
                DrawUtil.drawRegion(GameData.getInstance().logoImage, x, y, temp * 3, 0, 3, 5, 0, anchor | Graphics.TOP);
                x += 4;
            }
        }
    }

    /**
     * Right-aligns n against right, assuming 7 px per digit: n = 45 with right = 100 starts at x =
     * 86. Ids 3 and 4 first draw frame 10 14 px to the left of the digits.
     */
    public void drawNumberWithFont(Graphics g, int n, int right, int y, byte id, Sprite sprite) {
        StringBuffer buf = new StringBuffer(Integer.toString(n));
        int mySep = -1;
        int x = right - buf.length() * 7;
        if (3 == id || 4 == id) {
            sprite.drawFrame(g, 10, 0, x - 14, y);
        }
        for (int i = 0; i < buf.length(); i++) {
            // The sprite frame index is the digit value itself.
            sprite.drawFrame(g, buf.charAt(i) - 48, 0, x, y);
            if (2 == id) {
                // Advance per digit depends on id: 16 px for 2, 19 for 1, 12 for 3 and 4; any
                // other id adds nothing.
                x += 16;
            } else if (1 == id) {
                x += 19;
            } else if (3 == id || 4 == id) {
                x += 12;
            }
        }
    }

    public void drawFontValue(Graphics g, int flag, int x, int y, Sprite panel) {
        panel.drawFrame(g, flag, 0, x, y);
    }

    /**
     * Left-aligned variant of drawNumber: flag is the left x and max the glyph top y.
     */
    public void drawSmallNumber(Graphics g, int n, int flag, int max) {
        StringBuffer buf = new StringBuffer(Integer.toString(n));
        int mySep = -1;
        int xPos = flag;
        for (int i = 0; i < buf.length(); i++) {
            int val = buf.charAt(i) - 48;
            g.drawRGB(GameData.getInstance().pixelBuffer, 0, 4, xPos, max - 1, 4, 6, true);
            DrawUtil.drawRegion(GameData.getInstance().logoImage, xPos, max, val * 3, 0, 3, 5, 0, Graphics.LEFT | 16);
            xPos += 4;
        }
    }

    public void drawNumberOffset(Graphics g, int n, int x, int y) {
        // Frame 0 is skipped, so n = 0 draws frame 1.
        hoverPanel.drawFrame(g, n + 1, 0, x, y);
    }

    /**
     * Splits a value into its decimal digits, most significant first: 305 gives {3, 0, 5}.
     */
    public byte[] toDigits(int value) {
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        byte[] array = new byte[sb.length()];
        for (int i = 0; i < array.length; i++)
            array[i] = (byte) (sb.charAt(i) - 48);
        return array;
    }

    /**
     * Only one or two digits are drawn; a single digit is centred 2 px left of x, a pair sits at x
     * - 4 and x + 1.
     */
    public void drawRatingStars(Graphics g, int x, int y) {
        int base = x - ratingDigits.length * 4 - ratingDigits.length / 2;
        if (ratingDigits.length == 1) {
            hoverPanel.drawFrame(g, (int) ratingDigits[0], 0, x - 2, y + 9);
        } else if (ratingDigits.length == 2) {
            hoverPanel.drawFrame(g, (int) ratingDigits[0], 0, x - 4, y + 9);
            hoverPanel.drawFrame(g, (int) ratingDigits[1], 0, x + 1, y + 9);
        }
    }

    /**
     * Draws iconIndexes right to left: the last entry lands at x and each earlier one 6 px further
     * left. The glyphs are 7 px wide, so neighbours overlap by one pixel.
     */
    public void drawIcons(Graphics g, int x, int y) {
        if (iconIndexes == null)
            return;
        int xRun = x;
        for (int i = iconIndexes.length - 1; i >= 0; i--) {
            // Each icon is a 7x9 cell of numberImage selected by its index.
            DrawUtil.drawRegion(numberImage, xRun, y, iconIndexes[i] * 7, 0, 7, 9, 0, Graphics.LEFT | 16);
            xRun -= 6;
        }
    }

    // Cursor codes are grouped in tens: 0-9 and 10-19 for the hero's two lists,
    // 20-29 and 30-39 for the target's two lists.
    public int moveCursor(byte start) {
        // Direction 1 moves from a debuff row (10s or 30s) to the buff row of the same side,
        // clamping to that list's last entry. Direction 2 does the reverse. 3 and 4 move along a
        // row; the target's rows run in the opposite direction to the hero's, and stepping past an
        // end jumps to the other side.
        switch (start) {
            case 1:
                if (commandCode >= 10 && commandCode < 20) {
                    if (Hero.instance.buffs != null) {
                        if (commandCode - 10 > Hero.instance.buffs.length - 1) {
                            // Example: commandCode 14 with 3 hero buffs gives 4 > 2, so the cursor
                            // lands on 2, the last buff.
                            commandCode = (byte) (Hero.instance.buffs.length - 1);
                        } else {
                            commandCode -= 10;
                        }
                    } else {
                        // The hero has no buffs, so the cursor crosses to the last target buff
                        // instead.
                        if (GameData.getInstance().dialogState != null &&
                                GameData.getInstance().dialogState.buffs != null) {
                            commandCode =
                                    (byte) ((GameData.getInstance().dialogState.buffs.length - 1) + 20);
                        }
                    }
                } else if (commandCode >= 30) {
                    if (GameData.getInstance().dialogState != null &&
                            GameData.getInstance().dialogState.buffs != null) {
                        if (commandCode - 30 > GameData.getInstance().dialogState.buffs.length - 1) {
                            commandCode = (byte) (GameData.getInstance().dialogState.buffs.length - 1 + 20);
                        } else {
                            commandCode -= 10;
                        }
                    } else {
                        if (Hero.instance.buffs != null) {
                            commandCode = (byte) (Hero.instance.buffs.length - 1);
                        }
                    }
                }
                break;
            case 2:
                // Codes below 10 include the initial -1.
                if (commandCode < 10) {
                    if (((Hero) Hero.instance).debuffs != null) {
                        if (commandCode > ((Hero) Hero.instance).debuffs.length - 1) {
                            commandCode = (byte) ((((Hero) Hero.instance).debuffs.length - 1) + 10);
                        } else {
                            commandCode += 10;
                        }
                    } else {
                        if (GameData.getInstance().dialogState != null &&
                                ((PlayerState) GameData.getInstance().dialogState).debuffs != null) {
                            commandCode =
                                    (byte) ((((PlayerState) GameData.getInstance().dialogState).debuffs.length - 1) + 30);
                        }
                    }
                } else if (commandCode >= 20 && commandCode < 30) {
                    if (GameData.getInstance().dialogState != null &&
                            ((PlayerState) GameData.getInstance().dialogState).debuffs != null) {
                        if (commandCode - 20 > ((PlayerState) GameData.getInstance().dialogState).debuffs.length - 1) {
                            commandCode = (byte) ((((PlayerState) GameData.getInstance().dialogState).debuffs.length - 1) + 30);
                        } else {
                            commandCode += 10;
                        }
                    } else {
                        if (((Hero) Hero.instance).debuffs != null) {
                            commandCode = (byte) ((((Hero) Hero.instance).debuffs.length - 1) + 10);
                        }
                    }
                }
                break;
            case 3:
                if (commandCode < 10) {
                    if (Hero.instance.buffs != null) {
                        if (commandCode > 0)
                            commandCode--;
                    }
                } else if (commandCode < 20) {
                    if (((Hero) Hero.instance).debuffs != null) {
                        if (commandCode % 10 > 0)
                            commandCode--;
                    }
                } else if (commandCode < 30) {
                    // In the target's lists, direction 3 raises the index until the last entry,
                    // then returns to the hero's buffs, or to the hero's debuffs when there are no
                    // buffs.
                    if (GameData.getInstance().dialogState != null &&
                            GameData.getInstance().dialogState.buffs != null && commandCode - 20 <
                            GameData.getInstance().dialogState.buffs.length - 1) {
                        commandCode++;
                    } else {
                        if (Hero.instance.buffs != null) {
                            commandCode = (byte) (Hero.instance.buffs.length - 1);
                        } else {
                            if (((Hero) Hero.instance).debuffs != null) {
                                commandCode = (byte) ((((Hero) Hero.instance).debuffs.length - 1) + 10);
                            }
                        }
                    }
                } else if (commandCode < 40) {
                    if (GameData.getInstance().dialogState != null &&
                            ((PlayerState) GameData.getInstance().dialogState).debuffs != null && commandCode - 30 <
                            ((PlayerState) GameData.getInstance().dialogState).debuffs.length - 1) {
                        commandCode++;
                    } else {
                        if (((Hero) Hero.instance).debuffs != null) {
                            commandCode = (byte) ((((Hero) Hero.instance).debuffs.length - 1) + 10);
                        } else {
                            if (Hero.instance.buffs != null) {
                                commandCode = (byte) (Hero.instance.buffs.length - 1);
                            }
                        }
                    }
                }
                break;
            case 4:
                if (commandCode < 10) {
                    // In the hero's lists, direction 4 raises the index until the last entry, then
                    // crosses to the target's last buff, or to its last debuff when it has no
                    // buffs.
                    if (Hero.instance.buffs != null && commandCode < Hero.instance.buffs.length - 1) {
                        commandCode++;
                    } else {
                        if (GameData.getInstance().dialogState != null) {
                            if (GameData.getInstance().dialogState.buffs != null) {
                                commandCode = (byte) (GameData.getInstance().dialogState.buffs.length -
                                        1 + 20);
                            } else if (((PlayerState) GameData.getInstance().dialogState).debuffs != null) {
                                commandCode = (byte) (((PlayerState) GameData.getInstance().dialogState).debuffs.length -
                                        1 + 30);
                            }
                        }
                    }
                } else if (commandCode < 20) {
                    if (((Hero) Hero.instance).debuffs != null && commandCode - 10 < ((Hero) Hero.instance).debuffs.length - 1) {
                        commandCode++;
                    } else {
                        if (GameData.getInstance().dialogState != null) {
                            if (((PlayerState) GameData.getInstance().dialogState).debuffs != null) {
                                commandCode = (byte) (((PlayerState) GameData.getInstance().dialogState).debuffs.length -
                                        1 + 30);
                            } else if (GameData.getInstance().dialogState.buffs != null) {
                                commandCode = (byte) (GameData.getInstance().dialogState.buffs.length -
                                        1 + 20);
                            }
                        }
                    }
                } else if (commandCode < 30) {
                    if (GameData.getInstance().dialogState != null &&
                            GameData.getInstance().dialogState.buffs != null &&
                            commandCode % 10 > 0) {
                        commandCode--;
                    }
                } else if (commandCode < 40) {
                    if (GameData.getInstance().dialogState != null &&
                            ((PlayerState) GameData.getInstance().dialogState).debuffs != null &&
                            commandCode % 10 > 0) {
                        commandCode--;
                    }
                }
                break;
        }
        return commandCode;
    }

    /**
     * True only when the index within the code's group of ten falls inside that side's list; codes
     * of 40 and above always fail.
     */
    private boolean isSlotValid(byte c) {
        if (c < 10) {
            if (Hero.instance.buffs != null) {
                if (c < Hero.instance.buffs.length)
                    return true;
            }
        } else if (c < 20) {
            if (((Hero) Hero.instance).debuffs != null) {
                if (c - 10 < ((Hero) Hero.instance).debuffs.length)
                    return true;
            }
        } else if (c < 30) {
            if (GameData.getInstance().dialogState != null &&
                    GameData.getInstance().dialogState.buffs != null) {
                if (c - 20 < GameData.getInstance().dialogState.buffs.length)
                    return true;
            }
        } else if (c < 40) {
            if (GameData.getInstance().dialogState != null &&
                    ((PlayerState) GameData.getInstance().dialogState).debuffs != null) {
                if (c - 30 < ((PlayerState) GameData.getInstance().dialogState).debuffs.length)
                    return true;
            }
        }
        return false;
    }

    public byte pickDirection(byte sx, byte sy, byte w, byte ex, byte ey, byte h) {
        int vNeg = 0;
        int hNeg = 0;
        w = PlayerState.ensureOdd(w);
        h = PlayerState.ensureOdd(h);
        for (byte i = 0, x = (byte) (-(w) / 2); i < w; i++, x++) {
            for (byte j = 0, y = (byte) (-(h) / 2); i < h; i++, y++) {
                if (sx + x < ex + y) {
                    vNeg += (ex + y) - (sx + x);
                } else if (sx + x > ex + i) {
                    vNeg += (ex + y) - (sx + x);
                }
            }
            if (sy < ey) {
                hNeg = h * (sy - ey);
            } else if (sy > ey) {
                hNeg = h * (sy - ey);
            }
        }
        if (Math.abs(hNeg) > Math.abs(vNeg)) {
            if (hNeg > 0) {
                return 1;
            }
            return 2;
        }
        if (vNeg >= 0) {
            return 4;
        }
        return 3;
    }

    /**
     * Returns true when a move was queued or a pending move was cancelled.
     */
    public boolean handleKeyPress(int keys) {
        // Narrows keys to the first equippedSlots entry whose bits are set, or -1 if none match,
        // so later comparisons see a single slot value.
        for (int turn = 0; turn < GameCanvas.getInstance().equippedSlots.length; turn++)
            if ((keys & GameCanvas.getInstance().equippedSlots[turn]) !=
                    0) {
                keys = GameCanvas.getInstance().equippedSlots[turn];
                break;
            } else if (turn == GameCanvas.getInstance().equippedSlots.length - 1) {
                keys = -1;
            }
        if (!Hero.instance.inputLocked) {
            // With tips on, holding a direction while the hero is in state 1 for frameDelay starts
            // a pending move. Pressing the opposite key cancels it, and any other key replaces it.
            if (GameMode.tipsEnabled && keys > -1) {
                if (Hero.instance.pendingMove && Hero.instance.pendingSkillId != -1 &&
                        (keys & mirrorKey(Hero.instance.pendingSkillId)) != 0) {
                    Hero.instance.pendingMove = false;
                    Hero.instance.pendingSkillId = -1;
                    return true;
                } else if (Hero.instance.pendingMove && Hero.instance.pendingSkillId != -1) {
                    Hero.instance.pendingSkillId = keys;
                } else if (Hero.instance.state == 1 &&
                        GameCanvas.getInstance().isHeldFor(keys, Hero.instance.frameDelay)) {
                    Hero.instance.pendingMove = true;
                    Hero.instance.pendingSkillId = keys;
                }
            }
            // While a move is pending, the stored key drives the move, not the key just pressed,
            // so it repeats until cancelled. Slots 0..3 map to move codes 1, 3, 4, 2.
            if ((!Hero.instance.pendingMove &&
                    keys == GameCanvas.getInstance().equippedSlots[0]) ||
                    (Hero.instance.pendingMove &&
                            Hero.instance.pendingSkillId == GameCanvas.getInstance().equippedSlots[0])) {
                queueMove((byte) 1);
                return true;
            } else if ((!Hero.instance.pendingMove &&
                    keys == GameCanvas.getInstance().equippedSlots[1]) ||
                    (Hero.instance.pendingMove &&
                            Hero.instance.pendingSkillId == GameCanvas.getInstance().equippedSlots[1])) {
                queueMove((byte) 3);
                return true;
            } else if ((!Hero.instance.pendingMove &&
                    keys == GameCanvas.getInstance().equippedSlots[2]) ||
                    (Hero.instance.pendingMove &&
                            Hero.instance.pendingSkillId == GameCanvas.getInstance().equippedSlots[2])) {
                queueMove((byte) 4);
                return true;
            } else if ((!Hero.instance.pendingMove &&
                    keys == GameCanvas.getInstance().equippedSlots[3]) ||
                    (Hero.instance.pendingMove &&
                            Hero.instance.pendingSkillId == GameCanvas.getInstance().equippedSlots[3])) {
                queueMove((byte) 2);
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs slot 0 with 3 and slot 1 with 2. Returns -1 when k matches no slot or no slots are
     * equipped.
     */
    private int mirrorKey(int k) {
        int val = -1;
        if (GameCanvas.getInstance().equippedSlots != null) {
            if (k == GameCanvas.getInstance().equippedSlots[0]) {
                val = GameCanvas.getInstance().equippedSlots[3];
            } else if (k == GameCanvas.getInstance().equippedSlots[1]) {
                val = GameCanvas.getInstance().equippedSlots[2];
            } else if (k == GameCanvas.getInstance().equippedSlots[2]) {
                val = GameCanvas.getInstance().equippedSlots[1];
            } else if (k == GameCanvas.getInstance().equippedSlots[3]) {
                val = GameCanvas.getInstance().equippedSlots[0];
            }
        }
        return val;
    }

    public void triggerSkill(int keyCode) {
        if (keyCode == -1)
            return;
        if (!Hero.instance.inputLocked) {
            // stepGrid holds 13 entries per page, and frameToggle picks the page: page 1, key 4
            // gives row 17. The sum must stay within byte range.
            byte slotIndex = (byte) (frameToggle * 13 + keyCode);
            // Column 4 holds the entry kind and column 0 the command code. Only kind 1 with codes
            // 1..4 turns into a direction press.
            if (GameData.getInstance().stepGrid[slotIndex][4] == 1) {
                switch (GameData.getInstance().stepGrid[slotIndex][0]) {
                    case 1:
                        // The mask only takes effect if it matches one of equippedSlots in
                        // handleKeyPress.
                        handleKeyPress(4096);
                        break;
                    case 2:
                        handleKeyPress(16384);
                        break;
                    case 3:
                        handleKeyPress(32768);
                        break;
                    case 4:
                        handleKeyPress(8192);
                        break;
                }
            }
        }
    }

    /**
     * Entry kind 2 or 3 uses the skill slot (true or false respectively), and kind 1 runs the
     * command in column 0. Any other kind returns before the hint is updated.
     */
    public void activateSlot(int slot) {
        if (slot == -1)
            return;

        byte myCount = (byte) (frameToggle * 13 + slot);

        if (GameData.getInstance().stepGrid[myCount][4] == 2) {
            Hero.instance.useSkillSlot(true, myCount);
        } else if (GameData.getInstance().stepGrid[myCount][4] == 1) {
            switch (GameData.getInstance().stepGrid[myCount][0]) {
                case 5:
                    ActiveSession.getInstance().setState((byte) 40);
                    exitPending = false;
                    break;
                case 6:
                    ScreenManager.getInstance().switchTo((byte) 3);
                    exitPending = true;
                    ActionController.getInstance().setAction((byte) 42, actionLabel);
                    ActionController.getInstance().pendingRefresh = true;
                    ActionController.getInstance().show();
                    break;
                case 8:
                    beginLevel();
                    break;
                case 9:
                    ++GameMode.screenIndex;
                    // Cycles screenIndex through 0..4.
                    GameMode.screenIndex =
                            (GameMode.screenIndex >= 5 ? (byte) 0 :
                                    GameMode.screenIndex);
                    break;
                case 14:
                    openDialog((byte) 63, this.dict.getString(0x19));
                    break;
                case 15:
                    GameData.getInstance().moveDirection = GameData.getInstance().tileWidthPx;
                    openDialog((byte) 10, this.dict.getString(0x18));
                    // The dialog is marked open before the query goes out.
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendQuery((byte) 1, (byte) 0, 0);
                    break;
                case 16:
                    openDialog((byte) -7, this.dict.getString(0x1A));
                    break;
                case 17:
                    openDialog((byte) 35, this.dict.getString(0x1B));
                    break;
                case 18:
                    GameData.getInstance().levelX = 1;
                    openDialog((byte) -31, this.dict.getString(0x1C));
                    break;
                case 19:
                    // A null or empty tag shows a message instead of sending the group query.
                    if ((Hero.instance.tag == null) ||
                            (Hero.instance.tag.equals(""))) {
                        GameCanvas.getInstance().enqueueMessage(this.dict.getString(0x1D));
                    } else {
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendGroupQuery((byte) 1, (byte) 1, 1);
                    }
                    break;
                case 22:
                    GameCanvas.getInstance().setDialogOpen(true);
                    PacketSender.getInstance().sendLeave();
                    openDialog((byte) -36, this.dict.getString(0x1E));
                    break;
                case 23:
                    GameMode.tipsEnabled = !GameMode.tipsEnabled;
                    break;
                case 24:
                    GameMode.fullView = !GameMode.fullView;
                    // Leaving full view re-enters the map while dialogState is set, and only then
                    // restores active state 3.
                    if (GameMode.fullView) {
                        removeActiveState((short) 3);
                    } else {
                        if (null != GameData.getInstance().dialogState) {
                            Hero.instance.enterMap();
                        }
                        addActiveState((short) 3);
                    }
                    break;
                case 25:
                    quitRequested = true;
                    break;
                case 26:
                    cancelFlag = true;
            }
        } else if (GameData.getInstance().stepGrid[myCount][4] == 3) {
            Hero.instance.useSkillSlot(false, myCount);
        } else {
            return;
        }

        // After any handled entry, show its label for 2000 and select the slotMapping position of
        // the page-local index: row 17 looks for 4. If no position matches, selectedSlot keeps its
        // old value.
        if (GameMode.autoScroll) {
            hintTimer = 2000;
            hintText = GameData.getInstance().labelList[myCount];
            for (byte i = 0; i < GameCanvas.getInstance().slotMapping.length; i++)
                if (GameCanvas.getInstance().slotMapping[i] == myCount % 13) {
                    selectedSlot = i;
                    break;
                }
        }
    }

    public void beginLevel() {
        // Mode and actionState are set before either path, so both the direct entry and the map
        // request see them.
        mode = 1;
        actionState = 1;
        // A reachable node enters at once. Otherwise the map is requested from the server first,
        // with the dialog marked open.
        if (isNodeReachable((byte) 1, WorldMap.getInstance().layer)) {
            enterMap();
        } else {
            GameCanvas.getInstance().setDialogOpen(true);
            PacketSender.getInstance().sendMapRequest((byte) 0, WorldMap.getInstance().layerCount,
                    WorldMap.getInstance().layer, 0);
            getInstance().handleCommand((byte) 4);
        }
    }

    public void showPlayTime() {
        GameData.getInstance().isSaving = false;
        int maxW = GameConfig.minX >> 1;
        int maxH = GameConfig.minY >> 1;
        // Example: 3725 seconds gives hour 1, min (3725 - 3600) / 60 = 2 and sec 5, shown as
        // 01:02:05.
        int time = (int) GameData.totalPlayTime / 1000;
        byte hour = (byte) (time / 3600);
        short min = (short) ((time - (hour > 0 ? hour * 3600 : 0)) / 60);
        byte sec = (byte) (time % 60);
        String s = new StringBuffer().append(dict.getString(0x69)).append("\n")
                                     .append(NumberUtil.padLeft(hour, 2)).append(":")
                                     .append(NumberUtil.padLeft(min, 2)).append(":")
                                     .append(NumberUtil.padLeft(sec, 2)).toString();
        lines = TextUtil.wrapLines(s, maxW);
        // The 38 px of padding plus one font line per wrapped line decide whether the box fits in
        // half the screen height. If it does not, the box widens to nearly the full screen.
        int h = 38 + (lines.length * GameConfig.fontHeight);
        short maxLen = 0;
        int boxW, boxH;
        if (h <= maxH) {
            boxW = maxW;
        } else {
            boxW = (short) (GameConfig.minX - 24 - (GameConfig.spaceWidth << 1));
        }
        int[] arr = new int[s.length()];
        for (int i = 0; i < lines.length; i++)
            arr[i] = GameConfig.defaultFont.stringWidth(lines[i]);
        int myStrMax = NumberUtil.maxOf(arr);
        if (myStrMax <= boxW) {
            iconWidth = boxW;
        } else {
            iconWidth = boxW;
        }
        for (byte i = 0; i < lines.length; i++)
            if (GameConfig.defaultFont.stringWidth(lines[i]) > maxLen)
                maxLen = (short)
                        GameConfig.defaultFont.stringWidth(lines[i]);
        boxH = (short) (lines.length * GameConfig.fontHeight + 38);
        iconHeight = boxH;
        // Centres the box vertically, then moves it 16 px down.
        colW = (short) ((GameConfig.minY - boxH) / 2 + 16);
        // Centres the box, including spaceWidth + 4 of padding, horizontally, then offsets by half
        // the space left beside the widest line so the text is centred inside it.
        panelX2 =
                (short) (((GameConfig.minX - (boxW + GameConfig.spaceWidth + 4)) >>
                        1) + (((boxW + GameConfig.spaceWidth + 4) -
                        maxLen) >> 1));
        mode = (byte) -54;
        setTriple(0, 100, 33);
    }
}
