package com.garlavo.media.control.assist;

import java.util.HashMap;

/**
 * A collection of flags that can be matched against a simple boolean filter expression.<br/>
 */
public final class FlagSet {

    private final HashMap<String, Integer> flagsByName = new HashMap<>();

    private int lastFlag;

    /**
     * Successive powers of two: 1, 2, 4, and so on. An int holds 32 of them, and the last is the
     * sign bit.
     */
    public int nextFlag() {
        lastFlag = lastFlag == 0 ? 1 : lastFlag << 1;
        return lastFlag;
    }

    public int register(String name) {
        int flag = nextFlag();
        // A duplicate name throws and keeps its existing mapping, but a bit has been used up.
        if (flagsByName.containsKey(name)) {
            throw new IllegalStateException("Flag - " + name + " exists.");
        }
        flagsByName.put(name, flag);
        return flag;
    }

    public int getFlag(String name) {
        Integer flag = flagsByName.get(name);
        // An unknown name gives 0, so it adds no bits to a matcher.
        return flag != null ? flag : 0;
    }

    public static class FlagMatcher {
        public final boolean inverted;
        public final int mask;
        public final int expected;

        public FlagMatcher(FlagSet flagSet, TagParser.TagFilter value) {
            int expected = collectFlags(flagSet, value.onValues, true);
            int mask = collectFlags(flagSet, value.offValues, false);
            // Off names are in the mask but not in expected, so those bits must be clear. For
            // example, on "a"=1 and off "-b"=2 give mask 3 and expected 1. Flags 5 match, because
            // 5&3 is 1.
            mask |= expected;
            if (mask == 0) {
                // With an empty mask, flags & 0 can never equal -1, so matches() returns just the
                // value of inverted.
                expected = -1;
            }
            inverted = value.negated;
            this.mask = mask;
            this.expected = expected;
        }

        /**
         * Values that are not positive carry a leading sign character, which is skipped.
         */
        private static int collectFlags(FlagSet flagSet, String[] values, boolean positive) {
            int flags = 0;
            if (values != null) {
                for (String value : values) {
                    if (value != null) {
                        int flag;
                        if (positive) {
                            flag = flagSet.getFlag(value);
                        } else {
                            // The first character of each off value is dropped, so it must be
                            // non-empty.
                            String flagName = value.substring(1);
                            flag = flagSet.getFlag(flagName);
                        }
                        flags |= flag;
                    }
                }
            }
            return flags;
        }

        /**
         * Returns whether the flags match this matcher.
         *
         * @param flags The flags to match against.
         * @return Whether the flags match this matcher.
         */
        public boolean matches(int flags) {
            // The result is flipped when the filter is negated.
            return ((flags & mask) == expected) != inverted;
        }

        /**
         * Returns whether any of the given changed bits is part of this matcher's mask.
         *
         * @param flagMask A mask that identifies the bits in the flags whose values have changed.
         * @return Whether the changes intersect the mask used by {@link #matches(int)}.
         */
        public boolean intersects(int flagMask) {
            return (mask & flagMask) != 0;
        }
    }

}
