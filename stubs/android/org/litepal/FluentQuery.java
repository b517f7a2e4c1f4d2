// Stand-in for LitePal's org.litepal.FluentQuery: a chained query (where / order / limit) that
// find() runs against the entity's table.
package org.litepal;

import org.litepal.crud.LitePalDb;

import java.util.List;

public class FluentQuery {
    private String[] conditions;
    private String orderBy;
    private int limit = -1;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** SQL ORDER BY text, e.g. "time asc". */
    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    /** Matching rows, in id order unless order() was given. */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePalDb.find(modelClass, conditions, orderBy, limit);
    }
}
