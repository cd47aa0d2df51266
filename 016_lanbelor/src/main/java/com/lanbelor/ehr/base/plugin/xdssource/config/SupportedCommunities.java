/*
 * Holds supported community ids as CodeItem children and answers membership queries against them.
 * The supports method collects the CodeItem children of this resource and compares the given id
 * with each item's value.
 */
package com.lanbelor.ehr.base.plugin.xdssource.config;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.List;

/***************************************************************************************************************************
 * This is a list of CodeItems holding the supported community ids
 * 
 **************************************************************************************************************************/
public class SupportedCommunities extends SusiResourceImpl {

    static {
        COBClassModel.instance().addClassDef("SupportedCommunities", SupportedCommunities.class, "SupportedCommunities");
    }

    public static void init(){
    }
    
    private static final long serialVersionUID = -8056201547338020852L;

    
    /**
     * The match is exact and case-sensitive. With no CodeItem children, or a null list, the answer
     * is false. communityId must be non-null whenever at least one CodeItem exists, because equals
     * is called on it. Example: with items valued A and B, the id B matches and C does not.
     */
    public boolean supports(String communityId) {
        
        List<CodeItem> supportedCommunities = new IteratorCOBImpl(getChilds(), 
                new COBIteratorFilter[]{
                    new COBIteratorFilterClass(CodeItem.class) 
                    }).getList();
        if(supportedCommunities != null){
            supportedCommunities.forEach(System.out::println);
            return supportedCommunities.stream().anyMatch(item -> communityId.equals(item.getValue()));
        }

        return false;
    }
}
