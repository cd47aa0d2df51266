/*
 * Parses DICOM data from a file or stream into a dcm4che Dataset, optionally stopping before the
 * pixel data. It also dumps datasets as text for logging and turns a dataset that references
 * studies, series and instances through nested sequences into a JSON ImagingManifest. All read
 * overloads funnel into _readDataSet, which detects the file format and parses into a fresh
 * dataset through that dataset's handler. Only the File overload opens and closes its own stream.
 * The two parser factories and the dump options are static and are filled once when the class
 * loads.
 */
package com.lanbelor.susi.dcm.srv.util;

import com.google.common.hash.Hashing;
import com.lanbelor.json.JSONObject;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.DcmParser;
import org.dcm4che.data.DcmParserFactory;
import org.dcm4che.data.FileFormat;
import org.joda.time.DateTime;

public class DatasetReader { 

	
	private static final DcmParserFactory pFact = DcmParserFactory.getInstance();
	private static final DcmObjectFactory oFact = DcmObjectFactory.getInstance();
	

	public DatasetReader() {
		super();
	}
	/**
	 * Chooses the stop tag: -1 when pixel data is wanted, otherwise the Pixel Data tag, so that
	 * element and what follows it are not read.
	 */
	public Dataset readDataSet(File file, boolean readPixelData) throws Exception {
		if( readPixelData ) {
			return readDataSet(file, -1);
		} 
		return readDataSet(file, 2145386512); // stop at (7FE0,0010) Pixel Data
	}

	/**
	 * Same choice as the File overload, but the caller owns the stream and must close it.
	 */
	public Dataset readDataSet(InputStream in, boolean readPixelData) throws Exception {
		if( readPixelData ) {
			return readDataSet(in, -1);
		} 
		return readDataSet(in, 2145386512); // stop at (7FE0,0010) Pixel Data
	}

	/**
	 * The buffered stream belongs to this method. The finally block closes it whether parsing
	 * returns or throws, and a close failure is only printed, so it cannot replace the parse
	 * result or exception.
	 */
	public Dataset readDataSet(File file, int stopTag) throws Exception {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			//--- read metaInformation and dataset in that stream
			return _readDataSet(in, stopTag);
		} finally {
			if ( in != null ) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public Dataset readDataSet(InputStream in, int stopTag) throws Exception {
		return _readDataSet(in, stopTag);
	}

	/**
	 * Extraction of metaInfo and dataSet happens as one step. 
	 * Reason is that DcmParser.parseDcmFile(FileFormat fileFormat, int stopTag) 
	 * requires 2 parameter :
	 *    fileFormat :  should extract metaInfo, but
	 *    stopTag    :  to lay where no more data should be read in stream 
	 */
	private Dataset _readDataSet(InputStream in, int stopTag) throws Exception {
		DcmParser parser = null;
		Dataset ds = null;
		
		parser = pFact.newDcmParser(in);
		// A null format means the stream start was not recognised as a supported DICOM encoding,
		// and control falls through to the exception below.
		FileFormat format = parser.detectFileFormat();
		if ( format != null ) {
			ds = oFact.newDataset();
			// The handler must be set before parseDcmFile so that the parse events fill ds.
			parser.setDcmHandler(ds.getDcmHandler());
			parser.parseDcmFile(format, stopTag);
			return ds;
		}
		
		throw new Exception("_readDataSet: WRONG FileFormat !!  parser.detectFileFormat() >"
				+ format);
	}
	/**
	 * Options passed unchanged to every dumpDataset call; they are not modified after the static
	 * block.
	 */
	private static final Map dumpParam = new HashMap();
	static {
		dumpParam.put("maxlen", "1024");
		dumpParam.put("vallen", "1024");
		dumpParam.put("prefix", "");
	}
	/**
	 * Returns the dump text. For a null dataset the buffer holds a fixed notice, and if dumping
	 * throws, the error is logged and whatever was written so far is returned instead of the
	 * exception.
	 */
	public static StringBuffer dsDump(Dataset ds, STL stl) {
		StringWriter writer = new StringWriter();

		try {
			if ( ds != null ) {
				ds.dumpDataset(new PrintWriter(writer), dumpParam);
			} else {
				writer.write("null dataset received");
			}
		} catch (Exception e) {
			stl.error("error creating dataset log :" + e.getMessage(), e);
		}

		return writer.getBuffer();
	}



	/**
	 * Walks the evidence sequence three levels deep. Each study item becomes a study entry, each
	 * of its series items a series entry under it, and each referenced SOP item an instance entry
	 * under that series, all added with append in sequence order.
	 */
	public static JSONObject kosToJsonImagingManifest(Dataset kos, boolean useContentDate, STL stl) throws Exception {
		
		System.out.println(DatasetReader.dsDump(kos, stl));
		String charSet = kos.getString(524293);      // (0008,0005) Specific Character Set
		String sopClassUid = kos.getString(524310);  // (0008,0016) SOP Class UID
		String sopInstUid = kos.getString(524312);   // (0008,0018) SOP Instance UID
		stl.debug("start to handle KOS with charSet :"  + charSet + ", sopClassUid :" + sopClassUid + " and sopInstUid :" + sopInstUid);
		
		JSONObject json = new JSONObject();
		json.put("resourceType", "ImagingManifest");
		json.put("description", kos.getString(528432)); // (0008,1030) Study Description
		JSONObject identifier = new JSONObject();
		identifier.put("value", sopInstUid);
		json.put("id", sopInstUid);
		json.put("identifier", identifier);
		
		Date date = null;
		// useContentDate picks which date/time pair becomes authoringTime.
		if( useContentDate ) {
			date = kos.getDateTime(524323, 524339); // (0008,0023) Content Date, (0008,0033) Content Time
		} else {
			date = kos.getDateTime(524320, 524336); // (0008,0020) Study Date, (0008,0030) Study Time
		}
		
		// Joda treats a null instant as the current time, so a missing date yields the moment of
		// conversion.
		json.put("authoringTime", new DateTime(date).toString()); // Joda DateTime gives an ISO 8601 string
		
		DcmElement rqProcEvidSeq = kos.get(4236149); // (0040,A375) Current Requested Procedure Evidence Sequence
		int n = rqProcEvidSeq.countItems();
		for ( int i = 0 ; i < n ; i++ ) {
			
			Dataset refStudyItem = rqProcEvidSeq.getItem(i);
			String study = refStudyItem.getString(2097165); // (0020,000D) Study Instance UID
			
			JSONObject jStudy = new JSONObject();
			jStudy.put("uid", study);
			json.append("study",jStudy);
			
			DcmElement refSerSeq = refStudyItem.get(528661); // (0008,1115) Referenced Series Sequence
			int m = refSerSeq.countItems();
			for ( int j = 0 ; j < m ; j++ ) {
				Dataset refSer = refSerSeq.getItem(j);

				String series = refSer.getString(2097166); // (0020,000E) Series Instance UID

				JSONObject jSeries = new JSONObject();
				jSeries.put("uid", series);
				jStudy.append("series",jSeries);
	
				DcmElement srcRefSOPSeq = refSer.get(528793); // (0008,1199) Referenced SOP Sequence
				int l = srcRefSOPSeq.countItems();
				for ( int k = 0 ; k < l ; k++ ) {
					Dataset srcRefSOP = srcRefSOPSeq.getItem(k);

					String iuid = srcRefSOP.getString(528725); // (0008,1155) Referenced SOP Instance UID
					String cUid = srcRefSOP.getString(528720); // (0008,1150) Referenced SOP Class UID

					JSONObject jInstanz = new JSONObject();
					jInstanz.put("sopClass", cUid);
					jInstanz.put("uid", iuid);
					jSeries.append("instance",jInstanz);

				    stl.debug("KOS Instanz for study :" + study + ", series :" + series + ", sopInstUid :" + iuid + ", cUid :" +  cUid);
				}
			}
		}
		
		// The hash covers the JSON as serialized at this point, before the hash field exists, with
		// bytes in the platform default charset; any change to the fields above changes it.
		json.put("hash",Hashing.sha256().hashBytes(json.toString().getBytes()).toString());
		
		return json;
	}


}
