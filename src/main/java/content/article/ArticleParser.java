package content.article;

import org.json.JSONObject;

import app.api.request.FancyApi.ResponseMap;

/** Reads an article object of a feed into the map the feeds keep. */
public final class ArticleParser {
    private ArticleParser() {
    }

    /** Copies the article's fields into out. */
    public static void populate(JSONObject json, ResponseMap out) {
        out.putAll(ResponseMap.fromJson(json));
    }

    /** The article's id, which makes its featured id. */
    public static long getFullId(ResponseMap article) {
        return article.getLong("id");
    }
}
