package com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback;

import com.lanbelor.translog.query.obj.STLBuffer;

import java.util.HashMap;
import java.util.List;

/**
 * A basic class that is used to provide callback methods that are executed if the loading of STLBuffers is finished.
 * In general if the Text of the STLBuffers is or could not be loaded from the server successfully. 
 *
 */
public abstract class BuffersLoadedMultiCallback extends BuffersLoadedCallbackBase<HashMap<String, List<STLBuffer>>, HashMap<String, List<String>>> {


}
