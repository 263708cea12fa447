package unnamed;

/**
 * A reusable UI element for menus, dialogs and the HUD.
 *
 * <p>Widgets are retained, layout-aware primitives: callers create one, ask it
 * to {@link #layout(int)} for a given width, {@link #update(int)} each frame if
 * it scrolls/animates, and {@link #draw(Sprite, int, int)} at a position. The
 * same class also drives the staggered letter-in text animation,
 * via {@link #advanceChars(int, int)}.</p>
 */
public final class Widget
{
	/** What kind of widget this instance is. */
	private final int type;

	private static final int SHADOW_COLOR = 8082743;

	/** Identifier assigned by the caller. */
	public int id;
	/** Small label drawn right-aligned beside the value (scrolling text widgets). */
	private String label;
	/** The displayed text. */
	private String text;
	/** Per-glyph horizontal offsets for the staggered text animation. */
	private int[] charOffsets;
	/** Per-glyph offsets the letters return to when sliding back. */
	private int[] charLimits;
	/** Per-glyph entry speeds so letters stagger instead of sliding in lockstep. */
	private int[] charSpeeds;
	/** Character index at which each wrapped line ends (text widget). */
	public int[] charEnds;
	/** Character buffer reused while rendering staggered glyphs. */
	public char[] chars;

	/** Resolved font handle used to measure and render this widget. */
	private int font;
	/** Height of a single text line at the current font. */
	private int lineHeight;
	/**
	 * Current pixel offset of the scrolling text, kept within 0..scrollRange.
	 */
	private int scrollPos = 0;
	/** Horizontal travel for scrolling text; -1 until measured, 0 if it fits. */
	private int scrollRange = -1;
	/**
	 * Either +1 or -1, flipped at each end of the scroll range.
	 */
	private int scrollStep = 1;
	/**
	 * Time the scroll last reversed; scrolling resumes 1000 ms after it.
	 */
	private long lastScrollTime = 0;
	private boolean animating;
	/** True while the letters slide back after the entry animation. */
	private boolean slidingBack;
	/**
	 * Which side of the arrow the text scrolls on; cleared on the first measure unless the arrow
	 * sits left of the anchor.
	 */
	private boolean scrollLeft = true;
	/**
	 * Index just past the first '.', or a value of 0 or less when the whole text scrolls.
	 */
	private int splitIndex = -1;
	/**
	 * Left edge of the scroll clip for scrolling text widgets.
	 */
	private int splitX = 0;
	/**
	 * Width of that scroll clip.
	 */
	private int splitWidth = 0;
	/**
	 * Shared by every widget, so all widgets showing blinkText blink in step.
	 */
	private static long blinkStart = 0;
	/** Text that blinks instead of being drawn steadily. */
	private static final String blinkText = GameCore.getString(181);
	/**
	 * Number of 4 px cells in each of the seven grid columns.
	 */
	private final int[] lineCounts = new int[] {2, 2, 3, 3, 4, 4, 4};
	/**
	 * Width of one grid column, set by layout().
	 */
	private int columnWidth;
	/**
	 * Grid column holding the current cell; earlier columns are drawn as passed.
	 */
	private int currentColumn;
	/**
	 * Cell index of the current cell within that column.
	 */
	private int currentCell;
	/** The vertical span this widget occupies after {@link #layout(int)}. */
	public int height;
	/** Vertical offset of separator lines; when positive, the animated cursor is drawn. */
	public int offsetY;
	/** Fixed width reserved for {@link #label}, or 0 to measure it. */
	public int labelWidth = 0;
	/** Pixel width within this widget's bounds that glyphs are wrapped against. */
	private int maxWidth;
	/** Measured width of {@link #label} at the current font. */
	public int measuredLabelWidth;
	private int padding;
	private int margin;
	private int inset;
	private int insetBottom;
	private int colorId;
	private int alignment;
	private int limit;
	/** Sprite id for a leading/background icon, or -1 for none. */
	private int iconId;
	/** Sprite id for a full-width image widget. */
	private int imageId;
	/**
	 * Animated cursor drawn in place of sprite 261 when offsetY is positive.
	 */
	private Sprite arrowAnimation;
	/** Index of the currently selected option (selector widget). */
	public int selected;
	private Sprite optionList;
	private String[] options;

	/** True for wrapped text widgets. */
	public final boolean isTextBlock()
	{
		if (type == 1) return true;
		return false;
	}

	/** True for scrolling text widgets with a trailing label. */
	public final boolean isScrolling()
	{
		if (type == 3) return true;
		return false;
	}

	/** Sets the font and caches its line height, plus the label width for scrolling widgets. */
	private final void applyFont(int font)
	{
		lineHeight = Sprite.fontHeight(font);
		Sprite.textWidth(font, text);
		this.font = font;
		if (type == 3)
		{
			measuredLabelWidth = Sprite.textWidth(this.font, label);
		}
	}

	private Widget(int type)
	{
		// Alignment defaults to 4.
		this(type, 4);
	}

	private Widget(int type, int alignment)
	{
		// Integer.MIN_VALUE marks an id the caller has not set.
		id = 0x80000000;
		labelWidth = 0;
		this.type = type;
		this.alignment = alignment;
		offsetY = 0;
		label = null;
		text = null;
		lineHeight = -1;
		optionList = null;
		options = null;
		selected = 0;
	}

	/** Appends a translated option string to the selector list. */
	public final void addOption(int stringKey)
	{
		if (optionList == null)
		{
			optionList = new Sprite(false, false, false);
		}

		optionList.addItem(GameCore.getString(stringKey));
	}

	/** True when a selector can cycle to an earlier option. */
	public final boolean hasPrevious()
	{
		if (selected > 0)
			return true;
		return false;
	}

	/** Moves the selector cursor to the previous option. */
	public final void previous()
	{
		if (type != 2)
		{
			return;
		} else
		{
			// Clamped at 0, and previous() needs no options array.
			if (--selected < 0)
			{
				selected = 0;
				return;
			} else
			{
				return;
			}
		}
	}

	/** Moves the selector cursor to the next option. */
	public final void next()
	{
		if (type != 2)
		{
			return;
		} else
		{
			ensureOptions();
			if (++selected >= options.length)
			{
				selected = options.length - 1;
				return;
			} else
			{
				return;
			}
		}
	}

	/** True for the widget kinds that accept input focus. */
	public final boolean isFocusable()
	{
		switch (type)
		{
		default:
			return false;

		case 0:
		case 2:
		case 3:
			return true;
		}
	}

	/**
	 * Computes this widget's {@link #height} for the given wrap width.
	 *
	 * <p>For text widgets this word-wraps the string into {@link #charEnds} by
	 * repeatedly measuring how many characters fit per line.</p>
	 */
	public final void layout(int width)
	{
		maxWidth = width;
		switch (type)
		{
		default:
			return;

		case 0:
		case 2:
			// Average of sprites 261 and 332, but never less than one text line: heights 20 and 30
			// give 25.
			height = (Sprite.objectHeight(261) + Sprite.objectHeight(332)) >> 1;
			height = height >= lineHeight ? height : lineHeight;
			return;

		case 3:
			height = lineHeight;
			return;

		case 5:
			height = Sprite.objectHeight(imageId);
			return;

		case 6:
			// Seven columns with 2 px gaps plus a 2 px left margin need 7*columnWidth + 16 pixels,
			// so a width of 240 gives columns of 32.
			columnWidth = (width - 16) / 7;
			int maxLines = lineCounts[0];

			for (int index = 1; index < 7; ++index)
			{
				if (lineCounts[index] > maxLines)
				{
					maxLines = lineCounts[index];
				}
			}

			// Each cell is 4 px tall, under one header line in font 1. The tallest column of 4
			// cells gives 16 px plus that line, and the first term is always 0.
			height = 0 * (maxLines + 1) + 4 * maxLines + Sprite.fontHeight(1);
			return;

		case 4:
			// Centres the 2 px separator drawn in draw(), so a height of 10 puts it at 4.
			offsetY = height - 2 >> 1;
			return;

		case 1:
			String str = text;
			int start = 0;
			int width1 = 0;
			int length = str.length();
			int lineY = 0;
			int lineCount = 0;
			while (start < length)
			{
				int wrapWidth = width - margin - padding;
				// Lines beside the icon are narrowed by its width.
				if (iconId != -1 && lineY < Sprite.objectHeight(iconId) + (inset << 1))
				{
					wrapWidth -= padding + Sprite.objectWidth(iconId);
				}

				int breakAt;
				// lineEndBuffer is shared static scratch with 100 slots, so a text can wrap into at
				// most 100 lines. The ends are copied into charEnds right after the loop.
				lineEndBuffer[lineCount++] = breakAt = Sprite.measureLine(str, start, font, wrapWidth);
				start = GameCore.skipWhitespace(str, breakAt);
				lineY += lineHeight;
			}

			charEnds = new int[lineCount];
			System.arraycopy(lineEndBuffer, 0, charEnds, 0, lineCount);
			// Top and bottom insets are added to the text height, and a block shorter than its
			// icon is stretched to the icon height plus padding.
			height = lineY + (inset + insetBottom);
			if (iconId != -1 && height < Sprite.objectHeight(iconId))
			{
				height = Sprite.objectHeight(iconId) + padding;
				return;
			} else
			{
				return;
			}
		}
	}

	/**
	 * Advances per-widget animation/scroll state by one tick.
	 *
	 * @param delta elapsed time since the previous update
	 */
	public final void update(int delta)
	{
		switch (type)
		{
		default:
			break;

		case 2:
			arrowAnimation.updateAnimation(delta);
			break;

		case 0:
			// The entry phase hands over to the slide-back phase only when every glyph has reached
			// limit. Once both flags are false, the widget is drawn as static text.
			if (animating)
			{
				animating = advanceChars(1, delta);
				if (!animating)
				{
					slidingBack = true;
				}
			} else if (slidingBack)
			{
				slidingBack = advanceChars(-1, delta);
			}

			arrowAnimation.updateAnimation(delta);
			return;

		}
	}

	/**
	 * Moves each glyph of the staggered animation by its own speed toward its
	 * target offset.
	 *
	 * @param direction +1 to slide in, -1 to slide back
	 * @param delta elapsed time
	 * @return true while any glyph is still moving
	 */
	private boolean advanceChars(int direction, int delta)
	{
		int settled = 0;

		for (int index = 0; index < text.length(); ++index)
		{
			// Speeds are scaled by 1024. A speed of 700 over a delta of 50 moves a glyph 700*50 >>
			// 10 = 34 pixels. Sliding back gives -35000 >> 10 = -35, because the shift rounds
			// toward negative infinity.
			charOffsets[index] += direction * charSpeeds[index] * delta >> 10;
			// Multiplying both sides by direction makes this test offset >= limit when sliding in
			// and offset <= charLimits[index] when sliding back. A glyph that overshoots is
			// clamped onto its target.
			if (direction * charOffsets[index] >= direction * (direction > 0 ? limit : charLimits[index]))
			{
				++settled;
				charOffsets[index] = direction > 0 ? limit : charLimits[index];
			}
		}

		// Settled glyphs are recounted on every call, so this reports done only when every glyph
		// sits on its target in the same pass.
		if (settled == text.length())
		{
			return false;
		}

		return true;
	}

	/** Lazily materializes the selector option array on first need. */
	private void ensureOptions()
	{
		// The array is built once, so options added after the first next() or draw are never
		// shown.
		if (options == null)
		{
			options = new String[optionList.count];
			optionList.copyItems(options);
		}

	}

	/**
	 * Highlighted widgets (offsetY > 0) draw without shadow and with textColor -1; others use
	 * SHADOW_COLOR and colorId.
	 */
	private void applyStyle(Sprite canvas)
	{
		if (offsetY > 0)
		{
			canvas.selected = 0;
			canvas.cursor = -1;
			return;
		} else
		{
			canvas.selected = SHADOW_COLOR;
			canvas.cursor = colorId;
			return;
		}
	}

	public final void draw(Sprite canvas, int x, int y)
	{
		switch (type)
		{
		case 0:
		{
			int centerY = y + (height >> 1);
			// While either animation phase runs, this branch is skipped and the glyphs are drawn
			// one by one at charOffsets.
			if (!animating && !slidingBack)
			{
				canvas.setFont(font);
				applyStyle(canvas);
				int anchorX = x;
				int anchor = alignment;
				int arrowOffset = Sprite.objectWidth(261) * 3 >> 2;
				switch (alignment)
				{
				case 1:
					anchorX = x + (maxWidth >> 1);
					arrowOffset += maxWidth >> 1;
					break;

				default:
					break;

				case 8:
					anchorX = x + maxWidth;
					arrowOffset = -arrowOffset;
					break;
				}

				if (offsetY > 0)
				{
					arrowAnimation.drawAnimation(canvas, anchorX + arrowOffset, centerY - (Sprite.objectHeight(261) >> 1));
				} else
				{
					canvas.drawObject(261, anchorX + arrowOffset, centerY, 3);
				}

				// Text wider than its space scrolls back and forth, pausing at each end.
				if (scrollRange > 0)
				{
					// lastScrollTime is stamped only when the text hits an end. The text therefore
					// moves scrollStep pixels per draw and pauses one second at each end, and from
					// its initial 0 the first pass starts at once.
					if (System.currentTimeMillis() - lastScrollTime > 1000L)
					{
						scrollPos += scrollStep;
						if (scrollPos > scrollRange)
						{
							scrollPos = scrollRange;
							lastScrollTime = System.currentTimeMillis();
							scrollStep = -scrollStep;
						} else if (scrollPos < 0)
						{
							scrollPos = 0;
							lastScrollTime = System.currentTimeMillis();
							scrollStep = -scrollStep;
						}
					}

					int clipX = canvas.getClipX();
					int clipY = canvas.getClipY();
					int clipWidth = canvas.getClipWidth();
					int clipHeight = canvas.getClipHeight();
					// The clip keeps the scrolling text to one side of the arrow, and it must be
					// restored before leaving this branch.
					if (scrollLeft)
					{
						canvas.setClip(x, clipY, anchorX + arrowOffset - (Sprite.objectWidth(261) * 3 >> 2) - x, clipHeight);
					} else
					{
						canvas.setClip(anchorX + arrowOffset + (Sprite.objectWidth(261) * 3 >> 2), clipY,
								maxWidth + x - (anchorX + arrowOffset + (Sprite.objectWidth(261) * 3 >> 2)),
								clipHeight);
					}

					// The text is shown for the first 1000 ms and hidden until 1500 ms, then the
					// cycle restarts.
					if (text.equals(blinkText))
					{
						if (blinkStart == 0L)
						{
							blinkStart = System.currentTimeMillis();
						}

						long elapsed;
						if ((elapsed = System.currentTimeMillis() - blinkStart) <= 1000L)
						{
							canvas.drawString(text,
									anchorX + arrowOffset + arrowOffset + (scrollLeft ? scrollPos : -scrollPos), centerY, anchor | 2);
						} else if (elapsed >= 1500L)
						{
							blinkStart = System.currentTimeMillis();
						}
					} else if (scrollLeft)
					{
						canvas.drawString(text, anchorX + arrowOffset + arrowOffset + scrollPos,
								centerY, anchor | 2);
					} else
					{
						canvas.drawString(text, anchorX + arrowOffset + arrowOffset - scrollPos,
								centerY, anchor | 2);
					}

					canvas.setClip(clipX, clipY, clipWidth, clipHeight);
					break;
				}

				// scrollRange starts at -1, so the first static draw only measures and sets it.
				// The text itself appears from the next draw.
				if (scrollRange == 0)
				{
					if (text.equals(blinkText))
					{
						if (blinkStart == 0L)
						{
							blinkStart = System.currentTimeMillis();
						}

						long elapsed;
						if ((elapsed = System.currentTimeMillis() - blinkStart) <= 1000L)
						{
							canvas.drawString(text, anchorX + arrowOffset + arrowOffset, centerY,
									anchor | 2);
							break;
						}

						if (elapsed >= 1500L)
						{
							blinkStart = System.currentTimeMillis();
						}
						break;
					}
					canvas.drawString(text, anchorX + arrowOffset + arrowOffset, centerY,
							anchor | 2);
					break;
				}

				// arrowOffset is negative only for alignment 8, so every other alignment takes the
				// non-scrollLeft path. Once cleared, scrollLeft is never set back to true.
				if (arrowOffset > 0)
				{
					scrollLeft = false;
				}

				if (scrollLeft)
				{
					scrollRange = Sprite.textWidth(font, text)
							- (anchorX + arrowOffset - (Sprite.objectWidth(261) * 3 >> 2));
					if (scrollRange < 0)
					{
						scrollRange = 0;
						break;
					}

					scrollRange += x;
					break;
				}

				// A text 150 wide, sprite 261 at 16 wide (adding 24) and a maxWidth of 160 give a
				// range of 14 before x is added.
				scrollRange = Sprite.textWidth(font, text) + (Sprite.objectWidth(261) * 3 >> 1)
						- maxWidth;
				if (scrollRange < 0)
				{
					scrollRange = 0;
					break;
				}

				scrollRange += x;
				break;
			}

			canvas.setFont(font);
			chars = text.toCharArray();
			for (int index = 0; index < text.length(); ++index)
			{
				canvas.drawChars(chars, index, 1, charOffsets[index], centerY, 10);
			}
			break;
		}

		case 1:
		{
			String str = text;
			int start = 0;
			int unusedIndex = 0;
			int length = str.length();
			int lineY = 0;
			canvas.setFont(font);
			canvas.cursor = colorId;
			int clipTop = canvas.getClipY() + inset;
			int clipBottom = canvas.getClipY() + canvas.getClipHeight() - insetBottom;
			if (iconId != -1 && y + inset >= clipTop)
			{
				canvas.drawObject(iconId, x + padding, y + inset, 0x14);
			}

			int line = 0;
			while (start < length)
			{
				int lineX = padding;
				int lineWidth = maxWidth - margin - padding;
				if (iconId != -1 && lineY < Sprite.objectHeight(iconId) + (inset << 1))
				{
					lineWidth -= padding + Sprite.objectWidth(iconId);
					lineX += padding + Sprite.objectWidth(iconId);
				}

				// charEnds comes from layout(), which must have run at the current width and font
				// before drawing.
				int end = charEnds[line++];
				int lineAnchor;
				switch (alignment)
				{
				case 1:
					lineAnchor = 0x11;
					lineX += lineWidth >> 1;
					break;

				case 8:
					lineAnchor = 0x18;
					lineX += lineWidth;
					break;

				default:
					lineAnchor = 0x14;
					break;
				}

				// Only lines lying fully inside the clip, shrunk by the top and bottom insets, are
				// drawn. Skipped lines still advance lineY.
				if (y + inset + lineY >= clipTop
						&& y + inset + lineY + lineHeight <= clipBottom)
				{
					canvas.drawSubstring(str, start, end - start, x + lineX,
							y + inset + lineY, lineAnchor);
				}

				start = GameCore.skipWhitespace(str, end);
				lineY += lineHeight;
			}

			canvas.cursor = -1;
			break;
		}

		case 2:
		{
			ensureOptions();
			canvas.setFont(font);
			applyStyle(canvas);
			int centerY = y + (height >> 1);
			switch (alignment)
			{
			case 1:
			case 4:
			{
				if (offsetY > 0)
				{
					arrowAnimation.drawAnimation(canvas, x + Sprite.objectWidth(261) * 3
							/ 4, centerY - (Sprite.objectHeight(261) >> 1));
				} else
				{
					canvas.drawObject(261, x + Sprite.objectWidth(261) * 3 / 4,
							centerY, 3);
				}

				canvas.drawString(text, x + Sprite.objectWidth(261) * 3 / 2,
						centerY, 6);
				// The option area starts at maxWidth/2 + maxWidth/7, so a maxWidth of 210 gives
				// 135.
				int optionX = (maxWidth >> 1) + maxWidth / 7;
				if (selected > 0)
				{
					canvas.drawObject(262, optionX, centerY, 6);
				}
				optionX += Sprite.objectWidth(262);
				String option = options[selected];
				canvas.drawString(option, optionX, centerY, 6);
				optionX += Sprite.textWidth(font, option);
				if (selected < options.length - 1)
				{
					canvas.drawObject(263, optionX, centerY, 6);
				}
				break;
			}

			case 8:
			{
				canvas.drawObject(0, x + maxWidth - Sprite.objectWidth(261)
						* 3 / 4, y, 24);
				canvas.drawString(text, x + maxWidth - Sprite.objectWidth(261)
						* 3 / 2, centerY, 10);
				int optionX = maxWidth >> 1;
				if (selected < options.length - 1)
				{
					canvas.drawObject(263, optionX, centerY, 10);
				}
				optionX -= Sprite.objectWidth(263);
				String option = options[selected];
				canvas.drawString(option, optionX, centerY, 10);
				optionX -= Sprite.textWidth(font, option);
				if (selected > 0)
				{
					canvas.drawObject(262, optionX, centerY, 10);
				}
				break;
			}

			default:
				break;
			}

			canvas.selected = 0;
			return;
		}

		case 3:
			canvas.setFont(font);
			applyStyle(canvas);
			if (scrollRange > 0)
			{
				if (System.currentTimeMillis() - lastScrollTime > 1000L)
				{
					scrollPos += scrollStep;
					if (scrollPos > scrollRange)
					{
						scrollPos = scrollRange;
						lastScrollTime = System.currentTimeMillis();
						scrollStep = -scrollStep;
					} else if (scrollPos < 0)
					{
						scrollPos = 0;
						lastScrollTime = System.currentTimeMillis();
						scrollStep = -scrollStep;
					}
				}

				int clipX = canvas.getClipX();
				int clipY = canvas.getClipY();
				int clipWidth = canvas.getClipWidth();
				int clipHeight = canvas.getClipHeight();
				canvas.setClip(splitX, clipY, splitWidth, clipHeight);
				// Text up to and including the first '.' stays fixed; only the rest scrolls.
				if (splitIndex > 0)
				{
					canvas.drawString(text.substring(splitIndex, text.length()),
							splitX - scrollPos, y, 20);
					canvas.setClip(clipX, clipY, clipWidth, clipHeight);
					canvas.drawString(text.substring(0, splitIndex), x + 5, y, 20);
				} else
				{
					canvas.drawString(text, splitX - scrollPos, y, 20);
					canvas.setClip(clipX, clipY, clipWidth, clipHeight);
				}
			} else if (scrollRange == 0)
			{
				canvas.drawString(text, x + 5, y, 20);
			} else
			{
				// The text may use maxWidth less 5 px on each side and the label's width, and any
				// excess becomes the scroll range.
				scrollRange = Sprite.textWidth(font, text)
						- (maxWidth - 5 - 5
								- (labelWidth > 0 ? labelWidth : Sprite.textWidth(font, label)));
				if (scrollRange < 0)
				{
					scrollRange = 0;
				} else
				{
					scrollRange += x;
					// The fixed prefix runs up to and including the first '.'. A '.' at index 0,
					// or no '.', leaves the whole text scrolling.
					splitIndex = text.indexOf(".");
					splitX = x + 5;
					splitWidth = maxWidth - 5 - 5 - (labelWidth > 0 ? labelWidth : Sprite.textWidth(font, label));
					if (splitIndex > 0)
					{
						// With x = 10 and a prefix "1." that is 12 px wide, the scroll area starts
						// at 27 and becomes 12 px narrower.
						splitX = splitX + Sprite.textWidth(font, text.substring(0, ++splitIndex));
						splitWidth = splitWidth - Sprite.textWidth(font, text.substring(0, splitIndex));
					}
				}
			}

			// A fixed labelWidth starts the label at the left of its reserved column; otherwise
			// the label is right-aligned 5 px from the edge.
			if (labelWidth > 0)
			{
				canvas.drawString(label, x + maxWidth - 5 - labelWidth, y, 20);
			} else
			{
				canvas.drawString(label, x + maxWidth - 5, y, 24);
			}

			canvas.cursor = -1;
			break;

		case 4:
			canvas.posX = 1;
			canvas.color = 16777215;
			canvas.drawBox(x + 2, y + offsetY, maxWidth - 4, 2);
			break;

		case 5:
			canvas.drawObject(imageId, x + (maxWidth >> 1), y + (height >> 1), 3);
			break;

		case 6:
		{
			canvas.value = 7631491;
			canvas.posX = 3;
			canvas.setFont(1);
			int columnX = x + 2;
			for (int column = 0; column < 7; column++)
			{
				int top = y;
				// Column headers are string keys 267 to 273.
				canvas.drawString(GameCore.getString(267 + column), columnX + (columnWidth >> 1), top, 17);
				int cellY = top + (Sprite.fontHeight(1) + 0);
				for (int cell = 0; cell < lineCounts[column]; cell++)
				{
					// Passed cells are white; the current one blinks green.
					int color = 3815746;
					if (column < currentColumn)
					{
						color = 16777215;
					} else if (column == currentColumn)
					{
						if (cell < currentCell)
						{
							color = 16777215;
						} else if (cell == currentCell && GameCore.currentTime() % 500L < 250L)
						{
							color = 65280;
						}
					}
					canvas.color = color;
					canvas.drawRoundBox(columnX, cellY, columnWidth, 4, 4, 4);
					cellY += 4;
				}
				columnX += columnWidth + 2;
			}
			break;
		}

		default:
			break;
		}

		// The selector case returns early and clears the shadow itself; every other case resets it
		// here.
		canvas.selected = 0;

	}

	/** Builds an animated, staggered-entry text widget. */
	public static final Widget createAnimated(int id, int stringKey, int align, int font, boolean animate, int colorId)
	{
		Widget widget;
		(widget = new Widget(0, align)).id = id;
		widget.text = GameCore.getString(stringKey);
		widget.applyFont(font);
		widget.colorId = colorId;
		if (animate)
		{
			widget.animating = true;
			widget.slidingBack = false;
			int length = widget.text.length();
			widget.charOffsets = new int[length];
			widget.charLimits = new int[length];
			widget.charSpeeds = new int[length];
			// Letters are packed right to left from limit, which is the screen width less the
			// width of sprite 261. With limit 200 and glyph widths 8 then 10 for "AB", charLimits
			// becomes {182, 190}.
			int edge = widget.limit = GameCore.getScreenWidth() - Sprite.objectWidth(261);
			for (int index = length - 1; index >= 0; --index)
			{
				widget.charOffsets[index] = 0;
				edge -= Sprite.charWidth(font, widget.text.charAt(index));
				widget.charLimits[index] = edge;
			}

			// Each letter moves a little slower than the one before it.
			widget.charSpeeds[0] = 700;
			for (int index = 1; index < length; ++index)
			{
				// The change is taken modulo a fifth of the previous speed, so from 700 the next
				// speed differs by less than 140.
				widget.charSpeeds[index] = widget.charSpeeds[index - 1]
						- RandomUtil.nextInt() % (widget.charSpeeds[index - 1] / 5);
			}
		}

		widget.arrowAnimation = new Sprite(19, 1);
		widget.arrowAnimation.start(true);
		return widget;
	}

	private static Widget createLines(String text, int font, int colorId, int iconId, int padding, int margin, int inset, int bottom)
	{
		Widget widget = new Widget(1);
		widget.text = text;
		widget.applyFont(font);
		widget.colorId = colorId;
		widget.padding = padding;
		widget.margin = margin;
		widget.inset = inset;
		widget.insetBottom = bottom;
		widget.iconId = iconId;
		return widget;
	}

	/**
	 * Builds a static wrapped text widget with uniform 5px insets.
	 *
	 * @param text    text to display
	 * @param font    font handle
	 * @param colorId color of the text
	 * @param iconId  leading icon sprite id, or -1
	 */
	public static final Widget createText(String text, int font, int colorId, int iconId)
	{
		return createLines(text, font, colorId, iconId, 5, 5, 5, 5);
	}

	/** Builds a text widget with no leading icon. */
	public static final Widget createText(String text, int font, int colorId)
	{
		return createText(text, font, colorId, -1);
	}

	/** Builds a text widget with no explicit color. */
	public static final Widget createText(String text, int font)
	{
		return createText(text, font, -1);
	}

	/** {@link #createText} taking a {@link GameCore#getString} key instead of raw text. */
	public static final Widget createLocalized(int stringKey, int font)
	{
		return createText(GameCore.getString(stringKey), font);
	}

	/** Builds a text widget using font 1. */
	public static final Widget createText(String text)
	{
		return createText(text, 1);
	}

	/** {@link #createText} keyed by a {@link GameCore#getString} entry, font 1. */
	public static final Widget createLocalized(int stringKey)
	{
		return createText(GameCore.getString(stringKey));
	}

	/** Builds a left/right cycling option selector. */
	public static final Widget createSelector(int id, int stringKey, int align, int font, int colorId)
	{
		Widget widget;
		(widget = new Widget(2, align)).id = id;
		widget.text = GameCore.getString(stringKey);
		widget.applyFont(font);
		widget.colorId = colorId;
		widget.arrowAnimation = new Sprite(19, 1);
		widget.arrowAnimation.start(true);
		return widget;
	}

	/** Builds a scrolling text widget with a trailing label. */
	public static final Widget createScrolling(int stringKey, String label, int font, int colorId)
	{
		return createScrolling(GameCore.getString(stringKey), label, font, colorId);
	}

	public static final Widget createScrolling(String text, String label, int font, int colorId)
	{
		Widget widget = new Widget(3);
		widget.text = text;
		widget.label = label;
		widget.applyFont(font);
		widget.colorId = colorId;
		return widget;
	}

	/** Builds a widget that draws a single full-width sprite. */
	public static final Widget createImage(int imageId)
	{
		Widget widget = new Widget(5);
		widget.imageId = imageId;
		widget.height = Sprite.objectHeight(imageId);
		widget.maxWidth = Sprite.objectWidth(imageId);
		return widget;
	}

	/** Builds an empty vertical spacer of the given pixel height. */
	public static final Widget createSpacer(int height)
	{
		// Type 7 has no layout or draw case, so a spacer contributes only its height.
		Widget spacer = new Widget(7);
		spacer.height = height;
		spacer.maxWidth = 0;
		return spacer;
	}

	public static final Widget createGrid(int column, int cell)
	{
		Widget widget;
		(widget = new Widget(6, 1)).currentColumn = column;
		widget.currentCell = cell;
		return widget;
	}

	/** Scratch buffer of line end indices filled while wrapping text in {@link #layout(int)}. */
	private static final int[] lineEndBuffer = new int[100];

	static
	{
		int[] colors = new int[]
		{
			2736640, 16764416, 16742912, 16188416, 0
		};
	}

}
