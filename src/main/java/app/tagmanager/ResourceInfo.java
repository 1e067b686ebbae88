package app.tagmanager;

public final class ResourceInfo {
    public final long createdTime;
    public final long expiryTime;
    public String tag;

    // The middle argument is not stored.
    public ResourceInfo(final long createdTime, final long expiryTime, long refreshTime) {
        this.createdTime = createdTime;
        // expiryTime takes the third argument, refreshTime. tag starts null.
        this.expiryTime = refreshTime;
    }
}
