/*
 * Base for the per-file jobs of the mass scan. The constructor renames the found file at once to a
 * timestamped ".progress" name in the same directory, so later scans, which match only configured
 * extensions, skip it while it waits in the queue. run() is the Runnable body: it calls the
 * subclass's execute and, in a finally block, always sends audits. On failure run first moves the
 * file to a ".err" name, writes the exception text to a ".info" file beside it and passes the
 * collected error text to the audits. metadataPath follows the file through these moves, while
 * originalMetafilePath keeps the path where it was first found.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.MassScanConfiguration;
import com.lanbelor.susi.core.service.SusiCoreService;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.mdr.handler.massscan.AssertionCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.time.LocalDateTime;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The mass scan file processor
 *
 */
public abstract class MassScanFileProcessor implements Runnable {

	/**
	 * Current location of the metafile. It is replaced after each successful move and left
	 * unchanged when a move fails, so later steps use whichever path still exists.
	 */
	protected Path metadataPath = null;

	protected MassScanConfiguration massScanConfiguration = null;

	protected AssertionCache assertionCache = null;

	/**
	 * Absolute path as found by the scan, unchanged by renames; the ".err" name and the audits are
	 * derived from it.
	 */
	protected String originalMetafilePath = null;

	protected Set<PosixFilePermission> oldMetaFilePermissions = null;

	protected ThreadPoolExecutor submissionExecutorService = null;

	/**
	 * The constructor of the mass scan file processor
	 * 
	 * @param metaFile
	 *            the meta data file
	 * @param submissionExecutorService
	 *            the submission executor service
	 * @param massScanConfiguration
	 *            the mass scan configuration
	 * @param assertionCache
	 *            the assertion cache
	 */
	public MassScanFileProcessor(File metaFile, final ThreadPoolExecutor submissionExecutorService, MassScanConfiguration massScanConfiguration, AssertionCache assertionCache) {
		this.submissionExecutorService = submissionExecutorService;
		this.metadataPath = metaFile.toPath();
		this.massScanConfiguration = massScanConfiguration;
		this.assertionCache = assertionCache;
		this.originalMetafilePath = metaFile.getAbsolutePath();
		// The rename gets its own activity log, committed in the finally block whether or not the
		// move succeeds.
		STLSoap stl = (STLSoap) massScanConfiguration.getStlFactory().instantiate(new STLAction("Mass-Scan File Rename"));
		try {
			stl.info(CommandUtils.currentTime() + ": Starting to Move file " + originalMetafilePath);
			// Drops the last extension and appends a timestamp: "scan.txt" becomes
			// "scan_<timestamp>.progress" in the same directory.
			String newFileName = metaFile.getName().substring(0, metaFile.getName().lastIndexOf(".")) + "_"
			        + MassScanUtils.FILE_NAME_DATE_FORMATTER.format(LocalDateTime.now()) + ".progress";
			stl.info(CommandUtils.currentTime() + ": Renaming the metadata File to " + newFileName);
			try {
				metadataPath = MassScanUtils.executeSupplier(() -> {
					try {
						return Files.move(metadataPath, metadataPath.resolveSibling(newFileName));
					} catch (IOException e) {
						// Lets the checked IOException leave the lambda, which cannot declare it,
						// so executeSupplier still sees the original failure.
						throw sneakyThrow(e);
					}
				}, SExceptionInfoMassScan.MSC_UNABLE_TO_MOVE_FILE,
				        "The metafile could not be renamed.");
			} catch (Exception e) {
				// A failed move is only logged. The processor is still built and later works on
				// the file under its old name.
				stl.addException(STLLevel.ERROR, new STLException(e, "Unable to Move Document"));
			}
		} finally {
			stl.commitCatched();
		}
	}

	/**
	 * Executes the processor
	 */
	@Override
	public void run() {
		STLSoap stl = (STLSoap) massScanConfiguration.getStlFactory().instantiate(new STLAction("Mass-Scan Scan"));
		// Stays null when execute succeeds; the null check becomes the success flag handed to the
		// audits.
		String errorMessage = null;
		try {
			execute(stl);
		} catch (Exception e) {
			// Collects the processing error plus the error of any recovery step below, separated
			// by line breaks, as the error text for the audits.
			StringBuilder sb = new StringBuilder();
			sb.append(MassScanUtils.toString(e));
			stl.error("An error happened while reading the metafile.", e);
			stl.addException(STLLevel.ERROR, new STLException(e, "MassScan Error"));
			try {
				// Built from the full original path, so resolveSibling receives an absolute path
				// and returns it unchanged. The result is, for example,
				// /work/orgA/scan_<timestamp>.err, next to where the file was found.
				String filename = originalMetafilePath.substring(0, originalMetafilePath.lastIndexOf(".")) + "_" + MassScanUtils.FILE_NAME_DATE_FORMATTER.format(LocalDateTime.now()) + ".err";
				metadataPath = MassScanUtils.executeFunction(x -> Files.move(x, x.resolveSibling(filename)), metadataPath, SExceptionInfoMassScan.MSC_UNABLE_TO_MOVE_FILE,
				        "The metafile could not be moved.");
			} catch (SException e1) {
				sb.append(MassScanUtils.LINE_SEPARATOR);
				sb.append(MassScanUtils.toString(e1));
				stl.error("An error happened while moving the metafile.", e1);
				stl.addException(STLLevel.ERROR, new STLException(e1, "Metafile Error"));
			}
			// Uses whatever path the file ended up under (".err" after a successful move,
			// otherwise ".progress" or the original) and swaps its extension for ".info". Only the
			// first exception's text is written there, not the recovery errors.
			String fileAbsolutePath = metadataPath.toFile().getAbsolutePath();
			Path errorOutput = Paths.get(fileAbsolutePath.substring(0, fileAbsolutePath.lastIndexOf(".")) + ".info");
			try {
				MassScanUtils.executeConsumer(x -> MassScanUtils.writeInfoFile(errorOutput, x, massScanConfiguration.getCsvCharset()), MassScanUtils.toString(e),
				        SExceptionInfoMassScan.MSC_UNABLE_TO_CREATE_FILE, "The metafile could not be created.");
			} catch (SException e1) {
				sb.append(MassScanUtils.LINE_SEPARATOR);
				sb.append(MassScanUtils.toString(e1));
				stl.addException(STLLevel.ERROR, new STLException(e1, "InfoFile Error"));
				stl.error("An error happened while writing the info file.", e1);
			}
			errorMessage = sb.toString();
		} finally {
			// Runs on success and failure alike, so each processed file leads to an audit attempt.
			// An audit failure is only logged.
			stl.info(CommandUtils.currentTime() + ": Sending Audits");
			try {
				new AuditSender(originalMetafilePath, massScanConfiguration.getAuditCreators(), massScanConfiguration.getAuditValues(), massScanConfiguration.getCsvHeader())
				        .sendAudits(new SusiTransactionInstanceImpl(new SusiTransactionDataImpl() {
				        }, new SusiTransactionImpl(), stl, new SusiCoreService()), null, errorMessage == null, errorMessage, stl);
			} catch (Exception e) {
				stl.addException(STLLevel.ERROR, new STLException(e, "Audit Error"));
				stl.error("An error happened while sending Audits", e);
			}
			stl.info(CommandUtils.currentTime() + ": Audits Processed Successfully");
			stl.commitCatched();
		}
	}

	/**
	 * Executes the processor, needs to be implemented by concrete subclasses
	 * 
	 * @param stl
	 *            the activity log
	 * @throws Exception
	 *             if something happens while processing the files
	 */
	public abstract void execute(STL stl) throws Exception;

	/**
	 * Rethrows a checked exception without declaring it
	 * 
	 * @param thrown
	 *            the exception to rethrow
	 * @return never returns
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the throwable is rethrown unchanged. The
		// RuntimeException return type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}

}
