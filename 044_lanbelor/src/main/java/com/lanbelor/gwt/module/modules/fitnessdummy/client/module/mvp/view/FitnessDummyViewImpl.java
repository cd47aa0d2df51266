/*
 * Builds the module's start panel from a UiBinder template, with labels for the module name, a
 * header and a description, plus an HTML widget for the icon. The constructor injects the style
 * resources, binds the template and then renders the module's SVG icon into the HTML widget. The
 * labels start empty. onLanguageChange fills them from the language properties carried by the
 * event the presenter forwards. The presenter is set from outside through setPresenter, and bind
 * does this during presenter construction.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.FitnessDummyModule;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.presenter.FitnessDummyPresenter;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.resources.ResourcesFitnessDummyView;

import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

import org.vectomatic.dom.svg.OMSVGSVGElement;

public class FitnessDummyViewImpl extends Composite implements FitnessDummyView {

		protected FitnessDummyPresenter								presenter					= null;
		/**
		 * One binder for all instances, created through deferred binding from the template
		 * matching this class.
		 */
		private static FitnessDummyViewImplUiBinder	uiBinder					= GWT.create(FitnessDummyViewImplUiBinder.class);
		interface FitnessDummyViewImplUiBinder extends UiBinder<IsWidget, FitnessDummyViewImpl> {
		}
		/**
		 * provided = true means the binder does not create this field, so it must be assigned
		 * before createAndBindUi runs.
		 */
		@UiField(provided = true)
		protected ResourcesFitnessDummyView							resources						= null;
		@UiField
		protected MaterialPanel												panel;
		@UiField
		protected MaterialLabel												labelFitnessModuleName;		
		@UiField
		protected MaterialLabel												labelHeader;		
		@UiField
		protected MaterialLabel												labelDescription;
		@UiField
		protected HTML																htmlFitnessModuleIcon;
		protected SpiritGwtApplicationModuleConfig								config;
		protected OMSVGSVGElement	svgElement;
		public FitnessDummyViewImpl(FitnessDummyModule module_ ) {
			this(GWT.create(ResourcesFitnessDummyView.class), module_ );
		}
		public FitnessDummyViewImpl(ResourcesFitnessDummyView resources_, FitnessDummyModule module_ ) {
			this.resources = resources_;		
			// Injects the stylesheet into the document. Repeat calls are harmless, because each
			// view instance runs this line again.
			this.resources.gss().ensureInjected();	
					
			this.config = module_.getModuleClientConfig();
			
			// Must come after resources is set, because the template reads the provided resources
			// field.
			IsWidget uiWidget = uiBinder.createAndBindUi(this);
			Widget widget = uiWidget.asWidget();
			
			// Makes the bound widget this Composite's root; widget methods on this view depend on
			// it.
			initWidget(widget);
			
			// Without an icon the HTML widget is left as the template defines it.
			if (module_ != null && module_.getIconSvg() != null) {
				this.svgElement = module_.getIconSvg().getSvg();
				// Keeps the inline SVG out of keyboard focus in browsers that make SVG elements
				// focusable.
				svgElement.setAttribute("focusable", "false");													
					
				// The SVG markup goes into the widget unescaped, as HTML.
				SafeHtml safeHtml = SafeHtmlUtils.fromTrustedString(svgElement.getMarkup() );
				htmlFitnessModuleIcon.setHTML(safeHtml);				
				// Adds the theme fill class to the icon's container.
				htmlFitnessModuleIcon.addStyleName("themeFillB");
			}
		}
		@Override
		public void setPresenter(FitnessDummyPresenter presenter) {
			this.presenter = presenter;			
		}
		@Override
		public FitnessDummyPresenter getPresenter() {
			return this.presenter;
		}
		/**
		 * The widget is built in the constructor, so there is nothing left to build here.
		 */
		@Override
		public void initialize(AsyncCallback<Boolean> callback) {
			callback.onSuccess(true);
		}
		@Override
		public void onLanguageChange(LanguageEvent languageEvent) {			
			// The name label uses a ModuleFitnessDashboard key, while the header and description
			// use ModuleFitnessDummy keys.
			this.labelFitnessModuleName.setText(languageEvent.getLanguageProperties().getString("ModuleFitnessDashboard.module.displayName"));
			this.labelHeader.setText(languageEvent.getLanguageProperties().getString("ModuleFitnessDummy.under.construction.header"));
			this.labelDescription.setText(languageEvent.getLanguageProperties().getString("ModuleFitnessDummy.under.construction.description"));						
		}
}
