/*
 * Turns API JSON for lists, collections, gift cards, comments and featured items into ResponseMap
 * objects, and reads fields back from such maps. parseFeaturedItem dispatches on the type string
 * through ObjectType. It hands the object to UserParser, ArticleParser, StoreItemHelper or this
 * class's list parsing, then builds a featured_id from the type and the object's ids. populateList
 * also writes follow state into the shared FollowStateCache.updater, so parsing a list changes
 * that cache. The getters accept a null map and return 0, null or "" for it.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.feed2.FollowStateCache;
import content.article.ArticleParser;
import app.util.StringUtils;

public class ObjectJsonParser {
  public static int getId(ResponseMap item) {
    if (item == null) {
      return 0;
    }
    return item.getInt("id");
  }

  public static ResponseMap getObject(ResponseMap item) {
    if (item == null) {
      return null;
    }
    return item.getMap("object");
  }

  /**
   * Each getJsonValueAs call also receives the result map and a key; its return value is then
   * stored under a second key.
   */
  public static ResponseMap parseGiftCard(JSONObject json) throws JSONException {
    ResponseMap result = new ResponseMap();
    Object lookupValue;

    lookupValue = StringUtils.getJsonValueAs(json, "date_created", result, "date_created", "date_redeemed");
    result.put("date_redeemed", lookupValue);

    lookupValue = StringUtils.getJsonValueAs(json, "amount", result, "amount", "recipient_name");
    result.put("recipient_name", lookupValue);

    lookupValue = StringUtils.getJsonValueAs(json, "recipient_email", result, "recipient_email", "personal_message");
    result.put("personal_message", lookupValue);

    // isNull is true both for a missing key and for JSON null, so "sender" is set only when an
    // actual object is present.
    if (!json.isNull("sender")) {
      JSONObject senderJson = json.getJSONObject("sender");
      ResponseMap sender = UserParser.parseUser(senderJson);
      result.put("sender", sender);
    }

    return result;
  }

  /**
   * Used directly and by parseFeaturedItem for the list and collection types.
   */
  public static ResponseMap parseList(JSONObject json) throws JSONException {
    ResponseMap result = new ResponseMap();

    populateList(json, result);

    return result;
  }

  /**
   * Returns the nested object only for type "thing"; any other type gives null even when an object
   * is present.
   */
  public static ResponseMap getThingObject(ResponseMap item) {
    if (item == null) {
      return null;
    }
    ObjectType type = ObjectType.fromValue((String) item.get("type"));
    if (type == ObjectType.THING) {
      return item.getMap("object");
    }
    return null;
  }


  /**
   * populateList sets "things" only for non-empty arrays, so a list without items gives 0 here.
   */
  public static int getThingCount(ResponseMap item) {
    if (item == null) {
      return 0;
    }
    ResultList things = (ResultList)item.get("things");
    return things != null ? things.size():0;

  }

  public static String getTitle(ResponseMap item) {
    if (item == null) {
      return null;
    }
    return (String) item.get("title");
  }

  public static int getUserId(ResponseMap item) {
    if (item == null) {
      return 0;
    }
    return item.getInt("user_id");
  }

  public static ResponseMap parseComment(JSONObject json) {
    ResponseMap result = new ResponseMap();
    result.put("id", json.optInt("id"));
    result.put("comment_id", json.optInt("id"));
    if (json.has("text")) {
      result.put("comment", json.optString("text"));
    } else {
      result.put("comment", json.optString("comment"));
    }
    JSONObject userJson = json.optJSONObject("user");
    if (userJson != null) {
      result.put("username", userJson.optString("username"));
      result.put("user_id", userJson.optInt("id"));
      result.put("image_url", userJson.optString("image_url"));
    }
    return result;
  }

  /**
   * An out-of-range index gives null instead of throwing; for example, index 3 on a list of three
   * things returns null.
   */
  public static ResponseMap getThingAt(ResponseMap item, int index) {
    if (item == null) {
      return null;
    }
    ResultList things = (ResultList) item.get("things");
    if (index >= 0 && things != null && index < things.size()) {
      return things.get(index);
    }
    return null;
  }

  /**
   * Builds the same map shape that parseFeaturedItem produces for a thing, from an already parsed
   * thing, with the type fixed to "thing".
   */
  public static void setFeaturedThing(ResponseMap result, ResponseMap thing) {
    ObjectType thingType = ObjectType.THING;
    String featuredId = StringUtils.newBuilder(thingType.value, "_").append(StoreItemHelper.getThingId(thing)).toString();
    result.put("featured_id", featuredId);
    result.put("type", thingType.value);
    result.put("object", thing);
  }

  /**
   * "type" and "object" are required: getString and getJSONObject throw JSONException when either
   * is missing. The raw type string, not the enum value, is what gets stored, so "articles" stays
   * "articles".
   */
  public static ResponseMap parseFeaturedItem(JSONObject json) throws JSONException {
    ResponseMap result = new ResponseMap();
    String type = json.getString("type");
    JSONObject jsonObject = json.getJSONObject("object");


    ResponseMap object = null;
    String featuredId = null;
    switch (ObjectType.fromValue(type)) {
      case USER:
        object = UserParser.parseUser(jsonObject);
        featuredId = StringUtils.newBuilder(type, "_").append(UserParser.getUserId(object)).toString();
        break;

      case ARTICLE:
        object = new ResponseMap();
        ArticleParser.populate(jsonObject, object);
        featuredId = StringUtils.newBuilder(type, "_").append(ArticleParser.getFullId(object)).toString();
        break;

      case THING:
        object = StoreItemHelper.parseThing(jsonObject);
        featuredId = StringUtils.newBuilder(type, "_").append(StoreItemHelper.getThingId(object)).toString();
        break;

      // A list's featured id joins the creator's user id and the list id, each preceded by "_".
      case FLIST:
        object = parseList(jsonObject);
        featuredId = StringUtils.newBuilder(type, "_").append(getUserId(object)).append("_").append(getId(object)).toString();
        break;

      // Marks the collection explicitly, overriding whatever populateList copied from
      // "is_shop_collection". The id is plain concatenation, so list id 7 gives
      // "shopcollection_7".
      case SHOPCOLLECTION:
        object = parseList(jsonObject);
        object.put("is_collection", true);
        featuredId = type + "_" + getId(object);
        break;

      case SHOP:
        object = StoreItemHelper.parseStore(jsonObject);
        featuredId = StringUtils.newBuilder(type, "_").append(StoreItemHelper.getUserId(object)).toString();
        break;

      // Unsupported types, including UNKNOWN, abort the parse with a JSONException naming the
      // type.
      default:
        throw new JSONException(StringUtils.concat("Not supported type: ", type));
    }

    result.put("featured_id", featuredId);
    result.put("type", type);
    result.put("object", object);
    return result;
  }

  public static String buildListUrl(ResponseMap item) {
    String username = (String) item.get("username");
    if (username == null) {
      return null;
    }
    Boolean isCollection = item.getBoolean("is_collection");
    StringBuilder sb = new StringBuilder();
    sb.append("https://shop.example/").append(username).append("/")
        .append(!isCollection ? "list" : "collection").append("/").append(getId(item));
    return sb.toString();
  }

  /**
   * Prefers the recipient's email and falls back to the username, producing "name (email)". A null
   * map gives "".
   */
  public static String formatRecipient(ResponseMap item) {
    if (item == null) {
      return "";
    }
    String userInfo = (String) item.get("recipient_email");
    if (userInfo == null) {
      userInfo = (String) item.get("recipient_username");
    }
    return (String) item.get("recipient_name") + " (" + userInfo + ")";
  }

  /**
   * Fills result in place. "id" is required, since getInt throws when it is absent, and the id is
   * stored as both "id" and "list_id". Optional text fields are added only when present and not
   * JSON null, so those keys may be absent.
   */
  public static void populateList(JSONObject json, ResponseMap result) throws JSONException {
    // Read up front so the same value goes into both the map and the cache below.
    boolean following = json.optBoolean("following", false);
    int id = json.getInt("id");
    result.put("id", id);
    result.put("list_id", id);

    StringUtils.copyJsonValue(json, "is_wishlist", false, result, "is_wishlist");
    StringUtils.copyJsonValue(json, "is_ownlist", false, result, "is_ownlist");

    result.put("title", json.optString("title"));

    if (json.has("cover_image_url") && !json.isNull("cover_image_url")) {
      result.put("cover_image_url", json.optString("cover_image_url"));
    }
    if (json.has("tagline") && !json.isNull("tagline")) {
      result.put("tagline", json.optString("tagline"));
    }
    if (json.has("description") && !json.isNull("description")) {
      result.put("description", json.optString("description"));
    }
    result.put("category", json.optString("category"));
    result.put("num_followers",
            StringUtils.putJsonValue(result, "num_collection", Integer.valueOf(json.optInt("num_collection")), json, "followers_count"));
    StringUtils.copyJsonValue(json, "following", false, result, "following");

    StringUtils.copyJsonValue(json, "is_shop_collection", false, result, "is_collection");
    StringUtils.copyJsonValue(json, "private", false, result, "private");

    // Creator fields are copied only when "created_by" is a JSON object.
    JSONObject creatorInfo = json.optJSONObject("created_by");
    if (creatorInfo != null) {
      result.put("username", creatorInfo.optString("username"));
      result.put("user_id", creatorInfo.optInt("id"));
      result.put("is_private", creatorInfo.optBoolean("is_private"));
      result.put("user_original_image_url", creatorInfo.optString("original_image_url"));
    }

    // When the JSON carries "following", that value overwrites the copy made earlier and is
    // written to the cache under the list id. Otherwise, the cache's update is handed the whole
    // map.
    if (json.has("following")) {
      result.put("following", following);
      FollowStateCache.updater.put(id, following);
    } else {
      FollowStateCache.updater.update(result);
    }

    JSONArray contributors = json.optJSONArray("collaborators");
    if (contributors != null && contributors.length() > 0) {
      ArrayList<ResponseMap> contList = new ResultList();
      for (int i = 0; i < contributors.length(); i++) {
        ResponseMap contributor = UserParser.parseUser(contributors.getJSONObject(i));
        contList.add(contributor);
      }
      result.put("contributors", contList);
    }

    JSONArray things = json.optJSONArray("things");
    if (things != null && things.length() > 0) {
      ArrayList<ResponseMap> itemList = new ResultList();
      for (int i = 0; i < things.length(); i++) {
        ResponseMap item = StoreItemHelper.parseThing(things.getJSONObject(i));
        itemList.add(item);
      }
      result.put("things", itemList);
    }

    // "items" fills the same "things" key, so when both arrays are non-empty, the items list
    // replaces the things list.
    JSONArray items = json.optJSONArray("items");
    if (items != null && items.length() > 0) {
      ArrayList<ResponseMap> itemList = new ResultList();
      for (int i = 0; i < items.length(); i++) {
        ResponseMap item = StoreItemHelper.parseThing(items.getJSONObject(i));
        itemList.add(item);
      }
      result.put("things", itemList);
    }
  }

}
