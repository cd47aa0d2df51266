package com.lanbelor.cda.base.data.entry;

/**
 * A payer (coverage) entry of the payers section.
 */
public class Payer extends Entry {
}
