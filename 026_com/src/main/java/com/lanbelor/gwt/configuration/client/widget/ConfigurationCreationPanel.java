/*
 * Shows a collapsed panel holding a template entry that can be instantiated. Its plus tool either
 * has the server verify the template or adds a copy directly, and the toggle tool collapses the
 * panel. A description row shows the translated text set from creation_node.
 */
package com.lanbelor.gwt.configuration.client.widget;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.gwtext.client.core.Function;
import com.gwtext.client.widgets.Tool;
import com.lanbelor.gwt.configuration.client.rpc.EntryVerificationService;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.rpc.client.LoggingCallback;

public class ConfigurationCreationPanel extends ConfigurationEntryPanel {

	public ConfigurationCreationPanel(Node creation_node, final Node entry_node,
			LanguageProperties languageProperties, LanguageProperties languageInterface) {
		super();
		
		setBorder(false);
		
		this.entry_node = entry_node;
		
		this.languageProperties = languageProperties;
		this.languageInterface = languageInterface;
		
		setCollapsed(true);
		addTool(new Tool(Tool.PLUS, new Function() {
			public void execute() {
				
				// A template naming a verifyClass is first sent, with its XML text, for
				// verification, and addEntry is not called from here in that case.
				if (entry_node.getAttributes().getNamedItem("verifyClass") != null) {
					EntryVerificationService.Util.getInstance().verifyEntry(entry_node.getAttributes().getNamedItem("verifyClass").getNodeValue(), entry_node.toString(), 
							(AsyncCallback) new LoggingCallback(new EntryVerification()));
				}
				else {
					addEntry();
				}
			}
		}, 
		languageInterface.getString("configuration.entry.create")));
		addTool(new Tool(Tool.TOGGLE, new Function() {
			public void execute() {
				toggleCollapse();
			}
		}));
		
		Grid description_panel = new Grid(1, 1);
		description_panel.setCellSpacing(10);
		description_label = new HTML();
		description_label.setStyleName("spirit-ConfigurationEntryDescription");
		description_panel.setWidget(0, 0, description_label);
		
		add(description_panel);
		
		setTranslatedTitleAndDescription(creation_node);   
		
		init(entry_node);
		
		activateInput();
	}
	
	@Override
	protected boolean addEntry() {
		
		// The current time in milliseconds seeds the uids. The copy takes that value and each
		// radioButtonGroup takes the next one, e.g. 1000 for the entry and 1001, 1002 for two
		// groups.
		long uid = System.currentTimeMillis();
		
		Node entry_clone = entry_node.cloneNode(true);
		
		// The template and every radioButtonGroup inside it must carry a uid attribute. isCreated
		// marks the copy as new.
		entry_clone.getAttributes().getNamedItem("uid").setNodeValue((uid++) + "");
		((Element)entry_clone).setAttribute("isCreated", "true");
		
		NodeList list = ((Element)entry_clone).getElementsByTagName("radioButtonGroup");
		for (int i=0;i<list.getLength();i++) {
			list.item(i).getAttributes().getNamedItem("uid").setNodeValue((uid++) + "");
		}

		Node imported_node = entry_node.getOwnerDocument().importNode(entry_clone, true);
		
		
		// The copy is appended to the template's grandparent, alongside the element that holds the
		// template.
		entry_node.getParentNode().getParentNode().appendChild(imported_node);
		
		try {
			// Listeners run in order, and the first exception stops the rest and shows an error.
			// The appended node then stays in the document while false is returned.
			for (int i=0; i<entry_listener.size(); i++) {
				entry_listener.get(i).onEntryCreate(imported_node);
			}
			return true;
		}
		catch (Exception e) {
			new SpiritMessagePopup(true).showError(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		return false;
	}
	
}
