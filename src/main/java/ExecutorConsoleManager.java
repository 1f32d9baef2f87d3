/*
 * Repeats a ConsoleOutput redraw on a single scheduler thread, delaySeconds after each previous
 * run ends. execute must be called before resetTimer, which relies on the future that execute
 * sets.
 */
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ExecutorConsoleManager {

    private ScheduledExecutorService executorConsole = Executors.newScheduledThreadPool(1);
    private int delaySeconds;
    private ScheduledFuture<?> future;
    private ConsoleOutput consoleOutput;

    public ExecutorConsoleManager(ConsoleOutput consoleOutput, int delaySeconds) {
        this.delaySeconds = delaySeconds;
        this.consoleOutput = consoleOutput;
    }

    public void execute() {
        future = executorConsole.scheduleWithFixedDelay(consoleOutput, delaySeconds, delaySeconds, TimeUnit.SECONDS);
    }

    public void resetTimer() {
        if(consoleOutput.isPrintSection()) {
            // cancel(false) lets a redraw that is already running finish, and the new schedule
            // starts with no initial delay.
            future.cancel(false);
            future = executorConsole.scheduleWithFixedDelay(consoleOutput, 0, delaySeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Returns true only for the call that stopped the refresher.
     */
    public synchronized boolean finish() {
        // synchronized makes the check and the shutdown one step, so concurrent callers cannot
        // both see the executor as running.
        boolean running = !executorConsole.isShutdown();
        executorConsole.shutdown();
        return running;
    }
}
