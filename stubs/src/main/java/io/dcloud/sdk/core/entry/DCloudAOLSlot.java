// Stand-in for the ad SDK's ad request (the SDK is not served): what the app asks for.
package io.dcloud.sdk.core.entry;

/**
 * Holds an ad request that Builder fills field by field; build returns the builder's own slot
 * rather than a copy, so further builder calls still change it, and DramaConfig starts at one free
 * episode and one unlock per ad.
 */
public class DCloudAOLSlot {
    private String adpid;
    private int width;
    private int height;
    private int count;
    private String extra;
    private String userId;
    private String ei;
    private boolean videoSoundEnable;
    private DramaConfig dramaConfig = new DramaConfig();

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

    public boolean isVideoSoundEnable() {
        return videoSoundEnable;
    }

    public DramaConfig getDramaConfig() {
        return dramaConfig;
    }

    /** A drama's first freeCount episodes are free; each ad watched unlocks lockCount more. */
    public static class DramaConfig {
        private int lockCount = 1;
        private int freeCount = 1;

        public DramaConfig setLockCount(int lockCount) {
            this.lockCount = lockCount;
            return this;
        }

        public DramaConfig setFreeCount(int freeCount) {
            this.freeCount = freeCount;
            return this;
        }

        public int getLockCount() {
            return lockCount;
        }

        public int getFreeCount() {
            return freeCount;
        }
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

        public Builder setDramaConfig(DramaConfig dramaConfig) {
            slot.dramaConfig = dramaConfig;
            return this;
        }

        public DCloudAOLSlot build() {
            return slot;
        }
    }
}
