package app.api.request;

/** The API client under another name: its members are FancyApi's. */
public class ServerApi extends FancyApi {
}
