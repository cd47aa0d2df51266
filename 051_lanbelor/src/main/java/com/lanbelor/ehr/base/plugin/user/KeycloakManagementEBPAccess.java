/*
 * Public contract through which callers reach the package-private Keycloak user plugin. Every
 * operation returns a KeycloakUserResponse and reports failure as EhrException. All but one take a
 * KeycloakUserRequest together with an STLSoap tl.
 */
package com.lanbelor.ehr.base.plugin.user;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface KeycloakManagementEBPAccess extends EhrBasePluginAccess {

    KeycloakUserResponse getUserForUniqueIdentifier(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;

    KeycloakUserResponse getUserForUid(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;

    KeycloakUserResponse getUserForKvnrBirthdate(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;

    KeycloakUserResponse getUserForEMail(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;

    KeycloakUserResponse getUserForPhone(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;

    KeycloakUserResponse getUserForIdentification(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;

    KeycloakUserResponse addUser(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;

    KeycloakUserResponse updateUser(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;

    KeycloakUserResponse updatePassword(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;

    /**
     * Takes no KeycloakUserRequest, only tl, unlike every other method here.
     */
    KeycloakUserResponse getLoggedInUser(STLSoap tl) throws EhrException;

    KeycloakUserResponse updatePasswordOfLoggedInUser(KeycloakUserRequest userRequest, STLSoap tl) throws EhrException;
}
