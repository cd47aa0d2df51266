package com.lanbelor.gwt.material.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleItem;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.combobox.events.SelectItemEvent;
import gwt.material.design.addins.client.combobox.events.UnselectItemEvent;
import gwt.material.design.addins.client.richeditor.MaterialRichEditor;
import gwt.material.design.client.constants.ButtonSize;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.Display;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialBadge;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.html.Div;
import gwt.material.design.client.ui.html.Option;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Shows the notification categories from an XML document as collapsibles, either for reading with
 * unread badges or, for edit roles, as an editor that changes the document in place.
 */
public class UserNotification extends Composite
{
	private static UserNotificationUiBinder uiBinder = GWT.create(UserNotificationUiBinder.class);
	
	@UiField protected Div						rootPanel					= null;
	@UiField protected MaterialCollapsible		importantCollapsible		= null;
	@UiField protected SpiritMaterialCollapsibleItem	importantItem				= null;
	@UiField protected MaterialCollapsibleBody	importantBody				= null;
	@UiField protected MaterialLink				importantLink				= null;

	private boolean isEditMode = false;
	
	public UserNotification(Document notificationXml, SpiritUserClientDto user, UserNotificationReadListener listener)
	{
		initWidget(((IsWidget)uiBinder.createAndBindUi(this)).asWidget());
		
		String loginRole = user.getLoginRole();
		// Edit mode applies when the login role appears anywhere in the document element's
		// editRoles attribute (a substring match). It decides the whole layout built below.
		isEditMode = (notificationXml.getDocumentElement().getAttribute("editRoles").contains(loginRole));
		String application = notificationXml.getDocumentElement().getAttribute("application");
		
		// load display values
		if (isEditMode)
		{
			// In edit mode the widget is only populated from onSuccess. The role codes must arrive
			// first because the combo boxes of every edit row are built from them.
			EhrRS_ValueSet.Util.getInstance().getSchemeSet(new SchemeSetRq(CSDefinition.HPDCodes, null, new String[] {application}, null, null, null, null),
				new LoggingCallback<SchemeSetRsp>(new AsyncCallback<SchemeSetRsp>()
			{
				public void onFailure(Throwable caught)
				{
					initNotification(notificationXml, user, listener, null);
				}

				@Override
				public void onSuccess(SchemeSetRsp result)
				{
					List<SchemeSet> sets = result.getSchemeSet();
					// Codes are used only when exactly one scheme set comes back, sorted by
					// display text. Otherwise null is passed, and the exclusive and exclude combo
					// boxes stay empty.
					if (sets != null
						&& sets.size() == 1)
					{
						List<CodeObject> codes = sets.get(0).getChilds();
						codes.sort(new Comparator<CodeObject>() {

							@Override
							public int compare(CodeObject o1, CodeObject o2)
							{
								return o1.getDisplay().compareTo(o2.getDisplay());
							}
						});
						initNotification(notificationXml, user, listener, codes);
					}
					else
					{
						initNotification(notificationXml, user, listener, null);
					}
				}
			}));
		}
		else
		{
			initNotification(notificationXml, user, listener, null);
		}
	}
	
	private void initNotification(Document notificationXml, SpiritUserClientDto user, UserNotificationReadListener listener, List<CodeObject> codes)
	{
		String loginRole = user.getLoginRole();
		// The user's element is looked up by the first uid. Its read attribute lists the text ids
		// this user has already read, and null means nothing is read.
		Element userElement = notificationXml.getElementById(user.getUid()[0]);
		String userRead = null;
		if (userElement != null)
			userRead = userElement.getAttribute("read");
		
		// Important Notifications
		if (isEditMode)
		{
			NodeList importantList = notificationXml.getElementsByTagName("important");
			if (importantList != null
				&& importantList.getLength() != 0)
			{
				Element important = (Element)importantList.item(0);
				
				String title = important.getAttribute("label");
				if (title != null
					&& !title.isEmpty())
					importantLink.setText(title);

				// The important text is edited without date and role controls, and its row is not
				// deleted but only emptied.
				createNotificationEditRow(importantBody, important, false, codes);
				importantItem.expand();
			}
		}
		else
		{
			// Outside edit mode the important section is removed and not shown.
			importantCollapsible.removeFromParent();
		}
		
		// Load the notifications
		NodeList notificationList = notificationXml.getElementsByTagName("notification");
		Element readElement = notificationXml.getElementById("read");
		if (notificationList != null)
		{
			for (int i = 0; i < notificationList.getLength(); i++)
			{
				Element notification = (Element)notificationList.item(i);
				
				MaterialCollapsible collapsible = new MaterialCollapsible();
				SpiritMaterialCollapsibleItem collapsibleItem = new SpiritMaterialCollapsibleItem();
				SpiritMaterialCollapsibleHeader collapsibleHeader = new SpiritMaterialCollapsibleHeader();
				MaterialLink link = new MaterialLink();
				MaterialCollapsibleBody collapsibleBody = new MaterialCollapsibleBody();
				collapsibleBody.setPadding(0);
				
				String title = notification.getAttribute("label");
				if (title != null
					&& !title.isEmpty())
					link.setText(title);
				
				if (isEditMode)
				{
					CollapsibleEditHeader collapsibleEditHeader = new CollapsibleEditHeader(collapsible, collapsibleItem, collapsibleBody, link, notification, readElement, codes);
					collapsibleItem.add(collapsibleEditHeader);
					collapsibleItem.add(collapsibleBody);
					collapsible.add(collapsibleItem);
					rootPanel.add(collapsible);
					createNotificationEditRow(collapsibleBody, notification, true, codes);
				}
				else
				{
					collapsibleItem.add(collapsibleHeader);
					collapsibleItem.add(collapsibleBody);
					collapsible.add(collapsibleItem);
					rootPanel.add(collapsible);
					collapsibleHeader.add(link);
					
					createNotificationRow(collapsibleBody, link, collapsibleItem, notification, loginRole, userRead, createBadge(0), listener);
				}
			}
		}
		
		if (isEditMode)
		{
			if (rootPanel.getWidgetCount() > 1)
			{
				((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(1)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(false);
				((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(rootPanel.getWidgetCount()-1)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(false);
			}
			rootPanel.add(createNewCategorieCollapsible(notificationXml, readElement, codes));
		}
	}	
	
	private MaterialCollapsible createNewCategorieCollapsible(Document notificationXml, Element readElement, List<CodeObject> codes)
	{
		MaterialCollapsible collapsible = new MaterialCollapsible();
		SpiritMaterialCollapsibleItem collapsibleItem = new SpiritMaterialCollapsibleItem();
		SpiritMaterialCollapsibleHeader collapsibleHeader = new SpiritMaterialCollapsibleHeader();

		MaterialTextBox textBox = new MaterialTextBox();
		textBox.setPlaceholder("Neue Kategorie");
		textBox.setMargin(0);
		// To avoid collapsibletab-toggling when the text is double clicked
		textBox.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event)
			{
				event.stopPropagation();
			}
		});
		// Create the new Category
		textBox.addKeyDownHandler(new KeyDownHandler() {
			
			@Override
			public void onKeyDown(KeyDownEvent event)
			{
				// On-Enter
				if (event.getNativeKeyCode() == 13)
				{
					if (textBox.getText().trim().isEmpty())
						return;
					
					// Create Notification-XML-Object
					Element newNotification = notificationXml.createElement("notification");
					newNotification.setAttribute("id", textBox.getText().trim());
					newNotification.setAttribute("label", textBox.getText().trim());
					Element newText = notificationXml.createElement("text");
					newText.setAttribute("id", System.currentTimeMillis() + "");
					newNotification.appendChild(newText);
					notificationXml.getDocumentElement().appendChild(newNotification);
					
					// Create Notification-EditRow
					MaterialCollapsible collapsible = new MaterialCollapsible();
					SpiritMaterialCollapsibleItem collapsibleItem = new SpiritMaterialCollapsibleItem();
					MaterialLink link = new MaterialLink();
					
					link.setText(textBox.getText().trim());

					MaterialCollapsibleBody collapsibleBody = new MaterialCollapsibleBody();
					collapsibleBody.setPadding(0);
					
					CollapsibleEditHeader collapsibleEditHeader = new CollapsibleEditHeader(collapsible, collapsibleItem, collapsibleBody, link, newNotification, readElement, codes);
					collapsibleItem.add(collapsibleEditHeader);
					collapsibleItem.add(collapsibleBody);
					collapsible.add(collapsibleItem);
					// Inserts just above the new-category box so that the box stays last, as
					// disableFirstUpLastDown expects.
					rootPanel.insert(collapsible, rootPanel.getWidgetCount()-1);

					NotificationEditRow newEditRow = createNotificationEditRow(collapsibleBody, newNotification, true, codes);
					disableFirstUpLastDown();

					textBox.setText("");
					if (newEditRow != null)
					{
						collapsibleBody.add(newEditRow);
						collapsibleItem.expand();
						// The editor opens 100 ms later, after the expand call has returned.
						new Timer() {

							@Override
							public void run()
							{
								newEditRow.openEditor();
							}
						}.schedule(100);
					}
				}
			}
		});

		collapsibleHeader.add(textBox);
		
		collapsibleItem.add(collapsibleHeader);
		collapsible.add(collapsibleItem);
		
		return collapsible;
	}
	
	public boolean isEditMode()
	{
		return isEditMode;
	}
	
	private void disableFirstUpLastDown()
	{
		// Category collapsibles sit at indexes 1 to count-2. The last widget is always the
		// new-category box. With a single category (count-2 == 1), both arrows are disabled.
		// Otherwise the first category loses its up arrow, the last loses its down arrow, and all
		// others get both.
		int count = rootPanel.getWidgetCount();
		if (count-2 == 1)
		{
			((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(1)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(false);			
			((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(1)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(false);			
		}
		else
		{
			for (int i = 1; i < count-1; i++)
			{
				if (i == 1)
				{
					((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(false);			
					((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(true);			
				}
				else if (i == count-2)
				{
					((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(true);			
					((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(false);			
				}
				else
				{
					((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(true);			
					((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(true);			
				}
			}
		}
	}
	
	/**
	 * Header for a category in edit mode: up, down, edit and delete buttons at fixed container
	 * positions, then the label link, then the add button.
	 */
	class CollapsibleEditHeader extends SpiritMaterialCollapsibleHeader
	{
		private MaterialButton upButton		= null;
		private MaterialButton downButton	= null;
		
		public CollapsibleEditHeader(MaterialCollapsible collapsible, MaterialCollapsibleItem collapsibleItem, MaterialCollapsibleBody collapsibleBody, MaterialLink link, Element notification, Element readElement, List<CodeObject> codes)
		{
			upButton		= createUpButton(collapsible, collapsibleBody, notification);
			upButton.setTooltip("Kategorie eine Ebene hinauf");

			downButton		= createDownButton(collapsible, collapsibleBody, notification);
			downButton.setTooltip("Kategorie eine Ebene hinunter");

			MaterialButton	editButton		= createEditButton(this, link, notification);
			editButton.setTooltip("Kategorienamen bearbeiten");
			
			MaterialButton	deleteButton	= createDeleteButton(collapsible, link, notification);
			deleteButton.setTooltip("Kategorie komplett l\u00f6schen");

			MaterialButton	addNotificationButton = createAddNotificationButton(collapsibleItem, collapsibleBody, notification, codes);
			addNotificationButton.setTooltip("Neue Benachrichtigung zur Kategorie hinzuf\u00fcgen");

			addToContainer(upButton, 0);
			addToContainer(downButton, 1);
			addToContainer(editButton, 2);
			addToContainer(deleteButton, 3);
			add(link);
			addToContainer(addNotificationButton);
		}
		
		public MaterialButton getUpButton()
		{
			return upButton;
		}
		
		public MaterialButton getDownButton()
		{
			return downButton;
		}
	}
	
    private MaterialButton createUpButton(MaterialCollapsible collapsible, MaterialCollapsibleBody body, Element notification)
    {
		MaterialButton upButton = new SpiritMaterialIconButton(IconType.KEYBOARD_ARROW_UP, SpiritMaterialIconButton.IconButtonType.FILLED);
		upButton.setFloat(Style.Float.RIGHT);
	    upButton.setMarginRight(10);
	    upButton.setSize(ButtonSize.MEDIUM);
		upButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event)
			{
				// Keeps the click from toggling the collapsible the button sits in.
				event.stopPropagation();
				
				Element parentNode = (Element)notification.getParentNode();
				
			    // Remembers the last element sibling before this category, then reinserts the
			    // category before it. Example: A, B, C, moving C gives A, C, B. Whitespace and
			    // text nodes are skipped, so only element order changes. This relies on the up
			    // button being disabled for the first category, where previous would still be
			    // null.
			    Node previous = null;
			    for (Node child = parentNode.getFirstChild() ; child != null ; child = child.getNextSibling())
			    {
			      // Only work on Element nodes
			      if (child.getNodeType() == Node.ELEMENT_NODE)
			      {
			        // Elements are matched by their serialized XML text, not by object identity.
			        if ((child+"").equals(notification+""))
			        {
			        	parentNode.removeChild(notification);
			        	parentNode.insertBefore(notification, previous);
			        }
			        else
			        {
				        previous = child;
			        }
			      }
			    }

				// Mirrors the XML move in the panel and then recalculates which arrows are
				// enabled.
				int index = rootPanel.getWidgetIndex(collapsible);
				rootPanel.remove(index);
				rootPanel.insert(collapsible, index-1);
				
				disableFirstUpLastDown();
			}
		});
    	
		return upButton;
    }

    private MaterialButton createDownButton(MaterialCollapsible collapsible, MaterialCollapsibleBody body, Element notification)
    {
		MaterialButton downButton = new SpiritMaterialIconButton(IconType.KEYBOARD_ARROW_DOWN, SpiritMaterialIconButton.IconButtonType.FILLED);
		downButton.setFloat(Style.Float.RIGHT);
	    downButton.setMarginRight(10);
	    downButton.setSize(ButtonSize.MEDIUM);
		downButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event)
			{
				event.stopPropagation();
				
				Element parentNode = (Element)notification.getParentNode();
				
			    // Finds the element two element-siblings after this one and inserts before it,
			    // which moves the category down one place. Example: siblings A, B, C, D, moving B:
			    // the counter reaches 1 at C and 2 at D, so B goes before D, giving A, C, B, D.
			    // When B has only one element after it, next2 stays null and insertBefore with a
			    // null reference appends B at the end. The counter keeps rising past 2, so later
			    // siblings never overwrite next2.
			    Node next2 = null;
			    boolean getNext2 = false;
			    int next2Counter = 0;
			    for (Node child = parentNode.getFirstChild() ; child != null ; child = child.getNextSibling())
			    {
			      // Only work on Element nodes
			      if (child.getNodeType() == Node.ELEMENT_NODE)
			      {
			        if (getNext2)
			        	next2Counter++;

			        if (next2Counter == 2)
		        		next2 = child;

			        // Same serialized-text match as in the up button; every element sibling after
			        // the match is counted.
			        if ((child+"").equals(notification+""))
				        getNext2 = true;
			      }
			    }

	        	parentNode.removeChild(notification);
	        	parentNode.insertBefore(notification, next2);

				int index = rootPanel.getWidgetIndex(collapsible);
				rootPanel.remove(index);
				rootPanel.insert(collapsible, index+1);
				
				disableFirstUpLastDown();
			}
		});
    	
		return downButton;
    }
	
    private MaterialButton createEditButton(CollapsibleEditHeader header, MaterialLink link, Element notification)
    {
    	return new EditCategoryButton(header, link, notification);
    }
    
    /**
     * Toggles the header between the label link and a text box. Enter or a second click commits
     * the trimmed text to the link and to the label attribute. Empty input keeps the box open. The
     * id attribute is left unchanged.
     */
    private class EditCategoryButton extends SpiritMaterialIconButton
    {
    	/**
    	 * Separate from the outer isEditMode; it tracks only whether this label is being edited.
    	 */
    	private boolean isEditMode = false;

    	public EditCategoryButton(CollapsibleEditHeader header, MaterialLink link, Element notification)
    	{
    		super(IconType.EDIT, IconButtonType.FILLED);
    		
    		MaterialTextBox textBox = new MaterialTextBox();
    		textBox.setFocus(true);
    		textBox.setMargin(0);
    		textBox.setText(link.getText());
    		
			// To avoid collapsibletab-toggling when the text is double clicked
			textBox.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event)
				{
					event.stopPropagation();
				}
			});

    		textBox.addKeyDownHandler(new KeyDownHandler() {
				
				@Override
				public void onKeyDown(KeyDownEvent event)
				{
					// On-Enter
					if (event.getNativeKeyCode() == 13)
					{
						if (textBox.getText().trim().isEmpty())
							return;
						
			    		link.setText(textBox.getText().trim());
			    		notification.setAttribute("label", textBox.getText().trim());
			    		header.add(link);
			    		textBox.removeFromParent();
			    		isEditMode = false;
					}
				}
			});

    		setFloat(Style.Float.RIGHT);
    		setMarginRight(10);
    		setSize(ButtonSize.MEDIUM);
    		addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event)
				{
					event.stopPropagation();
					
					if (isEditMode)
					{
						if (!textBox.getText().trim().isEmpty())
						{
				    		link.setText(textBox.getText().trim());
				    		notification.setAttribute("label", textBox.getText().trim());
				    		header.add(link);
				    		textBox.removeFromParent();
				    		isEditMode = false;
						}
					}
					else
					{
						isEditMode = true;
						header.add(textBox);
						textBox.setFocus(true);
						link.removeFromParent();
					}
				}
			});
    	}
    }
	
    private MaterialButton createDeleteButton(MaterialCollapsible collapsible, MaterialLink link, Element notification)
    {
    	MaterialButton deleteButton = new SpiritMaterialIconButton(IconType.DELETE, SpiritMaterialIconButton.IconButtonType.FILLED);
		deleteButton.setFloat(Style.Float.RIGHT);
	    deleteButton.setMarginRight(10);
	    deleteButton.setSize(ButtonSize.MEDIUM);
		deleteButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event)
			{
				event.stopPropagation();
				
				SpiritContextWindow scw = new SpiritContextWindow(IconType.HELP, "Kategorie l\u00f6schen", IconType.DELETE, null);
				scw.addHeader("Wollen Sie die Kategorie l\u00f6schen?");
				scw.addButtonDelete(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event)
					{
						event.stopPropagation();
						// Removes the category from the XML and the panel, then recalculates the
						// arrow states for the remaining categories.
						notification.getParentNode().removeChild(notification);
						collapsible.removeFromParent();
						disableFirstUpLastDown();
					}
				}, false, true);
				scw.addButtonCancel(null, true, true);
				scw.open();
			}
		});
    	
		return deleteButton;
    }
    
    private MaterialButton createAddNotificationButton(MaterialCollapsibleItem collapsibleItem, MaterialCollapsibleBody body, Element notification, List<CodeObject> codes)
    {
    	MaterialButton addButton = new SpiritMaterialIconButton(IconType.ADD, SpiritMaterialIconButton.IconButtonType.FILLED);
		addButton.setFloat(Style.Float.RIGHT);
	    addButton.setMarginRight(10);
	    addButton.setSize(ButtonSize.MEDIUM);
	    addButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event)
			{
				event.stopPropagation();

				// Appends a new text element with a timestamp id and opens its editor straight
				// away.
				Element notificationText = notification.getOwnerDocument().createElement("text");
				notificationText.setAttribute("id", System.currentTimeMillis()+"");
				notification.appendChild(notificationText);

				NotificationEditRow newEditRow = new NotificationEditRow(notificationText, true, codes);
				body.add(newEditRow);
				
				collapsibleItem.expand();
				newEditRow.openEditor();
			}
		});
	    
    	return addButton;
    }
    
	/**
	 * Adds one row per visible text of the notification element to the body
	 * and updates the unread badge.
	 * 
	 * @return the number of unread texts
	 */
	private int createNotificationRow(MaterialCollapsibleBody body, MaterialLink link, SpiritMaterialCollapsibleItem item, Element notificationElement, String loginRole, String readIDs, MaterialBadge unreadBagde, UserNotificationReadListener listener)
	{
		int unreadCounter = 0;
		NodeList textList = notificationElement.getElementsByTagName("text");
		if (textList != null
			&& (textList.getLength() > 0))
		{
			for (int i = 0; i < textList.getLength(); i++)
			{
				boolean isRead = false;
				Element textElement = (Element)textList.item(i);
				
				// Skips text elements that have no child node or an empty node value. Such texts
				// are neither shown nor counted as unread.
				if ((textElement != null
						&& textElement.getFirstChild() == null)
					|| textElement.getFirstChild().getNodeValue() == null
					|| textElement.getFirstChild().getNodeValue().isEmpty())
					continue;
				
				String start = textElement.getAttribute("start");
				String end = textElement.getAttribute("end");
				String include = textElement.getAttribute("include");
				String exclude = textElement.getAttribute("exclude");
				
				// The role must match a whole ";"-terminated entry of include or exclude; the date
				// and read checks are plain tests on the attribute text.
				if (exclude != null
					&& !exclude.isEmpty()
					&& UserNotificationDB.containsEntry(exclude, loginRole))
					continue;
				
				if (include != null
					&& !include.isEmpty()
					&& !UserNotificationDB.containsEntry(include, loginRole))
					continue;
				
				// Texts whose start lies in the future, or whose end lies in the past, are hidden
				// and not counted.
				if (start != null
					&& !start.isEmpty()
					&& DateTimeFormater.parseDateString(start).after(new Date()))
					continue;
			
				if (end != null
					&& !end.isEmpty()
					&& DateTimeFormater.parseDateString(end).before(new Date()))
					continue;
				
				String id = textElement.getAttribute("id");
				if (id != null)
				{
					// A text counts as unread unless its id appears in the user's read attribute.
					// This count becomes the badge value.
					if (readIDs != null
						&& readIDs.contains(id))
						isRead = true;
					else
						unreadCounter++;
				}
					
				body.add(createNotificationRow(textElement, isRead, unreadBagde, listener));
			}
		}
		
		// Each category gets its own badge, and the category starts expanded only when it has
		// unread texts.
		link.add(unreadBagde);
		unreadBagde.setText(unreadCounter+"");
		if (unreadCounter > 0)
		{
			unreadBagde.setVisible(true);
			item.expand();
		}
		else
		{
			unreadBagde.setVisible(false);
			item.collapse();
		}
		
		return unreadCounter;
	}
	
	/**
	 * Creates a row with a read check box and the notification text.
	 */
	private MaterialRow createNotificationRow(Element notificationElement, boolean isRead, MaterialBadge unreadBagde, UserNotificationReadListener listener)
	{
		final String id = notificationElement.getAttribute("id");
		MaterialRow notificationRow = new MaterialRow();
		notificationRow.setPadding(10);
		notificationRow.setDisplay(Display.FLEX);
		
		MaterialColumn readCheckColumn = new MaterialColumn();
		MaterialColumn infoColumn = new MaterialColumn();
		infoColumn.setWidth("100%");
		
		final MaterialCheckBox readCheckBox = new MaterialCheckBox();
		readCheckBox.setValue(isRead);
		readCheckBox.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event)
			{
				// The checkbox value is already the new state when the click handler runs. The
				// badge text is parsed and adjusted by one, and it is shown only while the count
				// is above zero.
				if (readCheckBox.getValue())
				{
					listener.read(id);
					
					String count = unreadBagde.getText();
					if (count != null)
					{
						int newCount = (new Integer(count)).intValue()-1;
						unreadBagde.setText(newCount+"");
						if (newCount == 0)
							unreadBagde.setVisible(false);
					}
				}
				else
				{
					listener.unread(id);
					
					String count = unreadBagde.getText();
					if (count != null)
					{
						int newCount = (new Integer(count)).intValue()+1;
						unreadBagde.setText(newCount+"");
						if (newCount == 1)
							unreadBagde.setVisible(true);
					}
				}
			}
		});
		readCheckColumn.add(readCheckBox);
		
		Div notificationText = new Div();
		notificationText.clear();
		// Content is read from the text element's first child and sanitized before display.
		notificationText.add(new HTML(new SafeHtml() {
			
			@Override
			public String asString()
			{
				if (notificationElement != null
					&& notificationElement.getFirstChild() != null)
				{
					return sanitizeNotificationHtml(notificationElement.getFirstChild().getNodeValue());
				}
				return "";
			}
		}));
		infoColumn.add(notificationText);
		
		notificationRow.add(readCheckColumn);
		notificationRow.add(infoColumn);
		
		return notificationRow;
	}

	private NotificationEditRow createNotificationEditRow(MaterialCollapsibleBody body, Element notificationElement, boolean addTimeRoleControl, List<CodeObject> codes)
	{
		Element defaultText = null;
		NotificationEditRow newNotification;

		NodeList textList = notificationElement.getElementsByTagName("text");
		if (textList != null
			&& (textList.getLength() > 0))
		{
			// When there are several texts, the row of the last text is returned.
			newNotification = null;
			for (int i = 0; i < textList.getLength(); i++)
			{
				newNotification = new NotificationEditRow((Element)textList.item(i), addTimeRoleControl, codes);
				body.add(newNotification);
			}
			return newNotification;
		}
		else
		{
			// A notification with no text elements gets a default one, so every category in edit
			// mode shows at least one row. Ids are millisecond timestamps stored as strings.
			defaultText = notificationElement.getOwnerDocument().createElement("text");
			defaultText.setAttribute("id", System.currentTimeMillis()+"");
			notificationElement.appendChild(defaultText);

			newNotification = new NotificationEditRow(defaultText, addTimeRoleControl, codes);
			body.add(newNotification);
		}
		return newNotification;
	}
	
	/**
	 * Edit row for one text element. isNotification adds the date and role rows and the unread
	 * button, and it switches delete from emptying the text to removing it.
	 */
	class NotificationEditRow extends MaterialRow {

		private Element				notificationElement	= null;
		private MaterialRow			editorRow			= null;
		private MaterialCheckBox	editCheckBox		= null;
		private Div					notificationText	= null;
		private MaterialIcon		unread				= new MaterialIcon(IconType.VISIBILITY_OFF);
				
		private boolean isUnreadSet	= false; 
		
		public NotificationEditRow(Element notificationElement, boolean isNotification, List<CodeObject> codes) {

			this.notificationElement = notificationElement;
			setPadding(10);
			notificationElement.getAttribute("id");
			
			
			MaterialColumn readCheckColumn = new MaterialColumn();
			readCheckColumn.setMarginBottom(5);
			MaterialColumn infoColumn = new MaterialColumn();
			infoColumn.setPadding(10);
			infoColumn.setWidth("100%");
			infoColumn.setBackgroundColor(Color.GREY_LIGHTEN_2);
			

			notificationText = new Div();
			notificationText.clear();
			notificationText.setDisplay(Display.INLINE_BLOCK);
			final HTML html = new HTML(new SafeHtml() {
				
				@Override
				public String asString()
				{
					if (notificationElement != null
						&& notificationElement.getFirstChild() != null)
						return sanitizeNotificationHtml(notificationElement.getFirstChild().getNodeValue());
					return "";
				}
			});
			notificationText.add(html);
			infoColumn.add(notificationText);
			
			SpiritMaterialIconButton editNotification = new SpiritMaterialIconButton(IconType.EDIT, SpiritMaterialIconButton.IconButtonType.FILLED);
			editNotification.setTooltip("Benachrichtigung bearbeiten");
			editNotification.setMarginRight(10);
			editNotification.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event)
				{
					openEditor();
				}
			});
			
			SpiritMaterialIconButton deleteNotification = new SpiritMaterialIconButton(IconType.DELETE, SpiritMaterialIconButton.IconButtonType.FILLED);
			if (isNotification)
				deleteNotification.setTooltip("Gesamte Benachrichtigung l\u00f6schen");
			else
				deleteNotification.setTooltip("Text l\u00f6schen");
			deleteNotification.setMarginRight(10);
			deleteNotification.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event)
				{
					event.stopPropagation();
					
					SpiritContextWindow scw = new SpiritContextWindow(IconType.HELP, "Kategorie l\u00f6schen", IconType.DELETE, null);
					scw.addHeader("Wollen Sie diese Benachrichtigung l\u00f6schen?");
					scw.addButtonDelete(new ClickHandler() {
						
						@Override
						public void onClick(ClickEvent event)
						{
							// For category texts, delete removes the text element and its row. For
							// the important text, only its content is emptied, so the element
							// itself stays in the document.
							if (isNotification)
							{
								getNotificationElement().getParentNode().removeChild(getNotificationElement());
								removeFromParent();
							}
							else
							{
								if (notificationElement.getFirstChild() != null)
									notificationElement.getFirstChild().setNodeValue("");
								notificationText.clear();
							}
						}
					}, false, true);
					scw.addButtonCancel(null, true, true);
					scw.open();
				}
			});

			SpiritMaterialIconButton unreadNotification = new SpiritMaterialIconButton(IconType.VISIBILITY_OFF, SpiritMaterialIconButton.IconButtonType.FILLED);
			unreadNotification.setTooltip("Diese Benachrichtigung bei allen Nutzern auf ungelsen setzen");
			unreadNotification.setMarginRight(10);
			unreadNotification.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event)
				{
					unread();
				}
			});

			readCheckColumn.add(editNotification);
			readCheckColumn.add(deleteNotification);
			if (isNotification)
			{
				readCheckColumn.add(unreadNotification);
			}

			
			
			MaterialRow row = new MaterialRow();
			row.setPaddingTop(10);
			row.setMarginBottom(0);
			row.setDisplay(Display.FLEX);
			row.setBorderTop("2px double black");
			
			SpiritMaterialDatePicker dp = new SpiritMaterialDatePicker();
			dp.setLabel("Start");
			dp.setWidth("200px");
			if (notificationElement.getAttribute("start") != null
				&& !notificationElement.getAttribute("start").isEmpty())
				dp.setDate(DateTimeFormater.parseDateString(notificationElement.getAttribute("start")));
			dp.addCloseHandler(new CloseHandler<MaterialDatePicker>() {

				@Override
				public void onClose(CloseEvent<MaterialDatePicker> event)
				{
					if (((MaterialDatePicker)event.getTarget()).getDate() == null)
					{
						notificationElement.setAttribute("start", "");
					}
					else
					{
						String start = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(((MaterialDatePicker)event.getTarget()).getDate());
						// Stored as yyyyMMdd plus 000000, so a start date is active from the first
						// second of that day. The close and value-change handlers both write the
						// same format, so whichever fires last wins. A cleared picker stores an
						// empty string, which the reader treats as no limit.
						notificationElement.setAttribute("start", start+"000000");
					}
				}
				
			});
			dp.addValueChangeHandler(new ValueChangeHandler<Date>() {
				
				@Override
				public void onValueChange(ValueChangeEvent<Date> event)
				{
					if (event.getValue() == null)
					{
						notificationElement.setAttribute("start", "");
					}
					else
					{
						String start = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(event.getValue());
						notificationElement.setAttribute("start", start+"000000");
					}
				}
			});
			row.add(dp);

			SpiritMaterialComboBox<CodeObject> exclusive = new SpiritMaterialComboBox<>();
			exclusive.setMultiple(true);
			if (codes != null
				&& (codes.size() != 0))
			{
				// Preselection checks for the display text followed by ';' in the stored
				// attribute.
				String exclusiveRoles = notificationElement.getAttribute("exclusive");
				for (CodeObject code : codes)
				{
					Option option = exclusive.addItem(code.getDisplay(), code);
					if (exclusiveRoles != null
						&& exclusiveRoles.contains(code.getDisplay()+";"))
						option.setSelected(true);
				}
			}
			exclusive.setLabel("Exklusiv f\u00fcr");
			exclusive.setWidth("100%");
			exclusive.addSelectionHandler(new SelectItemEvent.SelectComboHandler<CodeObject>() {

				@Override
				public void onSelectItem(SelectItemEvent<CodeObject> event)
				{
					// Both select and unselect rewrite the whole attribute from the currently
					// selected codes, as key followed by ';' for each code.
					String exclusiveValues = "";
					for (CodeObject code : event.getSelectedValues())
						exclusiveValues += code.getKey()+";";
					notificationElement.setAttribute("exclusive", exclusiveValues);
				}
			});
			exclusive.addRemoveItemHandler(new UnselectItemEvent.UnselectComboHandler<CodeObject>() {

				@Override
				public void onUnselectItem(UnselectItemEvent<CodeObject> event)
				{
					String exclusiveValues = "";
					for (CodeObject code : event.getSelectedValues())
						exclusiveValues += code.getKey()+";";
					notificationElement.setAttribute("exclusive", exclusiveValues);
				}
			});
			row.add(exclusive);
			
			if (isNotification)
				add(row);

			
			row = new MaterialRow();
			row.setMarginBottom(0);
			row.setDisplay(Display.FLEX);
			
			dp = new SpiritMaterialDatePicker();
			dp.setLabel("Ende");
			dp.setWidth("200px");
			if (notificationElement.getAttribute("end") != null
				&& !notificationElement.getAttribute("end").isEmpty())
				dp.setDate(DateTimeFormater.parseDateString(notificationElement.getAttribute("end")));
			dp.addCloseHandler(new CloseHandler<MaterialDatePicker>() {

				@Override
				public void onClose(CloseEvent<MaterialDatePicker> event)
				{
					if (((MaterialDatePicker)event.getTarget()).getDate() == null)
					{
						notificationElement.setAttribute("end", "");
					}
					else
					{
						String end = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(((MaterialDatePicker)event.getTarget()).getDate());
						// End dates get 235959, so the chosen day stays fully active until its
						// last second.
						notificationElement.setAttribute("end", end+"235959");
					}
				}
				
			});
			dp.addValueChangeHandler(new ValueChangeHandler<Date>() {
				
				@Override
				public void onValueChange(ValueChangeEvent<Date> event)
				{
					if (event.getValue() == null)
					{
						notificationElement.setAttribute("end", "");
					}
					else
					{
						String end = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(event.getValue());
						notificationElement.setAttribute("end", end+"235959");
					}
				}
			});
			row.add(dp);
			
			SpiritMaterialComboBox<CodeObject> exclude = new SpiritMaterialComboBox<>();
			exclude.setMultiple(true);
			if (codes != null
				&& (codes.size() != 0))
			{
				String excludeRoles = notificationElement.getAttribute("exclude");
				for (CodeObject code : codes)
				{
					Option option = exclude.addItem(code.getDisplay(), code);
					if (excludeRoles != null
						&& excludeRoles.contains(code.getDisplay()+";"))
						option.setSelected(true);
				}
			}
			exclude.setLabel("Ausschlie\u00dfen von");
			exclude.setWidth("100%");
			exclude.addSelectionHandler(new SelectItemEvent.SelectComboHandler<CodeObject>() {

				@Override
				public void onSelectItem(SelectItemEvent<CodeObject> event)
				{
					String excludeValues = "";
					for (CodeObject code : event.getSelectedValues())
						excludeValues += code.getKey()+";";
					notificationElement.setAttribute("exclude", excludeValues);
				}
			});
			exclude.addRemoveItemHandler(new UnselectItemEvent.UnselectComboHandler<CodeObject>() {

				@Override
				public void onUnselectItem(UnselectItemEvent<CodeObject> event)
				{
					String excludeValues = "";
					for (CodeObject code : event.getSelectedValues())
						excludeValues += code.getKey()+";";
					notificationElement.setAttribute("exclude", excludeValues);
				}
			});
			row.add(exclude);
			
			if (isNotification)
				add(row);

			
			editorRow = new MaterialRow();
			editorRow.setMarginBottom(0);
			editorRow.add(readCheckColumn);
			editorRow.add(infoColumn);

			add(editorRow);
		}

		public void openEditor()
		{
			try
			{
				final MaterialRichEditor richEditor = new MaterialRichEditor("Texteingabe");
				richEditor.setHTML(notificationText.getElement().getInnerHTML());

				final SpiritContextWindow scw = new SpiritContextWindow(IconType.EDIT, "Benachrichtigung", null, richEditor);
				scw.addButtonApply(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event)
					{
						String html = richEditor.getHTML();
						// The editor was seeded with the display div's inner HTML, which includes
						// the wrapper div that HTML adds. This strips that opening tag and its own
						// closing tag. The result is stored unsanitized; it is sanitized only when
						// displayed.
						String htmlGwtSanitized = UserNotificationDB.stripWrapperDiv(html);
						if (notificationElement.getFirstChild() != null)
							notificationElement.getFirstChild().setNodeValue(htmlGwtSanitized);
						else
							notificationElement.appendChild(notificationElement.getOwnerDocument().createTextNode(htmlGwtSanitized));
						
						notificationText.clear();
						notificationText.add(new HTML(new SafeHtml() {
							
							@Override
							public String asString()
							{
								return sanitizeNotificationHtml(htmlGwtSanitized);
							}
						}));
					}
				}, false, true);
				scw.addButtonCancel(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event)
					{
						// Cancel removes this text element from the XML and removes its row.
						getNotificationElement().getParentNode().removeChild(getNotificationElement());
						removeFromParent();
					}
				}, true, true);
				scw.setWidth("75%");
				scw.open();
			}
			catch(Exception e)
			{
				GWT.log("", e);
			}
		}

		public boolean isSelected()
		{
			return editCheckBox.getValue();
		}

		public Element getNotificationElement()
		{
			return notificationElement;
		}
		
		/**
		 * Only toggles the marker icon in this row and returns the new state; the shown code does
		 * not write anything to the XML here.
		 */
		public boolean unread()
		{
			if (isUnreadSet)
			{
				editorRow.remove(unread);
			}
			else
			{
				editorRow.add(unread);
			}
			
			isUnreadSet = !isUnreadSet;
			
			return isUnreadSet;
		}
	}
	
	/**
	 * Creates the badge that shows the number of unread notifications.
	 * 
	 * @return
	 */
	private static String sanitizeNotificationHtml(String html)
	{
		// A null node value renders as empty. Otherwise SimpleHtmlSanitizer keeps only its small
		// set of simple tags and escapes everything else.
		if (html == null)
			return "";
		return SimpleHtmlSanitizer.sanitizeHtml(html).asString();
	}

	/**
	 * Creates the badge that shows the number of unread texts, starting from the given count.
	 */
	private MaterialBadge createBadge(final int unreadCounter)
	{
		MaterialBadge badge = new MaterialBadge(unreadCounter+"");
		badge.setTextColor(Color.WHITE);
		badge.setFloat(Style.Float.RIGHT);
		badge.setMarginTop(10);
		badge.setLayoutPosition(Style.Position.STATIC);
		
		return badge;
	}

	interface UserNotificationUiBinder extends UiBinder<IsWidget, UserNotification>
	{
	}
}
