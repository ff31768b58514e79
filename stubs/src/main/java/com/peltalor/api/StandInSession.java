// Stand-in for the trading server's login (the server API is not in the repo): loads the session data file.
package com.peltalor.api;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logs into the stand-in trading server: reads the session data file (system property
 * {@code session.data}, else the class path resource {@code /com/peltalor/api/session-data.txt})
 * and builds the session from it. There is no password check. The file's format is described in
 * its own comment header.
 */
public final class StandInSession {

    public static final String DATA_PROPERTY = "session.data";
    public static final String DEFAULT_RESOURCE = "/com/peltalor/api/session-data.txt";

    private static final Pattern MONTH = Pattern.compile("\\{(M[+-]\\d+|\\d{4}-\\d{2})\\}");

    private StandInSession() {
    }

    /** Logs in with the data file named by {@code session.data}, or the default one. */
    public static Session login() {
        String path = System.getProperty(DATA_PROPERTY);
        try {
            InputStream in;
            if (path != null && path.trim().length() > 0) {
                in = new FileInputStream(path.trim());
            } else {
                in = StandInSession.class.getResourceAsStream(DEFAULT_RESOURCE);
                if (in == null) {
                    throw new IllegalStateException("Session data resource " + DEFAULT_RESOURCE + " not found");
                }
            }
            try {
                return load(in, Calendar.getInstance());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read session data " + (path != null ? path : DEFAULT_RESOURCE), e);
        }
    }

    /** Builds a session from session data; relative months ({M+n}) count from the given date. */
    public static Session load(InputStream in, Calendar now) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        Loader l = new Loader(now);
        String line;
        while ((line = r.readLine()) != null) {
            l.line(line);
        }
        return l.finish();
    }

    /** The parser; one instance per file. */
    static final class Loader {
        private final Calendar now;
        private Session session;
        private RefDataManager ref;
        private int lineNo;
        private final List<Strategy> strategies = new ArrayList<Strategy>();

        Loader(Calendar now) {
            this.now = now;
        }

        void line(String raw) {
            lineNo++;
            String line = raw.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                return;
            }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = expand(f[i].trim());
            }
            try {
                record(f);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Session data line " + lineNo + ": " + e.getMessage() + ": " + raw, e);
            }
        }

        private void need(String[] f, int n) {
            if (f.length < n) {
                throw new IllegalArgumentException(f[0] + " needs " + (n - 1) + " fields");
            }
        }

        private void record(String[] f) {
            String kind = f[0].toLowerCase();
            if (kind.equals("user")) {
                need(f, 4);
                session = new Session(f[1], f[2], f[3]);
                ref = session.getRefDataManager();
                return;
            }
            if (session == null) {
                throw new IllegalArgumentException("the user line must come first");
            }
            if (kind.equals("features")) {
                for (String s : f[1].split(",")) {
                    if (s.trim().length() > 0) {
                        session.addSupportedFeature(Integer.parseInt(s.trim()));
                    }
                }
            } else if (kind.equals("prism")) {
                session.setPrismServerEnabled(Boolean.parseBoolean(f[1]));
            } else if (kind.equals("globaltrading")) {
                session.setGlobalTrading(Boolean.parseBoolean(f[1]));
            } else if (kind.equals("reports")) {
                session.setReportsRequested(Boolean.parseBoolean(f[1]));
            } else if (kind.equals("setting")) {
                need(f, 3);
                session.addSettingItem(new SettingsItem(f[1], f[2]));
            } else if (kind.equals("currency")) {
                need(f, 3);
                ref.addCurrency(new Currency(f[1], Double.parseDouble(f[2])));
            } else if (kind.equals("exchange")) {
                need(f, 5);
                ref.addExchange(new Exchange(f[1], f[2], Exchange.ExchangeBehaviour.valueOf(f[3].toUpperCase()),
                        Boolean.parseBoolean(f[4])));
            } else if (kind.equals("ordertype")) {
                need(f, 5);
                Exchange e = exchange(f[1]);
                OrderType t = new OrderType(f[3], e.getName(), Integer.parseInt(f[2]), priceTypes(f[4]), 1);
                if (f.length > 5) {
                    t.setAmendableOrderTypes(f[5].split(","));
                }
                if (f.length > 6) {
                    t.setTicketTypeId(Integer.parseInt(f[6]));
                }
                e.addOrderType(t);
            } else if (kind.equals("commodity")) {
                need(f, 10);
                Exchange e = exchange(f[1]);
                Currency c = ref.getCurrency(f[5]);
                if (c == null) {
                    throw new IllegalArgumentException("unknown currency " + f[5]);
                }
                e.addCommodity(new Commodity(e, f[2], f[3], f[4], c, Double.parseDouble(f[6]), Integer.parseInt(f[7]),
                        Double.parseDouble(f[8]), Double.parseDouble(f[9])));
            } else if (kind.equals("future")) {
                need(f, 5);
                Commodity c = commodity(f[1], f[2]);
                DeliveryMonth dm = month(c, f[4]);
                Future fut = new Future(f[3], c.getName() + " " + dm.getShortDisplayName(), c, dm);
                dm.setFuture(fut);
                ref.addTradable(fut);
            } else if (kind.equals("option")) {
                need(f, 10);
                Commodity c = commodity(f[1], f[2]);
                DeliveryMonth dm = month(c, f[4]);
                boolean call = f[5].equalsIgnoreCase("C");
                double strike = Double.parseDouble(f[6]);
                Tradable u = tradable(f[7]);
                if (!(u instanceof Underlying)) {
                    throw new IllegalArgumentException(f[7] + " is not an underlying");
                }
                Option o = new Option(f[3], c.getName() + " " + dm.getShortDisplayName() + " " + f[6] + (call ? " C" : " P"),
                        c, dm, strike, call, (Underlying) u, Double.parseDouble(f[8]));
                o.setTickSize(Double.parseDouble(f[9].split(",")[0]), Integer.parseInt(f[9].split(",")[1]));
                for (int i = 0; i < dm.getOptions().getSize(); i++) {
                    Option other = (Option) dm.getOptions().getElementAt(i);
                    if (other.getStrike() == strike && other.isCall() != call) {
                        other.setPartner(o);
                        o.setPartner(other);
                    }
                }
                dm.addOption(o);
                ref.addTradable(o);
            } else if (kind.equals("strategy")) {
                need(f, 5);
                List<StrategyLeg> legs = new ArrayList<StrategyLeg>();
                for (String leg : f[4].split(";")) {
                    String[] p = leg.trim().split(":");
                    BuySell bs = p[0].toUpperCase().startsWith("B") ? BuySell.BUY : BuySell.SELL;
                    int ratio = Integer.parseInt(p[0].substring(1));
                    legs.add(new StrategyLeg.Default(tradable(p[1]), bs, ratio));
                }
                Strategy s = new Strategy(f[1], f[2], Integer.parseInt(f[3]), legs);
                ref.addTradable(s);
                if (s.getDeliveryMonth() != null) {
                    s.getDeliveryMonth().addStrategy(s);
                }
                strategies.add(s);
            } else if (kind.equals("account")) {
                need(f, 6);
                ref.addTraderAccount(new TraderAccount(f[1], f[2], f[3], Double.parseDouble(f[4]),
                        Double.parseDouble(f[5])));
            } else if (kind.equals("book")) {
                need(f, 4);
                AbstractTradable t = (AbstractTradable) tradable(f[1]);
                if (t instanceof Strategy) {
                    ((Strategy) t).setImpliedPricing(false);
                }
                book(t, true, f[2]);
                book(t, false, f[3]);
            } else if (kind.equals("price")) {
                need(f, 5);
                AbstractTradable t = (AbstractTradable) tradable(f[1]);
                int type = priceType(f[2]);
                Price p = t.getPriceFor(Double.parseDouble(f[3]), Integer.parseInt(f[4]));
                t.setPrice(type, p);
            } else if (kind.equals("status")) {
                need(f, 3);
                ((AbstractTradable) tradable(f[1])).setMarketStatusCode(Integer.parseInt(f[2]));
            } else if (kind.equals("atbest")) {
                need(f, 4);
                AbstractTradable t = (AbstractTradable) tradable(f[1]);
                List<AtBest> q = new ArrayList<AtBest>();
                for (String e : f[3].trim().split("\\s+")) {
                    String[] p = e.split("x");
                    q.add(new AtBest(p[0], Integer.parseInt(p[1])));
                }
                t.setAtBest(f[2].equalsIgnoreCase("bid"), q);
            } else {
                throw new IllegalArgumentException("unknown record " + f[0]);
            }
        }

        private void book(AbstractTradable t, boolean bid, String levels) {
            List<Price> prices = new ArrayList<Price>();
            List<String> firms = new ArrayList<String>();
            for (String lv : levels.trim().split("\\s+")) {
                if (lv.length() == 0) {
                    continue;
                }
                String firm = null;
                int at = lv.indexOf('@');
                if (at > 0) {
                    firm = lv.substring(at + 1);
                    lv = lv.substring(0, at);
                }
                String[] p = lv.split("[x+]");
                Price price = t.getPriceFor(Double.parseDouble(p[0]), Integer.parseInt(p[1]));
                price.setImpliedVolume(p.length > 2 ? Integer.parseInt(p[2]) : 0);
                prices.add(price);
                firms.add(firm);
            }
            t.setDepth(bid, prices, firms);
        }

        private static int priceType(String s) {
            String n = s.toLowerCase();
            if (n.equals("bid")) return AbstractTradable.BID;
            if (n.equals("offer")) return AbstractTradable.OFFER;
            if (n.equals("last")) return AbstractTradable.LAST;
            if (n.equals("volume")) return AbstractTradable.TOTAL_VOLUME;
            if (n.equals("high")) return AbstractTradable.HIGH;
            if (n.equals("low")) return AbstractTradable.LOW;
            if (n.equals("open")) return AbstractTradable.OPEN;
            if (n.equals("close")) return AbstractTradable.CLOSE;
            if (n.equals("reference")) return 74;
            if (n.equals("settle")) return 76;
            if (n.equals("ydsp")) return AbstractTradable.YDSP;
            if (n.equals("indicativebid")) return 78;
            if (n.equals("indicativeoffer")) return 79;
            if (n.equals("openinterest")) return 90;
            if (n.equals("iop")) return 98;
            return Integer.parseInt(s);
        }

        private static OrderPriceType[] priceTypes(String s) {
            String t = s.trim().toUpperCase();
            if (t.equals("L")) return new OrderPriceType[] { OrderPriceType.LIMIT_PRICE };
            if (t.equals("S")) return new OrderPriceType[] { OrderPriceType.STOP_PRICE };
            if (t.equals("SL")) return new OrderPriceType[] { OrderPriceType.STOP_PRICE, OrderPriceType.LIMIT_PRICE };
            if (t.equals("LL")) return new OrderPriceType[] { OrderPriceType.LIMIT_PRICE, OrderPriceType.LIMIT_PRICE };
            return new OrderPriceType[0];
        }

        private Exchange exchange(String name) {
            Exchange e = ref.getExchange(name);
            if (e == null) {
                throw new IllegalArgumentException("unknown exchange " + name);
            }
            return e;
        }

        private Commodity commodity(String exchange, String name) {
            Commodity c = exchange(exchange).getCommodity(name);
            if (c == null) {
                throw new IllegalArgumentException("unknown commodity " + exchange + "/" + name);
            }
            return c;
        }

        private Tradable tradable(String code) {
            Tradable t = ref.getTradableFromCode(code);
            if (t == null) {
                throw new IllegalArgumentException("unknown tradable " + code);
            }
            return t;
        }

        /** "2027-03" or "M+3" (relative to the login month) as the commodity's delivery month. */
        private DeliveryMonth month(Commodity c, String spec) {
            int[] ym = yearMonth(spec);
            DeliveryMonth dm = c.getDeliveryMonth(ym[0], ym[1]);
            if (dm == null) {
                dm = new DeliveryMonth(c, ym[0], ym[1]);
                c.addDeliveryMonth(dm);
            }
            return dm;
        }

        int[] yearMonth(String spec) {
            String s = spec.trim();
            if (s.startsWith("M")) {
                int n = Integer.parseInt(s.substring(1).replace("+", ""));
                Calendar c = (Calendar) now.clone();
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, n);
                return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) };
            }
            String[] p = s.split("-");
            return new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1 };
        }

        /** Replaces {M+n} / {yyyy-mm} with the month code and two-digit year, e.g. H27. */
        String expand(String field) {
            Matcher m = MONTH.matcher(field);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                int[] ym = yearMonth(m.group(1));
                m.appendReplacement(sb, DeliveryMonth.MONTH_CODES.charAt(ym[1]) + String.format("%02d", ym[0] % 100));
            }
            m.appendTail(sb);
            return sb.toString();
        }

        Session finish() {
            if (session == null) {
                throw new IllegalArgumentException("Session data has no user line");
            }
            session.setLoaded(true);
            return session;
        }
    }
}
