package com.priberix.garouter.protocol;

import java.util.Map;

/**
 * Views that a magic-move transition carries from one page to the next, by name.
 */
public interface GAMagicMoveSet {
    Map<String, Object> magicMoveSet();
}
