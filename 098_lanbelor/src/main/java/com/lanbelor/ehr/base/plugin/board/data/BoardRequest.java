/*
 * BoardRequest is a generic request wrapper that carries one board object of type B, such as a
 * BoardType, BoardInstance or BoardEntry, on top of the common request base.
 */
package com.lanbelor.ehr.base.plugin.board.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class BoardRequest<B> extends EhrRequestBase
{
	private static final long serialVersionUID = 4211844182266650103L;

	/**
	 * The field is public, and it is also reachable through the getter and the setter.
	 */
	public B board = null;

	
	public BoardRequest()
	{
		
	}//Constructor
	
	public BoardRequest<B> setBoard(B board)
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
		// With no board, the whole dump is the empty string, base request fields included.
		if (this.board == null)
		{
			return "";
		}
		else
		{
			StringBuffer buffer = this.toStringBaseRequest(BoardRequest.class);
			buffer.append(this.board.toString());
			
			return buffer.toString();
		}
    }
	
}//BoardRequest
