/*
 * Carries a name and a progress value and, when run, hands them to the shared overlay's
 * updateState on whatever thread runs it.
 */
package app.sdk.core.helper.progress;

public final class StateUpdateTask implements Runnable {
    public final String name;
    public final short progress;

    public StateUpdateTask(final String name, final short progress) {
        this.name = name;
        this.progress = progress;
    }

    @Override
    public void run() {
        ProgressOverlay.Holder.instance.updateState(name, progress);
    }
}
