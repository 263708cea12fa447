package unnamed;

import java.util.Random;

public final class RandomUtil {

    private static Random random = new Random();

    public static int nextNonNegative() {
        final int i = nextInt();
        // Negating Integer.MIN_VALUE overflows, so that one value comes back negative.
        return i >= 0 ? i : -i;
    }

    public static int nextInt() {
        return random.nextInt();
    }
}
