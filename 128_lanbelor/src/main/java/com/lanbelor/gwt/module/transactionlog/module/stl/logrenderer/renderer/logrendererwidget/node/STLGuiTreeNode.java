/*
 * Collapsible tree node built as a vertical panel. Its header row is the content panel, holding an
 * expand image plus widgets added by subclasses. Every other child is an indented entry that is
 * visible only while the node is open. The constructor runs a fixed template of hooks, and
 * subclasses fill the header through initAdditional and populateContentPanelAdditional. Clicking a
 * clickable header widget toggles the open flag, which shows or hides the entries and swaps the
 * expand image. Filtered-out children are skipped when children are counted or shown.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasAllMouseHandlers;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.transactionlog.module.resources.images.ResourceImagesTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNode;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeFilterable;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.element.STLGuiTreeElementText;

import java.util.ArrayList;
import java.util.List;

public abstract class STLGuiTreeNode extends VerticalPanel implements STLGuiTreeElement
{
    /**
     * Resolved once when the class loads, from the image bundle, and shared by all nodes.
     */
    private static final String imageExpandStateUrlClosed = ResourceImagesTransactionlogModule.ACCESS.treeClosed().getSafeUri().asString();
    private static final String imageExpandStateUrlOpen = ResourceImagesTransactionlogModule.ACCESS.treeOpen().getSafeUri().asString();
    private static final String imageExpandStateUrlImgNoChildDefault = ResourceImagesTransactionlogModule.ACCESS.treeNoChildren().getSafeUri()
            .asString();
    /**
     * Per-node values returned by getImageExpandStateUrlNoChildren and
     * getImageExpandStateTooltipNoChildren, starting from the shared defaults.
     */
    private String imageExpandStateUrlImgNoChild = imageExpandStateUrlImgNoChildDefault;

    private static final String imageExpandStateTooltipClosed = "Expand";
    private static final String imageExpandStateTooltipOpen = "Collapse";
    private static final String imageExpandStateTooltipNoChildrenDefault = "Has no log entries";
    private String imageExpandStateTooltipNoChildren = imageExpandStateTooltipNoChildrenDefault;

    private static final String contentPanelBgColorDefault = "transparent";
    private static final String contentPanelBgColorHover = "lightgray";

    /**
     * Left margin in pixels that addElement gives each entry; nested nodes add it again, so depth
     * 2 sits 40 px in.
     */
    public static final int elementIndent = 20;

    private Image imageExpandState = new Image();
    private STLGuiContentPanel contentPanel = new STLGuiContentPanel();

    /**
     * Expand flag; setOpen updates entry visibility and the image together with it.
     */
    private boolean open = false;

    protected STLParserNode parserElement;

    /**
     * Hover recolors the whole header row, whichever header widget the pointer enters or leaves.
     */
    private MouseOutHandler mouseOutHandler = new MouseOutHandler()
    {
        @Override
        public void onMouseOut ( MouseOutEvent event )
        {
            contentPanel.getElement().getStyle().setBackgroundColor( getContentPanelBgColorDefault() );
        }
    };

    private MouseOverHandler mouseOverHandler = new MouseOverHandler()
    {
        @Override
        public void onMouseOver ( MouseOverEvent event )
        {
            contentPanel.getElement().getStyle().setBackgroundColor( getContentPanelBgColorHover() );
        }
    };

    /**
     * Registered on each clickable header widget by addClickHandlers. It toggles the state rather
     * than only opening.
     */
    private ClickHandler clickHandler = new ClickHandler()
    {
        @Override
        public void onClick ( ClickEvent event )
        {
            open();
        }
    };

    /**
     * Runs only through clickClickHandlerExtern, and stays null until setClickHandlerExtern is
     * called.
     */
    private ClickHandler clickHandlerExtern = null;

    public void setClickHandlerExtern ( ClickHandler clickHandlerExtern )
    {
        // Null is rejected, so a set handler can be replaced but never cleared.
        if ( clickHandlerExtern == null )
        {
            throw new IllegalArgumentException( "Given extern ClickHandler to add to the STLGuiTreeElement is NULL!" );
        }

        this.clickHandlerExtern = clickHandlerExtern;
    }

    public STLGuiTreeNode()
    {
        // Order matters here. Header widgets must be in the content panel before addMouseHandlers
        // and addClickHandlers scan it; widgets added to the header later get no hover or click
        // handling. The two abstract hooks run inside this superclass constructor, before any
        // subclass field initializers.
        init();

        populateContentPanel();
        initAdditional();
        populateContentPanelAdditional();

        addContentPanel();

        addMouseHandlers();
        addClickHandlers();

        // Starts closed; with no entries yet, the image shows the no-children state.
        initDefaultState();
    }

    protected void init()
    {
        setWidth( "100%" );

        initContentPanel();
        initImageExpandState();
    }

    protected void populateContentPanel()
    {
        contentPanel.add( imageExpandState );
    }

    protected abstract void initAdditional();

    protected abstract void populateContentPanelAdditional();

    protected void addContentPanel()
    {
        // The content panel becomes a child of this node, and getChildrenWidgets excludes it by
        // identity rather than by position.
        add( contentPanel );
    }

    protected STLGuiContentPanel getContentPanel()
    {
        return contentPanel;
    }

    protected void addMouseHandlers()
    {
        for ( HasAllMouseHandlers child : contentPanel.getChildrenWithAllMouseHandlers() )
        {
            child.addMouseOutHandler( mouseOutHandler );
            child.addMouseOverHandler( mouseOverHandler );
        }
    }

    protected void addClickHandlers()
    {
        for ( HasClickHandlers child : contentPanel.getChildrenWithClickHandlers() )
        {
            child.addClickHandler( clickHandler );
        }
    }

    protected void initDefaultState()
    {
        setOpen( false );
    }

    protected void addToContentPanel ( Widget widget )
    {
        contentPanel.add( widget );
    }

    /**
     * Removing a header widget leaves any hover or click handlers already attached to it in place.
     */
    protected void removeFromContentPanel ( Widget widget )
    {
        contentPanel.remove( widget );
    }

    public boolean hasChildren()
    {
        // Counts only entries that are not filtered out, so a node whose entries are all filtered
        // shows the no-children image.
        return ( getChildrenWidgets().size() > 0 ) ? true : false;
    }

    protected void initContentPanel()
    {
        // Pointer cursor on the whole header row, which toggles the node on click.
        contentPanel.getElement().getStyle().setCursor( Style.Cursor.POINTER );
        contentPanel.getElement().getStyle().setBackgroundColor( getContentPanelBgColorDefault() );
    }

    protected void initImageExpandState()
    {
        imageExpandState.setSize( "14px", "14px" );
        imageExpandState.getElement().getStyle().setMarginRight( 5, Style.Unit.PX );
    }

    public void open()
    {
        // Calling open() on an open node closes it.
        setOpen( !open );
    }

    public void setOpen ( boolean open )
    {
        setOpen( open, false );
    }

    /**
     * With expandParents true, the same state is pushed up through each ancestor STLGuiTreeNode.
     * Opening a deep node opens its whole path, and closing one closes its ancestors as well. The
     * public setOpen always passes false.
     */
    protected void setOpen ( boolean open, boolean expandParents )
    {
        this.open = open;

        changedExpandState( open );

        if ( expandParents && ( this.getParentNode() != null ) )
        {
            this.getParentNode().setOpen( open, expandParents );
        }
    }

    public boolean isOpen()
    {
        return open;
    }

    protected void expandChildren ( boolean expand )
    {
        // Touches only entries that are not filtered out; filtered ones keep whatever visibility
        // they had.
        for ( Widget currentChild : this.getChildrenWidgets() )
        {
            currentChild.setVisible( expand );
        }
    }

    /**
     * Returns the list of all children of this node except the contentPanel.
     * 
     * @param includeFilteredOut - flag if filtered out children should be listed also
     * @return the list of all other children from this node
     */
    protected List<Widget> getChildrenWidgets ( boolean includeFilteredOut )
    {
        List<Widget> listElementChildren = new ArrayList<>();
        for ( Widget child : getChildren() )
        {
            if ( !child.equals( contentPanel ) )
            {
                // Widgets that do not implement STLGuiTreeFilterable can never be filtered and are
                // always listed.
                if ( !includeFilteredOut )
                {
                    if ( child instanceof STLGuiTreeFilterable )
                    {
                        if ( !( (STLGuiTreeFilterable) child ).getFilteredOut() )
                        {
                            listElementChildren.add( child );
                        }
                    }
                    else
                    {
                        listElementChildren.add( child );
                    }
                }
                else
                {
                    listElementChildren.add( child );
                }
            }
        }

        return listElementChildren;
    }

    /**
     * Returns the list of all children which are not filtered out (and not the contentPanel)
     * 
     * @return the list of all other children from this node (excluding contentPanel and filtered out children)
     */
    public List<Widget> getChildrenWidgets()
    {
        return getChildrenWidgets( false );
    }

    /**
     * Applies the current expand state to the children and the expand image of this node.
     * 
     * @param changedHasChildren
     *            not used
     */
    protected void changedHasChildrenState ( boolean changedHasChildren )
    {
        // Running this again after the child count changes lets setImageExpandState switch between
        // the no-children image and the open or closed image, and it re-applies entry visibility.
        expandChildren( open );
        setImageExpandState( open );
    }

    /**
     * Applies the current expand state to the children of this node.
     */
    public void changedHasChildrenState()
    {
        changedHasChildrenState( hasChildren() );
    }

    /**
     * Shows or hides the children and sets the expand image for the given expand state.
     * 
     * @param changedExpandState
     *            the expand state to apply
     */
    protected void changedExpandState ( boolean changedExpandState )
    {
        expandChildren( changedExpandState );
        setImageExpandState( changedExpandState );
    }

    /**
     * Calls the default state change method with the current expand state.
     */
    protected void changedExpandState()
    {
        changedExpandState( isOpen() );
    }

    /**
     * If there are children and the given state is expanded, the open image will be set.<br/>
     * <br/>
     * If there are children and the given state is collapsed, the closed image will be set.<br/>
     * <br/>
     * If there are no children, the no children image will be set.
     * 
     * @param expandState
     *            the expand state to show
     */
    protected void setImageExpandState ( boolean expandState )
    {
        // For example, a closed node whose only entry is filtered out gets the no-children image
        // and tooltip, not the closed ones.
        if ( hasChildren() )
        {
            if ( expandState )
            {
                // children exists and current expanded
                setImageExpandUrl( getImageExpandStateUrlOpen() );
                setImageExpandTooltip( getImageExpandStateTooltipOpen() );
            }
            else
            {
                // children exists and current not expanded
                setImageExpandUrl( getImageExpandStateUrlClosed() );
                setImageExpandTooltip( getImageExpandStateTooltipClosed() );
            }
        }
        else
        {
            // currently no children
            setImageExpandUrl( getImageExpandStateUrlNoChildren() );
            setImageExpandTooltip( getImageExpandStateTooltipNoChildren() );
        }
    }

    protected void setImageExpandUrl ( String imageUrl )
    {
        imageExpandState.setUrl( imageUrl );
    }

    protected void setImageExpandTooltip ( String toolTipText )
    {
        imageExpandState.setTitle( toolTipText );
    }

    protected String getImageExpandStateUrlOpen()
    {
        return imageExpandStateUrlOpen;
    }

    protected String getImageExpandStateTooltipOpen()
    {
        return imageExpandStateTooltipOpen;
    }

    protected String getImageExpandStateUrlClosed()
    {
        return imageExpandStateUrlClosed;
    }

    protected String getContentPanelBgColorDefault()
    {
        return contentPanelBgColorDefault;
    }

    protected String getContentPanelBgColorHover()
    {
        return contentPanelBgColorHover;
    }

    protected String getImageExpandStateTooltipClosed()
    {
        return imageExpandStateTooltipClosed;
    }

    protected String getImageExpandStateUrlNoChildren()
    {
        return imageExpandStateUrlImgNoChild;
    }

    protected String getImageExpandStateTooltipNoChildren()
    {
        return imageExpandStateTooltipNoChildren;
    }

    /**
     * Call the external click handler of this Element
     * 
     * @param event click event
     */
    public void clickClickHandlerExtern ( ClickEvent event )
    {
        // Does nothing while no external handler has been set.
        if ( clickHandlerExtern != null )
        {
            clickHandlerExtern.onClick( event );
        }
    }

    public void addElement ( Widget stlGuiElement )
    {
        if ( stlGuiElement == null )
        {
            throw new IllegalArgumentException( "Given STLGuiElement to add to the STLGuiTreeNode is NULL!" );
        }

        // The indent goes on the entry's own element, so each nesting level adds another 20 px.
        stlGuiElement.getElement().getStyle().setMarginLeft( elementIndent, Style.Unit.PX );

        // shown only if the parent node is opened
        stlGuiElement.setVisible( this.open );

        // Visibility is set before the entry is added, so a closed node never shows the new entry.
        // VerticalPanel.add appends it below the earlier entries.
        add( stlGuiElement );

        // Refreshes the image and visibility; the first entry, for example, turns the no-children
        // image into the closed or open image.
        changedHasChildrenState();

        // added() runs last, once the widget has this node as its parent and the node state is
        // updated, so the callback can already see getParentNode.
        if ( stlGuiElement instanceof STLGuiTreeElement )
        {
            ( (STLGuiTreeElement) stlGuiElement ).added();
        }
    }

    public STLGuiTreeNode getParentNode()
    {
        Widget parent = this.getParent();
        // Any other container gives null, which ends the upward walk in setOpen.
        if ( ( parent != null ) && ( parent instanceof STLGuiTreeNode ) )
        {
            return (STLGuiTreeNode) parent;
        }

        return null;
    }

    public void removeElement ( Widget stlGuiElement )
    {
        if ( stlGuiElement == null )
        {
            throw new IllegalArgumentException( "Given STLGuiElement to remove from the STLGuiTreeNode is NULL!" );
        }

        // A widget that is not a child is left alone by remove, and only the state refresh still
        // runs.
        remove( stlGuiElement );
        changedHasChildrenState();
    }

    public List<STLGuiTreeText> getChildrenText()
    {
        List<STLGuiTreeText> foundChildren = new ArrayList<STLGuiTreeText>();
        for ( Widget currentChild : this.getChildrenWidgets() )
        {
            if ( currentChild instanceof STLGuiTreeText )
            {
                foundChildren.add( (STLGuiTreeText) currentChild );
            }
        }

        return foundChildren;
    }

    public List<STLGuiTreeElementText> getChildrenElementText()
    {
        List<STLGuiTreeElementText> foundChildren = new ArrayList<STLGuiTreeElementText>();
        // Also matches subclasses such as STLGuiTreeElementTextLog and
        // STLGuiTreeElementLoadingReference.
        for ( Widget currentChild : this.getChildrenWidgets() )
        {
            if ( currentChild instanceof STLGuiTreeElementText )
            {
                foundChildren.add( (STLGuiTreeElementText) currentChild );
            }
        }

        return foundChildren;
    }

    public List<STLGuiTreeFilterable> getChildrenFilterable()
    {
        List<STLGuiTreeFilterable> foundChildren = new ArrayList<STLGuiTreeFilterable>();
        // Includes filtered-out children, so resetFilter can reach them and clear their flags.
        for ( Widget currentChild : this.getChildrenWidgets( true ) )
        {
            if ( currentChild instanceof STLGuiTreeFilterable )
            {
                foundChildren.add( (STLGuiTreeFilterable) currentChild );
            }
        }

        return foundChildren;
    }

    public List<STLGuiTreeNode> getChildrenNode()
    {
        List<STLGuiTreeNode> foundChildren = new ArrayList<STLGuiTreeNode>();
        for ( Widget currentChild : this.getChildrenWidgets() )
        {
            if ( currentChild instanceof STLGuiTreeNode )
            {
                foundChildren.add( (STLGuiTreeNode) currentChild );
            }
        }

        return foundChildren;
    }

    public List<STLGuiTreeNode> getChildrenNodeNoContent()
    {
        List<STLGuiTreeNode> foundChildren = new ArrayList<STLGuiTreeNode>();
        for ( STLGuiTreeNode currentChild : this.getChildrenNode() )
        {
            // Drops STLGuiTreeNodeRefBufferContent nodes from the child nodes that are not
            // filtered out.
            if ( !( currentChild instanceof STLGuiTreeNodeRefBufferContent ) )
            {
                foundChildren.add( currentChild );
            }
        }

        return foundChildren;
    }

    public List<STLGuiTreeNodePart> getChildrenNodeParts()
    {
        List<STLGuiTreeNodePart> foundChildren = new ArrayList<STLGuiTreeNodePart>();
        // Built on getChildrenNode, so filtered-out parts are never returned.
        for ( Widget currentChild : this.getChildrenNode() )
        {
            if ( currentChild instanceof STLGuiTreeNodePart )
            {
                foundChildren.add( (STLGuiTreeNodePart) currentChild );
            }
        }

        return foundChildren;
    }

    public void resetFilter()
    {
        // Only direct children are cleared; nested nodes keep their flags unless resetFilter is
        // called on them too.
        for ( STLGuiTreeFilterable currentFilterableChild : this.getChildrenFilterable() )
        {
            currentFilterableChild.setFilteredOut( false );
        }

        // Re-applies the open state, so entries just unfiltered become visible when this node is
        // open.
        changedHasChildrenState();
    }
}
