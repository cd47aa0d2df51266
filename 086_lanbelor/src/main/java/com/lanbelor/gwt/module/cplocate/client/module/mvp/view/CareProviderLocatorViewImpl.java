/*
 * The widgets are built and laid out in the constructor. setPresenter then reads the module
 * configuration: the HPD data models into bundleMap, linkTarget, and the search field widgets.
 * search fills an Organization HpdSearchRequest from those widgets and hands it to the presenter.
 * The presenter answers through setSearchResult or setPageResult with a bundle string, which is
 * parsed with the ORGBundle model into one CPLocateResourceItem per Organization entry. Each item
 * gets the map and the shared marker list, and reset takes them all off again. setPresenter must
 * run before search, onNext or onPrevious, because these call the presenter directly.
 */
package com.lanbelor.gwt.module.cplocate.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.maps.client.MapOptions;
import com.google.gwt.maps.client.MapWidget;
import com.google.gwt.maps.client.overlays.Marker;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdOrganizationSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchParameter;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchStandardParameter;
import com.lanbelor.gwt.module.cplocate.client.gui.CPLocateResourceItem;
import com.lanbelor.gwt.module.cplocate.client.module.CareProviderLocatorModule;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.presenter.CareProviderLocatorPresenter;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.resources.ResourcesCareProviderLocatorView;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchParameter;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchTextParameter;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchValueListParameter;
import com.lanbelor.valueset.model.interfaces.SchemeSet;


import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The care provider locator screen: the search fields of the module configuration, a check box
 * for productive organizations only, the found organizations with paging, and a map of their
 * locations. The data models of the HPD resources come from the module configuration.
 */
public class CareProviderLocatorViewImpl extends Composite implements CareProviderLocatorView {

	/**
	 * The data models of the HPD resources, by the name of their code item in the module
	 * configuration.
	 */
	public enum HpdModelCollection {
		/**
		 * Each constant carries the code item key looked up in setPresenter; only the keys the
		 * configuration contains end up in bundleMap.
		 */
		ORGBundle("OrganizationBundle"), ORG("Organization"), LOCBundle("LocationBundle"), LOC("Location"),
		HCSBundle("HealthcareServiceBundle"), HCS("HealthcareService"), EDPBundle("EndpointBundle"), EDP("Endpoint");

		private final String configKey;

		HpdModelCollection(String configKey) {
			this.configKey = configKey;
		}

		public String getConfigKey() {
			return configKey;
		}
	}

	private CareProviderLocatorPresenter presenter = null;
	private CareProviderLocatorModule module = null;

	private MaterialPanel rootPanel = new MaterialPanel();
	private MaterialRow standardParameter = new MaterialRow();
	/**
	 * Read only through productiveOnly; the view itself does not use its value.
	 */
	private MaterialCheckBox productiveCheckBox = new MaterialCheckBox();
	private MaterialButton searchButton = new MaterialButton();
	private MaterialPanel resultPanel = new MaterialPanel();
	private MaterialLabel noResultsLabel = new MaterialLabel();
	private MaterialButton previousButton = new MaterialButton();
	private MaterialButton nextButton = new MaterialButton();
	private MapWidget gMaps = null;
	/**
	 * Shared with every result item so that reset can take all markers off the map.
	 */
	private List<Marker> gMapsMarkerList = new ArrayList<Marker>();

	/**
	 * Empty until setPresenter runs; a model missing from the configuration gives null here and
	 * from getHpdModel.
	 */
	private HashMap<HpdModelCollection, CodeItem> bundleMap = new HashMap<HpdModelCollection, CodeItem>();
	/**
	 * Its being non-null is passed to each result item as a separate flag.
	 */
	private List<SchemeSet> hpdUseCaseSchemeSets = null;
	/**
	 * Stays null when the configuration has no linkTarget item.
	 */
	private String linkTarget = null;
	/** The bundle of the page shown, handed back to the server to page on. */
	private String currentBundle = null;

	public CareProviderLocatorViewImpl(CareProviderLocatorModule module) {
		this.module = module;
		// The stylesheet is injected before its class names are added to widgets.
		ResourcesCareProviderLocatorView.INSTANCE.gss().ensureInjected();
		rootPanel.addStyleName(ResourcesCareProviderLocatorView.INSTANCE.gss().rootMargin());
		resultPanel.addStyleName(ResourcesCareProviderLocatorView.INSTANCE.gss().organizationTable());

		searchButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				search(true);
			}
		});
		previousButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onPrevious();
			}
		});
		nextButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onNext();
			}
		});
		// The paging buttons stay off until a result bundle has a previous or next link.
		previousButton.setEnabled(false);
		nextButton.setEnabled(false);

		gMaps = new MapWidget(MapOptions.newInstance());
		gMaps.addStyleName(ResourcesCareProviderLocatorView.INSTANCE.gss().mapWidget());

		// The widgets appear in this order: search fields, check box, button, map, results, paging
		// buttons.
		rootPanel.add(standardParameter);
		rootPanel.add(productiveCheckBox);
		rootPanel.add(searchButton);
		rootPanel.add(gMaps);
		rootPanel.add(resultPanel);
		rootPanel.add(previousButton);
		rootPanel.add(nextButton);
		// Composite requires initWidget before the view is shown.
		initWidget(rootPanel);
	}

	@Override
	public void setPresenter(CareProviderLocatorPresenter presenter) {
		// The presenter is stored before the config check, so it is set even when there is no
		// configuration.
		this.presenter = presenter;

		SpiritGwtApplicationModuleConfig config = module.getModuleClientConfig();
		// Without a configuration, bundleMap stays empty and no search fields are built.
		if (config == null) {
			return;
		}
		try {
			for (HpdModelCollection model : HpdModelCollection.values()) {
				if (config.ciExists(model.getConfigKey())) {
					bundleMap.put(model, config.getCI(model.getConfigKey()));
				}
			}
			if (config.ciExists("linkTarget")) {
				linkTarget = config.getCI("linkTarget").getValue();
			}
			// Only this config type provides standard search parameters; with another type the
			// field row stays empty.
			if (config instanceof HpdOrganizationSearchModuleConfig) {
				initSearchParameter(((HpdOrganizationSearchModuleConfig) config).getHpdSearchStandardParameter());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a widget for each TEXT or VALUELIST parameter and skips other types. Invisible
	 * parameters are still added, only hidden, so search still reads their values.
	 */
	private void initSearchParameter(HpdSearchStandardParameter standardParameters) throws Exception {
		String layout = standardParameters.getLayout();
		List<HpdSearchParameter> searchParameters = standardParameters.getHpdSearchParameters();
		if (searchParameters == null) {
			return;
		}
		for (HpdSearchParameter searchParameter : searchParameters) {
			SearchParameter widget = null;
			if (searchParameter.getParameterType().equals("TEXT")) {
				widget = new SearchTextParameter(layout, searchParameter);
			} else if (searchParameter.getParameterType().equals("VALUELIST")) {
				widget = new SearchValueListParameter(layout, searchParameter);
			}
			if (widget != null) {
				widget.setVisible(searchParameter.isVisible());
				standardParameter.add(widget);
			}
		}
	}

	@Override
	public CareProviderLocatorPresenter getPresenter() {
		return presenter;
	}

	/**
	 * The widgets are built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback) {
		// Reports success at once because there is nothing left to load.
		callback.onSuccess(true);
	}

	@Override
	public void search(boolean reset) {
		HpdSearchRequest request = new HpdSearchRequest("Organization");
		try {
			for (int i = 0; i < standardParameter.getWidgetCount(); i++) {
				Widget w = standardParameter.getWidget(i);
				// A parameter that rejects its value stops the search.
				if (w instanceof SearchParameter && !((SearchParameter) w).setValue(request)) {
					return;
				}
			}
		} catch (Exception e) {
			GWT.log("CareProviderLocatorViewImpl.search", e);
			return;
		}
		// The presenter gets the inverse of reset: the search button passes true, so the presenter
		// receives false.
		presenter.search(request, !reset);
	}

	@Override
	public void setSearchResult(String location, HashMap<String, String> info) {
		// Old rows, markers and paging state go first, so a failed or empty answer never leaves a
		// stale page on screen.
		reset();
		currentBundle = location;
		if (location == null) {
			resultPanel.add(noResultsLabel);
			return;
		}
		try {
			// The bundle is parsed with the ORGBundle model; if that key was not configured, null
			// is passed as the model.
			FhirObjectWrapper bundleObject = new FhirObjectWrapper(location, bundleMap.get(HpdModelCollection.ORGBundle));
			for (FhirObjectWrapper entry : bundleObject.get("entry")) {
				// Entries without an Organization are skipped, and only the first Organization of
				// an entry is shown.
				List<FhirObjectWrapper> organizations = entry.get("Organization", false);
				if (organizations == null) {
					continue;
				}
				FhirObjectWrapper organization = organizations.get(0);
				// The entry's organization gets the ORG model before the item reads it.
				organization.setDataModel(bundleMap.get(HpdModelCollection.ORG));
				resultPanel.add(new CPLocateResourceItem(gMaps, gMapsMarkerList, organization, bundleObject, bundleMap, hpdUseCaseSchemeSets != null,
						hpdUseCaseSchemeSets, linkTarget) {

					@Override
					public void onResourceSelect(FhirObjectWrapper resource) {
					}
				});
			}
			// A bundle whose entries hold no Organization shows the same label as a null answer.
			if (resultPanel.getWidgetCount() == 0) {
				resultPanel.add(noResultsLabel);
			}
			// Each paging button is turned on only if the bundle has a link of that relation.
			previousButton.setEnabled(hasLink(bundleObject, "previous"));
			nextButton.setEnabled(hasLink(bundleObject, "next"));
		} catch (Exception e) {
			GWT.log("CareProviderLocatorViewImpl.setSearchResult", e);
			// After a parse error the paging buttons keep the off state reset gave them, unless
			// the failure came after they were set.
			resultPanel.add(noResultsLabel);
		}
	}

	/**
	 * Whether the bundle links to a page of that relation ("next" or "previous").
	 */
	private static boolean hasLink(FhirObjectWrapper bundleObject, String relation) throws Exception {
		for (FhirObjectWrapper link : bundleObject.get("link")) {
			// relation.equals(...) is false for a link without a relation value, so such links are
			// passed over.
			if (relation.equals(link.getValue("relation"))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setPageResult(String pageResult) {
		// A page result is shown the same way as a search result; the info map is not used there.
		setSearchResult(pageResult, null);
	}

	@Override
	public void reset() {
		resultPanel.clear();
		for (Marker marker : gMapsMarkerList) {
			// Setting the map to null takes the marker off the map; the cast picks the MapWidget
			// overload.
			marker.setMap((MapWidget) null);
		}
		gMapsMarkerList.clear();
		previousButton.setEnabled(false);
		nextButton.setEnabled(false);
	}

	@Override
	public void setEnabled(boolean enable) {
		// The paging buttons are left as they are; only the search fields, the check box and the
		// search button change.
		for (int i = 0; i < standardParameter.getWidgetCount(); i++) {
			Widget w = standardParameter.getWidget(i);
			if (w instanceof SearchParameter) {
				((SearchParameter) w).setEnabled(enable);
			}
		}
		productiveCheckBox.setEnabled(enable);
		searchButton.setEnabled(enable);
	}

	@Override
	public CodeItem getHpdModel(HpdModelCollection hpdModel) {
		return bundleMap.get(hpdModel);
	}

	@Override
	public boolean productiveOnly() {
		return productiveCheckBox.getValue();
	}

	@Override
	public void onNext() {
		presenter.nextPage(currentBundle);
	}

	@Override
	public void onPrevious() {
		presenter.previousPage(currentBundle);
	}

	@Override
	public void setHpdUseCaseSchemeSets(List<SchemeSet> schemeSets) {
		this.hpdUseCaseSchemeSets = schemeSets;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Each search field translates itself; the view then sets its own texts from the language
		// keys.
		LanguageProperties language = languageEvent.getLanguageProperties();
		for (int i = 0; i < standardParameter.getWidgetCount(); i++) {
			Widget w = standardParameter.getWidget(i);
			if (w instanceof SearchParameter) {
				((SearchParameter) w).onLanguageChange(languageEvent);
			}
		}
		noResultsLabel.setText(language.getString("general.search.nothing.found"));
		searchButton.setText(language.getString("general.search"));
		productiveCheckBox.setText(language.getString("ModuleCareProviderLocator.productive.only"));
		previousButton.setText(language.getString("general.previous"));
		nextButton.setText(language.getString("general.next"));
	}
}
