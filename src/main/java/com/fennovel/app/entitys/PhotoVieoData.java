package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A photo or video file a device uploaded (the media screens).
 */
public class PhotoVieoData implements Serializable {
    private static final long serialVersionUID = 1L;
}
