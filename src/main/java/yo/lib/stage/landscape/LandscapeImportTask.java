package yo.lib.stage.landscape;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import rs.lib.p_2;
import rs.lib.t.d;
import rs.lib.util.i;

import yo.lib.skyeraser.core.LandscapeRepository;
import yo.lib.skyeraser.d.FileUtils;

/**
 * Saves content:// Uri content to file system.
 */

public class LandscapeImportTask extends d{
	
	private final Uri mySourceUri;
	private Uri myResultUri;
	
	public LandscapeImportTask(Uri uri) {
		mySourceUri = uri;
	}
	
	@Override
	protected void doStart() {
		// Both counters are raised here; only n is lowered again, in onLoadFinish.
		rs.lib.a_2.o += 1;
		rs.lib.a_2.n += 1;
		try {
			// The copy runs off the calling thread; a failure to create the thread is rethrown
			// with the counter values in the message.
			new Thread(new ImportRunnable()).start();
		}
		catch(OutOfMemoryError e){
			throw new RuntimeException("Looks like too many download threads, running=" + rs.lib.a_2.n + ", total=" + rs.lib.a_2.o +"\ncaused by " + i.a(e));
		}
	}
	
	private class ImportRunnable implements Runnable {
		public void run() {
			performImport();
		}
	 }

	
	
	private void performImport() {
		String scheme = mySourceUri.getScheme();
		if ("content".equals(scheme)) {
			Context context  = p_2.b().e();
			try {
				InputStream input = context.getContentResolver().openInputStream(mySourceUri);
				LandscapeRepository landscapeRepo = new LandscapeRepository(context);
				// The folder that holds the file is created before saving, because
				// FileUtils.saveStream receives that folder and the file's name separately.
				File file = landscapeRepo.newFile("landscape", 4);
				file.getParentFile().mkdirs();
				
				boolean saved = FileUtils.saveStream(input, file.getParentFile(), file.getName());
				if (!saved) {
					loadFinished(new Exception("Problem saving file path=" + mySourceUri.getPath()));
					return;
				}

				// Built only after a successful save, so getResultUri stays null on every error
				// path.
				myResultUri = Uri.parse("file://" + file.getAbsolutePath());
			}
			catch (SecurityException e){
				loadFinished(new Exception("Permission denied\nurl=" + mySourceUri));
				return;
			}
			catch (FileNotFoundException e) {
				loadFinished(e);
				return;
			}
			loadFinished(null);
			return;
			
		}
		else {
			loadFinished(new Exception("Unknown uri scheme " + scheme));
		}
	}
	

	private void loadFinished(Exception e) {
		// The result is passed as a Runnable to myThreadController, and onLoadFinish is called
		// from there rather than from the worker thread.
		myThreadController.c(new Runnable() {
			public void run() {
				onLoadFinish(e);
			}
		});
	}

	private void onLoadFinish(Exception e) {
		rs.lib.a_2.n -= 1;
		// A cancelled task still lowers n but neither reports an error nor calls done.
		if (!myIsCancelled) {
			if (e != null) {
				errorFinish(e);
			}
			else {
				done();
			}
		}
	}
	
	public Uri getResultUri() {
		return myResultUri;
	}

}
