package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A device bound to a fence (GEOBean.configureList).
 */
public class SignDevice implements Serializable {
    private static final long serialVersionUID = 1L;
}
