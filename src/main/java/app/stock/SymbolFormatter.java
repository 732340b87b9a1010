/*
 * Normalizes a symbol by removing a leading caret. When skipSuffixStrip is false, it also removes
 * the last dot suffix, unless checkExchangeList is on and the exchange is in the list. With the
 * flags as set, only the caret is removed, so ^DJI gives DJI.
 */
package app.stock;

public class SymbolFormatter {
    public static boolean checkExchangeList = false;
    public static final String[] exchangesWithSuffix = {"NMS", "NYQ", "NGM", "NCM", "PNK", "NAS", "OBB", "NYS", "ASE", "PCX", "CBT", "NYB", "DJI", "NIM", "SNP"};
    public static boolean skipSuffixStrip = true;

    public static String normalizeSymbol(String symbol, String exchange) {
        if (symbol.startsWith("^")) {
            symbol = symbol.substring(1);
        }
        if (skipSuffixStrip) {
            return symbol;
        }
        // Listed exchanges keep their suffix only while the list check is enabled.
        boolean keepSuffix = false;
        if (checkExchangeList) {
            for (String listed : exchangesWithSuffix) {
                if (listed.equals(exchange)) {
                    keepSuffix = true;
                    break;
                }
            }
        }
        if (!keepSuffix) {
            // A dot at index 0 is kept, so .X stays whole; VOD.L gives VOD, and A.B.C gives A.B.
            int lastIndexOf = symbol.lastIndexOf(".");
            if (lastIndexOf > 0) {
                symbol = symbol.substring(0, lastIndexOf);
            }
        }
        return symbol;
    }
}
