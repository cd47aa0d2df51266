/*
 * Public contract for the user-management plugin, letting callers use its package-private
 * implementation. Each method takes a UserRq and reports failure as EhrException.
 */
package com.lanbelor.ehr.base.plugin.user;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.shared.exception.EhrException;

public interface UserManagementEBPAccess extends EhrBasePluginAccess {

    void setClientLanguage(UserRq userRq) throws EhrException;

    UserMultiRsp getUsersRelatedToOrganization(UserRq userRq) throws EhrException;

    SpiritUserResponse getUserForUid(UserRq userRq) throws EhrException;
}
