/*
 * Custom grid layout for the share menu. Primary buttons are laid out in centred rows of at most
 * six fixed-size cells. A full-width separator follows, then extra buttons in the same grid.
 * onMeasure sizes every button to exactly one cell and works out the total height from the row
 * counts. onLayout reads the button lists from the menu and places each view.
 */
package app.search;

import android.view.View;

import com.zallavia.app.widgets.CodeLayout;

public class ShareLayoutCode extends CodeLayout.LayoutCode {
  public final ShareMenu menu;
  /**
   * Used on each side when working out how many columns fit.
   */
  public final int horizontalPadding;
  public final int columnGap;
  public final int cellWidth;
  public final int topPadding;
  public final int cellHeight;
  public final int rowGap;

  public ShareLayoutCode(ShareMenu menu, int horizontalPadding, int columnGap, int cellWidth, int topPadding, int cellHeight, int rowGap) {
    this.menu = menu;
    this.horizontalPadding = horizontalPadding;
    this.columnGap = columnGap;
    this.cellWidth = cellWidth;
    this.topPadding = topPadding;
    this.cellHeight = cellHeight;
    this.rowGap = rowGap;
  }

  @Override
  public boolean onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // When the bounds have not changed, the children keep their earlier positions.
    if (!changed) {
      return true;
    }

    int width = right - left;
    // Columns fit with gaps only between cells: width 1080, padding 48, gap 24 and cell 200 give
    // (1080 - 96 + 24) / 224 = 4, capped at six.
    int columns = Math.min(6, (width - this.horizontalPadding * 2 + this.columnGap) / (this.cellWidth + this.columnGap));
    int rowWidth = columns * this.cellWidth + this.columnGap * (columns - 1);
    // Centres the grid. In the example, rowWidth = 4*200 + 3*24 = 872, so startX = (1080 - 872) /
    // 2 = 104.
    int startX = (width - rowWidth) / 2;

    // Primary buttons, wrapped into rows
    int y = this.topPadding;
    int x = startX;
    int column = 0;
    for (int index = 0; index < this.menu.primaryButtons.size(); index++) {
      // Wraps to a new row after the last column, moving down one cell height plus the row gap.
      if (column >= columns) {
        y += this.cellHeight + this.rowGap;
        x = startX;
        column = 0;
      }
      this.menu.primaryButtons.get(index).layout(x, y, this.cellWidth + x, y + this.cellHeight);
      column++;
      x += this.cellWidth + this.columnGap;
    }
    // After the last primary row, y moves past that row and adds topPadding as space below it.
    y += this.cellHeight + this.topPadding;

    // The separator is placed only when there are extra buttons and a separator view exists. It
    // spans the full width and adds topPadding below itself.
    if ((this.menu.extraButtons.size() > 0) && (this.menu.separator != null)) {
      int separatorHeight = this.menu.activity.getResources().getDimensionPixelOffset(2131165567);
      this.menu.separator.layout(0, y, width, y + separatorHeight);
      y += separatorHeight + this.topPadding;
    }

    // Extra buttons below the separator
    x = startX;
    column = 0;
    for (int index = 0; index < this.menu.extraButtons.size(); index++) {
      if (column >= columns) {
        y += this.cellHeight + this.rowGap;
        x = startX;
        column = 0;
      }
      this.menu.extraButtons.get(index).layout(x, y, this.cellWidth + x, y + this.cellHeight);
      column++;
      x += this.cellWidth + this.columnGap;
    }
    return true;
  }

  @Override
  public boolean onMeasure(int widthSpec, int heightSpec, CodeLayout.Dimension outputSize)
  {
    int widthSize = getSize(widthSpec);
    int columns = Math.min(6, (widthSize - this.horizontalPadding * 2 + this.columnGap) / (this.cellWidth + this.columnGap));
    // Ceiling division. For example, six primary buttons in four columns make two rows.
    int primaryRows = (this.menu.primaryButtons.size() + columns - 1) / columns;
    int extraRows = (this.menu.extraButtons.size() + columns - 1) / columns;
    // Height is top and bottom padding plus the rows and the gaps between them. The extra section
    // adds the separator, its own two paddings and its rows.
    int heightSize = this.topPadding * 2 + this.cellHeight * primaryRows + (primaryRows - 1) * this.rowGap;
    if (extraRows > 0) {
      heightSize = heightSize + this.menu.activity.getResources().getDimensionPixelOffset(2131165567) + this.topPadding * 2 + this.cellHeight * extraRows + (extraRows - 1) * this.rowGap;
    }

    for (int j = 0; j < this.menu.primaryButtons.size(); j++) {
      View button = this.menu.primaryButtons.get(j);
      measureExactly(button, this.cellWidth, this.cellHeight);
    }
    for (int j = 0; j < this.menu.extraButtons.size(); j++) {
      View button = this.menu.extraButtons.get(j);
      measureExactly(button, this.cellWidth, this.cellHeight);
    }
    // Only the separator uses the full measured width; the buttons are always exactly one cell.
    if (this.menu.separator != null) {
      int separatorSize = this.menu.activity.getResources().getDimensionPixelOffset(2131165567);
      measureExactly(this.menu.separator, widthSize, separatorSize);
    }
    outputSize.set(widthSize, heightSize);
    return true;
  }
}
