/*
 * Move request that adds a homeCommunityID to MoveScuRq. Its constructor goes through MoveScuRq's
 * study path, so it gets the STUDY level, the fixed calling AE title and a null called AE title.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.melvitro.cldtoehr.xdsi.XdsIClientDto;

public class Rad69ScuRq extends MoveScuRq {

    /*****************************************************************************
     * Class fields
     *****************************************************************************/
    private static final long serialVersionUID = -5285457860426127311L;
    
    /**
     * Set only by the three-argument constructor. There is no setter.
     */
    private String homeCommunityID = null;
    
    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public Rad69ScuRq() {
    }

    /**
     * Assigns homeCommunityID after the parent constructor has already set the level, destination
     * and calling title.
     */
    public Rad69ScuRq(XdsIClientDto studyToMove, String moveDst, String homeCommunityID) {
        super(studyToMove, moveDst);
        this.homeCommunityID = homeCommunityID;
    }

    /*****************************************************************************
     * Mutators/Accessors
     *****************************************************************************/
    @Override
    public String toString() {
        // The text starts with this class's base header, then MoveScuRq's full text, and puts
        // homeCommunityID last.
        StringBuffer sb = toStringBaseRequest(getClass());
        sb.append(super.toString());
        sb.append("homeCommunityID :" + homeCommunityID + "\n");
        return sb.toString();
    }
    
    public String getHomeCommunityID() {
        return homeCommunityID;
    }
    
}
