/*
 * An abstract user menu built on SpiritMaterialPersonDropDown that asks the event bus for the
 * current user and language and fills itself in from the replies. The constructor registers a user
 * handler bound to this widget, answers version info requests with the cached server version, and
 * can add organisation and role labels. It then fires a UserRequestEvent and builds the menu.
 * initUserDropDown adds the language chooser, a logout link and a version entry loaded
 * asynchronously from VersionRequestService. Subclasses supply onLogout and
 * provideLanguageToServer; the latter runs on every language provide or change event that has
 * properties.
 */
package com.lanbelor.gwt.material.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.gwt.buildversion.client.VersionRequestService;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.events.user.UserProvideEvent;
import com.lanbelor.gwt.events.user.UserProvideEventHandler;
import com.lanbelor.gwt.events.user.UserRequestEvent;
import com.lanbelor.gwt.material.language.SpiritMaterialMenuLanguageChooser;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.base.HasNoSideNavSelection;
import gwt.material.design.client.constants.IconPosition;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.ListItem;

public abstract class SpiritMaterialUserDropDown extends SpiritMaterialPersonDropDown implements HasNoSideNavSelection {

	/**
	 * This is created only when showOrganisationName is true; otherwise it stays null and
	 * setOrganisationName does nothing.
	 */
	protected Label			labelOrganisationName	= null;
	
	protected Label			labelRole				= null;
	
	/**
	 * This stays null until the version request succeeds, so earlier version info requests are
	 * answered with null.
	 */
	private String[]				versionInfo 		= null;
	
	/**
	 * This holds the last user received and is read by the right-click copy handler.
	 */
	private SpiritUserClientDto		user 				= null;
	
	protected SpiritMaterialMenuLanguageChooser		menuLanguageChooser;
	
	public SpiritMaterialUserDropDown() {
		// By default no organisation or role labels are shown.
		this(false);
	}

	/**	* Constructor */
	public SpiritMaterialUserDropDown(boolean showOrganisationName) {
		super();

		//
		// Listen for a UserInfo
		//
		clientFactory.getEventBus().addHandlerToSource(UserProvideEvent.TYPE, this, new UserProvideEventHandler() {
			
			@Override
			public void onUserProvide(UserProvideEvent event) {
				clientFactory.getLogger().debug("SpiritMaterialUserDropDown::onUserProvide");
				// Because this handler was registered with addHandlerToSource, it only receives
				// UserProvideEvents fired with this widget as their source.
				if (event == null) {
					return;
				}
				// The user is stored before the setters run. setUserName tolerates a null user,
				// but setOrganisationName and setRole read from it without checking.
				user = event.getUser();
				setUserName(user);
				setOrganisationName(user);
				setRole(user);
			}
		});
		
		//
		// Listen for VersionInfoRequests
		//
		clientFactory.getEventBus().addHandler(VersionInfoRequestEvent.TYPE, new VersionInfoRequestEventHandler() {
			
			@Override
			public void onVersionInfoRequest(VersionInfoRequestEvent versionInfoRequest) {
				// The reply is fired from the request's receiver as its source, so only handlers
				// bound to that receiver get it.
				clientFactory.getEventBus().fireEventFromSource(new VersionInfoProvideEvent(versionInfo), versionInfoRequest.getReceiver());
			}
		});
		
		// Organisation and role labels go into the parent's text panel, under the person name.
		if (showOrganisationName) {
			labelOrganisationName = new Label();
			dropDown.getTextPanel().add(labelOrganisationName);
			
			labelRole = new Label();
			dropDown.getTextPanel().add(labelRole);

			labelOrganisationName.addMouseUpHandler(new MouseUpHandler() {
				
				@Override
				public void onMouseUp(MouseUpEvent event) {
					// Button 2 matches GWT's right-button code, so a right-click copies the login
					// organisation's toString to the clipboard, as long as a user with an
					// organisation is known.
					if (event.getNativeButton() == 2 && user != null && user.getLoginOrganisation() != null) {
						copyToClipboard(user.getLoginOrganisation());
					} 
				}
			});
		}
		
		// The UserProvideEvent handler above must already be registered, or the reply to this
		// request would be missed.
		getAndSetPersonName();
		
		initUserDropDown();
	}

	@Override
	public void getAndSetPersonName() {
		clientFactory.getLogger().debug("SpiritMaterialUserDropDown::getAndSetPersonName");
		clientFactory.getEventBus().fireEvent(new UserRequestEvent(this));
	}
	
	/**
	 * The common name is used first. Otherwise the first surname and the first given name are
	 * joined with a space. For example, surname {"A"} and given {"B"} give "A B"; with no surname
	 * the result is " B"; with neither it is "".
	 */
	protected void setUserName(SpiritUserClientDto user) {
		if (user != null) {
			if (user.getCommomName() != null) {
				setPersonName(user.getCommomName());
			} else {
				String userName = "";
				if ( (user.getSurname() != null) && (user.getSurname().length != 0) && (user.getSurname()[0] != null) ) {
					userName = user.getSurname()[0];
				}
				if ( (user.getGivenName() != null) && (user.getGivenName().length != 0) && (user.getGivenName()[0] != null) ) {
					userName += " " + user.getGivenName()[0];
				}
				setPersonName(userName);
			}
		}
	}
	
	protected void setOrganisationName(SpiritUserClientDto user) {
		// The text is set only for a non-empty organisation name, shown in parentheses, for
		// example "X" becomes "(X)"; otherwise the label keeps its previous text.
		if (	(labelOrganisationName != null) &&
				(user.getLoginOrganisation() != null) &&
				(user.getLoginOrganisation().getOrganisationName() != null) &&
				(!user.getLoginOrganisation().getOrganisationName().isEmpty())
				) {
			labelOrganisationName.setText("(" + user.getLoginOrganisation().getOrganisationName() + ")");
		}
	}
	
	protected void setRole(SpiritUserClientDto user) {
		// The role is shown as it is, without parentheses, and only when it is non-empty.
		if (	(labelRole != null) &&
				(user.getLoginRole() != null) &&
				(user.getLoginRole() != null) &&
				(!user.getLoginRole().isEmpty())
				) {
			labelRole.setText(user.getLoginRole());
		}
	}

	private void initUserDropDown() {

		//
		// Link (Logout)
		//
		final MaterialLink dropDownUserLogout = new MaterialLink();
		dropDownUserLogout.setSeparator(true);
		dropDownUserLogout.setText("Logout");

		menuLanguageChooser = new SpiritMaterialMenuLanguageChooser();
		menuLanguageChooser.setSeparator(true);
		menuLanguageChooser.setIconType(IconType.PLAY_ARROW);
		menuLanguageChooser.setIconPosition(IconPosition.RIGHT);
		// The language chooser is added before the logout link, so it appears above it.
		addToDropDown(menuLanguageChooser);
		
		
		//
		// Listen for a LanguageProvideEvent to set the Language
		//
		EventBus eventBus = GWT.<ClientFactory>create(ClientFactoryImpl.class).getEventBus();
		// Bound to this widget, so only replies to its own LanguageRequestEvent arrive here; it is
		// registered before the request below is fired so the reply is caught.
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {

			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				// A reply without properties is ignored completely, so the logout text and the
				// server language stay unchanged.
				if (event.getLanguageProperties() == null) {
					return;
				}
				// Set Entrys
				dropDownUserLogout.setText(event.getLanguageProperties().getString("general.logout"));
				
				// The server is told the language here as well, so the first language, not only
				// later changes, reaches the subclass hook.
				provideLanguageToServer(event.getLanguageCode());
				
				menuLanguageChooser.onLanguageChange(event);
			}
		});
		eventBus.fireEvent(new LanguageRequestEvent(this));
	
		//
		// Listen for a LanguageChangeEvent to change the Language in Server Session
		//
		eventBus.addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {

			@Override
			public void onLanguageChange(LanguageChangeEvent event) {
				// This handler is not bound to a source: any LanguageChangeEvent on the bus
				// updates this menu and the server language.
				if (event.getLanguageProperties() == null) {
					return;
				}
				// Set Entrys
				dropDownUserLogout.setText(event.getLanguageProperties().getString("general.logout"));

				provideLanguageToServer(event.getLanguageCode());
				
				menuLanguageChooser.onLanguageChange(event);
			}
		});
		
		
		//
		// Set the UserInfoIcon Type
		//
		setUserDropDownType(SpiritMaterialPersonDropDown.SpiritMaterialUserDropDownType.TYPE3);
		
		
		//
		// Logout
		//
		addToDropDown(dropDownUserLogout);
		// The logout action is delegated to the subclass through onLogout.
		dropDownUserLogout.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onLogout();
			}
		});
		
		
		//
		// Version
		//
		// Get Version of Server
		VersionRequestService.Util.getInstance().requestVersion(new AsyncCallback<String[]>() {

			// Either outcome adds one version entry, placed after logout because it is added when
			// the asynchronous call completes.
			@Override
			public void onFailure(Throwable caught) {
				ListItem listItemLinkVersion = new ListItem();
				listItemLinkVersion.addStyleName("mbiNoMaxHeight");
				MaterialLink dropDownLinkVersion = new MaterialLink();
				dropDownLinkVersion.setSeparator(true);
				// Normal white-space with break-all lets long version text wrap at any character
				// inside the menu.
				dropDownLinkVersion.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NORMAL);
				dropDownLinkVersion.getElement().getStyle().setProperty("wordBreak", "break-all");
				dropDownLinkVersion.setText("No Version Info");
				listItemLinkVersion.add(dropDownLinkVersion);
				addToDropDown(listItemLinkVersion);
			}

			@Override
			public void onSuccess(String[] versionInfo) {
				// The version is cached for later VersionInfoRequestEvents.
				SpiritMaterialUserDropDown.this.versionInfo = versionInfo;
				ListItem listItemLinkVersion = new ListItem();
				listItemLinkVersion.addStyleName("mbiNoMaxHeight");
				MaterialLink dropDownLinkVersion = new MaterialLink();
				dropDownLinkVersion.setSeparator(true);
				dropDownLinkVersion.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NORMAL);
				dropDownLinkVersion.getElement().getStyle().setProperty("wordBreak", "break-all");
				// Elements 0 and 2 are shown, joined by a space, so the array needs at least three
				// entries.
				dropDownLinkVersion.setText(versionInfo[0] + " " + versionInfo[2]);
				listItemLinkVersion.add(dropDownLinkVersion);
				addToDropDown(listItemLinkVersion);
			}
		});
	}
	
	public abstract void onLogout();
	
	public abstract void provideLanguageToServer(String language);
	
	/**
	 * @return MenuLanguageChooser
	 */
	public SpiritMaterialMenuLanguageChooser getMenuLanguageChooser() {
		return menuLanguageChooser;
	}
	
	/**
	 * The text is copied through a temporary 1px TextArea. It must be attached, visible, focused
	 * and fully selected before execCommand("copy") runs, because that command copies the current
	 * selection. Afterwards it is hidden and removed, and a toast confirms.
	 */
	private void copyToClipboard(Object document) {
		TextArea copyArea = new TextArea();
		copyArea.setSize("1px", "1px");
		copyArea.setVisible(false);
		RootPanel.get().add(copyArea);
		copyArea.setText(document.toString());
		copyArea.setVisible(true);
		copyArea.setFocus(true);
		copyArea.selectAll();
		copyToClipboard();
		copyArea.setFocus(false);
		copyArea.setVisible(false);
		RootPanel.get().remove(copyArea);
		// The toast stays for 2000 ms, that is two seconds.
		MaterialToast.fireToast("Details in die Zwischenablage kopiert", 2000);
	}
	
	/**
	 * A JSNI call to document.execCommand("copy") on the host window, which copies whatever is
	 * currently selected.
	 */
	public static native void copyToClipboard()/*-{
		$wnd.document.execCommand("copy");
	}-*/;
}
