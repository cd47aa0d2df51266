/*
 * Adds a study object and the called and calling AE titles to the move destination, level and UID
 * list of MoveScuSimpleRq. One constructor targets a whole study at STUDY level. The other takes
 * the titles, level and UIDs explicitly.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.melvitro.cldtoehr.xdsi.XdsIClientDto;

import java.util.ArrayList;

public class MoveScuRq extends MoveScuSimpleRq {

    /*****************************************************************************
     * Class fields
     *****************************************************************************/
    private static final long serialVersionUID = 8587818228433695001L;

    /**
     * Set only by the two-argument constructor and read through getStudy. There is no setter.
     */
    private XdsIClientDto studyToMove = null;
    private String calledAet = null;
    private String callingAet = null;

    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public MoveScuRq() {
    }
    
    /**
     * Fixes the level to STUDY and the calling AE title to a constant string. calledAet stays null
     * until setCalledAet is called.
     */
    public MoveScuRq(XdsIClientDto studyToMove, String moveDst) {
        super(moveDst, QR_LEVEL_STUDY);
        this.studyToMove = studyToMove;
        setCallingAet("EllaLin");
    }
    
    /**
     * Passes the UID list on as given, so a null list replaces the parent's empty default.
     */
    public MoveScuRq(String calledAet, String callingAet, String moveDst, String qrLevel, ArrayList<String> uids) {
        super(moveDst, qrLevel, uids);
        setCalledAet(calledAet);
        setCallingAet(callingAet);
    }

    /*****************************************************************************
     * Mutators/Accessors
     *****************************************************************************/
    @Override
    public String toString() {
        // The text starts with this class's base header and the two AE titles, then appends the
        // parent's full text, which begins with its own base header, so the header appears twice.
        StringBuffer sb = toStringBaseRequest(getClass());
        sb.append("\n-- MoveScuRq RequestData --\n");
        sb.append("calledAet :" + calledAet + "\n");
        sb.append("callingAet :" + callingAet + "\n");
        sb.append(super.toString());
        return sb.toString();
    }

    public XdsIClientDto getStudy() {
        return studyToMove;
    }
    
    public String getCalledAet() {
        return calledAet;
    }

    public void setCalledAet(String calledAet) {
        this.calledAet = calledAet;
    }
    
    public String getCallingAet() {
        return callingAet;
    }
    
    public void setCallingAet(String callingAet) {
        this.callingAet = callingAet;
    }
}
