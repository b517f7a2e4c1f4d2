package com.priberix.garouter.protocol;

import java.util.Map;

/**
 * The elements (a View or a MagicMoveCell) a page shares, by key, with the page it moves to.
 */
public interface GAMagicMoveSet {
    Map<String, Object> magicMoveSet();
}
