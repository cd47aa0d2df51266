package com.lanbelor.mdr.handler.oru;

import com.lanbelor.xds.parser.obj.XdsDoc;

/**
 * A document a notification is sent for: its status and either its metadata or the UUIDs by
 * which the registry is queried for them.
 */
public class NotificationDocument {

	private String[] uuids;
	private XdsDoc document;
	private DocumentStatus status;

	public NotificationDocument(String[] uuids, DocumentStatus status) {
		this.uuids = uuids;
		this.status = status;
	}

	public NotificationDocument(XdsDoc document, DocumentStatus status) {
		this.document = document;
		this.status = status;
	}

	public String[] getUuids() {
		return uuids;
	}

	public XdsDoc getDocument() {
		return document;
	}

	public void setDocument(XdsDoc document) {
		this.document = document;
	}

	public DocumentStatus getStatus() {
		return status;
	}
}
