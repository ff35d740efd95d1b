/*
 * Makes Apache Axis SOAP calls in which the operation name picks both the endpoint script and the
 * operation, sends every argument as a string parameter, and expects an array back.
 */
package br.com.ixritro.sync.webservice;

import java.net.URL;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

public class WebServiceClient {

    private Service service;
    private String address;

    public WebServiceClient(String address) {
        this.address = address;
        this.service = new Service();
    }

    public Object invoke(String operation, Object[] args) throws Exception {
        Call call = (Call) service.createCall();
        // Two minutes, in milliseconds.
        call.setTimeout(2 * 60000);
        // Built as http, then address, then "/WS-", the operation and ".php", so each operation
        // has its own script.
        call.setTargetEndpointAddress(new URL("http://" + address + "/WS-" + operation + ".php"));
        call.setOperationName(operation);
        for (int i = 0; i < args.length; i++) {
            // Named par0, par1 and so on in argument order, all declared as SOAP strings whatever
            // the argument types.
            call.addParameter("par" + i, XMLType.SOAP_STRING, ParameterMode.IN);
        }
        call.setReturnType(XMLType.SOAP_ARRAY);
        return call.invoke(args);
    }
}
