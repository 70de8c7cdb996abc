/*
 * Runs on the event thread: names it "main", sends uncaught exceptions to the error dialog, then
 * builds the main window.
 */
package gui;

final class AppLauncher implements Runnable {
    private final String argument;

    AppLauncher(String sxarg) {
        super();
        argument = sxarg;
    }

    @Override
    public final void run() {
        Thread.currentThread().setName("main");
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        new TheApp(argument);
    }

}
