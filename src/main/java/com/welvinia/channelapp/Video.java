/*
 * Describes one playable item: its text and media fields, a live schedule ID, an aspect value, and
 * separate access rules for free and subscribed viewers. The constructors are private, so
 * instances come only from Builder. create() copies the builder's working object, so later setter
 * calls on the same builder leave already created videos unchanged. The class implements
 * Serializable, which lets a Video be stored in a Bundle or Intent extra.
 */
package com.welvinia.channelapp;

import java.io.Serializable;

public class Video implements Serializable {
    /**
     * getAccess returns one of these values. VideoListFragment drops any video whose access is
     * HIDE from its list.
     */
    public enum Access {
        ALLOW,
        ALLOW_WITH_ADS,
        DISALLOW,
        HIDE
    }

    private String mId = "";
    private String mTitle = "";
    private String mSubtitle = "";
    private String mDescription = "";
    private String mImage = "";
    private String mUrl = "";
    private String mCaptions = "";
    private String mDuration = "";
    private String mPreRoll = "";
    private String mMidrollCuePoints = "";
    /**
     * Zero means no live schedule; VideoPlayerEventListener tests against 0L to choose the
     * schedule branch.
     */
    private long mLivePlayoutScheduleId = 0;
    /**
     * NaN marks an unset value; any comparison with NaN is false, so test it with Float.isNaN.
     */
    private float mDar = Float.NaN;
    private boolean mLive = false;
    /**
     * Both audiences default to ALLOW_WITH_ADS until the builder sets otherwise.
     */
    private Access mFreeAccess = Access.ALLOW_WITH_ADS;
    private Access mSubscriberAccess = Access.ALLOW_WITH_ADS;
    private Video mTrailer;

    private Video() {
    }

    /**
     * Field-by-field copy used by Builder.create. It is shallow: the copy shares the same trailer
     * Video object.
     */
    private Video(Video video) {
        mId = video.mId;
        mTitle = video.mTitle;
        mSubtitle = video.mSubtitle;
        mDescription = video.mDescription;
        mImage = video.mImage;
        mUrl = video.mUrl;
        mCaptions = video.mCaptions;
        mDuration = video.mDuration;
        mPreRoll = video.mPreRoll;
        mMidrollCuePoints = video.mMidrollCuePoints;
        mLivePlayoutScheduleId = video.mLivePlayoutScheduleId;
        mDar = video.mDar;
        mLive = video.mLive;
        mFreeAccess = video.mFreeAccess;
        mSubscriberAccess = video.mSubscriberAccess;
        mTrailer = video.mTrailer;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImage() {
        return mImage;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCaptions() {
        return mCaptions;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getPreRoll() {
        return mPreRoll;
    }

    public String getMidrollCuePoints() {
        return mMidrollCuePoints;
    }

    public long getLivePlayoutScheduleId() {
        return mLivePlayoutScheduleId;
    }

    public float getDar() {
        return mDar;
    }

    public boolean getLive() {
        return mLive;
    }

    public Access getFreeAccess() {
        return mFreeAccess;
    }

    public Access getSubscriberAccess() {
        return mSubscriberAccess;
    }

    /**
     * Only SUBSCRIBED selects the subscriber rule; every other status, including null, falls back
     * to the free rule.
     */
    public Access getAccess(SubscriptionUtil.Status subscriptionStatus) {
        return subscriptionStatus == SubscriptionUtil.Status.SUBSCRIBED ? getSubscriberAccess() : getFreeAccess();
    }

    public Video getTrailer() {
        return mTrailer;
    }

    public static class Builder {
        /**
         * Each setter mutates this one working object and returns the builder, so calls can be
         * chained.
         */
        private Video video = new Video();

        /**
         * Calling title("A").create() and then title("B").create() on one builder yields two
         * videos; the first keeps "A".
         */
        public Video create() {
            return new Video(video);
        }

        public Builder id(String id) {
            video.mId = id;
            return this;
        }

        public Builder title(String title) {
            video.mTitle = title;
            return this;
        }

        public Builder subtitle(String subtitle) {
            video.mSubtitle = subtitle;
            return this;
        }

        public Builder description(String description) {
            video.mDescription = description;
            return this;
        }

        public Builder image(String image) {
            video.mImage = image;
            return this;
        }

        public Builder url(String url) {
            video.mUrl = url;
            return this;
        }

        public Builder captions(String captions) {
            video.mCaptions = captions;
            return this;
        }

        public Builder duration(String duration) {
            video.mDuration = duration;
            return this;
        }

        public Builder preRoll(String preRoll) {
            video.mPreRoll = preRoll;
            return this;
        }

        public Builder midrollCuePoints(String midrollCuePoints) {
            video.mMidrollCuePoints = midrollCuePoints;
            return this;
        }

        public Builder livePlayoutScheduleId(long livePlayoutScheduleId) {
            video.mLivePlayoutScheduleId = livePlayoutScheduleId;
            return this;
        }

        public Builder dar(float dar) {
            video.mDar = dar;
            return this;
        }

        public Builder live(boolean live) {
            video.mLive = live;
            return this;
        }

        public Builder freeAccess(Access access) {
            video.mFreeAccess = access;
            return this;
        }

        public Builder subscriberAccess(Access access) {
            video.mSubscriberAccess = access;
            return this;
        }

        public Builder trailer(Video trailer) {
            video.mTrailer = trailer;
            return this;
        }
    }
}
