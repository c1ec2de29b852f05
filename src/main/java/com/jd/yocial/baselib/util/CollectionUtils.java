/*
 * Null-safe emptiness check: a null collection counts as empty, so callers need no separate null
 * test.
 */
package com.jd.yocial.baselib.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
