/*
 * Registers this subtype of GenericDocumentFlag with COBClassModel under its simple name.
 * DocumentFlags reads configured lists of it and matches their values against home community ids.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.config.genericdocflags;

import com.lanbelor.codesystem.define.COBClassModel;

public class DMFlagHomeCommunityId extends GenericDocumentFlag{

    private static final long serialVersionUID = 6314565533850202135L;


    static{
        COBClassModel.instance().addClassDef(DMFlagHomeCommunityId.class.getSimpleName(), DMFlagHomeCommunityId.class, DMFlagHomeCommunityId.class.getSimpleName());
    }

    public static void init(){
        GenericDocumentFlag.init();    }

}
