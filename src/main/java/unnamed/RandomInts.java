/*
 * Serves random ints from one shared Random, created in the static initializer, including a
 * variant that never returns a negative value.
 */
package unnamed;

import java.util.Random;

final public class RandomInts {
    private static Random random;
    
    public static int nextAbsInt() {
        int result = nextInt();
        if (result < 0) {
            // Negating Integer.MIN_VALUE overflows back to itself, so the mask is needed to clear
            // the sign bit; that input yields 0.
            return -result & Integer.MAX_VALUE;
        }
        return result;
    }
    
    public static int nextInt() {
        return random.nextInt();
    }
    
    static {
        RandomInts.random = new Random();
    }
}
