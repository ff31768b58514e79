package com.peltalor.tools.status.reports;

import com.peltalor.tools.status.StatusExport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Creates a file report version of the order recap data
 */
public class RecapRecordFileExport
{
	/** Localization bundle reference */
	private final static ResourceBundle bundle =
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Falls back to CRLF only when the property is absent.
	 */
	private String lineSeparator = System.getProperty( "line.separator", "\r\n");
	
	private List<RecapRecord> records;
	
	public RecapRecordFileExport( List<RecapRecord> records)
	{
		this.records = records ;
	}

	public void exportTo( File file ) throws IOException
	{
		// The writer is closed by the overload, so the file handle is released even on failure.
		exportTo( new BufferedWriter( new FileWriter( file )));
	}

	/**
	 * Records must arrive grouped by contract and side. A totals line is written each time either
	 * changes, so interleaved groups give repeated headers and split totals. This writer is always
	 * closed on return.
	 */
	public void exportTo( Writer out) throws IOException
	{
		RecapRecord previousRecord = null;
		int lots = 0;
		
		try
		{
			Iterator<RecapRecord> it = records.iterator();
			while( it.hasNext())
			{
				RecapRecord recapRecord = it.next();
				

				// Side is compared by its mapped 0/1 value, which is why Integer != works here,
				// since these small values are cached.
				if( previousRecord != null)
				{
					// New contract name or buy/sell?
					if(  recapRecord.getBuySell() != previousRecord.getBuySell()
							|| !recapRecord.getContractName().equals( previousRecord.getContractName()))
					{
		    			// Output totals line
						writeTotalsLine( out, previousRecord, lots);

						// The running lot count restarts for each contract and side group.
						lots = 0;
					}
				}

				// Output contract header on change?
				if( previousRecord == null
						|| !recapRecord.getContractName().equals( previousRecord.getContractName()))
				{
					out.write( recapRecord.getContractName());
	    			out.write( lineSeparator);						
	    			out.write( lineSeparator);						
				}
				
				
				// Both tradables null marks an ordinary order; a blank boughtSold is printed as
				// blank, otherwise it is used as a bundle key.
				if( recapRecord.getTradable1() == null && recapRecord.getTradable2() == null)
				{
	    			// BOUGHT/SOLD for traditional orders
	    			String boughtSold = recapRecord.getBoughtSold();
	    			if( !boughtSold.trim().equals(""))
	    				boughtSold = bundle.getString( boughtSold);

	    			// Left justify the Bought/Sold field
	    			out.write( StatusExport.formatLeft( boughtSold, 10));

	    			// Lots
	    			Integer lotsValue = recapRecord.getLots();
	    			// lots must not be null here; the sum is used only when the group's last
	    			// record has no totalLots.
	    			lots += lotsValue.intValue();
					out.write( StatusExport.formatLeft( lotsValue.toString(), 10));
	    			
	    			out.write( ' ');		    			

	    			// "at price"
					out.write( StatusExport.formatLeft( bundle.getString( "RecapAtPrice"), 4));
	    			
	    			// Price   	    			
					  out.write( StatusExport.formatLeft( recapRecord.getPriceString(), 25));
				}
				else
				{
					// Padding is 71 spaces, the width of one strategy entry: 10 + 10 + 1 + 20 + 1
					// + 4 + 25.
					if( recapRecord.getTradable1() == null)
					{
		    			// No first leg, show blank
		    			out.write( "                                                                       ");
					}
					else
					{
						writeStrategyEntry( out, recapRecord.getBoughtSold(), recapRecord.getLots().toString(),
							recapRecord.getTradable1(),
		    				recapRecord.getPriceString());
					}
					if( recapRecord.getTradable2() != null)
					{
						// lots2 must not be null when tradable2 is set.
						writeStrategyEntry( out, recapRecord.getBoughtSold2(), recapRecord.getLots2().toString(),
							recapRecord.getTradable2(),
		    				recapRecord.getPriceString2());
					}

				}
				
			
				out.write( lineSeparator);
				// The final group's totals are written after the loop from this last record,
				// provided at least one record existed.
				previousRecord = recapRecord;				
			}
			
			// Write final total line
			if( previousRecord != null)
				writeTotalsLine( out, previousRecord, lots);
			
			out.flush();
		}
		finally
		{
			out.close();				
		}
	}
	
	/**
	 * Write details to out in the appropriate format
	 * @param out
	 * @param boughtSold
	 * @param lots
	 * @param tradable
	 * @param price
	 * @throws IOException
	 */
	private void writeStrategyEntry( Writer out, String boughtSold, String lots, String tradable, String price) throws IOException
	{
		// BOUGHT/SOLD for strategy legs
		if( !boughtSold.trim().equals(""))
			boughtSold = bundle.getString( boughtSold);
		// boughtSold must not be null; a non-blank value must be a key in the bundle.
		out.write( StatusExport.formatLeft( boughtSold, 10));

		// Lots
		out.write( StatusExport.formatLeft( lots, 10));

		
		out.write( ' ');

		// Leg tradable
		out.write( StatusExport.formatLeft( tradable, 20));

		out.write( ' ');

		// "at price"
		out.write( StatusExport.formatLeft( bundle.getString( "RecapAtPrice"), 4));
		    			
		// Price
		out.write( StatusExport.formatLeft( price, 25));

	}

	/**
	 * Write out the totals line
	 * @param out stream to write to
	 * @param recapRecord record (for summary values)
	 * @param lots cumulative value, used when the record has no total lots
	 * @throws IOException
	 */ 
	private void writeTotalsLine( Writer out, RecapRecord recapRecord, int lots) throws IOException
	{
		// Totals come from the group's last record: its totalLots if set, otherwise the summed
		// lots, and its totalAveragePrice.
		out.write( "----------------------------------------------------------");
		out.write( lineSeparator);
		out.write( StatusExport.formatLeft( bundle.getString( "RecapTotal"), 10));

		// Lot count
		out.write( StatusExport.formatLeft( recapRecord.getTotalLots() == null
								? Integer.toString( lots)
								: recapRecord.getTotalLots().toString(), 10));

		out.write( ' ');
		
		// "at price" 
		out.write( StatusExport.formatLeft( bundle.getString( "RecapAtPrice"), 4));

		// Aggregated price/overall total 
		out.write( StatusExport.formatLeft( recapRecord.getTotalAveragePrice(), 20));
		
		// "Average price"		    			
		out.write( StatusExport.formatLeft( bundle.getString( "RecapAveragePrice"), 25));
		
		// A blank line separates this total from the next contract header.
		out.write( lineSeparator);		    			
		out.write( lineSeparator);
	}

}
