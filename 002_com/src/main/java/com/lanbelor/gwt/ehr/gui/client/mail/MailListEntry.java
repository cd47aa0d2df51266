/*
 * Builds one row of the mail list: a checkbox, a status icon drawn from the header, and a two-line
 * block with the sender, received date and subject. MailList reads the checkbox state as the
 * selection. Clicking the text block clears the header's new flag, highlights the block and
 * reports the entry to the action listener. seen and unseen change only the local header and its
 * icon; MailList sends the server request.
 */
package com.lanbelor.gwt.ehr.gui.client.mail;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritListEntryData;

public class MailListEntry extends Grid {

	/**
	 * Created with LTR and read only by setListEntrySelectionVisible, to pick the column that gets
	 * the checkbox styling.
	 */
	private SpiritLayoutMirror mirror = null;
	private MailHeader mailHeader = null;

	// elements in a list entry
	private CheckBox listEntryCheckbox = null;
	private MailHeaderImage mailImage = null;
	private MailDataEntry rowData = null;

	private MailListActionListener listener = null;

	public MailListEntry(MailHeader mailHeader) {

		// The checkbox column is 20 wide and centred, the icon column is 40 wide, and the data
		// block takes the rest.
		super(1, 3);

		// set general stuff
		setCellPadding(0);
		setCellSpacing(0);
		setWidth("100%");

		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		this.mailHeader = mailHeader;

		// init elements
		listEntryCheckbox = new CheckBox();
		mailImage = new MailHeaderImage(mailHeader);

		rowData = createDataGrid(mailHeader);

		// add elements
		setWidget(0, 0, listEntryCheckbox);
		setWidget(0, 1, mailImage);
		setWidget(0, 2, rowData);

		// set styles
		getCellFormatter().setWidth(0, 0, "20");
		getCellFormatter().setHorizontalAlignment(0, 0,
				HasHorizontalAlignment.ALIGN_CENTER);

		getCellFormatter().setWidth(0, 1, "40");
		getCellFormatter().setVerticalAlignment(0, 1,
				HasVerticalAlignment.ALIGN_MIDDLE);

		setHeight("40");
	}

	/**
	 * Row 0 holds the sender on the left and the formatted received date on the right; row 1 holds
	 * the subject as a link-style label.
	 */
	private MailDataEntry createDataGrid(MailHeader mailHeader) {

		final MailDataEntry dataGrid = new MailDataEntry();

		Grid from = new Grid(1, 2);
		from.setCellPadding(0);
		from.setCellSpacing(0);
		from.setWidth("100%");

		from.setWidget(0, 0, createLabel(mailHeader.getFrom(), false));
		from.setWidget(
				0,
				1,
				createLabel(EhrDateTimeFormater.formatDate(mailHeader
						.getReceived()), false));

		from.getCellFormatter().setHorizontalAlignment(0, 1,
				HasHorizontalAlignment.ALIGN_RIGHT);

		dataGrid.setWidget(0, 0, from);
		dataGrid.setWidget(1, 0, createLabel(mailHeader.getSubject(), true));

		dataGrid.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// "delete" new flag by user selection & information parent
				MailListEntry.this.mailHeader.setNew(false);
				// Uses the listener field at click time, so setMailListActionListener must have
				// been called before the user clicks.
				listener.onMailListEntrySelection(MailListEntry.this);
				dataGrid.setSelected(true);
			}
		});

		return dataGrid;
	}

	/**
	 * Link labels take their styling from SpiritLinkLabel; plain labels get label_normal.
	 */
	private Label createLabel(String labelValue, boolean isLinkLabel) {
		Label label = null;
		if (isLinkLabel) {
			label = new SpiritLinkLabel(labelValue);
		} else {
			label = new Label(labelValue);
			label.setStyleName("label_normal");
		}

		return label;
	}

	public void setMailListActionListener(MailListActionListener listener) {
		this.listener = listener;
	}

	public void removeMailListActionListener() {
		this.listener = null;
	}

	public MailHeader getMailHeader() {
		return mailHeader;
	}

	/**
	 * Changes only the local header flag and redraws the icon from it.
	 */
	public void seen() {
		this.mailHeader.setSeen(true);
		mailImage.createMailImage(mailHeader);
	}

	public void unseen() {
		this.mailHeader.setSeen(false);
		mailImage.createMailImage(mailHeader);
	}

	/**
	 * Ticks or unticks the checkbox and always clears the row highlight, even when ticking.
	 */
	public void setListEntrySelected(boolean is_selected) {
		listEntryCheckbox.setValue(is_selected);
		rowData.setSelected(false);
	}

	/**
	 * This checkbox value, not the row highlight, is what MailList counts as selected.
	 */
	public boolean isListEntrySelected() {
		return listEntryCheckbox.getValue();
	}

	public boolean isListEntrySelectionVisible() {
		return listEntryCheckbox.isVisible();
	}

	/**
	 * Sets the checkbox cell 20 wide when shown and 1 wide when hidden. Column 0 is used when the
	 * mirror reports LTR, otherwise column 2.
	 */
	public void setListEntrySelectionVisible(boolean is_list_entry_checkbox_visible) {
		if (is_list_entry_checkbox_visible) {
			listEntryCheckbox.setVisible(true);
			// TITLE
			if (mirror.getDirection().equals(HasDirection.Direction.LTR)) {
				getCellFormatter().setStyleName(0, 0, "title_bg_4 bg_title");
				getCellFormatter().setWidth(0, 0, "20");
			} else {
				getCellFormatter().setStyleName(0, 2, "title_bg_4 bg_title");
				getCellFormatter().setWidth(0, 2, "20");
			}
		} else {
			listEntryCheckbox.setVisible(false);
			// TITLE
			if (mirror.getDirection().equals(HasDirection.Direction.LTR)) {
				getCellFormatter().removeStyleName(0, 0, "title_bg_4 bg_title");
				getCellFormatter().setWidth(0, 0, "1");
			} else {
				getCellFormatter().setStyleName(0, 2, "title_bg_4 bg_title");
				getCellFormatter().setWidth(0, 2, "1");
			}
		}
	}

	/**
	 * Wrapper for DataGrid in Row, used for mouse over and mouse out.
	 */
	class MailDataEntry extends SpiritListEntryData {

		/**
		 * Two rows in one column: the sender and date grid above the subject.
		 */
		public MailDataEntry() {
			super(2, 1);
		}

		@Override
		public void onMouseOver(MouseOverEvent event) {
			// After the base class handling, mouse over redraws the icon through createMailImage
			// and mouse out redraws it through createImage.
			super.onMouseOver(event);
			mailImage.createMailImage(mailHeader);
		}

		@Override
		public void onMouseOut(MouseOutEvent event) {
			super.onMouseOut(event);
			mailImage.createImage(mailHeader);
		}
	}

}
