package com.lanbelor.audit.client;

import java.util.List;

/**
 * A resource an audit message is about (a document, a submission set, the patient, ...): named by
 * its type, identified by single items and/or one list of values.
 */
public interface AuditResource {

	String getType();

	List<AuditResourceItemImpl> items();

	/**
	 * The list of values, or null.
	 */
	AuditResourceListImpl list();
}
