package com.priberix.run;

/**
 * Sees each service call of a module before GARun looks the method up; it may answer the call.
 */
public interface GARunInterceptor {
    GARunInterceptResult handleIntercept(String serviceName, String methodName, Object[] params);
}
