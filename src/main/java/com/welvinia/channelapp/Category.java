/*
 * Holds one category as the app's category list uses it: its text, image, stream and web links,
 * its kind, a subcategory flag and a live schedule number. Callers set values on a Builder and
 * call create, which copies the builder's working instance. Every string field starts as "" rather
 * than null, so callers compare with "", though a setter given null stores null.
 */
package com.welvinia.channelapp;

public class Category {
    private String mId = "";
    private String mTitle = "";
    private String mSubtitle = "";
    private String mDescription = "";
    private String mImage = "";
    private String mHLSUrl = "";
    private String mHLSPreRoll = "";
    private String mWebUrl = "";
    private Type mType = Type.STANDARD;
    private boolean mSubcategories = false;
    private long mScheduleId = 0L;

    @Override
    public String toString() {
        // Returns the title, so anything that shows the object as plain text shows its title.
        return getTitle();
    }

    /**
     * The builder edits one private working Category; nothing outside this class can change a
     * created category's fields.
     */
    public static class Builder {
        private Category cat;

        public Builder() {
            cat = new Category();
        }

        public Category create() {
            // Each call returns a separate copy, so setters called after create do not alter
            // categories already created, and one builder can produce several variants.
            return new Category(cat);
        }

        public Builder id(String id) {
            cat.mId = id;
            return this;
        }

        public Builder title(String title) {
            cat.mTitle = title;
            return this;
        }

        public Builder subtitle(String subtitle) {
            cat.mSubtitle = subtitle;
            return this;
        }

        public Builder description(String description) {
            cat.mDescription = description;
            return this;
        }

        public Builder image(String image) {
            cat.mImage = image;
            return this;
        }

        public Builder hlsUrl(String hlsUrl) {
            cat.mHLSUrl = hlsUrl;
            return this;
        }

        public Builder hlsPreRoll(String hlsPreRoll) {
            cat.mHLSPreRoll = hlsPreRoll;
            return this;
        }

        public Builder webUrl(String webUrl) {
            cat.mWebUrl = webUrl;
            return this;
        }

        public Builder type(Type type) {
            cat.mType = type;
            return this;
        }

        public Builder subcategories(boolean subcategories) {
            cat.mSubcategories = subcategories;
            return this;
        }

        public Builder scheduleId(long scheduleId) {
            cat.mScheduleId = scheduleId;
            return this;
        }
    }

    /**
     * STANDARD is the default; the other kinds are set by the XML parser or for the added login
     * entry, and the selection handler branches on them.
     */
    public enum Type {
        STANDARD, SEARCH, ABOUT, LOGIN
    }

    /**
     * Only the builder can make a blank category; these assignments repeat the field initializers.
     */
    private Category() {
        mType = Type.STANDARD;
        mSubcategories = false;
        mScheduleId = 0L;
    }

    /**
     * Copies field by field; a new field must be added here too, or create leaves it at its
     * initial value.
     */
    public Category(Category other) {
        mId = other.mId;
        mTitle = other.mTitle;
        mSubtitle = other.mSubtitle;
        mDescription = other.mDescription;
        mImage = other.mImage;
        mHLSUrl = other.mHLSUrl;
        mHLSPreRoll = other.mHLSPreRoll;
        mWebUrl = other.mWebUrl;
        mType = other.mType;
        mSubcategories = other.mSubcategories;
        mScheduleId = other.mScheduleId;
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

    public String getHLSUrl() {
        return mHLSUrl;
    }

    public String getHLSPreRoll() {
        return mHLSPreRoll;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public Type getType() {
        return mType;
    }

    public boolean hasSubcategories() {
        return mSubcategories;
    }

    /**
     * 0 means no live playout schedule; any other value makes selection play that schedule.
     */
    public long getScheduleId() {
        return mScheduleId;
    }
}
