/*
 * A photo landscape owns one texture, and its preload task fills that texture from myInfo, so init
 * must run before createPreloadTask.
 */
package yo.lib.stage.landscape.photo;

import rs.lib.t.d;

import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;

public class PhotoLandscape extends Landscape {
	private final rs.lib.q.a_2 myTexture = new rs.lib.q.a_2();

	public rs.lib.q.a_2 getTexture() {
		return myTexture;
	}

	@Override
	public d createPreloadTask(YoStage yostage) {
		return new PhotoLandscapeTextureLoadTask.Builder(myTexture, myInfo).create();
	}
}
