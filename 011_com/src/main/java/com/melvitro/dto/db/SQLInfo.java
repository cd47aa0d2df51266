package com.melvitro.dto.db;

import com.melvitro.dto.base.DtoBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**<hr>
 * <b>Resultinformationen eines SQL - Select Befehl. Hält eine Übersicht über die notwendigen Daten und
 * Informationen um die Rundereise zum Server zu bestimmen.</b><hr><br><br>
 * <b>Holds SQL result information for a Select handler.</b>
 */
public class SQLInfo implements Serializable
{

	/**
	 * -1 means not set.
	 */
	private int 		FirstResultPosition = -1; //  Indikator on which position the result will starts
	private int 		LastResultPosition 	= -1; //  Indikator on which position the result will ends
	private long		dbExecuteQueryTime	= 0L; // Zeit in Millisekunde ( 1/1000 Sekunde ) im Datenbankserver zum Ausführen des Befehls benötigt
	private long		jdbcReadTime		= 0L; // Zeit in Millisekunde ( 1/1000 Sekunde ) im jdbc gemessen die zum lesen eines blocks erreicht wurde
	private boolean     isLastRow			= false; // Das Ende beim Blocken wurde erreicht
	private HashMap 	dataH 				= null; // ist immer mit den daten vorhanden
	private Vector      rootDataV 			= null; // ist immer mit den daten vorhanden
	private long		times				= 0L; // Reaktion vom Server in Millisekunde ( 1/1000 Sekunde )
	private ArrayList	resultList			= null; // list von rows
	private int		fetchRowBlockSize   = 0; // fetch size for blocks

	public String toString()
	{

		// Requires dataH and rootDataV to be set, otherwise NullPointerException.
		return ""
		        + "FirstResultPosition:"
		        + FirstResultPosition
		        + ", "
		        + "LastResultPosition:"
		        + LastResultPosition
		        + ", "
		        + "dbExecuteQueryTime:"
		        + dbExecuteQueryTime
		        + ", "
		        + "jdbcReadTime:"
		        + jdbcReadTime
		        + ", "
		        + "Time:"
		        + times
		        + ", "
		        + "dtoRowsH:"
		        + dataH.size()
		        + ", "
		        + "jdbcRowsV:" 
		        + rootDataV.size()
		        + ", "
		        + "blockSize:"
		        + this.fetchRowBlockSize
		        + ", "
		        + "isLastRow:"
		        + this.isLastRow;
	}

	//------------------------------------------ Setter'n/Getter'n - Operations -----------------------------------------------------

	/** used for block */
	public int getFirstResultPosition()
	{

		return FirstResultPosition;
	}

	/** used for block */
	public void setFirstResultPosition(int firstResultPosition)
	{

		FirstResultPosition = firstResultPosition;
	}

	/** used for block */
	public int getLastResultPosition()
	{

		return LastResultPosition;
	}

	/** used for block */
	public void setLastResultPosition(int lastResultPosition)
	{

		LastResultPosition = lastResultPosition;
	}

	/** Zeit in Millisekunde ( 1/1000 Sekunde ) im Datenbankserver zum Ausführen des Befehls */
	public long getDbExecuteQueryTime()
	{
		return dbExecuteQueryTime;
	}

	/** Zeit in Millisekunde ( 1/1000 Sekunde ) im Datenbankserver zum Ausführen des Befehls */
	public void setDbExecuteQueryTime(long dbExecuteQueryTime)
	{
		this.dbExecuteQueryTime = dbExecuteQueryTime;
	}

	/** Zeit in Millisekunde ( 1/1000 Sekunde ) die zum lesen eines blocks erreicht wurde */
	public long getJdbcReadTime()
	{
		return this.jdbcReadTime;
	}

	/** Zeit in Millisekunde ( 1/1000 Sekunde ) die zum lesen eines blocks erreicht wurde */
	public void setJdbcReadTime(long jdbcReadTime)
	{
		// Adds to the running total instead of replacing it, so the read times of all blocks are
		// summed.
		this.jdbcReadTime += jdbcReadTime;
	}

	/** das Ende beim Blocken wurde erreicht*/
	public boolean isLastRow()
	{
		return this.isLastRow;
	}

	/** das Ende beim Blocken wurde erreicht*/
	public void setLastRow(boolean isLastRow)
	{
		this.isLastRow = isLastRow;
	}

	/** ist immer mit den daten vorhanden - hash der einzelnen root elementen */
	public HashMap getDataH()
	{
		return dataH;
	}

	/** ist immer mit den daten vorhanden */
	public void setDataH(HashMap data)
	{
		this.dataH = data;
	}

	/** ist immer mit den daten vorhanden - vector der rows*/
	public Vector<Vector<DtoBase>> getRootDataV()
	{
		// Returns the live vector; the fetcher removes rows from its front in place while merging.
		return rootDataV;
	}

	/** ist immer mit den daten vorhanden */
	public void setRootDataV(Vector data)
	{
		this.rootDataV = data;
	}

	/** Reaktion der Datenbank in Millisekunden ( 1/1000 Sekunde ) */
	public long getTimes()
	{
		return times;
	}

	/** Reaktion der Datenbank in Millisekunden ( 1/1000 Sekunde ) */
	public void setTimes(long times)
	{
		this.times = times;
	}

	/** Die gefundenen Datensätze */
	public ArrayList getResultList()
	{
		return this.resultList;
	}

	/**
	 * Wird am ende gesetzt das die konstruierten Dtos drinnen stehen, der sohie hash und vector wird immer
	 * geleert.
	 * 
	 * @param resultList setzt die result liste
	 */
	public void setResultList(ArrayList resultList)
	{
		// Requires rootDataV and dataH to be set. Both are emptied so only the result list is
		// kept.
		this.rootDataV.removeAllElements(); // alles löschen
		this.dataH.clear();
		this.resultList = resultList;
	}

	
	/** blockSize size that used for fetch */
	public int getFetchRowBlockSize()
	{
		return this.fetchRowBlockSize;
	}

	/** blockSize size that used for fetch */
	public void setFetchRowBlockSize(int fetchRowBlockSize)
	{
		this.fetchRowBlockSize = fetchRowBlockSize;
	}


}
