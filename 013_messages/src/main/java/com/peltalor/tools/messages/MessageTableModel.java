/*
 * Shows the application's message list as a four-column table (time, text, type, severity). The
 * MessageHandler list is wrapped in a MappedListModel with a GridListFilter attached, so rows are
 * read from the filtered view. Each column is a MessageColumnInfo that pulls one property from a
 * Message. Newly added entries go onto the flash list, and shouldFlash is true for messages less
 * than one second old. The child and drill-down hooks of the compound base class are empty, so
 * every message is a flat row.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.GridListFilter;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

public class MessageTableModel extends AbstractCompoundObjectTableModel
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	MessageHandler messages = MessageHandler.getMessageHandler();
	/**
	 * Array order fixes the model column indexes. TEXT_COLUMN_INDEX and MessageColorRule rely on
	 * the text column staying at index 1.
	 */
	private static final MessageColumnInfo[] COLUMN_INFOS = new MessageColumnInfo[]
		{
		new MessageColumnInfo(bundle.getString("MessageColumnTime"))
		{
			public Object getValue(Message message)
			{
				return message.getTimeStamp();
			} // end of getValue
		},
			
		new MessageColumnInfo(bundle.getString("MessageColumnText"))
		{
			public Object getValue(Message message)
			{
				return message.getMessageText();
			} // end of getValue
		},
			
		new MessageColumnInfo(bundle.getString("MessageColumnType"))
		{
			public Object getValue(Message message)
			{
				return message.getMessageSubtype();
			}
		},
			
		new MessageColumnInfo(bundle.getString("MessageColumnSeverity"))
		{
			public Object getValue(Message message)
			{
				return message.getSeverity();
			}
		},
		};
	
	public final static int TEXT_COLUMN_INDEX = 1; // column 2 is Text column.
	
	@SuppressWarnings("unchecked")
	public MessageTableModel()
	{
		super(new MappedListModel<Message>(MessageHandler.getMessageHandler().getMessages()), COLUMN_INFOS, false);
		MappedListModel listModel = (MappedListModel) getListModel();
		
		// The filter sits on the same list model the table reads from. MessagesWindow fetches it
		// back through getFilter to get its clear-filter action. Because alwaysExclude returns
		// false, only the user's column filters hide rows.
		GridListFilter<Message> filter = new GridListFilter<Message>(
										listModel, "filter")
		{
			@Override
			protected boolean alwaysExclude(Message obj)
			{
				return false;
			}
			
			protected Icon getClearFilterInactiveIcon()
			{
				return MessagesWindow.FILTER_INACTIVE;
			}
			
			protected Icon getClearFilterIcon()
			{
				return MessagesWindow.FILTER_OFF;
			}
			
		};
		listModel.setFilter(filter);
		startTimer(500, 1);
	}
	
	@Override
	public String getUniqueName(Object object)
	{
		return null;
	}
	
	@Override
	protected int getDomChildCount()
	{
		return 0;
	}
	
	@Override
	protected void entryAdded(Object lme)
	{
	}
	
	@Override
	protected void tableRowEntryAdded(TableRowEntry tre)
	{
	}
	
	@Override
	protected void tableRowEntryRemoved(TableRowEntry tre)
	{
	}
	
	@Override
	protected void entryRemoved(Object lme)
	{
	}
	
	@Override
	protected int drillDown(int tableRowIndex)
	{
		return 0;
	}
	
	/**
	 * NOT synchronized, assumes UI thread.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Out-of-range requests return null instead of throwing. The row bound comes from the
		// filtered list the rows are read from.
		if(columnIndex < 0 || columnIndex >= COLUMN_INFOS.length || rowIndex < 0 || rowIndex >= getListModel().getSize())
		{
			System.out.println("column = " + columnIndex);
			return null;
		} // end of if
		
		MessageColumnInfo columnInfo = COLUMN_INFOS[columnIndex];
		Message message = getMessage(rowIndex);
		return columnInfo.getValue(message);
	}
	
	/**
	 * rowIndex points into the filtered list. MessageColorRule passes a model row here, after the
	 * grid's view-to-model mapping.
	 */
	Message getMessage(int rowIndex) // not synch, UI thread only.
	{
		return (Message)getListModel().getElementAt(rowIndex);
	}
	
	public boolean shouldFlash(Message message)
	{
		Date timeStamp = message.getTimeStamp();
		// Example: a message stamped 400 ms ago gives deltaT 400 and flashes. One stamped 1000 ms
		// or more ago does not.
		long deltaT = System.currentTimeMillis() - timeStamp.getTime();
		
		return deltaT < 1000;
	}
	
	
	private static abstract class MessageColumnInfo extends ColumnInfo
	{
		public MessageColumnInfo(String name)
		{
			super(name);
		} // end of ctor.
		
		public abstract Object getValue(Message message);
		
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void intervalAdded(ListDataEvent e)
	{
		// The base class handles the insertion first. Then each new element, from index0 to index1
		// inclusive, is queued for flashing; an event for 3..5 queues three entries.
		super.intervalAdded(e);
		ListModel lm = (ListModel) e.getSource();
		int i0 = e.getIndex0();
		int i1 = e.getIndex1();
		
		for(int i = i0; i <= i1; ++i)
		{
			Object obj = lm.getElementAt(i);
			addEntryToFlashList(obj);
		}
	}
	
}
