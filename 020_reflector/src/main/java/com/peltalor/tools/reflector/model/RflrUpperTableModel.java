package com.peltalor.tools.reflector.model;

import com.peltalor.api.Price;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.PriceUtils;

/**
 * TableModel for the top half of the prices grid. 
 */
public class RflrUpperTableModel extends RflrTableModel {

	/**If <code>true</code> then no market is present in the prices. */
	private boolean noMarket = false;
	
	int rowCount = 10;
	
	private Price[] prices ; 
	
	public RflrUpperTableModel(RflrModel model) {
		super(model);

	}

	/**Sets the number of rows visible	in the table.
	 * @param rowCount the number of rows
	 */
	public void
	setRowCount(int rowCount) {
		this.rowCount = rowCount;
		// populate the price array  
		populatePrices();
		// tell any listeners that the data has changed. 
		fireTableDataChanged();
	}

	/**Checks whether the given price also appears among the bid depth entries (indices 30 to 49). */
	private boolean checkDomBidRange(Tradable tradable, Price offerPrice)
	{
		if (offerPrice == null)
			return false ;
		Price	domBidPrice;
		for (int i = 30;i<50;i++)
		{
			domBidPrice = tradable.getPrice(i, ((DefaultOrderHandler)getRflrModel().getOrderHandler()).getImpliedPrices()) ;
			if (domBidPrice == null)
				continue ;
			if (domBidPrice.getPrice() == offerPrice.getPrice())
				return true ;
		}
		return false ;
	}
/* (non-Javadoc)
 * @see com.peltalor.tools.reflector.model.RflrTableModel#populatePrices()
 */
@Override
public
void populatePrices() {
	// The array is replaced before any early return, so a missing offer or tradable leaves every
	// row null rather than showing stale prices.
	prices = new Price[rowCount] ;
	
	Price offer = getRflrModel().getStartOfferPrice();

	DefaultOrderHandler orderHandler = (DefaultOrderHandler) getRflrModel().getOrderHandler() ;
	if ( orderHandler.isDomeControlSelected()){
	
		if( offer == null)
			return ;
		
		
		Tradable tradable = model.getTradable() ;
		if (tradable == null )
			return ;
	    Price sellPrice ;
	    // Rows fill upward from the last row, and skipped depth levels leave gaps at the top. With
	    // a row count of 10, index 50 lands in row 9 and index 51 in row 8.
	    int tmpRowCount = rowCount -1;
	    int i ;
	    // Only 20 offer depth levels (indices 50 to 69) are read. Any rows beyond 20 stay null.
	    int count = Math.min(rowCount,20) ;
	    // offer depth entries start at index 50; fill the rows from the bottom up
	    for (i = 50 ;i < 50+ count;i++)
	    {
	    	sellPrice =  tradable.getPrice(i, orderHandler.getImpliedPrices());
	    	// An offer level whose price also shows on the bid side is left out, as are empty and
	    	// zero-volume levels.
	    	if ( checkDomBidRange(tradable,sellPrice) == false && sellPrice != null && sellPrice.getVolume() > 0.0)
	    	{
	    		prices[tmpRowCount--] = sellPrice ;
	    	}
	    }
	
	}
	else{
		// a fixed price takes the place of the starting offer price.
		if( fixPrice != null){
			offer = fixPrice;
		}
		
		for(int i=0; i<rowCount;i++ ){
			if( offer == null){
				prices[i] = null;
				continue;
			}
			
			// The top row is the highest price. Row i is offer plus (rowCount-1-i) ticks, so with
			// 10 rows row 0 is offer+9 ticks and row 9 is the offer itself.
			prices[i] = PriceUtils.addTicks(rowCount-1-i, offer,model.getTradable());
		}
	}
	
	
	// In depth mode, offer is still the starting offer price, so noMarket follows that price even
	// when the fixed price is set.
	if( offer == null){
		noMarket = true;
	}
	else{
		noMarket = false;
		
	}
}

	
	
	public int 
	getRowCount() {
		return rowCount;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.reflector.model.RflrTableModel#getPriceAtRow(int)
	 */
	@Override
	public Price getPriceAtRow(final int row) {

		// Rows outside the array, or a call made before populatePrices has run, give null instead
		// of throwing.
		if (prices == null || prices.length == 0 || row < 0 || row >= prices.length) {
			return null;
		}
		return prices[row];
	}

	


	/* (non-Javadoc)
	 * @see com.peltalor.tools.reflector.model.RflrTableModel#isBidSignificant()
	 */
	@Override
	protected boolean isBidSignificant() {
		return false;
	}

	/**True - the top half acts like the offer side of the market. 
	 * @see com.peltalor.tools.reflector.model.RflrTableModel#isOfferSignificant()
	 */
	protected boolean isOfferSignificant() {
		return true;
	}

	

	/**Sets the fixed price relative to the starting offer price.
	 * @param offset the offset in ticks from the starting offer price; zero clears the fixed price.
	 * @see com.peltalor.tools.reflector.model.RflrTableModel#setFixPrice(int)
	 */
	@Override
	public void
	setFixPrice(final int offset) {
		// an offset of zero resets the fixed price
		if( offset == 0){
			// With no starting offer price, a nonzero offset is ignored and the previous fixed
			// price stays as it is.
			setFixPrice(null);
		}
		else{
			Price startOfferPrice = getRflrModel().getStartOfferPrice();
			
			if(startOfferPrice != null){
				setFixPrice(startOfferPrice.addTicks(offset));
			}
		}
	}

	@Override
	protected
	RoundingPreferences getRoundingPreferences() {
		// A tradable with an overridden tick size rounds up on this side. Otherwise null is
		// returned.
		if(PriceUtils.isTickSizeOverridden(model.getTradable())){
			return RoundingPreferences.ROUND_UP;
		}
		else{
			return null;
		}
	}

	public Object 
	getValueAt(final int row, final int column) {
		Object result = null;
		// "No Market" is shown only in the price column of the bottom row, which sits next to the
		// splitter.
		if( column == 2 && noMarket && row == getRowCount()-1){
			result = "No Market";
		}
		else if (!noMarket && model.isNariyukiMarket() && row == 0) {
			if (column == 2) {
				// An empty holder with no price, flagged only as the nariyuki market entry.
				PriceHolder pHolder = new PriceHolder(null, false, false, false, false, false, false, false, false, 0, false, false, false, false, false, false);
				pHolder.setNariyuki(true);
				pHolder.setNariyukiMarket(true);				
				return pHolder;
			} else if (column == 1 || column == 3) {
				int vol = 0;
				if (column == 1) {
					vol = model.getBidVolumeNariyuki();
				} else {
					vol = model.getOfferVolumeNariyuki();
				}
				VolumeHolder vHolder = new VolumeHolder(vol, null, null, false);
				vHolder.setNariyukiVolume(true);
				vHolder.setNariyukiMarket(true);				
				return vHolder;
			} else {
				result = super.getValueAt(row, column);
			}
		} else {
			result = super.getValueAt(row, column);
		}
		return result;
	}

	/**
	 * Returns <code>true</code> if this the model for upper table.
	 * @see com.peltalor.tools.reflector.model.RflrTableModel#isUpperTableModel()
	 */
	public boolean isUpperTableModel(){
		return true;
	}
}
