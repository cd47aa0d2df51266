/*
 * Builds and runs an edit form for one organization held in a FHIR object wrapper. The form has
 * one collapsible block per configured edit block, and the buttons pass the user's actions to the
 * presenter. setPresenter must come first: it reads the organization model and the edit
 * configuration from the module config, then calls reset, which fills the form with a blank
 * organization; setOrganization later rebuilds the form for an existing one. Save reads every
 * block, collects the referenced resources and calls add or update, while delete collects the
 * resources of every resource block. The last language event is kept so that rebuilt blocks get
 * their labels again.
 */
package com.lanbelor.gwt.module.hpdorganizationedit.client.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditData;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlock;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdOrganizationEditModuleConfig;
import com.lanbelor.gwt.module.hpdorganizationedit.client.mvp.presenter.HpdOrganizationEditPresenter;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.edit.CollapsibleDataBlock;
import com.lanbelor.hpdadministrator.common.client.gui.edit.CollapsibleResourceBlock;
import com.lanbelor.hpdadministrator.common.client.gui.edit.ResourceDeleteListener;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HpdOrganizationEditViewImpl extends Composite implements HpdOrganizationEditView {

	/**
	 * Set by setPresenter; initOrganizationEdit also reads the module config through it, so a form
	 * can only be built once it is set.
	 */
	protected HpdOrganizationEditPresenter presenter = null;
	
	/**
	 * Holds the generated blocks; setEnabled, save, delete and language handling all walk its
	 * children by type.
	 */
	@UiField
	public MaterialPanel editParameter = null;
	
	@UiField
	MaterialButton clearButton = null;
	@UiField
	MaterialButton deleteButton = null;
	@UiField
	MaterialButton saveButton = null;
	
	/**
	 * Last non-null event passed to onLanguageChange; it stays null until one arrives, so blocks
	 * built before then get no labels at build time.
	 */
	private LanguageEvent languageEvent = null;
	
	/**
	 * The "Organization" code item from the config; reset uses it to create a blank wrapper.
	 */
	private CodeItem organizationModel = null;
	private HpdEditData editConfiguration = null;
	/**
	 * The wrapper shown in the form; the endpoint delete listener, save and delete all read or
	 * change it.
	 */
	private FhirObjectWrapper organizationFhirObject = null;
	/**
	 * True after reset and false after setOrganization; it picks add or update on save and
	 * controls whether the delete button is shown.
	 */
	private boolean isNewObject = true;
	
	private static HpdOrganizationEditViewImplUiBinder uiBinder = (HpdOrganizationEditViewImplUiBinder) GWT.create(HpdOrganizationEditViewImplUiBinder.class);

	interface HpdOrganizationEditViewImplUiBinder extends UiBinder<IsWidget, HpdOrganizationEditViewImpl> {
	}

	public HpdOrganizationEditViewImpl() {
		
		// createAndBindUi fills the @UiField members, so the panel and buttons are non-null only
		// after this line.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}

	@Override
	public void setPresenter(HpdOrganizationEditPresenter presenter) {
		// Failures are only logged, so the presenter may already be stored while the form is left
		// unbuilt.
		try {
			initPresenter(presenter);
		} catch (Exception e) {
			GWT.log("HpdOrganizationEditViewImpl.setPresenter", e);
		}
	}

	@Override
	public HpdOrganizationEditPresenter getPresenter() {
		return presenter;
	}

	/**
	 * The widget is built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback) {
		callback.onSuccess(true);
	}

	private void initPresenter(HpdOrganizationEditPresenter presenter) throws Exception {
		
		this.presenter = presenter;
		
		SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
		// For any other config type, the models stay null and reset is not called here.
		if (config == null || !(config instanceof HpdOrganizationEditModuleConfig)) {
			return;
		}
		
		organizationModel = config.getCI("Organization");
		editConfiguration = ((HpdOrganizationEditModuleConfig)config).getHpdEditData();
		
		reset();
	}

	@Override
	public void setOrganization(FhirObjectWrapper organization) throws Exception {
		
		// Set before the rebuild because initOrganizationEdit reads the flag at its end to show
		// the delete button.
		isNewObject = false;
		GWT.log("organization "+organization);
		
		initOrganizationEdit(editConfiguration, organization);
	}
	
	private void initOrganizationEdit(HpdEditData organizationEdit, FhirObjectWrapper organization) throws Exception {
		
		// Clears the red marker left by a failed save.
		saveButton.removeStyleName("red");
		editParameter.clear();
		organizationFhirObject = organization;

		List<HpdEditDataBlock> editBlocks = organizationEdit.getHpdEditDataBlocks();
		for (HpdEditDataBlock editBlock: editBlocks) {
			
			// editBlock is a resource
			if (editBlock.getResource() != null && editBlock.getResource().length() != 0) {
				
				String resource = editBlock.getResource();
				
				CodeItem resourceModel = null;
				// A model is looked up only from an organization edit config; if none is found,
				// the exception below stops the loop, and the blocks already added stay in the
				// panel.
				SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
				if (config != null && (config instanceof HpdOrganizationEditModuleConfig)) {
					resourceModel = config.getCI(resource);
				}
				if (resourceModel == null) {
					throw new Exception("No model found for resorce "+resource+"!");
				}
				
				List<FhirObjectWrapper> newResources = new ArrayList<FhirObjectWrapper>();
				// One blank resource made from the model, used as the starting entry of a required
				// resource on a new organization.
				newResources.add(new FhirObjectWrapper((String)null, resourceModel));
				
				CollapsibleResourceBlock dataBlock = null;
				// A null or blank id, for example "  ", marks an unsaved organization: an optional
				// resource starts with no entries (a null list), a required one with the single
				// blank entry.
				if (organization.getValue("id") == null || organization.getValue("id").trim().length() == 0) {
					if (editBlock.isOptionalResource()) {
						dataBlock = new CollapsibleResourceBlock(editBlock, resourceModel, null, null);
					} else {
						dataBlock = new CollapsibleResourceBlock(editBlock, resourceModel, newResources, null);
					}
					
				} else {
					
					// An existing organization: the block receives the organization itself and a
					// map from reference names to resource types, which is empty for every
					// resource except HealthcareService.
					HashMap<String, String> includeResourceMap = new HashMap<String, String>();
					// included Location and Endpoint resources in a healthcare service
					if (resource.equals("HealthcareService")) {
						includeResourceMap.put("location", "Location");
						includeResourceMap.put("endpoint", "Endpoint");
					}
					dataBlock = new CollapsibleResourceBlock(editBlock, organization, includeResourceMap, config, null);
				}
				// a deleted endpoint has its reference removed from the organization
				if (resource.equals("Endpoint")) {
				
					dataBlock.setResourceDeleteListener(new ResourceDeleteListener() {
						
						@Override
						public boolean onResourceDelete(FhirObjectWrapper fhirResource) {
							
							try {
								// Only resources that have a non-blank id can be referenced, so
								// unsaved ones are skipped.
								if (fhirResource != null) {
									if (fhirResource.getValue("id") != null && fhirResource.getValue("id").trim().length() != 0) {
										String resourceType = fhirResource.getObjectType();
										// Every quoted value ending in "<type>/<id>" loses that
										// text in the organization's serialized text, which is
										// then loaded back, so the organization no longer
										// references the deleted endpoint. This is a literal
										// replace over the whole text, not a targeted edit of one
										// reference element. It always returns false, even when
										// the removal fails.
										String organizationString = organizationFhirObject.toString().replace(resourceType+"/"+fhirResource.getValue("id")+"\"", "\"");
										organizationFhirObject.setXmlDataString(organizationString);
										
										// Marks the organization changed, so a later save passes
										// it to updateOrganization instead of null.
										organizationFhirObject.setUpdated(true);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});
				}
				editParameter.add(dataBlock);
			} 
			// editBlock is a subpart of the organization object
			else if (editBlock.getParameter() != null && editBlock.getParameter().length() != 0) {

				// The block edits the sub-objects of the organization stored under this parameter
				// name.
				List<FhirObjectWrapper> subFhirObjects = organization.get(editBlock.getParameter());
				
				CollapsibleDataBlock dataBlock = new CollapsibleDataBlock(editBlock, organization, subFhirObjects, null);
				editParameter.add(dataBlock);
			} 
			// editBlock is an organization parameter
			else {

				// A plain field block that reads its values from the whole organization.
				CollapsibleDataBlock dataBlock = new CollapsibleDataBlock(editBlock, null);
				dataBlock.setValue(organization);
				editParameter.add(dataBlock);
			}
		}
		
		// Relabels the new blocks with the stored event; nothing happens if no event has arrived
		// yet.
		onLanguageChange(languageEvent);
		
		// show the delete button only for existing organizations
		if (isNewObject) {
			deleteButton.setVisible(false);
		} else {
			deleteButton.setVisible(true);
		}
	}
	
	@Override
	public void reset() {
		try {
			// Set before the rebuild so the delete button is hidden; an exception is only logged.
			isNewObject = true;
			initOrganizationEdit(editConfiguration, new FhirObjectWrapper((String)null, organizationModel));
		} catch (Exception e) {
			GWT.log("HpdOrganizationEditViewImpl.reset", e);
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		
		// Only the two block types are switched; any other child of the panel keeps its state.
		int standardParameterCount = editParameter.getWidgetCount();
		for (int i=0; i<standardParameterCount; i++) {
				
			Widget w = editParameter.getWidget(i);
			if (w instanceof CollapsibleDataBlock) {
				
				((CollapsibleDataBlock)w).setEnabled(isEnabled);
			}
			else if (w instanceof CollapsibleResourceBlock) {
				
				((CollapsibleResourceBlock)w).setEnabled(isEnabled);
			}
		}

		clearButton.setEnabled(isEnabled);
		deleteButton.setEnabled(isEnabled);
		saveButton.setEnabled(isEnabled);
	}
	
	@UiHandler(value = { "clearButton" })
	void onButtonClearFilter(ClickEvent callback) {

		// Discards the current input and shows a blank organization again.
		reset();
	}
	
	@UiHandler(value = { "deleteButton" })
	void onButtonDelete(ClickEvent callback) {

		// The lists of all resource blocks are collected and passed to the presenter together.
		int standardParameterCount = editParameter.getWidgetCount();
		// Stays null when no resource block returns a list, and the presenter then receives null.
		List<FhirObjectWrapper> referencedResources = null;
		for (int i=0; i<standardParameterCount; i++) {
			
			Widget w = editParameter.getWidget(i);
			if (w instanceof CollapsibleResourceBlock) {
				try {
					List<FhirObjectWrapper> resources = ((CollapsibleResourceBlock)w).getResources(organizationFhirObject);
					if (resources != null) {
						if (referencedResources == null) {
							referencedResources = new ArrayList<FhirObjectWrapper>();
						}
						referencedResources.addAll(resources);
					}
				} catch (Exception e) {
					GWT.log("onButtonDelete", e);
				}
			}
		}
		presenter.deleteOrganization(organizationFhirObject, referencedResources);
	}
	
	@UiHandler(value = { "saveButton" })
	void onButtonSave(ClickEvent callback) {

		// Cleared first, so after the loops it is true only if something sets it again during this
		// save.
		organizationFhirObject.setUpdated((false));
		boolean valid = true;
		int standardParameterCount = editParameter.getWidgetCount();
		for (int i=0; i<standardParameterCount; i++) {
			
			Widget w = editParameter.getWidget(i);
			if (w instanceof CollapsibleDataBlock) {

				try {
					// The block is called before the && so every block is still read after an
					// earlier one has failed; for blocks returning false and then true, both run
					// and valid ends false.
					valid = ((CollapsibleDataBlock)w).getValue(true) && valid;
				} catch (Exception e) {
					GWT.log("onButtonSave", e);
					valid = false;
				}
			} else if (w instanceof CollapsibleResourceBlock) {

				try {
					valid = ((CollapsibleResourceBlock)w).getValue() && valid;
				} catch (Exception e) {
					GWT.log("onButtonSave", e);
					valid = false;
				}
			}
		}
		// The first non-null list is taken whole, and later blocks add only their updated entries;
		// for A=[a1] and B=[b1 updated, b2], the result is [a1, b1].
		List<FhirObjectWrapper> referencedResources = null;
		for (int i=0; i<standardParameterCount; i++) {
			
			Widget w = editParameter.getWidget(i);
			if (w instanceof CollapsibleResourceBlock) {
				try {
					if (referencedResources == null) {
						referencedResources = ((CollapsibleResourceBlock)w).getResources(organizationFhirObject);
					} else {
						List<FhirObjectWrapper> resources = ((CollapsibleResourceBlock)w).getResources(organizationFhirObject);
						if (resources != null) {
							for (FhirObjectWrapper resource : resources) {
								if (resource.isUpdated()) {
									referencedResources.add(resource);
								}
							}
						}
					}
				} catch (Exception e) {
					GWT.log("onButtonSave", e);
					valid = false;
				}
			}
		}
		
		// Logging only; it does not change what is sent.
		if (referencedResources != null) {
		
			for (FhirObjectWrapper referencedResource : referencedResources) {
				
	 			GWT.log("referencedResource.isUpdated "+referencedResource.isUpdated());
	 			if (referencedResource.isUpdated()) {
	 				GWT.log(referencedResource.toString());
	 				GWT.log("---------------------------------------------------------------------------");
	 			}
	 		}
		}

		GWT.log("organizationFhirObject.isUpdated() "+organizationFhirObject.isUpdated());
		GWT.log("organizationFhirObject "+organizationFhirObject);
		GWT.log("organizationFhirObject "+organizationFhirObject.getXml().getOwnerDocument());
		if (organizationFhirObject.isUpdated()) {
			GWT.log(organizationFhirObject.toString());
		}
		GWT.log("---------------------------------------------------------------------------");
		
		// A failed check turns the save button red until the next valid save or the next rebuild.
		if (valid) {
			saveButton.removeStyleName("red");
			if (isNewObject) {
				presenter.addOrganization(organizationFhirObject, referencedResources);
			} else {
				String id = null;
				try {
					// If reading the id fails, the error is printed and id stays null.
					id = organizationFhirObject.getValue("id");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The organization is sent only if it was changed; otherwise null goes with the id
				// and the resources.
				presenter.updateOrganization((organizationFhirObject.isUpdated()) ? organizationFhirObject : null, id, referencedResources);
			}
		} else {
			saveButton.addStyleName("red");
		}
	}

	@Override	
	public void onLanguageChange(LanguageEvent languageEvent) {
		
		// A null event is ignored, so the stored event is kept; initOrganizationEdit passes the
		// stored one, which may still be null.
		if (languageEvent == null) {
			return;
		}
		
		this.languageEvent = languageEvent;
		
		int standardParameterCount = editParameter.getWidgetCount();
		for (int i=0; i<standardParameterCount; i++) {
				
			Widget w = editParameter.getWidget(i);
			// Only children that implement LanguageListener are relabeled.
			if (w instanceof LanguageListener) {
				((LanguageListener)w).onLanguageChange(languageEvent);
			}
		}
		// The clear button's label comes from the "organization.edit.new" key, since it starts a
		// new organization.
		clearButton.setText(languageEvent.getLanguageProperties().getString("organization.edit.new"));
		deleteButton.setText(languageEvent.getLanguageProperties().getString("general.delete"));
		saveButton.setText(languageEvent.getLanguageProperties().getString("general.save"));
	}
}
