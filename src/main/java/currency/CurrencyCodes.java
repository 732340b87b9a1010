/*
 * Three parallel tables of currency code, name string and flag image.
 */
package currency;

import com.lorrilix.yournsdaqstock.R;

/**
 * The currencies of AppSettings.getCurrencyItems' default list, with the string of each one's name
 * and its flag drawable at the same index.
 */
public class CurrencyCodes {
    /**
     * Index i of codes, nameIds and flagIds describes the same currency, so an entry is added or
     * removed at the same position in all three. Each table now has 19 entries.
     */
    public static final String[] codes = {
            "USD", "AUD", "CAD", "EUR", "GBP", "BRL", "CHF", "CNY", "HKD", "JPY", "KRW", "IDR",
            "INR", "MYR", "NZD", "RUB", "SGD", "THB", "TWD"
    };

    /**
     * String resource ids, in the order of codes.
     */
    public static final int[] nameIds = {
            R.string.str_currency_usd, R.string.str_currency_aud, R.string.str_currency_cad,
            R.string.str_currency_eur, R.string.str_currency_gbp, R.string.str_currency_brl,
            R.string.str_currency_chf, R.string.str_currency_cny, R.string.str_currency_hkd,
            R.string.str_currency_jpy, R.string.str_currency_krw, R.string.str_currency_idr,
            R.string.str_currency_inr, R.string.str_currency_myr, R.string.str_currency_nzd,
            R.string.str_currency_rub, R.string.str_currency_sgd, R.string.str_currency_thb,
            R.string.str_currency_twd
    };

    /**
     * Drawable ids, in the order of codes.
     */
    public static final int[] flagIds = {
            R.drawable.flag_usd, R.drawable.flag_aud, R.drawable.flag_cad, R.drawable.flag_eur,
            R.drawable.flag_gbp, R.drawable.flag_brl, R.drawable.flag_chf, R.drawable.flag_cny,
            R.drawable.flag_hkd, R.drawable.flag_jpy, R.drawable.flag_krw, R.drawable.flag_idr,
            R.drawable.flag_inr, R.drawable.flag_myr, R.drawable.flag_nzd, R.drawable.flag_rub,
            R.drawable.flag_sgd, R.drawable.flag_thb, R.drawable.flag_twd
    };
}
