package evrilio.common;

/**
 * Chronomètre de mise au point : {@link #start()} note l'instant, {@link #stop(String)} écrit dans
 * le journal le temps écoulé depuis, avec le message donné (rien si le message est null).
 */
public final class Timer
{
    /**
     * Keeps one start time per thread, so threads timing at the same time do not mix.
     */
    private static final ThreadLocal<Long> START_TIME = new ThreadLocal<Long>();

    private Timer()
    {
    }

    public static void start()
    {
        START_TIME.set(Long.valueOf(System.nanoTime()));
    }

    public static void stop(String message)
    {
        Long startTime = START_TIME.get();
        // Cleared on every stop, even when the message is null. A stop with no start before it
        // logs nothing.
        START_TIME.remove();
        if (message != null && startTime != null)
        {
            // Truncated to milliseconds: 2,500,000 ns gives 2 ms.
            long elapsed = (System.nanoTime() - startTime.longValue()) / 1000000L;
            Common.getLogger().debug(message + " (" + elapsed + " ms)");
        }
    }
}
