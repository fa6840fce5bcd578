/*
 * Draws a text view's laid-out lines by hand, stretching each line that is not the last and does
 * not end in a newline so that its characters spread across the view width, and colouring up to
 * two given substrings. onDraw resets the per-pass state (highlight ranges, baseline, character
 * index), then walks the Layout's lines and hands each one to drawJustifiedLine or drawPlainLine.
 * Both read the shared baselineY and highlight ranges. setBuleColorFont must be given exactly two
 * strings before a draw for any highlighting to apply.
 */
package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.dramedor.auto.R;

public class SupperTextView extends AppCompatTextView {
    private String text;
    /**
     * Half-open text ranges: x is the start index and y the end, exclusive. Both are -1 when the
     * string is absent, and both stay (0,0) when no highlight is set, which matches no index.
     */
    private Point firstHighlight, secondHighlight;
    /**
     * Pixel baseline of the line being drawn: it starts at the text size and grows by one line
     * height per line.
     */
    private int baselineY;

    private String [] highlightTexts;

    private int viewWidth;
    public static final String SPACE = " ";

    public SupperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * super.onDraw is never called, so every glyph on screen comes from the drawing code below.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        viewWidth = getMeasuredWidth();
        text = getText().toString();

        // Text index of the character being drawn in a justified line; reset on every pass.
        textCharIndex =0;
        firstHighlight = new Point();
        secondHighlight = new Point();

        if (highlightTexts != null && highlightTexts.length == 2){
            // lastIndexOf picks the final occurrence: highlighting "ab" in "abcab" gives x=3, y=5.
            firstHighlight.x = text.lastIndexOf(highlightTexts[0]);
            firstHighlight.y = firstHighlight.x < 0 ? -1 : firstHighlight.x + highlightTexts[0].length();
            secondHighlight.x = text.lastIndexOf(highlightTexts[1]);
            secondHighlight.y = secondHighlight.x < 0 ? -1 : secondHighlight.x + highlightTexts[1].length();
        }

        baselineY = 0;
        // The first baseline is the text size itself, not the layout's own baseline, and padding
        // is not added.
        baselineY += getTextSize();

        Layout layout = getLayout();
        if (layout == null){
            return;
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line height comes from the font metrics and layout spacing: ascent -20 and descent 5
        // give 25, and a multiplier of 1.2 with an add of 4 gives 34.
        int textHeight = (int) (Math.ceil(fm.descent - fm.ascent));
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        for (int i = 0; i < layout.getLineCount(); i++) {


            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            float lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());

            String lineString = text.substring(lineStart, lineEnd);

            // The last line always takes the plain path, so the final line of the text is never
            // stretched.
            if (i < layout.getLineCount() - 1) {

                if (isJustifiable(lineString)) {
                    drawJustifiedLine(canvas, lineStart, lineString, lineWidth);
                } else {
                    drawPlainLine(canvas, lineStart, lineString);
                }
            } else {
                drawPlainLine(canvas, lineStart, lineString);
            }
            baselineY += textHeight;
        }
    }
    private int textCharIndex;
    private void drawJustifiedLine(Canvas canvas, int position, String lineString, float lineWidth) {
        float x = 0f;
        textCharIndex = position;

        if (isIndented(position, lineString)) {
            canvas.drawText(SPACE, x, baselineY, getPaint());
            x += StaticLayout.getDesiredWidth(SPACE, getPaint());
            // Drops the two leading spaces after drawing a single space.
            lineString = lineString.substring(2);
            textCharIndex += 2;
        }

        int lineGaps = (lineString.length() - 1) ;


        int startIndex = 0;

        // Two leading ideographic spaces are drawn together as one block.
        if (lineString.length() > 2 &&
                lineString.charAt(0) == '\u3000' &&
                lineString.charAt(1) == '\u3000') {
            float serialWidth;
            String serial = lineString.substring(0, 2);
            serialWidth = StaticLayout.getDesiredWidth(serial, getPaint());
            canvas.drawText(serial, x, baselineY, getPaint());
            x += serialWidth;

            startIndex = 2;
            textCharIndex += 2;
        }

        // Leftover width is shared equally between gaps: a 300px view, a 280px line and 10 gaps
        // give 2px extra after each character.
        float d = (viewWidth - lineWidth) / lineGaps ;

        for (int i = startIndex; i < lineString.length(); i++) {
            String c = String.valueOf(lineString.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            Paint textPaint = getPaint();

            if (firstHighlight!=null && secondHighlight != null){
                // Colour is chosen per character by comparing its whole-text index against both
                // half-open ranges.
                if (textCharIndex >= firstHighlight.x && textCharIndex < firstHighlight.y
                        || textCharIndex >=  secondHighlight.x && textCharIndex < secondHighlight.y){
                    textPaint.setColor(getResources().getColor(R.color.color_018ffd));
                }else {
                    textPaint.setColor(getResources().getColor(R.color.color_525252));
                }
            }else {
                textPaint.setColor(getResources().getColor(R.color.color_525252));
            }

            canvas.drawText(c, x, baselineY, getPaint());

            // Each character advances by its own width plus the shared gap, so the last glyph ends
            // near the right edge.
            x += cw + d;

            textCharIndex++;
        }
    }
    /**
     * Needs more than three characters so that the later substring(2) always has text left.
     */
    private boolean isIndented(int position, String lineString) {
        return lineString.length() > 3 &&
                lineString.charAt(0) == ' ' &&
                lineString.charAt(1) == ' ';
    }
    /**
     * Empty lines and lines ending in '\n' (paragraph ends) are not stretched.
     */
    private boolean isJustifiable(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        return text.charAt(text.length() - 1) != '\n';
    }
    private void drawPlainLine(Canvas canvas, int position, String lineString) {
        // Without two highlight strings, the line is drawn in one call with the paint colour
        // onDraw set from the current text colour.
        if (highlightTexts == null || highlightTexts.length != 2) {
            canvas.drawText(lineString, 0f, baselineY, getPaint());
            return;
        }
        float x = 0f;
        TextPaint textPaint = getPaint();
        for (int i = 0; i < lineString.length(); i++) {
            String c = String.valueOf(lineString.charAt(i));
            // Adding the line start turns the line offset into a whole-text index that matches the
            // highlight ranges.
            int index = position + i;
            boolean highlighted = index >= firstHighlight.x && index < firstHighlight.y
                    || index >= secondHighlight.x && index < secondHighlight.y;
            textPaint.setColor(getResources().getColor(highlighted ? R.color.color_018ffd : R.color.color_525252));
            canvas.drawText(c, x, baselineY, textPaint);
            x += StaticLayout.getDesiredWidth(c, textPaint);
        }
    }


    /**
     * Stores the array as given; only a length of exactly two enables highlighting, and nothing
     * here triggers a redraw.
     */
    public void setBuleColorFont(String...texts){
        highlightTexts = texts;
    }


}
