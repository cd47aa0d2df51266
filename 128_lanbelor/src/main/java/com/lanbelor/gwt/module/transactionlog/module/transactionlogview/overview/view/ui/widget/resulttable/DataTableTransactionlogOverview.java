package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.resulttable;

import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.DataTableTransactionlog;

/**
 * Transactionlog overview data table, which requests more data when scrolled to the bottom.
 */
public class DataTableTransactionlogOverview extends DataTableTransactionlog {
    
    
    /** Declare callback interface, which notifies the implementing class, that the scroll bottom was reached, thus load more data. */
    public static interface ScrollBottomLoadDataHandler {
        
        /** Called in case scroll bottom was reached. Thus, load additional data. */
        public void onScrollBottomReached();
        
    }
    
    
    
    
    /**
     * Vertical scroll position at the previous scroll event, used to tell downward scrolls from
     * upward ones.
     */
    protected int lastScrollPos = 0;
    
    /** Attribute - ScrollBottomLoadDataHandler must be set, as otherwise loading more data not possible. */
    protected ScrollBottomLoadDataHandler scrollBottomLoadDataHandler  = null;
    

    /** Default constructor. */
    public DataTableTransactionlogOverview() {
        super(true);
        
        // Keeps every row on one page; more rows come through the scroll-bottom handler instead of
        // paging.
        setPageSize(Integer.MAX_VALUE);
        
        getScrollPanel().addScrollHandler(new ScrollHandler() {
            @Override
            public void onScroll(ScrollEvent event) {
                // Without a handler the scroll position is not tracked either.
                if (scrollBottomLoadDataHandler != null) {
                    final ScrollPanel scrollPanel   = getScrollPanel();
                    final int oldScrollPos            = lastScrollPos;
                         
                    // Stored before the direction check, so the next event compares against the
                    // current position.
                    lastScrollPos  = scrollPanel.getVerticalScrollPosition();
                    
                    if (oldScrollPos >= lastScrollPos) return; // not scrolled down
                    
                    // Largest reachable scroll top, e.g. content 1000px high in a 400px panel
                    // gives 600.
                    final int maxScrollTop  = scrollPanel.getWidget().getOffsetHeight() - scrollPanel.getOffsetHeight();
                    
                    if (lastScrollPos >= maxScrollTop)
                        scrollBottomLoadDataHandler.onScrollBottomReached();
                }

            }
        });
        
    }

    /** ScrollBottomLoadDataHandler must be set, as otherwise loading more data not possible. */
    public void setScrollBottomLoadDataHandler(ScrollBottomLoadDataHandler scrollBottomLoadDataHandler) {
        this.scrollBottomLoadDataHandler = scrollBottomLoadDataHandler;
    }

}
