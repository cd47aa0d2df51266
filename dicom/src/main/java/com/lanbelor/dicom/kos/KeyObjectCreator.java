/*
 * Builds a Key Object Selection data set from a KeyObjectCreationData in one pass and returns it
 * without writing it anywhere. create copies the patient and study attributes of the first
 * selected data set and gives the document fresh UIDs from newUID. It then fills the evidence tree
 * by grouping the selections by study and series, and fills the content list with optional
 * observer and description items followed by one image reference per selection. putSopRef and
 * putCode write the reference and code items that both parts share, and KeyObjectParser reads the
 * evidence part back.
 */
package com.lanbelor.dicom.kos;

import com.lanbelor.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.dicom.kos.dataobject.KeyObjectCreationData;
import com.lanbelor.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.dicom.kos.dataobject.SelectedDataset;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;

/**
 * Creates a Key Object Selection Document (PS3.3 A.35.4, template TID 2010) that references the
 * selected instances: patient and study from the first selected data set, a new series and instance,
 * the document title, the evidence (study / series with retrieve AE title and modality / instances with their instance numbers)
 * and the content (observer, description, one IMAGE item per instance).
 */
public class KeyObjectCreator {

	/**
	 * KeyObjectParser rejects any data set whose SOP class, read from 0x00080016, differs from
	 * this value, and create writes this value there.
	 */
	public static final String KOS_SOP_CLASS_UID = "1.2.840.10008.5.1.4.1.1.88.59";

	/** The attributes copied from the first selected data set (patient and study). */
	private static final int[] COPIED = {0x00080005, 0x00080020, 0x00080030, 0x00080050, 0x00080090, 0x00081030, 0x00100010, 0x00100020,
			0x00100021, 0x00100030, 0x00100040, 0x0020000D, 0x00200010};

	/**
	 * Needs at least one selection and a non-null information with a title, since putCode reads
	 * the title's fields.
	 */
	public Dataset create(KeyObjectCreationData data) {
		SelectedDataset[] selected = data.getSelectedDatasets();
		if (selected == null || selected.length == 0) {
			throw new IllegalArgumentException("no selected data sets");
		}
		KeyObjectInformation info = data.getInformation();
		Dataset first = selected[0].getDataset();
		Dataset kos = DcmObjectFactory.getInstance().newDataset();
		// Only the first selection supplies these attributes; any it lacks are left out rather
		// than written empty, and the other selections' values for these tags are not read.
		for (int tag : COPIED) {
			String v = first.getString(tag);
			if (v != null) {
				kos.putXX(tag, v);
			}
		}
		// One Date feeds both the date and the time, formatted yyyyMMdd and HHmmss in the default
		// time zone, so both describe the same instant.
		Date now = new Date();
		kos.putUI(0x00080016, KOS_SOP_CLASS_UID);
		// The instance and series UIDs are new on every call, so two calls on the same data make
		// two distinct documents.
		kos.putUI(0x00080018, newUID());
		kos.putCS(0x00080060, "KO");
		kos.putUI(0x0020000E, newUID());
		kos.putXX(0x00200011, "1");
		kos.putXX(0x00200013, "1");
		kos.putXX(0x00080023, new SimpleDateFormat("yyyyMMdd").format(now));
		kos.putXX(0x00080033, new SimpleDateFormat("HHmmss").format(now));
		kos.putCS(0x0040A040, "CONTAINER");
		putCode(kos.putSQ(0x0040A043).addNewItem(), info.getTitle());
		kos.putCS(0x0040A050, "SEPARATE");
		Dataset template = kos.putSQ(0x0040A504).addNewItem();
		template.putCS(0x00080105, "DCMR");
		template.putCS(0x0040DB00, "2010");

		// evidence: study / series / instances
		Map<String, Map<String, SelectedDataset[]>> studies = new LinkedHashMap<String, Map<String, SelectedDataset[]>>();
		for (SelectedDataset sds : selected) {
			// Groups the selections by study, then series, keeping first-seen order through
			// LinkedHashMap; e.g. A(st1,se1), B(st1,se2), C(st1,se1) gives st1 {se1: [A, C], se2:
			// [B]}, and each new member copies its series array into one a slot longer.
			Map<String, SelectedDataset[]> series = studies.computeIfAbsent(sds.getDataset().getString(0x0020000D), k -> new LinkedHashMap<String, SelectedDataset[]>());
			SelectedDataset[] list = series.get(sds.getDataset().getString(0x0020000E));
			SelectedDataset[] grown = list == null ? new SelectedDataset[1] : java.util.Arrays.copyOf(list, list.length + 1);
			grown[grown.length - 1] = sds;
			series.put(sds.getDataset().getString(0x0020000E), grown);
		}
		DcmElement evidence = kos.putSQ(0x0040A375);
		for (Map.Entry<String, Map<String, SelectedDataset[]>> study : studies.entrySet()) {
			Dataset studyItem = evidence.addNewItem();
			studyItem.putUI(0x0020000D, study.getKey());
			DcmElement seriesSeq = studyItem.putSQ(0x00081115);
			for (Map.Entry<String, SelectedDataset[]> series : study.getValue().entrySet()) {
				Dataset seriesItem = seriesSeq.addNewItem();
				// The retrieve AE title, retrieve location UID and modality of the series item
				// come from its first instance only; the values of the later instances in that
				// series are not written.
				SelectedDataset s0 = series.getValue()[0];
				seriesItem.putUI(0x0020000E, series.getKey());
				if (s0.getRetrieveAET() != null) {
					seriesItem.putXX(0x00080054, s0.getRetrieveAET());
				}
				if (s0.getRetrieveLocationUID() != null) {
					seriesItem.putUI(0x0040E011, s0.getRetrieveLocationUID());
				}
				if (s0.getDataset().getString(0x00080060) != null) {
					seriesItem.putCS(0x00080060, s0.getDataset().getString(0x00080060));
				}
				DcmElement sops = seriesItem.putSQ(0x00081199);
				for (SelectedDataset sds : series.getValue()) {
					Dataset sop = sops.addNewItem();
					putSopRef(sop, sds.getDataset());
					// the instance number where the data set has it (a viewer orders a series' images by it)
					if (sds.getDataset().getString(0x00200013) != null) {
						sop.putXX(0x00200013, sds.getDataset().getString(0x00200013));
					}
				}
			}
		}

		// content: observer, description, the instances
		DcmElement content = kos.putSQ(0x0040A730);
		if (info.getObserver() != null) {
			Dataset obs = content.addNewItem();
			obs.putCS(0x0040A010, "HAS OBS CONTEXT");
			obs.putCS(0x0040A040, "PNAME");
			putCode(obs.putSQ(0x0040A043).addNewItem(), new DicomCodeDefinition("DCM", null, "121008", "Person Observer Name"));
			obs.putXX(0x0040A123, info.getObserver());
		}
		if (info.getDescription() != null) {
			Dataset desc = content.addNewItem();
			desc.putCS(0x0040A010, "CONTAINS");
			desc.putCS(0x0040A040, "TEXT");
			putCode(desc.putSQ(0x0040A043).addNewItem(), new DicomCodeDefinition("DCM", null, "113012", "Key Object Description"));
			desc.putXX(0x0040A160, info.getDescription());
		}
		// Image items follow the selection order rather than the study and series grouping of the
		// evidence, and a selection listed twice gets two items.
		for (SelectedDataset sds : selected) {
			Dataset img = content.addNewItem();
			img.putCS(0x0040A010, "CONTAINS");
			img.putCS(0x0040A040, "IMAGE");
			putSopRef(img.putSQ(0x00081199).addNewItem(), sds.getDataset());
		}
		return kos;
	}

	private static void putSopRef(Dataset item, Dataset ds) {
		// An absent SOP class is written as an empty string, so every reference item carries the
		// class element.
		item.putUI(0x00081150, ds.getString(0x00080016) != null ? ds.getString(0x00080016) : "");
		item.putUI(0x00081155, ds.getString(0x00080018));
	}

	private static void putCode(Dataset item, DicomCodeDefinition code) {
		item.putXX(0x00080100, code.getCodeValue());
		item.putXX(0x00080102, code.getCodingSchemeDesignator());
		// Only the version is optional and left out when null; value, designator and meaning are
		// put unconditionally.
		if (code.getCodingSchemeVersion() != null) {
			item.putXX(0x00080103, code.getCodingSchemeVersion());
		}
		item.putXX(0x00080104, code.getCodeMeaning());
	}

	/**
	 * A new UID (2.25 form from a random UUID).
	 */
	private static String newUID() {
		// Reads the 128 UUID bits as an unsigned number (signum 1 keeps a set top bit from making
		// it negative), which gives at most 39 decimal digits after "2.25.".
		UUID u = UUID.randomUUID();
		return "2.25." + new java.math.BigInteger(1, java.nio.ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array());
	}
}
