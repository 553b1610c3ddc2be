package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A server reply: {"code":0,"msg":"...","data":...,"dataTotalRows":"N"}.
 */
public class PackageModel<T> implements Serializable {
    public int code;
    public String msg;
    /**
     * T is not bounded, so the reply serializes only if data is Serializable.
     */
    public T data;
    /** Set by EventBusModel.getData: data was missing or empty. */
    public boolean isNullRecord;
    /** Total rows of a paged list; "" when the server sends none (HomeFragment parses it). */
    public String dataTotalRows = "";

    public T getData() {
        return data;
    }
}
