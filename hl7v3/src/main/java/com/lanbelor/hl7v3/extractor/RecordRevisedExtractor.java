package com.lanbelor.hl7v3.extractor;

/**
 * Reads patient registry record added and revised messages (PRPA_IN201301UV02,
 * PRPA_IN201302UV02): their transmission wrapper as any message's.
 */
public class RecordRevisedExtractor extends MessageExtractor {
}
