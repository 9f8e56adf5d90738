package com.adobe.dpspub.engage.android.model.vo;

import java.io.Serializable;

/**
 * DO NOT add any complex member variable or member method.
 */

public class SectionDescriptor implements Serializable{
    /**
     * Both fields start null, meaning not yet known.
     */
    public String name = null;
    public Integer serverVersion = null;
}
