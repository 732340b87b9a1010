/*
 * Robolectric unit tests for the small helpers in app.util and app.stock. They cover null handling
 * and equality in ArrayUtils, duplicate and size rules in ImmutableCollections, and MurmurHash3
 * for every tail length. They also cover crash reporting, preference checks, screen width and
 * exchange symbol mapping.
 */
package app.util;

import static org.junit.Assert.*;

import android.content.Context;

import app.stock.ExchangeSuffixes;
import app.stock.ScreenMetrics;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void arrayUtilsTreatsNullAsEmptyAndComparesByEquals() {
        assertFalse(ArrayUtils.contains((int[]) null, 1));
        assertTrue(ArrayUtils.contains(new int[]{3, 1}, 1));
        assertFalse(ArrayUtils.contains(new int[]{3}, 1));
        assertFalse(ArrayUtils.contains((String[]) null, "a"));
        // new String("a") is a separate object from the literal, so this passes only if contains
        // compares with equals and not with ==.
        assertTrue(ArrayUtils.contains(new String[]{"b", new String("a")}, "a"));
        // A null element is found when null is searched for.
        assertTrue(ArrayUtils.contains(new String[]{"b", null}, null));
        assertFalse(ArrayUtils.contains(new String[]{"b"}, "a"));
    }

    @Test
    public void immutableCollectionsSizesAndUnequalArrays() {
        // When a key repeats, the later value wins: "a" maps to 3 and the size is 2.
        assertEquals(2, ImmutableCollections.mapOf("a", 1, "b", 2, "a", 3).size());
        assertEquals(3, (int) ImmutableCollections.mapOf("a", 1, "b", 2, "a", 3).get("a"));
        assertTrue(ImmutableCollections.mapOfArrays(new String[0], new Integer[0]).isEmpty());
        Map<String, Integer> m = ImmutableCollections.mapOfArrays(new String[]{"a", "b", "c"}, new Integer[]{1, 2, 3});
        assertEquals(3, m.size());
        try {
            m.put("d", 4);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            ImmutableCollections.mapOfArrays(new String[]{"a", "b"}, new Integer[]{1});
            fail();
        } catch (IllegalArgumentException e) {
            // The message reports both lengths, keys first.
            assertEquals("Key and values array lengths not equal: 2 != 1", e.getMessage());
        }
        assertEquals(2, ImmutableCollections.setOf("a", "b", "a").size());
        for (int n = 0; n <= 6; n++) {
            Integer[] items = new Integer[n];
            for (int i = 0; i < n; i++) {
                // i / 2 * 2 pairs indexes: n = 5 gives 0, 0, 2, 2, 4, which has 3 distinct values,
                // and (5 + 1) / 2 = 3.
                items[i] = i / 2 * 2;
            }
            assertEquals((n + 1) / 2, ImmutableCollections.setOfArray(items).size());
        }
    }

    @Test
    public void murmurHashTailLengths() {
        // Offset 1 skips the first byte. Lengths 0 to 3 cover each tail size, and length 4 covers
        // exactly one full block.
        byte[] data = "xaaaa".getBytes();
        int seed = 0x9747b28c;
        assertEquals(0xebb6c228, MurmurHash3.hash32(data, 1, 0, seed));
        assertEquals(0x7fa09ea6, MurmurHash3.hash32(data, 1, 1, seed));
        assertEquals(0x5d211726, MurmurHash3.hash32(data, 1, 2, seed));
        assertEquals(0x283e0130, MurmurHash3.hash32(data, 1, 3, seed));
        assertEquals(0x5a97808a, MurmurHash3.hash32(data, 1, 4, seed));
        // A zero-length input with a different seed checks the path where no bytes are mixed in.
        assertEquals(0x514e28b7, MurmurHash3.hash32(data, 0, 0, 1));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void otherHelpers() {
        // Both calls return false, and a null context and exception do not throw.
        assertFalse(CrashUtils.addExceptionToDropBox(context, new RuntimeException()));
        assertFalse(CrashUtils.addExceptionToDropBox(null, null));
        try {
            // Preferences named "p" are expected to be refused with an IllegalStateException.
            WorldReadablePrefs.rejectWorldReadable(context, context.getSharedPreferences("p", 0).edit(), "p");
            fail();
        } catch (IllegalStateException expected) {
        }
        // The w400dp qualifier at mdpi, where one dp is one pixel, gives a width of 400.
        assertEquals(400f, new ScreenMetrics(context).screenWidth, 0f);
        assertEquals("^GSPC", ExchangeSuffixes.mapIndexSymbol("INDEXSP", ".INX"));
        assertEquals("^SET.BK", ExchangeSuffixes.mapIndexSymbol("INDEXBKK", "SET"));
        assertEquals("VOD", ExchangeSuffixes.mapIndexSymbol("LON", "VOD"));
        assertEquals(".L", ExchangeSuffixes.getYahooSuffix("LON"));
        // An unknown exchange code is expected to fall back to ".TWO", while "LSE" maps to no
        // suffix.
        assertEquals(".TWO", ExchangeSuffixes.getYahooSuffix("XXX"));
        assertEquals("", ExchangeSuffixes.getYahooSuffix("LSE"));
    }
}
