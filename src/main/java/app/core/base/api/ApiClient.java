package app.core.base.api;

import app.api.request.FancyApi;

/** The API client under another name: its members are FancyApi's. */
public class ApiClient extends FancyApi {
}
