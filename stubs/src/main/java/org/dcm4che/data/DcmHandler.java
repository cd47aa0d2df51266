/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

/**
 * Receives what a DcmParser reads (Dataset.getDcmHandler(): the elements go into that data set).
 */
public interface DcmHandler {
}
