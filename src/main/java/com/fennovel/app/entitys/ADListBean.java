package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ad list kept on the device (FileSaveUtil): its version and all ads of every slot.
 */
public class ADListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private long version;
    /**
     * This can still be null after deserialisation; getBeans checks for that.
     */
    private ArrayList<ADbean> ads = new ArrayList<ADbean>();

    public long getVersion() {
        return version;
    }




    /** The ads of one slot (ADbean.type), in list order; empty when there are none. */
    public ArrayList<ADbean> getBeans(int type) {
        // Each call builds a new list, so changes to it leave the stored ads untouched. Null
        // entries are skipped.
        ArrayList<ADbean> beans = new ArrayList<ADbean>();
        if (ads != null) {
            for (ADbean bean : ads) {
                if (bean != null && bean.getType() == type) {
                    beans.add(bean);
                }
            }
        }
        return beans;
    }
}
