/*
 * Column filter factory for the Severity column. It offers every MessageSeverity value as an
 * option and matches each message by its severity.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.ColumnFilterFactoryWithOptions;
import com.peltalor.swingext.filteredgrid.ColumnFilterWithOptions;
import com.peltalor.swingext.filteredgrid.ColumnFilterWithSetOptions;
import com.peltalor.util.Message;
import com.peltalor.util.Message.MessageSeverity;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class SeverityTypeFilter extends ColumnFilterFactoryWithOptions<MessageSeverity, Message>
{
	private static final Logger logger = Logger.getLogger(SeverityTypeFilter.class);
	
	public SeverityTypeFilter()
	{
		super(MessagesWindow.FILTER_ICON);
	}
	
	@Override
	protected ColumnFilterWithOptions<MessageSeverity, Message> createFilter()
	{
		// The option list is built from MessageSeverity.values() each time a filter is created, so
		// a new severity level shows up without any change here.
		ColumnFilterWithOptions<MessageSeverity, Message> filter = new ColumnFilterWithSetOptions<MessageSeverity, Message>(Arrays
			.asList(MessageSeverity.values()))
		{
			@Override
			public MessageSeverity getColumnObject(Message t)
			{
				return t.getSeverity();
			}
		};
		return filter;
	}
	
	protected String getName()
	{
		return "Severity";
	}
}
