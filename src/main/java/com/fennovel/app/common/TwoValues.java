package com.fennovel.app.common;

/**
 * A pair of values, e.g. a request parameter's name and value.
 */
public class TwoValues<A, B> {
    /**
     * No constructor sets these fields, so both are null until assigned.
     */
    public A mFirst;
    public B mSecond;
}
