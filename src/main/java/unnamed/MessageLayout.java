/*
 * Turns one game message into a Vector of TextRun pieces wrapped to the screen width, stores that
 * Vector in per-channel histories, and paints the newest history bottom-up. addMessage calls
 * layoutSegments, which splits the text at "#S" label markers and hands the text between them to
 * layoutCodes, which in turn splits it at "#C" icon codes. Both measure text with
 * GameConfig.defaultFont and pass plain text to addRun for wrapping. The layout state (items,
 * lineWidth, cursorX) is shared by these methods and is reset at the start of each layoutSegments
 * call. paintMessage reads GameData.weaponList, into which every stored message is pushed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MessageLayout {
    /**
     * Set by each constructor call, so getInstance returns the most recently constructed object,
     * or null before any is constructed.
     */
    private static MessageLayout instance = null;
    /**
     * Holds the runs of the message being laid out. layoutSegments replaces it, and addMessage
     * sets it back to null once the Vector is stored in the histories.
     */
    Vector items = null;
    /**
     * Pixel width of the current row, including the text most recently measured. Callers add a
     * piece's width before calling addRun, which compares the sum with the row width.
     */
    int lineWidth = 0;
    /**
     * X position where the next run on the current row starts.
     */
    int cursorX = 0;
    /**
     * Rows painted by the last paintMessage call; the next call uses it to decide how many
     * background tile rows to draw.
     */
    public byte rowsDrawn;

    public static MessageLayout getInstance() {
        return instance;
    }

    public MessageLayout() {
        instance = this;
    }

    /**
     * Lays out the text, then stores the same run Vector at the front of a channel history and of
     * weaponList, which holds every channel's messages for paintMessage. Channels 0 and 11 go to
     * spellList, 1 to eventList, 10 to doorList, 2 to questList, 3 to armorList and 4 to
     * potionList; any other channel is laid out but stored nowhere. Most histories use a limit of
     * 20, but the spell, armor and potion lists use GameConfig.state.
     */
    public void addMessage(final String text, final int color, final byte channel, final String source, final String sourceType, final int extra) {
        layoutSegments(source, sourceType, text, color, channel);
        switch (channel) {
            case 0:
            case 11:
                GameData.getInstance().spellList = pushHistory(GameData.getInstance().spellList, items, GameConfig.state);
                GameData.getInstance().weaponList = pushHistory(GameData.getInstance().weaponList, items, (byte) 20);
                break;
            case 1:
                GameData.getInstance().eventList = pushHistory(GameData.getInstance().eventList, items, (byte) 20);
                GameData.getInstance().weaponList = pushHistory(GameData.getInstance().weaponList, items, (byte) 20);
                break;
            case 10:
                GameData.getInstance().doorList = pushHistory(GameData.getInstance().doorList, items, (byte) 20);
                GameData.getInstance().weaponList = pushHistory(GameData.getInstance().weaponList, items, (byte) 20);
                break;
            case 2:
                GameData.getInstance().questList = pushHistory(GameData.getInstance().questList, items, (byte) 20);
                GameData.getInstance().weaponList = pushHistory(GameData.getInstance().weaponList, items, (byte) 20);
                break;
            case 3:
                GameData.getInstance().armorList = pushHistory(GameData.getInstance().armorList, items, GameConfig.state);
                GameData.getInstance().weaponList = pushHistory(GameData.getInstance().weaponList, items, (byte) 20);
                break;
            case 4:
                GameData.getInstance().potionList = pushHistory(GameData.getInstance().potionList, items, GameConfig.state);
                GameData.getInstance().weaponList = pushHistory(GameData.getInstance().weaponList, items, (byte) 20);
                break;
        }
        // While the controller is in mode 42 and a map layer exists, a new message clears
        // awaitingResponse and reloads the current view.
        if (GameCanvas.getInstance().mapLayer != null && ActionController.getInstance().getMode() == 42) {
            ActionController.getInstance().awaitingResponse = false;
            ActionController.getInstance().reloadCurrent();
        }
        // Dropping the reference leaves the runs owned only by the histories, and the next
        // layoutSegments call starts a fresh Vector.
        items = null;
    }

    /**
     * Creates the history on first use and puts the newest entry at index 0, which paintMessage
     * relies on to draw the latest message lowest. The caller must store the returned Vector,
     * since a new one is made when history is null.
     */
    public Vector pushHistory(Vector history, final Vector entry, final byte limit) {
        if (history == null) {
            history = new Vector();
        }
        history.insertElementAt(entry, 0);
        // Removal only starts from index limit onward; a history at or under the limit is left
        // whole.
        if (history.size() > limit) {
            for (int i = limit; i < history.size(); ++i) {
                history.removeElementAt(i);
            }
        }
        return history;
    }

    /**
     * Returns true exactly when the two characters read as a number from 10 to 26, the icon code
     * range used by layoutCodes. Anything else, including a non-digit, gives false.
     */
    public boolean isDigitPair(final String first, final String second) {
        if (first.equals("1")) {
            if (second.equals("0") || second.equals("1") || second.equals("2") || second.equals("3") || second.equals("4") || second.equals("5") || second.equals("6") || second.equals("7") || second.equals("8") || second.equals("9")) {
                return true;
            }
        } else if (first.equals("2") && (second.equals("0") || second.equals("1") || second.equals("2") || second.equals("3") || second.equals("4") || second.equals("5") || second.equals("6"))) {
            return true;
        }
        return false;
    }

    /**
     * Walks the text one "#S" marker at a time: text before a marker goes to layoutCodes, the
     * marker's bracketed label becomes one coloured run, and the loop restarts on what follows.
     * The index is set to -1 after each marker so scanning restarts on the shortened text. The
     * loop ends once the rest has been handed to layoutCodes and process is empty.
     */
    public void layoutSegments(final String source, final String sourceType, final String text, final int color, final byte highlight) {
        this.lineWidth = 0;
        this.cursorX = 0;
        int segCount = -1;
        String tags = "";
        this.items = new Vector(1, 1);
        String process = text;
        for (int i = 0; i < process.length(); i++) {
            final int segIndex = process.indexOf("#S");
            if (segIndex != -1) {
                if (segIndex != 0) {
                    this.layoutCodes(source, process.substring(0, segIndex), sourceType, color, highlight);
                }
                // "#S<digit>" is followed by a tag name and a bracketed label
                ++segCount;
                int segColor = 1;
                // A non-digit after "#S", or a digit outside the palette, falls back to palette
                // entry 1.
                try {
                    segColor = Integer.parseInt(process.substring(segIndex + 2, segIndex + 3));
                } catch (Exception ex) {
                    segColor = 1;
                }
                if (segColor < 0 || segColor >= GameConfig.colorPalette.length) {
                    segColor = 1;
                }
                final int runColor = GameConfig.colorPalette[segColor];
                // The character after the digit is skipped when the tag is cut out below, and the
                // text after the digit is expected to contain "[". For "#S2xsword[Blade] rest"
                // this gives segColor 2, tag "sword" and label "[Blade]", and leaves " rest".
                process = process.substring(segIndex + 3);
                final int bracketStart = process.indexOf("[");
                final String tag = process.substring(1, bracketStart);
                final String tagRest = process.substring(bracketStart);
                String tagText = "";
                final int bracketEnd = tagRest.indexOf("]");
                if (bracketEnd != -1) {
                    tagText = tagRest.substring(0, bracketEnd + 1);
                }
                // Records each marker as "#S<digit>F<tag>[label]" in tags, so the example above
                // adds "#S2Fsword[Blade]".
                final StringBuffer append = new StringBuffer();
                append.append(tags);
                append.append("#S");
                append.append(segColor);
                append.append("F");
                append.append(tag);
                append.append(tagRest.substring(0, bracketEnd + 1));
                tags = append.toString();
                // The brackets are part of the drawn label and count toward the row width.
                this.lineWidth += GameConfig.defaultFont.stringWidth(tagText);
                // Row width is GameConfig.screenWidth throughout this class.
                this.addRun(source, sourceType, this.lineWidth, GameConfig.screenWidth, runColor, tagText, highlight);
                process = tagRest.substring(bracketEnd + 1);
                i = -1;
            } else {
                this.layoutCodes(source, process, sourceType, color, highlight);
                process = "";
            }
        }
        // When there is at least one marker, the first run carries the marker count followed by
        // the recorded tags; for one marker that is "1#S2Fsword[Blade]".
        if (segCount != -1) {
            ((TextRun) this.items.elementAt(0)).tagInfo = segCount + 1 + tags;
        }
    }

    /**
     * Splits text at "#C" codes: text before a code goes to addRun, and a valid two-digit code
     * becomes a 14-pixel icon run. An invalid code leaves the rest of the text, from "#C" on, as
     * plain text. Like layoutSegments, it restarts its scan after each code by setting the index
     * to -1.
     */
    private void layoutCodes(final String source, final String text, final String sourceType, final int color, final byte highlight) {
        String remaining = text;
        for (int i = 0; i < remaining.length(); ++i) {
            final int index = remaining.indexOf("#C");
            if (index != -1) {
                if (index != 0) {
                    final String prefix = remaining.substring(0, index);
                    this.lineWidth += GameConfig.defaultFont.stringWidth(prefix);
                    this.addRun(source, sourceType, this.lineWidth, GameConfig.screenWidth, color, prefix, highlight);
                }
                remaining = remaining.substring(index);

                // "#C" followed by a two-digit code from 10 to 26 is an inline icon
                final String firstDigit = remaining.substring(2, 3);
                final String secondDigit = remaining.substring(3, 4);
                if (getInstance().isDigitPair(firstDigit, secondDigit)) {
                    final TextRun run = new TextRun();
                    // The icon index is the code minus 10, so "#C12" gives index 2 and codes 10 to
                    // 26 give indices 0 to 16.
                    run.iconIndex = (byte) (Integer.parseInt(remaining.substring(2, 4)) - 10);
                    run.kind = 2;
                    run.sourceName = source;
                    run.sourceType = sourceType;
                    // An icon stays on the current row only if at least 14 pixels remain.
                    // Otherwise it starts a new row with newLine 1, and the row width restarts at
                    // 14.
                    if (GameConfig.screenWidth - this.lineWidth >= 14) {
                        run.x = this.cursorX;
                        this.cursorX += 14;
                        run.newLine = 0;
                        this.lineWidth += 14;
                    } else {
                        this.cursorX = 0;
                        run.x = this.cursorX;
                        this.cursorX += 14;
                        run.newLine = 1;
                        this.lineWidth = 14;
                    }
                    run.highlight = highlight;
                    this.items.addElement(run);

                    remaining = remaining.substring(4);
                } else {
                    this.lineWidth += GameConfig.defaultFont.stringWidth(remaining);
                    this.addRun(source, sourceType, this.lineWidth, GameConfig.screenWidth, color, remaining, highlight);
                    remaining = "";
                }
                i = -1;
            } else {
                this.lineWidth += GameConfig.defaultFont.stringWidth(remaining);
                this.addRun(source, sourceType, this.lineWidth, GameConfig.screenWidth, color, remaining, highlight);
                remaining = "";
            }
        }
    }

    /**
     * Adds text as one or more runs; lineWidth already includes this text, and base is the row
     * width before it. If the sum fits, one run is placed at cursorX. Otherwise the text is cut
     * into pieces: the first fills the room left on the row, and each later piece starts a new row
     * at x 0, resetting cursorX and this.lineWidth to that piece's width.
     */
    public void addRun(final String source, final String sourceType, int lineWidth, final int maxWidth, int color, String text, final byte highlight) {
        final int base = lineWidth - GameConfig.defaultFont.stringWidth(text);
        if (lineWidth <= maxWidth) {
            final TextRun run = new TextRun();
            run.kind = 1;
            run.sourceName = source;
            run.sourceType = sourceType;
            run.text = text;
            run.color = color;
            run.newLine = 0;
            if (run.newLine == 1) {
                run.x = 0;
                lineWidth = (this.cursorX = GameConfig.defaultFont.stringWidth(text));
                this.lineWidth = lineWidth;
            } else {
                run.x = this.cursorX;
                this.cursorX += GameConfig.defaultFont.stringWidth(text);
            }
            run.highlight = highlight;
            this.items.addElement(run);
        } else {
            int available = maxWidth - base;
            boolean wrapped = false;
            int wrapCount = 0;
            if (available != 0) {
                // Tries ever longer prefixes; when one is wider than available, the prefix one
                // character shorter is emitted. The text is then cut to the rest, j restarts at 0
                // and available becomes the full row. Example: with a 176-pixel row, 150 pixels
                // used and a 40-pixel text, available is 26, so the longest prefix of at most 26
                // pixels stays on this row and the rest goes on the next.
                for (int j = 1; j <= text.length(); ++j) {
                    wrapped = false;
                    if (GameConfig.defaultFont.stringWidth(text.substring(0, j)) > available) {
                        final String substring = text.substring(0, j - 1);
                        final TextRun run2 = new TextRun();
                        run2.kind = 1;
                        run2.sourceName = source;
                        run2.sourceType = sourceType;
                        run2.text = substring;
                        run2.color = color;
                        run2.newLine = ((wrapCount == 0) ? 0 : 1);
                        if (run2.newLine == 1) {
                            run2.x = 0;
                            lineWidth = (this.cursorX = GameConfig.defaultFont.stringWidth(substring));
                            this.lineWidth = lineWidth;
                        } else {
                            run2.x = this.cursorX;
                            this.cursorX += GameConfig.defaultFont.stringWidth(substring);
                        }
                        run2.highlight = highlight;
                        this.items.addElement(run2);
                        text = text.substring(j - 1);
                        j = 0;
                        available = maxWidth;
                        ++wrapCount;
                        wrapped = true;
                    }
                }
                // The tail left after the last cut is emitted here, on its own new row when at
                // least one cut was made.
                if (!wrapped) {
                    final TextRun run3 = new TextRun();
                    run3.kind = 1;
                    run3.sourceName = source;
                    run3.sourceType = sourceType;
                    run3.text = text;
                    run3.color = color;
                    run3.newLine = ((wrapCount == 0) ? 0 : 1);
                    if (run3.newLine == 1) {
                        run3.x = 0;
                        lineWidth = (this.cursorX = GameConfig.defaultFont.stringWidth(text));
                        this.lineWidth = lineWidth;
                    } else {
                        run3.x = 0;
                        this.cursorX += GameConfig.defaultFont.stringWidth(text);
                    }
                    run3.highlight = highlight;
                    this.items.addElement(run3);
                }
            } else {
                // With no room left on the row, the whole text starts a new row.
                final TextRun run4 = new TextRun();
                run4.kind = 1;
                run4.sourceName = source;
                run4.sourceType = sourceType;
                run4.text = text;
                run4.color = color;
                run4.newLine = 1;
                if (run4.newLine == 1) {
                    run4.x = 0;
                    lineWidth = (this.cursorX = GameConfig.defaultFont.stringWidth(text));
                    this.lineWidth = lineWidth;
                } else {
                    run4.x = this.cursorX;
                    this.cursorX += GameConfig.defaultFont.stringWidth(text);
                }
                run4.highlight = highlight;
                this.items.addElement(run4);
            }
        }
    }

    /**
     * Returns without drawing when no message has been stored yet. Rows are drawn bottom-up, the
     * lowest at GameConfig.maxX minus fontHeight minus 36, and each message is walked from its
     * last run back to its first.
     */
    public void paintMessage(final Graphics graphics) {
        if (GameData.getInstance().weaponList == null) {
            return;
        }
        // Unless active2 is set, background tiles are drawn for as many rows as were filled last
        // time, up to visibleLines, before the message area is filled.
        if (!GameHud.getInstance().active2) {
            byte visibleRows = ((GameHud.getInstance().visibleLines > rowsDrawn) ? rowsDrawn : GameHud.getInstance().visibleLines);

            for (byte j = 0; j < visibleRows; ++j) {
                DrawUtil.drawTile(graphics, (byte) 3, 0, GameConfig.maxX - (j + 1) * GameConfig.fontHeight - 36, GameConfig.screenWidth, GameConfig.fontHeight);
            }
        }
        DrawUtil.fillRect(0, GameConfig.maxX - GameHud.getInstance().visibleLines * GameConfig.fontHeight - 36, GameConfig.screenWidth, GameHud.getInstance().visibleLines * GameConfig.fontHeight);

        rowsDrawn = 0;
        int minY = GameConfig.maxX - GameConfig.fontHeight - 36;
        // newest message first, drawn bottom-up until the visible rows are filled
        for (int index = 0; index < GameData.getInstance().weaponList.size() && index >= 0; ++index) {
            final Vector vector = (Vector) GameData.getInstance().weaponList.elementAt(index);
            boolean drewAny = false;
            for (short runIndex = (short) (vector.size() - 1); runIndex >= 0; --runIndex) {
                final TextRun run = (TextRun) vector.elementAt(runIndex);
                // In alphaMode 0 every run is drawn, in alphaMode 1 runs whose highlight is 1 are
                // skipped, and any other mode draws none.
                if (GameHud.getInstance().alphaMode == 0 || (GameHud.getInstance().alphaMode == 1 && run.highlight != 1)) {
                    drewAny = true;
                    // Icon runs (kind 2) draw a titleSprite frame, offset by the 14-pixel icon
                    // size. Text runs draw with anchor 20, which is TOP plus LEFT in the MIDP
                    // Graphics class.
                    if (run.kind == 2) {
                        GameData.getInstance().titleSprite.drawFrame(graphics, run.iconIndex, 0, run.x + 7, minY + (GameConfig.fontHeight - 14) / 2 + 7);
                    } else {
                        graphics.setColor(run.color);
                        graphics.drawString(run.text, run.x, minY, 20);
                    }
                    // A run with newLine 1 begins its row. Once it is drawn, the next run, which
                    // comes earlier in the message, belongs to the row above.
                    if (run.newLine == 1) {
                        minY -= GameConfig.fontHeight;
                        ++rowsDrawn;
                        if (rowsDrawn > GameHud.getInstance().visibleLines) {
                            // This break only leaves the run loop; the check below stops the
                            // message loop.
                            break;
                        }
                    }
                }
            }
            // A message with at least one drawn run moves up one more row here, which accounts for
            // its first row; messages with nothing drawn take no space.
            if (drewAny) {
                minY -= GameConfig.fontHeight;
                ++rowsDrawn;
                if (rowsDrawn > GameHud.getInstance().visibleLines) {
                    break;
                }
            }
        }
        GameCanvas.getInstance().clearScreen();
    }
}
