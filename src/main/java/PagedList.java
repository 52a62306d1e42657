import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A paged list of entries.
 */
public final class PagedList {
	/** Y-drawing offset of the list. */
	public int originY;

	/** X-drawing offset of the list. */
	public int originX;

	/** The text labels of the list entries. */
	public String[] labels;

	/** The icons of the list entries. */
	public Image[] icons;

	/** The total number of items to be drawn. */
	public int itemCount;

	/** The scroll offset of the list. */
	public int scrollOffset;

	/** The index of the selected item. */
	public int selectedIndex = -1;

	/** The first drawn row. */
	public int topRow;

	/** The number of visible rows. */
	public int visibleRows;

	/** The number of visible columns. */
	public int columns;

	/** Pixel width of the list cells. */
	public int cellWidth;

	/** Pixel height of the list cells. */
	public int cellHeight;

	/** The total number of rows. */
	public int totalRows;

	/** The text drawing color. */
	public int textColor;

	/** Whether this PagedList is active. */
	public boolean active = true;

	/** Whether this PagedList is visible. */
	public boolean visible;

	/** Whether navigation stops at the list edges instead of wrapping around. */
	public boolean stopAtEdges;

	/** Whether the component is centered. */
	public boolean autoCenter = true;

	/** Whether the component is navigable. */
	public boolean navigable = true;

	/** Whether there will be labels drawn. */
	public boolean showLabels = true;

	/** Whether the visible rows are cleared while labels are hidden. */
	public boolean trimRows = true;

	/** Whether the component width is fixed. */
	public boolean fixedWidth = false;

	/** Whether the component height is fixed. */
	public boolean fixedHeight = false;

	/** Fixed component width. */
	public int fixedWidthPx = 0;

	/** Fixed component height. */
	public int fixedHeightPx = 0;

	/** Whether the list content will be scrolled. */
	public boolean scrollEnabled;

	/** The listener responsible for this object's actions. */
	public static GameCanvas listener;

	/** A counter that increments when {@link #paint(Graphics)} is called. */
	public int animTick;

	/**
	 * Creates a new paged list drawing text labels.
	 * 
	 * @param labelSet
	 *            a {@code String[]} containing the labels
	 * @param x
	 *            the x-drawing offset
	 * @param y
	 *            the y-drawing offset
	 * @param tgtRow
	 *            the number of visible rows
	 * @param tgtCol
	 *            the number of columns
	 * @param fallbackCellWidth
	 *            the cell width
	 */
	public PagedList(String[] labelSet, int x, int y, int tgtRow, int tgtCol, int fallbackCellWidth) {
		labels = labelSet;
		// A null label array gives an empty list.
		setup((labels == null ? 0 : labels.length), x, y, tgtRow, tgtCol);
		// Set after setup, which would otherwise leave the default width of 35.
		cellWidth = fallbackCellWidth;
		show();
	}

	/**
	 * Creates a new paged list drawing images.
	 * 
	 * @param iconSet
	 *            a {@code Image[]} containing the icons
	 * @param x
	 *            the x-drawing offset
	 * @param y
	 *            the y-drawing offset
	 * @param tgtRow
	 *            the number of visible rows
	 * @param tgtCol
	 *            the number of columns
	 */
	public PagedList(Image[] iconSet, int x, int y, int tgtRow, int tgtCol) {
		icons = iconSet;
		setup(icons.length, x, y, tgtRow, tgtCol);
		show();
	}

	/**
	 * Centers on a 240-pixel-wide screen.
	 */
	private void centerHorizontally() {
		originX = (240 - getWidth()) / 2;
	}

	private int getWidth() {
		// Adds 8 pixels of padding, e.g. 3 columns of 35 pixels give 113.
		return fixedWidth ? fixedWidthPx : (columns * cellWidth + 8);
	}

	private int getHeight() {
		if (fixedHeight) {
			return fixedHeightPx;
		}
		if (!showLabels) {
			visibleRows = 0;
		}
		// Adds 16 pixels of padding, e.g. 4 rows of 19 pixels give 92. With labels hidden, this
		// call also sets visibleRows to 0.
		return cellHeight * visibleRows + 16;
	}

	private void setup(int count, int x, int y, int tgtRow, int tgtCol) {
		originX = x;
		originY = y;
		visibleRows = tgtRow;
		columns = tgtCol;
		cellWidth = 35;
		cellHeight = 19;
		itemCount = count;
		// Rounds up, e.g. 7 items in 3 columns give 3 rows; columns must not be 0.
		totalRows = itemCount / columns;
		if (totalRows * columns < itemCount) {
			++totalRows;
		}
	}

	/**
	 * Resets the internal scroll and selection indexes.
	 */
	public final void reset() {
		selectedIndex = topRow = 0;
	}

	private void notifyListener(int buttonId, int param) {
		if (listener != null) {
			listener.onMenuAction(this, param);
		}
	}

	/**
	 * Shows the component.
	 */
	public final void show() {
		setVisible(true);
	}

	private void setVisible(boolean visible) {
		if (autoCenter) {
			centerHorizontally();
		}
		this.visible = visible;
	}

	/**
	 * Draws this component.
	 */
	public final void paint(Graphics g) {
		if (!visible) {
			return;
		}

		// Wraps to 0 once past 10000, which happens on the 143rd paint.
		animTick += 70;
		if (animTick > 10000) {
			animTick = 0;
		}

		if (trimRows && !showLabels) {
			visibleRows = 0;
		}

		if (scrollEnabled) {
			// The clip is inset by 3 pixels on every side so scrolled text stays inside the frame.
			g.setClip(originX + 3, originY + 3, getWidth() - 6, getHeight() - 6);
		}
		int i = 0, j = 0;
		// Only rows from topRow to topRow + visibleRows - 1 are drawn, with items in row-major
		// order.
		for (i = topRow; i < topRow + visibleRows; ++i) {
			for (j = 0; j < columns; ++j) {
				int dx = originX + cellWidth * j;
				int dy = originY + cellHeight * (i - topRow);
				int index = i * columns + j;
				if (showLabels) {
					if (labels != null && index < labels.length) {
						g.setColor(textColor);
						g.setFont(GameCanvas.font);
						// scrollOffset lifts the text by up to cellHeight - 1 pixels between row
						// steps.
						g.drawString(labels[index], dx + 9, dy - scrollOffset + 5, Graphics.TOP | Graphics.LEFT);
					}
				}
				if (icons != null && index < icons.length) {
					g.drawImage(icons[index], dx, dy - scrollOffset, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Restores the full-screen clip for later drawing.
		g.setClip(0, 0, 240, 314);
	}

	/**
	 * Returns the index of the selected item.
	 * 
	 * @return {@code -1} if the list is empty or {@code selectedIndex >= itemCount}; {@code selectedIndex} otherwise
	 */
	public final int getSelectedIndex() {
		return itemCount > 0 && selectedIndex < itemCount ? selectedIndex : -1;
	}

	/**
	 * Processes a key press.
	 * 
	 * @param key
	 *            the raw key code
	 */
	public final void handleKey(int key) {
		if (!active) {
			return;
		}
		if (GameCanvas.isSelectKey(key)) {
			if (getSelectedIndex() >= 0 || getSelectedIndex() < itemCount) {
				// The listener receives -1 when no valid item is selected.
				notifyListener(0, getSelectedIndex());
			}
		}
		if (!navigable) {
			return;
		}
		switch (key) {
		// A raw negative code and a keypad digit both map to each direction.
		case -1:
		case Canvas.KEY_NUM2:// UP
			if (totalRows > 1) {
				if (topRow > 0) {
					// Scroll up only while the selection sits on the top visible row.
					if (selectedIndex / columns - topRow <= 0) {
						--topRow;
					}
				}
				if (selectedIndex >= columns) {
					selectedIndex -= columns;
				} else if (!stopAtEdges) {
					selectedIndex = (totalRows - 1) * columns;
					if (visibleRows > totalRows) {
						topRow = 0;
					} else {
						topRow = totalRows - visibleRows;
					}
				}
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:// DOWN
			if (totalRows > 1) {
				// Scroll down only if rows remain below the view and the selection is on the
				// bottom visible row.
				if (totalRows - topRow > visibleRows && selectedIndex / columns - topRow >= visibleRows - 1) {
					++topRow;
				}
				// This is the first index of the last row, e.g. 3 rows of 3 columns give 6.
				if (selectedIndex < (totalRows - 1) * columns) {
					selectedIndex += columns;
				} else {
					if (!stopAtEdges) {
						selectedIndex = 0;
						topRow = 0;
					}
				}
			}
			break;
		case -3:
		case Canvas.KEY_NUM4:// LEFT
			if (columns > 1) {
				if (selectedIndex >= 1) {
					--selectedIndex;
					// With stopAtEdges set, stepping left out of a row is undone, e.g. with 3
					// columns, 3 going to 2 returns to 3.
					if (stopAtEdges && selectedIndex % columns == columns - 1) {
						++selectedIndex;
					}
				} else {
					if (!stopAtEdges) {
						selectedIndex = itemCount - 1;
						topRow = Math.max(0, totalRows - visibleRows);
					}
				}
			}
			break;
		case -4:
		case Canvas.KEY_NUM6:// RIGHT
			if (columns > 1) {
				if (selectedIndex < itemCount - 1) {
					++selectedIndex;
					// With stopAtEdges set, stepping right out of a row is undone, e.g. with 3
					// columns, 2 going to 3 returns to 2.
					if (stopAtEdges && selectedIndex % columns == 0) {
						--selectedIndex;
					}
				} else {
					if (!stopAtEdges) {
						selectedIndex = 0;
						topRow = 0;
					}
				}
			}
			break;
		}
	}

	/**
	 * Updates the internal scroll data of this list.
	 */
	public final void updateScroll() {
		// Moves one pixel per call and one row per cellHeight calls, stopping once the last page
		// is in view.
		if (scrollEnabled && topRow < totalRows - visibleRows) {
			++scrollOffset;
			if (scrollOffset >= cellHeight) {
				scrollOffset = 0;
				++topRow;
			}
		}
	}
}
