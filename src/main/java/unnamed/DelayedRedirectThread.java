package unnamed;

import com.rennevan.autumn.main.MainController;

final class DelayedRedirectThread extends Thread
{
	DelayedRedirectThread(RequestThread2 requestThread2)
	{
	}

	/**
	 * Reads the static RequestThread2.extendedProfile, not the constructor argument; passes
	 * string-table entry 27 and 30000.
	 */
	public final void run() {
		ApiRequests.requestExtendedProfileQuiz(RequestThread2.extendedProfile, MainController.getInstance().stringTable.getString(27), 30000L);
	}

}
