/*
 * Groups the settings for one teleconsultation: the submit destinations plus submission, folder,
 * metadata, accompanying-data and accompanying-letter nodes. The static block registers this type
 * and loads every child type it can return, so all of them are known to COBClassModel first. Each
 * getter locates a named child node through COBIteratorFilterIndexed and casts the resolved object
 * to the expected class.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestinations;

public class Teleconsultation extends CP {
	private static final long serialVersionUID = 2438064421502870090L;

	static {
		// Registration must come first; the following init() calls each run one dependent class's
		// static block.
		COBClassModel.instance().addClassDef("Teleconsultation", Teleconsultation.class, "");
		// DocumentSubmitDestinations comes from the documentsubmit package and is reused here.
		DocumentSubmitDestinations.init();
		TeleconsultationSubmission.init();
		TeleconsultationFolder.init();
		TeleconsultationMetadata.init();
		TeleconsultationAccompData.init();
		TeleconsultationAccompLetter.init();
	}

	public static void init() {
		/* dummy method to force class loading */
	}

	/**
	 * The only getter here declared to throw just CodeSystemException and the only one passing
	 * false as the sixth COBCfg argument; the others pass true and declare Exception.
	 */
	public DocumentSubmitDestinations getDocumentSubmitDestinations() throws CodeSystemException {
		return (DocumentSubmitDestinations) new COBCfg(new COBIteratorFilterIndexed("DocumentSubmitDestinations"),
				Teleconsultation.class, COB_ONLY, DocumentSubmitDestinations.class, null, false, "").value(this);
	}

	/**
	 * The child is looked up under the key "TeleconsultationSubmission" and cast to that class; a
	 * node of another type would fail the cast with ClassCastException.
	 */
	public TeleconsultationSubmission getTeleconsultationSubmission() throws Exception {
		return (TeleconsultationSubmission) new COBCfg(new COBIteratorFilterIndexed("TeleconsultationSubmission"),
				Teleconsultation.class, COB_ONLY, TeleconsultationSubmission.class, null, true, "").value(this);
	}

	public TeleconsultationFolder getTeleconsultationFolder() throws Exception {
		return (TeleconsultationFolder) new COBCfg(new COBIteratorFilterIndexed("TeleconsultationFolder"),
				Teleconsultation.class, COB_ONLY, TeleconsultationFolder.class, null, true, "").value(this);
	}

	public TeleconsultationMetadata getTeleconsultationMetadata() throws Exception {
		return (TeleconsultationMetadata) new COBCfg(new COBIteratorFilterIndexed("TeleconsultationMetadata"),
				Teleconsultation.class, COB_ONLY, TeleconsultationMetadata.class, null, true, "").value(this);
	}

	public TeleconsultationAccompData getTeleconsultationAccompData() throws Exception {
		return (TeleconsultationAccompData) new COBCfg(new COBIteratorFilterIndexed("TeleconsultationAccompData"),
				Teleconsultation.class, COB_ONLY, TeleconsultationAccompData.class, null, true, "")
				.value(this);
	}

	public TeleconsultationAccompLetter getTeleconsultationAccompLetter() throws Exception {
		return (TeleconsultationAccompLetter) new COBCfg(new COBIteratorFilterIndexed("TeleconsultationAccompLetter"),
				Teleconsultation.class, COB_ONLY, TeleconsultationAccompLetter.class, null, true, "")
				.value(this);
	}
}
