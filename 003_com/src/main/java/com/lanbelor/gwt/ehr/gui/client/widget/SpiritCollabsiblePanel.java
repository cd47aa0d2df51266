/*
 * Renders a titled, clickable section header made of a title label followed by a one-cell status
 * grid that can carry a status context menu. While the panel is enabled, mouse-over and mouse-out
 * swap the "over" and "out" dependent styles on the panel and label, and setEnabled switches them
 * to "disabled". A click reaches the subclass's onClick only while the panel is enabled and only
 * when it lands left of the status grid, so the grid keeps its own clicks. setStatusContext
 * attaches the menu first and then restyles the grid by status. changeLanguage translates the
 * label using the stored title as the lookup key.
 */
package com.lanbelor.gwt.ehr.gui.client.widget;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.listener.SpiritStatusContextListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextGrid;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.List;

/**
 * A collabsible panel.
 */
public abstract class SpiritCollabsiblePanel extends FlowPanel {

	/**
	 * Untranslated title: the constructor uses it as the label text and the element id, and
	 * changeLanguage looks it up as a language key.
	 */
	protected String strTitle;
	protected boolean bolEnabled;
	protected boolean bolRequired;
	/**
	 * Set once a status menu is attached; from then on onStatusChange appends "-dropdown" to the
	 * status style.
	 */
	protected boolean bolDropdown;
	
	protected Label lblTitleLabel;
	protected SpiritContextGrid gridStatus;
	
	/**
	 * Last non-null status passed to onStatusChange; it stays null until a status is given.
	 */
	protected EnumSectionStatus enumCurrentStatus;

	/**
	 * Constructor 'SpiritCollabsiblePanel'
	 * 
	 * @param strTitle
	 * @param bolRequired
	 * @throws Exception
	 */
	public SpiritCollabsiblePanel (String strTitle, boolean bolRequired)
	throws Exception {
	
		this.strTitle = strTitle;
		this.bolEnabled = true;
		this.bolRequired = bolRequired;
		this.bolDropdown = false;
		this.enumCurrentStatus = null;
		
		setStylePrimaryName("collabsiblePanel");
		
		lblTitleLabel = new Label(strTitle);
		lblTitleLabel.setStylePrimaryName("collabsiblePanel_Label");
		add(lblTitleLabel);
		
		// Runs after the label exists because setStyle styles it too; with bolEnabled just set to
		// true, this applies the "out" style.
		setStyle();
				
		addHandler();
		
		gridStatus = new SpiritContextGrid(1, 1);
		gridStatus.setAligneMenuYToContextGrid(true);
		gridStatus.setStylePrimaryName("collabsiblePanel_Status");
		// A null status returns at once, so the grid keeps only its primary style until
		// setStatusContext supplies a status.
		onStatusChange(null);
		add(gridStatus);
		// Starts with empty text; changeLanguage later sets the required or optional section
		// message.
		gridStatus.setTitle("");
		
		try {
			getElement().setId(strTitle);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Add mouse- and click-handlers.
	 * 
	 * @throws Exception
	 */
	private void addHandler()
	throws Exception {
		
		// OnMouseOver
		addDomHandler(new MouseOverHandler () {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				SpiritCollabsiblePanel.this.onMouseOver(event);
			}
		}, MouseOverEvent.getType());
		
		// OnMouseOut
		addDomHandler(new MouseOutHandler () {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				SpiritCollabsiblePanel.this.onMouseOut(event);
			}
		}, MouseOutEvent.getType());
		
		// OnClick
		addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				
				// Check if enabled:
				if(!bolEnabled) { return ; }
				
				// Check if click on status element:
				if(event.getClientX() > SpiritCollabsiblePanel.this.getAbsoluteLeft() + SpiritCollabsiblePanel.this.getOffsetWidth() - gridStatus.getOffsetWidth()) { return; }
				
				SpiritCollabsiblePanel.this.onClick(event);
			}
		}, ClickEvent.getType());
	}

	/**
	 * Set status context-menu.
	 * 
	 * @param enumStatus
	 * @param objItemList
	 * @param objListener
	 */
	public void setStatusContext(EnumSectionStatus enumStatus, List<SpiritContextItem> objItemList, final SpiritStatusContextListener objListener) {
		
		if(objItemList != null && !objItemList.isEmpty()) {
			
			// Add context-menu to grid-status:
			final SpiritContextMenu objContextMenu = new SpiritContextMenu(objItemList);
			objContextMenu.addSpiritContextMenuListener(new SpiritContextMenuListener () {
				@Override
				public void onContextItemSelect(SpiritContextItem objContextItem) {
					// The menu is hidden before the listener is notified; with no listener, a
					// selection only closes the menu.
					objContextMenu.hide();
					if(objListener != null) {
						objListener.onStatusContextSelect(objContextItem.getValue());
					}
				}
			});
			
			gridStatus.addSpiritContextMenu(objContextMenu, 1);
			// Set before the onStatusChange call below so the style built there already carries
			// the "-dropdown" suffix.
			bolDropdown = true;
		}
		
		onStatusChange(enumStatus);
	}
	
	/**
	 * onClick
	 */
	public abstract void onClick(ClickEvent event);
	
	/**
	 * onMouseOver
	 */
	public void onMouseOver(MouseOverEvent event) {
		
		// Hover styling is skipped while disabled, so "over" is never mixed with the "disabled"
		// style.
		if(bolEnabled) {
			setStyleDependentName("out", false);
			lblTitleLabel.setStyleDependentName("out", false);
			
			setStyleDependentName("over", true);
			lblTitleLabel.setStyleDependentName("over", true);
		}
	}
	
	/**
	 * onMouseOut
	 */
	public void onMouseOut(MouseOutEvent event) {
		
		if(bolEnabled) {
			setStyleDependentName("over", false);
			lblTitleLabel.setStyleDependentName("over", false);
			
			setStyleDependentName("out", true);
			lblTitleLabel.setStyleDependentName("out", true);
		}
	}
	
	/**
	 * onStatusChange
	 */
	public void onStatusChange(EnumSectionStatus enumStatus) {
		
		if(enumStatus == null) { return; }
		
		// setStyleName replaces every class, so the primary name is repeated. For a status named X
		// with a menu, the result is "collabsiblePanel_Status collabsiblePanel_Status-X-dropdown".
		String strStyle = "collabsiblePanel_Status collabsiblePanel_Status-"+enumStatus.name()+(bolDropdown ? "-dropdown" : "");
		// Skips the DOM write when the classes already match.
		if(!gridStatus.getStyleName().equals(strStyle)) {
			gridStatus.setStyleName(strStyle);
		}
		enumCurrentStatus = enumStatus;
	}
	
	/**
	 * Set styles.
	 */
	private void setStyle() {
		
		// Each branch clears the other two dependent styles before adding its own, so exactly one
		// of out, over or disabled remains on the panel and on the label.
		if (bolEnabled) {
			setStyleDependentName("over", false);
			lblTitleLabel.setStyleDependentName("over", false);
			
			setStyleDependentName("disabled", false);
			lblTitleLabel.setStyleDependentName("disabled", false);
			
			setStyleDependentName("out", true);
			lblTitleLabel.setStyleDependentName("out", true);
		} else {
			
			setStyleDependentName("out", false);
			lblTitleLabel.setStyleDependentName("out", false);
			
			setStyleDependentName("over", false);
			lblTitleLabel.setStyleDependentName("over", false);
			
			setStyleDependentName("disabled", true);
			lblTitleLabel.setStyleDependentName("disabled", true);
		}
	}
	
	/* **************************************************************************
	 * Getters & setters:
	 * **************************************************************************/
	
	/**
	 * setEnabled
	 */
	public void setEnabled(boolean bolEnabled) {
		// Restyles at once; while disabled, the panel also ignores hover and clicks.
		this.bolEnabled = bolEnabled;
		setStyle();
	}
	
	/**
	 * isEnabled
	 */
	public boolean isEnabled() {
		return bolEnabled;
	}
	
	/**
	 * isRequired
	 */
	public boolean isRequired() {
		return bolRequired;
	}
	
	/**
	 * getTitle
	 */
	public String getTitle() {
		return strTitle;
	}
	
	/**
	 * setTitle
	 */
	public void setTitle(String strTitle) {
		// Only the stored key changes; the label text and the element id keep their old values
		// until changeLanguage or setLabelText runs.
		this.strTitle = strTitle;
	}
	
	/**
	 * setLabelText
	 */
	public void setLabelText(String strTitle) {
		lblTitleLabel.setText(strTitle);
	}
	
	/**
	 * Change language.
	 * 
	 * @param objLanguageProperties
	 */
	public void changeLanguage(LanguageProperties objLanguageProperties) {
		
		// The stored title is the lookup key, and only the label text receives the translation, so
		// the key stays intact for the next language change.
		setLabelText(objLanguageProperties.getString(getTitle()));
		if(bolRequired) {
			gridStatus.setTitle(objLanguageProperties.getString("message.required.section"));
		} else {
			gridStatus.setTitle(objLanguageProperties.getString("message.optional.section"));
		}
	}
}
