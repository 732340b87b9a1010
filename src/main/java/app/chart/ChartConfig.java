/*
 * Holds mutable static chart settings; ChartFetcher overwrites timezone on each parse.
 */
package app.chart;

/**
 * Chart configs
 */
public class ChartConfig {
    public static int defaultStatus = 1;
    public static String timezone = "America/New_York";
}
