/*
 * Base flag type read from configuration, which carries an optional icon path and an optional
 * meaning. The static block registers the class and declares two string attributes whose values
 * come only from the object itself. afterInitCS first runs the superclass step and then copies
 * both values into the fields that the getters return.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.config.genericdocflags;

import com.google.common.annotations.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class GenericDocumentFlag extends CI{

    private static final long serialVersionUID = 292299375761443198L;


    @GwtIncompatible("")
    private static final AttrCfgStr iconPathCfg;
    @GwtIncompatible("")
    private static final AttrCfgStr meaningCfg;

    static{
        COBClassModel.instance().addClassDef(GenericDocumentFlag.class.getSimpleName(), GenericDocumentFlag.class, GenericDocumentFlag.class.getSimpleName());

        iconPathCfg = new AttrCfgStr("iconPath", GenericDocumentFlag.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "iconPath");
        meaningCfg = new AttrCfgStr("meaning", GenericDocumentFlag.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Enum representing the meaning of this flag, optional, so still usable for displaying");
    }

    /**
     * The body is empty. Calling it only loads this class, so its static block runs.
     */
    public static void init(){}

    private String iconPath = null;

    private DocumentFlagMeaning meaning = DocumentFlagMeaning.UNKNOWN;

    @Override
    @GwtIncompatible("")
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();

        iconPath = (String) iconPathCfg.value(this);

        // Without a configured meaning the field keeps UNKNOWN. A value must match a constant name
        // exactly: "COMMUNITY_OWN" works, but "community_own" makes valueOf throw
        // IllegalArgumentException.
        if(meaningCfg.value(this) != null) {
            this.meaning = DocumentFlagMeaning.valueOf((String) meaningCfg.value(this));
        }
    }

    public String getIconPath(){
        return iconPath;
    }

    public DocumentFlagMeaning getMeaning(){
        return meaning;
    }

}
