package unnamed;

import java.util.Random;

public final class RandomUtil {

    private static Random random = new Random();

    public static int nextNonNegative() {
        final int value = nextInt();
        // Negating Integer.MIN_VALUE overflows; the mask turns that one value into 0.
        return value >= 0 ? value : -value & Integer.MAX_VALUE;
    }

    public static int nextInt() {
        return random.nextInt();
    }
}
