// Stand-in for the host runtime's host picker (the runtime's core is not in the repo). It decodes
// nothing: a host stays as the code gives it, so with no server here a request to it fails.
package io.dcloud.common.util.hostpicker;

public class HostPicker {
    public static class Host {
        public enum PriorityEnum {
            FIRST
        }

        private final String host;

        public Host(String host, PriorityEnum priority) {
            this.host = host;
        }

        public String getRealHost() {
            return host;
        }
    }
}
