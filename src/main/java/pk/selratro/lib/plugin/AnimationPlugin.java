package pk.selratro.lib.plugin;

import android.os.Handler;

import pk.selratro.core.Message;

public abstract class AnimationPlugin extends ComponentPlugin implements Runnable {

    private final Handler handler = new Handler();

    private boolean running;

    public AnimationPlugin(SelratroComponent component) {
        super(component);
    }

    @Override
    protected Object handle(Message message) {
        // message 9 starts the animation loop, message 8 stops it
        switch (message.id) {
            // Setting running before run() makes the first tick happen at once. A pending post is
            // dropped first, so only one chain reposts.
            case 9:
                running = true;
                handler.removeCallbacks(this);
                run();
                break;
            case 8:
                running = false;
                break;
        }

        return super.handle(message);
    }

    /**
     * Returns true when the view needs redrawing.
     */
    protected abstract boolean tick();

    @Override
    protected void onUnregistered() {
        super.onUnregistered();
        running = false;
    }

    @Override
    public final void run() {
        if (running) {
            if (tick()) {
                component.invalidate();
            }
            // Reposts every 65 ms until running is cleared; the pending post then exits without
            // ticking.
            handler.postDelayed(this, 65);
        }
    }
}
