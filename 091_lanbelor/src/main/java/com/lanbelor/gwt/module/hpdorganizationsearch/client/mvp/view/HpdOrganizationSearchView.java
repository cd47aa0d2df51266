/*
 * Declares the operations a presenter uses to drive the organization search screen: starting or
 * refreshing a search, loading a first result or a further page as XML, resetting and enabling the
 * controls, and updating one shown organization.
 */
package com.lanbelor.gwt.module.hpdorganizationsearch.client.mvp.view;

import com.lanbelor.gwt.module.hpdorganizationsearch.client.mvp.presenter.HpdOrganizationSearchPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

public interface HpdOrganizationSearchView extends View<HpdOrganizationSearchPresenter>
{
    public void search( boolean isRefresh );

    public void setSearchResult( String xmlData );

    public void setPageResult( String xmlData );

    public void reset();

    public void setEnabled( boolean isEnabled );

    public void updateOrganization( FhirObjectWrapper organization );
}
