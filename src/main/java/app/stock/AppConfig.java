/*
 * Holds the app's shared settings as static fields: {key, label} column tables for each screen,
 * exchange-code display names, the parts of the search request, row indexes into the summary
 * table, limits, query kinds, display modes, themes and feature switches. Most fields are mutable
 * statics, so a change made anywhere is seen by every reader. The tables are final references, but
 * the arrays they point to can still have their elements written.
 */
package app.stock;

public class AppConfig {
    public static String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Language-region tag joined by a hyphen; AppSettings.getLocaleTag returns it whenever the
     * numeric format is not 0 or the locale string cannot be split into two parts.
     */
    public static String defaultLocale = "en-US";
    public static boolean flagA0 = true;
    public static boolean flagB0 = false;
    public static boolean flagC0 = true;
    public static boolean flagD0 = true;
    public static boolean flagT = false;
    public static boolean flagY = true;
    public static boolean flagZ = false;
    /**
     * Each row is {data key, column label}; the key sits in column keyColumn, and the row order
     * sets the order of the columns.
     */
    public static final String[][] chartColumns = {new String[]{"t", "SYMBOL"}, new String[]{"l", "LAST"}, new String[]{"c", "CHANGE"}, new String[]{"cp", "CHANGE PERCENT"}, new String[]{"hi", "HIGH"}, new String[]{"lo", "LOW"}, new String[]{"lt", "DATE TIME"}, new String[]{"vo", "VOLUMN"}, new String[]{"op", "OPEN"}, new String[]{"hi52", "52WK HIGH"}, new String[]{"lo52", "52WK LOW"}, new String[]{"pe", "PE RATIO"}, new String[]{"eps", "EARNINGS PER SHARE"}, new String[]{"shares", "SHARES"}, new String[]{"name", "COMPANY"}};
    public static final String[] emptyDefault = {""};
    /**
     * Maps an exchange code to its display name. Several codes share one name, such as NAS, NGM
     * and NMS all giving NASDAQ, so the mapping cannot be reversed.
     */
    public static final String[][] exchangeNames = {new String[]{"NAS", "NASDAQ"}, new String[]{"NGM", "NASDAQ"}, new String[]{"NMS", "NASDAQ"}, new String[]{"OBB", "OTC BB"}, new String[]{"NYQ", "NYSE"}, new String[]{"NYS", "NYSE"}, new String[]{"ASE", "NYSE MKT"}, new String[]{"PNK", "OCT MARKETS"}, new String[]{"PCX", "NYSE Arca"}, new String[]{"CBT", "CBT"}, new String[]{"NYB", "NYB"}, new String[]{"DJI", "INDEXDJX"}, new String[]{"NIM", "INDEXNASDAQ"}, new String[]{"SNP", "INDEXSP"}};
    /**
     * Holds the rows of exchangeNames whose display name contains NASDAQ, in the same {code, name}
     * form.
     */
    public static final String[][] nasdaqExchanges = {new String[]{"NAS", "NASDAQ"}, new String[]{"NGM", "NASDAQ"}, new String[]{"NMS", "NASDAQ"}, new String[]{"NIM", "INDEXNASDAQ"}};
    public static final String[][] overviewColumns = {new String[]{"t", "SYMBOL"}, new String[]{"e", "TYPE"}, new String[]{"l", "LAST PRICE"}, new String[]{"c", "CHANGE"}, new String[]{"cp", "CHANGE PERCENT"}, new String[]{"lt", "DATE TIME"}, new String[]{"vo", "VOLUMN"}};
    public static final String[][] searchColumns = {new String[]{"t", "SYMBOL"}, new String[]{"x", "TYPE"}, new String[]{"nq", "COMPANY"}, new String[]{"exchDisp", "EXCHANGE NAME"}};
    /**
     * Row order must match the row constants below, so inserting or removing a row shifts every
     * later field onto the wrong label.
     */
    public static final String[][] summaryColumns = {new String[]{"t", "SYMBOL"}, new String[]{"l", "LAST PRICE"}, new String[]{"c", "CHANGE"}, new String[]{"cp", "CHANGE PERCENT"}, new String[]{"lt", "DATE TIME"}, new String[]{"vo", "VOLUMN"}, new String[]{"op", "OPEN"}, new String[]{"hi", "HIGH"}, new String[]{"lo", "LOW"}, new String[]{"hi52", "52WK HIGH"}, new String[]{"lo52", "52WK LOW"}, new String[]{"pe", "PE RATIO"}, new String[]{"eps", "EARNINGS PER SHARE"}, new String[]{"marketCap", "Market Cap"}, new String[]{"beat", "Beta"}};
    public static final String[] stockFields = {"z", "y", "t", "d", "tv"};
    /**
     * Query parameters that follow the search term; they ask for six quotes and four news items
     * and switch off fuzzy matching.
     */
    public static String stockQuerySuffix = "&quotesCount=6&newsCount=4&enableFuzzyQuery=false&quotesQueryId=tss_match_phrase_query&multiQuoteQueryId=multi_quote_single_token_query&newsQueryId=news_cie_vespa&enableCb=true&enableNavLinks=true&vespaNewsTimeoutMs=600";
    /**
     * Search endpoint ending in q=, so the search term is appended directly after it and the
     * suffix above comes after the term.
     */
    public static String stockQueryUrl = "https://query1.finance.yahoo.com/v1/finance/search?q=";
    public static String chartUrl = "https://finance.yahoo.com/chart/";
    public static String quoteUrl = "https://finance.yahoo.com/quote/";
    public static int defaultTheme = 0;
    /**
     * Worked example: summaryColumns[priceRow] is {l, LAST PRICE}, summaryColumns[marketCapRow],
     * row 13, is {marketCap, Market Cap}, and summaryColumns[betaRow], row 14, is {beat, Beta}.
     */
    public static int priceRow = 1;
    public static int changeRow = 2;
    public static int changePercentRow = 3;
    public static int dateTimeRow = 4;
    public static int volumeRow = 5;
    public static int openRow = 6;
    public static int highRow = 7;
    public static int lowRow = 8;
    public static int high52Row = 9;
    public static int low52Row = 10;
    public static int peRatioRow = 11;
    public static int epsRow = 12;
    public static int marketCapRow = 13;
    public static int betaRow = 14;
    public static int maxStocks = 45;
    public static int maxPortfolioItems = 45;
    public static int cidBatchSize = 14;
    /**
     * Query kinds, each with its own value from 1 to 3.
     */
    public static int queryTypeStocks = 1;
    public static int queryTypeStamp = 2;
    public static int queryTypeIndices = 3;
    /**
     * Several mode constants share a value: modeD, modeK and modeM are all 0, modeH and modeP are
     * both 5, and modeI and modeQ are both 6. A mode therefore cannot be told apart from these
     * others by its number alone.
     */
    public static int modeD = 0;
    public static int modeE = 2;
    public static int modeF = 3;
    public static int modeG = 4;
    public static int modeH = 5;
    public static int modeI = 6;
    public static int modeK = 0;
    public static int modeL = 1;
    public static int modeM = 0;
    public static int modeN = 1;
    public static int modeO = 2;
    public static int modeP = 5;
    public static int modeQ = 6;
    /**
     * While true, AppSettings.getStockDisplayMode ignores the stored mode and returns
     * defaultDisplayMode, so setStockDisplayMode has no visible effect.
     */
    public static boolean useDefaultMode = true;
    public static int defaultDisplayMode = 1;
    /**
     * detailMode equals defaultDisplayMode, since both are 1.
     */
    public static int detailMode = 1;
    public static int simpleMode = 2;
    public static int countD = 0;
    public static int countZ = 0;
    /**
     * Column of the key in the {key, label} tables, and the row of the symbol in summaryColumns;
     * the other rows are priceRow to betaRow.
     */
    public static int keyColumn = 0;
    public static int symbolRow = 0;
    /**
     * Column of the name in a screen's {symbol, name} table.
     */
    public static int stockNameIndex = 1;
    /**
     * Theme numbers: white uses the layouts without "_black".
     */
    public static int themeWhite = 0;
    public static int themeBlack = 1;
    /**
     * Connect and read timeout of a quote request, in milliseconds.
     */
    public static int timeoutMs = 15000;
    /**
     * Quote service: Yahoo, or one of the Google services.
     */
    public static boolean useYahoo = true;
    public static boolean useCid = false;
    public static boolean useNewGoogle = false;
    /**
     * Links and news open inside the app rather than in a browser.
     */
    public static boolean useInternalWebView = true;
    public static boolean showNewsInApp = true;
    public static boolean adsEnabled = true;
    public static boolean developerMode = false;
}
