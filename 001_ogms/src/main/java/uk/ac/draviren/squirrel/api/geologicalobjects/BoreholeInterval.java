package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class BoreholeInterval extends BoreholeMarker
            implements IntervalLogDataSourceTransactionElement {

    // the top is held here; the base is the marker's depth
    private double top = Double.NaN;
    /**
     * Null means no measurement has been recorded. An empty list, which clone produces, also holds
     * no measurement.
     */
    private List<Double> measurementValueList = null;



    public BoreholeInterval() {
        super();
    }



    /**
     * @return the top
     */
    public double getTop() {
        return top;
    }

    public void initialiseValueList() {
        measurementValueList = new ArrayList<Double>();
    }

    public void initialiseAndSetNonNumberForValue() {
        initialiseValueList();
        measurementValueList.add(Double.NaN);
    }

    /**
     * @param top the top to set
     */
    public void setTop(double top) {
        // A NaN top is ignored and the previous top is kept.
        if (Double.isNaN(top)) {
            return;
        } else if (!Double.isNaN(getBase()) && (top > getBase())) {
            // A top greater than the base is only reported here and is still stored.
            System.out.println("Invalid depth interval. Top is greater than Base");
        }
        this.top = top;
    }

    /**
     * Sets the top, truncated to the given number of decimal places.
     * @param top
     * @param precisionToDecimalPlaces
     */
    public void setTop(double top, int precisionToDecimalPlaces) {
        // This truncates toward zero rather than rounding. For example, 12.3456 with 2 places
        // becomes 1234.56, which casts to 1234, giving 12.34. A NaN top casts to 0 and is stored
        // as 0.0.
        long digits = (long) (top * Math.pow(10.0, precisionToDecimalPlaces));
        this.top = digits / Math.pow(10.0, precisionToDecimalPlaces);
    }

    public double getBase() {
        return this.getDepth();
    }

    @Override
    public double getAverageDepth() {
        // The result is NaN while the top is unset. A top of 10 and a base of 14 give 12.
        return (this.getTop() + this.getBase()) / 2;
    }

    /**
     * @param base the base to set
     */
    public void setBase(double base) {
        this.setDepth(base);
    }

    /**
     * Moves each measurement value into an auxiliary attribute named by the
     * AGS measurement type code, then drops the measurement value list.
     */
    public void reorganiseMeasurementValuesIntoFlexibleAttributes( String AGSMeasurementTypeCode ) {
        AuxiliaryAttribute aa = null;

        if (measurementValueList != null) {

            for (Double measValue : measurementValueList) {
                // A null type code gives attributes with an empty name.
                String aaName = AGSMeasurementTypeCode == null? "" : AGSMeasurementTypeCode;
                aa = new AuxiliaryAttribute(aaName, measValue.toString());
                aa.addAQualifyingAttribute("AGS_DATA_TYPE", "2DP");
                addAuxiliaryAttribute(aa);
            }
        }
        // The list is dropped even when it was already null, so getMeasurementValue then returns
        // Double.MIN_VALUE.
        measurementValueList = null;
    }




    public double getMeasurementValue() {
        if (measurementValueList == null || measurementValueList.isEmpty()) {
            // Double.MIN_VALUE is the smallest positive double, not a negative value.
            return Double.MIN_VALUE;
        } else if (measurementValueList.size() > 1) {
            // Several values give their mean, so 2.0 and 4.0 give 3.0.
            double ave = 0;
            int count = 0;
            for (Double dValue : measurementValueList) {
                ave += dValue;
                count++;
            }
            return ave / count;
        } else {
            // A single value is returned as is.
            return measurementValueList.get(0);
        }
    }

    /**
     * @return the measurementValues
     */
    public List<Double> getMeasurementValues() {
        return measurementValueList;
    }

    /**
     * @param measurementValue the measurementValue to set
     */
    public void setMeasurementValue(double measurementValue) {
        // Any existing values are replaced by this single one, which is also mirrored into the
        // MEASUREMENT auxiliary attribute.
        measurementValueList = new ArrayList<Double>();
        measurementValueList.add(measurementValue);
        getAuxiliaryAttributes().setAuxiliaryAttribute("MEASUREMENT", String.valueOf(measurementValue));
    }

    public void setMeasurementValueList(List<Double> valueList) {
        measurementValueList = valueList;
    }

    public void addMeasurementValueToList(double measurementValue) {
        if (measurementValueList == null) {
            measurementValueList = new ArrayList<Double>();
        }
        measurementValueList.add(measurementValue);
    }

    @Override
    public String toString() {
        return "BoreholeInterval [top=" + top + ", measurementValue (in situ) ="
                + (measurementValueList != null && !measurementValueList.isEmpty() ? getMeasurementValueListAsString() : "not applicable") + "\n"
                + super.toString() + "]\nEnd Interval\n";
    }

    public String getMeasurementValueListAsString() {
        // Values are joined by ';' and the last character is trimmed, so [1.5, 2.0] gives
        // "Measurement value(s): 1.5;2.0".
        StringBuffer sb = new StringBuffer();
        if ( measurementValueList != null ) {
            sb.append("Measurement value(s): ");
        for ( Double theValueD : measurementValueList ) {
            sb.append(theValueD.toString() + ";");
        }
        }
        //remove the last semicolon
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : new String();
    }




    /**
     * Get the top and basal depth values of a core interval as an array.
     * The array is populated from index 0, with depthRange[0] = top and
     * depthRange[1] = base.
     */
    @Override
    public double[] getDepthRange() {
        double[] retArr = new double[2];
        retArr[0] = getTop();
        retArr[1] = getBase();
        return retArr;
    }


    /*
     * @see uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // This hashes the same bit pattern that equals compares, so equal intervals hash alike.
        long temp = Double.doubleToLongBits(top);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Equal when the superclass considers the markers equal and both tops
     * are defined (not NaN) and identical.
     */
    @Override
    public boolean equals(Object other) {
        boolean isEqual = false;

        if (super.equals(other)) {
            Double otherTop = ((BoreholeInterval) other).getTop();

            // Double.equals compares bit patterns, so unlike == it does detect NaN. An interval
            // with a NaN top is never equal to anything, itself included.
            if ( !((Double) top).equals(Double.NaN) && !otherTop.equals(Double.NaN)) {
            if ((Double.doubleToLongBits(top)) == (Double.doubleToLongBits(((BoreholeInterval) other).getTop()))) {
                isEqual = true;
            }
        }
        }

        return isEqual;
    }



    @Override
    public boolean hasDepthValues() {
        // Both the top and the base must be set.
        if ( !((Double) top).equals(Double.NaN) && !((Double) depth).equals(Double.NaN)) {
            return true;
        }
        return false;
    }



    /**
     * Copies identity, modification info and depth; the measurement value
     * list is not copied, the clone starts with an empty list.
     */
    @Override
    public BoreholeInterval clone() {
        // The top is copied along with the base depth.
        BoreholeInterval bi = new BoreholeInterval();

        bi.setGeoObjectIdentifier(this.getGeoObjectIdentifier());
        bi.setGeoObjectModificationInfo(this.getGeoObjectModifications());
        bi.setDepth(this.getDepth());
        bi.setTop(this.getTop());
        // An empty list rather than null lets addMeasurementValueToList and toString work on the
        // clone at once.
        List<Double> valueList = new ArrayList<Double>();
        bi.measurementValueList = valueList;
        return bi;
    }


    public double getThickness() {
        // The base is the deeper value, so a top of 10 and a base of 14 give a thickness of 4.
        return this.getBase() - this.getTop();
    }

    /**
     * Returns this interval as a single-element list.
     */
    @Override
    public List<BoreholeInterval> getMarkers() {
        List<BoreholeInterval> intervalList = new ArrayList<BoreholeInterval>();
        intervalList.add(this);
        return intervalList;
    }
}
