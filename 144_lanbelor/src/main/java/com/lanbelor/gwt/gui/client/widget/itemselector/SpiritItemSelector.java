/*
 * Two-list picker: the left list holds available SpiritItem rows and the right list holds the
 * chosen ones, with a column of six clickable cells between them. The right and left cells move
 * the selected rows across and report each moved item to every listener through onAdd or onRemove.
 * The top, up, down and bottom cells reorder the selected, enabled rows of both lists, and each
 * list's reorder reports the right list's contents through onOrderChange. Items are matched across
 * lists by their value strings, and many loops drop rows whose cell holds no widget as they meet
 * them.
 */
package com.lanbelor.gwt.gui.client.widget.itemselector;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpiritItemSelector extends Grid
{
    /**
     * Left list of available items; it starts with no rows or columns and is resized to one column
     * as items arrive.
     */
    private Grid from_list = null;
    private MyScrollPanel scroll_from = null;

    /**
     * Right list of chosen items, built the same way as the left one.
     */
    private Grid to_list = null;
    private MyScrollPanel scroll_to = null;

    private boolean enabled = true;
    /**
     * When true, addFromData and setFromData(List, boolean) keep the left list in case-insensitive
     * label order.
     */
    private boolean sorted = false;

    /**
     * Notified in the order added; a listener added twice is notified twice.
     */
    private List<SpiritItemSelectorListener> listeners = new ArrayList<SpiritItemSelectorListener>();

    /**
     * @param sorted whether the items of the left list are kept in the order of their labels
     */
    public SpiritItemSelector(boolean sorted){
        this();
        this.sorted = sorted;
    }

    public SpiritItemSelector(){

        // One row of three cells: the left list, the navigation column and the right list.
        super(1, 3);

        from_list = new Grid(0, 0);
        from_list.setWidth("100%");
        to_list = new Grid(0, 0);
        to_list.setWidth("100%");

        scroll_from = new MyScrollPanel(from_list);
        scroll_from.setStyleName("itemSelectorList");
        scroll_from.setHeight("100%");
        scroll_to = new MyScrollPanel(to_list);
        scroll_to.setStyleName("itemSelectorList");
        scroll_to.setHeight("100%");

        setWidget(0, 0, scroll_from);
        setWidget(0, 1, createNavigationGrid());
        setWidget(0, 2, scroll_to);
        // The two lists split the width evenly around a 30px navigation column.
        getCellFormatter().setWidth(0, 0, "50%");
        getCellFormatter().setWidth(0, 1, "30px");
        getCellFormatter().setWidth(0, 2, "50%");

        getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
    }

    public void setFromWidth(String width) {
		from_list.setWidth(width);
		scroll_from.setWidth(width);
		getCellFormatter().setWidth(0, 0, width);
	}

    public void setToWidth(String width) {
		to_list.setWidth(width);
		scroll_to.setWidth(width);
		getCellFormatter().setWidth(0, 2, width);
	}

    /**
     * Sets the height of this selector and of the two list cells.
     *
     * @param height
     */
    @Override
    public void setHeight(String height)
    {
        // The list cells get the same height so the scroll panels, set to 100% height, fill it.
        super.setHeight(height);
        getCellFormatter().setHeight(0, 0, height);
        getCellFormatter().setHeight(0, 2, height);
    }

    private Grid createNavigationGrid()
    {
        // Six rows, one per button, from top to bottom: top, up, right, left, down, bottom.
        Grid navi = new Grid(6,1);
        navi.setCellPadding(0);
        navi.setCellSpacing(0);

        Grid top = getButtonGrid();
        top.setStyleName("itemSelectorTop");
        top.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // Both lists are reordered on each click, and each call notifies the listeners
                // itself, so onOrderChange fires twice per click.
                top(from_list);
                top(to_list);
            }
        });

        Grid up = getButtonGrid();
        up.setStyleName("itemSelectorUp");
        up.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                up(from_list);
                up(to_list);
            }
        });
        Grid right = getButtonGrid();
        right.setStyleName("itemSelectorRight");
        right.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                //REMOVE CONTEXT FROM LEFT CONTEXT LIST
                for(int i = 0; i<from_list.getRowCount(); i++)
                {
                    // Empty rows are removed along the way; each removeRow(i--) keeps i on the row
                    // that shifted into the freed slot.
                    SpiritItem item = (SpiritItem)from_list.getWidget(i, 0);
                    if(item==null){
                        from_list.removeRow(i--);
                    }
                    else
                    {
                        if(item.isSelected())
                        {
                            // Setting the widget into the right list takes it out of its left
                            // cell, so the now empty left row is then removed; listeners receive
                            // the item after it has been unselected.
                            addToData(item);
                            item.unselect();
                            from_list.removeRow(i--);
                            for(SpiritItemSelectorListener listener:listeners){
                            	listener.onAdd(item);
                            }
                        }
                    }
                }
            }
        });
        Grid left = getButtonGrid();
        left.setStyleName("itemSelectorLeft");
        left.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                //REMOVE CONTEXT FROM RIGHT CONTEXT LIST
                for(int i = 0; i<to_list.getRowCount(); i++)
                {
                    SpiritItem item = (SpiritItem)to_list.getWidget(i, 0);
                    if(item==null)
                    {
                        to_list.removeRow(i--);
                    }
                    else
                    {
                        if(item.isSelected())
                        {
                            // Invalid items are dropped instead of going back to the left list,
                            // but onRemove still fires for them.
                            if(item.isValid())
                            {
                                addFromData(item);
                            }

                            item.unselect();
                            to_list.removeRow(i--);
                            for(SpiritItemSelectorListener listener:listeners){
                            	listener.onRemove(item);
                            }
                        }
                    }
                }
            }
        });
        Grid down = getButtonGrid();
        down.setStyleName("itemSelectorDown");
        down.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                down(from_list);
                down(to_list);
            }
        });
        Grid bottom = getButtonGrid();
        bottom.setStyleName("itemSelectorBottom");
        bottom.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                bottom(from_list);
                bottom(to_list);
            }
        });

        navi.setWidget(0, 0, top);
        navi.setWidget(1, 0, up);
        navi.setWidget(2, 0, right);
        navi.setWidget(3, 0, left);
        navi.setWidget(4, 0, down);
        navi.setWidget(5, 0, bottom);
        navi.getCellFormatter().setWidth(0, 0, "20");
        navi.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        navi.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_CENTER);
        navi.getCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_CENTER);
        navi.getCellFormatter().setHorizontalAlignment(3, 0, HasHorizontalAlignment.ALIGN_CENTER);
        navi.getCellFormatter().setHorizontalAlignment(4, 0, HasHorizontalAlignment.ALIGN_CENTER);
        navi.getCellFormatter().setHorizontalAlignment(5, 0, HasHorizontalAlignment.ALIGN_CENTER);
        return navi;
    }

    private Grid getButtonGrid()
    {
        // An empty 1x1 grid used as a button; its look comes from the style name the caller sets.
        Grid g = new Grid(1, 1);
        g.setCellPadding(1);
        g.setCellSpacing(1);
        return g;
    }

    public void addItemSelectorListener(SpiritItemSelectorListener listener){
    	listeners.add(listener);
    }

    public void removeItemSelectorListener(SpiritItemSelectorListener listener){
    	listeners.remove(listener);
    }

    /**
     * Changes only styles and flags: disabled items ignore clicks and setSelected, and the reorder
     * actions skip them.
     */
    public void setEnabled(boolean enabled)
    {
    	this.enabled = enabled;

    	if(!enabled){
    		scroll_from.setStyleName("itemSelectorListDisabled");
    		scroll_to.setStyleName("itemSelectorListDisabled");
    	} else {
    		scroll_from.setStyleName("itemSelectorList");
    		scroll_to.setStyleName("itemSelectorList");
    	}

        int count = from_list.getRowCount();
        for(int i=0;i<count;i++){
            // Empty cells are skipped here rather than removed.
            if(from_list.getWidget(i, 0) != null){
            	((SpiritItem)from_list.getWidget(i, 0)).setEnabled(enabled);
            }
        }
        count = to_list.getRowCount();
        for(int i=0;i<count;i++){
            if(to_list.getWidget(i, 0) != null){
            	((SpiritItem)to_list.getWidget(i, 0)).setEnabled(enabled);
            }
        }
    }
    public boolean isEnabled(){
    	return enabled;
    }

    public void setFromData(Collection<SpiritItem>items){
        int counter = 0;
        // Replaces the left list outright: resizing to items.size() rows drops any extra rows,
        // each item fills its row in iteration order, and the sorted flag is not applied here.
        from_list.resize(items.size(),1);
        for(SpiritItem item:items)
        {
            from_list.setWidget(counter++, 0, item);
        }
    }
    /**
     * Sets the left list, sorted by label if the selector sorts (or if asked to).
     */
    public void setFromData(List<SpiritItem> items, boolean sort){
        // Sorting a copy leaves the caller's list in its own order; String.valueOf turns a null
        // label into the text null so it still compares.
        if(sort || sorted){
            items = new ArrayList<SpiritItem>(items);
            Collections.sort(items, new Comparator<SpiritItem>() {
                public int compare(SpiritItem a, SpiritItem b) {
                    return String.valueOf(a.getLabel()).compareToIgnoreCase(String.valueOf(b.getLabel()));
                }
            });
        }
        setFromData(items);
    }

    public void clearFromData()
    {
        // clear removes the widgets and resize(0, 0) drops the rows, so the next add starts from
        // an empty grid.
        from_list.clear();
        from_list.resize(0, 0);
    }

    /**
     * Moves the items of the left list with the values given to the right list.
     */
    public void setToData(List<String> values){
        // Each value moves the first left item with an equal value; values with no match are
        // skipped, and a null list changes nothing.
        if(values==null){
            return;
        }
        for(String value:values){
            for(int x=0; x<from_list.getRowCount(); x++){
                SpiritItem available = (SpiritItem)from_list.getWidget(x, 0);
                if(available != null && available.getValue().equals(value)){
                    setToData(available);
                    break;
                }
            }
        }
    }

    /**
     * Moves every item of the right list back to the left list.
     */
    public void reset(){
        // getToData can hold nulls for empty rows. setSelected(false) has no effect on disabled
        // items, and unlike the left button, invalid items also return to the left list here.
        for(SpiritItem item:getToData()){
            if(item!=null){
                item.setSelected(false);
                addFromData(item);
            }
        }
        // addFromData has already taken each item out of its right cell, so this drops the emptied
        // rows.
        clearToData();
    }

    public void addFromData(SpiritItem item)
    {
    	//REMOVE ALL NULL ROWS WHEN ADDING AN ITEM
        for(int i=0;i<from_list.getRowCount();i++){
            SpiritItem si = (SpiritItem)from_list.getWidget(i, 0);

            if(si==null){
                from_list.removeRow(i--);
            }
        }
    	int count = from_list.getRowCount();
    	from_list.resize(count+1,1);
    	// A sorted list keeps its label order: later labels shift down one row.
    	while(sorted && count>0 && String.valueOf(((SpiritItem)from_list.getWidget(count-1, 0)).getLabel()).compareToIgnoreCase(String.valueOf(item.getLabel()))>0){
    		from_list.setWidget(count, 0, from_list.getWidget(count-1, 0));
    		count--;
    	}
    	from_list.setWidget(count, 0, item);
    }

    public void removeFromData(String value)
    {
        // Removes only the first row whose value equals the argument, dropping any empty rows
        // before it; with no match, only the empty rows go.
        for(int i=0;i<from_list.getRowCount();i++){
            SpiritItem si = (SpiritItem)from_list.getWidget(i, 0);

            if(si==null)
            {
                from_list.removeRow(i--);
            }
            else if(si.getValue().equals(value))
            {
                from_list.removeRow(i--);
                break;
            }
        }
    }
    public void clearToData()
    {
    	to_list.clear();
    	to_list.resize(0, 0);
    }
    public void deselectAllItems()
    {
        // setSelected is ignored by disabled items, so they keep their selection.
        for(int i=0;i<from_list.getRowCount();i++)
        {
            SpiritItem item = ((SpiritItem)from_list.getWidget(i, 0));
            if(item!=null){
                item.setSelected(false);
            }
        }
        for(int i=0;i<to_list.getRowCount();i++)
        {
            SpiritItem item = ((SpiritItem)to_list.getWidget(i, 0));
            if(item!=null){
                item.setSelected(false);
            }
        }
    }
    public void setToData(Collection<SpiritItem>items){
    	// The right list is replaced, then every left row whose value equals one of the items'
    	// values is removed, so a value present twice on the left loses both rows; x-- keeps x on
    	// the shifted row.
    	clearToData();
    	if(items==null){
    		return;
    	}
        int counter = 0;
        to_list.resize(items.size(),1);
        for(SpiritItem item:items)
        {
            to_list.setWidget(counter++, 0, item);
        }
        for(SpiritItem item:items){
            SpiritItem selected = (SpiritItem)item;
            for(int x=0; x<from_list.getRowCount(); x++)
        	{
        		SpiritItem available = (SpiritItem)from_list.getWidget(x, 0);
        		if(available != null && selected != null){
	        		if(available.getValue().equals(selected.getValue()))
	        		{
	        			from_list.removeRow(x--);
	        		}
        		}
        	}
        }
    }
    public void setToData(SpiritItem item) {

    	// Appends to the right list and then removes all left rows with the same value; if the
    	// item came from the left list, setting it on the right already emptied its left cell,
    	// which the null check skips.
    	if(item==null){
    		return;
    	}

    	int rows = to_list.getRowCount();
    	to_list.resize(rows+1, 1);
    	to_list.setWidget(rows, 0, item);

        for(int x=0; x<from_list.getRowCount(); x++)
    	{
    		SpiritItem available = (SpiritItem)from_list.getWidget(x, 0);
    		if(available != null){
        		if(available.getValue().equals(item.getValue()))
        		{
        			from_list.removeRow(x--);
        		}
    		}
    	}
    }

    private void addToData(SpiritItem item){
    	//REMOVE ALL NULL ROWS WHEN ADDING AN ITEM
        for(int i=0;i<to_list.getRowCount();i++){
            SpiritItem si = (SpiritItem)to_list.getWidget(i, 0);

            if(si==null){
                to_list.removeRow(i--);
            }
        }

        // Appends without sorting, so the right list keeps insertion order; because empty rows
        // were dropped first, the new item lands right after the last item.
        int count = to_list.getRowCount();
        to_list.resize(count+1,1);
        to_list.setWidget(count, 0, item);
    }

    public void removeToData(String value)
    {
        // Like removeFromData but on the right list: only the first match is removed.
        for(int i=0;i<to_list.getRowCount();i++){
            SpiritItem si = (SpiritItem)to_list.getWidget(i, 0);

            if(si==null){
                to_list.removeRow(i--);
            }else if(si.getValue().equals(value)){
                to_list.removeRow(i--);
                break;
            }

        }
    }
    public Collection<SpiritItem> getToData(){
    	// Builds a new list in row order; empty cells appear as null entries.
    	Collection<SpiritItem> items = new ArrayList<SpiritItem>();
    	for(int i=0;i<to_list.getRowCount();i++){
    		items.add((SpiritItem) to_list.getWidget(i,0));
    	}
    	return items;
    }

    private boolean isMovable(Widget widget){
        // False for null or any other widget, so an empty cell counts as a neighbour that does not
        // move.
        return widget instanceof SpiritItem && ((SpiritItem)widget).isEnabled() && ((SpiritItem)widget).isSelected();
    }

    private void top(Grid grid){
        // pos is the row the next selected item goes to; for example, [A, B*, C, D*] becomes [B*,
        // D*, A, C].
        int pos = 0;
        for(int i=0;i<grid.getRowCount();i++)
        {
            SpiritItem item = (SpiritItem)grid.getWidget(i, 0);
            if(item==null){
                grid.removeRow(i--);
            }
            else if(item.isEnabled() && item.isSelected())
            {
                if(i!=pos)
                {
                    // Moves the item into a new row below the selected items already moved and
                    // removes its old row, now at i+1 because of the insert, so selected rows
                    // keep their order; the items in between shift down by one.
                    Widget to_top = grid.getWidget(i, 0);
                    grid.insertRow(pos);
                    grid.setWidget(pos, 0, to_top);
                    grid.removeRow(i+1);
                }
                pos++;
            }
        }
        for(SpiritItemSelectorListener listener:listeners){
        	listener.onOrderChange(getToData());
        }
    }
    private void up(Grid grid){
        // Example: [A, B*, C*] becomes [B*, C*, A], since B swaps with A and then C swaps with the
        // A now above it.
        for(int i=0;i<grid.getRowCount();i++){
            SpiritItem item = (SpiritItem)grid.getWidget(i, 0);
            if(item==null){
                grid.removeRow(i--);
            }
            else if(item.isEnabled() && item.isSelected()){
                // A selected item stays put in row 0 or below a selected item that stayed put, so
                // selected rows keep their order.
                if(i!=0 && !isMovable(grid.getWidget(i-1, 0))){
                    Widget before = grid.getWidget(i-1, 0);
                    Widget once_up = grid.getWidget(i, 0);
                    grid.setWidget(i-1, 0, once_up);
                    grid.setWidget(i, 0, before);
                }
            }
        }
        for(SpiritItemSelectorListener listener:listeners){
        	listener.onOrderChange(getToData());
        }
    }
    private void down(Grid grid)
    {
        for(int i=0;i<grid.getRowCount();i++)
        {
            SpiritItem item = (SpiritItem)grid.getWidget(i, 0);
            if(item==null)
            {
                grid.removeRow(i--);
            }
            else if(item.isEnabled() && item.isSelected())
            {
                if(i+1<grid.getRowCount())
                {
                    // last ends on the final row of the run of movable rows starting at i; for
                    // example, [A*, B*, C, D] gives last 1, the run shifts down one row and C
                    // takes row 0, giving [C, A*, B*, D]. A run that already ends at the last row
                    // stays put.
                    int last = i;
                    while(last+1<grid.getRowCount() && isMovable(grid.getWidget(last+1, 0))){
                        last++;
                    }
                    if(last+1<grid.getRowCount()){
                        Widget after = grid.getWidget(last+1, 0);
                        for(int k=last;k>=i;k--){
                            grid.setWidget(k+1, 0, grid.getWidget(k, 0));
                        }
                        grid.setWidget(i, 0, after);
                    }
                    // Skips the items just moved so they are not moved again in this pass.
                    i = last+1;
                }
            }
        }
        for(SpiritItemSelectorListener listener:listeners){
        	listener.onOrderChange(getToData());
        }
    }
    private void bottom(Grid grid){
        // moved counts items already sent to the end, and the loop bound stops before them; for
        // example, [A*, B, C*, D] becomes [B, D, A*, C*].
        int moved = 0;
        for(int i=0;i<grid.getRowCount()-moved;i++){
            SpiritItem item = (SpiritItem)grid.getWidget(i, 0);
            if(item==null){
                grid.removeRow(i--);
            }
            else if(item.isEnabled() && item.isSelected()){
                if(i+1<grid.getRowCount()){
                    Widget to_bottom = grid.getWidget(i, 0);
                    // The new last row receives the item, which empties row i; removing row i and
                    // decrementing i revisits the row that shifted up. An item already in the last
                    // row stays.
                    grid.resize(grid.getRowCount()+1,1);
                    grid.setWidget(grid.getRowCount()-1, 0, to_bottom);
                    grid.removeRow(i--);
                    moved++;
                }
            }
        }
        for(SpiritItemSelectorListener listener:listeners){
        	listener.onOrderChange(getToData());
        }
    }

    /**
     * Hides or shows the horizontal scroll bar of both lists.
     *
     * @param alwaysHide
     */
    public void setAlwaysHideHorizontalScrollBar(boolean alwaysHide) {
        scroll_from.setAlwaysHideHorizontalScrollBar(alwaysHide);
        scroll_to.setAlwaysHideHorizontalScrollBar(alwaysHide);
    }

    /**
     * Scroll panel whose horizontal scroll bar can be hidden.
     */
    public class MyScrollPanel extends ScrollPanel {

        public MyScrollPanel(Widget widget) {
            super(widget);
        }

        /**
         * Sets the overflow-x style of the scrollable element to hidden or auto.
         *
         * @param alwaysHide boolean halting the horizontal scroll bar if true
         */
        public void setAlwaysHideHorizontalScrollBar(boolean alwaysHide) {
            // Only overflow-x changes; vertical scrolling keeps its setting.
            Element scroll = getScrollableElement();
            Style style = scroll.getStyle();
            style.setOverflowX(alwaysHide ? Style.Overflow.HIDDEN : Style.Overflow.AUTO);
        }
    }
}
