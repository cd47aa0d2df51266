/*
 * Client entry point that shows a stored configuration, chosen by URL query parameters, in a
 * ConfigurationWindow or embedded in the page. On load it hides the loading indicator, then either
 * calls init directly or first validates the session over RPC and calls init on success; a failed
 * validation replaces the page with the stack trace. init reads object, instance, user,
 * organisation, size, language and mode flags from the query and hands them to the window's
 * Configuration. A second path, initInterface, fed by ConfigurationListLoader, builds a form whose
 * object combo filters the instance combo and presets the Client and Server checkboxes that the
 * Show button reads.
 */
package com.lanbelor.gwt.configuration.client;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.SimpleStore;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.Viewport;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.form.Checkbox;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.form.FieldSet;
import com.gwtext.client.widgets.form.TextField;
import com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter;
import com.lanbelor.gwt.configuration.client.rpc.SessionValidationService;
import com.lanbelor.gwt.configuration.client.widget.Configuration;
import com.lanbelor.gwt.configuration.client.widget.ConfigurationWindow;
import com.lanbelor.gwt.ext.gui.client.widget.MessageBoxError;
import com.lanbelor.gwt.ext.language.client.widget.LanguageChooser;
import com.lanbelor.gwt.gui.client.widget.ParameterReceivingEntryPoint;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageConstants;

import java.util.ArrayList;
import java.util.Map;

public class GwtConfigurationInterface extends ParameterReceivingEntryPoint {

  /**
   * Set by initInterface; the object combo's select listener and the button handler both read
   * these, so the instance combo and its store must exist before any object is selected.
   */
  private ComboBox object = null;
  private ComboBox instance = null;
  private Store instanceStore = null;
  /**
   * Shared between the object select listener, which presets them, and the button handler, which
   * picks the load mode from them.
   */
  private final Checkbox check_client = new Checkbox("Client");
  private final Checkbox check_server = new Checkbox("Server");
  private final Checkbox check_multi = new Checkbox("Multi");

  /**
   * Hides the element with id loadingSpirit; if it is absent the script error surfaces as an
   * exception that onModuleLoad shows in an alert.
   */
  protected static native void removeLoadingIndicator() /*-{
		$doc.getElementById('loadingSpirit').style.display = 'none';
  }-*/;

  /**
   * If parsing the query string gives null, nothing is loaded; otherwise a gwt.codesvr value takes
   * the direct init path and any other request validates the session first.
   */
  public void onModuleLoad() {
    try {
      removeLoadingIndicator();
    } catch (Exception e) {
      Window.alert(e.getMessage());
    }

    Map<String, ArrayList<String>> query_parameter = parseQueryParameter(Window.Location.getQueryString());
    if (query_parameter != null) {
      String hostedMode = getQueryValue("gwt.codesvr");
      if (hostedMode != null && hostedMode.length() != 0) {
        init(null, null);
      } else {
        SessionValidationService.Util.getInstance().validateSession(new SessionValidation());
      }
    }

  }

  /**
   * The String array returned on success is not read; init is called with null overrides, so user
   * and organisation come from the query.
   */
  class SessionValidation implements AsyncCallback<String[]> {

    public void onFailure(Throwable caught) {
      String trace = SpiritMessagePopup.convertStackTraceToString(caught);
      // Turns the trace's newlines into HTML breaks so each frame shows on its own line.
      HTML html = new HTML(trace.replaceAll("\\n", "<br>"));
      html.setWidth("100%");
      html.setHeight("100%");

      // Clear RootPanel
      for (int i = 0; i < RootPanel.get().getWidgetCount(); i++) {
        // Removing index i and then decrementing makes the next pass read index 0 again, so each
        // pass removes the current first widget until the panel is empty.
        RootPanel.get().remove(i--);
      }

      Grid wrapper = new Grid(1, 1);
      wrapper.setWidget(0, 0, html);
      wrapper.getCellFormatter().setWidth(0, 0, "2000");
      wrapper.getCellFormatter().setHeight(0, 0, "100%");

      RootPanel.get().add(wrapper);
    }

    public void onSuccess(String[] result) {
      init(null, null);
    }
  }

  /**
   * Loads the configuration given by the query parameters object and instance
   * and shows it in a window or an embedded panel.
   * 
   * @param uDN user DN overriding the query parameter user, may be null
   * @param oDN organisation DN overriding the query parameter organisation, may be null
   */
  private void init(String uDN, String oDN) {

    // Does nothing when no query parameters were parsed.
    if (getQueryParameters() != null) {

      String hostedMode = getQueryValue("gwt.codesvr");
      // Returns without loading anything when gwt.codesvr is set.
      if (hostedMode != null && hostedMode.length() != 0) { return; }

      String object = getQueryValue("object");
      String instance = getQueryValue("instance");

      String isServer = getQueryValue("isServer");
      String isClient = getQueryValue("isClient");

      // object and instance are required; absent or empty values stop here, and isServer or
      // isClient may be absent but not empty.
      if (object == null || instance == null) { return; }

      String user = getQueryValue("user");
      if (uDN != null) user = uDN;

      String organisation = getQueryValue("organisation");
      if (oDN != null) organisation = oDN;

      String isWindow = getQueryValue("isWindow");
      String width = getQueryValue("width");
      String height = getQueryValue("height");
      String language = getQueryValue("language");

      if (object.length() == 0 || instance.length() == 0 || (isServer != null && isServer.length() == 0) || (isClient != null && isClient.length() == 0)) { return; }

      // Blank organisation or user becomes null.
      if (organisation == null || organisation.length() == 0) organisation = null;
      if (user == null || user.length() == 0) user = null;

      ConfigurationWindow window = null;
      // Both width and height must be present to size the window; a non-numeric value throws
      // NumberFormatException from the Integer constructor.
      if (width != null && width.length() != 0 && height != null && height.length() != 0) window = new ConfigurationWindow(new Integer(width).intValue(), new Integer(height).intValue());
      else window = new ConfigurationWindow();

      // isClient wins over isServer: with both "true" the client load is used. When neither is
      // "true", organisation and user are dropped and null is passed for both.
      if (isClient != null && isClient.equals("true")) window.getConfiguration().loadConfiguration(null, object, instance, organisation, user, false, true);
      // Check which button was set
      else if (isServer != null && isServer.equals("true")) window.getConfiguration().loadConfiguration(null, object, instance, organisation, user, true, false);
      else window.getConfiguration().loadConfiguration(null, object, instance, null, null, false, false);

      // Any non-empty language switches the configuration to it with left-to-right direction.
      if (language != null && language.length() != 0) window.getConfiguration().onLanguageChange(language, HasDirection.Direction.LTR, null);

      // Determine whether it should be loaded in a window or embedded panel
      if (isWindow != null && isWindow.equals("false")) {
        Configuration cfg = window.getConfiguration();

        if (width != null && width.length() != 0 && height != null && height.length() != 0) {
          cfg.setWidth(new Integer(width).intValue());
          cfg.setHeight(new Integer(height));

          RootPanel.get().add(cfg);
        } else new Viewport(cfg);

      } else window.show();
    }
  }

  /**
   * Feeds initInterface with object/instance rows; onFailure does nothing, so no form is built
   * when the call fails.
   */
  class ConfigurationListLoader implements AsyncCallback<String[][]> {

    public void onFailure(Throwable caught) {
    }

    public void onSuccess(String[][] result) {
      initInterface(result);
    }

  }

  /**
   * One ConfigurationWindow is created here and reused by every click of the Show button, and its
   * configuration also receives language changes.
   */
  private void initInterface(String[][] instances) {

    final ConfigurationWindow window = new ConfigurationWindow();

    final FieldSet panel = new FieldSet("Configuration data");
    panel.setCollapsible(true);
    panel.setAutoHeight(true);

    this.object = getObjectComboBox();
    this.instance = getInstanceComboBox(instances);

    final TextField org = new TextField("Organisation", "Organisation", 200);
    // Prefilled DNs are sent only when Client or Server is checked.
    org.setValue("o=exampleorg,c=at");

    final TextField user = new TextField("User", "User", 200);
    user.setValue("cn=Example Admin,ou=users,cn=IHE-ITI-PWP,o=exampleorg,c=at");

    Button button = new Button("Show Configuration");
    button.addListener(new ButtonListenerAdapter() {

      @Override
      public void onClick(Button button, EventObject e) {

        String obj = GwtConfigurationInterface.this.object.getValue();
        // The raw value is used so an instance typed by hand, not just one picked from the list,
        // is accepted.
        String inst = GwtConfigurationInterface.this.instance.getRawValue();

        // With no object chosen, the object is looked up from the instance store by instance name;
        // if several rows share that name, the last match wins.
        if (GwtConfigurationInterface.this.object.getValue() == null || GwtConfigurationInterface.this.object.getValue().length() == 0) {

          if (GwtConfigurationInterface.this.instance.getRawValue() == null || GwtConfigurationInterface.this.instance.getRawValue().length() == 0) {
            MessageBoxError.show("Please select a object type");
            return;
          } else {
            Record[] records = GwtConfigurationInterface.this.instance.getStore().getRecords();
            for (int i = 0; i < records.length; i++) {
              if (records[i].getAsObject("instance").equals(inst)) obj = records[i].getAsObject("object").toString();
            }
            // A null object (no match and no combo value) also clears the instance passed to
            // loadConfiguration.
            if (obj == null) inst = null;
          }
        }

        // Reached with an empty instance only when an object is chosen; for example object
        // XdsSource with no instance shows this error.
        if (GwtConfigurationInterface.this.instance.getRawValue() == null || GwtConfigurationInterface.this.instance.getRawValue().length() == 0) {
          MessageBoxError.show("Please select or enter a instance");
          return;
        }

        String o = org.getValueAsString();
        String u = user.getValueAsString();

        // Blank fields become null.
        if (o == null || o.length() == 0) o = null;
        if (u == null || u.length() == 0) u = null;

        // Same precedence as init: Client wins over Server, and with neither checked organisation
        // and user are not passed.
        if (GwtConfigurationInterface.this.check_client.getValue()) window.getConfiguration().loadConfiguration(null, obj, inst, o, u, false, true);
        // Check which button was set
        else if (GwtConfigurationInterface.this.check_server.getValue()) window.getConfiguration().loadConfiguration(null, obj, inst, o, u, true, false);
        else window.getConfiguration().loadConfiguration(null, obj, inst, null, null, false, false);

        window.show();
      }
    });

    // Offers German and United States; the window's configuration is registered as a listener so a
    // choice relabels it.
    LanguageChooser language = LanguageChooser.getInstance("com.lanbelor.gwt.configuration.public.language", LanguageConstants.DEFAULT, "main", new Object[][] { LanguageConstants.GERMAN, LanguageConstants.UNITED_STATES });
    language.addLanguageChangeListener(window.getConfiguration());

    // Fields appear in the panel in this order.
    panel.add(this.object);
    panel.add(this.instance);
    panel.add(org);
    panel.add(user);
    panel.add(check_client);
    panel.add(check_server);
    panel.add(check_multi);
    panel.add(language);
    panel.add(button);

    RootPanel.get().add(panel);
  }

  private ComboBox getObjectComboBox() {
    // Fixed list of object names, filtered locally as the user types from the first character.
    Store store = new SimpleStore("object", new String[] { "SpiritEhrBaseTest", "EHR2_EllaLin_TEMPLATE", "EllaLin", "PDQV2Supplier", "PIXV2Consumer", "PDQV3Supplier", "PIXV3Manager", "PIXV3Consumer", "XCPDInitiatingGateway", "XCPDRespondingGateway", "SvsConsumer", "SvsRepository", "XcaInitiatingGateway", "XcaRespondingGateway", "XdsDomain", "XdsSource", "XdsRepository", "XdsRegistry", "XdsConsumer", "EHR2_APPLICATION_TEMPLATE", "EHR2_AFFINITYDOM_TEMPLATE", "EHR2_GENERAL_TEMPLATE", "EHR2_LOGGING_TEMPLATE", "EHR2_PDQCONS_TEMPLATE", "EHR2_PIXCONS_TEMPLATE", "EHR2_XDSCONS_TEMPLATE", "EHR2_INHERIT_TEMPLATE", "EHR2_AdtSrcPlugin_TEMPLATE", "EHR2_DblMngPlugin_TEMPLATE", "TheBitchTest", "SpiritAdminCentre" });
    store.load();

    ComboBox cb = new ComboBox();
    cb.setMinChars(1);
    cb.setFieldLabel("Object");
    cb.setStore(store);
    cb.setDisplayField("object");
    cb.setMode(ComboBox.LOCAL);
    cb.setTriggerAction(ComboBox.ALL);
    cb.setEmptyText("Enter object");
    cb.setLoadingText("Searching...");
    cb.setWidth(200);
    cb.setHideTrigger(false);
    cb.addListener(new ComboBoxListenerAdapter() {
      @Override
      public void onSelect(ComboBox comboBox, Record record, int index) {
        // Clears any instance picked for a previous object, then limits the instance list to rows
        // whose object column equals the selection.
        GwtConfigurationInterface.this.instance.setValue("");
        GwtConfigurationInterface.this.instanceStore.filter("object", comboBox.getValue());

        String object = record.getAsString("object");
        // Name patterns preset the mode: XdsConsumer or XdsSource check Client, XdsRegistry,
        // PIXV3Manager or XCPDInitiatingGateway check Server, and SpiritAdminCentre clears both.
        // The client tests run first, so a name matching both groups checks Client.
        if (object.toLowerCase().contains("consumer") || object.toLowerCase().contains("source") || object.equalsIgnoreCase("EHR2_AFFINITYDOM_TEMPLATE") || object.equalsIgnoreCase("EHR2_GENERAL_TEMPLATE") || object.equalsIgnoreCase("EHR2_LOGGING_TEMPLATE") || object.equalsIgnoreCase("EHR2_PDQCONS_TEMPLATE") || object.equalsIgnoreCase("EHR2_PIXCONS_TEMPLATE") || object.equalsIgnoreCase("EHR2_XDSCONS_TEMPLATE") || object.equalsIgnoreCase("EHR2_INHERIT_TEMPLATE") || object.equalsIgnoreCase("EHR2_DblMngPlugin_TEMPLATE")) {
          GwtConfigurationInterface.this.check_client.setChecked(true);
          GwtConfigurationInterface.this.check_server.setChecked(false);
        } else if (object.toLowerCase().contains("repository") || object.toLowerCase().contains("registry") || object.toLowerCase().contains("gateway") || object.equalsIgnoreCase("EHR2_APPLICATION_TEMPLATE") || object.toLowerCase().contains("supplier") || object.toLowerCase().contains("manager") || object.equalsIgnoreCase("TheBitchTest")) {
          GwtConfigurationInterface.this.check_client.setChecked(false);
          GwtConfigurationInterface.this.check_server.setChecked(true);
        } else {
          GwtConfigurationInterface.this.check_client.setChecked(false);
          GwtConfigurationInterface.this.check_server.setChecked(false);
        }
      }
    });

    return cb;
  }

  private ComboBox getInstanceComboBox(String[][] instances) {
    // Each row of instances is read as object then instance, matching the field order.
    this.instanceStore = new SimpleStore(new String[] { "object", "instance" }, instances);
    this.instanceStore.load();

    ComboBox cb = new ComboBox();
    cb.setFieldLabel("Select Instance");
    cb.setStore(this.instanceStore);
    cb.setDisplayField("instance");
    // Display and value field are both instance, so a picked entry gives the same text through
    // getValue and getRawValue.
    cb.setValueField("instance");
    cb.setMode(ComboBox.LOCAL);
    cb.setTriggerAction(ComboBox.ALL);
    cb.setEmptyText("Enter instance");
    cb.setLinked(true);
    cb.setWidth(200);

    return cb;
  }
}
