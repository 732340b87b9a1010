// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
