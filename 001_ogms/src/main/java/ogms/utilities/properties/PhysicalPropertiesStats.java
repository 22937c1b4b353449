/*
 * Computes summary statistics over the measurements in one keyed group. Each method parses the
 * values as doubles on every call. Values that fail to parse are skipped, with a stack trace
 * printed. For example, the values 2, 4 and 6 give min 2, max 6, mean 4, sample standard deviation
 * 2 and chi-square 2.
 */
package ogms.utilities.properties;

import ogms.context.PhysicalPropertyKeyedGrouping;

import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;

/**
 * Summary statistics for a group of physical property measurements
 */
public class PhysicalPropertiesStats {
    private PhysicalPropertyKeyedGrouping group;
    
    public PhysicalPropertiesStats(PhysicalPropertyKeyedGrouping group) {
        this.group = group;
    }
    
    public double getMin() {
        // Starts at Double.MAX_VALUE, so an empty group, or one with no parseable values, returns
        // that value.
        double minVal = Double.MAX_VALUE;
        for (PhysicalPropertyMeasurement prop : group) {
            try {
                minVal = Math.min(Double.parseDouble(prop.getValue()), minVal);
            } catch (Exception e) {
                //On non data elements
                e.printStackTrace();
            }
        }
        return minVal;
    }
    
    public double getMax() {
        // Starts at the most negative finite double, so a group with no parseable values returns
        // it.
        double maxVal = -Double.MAX_VALUE;
        for (PhysicalPropertyMeasurement prop : group) {
            try {
                maxVal = Math.max(Double.parseDouble(prop.getValue()), maxVal);
            } catch (Exception e) {
                //On non data elements
                e.printStackTrace();
            }
        }
        return maxVal;
    }
    
    public double getStandardDeviation() {
        double mean = getMean();
        double totalVar = 0.0;
        for (PhysicalPropertyMeasurement prop : group) {
            try {
                double delta = Double.parseDouble(prop.getValue()) - mean;
                totalVar += delta*delta;
            } catch (Exception e) {
                //On non data elements
                e.printStackTrace();
            }
        }
        // The divisor is size minus one, which makes this the sample variance. For 2, 4 and 6 that
        // is 8/2 = 4, giving a standard deviation of 2. A group of one gives 0/0, which is NaN.
        double variance = totalVar/(group.size() -1);
        return Math.sqrt(variance);
    }
    
    public double getMean() {
        double mean = Double.NaN;
        double total = 0.0;
        for (PhysicalPropertyMeasurement prop : group) {
            try {
                total += Double.parseDouble(prop.getValue());
            } catch (Exception e) {
                //On non data elements
                e.printStackTrace();
            }
        }
        // Unparseable values add nothing to the total, but the divisor is still the full group
        // size. An empty group gives 0/0, which is NaN.
        mean = total/(double) group.size();
        return mean;
    }
    
    
    public int getDegreesOfFreedom() {
        return group.size() - 1;
    }
    
    public double getChiSquare() {
        double expected = getMean();
        double chi2 = 0.0;
        for (PhysicalPropertyMeasurement prop : group) {
            try {
                double obs = Double.parseDouble(prop.getValue());
                // Uses the mean as the expected value for each observation. For 2, 4 and 6 that is
                // (4 + 0 + 4)/4 = 2. A mean of zero makes each term divide by zero.
                chi2 += (obs - expected)*(obs - expected)/expected;
            } catch (Exception e) {
                //On non data elements
                e.printStackTrace();
            }
        }
        return chi2;
    }
}
