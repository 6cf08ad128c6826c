/*
 * Checks the float vector classes against hand-worked values, including what they give for a
 * zero-length vector and for division by zero.
 */
package com.evrevik.libvworld.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VectorTest {

    @Test
    public void vector2dfMath() {
        vector2df a = new vector2df(3f, 4f);
        assertEquals(5f, a.getLength(), 0);
        assertEquals(11f, a.dotProduct(new vector2df(1, 2)), 0);
        vector2df d = a.sub(new vector2df(1f, 1f));
        assertEquals(2f, d.x, 0);
        assertEquals(3f, d.y, 0);
        assertEquals(0.6f, new vector2df(a).normalize().x, 1e-6);
        // Normalizing the zero vector is expected to give length zero.
        assertEquals(0f, new vector2df().normalize().getLength(), 0);
        assertTrue(new vector2df(2f, 2f).isBetweenPoints(new vector2df(0f, 0f), new vector2df(4f, 4f)));
        // The receiver gets weight 0.25 and the argument 0.75: 0·0.25 + 4·0.75 = 3 and 0·0.25 +
        // 8·0.75 = 6.
        vector2df mid = new vector2df(0f, 0f).getInterpolated(new vector2df(4f, 8f), 0.25f);
        assertEquals(3f, mid.x, 1e-6);
        assertEquals(6f, mid.y, 1e-6);
    }

    @Test
    public void vector3dfMath() {
        vector3df x = new vector3df(1f, 0f, 0f), y = new vector3df(0f, 1f, 0f);
        vector3df z = x.crossProduct(y);
        assertEquals(1f, z.z, 0);
        assertEquals(0f, x.dotProduct(y), 0);
        vector3df v = new vector3df(2f, 3f, 6f);
        assertEquals(7f, v.getLength(), 1e-6);
        // Length 7 doubled to 14 scales each part by 2, so z goes from 6 to 12 and x from 2 to 4,
        // which invert later turns into -4.
        v.setLength(14f);
        assertEquals(12f, v.z, 1e-5);
        // Division by zero is expected to give Float.MAX_VALUE in each part.
        assertEquals(Float.MAX_VALUE, v.divide(0f).x, 0);
        assertFalse(new vector3df(5f, 5f, 5f).isBetweenPoints(new vector3df(), new vector3df(1f, 1f, 1f)));
        v.invert();
        assertEquals(-4f, v.x, 1e-5);
    }
}
