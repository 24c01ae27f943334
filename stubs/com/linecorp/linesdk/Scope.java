// Stand-in for the LINE SDK's Scope (com.linecorp.linesdk; no registry serves the SDK).
package com.linecorp.linesdk;

import java.util.ArrayList;
import java.util.List;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");
    public static final Scope OC_EMAIL = new Scope("email");
    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    /** Known scope codes only; an unknown code throws, as the SDK does. */
    public static List<Scope> convertToScopeList(List<String> codes) {
        List<Scope> list = new ArrayList<>();
        for (String c : codes) {
            Scope s = PROFILE.code.equals(c) ? PROFILE : OPENID_CONNECT.code.equals(c) ? OPENID_CONNECT
                    : OC_EMAIL.code.equals(c) ? OC_EMAIL : null;
            if (s == null) {
                throw new IllegalArgumentException("unknown scope " + c);
            }
            list.add(s);
        }
        return list;
    }

    @Override
    public String toString() {
        return code;
    }
}
