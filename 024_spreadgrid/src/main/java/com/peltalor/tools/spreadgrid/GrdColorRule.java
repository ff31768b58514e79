/*
 * Computes the eight colours a grid cell is painted with: frame foreground and background, then
 * foreground/background pairs for bid, offer and last price. For a Tradable it starts from
 * per-contract settings or the configured normal colours and switches to diagonal colours on rows
 * that mark the tradable special. It then passes each price pair through overridePriceColors and
 * the object-status helper, which rewrite a two-slot {foreground, background} array in place. The
 * palette and highlight window are static, loaded from display settings when the class loads and
 * reloaded by a listener on "Display" changes, so all instances share them. Until setGrdModel is
 * called, tradables get only the base colours.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.model.PossibleStrategy;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JTable;

public class GrdColorRule extends AbstractCompoundObjectColorRule{
	/**
	 * Highlight window in milliseconds; the setting is multiplied by 1000 because it is compared
	 * with differences of System.currentTimeMillis, so a setting of 3 gives 3000.
	 */
	private static int priceChangeColourTime = GUISettings.getDisplaySettings().getPriceChangeColorTime()*1000;

	/**
	 * Each colour is read once by index here and read again by the listener below, so these fields
	 * can't be final and any new colour must be loaded in both places.
	 */
	private static Color colourBidOnMarketBG=GUISettings.getDisplaySettings().getColor(6);
	private static Color colourBidOnMarketFG=GUISettings.getDisplaySettings().getColor(7);
	private static Color colourBidNormalBG=GUISettings.getDisplaySettings().getColor(1);
	private static Color colourBidNormalFG=GUISettings.getDisplaySettings().getColor(0);
	private static Color colourBidFallingBG=GUISettings.getDisplaySettings().getColor(5);
	private static Color colourBidFallingFG=GUISettings.getDisplaySettings().getColor(4);
	private static Color colourBidRisingBG=GUISettings.getDisplaySettings().getColor(3);
	private static Color colourBidRisingFG=GUISettings.getDisplaySettings().getColor(2);
	private static Color colourOfferOnMarketBG=GUISettings.getDisplaySettings().getColor(18);
	private static Color colourOfferOnMarketFG=GUISettings.getDisplaySettings().getColor(19);
	private static Color colourOfferNormalBG=GUISettings.getDisplaySettings().getColor(13);
	private static Color colourOfferNormalFG=GUISettings.getDisplaySettings().getColor(12);
	private static Color colourOfferFallingBG=GUISettings.getDisplaySettings().getColor(17);
	private static Color colourOfferFallingFG=GUISettings.getDisplaySettings().getColor(16);
	private static Color colourOfferRisingBG=GUISettings.getDisplaySettings().getColor(15);
	private static Color colourOfferRisingFG=GUISettings.getDisplaySettings().getColor(14);
	private static Color colourLastNormal=GUISettings.getDisplaySettings().getColor(24);
	private static Color colourLastFalling=GUISettings.getDisplaySettings().getColor(26);
	private static Color colourLastRising=GUISettings.getDisplaySettings().getColor(25);
	private static Color colourLastVolume=GUISettings.getDisplaySettings().getColor(27);
	private static Color colourLastFallingBg=GUISettings.getDisplaySettings().getColor(29);
	private static Color colourLastRisingBg=GUISettings.getDisplaySettings().getColor(28);
	private static Color colourLastVolumeBg=GUISettings.getDisplaySettings().getColor(30);

	private static Color colourImpliedBidFG=GUISettings.getDisplaySettings().getColor(8);
	private static Color colourImpliedBidBG=GUISettings.getDisplaySettings().getColor(9);
	private static Color colourImpliedOfferFG=GUISettings.getDisplaySettings().getColor(20);
	private static Color colourImpliedOfferBG=GUISettings.getDisplaySettings().getColor(21);


	GrdTool tool;
	/**
	 * Null until setGrdModel; while null, the special-row check, price colouring and indicative
	 * frame are all skipped.
	 */
	GrdModel grdModel;
	/**
	 * Applied after the price colours, so status colours take precedence over price-change
	 * colours.
	 */
	private ObjectStatusColorRuleHelper objectStatusHelper=new ObjectStatusColorRuleHelper();
	private HashMap<Tradable,Integer> contractTotalVolMap=new HashMap<Tradable, Integer>();

	static{
		// Registered once per class load rather than per instance, because the fields it refreshes
		// are static.
		GUISettings.getSettings().addPropertyChangeListener("Display", new SettingsPropertyChangeListener());
	}

	public GrdColorRule(){
		// The cast throws ClassCastException if the tool registered under "Grid" is not a GrdTool.
		tool=(GrdTool) ToolBarModel.getInstance().getTool("Grid");
	}

	/**
	 * Returns {frameFg, frameBg, bidFg, bidBg, offerFg, offerBg, lastFg, lastBg} in that order. A
	 * value that is neither Tradable nor PossibleStrategy gets a white frame with black
	 * foreground, normal bid and offer backgrounds, the grid last background and null bid, offer
	 * and last foregrounds.
	 */
	public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus){

		// The table row is a view row; mappedRowToRealRow converts it before the model row is
		// looked up.
		MappedTableModel mm=(MappedTableModel)tbl.getModel() ;
		GrdModel model=grdModel;
		Color bidColorForeground=null;
		Color bidColorBackground=null;
		Color offerColorForeground=null;
		Color offerColorBackground=null;
		Color tradableForegroundColor=null;
		Color tradableBackgroundColor=null;
		boolean isTradable=value instanceof Tradable;
		if(isTradable){
			GUIContractSettings contractSettings=GUISettings.getContractSettings();
			tradableForegroundColor=contractSettings.getForeground(value);
			bidColorForeground=tradableForegroundColor;
			tradableBackgroundColor=contractSettings.getBackground(value);
			bidColorBackground=tradableBackgroundColor;
		}
		Color lastBg=null;
		Color lastFg=null;
		Color frameColor=Color.WHITE;
		Color frameFg=Color.BLACK;
		// This can only be non-null through a contract background, which then also becomes the
		// offer and last background.
		if(bidColorBackground!=null){
			lastBg=bidColorBackground;
			offerColorBackground=bidColorBackground;
		}
		else{
			bidColorBackground=colourBidNormalBG;
			offerColorBackground=colourOfferNormalBG;
			lastBg=GrdTool.GRID_LAST_BG.getColor();
		}
		if(isTradable){
			Tradable tradable=(Tradable) value;
			// The contract foreground is replaced by the normal foregrounds here; it survives only
			// as the last foreground on special rows.
			bidColorForeground=colourBidNormalFG;
			offerColorForeground=colourOfferNormalFG;
			lastFg=colourLastNormal;
			// Without a model, a tradable keeps only the normal colours.
			if(grdModel!=null){
				// On a special row, diagonal colours are used unless the contract has its own, and
				// the frame is greyed out.
				if(model.getRow(mm.mappedRowToRealRow(row)).isSpecial(tradable)){
					Color contractColor=tradableForegroundColor;
					if(contractColor==null) lastFg=GrdTool.GRID_DIAGONAL_FG.getColor();
					else lastFg=contractColor;
					contractColor=tradableBackgroundColor;
					if(contractColor==null){
						lastBg=GrdTool.GRID_DIAGONAL_BG.getColor();
						bidColorBackground=GrdTool.GRID_DIAGONAL_BG.getColor();
						offerColorBackground=GrdTool.GRID_DIAGONAL_BG.getColor();
					}
					else{
						lastBg=contractColor;
					}
					frameColor=Color.LIGHT_GRAY;
					frameFg=Color.LIGHT_GRAY;
				}
				// The model's implied-pricing flag decides which price variant is fetched for bid,
				// offer and last alike.
				Price bid=tradable.getPrice(0,model.isImpliedPricing());
				Price offer=tradable.getPrice(1,model.isImpliedPricing());
				Price last=tradable.getPrice(5,model.isImpliedPricing());
				// One array is reused for every pair, so each result must be copied out before the
				// slots are loaded with the next pair.
				Color[] colors=new Color[]{bidColorForeground,bidColorBackground};
				overridePriceColors(bid,tradable,colors);
				bidColorForeground=colors[0];
				bidColorBackground=colors[1];
				colors[0]=offerColorForeground;
				colors[1]=offerColorBackground;
				overridePriceColors(offer,tradable,colors);
				offerColorForeground=colors[0];
				offerColorBackground=colors[1];
				colors[0]=bidColorForeground;
				colors[1]=bidColorBackground;
				// The status override runs after the price override on the same pair, so it can
				// replace any price-change colour.
				objectStatusHelper.overrideColors(tradable, colors);
				bidColorForeground=colors[0];
				bidColorBackground=colors[1];
				colors[0]=offerColorForeground;
				colors[1]=offerColorBackground;
				objectStatusHelper.overrideColors(tradable, colors);
				offerColorForeground=colors[0];
				offerColorBackground=colors[1];
				colors[0]=lastFg;
				colors[1]=lastBg;
				// The last pair gets both the price override and the status override before it is
				// copied out.
				overridePriceColors(last,tradable,colors);
				objectStatusHelper.overrideColors(tradable, colors);
				lastFg=colors[0];
				lastBg=colors[1];
				
			}
			// Checked after the special-row branch, so an indicative price replaces the grey
			// special frame.
			if(model!=null && isIndicative(tradable,model)){
				frameFg=frameColor=GrdTool.GRID_INDICATIVE_FRAME.getColor();
			}
		}
		else if(value instanceof PossibleStrategy){
			frameFg=GrdTool.GRID_POSSIBLE_FG.getColor();
			frameColor=GrdTool.GRID_POSSIBLE_BG.getColor();
		}
		return new Color[]{frameFg, frameColor, bidColorForeground, bidColorBackground, offerColorForeground, offerColorBackground, lastFg, lastBg};
	}

	public void setGrdModel(GrdModel grdModel){
		this.grdModel=grdModel;
	}

	/**
	 * True only when the selected account has working buys at this exact price level; a null price
	 * or account gives false.
	 */
	private boolean isBidOnMarket(Tradable tradable, Price bid, TraderAccount account){
		if(bid!=null && account!=null){
			TraderPosition pos=tradable.getTraderPosition(account);
			OrderPositionEntry entry=pos.getOrderPositionEntry(bid);
			if(entry!=null && entry.getWorkingBuys()!=0) return true;
		}
		return false;
	}

	/**
	 * Mirrors isBidOnMarket for working sells at the offer level.
	 */
	private boolean isOfferOnMarket(Tradable tradable, Price offer, TraderAccount account){
		if(offer!=null && account!=null){
			TraderPosition pos=tradable.getTraderPosition(account);
			OrderPositionEntry entry=pos.getOrderPositionEntry(offer);
			if(entry!=null){
				if(entry.getWorkingSells()!=0) return true;
			}
		}
		return false;
	}
	/**
	 * Checks the model's prices 0, 1 and 5 in turn and stops at the first indicative one; a price
	 * with zero volume is skipped even when flagged indicative.
	 */
	private boolean isIndicative(Tradable tradable, GrdModel model){
		Price p=model.getPrice(tradable, 0);
		if(p!=null && p.getVolume()!=0){
			if(p.isIndicative()) return true;
		}

		p=model.getPrice(tradable, 1);
		if(p!=null && p.getVolume()!=0){
			if(p.isIndicative()) return true;
		}
		
		p=model.getPrice(tradable, 5);
		if(p!=null && p.getVolume()!=0){
			if(p.isIndicative()) return true;
		}
		return false;
	}

	/**
	 * Precedence for bid and offer: own working order at the level, then a recent move by
	 * direction, then the implied flag. A null price leaves both slots as they came in.
	 */
	private void overridePriceColors(Price price, Tradable tradable, Color[] colors){
		if(price==null) return;
		long time=System.currentTimeMillis();
		// With a 3000 ms window and a change 1200 ms ago, 1200 < 3000 so the change counts as
		// recent.
		boolean recentChange=time-price.getChangeTime()<priceChangeColourTime;
		int direction=price.getDirection();
		int priceType=price.getType();
		// fold the generic bid/offer types onto plain bid (0) and offer (1)
		if((priceType>=30 && priceType<50) || priceType==2){
			priceType=0;
		}
		else if((priceType>=50 && priceType<70) || priceType==3){
			priceType=1;
		}
		// A null selected account makes both on-market checks return false, so colouring falls
		// through to direction and implied.
		TraderAccount account=grdModel.getOrderHandler().getSelectedAccount();
		switch(priceType){
		case 0:
			if(isBidOnMarket(tradable, price, account)){
				colors[1]=colourBidOnMarketBG;
				colors[0]=colourBidOnMarketFG;
				/*BID already on market*/
			}
			else{/* BID not on market*/
				// The foreground is reset first so that a recent change whose direction is neither
				// 1 nor 2 still yields the normal foreground with the incoming background.
				colors[0]=colourBidNormalFG;
				if(recentChange){
					switch(direction){
					case 1:{
						colors[1]=colourBidRisingBG;
						colors[0]=colourBidRisingFG;
					}
					break;
					case 2:{
						colors[1]=colourBidFallingBG;
						colors[0]=colourBidFallingFG;
					}
					break;
					}
				}
				else{
					// Implied colours apply only once the change highlight has expired.
					if(price.isImplied()){
						colors[1]=colourImpliedBidBG;
						colors[0]=colourImpliedBidFG;
					}
				}

			}
			break;
		case 1:
			// Same order as the bid branch, using the offer palette and working sells.
			if(isOfferOnMarket(tradable, price, account)){
				colors[1]=colourOfferOnMarketBG;
				colors[0]=colourOfferOnMarketFG;
			}
			else{
				colors[0]=colourOfferNormalFG;
				if(recentChange){
					switch(direction){
					case 1:{
						colors[1]=colourOfferRisingBG;
						colors[0]=colourOfferRisingFG;
					}
					break;
					case 2:{
						colors[1]=colourOfferFallingBG;
						colors[0]=colourOfferFallingFG;
					}
					break;
					}
				}
				else{
					if(price.isImplied()){
						colors[1]=colourImpliedOfferBG;
						colors[0]=colourImpliedOfferFG;
					}
				}
			}
			break;
		case 5:
			
			// The last price keeps its incoming background unless a recent rise or fall sets one.
			colors[0]=colourLastNormal;
			if(recentChange){
				switch(direction){
				case 1:{
					colors[0]=colourLastRising;
					colors[1]=colourLastRisingBg;
				}
				break;
				case 2:{
					colors[0]=colourLastFalling;
					colors[1]=colourLastFallingBg;
				}
				break;
				}
				break;
			}
			else if(GUISettings.getDisplaySettings().isLastVolumeColourChangeSet() && !price.hasPriceMoved()){
				Price tp=tradable.getPrice(25);
				boolean tpRecentChange=time - tp.getChangeTime() < GUISettings.getDisplaySettings().getPriceChangeColorTime()*1000;
				if(tpRecentChange){
					colors[0]=colourLastVolume;
					colors[1]=colourLastVolumeBg;
				}
			}
			break;
		}
	}
	/**
	 * Reloads every static colour and the highlight window whenever a "Display" property change
	 * arrives; other property names are ignored.
	 */
	private static final class SettingsPropertyChangeListener implements PropertyChangeListener{

		@Override
		public void propertyChange(PropertyChangeEvent evt){
			String name=evt.getPropertyName();
			if("Display".equals(name)){
				GUIDisplaySettings displaySettings=GUISettings.getDisplaySettings();
				priceChangeColourTime=displaySettings.getPriceChangeColorTime()*1000;
				colourBidOnMarketBG=displaySettings.getColor(6);
				colourBidOnMarketFG=displaySettings.getColor(7);
				colourBidNormalFG=displaySettings.getColor(0);
				colourBidNormalBG=displaySettings.getColor(1);
				colourBidFallingFG=displaySettings.getColor(4);
				colourBidFallingBG=displaySettings.getColor(5);
				colourBidRisingFG=displaySettings.getColor(2);
				colourBidRisingBG=displaySettings.getColor(3);
				colourOfferOnMarketBG=displaySettings.getColor(18);
				colourOfferOnMarketFG=displaySettings.getColor(19);
				colourOfferNormalFG=displaySettings.getColor(12);
				colourOfferNormalBG=displaySettings.getColor(13);
				colourOfferFallingFG=displaySettings.getColor(16);
				colourOfferFallingBG=displaySettings.getColor(17);
				colourOfferRisingFG=displaySettings.getColor(14);
				colourOfferRisingBG=displaySettings.getColor(15);
				colourImpliedBidFG=displaySettings.getColor(8);
				colourImpliedBidBG=displaySettings.getColor(9);
				colourImpliedOfferFG=displaySettings.getColor(20);
				colourImpliedOfferBG=displaySettings.getColor(21);
				colourLastNormal=displaySettings.getColor(24);
				colourLastFalling=displaySettings.getColor(26);
				colourLastRising=displaySettings.getColor(25);
				colourLastVolume=displaySettings.getColor(27);
				colourLastFallingBg=displaySettings.getColor(29);
				colourLastRisingBg=displaySettings.getColor(28);
				colourLastVolumeBg=displaySettings.getColor(30);
			}
		}
		
	}


}
