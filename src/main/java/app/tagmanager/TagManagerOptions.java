package app.tagmanager;

/**
 * ContainerLoadResult copies serverUrl into its settings when it is constructed, so set it before
 * then.
 */
public final class TagManagerOptions {
  /** The default serverUrl is the Google Tag Manager's server. */
  public String serverUrl;

  public TagManagerOptions() {
    this.serverUrl = "https://www.googletagmanager.com";
  }
}
