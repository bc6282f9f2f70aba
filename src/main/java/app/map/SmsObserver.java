/*
 * Keeps a static state value and an optional worker thread. Construction resets state to 0 and
 * waits for any live worker to end; report always logs a fixed line and returns -2, ignoring its
 * arguments.
 */
package app.map;

public final class SmsObserver
{
    private Thread worker;  // 工作线程
    public static int state;  // 状态
    private static int pollCount;
    static
    {
        pollCount = 0;
        state = 0;
        String[] codes = {"01", "04", "06", "03", "02", "05", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16",
                "17", "18", "19"};
    }
    private SmsObserver()
    {
        stopWorker();
    }

    public final int report(String first, String second)
    {
        logNullObserver("[Observer can not be null.]");
        return -2;
    }

    private void stopWorker()
    {
        state = 0;
        if (this.worker != null)
        {
            // Polls every 200 ms and ignores interrupts, so it blocks until the thread has
            // finished.
            while (this.worker.isAlive()) {
                try
                {
                    Thread.sleep(200L);
                }
                catch (InterruptedException e) {}
            }
            this.worker = null;
        }
    }

    private static void logNullObserver(String message)
    {
        System.out.println("[SmsObserver is null]");
    }

    public static int getState()
    {
        return state;
    }
}
