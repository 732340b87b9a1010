package currency;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;

import app.stock.AppConfig;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * Binds each exchange-rate row: the pair, its rate and the quote currency's name from the row's
 * "tvCountry". A rate below wholeFrom shows with the given number of decimals, a rate from
 * wholeFrom up as a whole number; a rate that is no number (the "-" of a pair never fetched) as
 * it is. Text is black on the white theme, white on the black one.
 */
public class RateListAdapter extends SimpleAdapter {
    private final List<Map<String, Object>> rows;
    private final double wholeFrom;
    private final int theme;
    private final int decimals;

    public RateListAdapter(Context context, List<Map<String, Object>> rows, int layout, String[] from, int[] to,
                           String wholeFrom, int theme, int decimals) {
        super(context, rows, layout, from, to);
        this.rows = rows;
        // Parsed once here. wholeFrom must be a number string, or the constructor throws
        // NumberFormatException.
        this.wholeFrom = Double.parseDouble(wholeFrom);
        this.theme = theme;
        this.decimals = decimals;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, Object> row = rows.get(position);
        TextView name = view.findViewById(R.id.tvName);
        TextView rate = view.findViewById(R.id.tvRate);
        TextView country = view.findViewById(R.id.tvCountry);
        // A missing tvRate becomes "null", which is no number and so is shown as it is.
        rate.setText(formatRate(String.valueOf(row.get("tvRate"))));
        country.setText(String.valueOf(row.get("tvCountry")));
        int color = theme == AppConfig.themeWhite ? Color.BLACK : Color.WHITE;
        name.setTextColor(color);
        rate.setTextColor(color);
        country.setTextColor(Color.GRAY);
        return view;
    }

    private String formatRate(String text) {
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return text;
        }
        // The default locale sets the separators. With decimals 4 and wholeFrom 1000 in a US
        // locale, 0.91234 shows "0.9123" and 1234.567 shows "1,235".
        NumberFormat format = NumberFormat.getInstance();
        int digits = value < wholeFrom ? decimals : 0;
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(value);
    }
}
