/*
 * Move request with no fields of its own. Each constructor passes straight to MoveScuRq, so the
 * study constructor sets the STUDY level and a fixed calling AE title just as the parent does.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.melvitro.cldtoehr.xdsi.XdsIClientDto;

import java.util.ArrayList;

public class ImageMoveScuRq extends MoveScuRq {

    /*****************************************************************************
     * Class fields
     *****************************************************************************/
    private static final long serialVersionUID = -5285457860426127311L;

    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public ImageMoveScuRq() {
    }
    
    /**
     * Leaves calledAet null and uids as an empty list, because MoveScuRq's study path sets
     * neither.
     */
    public ImageMoveScuRq(XdsIClientDto studyToMove, String moveDst) {
        super(studyToMove, moveDst);
    }
    
    public ImageMoveScuRq(String calledAet, String callingAet, String moveDst, String qrLevel, ArrayList<String> uids) {
        super(calledAet, callingAet, moveDst, qrLevel, uids);
    }
}
