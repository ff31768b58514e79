/*
 * Validates the algo parameter values of a FIX algo order type stored in a TradeTicketModel.
 * areAlgoFieldsSet walks the order type's tags once. It applies common checks to the volume and
 * start/end time tags and further range checks chosen by the order type id. It returns false at
 * the first failure. The method is synchronized on the behaviour instance.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoException;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.OrderType;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.util.List;

import org.apache.log4j.Logger;

public class FixAlgoBehaviour extends AlgoBehaviour
{
    private static Logger logger = Logger.getLogger(FixAlgoBehaviour.class);

    public FixAlgoBehaviour (OrderType orderType)
    {
        super(orderType);
    }
    
    protected synchronized boolean areAlgoFieldsSet(TradeTicketModel model)
    {
        try
        {
            List<AlgoTag> algoTags = orderType.getAlgoTags();
            for (AlgoTag tag: algoTags)
            {
                AlgoValue algoValue = model.getAlgoValue(tag);
                // A missing value for a tag skips that tag; the remaining tags are still
                // checked.
                if (algoValue == null) continue;
                
                // Volume must be at least 1: 0 fails and 1 passes.
                if (tag.getTag().equals(FixAlgoUtil.FixTagID.VOLUME.tagID()))
                {
                    if (((Integer)algoValue.getValue()).intValue() < 1)
                    {
                        return false;
                    }
                }
                else if (tag.getTag().equals(FixAlgoUtil.FixTagID.START_TIME.tagID())
                          || tag.getTag().equals(FixAlgoUtil.FixTagID.END_TIME.tagID())) 
                {
                    // A start or end time tag fails only when its stored value is null.
                    if(algoValue.getValue() == null)
                    {
                        return false;
                    }
                }
                
                // The type-specific checks below run for every tag that got past the checks above.
                if (orderType.getOrderTypeId() == 506 || orderType.getOrderTypeId() == 502)
                {
                  //Validation for VWAP panel
                    if (tag.getTag().equals(FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID()))
                    {
                    	// The threshold value is checked only when the selected threshold type
                    	// enables it and the order type has a threshold value tag with a stored
                    	// value. It must then be positive: 0 fails and 1 passes.
                    	AlgoTag algoTag = FixAlgoUtil.giveAlgoTag(algoTags, FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID());
                    	AlgoValue thrsValue = algoTag != null ? model.getAlgoValue(algoTag) : null;
                    	// If the stored threshold type holds a null value, toString throws a
                    	// NullPointerException and the catch turns it into false.
                    	String selectedType = algoValue.getValue().toString();

                        if(algoTag != null && FixAlgoUtil.isThresholdEnabled(selectedType) && thrsValue != null)
                        {
                            int value = (Integer)thrsValue.getValue();
                            if( value <= 0)
                            {
                                return false;
                            }
                        }
                    }
                    else if(tag.getTag().equals(FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID()))
                    {
                    	AlgoTag algoTag = FixAlgoUtil.giveAlgoTag(algoTags, FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID());
                    	AlgoValue sliceTime = algoTag != null ? model.getAlgoValue(algoTag) : null;
                    	String selectedType = algoValue.getValue().toString();
                        // With slice conversion enabled, the slice time must lie between 1 and
                        // 300: 300 passes, while 0 and 301 fail.
                        if(algoTag != null && FixAlgoUtil.isSliceEnabled(selectedType) && sliceTime != null)
                        {
                            int value = (Integer)sliceTime.getValue();
                            if( value < 1 || value > 300)
                            {
                                return false;
                            }
                        }
                    }
                }
                else if (orderType.getOrderTypeId() == 507 || orderType.getOrderTypeId() == 503)
                {
                    if (tag.getTag().equals(FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID()))
                    {
                    	int value = (Integer)algoValue.getValue();
                    	// For these order types the slice time is always checked and may be 0,
                    	// unlike the 1 to 300 range above; 301 fails.
                    	if( value < 0 || value > 300)
                    	{
                    		return false;
                    	}
                    }
                }
                else if (orderType.getOrderTypeId() == 505 || orderType.getOrderTypeId() == 501)
                {
                    if(tag.getTag().equals(FixAlgoUtil.FixTagID.PEG_OFFSET_OVERRIDE.tagID()))
                    {
                    	int value = (Integer)algoValue.getValue();
                    	// The peg offset override must lie between 0 and 20 inclusive, so -1 and
                    	// 21 fail.
                    	if( value < 0 || value > 20)
                    	{
                    		return false;
                    	}
                    }
                }
            }
        }
        catch(Exception e)
        {
           // A value that fails its cast or read makes the order invalid; only an AlgoException
           // (the order type's tags could not be read) leaves it valid, as in AlgoBehaviour.
           logger.error("Error validating Fix Algo fields");
           e.printStackTrace();
           return e instanceof AlgoException;
        }
        
        return true;
    }


}
