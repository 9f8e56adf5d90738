package com.adobe.dpspub.engage.android.foliomodel;

/**
 * A binding (little rule) that matches a parent's attribute value to a value to choose a
 * value to set in a target child's property.
 */
public class MatchOverlayBinding implements IOverlayBinding {
    /**
     * Every field starts null with no default, and nothing here checks that the fields are set.
     */
    public String target;
    public String attributeToMatch;
    public String valueToMatch;
    public String attributeToSet;
    public String valueToSetIfMatch;
    public String valueToSetIfNoMatch;
}
