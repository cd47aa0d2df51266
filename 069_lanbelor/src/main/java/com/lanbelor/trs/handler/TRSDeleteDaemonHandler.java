/*
 * Purges old TRS contact rows as a daemon step, optionally exporting them to a CSV file first.
 * execute looks up the DtoDatasource service, turns the dateFilter setting into a past cutoff date
 * and opens a transaction. exportData then writes the matching rows and returns how many it wrote,
 * and the delete runs with the same WHERE clause and parameters. Once the transaction is open, the
 * connection is committed and closed in a finally on every path.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.TRSDtoHandle;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.susi.DtoDSService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TRSDeleteDaemonHandler extends SusiHandlerExecutionCallBack<DaemonTransactionInstance> {
	
	/**
	 * Formats the current time as year_month_day_hour_minute_second to name each export file.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	
	@Override
	public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException {
		DtoDSService ds = null;
		try{
			ds = (DtoDSService) trans.service().filter().serviceBase("DtoDatasource");
		}catch(CodeSystemException e){
			throw new SException(
						SExceptionInfoTRS.DeleteDaemonCanNotGetDatasourceService,
						trans.location() + "/" + this.getName(),
						e
					);
		}
		Date date = null;
		try {
			// getAttrValNotNull makes dateFilter mandatory; any failure reading or converting it
			// becomes UnableToCreateDateFromGivenConfigString.
			date = SUtil.toPastDate(this.handler().getAttrValNotNull("dateFilter"));
		}catch(Exception e){
			throw new SException(
					SExceptionInfoTRS.UnableToCreateDateFromGivenConfigString,
					trans.location() + "/" + this.getName(),
					e
				);
		}
		DtoConnect c = new DtoConnect(ds,trans.stl());
		try{
			c.openTransaction();
		}catch(Exception e){
			throw new SException(
					SExceptionInfoTRS.UnableToOpenDtoDbConnection,
					trans.location() + "/" + this.getName(),
					e
				);
		}
		
		try {
			// -1 marks that no export ran, which keeps it apart from an export that found no rows.
			int exportedCount = -1;
			if(this.handler().getAttrValBool("exportBeforeDelete",true)){
				exportedCount = this.exportData(trans,c,date);
			}
		
			try{
				/* delete only if no export was configured (-1) or the export
				 * wrote at least one row
				 */
				if(exportedCount == -1 || exportedCount>0){
					// With export enabled and zero rows written, the delete is skipped; since the
					// select used the same filter in the same transaction, there were no matching
					// rows to remove anyway.
					trans.stl().startPart(this.getClass(),"deleteFromDatabase");
					PreparedStatement stmt = 
						c.getConnect().
						createPrepareStatment("delete from trs where TRS_DAT < ? and ((TRS_CTY <> ?) or (TRS_STA>? and TRS_CTY=?))", false);
					// Deletes rows dated before the cutoff unless they have TRS_CTY 2 with TRS_STA
					// not above 0; the logged text spells out the bound values.
					trans.stl().info("delete from trs where TRS_DAT < " + new Timestamp(date.getTime()) + " and ((TRS_CTY <> 2) or (TRS_STA>0 and TRS_CTY=2))");
					stmt.setTimestamp(1, new Timestamp(date.getTime()));
					stmt.setInt(2, 2);
					stmt.setInt(3, 0);
					stmt.setInt(4, 2);
					// cnt is only logged; it is not compared with the exported count.
					int cnt = c.getConnect().executeInsertUpdate(stmt);
					
					
					trans.stl().info("Did delete '"+ cnt  + "' rows from TRS table");
				}
				
			}catch(Exception e){
				// A failed delete is logged, rolled back and not rethrown, so the daemon step
				// still ends with CONTINUE.
				trans.stl().notice("problem on rollback :" + e.getMessage());
				trans.stl().notice(e);
				c.rollback();
			}
		}finally{
			// Commits and closes after success, after the rollback above, and also when exportData
			// throws, whose SException then propagates.
			c.closeAndCommit();
			trans.stl().stopActPart();
		}
		return HandlerTerminationCondition.CONTINUE;
	}
	
	@SuppressWarnings("unchecked")
	private int exportData(DaemonTransactionInstance trans,DtoConnect c, Date date) throws SException{
		// export:
		trans.stl().startPart(this.getClass(),"exportBeforeDelete");
		trans.stl().info("TRSDeleteDaemonHandler 'exportBeforeDelete' is true - start to export data");
		int exportCnt = 0;
		try{
			TRSDtoHandle handle = new TRSDtoHandle();

			// all fields from handle
			Object[] fields = handle.getTmpReturnFields();
			// deploy fields to csv string
			StringBuffer sb = new StringBuffer();
			// Builds the comma-separated column list from the handle's field definitions; for
			// example, fields with db names TRS_DAT and TRS_CTY give TRS_DAT,TRS_CTY.
			for(int i = 0; i < fields.length; i++){
				DTOFieldDef fdef = (DTOFieldDef) fields[i];
				if(sb.length()>0){
					sb.append("," + fdef.getDbname());
				}else{
					sb.append(fdef.getDbname());
				}
			}
			PreparedStatement stmt = c.getConnect().createPrepareStatment(
					"select " + sb.toString() + " from trs where TRS_DAT < ? and ((TRS_CTY <> ?) or (TRS_STA>? and TRS_CTY=?))", false);
			trans.stl().info("select " + sb.toString() + " from trs where TRS_DAT < " + new Timestamp(date.getTime()) + " and ((TRS_CTY <> 2) or (TRS_STA>0 and TRS_CTY=2))");
			stmt.setTimestamp(1, new Timestamp(date.getTime()));
			stmt.setInt(2, 2);
			stmt.setInt(3, 0);
			stmt.setInt(4, 2);
			Filter f = new Filter(
					c.dsService(),
					stmt,
					trans.stl()
			);
			f.setFetchDTORows(1000);
			f.setStopJdbcRow(Integer.MAX_VALUE);
			f.getResultVector().add(f.createOnlyRelationWithoutFetchResult(handle));
			DtoSqlFetcher<TRSDto> fetcher = new DtoSqlFetcher<TRSDto>(c,f);
			File exportFile = trans.service().dataFileActor(this.handler().getAttrVal("exportDir", "exports") + 
					File.separatorChar + formatter.format(new Date()));
			// mkdirs returns false when the directory already exists, so a false parentDirCreated
			// is only logged and not treated as an error.
			boolean parentDirCreated =	exportFile.getParentFile().mkdirs();
			trans.stl().info("TRSDeleteDaemonHandler export to dir :" + exportFile.getParentFile().getAbsolutePath() + ", parentDirCreated :" + parentDirCreated);
			OutputStream usedOut = null;
			boolean useZip = this.handler().getAttrValBool("zipExport", true);
			try{
				if(useZip){
					trans.stl().debug("TRSDeleteDaemonHandler zip the exported csv file");
					usedOut = new ZipOutputStream(new FileOutputStream(exportFile.getAbsolutePath() + ".zip"));
					ZipEntry entry = new ZipEntry(exportFile.getName() + ".csv");
					// exportFile is repointed to the zip archive so that the empty-export cleanup
					// deletes the file actually written; the archive holds one entry with the same
					// base name plus .csv.
					exportFile = new File(exportFile.getAbsolutePath() + ".zip");
					((ZipOutputStream)usedOut).putNextEntry(entry);
				}else{
					File fl = new File(exportFile + ".csv");
					usedOut = new FileOutputStream(fl);
					exportFile = fl;
				}
				
				//first row is the fieldnames...
				StringBuffer startLine = (new TRSDto()).toStringForCSVExport(handle, null, true);
				// the row number column is not part of the DTO fields
				usedOut.write(("row," + startLine.toString()).getBytes());
				usedOut.write("\n".getBytes());
				TRSDto dto = null;
				while((dto=fetcher.next()) != null){
					// row number followed by the TRS values
					StringBuffer bf = dto.toStringForCSVExport(handle, null, false);
					// The post-increment numbers the first row 0 and leaves exportCnt equal to the
					// number of rows written; the bytes use the platform default charset.
					usedOut.write((exportCnt++ + "," + bf.toString()).getBytes());
					usedOut.write("\n".getBytes());
				}
				trans.stl().info("TRSDeleteDaemonHandler exported '"+ exportCnt  + "' rows");
			}finally{
				if(usedOut != null){
					if(usedOut instanceof ZipOutputStream){
						// A failure closing the zip entry is only logged, so the stream below
						// still gets closed.
						try{
							// finish zip stuff
							((ZipOutputStream)usedOut).closeEntry();
						}catch(Exception e){
							trans.stl().error(e);
						}
					}
					usedOut.close();
				}
				// Runs after the stream is closed; a failed file delete only logs a notice.
				if(exportCnt == 0){
					// if nothing exported we can also delete the file
					trans.stl().info("TRSDeleteDaemonHandler nothing exported delete file :" + exportFile.getAbsolutePath());
					boolean removed = exportFile.delete();
					if(!removed){
						trans.stl().notice("TRSDeleteDaemonHandler nothing exported but unable to delete file :" + exportFile.getAbsolutePath());
					}
				}
			}
		}catch(Exception e){
			// may happen on export
			throw new SException(
					SExceptionInfoTRS.DeleteDaemonCanNotExportData,
					trans.location() + "/" + this.getName(),
					e
			);
		}
		
		// Reached only when the export succeeded; on an exception, this part is not stopped here.
		trans.stl().stopActPart();
		return exportCnt;
	}
	
}
