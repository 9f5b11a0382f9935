package yo.lib.stage.landscape;

import rs.lib.t.d;

import yo.lib.stage.YoStage;

public abstract class Landscape {
	protected YoStage myYoStage;
	protected LandscapeInfo myInfo;

	public void init(YoStage yostage, LandscapeInfo info) {
		myYoStage = yostage;
		myInfo = info;
	}

	/** The task that readies the landscape, or null when it is ready as it is. */
	public d createPreloadTask(YoStage yostage) {
		return null;
	}
}
