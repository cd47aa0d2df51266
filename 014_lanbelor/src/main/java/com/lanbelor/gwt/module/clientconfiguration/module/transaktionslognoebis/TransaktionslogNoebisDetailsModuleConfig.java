/*
 * Holds the configuration of the NOEBIS transaction log details module, registered under its
 * ModuleResource name. The static block registers the class and forces ContentFilterIsElgaDoc to
 * register. It then builds five descriptors: a detail config string, two booleans, a string of
 * error codes, and one child object found under the index name ContentFilterIsElgaDoc. afterInitCS
 * copies each configured value into its matching instance field, and the getters return those
 * fields to client code.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.transaktionslognoebis;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class TransaktionslogNoebisDetailsModuleConfig extends SpiritGwtApplicationModuleConfig
{
    
    private static final long serialVersionUID = 4787769362631412752L;
    
    @GwtIncompatible
    private static final AttrCfgStr detailConfigValueCfg;

    @GwtIncompatible
    private static final AttrCfgBool showXDSMetadataCfg;

    @GwtIncompatible
    private static final COBCfg<ContentFilterIsElgaDoc> contentFilterIsElgaDocCfg;

	@GwtIncompatible
	private static final AttrCfgBool showDocRelatedErrorsCfg;

	@GwtIncompatible
	private static final AttrCfgStr codesToIgnoreForDocRelatedErrorsCfg;

    public static void init(){}
    
    /**
     * Until afterInitCS runs, callers see these initializer values: null, false, null, true and
     * null. showDocRelatedErrors starts as true, the same value passed to its descriptor.
     */
    protected String detailConfigValue = null;

    protected boolean showXDSMetadata = false;

    protected ContentFilterIsElgaDoc contentFilterIsElgaDoc = null;

	protected boolean showDocRelatedErrors = true;

	protected String codesToIgnoreForDocRelatedErrors = null;
    
    static
    {
        COBClassModel.instance().addClassDef(
			ModuleResource.MODULE_TRANSAKTIONSLOG_NOEBIS_DETAILS.getName(),
			TransaktionslogNoebisDetailsModuleConfig.class,
			"The client-side configuration of the SpiritGwtApplicationModule"
		);
        
        // Runs ContentFilterIsElgaDoc's static initialization before the descriptor that looks up
        // that child is created.
        ContentFilterIsElgaDoc.init();
        
        detailConfigValueCfg = new AttrCfgStr(
			"detailConfigValue",
			TransaktionslogNoebisDetailsModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			null,
			false,
			"DetailConfigValue"
		);
        
        // The fourth argument matches the default this description states. It is false here, and
        // true for showDocRelatedErrors below.
        showXDSMetadataCfg = new AttrCfgBool(
			"showXDSMetadata",
			TransaktionslogNoebisDetailsModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			false,
			false,
			"Show XDS metadata in detail view - defaults to false."
		);
        
        // Unlike the attribute descriptors, this one resolves a whole child object. The indexed
        // filter selects the child stored under the name ContentFilterIsElgaDoc.
        contentFilterIsElgaDocCfg = new COBCfg<>(
			new COBIteratorFilterIndexed("ContentFilterIsElgaDoc"), 
			TransaktionslogNoebisDetailsModuleConfig.class, 
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			null,
			null,
			false,
			"ContentFilterIsElgaDoc"
		);

		showDocRelatedErrorsCfg = new AttrCfgBool(
			"showDocRelatedErrors",
			TransaktionslogNoebisDetailsModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			true,
			false,
			"Indicates if document related errors should be shown in the table."
		);

		// The codes are kept as one raw string, and nothing here splits it. Callers must parse the
		// comma separated list themselves; for example, a configured value of E1,E2 reaches them
		// unchanged.
		codesToIgnoreForDocRelatedErrorsCfg = new AttrCfgStr(
			"codesToIgnoreForDocRelatedErrors",
			TransaktionslogNoebisDetailsModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			null,
			false,
			"A comma separated list of error codes that should be ignored for document related errors."
		);
    }
    
    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
        
        this.detailConfigValue = detailConfigValueCfg.value(this);
        this.showXDSMetadata = showXDSMetadataCfg.value(this);
        this.contentFilterIsElgaDoc = contentFilterIsElgaDocCfg.value(this);
		this.showDocRelatedErrors = showDocRelatedErrorsCfg.value(this);
		this.codesToIgnoreForDocRelatedErrors = codesToIgnoreForDocRelatedErrorsCfg.value(this);
    }

    
    public String getDetailConfigValue() {
        return detailConfigValue;
    }

    /**
     * Overwrites the value read from configuration. A later afterInitCS call would replace it
     * again with the configured value.
     */
    public void setDetailConfigValue(String detailConfigValue) {
        this.detailConfigValue = detailConfigValue;
    }
    
    public boolean showXDSMetadata() {
        return this.showXDSMetadata;
    }
    
    public ContentFilterIsElgaDoc getContentFilterIsElgaDoc() {
        return this.contentFilterIsElgaDoc;
    }

    public boolean isShowDocRelatedErrors()
	{
		return this.showDocRelatedErrors;
    }

	public String getCodesToIgnoreForDocRelatedErrors()
	{
		return this.codesToIgnoreForDocRelatedErrors;
	}
}
