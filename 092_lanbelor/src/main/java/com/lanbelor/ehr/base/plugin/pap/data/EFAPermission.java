package com.lanbelor.ehr.base.plugin.pap.data;

import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;

import java.io.Serializable;
import java.util.Date;

/**
 * A permission of an EFA (case record) folder: the person (organisation, person, role) it is given
 * to, until when, and whether the person is an intended recipient.
 */
public class EFAPermission implements Serializable {
	private static final long serialVersionUID = 1L;

	private AuthorMetadataClientDto person;
	private Date validityTo;
	private boolean recipient;

	public EFAPermission() {
	}

	public EFAPermission(AuthorMetadataClientDto person, Date validityTo, boolean recipient) {
		this.person = person;
		this.validityTo = validityTo;
		this.recipient = recipient;
	}

	public AuthorMetadataClientDto getPerson() {
		return person;
	}

	public void setPerson(AuthorMetadataClientDto person) {
		this.person = person;
	}

	public Date getValidityTo() {
		return validityTo;
	}

	public void setValidityTo(Date validityTo) {
		this.validityTo = validityTo;
	}

	public boolean isRecipient() {
		return recipient;
	}
}
