/*
 * Builds a collapsible panel with one header and one body. The body gets one read-only text box
 * per field of the configured Active Directory block, filled from the account's attribute map by
 * the field's parameter name. The title and the box labels stay empty until onLanguageChange runs:
 * it translates the block label and takes each field's label from EditFields. The fields and boxes
 * lists run in parallel, so box i belongs to field i.
 */
package com.lanbelor.hpdadministrator.common.client.gui.edit;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.ADEditDataBlock;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdEditDataBlockField;

import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleHeader;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A collapsible block that shows, read only, the Active Directory attributes its fields name.
 */
public class CollapsibleADDataBlock extends MaterialCollapsible implements LanguageListener {

	private ADEditDataBlock editBlock = null;
	private MaterialLink title = new MaterialLink();
	private List<HpdEditDataBlockField> fields = null;
	private List<MaterialTextBox> boxes = new ArrayList<MaterialTextBox>();

	/**
	 * @param attributeMap The attributes of the Active Directory account; null when none is known.
	 */
	public CollapsibleADDataBlock(ADEditDataBlock editBlock, HashMap<String, String> attributeMap) throws CodeSystemException {
		this.editBlock = editBlock;
		MaterialCollapsibleItem item = new MaterialCollapsibleItem();
		MaterialCollapsibleHeader header = new MaterialCollapsibleHeader();
		MaterialCollapsibleBody body = new MaterialCollapsibleBody();
		header.add(title);
		item.add(header);
		item.add(body);
		add(item);

		fields = editBlock.getHpdEditDataBlockFields();
		for (HpdEditDataBlockField field : fields) {
			// A missing map or a missing attribute gives an empty box rather than a null value.
			String value = (attributeMap != null) ? attributeMap.get(field.getParameter()) : null;
			MaterialTextBox box = new MaterialTextBox();
			box.setValue((value != null) ? value : "");
			box.setReadOnly(true);
			boxes.add(box);
			body.add(box);
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// A null event leaves the title and the labels as they were.
		if (languageEvent == null) {
			return;
		}
		try {
			String label = editBlock.getLabel();
			title.setText((label != null) ? languageEvent.getLanguageProperties().getString(label) : "");
		} catch (CodeSystemException e) {
			// If reading the label or its translation throws, only the title is cleared, and the
			// field labels below are still updated.
			title.setText("");
		}
		for (int i = 0; i < fields.size(); i++) {
			boxes.get(i).setLabel(EditFields.label(fields.get(i), languageEvent));
		}
	}
}
