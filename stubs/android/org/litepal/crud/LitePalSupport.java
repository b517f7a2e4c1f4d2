// Stand-in for LitePal's org.litepal.crud.LitePalSupport: base class of the app's database
// entities (BuryPointHistory, GAStorageModel), stored by LitePalDb on Android SQLite.
package org.litepal.crud;

import org.litepal.crud.async.SaveExecutor;

import java.util.concurrent.Callable;

public class LitePalSupport {
    /** Row id, set by save() and when a row is loaded; 0 while unsaved. */
    transient long baseObjId;

    /** Inserts this entity as a new row (or rewrites its row when already saved) and sets its id. */
    public boolean save() {
        return LitePalDb.save(this);
    }

    /**
     * Writes this entity's fields that hold non-default values (not null, 0 or false) into every row
     * matching conditions ("col = ?", args...). Returns the number of rows updated.
     */
    public int updateAll(String... conditions) {
        return LitePalDb.updateAll(this, conditions);
    }

    /** Runs save() on a worker thread; the executor's callback gets the result on the main looper. */
    public SaveExecutor saveAsync() {
        return new SaveExecutor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return save();
            }
        });
    }
}
