package com.lanbelor.cda.base.data.section.base;

/**
 * A section whose content is its narrative text only.
 */
public abstract class NarrativeTextSection extends Section {
}
