/*
 * Build label, either development or distribution, with toString giving the capitalised label.
 */
package com.adobe.dpspub.engage.android.analytics;

public enum ViewerType {
	DEVELOPMENT("Development"),
	DISTRIBUTION("Distribution");
    
    String _type;
    
    private ViewerType(String eventType) {
            _type = eventType;
    }
    
    public String toString() {
            return _type;
    }
}
