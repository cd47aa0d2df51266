/*
 * Walks a local folder of FHIR spec JSON files and uploads each StructureDefinition it finds
 * through FHIRRestClient.updateResource to a CDR REST endpoint on localhost. A file is skipped
 * when its text does not start with "{", or when its resourceType is missing or does not match the
 * regex in resources (".*" accepts any type). Progress is printed to standard output.
 */
package com.lanbelor.cdr.util;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.filesystem.exception.FileSystemUtilException;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImportSpec {

	public static void main(String[] args) throws FileSystemUtilException, IOException, JSONException, SException {

		String specDir = "/Users/example-user/Downloads/examples-json";
		String resources = ".*";

		FHIRRestClient client = new FHIRRestClient(new WSEImpl("http://localhost:8081/SpiritCDR/REST"),
				new STLSysOut(), "FHIRSpecImport", null, false);

		ArrayList<File> files = new ArrayList<File>();
		FileSystemUtil.convertDirToList(new File(specDir), files, false);
		System.out.println("ImportSpec files found :" + files.size() + ", in :" + specDir);

		// The counter starts at 1 and is incremented before the check, so the first progress line
		// appears after the 99th JSON file.
		int cnt = 1;
		for (File f : files) {
			String s = new String(FileSystemUtil.readFromFile(f));
			if (!s.trim().startsWith("{")) {
				continue;
			}
			cnt++;
			if (cnt % 100 == 0) {
				System.out.println("counter :" + cnt);
			}
			JSONObject json = new JSONObject(s);
			// The null check below relies on get(..., false) returning null for a missing key;
			// type and kind are only printed.
			String resType = (String) json.get("resourceType", false);
			Object type = json.get("type", false);
			String kind = (String) json.get("kind", false);

			if (resType == null || !resType.matches(resources)) {
				continue;
			}

			if (resType.equals("StructureDefinition")) {

				System.out.println("resType :" + resType + " type :" + type + ", kind :" + kind);

				client.updateResource(json, null);
			}
		}

	}

}
