/*
 * The range of the rotation rates seen since the last reset.
 */
package com.norvabex.sspsdk.internal;

public final class MotionRange {
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public float minZ;
    public float maxZ;

    public MotionRange() {
        reset();
    }

    public void update(float x, float y, float z) {
        // A NaN sample makes that axis's min and max NaN until the next reset.
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
        minZ = Math.min(minZ, z);
        maxZ = Math.max(maxZ, z);
    }

    public void reset() {
        // Min starts at the largest float and max at the most negative, so the first sample
        // replaces both; after update(1, 2, 3) minX and maxX are both 1.
        minX = minY = minZ = Float.MAX_VALUE;
        maxX = maxY = maxZ = -Float.MAX_VALUE;
    }
}
