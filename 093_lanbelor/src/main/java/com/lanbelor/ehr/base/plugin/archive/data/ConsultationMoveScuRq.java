/*
 * A request type that adds nothing to MoveScuRq; each constructor passes its arguments unchanged
 * to the matching superclass constructor, so only the class itself differs.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.melvitro.cldtoehr.xdsi.XdsIClientDto;

import java.util.ArrayList;

public class ConsultationMoveScuRq extends MoveScuRq
{
	private static final long serialVersionUID = -5285457860426127311L;

	public ConsultationMoveScuRq()
	{
		super();
	} //:~
	
	public ConsultationMoveScuRq(XdsIClientDto studyToMove , String moveDst)
	{
		super(studyToMove, moveDst);
	} //:~

	public ConsultationMoveScuRq(String calledAet, String callingAet, String moveDst, String qrLevel, ArrayList<String> uids)
	{
		super(calledAet, callingAet, moveDst, qrLevel, uids);
	}
	
}//:~
