/*
 * Background task that starts the spot service's auth check, waits until SpotService reports a
 * last location, then loads the last visit and passes its spot, check-in time and location
 * similarity to the listener on the main thread.
 */
package com.jalvavia.rsi.service;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvavia.rsi.Realstep;
import com.jalvavia.rsi.support.MoveListener;
import com.jalvavia.rsi.support.Utils;
import com.jalvavia.rsi.vo.VisitData;


public class GetSpotLocation extends AsyncTask<Void, Void, VisitData> {
    /**
     * Static, so the context from the most recently constructed task is the one used by every
     * instance.
     */
    private static Context mContext;
    public MoveListener listener = null;
    public GetSpotLocation(Context context, MoveListener listener){
        this.listener = listener;
        mContext = context;
    }

    @Override
    protected VisitData doInBackground(Void... params) {
        SpotService_.intent(mContext).checkAuth().start();

        int timer = 0;
        // Polls until mLastLocation is no longer empty; the counter rises once per pass, so the
        // task gives up with null after the 121st wait (about two minutes).
        while ("".equals(SpotService.mLastLocation)) {
            Utils.delayTime(1000);
            ++timer;
            if (timer > 120) return null;
        }

        try {
            return Realstep.getLastVisitData();
        }catch (Exception e){}
        return null;
    }

    @Override
    protected void onPostExecute(VisitData result) {
        // A null result, from timeout or failure, means the listener is never called.
        if (result == null) return;

        listener.onComplete(result.getSpot(), result.getLastCheckInTime(), SpotService.mLastLocationSimilarity);

    }
}
