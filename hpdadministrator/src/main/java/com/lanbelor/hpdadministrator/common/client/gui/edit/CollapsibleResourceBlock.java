/*
 * Keeps three parallel lists, the resources, their field sets and their delete buttons, in which
 * entry i of each list belongs to the same row; only addResource appends to them. Rows come from
 * the caller, from an asynchronous HPD query, or from the add button, and each new row goes just
 * above that button. getValue writes each row's fields back into its resource. The enabled flag
 * and the last language event are stored, so rows added later match the current state.
 */
package com.lanbelor.hpdadministrator.common.client.gui.edit;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlock;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.listener.GlobalDataProvider;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleHeader;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A collapsible block of the edit form for the FHIR resources of one type (the block's resource)
 * that belong to the edited object: the fields of each resource, a button to add a resource and
 * one to remove each.
 */
public class CollapsibleResourceBlock extends MaterialCollapsible implements LanguageListener {

	protected HpdEditDataBlock editBlock = null;
	protected GlobalDataProvider dataProvider = null;
	private CodeItem resourceModel = null;
	private ResourceDeleteListener resourceDeleteListener = null;
	/**
	 * The last non-null language event, used to label rows added later; it is null until the first
	 * language change.
	 */
	private LanguageEvent languageEvent = null;
	/**
	 * Applied to the fields and the delete button of each row added after setEnabled.
	 */
	private boolean enabled = true;

	private MaterialLink title = new MaterialLink();
	private MaterialCollapsibleBody body = new MaterialCollapsibleBody();
	private MaterialButton addButton = new MaterialButton();

	private List<FhirObjectWrapper> resources = new ArrayList<FhirObjectWrapper>();
	private List<EditFields> editFields = new ArrayList<EditFields>();
	private List<MaterialButton> deleteButtons = new ArrayList<MaterialButton>();

	/**
	 * A block with the given resources (none when null), for an object that is not stored yet.
	 */
	public CollapsibleResourceBlock(HpdEditDataBlock editBlock, CodeItem resourceModel, List<FhirObjectWrapper> resources, GlobalDataProvider dataProvider) throws Exception {
		this.editBlock = editBlock;
		this.resourceModel = resourceModel;
		this.dataProvider = dataProvider;
		build();
		if (resources != null) {
			for (FhirObjectWrapper resource : resources) {
				addResource(resource);
			}
		}
	}

	/**
	 * A block that loads from the HPD the resources that reference the stored owner, with the
	 * resources they reference under the include map's names.
	 */
	public CollapsibleResourceBlock(HpdEditDataBlock editBlock, FhirObjectWrapper owner, HashMap<String, String> includeResourceMap, SpiritGwtApplicationModuleConfig config, GlobalDataProvider dataProvider) throws Exception {
		this.editBlock = editBlock;
		// The data model for each loaded resource and each newly added one, looked up by the
		// block's resource type.
		this.resourceModel = config.getCI(editBlock.getResource());
		this.dataProvider = dataProvider;
		build();

		final String resource = editBlock.getResource();
		// Asks for the resources of the block's type that reference the owner, identified by its
		// type and the value of its id parameter.
		HpdResourceRequest request = new HpdResourceRequest(resource, owner.getObjectType(), owner.getValue("id"), includeResourceMap);
		// The call returns at once, and rows appear only when onSuccess runs, so right after
		// construction the block can show no rows.
		EhrRS_HpdConsumer.Util.getInstance().getResourceReferencedBy(request, new AsyncCallback<HpdBundleResponse>() {

			@Override
			public void onSuccess(HpdBundleResponse response) {
				try {
					// Parsed without a model, so paths fall back to element names:
					// entry.get(resource) finds the resource of that type inside the entry's FHIR
					// resource element. Each resource found gets resourceModel before its row is
					// built.
					FhirObjectWrapper bundle = new FhirObjectWrapper(response.getBundle(), null);
					for (FhirObjectWrapper entry : bundle.get("entry")) {
						for (FhirObjectWrapper referencing : entry.get(resource)) {
							referencing.setDataModel(resourceModel);
							addResource(referencing);
						}
					}
					// These rows were built after any earlier language change, so they get their
					// labels here; if no event has been seen yet, the call does nothing.
					onLanguageChange(languageEvent);
				} catch (Exception e) {
					// A failure part way through is only logged, and the rows already added stay.
					GWT.log("CollapsibleResourceBlock.getResourceReferencedBy", e);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				GWT.log("CollapsibleResourceBlock.getResourceReferencedBy", caught);
			}
		});
	}

	private void build() {
		MaterialCollapsibleItem item = new MaterialCollapsibleItem();
		MaterialCollapsibleHeader header = new MaterialCollapsibleHeader();
		header.add(title);
		item.add(header);
		item.add(body);
		add(item);

		addButton.setIconType(IconType.ADD);
		addButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				try {
					// A resource with no XML becomes an empty element named after resourceModel's
					// key; a null model throws here and is only logged.
					addResource(new FhirObjectWrapper((String) null, resourceModel));
					onLanguageChange(languageEvent);
				} catch (Exception e) {
					GWT.log("CollapsibleResourceBlock.add", e);
				}
			}
		});
		body.add(addButton);
	}

	private void addResource(final FhirObjectWrapper resource) throws Exception {
		final MaterialPanel row = new MaterialPanel();
		final EditFields fields = new EditFields(editBlock, dataProvider);
		fields.setValue(resource);
		fields.setEnabled(enabled);
		final MaterialButton deleteButton = new MaterialButton();
		deleteButton.setIconType(IconType.DELETE);
		deleteButton.setEnabled(enabled);
		deleteButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// If the listener returns true, the row and the lists stay as they are; if it
				// returns false, or there is no listener, the row is removed.
				if (resourceDeleteListener != null && resourceDeleteListener.onResourceDelete(resource)) {
					return;
				}
				// Removes by object rather than by index, so the three lists stay aligned after
				// any earlier deletions. The resource only leaves this block's list.
				resources.remove(resource);
				editFields.remove(fields);
				deleteButtons.remove(deleteButton);
				row.removeFromParent();
			}
		});
		row.add(fields);
		row.add(deleteButton);
		// Inserting at the add button's index keeps that button below every row.
		body.insert(row, body.getWidgetIndex(addButton));

		resources.add(resource);
		editFields.add(fields);
		deleteButtons.add(deleteButton);
	}

	public void setResourceDeleteListener(ResourceDeleteListener resourceDeleteListener) {
		this.resourceDeleteListener = resourceDeleteListener;
	}

	/**
	 * The resources of the block that belong to the owner.
	 */
	public List<FhirObjectWrapper> getResources(FhirObjectWrapper owner) throws Exception {
		// Returns the block's own list, not a copy, so later adds and deletes show in it.
		return resources;
	}

	/**
	 * Writes the fields into the resources.
	 *
	 * @return false if a mandatory field is empty.
	 */
	public boolean getValue() throws Exception {
		boolean valid = true;
		for (int i = 0; i < resources.size(); i++) {
			// checkMandatory is called before the && so that every row is checked and every row is
			// written, even after an invalid one.
			valid = editFields.get(i).checkMandatory() && valid;
			editFields.get(i).writeTo(resources.get(i));
		}
		return valid;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		// Stored so that rows added later, by the add button or by the HPD answer, start in the
		// same state.
		enabled = isEnabled;
		addButton.setEnabled(isEnabled);
		for (int i = 0; i < editFields.size(); i++) {
			editFields.get(i).setEnabled(isEnabled);
			deleteButtons.get(i).setEnabled(isEnabled);
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null) {
			return;
		}
		this.languageEvent = languageEvent;
		try {
			String label = editBlock.getLabel();
			// With no configured label, the resource type name is the title.
			title.setText((label != null) ? languageEvent.getLanguageProperties().getString(label) : editBlock.getResource());
		} catch (Exception e) {
			title.setText("");
		}
		for (EditFields fields : editFields) {
			fields.onLanguageChange(languageEvent);
		}
	}
}
