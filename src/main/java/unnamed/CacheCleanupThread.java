/*
 * When run, checks MainMenu.registerAlarmFor for owner and, if that returns true and owner has at
 * least one match, saves its matches and then calls the controller's registerAlarm; failures in
 * that save step are printed, and all other exceptions are swallowed.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

final class CacheCleanupThread extends Thread
{
    private final MainMenu owner;

    CacheCleanupThread(final MainMenu owner)
    {
        this.owner = owner;
    }
    
    public final void run()
    {
        try
        {
            if(MainMenu.registerAlarmFor(owner) && MainMenu.getMatches(owner).size() > 0)
            {
                try
                {
                    MainMenu.saveMatches(owner);
                    MainController.getInstance().registerAlarm();
                }
                catch(final Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(final Exception ignored)
        {
        }
    }
}
