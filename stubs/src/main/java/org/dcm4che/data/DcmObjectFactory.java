/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

/**
 * Creates data sets and file meta information.
 */
public class DcmObjectFactory {

	/** The Implementation Class UID this stand-in writes (a UUID derived OID). */
	public static final String IMPLEMENTATION_CLASS_UID = "2.25.107051126309203261440936961102085440525";

	private static final DcmObjectFactory INSTANCE = new DcmObjectFactory();

	public static DcmObjectFactory getInstance() {
		return INSTANCE;
	}

	public Dataset newDataset() {
		return new Dataset();
	}

	/**
	 * File meta information for the data set: its SOP Class and Instance UID (0008,0016 and
	 * 0008,0018) and the given transfer syntax.
	 */
	public FileMetaInfo newFileMetaInfo(Dataset ds, String tsuid) {
		FileMetaInfo fmi = new FileMetaInfo();
		fmi.elements.put(0x00020001, new DcmElement(0x00020001, "OB", new byte[] {0, 1}));
		fmi.putUI(0x00020002, ds.getString(0x00080016) != null ? ds.getString(0x00080016) : "");
		fmi.putUI(0x00020003, ds.getString(0x00080018) != null ? ds.getString(0x00080018) : "");
		fmi.putUI(0x00020010, tsuid);
		fmi.putUI(0x00020012, IMPLEMENTATION_CLASS_UID);
		return fmi;
	}
}
