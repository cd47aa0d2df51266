package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;

import java.util.ArrayList;
import java.util.Date;

/**
 * A specimen (procedure of specimen collection with its specimen role).
 */
public class Specimen extends Entry implements Comparable<Specimen> {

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

	/**
	 * The type of the specimen (the code of its playing entity).
	 */
	public void setType(ConceptDescriptor type) {
		this.objPlayingEntityCode = type;
	}

	/**
	 * The time the specimen was received (its first receipt).
	 */
	public void setReceivedDateTime(Date receivedDateTime) {
		receipt().setDatRecievedDateTime(receivedDateTime);
	}

	/**
	 * The comment on the specimen (the comment of its receipt).
	 */
	public void setComment(String comment) {
		AnnotationComment c = new AnnotationComment();
		c.setStrComment(comment);
		receipt().setObjAnnotationComment(c);
	}

	private SpecimenRecieved receipt() {
		if (objSpecimenRecievedList == null) objSpecimenRecievedList = new ArrayList<>();
		if (objSpecimenRecievedList.isEmpty()) objSpecimenRecievedList.add(new SpecimenRecieved());
		return objSpecimenRecievedList.get(0);
	}

	/**
	 * Whether the specimen has an id, a type, a source site, a collector or a receipt.
	 */
	public boolean hasValue() {
		return (getId() != null && getId().hasValue()) || (objPlayingEntityCode != null && objPlayingEntityCode.hasValue())
				|| (sourceSite != null && sourceSite.hasValue()) || specimenCollector != null
				|| (objSpecimenRecievedList != null && !objSpecimenRecievedList.isEmpty());
	}

	/**
	 * Orders specimens by id, then type code, then collection time; 0 for the same specimen.
	 */
	public int compareTo(Specimen other) {
		int c = compare(getId() != null ? getId().getIdentifier() : null, other.getId() != null ? other.getId().getIdentifier() : null);
		if (c == 0)
			c = compare(objPlayingEntityCode != null ? objPlayingEntityCode.getCode() : null,
					other.objPlayingEntityCode != null ? other.objPlayingEntityCode.getCode() : null);
		if (c == 0)
			c = compare(collectionDateTime, other.collectionDateTime);
		return c;
	}

	private static <T extends Comparable<? super T>> int compare(T a, T b) {
		if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
		return a.compareTo(b);
	}
}
