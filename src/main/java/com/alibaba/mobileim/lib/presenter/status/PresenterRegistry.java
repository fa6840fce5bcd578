/*
 * Static map from session id to UserState; register replaces any earlier state for that id, and
 * find returns null when none is registered.
 */
package com.alibaba.mobileim.lib.presenter.status;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class PresenterRegistry {



    public static final Map<String, UserState> registry = new HashMap<String, UserState>();


    public static void register(String sessionID, UserState state) {
        registry.put(sessionID, state);
    }


    public static UserState find(String sessionID) {
        return registry.get(sessionID);
    }
}
