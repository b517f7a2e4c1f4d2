/*
 * Pairs whether an interceptor took over a call with the value it answers instead.
 */
package com.priberix.run;

public class GARunInterceptResult {
    public boolean isIntercept;
    public Object result;

    public GARunInterceptResult(boolean isIntercept, Object result) {
        this.isIntercept = isIntercept;
        this.result = result;
    }
}
