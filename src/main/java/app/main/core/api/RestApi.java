package app.main.core.api;

import app.api.request.FancyApi;

/** The API client under another name: its members are FancyApi's. */
public class RestApi extends FancyApi {
}
