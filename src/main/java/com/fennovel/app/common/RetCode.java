package com.fennovel.app.common;

import android.content.Context;

/**
 * Text for a reply code: 0 done, 1 sign error, 2 wrong account or password, 405 session
 * expired, -1 no usable reply; any other code a generic text with the number.
 */
public class RetCode {
    public static final int SUCCESS = 0;
    public static final int SIGN_ERROR = 1;
    public static final int LOGIN_ERROR = 2;
    public static final int SESSION_OVERDUE = 405;
    public static final int NO_REPLY = -1;

    public static String getCodeMsg(Context context, int code) {
        LanguageUtil lang = LanguageUtil.getInstance();
        switch (code) {
            case SUCCESS:
                return lang.getString("retcode_success");
            case SIGN_ERROR:
                return lang.getString("retcode_sign_error");
            case LOGIN_ERROR:
                return lang.getString("retcode_login_error");
            case SESSION_OVERDUE:
                // 405 means the session expired; the text is the one the request chain uses for
                // that code.
                return lang.getString("protocol_session_overdue");
            case NO_REPLY:
                return lang.getString("protocol_send_failure_and_error_code");
            default:
                // The "retcode_failed" text must take one int placeholder such as %d or %s.
                // Without a placeholder the code is not shown.
                return String.format(lang.getString("retcode_failed"), code);
        }
    }
}
