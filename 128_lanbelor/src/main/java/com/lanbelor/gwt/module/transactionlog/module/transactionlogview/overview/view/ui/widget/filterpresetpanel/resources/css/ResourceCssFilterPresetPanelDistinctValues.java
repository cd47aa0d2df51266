package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssFilterPresetPanelDistinctValues extends CssResource {

	@ClassName("tableContainer-layout")
	public String tableContainerLayout();

	@ClassName("rightTableCell-layout")
	public String rightTableCellLayout();

	// Form:
	@ClassName("contentSelect-layout")
	public String contentSelectLayout();

	@ClassName("textAreaDistinctValueFilterPreset-layout")
	public String textAreaDistinctValueFilterPresetLayout();

	/**
	 * The header, flex row/element, content, section, part and button accessors form one nested
	 * naming set. Each annotation value must match a selector in the stylesheet exactly, or GWT's
	 * strict CSS compile reports it as missing.
	 */
	@ClassName("distinctValueFilterPresetPanelHeaderContent-layout")
	public String distinctValueFilterPresetPanelHeaderContentLayout();

	@ClassName("distinctValueFilterPresetPanelFlexRow-layout")
	public String distinctValueFilterPresetPanelFlexRowLayout();

	@ClassName("distinctValueFilterPresetPanelFlexElement-layout")
	public String distinctValueFilterPresetPanelFlexElementLayout();

	@ClassName("distinctValueFilterPresetPanelContent-layout")
	public String distinctValueFilterPresetPanelContentLayout();

	@ClassName("distinctValueFilterPresetPanelContentSection-layout")
	public String distinctValueFilterPresetPanelContentSectionLayout();

	@ClassName("distinctValueFilterPresetPanelContentSectionPart-layout")
	public String distinctValueFilterPresetPanelContentSectionPartLayout();

	@ClassName("distinctValueFilterPresetPanelContentSectionPartButton-layout")
	public String distinctValueFilterPresetPanelContentSectionPartButtonLayout();

	@ClassName("distinctValueFilterPresetPanelContentSectionButton-layout")
	public String distinctValueFilterPresetPanelContentSectionButtonLayout();

}
