/*
 * Reads the settings of a FHIR source resource from its configuration: name, source id, Elga Zgf
 * home community id, recipient and supplier endpoints, source patient id domain and XDS domain.
 * Each getter builds a new COBCfg or AttrCfgStr accessor and resolves it against this instance
 * with value(this) on every call. No field caches a result. The XDS domain falls back to the local
 * XDS domain of an EhrDomains object found on this object or its parents. The class registers
 * itself with the class model when it is loaded.
 */
package com.lanbelor.ehr.base.plugin.xdssource.config;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class FhirSource extends SusiResourceImpl {

    static {
        // Registers the class under the name FhirSource when the class is first loaded. The empty
        // string is passed as the description.
        COBClassModel.instance().addClassDef("FhirSource", FhirSource.class, "");
    }

    /**
     * Calling this static method loads the class and runs the registration above. It also calls
     * SupportedCommunities.init, which loads that class and registers it too.
     */
    public static void init() {
        SupportedCommunities.init();
    }

    private static final long serialVersionUID = -7008281658109003941L;

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }

    /**
     * The name is read only from this object (COB_ONLY), never from parents, and is built afresh
     * on each call.
     */
    public String getSourceName() throws CodeSystemException {
        return new AttrCfgStr("name", FhirSource.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false,
            "Source Name, optional").value(this);
    }

    /**
     * The recipient endpoint is the indexed child "recipient" of this object. Parents are not
     * searched.
     */
    public WSE getRecipientEndpoint() throws CodeSystemException {
        return new COBCfg<WSE>(new COBIteratorFilterIndexed("recipient"),
            FhirSource.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "").value(this);
    }

    public WSE getSupplierEndpoint() throws CodeSystemException {
        return new COBCfg<WSE>(new COBIteratorFilterIndexed("supplier"),
            FhirSource.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "").value(this);
    }

    public String getSourceID() throws CodeSystemException {
        return new AttrCfgStr("sourceId", FhirSource.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true,
            "XdsSource OID").value(this);
    }

    public String getElgaZgfHomeCommunityId() throws CodeSystemException {
        return new AttrCfgStr("elgaZgfHomeCommunityId", FhirSource.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Elga Zgf HomeCommunityId, optional").value(this);
    }

    /**
     * Read from the indexed child "sourcePatientIdDomain" as a Domain. This is different from
     * XdsSourceImpl, which reads a DomainLink and dereferences it.
     */
    public Domain getSourcePatientIdDomain() throws CodeSystemException {
        return new COBCfg<Domain>(new COBIteratorFilterIndexed("sourcePatientIdDomain"),
            FhirSource.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Domain.class, null, false,
            "sourcePatientIdDomain for submit, optional").value(this);
    }

    public Domain getXdsDomain() throws CodeSystemException {
        Domain xdsDomain = new COBCfg<Domain>(new COBIteratorFilterIndexed("xdsDomain"),
            FhirSource.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Domain.class, null, false,
            "XdsDomain for submit, optional").value(this);

        // A configured xdsDomain child wins. Only when it is absent does the search widen to
        // parents for an EhrDomains object.
        if (xdsDomain != null) { return xdsDomain; }

        EhrDomains ehrDomains = new COBCfg<EhrDomains>(new COBIteratorFilterClass(EhrDomains.class),
            FhirSource.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null, false, "").value(this);
        // If neither is found, the method throws a CodeSystemException instead of returning null.
        if (ehrDomains == null) {
            throw new CodeSystemException("NO xdsDomain configured and NO EhrDomains found in COB_AND_PARENTS");
        }
        // Example: a source with no xdsDomain child, nested under a node that holds EhrDomains,
        // gets that node's local XDS domain.
        return ehrDomains.getLocalXdsDomain();
    }

}
