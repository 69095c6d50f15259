/*
 * Plain flag holder that BIDBUtils passes to DBManager. The constructor sets three of the four
 * flags; isLimitDelete stays false until setLimitDelete is called.
 */
package com.bi.server.db;

/**
 * What a table call does with its condition: query, delete, count, or delete the oldest rows.
 * condition is the url, key, id list or "limit n" clause that the table reads.
 */
public class BICondition {
    public boolean isQuery;
    public boolean isDelete;
    public boolean isCount;
    public boolean isLimitDelete;
    /**
     * The field is typed Object, so each table casts it to the form it expects.
     */
    public Object condition;

    public BICondition(boolean isQuery, boolean isDelete, boolean isCount, Object condition) {
        this.isQuery = isQuery;
        this.isDelete = isDelete;
        this.isCount = isCount;
        this.condition = condition;
    }

    public void setLimitDelete(boolean isLimitDelete) {
        this.isLimitDelete = isLimitDelete;
    }
}
