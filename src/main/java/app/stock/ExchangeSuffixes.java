/*
 * Converts stored exchange and symbol pairs into Yahoo-style symbols. mapIndexSymbol turns known
 * index pairs into caret symbols, and getYahooSuffix gives the ticker suffix for an exchange code.
 * migrateStockData calls them in that order and adds the suffix only to symbols without a caret.
 * Every comparison is exact, case-sensitive string equality.
 */
package app.stock;

public class ExchangeSuffixes {
    /**
     * Rows are {code, alternate code, Yahoo suffix}. getYahooSuffix matches column 0 only and
     * returns the first hit, so "XXX" yields ".TWO" and the later "XXX" rows are never returned.
     */
    public static final String[][] exchangeTable = {new String[]{"AMS", "AEX", ".AS"}, new String[]{"ASX", "ASX", ".AX"}, new String[]{"BCBA", "BUE", ".BA"}, new String[]{"BIT", "MIL", ".MI"}, new String[]{"BKK", "SET", ".BK"}, new String[]{"BME", "MAD", ".MA"}, new String[]{"BMV", "MEX", ".MX"}, new String[]{"BOM", "BSE", ".BO"}, new String[]{"BVMF", "SAO", ".SA"}, new String[]{"CPH", "CPH", ".CO"}, new String[]{"CVE", "VAN", ".V"}, new String[]{"TSE", "TOR", ".TO"}, new String[]{"CNSX", "XXX", ".CN"}, new String[]{"EPA", "PAR", ".PA"}, new String[]{"ETR", "GER", ".DE"}, new String[]{"HKG", "HKG", ".HK"}, new String[]{"FRA", "FRA", ".F"}, new String[]{"IDX", "JKT", ".JK"}, new String[]{"KLSE", "KLS", ".KL"}, new String[]{"KRX", "KSC", ".KS"}, new String[]{"LON", "LSE", ".L"}, new String[]{"NZE", "NZE", ".NZ"}, new String[]{"NSE", "NSI", ".NS"}, new String[]{"SGX", "SES", ".SI"}, new String[]{"SHA", "SHH", ".SS"}, new String[]{"SHE", "SHZ", ".SZ"}, new String[]{"STO", "STO", ".ST"}, new String[]{"SWX", "SWX", ".SW"}, new String[]{"TLV", "TLV", ".TA"}, new String[]{"TPE", "TAI", ".TW"}, new String[]{"VIE", "VIE", ".VA"}, new String[]{"VTX", "SWX", ".VX"}, new String[]{"XXX", "TWO", ".TWO"}, new String[]{"TYO", "TYO", ".T"}, new String[]{"XXX", "BER", ".BE"}, new String[]{"XXX", "HAM", ".H"}, new String[]{"XXX", "STU", ".SG"}, new String[]{"XXX", "OSL", ".OL"}, new String[]{"XXX", "TLV", ".TA"}, new String[]{"XXX", "LMA", ".LM"}, new String[]{"XXX", "BAR", ".BC"}, new String[]{"XXX", "MUN", ".MU"}};

    /**
     * Checks a chain of exact exchange-and-symbol pairs and then six more pairs; a pair that
     * matches nothing returns the symbol unchanged, so (NAS, AAPL) gives AAPL. A null exchange
     * throws a NullPointerException at the first comparison.
     */
    public static String mapIndexSymbol(String exchange, String symbol) {
        String result;
        // Source symbols differ in form, some with a leading dot and some without, so .DJI under
        // INDEXDJX is mapped but DJI under INDEXDJX is not.
        if (exchange.equals("INDEXDJX") && symbol.equals(".DJI")) {
            result = "^DJI";
        } else if (exchange.equals("INDEXSP") && symbol.equals(".INX")) {
            result = "^GSPC";
        } else if (exchange.equals("INDEXNASDAQ") && symbol.equals(".IXIC")) {
            result = "^IXIC";
        } else if (exchange.equals("INDEXTSI") && symbol.equals("OSPTX")) {
            result = "^GSPTSE";
        } else if (exchange.equals("INDEXFTSE") && symbol.equals("UKX")) {
            result = "^FTSE";
        } else if (exchange.equals("INDEXFTSE") && symbol.equals("MCX")) {
            result = "^FTMC";
        } else if (exchange.equals("INDEXFTSE") && symbol.equals("NMX")) {
            result = "^FTLC";
        } else if (exchange.equals("INDEXASX") && symbol.equals("XAO")) {
            result = "^AORD";
        } else if (exchange.equals("INDEXASX") && symbol.equals("XJO")) {
            result = "^AXJO";
        } else if (exchange.equals("INDEXHANGSENG") && symbol.equals("HSI")) {
            result = "^HSI";
        } else if (exchange.equals("INDEXDB") && symbol.equals("DAX")) {
            result = "^GDAXI";
        } else if (exchange.equals("INDEXDB") && symbol.equals("MDAX")) {
            result = "^MDAXI";
        } else if (exchange.equals("INDEXDB") && symbol.equals("TDXP")) {
            result = "^TECDAX";
        } else if (exchange.equals("INDEXEURO") && symbol.equals("PX1")) {
            result = "^FCHI";
        } else if (exchange.equals("KOSDAQ") && symbol.equals("KOSDAQ")) {
            result = "^KOSDAQ";
        } else if (exchange.equals("INDEXBVMF") && symbol.equals("IBOV")) {
            result = "^BVSP";
        } else if (exchange.equals("INDEXSWX") && symbol.equals("SMI")) {
            result = "^SSMI";
        } else if (exchange.equals("INDEXBME") && symbol.equals("IB")) {
            result = "^IBEX";
        } else if (exchange.equals("NZE") && symbol.equals("NZ50G")) {
            result = "^NZ50";
        } else if (exchange.equals("NZE") && symbol.equals("T10G")) {
            result = "^NZ10G";
        } else {
            // Last branch of the chain; result now holds either a mapped caret symbol or the
            // original symbol.
            result = (exchange.equals("NZE") && symbol.equals("ZXVG")) ? "^NZ15" : symbol;
        }
        // These checks run after the chain and return at once. Their exchange codes never appear
        // in the chain, so the order of the two groups does not change any result; for example,
        // (KRX, KOSPI) gives ^KOSPI.
        if (exchange.equals("KRX") && symbol.equals("KOSPI")) {
            return "^KOSPI";
        }
        if (exchange.equals("KRX") && symbol.equals("KOSPI200")) {
            return "^KOSPI200";
        }
        // The SET pairs already carry the .BK suffix; migrateStockData adds no suffix to caret
        // symbols, so the suffix is not doubled.
        if (exchange.equals("INDEXBKK") && symbol.equals("SET")) {
            return "^SET.BK";
        }
        if (exchange.equals("INDEXBKK") && symbol.equals("SET50")) {
            return "^SET50.BK";
        }
        if (exchange.equals("INDEXNIKKEI") && symbol.equals("NI225")) {
            return "^N225";
        }
        return (exchange.equals("SGXINDEX") && symbol.equals("STI")) ? "^STI" : result;
    }

    /**
     * Linear scan that matches column 0 and returns column 2. An unknown code, or an alternate
     * code such as TOR, gives an empty string, which migrateStockData treats as no suffix; LON
     * gives .L and NAS gives an empty string.
     */
    public static String getYahooSuffix(String str) {
        for (String[] strArr : exchangeTable) {
            if (strArr[0].equals(str)) {
                return strArr[2];
            }
        }
        return "";
    }
}
