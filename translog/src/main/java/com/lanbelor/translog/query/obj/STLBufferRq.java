package com.lanbelor.translog.query.obj;

import java.util.ArrayList;

/**
 * @name				STLBufferRq
 * @description			loads buffers: the buffer ids per segment
 */
public class STLBufferRq extends ArrayList<STLBufferRqSegment>
{
	private static final long serialVersionUID = 1L;

	public STLBufferRq()
	{
	}

	public STLBufferRq(STLBufferRqSegment segment)
	{
		add(segment);
	}
}
