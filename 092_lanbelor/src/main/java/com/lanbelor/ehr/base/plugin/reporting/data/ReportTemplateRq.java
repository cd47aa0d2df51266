/*
 * Request naming the template group to list. The handler compares the group's enum name with each
 * configured template's "group" attribute.
 */
package com.lanbelor.ehr.base.plugin.reporting.data;

import com.lanbelor.ehr.base.common.defines.TemplateGroup;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Lists the report templates of a template group.
 */
public class ReportTemplateRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	/**
	 * A null group makes the handler answer with no templates rather than an error.
	 */
	private TemplateGroup templateGroup;

	public TemplateGroup getTemplateGroup() {
		return templateGroup;
	}

	public void setTemplateGroup(TemplateGroup templateGroup) {
		this.templateGroup = templateGroup;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" templateGroup: " + templateGroup).toString();
	}
}
