/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.ProgressBar), which no reachable registry
 * serves: a bar that fills step by step while it waits, then starts over.
 */
package com.gwtext.client.widgets;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;

public class ProgressBar extends Component {
	private final SimplePanel track = new SimplePanel();
	private final SimplePanel bar = new SimplePanel();
	private Timer timer = null;

	public ProgressBar() {
		track.setStyleName("x-progress-wrap");
		bar.setStyleName("x-progress-bar");
		track.setWidget(bar);
		initWidget(track);
		show(0);
	}

	private void show(int percent) {
		bar.setWidth(percent + "%");
	}

	public void wait(final WaitConfig config) {
		reset();
		timer = new Timer() {
			private int steps = 0;

			@Override
			public void run() {
				steps++;
				if (config.duration > 0 && steps * config.interval >= config.duration) {
					reset();
					return;
				}
				show(100 * (steps % (config.increment + 1)) / config.increment);
			}
		};
		timer.scheduleRepeating(config.interval);
	}

	public void reset() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		show(0);
	}
}
