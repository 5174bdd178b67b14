package unnamed;

import java.util.Vector;

/**
 * A building or static creature of the map (questTable, roleType 1), registered with
 * GameHud.addNpc. A blocking one that is not an event occupies its tile (occupy).
 */
public class Building extends Role {
    public boolean isEvent;
    public int buildingKind;
    public int claimed;
    public String dialog;
    /** The NPC answers a talk request (Hero.updateMenuState sends it only then). */
    public boolean finished = true;
    public boolean hasItems;
    public boolean hasSelection;
    public int heightPx;
    public int iconFrame;
    public boolean locked;
    public int marked;
    public boolean occupied;
    public int offsetY;
    public boolean ready;
    public boolean showIcon;

    public Building() {
        this.roleType = 1;
        this.actionQueue = new Vector(1, 1);
        this.actionPending = true;
    }

    public void setPosition(int id, byte x, byte y) {
        this.roleId = id;
        this.init(x, y);
    }

    /**
     * The area message (readMonster): the NPC's two sprite ids, as setup takes them; a type-3
     * area makes the building an event (not blocking its tile).
     */
    public void setArea(int id, short animId, short picId, boolean isEvent) {
        this.isEvent = isEvent;
        this.setup((short) id, animId, picId, !isEvent);
    }

    /**
     * Loads the sprite from the role id and the two sprite ids, as NpcActor.spawn does.
     */
    public void setup(short roleId, short animId, short picId, boolean blocking) {
        this.animId = animId;
        this.picId = picId;
        this.blocking = blocking;
        this.bodySprite = ImageLoader.load(3, ImageLoader.resolvePath(roleId + "", picId + ""), animId + "", picId + "", "npc", false, false);
        this.addTask((byte)-1, this.direction);
    }

    /**
     * Marks the building's tile as not passable (WorldMap.occupancy value 2), creating the grid
     * if no tower has yet.
     */
    public void occupy() {
        WorldMap map = WorldMap.getInstance();
        if (map.occupancy == null) {
            map.occupancy = new byte[map.mapRows][map.mapCols];
        }

        map.occupancy[this.tileY][this.tileX] = 2;
        this.occupied = true;
    }

    /** The mode of the NPC's dialog screen (openPortraitDialog), reopened when a screen above it closes. */
    public byte getMode() {
        return 1;
    }

    public int getFrameIndex(int state, int index) {
        return state * 4 + index;
    }
}
