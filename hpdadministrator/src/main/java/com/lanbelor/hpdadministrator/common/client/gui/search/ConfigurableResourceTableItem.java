package com.lanbelor.hpdadministrator.common.client.gui.search;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchResultTable;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchResultTableColumn;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchResultTableData;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchResultTableRow;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialRow;

/**
 * A result row built from the result table configuration: a column a configured column, a line
 * a configured row with its label and the values of its data parameters. A click on the row
 * selects its resource.
 */
public abstract class ConfigurableResourceTableItem extends ResourceTableItem {

	private HpdSearchResultTable tableConfig = null;
	private FhirObjectWrapper resource = null;
	private MaterialRow panel = new MaterialRow();

	/**
	 * @param entryObject The bundle entry with the resource of the table's resource type.
	 * @param resourceModel The data model of that resource.
	 */
	public ConfigurableResourceTableItem(HpdSearchResultTable tableConfig, FhirObjectWrapper entryObject, CodeItem resourceModel) throws Exception {
		this.tableConfig = tableConfig;
		resource = entryObject.get(tableConfig.getResource()).get(0);
		resource.setDataModel(resourceModel);
		panel.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				onResourceSelect(resource);
			}
		});
		initWidget(panel);
		build();
	}

	private void build() throws Exception {
		panel.clear();
		for (HpdSearchResultTableColumn tableColumn : tableConfig.getHpdSearchResultTableColumns()) {
			MaterialColumn column = new MaterialColumn();
			if (tableColumn.getLayout() != null) {
				column.setGrid(tableColumn.getLayout());
			}
			for (HpdSearchResultTableRow tableRow : tableColumn.getHpdSearchResultTableRows()) {
				StringBuilder text = new StringBuilder();
				for (HpdSearchResultTableData data : tableRow.getHpdSearchResultTableData()) {
					String value = resource.getValue(data.getParameter());
					if (value != null && value.length() != 0) {
						text.append((text.length() != 0) ? " " : "").append(value);
					}
				}
				MaterialRow line = new MaterialRow();
				if (tableRow.getLabel() != null) {
					line.add(new MaterialLabel(tableRow.getLabel()));
				}
				line.add(new MaterialLabel(text.toString()));
				column.add(line);
			}
			panel.add(column);
		}
	}

	@Override
	public FhirObjectWrapper getResource() {
		return resource;
	}

	@Override
	public void updateResource(FhirObjectWrapper resource) throws Exception {
		resource.setDataModel(this.resource.getDataModel());
		this.resource = resource;
		build();
	}
}
