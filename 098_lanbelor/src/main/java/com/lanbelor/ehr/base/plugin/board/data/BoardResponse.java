/*
 * BoardResponse is a generic response wrapper that returns one board value on top of the common
 * response base. For list calls, that value is itself a List.
 */
package com.lanbelor.ehr.base.plugin.board.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class BoardResponse<B> extends EhrResponseBase
{
	private static final long serialVersionUID = -8996228216791618142L;

	public B board = null;

	
	public BoardResponse()
	{
		
	}//Constructor
	
	public BoardResponse<B> setBoard(B board)
	{
		this.board = board;
		return this;
	}
	
	public B getBoard()
	{
		return this.board;
	}
	
	
	/* *****************************************************************************************
	 * Serialisierung
	 ******************************************************************************************/
	@Override
	public String toString()
	{
		// A null board gives the empty string, base response fields included. Otherwise the result
		// is the base response text followed by the board's own toString, for example
		// List.toString for list results.
		if (board == null)
		{
			return "";
		}
		else
		{
			StringBuilder buffer = this.toStringBaseRsp(BoardResponse.class);
			buffer.append(board.toString());

			return buffer.toString();
		}
	}

}//BoardResponse
