package com.lanbelor.gwt.configuration.client.widget;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.gwtext.client.core.Function;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.Tool;
import com.gwtext.client.widgets.form.Label;
import com.lanbelor.gwt.configuration.client.rpc.EntryVerificationService;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationButton;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationCheckBox;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationComboBox;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationDateRange;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationFile;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationList;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationMultiTextField;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationPasswordChangeField;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationRadioButton;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationSlider;
import com.lanbelor.gwt.configuration.client.widget.input.ConfigurationTextField;
import com.lanbelor.gwt.configuration.client.widget.input.InputActivation;
import com.lanbelor.gwt.configuration.client.widget.input.InputBase;
import com.lanbelor.gwt.configuration.client.widget.input.InputTranslation;
import com.lanbelor.gwt.configuration.client.widget.input.RadioButtonGroup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.rpc.client.LoggingCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Panel which displays the <entry> nodes of any
 * configuration xml. There is also the possibility of overriding addEntry so that
 * it is possible to add new <entry> nodes of a specific class to the xml.
 */
public class ConfigurationEntryPanel extends Panel
                                        implements ConfigurationActivationListener,
                                                   InputActivation {

  // Tools to change the value of the level attribute
  private Tool up = null;
  private Tool down = null;

  private Tool remove = null;

  // the <entry> node which is displayed with this panel
  protected Node entry_node = null;

  // the HTML which displays the description text
  protected HTML description_label = null;

  // List of the ConfigurationEntryListener
  protected List<ConfigurationEntryListener> entry_listener = new ArrayList<ConfigurationEntryListener>();
  private List<ConfigurationActivationListener> activation_listener = new ArrayList<ConfigurationActivationListener>();

  private List<Widget> input_components = new ArrayList<Widget>();


  // for inheritance
  public ConfigurationEntryPanel() {
  }

  private HashMap<String, RadioButtonGroup> radio_group_map = null;

  private String selectedLanguageCode = null;
  protected LanguageProperties languageProperties = null;
  protected LanguageProperties languageInterface = null;

  public ConfigurationEntryPanel(Node entry_node,
                                 String selectedLanguageCode,
                                 LanguageProperties languageProperties,
                                 LanguageProperties languageInterface,
                                 HashMap<String, RadioButtonGroup> radio_group_map) {
    this.setBorder(false);

    this.entry_node = entry_node;
    this.selectedLanguageCode = selectedLanguageCode;
    this.languageProperties = languageProperties;
    this.languageInterface = languageInterface;
    this.radio_group_map = radio_group_map;

    // some tools which are added to the tool-bar top right
    // but only if the level argument is set
    if (entry_node.getAttributes().getNamedItem("level") != null) {
      // tool to increase the level
      up = new Tool(Tool.UP, new Function() {
        public void execute() {
          // get the current level-value
          String level = entry_node.getAttributes().getNamedItem("level").getNodeValue();
          // and just increase it
          if (level.equals("user-site"))       entry_node.getAttributes().getNamedItem("level").setNodeValue("user");
          else if (level.equals("user"))       entry_node.getAttributes().getNamedItem("level").setNodeValue("site");
          else if (level.equals("site"))       entry_node.getAttributes().getNamedItem("level").setNodeValue("root");
          // finnaly let the entry panel display the new title and description
          setTranslatedTitleAndDescription(entry_node);
        }
      }, languageInterface.getString("configuration.entry.level.up"));


      // tool to decrease the level
      down = new Tool(Tool.DOWN, new Function() {
        public void execute() {
          // get the current level-value
          String level = entry_node.getAttributes().getNamedItem("level").getNodeValue();
          // and just decrease it
          if (level.equals("root"))       entry_node.getAttributes().getNamedItem("level").setNodeValue("site");
          else if (level.equals("site"))  entry_node.getAttributes().getNamedItem("level").setNodeValue("user");
          else if (level.equals("user"))  entry_node.getAttributes().getNamedItem("level").setNodeValue("user-site");
          // finnaly let the entry panel display the new title and description
          setTranslatedTitleAndDescription(entry_node);
        }
      }, languageInterface.getString("configuration.entry.level.down"));

      // add the tools to the tool-bar
      addTool(up);
      addTool(down);
    }


    // not here but below in the init - method the input-elements
    // (like textfields) will be added to this panel


    // A remove-button is only added if the current entry node is remove-able,
    // so we are looking for the attribute "removeable" (or "removable")
    if (   (entry_node.getAttributes().getNamedItem("removeable") != null &&
            entry_node.getAttributes().getNamedItem("removeable").getNodeValue().equalsIgnoreCase("true")) ||
           (entry_node.getAttributes().getNamedItem("removable") != null &&
            entry_node.getAttributes().getNamedItem("removable").getNodeValue().equalsIgnoreCase("true"))) {
      remove = new Tool(Tool.MINUS, new Function() {
        public void execute() {
          SpiritQuestionPopup delete_question = new SpiritQuestionPopup(true);
          delete_question.addPopupListener(new SpiritPopupListener() {
            public boolean onAction(int action) {
              // 1: the user confirmed the deletion
              if (action == 1) {
                // at first remove the xml node from the xml
                entry_node.getParentNode().removeChild(entry_node);

                try {
                  // and then notify all the listener that one entry node was removed
                  for (int i = 0; i < entry_listener.size(); i++) entry_listener.get(i).onEntryRemove(ConfigurationEntryPanel.this);
                }
                catch (Exception e) {
                  new SpiritMessagePopup(true).showError(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e));
                  return false;
                }
              }
              return true;
            }
          });
          delete_question.show("configuration.entry.message.really.delete", languageInterface, HasDirection.Direction.LTR);
        }
      }, languageInterface.getString("configuration.entry.remove"));
      addTool(remove);

    }

    //tool to verify the entry
    if (entry_node.getAttributes().getNamedItem("verifyClass") != null) {
      addTool(new Tool(Tool.HELP, new Function() {
        public void execute() {
          EntryVerificationService.Util.getInstance().verifyEntry(entry_node.getAttributes().getNamedItem("verifyClass").getNodeValue(),
                                                                  entry_node.toString(),
                                                                  new LoggingCallback(new EntryVerification()));
        }
      }, "verify this entry"));
    }

    addTool(new Tool(Tool.TOGGLE, new Function() {
      public void execute() {
        ConfigurationEntryPanel.this.toggleCollapse();
      }
    }, ""));

    // inside the entry panel we want to display
    // at first the description, followed by different input components
    Grid description_panel = new Grid(1, 1);
    description_panel.setCellSpacing(5);
    description_label = new HTML();
    description_label.setStyleName("spirit-ConfigurationEntryDescription");
    description_panel.setWidget(0, 0, description_label);
    add(description_panel);
    setTranslatedTitleAndDescription(entry_node);

    // add the input components of this entry
    init(entry_node);


    // enable/disable the entry panel
    activateInput();
  }



  /**
   * If any listener for a new Configuration Entry should be added.
   */
  public void addConfigurationEntryListener(ConfigurationEntryListener listener) {
    entry_listener.add(listener);
  }


  /**
   * If any listener for a new Configuration Entry should be removed.
   */
  public void removeConfigurationNavigationListener(ConfigurationEntryListener listener) {
    entry_listener.remove(listener);
  }


  /**
   * If any listener for a new activation should be added.
   */
  public void addConfigurationActivationListener(ConfigurationActivationListener listener) {
    activation_listener.add(listener);
  }


  /**
   * If any listener for a new activation should be removed.
   */
  public void removeConfigurationActivationListener(ConfigurationActivationListener listener) {
    activation_listener.remove(listener);
  }



  class EntryVerification implements AsyncCallback<String> {

    public void onFailure(Throwable caught) {
      Window.alert(caught.getMessage());
    }

    @Override
    public void onSuccess(String result) {
      if (result == null) return;
      if (result.equals(SUCCESS)) {
        if (!addEntry()) Window.alert(result);
      }
      else Window.alert(result);
    }

  }


  
  public static final String SUCCESS = "Entries successful verified";

  protected boolean addEntry() {
    return false;
  }




  // when using an activationActionKey,
  // only this <entry> will be activated/deactivated, the other
  // <entry> from the xml file, will not be influenced from here.
  // ONLY the input-components of this entry will be enabled/disabled
  public void activateInput() {
    activateInput(isActivated());
  }


  public void activateInput(boolean active) {

    if (entry_node.getAttributes().getNamedItem("activationActionKey") != null) {
      for (int i = 0; i < input_components.size(); i++) {
        if (input_components.get(i) instanceof InputActivation)
          ((InputActivation)input_components.get(i)).activateInput(active);
      }

      // and finnaly the entry will gets collapsed/uncollapsed
      // to give the user some visual feedback
      if (active) setCollapsed(false);
      else        setCollapsed(true );
    }
  }




  public Node getEntryNode() {
    return entry_node;
  }


  /**
   * Is the current entry activated, when taking a look on the activationActionKey of this entry and
   * the actions which are from other <entry> nodes. So this method also checks for the status
   * of the other <entry>
   */
  public boolean isActivated() {
    boolean isActive = true;

    if (entry_node.getAttributes().getNamedItem("activationActionKey") != null) {
      String activationActionKey = entry_node.getAttributes().getNamedItem("activationActionKey").getNodeValue();

      // now there are mainly 3 combinations. 1) there is only one key, like "key1"
      // 2) there are two keys with connected with an "&&", like "key1&&key2"
      // 3) there are two keys with connected with an "||", like "key1||key2"

      if (activationActionKey.contains("&&")) {
        String[] andActionKey = activationActionKey.split("&&");
        for (int i = 0; i < andActionKey.length; i++) {
          isActive = isActive && isActivatedEntry(andActionKey[i]);
        }
      }
      else if (activationActionKey.contains("||")) {
        String[] orActionKey = activationActionKey.split("\\|\\|");
        isActive = false;
        for (int i = 0; i < orActionKey.length; i++) {
          isActive = isActive || isActivatedEntry(orActionKey[i]);
        }
      }
      else {
        isActive = isActivatedEntry(activationActionKey);
      }

    }

    return isActive;
  }


  private boolean isActivatedEntry(String activationActionKey) {
    Node configuration_node = entry_node.getParentNode();
    // get the first child-node
    for (Node child = configuration_node.getFirstChild();
         child != null;
         child = child.getNextSibling()) {
      // in the configuration - xml maybe there are some other nodes
      // but we are just interested on the <entry> - nodes
      if (child.getNodeName().equals("entry")) {
        Boolean value = getActivationActionValue(child, activationActionKey);
        if (value != null)
          return value.booleanValue();
      }
    }
    return true;
  }


  
  private Boolean getActivationActionValue(Node entryNnode, String activationActionKey) {
    Node configuration_node = entryNnode;
    boolean invert = false;
    // search in the configuration node for the activationLinkKey
    for (Node child = configuration_node.getFirstChild();
         child != null;
         child = child.getNextSibling()) {
      if (child.getNodeName().equals("checkBox") ||
          child.getNodeName().equals("radioButton")) {
        // If we want that an entry gets active if any other checkbox is not
        // active, we can defined a "!". With this we would handle this "!"
        // by inverting the result
        if (activationActionKey.startsWith("!")) {
          invert = true;
          activationActionKey = activationActionKey.substring(1, activationActionKey.length());
        }
        if (child.getAttributes().getNamedItem("key").getNodeValue().equals(activationActionKey)) {
          boolean isActive = new Boolean(child.getAttributes().getNamedItem("value").getNodeValue());
          if (invert) isActive = !isActive;
          return isActive;
        }
      }
      if (child.getNodeName().equals("comboBox")) {
        if (child.getAttributes().getNamedItem("key").getNodeValue().equals(activationActionKey)) {
          String value = child.getAttributes().getNamedItem("value").getNodeValue();
          return activationActionKey.contains(value);
        }
      }
    }
    return null;
  }



  // if the language changes, the title, the description and
  // the input components have to be translated again with the new language
  public void changeLanguage(LanguageProperties language) {
    this.languageProperties = language;
    setTranslatedTitleAndDescription(entry_node);
    // pass the change of the language to the input components
    for (int i = 0; i < input_components.size(); i++) {
      if (input_components.get(i) instanceof InputTranslation)
        ((InputTranslation)input_components.get(i)).changeLanguage(language);
    }
  }



  public void changeInterfaceLanguage(LanguageProperties language) {
    this.languageInterface = language;
  }



  protected void setTranslatedTitleAndDescription(Node entry_node) {

    String level = null;
    if (entry_node.getAttributes().getNamedItem("level") != null)
      level = ((Element)entry_node).getAttribute("level");

    if (languageProperties != null) {
      String name = entry_node.getAttributes().getNamedItem("name").getNodeValue();
      String translation_prepared = name.trim().replaceAll(" ", "");
      String translated = null;
      
      if (languageProperties.getString(translation_prepared).equals(translation_prepared)) translated = name;  // If no translation is available, this method return the key
      else translated = languageProperties.getString(translation_prepared);
      if (level == null) {
        setTitle(translated);
      }
      else {
        setTitle(translated + " (level: " + level + ")");
      }

      String description = entry_node.getAttributes().getNamedItem("description").getNodeValue();
      translation_prepared = description.trim().replaceAll(" ", "");
      translated = null;
      if (languageProperties.getString(translation_prepared).equals(translation_prepared)) translated = description;  // If no translation is available, this method return the key
      else translated = languageProperties.getString(translation_prepared);
      description_label.setHTML(translated.replace("\\n","<br>"));
    }
    else {
      if (level == null) setTitle(entry_node.getAttributes().getNamedItem("name").getNodeValue());
      else               setTitle(entry_node.getAttributes().getNamedItem("name").getNodeValue() + " (level: " + level + ")");
      description_label.setText(entry_node.getAttributes().getNamedItem("description").getNodeValue());
    }
    doLayout();
  }


  protected void init(Node entry_node) {
    if (radio_group_map == null) radio_group_map = new HashMap<String, RadioButtonGroup>();
    String link = ((Element)entry_node).getAttribute("link");
    Node child = entry_node.getFirstChild();
    while (child != null) {
      if (child.getNodeName().equals("textField")) {
        ConfigurationTextField textfield = new ConfigurationTextField(child, selectedLanguageCode, languageProperties);
        input_components.add(textfield);
        add(textfield);
      }
      else if (child.getNodeName().equals("passwordField")) {
        ConfigurationPasswordChangeField password_change = new ConfigurationPasswordChangeField(child, selectedLanguageCode, languageProperties);
        input_components.add(password_change);
        add(password_change);
      }
      else if (child.getNodeName().equals("multiTextField")) {
        ConfigurationMultiTextField multi_textfield = new ConfigurationMultiTextField(child, selectedLanguageCode, languageProperties);
        input_components.add(multi_textfield);
        add(multi_textfield);
      }
      else if (child.getNodeName().equals("comboBox")) {
        ConfigurationComboBox combobox = new ConfigurationComboBox(child, link, selectedLanguageCode, languageProperties);
        combobox.addConfigurationActivationListener(this);
        input_components.add(combobox);
        add(combobox);
      }
      else if (child.getNodeName().equals("list")) {
        ConfigurationList list = new ConfigurationList(child, link, selectedLanguageCode, languageProperties);
        input_components.add(list);
        add(list);
      }
      else if (child.getNodeName().equals("checkBox")) {
        ConfigurationCheckBox checkbox = new ConfigurationCheckBox(child, selectedLanguageCode, languageProperties);
        checkbox.addConfigurationActivationListener(this);
        input_components.add(checkbox);
        add(checkbox);
      }
      else if (child.getNodeName().equals("radioButton")) {
        ConfigurationRadioButton radio_button = new ConfigurationRadioButton(child, selectedLanguageCode, languageProperties);

        // if the radio-button belongs to a certain group
        if (child.getAttributes().getNamedItem("group") != null) {
          String group_name = child.getAttributes().getNamedItem("group").getNodeValue();
          if (radio_group_map.get(group_name) == null) {
            radio_group_map.put(group_name, new RadioButtonGroup(group_name));
          }
          RadioButtonGroup group = radio_group_map.get(group_name);
          group.addRadioButton(radio_button);
        }
        radio_button.addConfigurationActivationListener(this);
        input_components.add(radio_button);
        add(radio_button);
      }
      else if (child.getNodeName().equals("dateRange")) {
        ConfigurationDateRange daterange = new ConfigurationDateRange(child, selectedLanguageCode, languageProperties);
        input_components.add(daterange);
        add(daterange);
      }
      else if (child.getNodeName().equals("file")) {
        ConfigurationFile file = new ConfigurationFile(child, selectedLanguageCode, languageProperties);
        input_components.add(file);
        add(file);
      }
      else if (child.getNodeName().equals("slider")) {
        ConfigurationSlider slider = new ConfigurationSlider(child, selectedLanguageCode, languageProperties);
        input_components.add(slider);
        add(slider);
      }
      else if (child.getNodeName().equals("button")) {
        ConfigurationButton button = new ConfigurationButton(child, selectedLanguageCode, languageProperties);
        input_components.add(button);
        add(button);
      }
      else if (child.getNodeName().equals("divider")) {
        add(getSpacer(5, child));
      }

      child = child.getNextSibling();
    }

    for (int i = 0; i < input_components.size(); i++) {
      if (input_components.get(i) instanceof InputActivation)
        ((InputActivation)input_components.get(i)).activateInput();
    }

    doLayout();
  }


  /**
   * Passes the layout workaround on to every file-component of this panel.
   */
  public void fileLayoutWorkaround() {
    for (int i = 0; i < input_components.size(); i++) {
      if (input_components.get(i) instanceof ConfigurationFile)
        ((ConfigurationFile)input_components.get(i)).fileLayoutWorkaround();
    }
  }



  private Grid getSpacer(int height, Node node) {

    String title = null;

    // get the first child from the content-node
    Node n = node.getFirstChild();


    if (n != null) title = n.getNodeValue();

    Grid divider = new Grid(1, 1);

    Label l = new Label();
    divider.setWidget(0, 0, l);

    if (title == null || title.length() == 0) {
      divider.setHeight(height + "px");
    }
    else {
      l.setStyleName("spirit-ConfigurationDividerLabel");
      l.setText(languageProperties.getString(title));
      divider.setHeight("25px");
      divider.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
      divider.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_BOTTOM);
    }

    return divider;
  }





  public void onActivation(String activation_key) {
    onActivation(activation_key, true);
  }

  public void onActivation(String activation_key, boolean forwardToParent) {
    for (int i = 0; i < input_components.size(); i++) {
      if (input_components.get(i) instanceof InputBase) {
        Node element_node = ((InputBase)input_components.get(i)).getElementNode();
        String activationActionKey = ((Element)element_node).getAttribute("activationActionKey");
        if (activationActionKey != null && activationActionKey.contains(activation_key)) {
          InputActivation ia = (InputActivation)input_components.get(i);
          ia.activateInput(ia.isActivated());
        }
      }
    }
    if (forwardToParent) forceActivationToParent(activation_key);
  }


  private void forceActivationToParent(String activation_key) {
      // finally notify the activation listeners
      for (int i = 0; i < activation_listener.size(); i++) {
        activation_listener.get(i).onActivation(activation_key);
      }
  }



  public void addLinkedValue(String target, String value) {
    // get the combo-box or list with the same key and add the value
    for (int i = 0; i < input_components.size(); i++) {
      if (input_components.get(i) instanceof ConfigurationComboBox) {
        ConfigurationComboBox combobox = (ConfigurationComboBox)input_components.get(i);
        Node element_node = combobox.getElementNode();
        if (((Element)element_node).getAttribute("key").equals(target)) {
          combobox.addValue(value);
        }
      }

      if (input_components.get(i) instanceof ConfigurationList) {
        ConfigurationList list = (ConfigurationList)input_components.get(i);
        Node element_node = list.getElementNode();
        if (((Element)element_node).getAttribute("key").equals(target)) {
          list.addValue(value);
        }
      }
    }
  }


  public void removeLinkedValue(String target, String value) {
    // get the combo-box or list with the same key and remove the value
    for (int i = 0; i < input_components.size(); i++) {
      if (input_components.get(i) instanceof ConfigurationComboBox) {
        ConfigurationComboBox combobox = (ConfigurationComboBox)input_components.get(i);
        Node element_node = combobox.getElementNode();
        if (((Element)element_node).getAttribute("key").equals(target)) {
          combobox.removeValue(value);
        }
      }
      if (input_components.get(i) instanceof ConfigurationList) {
        ConfigurationList list = (ConfigurationList)input_components.get(i);
        Node element_node = list.getElementNode();
        if (((Element)element_node).getAttribute("key").equals(target)) {
          list.removeValue(value);
        }
      }
    }
  }

}
