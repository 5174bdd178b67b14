package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud implements Layer, Drawable {
    StringTable dict = new StringTable("GameUIDict.bin");
    public final String placeholderText = "?";
    public final String secondaryLabel = dict.get(4);
    public final String inputPrompt = dict.get(6);
    private final String offlineMessage = dict.get(13);
    public byte state;
    public byte[] boxStyle;
    public String statusText = null;
    public short statusTimer = 0;
    public int extraValue;
    public boolean boxHighlighted = false;
    private boolean busy = false;
    public byte stepSize = 5;
    // 1 = area map open, 2 = world map open
    public byte mapMode;
    private Animation flagAnim;
    private short[][] mapPoints;
    public byte[][] mapData;
    private short[] mapIds;
    private String[] mapNames;
    public byte selectedPoint;
    public byte currentPoint;
    public short[] cursorPos;
    public short selectedMapId;
    public boolean dialogOpened;
    private byte targetX;
    private byte targetY;
    private byte moveStep;
    private static long moveCount;
    public byte displayMode;
    public static Tooltip mapTooltip;
    private boolean autoPending = false;
    private boolean menuPending = false;
    private boolean actionPending = false;
    private boolean extraPending = false;
    public byte option;
    // Direction index (0-7) of the last tap relative to the player
    private int tapDirection;
    private int boxLeft;
    private int boxWidth;
    private int boxHeight;
    private int textX;
    private int textY;
    private float slope;

    private void drawPlayTime(Graphics graphics) {
        // Draws nothing until at least one whole second of play time has passed.
        if (GameWorld.playTimeMs / 1000L > 0L) {
            int seconds = (int) GameWorld.playTimeMs / 1000;
            byte hours = (byte) (seconds / 3600);
            // Minutes count only what is left after the whole hours. 3725 s gives 1 hour, (3725 -
            // 3600) / 60 = 2 minutes and 5 seconds, so the text reads 01:02:05 once padded to two
            // digits.
            short minutes = (short) ((seconds - (hours > 0 ? hours * 3600 : 0)) / 60);
            byte secs = (byte) (seconds % 60);
            String timeText = new StringBuffer().append(Util.padNumber(hours, 2)).append(":").append(Util.padNumber(minutes, 2)).append(":")
                    .append(Util.padNumber(secs, 2)).toString();
            // Subtraction binds tighter than >>, so the whole difference is halved and the box is
            // centred. With Screen.width 240 and a box width of 100, x is (240 - 100) >> 1 = 70.
            Painter.fillFrame(Screen.width - (boxWidth + Screen.padding + 4) >> 1, (Screen.height - boxHeight) / 2, boxWidth + Screen.padding + 4, boxHeight,
                    new int[]{6494722, 16777215, 16763066, 11370322}, true, (byte) 1);
            // The soft keys are drawn inside the box, with their top one lineHeight plus 2 above
            // the box's bottom edge.
            Controls.getInstance().drawSoftKeys(graphics, boxStyle[0], boxStyle[1], boxStyle[2], boxHighlighted, (Screen.width - boxWidth) / 2 - (Screen.padding >> 1) - 2,
                    (Screen.height - boxHeight) / 2 + boxHeight - Screen.lineHeight - 2, boxWidth + Screen.padding + 4);
            TextPainter.drawOutlined(graphics, 16711680, 16776960, dict.get(103), textX, textY, 20);
            TextPainter.drawOutlined(graphics, 16711680, 16776960, timeText, textX, textY + Screen.lineHeight, 20);
        }
    }

    /**
     * Maps the four direction key slots to codes 1, 3, 4 and 2, or -1 when none is held. These
     * codes reach handleMapKey as keys and must not equal 65536 or 131072.
     */
    public byte pressedDirection() {
        if (Controls.getInstance().isKeyDown(Controls.getInstance().directionKeys[0])) {
            return 1;
        }
        if (Controls.getInstance().isKeyDown(Controls.getInstance().directionKeys[1])) {
            return 3;
        }
        if (Controls.getInstance().isKeyDown(Controls.getInstance().directionKeys[2])) {
            return 4;
        }
        if (Controls.getInstance().isKeyDown(Controls.getInstance().directionKeys[3])) {
            return 2;
        }
        return -1;
    }

    public void handleInput() {
        // Pending flags last for a single call. They are cleared first, so a request not re-raised
        // this call is dropped.
        autoPending = false;
        menuPending = false;
        actionPending = false;
        extraPending = false;
        if (Settings.autoPlayEnabled && Player.instance.mode == 1 && !getInstance().dialogShown && !Screen.routeActive) {
            autoPending = true;
        }
        switch (state) {
            case -54:
                if (Controls.getInstance().wasReleased(131072)) {
                    state = 0;
                    GameWorld.getInstance().exitRequested = true;
                    Engine.getInstance().changeState((byte) 7);
                    MessageBox.getInstance().show((byte) -23, dict.get(104), (byte) 2);
                    refresh();
                }
                break;
            case 0:
                // A handled shortcut ends input handling for this call.
                if (handleShortcut(Controls.getInstance().getLastKey())) {
                    return;
                }
                // Release is checked before press, so releasing opens the menu and resets
                // backKeyState, while a press only records backKeyState 1.
                if (Controls.getInstance().wasReleased(131072)) {
                    Controls.getInstance().backKeyState = 0;
                    Player.instance.openMenu();
                    break;
                }
                if (Controls.getInstance().isPressed(131072)) {
                    Controls.getInstance().backKeyState = 1;
                    break;
                }
                if (!Controls.getInstance().wasReleased(65536) && !Controls.getInstance().wasReleased(262144)) {
                    if (!Controls.getInstance().isPressed(2048) && (!Controls.getInstance().wasReleased(262144) || GameWorld.getInstance().pendingCount > 0)) {
                        if (Controls.getInstance().isPressed(512)) {
                            toggleDisplayMode();
                            break;
                        }
                        if (Controls.getInstance().isPressed(1024)) {
                            actionPending = true;
                            break;
                        }
                        if (Controls.getInstance().isPressed(1)) {
                            Engine.getInstance().changeState((byte) 3);
                            dialogOpened = true;
                            InputDialog.getInstance().open((byte) 42, inputPrompt);
                            InputDialog.getInstance().visible = true;
                            InputDialog.getInstance().init();
                            break;
                        }
                        handleKeyPress((int) Controls.getInstance().getPressedKey());
                        handleKeyHold((int) Controls.getInstance().getHeldKey());
                        break;
                    }
                    menuPending = true;
                    break;
                }
                // With panel -30 already open, either confirm key cancels the current action
                // instead of opening the picker again.
                if (getInstance().isPanelOpen(-30)) {
                    Player.instance.cancelAction();
                    break;
                }
                if (Controls.getInstance().wasReleased(65536)) {
                    if (getInstance().state == 0 && !Player.instance.frozen) {
                        GameWorld.getInstance().selectionList = new Vector<>(1, 1);
                        getInstance().subState = 1;
                        Engine.getInstance().changeState((byte) 4);
                        ItemPicker.getInstance().open((byte) -30);
                        break;
                    }
                    Player.instance.cancelAction();
                    break;
                }
                if (Controls.getInstance().wasReleased(262144)) {
                    if (GameWorld.getInstance().menuCount == 0) {
                        menuPending = true;
                        break;
                    }
                    Player.instance.cancelAction();
                }
                break;
            case 1:
                // On the map, a press only records selectKeyState 1. The selection itself is acted
                // on at release.
                if (!Controls.getInstance().wasReleased(65536) && !Controls.getInstance().wasReleased(262144)) {
                    if (!Controls.getInstance().isPressed(65536) && !Controls.getInstance().wasReleased(262144)) {
                        if (Controls.getInstance().wasReleased(131072)) {
                            handleMapKey(131072);
                            Controls.getInstance().backKeyState = 0;
                            break;
                        }
                        if (Controls.getInstance().isPressed(131072)) {
                            Controls.getInstance().backKeyState = 1;
                            break;
                        }
                        // Only one direction is handled per call, and when several are held the
                        // first key slot wins.
                        byte direction = pressedDirection();
                        if (direction != -1) {
                            handleMapKey(direction);
                        }
                        break;
                    }
                    Controls.getInstance().selectKeyState = 1;
                    break;
                }
                handleMapKey(65536);
                Controls.getInstance().selectKeyState = 0;
                break;
            default:
                break;
        }
    }

    public boolean requestMoveTo(byte tileX, byte tileY) {
        boolean moved = false;
        // Read as (!canMove && mode != 1) || frozen. Mode 1 lifts the canMove check, but a frozen
        // player is always refused.
        if (!Player.instance.canMove && Player.instance.mode != 1 || Player.instance.frozen) {
            getInstance().showMessage(dict.get(31));
        } else if (Player.instance.connected) {
            // Queued type-1 steps are cleared before the search, so old steps never mix with the
            // new path. If no path is found, the queue stays empty and false is returned.
            Player.instance.clearQueue((byte) 1);
            byte[] path = new PathFinder(Player.instance.tileX, Player.instance.tileY, tileX, tileY, (byte) 0, (byte) 0).findPath();
            if (path != null) {
                Player.instance.moving = true;
                Player.instance.destX = tileX;
                Player.instance.destY = tileY;
                for (int i = 0; i < path.length; i++) {
                    Player.instance.enqueue((byte) 1, path[i]);
                }
                moved = true;
            }
        } else {
            getInstance().showMessage(dict.get(31));
        }
        return moved;
    }

    public void toggleDisplayMode() {
        // Cycles displayMode between 0 and 1.
        displayMode++;
        if (displayMode > 1) {
            displayMode = 0;
        }
        if (Settings.clearStatusOnToggle) {
            statusTimer = 0;
            statusText = null;
        }
    }

    private void handleMapKey(int key) {
        if (key == 65536) {
            // Selecting does nothing while no point is under the cursor (selectedPoint -1).
            if (mapMode == 1 && selectedPoint != -1) {
                Engine.getInstance().changeState((byte) 8);
                openPanel((byte) -4, Drawable.MAP_PANEL, (byte) 8);
            } else if (mapMode == 2 && selectedPoint != -1) {
                state = 1;
                mapMode = 1;
                // The map is switched to area mode before the check. A blocked travel then just
                // reopens the area map, and an allowed one sends the request with a one-based
                // point index.
                if (isTravelBlocked((byte) 1, (byte) selectedMapId)) {
                    openMap();
                } else {
                    // Controls stay blocked after the travel request. Nothing in this method
                    // unblocks them.
                    Controls.getInstance().setBlocked(true);
                    RequestSender.getInstance().sendTravel((byte) 5, MapData.getInstance().areaId, (byte) (selectedPoint + 1), 0);
                    getInstance().setScreen((byte) 4);
                }
            }
        } else if (key == 131072) {
            // Back closes the area map, but on the world map it only steps back to the area map.
            if (mapMode == 1) {
                closeMap();
            } else if (mapMode == 2) {
                mapMode = 1;
                openMap();
            }
        } else if (mapMode == 1 || mapMode == 2) {
            short mapWidth = 0;
            short mapHeight = 0;
            if (mapMode == 1) {
                mapWidth = MapData.getInstance().areaMapWidth;
                mapHeight = MapData.getInstance().areaMapHeight;
            } else if (mapMode == 2) {
                mapWidth = MapData.getInstance().worldMapWidth;
                mapHeight = MapData.getInstance().worldMapHeight;
            }
            // The cursor moves by 10 and then snaps to the nearest point within 25. The tooltip is
            // rebuilt only when the snapped point changes.
            MapData.getInstance().moveCursor(key, mapPoints, cursorPos, mapWidth, mapHeight, 10);
            byte nearest = (byte) MapData.getInstance().findPointNear(mapPoints, cursorPos, (byte) 25);
            if (nearest != -1) {
                if (nearest != selectedPoint) {
                    selectedPoint = nearest;
                    selectedMapId = mapIds[selectedPoint];
                    // Map point coordinates minus the map scroll give the tooltip's screen
                    // position.
                    int tipX = mapPoints[selectedPoint][0] - GameWorld.getInstance().mapScrollX;
                    int tipY = mapPoints[selectedPoint][1] - GameWorld.getInstance().mapScrollY;
                    if (mapTooltip == null) {
                        mapTooltip = new Tooltip();
                        mapTooltip.setVisible(true);
                    }
                    mapTooltip.show(new String[]{mapNames[selectedPoint]}, (short) tipX, (short) tipY);
                }
                setCursorFrame(0, 4, 2);
            } else {
                if (mapTooltip != null) {
                    mapTooltip.setVisible(false);
                    mapTooltip = null;
                }
                selectedPoint = -1;
                selectedMapId = -1;
                setCursorFrame(0, 100, 2);
            }
        }
    }

    public void openMap() {
        // The flag animation and legend icons are loaded once and reused until closeMap clears the
        // icons.
        if (flagAnim == null) {
            flagAnim = ResourceLoader.loadAnimation(3, "flag", "flag", "flag", "ingame");
        }
        if (MapData.getInstance().legendIcons == null) {
            MapData.getInstance().legendIcons = new Image[4];
            for (int i = 0; i < MapData.getInstance().legendIcons.length; i++) {
                MapData.getInstance().legendIcons[i] = ResourceLoader.loadImage(new StringBuffer().append(Drawable.LEGEND[i][5]).append("").toString(), Engine.getImageFolder());
            }
        }
        mapData = (byte[][]) null;
        if (mapMode == 1) {
            MapData.getInstance().areaMapImage = ResourceLoader.loadAnimation(3, new StringBuffer().append("AreaMap/").append(MapData.getInstance().areaMapName).toString(),
                    new StringBuffer().append(MapData.getInstance().areaMapName).append("").toString(),
                    new StringBuffer().append(MapData.getInstance().areaMapVariant).append("").toString(), "ingame");
            mapPoints = MapData.getInstance().areaPoints;
            mapIds = MapData.getInstance().areaIds;
            mapNames = MapData.getInstance().areaNames;
            selectedPoint = -1;
            // Looks for the current area among the map's ids. mapPoints, mapIds and mapNames are
            // indexed together and must have the same length.
            int i = 0;
            while (i < mapIds.length) {
                if (mapIds[i] != MapData.getInstance().areaId) {
                    i++;
                    continue;
                }
                selectedPoint = (byte) i;
                currentPoint = selectedPoint;
                selectedMapId = mapIds[i];
                cursorPos = new short[]{mapPoints[selectedPoint][0], mapPoints[selectedPoint][1]};
                break;
            }
            // Not on any listed point: the first point is shown, and currentPoint -1 records that
            // the player is not at any of them. An empty id list would fail here on index 0.
            if (selectedPoint == -1) {
                selectedPoint = 0;
                currentPoint = -1;
                selectedMapId = mapIds[selectedPoint];
                cursorPos = new short[]{mapPoints[selectedPoint][0], mapPoints[selectedPoint][1]};
            }
            MapData.getInstance().centerOn(mapPoints[selectedPoint][0], mapPoints[selectedPoint][1], MapData.getInstance().areaMapWidth, MapData.getInstance().areaMapHeight);
            int tipX = mapPoints[selectedPoint][0] - GameWorld.getInstance().mapScrollX;
            int tipY = mapPoints[selectedPoint][1] - GameWorld.getInstance().mapScrollY;
            // A new tooltip is made on every open, replacing any earlier static one.
            mapTooltip = new Tooltip();
            mapTooltip.show(new String[]{mapNames[selectedPoint]}, (short) tipX, (short) tipY);
            mapTooltip.setVisible(true);
            if (flagAnim != null) {
                flagAnim.setFrame(0);
            }
            setCursorFrame(0, 4, 2);
            return;
        }
        if (mapMode == 2) {
            MapData.getInstance().worldMapImage = ResourceLoader.loadAnimation(3, new StringBuffer().append("WorldMap/").append(MapData.getInstance().worldMapName).toString(),
                    new StringBuffer().append(MapData.getInstance().worldMapName).append("").toString(),
                    new StringBuffer().append(MapData.getInstance().worldMapVariant).append("").toString(), "ingame");
            mapPoints = MapData.getInstance().worldPoints;
            mapIds = MapData.getInstance().worldIds;
            mapNames = MapData.getInstance().worldNames;
            selectedPoint = -1;
            int i = 0;
            while (i < mapIds.length) {
                if (mapIds[i] != MapData.getInstance().worldId) {
                    i++;
                    continue;
                }
                selectedPoint = (byte) i;
                currentPoint = selectedPoint;
                selectedMapId = mapIds[i];
                cursorPos = new short[]{mapPoints[selectedPoint][0], mapPoints[selectedPoint][1]};
                break;
            }
            if (selectedPoint == -1) {
                selectedPoint = 0;
                currentPoint = -1;
                selectedMapId = mapIds[selectedPoint];
                cursorPos = new short[]{mapPoints[selectedPoint][0], mapPoints[selectedPoint][1]};
            }
            MapData.getInstance().centerOn(mapPoints[selectedPoint][0], mapPoints[selectedPoint][1], MapData.getInstance().worldMapWidth, MapData.getInstance().worldMapHeight);
            int tipX = mapPoints[selectedPoint][0] - GameWorld.getInstance().mapScrollX;
            int tipY = mapPoints[selectedPoint][1] - GameWorld.getInstance().mapScrollY;
            mapTooltip = new Tooltip();
            mapTooltip.show(new String[]{mapNames[selectedPoint]}, (short) tipX, (short) tipY);
            mapTooltip.setVisible(true);
            if (flagAnim != null) {
                flagAnim.setFrame(0);
            }
            setCursorFrame(0, 27, 2);
            return;
        }
    }

    private void releaseFlag() {
        if (flagAnim != null) {
            flagAnim.release();
        }
    }

    private void drawMapIcons(Graphics graphics) {
        if (mapMode == 2 || mapMode == 1) {
            for (int i = 0; i < Drawable.LEGEND.length; i++) {
                // Icons are drawn only when the loaded array matches LEGEND in length, and a
                // missing entry is skipped rather than drawn.
                if (MapData.getInstance().legendIcons != null && MapData.getInstance().legendIcons.length == Drawable.LEGEND.length && MapData.getInstance().legendIcons[i] != null) {
                    Painter.drawRegion(MapData.getInstance().legendIcons[i], Drawable.LEGEND[i][0], Drawable.LEGEND[i][1], Drawable.LEGEND[i][2], Drawable.LEGEND[i][3], (short) 3);
                }
            }
        }
    }

    private void sendMove(byte step) {
        if (Player.instance.connected) {
            // With an empty queue the step is queued. While following a path, the path is dropped
            // and replaced by this single step. A non-empty queue that is not moving drops the
            // step.
            if (Player.instance.pathQueue.size() < 1) {
                Player.instance.enqueue((byte) 1, step);
            } else if (Player.instance.moving) {
                Player.instance.moving = false;
                Player.instance.clearQueue((byte) 1);
                Player.instance.enqueue((byte) 1, step);
            }
        } else {
            getInstance().showMessage(offlineMessage);
        }
    }

    /**
     * Releases the map images, icons and tooltip, then returns the HUD to state 0 with no map
     * mode.
     */
    public void closeMap() {
        if (Controls.getInstance().overlay != null) {
            Engine.getInstance().clearResources(3);
        }
        if (MapData.getInstance().areaMapImage != null) {
            MapData.getInstance().areaMapImage = null;
        }
        if (MapData.getInstance().worldMapImage != null) {
            MapData.getInstance().worldMapImage = null;
        }
        if (flagAnim != null) {}
        if (MapData.getInstance().legendIcons != null) {
            for (int i = 0; i < MapData.getInstance().legendIcons.length; i++) {
                MapData.getInstance().legendIcons[i] = null;
            }
            MapData.getInstance().legendIcons = null;
        }
        if (mapTooltip != null) {
            mapTooltip.setVisible(false);
            mapTooltip = null;
        }
        state = 0;
        mapMode = 0;
        mapPoints = (short[][]) null;
        mapNames = null;
        mapIds = null;
        mapData = (byte[][]) null;
        refresh();
    }

    /**
     * Type 1 is blocked only when the id equals both worldId and a nonzero restrictedWorldId while
     * restriction is on. Type 2 follows areaRestricted alone. Any other type is never blocked.
     */
    public boolean isTravelBlocked(byte mapType, byte mapId) {
        boolean blocked = false;
        if (mapType == 1) {
            if (mapId == MapData.getInstance().worldId && MapData.getInstance().restricted && MapData.getInstance().restrictedWorldId != 0 && mapId == MapData.getInstance().restrictedWorldId) {
                blocked = true;
            }
        } else if (mapType == 2 && MapData.getInstance().areaRestricted) {
            blocked = true;
        }
        return blocked;
    }

    public void loadIcon(short iconId, String folder) {
        if (GameWorld.getInstance().iconCache == null) {
            GameWorld.getInstance().iconCache = new Hashtable<>();
        }
        // Icons are cached under Integer keys. A failed load is not stored, so it is tried again
        // on the next call.
        if (!GameWorld.getInstance().iconCache.containsKey(new Integer(iconId))) {
            Image image = ResourceLoader.loadImage(new StringBuffer().append(iconId).append("").toString(), folder);
            if (image != null) {
                GameWorld.getInstance().iconCache.put(new Integer(iconId), image);
            }
        }
    }

    public Image getIcon(int iconId) {
        Image image = null;
        if (GameWorld.getInstance().iconCache != null && GameWorld.getInstance().iconCache.containsKey(new Integer(iconId))) {
            image = (Image) GameWorld.getInstance().iconCache.get(new Integer(iconId));
        }
        // Missing or uncached icons fall back to defaultIcon, so callers get null only if
        // defaultIcon is null.
        if (image == null) {
            image = GameWorld.getInstance().defaultIcon;
        }
        return image;
    }

    public void handleTap() {
        if ((Player.instance.canMove || Player.instance.mode == 1) && !Player.instance.frozen) {
            byte[] tile = Controls.getInstance().getTouchedTile(true);
            if (tile != null) {
                boolean handled = false;
                int roll = (int) Util.random(7, 2);
                if (canWalkTo(tile[0], tile[1], false)) {
                    handled = Player.instance.interactAt(tile[0], tile[1], true, false, (byte) 0);
                    // When the interaction hands back a redirect tile, the tap becomes a walk to
                    // that tile instead. routeFound marks it so a successful move can turn on
                    // routeActive.
                    if (Player.instance.redirectTile != null && handled) {
                        tile = Player.instance.redirectTile;
                        handled = false;
                        Screen.routeFound = true;
                    }
                }
                if (!handled && Player.instance.connected) {
                    if (tile != null) {
                        // A rejected or unreachable move leaves targetX/targetY, moveCount and
                        // tapDirection unchanged.
                        if (requestMoveTo(tile[0], tile[1])) {
                            if (Settings.cancelOnMove && Player.instance.following) {
                                Player.instance.following = false;
                                Player.instance.followTarget = -1;
                            }
                            moveStep = 0;
                            targetX = tile[0];
                            targetY = tile[1];
                            moveCount += 1L;
                            updateTapDirection();
                            if (Screen.routeFound) {
                                Screen.routeActive = true;
                            }
                        }
                        // The redirect is dropped after every move attempt, successful or not, so
                        // it never carries over to the next tap.
                        Player.instance.redirectTile = null;
                    }
                    // Reset on every tap that reaches here, so routeActive is set only by the tap
                    // that found the route.
                    Screen.routeFound = false;
                }
            }
        }
    }

    // Picks one of eight directions from the slope between the tap and the player;
    // even and odd tap counts alternate between the two frames of each direction.
    private void updateTapDirection() {
        int pointerX = Controls.getInstance().pointerX;
        int pointerY = Controls.getInstance().pointerY;
        int playerX = Player.instance.screenX - GameWorld.getInstance().cameraX;
        // The -16 + 15 nets to -1, so the player reference point sits one pixel above screenY in
        // camera space.
        int playerY = Player.instance.screenY - GameWorld.getInstance().cameraY - 16 + 15;
        // A tap in the same column as the player would divide by zero. The huge slope forces the
        // vertical branch instead.
        if (pointerX == playerX) {
            slope = 999999.0F;
        } else {
            slope = (float) (pointerY - playerY) / (pointerX - playerX);
        }
        // A slope within ±1 means the tap is more sideways than vertical. Pointer (100,50) against
        // player (60,40) gives 10 / 40 = 0.25 and lies to the right, so it becomes 7 or 6. Screen
        // y grows downward, so pointerY > playerY below means a tap under the player.
        if (slope >= -1.0F && slope <= 1.0F) {
            if (pointerX < playerX) {
                // moveCount is static, so the frame alternation is shared by every instance and
                // counts only moves that were accepted.
                if (moveCount % 2L == 0L) {
                    tapDirection = 5;
                } else {
                    tapDirection = 4;
                }
            } else if (pointerX >= playerX) {
                if (moveCount % 2L == 0L) {
                    tapDirection = 7;
                } else {
                    tapDirection = 6;
                }
            }
        } else if (pointerY > playerY) {
            if (moveCount % 2L == 0L) {
                tapDirection = 3;
            } else {
                tapDirection = 2;
            }
        } else if (pointerY <= playerY) {
            if (moveCount % 2L == 0L) {
                tapDirection = 1;
            } else {
                tapDirection = 0;
            }
        }
    }
}
