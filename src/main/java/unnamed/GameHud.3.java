package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud implements Layer, Drawable  {
   
    public static DialogBox effect;
    public boolean active2;

    public byte iconGap;
    public byte hitWidth;
    public byte hitHeight;

    public int counter;
    private short barWidth;

    StringTable dict = new StringTable("GameUIDict.bin");
    public byte phase;
    public Sprite[] buttons;
    public byte frameToggle;
    private int scrollOffset;
    public boolean active = false;

    public Sprite chatIcon;
    public int clockTicks;
    private int cellW;
    private int cellH;
    private int bottomLabelX;
    private int bottomY;
    private Vector expList;

    Sprite leftFrame;
    Sprite itemPanel;
    Sprite monsterHeadIcon;
    
    private byte codeC = (byte) 34;
    public final String placeholder = "?";
    
    private short[] activeStates;
    
    int lastIndex = 0;

    public byte mode;

    public short hudWidth;
    public short hudLeft;

    public byte commandCode = -1;

    private void drawBottomBar(Graphics g) {
        final int ctrHeight = GameConfig.minY - GameConfig.padding;
        final int toolbarX = 0;
        final int toolbarY = ctrHeight + 23 + scrollOffset - GameConfig.rowHeight;
        drawAt(g, hudLeft, toolbarY);
        drawInventorySlots(g, hudLeft, ctrHeight + scrollOffset, frameToggle);
        int barY = ctrHeight - GameConfig.rowHeight;
        DrawUtil.fillGradient(toolbarX, GameConfig.minY - GameConfig.padding, GameConfig.minX - toolbarX, GameConfig.padding, new int[]{0x6F4708, 0x6F4708}, true);

        int stepCount = 10;
        // Fill fraction in tenths, clamped to 10. The long cast keeps 10 * level from overflowing
        // int before the division, and experience must be non-zero. Example: level 3, experience
        // 12 gives 30 / 12 = 2.
        byte levelProgress = (byte) (int) ((long) stepCount * Hero.current.level / Hero.current.experience);
        if (levelProgress >= stepCount) levelProgress = (byte) stepCount;

        // draw bars
        final byte barWidth = (byte) ((GameConfig.minX - 3 * (stepCount - 1) - toolbarX) / stepCount);
        final short barHeight = (short) (GameConfig.padding - 2);
        final int gapWidth = barWidth + 3;
        // Centres the row of bars. The row is gapWidth * stepCount - 3 wide because the last bar
        // has no trailing gap. Example: minX 240 gives barWidth 21, gapWidth 24, row width 237 and
        // startX 1.
        final short startX = (short) ((GameConfig.minX - (gapWidth * stepCount - 3)) / 2 + toolbarX);
        g.setColor(0x362203);
        short x = startX;
        for (int i = 0; i < stepCount; ++i, x += gapWidth)
            g.fillRect(x, GameConfig.minY - barHeight - 1, barWidth, barHeight);
        // draw progress
        int progress = (int) (levelProgress * 3 + (long) (GameConfig.minX - stepCount * 3) * Hero.current.level / Hero.current.experience);
        // At or past the threshold the fill is dropped entirely rather than drawn full.
        if (Hero.current.level >= Hero.current.experience) progress = 0;
        if (progress > 0) {
            g.setColor(0xFFE496);
            g.fillRect(startX, GameConfig.minY - GameConfig.padding + 1, progress, barHeight);
            g.setColor(0xB97D30);
            g.drawLine(startX, GameConfig.minY - GameConfig.padding + 1, progress - startX, GameConfig.minY - GameConfig.padding + 1);
            g.setColor(0xFBC62E);
            g.drawLine(startX, GameConfig.minY - GameConfig.padding + 2, progress - startX, GameConfig.minY - GameConfig.padding + 2);
        }
        // separators between the bars
        g.setColor(0x6F4708);
        // Separators are painted after the fill, so they cut the fill into segments. Drawing them
        // first would let the fill cover the gaps.
        x = startX;
        for (int i = 0; i < stepCount; ++i, x += gapWidth)
            g.fillRect(x + barWidth, GameConfig.minY - barHeight - 1, 3, barHeight);

        // These frames are drawn only on pointer devices.
        if (GameCanvas.getInstance().hasPointer) {
            chatIcon.drawFrame(g, 2, 0, clockTicks, counter);
            chatIcon.drawFrame(g, 5, 0, cellW, counter);
            chatIcon.drawFrame(g, 3, 0, cellH, bottomY);
            chatIcon.drawFrame(g, 4, 0, bottomLabelX, bottomY);
        }
    }
    public void drawAt(Graphics g, int top, int left) {
        drawFrame(g, top, left, (byte) -1);
    }
    public void drawFrame(Graphics g, int top, int left, byte frame) {
        
        // A negative frame means the current frameToggle is used. drawAt always passes -1.
        if (frame < 0) frame = frameToggle;
        if (frame == 0) buttons[0].draw(g, top + (22 + hitHeight) * 8, left);
        else buttons[1].draw(g, hudLeft + (22 + hitHeight) * 8, left);

    }

    private void drawLeftGauge(Graphics g, int value, int maxValue, int x, int y) {
        if (value >= 0) {
            int width = 12;
            int height = 25;
            // The fill grows up from the bottom of a 25 px gauge. Example: value 10 of 20 gives 25
            // - 12 = 13, so its top is 16. maxValue must be non-zero.
            DrawUtil.fillRect(x + 2, 3 + (height - (value * height / maxValue)), width, height);
            leftFrame.drawFrame(g, 1, 0, x, y);
            // Restores a full-screen clip so later HUD drawing is not confined.
            g.setClip(0, 0, GameConfig.minX, GameConfig.minY);
        }

    }

    private void drawRightGauge(Graphics g, int value, int maxValue, int x, int y) {
        // Unlike the left gauge, a zero value draws nothing here, not even the frame.
        if (value > 0) {
            int width = 12;
            int height = 25;
            DrawUtil.fillRect(x + 28, 3 + (height - (value * height / maxValue)), width, height);
            leftFrame.drawFrame(g, 2, 0, x, y);
            g.setClip(0, 0, GameConfig.minX, GameConfig.minY);
        }

    }

    private void drawLeftBadge(Graphics g, int value, int maxValue, int x, int y) {
        if (value >= 0) {
            int width = 11;
            int height = 24;
            DrawUtil.fillRect(x, y + (height - (value * height / maxValue)), width, height);
            itemPanel.drawFrame(g, 1, 0, x, y);
            g.setClip(0, 0, GameConfig.minX, GameConfig.minY);
        }

    }
    private void drawRightBadge(Graphics g, int value, int maxValue, int x, int y) {
        if (value > 0) {
            int width = 11;
            int height = 24;
            DrawUtil.fillRect(24, y + (height - (value * height / maxValue)), width, height);
            itemPanel.drawFrame(g, 2, 0, x, y);
            g.setClip(0, 0, GameConfig.minX, GameConfig.minY);
        }

    }

    /**
     * Draws 8 slot frames at a pitch of hitWidth + hitHeight, then the icons and cooldowns over
     * them.
     */
    public void drawInventorySlots(Graphics g, int left, int top, byte frame) {
        int rightX = left;
        int count = 8;
        for (byte i = 0; i < count; ++i) {
            buttons[0].drawFrame(g, 0, 0, rightX, top);
            rightX += hitWidth + hitHeight;
        }
        // Icons sit shifted left by hitWidth / 2 - 3 and 23 px above the frames.
        left -= ((hitWidth / 2) - 3);
        top -= 23;
        // Number labels start from the shifted origin.
        rightX = left;
        for (byte i = 0; i < count; ++i) {
            // frame selects a page of 13 entries. Example: mapping 2 on frame 1 gives entry 15.
            int itemid = GameCanvas.getInstance().slotMapping[i] + frame * 13;
            // A failure for one slot, such as a bad index or cast, is printed and the loop moves
            // on to the next slot.
            try {
                if (GameData.getInstance().stepGrid[itemid][4] == 2) {
                    int fit = left + (i * (hitWidth + hitHeight)) + iconGap;
                    // Icons load lazily and are cached in frameImages, only for entries whose
                    // spawnTable value is positive.
                    if (GameData.getInstance().frameImages[itemid] == null && GameData.getInstance().spawnTable[itemid] > 0) {
                        GameData.getInstance().frameImages[itemid] = ImageLoader.load(GameData.getInstance().spawnTable[itemid] + "", ScreenManager.getTextFont());
                    }
                    DrawUtil.drawImage(GameData.getInstance().frameImages[itemid], fit - 1, top + 3, Graphics.LEFT | Graphics.TOP);
                    ItemRef o = (ItemRef) GameData.getInstance().chestList.elementAt(GameData.getInstance().stepGrid[itemid][3]);
                    // cooldown overlay
                    if (o.value > 0 && o.value >= Hero.current.skillCooldown) {
                        // Overlay height is scaled to the 16 px icon and grows upward from the
                        // icon bottom. Example: 750 of 1500 gives 8 px, starting at top + 11.
                        int time = o.value * 16 / o.max;
                        g.drawRGB(GameData.getInstance().heights, 0, 16, fit - 1, top + 16 - time + 3, 16, time, true);
                    } else if (Hero.current.skillCooldown > 0) {
                        // The shared cooldown uses a fixed 1500 denominator, so 1500 covers the
                        // whole icon.
                        int time = Hero.current.skillCooldown * 16 / 1500;
                        g.drawRGB(GameData.getInstance().heights, 0, 16, fit - 1, top + 16 - time + 3, 16, time, true);
                    }

                } else if (GameData.getInstance().stepGrid[itemid][4] == 3) {
                    int fit = left + (i * (hitWidth + hitHeight)) + iconGap;
                    if (GameData.getInstance().frameImages[itemid] == null && GameData.getInstance().spawnTable[itemid] > 0) {
                        GameData.getInstance().frameImages[itemid] = ImageLoader.load(GameData.getInstance().spawnTable[itemid] + "", ScreenManager.getTextFont());
                    }
                    DrawUtil.drawImage(GameData.getInstance().frameImages[itemid], fit - 1, top + 3, Graphics.LEFT | Graphics.TOP);
                    // cooldown overlay
                    if (GameData.getInstance().stepGrid[itemid][1] > 0 && GameData.getInstance().stepGrid[itemid][1] >= Hero.current.moveCooldown) {
                        int time = GameData.getInstance().stepGrid[itemid][1] * 16 / GameData.getInstance().stepGrid[itemid][2];
                        g.drawRGB(GameData.getInstance().heights, 0, 16, fit - 1, top + 16 - time + 3, 16, time, true);
                    } else if (Hero.current.moveCooldown > 0) {
                        int time = Hero.current.moveCooldown * 16 / 1500;
                        g.drawRGB(GameData.getInstance().heights, 0, 16, fit - 1, top + 16 - time + 3, 16, time, true);
                    }
                    // A zero in column 5 adds icon 2 over this slot.
                    if (GameData.getInstance().stepGrid[itemid][5] == 0) {
                        DrawUtil.drawIcon(GameCanvas.screenGraphics, (byte) 2, fit - 1, top + 3 + 1, 16, 16);
                    }
                } else if (GameData.getInstance().stepGrid[itemid][4] == 1) {
                    // Type 1 entries are drawn only when column 0 is non-zero.
                    if (GameData.getInstance().stepGrid[itemid][0] != 0) {
                        int fit = left + (i * (hitWidth + hitHeight)) + iconGap;
                        if (GameData.getInstance().frameImages[itemid] == null && GameData.getInstance().spawnTable[itemid] > 0) {
                            GameData.getInstance().frameImages[itemid] = ImageLoader.load(GameData.getInstance().spawnTable[itemid] + "", ScreenManager.getHighlightFont());
                        }
                        DrawUtil.drawImage(GameData.getInstance().frameImages[itemid], fit - 1, top + 3, Graphics.LEFT | Graphics.TOP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nine labels are drawn, so slotMapping needs at least 9 entries.
        for (byte i = 0; i < 9; ++i) {
            int fit = rightX + (i * (hitWidth + hitHeight)) + iconGap;
            drawNumberOffset(g, GameCanvas.getInstance().slotMapping[i], fit - 1, top + 2);
        }
    }

    public void drawProgressBar(Graphics g, int x, int y, int value, int maxValue, int c1, int c2) {
        // Centres the 25 px bar on (x, y).
        x -= 12;
        y -= 5;

        // background gray
        g.setColor(0xDDDDDD);
        g.fillRect(x, y, 25, 2);
        g.setColor(0x774433);
        g.drawRect(x - 1, y - 1, 26, 3);
        if (value > 0) {
            // Example: value 50 of 100 gives 12 px of the 24 px interior.
            final int barWidth = value * 24 / maxValue;
            g.setColor(c1);
            g.drawLine(x, y, x + barWidth, y);
            g.setColor(c2);
            g.drawLine(x, y + 1, x + barWidth, y + 1);
        }
    }
    public short[] position;
    public byte actionState;
    private Sprite cursorSprite2;
    public byte lastIndex2;
    private short[][] cellCodes;
    public boolean highlighted = false;
    public byte effectIndex;
    public void drawSelection(Graphics g) {
        // Draws only when the sprite for the current actionState and the cursor both exist.
        if ((actionState == 1 && WorldMap.getInstance().mapSprite != null || actionState == 2 && WorldMap.getInstance().frameSprite != null) && cursorSprite2 != null) {
            // Negative tile offsets scroll the map so that world (tileX, tileY) lands at screen
            // (0, 0).
            if (actionState == 1) WorldMap.getInstance().mapSprite.drawFrame(g, 0, 0, -GameData.getInstance().tileX, -GameData.getInstance().tileY);
            else if (actionState == 2) WorldMap.getInstance().frameSprite.drawFrame(g, 0, 0, -GameData.getInstance().tileX, -GameData.getInstance().tileY);

            if (cellCodes != null && (actionState == 1 || actionState == 2)) {
                // World position converted to screen coordinates.
                int x = position[0] - GameData.getInstance().tileX;
                int y = position[1] - GameData.getInstance().tileY;
                if (cursorSprite2 != null && cursorSprite2.getFrame() != -1) {
                    cursorSprite2.draw(g, x, y);
                }
                if (highlighted) {
                    DrawUtil.drawRect(x - 15, y - 15, 30, 30, 0xFF0000);
                }
                if (effectIndex != -1 && effect != null) {
                    effect.paint(g);
                }
                // A negative lastIndex2 means no cell is marked.
                if (lastIndex2 >= 0) {
                    int cx = cellCodes[lastIndex2][0] - GameData.getInstance().tileX;
                    int cy = cellCodes[lastIndex2][1] - GameData.getInstance().tileY;
                    if (GameData.getInstance().dialogSprite != null && Hero.current.animPhase >= 0) {
                        GameData.getInstance().dialogSprite.drawFrame(g, Hero.current.animPhase, 0, cx, cy);
                    }
                }
            }
            GameCanvas.getInstance().drawSoftKeys(g, iconPosition[0], iconPosition[1], iconPosition[2], active);
        }
    }

    public byte iconPosition[];
    private void drawPartyMembers(Graphics g) {
        short iy = 34;
        if (GameData.getInstance().packetBuffer != null) {
            // packetBuffer holds indices into messageQueue. Entries stack 34 px apart, starting at
            // y 34.
            for (byte i = 0; i < GameData.getInstance().packetBuffer.length; i++) {
                byte slotCode = GameData.getInstance().packetBuffer[i];
                SlotEntry cc = (SlotEntry) GameData.getInstance().messageQueue.elementAt(slotCode);
                drawEntry(g, cc, (short) 1, iy, (byte) 20);
                if (cc.state != 1 && cc.index != -1) {
                    drawSmallNumber(g, cc.index, 1, iy);
                }
                iy += 34;
            }
        }
    }

    private void drawIcons2(Graphics g, int ix, int iy) {
        int fix = 10;
        Object oa = null;
        Object ob = null;
        if (activeStates != null) {
            for (int i = 0; i < activeStates.length; i++) {
                Image od = getStateImage(activeStates[i]);
                if (od != null) {
                    DrawUtil.drawImage(od, ix, iy, Graphics.LEFT | Graphics.TOP);
                }
                // Advances even when the image is null, so each state keeps a fixed 10 px slot.
                ix += fix;
            }
        }
    }
    
    private void drawHpBar(Graphics i, int currentHP, int maxHP, int barWidth, int iconX) {
        // Zero draws nothing, not even the frame.
        if (currentHP == 0) return;
        final int outerWidth = 39;
        // The bar is anchored at its right end and grows leftward. Example: 20 of 40 gives 19 of
        // 39 px.
        final int currentWidth = (currentHP * outerWidth / maxHP);
        i.setColor(0x662115);
        i.fillRect(barWidth - outerWidth - 1, iconX - 1, outerWidth + 2, 6);
        i.setColor(0xFF5303);
        i.drawLine(barWidth, iconX - 0, barWidth - currentWidth, iconX - 0);
        i.setColor(0xFAB798);
        i.drawLine(barWidth, iconX - 0 + 1, barWidth - currentWidth, iconX - 0 + 1);
        i.setColor(0xFF5303);
        i.drawLine(barWidth, iconX - 0 + 2, barWidth - currentWidth, iconX - 0 + 2);
        i.setColor(0xFF5303);
        i.drawLine(barWidth, iconX - 0 + 3, barWidth - currentWidth, iconX - 0 + 3);
    }

    private void drawGreenBar(Graphics g, int currentLP, int maxLP, int barWidth, int iconX) {
        // Zero draws nothing, not even the frame.
        if (currentLP == 0) return;
        final int outerWidth = 39;
        final int currentWidth = (currentLP * outerWidth / maxLP);
        g.setColor(0x662115);
        g.fillRect(barWidth - outerWidth - 1, iconX - 1, outerWidth + 2, 6);
        g.setColor(0x1CA3F9);
        g.drawLine(barWidth, iconX - 0, barWidth - currentWidth, iconX - 0);
        g.setColor(0x9ED9FF);
        g.drawLine(barWidth, iconX - 0 + 1, barWidth - currentWidth, iconX - 0 + 1);
        g.setColor(0x1CA3F9);
        g.drawLine(barWidth, iconX - 0 + 2, barWidth - currentWidth, iconX - 0 + 2);
        g.setColor(0x1CA3F9);
        g.drawLine(barWidth, iconX - 0 + 3, barWidth - currentWidth, iconX - 0 + 3);
    }

    private void drawDoubleBar(Graphics g, int currentHP, int barWidth, int iconX) {
        // currentHP is a percentage over 30 px. Example: 50 gives 14, so the fill spans barWidth
        // down to barWidth - 14.
        int drawWidth = (currentHP * 30 / 100 - 1);
        // filled part, right to left
        g.setColor(0xE05817);
        // End caps are drawn even at 0 or 100.
        g.drawLine(barWidth + 1, iconX + 1, barWidth + 1, iconX + 2);
        if (currentHP != 0) {
            g.drawLine(barWidth, iconX + 2, barWidth - drawWidth, iconX + 2);

            g.setColor(0xE05817);
            g.drawLine(barWidth, iconX, barWidth - drawWidth, iconX);
            g.setColor(0xFFF768);
            g.drawLine(barWidth, iconX + 1, barWidth - drawWidth, iconX + 1);
            g.setColor(0xFF6002);
            g.drawLine(barWidth, iconX + 3, barWidth - drawWidth, iconX + 3);
        }
        // remaining part
        g.setColor(0x06795C);
        g.drawLine(barWidth - 30, iconX + 1, barWidth - 30, iconX + 2);
        // At 100 the remaining part is skipped.
        if (currentHP != 100) {
            g.drawLine(barWidth - drawWidth - 1, iconX + 2, barWidth - 30 + 1, iconX + 2);
            g.setColor(0x06795C);
            g.drawLine(barWidth - drawWidth - 1, iconX, barWidth - 30 + 1, iconX);
            g.setColor(0x41FE8A);
            g.drawLine(barWidth - drawWidth - 1, iconX + 1, barWidth - 30 + 1, iconX + 1);
            g.setColor(0x068850);
            g.drawLine(barWidth - drawWidth - 1, iconX + 3, barWidth - 30 + 1, iconX + 3);
        }
    }
    
    private void drawPlayerPanel(Graphics g) {
        // Any exception, for example a null sprite, abandons the rest of the panel for this frame
        // only.
        try {
            
            int topTopY = 0;
            int lX;
            // hudMode 0 or -1 shifts the whole panel 20 px right and the label from 19 to 39.
            if (Setting.hudMode != 0 && Setting.hudMode != -1) {
                lX = 19;
                lastIndex = 0;
            } else {
                lX = 39;
                lastIndex = 20;
            }
            int labelY = 15;
            int panelX = lX;
            leftFrame.drawFrame(g, 0, 0, lastIndex, 0);
            drawLeftGauge(g, Hero.current.expAmount, Hero.current.maxHp, lastIndex, 0);
            drawRightGauge(g, Hero.current.hp, Hero.current.mp, lastIndex, 0);

            GameData.getInstance().dialogSprite.drawFrame(g, Hero.current.animPhase, 0, panelX + 2, labelY);
            drawStars(g, hudWidth + 2 + lastIndex, codeC - 8);

            drawIcons2(g, 50 + lastIndex, 6);
            Hero.current.drawWithOffset(g, (short) (GameData.playerSpeed + lastIndex), GameData.enemySpeed);

            if (GameData.getInstance().totalCount >= 0) {
                // The target panel is anchored to the right edge. Its inset grows by 1 px per 16
                // px of panelWidth.
                int fix = GameData.getInstance().panelWidth / 16 + 4;
                int fixit = 3;
                int y1 = GameConfig.minX - 3 - fix;

                int iconX = y1 - 12;
                int iconY = fixit + 12;
                int barWidth = y1 - 25 - 3;
                int iconX2 = fixit + 7;
                int hpPosition = fixit + 14;
                int icons = fixit + 17;

                // The cast to Monster happens only after the null and type 3 checks, which
                // short-circuit first.
                if (GameData.getInstance().dialogState != null && GameData.getInstance().dialogState.type == 3 && ((Monster) GameData.getInstance().dialogState).alert) {
                    monsterHeadIcon.drawFrame(g, 0, 1, y1, fixit);
                } else monsterHeadIcon.drawFrame(g, 0, 0, y1, fixit);

                if (GameData.getInstance().dialogState != null) {

                    Role npc = GameData.getInstance().dialogState;
                    // In phase 3 the target shows its body sprite and a blue bar instead of the
                    // animated head.
                    if (GameData.getInstance().phaseIndex == 3) {
                        npc.bodySprite.drawFrame(g, 0, 0, iconX, iconY);
                        drawGreenBar(g, npc.hp, npc.mp, barWidth, hpPosition);
                    } else {
                        if (npc.state != 5) {
                            GameData.getInstance().dialogSprite.drawFrame(g, npc.animPhase, 0, iconX, iconY);
                        } else DrawUtil.drawImageRegion(GameData.getInstance().bannerImage, iconX, iconY, npc.stepIndex * 12, 0, 12, 23, 0, Graphics.VCENTER | Graphics.HCENTER);
                        if (npc.isFrozen) {
                            drawGreenBar(g, npc.hp, npc.mp, barWidth, hpPosition);
                        } else drawDoubleBar(g, npc.hp, barWidth, hpPosition);
                    }
                    drawHpBar(g, npc.expAmount, npc.maxHp, barWidth, iconX2);
                    drawIcons(g, barWidth, icons);
                    // These statics become the target-grid origin that the selection rectangle
                    // reuses for codes 20 and up. They must be set before that rectangle is drawn,
                    // or it uses the last frame's position.
                    GameData.maxHealth = (short) y1;
                    GameData.maxMana = (short) (fixit + 25 + 2);
                    npc.drawWithOffset(g, GameData.maxHealth, GameData.maxMana);
                } else if (GameData.getInstance().mainMenu != null && GameData.getInstance().mainMenu.visible) {
                    GameData.getInstance().mainMenu.bodySprite.drawFrame(g, 0, 0, iconX, iconY);
                    drawGreenBar(g, 1, 1, barWidth, hpPosition);
                    drawHpBar(g, 1, 1, barWidth, iconX2);
                } else {
                    if (GameData.getInstance().gameCursor != null) {
                        drawGreenBar(g, 1, 1, barWidth, hpPosition);
                        drawHpBar(g, 1, 1, barWidth, iconX2);
                        GameData.getInstance().gameCursor.bodySprite.drawFrame(g, 0, 0, iconX, iconY);
                    } else if (GameData.getInstance().camera != null) {
                        GameData.getInstance().camera.bodySprite.drawFrame(g, 0, 0, iconX, iconY);
                    }
                }
            }

            // -1 means no selection.
            if (commandCode >= 0) {
                g.setColor(0x2ECDF5);
                // draw selection rectangle
                if (commandCode / 10 < 2) {
                    // Tens digit is the row and ones digit the column, on a 9 px grid. Codes below
                    // 20 run left to right from the hero origin. Example: 13 is column 3, row 1,
                    // drawn at playerSpeed + 26 + lastIndex. Codes 20 and up run right to left
                    // from the target origin.
                    g.drawRect(GameData.playerSpeed - 1 + (commandCode % 10) * 9 + lastIndex, GameData.enemySpeed - 1 + (commandCode / 10) * 9, 9, 9);
                } else g.drawRect(GameData.maxHealth - (commandCode % 10) * 9 - 9 + lastIndex, GameData.maxMana - 1 + ((commandCode - 20) / 10) * 9, 9, 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void drawExpBar(Graphics g) {
        // Skipping non-positive power also avoids dividing by zero below.
        if (Hero.current.skillPower <= 0) return;
        int barLeft = ((GameConfig.minX - barWidth) / 2);
        // 9/14 of the screen height. Example: 320 gives 205.
        int barY = GameConfig.minY * 9 / 14;
        
        // The fill shrinks as castTime grows. Example: width 60, castTime 500, power 2000 gives 60
        // - 15 = 45.
        drawBar(g, barLeft, barY, barWidth - (Hero.current.castTime * barWidth / Hero.current.skillPower), barWidth);
        // Seconds and tenths. Example: 2350 gives 2 and 3.
        drawNumber(g, Hero.current.castTime / 1000, (Hero.current.castTime % 1000) / 100, barLeft, barY + 9, 4);
    }

    /**
     * lifeWidth is in pixels, from 0 to barWidth. The white outline is 9 px tall around the 6 px
     * bar.
     */
    public void drawBar(Graphics g, int x, int y, int lifeWidth, int barWidth) {
        g.setColor(0xFFFFFF);
        g.fillRect(x - 1, y - 1, barWidth + 2, 9);
        g.setColor(0xC5A36A);
        g.fillRect(x, y, barWidth, 6);
        g.setColor(0xC77705);
        g.drawLine(x, y, x + barWidth - 1, y);
        g.setColor(0x87472A);
        g.drawLine(x, y + 1, x + barWidth - 1, y + 1);

        g.setColor(0xFFA423);
        g.drawLine(x, y + 6, x + barWidth - 1, y + 6);

        // filled part
        g.setColor(0x087CA2);
        g.drawLine(x, y + 1, x + lifeWidth - 1, y + 1);
        g.setColor(0x58F7FD);
        g.fillRect(x, y + 2, lifeWidth, 3);
        g.setColor(0x1BC2F9);
        g.drawLine(x, y + 5, x + lifeWidth - 1, y + 5);

    }
}
