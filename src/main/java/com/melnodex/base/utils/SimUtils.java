/*
 * Caches SIM state, operator and subscriber id in static fields that load fills from
 * TelephonyManager; until load runs they hold 0, Unknown and an empty string. The isOperator
 * checks read only this cache, so their results reflect the last load call.
 */
package com.melnodex.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {
    public enum OperatorType {
        Unknown,

        CMCC,CUCC,CTCC;
    }

    private static int simState;

    private static String subscriberId;
    private static OperatorType operator;

    static {
        simState = 0;
        subscriberId= "";
        operator =OperatorType.Unknown;

    }
    public static boolean isOperator(OperatorType operatorType) { return isOperator(operatorType,false); }
    public static OperatorType getOperator() { return operator; }

    public static boolean isSimReady(){
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    public static String getSubscriberId() {
        return subscriberId;
    }

    /**
     * Always false when the SIM is not ready. With bOnly=false, an Unknown operator matches any
     * type, so isOperator(CMCC) is true for an unrecognized code; with bOnly=true, only an exact
     * match counts.
     */
    public static boolean isOperator(OperatorType operatorType, boolean bOnly){
        if(!isSimReady())
            return false;
        if(bOnly)
            return operatorType == operator;
        else{
            if(operator == OperatorType.Unknown)
                return true;
            else
                return operatorType == operator;

        }
    }

    public static void load(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null)
            return;
        simState = manager.getSimState();
        String operString = manager.getSimOperator();
        // Codes outside these lists leave operator at its previous value rather than resetting it
        // to Unknown.
        if (operString != null) {
            if (operString.equals("46000") || operString.equals("46002") || operString.equals("46007")) {
                operator=OperatorType.CMCC;
            } else if (operString.equals("46001") || operString.equals("46006")) {
                operator=OperatorType.CUCC;
            } else if (operString.equals("46003") || operString.equals("46005") || operString.equals("46011")) {
                operator=OperatorType.CTCC;
            }
        }
        try {
            // Any exception, such as a SecurityException when permission is missing, is swallowed
            // and keeps the previous subscriberId.
            subscriberId= manager.getSubscriberId();
        } catch (Exception e) {};
      }


}
