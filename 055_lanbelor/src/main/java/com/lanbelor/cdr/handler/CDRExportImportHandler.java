/*
 * Copies FHIR resources from one server to another: for each resource type named in the request it
 * pages through the source server's JSON search bundles and resubmits their entries to the target
 * server as update transactions. operation reads the parameters, builds one FHIRRestClient for the
 * target and calls handleOne for each type. handleOne fetches a page, submits it, writes the
 * transaction response to the HTTP response and follows the bundle's next link until the entry
 * limit is reached. The response stream is closed once all types are done.
 */
package com.lanbelor.cdr.handler;

import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.FHIRRestClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CDRExportImportHandler extends CDRHttpHandler
{
	@Override
	public HandlerTerminationCondition operation(CDRHttpTransactionInstance trans, CDRResourceOperationInfo.CDRRestOperation operation, FHIRInteraction operationInteraction, FHIRResource resource) throws SException
	{
		if (operation.equals(CDRResourceOperationInfo.CDRRestOperation.exportImport))
		{
			trans.stl().debug("received CDRRestOperation.exportImport");
			
			// fromServer, toServer and resources are required and raise an SException when absent;
			// size caps the entries copied per resource type and _count sets the page size asked
			// of the source server.
			String fromServer = readParam(trans, "fromServer", null);
			String toServer = readParam(trans, "toServer", null);
			String size = readParam(trans, "size", "100");
			String _count = readParam(trans, "_count", "50");

			String[] resources = readParam(trans, "resources", null).split(",");
			
			FHIRRestClient client = new FHIRRestClient(new WSEImpl(toServer), trans.stl(), "exportImport", null, false);

			for (String res : resources)
			{
				try
				{
					// A failure on one type stops the whole run, so types later in the list are
					// not copied.
					handleOne(trans, fromServer + "/" + res + "?_count=" + _count + "&_format=json", size != null ? Integer.parseInt(size) : 9999, 0, client, res);
				}
				catch (Exception e)
				{
					throw new SException(SExceptionInfoCDR.CDRProcessingFailed, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
				}
			}

			try
			{
				trans.data().httpRsp().getOutputStream().close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return HandlerTerminationCondition.CONTINUE;
		}

		return super.operation(trans, operation, operationInteraction, resource);
	}

	private String readParam(CDRHttpTransactionInstance trans, String key, String def) throws SException
	{
		String o = trans.data().httpRq().getParameter(key);
		if (o == null && def == null)
		{
			throw new SException(SExceptionInfoCDR.CDRProcessingFailed, "missing '" + key + "' param", handler().buildCfgHierarchyInfo());
		}
		else if (o == null)
		{
			return def;
		}
		else
		{
			return o;
		}
	}

	/**
	 * cnt is the number of entries already sent for this resource type and is carried into each
	 * recursive call, so max limits the total over all pages: with max 100 and pages of 50, two
	 * pages are copied and the third call returns at once.
	 */
	private static void handleOne(CDRHttpTransactionInstance trans, String url, int max, int cnt, FHIRRestClient client, String resource) throws Exception
	{
		if (cnt >= max)
		{
			return;
		}

		client.stl().debug("start to export " + url);

		URLConnection uc = new URL(url).openConnection();
		uc.setDoOutput(true);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = uc.getInputStream())
		{
			FileSystemUtil.copyInOut(in, out);
		}

		JSONObject bundle = new JSONObject(new String(out.toByteArray()).trim());

		JSONArray links = (JSONArray) bundle.get("link");

		// If several links carry relation next, the last one is used.
		String next = null;

		for (int i = 0; i < links.length(); i++)
		{
			if (((JSONObject) links.get(i)).get("relation").equals("next"))
			{
				next = (String) ((JSONObject) links.get(i)).get("url");
			}
		}

		// Each page becomes its own transaction on the target, so entries from earlier pages stay
		// submitted even if a later page fails.
		client.startTransaction();

		JSONArray entries = bundle.has("entry") ? (JSONArray) bundle.get("entry") : null;
		for (int i = 0; entries != null && i < entries.length(); i++)
		{
			client.stl().debug("handle resource " + resource + " count :" + cnt);

			JSONObject res = (JSONObject) ((JSONObject) entries.get(i)).get("resource");

			if (cnt >= max)
			{
				break;
			}

			client.addUpdateResource(res, null);
			cnt++;
		}
		JSONObject rsp = client.submitTransaction();
		if (rsp != null)
		{
			try
			{
				trans.data().httpRsp().getOutputStream().write(rsp.toString(3).getBytes());
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}

        if (next != null)
        {
			handleOne(trans, next, max, cnt, client, resource);
		}
	}

}
