/*
 * Holds a landscape's URL as a string, fixed at construction.
 */
package yo.lib.stage.landscape;

public class LandscapeInfo {
	private final String myUrl;

	public LandscapeInfo(String url) {
		myUrl = url;
	}

	public String getUrl() {
		return myUrl;
	}
}
