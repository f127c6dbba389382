/*
 * Logs every uncaught exception at error level, then hands it to the default handler that was
 * installed when this one was constructed, so earlier crash behaviour still runs.
 */
package io.flutter.plugin.xy;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.error("CrashHandler.uncaughtException", ex);

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
