/*
 * Holds one line of an order recap report: either a plain order with one contract, lot count and
 * price, or a strategy order with up to two legs, each with its own tradable, lots, price and
 * label. Getters expose the values as bean properties to JasperReports through
 * JRBeanCollectionDataSource. RecapRecordFileExport walks a list of these records in order and
 * starts a new group whenever the contract name or the buy/sell side changes.
 */
package com.peltalor.tools.status.reports;

import com.peltalor.api.BuySell;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class RecapRecord
{
	private String contractName;
	private String tradable1;
	private Integer lots;
	private Double  price;
	private String  priceString;
	private BuySell  buySell;
	private String totalAveragePrice;
	/**
	 * Resource-bundle key such as Bought or Sold, or blank on later lines of a group; the file
	 * export translates only non-blank values.
	 */
	private String boughtSold;
	
	// Strategy orders only
	private String tradable2;
	private Integer lots2;
	private Double  price2;
	private String priceString2;
	private String boughtSold2;
	private BuySell buySell2;
	
	/**
	 * The file export prints this on a group's totals line when it is non-null; otherwise it
	 * prints its own running sum of lots.
	 */
	private Integer totalLots;
	

	/**
	 * Leaves every field null, so getBuySell returns 1.
	 */
	public RecapRecord(
			)
	{
		
	}
	
	/**
	 * Plain-order form: tradable1 and tradable2 stay null, which makes the file export use its
	 * single-order layout, and boxing the int means totalLots is never null here.
	 */
	public RecapRecord( String contractName, Integer lots, Double price, String priceString,
			BuySell buySell, String boughtSold, String totalAveragePrice, int totalLots)
	{
		this.contractName = contractName;
		
		this.lots = lots;
		this.price = price ;
		this.priceString =priceString;
		this.buySell = buySell;
		this.boughtSold = boughtSold;
		this.totalAveragePrice = totalAveragePrice ;
		this.totalLots = Integer.valueOf( totalLots );
	}
	
	/**
	 * Strategy form: a null tradable1 or tradable2 leaves that leg blank or absent in the file
	 * export, and a null totalLots makes the export fall back to its summed lots.
	 */
	public RecapRecord( String contractName, String tradable1, Integer lots, Double price, String priceString, String boughtSold,
			String tradable2, Integer lots2, Double price2, String priceString2, String boughtSold2,
					BuySell buySell, String totalAveragePrice, Integer totalLots)
	{
		this.contractName = contractName;
		
		this.tradable1 = tradable1;
		this.lots = lots;
		this.price = price ;
		this.priceString =priceString;
		this.boughtSold = boughtSold;
		
		this.tradable2 = tradable2;
		this.lots2 = lots2;
		this.price2 = price2 ;
		this.priceString2 =priceString2;
		this.boughtSold2 = boughtSold2;
		
		this.buySell = buySell;
		this.totalAveragePrice = totalAveragePrice ;
		
		this.totalLots = totalLots;	
	}

	public String getContractName()
	{
		return contractName;
	}

	public Integer getLots()
	{
		return lots;
	}
	
	public Double getPrice()
	{
		return price;
	}
	
	public String getPriceString()
	{
		return priceString;
	}	
	
	public String getTotalAveragePrice()
	{
		return totalAveragePrice;
	}

	public Integer getBuySell()
	{
		// Maps BUY to 0 and any other value, null included, to 1; Integer.valueOf caches these
		// small values, so two calls for the same side return the same object.
		return buySell == BuySell.BUY ? Integer.valueOf(0) : Integer.valueOf(1);
	}

	public String getBoughtSold()
	{
		return boughtSold;
	}

	public String getBoughtSold2()
	{
		return boughtSold2;
	}

	public String getPriceString2()
	{
		return priceString2;
	}

	public Integer getLots2()
	{
		return lots2;
	}

	public String getTradable1()
	{
		return tradable1;
	}
	
	public String getTradable2()
	{
		return tradable2;
	}

	public Integer getTotalLots()
	{
		return totalLots;
	}

	/**
	 * Builds a fixed list of sample records and wraps it so that a report reads each record's
	 * getters as fields.
	 */
	public static JRDataSource newJRDataSource()
	{
		List<RecapRecord> data = new ArrayList<RecapRecord>();
		
		// Sample data
		data.add( new  RecapRecord("1. LIFFE EURIBOR Jun05", 
				Integer.valueOf(56), Double.valueOf( 97.49)  , "97.490", BuySell.BUY,    "Bought",    "0.023", 56));
		data.add( new  RecapRecord("1. LIFFE EURIBOR Jun05", 
				Integer.valueOf(1), Double.valueOf( 97.49)  , "97.490", BuySell.BUY,    "",    "0.023", 1));
		data.add( new  RecapRecord("1. LIFFE EURIBOR Jun05", 
				Integer.valueOf(18), Double.valueOf( 97.49)  , "97.490", BuySell.BUY,    "",    "0.023", 18));
		data.add( new  RecapRecord("1. LIFFE EURIBOR Jun05", 
				Integer.valueOf(18), Double.valueOf( 97.49)  , "97.490", BuySell.SELL,    "Sold",    "0.023", 18));
		data.add( new  RecapRecord("1. LIFFE EURIBOR Jun05", 
				Integer.valueOf(18), Double.valueOf( 97.49)  , "97.495", BuySell.SELL,    "",    "0.023", 18));
		data.add( new  RecapRecord("1. LIFFE EURIBOR Jun05", 
				Integer.valueOf(18), Double.valueOf( 97.49)  , "97.480", BuySell.SELL,    "",    "0.023", 18));

		data.add( new  RecapRecord("2. LIFFE EURIBOR Mar06", 
				Integer.valueOf(17), Double.valueOf( 96.96)  , "96.960", BuySell.SELL,    "Sold",    "0.023", 17));
		data.add( new  RecapRecord("2. LIFFE EURIBOR Mar06", 
				Integer.valueOf(18), Double.valueOf( 96.96)  , "96.960", BuySell.SELL,    "",    "0.023", 18));
		data.add( new  RecapRecord("2. LIFFE EURIBOR Mar06", 
				Integer.valueOf(18), Double.valueOf( 96.96)  , "96.960", BuySell.SELL,    "",    "0.023", 18));

		data.add( new  RecapRecord("3. Liffe EURIBOR MAR06 96500/96625/96750 C FLY", "MAR06 96.750 C",
				Integer.valueOf(1), Double.valueOf( .1 )  , "0.100", "Bought", "MAR06 96.625 C", Integer.valueOf(2), Double.valueOf( .095 )  , "0.095", "Sold", BuySell.BUY,    "0.005", Integer.valueOf(1)));
		// The second leg is all null, so the file export writes only this record's first-leg
		// entry.
		data.add( new  RecapRecord("3. Liffe EURIBOR MAR06 96500/96625/96750 C FLY", "MAR06 96.500 C",
				Integer.valueOf(1), Double.valueOf( .095 )  , "0.095", "", null, null, Double.valueOf( .000 )  , null , null, BuySell.BUY,    "0.005", Integer.valueOf(1)));
		
		JRDataSource ds = new JRBeanCollectionDataSource(data);
		
		return ds;
	}
	
}
