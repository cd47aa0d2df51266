/*
 * Builds a collapsible GWT-Ext tree from the configurationNode elements of an XML configuration
 * document and keeps it in step with that document. Each TreeNode stores its XML node under the
 * "xml" attribute, so creating, copying, deleting and renaming in the tree are written straight
 * into the same document. initTree builds the tree; changeLanguage and changeInterfaceLanguage
 * supply the properties used for node labels and for button and popup text. Nodes guarded by
 * activation keys are enabled or disabled by evaluating checkBox, radioButton and comboBox values
 * found in nearby entry elements, and onActivation re-runs that check. Registered navigation
 * listeners are told about node clicks (onNodeSelect) and expansions (onNodeOpen).
 */
package com.lanbelor.gwt.configuration.client.widget;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.ExtElement;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.Component;
import com.gwtext.client.widgets.Editor;
import com.gwtext.client.widgets.Toolbar;
import com.gwtext.client.widgets.ToolbarButton;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.event.EditorListener;
import com.gwtext.client.widgets.form.Field;
import com.gwtext.client.widgets.form.TextField;
import com.gwtext.client.widgets.tree.TreeEditor;
import com.gwtext.client.widgets.tree.TreeNode;
import com.gwtext.client.widgets.tree.event.TreeNodeListenerAdapter;
import com.gwtext.client.widgets.tree.event.TreePanelListenerAdapter;
import com.lanbelor.gwt.ext.gui.client.widget.TreeFilterPanel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration navigation tree based on {@link TreeFilterPanel}.
 */
public class ConfigurationNavigation extends TreeFilterPanel implements ConfigurationActivationListener{

   /**
    * Document last passed to initTree; every TreeNode's "xml" attribute points into it, so tree
    * edits change this document.
    */
   private Document configuration_xml = null;
   private ToolbarButton create = null;
   private ToolbarButton copy = null;
   private ToolbarButton delete = null;
   /**
    * Uid of the node last clicked, set by the node click handler and cleared by initTree; the
    * editor's onComplete uses it to find the node to rename.
    */
   private String selected_node_uid = null;
   /**
    * Filled by createTreeNode while initTree builds the tree, then disabled in one pass once the
    * tree is complete.
    */
   private List<TreeNode> nodes_to_disable = new ArrayList<TreeNode>();
   /**
    * Translates node names and descriptions; while null, the raw attribute values are shown.
    */
   private LanguageProperties language = null;
   /**
    * Supplies the button texts and the delete confirmation text.
    */
   private LanguageProperties languageInterface = null;
   private List<ConfigurationNavigationListener> navigation_listener = new ArrayList<ConfigurationNavigationListener>();
   
   public ConfigurationNavigation(boolean is_root_visible){
	  super(is_root_visible);
	  setCollapsible(true);
	  setAnimate(false);
	  setEnableDD(false);
	  setAutoScroll(true);
	  setContainerScroll(true);
	  setRootVisible(true);
	  setBorder(false);
	  // A click on a node expands it if it is collapsed.
	  addListener(new TreePanelListenerAdapter(){
		  public void onClick(final TreeNode node, final EventObject e) {
			  try{
			      if (!node.isExpanded()){
			    	  node.expand();
			      }
			  }catch(Exception ex){
				  ex.printStackTrace();
			  }
		  }
	  
	  });
	  
	  // For each checked node, clones its XML without descendants earlier marked as created, names
	  // it "creation of ..." and appends it after its siblings in both the XML and the tree.
	  create = new ToolbarButton("create", new ButtonListenerAdapter() {
		  public void onClick(final Button button, final EventObject e) {
			  TreeNode[] checkedNodes = getChecked();
			  for (int i=0; i<checkedNodes.length; i++){
				  // The "xml" attribute is the XML node stored by createTreeNode.
				  Node node_to_create = (Node)checkedNodes[i].getAttributeAsObject("xml");
				  appendNewNode(checkedNodes[i], node_to_create, createNode(node_to_create));
			  }
			  doLayout();
		  }  
      });
	  create.setTooltip("create selected nodes");
	  
	  // Same as create, but the clone keeps created descendants and is named "copy of ...".
	  copy = new ToolbarButton("copy", new ButtonListenerAdapter() {
		  public void onClick(final Button button, final EventObject e) {
			  TreeNode[] checkedNodes = getChecked();
			  for (int i=0; i<checkedNodes.length; i++){
				  Node node_to_create = (Node)checkedNodes[i].getAttributeAsObject("xml");
				  appendNewNode(checkedNodes[i], node_to_create, copyNode(node_to_create));
			  }
			  doLayout();
		  }  
      });
	  copy.setTooltip("copy selected nodes");
	  
	  delete = new ToolbarButton("delete", new ButtonListenerAdapter() {
		  public void onClick(final Button button, final EventObject e) {
			  // Removal happens only once the user confirms; action 1 is taken as that
			  // confirmation.
			  SpiritQuestionPopup delete_question = new SpiritQuestionPopup(true);
			  delete_question.addPopupListener(new SpiritPopupListener(){
				  public boolean onAction(int action) {
					  if (action == 1){
						  TreeNode[] checkedNodes = getChecked();
						  List<TreeNode> tree_nodes_to_remove = new ArrayList<TreeNode>();
						  for (int i=0; i<checkedNodes.length; i++){
							  TreeNode checkedNode = checkedNodes[i];
							  Node node_to_remove = (Node)checkedNode.getAttributeAsObject("xml");
							  //Delete only created nodes
							  if (node_to_remove.getAttributes().getNamedItem("isCreated") != null && 
									  node_to_remove.getAttributes().getNamedItem("isCreated").getNodeValue().equals("true")){
								  node_to_remove.getParentNode().removeChild(node_to_remove);
								  tree_nodes_to_remove.add(checkedNode);
							  }
						  }
						  
						  //Remove
						  for (int i=0; i<tree_nodes_to_remove.size(); i++){
							  tree_nodes_to_remove.get(i).remove();
						  }
						  doLayout();
					  }
					  // Returns true whatever the action was.
					  return true;
				  }

			  });
			  delete_question.show("configuration.tree.message.really.delete", languageInterface, HasDirection.Direction.LTR);
		  }  
      });
	  delete.setTooltip("delete selected nodes");
	  
	  Toolbar toolbar = new Toolbar();
	  toolbar.addFill();
	  toolbar.addButton(create);
	  toolbar.addButton(copy);
	  toolbar.addButton(delete);
	  add(toolbar);
	  
	  // Inline text editor used to rename tree nodes.
	  TreeEditor editor = new TreeEditor(this, new TextField());
	  editor.setCompleteOnEnter(true);
	  editor.setCancelOnEsc(true);
	  editor.addListener(new EditorListener(){
		  public boolean doBeforeComplete(
				Editor source, 
				Object value, 
				Object startValue) {
			  return true;
		  }
		  public boolean doBeforeStartEdit(
				Editor source, 
				ExtElement boundEl, 
				Object value) {
			  // The value is the node's displayed text; editing starts only if a node with that
			  // translated name is marked creatable "true".
			  boolean editable = false;
				try{
					editable = isSelectedNodeCreatable(value);
				}catch(Exception e){
					e.printStackTrace();
				}
			  if (editable){
			      return true;
			  }else{
			      return false;
			  }
		  }
		  public void onComplete(
				Editor source, 
				Object value, 
				Object startValue) {
			  // Unchanged text writes nothing back.
			  if (value.equals(startValue)){
				  return;
			  }
			  // The rename targets the uid of the last clicked node, not the node found by text in
			  // doBeforeStartEdit.
			  changeSelectedNode(selected_node_uid, (String)value);
		}
		@Override
		public boolean doBeforeDestroy(Component component) {
		    // In Ext, returning false from a before-handler cancels that action, so destroy and
		    // state restore or save are refused while hide, render and show go ahead.
		    return false;
		}

		@Override
		public boolean doBeforeHide(Component component) {
		    return true;
		}

		@Override
		public boolean doBeforeRender(Component component) {
		    return true;
		}

		@Override
		public boolean doBeforeShow(Component component) {
		    return true;
		}

		@Override
		public boolean doBeforeStateRestore(
			Component component, 
			JavaScriptObject state) {
		    return false;
		}

		@Override
		public boolean doBeforeStateSave(
			Component component, 
			JavaScriptObject state) {
		    return false;
		}

		@Override
		public void onDestroy(Component component) {
		}

		@Override
		public void onDisable(Component component) {
		}

		@Override
		public void onEnable(Component component) {
		}

		@Override
		public void onHide(Component component) {
		}

		@Override
		public void onRender(Component component) {
		}

		@Override
		public void onShow(Component component) {
		}

		@Override
		public void onSpeciakKey(
			Field field, 
			EventObject e) {
		}

		@Override
		public void onStateRestore(
			Component component, 
			JavaScriptObject state) {
		}

		@Override
		public void onStateSave(
			Component component, 
			JavaScriptObject state) {
		}

	});
	  
	  
	  // All three buttons start disabled; a click on a creatable node or a check change enables
	  // them.
	  create.setDisabled(true);
	  copy.setDisabled(true);
	  delete.setDisabled(true);
	  
   }
   
   /**
    * The clone keeps its own isCreated mark; only created descendants are collected and then
    * removed after the walk, because detaching a node during the sibling loop would end the loop
    * early. Example: a node named "Server" becomes "creation of Server".
    */
   private Node createNode(Node base_node){
	   Node clone = cloneNode(base_node);
	   List<Node> nodes_to_remove = new ArrayList<Node>();
	   removeEveryCreatedNode(nodes_to_remove, clone);
	   for (int i=0; i<nodes_to_remove.size(); i++){
		   Node node = nodes_to_remove.get(i);
		   node.getParentNode().removeChild(node);
	   }
	   clone.getAttributes().getNamedItem("name").setNodeValue("creation of "+clone.getAttributes().getNamedItem("name").getNodeValue());
	   return clone;
   }
   
   /**
    * Created descendants are kept; for example "Server" becomes "copy of Server".
    */
   private Node copyNode(Node base_node){
	   Node clone = cloneNode(base_node);
	   clone.getAttributes().getNamedItem("name").setNodeValue("copy of "+clone.getAttributes().getNamedItem("name").getNodeValue());
	   return clone;
   }
   
   /**
    * Deep-clones the node, gives it a fresh uid from the current time and renumbers uid-bearing
    * descendants from there. Example: time 1000 gives the clone uid 1000, its first uid child
    * 1001, and that child's own first uid child 1002.
    */
   private Node cloneNode(Node node_to_create){
	   Node clone = node_to_create.cloneNode(true);
	   //Get new uid
	   long uid = System.currentTimeMillis();
	   clone.getAttributes().getNamedItem("uid").setNodeValue(""+uid);
	   //Set new IDs to child nodes
	   changeUIDs(clone, uid);
	   //Set created attribute
	   ((Element)clone).setAttribute("isCreated", "true");
	   return clone;
   }
   
   /**
    * The counter is passed by value: it rises across siblings, and each child's subtree counts on
    * from that child's new number.
    */
   private void changeUIDs(Node node, long uid){
	   for (Node child=node.getFirstChild(); child!=null; child=child.getNextSibling()){
	 		if (child.getNodeType() == Node.ELEMENT_NODE){
     			if (child.getAttributes().getNamedItem("uid") != null){
     				uid = uid +1;
     				child.getAttributes().getNamedItem("uid").setNodeValue(""+uid);
     			}
     			changeUIDs(child, uid);
     		}
	 	}
   }

   /**
    * Walks the whole subtree depth first, collecting configurationNode and entry elements whose
    * isCreated is "true"; it still descends into collected nodes.
    */
   private void removeEveryCreatedNode(List<Node> nodes_to_remove, Node clone){
	   for (Node child=clone.getFirstChild(); child!=null; child=child.getNextSibling()){
	 		if (child.getNodeName().equals("configurationNode") || child.getNodeName().equals("entry")){
	 			if (child.getAttributes().getNamedItem("isCreated") != null && 
	 					child.getAttributes().getNamedItem("isCreated").getNodeValue().equals("true")){
	 				nodes_to_remove.add(child);
	 			}
	 		}
	 		removeEveryCreatedNode(nodes_to_remove, child);
	 	}
   }

   /**
    * importNode returns a deep copy, and that copy is what gets appended to the end of the
    * original's XML parent; the new TreeNode goes to the end of the checked node's tree parent,
    * and its subtree is then built from the imported copy.
    */
   private void appendNewNode(TreeNode checkedNode, Node node_to_create, Node clone) {
	   //Append Node
	   Node imported = node_to_create.getOwnerDocument().importNode(clone, true);
	   node_to_create.getParentNode().appendChild(imported);
	   
	   //Append TreeNode
	   TreeNode created_node = createTreeNode(imported);
	   checkedNode.getParentNode().appendChild(created_node);
	   
	   appendNewNode(created_node, imported);
	   
   }
   
   /**
    * Only configurationNode children become tree nodes; any other child is walked through, so
    * nested configurationNodes attach to the nearest tree ancestor. Unlike initLeaf, no activation
    * key is passed on and "instance" inherits are not resolved.
    */
   private void appendNewNode(com.gwtext.client.data.Node node_to_append, Node node_to_create){	   
	   for (Node child=node_to_create.getFirstChild(); child!=null; child=child.getNextSibling()){
	 		if (child.getNodeName().equals("configurationNode")){
	 			TreeNode leaf = createTreeNode(child);
	 			node_to_append.appendChild(leaf);
	 			appendNewNode(leaf, child);
	 		}else{
	 			appendNewNode(node_to_append, child);
	 		}
	 	}
   }
   
   /**
    * The value is the editor's start text, cast to String and matched against translated names.
    */
   private boolean isSelectedNodeCreatable(Object selected_node){
	   TreeNode root = getRootNode();
	   return isSelectedNodeCreatable((String)selected_node, root);
   }
   
   /**
    * Depth-first search; the first node whose translated name matches and that carries a creatable
    * attribute decides the result. A matching node without the attribute is passed over and its
    * children are still searched.
    */
   private boolean isSelectedNodeCreatable(
		   String selected_node, 
		   TreeNode leaf){
	   for (TreeNode child=(TreeNode)leaf.getFirstChild(); child!=null; child=(TreeNode)child.getNextSibling()){
	 		String name = child.getAttribute("name");
	 		name = language.getString(name);
	 		if (name.equals(selected_node) && (
	 				child.getAttribute("createable") != null ||
	 				child.getAttribute("creatable") != null
	 				)){
	 			String create = child.getAttribute("createable");
	 			if (create == null){
	 				create = child.getAttribute("creatable");
	 			}
	 			if (create.equals("true")){
	 				return true;
	 			}else{
	 				return false;
	 			}
	 		}
	 		boolean rc = isSelectedNodeCreatable(selected_node, child);
	 		if (rc){
	 			return true;
	 		}
	 	}
	 	return false;
   }
   
   private void changeSelectedNode(String selected_node_uid, String new_value) {
	   TreeNode root = getRootNode();
	   changeSelectedNode(root, selected_node_uid, new_value);
	   
   }

   private void changeSelectedNode(
		   TreeNode leaf, 
		   String selected_node_uid, 
		   String value) {
	   // The walk continues after a match, so every tree node with this uid is renamed in both the
	   // tree and its XML node.
	   for (TreeNode child=(TreeNode)leaf.getFirstChild(); child!=null; child=(TreeNode)child.getNextSibling()){
	 		if (child.getAttribute("uid").equals(selected_node_uid)){
	 			child.setAttribute("name", value);
	 			Node node = (Node)child.getAttributeAsObject("xml");
	 			node.getAttributes().getNamedItem("name").setNodeValue(value);
	 		}
	 		changeSelectedNode(child, selected_node_uid, value);
	 	}
   }

   public void addConfigurationNavigationListener(ConfigurationNavigationListener listener){
	   navigation_listener.add(listener);
   }
   
   public void removeConfigurationNavigationListener(ConfigurationNavigationListener listener){
	   navigation_listener.remove(listener);
   }
   
   /**
    * Stored for nodes built later, then applied to the nodes already in the tree.
    */
   public void changeLanguage(LanguageProperties language){
	   this.language = language;
	   changeTreeLanguage(language);
   }
   
   /**
    * Must run before the delete popup is shown, which reads languageInterface.
    */
   public void changeInterfaceLanguage(LanguageProperties languageInterface){
	   this.languageInterface = languageInterface;
	   create.setText(languageInterface.getString("configuration.tree.node.create"));
	   create.setTooltip(languageInterface.getString("configuration.tree.tooltip.node.create"));
	   copy.setText(languageInterface.getString("configuration.tree.node.copy"));
	   copy.setTooltip(languageInterface.getString("configuration.tree.tooltip.node.copy"));
	   delete.setText(languageInterface.getString("configuration.tree.node.delete"));
	   delete.setTooltip(languageInterface.getString("configuration.tree.tooltip.node.delete"));
   }
   
   /**
    * Removes every root child but the last one and reports whether the root had any child.
    * Example: three children leave one and return true; with none, nothing is removed and false is
    * returned. initTree removes the leftover child at index 0 after appending the new nodes.
    */
   private boolean cleanTree(){
	   TreeNode root = getRootNode();
	   boolean clean_workaround = root.getChildNodes().length > 0;
	   while(root.getChildNodes().length > 1){
		   root.removeChild(root.getChildNodes()[0]);
	   }
	   return clean_workaround;
   }
   
   /**
    * Replaces the tree with the document's top-level configurationNodes. The selection and the
    * disable list are reset first, because createTreeNode fills the list while the tree is built.
    */
   public void initTree(Document d)  {
	   configuration_xml = d;
	   selected_node_uid = null;
	   boolean clean_workaround = cleanTree();
	   nodes_to_disable.clear();
	   // Each top-level configurationNode becomes a root child and also sets the root's text and
	   // tooltip, so the last one processed wins. Literal backslash-n sequences in translated
	   // descriptions become spaces.
	   Element node=(Element)configuration_xml.getDocumentElement();
	   for (Node child=node.getFirstChild(); child!=null; child=child.getNextSibling()){
			if (child.getNodeName().equals("configurationNode")){
				TreeNode root = getRootNode();
				TreeNode leaf = createTreeNode(child);
				root.appendChild(leaf);
				initLeaf(child, leaf);
				if (language != null){
					String name = child.getAttributes().getNamedItem("name").getNodeValue();
					root.setText(language.getString(name));
					root.setTooltip(language.getString(
							child.getAttributes().getNamedItem("description").getNodeValue()).replace("\\n", " "));
				}else{
					root.setText(child.getAttributes().getNamedItem("name").getNodeValue());
					root.setTooltip(child.getAttributes().getNamedItem("description").getNodeValue());					
				}
				
			}
	   }
	   // Disabled nodes are also made non-expandable, which stops their children from opening.
	   for (int i=0; i<nodes_to_disable.size(); i++){
		  nodes_to_disable.get(i).disable();
		  nodes_to_disable.get(i).setExpandable(false);
	   }
	   //Remove first entry
	   if (clean_workaround){
		   getRootNode().removeChild(getRootNode().getChildNodes()[0]);
	   }
	   doLayout();
	   
   }

   private void initLeaf(Node node, TreeNode item){
	   initLeaf(node, item, null);
   }
   
   /**
    * Flattens inherit elements: their configurationNodes attach to the current item and receive
    * the inherit's activationActionKey. When getAttribute("instance") is not null, only the first
    * "configuration" element under the inherit is read. The key reaches only those direct
    * configurationNodes, because the recursion below uses the two-argument form.
    */
   private void initLeaf(Node node, TreeNode item, String activation){
	   if (node == null){
		   return;
	   }
	   for (Node child=node.getFirstChild(); child!=null; child=child.getNextSibling()){
			if (child.getNodeName().equals("configurationNode")){
				TreeNode leaf = createTreeNode(child, activation);
					item.appendChild(leaf);
				initLeaf(child, leaf);
			}else if (child.getNodeName().equals("inherit")){
				String activation_key = null;
				if(child.getAttributes().getNamedItem("activationActionKey")!=null){
					activation_key =
							(child.getAttributes().getNamedItem("activationActionKey").getNodeValue());
				}
				if (((Element)child).getAttribute("instance") != null){
					initLeaf(((Element)child).getElementsByTagName("configuration").item(0), item, activation_key);
				}else{
					initLeaf(child, item, activation_key);
				}
				
			}
	   }
   }

   private TreeNode createTreeNode(Node child) {
	   return createTreeNode(child, null);
   }
   
   /**
    * Copies name, description and uid into TreeNode attributes and stores the XML node under
    * "xml". A failed inherited or own activation key queues the node for disabling; the own key
    * overwrites the inherited attribute. "createable" wins over "creatable", and the value is
    * stored as "creatable"; a value of "true" gives the node an unchecked checkbox.
    */
   private TreeNode createTreeNode(Node child, String activation) {
	   TreeNode treeNode = null;
	   if (language != null){
		   String name = child.getAttributes().getNamedItem("name").getNodeValue();
		   treeNode = new TreeNode(language.getString(name));
		   treeNode.setTooltip(language.getString(
					child.getAttributes().getNamedItem("description").getNodeValue()).replace("\\n", " "));
	   }else{
		   treeNode = new TreeNode(child.getAttributes().getNamedItem("name").getNodeValue());
		   treeNode.setTooltip(child.getAttributes().getNamedItem("description").getNodeValue());
	   }
	   treeNode.setAttribute("name", child.getAttributes().getNamedItem("name").getNodeValue());
	   treeNode.setAttribute("description", child.getAttributes().getNamedItem("description").getNodeValue());
	   treeNode.setAttribute("uid", child.getAttributes().getNamedItem("uid").getNodeValue());
	   treeNode.setAttribute("xml", child);
	if (activation!=null){
		treeNode.setAttribute("activationActionKey", activation);
		if (!isActivatedNode(child, activation)){
			nodes_to_disable.add(treeNode);
		}
	}
	   if (child.getAttributes().getNamedItem("activationActionKey")!=null){
		   String activation_key = child.getAttributes().getNamedItem("activationActionKey").getNodeValue();
		   treeNode.setAttribute("activationActionKey", activation_key);
		   if (!isActivatedNode(child, activation_key)){
			   nodes_to_disable.add(treeNode);
		   }
	   }
	   if (child.getAttributes().getNamedItem("createable") != null ||
			   child.getAttributes().getNamedItem("creatable") != null){
		   Node creatable = child.getAttributes().getNamedItem("createable");
		   if (creatable == null){
			   creatable = child.getAttributes().getNamedItem("creatable");
		   }
			treeNode.setAttribute("creatable", creatable.getNodeValue());
			if (creatable.getNodeValue().equals("true")){
				treeNode.setChecked(false);
			}
		}
	   
	   final TreeNode listenedNode = treeNode;
	   treeNode.addListener(new TreeNodeListenerAdapter(){
		  // Disabled nodes collapse and ignore the click. The selected uid and the button state
		  // are set inside the listener loop, so with no listeners neither changes. Any creatable
		  // value that is non-empty and not "false" enables the buttons.
		  public void onClick(final com.gwtext.client.data.Node node, final EventObject e) {
			  try{
				  if (listenedNode.isDisabled()){
					  listenedNode.collapse();
					  return;
				  }
				  for(ConfigurationNavigationListener listener:navigation_listener){
					  selected_node_uid = node.getAttribute("uid");
					  listener.onNodeSelect(node);
					  String creatable = node.getAttribute("creatable");
					  if (creatable != null && creatable.length() != 0 && !creatable.equals("false")){
							create.setDisabled(false);
							copy.setDisabled(false);
							delete.setDisabled(false);
					  }else{
						    create.setDisabled(true);
						    copy.setDisabled(true);
							delete.setDisabled(true);
					  }
				  }
			  }catch(Exception ex){
				  ex.printStackTrace();
			  }
		  }
		  
		  // All three buttons follow the check state of the node that changed last, whatever other
		  // nodes are checked.
		  public void onCheckChanged(
				com.gwtext.client.data.Node node, 
				boolean checked) {
				create.setDisabled(!checked);
				copy.setDisabled(!checked);
				delete.setDisabled(!checked);
		  }
		  
		  // Disabled nodes collapse again at once, so listeners only hear about enabled nodes
		  // opening.
		  public void onExpand(final com.gwtext.client.data.Node node) {
			  try{
				  if (listenedNode.isDisabled()){
					  listenedNode.collapse();
					  return;
				  }
				  for(ConfigurationNavigationListener listener:navigation_listener){
					  listener.onNodeOpen(node);
				  }
			  }catch(Exception ex){
				  ex.printStackTrace();
			  }
		  }
		
	   });
	   return treeNode;
   }

   /**
    * Finds the context to search: if the node's grandparent is an inherit, the inherit's parent;
    * otherwise the node's own parent. A key combines parts with either "&&" or "||", and "&&" is
    * tested first. Example: "a&&!b" with checkbox a "true" and b "false" gives true && true, so
    * the node is active. A missing part makes an AND false and adds nothing to an OR.
    */
   private boolean isActivatedNode(Node configuration_node, String activationActionKey){
	   Node parent = configuration_node.getParentNode().getParentNode();
	   if (parent != null && parent.getNodeName().equals("inherit")){
		  parent = parent.getParentNode(); 
	   }else{
		   parent = configuration_node.getParentNode();
	   }
	   Boolean isActive = true;
	   if (activationActionKey.contains("&&")){
		   String[] andActionKey = activationActionKey.split("&&");
		   for (int i=0; i<andActionKey.length; i++){
				Boolean value = getActivationActionValue(parent, andActionKey[i]);
				if (value != null){
					isActive = isActive&& value;
				}
		   }
	   }else if (activationActionKey.contains("||")){
		   //split takes a regex, so the pipes must be escaped
		   String[] orActionKey = activationActionKey.split("\\|\\|");
		   isActive = false;
		   for (int i=0; i<orActionKey.length; i++){
				Boolean value = getActivationActionValue(parent, orActionKey[i]);
				if (value != null){
					isActive = isActive|| value;
				}
		   }
	   }else{
		   isActive = getActivationActionValue(parent, activationActionKey);
	   }
	   if (isActive == null){
		   return false;
	   }
	   return isActive;
   }
   
	/**
	 * Checks the direct children of the context in order; the first configurationNode or entry
	 * that gives an answer decides. If none answers, the result is false, so the null checks in
	 * isActivatedNode never see null.
	 */
	private boolean getActivationActionValue(Node parent, String activation_key){
		for (Node child=parent.getFirstChild(); child!=null; child=child.getNextSibling()){
			if (child.getNodeName().equals("configurationNode")){
					Boolean value = isActivatedSubNode(child, activation_key);
					if (value != null){
						return value;
					}
			}
			if (child.getNodeName().equals("entry")){
					Boolean value = searchActivationKey(child, activation_key);
					if (value != null){
						return value;
					}
			}
	   }
		return false;
	}

   /**
    * The answer of the first nested configurationNode is returned as it is, even null, so entries
    * after it are not checked.
    */
   private Boolean isActivatedSubNode(Node configuration_node, String activation_key){
	   for (Node child=configuration_node.getFirstChild(); child!=null; child=child.getNextSibling()){
			if (child.getNodeName().equals("configurationNode")){
					return isActivatedSubNode(child, activation_key);
			}
			if (child.getNodeName().equals("entry")){
					Boolean value = searchActivationKey(child, activation_key);
					if (value != null){
						return value;
					}
			}
	   }
	   return null;
   }
   
   /**
    * For checkBox and radioButton, a leading "!" inverts the result and an empty value counts as
    * false; otherwise Boolean parsing is true only for "true", ignoring case. For comboBox, the
    * key is compared with the whole unstripped key, and the node is active when that key contains
    * the selected value as a substring. Null means no element matched the key.
    */
   private Boolean searchActivationKey(Node entry_node, String activationActionKey){
	   for (Node child=entry_node.getFirstChild(); child!=null; child=child.getNextSibling()){
		   if (child.getNodeName().equals("checkBox") || child.getNodeName().equals("radioButton")){
			   	boolean invert = false;
				boolean isActive = false;
				String key = activationActionKey;
				if (key!= null && key.startsWith("!")){
					invert = true;
					key = key.substring(1, key.length());
				}
			    if(child.getAttributes().getNamedItem("key").getNodeValue().equals(key)){
			    	if (child.getAttributes().getNamedItem("value").getNodeValue().equals("")){
			    		isActive = false;
			    	}else{
			    		isActive = new Boolean(child.getAttributes().getNamedItem("value").getNodeValue());
			    	}
			    	if (invert){
			    		return !isActive;
			    	}else{
			    		return isActive;
			    	}
			    }
		   }else if(child.getNodeName().equals("comboBox")){
			   if(child.getAttributes().getNamedItem("key").getNodeValue().equals(activationActionKey)){
			    	String value = child.getAttributes().getNamedItem("value").getNodeValue();
			    	return activationActionKey.contains(value);
			    }
		   }
		   
	   }
	   return null;
   }
   
   /**
    * Relabels every node using its stored name and description keys. Here the backslash-n
    * replacement is applied to the description key before lookup, whereas createTreeNode applies
    * it to the translated text.
    */
   private void changeTreeLanguage(LanguageProperties properties){
	   com.gwtext.client.data.Node[] nodes = getRootNode().getChildNodes();
	   for(int i=0; i<nodes.length; i++){
		    String name = nodes[i].getAttribute("name");
		    ((TreeNode)nodes[i]).setText(properties.getString(name));
		    ((TreeNode)nodes[i]).setTooltip(properties.getString(nodes[i].getAttribute("description").replace("\\n", " ")));
		    changeLeafLanguage(nodes[i], properties);
	   }
	   doLayout();
   }
   
   private void changeLeafLanguage(com.gwtext.client.data.Node node, LanguageProperties properties){
	   com.gwtext.client.data.Node [] leafs = node.getChildNodes();
	   for(int i=0; i<leafs.length; i++){
		   String name = leafs[i].getAttribute("name");
		   ((TreeNode)leafs[i]).setText(properties.getString(name));
		   ((TreeNode)leafs[i]).setTooltip(properties.getString(leafs[i].getAttribute("description").replace("\\n", " ")));
		   changeLeafLanguage(leafs[i], properties);
	   }
   }

	/**
	 * Called when an activation value changes; re-evaluates the affected nodes and lays out the
	 * tree again.
	 */
	@Override
	public void onActivation(String activation_key) {
		TreeNode root = getRootNode();
		checkChildsForActivation(root, activation_key);
		doLayout();
	}
	
	/**
	 * Every node whose activationActionKey contains the changed key as a substring is
	 * re-evaluated. For example, "a" matches both "a&&!b" and "ab". A node turned inactive is
	 * collapsed and made non-expandable; an active one becomes expandable again.
	 */
	private void checkChildsForActivation(TreeNode leaf, String activationActionKey){
		for (TreeNode child=(TreeNode)leaf.getFirstChild(); child!=null; child=(TreeNode)child.getNextSibling()){
			Element node = (Element)child.getAttributeAsObject("xml");
			String actionKey = child.getAttribute("activationActionKey");
			if (actionKey!= null){
				if (actionKey.contains(activationActionKey)){
					Boolean isActive = isActivatedNode(node, actionKey);
					if(isActive != null){
						if (isActive){
							child.enable();
							child.setExpandable(true);
						}else{
							child.disable();
							child.collapse();
							child.setExpanded(false);
							child.setExpandable(false);
						}
						doLayout();
					}
				}
			}
			checkChildsForActivation(child, activationActionKey);
		}
	}

	/**
	 * Holds the first listener while an expand-all runs.
	 */
	private ConfigurationNavigationListener tmp = null;
	
	/**
	 * Call before expanding all nodes, and afterExpandAll afterwards, so the expansions notify no
	 * one. Needs at least one listener, because get(0) throws on an empty list. Only that first
	 * listener comes back; any others stay detached.
	 */
	public void beforeExpandAll(){
		tmp = navigation_listener.get(0);
		navigation_listener = new ArrayList<ConfigurationNavigationListener>();
	}

	public void afterExpandAll(){
		navigation_listener.add(tmp);
	}

}
