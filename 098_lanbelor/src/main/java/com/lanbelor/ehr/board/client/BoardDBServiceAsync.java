/*
 * Asynchronous twin of BoardDBService that GWT client code obtains through
 * BoardDBService.Util.getInstance(). Each method takes the same arguments as its synchronous
 * counterpart plus an AsyncCallback and returns nothing itself; the result or failure is delivered
 * to the callback. The synchronous return type becomes the callback's type argument, with Void for
 * the delete operations.
 */
package com.lanbelor.ehr.board.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.board.data.BoardEntry;
import com.lanbelor.ehr.board.data.BoardInstance;
import com.lanbelor.ehr.board.data.BoardType;

import java.util.List;

/**
 * GWT client interface to work with board persistency service methods (asynchron)
 */
public interface BoardDBServiceAsync {

	public void getBoardTypeList (final String organisation, final String user, final AsyncCallback<List<BoardType>> callback);
	
	public void getBoardTypeList (final String organisation, final String user, final String patientId, final AsyncCallback<List<BoardType>> callback);

	public void getBoardInstanceList (final Integer typePk, final String organisation, final String user, final AsyncCallback<List<BoardInstance>> callback);

	public void getBoardInstanceList (final List<String> idList, final AsyncCallback<List<BoardInstance>> callback);

	public void insertBoardType (final BoardType boardType, final AsyncCallback<BoardType> callback);

	public void insertBoardInstance (final BoardInstance boardInstance, final AsyncCallback<BoardInstance> callback);

	public void insertBoardEntry (final BoardEntry boardEntry, final AsyncCallback<BoardEntry> callback);

	public void updateBoardType (final BoardType boardType, final AsyncCallback<BoardType> callback);

	public void updateBoardInstance (final BoardInstance boardInstance, final AsyncCallback<BoardInstance> callback);

	/**
	 * With Void callbacks the success call carries no usable value; only success or failure is
	 * reported.
	 */
	public void deleteBoardType (final BoardType boardType, final AsyncCallback<Void> callback);

	public void deleteBoardInstance (final BoardInstance boardInstance, final AsyncCallback<Void> callback);

	public void deleteBoardEntry (final BoardEntry boardEntry, final AsyncCallback<Void> callback);
}
