/*
 * Holds event name and detail for one report; all fields default to empty strings.
 */
package unnamed;

/**
 *  行为统计
 */
public class ReportBean {
    public String detail = "";
    public String eventName = "";
    public String extra1 = ""; //备用
    public String extra2 = ""; //备用

    private ReportBean() {
    }

    public static ReportBean create() {
        return new ReportBean();
    }
}
