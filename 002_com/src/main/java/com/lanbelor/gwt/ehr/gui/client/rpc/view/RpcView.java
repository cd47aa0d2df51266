package com.lanbelor.gwt.ehr.gui.client.rpc.view;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;

/**
 * This class is used to provide an overview of the RPCs within the communication pipeline. It shows the requests,
 * responses and failures that occurred between client and server side.
 **/
public class RpcView extends SpiritBorderPanel {

	private static RpcView instance = null;

	private Grid communication_grid;
	private HTML communication_information;
	private Label dateLabel;
	private Label labelHeaderDate;
	private Label labelHeaderResult;

	/**
	 * Access the current communication view instance.
	 */
	public static RpcView getInstance() {
		if (instance == null) {
			synchronized (RpcView.class) {
				if (instance == null) {
					try {
						instance = new RpcView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Initialize this view with a communication list and a detail area.
	 */
	private RpcView() {
		super("7", true);

		ScrollPanel communication_scroll = new ScrollPanel();
		communication_scroll.setSize("1024px", "150px");

		ScrollPanel information_scroll = new ScrollPanel();
		information_scroll.setSize("1024px", "500px");

		this.communication_grid = new Grid(1, 2);
		communication_scroll.add(this.communication_grid);
		this.communication_information = new HTML();
		information_scroll.add(this.communication_information);

		// Column Grid creation.
		this.labelHeaderDate = new Label("Date - Time");
		this.labelHeaderDate.setStyleName("label_title");
		Grid headerDateGrid = EhrConstants.createTitleGrid();
		headerDateGrid.setWidget(0, 0, this.labelHeaderDate);

		this.labelHeaderResult = new Label("Request - Response");
		this.labelHeaderResult.setStyleName("label_title");
		Grid headerResultGrid = EhrConstants.createTitleGrid();
		headerResultGrid.setWidget(0, 0, this.labelHeaderResult);

		// Grid creation.
		Grid main = new Grid(5, 1);
		main.setCellPadding(0);
		main.setCellSpacing(0);
		main.setWidget(0, 0, headerDateGrid);
		main.setWidget(1, 0, communication_scroll);
		main.setWidget(3, 0, headerResultGrid);
		main.setWidget(4, 0, information_scroll);

		// Some formatting.
		main.getCellFormatter().setHeight(0, 0, "30px");
		main.getCellFormatter().setHeight(3, 0, "30px");
		main.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		main.getCellFormatter().setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_TOP);
		main.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		main.getCellFormatter().setHorizontalAlignment(3, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		setWidget(main);
	}

	/**
	 * Add a new RPC communication description to this view.
	 * 
	 * @param comm (RpcInputOutput) is a RPCCommunication object containing all information about the start and end cost,
	 *            operations, errors, successfull replies, ...
	 */
	public void add(final RpcInputOutput comm) {

		// Set starting date for this RPC communication.
		dateLabel = new Label(comm.getStart().toString() + " - ");
		dateLabel.setStyleName("label_dto_date");
		this.communication_grid.insertRow(0);
		this.communication_grid.setWidget(0, 0, dateLabel);
		this.communication_grid.setWidget(0, 1, comm);

		comm.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

				String request = null;
				if (comm.getRequest() == null) {
					request = "<br><font color='#00c822' size='2'><b>----- EMPTY REQUEST -----</b></font><br><br>";
				} else {
					request = "<br><font color='#00c822' size='2'><b>----- REQUEST -----</b></font><br><br>"
							+ "<font size='2'>" + prepareForHtml(comm.getRequest().toString()) + "</font>";
				}

				String result = null;
				if (comm.getResponse() != null) {
					result = "<br><font color='#00c822' size='2'><b>----- RESPONSE -----</b></font><br><br>"
							+ "<font size='2'>" + prepareForHtml(comm.getResponse().toString()) + "</font>";

				} else if (comm.getThrowable() != null) {

					StringBuffer buffer = new StringBuffer();
					buffer.append(SafeHtmlUtils.htmlEscape(String.valueOf(comm.getThrowable().getMessage())) + "<br>");

					StackTraceElement[] element = comm.getThrowable().getStackTrace();
					for (int i = 0; i < element.length; i++) {
						buffer.append(SafeHtmlUtils.htmlEscape(String.valueOf(element[i])) + "<br>");
					}

					result = "<br><font color='#ce0301' size='2'><b>----- EXCEPTION -----</b></font><br><br>"
							+ "<font size='2'>" + buffer.toString() + "</font>";
				}

				String html = "<font size='2'>Start: " + comm.getStart().toString() + "</font><br>";
				html += "<font size='2'>End: " + comm.getEnd().toString() + "</font><br>";
				html += "<font size='2'>Total: " + (comm.getEnd().getTime() - comm.getStart().getTime())
						+ " ms</font><br><br>";
				html += "<font size='2'>RPC: <b>" + comm.getObject().getClass().getName() + "</b></font><br>";
				if (request != null) {
					html += request;
				}
				if (result != null) {
					html += result;
				}

				RpcView.this.communication_information.setHTML(html);
			}
		});

		if (this.communication_grid.getRowCount() > 15) {
			// Remove oldest entry to hold history limited to 15 elements.
			this.communication_grid.removeRow(15);
		}
	}

	/**
	 * Transform the text into a HTML compatible format by escaping HTML characters and replacing the '\n' with '<br>'.
	 * 
	 * @param text (String) is a string which has to be transformed.
	 * @return String with transformed text.
	 */
	private String prepareForHtml(String text) {
		if (text != null) {
			return SafeHtmlUtils.htmlEscape(text).replaceAll("\\n", "<br>");
		} else {
			return "";
		}
	}
}
