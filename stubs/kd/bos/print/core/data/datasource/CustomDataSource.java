// Stand-in of the host platform's print data source, written for this project.
package kd.bos.print.core.data.datasource;

public class CustomDataSource {
    private final String formId;
    private final String dsName;
    private final Object pkId;

    public CustomDataSource(String formId, String dsName, Object pkId) {
        this.formId = formId;
        this.dsName = dsName;
        this.pkId = pkId;
    }

    public String getFormId() {
        return formId;
    }

    public String getDsName() {
        return dsName;
    }

    public Object getPkId() {
        return pkId;
    }
}
