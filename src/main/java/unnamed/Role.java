/*
 * Keeps the tile and pixel position, task queue, state machine, skills, buffs and floating combat
 * texts of one entity on the map. Tasks are queued as three-byte records {taskId, data, flag}.
 * tick pops one task only while actionPending is set, hands it to a start method that changes
 * state, runs the handler for the current state, then ages buffs and reacts to the role entering
 * or leaving the camera view. updateAll advances the sprite that draw shows, advances skills and
 * prunes expired floating texts. Skills sit in two Hashtables keyed by keyOf(skillId), and
 * removeSkill drops an entry from both. Buffs and debuffs are parallel int and String row arrays
 * that are grown and shrunk by copying; many empty protected hooks are left for subclasses to
 * fill.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Role {
   /**
    * Shared string table read from "ORoleDict.bin"; getDictName picks entries from it by type, and
    * removeSkill puts entry 0 at the start of its log line.
    */
   static StringTable roleDict = new StringTable("ORoleDict.bin");
   public int uid;
   public int roleId;
   public int groupId;
   public short picId;
   public short animId;
   public String folder;
   public int pictureType;
   public short basePicId;
   public short baseAnimId;
   /**
    * loadPicture reloads the body sprite only while both picReady and picDirty are set, and clears
    * both once a load succeeds.
    */
   public boolean picReady = false;
   public boolean picDirty = false;
   public String displayName = "";
   public String subtitle = "";
   public byte bodySize = 3;
   public byte roleType;
   public byte tileX;
   public byte tileY;
   /**
    * getPixelY subtracts this many tiles, so a taller role is anchored higher on screen than its
    * tile.
    */
   public byte heightTiles;
   public Hashtable attributes = new Hashtable(2);
   /**
    * Pixel centre of the role: init and setTile derive it from the tile, and movement then changes
    * it a few pixels per frame.
    */
   public short pixelX;
   public short pixelY;
   public short hitboxW;
   public short hitboxH;
   /**
    * Facing and step direction as startMove reads it: 1 is y-1, 2 is y+1, 3 is x-1 and 4 is x+1;
    * toIndex maps it to 0..3 for the frame lookups.
    */
   public byte direction;
   /**
    * Data byte of the last popped task. popTask sets it to the current direction when the queue is
    * empty, and snapToTile reads it as the target tile X.
    */
   public byte targetX;
   public byte actionType;
   /**
    * Flag byte of the last popped task: a value of 1 makes refreshSprites restart the frame, and
    * task 7 carries its target tile Y here; tick clears it after dispatch.
    */
   public byte actionFlag;
   /**
    * Current state for tick's handler switch: -1 parks the role (nothing drawn or animated), 0
    * idle, 1 moving, 2 attacking, 4 casting; 3, 5 and 6 go to subclass hooks.
    */
   public byte state = 0;
   public byte prevState;
   public byte subState;
   /**
    * Gate for the queue: tick pops the next task only while this is true; popTask clears it, and
    * each start or finish step sets it again once the role may take a new task.
    */
   public boolean actionPending;
   protected byte stepCount;
   public boolean inScene = false;
   public boolean pendingSend = false;
   /**
    * True only when startMove actually changed the tile; continueMove shifts pixels only in that
    * case.
    */
   protected boolean didMove;
   /**
    * Queue of byte[3] records {taskId, data, flag}; enqueueTask appends, insertTaskFront prepends
    * and popTask takes from the front.
    */
   public Vector actionQueue = new Vector();
   /**
    * Frames since startCast, and the frame count isStepDone compares with stepLimit; in state 5
    * the drawing switches from body to weapon sprite once it passes 5.
    */
   public byte stepIndex;
   public short stepLimit;
   /**
    * One-shot frame count for the next step: startMove copies it into moveFrames and clears it, so
    * only the first step after moveTo uses it.
    */
   public byte moveDelay;
   /**
    * Pixels still to travel in the current step; startMove sets it to 16, one tile, and
    * continueMove uses it up.
    */
   protected byte moveStep;
   public short cooldownTicks;
   /**
    * Active skills by keyOf(skillId) to their ItemRef; skillSprites holds the matching sprites
    * under the same keys.
    */
   public Hashtable skills = new Hashtable(1);
   public Hashtable skillSprites = new Hashtable();
   public ItemRef currentSkill;
   public byte moveMode;
   public short spriteOffsetX;
   public short spriteOffsetY;
   /**
    * Frames a one-tile step lasts; continueMove spreads moveStep over them.
    */
   public byte moveFrames;
   public byte colorIndex;
   public short level;
   public boolean selected;
   public boolean highlighted;
   /**
    * One row per buff, capped at 8: [id, remaining time, icon id, duration (or 1 when the duration
    * is 0), source, extra]; rows are matched by id and source together.
    */
   public int[][] buffs;
   /**
    * Row i holds {name, description} for buffs row i and is resized together with it.
    */
   public String[][] buffNames;
   public int[][] debuffs;
   public String[][] debuffNames;
   public int hp;
   public int maxHp;
   public int mp;
   public int maxMp;
   public short rage;
   public String remark;
   public String titleText = "";
   public String description;
   public String guildName;
   public String teamName;
   public byte faction;
   public byte rank;
   public boolean isFrozen;
   public byte vipLevel;
   /**
    * Five slots for damage numbers; a slot whose hitTypes entry is 0 is free, and updateAll nulls
    * both arrays when any hit text expires.
    */
   public int[] hitValues;
   public byte[] hitTypes;
   public int[] buffValues;
   public int[] debuffValues;
   public byte frameIndex = -1;
   public byte extraFrame = -1;
   public boolean initialized;
   public boolean dirty;
   public byte[] skillIds;
   public String roleName;
   public byte markType = -1;
   public byte color;
   /**
    * Frame ids chosen by refreshFrames from state and direction; -1 means that sprite is neither
    * drawn nor animated.
    */
   public int bodyFrame = -1;
   public int weaponFrame = -1;
   public Sprite bodySprite;
   public Sprite weaponSprite;
   public Sprite effectSprite = null;
   /**
    * Frame of effectSprite; refreshFrames and updateAll set it from getTier(level).
    */
   public int effectFrame;
   public String[] labels;
   /**
    * Cycles through nextCounter, running 1..50 and then back to 0.
    */
   public byte counter;
   /**
    * System time in milliseconds cut to int; updateSkillTimers measures elapsed time from it on
    * each call.
    */
   public int lastTickTime;
   public Sprite levelUpEffect;
   /**
    * Number of roles holding a level-up effect, counted up by showLevelUp and down by hideLevelUp
    * but never below 0.
    */
   public static byte levelUpRefs = 0;
   public Sprite transportEffect;
   public static byte transportRefs = 0;
   /**
    * Passed to each new FloatingText as its start offset.
    */
   public int textOffsetX = 0;
   public int textOffsetY = -40;
   /**
    * Created by init; the draw*Texts methods use these vectors without a null check, so init must
    * run first.
    */
   public Vector hitTexts;
   public Vector buffTexts;
   public Vector debuffTexts;
   /**
    * Drawn and listed only while set; the server hides and shows entities through it.
    */
   public boolean visible = true;
   public boolean isDead;
   public boolean isHidden;
   public boolean hidden;
   public boolean active;
   public boolean friendly;
   public boolean alert;
   public boolean blocking;
   public String title = "";
   public String label = "";
   public String tag = "";
   public int expAmount;
   public String pendingDialog = "";
   public byte targetDir = -1;

   /**
    * Must run before the role is drawn: drawWithOffset does nothing until initialized is set, and
    * the floating-text vectors exist only after this call.
    */
   public void init(byte newTileX, byte newTileY) {
      this.tileX = newTileX;
      this.tileY = newTileY;
      this.pixelX = this.getPixelX();
      this.pixelY = this.getPixelY();
      this.initialized = true;
      this.hitTexts = new Vector();
      this.buffTexts = new Vector();
      this.debuffTexts = new Vector();
   }

   /**
    * True once stepIndex has gone past stepLimit, for example at 4 when the limit is 3.
    */
   public boolean isStepDone() {
      return this.stepIndex > this.stepLimit;
   }

   /**
    * Called once per frame for each skill by updateSkills; isSkillReady compares the count with
    * counterLimit.
    */
   public void onSkillUsed(ItemRef itemRef) {
      if (itemRef != null) {
         itemRef.counter++;
      }
   }

   /**
    * Restarts the skill's frame counter and sets its limit to sprite step × frames through
    * calcSkillOffset. With no sprite the limit is 0, so the skill is ready at once; with frames -1
    * the limit is -1, so it never becomes ready. Returns false in every case.
    */
   public boolean startSkill(ItemRef itemRef, int frames) {
      if (itemRef != null) {
         itemRef.counter = 0;
         itemRef.counterLimit = (short)this.calcSkillOffset(this.keyOf(itemRef.skillId), frames);
      }

      return false;
   }

   /**
    * A null item or a limit of -1 gives false; otherwise it is ready once counter reaches
    * counterLimit.
    */
   public boolean isSkillReady(ItemRef itemRef) {
      if (itemRef != null) {
         if (itemRef.counterLimit == -1) {
            return false;
         }

         if (itemRef.counter >= itemRef.counterLimit) {
            return true;
         }
      }

      return false;
   }

   /**
    * Normal enqueue with flag 0; dropped while the role is parked unless the task id is 5 or 7.
    */
   public void addTask(byte taskId, byte data) {
      this.enqueueTask(taskId, data, (byte)0, false);
   }

   public void addTaskForced(byte taskId, byte data, byte flag) {
      this.enqueueTask(taskId, data, flag, true);
   }

   /**
    * While the role is parked (state -1), only forced tasks and task ids 5 and 7 get into the
    * queue, and all others are silently dropped; otherwise the record goes to the back.
    */
   public void enqueueTask(byte taskId, byte data, byte flag, boolean force) {
      boolean canQueue = true;
      if (this.state == -1) {
         canQueue = false;
         if (force) {
            canQueue = true;
         } else if (taskId == 5 || taskId == 7) {
            canQueue = true;
         }
      }

      if (canQueue) {
         this.actionQueue.addElement(new byte[]{taskId, data, flag});
      }

   }

   /**
    * The index moves forward only when nothing was removed, so two matching tasks side by side are
    * both removed; it locks the vector while it scans.
    */
   public void removeTasks(byte taskId) {
      synchronized(this.actionQueue) {
         if (!this.actionQueue.isEmpty()) {
            int i = 0;

            while(i < this.actionQueue.size()) {
               byte[] task = (byte[])this.actionQueue.elementAt(i);
               if (task[0] == taskId) {
                  this.actionQueue.removeElementAt(i);
               } else {
                  ++i;
               }
            }
         }

      }
   }

   public void pushTask(byte taskId, byte data) {
      this.insertTaskFront(taskId, data, (byte)0);
   }

   /**
    * The task runs before everything already queued.
    */
   public void insertTaskFront(byte taskId, byte data, byte flag) {
      this.actionQueue.insertElementAt(new byte[]{taskId, data, flag}, 0);
   }

   /**
    * Resets actionType, targetX and actionFlag to "idle facing the current direction" before
    * looking at the queue, so callers see those defaults when it returns false. On success it
    * clears actionPending, so only one task starts until the new action sets it again.
    */
   public boolean popTask() {
      this.actionType = 0;
      this.targetX = this.direction;
      this.actionFlag = 0;
      if (!this.actionQueue.isEmpty()) {
         this.actionPending = false;
         byte[] task = (byte[])this.actionQueue.firstElement();
         this.actionType = task[0];
         this.targetX = task[1];
         this.actionFlag = task[2];
         this.actionQueue.removeElementAt(0);
         return true;
      } else {
         return false;
      }
   }

   public boolean hasTask(byte taskId) {
      for(int i = 0; i < this.actionQueue.size(); ++i) {
         if (taskId == ((byte[])this.actionQueue.elementAt(i))[0]) {
            return true;
         }
      }

      return false;
   }

   public boolean isFlagSet() {
      return this.actionFlag == 1;
   }

   public void clearTasks() {
      if (!this.actionQueue.isEmpty()) {
         this.actionQueue.removeAllElements();
      }

   }

   /**
    * Tile coordinates are bytes and wrap on overflow.
    */
   protected void moveTile(int dx, int dy) {
      this.tileX = (byte)(this.tileX + dx);
      this.tileY = (byte)(this.tileY + dy);
   }

   /**
    * Runs the engine step before the subclass hook, so onTick sees the state tick left.
    */
   public void update(int tick) {
      this.tick(tick);
      this.onTick(tick);
   }

   /**
    * Order matters: first at most one queued task is popped and started, then the handler of the
    * state that results runs in the same call, then timers are aged. actionFlag is cleared after
    * dispatch, so the flag only affects the start method that just ran; task 7 reads it as a Y
    * coordinate before that.
    */
   public void tick(int tick) {
      if (this.actionPending && this.popTask()) {
         switch (this.actionType) {
            case -1:
               this.stopAction();
               break;
            case 0:
               this.startIdle(this.targetX);
               break;
            case 1:
               this.startMove(this.targetX);
               break;
            case 2:
               this.startAttack(this.targetX);
               break;
            case 3:
               this.onTask(this.targetX);
               break;
            case 4:
               this.startCast(this.targetX);
               break;
            case 5:
               Logger.getInstance().log("Pop Task dead");
               this.onOther(this.targetX);
               break;
            case 6:
               this.onFinish(this.targetX);
               break;
            case 7:
               this.snapToTile();
               break;
            default:
               break;
         }

         this.actionFlag = 0;
      }

      // Runs on every call, whether or not a task was popped.
      switch (this.state) {
         case -1:
            this.onIdle();
            break;
         case 0:
            this.idleTick();
            break;
         case 1:
            this.continueMove();
            break;
         case 2:
            this.checkActionDone();
            break;
         case 3:
            this.onAttack();
            break;
         case 4:
            this.updateSkillTimers();
            break;
         case 5:
            this.onHit();
            break;
         case 6:
            this.onDie();
            break;
         default:
            break;
      }

      this.updateBuffs(tick);
   }

   /**
    * Positive timers drop by tick; a timer that reaches exactly 0 becomes -1, and a negative one
    * makes its row the single row removed in this call. With 300 left and tick 100 the row goes
    * 200, 100, -1 and is removed on the next call. A timer of 0 is never changed here.
    */
   private void updateBuffs(int tick) {
      if (this.buffs != null) {
         int buffId = -1;
         int buffSource = -1;

         for(int i = 0; i < this.buffs.length; ++i) {
            if (this.buffs[i][1] > 0) {
               this.buffs[i][1] -= tick;
               if (this.buffs[i][1] == 0) {
                  this.buffs[i][1] = -1;
               }
            } else if (this.buffs[i][1] < 0) {
               buffId = this.buffs[i][0];
               buffSource = this.buffs[i][4];
               break;
            }
         }

         if (buffId != -1) {
            this.removeBuff(buffId, buffSource);
         }
      }

      if (this.debuffs != null) {
         int buffId = -1;
         int buffSource = -1;

         for(int i = 0; i < this.debuffs.length; ++i) {
            if (this.debuffs[i][1] > 0) {
               this.debuffs[i][1] -= tick;
               if (this.debuffs[i][1] == 0) {
                  this.debuffs[i][1] = -1;
               }
            } else if (this.debuffs[i][1] < 0) {
               buffId = this.debuffs[i][0];
               buffSource = this.debuffs[i][4];
               break;
            }
         }

         if (buffId != -1) {
            this.removeDebuff(buffId, buffSource);
         }
      }

      // With GameConfig.speed 1, a parked role that comes into view gets a forced idle task with
      // flag 1, so its frame restarts. A role that leaves view drops its queue and gets a stop
      // task, plus a task 5 after it if it was in state 5.
      this.onUpdate(tick);
      if (GameConfig.speed == 1 && this.state == -1 && WorldMap.getInstance().isEntityVisible(this)) {
         if (GameConfig.dirty) {
            String ss = new StringBuffer().append("Enter Camera: id/name/nick/pic/anu").append(this.roleId).append(this.roleName).append(this.displayName).append(this.picId).append("/").append(this.animId).toString();
            Logger.getInstance().log(ss);
         }

         if (this.state != 5) {
            this.addTaskForced((byte)0, this.direction, (byte)1);
         }
      }

      if (GameConfig.speed == 1 && this.state != -1 && !WorldMap.getInstance().isEntityVisible(this)) {
         if (GameConfig.dirty) {
            String ss = new StringBuffer().append("Leave Camera: id/name/nick/pic/anu").append(this.roleId).append(this.roleName).append(this.displayName).append(this.picId).append("/").append(this.animId).toString();
            Logger.getInstance().log(ss);
         }

         this.clearTasks();
         this.addTask((byte)-1, this.direction);
         if (this.state == 5) {
            this.addTask((byte)5, this.direction);
         }
      }

   }

   /**
    * Converts the map pixel position to screen coordinates with the map scroll in GameData.
    */
   public void draw(Graphics g) {
      int offX = this.pixelX - GameData.getInstance().mapX;
      int offY = this.pixelY - GameData.getInstance().mapY;
      this.drawWithOffset(g, offX, offY);
   }

   /**
    * Draws nothing while parked or before init. In state 5 the body sprite is shown for the first
    * 5 steps and the weapon sprite after them; skill sprites are drawn last, on top.
    */
   public void drawWithOffset(Graphics g, int offX, int offY) {
      if (this.state != -1 && this.initialized) {
         if (this.effectSprite != null) {
            this.effectSprite.drawFrame(g, this.effectFrame, 0, offX, offY);
         }

         if (this.state == 5) {
            if (this.stepIndex <= 5) {
               if (this.bodySprite != null && this.bodyFrame != -1) {
                  this.bodySprite.draw(g, offX, offY);
               }
            } else if (this.weaponSprite != null && this.weaponFrame != -1) {
               this.weaponSprite.draw(g, offX, offY);
            }
         } else if (this.bodySprite != null && this.bodyFrame != -1) {
            this.bodySprite.draw(g, offX, offY);
         }

         this.drawSkillSprites(g, offX, offY);
      }
   }

   /**
    * Skills with no entry in skillSprites (those of roleType 2 roles) are skipped.
    */
   public void drawSkillSprites(Graphics g, int offX, int offY) {
      if (this.skills != null && !this.skills.isEmpty()) {
         Enumeration it = this.skills.elements();

         while(it.hasMoreElements()) {
            String key = this.keyOf(((ItemRef)it.nextElement()).skillId);
            Sprite sprite = (Sprite)this.skillSprites.get(key);
            if (sprite != null) {
               sprite.draw(g, offX, offY);
            }
         }
      }

   }

   /**
    * The skill id as text goes through roleKey, so each role gets its own keys for the same skill.
    */
   public String keyOf(int id) {
      return this.roleKey(new StringBuffer().append(id).append("").toString());
   }

   /**
    * ImageLoader.resolvePath combines the role id as text with the name to make the key.
    */
   public String roleKey(String name) {
      return ImageLoader.resolvePath(new StringBuffer().append(this.roleId).append("").toString(), name);
   }

   /**
    * Each frame every skill's counter goes up by one. For passive skills (skillType 1) on roles
    * whose roleType is not 2, the cooldown drops by the canvas frame delta and stops at 0, the
    * sprite advances, and the skill is reset and removed once its sprite has finished.
    */
   public void updateSkills() {
      if (this.skills != null && !this.skills.isEmpty()) {
         Enumeration it = this.skills.elements();

         while(it.hasMoreElements()) {
            ItemRef itemRef = (ItemRef)it.nextElement();
            if (itemRef != null) {
               this.onSkillUsed(itemRef);
               if (this.isPassive(itemRef) && this.roleType != 2) {
                  this.keyOf(itemRef.skillId);
                  itemRef.cooldownTime -= GameCanvas.getInstance().frameDelta;
                  if (itemRef.cooldownTime < 0L) {
                     itemRef.cooldownTime = 0L;
                  }

                  String key = this.keyOf(itemRef.skillId);
                  Sprite sprite = (Sprite)this.skillSprites.get(key);
                  if (sprite == null) {
                     continue;
                  }

                  sprite.update();
                  if (this.isSkillActive(key)) {
                     this.resetSprite(key);
                     this.removeSkill(this.keyOf(itemRef.skillId));
                  }
               }
            }
         }
      }

   }

   /**
    * Removes every skill whose skillType is 0.
    */
   public void removeSkills() {
      this.removeSkillsOfType((byte)0);
   }

   /**
    * Type 2 counts as every type in removeSkillsOfType, so the first call empties the map and the
    * second finds nothing left.
    */
   public void resetSkills() {
      this.removeSkillsOfType((byte)2);
      this.removeSkills();
   }

   /**
    * A type of 2 matches every skill; any other type matches only skills with that skillType.
    */
   public void removeSkillsOfType(byte type) {
      if (this.skills != null) {
         Enumeration it = this.skills.elements();

         while(it.hasMoreElements()) {
            ItemRef itemRef = (ItemRef)it.nextElement();
            String key = this.keyOf(itemRef.skillId);
            if (type == 2 || itemRef.skillType == type) {
               this.removeSkill(key);
            }
         }
      }

   }

   /**
    * Start frame for new skill sprites in createSkillSprite; 0 here.
    */
   public int getLevelBonus() {
      return 0;
   }

   public void resetSprite(String skillKey) {
      Sprite sprite = (Sprite)this.skillSprites.get(skillKey);
      if (sprite != null) {
         sprite.reset();
      }

   }

   /**
    * Drops the skill and its sprite under the same key. When GameConfig.reportSkillEnd is set, it
    * also logs the end of the skill and sends message type 0 with the skill id and level through
    * NetworkSender.
    */
   public void removeSkill(String skillKey) {
      if (this.skills != null && this.skills.containsKey(skillKey)) {
         ItemRef itemRef = (ItemRef)this.skills.get(skillKey);
         this.skills.remove(skillKey);
         if (GameConfig.reportSkillEnd) {
            String message = new StringBuffer().append(roleDict.get(0)).append(this.roleName).append("/ Skill:").append(itemRef.skillId).append("/").append(itemRef.skillLevel).toString();
            Logger.getInstance().log(message);
            NetworkSender.getInstance().send((byte)0, this, new short[]{itemRef.skillId, itemRef.skillLevel});
         }
      }

      if (this.skillSprites != null && this.skillSprites.containsKey(skillKey)) {
         this.skillSprites.remove(skillKey);
      }

   }

   public boolean isPassive(ItemRef itemRef) {
      return itemRef != null && itemRef.skillType == 1;
   }

   /**
    * Parks the role and leaves actionPending set, so a queued task can start on the next tick.
    */
   protected void stopAction() {
      this.setState((byte)-1);
      this.actionPending = true;
   }

   protected void onIdle() {
   }

   /**
    * Resets the frame count and the move flag and refreshes the frames; a popped flag of 1 forces
    * the idle animation to restart.
    */
   protected void startIdle(byte direction) {
      this.setState((byte)0);
      this.direction = direction;
      this.actionPending = true;
      this.stepCount = 0;
      this.didMove = false;
      this.refreshSprites();
   }

   protected void idleTick() {
      ++this.stepCount;
   }

   /**
    * Moves one tile only where WorldMap.isInside allows it; the pixels then follow over moveFrames
    * frames in continueMove.
    */
   protected void startMove(byte direction) {
      this.direction = direction;
      this.moveStep = 16;
      if (this.moveDelay != 0) {
         this.moveFrames = this.moveDelay;
         this.moveDelay = 0;
      }

      this.didMove = false;
      this.setState((byte)1);
      this.stepCount = 0;
      if (this.direction == 1) {
         if (WorldMap.getInstance().isInside(this.tileX, this.tileY - 1)) {
            this.moveTile(0, -1);
            this.didMove = true;
         }
      } else if (this.direction == 2) {
         if (WorldMap.getInstance().isInside(this.tileX, this.tileY + 1)) {
            this.moveTile(0, 1);
            this.didMove = true;
         }
      } else if (this.direction == 3) {
         if (WorldMap.getInstance().isInside(this.tileX - 1, this.tileY)) {
            this.moveTile(-1, 0);
            this.didMove = true;
         }
      } else if (this.direction == 4 && WorldMap.getInstance().isInside(this.tileX + 1, this.tileY)) {
         this.moveTile(1, 0);
         this.didMove = true;
      }

      // Outside the view the step is applied at once instead of animated
      if (!WorldMap.getInstance().intersectsView(this.pixelX, this.hitboxW, this.pixelY, this.hitboxH)) {
         // A step that did not change the tile moves no pixels, and the role still ends up idle
         // with actionPending set.
         this.actionPending = true;
         if (!this.didMove) {
            this.moveStep = 0;
         }

         if (this.direction == 1) {
            this.pixelY -= this.moveStep;
         } else if (this.direction == 2) {
            this.pixelY += this.moveStep;
         } else if (this.direction == 4) {
            this.pixelX += this.moveStep;
         } else if (this.direction == 3) {
            this.pixelX -= this.moveStep;
         }

         this.onMoveEnd();
         this.resumeIdle();
         this.didMove = false;
         this.startIdle(this.direction);
      }

      this.refreshSprites();
   }

   /**
    * Called at the end of a step; by default it simply idles facing the same way.
    */
   protected void resumeIdle() {
      this.startIdle(this.direction);
   }

   /**
    * Each frame moves moveStep / (frames left), so the last frame takes up the remainder: with 3
    * frames the shifts are 16/3=5, 11/2=5, 6/1=6. On the last frame actionPending is set, so a
    * queued next step is popped on the following tick before this runs again, and startMove
    * restarts the count; idle starts only when the count goes past moveFrames.
    */
   protected void continueMove() {
      ++this.stepCount;
      if (this.stepCount == this.moveFrames) {
         this.actionPending = true;
         this.onMoveEnd();
      } else if (this.stepCount > this.moveFrames) {
         this.resumeIdle();
         return;
      }

      this.onMoveTick();
      if (this.didMove) {
         byte stepSize = (byte)(this.moveStep / (this.moveFrames - this.stepCount + 1));
         this.moveStep -= stepSize;
         if (this.direction == 1) {
            this.pixelY -= stepSize;
         } else if (this.direction == 2) {
            this.pixelY += stepSize;
         } else if (this.direction == 4) {
            this.pixelX += stepSize;
         } else if (this.direction == 3) {
            this.pixelX -= stepSize;
         }
      }

   }

   /**
    * Task 7 carries the tile X in its data byte and the tile Y in its flag byte. With heightTiles
    * 0, tile (3,5) has pixels (56,88), which divide by 16 back to (3,5), so no jump is made.
    */
   protected void snapToTile() {
      byte newX = this.targetX;
      byte newY = this.actionFlag;
      if (this.pixelX / 16 != newX || this.pixelY / 16 != newY) {
         this.setTile(newX, newY);
      }

      this.actionPending = true;
   }

   /**
    * Jumps there at once with no animation; both pixel coordinates are derived again from the new
    * tile.
    */
   public void setTile(byte x, byte y) {
      int deltaY = y - this.tileY;
      this.tileX = x;
      this.tileY = y;
      this.pixelX = this.getPixelX();
      this.pixelY = this.getPixelY();
   }

   /**
    * Returns null when the id or level is 0 or -1, the item is not usable, its cooldown is below
    * -1, or the key is already active. roleType 2 roles, taken as Unit, build the sprite from a
    * slot given by mapSkillSlot and store it only in skills; the others load a one-shot "skill"
    * sprite and store it in both maps.
    */
   public Sprite createSkillSprite(ItemRef itemRef) {
      if (itemRef.skillId != -1 && itemRef.skillId != 0 && itemRef.skillLevel != -1 && itemRef.skillLevel != 0) {
         if (itemRef.usable != 0 && itemRef.cooldownTime >= -1L) {
            String key = this.keyOf(itemRef.skillId);
            byte slotIndex = itemRef.slot;
            if (!this.skills.containsKey(key)) {
               if (this.roleType == 2) {
                  Sprite sprite = ((Unit)this).createSprite(this.mapSkillSlot(itemRef.kind), itemRef.skillId, itemRef.skillLevel);
                  if (sprite != null) {
                     sprite.setOffset(0, this.getSkillOffset(itemRef.offsetType));
                     this.skills.put(key, itemRef);
                     ((Unit)this).refreshFrames(true);
                     return sprite;
                  }
               } else {
                  Sprite sprite = ImageLoader.load(7, key, new StringBuffer().append(itemRef.skillLevel).append("").toString(), new StringBuffer().append(itemRef.skillId).append("").toString(), "skill");
                  if (sprite != null) {
                     sprite.setOffset(0, this.getSkillOffset(itemRef.offsetType));
                     sprite.setLoopCount(1);
                     sprite.setFrame(this.getLevelBonus());
                     this.skills.put(key, itemRef);
                     this.skillSprites.put(key, sprite);
                     return sprite;
                  }
               }
            }

            return null;
         }

         return null;
      }

      return null;
   }

   protected byte calcSkillOffset(String skillKey, int value) {
      return this.calcSpriteValue((Sprite)this.skillSprites.get(skillKey), value);
   }

   /**
    * 0 when there is no sprite or its frame is -1; a value of -1 is passed on as the never-ready
    * marker; otherwise step × value is cut to a byte, so 50 × 3 = 150 becomes -106.
    */
   protected byte calcSpriteValue(Sprite sprite, int value) {
      byte result = 0;
      if (sprite != null) {
         if (sprite.getFrame() != -1) {
            if (value == -1) {
               result = -1;
            } else {
               result = (byte)(sprite.getStep() * value);
            }
         } else {
            result = 0;
         }
      }

      return result;
   }

   /**
    * Goes through removeSkill first, so any end-of-skill reports are sent, before the maps are
    * cleared and the sprites dropped.
    */
   public void reset() {
      this.resetSkills();
      this.skills.clear();
      this.skillSprites.clear();
      this.cooldownTicks = 0;
      this.bodySprite = null;
      this.weaponSprite = null;
      this.effectSprite = null;
   }

   /**
    * Uses the same body-or-weapon choice as drawWithOffset, so only the sprite on screen advances.
    * When any floating text has expired, the whole value array of that list is nulled, which frees
    * all five hit slots at once.
    */
   public void updateAll() {
      if (this.state != -1) {
         if (this.state == 5) {
            if (this.stepIndex <= 5) {
               if (this.bodySprite != null && this.bodyFrame != -1) {
                  this.bodySprite.update();
               }
            } else if (this.weaponSprite != null && this.weaponFrame != -1) {
               this.weaponSprite.update();
            }
         } else if (this.bodySprite != null && this.bodyFrame != -1) {
            this.bodySprite.update();
         }

         this.effectFrame = (byte)this.getTier(this.level);
         this.updateSkills();
         if (this.hitTexts != null) {
            int i = 0;
            while(i < this.hitTexts.size()) {
               if (((FloatingText)this.hitTexts.elementAt(i)).isAlive()) {
                  ++i;
                  continue;
               }

               this.hitTexts.removeElementAt(i);
               this.hitValues = null;
               this.hitTypes = null;
            }
         }

         if (this.buffTexts != null) {
            int i = 0;
            while(i < this.buffTexts.size()) {
               if (((FloatingText)this.buffTexts.elementAt(i)).isAlive()) {
                  ++i;
                  continue;
               }

               this.buffTexts.removeElementAt(i);
               this.buffValues = null;
            }
         }

         if (this.debuffTexts != null) {
            int i = 0;
            while(i < this.debuffTexts.size()) {
               if (((FloatingText)this.debuffTexts.elementAt(i)).isAlive()) {
                  ++i;
                  continue;
               }

               this.debuffTexts.removeElementAt(i);
               this.debuffValues = null;
            }
         }

      }
   }

   /**
    * Passes the flag of the last popped task, so a flag of 1 restarts the current frame.
    */
   public void refreshSprites() {
      this.refreshFrames(this.isFlagSet());
   }

   /**
    * Frame ids come from the subclass hooks, keyed by state and direction index 0..3. Attack and
    * cast (states 2 and 4) play the body once so checkActionDone can see them finish; the other
    * states loop. The frame is set only when it changes unless force is set, so a repeated idle
    * command does not restart the animation.
    */
   public void refreshFrames(boolean force) {
      this.bodyFrame = this.getFrameIndex(this.state, toIndex(this.direction));
      this.weaponFrame = this.getSpriteId(this.state, toIndex(this.direction));
      if (this.state != -1) {
         if (this.state == 5) {
            if (this.weaponSprite != null && this.weaponFrame != -1) {
               this.weaponSprite.setLoopCount(1);
               this.weaponSprite.setFrame(this.weaponFrame);
            }
         } else if (this.bodySprite != null && this.bodyFrame != -1) {
            if (this.state != 2 && this.state != 4) {
               this.bodySprite.setLoopCount(-1);
            } else {
               this.bodySprite.setLoopCount(1);
            }

            if (this.bodyFrame != this.bodySprite.getFrame() || force) {
               this.bodySprite.setFrame(this.bodyFrame);
            }
         }
      }

      this.effectFrame = (byte)this.getTier(this.level);
   }

   /**
    * Subclasses map state and direction to a body frame; 0 here.
    */
   public int getFrameIndex(int state, int direction) {
      return 0;
   }

   public int getSpriteId(int state, int direction) {
      return 0;
   }

   public void drawOverlay(Graphics g, byte type) {
   }

   protected void onAttack() {
   }

   protected void onTick(int tick) {
   }

   protected void onTask(byte data) {
   }

   /**
    * An attack out of view is skipped and the role idles with its old direction.
    */
   protected void startAttack(byte direction) {
      if (!WorldMap.getInstance().intersectsView(this.pixelX, this.hitboxW, this.pixelY, this.hitboxH)) {
         this.startIdle(this.direction);
         return;
      }

      this.setState((byte)2);
      this.direction = direction;
      this.actionPending = true;
      this.refreshSprites();
   }

   /**
    * Starts the cast clock in both frames (stepIndex) and milliseconds (lastTickTime), then arms
    * currentSkill's counter for one sprite cycle; out of view it idles instead.
    */
   protected void startCast(byte direction) {
      if (!WorldMap.getInstance().intersectsView(this.pixelX, this.hitboxW, this.pixelY, this.hitboxH)) {
         this.startIdle(this.direction);
         return;
      }

      this.setState((byte)4);
      this.direction = direction;
      this.stepIndex = 0;
      this.lastTickTime = (int)System.currentTimeMillis();
      this.actionPending = true;
      this.refreshSprites();
      this.startSkill(this.currentSkill, 1);
   }

   protected void onFinish(byte data) {
   }

   protected void onOther(byte data) {
   }

   /**
    * Runs in state 2 and ends the attack once the body sprite, set to play once, has finished.
    */
   protected void checkActionDone() {
      if (this.bodySprite != null && this.bodySprite.isFinished()) {
         this.actionPending = true;
         this.startIdle(this.direction);
      }

   }

   /**
    * Runs in state 4. For each skill with skillType 0: with a duration, timeLeft counts down by
    * the milliseconds since the last call (1000 → 1040 takes 100 down to 60), and the skill ends
    * once timeLeft is no longer positive; without one it ends when isSkillReady. Ending a skill
    * removes it, sets actionPending and queues an idle task.
    */
   protected void updateSkillTimers() {
      int now = (int)System.currentTimeMillis();
      ++this.stepIndex;
      int checked = 1;
      Enumeration it = this.skills.elements();

      while(it.hasMoreElements()) {
         ItemRef itemRef = (ItemRef)it.nextElement();
         this.keyOf(itemRef.skillId);
         if (itemRef.skillType == 0) {
            if (itemRef.duration > 0) {
               if (itemRef.timeLeft > 0) {
                  itemRef.timeLeft -= now - this.lastTickTime;
                  int expired = 0;
                  continue;
               }

               this.removeSkill(this.keyOf(itemRef.skillId));
               this.actionPending = true;
               this.addTask((byte)0, this.direction);
               continue;
            }

            if (this.isSkillReady(itemRef)) {
               this.removeSkill(this.keyOf(itemRef.skillId));
               this.actionPending = true;
               this.addTask((byte)0, this.direction);
            }
         }
      }

      this.lastTickTime = now;
   }

   protected void onDie() {
   }

   protected void onHit() {
   }

   protected void onMoveTick() {
   }

   protected void onMoveEnd() {
   }

   protected void onUpdate(int tick) {
   }

   public void onMessage(byte msgType) {
   }

   /**
    * A roleType 2 role leaving the cast state drops its current skill and all type-0 skills. For
    * the hero's own role, any active state other than moving cancels walking and following. A
    * roleType 2 role on board that attacks, casts or enters state 5 sets pendingSend and leaves
    * inScene, and for the hero mode value 3 is sent.
    */
   public void setState(byte newState) {
      this.prevState = this.state;
      this.state = newState;
      if (this.roleType == 2 && this.prevState == 4 && this.state != 4) {
         if (this.currentSkill != null) {
            this.removeSkill(this.keyOf(this.currentSkill.skillId));
         }

         this.removeSkills();
      }

      if (this.state != -1) {
         if (Hero.instance != null && this.roleId == Hero.instance.roleId && this.state != 1) {
            Hero.instance.walking = false;
            Hero.instance.walkTargetId = -1;
            GameConfig.followTarget = false;
            GameConfig.followPath = false;
            Hero.instance.walkPath = null;
         }

         if (this.roleType == 2 && ((Unit)this).isOnBoard() && (this.state == 2 || this.state == 4 || this.state == 5)) {
            this.pendingSend = true;
            this.inScene = false;
            if (this.roleId == Hero.instance.roleId) {
               PacketSender.getInstance().sendModeValue((byte)3, 0);
            }
         } else {
            this.pendingSend = false;
         }
      }

   }

   /**
    * Counts 1 to 50; the call after 50 returns 0.
    */
   public byte nextCounter() {
      ++this.counter;
      if (this.counter > 50) {
         this.counter = 0;
      }

      return this.counter;
   }

   /**
    * A row with the same id and source is refreshed in place (timer, icon, names), keeping its
    * source and extra. Otherwise a row is appended, but only while fewer than 8 exist; a ninth is
    * ignored. A duration of 0 is stored as 1 in column 3, because drawBuffIcons skips rows whose
    * column 3 is 0.
    */
   public void addBuff(int buffId, int duration, short iconId, String name, String desc, int source, int extra) {
      if (this.buffs == null) {
         this.buffs = new int[1][6];
         this.buffNames = new String[1][2];
      } else {
         for(int i = 0; i < this.buffs.length; ++i) {
            if (this.buffs[i][0] == buffId && this.buffs[i][4] == source) {
               this.buffs[i][1] = duration;
               this.buffs[i][2] = iconId;
               this.buffs[i][3] = duration == 0 ? 1 : duration;
               this.buffNames[i][0] = name;
               this.buffNames[i][1] = desc;
               GameHud.getInstance().loadStateImage(iconId);
               return;
            }
         }

         if (this.buffs.length >= 8) {
            return;
         }

         int[][] oldBuffs = this.buffs;
         String[][] oldNames = this.buffNames;
         this.buffs = new int[oldBuffs.length + 1][6];
         this.buffNames = new String[oldNames.length + 1][2];
         System.arraycopy(oldBuffs, 0, this.buffs, 0, oldBuffs.length);
         System.arraycopy(oldNames, 0, this.buffNames, 0, oldNames.length);
      }

      this.buffs[this.buffs.length - 1][0] = buffId;
      this.buffs[this.buffs.length - 1][1] = duration;
      this.buffs[this.buffs.length - 1][2] = iconId;
      this.buffs[this.buffs.length - 1][3] = duration == 0 ? 1 : duration;
      this.buffs[this.buffs.length - 1][4] = source;
      this.buffs[this.buffs.length - 1][5] = extra;
      this.buffNames[this.buffNames.length - 1][0] = name;
      this.buffNames[this.buffNames.length - 1][1] = desc;
      GameHud.getInstance().loadStateImage(iconId);
   }

   /**
    * Finds the row by its old source and moves it to the new source, replacing timer and extra;
    * icon and names stay. With no match a new buff is added, with name used as its description
    * too.
    */
   public void updateBuff(int buffId, int oldSource, int newSource, int duration, int extra, short iconId, String name) {
      if (this.buffs != null) {
         for(int i = 0; i < this.buffs.length; ++i) {
            if (this.buffs[i][0] == buffId && this.buffs[i][4] == oldSource) {
               this.buffs[i][1] = duration;
               this.buffs[i][3] = duration == 0 ? 1 : duration;
               this.buffs[i][4] = newSource;
               this.buffs[i][5] = extra;
               return;
            }
         }
      }

      // Creates the shared 8×8 image in GameData once, if it is still missing, before adding the
      // buff.
      if (GameData.getInstance().yPositions == null) {
         GameData.getInstance().yPositions = DrawUtil.createImage(8, 8, -1721473948);
      }

      this.addBuff(buffId, duration, iconId, name, name, newSource, extra);
   }

   /**
    * MenuController is told the role id, the buff name and its row index before the row goes.
    * Removing the last row sets both arrays to null instead of leaving empty ones; other rows are
    * copied around the removed index.
    */
   public void removeBuff(int buffId, int buffSource) {
      if (this.buffs != null) {
         int index = -1;
         int unusedIndex = 0;

         for(int i = 0; i < this.buffs.length; ++i) {
            if (this.buffs[i][0] == buffId && this.buffs[i][4] == buffSource) {
               index = i;
               break;
            }
         }

         if (index != -1) {
            if (MenuController.getInstance() != null) {
               MenuController.getInstance().onCardChanged(this.roleId, this.buffNames[index][0], index);
            }

            if (this.buffs.length == 1) {
               this.buffs = (int[][])null;
               this.buffNames = (String[][])null;
               return;
            }

            short iconId = (short)this.buffs[index][2];
            int[][] oldBuffs = this.buffs;
            String[][] oldNames = this.buffNames;
            this.buffs = new int[oldBuffs.length - 1][5];
            this.buffNames = new String[oldNames.length - 1][2];
            if (index != 0) {
               System.arraycopy(oldBuffs, 0, this.buffs, 0, index);
               System.arraycopy(oldNames, 0, this.buffNames, 0, index);
            }

            if (index != oldBuffs.length - 1) {
               System.arraycopy(oldBuffs, index + 1, this.buffs, index, oldBuffs.length - index - 1);
               System.arraycopy(oldNames, index + 1, this.buffNames, index, oldNames.length - index - 1);
            }
         }

      }
   }

   /**
    * Same rules as addBuff, but on the debuff arrays.
    */
   public void addDebuff(int buffId, int duration, short iconId, String name, String desc, int source, int extra) {
      if (this.debuffs == null) {
         this.debuffs = new int[1][6];
         this.debuffNames = new String[1][2];
      } else {
         for(int i = 0; i < this.debuffs.length; ++i) {
            if (this.debuffs[i][0] == buffId && this.debuffs[i][4] == source) {
               this.debuffs[i][1] = duration;
               this.debuffs[i][2] = iconId;
               this.debuffs[i][3] = duration == 0 ? 1 : duration;
               this.debuffNames[i][0] = name;
               this.debuffNames[i][1] = desc;
               GameHud.getInstance().loadStateImage(iconId);
               return;
            }
         }

         if (this.debuffs.length >= 8) {
            return;
         }

         int[][] oldDebuffs = this.debuffs;
         String[][] oldNames = this.debuffNames;
         this.debuffs = new int[oldDebuffs.length + 1][6];
         this.debuffNames = new String[oldNames.length + 1][2];
         System.arraycopy(oldDebuffs, 0, this.debuffs, 0, oldDebuffs.length);
         System.arraycopy(oldNames, 0, this.debuffNames, 0, oldNames.length);
      }

      this.debuffs[this.debuffs.length - 1][0] = buffId;
      this.debuffs[this.debuffs.length - 1][1] = duration;
      this.debuffs[this.debuffs.length - 1][2] = iconId;
      this.debuffs[this.debuffs.length - 1][3] = duration == 0 ? 1 : duration;
      this.debuffs[this.debuffs.length - 1][4] = source;
      this.debuffs[this.debuffs.length - 1][5] = extra;
      this.debuffNames[this.debuffNames.length - 1][0] = name;
      this.debuffNames[this.debuffNames.length - 1][1] = desc;
      GameHud.getInstance().loadStateImage(iconId);
   }

   /**
    * Same rules as updateBuff, but on the debuff arrays.
    */
   public void updateDebuff(int buffId, int oldSource, int newSource, int duration, int extra, short iconId, String name) {
      if (this.debuffs != null) {
         for(int i = 0; i < this.debuffs.length; ++i) {
            if (this.debuffs[i][0] == buffId && this.debuffs[i][4] == oldSource) {
               this.debuffs[i][1] = duration;
               this.debuffs[i][3] = duration == 0 ? 1 : duration;
               this.debuffs[i][4] = newSource;
               this.debuffs[i][5] = extra;
               return;
            }
         }
      }

      if (GameData.getInstance().yPositions == null) {
         GameData.getInstance().yPositions = DrawUtil.createImage(8, 8, -1721473948);
      }

      this.addDebuff(buffId, duration, iconId, name, name, newSource, extra);
   }

   /**
    * Same rules as removeBuff, but the index sent to MenuController is shifted by 10.
    */
   public void removeDebuff(int buffId, int buffSource) {
      if (this.debuffs != null) {
         int index = -1;
         int unusedIndex = 0;

         for(int i = 0; i < this.debuffs.length; ++i) {
            if (this.debuffs[i][0] == buffId && this.debuffs[i][4] == buffSource) {
               index = i;
               break;
            }
         }

         if (index != -1) {
            if (MenuController.getInstance() != null) {
               // The +10 keeps debuff row numbers apart from buff row numbers in the menu.
               MenuController.getInstance().onCardChanged(this.roleId, this.debuffNames[index][0], index + 10);
            }

            if (this.debuffs.length == 1) {
               this.debuffs = (int[][])null;
               this.debuffNames = (String[][])null;
               return;
            }

            int[][] oldDebuffs = this.debuffs;
            String[][] oldNames = this.debuffNames;
            this.debuffs = new int[oldDebuffs.length - 1][5];
            this.debuffNames = new String[oldNames.length - 1][2];
            if (index != 0) {
               System.arraycopy(oldDebuffs, 0, this.debuffs, 0, index);
               System.arraycopy(oldNames, 0, this.debuffNames, 0, index);
            }

            if (index != oldDebuffs.length - 1) {
               System.arraycopy(oldDebuffs, index + 1, this.debuffs, index, oldDebuffs.length - index - 1);
               System.arraycopy(oldNames, index + 1, this.debuffNames, index, oldNames.length - index - 1);
            }
         }

      }
   }

   /**
    * Buff icons go from l toward the left, 9 pixels apart, with a 9×9 frame drawn left of each x;
    * debuffs use a second row 9 pixels lower.
    */
   public void drawBuffIcons(Graphics g, short l, short t) {
      if (this.buffs != null && this.buffs.length > 0 && this.buffNames != null && this.buffNames.length > 0) {
         int x = l;
         g.setColor(10309913);

         for(int i = 0; i < this.buffNames.length; ++i) {
            // Icons blink while fewer than 5000 ms remain
            if ((this.buffs[i][1] > 5000 || this.buffs[i][1] / 300 % 3 < 2) && this.buffs[i][3] != 0) {
               short iconId = (short)this.buffs[i][2];
               Image icon = GameHud.getInstance().getStateImage(iconId);
               if (icon != null) {
                  DrawUtil.drawImage(icon, x, t, 24);
               }

               g.drawRect(x - 1 - 9, t - 1, 9, 9);
            }

            x -= 9;
         }
      }

      if (this.debuffs != null && this.debuffs.length > 0 && this.debuffNames != null && this.debuffNames.length > 0) {
         short y = (short)(t + 9);
         int x = l;
         g.setColor(10309913);

         for(int i = 0; i < this.debuffNames.length; ++i) {
            if ((this.debuffs[i][1] > 5000 || this.debuffs[i][1] / 300 % 3 < 2) && this.debuffs[i][3] != 0) {
               short iconId = (short)this.debuffs[i][2];
               Image icon = GameHud.getInstance().getStateImage(iconId);
               if (icon != null) {
                  DrawUtil.drawImage(icon, x, y, 24);
               }

               g.drawRect(x - 1 - 9, y - 1, 9, 9);
            }

            x -= 9;
         }

      }
   }

   /**
    * Uses the first slot whose type is 0; when all five are taken, no text is added. An exception,
    * such as a missing hitTexts vector, is printed and otherwise ignored.
    */
   public void addHitValue(int value, byte hitType) {
      if (this.hitValues == null) {
         this.hitValues = new int[5];
         this.hitTypes = new byte[5];
      }

      try {
         for(int i = 0; i < this.hitValues.length; ++i) {
            if (this.hitTypes[i] == 0) {
               this.hitValues[i] = value;
               this.hitTypes[i] = hitType;
               this.hitTexts.addElement(new FloatingText(this.roleType, this.direction, hitType, value, this.textOffsetX, this.textOffsetY));
               break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The screen position adds the sprite offset to the map-to-screen conversion; each text is
    * moved left by its own xOffset.
    */
   public void drawHitTexts(Graphics g) {
      try {
         int offX = this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX;
         int offY = this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY;
         this.drawHitTextsAt(g, offX, offY);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void drawHitTextsAt(Graphics g, int x, int y) {
      for(int j = 0; j < this.hitTexts.size(); ++j) {
         FloatingText text = (FloatingText)this.hitTexts.elementAt(j);
         text.draw(g, x - text.xOffset, y, 0);
      }

   }

   public void drawBuffTexts(Graphics g, int x, int y) {
      for(int j = 0; j < this.buffTexts.size(); ++j) {
         FloatingText text = (FloatingText)this.buffTexts.elementAt(j);
         text.draw(g, x - text.xOffset, y, 0);
      }

   }

   public void drawDebuffTexts(Graphics g, int x, int y) {
      for(int j = 0; j < this.debuffTexts.size(); ++j) {
         FloatingText text = (FloatingText)this.debuffTexts.elementAt(j);
         text.draw(g, x - text.xOffset, y, 0);
      }

   }

   /**
    * The loop stops after its first pass, so slot 0 is overwritten and one text is added per call.
    */
   public void addBuffValue(int value) {
      if (this.buffValues == null) {
         this.buffValues = new int[5];
      }

      for(int i = 0; i < this.buffValues.length; ++i) {
         this.buffValues[i] = value;
         this.buffTexts.addElement(new FloatingText((byte)11, (byte)13, (byte)0, value, this.textOffsetX, this.textOffsetY));
         break;
      }

   }

   /**
    * Same as addBuffValue: slot 0 is overwritten and one debuff text is added per call.
    */
   public void addDebuffValue(int value) {
      if (this.debuffValues == null) {
         this.debuffValues = new int[5];
      }

      for(int i = 0; i < this.debuffValues.length; ++i) {
         this.debuffValues[i] = value;
         this.debuffTexts.addElement(new FloatingText((byte)21, (byte)13, (byte)0, value, this.textOffsetX, this.textOffsetY));
         break;
      }

   }

   /**
    * Draws hit texts 10 pixels right of and above the sprite anchor.
    */
   public void drawHitTextsDefault(Graphics g) {
      int offX = this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX + 10;
      int offY = this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - 10;
      this.drawHitTextsAt(g, offX, offY);
   }

   /**
    * Draws buff texts 14 pixels right of and 10 pixels above the sprite anchor.
    */
   public void drawBuffTextsDefault(Graphics g) {
      int offX = this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX + 14;
      int offY = this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - 10;
      this.drawBuffTexts(g, offX, offY);
   }

   /**
    * Ids already present are ignored; a new id is appended after copying to a longer array.
    */
   public void addSkillId(byte skillId) {
      if (this.skillIds == null) {
         this.skillIds = new byte[]{skillId};
      } else {
         for(int i = 0; i < this.skillIds.length; ++i) {
            if (skillId == this.skillIds[i]) {
               return;
            }
         }

         byte[] oldIds = this.skillIds;
         this.skillIds = new byte[oldIds.length + 1];
         System.arraycopy(oldIds, 0, this.skillIds, 0, oldIds.length);
         this.skillIds[this.skillIds.length - 1] = skillId;
      }

   }

   /**
    * Removing the only id sets the array to null; an id not present leaves it unchanged.
    */
   public void removeSkillId(byte skillId) {
      if (this.skillIds != null) {
         int index = -1;
         int unusedIndex = 0;

         for(int i = 0; i < this.skillIds.length; ++i) {
            if (this.skillIds[i] == skillId) {
               index = i;
               break;
            }
         }

         if (index != -1) {
            if (this.skillIds.length == 1) {
               this.skillIds = null;
               return;
            }

            byte[] oldIds = this.skillIds;
            this.skillIds = new byte[oldIds.length - 1];
            if (index != 0) {
               System.arraycopy(oldIds, 0, this.skillIds, 0, index);
            }

            if (index != oldIds.length - 1) {
               System.arraycopy(oldIds, index + 1, this.skillIds, index, oldIds.length - index - 1);
            }
         }

      }
   }

   /**
    * Level to tier: 0 or less gives -1, 1–2 gives 0, 3–4 gives 1, 5–6 gives 2 and 7 or more gives
    * 3; used as the effect frame.
    */
   public int getTier(int value) {
      int unused = 0;
      int tier;
      if (value <= 0) {
         tier = -1;
      } else if (value <= 2) {
         tier = 0;
      } else if (value <= 4) {
         tier = 1;
      } else if (value <= 6) {
         tier = 2;
      } else {
         tier = 3;
      }

      return tier;
   }

   /**
    * True only when the skill's sprite exists and has finished playing.
    */
   protected boolean isSkillActive(String skillKey) {
      Sprite sprite = (Sprite)this.skillSprites.get(skillKey);
      return sprite != null && sprite.isFinished();
   }

   /**
    * Turns a 1-based direction into the 0-based index the frame lookups use.
    */
   public static int toIndex(int value) {
      return value - 1;
   }

   public static short toShort(short s) {
      return s;
   }

   public static int toInt(int i) {
      return i;
   }

   /**
    * Kind 1 maps to slot 11, kind 2 to slot 12, and every other kind to -1.
    */
   public int mapSkillSlot(int kind) {
      if (kind == 1) {
         return 11;
      }

      if (kind == 2) {
         return 12;
      }

      return -1;
   }

   /**
    * type is 1-based in RoleData.names; 0, negative or too large gives an empty string.
    */
   public static String getRoleName(byte type) {
      return type > 0 && type <= RoleData.names.length ? RoleData.names[type - 1] : "";
   }

   /**
    * Types 1–4 map to themselves; other types in range map to (type-1)/4, so 9 gives 2 and 0 gives
    * 0 because the integer division rounds toward zero; types out of range give -1.
    */
   public static byte getBaseTier(byte type) {
      if (type >= 0 && type <= RoleData.names.length) {
         if (type > 0 && type <= 4) {
            return type;
         }

         return (byte)((type - 1) / 4);
      } else {
         return -1;
      }
   }

   /**
    * Grade 1 and grades above 3 are accepted for every type. Grades 2 and 3 need the type's
    * maximum: 3 for group {1,5–8}, 2 for {2,9–12}, 1 for {3,4,13–20} and 0 for others, so type 2
    * at grade 3 fails. A grade of 0 or less passes for every type.
    */
   public static boolean canUse(byte type, byte grade) {
      boolean result = false;
      int maxGrade = 0;
      if (grade == 1) {
         return true;
      }

      if (grade > 3) {
         result = true;
      } else {
         switch(type) {
         case 1:
         case 5:
         case 6:
         case 7:
         case 8:
            maxGrade = 3;
            break;
         case 2:
         case 9:
         case 10:
         case 11:
         case 12:
            maxGrade = 2;
            break;
         case 3:
         case 4:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
            maxGrade = 1;
            break;
         default:
            break;
         }

         if (maxGrade >= grade) {
            result = true;
         }
      }

      return result;
   }

   /**
    * Slots 10 and 13 accept the same types; slot 15 and every slot not listed accept none.
    */
   public static boolean canEquip(byte type, byte slot) {
      boolean result = false;
      switch(slot) {
      case 10:
         if (type == 2 || type == 9 || type == 10 || type == 11 || type == 12) {
            result = true;
         }
         break;
      case 11:
         if (type == 1 || type == 5 || type == 6 || type == 4 || type == 17 || type == 18 || type == 7 || type == 8 || type == 19 || type == 20) {
            result = true;
         }
         break;
      case 12:
         if (type == 3 || type == 13 || type == 18 || type == 4 || type == 17 || type == 14 || type == 15 || type == 16 || type == 19 || type == 20) {
            result = true;
         }
         break;
      case 13:
         if (type == 2 || type == 9 || type == 10 || type == 11 || type == 12) {
            result = true;
         }
         break;
      case 14:
         if (type == 1 || type == 5 || type == 6 || type == 3 || type == 13 || type == 14 || type == 7 || type == 8 || type == 15 || type == 16) {
            result = true;
         }
         break;
      case 15:
         result = false;
         break;
      default:
         break;
      }

      return result;
   }

   /**
    * Types 10, 13 and 15 share dictionary entry 1; types not listed return null.
    */
   public static String getDictName(byte type) {
      String name = null;
      switch(type) {
      case 1:
         name = roleDict.get(5);
         break;
      case 2:
         name = roleDict.get(6);
         break;
      case 3:
         name = roleDict.get(7);
         break;
      case 10:
         name = roleDict.get(1);
         break;
      case 11:
         name = roleDict.get(2);
         break;
      case 12:
         name = roleDict.get(3);
         break;
      case 13:
         name = roleDict.get(1);
         break;
      case 14:
         name = roleDict.get(4);
         break;
      case 15:
         name = roleDict.get(1);
         break;
      default:
         break;
      }

      return name;
   }

   /**
    * Acts only when the Manhattan distance is over 2: from (0,0), target (2,1) is 3 and is pathed,
    * while (1,1) is 2 and is ignored. Each path byte except the last is queued as the direction of
    * a move task. With no usable path the role jumps to the target.
    */
   public void moveTo(byte targetX, byte targetY, byte delay) {
      if (Math.abs(this.tileX - targetX) + Math.abs(this.tileY - targetY) > 2) {
         this.moveDelay = delay;
         byte[] path = new PathFinder(this.tileX, this.tileY, targetX, targetY, (byte)4, (byte)1).getPath();
         if (path != null && path.length > 1) {
            for(int i = 0; i < path.length - 1; ++i) {
               this.addTask((byte)1, path[i]);
            }
         } else {
            this.setTile(targetX, targetY);
         }

      }
   }

   /**
    * Centre of the tile column: tile 3 gives 3×16+8 = 56.
    */
   public short getPixelX() {
      return (short)(this.tileX * 16 + 8);
   }

   /**
    * Tile 5 gives (5+1-0)×16-8 = 88 with heightTiles 0 and (5+1-2)×16-8 = 56 with heightTiles 2.
    */
   public short getPixelY() {
      return (short)((this.tileY + 1 - this.heightTiles) * 16 - 8);
   }

   /**
    * A size of 0 or less is logged and becomes 1; an even size drops by one, so 4 gives 3 and an
    * odd size is kept.
    */
   public static byte ensureOdd(byte size) {
      if (size <= 0) {
         Logger.getInstance().log("Error! \u89d2\u8272\u5927\u5c0f\u4e0d\u80fd\u4e3a0\u6216\u8d1f\u6570!");
         size = 1;
      }

      if (size % 2 == 0) {
         --size;
      }

      return size;
   }

   /**
    * Types 1–3 raise the skill sprite by 0, one or two half hitbox heights: hitboxH 40 gives 0,
    * -20 and -40. Any other type is logged and gives 0.
    */
   public int getSkillOffset(byte offsetType) {
      short half = (short)(this.hitboxH / 2);
      short offset = 0;
      if (offsetType > 0 && offsetType < 4) {
         offset -= half * (offsetType - 1);
      } else {
         Logger.getInstance().log("Error!! \u6280\u80fd\u504f\u79fb\u7c7b\u578b\u503c\u9519\u8bef");
      }

      return offset;
   }

   /**
    * Loads the effect only once per role and counts the role in the shared levelUpRefs; the effect
    * plays a single time from frame 0.
    */
   public void showLevelUp() {
      if (this.levelUpEffect == null) {
         ++levelUpRefs;
         this.levelUpEffect = ImageLoader.load(3, this.roleKey("levelup"), "levelup", "levelup", "ingame");
         this.levelUpEffect.setLoopCount(1);
         this.levelUpEffect.setFrame(0);
      }

   }

   /**
    * Drops this role's effect and lowers the shared count, which stops at 0.
    */
   public void hideLevelUp() {
      this.levelUpEffect = null;
      --levelUpRefs;
      if (levelUpRefs <= 0) {
         levelUpRefs = 0;
      }

   }

   /**
    * Same pattern as showLevelUp, with one effect name shared by all roles and counted in
    * transportRefs.
    */
   public void showTransport() {
      if (this.transportEffect == null) {
         ++transportRefs;
         this.transportEffect = ImageLoader.load(3, "transporteffect01", "transporteffect01", "transporteffect01", "ingame");
         this.transportEffect.setLoopCount(1);
         this.transportEffect.setFrame(0);
      }

   }

   public void hideTransport() {
      --transportRefs;
      this.transportEffect = null;
      if (transportRefs <= 0) {
         transportRefs = 0;
      }

   }

   /**
    * Builds "/folder/picId.png" and "/folder/animId.anu", so folder "npc" with ids 12 and 7 gives
    * "/npc/12.png" and "/npc/7.anu". Only a successful load clears the flags and forces the
    * frames; after a failure the next call tries again.
    */
   public void loadPicture() {
      if (this.picDirty && this.picReady && this.bodySprite != null) {
         String picPath = new StringBuffer().append("/").append(this.folder).append("/").append(this.picId).append(".png").toString();
         String animPath = new StringBuffer().append("/").append(this.folder).append("/").append(this.animId).append(".anu").toString();
         if (this.bodySprite.load(animPath, picPath, this.folder, this.pictureType)) {
            this.picDirty = false;
            this.picReady = false;
            this.refreshFrames(true);
         }

      }
   }

   public void show() {
      this.visible = true;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   /**
    * One logic step outside the map loop (preview figures): runs the queued task and state.
    */
   public void logic() {
      // With tick 0, buff and debuff timers do not count down; expired rows are still removed.
      this.tick(0);
   }

   /**
    * Advances the sprites of a preview figure.
    */
   public void animate(int delta) {
      // delta is not read; updateAll does all the work.
      this.updateAll();
   }

   public void drawName(Graphics graphics) {
      // Draws the role's sprites through drawWithOffset at the position shifted by the sprite
      // offset.
      this.drawWithOffset(graphics, this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX, this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY);
   }

   public void drawHpBar(Graphics graphics) {
      // Draws the hit texts 14 pixels right of and 10 pixels above the sprite anchor.
      this.drawHitTextsAt(graphics, this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX + 14, this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - 10);
   }

   public void drawMpBar(Graphics graphics) {
      // Draws the debuff texts at the same spot used for the hit texts.
      this.drawDebuffTexts(graphics, this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX + 14, this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - 10);
   }

   /**
    * Draws the label (an owner or shop name, see setLabel) above the role; an empty label draws
    * nothing.
    */
   public void drawLabel(Graphics graphics, byte mode) {
      if (this.label != null && !this.label.equals("")) {
         TextUtil.drawShadowText(graphics, this.label, this.pixelX + this.spriteOffsetX - GameData.getInstance().mapX, this.pixelY + this.spriteOffsetY - GameData.getInstance().mapY - 8, 15326509, 7290894, 33);
      }
   }

   /**
    * The role uses skill as its current skill and shows its sprite.
    */
   public void attackWith(ItemRef skill) {
      // currentSkill is set even when no sprite could be made, and startCast later arms this
      // skill's counter.
      this.currentSkill = skill;
      this.createSkillSprite(skill);
   }

   /**
    * Drops the tasks, skills and sprites of a role that leaves the map.
    */
   public void destroy() {
      // With initialized cleared, drawWithOffset draws nothing until init runs again.
      this.clearTasks();
      this.reset();
      this.initialized = false;
   }
}
