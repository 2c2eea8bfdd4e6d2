/*
 * Holds one block of text that draws itself on the game's canvas and can be hit-tested by a tap.
 * Every setter that changes the text's size (text, text size, typeface, padding, width, wrap)
 * reruns layout(), which splits the text into lines and fixes the width. left() turns the
 * alignment into an x, and contains() and draw() both use it with y and getHeight(), so the tapped
 * box and the drawn box match. GameView sets pressed from touches, and draw() then swaps in the
 * highlight colour.
 */
package com.zenmevia.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * A text drawn on the game's canvas, which a tap can press when it has a command. y is its top.
 * Alignment 2 puts it at the left margin and 3 at the right margin; otherwise it stands at x.
 */
public class Button implements Cloneable {

	private GameView view;
	private Paint paint = new Paint();
	private String text = "";
	/**
	 * Starts as one empty line, so getHeight() is one text line plus padding even before setText.
	 */
	private String[] lines = { "" };
	private float x, y, width, padding, margin;
	/**
	 * For darkColor, highlightColor and bgColor, 0 means off, as draw() checks; alpha scales each
	 * drawn colour's own alpha in setPaintColor.
	 */
	private int color, darkColor, highlightColor, bgColor, alpha = 255, alignment;
	private boolean wrap;
	public boolean active, pressed;
	public int gameState, command;

	public Button(GameView view) {
		this.view = view;
	}

	public void setText(String text) {
		this.text = text;
		layout();
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		layout();
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
		layout();
	}

	public void setAntiAlias(boolean antiAlias) {
		paint.setAntiAlias(antiAlias);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDarkColor(int color) {
		darkColor = color;
	}

	public void setHightlightColor(int color) {
		highlightColor = color;
	}

	public void setBgColor(int color) {
		bgColor = color;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setPadding(float padding) {
		this.padding = padding;
		layout();
	}

	/**
	 * With wrap off, layout() overwrites this with the text's measured width, so a chosen width
	 * only holds once setWrap(true) has been called first.
	 */
	public void setWidth(int width) {
		this.width = width;
		layout();
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
		layout();
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getY() {
		return y;
	}

	public float getHeight() {
		// Each line takes one text size, e.g. 2 lines at size 20 with padding 5 give 2*20 + 10 =
		// 50.
		return lines.length * paint.getTextSize() + padding * 2;
	}

	public void setMargin(float margin) {
		this.margin = margin;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setGameState(int gameState) {
		this.gameState = gameState;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	/** Without wrap the width follows the text; with wrap the text breaks into the set width. */
	private void layout() {
		if (!wrap) {
			// The limit -1 keeps trailing empty strings, so "a\n" gives two lines and the blank
			// one still adds to the height.
			lines = text.split("\n", -1);
			width = 0;
			for (String line : lines) width = Math.max(width, paint.measureText(line) + padding * 2);
			return;
		}
		ArrayList<String> wrapped = new ArrayList<String>();
		for (String paragraph : text.split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String longer = line.length() == 0 ? word : line + " " + word;
				// The first word of a line is always kept, even when wider than the space, so one
				// overlong word sticks out instead of being dropped.
				if (line.length() > 0 && paint.measureText(longer) > width - padding * 2) {
					wrapped.add(line);
					line = word;
				} else {
					line = longer;
				}
			}
			wrapped.add(line);
		}
		lines = wrapped.toArray(new String[0]);
	}

	private float left() {
		if (alignment == 2) return margin;
		// E.g. view.width 320, margin 10 and width 100 put the left edge at 210.
		if (alignment == 3) return view.width - margin - width;
		return x;
	}

	public boolean contains(float px, float py) {
		return px >= left() && px <= left() + width && py >= y && py <= y + getHeight();
	}

	public void draw(Canvas canvas) {
		float left = left();
		if (bgColor != 0) {
			setPaintColor(bgColor);
			canvas.drawRect(left, y, left + width, y + getHeight(), paint);
		}
		float size = paint.getTextSize();
		// The shadow offset is 5% of the text size but at least one pixel, e.g. size 30 gives 1.5.
		float shadow = Math.max(1, size * 0.05f);
		for (int i = 0; i < lines.length; i++) {
			float baseline = y + padding + size * (i + 0.8f);
			if (darkColor != 0) {
				setPaintColor(darkColor);
				canvas.drawText(lines[i], left + padding + shadow, baseline + shadow, paint);
			}
			setPaintColor(pressed && highlightColor != 0 ? highlightColor : color);
			canvas.drawText(lines[i], left + padding, baseline, paint);
		}
	}

	private void setPaintColor(int c) {
		paint.setColor(c);
		// Multiplies the colour's alpha by the button's, e.g. 255 * 128 / 255 = 128.
		paint.setAlpha(Color.alpha(c) * alpha / 255);
	}

	@Override
	public Button clone() {
		try {
			Button b = (Button)super.clone();
			// super.clone() would share one Paint, so copying it lets a clone change size or
			// colour without touching the original.
			b.paint = new Paint(paint);
			return b;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
