package com.peltalor.tools.scrollticker;

import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The scroll ticker's tape: the trades it is given run from right to left, oldest first, each as
 * market, volume, type, price and time in the window's colours. Only the trades the model still
 * keeps (volume threshold) and its filter accepts are on the tape, so a filter change shows at
 * once. The transport states move the tape: play scrolls it slowly towards the newest trade and
 * waits there for more, rewind and fast forward move it quickly back or on, pause holds it, start
 * and end jump to the oldest or newest trade. Listeners hear whether the tape is at either end.
 */
public class ScrollTickerPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * START and END act only as commands: setState turns them into PAUSE or PLAY, so state only
     * ever holds PLAY to PAUSE.
     */
    public static final int PLAY = 1;
    public static final int REWIND = 2;
    public static final int FAST_FORWARD = 3;
    public static final int PAUSE = 4;
    public static final int START = 5;
    public static final int END = 6;

    /** Trades kept on the tape at most; the oldest go first. */
    public static final int MAX_TRADES = 500;
    /** Pixels a tick moves the tape while playing, and while rewinding or fast forwarding. */
    public static final int PLAY_STEP = 2;
    public static final int FAST_STEP = 16;
    /** Milliseconds between ticks while the tape is on screen. */
    public static final int TICK = 40;
    /**
     * A trade takes GAP plus, for each segment, its text width and SEGMENT_GAP. For example, five
     * 40-pixel segments give 30 + 5 × 48 = 270 pixels.
     */
    private static final int GAP = 30;
    private static final int SEGMENT_GAP = 8;

    /**
     * Access to trades is guarded by locking the list itself. Listeners sit in a copy-on-write
     * list so they can be added or removed while being notified.
     */
    private final List<TickerDisplayObject> trades = new ArrayList<TickerDisplayObject>();
    private final List<TickerStateListener> listeners = new CopyOnWriteArrayList<TickerStateListener>();
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * The Swing timer fires on the event thread, so tick() and painting never run at the same
     * time.
     */
    private final Timer timer = new Timer(TICK, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            tick();
        }
    });
    private TickerModel model;
    private Border border = Border.emptyBorder;
    private int state = PLAY;
    /** How far the tape has moved: the pixel of the tape at the panel's left edge. */
    private int offset;
    /**
     * Both flags start true because an empty tape has offset 0 and end 0, which is both ends at
     * once.
     */
    private boolean lastAtStart = true;
    private boolean lastAtEnd = true;

    public ScrollTickerPanel() {
        setOpaque(true);
        setPreferredSize(new Dimension(400, 40));
    }

    /** The model whose volume threshold and filter decide which trades are on the tape. */
    public void setModel(TickerModel model) {
        this.model = model;
        repaint();
    }

    public TickerModel getModel() {
        return model;
    }

    /** The border drawn round the tape. */
    public void setBorder(Border border) {
        this.border = border == null ? Border.emptyBorder : border;
        repaint();
    }

    public Border getTapeBorder() {
        return border;
    }

    public void addStateChangeListener(TickerStateListener l) {
        // Null and already-registered listeners are ignored, so a listener never hears an event
        // twice.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeStateChangeListener(TickerStateListener l) {
        listeners.remove(l);
    }

    /** Puts a trade at the end of the tape. */
    public void addTrade(TickerDisplayObject trade) {
        if (trade == null) {
            return;
        }
        synchronized (trades) {
            trades.add(trade);
            // Dropping a shown trade shifts the offset back by its width so the visible trades
            // stay in place. For example, offset 1000 with a 270-pixel trade dropped gives 730,
            // and the result never goes below 0.
            while (trades.size() > MAX_TRADES) {
                TickerDisplayObject dropped = trades.remove(0);
                if (isShown(dropped)) {
                    offset = Math.max(0, offset - itemWidth(dropped));
                }
            }
        }
        // true makes the listeners hear the position even when the end flags did not change.
        positionChanged(true);
        repaint();
    }

    public int getState() {
        return state;
    }

    /**
     * Sets the transport state. START and END jump to the oldest or newest trade: at the start the
     * tape is held (PAUSE), at the end it plays on (PLAY).
     */
    public void setState(int newState) {
        if (newState == START) {
            offset = 0;
            state = PAUSE;
        } else if (newState == END) {
            offset = getEndOffset();
            state = PLAY;
        } else if (newState >= PLAY && newState <= PAUSE) {
            state = newState;
        } else {
            // Any value other than the six constants is rejected.
            throw new IllegalArgumentException("No ticker state " + newState);
        }
        positionChanged(true);
        repaint();
    }

    /** The trades on the tape, oldest first. */
    public List<TickerDisplayObject> getShownTrades() {
        List<TickerDisplayObject> shown = new ArrayList<TickerDisplayObject>();
        synchronized (trades) {
            for (TickerDisplayObject t : trades) {
                if (isShown(t)) {
                    shown.add(t);
                }
            }
        }
        return shown;
    }

    /** The text of a trade on the tape: market, volume, type, price and time. */
    public String[] getSegments(TickerDisplayObject t) {
        String market = t.market == null ? "" : t.market.getFullDisplayName();
        String volume = t.getVolume() == null ? "" : String.valueOf(t.getVolume());
        // RFQ trades show no price, even when one is set.
        String price = t.price == null || TickerModel.isRFQType(t) ? "" : String.valueOf(t.price);
        String time = t.date == null ? "" : timeFormat.format(t.date);
        return new String[] { market, volume, typeText(t), price, time };
    }

    private static String typeText(TickerDisplayObject t) {
        if (TickerModel.isRFQType(t)) {
            return "RFQ";
        }
        switch (t.type) {
        case TickerDisplayObject.TYPE_STRATEGY_CREATED:
            return "Strategy";
        case TickerDisplayObject.TYPE_EFP:
            return "EFP";
        case TickerDisplayObject.TYPE_EFS:
            return "EFS";
        case TickerDisplayObject.TYPE_BLOCK_TRADE:
            return "Block";
        default:
            // Plain trades show the guessed side, or "Trade" when no side is guessed.
            return t.bestGuess == TickerDisplayObject.GUESS_BUY ? "Buy"
                    : t.bestGuess == TickerDisplayObject.GUESS_SELL ? "Sell" : "Trade";
        }
    }

    public int getOffset() {
        return offset;
    }

    public boolean isAtStart() {
        return offset <= 0;
    }

    public boolean isAtEnd() {
        return offset >= getEndOffset();
    }

    /** Moves the tape one step for the state; rewinding stops at the start, fast forward at the end. */
    public void tick() {
        // The end is worked out again on every tick because new trades, dropped trades and filter
        // changes all move it.
        int end = getEndOffset();
        // At the end, PLAY stops moving but stays PLAY, so it moves on again once a new trade
        // pushes the end further.
        if (state == PLAY && offset < end) {
            offset = Math.min(end, offset + PLAY_STEP);
        } else if (state == FAST_FORWARD) {
            offset = Math.min(end, offset + FAST_STEP);
            if (offset >= end) {
                // Fast forward turns into play on reaching the end, and rewind turns into pause on
                // reaching the start.
                state = PLAY;
            }
        } else if (state == REWIND) {
            offset = Math.max(0, offset - FAST_STEP);
            if (offset <= 0) {
                state = PAUSE;
            }
        }
        if (offset > end) {
            // the filter took trades off the tape
            offset = end;
        }
        // false means listeners are told only when atStart or atEnd actually changes, not on every
        // tick.
        positionChanged(false);
        repaint();
    }

    private void positionChanged(boolean always) {
        boolean atStart = isAtStart();
        boolean atEnd = isAtEnd();
        if (always || atStart != lastAtStart || atEnd != lastAtEnd) {
            lastAtStart = atStart;
            lastAtEnd = atEnd;
            for (TickerStateListener l : listeners) {
                l.tickerPositionChanged(atStart, atEnd);
            }
        }
    }

    private boolean isShown(TickerDisplayObject t) {
        if (model == null) {
            return true;
        }
        // A trade has to pass both the model's volume threshold and its filter; a null filter
        // accepts every trade.
        return model.canProcessObject(t) && (model.getFilter() == null || model.getFilter().accepts(t));
    }

    private FontMetrics metrics() {
        Font font = getFont();
        // With no font set, widths are measured in a bold 12-point sans serif.
        return getFontMetrics(font != null ? font : new Font(Font.SANS_SERIF, Font.BOLD, 12));
    }

    private int itemWidth(TickerDisplayObject t) {
        FontMetrics fm = metrics();
        int w = GAP;
        for (String s : getSegments(t)) {
            w += fm.stringWidth(s) + SEGMENT_GAP;
        }
        return w;
    }

    private int tapeWidth() {
        int w = 0;
        // This runs over every shown trade each time, up to MAX_TRADES, and is called on every
        // tick and in isAtEnd.
        for (TickerDisplayObject t : getShownTrades()) {
            w += itemWidth(t);
        }
        return w;
    }

    private int viewWidth() {
        Insets in = border.getInsets();
        // Before layout the width is 0, so the preferred 400 pixels are used instead.
        int w = getWidth() > 0 ? getWidth() : getPreferredSize().width;
        return Math.max(0, w - in.left - in.right);
    }

    /** The offset at which the newest trade ends at the right edge. */
    private int getEndOffset() {
        // For example, a 1200-pixel tape in a 400-pixel view ends at 800. A tape shorter than the
        // view ends at 0.
        return Math.max(0, tapeWidth() - viewWidth());
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
        border.paint(g, r);
        border.adjustRectangle(r);
        // Drawing inside a clipped copy keeps the text off the border.
        Graphics clip = g.create(r.x, r.y, r.width, r.height);
        try {
            clip.setFont(getFont());
            FontMetrics fm = clip.getFontMetrics();
            // Puts the text baseline so that the glyphs sit centred vertically.
            int y = (r.height + fm.getAscent() - fm.getDescent()) / 2;
            int x = -offset;
            for (TickerDisplayObject t : getShownTrades()) {
                int w = itemWidth(t);
                // Trades that lie wholly left of the view are measured but not drawn, and the loop
                // stops once x passes the right edge.
                if (x + w > 0 && x < r.width) {
                    int sx = x;
                    String[] segments = getSegments(t);
                    for (int i = 0; i < segments.length; i++) {
                        // Segment i takes colour i, wrapping round when there are fewer colours
                        // than segments.
                        clip.setColor(ScrollTickerWindow.colours[i % ScrollTickerWindow.colours.length]);
                        clip.drawString(segments[i], sx, y);
                        sx += fm.stringWidth(segments[i]) + SEGMENT_GAP;
                    }
                }
                x += w;
                if (x >= r.width) {
                    break;
                }
            }
        } finally {
            clip.dispose();
        }
    }

    public void addNotify() {
        super.addNotify();
        // The timer runs only while the panel is displayable, and removeNotify stops it again.
        timer.start();
    }

    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
