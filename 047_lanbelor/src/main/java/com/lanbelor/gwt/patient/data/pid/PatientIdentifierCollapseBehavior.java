/*
 * Maps configuration text to collapse-behavior constants. Each constant keeps its text form, and
 * fromString scans every constant, comparing that text without regard to case.
 */
package com.lanbelor.gwt.patient.data.pid;

public enum PatientIdentifierCollapseBehavior {
    NEVER("never"), ONCE("once"), ALWAYS("always"), ON_PATIENT_CHANGE("onPatientChange");

    protected String behavior;

    private PatientIdentifierCollapseBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getBehavior() {
        return behavior;
    }

    public static PatientIdentifierCollapseBehavior fromString(String behavior) {
        for (PatientIdentifierCollapseBehavior patientIdentifierCollapseBehavior : PatientIdentifierCollapseBehavior.values()) {
            if (patientIdentifierCollapseBehavior.behavior.equalsIgnoreCase(behavior)) {
                return patientIdentifierCollapseBehavior;
            }
        }

        // Reached when no text matches, including a null argument, because equalsIgnoreCase
        // returns false for null.
        return null;
    }
}
