package unnamed;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * In-game screen: paints the map, the entities row by row, the touch buttons, the HUD panels and a
 * radar in the top right. It also sets up the sprites and layout numbers those use.
 */
public class GameHud implements UiScreen, UiListener {

    public final String lvl = "?";
    public int x;
    public byte signOfDmg;
    public String dragSkill = null;
    public byte dragMonsterIdx;
    public boolean inGame = false;
    private boolean s_restoreMainMenuAfterSubmenuBack = false;
    public byte errorHoverFrames = 5;
    public byte alignmentX;
    public byte alignmentY;
    private int[][] regenTag;
    private byte prevTool;
    private byte idleValue;
    private int countA = 0;
    private int countB = 0;
    private int animTick = 0;
    public byte padding;
    public short barOffset;
    public byte iconOffset;
    public byte slotGap;
    public byte hudWidth;
    public byte hudHeight;
    public byte slotPadding;
    public short slotStartX;
    public short panelWidth;
    Sprite roleIcon;
    Sprite newMailIcon;
    Sprite teamIcon;
    Sprite monsterHeadIcon;
    Sprite cursorImg = null;
    private int cursorOffsetX = -1;
    private int cursorOffset;
    Sprite[] radarIcons;
    public Sprite[] skillBarSprites;
    public Sprite touch;
    private String touchKey = "touch";
    private int leftButtonX;
    private int leftButtonY;
    public int leftPadX;
    public int padY;
    private int leftPadInnerX;
    private int rightPadInnerX;
    private int rightButtonX;
    private int rightButtonY;
    private int rightPadX;
    private int rightPadY;
    private int padOffset;
    public Sprite levelNumSprite;
    private String levelNumKey = "playerlevelnum";
    private boolean bubble;

    /**
     * Draw order sets depth, so later calls cover earlier ones. The map goes first, then the phase
     * monster, the cursor, the entities one map row at a time, and finally the HUD and the radar
     * on top.
     */
    private void paintScene(Graphics g) {
        // Draw map
        GameMap.getInstance().paint(g);
        // Draw the monster of the current phase
        if (GameData.getInstance().monsterCount > 0) {
            // Phases 2 and 3 both draw quest with its own back flag. Phases 1 and 5 draw front and
            // start with back forced to false. Phase 4 draws curTurn with pos fixed at 1. Any
            // other phase draws no monster.
            if (GameData.getInstance().phase == 2) {
                if (GameData.getInstance().quest != null) {
                    drawMonster(g, GameData.getInstance().quest.pixelX, GameData.getInstance().quest.pixelY,
                            GameData.getInstance().quest.pos, GameData.getInstance().quest.back);
                }
            } else if (GameData.getInstance().phase == 3) {
                if (GameData.getInstance().quest != null) {
                    drawMonster(g, GameData.getInstance().quest.pixelX, GameData.getInstance().quest.pixelY,
                            GameData.getInstance().quest.pos, GameData.getInstance().quest.back);
                }
            } else if (GameData.getInstance().phase == 1) {
                if (GameData.getInstance().front != null) {
                    drawMonster(g, GameData.getInstance().front.pixelX, GameData.getInstance().front.pixelY,
                            GameData.getInstance().front.pos, false);
                }
            } else if (GameData.getInstance().phase == 5) {
                if (GameData.getInstance().start != null) {
                    drawMonster(g, GameData.getInstance().start.pixelX, GameData.getInstance().start.pixelY,
                            GameData.getInstance().start.pos, false);
                }
            } else if (GameData.getInstance().phase == 4 && GameData.getInstance().curTurn != null) {
                drawMonster(g, GameData.getInstance().curTurn.pixelX, GameData.getInstance().curTurn.pixelY, (byte) 1, false);
            }
        }
        // A value of -1 hides this marker. Tiles are 16 px. With prevTool 3 and cameraX 10 the x
        // is 3*16 - 10 + 8 = 46, half a tile in. The y uses idleValue + 1, so it points at the
        // bottom edge of that tile row.
        if (idleValue != -1) {
            UI.getInstance().drawDialogAt(g, cursorImg, cursorOffsetX, cursorOffset,
                    prevTool * 16 - GameData.getInstance().cameraX + 8,
                    (idleValue + 1) * 16 - GameData.getInstance().cameraY);
        }
        // The end row is the view's start plus its height, clamped to the map's row count so the
        // loop never reads past the last row. The sum is cast to byte, so it only holds for values
        // up to 127.
        byte entrances2Offset = (byte) (GameMap.getInstance().viewRow + GameMap.getInstance().viewRows);
        if (entrances2Offset > GameMap.getInstance().rowCount) {
            entrances2Offset = GameMap.getInstance().rowCount;
        }
        // Draw everything row by row
        for (byte y_threshold = GameMap.getInstance().firstRow; y_threshold < entrances2Offset; y_threshold++) {
            // Head and name sprites of the players in this row
            try {
                // Heads and names of players are drawn at the start of each row, before that row's
                // items, NPCs and monsters. Players are drawn again further down with labels and
                // bars.
                if (GameData.getInstance().npcTable != null && !GameData.getInstance().npcTable.isEmpty()) {
                    if (GameMode.showAllPlayers) {
                        if (GameData.getInstance().npcTable != null) {
                            Enumeration token = GameData.getInstance().npcTable.elements();
                            while (token.hasMoreElements()) {
                                Unit npc = (Unit) token.nextElement();
                                if (!GameMap.getInstance().isEntityVisible(npc) || !GameMode.showAllPlayers && !GameMode.showAllPlayers && Hero.instance.unitId != npc.unitId) {
                                    continue;
                                }
                                // Only units whose state is below 2 are drawn, both here and in
                                // the second player pass.
                                if (npc.gridY == y_threshold && npc.visible && npc.state < 2) {
                                    if (GameMap.getInstance().intersectsView(npc.pixelX, npc.offsetY, npc.pixelY, npc.heightPx)) {
                                        if (npc.hasHead && npc.headSprite != null) {
                                            int screenX = npc.pixelX - GameData.getInstance().cameraX;
                                            int screenY = (npc.pixelY - GameData.getInstance().cameraY);
                                            npc.headSprite.drawFrame(g, 0, 0, screenX + (0), screenY + (0));
                                        }
                                        if (npc.hasName && npc.nameSprite != null) {
                                            npc.nameSprite.draw(g, npc.pixelX - GameData.getInstance().cameraX, npc.pixelY - GameData.getInstance().cameraY - npc.heightPx);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (Hero.instance.gridY == y_threshold && Hero.instance.visible && GameMap.getInstance().intersectsView(Hero.instance.pixelX, Hero.instance.offsetY, Hero.instance.pixelY, Hero.instance.heightPx)) {
                            if (Hero.instance.hasHead && Hero.instance.headSprite != null) {
                                int screenX = (Hero.instance.pixelX - GameData.getInstance().cameraX);
                                int screenY = (Hero.instance.pixelY - GameData.getInstance().cameraY);
                                Hero.instance.headSprite.drawFrame(g, 0, 0, screenX + (0), screenY + (0));
                            }
                        }
                    }
                }
            } catch (Exception e_tag32) {
                // Each table has its own try block. A bad entry in one table only stops that table
                // for this row, not the rest of the frame.
                e_tag32.printStackTrace();
            }
            // Draw ground items
            try {
                if (GameData.getInstance().itemTable != null && !GameData.getInstance().itemTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().itemTable.elements();
                    while (token.hasMoreElements()) {
                        BagActor bag = (BagActor) token.nextElement();
                        if (bag.gridY == y_threshold && bag.active && GameMap.getInstance().isEntityVisible(bag)) {
                            bag.draw(g);
                        }
                    }
                }
            } catch (Exception e_tag34) {
                e_tag34.printStackTrace();
            }
            try {
                if (GameData.getInstance().skillTable != null && !GameData.getInstance().skillTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().skillTable.elements();
                    while (token.hasMoreElements()) {
                        NpcActor npc = (NpcActor) token.nextElement();
                        if (npc.gridY == y_threshold && GameMap.getInstance().isEntityVisible(npc)) {
                            npc.draw(g);
                        }
                    }
                }
            } catch (Exception e_tag33) {
                e_tag33.printStackTrace();
            }
            try {
                if (GameData.getInstance().monsterTable != null && !GameData.getInstance().monsterTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().monsterTable.elements();
                    while (token.hasMoreElements()) {
                        Task monster = (Task) token.nextElement();
                        if (monster.gridY == y_threshold && monster.active && GameMap.getInstance().isEntityVisible(monster)) {
                            monster.draw(g);
                        }
                    }
                }
            } catch (Exception e_tag35) {
                e_tag35.printStackTrace();
            }
            // Draw buildings
            try {
                if (GameData.getInstance().questTable != null && !GameData.getInstance().questTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().questTable.elements();
                    while (token.hasMoreElements()) {
                        Building building = (Building) token.nextElement();
                        // Buildings whose kind is not 0 are tested against the view with their
                        // offsetY moved 34 px further. The label is drawn before the body.
                        if (building.gridY == y_threshold && GameMap.getInstance().intersectsView(building.pixelX,
                                                   building.buildingKind == 0 ? (int) building.offsetY : building.offsetY + 34,
                                                    building.pixelY, building.heightPx)) {
                            building.drawLabel(g, GameMode.labelStyle);
                            building.draw(g);
                        }
                    }
                }
            } catch (Exception e_tag36) {
                e_tag36.printStackTrace();
            }
            // This runs once per row, between buildings and marks, so the highlight lands between
            // those two layers in depth.
            drawSelectionHighlight();
            // Draw marks
            try {
                if (GameData.getInstance().mapTable != null && !GameData.getInstance().mapTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().mapTable.elements();
                    while (token.hasMoreElements()) {
                        Mark mark = (Mark) token.nextElement();
                        if (mark.gridY == y_threshold) {
                            if (mark != null && (mark.state < 2 && GameMap.getInstance().isEntityVisible(mark))) {
                                mark.drawLabel(g, GameMode.labelStyle);
                                mark.draw(g);
                                if (mark.nameText != null) {
                                    mark.drawName(g);
                                }
                                if (mark.hpBar != null) {
                                    mark.drawHpBar(g);
                                }
                                if (mark.mpBar != null) {
                                    mark.drawMpBar(g);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e_tag38) {
                e_tag38.printStackTrace();
            }
            // Draw the routes
            GameMap.getInstance().paintRoutes(g, y_threshold);
            // This outer try also covers labels, players and flags. An exception from signs or
            // labels skips the rest of this row's layers.
            try {
                if (GameData.getInstance().shopTable != null && !GameData.getInstance().shopTable.isEmpty()) {
                    Enumeration token = GameData.getInstance().shopTable.elements();
                    while (token.hasMoreElements()) {
                        Sign sign = (Sign) token.nextElement();
                        if (sign.gridY == y_threshold && GameMap.getInstance().isEntityVisible(sign)) {
                            sign.draw(g);
                        }
                    }
                }
                if (GameMap.getInstance().hasBuildings)
                    GameMap.getInstance().paintLabels(g, y_threshold);
                // Draw the players in this row
                try {
                    if (GameData.getInstance().npcTable != null && !GameData.getInstance().npcTable.isEmpty()) {
                        if (GameMode.showAllPlayers) {
                            if (GameData.getInstance().npcTable != null) {
                                Enumeration token = GameData.getInstance().npcTable.elements();
                                while (token.hasMoreElements()) {
                                    Unit npc = (Unit) token.nextElement();
                                    if (!GameMode.showAllPlayers && !GameMode.showAllPlayers && Hero.instance.unitId != npc.unitId) {
                                        continue;
                                    }
                                    if (npc.gridY == y_threshold && npc.visible && npc.state < 2) {
                                        if (GameMap.getInstance().isEntityVisible(npc)) {
                                            npc.drawLabel(g, GameMode.labelStyle);
                                            npc.draw(g);
                                            if (npc.nameText != null) {
                                                npc.drawName(g);
                                            }
                                            if (npc.hpBar != null) {
                                                npc.drawHpBar(g);
                                            }
                                            if (npc.mpBar != null) {
                                                npc.drawMpBar(g);
                                            }
                                        }

                                    }
                                }
                            }
                        } else {
                            // When not every player is shown, only the hero is drawn, and only
                            // when it sits on this row.
                            if (Hero.instance.gridY == y_threshold && Hero.instance.visible && GameMap.getInstance().isEntityVisible(Hero.instance)) {
                                Hero.instance.drawLabel(g, GameMode.labelStyle);
                                Hero.instance.draw(g);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (GameData.getInstance().flagTable != null && !GameData.getInstance().flagTable.isEmpty()) {
                        Enumeration token = GameData.getInstance().flagTable.elements();
                        while (token.hasMoreElements()) {
                            Item2 item = (Item2) token.nextElement();
                            if (item.gridY == y_threshold) {
                                if (item != null && (item.state < 2)) {
                                    item.draw(g);
                                }
                            }
                        }
                    }
                } catch (Exception e_tag39) {
                }
            } catch (Exception e_tag37) {
                e_tag37.printStackTrace();
            }
        }

        // Draw the battle area bounds
        if (GameConfig.inBattle) {
            // The bounds are used as tiles: 0 and 1 are the origin, 2 and 3 the size, each scaled
            // by 16 px. The green 14x14 box is moved 5 px down and drawn 10 px smaller in both
            // sizes.
            int[] bounds = computeBounds(7, 7, true);
            g.setColor(0x0000FF);
            g.drawRect(bounds[0] * 16 - GameData.getInstance().cameraX, bounds[1] * 16 - GameData.getInstance().cameraY, bounds[2] * 16, bounds[3] * 16);
            bounds = computeBounds(14, 14, false);
            g.setColor(0x00FF00);
            g.drawRect(bounds[0] * 16 - GameData.getInstance().cameraX, bounds[1] * 16 - GameData.getInstance().cameraY + 5, bounds[2] * 16 - 10, bounds[3] * 16 - 10);
        }
        if (GameData.getInstance().statsPanel != null) GameData.getInstance().statsPanel.draw(g);

        // Touch buttons
        if (UI.getInstance().hasPointer) {
            // && binds before ||. The buttons show while inGame when there are monsters or the
            // hero has a head, or when signOfDmg is 1. Frame 0 is the left button and frame 1 the
            // right.
            if ((GameData.getInstance().monsterCount > 0 || Hero.instance.hasHead) && inGame || signOfDmg == 1 && inGame) {
                touch.drawFrame(g, 0, 0, leftButtonX, leftButtonY);
                touch.drawFrame(g, 1, 0, rightButtonX, rightButtonY);
            }
        }
        drawBottomBar(g);
        drawPlayerPanel(g);
        if (GameData.getInstance().messageQueue != null) {
            drawPartyMembers(g);
        }
        if (Hero.instance.actionState == 4 && Hero.instance.menuOpen) {
            drawExpBar(g);
        }
        if (regenTag != null) {
            drawFloatingNumbers(g);
        }
        if (bubble) {
            drawBubbles(g);
        }
        renderContent(g);

        // countA is the minimap width stored by the previous frame's drawMinimap. On the first
        // frame it is 0, so the radar starts at minX - 2 and moves into place the next frame.
        drawRadar(g, GameConfig.minX - countA - 2, 2);
    }

    // Radar in the top right corner
    private void drawRadar(Graphics g, int x, int y) {
        // animTick advances once per painted frame and drives the marker blink.
        animTick++;
        // The minimap background must come first; the markers, dots, players and clock are drawn
        // on top of it.
        drawMinimap(g, x, y);
        drawRadarMarkers(g, x, y);
        drawBuildingDots(g, x, y);
        drawMarkDots(g, x, y);
        drawPlayerPositions(g, x, y);
        drawClock(g, x, y);
    }

    /**
     * Assumes exactly five radar icons, as built in initSprites.
     */
    public void updateRadarIcons() {
        if (radarIcons != null) {
            for (int i = 0; i < 5; ++i) {
                radarIcons[i].reset();
            }
        }
    }

    /**
     * The blink uses animTick % 8. Values 5 to 7 give the light colour, so it shows 3 of every 8
     * frames and the darker colour shows the other 5.
     */
    private void drawRadarMarkers(Graphics g, int x, int y) {
        // Blinking color
        if ((animTick % 8) > 4) {
            g.setColor(0xF3DE94);
        } else
            g.setColor(0xEDCC5A);
        if (GameMap.getInstance().carryCells != null) {
            for (byte i = 0; i < GameMap.getInstance().carryCells.length; ++i) {
                g.fillRect(x + GameMap.getInstance().carryCells[i][0], y + GameMap.getInstance().carryCells[i][1], 2, 2);
            }
        }
        if (GameMap.getInstance().labelTable != null) {
            Enumeration token = GameMap.getInstance().labelTable.keys();
            while (token.hasMoreElements()) {
                short id = ((Short) token.nextElement()).shortValue();
                // Each labelTable value is a short[] whose index 2 picks the row in
                // buildingPlacements and buildingTypes. radarIcons must already be loaded here,
                // because it is not null-checked.
                short markerId = ((short[]) GameMap.getInstance().labelTable.get(new Short(id)))[2];
                short gridX = GameMap.getInstance().buildingPlacements[markerId][0];
                short gridY = GameMap.getInstance().buildingPlacements[markerId][1];
                byte buildingKind = GameMap.getInstance().buildingTypes[markerId];
                if (buildingKind == 0) {
                    radarIcons[0].draw(g, x + gridX, y + gridY);
                } else if (buildingKind == 1) {
                    radarIcons[1].draw(g, x + gridX, y + gridY);
                } else if (buildingKind == 2) {
                    radarIcons[2].draw(g, x + gridX, y + gridY);
                } else if (buildingKind == 3) {
                    // Kind 3 is moved 2 px left. Kinds outside 0 to 3 get no icon.
                    radarIcons[3].draw(g, x + gridX - 2, y + gridY);
                }
            }
        }
    }

    private void drawMinimap(Graphics g, int x, int y) {
        // One minimap pixel stands for one 16 px tile. For example, a map width of 800 gives
        // countA = 50.
        countA = GameData.getInstance().mapWidth / 16;
        countB = GameData.getInstance().mapHeight / 16;
        // The frame adds 2 px on every side, hence width countA + 4 and height countB + 4.
        DrawUtil.drawBox(x - 2, y - 2, countA + 2 + 2, countB + 2 + 2, new int[]{0x593017, 0xEBF5DD, 0xE48711}, false);
        DrawUtil.drawPanel(g, (byte) 1, x, y, countA, countB);
        int wC = (GameConfig.minX) - 2;
        // The map text is right-aligned 2 px from the screen edge, starting at y = countB + 4.
        // With the radar at y = 2, that is the frame's bottom edge.
        TextRenderer.drawOutlined(g, GameMap.getInstance().text, wC, countB + 2 + 2, 0xFFFFFE, 0x662215, Graphics.TOP | Graphics.RIGHT);
        // Blocked cells
        for (int i = 0; i < GameMap.getInstance().grid.length; ++i) {
            // Every row is assumed to be as long as row 0. Cells below 0 are shaded and drawn 1 px
            // to the right of their column.
            for (int j = 0; j < GameMap.getInstance().grid[0].length; ++j) {
                if (GameMap.getInstance().grid[i][j] < 0) {
                    DrawUtil.fillRect(x + j + 1, y + i, 1, 1, 0x6D7B64);
                }
            }
        }
    }

    private void drawBuildingDots(Graphics g, int x, int y) {
        // The caller's colour is saved here and restored at the end of the method.
        int c = g.getColor();
        g.setColor(0xFED808);
        if (GameData.getInstance().questTable != null && !GameData.getInstance().questTable.isEmpty()) {
            Enumeration token = GameData.getInstance().questTable.elements();
            while (token.hasMoreElements()) {
                Building building = (Building) token.nextElement();
                g.fillRect(x + building.gridX, y + building.gridY, 2, 2);
                // The icon overlay is limited to kinds 1 to 3 with showIcon set. Its frame comes
                // from iconFrame.
                if (building.showIcon && building.buildingKind > 0 && building.buildingKind < 4) {
                    radarIcons[4].drawFrame(g, building.iconFrame, 0, x + building.gridX, y + building.gridY);
                }
            }
        }
        g.setColor(c);
    }

    private void drawMarkDots(Graphics g, int x, int y) {
        g.setColor(0xF1332F);
        if (GameData.getInstance().mapTable != null && !GameData.getInstance().mapTable.isEmpty()) {
            Enumeration token = GameData.getInstance().mapTable.elements();
            while (token.hasMoreElements()) {
                Mark mark = (Mark) token.nextElement();
                if (mark != null) {
                    g.fillRect(x + mark.gridX, y + mark.gridY, 2, 2);
                }
            }
        }
    }

    // Party members, other players and our own player with its coordinates
    private void drawPlayerPositions(Graphics g, int x, int y) {
        // Positions are drawn only when showAllPlayers is set. The hero and its coordinates appear
        // only if the hero's own unit is in npcTable.
        if (GameData.getInstance().npcTable != null && GameData.getInstance().npcTable != null && !GameData.getInstance().npcTable.isEmpty()) {
            if (GameMode.showAllPlayers) {
                if (GameData.getInstance().npcTable != null) {
                    Enumeration token = GameData.getInstance().npcTable.elements();
                    while (token.hasMoreElements()) {
                        Unit npc = (Unit) token.nextElement();
                        if (npc == null) {
                            continue;
                        }
                        if (npc.unitId != Hero.instance.unitId && GameMode.showAllPlayers) {
                            boolean is_party_user = false;
                            if (GameData.getInstance().messageQueue != null) {
                                Enumeration party = GameData.getInstance().messageQueue.elements();
                                while (party.hasMoreElements()) {
                                    SlotEntry party_user = (SlotEntry) party.nextElement();
                                    // Party membership is matched by name: a SlotEntry name equal
                                    // to the unit's key marks a party member, drawn in cyan. Other
                                    // players are drawn green.
                                    if (party_user.name.equals(npc.key)) {
                                        is_party_user = true;
                                        break;
                                    }
                                }
                            }
                            if (is_party_user) {
                                g.setColor(0x18E4FD);
                                g.fillRect(x + npc.gridX, y + npc.gridY, 2, 2);
                            } else {
                                g.setColor(0x00FF00);
                                g.fillRect(x + npc.gridX, y + npc.gridY, 2, 2);
                            }
                        } else {
                            g.setColor(0x91D32B);
                            g.fillRect(x + Hero.instance.gridX, y + Hero.instance.gridY, 2, 2);
                            byte col = Hero.instance.gridX;
                            byte row = Hero.instance.gridY;

                            int wC = (GameConfig.minX) - 2;
                            // The hero's tile coordinates go one font line below the map text.
                            TextRenderer.drawOutlined(g, "(" + col + "," + row + ")", wC, countB + 2 + 2 + GameConfig.fontHeight, 0xFFFFFE, 0x662215, Graphics.TOP | Graphics.RIGHT);
                            radarIcons[4].draw(g, x + Hero.instance.gridX, y + Hero.instance.gridY);
                        }
                    }
                }
            }
        }
    }

    private void drawClock(Graphics g, int x, int y) {
        if (GameData.seed / 1000L > 0L) {
            // The cast applies to seed before the division. A seed beyond the int range wraps,
            // possibly negative, and the >= 0 check below then hides the clock. For example, seed
            // 3723000 gives 3723, so h = 62 and m = 3, shown as "62:03".
            int tms = (int) GameData.seed / 1000;
            short h = (short) (tms / 60);
            byte m = (byte) (tms % 60);
            if (h >= 0 && m >= 0) {
                if (GameData.imgBackground != null) {
                    String timeStr = NumberUtil.padLeft(h, 2) + ":" +
                            NumberUtil.padLeft(m, 2);
                    int textWidth = GameConfig.defaultFont.stringWidth(timeStr);
                    int wC = (GameConfig.minX) - 2;
                    int yOffset = countB + 2 + 2 + (2 * GameConfig.fontHeight);
                    // The background image is right-anchored so its right edge sits 2 px left of
                    // where the right-aligned text begins. The clock is the third line under the
                    // minimap.
                    int calBoxX = (GameConfig.minX) - 2 - textWidth - 2;
                    int calTxtX = (GameConfig.minX) - 2;
                    g.drawImage(GameData.imgBackground, calBoxX, yOffset, Graphics.TOP | Graphics.RIGHT);
                    TextRenderer.drawOutlined(g, timeStr, calTxtX, yOffset, 0xE9DD2D, 0x6F400E, Graphics.TOP | Graphics.RIGHT);
                }
            }
        }
    }

    private void initSprites() {
        // The cache is cleared first so each sprite below is loaded again.
        ImageLoader.clearCache();
        skillBarSprites = new Sprite[2];
        touch = ImageLoader.load(3, ImageLoader.buildKey(touchKey, touchKey), touchKey, touchKey, ScreenManager.getScreenMode());
        levelNumSprite = ImageLoader.load(3, ImageLoader.buildKey(levelNumKey, levelNumKey), levelNumKey, levelNumKey, "ingame");
        for (int i = 0; i < skillBarSprites.length; ++i) {
            skillBarSprites[i] = ImageLoader.load(3, ImageLoader.buildKey("skillbar", i + "skillbar"), "skillbar", "skillbar", ScreenManager.getSkillBarMode());
        }
        // Both entries share one sheet; frames 1 and 2 tell them apart.
        skillBarSprites[0].setFrame(1);
        skillBarSprites[1].setFrame(2);

        roleIcon = ImageLoader.load(3, ImageLoader.buildKey("role", "role"), "role", "role", "ui");
        teamIcon = ImageLoader.load(3, ImageLoader.buildKey("team", "team"), "team", "team", "ui");
        newMailIcon = ImageLoader.load(3, ImageLoader.buildKey("newmail", "newmail"), "newmail", "newmail", "ui");
        monsterHeadIcon = ImageLoader.load(3, ImageLoader.buildKey("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");

        // Radar icons are built only once and kept across later calls. Icons 0 to 4 use frames 6
        // to 10.
        if (radarIcons == null) {
            radarIcons = new Sprite[5];
            for (int i = 0; i < radarIcons.length; ++i) {
                radarIcons[i] = ImageLoader.load(3, ImageLoader.buildKey("radaricon", i + ""), "radaricon", "radaricon", "ingame");
            }
            for (int i = 0; i < 5; ++i) {
                radarIcons[i].setFrame(6 + i);
            }
        }

        hudWidth = 22;
        hudHeight = 23;
        slotPadding = 1;
        padding = GameConfig.padding;
        slotGap = 0;
        barOffset = 21;
        panelWidth = 202;
        // Centre a bar of nine slots
        slotStartX = (short) ((GameConfig.minX - ((22 + slotGap) * 9 - slotGap) >> 1) + 11);
        leftButtonX = 26;
        leftPadX = leftButtonX + 10;
        // Example with minY 320 and padding 2: padY = 320 - 2 - 51 = 267, and the buttons sit 37
        // px higher at 230.
        padY = GameConfig.minY - GameConfig.padding - 23 - 16 - 5 - 7;
        leftButtonY = padY - 32 - 5;
        // The right button sits 26 px in from the right edge. Its pad and inner pad mirror the
        // left ones about the screen.
        rightButtonX = GameConfig.minX - 10 - 16;
        rightButtonY = leftButtonY;
        rightPadX = rightButtonX - 10;
        rightPadY = padY;
        leftPadInnerX = leftPadX + 32 + 5;
        rightPadInnerX = rightPadX - 32 - 5;
        iconOffset = -17;
    }

    /**
     * Assumes both skill bar sprites were loaded by initSprites.
     */
    private void resetSkillBar() {
        if (skillBarSprites != null) {
            skillBarSprites[0].reset();
            skillBarSprites[1].reset();
        }
    }

}
