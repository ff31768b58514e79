package com.peltalor.tools.ticket;

/**
 * 
 *This class represents an OrderParameter.
 * 
 */
public abstract class OrderParameter
{
	private ParamType type;
	protected String name;
	private int tabOrder;
	private int index;
	/**
	 * Determines whether the user can navigate to it with the keyboard
	 */
	private boolean tabStop;
	/**
	 * Determines whether the amendment to this parameter is allowed
	 */
	protected boolean canBeAltered;
	
	/**
	 * Single parameters use index 0.
	 */
	public OrderParameter(String name, ParamType type)
	{
		this(name, type, 0);
	}
	
	//Used if the param is a 'multiparam'
	public OrderParameter(String name, ParamType type, int index)
	{
		this.name = name;
		this.type = type;
		this.index = index;
		tabStop = false;
	}
	

	/**
	 * Setting a tab order is what makes the parameter a keyboard tab stop; otherwise it stays
	 * false.
	 */
	void setTabOrder(int tabOrder)
	{
		tabStop = true;
		this.tabOrder = tabOrder;
	}
	
	public ParamType getType()
	{
		return type;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getTabOrder()
	{
		return tabOrder;
	}
	
	public boolean isTabStop()
	{
		return tabStop;
	}
	
	public boolean canBeAltered()
	{
		return canBeAltered;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	/**
	 *Alters model with information in gui
	 */
	public abstract void update(TradeTicketModel model);
	
	@Override
	public boolean equals(Object obj)
	{
		// Equality and hashCode both use type, name and index, so two entries of a multiparam
		// differing only in index stay distinct.
		if(obj instanceof OrderParameter)
		{
			OrderParameter other = (OrderParameter)obj;
			return other.type == type && other.name.equals(name) && other.index == index; 
		}
		return false;
	}
	
	@Override 
	public int hashCode()
	{
		return type.hashCode() + name.hashCode() + index;
	}
}
