// Stand-in for the Yahoo Finance endpoints the app calls (quotes, chart, symbol search, RSS news): the real service can't be reached here.
package yahoofinance;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * HTTPS on ${stub.address}:443 with the key store ${stub.keystore}, answering from the data file
 * stubs/yahoofinance/market-data.csv (format in its header): /v7/finance/quote, /v8/finance/chart,
 * /v1/finance/search and /rss/2.0/headline; anything else is 404. It reads the request itself
 * because com.sun.net.httpserver answers 400 to the raw "^" the app sends in index symbols.
 */
public class StandInServer {
    private static final List<String> RANGES = Arrays.asList("1d", "5d", "1mo", "3mo", "6mo", "1y", "3y", "5y");
    /** How far a range's chart may start from the last price, as a fraction of it. */
    private static final double[] SPREAD = {0, 0.03, 0.08, 0.15, 0.25, 0.4, 0.8, 1.2};
    /** Quote fields taken as written from columns 11 to 20 of a data row, when not empty. */
    private static final String[] QUOTE_KEYS = {"regularMarketOpen", "regularMarketDayHigh", "regularMarketDayLow", "regularMarketVolume", "fiftyTwoWeekHigh", "fiftyTwoWeekLow", "trailingPE", "epsTrailingTwelveMonths", "beta", "marketCap"};
    private static final String[] NOT_FOUND = {"404 Not Found", "text/plain", "Not Found"};
    private static final Map<String, String[]> stocks = new LinkedHashMap<>();
    private static final Map<String, double[]> rates = new HashMap<>();
    private static final List<String[]> news = new ArrayList<>();
    private static LocalDate day;
    private static SSLServerSocket server;
    private static ExecutorService pool;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            load();
            char[] pass = "stubpass".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            SSLServerSocket socket = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 443));
            ExecutorService workers = Executors.newFixedThreadPool(4, r -> daemon(r, "stand-in worker"));
            server = socket;
            pool = workers;
            daemon(() -> {
                try {
                    while (true) {
                        Socket client = socket.accept();
                        workers.execute(() -> serve(client));
                    }
                } catch (Exception closed) {
                    // stop() closed the socket
                }
            }, "stand-in accept").start();
        } catch (Exception e) {
            throw new IllegalStateException("Yahoo Finance stand-in could not start", e);
        }
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        try {
            server.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        server = null;
        pool = null;
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void load() throws IOException {
        stocks.clear();
        rates.clear();
        news.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/yahoofinance/market-data.csv"))) {
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                // The day that quotes and charts are built around comes from the file's D row, not
                // the clock, so answers repeat from run to run.
                case "D": day = LocalDate.parse(f[1]); break;
                case "S": stocks.put(f[1], f); break;
                case "C": rates.put(f[1], new double[]{Double.parseDouble(f[2]), Double.parseDouble(f[3])}); break;
                case "N": news.add(f); break;
            }
        }
    }

    private static void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String header = in.readLine();
            while (header != null && !header.isEmpty()) {
                header = in.readLine();
            }
            String[] answer = request.length > 1 ? answer(request[1]) : NOT_FOUND;
            byte[] body = answer[2].getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: " + answer[1] + "; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // the client went away or sent something unreadable: no answer
        }
    }

    /** {status, content type, body} for a request target such as "/v7/finance/quote?symbols=^DJI". */
    private static String[] answer(String target) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<>();
        for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
            // split at the first "=": the exchange-rate list reads "symbols=USDEUR=X,USDJPY=X"
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (path.equals("/v7/finance/quote")) {
            return json("200 OK", quotes(params.getOrDefault("symbols", "")));
        }
        if (path.startsWith("/v8/finance/chart/")) {
            return chart(URLDecoder.decode(path.substring(18), StandardCharsets.UTF_8).toUpperCase(Locale.ROOT), params.get("range"), params.get("interval"));
        }
        if (path.equals("/v1/finance/search")) {
            return json("200 OK", search(params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT)));
        }
        if (path.equals("/rss/2.0/headline")) {
            return new String[]{"200 OK", "application/rss+xml", rss(params.getOrDefault("s", ""))};
        }
        return NOT_FOUND;
    }

    /** The data row of a symbol, a currency pair "XXXYYY=X" made from the rates per USD, or null. */
    private static String[] quote(String symbol) {
        String[] row = stocks.get(symbol);
        if (row != null || !symbol.matches("[A-Z]{6}=X")) {
            return row;
        }
        double[] from = rates.get(symbol.substring(0, 3));
        double[] to = rates.get(symbol.substring(3, 6));
        if (from == null || to == null) {
            return null;
        }
        // Cross rates come from two rows of units per USD. With 0.9 for EUR and 150 for JPY,
        // EURJPY=X gives 150 / 0.9 ≈ 166.7, while the real service quotes the pair itself.
        double last = to[0] / from[0];
        double prev = to[1] / from[1];
        double high = Math.max(last, prev);
        double low = Math.min(last, prev);
        // Made-up figures: the open is the previous rate, volume is 0, and the 52-week high and
        // low are 1.06 times the higher and 0.92 times the lower rate. P/E, EPS, beta and market
        // cap are left out.
        return new String[]{"S", symbol, symbol.substring(0, 3) + "/" + symbol.substring(3, 6), "CCY", "CCY", "CURRENCY", symbol.substring(3, 6),
                "Europe/London", "00:00-22:00", num(last), num(prev), num(prev), num(high), num(low), "0", num(high * 1.06), num(low * 0.92), "", "", "", ""};
    }

    private static String quotes(String symbols) {
        StringJoiner result = new StringJoiner(",", "{\"quoteResponse\":{\"result\":[", "],\"error\":null}}");
        for (String symbol : symbols.split(",")) {
            String[] r = quote(symbol.trim().toUpperCase(Locale.ROOT));
            if (r == null) {
                continue;
            }
            double last = Double.parseDouble(r[9]);
            double prev = Double.parseDouble(r[10]);
            StringBuilder b = new StringBuilder("{\"symbol\":").append(str(r[1])).append(",\"shortName\":").append(str(r[2]))
                    .append(",\"longName\":").append(str(r[2])).append(",\"exchange\":").append(str(r[3]))
                    .append(",\"quoteType\":").append(str(r[5])).append(",\"currency\":").append(str(r[6]))
                    .append(",\"exchangeTimezoneName\":").append(str(r[7])).append(",\"regularMarketTime\":").append(time(r, day, 1))
                    .append(",\"regularMarketPrice\":").append(r[9]).append(",\"regularMarketPreviousClose\":").append(r[10])
                    .append(",\"regularMarketChange\":").append(num(last - prev))
                    .append(",\"regularMarketChangePercent\":").append(num((last - prev) / prev * 100));
            for (int i = 0; i < QUOTE_KEYS.length; i++) {
                if (!r[11 + i].isEmpty()) {
                    b.append(",\"").append(QUOTE_KEYS[i]).append("\":").append(r[11 + i]);
                }
            }
            result.add(b.append('}'));
        }
        return result.toString();
    }

    /**
     * Points spaced by the interval over the range, ending at the last session's close with the
     * last price; they move from a start value set by the symbol and range, with a wiggle, inside
     * the day's (1d) or the 52-week low and high (lower bound widened for 3y and 5y).
     */
    private static String[] chart(String symbol, String range, String interval) {
        String[] r = quote(symbol);
        if (r == null) {
            return json("404 Not Found", "{\"chart\":{\"result\":null,\"error\":{\"code\":\"Not Found\",\"description\":\"No data found, symbol may be delisted\"}}}");
        }
        int span = RANGES.indexOf(range);
        boolean intraday = "2m".equals(interval) || "15m".equals(interval);
        boolean weekly = "1wk".equals(interval);
        // Only 2m or 15m over 1d or 5d, and 1d or 1wk over any listed range, are accepted. Other
        // intervals the real service offers, such as 1h or 1mo, get 422 here.
        if (span < 0 || !(intraday && span < 2 || weekly || "1d".equals(interval))) {
            return json("422 Unprocessable Entity", "{\"chart\":{\"result\":null,\"error\":{\"code\":\"Unprocessable Entity\",\"description\":\"Invalid range or interval\"}}}");
        }
        List<Long> times = new ArrayList<>();
        StringJoiner periods = new StringJoiner(",", ",\"tradingPeriods\":[", "]");
        if (intraday) {
            List<LocalDate> days = new ArrayList<>();
            for (LocalDate d = day; days.size() < (span == 0 ? 1 : 5); d = d.minusDays(1)) {
                // Only weekends are skipped, so market holidays still get a session, unlike real
                // data.
                if (d.getDayOfWeek().getValue() < 6) {
                    days.add(0, d);
                }
            }
            for (LocalDate d : days) {
                long open = time(r, d, 0);
                long close = time(r, d, 1);
                periods.add("[{\"start\":" + open + ",\"end\":" + close + "}]");
                for (long t = open; t <= close; t += Integer.parseInt(interval.replace("m", "")) * 60) {
                    times.add(t);
                }
            }
        } else {
            LocalDate from = day.minus(Period.parse("P" + range.toUpperCase(Locale.ROOT).replace("MO", "M")));
            for (LocalDate d = weekly ? day.with(DayOfWeek.MONDAY) : day; d.plusDays(weekly ? 4 : 0).isAfter(from); d = d.minusDays(weekly ? 7 : 1)) {
                if (d.getDayOfWeek().getValue() < 6) {
                    times.add(0, time(r, d, 0));
                }
            }
        }
        int n = times.size();
        long seed = Math.abs((long) r[1].hashCode()) + span * 37L;
        double last = Double.parseDouble(r[9]);
        double lo = Double.parseDouble(span == 0 ? r[13] : r[16]) * (span == 6 ? 0.7 : span == 7 ? 0.5 : 1);
        double hi = Double.parseDouble(span == 0 ? r[12] : r[15]);
        // Prices are invented, not historical. The series starts at the day's open for 1d. For
        // other ranges it starts at the last price moved by up to the range's SPREAD, in a
        // direction set by the symbol's hash, and is kept inside the middle 80% of the low–high
        // band.
        double start = span == 0 ? Double.parseDouble(r[11]) : clamp(last * (1 + SPREAD[span] * (seed % 200 - 100) / 100), lo * 0.9 + hi * 0.1, lo * 0.1 + hi * 0.9);
        double amp = span == 0 ? (hi - lo) / 3 : last * SPREAD[span] * 0.2;
        int waves = 2 + (int) (seed % 4);
        double perBar = Double.parseDouble(r[14]) * (intraday ? (span == 0 ? 1.0 : 5.0) / n : weekly ? 5 : 1);
        StringJoiner ts = new StringJoiner(",", "[", "]");
        StringJoiner opens = new StringJoiner(",", "[", "]");
        StringJoiner highs = new StringJoiner(",", "[", "]");
        StringJoiner lows = new StringJoiner(",", "[", "]");
        StringJoiner closes = new StringJoiner(",", "[", "]");
        StringJoiner volumes = new StringJoiner(",", "[", "]");
        double prev = start;
        // Each close follows the straight line from start to the last price, plus two sine waves
        // whose swing is capped by amp and by 60% of the room to the bound it heads for. The final
        // close is forced to the quoted price.
        for (int i = 0; i < n; i++) {
            double x = n == 1 ? 1 : i / (n - 1.0);
            double line = start + (last - start) * x;
            double wiggle = Math.sin(Math.PI * waves * x) + 0.3 * Math.sin(Math.PI * (5 * waves + 1) * x);
            // at most 1.3 times 0.6 of the room left to the bound it heads for, so it stays inside
            double close = i == n - 1 ? last : line + wiggle * Math.min(amp, 0.6 * (wiggle > 0 ? hi - line : line - lo));
            ts.add(String.valueOf(times.get(i)));
            opens.add(num(prev));
            highs.add(num(clamp(Math.max(prev, close) + amp * 0.02, lo, hi)));
            lows.add(num(clamp(Math.min(prev, close) - amp * 0.02, lo, hi)));
            closes.add(num(close));
            // Volume is invented too. It takes the per-bar share of the row's day volume (five
            // days spread over 5d intraday bars, five days for each weekly bar) and scales it by
            // 0.5 to 1.49, picked from the index and seed.
            volumes.add(String.valueOf((long) (perBar * (0.5 + (i * 37 + seed) % 100 / 100.0))));
            prev = close;
        }
        String meta = "{\"symbol\":" + str(r[1]) + ",\"currency\":" + str(r[6]) + ",\"exchangeTimezoneName\":" + str(r[7])
                + ",\"regularMarketPrice\":" + r[9] + ",\"range\":" + str(range) + ",\"dataGranularity\":" + str(interval) + (intraday ? periods : "") + "}";
        return json("200 OK", "{\"chart\":{\"result\":[{\"meta\":" + meta + ",\"timestamp\":" + ts + ",\"indicators\":{\"quote\":[{\"open\":" + opens
                + ",\"high\":" + highs + ",\"low\":" + lows + ",\"close\":" + closes + ",\"volume\":" + volumes + "}]}}],\"error\":null}}");
    }

    /** Data rows whose symbol or name holds the lower-case text. */
    private static String search(String text) {
        StringJoiner quotes = new StringJoiner(",", "{\"quotes\":[", "]}");
        for (String[] r : stocks.values()) {
            if (r[1].toLowerCase(Locale.ROOT).contains(text) || r[2].toLowerCase(Locale.ROOT).contains(text)) {
                quotes.add("{\"symbol\":" + str(r[1]) + ",\"shortname\":" + str(r[2]) + ",\"longname\":" + str(r[2]) + ",\"exchange\":" + str(r[3])
                        + ",\"exchDisp\":" + str(r[4]) + ",\"quoteType\":" + str(r[5]) + "}");
            }
        }
        return quotes.toString();
    }

    /** The news rows of every listed symbol, symbol by symbol. */
    private static String rss(String symbols) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(xml("Yahoo! Finance: " + symbols + " News")).append("</title><link>https://finance.yahoo.com/</link><description>")
                .append(xml("Latest financial news for " + symbols)).append("</description>");
        for (String symbol : symbols.split(",")) {
            for (String[] n : news) {
                if (n[1].equalsIgnoreCase(symbol.trim())) {
                    b.append("<item><title>").append(xml(n[3])).append("</title><link>").append(xml(n[4])).append("</link><pubDate>").append(xml(n[2]))
                            .append("</pubDate><description>").append(xml(n[5])).append("</description></item>");
                }
            }
        }
        return b.append("</channel></rss>").toString();
    }

    /** Epoch seconds of the open (part 0) or close (part 1) of the row's session on a date, in its time zone. */
    private static long time(String[] r, LocalDate date, int part) {
        return ZonedDateTime.of(date, LocalTime.parse(r[8].split("-")[part]), ZoneId.of(r[7])).toEpochSecond();
    }

    private static double clamp(double x, double lo, double hi) {
        return Math.max(lo, Math.min(hi, x));
    }

    private static String num(double x) {
        return new BigDecimal(x).round(new MathContext(10)).stripTrailingZeros().toPlainString();
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String[] json(String status, String body) {
        return new String[]{status, "application/json", body};
    }
}
