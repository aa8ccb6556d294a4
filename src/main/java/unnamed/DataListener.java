/*
 * Callback contract; SplashScreen.dismiss calls cancel on its listener.
 */
package unnamed;

import java.io.InputStream;

public interface DataListener {
	public void loadData(InputStream input);

	public void cancel();

	void handleResult(RequestTask request);
}
