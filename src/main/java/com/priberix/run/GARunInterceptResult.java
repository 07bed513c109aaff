package com.priberix.run;

/**
 * isIntercept true: the call is answered with result and the service is not called.
 */
public class GARunInterceptResult {
    public boolean isIntercept;
    public Object result;
}
