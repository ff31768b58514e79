/*
 * Time-range filter factory for the Time column. Each message is placed against the chosen range
 * by its timestamp, and the column uses the shared filter icon.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.ColumnTimeRangeFilterFactory;
import com.peltalor.util.Message;

import java.util.Date;

import org.apache.log4j.Logger;

public class TimeStampFilter extends ColumnTimeRangeFilterFactory<Message>
{
	private static final Logger logger = Logger.getLogger(TimeStampFilter.class);
	
	public TimeStampFilter()
	{
		super(MessagesWindow.FILTER_ICON);
	}
	
	protected String getName()
	{
		return "Time";
	}

	@Override
	protected Date getValue(Message message)
	{
		return message.getTimeStamp();
	}
}
