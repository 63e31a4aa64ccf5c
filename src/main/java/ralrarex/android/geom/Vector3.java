/*
 * Mutable x, y, z triple for points and vectors; the two-argument constructor puts its arguments
 * in x and z with y zero, for x-z plane use.
 */
package ralrarex.android.geom;

/**
 * 一个三维向量，可用于表示点和向量
 *
 */
public final class Vector3 {
    public float x, y, z;

    public Vector3() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }
    public Vector3(float x, float y) {
        this.set(x, 0, y);
    }

    public Vector3(Vector3 p) {
        this.set(p);
    }

    public final void normalize() {
        float l;
        // A zero vector throws ArithmeticException rather than dividing by a zero length.
        if (x == 0 && y == 0 && z == 0) throw new ArithmeticException();
        l = (float) Math.sqrt(x * x + y * y + z * z);
        if (l != 0) {
            x /= l;
            y /= l;
            z /= l;
        }
    }


    public final void set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vector3 p)
    {
        set(p.x, p.y, p.z);
    }

}
