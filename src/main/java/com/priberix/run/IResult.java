package com.priberix.run;

/**
 * Delivers a service method's result later, when it is not returned at once.
 */
public interface IResult {
    void result(Object result);
}
