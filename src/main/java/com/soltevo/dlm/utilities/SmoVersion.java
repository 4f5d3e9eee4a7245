package com.soltevo.dlm.utilities;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A release version, such as 3.0.1, compared component by component.
 */
public final class SmoVersion {

    public static final SmoVersion V2_1 = new SmoVersion(2, 1);
    public static final SmoVersion V2_1_1 = new SmoVersion(2, 1, 1);
    public static final SmoVersion V2_2 = new SmoVersion(2, 2);
    public static final SmoVersion V3_0 = new SmoVersion(3, 0);
    public static final SmoVersion V3_0_1 = new SmoVersion(3, 0, 1);
    public static final SmoVersion V3_0_2 = new SmoVersion(3, 0, 2);
    public static final SmoVersion V3_0_3 = new SmoVersion(3, 0, 3);
    public static final SmoVersion V3_1 = new SmoVersion(3, 1);
    public static final SmoVersion V3_2 = new SmoVersion(3, 2);

    private final int[] components;

    public SmoVersion(int... components) {
        this.components = components.clone();
    }

    /**
     * Compares the first count components; a missing component counts as 0.
     *
     * @return less than, equal to or greater than 0 as this version is older than, equal to or
     *         newer than the other
     */
    public int compareTo(SmoVersion other, int count) {
        for (int i = 0; i < count; i++) {
            int difference = Integer.compare(component(i), other.component(i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private int component(int index) {
        return index < components.length ? components[index] : 0;
    }

    @Override
    public String toString() {
        return Arrays.stream(components).mapToObj(String::valueOf).collect(Collectors.joining("."));
    }
}
