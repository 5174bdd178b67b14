/*
 * Drives the player's own unit: choosing what it interacts with, walking, attacking, casting
 * skills and drawing its status. Taps and steps go through tryMove or updateAttackTarget, which
 * probe the object tables in GameData and record one selection through the moveTo methods.
 * totalCount holds the selection's roleId (-1 for none), phaseIndex holds its kind, and at most
 * one of dialogState, mainMenu, gameCursor and camera is kept. updateMenuState, tryAttackTarget
 * and castSkill act on that selection; when it is too far away they store pendingTarget and raise
 * GameConfig.paintDirty, which requests a walk with input locked, and onMoveStep unlocks it on
 * arrival in range and finishes the queued skill or menu action. Completed steps are batched in
 * actionQueue and sent by flushActionQueue, while updateTimers counts down cooldowns and drives
 * the repeating attack.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero extends Unit {
	/**
	 * Assigned by the constructor. Instance methods below often reach the hero through this field
	 * rather than this, so it must point at the same object for updateMenuState and onMoveStep to
	 * act on the right unit.
	 */
	public static Hero instance;
	/**
	 * Initialised before the text fields further down, because Java runs field initialisers in
	 * declaration order, so Role.roleDict must already be loaded when a Hero is built.
	 */
	StringTable strings = Role.roleDict;
	public short tileValue;
	/**
	 * Milliseconds counted down by updateTimers. While it is positive, useSkillItem refuses and
	 * reports the seconds left.
	 */
	public int moveCooldown;
	/**
	 * Global gap between casts in milliseconds. onSkillStart sets it to 1500, castSkill refuses
	 * while it is positive, and updateTimers only lowers it while chestList exists.
	 */
	public int skillCooldown;
	public short skillPower;
	/**
	 * Milliseconds left in a timed cast. onSkillStart loads it from castDuration and onSkillStep
	 * lowers it by the real time between calls; zero or less means no timed cast is running.
	 */
	public short castTime;
	/**
	 * chestList index chosen by castSkill and taken over by onSkillStart; -1 means none is
	 * waiting.
	 */
	public int pendingSkill = -1;
	/**
	 * chestList index of the cast in progress, -1 when idle. castSkill only starts a new cast
	 * while it is -1.
	 */
	private int activeSkill;
	public short stepCount;
	private short pathStep;
	public byte turnPoints;
	private byte attackBonus;
	private byte defenseBonus;
	private byte speedBonus;
	/**
	 * Set after every step by updateAttackTarget, and true only when that step selected a new
	 * object next to the hero.
	 */
	private boolean canAttack;
	/**
	 * Tile pair to walk to. It takes effect only when GameConfig.paintDirty is also set;
	 * updateMenuState or castSkill then requests the move and clears it.
	 */
	public byte[] pendingTarget;
	/**
	 * Range handed to inMoveRange in onMoveStep to decide arrival: 4 for interactions, a skill's
	 * actionCode, or attackRange for attacks.
	 */
	public byte pendingAction;
	/**
	 * chestList index that onMoveStep casts when a locked walk ends in range; -1 when none is
	 * queued.
	 */
	public int queuedSkill = -1;
	/**
	 * Grid value of the current tile with its band offset removed by applyTileEffect. onAttack
	 * later uses it as a row index into WorldMap.carryCells.
	 */
	public short tileEffect;
	/**
	 * Range used by getAttackStatus, and also the arrival range when an attack has to walk first.
	 */
	public byte attackRange;
	/**
	 * Loaded into actionTimer after each attack request, so it sets the gap between repeated
	 * attacks.
	 */
	public short spawnDelay;
	public String nameText;
	/**
	 * Milliseconds until the next attack may start; tryAttackTarget refuses while it is positive.
	 */
	public short actionTimer;
	/**
	 * When actionTimer falls to this value during combat, updateTimers sends the attack request
	 * early and zeroes this field, so the early request goes out once per cycle.
	 */
	public short warningTimer;
	/**
	 * Turns on the repeating attack in updateTimers; moveToMonster and resetMapState clear it.
	 */
	public boolean inCombat;
	/**
	 * Set when a timed attack could not start. While it is set and actionTimer has run out,
	 * updateTimers retries on each tick.
	 */
	private boolean defeated;
	/**
	 * Scratch array that findPath fills and replays, holding one direction code per step.
	 */
	private byte[] pathDirs;
	/**
	 * Directions of completed steps, held as Integer objects until flushActionQueue sends them as
	 * one batch.
	 */
	private Vector actionQueue;
	/**
	 * Milliseconds since the last flush. updateTimers flushes once it passes 1500, so steps are
	 * sent at least that often while walking.
	 */
	private short moveTimer;
	/**
	 * Tile reached by the most recent queued step. It is sent with the batch so the receiver knows
	 * where the steps end.
	 */
	private byte lastTileX;
	private byte lastTileY;
	public boolean canUseSkill;
	public boolean canMove;
	public boolean canAct;
	public boolean canRetreat;
	/**
	 * System time at cast start, cut to int. onSkillStep cuts the current time the same way before
	 * comparing the two.
	 */
	private int castStartTime;
	public int level;
	public int experience;
	public int baseMaxHp;
	public int baseHp;
	public static int nextId;
	public short attackStat;
	public short defenseStat;
	public short speedStat;
	public short magicStat;
	public short luckStat;
	public short resistStat;
	public int goldCost;
	public int manaCost;
	public int skillCount;
	public int expGain;
	public int goldGain;
	public int totalDamage;
	public int totalHealing;
	public int killCount;
	/**
	 * Display text shown until a real rate is filled in.
	 */
	public String hitRateStr = "0.00%";
	public String critRateStr = "0.00%";
	public String dodgeRateStr = "0.00%";
	public String blockRateStr = "0.00%";
	public int turnCount;
	public int roundCount;
	public int moveRangeStat;
	public int attackCount;
	public int damageTaken;
	public int damageDealt;
	public String evadeRateStr = "0.00%";
	public int rewardCount;
	public int lootCount;
	public int questCount;
	public int itemCount;
	public byte formation;
	public short scale = 1;
	public short maxEnergy = 200;
	public int[] statValues;
	public short[] skillIds;
	public byte autoMode;
	public byte hidden;
	public byte targetSlot = -1;
	public int exp;
	/**
	 * Milliseconds since the last automatic pickup scan; triggerNearbyEnemy runs each time this
	 * passes 1000.
	 */
	private short autoCheckTimer;
	public byte selectedSlot = -1;
	/**
	 * While set, a step that fails to move makes onMoveStep plan a fresh path to pendingTargetX/Y.
	 * startIdle clears it once no walk tasks remain.
	 */
	public boolean keepPath;
	public byte pendingTargetX;
	public byte pendingTargetY;
	/**
	 * Set whenever one of the tryMove methods resolves a tap or a step to an object.
	 */
	public boolean actedThisTurn;
	public boolean pendingMove;
	public int pendingSkillId;
	public long lastSyncTime = 1000L;
	/**
	 * Texts fetched once per Hero from indexes 10 to 31 of roleDict and shown as bubbles or menu
	 * options.
	 */
	private final String textAttack = strings.get(10);
	private final String textDefense = strings.get(11);
	private final String textSpeed = strings.get(12);
	private final String textMagic = strings.get(13);
	private final String textLuck = strings.get(14);
	private final String textRetreat = strings.get(15);
	private final String textItem = strings.get(16);
	private final String textNoMana = strings.get(17);
	private final String textNotReady = strings.get(18);
	private final String textCooldown = strings.get(19);
	private final String textNoEnergy = strings.get(20);
	private final String textWait = strings.get(21);
	private final String textLowHp = strings.get(22);
	private final String textLowMp = strings.get(23);
	private final String textMaxHp = strings.get(24);
	private final String textNoTarget = strings.get(25);
	private final String textNoLevel = strings.get(26);
	private final String textTurnsLeft = strings.get(27);
	private final String textBlocked = strings.get(28);
	private final String textUnreachable = strings.get(29);
	private final String textOccupied = strings.get(30);
	private final String textOutOfRange = strings.get(31);
	/**
	 * Filled by setFacing: slots up to 7 land here and higher slots land in lastTargetSlot.
	 */
	public byte lastSkillSlot = -1;
	public byte lastTargetSlot = -1;

	/**
	 * Registers this object as the current hero and player before anything else. It then clears
	 * any selection and starts with isDead set, no cast active and every action flag enabled.
	 */
	public Hero() {
		Hero.instance = this;
		Player.instance = this;
		Player.current = this;
		// resetMapState dereferences the GameCanvas, GameData and GameHud singletons, so those
		// must exist before a Hero is constructed.
		this.resetMapState();
		this.isDead = true;
		this.activeSkill = -1;
		this.castTime = 0;
		this.selectedSlot = -1;
		// Starts with room for five steps and grows by one slot at a time.
		this.actionQueue = new Vector(5, 1);
		this.canMove = true;
		this.canAct = true;
		this.canUseSkill = true;
		this.canInteract = true;
		this.lastSkillSlot = -1;
		this.lastTargetSlot = -1;
	}

	/**
	 * Carries out the action for the object kind shown in GameHud.iconPosition[1], using the
	 * current selection in GameData. Any walk the action needs is started at the end through
	 * pendingTarget and GameConfig.paintDirty.
	 */
	public void updateMenuState() {
		// For the acting icons 1, 5, 7, 14 and 17, a walk still in progress is cut short. Walk
		// tasks of type 1 are dropped and a type-0 task in the current direction is queued, so the
		// action happens from the tile the hero stands on.
		if ((GameHud.getInstance().iconPosition[1] == 7 || GameHud.getInstance().iconPosition[1] == 17
				|| GameHud.getInstance().iconPosition[1] == 14 || GameHud.getInstance().iconPosition[1] == 5
				|| GameHud.getInstance().iconPosition[1] == 1)
				&& ((Hero.instance.keepPath && !GameConfig.inputLocked) || Hero.instance.pendingMove)) {
			Hero.instance.removeTasks((byte) 1);
			Hero.instance.addTask((byte) 0, Hero.instance.direction);
			Hero.instance.pendingMove = false;
			Hero.instance.pendingSkillId = -1;
		}
		switch (GameHud.getInstance().iconPosition[1]) {
			case 1: {
				GameHud.getInstance().handleCommand((byte) 17);
				break;
			}
			case 4: {
				// Phase 2 opens the option menu for the selected unit. Six fixed options come
				// first, and an item option is added unless autoMode is 1. Further options follow
				// from rage, formation and the target's busy flag, giving between 6 and 10
				// entries.
				if (GameData.getInstance().phaseIndex == 2) {
					String[] baseOptions = {
							this.textAttack, this.textDefense, this.textRetreat, this.textSpeed, this.textMagic,
							this.textLuck };
					String[] options;
					if (this.autoMode != 1) {
						options = new String[baseOptions.length + 1];
						System.arraycopy(baseOptions, 0, options, 0, baseOptions.length);
						options[baseOptions.length] = this.textItem;
					} else {
						options = baseOptions;
					}
					// Compares rage both ways and adds at most one option. Example: a target at 45
					// and a hero at 30 differ by 15 and the target is at 30 or more, so string 32
					// is added; a hero at 45 against a target at 30 adds string 33 instead.
					final short rage = ((Unit) GameData.getInstance().dialogState).rage;
					if (rage - Hero.instance.rage >= 10 && rage >= 30) {
						final String[] previous = options;
						options = new String[previous.length + 1];
						System.arraycopy(previous, 0, options, 0, previous.length);
						options[previous.length] = this.strings.get(32);
					} else if (Hero.instance.rage >= 30 && Hero.instance.rage - rage >= 10) {
						final String[] previous = options;
						options = new String[previous.length + 1];
						System.arraycopy(previous, 0, options, 0, previous.length);
						options[previous.length] = this.strings.get(33);
					}
					if (Hero.instance.formation >= 2) {
						final String[] previous = options;
						options = new String[previous.length + 1];
						System.arraycopy(previous, 0, options, 0, previous.length);
						options[previous.length] = ActionController.getInstance().cmdRelateGroup;
					}
					// A busy target puts string 34 in front. The old entries are copied one place
					// to the right, so the existing options keep their order.
					if (((Unit) GameData.getInstance().dialogState).busy) {
						final String[] previous = options;
						options = new String[previous.length + 1];
						System.arraycopy(previous, 0, options, 1, previous.length);
						options[0] = this.strings.get(34);
					}
					GameHud.getInstance().showOptions((byte) (-1), options, (byte) 5);
					break;
				}
				// Phase 5 acts on the selected camera when it lies within range 4 of the hero: it
				// opens the camera's portrait and shows its label as a single item. Otherwise the
				// walk target is set to the camera's tile with arrival range 4.
				if (GameData.getInstance().phaseIndex == 5) {
					if (this.canReachMonster(GameData.getInstance().camera, (byte) 4)) {
						ScreenManager.getInstance().setFlag((byte) 3);
						ActionController.getInstance().openPortraitDialog(GameData.getInstance().camera.roleName,
								GameData.getInstance().camera.title);
						ActionController.getInstance().showItems(new String[] { GameData.getInstance().camera.label }, "",
								(byte) 0);
						GameData.getInstance().isPlaying = true;
						break;
					}
					GameConfig.paintDirty = true;
					Hero.instance.pendingTarget = new byte[] { GameData.getInstance().camera.tileX,
							GameData.getInstance().camera.tileY };
					Hero.instance.pendingAction = 4;
				}
				break;
			}
			case 5: {
				// Attack icon. The batched steps are flushed before the attack request is sent, so
				// the receiver gets the hero's position first. The HUD triple is set only when the
				// attack actually started.
				if (this.canUseSkill) {
					this.inCombat = true;
					if (this.tryAttackTarget()) {
						this.flushActionQueue();
						PacketSender.getInstance().sendTypedValue(GameData.getInstance().dialogState.roleType,
								GameData.getInstance().dialogState.roleId);
						this.warningTimer = 500;
						this.actionTimer = this.spawnDelay;
						GameHud.getInstance().setTriple(0, 100, 2);
					}
					break;
				}
				GameHud.getInstance().showBubble(this.textNotReady);
				break;
			}
			case 7:
			case 17: {
				// Building icons act only in phase 1. When the building is in reach, the walk is
				// stopped and the portrait opens with the building's label; a finished building
				// also opens the dialog and sends its roleId.
				if (GameData.getInstance().phaseIndex == 1) {
					if (GameData.getInstance().mainMenu != null
							&& this.canReachMonster(GameData.getInstance().mainMenu, (byte) 4)) {
						Hero.instance.removeTasks((byte) 1);
						Hero.instance.addTask((byte) 0, Hero.instance.direction);
						ScreenManager.getInstance().setFlag((byte) 3);
						final String name = GameData.getInstance().mainMenu.roleName;
						ActionController.getInstance().openPortraitDialog(name, GameData.getInstance().mainMenu.label);
						if (GameData.getInstance().mainMenu.finished) {
							GameHud.getInstance().x = 0;
							GameCanvas.getInstance().setDialogOpen(true);
							PacketSender.getInstance().sendIdAndZero(GameData.getInstance().mainMenu.roleId);
						}
						break;
					}
					GameConfig.paintDirty = true;
					Hero.instance.pendingTarget = new byte[] { GameData.getInstance().mainMenu.tileX,
							GameData.getInstance().mainMenu.tileY };
					Hero.instance.pendingAction = 4;
				}
				break;
			}
			case 14: {
				if (GameData.getInstance().phaseIndex == 4) {
					// Phase 4 picks up the selected bag actor when it is in reach. The actor is
					// marked pending so the automatic scan skips it, a slot-1 actor goes out
					// through sendValueD and any other slot through sendValueE, and the selection
					// is then cleared.
					if (this.canReachMonster(GameData.getInstance().gameCursor, (byte) 4)) {
						if (GameData.getInstance().gameCursor.slot == 1) {
							GameData.getInstance().gameCursor.pending = true;
							PacketSender.getInstance().sendValueD(GameData.getInstance().gameCursor.roleId);
						} else {
							GameData.getInstance().gameCursor.pending = true;
							PacketSender.getInstance().sendValueE(GameData.getInstance().gameCursor.roleId);
						}
						this.resetMapState();
						break;
					}
					GameConfig.paintDirty = true;
					Hero.instance.pendingTarget = new byte[] { GameData.getInstance().gameCursor.tileX,
							GameData.getInstance().gameCursor.tileY };
					Hero.instance.pendingAction = 4;
					break;
				}
				// On this icon, phase 5 sends sendValueG for a camera in reach, or walks to the
				// camera otherwise.
				if (GameData.getInstance().phaseIndex == 5) {
					if (this.canReachMonster(GameData.getInstance().camera, (byte) 4)) {
						PacketSender.getInstance().sendValueG(GameData.getInstance().camera.roleId);
						break;
					}
					GameConfig.paintDirty = true;
					Hero.instance.pendingTarget = new byte[] { GameData.getInstance().camera.tileX,
							GameData.getInstance().camera.tileY };
					Hero.instance.pendingAction = 4;
				}
				break;
			}
			default:
				break;
		}
		// Consumes a walk request raised above or by tryAttackTarget. Input stays locked until
		// onMoveStep finds the hero in range, and pendingTarget is cleared so the request is made
		// only once.
		if (GameConfig.paintDirty) {
			GameConfig.paintDirty = false;
			if (Hero.instance.pendingTarget != null) {
				GameConfig.inputLocked = true;
				GameHud.getInstance().requestMoveTo(Hero.instance.pendingTarget[0], Hero.instance.pendingTarget[1]);
				Hero.instance.pendingTarget = null;
			}
		}
	}

	/**
	 * Handles the icon in GameHud.iconPosition[2]. Icon 2 in mode 0 drops the current selection;
	 * in any other mode it only returns the HUD to mode 0. Icon 3 opens a fresh path list on layer
	 * 1 with menu action 0, but only in mode 0 and while the hero is not busy.
	 */
	public void updateBattleState() {
		switch (GameHud.getInstance().iconPosition[2]) {
			case 2: {
				if (GameHud.getInstance().mode == 0) {
					if (GameData.getInstance().totalCount >= 0) {
						this.resetMapState();
					}
					break;
				}
				GameHud.getInstance().mode = 0;
				GameHud.getInstance().updateAutoTarget();
				break;
			}
			case 3: {
				if (GameHud.getInstance().mode == 0 && !Hero.instance.busy) {
					GameData.getInstance().pathList = new Vector(1, 1);
					GameHud.getInstance().layer = 1;
					ScreenManager.getInstance().setFlag((byte) 4);
					MenuScreen2.getInstance().setAction((byte) 0);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Each stepGrid row describes a shortcut slot: column 3 holds a chestList index for skills and
	 * column 0 holds an item id. A negative value in that column means the slot is empty, and a
	 * negative slot does nothing.
	 */
	public void useSkillSlot(final boolean isSkill, final byte slot) {
		if (slot >= 0) {
			if (isSkill) {
				if (GameData.getInstance().stepGrid[slot][3] >= 0) {
					this.castSkill(GameData.getInstance().stepGrid[slot][3]);
				}
			} else if (GameData.getInstance().stepGrid[slot][0] >= 0) {
				this.useSkillItem(slot);
			}
		}
	}

	/**
	 * After a step, probes every table around the hero's own tile using the footprint-plus-one
	 * test of inRange. A hit on an object that is not already selected selects it through the
	 * matching moveTo method, so walking next to something makes it the target. The current target
	 * never counts here, because byPixel is false.
	 */
	private void updateAttackTarget() {
		final byte ty = this.tileY;
		final byte tx = this.tileX;
		// The order here differs from tryMove: NPCs, bag actors, cameras, buildings, then marks.
		// An NPC beside a building therefore wins.
		if (this.tryMoveToNpc(tx, ty, false, false, (byte) 0, (byte) 0)) {
			this.canAttack = true;
			return;
		}
		if (this.tryMoveToShop(tx, ty, false, false, (byte) 0, (byte) 0)) {
			this.canAttack = true;
			return;
		}
		if (this.tryMoveToMonster(tx, ty, false, false, (byte) 0, (byte) 0)) {
			this.canAttack = true;
			return;
		}
		// tryMoveToItem takes y before x, hence the swapped arguments.
		if (this.tryMoveToItem(ty, tx, false, false, (byte) 0)) {
			this.canAttack = true;
			return;
		}
		if (this.tryMoveToPortal(tx, ty, false, false, (byte) 0, (byte) 0)) {
			this.canAttack = true;
			return;
		}
		this.canAttack = false;
	}

	/**
	 * Drops the selection once its object no longer fits GameHud's view. Only the first non-null
	 * of dialogState, mainMenu and gameCursor is tested, in that order, and nothing happens while
	 * totalCount is negative.
	 */
	public void checkPathBlocked() {
		if (GameData.getInstance().totalCount >= 0) {
			if (GameData.getInstance().dialogState != null) {
				if (!GameHud.getInstance().fitsIn(GameData.getInstance().dialogState.tileX,
						GameData.getInstance().dialogState.tileY, false)) {
					this.resetMapState();
				}
			} else if (GameData.getInstance().mainMenu != null) {
				if (!GameHud.getInstance().fitsIn(GameData.getInstance().mainMenu.tileX,
						GameData.getInstance().mainMenu.tileY, false)) {
					this.resetMapState();
				}
			} else if (GameData.getInstance().gameCursor != null
					&& !GameHud.getInstance().fitsIn(GameData.getInstance().gameCursor.tileX,
							GameData.getInstance().gameCursor.tileY, false)) {
				this.resetMapState();
			}
		}
	}

	/**
	 * Reads the grid value under the hero after each arrival. Values 101 to 200 reset the flush
	 * timer, store the value minus 101 (105 gives 4) and push task type 3 with argument 1. Values
	 * 201 to 9999 store the value minus 201 (250 gives 49), run HUD command 1 and cancel a kept
	 * path. Other positive values are stored unchanged with no action, and zero or negative values
	 * leave tileEffect as it was.
	 */
	protected void applyTileEffect() {
		final short effect = WorldMap.getInstance().grid[this.tileY][this.tileX];
		if (effect > 0) {
			this.tileEffect = effect;
			if (this.tileEffect > 0) {
				if (this.tileEffect >= 101 && this.tileEffect < 201) {
					this.moveTimer = 0;
					this.tileEffect -= 101;
					this.pushTask((byte) 3, (byte) 1);
				} else if (this.tileEffect >= 201 && this.tileEffect < 10000) {
					this.tileEffect -= 201;
					GameHud.getInstance().handleCommand((byte) 1);
					if (this.keepPath) {
						Hero.instance.removeTasks((byte) 1);
					}
				}
			}
		}
	}

	/**
	 * keepPath survives only while walk tasks of type 1 are still queued, so a finished or
	 * cancelled walk stops onMoveStep from re-planning.
	 */
	protected void startIdle(final byte direction) {
		super.startIdle(direction);
		if (!this.hasTask((byte) 1)) {
			this.keepPath = false;
		}
		this.refreshSprites();
	}

	/**
	 * Begins one tile step. The tryMove hit counters and step counters are reset, and the logical
	 * tile changes at once when the neighbour is walkable; only the pixel position is left for
	 * onMoveStep to slide over 16 pixels. Directions 1 to 4 mean y-1, y+1, x-1 and x+1, and a
	 * blocked step leaves didMove false and the hero in place.
	 */
	protected void onMoveStart(final byte direction) {
		this.stepCount = 0;
		this.turnPoints = 0;
		this.attackBonus = 0;
		this.defenseBonus = 0;
		this.speedBonus = 0;
		this.pathStep = 0;
		this.direction = direction;
		this.didMove = false;
		this.setState((byte) 1);
		this.stepIndex = 0;
		this.moveFrames = 16;
		// A zero baseMoveDelay keeps the previous moveDelay.
		if (this.baseMoveDelay != 0) {
			this.moveDelay = this.baseMoveDelay;
		}
		this.canAttack = false;
		if (this.direction == 1) {
			if (WorldMap.getInstance().isWalkable(this.tileX, this.tileY - 1)) {
				this.moveTile(0, -1);
				this.didMove = true;
			}
		} else if (this.direction == 2) {
			if (WorldMap.getInstance().isWalkable(this.tileX, this.tileY + 1)) {
				this.moveTile(0, 1);
				this.didMove = true;
			}
		} else if (this.direction == 3) {
			if (WorldMap.getInstance().isWalkable(this.tileX - 1, this.tileY)) {
				this.moveTile(-1, 0);
				this.didMove = true;
			}
		} else if (this.direction == 4 && WorldMap.getInstance().isWalkable(this.tileX + 1, this.tileY)) {
			this.moveTile(1, 0);
			this.didMove = true;
		}
		this.refreshSprites();
	}

	/**
	 * Runs once per frame of a step. The frame where stepIndex reaches moveDelay does the arrival
	 * work, and a frame beyond it ends the step through onFinish or startIdle. Every frame up to
	 * and including arrival slides the sprite.
	 */
	protected void onMoveStep() {
		++this.stepIndex;
		if (this.stepIndex == this.moveDelay) {
			if (this.didMove) {
				this.lastTileX = this.tileX;
				this.lastTileY = this.tileY;
				// Records the step for the next batch, and lastTileX/Y track where that batch
				// ends.
				this.actionQueue.addElement(new Integer(this.direction));
				// During a locked walk, arriving within pendingAction of the pending tile ends the
				// walk and performs what the walk was for. That is the queued skill if there is
				// one, otherwise updateMenuState for the HUD's current icon.
				if (GameConfig.inputLocked && this.inMoveRange(this.pendingTargetX, this.pendingTargetY,
						Hero.instance.pendingAction, (byte) 1)) {
					GameConfig.inputLocked = false;
					Hero.instance.pendingMove = false;
					this.keepPath = false;
					Hero.instance.removeTasks((byte) 1);
					Hero.instance.addTask((byte) 0, Hero.instance.direction);
					if (Hero.instance.queuedSkill >= 0) {
						Hero.instance.castSkill(Hero.instance.queuedSkill);
						Hero.instance.queuedSkill = -1;
					} else {
						Hero.instance.updateMenuState();
					}
				}
			} else if (this.keepPath
					&& !this.inMoveRange(this.pendingTargetX, this.pendingTargetY, (byte) 4, (byte) 1)) {
				Hero.instance.removeTasks((byte) 1);
				final byte[] path = new PathFinder(Hero.instance.tileX, Hero.instance.tileY, this.pendingTargetX,
						this.pendingTargetY, (byte) 0, (byte) 0).getPath();
				if (path != null) {
					for (int i = 0; i < path.length; ++i) {
						Hero.instance.addTask((byte) 1, path[i]);
					}
				} else {
					this.keepPath = false;
				}
			}
			this.actionPending = true;
			// Automatic selection runs only online, and then only when the HUD is neither paused
			// nor locked for a walk, or when nothing is selected at all.
			if (!GameMode.offlineMode && (!GameHud.getInstance().paused && !GameConfig.inputLocked
					|| GameData.getInstance().totalCount == -1)) {
				this.updateAttackTarget();
			}
			this.applyTileEffect();
		} else if (this.stepIndex > this.moveDelay) {
			if (this.isMoveDone()) {
				this.onFinish(this.direction);
			} else {
				this.startIdle(this.direction);
			}
			return;
		}
		if (this.didMove) {
			// Spreads the pixels still to go over the frames left, with the last frame taking any
			// remainder. Example: moveDelay 3 and 16 pixels give 16/3 = 5, then 11/2 = 5, then 6/1
			// = 6, ending exactly one tile on.
			final int step = this.moveFrames / (this.moveDelay - this.stepIndex + 1);
			this.moveFrames -= step;
			if (this.direction == 1) {
				this.pixelY -= step;
				// The map scrolls only once the sprite's adjusted edge passes the centre of the
				// view, which keeps the hero centred while walking.
				if (this.pixelY - this.hitboxH / 2 < GameData.getInstance().mapY + WorldMap.getInstance().viewHeight
						/ 2) {
					WorldMap.getInstance().scrollBy(0, -step);
				}
			} else if (this.direction == 2) {
				this.pixelY += step;
				if (this.pixelY - this.hitboxH / 2 > GameData.getInstance().mapY + WorldMap.getInstance().viewHeight
						/ 2) {
					WorldMap.getInstance().scrollBy(0, step);
				}
			} else if (this.direction == 4) {
				this.pixelX += step;
				if (this.pixelX + this.hitboxW / 2 > GameData.getInstance().mapX + WorldMap.getInstance().viewWidth / 2) {
					WorldMap.getInstance().scrollBy(step, 0);
				}
			} else if (this.direction == 3) {
				this.pixelX -= step;
				if (this.pixelX + this.hitboxW / 2 < GameData.getInstance().mapX + WorldMap.getInstance().viewWidth / 2) {
					WorldMap.getInstance().scrollBy(-step, 0);
				}
			}
		}
	}

	/**
	 * Puts the hero into state 5 with a clean slate. The selection and combat flags are cleared,
	 * the HUD is unpaused with active state 5 removed, all action flags are re-enabled,
	 * GameData.startStamp is restamped and HUD command 6 is issued.
	 */
	protected void onOther(final byte direction) {
		super.onOther(direction);
		this.setState((byte) 5);
		this.resetMapState();
		this.defeated = false;
		this.defeated = false;
		GameHud.getInstance().paused = false;
		GameHud.getInstance().removeActiveState((short) 5);
		this.canMove = true;
		this.canAct = true;
		this.canUseSkill = true;
		GameData.startStamp = System.currentTimeMillis();
		GameHud.getInstance().handleCommand((byte) 6);
		this.refreshSprites();
	}

	/**
	 * Starts the cast stored in pendingSkill and moves it to activeSkill. A castDuration of zero
	 * or less is an instant cast: the use request is sent here and the skill animation starts at
	 * once. A positive duration becomes a timed cast that onSkillStep counts down and reports near
	 * its end, and a null chestList entry cancels the cast.
	 */
	protected void onSkillStart(final byte direction) {
		this.setState((byte) 4);
		this.direction = direction;
		this.actionPending = true;
		this.stepIndex = 0;
		this.didMove = false;
		this.skillStep = 0;
		this.targetSkill = null;
		if (this.pendingSkill >= 0) {
			// elementAt throws for an index outside chestList, so pendingSkill must be a valid
			// index; only a null entry is handled.
			final ItemRef castSkill = (ItemRef) GameData.getInstance().chestList.elementAt(this.pendingSkill);
			if (castSkill != null) {
				this.castStartTime = (int) System.currentTimeMillis();
				this.activeSkill = this.pendingSkill;
				this.pendingSkill = -1;
				// onSkillStep sends the use request once castTime falls to this many milliseconds.
				this.stepLimit = 500;
				this.castTime = castSkill.castDuration;
				this.skillPower = this.castTime;
				this.lastTickTime = (int) System.currentTimeMillis();
				this.skillCooldown = 1500;
				// With showBanner set, the cast is reported through NetworkSender; otherwise only
				// a local skill sprite is made.
				if (GameConfig.showBanner) {
					NetworkSender.getInstance().useSkill(this, GameData.getInstance().dialogState, castSkill);
				} else {
					this.createSkillSprite(castSkill);
				}
				if (this.castTime <= 0) {
					Logger.getInstance()
							.log("\u73a9\u5bb6\u81ea\u8eab\u53d1\u9001\u6280\u80fdskill id / png id" + castSkill.id + "/"
									+ castSkill.pngId);
					PacketSender.getInstance().sendItemTrade(castSkill.id, this.castType, this.castTarget,
							this.direction);
					GameHud.getInstance().refreshItem(castSkill.id);
					this.skillCooldown = 1500;
					// An instant attacking skill with targetKind and castKind both 1 also starts
					// the repeating attack, provided the attack timer has run out. Combat turns on
					// and both timers get 1000 ms.
					if ((this.targetRelation(this.castType) == 1 || this.targetRelation(this.castType) == 2)
							&& this.actionTimer <= 0 && castSkill.targetKind == 1 && castSkill.castKind == 1
							&& this.canUseSkill) {
						this.inCombat = true;
						this.warningTimer = 1000;
						this.actionTimer = 1000;
					}
					this.targetSkill = castSkill;
					this.refreshFrames(true);
					if (this.lastEvent >= 0) {
						this.waitingCast = true;
					}
					if (this.waitingCast) {
						this.skillDelay = this.calcStepDelay(3, this.keyOf((int) this.baseTier), 1);
					}
					this.startSkill(this.targetSkill, 1);
				} else {
					this.targetSkill = castSkill;
					this.refreshFrames(true);
					this.hasCastEffect = true;
					if (this.lastEvent == 9) {
						this.waitingCast = true;
					}
					this.skillDelay = this.calcStepDelay(3, this.keyOf((int) this.baseTier), 1);
				}
			} else {
				this.pendingSkill = -1;
				this.targetSkill = null;
				this.hasCastEffect = false;
				this.waitingCast = false;
			}
		}
	}

	/**
	 * Advances the active cast by the real time since the last call.
	 */
	protected void onSkillStep() {
		final int now = (int) System.currentTimeMillis();
		// The attack timer keeps running during a cast, since updateTimers does not lower it in
		// state 4. It is never taken to zero here, though; expiry is left to updateTimers.
		if (this.actionTimer - (now - this.lastTickTime) > 0) {
			this.actionTimer -= now - this.lastTickTime;
		}
		++this.skillStep;
		// With no active skill, the cast ends at once with a type-0 task.
		if (this.activeSkill < 0) {
			this.removeSkills();
			this.actionPending = true;
			this.addTask((byte) 0, this.direction);
			return;
		}
		final ItemRef itemRef = (ItemRef) GameData.getInstance().chestList.elementAt(this.activeSkill);
		if (itemRef != null) {
			// Timed cast. When castTime runs out, the sprite is reset and the cast ends. Before
			// that, once castTime is within stepLimit, the use request is sent if enough wall time
			// has passed, and stepLimit is zeroed so this block runs only once.
			if (this.castTime > 0) {
				this.castTime -= now - this.lastTickTime;
				if (this.castTime <= 0) {
					this.stepIndex = 0;
					this.resetSprite(this.keyOf((int) itemRef.pngId));
					this.removeSkills();
					this.actionPending = true;
					this.addTask((byte) 0, this.direction);
				} else if (this.stepLimit > 0 && this.castTime <= this.stepLimit) {
					final int id = itemRef.id;
					final short castDuration = itemRef.castDuration;
					// Example: castDuration 2000 and stepLimit 500 reach this block when about 500
					// ms remain. The request goes out if at least 2000 - 100 - 500 = 1400 ms have
					// passed since castStartTime.
					if ((int) System.currentTimeMillis() - this.castStartTime >= castDuration - 100
							- this.stepLimit) {
						PacketSender.getInstance().sendItemTrade(id, this.castType, this.castTarget,
								this.direction);
					}
					this.stepLimit = 0;
					GameHud.getInstance().refreshItem(id);
					if ((this.targetRelation(this.castType) == 1 || this.targetRelation(this.castType) == 2)
							&& this.actionTimer <= 0) {
						final ItemRef activeRef = (ItemRef) GameData.getInstance().chestList
								.elementAt(this.activeSkill);
						if (activeRef.targetKind == 1 && activeRef.castKind == 1 && this.canUseSkill) {
							this.inCombat = true;
							this.warningTimer = 1000;
							this.actionTimer = 1000;
						}
					}
				}
				// Clears skill flags 0 to 5 once the animation reports it is done.
				if (this.isSkillDone()) {
					this.setSkillFlag(0, false);
					this.setSkillFlag(1, false);
					this.setSkillFlag(2, false);
					this.setSkillFlag(4, false);
					this.setSkillFlag(5, false);
					this.setSkillFlag(3, false);
				}
			} else {
				// Instant cast. An animation being waited on is cleared first, and the cast ends
				// once isSkillReady reports the item finished.
				if (this.waitingCast && this.isSkillDone()) {
					this.setSkillFlag(0, false);
					this.setSkillFlag(1, false);
					this.setSkillFlag(2, false);
					this.setSkillFlag(4, false);
					this.setSkillFlag(5, false);
					this.setSkillFlag(3, false);
					this.waitingCast = false;
				}
				if (!this.waitingCast && this.isSkillReady(itemRef)) {
					this.resetSprite(this.keyOf((int) itemRef.pngId));
					this.removeSkills();
					this.actionPending = true;
					this.addTask((byte) 0, this.direction);
				}
			}
		}
		// Saved on every path except the early exit, so the next delta covers exactly one call.
		this.lastTickTime = now;
	}

	/**
	 * Polls an effect through pendingTickCount: 3 waits for the level-up effect and 1 for the
	 * transport effect. Each returns the hero to idle when its effect finishes.
	 */
	protected void onAttack() {
		++this.stepIndex;
		if (this.pendingTickCount == 3 && this.levelUpEffect.isFinished()) {
			this.pendingTickCount = 0;
			this.actionPending = true;
			this.startIdle(this.direction);
			this.hideLevelUp();
		}
		if (this.pendingTickCount == 1 && this.transportEffect.isFinished()) {
			this.pendingTickCount = 0;
			this.hideTransport();
			// Steps are flushed before the transport request. Its three values come from the
			// carryCells row selected by tileEffect, in column order 2, 0, 1.
			Hero.instance.flushActionQueue();
			PacketHandler.getInstance().updateGameMode();
			PacketSender.getInstance().sendShortTriple(WorldMap.getInstance().carryCells[Hero.instance.tileEffect][2],
					WorldMap.getInstance().carryCells[Hero.instance.tileEffect][0],
					WorldMap.getInstance().carryCells[Hero.instance.tileEffect][1]);
			PacketHandler.getInstance().updateView();
			this.actionPending = true;
			this.startIdle(this.direction);
		}
	}

	/**
	 * Idle frames do not advance while the HUD is paused.
	 */
	protected void onIdleStep() {
		if (GameHud.getInstance().paused) {
			return;
		}
		++this.stepIndex;
	}

	protected void startAttack(final byte direction) {
		super.startAttack(direction);
	}

	/**
	 * Called with the milliseconds since the last tick. It lowers every cooldown, drives the
	 * repeating attack and the step flush, and runs the automatic pickup scan. Any exception is
	 * printed and the rest of that tick is skipped. Values may go below zero, because every check
	 * tests for greater than zero.
	 */
	protected void updateTimers(final int elapsed) {
		try {
			if (GameData.getInstance().chestList != null) {
				for (byte index = 0; index < GameData.getInstance().chestList.size(); index++) {
					final ItemRef itemRef = (ItemRef) GameData.getInstance().chestList.elementAt(index);
					if (itemRef.cooldown > 0) {
						itemRef.cooldown -= elapsed;
					}
				}
				if (this.skillCooldown > 0) {
					this.skillCooldown -= elapsed;
				}
			}
			if (this.moveCooldown > 0) {
				this.moveCooldown -= elapsed;
			}
			// stepGrid must hold at least 26 rows; column 1 is each slot's cooldown.
			for (byte slot = 0; slot < 26; slot++) {
				if (GameData.getInstance().stepGrid[slot][1] > 0) {
					GameData.getInstance().stepGrid[slot][1] -= elapsed;
				}
			}
			// The attack timer only runs outside state 4 and while skills are allowed.
			if (this.actionTimer > 0) {
				if (this.state != 4 && this.canUseSkill) {
					this.actionTimer -= elapsed;
					if (this.inCombat) {
						// Early request: against a target of type 2 or 3, once actionTimer falls
						// to warningTimer the attack request is sent if getAttackStatus is 0. If
						// the status is not 0 and the target has isHidden set, defeated is set
						// instead.
						if (this.warningTimer > 0 && this.actionTimer <= this.warningTimer
								&& GameData.getInstance().dialogState != null
								&& (GameData.getInstance().dialogState.roleType == 2
										|| GameData.getInstance().dialogState.roleType == 3)) {
							this.warningTimer = 0;
							if (this.getAttackStatus() == 0) {
								if (GameHud.getInstance().iconPosition[1] == 5) {
									GameHud.getInstance().setTriple(0, 100, 2);
								}
								PacketSender.getInstance().sendTypedValue(GameData.getInstance().dialogState.roleType,
										GameData.getInstance().dialogState.roleId);
							} else if (GameData.getInstance().dialogState.isHidden) {
								this.defeated = true;
							}
						}
						// At expiry the local attack starts; a refusal sets defeated, so the retry
						// branch below takes over.
						if (this.actionTimer <= 0 && !this.defeated && !this.tryAttackTarget()) {
							this.defeated = true;
						}
					}
				}
			} else if (this.defeated) {
				if (this.canUseSkill) {
					if (this.getAttackStatus() == 0) {
						this.defeated = false;
						this.tryAttackTarget();
						this.warningTimer = 500;
						this.actionTimer = this.spawnDelay;
						if (GameHud.getInstance().iconPosition[1] == 5) {
							GameHud.getInstance().setTriple(0, 100, 2);
						}
						PacketSender.getInstance().sendTypedValue(GameData.getInstance().dialogState.roleType,
								GameData.getInstance().dialogState.roleId);
					}
				} else {
					GameHud.getInstance().showBubble(this.textNotReady);
				}
			}
			// Once more than 1500 ms have passed, pending steps are flushed even while walking
			// continues.
			this.moveTimer += elapsed;
			if (this.moveTimer > 1500) {
				this.flushActionQueue();
			}
			// Automatic pickup needs autoMode 0 and an autoTarget, and scans at most about once a
			// second.
			if (this.autoMode == 0 && this.autoTarget != null) {
				this.autoCheckTimer += elapsed;
				if (this.autoCheckTimer > 1000) {
					this.autoCheckTimer = 0;
					this.triggerNearbyEnemy();
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Finds the first bag actor that is opened, initialized and not yet pending, within rows
	 * tileY-7 to tileY+7 and columns tileX-6 to tileX+7; for a hero at (10, 10) that is rows 3 to
	 * 17 and columns 4 to 17. It routes autoTarget there, marks the actor pending and sends the
	 * pickup request. At most one actor is handled per call.
	 */
	public void triggerNearbyEnemy() {
		if (GameData.getInstance().itemTable != null && this.autoTarget != null) {
			for (byte row = (byte) (this.tileY - 7); row < this.tileY + 8; row++) {
				if (row >= 0 && row < WorldMap.getInstance().mapRows && GameData.getInstance().itemTable != null
						&& !GameData.getInstance().itemTable.isEmpty()) {
					final Enumeration elements = GameData.getInstance().itemTable.elements();
					while (elements.hasMoreElements()) {
						final BagActor bagActor = (BagActor) elements.nextElement();
						if (bagActor.tileY == row && bagActor.tileX > this.tileX - 7 && bagActor.tileX < this.tileX + 8
								&& bagActor.initialized
								&& bagActor.opened && !bagActor.pending) {
							// The path is planned from the hero's tile but given to autoTarget.
							// All steps except the last are queued; when there is no path, or the
							// path has length 0 or 1, autoTarget is placed directly on the actor's
							// tile.
							final byte[] path = new PathFinder(this.tileX, this.tileY, bagActor.tileX, bagActor.tileY,
									(byte) 4, (byte) 1).getPath();
							if (path != null && path.length > 1) {
								for (int i = 0; i < path.length - 1; ++i) {
									this.autoTarget.addTask((byte) 1, path[i]);
								}
							} else {
								this.autoTarget.setTile(bagActor.tileX, bagActor.tileY);
								this.autoTarget.addTask((byte) 0, this.autoTarget.direction);
							}
							bagActor.pending = true;
							// Slot 1 uses sendValueD and slot 2 uses sendValueE. Other slots send
							// nothing, although the actor is still marked pending.
							if (bagActor.slot == 1) {
								PacketSender.getInstance().sendValueD(bagActor.roleId);
							} else if (bagActor.slot == 2) {
								PacketSender.getInstance().sendValueE(bagActor.roleId);
							}
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Sends all recorded step directions as one byte array, together with the tile where they end,
	 * then empties the queue. moveTimer is reset even when nothing was queued.
	 */
	public void flushActionQueue() {
		if (!this.actionQueue.isEmpty()) {
			final byte[] steps = new byte[this.actionQueue.size()];
			for (int i = 0; i < this.actionQueue.size(); ++i) {
				steps[i] = ((Integer) this.actionQueue.elementAt(i)).byteValue();
			}
			this.actionQueue.removeAllElements();
			PacketSender.getInstance().sendByteArray(steps, this.lastTileX, this.lastTileY);
		}
		this.moveTimer = 0;
	}

	/**
	 * Uses the item in a shortcut slot. It refuses while the slot's own cooldown or moveCooldown
	 * is running and reports whole seconds plus one, so 2500 ms shows 3 and 1000 ms shows 2. Only
	 * phases 1, 2 and 3 send the selected target with the request; other phases send phase 0 and
	 * target 0.
	 */
	public boolean useSkillItem(final int slot) {
		if (GameData.getInstance().stepGrid[slot][1] > 0) {
			GameHud.getInstance()
					.showBubble(GameData.getInstance().stepGrid[slot][1] / 1000 + 1 + this.textTurnsLeft);
			return false;
		}
		if (this.moveCooldown > 0) {
			GameHud.getInstance().showBubble(this.moveCooldown / 1000 + 1 + this.textTurnsLeft);
			return false;
		}
		if (GameData.getInstance().phaseIndex != 2 && GameData.getInstance().phaseIndex != 3
				&& GameData.getInstance().phaseIndex != 1) {
			PacketSender.getInstance().sendItemWithPhase(GameData.getInstance().stepGrid[slot][0], (byte) 0, 0);
		} else {
			PacketSender.getInstance().sendItemWithPhase(GameData.getInstance().stepGrid[slot][0],
					GameData.getInstance().phaseIndex, GameData.getInstance().totalCount);
		}
		GameHud.getInstance().finishProgress(GameData.getInstance().stepGrid[slot][0]);
		return true;
	}

	/**
	 * Validates a skill and queues its cast. The checks run in order: a null entry, an exclusive
	 * skill while canAct is off, a cast already running, the item cooldown and the global
	 * cooldown, the cost, the profession list and the exp requirement. The first failure shows its
	 * bubble and returns false.
	 */
	public boolean castSkill(final int skillIndex) {
		final ItemRef itemRef = (ItemRef) GameData.getInstance().chestList.elementAt(skillIndex);
		if (itemRef == null) {
			return false;
		}
		if (!this.canAct && itemRef.exclusive == 1) {
			GameHud.getInstance().showBubble(this.textCooldown);
			return false;
		}
		if (this.activeSkill == -1 && this.castTime <= 0 && this.pendingSkill < 0) {
			if (itemRef.cooldown > 0) {
				GameHud.getInstance().showBubble(this.textWait);
				return false;
			}
			if (this.skillCooldown > 0) {
				GameHud.getInstance().showBubble(this.textWait);
				return false;
			}
			// Cost types 0 and 1 both compare hp with consume. Type 2 needs the room left below
			// 100. Example: hp 70 and consume 40 give 30 < 40, so the cast is refused.
			if (itemRef.consumeType == 0 && this.hp < itemRef.consume) {
				GameHud.getInstance().showBubble(this.textLowMp);
				return false;
			}
			if (itemRef.consumeType == 1 && this.hp < itemRef.consume) {
				GameHud.getInstance().showBubble(this.textLowHp);
				return false;
			}
			if (itemRef.consumeType == 2 && 100 - this.hp < itemRef.consume) {
				GameHud.getInstance().showBubble(this.textMaxHp);
				return false;
			}
			// effects lists the professions that may use the skill, and a single 0 allows
			// everyone. Example: {0} allows any profession, while {0, 3} allows only profession 3,
			// because 0 counts only when it stands alone.
			boolean allowed = false;
			for (int i = 0; i < itemRef.effects.length; ++i) {
				if (itemRef.effects.length == 1 && itemRef.effects[i] == 0
						|| itemRef.effects[i] == this.profession) {
					allowed = true;
					break;
				}
			}
			if (!allowed) {
				GameHud.getInstance().showBubble(this.textNoTarget);
				return false;
			}
			if (this.expAmount < itemRef.requiredExp) {
				GameHud.getInstance().showBubble(this.textNoLevel);
				return false;
			}
			// Clears castTarget and castType, so the target chosen below starts from 0.
			this.removeSkills();
			// Leaving this block through break ready means the cast goes ahead. Falling to the end
			// of the targetType 1 branch means it is refused. In that case a cast that is out of
			// range has stored queuedSkill and a walk target, and onMoveStep casts it on arrival.
			ready: {
				// Targeted skills. castKind 1 needs a selected unit in phase 2 or 3 that has
				// isHidden set and is not in state 5. castKind 2 falls back to the hero itself
				// unless the selected phase-2 unit shares the hero's vipLevel and lacks isHidden.
				// castKind 3 needs a phase-2 unit with the same vipLevel in state 5, and any other
				// castKind goes ahead without a check.
				if (itemRef.targetType == 1) {
					if (itemRef.castKind == 1) {
						if (GameData.getInstance().totalCount > 0
								&& (GameData.getInstance().phaseIndex == 2 || GameData.getInstance().phaseIndex == 3)
								&& GameData.getInstance().dialogState.isHidden
								&& GameData.getInstance().dialogState.state != 5) {
							// Out of range, this stores a walk with the skill's actionCode as the
							// arrival range and queues the skill. In range, findPath must find a
							// clear straight line.
							if (!this.canCastOnTarget(itemRef.actionCode)) {
								GameConfig.paintDirty = true;
								Hero.instance.pendingTarget = new byte[] { GameData.getInstance().dialogState.tileX,
										GameData.getInstance().dialogState.tileY };
								Hero.instance.pendingAction = itemRef.actionCode;
								Hero.instance.queuedSkill = skillIndex;
							} else {
								if (this.findPath(GameData.getInstance().dialogState.tileX,
										GameData.getInstance().dialogState.tileY,
										GameData.getInstance().dialogState.bodySize)) {
									break ready;
								}
								GameHud.getInstance().showBubble(this.textBlocked);
							}
						} else {
							GameHud.getInstance().showBubble(this.textUnreachable);
						}
					} else if (itemRef.castKind == 2) {
						if (GameData.getInstance().totalCount <= 0 || GameData.getInstance().phaseIndex != 2
								|| GameData.getInstance().dialogState.isHidden
								|| GameData.getInstance().dialogState.vipLevel != this.vipLevel) {
							this.castTarget = this.roleId;
							this.castType = 2;
							break ready;
						}
						if (!this.canCastOnTarget(itemRef.actionCode)) {
							// The castKind 2 out-of-range case also shows the no-mana bubble
							// before walking.
							GameHud.getInstance().showBubble(this.textNoMana);
							GameConfig.paintDirty = true;
							Hero.instance.pendingTarget = new byte[] { GameData.getInstance().dialogState.tileX,
									GameData.getInstance().dialogState.tileY };
							Hero.instance.pendingAction = itemRef.actionCode;
							Hero.instance.queuedSkill = skillIndex;
						} else {
							if (this.findPath(GameData.getInstance().dialogState.tileX,
									GameData.getInstance().dialogState.tileY,
									GameData.getInstance().dialogState.bodySize)) {
								break ready;
							}
							GameHud.getInstance().showBubble(this.textBlocked);
						}
					} else {
						if (itemRef.castKind != 3) {
							break ready;
						}
						if (GameData.getInstance().totalCount > 0 && GameData.getInstance().phaseIndex == 2
								&& GameData.getInstance().dialogState.vipLevel == this.vipLevel
								&& GameData.getInstance().dialogState.state == 5) {
							if (!this.canCastOnTarget(itemRef.actionCode)) {
								GameConfig.paintDirty = true;
								Hero.instance.pendingTarget = new byte[] { GameData.getInstance().dialogState.tileX,
										GameData.getInstance().dialogState.tileY };
								Hero.instance.pendingAction = itemRef.actionCode;
								Hero.instance.queuedSkill = skillIndex;
							} else {
								if (this.findPath(GameData.getInstance().dialogState.tileX,
										GameData.getInstance().dialogState.tileY,
										GameData.getInstance().dialogState.bodySize)) {
									break ready;
								}
								GameHud.getInstance().showBubble(this.textBlocked);
							}
						} else {
							GameHud.getInstance().showBubble(this.textUnreachable);
						}
					}
					// Every refusal inside the targeted branch ends here and starts the stored
					// walk if one was set. The result is false even when the skill is queued to
					// cast on arrival.
					this.removeSkills();
					if (GameConfig.paintDirty) {
						GameConfig.paintDirty = false;
						if (Hero.instance.pendingTarget != null) {
							GameConfig.inputLocked = true;
							GameHud.getInstance().requestMoveTo(Hero.instance.pendingTarget[0],
									Hero.instance.pendingTarget[1]);
							Hero.instance.pendingTarget = null;
						}
					}
					return false;
				}
				// Untargeted skills flush pending steps and aim at the hero itself.
				this.flushActionQueue();
				this.castTarget = this.roleId;
				this.castType = 2;
			}
			byte castDirection = this.direction;
			// A castTarget still at 0 takes the selected unit, and a targeted skill then faces
			// that unit through pickDirection.
			if (this.castTarget == 0 && GameData.getInstance().dialogState != null) {
				this.castTarget = GameData.getInstance().dialogState.roleId;
				this.castType = GameData.getInstance().dialogState.roleType;
				if (itemRef.targetType == 1) {
					castDirection = GameHud.getInstance().pickDirection(this.tileX, this.tileY, this.bodySize,
							GameData.getInstance().dialogState.tileX, GameData.getInstance().dialogState.tileY,
							GameData.getInstance().dialogState.bodySize);
				}
			}
			// onSkillStart, which sets state 4, reads pendingSkill; the type-4 task queued here
			// carries the cast direction. The result is true once the task is queued.
			this.pendingSkill = skillIndex;
			this.addTask((byte) 4, castDirection);
			return true;
		}
		// Reached while a cast is active, pending or still timing.
		GameHud.getInstance().showBubble(this.textNoEnergy);
		return false;
	}

	/**
	 * Returns all cast state to idle, including the effects, before the base class clears its own
	 * state.
	 */
	public void removeSkills() {
		this.activeSkill = -1;
		this.pendingSkill = -1;
		this.castTarget = 0;
		this.castType = 0;
		this.castTime = 0;
		this.stepLimit = 0;
		this.targetSkill = null;
		this.skillStep = 0;
		this.skillDelay = 0;
		this.clearEffects(true);
		this.waitingCast = false;
		this.hasCastEffect = false;
		this.targetSkill = null;
		super.removeSkills();
	}

	/**
	 * True when no unit is selected. Otherwise the unit must lie within range, widened by half its
	 * raw bodySize, as measured by inMoveRange.
	 */
	private boolean canCastOnTarget(final byte range) {
		if (GameData.getInstance().dialogState != null) {
			if (this.inMoveRange(GameData.getInstance().dialogState.tileX, GameData.getInstance().dialogState.tileY,
					range, GameData.getInstance().dialogState.bodySize)) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Selects a unit, and phaseIndex becomes its roleType, so units of type 2 or 3 are the ones
	 * getAttackStatus and updateMenuState treat as fighters. The call is ignored while the hero is
	 * busy or the HUD is inactive, and for roleType 2 when NPCs are disabled. Combat flags are
	 * cleared and the HUD shows the unit's rage as digits.
	 */
	public void moveToMonster(final Role dialogState) {
		if (this.busy || dialogState == null || !GameHud.getInstance().active) {
			return;
		}
		if (!GameMode.npcEnabled && dialogState.roleType == 2) {
			return;
		}
		this.defeated = false;
		this.inCombat = false;
		GameHud.getInstance().iconIndexes = GameHud.getInstance().toDigits(dialogState.rage);
		GameData.getInstance().totalCount = dialogState.roleId;
		GameData.getInstance().dialogState = dialogState;
		GameData.getInstance().mainMenu = null;
		GameData.getInstance().gameCursor = null;
		GameData.getInstance().camera = null;
		GameData.getInstance().phaseIndex = dialogState.roleType;
		// updateAutoTarget runs last, after GameData already holds the new selection.
		GameHud.getInstance().updateAutoTarget();
	}

	/**
	 * Selects a bag actor as phase 4 and clears the other three selection slots. The guards match
	 * moveToMonster except for the NPC switch.
	 */
	public void moveToNpc(final BagActor gameCursor) {
		if (this.busy || gameCursor == null || !GameHud.getInstance().active) {
			return;
		}
		GameData.getInstance().totalCount = gameCursor.roleId;
		GameData.getInstance().gameCursor = gameCursor;
		GameData.getInstance().dialogState = null;
		GameData.getInstance().mainMenu = null;
		GameData.getInstance().camera = null;
		GameData.getInstance().phaseIndex = 4;
		GameHud.getInstance().updateAutoTarget();
	}

	/**
	 * Selects a camera as phase 5 and clears the other three selection slots.
	 */
	public void moveToShop(final Camera camera) {
		if (this.busy || camera == null || !GameHud.getInstance().active) {
			return;
		}
		GameData.getInstance().totalCount = camera.roleId;
		GameData.getInstance().camera = camera;
		GameData.getInstance().gameCursor = null;
		GameData.getInstance().dialogState = null;
		GameData.getInstance().mainMenu = null;
		GameData.getInstance().phaseIndex = 5;
		GameHud.getInstance().updateAutoTarget();
	}

	/**
	 * Selects a building as phase 1 and clears the other three selection slots.
	 */
	public void moveToItem(final Building mainMenu) {
		if (this.busy || mainMenu == null || !GameHud.getInstance().active) {
			return;
		}
		GameData.getInstance().totalCount = mainMenu.roleId;
		GameData.getInstance().mainMenu = mainMenu;
		GameData.getInstance().gameCursor = null;
		GameData.getInstance().dialogState = null;
		GameData.getInstance().camera = null;
		GameData.getInstance().phaseIndex = 1;
		GameHud.getInstance().updateAutoTarget();
	}

	/**
	 * Clears the whole selection along with the combat and counter state. Menu flags 5 and 8 are
	 * cleared first, while phaseIndex still names the old selection, when the open menu matches
	 * it: phase 2 with menuType -1, or phase 4 with menuType -2.
	 */
	public void resetMapState() {
		if (GameCanvas.getInstance().uiLayer != null) {
			if (GameData.getInstance().phaseIndex == 2 && MenuPanel.getInstance().menuType == -1) {
				ScreenManager.getInstance().clearFlag(5);
				ScreenManager.getInstance().clearFlag(8);
			} else if (GameData.getInstance().phaseIndex == 4 && MenuPanel.getInstance().menuType == -2) {
				ScreenManager.getInstance().clearFlag(5);
				ScreenManager.getInstance().clearFlag(8);
			}
		}
		// totalCount -1 is the no-selection value that other methods test.
		GameData.getInstance().totalCount = -1;
		GameData.getInstance().phaseIndex = 0;
		GameData.getInstance().gameCursor = null;
		GameData.getInstance().mainMenu = null;
		GameData.getInstance().dialogState = null;
		GameData.getInstance().camera = null;
		GameHud.getInstance().iconIndexes = null;
		this.inCombat = false;
		this.defeated = false;
		this.stepCount = 0;
		this.pathStep = 0;
		this.turnPoints = 0;
		this.attackBonus = 0;
		this.defenseBonus = 0;
		this.speedBonus = 0;
		GameHud.getInstance();
		GameHud.activeId = -1;
		GameHud.getInstance().updateAutoTarget();
	}

	/**
	 * The tables are checked in a fixed order, and the first hit wins: npcTable, questTable,
	 * itemTable, monsterTable, then mapTable. The counters handed on as attempts are reset in
	 * onMoveStart and resetMapState. speedBonus is shared by the last two tables.
	 */
	public boolean tryMove(final byte x, final byte y, final boolean byPixel, final boolean exactTile,
			final byte filter) {
		// Cleared first, so the only walk left afterwards is one set by this call.
		this.pendingTarget = null;
		this.pendingAction = 0;
		if (this.tryMoveToNpc(x, y, byPixel, exactTile, this.attackBonus, filter)) {
			++this.attackBonus;
			return true;
		}
		// Buildings take y before x, and their hits are not counted.
		if (this.tryMoveToItem((int) y, (int) x, byPixel, exactTile, filter)) {
			return true;
		}
		if (this.tryMoveToPortal(x, y, byPixel, exactTile, this.defenseBonus, filter)) {
			++this.defenseBonus;
			return true;
		}
		if (this.tryMoveToShop(x, y, byPixel, exactTile, this.speedBonus, filter)) {
			++this.speedBonus;
			return true;
		}
		if (this.tryMoveToMonster(x, y, byPixel, exactTile, this.speedBonus, filter)) {
			++this.speedBonus;
			return true;
		}
		return false;
	}

	/**
	 * Scans npcTable for a unit covering the point, skipping the hero itself and units with
	 * frameIndex 2. filter 0 takes any unit, 1 only dead ones and 2 only living ones.
	 */
	private boolean tryMoveToNpc(final int x, final int y, final boolean byPixel, final boolean exactTile,
			final byte attempt, final byte filter) {
		if (!GameMode.npcEnabled) {
			return false;
		}
		if (GameData.getInstance().npcTable != null && !GameData.getInstance().npcTable.isEmpty()
				&& GameData.getInstance().npcTable != null) {
			final Enumeration elements = GameData.getInstance().npcTable.elements();
			while (elements.hasMoreElements()) {
				final Unit unit = (Unit) elements.nextElement();
				final int roleId = unit.roleId;
				if (roleId != this.roleId && unit.frameIndex != 2
						&& this.inRange(x, y, unit.tileX, unit.tileY, unit.bodySize, unit.hitboxW, unit.hitboxH,
								byPixel, exactTile)
						&& (filter == 0 || (filter == 1 && unit.isDead) || (filter == 2 && !unit.isDead))) {
					// The unit already selected is acted on only when tapped (byPixel), which
					// reruns updateMenuState. Otherwise the scan moves past it, so a step never
					// re-selects the current target.
					if (GameData.getInstance().phaseIndex == 2 && roleId == GameData.getInstance().totalCount) {
						if (byPixel && GameData.getInstance().phaseIndex == 2
								&& roleId == GameData.getInstance().totalCount) {
							this.actedThisTurn = true;
							Hero.instance.updateMenuState();
							return true;
						}
						continue;
					}
					// Any other match becomes the new selection.
					this.moveToMonster((Role) unit);
					this.actedThisTurn = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scans questTable buildings. filter 0 or 3 accepts any building, 2 accepts only living ones,
	 * and 1 accepts none.
	 */
	private boolean tryMoveToItem(final int y, final int x, final boolean byPixel, final boolean exactTile,
			final byte filter) {
		if (GameData.getInstance().questTable != null && !GameData.getInstance().questTable.isEmpty()) {
			final Enumeration elements = GameData.getInstance().questTable.elements();
			while (elements.hasMoreElements()) {
				final Building building = (Building) elements.nextElement();
				final int roleId = building.roleId;
				if (this.inRange(x, y, building.tileX, building.tileY, building.bodySize, building.hitboxW,
						building.hitboxH, byPixel, exactTile)
						&& (filter == 0 || (filter == 2 && !building.isDead) || filter == 3)) {
					// A tap on the selected building acts when it is within reach 4, and otherwise
					// stores its tile as the walk target. A non-tap match on it ends the scan with
					// false.
					if (GameData.getInstance().phaseIndex == 1 && roleId == GameData.getInstance().totalCount) {
						if (byPixel && GameData.getInstance().phaseIndex == 1
								&& roleId == GameData.getInstance().totalCount) {
							this.actedThisTurn = true;
							if (this.canReachMonster(building, (byte) 4)) {
								Hero.instance.updateMenuState();
								return true;
							}
							this.pendingTarget = new byte[] { GameData.getInstance().mainMenu.tileX,
									GameData.getInstance().mainMenu.tileY };
							Hero.instance.pendingAction = 4;
							return true;
						}
						return false;
					}
					this.moveToItem(building);
					this.actedThisTurn = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scans itemTable bag actors that are opened; filter 2 matches none of them. A tap on the
	 * selected actor acts within reach 4 or stores a walk to it.
	 */
	private boolean tryMoveToShop(final int x, final int y, final boolean byPixel, final boolean exactTile,
			final byte attempt, final byte filter) {
		if (GameData.getInstance().itemTable != null && !GameData.getInstance().itemTable.isEmpty()) {
			final Enumeration elements = GameData.getInstance().itemTable.elements();
			while (elements.hasMoreElements()) {
				final BagActor bagActor = (BagActor) elements.nextElement();
				final int roleId = bagActor.roleId;
				if (this.inRange(x, y, bagActor.tileX, bagActor.tileY, bagActor.bodySize, bagActor.hitboxW,
						bagActor.hitboxH, byPixel, exactTile) && bagActor.opened && filter != 2) {
					if (GameData.getInstance().phaseIndex == 4 && roleId == GameData.getInstance().totalCount) {
						if (byPixel && GameData.getInstance().phaseIndex == 4
								&& roleId == GameData.getInstance().totalCount) {
							this.actedThisTurn = true;
							if (this.canReachMonster(bagActor, (byte) 4)) {
								Hero.instance.updateMenuState();
								return true;
							}
							this.pendingTarget = new byte[] { GameData.getInstance().gameCursor.tileX,
									GameData.getInstance().gameCursor.tileY };
							Hero.instance.pendingAction = 4;
							return true;
						}
						continue;
					}
					this.moveToNpc(bagActor);
					this.actedThisTurn = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Follows the same pattern for enabled cameras in monsterTable, selecting them as phase 5.
	 */
	private boolean tryMoveToMonster(final int x, final int y, final boolean byPixel, final boolean exactTile,
			final byte attempt, final byte filter) {
		if (GameData.getInstance().monsterTable != null && !GameData.getInstance().monsterTable.isEmpty()) {
			final Enumeration elements = GameData.getInstance().monsterTable.elements();
			while (elements.hasMoreElements()) {
				final Camera camera = (Camera) elements.nextElement();
				final int roleId = camera.roleId;
				if (this.inRange(x, y, camera.tileX, camera.tileY, camera.bodySize, camera.hitboxW, camera.hitboxH,
						byPixel, exactTile) && camera.enabled && filter != 2) {
					if (GameData.getInstance().phaseIndex == 5 && roleId == GameData.getInstance().totalCount) {
						if (byPixel && GameData.getInstance().phaseIndex == 5
								&& roleId == GameData.getInstance().totalCount) {
							this.actedThisTurn = true;
							if (this.canReachMonster(camera, (byte) 4)) {
								Hero.instance.updateMenuState();
								return true;
							}
							this.pendingTarget = new byte[] { GameData.getInstance().camera.tileX,
									GameData.getInstance().camera.tileY };
							Hero.instance.pendingAction = 4;
							return true;
						}
						continue;
					}
					this.moveToShop(camera);
					this.actedThisTurn = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scans mapTable marks, skipping those with frameIndex 2 or state 5. Both y values are moved
	 * down 4 tiles before the test, and filter works as in tryMoveToNpc.
	 */
	private boolean tryMoveToPortal(final int x, final int y, final boolean byPixel, final boolean exactTile,
			final byte attempt, final byte filter) {
		if (GameData.getInstance().mapTable != null && !GameData.getInstance().mapTable.isEmpty()) {
			final Enumeration elements = GameData.getInstance().mapTable.elements();
			while (elements.hasMoreElements()) {
				final Mark mark = (Mark) elements.nextElement();
				final int roleId = mark.roleId;
				if (mark.frameIndex != 2 && mark.state != 5
						&& this.inRange(x, y + 4, mark.tileX, (byte) (mark.tileY + 4), mark.bodySize, mark.hitboxW,
								mark.hitboxH, byPixel, exactTile)
						&& (filter == 0 || (filter == 2 && !mark.isDead) || (filter == 1 && mark.isDead))) {
					// Tapping the selected mark reruns updateMenuState and then tries an attack.
					// If the attack is refused, the walk target becomes the selected unit's tile,
					// with attackRange as the arrival range.
					if (GameData.getInstance().phaseIndex == 3 && roleId == GameData.getInstance().totalCount) {
						if (byPixel && GameData.getInstance().phaseIndex == 3
								&& roleId == GameData.getInstance().totalCount) {
							this.actedThisTurn = true;
							Hero.instance.updateMenuState();
							if (!this.tryAttackTarget()) {
								this.pendingTarget = new byte[] { GameData.getInstance().dialogState.tileX,
										GameData.getInstance().dialogState.tileY };
								Hero.instance.pendingAction = this.attackRange;
								return true;
							}
							return true;
						}
						continue;
					}
					this.moveToMonster(mark);
					this.actedThisTurn = true;
					return true;
				}
			}
		}
		return false;
	}

	// byPixel tests against the sprite box, exactTile against the tile, otherwise against the footprint plus one
	private boolean inRange(final int x, final int y, final byte targetX, final byte targetY, final byte size,
			final short width, final short height, final boolean byPixel, final boolean exactTile) {
		// Example for pixel mode: a target at (10, 10) with width 32 and height 48 accepts x from
		// 9 to 11 and y from 7 to 10. In the default mode, with ensureOdd(size) = 3, it accepts
		// targetX-2 to targetX+2 and the same span around targetY.
		if (byPixel) {
			if (x * 16 >= targetX * 16 - width / 2 && x * 16 <= targetX * 16 + width / 2 && y <= targetY
					&& y * 16 >= targetY * 16 - height) {
				return true;
			}
		} else if (exactTile) {
			if (x == targetX && y == targetY) {
				return true;
			}
		} else if (x >= targetX - Role.ensureOdd(size) / 2 - 1 && x <= targetX + Role.ensureOdd(size) / 2 + 1
				&& y >= targetY - Role.ensureOdd(size) / 2 - 1 && y <= targetY + Role.ensureOdd(size) / 2 + 1) {
			return true;
		}
		return false;
	}

	/**
	 * Tests a straight, symmetric route from the hero to the target rather than searching for one.
	 * It walks toward the midpoint, takes the odd leftover step, then replays the first half's
	 * moves in mirror order. Each column of the target's footprint, from targetX to
	 * targetX+size-1, is tried in turn, and a size of 0 returns false.
	 */
	private boolean findPath(final byte targetX, final byte targetY, final byte size) {
		for (byte offset = 0; offset < size; offset++) {
			boolean clear = true;
			byte x = this.tileX;
			byte y = this.tileY;
			final byte goalX = (byte) (targetX + offset);
			final byte goalY = targetY;
			// Example: hero (0, 0) and goal (5, 2) give halves 2 and 1 with leftovers 1 and 0, so
			// steps is 2 and the midpoint is (2, 1). The first half moves (1, 1) then (1, 0), the
			// leftover (1, 0) reaches (3, 1), and the replay adds (1, 0) and (1, 1) to end at (5,
			// 2).
			final byte halfX = (byte) ((goalX - x) / 2);
			final byte restX = (byte) ((goalX - x) % 2);
			final byte halfY = (byte) ((goalY - y) / 2);
			final byte restY = (byte) ((goalY - y) % 2);
			// steps is the longer half-distance, so every first-half step still moves along that
			// axis and records a direction.
			final byte steps = (byte) Math.abs(Math.abs(halfX) >= Math.abs(halfY) ? (int) halfX : (int) halfY);
			final byte midX = (byte) (halfX + x);
			final byte midY = (byte) (halfY + y);
			this.pathDirs = new byte[steps];
			for (byte step = 0; step < steps; step++) {
				int dx = 0;
				int dy = 0;
				if (x > midX) {
					dx = -1;
				} else if (x < midX) {
					dx = 1;
				}
				if (y > midY) {
					dy = -1;
				} else if (y < midY) {
					dy = 1;
				}
				if (!this.canStepTo(x, y, (byte) dx, (byte) dy)) {
					clear = false;
					break;
				}
				x += dx;
				y += dy;
				this.recordPathStep((byte) (steps - step - 1), (byte) dx, (byte) dy);
			}
			// true is returned once the first half and the leftover step pass; a blocked replay
			// step only stops the position from advancing. A blocked leftover step moves on to the
			// next column.
			if (clear) {
				if (restX != 0 || restY != 0) {
					if (!this.canStepTo(x, y, restX, restY)) {
						continue;
					}
					x += restX;
					y += restY;
				}
				// second half: replay the recorded directions in reverse order
				for (byte step = 0; step < steps; step++) {
					int dx = 0;
					int dy = 0;
					if (this.pathDirs[step] == 0) {
						dy = -1;
					} else if (this.pathDirs[step] == 1) {
						dx = 1;
						dy = -1;
					} else if (this.pathDirs[step] == 2) {
						dx = 1;
					} else if (this.pathDirs[step] == 3) {
						dx = 1;
						dy = 1;
					} else if (this.pathDirs[step] == 4) {
						dy = 1;
					} else if (this.pathDirs[step] == 5) {
						dx = -1;
						dy = 1;
					} else if (this.pathDirs[step] == 6) {
						dx = -1;
					} else if (this.pathDirs[step] == 7) {
						dx = -1;
						dy = -1;
					}
					if (!this.canStepTo(x, y, (byte) dx, (byte) dy)) {
						clear = false;
					}
					if (clear) {
						x += dx;
						y += dy;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Codes a unit move as 0 for (0, -1), then 1 (1, -1), 2 (1, 0), 3 (1, 1), 4 (0, 1), 5 (-1, 1),
	 * 6 (-1, 0) and 7 (-1, -1); findPath replays the same table.
	 */
	private void recordPathStep(final byte index, final byte dx, final byte dy) {
		if (dx == 0) {
			if (dy == 1) {
				this.pathDirs[index] = 4;
			} else if (dy == -1) {
				this.pathDirs[index] = 0;
			}
		} else if (dx == 1) {
			if (dy == 1) {
				this.pathDirs[index] = 3;
			} else if (dy == -1) {
				this.pathDirs[index] = 1;
			} else if (dy == 0) {
				this.pathDirs[index] = 2;
			}
		} else if (dx == -1) {
			if (dy == 1) {
				this.pathDirs[index] = 5;
			} else if (dy == -1) {
				this.pathDirs[index] = 7;
			} else if (dy == 0) {
				this.pathDirs[index] = 6;
			}
		}
	}

	/**
	 * A move passes when at least one of its nonzero axes leads to a tile that WorldMap.isInside
	 * accepts, and a diagonal also needs its target tile accepted. A diagonal may therefore pass
	 * with one side tile refused, but not with both refused, and a zero move always fails.
	 */
	private boolean canStepTo(final byte x, final byte y, final byte dx, final byte dy) {
		boolean horizontalOpen = true;
		boolean verticalOpen = true;
		if (dx != 0) {
			if (!WorldMap.getInstance().isInside(x + dx, y)) {
				horizontalOpen = false;
			}
		} else {
			horizontalOpen = false;
		}
		if (dy != 0) {
			if (!WorldMap.getInstance().isInside(x, y + dy)) {
				verticalOpen = false;
			}
		} else {
			verticalOpen = false;
		}
		if (!horizontalOpen && !verticalOpen) {
			return false;
		}
		if (dx != 0 && dy != 0 && !WorldMap.getInstance().isInside(x + dx, y + dy)) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the body size made odd by Role.ensureOdd, unlike canCastOnTarget.
	 */
	public boolean canReachMonster(final Role role, final byte range) {
		return this.inMoveRange(role.tileX, role.tileY, range, Role.ensureOdd(role.bodySize));
	}

	/**
	 * Circle test on tiles. Range 0 accepts everything; otherwise the squared distance must not
	 * exceed (range + size/2) squared. Example: range 4 and size 3 give a bound of 25, so a target
	 * 3 across and 4 down is in range, while one 5 across and 1 down is not.
	 */
	public boolean inMoveRange(final byte x, final byte y, final byte range, final byte size) {
		if (range == 0) {
			return true;
		}
		final byte tx = this.tileX;
		final byte ty = this.tileY;
		if (NumberUtil.power(tx - x, 2) + NumberUtil.power(ty - y, 2) <= NumberUtil.power(range + size / 2, 2)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns codes for tryAttackTarget: 0 can attack, 1 out of attackRange, 2 no clear straight
	 * line, 5 nothing attackable selected. Only a phase 2 or 3 selection with isHidden set can
	 * yield 0, 1 or 2.
	 */
	private byte getAttackStatus() {
		if (GameData.getInstance().totalCount > 0
				&& (GameData.getInstance().phaseIndex == 2 || GameData.getInstance().phaseIndex == 3)) {
			if (!GameData.getInstance().dialogState.isHidden) {
				return 5;
			}
			if (!this.inMoveRange(GameData.getInstance().dialogState.tileX, GameData.getInstance().dialogState.tileY,
					this.attackRange, GameData.getInstance().dialogState.bodySize)) {
				return 1;
			}
			if (!this.findPath(GameData.getInstance().dialogState.tileX, GameData.getInstance().dialogState.tileY,
					GameData.getInstance().dialogState.bodySize)) {
				return 2;
			}
			// pathDirs is released after a successful check.
			this.pathDirs = null;
			return 0;
		}
		return 5;
	}

	/**
	 * Starts one attack on the selected unit when actionTimer has run out and the unit is not in
	 * state 5. Success queues a type-2 task facing the unit and reloads both timers. Out of range,
	 * it only stores a walk and raises paintDirty, leaving the caller to start the walk; other
	 * codes show a bubble.
	 */
	public boolean tryAttackTarget() {
		if (GameData.getInstance().dialogState == null || this.actionTimer > 0) {
			return false;
		}
		if (GameData.getInstance().dialogState.state == 5) {
			return false;
		}
		final byte attackStatus = this.getAttackStatus();
		if (attackStatus == 0) {
			this.warningTimer = 500;
			this.addTask((byte) 2, GameHud.getInstance().pickDirection(this.tileX, this.tileY,
					this.bodySize, GameData.getInstance().dialogState.tileX,
					GameData.getInstance().dialogState.tileY, GameData.getInstance().dialogState.bodySize));
			this.actionTimer = this.spawnDelay;
			return true;
		}
		if (attackStatus == 1) {
			GameConfig.paintDirty = true;
			Hero.instance.pendingTarget = new byte[] { GameData.getInstance().dialogState.tileX,
					GameData.getInstance().dialogState.tileY };
			Hero.instance.pendingAction = this.attackRange;
			return false;
		}
		if (attackStatus == 2) {
			GameHud.getInstance().showBubble(this.textBlocked);
			return false;
		}
		if (attackStatus == 3) {
			GameHud.getInstance().showBubble(this.textOccupied);
			return false;
		}
		if (attackStatus == 4) {
			GameHud.getInstance().showBubble(this.textOutOfRange);
			return false;
		}
		if (attackStatus == 5) {
			GameHud.getInstance().showBubble(this.textUnreachable);
			return false;
		}
		return false;
	}

	/**
	 * Returns the hero to a blank state. Unsent steps are dropped rather than flushed, tasks and
	 * hit and buff displays are cleared, the hero is made idle, and the selection and autoTarget
	 * are removed.
	 */
	public void resetHero() {
		this.moveTimer = 0;
		this.actionQueue.removeAllElements();
		this.clearTasks();
		if (this.state != 0 || this.state != 5) {
			this.startIdle(this.direction);
		}
		this.stepCounts.clear();
		this.hitValues = null;
		this.hitTypes = null;
		this.buffValues = null;
		this.spriteIdA = -1;
		this.spriteIdB = -1;
		this.selectedSlot = -1;
		this.resetMapState();
		this.autoTarget = null;
	}

	/**
	 * Draws buff icons in one row at y and debuff icons in a row 9 pixels lower, each slot 9
	 * pixels wide whether drawn or not. Row columns are 1 remaining time, 2 state id and 3 total
	 * time, and entries with a total of 0 are skipped.
	 */
	public void drawStatusBars(final Graphics graphics, final short x, final short y) {
		if (this.buffs != null) {
			int iconX = x;
			graphics.setColor(10309913);
			for (int i = 0; i < this.buffNames.length; ++i) {
				// With more than 5000 ms left the icon shows steadily; below that it blinks, shown
				// in two of every three 300 ms windows. Example: 4200 / 300 = 14 and 14 % 3 = 2,
				// so it is hidden, while 4500 gives 15 and is shown.
				if ((this.buffs[i][1] > 5000 || this.buffs[i][1] / 300 % 3 < 2) && this.buffs[i][3] != 0) {
					final short stateId = (short) this.buffs[i][2];
					final Image image = GameHud.getInstance().getStateImage(stateId);
					if (image != null) {
						// Anchor 20 is Graphics.TOP | Graphics.LEFT.
						DrawUtil.drawImage(image, iconX, y, 20);
					}
					if (this.buffs[i][1] != 0) {
						// Shades the used part of the icon from the top. 3000 ms left of 12000
						// gives filled 2, so a band 6 pixels high is drawn from yPositions, which
						// needs at least 8 × (8 − filled) values.
						final int filled = this.buffs[i][1] * 8 / this.buffs[i][3];
						graphics.drawRGB(GameData.getInstance().yPositions, 0, 8, iconX, y, 8, 8 - filled, true);
					}
					graphics.drawRect(iconX - 1, y - 1, 9, 9);
				}
				iconX += 9;
			}
		}
		if (this.debuffs != null) {
			final short rowY = (short) (y + 9);
			int iconX = x;
			graphics.setColor(10309913);
			for (int j = 0; j < this.debuffNames.length; ++j) {
				if ((this.debuffs[j][1] > 5000 || this.debuffs[j][1] / 300 % 3 < 2) && this.debuffs[j][3] != 0) {
					final short stateId = (short) this.debuffs[j][2];
					DrawUtil.drawImage(GameHud.getInstance().getStateImage(stateId), iconX, rowY, 20);
					if (this.debuffs[j][1] != 0) {
						final int filled = this.debuffs[j][1] * 8 / this.debuffs[j][3];
						graphics.drawRGB(GameData.getInstance().yPositions, 0, 8, iconX, rowY, 8, 8 - filled, true);
					}
					graphics.drawRect(iconX - 1, rowY - 1, 9, 9);
				}
				iconX += 9;
			}
		}
	}

	/**
	 * Converts the world pixel position to a screen position by subtracting the map origin.
	 * drawHpBar and drawMpBar use the same position moved 14 right and 10 up.
	 */
	public void drawName(final Graphics graphics) {
		this.drawWithOffset(graphics, this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX,
				this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY);
	}

	public void drawHpBar(final Graphics graphics) {
		this.drawHitTextsAt(graphics, this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX + 14,
				this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - 10);
	}

	public void drawMpBar(final Graphics graphics) {
		this.drawDebuffTexts(graphics, this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX + 14,
				this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - 10);
	}

	/**
	 * Places the hero on a tile without a step animation and recomputes the pixel position. A
	 * nearby building type, when nonzero, becomes the facing direction, and an idle hero restarts
	 * its idle state to show it.
	 */
	public void setTilePosition(final byte tileX, final byte tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.pixelX = this.getPixelX();
		this.pixelY = this.getPixelY();
		final byte buildingType = WorldMap.getInstance().findNearbyBuildingType(this.tileX, this.tileY);
		if (buildingType != 0) {
			this.direction = buildingType;
		}
		if (this.state == 0) {
			this.startIdle(this.direction);
		}
	}

	/**
	 * Draws the text above the hero for the given mode, 8 pixels above the sprite or 33 with a
	 * wide label; anchor 33 is Graphics.HCENTER | Graphics.BOTTOM. When not busy, the tag line
	 * goes one font height higher, mode 4 draws an expAmount bar against maxHp, and modes other
	 * than GameMode.itemKind draw the name and subtitle. A busy hero shows a caption instead,
	 * chosen by whether mode is even.
	 */
	public void drawLabel(final Graphics graphics, final byte mode) {
		if (this.lastDir != mode) {
			this.updateDirection(mode);
		}
		int offset = 8;
		if (this.hasWideLabel()) {
			offset = 33;
		}
		if (!this.busy) {
			if (this.tag != null && !this.tag.equals("")) {
				TextUtil.drawShadowText(graphics,
						"<" + this.tag + ">" + this.titleText,
						this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX,
						this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - offset
								- GameConfig.fontHeight,
						Drawable.nameColors[0], Drawable.nameColors[1], 33);
			}
			if (mode == 4) {
				GameHud.getInstance().drawProgressBar(graphics,
						this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX,
						this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - offset, this.expAmount,
						this.maxHp, 516456, 429586);
			} else if (mode != GameMode.itemKind) {
				TextUtil.drawShadowText(graphics, this.roleName + this.subtitle,
						this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX,
						this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - offset, 15326509, 7290894,
						33);
			}
		} else if (mode % 2 == 0) {
			super.drawCaption(graphics, this.frameEven, 15326509);
		} else {
			super.drawCaption(graphics, this.displayName, 16777215);
		}
	}

	/**
	 * Drops the selection before the title changes and refreshes the auto target afterwards.
	 */
	public void setTitle(final String title) {
		this.resetMapState();
		super.setTitle(title);
		GameHud.getInstance().updateAutoTarget();
	}

	/**
	 * Negative slots also land in lastSkillSlot.
	 */
	public void setFacing(final byte slot) {
		if (slot > 7) {
			this.lastTargetSlot = slot;
		} else {
			this.lastSkillSlot = slot;
		}
	}
}
