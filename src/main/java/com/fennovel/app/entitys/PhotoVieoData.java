package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A photo or video file a device uploaded (the media screens); fileId is the key that
 * delete_Device_FIle_By_FileId takes.
 */
public class PhotoVieoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fileId;
    public String url;
}
