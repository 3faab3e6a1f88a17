/*
 * Mutable holder for one user-action record; fields default to empty strings, callers set only
 * what applies, and the reporter skips any bean whose operateId stays empty.
 */
package unnamed;

/**
 * 用户行为统计操作Bean
 */
public class OperateBean {
    //行为编号
    public String operateId = "";
    //统计对象
    public String statisticsObject = "";
    //入口
    public String entrance = "";
    //tab表示某入口点下的某个tab(tab栏或者切换按钮)
    public String tab = "";
    //用户在app中所处的位置
    public String location = "";
    //关联操作对象
    public String relativeObject = "";
    //备注（额外参数）
    public String remark = "";

    public static OperateBean create() {
        return new OperateBean();
    }

    @Override
    public String toString() {
        // Debug text only; the upload format is built separately by the reporter.
        return "OperateBean{" +
                "operateId='" + operateId + '\'' +
                ", statisticsObject='" + statisticsObject + '\'' +
                ", entrance='" + entrance + '\'' +
                ", tab='" + tab + '\'' +
                ", location='" + location + '\'' +
                ", relativeObject='" + relativeObject + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
