/*
 * Fills list rows by looking up views from resource names at bind time instead of keeping an id
 * table. The constructor merges the row keys with the entry names of the target ids into one
 * ordered set, which getView walks for every row. getView sets each matching TextView's text and
 * picks its colour from the theme and the row's change sign. setTheme swaps the plain colour and
 * redraws.
 */
package portfolio;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.stock.AppConfig;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Binds each row map to the row layout: a key of "from", and the name of an id of "to", fills the
 * TextView whose id has that name. Prices and changes take the colour of the row's change sign
 * (green up, red down), profits their own sign's; a row whose "uiChange" is "1" is loading and
 * shows them grey.
 */
public class StockListAdapter extends BaseAdapter {
    /**
     * These views take their colour from the row's change value, not from their own text.
     */
    private static final String[] SIGNED_BY_CHANGE = {"tvStrikePrice", "tvChange", "tvChangePercent", "tvStockPrice", "tvStockChange"};

    private final Context context;
    private final List<Map<String, Object>> rows;
    private final int layout;
    /**
     * Insertion order is kept and duplicates are dropped, so a name given both as a key and as an
     * id entry is bound only once.
     */
    private final Set<String> keys = new LinkedHashSet<>();
    private int theme;

    public StockListAdapter(Context context, List<Map<String, Object>> rows, int layout, String[] from, int[] to, int theme) {
        this.context = context;
        this.rows = rows;
        this.layout = layout;
        this.theme = theme;
        for (String key : from) {
            keys.add(key);
        }
        for (int id : to) {
            // The entry name of R.id.tvChange is "tvChange", which matches the row map keys.
            keys.add(context.getResources().getResourceEntryName(id));
        }
    }

    public void setTheme(int theme) {
        this.theme = theme;
        // Colours are worked out only in getView, so a redraw is needed for the new theme to show.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        Map<String, Object> row = rows.get(position);
        int plain = theme == AppConfig.themeWhite ? Color.BLACK : Color.WHITE;
        // Portfolio rows carry tvStockChange instead of tvChange. If neither is present, the value
        // becomes the text "null", which signColor treats as plain.
        Object change = row.containsKey("tvChange") ? row.get("tvChange") : row.get("tvStockChange");
        boolean loading = "1".equals(row.get("uiChange"));
        for (String key : keys) {
            View child = view.findViewById(context.getResources().getIdentifier(key, "id", context.getPackageName()));
            // A name with no TextView in this layout, or a key this row lacks, is skipped. That
            // view keeps whatever a recycled convertView last showed.
            if (!(child instanceof TextView) || !row.containsKey(key)) {
                continue;
            }
            TextView text = (TextView) child;
            String value = String.valueOf(row.get(key));
            text.setText(value);
            int color = plain;
            // Example: if tvChange is "+1.20", tvStrikePrice turns green. If the row is loading,
            // it is grey whatever the sign.
            if (isSignedByChange(key)) {
                color = loading ? Color.GRAY : signColor(String.valueOf(change), plain);
            } else if (key.contains("Profit")) {
                color = signColor(value, plain);
            }
            text.setTextColor(color);
        }
        return view;
    }

    private static boolean isSignedByChange(String key) {
        for (String signed : SIGNED_BY_CHANGE) {
            if (signed.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private int signColor(String value, int plain) {
        if (value.startsWith("+")) {
            // A darker green is used on the white theme so the text stays readable.
            return theme == AppConfig.themeWhite ? Color.rgb(0x00, 0x80, 0x00) : Color.GREEN;
        }
        // A lone "-" is the empty placeholder and stays plain; "-0.50" is red.
        if (value.startsWith("-") && value.length() > 1) {
            return Color.RED;
        }
        return plain;
    }
}
