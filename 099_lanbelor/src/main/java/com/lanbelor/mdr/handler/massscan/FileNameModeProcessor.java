package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.MassScanConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.mdr.handler.massscan.AssertionCache;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FilenameUtils;

/**
 * The file name processor
 *
 */
public class FileNameModeProcessor extends MassScanFileProcessor {

	/**
	 * The constructor of the mass scan file processor
	 * 
	 * @param metaFile
	 *            the metafile
	 * @param submissionExecutorService
	 *            the submission executor service
	 * @param massScanConfiguration
	 *            the mass scan configuration
	 * @param assertionCache
	 *            the assertion cache
	 */
	public FileNameModeProcessor(File metaFile, ThreadPoolExecutor submissionExecutorService, MassScanConfiguration massScanConfiguration, AssertionCache assertionCache) {
		super(metaFile, submissionExecutorService, massScanConfiguration, assertionCache);
	}

	@Override
	public void execute(STL stl) throws Exception {
		stl.info(CommandUtils.currentTime() + ": Starting to Process file " + originalMetafilePath);
		// The organization key is the name of the directory holding the file. The constructor's
		// rename stays in that directory, so the key matches the scanned subdirectory.
		String orgName = metadataPath.toFile().getParentFile().getName();
		OrganizationConfiguration organizationConfiguration = massScanConfiguration.getCsvToXdsMappingConfiguration()
		        .getOrganizationConfigurationMapping().get(orgName);
		// Throwing here makes run() move the file to ".err" and write an ".info" file.
		if (organizationConfiguration == null) {
			throw new IllegalArgumentException("No Organization configuration can be found for '" + orgName + "'!");
		}
		File workingDirectory = metadataPath.toFile().getParentFile();
		MassScanOrderSubmitter submitter = MassScanUtils.executeSupplier(() -> new MassScanOrderSubmitter(massScanConfiguration, organizationConfiguration, workingDirectory, originalMetafilePath, assertionCache),
		        SExceptionInfoMassScan.MSC_UNABLE_TO_INITIALIZE_SUBMITTER, "The order submitter could not be initialized.");
		stl.info(CommandUtils.currentTime() + ": Sending the Entry");
		// The extension is taken from the original path, because metadataPath now ends in
		// ".progress". It has no dot, e.g. "pdf", which matches the mime mapping keys.
		String fileExtension = FilenameUtils.getExtension(originalMetafilePath);
		MassScanOrder order = MassScanUtils.executeSupplier(() -> new MassScanOrder(getRecordContent(organizationConfiguration, stl), metadataPath.getFileName().toString(),
		        (String) massScanConfiguration.getFileMimeTypeMapping().get(fileExtension), massScanConfiguration.getCsvRequiredAttributes()), SExceptionInfoMassScan.MSC_UNABLE_TO_READ_META_FILE,
		        "The order file name could not be read.");
		// Submission runs on the other pool. Its failures do not reach run(), so they produce no
		// ".err" file.
		submissionExecutorService.submit(() -> submitter.submit(order));
	}

	/**
	 * The content used to construct the mass scan order
	 * 
	 * @param configuration
	 *            the configuration of the organization
	 * @param stl
	 *            the activity log
	 * @return the content used to construct the mass scan order
	 */
	@SuppressWarnings("squid:S1319")
	private String getRecordContent(OrganizationConfiguration configuration, STL stl) {
		String fileName = new File(originalMetafilePath).getName();
		if (configuration.getFileNameReplaceMapping() != null) {
			for (Map.Entry<String, String> entry : configuration.getFileNameReplaceMapping().entrySet()) {
				stl.info(CommandUtils.currentTime() + ": Replacing " + entry.getKey() + " with " + entry.getValue());
				// Keys are regular expressions and values are replacement strings, where "$" and
				// "\" are special. Each entry applies to the result of the previous ones, in map
				// iteration order.
				fileName = fileName.replaceAll(entry.getKey(), entry.getValue());
			}
		}
		return fileName;
	}

}
