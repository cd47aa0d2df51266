/*
 * Handles the systolic blood pressure response and then chains the matching diastolic request. It
 * keeps either the lowest or the highest reading, as chosen by the aggregation argument, and
 * writes it to the tile. It then builds a request URL from the shared base URL, the user id, the
 * diastolic data code, the aggregation prefix and suffix, and the date. The diastolic callback it
 * creates receives the same tile, prefix and date, so one pass through the chain, starting here,
 * fills both halves of the tile.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.overview;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.FitnessAggregation;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewBloodPressureTile;

import java.util.ArrayList;

public class OverviewBloodPressureSystolicCallback implements AsyncCallback<FitnessDataRsp>
{
	private String name = "OverviewBloodPressureSystolic";
	private OverviewBloodPressureTile tile;
	/**
	 * Zero stands for 'nothing seen yet', so the first reading replaces it; readings 120, 135, 118
	 * give a minimum of 118 and a maximum of 135.
	 */
	private double systolic_min = 0;
	private double systolic_max = 0;
	/**
	 * Kept only to pass on to the diastolic request URL and callback.
	 */
	private String agg_prefix, date;
	private FitnessAggregation agg_suffix;
	
	public OverviewBloodPressureSystolicCallback(OverviewBloodPressureTile panel, String agg_prefix, FitnessAggregation agg_suffix, String date) 
	{
		this.tile=panel;
		this.agg_prefix = agg_prefix;
		this.agg_suffix = agg_suffix;
		this.date = date;
	}

	@Override
	public void onFailure(Throwable caught) 
	{
		// On failure nothing is written to the tile and no diastolic request is sent, so the chain
		// stops here.
		SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
	}

	@Override
	public void onSuccess(FitnessDataRsp result)
	{
		JSONParserFitnessData parser = Util.getJsonParserFitnessData();
			
		ArrayList<FitnessResource> parsedFitnessResources;
		try {
			parsedFitnessResources = parser.parseFitnessResources(result.getFitnessDataJSON());
			if(parsedFitnessResources != null && !parsedFitnessResources.isEmpty())
			{
				for (FitnessResource currentFitnessResource : parsedFitnessResources)
				{
					String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
					// Skips entries whose value is missing or is the literal text "null".
					if(valueQuantityValue == null || valueQuantityValue.equals("null"))
					{
						continue;
					}
							
					double temp = Double.valueOf(valueQuantityValue);
					if(agg_suffix == FitnessAggregation.MIN && (systolic_min == 0 || temp < systolic_min))
					{
						systolic_min = temp;
					}
					if(agg_suffix == FitnessAggregation.MAX && (systolic_max == 0 || temp > systolic_max))
					{
						systolic_max = temp;
					}
				}
			}
		} 
		catch(Exception e1)
		{
			SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e1);
		}
		
		// request the matching diastolic value next
		String baseUrl = Util.getBaseURL();
		String user = Util.userID;
		// Looks up the code for the diastolic type rather than the systolic one, since the URL
		// built below asks for the second half of the reading.
		String code = Util.fitnessCodes.get(FitnessDataType.BLOODPRESSURE_DIASTOLIC);
		FitnessDataRq rq = new FitnessDataRq();
		rq.setDatatype(FitnessDataType.BLOODPRESSURE_DIASTOLIC);
			
		String url;		
		// The systolic value is stored on the tile before the request is sent, so it is in place
		// when the diastolic callback fires its event. The request is made even if parsing above
		// failed or returned nothing, in which case it carries the initial 0.
		if(agg_suffix == FitnessAggregation.MIN)
		{
			tile.setSystolicMin(this.systolic_min);
			// The aggregation parameter is the prefix followed by the mapped text for MIN, with
			// the date appended directly and no separator.
			url = baseUrl + "?patient=" + user + "&code=" + code + "&aggregation=" + this.agg_prefix + Util.fitnessAggregation.get(FitnessAggregation.MIN) + this.date;
			rq.setRequestURL(url);
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new OverviewBloodPressureDiastolicCallback(tile, this.agg_prefix, FitnessAggregation.MIN, this.date));
		}
		if(agg_suffix == FitnessAggregation.MAX)
		{
			tile.setSystolicMax(this.systolic_max);
			url = baseUrl + "?patient=" + user + "&code=" + code + "&aggregation=" + this.agg_prefix + Util.fitnessAggregation.get(FitnessAggregation.MAX) + this.date;
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.BLOODPRESSURE_DIASTOLIC);
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new OverviewBloodPressureDiastolicCallback(tile, agg_prefix, FitnessAggregation.MAX, date));
		}		
	}
}
