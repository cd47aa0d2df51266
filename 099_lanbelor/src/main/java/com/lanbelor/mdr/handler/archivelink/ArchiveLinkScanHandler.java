/*
 * Scans a working directory on each daemon run for XML metadata files, held in one subdirectory
 * per organization, and queues an ArchiveLinkOrderProcessor task for each file it prepares.
 * classLoaded must run first. It builds the ArchiveLinkScanConfiguration, the assertion cache and
 * the thread pools from handler attributes and resources, and these are shared by every task.
 * execute then reads each file and either moves it whole into a processing folder (the re-run
 * case) or uses processItem to write each update element to its own file there. A file that fails
 * is renamed to .err beside where it was found.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.mdr.concurrent.CustomThreadPoolExecutor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.PatientCheckerConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.XdsMetadataConfiguration;
import com.lanbelor.mdr.handler.massscan.patient.PatientDatabank;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.translog.soap.STLFacSoap;
import com.lanbelor.mdr.handler.massscan.AssertionCache;
import com.lanbelor.mdr.handler.massscan.AssertionIssuerConfiguration;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArchiveLinkScanHandler extends SusiHandlerExecutionCallBack<DaemonTransactionInstance>
{
    /**
     * Used to build the processing directory path from the base directory and the organization
     * name.
     */
    private static String FILE_SEPARATOR = FileSystems.getDefault().getSeparator();
    /**
     * Comma-separated default. classLoaded splits it on plain commas without trimming, so any
     * spaces stay part of the names.
     */
    private static final String DEFAULT_CSV_REQUIRED_ATTRIBUTES = "documentType,organization,patientId,user,filePath";

    private ArchiveLinkScanConfiguration configuration;

    private CustomThreadPoolExecutor fileExecutorService = null;
    private CustomThreadPoolExecutor submissionExecutorService = null;

    private AssertionCache assertionCache = null;

    /**
     * Limit on scheduled submission tasks above which a scan stops taking files from the current
     * subdirectory. classLoaded replaces it with the maxScheduledTasks attribute.
     */
    private int maxScheduledTasks = 10;
    /**
     * Single-element extension array for FileUtils.listFiles, given without a leading dot.
     */
    private String[] fileFilter = null;

    public ArchiveLinkScanHandler()
    {
        super();
    }

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        try
        {
            // Both directories are created if absent, so a fresh installation needs no manual
            // setup.
            File workingDirectory = new File(handler().getAttrValNotNull("workingDirectory"));
            if(!workingDirectory.exists())
                workingDirectory.mkdirs();
            File targetDirectory = new File(handler().getAttrValNotNull("targetDirectory"));
            if(!targetDirectory.exists())
                targetDirectory.mkdirs();
            configuration = new ArchiveLinkScanConfiguration();
            configuration.setWorkingDirectory(workingDirectory);
            PatientCheckerConfiguration patientCheckConfiguration = new PatientCheckerConfiguration();
            patientCheckConfiguration.parse(handler().filter().resource("patientCheckConfiguration"));
            configuration.setPatientDatabank(new PatientDatabank(patientCheckConfiguration));
            SusiResource issuerCfgResource = (SusiResource) handler().filter().resolveHierarchical("assertionIssuerConfiguration");
            AssertionIssuerConfiguration assertionIssuerConfiguration = new AssertionIssuerConfiguration();
            assertionIssuerConfiguration.parse(issuerCfgResource);
            assertionCache = new AssertionCache(assertionIssuerConfiguration);
            // Defaults to "xml", so only files ending in .xml are picked up unless the attribute
            // says otherwise.
            fileFilter = new String[]{handler().getAttrVal("metaFileExtension", "xml")};
            configuration.setCsvRequiredAttributes(Arrays.asList(handler().getAttrVal("csvRequiredAttributes", DEFAULT_CSV_REQUIRED_ATTRIBUTES).split(",")));
            configuration.setRegistryEndpoint((WSE) handler().filter().resource("xdsRegistry"));
            SusiResource csvToXdsMappingConfigurationResource = handler().filter().resource("csvToXdsMappingConfiguration", true);
            XdsMetadataConfiguration csvToXdsMappingConfiguration = new XdsMetadataConfiguration();
            csvToXdsMappingConfiguration.parse(csvToXdsMappingConfigurationResource);
            SusiResource organizationMapping = csvToXdsMappingConfigurationResource.filter().resource("organizationMapping", true);
            // Only SusiResource children are kept; other child types under organizationMapping are
            // ignored.
            List<SusiResource> organizations = organizationMapping.getChilds().stream().filter(SusiResource.class::isInstance).map(SusiResource.class::cast).collect(Collectors.toList());
            for(SusiResource organizationResource : organizations)
            {
                OrganizationConfiguration organizationConfiguration = new OrganizationConfiguration();
                organizationConfiguration.parse(organizationResource);
                // Keyed by the organization's key, so a later entry with the same key replaces an
                // earlier one.
                csvToXdsMappingConfiguration.getOrganizationConfigurationMapping().put(organizationConfiguration.getKey(), organizationConfiguration);
            }
            configuration.setCsvToXdsMappingConfiguration(csvToXdsMappingConfiguration);
            configuration.setDeleteOldVersionOnUpdate(handler().getAttrValBool("deleteOldVersionOnUpdate", true));


            // A repeated load replaces both pools, and the earlier ones are shut down first rather
            // than simply dropped.
            if (fileExecutorService != null) {
                fileExecutorService.shutdown();
            }
            // Integer.parseInt throws on a non-numeric attribute, and the catch below turns that
            // into a CodeSystemException like any other configuration error.
            int threadNumber = Integer.parseInt(handler().getAttrVal("threadNumber", "3"));
            int queueSize = Integer.parseInt(handler().getAttrVal("queueSize", "-1"));
            maxScheduledTasks = Integer.parseInt(handler().getAttrVal("maxScheduledTasks", "10"));
            fileExecutorService = new CustomThreadPoolExecutor(this.getName(), threadNumber, queueSize);

            if (submissionExecutorService != null) {
                submissionExecutorService.shutdown();
            }
            submissionExecutorService = new CustomThreadPoolExecutor(this.getName(), threadNumber, queueSize);
        }catch (Exception ex)
        {
            throw new CodeSystemException("Configuration could not be loaded!", ex);
        }
    }

    @Override
    public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException {
        // The STL factory is built once, from the first transaction's logging context, and stays
        // in the shared configuration for later runs and tasks.
        if(configuration.getStlFactory() == null)
            configuration.setStlFactory(new STLFacSoap(trans.stl().getType(), trans.stl().getDevice(), trans.stl().getActor(), trans.stl().getActorInstance(), null, trans.stl().getCurrentThreadPolicy()));

        trans.stl().info(CommandUtils.currentTime() +  ": Scanning the working directory for Documents");
        // Only direct subdirectories are scanned, so files lying in the working directory itself
        // are never processed. listFiles returns null if the directory cannot be read.
        File[] subDirectories = configuration.getWorkingDirectory().listFiles(File::isDirectory);
        if(subDirectories == null || subDirectories.length == 0)
        {
            trans.stl().info(CommandUtils.currentTime() + ": No Subdirectories found, do nothing!");
            return HandlerTerminationCondition.CONTINUE;
        }

        trans.stl().info(CommandUtils.currentTime() + ": " + subDirectories.length + " Subdirectories found");
        trans.stl().info(CommandUtils.currentTime() + ": Scanning Subdirectories");
        for(File f : subDirectories)
        {
            trans.stl().info(CommandUtils.currentTime() + ": Scanning directory : " + f.getName() + " with extension " + Arrays.asList(fileFilter));
            // The false argument keeps the listing non-recursive, so nested folders inside an
            // organization directory are not searched.
            Collection<File> files = FileUtils.listFiles(f, fileFilter, false);
            trans.stl().info(CommandUtils.currentTime() + ": " + files.size() + " Files found");
            for(File file : files)
            {
                // The test is strict and made before each file. With the default of 10, a file is
                // still accepted when 10 tasks are scheduled, and a split file can add many tasks
                // at once. The break leaves only this subdirectory, and its remaining files wait
                // for a later run.
                if(submissionExecutorService.getScheduledTasksSize() > maxScheduledTasks)
                {
                    trans.stl().info(CommandUtils.currentTime() + ": Executor is busy, Maximum number of jobs, " + maxScheduledTasks + ", reached!");
                    trans.stl().info(CommandUtils.currentTime() + ": Adding the file during the next scan...");
                    break;
                }else
                {
                    trans.stl().info(CommandUtils.currentTime() + ": Reading FIPS document from file: " + file.getAbsolutePath());
                    try
                    {
                        Document fipsDocument = new XmlReader().read(file);
                        NodeList nodes = fipsDocument.getDocumentElement().getElementsByTagName("update");
                        String orgDirectory = file.getParentFile().getName();
                        // Three levels up from the file is the parent of the working directory.
                        // For example, work/orgA/batch.xml under base dir B gives the target
                        // B/processing/orgA.
                        String baseDirectory = file.getParentFile().getParentFile().getParentFile().getAbsolutePath();
                        File targetDirectory = new File(baseDirectory + FILE_SEPARATOR + "processing" + FILE_SEPARATOR + orgDirectory );
                        if(!targetDirectory.exists())
                            targetDirectory.mkdirs();

                        // A single update that already carries a processing step is resubmitted as it is
                        if(nodes.getLength() == 1 && ((Element)nodes.item(0)).hasAttribute("currentUpdateStep"))
                        {
                            trans.stl().info(CommandUtils.currentTime() + ": A Re-run case detected, moving the file to target directory");
                            File targetFile = new File(targetDirectory, file.getName());
                            // REPLACE_EXISTING overwrites a same-named file already waiting in the
                            // processing folder.
                            Files.move(file.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            submissionExecutorService.execute(new ArchiveLinkOrderProcessor(targetFile, submissionExecutorService, configuration, assertionCache));
                        }
                        else
                        {
                            trans.stl().info(CommandUtils.currentTime() + ": Target Directory: " + targetDirectory);
                            for(int i = 0; i < nodes.getLength(); i++)
                            {
                                // Each update element becomes a separate file, and each file gets
                                // its own processor task.
                                File itemFile = processItem((Element)nodes.item(i), file.getName(), targetDirectory);
                                trans.stl().info(CommandUtils.currentTime() + ": A new File created: " + itemFile.getAbsolutePath());
                                submissionExecutorService.execute(new ArchiveLinkOrderProcessor(itemFile, submissionExecutorService, configuration, assertionCache));
                            }
                            // The source file is deleted only after every item has been written
                            // and queued. A file with no update elements queues nothing and is
                            // still deleted.
                            Files.deleteIfExists(file.toPath());
                        }
                    }catch (Exception ex)
                    {
                        // A failure partway through splitting leaves the items already queued
                        // running while the source file is renamed.
                        trans.stl().error(CommandUtils.currentTime() + ": Unable to process file: " + file.getAbsolutePath(), ex);
                        // For example, orgA/batch.xml becomes orgA/batch.err.
                        String filename = FilenameUtils.removeExtension(file.getAbsolutePath()) + ".err";

                        try
                        {
                            Files.move(file.toPath(), Paths.get(filename), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e)
                        {
                            trans.stl().error(CommandUtils.currentTime() + ": Unable to move file: " + file.getAbsolutePath(), e);
                        }
                    }
                }

            }
        }
        trans.stl().info(CommandUtils.currentTime() + ": All Files Have been processed");
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Wraps a copy of one update element in an updateAttributes root and writes it as a standalone
     * document. The file name is built from the source name and the element's searchValues text.
     */
    private static File processItem(Element item, String originalFile, File targetDirectory) throws Exception
    {
        String uniqueId = XmlInspector.getContentByElementName(item, "searchValues");

        Element rootElement =  item.getOwnerDocument().createElement("updateAttributes");
        rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        // The xsi prefix is declared with a plain attribute, and the schema location is then set
        // in that namespace so serialization can bind the prefix.
        rootElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation", "UpdateAttributes.xsd");
        // A deep clone is appended so that appendChild does not pull the original element out of
        // the source document. This keeps the caller's update list intact.
        Element itemElement = (Element)item.cloneNode(true);
        rootElement.appendChild(itemElement);
        Document itemDocument = XmlCreator.convertDocument(rootElement);
        XmlSerializer serializer = new XmlSerializer();
        String extension = FilenameUtils.getExtension(originalFile);
        String baseFileName = FilenameUtils.removeExtension(originalFile);
        // For example, source batch.xml with searchValues 4711 gives batch_4711.xml.
        File itemFile = new File(targetDirectory, baseFileName + "_" + uniqueId + "." + extension);
        // Canonical paths are compared, so searchValues text that resolves outside
        // targetDirectory, for example through .. segments, is rejected. In execute the
        // IOException sends the source file down the .err path.
        if(!itemFile.getCanonicalFile().toPath().startsWith(targetDirectory.getCanonicalFile().toPath()))
            throw new IOException("Item file is outside of the target directory: " + itemFile.getPath());
        serializer.serialize(itemDocument, itemFile);
        return itemFile;
    }

    /**
     * Standalone run that splits a fixed file into a fixed folder and prints each item path. It is
     * not called by execute.
     */
    public static void main(String[] args)
    {
        try
        {
            File targetFile = new File("/usr/local/jboss_work/data/ArchiveLink/processing");
            File fipsFile = new File("/usr/local/jboss_work/data/ArchiveLink/testdoc.fips");
            Document fipsDocument = new XmlReader().read(fipsFile);
            NodeList nodes = fipsDocument.getDocumentElement().getElementsByTagName("update");
            List<Element> items = new ArrayList<>();
            for(int i = 0; i < nodes.getLength(); i++)
            {
                Element item = (Element)nodes.item(i);
                items.add(item);
            }
            for(Element item : items)
            {
                System.out.println(nodes.getLength());
                File itemFile = processItem(item, fipsFile.getName(), targetFile);
                System.out.println(itemFile.getAbsolutePath());
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
