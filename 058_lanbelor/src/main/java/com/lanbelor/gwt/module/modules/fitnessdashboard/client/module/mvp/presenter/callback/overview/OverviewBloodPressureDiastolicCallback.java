/*
 * Handles the response for a diastolic blood pressure request and reduces the returned readings to
 * one minimum or maximum, chosen by the aggregation given at construction. The systolic callback
 * creates it only after storing its own value on the tile, so the tile already holds the systolic
 * half when this runs. It stores the diastolic half and then fires a BloodPressureEvent on the
 * shared event bus, so handlers see both values in place.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.overview;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.events.BloodPressureEvent;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.FitnessAggregation;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewBloodPressureTile;

import java.util.ArrayList;

public class OverviewBloodPressureDiastolicCallback implements AsyncCallback<FitnessDataRsp>
{
	private String name = "OverviewBloodPressure";
	private OverviewBloodPressureTile tile;
	/**
	 * Zero marks 'no reading yet', so the first parsed reading always replaces it; readings 70,
	 * 65, 80 leave diastolic_min at 65.
	 */
	private double diastolic_min = 0;
	private double diastolic_max = 0;

	private FitnessAggregation agg_suffix;
	private HTML text;
	
	public OverviewBloodPressureDiastolicCallback(OverviewBloodPressureTile panel, String agg_prefix, FitnessAggregation agg_suffix, String date) 
	{
		this.tile=panel;
		this.agg_suffix = agg_suffix;
	}

	@Override
	public void onFailure(Throwable caught) 
	{
		SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
	}

	@Override
	public void onSuccess(FitnessDataRsp result)
	{
		// Only MIN and MAX pick a text widget, and the chosen widget receives the n/A message when
		// no readings come back.
		if(this.agg_suffix == FitnessAggregation.MIN)
		{
			text = tile.getTileTextMin();
		}
		if(this.agg_suffix == FitnessAggregation.MAX) 
		{
			text = tile.getTileTextMax();
		}

		JSONParserFitnessData parser = Util.getJsonParserFitnessData();
			
		ArrayList<FitnessResource> parsedFitnessResources;
		try {
			parsedFitnessResources = parser.parseFitnessResources(result.getFitnessDataJSON());
			if(parsedFitnessResources != null && !parsedFitnessResources.isEmpty())
			{
				for (FitnessResource currentFitnessResource : parsedFitnessResources)
				{
					String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
					// Readings with no value, either a real null or the literal text "null", are
					// skipped and do not affect the result.
					if(valueQuantityValue == null || valueQuantityValue.equals("null"))
					{
						continue;
					}
							
					double temp = Double.valueOf(valueQuantityValue);
					if(agg_suffix == FitnessAggregation.MIN && (diastolic_min == 0 || temp < diastolic_min))
					{
						diastolic_min = temp;
					}
					if(agg_suffix == FitnessAggregation.MAX && (diastolic_max == 0 || temp > diastolic_max))
					{
						diastolic_max = temp;
					}
				}
			}
			else
			{
				this.tile.setTileHeader("<b>n/A</b>");
				this.text.setHTML("<b>n/A</b>");
			}
		} 
		catch(Exception e1)
		{
			SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e1);
		}
		
		// Runs even after an empty or failed parse, in which case the stored value is still the
		// initial 0.
		if(this.agg_suffix == FitnessAggregation.MIN)
		{
			tile.setDiastolicMin(this.diastolic_min);
		}
		if(agg_suffix == FitnessAggregation.MAX)
		{
			tile.setDiastolicMax(this.diastolic_max);
		}
		// Fired on every successful response after the tile is updated, so handlers see the
		// diastolic value already set.
		Util.eventBus.fireEvent(new BloodPressureEvent());
	}
}
