/*
 * Fills a list box with the codes of the field's scheme set and writes the chosen code into the
 * edited object. For a coding list it also writes the code's coding scheme into the field's system
 * parameter. Codes arrive on language events. A field of a block with a configured global provider
 * registers once with the form's provider. Any other field reloads the scheme set in the event's
 * language on every language event and passes the codes both to itself and to the provider. fill
 * rebuilds the options each time codes arrive and keeps the current choice.
 */
package com.lanbelor.hpdadministrator.common.client.gui.edit;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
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

import java.util.ArrayList;
import java.util.List;

/**
 * A choice of the codes of the field's scheme set, in the language of the view. A field of a block
 * whose codes have a global data provider gets them from the form; any other loads them itself
 * and hands them to the data provider. A coding value list also writes the coding scheme of the
 * chosen code to the field's system parameter.
 */
public class EditValueListParameter extends MaterialPanel implements EditField, GlobalDataConsumer, LanguageListener {

	private HpdEditDataBlock editBlock = null;
	private HpdEditDataBlockField field = null;
	private boolean isCoding = false;
	private GlobalDataProvider dataProvider = null;
	/**
	 * Only registration is guarded; loading is not, so code displays follow each change of
	 * language.
	 */
	private boolean registered = false;

	private MaterialListBox listBox = new MaterialListBox();
	/**
	 * Starts empty, so the fill in the constructor yields only the blank item.
	 */
	private List<Code> codes = new ArrayList<Code>();
	private String value = null;

	/**
	 * @param editBlock The block of the field; null for a field that only loads the codes for the
	 *            form.
	 */
	public EditValueListParameter(HpdEditDataBlock editBlock, HpdEditDataBlockField field, boolean isCoding, GlobalDataProvider dataProvider) {
		this.editBlock = editBlock;
		this.field = field;
		this.isCoding = isCoding;
		this.dataProvider = dataProvider;
		// Builds the blank option before any codes are known, so the box is usable and reads as
		// empty.
		fill();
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
		try {
			if (editBlock != null && dataProvider != null && field.getGlobalDataProvider() != null) {
				if (!registered) {
					registered = true;
					dataProvider.registerDataConsumer(this, field.getGlobalDataProvider());
				}
			} else {
				load(languageEvent.getLanguageCode());
			}
		} catch (Exception e) {
			GWT.log("EditValueListParameter.onLanguageChange", e);
		}
	}

	private void load(String language) throws CodeSystemException {
		// Requests only the field's one scheme set, in the given language.
		SchemeSetRq request = new SchemeSetRq(CSDefinition.valueOf(field.getCodeSystem()), null, new String[] { field.getSchemeSet() }, null, language);
		EhrRS_ValueSet.Util.getInstance().getSchemeSet(request, new AsyncCallback<SchemeSetRsp>() {

			@Override
			public void onSuccess(SchemeSetRsp result) {
				// Only the children of the first returned scheme set are used.
				List<Code> loaded = result.getSchemeSet().get(0).getChilds();
				onDataProvide(loaded);
				if (dataProvider != null) {
					dataProvider.onDataProvide(loaded);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				GWT.log("EditValueListParameter.load", caught);
			}
		});
	}

	@Override
	public void onDataProvide(List<Code> codes) {
		this.codes = codes;
		fill();
	}

	@Override
	public void onDataProvide(String dataBundle) {
	}

	private void fill() {
		// More than one item means codes are already shown, so the user's current choice is kept.
		// With only the blank item, the value read from the object is used instead. For example,
		// if "MD" is read before the codes arrive, the box holds just the blank item, so "MD" is
		// carried over and selected after the refill.
		String selected = (listBox.getItemCount() > 1) ? listBox.getSelectedValue() : value;
		listBox.clear();
		listBox.addItem("", "");
		for (Code code : codes) {
			// The option value is the code; the text is its display, or the code itself when there
			// is none.
			listBox.addItem(code.getCode(), (code.getDisplay() != null) ? code.getDisplay() : code.getCode());
		}
		listBox.setSelectedValue((selected != null) ? selected : "");
	}

	@Override
	public void read(FhirObjectWrapper fhirObject) throws Exception {
		value = (fhirObject != null) ? fhirObject.getValue(field.getParameter()) : null;
		listBox.setSelectedValue((value != null) ? value : "");
	}

	@Override
	public boolean write(FhirObjectWrapper fhirObject) throws Exception {
		String selected = (listBox.getSelectedValue() != null) ? listBox.getSelectedValue() : "";
		String oldValue = fhirObject.getValue(field.getParameter());
		// An absent old value counts as "", so choosing nothing over an absent value reports no
		// change.
		if (selected.equals((oldValue != null) ? oldValue : "")) {
			return false;
		}
		fhirObject.setValue(field.getParameter(), selected);
		// Each code matching the selection that has a scheme writes that scheme to the system
		// parameter. If nothing matches, for example when the choice is cleared to "", the system
		// parameter keeps its old value.
		if (isCoding && field.getSystemParameter() != null) {
			for (Code code : codes) {
				if (code.getCode().equals(selected) && code.getCodingScheme() != null) {
					fhirObject.setValue(field.getSystemParameter(), code.getCodingScheme());
				}
			}
		}
		// Kept in step so that a later fill with only the blank item restores this choice.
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
