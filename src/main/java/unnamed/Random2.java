package unnamed;

/** A seeded pseudo-random generator (kind 21): a 32-bit linear congruential sequence. */
public final class Random2 extends HeapObject {
    private int seed;

    /** Seeded from the clock. */
    public Random2() {
        this((int) System.currentTimeMillis());
    }

    public Random2(int seed) {
        super((byte) 21);
        this.seed = seed;
    }

    /** The generator's state, which the next number is drawn from. */
    public int getSeed() {
        return seed;
    }

    /** The next number in 0 to bound - 1, from the high bits of the new state. */
    public int nextInt(int bound) {
        // int overflow makes the sequence wrap modulo 2^32.
        seed = seed * 1103515245 + 12345;
        // seed >>> 1 is below 2^31, so a positive bound gives 0..bound-1. For example 2^30 with
        // bound 10 gives 5.
        return (int) (((seed >>> 1) * (long) bound) >>> 31);
    }
}
