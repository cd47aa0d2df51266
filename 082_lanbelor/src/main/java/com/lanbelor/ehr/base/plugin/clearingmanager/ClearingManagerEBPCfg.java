/*
 * Holds the clearing manager configuration read from the code system. Loading the class runs the
 * static block, which registers configuration class names with COBClassModel and creates five
 * static descriptors. afterInitCS then resolves each descriptor against this instance and stores
 * the result in the matching protected field, which the getters and setters expose. init() exists
 * only to force that class loading, and the creator's initCOB calls it. Until afterInitCS runs or
 * a setter is used, the fields hold null.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingAction;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingSubType;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingType;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingTypesList;

public class ClearingManagerEBPCfg extends EhrConfigBaseCS {

    private static final long serialVersionUID = -2479744969718285395L;

    static {
        COBClassModel.instance().addClassDef("ClearingManagerEBP",
                ClearingManagerEBPCfg.class, "TODO: Add description");

        COBClassModel.instance().addClassDef("ClearingTypesList",
                ClearingTypesList.class, "Container for all clearing types (NZ types).");

        COBClassModel.instance().addClassDef("ClearingType",
                ClearingType.class, "Container for all manifestation a certain NZ case type.");

        COBClassModel.instance().addClassDef("ClearingSubType",
                ClearingSubType.class, "Describes a certain manifestation of a NZ case and contains approprate actions for it.");

        COBClassModel.instance().addClassDef("ClearingActions",
                CI.class, "Container for all avaialble actions.");

        COBClassModel.instance().addClassDef("ClearingAction",
                ClearingAction.class, "Concrete action telling the Clearing Manager what to do with a FQ entry.");

        COBClassModel.instance().addClassDef("NoDomainRestrictions",
                CI.class, "A list of orgnaization IDs, which should be unrestricted");
    }

    /**
     * Selects the ClearingTypesList entry by class and resolves it with COB_AND_CHILD, like the
     * endpoint descriptor below.
     */
    private static COBCfg<ClearingTypesList> clearingTypesListCobCfg = new COBCfg<>(
            new COBIteratorFilterClass(ClearingTypesList.class), ClearingManagerEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_AND_CHILD, ClearingTypesList.class, null,
            true, "TODO: Add description");

    private static COBCfg<WSE> fqReviewEndpointCobCfg = new COBCfg<>(
            new COBIteratorFilterClass(WSE.class), ClearingManagerEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_AND_CHILD, WSE.class, null,
            true, "Endpoint for the gathering of FQ Review Entries.");

    /**
     * Unlike the other four descriptors, this one resolves with COB_AND_PARENTS.
     */
    private static COBCfg<EhrDomains> ehrDomainsCobCfg = new COBCfg<>(
            new COBIteratorFilterClass(EhrDomains.class), ClearingManagerEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null,
            true, EhrDomains.class.getSimpleName());

    /**
     * This descriptor and the next select their entry by indexed name rather than by class, so the
     * name must match the configuration entry exactly. The two differ in case style:
     * "NoDomainRestrictions" and "searchDomains".
     */
    private static COBCfg<CodeItem> noDomainRestrictionsCobCfg = new COBCfg<>(
            new COBIteratorFilterIndexed("NoDomainRestrictions"), ClearingManagerEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_AND_CHILD, CodeItem.class, null,
            true, "A list of orgnaization IDs, which should be unrestricted");

    private static COBCfg<Domains> searchDomainsCobCfg = new COBCfg<>(
            new COBIteratorFilterIndexed("searchDomains"), ClearingManagerEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_AND_CHILD, Domains.class, null,
            true, "The domains which can be used to perform a query");

    /**
     * These fields are filled by afterInitCS and stay null before it runs.
     */
    protected ClearingTypesList clearingTypesList;
    protected WSE fqReviewEndpoint;
    protected EhrDomains ehrDomains;
    protected CodeItem noDomainRestrictions;
    protected Domains searchDomains;

    /**
     * Calling any static method makes the JVM initialise the class, which runs the static block
     * and the descriptor initialisers; that is the whole effect of this call.
     */
    public static void init() {
        // Intentionally left blank - just to load the class and initialize COB
    }

    /**
     * The base class's afterInitCS runs first. The five lookups then follow in field order, and
     * each result overwrites any value a setter stored earlier.
     */
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();

        clearingTypesList = clearingTypesListCobCfg.value(this);

        fqReviewEndpoint = fqReviewEndpointCobCfg.value(this);

        ehrDomains = ehrDomainsCobCfg.value(this);

        noDomainRestrictions = noDomainRestrictionsCobCfg.value(this);

        searchDomains = searchDomainsCobCfg.value(this);
    }

    public ClearingTypesList getClearingTypesList() {
        return clearingTypesList;
    }

    /**
     * The setters replace a resolved value, but a later afterInitCS call resolves the value again
     * and overwrites it.
     */
    public void setClearingTypesList(ClearingTypesList clearingTypesList) {
        this.clearingTypesList = clearingTypesList;
    }

    public WSE getFqReviewEndpoint() {
        return fqReviewEndpoint;
    }

    public void setFqReviewEndpoint(WSE fqReviewEndpoint) {
        this.fqReviewEndpoint = fqReviewEndpoint;
    }

    public EhrDomains getEhrDomains() {
        return ehrDomains;
    }

    public void setEhrDomains(EhrDomains ehrDomains) {
        this.ehrDomains = ehrDomains;
    }

    public CodeItem getNoDomainRestrictions() {
        return noDomainRestrictions;
    }

    public void setNoDomainRestrictions(CodeItem noDomainRestrictions) {
        this.noDomainRestrictions = noDomainRestrictions;
    }

    public Domains getSearchDomains() {
        return searchDomains;
    }

    public void setSearchDomains(Domains searchDomains) {
        this.searchDomains = searchDomains;
    }
}
