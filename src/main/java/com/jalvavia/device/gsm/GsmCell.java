/*
 * Reads the serving GSM cell's id, location area code and primary scrambling code once, from the
 * telephony service, and caches them for the three getters. Both constructors take the reading, so
 * the values describe the cell at construction time and are never refreshed afterwards. When built
 * through getInstance with a listener, the object also registers that listener for cell-location
 * changes, and stopListener removes that registration.
 */
package com.jalvavia.device.gsm;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

public class GsmCell {
    /**
     * Created by the first getInstance call; later calls return it unchanged and ignore their
     * context and listener arguments.
     */
    private static GsmCell mInstance = null;

    private Context mContext;
    private PhoneStateListener mListener;
    private int mCell;
    private int mLac;
    private int mPsc;

    private GsmCell (Context context, PhoneStateListener listener) {
        mContext = context;
        mListener = listener;
        getData();
    }

    public GsmCell (Context context) {
        mContext = context;
        getData();
    }

    /**
     * Shared by both constructors, so every instance holds a value for each of the three fields
     * before any getter can be called.
     */
    private void getData() {
        TelephonyManager mTelManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation location = null;
        try {
            location = mTelManager.getCellLocation();
        } catch (SecurityException e) {
            // Without the location permission the cell stays unknown, as below.
        }

        if (location instanceof GsmCellLocation) {
            GsmCellLocation cell = (GsmCellLocation) location;
            mCell = cell.getCid();
            mLac = cell.getLac();
            mPsc = cell.getPsc();
        } else {
            // Same "unknown" value GsmCellLocation reports for fields it does not have.
            mCell = -1;
            mLac = -1;
            mPsc = -1;
        }

        // Only the private constructor sets mListener, so listener registration happens only on
        // the getInstance path.
        if(mListener != null) {
            mTelManager.listen(mListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        }
    }

    public static GsmCell getInstance(Context context, PhoneStateListener listener){
        if (mInstance == null){
            mInstance = new GsmCell(context, listener);
        }
        return mInstance;
    }

    public int getCell() {
        return mCell;
    }

    public int getLac() {
        return mLac;
    }

    public int getPsc() {
        return mPsc;
    }

    /**
     * Passing LISTEN_NONE for the same listener cancels the LISTEN_CELL_LOCATION registration made
     * in getData.
     */
    public void stopListener() {
        TelephonyManager mTelManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mListener != null) {
            mTelManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
