/*
 * Lays out markup text into display lines and draws them either a page at a time or as a scrolling
 * strip. layout walks the text one character at a time. It calls widthAt to look one character
 * ahead, which gives that character's width and also parses any brace tag into pendingTag. A line
 * breaks whenever the next character would pass the width. Each stored line is a Vector of color
 * tags, image tags and strings, and drawLine replays them in order. nextPage and scrollUp move the
 * view by changing topLine or scrollOffset, which drawPage then reads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
    public int width;
    public int height;
    public boolean scrolling;
    public int scrollStep;
    public boolean wrapped;
    private Font font;
    /**
     * One Vector per display line, each holding MarkupTag and String segments in draw order.
     */
    private Vector lines = new Vector();
    private int textColor;
    private int backColor;
    /**
     * Number of lines drawPage shows; the first constructor sets it to the whole line count.
     */
    public int linesPerPage = 1;
    public int topLine;
    public boolean atTop;
    public boolean atBottom;
    /**
     * Vertical pixel shift added to every drawn line; scrollUp lowers it by scrollStep.
     */
    public int scrollOffset;

    /**
     * Static, so the last renderer given to the third constructor draws image tags for every
     * pager.
     */
    public static SpriteAnimator elementRenderer;
    /**
     * Index of the closing brace of pendingTag, where layout jumps after consuming the tag.
     */
    private int tagEnd = 0;
    private int centerOffset;
    /**
     * Tag parsed by the latest widthAt lookahead at a '{'; null when that brace yields no tag.
     */
    MarkupTag pendingTag;
    public int lineHeight;
    /**
     * Pixel width of the most recently finished segment, so after layout it holds the width of the
     * last line.
     */
    public int lineWidth;

    /**
     * Puts all lines on one page. Scrolling, with the given start offset, is turned on only when
     * the lines are taller than height; otherwise the offset stays 0.
     */
    public TextPager(String text, int width, int height, int scrollStep,
            int scrollOffset, Font font) {
        this.lineHeight = font.getHeight();
        this.layout(text, width, font);
        this.linesPerPage = lines.size();
        this.width = width;
        this.height = height;
        this.scrollStep = scrollStep;
        this.scrollOffset = 0;
        if (this.lines.size() * this.lineHeight > height) {
            this.scrolling = true;
            this.scrollOffset = scrollOffset;
        }
    }

    /**
     * Centers using the last line's width, and only for single-line pagers: width 100 and
     * lineWidth 60 give an offset of 20.
     */
    public void centerText() {
        if (this.linesPerPage <= 1) {
            this.centerOffset = (this.width - this.lineWidth) >> 1;
        }
    }

    /**
     * Pages of a fixed number of lines, with the height derived from them: 4 lines of 12 px give
     * 48.
     */
    public TextPager(String text, int width, int linesPerPage, Font font, int lineHeight) {
        this.lineHeight = lineHeight;
        this.linesPerPage = linesPerPage;
        this.width = width;
        this.height = this.linesPerPage * this.lineHeight;
        this.layout(text, width, font);
    }

    public TextPager(String text, int width, int linesPerPage, Font font, int lineHeight,
            SpriteAnimator elementRenderer) {
        this(text, width, linesPerPage, font, lineHeight);
        this.width = width;
        this.height = this.linesPerPage * this.lineHeight;
        TextPager.elementRenderer = elementRenderer;
    }

    public void layout(String text, int maxWidth, Font font) {
        this.font = font;
        // Marks that the current line already starts with lineTag, so every line begins with the
        // color in effect.
        boolean tagAdded = false;
        // Color carried to the start of each new line; it is replaced by a copy whenever a color
        // tag is met.
        MarkupTag lineTag = new MarkupTag(0xFFFFFF, -1);
        this.lines.removeAllElements();
        Vector currentLine = new Vector();
        StringBuffer buffer = new StringBuffer();
        // The extra newline makes the loop flush the final line.
        text = text + '\n';
        int penX = 0;
        boolean force = false;
        this.pendingTag = null;
        this.tagEnd = 0;
        // Primes pendingTag in case the text opens with a tag.
        widthAt(text, 0);
        for (int pos = 0; pos < text.length(); pos++) {
            char ch = text.charAt(pos);
            switch (ch) {
                case '\n':
                    if (pos + 1 < text.length()) {
                        // Parses a tag that starts the next line, so the '{' case finds it ready.
                        widthAt(text, pos + 1);
                    }
                    force = true;
                    break;
                case '{':
                    // No parsed tag means this brace is plain text.
                    if (this.pendingTag == null) {
                        buffer.append('{');
                    } else {
                        // Text before the tag is stored first so that segments keep their order.
                        if (buffer.length() > 0) {
                            penX += font.stringWidth(buffer.toString());
                            this.lineWidth = penX;
                            if (!tagAdded) {
                                tagAdded = true;
                                currentLine.addElement(lineTag);
                            }
                            currentLine.addElement(buffer.toString());
                            buffer = new StringBuffer();
                        }
                        if (this.pendingTag.hasImage()) {

                            currentLine.addElement(this.pendingTag);
                            penX += iconWidth(this.pendingTag.imageId);
                            this.lineWidth = penX;
                        } else {

                            // A color tag becomes the color that later lines start with.
                            lineTag = new MarkupTag(this.pendingTag);
                            currentLine.addElement(this.pendingTag);
                            tagAdded = true;
                        }
                        // Skips to the closing brace; the loop increment then moves past it.
                        pos = this.tagEnd;
                    }
                    // Breaks when the text so far plus the next character's width would pass
                    // maxWidth; widthAt also parses any tag that follows.
                    if (exceedsWidth(penX + font.stringWidth(buffer.toString()), widthAt(text, pos + 1), maxWidth)) {
                        force = true;
                    }
                    break;
                default:
                    buffer.append(ch);
                    // Breaking is by character, not by word: with maxWidth 50, 44 px already
                    // placed and a next character of 8 px, 52 > 50 forces a break here.
                    if (exceedsWidth(penX + font.stringWidth(buffer.toString()), widthAt(text, pos + 1), maxWidth))
                        force = true;
            }
            // Flushing stores the remaining text, records the line's width and starts an empty
            // line at x 0.
            if (force) {
                if (buffer.length() > 0) {
                    if (!tagAdded) {
                        tagAdded = true;
                        currentLine.addElement(lineTag);
                    }
                    currentLine.addElement(buffer.toString());
                    this.lineWidth = penX + font.stringWidth(buffer.toString());
                    buffer = new StringBuffer();
                }
                penX = 0;
                this.lines.addElement(currentLine);
                tagAdded = false;
                currentLine = new Vector();
                force = false;
            }
        }
        // Text ending in a newline leaves an empty last line, which is dropped. At least one line
        // always exists because of the added newline.
        if (((Vector) this.lines.elementAt(this.lines.size() - 1)).isEmpty()) {
            this.lines.removeElementAt(this.lines.size() - 1);
        }
        this.topLine = 0;
        this.atTop = true;
        // Paging flags restart at the first line.
        if (this.linesPerPage >= this.lines.size()) {
            this.atBottom = true;
        } else {
            this.atBottom = false;
        }
    }

    // Width of the character at index; a '{' starts a tag that is parsed into pendingTag.
    public int widthAt(String text, int index) {
        char ch = text.charAt(index);
        switch (ch) {
            // Newlines take no width, so they never cause a break.
            case '\n':
                return 0;
            case '{':
                // Without a closing brace after it, the '{' is no tag and stays literal text.
                this.tagEnd = text.indexOf('}', index);
                this.pendingTag = this.tagEnd < 0 ? null : MarkupTag.parse(text.substring(index + 1,
                        this.tagEnd));
                // A failed parse also falls back to the width of a literal brace.
                if (this.pendingTag == null)
                    return font.charWidth('{');
                if (this.pendingTag.hasImage()) {
                    return iconWidth(this.pendingTag.imageId);
                }
                // A color tag takes no width.
                return 0;
        }
        return font.charWidth(ch);
    }

    /**
     * True when start plus extra passes limit; a total equal to the limit still fits.
     */
    private boolean exceedsWidth(int start, int extra, int limit) {
        return start + extra > limit;
    }

    /**
     * Advances a whole page when lines remain beyond it. Otherwise topLine stays put and atBottom
     * and wrapped are set, so the caller can react to the end.
     */
    public void nextPage() {
        this.wrapped = false;
        if (this.topLine + this.linesPerPage < this.lines.size()) {
            this.topLine += this.linesPerPage;
            if (this.topLine <= 0) {
                this.atTop = true;
            } else {
                this.atTop = false;
            }
        } else {
            this.atBottom = true;
            this.wrapped = true;
        }
    }

    /**
     * Moves the text up by scrollStep while scrolling is on. Once the whole block has left the
     * top, it restarts below the box and sets wrapped: 3 lines of 10 px in a 20 px box reset at
     * -30 to 20.
     */
    public void scrollUp() {
        this.wrapped = false;
        if (this.scrolling) {
            this.scrollOffset -= this.scrollStep;
            if (this.scrollOffset <= -this.lines.size() * this.lineHeight) {
                this.scrollOffset = this.height;
                this.wrapped = true;
            }
        }
    }

    /**
     * Both skip methods advance one page through nextPage.
     */
    public void skipForward() {
        nextPage();
    }

    public void skipBack() {
        nextPage();
    }

    /**
     * Replays one line's segments left to right. Color tags set the colors used by later strings,
     * image tags are drawn through elementRenderer, and strings are drawn outlined, each advancing
     * x by its width.
     */
    public void drawLine(Graphics g, int line, int x, int y) {
        Vector lineData = (Vector) this.lines.elementAt(line);
        for (int i = 0; i < lineData.size(); i++) {
            Object o = lineData.elementAt(i);
            if ((o instanceof MarkupTag)) {
                MarkupTag tag = (MarkupTag) o;
                if (tag.hasImage()) {
                    if (elementRenderer != null) {
                        elementRenderer.drawFrame(g, tag.imageId, x + 1, y + font.getHeight() - iconOffset(i));
                        // The clip is reapplied after each image is drawn.
                        ClipState.applyClip(g);
                        x += iconWidth(tag.imageId);
                    }
                } else {
                    this.textColor = tag.color;
                    this.backColor = tag.backColor;
                }
            } else {
                String str = (String) o;
                DrawUtils.drawOutlinedString(g, str, x, y, this.textColor, this.backColor, (byte)0);
                x += font.stringWidth(str);
            }
        }
    }

    /**
     * Draws up to linesPerPage lines from topLine, stopping past the last line and shifting each
     * by centerOffset and scrollOffset.
     */
    public void drawPage(Graphics g, int x, int y) {
        for (int i = 0; i < this.linesPerPage; i++) {
            if (this.topLine + i < this.lines.size()) {
                drawLine(g, this.topLine + i, x + this.centerOffset, y
                        + this.scrollOffset);
                y += getLineHeight();
            }
        }
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    public int getPageHeight() {
        return this.lineHeight * this.linesPerPage;
    }

    private int iconOffset(int elementIndex) {
        return 16;
    }

    /**
     * Every image gets the same width, which layout and drawLine both use so that measured and
     * drawn positions agree.
     */
    private int iconWidth(int imageId) {
        return 18;
    }
}
