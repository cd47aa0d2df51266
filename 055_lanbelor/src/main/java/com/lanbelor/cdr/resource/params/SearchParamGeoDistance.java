/*
 * Builds a geo_distance clause from a lat:lon value and an optional companion HTTP parameter named
 * key plus "-distance", and adds it to must or, with isNot, to must_not. afterInitCS adds a
 * SearchParamIgnore child with that companion key to the parent once, which requires the parent to
 * be a COB. Only values[0] is used, and forceOr has no effect.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONObject;

public class SearchParamGeoDistance extends SearchParam
{
    private static final long serialVersionUID = 1L;

    @Override
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
        
        // register the companion "-distance" parameter so it is not treated as unknown
        if (getParent().getCI(getKey() + "-distance") == null)
        {
            SearchParamIgnore c = new SearchParamIgnore();
            c.setAttribute("key", getKey() + "-distance");
            c.afterInitCS();
            
            ((COB)getParent()).addChild(c);
        }
    }

    @Override
    public void addToQuery(CDRHttpTransactionInstance trans,
        JSONObject main,
        String[] values,
        ElasticFilter filter,
        boolean isNot,
        boolean forceOr) throws SException
    {
        trans.stl().debug("add geo_distance " + buildCfgHierarchyInfo()
                + " for type :" + trans.rqInfo().resourceType() + ", and values :" + SUtil.array2Str(values));
 
        String nearStr = values[0];
        // The distance is read straight from the HTTP request, not from values, so it is not split
        // into comma pieces.
        String distanceStr = trans.data().httpRq().getParameter(getKey() + "-distance");
        if (distanceStr == null)
        {
            // This is the default when the request has no companion parameter: a bare 1 with no
            // unit appended.
            distanceStr = "1";
        }
        
        trans.stl().debug(getKey() + " :" + nearStr + ", " + getKey() + "-distance :" + distanceStr);

        // "1.5:2.5" is accepted, while "1.5" or "1:2:3" is rejected before any parsing.
        String[] pos = nearStr.split(":");
        if (pos.length != 2)
        {
            throw new SException(SExceptionInfoCDR.MandatoryQueryParameterMissing,
                    "need 'lat:lon' as input - received:" + nearStr,
                    buildCfgHierarchyInfo());
        }
        
        // The distance may be "number||unit": "5||km" becomes "5km", "5" stays "5", and parts
        // after the second are dropped.
        String[] dis = distanceStr.split("\\|\\|");
        JSONObject gd = new JSONObject();
        trans.jsonValuePut(gd, "distance", (dis.length == 1?dis[0]:dis[0] + dis[1]));
        // distance_type falls back to arc when it is not configured.
        trans.jsonValuePut(gd, "distance_type", getAttrVal("distance_type", "arc"));
        
        JSONObject pinLocation = new JSONObject();
        // Non-numeric coordinates make parseDouble throw NumberFormatException, which is
        // reported as a parameter error.
        try
        {
            trans.jsonValuePut(pinLocation, "lat", Double.parseDouble(pos[0]));
            trans.jsonValuePut(pinLocation, "lon", Double.parseDouble(pos[1]));
        }
        catch (NumberFormatException e)
        {
            throw new SException(SExceptionInfoCDR.MandatoryQueryParameterMissing,
                    "need 'lat:lon' as input - received:" + nearStr,
                    buildCfgHierarchyInfo(), e);
        }
        
        String near;
        try
        {
            // termKeys names the geo field, and the pin is stored under it.
            near = getAttrValNotNull("termKeys");
        }
        catch (CodeSystemException e)
        {
            throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), buildCfgHierarchyInfo(),
                    e);
        }
        
        // The final shape is {geo_distance: {distance: "5km", distance_type: "arc", <field>: {lat:
        // 1.5, lon: 2.5}}}.
        trans.jsonValuePut(gd, near, pinLocation);
        
        
        JSONObject o = new JSONObject();
        trans.jsonValuePut(o, "geo_distance", gd);

        if (isNot)
        {
            filter.addToMustNot(o);
        }
        else
        {
            filter.addToMust(o);
        }
    }


}
