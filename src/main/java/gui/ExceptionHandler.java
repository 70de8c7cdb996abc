package gui;

/**
 * Routes every uncaught exception to TheApp.showError's dialog.
 */
final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread thread, Throwable fault) {
        TheApp.showError(fault);
    }

}
