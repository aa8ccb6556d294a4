/*
 * Thread whose run issues the extended profile quiz request, using string 27 from stringTable and
 * 30000 as its last argument.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

final class WaitThread extends Thread
{

    WaitThread(RequestThread requestthread)
    {
    }

    public final void run()
    {
        ApiRequests.requestExtendedProfileQuiz(RequestThread.extendedProfile, MainController.getInstance().stringTable.getString(27), 30000L);
    }
}
