/*
 * Stand-in for com.ramijemli.percentagechartview.callback.AdaptiveColorProvider
 * (PercentageChartView), which no registry here serves: gives the chart's colours for a
 * percentage. Its default colours are the ones de.quadato.lupusec.DefaultColorProvider holds.
 */
package com.ramijemli.percentagechartview.callback;

import de.quadato.lupusec.DefaultColorProvider;

public interface AdaptiveColorProvider {
    default int provideProgressColor(float percentage) {
        return DefaultColorProvider.defaultColorOne(this, percentage);
    }

    default int provideBackgroundColor(float percentage) {
        return DefaultColorProvider.defaultColorTwo(this, percentage);
    }

    default int provideTextColor(float percentage) {
        return DefaultColorProvider.defaultColorThree(this, percentage);
    }

    default int provideBackgroundBarColor(float percentage) {
        return DefaultColorProvider.defaultColorFour(this, percentage);
    }
}
