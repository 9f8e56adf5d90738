package com.adobe.dpspub.engage.android.foliomodel;

import java.io.Serializable;

/**
 * A width and a height in pixels.
 */
public class Dimension implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return true when both sides are 0, i.e. no size is known
     */
    public boolean isNull() {
        return width == 0 && height == 0;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Dimension) && ((Dimension) o).width == width && ((Dimension) o).height == height;
    }

    @Override
    public int hashCode() {
        return 37 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
