package yo.lib.stage.landscape;

import yo.lib.stage.YoStage;

/** The landscape used when the file can't be read as one. */
public class SkyLandscape extends Landscape {
	public SkyLandscape(YoStage yostage) {
		myYoStage = yostage;
	}
}
