// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
