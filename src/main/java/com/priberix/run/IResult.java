package com.priberix.run;

/**
 * Receives a service's result, possibly later and on any thread.
 */
public interface IResult {
    void result(Object data);
}
