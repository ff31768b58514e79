/*
 * Column filter factory for the Type column. Each message is keyed by its subtype string, and the
 * shared filter icon is shown.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.ColumnFactoryWithMemory;
import com.peltalor.util.Message;

public class MessageTypeFilter extends ColumnFactoryWithMemory<String, Message>
{
	public MessageTypeFilter()
	{
		super(MessagesWindow.FILTER_ICON);
	}
	
	protected String getName()
	{
		return "Type";
	}
	
	@Override
	protected String getObject(Message t)
	{
		return t.getMessageSubtype();
	}
}
