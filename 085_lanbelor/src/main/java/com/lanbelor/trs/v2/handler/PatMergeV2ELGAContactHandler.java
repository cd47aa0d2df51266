/*
 * Declares no members, so it behaves exactly like CasePatientSwitchV2ELGAContactHandler.
 */
package com.lanbelor.trs.v2.handler;

public class PatMergeV2ELGAContactHandler extends CasePatientSwitchV2ELGAContactHandler {

	
}
