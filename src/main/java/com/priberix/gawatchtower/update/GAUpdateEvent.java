package com.priberix.gawatchtower.update;

import java.util.HashMap;
import java.util.Map;

/**
 * What an update asks of the app: go home, a new redirect map, a new host map, a new pixie.js.
 */
public interface GAUpdateEvent {
    void goHomepage(boolean update);

    void updateRedirect(HashMap<String, String> map);

    void updateHost(Map<String, String> map);

    void refreshJs();
}
