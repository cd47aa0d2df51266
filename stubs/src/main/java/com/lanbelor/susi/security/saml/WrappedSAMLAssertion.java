/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.saml;

/**
 * A SAML assertion with the data read from it.
 */
public class WrappedSAMLAssertion {
}
