/*
 * Turns a document retrieval request into five plain strings: session, patient id, patient domain,
 * document id and repository id. Two constructors accept the two request types and validate them
 * with identical nested checks; they differ only in the patient id getter, getValue versus
 * getIdValue. A third constructor takes the values directly with no checks. There are no setters,
 * so the values stay fixed after construction.
 */
package com.lanbelor.mdr.handler.ipack.common;

import com.lanbelor.ipack.ws._4060.documentmessageinput.RetrieveDocumentRequest;
import com.lanbelor.ipack.ws.document.RetrieveDocumentInputCT;

public class RetrieveDocumentRequestHolder {
	private String sessionId 		= null;
	private String patientId 		= null;
	private String patientDomain 	= null;
	private String documentId 		= null;
	private String repositoryId 	= null;

	public RetrieveDocumentRequestHolder(){
	}

	/**
	 * The checks run in a fixed order: document id, repository id, patient id, then patient
	 * domain. The first one that fails throws IllegalArgumentException, so a request missing both
	 * document and patient id reports only the document id. The session id is copied without any
	 * check.
	 */
	public RetrieveDocumentRequestHolder(RetrieveDocumentRequest request){
		if (request == null) {
			throw new IllegalArgumentException("RetrieveDocumentRequest cannot be null");
		}
		this.sessionId = request.getSessionId();
		if (request.getDocumentId() != null && !request.getDocumentId().getId().isEmpty()) {
			this.documentId = request.getDocumentId().getId();
			if (request.getDocumentId().getRepositoryId() != null && !request.getDocumentId().getRepositoryId().isEmpty()) {
				this.repositoryId = request.getDocumentId().getRepositoryId();
				// This point is reached only once document and repository ids are set, so a
				// validating constructor either fills all four ids or throws.
				if (request.getPatientId() != null && !request.getPatientId().getValue().isEmpty()) {
					this.patientId = request.getPatientId().getValue();
					if (!request.getPatientId().getOid().isEmpty()) {
						this.patientDomain = request.getPatientId().getOid();
					} else {
						throw new IllegalArgumentException("Patient Domain cannot be null or empty");
					}
				} else {
					throw new IllegalArgumentException("Patient ID cannot be null or empty");
				}
			} else {
				throw new IllegalArgumentException("Document Repository ID cannot be null or empty");
			}
		} else {
			throw new IllegalArgumentException("Document ID cannot be null or empty");
		}
	}

	/**
	 * Mirrors the constructor above for RetrieveDocumentInputCT, so a change to one validation
	 * rule has to be made in both.
	 */
	public RetrieveDocumentRequestHolder(RetrieveDocumentInputCT request){
		if (request == null) {
			throw new IllegalArgumentException("RetrieveDocumentRequest cannot be null");
		}
		this.sessionId = request.getSessionId();
		if (request.getDocumentId() != null && !request.getDocumentId().getId().isEmpty()) {
			this.documentId = request.getDocumentId().getId();
			if (request.getDocumentId().getRepositoryId() != null && !request.getDocumentId().getRepositoryId().isEmpty()) {
				this.repositoryId = request.getDocumentId().getRepositoryId();
				if (request.getPatientId() != null && !request.getPatientId().getIdValue().isEmpty()) {
					this.patientId = request.getPatientId().getIdValue();
					if (!request.getPatientId().getOid().isEmpty()) {
						this.patientDomain = request.getPatientId().getOid();
					} else {
						throw new IllegalArgumentException("Patient Domain cannot be null or empty");
					}
				} else {
					throw new IllegalArgumentException("Patient ID cannot be null or empty");
				}
			} else {
				throw new IllegalArgumentException("Document Repository ID cannot be null or empty");
			}
		} else {
			throw new IllegalArgumentException("Document ID cannot be null or empty");
		}
	}

	/**
	 * Performs no validation: any argument may be null or empty, unlike the request-based
	 * constructors.
	 */
	public RetrieveDocumentRequestHolder(String sessionId, String patientId, String patientDomain,  String documentId, String repositoryId){
		this.sessionId = sessionId;
		this.patientId = patientId;
		this.patientDomain = patientDomain;
		this.documentId = documentId;
		this.repositoryId = repositoryId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getPatientId() {
		return patientId;
	}

	public String getDocumentId() {
		return documentId;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public String getPatientDomain() {
		return patientDomain;
	}
}
