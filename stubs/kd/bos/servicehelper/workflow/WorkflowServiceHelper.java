// Stand-in of the host platform's workflow service, written for this project.
package kd.bos.servicehelper.workflow;

import kd.bos.context.EffectLog;

public class WorkflowServiceHelper {
    public static void viewFlowchartWithEntityNumber(String pageId, String entityNumber, Long billId) {
        EffectLog.add("flowchart of " + entityNumber + " " + billId);
    }
}
