/*
 * Shows the doublet management and doublet report links to users holding the DoubletManagement
 * right and hides the whole panel otherwise. The constructor creates both labels and an empty
 * grid. setAuthorizationUser clears the grid, adds both links or neither, installs the grid and
 * sets visibility from the row count. Clicking a link opens the matching view through
 * PortalMainPanel, clears the highlight on every navigation panel through NaviMainPanel, then
 * highlights itself. Language events relabel the links and mirror the grid when the text direction
 * changes.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.subscribtion.PatientSubscriptionListener;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * Navigation panel with the doublet links; hidden when the user may see none of them.
 */
public class NaviInfoPanel extends SpiritBorderPanel implements LanguageChangeListener, CustomLayoutMirror, PatientSubscriptionListener {

	
	/**
	 * Holds the direction last applied to the grid, starting as left-to-right.
	 */
	private SpiritLayoutMirror mirror = null;

	/**
	 * Starts with zero rows; rows are added only by setAuthorizationUser.
	 */
	private Grid gridInfoNavi = null;

	private Label labelDoublettenManagement = null;
	private Label labelDoublettenReport = null;
	

	public NaviInfoPanel(final NaviMainPanel naviMainPanelReference) {
		super("3", false);

		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);

		gridInfoNavi = new Grid(0, 0);
		gridInfoNavi.setWidth(NaviMainPanel.NAVIGATION_CELL_WIDTH);
		gridInfoNavi.setCellPadding(0);
		gridInfoNavi.setCellSpacing(0);

		labelDoublettenManagement = new SpiritLinkLabel("Doubletten Management");
		labelDoublettenManagement.addClickHandler(new ClickHandler() {			
			public void onClick(ClickEvent event) {
				PortalMainPanel.getInstance().showDoubletManagement();
				// The main panel's removeSelection also reaches this panel, so it must run before
				// the label marks itself.
				naviMainPanelReference.removeSelection();
				labelDoublettenManagement.addStyleName("hyperlinkSelected");
			}
		});
		
		labelDoublettenReport = new SpiritLinkLabel("Doubletten Report");
		labelDoublettenReport.addClickHandler(new ClickHandler() {			
			public void onClick(ClickEvent event) {
				PortalMainPanel.getInstance().showDoubletReport();
				naviMainPanelReference.removeSelection();
				labelDoublettenReport.addStyleName("hyperlinkSelected");
			}
		});
	}


	public void setAuthorizationUser(Authorization authorization, SpiritUserClientDto user) {
		// Resetting to zero rows lets each call rebuild the links from scratch for the new rights.
		gridInfoNavi.resize(0, 0);
		
		// The management and report links appear only with the DoubletManagement right.
		if (authorization.get("DoubletManagement")) {
			addNavigation(labelDoublettenManagement);
			addNavigation(labelDoublettenReport);
		}

		setWidget(gridInfoNavi);
		
		// With two rows this strips the separator from row 1, so no separator follows the last
		// link.
		if (gridInfoNavi.getRowCount() != 0) {
			gridInfoNavi.getCellFormatter().removeStyleName(gridInfoNavi.getRowCount() - 1, 0, "seperator");
		}
		
		// Without the right the grid stays empty and the whole panel is hidden.
		setVisible(gridInfoNavi.getRowCount() != 0);
	}


	private void addNavigation(Widget w) {
		// Appends one row, 20 high and vertically centred, with the separator style.
		int row = gridInfoNavi.getRowCount();
		gridInfoNavi.resize(row + 1, 1);
		gridInfoNavi.setWidget(row, 0, w);
		gridInfoNavi.getCellFormatter().setHeight(row, 0, "20");
		gridInfoNavi.getCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		gridInfoNavi.getCellFormatter().setStyleName(row, 0, "seperator");
	}


	public void removeSelection() {
		labelDoublettenManagement.removeStyleName("hyperlinkSelected");
		labelDoublettenReport.removeStyleName("hyperlinkSelected");
	}


	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// This panel has no per-user links, so relabelling and mirroring are all a language change
		// needs.
		changeLanguage(mainLanguageProperties);
		this.mirror(direction);
	}


	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(mainLanguageProperties);
		this.mirror(direction);
	}
	
	private void changeLanguage(LanguageProperties language) {		
		labelDoublettenManagement.setText(language.getString("navi.info.doubletten.management"));
		labelDoublettenReport.setText(language.getString("navi.info.doubletten.report"));
	}


	/**
	 * The direction in wich this widget should be mirrored
	 * 
	 * @param direction
	 */
	@Override
	public void mirror(HasDirection.Direction direction) {
		// Reflows only when the requested direction differs from the recorded one.
		if (!mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(gridInfoNavi);
		}
	}


	@Override
	public void onSubscriptionQuery(int total, int unread,
			int unreadDuringSession) {
	}
}
