/*
 * Defines the integer connection states set by the response classes and maps each one to a display
 * string. resolve looks up a localized resource through Branding.getString for the seven known
 * codes and returns null for any other value.
 */
package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;

public class ConnectionStatus {

    public static final int UNKNOWN = 0;
    public static final int PENDING = 1;
    public static final int SUCCESSFUL = 2;
    public static final int NOADDRESS = 3;
    public static final int NORESPONSE = 4;
    public static final int NOCAMERA = 5;
    public static final int AUTHFAILED = 6;

    private ConnectionStatus() {}

    public static String resolve(int state) {
        String state_name = null;
        switch (state) {
            case UNKNOWN:
                state_name = Branding.getString(R.string.Status_Unknown);
                break;
            case PENDING:
                state_name = Branding.getString(R.string.Status_Pending);
                break;
            case SUCCESSFUL:
                state_name = Branding.getString(R.string.Status_Successful);
                break;
            case NOADDRESS:
                state_name = Branding.getString(R.string.Status_NoAddress);
                break;
            case NORESPONSE:
                state_name = Branding.getString(R.string.Status_NoResponse);
                break;
            case NOCAMERA:
                state_name = Branding.getString(R.string.Status_NoCamera);
                break;
            case AUTHFAILED:
                state_name = Branding.getString(R.string.Status_AuthFailed);
                break;
            // An unrecognized code leaves state_name null, so callers that display the result must
            // handle null.
            default: {}
         }
        return state_name;
    }
}
