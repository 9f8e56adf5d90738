package com.adobe.dpspub.engage.android.foliomodel;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Specifies the target dimension for a folio. Includes wide and narrow dimensions -- the wide
 * dimension should be interpreted as the width of the device in landscape orientation.
 */
public class TargetDimension implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The width of wide dimension */
    public final int wideDimension;

    /** The width of narrow dimension */
    public final int narrowDimension;

    /**
     * Negative sizes and a wide value below the narrow one are rejected. Equal values (a square)
     * and 0x0 are allowed.
     */
    public TargetDimension(int wideDimension, int narrowDimension) {
        if ((wideDimension < 0) || (narrowDimension < 0) ||
            (wideDimension < narrowDimension)) {
            throw new IllegalArgumentException("Invalid target dimensions");
        }
        this.wideDimension = wideDimension;
        this.narrowDimension = narrowDimension;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = true;
        if (o instanceof TargetDimension) {
            TargetDimension other = (TargetDimension) o;
            // An identical reference counts as equal without comparing fields. Otherwise both
            // dimensions must match, and any non-TargetDimension (including null) is unequal.
            if ((other != this) &&
                ((this.wideDimension != other.wideDimension) ||
                 (this.narrowDimension != other.narrowDimension))) {
                equals = false;
            }
        }
        else
        {
            equals = false;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields equals compares, so equal objects hash alike. For
        // example, 1024x768 gives 37*1024 + 768 = 38656.
        return 37*this.wideDimension + this.narrowDimension;
    }

    @SuppressLint("DefaultLocale")
	@Override
    public String toString() {
        // Prints wide first, e.g. "1024x768", which fromString parses back to an equal value.
        return String.format("%dx%d", this.wideDimension, this.narrowDimension);
    }

    private static Pattern _dimensionParsePattern = null;
    /**
     * Returns the TargetDimensions for a specified value. The value should be a string
     * of the form "[wide]x[narrow]". Any order is acceptable -- the larger value will be
     * interpreted as the wide value. For example, the values 1024x748 and 748x1024 both
     * specify a wide (landscape) dimension of 1024 and an narrow (portrait) dimension of 748.
     * If valueString is null or empty, a TargetDimension of 0x0 is returned
     */
    public static TargetDimension fromString(String valueString) {
        TargetDimension dim = null;
        // Compiled on the first call and reused afterwards.
        if (_dimensionParsePattern == null) {
            _dimensionParsePattern = Pattern.compile("x");
        }
        if ((valueString == null) || valueString.isEmpty()) {
            dim = new TargetDimension(0, 0);
        }
        else {
            // The separator is a lowercase "x" only. Trailing empty parts are dropped, so "1024x"
            // yields one part and is rejected. Non-numeric parts make parseInt throw
            // NumberFormatException.
            String[] parts = _dimensionParsePattern.split(valueString);
            if (parts.length != 2) {
                throw new IllegalArgumentException("Parameter needs to include exactly two numbers separated by an 'x'");
            }
            int number1 = Integer.parseInt(parts[0]);
            int number2 = Integer.parseInt(parts[1]);
            int wideDimension;
            int narrowDimension;
            // The larger number becomes wide, so "748x1024" gives 1024 wide and 748 narrow. A
            // negative part still fails in the constructor.
            if (number1 >= number2) {
                wideDimension = number1;
                narrowDimension = number2;
            }
            else {
                wideDimension = number2;
                narrowDimension = number1;
            }
            dim = new TargetDimension(wideDimension, narrowDimension);
        }
        return dim;
    }
}
