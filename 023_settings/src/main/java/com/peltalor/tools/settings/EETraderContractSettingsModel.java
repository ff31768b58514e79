/*
 * Backs a tree-table that edits per-contract settings. Rows are nodes of one shared tradable tree
 * whose root holds a label string, and columns are the 24 fixed indices declared below. Edits from
 * setValueAt stay pending in valueMap, keyed by user object and column. getValueAt shows a pending
 * edit first, then the node's stored setting or price alarm, then the nearest ancestor's value.
 * commit writes pending edits to the shared GUIContractSettings and, for the six alarm columns, to
 * each tradable's PriceAlarm, then empties the map; abort only empties it. resetToDefaults walks
 * the tree and queues defaults through setValueAt, so they too take effect only on commit.
 */
package com.peltalor.tools.settings;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.model.DefaultTradableTreeModelView;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.swingext.treetable.AbstractTreeTableModel;
import com.peltalor.swingext.treetable.TreeTableModel;
import com.peltalor.util.DisplayableObject;
import com.peltalor.util.Utils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * One instance drives the whole settings tree; every cell's effective value is worked out on
 * demand from valueMap, contractSettings and PriceAlarm, so the model keeps no per-cell cache.
 */
class EETraderContractSettingsModel extends AbstractTreeTableModel
{
    /**
     * Supplies the column headers and the root label; getString throws MissingResourceException if
     * a key is absent, which would fail class initialisation.
     */
    private static final ResourceBundle   bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Fetched once when the class loads, so every instance reads and commits the same settings
     * store; getValueAt reads it and commit writes to it.
     */
    private static final GUIContractSettings contractSettings = GUISettings.getContractSettings();
    /**
     * Filled on first use by getTreeView and then kept for the life of the class, so every
     * instance shows the same tree and root node.
     */
    private static DefaultTradableTreeModelView treeView = null;
    
    /**
     * Column indices; each value is also a position in columnNames and columnClasses, so all three
     * lists must stay in the same order.
     */
    static final int DESCRIPTION_COLUMN              = 0;
    static final int LOWPRICE_COLUMN                 = 1;
    static final int HIGHPRICE_COLUMN                = 2;
    static final int LOWPRICE_SET_COLUMN             = 3;
    static final int HIGHPRICE_SET_COLUMN            = 4;
    static final int VOLUME_COLUMN                   = 5;
    static final int VOLUME_SET_COLUMN               = 6;
    static final int ORDERTYPE_COLUMN                = 7;
    static final int PRICECHECK_COLUMN               = 8;
    static final int TICKSIZE_COLUMN                 = 9;
    static final int TICKWIDTH_COLUMN                = 10;
    static final int LOTSBUTTONS_COLUMN              = 11;
    static final int BGCOLOR_COLUMN                  = 12;
    static final int FGCOLOR_COLUMN                  = 13;
    static final int COMMISSION_COLUMN               = 14;
    static final int DEFAULT_QUANTITY_COLUMN         = 15;  
    static final int DEFAULT_QUANTITY_REFLECTOR_COLUMN = 16;
    static final int SHORT_PRICE_ORDERS_REFLECTOR_COLUMN = 17;
    static final int SHORT_PRICE_REFLECTOR_COLUMN    = 18;
    static final int DEFAULT_ACCOUNTS                = 19;
    static final int LOW_FAT_FINGER                  = 20;
    static final int MEDIUM_FAT_FINGER               = 21;
    static final int HIGH_FAT_FINGER                 = 22;
    static final int BROADCAST_MESSAGE               = 23;
    
    /**
     * Header text for each index; getColumnCount returns this array's length, so it must hold
     * exactly one entry per column constant and stay as long as columnClasses.
     */
    private static final String []   columnNames =
    {
            bundle.getString("CS_Desc"),   bundle.getString("CS_LowP"),      bundle.getString("CS_HighP"),
            bundle.getString("CS_LowPSet"),bundle.getString("CS_HighPSet"),  bundle.getString("CS_Volume" ),
            bundle.getString("CS_VolumeSet"),       bundle.getString("CS_OrderT"),    bundle.getString("CS_PriceC"),
            bundle.getString("CS_TickS"),       bundle.getString("CS_TickW"),     bundle.getString("CS_LotsB"),    
            bundle.getString("CS_Bg"),     bundle.getString("CS_Fg"),        bundle.getString("CS_Commission"),       
            bundle.getString("CS_DefaultQuantity"),bundle.getString("CS_DefaultQuantityReflector"),bundle.getString("CS_ShortPriceOrder"),
            bundle.getString("CS_ShortPrice"), bundle.getString("CS_Accounts"),  bundle.getString("CS_LowFatF"),   
            bundle.getString("CS_MediumFatF"), bundle.getString("CS_HighFatF"),  bundle.getString("CS_BroadcastMsg")  
    };
    
    /**
     * Class reported for each column index, in the same order as the constants; the first entry
     * marks the tree column.
     */
    private static final Class []   columnClasses =
    {
            TreeTableModel.class,Price.class,Price.class,
            Boolean.class,Boolean.class,Integer.class,  
            Boolean.class,OrderType.class,Integer.class,
            String.class,Integer.class,String.class, 
            Color.class,Color.class, Double.class,
            Integer.class,Integer.class,Integer.class,   
            Integer.class,TraderAccount.class,Integer.class,   
            Integer.class,Integer.class,Boolean.class
    };

    /**
     * Label given to the root node, and returned as the description of any node whose user object
     * is not a DisplayableObject.
     */
    public static final String       ROOT_NODE_STRING = bundle.getString("CS_Root");

    /**
     * Marker stored in valueMap for a cell edited back to its default; getValueAt turns it into
     * null, and commit writes it out as null, -1 or 0 depending on the column.
     */
    private static final Object DEFAULT = new Object();
    
    /**
     * Pending edits, MapKey to new value or DEFAULT; emptied by commit, abort and the no-argument
     * resetToDefaults.
     */
    private HashMap                  valueMap         = new HashMap();
    /**
     * Reused lookup key for getModifiedValue; the nested getValueAt call there rewrites it, which
     * is harmless because the outer lookup has finished with it by then.
     */
    private MapKey                   searchKey        = new MapKey();

    private HashMap                  mapOfPriceAlarmDetails = new HashMap();
    
    /**
     * The shared tree's root becomes this model's root, and the root is then relabelled with the
     * bundle's root string.
     */
    EETraderContractSettingsModel()
    {
        // The first call builds the shared tree from the session's tradables, so a session context
        // must exist before the first model is created.
        super(getTreeView().getRoot(), true);
        getTreeView().setRootName( ROOT_NODE_STRING );
    }

    //-----------------------------------------------------------------------------
    
    public Object getChild(Object node, int childIndex)
    {
        // Nodes are treated as TreeNode; an index outside 0 to getChildCount minus 1 raises
        // whatever getChildAt raises.
        return ((TreeNode) node).getChildAt(childIndex);
    }

    //-----------------------------------------------------------------------------
    
    public int getChildCount(Object node)
    {
        // Child counts come straight from the shared tree, so tree changes show up without any
        // model-side bookkeeping.
        return ((TreeNode) node).getChildCount();
    }

    //-----------------------------------------------------------------------------
    
    public int getColumnCount()
    {
        // Always the number of header strings, 24 here.
        return columnNames.length;
    }

    //-----------------------------------------------------------------------------
    
    public String getColumnName(int column)
    {
        // No range check; a column outside 0 to 23 throws ArrayIndexOutOfBoundsException.
        return columnNames[column];
    }

    //-----------------------------------------------------------------------------
    
    public Class getColumnClass(int column)
    {
        // Same indexing and range rule as getColumnName.
        return columnClasses[column];
    }

    //-----------------------------------------------------------------------------
    
    public Object getValueAt(Object node, int column)
    {
        // Check all nodes - if this one has no value then go up the tree until there is one.
        while (node != null)
        {
            // A pending edit wins over stored settings; getModifiedValue returns null when the
            // cell has no edit, and DEFAULT when an edit was cleared and no ancestor supplies a
            // value, which is shown as an empty cell.
            final Object modifiedValue = getModifiedValue((DefaultMutableTreeNode) node, column);
            if (modifiedValue != null)
                return modifiedValue == DEFAULT ? null : modifiedValue;
        
            // The root's user object is its label string; replacing it with null makes every
            // settings lookup below use null as the key for root-level values.
            Object obj = ((DefaultMutableTreeNode) node).getUserObject();
            if (obj instanceof String)
                obj = null;
            
            switch( column)
            {
                // Description never climbs the tree: a node without a DisplayableObject, such as
                // the root, shows the root label.
                case DESCRIPTION_COLUMN:
                    return obj instanceof DisplayableObject ?
                            ((DisplayableObject) obj).getShortDisplayName() : ROOT_NODE_STRING;
                // Alarm columns return on the first node visited, null when there is no alarm, so
                // alarm values are never inherited from a parent node.
                case LOWPRICE_COLUMN:
                    if( obj instanceof Tradable)
                    {
                        final PriceAlarm alarm = PriceAlarm.getPriceAlarm((Tradable) obj);
                        if (alarm != null)
                            return alarm.getLow();
                    }
                    return null;
                case HIGHPRICE_COLUMN:
                    if( obj instanceof Tradable)
                    {
                        final PriceAlarm alarm = PriceAlarm.getPriceAlarm((Tradable) obj);
                        if (alarm != null)
                            return alarm.getHigh();
                    }
                    return null;
                case LOWPRICE_SET_COLUMN:
                    if( obj instanceof Tradable)
                    {
                        final PriceAlarm alarm = PriceAlarm.getPriceAlarm((Tradable) obj);
                        if (alarm != null)
                            return alarm.isLowSet();
                    }
                    return null;
                case HIGHPRICE_SET_COLUMN:
                    if( obj instanceof Tradable)
                    {
                        final PriceAlarm alarm = PriceAlarm.getPriceAlarm((Tradable) obj);
                        if (alarm != null)
                            return alarm.isHighSet();
                    }
                    return null;
                case VOLUME_COLUMN:
                    if( obj instanceof Tradable)
                    {
                        final PriceAlarm alarm = PriceAlarm.getPriceAlarm((Tradable) obj);
                        if (alarm != null)
                            return alarm.getVolume() == 0 ? null : alarm.getVolume();
                    }
                    return null;
                case VOLUME_SET_COLUMN:
                    if( obj instanceof Tradable)
                    {
                        final PriceAlarm alarm = PriceAlarm.getPriceAlarm((Tradable) obj);
                        if (alarm != null)
                            return alarm.isVolumeSet();
                    }
                    return null;
                
                case ORDERTYPE_COLUMN:
                    {
                        // A non-null result means this node has its own order type; otherwise
                        // break leads to the parent node.
                        final Object orderType = contractSettings.getOrderType(obj, false);
                        if (orderType != null)
                            return orderType;
                    }
                    break;
                case PRICECHECK_COLUMN:
                    {
                        // A negative result means nothing is set at this level, so control breaks
                        // out and the loop retries on the parent.
                        final int priceCheck = contractSettings.getOrderPriceCheck(obj, false);
                        if (priceCheck >= 0)
                            return Utils.internInt(priceCheck);
                    }
                    break;
                case TICKSIZE_COLUMN:
                    {
                        final Object tickSize = contractSettings.getTickSize(obj, false);
                        if (tickSize != null)
                            return tickSize;
                    }
                    break;
                case TICKWIDTH_COLUMN:
                    {
                        // Example: getTickWidth returning -1 for a tradable and 4 for its parent
                        // shows 4; returning 0 ends the search with an empty cell, so an explicit
                        // 0 hides any ancestor's width.
                        final int tickWidth = contractSettings.getTickWidth(obj, false);
                        if (tickWidth >= 0)
                            return tickWidth > 0 ? Utils.internInt(tickWidth) : null;
                    }
                    break;
                case LOTSBUTTONS_COLUMN:
                    {
                        final String lotsButtons = contractSettings.getLotsButtons(obj, false);
                        if (lotsButtons != null)
                            return lotsButtons;
                    }
                    break;
                case BGCOLOR_COLUMN:
                    {
                        final Color bgColor = contractSettings.getBackground(obj, false);
                        if (bgColor != null)
                            return bgColor;
                    }
                    break;
                case FGCOLOR_COLUMN:
                    {
                        final Color fgColor = contractSettings.getForeground(obj, false);
                        if (fgColor != null)
                            return fgColor;
                    }
                    break;
                case COMMISSION_COLUMN:
                {
                    final double commission = contractSettings.getCommission(obj, false);
                    // The cast truncates toward zero, so -1.0, which commit stores for a cleared
                    // commission, reads as unset and climbs, while a value such as -0.5 becomes 0
                    // and counts as set.
                    if ((long)commission >= 0)
                        return new Double(commission);
                }
                break;
                case DEFAULT_QUANTITY_COLUMN:
                {
                    // Same rule as the price check: a value of 0 or more is shown, a negative one
                    // sends the lookup to the parent.
                    final int defaultQuantity = contractSettings.getContractDefaultQuantity(obj, false);
                    if (defaultQuantity >= 0)
                        return Utils.internInt(defaultQuantity);
                }
                break;
                case DEFAULT_QUANTITY_REFLECTOR_COLUMN:
                {
                    final int defaultQuantityReflector = contractSettings.getContractDefaultQuantityReflector(obj, false);
                    if (defaultQuantityReflector >= 0)
                        return Utils.internInt(defaultQuantityReflector);
                }
                break;
                case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
                {
                    final int shortPriceOrders = contractSettings.getShortPriceOrders(obj, false);
                    if (shortPriceOrders >= 0)
                        return Utils.internInt(shortPriceOrders);
                }
                break;
                case SHORT_PRICE_REFLECTOR_COLUMN:
                {
                    final int shortPrice = contractSettings.getShortPrice(obj, false);
                    if (shortPrice >= 0)
                        return Utils.internInt(shortPrice);
                }
                break;
                case DEFAULT_ACCOUNTS:
                {
                    // A null account means none is set here, so the parent's account is tried
                    // next.
                    final TraderAccount traderAccount = contractSettings.getTraderAccount(obj, false);
                    if (traderAccount != null)
                        return traderAccount;
                }
                break;
                case LOW_FAT_FINGER:
                {
                    // The three fat-finger limits follow the same rule: negative means unset and
                    // climbs, 0 or more is shown.
                    final int lowFatFinger = contractSettings.getLowFatFingerLimit(obj, false);
                    if (lowFatFinger >= 0)
                        return Utils.internInt(lowFatFinger);
                }
                break;
                case MEDIUM_FAT_FINGER:
                {
                    final int mediumFatFinger = contractSettings.getMediumFatFingerLimit(obj, false);
                    if (mediumFatFinger >= 0)
                        return Utils.internInt(mediumFatFinger);
                }
                break;
                case HIGH_FAT_FINGER:
                {
                    final int highFatFinger = contractSettings.getHighFatFingerLimit(obj, false);
                    if (highFatFinger >= 0)
                        return Utils.internInt(highFatFinger);
                }
                break;
                case BROADCAST_MESSAGE:
                {
                    // Broadcast returns whatever the store gives for this node, null included,
                    // without looking at ancestors.
                    return contractSettings.getBroadcastMessage(obj, false);
                }

                default:
                    break;
            }
            // Moves up one level; the root's parent is null, which ends the loop with a null
            // result.
            node = ((DefaultMutableTreeNode) node).getParent();
        }
        
        // No value on this node or any of its ancestors
        return null;
    }

    //-----------------------------------------------------------------------------
    
    public void setValueAt(Object aValue, Object node, int column)
    {
        // Any String user object is treated as root-level and stored under a null key; on such a
        // node a lots-buttons value that is null or equals "DEFAULT_LOTS" is dropped without
        // recording an edit or firing an event.
        Object obj = ((DefaultMutableTreeNode) node).getUserObject();
        if( obj instanceof String)
        {
            obj = null;
            if( column == LOTSBUTTONS_COLUMN)
            {
                if( aValue == null || aValue.equals( "DEFAULT_LOTS"))
                    return;
            }
        }
        
        // A new key is built rather than reusing searchKey, because this one is kept inside
        // valueMap.
        final MapKey mapKey = new MapKey();
        mapKey.node = (DefaultMutableTreeNode) node;
        mapKey.obj = obj;
        mapKey.column = column;

        // Values that count as defaults for this column are stored as the DEFAULT marker, so
        // getModifiedValue can let the node fall back to its parent.
        if( isDefaultValue( aValue, column))
            aValue = DEFAULT;
        
        // Keys compare by user-object identity and column only, so this finds any earlier edit for
        // the same object and column.
        final Object setValue = valueMap.get( mapKey);

        // First edit of this cell; a null value is stored as-is here only when isDefaultValue did
        // not turn it into DEFAULT.
        if( setValue == null)
        {
            valueMap.put( mapKey, aValue);
        }
        else if( !setValue.equals( aValue))
        {
            // A different value replaces the earlier one; an equal value leaves the map unchanged.
            valueMap.remove( mapKey);
            valueMap.put( mapKey, aValue);
        }

        // Fires even when nothing changed, so the view always repaints after an edit attempt.
        fireChangeEvent();
    }

    //-----------------------------------------------------------------------------
    
    public boolean isCellEditable( Object node, int column)
    {
        // Editability depends on the node's user object type, so the same column can be editable
        // on one row and read-only on another.
        final Object obj = ((DefaultMutableTreeNode) node).getUserObject();
        final boolean isTradable = obj instanceof Tradable;
        final boolean isCommodity = obj instanceof Commodity;
        final boolean isExchange = obj instanceof Exchange;
        
        switch( column)
        {
            
            // The description cell answers true on every row.
            case DESCRIPTION_COLUMN:
                return true;
            case LOWPRICE_SET_COLUMN:
            // Price alarms exist only per tradable, so all six alarm columns are editable only on
            // tradable rows.
            case LOWPRICE_COLUMN:
                return isTradable;
            case HIGHPRICE_SET_COLUMN:
            case HIGHPRICE_COLUMN:
                return isTradable;
            case VOLUME_SET_COLUMN:
            case VOLUME_COLUMN:
                return isTradable;
            case ORDERTYPE_COLUMN:
                // Order type can be set on any node except the root.
                return node != getRoot();
            case PRICECHECK_COLUMN:
                return true;
            case TICKSIZE_COLUMN:
                // Tick size can be set only on tradables and commodities.
                return isTradable || isCommodity;
            case TICKWIDTH_COLUMN:
                return true;
            // Lots buttons and the two colours are read-only in the table, though
            // setNodeToDefaults still queues default values for them.
            case LOTSBUTTONS_COLUMN:
                return false;
            case BGCOLOR_COLUMN:
                return false;
            case FGCOLOR_COLUMN:
                return false;
            case COMMISSION_COLUMN:
                return true;
            case DEFAULT_QUANTITY_COLUMN:
                return true;
            case DEFAULT_QUANTITY_REFLECTOR_COLUMN:
                return true;
            case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
                return true;
            case SHORT_PRICE_REFLECTOR_COLUMN:
                return true;
            case DEFAULT_ACCOUNTS:
                return true;
            case LOW_FAT_FINGER:
            case MEDIUM_FAT_FINGER:
            case HIGH_FAT_FINGER:
                return true;
            case BROADCAST_MESSAGE:
                // Broadcast messages apply only to exchange rows.
                return isExchange;
            default:
                return false;
        }
    }

    //-----------------------------------------------------------------------------
    public void commit()
    {
        // Collects alarm edits per tradable so that all of one tradable's alarm fields are applied
        // together after the loop.
        final Map<Tradable,PriceAlarmDetails> priceAlarms = new HashMap<Tradable,PriceAlarmDetails>();
        final Iterator iter = valueMap.entrySet().iterator();
        while( iter.hasNext())
        {
            // Entries are visited in hash order; edits for different columns are independent, so
            // the order does not matter.
            final Map.Entry entry = (Map.Entry) iter.next();
            final MapKey key = (MapKey) entry.getKey();
            
            final Object obj = key.obj;
            final int column = key.column;
            Object value = entry.getValue();
            // A cleared cell is committed as null, and the numeric branches below turn null into
            // -1 or 0.
            if( value == DEFAULT)
                value = null;
            switch( column)
            {
                case LOWPRICE_COLUMN:
                {
                    // The alarm columns are editable only on tradable rows, so these keys hold a
                    // Tradable; the cast assumes that.
                    PriceAlarmDetails details = priceAlarms.get( (Tradable) obj);
                    if( details == null)
                    {
                        // The first edit for a tradable seeds its details from createPriceAlarm's
                        // fields, so alarm fields the user did not touch keep their current
                        // values.
                        details = new PriceAlarmDetails( PriceAlarm.createPriceAlarm((Tradable)obj));
                        priceAlarms.put( (Tradable) obj, details);
                    }
                    details.lowPrice = (Price) value;
                    break;
                }
                case HIGHPRICE_COLUMN:
                {
                    PriceAlarmDetails details = priceAlarms.get( (Tradable) obj);
                    if( details == null)
                    {
                        details = new PriceAlarmDetails( PriceAlarm.createPriceAlarm((Tradable)obj));
                        priceAlarms.put( (Tradable) obj, details);
                    }
                    details.highPrice = (Price) value;
                    break;
                }
                case LOWPRICE_SET_COLUMN:
                {
                    PriceAlarmDetails details = priceAlarms.get( (Tradable) obj);
                    if( details == null)
                    {
                        details = new PriceAlarmDetails( PriceAlarm.createPriceAlarm((Tradable)obj));
                        priceAlarms.put( (Tradable) obj, details);
                    }
                    details.lowPriceSet = (Boolean) value;
                    break;
                }
                case HIGHPRICE_SET_COLUMN:
                {
                    PriceAlarmDetails details = priceAlarms.get( (Tradable) obj);
                    if( details == null)
                    {
                        details = new PriceAlarmDetails( PriceAlarm.createPriceAlarm((Tradable)obj));
                        priceAlarms.put( (Tradable) obj, details);
                    }
                    details.highPriceSet = (Boolean) value;
                    break;
                }
                case VOLUME_COLUMN:
                {
                    PriceAlarmDetails details = priceAlarms.get( (Tradable) obj);
                    if( details == null)
                    {
                        details = new PriceAlarmDetails( PriceAlarm.createPriceAlarm((Tradable)obj));
                        priceAlarms.put( (Tradable) obj, details);
                    }
                    details.volume = (Integer) value;
                    break;
                }
                case VOLUME_SET_COLUMN:
                {
                    PriceAlarmDetails details = priceAlarms.get( (Tradable) obj);
                    if( details == null)
                    {
                        details = new PriceAlarmDetails( PriceAlarm.createPriceAlarm((Tradable)obj));
                        priceAlarms.put( (Tradable) obj, details);
                    }
                    details.volumeSet = (Boolean) value;
                    break;
                }
                case ORDERTYPE_COLUMN:
                    // Order type, price check, tick size, lots, colours and accounts are written
                    // straight through, null included, with no sentinel conversion.
                    contractSettings.setOrderType(obj, (String) value);
                    break;
                case PRICECHECK_COLUMN:
                    contractSettings.setOrderPriceCheck(obj, (Integer) value);
                    break;
                case TICKSIZE_COLUMN:
                    contractSettings.setTickSize(obj, (String) value);
                    break;
                case TICKWIDTH_COLUMN:
                    // A cleared tick width is stored as 0, which getValueAt then shows as an empty
                    // cell without climbing.
                    contractSettings.setTickWidth( obj, value == null ? 0 : ((Integer) value).intValue());
                    break;
                case LOTSBUTTONS_COLUMN:
                    contractSettings.setLotsButtons( obj, (String) value);
                    break;
                case BGCOLOR_COLUMN:
                    contractSettings.setBackground( obj, (Color) value);
                    break;
                case FGCOLOR_COLUMN:
                    contractSettings.setForeground( obj, (Color) value);
                    break;
                case COMMISSION_COLUMN:
                    // A cleared or non-Double commission is stored as -1.0, which getValueAt's
                    // truncating check reads as unset, so the node inherits again.
                    if (value != null && value instanceof Double)
                    {
                        double val = ((Double) value).doubleValue();
                        contractSettings.setCommission( obj, val);
                    }
                    else
                    {
                        contractSettings.setCommission(obj, -1.0d);
                    }
                    break;
                case DEFAULT_QUANTITY_COLUMN:
                {
                    // A cleared quantity is stored as -1, matching getValueAt's rule that only 0
                    // or more counts as set.
                    if (value != null && value instanceof Integer)
                    {
                        int val = ((Integer) value).intValue();
                        contractSettings.setContractDefaultQuantity(obj, val);
                    }
                    else
                    {
                        contractSettings.setContractDefaultQuantity(obj, -1);
                    }
                }
                break;
                case DEFAULT_QUANTITY_REFLECTOR_COLUMN:
                {
                    if (value != null && value instanceof Integer)
                    {
                        int val = ((Integer) value).intValue();
                        contractSettings.setContractDefaultQuantityReflector(obj, val);
                    }
                    else
                    {
                        contractSettings.setContractDefaultQuantityReflector(obj, -1);
                    }
                }
                // Like the neighbouring columns, a cleared value here is saved as -1, "not set".
                break;
                case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
                {
                    if (value != null && value instanceof Integer)
                    {
                        int val = ((Integer) value).intValue();
                        contractSettings.setContractShortPriceOrders(obj, val);
                    }
                    else
                    {
                        contractSettings.setContractShortPriceOrders(obj, -1);
                    }
                }
                break;
                case SHORT_PRICE_REFLECTOR_COLUMN:
                {
                    if (value != null && value instanceof Integer)
                    {
                        int val = ((Integer) value).intValue();
                        contractSettings.setShortPrice(obj, val);
                    }
                    else
                    {
                        contractSettings.setShortPrice(obj, -1);
                    }
                }
                break;
                case DEFAULT_ACCOUNTS:
                {
                    // A null account is passed on as null.
                    contractSettings.setTraderAccount(obj, (TraderAccount)value);
                }
                break;
                case LOW_FAT_FINGER:
                {
                    // Each fat-finger limit is stored as its integer, or -1 when cleared.
                    if (value != null && value instanceof Integer)
                    {
                        int val = ((Integer) value).intValue();
                        contractSettings.setLowFatFingerLimit(obj, val);
                    }
                    else
                    {
                        contractSettings.setLowFatFingerLimit(obj, -1);
                    }
                }
                break;
                case MEDIUM_FAT_FINGER:
                {
                    if (value != null && value instanceof Integer)
                    {
                        int val = ((Integer) value).intValue();
                        contractSettings.setMediumFatFingerLimit(obj, val);
                    }
                    else
                    {
                        contractSettings.setMediumFatFingerLimit(obj, -1);
                    }
                }
                break;
                case HIGH_FAT_FINGER:
                {
                    if (value != null && value instanceof Integer)
                    {
                        int val = ((Integer) value).intValue();
                        contractSettings.setHighFatFingerLimit(obj, val);
                    }
                    else
                    {
                        contractSettings.setHighFatFingerLimit(obj, -1);
                    }
                }
                break;
                case BROADCAST_MESSAGE:
                {
                    // For an exchange, the flag is stored and the exchange's subscribe is called
                    // with the same value; rows of other types are ignored.
                    if (value != null && value instanceof Boolean)
                    {
                        boolean val = ((Boolean) value).booleanValue();
                        
                        if (obj instanceof Exchange)
                        {
                            contractSettings.setBroadcastMessage(obj, val);
                            ((Exchange)obj).subscribe(val);
                        }
                    }
                    else
                    {
                        // unsubscribe if null value
                        if (obj instanceof Exchange)
                        {
                            ((Exchange)obj).subscribe(false);
                            // A cleared broadcast cell on an exchange unsubscribes and stores
                            // false.
                            contractSettings.setBroadcastMessage(obj, false);
                        }
                    }
                }
            }
        }
        
        // Pending edits are dropped before the alarm changes are applied, so the table falls back
        // to stored values at once.
        valueMap.clear();
        // Apply any price alarm settings changes
        for (final Tradable tradable : priceAlarms.keySet())
        {
            // Each tradable's alarm gets both price bounds with their flags in one call, then its
            // volume and flag.
            final PriceAlarmDetails alarmDetails = priceAlarms.get(tradable);
            final PriceAlarm priceAlarm = PriceAlarm.getPriceAlarm(tradable);
            priceAlarm.setHighAndLow(alarmDetails.highPrice, alarmDetails.highPriceSet,
                    alarmDetails.lowPrice, alarmDetails.lowPriceSet);
            priceAlarm.setVolume(alarmDetails.volume, alarmDetails.volumeSet);
        }
        // Lets the view redraw with the committed values.
        fireChangeEvent();
    }

    //-----------------------------------------------------------------------------
    
    public void resetToDefaults( int [] columns)
    {
        // Tradables whose codes have stored settings, plus any tradable with a pending edit, are
        // the only tradable rows that receive defaults.
        final Set<String> tradableSet = contractSettings.getTradablesWithContractSettings();
        final Iterator iter = valueMap.entrySet().iterator();
        while( iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry) iter.next();
            final MapKey key = (MapKey) entry.getKey();
            // Root entries have a null object and other entries may be exchanges or commodities;
            // only Tradable keys add a code.
            if( key.obj instanceof Tradable)
            {
                tradableSet.add( ((Tradable) key.obj).getCode());
            }
        }

        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) getRoot();
        // Starts at the root; rows that are not tradables are always visited, and tradables
        // outside the set are skipped together with their subtrees.
        setNodeToDefaults( node, columns, tradableSet);
    }
    
    //-----------------------------------------------------------------------------
    
    public void resetToDefaults()
    {
        // Pending edits are dropped before defaults are queued, so a full reset leaves only
        // default edits in the map.
        valueMap.clear();
        // Every column except the description and the three alarm flag columns; the alarm price
        // and volume columns are listed, but setNodeToDefaults queues nothing for them.
        final int [] allColumns =
        {
            LOWPRICE_COLUMN, HIGHPRICE_COLUMN, VOLUME_COLUMN, ORDERTYPE_COLUMN, 
            PRICECHECK_COLUMN, TICKSIZE_COLUMN, TICKWIDTH_COLUMN, LOTSBUTTONS_COLUMN, 
            BGCOLOR_COLUMN, FGCOLOR_COLUMN, COMMISSION_COLUMN, DEFAULT_QUANTITY_COLUMN,
            DEFAULT_QUANTITY_REFLECTOR_COLUMN, SHORT_PRICE_ORDERS_REFLECTOR_COLUMN,
            SHORT_PRICE_REFLECTOR_COLUMN, DEFAULT_ACCOUNTS,
            LOW_FAT_FINGER, MEDIUM_FAT_FINGER, HIGH_FAT_FINGER, BROADCAST_MESSAGE
        };
        // Defaults are only queued in valueMap; they are not saved until commit.
        resetToDefaults( allColumns);
    }

    //-----------------------------------------------------------------------------
    
    private void setNodeToDefaults( DefaultMutableTreeNode node, int [] columns, Set<String> tradables)
    {
        // Root labels become null, the same key convention setValueAt and getModifiedValue use.
        Object obj = node.getUserObject();
        if( obj instanceof String)
            obj = null;
        
        // A tradable with no stored or pending settings has nothing to reset, so this row and its
        // children are skipped.
        if( obj instanceof Tradable && !tradables.contains( ((Tradable) obj).getCode()))
            return;
        
        for( int i = 0; i < columns.length; ++i)
        {
            final int column = columns[ i];
            // Lots buttons and colours get their defaults on every visited row whether or not the
            // cell is editable; the other listed cases do nothing in this switch.
            switch( column)
            {
                case LOTSBUTTONS_COLUMN:
                    setValueAt( contractSettings.getDefaultLotsButtons(obj,false), node, column);
                    break;
                case BGCOLOR_COLUMN:
                    setValueAt( contractSettings.getDefaultBackground(obj,false), node, column);
                    break;
                case FGCOLOR_COLUMN:
                    setValueAt( contractSettings.getDefaultForeground( obj,false), node, column);
                    break;
                    
                case BROADCAST_MESSAGE:
                case DESCRIPTION_COLUMN:
                case LOWPRICE_SET_COLUMN:
                case HIGHPRICE_SET_COLUMN:
                case VOLUME_SET_COLUMN:
                case LOWPRICE_COLUMN:
                case HIGHPRICE_COLUMN:
                case TICKWIDTH_COLUMN:
                case VOLUME_COLUMN:

                case ORDERTYPE_COLUMN:
                case PRICECHECK_COLUMN:
                case TICKSIZE_COLUMN:
                case COMMISSION_COLUMN:
                case DEFAULT_QUANTITY_COLUMN:
                case DEFAULT_QUANTITY_REFLECTOR_COLUMN:
                case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
                case SHORT_PRICE_REFLECTOR_COLUMN:
                case DEFAULT_ACCOUNTS:
                case LOW_FAT_FINGER:
                case MEDIUM_FAT_FINGER:
                case HIGH_FAT_FINGER:
                default:
                    break;
            }
            
            // Every other default is queued only where the user could have edited the cell, for
            // example broadcast only on exchanges and tick size only on tradables and commodities.
            if (isCellEditable(node, column))
            {
                switch( column)
                {
                    case ORDERTYPE_COLUMN:
                        setValueAt( contractSettings.getDefaultOrderType( obj, false), node, column);
                        break;
                        
                    case PRICECHECK_COLUMN:
                        {
                            Integer value = null;
                            // A negative default means none exists, and null is queued; setValueAt
                            // then stores DEFAULT, so the cell inherits from its parent.
                            final int priceCheck = contractSettings.getDefaultOrderPriceCheck( obj, false);
                            if (priceCheck >= 0)
                                value = new Integer( priceCheck);
                            
                            setValueAt( value, node, column);
                        }
                        break;
                    case TICKSIZE_COLUMN:
                        setValueAt( contractSettings.getDefaultTickSize( obj, false), node, column);
                        break;
                    case TICKWIDTH_COLUMN:
                        {
                            Integer value = null;
                            // Example: a default width of 0 is queued as 0, which isDefaultValue
                            // turns into DEFAULT.
                            final int tickWidth = contractSettings.getDefaultTickWidth( obj, false);
                            if (tickWidth >= 0)
                                value = new Integer( tickWidth);
                                
                            setValueAt( value, node, column);
                            break;
                        }
                    case COMMISSION_COLUMN:
                    {
                        Double value = null;
                        // A default commission of 0.0 is queued and becomes DEFAULT; a negative
                        // one becomes null, which is also DEFAULT.
                        final double commission = contractSettings.getDefaultCommission(obj, false);
                        if (commission >= 0)
                            value = new Double(commission);
                        
                        setValueAt(value, node, column);
                    }
                        break;
                    case DEFAULT_QUANTITY_COLUMN:
                    {
                        Integer value = null;
                        final int defaultQty = contractSettings.getDefaultContractDefaultQuantity(obj, false);
                        if (defaultQty >= 0)
                            value = new Integer( defaultQty);
                        
                        setValueAt(value, node, column);
                    }
                    break;
                    case DEFAULT_QUANTITY_REFLECTOR_COLUMN:
                    {
                        Integer value = null;
                        final int defaultQty = contractSettings.getDefaultContractDefaultQuantityReflector(obj, false);
                        if (defaultQty >= 0)
                            value = new Integer( defaultQty);
                        
                        setValueAt(value, node, column);
                    }
                    break;
                    case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
                    {
                        Integer value = null;
                        // For the two short-price columns, the second argument is true only for
                        // the root row.
                        final int defaultShort = contractSettings.getDefaultShortPriceOrders(obj,(node == getRoot()));
                        if (defaultShort >= 0)
                            value = new Integer( defaultShort);
                        
                        setValueAt(value, node, column);
                    }
                    break;
                    case SHORT_PRICE_REFLECTOR_COLUMN:
                    {
                        Integer value = null;
                        final int defaultShort = contractSettings.getDefaultShortPrice(obj,(node == getRoot()));
                        if (defaultShort >= 0)
                            value = new Integer( defaultShort);
                        
                        setValueAt(value, node, column);
                    }
                    break;
                    case DEFAULT_ACCOUNTS:
                    {
                        // The default account is kept by name and resolved to an account object
                        // through the session's reference data manager; a null result becomes
                        // DEFAULT in setValueAt.
                        final String defaultAcct = contractSettings.getDefaultTraderAccount();
                        final TraderAccount traderAcct = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccount(defaultAcct);
                        setValueAt(traderAcct, node, column);
                    }
                    break;
                    case LOW_FAT_FINGER:
                    {
                        Integer value = null;
                        // The fat-finger defaults take no node argument, so every editable row
                        // gets the same values.
                        final int defaultQty =  contractSettings.getDefaultLowFatFingerLimit();
                        if (defaultQty >= 0)
                            value = new Integer( defaultQty);
                        
                        setValueAt(value, node, column);
                    }
                    break;
                    case MEDIUM_FAT_FINGER:
                    {
                        Integer value = null;
                        final int limit =  contractSettings.getDefaultMediumFatFingerLimit();
                        if (limit >= 0)
                            value = new Integer( limit);
                        
                        setValueAt(value, node, column);
                    }
                    break;
                    case HIGH_FAT_FINGER:
                    {
                        Integer value = null;
                        final int limit =  contractSettings.getDefaultHighFatFingerLimit();
                        if (limit >= 0)
                            value = new Integer( limit);
                        
                        setValueAt(value, node, column);
                    }
                    break;
                    case BROADCAST_MESSAGE:
                    {
                        // The boolean is autoboxed; isDefaultValue returns false for any non-null
                        // value, so it is stored as given.
                        final boolean broadcastMessage =  contractSettings.getDefaultBroadcastMessage();
                        setValueAt(broadcastMessage, node, column);
                    }
                        
                    case BGCOLOR_COLUMN:
                    case FGCOLOR_COLUMN:
                    case LOWPRICE_COLUMN:
                    case HIGHPRICE_COLUMN:
                    case LOWPRICE_SET_COLUMN:
                    case HIGHPRICE_SET_COLUMN:
                    case VOLUME_COLUMN:
                    case VOLUME_SET_COLUMN:
                    case LOTSBUTTONS_COLUMN:
                    case DESCRIPTION_COLUMN:
                    default:
                        break;
                }
            }
        }
        // Depth-first recursion over every child; each child applies the tradable filter again.
        final int childCount = node.getChildCount();
        for( int i = 0; i < childCount; ++i)
        {
            setNodeToDefaults( (DefaultMutableTreeNode) node.getChildAt( i), columns, tradables);
        }
    }

    //-----------------------------------------------------------------------------
    
    public void abort()
    {
        // Throws away all pending edits, including queued defaults, and redraws from stored
        // values.
        valueMap.clear();
        fireChangeEvent();
    }

    //-----------------------------------------------------------------------------
    
    private static DefaultTradableTreeModelView getTreeView()
    {
        // Built on first call from the session's tradables; later calls return the same instance.
        if( treeView == null)
            treeView = new DefaultTradableTreeModelView( 
                            SessionContext.getSessionContext().getTradables(), false);

        return treeView;
    }

    //-----------------------------------------------------------------------------
    
    public Object getModifiedValue(DefaultMutableTreeNode node, int column)
    {
        // Returns null when the cell has no pending edit, so getValueAt goes on to stored values.
        Object obj = node.getUserObject();
        Object modifiedValue = null;
        if( obj instanceof String)
            obj = null;
        
        searchKey.node = node;
        searchKey.obj = obj;
        searchKey.column = column;
        // containsKey is checked first, so a stored null can be told apart from a missing edit.
        if( valueMap.containsKey( searchKey))
        {
            modifiedValue = valueMap.get(searchKey);
            if( modifiedValue == null || modifiedValue == DEFAULT)
            {
                // The value has changed - but has since reverted to the default.
                modifiedValue = getValueAt( node.getParent(), column);
                if( modifiedValue == null)
                {
                    // Return the DEFAULT marker rather than null.
                    modifiedValue = DEFAULT;
                }
            }
        }
        return modifiedValue;
    }

    //-----------------------------------------------------------------------------
    
    private boolean isDefaultValue( Object value, int column)
    {
        // Decides which edits are stored as DEFAULT; the description and alarm flag columns never
        // count as default.
        switch( column)
        {
            case DESCRIPTION_COLUMN:
            case VOLUME_SET_COLUMN:
            case LOWPRICE_SET_COLUMN:
            case HIGHPRICE_SET_COLUMN:
            case DEFAULT_QUANTITY_REFLECTOR_COLUMN:
            default:
                return false;
            case TICKWIDTH_COLUMN:
                // An empty tick width, or one equal to Utils.ZERO, counts as the default.
                return value == null || value.equals( Utils.ZERO);
            case LOTSBUTTONS_COLUMN:
                // Lots buttons count as default when empty or equal to this exact string; any
                // other spacing or order is kept as an edit.
                return value == null || value.equals( "1:2:3:4:5:6:7:8:9:10:20:50:100:200:500");                
            case COMMISSION_COLUMN:
                // Commission 0.0 or -0.0 becomes DEFAULT; 0.25 is kept as an edit.
                if ( value == null)
                    return true;
                else
                    return Math.abs(((Double)value).doubleValue()) <= 0.0d;
                
            case DEFAULT_QUANTITY_COLUMN:
                // From here a null value returns true; a non-null value drops through the
                // following cases to the final null test and so returns false.
                if( value == null)
                    return true;
                
            case DEFAULT_ACCOUNTS:
                if ( value == null)
                    return true;
            case LOW_FAT_FINGER:
            case MEDIUM_FAT_FINGER:
            case HIGH_FAT_FINGER:
                if ( value == null)
                    return true;
            case BROADCAST_MESSAGE:
                if ( value == null)
                    return true;
            // These columns count as default only when empty.
            case LOWPRICE_COLUMN:
            case ORDERTYPE_COLUMN:
            case PRICECHECK_COLUMN:
            case TICKSIZE_COLUMN:
            case VOLUME_COLUMN:
            case BGCOLOR_COLUMN:
            case FGCOLOR_COLUMN:
            case HIGHPRICE_COLUMN:
            case SHORT_PRICE_ORDERS_REFLECTOR_COLUMN:
            case SHORT_PRICE_REFLECTOR_COLUMN:
                return value == null;
        }
    }

    private Object getDefaultValue( int column)
    {
        switch( column)
        {
            case BROADCAST_MESSAGE:
                return false;
            case HIGH_FAT_FINGER:
            case MEDIUM_FAT_FINGER:
            case LOW_FAT_FINGER:
            case PRICECHECK_COLUMN:
            case TICKWIDTH_COLUMN:
            case DEFAULT_QUANTITY_COLUMN:                
                return Utils.ZERO;
            case LOTSBUTTONS_COLUMN:
                return "1:2:3:4:5:6:7:8:9:10:20:50:100:200:500";
            case LOWPRICE_COLUMN:
            case ORDERTYPE_COLUMN:
            case TICKSIZE_COLUMN:
            case VOLUME_COLUMN:
            case COMMISSION_COLUMN:
            case BGCOLOR_COLUMN:
            case FGCOLOR_COLUMN:
            case HIGHPRICE_COLUMN:
            default:
                return null;
        }
    }

    //-----------------------------------------------------------------------------
    
    private final static class MapKey
    {
        DefaultMutableTreeNode node;
        Object obj;
        int column;

        public boolean equals(Object o)
        {
            // Objects are compared by identity, so two rows sharing one user object also share an
            // edit, and every root-level edit uses the same null key.
            return o instanceof MapKey && ((MapKey) o).obj == obj && ((MapKey) o).column == column;
        }

        public int hashCode()
        {
            // Consistent with equals: identical objects have equal hash codes. Example: a
            // root-level key in column 5 hashes to 5.
            return obj == null ? column : obj.hashCode() + column;
        }
    }
    
    /**
     * Working copy of one tradable's alarm state while commit gathers edits; boxed fields let an
     * unknown value stay null.
     */
    private static class PriceAlarmDetails
    {
        Price      highPrice;
        Price      lowPrice;
        Boolean    highPriceSet;
        Boolean    lowPriceSet;
        
        Integer    volume;
        Boolean    volumeSet;

        PriceAlarmDetails(PriceAlarm priceAlarm)
        {
            // With no alarm every field stays null, and commit passes those nulls on.
            if( priceAlarm != null)
            {
                this.highPrice = priceAlarm.getHigh();
                this.lowPrice = priceAlarm.getLow();
                this.highPriceSet = priceAlarm.isHighSet();
                this.lowPriceSet = priceAlarm.isLowSet();
                
                // The int volume is autoboxed, so a seeded volume of 0 becomes a non-null Integer.
                this.volume = priceAlarm.getVolume();
                this.volumeSet = priceAlarm.isVolumeSet();
            }
        }
    }
}
