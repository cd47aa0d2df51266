/*
 * Response that carries an array of client user DTOs; the array is stored and returned as given,
 * and toString reports only the base response text plus the user count.
 */
package com.lanbelor.ehr.base.plugin.user.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class UserMultiRsp extends EhrResponseBase {

	private static final long serialVersionUID = -6946602393730313369L;

	private SpiritUserClientDto[] users = null;

	public UserMultiRsp() {
		this.users = null;
	}

	public UserMultiRsp(SpiritUserClientDto[] users) {
		this.users = users;
	}

	@Override
	public String toString() {
		StringBuilder str = toStringBaseRsp(this.getClass());
		// A null array adds no count, only the trailing newline.
		if (this.users != null)
			str.append("Users: " + users.length);
		str.append("\n");
		return str.toString();
	}

	public void setUsers(SpiritUserClientDto[] users) {
		this.users = users;
	}

	public SpiritUserClientDto[] getUsers() {
		return users;
	}
}
