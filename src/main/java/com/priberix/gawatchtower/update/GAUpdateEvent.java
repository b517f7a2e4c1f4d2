package com.priberix.gawatchtower.update;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app does after a bundle is unzipped: reload the pixie JS, go to the home page, and take
 * the new host and redirect maps.
 */
@SuppressWarnings("rawtypes")
public interface GAUpdateEvent {

    void refreshJs();

    void goHomepage(boolean needLogin);

    void updateHost(Map hostMap);

    void updateRedirect(HashMap redirectMap);
}
