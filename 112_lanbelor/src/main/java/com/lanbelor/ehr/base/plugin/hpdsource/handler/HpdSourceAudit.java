package com.lanbelor.ehr.base.plugin.hpdsource.handler;

import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.translog.soap.STLSoap;

import org.hl7.fhir.instance.model.api.IBaseResource;

/**
 * The IHE audits of the writes of the HPD source: one event per change (keys "HpdSource-create",
 * "HpdSource-update", "HpdSource-delete" of the code system Audits), each with the endpoint, the
 * user and the resource (type, id, version; the previous version on an update). An event not
 * defined in the code system is not sent.
 */
class HpdSourceAudit {

    static final String CREATE = "HpdSource-create";
    static final String UPDATE = "HpdSource-update";
    static final String DELETE = "HpdSource-delete";

    void resourceCreateAudit(String endpoint, EhrBaseUser user, IBaseResource resource, STLSoap log) throws Exception {
        send(CREATE, endpoint, user, resource, null, log);
    }

    void resourceUpdateAudit(String endpoint, EhrBaseUser user, IBaseResource resource, IBaseResource previousResource, STLSoap log) throws Exception {
        send(UPDATE, endpoint, user, resource, previousResource, log);
    }

    void resourceDeleteAudit(String endpoint, EhrBaseUser user, IBaseResource resource, STLSoap log) throws Exception {
        send(DELETE, endpoint, user, resource, null, log);
    }

    private void send(String event, String endpoint, EhrBaseUser user, IBaseResource resource, IBaseResource previousResource, STLSoap log) throws Exception {
        Audit audit = AuditFac.create(event, log);
        if (audit == null) {
            return;
        }
        audit.getEventIdentification().setEventOutcomeIndicator(AuditEventOutcomeIndicator.SUCCESS);
        audit.addToDataMap("endpoint", endpoint);
        if (user != null) {
            audit.addToDataMap("user", user.getUserID());
            audit.addToDataMap("organisation", user.getLoginOrganisationOID());
        }
        audit.addToDataMap("resourceType", resource.fhirType());
        audit.addToDataMap("resourceId", resource.getIdElement().getIdPart());
        audit.addToDataMap("versionId", resource.getMeta().getVersionId());
        if (previousResource != null) {
            audit.addToDataMap("previousVersionId", previousResource.getMeta().getVersionId());
        }
        audit.send(log);
    }
}
