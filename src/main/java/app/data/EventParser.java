/*
 * Parses reply JSON into ResponseMap trees, recursing into nested replies, and offers getters over
 * event maps that accept a null map. The getters cover host, id, replies, user name, tagline,
 * start date, whether the event has ended, and cover image. Date fields are UTC strings that
 * UserParser.parseDate turns into Date values.
 */
package app.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.util.StringUtils;

public class EventParser {


  public static ResponseMap parseReply(JSONObject json) throws JSONException {
    ResponseMap reply = new ResponseMap();
    reply.put("id", json.optLong("id"));
    // A removed reply carries only its id and the removed flag; its user, votes and nested replies
    // are not read.
    if (json.optBoolean("removed", false)) {
      reply.put("removed", true);
      return reply;
    }

    reply.put("reply_to", json.optLong("reply_to"));

    reply.put("status", StringUtils.putJsonValue(
        reply, "votecount", json.optInt("votecount"), json, "status"));

    reply.put("i_voted", json.optBoolean("i_voted"));

    reply.put("url",
        StringUtils.getJsonValueAs(json, "user_url", reply, "user_url", "url"));
    reply.put("user_name",
        StringUtils.getJsonValueAs(json, "message", reply, "message", "user_name"));

    reply.put("reply_to_root", json.optLong("reply_to_root"));
    reply.put("sent_at", json.optLong("sent_at"));
    reply.put("user_as_store", json.optBoolean("user_as_store"));
    // Nested replies go back through this same method, so the map tree follows the depth of the
    // JSON, and removed children appear as id-only entries.
    if (json.has("replies")) {
      JSONArray replies = json.optJSONArray("replies");
      ArrayList<ResponseMap> repliesList = new ResultList();
      for (int i = 0; i < replies.length(); i++) {
        repliesList.add(parseReply(replies.getJSONObject(i)));
      }
      reply.put("replies", repliesList);
    }
    // These flags are stored only when the JSON has them, so a missing key can be told apart from
    // false.
    if (json.has("hidden")) {
      reply.put("hidden", json.optBoolean("hidden"));
    }
    if (json.has("has_more_replies")) {
      reply.put("has_more_replies", json.optBoolean("has_more_replies"));
    }
    reply.put("user", UserParser.parseUser(json.optJSONObject("user")));
    reply.put("user_image", json.optString("user_image"));
    return reply;
  }

  public static String getHostName(ResponseMap item) {
    if (item == null) {
      return null;
    }
    return (String) item.get("host_name");
  }

  /**
   * -1 stands for "no event" when the map is null.
   */
  public static long getEventId(ResponseMap item) {
    if (item == null) {
      return -1;
    }
    return item.getLong("id");
  }

  public static long getEventIdValue(ResponseMap item) {
    if (item == null) {
      return -1;
    }
    return item.getLong("id");
  }

  public static ResultList getReplies(ResponseMap item) {
    if (item == null) {
      return null;
    }
    return item.getList("replies");
  }

  public static String getUserName(ResponseMap item) {
    if (item == null) {
      return null;
    }
    return (String) item.get("user_name");
  }

  /**
   * Wraps the parsed start instant in a Calendar for the default time zone and locale; the instant
   * itself is unchanged.
   */
  public static Calendar getStartDate(ResponseMap item) {
    if (item == null) {
      return null;
    }
    Date startDate = UserParser.parseDate((String) item.get("start_date_utc"));
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(startDate);
    return calendar;
  }

  public static String getTagline(ResponseMap item) {
    if (item == null) {
      return null;
    }
    return (String) item.get("tagline");
  }

  /**
   * Returns false for a null map; otherwise compares the end time with the current time.
   */
  public static boolean isEnded(ResponseMap item) {
    Calendar calendar = Calendar.getInstance();
    Date endDate = null;

    if (item == null) {
      return false;
    } else {
      endDate = UserParser.parseDate((String) item.get("end_date_utc"));
    }
    //time diff
    long timeDiff = endDate.getTime() - calendar.getTimeInMillis();
    // A negative difference means the end lies in the past; for example, an end 1000 ms before now
    // gives -1000 and the event counts as ended. Exactly now does not count as ended.
    if (timeDiff < 0) {
      //is ended
      return true;
    } else {
      return false;
    }
  }

  public static String getHostCoverImage(ResponseMap item) {
    if (item == null) {
      return null;
    }
    String host_cover_image = (String) item.get("host_cover_image");
    if ("null".equals(host_cover_image)) {// the literal string "null" counts as no image
      return null;
    }
    return host_cover_image;
  }
}
