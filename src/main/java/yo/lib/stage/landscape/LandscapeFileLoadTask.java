/*
 * Loads a landscape from a URI and passes through up to three child tasks, each started by add and
 * chained through its finish and error signals. A content URI is first copied to a local file by
 * LandscapeImportTask. The resulting file URI, or the original URI for any other scheme, is read
 * by LandscapeInfoLoadTask. loadLandscape then builds a PhotoLandscape and its preload task from
 * the info, or a SkyLandscape when no info came back.
 */
package yo.lib.stage.landscape;

import android.net.Uri;

import rs.lib.i.b_2;
import rs.lib.i.d;

import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.photo.PhotoLandscape;

/**
 * Loads yo-landscape-specified file (can be content://, not just file://) from file system
 */
public class LandscapeFileLoadTask extends LandscapeLoadTask {
	private Uri myUri;
	private LandscapeImportTask myImportTask;
	private LandscapeInfoLoadTask myInfoLoadTask;
	
	public LandscapeFileLoadTask(YoStage yostage, Uri uri) {
		super(yostage, uri.toString());
		myUri = uri;
		myName = "LandscapeFileLoadTask, uri:" + uri;
	}
	
	@Override
	protected void doInit() {
		super.doInit();
		
		if ("content".equals(myUri.getScheme())) {
			myImportTask = new LandscapeImportTask(myUri);
			myImportTask.onFinishSignal.a(new d() {
				@Override
				public void onEvent(b_2 event) {
					loadLandscapeInfo(myImportTask.getResultUri());
				}
			});
			// If the import fails, myInfoLoadTask is still null, so loadLandscape ends this task
			// with "info NOT loaded".
			myImportTask.onErrorSignal.a(new d() {
				@Override
				public void onEvent(b_2 event) {
					loadLandscape();
				}
			});
			add(myImportTask);
		} else {
			loadLandscapeInfo(myUri);
		}
	}

	private void loadLandscapeInfo(Uri uri) {
		myInfoLoadTask = new LandscapeInfoLoadTask(uri);
		
		myInfoLoadTask.onFinishSignal.a(new d() {
			@Override
			public void onEvent(b_2 event) {
				loadLandscape();
			}
		});
		// An info error is not fatal: loadLandscape sees a null result and falls back to the sky
		// landscape.
		myInfoLoadTask.onErrorSignal.a(new d() {
			@Override
			public void onEvent(b_2 event) {
				loadLandscape();
			}
		});
		add(myInfoLoadTask);
	}
	private void loadLandscape() {
		if (myInfoLoadTask == null) {
			errorFinish(new Exception("info NOT loaded"));
		} else {
			LandscapeInfo info = myInfoLoadTask.getResult();
			if (info == null) { // can't load, generate sky instead
				landscape = new SkyLandscape(myYoStage);
			} else {
				landscape = new PhotoLandscape();
				landscape.init(myYoStage, info);
				add(landscape.createPreloadTask(myYoStage));
			}
		}
	}

}
