/*
 * Declares the synchronous GWT RPC contract for listing, inserting, updating and deleting board
 * types, instances and entries, each method declared to throw Exception. Client code works through
 * the nested Util, which builds and caches the BoardDBServiceAsync proxy generated for this
 * interface and points it at the "BoardDBService" path under the module base URL.
 */
package com.lanbelor.ehr.board.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.ehr.board.data.BoardEntry;
import com.lanbelor.ehr.board.data.BoardInstance;
import com.lanbelor.ehr.board.data.BoardType;

import java.util.List;

/**
 * GWT client interface to work with board persistency service methods
 */
public interface BoardDBService extends RemoteService {

	/**
	 * The second overload also passes a patient id; instances are listed either by type key with
	 * organisation and user, or by a list of ids.
	 */
	public List<BoardType> getBoardTypeList (final String organisation, final String user) throws Exception;
	
	public List<BoardType> getBoardTypeList (final String organisation, final String user, final String patientId) throws Exception;

	public List<BoardInstance> getBoardInstanceList (final Integer typePk, final String organisation, final String user) throws Exception;

	public List<BoardInstance> getBoardInstanceList (final List<String> idList) throws Exception;

	public BoardType insertBoardType (final BoardType boardType) throws Exception;

	public BoardInstance insertBoardInstance (final BoardInstance boardInstance) throws Exception;

	public BoardEntry insertBoardEntry (final BoardEntry boardEntry) throws Exception;

	public BoardType updateBoardType (final BoardType boardType) throws Exception;

	public BoardInstance updateBoardInstance (final BoardInstance boardInstance) throws Exception;

	public void deleteBoardType (final BoardType boardType) throws Exception;

	public void deleteBoardInstance (final BoardInstance boardInstance) throws Exception;

	public void deleteBoardEntry (final BoardEntry boardEntry) throws Exception;

	public static class Util {
		
		/**
		 * Proxy shared by every getInstance call once created.
		 */
		private static BoardDBServiceAsync instance;

		public static BoardDBServiceAsync getInstance () {
			// Created and given its entry point on the first call only; later calls return the
			// same proxy.
			if (instance == null) {
				instance = (BoardDBServiceAsync) GWT.create(BoardDBService.class);
				final ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "BoardDBService");
			}
			return instance;
		}
	}
}
