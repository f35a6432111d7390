// Stand-in for the ad SDK's ad request (the SDK is not served): what the app asks for.
package io.dcloud.sdk.core.entry;

public class DCloudAOLSlot {
    private String adpid;
    private int width;
    private int height;
    private int count;
    private String extra;
    private String userId;
    private String ei;
    private boolean videoSoundEnable;

    public String getAdpid() {
        return adpid;
    }

    public int getHeight() {
        return height;
    }

    public int getCount() {
        return count;
    }

    public String getExtra() {
        return extra;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private final DCloudAOLSlot slot = new DCloudAOLSlot();

        public Builder adpid(String adpid) {
            slot.adpid = adpid;
            return this;
        }

        public Builder width(int width) {
            slot.width = width;
            return this;
        }

        public Builder height(int height) {
            slot.height = height;
            return this;
        }

        public Builder count(int count) {
            slot.count = count;
            return this;
        }

        public Builder extra(String extra) {
            slot.extra = extra;
            return this;
        }

        public Builder userId(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setEI(String ei) {
            slot.ei = ei;
            return this;
        }

        public Builder setVideoSoundEnable(boolean enable) {
            slot.videoSoundEnable = enable;
            return this;
        }

        public DCloudAOLSlot build() {
            return slot;
        }
    }
}
