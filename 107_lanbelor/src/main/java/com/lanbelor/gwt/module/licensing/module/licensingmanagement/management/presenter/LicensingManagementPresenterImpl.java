/*
 * Fetches every license through the licensing RPC service, caches the sorted map it returns and
 * pushes either all licenses or those a filter accepts into the view. First activation loads
 * without a filter; later calls with a filter are served from the cache when present, while
 * scheduleRefresh drops the cache to force a server round trip. The first non-empty load also
 * seeds the date boxes and reloads the item container.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseInfoRq;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseInfoRsp;
import com.lanbelor.ehr.base.plugin.licensing.gwt.remoting.client.EhrRS_LicensingAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.LicensingManagementView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class LicensingManagementPresenterImpl extends PresenterBase<LicensingManagementPresenter, LicensingManagementView> implements LicensingManagementPresenter {
    /**
     * Last server response; null until a load succeeds and again after scheduleRefresh, and that
     * decides whether loadLicenses filters locally or calls the server.
     */
    protected TreeMap<String, List<LicenseDto>> mapLicInfo;
    /**
     * Cleared by the first load that returns licenses, so date seeding and the item container
     * reload happen once.
     */
    protected boolean isFirstLoad = true;
    protected EhrRS_LicensingAsync rpc;

    public LicensingManagementPresenterImpl(ModuleContext<LicensingManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext, LicensingManagementView view, EhrRS_LicensingAsync rpc) throws Exception {
        super(moduleContext, view);
        this.rpc = rpc;
    }

    /**
     * Binds the view before reporting success, so the view can call back once initialization
     * completes.
     */
    public void afterInitialized(AsyncCallback<Boolean> callback) {
        this.bind();
        callback.onSuccess(true);
    }

    @Override
    protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
        return (super.getModuleClientConfig());
    }

    public void bind() {
        view.setPresenter(this);
    }

    @Override
    public LicensingManagementView getView() {
        return ((LicensingManagementView) this.view);
    }

    public void onActivate() {
        SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnActivate");
    }

    public void onFirstActivate() {
        SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnFirstActivate");

        // Skips the initial load when licenses are already cached.
        if (mapLicInfo == null) {
            loadLicenses(null);
        }
    }

    @Override
    public void loadLicenses(final LicenseFilterContainer lfc) {
        // Filtering happens locally only when both a filter and a cache exist; a null filter
        // always goes to the server, even with a cache. Each license is checked against the
        // current time, and the result keeps the map's sorted key order.
        if (lfc != null && mapLicInfo != null) {
            List<LicenseDto> list = new ArrayList<>();
            for (String s : mapLicInfo.keySet()) {
                for (LicenseDto ld : mapLicInfo.get(s)) {
                    if (lfc.checkLicense(ld, new Date().getTime())) list.add(ld);
                }
            }
            view.setResultTableValues(list);
            view.setFilterValuesInGui(lfc);
        } else {
            rpc.loadLicenses(new LicenseInfoRq(), new AsyncCallbackNotification<>(new AsyncCallback<LicenseInfoRsp>() {
                @Override
                public void onFailure(Throwable caught) {
                }

                @Override
                public void onSuccess(LicenseInfoRsp result) {
                    // The cache is replaced even by a null or empty result, but then the view is
                    // left untouched.
                    mapLicInfo = result.getLicenseInfo();
                    if (mapLicInfo != null && mapLicInfo.size() > 0) {
                        List<LicenseDto> list = new ArrayList<>();
                        for (String s : mapLicInfo.keySet()) {
                            if (lfc != null) {
                                for (LicenseDto ld : mapLicInfo.get(s)) {
                                    if (lfc.checkLicense(ld, new Date().getTime()))
                                        list.add(ld);
                                }
                            } else
                                list.addAll(mapLicInfo.get(s));
                        }
                        // Date boxes are derived from the whole cached map, not from the filtered
                        // list.
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            setDateBoxWithActualData();
                            view.reloadItemContainer();
                        }
                        view.setResultTableValues(list);

                        // A supplied filter is echoed back into the filter fields; without one the
                        // fields are reset.
                        if (lfc != null)
                            view.setFilterValuesInGui(lfc);
                        else
                            view.resetFilter();
                    }
                }
            }, "Load licenses", false));
        }
    }

    @Override
    public void setDateBoxWithActualData() {
        // Builds a filter container over the whole cache and copies its lower creation and expiry
        // dates into the view only when it reports success.
        LicenseFilterContainer lfc = new LicenseFilterContainer(mapLicInfo);
        if (lfc.setDatesWithHighestAndLowestValue()) {
            view.setCreationDateFrom(lfc.getCreationDateF());
            view.setValidUntilDateFrom(lfc.getExpireDateF());
        }
    }

    public void onPassivate() {
        SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnPassivate");
    }

    @Override
    public TreeMap<String, List<LicenseDto>> getLicenseMap() {
        return mapLicInfo;
    }

    @Override
    public void scheduleRefresh(LicenseFilterContainer lfc) {
        // Dropping the cache forces loadLicenses to call the server, after which the given filter
        // is applied to the fresh data.
        mapLicInfo = null;
        loadLicenses(lfc);
    }
}
