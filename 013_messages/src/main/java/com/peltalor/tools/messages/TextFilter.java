/*
 * Column filter factory for the Text column. The base string filter matches against each message's
 * text, and the column uses the shared filter icon.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.ColumnFilterFactoryStrings;
import com.peltalor.util.Message;

import org.apache.log4j.Logger;

public class TextFilter extends ColumnFilterFactoryStrings<Message>
{
	private static final Logger logger = Logger.getLogger(TextFilter.class);
	
	public TextFilter()
	{
		super(MessagesWindow.FILTER_ICON);
	}
	
	protected String getName()
	{
		return "Text";
	}
	
	@Override
	protected String getString(Message t)
	{
		return t.getMessageText();
	}
}
