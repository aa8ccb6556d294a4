package unnamed;

import com.rennevan.autumn.main.App;

/**
 * Background task that saves the matches and schedules the alarm, but only when an alarm is
 * registered and at least one match is stored.
 */
final class CacheCleanupThread extends Thread
{
    private final MatchAlarms owner;

    CacheCleanupThread(final MatchAlarms owner)
    {
        this.owner = owner;
    }
    
    public final void run()
    {
        try
        {
            if(MatchAlarms.registerAlarmFor(owner) && MatchAlarms.getMatches(owner).size() > 0)
            {
                try
                {
                    MatchAlarms.saveMatches(owner);
                    App.getInstance().scheduleAlarm();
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
