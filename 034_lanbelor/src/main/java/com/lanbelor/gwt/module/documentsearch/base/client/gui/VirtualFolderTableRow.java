/*
 * Renders one folder row in a nested tree of document search results, built from a folder DTO and
 * a group item that decides what text the row shows. The constructor binds the UiBinder template,
 * fills the date, title or description, indents the row by its nesting level and wires the hover
 * and click handlers. Clicking the row or its tree icon toggles the open state. Opening appends
 * the sub folder rows and document rows after the first widget of rootPanel, and closing removes
 * everything after that first widget. Children must be registered through getSubFolderList and
 * addDocumentTableRow before opening, and onSort re-adds the children of open folders in the
 * lists' current order.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultGroupItem;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.FolderTableRowResources;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * isOpen records whether this row's child rows are currently appended to rootPanel, and every
 * toggle, sort and icon choice reads it.
 */
public class VirtualFolderTableRow extends FolderTableRow
{
    /** Nesting level of this folder row */
    private int                                index              = 0;
    /** Row identifier */
    private String                             id                 = null;
    /** Group item  */
    private DocumentSearchResultGroupItem      groupItem          = null;
    /** Document Search configuration. */
    private DocumentSearchModuleBase           moduleConfig       = null;
    /** Folder DTO */
    private FolderClientDto                folder             = null;
    /** Virtual sub folder rows, created on demand */
    private List< VirtualFolderTableRow >      subFolders         = null;
    /** Document rows contained in this folder */
    private List< DocumentTableRow >           folderDocuments    = new ArrayList< DocumentTableRow >();
    
    /**
     * While the folder is open, sub folder and document rows are appended after this panel's first
     * widget. Closing removes every widget except that first one.
     */
    @UiField Div                   rootPanel;
    @UiField Div                   selectCheckBoxDiv;
    @UiField MaterialCheckBox      selectCheckBox;
    /**
     * Indents the row by nesting level; its width is set in the constructor.
     */
    @UiField Div                   spacer;    
    @UiField MaterialIcon          treeOpenClose;
    @UiField MaterialImage         folderImage;
    @UiField Div                   statusImagePanel;
    @UiField MaterialLabel         folderCreationDate;
    @UiField MaterialLabel         folderTitle;
    @UiField Div                   folderDescription;
    
    /**
     * False after construction and changed only in strictOpenFolderNode.
     */
    private boolean isOpen = false;
    
    /** UiBinder for this widget */
    private static VirtualFolderTableRowUiBinder uiBinder = GWT.create (VirtualFolderTableRowUiBinder.class);
    
    
    /**
     * Binds no template and sets no group item, configuration or folder, so only the field
     * defaults apply.
     */
    public VirtualFolderTableRow()
    {
	super();
    }
    
    /**
     * initWidget must run before initTableRow, because createAndBindUi is what fills the UiField
     * widgets that initTableRow writes to.
     */
    public VirtualFolderTableRow (final int index, final String id, DocumentSearchResultGroupItem groupItem, 
	    		    	   DocumentSearchModuleBase moduleConfig, FolderClientDto folder) throws Exception
    {
        super ();
        // ensureInjected adds the row stylesheet to the page once, so constructing many rows does
        // not inject it again.
        FolderTableRowResources.INSTANCE.gss().ensureInjected();
        
        /** Set parent elements */
        this.index = index;
        this.id = id;
        this.groupItem = groupItem;
        this.moduleConfig = moduleConfig;
        
        /** Folder Dto */
        this.folder = folder;
        
        /** Creates primary fields */
        initWidget (uiBinder.createAndBindUi (this));
        initTableRow (folder);
        
        // Runs on both attach and detach. It zeroes the padding of the grandparent element and
        // clears the inline style of the great-grandparent, so the row needs at least three
        // ancestors when the handler fires.
        addAttachHandler(new AttachEvent.Handler() {
    	   public void onAttachOrDetach(AttachEvent event) {
    	       // padding fixes
    	       VirtualFolderTableRow.this.getParent().getParent().getElement().
    	       					  setAttribute( "style", "padding:0px!important;" );
    	       VirtualFolderTableRow.this.getParent().getParent().getParent().getElement().
    	       	      				  removeAttribute( "style" );
    	    }
    	});
        
        // The selection checkbox starts hidden; setSelectionCheckBoxVisible is what shows it.
        selectCheckBoxDiv.setVisible (false);
        selectCheckBox.setVisible (false);
        selectCheckBox.addClickHandler( new ClickHandler() {
            @Override
            public void onClick (ClickEvent event)
            {
                // Keeps a checkbox click from reaching rootPanel's click handler, which would
                // otherwise toggle the folder.
                event.stopPropagation();
            }
        });
        
        // Indents by 20 px per level plus one; for example, index 2 gives a 60px spacer.
        spacer.setWidth ((index + 1) * 20 + "px");
        
        // A configured selection colour takes priority. Otherwise the grey darkens with nesting
        // for index 0 to 4, and index 5 or deeper gets no hover colour.
        rootPanel.addMouseOverHandler( new MouseOverHandler() {
            @Override
            public void onMouseOver (MouseOverEvent event)
            {
        	try
        	{
        	    if (groupItem.getSelectionColor() != null && !groupItem.getSelectionColor().isEmpty())
        	    {
        		rootPanel.setStyle( "background-color: " + groupItem.getSelectionColor() + "!important;" );
        	    }
        	    else if (index == 0)
        	    {
        		rootPanel.setBackgroundColor( Color.GREY_LIGHTEN_3 );
        	    }
        	    else if (index == 1)
        	    {
        		rootPanel.setBackgroundColor( Color.GREY_LIGHTEN_2 );
        	    }
        	    else if (index == 2)
        	    {
        		rootPanel.setBackgroundColor( Color.GREY_LIGHTEN_1 );
        	    }
        	    else if (index == 3)
        	    {
        		rootPanel.setBackgroundColor( Color.GREY );
        	    }
        	    else if (index == 4)
        	    {
        		rootPanel.setBackgroundColor( Color.GREY_DARKEN_1 );
        	    }
        	}
        	catch( CodeSystemException e )
        	{
        	    GWT.log( e.getMessage(), e );
        	}
            }
        });
        
        // When a selection colour is configured, white is written through setStyle with !important
        // so that it overrides the earlier !important hover style.
        rootPanel.addMouseOutHandler( new MouseOutHandler() {
            @Override
            public void onMouseOut (MouseOutEvent event)
            {
        	try
        	{
        	    if (groupItem.getSelectionColor() != null && !groupItem.getSelectionColor().isEmpty())
        	    {
        		rootPanel.setStyle( "background-color: #ffffff!important;" );
        	    }
        	    else
        	    {
        		rootPanel.setBackgroundColor( Color.WHITE );
        	    }
        	}
        	catch( CodeSystemException e )
        	{
        	    GWT.log( e.getMessage(), e );
        	}
            }
        });
    }
    
    
    /**
     * The row is only stored here; it appears when this folder is next opened or, while open,
     * sorted.
     */
    public void addDocumentTableRow (DocumentTableRow row)
    {
	folderDocuments.add( row );
    }
    
    
    public int getIndex()
    {
	return index;
    }
    
    
    public String getID()
    {
	return id;
    }
    
    
	/**
	 * Created lazily on first access. Callers add sub folders to the returned list itself, which
	 * strictOpenFolderNode and onSort then read.
	 */
	public List< VirtualFolderTableRow > getSubFolderList()
	{
		if (subFolders == null)
		{
			subFolders = new ArrayList< VirtualFolderTableRow >();
		}
		return subFolders;
	}
    
    
    /**
     * Selection mode shows the checkbox and hides the spacer and tree icon. Leaving it unchecks
     * the box, so isSelected then returns false.
     */
    @Override
    public void setSelectionCheckBoxVisible (boolean isVisible)
    {
	// set visibility 
	selectCheckBoxDiv.setVisible( isVisible );
	selectCheckBox.setVisible( isVisible );
	if (isVisible==false) selectCheckBox.setValue(false);
	// tree opening spacer show when not visible
	spacer.setVisible( !isVisible );
	treeOpenClose.setVisible( !isVisible );
    }
    
    
    @Override
    public boolean isSelected()
    {
        return selectCheckBox.getValue();
    }

    
    /**
     * 
     * @param folder
     * @throws Exception
     */
    private void initTableRow (final FolderClientDto folder) throws Exception
    {
	// Clearing first lets update() rebuild the description without duplicating labels. Title and
	// date are only overwritten when their new values are non-null.
	folderDescription.clear();
    	createTreeOpenClose (folder);
    	createFolderIcon (folder);
        
	// The folder's last update time is converted from UTC to client time before formatting. A null
	// result leaves the label's previous text in place.
	String date = DateTimeFormater.formatDate ( DateTimeFormater.convertUTCtoClientTime(folder.getLastUpdateTime()) );
        if (date != null)
        {
            folderCreationDate.setText (date);
        }
    
        // With no group label, the folder name becomes the title. With a label but no DTO index,
        // label plus name go into the description. With both, the description comes from the
        // folder's documents, falling back to label plus name when there are none.
        if (groupItem.getLabel () == null)
        {
            // Folder name
            if (folder.getName () != null)
            {
                folderTitle.setText (folder.getName ());
            }
        }
        else if (groupItem.getDtoIndex () == null)
        {
            // Folder Name + group label
            if (folder.getName () != null)
            {
                folderDescription.add( new MaterialLabel (groupItem.getLabel () + " " + folder.getName ()) );
            }
        }
        else
        {
            if (folder.getDocuments() != null && folder.getDocuments().size() != 0)
            {
                // Uses the last entry of the folder's document list, cast to DocumentClientDto, as
                // the source of the description.
                DocumentClientDto mostRecentDTO = (DocumentClientDto) folder.getDocuments().get( folder.getDocuments().size() -1 );
                addDescription( mostRecentDTO );
            }
            else
            {
            	if (folder.getName () != null)
            	{
            		folderDescription.add( new MaterialLabel (groupItem.getLabel () + " " + folder.getName ()) );
            	}
            }
        }
    }

    
    /**
     * 
     * @param authenticatedDocument
     * @throws Exception
     */
    private void addDescription (DocumentClientDto authenticatedDocument) 
    								throws Exception
    {
        boolean hasDataForDisplay = false;    // display something other than just label
        /** initialize content row and label row style */
        MaterialRow row = new MaterialRow();;
        // A single row holds the group label and the data label side by side, with wrapping
        // allowed.
        row.setStyle("margin-bottom: 0px; white-space: normal !important;");
        
        /** Label with Group Label text, if there is any. */
        MaterialLabel titleLabel = null;
        // The title label is added only for a non-empty group label. A configured label style
        // replaces the default of floating left with a 5 px right margin.
        if (groupItem.getLabel () != null && groupItem.getLabel().length() != 0)
        {
            titleLabel = new MaterialLabel (groupItem.getLabel ());
            if (groupItem.getLabelStyle () != null)
            {
                titleLabel.getElement().setAttribute( "style", groupItem.getLabelStyle() );
            }
            else
            {
                titleLabel.setFloat( Style.Float.LEFT );
                titleLabel.setMarginRight( 5 );
            }
            row.add(titleLabel);
        }
        
        /** Label with group data.  Data exists in DTO 
         *  or possibly deep within list of DTO */
        MaterialLabel dataLabel = new MaterialLabel();
        if (groupItem.getValueStyle () != null)
        {
            dataLabel.getElement().setAttribute( "style", groupItem.getValueStyle() );
        }
        else
        {
            dataLabel.setFloat(Style.Float.LEFT);
            /** Add some space between this panel and other text. */
            dataLabel.setMarginRight(5);
        }
        
        /** Populate data field. */
        String type = groupItem.getItemType ();
        // The item type picks the lookup. CUSTOMSLOT takes the first value of the document's
        // custom slot for the DTO index, CODE takes the value of the classification child at that
        // index, and TEXT takes the DTO value at that index. XCN, XON and XTN read the value, but
        // only TEXT writes it into the label.
        if (type.equals ("CUSTOMSLOT"))
        {
            List<String> customValue = null;
            if (authenticatedDocument != null)
            {
                customValue = authenticatedDocument.getCustomSlotMap (groupItem.getDtoIndex ());
            }
            if (customValue != null && !customValue.isEmpty())
            {
                dataLabel.setText( 
                	dataLabel.getText().length()==0 ? customValue.get(0) 
        		       : dataLabel.getText() + " " + customValue.get(0));
            }
        }
        else if (type.equals ("CODE"))
        {
            IHEClassificationClientDto data = null;
            if (authenticatedDocument != null)
            {
                data = (IHEClassificationClientDto) authenticatedDocument.
                		   			        getChildParent (new Integer (groupItem.getDtoIndex ()));
            }
            if (data != null)
            {
                dataLabel.setText( 
                	dataLabel.getText().length()==0 ? data.getValue() 
        		       : dataLabel.getText() + " " + data.getValue());
            }
        }
        else if (type.equals ("TEXT") || type.equals ("XCN") ||
                 type.equals ("XON") || type.equals ("XTN"))
        {
            String data = null;
            if (authenticatedDocument != null)
            {
                Object value = authenticatedDocument.getDtoValue (new Integer (groupItem.getDtoIndex ()).intValue ());
                // Any non-null value is turned into a string by concatenation; for example,
                // Integer 5 becomes "5".
                data = value != null ? value + "" : null; 
            }
            if (type.equals ("TEXT") && data != null && data.length()!=0)
            {
        	dataLabel.setText( dataLabel.getText().length()==0 ? ""+data : dataLabel.getText() + " " + data );
            }
        }
        hasDataForDisplay = hasDataForDisplay || dataLabel.getText().trim().length() != 0;
        
        /** If there is nothing to add, why bother to add */
        if (dataLabel.getText().trim().length() != 0)
        {
            // The data label is added only when it has non-blank text, while the row with any
            // title label is still added below.
            row.add(dataLabel);
        }
        folderDescription.add(row);
    }

	/**
	 * Rebuilds the row's contents from the same folder DTO held since construction.
	 */
	public void update() throws Exception
	{
		initTableRow( folder );
	}

	
	/**
	 * Intentionally empty; this row offers no context menu.
	 */
	@Override
	public void removeContextMenu()
	{
	    	// Nothing - No context menu for folders in virtual folders view
	}
    
    /**
     * The icon's click is stopped so that an enclosing click handler, such as rootPanel's, does
     * not toggle the folder a second time. The selection colour is then written back onto the row.
     */
    @UiHandler ("treeOpenClose")
    void onOpenClose (ClickEvent event)
    {
	folderOpenClose();
	event.stopPropagation();
	try
	{
	    if (groupItem.getSelectionColor() != null && !groupItem.getSelectionColor().isEmpty())
	    {
		rootPanel.setStyle( "background-color: " + groupItem.getSelectionColor() + "!important;" );
	    }
	}
	catch( CodeSystemException e )
	{
	    GWT.log( e.getMessage(), e );
	}
    }
    
    
    /**
     * Stopping propagation matters because child rows are added into the parent's rootPanel.
     * Without it, one click would also toggle every ancestor folder row.
     */
    @UiHandler ("rootPanel")
    void onFolderTree( ClickEvent event )
    {
	folderOpenClose();
	event.stopPropagation();
	try
	{
	    if (groupItem.getSelectionColor() != null && !groupItem.getSelectionColor().isEmpty())
	    {
		rootPanel.setStyle( "background-color: " + groupItem.getSelectionColor() + "!important;" );
	    }
	}
	catch( CodeSystemException e )
	{
	    GWT.log( e.getMessage(), e );
	}
    }
    // *****************************************************************************
    //
    // Custom methods for table row
    //
    // *****************************************************************************
    /**
     * Toggles the open state of this folder and its tree icon.
     */
    private void folderOpenClose()
    {
    	// The icon is chosen from the state before the toggle. A closed folder gets the remove
    	// icon as it opens, and an open one gets the add icon as it closes.
    	if (!isOpen)
	{
	    	treeOpenClose.setIconType( IconType.REMOVE_CIRCLE_OUTLINE );
	}
	else
	{
	    	treeOpenClose.setIconType( IconType.ADD_CIRCLE_OUTLINE );
	}
	openFolderNode( !isOpen );
    }

    

	/**
	 * At construction isOpen is false, so the add icon is shown; the folder argument is not read.
	 */
	private void createTreeOpenClose( FolderClientDto folder )
	{
	    treeOpenClose.setFontSize("18px");
	    treeOpenClose.setIconType( isOpen ? IconType.REMOVE_CIRCLE_OUTLINE : IconType.ADD_CIRCLE_OUTLINE );
	}

    
    /**
     * The closed image is set only while the folder is closed, and the alt text is always set. A
     * folder icon style from the result table configuration overrides the element's inline style.
     */
    private void createFolderIcon (FolderClientDto folder) throws Exception
    {
    	if (!isOpen)
    	{
    		folderImage.setResource( FolderTableRowResources.INSTANCE.iconFolderClosed() );
    	}
    	folderImage.getElement().setAttribute( "alt", "Folder" );

    	DocumentSearchResultTable tableConfiguration = moduleConfig.getModuleClientConfig().
                                                                getDocumentSearchResultTable();
    	if (tableConfiguration.getFolderIconStyle() != null)
    	{
    		folderImage.getElement().setAttribute( "style",	tableConfiguration.getFolderIconStyle());
    	}
    }
    
    
	/**
	 * Opens or closes the folder node. Does nothing if the node
	 * is already open and opening is requested.
	 * 
	 * @param isOpenSubnodes  Set open/close.  Folder is open if true.
	 */
	@Override
	public void openFolderNode ( boolean isOpenSubnodes )
	{
		// An open request on an already open folder is ignored, so its children are not appended a
		// second time. Close requests always go through.
		if ( isOpen && isOpenSubnodes == true)
			return;
		strictOpenFolderNode(isOpenSubnodes);
	}


	/**
	 * Sets the requested open state of the folder node and adds or
	 * removes its sub folder and document rows accordingly.
	 * 
	 * @param isOpenSubnodes  Set open/close.  Folder is open if true.
	 */
	@Override
	public void strictOpenFolderNode ( boolean isOpenSubnodes )
	{
		// Unlike openFolderNode this has no guard, so it reapplies the requested state even when
		// it is already current.
		isOpen = isOpenSubnodes;
		
		if (isOpenSubnodes == false) 
		{
		    	// Closing keeps only rootPanel's first widget. The removed sub folders keep their
		    	// own isOpen value.
		    	folderImage.setResource( FolderTableRowResources.INSTANCE.iconFolderClosed() );
		    	/** Remove everything */
		    	while (rootPanel.getWidgetCount() != 1)
		    	    rootPanel.remove( 1 );
		        return;
		}
	    	/** Add folders */
	    	if (subFolders != null && !subFolders.isEmpty())
	    	{
	        for (VirtualFolderTableRow vFolder : subFolders)
	            {
	                // A closed sub folder opens and recursively adds its own children, while one
	                // still marked open from earlier keeps its children and stays open.
	                if (!vFolder.isOpen)
	                    vFolder.folderOpenClose();
	                rootPanel.add( vFolder );
	            }
	    	}
	    	/** Add Documents */
	    	if (folderDocuments != null && folderDocuments.size()!=0)
	    	{
	            // The open icon needs at least one document. A folder holding only sub folders, or
	            // nothing at all, shows the empty-open icon.
	            folderImage.setResource( FolderTableRowResources.INSTANCE.iconFolderOpen() );
	            for (DocumentTableRow folderDocument : folderDocuments)
	    	    {
	            	// Each document row is opened before it is appended.
	            	folderDocument.openDocumentNode( true );
	    	        rootPanel.add( folderDocument );
	    	    }
	    	}
	    	else
	    	{
	    	    folderImage.setResource( FolderTableRowResources.INSTANCE.iconFolderEmptyOpen() );
	    	}
	}

    
    /**
     * Returns the same list that addDocumentTableRow fills, so callers' changes to it affect later
     * opening and sorting.
     */
    @Override
    public List<DocumentTableRow> getDocumentTableRows ()
    {
	return folderDocuments;
    }


    @Override
    public ClientDtoBase getDto()
    {
    	return folder;
    }
       
	
    /**
     * Uses the same last update time as the date label, unconverted.
     */
    @Override
    public String  getSortDate()
    {
    	return folder.getLastUpdateTime();    	
    }


	/**
	 * For an open folder, every child row is removed and re-added in the current order of
	 * subFolders and folderDocuments, so reordering those lists before the call changes the
	 * display order. The folder icon is left unchanged.
	 */
	public void onSort()
	{
		
		/* Only an open folder needs its child rows re-added. */
		if (!isOpen) return;

		/** Remove everything */
    	while (rootPanel.getWidgetCount() != 1)
    	    rootPanel.remove( 1 );

        /** Add folders */
    	if (subFolders != null && !subFolders.isEmpty())
    	{
        for (VirtualFolderTableRow vFolder : subFolders)
            {
                // Keeps each sub folder's open state and reorders the children of open ones.
                vFolder.onSort();
                rootPanel.add( vFolder );
            }
    	}
        
        /** Add Documents as you need them to be open */
        for (DocumentTableRow folderDocument : folderDocuments)
	    {
        	// Document rows are opened again before being re-appended, as in strictOpenFolderNode.
        	folderDocument.openDocumentNode( true );
	        rootPanel.add( folderDocument );
	    }
        
	}

	/**
	 * Always returns false and adds nothing; this row does not take linked folders.
	 */
	@Override
	public boolean addLinkedFolder( DocumentSearchDestination destination,
					   HashMap<String, FolderClientDto> linkedDtos )
	{
		return false;
	}
	
	
    /**
     * The template's widgets are bound to this class's UiField members through the instance that
     * GWT.create generates.
     */
    interface VirtualFolderTableRowUiBinder extends UiBinder< Widget, VirtualFolderTableRow >
    {
    }

}
