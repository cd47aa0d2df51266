package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.google.gwt.event.dom.client.HasAllMouseHandlers;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.client.ui.WidgetCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal header row holding a node's expand image and header widgets. STLGuiTreeNode uses its
 * two filter methods to pick the children that receive hover and click handlers.
 */
public class STLGuiContentPanel extends HorizontalPanel
{
    /**
     * Made public here, so code outside the panel can read its children.
     */
    @Override
    public WidgetCollection getChildren()
    {
        return super.getChildren();
    }

    /**
     * Builds a new list on each call, in panel order, so widgets added later are not in a list
     * already returned.
     */
    public List<HasAllMouseHandlers> getChildrenWithAllMouseHandlers()
    {
        List<HasAllMouseHandlers> listChildrenWithAllMouseHandlers = new ArrayList<>();

        for ( Widget child : super.getChildren() )
        {
            if ( child instanceof HasAllMouseHandlers )
            {
                listChildrenWithAllMouseHandlers.add( (HasAllMouseHandlers) child );
            }
        }

        return listChildrenWithAllMouseHandlers;
    }

    /**
     * Same scan for click sources; a widget that implements both interfaces appears in both lists.
     */
    public List<HasClickHandlers> getChildrenWithClickHandlers()
    {
        List<HasClickHandlers> listChildrenWithClickHandlers = new ArrayList<>();

        for ( Widget child : super.getChildren() )
        {
            if ( child instanceof HasClickHandlers )
            {
                listChildrenWithClickHandlers.add( (HasClickHandlers) child );
            }
        }

        return listChildrenWithClickHandlers;
    }
}
