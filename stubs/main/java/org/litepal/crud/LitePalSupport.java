/** Stand-in for LitePal's LitePalSupport: base class of mapped models, saved and updated by LitePal. */
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Inserts this object as a new row; fields holding null are left out. */
    public boolean save() {
        return LitePal.insert(this);
    }

    /**
     * Updates the rows matching conditions (where clause, then its arguments) with only the fields
     * set to non-default values. Returns the number of rows changed.
     */
    public int updateAll(String... conditions) {
        return LitePal.update(this, conditions);
    }
}
