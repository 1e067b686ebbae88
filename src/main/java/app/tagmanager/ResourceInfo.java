/*
 * Value holder for a resource's creation and expiry times, with tag as the only field that can
 * change after construction.
 */
package app.tagmanager;

public final class ResourceInfo {
    public final long createdTime;
    public final long expiryTime;
    public String tag;

    // refreshTime is not stored.
    public ResourceInfo(final long createdTime, final long expiryTime, long refreshTime) {
        this.createdTime = createdTime;
        // tag starts null.
        this.expiryTime = expiryTime;
    }
}
