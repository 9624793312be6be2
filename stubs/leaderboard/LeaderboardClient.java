package leaderboard;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the online leaderboard, a sign-in service that is not rebuilt here: it keeps, in
 * memory, the best score submitted to each leaderboard.
 */
public final class LeaderboardClient {
	static final Map<String,Long> best=new HashMap<String,Long>();

	public static synchronized void submitScore(String leaderboardId,long score){
		Long b=best.get(leaderboardId);
		if(b==null||score>b)best.put(leaderboardId,score);
	}
}
