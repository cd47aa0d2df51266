package com.lanbelor.exchange.in.xdm.dicom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.data.SpecificCharacterSet;

/**
 * Handler to change the Retrieve Application Entity Title of the 
 * referenced series in a Key Object Selection document.
 *
 */
public class KeyObjectAETitleChanger {
	
	/**
	 * changes the AE title of a Key Object Selection file (DICOM)
	 * @param kos the Key Object Selection DICOM object
	 * @param ae_title the new value
	 * @return <code>File</code>, the changed KOS object
	 */
	public File changeAETitle (final File kos,
							   final String ae_title) {
		// The file is parsed only up to the pixel data tag, so anything from that tag on is not
		// part of the written copy.
		return changeAETitle (read (kos),
							  ae_title);
	}
	
	/**
	 * changes the AE title of a Key Object Selection dataset (DICOM)
	 * @param kos the Key Object Selection DICOM object
	 * @param ae_title the new value
	 * @return <code>File</code>, the changed KOS object
	 */
	public File changeAETitle (final Dataset kos,
							   final String ae_title) {
		// A new temporary file on every call; it is removed only at JVM exit.
		File tmp_kos;
		try {
			tmp_kos = File.createTempFile ("tmp_kos", null);
		} catch (IOException e) {
			throw new RuntimeException (e);
		}
		tmp_kos.deleteOnExit();
		
		// The dataset is changed in place before writing, so the caller's dataset also carries the
		// new AE title.
		change (kos,
				ae_title);
		write (kos,
			   tmp_kos);
		
		return tmp_kos;
	}
	
	private Dataset change (final Dataset kos,
							final String ae_title) {
		// CurrentRequestedProcedureEvidenceSequence (0x0040a375) SQ "Current Requested Procedure Evidence" (6) Item [0] 
		DcmElement crpe_seq = kos.get (0x0040a375);
		if (crpe_seq != null) {
			SpecificCharacterSet scs = kos.getSpecificCharacterSet();
			// vm gives the number of items in the sequence.
			for (int i=0; i<crpe_seq.vm (scs); ++i) {
				Dataset current_requested_procedure_evidence = crpe_seq.getItem (i);
				// ReferencedSeriesSequence (0x00081115) SQ "Referenced Series" (3) Item [0] 
				DcmElement rs_seq = current_requested_procedure_evidence.get(0x00081115);
				for (int x=0; x<rs_seq.vm (scs); ++x) {
					Dataset referenced_series = rs_seq.getItem (x);
					// RetrieveAETitle (0x00080054)
					if (referenced_series.getString (0x00080054) != null) {
						referenced_series.putAE (0x00080054, ae_title);
					}
				}
				
			}
		}
		return kos;
	}
	
	private Dataset read (final File dicomdir) {
		DcmObjectFactory dof = DcmObjectFactory.getInstance();
		Dataset ds = dof.newDataset();
	    // On a read failure the trace is printed and an unchecked exception is thrown.
	    FileInputStream fin = null;
	    try {
	        fin = new FileInputStream (dicomdir);
	        // stop reading at the pixel data (0x7fe00010)
	        ds.readFile (fin,
	        			 FileFormat.DICOM_FILE,
	        			 0x7fe00010);
	        fin.close();
	        fin = null;
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw new RuntimeException (e);
	    } finally {
	        if (fin != null) {
	            try { fin.close(); } catch (IOException e) { }
	        }
	    }
	    return ds;
	}
	
	private void write (final Dataset ds,
						final File tmp_kos) {
		DcmObjectFactory dof = DcmObjectFactory.getInstance();
        // The meta header is rebuilt as Explicit VR Little Endian, and the body is encoded from
        // that same UID, so header and body always agree.
        BufferedOutputStream bos = null;
        try {
        	// Explicit VR Little Endian
        	ds.setFileMetaInfo (dof.newFileMetaInfo (ds,
        											 "1.2.840.10008.1.2.1"));
            bos = new BufferedOutputStream (new FileOutputStream (tmp_kos));
            ds.writeFile (bos,
            		      DcmEncodeParam.valueOf (ds.getFileMetaInfo().getTransferSyntaxUID()));
            bos.close();
            bos = null;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	throw new RuntimeException (ex);
        } finally {
        	if (bos != null) {
        		try { bos.close(); } catch (IOException e) { }
        	}
        }
	}
}
