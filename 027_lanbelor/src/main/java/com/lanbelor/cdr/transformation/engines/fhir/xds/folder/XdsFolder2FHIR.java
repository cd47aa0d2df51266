/*
 * Maps an XDS folder to a FHIR DSTU3 ListResource and keeps that list up to date: its status, its
 * version and the entries that link documents through association extensions. mapFolder builds a
 * new list at version 1, wrapped for creation. The add and remove methods then change entries,
 * found by document id or association identifier. updateFolder copies the source list's entries to
 * the target and sets the target version to the source version plus one. One static factory,
 * shared by all instances, builds the identifiers and codes.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.folder;

import com.lanbelor.cdr.transformation.engines.FHIRHelper;
import com.lanbelor.cdr.transformation.engines.MyFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.util.DateTimeUtil;
import com.lanbelor.cdr.transformation.engines.fhir.xds.assoc.XdsAssoc2FHIR;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.Xds2FhirResourceFactory;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;

import java.util.ArrayList;
import java.util.Date;

import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.ListResource;
import org.hl7.fhir.dstu3.model.ListResource.ListEntryComponent;
import org.hl7.fhir.dstu3.model.ListResource.ListMode;
import org.hl7.fhir.dstu3.model.ListResource.ListStatus;
import org.hl7.fhir.dstu3.model.Reference;

public class XdsFolder2FHIR {
    private final static Xds2FhirResourceFactory factory = new Xds2FhirResourceFactory();

    public void setStatus(ListResource folder, String code) {
        ListStatus status = _getCodeForObjectStatus(code);
        folder.setStatus(status);
    }

    private ListStatus _getCodeForObjectStatus(String code) {
        // A code ending in "APPROVED", in any letter case, maps to CURRENT, and every other code
        // maps to RETIRED; the code must not be null.
        if (code.toUpperCase().endsWith("APPROVED")) {
            return ListStatus.CURRENT;
        } else {
            return ListStatus.RETIRED;
        }
    }

    public void updateFolder(ListResource sourceFolder, ListResource targetFolder, STL log) {
        // The target ends up with the source's entries and a version one above the source's, not
        // one above its own.
        moveFolderEntries(sourceFolder, targetFolder);
        setNewVersion(sourceFolder, targetFolder, log);
    }

    public void setNewVersion(ListResource sourceFolder, ListResource targetFolder, STL log) {
        String version = sourceFolder.getMeta().getVersionId();
        // The source version id must be numeric: "3" gives "4", while a missing or non-numeric id
        // throws NumberFormatException.
        int vers = Integer.parseInt(version);
        version = "" + (vers + 1);
        log.trace("Folder setNewVersion: set:" + version + " i:" + vers);
        // withVersion keeps the target's resource type and id part and only changes the version.
        IdType id = targetFolder.getIdElement().withVersion(version);
        targetFolder.setId(id);
    }

    public void moveFolderEntries(ListResource sourceFolder, ListResource targetFolder) {
        // Replaces the target's entry list with the source's, so entries the target held before
        // are gone.
        targetFolder.setEntry(sourceFolder.getEntry());
    }

    public String getEbxmlUUID(ListResource doc) {
        // Returns only the first identifier's value, or null when there is none; _mapFolder adds
        // the folder id as the first identifier.
        for (Identifier ident : doc.getIdentifier()) {
            String uuid = ident.getValue();
            return uuid;
        }
        return null;
    }

    private boolean _relatesToExists(ListResource folder, IdType docUUID,STL log) {
        for (ListEntryComponent entry : folder.getEntry()) {
            Reference target = entry.getItem();
            // Only the id part is compared, so a reference with another resource type or version
            // still counts as the same document.
            String refeid = target.getReferenceElement().getIdPart();
            log.trace("_relatesToExists: id to check: "+docUUID.getIdPart()+" contained:"+refeid);
            if (docUUID.getIdPart().equals(refeid)) {
                return true;
            }
        }
        return false;
    }

    public static String getPathForAssocUUID() {
        return "assoc";
    }

    public ListEntryComponent removeReferenceByAssocUUID(ListResource folder, String assocUUID, STL log) {
        for (ListEntryComponent entry : folder.getEntry()) {
            Reference target = entry.getItem();
            Identifier identi = target.getIdentifier();
            String id = identi.getValue();
            if (assocUUID.equals(id)) {
                // Removing during the loop is allowed only because the method returns at once;
                // just the first matching entry is removed and returned, and null means no match.
                boolean res = folder.getEntry().remove(entry);
                log.trace("removeRelationByAssocUUID: "+id+" -> "+assocUUID+" res:"+res);
                return entry;
            }
        }
        return null;
    }

    public void addDocRelatesToFolder(ListResource folder, IdType docUUID, Extension assoc,STL log) throws Exception {
        // Guards against duplicates by document id, so a second association for a document already
        // in the folder is ignored.
        if(_relatesToExists(folder, docUUID, log)) {
            log.trace("addDocRelatesToFolder already exists for docuuid:"+docUUID);
            return;
        }
        log.trace("addDocRelatesToFolder");
        // The reference holds the document id, and the identifier holds the association UUID that
        // removeReferenceByAssocUUID later matches on.
        ListResource.ListEntryComponent entry = folder.addEntry();
        Reference target = entry.getItem();
        Identifier identi = new Identifier();
        String id = XdsAssoc2FHIR.getEbxmlUUID(assoc);
        identi.setValue(id);
        target.setReference(docUUID.getValue());
        target.setIdentifier(identi);
        target.addExtension(assoc);
    }

    public MyFHIRResource<ListResource> mapFolder(XdsFolder folder, STL log) throws Exception {
        MyFHIRResource<ListResource> myfhir = new MyFHIRResource<>(_mapFolder(folder), StoreMode.CREATE, log);
        return myfhir;
    }

    private ListResource _mapFolder(XdsFolder folder) throws Exception {
        ListResource listr = new ListResource();
        String lid = (String) folder.getLid().value();
        String id = (String) folder.getId().value();
        // When the logical id is null or empty, the entry id is used as the resource id.
        if(lid==null || lid.length()==0) {
            lid = id;
        }

        // Order matters here: the entry id must be added first, because getEbxmlUUID reads the
        // first identifier, and the unique id comes second.
        listr.addIdentifier(factory.createIdentifier(id));
        // A newly mapped folder always starts at version 1, which setNewVersion later increments.
        listr.setId(FHIRHelper.createID(listr.getResourceType(), lid, 1));
        listr.getIdentifier().add(factory.createIdentifier((String)XdsFolder.T_UniqueID.getXValue(folder).value()));
        listr.getSubject().setReference("Patient/"+(String)XdsFolder.T_PatId.getXValue(folder).value());
        XdsValueClassificationList classifL = XdsFolder.T_CodeList.getXValue(folder);
        if (classifL != null) {
            // Each classification overwrites the code, so only the last one in the list is kept.
            for (XdsValueClassification classif: (ArrayList<XdsValueClassification>) (ArrayList) classifL.value()) {
                listr.setCode(factory.createFhirCodeableConcept(classif));
            }
        }
        listr.setDateElement(DateTimeUtil.createTimeStamp((Date)XdsFolder.T_LastUpdateTime.getXValue(folder).value()));
        if (folder.isDeprecated()) {
            listr.setStatus(ListStatus.RETIRED);
        } else {
            listr.setStatus(ListStatus.CURRENT);
        }
        listr.setTitle((String)XdsFolder.T_Name.getXValue(folder).value());
        listr.addNote().setText((String)XdsFolder.T_Description.getXValue(folder).value());
        listr.setMode(ListMode.WORKING);
        return listr;
    }
}
