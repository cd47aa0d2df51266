/*
 * Fills a list box with references to resources of the field's FHIR resource type and writes the
 * chosen reference into the edited object. The list is filled once, on the first non-null language
 * event. A field of a block with a configured global provider registers with the form's data
 * provider; any other field runs its own HPD search and passes the returned bundle both to itself
 * and to the provider. Until the options arrive, the value read from the object is kept so it can
 * be selected after the list is built.
 */
package com.lanbelor.hpdadministrator.common.client.gui.edit;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlock;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlockField;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.listener.GlobalDataConsumer;
import com.lanbelor.hpdadministrator.common.client.gui.listener.GlobalDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;

import gwt.material.design.client.ui.MaterialListBox;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;

/**
 * A choice of the HPD's resources of the field's resource type, written as a reference
 * ("Organization/42"). A field of a block whose resources have a global data provider gets them
 * from the form; any other searches them itself and hands the bundle to the data provider.
 */
public class EditResourceListParameter extends MaterialPanel implements EditField, GlobalDataConsumer, LanguageListener {

	private HpdEditDataBlock editBlock = null;
	private HpdEditDataBlockField field = null;
	private GlobalDataProvider dataProvider = null;
	/**
	 * Set on the first non-null language event, so registration or search happens only once; later
	 * events just update the placeholder.
	 */
	private boolean requested = false;

	private MaterialListBox listBox = new MaterialListBox();
	/**
	 * The last value read or written. It is reapplied whenever onDataProvide rebuilds the options,
	 * so the selection survives the rebuild.
	 */
	private String value = null;

	/**
	 * @param editBlock The block of the field; null for a field that only loads the resources for
	 *            the form.
	 */
	public EditResourceListParameter(HpdEditDataBlock editBlock, HpdEditDataBlockField field, GlobalDataProvider dataProvider) {
		this.editBlock = editBlock;
		this.field = field;
		this.dataProvider = dataProvider;
		// The blank first item stands for no value, which isEmpty and write treat as empty.
		listBox.addItem("", "");
		add(listBox);
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null) {
			return;
		}
		if (languageEvent.getLanguageProperties() != null) {
			listBox.setPlaceholder(EditFields.label(field, languageEvent));
		}
		if (requested) {
			return;
		}
		requested = true;
		try {
			// A null editBlock marks a field that only loads resources for the form, so such a
			// field always searches itself, even when a provider exists.
			if (editBlock != null && dataProvider != null && field.getGlobalDataProvider() != null) {
				dataProvider.registerDataConsumer(this, field.getGlobalDataProvider());
			} else {
				load();
			}
		} catch (Exception e) {
			GWT.log("EditResourceListParameter.onLanguageChange", e);
		}
	}

	private void load() throws CodeSystemException {
		EhrRS_HpdConsumer.Util.getInstance().search(new HpdSearchRequest(field.getResource()), new AsyncCallback<HpdBundleResponse>() {

			@Override
			public void onSuccess(HpdBundleResponse result) {
				// Fills this list first, then hands the same bundle to the provider so it can
				// serve the other fields that registered for it.
				onDataProvide(result.getBundle());
				if (dataProvider != null) {
					dataProvider.onDataProvide(result.getBundle());
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				GWT.log("EditResourceListParameter.load", caught);
			}
		});
	}

	/**
	 * Code lists are ignored here; only bundles fill this field.
	 */
	@Override
	public void onDataProvide(List<Code> codes) {
	}

	@Override
	public void onDataProvide(String dataBundle) {
		try {
			// Rebuilding from scratch, with the blank item first, keeps a repeated bundle from
			// duplicating options.
			listBox.clear();
			listBox.addItem("", "");
			FhirObjectWrapper bundle = new FhirObjectWrapper(dataBundle, null);
			for (FhirObjectWrapper entry : bundle.get("entry")) {
				for (FhirObjectWrapper resource : entry.get(field.getResource())) {
					String display = resource.getValue(field.getDisplayParameter());
					// The option value is "type/id": an Organization with id 42 gives
					// "Organization/42", which is what write stores. The option text is the
					// display parameter, or the reference itself when that is missing.
					String reference = resource.getObjectType() + "/" + resource.getId();
					listBox.addItem(reference, (display != null) ? display : reference);
				}
			}
			listBox.setSelectedValue((value != null) ? value : "");
		} catch (Exception e) {
			GWT.log("EditResourceListParameter.onDataProvide", e);
		}
	}

	@Override
	public void read(FhirObjectWrapper fhirObject) throws Exception {
		// Kept so a bundle that arrives later can still select it.
		value = (fhirObject != null) ? fhirObject.getValue(field.getParameter()) : null;
		listBox.setSelectedValue((value != null) ? value : "");
	}

	@Override
	public boolean write(FhirObjectWrapper fhirObject) throws Exception {
		// No selection counts as "". The old value also counts as "" when absent, so choosing
		// nothing over an absent value is not a change.
		String selected = (listBox.getSelectedValue() != null) ? listBox.getSelectedValue() : "";
		String oldValue = fhirObject.getValue(field.getParameter());
		if (selected.equals((oldValue != null) ? oldValue : "")) {
			return false;
		}
		fhirObject.setValue(field.getParameter(), selected);
		// Remembered so that a later rebuild of the options keeps the newly written choice.
		value = selected;
		return true;
	}

	@Override
	public boolean isEmpty() {
		return listBox.getSelectedValue() == null || listBox.getSelectedValue().length() == 0;
	}

	@Override
	public void markMissing(boolean missing) {
		if (missing) {
			listBox.setErrorText("*");
		} else {
			listBox.clearErrorText();
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		listBox.setEnabled(isEnabled);
	}
}
