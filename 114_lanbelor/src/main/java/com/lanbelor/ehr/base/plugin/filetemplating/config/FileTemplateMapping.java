package com.lanbelor.ehr.base.plugin.filetemplating.config;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.AttrCfgStrArray;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * Describes one template as a configured child object: its file name, MIME type, data clean-up
 * handling list and data scope. The static block registers the class as "FileTemplateMapping" and
 * builds one static descriptor per attribute. The empty init() forces the class to load so this
 * runs. Once the code system has initialized an instance, afterInitCS copies each resolved value
 * into an instance field, and the getters expose those fields.
 */
public class FileTemplateMapping extends CI
{
    private static final long serialVersionUID = -3098848121881286447L;
    
    private static @GwtIncompatible AttrCfgStr fileNameCfg;
    private static @GwtIncompatible AttrCfgStr mimeTypeCfg;
    private static @GwtIncompatible AttrCfgStrArray dataCleanUpHandlingCfg;
    private static @GwtIncompatible AttrCfgInt dataScopeCfg;
    
    public static void init() {}
    
    static
    {
        COBClassModel.instance().addClassDef("FileTemplateMapping", FileTemplateMapping.class, "FileTemplateMapping");
        
        // Has no default, so the value comes only from the configured object.
        fileNameCfg = new AttrCfgStr("fileName",
                FileTemplateMapping.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
                null, true, "The file name of the template");
        
        mimeTypeCfg = new AttrCfgStr("mimeType",
                FileTemplateMapping.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
                null, true, "The mimeType of the template file");
        
        // When not configured, the default is the two strings "2" and "1", in that order.
        dataCleanUpHandlingCfg = new AttrCfgStrArray("dataCleanUpHandling",
                FileTemplateMapping.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
                new String[] {String.valueOf(2), String.valueOf(1)}, false, 
                "-", "When the data should be deleted");
        
        // The default scope is 1 when not configured.
        dataScopeCfg = new AttrCfgInt("dataScope",
                FileTemplateMapping.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                1, false,
                "Where the data should be stored");
    }
    
    protected String fileName = null;
    protected String mimeType = null;
    protected String[] dataCleanUpHandling = null;
    /**
     * Holds -1 until afterInitCS stores the configured or default value.
     */
    protected int dataScope = -1;
    
    @Override
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
        
        fileName = (String) fileNameCfg.value(this);
        mimeType = (String) mimeTypeCfg.value(this);
        dataCleanUpHandling = (String[]) dataCleanUpHandlingCfg.value(this);
        // Unboxes the resolved Integer into the int field.
        dataScope = (Integer) dataScopeCfg.value(this);
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String[] getDataCleanUpHandling()
    {
        return dataCleanUpHandling;
    }

    public int getDataScope()
    {
        return dataScope;
    }
}
