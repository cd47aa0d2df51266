package com.lanbelor.cda.base.data.entry;

/**
 * The human subject of an organizer (for example the relative of a family history).
 */
public class HumanSubject extends Subject {
}
