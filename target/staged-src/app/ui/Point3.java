/*
 * Value object for a point with float coordinates. It equals another Point3 only when
 * Float.compare finds both x and y the same, so NaN equals NaN while 0.0f and -0.0f differ.
 */
package app.ui;

/** A point. */
public final class Point3 implements UiEvent {
    public final float x;
    public final float y;


    public Point3(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Point3)) {
            return false;
        }
        Point3 point = (Point3) obj;
        if (Float.compare(this.x, point.x) != 0) {
            return false;
        }
        return Float.compare(this.y, point.y) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * hash(x) + hash(y), built from the same two fields that equals compares.
        return Float.hashCode(this.y) + (Float.hashCode(this.x) * 31);
    }

    @Override
    public final String toString() {
        return "Point(x=" + this.x + ", y=" + this.y + ')';
    }
}
