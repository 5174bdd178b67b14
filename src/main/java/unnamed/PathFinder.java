package unnamed;

/**
 * Tile path search for walking: a breadth-first search over WorldMap's walkable tiles, four
 * directions, giving the shortest walk as move-task directions (1 up, 2 down, 3 left, 4 right, as
 * Role.startMove reads them).
 * With range 0 the walk ends on the target tile, which must be walkable unless an NPC occupies it.
 * With a range above 0 the target may be blocked (an NPC or a bag on it): callers that stop next to
 * the target drop the last step themselves.
 */
public class PathFinder {
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private byte range;
    private byte size;

    public PathFinder(int fromX, int fromY, int toX, int toY, byte range, byte size) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.range = range;
        this.size = size;
    }

    /**
     * Returns the step directions from the start to the target, or null when the target cannot be
     * reached (or is the start itself).
     */
    public byte[] getPath() {
        WorldMap map = WorldMap.getInstance();
        int cols = map.mapCols;
        int rows = map.mapRows;
        if (fromX < 0 || fromY < 0 || fromX >= cols || fromY >= rows || toX < 0 || toY < 0 || toX >= cols
                || toY >= rows || (fromX == toX && fromY == toY)) {
            return null;
        }

        // A goal someone stands on (an NPC's occupied tile) is a target too: the walk stops next to it.
        boolean blockedGoal = range > 0 || size > 0 || map.occupancy != null && map.occupancy[toY][toX] == 2;
        if (!blockedGoal && !map.isWalkable(toX, toY)) {
            return null;
        }

        // came[i] holds the direction that reached cell i (0 = not reached yet).
        byte[] came = new byte[cols * rows];
        int[] queue = new int[cols * rows];
        int head = 0;
        int tail = 0;
        int start = fromY * cols + fromX;
        int goal = toY * cols + toX;
        came[start] = -1;
        queue[tail++] = start;
        boolean found = false;
        while (head < tail && !found) {
            int cell = queue[head++];
            int x = cell % cols;
            int y = cell / cols;
            for (byte dir = 1; dir <= 4; ++dir) {
                int nx = x;
                int ny = y;
                if (dir == 1) {
                    ny--;
                } else if (dir == 2) {
                    ny++;
                } else if (dir == 3) {
                    nx--;
                } else {
                    nx++;
                }

                if (nx < 0 || ny < 0 || nx >= cols || ny >= rows) {
                    continue;
                }

                int next = ny * cols + nx;
                if (came[next] != 0) {
                    continue;
                }

                if (next == goal) {
                    came[next] = dir;
                    found = true;
                    break;
                }

                if (map.isWalkable(nx, ny)) {
                    came[next] = dir;
                    queue[tail++] = next;
                }
            }
        }

        if (!found) {
            return null;
        }

        // Walk back from the goal to count the steps, then fill the path from its end.
        int length = 0;
        int cell = goal;
        while (cell != start) {
            cell = previous(cell, came[cell], cols);
            length++;
        }

        byte[] path = new byte[length];
        cell = goal;
        for (int i = length - 1; i >= 0; --i) {
            path[i] = came[cell];
            cell = previous(cell, came[cell], cols);
        }

        return path;
    }

    private static int previous(int cell, byte dir, int cols) {
        if (dir == 1) {
            return cell + cols;
        } else if (dir == 2) {
            return cell - cols;
        } else if (dir == 3) {
            return cell + 1;
        }

        return cell - 1;
    }
}
