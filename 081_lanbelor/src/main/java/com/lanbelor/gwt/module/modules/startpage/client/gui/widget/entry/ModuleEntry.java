/*
 * Builds a clickable card for one module, with an icon panel holding the module's SVG icon and an
 * information panel with its display name and description. Clicking the card pushes the module's
 * id as a new history token. A language change re-reads the name and description from the same
 * module. The class names come from the shared GSS bundle, which is injected before any of them is
 * applied.
 */
package com.lanbelor.gwt.module.modules.startpage.client.gui.widget.entry;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.HTML;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.startpage.client.gui.widget.entry.resources.ResourcesModuleEntry;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

import org.vectomatic.dom.svg.OMSVGSVGElement;

/**
 * Shows the icon and information of a module
 */
public class ModuleEntry extends MaterialPanel implements LanguageListener {

	/**
	 * Created once and shared by every entry; ensureInjected in the constructor adds the
	 * stylesheet to the page only on its first call.
	 */
	protected static ResourcesModuleEntry resources = (ResourcesModuleEntry) GWT.create(ResourcesModuleEntry.class);
	
	protected MaterialImage moduleIcon;
	protected MaterialLabel moduleName;
	protected MaterialLabel moduleDescription;
	
	protected MaterialPanel panelIcon;
	protected MaterialPanel panelInformation;
	
	protected OMSVGSVGElement svgElement;  
	
	protected Module<? extends Presenter<?, ?>> module;
	
	
	public ModuleEntry (Module<? extends Presenter<?, ?>> module) {
		
		resources.gss().ensureInjected();
		
		addStyleName(resources.gss().moduleEntry());
		
		this.module = module;
	
		panelIcon = new MaterialPanel();
		panelIcon.addStyleName(resources.gss().panelIcon());
		
		panelInformation = new MaterialPanel();
		panelInformation.addStyleName(resources.gss().panelInformation());
		
		add(panelIcon);
		add(panelInformation);
		
		
		if (module != null && module.getIconSvg() != null) {
			
			svgElement = module.getIconSvg().getSvg();
			svgElement.setClassNameBaseVal("moduleIconSvg");
			svgElement.setAttribute("focusable", "false");
			
			// The icon is rendered from serialized markup, so the HTML widget holds new DOM nodes
			// and later changes to svgElement do not reach the displayed icon.
			SafeHtml safeHtml = SafeHtmlUtils.fromTrustedString(svgElement.getMarkup());
			HTML svgImage = new HTML(safeHtml);
			svgImage.addStyleName(resources.gss().moduleIcon());
			svgImage.addStyleName("themeFillB");
			
			
			panelIcon.add(svgImage);
			
		}
		
		
		moduleName = new MaterialLabel(module.getDisplayName());
		moduleName.addStyleName(resources.gss().moduleName());
		moduleName.addStyleName("themeColorB");
		
		panelInformation.add(moduleName);
		
		
		moduleDescription = new MaterialLabel(module.getDescription());
		moduleDescription.addStyleName(resources.gss().moduleDescription());
		
		panelInformation.add(moduleDescription);
		
		
		addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				
				// Passing true makes GWT fire a history ValueChangeEvent for the token instead of
				// only recording it.
				History.newItem(module.getId(), true);

			}} );
		
		
	}

	
	
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		
		// Only the texts are refreshed; the icon built in the constructor stays as it is.
		moduleName.setText(module.getDisplayName());
		moduleDescription.setText(module.getDescription());
				
	}

	
	
}
