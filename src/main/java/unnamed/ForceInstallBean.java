/*
 * Builds a fixed-value record for a force-install event and flattens it into one delimited string.
 * create fills every field, taking the uid from UidProvider, and serialize writes the literal 973
 * followed by the fields in declaration order.
 */
package unnamed;

/**
 * 强制安装行为Bean
 */
public class ForceInstallBean {
    public String operateId;
    public String operation;
    public String flag;
    public String productId;
    public String statisticsObject;
    public String entrance;
    public String tab;
    public String uid;
    public String remark;

    private ForceInstallBean() {
    }

    /**
     * Only way to get an instance; every field is preset, and uid takes whatever UidProvider
     * returns.
     */
    public static ForceInstallBean create() {
        ForceInstallBean bean = new ForceInstallBean();
        bean.operation = "force_install";
        bean.productId = "228";
        bean.flag = "1";
        bean.operateId = "";
        bean.statisticsObject = "";
        bean.entrance = "";
        bean.tab = "";
        bean.uid = UidProvider.getInstance().getUid();
        bean.remark = "";
        return bean;
    }

    /**
     * The delimiter follows every value, the last one included, so "||" gives
     * "973||||force_install||1||228||..." with an empty segment for each empty field.
     */
    public String serialize(String delimiter) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(973).append(delimiter);
        sBuilder.append(operateId).append(delimiter);
        sBuilder.append(operation).append(delimiter);
        sBuilder.append(flag).append(delimiter);
        sBuilder.append(productId).append(delimiter);
        sBuilder.append(statisticsObject).append(delimiter);
        sBuilder.append(entrance).append(delimiter);
        sBuilder.append(tab).append(delimiter);
        sBuilder.append(uid).append(delimiter);
        sBuilder.append(remark).append(delimiter);
        return sBuilder.toString();
    }
}
