/*
 * Builds a form that posts a SAML assertion and the current page's query parameters as hidden
 * fields to an application URL, with the response going to the given target. The visible part is a
 * clickable label that submits the form, and the entry point may also call submit directly to
 * forward automatically.
 */
package com.lanbelor.applicationcockpit.application.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApplicationFormPanel extends FormPanel {
	
	/**
	 * FormPanel holds a single child widget, so the label and all hidden inputs go into this
	 * column-layout panel.
	 */
	private FlowPanel rootPanel = null;
	
	public ApplicationFormPanel( String target, String applicationURL, String applicationName, String saml, Map<String, ArrayList<String>> queryParameter ) {
		// Defaults the HTTP method to post.
		this("post", target, applicationURL, applicationName, saml, queryParameter);
	}
	public ApplicationFormPanel( String method, String target, String applicationURL, String applicationName, String saml, Map<String, ArrayList<String>> queryParameter ) {
		// The target names the frame or window that receives the response, for example _self.
		super(target);
		this.setAction(applicationURL);
		this.setMethod(method);
		
		rootPanel = new FlowPanel();
		rootPanel.getElement().getStyle().setDisplay(Style.Display.FLEX);
		rootPanel.getElement().getStyle().setProperty("flexDirection", "column");
		rootPanel.getElement().getStyle().setProperty("alignItems", "center");
		rootPanel.getElement().getStyle().setMarginTop(10, Style.Unit.PX);
		
		
		Label applicationLabel = new Label(applicationName);
		applicationLabel.getElement().getStyle().setFontSize(16, Style.Unit.PX);
		applicationLabel.getElement().getStyle().setTextDecoration(Style.TextDecoration.UNDERLINE);
		applicationLabel.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		applicationLabel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				submit();
			}
		});
		rootPanel.add(applicationLabel);

		// The SAMLResponse field is added only for a non-empty assertion; hidden TextBoxes are
		// still submitted because they carry a name.
		if( saml != null && saml.length() != 0 ) {
			TextBox SAMLResponse = new TextBox();
			SAMLResponse.setText(saml);
			SAMLResponse.setName("SAMLResponse");
			SAMLResponse.setVisible(false);
			rootPanel.add(SAMLResponse);
		}

		if( queryParameter != null ) {
			Iterator<Map.Entry<String, ArrayList<String>>> it = queryParameter.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ArrayList<String>> entry = it.next();
				String queryArgument = entry.getKey();
				// Drops the same parameters as the authorization redirect URL, but state is
				// forwarded here, and only the first value of each parameter is sent.
				if (queryArgument.equals("logon") || queryArgument.equals("code") || queryArgument.equals("error")) {
					continue;				
				}
		        List<String> queryValue = entry.getValue();
		        if (queryValue != null && !queryValue.isEmpty()) {
			        TextBox query = new TextBox();
			        query.setText(queryValue.get(0));
			        query.setName(queryArgument);
			        query.setVisible(false);
					rootPanel.add(query);
		        }
		    }
		}
		this.add(rootPanel);
	}
	/**
	 * Returns the panel that holds the label and every hidden field of this form.
	 */
	public FlowPanel getPanel() {
		return( rootPanel );
	}
}
