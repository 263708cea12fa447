package unnamed;

import java.util.Random;

public final class RandomUtil {

    private static Random random = new Random();

    public static int nextNonNegative() {
        final int i = nextInt();
        // Negating Integer.MIN_VALUE overflows; the mask turns that one value into 0.
        return i >= 0 ? i : -i & Integer.MAX_VALUE;
    }

    public static int nextInt() {
        return random.nextInt();
    }
}
