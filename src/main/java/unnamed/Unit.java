package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A player character on the map (the hero and the other players, npcTable). Its look is made of
 * parts (setPart), and it routes Role's steps to the hooks that Hero overrides: onMoveStart,
 * onMoveStep, onSkillStart, onSkillStep, onIdleStep and updateTimers.
 */
public class Unit extends Role {
    public static int money;
    public static int lastItemId;
    public static byte defaultSpeed = 1;
    public static String statusText = "";
    public short actionId;
    public int actionState;
    public boolean alive;
    public int amount;
    public int attack;
    public short attackX;
    public short attackY;
    public Role autoTarget;
    public Image avatar;
    public String blockRateText = "0.00%";
    public int bonus;
    public boolean busy;
    public byte camp = 1;
    public short clothes;
    public int col;
    public int contactIndex = -1;
    public String critRateText = "0.00%";
    public int cursorIndex;
    public int defense;
    public String dodgeRateText = "0.00%";
    public short enemyX;
    public short enemyY;
    public int energy;
    public String equipAnim;
    public short equipId;
    public String equipName;
    public Hashtable equipment;
    public String evadeRateText = "0.00%";
    public int experienceMax;
    public byte facing;
    public String familyName = "";
    public boolean fillMp;
    public long frameDelay;
    public String groupName = "";
    public String guildTitle = "";
    public boolean hasHead;
    public boolean hasName;
    public short hatId;
    public Sprite headSprite;
    public int heightPx;
    public String hitRateText = "0.00%";
    public short honor;
    public boolean hostile;
    public int hpChange;
    public boolean inBattle;
    public boolean inputLocked;
    public boolean isActive;
    public int key;
    public String lastInput = "";
    public int limit;
    public boolean limitedMode;
    public int mapType;
    public int maxExperience;
    public int maxValue;
    public boolean menuOpen;
    public int minValue;
    public short mountColor;
    public short mountId;
    public int moveRange;
    public boolean moving;
    public Sprite nameSprite;
    public int offsetY;
    public String partnerName = "";
    public Hashtable pathQueue = new Hashtable();
    public String petName = "";
    public int power;
    public byte profession;
    public short rankId;
    public byte rankIndex;
    public boolean removed;
    public int retryLimit;
    public int row;
    public String sceneName = "";
    public int sceneType;
    public int serverFlags;
    public byte sex = 1;
    public int skillPoints;
    public int slot;
    public short slotCount;
    public short slotLimit;
    public int spawnX;
    public int status;
    public int targetId;
    public int targetRoleId;
    public String teamMembers = "";
    public short titleIcon;
    public int unitId;
    public boolean updated;
    public String nickName = "";
    public int nextLevelExp;
    public boolean noInput;
    public String weaponAnim;
    public short weaponId;
    public String weaponName;
    public boolean walking;
    public int walkTargetId = -1;
    public byte[] walkPath;
    // Casting state driven by Hero.onSkillStart and onSkillStep.
    public ItemRef targetSkill;
    public int castTarget;
    public byte castType;
    public boolean waitingCast;
    public boolean hasCastEffect;
    public int skillStep;
    public int skillDelay;
    public byte baseTier;
    public byte baseMoveDelay;
    public int lastEvent = -1;
    public boolean didMoveFinished;
    public boolean[] skillFlags = new boolean[6];
    // 1 while the portal effect plays, 3 while the level-up effect plays (task 3, see onTask).
    public int pendingTickCount;
    public boolean canInteract;
    public Hashtable stepCounts = new Hashtable();
    public int spriteIdA = -1;
    public int spriteIdB = -1;
    public byte lastDir = -1;
    public String frameEven = "";
    /**
     * Part sprites by part number: 2 is the body, 3 the main hand; setPart fills them.
     */
    public Sprite[] parts = new Sprite[11];
    public short[] partIds = new short[11];
    public short[] partParams = new short[11];

    /**
     * A unit gets its own task queue here. A step takes moveDelay ticks (3, as NpcActor.spawn
     * sets); with 0 the tile would change while the pixels stay behind.
     */
    public Unit() {
        this.roleType = 2;
        this.actionQueue = new Vector(1, 1);
        this.actionPending = true;
        this.moveDelay = 3;
    }

    /**
     * Role's move, cast and idle steps go through the hooks, so Hero's versions of them run.
     */
    protected void startMove(byte direction) {
        this.onMoveStart(direction);
    }

    protected void onMoveStart(byte direction) {
        super.startMove(direction);
    }

    protected void continueMove() {
        this.onMoveStep();
    }

    protected void onMoveStep() {
        super.continueMove();
    }

    protected void startCast(byte direction) {
        this.onSkillStart(direction);
    }

    protected void onSkillStart(byte direction) {
        super.startCast(direction);
    }

    protected void updateSkillTimers() {
        this.onSkillStep();
    }

    protected void onSkillStep() {
        super.updateSkillTimers();
    }

    protected void idleTick() {
        this.onIdleStep();
    }

    protected void onIdleStep() {
        super.idleTick();
    }

    protected void onTick(int tick) {
        this.updateTimers(tick);
    }

    protected void updateTimers(int elapsed) {
    }

    /**
     * Task 3: 1 plays the portal effect, 3 the level-up effect; state 3 (onAttack) waits for it.
     */
    protected void onTask(byte data) {
        this.setState((byte)3);
        this.stepIndex = 0;
        this.pendingTickCount = data;
        if (data == 1) {
            this.showTransport();
        } else if (data == 3) {
            this.showLevelUp();
        }
    }

    protected void onAttack() {
        if (this.pendingTickCount == 1 && this.transportEffect != null && this.transportEffect.isFinished()) {
            this.pendingTickCount = 0;
            this.hideTransport();
            this.startIdle(this.direction);
        } else if (this.pendingTickCount == 3 && this.levelUpEffect != null && this.levelUpEffect.isFinished()) {
            this.pendingTickCount = 0;
            this.hideLevelUp();
            this.startIdle(this.direction);
        }
    }

    /**
     * A walk is over when no further step is queued.
     */
    protected boolean isMoveDone() {
        return !this.hasTask((byte)1);
    }

    protected void onFinish(byte direction) {
        this.startIdle(direction);
    }

    public boolean isSkillDone() {
        return this.bodySprite == null || this.bodySprite.isFinished();
    }

    public void setSkillFlag(int index, boolean value) {
        this.skillFlags[index] = value;
    }

    public void clearEffects(boolean all) {
        for (int i = 0; i < this.skillFlags.length; ++i) {
            this.skillFlags[i] = false;
        }

        if (all) {
            this.lastEvent = -1;
        }
    }

    protected int calcStepDelay(int frames, String skillKey, int value) {
        return frames * this.calcSkillOffset(skillKey, value);
    }

    /**
     * 1 for a monster target, 2 for a player of another faction, else 0; the target is the
     * selected role (GameData.dialogState).
     */
    protected int targetRelation(int type) {
        Role target = GameData.getInstance().dialogState;
        if (target == null || target.roleId == this.roleId) {
            return 0;
        }

        if (type == 3) {
            return 1;
        }

        if (type == 2 && target.faction != this.faction) {
            return 2;
        }

        return 0;
    }

    public int getFrameIndex(int state, int index) {
        return state * 4 + index;
    }

    public int getSpriteId(int state, int index) {
        return state * 4 + index;
    }

    public void updateAll() {
        super.updateAll();
        if (this.bodySprite != null) {
            this.lastEvent = this.bodySprite.getEvent();
        }

        if (this.transportEffect != null) {
            this.transportEffect.update();
        }

        if (this.levelUpEffect != null) {
            this.levelUpEffect.update();
        }
    }

    public void drawWithOffset(Graphics g, int offX, int offY) {
        super.drawWithOffset(g, offX, offY);
        if (this.state != -1 && this.initialized) {
            if (this.transportEffect != null) {
                this.transportEffect.draw(g, offX, offY);
            }

            if (this.levelUpEffect != null) {
                this.levelUpEffect.draw(g, offX, offY);
            }
        }
    }




    public void drawLabel(Graphics graphics, byte mode) {
        if (this.lastDir != mode) {
            this.updateDirection(mode);
        }

        this.drawCaption(graphics, this.roleName + this.subtitle, 15326509);
    }

    /**
     * The caption sits above the sprite, higher when a head sprite is shown.
     */
    public void drawCaption(Graphics graphics, String text, int color) {
        int offset = this.hasWideLabel() ? 33 : 8;
        TextUtil.drawShadowText(graphics, text, this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX,
                this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - offset, color, 7290894, 33);
    }

    public boolean hasWideLabel() {
        return this.hasHead && this.headSprite != null;
    }

    public void updateDirection(byte mode) {
        this.lastDir = mode;
        this.frameEven = this.titleText;
    }

    /** A stall title (10755, 11283): the role keeps a stall, which busy tells the option lists. */
    public void setTitle(String title) {
        this.titleText = title == null ? "" : title;
        this.busy = true;
    }

    public void clearTitle() {
        this.titleText = "";
        this.busy = false;
    }

    /**
     * Loads one part of the look; an id of -1 clears it. Part 2 is the body and part 3 the main
     * hand, drawn by Role as bodySprite and weaponSprite.
     */
    public void setPart(int part, short id, short param) {
        Sprite sprite = null;
        if (id != -1) {
            sprite = this.getSprite(part, id, param);
        }

        this.parts[part] = sprite;
        this.partIds[part] = id;
        this.partParams[part] = param;
        if (part == 2) {
            this.bodySprite = sprite;
        } else if (part == 3) {
            this.weaponSprite = sprite;
        }

        this.refreshFrames(true);
    }

    /**
     * A copy of this unit's look for the status panels (GameData.topScene, bottomScene): same
     * identity and parts, standing on its own so it can be turned and animated there.
     */
    public Unit createScene() {
        Unit scene = new Unit();
        scene.roleId = this.roleId;
        scene.roleName = this.roleName;
        scene.displayName = this.displayName;
        scene.level = this.level;
        scene.faction = this.faction;
        scene.profession = this.profession;
        scene.sex = this.sex;
        scene.direction = this.direction;
        scene.init(this.tileX, this.tileY);
        for (int i = 0; i < this.parts.length; ++i) {
            if (this.parts[i] != null) {
                scene.setPart(i, this.partIds[i], this.partParams[i]);
            }
        }

        return scene;
    }

    public Sprite getSprite(int part, short id, short param) {
        return ImageLoader.load(3, ImageLoader.resolvePath(id + "", param + ""), id + "", param + "", "role", false, false);
    }

    public Sprite createSprite(int part, short id, short level) {
        Sprite sprite = this.getSprite(part, id, level);
        if (sprite != null) {
            this.skillSprites.put(this.keyOf(id), sprite);
        }

        return sprite;
    }

    public Image computeAvatar(byte faction, byte profession) {
        return ImageLoader.loadImage(faction + "" + profession, "head");
    }

    public void setAvatar(Image avatar) {
        this.avatar = avatar;
    }

    public void setIndex(int slot) {
        this.slot = slot;
    }

    /**
     * A unit is on the board while it stands on a tile of the current map.
     */
    public boolean isOnBoard() {
        return this.initialized && WorldMap.getInstance().isInside(this.tileX, this.tileY);
    }

    /**
     * Keeps the roles that target this unit, by roleId; entering a map clears them.
     */
    public void addToTargets(Role target) {
        this.pathQueue.put(new Integer(target.roleId), target);
    }

    public void enterBattle() {
        this.inBattle = true;
    }

    public void leaveBattle() {
        this.inBattle = false;
    }

    public void clearAppearance() {
        for (int i = 0; i < this.parts.length; ++i) {
            this.parts[i] = null;
        }

        this.bodySprite = null;
        this.weaponSprite = null;
    }

    public void destroy() {
        super.destroy();
        this.clearAppearance();
    }

    /**
     * Tail of a role-list entry: the graphic names and ids of equipment and weapon, in the order
     * PacketHandler3 checks them after this call (the layout is inferred from that use).
     */
    public void readFrom(DataInputStream stream) throws IOException {
        this.equipName = stream.readUTF();
        this.equipAnim = stream.readUTF();
        this.equipId = stream.readShort();
        this.weaponName = stream.readUTF();
        this.weaponAnim = stream.readUTF();
        this.weaponId = stream.readShort();
    }
}
