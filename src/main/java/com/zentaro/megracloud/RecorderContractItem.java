package com.zentaro.megracloud;

/**
 * Contract Item
 * Includes information about customers contract: type, term, dates, ...
 *
 */
public class RecorderContractItem {

    private String _number;
    private String _tokenCharge;
    /**
     * Type and term are plain ints passed through unchanged; no range is checked here.
     */
    private int _type;
    private int _term;
    /**
     * Created, renewed and valid dates are millisecond timestamps in UTC.
     */
    private long _dateCreated;
    private long _dateRenewed;
    private long _dateValid;
    /**
     * Handle of the app this contract is assigned to; stored as given, null included.
     */
    private String _assignedHandle;

    public RecorderContractItem(String number, String tokenCharge, int type, int term, long dateCreated, long dateRenewed, long dateValid, String assignedHandle) {
        _number = number;
        _tokenCharge = tokenCharge;
        _type = type;
        _term = term;
        _dateCreated = dateCreated;
        _dateRenewed = dateRenewed;
        _dateValid = dateValid;
        _assignedHandle = assignedHandle;
    }

    /**
     * Getter
     *
     * @return Contract number
     */
    public String getNumber() {
        return _number;
    }

    /**
     * Getter
     *
     * @return Contract token charge
     */
    public String getTokenCharge() {
        return _tokenCharge;
    }

    /**
     * Getter
     *
     * @return Contract type
     */
    public int getType() {
        return _type;
    }

    /**
     * Getter
     *
     * @return Contract term
     */
    public int getTerm() {
        return _term;
    }

    /**
     * Getter
     *
     * @return Creation date in UTC miliseconds
     */
    public long getDateCreated() {
        return _dateCreated;
    }

    /**
     * Getter
     *
     * @return Renewal date in UTC miliseconds
     */
    public long getDateRenewed() {
        return _dateRenewed;
    }

    /**
     * Getter
     *
     * @return Valid date in UTC miliseconds
     */
    public long getDateValid() {
        return _dateValid;
    }

    /**
     * Getter
     *
     * @return Assigned app handle
     */
    public String getAssignedHandle() {
        return _assignedHandle;
    }

}
