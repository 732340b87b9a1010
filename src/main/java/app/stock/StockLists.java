/*
 * Declares a class with no fields; its constructor only allocates two empty lists.
 */
package app.stock;

import java.util.ArrayList;

public class StockLists {
    public StockLists() {
        new ArrayList<>();
        new ArrayList<>();
    }
}
