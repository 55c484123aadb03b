/*
 * An exception that carries a SOAP Fault. The exception message is the fault string, and the full
 * Fault stays available through getFault.
 */
package es.raldetec.amplus.webservice.objects;

import es.raldetec.amplus.webservice.responses.Fault;

public class SoapException extends Exception {

    Fault mFault;

    public SoapException(Fault fault) {
        super(fault.getFaultString());
        this.mFault = fault;
    }

    public Fault getFault() {
        return mFault;
    }
}
