/*
 * A name and display value copied from an ExtraOrderField. The no-argument constructor leaves both
 * null.
 */
package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.ExtraOrderField;

/**
 * Broker desk field object
 */
public class BrokerDeskField {

    public String name;
    public String value; 

    public BrokerDeskField() {
    }

    public BrokerDeskField( final ExtraOrderField extraOrderField ) {
        name = extraOrderField.getName();
        value = extraOrderField.getDisplayValue();
    }
}
