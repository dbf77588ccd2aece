// Stand-in for a list helper of an outside library that is not used here: only the one method this
// project calls, handing on to java.util.
package net.dongliu.commons.collection;

import java.util.Arrays;
import java.util.List;

public class Lists {

    /**
     * A list of the given values, in order.
     */
    @SafeVarargs
    public static <T> List<T> of(T... values) {
        return Arrays.asList(values);
    }
}
