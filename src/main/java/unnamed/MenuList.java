/*
 * Lays out, scrolls and paints a vertical list of menu rows inside a box, with an optional header
 * row that is either a set of label tabs or a title with an optional subtitle. Items collected by
 * addItem are copied into an array by the first layout call, which must run before update or
 * paint, since both read that array. Layout then measures row heights and either sizes the box to
 * fit or turns on scrolling. Each frame, update advances the opening animation, every item, any
 * timed slide and key-held scrolling; nextItem and prevItem move the selection and start a slide.
 * paint shifts drawY and drawHeight past the header and restores them, along with the clip, before
 * returning.
 */
package unnamed;

import vallevel.Framework;

public final class MenuList
{

	/**
	 * Measured once from object 324 by the first constructor and shared by every list; -1 means
	 * not measured yet.
	 */
	private static int arrowWidth = -1;
	private static int arrowHeight = -1;
	private MenuItem[] items;
	private String[] labels;

	private int selectedIndex = -1;
	private int[] itemWidths;
	private int anchorIndex = -1;
	private int valueWidth;
	private int fontStyle;
	private int rowHeight;
	private int titleId;
	private int subtitleId;
	private int titleAlign;
	private int subtitleAlign;

	/**
	 * Holds items from addItem until the first layout; after that, getItem reads the items array
	 * instead.
	 */
	final private Sprite itemList = new Sprite(false, false, false);

	private boolean bordered;
	private int innerX;
	private int innerWidth;
	private int width;
	private int height;

	private int posX;
	private int posY;

	/**
	 * The inner drawing area inside the 2 px border; slideTo and paint move it below the header
	 * row and then put it back.
	 */
	public int drawY;
	public int drawHeight;
	private int titleFont;
	private long marqueeTime;
	/**
	 * marqueeLimit is -1 before the selected label is measured, 0 when the label fits, and
	 * otherwise the number of pixels it overflows by; marqueeOffset bounces between 0 and that
	 * limit.
	 */
	private int marqueeLimit;
	private int marqueeOffset;
	private int marqueeEnd;
	private int marqueeStart;
	private int marqueeStep;
	// Scroll positions and velocities are fixed point with 10 fractional bits.
	private int scrollPos;
	private int contentHeight;
	private boolean scrolling;

	/**
	 * Signed pixels per second in the same fixed-point form; a positive value moves the content
	 * down.
	 */
	private int scrollVelocity;
	/**
	 * Milliseconds into the current 300 ms slide, or -1 when no slide is running.
	 */
	private int slideStep;
	private int slideStart;
	private int slideTarget;
	public boolean scrollLocked;

	/**
	 * Indices in add order of the first and last selectable items; both stay -1 when none was
	 * added.
	 */
	public int firstSelectable = -1;
	public int lastSelectable = -1;
	/**
	 * Pushes the rows down so a short, unscrolled list sits centred vertically.
	 */
	private int centerOffset;
	private int maxSubTextWidth;

	public MenuList(int x, int y, int w, int h)
	{
		this(x, y, w, h, false);
	}

	public void setArrows(boolean left, boolean right)
	{
		showLeftArrow = left;
		showRightArrow = right;
	}

	public void setTitle(int id)
	{

		// Centred title (align 1) in font 0 with no subtitle.
		setTextLabel(id, 1, 0);

	}

	public void setLabelIds(int[] ids, int position, int font)
	{

		String[] strings = new String[ids.length];

		for(int i = 0; i < ids.length; i++)

			strings[i] = GameCore.getString(ids[i]);

		setLabelStrings(strings, position, font);

	}


	public void layoutAll()
	{

		layout(true, true);
	}

	public void layoutFixed()
	{

		layout(true, false);
	}

	public void layoutTop()
	{

		layout(false, true);

	}

	public void setTextLabel(int id, int align, int font)
	{

		setTitles(id, -1, align, -1, font);
	}

	public void addItem(MenuItem item)
	{

		itemList.addItem(item);

		if(item.isSelectable())
		{

			// The item just added is the last one in itemList, so its index is count - 1.
			lastSelectable = itemList.count - 1;

			if(firstSelectable < 0)

				firstSelectable = lastSelectable;
		}

		// maxSubTextWidth is the largest subTextWidth among pair items; layout copies it into each
		// pair's fixedSubTextWidth.
		if(item.isPair() && maxSubTextWidth < item.subTextWidth)

			maxSubTextWidth = item.subTextWidth;
	}

	public MenuItem getItem(int index)
	{

		return items == null ? (MenuItem)itemList.getItem(index) : items[index];
	}

	public void finishSlide()
	{

		scrollPos = slideTarget;

		slideStep = -1;
	}

	/**
	 * Sets a slide target that places the chosen row in proportion to its rank among selectable
	 * rows, then clamps it so the row stays visible. With rows 20 px tall, 10 rows, contentHeight
	 * 200, drawHeight 100 and selectable rows 0 to 9, position 3 gives 3 * 100 / 9 = 33, which is
	 * inside the 60..80 row.
	 */
	public void slideTo(int position)
	{

		if(scrolling && hasSelectable())
		{

			int savedY = drawY;

			int savedHeight = drawHeight;

			// The title takes one row, so the visible height is measured below it.
			if(titleId >= 0)
			{

				drawY += rowHeight;

				drawHeight -= rowHeight;
			}

            int top = 0;

			for(int i = 0; i < items.length; i++)
			{

				int bottom = top + items[i].itemHeight;

				if(i == position){

                    int scroll = 0;

                    // Skipped when only one selectable item exists, which avoids dividing by zero.
                    if (firstSelectable != lastSelectable)
                        scroll = (position - firstSelectable) * (contentHeight - drawHeight) / (lastSelectable - firstSelectable);

                    if(scroll > top)
                        scroll = top;
                    // Clamped so the whole row from top to bottom stays inside the visible area.
                    if(scroll < bottom - drawHeight)
                        scroll = bottom - drawHeight;

					slideStep = 0;

					slideStart = scrollPos;

					// The content moves up, so the offset is negative and is stored in fixed
					// point.
					slideTarget = -scroll << 10;

					break;

				}

				else

					top = bottom;
			}

			drawY = savedY;
			
			drawHeight = savedHeight;
		}
	}

	/**
	 * target and current are item indices; moving to a lower index gives a downward starting speed
	 * of 50 px/s.
	 */
	private void startScroll(int target, int current)
	{

		if(scrolling)
		{

			if(target < current)

				scrollVelocity = 50 << 10;

			else if(target > current)

				scrollVelocity = -(50 << 10);

			slideTo(target);
		}
	}

	/**
	 * Clears the velocity only in lists without selectable rows; otherwise it leaves all state
	 * unchanged.
	 */
	public void stopScroll(int delta)
	{

		if(!hasSelectable())
		{

			scrollVelocity = 0;

			return;
		}
	}

	public void update(int delta)
	{

		// layout sets a 500 ms countdown; once it runs out, paint draws the box at full width.
		if(animState == 1)
		{

			animTimer -= delta;

			if(animTimer <= 0)

				animState = 0;
		}


		for(int i = 0; i < items.length; i++)

			items[i].update(delta);


		if(scrolling)
		{

			if(slideStep >= 0)
			{

				// Linear over 300 ms: with start 0, target -100 << 10 and slideStep 150, scrollPos
				// is -50 << 10. The target is written exactly once the step reaches 300.
				scrollPos = slideStart + slideStep * (slideTarget - slideStart) / 300;

				slideStep += delta;

				if(slideStep >= 300)
				{

					scrollPos = slideTarget;

					slideStep = -1;
				}
			}

			// Scrolling by held keys applies only to lists with no selectable rows, and never
			// while scrollLocked.
			if(!scrollLocked && !hasSelectable())
			{

				boolean up = GameCore.instance.isHeld(1L);

				boolean down = GameCore.instance.isHeld(2);

				// Holding both keys or neither stops the motion.
				if(up != down)
				{

					final int acceleration = 200 << 10;

					final int maximum = 500;

					// Acceleration is 200 px/s per second; a 50 ms frame adds 200 * 1024 * 50 /
					// 1000 = 10240, which is 10 px/s.
					int velocityStep = acceleration * delta / 1000;

					if(!up)
					{

						if(scrollVelocity > -(50 << 10))

							scrollVelocity = -(50 << 10);



						scrollVelocity -= velocityStep;

						if(scrollVelocity < -(maximum << 10))

							scrollVelocity = -(maximum << 10);
					}
					else
					{

						if(scrollVelocity < 50 << 10)

							scrollVelocity = 50 << 10;



						scrollVelocity += velocityStep;

						if(scrollVelocity > maximum << 10)

							scrollVelocity = maximum << 10;
					}


					// Moving at 100 << 10 for a 50 ms frame shifts the content by 5 px.
					scrollPos += (scrollVelocity * delta / 1000);

					if(scrollPos > 0)

						scrollPos = 0;

					// The lowest offset uses the same space as layout's scroll test: drawHeight
					// 200, content 300 and rowHeight 20 stop at -120 px.
					if(scrollPos < ((drawHeight - contentHeight - rowHeight) << 10))

						scrollPos = (drawHeight - contentHeight - rowHeight) << 10;
				}
				else

					scrollVelocity = 0;

			}
		}
	}

	public boolean hasSelectable()
	{

		if(firstSelectable >= 0 )
			  {


			  return true;


		}

		return false;
	}

	/**
	 * Wraps from lastSelectable to firstSelectable and skips rows that can't be selected; with
	 * selectable rows 1 to 4, current 4 gives 1. It needs at least one selectable item. iconHeight
	 * becomes 0 on the old item and 1 on the new one.
	 */
	public int nextItem(int currentPosition)
	{

		getItem(currentPosition).iconHeight = 0;


		int position = currentPosition;


		do

			if(++ position > lastSelectable)

				position = firstSelectable;

		while(!getItem(position).isSelectable());


		getItem(position).iconHeight = 1;


		startScroll(position, currentPosition);


		return position;
	}


	/**
	 * Mirror of nextItem: it wraps from firstSelectable back to lastSelectable.
	 */
	public int prevItem(int currentPosition)
	{

		int position = currentPosition;

		getItem(currentPosition).iconHeight = 0;


		do

			if( -- position < firstSelectable)

				position = lastSelectable;

		while(!getItem(position).isSelectable());


		getItem(position).iconHeight = 1;


		startScroll(position, currentPosition);


		return position;
	}

	final private void layout(boolean center, boolean allowScroll)
	{
		boolean hasParagraph = false;

		// The array is built only once, so items added after the first layout are not laid out or
		// painted.
		if(items == null)
		{

			items = new MenuItem[itemList.count];

			itemList.copyItems(items);
		}


		contentHeight = 0;

		scrollPos = 0;

		scrollVelocity = 0;


		for(int i = 0; i < items.length; i++)
		{

			final MenuItem item = items[i];

			item.layout(innerWidth);

			contentHeight += item.itemHeight;

			// When scrolling is disallowed, no item counts as a paragraph, so an overflowing list
			// always grows instead.
			if(allowScroll)

				hasParagraph |= item.isParagraph();

			if(item.isPair())

				item.fixedSubTextWidth = maxSubTextWidth;
		}

		// One rowHeight is reserved for the header.
		scrolling = contentHeight > drawHeight - rowHeight;

		// Grows the box upward keeping its bottom edge: posY 100, drawHeight 200, content 300,
		// rowHeight 20 gives posY -20 and drawHeight 320. With allowScroll false this always applies.
		if(scrolling && !hasParagraph)
		{

			posY += drawHeight;
			drawHeight = contentHeight + rowHeight;
			posY -= drawHeight;

			scrolling = false;

			drawY = (posY + 2);
		}


		// Lays the rows out again narrower, leaving a column arrowWidth wide for the scroll bar.
		if(scrolling)
		{

			contentHeight = 0;

			for(int i = 0; i < items.length; i++)
			{

				final MenuItem item = items[i];

				item.layout(innerWidth - arrowWidth);

				contentHeight += item.itemHeight;
			}
		}


		// Space left under the rows, halved: drawHeight 200, rowHeight 20 and content 120 give 30.
		// When this step is skipped, the previous offset stays.
		if(!scrolling && center)
		{

			centerOffset = ((drawHeight - rowHeight - contentHeight) >> 1);
		}

		animState = 1;
		animTimer = 500;
	}

	/**
	 * The border is 2 px on each side, so both the inner width and the inner height lose 4 px.
	 */
	public MenuList(int x, int y, int w, int h, boolean bordered)
	{

		marqueeLimit = -1;
		marqueeStep = 1;

		if(arrowWidth < 0)
		{

			arrowWidth = Sprite.objectWidth(324);

			arrowHeight = Sprite.objectHeight(324);
		}


		titleId = -1;

		subtitleId = -1;


		width = w;

		height = h;

		posX = x;

		posY = y;


		innerX = posX + 2;

		drawY = posY + 2;

		innerWidth = width - 2 - 2;

		drawHeight = height - 2 - 2;


		this.bordered = bordered;


		scrollVelocity = 0;

		scrollPos = 0;

		scrolling = false;

		contentHeight = 0;

		scrollLocked = false;


		slideStep = -1;
	}

	public void setLabelStrings(String[] labels, int selectedIndex, int fontStyle)
	{

		this.labels = labels;
		this.selectedIndex = selectedIndex;
		this.fontStyle = fontStyle;

		itemWidths = new int[this.labels.length];

		valueWidth = innerWidth;

		rowHeight = Sprite.fontHeight(this.fontStyle) + 6;

		anchorIndex = this.selectedIndex;


		// The selected tab gets the width left after 4 px per label plus 4: innerWidth 100 with 3
		// labels gives 84.
		itemWidths[this.selectedIndex] = valueWidth - 4 * (this.labels.length + 1);
	}

	/**
	 * The header row fits one line of the font, or two when a subtitle is given. valueWidth
	 * becomes the title's text width, which later places the right arrow, or else the full inner
	 * width.
	 */
	public void setTitles(int titleId, int subtitleId, int titleAlign, int subtitleAlign, int font)
	{

		this.titleId = titleId;

		this.subtitleId = subtitleId;

		this.titleAlign = titleAlign;

		this.subtitleAlign = subtitleAlign;


		if(this.titleId >= 0)
		{

			if(this.subtitleId < 0)
			{

				rowHeight = Sprite.fontHeight(font) + 6;

				valueWidth = Sprite.textWidth(font, GameCore.getString(this.titleId));
			}
			else
			{

				rowHeight = (Sprite.fontHeight(font) << 1) + 6; valueWidth = innerWidth;
			}
		}

		this.titleFont = font;
	}


	private int animState;
	private int animTimer;
	private boolean showLeftArrow;
	private boolean showRightArrow;

	public void paint(Sprite g)
	{
		int savedX = innerX;

		int savedY = drawY;

		int savedHeight = drawHeight;


		innerX += 0;

		drawY += 0;

		if(labels != null){

			g.setFont(fontStyle);

			int i = 0;

			int tabX = innerX;

			g.value = 0x00FDFDFD;

			g.posX = 3;

			g.color = 0x003A3942;




			// Each tab left of the selected one is drawn as an 8 px stub, 4 px further right than
			// the last.
			for(i = 0; i < selectedIndex; i ++)
			{

				g.drawRoundBox(tabX, drawY, 8, rowHeight, 4, 4);

				tabX += 4;
			}




			// Tabs after anchorIndex are drawn as stubs that step inward from the right edge.
			tabX = innerX + valueWidth - 8;

			g.color = 0x003A3942;

			for(i = labels.length - 1; i > anchorIndex; )
			{

				i--;

				g.drawRoundBox(tabX, drawY, 8, rowHeight, 4, 4);

				tabX -= 4;
			}




			g.color = 0x003A3942;

			for(i = anchorIndex; i > selectedIndex; )
			{

				tabX -= itemWidths[i];

				g.drawRoundBox(tabX, drawY, itemWidths[i] + 8, rowHeight, 4, 4);

				g.drawString(labels[i], tabX + 4 + (itemWidths[i] >> 1), drawY + (rowHeight >> 1), 3);

				i = -- i;
			}




			// The selected tab is drawn lighter, 4 px to the right for each tab before it.
			g.color = 0x00747283;

			tabX = innerX + selectedIndex * 4;

			g.drawRoundBox(tabX, drawY, itemWidths[selectedIndex] + 8, rowHeight, 4, 4);




			if(marqueeLimit > 0)
			{

				long time = System.currentTimeMillis();

				// The offset moves 1 px per paint once a second has passed since it last hit an
				// end; each end resets the timer and reverses direction.
				if(time - marqueeTime > 1000)
				{

					marqueeOffset += marqueeStep;

					if(marqueeOffset > marqueeLimit)
					{

						marqueeOffset = marqueeLimit;

						marqueeTime = time;

						marqueeStep = -marqueeStep;
					}
					else if(marqueeOffset < 0)
					{

						marqueeOffset = 0;

						marqueeTime = time;

						marqueeStep = -marqueeStep;
					}
				}


                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();


				// Clips to the tab's text area so the scrolled label is cut at both edges.
				g.setClip(marqueeStart, clipY, marqueeEnd - marqueeStart, clipHeight);


				g.drawString

				(
					labels[selectedIndex],

					marqueeStart - marqueeOffset,

					drawY +	(rowHeight >> 1) + (Sprite.fontYOffset(fontStyle)>>
							1),

					6
				);


				g.setClip(clipX, clipY, clipWidth, clipHeight);

			}
			else if(marqueeLimit != 0)
			{

				// First paint after setLabelStrings: measures the text area between the arrows and
				// draws no label this frame. An 80 px label in a 60 px area gives a limit of 20.
				marqueeEnd = tabX + 8 + itemWidths[selectedIndex] - 2;

				if(!Framework.demoLevels)
					if(selectedIndex < labels.length - 1)

						marqueeEnd -= arrowWidth;


				marqueeStart = tabX + 2;

				if(selectedIndex > 0)

					marqueeStart += arrowWidth;


				marqueeLimit = Sprite.textWidth(fontStyle, labels[selectedIndex]);

				marqueeLimit -= (marqueeEnd - marqueeStart);

				if(marqueeLimit <= 0)
				{

					marqueeLimit = 0;

					// A label that fits is centred, since the next branch draws it with anchor 3
					// at this point.
					marqueeStart += (marqueeEnd - marqueeStart) >> 1;
				}
			}
			else
			{

				g.drawString

				(
					labels[selectedIndex],

					marqueeStart,

					drawY + (rowHeight >> 1) + (Sprite.fontYOffset(fontStyle)>>
							1),

					3
				);
			}


			// Arrows sit on the selected tab's edges: the left one when a tab comes before it, the
			// right one when a tab follows and GameCore.loaded is set.
			if(selectedIndex > 0)
			{
				g.drawObject(328, tabX + 2, drawY + (rowHeight >> 1), 6);
			}

			if(GameCore.loaded)
			{
				if(selectedIndex < labels.length - 1)
				{
					g.drawObject(329, tabX + 8 + itemWidths[selectedIndex] - 2, drawY + (rowHeight >> 1), 10);
				}
			}

			drawY += rowHeight;

			drawHeight -= rowHeight;
		}
		else if(titleId >= 0)
		{

			g.setFont(titleFont);

			int xPos = 0;
			// Align values 8, 4 and 1 place the title right, left or centre with a 19 px margin;
			// any other value leaves x at 0.
			switch(titleAlign)
			{

				case 8 :

					xPos = innerX + innerWidth - 19;
					break;

				case 4 :

					xPos = innerX + 19;
					break;

				case 1 :

					xPos = innerX + (innerWidth >> 1);
					break;
			}


			g.drawString(GameCore.getString(titleId), xPos, drawY + 3, titleAlign | 0x10);


			if(subtitleId >= 0)
			{

				drawY += 3;


				switch(subtitleAlign)
				{

					case 4:

						xPos = innerX;
						break;

					case 8 :

						xPos = innerX + innerWidth;
						break;

					case 1 :

						xPos = innerX + (innerWidth >> 1);
						break;
				}


				g.drawString(GameCore.getString(subtitleId), xPos, drawY + 3 + Sprite.fontHeight(titleFont),
						subtitleAlign | 0x10);
			}


			if(showLeftArrow)

				g.drawObject(328,	xPos - 2, drawY + (rowHeight >> 1), 10);


			// Drawn past the end of the title's measured width, so it follows the text.
			if(showRightArrow)

				g.drawObject(329, xPos + valueWidth + 2, drawY + (rowHeight >> 1), 6);


			drawY += rowHeight;

			drawHeight -= rowHeight;
		}


		int rowY = drawY + centerOffset;


		int clipX = g.getClipX();
		int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();


		int boxX = innerX;
		int boxWidth = innerWidth;

		// The box widens from its centre: animTimer 250 gives half the width, inset by a quarter
		// on each side.
		if(animState == 1)
		{
			boxWidth = innerWidth * (500 - animTimer) / 500;
			boxX += ((innerWidth - boxWidth) >> 1);
		}


		if(bordered)
		{

			g.posX = 1;

			g.color = 0x003A3942;

			g.drawRoundBox(boxX, drawY, boxWidth, drawHeight, 4, 4);

			g.value = 0x00FDFDFD;

			g.posX = 2;
			g.drawRoundBox(boxX + 2, drawY + 2, boxWidth - 2 - 2, drawHeight - 2 - 2, 4, 4);

		}


		g.setClip(boxX, drawY, boxWidth, drawHeight);


		// The shift by 10 turns the fixed-point position into whole pixels.
		if(scrolling)

			rowY += (scrollPos >> 10);


		for(int i = 0; i < items.length; i++)
		{

			final MenuItem item = items[i];

			int bottom = rowY + item.itemHeight;


			// Only rows that overlap the visible area are painted, but rowY still advances past
			// every row.
			if(rowY <= drawY + drawHeight && bottom > drawY)

				item.paint(g, innerX, rowY);


			rowY = bottom;
		}


		if(scrolling)
		{

			int trackHeight = 0;
			int barHeight = 0;
			int xScroll = 0;

			// Without selectable rows, the track leaves four arrow heights and moves 3 px to the
			// left.
			if(!hasSelectable())
			{
				drawY += arrowHeight;

				trackHeight = drawHeight - (arrowHeight<<2);

				barHeight = trackHeight;

				xScroll = innerX + innerWidth - (arrowWidth >> 1) - 1;

				 xScroll -=3;

			}
			else
			{
				trackHeight = drawHeight - (arrowHeight<<1);

				barHeight = trackHeight;

				xScroll = innerX + innerWidth - (arrowWidth >> 1) - 1;
			}

			// The up arrow shows once the content is scrolled off the top; the down arrow shows
			// while scrollPos is still above drawHeight - contentHeight.
			if(scrollPos < 0)
			{

				int arrowX = 0;
				if(!hasSelectable())
				{
					int halfArrow = arrowWidth >> 1;
					arrowX = xScroll + halfArrow;
				}
				else
				{
					arrowX = innerX + innerWidth;
				}

				g.drawObject(324, arrowX, drawY, 24);

			}

			if(scrollPos > (drawHeight - contentHeight) << 10)
			{

				int arrowX = 0;
				if(!hasSelectable())
				{
					int halfArrow = arrowWidth >> 1;
					arrowX = xScroll + halfArrow;
				}
				else
				{
					arrowX = innerX + innerWidth;
				}

				g.drawObject( 325, arrowX, drawY + barHeight+ arrowHeight,

					24 );

			}



			g.color = 0x00E89D03;

			g.posX = 1;

			g.drawBox(xScroll,	drawY + arrowHeight, 1, barHeight);

			// Both terms are negative while scrolled: scrollPos -50 << 10, drawHeight 200, content
			// 300, trackHeight 160 puts the thumb 75 down.
			int thumbOffset = (scrollPos >> 10) * (trackHeight - 10) / (drawHeight - contentHeight);

			g.color = 0x00FFFFFF;

			g.drawBox(xScroll - 1, drawY + arrowHeight + thumbOffset, 3, 10);
		}


		// These fields are restored so the next paint or slideTo starts from the unshifted area.
		innerX = savedX;

		drawY = savedY;

		drawHeight = savedHeight;


		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

}
