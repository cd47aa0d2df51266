package com.lanbelor.gwt.module.cplocate.client.module.mvp.view;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.presenter.CareProviderLocatorPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

import java.util.HashMap;
import java.util.List;

/**
 * The presenter drives this view. Since search returns before results exist, they arrive later
 * through setSearchResult and setPageResult. getHpdModel takes
 * CareProviderLocatorViewImpl.HpdModelCollection, so this interface depends on that implementation
 * class, and renaming or moving the nested type breaks every implementor.
 */
public interface CareProviderLocatorView extends View< CareProviderLocatorPresenter > {
  /**
   * start a search - note: async
   *
   * @param reset true if a new search should be started, false if browse other results
   */
  void search( boolean reset );

  /**
   * update the location result list
   *
   * @param location Location
   * @param info     use case info for interrogating the HPD provider
   */
  void setSearchResult( String location, HashMap< String, String > info );

  /**
   * sets the current page result info
   *
   * @param pageResult to provide the result for the current page in one string
   */
  void setPageResult( String pageResult );

  /**
   * resets the current result
   */
  void reset();

  /**
   * enables the button and the search input fields
   *
   * @param enable value
   */
  void setEnabled( boolean enable );

  /**
   * is used by the presenter to get
   * the choosen HPD Model
   */
  CodeItem getHpdModel( CareProviderLocatorViewImpl.HpdModelCollection hpdModel );

  /**
   * Checks the state of the checkbox for productive interrogation
   *
   * @return - TRUE checkbox is checked (productive host for HPD interrogation)
   * - FALSE checkbox is unchecked
   */
  boolean productiveOnly();

  /**
   * show next hosts
   */
  void onNext();

  /**
   * show previous hosts
   */
  void onPrevious();

  /**
   * Sets the list of schemeSets which are needed for the hpd use case interrogation
   *
   * @param schemeSets - The set of schemeSets which are needed for the interrogation
   */
  void setHpdUseCaseSchemeSets( List< SchemeSet > schemeSets );
}
