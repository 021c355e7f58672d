/*
 * Draws timed lyric lines inside a TextView and scrolls the current line upward through a
 * highlighted focus band. loadLyric parses a file and passes the lines to splitLyrics, which cuts
 * long lines into shorter timed pieces and caches the result in one of two slots chosen by the
 * primary flag. During playback, locateLine picks the line for a media time, and then repeated
 * advanceScroll calls move its y position from focusBottom toward focusTop and request redraws.
 * onDraw stacks the other lines one lineHeight apart around that position. onSizeChanged must run
 * before scrolling, because it sets lineHeight and the focus band.
 */
package com.cmcc.mv.ui.other.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.Logger;
import com.cmcc.mv.ui.other.LyricTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LyricView extends TextView {
    private static Logger controller = Logger.getInstance();
    private String tag = "test";
    private int currentIndex = 0;
    /**
     * Index of the last line that locateLine started; -1 means none, so any found line counts as
     * new.
     */
    private int lastIndex = -1;
    /**
     * Y position at the last redraw that advanceScroll triggered; it is reset to focusTop.
     */
    private float lastScrollY = -1;
    /**
     * focusTop and focusBottom bound the band, one lineHeight tall, in which lines are drawn in
     * the accent color.
     */
    private float focusBottom;
    private float focusTop;
    /**
     * Lines currently shown, always a list separate from the caches so that clearing it leaves
     * them intact.
     */
    private List lines = null;
    /**
     * Cached split results for the primary and secondary slots; splitLyrics reuses them when they
     * are non-empty.
     */
    private List primaryLines = null;
    private List secondaryLines = null;
    private List parsedLines;
    /**
     * Baseline of the current line; it starts at focusBottom and falls to focusTop.
     */
    private float currentY = 0;
    private float lineHeight;
    /**
     * Scroll step numerator; with lineOffset 0 the line travels 100 lineHeights per unit of its
     * duration.
     */
    public static int scrollSpeed = 100;
    private Paint paint;
    private Context context;
    private boolean scrolling = true;
    private int lineCount = 0;
    private String lyricPath = "";
    private String source = "";
    private int fontSize = 30;
    private long lineDuration;
    private boolean highlightMode = true;
    private static LyricParser parser;
    /**
     * Number of text rows that fit the view height; it sets lineHeight and the focus band.
     */
    private int visibleLines = 9;
    private int lineOffset = 0;
    private String placeholder = "";
    private float centerX;
    private int viewHeight;
    private boolean dirty = false;
    private float progress = 0.0f;
    private float minStep = 0.01f;
    private float tolerance = 0.001f;
    /**
     * A y on either band edge or outside the band draws white, and only a y strictly inside draws
     * in the accent color.
     */
    private void updateColor(float y) {
        if (y <= focusTop || y >= focusBottom) {
            paint.setColor(0xFFFFFFFF);
        } else {
            paint.setColor(0xFF20BEF6);
        }
    }



    private void initPaint() {
        fontSize = context.getResources().getInteger(R.integer.lrc_font_size);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.SERIF);
        // Centered alignment makes the x passed to drawText the text's middle, so every line is
        // drawn at centerX.
        paint.setTextAlign(Paint.Align.CENTER);
    }
    public LyricView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
        lines = new ArrayList();
        initPaint();
    }
    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        lines = new ArrayList();
        initPaint();
    }
    /**
     * Returns the found line's duration for a new line, or -1 when no line contains the time or
     * the line is not past lastIndex.
     */
    public final long locateLine(long mideaTime) {
        currentIndex = -1;
        for (int i = 0, len = lines.size(); i < len; i++) {
            LyricLine line = (LyricLine) lines.get(i);
            if (line.contains(mideaTime)) {
                currentIndex = i;
                break;
            }
        }
        // currentIndex stays -1 here, so onDraw shows the placeholder instead of lyrics.
        if (currentIndex == -1) {
            return (long) -1;
        } else if (currentIndex <= lastIndex) {
            currentIndex = lastIndex;
            return -1;
        }
        scrolling = true;
        lastIndex = currentIndex;
        // Each new line restarts its scroll at the bottom edge of the band.
        currentY = focusBottom;
        lineDuration = ((LyricLine) lines.get(currentIndex)).getDuration();
        return lineDuration;
    }
    /**
     * Each step is (scrollSpeed + lineOffset) * lineHeight / lineDuration: 100 * 100 / 5000 = 2
     * pixels, so with lineHeight 100 the line moves from 500 to 400 in 50 calls.
     */
    public final void advanceScroll() {
        if (scrolling) {
            currentY -= (scrollSpeed + lineOffset) * lineHeight / lineDuration;
            // Clamping leaves the line at focusTop without a further redraw.
            if (currentY < focusTop) {
                currentY = focusTop;
                lastScrollY = focusTop;
            } else {
                // No redraw while currentY lies more than one lineHeight below the last redrawn
                // position.
                if (currentY > lastScrollY + lineHeight) return;
                lastScrollY = currentY;
                dirty = false;
                invalidate();
            }
        }
    }
    public final void setLineOffset(int offset) {
        lineOffset = offset;
    }

    /**
     * Builds lines from parsedLines, cutting any line longer than charNum characters into
     * segments. Each segment gets a time share in proportion to its character count, and the
     * result is stored in the slot picked by primary.
     */
    public final void splitLyrics(int charNum, boolean primary) {
        if(parsedLines == null){
            scrolling = false;
            return;
        }
        // Reuse a previously split result when available
        if (primary) {
            // The cache is copied into a new list, because loadLyric later clears lines.
            if (primaryLines != null && primaryLines.size() > 0) {
                lineCount = primaryLines.size();
                lines = new ArrayList(primaryLines);
                return;
            }
        } else {
            if (secondaryLines != null && secondaryLines.size() > 0) {
                lineCount = secondaryLines.size();
                lines = new ArrayList(secondaryLines);
                return;
            }
        }
        if (lines == null) lines = new ArrayList();
        lines.clear();
        // Lines longer than charNum are split into segments whose times are shared out by length
        for (int j = 0; j < parsedLines.size(); j++) {
            LyricLine line = (LyricLine) parsedLines.get(j);
            HashMap hsm;
            String lineText;
            long wordOffset = 0;
            int length, charCount, tmp;
            int segSize;
            int remain;
            int n;
            long segDuration;
            int start = 0;
            boolean endChecking;
            String segment;
            lineText = line.getText();
            charCount = LyricTextUtils.getCharCount(lineText);
            if (lineText == null) {
                continue;
            }
            // The count is rounded down to even, so 11 characters with charNum 10 gives 10, and
            // the line is not split.
            tmp = charCount - ((charCount) % 2);
            if (charNum < tmp) {
                // length is the number of segments, rounded up: 25 characters with charNum 10
                // gives 2 with a remainder of 5, so 3 segments.
                length = charCount / charNum;
                tmp = charCount % charNum;
                if (tmp > 0) {
                    length++;
                }
                // A remainder of at least half of charNum keeps full-size segments (25/10 gives
                // 10). Otherwise the text is spread evenly: 22 characters over 3 segments gives 7
                // each.
                if (tmp >= charNum / 2) {
                    segSize = charNum;
                } else {
                    segSize = charCount / length;
                }
                for (n = 0; n < length; n++) {
                    LyricLine lineNew = new LyricLine();
                    if (n < length - 1) {
                        // start holds the position getSegment returned for the previous piece, so
                        // each piece continues where the last one stopped.
                        if (start >= 0) {
                            hsm = LyricTextUtils.getSegment(lineText,
                                    start, segSize, charNum);
                        } else {
                            hsm = LyricTextUtils.getSegment(lineText,
                                    n * segSize, segSize, charNum);
                        }
                        if (hsm != null) {
                            segment = (String) hsm.get("content");
                            // A 10-character piece of a 25-character, 5000 ms line gets 10 * 5000
                            // / 25 = 2000 ms.
                            segDuration = LyricTextUtils.getCharCount(segment) * line.getDuration() / charCount;
                            lineNew.setStartTime(line.getStartTime() + wordOffset);
                            // Ending one millisecond before the next piece's start keeps
                            // neighbouring segments from sharing a time.
                            lineNew.setEndTime(lineNew.getStartTime() + segDuration - 1);
                            start = Integer.parseInt((String) hsm
                                    .get("position"));
                            lineNew.setText(segment.trim());
                            wordOffset += segDuration;
                        }
                    } else if (n == length - 1) {
                        // If the text left over still exceeds charNum, the length falls back to an
                        // estimate from segSize, and the segment's end time comes from its own
                        // share.
                        remain = charCount - start;
                        if (remain > charNum) {
                            remain = charCount - n * segSize - 1;
                            endChecking = false;
                        } else {
                            endChecking = true;
                        }
                        if (start >= 0) {
                            hsm = LyricTextUtils.getSegment(lineText,
                                    start, remain, charNum);
                        } else {
                            hsm = LyricTextUtils.getSegment(lineText,
                                    n * segSize, remain, charNum);
                        }
                        if (hsm != null) {
                            segment = (String) hsm.get("content");
                            segDuration = LyricTextUtils.getCharCount(segment) * line.getDuration() / charCount;
                            lineNew.setStartTime(line.getStartTime() + wordOffset);
                            // When the rest fits, the final piece ends at the original line's end,
                            // which absorbs time lost to integer division.
                            lineNew.setEndTime(endChecking ? line.getEndTime()
                                    : (lineNew.getStartTime() + segDuration - 1));
                            wordOffset += segDuration;
                            start = Integer.parseInt((String) hsm.get("position"));
                            lineNew.setText(segment.trim());
                        }
                        // Text left over after the last segment needs one more pass
                        if ((start > 0 && start < charCount)) {
                            ++length;
                        }
                    }
                    lines.add(lineNew);
                }
            } else {
                // A short line is added as the parsed object itself, not a copy.
                lines.add(line);
            }
        }
        // The cache is filled only on this path, after a fresh split, so reuse above returns
        // exactly what was produced here.
        if (primary) {
            if (primaryLines == null) primaryLines = new ArrayList();
            if (lines != null && lines.size() > 0) {
                for (Object obj : lines) {
                    primaryLines.add((LyricLine) obj);
                }
            }
        } else {
            if (secondaryLines == null) secondaryLines = new ArrayList();
            if (lines != null && lines.size() > 0) {
                for (Object obj : lines) {
                    secondaryLines.add((LyricLine) obj);
                }
            }
        }
        lineCount = lines.size();
    }

    public final void setPlaceholder(String line) {
        placeholder = line;
        invalidate();
    }
    /**
     * Cached splits are not cleared here, so clearCache must run before a different file is
     * loaded, or the previous file's lines come back.
     */
    public final void loadLyric(String path, boolean primary) {
        lyricPath = path;
        if (lines != null) lines.clear();
        setFocusable(true);
        parser = new LyricParser(path);
        parsedLines = parser.getLines();
        int charNum= context.getResources().getInteger(R.integer.lrc_char_num);
        controller.e(">>>>>>>>>>>>>>>>>>>>>>>>>> charNum = "+ charNum );
        splitLyrics(charNum, primary);
        placeholder = "";
    }
    public final void setHighlightMode(boolean mode) {
        highlightMode = mode;
        invalidate();
    }

    public final void startScrolling(){
        scrolling = true;
    }
    /**
     * With index 0, onDraw lists lines statically from the top instead of scrolling.
     */
    public final void resetToTop() {
        currentIndex = 0;
        invalidate();
    }
    /**
     * Needed after a backward seek; otherwise locateLine rejects every earlier line.
     */
    public final void resetLastIndex() {
        lastIndex = -1;
    }
    public final void resetLastScrollY() {
        lastScrollY = focusTop;
    }
    public final void clearCache() {
        primaryLines = null;
        secondaryLines = null;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The placeholder is drawn one row below the focus band, and only when it is not blank.
        if ((currentIndex == -1) || (lines == null) || (lines.size() == 0)) {
            if (!"".equals(placeholder.trim())) {
                canvas.drawText(placeholder, centerX, focusBottom + lineHeight, paint);
            }
        } else {
            if (highlightMode) {
                // Lines are drawn from the second row downward in the paint's current color,
                // stopping at the first line past the view bottom.
                if (currentIndex <= 0) {
                    float currentYLrc = lineHeight;
                    for (int j = currentIndex; j < lineCount; j++) {
                        currentYLrc += lineHeight;
                        if (currentYLrc > viewHeight) {
                            return;
                        }
                        canvas.drawText(((LyricLine) lines.get(j)).getText(), centerX,
                                currentYLrc, paint);
                    }
                } else if (currentIndex < lineCount) {
                    // The current line is drawn at its scrolling y, earlier lines one lineHeight
                    // apart above it until y drops below 0, and later lines below it until past
                    // viewHeight.
                    updateColor(currentY);
                    canvas.drawText(((LyricLine) lines.get(currentIndex)).getText(), centerX,
                            currentY, paint);
                    float currentYLrc = currentY;
                    for (int j = currentIndex - 1; j >= 0; j--) {
                        currentYLrc = currentYLrc - lineHeight;
                        if (currentYLrc < 0) {
                            break;
                        }
                        updateColor(currentYLrc);
                        canvas.drawText(((LyricLine) lines.get(j)).getText(), centerX,
                                currentYLrc, paint);
                    }
                    currentYLrc = currentY;
                    for (int j = currentIndex + 1; j < lineCount; j++) {
                        currentYLrc += lineHeight;
                        if (currentYLrc > viewHeight) {
                            return;
                        }
                        updateColor(currentYLrc);
                        canvas.drawText(((LyricLine) lines.get(j)).getText(), centerX,
                                currentYLrc, paint);
                    }
                }
            }
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = (float) w * 0.5f;
        viewHeight = h;
        // Integer division: h 900 gives lineHeight 100, so with 9 rows focusTop is 100 * 4 = 400
        // and focusBottom is 100 * 5 = 500.
        lineHeight = h / visibleLines;
        if (visibleLines % 2 > 0) {
            focusTop = lineHeight * (float) Math.floor(visibleLines / 2d);
            focusBottom = lineHeight * (float) Math.ceil(visibleLines / 2d);
        } else {
            focusTop = lineHeight * (visibleLines / 2 - 1);
            focusBottom = lineHeight * (visibleLines / 2);
        }
        lastScrollY = focusTop;
        currentY = focusBottom;
    }

}
