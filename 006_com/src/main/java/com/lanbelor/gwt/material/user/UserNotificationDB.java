/*
 * Builds a panel of notification categories from an XML document, either as a read view or, when
 * the root's editRoles attribute contains the user's login role, as an editor. In edit mode the
 * constructor first fetches role codes, then organisation codes, through two chained value-set
 * requests, and builds the widgets only after both return; read mode builds at once. Every edit
 * changes the shared XML Document in place and is also sent to NotificationsDBService, so both
 * stay in step. In edit mode rootPanel's child order mirrors category order, which the reorder
 * buttons and the position sync rely on. In read mode each category's texts are filtered by role,
 * organisation and time window, and unread texts drive a badge per category.
 */
package com.lanbelor.gwt.material.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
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
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton.IconButtonType;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleItem;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.date.SpiritMaterialTimePicker;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.notifications.client.rpc.NotificationsDBService;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.cldtouser.SpiritUserClientDto;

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
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.html.Div;
import gwt.material.design.client.ui.html.Option;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Composite whose widget tree comes from UiBinder. After construction, callers can ask isEditMode
 * and getUnreadMessageIDs.
 */
public class UserNotificationDB extends Composite {
  /**
   * Used here only for its logger, in the constructor's debug output.
   */
  private ClientFactory clientFactory = GWT.create(ClientFactory.class);
  
  private static UserNotificationUiBinder uiBinder = GWT.create(UserNotificationUiBinder.class);
  interface UserNotificationUiBinder extends UiBinder<IsWidget, UserNotificationDB> {}

  /**
   * Holds one MaterialCollapsible per category. Other methods read its children by index and cast
   * them, so only collapsibles built by this class may be added.
   */
  @UiField protected Div rootPanel = null;
  /**
   * Removed from the page in read mode. In edit mode it holds the single important entry.
   */
  @UiField protected MaterialCollapsible importantCollapsible = null;
  @UiField protected SpiritMaterialCollapsibleItem importantItem = null;
  @UiField protected MaterialCollapsibleBody importantBody = null;
  @UiField protected MaterialLink importantLink = null;
  
  /**
   * Set once in the constructor and never changed. It chooses between edit and read widgets
   * throughout initNotification.
   */
  private boolean isEditMode = false;
  
  /**
   * Passed to NotificationEditRow and openEditor. IMPORTANT hides the date and filter rows and
   * saves through updateImportant. NEW makes the editor's cancel delete the message. EDIT saves
   * through updateMessageText.
   */
  enum EditorMode {
    IMPORTANT,
    NEW,
    EDIT;
  }
  
  /**
   * Prefix removed from organisation OIDs and code keys, so include and exclude lists store only
   * the rest. An OID made of this prefix followed by "42" is stored as "42".
   */
  private static final String noebisOrganisationOIDRoot = "1.2.40.0.10.1.6.1.1.1.";
  
  /**
   * The listener is handed to each read-view row and told when a text is marked read or unread.
   */
  public UserNotificationDB(Document notificationXml, SpiritUserClientDto user, UserNotificationReadListener listener) {
    // Must run before anything else, because initNotification and the helper builders use the
    // bound UiFields.
    initWidget(uiBinder.createAndBindUi(this).asWidget());

    String loginRole = user.getLoginRole();
    // Edit mode holds when the root element's editRoles attribute text contains the login role
    // string.
    isEditMode = notificationXml.getDocumentElement().getAttribute("editRoles").contains(loginRole);
    String application = notificationXml.getDocumentElement().getAttribute("application");
    clientFactory.getLogger().debug("UserNotificationDB loginRole: " + loginRole);
    clientFactory.getLogger().debug("UserNotificationDB application: " + application);
    clientFactory.getLogger().debug("UserNotificationDB isEditMode: " + isEditMode);
    clientFactory.getLogger().debug("UserNotificationDB notificationXml: " + notificationXml);
    // Edit mode goes through two server round trips before any category is built. Read mode fills
    // the panel synchronously and passes null code lists.
    if (isEditMode)
      loadApplicationRoles(application, notificationXml, user, listener);
    else
      initNotification(notificationXml, user, listener, null, null);
  }
  
  /**
   * First step of the edit-mode chain. It asks for the HPDCodes scheme set filtered by the
   * application name and passes the role codes, or null, on to loadOrganisation.
   */
  private void loadApplicationRoles(String application, Document notificationXml, SpiritUserClientDto user, UserNotificationReadListener listener) {
    // Only a response with exactly one scheme set supplies role codes, sorted by display name. On
    // failure the error is logged and the panel is built without role codes.
    EhrRS_ValueSet.Util.getInstance().getSchemeSet( new SchemeSetRq(CSDefinition.HPDCodes, null, new String[] {application}, null, null, null, null),  
        new LoggingCallback<SchemeSetRsp>(new AsyncCallback<SchemeSetRsp>() {  
      @Override
      public void onSuccess(SchemeSetRsp result) {
        List<SchemeSet> sets = result.getSchemeSet();
        if (sets != null && sets.size() == 1) {
          List<CodeObject> codes = sets.get(0).getChilds();
          // Sorts the returned list in place, so role options appear alphabetically in the include
          // and exclude combos.
          codes.sort(new Comparator<CodeObject>() {
            public int compare(CodeObject o1, CodeObject o2) {
              return o1.getDisplay().compareTo(o2.getDisplay());
            }
          });
          loadOrganisation(notificationXml, user, listener, codes);
        } else
          loadOrganisation(notificationXml, user, listener, null);
      }
      @Override
      public void onFailure(Throwable caught) {
        GWT.log("", caught);
        loadOrganisation(notificationXml, user, listener, null);
      }
    }));
  }
  
  /**
   * Second step of the chain. It asks for the FacilityMapping scheme set with an empty filter
   * string. Each of its three branches ends in initNotification, passing the organisation codes or
   * null.
   */
  private void loadOrganisation(Document notificationXml, SpiritUserClientDto user, UserNotificationReadListener listener, List<CodeObject> roleCodes) {
    EhrRS_ValueSet.Util.getInstance().getSchemeSet( new SchemeSetRq(CSDefinition.FacilityMapping, null, new String[] {""}, null, null, null, null),  
        new LoggingCallback<SchemeSetRsp>(new AsyncCallback<SchemeSetRsp>() {
      @Override
      public void onSuccess(SchemeSetRsp result) {
        List<SchemeSet> sets = result.getSchemeSet();
        GWT.log("12345 sets " + sets);
        if (sets != null && sets.size() == 1) {
          List<CodeObject> organisationCodes = sets.get(0).getChilds();
          // A code without a shortcut compares equal to any other code. The combo boxes later skip
          // such codes altogether.
          organisationCodes.sort(new Comparator<CodeObject>() {
            public int compare(CodeObject o1, CodeObject o2) {
              if (o1.getAttrVal("shortcut") == null || o2.getAttrVal("shortcut") == null)
                return 0;
              else
                return o1.getAttrVal("shortcut").compareTo(o2.getAttrVal("shortcut"));
            }
          });
          initNotification(notificationXml, user, listener, roleCodes, organisationCodes);
        } else
          initNotification(notificationXml, user, listener, roleCodes, null);
      }
      @Override
      public void onFailure(Throwable caught) {
        GWT.log("", caught);
        initNotification(notificationXml, user, listener, roleCodes, null);
      }
    }));
  }
  
  /**
   * Builds all visible content. roleCodes and organisationCodes may be null, in which case the
   * edit rows' role or organisation combos start without options.
   */
  private void initNotification(Document notificationXml, SpiritUserClientDto user, UserNotificationReadListener listener, List<CodeObject> roleCodes, List<CodeObject> organisationCodes) {
    String loginRole = user.getLoginRole();
    // The stripped organisation part is what include and exclude lists hold, so it is matched
    // directly against them.
    String loginOrganisationIdPart = user.getLoginOrganisation().getOid().replace(noebisOrganisationOIDRoot, "");
    
    // The user's element is found by the first uid. Its read attribute lists the IDs of texts this
    // user has read, and userRead stays null when the element is missing.
    Element userElement = notificationXml.getElementById(user.getUid()[0]);
    String userRead = null;
    if(userElement != null)
      userRead = userElement.getAttribute("read");
    
    // The important entry is offered only to editors. Only the first important element is used,
    // and its title replaces the link text only when the label is non-empty.
    if (isEditMode) {
      NodeList importantList = notificationXml.getElementsByTagName("important");
      if(importantList != null && importantList.getLength() != 0) {
        Element important = (Element)importantList.item(0);
        String title = important.getAttribute("label");
        if (title != null && !title.isEmpty()) {
          importantLink.setText(title);
        }
        
        createNotificationEditRow(importantBody, important, EditorMode.IMPORTANT, roleCodes, organisationCodes);
        importantItem.expand();
      }
    } else
      importantCollapsible.removeFromParent();
 
    // Each notification element becomes one category collapsible, appended to rootPanel in
    // document order.
    NodeList notificationList = notificationXml.getElementsByTagName("notification");
    // May be null when no element has id "read". It is only passed on to the edit headers.
    Element readElement = notificationXml.getElementById("read");
    if (notificationList != null) {
      for (int i = 0; i < notificationList.getLength(); i++) 
      {       
        Element notification = (Element)notificationList.item(i);
        MaterialCollapsible collapsible = new MaterialCollapsible();
        SpiritMaterialCollapsibleHeader collapsibleHeader = new SpiritMaterialCollapsibleHeader();
        SpiritMaterialCollapsibleItem collapsibleItem = new SpiritMaterialCollapsibleItem();
        MaterialLink link = new MaterialLink();
        MaterialCollapsibleBody collapsibleBody = new MaterialCollapsibleBody();
        // Zero padding lets each row inside the body set its own spacing.
        collapsibleBody.setPadding(0);
        
        String title = notification.getAttribute("label");
        if (title != null && !title.isEmpty()) {
          link.setText(title);
        }
        
        // Editors get a header with reorder, rename, delete and add buttons and one edit row per
        // text. Readers get a plain header with the link and filtered read-only rows.
        if (isEditMode) {
          CollapsibleEditHeader collapsibleEditHeader = new CollapsibleEditHeader(
              collapsible, collapsibleItem, collapsibleBody, link, 
              notification, readElement, roleCodes, organisationCodes);       
          collapsibleItem.add(collapsibleEditHeader);
          collapsibleItem.add(collapsibleBody);
          collapsible.add(collapsibleItem);
          rootPanel.add(collapsible);
          
          createNotificationEditRow(collapsibleBody, notification, EditorMode.EDIT, roleCodes, organisationCodes);
        } else {
          collapsibleItem.add(collapsibleHeader);
          collapsibleItem.add(collapsibleBody);
          collapsible.add(collapsibleItem);
          rootPanel.add(collapsible);
          
          collapsibleHeader.add(link);
          // Each category gets its own fresh badge. createNotificationRow sets its count and
          // visibility and expands or collapses the item, and its return value is not used here.
          createNotificationRow(collapsibleBody, link, collapsibleItem, notification, loginRole, loginOrganisationIdPart, userRead, createBadge(0), listener);
        }
      }
    }
    
    // Index 1 is the first category, because index 0 is the important entry. With exactly one
    // category, index 1 is also the last one, so both of its buttons end up disabled.
    if (isEditMode) {
      if (rootPanel.getWidgetCount() > 1) {
        ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(1)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(false);
        ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(rootPanel.getWidgetCount()-1)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(false);
      }
      
      // Added last, so the categories always sit between the important entry and this entry.
      rootPanel.add(createNewCategorieCollapsible(notificationXml, readElement, roleCodes, organisationCodes));
    }
  }
  
  /**
   * Builds the trailing entry whose header is a text box. Pressing Enter with non-blank text
   * creates a category and then an empty message on the server. The XML and widgets change only
   * after both calls succeed.
   */
  private MaterialCollapsible createNewCategorieCollapsible(Document notificationXml, Element readElement, List<CodeObject> roleCodes, List<CodeObject> organisationCodes) {
    MaterialCollapsible collapsible = new MaterialCollapsible();
    SpiritMaterialCollapsibleHeader collapsibleHeader = new SpiritMaterialCollapsibleHeader();
    SpiritMaterialCollapsibleItem collapsibleItem = new SpiritMaterialCollapsibleItem();
    MaterialTextBox textBox = new MaterialTextBox();
    textBox.setPlaceholder("Neue Kategorie");
    textBox.setMargin(0);
    
    // Stops the click from reaching the collapsible header, so typing into the box does not toggle
    // the item.
    textBox.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        event.stopPropagation();
      }
    });
    
    textBox.addKeyDownHandler(new KeyDownHandler() {
      public void onKeyDown(KeyDownEvent event) {
        // Keys other than Enter are left to the text box. Blank or whitespace-only input does
        // nothing.
        if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
          if (textBox.getText().trim().isEmpty())
            return;
          
          // The root element's id identifies the notification set. The success result is the new
          // category's id.
          NotificationsDBService.Util.getInstance().createCategory(
              notificationXml.getDocumentElement().getAttribute("id"), textBox.getText().trim(), 
              new AsyncCallback<String>() {
                @Override
                public void onSuccess(String result) {
                  // The new element is built here but attached to the document only after
                  // createMessage succeeds. If that call fails, nothing changes in the XML or on
                  // screen.
                  Element newNotification = notificationXml.createElement("notification");
                  newNotification.setAttribute("id", result);
                  newNotification.setAttribute("label", textBox.getText().trim());
                  
                  // Every new category starts with one empty text, whose server id becomes the
                  // text element's id.
                  NotificationsDBService.Util.getInstance().createMessage(result, "",
                      new AsyncCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                          Element newText = notificationXml.createElement("text");
                          newText.setAttribute("id", result);
                          
                          newNotification.appendChild(newText);
                          notificationXml.getDocumentElement().appendChild(newNotification);
                          
                          MaterialCollapsible collapsible = new MaterialCollapsible();
                          SpiritMaterialCollapsibleItem collapsibleItem = new SpiritMaterialCollapsibleItem();
                          MaterialLink link = new MaterialLink();
                          link.setText(textBox.getText().trim());
                          MaterialCollapsibleBody collapsibleBody = new MaterialCollapsibleBody();
                          collapsibleBody.setPadding(0);
                          
                          CollapsibleEditHeader collapsibleEditHeader = new CollapsibleEditHeader(
                              collapsible, collapsibleItem, collapsibleBody, link, 
                              newNotification, readElement, roleCodes, organisationCodes);       
                          collapsibleItem.add(collapsibleEditHeader);
                          collapsibleItem.add(collapsibleBody);
                          collapsible.add(collapsibleItem);
                          // insert before the trailing "new category" entry
                          rootPanel.insert(collapsible, rootPanel.getWidgetCount()-1);
                          
                          // The new category holds exactly one text, so this returns that text's
                          // row in NEW mode.
                          NotificationEditRow newEditRow = createNotificationEditRow(collapsibleBody, newNotification, EditorMode.NEW, roleCodes, organisationCodes);
                          // Refreshes the first and last button states and sends the new category
                          // positions to the server.
                          disableFirstUpLastDown();
                          // Cleared only after the label has been read for the element and the
                          // link. Clearing earlier would give the new category an empty name.
                          textBox.setText("");
                          
                          if (newEditRow != null) {
                            collapsibleBody.add(newEditRow);
                            collapsibleItem.expand();
                            // The editor opens 100 ms after expand() is called. If the user
                            // cancels it in NEW mode, the empty message is deleted again.
                            new Timer() {
                              @Override
                              public void run() {
                                newEditRow.openEditor(EditorMode.NEW);
                              }
                            }.schedule(100);
                            
                          }
                        }
                        @Override
                        public void onFailure(Throwable caught) {
                          GWT.log("", caught);
                        }
                      });
                }
                @Override
                public void onFailure(Throwable caught) {
                  GWT.log("", caught);
                }
              });
        }
      }
    });
    
    collapsibleHeader.add(textBox);
    collapsibleItem.add(collapsibleHeader);
    collapsible.add(collapsibleItem);
    
    return collapsible;
  }

  public boolean isEditMode() {
    return isEditMode;
  }
  
  /**
   * Header of one category in edit mode. Its notification element is what disableFirstUpLastDown
   * reads to build the position map, and initNotification and disableFirstUpLastDown reach it
   * through rootPanel by casting.
   */
  class CollapsibleEditHeader extends SpiritMaterialCollapsibleHeader {
    private Element notification = null;
    private MaterialButton upButton = null;
    private MaterialButton downButton = null;
    
    public CollapsibleEditHeader(MaterialCollapsible collapsible, MaterialCollapsibleItem collapsibleItem, MaterialCollapsibleBody collapsibleBody, MaterialLink link, Element notification, Element readElement, List<CodeObject> roleCcodes, List<CodeObject> organisationCcodes) {
      this.notification = notification;
      
      upButton = createUpButton(collapsible, collapsibleBody, notification);
      upButton.setTooltip("Kategorie eine Ebene hinauf");
      downButton = createDownButton(collapsible, collapsibleBody, notification);
      downButton.setTooltip("Kategorie eine Ebene hinunter");
      MaterialButton editButton = new EditCategoryButton(this, link, notification);
      editButton.setTooltip("Kategorienamen bearbeiten");
      MaterialButton deleteButton = createDeleteButton(collapsible, link, notification); 
      deleteButton.setTooltip("Kategorie komplett löschen");
      MaterialButton addNotificationButton = createAddNotificationButton(collapsibleItem, collapsibleBody, notification, roleCcodes, organisationCcodes);
      addNotificationButton.setTooltip("Neue Benachrichtigung zur Kategorie hinzufügen");
      
      // The four icon buttons take fixed container slots 0 to 3. The link goes into the header
      // itself, and the add button is appended to the container after them.
      addToContainer(upButton, 0);
      addToContainer(downButton, 1);
      addToContainer(editButton, 2);
      addToContainer(deleteButton, 3);
      add(link);
      addToContainer(addNotificationButton);
    }
    
    public Element getNotification() {
      return notification;
    }

    public MaterialButton getUpButton() {
      return upButton;
    }

    public MaterialButton getDownButton() {
      return downButton;
    }
  }
  
  /**
   * Moves a category one place earlier, both in the XML and in rootPanel, then refreshes button
   * states and positions.
   */
  private MaterialButton createUpButton(MaterialCollapsible collapsible, MaterialCollapsibleBody body, Element notification) {
    MaterialButton upButton = new SpiritMaterialIconButton(IconType.KEYBOARD_ARROW_UP, IconButtonType.FILLED);
    upButton.setFloat(Style.Float.RIGHT);
    upButton.setMarginRight(10);
    upButton.setSize(ButtonSize.MEDIUM);
    
    upButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // Keeps the click from also toggling the collapsible item.
        event.stopPropagation();
        Element parentNode = (Element) notification.getParentNode();
        Node previous = null;
        // previous tracks the last element child seen before the match, and the match is
        // reinserted before it. For children A, B, C, clicking C finds B as previous and gives A,
        // C, B.
        for (Node child = parentNode.getFirstChild(); child != null; child = child.getNextSibling()) {  
          if (child.getNodeType() == Node.ELEMENT_NODE) {
            
            // elements are matched by their serialized form
            if ((child+"").equals(notification+"")) {
              parentNode.removeChild(notification);
              parentNode.insertBefore(notification, previous);
            } else
              previous = child;
          }
        }
        
        // Mirrors the XML move in the widget order by reinserting the collapsible one index lower.
        int index = rootPanel.getWidgetIndex(collapsible);
        rootPanel.remove(index);
        rootPanel.insert(collapsible, index-1);
        
        disableFirstUpLastDown();
      }
    });
    
    return upButton;
  }
  
  /**
   * Moves a category one place later. The XML element is inserted before the element two places
   * after it, and rootPanel moves the collapsible one index higher.
   */
  private MaterialButton createDownButton(MaterialCollapsible collapsible, MaterialCollapsibleBody body, Element notification) {
    MaterialButton downButton = new SpiritMaterialIconButton(IconType.KEYBOARD_ARROW_DOWN, IconButtonType.FILLED);
    downButton.setFloat(Style.Float.RIGHT);
    downButton.setMarginRight(10);
    downButton.setSize(ButtonSize.MEDIUM);
    
    downButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        event.stopPropagation();
        Element parentNode = (Element) notification.getParentNode();
        
        // the element two positions after this one; null means append at the end
        Node next2 = null;
        boolean getNext2 = false;
        int next2Counter = 0;
        
        // The counter starts after the match and records the second element that follows. For A,
        // B, C, D, clicking B sets next2 to D, giving A, C, B, D. Clicking C finds only D, so
        // next2 stays null and C is appended, giving A, B, D, C.
        for (Node child = parentNode.getFirstChild(); child != null; child = child.getNextSibling()) {  
          if (child.getNodeType() == Node.ELEMENT_NODE) {
            if (getNext2) {
              next2Counter++;
            }
            
            if (next2Counter == 2)
              next2 = child;
            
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
  
  /**
   * Rename button that swaps the header's link for a text box and back. Its own isEditMode field,
   * not the panel's, tracks which of the two is showing.
   */
  private class EditCategoryButton extends SpiritMaterialIconButton {
    private boolean isEditMode = false;
    
    public EditCategoryButton(CollapsibleEditHeader header, MaterialLink link, Element notification) {
      super(IconType.EDIT, IconButtonType.FILLED);
      
      // Created once and reused for every rename. It starts with the link's text at construction
      // time.
      MaterialTextBox textBox = new MaterialTextBox();
      textBox.setFocus(true);
      textBox.setMargin(0);
      textBox.setText(link.getText());

      textBox.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          event.stopPropagation();
        }
      });
      
      // Enter commits the same way as a second click on the button. A blank entry is ignored and
      // leaves the box open.
      textBox.addKeyDownHandler(new KeyDownHandler() {
        public void onKeyDown(KeyDownEvent event) {
          if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
            if (textBox.getText().trim().isEmpty())
              return;
            
            // The link and the XML label are updated before the server call, so the screen shows
            // the new name even if updateCategory fails, which is only logged.
            link.setText(textBox.getText().trim());
            notification.setAttribute("label", textBox.getText().trim());
            header.add(link);
            textBox.removeFromParent();
            isEditMode = false;
            
            NotificationsDBService.Util.getInstance().updateCategory(notification.getAttribute("id"), textBox.getText().trim(),
                new AsyncCallback<String>() {
                  @Override
                  public void onSuccess(String result) {
                  }
                  @Override
                  public void onFailure(Throwable caught) {
                    GWT.log("", caught);
                  }
                });
          }
        }});
      
      setFloat(Style.Float.RIGHT);
      setMarginRight(10);
      setSize(ButtonSize.MEDIUM);
      
      // The first click enters rename mode and the second commits. The click never reaches the
      // collapsible header.
      addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          event.stopPropagation();
          if (isEditMode) {
            if (textBox.getText().trim().isEmpty())
              return;
            
            link.setText(textBox.getText().trim());
            notification.setAttribute("label", textBox.getText().trim());
            header.add(link);
            textBox.removeFromParent();
            isEditMode = false;
            
            NotificationsDBService.Util.getInstance().updateCategory(notification.getAttribute("id"), textBox.getText().trim(),
                new AsyncCallback<String>() {
                  @Override
                  public void onSuccess(String result) {
                  }
                  @Override
                  public void onFailure(Throwable caught) {
                    GWT.log("", caught);
                  }
                });
          } else {
            // The text box is added before the link is removed, and focus moves to it.
            isEditMode = true;
            header.add(textBox);
            textBox.setFocus(true);
            link.removeFromParent();
          }
        }
      });
    }
  }
  
  /**
   * Deletes a whole category after a confirmation window. Confirming removes the element from the
   * XML and the collapsible from rootPanel, then tells the server.
   */
  private MaterialButton createDeleteButton(MaterialCollapsible collapsible, MaterialLink link, Element notification) {
    MaterialButton deleteButton = new SpiritMaterialIconButton(IconType.DELETE, IconButtonType.FILLED);
    deleteButton.setFloat(Style.Float.RIGHT);
    deleteButton.setMarginRight(10);
    deleteButton.setSize(ButtonSize.MEDIUM);

    deleteButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        event.stopPropagation();
        
        SpiritContextWindow scw = new SpiritContextWindow(IconType.HELP, "Kategorie löschen", IconType.DELETE, null);
        scw.addHeader("Wollen Sie die Kategorie löschen?");
        scw.addButtonDelete(new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            event.stopPropagation();
            
            // The element keeps its id attribute after removal, so the deleteCategory call below
            // can still read it.
            notification.getParentNode().removeChild(notification);
            collapsible.removeFromParent();
            
            NotificationsDBService.Util.getInstance().deleteCategory(notification.getAttribute("id"), new AsyncCallback<String>() {
              @Override
              public void onSuccess(String result) {
              }

              @Override
              public void onFailure(Throwable caught) {
                GWT.log("", caught);
              }
            });
            
            // Runs after the collapsible is gone, so button states and positions are computed
            // without the deleted category.
            disableFirstUpLastDown();
          }}, false, true);
        scw.addButtonCancel(null, true, true);
        scw.open();
      }
    });
    
    return deleteButton;
  }
  
  /**
   * Adds a new text to a category. The server creates the message first, and the returned id is
   * put on a new text element appended to this category.
   */
  private MaterialButton createAddNotificationButton(MaterialCollapsibleItem collapsibleItem, MaterialCollapsibleBody collapsibleBody, Element notification, List<CodeObject> roleCodes, List<CodeObject> organisationCodes) {
    MaterialButton addButton = new SpiritMaterialIconButton(IconType.ADD, IconButtonType.FILLED);
    addButton.setFloat(Style.Float.RIGHT);
    addButton.setMarginRight(10);
    addButton.setSize(ButtonSize.MEDIUM);

    addButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        event.stopPropagation();

        NotificationsDBService.Util.getInstance().createMessage(notification.getAttribute("id"), "",
            new AsyncCallback<String>() {
              @Override
              public void onSuccess(String result) {
                // Created through the owner document, so the new element belongs to the same XML
                // tree as the category.
                Element newText = notification.getOwnerDocument().createElement("text");
                newText.setAttribute("id", result);
                
                notification.appendChild(newText);
                
                // NEW mode means cancelling the editor that opens right after deletes this freshly
                // created message again.
                NotificationEditRow newEditRow = new NotificationEditRow(newText, EditorMode.NEW, roleCodes, organisationCodes);
                collapsibleBody.add(newEditRow);
                collapsibleItem.expand();
                newEditRow.openEditor(EditorMode.NEW);
              }
              @Override
              public void onFailure(Throwable caught) {
                GWT.log("", caught);
              }
            });
        
      }
    });

    return addButton;
  }
  
  /**
   * Read-view builder for one category. It adds a NotificationRow for each text that passes the
   * content, filter and time checks, counts the unread ones, and returns that count.
   */
  private int createNotificationRow(MaterialCollapsibleBody body, MaterialLink link, SpiritMaterialCollapsibleItem item, Element notificationElement, String loginRole, String loginOrganisationIDPart, String readIDs, MaterialBadge unreadBagde, UserNotificationReadListener listener) {
    int unreadCounter = 0;
    // getElementsByTagName returns all text descendants of this category, in document order.
    NodeList textList = notificationElement.getElementsByTagName("text");
    if (textList != null && textList.getLength() > 0) {
      for (int i = 0; i < textList.getLength(); i++) 
      {
        boolean isRead = false;
        Element textElement = (Element)textList.item(i);     
        // Texts without a child node, or whose first child has no value or an empty one, are never
        // shown.
        if (textElement != null && textElement.getFirstChild() == null)
          continue;
        
        if (textElement.getFirstChild().getNodeValue() == null || textElement.getFirstChild().getNodeValue().isEmpty())
          continue;
        
        String start = textElement.getAttribute("start");
        String end = textElement.getAttribute("end");
        String include = textElement.getAttribute("include");
        String exclude = textElement.getAttribute("exclude");
        // Exclusions are checked before inclusions. Roles and organisations share one include list
        // and one exclude list, and each must match a whole ";"-terminated entry. A non-empty
        // include list must contain both the role and the organisation part. For example, include
        // "R1;" with role R1 and organisation part "42" still hides the text, because "42" is not
        // in the list.
        if (exclude != null && !exclude.isEmpty() && containsEntry(exclude, loginRole)) {
          continue;
        }
        if (include != null && !include.isEmpty() && !containsEntry(include, loginRole)) {
          continue;
        }
        if (exclude != null && !exclude.isEmpty() && containsEntry(exclude, loginOrganisationIDPart)) {
          continue;
        }
        if (include != null && !include.isEmpty() && !containsEntry(include, loginOrganisationIDPart)) {
          continue;
        }

        // Start and end are compared with the current moment. A text is shown only from its start
        // and up to its end, and an empty attribute leaves that side open.
        Date now = new Date();
        
        if (start != null && !start.isEmpty()) {
          Date startDate = DateTimeFormater.parseDateString(start);
          if (startDate.after(now)) {
            continue;
          }
        }
        
        if (end != null && !end.isEmpty()) {
          Date endDate = DateTimeFormater.parseDateString(end);
          if (endDate.before(now)) {
            continue;
          }
        }
        
        // A shown text counts as read when the user's read attribute contains its id. Hidden texts
        // never add to the unread count.
        String id = textElement.getAttribute("id");
        if (id != null) {
          if (readIDs != null && readIDs.contains(id))
            isRead = true;
          else
            unreadCounter++;
        }
        
        // Every row shares the category's badge, so ticking a checkbox changes the one count shown
        // on the link.
        body.add(new NotificationRow(textElement, isRead, unreadBagde, listener));
      }
    }
    
    // The badge is moved into the link before its text is set. A count of zero hides it and
    // collapses the item, and any unread text expands it.
    link.add(unreadBagde);
    unreadBagde.setText(""+unreadCounter);

    if (unreadCounter > 0) {
      unreadBagde.setVisible(true);
      item.expand();
    } else {
      unreadBagde.setVisible(false);
      item.collapse();
    }
    
    return unreadCounter;
  }
  
  /**
   * Uses only the element's first child value. A missing child or a null value yields an empty
   * string, and SimpleHtmlSanitizer keeps only its basic allowed tags.
   */
  private static SafeHtml notificationHtml(Element element) {
    String text = "";
    if (element != null && element.getFirstChild() != null && element.getFirstChild().getNodeValue() != null)
      text = element.getFirstChild().getNodeValue();
    return SimpleHtmlSanitizer.sanitizeHtml(text);
  }
  
  /**
   * True when the ";"-terminated list holds the key as a whole entry.
   */
  static boolean containsEntry(String list, String key) {
    // Prefixing ";" lets the first entry match too. For list "R1;R2;", key "R2" gives ";R1;R2;"
    // containing ";R2;", so true. Key "R" looks for ";R;" and gives false.
    return (";" + list).contains(";" + key + ";");
  }
  
  /**
   * Removes the HTML widget's wrapper div and its own closing tag, keeping any inner div blocks.
   */
  static String stripWrapperDiv(String html) {
    // For the input <div class="gwt-HTML"><b>x</b></div> this returns <b>x</b>. Because the last
    // closing div is cut, an inner div earlier in the string survives. Input without the wrapper,
    // or whose last closing div comes before the wrapper ends, is returned unchanged.
    String open = "<div class=\"gwt-HTML\">";
    int start = html.indexOf(open);
    int end = html.lastIndexOf("</div>");
    if (start < 0 || end < start + open.length())
      return html;
    return html.substring(0, start) + html.substring(start + open.length(), end) + html.substring(end + "</div>".length());
  }
  
  /**
   * The count passed in is only the starting text. createNotificationRow replaces it and sets
   * visibility.
   */
  private MaterialBadge createBadge(int unreadCounter) {
    MaterialBadge badge = new MaterialBadge(""+unreadCounter);
    badge.setTextColor(Color.WHITE);
    badge.setFloat(Style.Float.RIGHT);
    badge.setMarginTop(10);
    badge.setLayoutPosition(Style.Position.STATIC);
    
    return badge;
  }
  
  /**
   * Read-only row for one text, with a read checkbox and the sanitized text.
   */
  class NotificationRow extends MaterialRow {
    private Element notificationElement = null;
    private MaterialCheckBox readCheckBox = null;
    
    public NotificationRow(Element notificationElement, boolean isRead, MaterialBadge unreadBagde, UserNotificationReadListener listener) {
      setPadding(10);
      setDisplay(Display.FLEX);

      this.notificationElement = notificationElement;
      
      String id = notificationElement.getAttribute("id");
      
      MaterialColumn readCheckColumn = new MaterialColumn();
      
      MaterialColumn infoColumn = new MaterialColumn();
      infoColumn.setWidth("100%");
      
      readCheckBox = new MaterialCheckBox();
      readCheckBox.setValue(isRead);
      readCheckBox.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          // getValue already holds the new state when the click handler runs. Ticking reports read
          // and lowers the badge, hiding it at 0. Unticking reports unread and raises it, showing
          // it again at 1. For example, a badge of 1 ticked becomes 0 and is hidden.
          if (readCheckBox.getValue()) {
            listener.read(id);
            String count = unreadBagde.getText();
            if (count != null) {
              int newCount = new Integer(count)-1;
              unreadBagde.setText(""+newCount);
              if (newCount == 0)
                unreadBagde.setVisible(false);
            }
          } else {
            listener.unread(id);
            String count = unreadBagde.getText();
            if (count != null) {
              int newCount = new Integer(count)+1;
              unreadBagde.setText(""+newCount);
              if (newCount == 1)
                unreadBagde.setVisible(true);
            }
          }
        }
      });
      
      readCheckColumn.add(readCheckBox);
      
      Div notificationText = new Div();
      notificationText.clear();
      
      notificationText.add(new HTML(notificationHtml(notificationElement)));
      infoColumn.add(notificationText);

      add(readCheckColumn);
      add(infoColumn);
    }
    
    /**
     * Queried by getUnreadMessageIDs. It reflects the checkbox as the user left it, not the stored
     * read list.
     */
    public boolean isUnread() {
      return !readCheckBox.getValue();
    }
    
    public String getMessageID() {
      return notificationElement.getAttribute("id");
    }
  }

  
  /**
   * Adds one edit row per text descendant to the body. It returns the last row added, or null when
   * the element has no text. Callers rely on this to open the editor for a freshly created single
   * text.
   */
  private NotificationEditRow createNotificationEditRow(MaterialCollapsibleBody body, Element notificationElement, EditorMode editorMode, List<CodeObject> roleCodes, List<CodeObject> organisationCodes) {
   NodeList textList = notificationElement.getElementsByTagName("text");
    if (textList != null && textList.getLength() > 0) 
    {
      NotificationEditRow newNotification = null;
      for (int i = 0; i < textList.getLength(); i++) 
      {
        newNotification = new NotificationEditRow((Element)textList.item(i), editorMode, roleCodes, organisationCodes);
        body.add(newNotification);
      }
      return newNotification;
    }
    
    return null;
  }
  
  /**
   * Edit row for one text. It holds the start/include and end/exclude rows, hidden for the
   * important entry, and editorRow with the buttons and the shown text. Each change writes to the
   * element and to the server.
   */
  class NotificationEditRow extends MaterialRow {
    private Element notificationElement = null;
    private MaterialRow editorRow = null;
    private MaterialCheckBox editCheckBox = null;
    private Div notificationText = null;
    
    /**
     * Icon added to editorRow while the unread flag is set on this row. isUnreadSet records
     * whether it is showing.
     */
    private MaterialIcon unread = new MaterialIcon(IconType.VISIBILITY_OFF);
    private boolean isUnreadSet = false;
    
    public NotificationEditRow(Element notificationElement, EditorMode editorMode, List<CodeObject> roleCodes, List<CodeObject> organisationCodes) {
      setPadding(10);
      
      this.notificationElement = notificationElement;
      
      MaterialColumn readCheckColumn = new MaterialColumn();
      readCheckColumn.setMarginBottom(5);
      
      MaterialColumn infoColumn = new MaterialColumn();
      infoColumn.setPadding(10);
      infoColumn.setWidth("100%");
      infoColumn.setBackgroundColor(Color.GREY_LIGHTEN_2);
      
      notificationText = new Div();
      notificationText.clear();
      notificationText.setDisplay(Display.INLINE_BLOCK);
      
      HTML html = new HTML(notificationHtml(notificationElement));
      
      notificationText.add(html);
      infoColumn.add(notificationText);
      
      SpiritMaterialIconButton editNotification = new SpiritMaterialIconButton(IconType.EDIT, IconButtonType.FILLED);
      editNotification.setTooltip("Benachrichtigung bearbeiten");
      editNotification.setMarginRight(10);
      editNotification.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          // NEW rows reopen as EDIT, so cancelling a later edit no longer deletes the message. The
          // important entry always stays IMPORTANT.
          openEditor(editorMode.equals(EditorMode.IMPORTANT) ? EditorMode.IMPORTANT : EditorMode.EDIT);
        }
      });
      
      SpiritMaterialIconButton deleteNotification = new SpiritMaterialIconButton(IconType.DELETE, IconButtonType.FILLED);
      if (editorMode.equals(EditorMode.IMPORTANT))
        deleteNotification.setTooltip("Text löschen");
      else
        deleteNotification.setTooltip("Gesamte Benachrichtigung löschen");
      deleteNotification.setMarginRight(10);
      deleteNotification.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          event.stopPropagation();
          
          SpiritContextWindow scw = new SpiritContextWindow(IconType.HELP, "Benachrichtigung löschen", IconType.DELETE, null);
          if (editorMode.equals(EditorMode.IMPORTANT))
            scw.addHeader("Wollen Sie den Text löschen?");
          else
            scw.addHeader("Wollen Sie diese Benachrichtigung löschen?");
          scw.addButtonDelete(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {             
              // For the important entry only the text is emptied and saved as an empty string, and
              // the row stays. For any other text the element and row are removed and the server
              // message is deleted.
              if (editorMode.equals(EditorMode.IMPORTANT)) {
                if (notificationElement.getFirstChild() != null)
                  notificationElement.getFirstChild().setNodeValue("");
                
                notificationText.clear();
                
                NotificationsDBService.Util.getInstance().updateImportant("", new AsyncCallback<String>() {
                  @Override
                  public void onSuccess(String result) {
                  }
                  @Override
                  public void onFailure(Throwable caught) {
                    GWT.log("", caught);
                  }
                });
              } else {
                // The detached element keeps its id attribute, so deleteMessage below still
                // receives the right id.
                getNotificationElement().getParentNode().removeChild(getNotificationElement());
                
                removeFromParent();
                
                NotificationsDBService.Util.getInstance().deleteMessage(getNotificationElement().getAttribute("id"), new AsyncCallback<String>() {
                  @Override
                  public void onSuccess(String result) {
                  }

                  @Override
                  public void onFailure(Throwable caught) {
                    GWT.log("", caught);
                  }
                });
              }
            }
          }, false, true);
          scw.addButtonCancel(null, true, true);
          scw.open();
        }
      });

      SpiritMaterialIconButton unreadNotification = new SpiritMaterialIconButton(IconType.VISIBILITY_OFF, IconButtonType.FILLED);
      unreadNotification.setTooltip("Diese Benachrichtigung bei allen Nutzern auf ungelsen setzen");
      unreadNotification.setMarginRight(10);
      unreadNotification.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          unread();
        }
      });
      
      readCheckColumn.add(editNotification);
      readCheckColumn.add(deleteNotification);
      // The important entry has no unread button, since it has no per-user read state here.
      if (!editorMode.equals(EditorMode.IMPORTANT))
        readCheckColumn.add(unreadNotification);
      
      MaterialRow rowStartDate = new MaterialRow();
      rowStartDate.setPaddingTop(10);
      rowStartDate.setMarginBottom(0);
      rowStartDate.setDisplay(Display.FLEX);
      rowStartDate.setBorderTop("2px double black");

      SpiritMaterialDatePicker datePickerStart = new SpiritMaterialDatePicker();
      datePickerStart.setLabel("Start");
      datePickerStart.setMinWidth("150px");
      datePickerStart.setPadding(5);
      
      SpiritMaterialTimePicker timePickerStart = new SpiritMaterialTimePicker();
      timePickerStart.setHour24(true);
      timePickerStart.setPlaceholder("Zeitpunkt");
      timePickerStart.setMinWidth("150px");
      timePickerStart.setPadding(5);
      
      // Both pickers are filled from the same stored start value, one taking its date and the
      // other its time.
      if (notificationElement.getAttribute("start") != null && !notificationElement.getAttribute("start").isEmpty()) {
        datePickerStart.setDate(DateTimeFormater.parseDateString(notificationElement.getAttribute("start")));
        timePickerStart.setValue(DateTimeFormater.parseDateString(notificationElement.getAttribute("start")));
      }
      
      // Combines the picked date with the time picker's time, or 000000 when no time is set, into
      // a yyyyMMddHHmmss attribute. A time of 08:30:00 gives a value ending in 083000. Clearing
      // the date empties the attribute and sends a null start.
      datePickerStart.addValueChangeHandler(new ValueChangeHandler<Date>() {
        @Override
        public void onValueChange(ValueChangeEvent<Date> event) {
          String startDate, startTime;
          Date start = null;
          if (event != null && event.getValue() != null) {
            startDate = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(event.getValue());
            
            startTime = "000000";
            if (timePickerStart != null && timePickerStart.getValue() != null)
              startTime = DateTimeFormater.getDateTimeFormatForPattern("HHmmss").format(timePickerStart.getValue());

            notificationElement.setAttribute("start", startDate + startTime);
            start = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMddHHmmss").parse(startDate + startTime);
          } else
            notificationElement.setAttribute("start", "");

          NotificationsDBService.Util.getInstance().updateMessageStart(notificationElement.getAttribute("id"), start, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }
            @Override
            public void onFailure(Throwable caught) {
              GWT.log("", caught);
            }
          });
        }
      });
      rowStartDate.add(datePickerStart);

      // Without a date in the date picker, the start is cleared and null is sent, whatever time
      // was chosen. With a date, the chosen time is appended, or 000000 when the time is cleared.
      timePickerStart.addValueChangeHandler(new ValueChangeHandler<Date>() {
        @Override
        public void onValueChange(ValueChangeEvent<Date> event) {
          Date start = null;
          if (datePickerStart.getValue() == null) {
            String startDate = null;
            String startTime = "000000";
            if (datePickerStart != null && datePickerStart.getValue() != null)
              startDate = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(datePickerStart.getValue());
            if (startDate == null)
              notificationElement.setAttribute("start", "");
            else {
              notificationElement.setAttribute("start", startDate + startTime);
              start = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMddHHmmss").parse(startDate + startTime);
            }
          } else {
            String startDate = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(datePickerStart.getValue());
            if (datePickerStart != null && datePickerStart.getValue() != null)
              startDate = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(datePickerStart.getValue());
            
            String startTime = "000000";
            if (event.getValue() != null)
              startTime = DateTimeFormater.getDateTimeFormatForPattern("HHmmss").format(event.getValue());
            
            notificationElement.setAttribute("start", startDate + startTime);
            start = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMddHHmmss").parse(startDate + startTime);
          }
          
          NotificationsDBService.Util.getInstance().updateMessageStart(notificationElement.getAttribute("id"), start, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }
            @Override
            
            public void onFailure(Throwable caught) {
              GWT.log("", caught);
            }
          });
        }
      });
      rowStartDate.add(timePickerStart);

      // Role options are preselected when the include attribute contains the role key followed by
      // ";".
      SpiritMaterialComboBox<CodeObject> includeRole = new SpiritMaterialComboBox<>();
      includeRole.setMultiple(true);
      if (roleCodes != null && roleCodes.size() != 0) {
        String includeRoles = notificationElement.getAttribute("include"); 
        for (CodeObject code : roleCodes) {
          Option option = includeRole.addItem(code.getDisplay(), code);
          if (includeRoles != null && includeRoles.contains(code.getKey()+";"))
            option.setSelected(true);
        }
      }
      includeRole.setLabel("Exklusiv für Rolle");
      includeRole.setWidth("100%");
      includeRole.setPadding(5);
      
      // Only organisation codes with a shortcut get an option, labelled by that shortcut. They are
      // matched against include by key with the OID prefix stripped.
      SpiritMaterialComboBox<CodeObject> includeOrganisation = new SpiritMaterialComboBox<>();
      includeOrganisation.setMultiple(true);
      if (organisationCodes != null && organisationCodes.size() != 0) {
        String includeOrganisations = notificationElement.getAttribute("include");
        for (CodeObject code : organisationCodes) {
          if (code.getAttrVal("shortcut") != null) {
            Option option = includeOrganisation.addItem(code.getAttrVal("shortcut"), code);
            if (includeOrganisations != null && includeOrganisations.contains(code.getKey().replace(noebisOrganisationOIDRoot, "")+";"))
              option.setSelected(true);
          }
        }
      }
      includeOrganisation.setLabel("Exklusiv für Standort");
      includeOrganisation.setWidth("100%");
      includeOrganisation.setPadding(5);
      
      // The include attribute is rebuilt from both combos: role keys first, then stripped
      // organisation keys, each followed by ";", such as "R1;42;". That is the shared list the
      // read view tests with containsEntry. Both combos' handlers build the same value.
      includeRole.addValueChangeHandler(new ValueChangeHandler<List<CodeObject>>() {
            @Override
            public void onValueChange(ValueChangeEvent<List<CodeObject>> event) {
              String include = ""; 
              for (CodeObject code : includeRole.getSelectedValues()) {
                include += code.getKey() + ";";
              }
              
              for (CodeObject code : includeOrganisation.getSelectedValues()) {
                include += code.getKey().replace(noebisOrganisationOIDRoot, "")  + ";";
              }
              
              notificationElement.setAttribute("include", include);
              
              NotificationsDBService.Util.getInstance().updateMessageInclude(notificationElement.getAttribute("id"), include, 
                  new AsyncCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }
                    @Override
                    public void onFailure(Throwable caught) {
                      GWT.log("", caught);
                    }
                  });
            }
          });
      rowStartDate.add(includeRole);
      
      includeOrganisation.addValueChangeHandler(new ValueChangeHandler<List<CodeObject>>() {
            @Override
            public void onValueChange(ValueChangeEvent<List<CodeObject>> event) {
              String include = ""; 
              for (CodeObject code : includeRole.getSelectedValues()) {
                include += code.getKey() + ";";
              }
              
              for (CodeObject code : includeOrganisation.getSelectedValues()) {
                include += code.getKey().replace(noebisOrganisationOIDRoot, "")  + ";";
              }
              
              notificationElement.setAttribute("include", include);
              
              NotificationsDBService.Util.getInstance().updateMessageInclude(notificationElement.getAttribute("id"), include, 
                  new AsyncCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }
                    @Override
                    public void onFailure(Throwable caught) {
                      GWT.log("", caught);
                    }
                  });
            }
          });
      rowStartDate.add(includeOrganisation);
      
      // The important entry gets neither date nor filter controls.
      if (!editorMode.equals(EditorMode.IMPORTANT))
        add(rowStartDate);
  
      MaterialRow rowEndDate = new MaterialRow();
      rowEndDate.setMarginBottom(0);
      rowEndDate.setDisplay(Display.FLEX);

      SpiritMaterialDatePicker datePickerEnd = new SpiritMaterialDatePicker();
      datePickerEnd.setLabel("Ende");
      datePickerEnd.setMinWidth("150px");
      datePickerEnd.setPadding(5);
      
      SpiritMaterialTimePicker timePickerEnd = new SpiritMaterialTimePicker();
      timePickerEnd.setHour24(true);
      timePickerEnd.setPlaceholder("Zeitpunkt");
      timePickerEnd.setMinWidth("150px");
      timePickerEnd.setPadding(5);
      
      if (notificationElement.getAttribute("end") != null && !notificationElement.getAttribute("end").isEmpty()) {
        datePickerEnd.setDate(DateTimeFormater.parseDateString(notificationElement.getAttribute("end")));
        timePickerEnd.setValue(DateTimeFormater.parseDateString(notificationElement.getAttribute("end")));
      }
      
      // The default time 235959 makes a date without a time cover the whole day up to its last
      // second. Clearing the date empties the attribute and sends a null end.
      datePickerEnd.addValueChangeHandler(new ValueChangeHandler<Date>() {
        @Override
        public void onValueChange(ValueChangeEvent<Date> event) {
          String endDate, endTime;
          Date end = null;
          if (event != null && event.getValue() != null) {
            endDate = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(event.getValue());
            
            endTime = "235959";
            if (timePickerEnd != null && timePickerEnd.getValue() != null)
              endTime = DateTimeFormater.getDateTimeFormatForPattern("HHmmss").format(timePickerEnd.getValue());
            
            notificationElement.setAttribute("end", endDate + endTime);
            end = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMddHHmmss").parse(endDate + endTime);
          } else
            notificationElement.setAttribute("end", "");

          NotificationsDBService.Util.getInstance().updateMessageEnd(notificationElement.getAttribute("id"), end, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }
            @Override
            public void onFailure(Throwable caught) {
              GWT.log("", caught);
            }
          });
        }
      });
      rowEndDate.add(datePickerEnd);
      
      // With a time set, the date comes from the date picker when one is chosen, and otherwise
      // from the time value's own date part. With the time cleared, a chosen date ends at 235959;
      // with no date, the end is cleared and null is sent.
      timePickerEnd.addValueChangeHandler(new ValueChangeHandler<Date>() {
        @Override
        public void onValueChange(ValueChangeEvent<Date> event) {
          Date end = null;
          if (event != null && event.getValue() != null) {
            String endDate = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(event.getValue());
            if (datePickerEnd != null && datePickerEnd.getValue() != null)
              endDate = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(datePickerEnd.getValue());
            
            String endTime = "235959";
            if (event.getValue() != null)
              endTime = DateTimeFormater.getDateTimeFormatForPattern("HHmmss").format(event.getValue());
            
            notificationElement.setAttribute("end", endDate + endTime);
            end = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMddHHmmss").parse(endDate + endTime);
          } else {
            String endDate = null;
            String endTime = "235959";
            if (datePickerEnd != null && datePickerEnd.getValue() != null)
              endDate = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMdd").format(datePickerEnd.getValue());
            if (endDate == null)
              notificationElement.setAttribute("end", "");
            else {    
              notificationElement.setAttribute("end", endDate + endTime);
              end = DateTimeFormater.getDateTimeFormatForPattern("yyyyMMddHHmmss").parse(endDate + endTime);
            }
          }
          
          NotificationsDBService.Util.getInstance().updateMessageEnd(notificationElement.getAttribute("id"), end, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }
            @Override
            public void onFailure(Throwable caught) {
              GWT.log("", caught);
            }
          });
        }
      });
      rowEndDate.add(timePickerEnd);

      // Exclude options mirror the include ones, preselected from the exclude attribute with the
      // same key-plus-";" test.
      SpiritMaterialComboBox<CodeObject> excludeRole = new SpiritMaterialComboBox<>();
      excludeRole.setMultiple(true);
      if (roleCodes != null && roleCodes.size() != 0) {
        String excludeRoles = notificationElement.getAttribute("exclude");
        
        for (CodeObject code : roleCodes) {
          Option option = excludeRole.addItem(code.getDisplay(), code);
          if (excludeRoles != null && excludeRoles.contains(code.getKey()+";"))
            option.setSelected(true);
        }
      }
      excludeRole.setLabel("Ausschließen von Rolle");
      excludeRole.setWidth("100%");
      excludeRole.setPadding(5);
      
      SpiritMaterialComboBox<CodeObject> excludeOrganisation = new SpiritMaterialComboBox<>();
      excludeOrganisation.setMultiple(true);
      if (organisationCodes != null && organisationCodes.size() != 0) {
        String excludeOrganisations = notificationElement.getAttribute("exclude");
        
        for (CodeObject code : organisationCodes) {
          if (code.getAttrVal("shortcut") != null) {
            Option option = excludeOrganisation.addItem(code.getAttrVal("shortcut"), code);
            if (excludeOrganisations != null && excludeOrganisations.contains(code.getKey().replace(noebisOrganisationOIDRoot, "")+";"))
              option.setSelected(true);
          }
        }
      }
      excludeOrganisation.setLabel("Ausschließen von Standort");
      excludeOrganisation.setWidth("100%");
      excludeOrganisation.setPadding(5);
      
      excludeRole.addValueChangeHandler(new ValueChangeHandler<List<CodeObject>>() {
            @Override
            public void onValueChange(ValueChangeEvent<List<CodeObject>> event) {
              // Rebuilt from both exclude combos in the same role-then-organisation order as
              // include. The read view checks these entries before the include list.
              String exclude = ""; 
              for (CodeObject code : excludeRole.getSelectedValues()) {
                exclude += code.getKey() + ";";
              }
              
              for (CodeObject code : excludeOrganisation.getSelectedValues()) {
                exclude += code.getKey().replace(noebisOrganisationOIDRoot, "")  + ";";
              }
              
              notificationElement.setAttribute("exclude", exclude);
              
              NotificationsDBService.Util.getInstance().updateMessageExclude(notificationElement.getAttribute("id"), exclude, 
                  new AsyncCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }
                    @Override
                    public void onFailure(Throwable caught) {
                      GWT.log("", caught);
                    }
                  });
            }
          });
      rowEndDate.add(excludeRole);
      
      excludeOrganisation.addValueChangeHandler(new ValueChangeHandler<List<CodeObject>>() {
        @Override
        public void onValueChange(ValueChangeEvent<List<CodeObject>> event) {
          String exclude = "";
          for (CodeObject code : excludeRole.getSelectedValues()) {
            exclude += code.getKey() + ";";
          }
          
          for (CodeObject code : excludeOrganisation.getSelectedValues()) {
            exclude += code.getKey().replace(noebisOrganisationOIDRoot, "")  + ";";
          }
          
          notificationElement.setAttribute("exclude", exclude);
          
          NotificationsDBService.Util.getInstance().updateMessageExclude(notificationElement.getAttribute("id"), exclude, 
              new AsyncCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }
                @Override
                public void onFailure(Throwable caught) {
                  GWT.log("", caught);
                }
              });
        }
      });
      rowEndDate.add(excludeOrganisation);
      
      // Like the start row, hidden for the important entry.
      if (!editorMode.equals(EditorMode.IMPORTANT))
        add(rowEndDate);

      // Added last, so it sits below the date rows. unread() adds or removes its icon here.
      editorRow = new MaterialRow();
      editorRow.setMarginBottom(0);
      editorRow.add(readCheckColumn);
      editorRow.add(infoColumn);
      add(editorRow);
    }
    
    /**
     * Opens a rich-text window preloaded with the row's current HTML. Apply writes the text into
     * the element, shows it sanitized and saves it according to mode. Any exception while building
     * the window is logged and nothing opens.
     */
    public void openEditor(EditorMode mode) {
      try {
        MaterialRichEditor richEditor = new MaterialRichEditor("Texteingabe");
        // The inner HTML includes the HTML widget's own div with style name gwt-HTML.
        // stripWrapperDiv removes that div again on apply.
        richEditor.setHTML(notificationText.getElement().getInnerHTML());    
        
        SpiritContextWindow scw = new SpiritContextWindow(IconType.EDIT, "Benachrichtigung", null, richEditor);
        scw.addButtonApply(new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            String html = richEditor.getHTML();
            // strip the wrapper div that the HTML widget adds
            String htmlGwtSanitized = stripWrapperDiv(html);
            // The first child is taken as the text holder. An element with no child gets a new
            // text node appended.
            if (notificationElement.getFirstChild() != null) {
              notificationElement.getFirstChild().setNodeValue(htmlGwtSanitized);
            } else {
              notificationElement.appendChild(notificationElement.getOwnerDocument().createTextNode(htmlGwtSanitized));
            }              
            notificationText.clear();
            notificationText.add(new HTML(SimpleHtmlSanitizer.sanitizeHtml(htmlGwtSanitized != null ? htmlGwtSanitized : "")));
            // NEW and EDIT save the message text by id. IMPORTANT saves the single important text,
            // which has no id in the call.
            if (mode.equals(EditorMode.NEW) || mode.equals(EditorMode.EDIT)) {
              NotificationsDBService.Util.getInstance().updateMessageText(notificationElement.getAttribute("id"), htmlGwtSanitized, 
                  new AsyncCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }
                    @Override
                    public void onFailure(Throwable caught) {
                      GWT.log("", caught);
                    }
                });
            } else if (mode.equals(EditorMode.IMPORTANT)) {
              NotificationsDBService.Util.getInstance().updateImportant(htmlGwtSanitized, new AsyncCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }
                @Override
                public void onFailure(Throwable caught) {
                  GWT.log("", caught);
                }
              });
            }
          }
        }, false, true);
        scw.addButtonCancel(new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            // Only a NEW row is removed on cancel, together with its XML element and the server
            // message created just before the editor opened.
            if (mode.equals(EditorMode.NEW)) {
              getNotificationElement().getParentNode().removeChild(getNotificationElement());
              removeFromParent();
              NotificationsDBService.Util.getInstance().deleteMessage(getNotificationElement().getAttribute("id"), new AsyncCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }
                @Override
                public void onFailure(Throwable caught) {
                  GWT.log("", caught);
                }
              });                      
            }
          }
        }, true, true);
        scw.setWidth("75%");
        scw.open();
      } catch (Exception e) {
        GWT.log("", e);
      }
    }
    
    public boolean isSelected() {
      return editCheckBox.getValue();
    }
    
    public Element getNotificationElement() {
      return notificationElement;
    }

    /**
     * Toggles the unread marker. Turning it on adds the icon and asks the server to mark the text
     * unread for all users. Turning it off only removes the icon, without a server call. It
     * returns the new flag.
     */
    public boolean unread() {
      if (isUnreadSet)
        editorRow.remove(unread);
      else {
        editorRow.add(unread);
        NotificationsDBService.Util.getInstance().unreadNotification(getNotificationElement().getAttribute("id"), new AsyncCallback<String>() {
          @Override
          public void onSuccess(String result) {
          }
          @Override
          public void onFailure(Throwable caught) {
            GWT.log("", caught);
          }
        });
      }
      
      isUnreadSet = !isUnreadSet;
      return isUnreadSet;
    }
  }
  
  // rootPanel holds the important entry first and the "new category" entry last; categories lie in between
  private void disableFirstUpLastDown() {
    // Categories occupy indices 1 to count-2. With one category both of its buttons are off.
    // Otherwise the first has up off, the last has down off, and the rest have both on. For count
    // 5, indices 1 to 3 are categories.
    int count = rootPanel.getWidgetCount();
    if (count - 2 == 1) {
      ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(1)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(false);
      ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(1)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(false);
    } else {
      for (int i = 1; i < count-1; i++) {
        if (i == 1) {
          ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(false);
          ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(true);
        } else if (i == count-2) {              
          ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(true);
          ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(false);
        } else {
          ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getUpButton().setEnabled(true);
          ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getDownButton().setEnabled(true);
        }
      }
    }
    
    // Maps each category id to its rootPanel index, so positions start at 1 because index 0 is the
    // important entry. With no categories the map is empty but is still sent.
    HashMap<String, String> map = new HashMap<>();
    for (int i = 1; i < count-1; i++) {
      Element notification = ((CollapsibleEditHeader)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(0)).getNotification();
      String categoryID = notification.getAttribute("id");
      map.put(categoryID, ""+i);
    }
    
    NotificationsDBService.Util.getInstance().updateCategoryPosition(map, new AsyncCallback<String>() {
      @Override
      public void onSuccess(String result) {
      }
      @Override
      public void onFailure(Throwable caught) {
        GWT.log("", caught);
      }
    });
  }
  
  /**
   * Walks every collapsible in rootPanel, takes the body at index 1 of its first item, and
   * collects the ids of rows whose checkbox is unticked. The casts fit the read view, where every
   * body row is a NotificationRow.
   */
  public List<String> getUnreadMessageIDs() {
    int count = rootPanel.getWidgetCount();
    List<String> unreadMessageIDs = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      MaterialCollapsibleBody body = (MaterialCollapsibleBody)((MaterialCollapsibleItem)((MaterialCollapsible)rootPanel.getWidget(i)).getWidget(0)).getWidget(1);
      if (body != null) {
        for (int x = 0; x < body.getWidgetCount(); x++) {
          NotificationRow notificationRow = (NotificationRow)body.getWidget(x);
          if (notificationRow.isUnread())
            unreadMessageIDs.add(notificationRow.getMessageID());
        }
      }
    }
    
    return unreadMessageIDs;
  }
}
