/*
 * Checked exception for storage operations that tags each failure with an origin beside the
 * message and optional cause; toString adds the cause's message in parentheses.
 */
package ch.renrinia.JWS.Exception;

public class JWSException extends Exception {
    private final JWSExceptionOrigin origin;
    
    public JWSException(String msg, Throwable cause, JWSExceptionOrigin origin) {
        super(msg,cause);
        this.origin = origin;
    }
        
    public JWSException(String msg, JWSExceptionOrigin origin) {
        this(msg,null, origin);
    }

    /**
     * Gives an empty string when there is no cause.
     */
    public String getCauseMsg() {
        if (this.getCause() == null) {
            return "";
        } else {
            return this.getCause().getMessage();
        }        
    }
    
    public JWSExceptionOrigin getOrigin() {
        return origin;
    }
    
    @Override
    public String toString() {
        String causeerrstr;
        
        if (this.getCause() == null) {
            causeerrstr = "";
        } else {
            causeerrstr = "(Cause: "+getCauseMsg()+")";            
        }
        
        // Message "Rename failed" with cause message "timeout" gives "Rename failed (Cause:
        // timeout)"; without a cause a trailing space remains.
        return super.getMessage() + " " + causeerrstr;
    }
}
