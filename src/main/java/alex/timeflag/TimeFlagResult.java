/*
 * Plain holder for a result code and a flag string; both fields are public and also have
 * accessors.
 */
package alex.timeflag;

public class TimeFlagResult {
    //res code
    public int code;
    //Error tag
    public String flags;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }
}
