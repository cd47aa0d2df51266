/*
 * Periodic daemon callback that feeds files into the mass scan. classLoaded turns the handler's
 * attributes and child resources into a fresh MassScanConfiguration, an assertion cache and two
 * thread pools: one runs the per-file processors, the other runs the order submissions those
 * processors hand on. Each execute call lists the immediate subdirectories of the working
 * directory. In each one it picks the files whose extension is in the filter and that pass the
 * optional age and size-stability checks, then queues a processor per file, with the processor
 * type chosen by scan mode. Queuing stops for a directory once the submission pool's backlog
 * exceeds maxScheduledTasks; the files left over are found again on a later scan.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.host.NetworkUtil;
import com.lanbelor.mdr.concurrent.CustomThreadPoolExecutor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.MassScanConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.PatientCheckerConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.ScanMode;
import com.lanbelor.mdr.handler.massscan.configuration.XdsMetadataConfiguration;
import com.lanbelor.mdr.handler.massscan.patient.PatientDatabank;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLFacSoap;
import com.lanbelor.mdr.handler.massscan.AssertionCache;
import com.lanbelor.mdr.handler.massscan.AssertionIssuerConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * The mass scan handler
 *
 */
public class MassScanHandler extends SusiHandlerExecutionCallBack<DaemonTransactionInstance> {

	/**
	 * Used when "csvRequiredAttributes" is not set; split on commas into five names.
	 */
	private static final String DEFAULT_CSV_REQUIRED_ATTRIBUTES = "documentType,organization,patientId,user,filePath";

	/**
	 * The mass scan configuration
	 */
	private MassScanConfiguration configuration;

	/**
	 * The executor service
	 */
	private CustomThreadPoolExecutor fileExecutorService = null;
	/**
	 * Receives the submit jobs queued by the file processors. Its backlog is what throttles new
	 * files in execute.
	 */
	private CustomThreadPoolExecutor submissionExecutorService = null;

	/**
	 * The assertion cache
	 */
	private AssertionCache assertionCache = null;

	/**
	 * The number of job you would want your executor to be in
	 */
	private int maxScheduledTasks = 10;

	/**
	 * The file filter
	 */
	private String[] fileFilter = null;

	/**
	 * How long since the last update has to have elapsed before we start working on the file
	 */
	private int timeSinceLastUpdate = 0;

	/**
	 * How long we should wait before checking for second before deciding a file has stabilized
	 */
	private int sizeCheckInterval = 0;

	/**
	 * Initializes the process engine to be handled
	 */
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		try {
			// A missing attribute makes new File(null) throw a NullPointerException, which the
			// catch below wraps like any other setup error.
			File workingDirectory = new File(handler().getAttrVal("workingDirectory"));
			if (!workingDirectory.exists()) {
				// Caught by the catch at the end and rewrapped, so callers see "Configuration
				// could not be loaded!" with this exception as its cause.
				throw new CodeSystemException("Configured workingDirectory," + workingDirectory.getAbsolutePath() + " does NOT exist!");
			}
			// Each load builds a new configuration, so a reload replaces every setting and starts
			// with empty audit values and no STL factory.
			configuration = new MassScanConfiguration();
			configuration.setWorkingDirectory(workingDirectory);
			PatientCheckerConfiguration patientCheckConfiguration = new PatientCheckerConfiguration();
			patientCheckConfiguration.parse(handler().filter().resource("patientCheckConfiguration"));
			configuration.setPatientDatabank(new PatientDatabank(patientCheckConfiguration));
			SusiResource issuerCfgResource = (SusiResource) handler().filter().resolveHierarchical("assertionIssuerConfiguration");
			AssertionIssuerConfiguration assertionIssuerConfiguration = new AssertionIssuerConfiguration();
			assertionIssuerConfiguration.parse(issuerCfgResource);
			assertionCache = new AssertionCache(assertionIssuerConfiguration);
			configuration.setPatientIdBasedErrorOutput(handler().getAttrValBool("patientIdBasedErrorOutput", false));
			configuration.setDebugMode(handler().getAttrValBool("debugMode", false));
			configuration.setPdfAnnotationWithPatientData(handler().getAttrValBool("pdfAnnotationWithPatientData", false));
			configuration.setGenerateHashOnSubmission(handler().getAttrValBool("generateHashOnSubmission", false));
			configuration.setDateFormat(handler().getAttrVal("dateFormat", "yyyyMMdd HH:mm:ss"));
			// Only the first character is used, so ",;" gives ','. An empty value makes charAt
			// throw, which fails the load.
			configuration.setCsvDelimiter(handler().getAttrVal("csvDelimiter", ",").charAt(0));
			configuration.setCsvCharset(Charset.forName(handler().getAttrVal("csvCharset", "ISO-8859-15")));
			// valueOf needs the exact enum constant name. Any other text throws
			// IllegalArgumentException and fails the load.
			configuration.setScanMode(ScanMode.valueOf(handler().getAttrVal("scanMode", ScanMode.METAFILE.name())));
			if (configuration.getScanMode() == ScanMode.FILENAME) {
				// Extension-to-MIME-type map. Its keys become the scan filter, and
				// FileNameModeProcessor looks the MIME type up by the file's extension. For
				// example, a mapping pdf → application/pdf gives the filter {"pdf"}.
				configuration.setFileMimeTypeMapping(new ConcurrentHashMap<>());
				handler().filter().resource("fileMimeTypeMapping", true).getChilds()
				        .forEach(x -> configuration.getFileMimeTypeMapping().put(x.getKey(), x.getValue()));
				fileFilter = new String[configuration.getFileMimeTypeMapping().size()];
				configuration.getFileMimeTypeMapping().keySet().toArray(fileFilter);
			} else if (configuration.getScanMode() == ScanMode.METAFILE) {
				fileFilter = new String[] { handler().getAttrVal("metaFileExtension", "txt") };
			}
			if (handler().getAttrVal("csvHeader") != null) {
				// Split on commas without trimming, so spaces around names stay part of them.
				configuration.setCsvHeader(handler().getAttrVal("csvHeader").split(","));
			}
			timeSinceLastUpdate = handler().getAttrValInt("timeSinceLastUpdate", 0) * 1000;
			sizeCheckInterval = handler().getAttrValInt("sizeCheckInterval", 0);
			configuration.setCsvRequiredAttributes(Arrays
			        .asList(handler().getAttrVal("csvRequiredAttributes", DEFAULT_CSV_REQUIRED_ATTRIBUTES).split(",")));
			configuration.setRepositoryEndpoint((WSE) handler().filter().resource("xdsRepository"));
			SusiResource csvToXdsMappingConfigurationResource = handler().filter().resource("csvToXdsMappingConfiguration", true);
			XdsMetadataConfiguration csvToXdsMappingConfiguration = new XdsMetadataConfiguration();
			csvToXdsMappingConfiguration.parse(csvToXdsMappingConfigurationResource);
			SusiResource organizationMapping = csvToXdsMappingConfigurationResource.filter().resource("organizationMapping", true);
			// Only children that are SusiResource instances count. Each one is keyed by its parsed
			// key, which FileNameModeProcessor matches against the name of the file's
			// subdirectory. A later organization with the same key replaces the earlier one.
			List<SusiResource> organizations = organizationMapping.getChilds().stream().filter(SusiResource.class::isInstance).map(SusiResource.class::cast).collect(Collectors.toList());
			for (SusiResource organizationResource : organizations) {
				OrganizationConfiguration organizationConfiguration = new OrganizationConfiguration();
				organizationConfiguration.parse(organizationResource);
				csvToXdsMappingConfiguration.getOrganizationConfigurationMapping().put(organizationConfiguration.getKey(), organizationConfiguration);
			}
			configuration.setCsvToXdsMappingConfiguration(csvToXdsMappingConfiguration);
			// Adds host and working directory to the audit values that AuditSender receives.
			configuration.getAuditValues().putIfAbsent("ADM_MASS_SCAN_HOSTNAME", NetworkUtil.getLocalHostName());
			configuration.getAuditValues().putIfAbsent("ADM_MASS_SCAN_WORKING_DIRECTORY", configuration.getWorkingDirectory().getAbsolutePath());
			// Child handlers of this handler become the audit creators.
			configuration
			        .setAuditCreators(handler().getChilds().stream().filter(SusiHandler.class::isInstance).map(SusiHandler.class::cast).collect(Collectors.toList()));
			// Optional resource; only its ValueResolverBase children are kept.
			SusiResource reportingConfigurationResource = handler().filter().resource("reportingResolvers", false);
			if (reportingConfigurationResource != null) {
				ArrayList<ValueResolverBase<?>> resolvers = new ArrayList<>();
				for (CodeObject resource : reportingConfigurationResource.getChilds()) {
					if (resource instanceof ValueResolverBase) {
						resolvers.add((ValueResolverBase<?>) resource);
					}
				}
				configuration.setReportingValueResolvers(resolvers);
			}
			// On a reload the previous pool is shut down before it is replaced. Both pools are
			// created last, so if any earlier step throws, the old pools stay in place.
			if (fileExecutorService != null) {
				fileExecutorService.shutdown();
			}
			// Both pools use the same thread count and queue size. A non-numeric value throws
			// NumberFormatException, which fails the load.
			int threadNumber = Integer.parseInt(handler().getAttrVal("threadNumber", "3"));
			int queueSize = Integer.parseInt(handler().getAttrVal("queueSize", "-1"));
			maxScheduledTasks = Integer.parseInt(handler().getAttrVal("maxScheduledTasks", "10"));
			fileExecutorService = new CustomThreadPoolExecutor(getName(), threadNumber, queueSize);
			if (submissionExecutorService != null) {
				submissionExecutorService.shutdown();
			}
			submissionExecutorService = new CustomThreadPoolExecutor(getName(), threadNumber, queueSize);
		} catch (Exception e) {
			throw new CodeSystemException("Configuration could not be loaded!", e);
		}
	}

	/**
	 * Processes the file information
	 */
	@Override
	public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException {
		// putIfAbsent keeps the values of the first transaction for as long as this configuration
		// lives.
		configuration.getAuditValues().putIfAbsent("ADM_MASS_SCAN_DAEMON_KEY", trans.service().getKey());
		configuration.getAuditValues().putIfAbsent("ADM_MASS_SCAN_DAEMON_DEVICE", trans.stl().getDevice().name());
		// Built once from the first transaction's logger. Every processor constructor calls this
		// factory to create its own log, so it must be set before any processor is created below.
		if (configuration.getStlFactory() == null) {
			configuration.setStlFactory(new STLFacSoap(trans.stl().getType(), trans.stl().getDevice(), trans.stl().getActor(), trans.stl().getActorInstance(), null,
			        trans.stl().getCurrentThreadPolicy()));
		}

		trans.stl().info(CommandUtils.currentTime() + ": Scanning the working directory for Documents");
		// listFiles returns null when the directory cannot be read. Null and an empty array are
		// both treated as nothing to do.
		File[] subDirectories = configuration.getWorkingDirectory().listFiles(File::isDirectory);
		if (subDirectories == null || subDirectories.length == 0) {
			trans.stl().info(CommandUtils.currentTime() + ": No Subdirectories found, do nothing!");
			return HandlerTerminationCondition.CONTINUE;
		}
		trans.stl().info(CommandUtils.currentTime() + ": " + subDirectories.length + " Subdirectories found");
		trans.stl().info(CommandUtils.currentTime() + ": Scanning Subdirectories");
		Collection<Path> files;
		for (File f : subDirectories) {
			trans.stl().info(CommandUtils.currentTime() + ": Scanning directory : " + f.getName() + " with extension " + Arrays.asList(fileFilter));
			// Non-recursive listing by extension. The parallel stream lets the size-check sleeps
			// of different files overlap instead of adding up. Files renamed to ".progress" by
			// earlier processors no longer match the filter.
			files = FileUtils.listFiles(f, fileFilter, false).stream().map(File::toPath).parallel().filter(x -> isSameLastUpdateTime(x, timeSinceLastUpdate, trans.stl()))
			        .filter(x -> isSameFileSize(x, sizeCheckInterval, trans.stl())).collect(Collectors.toList());
			trans.stl().info(CommandUtils.currentTime() + ": " + files.size() + " Files found");
			if (files == null || files.size() == 0) {
				trans.stl().info(CommandUtils.currentTime() + ": No Files Found, nothing to do!");
				continue;
			}
			for (Path file : files) {
				// break skips only the remaining files of this directory. Later directories are
				// still scanned and checked against the same limit, and the skipped files keep
				// their extension, so the next scan finds them again.
				if (submissionExecutorService.getScheduledTasksSize() > maxScheduledTasks) {
					trans.stl().info(CommandUtils.currentTime() + ": Executor is busy, Maximum number of jobs, " + maxScheduledTasks + ", reached!");
					trans.stl().info(CommandUtils.currentTime() + ": Adding the file during the next scan...");
					break;
				}
				// Creating the processor renames the file right here on the scanning thread. Only
				// its execute runs later on the file pool.
				if (configuration.getScanMode() == ScanMode.FILENAME) {
					trans.stl().info(CommandUtils.currentTime() + ": Adding the File processor to the executor");
					fileExecutorService.execute(new FileNameModeProcessor(file.toFile(), submissionExecutorService, configuration, assertionCache));
				} else if (configuration.getScanMode() == ScanMode.METAFILE) {
					trans.stl().info(CommandUtils.currentTime() + ": Adding the File processor to the executor");
					fileExecutorService.execute(new MetaFileModeProcessor(file.toFile(), submissionExecutorService, configuration, assertionCache));
				}
			}
		}
		trans.stl().info(CommandUtils.currentTime() + ": All Files Have been processed");
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Check that the last update time hasn't changed recently
	 * 
	 * @param file
	 *            the file
	 * @param timeSinceLastUpdate
	 *            the timeSinceLastUpdate (0 turns this filter off)
	 * @param log
	 *            the log
	 * @return true if the last update time hasn't changed recently
	 */
	private static boolean isSameLastUpdateTime(Path file, int timeSinceLastUpdate, STL log) {
		boolean ret = true;
		// A value of 0 or less disables the check. For example, with 30000 ms, a file modified 10
		// s ago gives 10000 < 30000 and is skipped.
		if (timeSinceLastUpdate > 0) {
			try {
				long lastUpdateTime = Files.getLastModifiedTime(file).toMillis();
				if (System.currentTimeMillis() - lastUpdateTime < timeSinceLastUpdate) {
					log.info(CommandUtils.currentTime() + ": File " + file.getFileName() + " changed recently, skip!");
					ret = false;
				}
			} catch (IOException e) {
				// Unreadable metadata also skips the file, so a later scan tries it again.
				log.warn(CommandUtils.currentTime() + ": Metatadata of File " + file.getFileName() + " could not be read, skip!", e);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Check that the size hasn't changed in between two reads
	 * 
	 * @param file
	 *            the file
	 * @param checkInterval
	 *            the check interval (0 turns this filter off)
	 * @param log
	 *            the log
	 * @return true if the size hasn't changed in between two reads
	 */
	private static boolean isSameFileSize(Path file, int checkInterval, STL log) {
		boolean ret = true;
		// Reads the size, sleeps checkInterval ms and reads it again. Any difference means the
		// file is still being written. Any exception, including an interrupted sleep, skips the
		// file.
		if (checkInterval > 0) {
			try {
				long previousSize = Files.size(file);
				Thread.sleep(checkInterval);
				long currentSize = Files.size(file);
				if (previousSize != currentSize) {
					log.info(CommandUtils.currentTime() + ": File " + file.getFileName() + " changed recently, skip!");
					ret = false;
				}
			} catch (Exception e) {
				log.warn(CommandUtils.currentTime() + ": Size of File " + file.getFileName() + " could not be read, skip!", e);
				ret = false;
			}
		}
		return ret;
	}
}
