/*
 * Asks a DICOM archive to send one study to a destination AE title by issuing a Study Root C-MOVE.
 * moveStudy checks its inputs, builds a STUDY-level identifier, works out the move and called AE
 * titles, opens an association, runs the move and treats any final status other than 0 as failure.
 * Each failure is raised as an SException carrying a specific mass-scan error code, and the
 * association is closed in a finally block. main is a standalone runner that builds an endpoint by
 * hand and moves a single study.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.DicomArchiveConfiguration;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.susi.dcm.client.BaseScu;
import com.lanbelor.susi.dcm.client.MoveScu;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.util.HashMap;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Status;

/**
 * Util to move a given Study to the pre configured AET from a pre configured AET.
 */
public class DicomStudyMover {

  /**
   * Supplies the server endpoint plus optional move and called AE titles that take precedence over
   * the endpoint's own.
   */
  private DicomArchiveConfiguration dicomArchiveConfiguration = null;

  public DicomStudyMover(DicomArchiveConfiguration dicomArchiveConfiguration) {
    this.dicomArchiveConfiguration = dicomArchiveConfiguration;
  }

  /**
   * The organization argument is not used by this method; stl receives the progress lines.
   */
  public void moveStudy(String studyUid, String organization, STLSoap stl) throws SException {
    if (studyUid == null) {
      throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_CREATE_CMOVE, "Study UID is NULL!", null, null);
    }
    if (this.dicomArchiveConfiguration == null) {
      throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_CREATE_CMOVE, "Dicom Archive Configuration is NULL!", null, null);
    }

    // Study Root Query/Retrieve Information Model - MOVE
    MoveScu scu = new MoveScu("1.2.840.10008.5.1.4.1.2.2.2", null, stl);
    try {

      stl.info(CommandUtils.currentTime() + ": Creationg DataSet");

      // The identifier carries only the retrieve level and the study UID, so the whole study is
      // requested.
      Dataset dataset = BaseScu.getDicomObjectFac().newDataset();
      // (0008,0052) Query/Retrieve Level
      dataset.putCS(524370, "STUDY");
      // (0020,000D) Study Instance UID
      dataset.putUI(2097165, studyUid);

      DcmEndpointImpl dcmEndpoint = this.dicomArchiveConfiguration.getServerEndpoint();
      String moveAET = dcmEndpoint.getMoveAET();
      String calledAET = dcmEndpoint.getCalledAET();
      // A non-null AE title in the configuration overrides the endpoint's value; the calling AE
      // title always comes from the endpoint.
      if (this.dicomArchiveConfiguration.getMoveAET() != null) {
        moveAET = this.dicomArchiveConfiguration.getMoveAET();
      }
      if (this.dicomArchiveConfiguration.getCalledAET() != null) {
        calledAET = this.dicomArchiveConfiguration.getCalledAET();
      }
      stl.info(CommandUtils.currentTime() + ": Opening Association to " + dcmEndpoint.host() + ":" + dcmEndpoint.port());
      stl.info(CommandUtils.currentTime() + ": callingAET: " + dcmEndpoint.getCallingAET());
      stl.info(CommandUtils.currentTime() + ": moveAET: " + moveAET);
      stl.info(CommandUtils.currentTime() + ": calledAET: " + calledAET);

      try {
        // Any failure while opening is rethrown as MSC_UNABLE_TO_OPEN_DICOM_ASSOCIATION, and the
        // finally block still calls closeAssoc.
        scu.openAssoc(dcmEndpoint, calledAET, dcmEndpoint.getCallingAET(), stl);
      } catch (Exception e) {
        throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_OPEN_DICOM_ASSOCIATION, "Can not open Dicom Association", "DicomStudyMover", e);
      }

      // 0xFF00: Pending
      int status = 65280;
      stl.info(CommandUtils.currentTime() + ": Triggering CMOVE on Study, " + studyUid + ", for AET, " + moveAET);
      try {
        // doMove returns the final C-MOVE status; an exception here is reported as
        // MSC_UNABLE_TO_PERFORM_CMOVE instead of a status failure.
        status = scu.doMove(dataset, moveAET);
      } catch (Exception e) {
        throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_PERFORM_CMOVE, "Can not move Study", "DicomStudyMover", e);
      }

      String dicomStatus = Status.toString(status);
      stl.info(CommandUtils.currentTime() + ": CMOVE ended with Status: " + dicomStatus);
      // 0x0000: Success
      if (status != 0) {
        // Any non-zero status, warnings included, is thrown as MSC_DICOM_CMOVE_FAILED, with the
        // text from Status.toString in the message.
        throw new SException(SExceptionInfoMassScan.MSC_DICOM_CMOVE_FAILED, "CMOVE Failed with Status: " + dicomStatus, "DicomStudyMover");
      }
    } finally {
      // Runs on success and on every exception after the MoveScu is created.
      scu.closeAssoc();
    }
  }

  /**
   * Runs outside the service: it routes sockets through a SOCKS proxy set in system properties and
   * fills the endpoint from an attribute map.
   */
  public static void main(String[] args) {
    try {
      System.getProperties().put("socksProxyHost", "localhost");
      System.getProperties().put("socksProxyPort", "9999");
      DicomArchiveConfiguration dicomArchiveConfiguration = new DicomArchiveConfiguration();
      DcmEndpointImpl serverEndpoint = new DcmEndpointImpl();

      HashMap<String, String> attributes = new HashMap<>();
      attributes.put("calledAET", "ARCHIVE_AET");
      attributes.put("callingAET", "MIGRATION_AET");
      attributes.put("moveAET", "MOVE_DEST_AET");
      attributes.put("host", "10.194.8.196");
      attributes.put("port", "11106");
      attributes.put("acTimeout", "60000");
      serverEndpoint.setAttributes(attributes);
      // afterInitCS is called after setAttributes so the endpoint can read the map before it is
      // used.
      serverEndpoint.afterInitCS();
      dicomArchiveConfiguration.setServerEndpoint(serverEndpoint);

      DicomStudyMover mover = new DicomStudyMover(dicomArchiveConfiguration);
      mover.moveStudy("1.3.6.1.4.1.9784.10.2.18.0.4907240", null, new STLSoapSysOut());

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The JVM exits with code 0 even when the move failed; the error only shows in the printed
      // stack trace.
      System.exit(0);
    }

  }

}
