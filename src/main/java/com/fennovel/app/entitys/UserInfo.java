package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * The logged-in user, read with Gson from the login reply's data.userInfo and stored by
 * GlobalData as JSON.
 */
public class UserInfo implements Serializable {
    /**
     * Any field may be null when the login reply lacks it; read through filterNull where text is
     * needed.
     */
    public String id;
    public String name;
    public String loginUser;
    public String email;
    public String language;
    public String userTel;
    public String timeZones;
    public String userType;
    public String parentFlag;
    public String companyName;
    public String loginToken;
    public String orgId;
    public String orgName;

    /** null gives "". */
    public String filterNull(String s) {
        // Uses no state of this object; it works for any string.
        return s == null ? "" : s;
    }
}
