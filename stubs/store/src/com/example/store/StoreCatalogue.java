package com.example.store;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the store stand-ins (stubs/billing, stubs/amazon) sell: the products of the stub server's
 * catalogue, stubs/server/data/products.txt (columns productId, price, folioId, currency; read from
 * the working directory, the project's root), each time a store lists products. A product the
 * catalogue lacks, or one priced 0 (a free folio), is not sold.
 */
public final class StoreCatalogue {

    private static final String TAG = "StoreCatalogue";
    private static final File CATALOGUE = new File("stubs/server/data/products.txt");

    /** The price as the store shows it (e.g. "$1.99"), its currency code and its amount. */
    public static final class Price {
        public final String formatted;
        public final String currencyCode;
        public final BigDecimal amount;

        Price(String amount, String currencyCode) {
            this.amount = new BigDecimal(amount);
            this.currencyCode = currencyCode;
            this.formatted = Currency.getInstance(currencyCode).getSymbol(Locale.US) + amount;
        }
    }

    private StoreCatalogue() {
    }

    /** The products the store sells, by id, with the catalogue's prices. */
    public static Map<String, Price> prices() {
        Map<String, Price> prices = new HashMap<String, Price>();
        try {
            for (String line : Files.readAllLines(CATALOGUE.toPath(), StandardCharsets.UTF_8)) {
                String[] columns = line.replaceAll("#.*", "").trim().split("\\s+");
                if (columns.length >= 4 && new BigDecimal(columns[1]).signum() > 0) {
                    prices.put(columns[0], new Price(columns[1], columns[3]));
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "No catalogue at " + CATALOGUE.getAbsolutePath() + "; nothing is sold", e);
        }
        return prices;
    }
}
