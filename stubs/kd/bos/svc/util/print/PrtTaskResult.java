// Stand-in of the host platform's print task result, written for this project.
package kd.bos.svc.util.print;

public class PrtTaskResult {

    public static class Attach {

        private final String attachName;
        private final String filePath;

        public Attach(String attachName, String filePath) {
            this.attachName = attachName;
            this.filePath = filePath;
        }

        public String getAttachName() {
            return attachName;
        }

        public String getFilePath() {
            return filePath;
        }
    }
}
