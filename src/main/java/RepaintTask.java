/*
 * A timer task that asks the given GameCanvas to repaint each run.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
	private final GameCanvas canvas;

	public RepaintTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		canvas.repaint();
	}
}
