/*
 * Renders one grid cell as up to three price and volume pairs (last, offer and bid) plus an
 * optional instrument label, each drawn by its own child renderer placed on this panel. A table
 * calls setAttributes for each cell, which reads the GrdModel behind the table's MappedTableModel
 * and calls layoutPrices. layoutPrices rebuilds the child layout only when the model or its
 * visibility and placement options change; setAttributes then pushes prices and colours into the
 * children. Colours come from a column colour rule when one is set, otherwise from contract
 * settings with fixed fallbacks. getSelectionFromPoint and getRect map between points in the cell
 * and the subselection constants, which getPriceType turns into price type codes.
 */
package com.peltalor.tools.spreadgrid.renderers;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.rendering.MultiPriceRenderer;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.rendering.VolumeRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.model.PossibleStrategy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A class of type MultiPriceRenderer which support max. 3 values
 */
public class ThreePricesRenderer
    extends MultiPriceRenderer {

  /**
   * Subselection codes, compared with GrdModel.getSubselection and returned by
   * getSelectionFromPoint; INSTRUMENT_NAME is also used as an index into the colour rule array.
   */
  public static final int NOTHING_SELECTED = 0;
  public static final int LAST_PRICE = 1;
  public static final int LAST_VOLUME = 2;
  public static final int OFFER_PRICE = 3;
  public static final int OFFER_VOLUME = 4;
  public static final int BID_PRICE = 5;
  public static final int BID_VOLUME = 6;
  public static final int INSTRUMENT_NAME = 7;

  /**
   * Cached copies of the model's options; layoutPrices compares them with the model to decide
   * whether relayout must run.
   */
  private boolean lastPriceVisible;
  private boolean bidPriceVisible;
  private boolean offerPriceVisible;
  /**
   * 0 lays prices out side by side; any other value stacks them top-down.
   */
  private int priceLayout;

  /**
   * The model whose options were last copied; a different instance forces a relayout.
   */
  private GrdModel model = null;

  /**
   * Per-cell colours from the column's colour rule; setAttributes only assigns it when the column
   * has a rule, so otherwise the last array assigned remains.
   */
  private Color[] colors;

  /**
   * The value of the cell being rendered; paintComponent draws children only when one of these two
   * is non-null.
   */
  private Tradable tradable = null;
  private PossibleStrategy possible = null;

  private PriceTableCellRenderer lastRenderer = new PriceTableCellRenderer(false);
  private PriceTableCellRenderer offerRenderer = new PriceTableCellRenderer(false);
  private PriceTableCellRenderer bidRenderer = new PriceTableCellRenderer(false);

  private VolumeRenderer lastVolumeRenderer = new VolumeRenderer();
  private VolumeRenderer offerVolumeRenderer = new VolumeRenderer();
  private VolumeRenderer bidVolumeRenderer = new VolumeRenderer();

  /**
   * Set by select and cleared by unselect.
   */
  private boolean bidRendererSelected = false;

  private boolean instrumentNameVisible;
  /**
   * Whether the current row treats the tradable as special; only then is the name renderer added
   * to the title panel and given its foreground colour.
   */
  private boolean instrumentIsSpecial;

  private ShortNameRenderer instrumentNameRenderer;

  /**
   * horizontalPanel holds prices and volumes in the side-by-side layout; titlePanel holds the
   * instrument name in both layouts.
   */
  private JPanel horizontalPanel = new JPanel();
  private JPanel titlePanel = new JPanel(new GridLayout());

  /**
   * Number of visible prices, recomputed by relayout; it sets the grid column count and the row
   * weights.
   */
  private int numbOfPrices = 0;

  /**
   * Rebuilds the children from the cached flags. Side by side, one horizontalPanel holds prices
   * over volumes in the order bid, offer, last. Top-down, offer is row 0, bid row 1, last row 2
   * and the title row 3, with prices in column 0 weighted 0.65 and volumes in column 1 weighted
   * 0.35.
   */
  private void relayout() {
    // Everything is removed first so renderers hidden by the new flags do not stay from the
    // previous layout.
    removeAll();
    numbOfPrices = 0;
    GridBagConstraints gc;
    gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.CENTER;

    //Add the volume and prices

    if (lastPriceVisible) {
      numbOfPrices++;
    }
    if (offerPriceVisible) {
      numbOfPrices++;
    }
    if (bidPriceVisible) {
      numbOfPrices++;
    }

    // Grid is layed out side-by-side
    if (priceLayout == 0) {
      double priceGridY, titleGridY;
      // With any price shown the price block gets weight 0.66 and the title 0.33; with none the
      // title gets all of it.
      if (numbOfPrices > 0) {
        priceGridY = 0.66;
        titleGridY = 0.33;
      }
      else {
        priceGridY = 0;
        titleGridY = 1;
      }

      horizontalPanel.removeAll();
      // GridLayout fills row by row, so the price adds below land in the first row and the volume
      // adds in the second, each volume under its price; with no prices the panel is filled but
      // never added.
      horizontalPanel.setLayout(new GridLayout(2, numbOfPrices));
      gc.weightx = 1.0;
      gc.gridx = 0;
      gc.gridy = 0;

      if (numbOfPrices > 0) {
        gc.weighty = priceGridY;
        add(horizontalPanel, gc);
      }

      if (bidPriceVisible) {
        horizontalPanel.add(bidRenderer);
      }
      if (offerPriceVisible) {
        horizontalPanel.add(offerRenderer);
      }
      if (lastPriceVisible) {
        horizontalPanel.add(lastRenderer);
      }
      if (bidPriceVisible) {
        horizontalPanel.add(bidVolumeRenderer);
      }
      if (offerPriceVisible) {
        horizontalPanel.add(offerVolumeRenderer);
      }
      if (lastPriceVisible) {
        horizontalPanel.add(lastVolumeRenderer);
      }

      gc.gridx = 0;
      gc.gridy = 1;
      // REMAINDER makes the title span the full width below the prices.
      gc.gridwidth = GridBagConstraints.REMAINDER;
      gc.weighty = titleGridY;
      if (instrumentNameVisible) {
        add(titlePanel, gc);
      }
    }
    else {
      // Grid is layed out top-down
      // Primary column gets 0.65 of the width
      final double PRI_COL = 0.65;
      final double SEC_COL = 0.35;

      gc.weightx = PRI_COL;
      // ipadx widens every cell of the top-down layout by 5 pixels of internal padding.
      gc.ipadx = 5;
      double priceGridY, titleGridY;
      if (numbOfPrices != 0) {
        // Prices share n/(n+1) of the height equally and the title gets 1/(n+1). For n=3: 0.75
        // total, 0.25 per row, title 0.25; for n=1: 0.5 for the row and 0.5 for the title.
        priceGridY = numbOfPrices / (double) (numbOfPrices + 1);
        titleGridY = 1.0 - priceGridY;
        priceGridY = priceGridY / ((double) numbOfPrices);
      }
      else {
        priceGridY = 0;
        titleGridY = 1;
      }

      gc.weighty = priceGridY;
      gc.gridx = 0;
      // Bid is placed in row 1, between offer in row 0 and last in row 2.
      gc.gridy = 1;
      gc.weightx = PRI_COL;
      if (bidPriceVisible) {
        add(bidRenderer, gc);
      }
      gc.gridx = 1;
      gc.gridy = 1;
      gc.weightx = SEC_COL;
      if (bidPriceVisible) {
        add(bidVolumeRenderer, gc);
      }
      gc.gridx = 0;
      gc.gridy = 0;
      gc.weightx = PRI_COL;
      if (offerPriceVisible) {
        add(offerRenderer, gc);
      }
      gc.gridx = 1;
      gc.gridy = 0;
      gc.weightx = SEC_COL;
      if (offerPriceVisible) {
        add(offerVolumeRenderer, gc);
      }
      gc.gridx = 0;
      gc.gridy = 2;
      gc.weightx = PRI_COL;
      if (lastPriceVisible) {
        add(lastRenderer, gc);
      }
      gc.gridx = 1;
      gc.gridy = 2;
      gc.weightx = SEC_COL;
      if (lastPriceVisible) {
        add(lastVolumeRenderer, gc);
      }
      gc.weighty = titleGridY;
      gc.gridx = 0;
      gc.gridy = 3;
      gc.weightx = 0.3;
      // The title spans both columns in row 3.
      gc.gridwidth = GridBagConstraints.REMAINDER;
      if (instrumentNameVisible) {
        add(titlePanel, gc);
      }
    }
  }

  /**
   * Sets the label text when shown and empties it otherwise; the renderer is added only for
   * special instruments, so other instruments leave titlePanel empty. validate re-lays out after
   * the child change.
   */
  private void showInstrumentLabel(boolean show, String label) {
    titlePanel.removeAll();
    if (show) {
      instrumentNameRenderer.setValue(label);
      if (instrumentIsSpecial) {
        titlePanel.add(instrumentNameRenderer);
      }
    }
    else {
      instrumentNameRenderer.setValue("");
    }
    validate();
  }

  public void layoutPrices(GrdModel model) {
    // Models are compared by identity. A new instance copies all five options and relayouts; the
    // same instance relayouts only when any option differs, so repeated cell renders do not
    // rebuild the component tree. Volume alignment is reapplied on every call either way.
    if ( (this.model == null) || (this.model != model)) {
      //New model: take over its options
      this.model = model;
      lastPriceVisible = model.isLastPriceVisible();
      bidPriceVisible = model.isBidPriceVisible();
      offerPriceVisible = model.isOfferPriceVisible();
      priceLayout = model.getPricePlacement();
      instrumentNameVisible = model.isInstrumentNameVisible();
      relayout();
    }
    else { // same model, possibly changed options
      boolean changed = false;
      changed |= (lastPriceVisible != model.isLastPriceVisible());
      changed |= (bidPriceVisible != model.isBidPriceVisible());
      changed |= (offerPriceVisible != model.isOfferPriceVisible());
      changed |= (priceLayout != model.getPricePlacement());
      changed |= (instrumentNameVisible != model.isInstrumentNameVisible());
      if (changed) {
        lastPriceVisible = model.isLastPriceVisible();
        bidPriceVisible = model.isBidPriceVisible();
        offerPriceVisible = model.isOfferPriceVisible();
        priceLayout = model.getPricePlacement();
        instrumentNameVisible = model.isInstrumentNameVisible();
        relayout();
      }
    }
    //align the volume renderers
    lastVolumeRenderer.setAlignment( (priceLayout == 0) ? 0 : 4);
    bidVolumeRenderer.setAlignment( (priceLayout == 0) ? 0 : 4);
    offerVolumeRenderer.setAlignment( (priceLayout == 0) ? 0 : 4);
  }

  /**
   * Constructs a new renderer with no default prices visible.
   */
  public ThreePricesRenderer() {
    // All flags start false and priceLayout 0, so the first relayout adds no children until
    // layoutPrices copies a model's options.
    super();
    // GridBagLayout is needed by the GridBagConstraints that relayout builds.
    super.setLayout(new GridBagLayout());
    // Every child gets the same extra insets: 2 pixels top and bottom, 1 on the right.
    lastRenderer.setExtraInsets(new Insets(2, 0, 2, 1));
    offerRenderer.setExtraInsets(new Insets(2, 0, 2, 1));
    bidRenderer.setExtraInsets(new Insets(2, 0, 2, 1));
    lastVolumeRenderer.setExtraInsets(new Insets(2, 0, 2, 1));
    offerVolumeRenderer.setExtraInsets(new Insets(2, 0, 2, 1));
    bidVolumeRenderer.setExtraInsets(new Insets(2, 0, 2, 1));

    instrumentNameRenderer = new ShortNameRenderer();
    instrumentNameRenderer.setExtraInsets(new Insets(2, 0, 2, 1));
    titlePanel.setOpaque(false);

    relayout();
    // Initial size of 150 by 200 until the table sizes the cell.
    Dimension dim = new Dimension(150, 200);
    this.setSize(dim);
  }

  /**
   * Retrieves a GrdModel from a JTable.
   * @param tbl JTable the table that is interrogated.
   * @return GrdModel the model from in the table
   */
  private GrdModel getGrdModel(JTable tbl) {
    // Returns null unless the table model is a MappedTableModel that wraps a GrdModel.
    TableModel model = tbl.getModel();
    TableModel realmodel;
    if (model instanceof MappedTableModel) {
      realmodel = ( (MappedTableModel) model).getModel();
      if (realmodel instanceof GrdModel) {
        return (GrdModel) realmodel;
      }
    }
    return null;
  }

  /**
   * Performs the second part of the prices component initialization.
   * Gets called from setAttributes to set the TableCellRenderers' settings
   * @param subselection int the selection
   * @param tbl JTable the table that the value is being set for
   * @param value Object the object that the renderable value must be obtained from
   * @param isSelected boolean whether the value is selected
   * @param hasFocus boolean whether the value has focus
   * @param row int the row of the value
   * @param column int the column of the value
   */
  private void setComponentAttributes(int subselection, JTable tbl,
                                      Object value, boolean isSelected,
                                      boolean hasFocus, int row, int column) {
    // Only Tradable values are handled here; price types 5, 0 and 1 are the codes getPriceType
    // gives for last, bid and offer.
    if (value instanceof Tradable) {
      tradable = (Tradable) value;
      Price last = tradable.getPrice(5, false);
      Price bid = tradable.getPrice(0, false);
      Price offer = tradable.getPrice(1, false);

      setComponentAttributes(lastVolumeRenderer, lastRenderer, last, tbl, last,
                             isSelected && subselection == LAST_PRICE,
                             isSelected && subselection == LAST_VOLUME,
                             hasFocus, hasFocus, row, column);
      setComponentAttributes(bidVolumeRenderer, bidRenderer, bid, tbl, bid,
                             isSelected && subselection == OFFER_PRICE,
                             isSelected && subselection == OFFER_VOLUME,
                             hasFocus, hasFocus, row, column);
      setComponentAttributes(offerVolumeRenderer, offerRenderer, offer, tbl,
                             offer,
                             isSelected && subselection == BID_PRICE,
                             isSelected && subselection == BID_VOLUME,
                             hasFocus, hasFocus, row, column);
      // The name renderer's attributes are only set for special instruments.
      if (instrumentIsSpecial) {
        instrumentNameRenderer.setAttributes(tbl, tradable, false, hasFocus, row,
                                             column);
      }
    }
  }

  /**
   * One flag for all seven children; setAttributes hides them all for values that are neither
   * Tradable nor PossibleStrategy.
   */
  private void setComponentsVisible(boolean flag) {
    lastRenderer.setVisible(flag);
    lastVolumeRenderer.setVisible(flag);
    offerRenderer.setVisible(flag);
    offerVolumeRenderer.setVisible(flag);
    bidRenderer.setVisible(flag);
    bidVolumeRenderer.setVisible(flag);
    instrumentNameRenderer.setVisible(flag);
  }

  /**
   * Repaints this renderer.
   * @param g Graphics part of the object that must be repainted
   */
  public void paintComponent(Graphics g) {
    // Only draw components when there is an instrument selected
    if ( (tradable != null) || (possible != null)) {
      // Paints each visible price renderer through its own Graphics; volume renderers are not
      // painted here. getGraphics returns null for a child that is not displayable, which the
      // checks skip.
      Graphics lastGraphics;
      if (lastPriceVisible) {
        if ( (lastGraphics = lastRenderer.getGraphics()) != null) {
          lastRenderer.paintComponent(lastGraphics);
        }
      }
      Graphics offerGraphics;
      if (offerPriceVisible) {
        if ( (offerGraphics = offerRenderer.getGraphics()) != null) {
          offerRenderer.paintComponent(offerGraphics);
        }
      }
      Graphics bidGraphics;
      if (bidPriceVisible) {
        if ( (bidGraphics = bidRenderer.getGraphics()) != null) {
          bidRenderer.paintComponent(bidGraphics);
        }
      }
      Graphics instrumentGraphics;
      if (instrumentIsSpecial && instrumentNameVisible) {
        if ( (instrumentGraphics = instrumentNameRenderer.getGraphics()) != null) {
          instrumentNameRenderer.paintComponents(instrumentGraphics);
        }
      }
    }

  }

  /**
   * Ignores the value; the prices are set in setAttributes.
   * @param value Object
   */
  public void setValue(Object value) {

  }

  private void setSelected(Point p) {
    bidRenderer.setBackground(Color.CYAN);
  }

  /**
   * Sets the font to use for all renderable components.
   * @param font Font
   */
  @Override
  public void setFont(Font font) {
    // Forwards the font to every child so all text in the cell matches, then to this panel.
    lastRenderer.setFont(font);
    offerRenderer.setFont(font);
    bidRenderer.setFont(font);
    lastVolumeRenderer.setFont(font);
    offerVolumeRenderer.setFont(font);
    bidVolumeRenderer.setFont(font);
    instrumentNameRenderer.setFont(font);

    super.setFont(font);
  }

  public void unselect() {
    // Only clears the flag set by select; colours are recomputed on the next setAttributes.
    bidRendererSelected = false;
  }

  /**
   * Sets the attributes of various components.
   * @param tbl JTable that this renderer belongs to
   * @param value Object
   * @param isSelected boolean
   * @param hasFocus boolean
   * @param row int
   * @param column int
   */
  @Override
  protected void setAttributes(JTable tbl, Object value, boolean isSelected,
                               boolean hasFocus, int row, int column) {
    // For an ExtendedTableColumn with a colour rule, fetches this cell's colours; indices 2 to 7
    // of the array are read by the colour methods and the name colours below.
    TableColumn col = tbl.getColumnModel().getColumn(column);
    if (col instanceof ExtendedTableColumn) {
      ExtendedTableColumn extendedCol = (ExtendedTableColumn) col;
      if (extendedCol.getColorRule() != null) {
        colors = extendedCol.getColorRule().getCellColors(tbl, value, row,
            column, isSelected, hasFocus);
      }
    }

    // The superclass runs first; the code below reads the inherited fields table and
    // selectionFilled.
    super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
    int subselection = 0;

    // Casts without checks, so the table must use a MappedTableModel whose wrapped model is a
    // GrdModel or null; anything else throws ClassCastException.
    MappedTableModel mm = (MappedTableModel) table.getModel();
    GrdModel model = (GrdModel) mm.getModel();

    // only draw components if there is a model
    if (model != null) {
      subselection = model.getSubselection();
      setComponentAttributes(subselection, tbl, value, isSelected, hasFocus, row,
                             column);
      // Reset so paintComponent draws nothing when the value is neither kind.
      tradable = null;
      possible = null;
      if (value instanceof Tradable) {
        tradable = (Tradable) value;
        // The view row is converted with mappedRowToRealRow before asking the model's row whether
        // this tradable is special.
        instrumentIsSpecial = model.getRow(mm.mappedRowToRealRow(row)).isSpecial(tradable);
        // layoutPrices runs before prices are set, since it may rebuild the children.
        layoutPrices(model);

        // The price renderers are then set again from the model's prices for the same three price
        // types.
        Price last = model.getPrice(tradable, 5);
        Price bid = model.getPrice(tradable, 0);
        Price offer = model.getPrice(tradable, 1);
        setPrice(last, lastVolumeRenderer, lastRenderer);
        setPrice(offer, offerVolumeRenderer, offerRenderer);
        setPrice(bid, bidVolumeRenderer, bidRenderer);

        // The title shows only when the instrument is special and names are enabled in the model.
        if (!instrumentIsSpecial || !instrumentNameVisible) {
          titlePanel.setVisible(false);
        }
        else {
          titlePanel.setVisible(true);
          showInstrumentLabel(true, tradable.getShortDisplayName());

        }
      }
      else {
        titlePanel.setVisible(false);
        // Strategies never show a title, count as not special and display their indicative prices.
        if (value instanceof PossibleStrategy) {
          possible = (PossibleStrategy) value;
          instrumentIsSpecial = false;
          layoutPrices(model);

          setPrice(possible.getIndicativeLast(), lastVolumeRenderer,
                   lastRenderer);
          setPrice(possible.getIndicativeOffer(), offerVolumeRenderer,
                   offerRenderer);
          setPrice(possible.getIndicativeBid(), bidVolumeRenderer,
                   bidRenderer);
        }
      }
    }

    // Hides all children for any other value, such as null.
    setComponentsVisible(value instanceof Tradable || value instanceof PossibleStrategy);

    // Opaque so each child's background colour fills its area.
    bidVolumeRenderer.setOpaque(true);
    offerRenderer.setOpaque(true);
    offerVolumeRenderer.setOpaque(true);
    bidRenderer.setOpaque(true);
    lastVolumeRenderer.setOpaque(true);
    lastRenderer.setOpaque(true);
    instrumentNameRenderer.setOpaque(true);

    if (value instanceof Tradable) {
      // Without selectionFilled no part is highlighted, since subselection 0 matches no code; for
      // example BID_PRICE with selectionFilled false gives the bid its normal colours.
      if (!selectionFilled) {
        subselection = 0;
      }
      //Set the background colors
      lastVolumeRenderer.setBackground(getBackgroundColor(
          subselection == LAST_VOLUME, tradable, 5));
      lastRenderer.setBackground(getBackgroundColor(
          subselection == LAST_PRICE, tradable, 5));
      bidVolumeRenderer.setBackground(getBackgroundColor(
          subselection == BID_VOLUME, tradable, 0));
      bidRenderer.setBackground(getBackgroundColor(
          subselection == BID_PRICE, tradable, 0));
      offerVolumeRenderer.setBackground(getBackgroundColor(
          subselection == OFFER_VOLUME, tradable, 1));
      offerRenderer.setBackground(getBackgroundColor(
          subselection == OFFER_PRICE, tradable, 1));
      if (colors != null) {
        instrumentNameRenderer.setBackground(colors[INSTRUMENT_NAME]);
      }

      //Set the foreground colors
      lastVolumeRenderer.setForeground(getForegroundColor(
          subselection == LAST_VOLUME, tradable, 5));
      lastRenderer.setForeground(getForegroundColor(
          subselection == LAST_PRICE, tradable, 5));
      bidVolumeRenderer.setForeground(getForegroundColor(
          subselection == BID_VOLUME, tradable, 0));
      bidRenderer.setForeground(getForegroundColor(
          subselection == BID_PRICE, tradable, 0));
      offerVolumeRenderer.setForeground(getForegroundColor(
          subselection == OFFER_VOLUME, tradable, 1));
      offerRenderer.setForeground(getForegroundColor(
          subselection == OFFER_PRICE, tradable, 1));
      // The name foreground is set only for special instruments, while its background is set
      // whenever colours exist.
      if (instrumentIsSpecial && colors != null) {
        instrumentNameRenderer.setForeground(colors[6]);
      }
    }
    else if (value instanceof PossibleStrategy) {
      // use the component's own colours
      lastRenderer.setForeground(getForeground());
      offerRenderer.setForeground(getForeground());
      bidRenderer.setForeground(getForeground());
      lastVolumeRenderer.setForeground(getForeground());
      offerVolumeRenderer.setForeground(getForeground());
      bidVolumeRenderer.setForeground(getForeground());
      lastRenderer.setBackground(getBackground());
      offerRenderer.setBackground(getBackground());
      bidRenderer.setBackground(getBackground());
      lastVolumeRenderer.setBackground(getBackground());
      offerVolumeRenderer.setBackground(getBackground());
      bidVolumeRenderer.setBackground(getBackground());
    }
  }

  /**
   * Renders the tradable as selected and focused, then sets bidRendererSelected; p is not read.
   */
  public void select(JTable t, Tradable tradable, Point p, int row, int column) {
    setAttributes(t, tradable, true, true, row, column);
    bidRendererSelected = true;
  }

  /**
   * A selected part gets this panel's background. With no colour rule, the contract setting for
   * the tradable is used, falling back by type to white for 5, blue for 0 and red for 1. With a
   * rule, the rule wins: type 5 reads index 7, 0 reads 3, 1 reads 5. Other types return the
   * contract colour, possibly null.
   */
  private Color getBackgroundColor(boolean isSelected, Tradable tradable,
                                   int priceType) {
    if (isSelected) {
      return getBackground();
    }

    Color color = GUISettings.getContractSettings().getBackground(tradable);
    if (colors == null) {
      if (color == null) {
        switch (priceType) {
          case 5:
            color = Color.WHITE;
            break;
          case 0:
            color = Color.BLUE;
            break;
          case 1:
            color = Color.RED;
            break;
        }
      }
    }
    else {
      switch (priceType) {
        case 5:
          color = colors[INSTRUMENT_NAME];
          break;
        case 0:
          color = colors[3];
          break;
        case 1:
          color = colors[5];
          break;
      }
    }
    return color;
  }

  /**
   * A selected part gets this panel's foreground. With no colour rule, the contract setting is
   * used, falling back to black for 5, white for 0 and black for 1. With a rule, type 5 reads
   * index 6, 0 reads 2 and 1 reads 4.
   */
  private Color getForegroundColor(boolean isSelected, Tradable tradable,
                                   int priceType) {
    if (isSelected) {
      return getForeground();
    }

    Color color = GUISettings.getContractSettings().getForeground(tradable);
    if (colors == null) {
      if (color == null) {
        switch (priceType) {
          case 5:
            color = Color.BLACK;
            break;
          case 0:
            color = Color.WHITE;
            break;
          case 1:
            color = Color.BLACK;
            break;
        }
      }
    }
    else {
      switch (priceType) {
        case 5:
          color = colors[6];
          break;
        case 0:
          color = colors[2];
          break;
        case 1:
          color = colors[4];
          break;
      }
    }
    return color;
  }

  public int getSelectionFromPoint(Point p) {
    //see which renderer is matched
    Rectangle r = lastRenderer.getBounds();
    if (lastPriceVisible && r.contains(p)) {
      return LAST_PRICE;
    }
    r = lastVolumeRenderer.getBounds();
    if (lastPriceVisible && r.contains(p)) {
      return LAST_VOLUME;
    }
    r = offerRenderer.getBounds();
    if (offerPriceVisible && r.contains(p)) {
      return OFFER_PRICE;
    }
    r = offerVolumeRenderer.getBounds();
    if (offerPriceVisible && r.contains(p)) {
      return OFFER_VOLUME;
    }
    r = bidRenderer.getBounds();
    if (bidPriceVisible && r.contains(p)) {
      return BID_PRICE;
    }
    r = bidVolumeRenderer.getBounds();
    if (bidPriceVisible && r.contains(p)) {
      return BID_VOLUME;
    }
    return NOTHING_SELECTED;
  }

  public static int getPriceType(int subselection) {
    // Price and volume of the same side map to one code: last 5, offer 1, bid 0; NOTHING_SELECTED,
    // INSTRUMENT_NAME and unknown values give -1.
    switch (subselection) {
      case LAST_PRICE:
        return 5;
      case LAST_VOLUME:
        return 5;
      case OFFER_PRICE:
        return 1;
      case OFFER_VOLUME:
        return 1;
      case BID_PRICE:
        return 0;
      case BID_VOLUME:
        return 0;
    }
    return -1;
  }

  public Rectangle getRect(int subselection) {
    Component comp;
    // Returns the child's bounds relative to its parent, or null for NOTHING_SELECTED,
    // INSTRUMENT_NAME and unknown codes.
    switch (subselection) {
      case LAST_PRICE:
        comp = lastRenderer;
        break;
      case LAST_VOLUME:
        comp = lastVolumeRenderer;
        break;
      case OFFER_PRICE:
        comp = offerRenderer;
        break;
      case OFFER_VOLUME:
        comp = offerVolumeRenderer;
        break;
      case BID_PRICE:
        comp = bidRenderer;
        break;
      case BID_VOLUME:
        comp = bidVolumeRenderer;
        break;
      default:
        return null;
    }
    return comp.getBounds();
  }
}
