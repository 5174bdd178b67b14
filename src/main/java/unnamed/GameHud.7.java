package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game HUD. It routes taps by mode, keeps floating numbers, speech bubbles, chat lines and
 * status icons, and mirrors state changes to the server through PacketSender.
 */
public class GameHud implements Layer, Drawable {

    StringTable dict = new StringTable("GameUIDict.bin");

    public final String placeholder = "?";
    public final String actionLabel = dict.get(6);
    public final String headerText = dict.get(8);
    private final String kindZeroPrefix = dict.get(14);
    private final String kindOtherPrefix = dict.get(15);
    public final String plusSign = "+";

    public int stateCode;
    public byte mode;
    public boolean highlighted = false;
    public byte[] iconPosition;
    public int countdownTotal;
    public int countdownRemaining;
    private static GameHud instance;
    private Vector chatLines;
    private boolean dirty = false;

    public byte alphaMode = 0;
    public byte actionState;

    private short[][] cellCodes;
    private short[] colors;
    private String[] labelsList;

    public byte effectIndex;
    public byte subIndex;
    public short[] position;
    public short minX;
    private int[][] blockedTiles;
    public boolean exitPending;
    public byte pendingCount;
    private int buildingTargetId;
    private int markTargetId;
    private short[] activeStates;
    public Hashtable entries;
    private byte drawCount = 0;
    public byte frameToggle;
    public static DialogBox effect;
    private boolean blockedFlag = false;
    public byte hudTop;
    public short hudWidth;
    public byte animFrame2;
    public byte hitType;
    public byte hitMode;

    public short hudLeft;

    private int panelX;
    private int panelY;
    public int clockTicks;
    public int counter;
    private int cellW;
    private int cellH;
    private int marginX;
    private int marginY;
    private int bottomLabelX;
    private int bottomY;
    private int scrollOffset;
    private boolean dragging;

    private Vector events;
    private int bubbleX = 0;
    private int bubbleY = -20;
    private boolean hasBubble;
    private byte bubbleSideLeft = 1;
    private byte bubbleSideRight = 2;

    public void updateState() {
        switch (this.mode) {
            case -54: {
                if (GameCanvas.getInstance().consumeRightTap()) {
                    this.mode = 0;
                    GameData.getInstance().isSaving = true;
                    ScreenManager.getInstance().setScreen((byte) 7);
                    MenuController.getInstance().sendAction((byte) -23, dict.get(104), (byte) 2);
                    updateAutoTarget();
                }
                break;
            }
            case 0: {
                // The first two buttons only react while totalCount is positive or the hero is
                // moving. Every button is a 32x32 box centred on its stored point.
                if (((GameData.getInstance().totalCount > 0) || (Hero.instance.moving)) && (GameCanvas.getInstance().consumeTap(marginX - 16, marginY - 16, 32, 32))) {
                    if (GameHud.getInstance().iconPosition[2] == 2) {
                        Hero.instance.updateBattleState();
                    }
                } else if (((GameData.getInstance().totalCount > 0) || (Hero.instance.moving)) && (GameCanvas.getInstance().consumeTap(panelX - 16, panelY - 16, 32, 32))) {
                    Hero.instance.updateMenuState();
                } else if (GameCanvas.getInstance().consumeTap(clockTicks - 16, counter - 16, 32, 32)) {
                    GameCanvas.getInstance().rightButtonStyle = 1;
                    GameCanvas.getInstance().rightButtonStyle = 0;
                    Hero.instance.updateBattleState();
                } else if (GameCanvas.getInstance().consumeTap(cellH - 16, bottomY - 16, 32, 32)) {
                    this.blockedFlag = true;
                } else if (GameCanvas.getInstance().consumeTap(bottomLabelX - 16, bottomY - 16, 32, 32)) {
                    ScreenManager.getInstance().setScreen((byte) 3);
                    this.exitPending = true;
                    ActionController.getInstance().setAction((byte) 42, this.actionLabel);
                    // Action 42 stays waiting until addChatMessage sees it as the current action
                    // and releases it.
                    ActionController.getInstance().waiting = true;
                    ActionController.getInstance().refresh();
                } else if (GameCanvas.getInstance().consumeTap(cellW - 16, counter - 16, 32, 32)) {
                    this.dragging = !this.dragging;
                } else if ((!this.dragging) && (GameCanvas.getInstance().consumeTap((this.hudLeft - 11) + 176, GameConfig.screenHeight - GameConfig.panelHeight - 27, 26, 27))) {
                    toggleFrame();
                } else if ((!this.dragging) && (GameCanvas.getInstance().consumeTap(this.hudLeft - 10, GameConfig.screenHeight - GameConfig.panelHeight - 23, (8 * (this.hitMode + this.hitType)) + 22, GameConfig.slotRowHeight))) {
                    int tapPos = GameCanvas.getInstance().tapX;
                    // skip over the 26 pixel wide button that sits inside the slot row
                    if (GameCanvas.getInstance().tapX > (this.hudLeft - 11) + 176 + 26) {
                        tapPos -= 26;
                    }
                    // Slots are 22 px wide and start 11 px left of hudLeft. For example, with
                    // hudLeft 20 and a tap at x 60, the index is (60 - 20 + 11) / 22 = 2. The 26
                    // px button starts at offset 176, which is slot 8, so taps to its right were
                    // first shifted back by 26.
                    byte index = (byte) ((tapPos - this.hudLeft + 11) / 22);
                    activateSlot(GameCanvas.getInstance().slotMapping[index]);
                    triggerSkill(GameCanvas.getInstance().slotMapping[index]);
                } else if (GameCanvas.getInstance().tapY <= GameConfig.touchAreaBottom) {
                    byte code = findHoveredIndex();
                    if (code != -1) {
                        if (tryChangeState((byte) 3, (byte) 1)) {
                            MenuController.getInstance().clearTimer(code);
                        }
                    } else {
                        handleTouch();
                    }
                }
                break;
            }
            case 1: {
                if (GameCanvas.getInstance().consumeLeftButtonTap()) {
                    this.handleKey(65536);
                } else if (GameCanvas.getInstance().consumeRightButtonTap()) {
                    this.handleKey(131072);
                } else if (GameCanvas.getInstance().consumeTap(this.hudWidth, GameConfig.screenHeight - hudTop + animFrame2, 9 * (hitMode + hitType), 22)) {
                    // The tap box is 9 cells, each (hitMode + hitType) px wide, so the index runs
                    // from 0 to 8 when the tap falls inside it.
                    byte index = (byte) ((GameCanvas.getInstance().tapX - this.hudWidth) / (this.hitMode + this.hitType));
                    // The selected step row is the slot mapping plus 13 per page. frameToggle
                    // picks one of two 13-row pages, which together cover the 26 rows of stepGrid.
                    if (((GameData.getInstance().stepGrid[GameCanvas.getInstance().slotMapping[index] + (13 * this.frameToggle)][4] == 1) && (GameData.getInstance().stepGrid[GameCanvas.getInstance().slotMapping[index] + (13 * this.frameToggle)][0] == 8))) {
                        this.handleKey(65536);
                    }
                } else {
                    int hit = 0;
                    if ((this.cellCodes != null) && (GameCanvas.getInstance().consumeTap(0, 0, GameConfig.screenWidth, GameConfig.screenHeight))) {
                        // This converts the screen tap to map coordinates by adding the current
                        // tile scroll offset.
                        position[0] = (short) (GameCanvas.getInstance().tapX + GameData.getInstance().tileX);
                        position[1] = (short) (GameCanvas.getInstance().tapY + GameData.getInstance().tileY);
                        byte index = (byte) WorldMap.getInstance().findHitIndex(this.cellCodes, position, (byte) 30);
                        short padFirst = 0;
                        short padSecond = 0;
                        // actionState 1 pads the selection with the horizontal margins and 2 with
                        // the vertical ones. Any other state uses no padding.
                        if (this.actionState == 1) {
                            padFirst = WorldMap.getInstance().padLeft;
                            padSecond = WorldMap.getInstance().padRight;
                        } else if (this.actionState == 2) {
                            padFirst = WorldMap.getInstance().padTop;
                            padSecond = WorldMap.getInstance().padBottom;
                        }
                        WorldMap.getInstance().setSelection(position[0], position[1], padFirst, padSecond);
                        // The first tap on a cell selects it and shows its label. A second tap on
                        // the already selected cell confirms with key 65536.
                        if (index != -1) {
                            if (index != effectIndex) {
                                effectIndex = index;
                                minX = this.colors[effectIndex];
                                int dx = this.cellCodes[effectIndex][0] - GameData.getInstance().tileX;
                                int dy = this.cellCodes[effectIndex][1] - GameData.getInstance().tileY;
                                if (effect == null) {
                                    effect = new DialogBox();
                                    effect.setVisible(true);
                                }
                                effect.show(new String[]{this.labelsList[effectIndex]}, (short) dx, (short) dy);
                            } else {
                                this.handleKey(65536);
                            }
                            setTriple(0, 4, 2);
                        } else {
                            effect = null;
                            effectIndex = -1;
                            minX = -1;
                            setTriple(0, 100, 2);
                        }
                    }
                    // Each zone row is x, y, width, height, then the key code that handleKey
                    // receives.
                    if ((this.actionState == 2) || (this.actionState == 1)) {
                        for (int j = 0; j < Drawable.zones.length; j++) {
                            if (GameCanvas.getInstance().consumeTap(Drawable.zones[j][0], Drawable.zones[j][1], Drawable.zones[j][2], Drawable.zones[j][3])) {
                                this.handleKey(Drawable.zones[j][4]);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void animatePanel() {
        if (this.dragging) {
            this.scrollOffset += 8;
            // The panel slides 8 px per call and stops at hitMode + panelHeight + 5 when open and
            // at 0 when closed.
            if (this.scrollOffset >= this.hitMode + GameConfig.panelHeight + 5) {
                this.scrollOffset = this.hitMode + GameConfig.panelHeight + 5;
            }
        } else {
            this.scrollOffset -= 8;
            if (this.scrollOffset <= 0) {
                this.scrollOffset = 0;
            }
        }
    }

    private void renderContent(Graphics graphics) {
        // alphaMode 0 or 1 paints the message layout and records how many rows it used. Mode 2
        // paints the chat lines instead. A clean HUD reports zero rows.
        if (this.dirty && this.alphaMode < 2) {
            MessageLayout.getInstance().paintMessage(graphics);
            this.drawCount = MessageLayout.getInstance().rowsDrawn;
        } else if (this.dirty && this.alphaMode == 2) {
            if (this.chatLines != null) {
                this.drawChat(graphics);
            }
        } else {
            this.drawCount = 0;
        }
    }

    /**
     * Each row is value, kind, rise offset, and the array grows by one per call. Only the first
     * entry on an empty list starts with a rise of 1. Appended entries start at 0 and are not
     * drawn until column 2 becomes positive.
     */
    public void addFloatingNumber(int value, int kind) {
        if (this.blockedTiles == null) {
            this.blockedTiles = new int[1][3];
            this.blockedTiles[0][2] = 1;
        } else {
            int[][] previous = this.blockedTiles;
            this.blockedTiles = new int[previous.length + 1][3];
            System.arraycopy(previous, 0, this.blockedTiles, 0, previous.length);
        }
        this.blockedTiles[this.blockedTiles.length - 1][0] = value;
        this.blockedTiles[this.blockedTiles.length - 1][1] = kind;
    }

    /**
     * blockedTiles must be non-null here. Entries with rise 0 or less are skipped, and a larger
     * rise draws the text higher above the hero.
     */
    private void drawFloatingNumbers(Graphics graphics) {
        int textX = (Hero.instance.pixelX - GameData.getInstance().mapX) + 30;
        int textY = Hero.instance.pixelY - GameData.getInstance().mapY;
        int gap = 20;
        // When the hero is in the rightmost quarter of the map columns, the text moves to the
        // hero's left so it stays on screen. For example, with 40 columns this applies from column
        // 31.
        if (Hero.instance.tileX > (WorldMap.getInstance().mapCols * 3) / 4) {
            textX = (Hero.instance.pixelX - GameData.getInstance().mapX) - 10;
            gap = 24;
        }
        for (int i = 0; i < this.blockedTiles.length; i++) {
            if (this.blockedTiles[i][2] > 0) {
                if (this.blockedTiles[i][1] == 0) {
                    TextUtil.drawShadowText(graphics, this.kindZeroPrefix + this.blockedTiles[i][0], textX, textY - this.blockedTiles[i][2], 16773120, 15257595, gap);
                } else {
                    TextUtil.drawShadowText(graphics, this.kindOtherPrefix + this.blockedTiles[i][0], textX, textY - this.blockedTiles[i][2], 16747008, 15592917, gap);
                }
            }
        }
    }

    public void showBubble(String text) {
        // Only one bubble exists at a time, so a call made while a bubble is still pending is
        // dropped. events must be non-null here, because unlike removeExpiredBubbles this does not
        // check for null.
        if (this.events.isEmpty()) {
            this.events.addElement(new FloatingText((byte) 5, (byte) 13, text, this.bubbleX, this.bubbleY));
            this.hasBubble = true;
        }
    }

    private void drawBubbles(Graphics graphics) {
        int anchorX = 0;
        int anchorY = 0;
        int baseY = (Hero.instance.pixelY - GameData.getInstance().mapY) + 12;
        byte side = getBubbleSide(Hero.instance.direction);
        if (side == this.bubbleSideRight) {
            anchorX = (Hero.instance.pixelX - GameData.getInstance().mapX) + 20;
            anchorY = 20;
        } else if (side == this.bubbleSideLeft) {
            anchorX = (Hero.instance.pixelX - GameData.getInstance().mapX) - 20;
            anchorY = 24;
        }
        for (int i = 0; i < this.events.size(); i++) {
            FloatingText bubble = (FloatingText) this.events.elementAt(i);
            bubble.draw(graphics, anchorX - bubble.xOffset, baseY, anchorY);
        }
    }

    private byte getBubbleSide(byte direction) {
        // Right is the default, so only direction 4 puts the bubble on the left.
        byte result = this.bubbleSideRight;
        if (direction == 3) {
            result = this.bubbleSideRight;
        } else if (direction == 4) {
            result = this.bubbleSideLeft;
        }
        return result;
    }

    private void removeExpiredBubbles() {
        if (this.events != null) {
            int i = 0;
            while (i < this.events.size()) {
                // i advances only for kept bubbles, because removeElementAt shifts the later
                // elements down into slot i.
                if (((FloatingText) this.events.elementAt(i)).isAlive()) {
                    i++;
                } else {
                    this.events.removeElementAt(i);
                    this.hasBubble = false;
                }
            }
        }
    }

    public void addChatMessage(String text, byte colorCode) {
        int color = 0;
        // Codes outside 1 to 4 leave the colour at 0.
        switch (colorCode) {
            case 1:
                color = 16711680;
                break;
            case 2:
                color = 5642007;
                break;
            case 3:
                color = 91905;
                break;
            case 4:
                color = 255;
                break;
            default:
                break;
        }
        if (this.alphaMode == 2) {
            setFrozen();
        }
        String[] lines = TextUtil.wrapLines(text, GameConfig.screenWidth);
        if (this.chatLines == null) {
            this.chatLines = new Vector(1, 1);
        }
        for (byte k = 0; k < lines.length; k++) {
            TextRun run = new TextRun();
            run.color = color;
            run.text = lines[k];
            this.chatLines.addElement(run);
        }
        // keep only the 10 newest lines
        byte excess = (byte) (this.chatLines.size() - 10);
        for (byte r = 0; r < excess; r++) {
            this.chatLines.removeElementAt(0);
        }
        if (GameData.getInstance().monsterList == null) {
            GameData.getInstance().monsterList = new Vector(1, 1);
        }
        TextRun run = new TextRun();
        run.color = color;
        run.text = text;
        // The history keeps the unwrapped text, while chatLines keeps the wrapped lines.
        GameData.getInstance().monsterList.addElement(run);
        // This removes one entry per call, so the history stays capped at GameConfig.state only
        // while entries are added one at a time.
        if (GameData.getInstance().monsterList.size() > GameConfig.state) {
            GameData.getInstance().monsterList.removeElementAt(0);
        }
        if (GameCanvas.getInstance().mapLayer != null) {
            GameCanvas.getInstance().setDialogOpen(false);
            if (ActionController.getInstance().currentAction() == 42) {
                ActionController.getInstance().waiting = false;
                ActionController.getInstance().refresh();
                ActionController.getInstance().setState((byte) 20);
            }
        }
    }

    public void handleMessage(ActionEntry entry) {
        try {
            // isPlaying stays false while the entry is processed. It is set back after the catch,
            // so it is restored even when processing throws.
            GameData.getInstance().isPlaying = false;
            // Codes 200000 and 700000 keep the current stateCode. Every other code resets it.
            if ((entry.code != 200000) && (entry.code != 700000)) {
                this.stateCode = 0;
            }
            if (GameData.getInstance().itemList == null) {
                GameData.getInstance().itemList = new Vector(1, 1);
            } else {
                // If the list exists but is empty, elementAt throws. The catch swallows it and the
                // entry is not added.
                byte lastKind = ((ActionEntry) GameData.getInstance().itemList.elementAt(GameData.getInstance().itemList.size() - 1)).kind;
                // An entry of one of these kinds is replaced by the next entry instead of piling
                // up in the list.
                if ((lastKind == 12) || (lastKind == 13) || (lastKind == 16) || (lastKind == 17) || (lastKind == 15) ||
                    (lastKind == -12) || (lastKind == 14) || (lastKind == 22)) {
                    GameData.getInstance().itemList.removeElementAt(GameData.getInstance().itemList.size() - 1);
                }
            }
            GameData.getInstance().itemList.addElement(entry);
            ActionController.getInstance().clear();
            switch (entry.kind) {
                case 0:
                case 16:
                    break;

                case 10:
                    ActionController.getInstance().finish();
                    break;

                case 11:
                case 14:
                case 22: {
                    ActionController.getInstance().setAction((byte) 1, GameData.getInstance().serverName);
                    ActionController.getInstance().finish();
                    ActionController.getInstance().clear();
                    break;
                }

                case 12: {
                    ActionController.getInstance().showDialog();
                    break;
                }

                case 13: {
                    if ((entry.detail == 10) || (entry.detail == 21) || (entry.detail == 22) || (entry.detail == 23) || (entry.detail == 24) || (entry.detail == 25)) {
                        ActionController.getInstance().setAction((byte) -43, GameData.getInstance().serverName);
                    } else {
                        ActionController.getInstance().setAction((byte) -39, GameData.getInstance().serverName);
                    }
                    break;
                }

                case 15: {
                    ActionController.getInstance().setAction((byte) -127, ActionController.getInstance().selection);
                    ActionController.getInstance().setLevel((short) 0);
                    ActionController.getInstance().pageIndex = 0;
                    break;
                }

                case 17: {
                    ActionController.getInstance().setAction((byte) -44, GameData.getInstance().serverName);
                    GameData.getInstance().cursorRow = 3;
                    break;
                }

                case 23: {
                    GameData.getInstance().serverPath = entry.path;
                    GameData.getInstance().responseBuffer = entry.response;
                    GameData.getInstance().menuLabels = entry.labels;
                    ActiveSession.getInstance().goTo((byte) 21);
                    break;
                }

                default: {
                    // Unlisted kinds send an empty action to the server.
                    PacketSender.getInstance().performAction((short) 0, (short) 0, 0);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        GameData.getInstance().isPlaying = true;
    }

    public Building getEntityById(int id) {
        // The table is created here so that the synchronized block always has an object to lock.
        // Unknown ids return null.
        if (GameData.getInstance().questTable == null) {
            GameData.getInstance().questTable = new Hashtable();
        }
        Building entity;
        synchronized (GameData.getInstance().questTable) {
            entity = (Building) GameData.getInstance().questTable.get(new Integer(id));
        }
        return entity;
    }

    public void pickRandomEntity() {
        Random random = new Random();
        // The chance of a pick is pendingCount * 10 percent, so 3 gives 30%. With pendingCount at
        // 0 the test fails before the modulo by pendingCount is reached.
        if (Math.abs(random.nextInt()) % 100 < this.pendingCount * 10) {
            byte targetIndex = (byte) (Math.abs(random.nextInt()) % this.pendingCount);
            byte seen = 0;
            if ((GameData.getInstance().questTable == null) || GameData.getInstance().questTable.isEmpty()) {
                return;
            }
            Enumeration enumeration = GameData.getInstance().questTable.elements();
            // The entity claimed is the (targetIndex + 1)th labelled, unclaimed one in Hashtable
            // enumeration order. If there are fewer, nothing is claimed.
            while (enumeration.hasMoreElements()) {
                Building entity = (Building) enumeration.nextElement();
                if (entity.label != null) {
                    if (entity.claimed == 0) {
                        if (seen >= targetIndex) {
                            entity.claimed = 1;
                            this.buildingTargetId = entity.id;
                            break;
                        }
                        seen++;
                    }
                }
            }
        }
    }

    public void pickRandomProp() {
        // mapTable must not be empty, or the modulo throws ArithmeticException.
        int target = Math.abs(new Random().nextInt()) % GameData.getInstance().mapTable.size();
        int index = 0;
        Enumeration enumeration = GameData.getInstance().mapTable.elements();
        while (true) {
            if (enumeration.hasMoreElements()) {
                // Only the element at the drawn position is considered. If it has no target or is
                // already picked, nothing is marked and no other element is tried.
                if (target == index) {
                    Mark mark = (Mark) enumeration.nextElement();
                    if (mark != null && mark.target != null) {
                        if (mark.picked == 0) {
                            mark.picked = 1;
                            this.markTargetId = mark.id;
                        }
                    }
                    break;
                }
                enumeration.nextElement();
                ++index;
                continue;
            }
            break;
        }
    }

    public boolean isLevelAt(int level, int code) {
        if (GameData.getInstance().mainMenu == null) {
            return false;
        }
        if (GameData.getInstance().totalCount != level) {
            return false;
        }
        // This is true only when a main menu exists, totalCount equals level and stateCode equals
        // code.
        if (this.stateCode != code) {
            return false;
        }
        return true;
    }

    public boolean isActiveMenu(int menu) {
        if (ActionController.instance == null) {
            return false;
        }
        if (ActionController.getInstance().currentAction() != menu) {
            return false;
        }
        return true;
    }

    public boolean isActiveAction(int action) {
        if (GameCanvas.getInstance().effectLayer == null) {
            return false;
        }
        if (MenuScreen2.getInstance().action != action) {
            return false;
        }
        return true;
    }

    public void setSlotState(int index, byte state) {
        ItemRef slot = null;
        slot = (ItemRef) GameData.getInstance().chestList.elementAt(index);
        // The old state is passed before it is overwritten. Unlike setStateForKey, the packet is
        // sent even when the state is unchanged.
        updateSlotRecord(state, slot.itemId, slot.count, slot.slot, index, slot.state);
        slot.state = state;
        PacketSender.getInstance().sendTypeIdFlag((byte) 2, slot.itemId, state);
    }

    public void setStateForKey(Integer key, byte state) {
        ItemData item = (ItemData) GameData.getInstance().menuTable.get(key);
        // An unchanged state sends no packet. The key must be present in menuTable, or item is
        // null.
        if (item.state == state) {
            return;
        }
        setSlot(state, item.itemType, 0, 0, 0, item.stat, item.label, item.state);
        item.state = state;
        PacketSender.getInstance().sendTypeIdFlag((byte) 3, item.itemType, state);
    }

    public void setAndNotify(byte slot, byte value) {
        replaceSlot(slot, value);
        PacketSender.getInstance().sendTypeIdFlag((byte) 1, value, slot);
    }

    public void loadStateImage(short state) {
        // The null check is on this.entries, but reads and writes go through getInstance(). Both
        // are the same map only when this object is the singleton.
        if (this.entries == null) {
            this.entries = new Hashtable(1);
        }
        if (!getInstance().entries.containsKey(new Short(state))) {
            Image image = ImageLoader.load(state + "", "states");
            // A failed load is not cached, so it is tried again on the next call.
            if (image != null) {
                getInstance().entries.put(new Short(state), image);
            }
        }
    }

    public void unloadStateImage(short state) {
        Image image = null;
        if (this.entries == null) {
            this.entries = new Hashtable(1);
        }
        if (this.entries != null) {
            if (getInstance().entries.containsKey(new Short(state))) {
                image = ImageLoader.load(state + "", "states");
                image = null;
                getInstance().entries.remove(new Short(state));
            }
        }
    }

    public Image getStateImage(short state) {
        Image image = null;
        // entries must already exist. An uncached state returns null.
        if (getInstance().entries.containsKey(new Short(state))) {
            image = (Image) getInstance().entries.get(new Short(state));
        }
        return image;
    }

    public void addActiveState(short code) {
        // code indexes Drawable.stateIds, while the list holds the resulting ids. An id that is
        // already present is not added twice.
        short id = Drawable.stateIds[code];
        if (this.activeStates == null) {
            this.activeStates = new short[1];
            this.activeStates[0] = id;
            this.loadStateImage(id);
        } else {
            int i = 0;
            while (i < this.activeStates.length) {
                if (this.activeStates[i] == id) {
                    return;
                }
                ++i;
            }
            // Code 5 is put at the front of the list. All other codes are appended at the end.
            if (code == 5) {
                short[] previous = this.activeStates;
                this.activeStates = new short[previous.length + 1];
                System.arraycopy(previous, 0, this.activeStates, 1, previous.length);
                this.activeStates[0] = id;
            } else {
                short[] previous = this.activeStates;
                this.activeStates = new short[previous.length + 1];
                System.arraycopy(previous, 0, this.activeStates, 0, previous.length);
                this.activeStates[this.activeStates.length - 1] = id;
            }
            this.loadStateImage(id);
        }
    }

    public void removeActiveState(short code) {
        short id = Drawable.stateIds[code];
        if (this.activeStates == null) {
            return;
        }
        // A list whose only entry is removed becomes null rather than empty, so null always means
        // no active states.
        if (this.activeStates.length == 1) {
            if (this.activeStates[0] == id) {
                this.activeStates = null;
                return;
            }
        }
        int removed = 0;
        // Only the first matching id is removed, and its cached image is dropped with it.
        for (int i = 0; i < this.activeStates.length; i++) {
            if (this.activeStates[i] == id) {
                short[] arr = this.activeStates;
                this.activeStates = new short[this.activeStates.length - 1];
                if (i != 0) {
                    System.arraycopy(arr, 0, this.activeStates, 0, i);
                }
                if (i != arr.length - 1) {
                    System.arraycopy(arr, i + 1, this.activeStates, i, arr.length - i - 1);
                }
                this.unloadStateImage(id);
                break;
            }
        }
    }

    /**
     * stepGrid rows hold key, current, max, group and type in columns 0 to 4. The first type-3 row
     * with this key is filled to its max. If it has a group, every type-3 row in that group with
     * the same key is filled too.
     */
    public void finishProgress(int key) {
        byte row = 0;
        for (row = 0; row < 26; row++) {
            if (GameData.getInstance().stepGrid[row][4] == 3 && GameData.getInstance().stepGrid[row][0] == key) {
                GameData.getInstance().stepGrid[row][1] = GameData.getInstance().stepGrid[row][2];
                if (GameData.getInstance().stepGrid[row][3] != 0) {
                    for (byte other = 0; other < 26; other++) {
                        if (GameData.getInstance().stepGrid[other][4] == 3 && GameData.getInstance().stepGrid[other][3] == GameData.getInstance().stepGrid[row][3] && GameData.getInstance().stepGrid[other][0] == key) {
                            GameData.getInstance().stepGrid[other][1] = GameData.getInstance().stepGrid[other][2];
                        }
                    }
                }
                break;
            }
        }
        // The cooldown is set even when no row matched.
        Hero.instance.moveCooldown = 1500;
    }

    public void clearProgress(int key) {
        byte row = 0;
        for (row = 0; row < 26; row++) {
            if (GameData.getInstance().stepGrid[row][4] == 3 && GameData.getInstance().stepGrid[row][0] == key) {
                GameData.getInstance().stepGrid[row][1] = 0;
                if (GameData.getInstance().stepGrid[row][3] != 0) {
                    for (byte other = 0; other < 26; other++) {
                        // Unlike finishProgress, group members are reset whatever their key.
                        if (GameData.getInstance().stepGrid[other][4] == 3 && GameData.getInstance().stepGrid[other][3] == GameData.getInstance().stepGrid[row][3]) {
                            GameData.getInstance().stepGrid[other][1] = 0;
                        }
                    }
                }
                break;
            }
        }
    }

}
