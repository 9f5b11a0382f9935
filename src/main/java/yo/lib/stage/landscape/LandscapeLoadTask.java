/*
 * A composite task that loads a landscape for the stage; landscape stays null until something sets
 * it.
 */
package yo.lib.stage.landscape;

import rs.lib.t.a;

import yo.lib.stage.YoStage;

public class LandscapeLoadTask extends a {
	protected final YoStage myYoStage;
	public Landscape landscape;

	public LandscapeLoadTask(YoStage yostage, String url) {
		myYoStage = yostage;
		myName = "LandscapeLoadTask, url:" + url;
	}
}
