package com.priberix.run;

/**
 * Sees every call to a module before its service does, and may answer it instead.
 */
public interface GARunInterceptor {
    GARunInterceptResult handleIntercept(String serviceName, String methodName, Object[] params);
}
