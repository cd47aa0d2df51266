package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;

import java.util.ArrayList;
import java.util.Date;

/**
 * A specimen (procedure of specimen collection with its specimen role).
 */
public class Specimen extends Entry {

	private Date collectionDateTime;
	private Identifier objAccessionId;
	private ConceptDescriptor objPlayingEntityCode;
	private ConceptDescriptor sourceSite;
	private MedicalPerson specimenCollector;
	private ArrayList<SpecimenRecieved> objSpecimenRecievedList;

	public Date getCollectionDateTime() {
		return collectionDateTime;
	}

	public void setCollectionDateTime(Date collectionDateTime) {
		this.collectionDateTime = collectionDateTime;
	}

	public Identifier getObjAccessionId() {
		return objAccessionId;
	}

	public void setObjAccessionId(Identifier objAccessionId) {
		this.objAccessionId = objAccessionId;
	}

	public ConceptDescriptor getObjPlayingEntityCode() {
		return objPlayingEntityCode;
	}

	public void setObjPlayingEntityCode(ConceptDescriptor objPlayingEntityCode) {
		this.objPlayingEntityCode = objPlayingEntityCode;
	}

	public ConceptDescriptor getSourceSite() {
		return sourceSite;
	}

	public void setSourceSite(ConceptDescriptor sourceSite) {
		this.sourceSite = sourceSite;
	}

	public MedicalPerson getSpecimenCollector() {
		return specimenCollector;
	}

	public void setSpecimenCollector(MedicalPerson specimenCollector) {
		this.specimenCollector = specimenCollector;
	}

	/**
	 * null when the specimen has no receipt.
	 */
	public ArrayList<SpecimenRecieved> getObjSpecimenRecievedList() {
		return objSpecimenRecievedList;
	}

	public void setObjSpecimenRecievedList(ArrayList<SpecimenRecieved> objSpecimenRecievedList) {
		this.objSpecimenRecievedList = objSpecimenRecievedList;
	}
}
