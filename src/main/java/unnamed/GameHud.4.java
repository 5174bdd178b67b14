package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Per-frame HUD state: target lists, random picks, countdown, effect timers, wave animation and
 * menu priority handling.
 */
public class GameHud implements Screen, Config2 {

    /**
     * The final strings below are read once, when the HUD is constructed.
     */
    StringTable dict = new StringTable("GameUIDict.bin");

    private final String countdownPrefix = dict.get(0);
    private final String countdownUnit = dict.get(1);
    private final String choicePrefix = dict.get(2);
    public final String placeholder = "?";
    private final String actionText = dict.get(3);
    public final String confirmText = dict.get(4);
    private final String countdownSuffix = dict.get(16);
    private final String countdownStartText = dict.get(18);
    public int x;
    public byte mode;
    public byte commandCode = -1;
    public boolean highlighted = false;
    public String hintText = null;
    public short hintTimer = 0;
    public boolean paused;
    public boolean countdownRunning;
    public int countdownTargetId;
    public int countdownRemaining;
    public int countdownDelay;
    public int countdownInterval;
    private static GameHud instance;
    public boolean active = false;
    public boolean effectActive;
    private int effectTimer;
    private boolean effectPending = false;
    private short effectDelay;
    public byte displayState;
    private int[][] waveFrames;
    public byte buildingPickMode;
    private int buildingPickTimer;
    private int pickedBuildingId;
    public boolean monsterPickEnabled;
    private int monsterPickTimer;
    private int pickedMonsterId;
    public Hashtable lookupTable;
    private byte idleValue;
    private byte idleTicks;
    private Panel overlay;
    private int tickAccumulator;
    private boolean resetSelectionRequested = false;
    private boolean cycleAnyRequested = false;
    private boolean cycleKind1Requested = false;
    private boolean cycleKind2Requested = false;
    private boolean secondTick = false;
    Panel[] panels;
    public int hudCounter;
    private int hudOffset;
    /**
     * Static lists, shared by every HUD instance.
     */
    private static Vector primaryTargets = new Vector<>(1);
    private static Vector selectableTargets = new Vector<>(1);
    /**
     * -1 means nothing is selected.
     */
    public static int selectedIndex = -1;

    private void drawMarker(Graphics graphics, int i, int j, byte byte0, boolean flag) {
        // Turns world coordinates into screen coordinates by subtracting the map scroll.
        int marker_x = i - AppState.getInstance().mapX;
        int marker_y = j - AppState.getInstance().mapY;
        byte byte1 = levelToIndex(byte0);

        // Levels at or below 0 map to -1, and then nothing is drawn. The flag picks the enemy
        // sprite over the cursor sprite.
        if (byte1 > -1)
            if (flag) {
                // The frame is set only when it differs.
                if (AppState.getInstance().enemySprite.getFrame() != byte1)
                    AppState.getInstance().enemySprite.setFrame(byte1);
                AppState.getInstance().enemySprite.draw(graphics, marker_x, marker_y);
            } else {
                if (AppState.getInstance().cursorSprite.getFrame() != byte1)
                    AppState.getInstance().cursorSprite.setFrame(byte1);
                AppState.getInstance().cursorSprite.draw(graphics, marker_x, marker_y);
            }
    }

    private void drawSelectionHighlight() {
        // Highlights only after the hero acted this turn, and only while playing.
        if (Hero.instance.actedThisTurn && Board.getInstance().playing) {
            int i = 0;
            // The outline grows 4 pixels upward only in phase 3. Phases 2 and 3 both outline the
            // dialog target.
            if (AppState.getInstance().phaseIndex == 1)
                i = 0;
            else if (AppState.getInstance().phaseIndex == 3)
                i = 4;
            if (AppState.getInstance().phaseIndex == 1) {
                if (AppState.getInstance().mainMenu != null)
                    drawRedOutline(AppState.getInstance().mainMenu, AppState.getInstance().mainMenu.hitboxX, AppState.getInstance().mainMenu.hitboxY, AppState.getInstance().mainMenu.hitboxW, AppState.getInstance().mainMenu.hitboxH, i);
            } else if (AppState.getInstance().phaseIndex == 3) {
                if (AppState.getInstance().dialogState != null)
                    drawRedOutline(AppState.getInstance().dialogState, AppState.getInstance().dialogState.hitboxX, AppState.getInstance().dialogState.hitboxY, AppState.getInstance().dialogState.hitboxW, AppState.getInstance().dialogState.hitboxH, i);
            } else if (AppState.getInstance().phaseIndex == 2) {
                if (AppState.getInstance().dialogState != null)
                    drawRedOutline(AppState.getInstance().dialogState, AppState.getInstance().dialogState.hitboxX, AppState.getInstance().dialogState.hitboxY, AppState.getInstance().dialogState.hitboxW, AppState.getInstance().dialogState.hitboxH, i);
            } else if (AppState.getInstance().phaseIndex == 5) {
                if (AppState.getInstance().camera != null)
                    drawRedOutline(AppState.getInstance().camera, AppState.getInstance().camera.hitboxX, AppState.getInstance().camera.hitboxY, AppState.getInstance().camera.hitboxW, AppState.getInstance().camera.hitboxH, i);
            } else if (AppState.getInstance().phaseIndex == 4 && AppState.getInstance().gameCursor != null)
                drawRedOutline(AppState.getInstance().gameCursor, AppState.getInstance().gameCursor.hitboxX, AppState.getInstance().gameCursor.hitboxY, AppState.getInstance().gameCursor.hitboxW, AppState.getInstance().gameCursor.hitboxH, i);
        }
    }

    /**
     * Anchors the rectangle at the feet. It is centred on x, its bottom is at y, and its size
     * comes from the role's hitbox. For example, hitbox 20x30 at screen (100,200) with i1 4 gives
     * a rectangle at (90,174) of 20x34.
     */
    private void drawRedOutline(Role role, int i, int j, int k, int l, int i1) {
        int j1 = i - AppState.getInstance().mapX;
        int k1 = j - AppState.getInstance().mapY;
        Canvas2D.drawRect(j1 - (role.hitboxW >> 1), k1 - role.hitboxH + i1, role.hitboxW, role.hitboxH + i1, 0xff0000);
    }

    // maps a level to a marker frame: -1 for none, then one frame per two levels, capped at 3
    public byte levelToIndex(byte byte0) {
        byte i;
        if (byte0 <= 0)
            i = -1;
        else if (byte0 <= 2)
            i = 0;
        else if (byte0 <= 4)
            i = 1;
        else if (byte0 <= 6)
            i = 2;
        else
            i = 3;
        return i;
    }

    public void showOptions(byte byte0, String[] as, byte byte1) {
        // The client mode is set before the menu is shown.
        ClientFlags.getInstance().setMode(byte1);
        MenuPanel.getInstance().show(byte1, byte0, as);
    }

    /**
     * i is the elapsed time, in the same units as the 1000, 5000 and 15000 thresholds. Any
     * exception is printed, and the remaining steps are skipped for this update.
     */
    public void update(int i) {
        try {
            Map.getInstance().update(i);
            if (active) {
                if (!AppState.getInstance().isConnected) {
                    update();
                    if (Board.getInstance().helpEnabled && Board.getInstance().playing)
                        updateState();
                }
            } else {
                // Requests are discarded while inactive, so none of them run later when the HUD is
                // reactivated.
                resetSelectionRequested = false;
                cycleAnyRequested = false;
                cycleKind1Requested = false;
                cycleKind2Requested = false;
            }
            // Only command 4 leaves mode at 1, so releaseFlag runs every update until the next
            // command resets mode.
            if (mode == 1)
                releaseFlag();
            if (AppState.getInstance().enemySprite.getFrame() != -1)
                AppState.getInstance().enemySprite.advance();
            if (AppState.getInstance().cursorSprite.getFrame() != -1)
                AppState.getInstance().cursorSprite.advance();
            if (!Board.getInstance().playing)
                Hero.instance.actedThisTurn = false;
            if (!highlighted && Board.getInstance().playing)
                highlighted = true;
            else if (Board.getInstance().closing)
                highlighted = false;
            tickAccumulator += i;
            // The remainder is dropped rather than carried. For example, with i of 300 the flag
            // fires on the fourth call (1200), and the extra 200 is lost.
            if (tickAccumulator > 1000) {
                tickAccumulator = 0;
                secondTick = true;
            } else
                secondTick = false;
            // The lists are rebuilt from scratch on every update through addToLists below.
            clearLists();
            // This loop has its own catch, so a bad entry ends only this loop. A failure in the
            // loops after it aborts the rest of the update.
            try {
                if (AppState.getInstance().monsterTable != null && !AppState.getInstance().monsterTable.isEmpty()) {
                    Enumeration enumeration = AppState.getInstance().monsterTable.elements();
                    Task task;
                    while (enumeration.hasMoreElements())
                        if ((task = (Task) enumeration.nextElement()).initialized) {
                            task.updateAll();
                            task.update(i);
                            // Tasks join the lists only while pending. Items, flags, monsters and
                            // buildings always join, and units join only with showAll or a
                            // matching role id.
                            if (task.pending)
                                addToLists((Role) task);
                        }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                if (AppState.getInstance().itemTable != null && !AppState.getInstance().itemTable.isEmpty()) {
                    Enumeration enumeration1 = AppState.getInstance().itemTable.elements();
                    Projectile projectile;
                    while (enumeration1.hasMoreElements())
                        if ((projectile = (Projectile) enumeration1.nextElement()).initialized) {
                            projectile.updateAll();
                            projectile.update(i);
                            addToLists((Role) projectile);
                        }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (AppState.getInstance().statsPanel != null)
                AppState.getInstance().statsPanel.update(i);
            if (AppState.getInstance().npcTable != null) {
                Enumeration enumeration2 = AppState.getInstance().npcTable.elements();
                Unit unit;
                while (enumeration2.hasMoreElements())
                    if ((unit = (Unit) enumeration2.nextElement()) != null) {
                        unit.update(i);
                        unit.updateAll();
                        if (Config.showAll || Config.showAll || Hero.instance.roleId == unit.roleId)
                            addToLists((Role) unit);
                    }
            }
            if (AppState.getInstance().flagTable != null) {
                Enumeration enumeration3 = AppState.getInstance().flagTable.elements();
                Item2 flagItem;
                while (enumeration3.hasMoreElements())
                    if ((flagItem = (Item2) enumeration3.nextElement()) != null) {
                        flagItem.update(i);
                        flagItem.updateAll();
                        addToLists((Role) flagItem);
                    }
            }
            if (AppState.getInstance().mapTable != null) {
                Enumeration enumeration4 = AppState.getInstance().mapTable.elements();
                Monster monster;
                while (enumeration4.hasMoreElements())
                    if ((monster = (Monster) enumeration4.nextElement()) != null) {
                        monster.updateAll();
                        monster.update(i);
                        addToLists((Role) monster);
                    }
            }

            // Skills and shop signs are updated but never added to the lists.
            if (AppState.getInstance().skillTable != null && !AppState.getInstance().skillTable.isEmpty()) {
                Enumeration enumeration5 = AppState.getInstance().skillTable.elements();
                Item item;
                while (enumeration5.hasMoreElements())
                    if ((item = (Item) enumeration5.nextElement()) != null) {
                        item.updateAll();
                        item.update(i);
                    }
            }
            if (AppState.getInstance().shopTable != null && !AppState.getInstance().shopTable.isEmpty()) {
                Enumeration enumeration6 = AppState.getInstance().shopTable.elements();
                Sign sign;
                while (enumeration6.hasMoreElements())
                    if ((sign = (Sign) enumeration6.nextElement()) != null) {
                        sign.updateAll();
                        sign.update(i);
                    }
            }
            if (AppState.getInstance().questTable != null && !AppState.getInstance().questTable.isEmpty()) {
                Enumeration enumeration7 = AppState.getInstance().questTable.elements();
                Building building;
                while (enumeration7.hasMoreElements())
                    if ((building = (Building) enumeration7.nextElement()) != null) {
                        building.updateAll();
                        building.update(i);
                        addToLists((Role) building);
                    }
            }
            if (buildingPickMode > 0 && AppState.getInstance().questTable != null)
                if (pickedBuildingId != 0) {
                    Building target = getEntityById(pickedBuildingId);
                    if (target != null && target.getHp() == 0)
                        pickedBuildingId = 0;
                } else if (!paused) {
                    buildingPickTimer += i;
                    if (buildingPickTimer >= 15000) {
                        pickRandomEntity();
                        buildingPickTimer = 0;
                    }
                }
            if (monsterPickEnabled && AppState.getInstance().mapTable != null)
                if (pickedMonsterId != 0) {
                    Monster targetMonster = (Monster) AppState.getInstance().mapTable.get(new Integer(pickedMonsterId));
                    if (targetMonster != null && targetMonster.getHp() == 0)
                        pickedMonsterId = 0;
                } else if (!paused) {
                    monsterPickTimer += i;
                    if (monsterPickTimer >= 5000) {
                        pickRandomProp();
                        monsterPickTimer = 0;
                    }
                }
            // Only one request is handled per update, in this order: any kind, kind 1, kind 2,
            // then reset. Starting at selectedIndex + 1 moves past the current choice, and from -1
            // it begins at 0.
            if (cycleAnyRequested) {
                cycleAnyRequested = false;
                clearVector(selectableTargets, false);
                selectedIndex = selectNext(selectableTargets, selectedIndex + 1, -1, -1, true);
                Log.getInstance().write(new StringBuffer().append("Sel: ").append(selectedIndex).toString());
            } else if (cycleKind1Requested) {
                cycleKind1Requested = false;
                clearVector(selectableTargets, false);
                selectedIndex = selectNext(selectableTargets, selectedIndex + 1, 1, 1, true);
                Log.getInstance().write(new StringBuffer().append("Sel: ").append(selectedIndex).toString());
            } else if (cycleKind2Requested) {
                cycleKind2Requested = false;
                clearVector(selectableTargets, false);
                selectedIndex = selectNext(selectableTargets, selectedIndex + 1, 2, 2, true);
                Log.getInstance().write(new StringBuffer().append("Sel: ").append(selectedIndex).toString());
            } else if (resetSelectionRequested) {
                clearVector(primaryTargets, true);
                selectedIndex = selectNext(primaryTargets, 0, -1, -1, true);
            }
            if (secondTick)
                Hero.instance.checkPathBlocked();
            if (Constants.combatFlagA)
                CombatManager.getInstance().processCombat((byte) 1, i);
            if (Constants.combatFlagB)
                CombatManager.getInstance().processCombat((byte) 2, i);
            advanceClock(i);
            // effectTimer only counts down once the delay has reached 0. effectActive turns off
            // once the timer falls to 5000 or below, so before the timer expires. effectPending
            // clears only when both are 0.
            if (effectDelay > 0) {
                effectDelay -= i;
                if (effectDelay <= 0)
                    effectDelay = 0;
            } else if (effectTimer > 0) {
                effectTimer -= i;
                if (effectTimer <= 5000)
                    effectActive = false;
            } else
                effectPending = false;
            updateSkillBar();
            // column 2 of each row is an animation step; a row starts once the previous one has passed maxTicks
            waveUpdate:
            if (waveFrames != null) {
                int j1;
                // The scan stops at the first row whose step is still 0, so rows start strictly in
                // order. Finished rows are set to -1 so they are skipped without stopping the
                // scan.
                for (j1 = 0; j1 < waveFrames.length && waveFrames[j1][2] != 0; j1++)
                    if (waveFrames[j1][2] > 0) {
                        waveFrames[j1][2] += 6;
                        // Each step adds 6 per update. For example, with maxTicks 10, a row reads
                        // 1, 7, 13, so the next row starts on the third update. The row ends once
                        // it passes 50.
                        if (waveFrames[j1][2] > 5 * Constants.maxTicks)
                            if (j1 == waveFrames.length - 1) {
                                // When the last row finishes, the whole table is dropped, and the
                                // waveUpdate label skips the start check below.
                                waveFrames = (int[][]) null;
                                break waveUpdate;
                            } else
                                waveFrames[j1][2] = -1;
                    }

                if (j1 > 0 && j1 < waveFrames.length && (waveFrames[j1 - 1][2] > Constants.maxTicks || waveFrames[j1 - 1][2] == -1))
                    waveFrames[j1][2] = 1;
            }
            removeExpiredBubbles();
            // The countdown moves a fixed 100 per update, whatever i is. Announcements fire only
            // on exact multiples, so the starting values need to be multiples of 100. A
            // countdownInterval of 0 throws here, and the outer catch then skips the rest of this
            // update.
            if (countdownRemaining > 0) {
                countdownDelay -= 100;
                if (countdownRunning) {
                    countdownRemaining -= 100;
                    if (countdownRemaining % countdownInterval == 0)
                        Board.getInstance().postMessage(new StringBuffer().append(countdownPrefix).append(countdownRemaining / 1000).append(countdownUnit).toString());
                } else if (countdownDelay <= 0) {
                    countdownRunning = true;
                    countdownDelay = countdownRemaining;
                    Board.getInstance().postMessage(countdownStartText);
                    // Shows one more than the whole seconds left. For example, 5000 remaining
                    // announces 6.
                    Board.getInstance().postMessage(new StringBuffer().append(countdownPrefix).append(countdownRemaining / 1000 + 1).append(countdownUnit).toString());
                    if (AppState.getInstance().npcTable != null) {
                        Unit unit = (Unit) AppState.getInstance().npcTable.get(new Integer(countdownTargetId));
                        if (unit != null) {
                            unit.isHidden = true;
                            // The hero walks to the dialog target only when the hidden unit's id
                            // equals totalCount.
                            if (countdownTargetId == AppState.getInstance().totalCount)
                                Hero.instance.moveToMonster(AppState.getInstance().dialogState);
                        }
                    }
                } else if (countdownDelay > 0 && countdownDelay % 1000 == 0)
                    Board.getInstance().postMessage(new StringBuffer().append(countdownDelay / 1000).append(countdownSuffix).toString());
            }
            if (hintTimer > 0) {
                hintTimer -= i;
                if (hintTimer <= 0)
                    hintText = null;
            }
            // After four help-enabled updates, idleValue is forced to -1 on each further one.
            if (Board.getInstance().helpEnabled)
                if (idleTicks < 4)
                    idleTicks++;
                else if (idleValue != -1)
                    idleValue = -1;
            animatePanel();
            // The seed is treated as a countdown. The background is loaded once while at least
            // 1000 remain after subtracting, and it is dropped once less than 1000 is left.
            if (AppState.seed / 1000L > 0L) {
                AppState.seed -= (long) i;
                if (AppState.titleBackground == null && AppState.seed / 1000L > 0L)
                    AppState.titleBackground = Assets.loadImage(new StringBuffer().append(AppState.sceneIndex).append("").toString(), ClientFlags.getLanguage());
                if (AppState.seed / 1000L <= 0L)
                    AppState.titleBackground = null;
            }
            if (panels != null)
                updateRadarIcons();
            // May go below zero for one update. The next update then sets it back to 0.
            if (AppState.getInstance().historyIndex > 0)
                AppState.getInstance().historyIndex -= i;
            else
                AppState.getInstance().historyIndex = 0;
            // Anything below 1000 is zeroed rather than counted down.
            if (AppState.totalPlayTime / 1000L > 0L)
                AppState.totalPlayTime -= (long) i;
            else
                AppState.totalPlayTime = 0L;
            if (overlay != null) {
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The table is cleared rather than nulled, and the static instance reference is dropped.
     */
    public void reset() {
        if (lookupTable != null)
            lookupTable.clear();
        instance = null;
    }

    public void setActive(boolean flag) {
        if (active != flag)
            active = flag;
    }

    /**
     * Picks are cleared first. Client flags are touched only when no level remains.
     */
    public void exitLevel() {
        setDialogOpen(false);
        pickedBuildingId = 0;
        pickedMonsterId = 0;
        buildingPickMode = 0;
        monsterPickEnabled = false;
        if (Board.getInstance().currentLevel == null) {
            ClientFlags.getInstance().setFlag(7);
            if (Board.getInstance().pendingMessage != null)
                ClientFlags.getInstance().setFlag((int) ContactManager.getInstance().counter);
            ClientFlags.getInstance().setFlag(4);
            ClientFlags.getInstance().setMode((byte) 6);
        }
        exitMap();
        Map.getInstance().reset();
        ClientFlags.getInstance().clearAll();
        // Assets are reset only when the hero is in state 5. This is checked before resetHero
        // changes the hero.
        if (Hero.instance.state == 5)
            Assets.getInstance().reset();
        Hero.instance.resetHero();
        // Status effects are dropped only if the hero has neither buffs nor debuffs after the
        // reset.
        if (Hero.instance.buffs == null && ((Hero) Hero.instance).debuffs == null)
            AppState.getInstance().statusEffects = null;
        // packetBuffer holds indices into messageQueue. Each referenced entry gets both colours
        // reset to -1.
        if (AppState.getInstance().packetBuffer != null)
            for (byte byte0 = 0; byte0 < AppState.getInstance().packetBuffer.length; byte0++) {
                ((ListEntry) AppState.getInstance().messageQueue.elementAt(AppState.getInstance().packetBuffer[byte0])).titleColor = -1;
                ((ListEntry) AppState.getInstance().messageQueue.elementAt(AppState.getInstance().packetBuffer[byte0])).secondaryColor = -1;
            }
    }

    public void handleCommand(byte byte0) {
        // Every command starts by clearing mode. Each case asks for a priority level and sends
        // only if it is granted.
        mode = 0;
        switch (byte0) {
            case 1:
                if (tryChangeState(byte0, (byte) 1)) {
                    // The hero's tileEffect indexes buildingTitles, so it must be a valid index
                    // when command 1 arrives.
                    MenuController.getInstance().sendAction(byte0, new StringBuffer().append(choicePrefix).append(Map.getInstance().buildingTitles[Hero.instance.tileEffect]).append("?").toString(), (byte) 2);
                }
                break;
            case 4:
                if (tryChangeState(byte0, (byte) 1)) {
                    mode = 1;
                    MenuController.getInstance().sendAction(byte0, actionText, (byte) 2);
                }
                break;
            case 18:
                if (tryChangeState(byte0, (byte) 2)) {
                    StringBuffer stringbuffer = new StringBuffer();
                    stringbuffer.append(AppState.getInstance().userName);
                    if (AppState.getInstance().isLoggedIn)
                        stringbuffer.append(dict.get(21));
                    else
                        stringbuffer.append(dict.get(22));
                    stringbuffer.append(dict.get(23));
                    MenuController.getInstance().sendAction(byte0, stringbuffer.toString(), (byte) 2);
                }
                break;
            case 14:
                if (tryChangeState(byte0, (byte) 3)) {
                    MenuController.getInstance().sendAction(byte0, dict.get(19), (byte) 2);
                }

                break;
            case 17:
                if (tryChangeState(byte0, (byte) 2)) {
                    MenuController.getInstance().sendAction(byte0, dict.get(20), (byte) 2);
                }
                break;
            case -21:
                if (tryChangeState(byte0, (byte) 3)) {
                    MenuController.getInstance().sendAction(byte0, AppState.getInstance().exitPrompt, (byte) 2);
                }
                break;
            case 8:
                if (tryChangeState(byte0, (byte) 5))
                    MenuController.getInstance().rebuildList();
                break;
            case 9:
                if (tryChangeState(byte0, (byte) 3)) {
                    // The ranges, volume and tables are cleared only when the level is granted.
                    MenuController.getInstance().sendAction((byte) 9, " ", (byte) 9);
                    AppState.getInstance().minValue = -1;
                    AppState.getInstance().maxValue = -1;
                    AppState.getInstance().musicVolume = 0;
                    AppState.getInstance().settingsTable = null;
                    AppState.getInstance().scoreTable = null;
                }
                break;
            case 3:
                // effect list: 20/30 for the dialog target, 0/10 for the hero
                effectSource: {
                    if (AppState.getInstance().dialogState != null) {
                        if (AppState.getInstance().dialogState.buffs != null) {
                            commandCode = 20;
                            break effectSource;
                        }
                        if (((Role) AppState.getInstance().dialogState).debuffs != null) {
                            commandCode = 30;
                            break effectSource;
                        }
                    }
                    if (Hero.instance.buffs != null)
                        commandCode = 0;
                    else if (((Hero) Hero.instance).debuffs != null)
                        commandCode = 10;
                    else
                        break;
                }
                if (tryChangeState(byte0, (byte) 1)) {
                    MenuController.getInstance().clearTimer(commandCode);
                }
                break;
            case 6:
                if (tryChangeState(byte0, (byte) 4)) {
                    // Command 6 raises the same flags inside tryChangeState too, so they are set
                    // twice.
                    if (Board.getInstance().pendingMessage != null)
                        ClientFlags.getInstance().setFlag((int) ContactManager.getInstance().counter);
                    ClientFlags.getInstance().setFlag(5);
                    ClientFlags.getInstance().setFlag(8);
                    AppState.tagText = confirmText;
                    MenuController.getInstance().sendAction(byte0, confirmText, (byte) 2);
                }
                break;
            default:
                break;
        }
    }

    public void sendText(byte byte0, String s) {
        mode = 0;
        if (tryChangeState(byte0, (byte) 1))
            MenuController.getInstance().sendAction(byte0, s, (byte) 2);
    }

    /**
     * Grants or refuses the menu priority level byte1 for command byte0. A granted level is stored
     * as the controller's pending action.
     */
    public boolean tryChangeState(byte byte0, byte byte1) {
        byte byte2 = 0;
        byte byte3 = 0;
        // Commands 9, 8 and 6 raise these client flags before the decision, whether or not the
        // request is granted.
        if (byte0 == 9 || byte0 == 8 || byte0 == 6) {
            if (Board.getInstance().pendingMessage != null)
                ClientFlags.getInstance().setFlag((int) ContactManager.getInstance().counter);
            ClientFlags.getInstance().setFlag(5);
            ClientFlags.getInstance().setFlag(8);
        }
        if (Board.getInstance().menuStack != null) {
            byte2 = MenuController.getInstance().pendingAction;
            byte3 = MenuController.getInstance().actionCode;
            // While the controller's action code is 10, every command except 9 is refused.
            if (MenuController.getInstance().actionCode == 10 && byte0 != 9) {
                if (byte1 == 2 || byte1 == 3 || byte1 == 5)
                    refreshCommand(byte0, false);
                return false;
            }
            // A higher level always wins. A displaced pending level 2 or 3 has its command
            // refreshed with flag true. For example, pending 2 and requested 3 grants, while
            // pending 3 and requested 2 is refused.
            if (byte1 > byte2) {
                if (byte2 == 2 || byte2 == 3)
                    refreshCommand(byte3, true);
                MenuController.getInstance().pendingAction = byte1;
                return true;
            }
            // At an equal or lower level, only levels other than 2 and 3 can be granted, and only
            // when they match the pending level exactly. A refused 2 or 3 refreshes the requested
            // command with flag false.
            if (byte1 != 2 && byte1 != 3) {
                if (byte1 == byte2) {
                    MenuController.getInstance().pendingAction = byte1;
                    return true;
                }
            } else
                refreshCommand(byte0, false);
            return false;
        }
        // With no menu stack, every request is granted and the client mode is set to 7.
        ClientFlags.getInstance().setMode((byte) 7);
        MenuController.getInstance().pendingAction = byte1;
        return true;
    }

    /**
     * The flag only matters for command 9, where it selects type 6 (displaced) or 8 (refused).
     * Command 18 picks 6 or 5 by login state.
     */
    private void refreshCommand(byte byte0, boolean flag) {
        switch (byte0) {
            case 9:
                if (flag)
                    ActionDispatcher.getInstance().sendTypedValueD((byte) 6, AppState.getInstance().lastTick);
                else
                    ActionDispatcher.getInstance().sendTypedValueD((byte) 8, AppState.getInstance().lastTick);
                break;
            case 11:
                ActionDispatcher.getInstance().sendNamedByte((byte) 0);
                break;
            case 12:
                ActionDispatcher.getInstance().sendByteC((byte) 0);
                break;
            case 13:
                ActionDispatcher.getInstance().sendIntByteD(AppState.getInstance().packetLength, (byte) 4);
                break;
            case 18:
                if (AppState.getInstance().isLoggedIn)
                    ActionDispatcher.getInstance().sendByteIntJ((byte) 6, AppState.getInstance().idleTime);
                else
                    ActionDispatcher.getInstance().sendByteIntJ((byte) 5, AppState.getInstance().idleTime);
                break;
            default:
                break;
        }
    }
}
