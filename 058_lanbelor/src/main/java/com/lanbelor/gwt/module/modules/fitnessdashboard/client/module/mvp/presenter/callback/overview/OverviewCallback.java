/*
 * Totals all readings in a fitness data response and shows the sum on an overview tile with a
 * short count-up animation. The response is parsed into resources and each numeric value is added
 * to a running total held in a field. The inner animation class reads that field to redraw the
 * header as it runs.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.overview;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewTotalTile;

import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;

public class OverviewCallback implements AsyncCallback<FitnessDataRsp>
{
	private String name = "Overview";
	private OverviewTotalTile tile;

	/**
	 * Running sum across readings; because it is a field, it keeps growing if the same instance
	 * handles a second response.
	 */
	private double value = 0;
	
	public OverviewCallback(OverviewTotalTile panel, FitnessDataType datatype) 
	{
		this.tile=panel;
	}
	
	@Override
	public void onFailure(Throwable caught) 
	{
		MaterialLoader.loading(false);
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
					// Entries whose value is the text "null" are left out of the total.
					if(valueQuantityValue.equals("null"))
					{
						continue;
					}
					
					value = value + Double.valueOf(valueQuantityValue);
				}
				MaterialLoader.loading(false);
				CountAnimation countAnimation = new CountAnimation();
				// Runs for 500 ms, and the header counts up from 0 towards the total.
				countAnimation.run(500);
			}
			else
			{
				this.tile.setTileHeader("<b>n/A</b>");
			}
		} 
		catch(Exception e1)
		{
			SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e1);
		}
	}
	
    public class CountAnimation extends Animation 
    {
        @Override
        protected void onUpdate(double progress) 
        {
        	// Shows the total scaled by progress, which runs from 0 to 1; a total of 1200 at
        	// progress 0.25 shows 300.
        	tile.setTileHeader("<b>" + NumberFormat.getFormat("###").format(value * progress) + "</b>");
        }

        @Override
        protected void onComplete() 
        {
            super.onComplete();
            // The final header uses the total cut to a whole number by the long cast and passed
            // through Util.formatSuffix.
            tile.setTileHeader("<span><b>" + Util.formatSuffix((long)value) + "</b></span>");
        }
    }
}
