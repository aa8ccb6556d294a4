package unnamed;

import com.rennevan.autumn.main.MainController;

final class DelayedRedirectThread extends Thread
{
	DelayedRedirectThread(RequestTask requestTask)
	{
	}

	/**
	 * Reads the static RequestTask.extendedProfile, not the constructor argument; passes
	 * string-table entry 27 and 30000.
	 */
	public final void run() {
		ApiRequests.requestExtendedProfileQuiz(RequestTask.extendedProfile, MainController.getInstance().stringTable.getString(27), 30000L);
	}

}
