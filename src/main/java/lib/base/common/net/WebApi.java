package lib.base.common.net;

import app.api.request.FancyApi;

/** The API client under another name: its members are FancyApi's. */
public class WebApi extends FancyApi {
}
