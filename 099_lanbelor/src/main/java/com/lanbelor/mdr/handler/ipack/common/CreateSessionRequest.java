/*
 * Carries the user id, password and hospital id needed to create a session. The values are copied
 * from the context of either a LoginRequest or a LoginInputCT, or set one by one through the
 * setters.
 */
package com.lanbelor.mdr.handler.ipack.common;

import com.lanbelor.ipack.ws._4060.sessionmessageinput.LoginRequest;
import com.lanbelor.ipack.ws.session.LoginInputCT;

public class CreateSessionRequest {
    private String userId = null;
    private String userPassword = null;
    private String hospitalId = null;

    /**
     * Leaves all three fields null, for callers that fill them through the setters.
     */
    public CreateSessionRequest() {
    }

    /**
     * Throws IllegalArgumentException when the request or its context is null. The three values
     * are copied without checks, so any of them may still be null.
     */
    public CreateSessionRequest(LoginRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("LoginRequest cannot be null");
        }
        if (request.getContext() == null) {
            throw new IllegalArgumentException("LoginRequest context cannot be null");
        }
        this.userId = request.getContext().getUserId();
        this.userPassword = request.getContext().getUserPassword();
        this.hospitalId = request.getContext().getHospitalId();
    }

    /**
     * Same checks and copying as the LoginRequest constructor, and the error texts also name
     * LoginRequest.
     */
    public CreateSessionRequest(LoginInputCT request) {
        if (request == null) {
            throw new IllegalArgumentException("LoginRequest cannot be null");
        }
        if (request.getContext() == null) {
            throw new IllegalArgumentException("LoginRequest context cannot be null");
        }
        this.userId = request.getContext().getUserId();
        this.userPassword = request.getContext().getUserPassword();
        this.hospitalId = request.getContext().getHospitalId();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }
}
