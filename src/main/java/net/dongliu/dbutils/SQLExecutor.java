package net.dongliu.dbutils;

import javax.annotation.Nullable;

/**
 * Runs sql with ? parameters bound in order.
 */
public interface SQLExecutor {

    ResultSetHolder query(String sql, Object... params);

    int update(String sql, Object... params);

    int[] batchUpdate(String sql, Object[][] params);

    /**
     * With null keys the driver chooses which generated keys to return.
     */
    ResultSetHolder insert(@Nullable String[] keys, String sql, Object... params);

    default ResultSetHolder insert(String sql, Object... params) {
        return insert(null, sql, params);
    }

    ResultSetHolder batchInsert(@Nullable String[] keys, String sql, Object[][] params);
}
