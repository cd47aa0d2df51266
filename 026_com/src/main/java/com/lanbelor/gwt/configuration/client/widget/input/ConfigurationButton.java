/*
 * Shows a configuration entry as one button captioned with the entry's label text. A click sends
 * the element's action attribute and the XML text of its parent node to the remote action service.
 * The inner Action callback handles the reply: a failure shows an error popup, a string starting
 * with openurl_ opens a new browser tab, other strings are ignored, and any non-string reply shows
 * a success message. Activation only enables or disables the button.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.lanbelor.gwt.configuration.client.rpc.ActionService;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.rpc.client.LoggingCallback;

public class ConfigurationButton extends InputSingleGrid implements InputActivation {
	private Button button = null;
	/**
	 * This will create a component for the config-client.
	 *
	 */
	public ConfigurationButton(Node element_node, String selectedLanguageCode, LanguageProperties languageProperties) {
		super(element_node, selectedLanguageCode, languageProperties);

		button = new Button(getLabel().getText());
		button.setWidth("200");
		setWidget(0, 0, button);
		applyTooltipToComponent(button.getElement());

		button.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				action();
			}
		});
	}

	public void activateInput() {
		// not used
	}

	public void activateInput(boolean active) {
		if (active) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
	}

	@Override
	protected void provideRemoteValues(String[][] result) {
		// not used
	}


	public void changeLanguage(LanguageProperties language_properties) {
		super.changeLanguage(language_properties);
		// The label text depends on the language, so the caption is refreshed after the superclass
		// has updated it.
		button.setText(getLabel().getText());
	}

	private void action()
	{
	    // The parent node's toString() supplies its serialized XML; the raw AsyncCallback cast
	    // lets LoggingCallback wrap the typed Action callback.
	    ActionService.Util.getInstance().actionEntry(((Element)getElementNode()).getAttribute("action"),getElementNode().getParentNode().toString(),(AsyncCallback)new LoggingCallback(new ConfigurationButton.Action()));
	  }
	  class Action implements AsyncCallback<Object>
	  {
	    public void onFailure(Throwable caught) {
	 	    new SpiritMessagePopup(true).showError(ConfigurationButton.this.getLabel().getText() + " failed", SpiritMessagePopup.convertStackTraceToString(caught));

	    }

	    public void onSuccess(Object result) {
	      if (result instanceof String){
	    	  if (((String)result).startsWith("openurl_")){
	    		  // replaceAll removes every occurrence of openurl_, not only the prefix; a reply
	    		  // of "openurl_report?id=7" leaves "report?id=7", which is appended to the base
	    		  // URL.
	    		  String reportLoaderUri = ((String)result).replaceAll("openurl_", "");
	    		  	String prefix = ConfigurationButton.this._getBaseUrl(GWT.getHostPageBaseURL());
	    		  	String loaderUri = prefix + reportLoaderUri;
	    		  Window.open(loaderUri, "_blank", "");
	    	  }
	      } else {
	    	  new SpiritMessagePopup(true).showInfo("Success");
	      }
	    }
	  }

	  private String _getBaseUrl(String url){
		String[] urlParts = url.split("\\/");
		for (int i = 0; i < urlParts.length; i++){
		}
		String result = urlParts[0]+"//"+urlParts[2]+ "/EllaLin/com.lanbelor.gwt.ehr.portal.EhrPortal/";
		return result;
	}
}
