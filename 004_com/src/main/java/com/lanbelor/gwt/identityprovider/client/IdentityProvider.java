package com.lanbelor.gwt.identityprovider.client;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.lanbelor.gwt.gui.client.widget.ParameterReceivingEntryPoint;
import com.lanbelor.gwt.gui.client.widget.SpiritDockPanel;

import java.util.List;
import java.util.Map;

/**
 * EntryPoint of the gwt identity provider web application.<br />
 * <br />
 * Initialisation of Interface and parsing of optional parameters.
 * 
 */
public class IdentityProvider extends ParameterReceivingEntryPoint {
	@Override
	public void onModuleLoad() {
		// The parameters are read from the query string
		Map<String, List<String>> query_parameter = getQueryParameter(Window.Location
				.getQueryString());
		getURLParameter(query_parameter);
	}

	/**
	 * This method parses all optional parameters.<br />
	 * <br />
	 * That guarantees a customised format.
	 * 
	 * @param urlParameter
	 *            Collection of the transferred full URL-parameters.
	 */
	private void getURLParameter(Map<String, List<String>> urlParameter) {

		// This method parses the optional URL parameters
		final String AssertionConsumerServiceURL = popParameter(urlParameter,
				"receiver");
		final String ID = popParameter(urlParameter, "id");
		final String ProviderName = popParameter(urlParameter, "provider");
		final String PurposeOfUse = popParameter(urlParameter, "purpose");
		final String language = popParameter(urlParameter, "language");
		final String theme = popParameter(urlParameter, "theme");
		initInterface(ID, AssertionConsumerServiceURL, ProviderName,
				PurposeOfUse, language, theme, urlParameter);
	}

	/**
	 * Contains namely the initialisation of the interface.
	 * 
	 * @param authnRequestId
	 *            Contains the ID.
	 * @param AssertionConsumerServiceURL
	 *            Contains the address for the service
	 * @param ProviderName
	 *            Contains the ProviderName.
	 * @param purposeOfUse
	 *            Contains the purpose of the usage.
	 * @param language
	 *            Language of the XUP User
	 * @param theme
	 *            Theme of the header
	 * @param urlParameter
	 *            Contains the parsed parameters.
	 */
	private void initInterface(final String authnRequestId,
			final String AssertionConsumerServiceURL,
			final String ProviderName, final String purposeOfUse,
			final String language, String theme,
			final Map<String, List<String>> urlParameter) {
		// If the providername is not provided we use the default pattern
		final String pn = (ProviderName == null || ProviderName.length() == 0) ? "EllaLin"
				: ProviderName;

		VerticalPanel Mainpanel = new VerticalPanel();
		Mainpanel.setSize("100%", "100%");
		Mainpanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		Mainpanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);

		LoginComposite gui = new LoginComposite(authnRequestId,
				AssertionConsumerServiceURL, pn, purposeOfUse, language, theme,
				urlParameter);
		gui.setSize("100%", "1");
		final VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSize("100%", "100%");
		vPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		vPanel.add(gui);
		vPanel.setCellWidth(gui, "100%");

		final SpiritDockPanel dp = new SpiritDockPanel();
		dp.setSize("1214px", "100%") ;
		dp.addNorth(new Header(theme), 60);
		dp.add(vPanel);
		Mainpanel.add(dp);

		RootPanel.get().add(Mainpanel, 0, 0);

		Timer t = new Timer() {
			@Override
			public void run() {
				// Remove the loading indicator from the HTML page
				removeLoadingIndicator();
			}
		};
		t.schedule(10);

		gui.setFocus();
	}

	/**
	 * This method is needed to get rid of the 'div' container integrated on the
	 * referenced page, which is needed to display the 'loading...' message
	 * while the CSS and JavaScript assets are loading.
	 */
	protected static native void removeLoadingIndicator() /*-{
		var loading = $doc.getElementById('main');
		loading.parentNode.removeChild(loading);
	}-*/;
}
