/*
 * Extends SimpleAdapter to recolour each row after the default binding.
 */
package currency;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yournsdaqstock.R;

import app.stock.AppConfig;

import java.util.List;
import java.util.Map;

/**
 * Binds each currency row, code and name (the row's "tvCountry"), in the theme's text colour; the
 * row at selectedIndex, the current base currency, has the highlight colour of a tapped row.
 */
public class CurrencyListAdapter extends SimpleAdapter {
    private final List<Map<String, Object>> rows;
    private final int theme;
    /**
     * Fixed at construction, so a new base currency needs a new adapter to move the highlight.
     */
    private final int selectedIndex;

    public CurrencyListAdapter(Context context, List<Map<String, Object>> rows, int layout, String[] from, int[] to,
                               int theme, int selectedIndex) {
        super(context, rows, layout, from, to);
        this.rows = rows;
        this.theme = theme;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        boolean white = theme == AppConfig.themeWhite;
        TextView name = view.findViewById(R.id.tvName);
        TextView country = view.findViewById(R.id.tvCountry);
        // String.valueOf turns a missing "tvCountry" into the text "null" instead of throwing.
        country.setText(String.valueOf(rows.get(position).get("tvCountry")));
        name.setTextColor(white ? Color.BLACK : Color.WHITE);
        country.setTextColor(white ? Color.DKGRAY : Color.LTGRAY);
        int highlight = white ? 0xFF81DAF5 : 0xFF04B4AE;
        // The background is set on every row, not only the selected one, because a recycled
        // convertView would otherwise keep an earlier row's highlight.
        view.setBackgroundColor(position == selectedIndex ? highlight : Color.TRANSPARENT);
        return view;
    }
}
