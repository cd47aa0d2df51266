/*
 * Builds an outgoing user request from a received user response by copying its fields across one
 * at a time. The ten identity and contact fields are always copied, so a null in the response
 * becomes a null in the request. The security question, identification and the four version and
 * acceptance fields are copied only when they are non-null. For those six, a missing value leaves
 * the request's field as it was after construction.
 */
package com.lanbelor.ehr.base.plugin.user.util;

import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;

public class KeycloakUserUtil {

    /**
     * The response must not be null, since the first getter call would throw a
     * NullPointerException. Each call returns a newly constructed request object.
     */
    public static KeycloakUserRequest createKeycloakUserRequest(KeycloakUserResponse keycloakUserResponse) {

        KeycloakUserRequest keycloakUserRequest = new KeycloakUserRequest();

        keycloakUserRequest.setUniqueIdentifier(keycloakUserResponse.getUniqueIdentifier());
        keycloakUserRequest.setUid(keycloakUserResponse.getUid());
        keycloakUserRequest.setSurname(keycloakUserResponse.getSurname());
        keycloakUserRequest.setName(keycloakUserResponse.getName());
        keycloakUserRequest.setBirthdate(keycloakUserResponse.getBirthdate());
        keycloakUserRequest.setPatientID(keycloakUserResponse.getPatientID());
        keycloakUserRequest.setKvnr(keycloakUserResponse.getKvnr());
        keycloakUserRequest.setMail(keycloakUserResponse.getMail());
        keycloakUserRequest.setPhone(keycloakUserResponse.getPhone());
        keycloakUserRequest.setGender(keycloakUserResponse.getGender());

        // For the remaining fields the setter is called only when a value is present. The request
        // never receives an explicit null for these six fields, unlike the ten copied above.
        if (keycloakUserResponse.getSecurityQuestion() != null) {
            keycloakUserRequest.setSecurityQuestion(keycloakUserResponse.getSecurityQuestion());
        }
        
        if ( keycloakUserResponse.getIdentification() != null) {
            keycloakUserRequest.setIdentification(keycloakUserResponse.getIdentification());
        }
        
        if (keycloakUserResponse.getNBVersion() != null) {
            keycloakUserRequest.setNBVersion(keycloakUserResponse.getNBVersion());
        }
        
        if (keycloakUserResponse.getNBAccept() != null) {
            keycloakUserRequest.setNBAccept(keycloakUserResponse.getNBAccept());
        }
        
        if (keycloakUserResponse.getDSVersion() != null) {
            keycloakUserRequest.setDSVersion(keycloakUserResponse.getDSVersion());
        }
        
        if (keycloakUserResponse.getDSAccept() != null) {
            keycloakUserRequest.setDSAccept(keycloakUserResponse.getDSAccept());
        }

        return keycloakUserRequest;
    }
}
