/*
 * Top-level client configuration for the document submit module. Loading the class registers it
 * under the MODULE_DOCUMENT_SUBMIT resource name and then initializes each child configuration
 * type, whose own static blocks register their children in turn. Sub-configurations are reached in
 * two ways: single children through COBCfg lookups by index name, and filtered child lists through
 * IteratorCOBImpl, where getBppcSubmit and getDocumentClassifications(String) require exactly one
 * match. Boolean switches are read from attributes on each call; most fall back to false on
 * failure, while the HPD getters and the sub-configuration getters pass CodeSystemException to the
 * caller.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterClassName;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;

import java.util.List;

public class DocumentSubmitModuleConfig extends SpiritGwtApplicationModuleConfig {
        private static final long serialVersionUID = -9209110347136330543L;
        static
        {
                COBClassModel.instance ().addClassDef (ModuleResource.MODULE_DOCUMENT_SUBMIT.getName(), DocumentSubmitModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");
                // These calls set the order in which the child types register; a class's static
                // block runs only once, so further init() calls from elsewhere have no further
                // effect.
                DocumentSubmitSwitch.init();
                BppcSubmit.init();
                UploadMimeTypes.init();
                DocumentClassifications.init();
                DocumentCustomSlots.init();
                DocumentReferenceIDList.init();
                DocumentSubmitDestinations.init();
				// DocumentSearchDestinations comes from the document search package and is
				// registered here because getDocumentSearchDestinations below casts a child to
				// that type.
				DocumentSearchDestinations.init();
        }

        public static void init () { }

        @GwtIncompatible
        @Override
        public void afterInitCS () throws CodeSystemException {
                super.afterInitCS( );
                // Prints the registration key to standard output each time a configuration of this
                // class finishes initialization.
                System.out.println("ModuleResource.MODULE_DOCUMENT_SUBMIT.getName() " + ModuleResource.MODULE_DOCUMENT_SUBMIT.getName());
        }



	public BppcSubmit getBppcSubmit(String name) throws Exception {
		// Two filters apply together: the child must be a BppcSubmit and its "name" attribute must
		// match the argument.
		List<BppcSubmit> bppcs = new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				   new COBIteratorFilterClass(BppcSubmit.class),
				   new COBIteratorFilterAttribute("name",name,false)
				   }).getList();

		// Exactly one match is required: none throws the not-found exception, and two BPPCs both
		// named "x" throw the misconfiguration exception instead of one being picked.
		if(bppcs==null || bppcs.size()==0)
			throw new Exception("Found no configured BPPC with name: " + name);
		else if(bppcs.size()>1) {
			throw new Exception("Missconfiguration: found multiple BPPC with the same name: " + name);
		} else {
			return bppcs.get(0);
		}
	}




        /**
         * config for several module switches
         */
        public DocumentSubmitSwitch getDocumentSubmitSwitch() throws CodeSystemException{
                // Resolves the child indexed as "DocumentSubmitSwitch" and casts it; a node of
                // another type at that index would fail the cast with a ClassCastException.
                return (DocumentSubmitSwitch) new COBCfg(
                        new COBIteratorFilterIndexed("DocumentSubmitSwitch"),
                        DocumentSubmitModuleConfig.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        DocumentSubmitSwitch.class,
                        null,

                        false, "").value(this);
        }


        /**
         * local configuration for mimetypes that are postable
         */
        public UploadMimeTypes getUploadMimeTypes() throws CodeSystemException{
                // Same indexed lookup as getDocumentSubmitSwitch, keyed on "UploadMimeTypes".
                return (UploadMimeTypes) new COBCfg(
                        new COBIteratorFilterIndexed("UploadMimeTypes"),
                        DocumentSubmitModuleConfig.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        UploadMimeTypes.class,
                        null,

                        false, "").value(this);
        }


        public DocumentClassifications getDocumentClassifications(String mimeType) throws Exception{
                // Filters by the class name string rather than a class object, then by the
                // mimeType attribute.
                List<DocumentClassifications> classifications = new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
                                   new COBIteratorFilterClassName("DocumentClassifications"),
                                   new COBIteratorFilterAttribute("mimeType",mimeType, false)
                                   }).getList();

                // Example: two classification nodes that both have mimeType "application/pdf" make
                // this throw rather than return either one.
                if(classifications==null || classifications.size()==0)
                        throw new Exception("Found no configured DocumentClassifications with mimeType: " + mimeType);
                else if(classifications.size()>1) {
                        throw new Exception("Missconfiguration: found multiple DocumentClassifications with the same mimeType: " + mimeType);
                } else {
                        return classifications.get(0);
                }
        }

        public List<DocumentClassifications> getDocumentClassifications() throws Exception{
                // Returns every DocumentClassifications child whatever its mimeType, with none of
                // the null or count checks of the keyed overload; the caller receives getList()'s
                // result as it is.
                List<DocumentClassifications> classifications = new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
                                   new COBIteratorFilterClassName("DocumentClassifications")
                                   }).getList();

                return classifications;
        }

        public Boolean isXCDR(){
                // Each switch getter starts from false, so a CodeSystemException still returns
                // false rather than null.
                Boolean value = false;
                try {
                        value = (Boolean)new AttrCfgBool("isXCDR", DocumentSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
                } catch (CodeSystemException e) {
                        e.printStackTrace();
                }
                return value;
        }

        public Boolean isEventCodeEdit(){
                Boolean value = false;
                try {
                        value = (Boolean)new AttrCfgBool("isEventCodeEdit", DocumentSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
                } catch (CodeSystemException e) {
                        e.printStackTrace();
                }
                return value;
        }

        public Boolean isEVDSValidation(){
                Boolean value = false;
                try {
                        value = (Boolean)new AttrCfgBool("isEVDSValidation", DocumentSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
                } catch (CodeSystemException e) {
                        e.printStackTrace();
                }
                return value;
        }

        /**
         * returns isPreview configuration value. returns false in default case
         */
        public Boolean isPreview(){
                Boolean value = false;
                try {
                        value = (Boolean)new AttrCfgBool("isPreview", DocumentSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
                } catch (CodeSystemException e) {
                        e.printStackTrace();
                }
                return value;
        }

        public String getHpdOrganizationIdentifierSystem() throws CodeSystemException{
                // The HPD getters catch nothing, so CodeSystemException reaches the caller instead
                // of being printed.
                return (String) new AttrCfgStr("hpdOrganizationIdentifierSystem", DocumentSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        }

        public String getHpdOrganizationCodingSystem() throws CodeSystemException{
                return (String) new AttrCfgStr("hpdOrganizationCodingSystem", DocumentSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        }

        public Boolean isHpdPractitionerSearch() throws CodeSystemException{
                // Unlike isXCDR and the other switches, a failure here propagates and is not
                // turned into false.
                return (Boolean)new AttrCfgBool("isHpdPractitionerSearch", DocumentSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
        }



        public DocumentCustomSlots getDocumentCustomSlots() throws CodeSystemException{
                // Indexed lookup of "DocumentCustomSlots"; the cast assumes the child at that
                // index has that type.
                return (DocumentCustomSlots) new COBCfg(
                        new COBIteratorFilterIndexed("DocumentCustomSlots"),
                        DocumentSubmitModuleConfig.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        DocumentCustomSlots.class,
                        null,

                        false, "").value(this);
        }

        public DocumentReferenceIDList getDocumentReferenceIDList() throws CodeSystemException{
                // Entry to the reference ID chain: this list, then its DocumentReferenceID
                // children, then their DocumentReferenceIDRelation children.
                return (DocumentReferenceIDList) new COBCfg(
                        new COBIteratorFilterIndexed("DocumentReferenceIDList"),
                        DocumentSubmitModuleConfig.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        DocumentReferenceIDList.class,
                        null,

                        false, "").value(this);
        }

	public DocumentSearchDestinations getDocumentSearchDestinations() throws CodeSystemException{
		// Holds the document search package's destination type under this module's configuration,
		// keyed on "DocumentSearchDestinations".
		return (DocumentSearchDestinations) new COBCfg(
			new COBIteratorFilterIndexed("DocumentSearchDestinations"),
			DocumentSubmitModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			DocumentSearchDestinations.class,
			null,

			false, "").value(this);
	}

        public DocumentSubmitDestinations getDocumentSubmitDestinations() throws CodeSystemException{
                // Returns the container only; the destinations themselves come from its
                // getDocumentSubmitDestinations().
                return (DocumentSubmitDestinations) new COBCfg(
                        new COBIteratorFilterIndexed("DocumentSubmitDestinations"),
                        DocumentSubmitModuleConfig.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        DocumentSubmitDestinations.class,
                        null,

                        false, "").value(this);
        }

}
