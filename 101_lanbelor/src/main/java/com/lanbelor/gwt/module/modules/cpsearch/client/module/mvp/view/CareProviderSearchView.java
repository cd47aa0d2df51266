/*
 * Declares what the presenter can ask of the care provider search view: run a search, show result
 * or page XML, reset, switch input on or off, and report the productive-only flag.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view;

import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderSearchPresenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.HashMap;

public interface CareProviderSearchView extends View<CareProviderSearchPresenter>
{
  void search(boolean isRefresh);

  void setSearchResult(String xmlData, HashMap<String, String> includedResource);

  void setPageResult(String xmlData);

  void reset();

  void setEnabled(boolean isEnabled);

  boolean productiveOnly();
}
