package com.lanbelor.ehr.base.common.defines;

/**
 * The group of templates a report or print form is made from.
 */
public enum TemplateGroup
{
	/** the print form templates of the XDW workflows */
	xdwprintformtemplates
}
