/*
 * Lays out text into TextRun pieces wrapped to a caller-given width. "#S<digit>" segments are
 * coloured from a four-entry palette, and each "\n" starts a new row. layoutText scans markers and
 * newlines, addSegment wraps each piece and keeps the row counters, and wrapWords then moves split
 * words onto the following run. The runs, cursor and counters are fields reset by each layoutText
 * call, which must run before getLines or any paint method, since those read the lines Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextLayout {
    /**
     * Runs in layout order; a run with newLine 1 begins a row at x 0.
     */
    private Vector lines = null;
    /**
     * Row width including the piece about to be added, which addSegment compares with the maximum.
     */
    private int lineWidth = 0;
    private int cursorX = 0;
    /**
     * Set after a "\n" so the next run emitted by addSegment starts a new row; cleared once it has
     * been used.
     */
    private boolean newLinePending;
    /**
     * Number of runs emitted with newLine 1; getLines sizes its result from it.
     */
    public short lineCount;
    /**
     * Counts the same row starts as lineCount and is passed to TextUtil.drawPagedList by
     * paintLines.
     */
    private byte breakCount;
    /**
     * Segment colours chosen by the digit after "#S", where 1 selects the first entry.
     */
    private final int[] palette = {0x17CFA, 0xECA6F, 0xF02261, 0xD98F2E};

    /**
     * Each "#S" first flushes the plain text before it, then cuts out the coloured segment. The
     * scan index is set to -1 after each step so scanning restarts on the shortened text, and the
     * loop ends when process2 is empty. Plain text after the last marker is split at each "\n".
     */
    public void layoutText(final String text, final int color, final int width) {
        lineCount = 0;
        newLinePending = false;
        breakCount = 0;
        lineWidth = 0;
        cursorX = 0;
        int colorIndex = -1;
        lines = new Vector(1, 1);

        String process2 = text;
        String process;
        int col;
        for (int i = 0; i < process2.length(); i++) {
            final int codeIndex = process2.indexOf("#S");
            if (codeIndex != -1) {
                if (codeIndex != 0) {
                    process = process2.substring(0, codeIndex);
                    // Plain text before a marker is taken only up to its first "\n". That part is
                    // added as a run marked as ending at a break, and the scan resumes after the
                    // newline, so the marker is reached again on a new row.
                    final int newlineIndex = process.indexOf("\n");
                    if (newlineIndex != -1) {
                        process = process.substring(0, newlineIndex);
                        this.lineWidth += GameConfig.defaultFont.stringWidth(process);
                        this.addSegment(this.lineWidth, width, color, process, true);
                        ((TextRun) lines.lastElement()).endsAtBreak = true;
                        newLinePending = true;
                        this.lineWidth = 0;
                        process2 = process2.substring(newlineIndex + 1);
                        i = -1;
                        continue;
                    }
                    lineWidth += GameConfig.defaultFont.stringWidth(process);
                    this.addSegment(this.lineWidth, width, color, process, false);
                }
                // "#S<digit>" starts a coloured segment that ends at "#E" or at the next "#S"
                ++colorIndex;
                col = 1;
                try {
                    // A non-digit, or a digit outside 1 to 4, falls back to colour 1.
                    col = Integer.parseInt(process2.substring(codeIndex + 2, codeIndex + 3));
                } catch (Exception ex) {
                    col = 1;
                }
                if (col < 1 || col > this.palette.length) {
                    col = 1;
                }
                final int segColor = this.palette[col - 1];
                process2 = process2.substring(codeIndex + 3);
                // The segment ends at "#E", or at the next "#S" or the end of the text if one of
                // those comes first. Only "#E" is consumed, so a following "#S" is handled on the
                // next pass. Example: "#S3Gold#E coins" gives a run " Gold " in the third palette
                // colour, then " coins" in the plain colour.
                final int colEnd = process2.indexOf("#E");
                final int nextTag = process2.indexOf("#S");
                int end;
                boolean toEnd = false;
                if (colEnd == -1) {
                    if (nextTag != -1) {
                        end = nextTag;
                        toEnd = true;
                    } else {
                        end = process2.length();
                        toEnd = true;
                    }
                } else if (colEnd != -1 && nextTag != -1 && colEnd > nextTag) {
                    end = nextTag;
                    toEnd = true;
                } else {
                    end = colEnd;
                }
                process = process2.substring(0, end);
                // The segment is padded with a space on each side, and the padding counts toward
                // the row width.
                lineWidth += GameConfig.defaultFont.stringWidth(" " + process + " ");
                this.addSegment(this.lineWidth, width, segColor, " " + process + " ", false);
                if (toEnd) {
                    process2 = process2.substring(end);
                } else {
                    process2 = process2.substring(end + 2);
                }
                i = -1;
            } else {
                final int newlineIndex = process2.indexOf("\n");
                if (newlineIndex == -1) {
                    lineWidth += GameConfig.defaultFont.stringWidth(process2);
                    this.addSegment(this.lineWidth, width, color, process2, false);
                    process2 = "";
                } else {
                    process = process2.substring(0, newlineIndex);
                    this.lineWidth += GameConfig.defaultFont.stringWidth(process);
                    this.addSegment(this.lineWidth, width, color, process, false);
                    ((TextRun) lines.lastElement()).endsAtBreak = true;
                    newLinePending = true;
                    this.lineWidth = 0;
                    process2 = process2.substring(newlineIndex + 1);
                    i = -1;
                }
            }
        }
        this.wrapWords();
    }

    /**
     * Adds text as one or more runs. If the row total fits, one run goes at cursorX; otherwise the
     * text is cut into pieces that fill the row, each later piece starting a new row at x 0. A
     * pending newline or a true newLine argument makes the first piece start a row as well. Every
     * run started at x 0 increments lineCount and breakCount and resets cursorX and lineWidth to
     * that run's width.
     */
    private void addSegment(int totalWidth, final int maxWidth, final int color, String text, final boolean newLine) {
        Object notFitting = null;
        final int base = totalWidth - GameConfig.defaultFont.stringWidth(text);
        if (totalWidth <= maxWidth) {
            final TextRun run = new TextRun();
            run.kind = 1;
            run.text = text;
            run.color = color;
            run.newLine = (newLinePending ? 1 : (newLine ? 1 : 0));
            if (newLinePending) {
                newLinePending = false;
            }
            if (run.newLine == 1) {
                run.x = 0;
                ++lineCount;
                cursorX = lineWidth = GameConfig.defaultFont.stringWidth(text);
            } else {
                run.x = cursorX;
                cursorX += GameConfig.defaultFont.stringWidth(text);
            }
            if (run.newLine == 1) {
                ++breakCount;
            }
            lines.addElement(run);
        } else {
            int width = maxWidth - base;
            boolean wrapped = false;
            int wrapCount = 0;
            if (width == 0 && totalWidth / maxWidth < 1) {
                final TextRun run = new TextRun();
                run.kind = 1;
                run.text = text;
                run.color = color;
                run.newLine = 1;
                if (run.newLine == 1) {
                    run.x = 0;
                    ++lineCount;
                    cursorX = lineWidth = GameConfig.defaultFont.stringWidth(text);
                } else {
                    run.x = cursorX;
                    cursorX += GameConfig.defaultFont.stringWidth(text);
                }
                if (run.newLine == 1) {
                    ++breakCount;
                }
                lines.addElement(run);
            } else {
                // Each time a prefix grows wider than width, the prefix one character shorter
                // becomes a run. The text is cut to the rest, and width becomes the whole row for
                // the pieces after it.
                for (int i = 1; i <= text.length(); i++) {
                    wrapped = false;
                    if (GameConfig.defaultFont.stringWidth(text.substring(0, i)) > width) {
                        final String substring = text.substring(0, i - 1);
                        final TextRun run2 = new TextRun();
                        run2.kind = 1;
                        run2.text = substring;
                        run2.color = color;
                        if (newLinePending) {
                            run2.newLine = 1;
                            newLinePending = false;
                        } else {
                            run2.newLine = (newLine ? 1 : (wrapCount == 0 ? 0 : 1));
                        }
                        if (run2.newLine == 1) {
                            run2.x = 0;
                            ++lineCount;
                            cursorX = lineWidth = GameConfig.defaultFont.stringWidth(substring);
                        } else {
                            run2.x = cursorX;
                            cursorX += GameConfig.defaultFont.stringWidth(substring);
                        }
                        if (run2.newLine == 1) {
                            ++breakCount;
                        }
                        lines.addElement(run2);
                        text = text.substring(i - 1);
                        i = 0;
                        width = maxWidth;
                        ++wrapCount;
                        wrapped = true;
                    }
                }
                // The remaining tail is emitted here; after a cut it starts its own row.
                if (!wrapped) {
                    final TextRun run = new TextRun();
                    run.kind = 1;
                    run.text = text;
                    run.color = color;
                    if (newLinePending) {
                        run.newLine = 1;
                        newLinePending = false;
                    } else {
                        run.newLine = (newLine ? 1 : (wrapCount == 0 ? 0 : 1));
                    }
                    if (run.newLine == 1) {
                        run.x = 0;
                        ++lineCount;
                        cursorX = lineWidth = GameConfig.defaultFont.stringWidth(text);
                    } else {
                        run.x = 0;
                        cursorX += GameConfig.defaultFont.stringWidth(text);
                    }
                    if (run.newLine == 1) {
                        ++breakCount;
                    }
                    lines.addElement(run);
                }
            }
        }
    }

    /**
     * With row breaks, returns lineCount + 1 strings: the first collects runs before the first
     * break, and each newLine run starts the next. For runs "Hi", "there" (newLine 1) and " you",
     * lineCount is 1 and the result is {"Hi", "there you"}. Without breaks, all run texts are
     * joined into one string.
     */
    public String[] getLines() {
        if (lineCount != 0) {
            final String[] strings = new String[lineCount + 1];
            // If the very first run starts a row, this entry stays empty.
            strings[0] = "";
            int offset = 0;
            final int count = lines.size();
            for (int i = 0; i < count; ++i) {
                final TextRun run = (TextRun) lines.elementAt(i);
                if (run.newLine == 1) {
                    offset++;
                    if (run.text != null) {
                        strings[offset] = run.text;
                    }
                } else if (run.text != null) {
                    strings[offset] = strings[offset] + run.text;
                }
            }
            return strings;
        }
        String result = "";
        final int count2 = lines.size();
        final String[] strings = new String[count2];
        for (byte j = 0; j < count2; ++j) {
            strings[j] = ((TextRun) lines.elementAt(j)).text;
            if (strings[j] != null) {
                result += strings[j];
            }
        }
        return new String[]{result};
    }

    /**
     * Draws every run at x plus its own x with top-left anchor 20. It moves down one font height
     * before each row start except the first run, so the first row is always at y. A colour of -1
     * is replaced by a default colour and written back into the run.
     */
    public void paint(final Graphics graphics, final int x, int y) {
        for (byte i = 0; i < lines.size(); ++i) {
            final TextRun run = (TextRun) lines.elementAt(i);
            if (run.color == -1) {
                run.color = 0xFDF0BA;
            }
            graphics.setColor(run.color);
            if (i != 0 && run.newLine == 1) {
                y += GameConfig.fontHeight;
            }
            graphics.drawString(run.text, x + run.x, y, 20);
        }
    }

    /**
     * startLine and lineCount count runs, not rows. When there are more runs than lineCount, up to
     * lineCount runs from startLine onward are drawn, stopping at the last run. Otherwise every
     * run is drawn, as in paint.
     */
    public void paintRange(final Graphics graphics, final int x, int y, final short startLine, final byte lineCount) {
        if (lines.size() > lineCount) {
            for (int i = 0; i < lineCount; ++i) {
                if (i + startLine > lines.size() - 1) {
                    return;
                }
                final TextRun run = (TextRun) lines.elementAt(i + startLine);
                if (run.color == -1) {
                    run.color = 0xFDF0BA;
                }
                graphics.setColor(run.color);
                if (i != 0 && run.newLine == 1) {
                    y += GameConfig.fontHeight;
                }
                graphics.drawString(run.text, x + run.x, y, 20);
            }
        } else {
            for (byte j = 0; j < lines.size(); ++j) {
                final TextRun run = (TextRun) lines.elementAt(j);
                if (run.color == -1) {
                    run.color = 0xFDF0BA;
                }
                graphics.setColor(run.color);
                if (j != 0 && run.newLine == 1) {
                    y += GameConfig.fontHeight;
                }
                graphics.drawString(run.text, x + run.x, y, 20);
            }
        }
    }

    /**
     * Moves the trailing partial word of each run to the front of the next run, so a word split by
     * wrapping is drawn whole. A run already ending in a space, comma, digit or one of - + . ! ? :
     * ; / is left as is. So are the last run, a run that ends at a "\n", and any run whose
     * successor starts with a space.
     */
    public void wrapWords() {
        // Characters cut from the end of one run are carried in move and prepended to the next run
        // on the following pass.
        String move = "";
        for (byte i = 0; i < lines.size(); ++i) {
            final TextRun run = (TextRun) lines.elementAt(i);
            String hold = move + run.text;
            move = "";
            if (!hold.endsWith(" ") && !hold.endsWith(",") && !hold.endsWith("1") && !hold.endsWith("2") && !hold.endsWith("3") && !hold.endsWith("4") && !hold.endsWith("5") && !hold.endsWith("6") && !hold.endsWith("7") && !hold.endsWith("8") && !hold.endsWith("9") && !hold.endsWith("0") && !hold.endsWith("-") && !hold.endsWith("+") && !hold.endsWith(".") && !hold.endsWith("!") && !hold.endsWith("?") && !hold.endsWith(":") && !hold.endsWith(";") && !hold.endsWith("/") && !run.endsAtBreak && i + 1 < lines.size()) {
                final TextRun next = (TextRun) lines.elementAt(i + 1);
                if (next.text.indexOf(" ") != 0) {
                    // Strips characters from the end into move until the kept text ends in one of
                    // the break characters. For "the quic" followed by "k brown", move becomes
                    // "quic", this run keeps "the " and the next run becomes "quick brown". If no
                    // break character is found, the whole text moves on and no x is changed.
                    for (int charCount = hold.length(), j = 0; j < charCount; ++j) {
                        String hold2 = "";
                        move = hold.substring(hold.length() - 1, hold.length()) + move;
                        if (hold.length() == 1) {
                            hold = "";
                        } else {
                            hold = hold.substring(0, hold.length() - 1);
                        }
                        if (hold.endsWith(" ") || hold.endsWith(",") || hold.endsWith("1") || hold.endsWith("2") || hold.endsWith("3") || hold.endsWith("4") || hold.endsWith("5") || hold.endsWith("6") || hold.endsWith("7") || hold.endsWith("8") || hold.endsWith("/") || hold.endsWith("9") || hold.endsWith("0") || hold.endsWith(".") || hold.endsWith("!") || hold.endsWith("?") || hold.endsWith(":") || hold.endsWith(";") || hold.endsWith("-") || hold.endsWith("+")) {
                            // If the next run continues the same row, it moves left by the width
                            // of the carried text, so its own characters stay in place. If it
                            // starts a row, the runs after it on that row move right by that width
                            // instead.
                            if (next.x > 0) {
                                next.x -= GameConfig.defaultFont.stringWidth(move);
                                lines.setElementAt(next, i + 1);
                            } else if (i + 2 < lines.size()) {
                                for (int k = 0; k < lines.size() && i + 2 + k < lines.size(); ++k) {
                                    final TextRun next2 = (TextRun) lines.elementAt(i + 2 + k);
                                    if (next2.x == 0) {
                                        break;
                                    }
                                    next2.x += GameConfig.defaultFont.stringWidth(move);
                                    lines.setElementAt(next2, i + 2 + k);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            run.text = hold;
            lines.setElementAt(run, i);
        }
    }

    /**
     * Delegates to TextUtil.drawPagedList with the runs, the row-start count and anchor 20.
     */
    public void paintLines(final Graphics g2, final int xPos, final int minY, final int viewHeight) {
        TextUtil.drawPagedList(g2, this.lines, xPos, minY, viewHeight, this.breakCount, 20);
    }
}
