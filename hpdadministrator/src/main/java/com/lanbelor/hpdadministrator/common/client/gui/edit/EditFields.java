/*
 * Builds one edit widget for each configured field of a block and adds each one as a child panel.
 * The widget is chosen by the field's parameter type: a value list, a resource list or a plain
 * text box. The form then drives all of them together. setValue reads an object into every field,
 * checkMandatory marks and reports the empty mandatory ones, writeTo copies the values back and
 * flags the object updated, and setEnabled and onLanguageChange are passed on to each field. Both
 * lists are filled in the same loop, so index i in one matches index i in the other.
 */
package com.lanbelor.hpdadministrator.common.client.gui.edit;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlock;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlockField;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.listener.GlobalDataProvider;

import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of an edit block for one FHIR object, by their configured type: shows the object's
 * values and writes them back.
 */
class EditFields extends MaterialPanel {

	/**
	 * The configured fields, in the same order as editFields, so checkMandatory can pair them by
	 * index.
	 */
	private List<HpdEditDataBlockField> fields = null;
	private List<EditField> editFields = new ArrayList<EditField>();

	EditFields(HpdEditDataBlock editBlock, GlobalDataProvider dataProvider) throws CodeSystemException {
		fields = editBlock.getHpdEditDataBlockFields();
		for (HpdEditDataBlockField field : fields) {
			String type = field.getParameterType();
			EditField editField = null;
			// Both kinds of value list use the same widget; the flag is true only for
			// "CODINGVALUELIST", which also writes the chosen code's scheme. Any type not named
			// here falls back to a text field.
			if (type.equals("VALUELIST") || type.equals("CODINGVALUELIST")) {
				editField = new EditValueListParameter(editBlock, field, type.equals("CODINGVALUELIST"), dataProvider);
			} else if (type.equals("RESOURCELIST")) {
				editField = new EditResourceListParameter(editBlock, field, dataProvider);
			} else {
				editField = new TextField(field);
			}
			editFields.add(editField);
			// The cast holds because every field made above extends MaterialPanel.
			add((MaterialPanel) editField);
		}
	}

	void setValue(FhirObjectWrapper fhirObject) throws Exception {
		for (EditField editField : editFields) {
			editField.read(fhirObject);
		}
	}

	boolean isEmpty() {
		for (EditField editField : editFields) {
			if (!editField.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Marks the empty mandatory fields.
	 *
	 * @return false if a mandatory field is empty.
	 */
	boolean checkMandatory() throws CodeSystemException {
		// Every field is visited even after one fails, so all marks are set or cleared in one
		// pass. For example, with two mandatory fields both empty, both get the mark and the
		// result is false.
		boolean valid = true;
		for (int i = 0; i < fields.size(); i++) {
			boolean missing = fields.get(i).isMandatory() && editFields.get(i).isEmpty();
			editFields.get(i).markMissing(missing);
			valid = valid && !missing;
		}
		return valid;
	}

	/**
	 * Writes the values into the object and marks it updated when one changed.
	 */
	void writeTo(FhirObjectWrapper fhirObject) throws Exception {
		// No early exit: every field writes, and the object is flagged if any one of them reported
		// a change. The flag is only ever set to true here, never reset.
		for (EditField editField : editFields) {
			if (editField.write(fhirObject)) {
				fhirObject.setUpdated(true);
			}
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		for (EditField editField : editFields) {
			editField.setEnabled(isEnabled);
		}
	}

	void onLanguageChange(LanguageEvent languageEvent) {
		for (EditField editField : editFields) {
			editField.onLanguageChange(languageEvent);
		}
	}

	/**
	 * The label of a field, translated; the parameter name when it has none.
	 */
	static String label(HpdEditDataBlockField field, LanguageEvent languageEvent) {
		try {
			String label = field.getLabel();
			// With a label, its translation from the language properties is shown; without one,
			// the raw parameter name is. A failing lookup gives an empty label.
			return (label != null) ? languageEvent.getLanguageProperties().getString(label) : field.getParameter();
		} catch (CodeSystemException e) {
			return "";
		}
	}

	/**
	 * A text field.
	 */
	private static class TextField extends MaterialPanel implements EditField {

		private HpdEditDataBlockField field = null;
		private MaterialTextBox textBox = new MaterialTextBox();

		TextField(HpdEditDataBlockField field) {
			this.field = field;
			add(textBox);
		}

		@Override
		public void read(FhirObjectWrapper fhirObject) throws Exception {
			// A null object or an absent value shows as an empty box.
			String value = (fhirObject != null) ? fhirObject.getValue(field.getParameter()) : null;
			textBox.setValue((value != null) ? value : "");
		}

		@Override
		public boolean write(FhirObjectWrapper fhirObject) throws Exception {
			// Trimmed, so " Bern " is compared and stored as "Bern". An absent old value counts as
			// "", so an empty box over a missing value reports no change and writes nothing.
			String value = textBox.getValue().trim();
			String oldValue = fhirObject.getValue(field.getParameter());
			if (value.equals((oldValue != null) ? oldValue : "")) {
				return false;
			}
			fhirObject.setValue(field.getParameter(), value);
			return true;
		}

		@Override
		public boolean isEmpty() {
			// Whitespace-only input counts as empty, matching the trim in write.
			return textBox.getValue().trim().length() == 0;
		}

		@Override
		public void markMissing(boolean missing) {
			if (missing) {
				// The "*" error text is what checkMandatory shows for a missing value.
				textBox.setErrorText("*");
			} else {
				textBox.clearErrorText();
			}
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			super.setEnabled(isEnabled);
			textBox.setEnabled(isEnabled);
		}

		@Override
		public void onLanguageChange(LanguageEvent languageEvent) {
			textBox.setLabel(label(field, languageEvent));
		}
	}
}
