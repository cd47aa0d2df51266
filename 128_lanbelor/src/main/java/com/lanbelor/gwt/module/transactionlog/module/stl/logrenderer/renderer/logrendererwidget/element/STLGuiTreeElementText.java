/*
 * Label leaf of the log tree that carries a filter flag and takes its visibility from the
 * enclosing node's open state. Nodes read the flag to leave the label out of their child lists.
 * resetFiltered shows the label again only while its parent node is open.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.element;

import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeFilterable;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node.STLGuiTreeNode;

public class STLGuiTreeElementText extends Label implements STLGuiTreeElement, STLGuiTreeText, STLGuiTreeFilterable
{
    /**
     * When true, STLGuiTreeNode.getChildrenWidgets() leaves this label out, so it no longer counts
     * toward hasChildren or expand toggling.
     */
    private boolean filtered = false;

    @Override
    public boolean getFilteredOut()
    {
        return filtered;
    }

    @Override
    public void setFilteredOut ( boolean filtered )
    {
        this.filtered = filtered;
    }

    @Override
    public void resetFiltered()
    {
        // The label must sit directly inside an STLGuiTreeNode. Otherwise getParentNode returns
        // null and this line throws a NullPointerException.
        setVisible( getParentNode().isOpen() );
    }

    public STLGuiTreeElementText ( String text )
    {
        // Checked before setText, so a label is never built without text.
        if ( text == null )
        {
            throw new IllegalArgumentException( "Given Text to set for the STLGuiTreeElementText is NULL!" );
        }

        setText( text );
    }

    @Override
    public void added()
    {
    }

    public STLGuiTreeNode getParentNode()
    {
        // Only a direct STLGuiTreeNode parent counts; the instanceof test alone would already
        // reject null.
        if ( ( getParent() != null ) && ( getParent() instanceof STLGuiTreeNode ) )
        {
            return (STLGuiTreeNode) getParent();
        }

        return null;
    }
}
