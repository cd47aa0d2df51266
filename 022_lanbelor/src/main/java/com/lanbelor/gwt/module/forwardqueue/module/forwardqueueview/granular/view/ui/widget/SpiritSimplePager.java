/*
 * A GWT SimplePager that remembers its own page size and uses it to move the display's visible
 * range. The last page is shortened to the leftover rows, so previousPage has to rebuild a
 * full-size range from that shorter page.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ui.widget;

import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.view.client.HasRows;
import com.google.gwt.view.client.Range;

public class SpiritSimplePager extends SimplePager
{

	/*
	 * CONSTRUCTORS
	 */
	public SpiritSimplePager() {}
	
	public SpiritSimplePager(TextLocation location, SimplePager.Resources resources, boolean showFastForwardButton, int fastForwardRows, boolean showLastPageButton) {
		super(location, resources, showFastForwardButton, fastForwardRows, showLastPageButton);
	}
	
	/*
	 * OVERRIDE SUPER METHODS
	 */
	@Override
	public void setDisplay(HasRows display) {
		super.setDisplay(display);
	}

	/**
	 * Full page length used for every range this pager sets. It is kept apart from getPageSize(),
	 * which follows the current visible range and can be shorter on the last page.
	 */
	private int myPageSize = 25;
	
	@Override
	public void setPageSize(int pageSize) {
		super.setPageSize(pageSize);
		myPageSize = pageSize;
	}
	
	
	/*
	 * @see com.google.gwt.user.cellview.client.SimplePager#firstPage()
	 */
	@Override
	public void firstPage()
	{
		HasRows display = getDisplay();
		if (display != null)
		{
			display.setVisibleRange(0, myPageSize);
		}
	}
	
	/*
	 * @see com.google.gwt.user.cellview.client.SimplePager#previousPage()
	 */
	@Override
	public void previousPage()
	{
		HasRows display = getDisplay();
		if (display != null)
		{
			if (getPageSize() != myPageSize)
			{
				// With 60 rows and myPageSize 25, the last page is range 50+10, giving page size
				// 10 and page count 6, so start = 5*10/25*25 - 25 = 25. Integer division snaps the
				// value to a full page boundary.
				int start = (getPageCount() - 1) * getPageSize() / myPageSize * myPageSize - myPageSize;
				display.setVisibleRange(start, myPageSize);
			}
			else
			{
				super.previousPage();
			}
		}
	}

	public void nextPage()
	{
		HasRows display = getDisplay();
		if (display != null)
		{
			Range range = display.getVisibleRange();
			if (hasNextPage())
			{
				// Keeps the current range length and moves the start forward by that length. It
				// does nothing when hasNextPage() is false.
				display.setVisibleRange(range.getStart() + range.getLength(), range.getLength());
			}
		}
	}
	
	/*
	 * @see com.google.gwt.user.cellview.client.SimplePager#lastPage()
	 */
	@Override
	public void lastPage()
	{
		HasRows display = getDisplay();
		if (display != null)
		{
			// With 60 rows and page size 25, modulo is 10, giving range 50+10. With 50 rows,
			// modulo is 0, giving range 25+25.
			int modulo = display.getRowCount() % myPageSize;
			if (modulo == 0)
			{
				display.setVisibleRange(display.getRowCount() - myPageSize, myPageSize);
			}
			else
			{
				display.setVisibleRange(display.getRowCount() - modulo, modulo);
			}
		}
	}
}
