/*
 * Holds the settings an ArchiveLink scan needs: the metadata mapping with per-organization
 * configurations, the registry endpoint, the required order attributes, the STL log factory, a
 * working directory, a patient databank and whether old versions are deleted after an update. It
 * is a mutable bean filled through setters; the order processor reads it through the getters.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.mdr.handler.massscan.configuration.XdsMetadataConfiguration;
import com.lanbelor.mdr.handler.massscan.patient.PatientDatabank;
import com.lanbelor.translog.soap.STLFacSoap;

import java.io.File;
import java.util.List;

public class ArchiveLinkScanConfiguration {
    /**
     * Besides the metadata mapping, this supplies the organization configurations that the
     * processor looks up by directory name.
     */
    private XdsMetadataConfiguration csvToXdsMappingConfiguration;
    private File workingDirectory;
    /**
     * Used for the registry query client and for the update and delete requests.
     */
    private WSE registryEndpoint;
    /**
     * Passed to each ArchiveLinkOrder when the order XML is parsed.
     */
    private List<String> csvRequiredAttributes;
    /**
     * Creates the STL log used for each processed order.
     */
    private STLFacSoap stlFactory;
    /**
     * Defaults to true, so the old version is deleted unless this is switched off.
     */
    private boolean deleteOldVersionOnUpdate = true;
    private PatientDatabank patientDatabank = null;


    public XdsMetadataConfiguration getCsvToXdsMappingConfiguration() {
        return csvToXdsMappingConfiguration;
    }

    public void setCsvToXdsMappingConfiguration(XdsMetadataConfiguration csvToXdsMappingConfiguration) {
        this.csvToXdsMappingConfiguration = csvToXdsMappingConfiguration;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(File workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public WSE getRegistryEndpoint() {
        return registryEndpoint;
    }

    public void setRegistryEndpoint(WSE registryEndpoint) {
        this.registryEndpoint = registryEndpoint;
    }

    public List<String> getCsvRequiredAttributes() {
        return csvRequiredAttributes;
    }

    public void setCsvRequiredAttributes(List<String> csvRequiredAttributes) {
        this.csvRequiredAttributes = csvRequiredAttributes;
    }

    public boolean isDeleteOldVersionOnUpdate() {
        return deleteOldVersionOnUpdate;
    }

    public void setDeleteOldVersionOnUpdate(boolean deleteOldVersionOnUpdate) {
        this.deleteOldVersionOnUpdate = deleteOldVersionOnUpdate;
    }

    public STLFacSoap getStlFactory() {
        return stlFactory;
    }

    public void setStlFactory(STLFacSoap stlFactory) {
        this.stlFactory = stlFactory;
    }

    public PatientDatabank getPatientDatabank() {
        return patientDatabank;
    }

    public void setPatientDatabank(PatientDatabank patientDatabank) {
        this.patientDatabank = patientDatabank;
    }
}
