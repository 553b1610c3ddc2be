package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One icon choice of the device edit screen: the icon name (e.g. "car") and whether it is chosen.
 */
public class IconBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String iconSrc;
    /**
     * Nothing here keeps only one icon of a list selected; whoever sets one must clear the others.
     */
    private boolean select;

    public String getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
