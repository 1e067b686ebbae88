package app.core.lib.api;

import app.api.request.FancyApi;

/** The API client under another name: its members are FancyApi's. */
public class Api extends FancyApi {
}
