/*
 * Holds the configured DMFlagHomeCommunityId entries of a resource and returns those whose value
 * equals a given home community id. The static block registers the class and builds the iterator
 * config that reads the list under DMHomeCommunityId. afterInitCS copies that list into the
 * instance, so both getters see an empty list until it has run or when nothing is configured.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.config.genericdocflags;

import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DocumentFlags extends SusiResourceImpl{

    private static final long serialVersionUID = -917240148641628347L;


    private static final CobCfgIterator<DMFlagHomeCommunityId> dmHomeCommunityIdCfg;

    static{
        COBClassModel.instance().addClassDef(DocumentFlags.class.getSimpleName(), DocumentFlags.class, DocumentFlags.class.getSimpleName());

        dmHomeCommunityIdCfg = new CobCfgIterator<>(new COBIteratorFilterClass(DMFlagHomeCommunityId.class), DMFlagHomeCommunityId.class, DMFlagHomeCommunityId.class, false, "DMHomeCommunityId");

    }

    /**
     * Calling this loads DMFlagHomeCommunityId and its superclass, so their static registration
     * blocks run.
     */
    public static void init(){
        DMFlagHomeCommunityId.init();
    }

    private List<DMFlagHomeCommunityId> dmHomeCommunityIds = new ArrayList<>();

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();

        if(dmHomeCommunityIdCfg.value(this) != null) {
            dmHomeCommunityIds = ((IteratorCOB<DMFlagHomeCommunityId>) dmHomeCommunityIdCfg.value(this)).getList();
        }
    }

    public List<DMFlagHomeCommunityId> getDMFlagHomeCommunityIds(){
        return dmHomeCommunityIds;
    }

    public List<DMFlagHomeCommunityId> filterDMFlagHomeCommunityIds(String homeCommunityId){
        // A null argument throws NullPointerException, and no match returns an empty list.
        return dmHomeCommunityIds.stream().filter(dm -> homeCommunityId.equals(dm.getValue())).collect(Collectors.toList());
    }
}
