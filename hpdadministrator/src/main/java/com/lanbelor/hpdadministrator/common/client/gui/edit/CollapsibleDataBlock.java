package com.lanbelor.hpdadministrator.common.client.gui.edit;

import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlock;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.listener.GlobalDataProvider;

import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleHeader;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLink;

import java.util.ArrayList;
import java.util.List;

/**
 * A collapsible block of the edit form with the fields of its configuration: either for the
 * values of the edited object itself, or for each of its sub-objects under the block's parameter.
 */
public class CollapsibleDataBlock extends MaterialCollapsible implements LanguageListener {

	protected HpdEditDataBlock editBlock = null;
	protected GlobalDataProvider dataProvider = null;
	private MaterialLink title = new MaterialLink();
	private MaterialCollapsibleBody body = new MaterialCollapsibleBody();

	private FhirObjectWrapper fhirObject = null;
	private FhirObjectWrapper parent = null;
	private List<FhirObjectWrapper> subObjects = null;
	private List<EditFields> editFields = new ArrayList<EditFields>();

	/**
	 * A block for the values of the object that {@link #setValue(FhirObjectWrapper)} gives.
	 */
	public CollapsibleDataBlock(HpdEditDataBlock editBlock, GlobalDataProvider dataProvider) throws Exception {
		this.editBlock = editBlock;
		this.dataProvider = dataProvider;
		build();
		addFields();
	}

	/**
	 * A block for the sub-objects of the parent under the block's parameter. Without one, the block
	 * shows empty fields, and a sub-object is added to the parent when they are filled.
	 */
	public CollapsibleDataBlock(HpdEditDataBlock editBlock, FhirObjectWrapper parent, List<FhirObjectWrapper> subObjects, GlobalDataProvider dataProvider) throws Exception {
		this.editBlock = editBlock;
		this.dataProvider = dataProvider;
		this.parent = parent;
		this.subObjects = subObjects;
		build();
		if (subObjects.isEmpty()) {
			addFields();
		}
		for (FhirObjectWrapper subObject : subObjects) {
			addFields().setValue(subObject);
		}
	}

	private void build() {
		MaterialCollapsibleItem item = new MaterialCollapsibleItem();
		MaterialCollapsibleHeader header = new MaterialCollapsibleHeader();
		header.add(title);
		item.add(header);
		item.add(body);
		add(item);
	}

	private EditFields addFields() throws Exception {
		EditFields fields = new EditFields(editBlock, dataProvider);
		editFields.add(fields);
		body.add(fields);
		return fields;
	}

	public void setValue(FhirObjectWrapper fhirObject) throws Exception {
		this.fhirObject = fhirObject;
		editFields.get(0).setValue(fhirObject);
	}

	/**
	 * Writes the fields into the object or sub-objects.
	 *
	 * @param validate If empty mandatory fields make the block invalid.
	 * @return false if the block is invalid.
	 */
	public boolean getValue(boolean validate) throws Exception {
		boolean valid = true;
		for (int i = 0; i < editFields.size(); i++) {
			EditFields fields = editFields.get(i);
			if (validate) {
				valid = fields.checkMandatory() && valid;
			}
			if (parent == null) {
				fields.writeTo(fhirObject);
			} else if (i < subObjects.size()) {
				fields.writeTo(subObjects.get(i));
			} else if (!fields.isEmpty()) {
				FhirObjectWrapper subObject = parent.add(editBlock.getParameter());
				subObjects.add(subObject);
				fields.writeTo(subObject);
			}
		}
		return valid;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		for (EditFields fields : editFields) {
			fields.setEnabled(isEnabled);
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null) {
			return;
		}
		try {
			String label = editBlock.getLabel();
			title.setText((label != null) ? languageEvent.getLanguageProperties().getString(label) : "");
		} catch (Exception e) {
			title.setText("");
		}
		for (EditFields fields : editFields) {
			fields.onLanguageChange(languageEvent);
		}
	}
}
