/*
 * Reduces the readings in a fitness data response to their minimum, average or maximum and shows
 * the result on a tile, both in its header and in the text widget for that aggregation. The
 * constructor fixes the aggregation, the unit text and whether values are fractions to be shown as
 * percent. onSuccess picks the text widget, computes the value into a field and starts a count-up
 * animation. The animation reads that field, the multiplier and the unit to redraw both places,
 * and stamps the current date when it completes.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.overview;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.FitnessAggregation;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewHighAvgLowTile;

import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;
import java.util.Date;

public class OverviewHighAvgLowCallback implements AsyncCallback<FitnessDataRsp>
{
	private String name = "OverviewHighAvgLow";
	private OverviewHighAvgLowTile tile;
	private double value = 0;
	private FitnessAggregation aggregation;
	private String unit, suffix;
	private HTML text;
	/**
	 * Set to 100 when percent is requested, so a stored 0.853 is shown as 85.3.
	 */
	private int percentMultiplier = 1;
	
	public OverviewHighAvgLowCallback(OverviewHighAvgLowTile panel, FitnessAggregation aggregation, String unit, boolean percent, String datatype) 
	{
		this.tile=panel;
		this.aggregation = aggregation;
		this.unit = unit;
		if(percent)
		{
			this.percentMultiplier = 100;
		}
		this.suffix = datatype;
	}

	@Override
	public void onFailure(Throwable caught) 
	{
		SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
	}

	@Override
	public void onSuccess(FitnessDataRsp result)
	{
		int validEntries = 0;
		
		// Each aggregation has its own text widget on the tile; it must be chosen before parsing
		// because both the empty branch and the animation write to it.
		if(this.aggregation == FitnessAggregation.MIN) 
		{
			text = tile.getTileTextMin();
		}
		if(this.aggregation == FitnessAggregation.AVG) 
		{
			text = tile.getTileTextAvg();
		}
		if(this.aggregation == FitnessAggregation.MAX) 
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
					if(valueQuantityValue.equals("null"))
					{
						continue;
					}
					double temp = Double.valueOf(valueQuantityValue);
					
					// For MIN and MAX, 0 doubles as 'no value yet', so the first reading always
					// replaces it.
					if(aggregation == FitnessAggregation.MIN && (value == 0 || temp < value))
					{
						value = temp;
					}
					if(aggregation == FitnessAggregation.AVG)
					{
						value = value + temp;
					}
					
					if(aggregation == FitnessAggregation.MAX && (value == 0 || temp > value))
					{
						value = temp;
					}
					// Counts only readings that passed the null check, so the average ignores
					// skipped entries.
					validEntries++;
				}
				if(aggregation == FitnessAggregation.AVG)
				{
					// Turns the sum into a mean; readings "70", "null", "80" give a sum of 150
					// over 2 entries, so 75.
					value = value / validEntries;
				}
				MaterialLoader.loading(false);
				CountAnimation countAnimation = new CountAnimation();
				countAnimation.run(500);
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
	}
	
    public class CountAnimation extends Animation 
    {
        @Override
        protected void onUpdate(double progress) 
        {
        	// Header and text both scale the value by progress and the multiplier and show one
        	// decimal; a value of 75 at progress 0.5 shows 37.5.
        	tile.setTileHeader("<span><b>" + NumberFormat.getFormat("###.0").format(value * progress * percentMultiplier) + "</b></span>" + unit);
        	text.setHTML("<b>" + NumberFormat.getFormat("###.0").format(value * progress * percentMultiplier) + "</b>" + unit);
        }

        @Override
        protected void onComplete() 
        {
            super.onComplete();
            tile.setTileHeader("<span><b>" + NumberFormat.getFormat("###.0").format(value * percentMultiplier) + "</b></span>" + unit);
            // The sub header shows today's date, formatted by Util.formatTileDate and stamped when
            // the animation completes.
            tile.setTileSubHeader(Util.formatTileDate(new Date()));
            text.setHTML("<span><b>" + NumberFormat.getFormat("###.0").format(value * percentMultiplier) + "</b></span>" + unit);
        }
    }
}
