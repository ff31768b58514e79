/*
 * Specialises AlgoOptionalSpinner for time values, converting between the displayed text and the
 * integer spinner value through FixAlgoUtil and adding a lenient text check.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.tools.ticket.TradeTicketModel;

public class AlgoTimeSpinner extends AlgoOptionalSpinner
{
    public AlgoTimeSpinner(AlgoTag tag, TradeTicketModel model)
    {
        super(tag, model);
    }
    
    public AlgoTimeSpinner(AlgoTag tag, TradeTicketModel model, int maxValue)
    {
        super(tag, model, maxValue);
    }

    protected String getFormattedValue(int numberValue) 
    {
        return FixAlgoUtil.getFormattedValue(numberValue);
    }

    protected int getSpinnerValue(String s) 
    {
        return FixAlgoUtil.getTotalValue(s);
    }
    
    protected boolean isValid(String s)
    {
        boolean isMinute = true;
        int numberValue = (Integer)getModel().getValue();
        // Text is checked only when the spinner is enabled and its current value is above zero;
        // otherwise any text passes. Text containing a colon passes without parsing, so "90" and
        // "1:30" are accepted and "abc" is rejected.
        if (this.isEnabled() && numberValue > 0)
        {
            try
            {
                if(s.indexOf(":") < 0)
                {
                    Integer.valueOf(s);
                }
            }
            catch (Exception e)
            {
                isMinute = false;
            }
        }
        
        return isMinute;
    }
}
