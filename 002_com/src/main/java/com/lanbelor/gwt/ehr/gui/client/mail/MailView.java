/*
 * Shows a mail list above a mail content pane in a three-row grid, with a thin separator row
 * between them. Selecting a list entry loads that mail's header into the content pane and reveals
 * the separator and content. Reloading headers for a user, or deleting a mail, hides the separator
 * and clears the content. Language events re-mirror the layout only when the text direction
 * changes and are then passed to both child panes. Seen, unseen and delete events from the content
 * pane are relayed to a single optional outside listener.
 */
package com.lanbelor.gwt.ehr.gui.client.mail;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class MailView extends SpiritBorderPanel implements
		LanguageChangeListener, MailListActionListener, AuthorizationListener {
	/**
	 * Holds the direction the panel is currently laid out in; it starts at LTR, so no mirroring
	 * happens until a language with another direction arrives.
	 */
	private SpiritLayoutMirror mirror = null;
	private Grid gridMailMain = null;
	private Grid gridSpace = null;

	private MailList gridMailList = null;
	private MailContent gridMailContent = null;
	/**
	 * The entry most recently chosen in the list, or null before any selection; onMailSeen marks
	 * it seen.
	 */
	private MailListEntry selectedListEntry = null;

	/**
	 * Only one outside listener is kept: a later set replaces the earlier one, and null means
	 * events are not relayed.
	 */
	private MailModificationListener listener = null;

	public MailView() {
		super("8", true);
		setStyleName("bg_patientsearch" + " " + "bg_ltr");

		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);

		gridMailMain = new Grid(3, 1);
		gridMailMain.setCellSpacing(0);
		gridMailMain.setCellPadding(0);
		gridMailMain.setSize("1024px", "400px");

		gridMailList = new MailList();
		gridMailList.setMailListActionListener(this);
		gridMailContent = new MailContent();
		gridMailContent.setMailModificationListener(this);
		// The content pane stays hidden until onMailListEntrySelection shows it.
		gridMailContent.setVisible(false);

		gridMailMain.setWidget(0, 0, gridMailList);
		gridMailMain.setWidget(1, 0, createSeperatorGrid());
		gridMailMain.setWidget(2, 0, gridMailContent);

		gridMailMain.getCellFormatter().setVerticalAlignment(0, 0,
				HasVerticalAlignment.ALIGN_TOP);
		gridMailMain.getCellFormatter().setVerticalAlignment(1, 0,
				HasVerticalAlignment.ALIGN_TOP);
		gridMailMain.getCellFormatter().setVerticalAlignment(2, 0,
				HasVerticalAlignment.ALIGN_TOP);

		setWidget(gridMailMain);
	}

	/**
	 * Stores the separator in gridSpace so that selection, delete and header queries can toggle
	 * it; the constructor calls this before any of them can run.
	 */
	private Grid createSeperatorGrid() {
		gridSpace = new Grid(1, 1);

		gridSpace.setStyleName("line_seperator");
		gridSpace.setSize("100%", "5px");
		gridSpace.setCellSpacing(0);
		gridSpace.setCellPadding(0);
		gridSpace.setVisible(false);

		return gridSpace;
	}

	public void setMailModificationListener(MailModificationListener listener) {
		this.listener = listener;
	}

	public void removeMailModificationListener() {
		this.listener = null;
	}

	/**
	 * Reloads the list for the given user and resets the lower half: the separator is hidden and
	 * the content cleared, but the content pane's visibility is left as it was.
	 */
	public void queryMailHeader(SpiritUserClientDto user) {
		gridMailList.queryMailHeader(user);

		gridSpace.setVisible(false);

		gridMailContent.clearContent();
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode,
			HasDirection.Direction direction,
			LanguageProperties mainLanguageProperties) {
		mirror(direction);

		gridMailList.onLanguageChange(selectedLanguageCode, direction,
				mainLanguageProperties);
		gridMailContent.onLanguageChange(selectedLanguageCode, direction,
				mainLanguageProperties);
	}

	/**
	 * The first language delivery is handled exactly like a later change.
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction,
			LanguageProperties mainLanguageProperties) {
		mirror(direction);

		gridMailList.onLanguageChange(selectedLanguageCode, direction,
				mainLanguageProperties);
		gridMailContent.onLanguageChange(selectedLanguageCode, direction,
				mainLanguageProperties);
	}

	/**
	 * Mirroring only on a real change stops a repeated event for the same direction from flipping
	 * the layout back.
	 */
	private void mirror(HasDirection.Direction direction) {
		if (!mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}

	@Override
	public void onMailListEntrySelection(MailListEntry mailListEntry) {
		this.selectedListEntry = mailListEntry;

		gridMailList.deselectAllEntries();

		gridMailContent.queryMailContent(mailListEntry.getMailHeader());

		gridSpace.setVisible(true);
		gridMailContent.setVisible(true);
	}

	@Override
	public void onMailListCheckboxSelection() {
	}

	@Override
	public void onMailListCheckboxDeSelection() {
	}

	@Override
	public void onMailSeen() {
		if (listener != null)
			listener.onMailSeen();

		if (selectedListEntry != null)
			selectedListEntry.seen();
	}

	@Override
	public void onMailUnSeen() {
		if (listener != null)
			listener.onMailUnSeen();
	}

	/**
	 * The local view is reset before the listener is told, so the listener sees an already cleared
	 * content pane.
	 */
	@Override
	public void onMailDelete() {
		gridSpace.setVisible(false);
		gridMailContent.clearContent();

		if (listener != null)
			listener.onMailDelete();
	}

	@Override
	public void onAuthorizationLoad(Authorization authorization) {
	}
}
