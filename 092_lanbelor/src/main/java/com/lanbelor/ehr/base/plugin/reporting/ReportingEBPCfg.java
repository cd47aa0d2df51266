package com.lanbelor.ehr.base.plugin.reporting;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportFormat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration of the reporting plugin (element ReportingEBP): the format of its reports (PDF or XML) and its
 * report templates, the ReportTemplate children: key (the template), group (a TemplateGroup, none for templates
 * that no screen lists), display (the label), fileName (the XSL stylesheet, a resource of the classpath folder
 * resourceDir).
 */
public class ReportingEBPCfg extends EhrConfigBaseCS
{
	private static final long serialVersionUID = 1L;

	private static @GwtIncompatible AttrCfgStr formatCfg;
	private static @GwtIncompatible AttrCfgStr resourceDirCfg;

	/** forces the static block: registers the class definition and its attributes */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef(ReportingEBPCreator.PLUGIN_NAME, ReportingEBPCfg.class, "The reporting plugin");
		formatCfg = new AttrCfgStr("format", ReportingEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "PDF", false, "The format of the reports: PDF or XML");
		resourceDirCfg = new AttrCfgStr("resourceDir", ReportingEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "com/lanbelor/reporttemplates", false, "The classpath folder of the templates");
	}

	protected ReportFormat format;
	protected String resourceDir;
	protected Map<String, COB> templates = new LinkedHashMap<>();

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		format = ReportFormat.valueOf((String) formatCfg.value(this));
		resourceDir = (String) resourceDirCfg.value(this);
		templates = new LinkedHashMap<>();
		for (COB child : getChilds())
			if ("ReportTemplate".equals(child.getElemName()))
				templates.put(child.getKey(), child);
	}

	public ReportFormat getFormat()
	{
		return format;
	}

	public String getResourceDir()
	{
		return resourceDir;
	}

	/** the templates by key, in the configuration's order */
	public Map<String, COB> getTemplates()
	{
		return templates;
	}
}
