package com.lanbelor.dicom.kos;

import com.lanbelor.dicom.kos.dataobject.KeyObjectLoadData;
import com.lanbelor.dicom.kos.dataobject.LoadableImage;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;

/**
 * Reads the instances a Key Object Selection Document references from its evidence (Current Requested
 * Procedure Evidence Sequence).
 */
public class KeyObjectParser {

	/**
	 * @throws IllegalArgumentException when the data set is no key object selection or has no evidence
	 */
	public KeyObjectLoadData parseKOSDataset(Dataset kos) {
		if (!KeyObjectCreator.KOS_SOP_CLASS_UID.equals(kos.getString(0x00080016))) {
			throw new IllegalArgumentException("no Key Object Selection Document: " + kos.getString(0x00080016));
		}
		DcmElement evidence = kos.get(0x0040A375);
		if (evidence == null) {
			throw new IllegalArgumentException("no Current Requested Procedure Evidence Sequence");
		}
		List<LoadableImage> images = new ArrayList<LoadableImage>();
		for (int i = 0; i < evidence.countItems(); i++) {
			Dataset study = evidence.getItem(i);
			DcmElement seriesSeq = study.get(0x00081115);
			for (int j = 0; seriesSeq != null && j < seriesSeq.countItems(); j++) {
				Dataset series = seriesSeq.getItem(j);
				DcmElement sops = series.get(0x00081199);
				for (int k = 0; sops != null && k < sops.countItems(); k++) {
					Dataset sop = sops.getItem(k);
					images.add(new LoadableImage(study.getString(0x0020000D), series.getString(0x0020000E), sop.getString(0x00081150), sop.getString(0x00081155),
							series.getString(0x00080054), series.getString(0x00080060)));
				}
			}
		}
		return new KeyObjectLoadData(images.toArray(new LoadableImage[0]));
	}
}
