package gui;

/**
 * Sends every uncaught exception on any thread to the error dialog.
 */
final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread xthread, Throwable xfault) {
        TheApp.showError(xfault);
    }

}
