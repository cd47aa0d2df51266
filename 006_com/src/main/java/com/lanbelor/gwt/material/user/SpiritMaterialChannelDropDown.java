/*
 * Shows a chat icon with a drop-down arrow that lists the communication channels announced on the
 * shared event bus. The constructor builds a hidden, disabled container and registers a
 * ChannelResponseEvent handler. It then fires a ChannelRequestEvent so responders can announce
 * channels. The first response makes the container visible and creates the channel list. Each
 * channel name not already listed becomes a link whose click fires a ChannelCreateEvent for that
 * name. Patient selection and selection reset events turn the link, the list and both icon panels
 * on and off.
 */
package com.lanbelor.gwt.material.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.material.resources.ResourcesFactoryGwtMaterialBase;
import com.lanbelor.gwt.material.user.resources.css.ResourceGssSpiritMaterialUser;
import com.lanbelor.gwt.module.intercommunication.client.events.communication.ChannelCreateEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.communication.ChannelRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.communication.ChannelResponseEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.communication.ChannelResponseEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.html.ListItem;

import java.util.List;

public class SpiritMaterialChannelDropDown extends MaterialLink {

	/**
	 * This is static, so every instance shares one factory; the gssResource field reads its style
	 * resource from it while the instance is being set up.
	 */
	protected static ResourcesFactoryGwtMaterialBase RESOURCES_FACTORY_GWT_MATERIAL_BASE = GWT.create(ResourcesFactoryGwtMaterialBase.class);
	
	/**
	 * The event bus from this factory carries every event this widget sends or receives.
	 */
	ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/**
	 * This stays null until the first ChannelResponseEvent arrives, which is why the patient
	 * handlers check it before use.
	 */
	protected SpiritMaterialDropDownWithTextHeader chatChannels;
	
	protected MaterialPanel panelChatContainer;
	
	protected MaterialPanel panelArrow;
	
	protected MaterialPanel panelChatSymbol;
	
	protected ResourceGssSpiritMaterialUser gssResource = RESOURCES_FACTORY_GWT_MATERIAL_BASE.getResourcesGwtMaterialBase().resourcesSpiritMaterialUser().gss();
	
	public SpiritMaterialChannelDropDown() {
		
		// The style sheet must be injected before its class names are applied below.
		gssResource.ensureInjected();

		panelChatContainer = new MaterialPanel();
		panelChatContainer.addStyleName(gssResource.userDropDownContainer());
		// The container starts hidden and disabled; only a channel response makes it visible.
		panelChatContainer.setEnabled(false);
		panelChatContainer.setVisible(false);
		
		panelChatSymbol = new MaterialPanel();
		panelChatSymbol.addStyleName(gssResource.userDropDownContainerIcon());
		panelChatSymbol.add(new MaterialIcon(IconType.CHAT));
		
		panelArrow = new MaterialPanel();
		panelArrow.add(new MaterialIcon(IconType.ARROW_DROP_DOWN));
		
		panelChatContainer.add(panelChatSymbol);
		panelChatContainer.add(panelArrow);
		
		add(panelChatContainer);
		
		// The handler is registered before the ChannelRequestEvent is fired below, so a response
		// sent straight back while the request is handled still reaches it.
		clientFactory.getEventBus().addHandler(ChannelResponseEvent.TYPE, new ChannelResponseEventHandler() {
			
			@Override
			public void onChannelResponse(ChannelResponseEvent event) {
				String channel = event.getChannel();
				panelChatContainer.setVisible(true);

				// The list is created once, on the first response; later responses add to the same
				// drop-down.
				if (chatChannels == null) {
					chatChannels = new SpiritMaterialDropDownWithTextHeader();
					chatChannels.setHeaderText("Kommunikationskan\u00e4le");
					chatChannels.setConstrainWidth(false);
					chatChannels.setBelowOrigin(true);
					add(chatChannels);
				}

				boolean isChannelAvailable = false;
				// This is a duplicate check. An item matches only if it is a ListItem whose first
				// child, cast to MaterialLink, has exactly the channel text. For example, "A" then
				// "A" adds one link, but "A" then "a" adds two.
				List<Widget> widgetList = chatChannels.getItems();
				if (widgetList != null) {
					for (Widget widget : widgetList) {
						if (	( widget instanceof ListItem ) &&
								( ((MaterialLink)((ListItem)widget).getWidget(0)).getText().equals(channel) )
								) {
							isChannelAvailable = true;
						}
					}
				}
				
				if (!isChannelAvailable) {
					MaterialLink chatLink = new MaterialLink(event.getChannel());
					chatLink.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							// The channel captured from the response is used here, because the
							// click handler's own parameter hides the outer event.
							clientFactory.getEventBus().fireEvent(new ChannelCreateEvent(channel));
						}
					});
					chatChannels.add(chatLink);
				}
			}
		});
		// This widget is passed as the requester of the channel list.
		clientFactory.getEventBus().fireEvent(new ChannelRequestEvent(this));

		
		clientFactory.getEventBus().addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {

			@Override
			public void onPatientSelection(PatientSelectionEvent event) {
				// The drop-down may not exist yet if no channel response has come in, hence the
				// null check.
				setEnabled(true);
				if (chatChannels != null) {
					chatChannels.setEnabled(true);
				}
				panelChatSymbol.setEnabled(true);
				panelArrow.setEnabled(true);
			}
		});
		
		clientFactory.getEventBus().addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
		
			@Override
			public void onPatientSelectionReset(PatientSelectionResetEvent event) {
				// This mirrors the selection handler and disables the same four widgets.
				setEnabled(false);
				if (chatChannels != null) {
					chatChannels.setEnabled(false);
				}
				panelChatSymbol.setEnabled(false);
				panelArrow.setEnabled(false);
			}
		});
	}
}
